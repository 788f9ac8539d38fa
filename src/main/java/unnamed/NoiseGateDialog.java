package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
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
 * This class provides a dialog for adjusting the settings
 * of the NoiseGate effect
 * @see NoiseGate
 */
public final class NoiseGateDialog extends ChildDialog
implements Refreshable, ActionListener, FocusListener, ChangeListener {
    /**
     * Slider for NoiseGate threshold between -50 and -10
     */
    JSlider thresholdSlider;
    
    /**
     * Field for NoiseGate threshold
     */
    JTextField thresholdField;
    
    /**
     * Checkbox for NoiseGate bypass
     */
    JCheckBox bypassBox;
    
    /**
     * Close Button panel
     */
    CloseButtonPanel closeButton;
    
    /**
     * Preset panel
     */
    PresetPanel presetPanel;
    
    /**
     * The controls edit this effect directly. Every change stores an undo edit first, so the
     * snapshot holds the old state.
     */
    private NoiseGate effect;
    private EffectList applyCallback;
    private EffectComboBox closeCallback;
    /**
     * Set when focus leaves the threshold field with an invalid value. While set it blocks close,
     * save, delete and preset loading, until the next focusLost clears it.
     */
    private boolean inputError;
    /**
     * Slider value when the slider gained focus; lets a whole drag become one undo step on focus
     * loss.
     */
    private int savedThreshold;
    /**
     * Preset path passed to every undo edit; copied at construction.
     */
    private String initialPreset;
    
    /**
     * Constructor creates a new NoiseGateDialog for the given
     * NoiseGate effect
     * @param noiseGate NoiseGate to adjust
     * @param presetPath Path to NoiseGate preset file that was already
     * loaded (can be null)
     * @param applyCallback Effect list to redraw after
     * changing the effect title (can be null)
     * @param closeCallback EffectComboBox to redraw after
     * changing the effect title (can be null)
     * @param isPreset True if a preset file was already loaded
     * @param initPreset Path to the initial preset file that was
     * loaded during construction (can be null)
     */
    public NoiseGateDialog(NoiseGate noiseGate, String presetPath,
            EffectList applyCallback, EffectComboBox closeCallback,
            boolean isPreset, String initPreset) {
        
        // calls parent constructor
        super(CurvePoint.frame, noiseGate);
        setTitle("Noise Gate");
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        
        // ----------------------------------------------
        // create panel layout and containers
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints cons = new GridBagConstraints();
        
        JPanel controlPanel;
        GridBagLayout innerLayout;
        GridBagConstraints innerCons;
        JLabel thresholdLabel;
        Hashtable<Integer, ThresholdLabel> labelTable;
        JPanel bypassPanel;
        
        // set layout
        this.getContentPane().setLayout(layout);
        
        // ----------------------------------------------
        // preset panel for the effect title and preset files
        
        // create and add to content pane
        presetPanel = new PresetPanel(presetPath, noiseGate);
        presetPanel.nameField.addActionListener(this);
        presetPanel.nameField.addFocusListener(this);
        presetPanel.saveButton.addActionListener(this);
        presetPanel.deleteButton.addActionListener(this);
        presetPanel.presetCombo.addActionListener(this);
        cons.gridx = 0;
        cons.gridy = 0;
        cons.weightx = 1.0;
        cons.weighty = 0.0;
        cons.fill = GridBagConstraints.BOTH;
        cons.anchor = GridBagConstraints.NORTHWEST;
        cons.insets.top = 5;
        cons.insets.left = 5;
        layout.setConstraints(presetPanel, cons);
        this.getContentPane().add(presetPanel);
        
        // create close button
        closeButton = new CloseButtonPanel();
        closeButton.closeButton.addActionListener(this);
        // Escape anywhere in the focused window runs the action registered under "pressed ESCAPE"
        // on the close button.
        closeButton.closeButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "pressed ESCAPE");
        closeButton.closeButton.getActionMap().put("pressed ESCAPE", new EscapeAction4(this));
        cons.gridx = 1;
        cons.gridy = 0;
        cons.weightx = 0.0;
        cons.weighty = 0.0;
        cons.insets.bottom = 0;
        cons.insets.right = 5;
        cons.insets.top = 5;
        layout.setConstraints(closeButton, cons);
        this.getContentPane().add(closeButton);
        
        // ----------------------------------------------
        // create controlPanel
        controlPanel = new JPanel();
        innerLayout = new GridBagLayout();
        innerCons = new GridBagConstraints();
        
        // set layout
        controlPanel.setLayout(innerLayout);
        
        // add label for threshold slider
        thresholdLabel = new JLabel("Threshold (VU):");
        thresholdLabel.setFont(Fonts.getSansSerifFont());
        innerCons.gridx = 0;
        innerCons.gridy = 1;
        innerCons.weightx = 0.0;
        innerCons.insets.top = 5;
        innerCons.insets.left = 0;
        innerLayout.setConstraints(thresholdLabel, innerCons);
        controlPanel.add(thresholdLabel);
        
        // create a field for the noise gate threshold
        thresholdField = new JTextField(3);
        thresholdField.setText("-30");
        thresholdField.addFocusListener(this);
        thresholdField.addActionListener(this);
        thresholdField.setToolTipText("Enter gate threshold");
        innerCons.gridx = 1;
        innerCons.insets.left = 5;
        innerLayout.setConstraints(thresholdField, innerCons);
        controlPanel.add(thresholdField);
        
        // create a label table for use with
        // the slider
        labelTable = new Hashtable();
        // Labels only at the tens. Keys must lie inside the slider range -50..-10 to be drawn.
        labelTable.put(new Integer(-50), new ThresholdLabel(
                this, "-50"));
        labelTable.put(new Integer(-40), new ThresholdLabel(
                this, "-40"));
        labelTable.put(new Integer(-30), new ThresholdLabel(
                this, "-30"));
        labelTable.put(new Integer(-20), new ThresholdLabel(
                this, "-20"));
        labelTable.put(new Integer(-10), new ThresholdLabel(
                this, "-10"));
        
        // add a slider for adjusting the  noise gate threshold
        thresholdSlider = new JSlider(JSlider.HORIZONTAL, -50, -10, -30);
        thresholdSlider.setMajorTickSpacing(10);
        thresholdSlider.setMinorTickSpacing(2);
        thresholdSlider.setPaintTicks(true);
        thresholdSlider.setPaintLabels(true);
        thresholdSlider.setFont(Fonts.getSmallFont());
        thresholdSlider.setLabelTable(labelTable);
        thresholdSlider.addChangeListener(this);
        thresholdSlider.addFocusListener(this);
        thresholdSlider.setToolTipText("Change gate threshold");
        innerCons.gridx = 2;
        innerCons.weightx = 1.0;
        innerLayout.setConstraints(thresholdSlider, innerCons);
        controlPanel.add(thresholdSlider);
        
        // add controlPanel
        cons.gridx = 0;
        cons.gridy = 1;
        cons.weightx = 1.0;
        cons.weighty = 1.0;
        cons.fill = GridBagConstraints.BOTH;
        cons.anchor = GridBagConstraints.NORTHWEST;
        cons.insets.right = 0;
        cons.insets.left = 5;
        cons.insets.top = 10;
        cons.insets.bottom = 5;
        layout.setConstraints(controlPanel, cons);
        this.getContentPane().add(controlPanel);
        
        // -----------------------------------------------------------------
        // create context panel for holding bypass button
        bypassPanel = new JPanel();
        bypassPanel.setLayout(new BoxLayout(bypassPanel, BoxLayout.Y_AXIS));
        bypassBox = new JCheckBox("Bypass");
        bypassBox.setFont(Fonts.getSansSerifFont());
        bypassBox.addActionListener(this);
        bypassBox.setToolTipText("Select to bypass this effect");
        bypassPanel.add(bypassBox);
        bypassPanel.add(new JPanel());
        
        // add bypass panel
        cons.gridx = 1;
        cons.gridy = 1;
        cons.weightx = 0.0;
        cons.weighty = 1.0;
        cons.insets.top = 5;
        cons.insets.left = 5;
        cons.insets.bottom = 5;
        cons.insets.right = 5;
        layout.setConstraints(bypassPanel, cons);
        this.getContentPane().add(bypassPanel);
        
        // ----------------------------------------------
        // copy local references to instance fields
        this.effect = noiseGate;
        this.applyCallback = applyCallback;
        this.closeCallback = closeCallback;
        
        // reset saved slider threshold
        savedThreshold = 0;
        
        // set loaded preset to null if necessary
        this.initialPreset = null;
        if (initPreset != null)
            this.initialPreset = new String(initPreset);
        
        // set focus traversal
        this.setFocusTraversalPolicy(new NoiseGateFocusPolicy(this, (byte) 0));
        
        // -----------------------------------------------------------------
        // initialize display
        if (isPreset)
            loadPreset(false);
        else
            this.update();
        
        // update frame
        inputError = false;
        this.pack();
    }
    
    /**
     * actionPerformed method processes action events
     * @param e Action Event object
     */
    public final void actionPerformed(ActionEvent e) {
        // process dialog closing events
        if (e.getSource() == closeButton.closeButton) {
            // A pending invalid threshold keeps the dialog open.
            if (this.inputError)
                return;
            
            // close dialog
            this.dispose();
            return;
        }
        
        // process preset panel title events
        if (e.getSource() == presetPanel.nameField) {
            // check to see if preset name has changed
            if (!effect.getName().equals(presetPanel.nameField.getText())) {
                // Undo is recorded only when the title really changes, and before setName so the
                // edit captures the old name.
                CurvePoint.undoManager.storeUndo(new Object[] {effect},
                        "Undo Noise Gate Title",
                        CurvePoint.currentView,
                        initialPreset);
            }
            
            // change name of effect to text field
            effect.setName(presetPanel.nameField.getText());
            
            // call callback to redraw menus and lists
            if (applyCallback != null)
                applyCallback.refreshItems();
            if (closeCallback != null)
                closeCallback.refreshItems();
            
            // return
            return;
        }
        
        // process slider field events
        if (e.getSource() == thresholdField) {
            // attempt to read field and create undo edit
            try {
                // get threshold and validate
                int newThreshold = (int)Float.parseFloat(
                        thresholdField.getText());
                // Parsing as float and truncating accepts "-25.7" as -25. An out-of-range value
                // moves focus to the slider, and the field's focusLost then reports the error.
                if (newThreshold < -50 ||
                        newThreshold > -10) {
                    // cause slider to grab focus
                    // which prevents losing focus
                    // to other components
                    thresholdSlider.grabFocus();
                    return;
                }
                
                // create undo edit if a change is detected
                if (effect.threshold != newThreshold) {
                    // Must come before setValue: the slider's change listener writes
                    // effect.threshold at once, so a later snapshot would hold the new value.
                    CurvePoint.undoManager.storeUndo(new Object[] {effect},
                            "Undo Noise Gate Threshold",
                            CurvePoint.currentView,
                            initialPreset);
                }
                
                // set slider threshold
                thresholdSlider.setValue(newThreshold);
                
                // set effect threshold last
                effect.threshold = newThreshold;
            }
            catch (NumberFormatException inEx) {
                // cause slider to grab focus
                // to prevent losing focus of
                // current component
                thresholdSlider.grabFocus();
                return;
            }
            
            // return
            return;
        }
        
        // process bypass check box events
        if (e.getSource() == bypassBox) {
            // make sure effect is not already bypassed
            if (effect.isEnabled() ==
                    bypassBox.isSelected()) return;
            
            // store an edit and apply
            CurvePoint.undoManager.storeUndo(new Object[] {effect},
                    "Undo Noise Gate Bypass",
                    CurvePoint.currentView,
                    initialPreset);
            // The check above avoids an undo edit when the box already matches isEnabled().
            effect.setEnabled(
                    bypassBox.isSelected());
            
            // return
            return;
        }
        
        // process preset save events
        if (e.getSource() == presetPanel.saveButton) {
            // check for input errors
            if (inputError) return;
            
            NoiseGateDialog parent = this;
            
            // get path to library preset folder
            JFileChooser chooser;
            String presetPath;
            String fileName;
            String fileExt;
            int dotIndex;
            String presetExt;
            File presetFile;
            boolean fileExists;
            ObjectOutputStream out;
            
            // set initial file properties
            fileExists = false;
            
            chooser = new JFileChooser(CurvePoint.dataDirectory +
                    "presets" + File.separator);
            chooser.addChoosableFileFilter(new PresetFileFilter4(parent, (byte) 0));
            
            // show save dialog and save if a file was approved
            if (chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
                try {
                    // get preset path and file name from chooser
                    presetPath = chooser.getSelectedFile().getPath();
                    fileName = chooser.getSelectedFile().getName();
                    
                    // get extension
                    dotIndex = presetPath.lastIndexOf('.');
                    fileExt = null;
                    // A name without this extension gets it appended. "gate" becomes "gate.kp12",
                    // "gate.txt" becomes "gate.txt.kp12", and "gate." becomes "gate..kp12".
                    presetExt = "kp" + Integer.toString(12);
                    
                    // The dot is searched in the full path, so a dot only in a folder name gives a
                    // non-matching extension and the suffix is appended.
                    if (dotIndex > 0 &&  dotIndex < presetPath.length() - 1)
                        fileExt = presetPath.substring(dotIndex + 1).toLowerCase();
                    
                    // rename file
                    if (fileExt == null) {
                        presetPath = presetPath + ".";
                        fileName = fileName + ".";
                        
                        // get new path and file name
                        // and prepare to write file
                        presetPath = presetPath + presetExt;
                        fileName = fileName + presetExt;
                    }
                    else if (!fileExt.equals(presetExt)) {
                        presetPath = presetPath + ".";
                        fileName = fileName + ".";
                        
                        // get new path and file name
                        // and prepare to write file
                        presetPath = presetPath + presetExt;
                        fileName = fileName + presetExt;
                    }
                    
                    // store new file object using the complete presetPath
                    presetFile = new File(presetPath);
                    
                    // if file exists, check to see if it should
                    // be overwritten and return
                    if (presetFile.exists()) {
                        Object[] options = {"Yes", "No"};
                        int result = JOptionPane.showOptionDialog(parent,
                                "The specified file already exists.  Do you want to save over it?",
                                "Save",
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.WARNING_MESSAGE, null, options, options[1]);
                        if (result != JOptionPane.YES_OPTION) {
                            return;
                        }
                        
                        // An overwritten file already has a combo entry, so it is not added again.
                        fileExists = true;
                    }
                    
                    // otherwise open file for writing
                    out =
                            new ObjectOutputStream(
                            new FileOutputStream(presetPath));
                    
                    // attempt to save file
                    effect.writeExtra(out);
                    // A preset holds only the threshold, in the form readExtra reads back.
                    out.flush();
                    out.close();
                    
                    // add item if necessary
                    if (!fileExists) {
                        presetPanel.presetCombo.addItem(fileName);
                    }
                    
                    // change combo box selection to
                    // new preset if it is not disabled
                    presetPanel.presetCombo.setEnabled(true);
                    // "None" marks an empty list. It is replaced by selecting the new entry at
                    // index 1 and removing the placeholder at index 0.
                    if (!((String)presetPanel.presetCombo.getSelectedItem()).equals("None")) {
                        if (!fileExists)
                            presetPanel.presetCombo.setSelectedIndex(
                                    presetPanel.presetCombo.getItemCount() - 1);
                    }
                    else {
                        presetPanel.presetCombo.setSelectedIndex(1);
                        presetPanel.presetCombo.removeItemAt(0);
                    }
                }
                catch (FileNotFoundException inEx) {
                    JOptionPane.showMessageDialog(parent,
                            "Detected an error when attempting to save the preset",
                            "Error",
                            JOptionPane.ERROR_MESSAGE);
                }
                catch (IOException inEx) {
                    JOptionPane.showMessageDialog(parent,
                            "Detected an error when attempting to save the preset",
                            "Error",
                            JOptionPane.ERROR_MESSAGE);
                }
            }
            
            // return
            return;
        }
        
        // process preset delete buttons
        // before changing combo box state
        if (e.getSource() == presetPanel.deleteButton) {
            // check for input errors
            if (inputError) return;
            
            NoiseGateDialog parent = this;
            
            // create a Java file access object for the
            // selected preset
            String presetFileName = presetPanel.getSelectedPreset();
            // null when no preset is selected.
            if (presetFileName == null) {
                JOptionPane.showMessageDialog(parent,
                        "Cannot find preset file",
                        "Error",
                        JOptionPane.ERROR_MESSAGE);
            }
            else {
                File file = new File(CurvePoint.dataDirectory +
                        "presets" + File.separator +
                        presetFileName);
                
                // verify that the preset file actually exists
                if (!file.exists()) {
                    JOptionPane.showMessageDialog(parent,
                            "Cannot find preset file",
                            "Error",
                            JOptionPane.ERROR_MESSAGE);
                }
                else {
                    // ask user to verify
                    Object[] options = {"Yes", "No"};
                    int result = JOptionPane.showOptionDialog(parent,
                            "This preset will no longer be available.  Do you want to continue?",
                            "Continue",
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.WARNING_MESSAGE, null, options, options[1]);
                    if (result != JOptionPane.YES_OPTION) {
                        return;
                    }
                    
                    // remove file from system
                    if (!file.delete()) {
                        JOptionPane.showMessageDialog(parent,
                                "Error deleting preset file",
                                "Error",
                                JOptionPane.ERROR_MESSAGE);
                    }
                    
                    // display new list
                    if (presetPanel.presetCombo.getItemCount() > 1)
                        presetPanel.presetCombo.removeItemAt(
                                presetPanel.presetCombo.getSelectedIndex());
                    else {
                        // The placeholder is added before the last real item is removed, so the
                        // combo is never empty. loadPreset ignores the combo while it is disabled.
                        presetPanel.presetCombo.setEnabled(false);
                        presetPanel.presetCombo.addItem("None");
                        presetPanel.presetCombo.removeItemAt(0);
                    }
                    
                }
            }
            
            // return
            return;
        }
        
        // process preset panel combo box events
        if (e.getSource() == presetPanel.presetCombo) {
            // check for input errors
            if (inputError) return;
            
            // load selected preset and set flag to create
            // new UndoEdit object
            loadPreset(true);
            
            // return
            return;
        }
    }
    
    /**
     * focusGained method processes focus gained events
     * @param e Focus event object
     */
    public final void focusGained(FocusEvent e) {
        // Records the value at the start of a drag for the single undo edit made in focusLost.
        if (e.getSource() == thresholdSlider)
            savedThreshold = thresholdSlider.getValue();
    }
    
    /**
     * focusLost method processes focus lost
     * events
     * @param e Focus event object
     */
    public final void focusLost(FocusEvent e) {
        // reset inputError flag
        inputError = false;
        
        // process preset panel title events
        if (e.getSource() == presetPanel.nameField) {
            // check to see if preset name has changed
            if (!effect.getName().equals(presetPanel.nameField.getText())) {
                // Same title handling as the Enter key in actionPerformed.
                CurvePoint.undoManager.storeUndo(new Object[] {effect},
                        "Undo Noise Gate Title",
                        CurvePoint.currentView,
                        initialPreset);
            }
            
            // change name of effect to text field
            effect.setName(presetPanel.nameField.getText());
            
            // call callback to redraw menus and lists
            if (applyCallback != null)
                applyCallback.refreshItems();
            if (closeCallback != null)
                closeCallback.refreshItems();
            
            // return
            return;
        }
        
        // check to see if the threshold field lost focus
        if (e.getSource() == thresholdField) {
            // attempt to read field and create undo edit
            try {
                // get threshold and validate
                int newThreshold = (int)Float.parseFloat(
                        thresholdField.getText());
                if (newThreshold < -50 ||
                        newThreshold > -10) {
                    // Keeps focus in the field, and update() restores the field text from the
                    // effect. The flag is cleared again on the next focusLost.
                    inputError = true;
                    JOptionPane.showMessageDialog(this,
                            "Please enter a number between -50 and -10",
                            "Error",
                            JOptionPane.ERROR_MESSAGE);
                    thresholdField.grabFocus();
                    update();
                    return;
                }
                
                // create undo edit if necessary
                if (effect.threshold != newThreshold)
                    CurvePoint.undoManager.storeUndo(new Object[] {effect},
                            "Undo Noise Gate Threshold",
                            CurvePoint.currentView,
                            initialPreset);
                
                // set slider threshold
                thresholdSlider.setValue(newThreshold);
                
                // set effect threshold last
                effect.threshold = newThreshold;
            }
            catch (NumberFormatException inEx) {
                inputError = true;
                JOptionPane.showMessageDialog(this,
                        "Please enter a valid number",
                        "Error",
                        JOptionPane.ERROR_MESSAGE);
                thresholdField.grabFocus();
                update();
                return;
            }
            
            // return
            return;
        }
        
        // check to see if the threshold slider lost focus
        // and check against saved setting
        if (e.getSource() == thresholdSlider) {
            // create undo edit if necessary
            int newThreshold =
                    thresholdSlider.getValue();
            
            // if no change, return
            if (newThreshold == savedThreshold) return;
            
            // otherwise store saved threshold,
            // create edit, and apply new change
            effect.threshold =
                    savedThreshold;
            // The slider has already written every intermediate value into the effect. The saved
            // value is put back only for the undo snapshot and then replaced.
            CurvePoint.undoManager.storeUndo(new Object[] {effect},
                    "Undo Noise Gate Threshold",
                    CurvePoint.currentView,
                    initialPreset);
            effect.threshold =
                    newThreshold;
            
            // return
            return;
        }
        
        // return
        return;
    }
    
    /**
     * stateChanged method processes slider changes
     * @param e Change event object
     */
    public final void stateChanged(ChangeEvent e) {
        // process threshold slider changes
        if (e.getSource() == thresholdSlider) {
            // set threshold field text
            int threshold = thresholdSlider.getValue();
            // Applied on every slider movement without an undo edit; focusLost records one edit
            // for the whole change.
            thresholdField.setText(Integer.toString(
                    threshold));
            
            // apply change immediately
            effect.threshold = threshold;
            
            // return
            return;
        }
    }
    
    /**
     * loadPreset method reads the current preset file
     * @param createEdit True if an undo edit is to be created
     */
    private void loadPreset(boolean createEdit) {
        // check for empty combo box
        if (!presetPanel.presetCombo.isEnabled()) return;
        
        // create undo edit if necessary
        if (createEdit)
            CurvePoint.undoManager.storeUndo(new Object[] {effect}, "Undo Noise Gate Preset",
                    CurvePoint.currentView, initialPreset);
        
        // get preset file
        String presetFileName = presetPanel.getSelectedPreset();
        
        // read preset
        try {
            // attempt to load preset file
            ObjectInputStream in = new ObjectInputStream(
                    new FileInputStream(
                    CurvePoint.dataDirectory + "presets" +
                    File.separator + presetFileName));
            // Reads only the threshold, as writeExtra saved it. When requested, the undo edit was
            // stored first, so it holds the previous value.
            effect.readExtra(in);
            in.close();
            
            // update() sets the slider, and its listener writes the same threshold back to the
            // effect.
            update();
            
        }
        catch (IOException inEx) {
            JOptionPane.showMessageDialog(this,
                    "Detected an error when attempting to read the preset",
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * update method refreshes panel and display
     * according to current effect state
     */
    @Override
    public final void update() {
        presetPanel.nameField.setText(effect.getName());
        // Setting the slider fires stateChanged, which also sets the field text and writes
        // effect.threshold. The value written is the one just read, so the effect does not change.
        thresholdSlider.setValue(effect.threshold);
        thresholdField.setText(Integer.toString(effect.threshold));
        bypassBox.setSelected(effect.isEnabled());
    }
}
