package unnamed;

import static org.junit.Assert.*;
import static unnamed.LoopTest.*;
import static unnamed.MultitrackTest.*;

import java.io.File;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Loop building view's Track, Wave and Effect menus and the strips, on LoopTest's loop. */
public class LoopTracksTest {

	@BeforeClass
	public static void startLoop() throws Exception {
		LoopTest.startLoop();
	}

	@Before
	public void fourBeats() throws Exception {
		new LoopTest().fourBeats();
	}

	/** Types a value in a dialog's field, enters it and closes the dialog. */
	static void enterIn(JDialog d, String field, String value) throws Exception {
		JTextField f = (JTextField) EffectDialogsTest.get(d, field);
		edt(() -> { f.setText(value); f.postActionEvent(); d.dispose(); return null; });
		idle();
	}

	static void undo() throws Exception {
		click(ed.menu.undoItem);
		idle();
	}

	@Test
	public void trackVolumePanMuteSoloAndMoveWithUndo() throws Exception {
		edt(() -> { ed.selectTrack(0); return null; });
		click(ed.menu.volumeItem);
		enterIn(window(ValueDialog.class), "inputField", "-6");
		click(ed.menu.panItem);
		enterIn(window(GainDialog.class), "valueField", "-100");
		double[] l = levels(mix(1)); // the first half second: toneA (6000) alone
		assertEquals(2 * 6000 * Math.pow(10, -6 / 20.0), l[0], 300); // the engine's pan law: (1 - pan) * left
		assertEquals(0, l[1], 100);
		assertEquals(-6f, ed.mixer.trackControls.getTrack(0).volume, 0);
		undo();
		undo();
		assertEquals(0f, ed.project.getTrack(0).gainDb, 0);
		assertEquals(0f, ed.project.getTrack(0).pan, 0);

		click(ed.menu.muteItem); // track 1 silent
		idle();
		assertTrue(ed.menu.muteItem.getState());
		assertTimes(onsets(mix(1), 440));
		assertTimes(onsets(mix(1), 1000), 0.5, 1.5);
		undo();
		assertFalse(ed.mixer.trackControls.getTrack(0).muted);
		click(ed.mixer.trackControls.getTrack(1).soloButton); // the strip's button: only track 2 heard
		idle();
		File f = mix(1);
		assertTimes(onsets(f, 440));
		assertTimes(onsets(f, 1000), 0.5, 1.5);
		undo();
		assertTimes(onsets(mix(1), 440), 0, 1);

		edt(() -> { ed.selectTrack(1); return null; });
		click(ed.menu.moveUpItem);
		idle();
		assertEquals(0, ed.currentTrack());
		assertEquals(toneB, ed.getTrack(0).audioFile);
		assertEquals("Track 2", ed.mixer.trackControls.getTrack(0).titleField.getText());
		assertSame(ed.project.getTrack(0), ed.getTrack(0).audioTrack);
		undo(); // moves it down again (was recorded for the wrong place)
		assertEquals(toneB, ed.getTrack(1).audioFile);
		assertEquals(toneA, ed.getTrack(0).audioFile);
		assertTimes(onsets(mix(1), 1000), 0.5, 1.5);

		edt(() -> { ed.selectTrack(0); return null; });
		click(ed.menu.clearItem);
		idle();
		assertEquals(0, ed.getTrack(0).beats.size());
		assertEquals(0, ed.project.getTrack(0).waveforms.size());
		assertTimes(onsets(mix(1), 440));
	}

	/** Amplitude of a tone between two times (left channel of a 16-bit stereo WAV). */
	static double level(File f, double freq, double from, double to) throws Exception {
		javax.sound.sampled.AudioInputStream in = javax.sound.sampled.AudioSystem.getAudioInputStream(f);
		byte[] b = in.readAllBytes();
		in.close();
		double re = 0, im = 0;
		int a = (int) (from * 44100), z = (int) (to * 44100);
		for (int i = a; i < z; i++) {
			double v = (short) ((b[i * 4 + 1] << 8) | (b[i * 4] & 0xff));
			re += v * Math.cos(2 * Math.PI * freq * i / 44100);
			im += v * Math.sin(2 * Math.PI * freq * i / 44100);
		}
		return 2 * Math.hypot(re, im) / (z - a);
	}

	static java.util.Vector fx(int track) {
		return ed.project.getTrack(track).effects;
	}

	/** Effect > Delay or Echo on track 1, its delay (ms) and decay (%) typed in its dialog. */
	static void addEcho(javax.swing.AbstractButton item, Class<? extends ChildDialog> dialog, String delay, String decay) throws Exception {
		edt(() -> { ed.selectTrack(0); return null; });
		click(item);
		ChildDialog d = window(dialog);
		enter((JTextField) EffectDialogsTest.get(d, "leftChannel.delayField"), delay);
		enter((JTextField) EffectDialogsTest.get(d, "leftChannel.decayField"), decay);
		edt(() -> { d.dispose(); return null; });
		idle();
	}

