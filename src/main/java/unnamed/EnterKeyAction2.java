/*
 * An action that, when performed, disposes the ValueDialog given to its constructor, closing that
 * dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

// Closes the volume dialog (Escape)
final class EnterKeyAction2 extends AbstractAction {

	private ValueDialog dialog;

	EnterKeyAction2(ValueDialog dialog) {
		super();
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent e) {
		dialog.dispose();
	}
}
