/*
 * Edits a BassChorusEffect through a Swing dialog with two chorus channel panels, a filter panel
 * with a high-pass slider and a precision slider, channel options, a preset panel and a close
 * button. The dialog itself listens to every control. stateChanged writes spinner and slider
 * values straight into the effect and clears its regeneration flags, while focusGained and
 * focusLost bracket each edit so that one undo step holds the values from before it. When the
 * channels are locked, an edit on either side is copied to the other side. Presets are object
 * streams kept in the presets folder under CurvePoint.dataDirectory, and update() copies the
 * effect's fields back into every control.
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
 * One instance handles the events of every control and tells them apart by comparing e.getSource()
 * with each component, so a new control must be registered in the constructor and matched in the
 * handler for its event type.
 */
public final class BassChorusDialog extends ChildDialog implements Refreshable, ActionListener, FocusListener, ItemListener, ChangeListener {
	/**
	 * leftChannel drives maxDelay, minDelay, voices, depth2 and invertPhase on the effect, and
	 * rightChannel drives currentMaxDelay, currentMinDelay, currentVoices, currentDepth and
	 * currentInvertPhase.
	 */
	private ChorusSettingsPanel leftChannel, rightChannel;
	private ChannelOptionsPanel options;
	private CloseButtonPanel buttons;
	private FilterSettingsPanel bassPanel;
	private PresetPanel presetPanel;
	/**
	 * The effect passed to the constructor, which every handler changes in place.
	 */
	private BassChorusEffect settings;
	/**
	 * Both callbacks may be null and are only used to refresh their item lists after a rename.
	 */
	private EffectList changeCallback;
	private EffectComboBox closeCallback;
	/**
	 * Snapshot taken in focusGained for the spinner editor that has focus: previousFirst holds the
	 * edited field and previousSecond the paired delay bound that stateChanged may clamp. They are
	 * floats so they can hold the float depth values as well as the int counts.
	 */
	private float previousFirst, previousSecond;
	/**
	 * One snapshot shared by the high-pass and precision sliders, holding the raw value of
	 * whichever slider gained focus last.
	 */
	private int previousPrecision;
	/**
	 * Set while a high-pass error message is showing, so that close, save, delete and preset-combo
	 * actions fired meanwhile are dropped. It is cleared at the start of every focusLost.
	 */
	private boolean ignoreEvents;
	/**
	 * Passed unchanged to every storeUndo call.
	 */
	private String initialPresetName;

