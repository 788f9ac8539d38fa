/*
 * Escape-key action for PanEventDialog that closes the dialog as cancelled, the same way the
 * Cancel button does.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class EscapeAction2 extends AbstractAction {

	private PanEventDialog	dialog;

	EscapeAction2(PanEventDialog dialog) {
		super();
		this.dialog = dialog;
	}

/***************************************************************************
   ** PUBLIC METHODS ********************************************************
***************************************************************************/

	public final void actionPerformed(ActionEvent ev) {
		// confirmed is cleared first, so anything that checks it after disposal sees a cancel.
		dialog.confirmed = false;
		dialog.dispose();
	}
}
