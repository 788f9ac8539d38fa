/*
 * Provides a Swing dialog that edits one Chorus effect's two channels, its lock and bypass flags,
 * its name, and presets stored as files. Left-channel widgets map to rate2, voices, maxDelay,
 * minDelay and invert, and right-channel widgets map to the applied fields of the same chorus.
 * Spinner changes are written straight into the chorus by stateChanged, while undo entries are
 * stored in focusLost, itemStateChanged and actionPerformed through CurvePoint.undoManager.
 * focusGained and focusLost share previousValue and previousDelay so that each undo snapshot holds
 * the values from before the edit. The update method pushes the chorus back into the widgets, and
 * loadPreset reads a preset file into the chorus and then calls update.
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The dialog itself listens to every widget it builds, so each handler tells widgets apart by
 * comparing the event source with the stored panels' components.
 */
public final class ChorusDialog extends ChildDialog implements Refreshable, ActionListener, FocusListener, ItemListener, ChangeListener {

	/**
	 * The chorus is edited in place, and every handler writes directly into this object rather
	 * than into a copy.
	 */
	private Chorus 					chorus;
	private ChorusSettingsPanel 	leftPanel;
	private ChorusSettingsPanel 	rightPanel;
	private ChannelOptionsPanel		options;
	private PresetPanel				presets;
	private CloseButtonPanel 		buttons;
	/**
	 * Holds the value of the spinner whose editor last gained focus, and focusLost reads it back.
	 * One slot serves all eight spinners because an editor's focusGained always comes before its
	 * own focusLost.
	 */
	private float 					previousValue;
	/**
	 * For the two delay spinners, holds the partner delay at focus time, because stateChanged may
	 * clamp the partner while the user edits.
	 */
	private float					previousDelay;
	/**
	 * Passed along with every undo entry; it stays null unless the dialog is opened with a preset
	 * name.
	 */
	private String 					presetName;
	/**
	 * Both lists are optional, and either may be null; they are refreshed after a rename so they
	 * show the new name.
	 */
	private EffectList			 	onChange;
	private EffectComboBox		 	onClose;

