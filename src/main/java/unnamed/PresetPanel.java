package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Top strip of every effect dialog: the presets of the effect's kind
 * (files &lt;data dir&gt;presets/*.kp&lt;kind&gt;), the effect name, Save and Delete.
 * The dialogs listen to these controls and do the saving, loading and deleting.
 */
public final class PresetPanel extends JPanel {

	JComboBox presetCombo;
	JTextField nameField;
	JButton saveButton;
	JButton deleteButton;

	/**
	 * @param presetFile name of the preset file to select (can be null)
	 * @param effect the effect whose kind gives the preset extension
	 */
	public PresetPanel(String presetFile, BasicTrack effect) {
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		setLayout(gbl);

		presetCombo = new JComboBox();
		presetCombo.setFont(Fonts.getSansSerifFont());
		// The extension comes from the effect's kind; kind 5 gives ".kp5". endsWith keeps ".kp1"
		// from matching "x.kp10".
		String ext = ".kp" + Integer.toString(effect.getKind());
		// list() returns null when the presets directory is missing or unreadable, which leads to
		// the "None" entry.
		String[] files = new File(CurvePoint.dataDirectory + "presets" + File.separator).list();
		if (files != null) {
			// Sorted in String natural order, so upper-case names come first.
			Arrays.sort(files);
			for (int i = 0; i < files.length; i++)
				if (files[i].toLowerCase().endsWith(ext))
					presetCombo.addItem(files[i]);
		}
		// The disabled state marks the placeholder. getSelectedPreset checks it so "None" is never
		// returned as a file name.
		if (presetCombo.getItemCount() == 0) {
			presetCombo.addItem("None");
			presetCombo.setEnabled(false);
		} else if (presetFile != null)
			presetCombo.setSelectedItem(presetFile);

		nameField = new JTextField(effect.getName(), 12);
		nameField.setFont(Fonts.getSansSerifFont());
		saveButton = new JButton("Save");
		saveButton.setFont(Fonts.getSansSerifFont());
		deleteButton = new JButton("Delete");
		deleteButton.setFont(Fonts.getSansSerifFont());

		JLabel presetLabel = new JLabel("Preset:");
		presetLabel.setFont(Fonts.getSansSerifFont());
		JLabel nameLabel = new JLabel("Name:");
		nameLabel.setFont(Fonts.getSansSerifFont());

		// Row 0 holds the label, the stretching combo, Save and Delete. Row 1 holds the name label
		// and the field spanning three columns.
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets.right = 5;
		gbc.gridx = 0;
		gbl.setConstraints(presetLabel, gbc);
		add(presetLabel);
		gbc.gridx = 1;
		gbc.weightx = 1;
		gbl.setConstraints(presetCombo, gbc);
		add(presetCombo);
		gbc.gridx = 2;
		gbc.weightx = 0;
		gbl.setConstraints(saveButton, gbc);
		add(saveButton);
		gbc.gridx = 3;
		gbl.setConstraints(deleteButton, gbc);
		add(deleteButton);
		gbc.gridy = 1;
		// The same constraints object is reused, so this top inset applies only to row 1.
		gbc.insets.top = 5;
		gbc.gridx = 0;
		gbl.setConstraints(nameLabel, gbc);
		add(nameLabel);
		gbc.gridx = 1;
		gbc.gridwidth = 3;
		gbc.weightx = 1;
		gbl.setConstraints(nameField, gbc);
		add(nameField);
	}

	/** @return the selected preset file name, or null when there is none */
	String getSelectedPreset() {
		if (!presetCombo.isEnabled())
			return null;
		return (String) presetCombo.getSelectedItem();
	}
}
