/*
 * Shows one TimelineButton per step of a BeatSettings model, laid out by TimelineLayout, and
 * tracks which step is selected. Button i gets position i times the model's note duration divided
 * by 1,000,000. setSelected enables the chosen button and disables the previous one, so it shows
 * the light icon while the others show the disabled icon. The constructor and rebuild create
 * buttons from a fresh or reset model, setModel copies other settings and grows or trims the list,
 * and saveSelection records the choice.
 */
package unnamed;

import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

public final class LoopTimeline extends JPanel {
    public BeatSettings model;
    /**
     * Holds the buttons in the same order as the panel's children, which TimelineLayout places by
     * child index.
     */
    public Vector buttons;
    public int selectedIndex;
    public int offset;
    private ImageIcon disabledIcon;
    private ImageIcon lightIcon;
    public int buttonCount;
    public TimelineButton selectedButton;
    public int savedIndex;

    public LoopTimeline() {
        this.setBorder(BorderFactory.createRaisedBevelBorder());
        this.setLayout(new TimelineLayout(this));
        this.disabledIcon = new ImageIcon(this.getClass().getResource("/orange/gui/res/loopbuilderTimelineButton.gif"));
        this.lightIcon = new ImageIcon(this.getClass().getResource("/orange/gui/res/loopbuilderTimelineButtonLight.gif"));
        this.savedIndex = 0;
        this.model = new BeatSettings();
        // For example, a note duration of 250000 gives a step of 0.25, so button 3 sits at 0.75.
        double step = this.model.getNoteDuration() / 1000000.0D;
        this.buttonCount = this.model.getStepCount();
        this.buttons = new Vector(0);

        for(int i = 0; i < this.buttonCount; ++i) {
            TimelineButton button;
            (button = new TimelineButton(this, this.lightIcon)).setBackground(ColorPalette.getPanelBackground());
            button.setBorder(null);
            button.setEnabled(false);
            button.setDisabledIcon(this.disabledIcon);
            button.setOpaque(false);
            button.setPosition((double)i * step);
            this.buttons.add(button);
            this.add(button);
        }

        this.setSelected(0);
    }

    public final void rebuild() {
        this.removeAll();
        // Both the panel's children and the vector are emptied so they stay aligned before new
        // buttons are added.
        this.buttons.setSize(0);
        this.model.reset();
        double step = this.model.getNoteDuration() / 1000000.0D;
        this.buttonCount = this.model.getStepCount();

        for(int i = 0; i < this.buttonCount; ++i) {
            TimelineButton button;
            (button = new TimelineButton(this, this.lightIcon)).setBackground(ColorPalette.getPanelBackground());
            button.setBorder(null);
            button.setEnabled(false);
            button.setDisabledIcon(this.disabledIcon);
            button.setOpaque(false);
            button.setPosition((double)i * step);
            this.buttons.add(button);
            this.add(button);
        }

        this.setSelected(0);
        this.savedIndex = 0;
        this.model.reset();
        this.revalidate();
        this.repaint();
    }

    public final double getSelectedPosition() {
        TimelineButton button = (TimelineButton)this.buttons.get(this.selectedIndex);
        return button.position;
    }

    public final TimelineButton getButton(int pos) {
        // An index outside the list falls back to button 0, which still requires at least one
        // button.
        return pos >= 0 && pos < this.buttons.size() ? (TimelineButton)this.buttons.get(pos) : (TimelineButton)this.buttons.get(0);
    }

    public final void setSelected(int pos) {
        if(pos < 0 || pos >= this.buttons.size()) return;
        // The old button is disabled only when it still exists, since setModel may have trimmed it
        // away.
        if(this.selectedIndex != pos && this.selectedIndex < this.buttons.size()) {
            ((JButton) this.buttons.get(this.selectedIndex)).setEnabled(false);
        }
        this.selectedIndex = pos;
        ((JButton) this.buttons.get(this.selectedIndex)).setEnabled(true);
    }

    public final void setModel(BeatSettings settings) {
        this.model.copyFrom(settings);
        this.buttonCount = this.model.getStepCount();
        double step = this.model.getNoteDuration() / 1000000.0D;

        // Trims from the end, removing each button from both the panel and the list; going from 16
        // to 8 steps drops buttons 8 to 15.
        while(this.buttons.size() > this.buttonCount) {
            this.remove((JButton)this.buttons.get(this.buttons.size() - 1));
            this.buttons.remove(this.buttons.size() - 1);
        }

        // A selection past the trimmed end moves to the last button, so a selection of 12 becomes
        // 7 with 8 buttons.
        if(this.selectedIndex >= this.buttons.size()) {
            this.setSelected(this.buttons.size() - 1);
        }

        TimelineButton button;
        while(this.buttons.size() < this.buttonCount) {
            button = new TimelineButton(this, this.lightIcon);
            button.setBackground(ColorPalette.getPanelBackground());
            button.setBorder(null);
            button.setEnabled(false);
            button.setDisabledIcon(this.disabledIcon);
            button.setOpaque(false);
            this.buttons.add(button);
            this.add(button);
        }

        // New buttons get their position only here, and existing ones are repositioned because the
        // step may have changed.
        for(int i = 0; i < this.buttons.size(); ++i) {
            button = (TimelineButton)this.buttons.get(i);
            button.setPosition((double)i * step);
        }

        this.revalidate();
        this.repaint();
    }

    public final void saveSelection() {
        // Syncs buttonCount with the actual list size and snapshots the selected button and its
        // index.
        this.buttonCount = this.buttons.size();
        this.selectedButton = (TimelineButton)this.buttons.get(this.selectedIndex);
        this.savedIndex = this.selectedIndex;
    }
}