	/**
	 * Lays out a two-column grid: the preset panel, the channel panels and the filter panel go
	 * down column 0, and the close button and the channel options go in column 1. Each control
	 * gets its listeners before the effect is loaded into the controls.
	 */
	public BassChorusDialog(BassChorusEffect settings, String presetName, EffectList changeCallback, EffectComboBox closeCallback, boolean reloadPreset, String initialPresetName) {
		super(CurvePoint.frame, settings);
		// Bound to the ESC key on the close button further down.
		EscapeKeyAction2 escapeAction = new EscapeKeyAction2(this);
		GridBagLayout layout;
		GridBagConstraints constraints;

		setTitle("Bass Chorus");
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		layout = new GridBagLayout();
		constraints = new GridBagConstraints();
		getContentPane().setLayout(layout);
		presetPanel = new PresetPanel(presetName, settings);
		presetPanel.nameField.addActionListener(this);
		presetPanel.nameField.addFocusListener(this);
		presetPanel.saveButton.addActionListener(this);
		presetPanel.deleteButton.addActionListener(this);
		presetPanel.presetCombo.addActionListener(this);
		// This single constraints object is reused for every child, so values such as insets.top =
		// 5 carry over to later children unless they are set again.
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets.top = 5;
		constraints.insets.left = 5;
		layout.setConstraints(presetPanel, constraints);
		getContentPane().add(presetPanel);
		JPanel channelsPanel = new JPanel();
		GridBagLayout channelsLayout = new GridBagLayout();
		GridBagConstraints channelsConstraints = new GridBagConstraints();
		channelsPanel.setLayout(channelsLayout);
		leftChannel = new ChorusSettingsPanel("Left channel");
		leftChannel.rateSpinner.addChangeListener(this);
		// The focus listener goes on the spinner's editor component at index 0 rather than on the
		// spinner, which is why the focus handlers compare against getEditor().getComponent(0).
		leftChannel.rateSpinner.getEditor().getComponent(0).addFocusListener(this);
		leftChannel.voicesSpinner.addChangeListener(this);
		leftChannel.voicesSpinner.getEditor().getComponent(0).addFocusListener(this);
		leftChannel.maxDelaySpinner.addChangeListener(this);
		leftChannel.maxDelaySpinner.getEditor().getComponent(0).addFocusListener(this);
		leftChannel.minDelaySpinner.addChangeListener(this);
		leftChannel.minDelaySpinner.getEditor().getComponent(0).addFocusListener(this);
		leftChannel.invertCheckBox.addActionListener(this);
		channelsConstraints.gridx = 0;
		channelsConstraints.gridy = 0;
		channelsConstraints.weightx = 1;
		channelsConstraints.weighty = 1;
		channelsConstraints.insets.left = 5;
		channelsConstraints.insets.top = 5;
		channelsConstraints.anchor = GridBagConstraints.NORTHWEST;
		channelsConstraints.fill = GridBagConstraints.BOTH;
		channelsLayout.setConstraints(leftChannel, channelsConstraints);
		channelsPanel.add(leftChannel);
		rightChannel = new ChorusSettingsPanel("Right channel");
		rightChannel.rateSpinner.addChangeListener(this);
		rightChannel.rateSpinner.getEditor().getComponent(0).addFocusListener(this);
		rightChannel.voicesSpinner.addChangeListener(this);
		rightChannel.voicesSpinner.getEditor().getComponent(0).addFocusListener(this);
		rightChannel.maxDelaySpinner.addChangeListener(this);
		rightChannel.maxDelaySpinner.getEditor().getComponent(0).addFocusListener(this);
		rightChannel.minDelaySpinner.addChangeListener(this);
		rightChannel.minDelaySpinner.getEditor().getComponent(0).addFocusListener(this);
		rightChannel.invertCheckBox.addActionListener(this);
		// Only the column and the left inset change, so the right panel inherits the rest of the
		// left panel's constraints.
		channelsConstraints.gridx = 1;
		channelsConstraints.insets.left = 10;
		channelsLayout.setConstraints(rightChannel, channelsConstraints);
		channelsPanel.add(rightChannel);
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.weighty = 1;
		layout.setConstraints(channelsPanel, constraints);
		getContentPane().add(channelsPanel);
		bassPanel = new FilterSettingsPanel(this);
		bassPanel.highPassSlider.addChangeListener(this);
		bassPanel.highPassSlider.addFocusListener(this);
		bassPanel.highPassField.addActionListener(this);
		bassPanel.highPassField.addFocusListener(this);
		bassPanel.precisionSlider.addChangeListener(this);
		bassPanel.precisionSlider.addFocusListener(this);
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.weighty = 0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets.left = 5;
		constraints.insets.bottom = 10;
		layout.setConstraints(bassPanel, constraints);
		getContentPane().add(bassPanel);
		buttons = new CloseButtonPanel();
		buttons.closeButton.addActionListener(this);
		// WHEN_IN_FOCUSED_WINDOW makes ESC trigger escapeAction wherever focus is inside the
		// dialog, not only on the button.
		buttons.closeButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "pressed ESCAPE");
		buttons.closeButton.getActionMap().put("pressed ESCAPE", escapeAction);
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets.top = 5;
		constraints.insets.right = 5;
		constraints.insets.bottom = 0;
		constraints.insets.left = 10;
		layout.setConstraints(buttons, constraints);
		getContentPane().add(buttons);
		options = new ChannelOptionsPanel();
		options.addItemListener(this);
		constraints.gridy = 1;
		constraints.weighty = 1;
		constraints.insets.bottom = 5;
		layout.setConstraints(options, constraints);
		getContentPane().add(options);
		// These fields are assigned after the controls exist and before loadPreset or update,
		// which read them.
		this.settings = settings;
		this.changeCallback = changeCallback;
		this.closeCallback = closeCallback;
		previousPrecision = 0;
		previousFirst = 0;
		previousSecond = 0;
		// Keeps a copy of the given name, or null when none is given.
		this.initialPresetName = null;
		if(initialPresetName != null)
			this.initialPresetName = new String(initialPresetName);
		// Because the listeners are already attached, the setValue and setSelected calls made here
		// fire the change handlers, which write the same values back into settings. reloadPreset
		// reads the selected preset without recording an undo step.
		if(reloadPreset)
			loadPreset(false);
		else
			update();
		// Actions are accepted from this point on.
		ignoreEvents = false;
		pack();
	}

	@Override
	public final void stateChanged(ChangeEvent e) {
		if(e.getSource() == leftChannel.rateSpinner) {
			Number value = (Number)leftChannel.rateSpinner.getValue();

			settings.depth2 = value.floatValue();
			if(options.lockChannelsCheckBox.isSelected()) {
				rightChannel.rateSpinner.setValue(value);
				settings.currentDepth = value.floatValue();
			}
			settings.ratesGenerated = false;
		} else if(e.getSource() == leftChannel.voicesSpinner) {
			Number value = (Number)leftChannel.voicesSpinner.getValue();

			settings.voices = value.intValue();
			if(options.lockChannelsCheckBox.isSelected()) {
				rightChannel.voicesSpinner.setValue(value);
				settings.currentVoices = value.intValue();
			}
			settings.delaysGenerated = false;
		} else if(e.getSource() == leftChannel.maxDelaySpinner) {
			Number value = (Number)leftChannel.maxDelaySpinner.getValue();

			settings.maxDelay = value.intValue();
			// Keeps minDelay <= maxDelay on the left side. For example, with minDelay 15, lowering
			// the maximum to 10 also sets the minimum spinner and field to 10.
			if(settings.minDelay > settings.maxDelay) {
				leftChannel.minDelaySpinner.setValue(value);
				settings.minDelay = value.intValue();
			}
			if(options.lockChannelsCheckBox.isSelected()) {
				rightChannel.maxDelaySpinner.setValue(value);
				settings.currentMaxDelay = value.intValue();
				// The same clamp is applied to the right side's current fields when the maximum is
				// mirrored there.
				if(settings.currentMinDelay > settings.currentMaxDelay) {
					rightChannel.minDelaySpinner.setValue(value);
					settings.currentMinDelay = value.intValue();
				}
			}
			settings.delaysGenerated = false;
		} else if(e.getSource() == leftChannel.minDelaySpinner) {
			Number value = (Number)leftChannel.minDelaySpinner.getValue();

			settings.minDelay = value.intValue();
			// Mirror of the rule above: raising the minimum past the maximum pulls the maximum up
			// with it, so with maxDelay 20, a minimum of 25 makes both 25.
			if(settings.maxDelay < settings.minDelay) {
				leftChannel.maxDelaySpinner.setValue(value);
				settings.maxDelay = value.intValue();
			}
			if(options.lockChannelsCheckBox.isSelected()) {
				rightChannel.minDelaySpinner.setValue(value);
				settings.currentMinDelay = value.intValue();
				if(settings.currentMaxDelay < settings.currentMinDelay) {
					rightChannel.maxDelaySpinner.setValue(value);
					settings.currentMaxDelay = value.intValue();
				}
			}
			settings.delaysGenerated = false;
		} else if(e.getSource() == rightChannel.rateSpinner) {
			Number value = (Number)rightChannel.rateSpinner.getValue();

			settings.currentDepth = value.floatValue();
			if(options.lockChannelsCheckBox.isSelected()) {
				leftChannel.rateSpinner.setValue(value);
				settings.depth2 = value.floatValue();
			}
			settings.ratesGenerated = false;
		} else if(e.getSource() == rightChannel.voicesSpinner) {
			Number value = (Number)rightChannel.voicesSpinner.getValue();

			settings.currentVoices = value.intValue();
			if(options.lockChannelsCheckBox.isSelected()) {
				leftChannel.voicesSpinner.setValue(value);
				settings.voices = value.intValue();
			}
			settings.delaysGenerated = false;
		} else if(e.getSource() == rightChannel.maxDelaySpinner) {
			Number value = (Number)rightChannel.maxDelaySpinner.getValue();

			settings.currentMaxDelay = value.intValue();
			if(settings.currentMinDelay > settings.currentMaxDelay) {
				rightChannel.minDelaySpinner.setValue(value);
				settings.currentMinDelay = value.intValue();
			}
			if(options.lockChannelsCheckBox.isSelected()) {
				leftChannel.maxDelaySpinner.setValue(value);
				settings.maxDelay = value.intValue();
				if(settings.minDelay > settings.maxDelay) {
					leftChannel.minDelaySpinner.setValue(value);
					settings.minDelay = value.intValue();
				}
			}
			settings.delaysGenerated = false;
		} else if(e.getSource() == rightChannel.minDelaySpinner) {
			Number value = (Number)rightChannel.minDelaySpinner.getValue();

			settings.currentMinDelay = value.intValue();
			if(settings.currentMaxDelay < settings.currentMinDelay) {
				rightChannel.maxDelaySpinner.setValue(value);
				settings.currentMaxDelay = value.intValue();
			}
			if(options.lockChannelsCheckBox.isSelected()) {
				leftChannel.minDelaySpinner.setValue(value);
				settings.minDelay = value.intValue();
				if(settings.maxDelay < settings.minDelay) {
					leftChannel.maxDelaySpinner.setValue(value);
					settings.maxDelay = value.intValue();
				}
			}
			settings.delaysGenerated = false;
		} else if(e.getSource() == bassPanel.highPassSlider) {
			int value = bassPanel.highPassSlider.getValue();

			// Keeps the text field showing the slider's integer value.
			bassPanel.highPassField.setText(Integer.toString(value));
			settings.cutoffFrequency = value;
			settings.filterReady = false;
		} else if(e.getSource() == bassPanel.precisionSlider) {
			// The slider runs opposite to sweepPeriod. A slider value of 350 stores 850 - 350 =
			// 500, and update() applies the same subtraction in reverse.
			settings.sweepPeriod = 850 - bassPanel.precisionSlider.getValue();
			settings.filterReady = false;
		}
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		if(e.getSource() == presetPanel.nameField) {
			// An undo step is recorded only when the name actually changes, but the name is stored
			// and both lists are refreshed either way.
			if(settings.getName().equals(presetPanel.nameField.getText()) == false)
				CurvePoint.undoManager.storeUndo(new Object[] { settings }, "Undo Bass Chorus Title", CurvePoint.currentView, initialPresetName);
			settings.setName(presetPanel.nameField.getText());
			if(changeCallback != null)
				changeCallback.refreshItems();
			if(closeCallback != null)
				closeCallback.refreshItems();
		} else if(e.getSource() == bassPanel.highPassField) {
			try {
				float value = Float.parseFloat(bassPanel.highPassField.getText());

				// Values outside 300 to 2100 are not applied here. Focus moves to the slider
				// instead, so the field's focusLost handler shows the message and restores the
				// controls.
				if(value < 300 || value > 2100) {
					bassPanel.highPassSlider.grabFocus();
					return;
				}
				// The undo step is recorded only for a real change, and before the value is
				// overwritten, so the step holds the old frequency.
				if(settings.cutoffFrequency != value)
					CurvePoint.undoManager.storeUndo(new Object[] { settings }, "Undo Bass Frequency", CurvePoint.currentView, initialPresetName);
				// The slider only holds whole numbers, so 512.7 puts the slider at 512, while the
				// next line keeps 512.7 in cutoffFrequency.
				bassPanel.highPassSlider.setValue((int)value);
				settings.cutoffFrequency = value;
				settings.filterReady = false;
			} catch(NumberFormatException exception) {
				bassPanel.highPassSlider.grabFocus();
			}
		} else if(e.getSource() == leftChannel.invertCheckBox) {
			// Returns without an undo step when the effect already matches the checkbox.
			if(settings.invertPhase == leftChannel.invertCheckBox.isSelected())
				return;
			CurvePoint.undoManager.storeUndo(new Object[] { settings }, "Undo Invert Chorus Channel", CurvePoint.currentView, initialPresetName);
			settings.invertPhase = leftChannel.invertCheckBox.isSelected();
		} else if(e.getSource() == rightChannel.invertCheckBox) {
			if(settings.currentInvertPhase == rightChannel.invertCheckBox.isSelected())
				return;
			CurvePoint.undoManager.storeUndo(new Object[] { settings }, "Undo Invert Chorus Channel", CurvePoint.currentView, initialPresetName);
			settings.currentInvertPhase = rightChannel.invertCheckBox.isSelected();
		} else if(e.getSource() == buttons.closeButton) {
			if(ignoreEvents)
				return;
			dispose();
		} else if(e.getSource() == presetPanel.saveButton) {
			if(ignoreEvents)
				return;
			final BassChorusDialog dialog = this;
			// The chooser opens in the presets folder under CurvePoint.dataDirectory.
			JFileChooser fileChooser = new JFileChooser((CurvePoint.dataDirectory + "presets" + File.separator));
			int returnValue;

			fileChooser.addChoosableFileFilter(new PresetFilter2(dialog, (byte) 0));
			returnValue = fileChooser.showSaveDialog(dialog);
			if(returnValue == JFileChooser.APPROVE_OPTION) {
				try {
					String filename = fileChooser.getSelectedFile().getPath();
					String presetName = fileChooser.getSelectedFile().getName();
					String extension;
					boolean alreadyExists = false;
					ObjectOutputStream presetStream;
					int separatorPosition = filename.lastIndexOf('.');
					String requiredExtension = "kp" + Integer.toString(2);

					// An extension counts only when the last dot is neither the first nor the last
					// character. For example, "warm" becomes "warm.kp2", "warm.txt" becomes
					// "warm.txt.kp2", and "warm.KP2" is kept as it is because the comparison is
					// done in lower case.
					if(separatorPosition > 0 && separatorPosition < filename.length() - 1)
						extension = filename.substring(separatorPosition + 1).toLowerCase();
					else
						extension = null;
					if(extension == null) {
						filename = filename + "." + requiredExtension;
						presetName = presetName + "." + requiredExtension;
					} else if(extension.equals(requiredExtension) == false) {
						filename = filename + "." + requiredExtension;
						presetName = presetName + "." + requiredExtension;
					}
					// Asks before overwriting an existing file, with No as the default choice. An
					// existing file is not added to the combo again, so the list gets no duplicate
					// entry.
					if((new File(filename)).exists()) {
						String[] options = { "Yes", "No" };
						int option = JOptionPane.showOptionDialog(dialog, "The specified file already exists.  Do you want to save over it?", "Save", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);

						if(option != JOptionPane.YES_OPTION)
							return;
						alreadyExists = true;
					}
					// The effect writes its own preset data through writeExtra, and the stream is
					// flushed and closed before the combo is touched.
					presetStream = new ObjectOutputStream(new FileOutputStream(filename));
					settings.writeExtra(presetStream);
					presetStream.flush();
					presetStream.close();
					if(alreadyExists == false)
						presetPanel.presetCombo.addItem(presetName);
					presetPanel.presetCombo.setEnabled(true);
					// When the combo was showing only the "None" placeholder, the new entry at
					// index 1 is selected and the placeholder removed. Changing the selection
					// fires the combo's action, which reloads the saved file through
					// loadPreset(true).
					if(presetPanel.presetCombo.getSelectedItem().equals("None"))
					{
						presetPanel.presetCombo.setSelectedIndex(1);
						presetPanel.presetCombo.removeItemAt(0);
					} else if(alreadyExists == false)
						presetPanel.presetCombo.setSelectedIndex(presetPanel.presetCombo.getItemCount() - 1);
				} catch(FileNotFoundException fe) {
					JOptionPane.showMessageDialog(dialog, "Detected an error when attempting to save the preset", "Error", JOptionPane.ERROR_MESSAGE);
				} catch(IOException ie) {
					JOptionPane.showMessageDialog(dialog, "Detected an error when attempting to save the preset", "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		} else if(e.getSource() == presetPanel.deleteButton) {
			if(ignoreEvents)
				return;
			final BassChorusDialog dialog = this;
			String selectedPreset;

			// getSelectedPreset can return null, which is reported the same way as a missing file.
			selectedPreset = presetPanel.getSelectedPreset();
			if(selectedPreset == null)
				JOptionPane.showMessageDialog(dialog, "Cannot find preset file", "Error", JOptionPane.ERROR_MESSAGE);
			else {
				File preset = new File(CurvePoint.dataDirectory + "presets" + File.separator + selectedPreset);

				if(preset.exists()) {
					String[] options = {"Yes", "No"};
					int option = JOptionPane.showOptionDialog(dialog, "This preset will no longer be available.  Do you want to continue?", "Continue", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);

					if(option == JOptionPane.YES_OPTION) {
						if(preset.delete() == false)
							JOptionPane.showMessageDialog(dialog, "Error deleting preset file", "Error", JOptionPane.ERROR_MESSAGE);
						// Removing the selected entry changes the selection, which fires the
						// combo's action and loads the preset that becomes selected. For the last
						// entry, the combo is disabled first, so loadPreset returns early when
						// "None" is swapped in. "None" is added before index 0 is removed, so the
						// combo is never empty.
						if(presetPanel.presetCombo.getItemCount() > 1)
							presetPanel.presetCombo.removeItemAt(presetPanel.presetCombo.getSelectedIndex());
						else {
							presetPanel.presetCombo.setEnabled(false);
							presetPanel.presetCombo.addItem("None");
							presetPanel.presetCombo.removeItemAt(0);
						}
					}
				} else
					JOptionPane.showMessageDialog(dialog, "Cannot find preset file", "Error", JOptionPane.ERROR_MESSAGE);
			}
		} else if(e.getSource() == presetPanel.presetCombo) {
			if(ignoreEvents)
				return;
			// Choosing a preset records an undo step and then replaces the effect's settings with
			// the file's contents.
			loadPreset(true);
		}
	}

	// Remember the values before editing so that focusLost can record an undo step
	@Override
	public final void focusGained(FocusEvent e) {
		// The voices count is stored in the float previousFirst and cast back to int in focusLost.
		if(e.getSource() == leftChannel.rateSpinner.getEditor().getComponent(0))
			previousFirst = settings.depth2;
		else if(e.getSource() == leftChannel.voicesSpinner.getEditor().getComponent(0))
			previousFirst = settings.voices;
		else if(e.getSource() == leftChannel.maxDelaySpinner.getEditor().getComponent(0)) {
			// Both delay bounds are saved because an edit to one can clamp the other in
			// stateChanged.
			previousFirst = settings.maxDelay;
			previousSecond = settings.minDelay;
		} else if(e.getSource() == leftChannel.minDelaySpinner.getEditor().getComponent(0)) {
			previousFirst = settings.minDelay;
			previousSecond = settings.maxDelay;
		} else if(e.getSource() == rightChannel.rateSpinner.getEditor().getComponent(0))
			previousFirst = settings.currentDepth;
		else if(e.getSource() == rightChannel.voicesSpinner.getEditor().getComponent(0))
			previousFirst = settings.currentVoices;
		else if(e.getSource() == rightChannel.maxDelaySpinner.getEditor().getComponent(0)) {
			previousFirst = settings.currentMaxDelay;
			previousSecond = settings.currentMinDelay;
		} else if(e.getSource() == rightChannel.minDelaySpinner.getEditor().getComponent(0)) {
			previousFirst = settings.currentMinDelay;
			previousSecond = settings.currentMaxDelay;
		} else if(e.getSource() == bassPanel.highPassSlider)
			previousPrecision = bassPanel.highPassSlider.getValue();
		else if(e.getSource() == bassPanel.precisionSlider)
			previousPrecision = bassPanel.precisionSlider.getValue();
	}

	@Override
	public final void focusLost(FocusEvent e) {
		// Reset on every focus loss. The error paths below set it again before their modal message
		// appears.
		ignoreEvents = false;
		// Repeats the rename done on Enter in actionPerformed, so a name is also applied when the
		// user just leaves the field.
		if(e.getSource() == presetPanel.nameField) {
			if(settings.getName().equals(presetPanel.nameField.getText()) == false)
				CurvePoint.undoManager.storeUndo(new Object[] { settings }, "Undo Bass Chorus Title", CurvePoint.currentView, initialPresetName);
			settings.setName(presetPanel.nameField.getText());
			if(changeCallback != null)
				changeCallback.refreshItems();
			if(closeCallback != null)
				closeCallback.refreshItems();
		} else if(e.getSource() == bassPanel.highPassField) {
			try {
				float value = Float.parseFloat(bassPanel.highPassField.getText());

				if(value < 300 || value > 2100) {
					// Set before the modal message so that actions fired while it is open are
					// ignored. update() then resets the field and slider from the effect, and
					// focus returns to the field.
					ignoreEvents = true;
					JOptionPane.showMessageDialog(this, "Please enter a number between 300 and 2100", "Error", JOptionPane.ERROR_MESSAGE);
					update();
					bassPanel.highPassField.grabFocus();
					return;
				}
				if(settings.cutoffFrequency != value)
					CurvePoint.undoManager.storeUndo(new Object[] { settings }, "Undo Bass Frequency", CurvePoint.currentView, initialPresetName);
				// setValue runs stateChanged when the slider value changes, which stores the
				// integer part. The next line then stores the full float value.
				bassPanel.highPassSlider.setValue((int)value);
				settings.cutoffFrequency = value;
			} catch(NumberFormatException exception) {
				ignoreEvents = true;
				JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
				update();
				bassPanel.highPassField.grabFocus();
			}
		} else if(e.getSource() == leftChannel.rateSpinner.getEditor().getComponent(0)) {
			float current = settings.depth2;

			// Put the old value back while the undo step is recorded, then restore the current one
			settings.depth2 = previousFirst;
			CurvePoint.undoManager.storeUndo(new Object[] { settings }, "Undo Chorus Rate", CurvePoint.currentView, initialPresetName);
			settings.depth2 = current;
		} else if(e.getSource() == leftChannel.voicesSpinner.getEditor().getComponent(0)) {
			int current = settings.voices;

			settings.voices = (int)previousFirst;
			CurvePoint.undoManager.storeUndo(new Object[] { settings }, "Undo Chorus Voices", CurvePoint.currentView, initialPresetName);
			settings.voices = current;
		} else if(e.getSource() == leftChannel.maxDelaySpinner.getEditor().getComponent(0)) {
			// Both bounds are swapped back for the snapshot, because a clamp may have moved the
			// other one. For example, with max 30 and min 20 saved on focus, typing a max of 10
			// clamps the min to 10. The undo step holds 30 and 20, and then 10 and 10 are
			// restored.
			int currentFirst = settings.maxDelay, currentSecond = settings.minDelay;

			settings.maxDelay = (int)previousFirst;
			settings.minDelay = (int)previousSecond;
			CurvePoint.undoManager.storeUndo(new Object[] { settings }, "Undo Chorus Maximum Delay", CurvePoint.currentView, initialPresetName);
			settings.maxDelay = currentFirst;
			settings.minDelay = currentSecond;
		} else if(e.getSource() == leftChannel.minDelaySpinner.getEditor().getComponent(0)) {
			int currentFirst = settings.minDelay, currentSecond = settings.maxDelay;

			settings.minDelay = (int)previousFirst;
			settings.maxDelay = (int)previousSecond;
			CurvePoint.undoManager.storeUndo(new Object[] { settings }, "Undo Chorus Minimum Delay", CurvePoint.currentView, initialPresetName);
			settings.minDelay = currentFirst;
			settings.maxDelay = currentSecond;
		} else if(e.getSource() == rightChannel.rateSpinner.getEditor().getComponent(0)) {
			float current = settings.currentDepth;

			settings.currentDepth = previousFirst;
			CurvePoint.undoManager.storeUndo(new Object[] { settings }, "Undo Chorus Rate", CurvePoint.currentView, initialPresetName);
			settings.currentDepth = current;
		} else if(e.getSource() == rightChannel.voicesSpinner.getEditor().getComponent(0)) {
			int current = settings.currentVoices;

			settings.currentVoices = (int)previousFirst;
			CurvePoint.undoManager.storeUndo(new Object[] { settings }, "Undo Chorus Voices", CurvePoint.currentView, initialPresetName);
			settings.currentVoices = current;
		} else if(e.getSource() == rightChannel.maxDelaySpinner.getEditor().getComponent(0)) {
			int currentFirst = settings.currentMaxDelay, currentSecond = settings.currentMinDelay;

			settings.currentMaxDelay = (int)previousFirst;
			settings.currentMinDelay = (int)previousSecond;
			CurvePoint.undoManager.storeUndo(new Object[] { settings }, "Undo Chorus Maximum Delay", CurvePoint.currentView, initialPresetName);
			settings.currentMaxDelay = currentFirst;
			settings.currentMinDelay = currentSecond;
		} else if(e.getSource() == rightChannel.minDelaySpinner.getEditor().getComponent(0)) {
			int currentFirst = settings.currentMinDelay, currentSecond = settings.currentMaxDelay;

			settings.currentMinDelay = (int)previousFirst;
			settings.currentMaxDelay = (int)previousSecond;
			CurvePoint.undoManager.storeUndo(new Object[] { settings }, "Undo Chorus Minimum Delay", CurvePoint.currentView, initialPresetName);
			settings.currentMinDelay = currentFirst;
			settings.currentMaxDelay = currentSecond;
		} else if(e.getSource() == bassPanel.highPassSlider) {
			int current = bassPanel.highPassSlider.getValue();

			// An undo step is recorded only if the slider moved while it had focus. For example,
			// focus gained at 800 and lost at 1200 records 800 and then restores 1200.
			if(current != previousPrecision) {
				settings.cutoffFrequency = previousPrecision;
				CurvePoint.undoManager.storeUndo(new Object[] { settings }, "Undo Bass Frequency", CurvePoint.currentView, initialPresetName);
				settings.cutoffFrequency = current;
			}
		} else if(e.getSource() == bassPanel.precisionSlider) {
			int current = bassPanel.precisionSlider.getValue();

			if(current != previousPrecision) {
				// The saved raw slider value is converted the same way stateChanged converts it.
				// Slider values of 350 on focus and 500 on leaving record sweepPeriod 500 and then
				// restore 350.
				settings.sweepPeriod = 850 - previousPrecision;
				CurvePoint.undoManager.storeUndo(new Object[] { settings }, "Undo Bass Chorus Precision", CurvePoint.currentView, initialPresetName);
				settings.sweepPeriod = 850 - bassPanel.precisionSlider.getValue();
			}
		}
	}

	@Override
	public final void itemStateChanged(ItemEvent e) {
		// update() calls setSelected with the effect's own values, and the ItemEvent this fires
		// returns at these equality guards, so no undo step is recorded.
		if(e.getSource() == options.bypassCheckBox) {
			if(settings.isEnabled() == options.bypassCheckBox.isSelected())
				return;
			CurvePoint.undoManager.storeUndo(new Object[] { settings }, "Undo Chorus Bypass", CurvePoint.currentView, initialPresetName);
			settings.setEnabled(options.bypassCheckBox.isSelected());
		} else if(e.getSource() == options.lockChannelsCheckBox) {
			// The lock state is kept on the effect through isVisible and setVisible.
			if(settings.isVisible() == options.lockChannelsCheckBox.isSelected())
				return;
			CurvePoint.undoManager.storeUndo(new Object[] { settings }, "Undo Chorus Lock Channels", CurvePoint.currentView, initialPresetName);
			settings.setVisible(options.lockChannelsCheckBox.isSelected());
			// Turning the lock on copies the left channel to the right, in both the spinners and
			// the current fields. Turning it off leaves both sides as they are.
			if(options.lockChannelsCheckBox.isSelected()) {
				rightChannel.rateSpinner.setValue(leftChannel.rateSpinner.getValue());
				rightChannel.voicesSpinner.setValue(leftChannel.voicesSpinner.getValue());
				rightChannel.maxDelaySpinner.setValue(leftChannel.maxDelaySpinner.getValue());
				rightChannel.minDelaySpinner.setValue(leftChannel.minDelaySpinner.getValue());
				settings.currentDepth = ((Number)leftChannel.rateSpinner.getValue()).floatValue();
				settings.currentVoices = ((Number)leftChannel.voicesSpinner.getValue()).intValue();
				settings.currentMaxDelay = ((Number)leftChannel.maxDelaySpinner.getValue()).intValue();
				settings.currentMinDelay = ((Number)leftChannel.minDelaySpinner.getValue()).intValue();
			}
			// Both flags are cleared whichever way the lock changes.
			settings.delaysGenerated = false;
			settings.ratesGenerated = false;
		}
	}

	private void loadPreset(boolean addtoUndoArray) {
		// A disabled combo is showing the "None" placeholder, so there is no file to read.
		if(presetPanel.presetCombo.isEnabled() == false)
			return;
		// The undo step is recorded before reading, so it holds the settings from before the
		// preset.
		if(addtoUndoArray)
			CurvePoint.undoManager.storeUndo(new Object[] { settings }, "Undo Bass Chorus Preset", CurvePoint.currentView, initialPresetName);
		String selectedPreset = presetPanel.getSelectedPreset();

		try {
			// The file name comes from the combo and is resolved against the presets folder.
			// readExtra fills the effect from the stream.
			ObjectInputStream file = new ObjectInputStream(new FileInputStream(CurvePoint.dataDirectory + "presets" + File.separator + selectedPreset));
			settings.readExtra(file);
			file.close();
			// update() pushes the loaded values into the controls. The three flags are then
			// cleared so delays, rates and the filter are all rebuilt from the new values.
			update();
			settings.delaysGenerated = false;
			settings.ratesGenerated = false;
			settings.filterReady = false;
		} catch(IOException exception) {
			JOptionPane.showMessageDialog(this, "Detected an error when attempting to read the preset", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public final void update() {
		presetPanel.nameField.setText(settings.getName());
		options.lockChannelsCheckBox.setSelected(settings.isVisible());
		leftChannel.maxDelaySpinner.setValue(new Integer(settings.maxDelay));
		leftChannel.minDelaySpinner.setValue(new Integer(settings.minDelay));
		leftChannel.voicesSpinner.setValue(new Integer(settings.voices));
		leftChannel.rateSpinner.setValue(new Float(settings.depth2));
		leftChannel.invertCheckBox.setSelected(settings.invertPhase);
		rightChannel.maxDelaySpinner.setValue(new Integer(settings.currentMaxDelay));
		rightChannel.minDelaySpinner.setValue(new Integer(settings.currentMinDelay));
		rightChannel.voicesSpinner.setValue(new Integer(settings.currentVoices));
		rightChannel.rateSpinner.setValue(new Float(settings.currentDepth));
		rightChannel.invertCheckBox.setSelected(settings.currentInvertPhase);
		// The slider and the field show only the integer part of cutoffFrequency.
		bassPanel.highPassSlider.setValue((int)settings.cutoffFrequency);
		bassPanel.highPassField.setText(Integer.toString((int)settings.cutoffFrequency));
		options.bypassCheckBox.setSelected(settings.isEnabled());
		// This reverses the mapping in stateChanged: a sweepPeriod of 500 puts the slider at 850 -
		// 500 = 350.
		bassPanel.precisionSlider.setValue(850 - (int)settings.sweepPeriod);
	}
}
