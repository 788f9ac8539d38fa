/*
 * Tests drive MainWindow's single-wave view inside SplitHost from the test thread: click posts a
 * button press to the event thread without waiting, edt runs code there and returns its result,
 * and settle polls until no dialog shows and the engine is not playing. start builds the host once
 * per JVM, writes the tone files and switches to view 1; each test then begins with fresh copies
 * of both tones opened. The static helpers and fields are shared with SingleWaveEffectsTest.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Single wave view through MainWindow as SplitHost creates it, on the stand-in sound device, under Xvfb. */
public class SingleWaveTest {

	/**
	 * out receives what playback renders; toneA is 2 s of stereo 440 Hz, toneB 1 s of mono 1 kHz.
	 */
	static File dir, out, toneA, toneB;
	static SplitHost host;
	static MainWindow mw;

	@BeforeClass
	public static void start() throws Exception {
		dir = Files.createTempDirectory("singlewave").toFile();
		// Anything the program resolves from user.home lands in the temporary directory rather
		// than the real home.
		System.setProperty("user.home", dir.getPath());
		out = new File(dir, "out.wav");
		// The property names the file playback writes, which the tests read after pressing Play.
		System.setProperty("orinj.stub.out", out.getPath());
		toneA = tone("a.wav", 440, 2, 2.0);
		toneB = tone("b.wav", 1000, 1, 1.0);
		CurvePoint.cls = evdelor.com.Orinj.class;
		CurvePoint.store = new Preferences2();
		// Built and shown on the event thread, where Swing components must be created and changed.
		host = edt(() -> new SplitHost());
		edt(() -> { host.setVisible(true); return null; });
		mw = host.mainWindow;
		click(host.wavePanel.menu.singleWaveViewItem); // the Multitrack bar's View item shows view 1
		settle();
		// In view 1 the host carries the single-wave window's menu bar.
		assertSame(mw.menu, host.getJMenuBar());
		assertEquals(1, CurvePoint.currentView);
	}

	/** The import list holds a copy of toneA then one of toneB, toneA's copy shows. */
	@Before
	public void twoWaves() throws Exception {
		edt(() -> {
			for (Window w : Window.getWindows()) // what a failed test left open
				if (w.isShowing() && w instanceof JDialog)
					w.dispose();
			while (mw.waveEditor.wave != null)
				mw.waveEditor.closeWave(mw.engine, mw.stripDialog);
			Preferences2.instances.clear();
			return null;
		});
		// Copies, so cut, reverse and Save As change only files this test made; a.wav's copy is
		// selected first and so shows.
		File a = copy(toneA), b = copy(toneB);
		click(mw.menu.openItem);
		JFileChooser c = EffectDialogsTest.modal(JFileChooser.class);
		edt(() -> { c.setSelectedFiles(new File[] { a, b }); c.approveSelection(); return null; });
		settle();
	}

	static File tone(String name, double freq, int channels, double seconds) throws Exception {
		File f = new File(dir, name);
		// Frames, not bytes: 2.0 s gives 88200 frames, or 352800 bytes in stereo.
		int n = (int) (44100 * seconds);
		WaveFile w = new WaveFile(f.getPath(), "rw", true, new AudioFormat(44100, 16, channels, true, false));
		byte[] b = new byte[n * 2 * channels];
		for (int i = 0; i < n; i++)
			for (int c = 0; c < channels; c++) {
				short s = (short) (6000 * Math.sin(2 * Math.PI * freq * i / 44100) + (c == 0 ? i % 7 : 0)); // a left channel that tells its frames apart
				// Samples are interleaved by frame, so channel c of frame i starts at byte (i *
				// channels + c) * 2, low byte first.
				b[(i * channels + c) * 2] = (byte) s;
				b[(i * channels + c) * 2 + 1] = (byte) (s >> 8);
			}
		w.writeSamples(b, b.length);
		assertTrue(w.closeWithHeader());
		return f;
	}

	static File copy(File f) throws Exception {
		// The nanoTime prefix gives each copy its own name, since Files.copy throws when the
		// target already exists.
		File c = new File(dir, System.nanoTime() + f.getName());
		Files.copy(f.toPath(), c.toPath());
		return c;
	}

	static <T> T edt(java.util.concurrent.Callable<T> c) throws Exception {
		return EffectDialogsTest.edt(c);
	}

	static void click(AbstractButton b) {
		// Does not wait, so a click that opens a modal dialog leaves the test thread free to find
		// and drive that dialog.
		SwingUtilities.invokeLater(b::doClick);
	}

