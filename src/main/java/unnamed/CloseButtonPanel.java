/*
 * Panel holding one Close button that spans the panel's width and sits at the top, since weighty
 * 1.0 hands it all spare height while the NORTH anchor pins it there.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

public final class CloseButtonPanel extends JPanel {

	JButton closeButton;

	public CloseButtonPanel() {
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		this.setLayout(gbl);
		closeButton = new JButton("Close");
		closeButton.setFont(Fonts.getSansSerifFont());
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weighty = 1.0;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTH;
		gbl.setConstraints(closeButton, gbc);
		this.add(closeButton);
	}
	
}
