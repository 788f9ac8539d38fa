/*
 * Swing action that calls dispose() on the ReverbDialog2 passed to its constructor each time it is
 * performed.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class DisposeActionC extends AbstractAction {
   private ReverbDialog2 dialog;
   
   DisposeActionC(ReverbDialog2 dialog) {
      super();
      this.dialog = dialog;
   }
   
   public final void actionPerformed(ActionEvent evt) {
      dialog.dispose();
   }
}
