/*
 * Swing action that disposes the given CompressorFrame; that frame binds it to the Escape key.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CloseAction4 extends AbstractAction {

	private CompressorFrame frame;

	CloseAction4(CompressorFrame f) {
		super();
		frame = f;
	}

	@Override
	public final void actionPerformed(ActionEvent ae) {
		frame.dispose();
	}
}
