/*
 * A dialog that edits one Limiter's ratio, threshold, attack, release, bypass flag and name in
 * place, and saves, loads and deletes its presets as files in the presets folder under the data
 * directory. Slider moves write straight into the settings and are copied into the text fields
 * through stateChanged. Typed values are checked on Enter and on focus loss, then pushed into the
 * sliders. Before each change an undo snapshot goes to the shared undo manager; a slider drag
 * becomes one entry because the value is recorded on focus gain and stored on focus loss. update
 * copies the settings back into every widget, and a rejected field sets inputInvalid, which blocks
 * closing and preset actions until the next focus loss clears it.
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
 * The dialog is the listener for every control it owns, so each handler compares the event source
 * against the controls in turn and returns after the first match.
 */
public final class LimiterDialog extends ChildDialog implements Refreshable,
																ActionListener,
																FocusListener,
																ChangeListener
{
	/**
	 * Slider scales differ: ratio runs 0..10 and stands for a ratio of 20 minus the value,
	 * threshold runs -5..0 in whole units, attack runs 0..200 in tenths of a millisecond, and
	 * release runs 0..500 milliseconds.
	 */
	private JSlider ratioSlider, thresholdSlider, attackSlider, releaseSlider;
	private JTextField ratioField, thresholdField, attackField, releaseField;
	private JCheckBox bypassBox;
	private CloseButtonPanel titleBar;
	private PresetPanel presetPanel;
	/**
	 * The Limiter being edited; handlers change its fields directly, so edits take effect without
	 * any apply step.
	 */
	private Limiter settings;
	/**
	 * Optional lists refreshed after a rename so they show the new name; either may be null.
	 */
	private EffectList onApply;
	private EffectComboBox onClose;
	/**
	 * True while a text field holds rejected input; close, save, delete and preset selection do
	 * nothing while it is set.
	 */
	private boolean inputInvalid;
	/**
	 * Slider value captured in focusGained, shared by all four sliders because only one can hold
	 * focus at a time.
	 */
	private int previousValue;
	/**
	 * Context string handed to every storeUndo call; null when none was given.
	 */
	private String undoContext;

	public LimiterDialog(Limiter lim, String otherTitle, EffectList list, EffectComboBox combo, boolean preset, String context)
	{
		super(CurvePoint.frame, lim);
		// Bound to the Escape key below, so Escape closes the dialog through the same action as
		// the close button.
		Action closeAction = new CloseAction5(this);
		setTitle("Limiter");
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// get layout manager and set preferred layout constraints
		GridBagLayout gb = new GridBagLayout();
		// The same constraints object is reused for all four content-pane cells, so every insets
		// or weight value set for one cell carries over to the next unless it is reset.
		GridBagConstraints gc = new GridBagConstraints();
		getContentPane().setLayout(gb);
		// title panel
		presetPanel = new PresetPanel(otherTitle, lim);
		presetPanel.nameField.addActionListener(this);
		presetPanel.nameField.addFocusListener(this);
		presetPanel.saveButton.addActionListener(this);
		presetPanel.deleteButton.addActionListener(this);
		presetPanel.presetCombo.addActionListener(this);
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 1.0;
		gc.weighty = 0.0;
		gc.fill = GridBagConstraints.BOTH;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.insets.top = 5;
		gc.insets.left = 5;
		gb.setConstraints(presetPanel, gc);
		getContentPane().add(presetPanel);
		// title bar with close button
		titleBar = new CloseButtonPanel();
		titleBar.closeButton.addActionListener(this);
		// WHEN_IN_FOCUSED_WINDOW makes Escape fire whichever control inside the dialog has focus.
		titleBar.closeButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "pressed ESCAPE");
		titleBar.closeButton.getActionMap().put("pressed ESCAPE", closeAction);
		gc.gridx = 1;
		gc.gridy = 0;
		gc.weightx = 0.0;
		gc.weighty = 0.0;
		gc.insets.bottom = 0;
		gc.insets.right = 5;
		gc.insets.top = 5;
		gb.setConstraints(titleBar, gc);
		getContentPane().add(titleBar);
		// mid panel
		JPanel midPanel = new JPanel();
		GridBagLayout midGb = new GridBagLayout();
		GridBagConstraints midGc = new GridBagConstraints();
		// The middle panel is a grid with one row per parameter: a label in column 0, a text field
		// in column 1 and a slider in column 2, which alone takes extra width.
		midPanel.setLayout(midGb);
		// ratio label
		JLabel ratioLabel = new JLabel("Ratio:");
		ratioLabel.setFont(Fonts.getSansSerifFont());
		midGc.gridx = 0;
		midGc.gridy = 0;
		midGc.weightx = 0.0;
		midGc.weighty = 1.0;
		midGc.fill = GridBagConstraints.HORIZONTAL;
		midGc.anchor = GridBagConstraints.NORTHWEST;
		midGb.setConstraints(ratioLabel, midGc);
		midPanel.add(ratioLabel);
		ratioField = new JTextField(8);
		ratioField.setText("10.0:1.0");
		// The ratio field is display only; the ratio changes only through the slider, and
		// stateChanged rewrites this text.
		ratioField.setEnabled(false);
		ratioField.setToolTipText("Enter compression ratio");
		midGc.gridx = 1;
		midGc.insets.left = 5;
		midGb.setConstraints(ratioField, midGc);
		midPanel.add(ratioField);
		Hashtable tab = new Hashtable();
		// Labels follow the ratio mapping of 20 minus the slider value, so position 0 shows 20:1
		// and position 10 shows 10:1.
		tab.put(new Integer(0), new InfoLabel(this, "20:1"));
		tab.put(new Integer(5), new InfoLabel(this, "15:1"));
		tab.put(new Integer(10), new InfoLabel(this, "10:1"));
		ratioSlider = new JSlider(JSlider.HORIZONTAL, 0, 10, 0);
		ratioSlider.setMajorTickSpacing(5);
		ratioSlider.setMinorTickSpacing(1);
		ratioSlider.setPaintTicks(true);
		ratioSlider.setPaintLabels(true);
		ratioSlider.setFont(Fonts.getSmallFont());
		ratioSlider.setLabelTable(tab);
		ratioSlider.addChangeListener(this);
		ratioSlider.addFocusListener(this);
		ratioSlider.setToolTipText("Change compression ratio");
		midGc.gridx = 2;
		midGc.weightx = 1.0;
		midGb.setConstraints(ratioSlider, midGc);
		midPanel.add(ratioSlider);
		// threshold label
		JLabel thresholdLabel = new JLabel("Threshold (VU):");
		thresholdLabel.setFont(Fonts.getSansSerifFont());
		midGc.gridx = 0;
		midGc.gridy = 1;
		midGc.weightx = 0.0;
		midGc.insets.top = 5;
		midGc.insets.left = 0;
		midGb.setConstraints(thresholdLabel, midGc);
		midPanel.add(thresholdLabel);
		thresholdField = new JTextField(3);
		thresholdField.setText("-2");
		thresholdField.addFocusListener(this);
		thresholdField.addActionListener(this);
		thresholdField.setToolTipText("Enter limiter threshold");
		midGc.gridx = 1;
		midGc.insets.left = 5;
		midGb.setConstraints(thresholdField, midGc);
		midPanel.add(thresholdField);
		tab = new Hashtable();
		tab.put(new Integer(-5), new InfoLabel(this, "-5"));
		tab.put(new Integer(-4), new InfoLabel(this, "-4"));
		tab.put(new Integer(-3), new InfoLabel(this, "-3"));
		tab.put(new Integer(-2), new InfoLabel(this, "-2"));
		tab.put(new Integer(-1), new InfoLabel(this, "-1"));
		tab.put(new Integer(0), new InfoLabel(this, "0"));
		thresholdSlider = new JSlider(JSlider.HORIZONTAL, -5, 0, -2);
		thresholdSlider.setMajorTickSpacing(5);
		thresholdSlider.setMinorTickSpacing(1);
		thresholdSlider.setPaintTicks(true);
		thresholdSlider.setPaintLabels(true);
		thresholdSlider.setFont(Fonts.getSmallFont());
		thresholdSlider.setLabelTable(tab);
		thresholdSlider.addChangeListener(this);
		thresholdSlider.addFocusListener(this);
		thresholdSlider.setToolTipText("Change limiter threshold");
		midGc.gridx = 2;
		midGc.weightx = 1.0;
		midGb.setConstraints(thresholdSlider, midGc);
		midPanel.add(thresholdSlider);
		// attack label
		JLabel attackLabel = new JLabel("Attack (ms):");
		attackLabel.setFont(Fonts.getSansSerifFont());
		midGc.gridx = 0;
		midGc.gridy = 2;
		midGc.weightx = 0.0;
		midGc.insets.left = 0;
		midGb.setConstraints(attackLabel, midGc);
		midPanel.add(attackLabel);
		attackField = new JTextField(5);
		attackField.setText("1.0");
		attackField.addFocusListener(this);
		attackField.addActionListener(this);
		attackField.setToolTipText("Enter limiter attack");
		midGc.gridx = 1;
		midGc.insets.left = 5;
		midGb.setConstraints(attackField, midGc);
		midPanel.add(attackField);
		tab = new Hashtable();
		tab.put(new Integer(0), new InfoLabel(this, "0"));
		// The attack slider counts tenths of a millisecond, so the tick at 50 is labelled 5 ms.
		tab.put(new Integer(50), new InfoLabel(this, "5"));
		tab.put(new Integer(100), new InfoLabel(this, "10"));
		tab.put(new Integer(150), new InfoLabel(this, "15"));
		tab.put(new Integer(200), new InfoLabel(this, "20"));
		attackSlider = new JSlider(JSlider.HORIZONTAL, 0, 200, 5);
		attackSlider.setMajorTickSpacing(50);
		attackSlider.setMinorTickSpacing(10);
		attackSlider.setPaintTicks(true);
		attackSlider.setPaintLabels(true);
		attackSlider.setFont(Fonts.getSmallFont());
		attackSlider.setLabelTable(tab);
		attackSlider.addChangeListener(this);
		attackSlider.addFocusListener(this);
		attackSlider.setToolTipText("Change limiter attack");
		midGc.gridx = 2;
		midGc.weightx = 1.0;
		midGb.setConstraints(attackSlider, midGc);
		midPanel.add(attackSlider);
		// release label
		JLabel releaseLabel = new JLabel("Release (ms):");
		releaseLabel.setFont(Fonts.getSansSerifFont());
		midGc.gridx = 0;
		midGc.gridy = 3;
		midGc.weightx = 0.0;
		midGc.insets.left = 0;
		midGb.setConstraints(releaseLabel, midGc);
		midPanel.add(releaseLabel);
		releaseField = new JTextField(5);
		releaseField.setText("10");
		releaseField.addFocusListener(this);
		releaseField.addActionListener(this);
		releaseField.setToolTipText("Enter limiter release");
		midGc.gridx = 1;
		midGc.insets.left = 5;
		midGb.setConstraints(releaseField, midGc);
		midPanel.add(releaseField);
		tab = new Hashtable();
		tab.put(new Integer(0), new InfoLabel(this, "0"));
		tab.put(new Integer(100), new InfoLabel(this, "100"));
		tab.put(new Integer(200), new InfoLabel(this, "200"));
		tab.put(new Integer(300), new InfoLabel(this, "300"));
		tab.put(new Integer(400), new InfoLabel(this, "400"));
		tab.put(new Integer(500), new InfoLabel(this, "500"));
		releaseSlider = new JSlider(JSlider.HORIZONTAL, 0, 500, 0);
		releaseSlider.setMajorTickSpacing(100);
		releaseSlider.setMinorTickSpacing(20);
		releaseSlider.setPaintTicks(true);
		releaseSlider.setPaintLabels(true);
		releaseSlider.setFont(Fonts.getSmallFont());
		releaseSlider.setLabelTable(tab);
		releaseSlider.addChangeListener(this);
		releaseSlider.addFocusListener(this);
		releaseSlider.setToolTipText("Change limiter release");
		midGc.gridx = 2;
		midGc.weightx = 1.0;
		midGb.setConstraints(releaseSlider, midGc);
		midPanel.add(releaseSlider);
		gc.gridx = 0;
		gc.gridy = 1;
		gc.weightx = 1.0;
		gc.weighty = 1.0;
		gc.fill = GridBagConstraints.BOTH;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.insets.right = 0;
		gc.insets.left = 5;
		gc.insets.top = 10;
		gc.insets.bottom = 5;
		gb.setConstraints(midPanel, gc);
		// The content pane ends up as a two by two grid: preset panel and close bar on the top
		// row, parameter grid and side panel below.
		getContentPane().add(midPanel);
		// side panel
		JPanel sidePanel = new JPanel();
		sidePanel.setLayout(new BoxLayout(sidePanel, BoxLayout.Y_AXIS));
		// bypass check box
		bypassBox = new JCheckBox("Bypass");
		bypassBox.setFont(Fonts.getSansSerifFont());
		bypassBox.addActionListener(this);
		bypassBox.setToolTipText("Select to bypass this effect");
		sidePanel.add(bypassBox);
		// dummy panel to consume extra space
		sidePanel.add(new JPanel());
		gc.gridx = 1;
		gc.gridy = 1;
		gc.weightx = 0.0;
		gc.weighty = 1.0;
		gc.insets.top = 5;
		gc.insets.left = 5;
		gc.insets.bottom = 5;
		gc.insets.right = 5;
		gb.setConstraints(sidePanel, gc);
		getContentPane().add(sidePanel);
		// initialize
		settings = lim;
		onApply = list;
		onClose = combo;
		previousValue = 0;
		undoContext = null;
		if(context != null)
		{
			// The context is copied so the dialog keeps its own string for later undo calls.
			undoContext = new String(context);
		}
		if(preset)
		{
			// With a preset requested, the currently selected preset file is read into the
			// settings without an undo entry, since nothing has been edited yet.
			loadPreset(false);
		}
		else
		{
			update();
		}
		// Cleared after the initial load so the close and preset controls start out usable.
		inputInvalid = false;
		// synthesize window
		pack();
	}

	@Override
	public final void actionPerformed(ActionEvent event)
	{
		int outputValue, size;
		String fileName, presetName;
		File myFile;
		// Closing is refused while a field holds rejected input, which keeps the dialog open until
		// the value is corrected.
		if(event.getSource() == titleBar.closeButton)
		{
			if(inputInvalid)
				return;
			dispose();
			return;
		}
		if(event.getSource() == presetPanel.nameField)
		{
			// An undo entry is stored only when the name really changes, so pressing Enter on an
			// unchanged name leaves no entry behind.
			if(!(settings.getName().equals(presetPanel.nameField.getText())))
			{
				CurvePoint.undoManager.storeUndo(new Object[] {settings}, "Undo Limiter Title", CurvePoint.currentView, undoContext);
			}
			settings.setName(presetPanel.nameField.getText());
			if(onApply != null)
			{
				onApply.refreshItems();
			}
			if(onClose != null)
			{
				onClose.refreshItems();
			}
			return;
		}
		if(event.getSource() == thresholdField)
		{
			float inputValue;
			try
			{
				inputValue = Float.parseFloat(thresholdField.getText());
				// Out-of-range or unparsable input on Enter changes nothing here; focus moves to
				// the slider, and the field's focusLost then shows the error and restores the
				// text.
				if((inputValue < -5.0f) || (inputValue > 0.0f))
				{
					thresholdSlider.grabFocus();
					return;
				}
				// The undo snapshot is taken before the setting changes, so undo returns the
				// previous threshold.
				if(settings.threshold != inputValue)
				{
					CurvePoint.undoManager.storeUndo(new Object[] {settings}, "Undo Limiter Threshold", CurvePoint.currentView, undoContext);
				}
				thresholdSlider.setValue((int) inputValue);
				// The typed value is truncated toward zero, so -2.7 becomes -2, matching the
				// whole-unit slider.
				settings.threshold = (int) inputValue;
			}
			catch(NumberFormatException e)
			{
				thresholdSlider.grabFocus();
			}
			return;
		}
		if(event.getSource() == attackField)
		{
			float inputValue;
			try
			{
				inputValue = Float.parseFloat(attackField.getText());
				if((inputValue < 0.0f) || (inputValue > 20.0f))
				{
					attackSlider.grabFocus();
					return;
				}
				if(settings.attack != inputValue)
				{
					CurvePoint.undoManager.storeUndo(new Object[] {settings}, "Undo Limiter Attack", CurvePoint.currentView, undoContext);
				}
				// Typed milliseconds become slider tenths: 1.5 gives 15. setValue fires
				// stateChanged, which writes 1.5 back into attack.
				attackSlider.setValue((int) (10 * inputValue));
				// Assigning after the slider keeps the exact typed value: 1.25 puts the slider at
				// 12, whose stateChanged writes 1.2, and this line restores 1.25.
				settings.attack = inputValue;
			}
			catch(NumberFormatException e)
			{
				attackSlider.grabFocus();
			}
			return;
		}
		if(event.getSource() == releaseField)
		{
			float inputValue;
			try
			{
				inputValue = Float.parseFloat(releaseField.getText());
				if((inputValue < 0.0f) || (inputValue > 500.0f))
				{
					releaseSlider.grabFocus();
					return;
				}
				if(settings.release != inputValue)
				{
					CurvePoint.undoManager.storeUndo(new Object[] {settings}, "Undo Limiter Release", CurvePoint.currentView, undoContext);
				}
				releaseSlider.setValue((int) inputValue);
				// Set after the slider for the same reason as attack, so a typed 12.5 stays 12.5
				// although the slider shows 12.
				settings.release = inputValue;
			}
			catch(NumberFormatException e)
			{
				releaseSlider.grabFocus();
			}
			return;
		}
		if(event.getSource() == bypassBox)
		{
			// The checkbox state is stored as the effect's enabled flag, and update copies that
			// flag back, so equal values mean nothing changed and no undo entry is made.
			if(settings.isEnabled() == bypassBox.isSelected())
			{
				return;
			}
			CurvePoint.undoManager.storeUndo(new Object[] {settings}, "Undo Limiter Bypass", CurvePoint.currentView, undoContext);
			settings.setEnabled(bypassBox.isSelected());
			return;
		}
		if(event.getSource() == presetPanel.saveButton)
		{
			if(inputInvalid)
				return;
			LimiterDialog lw = this;
			JFileChooser fileChooser = new JFileChooser(CurvePoint.dataDirectory+"presets"+File.separator);
			fileChooser.addChoosableFileFilter(new PresetFileFilter3(lw, (byte) 0));
			if(fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
			{
				try
				{
					String ext = null;
					String presetExt;
					fileName = fileChooser.getSelectedFile().getPath();
					presetName = fileChooser.getSelectedFile().getName();
					size = fileName.lastIndexOf('.');
					// Preset files for this effect use the extension kp followed by 11.
					presetExt = "kp"+Integer.toString(11);
					// An extension counts only when a dot sits after the first character and
					// before the last. "soft" becomes "soft.kp11", "soft.txt" becomes
					// "soft.txt.kp11", "soft.KP11" is kept because the comparison is
					// case-insensitive, and "soft." becomes "soft..kp11".
					if((size > 0) && (size < fileName.length() - 1))
					{
						ext = fileName.substring(size + 1).toLowerCase();
					}
					if(ext == null)
					{
						fileName = fileName + "." + presetExt;
						presetName = presetName + "." + presetExt;
					}
					else
					{
						if(!(ext.equals(presetExt)))
						{
							fileName = fileName + "." + presetExt;
							presetName = presetName + "." + presetExt;
						}
					}
					// From here size no longer holds a dot position; it is a flag, -1 for
					// overwriting an existing file and 0 for a new file that needs a combo entry.
					myFile = new File(fileName);
					if(myFile.exists())
					{
						// overwrite
						Object[] options = {"Yes", "No"};
						outputValue = JOptionPane.showOptionDialog(lw, "The specified file already exists.  Do you want to save over it?", "Save", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);
						if(outputValue != JOptionPane.YES_OPTION)
						{
							return;
						}
						else
						{
							size = -1;
						}
					}
					else
					{
						size = 0;
					}
					ObjectOutputStream objectStream = new ObjectOutputStream(new FileOutputStream(fileName));
					// The Limiter writes its own preset data, which loadPreset reads back with
					// readExtra.
					lw.settings.writeExtra(objectStream);
					objectStream.flush();
					objectStream.close();
					if(size == 0)
					{
						lw.presetPanel.presetCombo.addItem(presetName);
					}
					lw.presetPanel.presetCombo.setEnabled(true);
					// A "None" item means the combo held only its placeholder; the new preset was
					// appended at index 1, so it is selected and the placeholder removed.
					if(((String) lw.presetPanel.presetCombo.getSelectedItem()).equals("None"))
					{
						lw.presetPanel.presetCombo.setSelectedIndex(1);
						lw.presetPanel.presetCombo.removeItemAt(0);
					}
					else
					{
						if(size == 0)
						{
							// A brand-new file is appended last and selected; an overwritten file
							// already has an entry, so the selection stays as it is.
							lw.presetPanel.presetCombo.setSelectedIndex(lw.presetPanel.presetCombo.getItemCount() - 1);
						}
					}
				}
				catch(FileNotFoundException fnfe)
				{
					JOptionPane.showMessageDialog(lw, "Detected an error when attempting to save the preset", "Error", JOptionPane.ERROR_MESSAGE);
				}
				catch(IOException ioe)
				{
					JOptionPane.showMessageDialog(lw, "Detected an error when attempting to save the preset", "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
			return;
		}
		if(event.getSource() == presetPanel.deleteButton)
		{
			if(inputInvalid)
				return;
			LimiterDialog lw = this;
			// The selected preset name is resolved inside the presets folder, the same place save
			// writes to and loadPreset reads from.
			presetName = presetPanel.getSelectedPreset();
			if(presetName == null)
			{
				JOptionPane.showMessageDialog(lw, "Cannot find preset file", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			myFile = new File(CurvePoint.dataDirectory+"presets"+File.separator+presetName);
			if(myFile.exists())
			{
				Object[] options = {"Yes", "No"};
				outputValue = JOptionPane.showOptionDialog(lw, "This preset will no longer be available.  Do you want to continue?", "Continue", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);
				if(outputValue != JOptionPane.YES_OPTION)
				{
					return;
				}
				if(!myFile.delete())
				{
					JOptionPane.showMessageDialog(lw, "Error deleting preset file", "Error", JOptionPane.ERROR_MESSAGE);
				}
				// The combo entry is removed whether or not the file delete succeeded.
				size = lw.presetPanel.presetCombo.getItemCount();
				if(size > 1)
				{
					lw.presetPanel.presetCombo.removeItemAt(lw.presetPanel.presetCombo.getSelectedIndex());
				}
				else
				{
					// When the last preset goes, the combo is disabled and reduced to the "None"
					// placeholder; the placeholder is added before the old item is removed so the
					// combo is never empty.
					lw.presetPanel.presetCombo.setEnabled(false);
					lw.presetPanel.presetCombo.addItem("None");
					lw.presetPanel.presetCombo.removeItemAt(0);
				}
			}
			else
			{
				JOptionPane.showMessageDialog(lw, "Cannot find preset file", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			return;
		}
		if(event.getSource() == presetPanel.presetCombo)
		{
			if(inputInvalid)
				return;
			// Choosing a preset from the combo records an undo entry before the file replaces the
			// current settings.
			loadPreset(true);
			return;
		}
	}

	@Override
	public final void focusGained(FocusEvent event)
	{
		// The slider's value is captured before any drag, so focusLost can store the pre-drag
		// state as a single undo entry.
		if(event.getSource() == ratioSlider)
		{
			previousValue = ratioSlider.getValue();
			return;
		}
		if(event.getSource() == thresholdSlider)
		{
			previousValue = thresholdSlider.getValue();
			return;
		}
		if(event.getSource() == attackSlider)
		{
			previousValue = attackSlider.getValue();
			return;
		}
		if(event.getSource() == releaseSlider)
		{
			previousValue = releaseSlider.getValue();
			return;
		}
	}

	@Override
	public final void focusLost(FocusEvent event)
	{
		int size;
		float inputValue;
		// Every focus loss clears the flag first; only a field that rejects its input sets it
		// again.
		inputInvalid = false;
		if(event.getSource() == presetPanel.nameField)
		{
			if(!(settings.getName().equals(presetPanel.nameField.getText())))
			{
				CurvePoint.undoManager.storeUndo(new Object[] {settings}, "Undo Limiter Title", CurvePoint.currentView, undoContext);
			}
			settings.setName(presetPanel.nameField.getText());
			if(onApply != null)
			{
				onApply.refreshItems();
			}
			if(onClose != null)
			{
				onClose.refreshItems();
			}
			return;
		}
		if(event.getSource() == thresholdField)
		{
			try
			{
				inputValue = Float.parseFloat(thresholdField.getText());
				// On rejection the error is shown, focus is sent back to the field, and update
				// rewrites every field from the unchanged settings, so the bad text is replaced.
				if((inputValue < -5.0f) || (inputValue > 0.0f))
				{
					inputInvalid = true;
					JOptionPane.showMessageDialog(this, "Please enter a number between -5 and 0", "Error", JOptionPane.ERROR_MESSAGE);
					thresholdField.grabFocus();
					update();
					return;
				}
				if(settings.threshold != inputValue)
				{
					CurvePoint.undoManager.storeUndo(new Object[] {settings}, "Undo Limiter Threshold", CurvePoint.currentView, undoContext);
				}
				thresholdSlider.setValue((int) inputValue);
				settings.threshold = (int) inputValue;
			}
			catch(NumberFormatException e)
			{
				inputInvalid = true;
				JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
				thresholdField.grabFocus();
				update();
			}
			return;
		}
		if(event.getSource() == attackField)
		{
			try
			{
				inputValue = Float.parseFloat(attackField.getText());
				if((inputValue < 0.0f) || (inputValue > 20.0f))
				{
					inputInvalid = true;
					JOptionPane.showMessageDialog(this, "Please enter a number between 0 and 20", "Error", JOptionPane.ERROR_MESSAGE);
					attackField.grabFocus();
					update();
					return;
				}
				if(settings.attack != inputValue)
				{
					CurvePoint.undoManager.storeUndo(new Object[] {settings}, "Undo Limiter Attack", CurvePoint.currentView, undoContext);
				}
				attackSlider.setValue((int) (10 * inputValue));
				settings.attack = inputValue;
			}
			catch(NumberFormatException e)
			{
				inputInvalid = true;
				JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
				attackField.grabFocus();
				update();
			}
			return;
		}
		if(event.getSource() == releaseField)
		{
			try
			{
				inputValue = Float.parseFloat(releaseField.getText());
				if((inputValue < 0.0f) || (inputValue > 500.0f))
				{
					inputInvalid = true;
					JOptionPane.showMessageDialog(this, "Please enter a number between 0 and 500", "Error", JOptionPane.ERROR_MESSAGE);
					releaseField.grabFocus();
					update();
					return;
				}
				if(settings.release != inputValue)
				{
					CurvePoint.undoManager.storeUndo(new Object[] {settings}, "Undo Limiter Release", CurvePoint.currentView, undoContext);
				}
				releaseSlider.setValue((int) inputValue);
				settings.release = inputValue;
			}
			catch(NumberFormatException e)
			{
				inputInvalid = true;
				JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
				releaseField.grabFocus();
				update();
			}
			return;
		}
		// stateChanged has already written each drag step into the settings. Here the value from
		// focus gain is put back just long enough for the snapshot, then the new value is
		// restored. With previousValue 0 and the slider now at 4, the snapshot holds ratio 20 and
		// the settings end at 16.
		if(event.getSource() == ratioSlider)
		{
			size = ratioSlider.getValue();
			if(size != previousValue)
			{
				settings.ratio = 20 - previousValue;
				CurvePoint.undoManager.storeUndo(new Object[] {settings}, "Undo Limiter Ratio", CurvePoint.currentView, undoContext);
				settings.ratio = 20 - size;
			}
			return;
		}
		if(event.getSource() == thresholdSlider)
		{
			size = thresholdSlider.getValue();
			if(size != previousValue)
			{
				settings.threshold = previousValue;
				CurvePoint.undoManager.storeUndo(new Object[] {settings}, "Undo Limiter Threshold", CurvePoint.currentView, undoContext);
				settings.threshold = size;
			}
			return;
		}
		if(event.getSource() == attackSlider)
		{
			inputValue = attackSlider.getValue();
			// Focus loss with no net movement stores nothing, so clicking a slider without moving
			// it adds no undo entry.
			if(inputValue != previousValue)
			{
				// The slider's tenths are converted back to milliseconds for both the snapshot and
				// the final value: 15 becomes 1.5.
				settings.attack = previousValue / 10.0f;
				CurvePoint.undoManager.storeUndo(new Object[] {settings}, "Undo Limiter Attack", CurvePoint.currentView, undoContext);
				settings.attack = inputValue / 10.0f;
			}
			return;
		}
		if(event.getSource() == releaseSlider)
		{
			inputValue = releaseSlider.getValue();
			if(inputValue != previousValue)
			{
				settings.release = previousValue;
				CurvePoint.undoManager.storeUndo(new Object[] {settings}, "Undo Limiter Release", CurvePoint.currentView, undoContext);
				settings.release = inputValue;
			}
			return;
		}
	}

	/**
	 * Runs on every slider movement, including changes from update and the field handlers, and
	 * writes the derived value into both the text field and the settings without an undo entry.
	 */
	@Override
	public final void stateChanged(ChangeEvent event)
	{
		int temp;
		float ans;
		if(event.getSource() == ratioSlider)
		{
			// Inverse ratio mapping: slider 3 gives 17, shown as "17.0:1.0".
			temp = 20 - ratioSlider.getValue();
			ratioField.setText(Float.toString((float) temp) + ":1.0");
			settings.ratio = temp;
			return;
		}
		if(event.getSource() == thresholdSlider)
		{
			temp = thresholdSlider.getValue();
			thresholdField.setText(Integer.toString(temp));
			settings.threshold = temp;
			return;
		}
		if(event.getSource() == attackSlider)
		{
			ans = attackSlider.getValue() / 10.0f;
			attackField.setText(Float.toString(ans));
			settings.attack = ans;
			return;
		}
		if(event.getSource() == releaseSlider)
		{
			// The int slider value is widened to float, so the field shows one decimal, for
			// example "250.0".
			ans = releaseSlider.getValue();
			releaseField.setText(Float.toString(ans));
			settings.release = ans;
			return;
		}
	}

	/**
	 * The undoable flag separates a user choosing a preset, which may be undone, from the initial
	 * load in the constructor, which may not.
	 */
	private void loadPreset(boolean undoable)
	{
		// A disabled combo holds only the "None" placeholder, so there is no preset file to read.
		if(presetPanel.presetCombo.isEnabled())
		{
			if(undoable)
			{
				// The snapshot is stored before the read, so an undo entry exists even if reading
				// then fails.
				CurvePoint.undoManager.storeUndo(new Object[] {settings}, "Undo Limiter Preset", CurvePoint.currentView, undoContext);
			}
			String path = presetPanel.getSelectedPreset();
			try
			{
				ObjectInputStream objectStream = new ObjectInputStream(new FileInputStream(CurvePoint.dataDirectory+"presets"+File.separator+path));
				settings.readExtra(objectStream);
				objectStream.close();
				// The widgets are refreshed only after a successful read; on failure the settings
				// and widgets are left as they are apart from the error message.
				update();
			}
			catch(IOException ioe)
			{
				JOptionPane.showMessageDialog(this, "Detected an error when attempting to read the preset", "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Copies every setting into its widget; called after construction, preset loads and rejected
	 * field input.
	 */
	@Override
	public final void update()
	{
		presetPanel.nameField.setText(settings.getName());
		// Forward ratio mapping: ratio 16 puts the slider at 4.
		ratioSlider.setValue(20 - settings.ratio);
		thresholdSlider.setValue(settings.threshold);
		// Set after the slider so the field shows this text rather than the one stateChanged
		// wrote; a threshold of -2 appears as "-2.0".
		thresholdField.setText(Float.toString(settings.threshold));
		// setValue fires stateChanged only when the slider position changes, and that rewrites
		// attack from the slider before the next line reads it: 1.25 gives slider 12 and, if the
		// slider moved, attack 1.2.
		attackSlider.setValue((int) (10 * settings.attack));
		attackField.setText(Float.toString(settings.attack));
		releaseSlider.setValue((int) settings.release);
		// The release field shows whole milliseconds by truncation, so 12.7 appears as 12.
		releaseField.setText(Integer.toString((int) settings.release));
		bypassBox.setSelected(settings.isEnabled());
	}
}
