/*
 * An action that, when performed, disposes the WetMixDialog given to its constructor, closing that
 * dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

// Closes the wet mix dialog (Escape)
final class EscapeKeyAction4 extends AbstractAction {

	private WetMixDialog dialog;

	EscapeKeyAction4(WetMixDialog dialog) {
		super();
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent e) {
		dialog.dispose();
	}
}
