package unnamed;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

// Display labels that explain the currently selected equalization
// curve.
//
final class EqualizationDisplay extends JPanel {

    private JLabel[] bandLabels;
    private float[] gains;
    private float[] frequencies;
    private ReverbDialog owner;

    public EqualizationDisplay(ReverbDialog owner) {
        super();

        this.owner = owner;
        setToolTipText("Show current equalization");
        setBorder(BorderFactory.createLoweredBevelBorder());
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(gridbag);
        bandLabels = new JLabel[5];
        for (int i = 0; i < 5; i++) {
            bandLabels[i] = new JLabel("");
            if (!FlagHolder.enabled && !ColorPalette.lightMode) {
                bandLabels[i].setForeground(Color.white);
            }
            bandLabels[i].setFont(Fonts.getMediumFont());
            c.gridx = 0;
            c.gridy = i;
            c.weightx = 1.0;
            c.weighty = 0.0;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.BOTH;
            c.insets.left = 5;
            gridbag.setConstraints(bandLabels[i], c);
            add(bandLabels[i]);
        }
        JPanel filler = new JPanel();
        c.gridy = 5;
        // The filler row takes all spare height, which keeps the labels packed at the top.
        c.weighty = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        gridbag.setConstraints(filler, c);
        add(filler);
        // These hold bands 0 to 2 as read from the effect. They are reordered on every update.
        gains = new float[3];
        frequencies = new float[3];
    }

    public final void updateLabels() {
        int i;

        for (i = 0; i < 3; i++) {
            bandLabels[i].setText("");
        }

        for (i = 0; i < 3; i++) {
            gains[i] = owner.effect.getBandGain(i);
            frequencies[i] = owner.effect.getBandFrequency(i);
        }

        // Sort frequencies in ascending order. Bubble sort should be good
        // enough in this case, with only three elements; keep the
        // corresponding gain slots in step.
        float tmp;
        boolean done = false;
        while (!done) {
            // The loop ends after a pass with no swaps. With three items that takes at most three
            // passes.
            done = true;
            // we don't bother to improve performance on subsequent iterations
            // as we only have three items to sort
            for (i = 0; i < 2; i++) {
                if (frequencies[i] > frequencies[i + 1]) {
                    tmp = frequencies[i];
                    frequencies[i] = frequencies[i + 1];
                    frequencies[i + 1] = tmp;
                    // Gains are swapped along with frequencies so each gain stays with its own
                    // band after sorting.
                    tmp = gains[i];
                    gains[i] = gains[i + 1];
                    gains[i + 1] = tmp;
                    done = false;
                }
            }
        }

        for (i = 0; i < 3; i++) {
            // Each band reaches from midway to the previous frequency
            // (0 for the lowest band) to midway to the next frequency
            // (22000 for the highest band).
            String s = Float.toString(gains[i]);
            s = s + "dB at ";
            if (i == 0) {
                s = s + "0";
            }
            else {
                // The lower edge is the midpoint to the previous band, truncated by the int cast.
                // For example, frequencies 100 and 1000 give 100 + 900/2 = 550.
                s = s +
                    Integer.toString(
                            (int) (frequencies[i - 1] +
                                   ((frequencies[i] - frequencies[i -
                                    1]) / 2)));
            }
            s = s + "Hz to ";
            if (i == 2) {
                s = s + "22000";
            }
            else {
                // The upper edge uses the same midpoint as the next band's lower edge, so adjacent
                // ranges meet exactly.
                s = s +
                    Integer.toString(
                            (int) (frequencies[i] +
                                   ((frequencies[i + 1] - frequencies[i]) / 2)));
            }
            s = s + "Hz";
            bandLabels[i].setText(s);
        }
    }
}
