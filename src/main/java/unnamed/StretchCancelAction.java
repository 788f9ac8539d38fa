/*
 * Action that sets a StretchDialog's confirmed flag to false and disposes it, so Escape gives the
 * caller the same result as Cancel.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class StretchCancelAction extends AbstractAction
{
	private StretchDialog dialog;

	StretchCancelAction(StretchDialog d)
	{
		super();
		this.dialog = d;
	}

	public final void actionPerformed(ActionEvent e)
	{
		this.dialog.confirmed = false;
		this.dialog.dispose();
	}
}
