/*
 * Builds the editing panel for one band of a three-band compressor and turns its widgets' events
 * into changes on the owner's compressor model. The panel has a curve graph, a ratio and gain
 * column, a points summary, threshold, attack and release rows, point-removal buttons, and link
 * and bypass boxes. Slider moves are applied live in stateChanged. focusGained saves the slider
 * value in the owner's shared state field, so that focusLost can put the old value back, store an
 * undo entry, and then reapply the new value. Typed values are range-checked on Enter and on focus
 * loss. When All bands is ticked, edits are copied to the three panels in the owner's bands array,
 * and each target panel's propagate flag is cleared while it is updated, so the copy does not
 * spread again.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The panel is its own listener for everything it creates. Action events come from the text
 * fields, buttons and check boxes, change events from the sliders, focus events from the sliders
 * and text fields, and mouse events from the graph. Each handler picks its branch by comparing the
 * event source against the fields by identity.
 */
final class BandPanel2 extends JPanel implements ActionListener,
        FocusListener, MouseListener, MouseMotionListener, ChangeListener {
    /**
     * Curve display for this band. The panel registers itself as mouse and motion listener on it,
     * so presses and drags there select, add, move or reshape points.
     */
    CompressionCurvePanel graph;

    /**
     * Per-point listing, built with this panel as its argument. It is refreshed through
     * updateLines after edits that change thresholds, ratios or the point set.
     */
    PointsPanel summary;

    /**
     * Caption above the ratio field. stateChanged rewrites it to Compress:, Expand: or Ratio:,
     * depending on which side of 90 the ratio slider sits.
     */
    JLabel ratioLabel;

    /**
     * Vertical slider from 0 to 180 that sets the ratio and slope of the segment after the
     * selected point. At 90, both ratio and slope are 1.
     */
    JSlider ratioSlider;

    /**
     * Shows the ratio as ratio:slope text. It is disabled in the constructor, so only code writes
     * it.
     */
    JTextField ratioField;

    /**
     * Horizontal slider from -50 to 0 for the selected point's threshold, in whole dB.
     */
    JSlider thresholdSlider;

    /**
     * Threshold as typed text. Values from -50 to 0 are accepted; a fraction is kept in the model
     * but the slider takes the whole part.
     */
    JTextField thresholdField;

    /**
     * Attack in milliseconds as typed text. Values from 0 to 200 are accepted.
     */
    JTextField attackField;

    /**
     * Attack in tenths of a millisecond, from 0 to 2000, so a slider value of 25 means 2.5 ms.
     */
    JSlider attackSlider;

    /**
     * Release in milliseconds as typed text, accepted from 0 to 5000. Any fraction is cut off when
     * the text is read.
     */
    JTextField releaseField;

    /**
     * Release slider in whole milliseconds, from 0 to 5000.
     */
    JSlider releaseSlider;

    /**
     * Output gain in dB as typed text, accepted from -20 to 20.
     */
    JTextField gainField;

    /**
     * Gain slider in tenths of a dB, from -200 to 200, so a value of 35 means 3.5 dB.
     */
    JSlider gainSlider;

    /**
     * When ticked, edits here are copied to all three bands. actionPerformed keeps this box in the
     * same state on every band panel and mirrors it into the compressor's linked flag.
     */
    JCheckBox allBandsBox;

    /**
     * actionPerformed copies this box's selection into the compressor's enabled flag.
     */
    JCheckBox bypassBox;

    private JButton removeButton;

    private JButton removeAllButton;

    /**
     * Which band of the compressor this panel edits. It is also this panel's slot in the owner's
     * bands array and the source band when linking.
     */
    int bandIndex;

    /**
     * Index of the selected curve point. Threshold edits address this index, while ratio slider
     * edits address pointIndex + 1. The graph handlers re-read it from the compressor's active
     * flags after they add or move a point.
     */
    int pointIndex;

    /**
     * Set by mousePressed whenever a press inside the plot changes the selection or the curve.
     * mouseDragged does nothing unless it is true.
     */
    private boolean dragging;

    /**
     * Controls whether edits are copied to other bands. Each copy loop clears it on the target
     * panel before changing that panel's widgets, so the listener calls those changes trigger
     * update only the target's own band. The loop then sets it back to true.
     */
    private boolean propagate;

    /**
     * Frame holding the compressor model, the three band panels, the shared state and busy fields,
     * the preset name and update(). Every edit in this class goes through it.
     */
    final CompressorFrame owner;

    /**
     * Lays out a two-row grid. The top row holds the graph, the ratio and gain column, and the
     * points summary. The bottom row holds the threshold, attack and release rows, the remove
     * buttons, and the check boxes. Initial values are given before listeners are attached, so no
     * handler runs during construction. bandIndex and propagate are assigned last; propagate must
     * end true, or edits made here would never be copied to other bands.
     */
    public BandPanel2(CompressorFrame compressorFrame, int index) {
        super();
        this.owner = compressorFrame;
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        this.setLayout(layout);
        // The graph gets the owner and this band index. Its mouse events come back to mousePressed
        // and mouseDragged, and the hand cursor marks it as clickable.
        this.graph = new CompressionCurvePanel(compressorFrame, index);
        this.graph.addMouseListener(this);
        this.graph.addMouseMotionListener(this);
        this.graph.setCursor(new Cursor(Cursor.HAND_CURSOR));
        // The graph sits in cell (0,0) and takes all spare width and height. Its insets are only
        // on the left, top and right; the bottom gap comes from the second-row constraints set
        // later.
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.left = 5;
        gbc.insets.top = 5;
        gbc.insets.right = 5;
        layout.setConstraints(this.graph, gbc);
        this.add(this.graph);
        // Two-column sub-panel: ratio label, field and slider in column 0, and gain label, field
        // and slider in column 1. One constraints object is reused for all cells, so each later
        // cell inherits every setting that is not reset.
        JPanel panel = new JPanel();
        GridBagLayout layout2 = new GridBagLayout();
        GridBagConstraints gbc2 = new GridBagConstraints();
        panel.setLayout(layout2);
        this.ratioLabel = new JLabel("Compress:");
        this.ratioLabel.setFont(Fonts.getSansSerifFont());
        gbc2.gridx = 0;
        gbc2.gridy = 0;
        gbc2.weightx = 1.0;
        gbc2.weighty = 0.0;
        gbc2.fill = GridBagConstraints.HORIZONTAL;
        gbc2.anchor = GridBagConstraints.NORTHWEST;
        layout2.setConstraints(this.ratioLabel, gbc2);
        panel.add(this.ratioLabel);
        this.ratioField = new JTextField(8);
        this.ratioField.setText("1.0:1.0");
        this.ratioField.setEnabled(false);
        this.ratioField.setToolTipText("Enter ratio at current point");
        gbc2.gridy = 1;
        gbc2.insets.top = 5;
        layout2.setConstraints(this.ratioField, gbc2);
        panel.add(this.ratioField);
        // Keys are ratio slider values. Under the mapping in stateChanged, 130 gives ratio
        // (130-80)/10 = 5, labelled 5:1, and 50 gives slope (100-50)/10 = 5, labelled 1:5.
        Hashtable ratioLabels = new Hashtable();
        StyledLabel2 ratioMin = new StyledLabel2(compressorFrame, "1:10");
        StyledLabel2 ratioMid1 = new StyledLabel2(compressorFrame, "1:5");
        StyledLabel2 ratioMid2 = new StyledLabel2(compressorFrame, "1:1");
        StyledLabel2 ratioMid3 = new StyledLabel2(compressorFrame, "5:1");
        StyledLabel2 ratioMax = new StyledLabel2(compressorFrame, "10:1");
        ratioLabels.put(new Integer(0), ratioMin);
        ratioLabels.put(new Integer(50), ratioMid1);
        ratioLabels.put(new Integer(90), ratioMid2);
        ratioLabels.put(new Integer(130), ratioMid3);
        ratioLabels.put(new Integer(180), ratioMax);
        // Orientation 1 is vertical. The range is 0 to 180, starting at 90, the neutral 1:1
        // position.
        this.ratioSlider = new JSlider(1, 0, 180, 90);
        this.ratioSlider.setMinorTickSpacing(5);
        this.ratioSlider.setPaintTicks(true);
        this.ratioSlider.setPaintLabels(true);
        this.ratioSlider.setFont(Fonts.getSmallFont());
        this.ratioSlider.setLabelTable(ratioLabels);
        this.ratioSlider.addChangeListener(this);
        this.ratioSlider.addFocusListener(this);
        this.ratioSlider.setToolTipText("Change ratio at current point");
        gbc2.gridy = 2;
        // Only the slider row gets vertical weight, so the slider stretches while the label and
        // field keep their height.
        gbc2.weighty = 1.0;
        layout2.setConstraints(this.ratioSlider, gbc2);
        panel.add(this.ratioSlider);
        JLabel gainLabel = new JLabel("Output (dB):");
        gainLabel.setFont(Fonts.getSansSerifFont());
        // The gain column reuses gbc2. Moving to column 1, row 0 requires resetting weighty and
        // the top inset, and the left inset separates it from the ratio column.
        gbc2.gridx = 1;
        gbc2.gridy = 0;
        gbc2.weighty = 0.0;
        gbc2.insets.top = 0;
        gbc2.insets.left = 5;
        layout2.setConstraints(gainLabel, gbc2);
        panel.add(gainLabel);
        this.gainField = new JTextField(5);
        this.gainField.setText("0");
        this.gainField.addFocusListener(this);
        this.gainField.addActionListener(this);
        this.gainField.setToolTipText("Enter compressor output gain");
        gbc2.gridy = 1;
        gbc2.insets.top = 5;
        layout2.setConstraints(this.gainField, gbc2);
        panel.add(this.gainField);
        // Keys are in tenths of a dB, matching the slider units, so -200 is labelled -20 and 100
        // is labelled 10.
        Hashtable gainLabels = new Hashtable();
        StyledLabel2 gainMinHigh = new StyledLabel2(compressorFrame, "-20");
        StyledLabel2 gainMinLow = new StyledLabel2(compressorFrame, "-10");
        StyledLabel2 gainMid = new StyledLabel2(compressorFrame, "0");
        StyledLabel2 gainMaxLow = new StyledLabel2(compressorFrame, "10");
        StyledLabel2 gainMaxHigh = new StyledLabel2(compressorFrame, "20");
        gainLabels.put(new Integer(-200), gainMinHigh);
        gainLabels.put(new Integer(-100), gainMinLow);
        gainLabels.put(new Integer(0), gainMid);
        gainLabels.put(new Integer(100), gainMaxLow);
        gainLabels.put(new Integer(200), gainMaxHigh);
        // Vertical, from -200 to 200, starting at 0 dB. Major ticks fall every 10 dB and minor
        // ticks every 2 dB.
        this.gainSlider = new JSlider(1, -200, 200, 0);
        this.gainSlider.setMajorTickSpacing(100);
        this.gainSlider.setMinorTickSpacing(20);
        this.gainSlider.setPaintTicks(true);
        this.gainSlider.setPaintLabels(true);
        this.gainSlider.setFont(Fonts.getSmallFont());
        this.gainSlider.setLabelTable(gainLabels);
        this.gainSlider.addChangeListener(this);
        this.gainSlider.addFocusListener(this);
        this.gainSlider.setToolTipText("Change compressor output gain");
        gbc2.gridy = 2;
        gbc2.weighty = 1.0;
        layout2.setConstraints(this.gainSlider, gbc2);
        panel.add(this.gainSlider);
        // The ratio and gain column sits in cell (1,0) with no horizontal weight, so it keeps its
        // preferred width. The graph and summary share the extra width in a 1.0 to 0.6 split.
        gbc.gridx = 1;
        gbc.weightx = 0.0;
        layout.setConstraints(panel, gbc);
        this.add(panel);
        this.summary = new PointsPanel(this);
        gbc.gridx = 2;
        gbc.weightx = 0.6;
        layout.setConstraints(this.summary, gbc);
        this.add(this.summary);
        // Threshold, attack and release each take one row of label, field and slider. Only the
        // slider gets horizontal weight, so the labels and fields keep their preferred width.
        JPanel controlPanel = new JPanel();
        GridBagLayout layout3 = new GridBagLayout();
        GridBagConstraints gbc3 = new GridBagConstraints();
        controlPanel.setLayout(layout3);
        JLabel thresholdLabel = new JLabel("Threshold (VU):");
        thresholdLabel.setFont(Fonts.getSansSerifFont());
        gbc3.gridx = 0;
        gbc3.gridy = 0;
        gbc3.weightx = 0.0;
        gbc3.weighty = 1.0;
        gbc3.anchor = GridBagConstraints.NORTHWEST;
        gbc3.fill = GridBagConstraints.HORIZONTAL;
        layout3.setConstraints(thresholdLabel, gbc3);
        controlPanel.add(thresholdLabel);
        this.thresholdField = new JTextField(4);
        this.thresholdField.setText("-30");
        this.thresholdField.addActionListener(this);
        this.thresholdField.addFocusListener(this);
        this.thresholdField.setToolTipText("Enter threshold of current point");
        gbc3.gridx = 1;
        gbc3.insets.left = 5;
        layout3.setConstraints(this.thresholdField, gbc3);
        controlPanel.add(this.thresholdField);
        // Threshold keys are in dB directly, since the threshold slider counts whole dB.
        Hashtable thresholdLabels = new Hashtable();
        StyledLabel2 thresholdMin = new StyledLabel2(compressorFrame, "-50");
        StyledLabel2 thresholdMidLow = new StyledLabel2(compressorFrame, "-40");
        StyledLabel2 thresholdMidHigh = new StyledLabel2(compressorFrame, "-30");
        StyledLabel2 thresholdMax1 = new StyledLabel2(compressorFrame, "-20");
        StyledLabel2 thresholdMax2 = new StyledLabel2(compressorFrame, "-10");
        StyledLabel2 thresholdMax3 = new StyledLabel2(compressorFrame, "0");
        thresholdLabels.put(new Integer(-50), thresholdMin);
        thresholdLabels.put(new Integer(-40), thresholdMidLow);
        thresholdLabels.put(new Integer(-30), thresholdMidHigh);
        thresholdLabels.put(new Integer(-20), thresholdMax1);
        thresholdLabels.put(new Integer(-10), thresholdMax2);
        thresholdLabels.put(new Integer(0), thresholdMax3);
        // Orientation 0 is horizontal. The range is -50 to 0, starting at -30, which matches the
        // field's initial text.
        this.thresholdSlider = new JSlider(0, -50, 0, -30);
        this.thresholdSlider.setMajorTickSpacing(10);
        this.thresholdSlider.setMinorTickSpacing(2);
        this.thresholdSlider.setPaintTicks(true);
        this.thresholdSlider.setPaintLabels(true);
        this.thresholdSlider.setFont(Fonts.getSmallFont());
        this.thresholdSlider.setLabelTable(thresholdLabels);
        this.thresholdSlider.addChangeListener(this);
        this.thresholdSlider.addFocusListener(this);
        this.thresholdSlider.setToolTipText("Change threshold of current point");
        gbc3.gridx = 2;
        gbc3.weightx = 1.0;
        layout3.setConstraints(this.thresholdSlider, gbc3);
        controlPanel.add(this.thresholdSlider);
        JLabel attackLabel = new JLabel("Attack (ms):");
        attackLabel.setFont(Fonts.getSansSerifFont());
        gbc3.gridx = 0;
        gbc3.gridy = 1;
        gbc3.weightx = 0.0;
        gbc3.insets.left = 0;
        layout3.setConstraints(attackLabel, gbc3);
        controlPanel.add(attackLabel);
        this.attackField = new JTextField(5);
        this.attackField.setText("0.25");
        this.attackField.addActionListener(this);
        this.attackField.addFocusListener(this);
        this.attackField.setToolTipText("Enter compressor attack");
        gbc3.gridx = 1;
        gbc3.insets.left = 5;
        layout3.setConstraints(this.attackField, gbc3);
        controlPanel.add(this.attackField);
        // Attack keys are in tenths of a millisecond, so 400 is labelled 40 and 2000 is labelled
        // 200.
        Hashtable attackLabels = new Hashtable();
        StyledLabel2 attackMin = new StyledLabel2(compressorFrame, "0");
        StyledLabel2 attackMidLow = new StyledLabel2(compressorFrame, "40");
        StyledLabel2 attackMidHigh = new StyledLabel2(compressorFrame, "80");
        StyledLabel2 attackMax1 = new StyledLabel2(compressorFrame, "120");
        StyledLabel2 attackMax2 = new StyledLabel2(compressorFrame, "160");
        StyledLabel2 attackMax3 = new StyledLabel2(compressorFrame, "200");
        attackLabels.put(new Integer(0), attackMin);
        attackLabels.put(new Integer(400), attackMidLow);
        attackLabels.put(new Integer(800), attackMidHigh);
        attackLabels.put(new Integer(1200), attackMax1);
        attackLabels.put(new Integer(1600), attackMax2);
        attackLabels.put(new Integer(2000), attackMax3);
        // Starts at 20, which is 2.0 ms in the units stateChanged uses. Major ticks fall every 40
        // ms.
        this.attackSlider = new JSlider(0, 0, 2000, 20);
        this.attackSlider.setMajorTickSpacing(400);
        this.attackSlider.setMinorTickSpacing(80);
        this.attackSlider.setPaintTicks(true);
        this.attackSlider.setPaintLabels(true);
        this.attackSlider.setFont(Fonts.getSmallFont());
        this.attackSlider.setLabelTable(attackLabels);
        this.attackSlider.addChangeListener(this);
        this.attackSlider.addFocusListener(this);
        this.attackSlider.setToolTipText("Change compressor attack");
        gbc3.gridx = 2;
        gbc3.weightx = 1.0;
        layout3.setConstraints(this.attackSlider, gbc3);
        controlPanel.add(this.attackSlider);
        JLabel releaseLabel = new JLabel("Release (ms):");
        releaseLabel.setFont(Fonts.getSansSerifFont());
        gbc3.gridx = 0;
        gbc3.gridy = 2;
        gbc3.weightx = 0.0;
        gbc3.insets.left = 0;
        gbc3.insets.top = 5;
        layout3.setConstraints(releaseLabel, gbc3);
        controlPanel.add(releaseLabel);
        this.releaseField = new JTextField(5);
        this.releaseField.setText("50");
        this.releaseField.addFocusListener(this);
        this.releaseField.addActionListener(this);
        this.releaseField.setToolTipText("Enter compressor release");
        gbc3.gridx = 1;
        gbc3.insets.left = 5;
        layout3.setConstraints(this.releaseField, gbc3);
        controlPanel.add(this.releaseField);
        // Release keys are in milliseconds directly, matching the release slider's units.
        Hashtable releaseLabels = new Hashtable();
        StyledLabel2 releaseMin = new StyledLabel2(compressorFrame, "0");
        StyledLabel2 releaseMidLow = new StyledLabel2(compressorFrame, "1000");
        StyledLabel2 releaseMidHigh = new StyledLabel2(compressorFrame, "2000");
        StyledLabel2 releaseMax1 = new StyledLabel2(compressorFrame, "3000");
        StyledLabel2 releaseMax2 = new StyledLabel2(compressorFrame, "4000");
        StyledLabel2 releaseMax3 = new StyledLabel2(compressorFrame, "5000");
        releaseLabels.put(new Integer(0), releaseMin);
        releaseLabels.put(new Integer(1000), releaseMidLow);
        releaseLabels.put(new Integer(2000), releaseMidHigh);
        releaseLabels.put(new Integer(3000), releaseMax1);
        releaseLabels.put(new Integer(4000), releaseMax2);
        releaseLabels.put(new Integer(5000), releaseMax3);
        // Release slider from 0 to 5000 ms, starting at 50, the same as the field's initial text.
        this.releaseSlider = new JSlider(0, 0, 5000, 50);
        this.releaseSlider.setMajorTickSpacing(1000);
        this.releaseSlider.setMinorTickSpacing(200);
        this.releaseSlider.setPaintTicks(true);
        this.releaseSlider.setPaintLabels(true);
        this.releaseSlider.setFont(Fonts.getSmallFont());
        this.releaseSlider.setLabelTable(releaseLabels);
        this.releaseSlider.addChangeListener(this);
        this.releaseSlider.addFocusListener(this);
        this.releaseSlider.setToolTipText("Change compressor release");
        gbc3.gridx = 2;
        gbc3.weightx = 1.0;
        layout3.setConstraints(this.releaseSlider, gbc3);
        controlPanel.add(this.releaseSlider);
        // Second row of the outer grid: the control rows go under the graph with its full width
        // weight and a bottom inset. weighty 0 keeps this row at its preferred height, so the
        // graph gets all extra height.
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.insets.bottom = 5;
        layout.setConstraints(controlPanel, gbc);
        this.add(controlPanel);
        // Buttons are stacked at the top left of column 1 in the second row. A filler below them
        // takes the remaining height, so the buttons stay at the top.
        JPanel buttonPanel = new JPanel();
        GridBagLayout layout4 = new GridBagLayout();
        GridBagConstraints gbc4 = new GridBagConstraints();
        buttonPanel.setLayout(layout4);
        this.removeButton = new JButton("Remove");
        this.removeButton.setMnemonic('R');
        this.removeButton.setFont(Fonts.getSansSerifFont());
        this.removeButton.addActionListener(this);
        this.removeButton.setToolTipText("Click to remove a point");
        // Both buttons get the same fixed preferred size, so they line up at equal width.
        this.removeButton.setPreferredSize(new Dimension(100, 25));
        gbc4.gridx = 0;
        gbc4.gridy = 0;
        gbc4.weightx = 1.0;
        gbc4.weighty = 0.0;
        gbc4.anchor = GridBagConstraints.NORTHWEST;
        layout4.setConstraints(this.removeButton, gbc4);
        buttonPanel.add(this.removeButton);
        this.removeAllButton = new JButton("Remove All");
        this.removeAllButton.setMnemonic('A');
        this.removeAllButton.setFont(Fonts.getSansSerifFont());
        this.removeAllButton.addActionListener(this);
        this.removeAllButton.setToolTipText("Click to remove all points");
        this.removeAllButton.setPreferredSize(new Dimension(100, 25));
        gbc4.gridy = 1;
        gbc4.insets.top = 5;
        layout4.setConstraints(this.removeAllButton, gbc4);
        buttonPanel.add(this.removeAllButton);
        JPanel fillerPanel = new JPanel();
        gbc4.gridy = 2;
        gbc4.weighty = 1.0;
        gbc4.fill = GridBagConstraints.BOTH;
        layout4.setConstraints(fillerPanel, gbc4);
        buttonPanel.add(fillerPanel);
        gbc.gridx = 1;
        gbc.weightx = 0.0;
        layout.setConstraints(buttonPanel, gbc);
        this.add(buttonPanel);
        // Check boxes go in column 2 of the second row, under the summary, pinned to the top by a
        // filler in the same way as the buttons.
        JPanel checkPanel = new JPanel();
        GridBagLayout layout5 = new GridBagLayout();
        GridBagConstraints gbc5 = new GridBagConstraints();
        checkPanel.setLayout(layout5);
        this.allBandsBox = new JCheckBox("All bands");
        this.allBandsBox.setFont(Fonts.getSansSerifFont());
        this.allBandsBox.addActionListener(this);
        this.allBandsBox.setToolTipText("Select to make all frequency bands the same");
        gbc5.gridx = 0;
        gbc5.gridy = 0;
        gbc5.weightx = 1.0;
        gbc5.weighty = 0.0;
        gbc5.anchor = GridBagConstraints.NORTHWEST;
        layout5.setConstraints(this.allBandsBox, gbc5);
        checkPanel.add(this.allBandsBox);
        this.bypassBox = new JCheckBox("Bypass");
        this.bypassBox.setFont(Fonts.getSansSerifFont());
        this.bypassBox.addActionListener(this);
        this.bypassBox.setToolTipText("Select to bypass this effect");
        gbc5.gridy = 1;
        gbc5.insets.top = 5;
        layout5.setConstraints(this.bypassBox, gbc5);
        checkPanel.add(this.bypassBox);
        JPanel filler2 = new JPanel();
        gbc5.gridy = 2;
        gbc5.weighty = 1.0;
        gbc5.fill = GridBagConstraints.BOTH;
        layout5.setConstraints(filler2, gbc5);
        checkPanel.add(filler2);
        gbc.gridx = 2;
        gbc.weightx = 0.6;
        layout.setConstraints(checkPanel, gbc);
        this.add(checkPanel);
        // Set after the widgets are built; the listeners attached above read it only when events
        // arrive later.
        this.bandIndex = index;
        this.dragging = false;
        this.propagate = true;
    }

    /**
     * Applies slider moves to the model as they happen, without storing undo entries; focusLost
     * takes undo for slider moves. Each branch updates the matching text field and writes this
     * band's value. When the box is ticked and propagate is set, it then copies the value to all
     * three bands, including this one, with each target's propagate cleared. Sources other than
     * the five sliders are ignored.
     */
    @Override
    public final void stateChanged(ChangeEvent event) {
        int value;
        float ratio;
        float slope;
        float attack;
        if (event.getSource() == this.ratioSlider) { // case ratio
            // slider value 90 is 1:1, above compresses, below expands
            value = this.ratioSlider.getValue();
            String label = "Ratio:";
            ratio = 1.0f;
            slope = 1.0f;
            // Example: a value of 140 gives ratio (140-80)/10 = 6.0 with slope 1.0, shown as
            // 6.0:1.0.
            if (value > 90) {
                ratio = (value - 80) / 10.0f;
                slope = 1.0f;
                label = "Compress:";
            } else if (value < 90) {
                // Example: a value of 40 gives slope (100-40)/10 = 6.0 with ratio 1.0, shown as
                // 1.0:6.0. At exactly 90, both stay 1.0 and the label reads Ratio:.
                slope = (100 - value) / 10.0f;
                ratio = 1.0f;
                label = "Expand:";
            }
            // mousePressed reads the ratio and slope at index j for the segment that ends at point
            // j. Writing at pointIndex + 1 therefore shapes the segment that leaves the selected
            // point.
            owner.compressor.setRatio(ratio, bandIndex, pointIndex + 1);
            owner.compressor.setSlope(slope, bandIndex, pointIndex + 1);
            // The field shows ratio then slope, so a compressing position reads like 6.0:1.0 and
            // an expanding one like 1.0:6.0.
            String suffix = ratio + ":";
            String newRatioText = suffix + slope;
            this.ratioField.setText(newRatioText);
            this.ratioLabel.setText(label);
            this.graph.revalidate();
            this.graph.repaint();
            this.summary.updateLines();
            // The loop visits this panel too. Setting another panel's slider can run that panel's
            // stateChanged, but its propagate is false there, so it updates only its own band at
            // its own pointIndex + 1 and does not loop again.
            if ((this.allBandsBox.isSelected()) && (this.propagate)) {
                for (int i = 0; i < 3; i++) {
                    this.owner.bands[i].propagate = false;
                    this.owner.bands[i].ratioField.setText(newRatioText);
                    this.owner.bands[i].ratioSlider.setValue(value);
                    this.owner.bands[i].ratioLabel.setText(label);
                    this.owner.compressor.setRatio(ratio, i, pointIndex + 1);
                    this.owner.compressor.setSlope(slope, i, pointIndex + 1);
                    this.owner.bands[i].propagate = true;
                }
            }
            return;
        } else if (event.getSource() == this.thresholdSlider) { // case threshold
            // Threshold goes to the selected point itself, not to pointIndex + 1, because a
            // threshold belongs to a point while a ratio belongs to a segment.
            value = this.thresholdSlider.getValue();
            this.thresholdField.setText(Integer.toString(value));
            this.owner.compressor.setThreshold(value, bandIndex, pointIndex);
            // The linked copy writes the model and the field text of each band at this panel's
            // pointIndex. Their threshold sliders are left where they are.
            if ((this.allBandsBox.isSelected()) && (this.propagate)) {
                for (int i = 0; i < 3; i++) {
                    this.owner.bands[i].propagate = false;
                    this.owner.compressor.setThreshold(value, i, pointIndex);
                    this.owner.bands[i].thresholdField.setText(Integer.toString(value));
                    this.owner.bands[i].propagate = true;
                }
            }
            this.graph.revalidate();
            this.graph.repaint();
            this.summary.updateLines();
            return;
        } else if (event.getSource() == this.attackSlider) { // case attack
            // The slider counts tenths of a millisecond, so 25 becomes 2.5 ms.
            attack = this.attackSlider.getValue() / 10.0f;
            this.attackField.setText(Float.toString(attack));
            this.owner.compressor.setAttack(attack, bandIndex);
            if ((this.allBandsBox.isSelected()) && (this.propagate)) {
                for (int i = 0; i < 3; i++) {
                    this.owner.bands[i].propagate = false;
                    // Multiplying by 10 and casting recovers the slider count, so 2.5 ms gives 25
                    // again, and the target's slider lands on the same position as this one.
                    this.owner.bands[i].attackSlider
                            .setValue((int) (attack * 10.0f));
                    this.owner.bands[i].attackField.setText(Float.toString(attack));
                    this.owner.compressor.setAttack(attack, i);
                    this.owner.bands[i].propagate = true;
                }
            }
            return;
        } else if (event.getSource() == this.releaseSlider) { // case release
            // The release slider is already in milliseconds, so its value is written to the field
            // and model as it is.
            value = this.releaseSlider.getValue();
            this.releaseField.setText(Integer.toString(value));
            this.owner.compressor.setRelease(value, bandIndex);
            if ((this.allBandsBox.isSelected()) && (this.propagate)) {
                for (int i = 0; i < 3; i++) {
                    this.owner.bands[i].propagate = false;
                    this.owner.bands[i].releaseSlider.setValue(value);
                    this.owner.bands[i].releaseField.setText(Integer.toString(value));
                    this.owner.compressor.setRelease(value, i);
                    this.owner.bands[i].propagate = true;
                }
            }
            return;
        } else if (event.getSource() == this.gainSlider) {
            // Gain reuses the ratio variable: a slider value of 35 gives 3.5 dB, shown as 3.5 in
            // the field.
            ratio = this.gainSlider.getValue() / 10.0f;
            this.gainField.setText(Float.toString(ratio));
            this.owner.compressor.setGain(ratio, bandIndex);
            if ((this.allBandsBox.isSelected()) & (this.propagate)) {
                for (int i = 0; i < 3; i++) {
                    this.owner.bands[i].propagate = false;
                    this.owner.bands[i].gainSlider
                            .setValue((int) (ratio * 10.0f));
                    this.owner.bands[i].gainField.setText(Float.toString(ratio));
                    this.owner.compressor.setGain(ratio, i);
                    this.owner.bands[i].propagate = true;
                }
            }
            return;
        } else {
            return;
        }
    }

    /**
     * Saves the focused slider's value in the owner's shared state field. focusLost compares
     * against it to tell whether the slider moved, and uses it to rebuild the earlier value for
     * the undo entry. Only one value is held, and in this class only slider focus gains write it.
     * Text fields that also report here fall through unchanged.
     */
    @Override
    public final void focusGained(FocusEvent event) {
        if (event.getSource() == this.ratioSlider) {
            this.owner.state = this.ratioSlider.getValue();
            return;
        } else if (event.getSource() == this.gainSlider) {
            this.owner.state = this.gainSlider.getValue();
            return;
        } else if (event.getSource() == this.thresholdSlider) {
            this.owner.state = this.thresholdSlider.getValue();
            return;
        } else if (event.getSource() == this.attackSlider) {
            this.owner.state = this.attackSlider.getValue();
            return;
        } else if (event.getSource() == this.releaseSlider) {
            this.owner.state = this.releaseSlider.getValue();
            return;
        } else {
            return;
        }
    }

    /**
     * Commits an edit when a control loses focus. For the four text fields, it parses and
     * range-checks the text, stores an undo entry if the value differs from the model, then moves
     * the slider and writes the model, copying to linked bands. Bad input shows an error dialog
     * and pulls focus back to the field. For the sliders, the branches below restore, record and
     * reapply the value.
     */
    @Override
    public final void focusLost(FocusEvent event) {
        float value;
        // Cleared on every focus loss, and set true only around the error dialogs below; what busy
        // controls is up to the owner.
        this.owner.busy = false;
        Object[] temp;
        if (event.getSource() == this.thresholdField) {
            try {
                value = Float.parseFloat(this.thresholdField.getText());
                // The bounds match the threshold slider range, so a value such as -55 or 3 is
                // rejected.
                if ((value < -50.0f) || (value > 0.0f)) {
                    this.owner.busy = true;
                    JOptionPane.showMessageDialog(this,
							"Please enter a number between -50 and 0",
							"Error", JOptionPane.ERROR_MESSAGE);
                    // Focus is pulled back to the field so the entry can be corrected. If the user
                    // leaves the field while it is still invalid, this check runs again.
                    this.thresholdField.grabFocus();
                    this.owner.update();
                    return;
                }
                // An undo entry is stored only when the typed value differs from the model, so
                // re-entering the current value records nothing.
                if (this.owner.compressor.getThreshold(bandIndex, pointIndex) != value) {
                    temp = new Object[1];
                    temp[0] = this.owner.compressor;
                    // The undo entry gets a one-element array holding the compressor, a label, the
                    // current view and the preset name. It is stored while the model still holds
                    // the old value.
                    CurvePoint.undoManager.storeUndo(temp,
							"Undo Compressor Threshold", CurvePoint.currentView,
							this.owner.presetName);
                }
                // The slider gets the value truncated toward zero. If that moves the slider,
                // stateChanged writes the whole number to the model and field, and the next line
                // then writes the typed value. For -30.7, the model ends at -30.7 while the slider
                // and field show -30.
                this.thresholdSlider.setValue((int) value);
                this.owner.compressor.setThreshold(value, bandIndex, pointIndex);
                if ((this.allBandsBox.isSelected()) && (this.propagate)) {
                    for (int i = 0; i < 3; i++) {
                        this.owner.bands[i].propagate = false;
                        this.owner.compressor.setThreshold(value, i, pointIndex);
                        // Another band's threshold widgets are updated only when that band has the
                        // same point index selected. Otherwise only its model value at this
                        // pointIndex changes.
                        if (pointIndex == this.owner.bands[i].pointIndex) {
                            this.owner.bands[i].thresholdSlider
									.setValue((int) value);
                            this.owner.bands[i].thresholdField
									.setText(Integer.toString((int) value));
                        }
                        this.owner.bands[i].propagate = true;
                    }
                }
                this.graph.revalidate();
                this.graph.repaint();
                this.summary.updateLines();
                return;
            } catch (NumberFormatException e) {
                // Text that Float.parseFloat cannot read gets the same dialog and refocus as an
                // out-of-range value.
                this.owner.busy = true;
                JOptionPane.showMessageDialog(this,
						"Please enter a valid number", "Error",
						JOptionPane.ERROR_MESSAGE);
                this.owner.update();
                this.thresholdField.grabFocus();
                return;
            }
        } else if (event.getSource() == this.attackField) {
            try {
                value = Float.parseFloat(this.attackField.getText());
                // Attack is checked in milliseconds, 0 to 200, matching the slider's 0 to 2000 in
                // tenths.
                if ((value < 0.0f) || (value > 200.0f)) {
                    this.owner.busy = true;
                    JOptionPane.showMessageDialog(this,
							"Please enter a number between 0 and 200", "Error",
							JOptionPane.ERROR_MESSAGE);
                    this.attackField.grabFocus();
                    this.owner.update();
                    return;
                }
                if (this.owner.compressor.getAttack(bandIndex) != value) {
                    temp = new Object[1];
                    temp[0] = this.owner.compressor;
                    CurvePoint.undoManager.storeUndo(temp,
							"Undo Compressor Attack", CurvePoint.currentView,
							this.owner.presetName);
                }
                // Example: 2.55 ms gives slider 25 after truncation. If the slider moves,
                // stateChanged writes 2.5, and the next line restores 2.55 in the model.
                this.attackSlider.setValue((int) (value * 10.0f));
                this.owner.compressor.setAttack(value, bandIndex);
                if ((this.allBandsBox.isSelected()) && (this.propagate)) {
                    for (int i = 0; i < 3; i++) {
                        this.owner.bands[i].propagate = false;
                        // Linked panels get the text exactly as typed, then the matching slider
                        // count. A slider change on a linked panel reruns its stateChanged with
                        // propagate cleared.
                        this.owner.bands[i].attackField.setText(this.attackField
								.getText());
                        this.owner.bands[i].attackSlider
								.setValue((int) (value * 10.0f));
                        this.owner.compressor.setAttack(value, i);
                        this.owner.bands[i].propagate = true;
                    }
                }
                return;
            } catch (NumberFormatException e) {
                this.owner.busy = true;
                JOptionPane.showMessageDialog(this,
						"Please enter a valid number", "Error",
						JOptionPane.ERROR_MESSAGE);
                this.owner.update();
                this.attackField.grabFocus();
                return;
            }
        } else if (event.getSource() == this.releaseField) {
            try {
                // The text is parsed as a float and then cut to an int, so 120.9 becomes 120 and
                // no fraction reaches the model. The range check runs on the cut value, so -0.5
                // passes as 0.
                int value2 = (int) Float.parseFloat(this.releaseField.getText());
                if ((value2 < 0) || (value2 > 5000)) {
                    this.owner.busy = true;
                    JOptionPane.showMessageDialog(this,
							"Please enter a number between 0 and 5000",
							"Error", JOptionPane.ERROR_MESSAGE);
                    this.releaseField.grabFocus();
                    this.owner.update();
                    return;
                }
                if (this.owner.compressor.getRelease(bandIndex) != value2) {
                    temp = new Object[1];
                    temp[0] = this.owner.compressor;
                    CurvePoint.undoManager.storeUndo(temp,
							"Undo Compressor Release",
							CurvePoint.currentView, this.owner.presetName);
                }
                this.releaseSlider.setValue(value2);
                // The model receives the whole-number release, widened back to a float.
                this.owner.compressor.setRelease((float) value2, bandIndex);
                if ((this.allBandsBox.isSelected()) && (this.propagate)) {
                    for (int i = 0; i < 3; i++) {
                        this.owner.bands[i].propagate = false;
                        this.owner.bands[i].releaseField.setText(this.releaseField
								.getText());
                        this.owner.bands[i].releaseSlider.setValue(value2);
                        this.owner.compressor.setRelease((float) value2, i);
                        this.owner.bands[i].propagate = true;
                    }
                }
                return;
            } catch (NumberFormatException e) {
                this.owner.busy = true;
                JOptionPane.showMessageDialog(this,
						"Please enter a valid number", "Error",
						JOptionPane.ERROR_MESSAGE);
                this.owner.update();
                this.releaseField.grabFocus();
                return;
            }
        } else if (event.getSource() == this.gainField) {
            try {
                value = Float.parseFloat(this.gainField.getText());
                // Gain is accepted from -20 to 20 dB, the slider range divided by 10.
                if ((value < -20.0f) || (value > 20.0f)) {
                    this.owner.busy = true;
                    JOptionPane.showMessageDialog(this,
							"Please enter a number between -20 and 20",
							"Error", JOptionPane.ERROR_MESSAGE);
                    this.gainField.grabFocus();
                    this.owner.update();
                    return;
                }
                if (this.owner.compressor.getGain(bandIndex) != value) {
                    temp = new Object[1];
                    temp[0] = this.owner.compressor;
                    CurvePoint.undoManager.storeUndo(temp,
							"Undo Compressor Gain", CurvePoint.currentView,
							this.owner.presetName);
                }
                // The slider counts tenths of a dB, so 3.5 dB gives 35. stateChanged may write the
                // rounded-down value before the next line writes the exact one.
                this.gainSlider.setValue((int) (value * 10.0f));
                this.owner.compressor.setGain(value, bandIndex);
                if ((this.allBandsBox.isSelected()) && (this.propagate)) {
                    for (int i = 0; i < 3; i++) {
                        this.owner.bands[i].propagate = false;
                        this.owner.bands[i].gainField.setText(this.gainField
								.getText());
                        this.owner.bands[i].gainSlider
								.setValue((int) (value * 10.0f));
                        this.owner.compressor.setGain(value, i);
                        this.owner.bands[i].propagate = true;
                    }
                }
                return;
            } catch (NumberFormatException e) {
                this.owner.busy = true;
                JOptionPane.showMessageDialog(this,
						"Please enter a valid number", "Error",
						JOptionPane.ERROR_MESSAGE);
                this.owner.update();
                this.gainField.grabFocus();
                return;
            }
        } else if (event.getSource() == this.ratioSlider) {
            // restore the value from focus gain, record undo, then apply the new one
            if ((value = this.ratioSlider.getValue()) == this.owner.state) {
                // The slider has not moved since it gained focus, so no undo entry is made and
                // nothing is rewritten.
                return;
            }
            // Rebuilds the ratio and slope the saved slider value stood for, using the same
            // mapping as stateChanged. Writing them back makes the undo entry see the curve as it
            // was before the drag.
            float ratio = 1;
            float slope = 1;
            if (this.owner.state > 90) {
                ratio = (this.owner.state - 80) / 10.0f;
                slope = 1.0f;
            } else if (this.owner.state < 90) {
                slope = (100 - this.owner.state) / 10.0f;
                ratio = 1.0f;
            }
            this.owner.compressor.setRatio(ratio, bandIndex, pointIndex + 1);
            this.owner.compressor.setSlope(slope, bandIndex, pointIndex + 1);
            // Linked bands were also changed live, so they are put back here too, at the model
            // only, without touching their widgets.
            if ((this.allBandsBox.isSelected()) && (this.propagate)) {
                for (int i = 0; i < 3; i++) {
                    this.owner.compressor.setRatio(ratio, i, pointIndex + 1);
                    this.owner.compressor.setSlope(slope, i, pointIndex + 1);
                }
            }
            temp = new Object[1];
            temp[0] = this.owner.compressor;
            CurvePoint.undoManager.storeUndo(temp, "Undo Compressor Ratio",
					CurvePoint.currentView, this.owner.presetName);
            // Reapplies the current slider position, so the model ends where the slider shows.
            ratio = 1.0f;
            slope = 1.0f;
            if (value > 90) {
                ratio = (value - 80) / 10.0f;
                slope = 1.0f;
            } else if (value < 90) {
                slope = (100 - value) / 10.0f;
                ratio = 1.0f;
            }
            this.owner.compressor.setRatio(ratio, bandIndex, pointIndex + 1);
            this.owner.compressor.setSlope(slope, bandIndex, pointIndex + 1);
            if ((this.allBandsBox.isSelected()) && (this.propagate)) {
                for (int i = 0; i < 3; i++) {
                    this.owner.compressor.setRatio(ratio, i, pointIndex + 1);
                    this.owner.compressor.setSlope(slope, i, pointIndex + 1);
                }
            }
            return;
        } else if (event.getSource() == this.thresholdSlider) {
            if ((value = this.thresholdSlider.getValue()) == this.owner.state) {
                return;
            }
            // The saved value is a whole dB, written back as the selected point's threshold before
            // the undo entry is stored.
            this.owner.compressor.setThreshold(this.owner.state, bandIndex, pointIndex);
            if ((this.allBandsBox.isSelected()) && (this.propagate)) {
                for (int i = 0; i < 3; i++) {
                    this.owner.compressor.setThreshold(this.owner.state, i, pointIndex);
                }
            }
            temp = new Object[1];
            temp[0] = this.owner.compressor;
            CurvePoint.undoManager.storeUndo(temp, "Undo Compressor Threshold",
					CurvePoint.currentView, this.owner.presetName);
            this.owner.compressor.setThreshold(value, bandIndex, pointIndex);
            if ((this.allBandsBox.isSelected()) && (this.propagate)) {
                for (int i = 0; i < 3; i++) {
                    this.owner.compressor.setThreshold(value, i, pointIndex);
                }
            }
            return;
        } else if (event.getSource() == this.attackSlider) {
            if ((value = this.attackSlider.getValue()) == this.owner.state) {
                return;
            }
            // The saved value is in tenths of a millisecond, so it is divided by 10 before being
            // written back; 25 restores 2.5 ms.
            float temp2 = this.owner.state / 10.0f;
            this.owner.compressor.setAttack(temp2, bandIndex);
            if ((this.allBandsBox.isSelected()) && (this.propagate)) {
                for (int i = 0; i < 3; i++) {
                    this.owner.compressor.setAttack(temp2, i);
                }
            }
            temp = new Object[1];
            temp[0] = this.owner.compressor;
            CurvePoint.undoManager.storeUndo(temp, "Undo Compressor Attack",
					CurvePoint.currentView, this.owner.presetName);
            temp2 = value / 10.0f;
            this.owner.compressor.setAttack(temp2, bandIndex);
            if ((this.allBandsBox.isSelected()) && (this.propagate)) {
                for (int i = 0; i < 3; i++) {
                    this.owner.compressor.setAttack(temp2, i);
                }
            }
            return;
        } else if (event.getSource() == this.releaseSlider) {
            if ((value = this.releaseSlider.getValue()) == this.owner.state) {
                return;
            }
            // Release slider units are milliseconds, so the saved value is written back unchanged.
            this.owner.compressor.setRelease(this.owner.state, bandIndex);
            if ((this.allBandsBox.isSelected()) && (this.propagate)) {
                for (int i = 0; i < 3; i++) {
                    this.owner.compressor.setRelease(this.owner.state, i);
                }
            }
            temp = new Object[1];
            temp[0] = this.owner.compressor;
            CurvePoint.undoManager.storeUndo(temp, "Undo Compressor Release",
					CurvePoint.currentView, this.owner.presetName);
            this.owner.compressor.setRelease(value, bandIndex);
            if ((this.allBandsBox.isSelected()) && (this.propagate)) {
                for (int i = 0; i < 3; i++) {
                    this.owner.compressor.setRelease(value, i);
                }
            }
            return;
        } else if (event.getSource() == this.gainSlider) {
            if ((value = this.gainSlider.getValue()) == this.owner.state) {
                return;
            }
            // The saved value is in tenths of a dB; dividing by 10 turns -35 back into -3.5 dB.
            float temp2 = this.owner.state / 10.0f;
            this.owner.compressor.setGain(temp2, bandIndex);
            if ((this.allBandsBox.isSelected()) & (this.propagate)) {
                for (int i = 0; i < 3; i++) {
                    this.owner.compressor.setGain(temp2, i);
                }
            }
            temp = new Object[1];
            temp[0] = this.owner.compressor;
            CurvePoint.undoManager.storeUndo(temp, "Undo Compressor Gain",
					CurvePoint.currentView, this.owner.presetName);
            temp2 = value / 10.0f;
            this.owner.compressor.setGain(temp2, bandIndex);
            if ((this.allBandsBox.isSelected()) & (this.propagate)) {
                for (int i = 0; i < 3; i++) {
                    this.owner.compressor.setGain(temp2, i);
                }
            }
            return;
        }
    }

    /**
     * Handles Enter in the text fields, the two check boxes and the two buttons. The field
     * branches follow focusLost, except that on bad input they move focus to the matching slider.
     * That makes the field lose focus, so focusLost runs its own check and shows the error. Each
     * branch that stores an undo entry does so before changing the model.
     */
    @Override
    public final void actionPerformed(ActionEvent event) {
        Object[] temp;
        if (event.getSource() == this.thresholdField) {
            try {
                float value = Float.parseFloat(this.thresholdField.getText());
                if ((value < -50.0f) || (value > 0.0f)) {
                    // Focus goes to the slider; the field's focusLost then reports the range error
                    // and pulls focus back.
                    this.thresholdSlider.grabFocus();
                    return;
                }
                if (this.owner.compressor.getThreshold(this.bandIndex, pointIndex) != value) {
                    temp = new Object[1];
                    temp[0] = this.owner.compressor;
                    CurvePoint.undoManager.storeUndo(temp,
							"Undo Compressor Threshold", CurvePoint.currentView,
							this.owner.presetName);
                }
                // Same commit order as in focusLost: undo entry, then slider, then the exact typed
                // value into the model.
                this.thresholdSlider.setValue((int) value);
                this.owner.compressor.setThreshold(value, this.bandIndex, pointIndex);
                if ((this.allBandsBox.isSelected()) && (this.propagate)) {
                    for (int i = 0; i < 3; i++) {
                        this.owner.bands[i].propagate = false;
                        this.owner.compressor.setThreshold(value, i, pointIndex);
                        if (pointIndex == this.owner.bands[i].pointIndex) {
                            this.owner.bands[i].thresholdSlider
									.setValue((int) value);
                            this.owner.bands[i].thresholdField
									.setText(Integer.toString((int) value));
                        }
                        this.owner.bands[i].propagate = true;
                    }
                }
                this.graph.revalidate();
                this.graph.repaint();
                this.summary.updateLines();
                return;
            } catch (NumberFormatException e) {
                this.thresholdSlider.grabFocus();
                return;
            }
        } else if (event.getSource() == this.attackField) {
            try {
                float value = Float.parseFloat(this.attackField.getText());
                if ((value < 0.0f) || (value > 200.0f)) {
                    this.attackSlider.grabFocus();
                    return;
                }
                if (this.owner.compressor.getAttack(this.bandIndex) != value) {
                    temp = new Object[1];
                    temp[0] = this.owner.compressor;
                    CurvePoint.undoManager.storeUndo(temp,
							"Undo Compressor Attack", CurvePoint.currentView,
							this.owner.presetName);
                }
                this.attackSlider.setValue((int) (value * 10.0f));
                this.owner.compressor.setAttack(value, this.bandIndex);
                if ((this.allBandsBox.isSelected()) && (this.propagate)) {
                    for (int i = 0; i < 3; i++) {
                        this.owner.bands[i].propagate = false;
                        this.owner.bands[i].attackField.setText(this.attackField
								.getText());
                        this.owner.bands[i].attackSlider
								.setValue((int) (value * 10.0f));
                        this.owner.compressor.setAttack(value, i);
                        this.owner.bands[i].propagate = true;
                    }
                }
                return;
            } catch (NumberFormatException e) {
                this.attackSlider.grabFocus();
                return;
            }
        } else if (event.getSource() == this.releaseField) {
            try {
                // Same truncation as in focusLost: the text is read as a float and cut to whole
                // milliseconds before the range check.
                int value2 = (int) Float.parseFloat(this.releaseField.getText());
                if ((value2 < 0) || (value2 > 5000)) {
                    this.releaseSlider.grabFocus();
                    return;
                }
                if (this.owner.compressor.getRelease(this.bandIndex) != value2) {
                    temp = new Object[1];
                    temp[0] = this.owner.compressor;
                    CurvePoint.undoManager.storeUndo(temp,
							"Undo Compressor Release", CurvePoint.currentView,
							this.owner.presetName);
                }
                this.releaseSlider.setValue(value2);
                this.owner.compressor.setRelease(value2, this.bandIndex);
                if ((this.allBandsBox.isSelected()) && (this.propagate)) {
                    for (int i = 0; i < 3; i++) {
                        this.owner.bands[i].propagate = false;
                        this.owner.bands[i].releaseField.setText(this.releaseField
								.getText());
                        this.owner.bands[i].releaseSlider.setValue(value2);
                        this.owner.compressor.setRelease(value2, i);
                        this.owner.bands[i].propagate = true;
                    }
                }
                return;
            } catch (NumberFormatException e) {
                this.releaseSlider.grabFocus();
                return;
            }
        } else if (event.getSource() == this.gainField) {
            try {
                float value = Float.parseFloat(this.gainField.getText());
                if ((value < -20.0f) || (value > 20.0f)) {
                    this.gainSlider.grabFocus();
                    return;
                }
                if (this.owner.compressor.getGain(this.bandIndex) != value) {
                    temp = new Object[1];
                    temp[0] = this.owner.compressor;
                    CurvePoint.undoManager.storeUndo(temp,
							"Undo Compressor Gain", CurvePoint.currentView,
							this.owner.presetName);
                }
                this.gainSlider.setValue((int) (value * 10.0f));
                this.owner.compressor.setGain(value, this.bandIndex);
                if ((this.allBandsBox.isSelected()) && (this.propagate)) {
                    for (int i = 0; i < 3; i++) {
                        this.owner.bands[i].propagate = false;
                        this.owner.bands[i].gainField.setText(this.gainField
								.getText());
                        this.owner.bands[i].gainSlider
								.setValue((int) (value * 10.0f));
                        this.owner.compressor.setGain(value, i);
                        this.owner.bands[i].propagate = true;
                    }
                }
                return;
            } catch (NumberFormatException e) {
                this.gainSlider.grabFocus();
                return;
            }
        } else if (event.getSource() == this.allBandsBox) {
            // An undo entry is stored whether the box is being ticked or cleared, because ticking
            // rewrites the other bands' curves below.
            temp = new Object[1];
            temp[0] = this.owner.compressor;
            CurvePoint.undoManager.storeUndo(temp,
					"Undo Compressor Apply To All", CurvePoint.currentView,
					this.owner.presetName);
            // setSelected changes the other panels' boxes without firing their action listeners,
            // so this handler runs once per click.
            for (int i = 0; i < 3; i++) {
                this.owner.bands[i].allBandsBox
						.setSelected(this.allBandsBox.isSelected());
            }
            // Keeps the compressor's own linked flag in step with the box.
            this.owner.compressor.linked = this.allBandsBox.isSelected();
            if ((this.allBandsBox.isSelected()) && (this.propagate)) {
                // copy this band's curve and settings onto the other bands
                for (int i = 0; i < 3; i++) {
                    // Each panel has propagate cleared while it is handled, so slider changes on a
                    // target run its stateChanged for that band only. This panel is skipped by the
                    // index test.
                    this.owner.bands[i].propagate = false;
                    if (i != this.bandIndex) {
                        BandPanel2 temp2 = this.owner.bands[i];
                        int source = this.bandIndex;
                        // Strips the target down to its first and last points by repeatedly
                        // removing index 1; a five-point target loses three points this way.
                        while (temp2.owner.compressor
								.getPointCount(temp2.bandIndex) > 2) {
                            temp2.owner.compressor.removePoint(temp2.bandIndex,
									1);
                        }
                        // Copies the source's interior points 1 through count-2 with their
                        // threshold, ratio, slope and active flag. With a four-point source,
                        // points 1 and 2 are copied.
                        for (int j = 1; j < temp2.owner.compressor
								.getPointCount(source) - 1; j++) {
                            temp2.owner.compressor.addPoint(
									temp2.owner.compressor.getThreshold(source, j),
									temp2.owner.compressor.getRatio(source, j),
									temp2.owner.compressor.getSlope(source, j),
									temp2.owner.compressor.isPointActive(source, j),
									temp2.bandIndex);
                        }
                        // The first and last points are never removed or added, so their values
                        // are copied in place. The last index is taken from each band's own count.
                        temp2.owner.compressor.setThreshold(
								temp2.owner.compressor.getThreshold(source, 0),
								temp2.bandIndex, 0);
                        temp2.owner.compressor.setRatio(
								temp2.owner.compressor.getRatio(source, 0),
								temp2.bandIndex, 0);
                        temp2.owner.compressor.setSlope(
								temp2.owner.compressor.getSlope(source, 0),
								temp2.bandIndex, 0);
                        temp2.owner.compressor.setThreshold(
								temp2.owner.compressor.getThreshold(source, temp2.owner.compressor
										.getPointCount(source) - 1),
								temp2.bandIndex,
								temp2.owner.compressor.getPointCount(temp2.bandIndex) - 1);
                        temp2.owner.compressor.setRatio(
								temp2.owner.compressor.getRatio(source, temp2.owner.compressor
										.getPointCount(source) - 1),
								temp2.bandIndex,
								temp2.owner.compressor.getPointCount(temp2.bandIndex) - 1);
                        temp2.owner.compressor.setSlope(
								temp2.owner.compressor.getSlope(source, temp2.owner.compressor
										.getPointCount(source) - 1),
								temp2.bandIndex,
								temp2.owner.compressor.getPointCount(temp2.bandIndex) - 1);
                        // The band-wide attack, release and gain follow the source band.
                        temp2.owner.compressor.setAttack(
								temp2.owner.compressor.getAttack(source),
								temp2.bandIndex);
                        temp2.owner.compressor.setRelease(
								temp2.owner.compressor.getRelease(source),
								temp2.bandIndex);
                        temp2.owner.compressor.setGain(
								temp2.owner.compressor.getGain(source),
								temp2.bandIndex);
                        // Copies active flags point by point. pointIndex ends at the highest index
                        // that came out active.
                        for (int j = 0; j < temp2.owner.compressor
								.getPointCount(temp2.bandIndex); j++) {
                            temp2.owner.compressor.setPointActive(
									temp2.owner.compressor.isPointActive(source, j),
									temp2.bandIndex, j);
                            if (temp2.owner.compressor
									.isPointActive(temp2.bandIndex, j)) {
                                temp2.pointIndex = j;
                            }
                        }
                        // Widget values are copied from the source panel. Any slider that changes
                        // position runs the target's stateChanged, which, with propagate false,
                        // writes to the target band at its new pointIndex.
                        temp2.ratioField.setText(temp2.owner.bands[source].ratioField
								.getText());
                        temp2.ratioSlider.setValue(temp2.owner.bands[source].ratioSlider
								.getValue());
                        temp2.thresholdField.setText(temp2.owner.bands[source].thresholdField
								.getText());
                        temp2.thresholdSlider.setValue(temp2.owner.bands[source].thresholdSlider
								.getValue());
                        temp2.attackField.setText(temp2.owner.bands[source].attackField
								.getText());
                        temp2.attackSlider.setValue(temp2.owner.bands[source].attackSlider
								.getValue());
                        temp2.releaseField.setText(temp2.owner.bands[source].releaseField
								.getText());
                        temp2.releaseSlider.setValue(temp2.owner.bands[source].releaseSlider
								.getValue());
                        temp2.gainField.setText(temp2.owner.bands[source].gainField
								.getText());
                        temp2.gainSlider.setValue(temp2.owner.bands[source].gainSlider
								.getValue());
                        temp2.summary.updateLines();
                    }
                    // Runs for every index, this panel included, so every panel ends with
                    // propagate back at true.
                    this.owner.bands[i].propagate = true;
                }
            }
            return;
        } else if (event.getSource() == this.bypassBox) {
            // The compressor's enabled flag is set equal to the box. When they already match,
            // nothing is stored or changed.
            if (this.owner.compressor.isEnabled() == this.bypassBox.isSelected()) {
                return;
            }
            temp = new Object[1];
            temp[0] = this.owner.compressor;
            CurvePoint.undoManager.storeUndo(temp, "Undo Compressor Bypass",
					CurvePoint.currentView, this.owner.presetName);
            this.owner.compressor.setEnabled(this.bypassBox.isSelected());
            return;
        } else if (event.getSource() == this.removeButton) {
            // The first and last points bound the curve and cannot be removed. With four points,
            // indices 0 and 3 are refused.
            if ((pointIndex == 0)
					|| (pointIndex == this.owner.compressor
							.getPointCount(bandIndex) - 1)) {
                JOptionPane.showMessageDialog(this,
						"Cannot remove end points", "Error",
						JOptionPane.ERROR_MESSAGE);
                return;
            }
            temp = new Object[1];
            temp[0] = this.owner.compressor;
            CurvePoint.undoManager.storeUndo(temp,
					"Undo Compressor Remove Point", CurvePoint.currentView,
					this.owner.presetName);
            this.owner.compressor.removePoint(bandIndex, pointIndex);
            // After removal, the point that now sits at pointIndex is marked active, so the
            // selection stays on an existing point.
            this.owner.compressor.setPointActive(true, bandIndex, pointIndex);
            if ((this.allBandsBox.isSelected()) && (this.propagate)) {
                for (int j = 0; j < 3; j++) {
                    this.owner.bands[j].propagate = false;
                    if (j != this.bandIndex) {
                        // Linked bands drop the point at the same index; this band is skipped
                        // because it was handled above.
                        this.owner.compressor.removePoint(j, pointIndex);
                        this.owner.compressor.setPointActive(true, j, pointIndex);
                    }
                    this.owner.bands[j].propagate = true;
                }
            }
            this.graph.revalidate();
            this.graph.repaint();
            this.summary.updateLines();
            return;
        } else if (event.getSource() == this.removeAllButton) {
            temp = new Object[1];
            temp[0] = this.owner.compressor;
            CurvePoint.undoManager.storeUndo(temp,
					"Undo Compressor Remove Points", CurvePoint.currentView,
					this.owner.presetName);
            // Removes from the top down to index 2, so indices still to visit do not shift. Points
            // 0 and 1 remain and are then reset.
            for (int j = this.owner.compressor.getPointCount(bandIndex) - 1; j > 1; j--) {
                this.owner.compressor.removePoint(bandIndex, j);
            }
            // Point 0 becomes the start at -50 and point 1 the end at 0, both at ratio and slope
            // 1, which gives a straight 1:1 line. Only point 0 is active.
            this.owner.compressor.setRatio(1.0f, bandIndex, 0);
            this.owner.compressor.setSlope(1.0f, bandIndex, 0);
            this.owner.compressor.setThreshold(-50.0f, bandIndex, 0);
            this.owner.compressor.setPointActive(true, bandIndex, 0);
            this.owner.compressor.setRatio(1.0f, bandIndex, 1);
            this.owner.compressor.setSlope(1.0f, bandIndex, 1);
            this.owner.compressor.setThreshold(0.0f, bandIndex, 1);
            this.owner.compressor.setPointActive(false, bandIndex, 1);
            // Selection returns to point 0, whose threshold stays at -50, so the threshold
            // controls are disabled.
            this.pointIndex = 0;
            this.thresholdSlider.setValue(-50);
            this.thresholdSlider.setEnabled(false);
            this.thresholdField.setText("-50.0");
            this.thresholdField.setEnabled(false);
            // If the slider was elsewhere, setting 90 runs stateChanged, which writes ratio 1 and
            // slope 1 at pointIndex + 1 = 1, the same as the reset.
            this.ratioSlider.setValue(90);
            if ((this.allBandsBox.isSelected()) && (this.propagate)) {
                // The linked reset repeats the steps on all three bands, this one included, with
                // propagate cleared so their slider resets do not copy again.
                for (int j = 0; j < 3; j++) {
                    this.owner.bands[j].propagate = false;
                    for (int j2 = this.owner.compressor.getPointCount(j) - 1; j2 > 1; j2--) {
                        this.owner.compressor.removePoint(j, j2);
                    }
                    this.owner.compressor.setRatio(1.0f, j, 0);
                    this.owner.compressor.setSlope(1.0f, j, 0);
                    this.owner.compressor.setThreshold(-50.0f, j, 0);
                    this.owner.compressor.setPointActive(true, j, 0);
                    this.owner.compressor.setRatio(1.0f, j, 1);
                    this.owner.compressor.setSlope(1.0f, j, 1);
                    this.owner.compressor.setThreshold(0.0f, j, 1);
                    this.owner.compressor.setPointActive(false, j, 1);
                    this.owner.bands[j].pointIndex = 0;
                    this.owner.bands[j].thresholdSlider.setValue(-50);
                    this.owner.bands[j].thresholdSlider.setEnabled(false);
                    this.owner.bands[j].thresholdField.setText("-50.0");
                    this.owner.bands[j].thresholdField.setEnabled(false);
                    this.owner.bands[j].ratioSlider.setValue(90);
                    this.owner.bands[j].propagate = true;
                }
            }
            this.graph.revalidate();
            this.graph.repaint();
            this.summary.updateLines();
            return;
        } else
            return;
    }

    /**
     * Mouse enter, exit, release, click and move need no handling here. Only press and drag on the
     * graph change the curve.
     */
    @Override
    public final void mouseExited(MouseEvent event) {
    }

    @Override
    public final void mouseEntered(MouseEvent event) {
    }

    @Override
    public final void mouseReleased(MouseEvent event) {
    }

    /**
     * Turns a press on the graph into one of three edits, tried in order. It selects a point near
     * the press, else reshapes the segment ending at a point whose column was hit, else adds a new
     * point at the pressed spot. Both axes span -50 to 0 across the plot. Each path makes one
     * point active, stores its index in pointIndex, sets dragging and calls the owner's update.
     * When linked, active flags and selection are set on all three bands.
     */
    @Override
    public final void mousePressed(MouseEvent event) {
        float yintercept;
        float yrel;
        if (event.getSource() == this.graph) {
            // plot area is inset 16 px left and bottom, 6 px right and top
            Rectangle d = this.graph.getBounds();
            // Presses in the margins are ignored; with a width of 222, only x from 16 to 216 is
            // accepted.
            if ((event.getX() < 16) || (event.getX() > d.width - 6)) {
                return;
            }
            if ((event.getY() > d.height - 16) || (event.getY() < 6)) {
                return;
            }
            // select a point hit within 3 px
            for (int i = 0; i < this.owner.compressor.getPointCount(bandIndex); i++) {
                float yOnline = this.owner.compressor.getThreshold(bandIndex, i);
                // Converts a threshold to a pixel: x = 16 + plotWidth * (t + 50) / 50. With a
                // width of 222 the plot is 200 px wide, so -50 maps to 16, -25 to 116 and 0 to
                // 216.
                float xval = 16
						- (d.width - 16 - 6)
						* (yOnline + 50.0f)
						/ -50.0f;
                // Output level at point i, built by walking segments from -50, each adding its
                // input span times slope/ratio. Points at -50, -30 and -10, with ratio 2 on
                // segment 1 and 1 on segment 2, give -40 at point 1 and -20 at point 2.
                yintercept = -50.0f;
                for (int j = 1; j <= i; j++) {
                    yintercept += (this.owner.compressor.getThreshold(
							bandIndex, j) - this.owner.compressor.getThreshold(
							bandIndex, j - 1))
							* this.owner.compressor.getSlope(bandIndex, j)
							/ this.owner.compressor.getRatio(bandIndex, j);
                }
                // Converts a level to a pixel: y = 6 + plotHeight * (1 - (level + 50) / 50). So
                // -50 lands at the plot bottom, height - 16, and 0 at the top, 6.
                yrel = 6 + (d.height - 16 - 6) + (d.height - 16 - 6)
						* (yintercept + 50.0f) / -50.0f;
                // Both bounds are strict, so a hit must land less than 3 px from the point on each
                // axis.
                if ((event.getX() > xval - 3.0f)
						&& (event.getX() < xval + 3.0f)) {
                    if ((event.getY() > yrel - 3.0f)
							&& (event.getY() < yrel + 3.0f)) {
                        // Makes point i the only active point. When linked, the same index is
                        // marked on every band, which relies on the bands having matching point
                        // indices.
                        this.owner.compressor.setPointActive(true, bandIndex, i);
                        if (this.allBandsBox.isSelected()) {
                            for (int k = 0; k < 3; k++) {
                                this.owner.compressor.setPointActive(true, k, i);
                            }
                        }
                        for (int k = 0; k < this.owner.compressor
								.getPointCount(bandIndex); k++) {
                            if (k != i) {
                                this.owner.compressor.setPointActive(false,
										bandIndex, k);
                                if (this.allBandsBox.isSelected()) {
                                    for (int kk = 0; kk < 3; kk++) {
                                        this.owner.compressor.setPointActive(false, kk, k);
                                    }
                                }
                            }
                        }
                        this.pointIndex = i;
                        if (this.allBandsBox.isSelected()) {
                            for (int kk = 0; kk < 3; kk++) {
                                this.owner.bands[kk].pointIndex = i;
                            }
                        }
                        this.dragging = true;
                        this.owner.update();
                        return;
                    }
                }
            }
            // a click on a point's threshold column sets that segment's ratio
            for (int i = 0; i < this.owner.compressor.getPointCount(bandIndex); i++) {
                float yOnline = this.owner.compressor.getThreshold(bandIndex, i);
                float xval = 16
						- (d.width - 16 - 6)
						* (yOnline + 50.0f)
						/ -50.0f;
                // Within 3 px horizontally of a point's column. A press on the point itself
                // already returned above.
                if ((event.getX() > xval - 3.0f)
						&& (event.getX() < xval + 3.0f)) {
                    // No segment ends at the first point, so its column does nothing.
                    if (i == 0) {
                        return;
                    }
                    // The segment runs from point i-1, at input xval2, to point i, at input
                    // yOnline.
                    float xval2 = this.owner.compressor.getThreshold(
							bandIndex, i - 1);
                    this.owner.compressor.setPointActive(true, bandIndex, i);
                    if (this.allBandsBox.isSelected()) {
                        for (int k = 0; k < 3; k++) {
                            this.owner.compressor.setPointActive(true, k, i);
                        }
                    }
                    for (int k = 0; k < this.owner.compressor
							.getPointCount(bandIndex); k++) {
                        if (k != i) {
                            this.owner.compressor.setPointActive(false,
									bandIndex, k);
                            if (allBandsBox.isSelected()) {
                                for (int kk = 0; kk < 3; kk++) {
                                    this.owner.compressor.setPointActive(false, kk, k);
                                }
                            }
                        }
                    }
                    this.pointIndex = i;
                    if (this.allBandsBox.isSelected()) {
                        for (int kk = 0; kk < 3; kk++) {
                            this.owner.bands[kk].pointIndex = i;
                        }
                    }
                    // Converts the pixel to a level using int arithmetic, so the result is
                    // truncated to a whole dB before widening. With a plot height of 100, y = 56
                    // gives -50 + (-50 * -50) / 100 = -25.
                    float yval = -50 + (event.getY() - 6 - (d.height - 16 - 6))
							* -50 / (d.height - 16 - 6);
                    // The loop stops before i, so yintercept is the output level at point i-1,
                    // where the segment starts.
                    yintercept = -50.0f;
                    for (int j = 1; j < i; j++) {
                        yintercept += (this.owner.compressor.getThreshold(
								bandIndex, j) - this.owner.compressor
								.getThreshold(bandIndex, j - 1))
								* this.owner.compressor.getSlope(bandIndex, j)
								/ this.owner.compressor.getRatio(bandIndex, j);
                    }
                    float max = Math.max(yintercept, yval);
                    float proposedRatio;
                    // A press at or below the segment's starting level would mean zero or negative
                    // rise, so the flattest ratio, 10, is used instead.
                    if (max == yintercept) {
                        proposedRatio = 10.0f;
                    } else {
                        // Ratio = input span / output rise. For a segment from -40 to -20 that
                        // starts at output -40, a press at -30 gives 20/10 = 2, a 2:1 compression,
                        // and a press at 0 gives 20/40 = 0.5.
                        proposedRatio = (yOnline - xval2) / (max - yintercept);
                    }
                    float proposedSlope = 1.0f;
                    // A ratio below 1 means the output rises faster than the input, which is
                    // stored as slope instead: 0.5 becomes slope 2 with ratio 1.
                    if (proposedRatio < 1.0f) {
                        proposedSlope = 1.0f / proposedRatio;
                        proposedRatio = 1.0f;
                    }
                    // Both values are clamped to 1..10, the span the ratio slider covers on either
                    // side of 90.
                    proposedRatio = Math.max(Math.min(proposedRatio, 10.0f),
							1.0f);
                    proposedSlope = Math.max(Math.min(proposedSlope, 10.0f),
							1.0f);
                    this.owner.compressor.setRatio(proposedRatio, bandIndex, i);
                    this.owner.compressor.setSlope(proposedSlope, bandIndex, i);
                    if (this.allBandsBox.isSelected()) {
                        for (int k = 0; k < 3; k++) {
                            this.owner.compressor.setRatio(proposedRatio, k, i);
                            this.owner.compressor.setSlope(proposedSlope, k, i);
                        }
                    }
                    this.dragging = true;
                    this.owner.update();
                    return;
                }
            }
            // otherwise add a new point at the clicked position
            float xval = -50 - (event.getX() - 16) * -50
					/ (d.width - 16 - 6);
            // This line and the xval line above map the press to output and input levels using int
            // arithmetic, so a new point's threshold is a whole dB. With a width of 222, x = 66
            // gives -50 - (50 * -50) / 200 = -38.
            float yval = -50 + (event.getY() - 6 - (d.height - 16 - 6))
					* -50 / (d.height - 16 - 6);
            // Walks forward while the press lies at or right of point index, adding each segment's
            // output rise. It stops at the first point past the press, so index-1 is the left
            // neighbour and yintercept is its output level.
            int index = 1;
            yintercept = -50.0f;
            while ((index < this.owner.compressor.getPointCount(bandIndex))
					&& (!(xval < this.owner.compressor.getThreshold(
							bandIndex, index)))) {
                yintercept += (this.owner.compressor.getThreshold(bandIndex,
						index) - this.owner.compressor
						.getThreshold(bandIndex, index - 1))
						* this.owner.compressor.getSlope(bandIndex, index)
						/ this.owner.compressor.getRatio(bandIndex, index);
                index++;
            }
            // The new point's ratio and slope use the same rise-over-span rule and clamp as the
            // column case, measured from the left neighbour.
            float xval2 = this.owner.compressor.getThreshold(bandIndex, index - 1);
            float max = Math.max(yintercept, yval);
            float proposedRatio;
            if (max == yintercept) {
                proposedRatio = 10.0f;
            } else {
                proposedRatio = (xval - xval2) / (max - yintercept);
            }
            float proposedSlope = 1.0f;
            if (proposedRatio < 1.0f) {
                proposedSlope = 1.0f / proposedRatio;
                proposedRatio = 1.0f;
            }
            proposedRatio = Math.max(Math.min(proposedRatio, 10.0f), 1.0f);
            proposedSlope = Math.max(Math.min(proposedSlope, 10.0f), 1.0f);
            // Clears every active flag first, so the point added next is the only active one.
            for (int i = 0; i < this.owner.compressor.getPointCount(bandIndex); i++) {
                this.owner.compressor.setPointActive(false, bandIndex, i);
                if (this.allBandsBox.isSelected()) {
                    for (int kk = 0; kk < 3; kk++) {
                        this.owner.compressor.setPointActive(false, kk, i);
                    }
                }
            }
            // The new point is added as active, and its position is found by scanning the active
            // flags below rather than being assumed.
            this.owner.compressor.addPoint(xval, proposedRatio, proposedSlope,
					true, bandIndex);
            if (this.allBandsBox.isSelected()) {
                for (int kk = 0; kk < 3; kk++) {
                    if (kk != bandIndex) {
                        this.owner.compressor.addPoint(xval, proposedRatio,
								proposedSlope, true, kk);
                    }
                }
            }
            // The first active point found becomes pointIndex, which is copied to every band panel
            // when linked.
            int i = 0;
            while (i < this.owner.compressor.getPointCount(bandIndex)) {
                if (!this.owner.compressor.isPointActive(bandIndex, i)) {
                    i++;
                } else {
                    this.pointIndex = i;
                    if (this.allBandsBox.isSelected()) {
                        for (int kk = 0; kk < 3; kk++) {
                            this.owner.bands[kk].pointIndex = i;
                        }
                    }
                    break;
                }
            }
            this.dragging = true;
            this.owner.update();
            return;
        } else
            return;
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
    }

    @Override
    public final void mouseMoved(MouseEvent event) {
    }

    /**
     * Reshapes or moves the selected point while dragging after a press on the plot. For the last
     * point, only its segment's ratio and slope follow the mouse. An interior point is removed and
     * re-added at the dragged input level with a new ratio and slope; linked bands get the same
     * removal and addition at the same index. pointIndex is then re-read from the active flags.
     */
    @Override
    public final void mouseDragged(MouseEvent event) {
        if (event.getSource() != this.graph) {
            return;
        } else if (!this.dragging) {
            return;
        } else if (this.pointIndex == 0) {
            // Point 0 is the start of the curve and never moves.
            return;
        } else {
            Rectangle d = this.graph.getBounds();
            // Uses the same int pixel-to-level mapping as mousePressed, so thresholds move in
            // whole dB steps.
            float xval = -50 - (event.getX() - 16) * -50
					/ (d.width - 16 - 6);
            float yval = -50 + (event.getY() - 6 - (d.height - 16 - 6))
					* -50 / (d.height - 16 - 6);
            float yintercept = -50.0f;
            // Output level at point pointIndex-1, where the dragged segment starts.
            for (int i = 1; i < this.pointIndex; i++) {
                yintercept += (this.owner.compressor.getThreshold(bandIndex, i) - this.owner.compressor
						.getThreshold(bandIndex, i - 1))
						* this.owner.compressor.getSlope(bandIndex, i)
						/ this.owner.compressor.getRatio(bandIndex, i);
            }
            float xval2 = this.owner.compressor.getThreshold(bandIndex,
					this.pointIndex - 1);
            // Same rise-over-span rule and clamp as mousePressed, measured from the previous
            // point's input level, xval2.
            float max = Math.max(yintercept, yval);
            float proposedRatio;
            if (max == yintercept) {
                proposedRatio = 10.0f;
            } else {
                proposedRatio = (xval - xval2) / (max - yintercept);
            }
            float proposedSlope = 1.0f;
            if (proposedRatio < 1.0f) {
                proposedSlope = 1.0f / proposedRatio;
                proposedRatio = 1.0f;
            }
            proposedRatio = Math.max(Math.min(proposedRatio, 10.0f), 1.0f);
            proposedSlope = Math.max(Math.min(proposedSlope, 10.0f), 1.0f);
            // The threshold is held to -50..0, so dragging left of the plot, which gives a level
            // below -50, leaves the point at -50.
            xval = Math.max(Math.min(0.0f, xval), -50.0f);
            if (this.pointIndex == 0) {
                this.owner.compressor.setRatio(proposedRatio, bandIndex, 0);
                this.owner.compressor.setSlope(proposedSlope, bandIndex, 0);
            } else if (this.pointIndex == this.owner.compressor
					.getPointCount(bandIndex) - 1) {
                // The last point keeps its threshold; only the ratio and slope of the segment
                // ending there follow the drag.
                this.owner.compressor.setRatio(proposedRatio, bandIndex,
						this.owner.compressor.getPointCount(bandIndex) - 1);
                this.owner.compressor.setSlope(proposedSlope, bandIndex,
						this.owner.compressor.getPointCount(bandIndex) - 1);
            } else {
                // move the point by removing it and re-adding it at the new threshold
                for (int i = 0; i < this.owner.compressor
						.getPointCount(bandIndex); i++) {
                    // Re-reads the selection from the active flags before removal; if several
                    // points are active, the highest index wins.
                    if (this.owner.compressor.isPointActive(bandIndex, i)) {
                        this.pointIndex = i;
                        if (this.allBandsBox.isSelected()) {
                            for (int kk = 0; kk < 3; kk++) {
                                this.owner.bands[kk].pointIndex = i;
                            }
                        }
                    }
                }
                // Moving a point means removing it and adding it back at the new threshold,
                // carrying the active flag, so its index may change.
                this.owner.compressor.removePoint(bandIndex, this.pointIndex);
                this.owner.compressor.addPoint(xval, proposedRatio,
						proposedSlope, true, bandIndex);
                // Linked bands remove at this band's pointIndex and add the same values; this band
                // is skipped because it was handled above.
                if (this.allBandsBox.isSelected()) {
                    for (int kk = 0; kk < 3; kk++) {
                        if (kk != bandIndex) {
                            this.owner.compressor.removePoint(kk, this.pointIndex);
                            this.owner.compressor.addPoint(xval, proposedRatio,
									proposedSlope, true, kk);
                        }
                    }
                }
            }
            // Finds the re-added point by its active flag and copies its index to the linked
            // panels, so later drags and ratio edits address it.
            for (int i = 0; i < this.owner.compressor.getPointCount(bandIndex); i++) {
                if (this.owner.compressor.isPointActive(bandIndex, i)) {
                    this.pointIndex = i;
                    if (this.allBandsBox.isSelected()) {
                        for (int kk = 0; kk < 3; kk++) {
                            this.owner.bands[kk].pointIndex = i;
                        }
                    }
                }
            }
            this.owner.update();
            return;
        }
    }

}
