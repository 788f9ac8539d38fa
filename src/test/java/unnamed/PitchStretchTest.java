package unnamed;

import static org.junit.Assert.*;

import java.awt.event.FocusEvent;
import java.io.File;
import java.nio.file.Files;

import javax.sound.sampled.AudioFormat;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Pitch shift and stretch (phase vocoder) on generated tones; dialog parts run under Xvfb. */
public class PitchStretchTest {

	/**
	 * One directory for the whole class, so each test must give its tone a file name no other test
	 * uses.
	 */
	static final File DIR = tempDir();

	static File tempDir() {
		try { return Files.createTempDirectory("pitch").toFile(); } catch (Exception e) { throw new RuntimeException(e); }
	}

	/** A tone of the given frequencies (one a channel), amplitude 0.5, written through WaveFile. */
	static String tone(String name, int bits, double seconds, double... freqs) throws Exception {
		String path = new File(DIR, name).getPath();
		// For example, 2 seconds gives 88200 frames, and 24 bits give 3 bytes per sample.
		int ch = freqs.length, bytes = bits / 8, frames = (int) Math.round(seconds * 44100);
		WaveFile w = new WaveFile(path, "rw", true, new AudioFormat(44100, bits, ch, true, false));
		byte[] data = new byte[frames * ch * bytes];
		for (int i = 0; i < frames; i++)
			for (int c = 0; c < ch; c++)
				StretchSettings.put(data, (i * ch + c) * bytes, bytes, 0.5 * Math.sin(2 * Math.PI * freqs[c] * i / 44100));
		assertTrue(w.writeSamples(data, data.length));
		assertTrue(w.writeHeader());
		w.close();
		return path;
	}

	/** Runs a processor the way the tasks do: input at its data chunk, output header before and after. */
	interface Run { boolean run(WaveFile in, WaveFile out) throws Exception; }

	static double[][] apply(String path, Run r) throws Exception {
		WaveFile in = new WaveFile(path, "rw", false);
		assertEquals(0, in.readHeader());
		// The output sits next to its input. Any earlier output is deleted first, so leftover data
		// can't be read back through the "rw" file.
		String outPath = path.replace(".wav", "-out.wav");
		new File(outPath).delete();
		WaveFile out = new WaveFile(outPath, "rw", true); // default format, as FileRewriteTask makes it
		assertTrue(r.run(in, out));
		assertTrue(out.writeHeader());
		out.close();
		in.close();
		// The output was opened with the default format, so comparing it to the input's format
		// checks that the processor carried the format over.
		return read(outPath, in.getFormat());
	}

	/** Samples per channel of a written file, checking that it kept the format of the input. */
	static double[][] read(String path, AudioFormat expected) throws Exception {
		WaveFile w = new WaveFile(path, "r", false);
		assertEquals(0, w.readHeader());
		AudioFormat f = w.getFormat();
		assertEquals(expected.getSampleSizeInBits(), f.getSampleSizeInBits());
		assertEquals(expected.getChannels(), f.getChannels());
		int ch = f.getChannels(), bytes = f.getSampleSizeInBits() / 8;
		// This is the data chunk size in bytes. The int cast limits it to files under 2 GiB.
		byte[] data = new byte[(int) w.getDataSize()];
		w.readFully(data);
		w.close();
		// Frames = bytes / sample size / channels. For example, 176400 / 2 / 1 = 88200 for 2 s of
		// 16-bit mono.
		double[][] s = new double[ch][data.length / bytes / ch];
		for (int i = 0; i < s[0].length; i++)
			for (int c = 0; c < ch; c++)
				s[c][i] = StretchSettings.sample(data, (i * ch + c) * bytes, bytes);
		return s;
	}

