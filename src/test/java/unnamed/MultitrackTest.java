package unnamed;

import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Multitrack view through WavePanel as SplitHost creates it, on the stand-in sound device, under Xvfb. */
public class MultitrackTest {

	static File dir, out, toneA, toneB;
	static SplitHost host;
	static WavePanel wp;

	@BeforeClass
	public static void start() throws Exception {
		dir = Files.createTempDirectory("multitrack").toFile();
		// A temporary home directory keeps settings and written files out of the real one.
		// mixToFileWritesTheMix checks that the mix lands in it.
		System.setProperty("user.home", dir.getPath());
		out = new File(dir, "out.wav");
		// Playback writes what the device receives into out, which playAll deletes first and
		// levels reads back.
		System.setProperty("orinj.stub.out", out.getPath());
		toneA = tone("a.wav", 440, 2);
		toneB = tone("b.wav", 1000, 1); // mono: the engine reads it into its stereo buffers
		CurvePoint.store = new Preferences2();
		// Swing components are built and shown on the event thread.
		host = EffectDialogsTest.edt(() -> new SplitHost());
		EffectDialogsTest.edt(() -> { host.setVisible(true); return null; });
		wp = host.wavePanel;
	}

	/** A new session holding toneA on track 1 and toneB on track 2. */
	@Before
	public void twoTracks() throws Exception {
		edt(() -> { wp.newSession(); return null; });
		insert(0, toneA);
		insert(1, toneB);
	}

	static File tone(String name, double freq, int channels) throws Exception {
		File f = new File(dir, name);
		WaveFile w = new WaveFile(f.getPath(), "rw", true, new javax.sound.sampled.AudioFormat(44100, 16, channels, true, false));
		// 0.5 s of 16-bit frames. Stereo gives 22050 * 2 * 2 = 88200 bytes.
		byte[] b = new byte[22050 * 2 * channels]; // 0.5 s
		for (int i = 0; i < 22050; i++)
			for (int c = 0; c < channels; c++) {
				short s = (short) (6000 * Math.sin(2 * Math.PI * freq * i / 44100));
				// Interleaved channels, low byte first, amplitude 6000.
				b[(i * channels + c) * 2] = (byte) s;
				b[(i * channels + c) * 2 + 1] = (byte) (s >> 8);
			}
		w.writeSamples(b, b.length);
		assertTrue(w.closeWithHeader());
		return f;
	}

	static <T> T edt(Callable<T> c) throws Exception {
		return EffectDialogsTest.edt(c);
	}

	/** Clicks a control later on the event thread (it may open a modal dialog). */
	static void click(AbstractButton b) {
		// invokeLater, so a modal dialog opened by the click does not block the test thread. The
		// helpers below then find and answer that dialog.
		SwingUtilities.invokeLater(b::doClick);
	}

	static void choose(File f) throws Exception {
		JFileChooser c = EffectDialogsTest.modal(JFileChooser.class);
		edt(() -> { c.setSelectedFile(f); c.approveSelection(); return null; });
	}

	/** Answers the next option pane with the option at index (-1: its default) and returns its message. */
	static String answer(int index) throws Exception {
		JOptionPane p = EffectDialogsTest.modal(JOptionPane.class);
		String message = String.valueOf(p.getMessage());
		// -1 picks OK_OPTION for panes built without an options array, whose getOptions() has
		// nothing to index.
		edt(() -> { p.setValue(index < 0 ? JOptionPane.OK_OPTION : p.getOptions()[index]); return null; });
		return message;
	}

	/** Waits until the event thread is free of modal dialogs. */
	static void settle() throws Exception {
		// Gives up after 400 * 25 ms = 10 s. It returns only after 5 checks in a row find no
		// dialog, no playback and no mixing, so work that starts between two checks is not missed.
		for (int t = 0, idle = 0; t < 400; t++) {
			boolean open = false;
			for (Window w : Window.getWindows())
				open |= w.isShowing() && w instanceof JDialog;
			// Playback and mixing state are read on the event thread, where they change.
			idle = !open && edt(() -> !wp.engine.playing && !wp.engine.mixing) ? idle + 1 : 0;
			if (idle > 4)
				return;
			Thread.sleep(25);
		}
		fail("still busy");
	}

