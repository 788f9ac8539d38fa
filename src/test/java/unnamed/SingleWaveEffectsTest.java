/*
 * Each test opens a fresh copy of a 15 s stereo file holding two short sine bursts, then builds an
 * effect chain through menu clicks whose dialogs it closes at once. It checks the engine's effect
 * list, the strip's widgets, or the peaks of the rendered sound. The window, temp directory and
 * playback file come from SingleWaveTest, which is started here when this class runs alone. Echo
 * peaks follow from the burst: 16000 at 0.5 s, times a 0.5 decay after 0.25 s, gives 8000 at 0.75
 * s.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.SingleWaveTest.*;

import java.io.File;
import java.util.Vector;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Single wave view's effects strip and Effects menu (MainWindow, StripDialog, EffectRenderTask) on a 15 s wave. */
public class SingleWaveEffectsTest {

	/**
	 * Written once per class run and never opened itself: each test opens a copy, so processing
	 * and undo cannot alter the bursts the next test expects.
	 */
	static File bursts;

	/** 15 s of stereo silence with a 30 ms burst in both channels at 0.5 s and at 12.5 s. */
	@BeforeClass
	public static void start() throws Exception {
		// mw is still null when this class runs without SingleWaveTest having started the host in
		// the same JVM.
		if (mw == null)
			SingleWaveTest.start();
		bursts = new File(dir, "bursts.wav");
		// 44.1 kHz, 16-bit, two channels, signed little-endian, so a frame is 4 bytes; the
		// zero-filled array of 44100 * 15 * 4 bytes is 15 s of silence.
		WaveFile w = new WaveFile(bursts.getPath(), "rw", true, new javax.sound.sampled.AudioFormat(44100, 16, 2, true, false));
		byte[] b = new byte[44100 * 15 * 4];
		// 1323 frames is 30 ms at 44100 Hz, so each burst is 30 cycles of a 1 kHz sine at
		// amplitude 16000.
		for (double at : new double[] { 0.5, 12.5 })
			for (int i = 0; i < 1323; i++) {
				short s = (short) (16000 * Math.sin(2 * Math.PI * 1000 * i / 44100));
				// o is the byte offset of the frame, (at * 44100 + i) * 4; for the first burst at
				// 0.5 s, i = 0 gives frame 22050 at byte 88200, and o += 2 steps to the right
				// channel.
				for (int c = 0, o = ((int) (at * 44100) + i) * 4; c < 2; c++, o += 2) {
					// Low byte first, as the little-endian format requires.
					b[o] = (byte) s;
					b[o + 1] = (byte) (s >> 8);
				}
			}
		w.writeSamples(b, b.length);
		assertTrue(w.closeWithHeader());
	}

