/*
 * Checks the sample browser of the loop program over a temporary data directory. That directory
 * holds one wave at the top, one wave in a drums folder and a text file that is not a wave. Setup
 * points user.dir at it before LoopTest.startLoop and copies the shared test tones in. It then
 * presses Reload during the first scan and waits until scanning and the expand timer stop. The
 * tests find rows by their text, select them, and check a preview playback to the output file and
 * loading into a loop track.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.MultitrackTest.*;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JButton;
import javax.swing.Timer;

import org.junit.BeforeClass;
import org.junit.Test;

/** The sample browser in the bottom of SplitHost's split pane, over <data dir>/samples/, on the stand-in sound device. */
public class SampleBrowserTest {

	static File samples;
	static SampleBrowserPanel b;

	@BeforeClass
	public static void start() throws Exception {
		File data = Files.createTempDirectory("data").toFile();
		System.setProperty("user.dir", data.getPath()); // SplitHost: CurvePoint.dataDirectory = the data dir
		samples = new File(data, "samples");
		new File(samples, "drums").mkdirs();
		LoopTest.startLoop();
		b = host.browser;
		assertSame(b, host.splitPane.getBottomComponent());
		Files.copy(toneA.toPath(), new File(samples, "a.wav").toPath());
		Files.copy(toneB.toPath(), new File(samples, "drums/b.wav").toPath());
		// A one-byte text file that the tree must leave out, as listsDirectoriesAndWaveFiles
		// checks.
		Files.write(new File(samples, "notes.txt").toPath(), new byte[] { 1 });
		// Reload pressed while the first scan (InitialTreeLoader's) runs: no timer of that scan left running
		JButton reload = (JButton) EffectDialogsTest.get(b, "reloadButton");
		// A single event-thread task, so the first scan's timer is captured before the Reload
		// click can replace it.
		Timer first = edt(() -> { b.expandToNode(b.sampleModel.getRoot()); Timer t = b.expandTimer; reload.doClick(); return t; });
		// Polls up to 200 times every 25 ms, five seconds in all, until sampleModel.isPlaying()
		// and the expand timer are both false.
		for (int t = 0; t < 200 && edt(() -> b.sampleModel.isPlaying() || b.expandTimer.isRunning()); t++)
			Thread.sleep(25);
		assertFalse(first.isRunning());
		// The button text is back to Reload once scanning has ended.
		assertEquals("Reload", edt(() -> reload.getText()));
		edt(() -> { b.sampleTree.getTree().expandRow(1); return null; }); // opens drums
	}

	/**
	 * Column 0 text of each visible row, read on the event thread; with drums expanded the order
	 * is a.wav, drums, b.wav.
	 */
	static List<String> rows() throws Exception {
		return edt(() -> { List<String> r = new ArrayList<>();
			for (int i = 0; i < b.sampleTree.getRowCount(); i++)
				r.add(String.valueOf(b.sampleTree.getValueAt(i, 0)));
			return r; });
	}

	static void select(String name) throws Exception {
		// Selects by visible row text, so b.wav can only be found once drums has been expanded in
		// setup.
		int row = rows().indexOf(name);
		edt(() -> { b.sampleTree.setRowSelectionInterval(row, row); return null; });
	}

	@Test
	public void listsDirectoriesAndWaveFiles() throws Exception {
		assertEquals(List.of("a.wav", "drums", "b.wav"), rows());
	}

	@Test
	public void playPreviewsTheSelectedFileAndClosesIt() throws Exception {
		select("a.wav");
		edt(() -> { ((JButton) EffectDialogsTest.get(b, "playButton")).doClick(); return null; });
		// Waits for the browser's private playing flag to clear, then for the output file to hold
		// at least 22050 frames.
		for (int t = 0; t < 200 && (Boolean) EffectDialogsTest.get(b, "playing"); t++)
			Thread.sleep(25);
		for (int t = 0; t < 200 && (!out.exists() || AudioSystem.getAudioFileFormat(out).getFrameLength() < 22050); t++)
			Thread.sleep(25);
		AudioInputStream in = AudioSystem.getAudioInputStream(out);
		byte[] d = in.readAllBytes();
		in.close();
		int peak = 0;
		// Reads little-endian signed 16-bit samples and keeps the largest magnitude; a peak above
		// 5000 shows that the tone reached the output.
		for (int i = 0; i + 1 < d.length; i += 2)
			peak = Math.max(peak, Math.abs((short) ((d[i + 1] << 8) | (d[i] & 0xff))));
		assertTrue("peak " + peak, peak > 5000);
		WaveformFile2 f = (WaveformFile2) EffectDialogsTest.get(b, "currentFile");
		// The preview file is closed after playing, so asking for its position throws IOException.
		assertThrows(IOException.class, () -> f.getFilePointer());
	}

	@Test
	public void doubleClickLoadsTheSampleIntoTheSelectedLoopTrack() throws Exception {
		edt(() -> { LoopTest.ed.selectTrack(2); return null; });
		select("b.wav");
		// A MOUSE_CLICKED event with a click count of 2 at (20, 5) on the selected row acts as a
		// double click.
		edt(() -> { b.sampleTree.dispatchEvent(new MouseEvent(b.sampleTree, MouseEvent.MOUSE_CLICKED, 0, 0, 20, 5, 2, false, MouseEvent.BUTTON1)); return null; });
		LoopTest.idle();
		assertEquals(new File(samples, "drums/b.wav"), LoopTest.ed.getTrack(2).audioFile);
	}
}
