/*
 * Closes a MixerSelectDialog as not accepted by clearing its accepted flag and then disposing it.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

// Cancels the input device dialog (Escape)
final class CancelAction10 extends AbstractAction {

	private MixerSelectDialog dialog;

	CancelAction10(MixerSelectDialog dialog) {
		super();
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent e) {
		// Cleared before dispose, so the dialog closes with the flag already false.
		dialog.accepted = false;
		dialog.dispose();
	}
}
