/*
 * Renders a range of effects into a new wave file and opens the result as a track. The caller
 * fills the public fields. Then run() copies the source format into the output, clears each effect
 * in the range, and streams the source data through the effects in 12288-byte blocks while
 * advancing progress. The header is written before the loop and again with the final data size
 * afterwards. The new track gets clones of track 0's effects minus the rendered range, copies of
 * its envelopes, and its gain and pan.
 */
package unnamed;

import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.swing.JOptionPane;

public final class EffectRenderTask implements Runnable {
	public WaveformFile2 source;

	public String outputPath;

	public Vector effects;

	/**
	 * Inclusive bounds into effects: the clearing loop and the render loop both run i from
	 * firstIndex up to and including lastIndex, and the same range is removed from the cloned
	 * chain.
	 */
	public int firstIndex, lastIndex;

	public ActionListener listener;

	public AudioEngine completion;

	public ProgressBarDialog progress;

	public ResultHandler resultHandler;

	public AudioEngine2 project;

	public Preferences2 recentFiles;

	private WaveEditor app;

	/**
	 * Only app is kept here. Every other public field must be assigned before run, since run
	 * dereferences source, effects, progress, project, recentFiles, resultHandler and completion.
	 */
	public EffectRenderTask(WaveEditor app) {
		this.app = app;

		source = null;
		outputPath = null;
		effects = null;
		firstIndex = 0;
		lastIndex = 0;

		project = null;

		listener = null;
		progress = null;
	}

