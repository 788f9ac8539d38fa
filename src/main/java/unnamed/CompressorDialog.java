/*
 * Builds and runs a Swing dialog that edits one SimpleCompressor through five sliders with
 * matching text fields (ratio, threshold, attack, release, output gain), a bypass checkbox, a name
 * field and a preset panel. Attack and gain sliders work in tenths, and ratio shares one 0 to 180
 * scale for compression and expansion, so stateChanged turns each slider position into settings
 * and field text, while update turns settings back into slider positions and text. Typed values
 * are checked on Enter in actionPerformed and on focus loss in focusLost. focusGained and
 * focusLost share savedValue so that a whole slider interaction records a single undo entry.
 * Presets are written and read as object streams in the presets folder under
 * CurvePoint.dataDirectory, and a successful load ends in update so every control reflects the new
 * settings.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The dialog listens to its own controls in three roles. As ActionListener it handles Enter in
 * fields, the buttons, the checkbox and the preset combo. As FocusListener it commits typed values
 * when a field is left and takes undo snapshots for sliders. As ChangeListener it applies slider
 * moves live. Every handler dispatches on the event source by identity, so a registered control
 * that no branch matches is ignored.
 */
public final class CompressorDialog extends ChildDialog implements Refreshable, ActionListener, FocusListener, ChangeListener {
        private JSlider ratioSlider;
        private JSlider thresholdSlider;
        private JSlider attackSlider;
        private JSlider releaseSlider;
        private JSlider gainSlider;
        private JTextField ratioField;
        private JTextField thresholdField;
        private JTextField attackField;
        private JTextField releaseField;
        private JTextField gainField;
        /**
         * Kept as a field because stateChanged rewrites its text to say compress, expand or
         * neither as the ratio slider crosses position 90.
         */
        private JLabel ratioLabel;
        private JCheckBox bypassCheckBox;
        private CloseButtonPanel buttonPanel;
        private PresetPanel presetPanel;
        /**
         * The compressor being edited. Every handler writes straight into it, so changes take
         * effect as controls move, not when the dialog closes.
         */
        private SimpleCompressor settings;
        /**
         * Either of these may be null. When present, each is refreshed after every rename.
         */
        private EffectList effectList;
        private EffectComboBox effectComboBox;
        /**
         * Set by focusLost when a typed value is rejected, and cleared at the start of the next
         * focusLost. While it is set, Close, Save, Delete and preset selection are ignored in
         * actionPerformed.
         */
        private boolean inputError;
        /**
         * Position a slider had when it gained focus. One field serves all five sliders because
         * only one component holds focus at a time. focusLost compares against it to decide
         * whether an undo entry is needed.
         */
        private int savedValue;
        /**
         * Passed along with every undo entry this dialog records; may be null.
         */
        private String originalTitle;

        /**
         * Builds the whole layout first, then binds settings and fills the controls. With update
         * true, the selected preset file is read into compressorSettings without an undo entry;
         * otherwise the controls show compressorSettings as given.
         */
        public CompressorDialog(SimpleCompressor compressorSettings, String presetFile, EffectList effectList, EffectComboBox effectComboBox, boolean update, String originalTitle) {
                super(CurvePoint.frame, compressorSettings);

                Action disposeA = new DisposeActionB(this);
                setTitle("Simple Compressor");
                setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

                // The content pane is a two by two grid. Row 0 holds the preset panel and the
                // close panel, row 1 the parameter panel and the bypass column. Column 0 takes the
                // extra width.
                GridBagLayout grid = new GridBagLayout();
                GridBagConstraints c = new GridBagConstraints();
                getContentPane().setLayout(grid);

                // Every preset control reports to actionPerformed. The name field also commits on
                // focus loss, so a rename applies whether or not Enter is pressed.
                presetPanel = new PresetPanel(presetFile, compressorSettings);
                presetPanel.nameField.addActionListener(this);
                presetPanel.nameField.addFocusListener(this);
                presetPanel.saveButton.addActionListener(this);
                presetPanel.deleteButton.addActionListener(this);
                presetPanel.presetCombo.addActionListener(this);
                c.gridx = 0;
                c.gridy = 0;
                c.weightx = 1.0;
                c.weighty = 0.0;
                c.fill = GridBagConstraints.BOTH;
                c.anchor = GridBagConstraints.NORTHWEST;
                c.insets.top = 5;
                c.insets.left = 5;
                // GridBagLayout.setConstraints stores a copy, so c can be reused. Its insets are
                // never reset, though, so a value set for one component carries over to the next
                // unless it is overwritten; the left gap of 5 set here also applies to the close
                // panel.
                grid.setConstraints(presetPanel, c);
                getContentPane().add(presetPanel);

                buttonPanel = new CloseButtonPanel();
                buttonPanel.closeButton.addActionListener(this);
                // Escape anywhere in the focused window runs disposeA through the close button's
                // input and action maps. This path does not go through actionPerformed, so the
                // inputError check on the Close branch does not apply to it.
                buttonPanel.closeButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "pressed ESCAPE");
                buttonPanel.closeButton.getActionMap().put("pressed ESCAPE", disposeA);
                c.gridx = 1;
                c.gridy = 0;
                c.weightx = 0.0;
                c.weighty = 0.0;
                // Bottom inset is set to 0 here and changed again only for the row 1 panels.
                c.insets.bottom = 0;
                c.insets.right = 5;
                c.insets.top = 5;
                grid.setConstraints(buttonPanel, c);
                getContentPane().add(buttonPanel);

                // Parameter grid with one row per parameter: label in column 0, field in column 1,
                // slider in column 2. Only the slider takes extra width. cc is reused the same way
                // as c, so its insets carry from row to row.
                JPanel centerPanel = new JPanel();
                GridBagLayout ggrid = new GridBagLayout();
                GridBagConstraints cc = new GridBagConstraints();
                centerPanel.setLayout(ggrid);