	public ChorusDialog(Chorus chorus, String window, EffectList onChange, EffectComboBox onClose, boolean loadPreset, String loadedPresetName) {

		super(CurvePoint.frame, chorus);

		// This action is bound below to the Escape key on the close button.
		DismissAction dismissAction = new DismissAction(this);

		setTitle("Chorus");
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		getContentPane().setLayout(layout);

		presets = new PresetPanel(window, chorus);
		// The name field reports both Enter (as an action) and focus loss, so a rename is applied
		// either way.
		presets.nameField.addActionListener(this);
		presets.nameField.addFocusListener(this);
		presets.saveButton.addActionListener(this);
		presets.deleteButton.addActionListener(this);
		presets.presetCombo.addActionListener(this);
		// A single constraints object serves all four cells, so any inset set here carries into
		// later cells unless it is overwritten. The grid puts presets and the channel panels in
		// column 0, and the close button and options in column 1.
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 1;
		constraints.weighty = 0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.FIRST_LINE_START;
		constraints.insets.left = 5;
		constraints.insets.top = 5;
		layout.setConstraints(presets, constraints);
		getContentPane().add(presets);

		JPanel panel = new JPanel();
		GridBagLayout layout2 = new GridBagLayout();
		GridBagConstraints constraints2 = new GridBagConstraints();
		panel.setLayout(layout2);

		leftPanel = new ChorusSettingsPanel("Left channel");
		leftPanel.rateSpinner.addChangeListener(this);
		// Focus is tracked on component 0 of the spinner's editor, its text field, because
		// focusGained and focusLost compare the event source against exactly that component.
		leftPanel.rateSpinner.getEditor().getComponent(0).addFocusListener(this);
		leftPanel.voicesSpinner.addChangeListener(this);
		leftPanel.voicesSpinner.getEditor().getComponent(0).addFocusListener(this);
		leftPanel.maxDelaySpinner.addChangeListener(this);
		leftPanel.maxDelaySpinner.getEditor().getComponent(0).addFocusListener(this);
		leftPanel.minDelaySpinner.addChangeListener(this);
		leftPanel.minDelaySpinner.getEditor().getComponent(0).addFocusListener(this);
		leftPanel.invertCheckBox.addActionListener(this);
		constraints2.gridx = 0;
		constraints2.gridy = 0;
		constraints2.insets.left = 5;
		constraints2.insets.top = 5;
		constraints2.insets.bottom = 5;
		constraints2.weightx = 1;
		constraints2.weighty = 1;
		constraints2.anchor = GridBagConstraints.FIRST_LINE_START;
		constraints2.fill = GridBagConstraints.BOTH;
		layout2.setConstraints(leftPanel, constraints2);
		panel.add(leftPanel);

		rightPanel = new ChorusSettingsPanel("Right channel");
		rightPanel.rateSpinner.addChangeListener(this);
		rightPanel.rateSpinner.getEditor().getComponent(0).addFocusListener(this);
		rightPanel.voicesSpinner.addChangeListener(this);
		rightPanel.voicesSpinner.getEditor().getComponent(0).addFocusListener(this);
		rightPanel.maxDelaySpinner.addChangeListener(this);
		rightPanel.maxDelaySpinner.getEditor().getComponent(0).addFocusListener(this);
		rightPanel.minDelaySpinner.addChangeListener(this);
		rightPanel.minDelaySpinner.getEditor().getComponent(0).addFocusListener(this);
		rightPanel.invertCheckBox.addActionListener(this);
		// The right panel inherits the left panel's top and bottom insets and weights, and only
		// widens its left spacing and adds right spacing.
		constraints2.gridx = 1;
		constraints2.insets.left = 10;
		constraints2.insets.right = 5;
		layout2.setConstraints(rightPanel, constraints2);
		panel.add(rightPanel);

		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.weighty = 1;
		layout.setConstraints(panel, constraints);
		getContentPane().add(panel);

		buttons = new CloseButtonPanel();
		buttons.closeButton.addActionListener(this);
		// With WHEN_IN_FOCUSED_WINDOW, Escape reaches the dismiss action wherever focus sits
		// inside the dialog.
		buttons.closeButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "pressed ESCAPE");
		buttons.closeButton.getActionMap().put("pressed ESCAPE", dismissAction);
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.insets.right = 5;
		constraints.insets.top = 5;
		constraints.insets.left = 10;
		layout.setConstraints(buttons, constraints);
		getContentPane().add(buttons);

		options = new ChannelOptionsPanel();
		options.addItemListener(this);
		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.weighty = 1;
		constraints.insets.bottom = 5;
		layout.setConstraints(options, constraints);
		getContentPane().add(options);

		// These fields must be set before update or loadPreset runs below, because the spinner
		// changes those calls make fire stateChanged, which dereferences chorus.
		this.chorus = chorus;
		this.onChange = onChange;
		this.onClose = onClose;
		previousValue = 0;
		previousDelay = 0;
		this.presetName = null;

		if(loadedPresetName != null) {
			presetName = new String(loadedPresetName);
		}

		// loadPreset(false) reads the selected preset without storing an undo entry and calls
		// update itself when the read succeeds.
		if(loadPreset) {
			loadPreset(false);
		} else {
			update();
		}

