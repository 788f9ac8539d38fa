/*
 * Swing action, bound to Escape in LoopMixDialog, that clears the dialog's confirmed flag and
 * disposes it, as its Cancel button does.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CancelAction extends AbstractAction
{
   private LoopMixDialog dialog;

   CancelAction(LoopMixDialog dialog)
   {
      super();
      this.dialog = dialog;
   }

   @Override
   public final void actionPerformed(ActionEvent e)
   {
      dialog.confirmed = false;
      dialog.dispose();
   }
}