	public final void run() {
		WaveformFile2 of;

		try {
			of = new WaveformFile2(outputPath, new StringDecoder(new long[] {
				-1497105280541557195L, 6813161064534727122L }).toString(), true);
			of.setFormat(source.getFormat());

			// Each effect in the range is cleared before the first block is fed through it.
			for (int i = firstIndex; i <= lastIndex; i++)
				((BasicTrack)effects.get(i)).clear();

			// Positions the source at the start of its sample data, so the first read returns
			// audio rather than header bytes.
			source.seek(source.getDataOffset());
		} catch (IOException e) {
			JOptionPane.showMessageDialog(CurvePoint.frame,
					new StringDecoder(new long[] { -8671574913521739575L,
						-4198044122779258106L, 957538441535686393L,
						-6621509124853532885L }).toString(),
					new StringDecoder(new long[] { -1985337980731499825L,
						8311995813001937400L }).toString(),
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		boolean limited = false;

		// In this mode a dialog is shown and rendering continues, but the effect loop below is
		// gated to the first 10 seconds of audio.
		if (!app.isFullVersion()) {
			JOptionPane.showMessageDialog(CurvePoint.frame,
					new StringDecoder(new long[] { -445998719670073712L,
						100311280248698770L, 7482688322112417563L,
						-1220389653333453235L, -7617516811090318991L,
						-2941364295708018635L, -3865238957981610162L,
						-4246913044894146497L, -7304381790180088235L,
						-3176105550630476849L, -6816456484295755091L }).toString(),
					new StringDecoder(new long[] { -4778492188933448375L,
						-4939361727906620557L }).toString(),
					JOptionPane.ERROR_MESSAGE);

			limited = true;
		}

		of.writeHeader();

		long start, destLen, destRemain;

		start = source.getDataSize();

		AudioBuffer b1 = new AudioBuffer();
		AudioBuffer b2 = new AudioBuffer();

		b1.allocate(12288);
		b2.allocate(12288);
		b1.time = 0;
		b2.time = 0;

		AudioFormat format = source.getFormat();
		// Bytes per frame. For 16-bit stereo this is 2 * 16 / 8 = 4, so a 12288-byte block holds
		// 3072 frames, and at 44100 Hz b1.duration = 3072 / 44100, about 0.0697 s.
		int nFrameWidth = format.getChannels()
			* format.getSampleSizeInBits() / 8;
		b1.duration = ((double)(12288 / nFrameWidth))
			/ format.getSampleRate();
		b2.duration = b1.duration;
		destLen = 0;
		destRemain = start;

		int len = (int)Math.min(12288, destRemain), count = 0;
		double dsp_time = 0;

		// One progress step per block. For example, start = 30000 gives a range of 0..2 by integer
		// division, while the loop runs three times, reading 12288, 12288 and 5424 bytes.
		progress.setRange(0, (int)(start / 12288));

		try {
			dsp_loop: while (destRemain > 0) {
				b1.length = source.read(b1.data, 0, len);

				// Time in seconds at the start of the block, taken from the bytes already written:
				// destLen / nFrameWidth frames over the sample rate. In the example above, the
				// second block starts at 12288 / 4 / 44100, about 0.0697 s.
				dsp_time = (double)(destLen / nFrameWidth)
					/ format.getSampleRate();

				/* when limited, effects stop after the first
				 * 10 seconds of audio */

				for (int i = firstIndex; i <= lastIndex
					&& (dsp_time <= 10 || !limited); i++) {

					// The effect method is chosen by sample size: 32 calls render, 24 calls mix,
					// 16 calls process and 8 calls prepare. For any other size no effect method is
					// called, and b1 is written as it was read.
					if (format.getSampleSizeInBits() == 32)
						((Track3)effects.get(i)).render(b1, b2, source.getFormat());

					else if (format.getSampleSizeInBits() == 24)
						((Track3)effects.get(i)).mix(b1, b2, source.getFormat());

					else if (format.getSampleSizeInBits() == 16)
						((Track3)effects.get(i)).process(b1, b2, source.getFormat());

					else if (format.getSampleSizeInBits() == 8)
						((Track3)effects.get(i)).prepare(b1, b2, source.getFormat());
				}

				// b1 is what reaches the file, so the effect output that ends up in the file is
				// whatever the calls left in b1.
				of.write(b1.data, 0, b1.length);

				destLen += b1.length;
				// destRemain drops by a full block even when the read returned fewer bytes, while
				// destLen counts the bytes actually written. The loop ends once destRemain reaches
				// zero or below.
				destRemain -= 12288;
				len = (int)Math.min(12288, destRemain);

				b1.time += b1.duration;
				b2.time = b1.time;

				progress.setProgress(++count);

				// Cancelling leaves the loop, but the header is still finalized and the partial
				// file is still opened as a track.
				if (progress.cancelled)
					break dsp_loop;
			}

			/* update the file size. */

			of.setDataSize(destLen);
			// The header is rewritten after setDataSize so its size field matches destLen.
			of.writeHeader();
			of.close();

			/* name the new track after the output file */

			File f = new File(of.path);
			String instanceName = f.getName();
			// The name is cut to start at the last occurrence of the string held in that system
			// property. When that string is absent, the full file name is kept.
			int ext = instanceName.lastIndexOf(System
					.getProperty(new StringDecoder(new long[] {
						-5443511451931516346L, 6266377193448392528L,
						-1442746413506552741L }).toString()));

			if (ext >= 0)
				instanceName = instanceName.substring(ext);

			/* clone the configured effect chain for the new file,
			 * without the effects that were just applied. */

			Vector effectChain = new Vector(0);
			// Each clone is a fresh object of the same kind as the matching track 0 effect, with
			// its settings copied over, so the new track does not share effect instances with
			// track 0.
			effectChain.setSize(project.getTrack(0).effects.size());

			for (int i = 0; i < effectChain.size(); i++) {
				effectChain.set(i, BeatSettings.createWindow(
						((BasicTrack)project.getTrack(0).effects.get(i)).getKind(), true));

				((Track3)effectChain.get(i))
					.copyFrom((Track3)project.getTrack(0).effects
							.get(i));
			}

			// Removal runs downward from lastIndex, so the entries still to be removed keep their
			// indices. Removing upward would shift entries and skip every other one.
			for (int i = lastIndex; i >= firstIndex; i--)
				effectChain.remove(i);

			Vector synths = effectChain;

			CurveData ep3 = new CurveData();
			// The envelopes are copied into new CurveData objects instead of being passed
			// directly.
			ep3.copyFrom(project.getTrack(0).volumeEnvelope);
			CurveData ep4 = new CurveData();
			ep4.copyFrom(project.getTrack(0).pitchEnvelope);

			BeatSettings.singleWaveView.openFile(f, synths,
					project.getTrack(0).gainDb,
					project.getTrack(0).pan, ep3, ep4, false, instanceName,
					true, false);

			recentFiles.addRecentSession(f);

			resultHandler.populateRecent(recentFiles, listener);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(CurvePoint.frame,
					new StringDecoder(new long[] { 4689631463239719960L,
						-4236516280754956268L, 161597494265648380L,
						5066822187727441843L }).toString(),
					new StringDecoder(new long[] { 1318039847897078261L,
						-8149230953638883424L }).toString(),
					JOptionPane.ERROR_MESSAGE);

			progress.dispose();

			return;
		}

		progress.dispose();

		completion.finish();
	}
}
