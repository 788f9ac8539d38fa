/*
 * Edits the reverb parameters of one MetaEvent through five slider and text field pairs
 * (pre-delay, early decay, maximum length, smoothness, brightness), a bypass check box, a name
 * field and a preset panel. Sliders write into settings as they move, through stateChanged. Text
 * fields are checked on Enter or focus loss and then pushed into both the slider and settings,
 * while update() goes the other way and copies settings into every control. Undo steps go to
 * CurvePoint.undoManager before a change is written; for sliders they are recorded on focus loss,
 * using the position saved at focus gain. Presets are written and read as object streams in the
 * presets folder under CurvePoint.dataDirectory, and the inputError flag blocks closing and the
 * preset actions while a bad entry is being handled.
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

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

    /**
     * Implements Refreshable through update() and is the listener for every button, field, slider
     * and the preset combo, so each handler first branches on event.getSource().
     */
    public final class ReverbDialog2  extends ChildDialog implements Refreshable, ActionListener, FocusListener, ChangeListener {
        /**
         * Shown in milliseconds from 1 to 100; settings.predelay holds the value divided by 1000,
         * so 50 becomes 0.05.
         */
        private JSlider predelaySlider;
        /**
         * Percent from 0 to 100; settings.decay holds the value divided by 100, so 40 becomes 0.4.
         */
        private JSlider decaySlider;
        /**
         * Milliseconds from 0 to 2000; settings.length holds the value divided by 1000, so the
         * default 1000 becomes 1.0.
         */
        private JSlider lengthSlider;
        /**
         * The only signed range, -100 to 100 percent, divided by 100 in settings.smoothness, so
         * -50 becomes -0.5.
         */
        private JSlider smoothnessSlider;
        /**
         * Percent from 0 to 100; settings.brightness holds the value divided by 100.
         */
        private JSlider brightnessSlider;
        /**
         * Each field mirrors its slider: stateChanged rewrites the text, and typed text reaches
         * the slider only on Enter or focus loss, after a range check.
         */
        private JTextField predelayField;
        private JTextField decayField;
        private JTextField lengthField;
        private JTextField smoothnessField;
        private JTextField brightnessField;
        /**
         * Its selection mirrors settings.isEnabled(); update() copies that state into the box, and
         * the bypass branch of actionPerformed copies the box back.
         */
        private JCheckBox bypassBox;
        private CloseButtonPanel buttonPanel;
        private PresetPanel presetPanel;
        /**
         * The event being edited. Every control reads from and writes into it directly, with no
         * working copy, so each slider movement changes it at once.
         */
        private MetaEvent settings;
        /**
         * Both listeners may be null; when present, they are refreshed after a name change so
         * their item lists show the new name.
         */
        private EffectList settingsListener;
        private EffectComboBox doneListener;
        // Set while an invalid-input message is shown, so other actions are ignored
        private boolean inputError;
        // Slider value when the slider gained focus, used to build the undo step
        private int previousValue;
        /**
         * Copied from refName and passed unchanged with every undo step; it stays null when
         * refName is null.
         */
        private String presetName;
        
        /**
         * Builds the two-level grid layout and registers this dialog as the listener. It then
         * fills the controls either from the selected preset file (loadFile true, no undo step) or
         * from settings through update(), and only after that resets inputError and packs.
         */
        public ReverbDialog2(MetaEvent item, String title, EffectList list, EffectComboBox box, boolean loadFile, String refName) {
            super(CurvePoint.frame, item);
            // Action bound to the Escape key further down.
            DisposeActionC close = new DisposeActionC(this);
            setTitle("Simple Reverb");
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints constraints = new GridBagConstraints();
            getContentPane().setLayout(layout);
            // The preset panel's name field, save and delete buttons and combo all report to
            // actionPerformed; the name field also reports focus loss, so a new name is applied
            // without pressing Enter.
            presetPanel = new PresetPanel(title, item);
            presetPanel.nameField.addActionListener(this);
            presetPanel.nameField.addFocusListener(this);
            presetPanel.saveButton.addActionListener(this);
            presetPanel.deleteButton.addActionListener(this);
            presetPanel.presetCombo.addActionListener(this);
            // Row 0 of the outer grid: the preset panel in column 0 takes all the extra width, and
            // the close button panel sits in column 1.
            constraints.gridx = 0;
            constraints.gridy = 0;
            constraints.weightx = 1.0;
            constraints.weighty = 0.0;
            constraints.fill = GridBagConstraints.BOTH;
            constraints.anchor = GridBagConstraints.NORTHWEST;
            constraints.insets.top = 5;
            constraints.insets.left = 5;
            layout.setConstraints(presetPanel, constraints);
            getContentPane().add(presetPanel);
            buttonPanel = new CloseButtonPanel();
            buttonPanel.closeButton.addActionListener(this);
            // The binding uses WHEN_IN_FOCUSED_WINDOW, so Escape reaches the close action
            // whichever control inside the dialog has focus.
            buttonPanel.closeButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "pressed ESCAPE");
            buttonPanel.closeButton.getActionMap().put("pressed ESCAPE", close);
            constraints.gridx = 1;
            constraints.gridy = 0;
            constraints.weightx = 0.0;
            constraints.weighty = 0.0;
            // The same constraints object is reused for every component. setConstraints stores a
            // copy, so later changes only affect components added afterwards, and any inset that
            // is not reset carries over.
            constraints.insets.bottom = 0;
            constraints.insets.right = 5;
            constraints.insets.top = 5;
            layout.setConstraints(buttonPanel, constraints);
            getContentPane().add(buttonPanel);
            // Inner grid for the five parameter rows: label in column 0, text field in column 1,
            // slider in column 2. Only the slider column gets extra width.
            JPanel panel = new JPanel();
            GridBagLayout sliderLayout = new GridBagLayout();
            GridBagConstraints sliderConstraints = new GridBagConstraints();
            panel.setLayout(sliderLayout);
            JLabel label = new JLabel("Pre-reverb delay (ms):");
            label.setFont(Fonts.getSansSerifFont());
            sliderConstraints.gridx = 0;
            sliderConstraints.gridy = 0;
            sliderConstraints.weightx = 0.0;
            sliderConstraints.weighty = 1.0;
            sliderConstraints.fill = GridBagConstraints.HORIZONTAL;
            sliderConstraints.anchor = GridBagConstraints.NORTHWEST;
            sliderLayout.setConstraints(label, sliderConstraints);
            panel.add(label);
            // The default text matches the slider's starting value; both are replaced from
            // settings once update() runs.
            predelayField = new JTextField(8);
            predelayField.setText("50");
            predelayField.setToolTipText("Enter delay of first reflections");
            // Enter calls actionPerformed and leaving the field calls focusLost; both check the
            // same 1 to 100 range before anything is applied.
            predelayField.addActionListener(this);
            predelayField.addFocusListener(this);
            sliderConstraints.gridx = 1;
            sliderConstraints.insets.left = 5;
            sliderLayout.setConstraints(predelayField, sliderConstraints);
            panel.add(predelayField);
            // Keys are slider positions and each maps to the label drawn there; they fall on the
            // major ticks every 25.
            Hashtable<Integer, DialogLabelC> table = new Hashtable<Integer, DialogLabelC>();
            table.put(new Integer(1), new DialogLabelC(this, "1"));
            table.put(new Integer(25), new DialogLabelC(this, "25"));
            table.put(new Integer(50), new DialogLabelC(this, "50"));
            table.put(new Integer(75), new DialogLabelC(this, "75"));
            table.put(new Integer(100), new DialogLabelC(this, "100"));
            // The minimum is 1, not 0, in step with the text checks that reject 0 or less for
            // pre-delay.
            predelaySlider = new JSlider(JSlider.HORIZONTAL, 1, 100, 50);
            predelaySlider.setMajorTickSpacing(25);
            predelaySlider.setMinorTickSpacing(5);
            predelaySlider.setPaintTicks(true);
            predelaySlider.setPaintLabels(true);
            predelaySlider.setFont(Fonts.getSmallFont());
            predelaySlider.setLabelTable(table);
            // Change events update the field and settings live; focus events feed the undo step
            // that focusLost records.
            predelaySlider.addChangeListener(this);
            predelaySlider.addFocusListener(this);
            predelaySlider.setToolTipText("Change delay of first reflections");
            sliderConstraints.gridx = 2;
            sliderConstraints.weightx = 1.0;
            sliderLayout.setConstraints(predelaySlider, sliderConstraints);
            panel.add(predelaySlider);
            label = new JLabel("Early decay (%):");
            label.setFont(Fonts.getSansSerifFont());
            sliderConstraints.gridx = 0;
            sliderConstraints.gridy = 1;
            sliderConstraints.weightx = 0.0;
            // A top inset of 5 is set once here and stays for rows 1 to 4, because the later rows
            // reset only the left inset.
            sliderConstraints.insets.top = 5;
            // Labels have no left inset and fields and sliders have 5, which is why the left inset
            // is switched back and forth in every row.
            sliderConstraints.insets.left = 0;
            sliderLayout.setConstraints(label, sliderConstraints);
            panel.add(label);
            decayField = new JTextField(3);
            decayField.setText("100");
            decayField.addFocusListener(this);
            decayField.addActionListener(this);
            decayField.setToolTipText("Enter decay of first reflections");
            sliderConstraints.gridx = 1;
            sliderConstraints.insets.left = 5;
            sliderLayout.setConstraints(decayField, sliderConstraints);
            panel.add(decayField);
            table = new Hashtable<Integer, DialogLabelC>();
            table.put(new Integer(0), new DialogLabelC(this, "0"));
            table.put(new Integer(25), new DialogLabelC(this, "25"));
            table.put(new Integer(50), new DialogLabelC(this, "50"));
            table.put(new Integer(75), new DialogLabelC(this, "75"));
            table.put(new Integer(100), new DialogLabelC(this, "100"));
            // Unlike pre-delay, this range starts at 0, matching the 0 to 100 check on the decay
            // field.
            decaySlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 100);
            decaySlider.setMajorTickSpacing(25);
            decaySlider.setMinorTickSpacing(5);
            decaySlider.setPaintTicks(true);
            decaySlider.setPaintLabels(true);
            decaySlider.setFont(Fonts.getSmallFont());
            decaySlider.setLabelTable(table);
            decaySlider.addChangeListener(this);
            decaySlider.addFocusListener(this);
            decaySlider.setToolTipText("Change decay of early reflections");
            sliderConstraints.gridx = 2;
            sliderConstraints.weightx = 1.0;
            sliderLayout.setConstraints(decaySlider, sliderConstraints);
            panel.add(decaySlider);
            label = new JLabel("Maximum length (ms):");
            label.setFont(Fonts.getSansSerifFont());
            sliderConstraints.gridx = 0;
            sliderConstraints.gridy = 2;
            sliderConstraints.weightx = 0.0;
            sliderConstraints.insets.left = 0;
            sliderLayout.setConstraints(label, sliderConstraints);
            panel.add(label);
            lengthField = new JTextField(4);
            lengthField.setText("1000");
            lengthField.addFocusListener(this);
            lengthField.addActionListener(this);
            lengthField.setToolTipText("Enter total reverb length");
            sliderConstraints.gridx = 1;
            sliderConstraints.insets.left = 5;
            sliderLayout.setConstraints(lengthField, sliderConstraints);
            panel.add(lengthField);
            table = new Hashtable<Integer, DialogLabelC>();
            table.put(new Integer(0), new DialogLabelC(this, "0"));
            table.put(new Integer(500), new DialogLabelC(this, "500"));
            table.put(new Integer(1000), new DialogLabelC(this, "1000"));
            table.put(new Integer(1500), new DialogLabelC(this, "1500"));
            table.put(new Integer(2000), new DialogLabelC(this, "2000"));
            // Length runs to 2000 ms, with major ticks every 500 and minor ticks every 100, a
            // wider scale than the percent sliders.
            lengthSlider = new JSlider(JSlider.HORIZONTAL, 0, 2000, 1000);
            lengthSlider.setMajorTickSpacing(500);
            lengthSlider.setMinorTickSpacing(100);
            lengthSlider.setPaintTicks(true);
            lengthSlider.setPaintLabels(true);
            lengthSlider.setFont(Fonts.getSmallFont());
            lengthSlider.setLabelTable(table);
            lengthSlider.addChangeListener(this);
            lengthSlider.addFocusListener(this);
            lengthSlider.setToolTipText("Change total reverb length");
            sliderConstraints.gridx = 2;
            sliderConstraints.weightx = 1.0;
            sliderLayout.setConstraints(lengthSlider, sliderConstraints);
            panel.add(lengthSlider);
            label = new JLabel("Smoothness (%):");
            label.setFont(Fonts.getSansSerifFont());
            sliderConstraints.gridx = 0;
            sliderConstraints.gridy = 3;
            sliderConstraints.weightx = 0.0;
            sliderConstraints.insets.left = 0;
            sliderLayout.setConstraints(label, sliderConstraints);
            panel.add(label);
            smoothnessField = new JTextField(4);
            smoothnessField.setText("0");
            smoothnessField.addFocusListener(this);
            smoothnessField.addActionListener(this);
            smoothnessField.setToolTipText("Enter reverb smoothness");
            sliderConstraints.gridx = 1;
            sliderConstraints.insets.left = 5;
            sliderLayout.setConstraints(smoothnessField, sliderConstraints);
            panel.add(smoothnessField);
            table = new Hashtable<Integer, DialogLabelC>();
            table.put(new Integer(-100), new DialogLabelC(this, "-100"));
            table.put(new Integer(-50), new DialogLabelC(this, "-50"));
            table.put(new Integer(0), new DialogLabelC(this, "0"));
            table.put(new Integer(50), new DialogLabelC(this, "50"));
            table.put(new Integer(100), new DialogLabelC(this, "100"));
            // Centered on zero with a starting value of 0; negative positions become negative
            // settings values, so -30 stores -0.3.
            smoothnessSlider = new JSlider(JSlider.HORIZONTAL, -100, 100, 0);
            smoothnessSlider.setMajorTickSpacing(50);
            smoothnessSlider.setMinorTickSpacing(10);
            smoothnessSlider.setPaintTicks(true);
            smoothnessSlider.setPaintLabels(true);
            smoothnessSlider.setFont(Fonts.getSmallFont());
            smoothnessSlider.setLabelTable(table);
            smoothnessSlider.addChangeListener(this);
            smoothnessSlider.addFocusListener(this);
            smoothnessSlider.setToolTipText("Change reverb smoothness");
            sliderConstraints.gridx = 2;
            sliderConstraints.weightx = 1.0;
            sliderLayout.setConstraints(smoothnessSlider, sliderConstraints);
            panel.add(smoothnessSlider);
            label = new JLabel("Brigthness (%):");
            label.setFont(Fonts.getSansSerifFont());
            sliderConstraints.gridx = 0;
            sliderConstraints.gridy = 4;
            sliderConstraints.weightx = 0.0;
            sliderConstraints.insets.left = 0;
            sliderLayout.setConstraints(label, sliderConstraints);
            panel.add(label);
            brightnessField = new JTextField(3);
            brightnessField.setText("100");
            brightnessField.addFocusListener(this);
            brightnessField.addActionListener(this);
            brightnessField.setToolTipText("Enter reverb brightness");
            sliderConstraints.gridx = 1;
            sliderConstraints.insets.left = 5;
            sliderLayout.setConstraints(brightnessField, sliderConstraints);
            panel.add(brightnessField);
            table = new Hashtable<Integer, DialogLabelC>();
            table.put(new Integer(0), new DialogLabelC(this, "0"));
            table.put(new Integer(25), new DialogLabelC(this, "25"));
            table.put(new Integer(50), new DialogLabelC(this, "50"));
            table.put(new Integer(75), new DialogLabelC(this, "75"));
            table.put(new Integer(100), new DialogLabelC(this, "100"));
            // Starts at 100, the same as the brightness field's default text.
            brightnessSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 100);
            brightnessSlider.setMajorTickSpacing(25);
            brightnessSlider.setMinorTickSpacing(5);
            brightnessSlider.setPaintTicks(true);
            brightnessSlider.setPaintLabels(true);
            brightnessSlider.setFont(Fonts.getSmallFont());
            brightnessSlider.setLabelTable(table);
            brightnessSlider.addChangeListener(this);
            brightnessSlider.addFocusListener(this);
            brightnessSlider.setToolTipText("Change reverb brightness");
            sliderConstraints.gridx = 2;
            sliderConstraints.weightx = 1.0;
            sliderLayout.setConstraints(brightnessSlider, sliderConstraints);
            panel.add(brightnessSlider);
            // Row 1 of the outer grid: the parameter panel takes all the extra width and height.
            constraints.gridx = 0;
            constraints.gridy = 1;
            constraints.weightx = 1.0;
            constraints.weighty = 1.0;
            constraints.fill = GridBagConstraints.BOTH;
            constraints.anchor = GridBagConstraints.NORTHWEST;
            constraints.insets.right = 0;
            constraints.insets.left = 5;
            constraints.insets.top = 10;
            constraints.insets.bottom = 5;
            layout.setConstraints(panel, constraints);
            getContentPane().add(panel);
            panel = new JPanel();
            // A vertical box holds the bypass check box above an empty panel; the empty panel
            // takes up the spare height, so the check box stays at the top.
            panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
            bypassBox = new JCheckBox("Bypass");
            bypassBox.setFont(Fonts.getSansSerifFont());
            bypassBox.addActionListener(this);
            bypassBox.setToolTipText("Select to bypass this effect");
            panel.add(bypassBox);
            panel.add(new JPanel());
            constraints.gridx = 1;
            constraints.gridy = 1;
            constraints.weightx = 0.0;
            constraints.weighty = 1.0;
            constraints.insets.top = 5;
            constraints.insets.left = 5;
            constraints.insets.bottom = 5;
            constraints.insets.right = 5;
            layout.setConstraints(panel, constraints);
            getContentPane().add(panel);
            // settings is assigned only after all controls exist and before update() or
            // loadPreset() read it; stateChanged dereferences settings, so no slider may change
            // before this line.
            settings = item;
            settingsListener = list;
            doneListener = box;
            previousValue = 0;
            presetName = null;
            // A new String is made from refName when one is given; otherwise presetName stays
            // null.
            if (refName != null) {
                presetName = new String(refName);
            }
            // With loadFile, the selected preset is read into settings without an undo step;
            // loadPreset calls update() only when the combo is enabled and the read succeeds.
            if (loadFile) {
                loadPreset(false);
            }
            else {
                update();
            }
            // Left false once building is done, so the first close or preset action is accepted.
            inputError = false;
            pack();
        }
        
        /**
         * Branches on the event source. Text field branches here run on Enter: a bad entry is not
         * reported here. Instead, focus moves to the slider, and the field's resulting focusLost
         * shows the message and restores the text. A valid entry records an undo step only when
         * its scaled value differs from settings.
         */
        @Override
        public final void actionPerformed(ActionEvent event) {
            // Close is refused while inputError is set, so the dialog cannot close while a bad
            // entry is being handled.
            if (event.getSource() == buttonPanel.closeButton) {
                if (inputError) {
                    return;
                }
                dispose();
            }
            else if (event.getSource() == presetPanel.nameField) {
                // An undo step is recorded only when the name actually changes, but setName and
                // the listener refresh run on every Enter.
                if (!settings.getName().equals(presetPanel.nameField.getText())) {
                    Object[] events = new Object[1];
                    events[0] = settings;
                    CurvePoint.undoManager.storeUndo(events, "Undo Reverb Title", CurvePoint.currentView, presetName);
                }
                settings.setName(presetPanel.nameField.getText());
                if (settingsListener != null) {
                    settingsListener.refreshItems();
                }
                if (doneListener != null) {
                    doneListener.refreshItems();
                }
            }
            else if (event.getSource() == predelayField) {
                try {
                    // The text is parsed as a float and truncated, so "37.9" becomes 37 and "-0.5"
                    // becomes 0; text that is not a number throws NumberFormatException.
                    int value = (int)Float.parseFloat(predelayField.getText());
                    // Pre-delay accepts 1 to 100, so 0 or 150 is rejected. Moving focus to the
                    // slider makes this field lose focus, and focusLost then reports the error.
                    if (value <= 0 || value > 100) {
                        predelaySlider.grabFocus();
                        return;
                    }
                    // The check compares in settings units, where 37 ms is 0.037. The undo step
                    // must be stored before setValue, because setValue fires stateChanged, which
                    // already writes the new value into settings.
                    if (settings.predelay != (float)value / 1000f) {
                        Object[] events = new Object[1];
                        events[0] = settings;
                        CurvePoint.undoManager.storeUndo(events, "Undo Reverb Predelay", CurvePoint.currentView, presetName);
                    }
                    predelaySlider.setValue(value);
                    // Written again after setValue, because stateChanged does not run when the
                    // slider already shows this value.
                    settings.predelay = (float)value / 1000f;
                }
                catch (NumberFormatException exception) {
                    predelaySlider.grabFocus();
                }
            }
            else if (event.getSource() == decayField) {
                try {
                    // Same flow as pre-delay, but 0 is allowed and the value is a percent divided
                    // by 100, so 40 stores 0.4.
                    int value = (int)Float.parseFloat(decayField.getText());
                    if (value < 0 || value > 100) {
                        decaySlider.grabFocus();
                        return;
                    }
                    if (settings.decay != (float)value / 100f) {
                        Object[] events = new Object[1];
                        events[0] = settings;
                        CurvePoint.undoManager.storeUndo(events, "Undo Reverb Early Decay", CurvePoint.currentView, presetName);
                    }
                    decaySlider.setValue(value);
                    settings.decay = (float)value / 100f;
                }
                catch (NumberFormatException exception) {
                    decaySlider.grabFocus();
                }
            }
            else if (event.getSource() == lengthField) {
                try {
                    // Range 0 to 2000 ms, stored in seconds, so 1500 becomes 1.5.
                    int value = (int)Float.parseFloat(lengthField.getText());
                    if (value < 0 || value > 2000) {
                        lengthSlider.grabFocus();
                        return;
                    }
                    if (settings.length != (float)value / 1000f) {
                        Object[] events = new Object[1];
                        events[0] = settings;
                        CurvePoint.undoManager.storeUndo(events, "Undo Reverb Length", CurvePoint.currentView, presetName);
                    }
                    lengthSlider.setValue(value);
                    settings.length = (float)value / 1000f;
                }
                catch (NumberFormatException exception) {
                    lengthSlider.grabFocus();
                }
            }
            else if (event.getSource() == smoothnessField) {
                try {
                    // Negative input passes here: the range is -100 to 100, so -30 stores -0.3.
                    int value = (int)Float.parseFloat(smoothnessField.getText());
                    if (value < -100 || value > 100) {
                        smoothnessSlider.grabFocus();
                        return;
                    }
                    if (settings.smoothness != (float)value / 100f) {
                        Object[] events = new Object[1];
                        events[0] = settings;
                        CurvePoint.undoManager.storeUndo(events, "Undo Reverb Smoothness", CurvePoint.currentView, presetName);
                    }
                    smoothnessSlider.setValue(value);
                    settings.smoothness = (float)value / 100f;
                }
                catch (NumberFormatException exception) {
                    smoothnessSlider.grabFocus();
                }
            }
            else if (event.getSource() == brightnessField) {
                try {
                    // Same percent rule as decay: 0 to 100, stored divided by 100.
                    int value = (int)Float.parseFloat(brightnessField.getText());
                    if (value < 0 || value > 100) {
                        brightnessSlider.grabFocus();
                        return;
                    }
                    if (settings.brightness != (float)value / 100f) {
                        Object[] events = new Object[1];
                        events[0] = settings;
                        CurvePoint.undoManager.storeUndo(events, "Undo Reverb Brightness", CurvePoint.currentView, presetName);
                    }
                    brightnessSlider.setValue(value);
                    settings.brightness = (float)value / 100f;
                }
                catch (NumberFormatException exception) {
                    brightnessSlider.grabFocus();
                }
            }
            else if (event.getSource() == bypassBox) {
                // Returns without an undo step when the box already equals settings.isEnabled();
                // otherwise the undo is stored first and settings then takes the box state.
                if (settings.isEnabled() == bypassBox.isSelected()) {
                    return;
                }
                Object[] events = new Object[1];
                events[0] = settings;
                CurvePoint.undoManager.storeUndo(events, "Undo Reverb Bypass", CurvePoint.currentView, presetName);
                settings.setEnabled(bypassBox.isSelected());
            }
            else if (event.getSource() == presetPanel.saveButton) {
                // Saving is refused while a bad entry is pending, so a preset is never written
                // during an input error.
                if (inputError) {
                    return;
                }
                ReverbDialog2 parent = this;
                // The chooser opens in the presets folder under CurvePoint.dataDirectory, the same
                // folder that loadPreset and the delete branch read from.
                JFileChooser box = new JFileChooser(String.valueOf(CurvePoint.dataDirectory) + "presets" + File.separator);
                box.addChoosableFileFilter(new PresetFilter9B(parent, (byte)0));
                int result = box.showSaveDialog(parent);
                if (result == JFileChooser.APPROVE_OPTION) {
                    try {
                        String name = box.getSelectedFile().getPath();
                        String fileName = box.getSelectedFile().getName();
                        String extension = null;
                        // lastIndexOf runs on the full path, so a dot in a folder name is found
                        // too; the text after it then contains a separator, never equals the type,
                        // and the suffix is appended.
                        int dot = name.lastIndexOf('.');
                        // type is "kp4", and the chosen name is forced to end with it: "hall"
                        // becomes "hall.kp4", "hall.txt" becomes "hall.txt.kp4", and "hall.KP4" is
                        // kept because the extension is lowercased before comparing.
                        String type = "kp" + Integer.toString(4);
                        // A dot in the last position gives no extension, so "hall." gets "." and
                        // the type appended and becomes "hall..kp4".
                        if (dot > 0 && dot < name.length() - 1) {
                            extension = name.substring(dot + 1).toLowerCase();
                        }
                        if (extension == null) {
                            // name (the full path) and fileName (the combo entry) get the suffix
                            // together, so the listed entry matches the file that is written.
                            name = String.valueOf(name) + ".";
                            fileName = String.valueOf(fileName) + ".";
                            name = String.valueOf(name) + type;
                            fileName = String.valueOf(fileName) + type;
                        }
                        else if (!extension.equals(type)) {
                            name = String.valueOf(name) + ".";
                            fileName = String.valueOf(fileName) + ".";
                            name = String.valueOf(name) + type;
                            fileName = String.valueOf(fileName) + type;
                        }
                        File file = new File(name);
                        // 1 when an existing preset file is overwritten, so no new list entry is added
                        int update = 0;
                        // Overwriting needs confirmation. "No" is the default button, and any
                        // answer but Yes cancels the save, including closing the prompt.
                        if (file.exists()) {
                            Object[] buttons = {"Yes", "No"};
                            int option = JOptionPane.showOptionDialog(parent, "The specified file already exists.  Do you want to save over it?", "Save", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, buttons, buttons[1]);
                            if (option != JOptionPane.YES_OPTION) {
                                return;
                            }
                            update = 1;
                        }
                        // writeExtra decides the file content; loadPreset reads it back with
                        // readExtra, so the two must stay in step.
                        ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(name));
                        settings.writeExtra(output);
                        output.flush();
                        output.close();
                        // A new file gets a combo entry; an overwritten file already has one.
                        if (update == 0) {
                            presetPanel.presetCombo.addItem(fileName);
                        }
                        // The combo may have been disabled while it held only the "None"
                        // placeholder.
                        presetPanel.presetCombo.setEnabled(true);
                        // When a real preset is selected, a new entry becomes the selection.
                        // Selecting it fires the combo's action event, which reaches the
                        // presetCombo branch and loads the saved preset with an undo step.
                        if (!((String)presetPanel.presetCombo.getSelectedItem()).equals("None")) {
                            if (update == 0) {
                                presetPanel.presetCombo.setSelectedIndex(presetPanel.presetCombo.getItemCount() - 1);
                            }
                            return;
                        }
                        // Otherwise "None" is the placeholder at index 0 and, after a new save,
                        // the new entry is at index 1. The entry is selected first and the
                        // placeholder removed afterwards, so the box is never empty.
                        presetPanel.presetCombo.setSelectedIndex(1);
                        presetPanel.presetCombo.removeItemAt(0);
                    }
                    catch (FileNotFoundException exception) {
                        JOptionPane.showMessageDialog(parent, "Detected an error when attempting to save the preset", "Error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    catch (IOException exception) {
                        JOptionPane.showMessageDialog(parent, "Detected an error when attempting to save the preset", "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
            else if (event.getSource() == presetPanel.deleteButton) {
                if (inputError) {
                    return;
                }
                ReverbDialog2 parent = this;
                // A null name is reported the same way as a missing file.
                String name = presetPanel.getSelectedPreset();
                if (name == null) {
                    JOptionPane.showMessageDialog(parent, "Cannot find preset file", "Error", JOptionPane.ERROR_MESSAGE);
                }
                else {
                    // Built the same way as in loadPreset: the presets folder under
                    // CurvePoint.dataDirectory plus the combo entry's name.
                    File file = new File(String.valueOf(CurvePoint.dataDirectory) + "presets" + File.separator + name);
                    if (file.exists()) {
                        Object[] buttons = {"Yes", "No"};
                        int option = JOptionPane.showOptionDialog(parent, "This preset will no longer be available.  Do you want to continue?", "Continue", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, buttons, buttons[1]);
                        if (option == JOptionPane.YES_OPTION) {
                            // The combo entry is removed below whether or not the delete
                            // succeeded; a failure only adds a message.
                            if (!file.delete()) {
                                JOptionPane.showMessageDialog(parent, "Error deleting preset file", "Error", JOptionPane.ERROR_MESSAGE);
                            }
                            // With more than one entry, the selected one is removed. With only
                            // one, the combo is disabled and "None" is added before index 0 is
                            // removed, so the box is never empty; any action event from the
                            // removal reaches loadPreset, which does nothing while the combo is
                            // disabled.
                            if (presetPanel.presetCombo.getItemCount() > 1) {
                                presetPanel.presetCombo.removeItemAt(presetPanel.presetCombo.getSelectedIndex());
                            }
                            else {
                                presetPanel.presetCombo.setEnabled(false);
                                presetPanel.presetCombo.addItem("None");
                                presetPanel.presetCombo.removeItemAt(0);
                            }
                        }
                    }
                    else {
                        JOptionPane.showMessageDialog(parent, "Cannot find preset file", "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
            else if (event.getSource() == presetPanel.presetCombo) {
                if (inputError) {
                    return;
                }
                // Choosing a preset loads it with an undo step, so the earlier parameters can be
                // restored.
                loadPreset(true);
            }
        }
        
        /**
         * Only the sliders are tracked. previousValue holds the raw slider position, which
         * focusLost scales later; one shared field is enough because only one component has focus
         * at a time.
         */
        @Override
        public final void focusGained(FocusEvent event) {
            if (event.getSource() == brightnessSlider) {
                previousValue = brightnessSlider.getValue();
            }
            else if (event.getSource() == decaySlider) {
                previousValue = decaySlider.getValue();
            }
            else if (event.getSource() == lengthSlider) {
                previousValue = lengthSlider.getValue();
            }
            else if (event.getSource() == predelaySlider) {
                previousValue = predelaySlider.getValue();
            }
            else if (event.getSource() == smoothnessSlider) {
                previousValue = smoothnessSlider.getValue();
            }
        }
        
        /**
         * Clears inputError, then checks the input or records undo for whatever lost focus. On bad
         * input, a text field shows a message, takes focus back and calls update(), which rewrites
         * every control from settings and so discards the bad text while leaving settings
         * unchanged. A slider compares its position with previousValue.
         */
        @Override
        public final void focusLost(FocusEvent event) {
            // Cleared on each focus loss and set again only if this check fails, so the flag
            // reflects the latest check.
            inputError = false;
            if (event.getSource() == presetPanel.nameField) {
                // Same as pressing Enter in the name field: an undo step only when the name
                // differs, and the listeners are refreshed every time.
                if (!settings.getName().equals(presetPanel.nameField.getText())) {
                    Object[] events = new Object[1];
                    events[0] = settings;
                    CurvePoint.undoManager.storeUndo(events, "Undo Reverb Title", CurvePoint.currentView, presetName);
                }
                settings.setName(presetPanel.nameField.getText());
                if (settingsListener != null) {
                    settingsListener.refreshItems();
                }
                if (doneListener != null) {
                    doneListener.refreshItems();
                }
            }
            else if (event.getSource() == predelayField) {
                try {
                    int value = (int)Float.parseFloat(predelayField.getText());
                    // For a value out of range, the flag is set before the message so that actions
                    // fired meanwhile are ignored; focus then returns to the field and update()
                    // restores the text. Entering 0, for example, shows the 1 to 100 message.
                    if (value <= 0 || value > 100) {
                        inputError = true;
                        JOptionPane.showMessageDialog(this, "Please enter a number between 1 and 100", "Error", JOptionPane.ERROR_MESSAGE);
                        predelayField.grabFocus();
                        update();
                        return;
                    }
                    // Same order as the Enter handler: the undo step is stored before setValue
                    // lets stateChanged write the new value.
                    if (settings.predelay != (float)value / 1000f) {
                        Object[] events = new Object[1];
                        events[0] = settings;
                        CurvePoint.undoManager.storeUndo(events, "Undo Reverb Predelay", CurvePoint.currentView, presetName);
                    }
                    predelaySlider.setValue(value);
                    settings.predelay = (float)value / 1000f;
                }
                catch (NumberFormatException exception) {
                    // Text that is not a number, such as "abc" or an empty field, gets the general
                    // message and the same restore.
                    inputError = true;
                    JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
                    predelayField.grabFocus();
                    update();
                }
            }
            else if (event.getSource() == decayField) {
                try {
                    int value = (int)Float.parseFloat(decayField.getText());
                    // 0 is valid here, unlike pre-delay, so only values below 0 or above 100 are
                    // rejected.
                    if (value < 0 || value > 100) {
                        inputError = true;
                        JOptionPane.showMessageDialog(this, "Please enter a number between 0 and 100", "Error", JOptionPane.ERROR_MESSAGE);
                        decayField.grabFocus();
                        update();
                        return;
                    }
                    if (settings.decay != (float)value / 100f) {
                        Object[] events = new Object[1];
                        events[0] = settings;
                        CurvePoint.undoManager.storeUndo(events, "Undo Reverb Early Decay", CurvePoint.currentView, presetName);
                    }
                    decaySlider.setValue(value);
                    settings.decay = (float)value / 100f;
                }
                catch (NumberFormatException exception) {
                    inputError = true;
                    JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
                    decayField.grabFocus();
                    update();
                }
            }
            else if (event.getSource() == lengthField) {
                try {
                    int value = (int)Float.parseFloat(lengthField.getText());
                    // Bounds match the length slider: 0 to 2000 ms.
                    if (value < 0 || value > 2000) {
                        inputError = true;
                        JOptionPane.showMessageDialog(this, "Please enter a number between 0 and 2000", "Error", JOptionPane.ERROR_MESSAGE);
                        lengthField.grabFocus();
                        update();
                        return;
                    }
                    if (settings.length != (float)value / 1000f) {
                        Object[] events = new Object[1];
                        events[0] = settings;
                        CurvePoint.undoManager.storeUndo(events, "Undo Reverb Length", CurvePoint.currentView, presetName);
                    }
                    lengthSlider.setValue(value);
                    settings.length = (float)value / 1000f;
                }
                catch (NumberFormatException exception) {
                    inputError = true;
                    JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
                    lengthField.grabFocus();
                    update();
                }
            }
            else if (event.getSource() == smoothnessField) {
                try {
                    int value = (int)Float.parseFloat(smoothnessField.getText());
                    // Bounds match the signed smoothness slider: -100 to 100.
                    if (value < -100 || value > 100) {
                        inputError = true;
                        JOptionPane.showMessageDialog(this, "Please enter a number between -100 and 100", "Error", JOptionPane.ERROR_MESSAGE);
                        smoothnessField.grabFocus();
                        update();
                        return;
                    }
                    if (settings.smoothness != (float)value / 100f) {
                        Object[] events = new Object[1];
                        events[0] = settings;
                        CurvePoint.undoManager.storeUndo(events, "Undo Reverb Smoothness", CurvePoint.currentView, presetName);
                    }
                    smoothnessSlider.setValue(value);
                    settings.smoothness = (float)value / 100f;
                }
                catch (NumberFormatException exception) {
                    inputError = true;
                    JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
                    smoothnessField.grabFocus();
                    update();
                }
            }
            else if (event.getSource() == brightnessField) {
                try {
                    int value = (int)Float.parseFloat(brightnessField.getText());
                    // Bounds match the brightness slider: 0 to 100.
                    if (value < 0 || value > 100) {
                        inputError = true;
                        JOptionPane.showMessageDialog(this, "Please enter a number between 0 and 100", "Error", JOptionPane.ERROR_MESSAGE);
                        brightnessField.grabFocus();
                        update();
                        return;
                    }
                    if (settings.brightness != (float)value / 100f) {
                        Object[] events = new Object[1];
                        events[0] = settings;
                        CurvePoint.undoManager.storeUndo(events, "Undo Reverb Brightness", CurvePoint.currentView, presetName);
                    }
                    brightnessSlider.setValue(value);
                    settings.brightness = (float)value / 100f;
                }
                catch (NumberFormatException exception) {
                    inputError = true;
                    JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
                    brightnessField.grabFocus();
                    update();
                }
            }
            // For sliders the old value is restored briefly so the undo step captures it
            else if (event.getSource() == brightnessSlider) {
                // Example: the slider gained focus at 100 and was dragged to 60, so
                // settings.brightness is set back to 1.0 for storeUndo and then to 0.6 again.
                int value = brightnessSlider.getValue();
                if (value != previousValue) {
                    settings.brightness = (float)previousValue / 100f;
                    Object[] events = new Object[1];
                    events[0] = settings;
                    CurvePoint.undoManager.storeUndo(events, "Undo Reverb Brightness", CurvePoint.currentView, presetName);
                    settings.brightness = (float)value / 100f;
                }
            }
            else if (event.getSource() == decaySlider) {
                int value = decaySlider.getValue();
                if (value != previousValue) {
                    // Same pattern in percent: a slider moved from 100 to 40 stores the undo with
                    // 1.0 and then restores 0.4.
                    settings.decay = (float)previousValue / 100f;
                    Object[] events = new Object[1];
                    events[0] = settings;
                    CurvePoint.undoManager.storeUndo(events, "Undo Reverb Early Decay", CurvePoint.currentView, presetName);
                    settings.decay = (float)value / 100f;
                }
            }
            else if (event.getSource() == lengthSlider) {
                int value = lengthSlider.getValue();
                if (value != previousValue) {
                    // Scaled by 1000: a previous 1000 and a new 1500 give 1.0 during storeUndo and
                    // 1.5 afterwards.
                    settings.length = (float)previousValue / 1000f;
                    Object[] events = new Object[1];
                    events[0] = settings;
                    CurvePoint.undoManager.storeUndo(events, "Undo Reverb Length", CurvePoint.currentView, presetName);
                    settings.length = (float)value / 1000f;
                }
            }
            else if (event.getSource() == predelaySlider) {
                int value = predelaySlider.getValue();
                if (value != previousValue) {
                    // Pre-delay also scales by 1000: a move from 50 to 80 stores the undo with
                    // 0.05 and then restores 0.08.
                    settings.predelay = (float)previousValue / 1000f;
                    Object[] events = new Object[1];
                    events[0] = settings;
                    CurvePoint.undoManager.storeUndo(events, "Undo Reverb Predelay", CurvePoint.currentView, presetName);
                    settings.predelay = (float)value / 1000f;
                }
            }
            else if (event.getSource() == smoothnessSlider) {
                int value = smoothnessSlider.getValue();
                if (value != previousValue) {
                    // Signed values work the same way: a move from 0 to -40 stores the undo with
                    // 0.0 and then restores -0.4.
                    settings.smoothness = (float)previousValue / 100f;
                    Object[] events = new Object[1];
                    events[0] = settings;
                    CurvePoint.undoManager.storeUndo(events, "Undo Reverb Smoothness", CurvePoint.currentView, presetName);
                    settings.smoothness = (float)value / 100f;
                }
            }
        }
        
        /**
         * Runs on every slider movement, including each step of a drag and each setValue from
         * update() or the text handlers. It writes the field text and settings with no undo step;
         * focusLost adds one later.
         */
        @Override
        public final void stateChanged(ChangeEvent event) {
            if (event.getSource() == predelaySlider) {
                int value = predelaySlider.getValue();
                predelayField.setText(Integer.toString(value));
                // Slider position 50 gives the text "50" and a pre-delay of 0.05.
                settings.predelay = (float)value / 1000f;
            }
            else if (event.getSource() == decaySlider) {
                int value = decaySlider.getValue();
                decayField.setText(Integer.toString(value));
                settings.decay = (float)value / 100f;
            }
            else if (event.getSource() == lengthSlider) {
                int value = lengthSlider.getValue();
                lengthField.setText(Integer.toString(value));
                // Position 1500 gives the text "1500" and a length of 1.5.
                settings.length = (float)value / 1000f;
            }
            else if (event.getSource() == smoothnessSlider) {
                int value = smoothnessSlider.getValue();
                smoothnessField.setText(Integer.toString(value));
                // A negative position stays negative: -50 gives the text "-50" and a smoothness of
                // -0.5.
                settings.smoothness = (float)value / 100f;
            }
            else if (event.getSource() == brightnessSlider) {
                int value = brightnessSlider.getValue();
                brightnessField.setText(Integer.toString(value));
                settings.brightness = (float)value / 100f;
            }
        }
        
        /**
         * Reads the preset selected in the combo into settings and refreshes the controls. Does
         * nothing while the combo is disabled, which is its state when it holds only the "None"
         * placeholder after the last preset is deleted. With undo true, the undo step is stored
         * before reading, so it holds the state from before the load.
         */
        private void loadPreset(boolean undo) {
            if (presetPanel.presetCombo.isEnabled()) {
                if (undo) {
                Object[] events = new Object[1];
                events[0] = settings;
                CurvePoint.undoManager.storeUndo(events, "Undo Reverb Preset", CurvePoint.currentView, presetName);
                }
                String name = presetPanel.getSelectedPreset();
                try {
                    // The file name comes from the combo and is joined to the same presets folder
                    // used by save and delete; a missing file raises FileNotFoundException, a
                    // subclass of IOException, and ends in the message below.
                    ObjectInputStream input = new ObjectInputStream(new FileInputStream(String.valueOf(CurvePoint.dataDirectory) + "presets" + File.separator + name));
                    settings.readExtra(input);
                    input.close();
                    // update() runs only after a full read; if reading fails the controls are not
                    // refreshed, although an undo step may already be stored.
                    update();
                }
                catch (IOException exception) {
                    JOptionPane.showMessageDialog(this, "Detected an error when attempting to read the preset", "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
        
        /**
         * Copies settings into every control. The int casts truncate, so a pre-delay of 0.0375
         * shows as 37. Each setValue that moves a slider fires stateChanged, which writes the
         * truncated value back into settings, so 0.0375 becomes 0.037. JSlider also clamps to its
         * range, so a pre-delay of 0 puts the slider at 1.
         */
        @Override
        public final void update() {
            // setText does not fire the field's action or focus events, so refreshing the name
            // records no undo step.
            presetPanel.nameField.setText(settings.getName());
            predelaySlider.setValue((int)(settings.predelay * 1000f));
            predelayField.setText(Integer.toString((int)(settings.predelay * 1000f)));
            decaySlider.setValue((int)(settings.decay * 100f));
            decayField.setText(Integer.toString((int)(settings.decay * 100f)));
            lengthSlider.setValue((int)(settings.length * 1000f));
            lengthField.setText(Integer.toString((int)(settings.length * 1000f)));
            smoothnessSlider.setValue((int)(settings.smoothness * 100f));
            smoothnessField.setText(Integer.toString((int)(settings.smoothness * 100f)));
            brightnessSlider.setValue((int)(settings.brightness * 100f));
            brightnessField.setText(Integer.toString((int)(settings.brightness * 100f)));
            // setSelected does not fire the check box's action listener, so refreshing the bypass
            // state records no undo step.
            bypassBox.setSelected(settings.isEnabled());
        }
    }
