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
import javax.swing.JComboBox;
import javax.swing.JComponent;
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
 * Dialog for a SideChainCompressor. It has a preset bar, a control track selector, sliders with
 * paired text fields for ratio, threshold, attack, release and output gain, and a bypass checkbox.
 * Each slider drag or accepted text entry stores one undo before the setting changes.
 */
public final class CompressorFrame2 extends ChildDialog
	implements Refreshable, ActionListener, FocusListener, ChangeListener {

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
	private JLabel ratioLabel;
	private JCheckBox bypassCheckBox;
	private JComboBox trackComboBox;
	private CloseButtonPanel closeBar;
	private PresetPanel presetBar;
	private SideChainCompressor settings;
	private EffectList onChange;
	private EffectComboBox onCommit;
	/**
	 * Set in focusLost when a typed value is rejected, and cleared at the start of every
	 * focusLost. While it is set, close, save, delete, preset selection and track changes are
	 * ignored.
	 */
	private boolean invalidInput;
	private int lastValue;
	private String presetName;

	public CompressorFrame2(SideChainCompressor settings,
			String title,
			EffectList onChange,
			EffectComboBox onCommit,
			String[] tracks,
			boolean refreshNow,
			String presetName)
	{
		super(CurvePoint.frame, settings);

		/* keyboard action for closing dialog */
		DisposeAction closer = new DisposeAction(this);

		setTitle("Side Chained Compressor");

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		GridBagLayout mgr = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		/* layout */
		getContentPane().setLayout(mgr);

		/* set up name bar */

		presetBar = new PresetPanel(title, settings);
		presetBar.nameField.addActionListener(this);
		presetBar.nameField.addFocusListener(this);
		presetBar.saveButton.addActionListener(this);
		presetBar.deleteButton.addActionListener(this);
		presetBar.presetCombo.addActionListener(this);

		/* add name bar to dialog */

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets.top = 5;
		gbc.insets.left = 5;
		mgr.setConstraints(presetBar, gbc);
		getContentPane().add(presetBar);

		/* track selector */
		{
			JPanel panel = new JPanel();
			GridBagLayout mgr2 = new GridBagLayout();
			GridBagConstraints gbc2 = new GridBagConstraints();

			panel.setLayout(mgr2);

			JLabel label = new JLabel("Control track:");
			label.setFont(Fonts.getSansSerifFont());

			gbc2.gridx = 0;
			gbc2.gridy = 0;
			gbc2.weightx = 0;
			gbc2.weighty = 1;
			gbc2.anchor = GridBagConstraints.NORTHWEST;
			gbc2.fill = GridBagConstraints.HORIZONTAL;
			mgr2.setConstraints(label, gbc2);
			panel.add(label);

			trackComboBox = new JComboBox<String>(tracks);
			trackComboBox.setToolTipText("Select track to which compressor should react");
			trackComboBox.addActionListener(this);

			gbc2.gridx = 1;
			gbc2.weightx = 1;
			gbc2.insets.left = 30;
			mgr2.setConstraints(trackComboBox, gbc2);
			panel.add(trackComboBox);

			gbc.gridy = 1;
			mgr.setConstraints(panel, gbc);
			getContentPane().add(panel);
		}

		/* set up close bar */

		closeBar = new CloseButtonPanel();
		closeBar.closeButton.addActionListener(this);
		// Escape runs closer from any focused component in the window.
		closeBar.closeButton.getInputMap(
			JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke("ESCAPE"), "pressed ESCAPE");
		closeBar.closeButton.getActionMap().put("pressed ESCAPE", closer);

		/* add close bar to dialog */

		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.insets.bottom = 0;
		gbc.insets.right = 5;
		gbc.insets.top = 5;
		mgr.setConstraints(closeBar, gbc);
		getContentPane().add(closeBar);

		/* panel for setting ratio, threshold, attack, release and gain */
		{
			JPanel panel = new JPanel();
			GridBagLayout mgr2 = new GridBagLayout();
			GridBagConstraints gbc2 = new GridBagConstraints();

			panel.setLayout(mgr2);

			/* ratio label */

			ratioLabel = new JLabel("Ratio (compress):");
			ratioLabel.setFont(Fonts.getSansSerifFont());

			/* put ratio label at top of panel */

			gbc2.gridx = 0;
			gbc2.gridy = 0;
			gbc2.weightx = 0;
			gbc2.weighty = 1;
			gbc2.fill = GridBagConstraints.HORIZONTAL;
			gbc2.anchor = GridBagConstraints.NORTHWEST;
			mgr2.setConstraints(ratioLabel, gbc2);
			panel.add(ratioLabel);

			/* ratio text field */

			ratioField = new JTextField(8);
			ratioField.setText("1.0:1.0");
			ratioField.setEnabled(false);
			ratioField.setToolTipText("Enter compression / expansion ratio");

			/* put ratio field next to ratio label */

			gbc2.gridx = 1;
			gbc2.insets.left = 5;
			mgr2.setConstraints(ratioField, gbc2);
			panel.add(ratioField);

			/* labels for ratio slider */

			Hashtable<Integer, DialogLabel> ratioLabels =
				new Hashtable<Integer, DialogLabel>();

			ratioLabels.put(new Integer(0), new DialogLabel(this, "10:1"));
			ratioLabels.put(new Integer(50), new DialogLabel(this, "5:1"));
			ratioLabels.put(new Integer(90), new DialogLabel(this, "1:1"));
			ratioLabels.put(new Integer(130), new DialogLabel(this, "1:5"));
			ratioLabels.put(new Integer(180), new DialogLabel(this, "1:10"));

			/* ratio slider */

			ratioSlider = new JSlider(0, 0, 180, 90);
			ratioSlider.setMinorTickSpacing(5);
			ratioSlider.setPaintTicks(true);
			ratioSlider.setPaintLabels(true);
			ratioSlider.setFont(Fonts.getSmallFont());
			ratioSlider.setLabelTable(ratioLabels);
			ratioSlider.addChangeListener(this);
			ratioSlider.addFocusListener(this);
			ratioSlider.setToolTipText("Change compression / expansion ratio");

			gbc2.gridx = 2;
			gbc2.weightx = 1;
			mgr2.setConstraints(ratioSlider, gbc2);
			panel.add(ratioSlider);

			/* label for threshold text field */

			JLabel label = new JLabel("Threshold (VU):");
			label.setFont(Fonts.getSansSerifFont());

			/* put threshold label to left of text field */

			gbc2.gridx = 0;
			gbc2.gridy = 1;
			gbc2.weightx = 0;
			gbc2.insets.top = 5;
			gbc2.insets.left = 0;
			mgr2.setConstraints(label, gbc2);
			panel.add(label);

			/* threshold text field */

			thresholdField = new JTextField(3);
			thresholdField.setText("-30");
			thresholdField.addFocusListener(this);
			thresholdField.addActionListener(this);
			thresholdField.setToolTipText("Enter compressor threshold");

			/* put threshold text field next to threshold label */

			gbc2.gridx = 1;
			gbc2.insets.left = 5;
			mgr2.setConstraints(thresholdField, gbc2);
			panel.add(thresholdField);

			/* labels for threshold slider */

			Hashtable<Integer, DialogLabel> thresholdLabels =
				new Hashtable<Integer, DialogLabel>();

			thresholdLabels.put(new Integer(-50), new DialogLabel(this, "-50"));
			thresholdLabels.put(new Integer(-40), new DialogLabel(this, "-40"));
			thresholdLabels.put(new Integer(-30), new DialogLabel(this, "-30"));
			thresholdLabels.put(new Integer(-20), new DialogLabel(this, "-20"));
			thresholdLabels.put(new Integer(-10), new DialogLabel(this, "-10"));
			thresholdLabels.put(new Integer(0), new DialogLabel(this, "0"));

			/* threshold slider */

			thresholdSlider = new JSlider(0, -50, 0, -30);
			thresholdSlider.setMajorTickSpacing(10);
			thresholdSlider.setMinorTickSpacing(2);
			thresholdSlider.setPaintTicks(true);
			thresholdSlider.setPaintLabels(true);
			thresholdSlider.setFont(Fonts.getSmallFont());
			thresholdSlider.setLabelTable(thresholdLabels);
			thresholdSlider.addChangeListener(this);
			thresholdSlider.addFocusListener(this);
			thresholdSlider.setToolTipText("Change compressor threshold");

			/* put threshold slider to right of text field */

			gbc2.gridx = 2;
			gbc2.weightx = 1;
			mgr2.setConstraints(thresholdSlider, gbc2);
			panel.add(thresholdSlider);

			/* label for attack text field */

			label = new JLabel("Attack (ms):");
			label.setFont(Fonts.getSansSerifFont());

			/* put attack label to left of text field */

			gbc2.gridx = 0;
			gbc2.gridy = 2;
			gbc2.weightx = 0;
			gbc2.insets.left = 0;
			mgr2.setConstraints(label, gbc2);
			panel.add(label);

			/* attack text field */

			attackField = new JTextField(5);
			attackField.setText("0.25");
			attackField.addFocusListener(this);
			attackField.addActionListener(this);
			attackField.setToolTipText("Enter compressor attack");

			/* put attack text field next to attack label */

			gbc2.gridx = 1;
			gbc2.insets.left = 5;
			mgr2.setConstraints(attackField, gbc2);
			panel.add(attackField);

			/* labels for attack slider */

			Hashtable<Integer, DialogLabel> attackLabels =
				new Hashtable<Integer, DialogLabel>();

			attackLabels.put(new Integer(0), new DialogLabel(this, "0"));
			attackLabels.put(new Integer(400), new DialogLabel(this, "4"));
			attackLabels.put(new Integer(800), new DialogLabel(this, "8"));
			attackLabels.put(new Integer(1200), new DialogLabel(this, "12"));
			attackLabels.put(new Integer(1600), new DialogLabel(this, "16"));
			attackLabels.put(new Integer(2000), new DialogLabel(this, "20"));

			/* attack slider */

			attackSlider = new JSlider(0, 0, 2000, 20);
			attackSlider.setMajorTickSpacing(400);
			attackSlider.setMinorTickSpacing(80);
			attackSlider.setPaintTicks(true);
			attackSlider.setPaintLabels(true);
			attackSlider.setFont(Fonts.getSmallFont());
			attackSlider.setLabelTable(attackLabels);
			attackSlider.addChangeListener(this);
			attackSlider.addFocusListener(this);
			attackSlider.setToolTipText("Change compressor attack");

			/* put attack slider to right of text field */

			gbc2.gridx = 2;
			gbc2.weightx = 1;
			mgr2.setConstraints(attackSlider, gbc2);
			panel.add(attackSlider);

			/* label for release text field */

			label = new JLabel("Release (ms):");
			label.setFont(Fonts.getSansSerifFont());

			/* put release label to left of text field */

			gbc2.gridx = 0;
			gbc2.gridy = 3;
			gbc2.weightx = 0;
			gbc2.insets.left = 0;
			mgr2.setConstraints(label, gbc2);
			panel.add(label);

			/* release text field */

			releaseField = new JTextField(5);
			releaseField.setText("50");
			releaseField.addFocusListener(this);
			releaseField.addActionListener(this);
			releaseField.setToolTipText("Enter compressor release");

			/* put release text field next to release label */

			gbc2.gridx = 1;
			gbc2.insets.left = 5;
			mgr2.setConstraints(releaseField, gbc2);
			panel.add(releaseField);

			/* labels for release slider */

			Hashtable<Integer, DialogLabel> releaseLabels =
				new Hashtable<Integer, DialogLabel>();

			releaseLabels.put(new Integer(0), new DialogLabel(this, "0"));
			releaseLabels.put(new Integer(1000), new DialogLabel(this, "1000"));
			releaseLabels.put(new Integer(2000), new DialogLabel(this, "2000"));
			releaseLabels.put(new Integer(3000), new DialogLabel(this, "3000"));
			releaseLabels.put(new Integer(4000), new DialogLabel(this, "4000"));
			releaseLabels.put(new Integer(5000), new DialogLabel(this, "5000"));

			/* release slider */

			releaseSlider = new JSlider(0, 0, 5000, 50);
			releaseSlider.setMajorTickSpacing(1000);
			releaseSlider.setMinorTickSpacing(200);
			releaseSlider.setPaintTicks(true);
			releaseSlider.setPaintLabels(true);
			releaseSlider.setFont(Fonts.getSmallFont());
			releaseSlider.setLabelTable(releaseLabels);
			releaseSlider.addChangeListener(this);
			releaseSlider.addFocusListener(this);
			releaseSlider.setToolTipText("Change compressor release");

			/* put release slider to right of text field */

			gbc2.gridx = 2;
			gbc2.weightx = 1;
			mgr2.setConstraints(releaseSlider, gbc2);
			panel.add(releaseSlider);

			/* label for gain text field */

			label = new JLabel("Output (dB):");
			label.setFont(Fonts.getSansSerifFont());

			/* put gain label to left of text field */

			gbc2.gridx = 0;
			gbc2.gridy = 4;
			gbc2.weightx = 0;
			gbc2.insets.left = 0;
			mgr2.setConstraints(label, gbc2);
			panel.add(label);

			/* gain text field */

			gainField = new JTextField(5);
			gainField.setText("0");
			gainField.addFocusListener(this);
			gainField.addActionListener(this);
			gainField.setToolTipText("Enter compressor output gain");

			/* put gain text field next to gain label */

			gbc2.gridx = 1;
			gbc2.insets.left = 5;
			mgr2.setConstraints(gainField, gbc2);
			panel.add(gainField);

			/* labels for gain slider */

			Hashtable<Integer, DialogLabel> gainLabels =
				new Hashtable<Integer, DialogLabel>();

			gainLabels.put(new Integer(-200), new DialogLabel(this, "-20"));
			gainLabels.put(new Integer(-100), new DialogLabel(this, "-10"));
			gainLabels.put(new Integer(0), new DialogLabel(this, "0"));
			gainLabels.put(new Integer(100), new DialogLabel(this, "10"));
			gainLabels.put(new Integer(200), new DialogLabel(this, "20"));

			/* gain slider */

			gainSlider = new JSlider(0, -200, 200, 0);
			gainSlider.setMajorTickSpacing(100);
			gainSlider.setMinorTickSpacing(20);
			gainSlider.setPaintTicks(true);
			gainSlider.setPaintLabels(true);
			gainSlider.setFont(Fonts.getSmallFont());
			gainSlider.setLabelTable(gainLabels);
			gainSlider.addChangeListener(this);
			gainSlider.addFocusListener(this);
			gainSlider.setToolTipText("Change compressor output gain");

			/* put gain slider to right of text field */

			gbc2.gridx = 2;
			gbc2.weightx = 1;
			mgr2.setConstraints(gainSlider, gbc2);
			panel.add(gainSlider);

			/* put settings panel below track selector */

			gbc.gridx = 0;
			gbc.gridy = 2;
			gbc.weightx = 1;
			gbc.weighty = 1;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.insets.right = 0;
			gbc.insets.left = 5;
			gbc.insets.top = 10;
			gbc.insets.bottom = 5;
			mgr.setConstraints(panel, gbc);
			getContentPane().add(panel);
		}

		/* panel for bypass checkbox */
		{
			JPanel panel = new JPanel();

			panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

			/* bypass checkbox */

			bypassCheckBox = new JCheckBox("Bypass");
			bypassCheckBox.setFont(Fonts.getSansSerifFont());
			bypassCheckBox.addActionListener(this);
			bypassCheckBox.setToolTipText("Select to bypass this effect");

			panel.add(bypassCheckBox);

			/* put invisible panel below checkbox to force
			 * it to the top of its container */

			panel.add(new JPanel());

			gbc.gridx = 1;
			gbc.gridy = 1;
			gbc.weightx = 0;
			gbc.weighty = 1;
			gbc.insets.top = 5;
			gbc.insets.left = 5;
			gbc.insets.bottom = 5;
			gbc.insets.right = 5;
			mgr.setConstraints(panel, gbc);
			getContentPane().add(panel);
		}

		this.settings = settings;
		this.onChange = null; /* the passed list is not used */
		this.onCommit = onCommit; /* may be null */
		this.lastValue = 0;

		/* we don't have a preset loaded yet */
		this.presetName = null;

		// When refreshNow is true, the selected preset is read without storing an undo. Otherwise
		// the controls show the current settings.
		if (refreshNow == true)
			loadPreset(false);
		else
			update();

		invalidInput = false;

		pack();
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		/* if this is the close button, close the dialog */
		if (event.getSource() == closeBar.closeButton) {
			if (invalidInput == true)
				return;
			dispose();
		}
		/* if this is the preset title text field,
		 * change the project's title to the entered name */
		else if (event.getSource() == presetBar.nameField) {
			/* add an undo for the title change if appropriate */
			if (settings.getName().equals(presetBar.nameField.getText()) == false) {
				Object[] items = new Object[1];
				items[0] = settings;
				CurvePoint.undoManager.storeUndo(items,
					"Undo Compressor Title", CurvePoint.currentView, presetName);
			}
			settings.setName(presetBar.nameField.getText());
			if (onChange != null)
				onChange.refreshItems();
			if (onCommit != null)
				onCommit.refreshItems();
		}
		/* if threshold was entered, update slider and settings */
		else if (event.getSource() == thresholdField) {

			// The cast drops the fraction, so -12.7 is taken as -12. The accepted range matches
			// the slider's -50 to 0.
			int threshold = 0;

			// On bad input, focus moves to the slider. The field's focusLost then shows the error
			// dialog, sets invalidInput and puts focus back on the field.
			try {
				threshold =
					(int) Float.parseFloat(thresholdField.getText());
			} catch (NumberFormatException e) {
				/* wasn't a valid number */
				thresholdSlider.grabFocus();
				return;
			}

			if (threshold < -50 || threshold > 0) {
				/* threshold outside of range */
				thresholdSlider.grabFocus();
				/* don't display error dialog here,
				 * as user is likely still typing */
				return;
			}

			/* add an undo for the threshold change, if appropriate */
			if (settings.threshold != threshold) {
				Object[] items = new Object[1];
				items[0] = settings;
				CurvePoint.undoManager.storeUndo(items,
					"Undo Compressor Threshold", CurvePoint.currentView,
					presetName);
			}
			// The undo must be stored before the slider moves, because setValue fires
			// stateChanged, which writes the new value into settings at once.
			thresholdSlider.setValue(threshold);
			settings.threshold = threshold;

		} else if (event.getSource() == attackField) {
			float attack = 0;

			try {
				attack =
					Float.parseFloat(attackField.getText());
			} catch (NumberFormatException e) {
				/* wasn't a valid number */
				attackSlider.grabFocus();
				return;
			}

			if (attack < 0 || attack > 20) {
				/* attack outside of range */
				attackSlider.grabFocus();
				/* don't display error dialog here,
				 * as user is likely still typing */
				return;
			}

			/* add an undo for the attack change, if appropriate */
			if (settings.attack != attack) {
				Object[] items = new Object[1];
				items[0] = settings;
				CurvePoint.undoManager.storeUndo(items,
					"Undo Compressor Attack", CurvePoint.currentView,
					presetName);
			}
			// Moving the slider makes stateChanged store the attack truncated to hundredths, and
			// the next line restores the exact typed value. Typing 0.255 moves the slider to 25
			// and briefly stores 0.25 before 0.255.
			attackSlider.setValue((int) (attack * 100));
			settings.attack = attack;
		} else if (event.getSource() == releaseField) {
			float release = 0;

			try {
				release =
					Float.parseFloat(releaseField.getText());
			} catch (NumberFormatException e) {
				/* wasn't a valid number */
				releaseSlider.grabFocus();
				return;
			}

			if (release < 0 || release > 5000) {
				/* release outside of range */
				releaseSlider.grabFocus();
				/* don't display error dialog here,
				 * as user is likely still typing */
				return;
			}

			/* add an undo for the release change, if appropriate */
			if (settings.release != release) {
				Object[] items = new Object[1];
				items[0] = settings;
				CurvePoint.undoManager.storeUndo(items,
					"Undo Compressor Release", CurvePoint.currentView,
					presetName);
			}
			releaseSlider.setValue((int) release);
			// Release is stored in whole units, so 120.9 becomes 120.
			settings.release = (int) release;
		} else if (event.getSource() == gainField) {
			float gain = 0;

			try {
				gain =
					Float.parseFloat(gainField.getText());
			} catch (NumberFormatException e) {
				/* wasn't a valid number */
				gainSlider.grabFocus();
				return;
			}

			if (gain < -20 || gain > 20) {
				/* gain outside of range */
				gainSlider.grabFocus();
				/* don't display error dialog here,
				 * as user is likely still typing */
				return;
			}

			/* add an undo for the gain change, if appropriate */
			if (settings.gain != gain) {
				Object[] items = new Object[1];
				items[0] = settings;
				CurvePoint.undoManager.storeUndo(items,
					"Undo Compressor Gain", CurvePoint.currentView, presetName);
			}
			// Gain works the same way in tenths: typing 1.25 moves the slider to 12, stateChanged
			// stores 1.2, and then 1.25 is kept.
			gainSlider.setValue((int) (gain * 10));
			settings.gain = gain;
		} else if (event.getSource() == bypassCheckBox) {
			if (settings.isEnabled() == bypassCheckBox.isSelected())
				/* nothing to do! */
				return;

			/* add an undo for the bypass change */
			Object[] items = new Object[1];
			items[0] = settings;
			CurvePoint.undoManager.storeUndo(items,
				"Undo Compressor Bypass", CurvePoint.currentView, presetName);

			settings.setEnabled(bypassCheckBox.isSelected());
		/* if this is the save button, write the preset to file */
		} else if (event.getSource() == presetBar.saveButton) {
			// Saving waits until every typed value has been accepted.
			if (invalidInput == true)
				/* user may still be entering invalid settings */
				return;

			JFileChooser chooser = new JFileChooser(CurvePoint.dataDirectory +
				"presets" + File.separator);
			chooser.addChoosableFileFilter(
				new PresetFilter14(this, (byte) 0));

			int returnVal = chooser.showSaveDialog(this);

			if (returnVal == JFileChooser.APPROVE_OPTION) {
				try {
					String pathFile = chooser.getSelectedFile().getPath();
					String fileName = chooser.getSelectedFile().getName();
					String ext = null;
					int i = pathFile.lastIndexOf('.');
					String correctString =
						"kp" + Integer.toString(14);

					// An extension counts only if its dot is neither the first nor the last
					// character, and it is compared in lower case. "kick.txt" becomes
					// "kick.txt.kp14", and "kick.KP14" is kept.
					if (i > 0 && i < pathFile.length() - 1)
						ext = pathFile.substring(i + 1).toLowerCase();
					if (ext == null) {
						/* user has not added an extension so we will tack one on */
						pathFile += ".";
						pathFile += correctString;

						fileName += ".";
						fileName += correctString;
					} else if (	!ext.equals(correctString)) {
						/* user has added the incorrect extension,
						 * so just tack the correct one onto the end */
						pathFile += ".";
						pathFile += correctString;

						fileName += ".";
						fileName += correctString;
					}

					boolean overwrite = false;
					File file = new File(pathFile);

					if (file.exists() == true) {
						/* do you want to overwrite this file ? */
						Object[] options = {"Yes", "No" };
						int n =
							JOptionPane.showOptionDialog(this,
								"The specified file already exists.  Do you want to save over it?",
								"Save",
								JOptionPane.YES_NO_OPTION,
								JOptionPane.WARNING_MESSAGE,
								null,
								options,
								options[1]);

						/* user says no, so return */
						if (n != JOptionPane.YES_OPTION)
							return;

						// overwrite is set only after the user agrees, so a No answer returns
						// before anything is written.
						overwrite = true;
					}

					ObjectOutputStream out = new ObjectOutputStream(
						new FileOutputStream(pathFile));

					/* write compressor state to stream */
					settings.writeExtra(out);

					out.flush();
					out.close();

					// An overwritten file already has an entry in the list, so only a new name is
					// added.
					if (overwrite == false) {
						/* add file name to preset list */
						presetBar.presetCombo.addItem(fileName);
					}
					/* re-enable combo if it was disabled */
					presetBar.presetCombo.setEnabled(true);
					/* select file in preset list */
					if (((String) presetBar.presetCombo.getSelectedItem()).equals("None") == true) {
						// The combo held only the None placeholder. The new file at index 1 is
						// selected, then the placeholder is dropped. The selection fires this
						// listener, which loads the saved preset with an undo.
						presetBar.presetCombo.setSelectedIndex(1);
						presetBar.presetCombo.removeItemAt(0);
					}
					else if (overwrite == false)
						presetBar.presetCombo.setSelectedIndex(
							presetBar.presetCombo.getItemCount() - 1);
				} catch (FileNotFoundException fnfe) {
					JOptionPane.showMessageDialog(this,
						"Detected an error when attempting to save the preset",
						"Error",
						JOptionPane.ERROR_MESSAGE);
				} catch (IOException ioe) {
					JOptionPane.showMessageDialog(this,
						"Detected an error when attempting to save the preset",
						"Error",
						JOptionPane.ERROR_MESSAGE);
				}
			}
		} else if (event.getSource() == presetBar.deleteButton) {
			if (invalidInput == true)
				/* user may still be entering invalid settings */
				return;

			// This local presetName hides the field of the same name. Here it is the selected file
			// name, not the undo tag.
			String presetName = presetBar.getSelectedPreset();

			if (presetName == null) {
				JOptionPane.showMessageDialog(this,
					"Cannot find preset file",
					"Error",
					JOptionPane.ERROR_MESSAGE);
				return;
			}

			File file = new File(CurvePoint.dataDirectory + "presets" +
				File.separator + presetName);

			if (file.exists() == true) {
				/* continue? */
				Object[] options = {"Yes", "No" };
				int n =
					JOptionPane.showOptionDialog(this,
						"This preset will no longer be available.  Do you want to continue?",
						"Continue",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE,
						null,
						options,
						options[1]);

				/* user says no, so return */
				if (n != JOptionPane.YES_OPTION)
					return;
			} else {
				JOptionPane.showMessageDialog(this,
					"Cannot find preset file",
					"Error",
					JOptionPane.ERROR_MESSAGE);
				return;
			}

			/* delete the file from the filesystem */
			if (file.delete() == false) {
				JOptionPane.showMessageDialog(this,
					"Error deleting preset file",
					"Error",
					JOptionPane.ERROR_MESSAGE);
			}

			// The entry is removed from the list whether or not the file delete succeeded.
			if (presetBar.presetCombo.getItemCount() > 1)
				presetBar.presetCombo.removeItemAt(
					presetBar.presetCombo.getSelectedIndex());
			else {
				/* reset combo list to empty state */
				presetBar.presetCombo.setEnabled(false);
				presetBar.presetCombo.addItem("None");
				presetBar.presetCombo.removeItemAt(0);
			}
		} else if (event.getSource() == presetBar.presetCombo) {
			if (invalidInput == true)
				/* user may still be entering invalid settings */
				return;

			loadPreset(true);
		} else if (event.getSource() == trackComboBox) {
			if (invalidInput == true)
				/* user may still be entering invalid settings */
				return;

			settings.sourceTrack = trackComboBox.getSelectedIndex();
		}
	}

	@Override
	public final void focusGained(FocusEvent event) {
		// Remembers each slider's value when it gains focus. focusLost compares against it to
		// record one undo per drag instead of one per change event.
		if (event.getSource() == ratioSlider)
			lastValue = ratioSlider.getValue();
		else if (event.getSource() == thresholdSlider)
			lastValue = thresholdSlider.getValue();
		else if (event.getSource() == attackSlider)
			lastValue = attackSlider.getValue();
		else if (event.getSource() == releaseSlider)
			lastValue = releaseSlider.getValue();
		else if (event.getSource() == gainSlider)
			lastValue = gainSlider.getValue();
	}

	@Override
	public final void focusLost(FocusEvent event) {
		float ratioLeft, ratioRight;
		int value;

		// A ratio side that is not in use stays at 1.
		ratioLeft = ratioRight = 1;

		/* clear the invalid input flag */
		invalidInput = false;

		/* if we lost focus on the title text field,
		 * update the project's title to reflect the change */
		if (event.getSource() == presetBar.nameField) {
			/* add an undo for the title change if appropriate */
			if (settings.getName().equals(presetBar.nameField.getText()) == false) {
				Object[] items = new Object[1];
				items[0] = settings;
				CurvePoint.undoManager.storeUndo(items,
					"Undo Compressor Title", CurvePoint.currentView, presetName);
			}
			settings.setName(presetBar.nameField.getText());
			if (onChange != null)
				onChange.refreshItems();
			if (onCommit != null)
				onCommit.refreshItems();
		}
		/* if threshold text field's contents changed,
		 * need to update slider and settings */
		else if (event.getSource() == thresholdField) {
			int threshold = 0;

			try {
				threshold =
					(int) Float.parseFloat(thresholdField.getText());
			} catch (NumberFormatException e) {
				/* wasn't a valid number */
				invalidInput = true;
				// update() replaces the rejected text with the stored value, and focus goes back
				// to the field so it can be corrected.
				JOptionPane.showMessageDialog(this,
					"Please enter a valid number",
					"Error",
					JOptionPane.ERROR_MESSAGE);
				thresholdField.grabFocus();
				/* update the displayed values now */
				update();
				return;
			}

			if (threshold < -50 || threshold > 0) {
				/* threshold outside of range */
				invalidInput = true;
				JOptionPane.showMessageDialog(this,
					"Please enter a number between -50 and 0",
					"Error",
					JOptionPane.ERROR_MESSAGE);
				thresholdField.grabFocus();
				/* update the displayed values now */
				update();
				return;
			}

			/* add an undo for the threshold change, if appropriate */
			if (settings.threshold != threshold) {
				Object[] items = new Object[1];
				items[0] = settings;
				CurvePoint.undoManager.storeUndo(items,
					"Undo Compressor Threshold", CurvePoint.currentView,
					presetName);
			}
			thresholdSlider.setValue(threshold);
			settings.threshold = threshold;
		} else if (event.getSource() == attackField) {
			float attack = 0;

			try {
				attack =
					Float.parseFloat(attackField.getText());
			} catch (NumberFormatException e) {
				/* wasn't a valid number */
				invalidInput = true;
				JOptionPane.showMessageDialog(this,
					"Please enter a valid number",
					"Error",
					JOptionPane.ERROR_MESSAGE);
				attackField.grabFocus();
				/* update the displayed values now */
				update();
				return;
			}

			if (attack < 0 || attack > 20) {
				/* attack outside of range */
				invalidInput = true;
				JOptionPane.showMessageDialog(this,
					"Please enter a number between 0 and 20",
					"Error",
					JOptionPane.ERROR_MESSAGE);
				attackField.grabFocus();
				/* update the displayed values now */
				update();
				return;
			}

			/* add an undo for the attack change, if appropriate */
			if (settings.attack != attack) {
				Object[] items = new Object[1];
				items[0] = settings;
				CurvePoint.undoManager.storeUndo(items,
					"Undo Compressor Attack", CurvePoint.currentView,
					presetName);
			}
			attackSlider.setValue((int) (attack * 100));
			settings.attack = attack;
		} else if (event.getSource() == releaseField) {
			float release = 0;

			try {
				release =
					Float.parseFloat(releaseField.getText());
			} catch (NumberFormatException e) {
				/* wasn't a valid number */
				invalidInput = true;
				JOptionPane.showMessageDialog(this,
					"Please enter a valid number",
					"Error",
					JOptionPane.ERROR_MESSAGE);
				releaseField.grabFocus();
				/* update the displayed values now */
				update();
				return;
			}

			if (release < 0 || release > 5000) {
				/* release length outside of range */
				invalidInput = true;
				JOptionPane.showMessageDialog(this,
					"Please enter a number between 0 and 5000",
					"Error",
					JOptionPane.ERROR_MESSAGE);
				releaseField.grabFocus();
				/* update the displayed values now */
				update();
				return;
			}

			/* add an undo for the release change, if appropriate */
			if (settings.release != release) {
				Object[] items = new Object[1];
				items[0] = settings;
				CurvePoint.undoManager.storeUndo(items,
					"Undo Compressor Release", CurvePoint.currentView,
					presetName);
			}
			releaseSlider.setValue((int) release);
			settings.release = (int) release;
		} else if (event.getSource() == gainField) {
			float gain = 0;

			try {
				gain =
					Float.parseFloat(gainField.getText());
			} catch (NumberFormatException e) {
				/* wasn't a valid number */
				invalidInput = true;
				JOptionPane.showMessageDialog(this,
					"Please enter a valid number",
					"Error",
					JOptionPane.ERROR_MESSAGE);
				gainField.grabFocus();
				/* update the displayed values now */
				update();
				return;
			}

			if (gain < -20 || gain > 20) {
				/* gain outside of range */
				invalidInput = true;
				JOptionPane.showMessageDialog(this,
					"Please enter a number between -20 and 20",
					"Error",
					JOptionPane.ERROR_MESSAGE);
				gainField.grabFocus();
				/* update the displayed values now */
				update();
				return;
			}

			/* add an undo for the gain change, if appropriate */
			if (settings.gain != gain) {
				Object[] items = new Object[1];
				items[0] = settings;
				CurvePoint.undoManager.storeUndo(items,
					"Undo Compressor Gain", CurvePoint.currentView, presetName);
			}
			gainSlider.setValue((int) (gain * 10));
			settings.gain = gain;
		} else if (event.getSource() == ratioSlider) {
			value = ratioSlider.getValue();

			if (value == lastValue)
				/* nothing to do */
				return;

			// The ratios are rebuilt from the value at focus gain, using the same mapping as
			// stateChanged, so the undo holds the ratio from before the drag.
			if (lastValue < 90)
				ratioLeft = (100 - lastValue) / 10f;
			else if (lastValue > 90)
				ratioRight = (lastValue - 80) / 10f;

			settings.ratio = (int) ratioLeft;
			settings.expansionRatio = (int) ratioRight;

			/* add original setting to undo stack */
			Object[] items = new Object[1];
			items[0] = settings;

			CurvePoint.undoManager.storeUndo(items,
				"Undo Compressor Ratio", CurvePoint.currentView, presetName);

			// Both sides go back to 1 so that the new position sets only one of them.
			ratioLeft = ratioRight = 1;

			if (value < 90)
				ratioLeft = (100 - value) / 10f;
			else if (value > 90)
				ratioRight = (value - 80) / 10f;

			settings.ratio = (int) ratioLeft;
			settings.expansionRatio = (int) ratioRight;
		} else if (event.getSource() == thresholdSlider) {
			value = thresholdSlider.getValue();

			if (value == lastValue)
				/* nothing to do */
				return;

			/* add original setting to undo stack */
			Object[] items = new Object[1];
			items[0] = settings;

			// While dragging, stateChanged has already written each new value into settings. The
			// value from focus gain is put back only while the undo is stored, so the undo holds
			// the setting from before the drag. The new value is then restored.
			settings.threshold = lastValue;
			CurvePoint.undoManager.storeUndo(items,
				"Undo Compressor Threshold", CurvePoint.currentView, presetName);
			settings.threshold = value;
		} else if (event.getSource() == attackSlider) {
			value = attackSlider.getValue();

			if (value == lastValue)
				/* nothing to do */
				return;

			settings.attack = lastValue / 100f;
			/* add original setting to undo stack */
			Object[] items = new Object[1];
			items[0] = settings;

			CurvePoint.undoManager.storeUndo(items,
				"Undo Compressor Attack", CurvePoint.currentView, presetName);
			settings.attack = value / 100f;
		} else if (event.getSource() == releaseSlider) {
			value = releaseSlider.getValue();

			if (value == lastValue)
				/* nothing to do */
				return;

			settings.release = lastValue;
			/* add original setting to undo stack */
			Object[] items = new Object[1];
			items[0] = settings;

			CurvePoint.undoManager.storeUndo(items,
				"Undo Compressor Release", CurvePoint.currentView, presetName);
			settings.release = value;
		} else if (event.getSource() == gainSlider) {
			value = gainSlider.getValue();

			if (value == lastValue)
				/* nothing to do */
				return;

			settings.gain = lastValue / 10f;
			/* add original setting to undo stack */
			Object[] items = new Object[1];
			items[0] = settings;

			CurvePoint.undoManager.storeUndo(items,
				"Undo Compressor Gain", CurvePoint.currentView, presetName);
			settings.gain = value / 10f;
		}
	}

	@Override
	public final void stateChanged(ChangeEvent event) {
		float ratioLeft, ratioRight;

		ratioLeft = ratioRight = 1;

		if (event.getSource() == ratioSlider) {
			int value = ratioSlider.getValue();

			// Position 90 means 1:1. Below 90 is compression, (100 - value) / 10, so 50 gives
			// 5.0:1.0 and 0 gives 10.0:1.0. Above 90 is expansion, (value - 80) / 10, so 130 gives
			// 1.0:5.0 and 180 gives 1.0:10.0.
			if (value == 90) {
				ratioField.setText("1.0:1.0");
				ratioLabel.setText("Ratio:");
			} else if (value < 90) {
				ratioLeft = 100 - value;

				String newRatio = Float.toString(ratioLeft / 10f);

				newRatio += ":1.0";
				ratioField.setText(newRatio);
				ratioLabel.setText("Ratio (compress):");
				ratioLeft /= 10f;

			} else if (value > 90) {
				ratioRight = value - 80;

				String newRatio = "1.0:";

				newRatio += Float.toString(ratioRight / 10f);
				ratioField.setText(newRatio);
				ratioLabel.setText("Ratio (expand):");
				ratioRight /= 10f;
			}

			// Settings keep whole ratios only. The cast truncates, so position 85 shows 1.5:1.0
			// but stores a ratio of 1. The side not in use stays 1.
			settings.ratio = (int) ratioLeft;
			settings.expansionRatio = (int) ratioRight;
		} else if (event.getSource() == thresholdSlider) {
			int value = thresholdSlider.getValue();

			thresholdField.setText(Integer.toString(value));
			settings.threshold = value;
		} else if (event.getSource() == attackSlider) {
			// Slider values go back into setting units: attack in hundredths, gain in tenths, and
			// threshold and release unchanged.
			float value = attackSlider.getValue() / 100f;

			attackField.setText(Float.toString(value));
			settings.attack = value;
		} else if (event.getSource() == releaseSlider) {
			int value = releaseSlider.getValue();

			releaseField.setText(Integer.toString(value));
			settings.release = value;
		} else if (event.getSource() == gainSlider) {
			float value = gainSlider.getValue() / 10f;

			gainField.setText(Float.toString(value));
			settings.gain = value;
		}
	}

	private void loadPreset(boolean maySetUndo) {
		if (presetBar.presetCombo.isEnabled() == true) {
			String presetName;

			if (maySetUndo == true) {
				/* add an undo for the preset change if appropriate */
				Object[] items = new Object[1];
				items[0] = settings;
				// this.presetName is the field passed as the undo tag, and the local of the same
				// name is the file to read. The undo is stored before the read, so it is recorded
				// even when the read fails.
				CurvePoint.undoManager.storeUndo(items,
					"Undo Compressor Preset", CurvePoint.currentView, this.presetName);
			}

			presetName = presetBar.getSelectedPreset();

			try {
				ObjectInputStream in = new ObjectInputStream(
					new FileInputStream(CurvePoint.dataDirectory +
						"presets" + File.separator + presetName));

                 /* read compressor state from stream */
                 settings.readExtra(in);

                 in.close();

				/* update dialog */
				update();
			} catch (IOException ioe) {
				JOptionPane.showMessageDialog(this,
					"Detected an error when attempting to read the preset",
					"Error",
					JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	@Override
	public final void update() {
		/*
		 * set up name bar
		 */

		presetBar.nameField.setText(settings.getName());

		/*
		 * set up function options
		 */
		trackComboBox.setSelectedIndex(settings.sourceTrack);

		// This is the inverse of the slider mapping: a ratio of 5 sets position 50, and an
		// expansion ratio of 5 sets 130. A ratio above 1 takes precedence over the expansion
		// ratio.
		if (settings.ratio == 1 && settings.expansionRatio == 1)
			ratioSlider.setValue(90);
		else if (settings.ratio > 1)
			ratioSlider.setValue(100 - (settings.ratio * 10));
		else
			ratioSlider.setValue((settings.expansionRatio * 10) + 80);

		thresholdSlider.setValue(settings.threshold);
		thresholdField.setText(Integer.toString(settings.threshold));

		// The cast truncates, so an attack of 0.255 puts the slider at 25 while the field shows
		// 0.255.
		attackSlider.setValue((int) (settings.attack * 100f));
		attackField.setText(Float.toString(settings.attack));

		releaseSlider.setValue(settings.release);
		releaseField.setText(Integer.toString(settings.release));

		gainSlider.setValue((int) (settings.gain * 10f));
		gainField.setText(Float.toString(settings.gain));

		bypassCheckBox.setSelected(settings.isEnabled());
	}
}
