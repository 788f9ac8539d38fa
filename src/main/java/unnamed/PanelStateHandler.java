/*
 * Undo record that hands writing and reading to its EditRecord and, after a successful read,
 * restarts the panel's background rendering.
 */
package unnamed;

final class PanelStateHandler implements UndoRecord {
	private PianoRollPanel panel;
	EditRecord state;

	public final boolean writeTo(final TempFile out) {
		return state.writeTo(out);
	}

	public final boolean readFrom(final TempFile in) {
		if (!state.readFrom(in)) return false;
		panel.startRendering();
		return true;
	}

	private PanelStateHandler(final PianoRollPanel p) {
		panel = p;
	}

	PanelStateHandler(final PianoRollPanel p, final byte b) {
		this(p);
	}
}
