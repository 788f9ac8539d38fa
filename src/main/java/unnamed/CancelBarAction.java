package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

// Subclass for an action listener that cancels the process
final class CancelBarAction extends AbstractAction {

  /**
   * Bound to Escape by the dialog. Setting cancelled does not stop the task, which has to poll the
   * flag itself.
   */
  private ProgressBarDialog dialog; // The progress dialog that launched it

  CancelBarAction( // Set the variables
      ProgressBarDialog dialog) { // The parent object
    this.dialog = dialog;
  }

  // Event handling method
  public final void actionPerformed( // Perform an action on an event
      ActionEvent e) {  // The action to perform
    // Abort the process
    dialog.cancelled = true;
  }
}
