/*
 * Dialog that lets the user pick one sound mixer from a list and reports the choice through
 * confirmed and selectedIndex, which callers read after it closes. The list of mixer names fills
 * the left cell, and a right-hand column holds OK, Cancel, a filler and a hidden option check box.
 * OK with a row selected sets confirmed and the index and disposes, while OK with no row shows an
 * error and keeps the dialog open. Cancel clears confirmed and disposes. A keystroke bound in the
 * window's input map runs cancelAction.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.sound.sampled.Mixer;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

public final class MixerSelectDialog2 extends JDialog implements ActionListener {

	/**
	 * Built with this dialog and triggered by the keystroke bound below.
	 */
	private Action cancelAction = new CancelAction12(this);

	JButton okButton, cancelButton;
	JCheckBox optionCheckBox;
	JList deviceList;

	public boolean confirmed;
	/**
	 * Starts at 0 or at the preselected mixer's index and is overwritten when OK is pressed.
	 */
	public int selectedIndex;

	public MixerSelectDialog2(Mixer.Info[] mixers, Mixer.Info selectedMixer, boolean optionForced) {
		super(CurvePoint.frame);
		this.setTitle(new StringDecoder(new long[] { 3062739032783734578L, -653050503647897550L, -916880795594052800L }).toString());
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		this.getContentPane().setLayout(gbl);
		
		// Reads mixers.length, so mixers must not be null here.
		String names[] = new String[mixers.length];
		for (int i = 0; i < names.length; i++)
			names[i] = mixers[i].getName();
		
		deviceList = new JList(names);
		deviceList.setBorder(BorderFactory.createLoweredBevelBorder());
		deviceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		deviceList.setToolTipText(new StringDecoder(new long[] { -97146667249538957L, -5233151901430297880L, -5800025201067893561L, -2036345864272496581L }).toString());
		// A prototype value makes the list size its cells from that one text instead of measuring
		// every name.
		deviceList.setPrototypeCellValue(new StringDecoder(new long[] { 8035527403414661978L, 1093505383114956021L, 6354258087993454605L, -5044315338767569398L }).toString());
		deviceList.setPreferredSize(new Dimension(200, 200));
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.insets.left = 5;
		gbc.insets.top = 5;
		gbc.insets.bottom = 5;
		gbl.setConstraints(deviceList, gbc);
		this.getContentPane().add(deviceList);
		
		JPanel buttonPanel = new JPanel();
		GridBagLayout gbl2 = new GridBagLayout();
		GridBagConstraints gbc2 = new GridBagConstraints();
		buttonPanel.setLayout(gbl2);
		okButton = new JButton(new StringDecoder(new long[] { 9063946177503203332L, 3478295764708435175L }).toString());
		okButton.setFont(Fonts.getSansSerifFont());
		okButton.addActionListener(this);
		gbc2.gridx = 0;
		gbc2.gridy = 0;
		gbc2.fill = GridBagConstraints.HORIZONTAL;
		gbc2.anchor = GridBagConstraints.NORTH;
		gbc2.weightx = 1.0;
		gbl2.setConstraints(okButton, gbc2);
		buttonPanel.add(okButton);
		
		cancelButton = new JButton(new StringDecoder(new long[] { 5247315117697096558L, 5083111496051186347L }).toString());
		cancelButton.setFont(Fonts.getSansSerifFont());
		cancelButton.addActionListener(this);
		// WHEN_IN_FOCUSED_WINDOW makes the key work while any component of this dialog has focus.
		InputMap inputMap = cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		inputMap.put(KeyStroke.getKeyStroke(new StringDecoder(new long[] { 862855862448773058L, -8068440172167288201L }).toString()), new StringDecoder(new long[] { -6217003546247607295L, -8679261808146448751L, 8054897434517640110L }).toString());
		ActionMap actionMap = cancelButton.getActionMap();
		// The action key must be the same text as in the input map for the keystroke to reach
		// cancelAction.
		actionMap.put(new StringDecoder(new long[] { -6217003546247607295L, -8679261808146448751L, 8054897434517640110L }).toString(), cancelAction);
		// The reused constraints keep fill HORIZONTAL, anchor NORTH and weightx 1.0 from the OK
		// button.
		gbc2.gridy = 1;
		gbc2.insets.top = 5;
		gbl2.setConstraints(cancelButton, gbc2);
		buttonPanel.add(cancelButton);
		
		JPanel fillerPanel = new JPanel();
		gbc2.gridy = 2;
		gbc2.weighty = 1.0;
		gbc2.fill = GridBagConstraints.BOTH;
		gbl2.setConstraints(fillerPanel, gbc2);
		buttonPanel.add(fillerPanel);
		
		optionCheckBox = new JCheckBox(new StringDecoder(new long[] { 1532368982221107666L, -6317547663276554119L, -3059682935547875772L }).toString());
		optionCheckBox.setFont(Fonts.getSansSerifFont());
		optionCheckBox.setSelected(false);
		optionCheckBox.setVisible(false);
		optionCheckBox.setToolTipText(new StringDecoder(new long[] { -5516080525164383365L, 8554125963949797738L, 6555652948287493205L, -5876472079998955388L, -938307191411776337L, 1054538889629700400L }).toString());
		// A forced option is shown checked and locked, though the box stays hidden.
		if (optionForced) {
			optionCheckBox.setSelected(true);
			optionCheckBox.setEnabled(false);
		}
		gbc2.gridy = 3;
		gbc2.weighty = 0.0;
		gbc2.fill = GridBagConstraints.HORIZONTAL;
		gbc2.anchor = GridBagConstraints.SOUTH;
		gbl2.setConstraints(optionCheckBox, gbc2);
		buttonPanel.add(optionCheckBox);
		
		// The reused constraints still carry fill BOTH, weighty 1.0 and the left, top and bottom
		// insets; weightx 0 leaves all extra width to the list.
		gbc.insets.right = 5;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 0.0;
		gbc.gridx = 1;
		gbl.setConstraints(buttonPanel, gbc);
		this.getContentPane().add(buttonPanel);
		
		this.setFocusTraversalPolicy(new FocusOrder2(this));
		confirmed = false;
		selectedIndex = 0;
		// Matches by reference, not equals; if no entry matches, selectedIndex stays 0 while the
		// list shows no selection.
		if (mixers != null)
			for (int i = 0; i < mixers.length; i++)
				if (mixers[i] == selectedMixer) {
					deviceList.setSelectedIndex(i);
					selectedIndex = i;
					break;
				}
		pack();
	}
	
	public final boolean isConfirmed() {
		return confirmed;
	}

	public final int getSelectedIndex() {
		return selectedIndex;
	}

	public final void actionPerformed(ActionEvent e) {
		if (e.getSource() == cancelButton)
			confirmed = false;
		else if (e.getSource() == okButton) {
			confirmed = true;
			// JList returns -1 when no row is selected, which the check below rejects.
			selectedIndex = deviceList.getSelectedIndex();
			optionCheckBox.isSelected();
			if (selectedIndex == -1) {
				JOptionPane.showMessageDialog(this, new StringDecoder(new long[] { -6265004542691886414L, 3977719128770226177L, -5764177878438666105L, -6822271745609843809L }).toString(), new StringDecoder(new long[] { 3573334131674463344L, 6389259784619897721L }).toString(), JOptionPane.ERROR_MESSAGE);
				confirmed = false;
				return;
			}
		}
		else
			return;
		// Reached only from OK with a selection or from Cancel; events from any other source
		// return above.
		dispose();
	}

}