	@Test
	public void effectsAreAddedMovedRemovedWithUndoHeardAndProcessed() throws Exception {
		addEcho(ed.menu.delayItem, DelayDialog.class, "100", "50");
		out.delete();
		click(ed.menu.playItem);
		heard();
		assertEquals(3000, level(out, 440, 0.52, 0.58), 300); // toneA is half a second long: its echo
		click(ed.menu.volumeItem); // Volume's undo gives the track back without doubling its effects
		enterIn(window(ValueDialog.class), "inputField", "-6");
		undo();
		assertEquals(1, fx(0).size());
		click(ed.menu.echoItem);
		edt(() -> { window(EchoDialog.class).dispose(); return null; });
		idle();
		assertEquals(2, fx(0).size());
		assertEquals(3, ((BasicTrack) fx(0).get(1)).getKind());
		click(ed.menu.effectMoveUpItem); // the selected (new) Echo moves up
		idle();
		assertEquals(3, ((BasicTrack) fx(0).get(0)).getKind());
		undo();
		assertEquals(0, ((BasicTrack) fx(0).get(0)).getKind());
		edt(() -> { ed.mixer.trackControls.getTrack(0).effectList.setSelectedIndex(0); return null; });
		click(ed.menu.effectMoveDownItem);
		idle();
		assertEquals(0, ((BasicTrack) fx(0).get(1)).getKind());
		undo();
		click(ed.menu.effectRemoveItem); // the Delay
		idle();
		assertEquals(1, fx(0).size());
		undo();
		assertEquals(0, ((BasicTrack) fx(0).get(0)).getKind());
		undo(); // the Echo added
		assertEquals(1, fx(0).size());
		assertEquals(1, ed.mixer.trackControls.getTrack(0).effectList.getItemCount());

		// Process: the Delay from 0.25 s on is baked into a new file the track plays; the effect goes
		edt(() -> { ((BasicTrack) fx(0).get(0)).setStart(0.25); return null; });
		click(ed.menu.processItem);
		idle();
		assertEquals(0, fx(0).size());
		File baked = ed.getTrack(0).audioFile;
		assertNotEquals(toneA, baked);
		assertEquals(6000, level(baked, 440, 0.0, 0.2), 300); // before the effect's start time: the wave as it was
		assertEquals(9000, level(baked, 440, 0.4, 0.5), 600); // then the wave and its echo
		assertEquals(baked.getPath(), ed.getTrack(0).getBeat(1).audioFile.path);
	}

	@Test
	public void beatPositionMovesTheSelectedBeatToTheTimeTyped() throws Exception {
		edt(() -> { ed.selectTrack(0); return null; });
		click(ed.menu.beatPositionItem); // the last beat added (at 1 s) is the highlighted one
		BeatPositionDialog d = window(BeatPositionDialog.class);
		assertEquals(1.0, edt(() -> d.positionField.getSeconds()), 1e-9);
		edt(() -> { d.positionField.setSeconds(1.25); ((javax.swing.AbstractButton) EffectDialogsTest.get(d, "okButton")).doClick(); return null; });
		idle();
		assertEquals(1.25, ed.getTrack(0).getBeat(1).getGain(), 1e-9);
		assertTimes(onsets(mix(1), 440), 0, 1.25);
		undo();
		assertEquals(1.0, ed.getTrack(0).getBeat(1).getGain(), 1e-9);
	}

	@Test
	public void pitchShiftAndReverseWriteANewWaveTheBeatsPlay() throws Exception {
		edt(() -> { ed.selectTrack(0); return null; });
		click(ed.menu.pitchShiftMenu);
		PitchShiftDialog d = window(PitchShiftDialog.class);
		edt(() -> { d.pitchField.setText("200"); d.pitchField.postActionEvent(); d.okButton.doClick(); return null; });
		idle();
		File up = new File(ed.getTrack(0).getBeat(0).audioFile.path);
		assertNotEquals(toneA, up);
		assertEquals(up.getPath(), ed.getTrack(0).getBeat(1).audioFile.path);
		assertEquals(2, ed.project.getTrack(0).waveforms.size()); // the beats' old waves no longer play
		assertTrue(level(up, 880, 0.1, 0.4) > 2000); // an octave up
		assertTrue(level(up, 440, 0.1, 0.4) < 500);
		assertTimes(onsets(mix(1), 880), 0, 1);
		undo();
		assertEquals(toneA.getPath(), ed.getTrack(0).getBeat(0).audioFile.path);
		assertEquals(java.util.Arrays.asList(ed.getTrack(0).getBeat(0).audioFile, ed.getTrack(0).getBeat(1).audioFile), ed.project.getTrack(0).waveforms); // what plays is what shows, once

		click(ed.menu.reverseItem);
		idle();
		byte[] a = java.nio.file.Files.readAllBytes(toneA.toPath()), r = java.nio.file.Files.readAllBytes(ed.getTrack(0).audioFile.toPath());
		assertEquals(a.length, r.length);
		for (int i = 44, n = a.length - 44; i < a.length; i++) // 16-bit stereo frames in the other order
			assertEquals(a[i], r[44 + (n - 4 - (i - 44) / 4 * 4) + (i - 44) % 4]);
	}

