/*
 * Edits a stereo delay effect in one dialog with four areas: a preset panel, left and right
 * channel panels (each with a delay slider and field, a decay slider and field, and an invert
 * box), a close bar, and a channel-options panel for bypass, channel lock and pre/post mode.
 * Slider moves change the effect at once in stateChanged. Typed values are checked when Enter is
 * pressed in actionPerformed and again on focus loss in focusLost, which also shows the error
 * messages. Before a value changes, the handlers call the shared undo manager with the effect, the
 * current view and presetName; for sliders that call waits until focus loss and uses lastValue,
 * captured on focus gain. While channel lock is on, each edit to one channel is copied to the
 * other, and update() writes the effect's whole state back into every control.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * One instance listens to every control. Each handler tells controls apart by comparing the event
 * source with the panels' fields, so a new control needs both a listener registration in the
 * constructor and a matching branch here.
 */
public final class DelayDialog extends ChildDialog implements Refreshable, ActionListener, FocusListener, ItemListener, ChangeListener {
    DelaySettingsPanel leftChannel, rightChannel;
    ChannelOptionsPanel options;
    CloseButtonPanel closeBar;
    PresetPanel presets;
    private DelayEffect effect;
    private EffectList onChange;
    private EffectComboBox onClose;
    /**
     * Slider value captured in focusGained. focusLost compares the slider's final value against it
     * to decide whether an undo entry is needed, and briefly puts it back into the effect so that
     * storeUndo runs while the effect holds the old value.
     */
    private int lastValue;
    /**
     * Set to true just before focusLost shows a validation error. While it is set, the close,
     * save, delete and preset-combo actions return at once. Each focusLost clears it before doing
     * anything else.
     */
    private boolean ignoreFocus;
    /**
     * Passed to every storeUndo call. It holds a copy of the constructor's originalName, or null.
     */
    private String presetName;

    public DelayDialog(DelayEffect effect, String position, EffectList onChange, EffectComboBox onClose, boolean unloadedInit, String originalName) {
        super(CurvePoint.frame, effect);
        // Bound below to the Escape key on the close button.
        CloseDialogAction2 escapeAction = new CloseDialogAction2(this);
        setTitle("Delay");
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        GridBagLayout baseLayout = new GridBagLayout();
        // GridBagLayout.setConstraints stores a copy, so this one constraints object is changed
        // and reused for all four cells. Settings that are never reset carry over: fill BOTH and
        // anchor NORTHWEST apply to every cell, and insets left from one cell stay in effect for
        // the next.
        GridBagConstraints baseConstraints = new GridBagConstraints();

        getContentPane().setLayout(baseLayout);

        presets = new PresetPanel(position, effect);
        presets.nameField.addActionListener(this);
        presets.nameField.addFocusListener(this);
        presets.saveButton.addActionListener(this);
        presets.deleteButton.addActionListener(this);
        presets.presetCombo.addActionListener(this);
        // Preset panel at column 0, row 0, with weighty 0 so it keeps its preferred height; insets
        // are top 5 and left 5.
        baseConstraints.gridx = 0;
        baseConstraints.gridy = 0;
        baseConstraints.weightx = 1;
        baseConstraints.weighty = 0;
        baseConstraints.fill = GridBagConstraints.BOTH;
        baseConstraints.anchor = GridBagConstraints.NORTHWEST;
        baseConstraints.insets.top = 5;
        baseConstraints.insets.left = 5;
        baseLayout.setConstraints(presets, baseConstraints);
        getContentPane().add(presets);

        JPanel main = new JPanel();
        GridBagLayout subLayout = new GridBagLayout();
        GridBagConstraints subConstraints = new GridBagConstraints();
        main.setLayout(subLayout);

        // The two channel panels share one sub-grid inside main: left at column 0, right at column
        // 1 with a 5-pixel left gap. Both have weight 1, so they split the extra space between
        // them.
        leftChannel = new DelaySettingsPanel("Left channel");
        leftChannel.addActionListener(this);
        leftChannel.addChangeListener(this);
        leftChannel.addFocusListeners(this);
        subConstraints.gridx = 0;
        subConstraints.gridy = 0;
        subConstraints.weightx = 1;
        subConstraints.weighty = 1;
        subConstraints.anchor = GridBagConstraints.NORTHWEST;
        subConstraints.fill = GridBagConstraints.BOTH;
        subLayout.setConstraints(leftChannel, subConstraints);
        main.add(leftChannel);

        rightChannel = new DelaySettingsPanel("Right channel");
        rightChannel.addActionListener(this);
        rightChannel.addChangeListener(this);
        rightChannel.addFocusListeners(this);
        subConstraints.gridx = 1;
        subConstraints.insets.left = 5;
        subLayout.setConstraints(rightChannel, subConstraints);
        main.add(rightChannel);

        // main goes in column 0, row 1, and takes the vertical stretch (weighty 1). It keeps the
        // top 5 and left 5 insets from the preset cell and adds 5 at the bottom.
        baseConstraints.gridy = 1;
        baseConstraints.weighty = 1;
        baseConstraints.insets.bottom = 5;
        baseLayout.setConstraints(main, baseConstraints);
        getContentPane().add(main);

        closeBar = new CloseButtonPanel();
        closeBar.closeButton.addActionListener(this);
        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever control has focus, not only when the
        // close button does.
        closeBar.closeButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "pressed ESCAPE");
        closeBar.closeButton.getActionMap().put("pressed ESCAPE", escapeAction);
        // Close bar at column 1, row 0, with weightx 0 so the left column takes all the extra
        // width. The insets are reset here to top 5, left 10, right 5, bottom 0.
        baseConstraints.gridx = 1;
        baseConstraints.gridy = 0;
        baseConstraints.weightx = 0;
        baseConstraints.weighty = 0;
        baseConstraints.insets.bottom = 0;
        baseConstraints.insets.right = 5;
        baseConstraints.insets.top = 5;
        baseConstraints.insets.left = 10;
        baseLayout.setConstraints(closeBar, baseConstraints);
        getContentPane().add(closeBar);

