/*
 * Runs the current track's audio through PitchShiftSettings into a new file and opens that file as
 * a track. The output takes the track's format and a name from nextFreeName. The input must pass
 * the RIFF header and chunk checks before any output header is written. Each failure shows the
 * same error dialog and disposes progress.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.swing.JOptionPane;

public final class PitchShiftTask implements Runnable {
	public ProgressBarDialog progress;
	public PitchShiftSettings exporter;
	public TrackView track;
	public AudioEngine2 project;

	/**
	 * The app argument is unused. progress, exporter, track and project must be assigned before
	 * run.
	 */
	public PitchShiftTask(WaveEditor app) {
	}

	public void run() {
		WaveformFile2 of;

		AudioFormat format;
		TrackView t = track;

		WaveformFile2 f = t.audioFile;

		/* copy the format of the current track */

		format = f.getFormat();

		WaveformFile2 in = f;
		String outPath = BeatSettings.nextFreeName(in.path);

		try {
			of = new WaveformFile2(outPath, new StringDecoder(new long[] {
				7271091577130456712L, -9029573811067493483L }).toString(),
					true, format);

			// The checks run in order, readRiffHeader and then enterChunk. If either fails, the
			// output is closed and run stops before anything is processed.
			if (!f.readRiffHeader()) {
				JOptionPane.showMessageDialog(CurvePoint.frame,
						new StringDecoder(new long[] { 8866674034041163451L,
							8909649191731618622L, 698394658710951467L,
							-8867454481483932118L }).toString(),
						new StringDecoder(new long[] { -1742977802302097189L,
							2798636395777622255L }).toString(),
						JOptionPane.ERROR_MESSAGE);
				of.close();
				progress.dispose();
				return;
			} else if (!f.enterChunk(new StringDecoder(new long[] { 6596472961271077400L,
							6158777134625288626L }).toString())) {
				JOptionPane.showMessageDialog(CurvePoint.frame,
						new StringDecoder(new long[] { 8866674034041163451L,
							8909649191731618622L, 698394658710951467L,
							-8867454481483932118L }).toString(),
						new StringDecoder(new long[] { -1742977802302097189L,
							2798636395777622255L }).toString(),
						JOptionPane.ERROR_MESSAGE);
				of.close();
				progress.dispose();
				return;
			}

			/* write the header of the new file */

			if (!of.writeHeader()) {
				JOptionPane.showMessageDialog(CurvePoint.frame,
						new StringDecoder(new long[] { 8866674034041163451L,
							8909649191731618622L, 698394658710951467L,
							-8867454481483932118L }).toString(),
						new StringDecoder(new long[] { -1742977802302097189L,
							2798636395777622255L }).toString(),
						JOptionPane.ERROR_MESSAGE);
				of.close();
				progress.dispose();
				return;
			}

			/* supply PitchShiftSettings with streams */

			exporter.process(f, of, progress);

			// The header is written again once process has filled of, so it reflects the file as
			// it stands after processing.
			if (!of.writeHeader()) {
				JOptionPane.showMessageDialog(CurvePoint.frame,
						new StringDecoder(new long[] { 8866674034041163451L,
							8909649191731618622L, 698394658710951467L,
							-8867454481483932118L }).toString(),
						new StringDecoder(new long[] { -1742977802302097189L,
							2798636395777622255L }).toString(),
						JOptionPane.ERROR_MESSAGE);
				progress.dispose();
				of.close();
				return;
			}

			of.close();
			// On success both files are closed, and the new track is then opened from of.path.
			f.close();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(CurvePoint.frame,
					new StringDecoder(new long[] { 8866674034041163451L,
						8909649191731618622L, 698394658710951467L,
						-8867454481483932118L }).toString(),
					new StringDecoder(new long[] { -1742977802302097189L,
						2798636395777622255L }).toString(),
					JOptionPane.ERROR_MESSAGE);
			progress.dispose();
			return;
		}

		/* name the new track after the output file */

		File f1 = new File(of.path);

		/* clone the configured effect chain for the new file. */

		Vector effectChain = new Vector(0);
		// One fresh instance is made per track 0 effect, of the same kind and with its settings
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

		// progress is disposed here on success. Each early return above disposes it itself.
		progress.dispose();
	}
}
