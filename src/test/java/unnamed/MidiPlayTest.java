package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Playback of the MIDI roll view with its wave track, into the stand-in device's output file. */
public class MidiPlayTest {

	static MediaPanel mp;

	@BeforeClass
	public static void start() throws Exception {
		MidiRollTest.start();
		mp = MidiRollTest.mp;
	}

	@AfterClass
	public static void end() throws Exception {
		MidiRollTest.end();
	}

	static double playhead() throws Exception {
		return MidiRollTest.edt(() -> mp.editor.playhead.value);
	}

	/** The 16-bit stereo samples of the stand-in's output file once playback let it go. */
	static short[] out() throws Exception {
		for (int t = 0; t < 100 && MidiRollTest.edt(() -> mp.player.sequencer.isOpen()); t++)
			Thread.sleep(50);
		byte[] b = Files.readAllBytes(new File(System.getProperty("orinj.stub.out")).toPath());
		short[] s = new short[(b.length - 44) / 2];
		for (int i = 0; i < s.length; i++)
			s[i] = (short) ((b[44 + 2 * i + 1] << 8) | (b[44 + 2 * i] & 0xff));
		return s;
	}

	/** Peak of one channel (0 left, 1 right) between two times (s). */
	static int peak(short[] s, int channel, double from, double to) {
		int p = 0;
		for (int i = (int) (from * 44100) * 2 + channel; i < Math.min(s.length, (int) (to * 44100) * 2); i += 2)
			p = Math.max(p, Math.abs(s[i]));
		return p;
	}

	@Test
	public void playPauseResumeAndStopWriteTheNotesAndMoveThePlayhead() throws Exception {
		MidiRollTest.open(MidiRollTest.song);
		MultitrackTest.click(mp.menu.playItem);
		Thread.sleep(1000);
		assertTrue(mp.player.playing);
		double at = playhead();
		assertTrue(at > 0.5);
		MultitrackTest.click(mp.menu.pauseItem);
		Thread.sleep(300);
		double paused = playhead();
		Thread.sleep(400);
		assertEquals(paused, playhead(), 1e-9);
		MultitrackTest.click(MidiRollTest.host.transport.buttonPanel.playButton);
		Thread.sleep(500);
		assertTrue(playhead() > paused + 0.3);
		MultitrackTest.click(mp.menu.stopItem);
		Thread.sleep(300);
		assertFalse(mp.player.playing);
		assertFalse(mp.player.paused);
		assertEquals(0.0, playhead(), 1e-9);
		short[] s = out();
		// sound once the notes start, silence before Play
		int first = 0;
		while (first < s.length && Math.abs(s[first]) < 200)
			first++;
		assertTrue(first < s.length);
		assertTrue(peak(s, 0, first / 88200.0, first / 88200.0 + 1.0) > 1000);
	}

	@Test
	public void anInsertedWaveIsHeardPannedWithTheNotes() throws Exception {
		File dir = Files.createTempDirectory("midiplay").toFile();
		MultitrackTest.dir = dir;
		File tone = MultitrackTest.tone("tone.wav", 440, 2);
		MultitrackTest.click(mp.menu.newItem);
		MidiRollTest.idle();
		MultitrackTest.click(mp.menu.insertWaveItem);
		MultitrackTest.choose(tone);
		MidiRollTest.idle();
		assertNotNull(mp.editor.markerBar.track);
		// the header strip's pan field: out of range is refused, -100 is hard left
		MidiRollTest.edt(() -> { mp.editor.trackStrip.panField.setText("150"); return null; });
		javax.swing.SwingUtilities.invokeLater(() -> mp.editor.focusLost(new java.awt.event.FocusEvent(mp.editor.trackStrip.panField, 0)));
		assertEquals("Please enter a number between -100 and 100", MultitrackTest.answer(-1));
		MidiRollTest.edt(() -> { mp.editor.trackStrip.panField.setText("-100"); mp.editor.trackStrip.panField.postActionEvent(); return null; });
		assertEquals(-1.0F, mp.player.recordingSession.pan, 0);
		MidiRollTest.edt(() -> { mp.editor.playhead.setValue(0); return null; });
		MultitrackTest.click(mp.menu.playScreenItem);
		Thread.sleep(1500);
		MultitrackTest.click(mp.menu.stopItem);
		short[] s = out();
		assertTrue(peak(s, 0, 0, s.length / 88200.0) > 5000);
		assertTrue(peak(s, 1, 0, s.length / 88200.0) < 100);
	}

	@Test
	public void recordToWaveRecordsTheInputIntoANewWave() throws Exception {
		File dir = Files.createTempDirectory("midirec").toFile();
		MultitrackTest.dir = dir;
		System.setProperty("orinj.stub.in", MultitrackTest.tone("in.wav", 440, 2).getPath());
		MidiRollTest.open(MidiRollTest.song);
		MultitrackTest.click(mp.menu.recordItem);
		Thread.sleep(1200);
		assertTrue(mp.player.recording);
		MultitrackTest.click(mp.menu.stopItem);
		File rec = new File(CurvePoint.store.userHome + "Recording_1.wav");
		for (int t = 0; t < 100 && mp.player.recording; t++)
			Thread.sleep(50);
		javax.sound.sampled.AudioInputStream in = javax.sound.sampled.AudioSystem.getAudioInputStream(rec);
		byte[] b = in.readAllBytes();
		int p = 0;
		for (int i = 0; i + 1 < b.length; i += 2)
			p = Math.max(p, Math.abs((short) ((b[i + 1] << 8) | (b[i] & 0xff))));
		assertTrue(p > 5000);
		assertNull(mp.player.recordingSession.waveform);
		// opened in the Single wave view
		for (int t = 0; t < 100 && CurvePoint.flags != 1; t++)
			Thread.sleep(50);
		assertEquals(1, CurvePoint.flags);
		MidiRollTest.edt(() -> { MidiRollTest.host.mainWindow.menu.midiRollViewItem.doClick(); return null; });
	}
}