	@Before
	public void burstsShown() throws Exception {
		edt(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w.isShowing() && w instanceof JDialog)
					w.dispose();
			// Closing a wave shows the next one in the list, so the loop runs until none is left.
			while (mw.waveEditor.wave != null)
				mw.waveEditor.closeWave(mw.engine, mw.stripDialog);
			Preferences2.instances.clear();
			return null;
		});
		File a = copy(bursts);
		click(mw.menu.openItem);
		JFileChooser c = EffectDialogsTest.modal(JFileChooser.class);
		edt(() -> { c.setSelectedFiles(new File[] { a }); c.approveSelection(); return null; });
		settle();
	}

	/** The peak of a channel in the 30 ms from a time. */
	static double peak(File f, int channel, double at) throws Exception {
		AudioInputStream in = AudioSystem.getAudioInputStream(f);
		byte[] b = in.readAllBytes();
		in.close();
		double r = 0;
		// Scans the 1323 frames from the time, stopping early at the end of the data; at 0.75 s
		// that is frames 33075 to 34397.
		for (int i = (int) (at * 44100); i < (at + 0.03) * 44100 && i * 4 + 3 < b.length; i++)
			r = Math.max(r, Math.abs((short) ((b[i * 4 + 2 * channel + 1] << 8) | (b[i * 4 + 2 * channel] & 0xff))));
		return r;
	}

	/** Effects > Echo: the echo joins the chain, its dialog opens; 250 ms at 50 %. */
	static EchoEffect addEcho() throws Exception {
		click(mw.menu.echoItem);
		EchoDialog d = MultitrackTest.window(EchoDialog.class);
		edt(() -> { d.dispose(); return null; });
		settle();
		// The parameters are set on the effect after its dialog is gone, so the values the dialog
		// showed do not matter.
		EchoEffect echo = (EchoEffect) d.getTrack();
		echo.leftDelay = echo.rightDelay = 0.25f;
		echo.leftDecay = echo.rightDecay = 0.5f;
		echo.echoCount = 1;
		return echo;
	}

	/**
	 * Same steps as addEcho for any effect item, returning the effect the dialog edited without
	 * changing its settings.
	 */
	static BasicTrack add(AbstractButton item, Class<? extends ChildDialog> dialog) throws Exception {
		click(item);
		ChildDialog d = MultitrackTest.window(dialog);
		edt(() -> { d.dispose(); return null; });
		settle();
		return d.getTrack();
	}

	/** Effects > Process: the demo message, then the new file shows. */
	static File process() throws Exception {
		String before = shown();
		click(mw.menu.processItem);
		// Process opens a message first; the test thread reads its text, and the result file only
		// shows once that message is answered.
		assertEquals("The processing of effects in the demo version is limited to the first 10 seconds", MultitrackTest.answer(-1));
		settle();
		// Processing shows a new file, so a path unchanged here means no result was produced.
		assertNotEquals(before, shown());
		return new File(shown());
	}

	@Test
	public void echoAddedFromTheMenuIsHeardInPlayback() throws Exception {
		EchoEffect echo = addEcho();
		assertSame(echo, mw.engine.getTrack(0).effects.get(0));
		assertEquals("Echo", edt(() -> mw.stripDialog.strip.effectList.getSelectedValue()));
		// Deleted so the peaks below can only come from this playback.
		out.delete();
		click(mw.menu.playItem);
		// Sleeps at least 20 times (0.5 s) so playback has started before playing is tested, then
		// stops once playing is false, giving up after 1500 turns.
		for (int t = 0; t < 1500 && (t < 20 || edt(() -> mw.engine.playing)); t++)
			Thread.sleep(25);
		settle();
		Thread.sleep(300);
		assertEquals(16000, peak(out, 0, 0.5), 400);
		assertEquals(8000, peak(out, 0, 0.75), 400);
		// The second burst at 12.5 s echoes too: playback applies the chain past the first 10 s,
		// unlike Process.
		assertEquals(8000, peak(out, 1, 12.75), 400);
	}

	@Test
	public void channelLeftLeavesTheRightChannelDry() throws Exception {
		EchoEffect echo = addEcho();
		click(mw.menu.channelItem);
		EffectChannelDialog d = MultitrackTest.window(EffectChannelDialog.class);
		edt(() -> {
			((AbstractButton) EffectDialogsTest.get(d, "leftButton")).doClick();
			((AbstractButton) EffectDialogsTest.get(d, "okButton")).doClick();
			return null;
		});
		settle();
		// The Left button gives mode 1.
		assertEquals(1, echo.getMode());
		File processed = process();
		assertEquals(8000, peak(processed, 0, 0.75), 400);
		// The right channel carries no echo at 0.75 s yet keeps its dry burst at 0.5 s.
		assertEquals(0, peak(processed, 1, 0.75), 400);
		assertEquals(16000, peak(processed, 1, 0.5), 400);
	}

	@Test
	public void stripRadiosShowAChannelAndUndoShowsBoth() throws Exception {
		EffectPanel strip = mw.stripDialog.strip;
		click(strip.leftChannelRadio);
		settle();
		assertEquals(1, mw.waveEditor.wave.channelMode);
		click(mw.menu.undoItem);
		settle();
		assertEquals(0, mw.waveEditor.wave.channelMode);
		assertTrue(strip.bothChannelsRadio.isSelected());
	}

	@Test
	public void movesAndRemoveChangeTheChainAndUndoRestoresIt() throws Exception {
		EchoEffect echo = addEcho();
		BasicTrack delay = add(mw.menu.delayItem, DelayDialog.class);
		Vector fx = mw.engine.getTrack(0).effects;
		EffectPanel strip = mw.stripDialog.strip;
		// The delay was added last and is the selected effect.
		click(mw.menu.moveUpItem); // the delay (selected) goes first
		settle();
		assertSame(delay, fx.get(0));
		assertEquals(0, (int) edt(() -> strip.effectList.getSelectedIndex()));
		click(strip.getDownButton());
		settle();
		assertSame(echo, fx.get(0));
		click(mw.menu.removeEffectItem); // the delay, selected at 1
		settle();
		assertEquals(1, fx.size());
		assertSame(echo, fx.get(0));
		click(mw.menu.undoItem);
		settle();
		assertEquals(2, fx.size());
		// Undo of the remove brings back an effect of the same kind, compared by getKind rather
		// than by identity.
		assertEquals(delay.getKind(), ((BasicTrack) fx.get(1)).getKind());
		click(mw.menu.undoItem); // the move down
		settle();
		assertEquals(delay.getKind(), ((BasicTrack) fx.get(0)).getKind());
		// Two undos are queued before one settle, as both run on the event thread in order.
		click(mw.menu.undoItem); // the move up
		click(mw.menu.undoItem); // the delay's adding
		settle();
		assertEquals(1, fx.size());
		assertSame(echo, fx.get(0));
		// another effect selected: the strip shows its dry and wet mix
		edt(() -> { echo.setRate(0.3f); echo.setDepth(0.6f); strip.effectList.setSelectedIndex(0); return null; });
		add(mw.menu.delayItem, DelayDialog.class);
		edt(() -> { strip.effectList.setSelectedIndex(0); return null; });
		settle();
		// With the echo selected the strip shows its rate and depth as percents: 0.3 reads "30",
		// 0.6 reads "60".
		assertEquals("30", edt(() -> strip.dryField.getText()));
		assertEquals("60", edt(() -> strip.wetField.getText()));
	}

	@Test
	public void processInTheDemoPutsTheEchoOnTheFirst10SecondsOnly() throws Exception {
		addEcho();
		File source = new File(shown());
		File processed = process();
		// The processed file joins the import list beside the source.
		assertEquals(2, Preferences2.instances.size());
		assertEquals(0, mw.engine.getTrack(0).effects.size()); // the applied effect is not on the new file
		// Same length: processing rewrites the samples but keeps every frame.
		assertEquals(source.length(), processed.length());
		assertEquals(8000, peak(processed, 0, 0.75), 400); // the first 10 s carry the echo
		// Past 10 s the dry burst at 12.5 s stays at 16000 while its echo at 12.75 s is absent.
		assertEquals(16000, peak(processed, 0, 12.5), 400);
		assertEquals(0, peak(processed, 0, 12.75), 400); // the rest is unprocessed
	}

	@Test
	public void volumeAndPanFieldsShowTheirRanges() throws Exception {
		EffectPanel strip = mw.stripDialog.strip;
		for (JTextField f : new JTextField[] { strip.volumeField, strip.panField }) {
			// Posted, not run with edt, because the range message is modal; the test thread must
			// stay free to read and answer it.
			SwingUtilities.invokeLater(() -> { // typed, then the field loses the focus
				// 50 lies outside -40..40 dB and 150 outside -100..100.
				f.setText(f == strip.volumeField ? "50" : "150");
				mw.stripDialog.focusLost(new java.awt.event.FocusEvent(f, java.awt.event.FocusEvent.FOCUS_LOST));
			});
			assertEquals(f == strip.volumeField ? "Please enter a number between -40 and 40" : "Please enter a number between -100 and 100",
				MultitrackTest.answer(-1));
			settle();
		}
		// Both entries were refused, so gain and pan keep their starting values of 0.
		assertEquals(0.0f, mw.engine.getTrack(0).gainDb, 0);
		assertEquals(0.0f, mw.engine.getTrack(0).pan, 0);
	}
}
