/*
 * Drives playback, pause, stop, recording and wave-track features of the MIDI roll view and checks
 * the results against audio files on disk. The tests share the window that MidiRollTest.start
 * builds, so some of them put back the view, input mode or channel selection they change. Output
 * is read by out(), which waits for the sequencer to close and then decodes the file named by the
 * orinj.stub.out property as interleaved 16-bit little-endian stereo at 44100 Hz. peak() then
 * measures one channel over a span of seconds.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Playback of the MIDI roll view with its wave track, into the stand-in device's output file. */
public class MidiPlayTest {

	/**
	 * Shared with MidiRollTest: copied from its field after its start() has built the window.
	 */
	static MediaPanel mp;

	@BeforeClass
	public static void start() throws Exception {
		// Builds the window and temp files once for both classes; end() disposes the same host.
		MidiRollTest.start();
		mp = MidiRollTest.mp;
	}

	@Before
	public void saved() {
		// Marks the MIDI document saved before each test, so New and Open go ahead without the
		// unsaved-changes question that MidiRollTest expects when this is false.
		CurvePoint.midiFileSaved = true;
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
		// Polls up to 100 times at 50 ms, about 5 s, until the sequencer is closed; if it is still
		// open, the file is read anyway and the assertions decide.
		for (int t = 0; t < 100 && MidiRollTest.edt(() -> mp.player.sequencer.isOpen()); t++)
			Thread.sleep(50);
		// The path comes from the orinj.stub.out property set in MidiRollTest.start.
		byte[] b = Files.readAllBytes(new File(System.getProperty("orinj.stub.out")).toPath());
		// Skips the 44-byte WAV header; every two bytes after it are one sample, with left and
		// right alternating.
		short[] s = new short[(b.length - 44) / 2];
		for (int i = 0; i < s.length; i++)
			s[i] = (short) ((b[44 + 2 * i + 1] << 8) | (b[44 + 2 * i] & 0xff));
		return s;
	}

	/** Peak of one channel (0 left, 1 right) between two times (s). */
	static int peak(short[] s, int channel, double from, double to) {
		int p = 0;
		// A time's index is its frame times two plus the channel: from 1.0 s on channel 1 starts
		// at 44100*2+1 = 88201. It steps by 2 so only that channel is read, and the end is capped
		// at the array length.
		for (int i = (int) (from * 44100) * 2 + channel; i < Math.min(s.length, (int) (to * 44100) * 2); i += 2)
			p = Math.max(p, Math.abs(s[i]));
		return p;
	}

	@Test
	public void playPauseResumeAndStopWriteTheNotesAndMoveThePlayhead() throws Exception {
		MidiRollTest.open(MidiRollTest.song);
		MultitrackTest.click(mp.menu.playItem);
		// After a second of play, the playhead must be past 0.5 s.
		Thread.sleep(1000);
		assertTrue(mp.player.playing);
		double at = playhead();
		assertTrue(at > 0.5);
		MultitrackTest.click(mp.menu.pauseItem);
		// Sampled once the pause has settled, then again 400 ms later: a paused playhead must not
		// move.
		Thread.sleep(300);
		double paused = playhead();
		Thread.sleep(400);
		assertEquals(paused, playhead(), 1e-9);
		// Resumes through the transport bar's Play button rather than the menu.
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
		// Finds the first interleaved sample of magnitude 200 or more; dividing its index by 88200
		// (two samples per frame at 44100 Hz) turns it into seconds, and the next second of the
		// left channel must peak above 1000.
		while (first < s.length && Math.abs(s[first]) < 200)
			first++;
		assertTrue(first < s.length);
		assertTrue(peak(s, 0, first / 88200.0, first / 88200.0 + 1.0) > 1000);
	}

	/** File > New, then Insert Wave of a 2 s 440 Hz tone made for it: the wave track. */
	static File insertTone() throws Exception {
		// The tone is written into MultitrackTest.dir, so a fresh temp directory is set first.
		MultitrackTest.dir = Files.createTempDirectory("midiwave").toFile();
		File tone = MultitrackTest.tone("tone.wav", 440, 2);
		// New comes before Insert Wave, so the wave goes into an empty document.
		MultitrackTest.click(mp.menu.newItem);
		MidiRollTest.idle();
		MultitrackTest.click(mp.menu.insertWaveItem);
		MultitrackTest.choose(tone);
		MidiRollTest.idle();
		return tone;
	}