	/** Frequency (1 Hz steps, 200..1500 Hz) of the strongest Goertzel response in the middle 8192 samples. */
	static int peak(double[] s) {
		// The window is centred on the signal, so the signal needs at least 8192 samples; the
		// shortest output here has 22050. The 200..1500 Hz scan covers every expected peak, from
		// 352 to 1320.
		int n = 8192, from = s.length / 2 - n / 2, best = 0;
		double bestPower = -1;
		for (int f = 200; f <= 1500; f++) {
			// This is the Goertzel coefficient for frequency f at 44100 Hz.
			double k = 2 * Math.cos(2 * Math.PI * f / 44100), s1 = 0, s2 = 0;
			for (int i = 0; i < n; i++) {
				// The Hann window lowers leakage from the tone into neighbouring frequencies, so
				// the strongest response stays within a couple of Hz of the tone.
				double s0 = s[from + i] * (0.5 - 0.5 * Math.cos(2 * Math.PI * i / n)) + k * s1 - s2;
				s2 = s1;
				s1 = s0;
			}
			// The squared magnitude of the response at f.
			double power = s1 * s1 + s2 * s2 - k * s1 * s2;
			// Strict comparison keeps the lowest frequency on a tie.
			if (power > bestPower) { bestPower = power; best = f; }
		}
		return best;
	}

	/** RMS of the middle half: a 0.5 sine gives 0.354. */
	static double rms(double[] s) {
		double sum = 0;
		for (int i = s.length / 4; i < 3 * s.length / 4; i++) sum += s[i] * s[i];
		// Divides by the count of the middle half, which is exact when the length is a multiple of
		// 4. A 0.5 sine gives 0.5 / √2 ≈ 0.354.
		return Math.sqrt(sum / (s.length / 2));
	}

	static PitchShiftSettings pitch(float ratio, int fft) {
		PitchShiftSettings p = new PitchShiftSettings();
		p.pitchRatio = ratio;
		p.fftSize = fft;
		return p;
	}

	static StretchSettings stretch(float ratio, int fft) {
		StretchSettings s = new StretchSettings();
		s.ratio = ratio;
		s.fftSize = fft;
		return s;
	}

	@Test
	public void pitchShiftKeepsLengthAndMovesThePeak() throws Exception {
		String path = tone("a440.wav", 16, 2, 440);
		// 2^(12/12) = 2 is one octave, so 440 Hz becomes 880 Hz and the length stays 2 × 44100 =
		// 88200.
		double[][] up = apply(path, (in, out) -> pitch((float) Math.pow(2, 12 / 12.0), 4096).process(in, out, null));
		assertEquals(88200, up[0].length);
		assertEquals(880, peak(up[0]), 2);
		assertEquals(0.354, rms(up[0]), 0.01);
		// 0.8 × 440 = 352 Hz.
		double[][] down = apply(path, (in, out) -> pitch(0.8f, 2048).process(in, out, null));
		assertEquals(88200, down[0].length);
		assertEquals(352, peak(down[0]), 2);
	}

	@Test
	public void stretchChangesLengthAndKeepsThePeak() throws Exception {
		double[][] s = apply(tone("s440.wav", 16, 2, 440), (in, out) -> stretch(1.5f, 2048).convert(in, out, null));
		// 1.5 × 88200 = 132300 frames, with the pitch unchanged.
		assertEquals(132300, s[0].length);
		assertEquals(440, peak(s[0]), 2);
		assertEquals(0.354, rms(s[0]), 0.01);
	}

	/** 24-bit stereo keeps its channels apart; 8-bit unsigned and 32-bit float are read and written at full scale. */
	@Test
	public void sampleFormats() throws Exception {
		String stereo = tone("st24.wav", 24, 2, 440, 660);
		// Each channel is doubled on its own: 440 becomes 880 and 660 becomes 1320.
		double[][] p = apply(stereo, (in, out) -> pitch(2f, 1024).process(in, out, null));
		assertEquals(88200, p[0].length);
		assertEquals(880, peak(p[0]), 2);
		assertEquals(1320, peak(p[1]), 2);
		double[][] s = apply(stereo, (in, out) -> stretch(1.5f, 4096).convert(in, out, null));
		assertEquals(132300, s[0].length);
		assertEquals(440, peak(s[0]), 2);
		assertEquals(660, peak(s[1]), 2);
		for (int bits : new int[] { 8, 32 }) {
			double[][] t = apply(tone("b" + bits + ".wav", bits, 1, 440), (in, out) -> stretch(0.5f, 2048).convert(in, out, null));
			// 0.5 × 22050 gives half of 44100.
			assertEquals(22050, t[0].length);
			assertEquals(440, peak(t[0]), 2);
			assertEquals(bits + "-bit level", 0.354, rms(t[0]), 0.01);
		}
	}