		pack();
	}

	@Override
	public final void stateChanged(ChangeEvent ce) {

		Number i;

		//left channel
		if(ce.getSource() == leftPanel.rateSpinner) {
			i = (Number) leftPanel.rateSpinner.getValue();
			chorus.rate2 = i.floatValue();
			if(options.lockChannelsCheckBox.isSelected()) {
				rightPanel.rateSpinner.setValue(i);
				chorus.appliedRate = i.floatValue();
			}
			// A rate change invalidates only the generated rates, whereas voice and delay changes
			// invalidate the generated delays.
			chorus.ratesGenerated = false;
		} else if(ce.getSource() == leftPanel.voicesSpinner) {
			i = (Number) leftPanel.voicesSpinner.getValue();
			chorus.voices = i.intValue();
			if(options.lockChannelsCheckBox.isSelected()) {
				rightPanel.voicesSpinner.setValue(i);
				chorus.appliedVoices = i.intValue();
			}
			chorus.delaysGenerated = false;
		} else if(ce.getSource() == leftPanel.maxDelaySpinner) {
			i = (Number) leftPanel.maxDelaySpinner.getValue();
			chorus.maxDelay = i.intValue();
			// Keeps minDelay no greater than maxDelay. For example, with min 30 and max 40,
			// lowering max to 20 pulls the min spinner and minDelay down to 20.
			if(chorus.minDelay > chorus.maxDelay) {
				leftPanel.minDelaySpinner.setValue(i);
				chorus.minDelay = i.intValue();
			}
			if(options.lockChannelsCheckBox.isSelected()) {
				rightPanel.maxDelaySpinner.setValue(i);
				chorus.appliedMaxDelay = i.intValue();
				// The locked copy clamps the right channel's delay pair by the same rule.
				if(chorus.appliedMinDelay > chorus.appliedMaxDelay) {
					rightPanel.minDelaySpinner.setValue(i);
					chorus.appliedMinDelay = i.intValue();
				}
			}
			chorus.delaysGenerated = false;
		} else if(ce.getSource() == leftPanel.minDelaySpinner) {
			i = (Number) leftPanel.minDelaySpinner.getValue();
			chorus.minDelay = i.intValue();
			// Raising min above max pushes max up to match, so min 50 with max 40 leaves both at
			// 50.
			if(chorus.maxDelay < chorus.minDelay) {
				leftPanel.maxDelaySpinner.setValue(i);
				chorus.maxDelay = i.intValue();
			}
			if(options.lockChannelsCheckBox.isSelected()) {
				rightPanel.minDelaySpinner.setValue(i);
				chorus.appliedMinDelay = i.intValue();
				if(chorus.appliedMaxDelay < chorus.appliedMinDelay) {
					rightPanel.maxDelaySpinner.setValue(i);
					chorus.appliedMaxDelay = i.intValue();
				}
			}
			chorus.delaysGenerated = false;
		}
		//right channel
		else if(ce.getSource() == rightPanel.rateSpinner) {
			i = (Number) rightPanel.rateSpinner.getValue();
			chorus.appliedRate = i.floatValue();
			if(options.lockChannelsCheckBox.isSelected()) {
				leftPanel.rateSpinner.setValue(i);
				chorus.rate2 = i.floatValue();
			}
			chorus.ratesGenerated = false;
		} else if(ce.getSource() == rightPanel.voicesSpinner) {
			i = (Number) rightPanel.voicesSpinner.getValue();
			chorus.appliedVoices = i.intValue();
			if(options.lockChannelsCheckBox.isSelected()) {
				leftPanel.voicesSpinner.setValue(i);
				chorus.voices = i.intValue();
			}
			chorus.delaysGenerated = false;
		} else if(ce.getSource() == rightPanel.maxDelaySpinner) {
			i = (Number) rightPanel.maxDelaySpinner.getValue();
			chorus.appliedMaxDelay = i.intValue();
			if(chorus.appliedMinDelay > chorus.appliedMaxDelay) {
				rightPanel.minDelaySpinner.setValue(i);
				chorus.appliedMinDelay = i.intValue();
			}
			if(options.lockChannelsCheckBox.isSelected()) {
				leftPanel.maxDelaySpinner.setValue(i);
				chorus.maxDelay = i.intValue();
				if(chorus.minDelay > chorus.maxDelay) {
					leftPanel.minDelaySpinner.setValue(i);
					chorus.minDelay = i.intValue();
				}
			}
			chorus.delaysGenerated = false;
		} else if(ce.getSource() == rightPanel.minDelaySpinner) {
			i = (Number) rightPanel.minDelaySpinner.getValue();
			chorus.appliedMinDelay = i.intValue();
			if(chorus.appliedMaxDelay < chorus.appliedMinDelay) {
				rightPanel.maxDelaySpinner.setValue(i);
				chorus.appliedMaxDelay = i.intValue();
			}
			if(options.lockChannelsCheckBox.isSelected()) {
				leftPanel.minDelaySpinner.setValue(i);
				chorus.minDelay = i.intValue();
				if(chorus.maxDelay < chorus.minDelay) {
					leftPanel.maxDelaySpinner.setValue(i);
					chorus.maxDelay = i.intValue();
				}
			}
			chorus.delaysGenerated = false;
		}
		//other
		else if(ce.getSource() == options.lockChannelsCheckBox) {
			if(options.lockChannelsCheckBox.isSelected()) {
				rightPanel.voicesSpinner.setValue(leftPanel.voicesSpinner.getValue());
				rightPanel.maxDelaySpinner.setValue(leftPanel.maxDelaySpinner.getValue());
				rightPanel.minDelaySpinner.setValue(leftPanel.minDelaySpinner.getValue());
				rightPanel.rateSpinner.setValue(leftPanel.rateSpinner.getValue());
			}
		}
	}

	@Override
	public final void actionPerformed(ActionEvent ae) {

		if(ae.getSource() == presets.nameField) {
			// An undo entry is stored only when the text differs from the current name, while
			// setName and the list refresh run in every case.
			if(!chorus.getName().equals(presets.nameField.getText())) {
				CurvePoint.undoManager.storeUndo(new Object[] {chorus}, "Undo Chorus Title", CurvePoint.currentView, presetName);
			}
			chorus.setName(presets.nameField.getText());
			if(onChange != null) {
				onChange.refreshItems();
			}
			if(onClose != null) {
				onClose.refreshItems();
			}
		} else if(ae.getSource() == leftPanel.invertCheckBox) {
			// Returns early when the chorus already holds this state, so no undo entry is stored
			// for a non-change.
			if(chorus.invert == leftPanel.invertCheckBox.isSelected()) {
				return;
			}
			CurvePoint.undoManager.storeUndo(new Object[] {chorus}, "Undo Invert Chorus Channel", CurvePoint.currentView, presetName);
			chorus.invert = leftPanel.invertCheckBox.isSelected();
		} else if(ae.getSource() == rightPanel.invertCheckBox) {
			if(chorus.appliedInvert == rightPanel.invertCheckBox.isSelected()) {
				return;
			}
			CurvePoint.undoManager.storeUndo(new Object[] {chorus}, "Undo Invert Chorus Channel", CurvePoint.currentView, presetName);
			chorus.appliedInvert = rightPanel.invertCheckBox.isSelected();
		} else if(ae.getSource() == buttons.closeButton) {
			dispose();
		} else if(ae.getSource() == presets.saveButton) {
			int returnVal;
			JFileChooser fileChooser = new JFileChooser(CurvePoint.dataDirectory + "presets" + File.separator);
			fileChooser.addChoosableFileFilter(new PresetFilter1(this, (byte) 0));
			returnVal = fileChooser.showSaveDialog(this);
			if(returnVal == JFileChooser.APPROVE_OPTION) {
				try {
					String filename = fileChooser.getSelectedFile().getPath();
					String filename2 = fileChooser.getSelectedFile().getName();
					String extension = null;
					String s;
					// A missing or different extension gets .kp1 appended, so song becomes
					// song.kp1 and song.txt becomes song.txt.kp1. song.KP1 is kept as it is,
					// because the extension is compared in lower case.
					int i = filename.lastIndexOf('.');
					String newExtension = "kp" + Integer.toString(1);
					if(i > 0 && i < filename.length() - 1) {
						extension = filename.substring(i + 1).toLowerCase();
					}
					if(extension == null) {
						filename += ".";
						filename2 += ".";
						filename += newExtension;
						filename2 += newExtension;
					}
					else if(!extension.equals(newExtension)) {
						filename += ".";
						filename2 += ".";
						filename += newExtension;
						filename2 += newExtension;
					}
					File file = new File(filename);
					boolean alreadyExists = false;
					if(file.exists()) {
						alreadyExists = true;
						Object options[] = {"Yes", "No"};
						int choice;
						// The overwrite prompt defaults to No, and any answer other than Yes
						// (index 0), including closing the prompt, cancels the save.
						choice = JOptionPane.showOptionDialog(this,
								"The specified file already exists.  Do you want to save over it?",
								"Save",
								JOptionPane.YES_NO_OPTION,
								JOptionPane.WARNING_MESSAGE,
								null,
								options,
								options[1]);
						if(choice != 0) {
							//choice == 1 is "No", so do nothing
							return;
						}
					}
					// writeExtra writes the chorus settings that loadPreset reads back with
					// readExtra, so the two must stay in step.
					ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(filename));
					chorus.writeExtra(out);
					out.flush();
					out.close();
					// Only a newly created file gets a combo entry, so overwriting a file adds no
					// second entry.
					if(!alreadyExists) {
						s = filename2;
						presets.presetCombo.addItem(s);
					}
					// The combo is enabled before its selection changes, so any combo action fired
					// by that change reaches loadPreset and reloads the saved file.
					presets.presetCombo.setEnabled(true);
					s = (String) presets.presetCombo.getSelectedItem();
					// When a real preset is selected, a new file simply becomes the selection.
					// Otherwise the code takes the None placeholder to be at index 0 and the new
					// entry at index 1, so it selects the new entry and removes the placeholder.
					if(!s.equals("None")) {
						if(!alreadyExists) {
							presets.presetCombo.setSelectedIndex(presets.presetCombo.getItemCount() - 1);
						}
						return;
					}
					presets.presetCombo.setSelectedIndex(1);
					presets.presetCombo.removeItemAt(0);
				} catch(FileNotFoundException fnfe) {
					// Both failures show the same message, and the dialog and chorus stay
					// unchanged.
					JOptionPane.showMessageDialog(this, "Detected an error when attempting to save the preset", "Error", JOptionPane.ERROR_MESSAGE);
					return;
				} catch(IOException ioe) {
					JOptionPane.showMessageDialog(this, "Detected an error when attempting to save the preset", "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		} else if(ae.getSource() == presets.deleteButton) {
			String filename;
			File file;
			// getSelectedPreset returning null is reported the same way as a missing file.
			if((filename = presets.getSelectedPreset()) == null) {
				JOptionPane.showMessageDialog(this, "Cannot find preset file", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			file = new File(CurvePoint.dataDirectory + "presets" + File.separator + filename);
			if(file.exists()) {
				Object options[] = {"Yes", "No"};
				int choice;
				choice = JOptionPane.showOptionDialog(this,
						"This preset will no longer be available.  Do you want to continue?",
						"Continue",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE,
						null,
						options,
						options[1]);
				// As with saving, only an explicit Yes (index 0) goes ahead with the delete.
				if(choice != 0) {
					//choice == 1 is "No", so do nothing
					return;
				}
				if(!file.delete()) {
					JOptionPane.showMessageDialog(this, "Error deleting preset file", "Error", JOptionPane.ERROR_MESSAGE);
				}
				// With several entries, only the selected one is dropped, and the last remaining
				// entry is swapped for the None placeholder.
				if(presets.presetCombo.getItemCount() > 1) {
					presets.presetCombo.removeItemAt(presets.presetCombo.getSelectedIndex());
				}
				else {
					// The combo is disabled first, so any action the swap fires reaches loadPreset
					// while the combo is disabled and no file is read. Adding None before removing
					// the old entry keeps the combo from ever being empty.
					presets.presetCombo.setEnabled(false);
					presets.presetCombo.addItem("None");
					presets.presetCombo.removeItemAt(0);
				}
			}
			else {
				JOptionPane.showMessageDialog(this, "Cannot find preset file", "Error", JOptionPane.ERROR_MESSAGE);
			}
		} else if(ae.getSource() == presets.presetCombo) {
			// Picking a preset loads it and stores an undo entry first, so the load can be undone.
			loadPreset(true);
		}
	}

	@Override
	public final void focusGained(FocusEvent fe) {
		if(fe.getSource() == leftPanel.rateSpinner.getEditor().getComponent(0)) {
			previousValue = ((Number) leftPanel.rateSpinner.getValue()).floatValue();
		} else if(fe.getSource() == leftPanel.voicesSpinner.getEditor().getComponent(0)) {
			previousValue = ((Number) leftPanel.voicesSpinner.getValue()).floatValue();
		} else if(fe.getSource() == leftPanel.maxDelaySpinner.getEditor().getComponent(0)) {
			previousValue = ((Number) leftPanel.maxDelaySpinner.getValue()).floatValue();
			previousDelay = ((Number) leftPanel.minDelaySpinner.getValue()).floatValue();
		} else if(fe.getSource() == leftPanel.minDelaySpinner.getEditor().getComponent(0)) {
			previousValue = ((Number) leftPanel.minDelaySpinner.getValue()).floatValue();
			previousDelay = ((Number) leftPanel.maxDelaySpinner.getValue()).floatValue();
		} else if(fe.getSource() == rightPanel.rateSpinner.getEditor().getComponent(0)) {
			previousValue = ((Number) rightPanel.rateSpinner.getValue()).floatValue();
		} else if(fe.getSource() == rightPanel.voicesSpinner.getEditor().getComponent(0)) {
			previousValue = ((Number) rightPanel.voicesSpinner.getValue()).floatValue();
		} else if(fe.getSource() == rightPanel.maxDelaySpinner.getEditor().getComponent(0)) {
			previousValue = ((Number) rightPanel.maxDelaySpinner.getValue()).floatValue();
			previousDelay = ((Number) rightPanel.minDelaySpinner.getValue()).floatValue();
		} else if(fe.getSource() == rightPanel.minDelaySpinner.getEditor().getComponent(0)) {
			previousValue = ((Number) rightPanel.minDelaySpinner.getValue()).floatValue();
			previousDelay = ((Number) rightPanel.maxDelaySpinner.getValue()).floatValue();
		}
	}

	@Override
	public final void focusLost(FocusEvent fe) {
		if(fe.getSource() == presets.nameField) {
			if(!chorus.getName().equals(presets.nameField.getText())) {
				CurvePoint.undoManager.storeUndo(new Object[] {chorus}, "Undo Chorus Title", CurvePoint.currentView, presetName);
			}
			chorus.setName(presets.nameField.getText());
			if(onChange != null) {
				onChange.refreshItems();
			}
			if(this.onClose != null) {
				this.onClose.refreshItems();
			}
		}
		else if(fe.getSource() == leftPanel.rateSpinner.getEditor().getComponent(0)) {
			chorus.rate2 = previousValue;
			CurvePoint.undoManager.storeUndo(new Object[] {chorus}, "Undo Chorus Rate", CurvePoint.currentView, presetName);
			chorus.rate2 = ((Number) leftPanel.rateSpinner.getValue()).floatValue();

		}
		else if(fe.getSource() == leftPanel.voicesSpinner.getEditor().getComponent(0)) {
			chorus.voices = (int) previousValue;
			CurvePoint.undoManager.storeUndo(new Object[] {chorus}, "Undo Chorus Voices", CurvePoint.currentView, presetName);
			chorus.voices = ((Number) leftPanel.voicesSpinner.getValue()).intValue();

		}
		else if(fe.getSource() == leftPanel.maxDelaySpinner.getEditor().getComponent(0)) {
			// Both delays are rolled back for the snapshot because stateChanged may have clamped
			// the partner. For example, with min 10 and max 20, typing max 5 also set min to 5;
			// the snapshot gets max 20 and min 10, and then max 5 and min 5 are restored.
			chorus.maxDelay = (int) previousValue;
			int tempMinimum = chorus.minDelay;
			chorus.minDelay = (int) previousDelay;
			CurvePoint.undoManager.storeUndo(new Object[] {chorus}, "Undo Chorus Maximum Delay", CurvePoint.currentView, presetName);
			chorus.maxDelay = ((Number) leftPanel.maxDelaySpinner.getValue()).intValue();
			chorus.minDelay = tempMinimum;
		}
		else if(fe.getSource() == leftPanel.minDelaySpinner.getEditor().getComponent(0)) {
			chorus.minDelay = (int) previousValue;
			int tempMaximum = chorus.maxDelay;
			chorus.maxDelay = (int) previousDelay;
			CurvePoint.undoManager.storeUndo(new Object[] {chorus}, "Undo Chorus Minimum Delay", CurvePoint.currentView, presetName);
			chorus.minDelay = ((Number) leftPanel.minDelaySpinner.getValue()).intValue();
			chorus.maxDelay = tempMaximum;
		}
		else if(fe.getSource() == rightPanel.rateSpinner.getEditor().getComponent(0)) {
			chorus.appliedRate = previousValue;
			CurvePoint.undoManager.storeUndo(new Object[] {chorus}, "Undo Chorus Rate", CurvePoint.currentView, presetName);
			chorus.appliedRate = ((Number) rightPanel.rateSpinner.getValue()).floatValue();
		}
		else if(fe.getSource() == rightPanel.voicesSpinner.getEditor().getComponent(0)) {
			chorus.appliedVoices = (int) previousValue;
			CurvePoint.undoManager.storeUndo(new Object[] {chorus}, "Undo Chorus Voices", CurvePoint.currentView, presetName);
			chorus.appliedVoices = ((Number) rightPanel.voicesSpinner.getValue()).intValue();
		}
		else if(fe.getSource() == rightPanel.maxDelaySpinner.getEditor().getComponent(0)) {
			chorus.appliedMaxDelay = (int) previousValue;
			int tempMinimum = chorus.appliedMinDelay;
			chorus.appliedMinDelay = (int) previousDelay;
			CurvePoint.undoManager.storeUndo(new Object[] {chorus}, "Undo Chorus Maximum Delay", CurvePoint.currentView, presetName);
			chorus.appliedMaxDelay = ((Number) rightPanel.maxDelaySpinner.getValue()).intValue();
			chorus.appliedMinDelay = tempMinimum;
		}
		else if(fe.getSource() == rightPanel.minDelaySpinner.getEditor().getComponent(0)) {
			chorus.appliedMinDelay = (int) previousValue;
			int tempMaximum = chorus.appliedMaxDelay;
			chorus.appliedMaxDelay = (int) previousDelay;
			CurvePoint.undoManager.storeUndo(new Object[] {chorus}, "Undo Chorus Minimum Delay", CurvePoint.currentView, presetName);
			chorus.appliedMinDelay = ((Number) rightPanel.minDelaySpinner.getValue()).intValue();
			chorus.appliedMaxDelay = tempMaximum;
		}
	}

	@Override
	public final void itemStateChanged(ItemEvent ie) {
		if(ie.getSource() == options.bypassCheckBox) {
			if(chorus.isEnabled() == options.bypassCheckBox.isSelected())
				return;
			CurvePoint.undoManager.storeUndo(new Object[] {chorus}, "Undo Chorus Bypass", CurvePoint.currentView, presetName);
			// The bypass box's selection is stored as the chorus's enabled flag.
			chorus.setEnabled(options.bypassCheckBox.isSelected());
		} else if(ie.getSource() == options.lockChannelsCheckBox) {
			if(chorus.isVisible() == options.lockChannelsCheckBox.isSelected())
				return;
			CurvePoint.undoManager.storeUndo(new Object[] {chorus}, "Undo Chorus Lock Channels", CurvePoint.currentView, presetName);
			// The lock state is kept in the chorus's visible flag.
			chorus.setVisible(options.lockChannelsCheckBox.isSelected());
			if(options.lockChannelsCheckBox.isSelected()) {
				// Locking copies the left channel into the right, both in the spinners and in the
				// applied fields, so the left channel's values win.
				rightPanel.rateSpinner.setValue(leftPanel.rateSpinner.getValue());
				rightPanel.voicesSpinner.setValue(leftPanel.voicesSpinner.getValue());
				rightPanel.maxDelaySpinner.setValue(leftPanel.maxDelaySpinner.getValue());
				rightPanel.minDelaySpinner.setValue(leftPanel.minDelaySpinner.getValue());
				chorus.appliedRate = chorus.rate2;
				chorus.appliedVoices = chorus.voices;
				chorus.appliedMaxDelay = chorus.maxDelay;
				chorus.appliedMinDelay = chorus.minDelay;
			}
			// Locking or unlocking invalidates both the generated delays and the generated rates,
			// whether or not any value changed.
			chorus.delaysGenerated = false;
			chorus.ratesGenerated = false;
		}
	}

	/**
	 * Reads the preset selected in the combo into the chorus and refreshes the widgets. It does
	 * nothing while the combo is disabled, and it stores undo only when recordUpdate is true.
	 */
	private void loadPreset(boolean recordUpdate) {
		if(presets.presetCombo.isEnabled() == true) {
			if(recordUpdate) {
				CurvePoint.undoManager.storeUndo(new Object[] {chorus}, "Undo Chorus Preset", CurvePoint.currentView, presetName);
			}
			String name = presets.getSelectedPreset();
			try {
				// Preset names from the combo are resolved against the presets folder under
				// CurvePoint.dataDirectory, the same folder the save chooser opens in.
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(CurvePoint.dataDirectory + "presets" + File.separator + name));
				chorus.readExtra(in);
				in.close();
				update();
				// The flags are cleared after update as well, because update clears them only
				// through spinners whose value actually changed.
				chorus.delaysGenerated = false;
				chorus.ratesGenerated = false;
			} catch(IOException ioe) {
				JOptionPane.showMessageDialog(this, "Detected an error when attempting to read the preset", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
	}

	@Override
	public final void update() {
		presets.nameField.setText(chorus.getName());
		// The lock box is set first so that the spinner changes that follow run stateChanged with
		// the chorus's own lock state.
		options.lockChannelsCheckBox.setSelected(chorus.isVisible());
		leftPanel.maxDelaySpinner.setValue(new Integer(chorus.maxDelay));
		leftPanel.minDelaySpinner.setValue(new Integer(chorus.minDelay));
		leftPanel.voicesSpinner.setValue(new Integer(chorus.voices));
		leftPanel.rateSpinner.setValue(new Float(chorus.rate2));
		leftPanel.invertCheckBox.setSelected(chorus.invert);

		rightPanel.maxDelaySpinner.setValue(new Integer(chorus.appliedMaxDelay));
		rightPanel.minDelaySpinner.setValue(new Integer(chorus.appliedMinDelay));
		rightPanel.voicesSpinner.setValue(new Integer(chorus.appliedVoices));
		rightPanel.rateSpinner.setValue(new Float(chorus.appliedRate));
		rightPanel.invertCheckBox.setSelected(chorus.appliedInvert);

		options.bypassCheckBox.setSelected(chorus.isEnabled());
	}
}
