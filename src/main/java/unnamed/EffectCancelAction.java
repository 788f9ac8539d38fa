/*
 * Closes the effect-times dialog as a cancellation by clearing its confirmed flag and then
 * disposing it.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class EffectCancelAction extends AbstractAction {
   private EffectTimesDialog dialog;
   
   
   EffectCancelAction(EffectTimesDialog dialog) {
      super();
      this.dialog = dialog;
   }
   
   public final void actionPerformed(ActionEvent event) {
      dialog.confirmed = false;
      dialog.dispose();
   }
}