        options = new ChannelOptionsPanel();
        options.addItemListener(this);
        options.predelayButton.addActionListener(this);
        options.postdelayButton.addActionListener(this);
        // Options panel below the close bar at column 1, row 1. It keeps the close bar's top, left
        // and right insets, and the bottom inset is set back to 5.
        baseConstraints.gridx = 1;
        baseConstraints.gridy = 1;
        baseConstraints.weighty = 1;
        baseConstraints.insets.bottom = 5;
        baseLayout.setConstraints(options, baseConstraints);
        getContentPane().add(options);

        setFocusTraversalPolicy(new DialogFocusPolicy2(this));

        this.effect = effect;
        this.onChange = onChange;
        this.onClose = onClose;
        // Placeholder only; each slider's focusGained overwrites it before focusLost reads it.
        lastValue = 0;
        if (originalName != null)
            presetName = new String(originalName);
        else
            presetName = null;

        // With unloadedInit, the preset selected in the combo is read into the effect without an
        // undo entry, and loadPreset calls update() itself on success. Otherwise the controls just
        // show the effect's current state.
        if (unloadedInit)
            loadPreset(false);
        else
            update();

        // Cleared after the initial load so that no action is skipped when the dialog first opens.
        ignoreFocus = false;
        pack();
    }

    // This is a particular handler because it has to support the two delay dials cooperating.
    @Override
    public final void stateChanged(ChangeEvent e) {
        // Slider changes write straight to the effect and record no undo; the undo for a drag is
        // stored once, in focusLost. Delay is scaled by 1/1000, so a slider value of 250 becomes
        // delayLeft 0.25.
        if (e.getSource() == leftChannel.delaySlider) {
            int val = leftChannel.delaySlider.getValue();
            leftChannel.delayField.setText(String.valueOf(val));
            effect.delayLeft = val / 1000f;
            // With the lock on, the other slider is moved to match. That slider's own change event
            // then runs the mirrored branch, which sets this slider to the value it already holds.
            if (options.lockChannelsCheckBox.isSelected()) {
                rightChannel.delayField.setText(String.valueOf(val));
                rightChannel.delaySlider.setValue(val);
                effect.delayRight = val / 1000f;
            }
        } else if (e.getSource() == rightChannel.delaySlider) {
            int val = rightChannel.delaySlider.getValue();
            rightChannel.delayField.setText(String.valueOf(val));
            effect.delayRight = val / 1000f;
            if (options.lockChannelsCheckBox.isSelected()) {
                leftChannel.delayField.setText(String.valueOf(val));
                leftChannel.delaySlider.setValue(val);
                effect.delayLeft = val / 1000f;
            }
        } else if (e.getSource() == leftChannel.decaySlider) {
            // Decay is scaled by 1/100, so a slider value of 75 becomes gainLeft 0.75.
            int val = leftChannel.decaySlider.getValue();
            leftChannel.decayField.setText(String.valueOf(val));
            effect.gainLeft = val / 100f;
            if (options.lockChannelsCheckBox.isSelected()) {
                rightChannel.decayField.setText(String.valueOf(val));
                rightChannel.decaySlider.setValue(val);
                effect.gainRight = val / 100f;
            }
        } else if (e.getSource() == rightChannel.decaySlider) {
            int val = rightChannel.decaySlider.getValue();
            rightChannel.decayField.setText(String.valueOf(val));
            effect.gainRight = val / 100f;
            if (options.lockChannelsCheckBox.isSelected()) {
                leftChannel.decayField.setText(String.valueOf(val));
                leftChannel.decaySlider.setValue(val);
                effect.gainLeft = val / 100f;
            }
        }
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Enter in the name field. An undo entry is stored only when the text differs from the
        // effect's name, and both effect lists are refreshed so they show the new title; either
        // list may be null.
        if (e.getSource() == presets.nameField) {
            if (!effect.getName().equals(presets.nameField.getText()))
                CurvePoint.undoManager.storeUndo(new Object[] { effect }, "Undo Delay Title", CurvePoint.currentView, presetName);
            effect.setName(presets.nameField.getText());
            if (onChange != null)
                onChange.refreshItems();
            if (onClose != null)
                onClose.refreshItems();

        } else if (e.getSource() == leftChannel.delayField) {
            try {
                int val;
                String text = leftChannel.delayField.getText();
                val = (int)Float.parseFloat(text);
                // An out-of-range value leaves the effect unchanged. Moving focus to the slider
                // takes it from the field, so focusLost runs the same check and shows the error
                // message.
                if (val < 0 || val > 1000)
                    leftChannel.delaySlider.grabFocus();
                else {
                    // The comparison uses the scaled float, so pressing Enter again on an
                    // unchanged value stores no second undo entry.
                    if (effect.delayLeft != (val/1000f))
                        CurvePoint.undoManager.storeUndo(new Object[] { effect }, "Undo Delay Amount", CurvePoint.currentView, presetName);
                    leftChannel.delaySlider.setValue(val);
                    effect.delayLeft = val/1000f;
                    if (options.lockChannelsCheckBox.isSelected()) {
                        // The raw text is copied to the other field, so "12.7" shows there while
                        // both sliders hold 12.
                        rightChannel.delayField.setText(text);
                        rightChannel.delaySlider.setValue(val);
                        effect.delayRight = val/1000f;
                    }
                }
            } catch (NumberFormatException notANumber) {
                leftChannel.delaySlider.grabFocus();
            }
        } else if (e.getSource() == rightChannel.delayField) {
            try {
                int val;
                String text = rightChannel.delayField.getText();
                val = (int)Float.parseFloat(text);
                if (val < 0 || val > 1000)
                    rightChannel.delaySlider.grabFocus();
                else {
                    if (effect.delayRight != (val/1000f))
                        CurvePoint.undoManager.storeUndo(new Object[] { effect }, "Undo Delay Amount", CurvePoint.currentView, presetName);
                    rightChannel.delaySlider.setValue(val);
                    effect.delayRight = val/1000f;
                    if (options.lockChannelsCheckBox.isSelected()) {
                        leftChannel.delayField.setText(text);
                        leftChannel.delaySlider.setValue(val);
                        effect.delayLeft = val/1000f;
                    }
                }
            } catch (NumberFormatException notANumber) {
                rightChannel.delaySlider.grabFocus();
            }
        } else if (e.getSource() == leftChannel.decayField) {
            try {
                int val;
                String text = leftChannel.decayField.getText();
                val = (int)Float.parseFloat(text);
                if (val < 0 || val > 100)
                    leftChannel.decaySlider.grabFocus();
                else {
                    if (effect.gainLeft != (val/100f))
                        CurvePoint.undoManager.storeUndo(new Object[] { effect }, "Undo Delay Decay", CurvePoint.currentView, presetName);
                    leftChannel.decaySlider.setValue(val);
                    effect.gainLeft = val/100f;
                    if (options.lockChannelsCheckBox.isSelected()) {
                        rightChannel.decayField.setText(text);
                        rightChannel.decaySlider.setValue(val);
                        effect.gainRight = val/100f;
                    }
                }
            } catch (NumberFormatException notANumber) {
                leftChannel.decaySlider.grabFocus();
            }
        } else if (e.getSource() == rightChannel.decayField) {
            try {
                int val;
                String text = rightChannel.decayField.getText();
                val = (int)Float.parseFloat(text);
                if (val < 0 || val > 100)
                    rightChannel.decaySlider.grabFocus();
                else {
                    if (effect.gainRight != (val/100f))
                        CurvePoint.undoManager.storeUndo(new Object[] { effect }, "Undo Delay Decay", CurvePoint.currentView, presetName);
                    rightChannel.decaySlider.setValue(val);
                    effect.gainRight = val/100f;
                    if (options.lockChannelsCheckBox.isSelected()) {
                        leftChannel.decayField.setText(text);
                        leftChannel.decaySlider.setValue(val);
                        effect.gainLeft = val/100f;
                    }
                }
            } catch (NumberFormatException notANumber) {
                rightChannel.decaySlider.grabFocus();
            }
        } else if (e.getSource() == leftChannel.invertCheckBox) {
            // An undo entry is stored only when the box's state actually differs from the effect's
            // flag.
            if (effect.invertLeft == leftChannel.invertCheckBox.isSelected())
                return; // dont record change if there isn't one

            CurvePoint.undoManager.storeUndo(new Object[] { effect }, "Undo Delay Polarity", CurvePoint.currentView, presetName);
            effect.invertLeft = leftChannel.invertCheckBox.isSelected();
        } else if (e.getSource() == rightChannel.invertCheckBox) {
            if (effect.invertRight == rightChannel.invertCheckBox.isSelected())
                return; // dont record change if there isn't one

            CurvePoint.undoManager.storeUndo(new Object[] { effect }, "Undo Delay Polarity", CurvePoint.currentView, presetName);
            effect.invertRight = rightChannel.invertCheckBox.isSelected();
        } else if (e.getSource() == options.postdelayButton) {
            // The mode buttons set mode2 directly: post-delay is 0 and pre-delay is 1. Unlike the
            // other edits, no undo entry is stored.
            effect.mode2 = (byte) 0;
        } else if (e.getSource() == options.predelayButton) {
            effect.mode2 = (byte) 1;
        } else if (e.getSource() == closeBar.closeButton) {
            // Skipped while a validation error from focusLost is pending, so the click that took
            // focus away from a bad field does not also close the dialog.
            if (ignoreFocus)
                return;
            dispose();
        } else if (e.getSource() == presets.saveButton) {
            if (ignoreFocus)
                return;

            final DelayDialog dd = this;
            // The chooser opens in the presets folder under the data directory; the preset file
            // filter receives this dialog.
            JFileChooser chooser = new JFileChooser(CurvePoint.dataDirectory + "presets" + File.separator);
            chooser.addChoosableFileFilter(new Preset0FileFilter(dd));
            int returnVal = chooser.showSaveDialog(dd);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                try {
                    String filename = chooser.getSelectedFile().getPath();
                    String name = chooser.getSelectedFile().getName();
                    // The extension "kp0" is forced. "echo" becomes "echo.kp0" and "echo.txt"
                    // becomes "echo.txt.kp0". A trailing dot fails the pos check, so "echo."
                    // becomes "echo..kp0". The dot is searched for in the full path, so a dot in a
                    // folder name yields a non-matching extension and ".kp0" is appended.
                    int pos = filename.lastIndexOf('.');
                    String ext = null;
                    String kaiExt = "kp" + Integer.toString(0);
                    if (pos > 0 && pos < filename.length() - 1) {
                        ext = filename.substring(pos+1).toLowerCase();
                    }
                    if (ext == null) {
                        filename += ".";
                        name += ".";
                        filename += kaiExt;
                        name += kaiExt;
                    } else if (!ext.equals(kaiExt)) {
                        filename += ".";
                        name += ".";
                        filename += kaiExt;
                        name += kaiExt;
                    }

                    File f = new File(filename);
                    boolean overwrite = false;

                    // Any answer other than Yes, including closing the prompt, returns without
                    // writing. Overwriting keeps the combo unchanged, because the name is already
                    // listed.
                    if (f.exists()) {
                        Object[] options = { "Yes", "No" };
                        int n = JOptionPane.showOptionDialog(dd, "The specified file already exists.  Do you want to save over it?",
                                "Save", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null,
                                options, options[1]);

                        if (n != 0)
                            return;
                        else
                            overwrite = true;
                    }

                    // Only the data written by the effect's writeExtra goes into the file;
                    // loadPreset reads it back with readExtra.
                    ObjectOutputStream ois = new ObjectOutputStream(new FileOutputStream(filename));

                    effect.writeExtra(ois);

                    ois.flush();
                    ois.close();

                    // A new file is added to the end of the combo and the combo is enabled.
                    if (!overwrite)
                        presets.presetCombo.addItem(name);

                    presets.presetCombo.setEnabled(true);

                    // "None" is the placeholder shown when no preset exists. When it is selected,
                    // the new entry at index 1 is selected and the placeholder at index 0 is
                    // removed. Otherwise a new entry becomes the selection.
                    if (!((String) presets.presetCombo.getSelectedItem()).equals("None")) {
                        if (!overwrite)
                            presets.presetCombo.setSelectedIndex(presets.presetCombo.getItemCount() - 1);
                    } else {
                        presets.presetCombo.setSelectedIndex(1);
                        presets.presetCombo.removeItemAt(0);
                    }
                } catch (FileNotFoundException e1) {
                    JOptionPane.showMessageDialog(dd, "Detected an error when attempting to save the preset", "Error", JOptionPane.ERROR_MESSAGE);
                } catch (IOException e1) {
                    JOptionPane.showMessageDialog(dd, "Detected an error when attempting to save the preset", "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        } else if (e.getSource() == presets.deleteButton) {
            if (ignoreFocus)
                return;

            final DelayDialog dd = this;
            // getSelectedPreset returns null when there is no file to point at; that case and a
            // missing file both show "Cannot find preset file".
            String fileName = presets.getSelectedPreset();

            if (fileName == null) {
                JOptionPane.showMessageDialog(dd, "Cannot find preset file", "Error", JOptionPane.ERROR_MESSAGE);
            } else {
                File pFile = new File(CurvePoint.dataDirectory + "presets" + File.separator + fileName);

                if (pFile.exists()) {
                    Object[] options = { "Yes", "No" };
                    int n = JOptionPane.showOptionDialog(dd, "This preset will no longer be available.  Do you want to continue?",
                            "Continue", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null,
                            options, options[1]);

                    // The combo entry is removed even if delete() fails, after the failure message
                    // has been shown.
                    if (n == 0) {
                        if (!pFile.delete()) {
                            JOptionPane.showMessageDialog(dd, "Error deleting preset file", "Error", JOptionPane.ERROR_MESSAGE);
                        }

                        // The combo never becomes empty. Removing the last preset adds the "None"
                        // placeholder, removes the old entry at index 0 and disables the combo,
                        // and a disabled combo makes loadPreset do nothing.
                        if (presets.presetCombo.getItemCount() > 1) {
                            presets.presetCombo.removeItemAt(presets.presetCombo.getSelectedIndex());
                        } else {
                            presets.presetCombo.setEnabled(false);
                            presets.presetCombo.addItem("None");
                            presets.presetCombo.removeItemAt(0);
                        }
                    }
                } else {
                    JOptionPane.showMessageDialog(dd, "Cannot find preset file", "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        } else if (e.getSource() == presets.presetCombo) {
            // Choosing another preset reads it into the effect and stores an undo entry first.
            if (ignoreFocus)
                return;

            loadPreset(true);
        }
    }

    // We make this assumption with where lastValue is stored before setting dial values.
    @Override
    public final void focusGained(FocusEvent e) {
        // Records where a slider starts, so focusLost can tell whether the user moved it during
        // this focus period.
        if (e.getSource() == leftChannel.delaySlider)
            lastValue = leftChannel.delaySlider.getValue();
        else if (e.getSource() == rightChannel.delaySlider)
            lastValue = rightChannel.delaySlider.getValue();
        else if (e.getSource() == leftChannel.decaySlider)
            lastValue = leftChannel.decaySlider.getValue();
        else if (e.getSource() == rightChannel.decaySlider)
            lastValue = rightChannel.decaySlider.getValue();
    }

    // Record undo based on original value given in previous method
    @Override
    public final void focusLost(FocusEvent e) {
        // Clearing the flag here means only the actions that arrive between an error dialog and
        // the next focus loss are skipped.
        ignoreFocus = false;

        // Leaving the name field commits it the same way pressing Enter does.
        if (e.getSource() == presets.nameField) {
            if (!effect.getName().equals(presets.nameField.getText()))
                CurvePoint.undoManager.storeUndo(new Object[] { effect }, "Undo Delay Title", CurvePoint.currentView, presetName);
            effect.setName(presets.nameField.getText());
            if (onChange != null)
                onChange.refreshItems();
            if (onClose != null)
                onClose.refreshItems();

        } else if (e.getSource() == leftChannel.delayField) {
            try {
                int val;
                String text = leftChannel.delayField.getText();
                val = (int)Float.parseFloat(text);
                // For an out-of-range entry such as "1500", the message is shown, focus returns to
                // the field, and update() rewrites the field from the unchanged effect, so the bad
                // text is replaced.
                if (val < 0 || val > 1000) {
                    ignoreFocus = true;
                    JOptionPane.showMessageDialog(this, "Please enter a number between 0 and 1000", "Error", JOptionPane.ERROR_MESSAGE);
                    leftChannel.delayField.grabFocus();
                    update();
                    return;
                }
                // Valid values are applied as in actionPerformed. If Enter already committed the
                // same value, the comparison finds no change and stores no duplicate undo.
                if (effect.delayLeft != (val/1000f))
                    CurvePoint.undoManager.storeUndo(new Object[] { effect }, "Undo Delay Amount", CurvePoint.currentView, presetName);
                leftChannel.delaySlider.setValue(val);
                effect.delayLeft = val/1000f;
                if (options.lockChannelsCheckBox.isSelected()) {
                    rightChannel.delayField.setText(text);
                    rightChannel.delaySlider.setValue(val);
                    effect.delayRight = val/1000f;
                }
            } catch (NumberFormatException e1) {
                // Text that is not a number also restores every control from the effect and keeps
                // focus on the field.
                ignoreFocus = true;
                JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
                update();
                leftChannel.delayField.grabFocus();
            }
        } else if (e.getSource() == rightChannel.delayField) {
            try {
                int val;
                String text = rightChannel.delayField.getText();
                val = (int)Float.parseFloat(text);
                if (val < 0 || val > 1000) {
                    ignoreFocus = true;
                    JOptionPane.showMessageDialog(this, "Please enter a number between 0 and 1000", "Error", JOptionPane.ERROR_MESSAGE);
                    rightChannel.delayField.grabFocus();
                    update();
                    return;
                }
                if (effect.delayRight != (val/1000f))
                    CurvePoint.undoManager.storeUndo(new Object[] { effect }, "Undo Delay Amount", CurvePoint.currentView, presetName);
                rightChannel.delaySlider.setValue(val);
                effect.delayRight = val/1000f;
                if (options.lockChannelsCheckBox.isSelected()) {
                    leftChannel.delayField.setText(text);
                    leftChannel.delaySlider.setValue(val);
                    effect.delayLeft = val/1000f;
                }
            } catch (NumberFormatException e1) {
                ignoreFocus = true;
                JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
                update();
                rightChannel.delayField.grabFocus();
            }
        } else if (e.getSource() == leftChannel.decayField) {
            try {
                int val;
                String text = leftChannel.decayField.getText();
                val = (int)Float.parseFloat(text);
                // The decay fields use the 0 to 100 range and the 1/100 scale, and apply the same
                // error handling as the delay fields.
                if (val < 0 || val > 100) {
                    ignoreFocus = true;
                    JOptionPane.showMessageDialog(this, "Please enter a number between 0 and 100", "Error", JOptionPane.ERROR_MESSAGE);
                    leftChannel.decayField.grabFocus();
                    update();
                    return;
                }
                if (effect.gainLeft != (val/100f))
                    CurvePoint.undoManager.storeUndo(new Object[] { effect }, "Undo Delay Decay", CurvePoint.currentView, presetName);
                leftChannel.decaySlider.setValue(val);
                effect.gainLeft = val/100f;
                if (options.lockChannelsCheckBox.isSelected()) {
                    rightChannel.decayField.setText(text);
                    rightChannel.decaySlider.setValue(val);
                    effect.gainRight = val/100f;
                }
            } catch (NumberFormatException e1) {
                ignoreFocus = true;
                JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
                update();
                leftChannel.decayField.grabFocus();
            }
        } else if (e.getSource() == rightChannel.decayField) {
            try {
                int val;
                String text = rightChannel.decayField.getText();
                val = (int)Float.parseFloat(text);
                if (val < 0 || val > 100) {
                    ignoreFocus = true;
                    JOptionPane.showMessageDialog(this, "Please enter a number between 0 and 100", "Error", JOptionPane.ERROR_MESSAGE);
                    rightChannel.decayField.grabFocus();
                    update();
                    return;
                }
                if (effect.gainRight != (val/100f))
                    CurvePoint.undoManager.storeUndo(new Object[] { effect }, "Undo Delay Decay", CurvePoint.currentView, presetName);
                rightChannel.decaySlider.setValue(val);
                effect.gainRight = val/100f;
                if (options.lockChannelsCheckBox.isSelected()) {
                    leftChannel.decayField.setText(text);
                    leftChannel.decaySlider.setValue(val);
                    effect.gainLeft = val/100f;
                }
            } catch (NumberFormatException e1) {
                ignoreFocus = true;
                JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
                update();
                rightChannel.decayField.grabFocus();
            }
        } else if (e.getSource() == leftChannel.delaySlider) {
            int newVal = leftChannel.delaySlider.getValue();
            // The undo entry for a drag is stored here. Example: focus is gained at 250 and the
            // slider is dragged to 400, so delayLeft is already 0.4. It is set back to 0.25, the
            // undo entry is stored, and then it is set to 0.4 again. With the lock on, the other
            // channel is rolled back and restored the same way.
            if (newVal != lastValue) { // if value change occurred during adjustment
                effect.delayLeft = (lastValue/1000f);
                if (options.lockChannelsCheckBox.isSelected())
                    effect.delayRight = (lastValue/1000f);
                CurvePoint.undoManager.storeUndo(new Object[] { effect }, "Undo Delay Amount", CurvePoint.currentView, presetName);
                effect.delayLeft = (newVal/1000f);
                if (options.lockChannelsCheckBox.isSelected())
                    effect.delayRight = (newVal/1000f);
            }
        } else if (e.getSource() == rightChannel.delaySlider) {
            // This mirrors the left delay slider, and the lock rollback applies to the left
            // channel.
            int newVal = rightChannel.delaySlider.getValue();
            if (newVal != lastValue) {
                effect.delayRight = (lastValue/1000f);
                if (options.lockChannelsCheckBox.isSelected())
                    effect.delayLeft = (lastValue/1000f);
                CurvePoint.undoManager.storeUndo(new Object[] { effect }, "Undo Delay Amount", CurvePoint.currentView, presetName);
                effect.delayRight = (newVal/1000f);
                if (options.lockChannelsCheckBox.isSelected())
                    effect.delayLeft = (newVal/1000f);
            }
        } else if (e.getSource() == leftChannel.decaySlider) {
            // The decay sliders use the same rollback around storeUndo, scaled by 1/100.
            int newVal = leftChannel.decaySlider.getValue();
            if (newVal != lastValue) {
                effect.gainLeft = (lastValue/100f);
                if (options.lockChannelsCheckBox.isSelected())
                    effect.gainRight = (lastValue/100f);
                CurvePoint.undoManager.storeUndo(new Object[] { effect }, "Undo Delay Decay", CurvePoint.currentView, presetName);
                effect.gainLeft = (newVal/100f);
                if (options.lockChannelsCheckBox.isSelected())
                    effect.gainRight = (newVal/100f);
            }
        } else if (e.getSource() == rightChannel.decaySlider) {
            int newVal = rightChannel.decaySlider.getValue();
            if (newVal != lastValue) {
                effect.gainRight = (lastValue/100f);
                if (options.lockChannelsCheckBox.isSelected())
                    effect.gainLeft = (lastValue/100f);
                CurvePoint.undoManager.storeUndo(new Object[] { effect }, "Undo Delay Decay", CurvePoint.currentView, presetName);
                effect.gainRight = (newVal/100f);
                if (options.lockChannelsCheckBox.isSelected())
                    effect.gainLeft = (newVal/100f);
            }
        }
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        // Bypass state is kept in the effect's enabled flag. When the box already matches the
        // effect, nothing is recorded, so events raised while update() copies the effect into the
        // box store no undo.
        if (e.getSource() == options.bypassCheckBox) {
            if (effect.isEnabled() == options.bypassCheckBox.isSelected())
                return; // dont record change if there isn't one

            CurvePoint.undoManager.storeUndo(new Object[] { effect }, "Undo Delay Bypass", CurvePoint.currentView, presetName);
            effect.setEnabled(options.bypassCheckBox.isSelected());
        } else if (e.getSource() == options.lockChannelsCheckBox) {
            // The channel-lock state is kept in the effect's visible flag, using the same
            // no-change check.
            if (effect.isVisible() == options.lockChannelsCheckBox.isSelected())
                return; // dont record change if there isn't one

            CurvePoint.undoManager.storeUndo(new Object[] { effect }, "Undo Delay Lock Channels", CurvePoint.currentView, presetName);
            effect.setVisible(options.lockChannelsCheckBox.isSelected());
            // Turning the lock on makes the left channel win. With left delay 200 and right delay
            // 350, both become 200, and decay is copied the same way. The copied text is not
            // range-checked here.
            if (options.lockChannelsCheckBox.isSelected()) {
                try {
                    int val;
                    String text = leftChannel.delayField.getText();
                    val = (int)Float.parseFloat(text);
                    leftChannel.delaySlider.setValue(val);
                    rightChannel.delayField.setText(text);
                    rightChannel.delaySlider.setValue(val);
                    effect.delayLeft = val/1000f;
                    effect.delayRight = val/1000f;
                } catch (NumberFormatException e1) {
                    leftChannel.delaySlider.grabFocus();
                    return;
                }

                try {
                    int val;
                    String text = leftChannel.decayField.getText();
                    val = (int)Float.parseFloat(text);
                    leftChannel.decaySlider.setValue(val);
                    rightChannel.decayField.setText(text);
                    rightChannel.decaySlider.setValue(val);
                    effect.gainLeft = val/100f;
                    effect.gainRight = val/100f;
                } catch (NumberFormatException e1) {
                    leftChannel.decaySlider.grabFocus();
                    return;
                }
            }
        }
    }

    /**
     * doUndo is false only from the constructor, so the initial load adds no undo entry.
     */
    private void loadPreset(boolean doUndo) {
        // The combo is disabled when only the "None" placeholder is left, so there is then no file
        // to read.
        if (presets.presetCombo.isEnabled()) {
            if (doUndo)
                CurvePoint.undoManager.storeUndo(new Object[] { effect }, "Undo Delay Preset", CurvePoint.currentView, presetName);
            String fileName = presets.getSelectedPreset();
            try {
                // The path is the presets folder under the data directory joined with the selected
                // entry's file name, the same folder save and delete use.
                ObjectInputStream ois = new ObjectInputStream(new FileInputStream(CurvePoint.dataDirectory + "presets" + File.separator + fileName));

                effect.readExtra(ois);

                ois.close();

                // Runs only after a successful read, so the controls show the loaded values. On an
                // IOException the error message is shown and the controls are not refreshed.
                update();
            } catch (IOException e1) {
                JOptionPane.showMessageDialog(this, "Detected an error when attempting to read the preset", "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Copies every effect field into the controls, and is also used to wipe rejected text out of
     * the fields after a validation error.
     */
    @Override
    public final void update() {
        presets.nameField.setText(effect.getName());
        options.bypassCheckBox.setSelected(effect.isEnabled());
        options.lockChannelsCheckBox.setSelected(effect.isVisible());
        // The scaled values are truncated to int: delayLeft 0.25 shows as 250 and gainLeft 0.5
        // shows as 50.
        leftChannel.delaySlider.setValue((int)(effect.delayLeft*1000f));
        leftChannel.delayField.setText(Integer.toString((int)(effect.delayLeft*1000f)));
        leftChannel.invertCheckBox.setSelected(effect.invertLeft);
        leftChannel.decaySlider.setValue((int)(effect.gainLeft*100f));
        leftChannel.decayField.setText(Integer.toString((int)(effect.gainLeft*100f)));
        rightChannel.delaySlider.setValue((int)(effect.delayRight*1000f));
        rightChannel.delayField.setText(Integer.toString((int)(effect.delayRight*1000f)));
        rightChannel.invertCheckBox.setSelected(effect.invertRight);
        rightChannel.decaySlider.setValue((int)(effect.gainRight*100f));
        rightChannel.decayField.setText(Integer.toString((int)(effect.gainRight*100f)));
        // A mode2 value other than 0 or 1 leaves both mode buttons as they were.
        if (effect.mode2 == 0) {
            options.predelayButton.setSelected(false);
            options.postdelayButton.setSelected(true);
        } else if (effect.mode2 == 1) {
            options.predelayButton.setSelected(true);
            options.postdelayButton.setSelected(false);
        }
    }
}