	@Test
	public void anInsertedWaveIsHeardPannedWithTheNotes() throws Exception {
		insertTone();
		assertNotNull(mp.editor.markerBar.track);
		// the header strip's pan field: out of range is refused, -100 is hard left
		MidiRollTest.edt(() -> { mp.editor.trackStrip.panField.setText("150"); return null; });
		// Posted with invokeLater rather than run through edt, so this thread is free to answer
		// the refusal message through MultitrackTest.answer.
		javax.swing.SwingUtilities.invokeLater(() -> mp.editor.focusLost(new java.awt.event.FocusEvent(mp.editor.trackStrip.panField, 0)));
		assertEquals("Please enter a number between -100 and 100", MultitrackTest.answer(-1));
		// Enter in the field applies the value: -100 becomes a pan of -1.0.
		MidiRollTest.edt(() -> { mp.editor.trackStrip.panField.setText("-100"); mp.editor.trackStrip.panField.postActionEvent(); return null; });
		assertEquals(-1.0F, mp.player.recordingSession.pan, 0);
		// Moves the playhead to 0 before Play Screen.
		MidiRollTest.edt(() -> { mp.editor.playhead.setValue(0); return null; });
		MultitrackTest.click(mp.menu.playScreenItem);
		Thread.sleep(1500);
		MultitrackTest.click(mp.menu.stopItem);
		short[] s = out();
		// s.length / 88200.0 is the file's length in seconds; a hard-left pan puts the tone above
		// 5000 on the left and leaves the right under 100.
		assertTrue(peak(s, 0, 0, s.length / 88200.0) > 5000);
		assertTrue(peak(s, 1, 0, s.length / 88200.0) < 100);
	}

	@Test
	public void recordToWaveRecordsTheInputIntoANewWave() throws Exception {
		File dir = Files.createTempDirectory("midirec").toFile();
		MultitrackTest.dir = dir;
		// Recording reads its input from the file named by orinj.stub.in, here a 2 s 440 Hz tone.
		System.setProperty("orinj.stub.in", MultitrackTest.tone("in.wav", 440, 2).getPath());
		short[] s = record(2);
		int p = 0;
		for (int i = 0; i < s.length; i++)
			p = Math.max(p, Math.abs(s[i]));
		assertTrue(p > 5000);
		// Once recording has finished, the session holds no recording waveform.
		assertNull(mp.player.recordingSession.waveform);
	}

	/** Record To Wave for a second from the stand-in's capture file: the samples of a recording with that many channels. */
	static short[] record(int channels) throws Exception {
		MidiRollTest.open(MidiRollTest.song);
		// The name the recording is expected to get: the first free name from Recording.wav in the
		// user home, worked out before recording starts.
		File rec = new File(BeatSettings.nextFreeName(CurvePoint.store.userHome + "Recording.wav"));
		MultitrackTest.click(mp.menu.recordItem);
		for (int t = 0; t < 200 && !mp.player.playing; t++) // the click returns before the player starts
			Thread.sleep(25);
		// About 1.2 s of recording, and recording must be under way by then.
		Thread.sleep(1200);
		assertTrue(mp.player.recording);
		MultitrackTest.click(mp.menu.stopItem);
		// Waits up to 5 s for the player to leave recording before the file is read.
		for (int t = 0; t < 100 && mp.player.recording; t++)
			Thread.sleep(50);
		javax.sound.sampled.AudioInputStream in = javax.sound.sampled.AudioSystem.getAudioInputStream(rec);
		// The caller's channel count: 2 for an ordinary recording, 1 when the input's mode takes a
		// single channel.
		assertEquals(channels, in.getFormat().getChannels());
		// Read through the AudioInputStream, so the header is already skipped; the bytes are
		// decoded as 16-bit little-endian, as in out().
		byte[] b = in.readAllBytes();
		short[] s = new short[b.length / 2];
		for (int i = 0; i < s.length; i++)
			s[i] = (short) ((b[2 * i + 1] << 8) | (b[2 * i] & 0xff));
		// opened in the Single wave view
		for (int t = 0; t < 100 && CurvePoint.currentView != 1; t++)
			Thread.sleep(50);
		assertEquals(1, CurvePoint.currentView);
		// Switches back to the MIDI roll so the next test finds the view it expects.
		MidiRollTest.edt(() -> { MidiRollTest.host.mainWindow.menu.midiRollViewItem.doClick(); return null; });
		return s;
	}

	@Test
	public void recordToWaveTakesTheChannelOfTheInputsMode() throws Exception {
		File in = new File(Files.createTempDirectory("midimode").toFile(), "right.wav");
		// Stereo, 16-bit, signed, little-endian, 44100 Hz.
		WaveFile w = new WaveFile(in.getPath(), "rw", true, new javax.sound.sampled.AudioFormat(44100, 16, 2, true, false));
		byte[] b = new byte[22050 * 4]; // 0.5 s, silent on the left, a tone on the right
		for (int i = 0; i < 22050; i++) {
			short s = (short) (6000 * Math.sin(2 * Math.PI * 440 * i / 44100));
			// Bytes 2 and 3 of each 4-byte frame are the right sample, low byte first; bytes 0 and
			// 1 stay zero.
			b[i * 4 + 2] = (byte) s;
			b[i * 4 + 3] = (byte) (s >> 8);
		}
		w.writeSamples(b, b.length);
		assertTrue(w.closeWithHeader());
		System.setProperty("orinj.stub.in", in.getPath());
		MultitrackTest.click(mp.menu.inputDeviceItem);
		MixerSelectDialog d = MultitrackTest.window(MixerSelectDialog.class);
		// Picks the first input device and the third mode option, which must give mixer mode 2.
		MidiRollTest.edt(() -> { d.deviceList.setSelectedIndex(0); d.thirdOptionButton.doClick(); d.okButton.doClick(); return null; });
		MidiRollTest.idle();
		assertEquals(2, mp.player.recordingSession.mixerConfig.mode);
		try {
			short[] s = record(1);
			int p = 0, step = 0;
			for (int i = 1; i < s.length; i++) {
				p = Math.max(p, Math.abs(s[i]));
				// The tone of amplitude 6000 at 440 Hz changes by at most about
				// 6000*2*pi*440/44100, near 376, between samples, while interleaving it with the
				// silent left would give jumps of up to 6000.
				step = Math.max(step, Math.abs(s[i] - s[i - 1]));
			}
			assertTrue(p > 5000);
			assertTrue(step < 1000); // the right channel's tone alone, not interleaved with the silent left
		} finally {
			// Puts back mode 0 so later recordings in this class are stereo again.
			mp.player.recordingSession.mixerConfig.setMode(0);
		}
	}