	@Test
	public void stretchWritesALongerWaveTheBeatsPlay() throws Exception {
		edt(() -> { ed.selectTrack(0); return null; });
		PitchStretchTest.ok(PitchStretchTest.stretchDialog(ed.menu.stretchMenu)); // 150 %
		idle();
		File longer = ed.getTrack(0).audioFile;
		assertEquals(longer.getPath(), ed.getTrack(0).getBeat(0).audioFile.path);
		assertEquals(0.75, javax.sound.sampled.AudioSystem.getAudioFileFormat(longer).getFrameLength() / 44100.0, 0.001);
	}

	@Test
	public void reverseKeepsTheFormatOfAMonoWave() throws Exception {
		edt(() -> { ed.selectTrack(1); return null; }); // toneB: mono, half a second
		click(ed.menu.reverseItem);
		idle();
		javax.sound.sampled.AudioFileFormat f = javax.sound.sampled.AudioSystem.getAudioFileFormat(ed.getTrack(1).audioFile);
		assertEquals(1, f.getFormat().getChannels());
		assertEquals(22050, f.getFrameLength());
	}

	@Test
	public void echoInTheMixComesAfterItsDelay() throws Exception {
		addEcho(ed.menu.echoItem, EchoDialog.class, "300", "50");
		File f = mix(1);
		assertEquals(9000, level(f, 440, 0.3, 0.4), 300); // toneA's start at 0 s echoed over it (132 cycles later)
		assertEquals(3000, level(f, 440, 0.7, 0.78), 300); // toneA ends at 0.5 s, its echo at 0.8 s
	}

	@Test
	public void processWithAnEchoOfNoDelay() throws Exception {
		edt(() -> { ed.selectTrack(0); return null; });
		click(ed.menu.echoItem);
		edt(() -> { window(EchoDialog.class).dispose(); return null; }); // its defaults: no delay, 100 %
		idle();
		click(ed.menu.processItem);
		idle();
		assertEquals(12000, level(ed.getTrack(0).audioFile, 440, 0.1, 0.4), 600); // the wave and its echo at once
	}

	@Test
	public void quickPitchShiftAndStretchSetTheTrackRatioLive() throws Exception {
		edt(() -> { ed.selectTrack(2); return null; });
		click(ed.menu.quickPitchShiftItem);
		assertEquals("The current track has no waves", answer(-1));
		edt(() -> { ed.selectTrack(0); return null; });
		click(ed.menu.quickPitchShiftItem);
		PitchRateDialog p = window(PitchRateDialog.class);
		assertEquals("1.0", edt(() -> p.ratioField.getText()));
		edt(() -> { p.ratioField.setText("1.03"); p.ratioField.postActionEvent(); return null; }); // between semitones
		assertEquals(1.03f, ed.project.getTrack(0).getRate(), 0);
		edt(() -> { p.slider.setValue(1000); p.dispose(); return null; }); // 2.0
		out.delete();
		click(ed.menu.playItem);
		heard();
		assertTimes(onsets(out, 880), 0, 1); // the hits an octave up, on their beats
		assertTimes(onsets(out, 440));
		assertTimes(onsets(out, 1000), 0.5, 1.5);
		click(ed.menu.quickStretchItem);
		RateDialog r = window(RateDialog.class);
		assertEquals("2.0", edt(() -> r.ratioField.getText())); // the track's ratio
		enterIn(r, "ratioField", "0.5");
		assertEquals(0.5f, ed.project.getTrack(0).getRate(), 0);
		out.delete();
		click(ed.menu.playItem);
		heard();
		assertEquals(6000, level(out, 220, 0.1, 0.5), 300); // an octave down
		assertEquals(6000, level(out, 220, 0.6, 0.9), 300); // and the half second hit lasts a second
		edt(() -> { ed.selectTrack(1); return null; }); // toneB, mono, read slower too
		click(ed.menu.quickStretchItem);
		enterIn(window(RateDialog.class), "ratioField", "0.5");
		out.delete();
		click(ed.menu.playItem);
		heard();
		assertTimes(onsets(out, 500), 0.5); // on its beat, not at the start of the engine block that holds it
		enterIn(r, "ratioField", "1");
		edt(() -> { r.dispose(); return null; });
	}
}
