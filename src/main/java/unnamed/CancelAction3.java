/*
 * Escape-key action for the note dialog: it clears the dialog's confirmed flag and disposes the
 * dialog, just as the Cancel button does.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CancelAction3 extends AbstractAction {
   private NoteEditDialog dialog;

   CancelAction3(NoteEditDialog dialog) {
      this.dialog = dialog;
   }

   public final void actionPerformed(ActionEvent e) {
      this.dialog.confirmed = false;
      this.dialog.dispose();
   }
}
