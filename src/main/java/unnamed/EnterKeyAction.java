/*
 * An action that, when performed, disposes the VolumeDialog given to its constructor, closing that
 * dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

// Closes the dry mix dialog (Escape)
final class EnterKeyAction extends AbstractAction {

	private VolumeDialog dialog;

	EnterKeyAction(VolumeDialog dialog) {
		super();
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent e) {
		dialog.dispose();
	}
}
