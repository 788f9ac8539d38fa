/*
 * Closes an AddTrackDialog as not confirmed by clearing its confirmed flag and then disposing it.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class DialogCancelAction extends AbstractAction {
   private AddTrackDialog dialog;

   DialogCancelAction(AddTrackDialog dialog) {
      this.dialog = dialog;
   }

   public final void actionPerformed(ActionEvent e) {
      // Cleared before dispose, so the dialog closes with the flag already false.
      this.dialog.confirmed = false;
      this.dialog.dispose();
   }
}
