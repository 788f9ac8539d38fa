/*
 * Escape-key action for the rename dialog: it clears the dialog's confirmed flag and disposes the
 * dialog, exactly as the Cancel button does.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Perform cancel button actions on escape key activation
 */
final class CancelAction14 extends AbstractAction {
    private RenameWaveDialog dialog;

    CancelAction14(RenameWaveDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        dialog.confirmed = false;
        dialog.dispose();
    }
}
