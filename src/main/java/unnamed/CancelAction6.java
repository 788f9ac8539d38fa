/*
 * Escape-key action for TempoDialog: clears its confirmed flag and disposes it, the same as the
 * Cancel button.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CancelAction6 extends AbstractAction
{
  private TempoDialog dialog;
  
  CancelAction6(TempoDialog d)
  {
    super();
    dialog = d;
  }
  
  final public void actionPerformed(ActionEvent e)
  {
    dialog.confirmed = false;
    dialog.dispose();
  }
}
