/*
 * Swing action that closes the DelayDialog it was built with, disposing that window whenever the
 * action fires.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CloseDialogAction2
extends AbstractAction
{
    private DelayDialog dialog;

    CloseDialogAction2(DelayDialog delayDialog)
    {
        super();
        dialog = delayDialog;
    }

    public final void actionPerformed(ActionEvent event)
    {
        dialog.dispose();
    }
}
