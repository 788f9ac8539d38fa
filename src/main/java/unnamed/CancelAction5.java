/*
 * Swing action that cancels an EventEditDialog: it clears the dialog's confirmed flag, then
 * disposes the dialog, just as the Cancel button does.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CancelAction5 extends AbstractAction {
    private EventEditDialog owner;

    CancelAction5(EventEditDialog paramEventEditDialog) {
        this.owner = paramEventEditDialog;
    }

    public final void actionPerformed(ActionEvent paramActionEvent) {
        this.owner.confirmed = false;
        this.owner.dispose();
    }
}
