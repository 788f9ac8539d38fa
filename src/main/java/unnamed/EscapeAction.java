/*
 * Disposes the dialog given at construction; the buffer dialog binds it to the Escape key.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class EscapeAction extends AbstractAction
{	private javax.swing.JDialog parent;

	EscapeAction(javax.swing.JDialog parent)
	{	this.parent = parent;
	}

	public final void actionPerformed(ActionEvent ev)
	{	parent.dispose();
	}
}
