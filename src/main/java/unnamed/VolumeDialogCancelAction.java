/*
 * Escape-key action for the volume dialog: clears the confirmed flag and disposes the dialog, like
 * Cancel.
 */
package unnamed;

import java.awt.event.ActionEvent;

final class VolumeDialogCancelAction extends javax.swing.AbstractAction {
  private VolumeEventDialog d;

  VolumeDialogCancelAction( VolumeEventDialog d ) {
    super();
    this.d = d;
  }

  public final void actionPerformed( ActionEvent e ) {
    d.confirmed = false;
    d.dispose();
  }
}