	/** Waits until no dialog shows and nothing plays. */
	static void settle() throws Exception {
		// Returns only after 5 idle checks in a row, so a dialog opening just after a short gap is
		// still waited for; 600 checks of at least 25 ms bound the wait to about 15 s or more.
		for (int t = 0, idle = 0; t < 600; t++) {
			boolean open = false;
			for (Window w : Window.getWindows())
				open |= w.isShowing() && w instanceof JDialog;
			// Any open dialog or running playback resets the count.
			idle = !open && edt(() -> !mw.engine.playing) ? idle + 1 : 0;
			if (idle > 4)
				return;
			Thread.sleep(25);
		}
		fail("still busy");
	}

	static String shown() throws Exception {
		return edt(() -> mw.waveEditor.wave.audioFile.path);
	}

	/** Selects from a second to another on the wave, as a drag in select mode does. */
	static void select(double from, double to) throws Exception {
		edt(() -> {
			WaveEditor e = mw.waveEditor;
			// Seconds become pixels through the wave's pixels-per-second setting; mw.update() then
			// runs so menu state follows, as the cut test checks through the Cut item.
			e.pressX = (int) (from * Settings2.wavePixelsPerSecond);
			e.dragX = (int) (to * Settings2.wavePixelsPerSecond);
			e.wave.updateSelectionRange(e.pressX, e.pressX, e.dragX);
			mw.update();
			return null;
		});
	}

	/** Amplitude of a frequency in the first channel of a 16-bit WAV, over frames [from, from + n). */
	static double level(File f, double freq, int from, int n) throws Exception {
		AudioInputStream in = AudioSystem.getAudioInputStream(f);
		int ch = in.getFormat().getChannels();
		byte[] b = in.readAllBytes();
		in.close();
		double re = 0, im = 0;
		// A one-bin Fourier sum: correlating with a cosine and a sine of the frequency and taking
		// 2 * |sum| / n gives the sine's amplitude over whole cycles; 2205 frames at 440 Hz is
		// exactly 22 cycles, so a 6000 tone gives about 6000.
		for (int i = from; i < from + n; i++) {
			// Frame i of the first channel starts at byte i * 2 * ch.
			double s = (short) ((b[i * 2 * ch + 1] << 8) | (b[i * 2 * ch] & 0xff));
			re += s * Math.cos(2 * Math.PI * freq * i / 44100);
			im += s * Math.sin(2 * Math.PI * freq * i / 44100);
		}
		return 2 * Math.hypot(re, im) / n;
	}

	@Test
	public void openListsBothWavesAndSelectShowsTheSecond() throws Exception {
		assertEquals(2, Preferences2.instances.size());
		assertTrue(shown().endsWith("a.wav"));
		// Kept to check below that switching waves closed its file.
		WaveformFile2 first = edt(() -> mw.engine.getTrack(0).getWaveform(0));
		click(mw.menu.selectItem);
		ListSelectDialog d = MultitrackTest.window(ListSelectDialog.class);
		edt(() -> {
			((JList) EffectDialogsTest.get(d, "list")).setSelectedIndex(1);
			((AbstractButton) EffectDialogsTest.get(d, "okButton")).doClick();
			return null;
		});
		settle();
		assertTrue(shown().endsWith("b.wav"));
		assertEquals(1, mw.engine.getTrack(0).waveforms.size()); // the engine plays the shown wave only
		assertSame(mw.waveEditor.wave.audioFile, mw.engine.getTrack(0).getWaveform(0));
		assertFalse(first.getFD().valid()); // the wave it played before is closed
		// After the switch, index 1 of the import list is a.wav's copy.
		assertTrue(Preferences2.getInstance(1).file.getName().endsWith("a.wav"));
	}

	@Test
	public void closeShowsTheNextWaveWhichTakesTheMouse() throws Exception {
		click(mw.menu.closeItem);
		settle();
		assertEquals(1, Preferences2.instances.size());
		// Close removes the shown wave and shows the next, which must then receive the editor's
		// mouse and drag events.
		assertTrue(shown().endsWith("b.wav"));
		assertTrue(java.util.Arrays.asList(mw.waveEditor.wave.getMouseListeners()).contains(mw.waveEditor));
		assertTrue(java.util.Arrays.asList(mw.waveEditor.wave.getMouseMotionListeners()).contains(mw.waveEditor));
	}

