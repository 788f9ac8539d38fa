/*
 * Tests the Multitrack view's Wave menu commands, Cut, Destroy and recording against the frame
 * built by MultitrackTest, reusing its static helpers and starting the frame if needed. Before
 * each test a new session gets private copies of both tones, so commands that rewrite, reverse,
 * convert or delete files leave the shared tone files alone. Blocks are selected with a dispatched
 * click, dialogs are confirmed by pressing their OK buttons found by field name, and files are
 * read back as raw 16-bit samples. Each test opens a command's dialog, waits for it with window,
 * answers prompts with answer, and after settle checks the files, the track views and the engine's
 * waveform lists.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.MultitrackTest.*;

import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Multitrack view's Wave menu, Cut, Destroy and recording, through WavePanel as SplitHost creates it
 * (the frame and helpers of MultitrackTest), on the stand-in sound device. */
public class MultitrackWaveTest {

	@BeforeClass
	public static void frame() throws Exception {
		if (host == null)
			MultitrackTest.start();
	}

	/** toneA (440 Hz stereo) on track 1, toneB (1 kHz mono) on track 2, each 0.5 s, each a copy of its own. */
	@Before
	public void twoTracks() throws Exception {
		edt(() -> { wp.newSession(); return null; });
		insert(0, copy(toneA));
		insert(1, copy(toneB));
	}

	static File copy(File f) throws Exception {
		// The System.nanoTime prefix gives each call its own name; Files.copy would throw if the
		// target already existed.
		File c = new File(dir, System.nanoTime() + f.getName());
		Files.copy(f.toPath(), c.toPath());
		return c;
	}

	static TrackView clip(int track, int index) throws Exception {
		return edt(() -> wp.editor.trackPanels[track].getWave(index));
	}

