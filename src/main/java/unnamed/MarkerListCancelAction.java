/*
 * Closes the marker list dialog as cancelled: clears its confirmed flag, then disposes it.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

// Cancels the marker list dialog (Escape)
final class MarkerListCancelAction extends AbstractAction {

	private MarkerListDialog dialog;

	MarkerListCancelAction(MarkerListDialog dialog) {
		super();
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent e) {
		// Cleared before dispose, so code reading confirmed after the dialog closes sees a cancel.
		dialog.confirmed = false;
		dialog.dispose();
	}
}
