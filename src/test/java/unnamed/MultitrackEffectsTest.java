/*
 * Tests effect chains on one track of the Multitrack view, using the shared frame and static
 * helpers of MultitrackTest and starting that frame if no other test class has yet. The class
 * setup writes a 3 s stereo file with a 30 ms 1 kHz burst at 0.5 s and at 1.5 s, and each test
 * starts a new session with that file on track 1. Effects are added through the Effect menu and
 * their dialogs, and results are judged by left-channel peaks at each burst and 0.25 s after it.
 * Those peaks are read from the played output, from Mix To File results and from processed files.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.MultitrackTest.*;

import java.io.File;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Multitrack view's Effect menu and the strips' effect controls, through WavePanel as SplitHost creates it. */
public class MultitrackEffectsTest {

	static File clicks;

	@BeforeClass
	public static void start() throws Exception {
		// A null wp means no class has built the shared frame in this JVM yet, so whichever class
		// runs first builds it.
		if (wp == null)
			MultitrackTest.start();
		clicks = new File(dir, "clicks.wav");
		WaveFile w = new WaveFile(clicks.getPath(), "rw", true, new javax.sound.sampled.AudioFormat(44100, 16, 2, true, false));
		// The size is 44100 frames per second × 3 s × 4 bytes per 16-bit stereo frame, which is
		// 529200 bytes of silence before the bursts go in.
		byte[] b = new byte[44100 * 3 * 4]; // 3 s, a 30 ms burst at 0.5 s and at 1.5 s
		for (double at : new double[] { 0.5, 1.5 })
			for (int i = 0; i < 1323; i++) {
				// An amplitude of 16000 is about half of full scale, the -6 dB level the noise
				// gate test relies on.
				short s = (short) (16000 * Math.sin(2 * Math.PI * 1000 * i / 44100));
				// o is the byte offset of the frame. For the burst at 0.5 s it starts at frame
				// 22050, byte 88200. Each sample goes to both channels, low byte first, as the
				// little-endian format requires.
				for (int c = 0, o = ((int) (at * 44100) + i) * 4; c < 2; c++, o += 2) {
					b[o] = (byte) s;
					b[o + 1] = (byte) (s >> 8);
				}
			}
		w.writeSamples(b, b.length);
		assertTrue(w.closeWithHeader());
	}

	@Before
	public void clickTrack() throws Exception {
		// A new session per test makes sure that effects added by earlier tests are gone before
		// the clicks are inserted again.
		edt(() -> { wp.newSession(); return null; });
		insert(0, clicks);
	}

	/** The peak of the left channel in the 30 ms from each time. */
	static double[] peaks(File f, double... at) throws Exception {
		AudioInputStream in = AudioSystem.getAudioInputStream(f);
		byte[] b = in.readAllBytes();
		in.close();
		double[] r = new double[at.length];
		// Only the left channel (bytes i*4 and i*4+1) is read. The loop stops at the end of the
		// data, so a time past the end yields 0.
		for (int k = 0; k < at.length; k++)
			for (int i = (int) (at[k] * 44100); i < (at[k] + 0.03) * 44100 && i * 4 + 1 < b.length; i++)
				r[k] = Math.max(r[k], Math.abs((short) ((b[i * 4 + 1] << 8) | (b[i * 4] & 0xff))));
		return r;
	}

	static void assertPeaks(File f, double... expected) throws Exception {
		// 0.75 s and 1.75 s are 250 ms after each burst, where the delay set in addDelay puts its
		// echo. The tolerance is 400 either way.
		double[] p = peaks(f, 0.5, 0.75, 1.5, 1.75);
		for (int k = 0; k < 4; k++)
			assertEquals("peak " + k, expected[k], p[k], 400);
	}

	/** Effect > <kind> on the selected track: the effect joins the chain and the strip, and its dialog opens. */
	static BasicTrack add(AbstractButton item, Class<? extends ChildDialog> dialog) throws Exception {
		click(item);
		ChildDialog d = window(dialog);
		edt(() -> { d.dispose(); return null; });
		settle();
		return d.getTrack();
	}

	static BasicTrack addDelay() throws Exception {
		click(wp.menu.delayItem);
		DelayDialog d = window(DelayDialog.class);
		assertEquals("Delay", ((JTextField) EffectDialogsTest.get(d, "presets.nameField")).getText()); // shown with no preset
		// A 250 ms delay with 50 decay turns each 16000 burst into an echo peaking near 8000, at
		// 0.75 s and 1.75 s.
		enter((JTextField) EffectDialogsTest.get(d, "leftChannel.delayField"), "250");
		enter((JTextField) EffectDialogsTest.get(d, "leftChannel.decayField"), "50");
		edt(() -> { d.dispose(); return null; });
		settle();
		return d.getTrack();
	}

	@Test
	public void delayEchoesTheClickInThePlayedAndMixedOutput() throws Exception {
		BasicTrack delay = addDelay();
		assertSame(delay, wp.engine.getTrack(0).effects.get(0));
		assertEquals("1. Delay", wp.mixer.tracks[0].effectList.getSelectedItem());
		playAll();
		assertPeaks(out, 16000, 8000, 16000, 8000);
		assertPeaks(mix(), 16000, 8000, 16000, 8000);
	}

