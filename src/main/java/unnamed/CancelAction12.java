/*
 * Closes a MixerSelectDialog2 as not confirmed by clearing its confirmed flag and then disposing
 * it.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

// Cancels the output device dialog (Escape)
final class CancelAction12 extends AbstractAction {

	private MixerSelectDialog2 dialog;

	CancelAction12(MixerSelectDialog2 dialog) {
		super();
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent e) {
		// Cleared before dispose, so the dialog closes with the flag already false.
		dialog.confirmed = false;
		dialog.dispose();
	}
}
