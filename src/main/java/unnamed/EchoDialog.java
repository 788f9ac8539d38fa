/*
 * Swing dialog that edits an EchoEffect in place: per-channel delay, decay and polarity, the
 * repetition count, bypass and channel lock, plus saving, deleting and loading preset files.
 * Sliders and the spinner write into the effect on every change through stateChanged. Text fields
 * commit on Enter through actionPerformed or on focus loss through focusLost, and only the
 * focus-loss path reports bad input. For slider and spinner drags, focusGained remembers the
 * starting value so focusLost can record one undo step for the whole drag. update() copies the
 * effect back into every control; it runs at construction, after a preset loads and after rejected
 * input.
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
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * One object listens to all of its own controls, and every handler picks its branch by comparing
 * the event source by identity.
 */
public final class EchoDialog extends ChildDialog implements Refreshable, ActionListener, FocusListener, ItemListener,
	ChangeListener
{

	/**
	 * The effect being edited; handlers change its fields directly, and every storeUndo call
	 * snapshots it in a one-element array.
	 */
	private EchoEffect echo;

	private EffectList changeCallback; // for updating parent EffectList
	/**
	 * Like changeCallback, refreshed after the effect's name changes; either one may be null.
	 */
	private EffectComboBox closeCallback;
	/**
	 * While true, the close, save, delete and preset-combo actions return at once; focusLost
	 * clears it as its first step.
	 */
	private boolean suppressing; // set while an invalid entry is being reported
	/**
	 * Passed as the last argument of every storeUndo call; null unless the constructor got an
	 * undoLabel.
	 */
	private String undoName;
	/**
	 * Values captured in focusGained and compared in focusLost; all four sliders share savedValue,
	 * since only one component holds focus at a time.
	 */
	private int savedValue, savedRepeats;

	/**
	 * Each channel panel exposes a delay slider and field, a decay slider and field, and an invert
	 * box, and this dialog is registered on all of them.
	 */
	DelaySettingsPanel leftChannel, rightChannel;
	ChannelOptionsPanel options;
	CloseButtonPanel escapePanel;
	EchoRepetitionPanel repeatsPanel;
	PresetPanel presetPanel;

	/**
	 * Lays out a grid with the preset panel and close button on top and the two channel panels and
	 * an options column below. With preset true, the selected preset file is loaded into the
	 * effect without an undo step; otherwise the controls show the effect's current values.
	 */
	public EchoDialog(EchoEffect echo, String title, EffectList changeCaller, EffectComboBox closeCaller, boolean preset,
			String undoLabel)
	{
		super(CurvePoint.frame, echo);
		DismissDialogAction dismiss = new DismissDialogAction(this);

		this.setTitle("Echo");

		this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

		java.awt.GridBagLayout grid;
		java.awt.GridBagConstraints constraint;

		grid = new java.awt.GridBagLayout();
		constraint = new java.awt.GridBagConstraints();

		this.getContentPane().setLayout(grid);

		// Preset Panel
		this.presetPanel = new PresetPanel(title, echo);
		this.presetPanel.nameField.addActionListener(this);
		this.presetPanel.nameField.addFocusListener(this);
		this.presetPanel.saveButton.addActionListener(this);
		this.presetPanel.deleteButton.addActionListener(this);
		this.presetPanel.presetCombo.addActionListener(this);
		
		// One constraint object is reused for every top-level cell, so any field set here (fill,
		// anchor, insets) carries over to later cells unless it is reset.
		constraint.gridx = 0;
		constraint.gridy = 0;
		constraint.weightx = 1;
		constraint.fill = GridBagConstraints.BOTH;
		constraint.anchor = GridBagConstraints.NORTHWEST;
		constraint.insets.top = 5;
		constraint.insets.left = 5;
		grid.setConstraints(this.presetPanel, constraint);
		this.getContentPane().add(this.presetPanel);
		
		JPanel panel = new JPanel();

		java.awt.GridBagLayout grid2 = new java.awt.GridBagLayout();
		java.awt.GridBagConstraints constraint2 = new java.awt.GridBagConstraints();

		panel.setLayout(grid2);

		// Left channel settings panel
		this.leftChannel = new DelaySettingsPanel("Left channel");
		this.leftChannel.addActionListener(this);
		this.leftChannel.addChangeListener(this);
		this.leftChannel.addFocusListeners(this);
		constraint2.gridx = 0;
		constraint2.gridy = 0;
		constraint2.weightx = 1;
		constraint2.weighty = 1;
		constraint2.anchor = GridBagConstraints.NORTHWEST;
		constraint2.fill = GridBagConstraints.BOTH;
		grid2.setConstraints(this.leftChannel, constraint2);
		panel.add(this.leftChannel);

		// Right channel settings panel
		this.rightChannel = new DelaySettingsPanel("Right channel");
		this.rightChannel.addActionListener(this);
		this.rightChannel.addChangeListener(this);
		this.rightChannel.addFocusListeners(this);
		// Only gridx changes, so the right panel inherits the left panel's weights and fill and
		// both columns share extra width equally.
		constraint2.gridx = 1;
		grid2.setConstraints(this.rightChannel, constraint2);
		panel.add(this.rightChannel);

		// Left channel, right channel
		constraint.gridx = 0;
		constraint.gridy = 1;
		constraint.weighty = 1;
		constraint.insets.bottom = 5;
		grid.setConstraints(panel, constraint);
		this.getContentPane().add(panel);

		// Close button panel
		this.escapePanel = new CloseButtonPanel();
		this.escapePanel.closeButton.addActionListener(this);
		// The binding goes in the window-wide input map, so Escape runs the dismiss action
		// wherever focus is inside the dialog.
		this.escapePanel.closeButton.getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				javax.swing.KeyStroke.getKeyStroke("ESCAPE"), "pressed ESCAPE");
		this.escapePanel.closeButton.getActionMap().put("pressed ESCAPE", dismiss);
		// Second column of the top row; zero weights keep the close-button column from taking
		// spare space.
		constraint.gridx = 1;
		constraint.gridy = 0;
		constraint.weightx = 0;
		constraint.weighty = 0;
		constraint.insets.bottom = 0;
		constraint.insets.top = 5;
		constraint.insets.right = 5;
		constraint.insets.left = 10;
		grid.setConstraints(this.escapePanel, constraint);
		this.getContentPane().add(this.escapePanel);

		// Right side panel (checkboxes, etc)
		panel = new JPanel();
		grid2 = new java.awt.GridBagLayout();
		constraint2 = new java.awt.GridBagConstraints();
		panel.setLayout(grid2);

		// Channel options
		this.options = new ChannelOptionsPanel();
		this.options.addItemListener(this);
		constraint2.gridx = 0;
		constraint2.gridy = 0;
		constraint2.weightx = 1;
		constraint2.weighty = 0;
		constraint2.anchor = GridBagConstraints.NORTHWEST;
		constraint2.fill = GridBagConstraints.BOTH;
		grid2.setConstraints(this.options, constraint2);
		panel.add(this.options);

		// Number of repetitions panel
		this.repeatsPanel = new EchoRepetitionPanel(this);
		// Focus events come from the editor's first child rather than the spinner, so focusGained
		// and focusLost compare their source against that same component.
		this.repeatsPanel.repetitionSpinner.addChangeListener(this);
		this.repeatsPanel.repetitionSpinner.getEditor().getComponent(0).addFocusListener(this);
		constraint2.gridy = 1;
		constraint2.insets.top = 5;
		grid2.setConstraints(this.repeatsPanel, constraint2);
		panel.add(this.repeatsPanel);

		// Dummy panel so that others are pushed up
		JPanel dummy = new JPanel();
		constraint2.gridy = 2;
		constraint2.weighty = 1;
		grid2.setConstraints(dummy, constraint2);
		panel.add(dummy);

		// Stick this whole panel in too
		constraint.gridx = 1;
		constraint.gridy = 1;
		constraint.weighty = 1;
		constraint.insets.bottom = 5;
		constraint.anchor = GridBagConstraints.NORTH;
		grid.setConstraints(panel, constraint);
		this.getContentPane().add(panel);

		this.setFocusTraversalPolicy(new FocusOrderPolicy3(this));

		// These must be assigned before loadPreset/update below: slider setValue calls there fire
		// stateChanged, which writes into this.echo. Checkbox setSelected calls fire
		// itemStateChanged, whose equality checks return before any undo step is stored.
		this.echo = echo;
		this.changeCallback = changeCaller;
		this.closeCallback = closeCaller;

		this.savedValue = this.savedRepeats = 0;
		this.undoName = null;
		// undoName stays null when no label is given.
		if (undoLabel != null)
			this.undoName = new String(undoLabel);

		// Load the parameters
		if (preset)
			this.loadPreset(false);
		else
			this.update();

		this.suppressing = false;

		this.pack();
	}

	/**
	 * Live path for the sliders and spinner, with no undo recording; focusLost stores one step per
	 * drag. A delay tick is stored divided by 1000 (slider 250 gives 0.25f), and a decay tick is
	 * divided by 100 (slider 40 gives 0.4f).
	 */
	@Override
	public final void stateChanged(ChangeEvent e)
	{
		int value;

		if (e.getSource() == this.leftChannel.delaySlider)
		{
			value = this.leftChannel.delaySlider.getValue();

			this.leftChannel.delayField.setText(Integer.toString(value));
			this.echo.leftDelay = value / 1000.0f;

			// With the lock on, setting the other slider fires this method again for it, and that
			// call sets this slider to the same value. The bounce stops there because setValue
			// with an unchanged value fires no change event.
			if (this.options.lockChannelsCheckBox.isSelected())
			{
				this.rightChannel.delayField.setText(Integer.toString(value));
				this.rightChannel.delaySlider.setValue(value);
				this.echo.rightDelay = value / 1000.0f;
			}
		}

		else if (e.getSource() == this.rightChannel.delaySlider)
		{
			value = this.rightChannel.delaySlider.getValue();

			this.rightChannel.delayField.setText(Integer.toString(value));
			this.echo.rightDelay = value / 1000.0f;

			if (this.options.lockChannelsCheckBox.isSelected())
			{
				this.leftChannel.delayField.setText(Integer.toString(value));
				this.leftChannel.delaySlider.setValue(value);
				this.echo.leftDelay = value / 1000.0f;
			}
		}

		else if (e.getSource() == this.leftChannel.decaySlider)
		{
			value = this.leftChannel.decaySlider.getValue();

			this.leftChannel.decayField.setText(Integer.toString(value));
			this.echo.leftDecay = value / 100.0f;

			if (this.options.lockChannelsCheckBox.isSelected())
			{
				this.rightChannel.decayField.setText(Integer.toString(value));
				this.rightChannel.decaySlider.setValue(value);
				this.echo.rightDecay = value / 100.0f;
			}
		}

		else if (e.getSource() == this.rightChannel.decaySlider)
		{
			value = this.rightChannel.decaySlider.getValue();

			this.rightChannel.decayField.setText(Integer.toString(value));
			this.echo.rightDecay = value / 100.0f;

			if (this.options.lockChannelsCheckBox.isSelected())
			{
				this.leftChannel.decayField.setText(Integer.toString(value));
				this.leftChannel.decaySlider.setValue(value);
				this.echo.leftDecay = value / 100.0f;
			}
		}

		else if (e.getSource() == this.repeatsPanel.repetitionSpinner)
		{
			// The spinner holds Integer values, as update() sets them, so the cast matches.
			value = ((Integer) this.repeatsPanel.repetitionSpinner.getValue()).intValue();

			this.echo.echoCount = value;
		}
	}

	/**
	 * Commit path for Enter in the text fields, the invert boxes, and the close, save, delete and
	 * preset-combo controls. A field stores an undo step only when its parsed value differs from
	 * the effect's, then updates the slider and the effect. Bad text here only moves focus to the
	 * slider, and the focusLost that follows on the field shows the error.
	 */
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == this.presetPanel.nameField)
		{
			// The snapshot is taken before setName, so undo restores the old title.
			if (!this.echo.getName().equals(this.presetPanel.nameField.getText()))
			{
				Object[] echoArray = { this.echo };
				CurvePoint.undoManager.storeUndo(echoArray, "Undo Echo Title", CurvePoint.currentView, this.undoName);
			}

			this.echo.setName(this.presetPanel.nameField.getText());
			// Both callbacks are refreshed so any list showing the effect's name picks up the new
			// title.
			if (this.changeCallback != null)
				this.changeCallback.refreshItems();
			if (this.closeCallback != null)
				this.closeCallback.refreshItems();
		}

		else if (e.getSource() == this.leftChannel.delayField)
		{
			try
			{
				String s = this.leftChannel.delayField.getText();

				// The cast truncates toward zero, so "12.9" gives 12 and "-0.5" gives 0, which
				// passes the 0..1000 check.
				int value = (int) Float.parseFloat(s);
				if (value < 0 | value > 1000)
				{
					this.leftChannel.delaySlider.grabFocus();
					return;
				}

				// Re-entering the value already held adds no undo step.
				if (this.echo.leftDelay != (value / 1000.0f))
				{
					Object[] echoArray = { this.echo };
					CurvePoint.undoManager.storeUndo(echoArray, "Undo Echo Delay", CurvePoint.currentView, this.undoName);
				}

				// If the slider value changes, stateChanged rewrites the field from it, so "12.9"
				// is shown as 12.
				this.leftChannel.delaySlider.setValue(value);
				this.echo.leftDelay = value / 1000.0f;

				// The other channel receives the raw text s, not the truncated number.
				if (this.options.lockChannelsCheckBox.isSelected())
				{
					this.rightChannel.delayField.setText(s);
					this.rightChannel.delaySlider.setValue(value);
					this.echo.rightDelay = value / 1000.0f;
				}
			}

			catch (java.lang.NumberFormatException exception)
			{
				this.leftChannel.delaySlider.grabFocus();
			}
		}

		else if (e.getSource() == this.rightChannel.delayField)
		{
			try
			{
				String s = this.rightChannel.delayField.getText();

				int value = (int) Float.parseFloat(s);
				if (value < 0 | value > 1000)
				{
					this.rightChannel.delaySlider.grabFocus();
					return;
				}

				if (this.echo.rightDelay != (value / 1000.0f))
				{
					Object[] echoArray = { this.echo };
					CurvePoint.undoManager.storeUndo(echoArray, "Undo Echo Delay", CurvePoint.currentView, this.undoName);
				}

				this.rightChannel.delaySlider.setValue(value);
				this.echo.rightDelay = value / 1000.0f;

				if (this.options.lockChannelsCheckBox.isSelected())
				{
					this.leftChannel.delayField.setText(s);
					this.leftChannel.delaySlider.setValue(value);
					this.echo.leftDelay = value / 1000.0f;
				}
			}

			catch (java.lang.NumberFormatException exception)
			{
				this.rightChannel.delaySlider.grabFocus();
			}
		}

		else if (e.getSource() == this.leftChannel.decayField)
		{
			try
			{
				String s = this.leftChannel.decayField.getText();

				int value = (int) Float.parseFloat(s);
				// Decay fields accept 0..100, and the effect stores the value divided by 100.
				if (value < 0 | value > 100)
				{
					this.leftChannel.decaySlider.grabFocus();
					return;
				}

				if (this.echo.leftDecay != (value / 100.0f))
				{
					Object[] echoArray = { this.echo };
					CurvePoint.undoManager.storeUndo(echoArray, "Undo Echo Decay", CurvePoint.currentView, this.undoName);
				}

				this.leftChannel.decaySlider.setValue(value);
				this.echo.leftDecay = value / 100.0f;

				if (this.options.lockChannelsCheckBox.isSelected())
				{
					this.rightChannel.decayField.setText(s);
					this.rightChannel.decaySlider.setValue(value);
					this.echo.rightDecay = value / 100.0f;
				}
			}

			catch (java.lang.NumberFormatException exception)
			{
				this.leftChannel.decaySlider.grabFocus();
			}
		}

		else if (e.getSource() == this.rightChannel.decayField)
		{
			try
			{
				String s = this.rightChannel.decayField.getText();

				int value = (int) Float.parseFloat(s);
				if (value < 0 | value > 100)
				{
					this.rightChannel.decaySlider.grabFocus();
					return;
				}

				if (this.echo.rightDecay != (value / 100.0f))
				{
					Object[] echoArray = { this.echo };
					CurvePoint.undoManager.storeUndo(echoArray, "Undo Echo Decay", CurvePoint.currentView, this.undoName);
				}

				this.rightChannel.decaySlider.setValue(value);
				this.echo.rightDecay = value / 100.0f;

				if (this.options.lockChannelsCheckBox.isSelected())
				{
					this.leftChannel.decayField.setText(s);
					this.leftChannel.decaySlider.setValue(value);
					this.echo.leftDecay = value / 100.0f;
				}
			}

			catch (java.lang.NumberFormatException exception)
			{
				this.rightChannel.decaySlider.grabFocus();
			}
		}

		else if (e.getSource() == this.leftChannel.invertCheckBox)
		{
			// An undo step is stored only when the box and the effect's flag differ.
			if (this.echo.leftInvert == this.leftChannel.invertCheckBox.isSelected())
				return;

			Object[] echoArray = { this.echo };
			CurvePoint.undoManager.storeUndo(echoArray, "Undo Echo Polarity", CurvePoint.currentView, this.undoName);

			this.echo.leftInvert = this.leftChannel.invertCheckBox.isSelected();
		}

		else if (e.getSource() == this.rightChannel.invertCheckBox)
		{
			if (this.echo.rightInvert == this.rightChannel.invertCheckBox.isSelected())
				return;

			Object[] echoArray = { this.echo };
			CurvePoint.undoManager.storeUndo(echoArray, "Undo Echo Polarity", CurvePoint.currentView, this.undoName);

			this.echo.rightInvert = this.rightChannel.invertCheckBox.isSelected();
		}

		else if (e.getSource() == this.escapePanel.closeButton)
		{
			// Clicking Close while a field holds bad text first fires that field's focusLost,
			// which sets suppressing and shows the error, so this click is ignored.
			if (this.suppressing)
				return;

			this.dispose();
		}

		else if (e.getSource() == this.presetPanel.saveButton)
		{
			if (this.suppressing)
				return;

			// Opens a chooser in the presets directory under CurvePoint.dataDirectory. The
			// expected extension is "kp3", checked without regard to case; "hall.txt" is saved as
			// "hall.txt.kp3", while "Hall.KP3" is kept as is.
			EchoDialog parent = this;
			JFileChooser saveDialog;
			saveDialog = new JFileChooser(CurvePoint.dataDirectory + "presets" + File.separator);
			saveDialog.addChoosableFileFilter(new PresetFileFilter(parent));

			int returnVal = saveDialog.showSaveDialog(parent);
			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				try
				{
					String filename = saveDialog.getSelectedFile().getPath();
					String bareFilename = saveDialog.getSelectedFile().getName();
					String extension = null;
					int i = filename.lastIndexOf('.');

					String expected = new String("kp" + Integer.toString(3));
					// The dot is searched in the whole path, and a dot in the last position counts
					// as no extension.
					if (i > 0 && i < filename.length() - 1)
						extension = filename.substring(i + 1).toLowerCase();

					// If the file has no preset extension, append it to the filename
					if (extension == null)
					{
						filename += ".";
						bareFilename += ".";
						filename += expected;
						bareFilename += expected;
					}

					else
					{
						if (!extension.equals(expected))
						{
							filename += ".";
							bareFilename += ".";
							filename += expected;
							bareFilename += expected;
						}
					}

					// confirmation dialog
					int confirm = 0;
					File checkFile = new File(filename);
					if (checkFile.exists())
					{
						Object[] options = { "Yes", "No" };
						int n = JOptionPane.showOptionDialog(parent,
								"The specified file already exists.  Do you want to save over it?", "Save",
								JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);
						if (n != JOptionPane.YES_OPTION)
							return;
						confirm = 1;
					}

					// writeExtra writes the effect's settings to an object stream; loadPreset
					// reads them back with readExtra in the same format.
					java.io.FileOutputStream f_out = new java.io.FileOutputStream(filename);
					java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(f_out);
					parent.echo.writeExtra(out);
					out.flush();
					out.close();

					// get the name and add it to combo box
					if (confirm == 0)
					{
						parent.presetPanel.presetCombo.addItem(bareFilename);
					}

					// The combo holds a lone disabled "None" item when no presets exist. If a real
					// preset is selected, a new file is selected as the last entry; that selection
					// fires the combo's action, which loads it back through loadPreset(true).
					parent.presetPanel.presetCombo.setEnabled(true);
					if (!((String) parent.presetPanel.presetCombo.getSelectedItem()).equals("None"))
					{
						if (confirm == 0)
							parent.presetPanel.presetCombo.setSelectedIndex(parent.presetPanel.presetCombo
									.getItemCount() - 1);

						return;
					}

					// there was a none item, get rid of it
					// if new file exists and is selected
					parent.presetPanel.presetCombo.setSelectedIndex(1);
					parent.presetPanel.presetCombo.removeItemAt(0);
				}

				catch (FileNotFoundException exception)
				{
					JOptionPane.showMessageDialog(parent, "Detected an error when attempting to save the preset",
							"Error", JOptionPane.ERROR_MESSAGE);
					return;
				}

				catch (IOException exception)
				{
					JOptionPane.showMessageDialog(parent, "Detected an error when attempting to save the preset",
							"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		}

		else if (e.getSource() == this.presetPanel.deleteButton)
		{
			if (this.suppressing)
				return;

			// Deletes the file behind the selected preset after a Yes/No prompt that defaults to
			// No.
			EchoDialog parent = this;
			String filename = this.presetPanel.getSelectedPreset();

			if (filename == null)
			{
				JOptionPane.showMessageDialog(parent, "Cannot find preset file", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}

			File delFile = new File(CurvePoint.dataDirectory + "presets" + File.separator + filename);
			if (!delFile.exists())
			{
				JOptionPane.showMessageDialog(parent, "Cannot find preset file", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}

			// confirmation dialog
			Object[] options = { "Yes", "No" };
			int n = JOptionPane.showOptionDialog(parent, "This preset will no longer be available.  Do you want to continue?",
					"Continue", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);

			if (n != JOptionPane.YES_OPTION)
				return;

			// The combo entry is removed even when delete() returns false.
			if (!delFile.delete())
			{
				JOptionPane.showMessageDialog(parent, "Error deleting preset file", "Error", JOptionPane.ERROR_MESSAGE);
			}

			// get rid of the entry in the combo box
			if (parent.presetPanel.presetCombo.getItemCount() > 1) // there is no
																	// none option
			{
				parent.presetPanel.presetCombo.removeItemAt(parent.presetPanel.presetCombo
						.getSelectedIndex());
				return;
			}

			// there is one none option
			parent.presetPanel.presetCombo.setEnabled(false);
			parent.presetPanel.presetCombo.addItem("None");
			parent.presetPanel.presetCombo.removeItemAt(0);
		}

		else if (e.getSource() == this.presetPanel.presetCombo)
		{
			if (this.suppressing)
				return;

			// true records an undo step before the preset replaces the effect's values.
			this.loadPreset(true);
		}
	}

	/**
	 * Remembers where a drag or spin starts; focusLost compares the final value against it to
	 * decide whether an undo step is needed.
	 */
	@Override
	public final void focusGained(FocusEvent e)
	{
		if (e.getSource() == this.repeatsPanel.repetitionSpinner.getEditor().getComponent(0))
		{
			this.savedRepeats = ((Number) this.repeatsPanel.repetitionSpinner.getValue()).intValue();
		}

		else if (e.getSource() == this.leftChannel.delaySlider)
		{
			this.savedValue = this.leftChannel.delaySlider.getValue();
		}

		else if (e.getSource() == this.rightChannel.delaySlider)
		{
			this.savedValue = this.rightChannel.delaySlider.getValue();
		}

		else if (e.getSource() == this.leftChannel.decaySlider)
		{
			this.savedValue = this.leftChannel.decaySlider.getValue();
		}

		else if (e.getSource() == this.rightChannel.decaySlider)
		{
			this.savedValue = this.rightChannel.decaySlider.getValue();
		}
	}

	@Override
	public final void focusLost(FocusEvent e)
	{
		// Cleared first, so the flag stays set only from an error report to the next focus loss,
		// which covers the button actions fired in between.
		this.suppressing = false;

		if (e.getSource() == this.presetPanel.nameField)
		{
			if (!this.echo.getName().equals(this.presetPanel.nameField.getText()))
			{
				Object[] echoArray = { this.echo };
				CurvePoint.undoManager.storeUndo(echoArray, "Undo Echo Title", CurvePoint.currentView, this.undoName);
			}

			this.echo.setName(this.presetPanel.nameField.getText());
			if (this.changeCallback != null)
				this.changeCallback.refreshItems();
			if (this.closeCallback != null)
				this.closeCallback.refreshItems();
		}

		else if (e.getSource() == this.leftChannel.delayField)
		{
			try
			{
				String s = this.leftChannel.delayField.getText();

				int value = (int) Float.parseFloat(s);
				// Same commit as in actionPerformed, but out-of-range or non-numeric text shows a
				// message, update() puts the effect's value back into the field, and focus returns
				// to the field. For example, 1500 in a delay field brings up the 0..1000 message
				// and the field shows the old delay again.
				if (value < 0 | value > 1000)
				{
					this.suppressing = true;
					JOptionPane.showMessageDialog(this, "Please enter a number between 0 and 1000", "Error",
							JOptionPane.ERROR_MESSAGE);
					this.update();
					this.leftChannel.delayField.grabFocus();
					return;
				}

				if (this.echo.leftDelay != (value / 1000.0f))
				{
					Object[] echoArray = { this.echo };
					CurvePoint.undoManager.storeUndo(echoArray, "Undo Echo Delay", CurvePoint.currentView, this.undoName);
				}

				this.leftChannel.delaySlider.setValue(value);
				this.echo.leftDelay = value / 1000.0f;

				if (this.options.lockChannelsCheckBox.isSelected())
				{
					this.rightChannel.delayField.setText(s);
					this.rightChannel.delaySlider.setValue(value);
					this.echo.rightDelay = value / 1000.0f;
				}
			}

			catch (java.lang.NumberFormatException exception)
			{
				this.suppressing = true;
				JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
				this.update();
				this.leftChannel.delayField.grabFocus();
			}
		}

		else if (e.getSource() == this.rightChannel.delayField)
		{
			try
			{
				String s = this.rightChannel.delayField.getText();

				int value = (int) Float.parseFloat(s);
				if (value < 0 | value > 1000)
				{
					this.suppressing = true;
					JOptionPane.showMessageDialog(this, "Please enter a number between 0 and 1000", "Error",
							JOptionPane.ERROR_MESSAGE);
					this.update();
					this.rightChannel.delayField.grabFocus();
					return;
				}

				if (this.echo.rightDelay != (value / 1000.0f))
				{
					Object[] echoArray = { this.echo };
					CurvePoint.undoManager.storeUndo(echoArray, "Undo Echo Delay", CurvePoint.currentView, this.undoName);
				}

				this.rightChannel.delaySlider.setValue(value);
				this.echo.rightDelay = value / 1000.0f;

				if (this.options.lockChannelsCheckBox.isSelected())
				{
					this.leftChannel.delayField.setText(s);
					this.leftChannel.delaySlider.setValue(value);
					this.echo.rightDelay = value / 1000.0f;
				}
			}

			catch (java.lang.NumberFormatException exception)
			{
				this.suppressing = true;
				JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
				this.update();
				this.rightChannel.delayField.grabFocus();
			}
		}

		else if (e.getSource() == this.leftChannel.decayField)
		{
			try
			{
				String s = this.leftChannel.decayField.getText();

				int value = (int) Float.parseFloat(s);
				if (value < 0 | value > 100)
				{
					this.suppressing = true;
					JOptionPane.showMessageDialog(this, "Please enter a number between 0 and 100", "Error",
							JOptionPane.ERROR_MESSAGE);
					this.update();
					this.leftChannel.decayField.grabFocus();
					return;
				}

				if (this.echo.leftDecay != (value / 100.0f))
				{
					Object[] echoArray = { this.echo };
					CurvePoint.undoManager.storeUndo(echoArray, "Undo Echo Decay", CurvePoint.currentView, this.undoName);
				}

				this.leftChannel.decaySlider.setValue(value);
				this.echo.leftDecay = value / 100.0f;

				if (this.options.lockChannelsCheckBox.isSelected())
				{
					this.rightChannel.decayField.setText(s);
					this.rightChannel.decaySlider.setValue(value);
					this.echo.rightDecay = value / 100.0f;
				}
			}

			catch (java.lang.NumberFormatException exception)
			{
				this.suppressing = true;
				JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
				this.update();
				this.leftChannel.decayField.grabFocus();
			}
		}

		else if (e.getSource() == this.rightChannel.decayField)
		{
			try
			{
				String s = this.rightChannel.decayField.getText();

				int value = (int) Float.parseFloat(s);
				if (value < 0 | value > 100)
				{
					this.suppressing = true;
					JOptionPane.showMessageDialog(this, "Please enter a number between 0 and 100", "Error",
							JOptionPane.ERROR_MESSAGE);
					this.update();
					this.rightChannel.decayField.grabFocus();
					return;
				}

				if (this.echo.rightDecay != (value / 100.0f))
				{
					Object[] echoArray = { this.echo };
					CurvePoint.undoManager.storeUndo(echoArray, "Undo Echo Decay", CurvePoint.currentView, this.undoName);
				}

				this.rightChannel.decaySlider.setValue(value);
				this.echo.rightDecay = value / 100.0f;

				if (this.options.lockChannelsCheckBox.isSelected())
				{
					this.leftChannel.decayField.setText(s);
					this.leftChannel.decaySlider.setValue(value);
					this.echo.leftDecay = value / 100.0f;
				}
			}

			catch (java.lang.NumberFormatException exception)
			{
				this.suppressing = true;
				JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
				this.update();
				this.rightChannel.decayField.grabFocus();
			}
		}

		else if (e.getSource() == this.repeatsPanel.repetitionSpinner.getEditor().getComponent(0))
		{
			if (this.echo.echoCount != this.savedRepeats)
			{
				this.echo.echoCount = this.savedRepeats;
				Object[] echoArray = { this.echo };
				CurvePoint.undoManager.storeUndo(echoArray, "Undo Echo Maximum Repetitions", CurvePoint.currentView, this.undoName);
				this.echo.echoCount = ((Number) this.repeatsPanel.repetitionSpinner.getValue()).intValue();
			}
		}

		else if (e.getSource() == this.leftChannel.delaySlider)
		{
			// Same one-step undo trick as the spinner: the effect briefly gets savedValue/1000
			// back (on both channels when locked), is snapshotted, then gets the current value.
			int value = this.leftChannel.delaySlider.getValue();

			if (value != this.savedValue)
			{
				this.echo.leftDelay = this.savedValue / 1000.0f;
				if (this.options.lockChannelsCheckBox.isSelected())
				{
					this.echo.rightDelay = this.savedValue / 1000.0f;
				}

				Object[] echoArray = { this.echo };
				CurvePoint.undoManager.storeUndo(echoArray, "Undo Delay Amount", CurvePoint.currentView, this.undoName);

				this.echo.leftDelay = value / 1000.0f;
				if (this.options.lockChannelsCheckBox.isSelected())
				{
					this.echo.rightDelay = value / 1000.0f;
				}
			}
		}

		else if (e.getSource() == this.rightChannel.delaySlider)
		{
			int value = this.rightChannel.delaySlider.getValue();

			if (value != this.savedValue)
			{
				this.echo.rightDelay = this.savedValue / 1000.0f;
				if (this.options.lockChannelsCheckBox.isSelected())
				{
					this.echo.leftDelay = this.savedValue / 1000.0f;
				}

				Object[] echoArray = { this.echo };
				CurvePoint.undoManager.storeUndo(echoArray, "Undo Delay Amount", CurvePoint.currentView, this.undoName);

				this.echo.rightDelay = value / 1000.0f;
				if (this.options.lockChannelsCheckBox.isSelected())
				{
					this.echo.leftDelay = value / 1000.0f;
				}
			}
		}

		else if (e.getSource() == this.leftChannel.decaySlider)
		{
			// Decay sliders use the same sequence, with the value divided by 100.
			int value = this.leftChannel.decaySlider.getValue();

			if (value != this.savedValue)
			{
				this.echo.leftDecay = this.savedValue / 100.0f;
				if (this.options.lockChannelsCheckBox.isSelected())
				{
					this.echo.rightDecay = this.savedValue / 100.0f;
				}

				Object[] echoArray = { this.echo };
				CurvePoint.undoManager.storeUndo(echoArray, "Undo Delay Decay", CurvePoint.currentView, this.undoName);

				this.echo.leftDecay = value / 100.0f;
				if (this.options.lockChannelsCheckBox.isSelected())
				{
					this.echo.rightDecay = value / 100.0f;
				}
			}
		}

		else if (e.getSource() == this.rightChannel.decaySlider)
		{
			int value = this.rightChannel.decaySlider.getValue();

			if (value != this.savedValue)
			{
				this.echo.rightDecay = this.savedValue / 100.0f;
				if (this.options.lockChannelsCheckBox.isSelected())
				{
					this.echo.leftDecay = this.savedValue / 100.0f;
				}

				Object[] echoArray = { this.echo };
				CurvePoint.undoManager.storeUndo(echoArray, "Undo Delay Decay", CurvePoint.currentView, this.undoName);

				this.echo.rightDecay = value / 100.0f;
				if (this.options.lockChannelsCheckBox.isSelected())
				{
					this.echo.leftDecay = value / 100.0f;
				}
			}
		}
	}

	/**
	 * The bypass box is mirrored in the effect's enabled flag and the lock box in its visible
	 * flag. Returning when they already agree means the setSelected calls in update() store no
	 * undo.
	 */
	@Override
	public final void itemStateChanged(ItemEvent e)
	{
		if (e.getSource() == this.options.bypassCheckBox)
		{
			if (this.echo.isEnabled() == this.options.bypassCheckBox.isSelected())
				return;

			Object[] echoArray = { this.echo };
			CurvePoint.undoManager.storeUndo(echoArray, "Undo Echo Bypass", CurvePoint.currentView, this.undoName);

			this.echo.setEnabled(this.options.bypassCheckBox.isSelected());
		}

		else if (e.getSource() == this.options.lockChannelsCheckBox)
		{
			if (this.echo.isVisible() == this.options.lockChannelsCheckBox.isSelected())
				return;

			Object[] echoArray = { this.echo };
			CurvePoint.undoManager.storeUndo(echoArray, "Undo Echo Lock Channels", CurvePoint.currentView, this.undoName);

			this.echo.setVisible(this.options.lockChannelsCheckBox.isSelected());

			// If channels locked, and have left channel data, load up right
			if ((this.options.lockChannelsCheckBox.isSelected()) && !(this.leftChannel.delayField.getText().equals("")))
			{
				String s = this.leftChannel.delayField.getText();

				int value = (int) Float.parseFloat(s);
				this.leftChannel.delaySlider.setValue(value);
				this.rightChannel.delayField.setText(s);
				this.rightChannel.delaySlider.setValue(value);

				s = this.leftChannel.decayField.getText();
				value = (int) Float.parseFloat(s);
				this.leftChannel.decaySlider.setValue(value);
				this.rightChannel.decayField.setText(s);
				this.rightChannel.decaySlider.setValue(value);
			}
		}
	}

	/**
	 * preserve true stores an undo step before reading; the constructor passes false. The file
	 * named by the selected preset is read from the presets directory with readExtra, and update()
	 * then refreshes every control. Nothing happens when the combo is disabled.
	 */
	private void loadPreset(boolean preserve)
	{
		if (this.presetPanel.presetCombo.isEnabled())
		{
			if (preserve)
			{
				Object[] echoArray = { this.echo };
				CurvePoint.undoManager.storeUndo(echoArray, "Undo Echo Preset", CurvePoint.currentView, this.undoName);
			}

			String filename = this.presetPanel.getSelectedPreset();

			try
			{
				// A file that is missing or is not an object stream fails at one of these
				// constructors and goes to the catch, and the controls are not refreshed.
				java.io.FileInputStream f_in = new java.io.FileInputStream(CurvePoint.dataDirectory + "presets" + File.separator
						+ filename);
				java.io.ObjectInputStream in = new java.io.ObjectInputStream(f_in);
				this.echo.readExtra(in);
				in.close();
				this.update();
			}

			catch (IOException e)
			{
				JOptionPane.showMessageDialog(this, "Detected an error when attempting to read the preset", "Error",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
	}

	/**
	 * Each stored fraction is scaled back to the controls' units and truncated with (int);
	 * leftDelay 0.25f shows as 250, and rightDecay 0.4f shows as 40.
	 */
	@Override
	public final void update()
	{
		// Channel options panel
		this.options.bypassCheckBox.setSelected(this.echo.isEnabled());
		// The lock box is set before the sliders. With the lock on, the left-slider setValue below
		// runs through stateChanged and copies the left values into the effect's right channel
		// before the right-channel lines read them.
		this.options.lockChannelsCheckBox.setSelected(this.echo.isVisible());

		// Preset
		this.presetPanel.nameField.setText(this.echo.getName());

		// Left channel
		this.leftChannel.delaySlider.setValue((int) (this.echo.leftDelay * 1000));
		this.leftChannel.delayField.setText(Integer.toString((int) (this.echo.leftDelay * 1000)));
		this.leftChannel.invertCheckBox.setSelected(this.echo.leftInvert);
		this.leftChannel.decaySlider.setValue((int) (this.echo.leftDecay * 100));
		this.leftChannel.decayField.setText(Integer.toString((int) (this.echo.leftDecay * 100)));

		// Right channel
		this.rightChannel.delaySlider.setValue((int) (this.echo.rightDelay * 1000));
		this.rightChannel.delayField.setText(Integer.toString((int) (this.echo.rightDelay * 1000)));
		this.rightChannel.invertCheckBox.setSelected(this.echo.rightInvert);
		this.rightChannel.decaySlider.setValue((int) (this.echo.rightDecay * 100));
		this.rightChannel.decayField.setText(Integer.toString((int) (this.echo.rightDecay * 100)));

		// Repeats
		this.repeatsPanel.repetitionSpinner.setValue(new Integer(this.echo.echoCount));

		// Predelay and postdelay
		if (this.echo.flags == 0)
		{
			this.options.predelayButton.setSelected(false);
			this.options.postdelayButton.setSelected(true);
		}

		else if (this.echo.flags == 1)
		{
			this.options.predelayButton.setSelected(true);
			this.options.postdelayButton.setSelected(false);
		}
	}
}