	static void insert(int track, File f) throws Exception {
		// Playhead at 0, so the block is inserted at the start of the track.
		edt(() -> { wp.setSelectedTrack(track); wp.editor.playhead.setValue(0.0); return null; });
		click(wp.menu.insertWaveFromFileItem);
		choose(f);
		// Waits up to 5 s for the block to appear before settling.
		for (int t = 0; t < 200 && edt(() -> wp.editor.trackPanels[track].waves.size()) == 0; t++)
			Thread.sleep(25);
		settle();
		assertEquals(1, wp.editor.trackPanels[track].waves.size());
	}

	/** Enters a value in a strip field as a user does (Enter). */
	static void enter(JTextField field, String value) throws Exception {
		edt(() -> { field.setText(value); field.postActionEvent(); return null; });
	}

	/** Mix To File: the mix, which the Single wave view shows; then back to the Multitrack view. */
	static File mix() throws Exception {
		click(wp.menu.mixToFileItem);
		settle();
		// Mix To File leaves the host showing the Single wave view's menu.
		assertSame(host.mainWindow.menu, host.getJMenuBar());
		File f = new File(edt(() -> host.mainWindow.waveEditor.wave.audioFile.path));
		click(host.mainWindow.menu.multitrackViewItem);
		settle();
		return f;
	}

	/** Amplitudes of two tones in the left and right channels of a 16-bit stereo WAV: {440 L, 440 R, 1000 L, 1000 R}. */
	static double[] levels(File f) throws Exception {
		AudioInputStream in = AudioSystem.getAudioInputStream(f);
		assertEquals(2, in.getFormat().getChannels());
		byte[] b = in.readAllBytes();
		in.close();
		// At most the first 0.5 s. More than 0.25 s is needed for a usable measure.
		int n = Math.min(b.length / 4, 22050);
		assertTrue(n > 11025);
		double[] r = new double[4];
		double[] freq = { 440, 1000 };
		for (int k = 0; k < 4; k++) {
			double re = 0, im = 0;
			for (int i = 0; i < n; i++) {
				// k % 2 picks the channel (left at byte 0, right at byte 2 of each frame), and k /
				// 2 picks the frequency.
				int o = i * 4 + (k % 2) * 2;
				double s = (short) ((b[o + 1] << 8) | (b[o] & 0xff));
				re += s * Math.cos(2 * Math.PI * freq[k / 2] * i / 44100);
				im += s * Math.sin(2 * Math.PI * freq[k / 2] * i / 44100);
			}
			// 2|X|/n turns the correlation into an amplitude: a 6000 sine gives about 6000.
			r[k] = 2 * Math.hypot(re, im) / n;
		}
		return r;
	}

	/** Play from the start until playback ends by itself; the playhead moves meanwhile. */
	static void playAll() throws Exception {
		// Deleted first, so output from an earlier play cannot pass the checks.
		out.delete();
		click(wp.menu.playItem);
		double moved = 0;
		// Polls for up to 4 s until the playhead moves while playing.
		for (int t = 0; t < 200 && moved == 0; t++) {
			Thread.sleep(20);
			moved = edt(() -> wp.engine.playing ? wp.editor.playhead.value : 0.0);
		}
		assertTrue(moved > 0);
		settle();
		// An empty call lets the events already queued run first.
		edt(() -> null);
		Thread.sleep(300); // the line closes after its last buffer
		assertTrue(edt(() -> wp.menu.playItem.isEnabled() && !wp.menu.stopItem.isEnabled()));
	}

	@Test
	public void playSoundsTheTracksIntoTheDevice() throws Exception {
		playAll();
		double[] l = levels(out);
		assertEquals(6000, l[0], 300);
		assertEquals(6000, l[1], 300);
		assertEquals(6000, l[2], 300); // the mono clip at its own pitch in both channels
		assertEquals(6000, l[3], 300);
		assertEquals(0.0, edt(() -> wp.editor.playhead.value), 1e-9); // back where playback started
	}

