/*
 * Swing action that calls dispose() on the CompressorFrame2 passed to its constructor each time it
 * is performed.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class DisposeAction extends AbstractAction {
   private CompressorFrame2 dialog;
   
   DisposeAction(CompressorFrame2 dialog) {
      super();
      this.dialog = dialog;
   }
   
   public final void actionPerformed(ActionEvent evt) {
      dialog.dispose();
   }
}