	@Test
	public void showingTheViewSetsItsIdleTransportButtons() throws Exception {
		MidiRollTest.open(MidiRollTest.song);
		// The marker leaves an undoable edit, so the undo item is enabled before the views change.
		MidiRollTest.marker(1.0, "undoable");
		// Showing the Loop view first means the roll view must set its buttons again when it comes
		// back.
		MidiRollTest.edt(() -> { mp.menu.loopBuildingViewItem.doClick(); return null; });
		TransportToolBar2 t = MidiRollTest.host.transport.buttonPanel;
		assertFalse(t.recordButton.isEnabled()); // the Loop view's idle state
		MidiRollTest.edt(() -> { MidiRollTest.host.editor.menu.midiRollViewItem.doClick(); return null; });
		assertEquals(3, CurvePoint.currentView);
		assertTrue(t.playButton.isEnabled() && t.playScreenButton.isEnabled() && t.recordButton.isEnabled());
		assertFalse(t.stopButton.isEnabled() || t.pauseButton.isEnabled());
		assertTrue(mp.menu.undoItem.isEnabled()); // not played: the undo item stays as it was
	}

	@Test(timeout = 90000)
	public void showChannelsShowsOnlyTheChannelsChosenBesideTheRoll() throws Exception {
		MidiRollTest.open(MidiRollTest.song);
		// Selects only the second entry: the Scale track plays on channel 0 and the Bass note on
		// channel 1.
		MidiRollTest.edt(() -> { mp.trackNameView.channelList.setSelectedIndex(1); return null; });
		MultitrackTest.click(mp.menu.showChannelsItem);
		Thread.sleep(300);
		MidiRollTest.idle();
		assertTrue(mp.trackNameView.channelFilter);
		// With the filter on, pitch 60 on the Scale row is hidden and pitch 48 on the Bass row
		// still shows.
		assertFalse(MidiRollTest.noteAt(0, 60, 0));
		assertTrue(MidiRollTest.noteAt(0, 48, 1));
		MultitrackTest.click(mp.trackNameView.channelButton); // the button and the item go together
		Thread.sleep(300);
		MidiRollTest.idle();
		assertFalse(mp.menu.showChannelsItem.isSelected());
		assertTrue(MidiRollTest.noteAt(0, 60, 0));
		// Selects all 16 channels again for later tests.
		MidiRollTest.edt(() -> { mp.trackNameView.channelList.setSelectionInterval(0, 15); return null; });
	}

	@Test
	public void theCpuDisplayShowsThePlayersLoadWhilePlaying() throws Exception {
		// The panel's second component is its text field.
		javax.swing.JTextField cpu = (javax.swing.JTextField) CurvePoint.cpuUsagePanel.getComponent(1);
		assertTrue(CurvePoint.cpuUsagePanel.isShowing());
		MidiRollTest.open(MidiRollTest.song);
		// Cleared first, so any text read later was written during this playback.
		MidiRollTest.edt(() -> { cpu.setText(""); return null; });
		MultitrackTest.click(mp.menu.playItem);
		for (int t = 0; t < 200 && !mp.player.playing; t++)
			Thread.sleep(25);
		Thread.sleep(800);
		String shown = MidiRollTest.edt(() -> cpu.getText());
		MultitrackTest.click(mp.menu.stopItem);
		// Waits for the sequencer to close before the next test.
		out();
		assertTrue(shown, shown.matches("CPU: \\d+%"));
	}

	@Test
	public void audioFormatConvertsTheWaveTrack() throws Exception {
		File tone = insertTone();
		MultitrackTest.click(mp.menu.audioFormatItem);
		WaveFormatDialog d = MultitrackTest.window(WaveFormatDialog.class);
		MidiRollTest.edt(() -> { d.channelSpinner.setValue(1); return null; });
		MultitrackWaveTest.ok(d);
		MidiRollTest.idle();
		TrackView wave = mp.editor.markerBar.track;
		// Conversion gives the track a new file: its path is no longer the tone's, and that file
		// is mono.
		assertNotEquals(tone.getPath(), wave.audioFile.path);
		assertEquals(1, wave.audioFile.getFormat().getChannels());
		assertTrue(mp.player.recordingSession.waveforms.contains(wave.audioFile)); // heard in playback
	}
}