                ratioLabel = new JLabel("Ratio (compress):");
                ratioLabel.setFont(Fonts.getSansSerifFont());
                cc.gridx = 0;
                cc.gridy = 0;
                cc.weightx = 0.0;
                // weighty 1 is kept on every row, which spreads extra height evenly across the
                // five parameter rows.
                cc.weighty = 1.0;
                cc.fill = GridBagConstraints.HORIZONTAL;
                cc.anchor = GridBagConstraints.NORTHWEST;
                ggrid.setConstraints(ratioLabel, cc);
                centerPanel.add(ratioLabel);
                ratioField = new JTextField(8);
                ratioField.setText("1.0:1.0");
                // Ratio text is display only. Nothing listens to this field and stateChanged
                // overwrites it, so the ratio can only be changed with the slider.
                ratioField.setEnabled(false);
                ratioField.setToolTipText("Enter compression / expansion ratio");
                cc.gridx = 1;
                // Column 1 gets a left gap of 5. Each later row sets it back to 0 for the label
                // and to 5 again for the field.
                cc.insets.left = 5;
                ggrid.setConstraints(ratioField, cc);
                centerPanel.add(ratioField);
                // Keys are slider positions. Below 90 the compression is (100 − v)/10 to 1, above
                // 90 the expansion is 1 to (v − 80)/10; for example, 50 gives 5:1 and 130 gives
                // 1:5.
                Hashtable<Integer, DialogLabelB> ht = new Hashtable<Integer, DialogLabelB>();
                ht.put(new Integer(0), new DialogLabelB(this, "10:1"));
                ht.put(new Integer(50), new DialogLabelB(this, "5:1"));
                ht.put(new Integer(90), new DialogLabelB(this, "1:1"));
                ht.put(new Integer(130), new DialogLabelB(this, "1:5"));
                ht.put(new Integer(180), new DialogLabelB(this, "1:10"));
                // Range 0 to 180 with 90 as 1:1, so the ends are 10:1 and 1:10.
                ratioSlider = new JSlider(JSlider.HORIZONTAL, 0, 180, 90);
                ratioSlider.setMinorTickSpacing(5);
                ratioSlider.setPaintTicks(true);
                ratioSlider.setPaintLabels(true);
                ratioSlider.setFont(Fonts.getSmallFont());
                ratioSlider.setLabelTable(ht);
                ratioSlider.addChangeListener(this);
                ratioSlider.addFocusListener(this);
                ratioSlider.setToolTipText("Change compression / expansion ratio");
                cc.gridx = 2;
                cc.weightx = 1.0;
                ggrid.setConstraints(ratioSlider, cc);
                centerPanel.add(ratioSlider);
                JLabel thresholdLabel = new JLabel("Threshold (VU):");
                thresholdLabel.setFont(Fonts.getSansSerifFont());
                cc.gridx = 0;
                cc.gridy = 1;
                cc.weightx = 0.0;
                // From row 1 on, a top gap of 5 separates the rows; row 0 keeps a gap of 0.
                cc.insets.top = 5;
                cc.insets.left = 0;
                ggrid.setConstraints(thresholdLabel, cc);
                centerPanel.add(thresholdLabel);
                // Threshold is a whole number from −50 to 0. Slider position and stored value
                // share the same units, so no scaling is needed.
                thresholdField = new JTextField(3);
                thresholdField.setText("-30");
                thresholdField.addFocusListener(this);
                thresholdField.addActionListener(this);
                thresholdField.setToolTipText("Enter compressor threshold");
                cc.gridx = 1;
                cc.insets.left = 5;
                ggrid.setConstraints(thresholdField, cc);
                centerPanel.add(thresholdField);
                // Each slider gets a fresh table, because a slider keeps the table it was given
                // and a shared one would carry the wrong labels.
                ht = new Hashtable<Integer, DialogLabelB>();
                ht.put(new Integer(-50), new DialogLabelB(this, "-50"));
                ht.put(new Integer(-40), new DialogLabelB(this, "-40"));
                ht.put(new Integer(-30), new DialogLabelB(this, "-30"));
                ht.put(new Integer(-20), new DialogLabelB(this, "-20"));
                ht.put(new Integer(-10), new DialogLabelB(this, "-10"));
                ht.put(new Integer(0), new DialogLabelB(this, "0"));
                thresholdSlider = new JSlider(JSlider.HORIZONTAL, -50, 0, -30);
                thresholdSlider.setMajorTickSpacing(10);
                thresholdSlider.setMinorTickSpacing(2);
                thresholdSlider.setPaintTicks(true);
                thresholdSlider.setPaintLabels(true);
                thresholdSlider.setFont(Fonts.getSmallFont());
                thresholdSlider.setLabelTable(ht);
                thresholdSlider.addChangeListener(this);
                thresholdSlider.addFocusListener(this);
                thresholdSlider.setToolTipText("Change compressor threshold");
                cc.gridx = 2;
                cc.weightx = 1.0;
                ggrid.setConstraints(thresholdSlider, cc);
                centerPanel.add(thresholdSlider);
                JLabel attackLabel = new JLabel("Attack (ms):");
                attackLabel.setFont(Fonts.getSansSerifFont());
                cc.gridx = 0;
                cc.gridy = 2;
                cc.weightx = 0.0;
                cc.insets.left = 0;
                ggrid.setConstraints(attackLabel, cc);
                centerPanel.add(attackLabel);
                attackField = new JTextField(5);
                attackField.setText("0.25");
                attackField.addFocusListener(this);
                attackField.addActionListener(this);
                attackField.setToolTipText("Enter compressor attack");
                cc.gridx = 1;
                cc.insets.left = 5;
                ggrid.setConstraints(attackField, cc);
                centerPanel.add(attackField);
                // Attack slider positions are tenths of a millisecond: key 400 reads 40, and the 0
                // to 2000 range covers 0 to 200 ms, matching the bounds checked when a value is
                // typed.
                ht = new Hashtable<Integer, DialogLabelB>();
                ht.put(new Integer(0), new DialogLabelB(this, "0"));
                ht.put(new Integer(400), new DialogLabelB(this, "40"));
                ht.put(new Integer(800), new DialogLabelB(this, "80"));
                ht.put(new Integer(1200), new DialogLabelB(this, "120"));
                ht.put(new Integer(1600), new DialogLabelB(this, "160"));
                ht.put(new Integer(2000), new DialogLabelB(this, "200"));
                // Start position 20 is 2.0 ms while the field starts at 0.25. Both are replaced by
                // update at the end of the constructor, unless a preset load is requested and the
                // combo is disabled or the read fails.
                attackSlider = new JSlider(JSlider.HORIZONTAL, 0, 2000, 20);
                attackSlider.setMajorTickSpacing(400);
                attackSlider.setMinorTickSpacing(80);
                attackSlider.setPaintTicks(true);
                attackSlider.setPaintLabels(true);
                attackSlider.setFont(Fonts.getSmallFont());
                attackSlider.setLabelTable(ht);
                attackSlider.addChangeListener(this);
                attackSlider.addFocusListener(this);
                attackSlider.setToolTipText("Change compressor attack");
                cc.gridx = 2;
                cc.weightx = 1.0;
                ggrid.setConstraints(attackSlider, cc);
                centerPanel.add(attackSlider);
                JLabel releaseLabel = new JLabel("Release (ms):");
                releaseLabel.setFont(Fonts.getSansSerifFont());
                cc.gridx = 0;
                cc.gridy = 3;
                cc.weightx = 0.0;
                cc.insets.left = 0;
                ggrid.setConstraints(releaseLabel, cc);
                centerPanel.add(releaseLabel);
                releaseField = new JTextField(5);
                releaseField.setText("50");
                releaseField.addFocusListener(this);
                releaseField.addActionListener(this);
                releaseField.setToolTipText("Enter compressor release");
                cc.gridx = 1;
                cc.insets.left = 5;
                ggrid.setConstraints(releaseField, cc);
                centerPanel.add(releaseField);
                // Release slider positions are whole milliseconds from 0 to 5000, the same bounds
                // enforced on typed values.
                ht = new Hashtable<Integer, DialogLabelB>();
                ht.put(new Integer(0), new DialogLabelB(this, "0"));
                ht.put(new Integer(1000), new DialogLabelB(this, "1000"));
                ht.put(new Integer(2000), new DialogLabelB(this, "2000"));
                ht.put(new Integer(3000), new DialogLabelB(this, "3000"));
                ht.put(new Integer(4000), new DialogLabelB(this, "4000"));
                ht.put(new Integer(5000), new DialogLabelB(this, "5000"));
                releaseSlider = new JSlider(JSlider.HORIZONTAL, 0, 5000, 50);
                releaseSlider.setMajorTickSpacing(1000);
                releaseSlider.setMinorTickSpacing(200);
                releaseSlider.setPaintTicks(true);
                releaseSlider.setPaintLabels(true);
                releaseSlider.setFont(Fonts.getSmallFont());
                releaseSlider.setLabelTable(ht);
                releaseSlider.addChangeListener(this);
                releaseSlider.addFocusListener(this);
                releaseSlider.setToolTipText("Change compressor release");
                cc.gridx = 2;
                cc.weightx = 1.0;
                ggrid.setConstraints(releaseSlider, cc);
                centerPanel.add(releaseSlider);
                JLabel gainLabel = new JLabel("Output (dB):");
                gainLabel.setFont(Fonts.getSansSerifFont());
                cc.gridx = 0;
                cc.gridy = 4;
                cc.weightx = 0.0;
                cc.insets.left = 0;
                ggrid.setConstraints(gainLabel, cc);
                centerPanel.add(gainLabel);
                gainField = new JTextField(5);
                gainField.setText("0");
                gainField.addFocusListener(this);
                gainField.addActionListener(this);
                gainField.setToolTipText("Enter compressor output gain");
                cc.gridx = 1;
                cc.insets.left = 5;
                ggrid.setConstraints(gainField, cc);
                centerPanel.add(gainField);
                // Gain slider positions are tenths of a dB, so −200 to 200 covers −20 to 20 dB.
                ht = new Hashtable<Integer, DialogLabelB>();
                ht.put(new Integer(-200), new DialogLabelB(this, "-20"));
                ht.put(new Integer(-100), new DialogLabelB(this, "-10"));
                ht.put(new Integer(0), new DialogLabelB(this, "0"));
                ht.put(new Integer(100), new DialogLabelB(this, "10"));
                ht.put(new Integer(200), new DialogLabelB(this, "20"));
                gainSlider = new JSlider(JSlider.HORIZONTAL, -200, 200, 0);
                gainSlider.setMajorTickSpacing(100);
                gainSlider.setMinorTickSpacing(20);
                gainSlider.setPaintTicks(true);
                gainSlider.setPaintLabels(true);
                gainSlider.setFont(Fonts.getSmallFont());
                gainSlider.setLabelTable(ht);
                gainSlider.addChangeListener(this);
                gainSlider.addFocusListener(this);
                gainSlider.setToolTipText("Change compressor output gain");
                cc.gridx = 2;
                cc.weightx = 1.0;
                ggrid.setConstraints(gainSlider, cc);
                centerPanel.add(gainSlider);
                // The parameter panel fills row 1, column 0 and takes all extra width and height.
                // The right inset goes back to 0 because the close panel set it to 5.
                c.gridx = 0;
                c.gridy = 1;
                c.weightx = 1.0;
                c.weighty = 1.0;
                c.fill = GridBagConstraints.BOTH;
                c.anchor = GridBagConstraints.NORTHWEST;
                c.insets.right = 0;
                c.insets.left = 5;
                c.insets.top = 10;
                c.insets.bottom = 5;
                grid.setConstraints(centerPanel, c);
                getContentPane().add(centerPanel);
                JPanel rightPanel = new JPanel();
                rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
                bypassCheckBox = new JCheckBox("Bypass");
                bypassCheckBox.setFont(Fonts.getSansSerifFont());
                bypassCheckBox.addActionListener(this);
                bypassCheckBox.setToolTipText("Select to bypass this effect");
                rightPanel.add(bypassCheckBox);
                // Fills the remaining height of the vertical box, which keeps the checkbox at the
                // top of the column.
                JPanel dummyPanel = new JPanel();
                rightPanel.add(dummyPanel);
                // The bypass column gets no extra width but stretches vertically beside the
                // parameter rows.
                c.gridx = 1;
                c.gridy = 1;
                c.weightx = 0.0;
                c.weighty = 1.0;
                c.insets.top = 5;
                c.insets.left = 5;
                c.insets.bottom = 5;
                c.insets.right = 5;
                grid.setConstraints(rightPanel, c);
                getContentPane().add(rightPanel);
                // settings is bound only after all controls exist. update and stateChanged both
                // write through it, and the setValue calls in update fire stateChanged.
                settings = compressorSettings;
                this.effectList = effectList;
                this.effectComboBox = effectComboBox;
                savedValue = 0;
                this.originalTitle = null;
                // The title is copied when given and stays null otherwise.
                if(originalTitle != null) this.originalTitle = new String(originalTitle);
                // loadPreset(false) reads the selected preset without recording an undo entry and
                // calls update itself when the read succeeds.
                if(update) loadPreset(false);
                else update();
                inputError = false;
                pack();
        }

        /**
         * Handles Enter in the text fields and clicks on the buttons, checkbox and preset combo. A
         * typed value is committed only when it parses and lies in range. Otherwise focus moves to
         * the matching slider; the field then loses focus, and focusLost reports the error and
         * restores the text. Close, Save, Delete and preset selection do nothing while inputError
         * is set.
         */
        @Override
        public final void actionPerformed(ActionEvent e) {
                float atk;

                if(e.getSource() == buttonPanel.closeButton) {
                        // The dialog stays open while a rejected entry is still pending.
                        if(inputError == true) return;
                        dispose();
                } else if(e.getSource() == presetPanel.nameField) {
                        // An undo entry is stored only when the name actually differs. The name is
                        // set and the lists are refreshed in every case.
                        if(!settings.getName().equals(presetPanel.nameField.getText()))
                                CurvePoint.undoManager.storeUndo(new Object[] { settings }, "Undo Compressor Title", CurvePoint.currentView, originalTitle);
                        settings.setName(presetPanel.nameField.getText());
                        if(effectList != null) effectList.refreshItems();
                        if(effectComboBox != null) effectComboBox.refreshItems();
                } else if(e.getSource() == thresholdField) {
                        try {
                                // The text is parsed as a float and truncated toward zero before
                                // the range check, so −12.9 becomes −12, and −50.7 becomes −50 and
                                // is accepted.
                                int threshold = (int)Float.parseFloat(thresholdField.getText());
                                if(threshold < -50 || threshold > 0) {
                                        // Moving focus off the field makes focusLost run for it,
                                        // and that handler shows the range message.
                                        thresholdSlider.grabFocus();
                                        return;
                                } else {
                                        // The undo entry is taken while settings still hold the
                                        // old threshold. setValue fires stateChanged, which
                                        // already writes the new value into settings and the
                                        // field; the assignment after it gives the same result.
                                        if(settings.threshold != threshold) CurvePoint.undoManager.storeUndo(new Object[] { settings }, "Undo Compressor Threshold", CurvePoint.currentView, originalTitle);
                                        thresholdSlider.setValue(threshold);
                                        settings.threshold = threshold;
                                }
                        } catch(NumberFormatException ex) {
                                // Text that cannot be parsed is handled like an out-of-range
                                // value.
                                thresholdSlider.grabFocus();
                        }
                } else if(e.getSource() == attackField) {
                        try {
                                atk = Float.parseFloat(attackField.getText());
                                // These bounds match the attack slider's 0 to 2000 tenths.
                                if(atk < 0 || atk > 200) {
                                        attackSlider.grabFocus();
                                        return;
                                } else {
                                        if(settings.attack != atk) CurvePoint.undoManager.storeUndo(new Object[] { settings }, "Undo Compressor Attack", CurvePoint.currentView, originalTitle);
                                        // setValue truncates to tenths, and stateChanged stores
                                        // that rounded value when the slider moves. The assignment
                                        // after it puts the exact typed number back: 12.34 leaves
                                        // the slider at 123, the field showing 12.3, and settings
                                        // holding 12.34.
                                        attackSlider.setValue((int)(atk * 10.0f));
                                        settings.attack = atk;
                                }
                        } catch(NumberFormatException ex) {
                                attackSlider.grabFocus();
                        }
                } else if(e.getSource() == releaseField) {
                        try {
                                float rls = Float.parseFloat(releaseField.getText());
                                // The range check runs on the float. After that, both the slider
                                // and settings take only the integer part, so 120.9 is stored as
                                // 120.
                                if(rls < 0 || rls > 5000) {
                                        releaseSlider.grabFocus();
                                        return;
                                } else {
                                        if(settings.release != rls) CurvePoint.undoManager.storeUndo(new Object[] { settings }, "Undo Compressor Release", CurvePoint.currentView, originalTitle);
                                        releaseSlider.setValue((int)rls);
                                        settings.release = (int)rls;
                                }
                        } catch(NumberFormatException ex) {
                                releaseSlider.grabFocus();
                        }
                } else if(e.getSource() == gainField) {
                        try {
                                float gain = Float.parseFloat(gainField.getText());
                                if(gain < -20 || gain > 20) {
                                        gainSlider.grabFocus();
                                        return;
                                } else {
                                        if(settings.outputGain != gain) CurvePoint.undoManager.storeUndo(new Object[] { settings }, "Undo Compressor Gain", CurvePoint.currentView, originalTitle);
                                        // (int) truncates toward zero, so −3.75 puts the slider at
                                        // −37. stateChanged stores −3.7, and the next line
                                        // restores −3.75.
                                        gainSlider.setValue((int)(gain * 10.0f));
                                        settings.outputGain = gain;
                                }
                        } catch(NumberFormatException ex) {
                                gainSlider.grabFocus();
                        }
                } else if(e.getSource() == bypassCheckBox) {
                        // Acts only when the checkbox and settings.isEnabled differ. The selection
                        // is passed to setEnabled unchanged, and update copies isEnabled back into
                        // the checkbox the same way.
                        if(settings.isEnabled() == bypassCheckBox.isSelected()) return;
                        CurvePoint.undoManager.storeUndo(new Object[] { settings }, "Undo Compressor Bypass", CurvePoint.currentView, originalTitle);
                        settings.setEnabled(bypassCheckBox.isSelected());
                } else if(e.getSource() == presetPanel.saveButton) {
                        // Blocked while a rejected entry is pending. The chooser opens in the
                        // presets folder that loadPreset and Delete also read from.
                        if(inputError == true) return;
                        CompressorDialog w = this;
                        JFileChooser fc = new JFileChooser(CurvePoint.dataDirectory + "presets" + File.separator);
                        fc.addChoosableFileFilter(new PresetFilter9(w, (byte) 0));
                        // Any result other than approval leaves without writing anything.
                        int rval = fc.showSaveDialog(w);
                        if(rval == JFileChooser.APPROVE_OPTION) {
                                try {
                                        String filename = fc.getSelectedFile().getPath();
                                        String name = fc.getSelectedFile().getName();
                                        String ext = null;
                                        // The extension is taken after the last dot of the whole
                                        // path, and only when that dot is past index 0 and is not
                                        // the final character.
                                        int s = filename.lastIndexOf('.');
                                        String extension = "kp" + Integer.toString(9);
                                        if((s  > 0) && (s < filename.length() - 1)) {
                                                ext = filename.substring(s + 1).toLowerCase();
                                        }
                                        // Worked cases: bright becomes bright.kp9; bright.KP9 is
                                        // kept as typed, since the comparison lowercases it;
                                        // bright.txt becomes bright.txt.kp9; and bright. gets no
                                        // extension match, so it becomes bright..kp9. name follows
                                        // the same change so the combo entry matches the file.
                                        if(ext == null) {
                                                filename = filename + "." + extension;
                                                name = name + "." + extension;
                                        } else if(!(ext.equals(extension))) {
                                                filename = filename + "." + extension;
                                                name = name + "." + extension;
                                        }
                                        File f = new File(filename);
                                        // exists records an overwrite so that the combo does not
                                        // receive a second entry for the same file.
                                        boolean exists = false;
                                        if(f.exists()) {
                                                Object[] options = { "Yes", "No" };
                                                rval = JOptionPane.showOptionDialog(w, "The specified file already exists.  Do you want to save over it?", "Save", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);
                                                // Choosing No, or closing the prompt, cancels the
                                                // save before anything is written.
                                                if(rval != JOptionPane.YES_OPTION) return;
                                                exists = true;
                                        }
                                        // writeExtra defines the file content; loadPreset reads it
                                        // back with readExtra on the same settings type.
                                        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(filename));
                                        w.settings.writeExtra(out);
                                        out.flush();
                                        out.close();
                                        if(!exists) w.presetPanel.presetCombo.addItem(name);
                                        w.presetPanel.presetCombo.setEnabled(true);
                                        // When the combo already lists presets, the new entry is
                                        // selected only if it was just added. When it showed the
                                        // None placeholder, index 1 is the entry just added, so it
                                        // is selected and the placeholder at index 0 is removed. A
                                        // selection change fires the combo's action event, which
                                        // reaches the presetCombo branch and reloads the saved
                                        // file with an undo entry.
                                        if(!((String)w.presetPanel.presetCombo.getSelectedItem()).equals("None")) {
                                                if(!exists) w.presetPanel.presetCombo.setSelectedIndex(w.presetPanel.presetCombo.getItemCount() - 1);
                                        } else {
                                                w.presetPanel.presetCombo.setSelectedIndex(1);
                                                w.presetPanel.presetCombo.removeItemAt(0);
                                        }
                                } catch(FileNotFoundException ex) {
                                        // FileNotFoundException also covers a file that cannot be
                                        // opened for writing. Both handlers show the same message.
                                        JOptionPane.showMessageDialog(w, "Detected an error when attempting to save the preset", "Error", JOptionPane.ERROR_MESSAGE);
                                        return;
                                } catch(IOException ex) {
                                        JOptionPane.showMessageDialog(w, "Detected an error when attempting to save the preset", "Error", JOptionPane.ERROR_MESSAGE);
                                }
                        }
                } else if(e.getSource() == presetPanel.deleteButton) {
                        if(inputError == true) return;
                        CompressorDialog w = this;
                        // The returned name is joined to the presets folder below. A null result
                        // is reported as a missing file.
                        String filename = presetPanel.getSelectedPreset();
                        if(filename == null) {
                                JOptionPane.showMessageDialog(w, "Cannot find preset file", "Error", JOptionPane.ERROR_MESSAGE);
                                return;
                        }
                        File f = new File(CurvePoint.dataDirectory + "presets" + File.separator + filename);
                        if(f.exists()) {
                                Object[] options = { "Yes", "No" };
                                int rval = JOptionPane.showOptionDialog(w, "This preset will no longer be available.  Do you want to continue?", "Continue", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);
                                // Choosing No, or closing the prompt, leaves the file and the
                                // combo untouched.
                                if(rval != JOptionPane.YES_OPTION) return;
                                if(!f.delete()) JOptionPane.showMessageDialog(w, "Error deleting preset file", "Error", JOptionPane.ERROR_MESSAGE);
                                // With more than one entry, the selected one is removed; that
                                // changes the selection, so the combo's action event loads the
                                // preset that becomes selected. With a single entry, the combo is
                                // disabled first and None is added before index 0 is removed, so
                                // the combo never becomes empty. The resulting selection event
                                // then reaches loadPreset while the combo is disabled, and no read
                                // is attempted.
                                if (w.presetPanel.presetCombo.getItemCount() > 1) {
                                        w.presetPanel.presetCombo.removeItemAt(w.presetPanel.presetCombo.getSelectedIndex());
                                } else {
                                        w.presetPanel.presetCombo.setEnabled(false);
                                        w.presetPanel.presetCombo.addItem("None");
                                        w.presetPanel.presetCombo.removeItemAt(0);
                                }
                        } else {
                                JOptionPane.showMessageDialog(w, "Cannot find preset file", "Error", JOptionPane.ERROR_MESSAGE);
                                return;
                        }
                } else if(e.getSource() == presetPanel.presetCombo) {
                        // Any selection change, including those made by Save and Delete, reloads
                        // settings from the file and records an undo entry.
                        if(inputError == true) return;
                        loadPreset(true);
                }
        }

        /**
         * Remembers the position a slider had when it took focus. Focus on any other source,
         * including the text fields, leaves savedValue unchanged.
         */
        @Override
        public final void focusGained(FocusEvent e) {
                if(e.getSource() == ratioSlider) {
                        savedValue = ratioSlider.getValue();
                } else if(e.getSource() == thresholdSlider) {
                        savedValue = thresholdSlider.getValue();
                } else if(e.getSource() == attackSlider) {
                        savedValue = attackSlider.getValue();
                } else if(e.getSource() == releaseSlider) {
                        savedValue = releaseSlider.getValue();
                } else if(e.getSource() == gainSlider) {
                        savedValue = gainSlider.getValue();
                }
        }

        /**
         * Commits typed values and closes slider interactions. For fields, validation matches
         * actionPerformed, but a failure shows a message, sets inputError, pulls focus back to the
         * field and runs update, which rewrites every control from settings and so discards the
         * bad text. For sliders, stateChanged has already stored each intermediate value, so the
         * value from savedValue is put back just long enough to record one undo entry, and then
         * the current position is applied again.
         */
        @Override
        public final void focusLost(FocusEvent e) {
                // Cleared on every focus loss, so the flag stays set only until the next listened
                // component loses focus, where the branch below may set it again.
                inputError = false;
                int ratio, expansion;
                float atk;

                if(e.getSource() == presetPanel.nameField) {
                        // Same commit as the Enter path. It runs each time the name field loses
                        // focus, even when nothing changed.
                        if(!settings.getName().equals(presetPanel.nameField.getText()))
                                CurvePoint.undoManager.storeUndo(new Object[] { settings }, "Undo Compressor Title", CurvePoint.currentView, originalTitle);
                        settings.setName(presetPanel.nameField.getText());
                        if(effectList != null) effectList.refreshItems();
                        if(effectComboBox != null) effectComboBox.refreshItems();
                } else if(e.getSource() == thresholdField) {
                        try {
                                int threshold = (int)Float.parseFloat(thresholdField.getText());
                                if(threshold < -50 || threshold > 0) {
                                        inputError = true;
                                        // The return skips the undo entry. update runs after focus
                                        // is requested and resets all fields, not only this one.
                                        JOptionPane.showMessageDialog(this, "Please enter a number between -50 and 0", "Error", JOptionPane.ERROR_MESSAGE);
                                        thresholdField.grabFocus();
                                        update();
                                        return;
                                } else {
                                        if(settings.threshold != threshold) CurvePoint.undoManager.storeUndo(new Object[] { settings }, "Undo Compressor Threshold", CurvePoint.currentView, originalTitle);
                                        thresholdSlider.setValue(threshold);
                                        settings.threshold = threshold;
                                }
                        } catch(NumberFormatException ex) {
                                inputError = true;
                                JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
                                thresholdField.grabFocus();
                                update();
                        }
                } else if(e.getSource() == attackField) {
                        try {
                                atk = Float.parseFloat(attackField.getText());
                                // These bounds match the attack slider range, so any accepted
                                // value has a slider position.
                                if(atk < 0 || atk > 200) {
                                        inputError = true;
                                        JOptionPane.showMessageDialog(this, "Please enter a number between 0 and 200", "Error", JOptionPane.ERROR_MESSAGE);
                                        attackField.grabFocus();
                                        update();
                                        return;
                                } else {
                                        if(settings.attack != atk) CurvePoint.undoManager.storeUndo(new Object[] { settings }, "Undo Compressor Attack", CurvePoint.currentView, originalTitle);
                                        attackSlider.setValue((int)(atk * 10.0f));
                                        settings.attack = atk;
                                }
                        } catch(NumberFormatException ex) {
                                inputError = true;
                                JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
                                attackField.grabFocus();
                                update();
                        }
                } else if(e.getSource() == releaseField) {
                        try {
                                float rls = Float.parseFloat(releaseField.getText());
                                // Bounds match the release slider, 0 to 5000 ms.
                                if(rls < 0 || rls > 5000) {
                                        inputError = true;
                                        JOptionPane.showMessageDialog(this, "Please enter a number between 0 and 5000", "Error", JOptionPane.ERROR_MESSAGE);
                                        releaseField.grabFocus();
                                        update();
                                        return;
                                } else {
                                        if(settings.release != rls) CurvePoint.undoManager.storeUndo(new Object[] { settings }, "Undo Compressor Release", CurvePoint.currentView, originalTitle);
                                        releaseSlider.setValue((int)rls);
                                        settings.release = (int)rls;
                                }
                        } catch(NumberFormatException ex) {
                                inputError = true;
                                JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
                                releaseField.grabFocus();
                                update();
                        }
                } else if(e.getSource() == gainField) {
                        try {
                                float gain = Float.parseFloat(gainField.getText());
                                // Bounds match the gain slider, −200 to 200 tenths.
                                if(gain < -20 || gain > 20) {
                                        inputError = true;
                                        JOptionPane.showMessageDialog(this, "Please enter a number between -20 and 20", "Error", JOptionPane.ERROR_MESSAGE);
                                        gainField.grabFocus();
                                        update();
                                        return;
                                } else {
                                        if(settings.outputGain != gain) CurvePoint.undoManager.storeUndo(new Object[] { settings }, "Undo Compressor Gain", CurvePoint.currentView, originalTitle);
                                        gainSlider.setValue((int)(gain * 10.0f));
                                        settings.outputGain = gain;
                                }
                        } catch(NumberFormatException ex) {
                                inputError = true;
                                JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
                                gainField.grabFocus();
                                update();
                        }
                } else if(e.getSource() == ratioSlider) {
                        int sliderVal = ratioSlider.getValue();
                        if(sliderVal != savedValue) {
                                // restore the value from before the drag so the undo entry captures it
                                float cr = 1.0f;
                                float er = 1.0f;
                                if(savedValue != 90) {
                                        if(savedValue < 90) {
                                                cr = (float)(100 - savedValue);
                                                cr /= 10.0f;
                                        } else if(savedValue > 90) {
                                                er = (float)(savedValue - 80);
                                                er /= 10.0f;
                                        }
                                }
                                // (int) drops the fraction, so positions 81 to 89 and 91 to 99 all
                                // store 1. For example, a savedValue of 50 gives the undo entry
                                // ratio 5 and expansion 1; with the slider now at 130, settings
                                // end with ratio 1 and expansion 5.
                                ratio = (int)cr;
                                settings.ratio = ratio;
                                expansion = (int)er;
                                settings.expansion = expansion;
                                CurvePoint.undoManager.storeUndo(new Object[] { settings }, "Undo Compressor Ratio", CurvePoint.currentView, originalTitle);
                                cr = 1.0f;
                                er = 1.0f;
                                if(sliderVal != 90) {
                                        if(sliderVal < 90) {
                                                cr = (float)(100 - sliderVal);
                                                cr /= 10.0f;
                                        } else if(sliderVal > 90) {
                                                er = (float)(sliderVal - 80);
                                                er /= 10.0f;
                                        }
                                }
                                ratio = (int)cr;
                                settings.ratio = ratio;
                                expansion = (int)er;
                                settings.expansion = expansion;
                        }
                } else if(e.getSource() == thresholdSlider) {
                        int sliderVal;
                        if((sliderVal = thresholdSlider.getValue()) != savedValue) {
                                // Slider and stored threshold share units, so savedValue is
                                // written back as it is.
                                int threshold = savedValue;
                                settings.threshold = threshold;
                                CurvePoint.undoManager.storeUndo(new Object[] { settings }, "Undo Compressor Threshold", CurvePoint.currentView, originalTitle);
                                settings.threshold = sliderVal;
                        }
                } else if(e.getSource() == attackSlider) {
                        int sliderVal;
                        if((sliderVal = attackSlider.getValue()) != savedValue) {
                                // savedValue is in tenths here, so 20 restores 2.0 ms for the undo
                                // entry.
                                atk = (float)savedValue;
                                atk /= 10.0f;
                                settings.attack = atk;
                                CurvePoint.undoManager.storeUndo(new Object[] { settings }, "Undo Compressor Attack", CurvePoint.currentView, originalTitle);
                                atk = sliderVal;
                                atk /= 10.0f;
                                settings.attack = atk;
                        }
                } else if(e.getSource() == releaseSlider) {
                        int sliderVal;
                        if((sliderVal = releaseSlider.getValue()) != savedValue) {
                                // Release slider positions are whole milliseconds, the same units
                                // as settings.release.
                                int rls = savedValue;
                                settings.release = rls;
                                CurvePoint.undoManager.storeUndo(new Object[] { settings }, "Undo Compressor Release", CurvePoint.currentView, originalTitle);
                                settings.release = sliderVal;
                        }
                } else if(e.getSource() == gainSlider) {
                        int sliderVal;
                        if((sliderVal = gainSlider.getValue()) != savedValue) {
                                // Converts from tenths, so −35 restores −3.5 dB for the undo
                                // entry.
                                float gain = savedValue;
                                gain /= 10.0f;
                                settings.outputGain = gain;
                                CurvePoint.undoManager.storeUndo(new Object[] { settings }, "Undo Compressor Gain", CurvePoint.currentView, originalTitle);
                                gain = sliderVal;
                                gain /= 10.0f;
                                settings.outputGain = gain;
                        }
                }
        }

        /**
         * Fires on every change of slider position, whether from dragging or from setValue in
         * update and in the field handlers. It mirrors the new position into the field text and
         * into settings and records no undo entry.
         */
        @Override
        public final void stateChanged(ChangeEvent e) {
                int ratio, expansion;
                float atk;

                if(e.getSource() == ratioSlider) {
                        // slider values below 90 mean compression, above 90 expansion, 90 is 1:1
                        int sliderVal = ratioSlider.getValue();
                        float cr = 1.0f;
                        float er = 1.0f;
                        if(sliderVal == 90) {
                                ratioField.setText("1.0:1.0");
                                ratioLabel.setText("Ratio:");
                        } else if(sliderVal < 90) {
                                cr = (float)(100 - sliderVal);
                                // The field shows one decimal but settings receive only the
                                // integer part: position 65 shows 3.5:1.0 and stores ratio 3 with
                                // expansion 1.
                                String sCr = Float.toString(cr / 10.0f);
                                sCr = sCr + ":1.0";                                
                                ratioField.setText(sCr);
                                ratioLabel.setText("Ratio (compress):");
                                cr /= 10.0f;
                        } else if(sliderVal > 90) {
                                er = (float)(sliderVal - 80);
                                // Position 125 shows 1.0:4.5 and stores expansion 4 with ratio 1.
                                String sEr = Float.toString(er / 10.0f);
                                sEr = "1.0:" + sEr;
                                ratioField.setText(sEr);
                                ratioLabel.setText("Ratio (expand):");
                                er /= 10.0f;
                        }
                        ratio = (int)cr;
                        settings.ratio = ratio;
                        expansion = (int)er;
                        settings.expansion = expansion;
                } else if(e.getSource() == thresholdSlider) {
                        int sliderVal = thresholdSlider.getValue();
                        // Threshold needs no scaling, so the slider value is copied as it is.
                        thresholdField.setText(Integer.toString(sliderVal));
                        settings.threshold = sliderVal;
                } else if(e.getSource() == attackSlider) {
                        int sliderVal = attackSlider.getValue();
                        // Converts tenths to milliseconds, so 125 becomes 12.5.
                        atk = (float)sliderVal;
                        atk /= 10.0f;
                        attackField.setText(Float.toString(atk));
                        settings.attack = atk;
                } else if(e.getSource() == releaseSlider) {
                        int sliderVal = releaseSlider.getValue();
                        // The text is written as an integer here, unlike update, which writes it
                        // through Float.toString.
                        releaseField.setText(Integer.toString(sliderVal));
                        settings.release = sliderVal;
                } else if(e.getSource() == gainSlider) {
                        int sliderVal = gainSlider.getValue();
                        // Converts tenths to dB, so −35 becomes −3.5.
                        float gain = (float)sliderVal;
                        gain /= 10.0f;
                        gainField.setText(Float.toString(gain));
                        settings.outputGain = gain;
                }
        }

        /**
         * Reads the selected preset file into settings and refreshes the controls. Does nothing
         * while the combo is disabled, which the Delete branch sets once only the None placeholder
         * is left. With undo true, the entry is stored before reading, so it holds the settings as
         * they were before the load.
         */
        private void loadPreset(boolean undo) {
                if(presetPanel.presetCombo.isEnabled()) {
                        if(undo) CurvePoint.undoManager.storeUndo(new Object[] { settings }, "Undo Compressor Preset", CurvePoint.currentView, originalTitle);
                        String filename = presetPanel.getSelectedPreset();
                        try {
                                // Uses the same presets folder that Save writes to.
                                ObjectInputStream in = new ObjectInputStream(new FileInputStream(CurvePoint.dataDirectory + "presets" + File.separator + filename));
                                settings.readExtra(in);
                                in.close();
                                // Controls are refreshed only after a successful read; on an
                                // IOException the message is shown instead.
                                update();
                        } catch(IOException ex) {
                                JOptionPane.showMessageDialog(this, "Detected an error when attempting to read the preset", "Error", JOptionPane.ERROR_MESSAGE);
                        }
                }
        }

        @Override
        public final void update() {
                int val;

                presetPanel.nameField.setText(settings.getName());
                // Both equal to 1 means 1:1 at position 90. A ratio above 1 maps to 100 −
                // 10·ratio, so 5 gives 50. Otherwise expansion maps to 80 + 10·expansion, so 5
                // gives 130. These invert the stateChanged formulas for whole-number ratios.
                if(settings.ratio == 1 && settings.expansion == 1) {
                        ratioSlider.setValue(90);
                } else {
                        if(settings.ratio > 1) {
                                val = 100 - (settings.ratio * 10);
                                ratioSlider.setValue(val);
                        } else {
                                val = 80 + (settings.expansion * 10);
                                ratioSlider.setValue(val);
                        }
                }
                thresholdSlider.setValue(settings.threshold);
                thresholdField.setText(Integer.toString(settings.threshold));
                // Truncates to tenths, so 0.25 gives 2. If the slider moves, stateChanged then
                // stores 0.2, and the field set next shows 0.2.
                val = (int)((float)settings.attack * 10.0f);
                attackSlider.setValue(val);
                attackField.setText(Float.toString(settings.attack));
                val = settings.release;
                releaseSlider.setValue(val);
                // Float.toString gives decimal text here, so a release of 50 shows as 50.0, while
                // stateChanged writes 50.
                releaseField.setText(Float.toString(settings.release));
                // Truncates toward zero, so −3.75 dB gives slider position −37.
                val = (int)(settings.outputGain * 10.0f);
                gainSlider.setValue(val);
                gainField.setText(Float.toString(settings.outputGain));
                bypassCheckBox.setSelected(settings.isEnabled());
        }
}
