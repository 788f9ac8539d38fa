/*
 * A Swing action that closes its SpectrumDialog by calling dispose on it whenever the action
 * fires.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class DisposeAction2 extends AbstractAction {
	private SpectrumDialog owner;

	DisposeAction2(SpectrumDialog dialog) {
		super();

		owner = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		owner.dispose();
	}
}
