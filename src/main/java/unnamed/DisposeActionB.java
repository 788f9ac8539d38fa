/*
 * Swing action that calls dispose() on the CompressorDialog passed to its constructor each time it
 * is performed, closing it.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class DisposeActionB extends AbstractAction {
   private CompressorDialog dialog;
   
   DisposeActionB(CompressorDialog dialog) {
      super();
      this.dialog = dialog;
   }
   
   public final void actionPerformed(ActionEvent evt) {
      dialog.dispose();
   }
}
