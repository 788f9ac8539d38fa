/*
 * Swing action that cancels the time signature dialog it was given: it clears the dialog's
 * accepted flag, then disposes it.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class EscapeKeyAction extends AbstractAction
{

	private TimeSignatureDialog dialog;

	EscapeKeyAction(TimeSignatureDialog dialog)
	{
		super();
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent e)
	{
		dialog.accepted = false;
		dialog.dispose();
	}
}
