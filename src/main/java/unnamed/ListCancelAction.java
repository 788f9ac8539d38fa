package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

// Subclass for an action listener that cancels the list dialog
final class ListCancelAction extends AbstractAction {

  private ListSelectDialog dialog; // The list dialog that launched it

  ListCancelAction( // Set the variables
      ListSelectDialog dialog) { // The parent object
    this.dialog = dialog;
  }

  // Event handling method
  public final void actionPerformed( // Perform an action on an event
      ActionEvent e) {  // The action to perform
    // Cleared before disposing, so code reading confirmed after the dialog closes sees a
    // cancellation.
    dialog.confirmed = false;
    dialog.dispose();
  }
}
