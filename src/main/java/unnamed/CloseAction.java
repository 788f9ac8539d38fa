package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Class for handling the Close action event.
 */

final class CloseAction extends AbstractAction {

  private FindDialog dialog;

  CloseAction(FindDialog findDialog) {
    this.dialog = findDialog;
  }

  /**
   * Handle the close action.
   * Disposes of the referenced dialog.
   */
  @Override
  public final void actionPerformed(ActionEvent event) {
    // Closes only the dialog passed to the constructor, not any other open Find dialog.
    this.dialog.dispose();
  }
}
