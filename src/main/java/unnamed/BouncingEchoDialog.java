/*
 * Builds and runs a Swing dialog that edits one BouncingEchoEffect. The effect holds a graph of
 * points, each pairing a repetition position (0 to 50) with a delay level (0 to 1000 ms), plus a
 * global decay fraction, a maximum repetition count, a bypass flag, a name and saved presets.
 * Mouse events on the graph, and the sliders, text fields and spinner, all write into the shared
 * effect; update() then copies the effect back into every control for the point at selectedPoint.
 * Most edits call CurvePoint.undoManager.storeUndo while the effect still holds the old value.
 * Slider and spinner drags change the effect live and record one undo entry only when focus leaves
 * the control, using the value kept in previousValue. Invalid text-field input sets inputError,
 * which blocks closing and preset actions until the next focus loss clears it.
 */
package unnamed;

import java.awt.Color;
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
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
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
 * Acts as the listener for all of its own controls, so every handler branches on the event source;
 * implements Refreshable through update().
 */
final public class BouncingEchoDialog
	extends ChildDialog
	implements Refreshable, ActionListener, FocusListener, MouseListener, MouseMotionListener, ChangeListener {

	private CloseButtonPanel closeBar;
	private RepetitionPanel maxRepsSpinner;
	private PresetPanel presetPanel;

	private JTextField repetitionField;
	private JSlider repetitionSlider;
	private JTextField delayField;
	private JSlider delaySlider;
	private JTextField decayField;
	private JSlider decaySlider;
	private JButton removeButton;
	private JButton removeAllButton;
	private JCheckBox bypassCheckBox;
	private DelayEditorPanel graph;
	private DelayProfilePanel pointPanel;
	/**
	 * The object every control edits. It is assigned near the end of the constructor, so nothing
	 * may call update() or loadPreset before that point.
	 */
	BouncingEchoEffect effect;

	static final Color gridColor = new Color(100,100,100);
	/**
	 * Index of the point shown in the repetition and delay controls. Index 0 and pointCount-1 are
	 * the end points: they cannot be removed, and their repetition cannot be edited.
	 */
	int selectedPoint;

	private EffectList titleListener;
	private EffectComboBox closeListener;
	/**
	 * Value of the focused slider or spinner at the moment it gained focus. One field serves all
	 * four controls because only one can hold focus at a time; focusLost compares against it to
	 * decide whether to record undo.
	 */
	private int previousValue;
	/**
	 * Set when focusLost rejects a field value and cleared at the start of every focusLost. While
	 * set, actionPerformed ignores close, save, delete and preset selection.
	 */
	private boolean inputError;
	/**
	 * Own copy of t, or null; passed unchanged to every storeUndo call.
	 */
	private String originalTitle;

	/**
	 * When preset is true, the preset currently selected in presetPanel is read into e without an
	 * undo entry; otherwise the controls are simply filled from e as it stands.
	 */
	public BouncingEchoDialog(BouncingEchoEffect e, String presetDirectory, EffectList tl, EffectComboBox cl, boolean preset, String t) {
		super(CurvePoint.frame, e);

		// add escape key listener
		CloseAction3 ca = new CloseAction3(this);

		setTitle("Bouncing Echo");

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

		// set layout
		GridBagLayout layout = new GridBagLayout();
		// Each panel reuses one GridBagConstraints object for all its components, so every add
		// inherits the fields set for earlier ones and changes only what differs. Moving an add
		// means rechecking the inherited insets and weights.
		GridBagConstraints gbc = new GridBagConstraints();
		getContentPane().setLayout(layout);

		// create preset bar
		presetPanel = new PresetPanel(presetDirectory, e);
		// The name field reports to both actionPerformed and focusLost, so pressing Enter and
		// leaving the field both rename the effect.
		presetPanel.nameField.addActionListener(this);
		presetPanel.nameField.addFocusListener(this);
		presetPanel.saveButton.addActionListener(this);
		presetPanel.deleteButton.addActionListener(this);
		presetPanel.presetCombo.addActionListener(this);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets.left = 5;
		gbc.insets.top = 5;
		layout.setConstraints(presetPanel, gbc);
		getContentPane().add(presetPanel);

		// create effect panel
		JPanel effectPanel = new JPanel();
		GridBagLayout effectLayout = new GridBagLayout();
		GridBagConstraints egbc = new GridBagConstraints();
		effectPanel.setLayout(effectLayout);

		// create graph panel
		JPanel graphPanel = new JPanel();
		GridBagLayout graphLayout = new GridBagLayout();
		GridBagConstraints ggbc = new GridBagConstraints();
		graphPanel.setLayout(graphLayout);

		// create graph
		graph = new DelayEditorPanel(this);
		graph.addMouseMotionListener(this);
		graph.addMouseListener(this);
		ggbc.gridx = 0;
		ggbc.gridy = 0;
		ggbc.weightx = 1.0;
		ggbc.weighty = 1.0;
		ggbc.fill = GridBagConstraints.BOTH;
		ggbc.anchor = GridBagConstraints.NORTHWEST;
		graphLayout.setConstraints(graph, ggbc);
		graphPanel.add(graph);

		// create point info bar
		pointPanel = new DelayProfilePanel(this);
		// pointPanel sits below the graph in the same column and inherits the graph's weights and
		// fill.
		ggbc.gridy = 1;
		ggbc.insets.top = 5;
		graphLayout.setConstraints(pointPanel, ggbc);
		graphPanel.add(pointPanel);

		// add graphPanel
		egbc.gridx = 0;
		egbc.gridy = 0;
		egbc.weightx = 1.0;
		egbc.weighty = 1.0;
		egbc.anchor = GridBagConstraints.NORTHWEST;
		egbc.fill = GridBagConstraints.BOTH;
		effectLayout.setConstraints(graphPanel, egbc);
		effectPanel.add(graphPanel);

		// create repetition panel
		JPanel repetitionPanel = new JPanel();
		GridBagLayout repetitionLayout = new GridBagLayout();
		GridBagConstraints rgbc = new GridBagConstraints();
		repetitionPanel.setLayout(repetitionLayout);

		// create repetition label
		JLabel repetitionLabel = new JLabel("Repetition:");
		repetitionLabel.setFont(Fonts.getSansSerifFont());
		rgbc.gridx = 0;
		rgbc.gridy = 0;
		rgbc.weightx = 0.0;
		rgbc.weighty = 1.0;
		rgbc.fill = GridBagConstraints.HORIZONTAL;
		rgbc.anchor = GridBagConstraints.NORTHWEST;
		repetitionLayout.setConstraints(repetitionLabel, rgbc);
		repetitionPanel.add(repetitionLabel);

		// create repetition field
		repetitionField = new JTextField(3);
		repetitionField.setText("1");
		repetitionField.addFocusListener(this);
		repetitionField.addActionListener(this);
		repetitionField.setToolTipText("Enter repetition number for current point");
		rgbc.gridx = 1;
		rgbc.insets.left = 5;
		repetitionLayout.setConstraints(repetitionField, rgbc);
		repetitionPanel.add(repetitionField);

		// create repetition labels
		Hashtable<Integer, DelayTickLabel> repLabels = new Hashtable<Integer, DelayTickLabel>();
		repLabels.put(new Integer(0), new DelayTickLabel(this, "0"));
		repLabels.put(new Integer(10), new DelayTickLabel(this, "10"));
		repLabels.put(new Integer(20), new DelayTickLabel(this, "20"));
		repLabels.put(new Integer(30), new DelayTickLabel(this, "30"));
		repLabels.put(new Integer(40), new DelayTickLabel(this, "40"));
		repLabels.put(new Integer(50), new DelayTickLabel(this, "50"));

		// create repetition slider
		repetitionSlider = new JSlider(0, 0, 50, 1);
		repetitionSlider.setMajorTickSpacing(10);
		repetitionSlider.setMinorTickSpacing(2);
		repetitionSlider.setPaintTicks(true);
		repetitionSlider.setPaintLabels(true);
		repetitionSlider.setFont(Fonts.getSmallFont());
		repetitionSlider.setLabelTable(repLabels);
		repetitionSlider.addChangeListener(this);
		repetitionSlider.addFocusListener(this);
		repetitionSlider.setToolTipText("Change repetition for current point");
		repetitionSlider.setEnabled(false);
		rgbc.gridx = 2;
		rgbc.weightx = 1.0;
		repetitionLayout.setConstraints(repetitionSlider, rgbc);
		repetitionPanel.add(repetitionSlider);

		// create decay label
		JLabel decayLabel = new JLabel("Decay (%):");
		decayLabel.setFont(Fonts.getSansSerifFont());
		rgbc.gridx = 0;
		rgbc.gridy = 1;
		rgbc.weightx = 0.0;
		rgbc.insets.left = 0;
		repetitionLayout.setConstraints(decayLabel, rgbc);
		repetitionPanel.add(decayLabel);

		// create decay field
		decayField = new JTextField(3);
		decayField.setText("100");
		decayField.addFocusListener(this);
		decayField.addActionListener(this);
		decayField.setToolTipText("Enter decay");
		rgbc.gridx = 1;
		rgbc.insets.left = 5;
		repetitionLayout.setConstraints(decayField, rgbc);
		repetitionPanel.add(decayField);

		// create decay labels
		Hashtable<Integer, DelayTickLabel> decayLabels = new Hashtable<Integer, DelayTickLabel>();
		decayLabels.put(new Integer(0), new DelayTickLabel(this, "0"));
		decayLabels.put(new Integer(20), new DelayTickLabel(this, "20"));
		decayLabels.put(new Integer(40), new DelayTickLabel(this, "40"));
		decayLabels.put(new Integer(60), new DelayTickLabel(this, "60"));
		decayLabels.put(new Integer(80), new DelayTickLabel(this, "80"));
		decayLabels.put(new Integer(100), new DelayTickLabel(this, "100"));

		// create decay slider
		decaySlider = new JSlider(0, 0, 100, 100);
		decaySlider.setMajorTickSpacing(20);
		decaySlider.setMinorTickSpacing(4);
		decaySlider.setPaintTicks(true);
		decaySlider.setPaintLabels(true);
		decaySlider.setFont(Fonts.getSmallFont());
		decaySlider.setLabelTable(decayLabels);
		decaySlider.addChangeListener(this);
		decaySlider.addFocusListener(this);
		decaySlider.setToolTipText("Move to change decay");
		rgbc.gridx = 2;
		rgbc.weightx = 1.0;
		repetitionLayout.setConstraints(decaySlider, rgbc);
		repetitionPanel.add(decaySlider);

		// add repetition panel
		egbc.gridy = 1;
		egbc.weighty = 0.0;
		egbc.insets.top = 5;
		effectLayout.setConstraints(repetitionPanel, egbc);
		effectPanel.add(repetitionPanel);

		// create delay panel
		JPanel delayPanel = new JPanel();
		GridBagLayout delayLayout = new GridBagLayout();
		GridBagConstraints dgbc = new GridBagConstraints();
		delayPanel.setLayout(delayLayout);

		// create delay label
		JLabel delayLabel = new JLabel("Delay (ms):");
		delayLabel.setFont(Fonts.getSansSerifFont());
		dgbc.gridx = 0;
		dgbc.gridy = 0;
		dgbc.weightx = 1.0;
		dgbc.weighty = 0.0;
		dgbc.fill = GridBagConstraints.HORIZONTAL;
		dgbc.anchor = GridBagConstraints.NORTHWEST;
		delayLayout.setConstraints(delayLabel, dgbc);
		delayPanel.add(delayLabel);

		// create delay field
		delayField = new JTextField(3);
		delayField.setText("100");
		delayField.addFocusListener(this);
		delayField.addActionListener(this);
		delayField.setToolTipText("Enter delay between repetitions");
		dgbc.gridy = 1;
		dgbc.insets.top = 5;
		delayLayout.setConstraints(delayField, dgbc);
		delayPanel.add(delayField);

		// create delay slider labels
		Hashtable<Integer, DelayTickLabel> delayLabels = new Hashtable<Integer, DelayTickLabel>();
		delayLabels.put(new Integer(0), new DelayTickLabel(this, "0"));
		delayLabels.put(new Integer(250), new DelayTickLabel(this, "250"));
		delayLabels.put(new Integer(500), new DelayTickLabel(this, "500"));
		delayLabels.put(new Integer(750), new DelayTickLabel(this, "750"));
		delayLabels.put(new Integer(1000), new DelayTickLabel(this, "1000"));

		// create delay slider
		delaySlider = new JSlider(JSlider.VERTICAL, 0, 1000, 100);
		delaySlider.setMajorTickSpacing(250);
		delaySlider.setMinorTickSpacing(50);
		delaySlider.setPaintTicks(true);
		delaySlider.setPaintLabels(true);
		delaySlider.setFont(Fonts.getSmallFont());
		delaySlider.setLabelTable(delayLabels);
		delaySlider.addChangeListener(this);
		delaySlider.addFocusListener(this);
		delaySlider.setToolTipText("Move to change delay between repetitions");
		dgbc.gridy = 2;
		dgbc.weighty = 1.0;
		dgbc.fill = GridBagConstraints.VERTICAL;
		delayLayout.setConstraints(delaySlider, dgbc);
		delayPanel.add(delaySlider);

		// add delay panel
		egbc.gridx = 1;
		egbc.weightx = 0.0;
		egbc.gridy = 0;
		egbc.weighty = 1.0;
		egbc.insets.top = 0;
		egbc.insets.left = 5;
		effectLayout.setConstraints(delayPanel, egbc);
		effectPanel.add(delayPanel);

		// add effect panel
		gbc.gridy = 1;
		gbc.weighty = 1.0;
		gbc.insets.bottom = 5;
		layout.setConstraints(effectPanel, gbc);
		getContentPane().add(effectPanel);

		// create close bar
		closeBar = new CloseButtonPanel();
		closeBar.closeButton.addActionListener(this);
		// Registered in the close button's WHEN_IN_FOCUSED_WINDOW map, so Escape fires
		// CloseAction3 wherever focus is in this dialog.
		closeBar.closeButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "pressed ESCAPE");
		closeBar.closeButton.getActionMap().put("pressed ESCAPE", ca);
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.insets.right = 5;
		gbc.insets.top = 5;
		gbc.insets.left = 10;
		layout.setConstraints(closeBar, gbc);
		getContentPane().add(closeBar);

		// create options panel
		JPanel optionsPanel = new JPanel();
		GridBagLayout optionsLayout = new GridBagLayout();
		GridBagConstraints ogbc = new GridBagConstraints();
		optionsPanel.setLayout(optionsLayout);

		// create remove button
		removeButton = new JButton("Remove");
		removeButton.setFont(Fonts.getSansSerifFont());
		removeButton.addActionListener(this);
		removeButton.setToolTipText("Click to remove a point");
		ogbc.gridx = 0;
		ogbc.gridy = 0;
		ogbc.weightx = 1.0;
		ogbc.weighty = 0.0;
		ogbc.fill = GridBagConstraints.HORIZONTAL;
		ogbc.anchor = GridBagConstraints.NORTHWEST;
		optionsLayout.setConstraints(removeButton, ogbc);
		optionsPanel.add(removeButton);

		// create removeAll button
		removeAllButton = new JButton("Remove All");
		removeAllButton.setFont(Fonts.getSansSerifFont());
		removeAllButton.addActionListener(this);
		removeAllButton.setToolTipText("Click to remove all points");
		ogbc.gridy = 1;
		ogbc.insets.top = 5;
		optionsLayout.setConstraints(removeAllButton, ogbc);
		optionsPanel.add(removeAllButton);

		// create max repetition spinner
		maxRepsSpinner = new RepetitionPanel(this);
		maxRepsSpinner.repetitionSpinner.addChangeListener(this);
		maxRepsSpinner.repetitionSpinner.getEditor().getComponent(0).addFocusListener(this);
		ogbc.gridy = 2;
		optionsLayout.setConstraints(maxRepsSpinner, ogbc);
		optionsPanel.add(maxRepsSpinner);

		// create bypass check box
		bypassCheckBox = new JCheckBox("Bypass");
		bypassCheckBox.setFont(Fonts.getSansSerifFont());
		bypassCheckBox.addActionListener(this);
		bypassCheckBox.setToolTipText("Click to bypass this effect");
		ogbc.gridy = 3;
		optionsLayout.setConstraints(bypassCheckBox, ogbc);
		optionsPanel.add(bypassCheckBox);

		// add filler panel
		JPanel fillerPanel = new JPanel();
		ogbc.gridy = 4;
		ogbc.weighty = 1.0;
		optionsLayout.setConstraints(fillerPanel, ogbc);
		optionsPanel.add(fillerPanel);

		// add options panel
		gbc.gridy = 1;
		gbc.weighty = 1.0;
		layout.setConstraints(optionsPanel, gbc);
		getContentPane().add(optionsPanel);

		// set variables
		effect = e;
		selectedPoint = 0;
		titleListener = tl;
		closeListener = cl;
		previousValue = 0;
		originalTitle = null;
		if(t != null) {
			originalTitle = new String(t);
		}


		if(preset) {
			loadPreset(false);
		}
		else {
			update();
		}
		// Cleared after loading so the dialog opens with no pending input error.
		inputError = false;
		pack();
	}
	// end constructor

	public final void actionPerformed(ActionEvent ae) {

		// Close, save, delete and preset selection all return early while inputError is set. A
		// rejected field value therefore cannot be left behind by closing the dialog or replacing
		// the effect.
		if(ae.getSource() == closeBar.closeButton) {

			// check for input error
			if(inputError == true) {return;}

			dispose();
		}


		else if(ae.getSource() == presetPanel.saveButton) {  // save current settings as preset

			// check for input error
			if(inputError == true) {return;}

			BouncingEchoDialog ed = this;
			int returnVal;
			// Opens in the presets folder under CurvePoint.dataDirectory, the same folder that
			// loadPreset and delete read from.
			JFileChooser fc = new JFileChooser(CurvePoint.dataDirectory+"presets"+File.separator);
			byte b=13;
			fc.addChoosableFileFilter(new PresetFilter13(ed, b));

			returnVal = fc.showSaveDialog(ed);
			if(returnVal == JFileChooser.APPROVE_OPTION) {
				try {
					File f;
					String name = fc.getSelectedFile().getPath();
					String fileName = fc.getSelectedFile().getName();
					String ext = null;
					int i = name.lastIndexOf('.');
					// The extension is "kp" followed by b, giving kp13. It is appended unless the
					// chosen name already ends with it (compared in lower case): echo becomes
					// echo.kp13, echo.txt becomes echo.txt.kp13, and Echo.KP13 is kept.
					String b2 = "kp" + Integer.toString(b);
					if(i > 0 && i < name.length() - 1) {
						ext = name.substring(i+1).toLowerCase();
					}
					if (ext == null) {
						name += ".";
						fileName += ".";
						name += b2;
						fileName += b2;
					}
					else if(!ext.equals(b2)) {
						name += ".";
						fileName += ".";
						name += b2;
						fileName += b2;
					}
					f = new File(name);

					boolean replace = false;  // flag to check if file is replaced
					// check for preexisting file
					if(f.exists()) {
						Object[] options = {"Yes", "No"};
						int r = JOptionPane.showOptionDialog(ed,
							"The specified file already exists." + "  Do you want to save over it?",
								"Save",
								JOptionPane.YES_NO_OPTION,
								JOptionPane.WARNING_MESSAGE,
								null,
								options,
								options[1]);
						if(r!=0) {return;}
						else {replace=true;}
					}

					// The effect serializes its own settings through writeExtra; loadPreset reads
					// them back with readExtra.
					ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(name));
					ed.effect.writeExtra(out);
					out.flush();
					out.close();
					// add to preset list
					if(replace==false) {
						ed.presetPanel.presetCombo.addItem(fileName);
					}
					ed.presetPanel.presetCombo.setEnabled(true);
					// If the combo showed the "None" placeholder, the new file at index 1 is
					// selected and the placeholder at index 0 removed, leaving the file as the
					// only item. Otherwise a new name is selected as the last item.
					if(!((String) ed.presetPanel.presetCombo.getSelectedItem()).equals("None")) {
						if(replace==false) {
							ed.presetPanel.presetCombo.setSelectedIndex(ed.presetPanel.presetCombo.getItemCount()-1);
						}
					}
					else {
						ed.presetPanel.presetCombo.setSelectedIndex(1);
						ed.presetPanel.presetCombo.removeItemAt(0);
					}
				} catch(FileNotFoundException e) {
					JOptionPane.showMessageDialog(ed, "Detected an error when attempting to save the preset", "Error", JOptionPane.ERROR_MESSAGE);
					return;
				} catch(IOException ie) {
					JOptionPane.showMessageDialog(ed, "Detected an error when attempting to save the preset", "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
			return;
		}


		else if(ae.getSource() == presetPanel.deleteButton) {  // delete current preset

			// check for input error
			if(inputError == true) {return;}

			BouncingEchoDialog ed = this;
			// A null result means there is no preset to delete; the path is built from the same
			// presets folder used for saving.
			String p = presetPanel.getSelectedPreset();
			if(p == null) {
				JOptionPane.showMessageDialog(ed, "Cannot find preset file", "Error", JOptionPane.ERROR_MESSAGE);
			}
			else {
				File pFile = new File(CurvePoint.dataDirectory+"presets"+File.separator+p);
				if(pFile.exists()) {
					Object[] options = {"Yes", "No"};
					int r = JOptionPane.showOptionDialog(ed,
						"This preset will no longer be available.  Do you want to continue?",
							"Continue",
							JOptionPane.YES_NO_OPTION,
							JOptionPane.WARNING_MESSAGE,
							null,
							options,
							options[1]);
					// As in save, only Yes (index 0) continues.
					if(r!=0) {return;}

					// delete preset file
					boolean aOK = pFile.delete();
					// A failed delete is reported, but the entry is still removed from the combo.
					if(aOK == false) {
						JOptionPane.showMessageDialog(ed, "Error deleting preset file", "Error", JOptionPane.ERROR_MESSAGE);
					}
					// With more than one entry, the selected one is dropped. The last entry is
					// instead replaced by a disabled "None" placeholder, added before the removal
					// so the combo never goes empty. loadPreset ignores a disabled combo, so the
					// placeholder is never opened as a file.
					if(presetPanel.presetCombo.getItemCount() > 1) {
						presetPanel.presetCombo.removeItemAt(presetPanel.presetCombo.getSelectedIndex());
					}
					else {
						presetPanel.presetCombo.setEnabled(false);
						presetPanel.presetCombo.addItem("None");
						presetPanel.presetCombo.removeItemAt(0);
					}
				}
				else {
					JOptionPane.showMessageDialog(ed, "Cannot find preset file", "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		}


		else if(ae.getSource() == presetPanel.presetCombo) {  // load preset

			// check for input error
			if(inputError == true) {return;}

			// Replaces the effect's settings with one undo entry covering the whole load.
			loadPreset(true);
		}


		else if(ae.getSource() == presetPanel.nameField) {  // set effect title
			// record undo, if not duplicate
			if(effect.getName().equals(presetPanel.nameField.getText())==false) {
				Object[] optionsEffect = {effect};
				CurvePoint.undoManager.storeUndo(optionsEffect, "Undo Bouncing Echo Title", CurvePoint.currentView, originalTitle);
			}
			effect.setName(presetPanel.nameField.getText());
			if(titleListener != null) {
				titleListener.refreshItems();
			}
			if(closeListener != null) {
				closeListener.refreshItems();
			}
		}


		else if(ae.getSource() == repetitionField) {
			int r;
			try {
				// Enter accepts 0 to effect.echoLimit. Bad input is not applied; instead focus
				// moves off the field, so focusLost runs its own 0 to 50 check and either applies
				// the value or shows the error dialog. The delay field is the focus target when
				// the repetition slider is disabled.
				r = Integer.parseInt(repetitionField.getText());
				if(r<0 || r>effect.echoLimit) {
					throw new NumberFormatException();
				}
			} catch(NumberFormatException e) {
				if(repetitionSlider.isEnabled()) {
					repetitionSlider.grabFocus();
				}
				else {
					delayField.grabFocus();
				}
				return;
			}
			// record undo, if not duplicate
			if(effect.getPosition(selectedPoint) != r) {
				Object[] optionsEffect = {effect};
				CurvePoint.undoManager.storeUndo(optionsEffect, "Undo Echo Repetition", CurvePoint.currentView, originalTitle);
			}
			effect.setPosition(r, selectedPoint);
			update();
		}


		else if(ae.getSource() == delayField) {
			float d;
			try {
				// Delay in ms, 0 to 1000, parsed as a float. Bad input hands focus to the slider
				// so that focusLost reports it.
				d = Float.parseFloat(delayField.getText());
				if(d<0 || d>1000) {
					throw new NumberFormatException();
				}
			} catch(NumberFormatException e) {
				delaySlider.grabFocus();
				return;
			}
			// record undo, if not duplicate
			if(effect.getLevel(selectedPoint) != d) {
				Object[] optionsEffect = {effect};
				CurvePoint.undoManager.storeUndo(optionsEffect, "Undo Echo Delay", CurvePoint.currentView, originalTitle);
			}
			effect.setLevel(d, selectedPoint);
			update();
		}


		else if(ae.getSource() == decayField) {
			float df;
			try {
				df = Float.parseFloat(decayField.getText());
				if(df<0 || df>100) {
					throw new NumberFormatException();
				}
			} catch(NumberFormatException e) {
				decaySlider.grabFocus();
				return;
			}
			// record undo, if not duplicate
			if(effect.decay != (df/100)) {
				Object[] optionsEffect = {effect};
				CurvePoint.undoManager.storeUndo(optionsEffect, "Undo Echo Decay", CurvePoint.currentView, originalTitle);
			}
			effect.decay = df/100;
			update();
		}


		else if(ae.getSource() == bypassCheckBox) {
			// record undo, if not duplicate
			if(effect.isEnabled() == bypassCheckBox.isSelected()) {
				return;
			}
			Object[] optionsEffect = {effect};
			CurvePoint.undoManager.storeUndo(optionsEffect, "Undo Bouncing Echo Bypass", CurvePoint.currentView, originalTitle);
			effect.setEnabled(bypassCheckBox.isSelected());
		}


		else if(ae.getSource() == removeButton) {

			// check for end point
			if(selectedPoint==0 || selectedPoint==effect.pointCount-1) {
				JOptionPane.showMessageDialog(this, "Cannot remove end points", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}

			Object[] optionsEffect = {effect};
			CurvePoint.undoManager.storeUndo(optionsEffect, "Undo Remove Echo Point", CurvePoint.currentView, originalTitle);
			effect.removePoint(selectedPoint);
			update();
		}


		else if(ae.getSource() == removeAllButton) {
			Object[] optionsEffect = {effect};
			CurvePoint.undoManager.storeUndo(optionsEffect, "Undo Remove Echo Points", CurvePoint.currentView, originalTitle);
			// Counts down from pointCount-2 to 1, removing every interior point and keeping both
			// end points; with 5 points it removes indices 3, 2 and 1. selectedPoint returns to 0
			// because its old index may no longer exist.
			for(int x=effect.pointCount-2;x>0;x--) {
				effect.removePoint(x);
			}
			selectedPoint = 0;
			update();
		}
	}



	public final void focusGained(FocusEvent fe) {

		// Records the starting value so a whole drag, applied step by step by stateChanged without
		// undo, yields one undo entry on focus loss.
		if(fe.getSource() == maxRepsSpinner.repetitionSpinner.getEditor().getComponent(0)) {
			previousValue = ((Integer) maxRepsSpinner.repetitionSpinner.getValue()).intValue();
		}
		else if(fe.getSource() == repetitionSlider) {
			previousValue = repetitionSlider.getValue();
		}
		else if(fe.getSource() == decaySlider) {
			previousValue = decaySlider.getValue();
		}
		else if(fe.getSource() == delaySlider) {
			previousValue = delaySlider.getValue();
		}
	}


	public final void focusLost(FocusEvent fe) {
		// Any focus loss clears the flag first; a field that fails again sets it back before
		// returning.
		inputError = false;

		// Same rename as pressing Enter, so leaving the field also commits it.
		if(fe.getSource() == presetPanel.nameField) {  // set effect title
			// record undo, if not duplicate
			if(effect.getName().equals(presetPanel.nameField.getText())==false) {
				Object[] optionsEffect = {effect};
				CurvePoint.undoManager.storeUndo(optionsEffect, "Undo Bouncing Echo Title", CurvePoint.currentView, originalTitle);
			}
			effect.setName(presetPanel.nameField.getText());
			if(titleListener != null) {
				titleListener.refreshItems();
			}
			if(closeListener != null) {
				closeListener.refreshItems();
			}
		}


		else if(fe.getSource() == repetitionField) {
			int r;
			try {
				r = Integer.parseInt(repetitionField.getText());
				// On failure the error is shown, focus is pulled back to the field, and update()
				// rewrites the field from the effect, discarding the bad text. inputError stays
				// set until the next focus loss.
				if(r<0 || r>50) {
					inputError=true;
					JOptionPane.showMessageDialog(this, "Please enter a number between 0 and 50", "Error", JOptionPane.ERROR_MESSAGE);
					repetitionField.grabFocus();
					update();
					return;
				}
			} catch(NumberFormatException e) {
				inputError=true;
				JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
				repetitionField.grabFocus();
				update();
				return;
			}
			// record undo, if not duplicate
			if(effect.getPosition(selectedPoint) != r) {
				Object[] optionsEffect = {effect};
				CurvePoint.undoManager.storeUndo(optionsEffect, "Undo Echo Repetition", CurvePoint.currentView, originalTitle);
			}
			effect.setPosition(r, selectedPoint);
			update();
		}


		else if(fe.getSource() == delayField) {
			float d;
			try {
				d = Float.parseFloat(delayField.getText());
				if(d<0 || d>1000) {
					inputError = true;
					JOptionPane.showMessageDialog(this, "Please enter a number between 0 and 1000", "Error", JOptionPane.ERROR_MESSAGE);
					delayField.grabFocus();
					update();
					return;
				}
			} catch(NumberFormatException e) {
				inputError = true;
				JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
				delayField.grabFocus();
				update();
				return;
			}
			// record undo, if not duplicate
			if(effect.getLevel(selectedPoint) != (int) d) {
				Object[] optionsEffect = {effect};
				CurvePoint.undoManager.storeUndo(optionsEffect, "Undo Echo Delay", CurvePoint.currentView, originalTitle);
			}
			effect.setLevel(d, selectedPoint);
			update();
		}


		else if(fe.getSource() == decayField) {
			float df;
			try {
				df = Float.parseFloat(decayField.getText());
				if(df<0 || df>100) {
					inputError = true;
					JOptionPane.showMessageDialog(this, "Please enter a number between 0 and 100", "Error", JOptionPane.ERROR_MESSAGE);
					decayField.grabFocus();
					update();
					return;
				}
			} catch(NumberFormatException e) {
				inputError = true;
				JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
				decayField.grabFocus();
				update();
				return;
			}
			// record undo, if not duplicate
			if(effect.decay != (df/100)) {
				Object[] optionsEffect = {effect};
				CurvePoint.undoManager.storeUndo(optionsEffect, "Undo Echo Decay", CurvePoint.currentView, originalTitle);
			}
			effect.decay = df/100;
			update();
		}


		else if(fe.getSource() == maxRepsSpinner.repetitionSpinner.getEditor().getComponent(0)) {  // record undo
			// echoLimit is briefly set back to its value at focus gain so storeUndo sees the old
			// limit, then set to the spinner's current value. Unlike the sliders, this runs on
			// every focus loss, whether or not the value changed.
			effect.echoLimit = previousValue;
			Object[] optionsEffect = {effect};
			CurvePoint.undoManager.storeUndo(optionsEffect, "Undo Echo Maximum Repetitions", CurvePoint.currentView, originalTitle);
			effect.echoLimit = ((Integer) maxRepsSpinner.repetitionSpinner.getValue()).intValue();
			return;
		}


		else if(fe.getSource() == repetitionSlider) {  // record undo
			int n = repetitionSlider.getValue();
			// No movement since focus gain means nothing to record. Otherwise the position is put
			// back to previousValue for storeUndo, then set to the slider's value again.
			if(n == previousValue) {return;}

			effect.setPosition(previousValue, selectedPoint);
			Object[] optionsEffect = {effect};
			CurvePoint.undoManager.storeUndo(optionsEffect, "Undo Echo Repetition", CurvePoint.currentView, originalTitle);
			effect.setPosition(n, selectedPoint);
			update();
		}


		else if(fe.getSource() == decaySlider) {  // record undo
			int dc = decaySlider.getValue();
			if(dc == previousValue) {return;}

			// previousValue is a percent here, so it is divided by 100 just like the live slider
			// value.
			effect.decay = ((float) previousValue/100);
			Object[] optionsEffect = {effect};
			CurvePoint.undoManager.storeUndo(optionsEffect, "Undo Echo Decay", CurvePoint.currentView, originalTitle);
			effect.decay = ((float) decaySlider.getValue()/100);
			update();
		}


		else if(fe.getSource() == delaySlider) {  // record undo
			int d = delaySlider.getValue();
			if(d == previousValue) {return;}

			// Same restore, store, reapply sequence as the repetition slider, using delay in ms.
			effect.setLevel((float) previousValue, selectedPoint);
			Object[] optionsEffect = {effect};
			CurvePoint.undoManager.storeUndo(optionsEffect, "Undo Echo Delay", CurvePoint.currentView, originalTitle);
			effect.setLevel((float) d, selectedPoint);
			update();
		}
	} // end focusLost



	public final void stateChanged(ChangeEvent ce) {

		// Slider and spinner movement is applied at once with no undo; focusLost records the undo
		// later. setValue calls made by update() or the mouse handlers also land here when they
		// change a slider, writing the shown value back into the effect.
		if(ce.getSource() == repetitionSlider) {  // set point repetition
			int n = repetitionSlider.getValue();
			effect.setPosition(n, selectedPoint);
			update();
		}


		else if(ce.getSource() == delaySlider) {  // set point delay
			// Slider values are whole ms, so a delay set here is always an integer.
			float d = delaySlider.getValue();
			effect.setLevel(d, selectedPoint);
			update();
		}


		else if(ce.getSource() == decaySlider) {  // set decay

			float dc = (float) decaySlider.getValue();
			effect.decay = dc/100;
			update();
		}


		else if(ce.getSource() == maxRepsSpinner.repetitionSpinner) {  // set max repetitions
			// echoLimit follows the spinner live, and the repetition field's Enter handler checks
			// against it.
			effect.echoLimit = ((Integer) maxRepsSpinner.repetitionSpinner.getValue()).intValue();
			update();
		}
	}



	public final void mouseMoved(MouseEvent me) {}

	/**
	 * Drags the selected point. Interior points are removed and reinserted at the pointer's
	 * repetition and delay, with no undo entry of their own.
	 */
	public final void mouseDragged(MouseEvent me) {
		if(me.getSource() != graph) {return;}

		int r;
		float d = 0;
		float xUnit = 1;
		int x,y;

		// change data set
		Rectangle r1 = graph.getBounds();
		float gridwidth = r1.width;
		float gridheight = r1.height;
		// The plot starts 16 px in; its width holds 10 x-units of 5 repetitions and its height 5
		// y-units of 200 ms. A 216 x 216 graph gives xUnit 20 and yUnit 40, so pointer (116, 100)
		// maps to repetition (116-16)*5/20 = 25 and delay 1000 - 100*200/40 = 500.
		xUnit = (gridwidth - 16)/10;
		float yUnit = (gridheight - 16)/5;

		// get new position
		y = me.getY();
		d = 1000 - (y * 200/yUnit);
		if(d > 1000) {
			d = 1000;
		}
		else if(d < 0) {
			d = 0;
		}
		x = me.getX();
		x = (x - 16) * 5; // get relative position
		r = (int) (x/xUnit); // divide by width of graph avoid truncation error
		// Interior points are held within 1 to 49, so a drag never lands on the end positions 0
		// and 50.
		if(r < 1) {
			r = 1;
		}
		else if(r > 49) {
			r = 49;
		}

		// End points are not moved in the effect here; r is pinned to 0 or 50. Their delay still
		// changes through the delaySlider.setValue call below, which fires stateChanged.
		if(selectedPoint == 0) {
			r = 0;
		}
		else if(selectedPoint == effect.pointCount-1) {
			r = 50;
		}
		else {
			effect.removePoint(selectedPoint);
			effect.insertPoint(r, d);
		}

		// find new selected point
		for(int index=0; index<effect.pointCount; index++) {
			if(r==effect.getPosition(index) && d==effect.getLevel(index)) {
				selectedPoint = index;
				break;
			}
		}

		// update
		repetitionSlider.setValue(r);
		repetitionField.setText(Integer.toString(r));
		delaySlider.setValue((int) d);
		delayField.setText(Integer.toString((int) d));
		pointPanel.revalidate();
		pointPanel.repaint();
	}



	/**
	 * Reads the combo's selected file from the presets folder into the effect via readExtra, then
	 * refreshes the controls. Nothing happens while the combo is disabled, which is how the "None"
	 * placeholder is skipped. The undo entry is stored before reading, so it exists even if the
	 * read fails.
	 */
	private void loadPreset(boolean recordUndo) {
		if(presetPanel.presetCombo.isEnabled()) {
			// record undo
			if(recordUndo == true) {
				Object[] optionsEffect = {effect};
				CurvePoint.undoManager.storeUndo(optionsEffect, "Undo Bouncing Echo Preset", CurvePoint.currentView, originalTitle);
			}

			String p = presetPanel.getSelectedPreset();
			ObjectInputStream in;
			try {
				in = new ObjectInputStream(new FileInputStream(CurvePoint.dataDirectory+"presets"+File.separator+p));
				effect.readExtra(in);
				in.close();
				update();
			} catch(IOException e) {
				JOptionPane.showMessageDialog(this, "Detected an error when attempting to read the preset", "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}



	/**
	 * Copies the effect into every control for selectedPoint and is called after each edit. A
	 * slider changed here fires stateChanged, which writes the same value back and calls update()
	 * once more; that second pass changes nothing, so the recursion stops.
	 */
	@Override
	public final void update() {
		// update window
		presetPanel.nameField.setText(effect.getName());
		repetitionSlider.setValue(effect.getPosition(selectedPoint));
		repetitionField.setText(Integer.toString(effect.getPosition(selectedPoint)));
		delayField.setText(Integer.toString((int) effect.getLevel(selectedPoint)));
		delaySlider.setValue((int) effect.getLevel(selectedPoint));
		decayField.setText(Integer.toString((int) (effect.decay*100)));
		decaySlider.setValue((int) (effect.decay*100));
		maxRepsSpinner.repetitionSpinner.setValue(new Integer(effect.echoLimit));
		bypassCheckBox.setSelected(effect.isEnabled());

		// can only have reps for no end point
		if(selectedPoint != 0 && effect.getPosition(selectedPoint) != 50) {
			repetitionField.setEnabled(true);
			repetitionSlider.setEnabled(true);
		}
		else {
			repetitionField.setEnabled(false);
			repetitionSlider.setEnabled(false);
		}
		graph.repaint();
		pointPanel.repaint();
		pointPanel.repaint();
	}

	/**
	 * A click at a repetition that already has a point sets that point's delay and selects it; a
	 * click elsewhere inserts a new point. Unlike mouseDragged, x goes through BeatSettings.round
	 * and is clamped to 0 to 50, so clicks near either edge reach the end points.
	 */
	public final void mouseClicked(MouseEvent me) {
		if(me.getSource() != graph) {return;}

		// change data set
		Rectangle r = graph.getBounds();
		float xUnit = (r.width - 16)/10.0F;
		float yUnit = (r.height - 16)/5.0F;

		// get new position
		int y = me.getY();
		float d = 1000 - (y * 200/yUnit);
		int x = me.getX();
		x = (x - 16) * 5; // get relative position
		x = (int) BeatSettings.round(x/xUnit,0); // divide by width of graph avoid truncation error
		if(d > 1000) {
			d = 1000;
		}
		else if(d < 0) {
			d = 0;
		}
		if(x < 0) {
			x = 0;
		}
		else if(x > 50) {
			x = 50;
		}

		// delay input if point exists
		for(int index=0;index<effect.pointCount;index++) {
			// Points are matched by repetition alone, and the first match wins.
			if(x==effect.getPosition(index)) {
				// record undo, if not duplicate
				if(effect.getLevel(index) != d) {
					Object[] optionsEffect = {effect};
					CurvePoint.undoManager.storeUndo(optionsEffect, "Undo Echo Delay", CurvePoint.currentView, originalTitle);
				}
				effect.setLevel(d,index);
				selectedPoint = index;
				repetitionSlider.setValue(x);
				repetitionField.setText(Integer.toString(x));
				delaySlider.setValue((int) d);
				delayField.setText(Integer.toString((int) d));
				pointPanel.revalidate();
				pointPanel.repaint();
				graph.revalidate();
				graph.repaint();
				return;
			}
		}

		// record undo
		Object[] optionsEffect = {effect};
		CurvePoint.undoManager.storeUndo(optionsEffect, "Undo Echo Point", CurvePoint.currentView, originalTitle);
		effect.insertPoint(x,d);

		// find new selected point
		for(int index=0;index<effect.pointCount;index++) {
			if(x==effect.getPosition(index)) {
				selectedPoint = index;
				break;
			}
		}

		// update
		repetitionSlider.setValue(x);
		repetitionField.setText(Integer.toString(x));
		delaySlider.setValue((int) d);
		delayField.setText(Integer.toString((int) d));
		pointPanel.revalidate();
		pointPanel.repaint();
		graph.revalidate();
		graph.repaint();
	}


	/**
	 * Selects the point whose repetition matches the pointer, with no clamping and no undo; a
	 * press away from every point leaves the selection unchanged. The delay slider and field are
	 * set from the pointer height, and that slider change then reaches the effect through
	 * stateChanged.
	 */
	public final void mousePressed(MouseEvent me) {
		if(me.getSource() != graph) {return;}

		// change data set
		Rectangle r = graph.getBounds();
		float xUnit = (r.width - 16)/10.0F;
		float yUnit = (r.height - 16)/5.0F;

		// get new position
		int y = me.getY();
		float d = 1000 - (y * 200/yUnit);
		int x = me.getX();
		x = (x - 16) * 5; // get relative position
		x = (int) BeatSettings.round(x/xUnit,0); // divide by width of graph avoid truncation error

		// select point if it exists
		for(int index=0;index<effect.pointCount;index++) {
			if(x==effect.getPosition(index)) {
				selectedPoint = index;
				repetitionSlider.setValue(x);
				repetitionField.setText(Integer.toString(x));
				delaySlider.setValue((int) d);
				delayField.setText(Integer.toString((int) d));
				pointPanel.revalidate();
				pointPanel.repaint();
				graph.revalidate();
				graph.repaint();
				return;
			}
		}
	}



	public final void mouseReleased(MouseEvent me) {}


	public final void mouseEntered(MouseEvent me) {}


	public final void mouseExited(MouseEvent me) {}
}
