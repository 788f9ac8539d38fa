/*
 * Swing action that disposes the LimiterDialog passed to its constructor whenever it is triggered.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CloseAction5 extends AbstractAction
{
	private LimiterDialog dialog;

	CloseAction5(LimiterDialog d)
	{
		dialog = d;
	}

	public final void actionPerformed(ActionEvent e)
	{
		dialog.dispose();
	}
}
