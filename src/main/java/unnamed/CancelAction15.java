/*
 * Closes a GainDialog by disposing it; unlike the other cancel actions, it clears no result flag.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

// Closes the pan dialog (Escape)
final class CancelAction15 extends AbstractAction {

	private GainDialog dialog;

	CancelAction15(GainDialog dialog) {
		super();
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent e) {
		dialog.dispose();
	}
}
