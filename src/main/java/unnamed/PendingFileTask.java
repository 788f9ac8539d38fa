/*
 * Waits for a save request to finish, then opens its output file as a new track. The track gets
 * clones of track 0's effects, copies of its envelopes, and its gain and pan, after which the
 * canvas is refreshed.
 */
package unnamed;

import java.io.File;
import java.util.Vector;

public final class PendingFileTask implements Runnable {
	public ConvertTask2 saveRequest;
	public AudioEngine2 project;

	private WaveEditor app;

	public PendingFileTask(WaveEditor app) {
		super();

		this.app = app;
	}

	public final void run() {
		try {
			// Polls every half second. An interrupt ends the task without opening anything, and so
			// does a save that did not succeed.
			while (saveRequest.running)
				Thread.sleep(500);
		} catch (InterruptedException e) {
			return;
		}

		if (!saveRequest.succeeded)
			return;

		File f = new File(saveRequest.outputFile.getPath());

		/* clone the configured effect chain for the new file. */

		Vector effectChain = new Vector(0);
		effectChain.setSize(project.getTrack(0).effects.size());

		for (int i = 0; i < effectChain.size(); i++) {
			effectChain.set(i, BeatSettings.createWindow(
					((BasicTrack)project.getTrack(0).effects
						.get(i)).getKind(),
					true));

			((Track3)effectChain.get(i))
				.copyFrom((Track3)project.getTrack(0).effects.get(i));
		}

		Vector synths = effectChain;

		CurveData ep1 = new CurveData();
		ep1.copyFrom(project.getTrack(0).volumeEnvelope);
		CurveData ep2 = new CurveData();
		ep2.copyFrom(project.getTrack(0).pitchEnvelope);

		BeatSettings.singleWaveView.openFile(f,
				synths,
				project.getTrack(0).gainDb,
				project.getTrack(0).pan,
				ep1,
				ep2,
				false,
				f.getName(),
				true,
				false);

		app.canvas.revalidate();
		app.canvas.repaint();
		// Brings the cursor back to the front after the new track has been added and laid out.
		app.canvas.moveToFront(app.cursor);
	}
}
