package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.swing.JOptionPane;

/** The Single wave view's Reverse and Split Stereo Wave (as WaveReverser and StereoSplitter are the Multitrack
 * view's): writes the wave backwards, or its left and right channels, into new files, listed in files, under its
 * progress dialog; the view then adds them to the import list. */
final class SingleWaveTask implements Runnable
{
	public boolean split;
	public ProgressBarDialog progress;
	/** The files written, the reversed wave or the left and right channel. */
	public Vector files = new Vector(0);
	private String path;

	SingleWaveTask(WaveformFile2 wave, boolean split)
	{
		path = wave.path;
		this.split = split;
	}

	@Override
	public final void run()
	{
		try {
			WaveFile source = new WaveFile(path, "r", false);
			if (source.readHeader() != 0)
				throw new IOException(path);
			AudioFormat format = source.getFormat();
			boolean done;
			WaveFile[] targets;
			if (split) {
				String base = path.toLowerCase().endsWith(".wav") ? path.substring(0, path.length() - 4) : path;
				AudioFormat mono = new AudioFormat(format.getEncoding(), format.getSampleRate(), format.getSampleSizeInBits(), 1,
					format.getFrameSize() / 2, format.getFrameRate(), false);
				targets = new WaveFile[] { new WaveFile(BeatSettings.nextFreeName(base + "_Left.wav"), "rw", true, mono),
					new WaveFile(BeatSettings.nextFreeName(base + "_Right.wav"), "rw", true, mono) };
				done = source.splitChannels(targets[0], targets[1], progress);
			} else {
				targets = new WaveFile[] { new WaveFile(BeatSettings.nextFreeName(path), "rw", true, format) };
				done = source.reverseTo(targets[0], progress);
			}
			source.close();
			for (int i = 0; i < targets.length; i++) {
				targets[i].close();
				if (done)
					files.add(new File(targets[i].path));
				else
					new File(targets[i].path).delete();
			}
			if (!done)
				JOptionPane.showMessageDialog(CurvePoint.frame, "Error when creating file", "Error", JOptionPane.ERROR_MESSAGE);
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot open the file", "Error", JOptionPane.ERROR_MESSAGE);
		}
		progress.dispose();
	}
}
