package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Escape in the channel pressure dialog: closes it unconfirmed. */
final class CancelKeyAction extends AbstractAction {
   private ChannelPressureDialog dialog;

   CancelKeyAction(ChannelPressureDialog dialog) {
      this.dialog = dialog;
   }

   /**
    * Does the same as the Cancel button: clear confirmed, then dispose. It is bound to Escape.
    */
   public final void actionPerformed(ActionEvent e) {
      this.dialog.confirmed = false;
      this.dialog.dispose();
   }
}
