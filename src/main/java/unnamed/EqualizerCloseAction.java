/*
 * Swing action that EqualizerFrame binds to Escape; it disposes the frame directly, skipping the
 * close button's inputError check.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class EqualizerCloseAction extends AbstractAction {

	private EqualizerFrame source;

	EqualizerCloseAction(EqualizerFrame source) {
		super();
		this.source = source;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		source.dispose();
	}
}