	/** Selects a block with a click, as a user does. */
	static TrackView select(int track, int index) throws Exception {
		TrackView c = clip(track, index);
		// The click is dispatched on the event thread at (5,5) inside the block, the same way a
		// user's click would select it.
		edt(() -> { c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1)); return null; });
		return c;
	}

	/**
	 * The OK button is looked up by its field name "okButton" and clicked on the event thread.
	 */
	static void ok(Object dialog) throws Exception {
		edt(() -> { ((AbstractButton) EffectDialogsTest.get(dialog, "okButton")).doClick(); return null; });
	}

	static short[] samples(File f) throws Exception {
		byte[] b = AudioSystem.getAudioInputStream(f).readAllBytes();
		short[] s = new short[b.length / 2];
		for (int i = 0; i < s.length; i++)
			s[i] = (short) ((b[2 * i + 1] << 8) | (b[2 * i] & 0xff));
		return s;
	}

	@Test
	public void audioFormatConvertsTheBlockAndTheOthersOfItsFile() throws Exception {
		select(0, 0);
		click(wp.menu.loopItem); // a second block of the same file
		// One loop adds a second block that plays the same file and starts right after the first,
		// at 0.5 s.
		ok(spin(window(LoopsDialog.class), 1));
		settle();
		String old = clip(0, 0).audioFile.path;
		select(0, 0);
		click(wp.menu.waveAudioFormatItem);
		WaveFormatDialog d = window(WaveFormatDialog.class);
		edt(() -> { d.channelSpinner.setValue(1); d.getSampleRateBox().setSelectedIndex(3); return null; });
		ok(d);
		// Choosing the first option also converts the other block of the file, so both blocks must
		// end up on the same new path.
		assertTrue(answer(0).contains("remaining wave blocks")); // the other block too
		settle();
		String converted = clip(0, 0).audioFile.path;
		assertNotEquals(old, converted);
		assertEquals(converted, clip(0, 1).audioFile.path);
		AudioFormat f = AudioSystem.getAudioFileFormat(new File(converted)).getFormat();
		assertEquals(22050, f.getSampleRate(), 0);
		assertEquals(1, f.getChannels());
		// The converted copy keeps its start time of 0.5 s and remains in the engine's waveform
		// list.
		assertEquals(0.5, clip(0, 1).getStartTime(), 1e-6);
		assertTrue(wp.engine.getTrack(0).waveforms.contains(clip(0, 1).audioFile));
	}

	/** Sets the loop count of a Loops dialog and returns it. */
	static LoopsDialog spin(LoopsDialog d, int n) throws Exception {
		edt(() -> { ((JSpinner) EffectDialogsTest.get(d, "loopsSpinner")).setValue(n); return null; });
		return d;
	}

	@Test
	public void frequencyContentOfATonePeaksAtItsFrequency() throws Exception {
		select(1, 0);
		click(wp.menu.frequencyContentItem);
		SpectrumDialog d = window(SpectrumDialog.class);
		FrequencyGraphPanel g = (FrequencyGraphPanel) EffectDialogsTest.get(d, "spectrumPanel");
		for (int t = 0; t < 400 && !g.imageReady; t++)
			Thread.sleep(25);
		assertTrue(g.imageReady);
		// imageReady is cleared before the range changes, so the wait that follows can only end on
		// the image drawn for 500 to 2000 Hz.
		edt(() -> { // 500 to 2000 Hz
			g.imageReady = false;
			((JSpinner) EffectDialogsTest.get(d, "highFreqSpinner")).setValue(2000);
			((JSpinner) EffectDialogsTest.get(d, "lowFreqSpinner")).setValue(500);
			return null;
		});
		click(d.updateButton);
		for (int t = 0; t < 400 && !g.imageReady; t++)
			Thread.sleep(25);
		assertTrue(g.imageReady);
		assertEquals(500, d.lowFreq, 0);
		BufferedImage img = g.buffer;
		// top shrinks each time a column shows a non-black pixel higher than any seen so far. best
		// ends as the column with the highest drawing, and on a tie the leftmost such column wins.
		int best = -1, top = img.getHeight();
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < top; y++)
				if ((img.getRGB(x, y) & 0xffffff) != 0) {
					top = y;
					best = x;
				}
		edt(() -> { d.dispose(); return null; });
		// The column maps linearly onto the frequency range. With a width of 300 and best at 100,
		// this gives 500 + 100 × 1500 / 300 = 1000 Hz.
		assertEquals(1000, d.lowFreq + best * (d.highFreq - d.lowFreq) / img.getWidth(), 20); // the axis of FrequencyGraphPanel
	}

	@Test
	public void propertiesSaveTitleAndArtist() throws Exception {
		TrackView c = select(0, 0);
		try (java.io.RandomAccessFile f = new java.io.RandomAccessFile(c.audioFile.path, "rw")) { // an archival location the dialog does not show
			f.seek(f.length());
			// A RIFF LIST chunk of type INFO holds one IARL entry with two data bytes. Its size of
			// 14 is 4 for "INFO", plus 4 for the id, 4 for the length and 2 for the data.
			f.write(new byte[] { 'L', 'I', 'S', 'T', 14, 0, 0, 0, 'I', 'N', 'F', 'O', 'I', 'A', 'R', 'L', 2, 0, 0, 0, '7', 0 });
			f.seek(4);
			// The RIFF size at offset 4 must become the file length minus 8. Its top byte is
			// written as 0, which holds for a file this small.
			f.write(new byte[] { (byte) (f.length() - 8), (byte) ((f.length() - 8) >> 8), (byte) ((f.length() - 8) >> 16), 0 });
		}
		click(wp.menu.wavePropertiesItem);
		WavePropertiesDialog d = window(WavePropertiesDialog.class);
		edt(() -> {
			((JTextField) EffectDialogsTest.get(d, "title")).setText("Morning");
			((JTextField) EffectDialogsTest.get(d, "artist")).setText("Orange");
			return null;
		});
		ok(d);
		settle();
		// The header is read back straight from the file, checking that the new title and artist
		// were written without losing the appended entry or any sound.
		WaveformFile2 w = new WaveformFile2(c.audioFile.path, "r", false);
		assertEquals(0, w.readHeader());
		assertEquals("Morning", w.findInfoText("INAM", true));
		assertEquals("Orange", w.findInfoText("IART", true));
		assertEquals("7", w.findInfoText("IARL", true)); // copied unchanged
		assertEquals(0.5, w.getDuration(), 1e-6); // the sound is kept
		w.close();
	}

	@Test
	public void blockPositionMovesTheBlockAndRefusesSeventyFiveSeconds() throws Exception {
		TrackView c = select(1, 0);
		click(wp.menu.blockPositionItem);
		WavePositionDialog d = window(WavePositionDialog.class);
		TimePanel start = (TimePanel) EffectDialogsTest.get(d, "startField");
		// invokeLater is used because focusLost shows a modal message, which answer then reads and
		// closes.
		SwingUtilities.invokeLater(() -> { start.minutesField.setText("75"); d.focusLost(new FocusEvent(start.minutesField, FocusEvent.FOCUS_LOST)); });
		assertEquals("Please enter a number between 0 and 59", answer(-1));
		edt(() -> { start.hoursField.setText("1"); start.minutesField.setText("2"); start.millisField.setText("500"); return null; });
		ok(d);
		settle();
		// The new start is checked both in the view and in the position the file object keeps.
		assertEquals(62.5, c.getStartTime(), 1e-6);
		assertEquals(62.5, c.audioFile.position, 1e-6);
	}

	@Test
	public void loopMakesCopiesEndToEndAndUndoRemovesThem() throws Exception {
		select(0, 0);
		click(wp.menu.loopItem);
		// Three loops give four blocks end to end. Each block is 0.5 s long, so they start at 0,
		// 0.5, 1.0 and 1.5 s.
		ok(spin(window(LoopsDialog.class), 3));
		settle();
		assertEquals(4, wp.editor.trackPanels[0].waves.size());
		for (int i = 0; i < 4; i++)
			assertEquals(0.5 * i, clip(0, i).getStartTime(), 1e-6);
		assertEquals(4, wp.engine.getTrack(0).waveforms.size());
		// A single undo removes all three copies, from both the view and the engine.
		click(wp.menu.undoItem);
		settle();
		assertEquals(1, wp.editor.trackPanels[0].waves.size());
		assertEquals(1, wp.engine.getTrack(0).waveforms.size());
	}

	@Test
	public void reverseGivesTheBlockItsSoundBackwards() throws Exception {
		TrackView c = select(0, 0);
		short[] before = samples(new File(c.audioFile.path));
		click(wp.menu.reverseItem);
		settle();
		short[] after = samples(new File(c.audioFile.path));
		assertEquals(before.length, after.length);
		// Frames are reversed but the channel order within each frame is kept. For i = 0, the
		// first left sample must equal after[length − 2], which is the left sample of the last
		// frame.
		for (int i = 0; i < before.length; i += 2) { // stereo frames in reverse order
			assertEquals(before[i], after[before.length - 2 - i]);
			assertEquals(before[i + 1], after[before.length - 1 - i]);
		}
	}

	@Test
	public void splitStereoPutsLeftAndRightOnTwoTracks() throws Exception {
		String old = select(0, 0).audioFile.path;
		click(wp.menu.splitStereoWaveItem);
		settle();
		// The stem is the path without its last four characters, the ".wav" extension.
		String stem = old.substring(0, old.length() - 4), left = clip(0, 0).audioFile.path; // <name>_Left_1.wav
		assertTrue(left.startsWith(stem + "_Left"));
		assertEquals(2, wp.editor.trackPanels[1].waves.size());
		assertTrue(clip(1, 1).audioFile.path.startsWith(stem + "_Right"));
		assertEquals(1, AudioSystem.getAudioFileFormat(new File(clip(1, 1).audioFile.path)).getFormat().getChannels());
		short[] l = samples(new File(left)), both = samples(new File(old));
		// The left file holds one sample per frame, half as many as the stereo original.
		assertEquals(both.length / 2, l.length);
		// Sample 200 of the interleaved original is the left channel of frame 100, which must
		// equal index 100 of the mono left file.
		assertEquals(both[200], l[100]);
	}

	@Test
	public void cutRemovesTheSelectedRange() throws Exception {
		TrackView c = select(0, 0);
		edt(() -> { wp.editor.pressX = (int) (0.1 * Settings2.wavePixelsPerSecond); wp.editor.dragX = (int) (0.3 * Settings2.wavePixelsPerSecond); return null; });
		click(wp.menu.cutItem);
		settle();
		assertEquals(2, wp.editor.trackPanels[0].waves.size());
		TrackView after = clip(0, 1);
		assertEquals(0.1, c.getSelectionEnd(), 0.02);
		assertEquals(0.3, after.getSelectionStart(), 0.02);
		assertEquals(0.5, after.getSelectionEnd(), 1e-6);
		assertEquals(1, wp.editor.trackPanels[1].waves.size()); // not selected: kept whole
	}

	@Test
	public void destroyDeletesTheFileAndEveryBlockOfIt() throws Exception {
		select(0, 0);
		click(wp.menu.loopItem);
		// Looping first gives the file two blocks, and Destroy must remove both of them.
		ok(spin(window(LoopsDialog.class), 1));
		settle();
		File f = new File(select(0, 0).audioFile.path);
		click(wp.menu.destroyItem);
		// The first option confirms the destruction. Track 2, which holds another file, keeps its
		// block.
		assertTrue(answer(0).contains("cannot be undone"));
		settle();
		assertFalse(f.exists());
		assertEquals(0, wp.editor.trackPanels[0].waves.size());
		assertEquals(0, wp.engine.getTrack(0).waveforms.size());
		assertEquals(1, wp.editor.trackPanels[1].waves.size());
	}

	@Test
	public void recordingAnArmedTrackGivesABlockOfWhatCameIn() throws Exception {
		File in = new File(dir, "in.wav");
		WaveFile w = new WaveFile(in.getPath(), "rw", true, new AudioFormat(44100, 16, 2, true, false));
		// 4 s × 44100 frames × 4 bytes gives a fixed pseudo-random stereo input, which makes the
		// recorded bytes predictable.
		byte[] b = new byte[44100 * 4 * 4]; // 4 s of noise
		new java.util.Random(7).nextBytes(b);
		w.writeSamples(b, b.length);
		assertTrue(w.closeWithHeader());
		// The input file is handed to the sound device through this system property.
		System.setProperty("orinj.stub.in", in.getPath());

		click(wp.mixer.tracks[2].inButton); // the input device, for all tracks
		MixerSelectDialog m = window(MixerSelectDialog.class);
		edt(() -> { m.deviceList.setSelectedIndex(0); m.thirdOptionButton.doClick(); ((JCheckBox) EffectDialogsTest.get(m, "optionCheckBox")).setSelected(true); return null; });
		ok(m);
		settle();
		// The input setting is read back from engine track 49.
		assertEquals(2, wp.engine.getTrack(49).mixerConfig.mode); // Right, for all tracks
		assertSame(AudioEngine2.getInputMixers()[0], wp.engine.getTrack(49).mixerConfig.mixerInfo);

		click(wp.mixer.tracks[2].recordButton);
		settle();
		assertTrue(wp.engine.getTrack(2).modified);
		CurvePoint.store.recentIndex = 1; // the recording delay
		click(host.transport.buttonPanel.recordButton);
		CountdownDialog cd = window(CountdownDialog.class);
		// The loop waits until the engine is playing, so the 2 s sleep that follows covers time
		// spent actually recording.
		for (int t = 0; t < 200 && !edt(() -> wp.engine.playing); t++)
			Thread.sleep(25);
		Thread.sleep(2000);
		click(wp.menu.stopItem);
		settle();
		// Restoring the index means later tests start without this setting.
		CurvePoint.store.recentIndex = 0;
		assertFalse(cd.isShowing());
		assertEquals(1, wp.editor.trackPanels[2].waves.size());
		TrackView c = clip(2, 0);
		assertTrue(wp.engine.getTrack(2).waveforms.contains(c.audioFile));
		javax.sound.sampled.AudioInputStream rec = AudioSystem.getAudioInputStream(new File(c.audioFile.path));
		assertEquals(1, rec.getFormat().getChannels()); // a mono wave of the right channel
		byte[] got = rec.readAllBytes();
		// A mono 16-bit recording takes 88200 bytes per second, so 2 s ± 0.5 s is expected.
		assertEquals(2.0, got.length / 88200.0, 0.5);
		for (int i = 0; i < got.length; i++)
			assertEquals(b[i / 2 * 4 + 2 + i % 2], got[i]);
		assertEquals(1, wp.editor.trackPanels[0].waves.size()); // the other tracks played
		// Clicking the record button again disarms track 3 after the checks.
		click(wp.mixer.tracks[2].recordButton);
		settle();
	}
	@Test
	public void waveFileCopiesTheBlockToANewNameButNotOverAnExistingFile() throws Exception {
		TrackView c = select(0, 0);
		String old = c.audioFile.path;
		click(wp.menu.waveFileItem);
		RenameWaveDialog d = window(RenameWaveDialog.class);
		JTextField name = (JTextField) EffectDialogsTest.get(d, "nameField");
		String taken = clip(1, 0).audioFile.path;
		edt(() -> { name.setText(taken); return null; });
		// The OK click goes through invokeLater because it shows a modal "already exists" message.
		// The local get helper is used because a Runnable cannot throw a checked exception.
		SwingUtilities.invokeLater(() -> ((AbstractButton) get(d, "okButton")).doClick());
		assertEquals("This file already exists", answer(-1));
		// The refused name must leave no undo step behind.
		assertNotEquals("Undo Rename Wave", wp.menu.undoItem.getText()); // nothing to undo
		File renamed = new File(dir, System.nanoTime() + "renamed.wav");
		edt(() -> { name.setText(renamed.getPath()); return null; });
		ok(d);
		settle();
		assertEquals(renamed.getPath(), c.audioFile.path);
		// The old file still exists after the copy and holds the same samples as the new one.
		assertArrayEquals(samples(new File(old)), samples(renamed));
		assertTrue(wp.engine.getTrack(0).waveforms.contains(c.audioFile));
		assertEquals("Undo Rename Wave", wp.menu.undoItem.getText());
	}

	static Object get(Object o, String f) {
		// Any failure of the lookup is turned into an AssertionError, so this helper can be called
		// from lambdas that cannot throw checked exceptions.
		try { return EffectDialogsTest.get(o, f); } catch (Exception e) { throw new AssertionError(e); }
	}

	@Test
	public void makeUniqueGivesTheBlockItsOwnCopy() throws Exception {
		TrackView c = select(0, 0);
		WaveformFile2 old = c.audioFile;
		click(wp.menu.makeUniqueItem);
		settle();
		assertNotEquals(old.path, c.audioFile.path);
		assertArrayEquals(samples(new File(old.path)), samples(new File(c.audioFile.path)));
		assertTrue(wp.engine.getTrack(0).waveforms.contains(c.audioFile));
		// The engine's list must now hold the new copy and no longer the old file object.
		assertFalse(wp.engine.getTrack(0).waveforms.contains(old));
	}

	@Test
	public void muteSilencesTheBlock() throws Exception {
		select(0, 0);
		click(wp.menu.waveMuteItem);
		settle();
		// Mute sets the block's finished flag. In the mix, the 440 Hz tone then drops below 100
		// while the 1 kHz tone on track 2 stays above 5000.
		assertTrue(clip(0, 0).audioFile.finished);
		double[] l = levels(mix());
		assertTrue(l[0] < 100 && l[2] > 5000);
	}
}
