/*
 * Modal dialog that asks for a loop count with a spinner and reports the outcome through the
 * public confirmed and loops fields. OK copies the spinner value into loops, sets confirmed and
 * disposes the dialog. Cancel, the Escape key (through LoopsCancelAction) and closing the window
 * all dispose it with confirmed left false. Because the dialog is modal, callers can read both
 * fields as soon as showing it returns.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;

public final class LoopsDialog extends JDialog implements ActionListener
{
	// Current state
	private JSpinner loopsSpinner;


	// Buttons
	private JButton okButton, cancelButton;


	// Results
	public boolean confirmed;
	public int loops;


	/**
	 * Modal dialog asking for the number of loops
	 */

	public LoopsDialog(Frame parent, String title, boolean modal)
	{
		// Passes true for modality whatever the modal argument holds, so showing the dialog blocks
		// until one of the close paths disposes it.
		super(parent, title, true);

		// close when pressing escape
		Action escapeAction = new LoopsCancelAction(this);

		setTitle(title);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		getContentPane().setLayout(gridbag);

		JLabel label = new JLabel("Loops:");
		label.setFont(Fonts.getSansSerifFont());
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets.top = 5;
		c.insets.left = 5;
		gridbag.setConstraints(label, c);
		getContentPane().add(label);

		// The spinner starts at 10 and steps by 1 between 1 and 50; the model keeps its value
		// inside that range, so loops can only receive 1 to 50.
		SpinnerNumberModel spinnerModel = new SpinnerNumberModel(10, 1, 50, 1);
		loopsSpinner = new JSpinner(spinnerModel);
		loopsSpinner.setPreferredSize(new Dimension(60, 20));
		loopsSpinner.setToolTipText("Change number of loops");
		c.gridy = 1;
		c.insets.top = 5;
		c.insets.bottom = 5;
		gridbag.setConstraints(loopsSpinner, c);
		getContentPane().add(loopsSpinner);

		okButton = new JButton("OK");
		okButton.addActionListener(this);
		okButton.setFont(Fonts.getSansSerifFont());
		okButton.setPreferredSize(new Dimension(80, 25));
		// The one constraints object is reused for every component, so each field that differs
		// from the previous component is set again; this puts OK in column 1 of the label's row,
		// 10 pixels from the spinner column.
		c.gridy = 0;
		c.gridx = 1;
		c.insets.left = 10;
		c.insets.right = 5;
		c.insets.bottom = 0;
		gridbag.setConstraints(okButton, c);
		getContentPane().add(okButton);

		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
		cancelButton.setFont(Fonts.getSansSerifFont());
		cancelButton.setPreferredSize(new Dimension(80, 25));
		// Escape works anywhere in the focused window, not only when the Cancel button has focus.
		cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
			KeyStroke.getKeyStroke("ESCAPE"), "pressed ESCAPE");
		cancelButton.getActionMap().put("pressed ESCAPE", escapeAction);
		c.gridy = 1;
		c.insets.bottom = 5;
		gridbag.setConstraints(cancelButton, c);
		getContentPane().add(cancelButton);

		confirmed = false;
		// This matches the spinner's initial value, so loops still reads 10 after a cancel.
		loops = 10;

		pack();
	}


	public final void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == okButton)
		{
			confirmed = true;

			// A SpinnerNumberModel built from int arguments holds Integer values, so this cast
			// matches the model.
			loops = ((Integer) loopsSpinner.getValue()).intValue();

			dispose();
		}
		else if (e.getSource() == cancelButton)
		{
			confirmed = false;
			dispose();
		}
	}
}