	@Test
	public void noiseGateMovedAboveTheDelayKeepsTheEcho() throws Exception {
		addDelay();
		NoiseGate gate = (NoiseGate) add(wp.menu.noiseGateItem, NoiseGateDialog.class);
		gate.threshold = -9; // the 50 % echo (-12 dB) is below it, the click (-6 dB) above
		assertEquals("2. Noise gate", wp.mixer.tracks[0].effectList.getSelectedItem());
		// With the gate after the delay, the echoes fall under the threshold and are cut to 0.
		assertPeaks(mix(), 16000, 0, 16000, 0);
		click(wp.menu.effectMoveUpItem);
		settle();
		assertSame(gate, wp.engine.getTrack(0).effects.get(0));
		assertEquals("1. Noise gate", wp.mixer.tracks[0].effectList.getSelectedItem());
		// With the gate first, it sees only the full-level bursts and lets them through, and the
		// delay after it adds the echoes again.
		assertPeaks(mix(), 16000, 8000, 16000, 8000);
		click(wp.menu.effectMoveUpItem); // already first
		click(wp.menu.undoItem);
		settle();
		assertSame(gate, wp.engine.getTrack(0).effects.get(1));
		assertPeaks(mix(), 16000, 0, 16000, 0);
	}

	@Test
	public void removeAndUndoTakeTheEffectOutAndBack() throws Exception {
		addDelay();
		click(wp.menu.effectRemoveItem);
		settle();
		assertEquals(0, wp.engine.getTrack(0).effects.size());
		assertEquals("None", wp.mixer.tracks[0].effectList.getSelectedItem());
		assertPeaks(mix(), 16000, 0, 16000, 0);
		click(wp.menu.undoItem); // the removal
		settle();
		assertEquals("1. Delay", wp.mixer.tracks[0].effectList.getSelectedItem());
		assertPeaks(mix(), 16000, 8000, 16000, 8000);
		click(wp.menu.undoItem); // the delay's settings
		// A second undo follows because addDelay entered two fields.
		click(wp.menu.undoItem);
		click(wp.menu.undoItem); // the insert
		settle();
		assertEquals(0, wp.engine.getTrack(0).effects.size());
	}

	@Test
	public void timesLimitTheEffectToThatSecond() throws Exception {
		BasicTrack delay = addDelay();
		click(wp.menu.timesItem);
		EffectTimesDialog d = window(EffectTimesDialog.class);
		edt(() -> {
			d.endOfSessionBox.setSelected(false);
			// An end before the start is refused with a message, and the dialog stays open for the
			// corrected times on the next line.
			d.startField.setSeconds(2.0);
			d.endField.setSeconds(1.0);
			return null;
		});
		click(d.okButton);
		assertEquals("Please enter an end time that is greater than the start time", answer(-1));
		edt(() -> { d.startField.setSeconds(1.0); d.endField.setSeconds(2.0); return null; });
		click(d.okButton);
		settle();
		assertEquals(1.0, delay.start, 1e-9);
		// Only the echo at 1.75 s remains, because the delay now acts from 1 s to 2 s and the
		// burst at 0.5 s falls outside that window.
		assertPeaks(mix(), 16000, 0, 16000, 8000);
	}

	@Test
	public void wetMixZeroLeavesTheDrySound() throws Exception {
		addDelay();
		click(wp.menu.wetMixItem);
		WetMixDialog d = window(WetMixDialog.class);
		enter((JTextField) EffectDialogsTest.get(d, "wetField"), "0");
		edt(() -> { d.dispose(); return null; });
		settle();
		assertEquals("0", wp.mixer.tracks[0].wetField.getText());
		assertPeaks(mix(), 16000, 0, 16000, 0);

		// The noise gate becomes the selected effect, and Dry Mix is refused for it with the
		// message below.
		add(wp.menu.noiseGateItem, NoiseGateDialog.class);
		click(wp.menu.dryMixItem);
		assertEquals("The current effects does not have wet/dry mix", answer(-1));
	}

	@Test
	public void dryMixEnvelopeIsTheEffectsAndEditsIt() throws Exception {
		BasicTrack delay = addDelay();
		WaveTrackPanel lane = wp.editor.trackPanels[0];
		click(wp.mixer.tracks[0].dryEnvelopeButton);
		settle();
		assertTrue(lane.redEnvelope.isVisible() && wp.menu.showDryMixEnvelopesItem.isSelected());
		assertSame(delay.getVolumeEnvelope(), lane.redEnvelope.points);
		assertEquals(3.0, delay.getVolumeEnvelope().lastValue(), 1e-3);
		edt(() -> { // a point at 1 s pulled to the bottom: the dry sound fades in and out of it
			// The press is at the pixel for 1 s and at the bottom edge of the envelope panel.
			java.awt.event.MouseEvent e = new java.awt.event.MouseEvent(lane.redEnvelope, 0, 0, 0,
				(int) (1.0 * Settings2.wavePixelsPerSecond), lane.redEnvelope.getHeight(), 1, false);
			assertTrue(lane.selectEnvelopePoint(e));
			return null;
		});
		assertEquals(2, delay.getVolumeEnvelope().size());
		assertPeaks(mix(), 8000, 8000, 4000, 8000); // the echo is wet sound
		click(wp.menu.showDryMixEnvelopesItem);
		settle();
		assertFalse(lane.redEnvelope.isVisible());
	}

	@Test
	public void processWritesTheEchoIntoANewFile() throws Exception {
		addDelay();
		click(wp.menu.processItem);
		settle();
		File processed = new File(wp.editor.trackPanels[0].getWave(0).audioFile.path);
		// Process writes to a different file, leaves the original clicks unchanged, removes the
		// effect from the chain and points both the view and the engine at the new file.
		assertNotEquals(clicks.getCanonicalFile(), processed.getCanonicalFile());
		assertPeaks(processed, 16000, 8000, 16000, 8000);
		assertPeaks(clicks, 16000, 0, 16000, 0);
		assertEquals(0, wp.engine.getTrack(0).effects.size());
		assertSame(wp.editor.trackPanels[0].getWave(0).audioFile, wp.engine.getTrack(0).waveforms.get(0));
		assertPeaks(mix(), 16000, 8000, 16000, 8000); // the echo once: the effect is gone
	}
}