	@Test
	public void volumeAndPanChangeTheMix() throws Exception {
		enter(wp.mixer.tracks[0].volumeField, "-6");
		enter(wp.mixer.tracks[1].panField, "50");
		assertEquals(-6.0f, wp.engine.getTrack(0).gainDb, 0);
		assertEquals(0.5f, wp.engine.getTrack(1).pan, 0);
		double[] l = levels(mix());
		// -6 dB is a factor of 10^(-6/20) = 0.501, so 6000 becomes about 3007.
		assertEquals(6000 * Math.pow(10, -6 / 20.0), l[0], 300);
		assertEquals(6000 * Math.pow(10, -6 / 20.0), l[1], 300);
		// Pan 0.5 scales left by 0.5 and right by 1.5: 6000 becomes 3000 and 9000.
		assertEquals(3000, l[2], 300);
		assertEquals(9000, l[3], 300);
		assertTrue(CurvePoint.undoManager.undo((byte) 0, null)); // the pan, strip and engine together
		assertEquals(0.0f, wp.engine.getTrack(1).pan, 0);
		assertEquals("0", wp.mixer.tracks[1].panField.getText());
	}

	@Test
	public void muteAndSoloChangeWhatIsHeard() throws Exception {
		edt(() -> { wp.setSelectedTrack(0); return null; });
		click(wp.menu.muteItem);
		settle();
		assertTrue(wp.menu.muteItem.isSelected());
		playAll();
		double[] l = levels(out);
		assertTrue(l[0] < 100 && l[2] > 5000);

		// The first click unmutes track 1, the second soloes it, so only track 1 is heard.
		click(wp.mixer.tracks[0].muteButton);
		click(wp.mixer.tracks[0].soloButton);
		settle();
		playAll();
		l = levels(out);
		assertTrue(l[0] > 5000 && l[2] < 100);

		assertTrue(CurvePoint.undoManager.undo((byte) 0, null)); // the solo
		assertFalse(wp.mixer.tracks[0].solo);
		l = levels(mix());
		assertTrue(l[0] > 5000 && l[2] > 5000);
	}

	@Test
	public void rewindToStartAndFastForwardToEndPlayOnFromThere() throws Exception {
		edt(() -> { wp.editor.trackPanels[1].getWave(0).setStartTime(2.0); return null; }); // the session lasts 2.5 s
		click(wp.menu.playItem);
		for (int t = 0; t < 200 && edt(() -> wp.editor.playhead.value) < 1.0; t++)
			Thread.sleep(20);
		click(wp.menu.rewindItem);
		edt(() -> null);
		Thread.sleep(250);
		// Rewind jumps to 0, and playback goes on for about 250 ms from there.
		assertEquals(0.25, edt(() -> wp.editor.playhead.value), 0.2);
		click(wp.menu.fastForwardItem);
		edt(() -> null);
		Thread.sleep(250);
		assertEquals(2.25, edt(() -> wp.editor.playhead.value), 0.2); // from half a second before the end
		settle();
		Thread.sleep(300); // the line closes after its last buffer
	}

	@Test
	public void playLoopKeepsThePlayheadInTheLoop() throws Exception {
		edt(() -> {
			wp.editor.trackPanels[0].getWave(0).setStartTime(4.5); // each turn's time plus the loop end: not heard
			wp.editor.trackPanels[1].getWave(0).setStartTime(2.0);
			// Selects 2.0 to 2.5 s as the loop, in pixels.
			wp.editor.pressX = (int) (2.0 * Settings2.wavePixelsPerSecond);
			wp.editor.dragX = (int) (2.5 * Settings2.wavePixelsPerSecond);
			wp.update();
			return null;
		});
		click(wp.menu.playLoopItem);
		for (int t = 0; t < 60; t++) { // over two turns of the loop
			Thread.sleep(20);
			double at = edt(() -> wp.editor.playhead.value);
			// The loop is 2.0 to 2.5 s, and the slack allows for how the playhead updates.
			assertTrue(at + " s", at > 1.99 && at < 2.55);
		}
		click(wp.menu.stopItem);
		settle();
		Thread.sleep(600); // the line plays out its buffer before it closes
		double[] l = levels(out); // the first turn: toneB alone
		assertTrue(l[0] + " " + l[2], l[0] < 100 && l[2] > 5000);
	}

	@Test
	public void mixToFileWritesTheMix() throws Exception {
		File f = mix();
		assertEquals(dir, f.getParentFile());
		assertTrue(f.getName().startsWith("Mix"));
		double[] l = levels(f);
		assertEquals(6000, l[0], 300);
		assertEquals(6000, l[3], 300);
	}