	/** Cancel on the progress dialog stops the processing; the dialog shows the semitone nearest the pitch. */
	@Test
	public void cancelAndDialogSemitone() throws Exception {
		ProgressBarDialog[] bar = new ProgressBarDialog[1];
		SwingUtilities.invokeAndWait(() -> bar[0] = new ProgressBarDialog(null, null));
		// Cancelled before processing starts, so process returns false and no data is written.
		bar[0].cancelled = true;
		String path = tone("c440.wav", 16, 1, 440);
		WaveFile in = new WaveFile(path, "rw", false);
		assertEquals(0, in.readHeader());
		WaveFile out = new WaveFile(path.replace(".wav", "-out.wav"), "rw", true);
		assertFalse(pitch(1.5f, 2048).process(in, out, bar[0]));
		assertEquals(0, out.getDataSize());
		in.close();
		out.close();

		// 12 · log2(0.9) ≈ −1.82. With index 24 meaning +12 (see pitchDialog), index 10 is −2, the
		// nearest semitone.
		PitchShiftSettings settings = pitch(0.9f, 2048); // -1.82 semitones
		PitchShiftDialog[] dialog = new PitchShiftDialog[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new PitchShiftDialog(settings, path));
		assertEquals(10, dialog[0].pitchBox.getSelectedIndex());
		SwingUtilities.invokeAndWait(() -> dialog[0].dispose());
	}

	/** One SplitHost for both views' menus, with the helpers of SingleWaveTest and MultitrackTest pointed at it. */
	static void views() throws Exception {
		// The host is started only once and shared by every test that calls this.
		if (SingleWaveTest.host != null)
			return;
		SingleWaveTest.start();
		MultitrackTest.host = SingleWaveTest.host;
		MultitrackTest.wp = SingleWaveTest.host.wavePanel;
	}

	static PitchShiftDialog pitchDialog(javax.swing.AbstractButton item) throws Exception {
		MultitrackTest.click(item);
		PitchShiftDialog d = MultitrackTest.window(PitchShiftDialog.class);
		// +12 semitones doubles the pitch, so 440 Hz is expected to come out at 880 Hz.
		MultitrackTest.edt(() -> { d.pitchBox.setSelectedIndex(24); return null; }); // 12#
		return d;
	}

	static StretchDialog stretchDialog(javax.swing.AbstractButton item) throws Exception {
		MultitrackTest.click(item);
		StretchDialog d = MultitrackTest.window(StretchDialog.class);
		// "150" % is a ratio of 1.5. postActionEvent commits the text as Enter would.
		MultitrackTest.edt(() -> { d.stretchField.setText("150"); d.stretchField.postActionEvent(); return null; });
		return d;
	}

	/** OK on a dialog, then the progress bar's task starts as when the window manager activates the bar. */
	static void ok(java.awt.Window dialog) throws Exception {
		MultitrackWaveTest.ok(dialog);
		ProgressBarDialog bar = MultitrackTest.window(ProgressBarDialog.class);
		// The task only starts on WINDOW_ACTIVATED, so the event is sent here instead of waiting
		// for a window manager.
		MultitrackTest.edt(() -> { bar.dispatchEvent(new java.awt.event.WindowEvent(bar, java.awt.event.WindowEvent.WINDOW_ACTIVATED)); return null; });
	}

	static final AudioFormat MONO16 = new AudioFormat(44100, 16, 1, true, false);

