/*
 * Creates a file at inputPath in the current track's format and passes it, with the progress
 * dialog, to the current track's reverseTo. The file is then closed and opened as a new track with
 * cloned track 0 effects, copied envelopes, and track 0's gain and pan.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JOptionPane;

public final class ReplaceTrackTask implements Runnable {
	public ProgressBarDialog progress;
	/**
	 * The path at which run creates src, the file handed to reverseTo and later opened as the new
	 * track.
	 */
	public String inputPath;
	public AudioEngine2 project;

	private WaveEditor app;

	public ReplaceTrackTask(WaveEditor app) {
		super();

		this.app = app;
	}

	public final void run() {
		WaveformFile2 src;

		try {
			TrackView t = app.wave;

			src = new WaveformFile2(inputPath, new StringDecoder(new long[] {
				8282269491322055289L, -7864046366891092320L }).toString(),
					true, t.audioFile.getFormat());
		} catch (IOException e) {
			JOptionPane.showMessageDialog(CurvePoint.frame,
					new StringDecoder(new long[] { -1335094014277552514L,
						6749379266974021690L, 2196684301412113193L,
						-8734702994706603315L }).toString(),
					new StringDecoder(new long[] { -2962080016108004107L,
						-2581340391064657532L }).toString(),
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		/* replace the contents of the currently selected
		 * track with the contents of the newly created source */

		TrackView t = app.wave;

		// reverseTo is called on the current track's file with src and progress. src is closed
		// only after it returns.
		t.audioFile.reverseTo(src, progress);

		try {
			src.close();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(CurvePoint.frame,
					new StringDecoder(new long[] { 2378590483338098752L,
						8828925595278397314L, -1284093359437994438L,
						-452263482685392846L }).toString(),
					new StringDecoder(new long[] { -2962080016108004107L,
						-2581340391064657532L }).toString(),
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		/* clone the configured effect chain for the new file. */

		File f1 = new File(src.path);
		Vector effectChain = new Vector(0);
		// One fresh effect is made per track 0 effect, of the same kind and with its settings
		// copied, so the new track owns its chain.
		effectChain.setSize(project.getTrack(0).effects.size());

		for (int i = 0; i < effectChain.size(); i++) {
			effectChain.set(i, BeatSettings.createWindow(
						((BasicTrack)project.getTrack(0).effects.get(i)).getKind(),
						true));

			((Track3)effectChain.get(i))
				.copyFrom((Track3)project.getTrack(0).effects.get(i));
		}

		Vector synths = effectChain;

		CurveData ep1 = new CurveData();
		ep1.copyFrom(project.getTrack(0).volumeEnvelope);
		CurveData ep2 = new CurveData();
		ep2.copyFrom(project.getTrack(0).pitchEnvelope);

		BeatSettings.singleWaveView.openFile(f1,
				synths,
				project.getTrack(0).gainDb,
				project.getTrack(0).pan,
				ep1,
				ep2,
				false,
				f1.getName(),
				true,
				false);

		// Reached only on success. The two failure paths return right after their dialog.
		progress.dispose();
	}
}
