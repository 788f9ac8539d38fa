/*
 * Clears dialog.confirmed before disposing the dialog, so code reading that flag afterwards sees
 * the dialog as cancelled.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

// Cancels the marker properties dialog (Escape)
final class PropertiesCancelAction extends AbstractAction {

	private MarkerPropertiesDialog dialog;

	PropertiesCancelAction(MarkerPropertiesDialog dialog) {
		super();
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent e) {
		dialog.confirmed = false;
		dialog.dispose();
	}
}
