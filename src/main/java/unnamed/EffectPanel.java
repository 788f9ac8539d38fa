/*
 * Builds a mixer-style strip with these controls: volume and pan columns that each have a text
 * field and a vertical slider, dry and wet mix rows, envelope buttons, a level meter, an output
 * button, an effect list with its edit buttons, and a three-way channel selector. Callers push
 * values in through the setters, which keep each text field and its slider in step. setEffects
 * enables the dry/wet controls only when the selected effect's kind is flagged. One ActionListener
 * passed to setActionListener receives events from every text field, button and radio. The four
 * field texts form the saved state, kept in the order volume, pan, dry, wet, and each repaint of
 * the panel also asks the host engine to update.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;

public final class EffectPanel extends ThemedPanel implements UndoRecord {
    /**
     * Holds the volume in dB as decimal text, e.g. "-6.5"; volumeSlider holds the same value times
     * ten, e.g. -65.
     */
    JTextField volumeField;
    private JLabel volumeLabel;
    private JLabel dbLabel;
    JSlider volumeSlider;
    /**
     * Holds pan as whole-number percent text, e.g. "-50" for a pan of -0.5; panSlider uses this
     * same integer scale, so the text maps straight onto it.
     */
    JTextField panField;
    private JLabel panLabel;
    private JLabel panSideLabel;
    JSlider panSlider;
    public JPanel dryPanel;
    /**
     * Holds the dry mix as percent text; like wetField it starts disabled and only setEffects
     * turns it on.
     */
    public JTextField dryField;
    public JLabel dryLabel;
    public JSlider drySlider;
    public JPanel wetPanel;
    public JTextField wetField;
    public JLabel wetLabel;
    public JSlider wetSlider;
    public VuMeterPanel3 meter;
    public JButton outputButton;
    public JButton volumeEnvButton;
    public JButton panEnvButton;
    public EffectList effectList;
    private JButton upButton;
    private JButton downButton;
    private JButton modifyButton;
    private JButton removeButton;
    /**
     * The last non-null vector given to setEffects, from which setEffects reads the selected
     * effect; it starts as an empty vector, so it is never null.
     */
    private Vector effects;
    public JButton dryEnvButton;
    public JButton wetEnvButton;
    public JRadioButton bothChannelsRadio;
    public JRadioButton leftChannelRadio;
    public JRadioButton rightChannelRadio;
    public JLabel bothChannelsLabel;
    public JLabel leftChannelLabel;
    public JLabel rightChannelLabel;
    /**
     * 0 means both channels, 1 left and 2 right, matching the cases in setChannelMode; it starts
     * at 0 with the Both radio selected.
     */
    public byte channelMode;

    /**
     * Engine told to update on each repaint of this panel; it stays null until the last line of
     * the constructor.
     */
    private AudioEngine host;
	
    public EffectPanel(AudioEngine host) {
        // The layout receives a reference to this panel; the sixteen children are added to the
        // panel only at the end of the constructor.
        setLayout(new EffectPanelLayout(this));
        setBorder(BorderFactory.createRaisedBevelBorder());
        volumeField = new JTextField(5);
        volumeField.setText("0.0");
        volumeField.setFont(Fonts.getSmallFont());
        volumeField.setToolTipText("Enter volume");
        volumeField.setBorder(null);
        // Alignment 0 is SwingConstants.CENTER; all four value fields in this panel use it.
        volumeField.setHorizontalAlignment(0);
        JPanel volumeBox = new JPanel();
        volumeBox.setBorder(BorderFactory.createLoweredBevelBorder());
        // Axis 0 is X_AXIS, so the caption, the field and the dB unit sit in one row inside the
        // lowered bevel.
        volumeBox.setLayout(new BoxLayout(volumeBox, 0));
        volumeLabel = new JLabel("Vol ");
        volumeLabel.setFont(Fonts.getSmallFont());
        volumeLabel.setToolTipText("Enter volume");
        volumeBox.add(volumeLabel);
        volumeBox.add(volumeField);
        dbLabel = new JLabel("dB");
        dbLabel.setFont(Fonts.getSmallFont());
        dbLabel.setToolTipText("Enter volume");
        volumeBox.add(dbLabel);
        // the volume slider works in tenths of a dB
        Hashtable volumeTicks;
        (volumeTicks = new Hashtable()).put(new Integer(-400), new SliderLabel(this, Integer.toString(-40)));
        volumeTicks.put(new Integer(-200), new SliderLabel(this, Integer.toString(-20)));
        volumeTicks.put(new Integer(0), new SliderLabel(this, "0"));
        volumeTicks.put(new Integer(200), new SliderLabel(this, Integer.toString(20)));
        volumeTicks.put(new Integer(400), new SliderLabel(this, Integer.toString(40)));
        // Orientation 1 is VERTICAL; the range -400..400 spans -40 to +40 dB and starts at 0 dB,
        // so a volume of 12.5 dB sits at 125.
        volumeSlider = new JSlider(1, -400, 400, 0);
        // Major ticks every 200 units (20 dB) line up with the label table keys; minor ticks fall
        // every 40 units, i.e. every 4 dB.
        volumeSlider.setMajorTickSpacing(200);
        volumeSlider.setMinorTickSpacing(40);
        volumeSlider.setPaintTicks(true);
        volumeSlider.setPaintLabels(true);
        volumeSlider.setBorder(BorderFactory.createLoweredBevelBorder());
        volumeSlider.setFont(Fonts.getSmallFont());
        volumeSlider.setLabelTable(volumeTicks);
        volumeSlider.setToolTipText("Enter volume");
        JPanel volumeColumn = new JPanel();
        GridBagLayout volumeLayout = new GridBagLayout();
        GridBagConstraints volumeConstraints = new GridBagConstraints();
        volumeColumn.setLayout(volumeLayout);
        volumeConstraints.gridx = 0;
        volumeConstraints.gridy = 0;
        volumeConstraints.weightx = 1.0;
        // Fill 2 is HORIZONTAL: the value box stretches across the column but keeps its own
        // height.
        volumeConstraints.fill = 2;
        volumeLayout.setConstraints(volumeBox, volumeConstraints);
        volumeColumn.add(volumeBox);
        // The same constraints object is reused for the next row; GridBagLayout.setConstraints
        // stores a copy, so changing it here does not affect the box above.
        volumeConstraints.gridy = 1;
        volumeConstraints.weighty = 1.0;
        // Fill 1 is BOTH, and weighty 1.0 gives the slider all the spare height, 5 px below the
        // value box.
        volumeConstraints.fill = 1;
        volumeConstraints.insets.top = 5;
        volumeLayout.setConstraints(volumeSlider, volumeConstraints);
        volumeColumn.add(volumeSlider);
        volumeEnvButton = new JButton("V");
        // Minimum and preferred sizes are both pinned at 18x15, so the layout cannot grow the
        // single-letter button past that preferred size.
        volumeEnvButton.setMinimumSize(new Dimension(18, 15));
        volumeEnvButton.setPreferredSize(new Dimension(18, 15));
        volumeEnvButton.setToolTipText("Show volume envelopes");
        volumeEnvButton.setFont(Fonts.getSmallFont());
        panField = new JTextField(5);
        panField.setText("0");
        panField.setBorder(null);
        panField.setFont(Fonts.getSmallFont());
        panField.setHorizontalAlignment(0);
        panField.setToolTipText("Enter pan");
        JPanel panBox = new JPanel();
        panBox.setBorder(BorderFactory.createLoweredBevelBorder());
        panBox.setLayout(new BoxLayout(panBox, 0));
        panLabel = new JLabel("Pan ");
        panLabel.setFont(Fonts.getSmallFont());
        panLabel.setToolTipText("Enter pan");
        panBox.add(panLabel);
        panBox.add(panField);
        panSideLabel = new JLabel(" ");
        panSideLabel.setToolTipText("Enter pan");
        panSideLabel.setFont(Fonts.getSmallFont());
        panBox.add(panSideLabel);
        Hashtable panTicks;
        (panTicks = new Hashtable()).put(new Integer(-100), new SliderLabel(this, "-100"));
        panTicks.put(new Integer(-50), new SliderLabel(this, "-50"));
        panTicks.put(new Integer(0), new SliderLabel(this, "0"));
        panTicks.put(new Integer(50), new SliderLabel(this, "50"));
        panTicks.put(new Integer(100), new SliderLabel(this, "100"));
        // Vertical, from -100 (shown as L by setPan) through 0 to +100 (shown as R), on the same
        // integer scale as panField's text.
        panSlider = new JSlider(1, -100, 100, 0);
        panSlider.setMajorTickSpacing(100);
        panSlider.setMinorTickSpacing(10);
        panSlider.setPaintTicks(true);
        panSlider.setPaintLabels(true);
        panSlider.setBorder(BorderFactory.createLoweredBevelBorder());
        panSlider.setFont(Fonts.getSmallFont());
        panSlider.setLabelTable(panTicks);
        panSlider.setToolTipText("Enter pan");
        JPanel panColumn = new JPanel();
        GridBagLayout panLayout = new GridBagLayout();
        GridBagConstraints panConstraints = new GridBagConstraints();
        panColumn.setLayout(panLayout);
        panConstraints.gridx = 0;
        panConstraints.gridy = 0;
        panConstraints.weightx = 1.0;
        panConstraints.fill = 2;
        panLayout.setConstraints(panBox, panConstraints);
        panColumn.add(panBox);
        panConstraints.gridy = 1;
        panConstraints.weighty = 1.0;
        panConstraints.fill = 1;
        panConstraints.insets.top = 5;
        panLayout.setConstraints(panSlider, panConstraints);
        panColumn.add(panSlider);
        panEnvButton = new JButton("P");
        panEnvButton.setMinimumSize(new Dimension(18, 15));
        panEnvButton.setPreferredSize(new Dimension(18, 15));
        panEnvButton.setToolTipText("Show pan envelopes");
        panEnvButton.setFont(Fonts.getSmallFont());
        dryField = new JTextField(5);
        dryField.setText("100");
        dryField.setBorder(null);
        dryField.setFont(Fonts.getSmallFont());
        dryField.setToolTipText("Enter effect dry mix");
        dryField.setHorizontalAlignment(0);
        // The dry and wet controls start disabled; only setEffects enables them, when
        // BasicTrack.flags is true for the selected effect's kind.
        dryField.setEnabled(false);
        dryPanel = new JPanel();
        dryPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        // Axis 1 is Y_AXIS: the "Dry (%):" caption sits above its field.
        dryPanel.setLayout(new BoxLayout(dryPanel, 1));
        dryLabel = new JLabel("Dry (%):");
        dryLabel.setFont(Fonts.getSmallFont());
        dryLabel.setToolTipText("Enter effect dry mix");
        dryLabel.setEnabled(false);
        dryPanel.add(dryLabel);
        dryPanel.add(dryField);
        Hashtable dryTicks;
        (dryTicks = new Hashtable()).put(new Integer(0), new SliderLabel(this, "0"));
        dryTicks.put(new Integer(25), new SliderLabel(this, "25"));
        dryTicks.put(new Integer(50), new SliderLabel(this, "50"));
        dryTicks.put(new Integer(75), new SliderLabel(this, "75"));
        dryTicks.put(new Integer(100), new SliderLabel(this, "100"));
        // Orientation 0 is HORIZONTAL, 0..100 percent, starting at 100 to match the field's
        // initial text.
        drySlider = new JSlider(0, 0, 100, 100);
        drySlider.setMajorTickSpacing(100);
        drySlider.setMinorTickSpacing(5);
        drySlider.setPaintTicks(true);
        drySlider.setPaintLabels(true);
        drySlider.setBorder(BorderFactory.createLoweredBevelBorder());
        drySlider.setFont(Fonts.getSmallFont());
        drySlider.setLabelTable(dryTicks);
        drySlider.setEnabled(false);
        drySlider.setToolTipText("Select effect dry mix");
        JPanel mixPanel = new JPanel();
        GridBagLayout mixLayout = new GridBagLayout();
        GridBagConstraints mixConstraints = new GridBagConstraints();
        mixPanel.setLayout(mixLayout);
        mixConstraints.gridx = 0;
        mixConstraints.gridy = 0;
        mixConstraints.weighty = 1.0;
        mixConstraints.fill = 1;
        // Anchor 18 is NORTHWEST; weighty 1.0 stays set for both rows, so the dry and wet rows
        // share the height equally.
        mixConstraints.anchor = 18;
        mixLayout.setConstraints(dryPanel, mixConstraints);
        mixPanel.add(dryPanel);
        mixConstraints.gridx = 1;
        // Only the slider column takes extra width; the box column keeps its preferred width, with
        // a 5 px gap on the slider's left.
        mixConstraints.weightx = 1.0;
        mixConstraints.insets.left = 5;
        mixLayout.setConstraints(drySlider, mixConstraints);
        mixPanel.add(drySlider);
        wetField = new JTextField(5);
        wetField.setText("100");
        wetField.setBorder(null);
        wetField.setFont(Fonts.getSmallFont());
        wetField.setToolTipText("Enter effect wet mix");
        wetField.setHorizontalAlignment(0);
        wetField.setEnabled(false);
        wetPanel = new JPanel();
        wetPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        wetPanel.setLayout(new BoxLayout(wetPanel, 1));
        wetLabel = new JLabel("Wet (%): ");
        wetLabel.setFont(Fonts.getSmallFont());
        wetLabel.setToolTipText("Enter effect wet mix");
        wetLabel.setEnabled(false);
        wetPanel.add(wetLabel);
        wetPanel.add(wetField);
        Hashtable wetTicks;
        (wetTicks = new Hashtable()).put(new Integer(0), new SliderLabel(this, "0"));
        wetTicks.put(new Integer(25), new SliderLabel(this, "25"));
        wetTicks.put(new Integer(50), new SliderLabel(this, "50"));
        wetTicks.put(new Integer(75), new SliderLabel(this, "75"));
        wetTicks.put(new Integer(100), new SliderLabel(this, "100"));
        wetSlider = new JSlider(0, 0, 100, 100);
        wetSlider.setMajorTickSpacing(100);
        wetSlider.setMinorTickSpacing(5);
        wetSlider.setPaintTicks(true);
        wetSlider.setPaintLabels(true);
        wetSlider.setBorder(BorderFactory.createLoweredBevelBorder());
        wetSlider.setFont(Fonts.getSmallFont());
        wetSlider.setLabelTable(wetTicks);
        wetSlider.setEnabled(false);
        wetSlider.setToolTipText("Select effect wet mix");
        // Second row: weightx and the left inset go back to the dry box's values, and a 5 px top
        // inset separates the wet row from the dry row.
        mixConstraints.insets.top = 5;
        mixConstraints.gridx = 0;
        mixConstraints.gridy = 1;
        mixConstraints.insets.left = 0;
        mixConstraints.weightx = 0.0;
        mixLayout.setConstraints(wetPanel, mixConstraints);
        mixPanel.add(wetPanel);
        mixConstraints.gridx = 1;
        mixConstraints.weightx = 1.0;
        mixConstraints.insets.left = 5;
        mixLayout.setConstraints(wetSlider, mixConstraints);
        mixPanel.add(wetSlider);
        dryEnvButton = new JButton("D");
        dryEnvButton.setMinimumSize(new Dimension(15, 15));
        dryEnvButton.setPreferredSize(new Dimension(15, 15));
        dryEnvButton.setToolTipText("Show dry mix envelopes envelopes");
        dryEnvButton.setEnabled(false);
        dryEnvButton.setFont(Fonts.getSmallFont());
        wetEnvButton = new JButton("W");
        wetEnvButton.setMinimumSize(new Dimension(15, 15));
        wetEnvButton.setPreferredSize(new Dimension(15, 15));
        wetEnvButton.setToolTipText("Show wet mix envelopes envelopes");
        wetEnvButton.setEnabled(false);
        wetEnvButton.setFont(Fonts.getSmallFont());
        meter = new VuMeterPanel3();
        outputButton = new JButton("Out 1");
        outputButton.setFont(Fonts.getSmallFont());
        outputButton.setToolTipText("Select output device");
        JLabel effectsLabel = new JLabel("Effects:");
        effectsLabel.setFont(Fonts.getSansSerifFont());
        effectList = new EffectList();
        JScrollPane effectScrollPane = new JScrollPane();
        // The list is set as the viewport view, so it scrolls once it outgrows the space it is
        // given.
        effectScrollPane.getViewport().setView(effectList);
        upButton = new JButton("Up");
        upButton.setFont(Fonts.getSmallFont());
        upButton.setToolTipText("Move selected effect up");
        downButton = new JButton("Down");
        downButton.setFont(Fonts.getSmallFont());
        downButton.setToolTipText("Move selected effect down");
        modifyButton = new JButton("Modify");
        modifyButton.setFont(Fonts.getSmallFont());
        modifyButton.setToolTipText("Modify selected effect");
        removeButton = new JButton("Remove");
        removeButton.setFont(Fonts.getSmallFont());
        removeButton.setToolTipText("Remove selected effect");
        JPanel channelPanel = new JPanel();
        GridBagLayout channelLayout = new GridBagLayout();
        GridBagConstraints channelConstraints = new GridBagConstraints();
        channelPanel.setLayout(channelLayout);
        // The three radios are not put in a ButtonGroup; when the mode is set in code,
        // setChannelMode clears all three before it selects one.
        bothChannelsRadio = new JRadioButton("");
        bothChannelsRadio.setFont(Fonts.getSmallFont());
        bothChannelsRadio.setSelected(true);
        bothChannelsRadio.setToolTipText("Work with both channels");
        channelConstraints.gridx = 0;
        channelConstraints.gridy = 0;
        channelConstraints.weightx = 0.0;
        channelConstraints.weighty = 1.0;
        // NORTHWEST anchor and BOTH fill hold for all six cells; only gridx, gridy and weightx
        // change per cell, so the text labels take the spare width while the radios stay narrow.
        channelConstraints.anchor = 18;
        channelConstraints.fill = 1;
        channelLayout.setConstraints(bothChannelsRadio, channelConstraints);
        channelPanel.add(bothChannelsRadio);
        bothChannelsLabel = new JLabel("Both");
        bothChannelsLabel.setFont(Fonts.getSmallFont());
        bothChannelsLabel.setToolTipText("Work with both channels");
        channelConstraints.gridx = 1;
        channelConstraints.weightx = 1.0;
        channelLayout.setConstraints(bothChannelsLabel, channelConstraints);
        channelPanel.add(bothChannelsLabel);
        leftChannelRadio = new JRadioButton("");
        leftChannelRadio.setFont(Fonts.getSmallFont());
        leftChannelRadio.setSelected(false);
        leftChannelRadio.setToolTipText("Work with left channel only");
        channelConstraints.gridx = 0;
        channelConstraints.gridy = 1;
        channelConstraints.weightx = 0.0;
        channelLayout.setConstraints(leftChannelRadio, channelConstraints);
        channelPanel.add(leftChannelRadio);
        leftChannelLabel = new JLabel("Left");
        leftChannelLabel.setFont(Fonts.getSmallFont());
        leftChannelLabel.setToolTipText("Work with left channel only");
        channelConstraints.gridx = 1;
        channelConstraints.weightx = 1.0;
        channelLayout.setConstraints(leftChannelLabel, channelConstraints);
        channelPanel.add(leftChannelLabel);
        rightChannelRadio = new JRadioButton("");
        rightChannelRadio.setFont(Fonts.getSmallFont());
        rightChannelRadio.setSelected(false);
        rightChannelRadio.setToolTipText("Work with right channel only");
        channelConstraints.gridx = 0;
        channelConstraints.gridy = 2;
        channelConstraints.weightx = 0.0;
        channelLayout.setConstraints(rightChannelRadio, channelConstraints);
        channelPanel.add(rightChannelRadio);
        rightChannelLabel = new JLabel("Right");
        rightChannelLabel.setFont(Fonts.getSmallFont());
        rightChannelLabel.setToolTipText("Work with right channel only");
        channelConstraints.gridx = 1;
        channelConstraints.weightx = 1.0;
        channelLayout.setConstraints(rightChannelLabel, channelConstraints);
        channelPanel.add(rightChannelLabel);
        // Light styling applies when either flag is set: the volume and pan boxes get a white
        // background and the text keeps its default colours.
        if (FlagHolder.enabled || ColorPalette.lightMode) {
            volumeBox.setBackground(Color.white);
            panBox.setBackground(Color.white);
            // The dry and wet boxes turn white here only when FlagHolder.enabled is set; with
            // lightMode alone they keep their default background until setEffects sets it.
            if (FlagHolder.enabled) {
                wetPanel.setBackground(Color.white);
                dryPanel.setBackground(Color.white);
            }
        }
        else {
            // Dark styling: the four fields get the palette grey with white text, all nine buttons
            // and most labels get white text, and the four envelope buttons also get the grey
            // background.
            volumeField.setBackground(ColorPalette.getGrey());
            volumeField.setForeground(Color.white);
            volumeLabel.setForeground(Color.white);
            dbLabel.setForeground(Color.white);
            volumeEnvButton.setForeground(Color.white);
            panField.setBackground(ColorPalette.getGrey());
            panField.setForeground(Color.white);
            panLabel.setForeground(Color.white);
            panSideLabel.setForeground(Color.white);
            panEnvButton.setForeground(Color.white);
            dryField.setBackground(ColorPalette.getGrey());
            dryField.setForeground(Color.white);
            wetField.setBackground(ColorPalette.getGrey());
            wetField.setForeground(Color.white);
            dryEnvButton.setForeground(Color.white);
            wetEnvButton.setForeground(Color.white);
            outputButton.setForeground(Color.white);
            upButton.setForeground(Color.white);
            downButton.setForeground(Color.white);
            modifyButton.setForeground(Color.white);
            removeButton.setForeground(Color.white);
            bothChannelsLabel.setForeground(Color.white);
            leftChannelLabel.setForeground(Color.white);
            rightChannelLabel.setForeground(Color.white);
            volumeEnvButton.setBackground(ColorPalette.getGrey());
            panEnvButton.setBackground(ColorPalette.getGrey());
            dryEnvButton.setBackground(ColorPalette.getGrey());
            wetEnvButton.setBackground(ColorPalette.getGrey());
        }
        // The sixteen children are added in this fixed order, which fixes each child's index in
        // this container as seen by EffectPanelLayout.
        add(volumeColumn);
        add(panColumn);
        add(mixPanel);
        add(meter);
        add(outputButton);
        add(effectsLabel);
        add(effectScrollPane);
        add(upButton);
        add(downButton);
        add(modifyButton);
        add(removeButton);
        add(volumeEnvButton);
        add(panEnvButton);
        add(dryEnvButton);
        add(wetEnvButton);
        add(channelPanel);
        effects = new Vector(0);
        channelMode = 0;

        // Set last because JComponent.setBorder already calls repaint earlier in this constructor,
        // and the overridden repaint skips the host while this field is still null.
        this.host = host;
    }

    public final EffectList getEffectList() {
        return effectList;
    }

    public final JButton getUpButton() {
        return upButton;
    }

    public final JButton getDownButton() {
        return downButton;
    }

    public final JButton getModifyButton() {
        return modifyButton;
    }

    public final JButton getRemoveButton() {
        return removeButton;
    }

    public final JButton getVolumeEnvButton() {
        return volumeEnvButton;
    }

    public final JButton getPanEnvButton() {
        return panEnvButton;
    }

    public final JButton getDryEnvButton() {
        return dryEnvButton;
    }

    public final JButton getWetEnvButton() {
        return wetEnvButton;
    }

    /**
     * Shows n unchanged in the field, e.g. -6.5 becomes "-6.5", and puts n*10 on the slider
     * truncated toward zero, so -6.55 gives -65; beyond ±40 dB the slider model clamps to its end
     * while the field still shows n.
     */
    public final void setVolume(float n) {
        volumeField.setText(String.valueOf(n));
        volumeSlider.setValue((int)(n * 10.0f));
    }

    /**
     * n is a fraction of full pan: 0.25 shows "25", moves the slider to 25 and marks the side "R",
     * while -0.5 shows "-50" and "L". Text and slider truncate toward zero, so 0.004 shows "0" but
     * is still marked "R"; only exactly 0 leaves the side blank.
     */
    public final void setPan(float n) {
        panField.setText(Integer.toString((int)(n * 100.0f)));
        panSlider.setValue((int)(100.0f * n));
        if (n < 0.0f) {
            panSideLabel.setText("L");
        }
        else if (n > 0.0f) {
            panSideLabel.setText("R");
        }
        else {
            panSideLabel.setText(" ");
        }
    }

    /**
     * Takes a fraction and shows a whole percent: 0.755 gives 75 in both the field and the slider
     * because the cast truncates. setWet uses the same scale.
     */
    public final void setDry(float n) {
        dryField.setText(Integer.toString((int)(n * 100.0f)));
        drySlider.setValue((int)(n * 100.0f));
    }

    public final void setWet(float n) {
        wetField.setText(Integer.toString((int)(n * 100.0f)));
        wetSlider.setValue((int)(n * 100.0f));
    }

    public final JButton getOutputButton() {
        return outputButton;
    }

    public final JRadioButton getBothChannelsRadio() {
        return bothChannelsRadio;
    }

    public final JRadioButton getLeftChannelRadio() {
        return leftChannelRadio;
    }

    public final JRadioButton getRightChannelRadio() {
        return rightChannelRadio;
    }

    public final byte getChannelMode() {
        return channelMode;
    }

    /**
     * Clears all three radios first because they share no ButtonGroup. 0 selects Both, 1 Left and
     * 2 Right; any other value is stored but leaves no radio selected. setSelected does not fire
     * the action listener.
     */
    public final void setChannelMode(final byte channelMode) {
        this.channelMode = channelMode;
        bothChannelsRadio.setSelected(false);
        leftChannelRadio.setSelected(false);
        rightChannelRadio.setSelected(false);
        switch (this.channelMode) {
            case 0: {
                bothChannelsRadio.setSelected(true);
                break;
            }
            case 1: {
                leftChannelRadio.setSelected(true);
                break;
            }
            case 2: {
                rightChannelRadio.setSelected(true);
                break;
            }
        }
    }

    /**
     * Writes the four field texts as String objects in the order volume, pan, dry, wet, which
     * readState expects. Slider positions are not saved because they are rebuilt from the texts.
     * Returns false on an IOException, which may come after some strings were already written.
     */
    public final boolean writeState(final ObjectOutputStream objectOutputStream) {
        try {
            objectOutputStream.writeObject(volumeField.getText());
            objectOutputStream.writeObject(panField.getText());
            objectOutputStream.writeObject(dryField.getText());
            objectOutputStream.writeObject(wetField.getText());
            return true;
        }
        catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes the same four texts in the same order as writeState, but through TempFile; readFrom
     * reads them back in that order.
     */
    @Override
    public final boolean writeTo(final TempFile dataStream) {
        try {
            dataStream.writeString(volumeField.getText());
            dataStream.writeString(panField.getText());
            dataStream.writeString(dryField.getText());
            dataStream.writeString(wetField.getText());
            return true;
        }
        catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads the four strings back in write order. On an IOException or ClassNotFoundException it
     * returns false; any fields read so far have already changed, and the sliders are left as they
     * were.
     */
    public final boolean readState(final ObjectInputStream objectInputStream) {
        try {
            volumeField.setText((String)objectInputStream.readObject());
            panField.setText((String)objectInputStream.readObject());
            dryField.setText((String)objectInputStream.readObject());
            wetField.setText((String)objectInputStream.readObject());
        }
        catch (IOException e) {
            return false;
        }
        catch (ClassNotFoundException e) {
            return false;
        }
        // Sliders are rebuilt from the restored text on their own scales: volume "-12.5" becomes
        // -125, while pan "30" and dry or wet "80" are already in slider units and map straight
        // across.
        volumeSlider.setValue((int)(Float.parseFloat(volumeField.getText()) * 10.0f));
        panSlider.setValue((int)Float.parseFloat(panField.getText()));
        drySlider.setValue((int)Float.parseFloat(dryField.getText()));
        wetSlider.setValue((int)Float.parseFloat(wetField.getText()));
        return true;
    }

    /**
     * Unlike readState, this sets the sliders inside the try, right after all four reads succeed;
     * an IOException returns false with the fields partly replaced and the sliders unchanged.
     */
    @Override
    public final boolean readFrom(final TempFile dataStream) {
        try {
            volumeField.setText(dataStream.readString());
            panField.setText(dataStream.readString());
            dryField.setText(dataStream.readString());
            wetField.setText(dataStream.readString());
            volumeSlider.setValue((int)(Float.parseFloat(volumeField.getText()) * 10.0f));
            panSlider.setValue((int)Float.parseFloat(panField.getText()));
            drySlider.setValue((int)Float.parseFloat(dryField.getText()));
            wetSlider.setValue((int)Float.parseFloat(wetField.getText()));
            return true;
        }
        catch (IOException e) {
            return false;
        }
    }

    /**
     * Adds the one listener to the four text fields (which fire on Enter), all nine buttons and
     * the three radios, but to none of the sliders. Swing keeps duplicate listeners, so calling
     * this twice delivers each event twice.
     */
    public final void setActionListener(final ActionListener actionListener) {
        volumeField.addActionListener(actionListener);
        panField.addActionListener(actionListener);
        dryField.addActionListener(actionListener);
        wetField.addActionListener(actionListener);
        outputButton.addActionListener(actionListener);
        modifyButton.addActionListener(actionListener);
        removeButton.addActionListener(actionListener);
        upButton.addActionListener(actionListener);
        downButton.addActionListener(actionListener);
        volumeEnvButton.addActionListener(actionListener);
        panEnvButton.addActionListener(actionListener);
        dryEnvButton.addActionListener(actionListener);
        wetEnvButton.addActionListener(actionListener);
        bothChannelsRadio.addActionListener(actionListener);
        leftChannelRadio.addActionListener(actionListener);
        rightChannelRadio.addActionListener(actionListener);
    }

    public final void setEffects(final Vector effects, final int selectedIndex) {
        // The list gets the vector first, even when it is null, and rebuilds its items before any
        // selection is applied.
        effectList.effects = effects;
        effectList.refreshItems();
        // An index outside the vector is ignored, and the list keeps whatever selection
        // refreshItems left.
        if (effects != null && selectedIndex >= 0 && selectedIndex < effects.size()) {
            effectList.setSelectedIndex(selectedIndex);
        }
        // Null disables all eight dry/wet controls and returns before this.effects is replaced, so
        // the previous vector stays stored.
        if (effects == null) {
            dryField.setEnabled(false);
            dryLabel.setEnabled(false);
            wetField.setEnabled(false);
            wetLabel.setEnabled(false);
            drySlider.setEnabled(false);
            wetSlider.setEnabled(false);
            dryEnvButton.setEnabled(false);
            wetEnvButton.setEnabled(false);
            if (FlagHolder.enabled || ColorPalette.lightMode) {
                dryPanel.setBackground(ColorPalette.getPanelBackground());
                wetPanel.setBackground(ColorPalette.getPanelBackground());
            }
            return;
        }
        this.effects = effects;
        // An empty vector disables the controls exactly as in the null case.
        if (effects.size() <= 0) {
            dryField.setEnabled(false);
            dryLabel.setEnabled(false);
            wetField.setEnabled(false);
            wetLabel.setEnabled(false);
            drySlider.setEnabled(false);
            wetSlider.setEnabled(false);
            dryEnvButton.setEnabled(false);
            wetEnvButton.setEnabled(false);
            if (FlagHolder.enabled || ColorPalette.lightMode) {
                dryPanel.setBackground(ColorPalette.getPanelBackground());
                wetPanel.setBackground(ColorPalette.getPanelBackground());
                return;
            }
        }
        else if (BasicTrack.flags[((BasicTrack) this.effects.get(effectList.getSelectedIndex())).getKind()]) {
            dryField.setEnabled(true);
            wetField.setEnabled(true);
            drySlider.setEnabled(true);
            wetSlider.setEnabled(true);
            dryEnvButton.setEnabled(true);
            wetEnvButton.setEnabled(true);
            dryLabel.setEnabled(true);
            wetLabel.setEnabled(true);
            // Under light styling the boxes are white while enabled and take the panel background
            // while disabled; dark styling leaves the backgrounds alone. These returns end the
            // method just as falling through would.
            if (FlagHolder.enabled || ColorPalette.lightMode) {
                dryPanel.setBackground(Color.white);
                wetPanel.setBackground(Color.white);
                return;
            }
        }
        else {
            dryField.setEnabled(false);
            wetField.setEnabled(false);
            dryLabel.setEnabled(false);
            wetLabel.setEnabled(false);
            drySlider.setEnabled(false);
            wetSlider.setEnabled(false);
            dryEnvButton.setEnabled(false);
            wetEnvButton.setEnabled(false);
            if (FlagHolder.enabled || ColorPalette.lightMode) {
                dryPanel.setBackground(ColorPalette.getPanelBackground());
                wetPanel.setBackground(ColorPalette.getPanelBackground());
            }
        }
    }

    /**
     * Each repaint request on this panel also calls host.update(); the null check covers repaints
     * made while the constructor is still running.
     */
    @Override
    public final void repaint() {
        super.repaint();
        if (host != null) {
            host.update();
        }
    }
}
