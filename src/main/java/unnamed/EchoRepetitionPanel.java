/*
 * Column of a label and a spinner for the echo's maximum repetitions, with a filler panel under
 * them taking all spare height so both stay at the top.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public final class EchoRepetitionPanel extends JPanel {

	/**
	 * Package-visible so the echo dialog's focus order can reach it.
	 */
	JSpinner repetitionSpinner;

	public EchoRepetitionPanel(EchoDialog owner) {
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		this.setLayout(gbl);
		JLabel label = new JLabel("Max repetitions:");
		label.setFont(Fonts.getSansSerifFont());
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbl.setConstraints(label, gbc);
		this.add(label);
		
		// Range 1 to 50 in steps of 1, starting at the maximum, 50.
		SpinnerNumberModel model = new SpinnerNumberModel(50, 1, 50, 1);
		repetitionSpinner = new JSpinner(model);
		repetitionSpinner.setPreferredSize(new Dimension(60, 20));
		repetitionSpinner.setToolTipText("Change maximum echo repetitions");
		gbc.gridy = 1;
		// The shared constraints keep this top inset, so the filler below also gets it.
		gbc.insets.top = 5;
		gbl.setConstraints(repetitionSpinner, gbc);
		this.add(repetitionSpinner);
		
		JPanel fillerPanel = new JPanel();
		gbc.gridy = 2;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbl.setConstraints(fillerPanel, gbc);
		this.add(fillerPanel);
	}
	
}
