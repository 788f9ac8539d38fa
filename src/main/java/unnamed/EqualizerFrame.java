/*
 * Dialog that edits an EqualizerModel through twenty band sliders with text fields, a precision
 * slider, a bypass box, a reset button and a preset panel that saves and loads model data with
 * Java serialization under the presets folder of CurvePoint.dataDirectory. The frame is the single
 * listener for its controls, and actionPerformed, the focus handlers and stateChanged dispatch on
 * the event source. Slider values are gains times ten, and the precision slider maps to
 * model.pivot as 850 minus its value. Undo records go to CurvePoint.undoManager while the model
 * still holds the pre-edit value, and update copies the model back into the controls.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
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
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class EqualizerFrame extends ChildDialog
	implements Refreshable, ActionListener, FocusListener,
	ChangeListener {

	private PresetPanel presetPanel;
	/**
	 * Only slots 0 to 19 are created and used; every loop over the bands runs i from 0 to 19.
	 */
	private BandPanel bands[];
	private CloseButtonPanel closeButtonPanel;
	private JCheckBox bypassBox;
	private JButton resetButton;
        private EqualizerCurvePanel graphPanel;
	private JSlider precisionSlider;
        static final Color gridColor = new Color(100, 100, 100);

	/**
	 * Package-visible and assigned only after all controls are built, just before the first update
	 * or preset load reads it.
	 */
	EqualizerModel model;

	/**
	 * May be null; when the model name changes it is refreshed so that lists showing the name
	 * follow the edit.
	 */
	private EffectList titleListener;
	private EffectComboBox presetListener;
	// set while an invalid band entry is being corrected; blocks
	// closing, saving, deleting and loading presets
	private boolean inputError;
	// value of an edited slider saved for undo record purposes
	private int savedValue;
	/**
	 * Passed with every undo record; it is copied from the constructor argument and stays null
	 * when none is given.
	 */
	private String presetName;

	
	public EqualizerFrame(EqualizerModel model,
			      String title,
			      EffectList titleListener,
			      EffectComboBox presetListener,
			      boolean loadPreset,
			      String presetName) {
		// CurvePoint.frame is passed to ChildDialog together with the model.
		super(CurvePoint.frame, model);

		EqualizerCloseAction escapeAction = new EqualizerCloseAction(this);

		setTitle("Graphics Equalizer");
		setDefaultCloseOperation
			(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		getContentPane().setLayout(gridbag);

		presetPanel = new PresetPanel(title, model);
		presetPanel.nameField.addActionListener(this);
		presetPanel.nameField.addFocusListener(this);
		presetPanel.presetCombo.addActionListener(this);
		presetPanel.saveButton.addActionListener(this);
		presetPanel.deleteButton.addActionListener(this);

		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets.left = 5;
		c.insets.top = 5;
		gridbag.setConstraints(presetPanel, c);
		getContentPane().add(presetPanel);

                graphPanel = new EqualizerCurvePanel(this);
                graphPanel.setPreferredSize(new Dimension(100, 120));
                c.gridy = 1;
                c.weighty = 2.0;
                c.fill = GridBagConstraints.BOTH;
                gridbag.setConstraints(graphPanel, c);
                getContentPane().add(graphPanel);

		JPanel bandPane = new JPanel();
		bandPane.setLayout(new BoxLayout(bandPane, BoxLayout.X_AXIS));
		bands = new BandPanel[21];
		for (int i = 0; i < 20; i++) {
			bands[i] = new BandPanel(this);
			// Each band reports both change or action events and focus events, so a drag or a
			// typed entry is applied live, and its undo record is stored when focus leaves the
			// control.
			bands[i].gainSlider.addChangeListener(this);
			bands[i].gainSlider.addFocusListener(this);
			bands[i].gainField.addActionListener(this);
			bands[i].gainField.addFocusListener(this);
                        bandPane.add(bands[i]);
                }

		// Ticks and the -20 to 20 labels are painted on the last band only.
		bands[19].gainSlider.setPaintTicks(true);
		bands[19].gainSlider.setPaintLabels(true);

		// Labels under 1000 show whole numbers, and the first band at or above 1000 gets a "K".
		// For example, 1250 divided by 100 is 12.5, truncated to 12 and divided by 10, which gives
		// "1.2K". Band 0 is prefixed with "<" and ends in "Hz".
		for (int i = 0; i < 20; i++) {
			if (i == 0) {
			bands[i].frequencyLabel.setText
				("<" + Integer.toString((int)EqualizerModel.
                                                        BAND_FREQUENCIES[i]) + "Hz");
			} else if (EqualizerModel.BAND_FREQUENCIES[i] < 1000.0f) {
			bands[i].frequencyLabel.setText
				(Integer.toString((int)EqualizerModel.
                                                BAND_FREQUENCIES[i]));
			} else if (EqualizerModel.BAND_FREQUENCIES[i-1] < 1000.0f) {
			bands[i].frequencyLabel.setText
				(Float.toString
				 ((int)((EqualizerModel.
                                        BAND_FREQUENCIES[i])/100.0f)/10.0f) + "K");
			} else if (i == 19) {
			bands[i].frequencyLabel.setText
				(">" + Float.toString
				 ((int)((EqualizerModel.
                                         BAND_FREQUENCIES[i-1])/100.0f)/10.0f));
			} else {
			bands[i].frequencyLabel.setText
				(Float.toString
				 ((int)((EqualizerModel.
                                         BAND_FREQUENCIES[i])/100.0f)/10.0f));
			}
		}

		c.gridy = 2;
		c.weighty = 1.0;
		c.insets.bottom = 5;
		c.fill = GridBagConstraints.BOTH;
		gridbag.setConstraints(bandPane, c);
		getContentPane().add(bandPane);

		closeButtonPanel = new CloseButtonPanel();
		closeButtonPanel.closeButton.addActionListener(this);

		// Escape anywhere in the window goes through the close button's input and action maps to
		// escapeAction.
		closeButtonPanel.closeButton.getInputMap
			(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke("ESCAPE"),
				"pressed ESCAPE");
		closeButtonPanel.closeButton.getActionMap().put(
			"pressed ESCAPE", escapeAction);

		// The close panel sits in column 1 beside the preset panel; the insets carried in c are
		// adjusted for this column.
		c.gridx = 1;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.insets.bottom = 0;
		c.insets.right = 5;
		gridbag.setConstraints(closeButtonPanel, c);
		getContentPane().add(closeButtonPanel);

		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));

		bypassBox = new JCheckBox("Bypass");
		bypassBox.setFont(Fonts.getSansSerifFont());
		bypassBox.addActionListener(this);
		bypassBox.setToolTipText("Select to bypass this effect");
		centerPanel.add(bypassBox);
		centerPanel.add(new JPanel());

                // Reuses c with gridx still 1, so the bypass box lines up beside the curve graph.
                c.gridy = 1;
                c.weighty = 2.0;
                gridbag.setConstraints(centerPanel, c);
		getContentPane().add(centerPanel);

		JPanel sidePanel;
		GridBagLayout sideBag;
		GridBagConstraints sideBagConstraints;
		sidePanel = new JPanel();
		sideBag = new GridBagLayout();
		sideBagConstraints = new GridBagConstraints();
		sidePanel.setLayout(sideBag);
		JLabel slide = new JLabel("Precision (Hz):");
		slide.setFont(Fonts.getSansSerifFont());
		sideBagConstraints.gridx = 0;
		sideBagConstraints.gridy = 0;
		sideBagConstraints.weightx = 1.0;
		sideBagConstraints.weighty = 0.0;
		sideBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		sideBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		sideBag.setConstraints(slide, sideBagConstraints);
		sidePanel.add(slide);

		Hashtable labels = new Hashtable();
		labels.put(new Integer(800),
			new TitleLabel(this, "Max"));
		labels.put(new Integer(50),
			new TitleLabel(this, "Min"));
		// Range 50 to 800 starting at 425; the pivot is 850 minus the value, so "Max" (800) gives
		// pivot 50, "Min" (50) gives 800, and the start gives 425.
		precisionSlider = new JSlider(
                        JSlider.VERTICAL,
                        50,
                        800,
                        425);
		precisionSlider.setMajorTickSpacing(50);
		precisionSlider.setMinorTickSpacing(25);
		precisionSlider.setPaintTicks(true);
		precisionSlider.setPaintLabels(true);
		precisionSlider.setFont(Fonts.sansSerifFont);
		precisionSlider.setLabelTable(labels);
		precisionSlider.setToolTipText
			("Set the precision of the equalizer");
		precisionSlider.addChangeListener(this);
		precisionSlider.addFocusListener(this);
		sideBagConstraints.gridy = 1;
		sideBagConstraints.insets.top = 5;
		sideBagConstraints.insets.left = 5;
		sideBagConstraints.fill = GridBagConstraints.VERTICAL;
		sideBag.setConstraints(precisionSlider, sideBagConstraints);
		sidePanel.add(precisionSlider);

		resetButton = new JButton("Reset");
		resetButton.setFont(Fonts.getSansSerifFont());
		resetButton.setMnemonic('R');
		resetButton.addActionListener(this);
		resetButton.setToolTipText("Click to set all bands to zero");
		// Rows 2 to 4 hold no components, so GridBagLayout gives them no size; the top inset alone
		// separates Reset from the slider.
		sideBagConstraints.gridy = 5;
		sideBagConstraints.insets.top = 25;
		sideBag.setConstraints(resetButton, sideBagConstraints);
		sidePanel.add(resetButton);

		JPanel slidePadder = new JPanel();

		// The padder takes the spare height so the slider and Reset stay at the top.
		sideBagConstraints.gridy = 6;
		sideBagConstraints.weighty = 1.0;
		sideBagConstraints.fill = GridBagConstraints.BOTH;
		sideBag.setConstraints(slidePadder, sideBagConstraints);
		sidePanel.add(slidePadder);

                c.gridy = 2;
                c.weighty = 1.0;
                c.insets.bottom = 5;
                gridbag.setConstraints(sidePanel, c);
                getContentPane().add(sidePanel);

		this.model = model;
		this.titleListener = titleListener;
		this.presetListener = presetListener;

		this.presetName = null;
		if (presetName != null) {
			this.presetName = new String(presetName);
		}
		// Opening from a preset reads it without storing an undo record; otherwise the controls
		// are filled from the model as it stands.
		if (loadPreset) {
			loadPreset(false);
		} else {
			update();
		}

		// Cleared before pack so the dialog opens with closing and preset actions allowed.
		inputError = false;

		pack();
	}

	@Override
	public final void actionPerformed(ActionEvent e) {

		// While a bad band entry is being corrected, closing, saving, deleting and loading presets
		// are ignored.
		if (e.getSource() == closeButtonPanel.closeButton) {
			if (inputError) {
				return;
			}

			dispose();
		} else if (e.getSource() == presetPanel.saveButton) {
			if (inputError) {
				return;
			}

			EqualizerFrame parent = EqualizerFrame.this;
			JFileChooser fileChooser = new JFileChooser
				(CurvePoint.dataDirectory + "presets" + File.separator);
			fileChooser.addChoosableFileFilter(new PresetFilter6(
				parent, (byte) 0));
			int returnVal = fileChooser.showSaveDialog(parent);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				try {
					String saveFile = fileChooser.
						getSelectedFile().getPath();
					String saveName = fileChooser.
						getSelectedFile().getName();
					String suffix = null;
					// The extension is forced to "kp6": "eq" becomes "eq.kp6", "eq.kp6" is kept,
					// and "eq.txt" becomes "eq.txt.kp6". A trailing dot gives no suffix, so "eq."
					// becomes "eq..kp6".
					int dot = saveFile.lastIndexOf('.');
					String ext = "kp"
						+ Integer.toString(6);

					if ((dot > 0) &&
						(dot < saveFile.length() - 1)) {
						suffix = saveFile.substring(
							dot + 1).toLowerCase();
					}

					if (suffix == null) {
						saveFile +=
							("." + ext);
						saveName +=
							("." + ext);
					} else if (suffix.equals(ext)) {
					} else {
						saveFile +=
							("." + ext);
						saveName +=
							("." + ext);
					}

					File temp;
					temp = new File(saveFile);
					// Set to 1 when overwriting an existing file, so the combo does not get a
					// second entry for the same name.
					int value = 0;
					if (temp.exists()) {
						Object[] options = {"Yes", "No"};
						int n = JOptionPane.showOptionDialog
							(parent,
							"The specified file already exists.  Do you want to save over it?",
							"Save",
							JOptionPane.YES_NO_OPTION,
							JOptionPane.WARNING_MESSAGE,
							null,
							options,
							options[1]);
						if (n != JOptionPane.YES_OPTION) {
							return;
						} else {
							value = 1;
						}
					}

					ObjectOutputStream out;
					out = new ObjectOutputStream
						(new FileOutputStream(saveFile));
					// The model writes its own data; the file holds whatever writeExtra produces.
					parent.model.writeExtra(out);
					out.flush();
					out.close();

					if (value == 0) {
					parent.presetPanel.presetCombo.addItem(
						saveName);
					}
					parent.presetPanel.presetCombo.setEnabled(true);
					String selected = (String)parent.
						presetPanel.presetCombo.getSelectedItem();
					// If the combo already lists presets, a new file becomes the last item and is
					// selected. If it held only the "None" placeholder, the new item at index 1 is
					// selected and the placeholder at index 0 is removed.
					if (!selected.equals("None")) {
						if (value == 0) {
						parent.presetPanel.presetCombo.
							setSelectedIndex(
							parent.presetPanel.
							presetCombo.getItemCount()
							- 1);
						}
						return;
					}

					parent.presetPanel.presetCombo.setSelectedIndex(1);
					parent.presetPanel.presetCombo.removeItemAt(0);
				} catch (FileNotFoundException fnfe) {
JOptionPane.showMessageDialog(parent, "Detected an error when attempting to save the preset", "Error", JOptionPane.ERROR_MESSAGE);
					return;
				} catch(IOException ioe) {
JOptionPane.showMessageDialog(parent, "Detected an error when attempting to save the preset", "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		} else if (e.getSource() == presetPanel.deleteButton) {
			if (inputError) {
				return;
			}

			EqualizerFrame parent = EqualizerFrame.this;
			String saveFile = presetPanel.getSelectedPreset();
			if (saveFile == null) {
JOptionPane.showMessageDialog(parent, "Cannot find preset file", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// The combo holds file names only, so the path is rebuilt relative to the presets
			// folder.
			saveFile = CurvePoint.dataDirectory + "presets" +
				File.separator + saveFile;
			File temp;
			temp = new File(saveFile);
			if (temp.exists()) {
				Object[] options = {"Yes", "No"};
				int n = JOptionPane.showOptionDialog(parent,
					"This preset will no longer be available.  Do you want to continue?",
					"Continue",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE,
					null,
					options,
					options[1]);
				if (n != JOptionPane.YES_OPTION) {
					return;
				}
				if (!temp.delete()) {
JOptionPane.showMessageDialog(parent, "Error deleting preset file", "Error", JOptionPane.ERROR_MESSAGE);
				}
				// With more than one entry, the selected one is removed. The last entry is
				// replaced by "None" in a disabled combo, added before removal so the combo never
				// becomes empty.
				if (parent.presetPanel.presetCombo.getItemCount() > 1) {
					parent.presetPanel.presetCombo.removeItemAt(
						parent.presetPanel.presetCombo.
								getSelectedIndex());
					return;
				}
				parent.presetPanel.presetCombo.setEnabled(false);
				parent.presetPanel.presetCombo.addItem("None");
				parent.presetPanel.presetCombo.removeItemAt(0);
				return;
			}

JOptionPane.showMessageDialog(parent, "Cannot find preset file", "Error", JOptionPane.ERROR_MESSAGE);
		} else if (e.getSource() == presetPanel.presetCombo) {
			if (inputError) {
				return;
			}

			loadPreset(true);
		} else if (e.getSource() == bypassBox) {
			// Returns when the model's enabled flag already equals the box state, so no empty undo
			// record is stored; the flag is set to the box's selected state.
			if (model.isEnabled() == bypassBox.isSelected()) {
				return;
			}
			Object[] sender = {model};
			CurvePoint.undoManager.storeUndo(sender, "Undo Equalizer Bypass",
				CurvePoint.currentView, presetName);
			model.setEnabled(bypassBox.isSelected());
		} else if (e.getSource() == presetPanel.nameField) {
			// An undo record is stored only for a real change, but the name is set and the
			// listeners refreshed either way.
			if (!model.getName().equals(presetPanel.
					nameField.getText())) {
				Object[] sender = {model};
				CurvePoint.undoManager.storeUndo(sender,
					"Undo Equalizer Title",
					CurvePoint.currentView, presetName);
			}
			model.setName(presetPanel.nameField.getText());
			if (titleListener != null) {
				titleListener.refreshItems();
			}
			if (presetListener != null) {
				presetListener.refreshItems();
				return;
			}
		} else if (e.getSource() == resetButton) {
			Object[] sender = {model};
			CurvePoint.undoManager.storeUndo(sender, "Undo Equalizer Reset",
				CurvePoint.currentView, presetName);
			// setValue fires stateChanged for sliders that move, which also rewrites their text
			// fields; setGain sets the model directly for every band.
			for (int i = 0; i < 20; i++) {
				bands[i].gainSlider.setValue(0);
				model.setGain(0.0f, i);
			}
			graphPanel.revalidate();
			graphPanel.repaint();
			model.invalidate();
		} else {
			// Enter in a band field lands here. Bad or out-of-range input moves focus to the
			// slider, and the field's focusLost then shows the error and restores the model value.
			for (int i = 0; i < 20; i++) {
				if (e.getSource() == bands[i].gainField) {
					try {
						float value =
							Float.parseFloat(
							bands[i].gainField.
								getText());
						if (value < -20.0f ||
							value > 20.0f) {
							bands[i].gainSlider.grabFocus();
							return;
						}
						if (model.getGain(i) !=
								value) {
							Object[] sender =
								{model};
CurvePoint.undoManager.storeUndo(sender, "Undo Equalizer Band Gain", CurvePoint.currentView, presetName);
						}
						// The slider gets the value times ten truncated, so 3.47 becomes 34.
						// setGain is called afterwards so the model keeps the typed value rather
						// than the slider's tenths.
						bands[i].gainSlider.
							setValue((int)(10.0f *
								value));
						model.setGain(value, i);
						graphPanel.revalidate();
						graphPanel.repaint();
						model.invalidate();
						return;
					} catch (NumberFormatException nfe) {
						bands[i].gainSlider.grabFocus();
						return;
					}
				}
			}
		}
	}

	@Override
	public final void focusGained(FocusEvent e) {
		// Records the starting value so focusLost can build an undo record with the value from
		// before the drag.
		if (e.getSource() == precisionSlider) {
			savedValue = precisionSlider.getValue();
			return;
		}
		for (int i = 0; i < 20; i++) {
			if (e.getSource() == bands[i].gainSlider) {
				savedValue = bands[i].gainSlider.getValue();
				return;
			}
		}
	}

	@Override
	public final void focusLost(FocusEvent e) {
		// Cleared on every focus loss, so leaving any control ends the block that a bad entry set.
		inputError = false;
		if (e.getSource() == presetPanel.nameField) {
			if (!model.getName().equals(
					presetPanel.nameField.getText())) {
				Object[] sender = {model};
				CurvePoint.undoManager.storeUndo(sender,
					"Undo Equalizer Title",
					CurvePoint.currentView, presetName);
			}
			model.setName(presetPanel.nameField.getText());
			if (titleListener != null) {
				titleListener.refreshItems();
			}
			if (presetListener != null) {
				presetListener.refreshItems();
				return;
			}
			return;
		} else if (e.getSource() == precisionSlider) {
			if (precisionSlider.getValue() != savedValue) {
				// stateChanged already moved the pivot during the drag, so the old pivot is put
				// back briefly so that the undo record captures it, and then the new one is
				// restored.
				model.pivot = (850 - savedValue);
				Object[] sender = {model};
				CurvePoint.undoManager.storeUndo(sender,
					"Undo Equalizer Precision",
					CurvePoint.currentView, presetName);
				model.pivot = (850 - precisionSlider.getValue());
				model.invalidate();
			}
			return;
		} else {
			for (int i = 0; i < 20; i++) {
				if (e.getSource() == bands[i].gainField) {
					try {
						float value =
							Float.parseFloat(
							bands[i].gainField.
								getText());
						if (value < -20.0f ||
							value > 20.0f) {
							// Focus returns to the field, and update overwrites its text with the
							// model's gain, discarding the bad entry.
							inputError = true;
JOptionPane.showMessageDialog(this, "Please enter a number between -20 and 20", "Error", JOptionPane.ERROR_MESSAGE);
							bands[i].gainField.grabFocus();
							update();
							return;
						}
						if (model.getGain(i) !=
								value) {
							Object[] sender =
								{model};
CurvePoint.undoManager.storeUndo(sender, "Undo Equalizer Band Gain", CurvePoint.currentView, presetName);
						}
						bands[i].gainSlider.
							setValue((int)(10.0f * value));
						model.setGain(value, i);
						graphPanel.revalidate();
						graphPanel.repaint();
						model.invalidate();
						return;
					} catch (NumberFormatException nfe) {
						inputError = true;
JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
						bands[i].gainField.grabFocus();
						update();
						return;
					}
				} else if (e.getSource() == bands[i].gainSlider) {
					// As with the precision slider, the model already holds the dragged gain. It
					// is set back to savedValue / 10 (55 gives 5.5) while the undo record is
					// stored, then moved forward again.
					float value = bands[i].gainSlider.getValue();
					if (value == savedValue) {
						return;
					}
					model.setGain(savedValue / 10.0f, i);
					Object[] sender = {model};
CurvePoint.undoManager.storeUndo(sender, "Undo Equalizer Band Gain", CurvePoint.currentView, presetName);
					model.setGain(value / 10.0f, i);
					return;
				}
			}
		}
	}

	@Override
	public final void stateChanged(ChangeEvent e) {
		if (e.getSource() == precisionSlider) {
			// Drags update the pivot live without undo records; the record is made in focusLost.
			model.pivot = (850 - precisionSlider.getValue());
			model.invalidate();
			return;
		}
		for (int i = 0; i < 20; i++) {
			if (e.getSource() == bands[i].gainSlider) {
				int value = bands[i].gainSlider.getValue();
				// Slider value -125 shows as "-12.5" and sets a gain of -12.5.
				bands[i].gainField.setText
					(Float.toString(value / 10.0f));
				model.setGain(value / 10.0f, i);
				graphPanel.revalidate();
				graphPanel.repaint();
				model.invalidate();
				return;
			}
		}
	}

	private void loadPreset(boolean saveUndo) {
		// A disabled combo means only the "None" placeholder is present, so there is no file to
		// read.
		if (!presetPanel.presetCombo.isEnabled()) {
			return;
		}
		if (saveUndo) {
			Object[] sender = {model};
			CurvePoint.undoManager.storeUndo(sender, "Undo Equalizer Preset",
				CurvePoint.currentView, presetName);
		}
		String open = presetPanel.getSelectedPreset();
		try {
			ObjectInputStream in = new ObjectInputStream(
				new FileInputStream(
				CurvePoint.dataDirectory + "presets" + File.separator + open));
			// readExtra replaces the model's data, and update then refreshes every control from
			// it.
			model.readExtra(in);
			in.close();
			update();
		} catch (IOException ioe) {
JOptionPane.showMessageDialog(this, "Detected an error when attempting to read the preset", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	@Override
	public final void update() {
		presetPanel.nameField.setText(model.getName());
		// Setting a slider value that differs fires stateChanged, which writes that value back
		// into the model. A gain of 3.47 therefore sets slider 34 and model 3.4, and the field
		// then shows "3.4".
		precisionSlider.setValue(850 - (int)model.pivot);
		for (int i = 0; i < 20; i++) {
			bands[i].gainSlider.setValue
				((int)(model.getGain(i) * 10));
			bands[i].gainField.setText
				(Float.toString(model.getGain(i)));
		}
		bypassBox.setSelected(model.isEnabled());
	}
}
