/*
 * Action that clears a LoopsDialog's confirmed flag before disposing it, so the caller reads the
 * result as a cancel.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class LoopsCancelAction extends AbstractAction
{
	private LoopsDialog dialog;

	LoopsCancelAction(LoopsDialog o)
	{
		super();
		this.dialog = o;
	}

	public final void actionPerformed(ActionEvent e)
	{
		this.dialog.confirmed = false;
		this.dialog.dispose();
	}
}
