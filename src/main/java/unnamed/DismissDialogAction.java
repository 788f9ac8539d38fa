/*
 * Swing action that disposes the EchoDialog given to its constructor whenever it fires, closing
 * that window.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class DismissDialogAction
extends AbstractAction
{
    private EchoDialog dialog;

    DismissDialogAction(EchoDialog dis)
    {
        super();
        dialog = dis;
    }

    public final void actionPerformed(ActionEvent event)
    {
        dialog.dispose();
    }
}