	@Test
	public void sessionFileGivesTheSameSessionBack() throws Exception {
		enter(wp.mixer.tracks[0].volumeField, "-6");
		enter(wp.mixer.tracks[1].panField, "-25");
		edt(() -> { wp.editor.trackPanels[1].getWave(0).setStartTime(0.25); return null; });
		click(wp.menu.addMarkerItem);
		MarkerPropertiesDialog props = window(MarkerPropertiesDialog.class);
		edt(() -> { ((AbstractButton) EffectDialogsTest.get(props, "okButton")).doClick(); return null; });
		settle();
		File session = new File(dir, "s.ses");
		click(wp.menu.saveItem); // not saved yet: Save asks for a file
		choose(session);
		settle();
		assertTrue(session.exists() && CurvePoint.sessionSaved);

		click(wp.menu.newItem); // saved: no question
		settle();
		assertEquals(0, wp.editor.trackPanels[0].waves.size());
		assertEquals(0, wp.editor.ruler.getComponentCount());

		click(wp.menu.openItem);
		choose(session);
		settle();
		assertEquals(toneA.getName(), wp.editor.trackPanels[0].getWave(0).trackLabel.getText());
		assertEquals(0.25, wp.editor.trackPanels[1].getWave(0).getStartTime(), 1e-9);
		assertEquals(-6.0f, wp.engine.getTrack(0).gainDb, 0);
		assertEquals(-0.25f, wp.engine.getTrack(1).pan, 0);
		assertEquals(-6.0f, wp.mixer.tracks[0].volume, 0);
		assertEquals("-25", wp.mixer.tracks[1].panField.getText());
		assertEquals(1, wp.editor.ruler.getComponentCount());
		assertSame(wp.engine.getTrack(1), wp.editor.trackPanels[1].host);
		assertEquals(1, wp.engine.getTrack(1).waveforms.size());
		// The recent item shows two characters before the file name.
		assertEquals(session.getName(), wp.menu.getRecentItem(0).getText().substring(2));

		edt(() -> { wp.muteTrack(0); return null; }); // unsaved: New asks, No discards
		click(wp.menu.newItem);
		assertTrue(answer(1).contains("not been saved"));
		settle();
		assertEquals(0, wp.editor.trackPanels[0].waves.size());
	}

	/** Waits for a dialog of class c to show. */
	static <T extends Window> T window(Class<T> c) throws Exception {
		// Up to 200 * 25 ms = 5 s.
		for (int t = 0; t < 200; t++) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && c.isInstance(w))
					return c.cast(w);
			Thread.sleep(25);
		}
		throw new AssertionError("no " + c.getSimpleName());
	}

	@Test
	public void undoPutsAMovedClipBack() throws Exception {
		TrackView clip = wp.editor.trackPanels[1].getWave(0);
		click(host.transport.levelPanel.moveButton);
		settle();
		assertEquals(2, wp.editor.editMode.state);
		edt(() -> {
			// A 60-pixel drag, from x = 5 to x = 65, moves the clip by 60 / wavePixelsPerSecond
			// seconds.
			clip.dispatchEvent(new MouseEvent(clip, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
			clip.dispatchEvent(new MouseEvent(clip, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, 65, 5, 1, false, MouseEvent.BUTTON1));
			clip.dispatchEvent(new MouseEvent(clip, MouseEvent.MOUSE_RELEASED, 0, 0, 65, 5, 1, false, MouseEvent.BUTTON1));
			return null;
		});
		assertEquals(60 / Settings2.wavePixelsPerSecond, clip.getStartTime(), 0.05);
		click(wp.menu.undoItem);
		settle();
		assertEquals(0.0, clip.getStartTime(), 1e-9);
		click(host.transport.levelPanel.pointButton);
		settle();
	}

	@Test
	public void volumeDialogRefusesOutOfRange() throws Exception {
		edt(() -> { wp.setSelectedTrack(0); return null; });
		click(wp.menu.volumeItem);
		ValueDialog d = window(ValueDialog.class);
		JTextField field = (JTextField) EffectDialogsTest.get(d, "inputField");
		// focusLost shows a modal message, so it runs later on the event thread while answer waits
		// for it.
		SwingUtilities.invokeLater(() -> { field.setText("100"); d.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST)); });
		assertEquals("Please enter a number between -40 and 40", answer(-1));
		edt(() -> { d.dispose(); return null; });
		settle();
		// The refused value never reaches the engine.
		assertEquals(0.0f, wp.engine.getTrack(0).gainDb, 0);
	}
}
