package unnamed;

import java.io.File;
import java.util.Vector;

// The Single wave view's controller (../shared/VIEWS.md); a later step fills it
public final class MainWindow {

	/** Opens a wave file in the Single wave view (the Multitrack view's double-click and session load call it). */
	public final void openFile(File file, Vector effects, float volume, float pan, CurveData volumeEnvelope,
		CurveData panEnvelope, boolean applyEffects, String name, boolean show, boolean select) {
	}

	/** Forgets a wave file that the Multitrack view deleted. */
	public final void unregisterFile(File file) {
	}
}
