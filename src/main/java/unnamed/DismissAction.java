/*
 * Swing action that, when fired, disposes the ChorusDialog passed to its constructor and changes
 * nothing else.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

//==============================================================================

final
class DismissAction
extends AbstractAction
{
	private
	ChorusDialog
			dialog;

	DismissAction ( ChorusDialog d )
	{
		super  ();
		// A null dialog here makes actionPerformed throw once fired.
		dialog = d;
	}

//[=================================================================================]

    public final
    void actionPerformed ( ActionEvent ev )
    {
		dialog.dispose ();
    }
}
