/*
 * Swing action whose only effect, when fired, is to dispose the BouncingEchoDialog passed to its
 * constructor.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

//==============================================================================

final
class CloseAction3
extends AbstractAction
{
	private
	BouncingEchoDialog
			dialog;

	CloseAction3 ( BouncingEchoDialog d )
	{
		super ();
		// The dialog is held for the action's lifetime; a null here makes actionPerformed throw
		// once fired.
		dialog = d;
	}

//[=================================================================================]

    public final
    void actionPerformed ( ActionEvent ev )
    {
		dialog.dispose ();
    }
}