	/** Single wave view (MainWindow): each result shows as a new wave; a pitch of 300 % is refused. */
	@Test
	public void singleWaveViewMenu() throws Exception {
		views();
		MainWindow mw = SingleWaveTest.mw;
		MultitrackTest.click(MultitrackTest.wp.menu.singleWaveViewItem);
		SingleWaveTest.settle();
		String path = tone("view1.wav", 16, 2, 440);
		MultitrackTest.click(mw.menu.openItem);
		JFileChooser c = EffectDialogsTest.modal(JFileChooser.class);
		MultitrackTest.edt(() -> { c.setSelectedFiles(new File[] { new File(path) }); c.approveSelection(); return null; });
		SingleWaveTest.settle();
		PitchShiftDialog p = pitchDialog(mw.menu.pitchShiftItem);
		// invokeLater, not invokeAndWait: focusLost shows a modal message, which answer(-1) then
		// closes.
		SwingUtilities.invokeLater(() -> { p.pitchField.setText("300"); p.focusLost(new FocusEvent(p.pitchField, FocusEvent.FOCUS_LOST)); });
		assertEquals("Please enter a number between 50 and 200", MultitrackTest.answer(-1));
		// The refused 300 leaves the +12 set by pitchDialog, which is why 880 Hz is expected.
		ok(p);
		SingleWaveTest.settle();
		String shifted = SingleWaveTest.shown();
		// The result is a new file; the original stays open under its own path.
		assertNotEquals(path, shifted);
		double[][] up = read(shifted, MONO16);
		assertEquals(88200, up[0].length);
		assertEquals(880, peak(up[0]), 2);
		MultitrackTest.click(mw.menu.closeItem); // back to the 440 Hz wave
		SingleWaveTest.settle();
		assertEquals(path, SingleWaveTest.shown());
		ok(stretchDialog(mw.menu.stretchItem));
		SingleWaveTest.settle();
		double[][] s = read(SingleWaveTest.shown(), MONO16);
		assertEquals(132300, s[0].length);
		assertEquals(440, peak(s[0]), 2);
	}

	/** Multitrack view (WavePanel): the selected block takes the new file, and so do the other blocks of its file
	 * on its track when the user says Yes. */
	@Test
	public void multitrackViewMenu() throws Exception {
		views();
		WavePanel wp = MultitrackTest.wp;
		MultitrackTest.click(SingleWaveTest.mw.menu.multitrackViewItem);
		MultitrackTest.settle();
		File f = new File(tone("view0.wav", 16, 2, 440));
		MultitrackTest.edt(() -> { wp.newSession(); return null; });
		MultitrackTest.insert(0, f);
		// The playhead is moved past the end of the 2 s block before the same file is inserted a
		// second time.
		MultitrackTest.edt(() -> { wp.editor.playhead.setValue(3.0); return null; });
		MultitrackTest.click(wp.menu.insertWaveFromFileItem);
		MultitrackTest.choose(f);
		// Waits up to 200 × 25 ms = 5 s for the second block to appear.
		for (int t = 0; t < 200 && MultitrackTest.edt(() -> wp.editor.trackPanels[0].waves.size()) < 2; t++)
			Thread.sleep(25);
		MultitrackTest.settle();
		MultitrackWaveTest.select(0, 0);
		ok(pitchDialog(wp.menu.pitchShiftItem));
		// answer(0) says Yes, so the other block of the same file is converted too.
		assertEquals("Do you want to convert the remaining waves that use the same file?", MultitrackTest.answer(0));
		MultitrackTest.settle();
		String shifted = MultitrackWaveTest.clip(0, 0).audioFile.path;
		for (int t = 0; t < 200 && !shifted.equals(MultitrackWaveTest.clip(0, 1).audioFile.path); t++)
			Thread.sleep(25); // the other blocks are reopened after the progress bar closes
		assertEquals(shifted, MultitrackWaveTest.clip(0, 1).audioFile.path);
		double[][] up = read(shifted, MONO16);
		assertEquals(88200, up[0].length);
		assertEquals(880, peak(up[0]), 2);
		MultitrackWaveTest.select(0, 0);
		ok(stretchDialog(wp.menu.stretchItem));
		MultitrackTest.answer(1); // No: the other block keeps the pitch shifted file
		MultitrackTest.settle();
		assertEquals(shifted, MultitrackWaveTest.clip(0, 1).audioFile.path);
		double[][] s = read(MultitrackWaveTest.clip(0, 0).audioFile.path, MONO16);
		assertEquals(132300, s[0].length);
		// Stretching the shifted block keeps its 880 Hz.
		assertEquals(880, peak(s[0]), 2);
	}
}
