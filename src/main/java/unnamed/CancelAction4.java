/*
 * Swing action that rejects a PitchBendDialog: it clears the dialog's accepted flag, then disposes
 * the dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CancelAction4 extends AbstractAction
{
    CancelAction4(PitchBendDialog dialog)
    {
	this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent e)
    {
	dialog.accepted = false;
	dialog.dispose();
    }

    private PitchBendDialog dialog;
}
