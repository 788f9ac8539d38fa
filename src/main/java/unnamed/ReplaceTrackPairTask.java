/*
 * Splits the current track's audio into two new files, at leftPath and rightPath, both in the
 * given format, and opens each as its own track. Each track gets an independent clone of track 0's
 * effect chain, its own copies of the envelopes, and track 0's gain and pan.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.swing.JOptionPane;

public final class ReplaceTrackPairTask implements Runnable {
	public ProgressBarDialog progress;
	/**
	 * Destination paths for the two files. format must also be set before run and is used for
	 * both.
	 */
	public String leftPath, rightPath;
	public AudioFormat format;
	public AudioEngine2 project;

	private WaveEditor app;

	public ReplaceTrackPairTask(WaveEditor app) {
		super();

		this.app = app;
	}

	public final void run() {
		WaveformFile2 left, right;

		try {
			left = new WaveformFile2(leftPath,
					new StringDecoder(new long[] { 8105374389102711195L,
						8933867051926739673L }).toString(),
				true, format);

			right = new WaveformFile2(rightPath,
					new StringDecoder(new long[] { 8105374389102711195L,
						8933867051926739673L }).toString(),
				true, format);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(CurvePoint.frame,
					new StringDecoder(new long[] { 4060731201342062890L,
						-3191723447352857613L, -5756761718656948584L,
						7290283859863159088L }).toString(),
					new StringDecoder(new long[] { 6890309393316391313L,
						-1196954648212942155L }).toString(),
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		/* replace the contents of the currently selected
		 * track with the contents of the newly created sources */

		app.wave.audioFile.splitChannels(left, right, progress);

		try {
			left.close();
			right.close();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(CurvePoint.frame,
					new StringDecoder(new long[] { -3189511143979441272L,
						3980855875395046142L, 1967202006548896193L,
						2282280443623773897L }).toString(),
					new StringDecoder(new long[] { 6890309393316391313L,
						-1196954648212942155L }).toString(),
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		File f2 = new File(right.path);
		File f1 = new File(left.path);

		/* clone the configured effect chain for the new files. */

		Vector effectChain = new Vector(0);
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

		// A second set of clones and envelope copies is built so that each of the two tracks holds
		// its own instances rather than sharing one chain.
		Vector effectChain2 = new Vector(0);
		effectChain2.setSize(project.getTrack(0).effects.size());

		for (int i = 0; i < effectChain2.size(); i++) {
			effectChain2.set(i, BeatSettings.createWindow(
					((BasicTrack)project.getTrack(0).effects.get(i)).getKind(),
					true));

			((Track3)effectChain2.get(i))
				.copyFrom((Track3)project.getTrack(0).effects.get(i));
		}

		Vector synths2 = effectChain2;

		CurveData ep3 = new CurveData();
		ep3.copyFrom(project.getTrack(0).volumeEnvelope);
		CurveData ep4 = new CurveData();
		ep4.copyFrom(project.getTrack(0).pitchEnvelope);

		// The right file is opened first with the ninth argument false, then the left with it
		// true, the same value the other tasks pass when opening a single file.
		BeatSettings.singleWaveView.openFile(f2,
				synths2,
				project.getTrack(0).gainDb,
				project.getTrack(0).pan,
				ep3,
				ep4,
				false,
				f2.getName(),
				false,
				false);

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

		progress.dispose();
	}
}