	@Test
	public void playSoundsTheWaveThroughAVolumePoint() throws Exception {
		click(host.transport.levelPanel.drawButton); // edit the volume envelope: a point at -20 dB at 1 s
		settle();
		click(mw.menu.showVolumeEnvelopesItem);
		settle();
		CurvePanel env = mw.waveEditor.yellowEnvelope;
		edt(() -> {
			// x is 1 s on the envelope, y three quarters down its height, which the assertion
			// below reads back as -0.5.
			int x = (int) (1.0 * Settings2.wavePixelsPerSecond), y = env.getHeight() * 3 / 4;
			env.dispatchEvent(new MouseEvent(env, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
			env.dispatchEvent(new MouseEvent(env, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
			return null;
		});
		assertEquals(-0.5, mw.engine.getTrack(0).volumeEnvelope.valueAt(1.0), 0.02);
		out.delete();
		click(mw.menu.playItem);
		double moved = 0;
		// Polls for up to 200 turns of 20 ms until the cursor is past 0 during playback.
		for (int t = 0; t < 200 && moved == 0; t++) {
			Thread.sleep(20);
			moved = edt(() -> mw.engine.playing ? mw.waveEditor.cursor.value : 0.0);
		}
		assertTrue(moved > 0); // the playhead moves
		settle();
		Thread.sleep(300);
		// 0 dB at the start, -20 dB at the point, 0 dB at the end: 6000 * 10^-t up to the point
		assertEquals(6000 * Math.pow(10, -0.5), level(out, 440, 22050 - 1102, 2205), 150);
		assertEquals(600, level(out, 440, 44100 - 1102, 2205), 100);
		assertEquals(6000 * Math.pow(10, -0.5), level(out, 440, 66150 - 1102, 2205), 150);
		// After playback ends the cursor returns to 0.
		assertEquals(0.0, mw.waveEditor.cursor.value, 1e-9);
		// Restores the point tool and hides the envelopes so later tests start from the same view.
		click(host.transport.levelPanel.pointButton);
		click(mw.menu.showVolumeEnvelopesItem);
		settle();
	}

	@Test
	public void stopPutsTheCursorBackWhereSoundStarted() throws Exception {
		click(mw.menu.playItem);
		for (int t = 0; t < 200 && !edt(() -> mw.engine.playing); t++)
			Thread.sleep(20);
		edt(() -> { mw.seekTo(1000); mw.menu.stopItem.doClick(); return null; }); // a timer reading queued just before Stop
		settle();
		// The seek queued before Stop does not stick: the cursor is back at 0.
		assertEquals(0.0, edt(() -> mw.waveEditor.cursor.value), 1e-9);
	}

	@Test
	public void propertiesWriteATitleThatPropertiesReadBack() throws Exception {
		click(mw.menu.wavePropertiesItem);
		WavePropertiesDialog d = MultitrackTest.window(WavePropertiesDialog.class);
		edt(() -> { ((JTextField) EffectDialogsTest.get(d, "title")).setText("Evening"); return null; });
		MultitrackWaveTest.ok(d);
		settle();
		click(mw.menu.wavePropertiesItem);
		WavePropertiesDialog again = MultitrackTest.window(WavePropertiesDialog.class);
		assertEquals("Evening", edt(() -> ((JTextField) EffectDialogsTest.get(again, "title")).getText()));
		edt(() -> { again.dispose(); return null; });
		settle();
	}

	@Test
	public void frequencyContentOfTheToneResultPeaksAt440() throws Exception {
		click(mw.menu.frequencyItem);
		SpectrumDialog d = MultitrackTest.window(SpectrumDialog.class);
		FrequencyGraphPanel g = (FrequencyGraphPanel) EffectDialogsTest.get(d, "spectrumPanel");
		for (int t = 0; t < 400 && !g.imageReady; t++)
			Thread.sleep(25);
		assertTrue(g.imageReady);
		edt(() -> { // 200 to 1000 Hz
			// Cleared first so the wait below sees the image drawn for the new range, not the
			// earlier one.
			g.imageReady = false;
			((javax.swing.JSpinner) EffectDialogsTest.get(d, "highFreqSpinner")).setValue(1000);
			((javax.swing.JSpinner) EffectDialogsTest.get(d, "lowFreqSpinner")).setValue(200);
			return null;
		});
		click(d.updateButton);
		for (int t = 0; t < 400 && !g.imageReady; t++)
			Thread.sleep(25);
		assertTrue(g.imageReady);
		java.awt.image.BufferedImage img = g.buffer;
		int best = -1, top = img.getHeight();
		// Each column is scanned only above the highest lit row found so far, so best ends as the
		// leftmost column reaching the top of the drawing.
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < top; y++)
				if ((img.getRGB(x, y) & 0xffffff) != 0) {
					top = y;
					best = x;
				}
		// Column x maps linearly to lowFreq + x * (highFreq - lowFreq) / width; the peak must be
		// within 10 Hz of the 440 Hz tone.
		assertEquals(440, d.lowFreq + best * (d.highFreq - d.lowFreq) / img.getWidth(), 10);
		edt(() -> { d.dispose(); return null; });
		settle();
	}

	@Test
	public void reverseShowsTheWaveBackwards() throws Exception {
		String before = shown();
		click(mw.menu.reverseItem);
		settle();
		assertNotEquals(before, shown());
		// Reverse writes a new file, a third entry in the import list.
		assertEquals(3, Preferences2.instances.size());
		short[] a = MultitrackWaveTest.samples(new File(before)), r = MultitrackWaveTest.samples(new File(shown()));
		assertEquals(a.length, r.length);
		for (int i = 0; i < a.length; i += 2) {
			// Stereo frames swap ends while channels keep their order: frame 0, samples a[0] and
			// a[1], becomes r[len - 2] and r[len - 1].
			assertEquals(a[i], r[a.length - 2 - i]);
			assertEquals(a[i + 1], r[a.length - 1 - i]);
		}
	}

	@Test
	public void cutOfTheFirstSecondLeavesTheRest() throws Exception {
		String before = shown();
		// The first second of the 2 s a.wav copy.
		select(0.0, 1.0);
		assertTrue(mw.menu.cutItem.isEnabled());
		click(mw.menu.cutItem);
		settle();
		assertNotEquals(before, shown());
		short[] a = MultitrackWaveTest.samples(new File(before)), c = MultitrackWaveTest.samples(new File(shown()));
		// About half the samples remain, within 4, and the last 200 match the source's tail.
		assertEquals(a.length / 2, c.length, 4);
		for (int i = 0; i < 200; i++)
			assertEquals(a[a.length - 1 - i], c[c.length - 1 - i]);
		assertEquals(1.0, edt(() -> mw.waveEditor.getWaveEndTime()), 0.001);
	}

	@Test
	public void saveAsWritesACopyAndAddsTheWavExtension() throws Exception {
		String before = shown();
		File copy = new File(dir, "copy.wav");
		Files.write(copy.toPath(), new byte[] { 1 }); // there already: the user is asked and says yes
		click(mw.menu.saveAsItem);
		JFileChooser c = EffectDialogsTest.modal(JFileChooser.class);
		// Typed without an extension; the file written is copy.wav, which already exists.
		edt(() -> { c.setSelectedFile(new File(dir, "copy")); c.approveSelection(); return null; });
		assertTrue(MultitrackTest.answer(0).contains("already exists"));
		settle();
		assertEquals(copy.getPath(), shown());
		assertEquals(copy, Preferences2.getFirstInstance().file);
		assertArrayEquals(Files.readAllBytes(new File(before).toPath()), Files.readAllBytes(copy.toPath()));
		// The engine plays the saved copy, the same object the view shows.
		assertSame(mw.waveEditor.wave.audioFile, mw.engine.getTrack(0).getWaveform(0));
	}

	@Test
	public void theLicenceCheckFindsNoLicenceSoThisIsTheDemo() throws Exception {
		File lic = new File(System.getProperty("user.dir"), "license.lic");
		assertFalse(lic.exists());
		assertFalse(mw.waveEditor.isFullVersion());
		assertNull(mw.licensee);
		Files.write(lic.toPath(), new byte[64]); // a licence file but no keystore: still the demo
		try {
			// A licence file is present but loading still fails, so no licensee is set.
			assertFalse(edt(() -> mw.waveEditor.loadWaveFile()));
			assertNull(mw.licensee);
		} finally {
			// Deleted even when an assertion fails, so later tests still find no licence.
			lic.delete();
		}
	}

	@Test
	public void theViewGoesBackToMultitrack() throws Exception {
		click(mw.menu.multitrackViewItem);
		settle();
		assertSame(host.wavePanel.menu, host.getJMenuBar());
		click(host.transport.statusPanel.singleTrackButton);
		settle();
		assertSame(mw.menu, host.getJMenuBar());
		// Back in single-wave view the window's content again fills the split pane's top.
		assertSame(mw.content, host.splitPane.getTopComponent());
	}
}
