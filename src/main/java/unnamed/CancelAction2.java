/*
 * Swing action that clears the key signature dialog's confirmed flag, then disposes the dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** * Cancel action, cancel dialog. */

    final class CancelAction2 extends AbstractAction {

       CancelAction2(KeySignatureDialog dialog) {
           super();
           this.dialog = dialog;
      }

       @Override
   public final void actionPerformed(ActionEvent e) {
           // Set before dispose, so the flag already reads false once the dialog closes.
           this.dialog.confirmed = false;
           this.dialog.dispose();
      }

       private KeySignatureDialog dialog;
   }
