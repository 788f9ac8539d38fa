package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Disposes of a wave properties dialog.
 */
final class CloseAction7 extends AbstractAction {

	private WavePropertiesDialog dialog;

	/**
	 * Constructs the action object.
	 */
	CloseAction7(WavePropertiesDialog dialog) {
		super();
		this.dialog = dialog;
	}

	/**
	 * Disposes of the specified dialog.
	 */
	public final void actionPerformed(ActionEvent e) {
		// Only disposes; unlike the cancel action, this action records no confirmed or cancelled
		// state.
		dialog.dispose();
	}

}
