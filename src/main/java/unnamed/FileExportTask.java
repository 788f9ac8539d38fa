/*
 * Writes a copy of a wave file that keeps only the audio outside a time range, then opens the copy
 * with track 0's effects and envelopes. run reads the source RIFF header, moves to the data chunk
 * and streams the data one frame at a time into a target named by BeatSettings.nextFreeName. The
 * target header is written only after the sample loop. The public fields source, engine, progress,
 * lowerBound and upperBound must be set before run is called. Each failure path shows an error
 * dialog, disposes the progress dialog and returns.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.swing.JOptionPane;

public final class FileExportTask implements Runnable
{
	// Public variables.
	public double           lowerBound;
	public double           upperBound;
	public WaveFile         source;
	public ProgressBarDialog progress;
	public AudioEngine2     engine;

	// Private variables.
	private WaveEditor parent;

	// Constructor.
	public FileExportTask(WaveEditor parent)
	{
		this.parent = parent;
	}

	// 1. Public methods.

	// 1.1. Inherited from Runnable
	@Override
	public final void run()
	{
		// The header must be read before the data chunk can be located; the reads that follow
		// start at that chunk's first frame.
		if (!source.readRiffHeader())
		{
			JOptionPane.showMessageDialog(CurvePoint.frame,
				"Error when creating file", "Error", JOptionPane.ERROR_MESSAGE);
			progress.dispose();
			return;
		}

		if (!source.enterChunk("data"))
		{
			JOptionPane.showMessageDialog(CurvePoint.frame,
				"Error when creating file", "Error", JOptionPane.ERROR_MESSAGE);
			progress.dispose();
			return;
		}

		AudioFormat format = source.getFormat();
		// Bytes per frame, e.g. 2 channels of 16-bit samples give 2 * 16 / 8 = 4.
		int frameSize = format.getChannels() * format.getSampleSizeInBits() / 8;
		long position;
		byte[] buffer = new byte[frameSize];
		double time;

		try
		{
			WaveformFile2 target = new WaveformFile2(
				BeatSettings.nextFreeName(source.path), "rw", true, format);

			position = 0;
			// Progress counts thousands of bytes so that the range fits an int even for large data
			// sizes.
			progress.setRange(0, (int) (source.getDataSize() / 1000));
			long written = 0;
			while (position < source.getDataSize())
			{
				source.read(buffer, 0, frameSize);
				position += frameSize;
				// Seconds at the end of the frame just read: at 44100 Hz with 4-byte frames,
				// position 176400 gives 176400 / (44100 * 4) = 1.0.
				time = position / ((double) format.getSampleRate() * frameSize);

				// Keep only the frames outside the selected time range.
				if (time > upperBound || time < lowerBound)
				{
					target.writeSamples(buffer, frameSize);
					written += frameSize;
				}

				progress.setProgress((int) (position / 1000));
			}
			if (!(target.writeHeader()))
			{
				JOptionPane.showMessageDialog(CurvePoint.frame,
					"Error when creating file", "Error",
					JOptionPane.ERROR_MESSAGE);
				progress.dispose();
				target.close();
				return;
			}

			target.close();
			File targetFile = new File(target.path);
			Vector trackToExport = new Vector(0);
			// Each effect on track 0 is recreated by its kind and then copied, so the opened file
			// gets its own effect objects in the same order.
			trackToExport.setSize(engine.getTrack(0).effects.size());
			for (int i = 0; i < trackToExport.size(); ++i)
			{
				trackToExport.set(i,
					BeatSettings.createWindow(
						((BasicTrack) engine.getTrack(0).effects.get(i)).getKind(),
						true));
				((Track3) trackToExport.get(i)).copyFrom((Track3)
					engine.getTrack(0).effects.get(i));
			}
			float volume = engine.getTrack(0).gainDb;
			float balance = engine.getTrack(0).pan;
			CurveData volumeEnvelope = new CurveData();
			volumeEnvelope.copyFrom(engine.getTrack(0).volumeEnvelope);
			CurveData panEnvelope = new CurveData();
			panEnvelope.copyFrom(engine.getTrack(0).pitchEnvelope);
			BeatSettings.singleWaveView.openFile(targetFile, trackToExport,
				volume, balance,
				volumeEnvelope, panEnvelope,
				false, targetFile.getName(), true, false);
		}
		catch (IOException e)
		{
			JOptionPane.showMessageDialog(CurvePoint.frame,
				"Error when creating file", "Error", JOptionPane.ERROR_MESSAGE);
			progress.dispose();
			return;
		}

		progress.dispose();
		return;
	}

}
