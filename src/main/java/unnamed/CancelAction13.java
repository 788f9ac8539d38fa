package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Cancels the wave position dialog.
 */
final class CancelAction13 extends AbstractAction {

	private WavePositionDialog dialog;

	/**
	 * Creates the action object.
	 */
	CancelAction13(WavePositionDialog dialog) {
		super();
		this.dialog = dialog;
	}

	/**
	 * Disposes of the dialog, indicating that the position is not to be changed.
	 */
	public final void actionPerformed(ActionEvent e) {
		// Cleared before dispose so code reading confirmed once the dialog closes sees the
		// cancellation.
		dialog.confirmed = false;
		dialog.dispose();
	}

}
