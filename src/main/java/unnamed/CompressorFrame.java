/*
 * Builds a dialog that edits a three-band Compressor and saves, deletes and loads its presets as
 * files in the presets folder under CurvePoint.dataDirectory. The constructor lays out a preset
 * and close row above one BandPanel2 tab per band. It then fills the controls from the compressor,
 * either directly through update or by reading the selected preset through loadPreset.
 * actionPerformed routes events by source. Name changes and preset loads store an undo snapshot of
 * the compressor with CurvePoint.undoManager, and update copies compressor values back into every
 * band's widgets.
 */
package unnamed;

import java.awt.Color;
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

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

public final class CompressorFrame extends ChildDialog
implements Refreshable, ActionListener, FocusListener {

	private CloseButtonPanel closePanel;
	private PresetPanel presetPanel;

	/**
	 * One panel per band, indexed 0 to 2 in the same order as the low, middle and high frequency
	 * tabs; update fills all three.
	 */
	BandPanel2[] bands;
	Compressor compressor;

	static final Color GRAY = new Color(100, 100, 100);

	private EffectList changeListener;
	private EffectComboBox saveListener;

	/**
	 * When true, close, save, delete and preset-combo events return without acting; the
	 * constructor leaves it false.
	 */
	boolean busy;

	int state;
	/**
	 * Copy of the start preset name, or null; it is passed with every undo snapshot this dialog
	 * stores.
	 */
	String presetName;

	public CompressorFrame(
			Compressor compressor,
			String title, EffectList changeListener,
			EffectComboBox saveListener,
			boolean recordUndo, String startPreset) {
		super(CurvePoint.frame, compressor);
		CloseAction4 closeAction = new CloseAction4(this);

		setTitle("Compressor");
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		this.compressor = compressor;

		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		getContentPane().setLayout(gridbag);

		JPanel tempPanel = new JPanel();
		GridBagLayout gridbag2 = new GridBagLayout();
		GridBagConstraints c2 = new GridBagConstraints();
		tempPanel.setLayout(gridbag2);

		presetPanel = new PresetPanel(title, compressor);
		presetPanel.nameField.addActionListener(this);
		presetPanel.nameField.addFocusListener(this);
		presetPanel.saveButton.addActionListener(this);
		presetPanel.deleteButton.addActionListener(this);
		presetPanel.presetCombo.addActionListener(this);

		c2.gridx = 0;
		c2.gridy = 0;
		c2.weightx = 1.0;
		c2.weighty = 0.0;
		c2.fill = GridBagConstraints.BOTH;
		c2.anchor = GridBagConstraints.NORTHWEST;
		c2.insets.top = 5;
		c2.insets.left = 5;
		gridbag2.setConstraints(presetPanel, c2);
		tempPanel.add(presetPanel);

		closePanel = new CloseButtonPanel();
		closePanel.closeButton.addActionListener(this);
		// Escape anywhere in the window runs CloseAction4, which disposes the dialog directly
		// rather than going through actionPerformed.
		closePanel.closeButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"),
		"pressed ESCAPE");
		closePanel.closeButton.getActionMap().put("pressed ESCAPE", closeAction);

		// c2 is reused, so the close panel keeps the top and left insets of 5 set for the preset
		// panel; weightx 0 gives all extra width to the preset panel.
		c2.gridx = 1;
		c2.gridy = 0;
		c2.weightx = 0.0;
		c2.weighty = 0.0;
		c2.insets.bottom = 0;
		c2.insets.right = 5;
		gridbag2.setConstraints(closePanel, c2);
		tempPanel.add(closePanel);

		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets.top = 5;
		c.insets.left = 5;
		gridbag.setConstraints(tempPanel, c);
		getContentPane().add(tempPanel);

		bands = new BandPanel2[3];
		bands[0] = new BandPanel2(this, 0);
		bands[1] = new BandPanel2(this, 1);
		bands[2] = new BandPanel2(this, 2);

		JTabbedPane bandTabs = new JTabbedPane();
		bandTabs.add("< 300Hz", bands[0]);
		bandTabs.add("300Hz to 1500Hz", bands[1]);
		bandTabs.add("> 1500Hz", bands[2]);

		// The tabs reuse the top row's constraints but take weighty 1.0, so they absorb all extra
		// height while the preset row keeps its preferred height.
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.insets.right = 5;
		c.insets.bottom = 5;
		gridbag.setConstraints(bandTabs, c);
		getContentPane().add(bandTabs);

		this.changeListener = changeListener;
		this.saveListener = saveListener;

		state = 0;
		presetName = null;

		if (startPreset != null) {
			presetName = new String(startPreset);
		}
		// With recordUndo set, the selected preset is read from disk without storing an undo
		// entry, and loadPreset calls update on success; if the preset combo is disabled,
		// loadPreset returns early and the controls are not filled here.
		if (recordUndo) {
			loadPreset(false);
		} else {
			update();
		}
		busy = false;
		pack();
	}

	//implements ActionListener
	@Override
	public final void actionPerformed(ActionEvent ae) {
		// Each branch is chosen by comparing the event source with a known component; a source
		// that matches none is ignored.
		Object[] targets;

		if (ae.getSource() == closePanel.closeButton) {
			if (busy) {
				return;
			}
			dispose();
		} else if (ae.getSource() == presetPanel.nameField) {
			// An undo snapshot is stored only when the text differs from the current name, but the
			// name is set and both listeners are refreshed either way.
			if (!compressor.getName().equals(presetPanel.nameField.getText())) {
				targets = new Object[1];
				targets[0] = compressor;
				CurvePoint.undoManager.storeUndo(targets, "Undo Compressor Title",
				CurvePoint.currentView, presetName);
			}
			compressor.setName(presetPanel.nameField.getText());
			if (changeListener != null) {
				changeListener.refreshItems();
			}
			if (saveListener != null) {
				saveListener.refreshItems();
			}
		} else if (ae.getSource() == presetPanel.saveButton) {
			if (busy) {
				return;
			}
			JFileChooser fileChooser;
			String filePath, fileName, fileExt, targetExt;
			File targetFile;
			int barPos, testInt, returnVal;
			boolean overWrite;
			ObjectOutputStream output;

			CompressorFrame dialog = this;

			overWrite = false;

			// The chooser opens in the presets folder, the same folder that loadPreset and the
			// delete branch read from.
			fileChooser = new JFileChooser(
			CurvePoint.dataDirectory + "presets" + File.separator);
			fileChooser.addChoosableFileFilter(new Preset10FileFilter(dialog));
			returnVal = fileChooser.showSaveDialog(this);

			if (returnVal == JFileChooser.APPROVE_OPTION) {
				filePath = fileChooser.getSelectedFile().getPath();
				fileName = fileChooser.getSelectedFile().getName();
				// Any extension other than kp10 gets .kp10 appended rather than replaced: bass
				// becomes bass.kp10 and bass.txt becomes bass.txt.kp10. bass.KP10 is kept because
				// the test lowercases. In bass. the dot is the last character, so it becomes
				// bass..kp10.
				barPos = filePath.lastIndexOf('.');
				targetExt = "kp" + Integer.toString(10);
				fileExt = null;
				if (barPos > 0 && barPos < filePath.length() - 1) {
					fileExt = filePath.substring(barPos + 1).toLowerCase();
				}
				if (fileExt == null) {
					filePath = filePath + ".";
					fileName = fileName + ".";
					filePath = filePath + targetExt;
					fileName = fileName + targetExt;
				} else if (!fileExt.equals(targetExt)) {
					filePath = filePath + ".";
					fileName = fileName + ".";
					filePath = filePath + targetExt;
					fileName = fileName + targetExt;
				}
				targetFile = new File(filePath);
				// overWrite also stops a second combo entry being added below; the confirmation
				// defaults to No, and any answer other than Yes, including closing the dialog,
				// cancels the save.
				if (targetFile.exists()) {
					overWrite = true;
					Object[] options = { "Yes", "No" };
					testInt =
					JOptionPane.showOptionDialog(
							dialog,
					"The specified file already exists.  Do you want to " +
					"save over it?",
					"Save", JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE, null, options, options[1]);
					if (testInt != JOptionPane.YES_OPTION) {
						return;
					}
				}
				try {
					output = new ObjectOutputStream(new FileOutputStream(
							filePath));
					// The preset file holds only what compressor.writeExtra writes; loadPreset
					// reads it back with readExtra.
					compressor.writeExtra(output);
					output.flush();
					output.close();
					if (!overWrite) {
						presetPanel.presetCombo.addItem(fileName);
					}
					// The combo is enabled before any selection change, because selecting an item
					// fires this handler's combo branch, whose loadPreset returns early while the
					// combo is disabled.
					presetPanel.presetCombo.setEnabled(true);
					// A selected None means the combo held only that placeholder, so the new file,
					// just added at index 1, is selected and the placeholder removed; otherwise a
					// newly added file is selected and an overwrite leaves the selection as it
					// was.
					if (!((String) presetPanel.presetCombo.getSelectedItem())
					.equals("None")) {
						if (!overWrite) {
							presetPanel.presetCombo.setSelectedIndex(
									presetPanel.presetCombo.getItemCount() - 1);
						}
						return;
					}
					presetPanel.presetCombo.setSelectedIndex(1);
					presetPanel.presetCombo.removeItemAt(0);
				} catch (FileNotFoundException e) {
					JOptionPane.showMessageDialog(
							dialog,
							"Detected an error when attempting to save " +
							"the preset",
							"Error", JOptionPane.ERROR_MESSAGE);
				} catch (IOException e) {
					JOptionPane.showMessageDialog(dialog,
							"Detected an error when attempting to save the preset",
							"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		} else if (ae.getSource() == presetPanel.deleteButton) {
			if (busy) {
				return;
			}
			File targetFile;
			String targetDir, filePath;
			int testInt;

			CompressorFrame dialog = this;

			// The preset name is resolved relative to the presets folder below; a null result is
			// reported as a missing file.
			if ((filePath = presetPanel.getSelectedPreset()) == null) {
				JOptionPane.showMessageDialog(dialog, "Cannot find preset file",
						"Error", JOptionPane.ERROR_MESSAGE);
			} else {
				targetDir = CurvePoint.dataDirectory + "presets" + File.separator;
				targetFile = new File(targetDir + filePath);
				if (targetFile.exists()) {
					Object[] options = { "Yes", "No" };
					testInt =
					JOptionPane.showOptionDialog(dialog,
							"This preset will no longer be available.  " +
							"Do you want to continue?",
							"Continue", JOptionPane.YES_NO_OPTION,
							JOptionPane.WARNING_MESSAGE, null, options, options[1]);
					if (testInt == JOptionPane.YES_OPTION) {
						// A failed delete shows an error but does not stop the combo entry from
						// being removed below.
						if (!targetFile.delete()) {
							JOptionPane.showMessageDialog(dialog,
									"Error deleting preset file",
									"Error", JOptionPane.ERROR_MESSAGE);
						}
						// The combo is never left empty. When the last preset goes, the combo is
						// disabled first, so selection events from swapping in None reach a
						// loadPreset that returns at once. Then None is added and the old entry at
						// index 0 is removed.
						if (presetPanel.presetCombo.getItemCount() > 1) {
							presetPanel.presetCombo.removeItemAt(
									presetPanel.presetCombo.getSelectedIndex());
						} else {
							presetPanel.presetCombo.setEnabled(false);
							presetPanel.presetCombo.addItem("None");
							presetPanel.presetCombo.removeItemAt(0);
						}
					}
				} else {
					JOptionPane.showMessageDialog(dialog, "Cannot find preset file",
							"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		}else if (ae.getSource() == presetPanel.presetCombo) {
			if (busy) {
				return;
			}
			// Selecting a preset stores an undo snapshot before the file replaces the compressor
			// settings.
			loadPreset(true);
		}
	}

	//implements FocusListener
	@Override
	public final void focusGained(FocusEvent fe) {
	}

	/**
	 * Leaving the name field commits the name just as Enter does, so edits are kept without Enter;
	 * because undo is stored only on a real change, Enter followed by losing focus records one
	 * snapshot, not two.
	 */
	@Override
	public final void focusLost(FocusEvent fe) {
		Object[] targets;
		if (fe.getSource() == presetPanel.nameField) {
			if (!compressor.getName().equals(presetPanel.nameField.getText())) {
				targets = new Object[1];
				targets[0] = compressor;
				CurvePoint.undoManager.storeUndo(targets, "Undo Compressor Title",
				CurvePoint.currentView, presetName);
			}
			compressor.setName(presetPanel.nameField.getText());
			if (changeListener != null) {
				changeListener.refreshItems();
			}
			if (saveListener != null) {
				saveListener.refreshItems();
			}
		}
	}

	//private method
	private void loadPreset(boolean newUndo) {
		// Reads the preset selected in the combo from the presets folder into the compressor, then
		// refreshes the controls through update. It returns at once while the combo is disabled,
		// as after the last preset is deleted and None takes its place. The undo snapshot is
		// stored before the read, so it exists even if reading fails.
		Object[] targets;
		ObjectInputStream input;
		String presetFileName;

		if (!presetPanel.presetCombo.isEnabled()) {
			return;
		}
		if (newUndo) {
			targets = new Object[1];
			targets[0] = compressor;
			CurvePoint.undoManager.storeUndo(targets, "Undo Compressor Preset",
			CurvePoint.currentView, presetName);
		}
		presetFileName = presetPanel.getSelectedPreset();
		try {
			input = new ObjectInputStream(
					new FileInputStream(
							CurvePoint.dataDirectory + "presets" +
							File.separator + presetFileName));
			compressor.readExtra(input);
			input.close();
			// update runs only after a successful read; on an IOException the message is shown and
			// the controls keep their old values.
			update();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this,
			"Detected an error when attempting to read the preset",
			"Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	//implements Refreshable
	@Override
	public final void update() {
		// Copies the compressor name and each band's settings into that band's widgets, then
		// redraws the band's graph and refreshes its PointsPanel summary.
		presetPanel.nameField.setText(compressor.getName());
		for (int i = 0; i < 3; i++) {
			bands[i].allBandsBox.setSelected(compressor.linked);
			// pointIndex becomes the band's first active point, and stays at its previous value if
			// no point is active; the first and last points have their threshold controls
			// disabled.
			for (int j = 0; j < compressor.getPointCount(i); j++) {
				if (compressor.isPointActive(i, j)) {
					bands[i].pointIndex = j;
					if ((j == 0) || (j == compressor.getPointCount(i) - 1)) {
						bands[i].thresholdField.setEnabled(false);
						bands[i].thresholdSlider.setEnabled(false);
					} else {
						bands[i].thresholdField.setEnabled(true);
						bands[i].thresholdSlider.setEnabled(true);
					}
					break;
				}
			}
			// Both values come from the segment after pointIndex: getRatio is held in threshold
			// and getSlope in ratio.
			float threshold = compressor.getRatio(i,
					bands[i].pointIndex + 1);
			float ratio = compressor.getSlope(i, bands[i].pointIndex + 1);
			// The ratio slider maps unity to 90. Expansion maps to 100 minus ten times the slope,
			// so slope 2.0 gives 80. Compression maps to ten times the getRatio value plus 80, so
			// 4.0 gives 120.
			if (threshold == 1.0f && ratio == 1.0f) {
				bands[i].ratioSlider.setValue(90);
				bands[i].ratioField.setText("1.0:1.0");
				bands[i].ratioLabel.setText("");
			} else if (compressor.getSlope(i, bands[i].pointIndex + 1) > 1.0f) {
				bands[i].ratioSlider.setValue(100 - (int) (ratio * 10.0f));
				bands[i].ratioField.setText("1.0:" + BeatSettings.round(ratio, 1));
				bands[i].ratioLabel.setText("Expand:");
			} else {
				bands[i].ratioSlider.setValue(
				(int) (threshold * 10.0f) + 80);
				bands[i].ratioField.setText(BeatSettings.round(threshold, 1) + ":1.0");
				bands[i].ratioLabel.setText("Compress:");
			}
			// Threshold, attack and gain sliders work in tenths and the int cast truncates toward
			// zero, so a threshold of -20.57 sets the slider to -205; release is set in whole
			// units.
			bands[i].thresholdSlider.setValue(
			(int) (compressor.getThreshold(i, bands[i].pointIndex) * 10.0f));
			bands[i].thresholdField.setText(
			Float.toString((float) BeatSettings.round(
					compressor.getThreshold(i, bands[i].pointIndex), 1)));
			bands[i].attackSlider.setValue(
			(int) (compressor.getAttack(i) * 10.0f));
			bands[i].attackField.setText(
			Float.toString(compressor.getAttack(i)));
			bands[i].releaseSlider.setValue(
			(int) (compressor.getRelease(i)));
			bands[i].releaseField.setText(
			Integer.toString((int) compressor.getRelease(i)));
			bands[i].gainSlider.setValue(
			(int) (compressor.getGain(i) * 10.0f));
			bands[i].gainField.setText(
			Float.toString(compressor.getGain(i)));
			// Every band's bypass box shows the same compressor-wide isEnabled value, just as
			// every allBandsBox shows linked.
			bands[i].bypassBox.setSelected(compressor.isEnabled());
			bands[i].graph.revalidate();
			bands[i].graph.repaint();
			bands[i].summary.updateLines();
		}
	}
}
