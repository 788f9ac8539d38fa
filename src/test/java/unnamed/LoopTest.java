/*
 * Drives the editor's Loop building view the way a user would, through menu items, dialogs and
 * mouse events sent to its buttons, and checks the result in the model and in the audio it writes.
 * One editor, ed, is brought up once per class and reset before every test to the same two-second
 * loop of four beats. Each action is followed by idle(), so assertions only see finished work.
 * Sound is checked with onsets(), which finds where a 440 Hz or 1000 Hz tone starts in a written
 * WAV; the tests treat toneA as the 440 Hz sound and toneB as the 1000 Hz one.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.MultitrackTest.*;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JViewport;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Loop building view through Editor as SplitHost creates it, on the stand-in sound device, under Xvfb. */
public class LoopTest {

	/**
	 * The one editor every test acts on, also read by LoopTracksTest through its static import; it
	 * is set once in startLoop and never replaced.
	 */
	static Editor ed;

	@BeforeClass
	public static void startLoop() throws Exception {
		// Must run first: it starts the host whose editor is read on the next line.
		MultitrackTest.start();
		ed = host.editor;
		click(wp.menu.loopBuildingViewItem); // the Multitrack bar's View item shows the Loop view
		idle();
		// These checks confirm the switch: the split pane's top shows the editor's content, the
		// window carries its menu bar, the current view is 2 and the loop view is this editor.
		assertSame(ed.content, host.splitPane.getTopComponent());
		assertSame(ed.menu, host.getJMenuBar());
		assertEquals(2, CurvePoint.currentView);
		assertSame(ed, BeatSettings.loopView);
	}

	/** At 120 bpm in 4/4 (16 steps of 1/8 s, 2 s): toneA on track 1 at beats 1 and 3, toneB on track 2 at 2 and 4. */
	@Before
	public void fourBeats() throws Exception {
		// As saveNewOpenGiveTheLoopBack shows, a new loop is at 80 bpm and lasts 3 s, so
		// tempo(120) must follow to get the two-second grid.
		edt(() -> { ed.newLoop(); return null; });
		tempo(120);
		insert(0, toneA);
		insert(1, toneB);
		// At 1/8 s a step, steps 0 and 8 are 0 s and 1 s, and steps 4 and 12 are 0.5 s and 1.5 s,
		// the times the onset checks expect.
		addBeat(0, 0);
		addBeat(0, 8);
		addBeat(1, 4);
		addBeat(1, 12);
	}

	static void idle() throws Exception {
		// Polls every 25 ms for up to 600 rounds, about 15 s, and returns only after five rounds
		// in a row with no dialog showing and the project neither playing nor mixing, so a short
		// gap between two steps of work does not count as done.
		for (int t = 0, quiet = 0; t < 600; t++) {
			boolean open = false;
			for (Window w : Window.getWindows())
				open |= w.isShowing() && w instanceof JDialog;
			// Any busy round resets the quiet count to zero; the project flags are read on the
			// event thread through edt.
			quiet = !open && edt(() -> !ed.project.playing && !ed.project.mixing) ? quiet + 1 : 0;
			if (quiet > 4)
				return;
			Thread.sleep(25);
		}
		// Reached only when the quiet run never got past four, so a dialog left open or endless
		// playback fails the test instead of blocking it.
		fail("still busy");
	}

	/** Waits until playback ended and the stand-in device closed its output file. */
	static void heard() throws Exception {
		idle();
		// Waits up to 200 × 25 ms, 5 s, for the output file to exist with a positive frame count,
		// then returns either way.
		for (int t = 0; t < 200 && (!out.exists() || AudioSystem.getAudioFileFormat(out).getFrameLength() <= 0); t++)
			Thread.sleep(25);
	}

	static void tempo(int bpm) throws Exception {
		click(ed.menu.tempoItem);
		// The spinner and OK button are found by field name and set on the event thread.
		SettingsDialog d = window(SettingsDialog.class);
		edt(() -> { ((JSpinner) EffectDialogsTest.get(d, "tempoSpinner")).setValue(bpm);
			((AbstractButton) EffectDialogsTest.get(d, "okButton")).doClick(); return null; });
		idle();
	}

	static void insert(int track, File f) throws Exception {
		// Insert Wave acts on the selected track, so the track is selected before the menu item is
		// clicked.
		edt(() -> { ed.selectTrack(track); return null; });
		click(ed.menu.insertWaveItem);
		choose(f);
		idle();
	}

	/** Drags the track's add handle into its lane and drops a beat on a step (or left of the lane: none). */
	static void addBeat(int track, int step) throws Exception {
		edt(() -> {
			AbstractButton add = ed.mixer.trackControls.getTrack(track).addBeatButton;
			int divider = ((JSplitPane) ed.mixer.getContentPane().getComponent(0)).getDividerLocation();
			// x is the drop point in the button's coordinates: each step is 25 pixels, the mixer's
			// split divider moves the lane right, and the button's own x and the lane's scroll
			// offset are taken off. Step -8 puts the drop 200 pixels left of step 0, outside the
			// lane, so no beat is added.
			int x = 105 + 25 * step + 5 + divider + 10 - add.getX() - ed.getTrack(track).getVisibleRect().x;
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED })
				add.dispatchEvent(new MouseEvent(add, id, 0, InputEvent.BUTTON1_DOWN_MASK, id == MouseEvent.MOUSE_PRESSED ? 5 : x, 5, 1, false, MouseEvent.BUTTON1));
			return null;
		});
	}

	/** Drags a beat of a track by a number of steps (it snaps to the grid line). */
	static void moveBeat(int track, int beat, int steps) throws Exception {
		edt(() -> {
			Component b = ed.getTrack(track).getBeat(beat);
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED })
				b.dispatchEvent(new MouseEvent(b, id, 0, InputEvent.BUTTON1_DOWN_MASK, 7 + 25 * steps + 1, 5, 1, false, MouseEvent.BUTTON1));
			return null;
		});
	}

	/** Seconds where a tone of freq starts (10 ms windows, left channel of a 16-bit stereo WAV). */
	static List<Double> onsets(File f, double freq) throws Exception {
		AudioInputStream in = AudioSystem.getAudioInputStream(f);
		// Frames are taken as 4 bytes, a 16-bit little-endian left sample and then the right.
		byte[] b = in.readAllBytes();
		in.close();
		List<Double> r = new ArrayList<>();
		boolean on = false;
		// Each window holds 441 frames, 10 ms at 44100 Hz; a trailing partial window is dropped,
		// since the loop needs (w + 1) × 441 × 4 bytes.
		for (int w = 0; (w + 1) * 441 * 4 <= b.length; w++) {
			double re = 0, im = 0;
			for (int i = w * 441; i < (w + 1) * 441; i++) {
				// The high byte is shifted up and the low byte masked to stay unsigned; the cast
				// to short restores the sign.
				double s = (short) ((b[i * 4 + 1] << 8) | (b[i * 4] & 0xff));
				// re and im form the single Fourier bin at freq, with the phase taken from the
				// absolute frame index i.
				re += s * Math.cos(2 * Math.PI * freq * i / 44100);
				im += s * Math.sin(2 * Math.PI * freq * i / 44100);
			}
			// 2·|X|/441 is the amplitude of a sine at freq in the window, and above 2000 counts as
			// sounding; toneA's amplitude of 6000 reads close to 6000.
			boolean loud = 2 * Math.hypot(re, im) / 441 > 2000;
			// Only a quiet-to-loud change is an onset, stamped with the window's start: window 50
			// gives 0.5 s, so times are good to 10 ms.
			if (loud && !on)
				r.add(w / 100.0);
			on = loud;
		}
		return r;
	}

	static void assertTimes(List<Double> got, double... want) {
		// The list's text is the failure message; the counts must match exactly, and each time
		// must fall within 0.015 s, a little over one window.
		assertEquals(got.toString(), want.length, got.size());
		for (int i = 0; i < want.length; i++)
			assertEquals(got.toString(), want[i], got.get(i), 0.015);
	}

	/** Loop > Mix with the dialogs' defaults (wrap, 44.1 kHz, 16-bit) and a number of loops: the mixed file. */
	static File mix(int loops) throws Exception {
		// Mixing passes two dialogs: LoopMixDialog is accepted with its defaults, then LoopsDialog
		// gets the loop count.
		click(ed.menu.mixItem);
		LoopMixDialog d = window(LoopMixDialog.class);
		edt(() -> { d.okButton.doClick(); return null; });
		LoopsDialog l = window(LoopsDialog.class);
		edt(() -> { ((JSpinner) EffectDialogsTest.get(l, "loopsSpinner")).setValue(loops);
			((AbstractButton) EffectDialogsTest.get(l, "okButton")).doClick(); return null; });
		idle();
		// The mixed file is located through the selected envelope's path, not through a name
		// chosen here.
		return new File(AudioEngine2.getSelectedEnvelope().path);
	}

	@Test
	public void playSoundsTheBeatsOnTheGridAndTheStepLightsFollow() throws Exception {
		// 16 steps at 120 bpm take 2 s; getGain on track 1's first beat reads its time, step 4 or
		// 0.5 s; four beats mean four waves in the project.
		assertEquals(2.0, ed.mixer.trackList.getDuration(), 1e-9);
		assertEquals(0.5, ed.getTrack(1).getBeat(0).getGain(), 1e-9);
		assertEquals(4, ed.project.getTrack(0).waveforms.size() + ed.project.getTrack(1).waveforms.size());
		out.delete();
		click(ed.menu.playItem);
		// Polls the step light every 20 ms for at most 150 rounds, 3 s, and keeps the highest
		// index seen; 8 means the light got halfway, 1 s in.
		int lit = 0;
		for (int t = 0; t < 150 && lit < 8; t++) {
			Thread.sleep(20);
			lit = Math.max(lit, edt(() -> ed.mixer.trackList.statusBar.selectedIndex));
		}
		assertTrue(lit >= 8);
		assertFalse(ed.menu.multitrackViewItem.isEnabled()); // no view switching while playing
		heard();
		assertTrue(edt(() -> ed.menu.playItem.isEnabled() && !ed.menu.stopItem.isEnabled()));
		assertEquals(0, ed.mixer.trackList.statusBar.selectedIndex);
		assertTimes(onsets(out, 440), 0, 1);
		assertTimes(onsets(out, 1000), 0.5, 1.5);
	}

	@Test
	public void playLoopRepeatsUntilStop() throws Exception {
		// With the old file deleted, heard() waits for the new recording.
		out.delete();
		click(ed.menu.playLoopItem);
		// Five seconds of looping at 2 s a pass sound toneA at 0, 1, 2, 3 and 4 s at least, so
		// five onsets is the minimum, the i-th at i seconds.
		Thread.sleep(5000);
		click(ed.menu.stopItem);
		heard();
		List<Double> a = onsets(out, 440);
		assertTrue(a.toString(), a.size() >= 5);
		for (int i = 0; i < a.size(); i++)
			assertEquals(a.toString(), i * 1.0, a.get(i), 0.015);
		assertEquals(0.5, onsets(out, 1000).get(0), 0.015);
	}

	@Test
	public void mixOfFourLoopsWritesEightSeconds() throws Exception {
		File f = mix(4);
		assertEquals(ed.format.getSampleRate(), 44100f, 0);
		AudioInputStream in = AudioSystem.getAudioInputStream(f);
		// 4 loops × 2 s = 8 s of frames at 44100 Hz, with the 440 Hz hits on whole seconds and the
		// 1000 Hz hits on half seconds.
		assertEquals(8.0, in.getFrameLength() / 44100.0, 0.001);
		in.close();
		assertTimes(onsets(f, 440), 0, 1, 2, 3, 4, 5, 6, 7);
		assertTimes(onsets(f, 1000), 0.5, 1.5, 2.5, 3.5, 4.5, 5.5, 6.5, 7.5);
		assertEquals(2, ed.project.getTrack(0).waveforms.size()); // the later loops' copies are gone
	}

	@Test
	public void tempoMovesTheBeatsToTheNewGridAndUndoMovesThemBack() throws Exception {
		// At 60 bpm a step lasts 1/4 s, so 16 steps take 4 s and each beat keeps its step: step 8
		// moves from 1 s to 2 s and step 12 from 1.5 s to 3 s, so the mix has 1000 Hz hits at 1
		// and 3 s.
		tempo(60);
		assertEquals(4.0, ed.mixer.trackList.getDuration(), 1e-9);
		assertEquals(2.0, ed.getTrack(0).getBeat(1).getGain(), 1e-9);
		assertEquals(3.0, ed.getTrack(1).getBeat(1).audioFile.position, 1e-9); // what plays moved too
		assertEquals(60, WaveformPanel.grid.tempo);
		assertTimes(onsets(mix(1), 1000), 1, 3);
		// A single undo restores the whole tempo change: beat times, the 2 s length and the status
		// bar's 120.
		click(ed.menu.undoItem);
		idle();
		assertEquals(1.0, ed.getTrack(0).getBeat(1).getGain(), 1e-9);
		assertEquals(2.0, ed.mixer.trackList.getDuration(), 1e-9);
		assertEquals(120, ed.mixer.trackList.statusBar.model.tempo);

		// 2/4 with ticks up to half notes: a step is a beat, the loop one bar (was one step and a crash)
		edt(() -> { ed.mixer.trackList.statusBar.setSelected(15);
			// The grid change goes to track 0, the shared grid and the status bar. The light was
			// set to 15 and must end on index 1, the last of 2 steps, and at 120 bpm the two-beat
			// bar lasts 1 s.
			BeatSettings g = new BeatSettings(); g.copyFrom(WaveformPanel.grid); g.setNumerator(2); g.noteValue = 2;
			ed.getTrack(0).applyGrid(g); WaveformPanel.grid.copyFrom(g); ed.mixer.trackList.statusBar.setModel(g);
			ed.updateTime(600); return null; });
		assertEquals(2, ed.mixer.trackList.statusBar.buttons.size());
		assertEquals(1.0, ed.mixer.trackList.getDuration(), 1e-9);
		assertEquals(1, edt(() -> ed.mixer.trackList.statusBar.selectedIndex).intValue());
	}

	@Test
	public void beatsAreAddedMovedAndRemovedWithUndo() throws Exception {
		addBeat(0, -8); // dropped left of the lane: no beat
		assertEquals(2, ed.getTrack(0).beats.size());
		moveBeat(0, 1, 2); // step 8 to step 10, snapped
		LoopPanel beat = ed.getTrack(0).getBeat(1);
		assertEquals(1.25, beat.getGain(), 1e-9);
		assertEquals(1.25, beat.audioFile.position, 1e-9);
		click(ed.menu.undoItem);
		idle();
		// The same panel object is read after undo, so undo moves that beat back rather than
		// replacing it.
		assertEquals(1.0, beat.getGain(), 1e-9);
		assertTimes(onsets(mix(1), 440), 0, 1); // heard where it was

		// A plain click, with no button mask, on track 2's remove button.
		edt(() -> { ed.mixer.trackControls.getTrack(1).removeBeatButton.dispatchEvent(new MouseEvent(
			ed.mixer.trackControls.getTrack(1).removeBeatButton, MouseEvent.MOUSE_CLICKED, 0, 0, 3, 3, 1, false, MouseEvent.BUTTON1)); return null; });
		assertEquals(1, ed.getTrack(1).beats.size()); // the last added, highlighted beat
		assertEquals(1, ed.project.getTrack(1).waveforms.size());
		click(ed.menu.undoItem);
		idle();
		// Undo restores the removed step 12 beat at 1.5 s; the second undo then takes back setup's
		// last addBeat, which leaves only the 0.5 s hit.
		assertEquals(2, ed.getTrack(1).beats.size());
		assertEquals(1.5, ed.getTrack(1).getBeat(1).getGain(), 1e-9);
		click(ed.menu.undoItem); // and the last beat added
		idle();
		assertEquals(1, ed.getTrack(1).beats.size());
		assertTimes(onsets(mix(1), 1000), 0.5);
	}

	@Test
	public void insertWaveConvertsToTheLoopFormat() throws Exception {
		File slow = new File(dir, "slow.wav");
		// One second of zero bytes at 22050 Hz, 8-bit mono, so only the format differs from the
		// loop's 44.1 kHz 16-bit.
		WaveFile w = new WaveFile(slow.getPath(), "rw", true, new javax.sound.sampled.AudioFormat(22050, 8, 1, false, false));
		w.writeSamples(new byte[22050], 22050);
		assertTrue(w.closeWithHeader());
		edt(() -> { ed.selectTrack(2); return null; });
		click(ed.menu.insertWaveItem);
		choose(slow);
		assertEquals("This file will be converted to the appropriate format", answer(-1));
		idle();
		File converted = ed.getTrack(2).audioFile;
		// The track plays a new file, not the chosen one, and its label shows that file's name.
		assertNotEquals(slow, converted);
		assertEquals(44100f, AudioSystem.getAudioFileFormat(converted).getFormat().getSampleRate(), 0);
		assertEquals(16, AudioSystem.getAudioFileFormat(converted).getFormat().getSampleSizeInBits());
		assertEquals(converted.getName(), ed.getTrack(2).fileLabel.getText());
	}

	@Test
	public void saveNewOpenGiveTheLoopBack() throws Exception {
		File loop = new File(dir, "a.loop");
		click(ed.menu.saveItem); // not saved yet: Save asks for a file
		choose(loop);
		idle();
		// After saving, CurvePoint.loopSaved is set, so New asks nothing.
		assertTrue(loop.exists() && CurvePoint.loopSaved);
		click(ed.menu.newItem); // saved: no question
		idle();
		assertEquals(0, ed.getTrack(0).beats.size());
		assertEquals(0, ed.project.getTrack(0).waveforms.size());
		assertEquals(3.0, ed.mixer.trackList.getDuration(), 1e-9); // 80 bpm again
		click(ed.menu.openItem);
		choose(loop);
		idle();
		assertEquals(2.0, ed.mixer.trackList.getDuration(), 1e-9);
		assertEquals(toneB, ed.getTrack(1).audioFile);
		assertEquals(1.5, ed.getTrack(1).getBeat(1).getGain(), 1e-9);
		assertEquals(2, ed.project.getTrack(1).waveforms.size());
		// The recent item's text has a two-character prefix before the file name.
		assertEquals(loop.getName(), ed.menu.getRecentItem(0).getText().substring(2));
		assertTimes(onsets(mix(1), 1000), 0.5, 1.5);

		addBeat(2, 3); // unsaved: Close asks, No discards
		click(ed.menu.closeItem);
		assertTrue(answer(1).contains("not been saved"));
		idle();
		assertEquals(0, ed.getTrack(1).beats.size());
		// Reopening from the recent item restores the two saved beats on track 1.
		click(ed.menu.getRecentItem(0));
		idle();
		assertEquals(2, ed.getTrack(1).beats.size());

		// a wave that is no longer 44.1 kHz is converted when the loop is opened (was: its bytes copied)
		File c = new File(dir, "c.wav");
		java.nio.file.Files.copy(toneA.toPath(), c.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		insert(2, c);
		// The saved loop refers to c.wav, which is then rewritten at 22050 Hz 16-bit stereo, so
		// the reopened loop must convert it.
		addBeat(2, 2);
		click(ed.menu.saveItem); // saved before: no question
		idle();
		c.delete();
		WaveFile w = new WaveFile(c.getPath(), "rw", true, new javax.sound.sampled.AudioFormat(22050, 16, 2, true, false));
		// 8820 bytes at 4 bytes a frame are 2205 frames, 0.1 s; converted to 44100 Hz they become
		// 4410 frames, within 10.
		w.writeSamples(new byte[8820], 8820); // 0.1 s
		assertTrue(w.closeWithHeader());
		click(ed.menu.openItem);
		choose(loop);
		assertTrue(answer(-1).contains("will be converted"));
		idle();
		File beat = new File(ed.getTrack(2).getBeat(0).audioFile.path);
		assertNotEquals(c, beat);
		assertEquals(44100f, AudioSystem.getAudioFileFormat(beat).getFormat().getSampleRate(), 0);
		assertEquals(4410, AudioSystem.getAudioFileFormat(beat).getFrameLength(), 10); // copied bytes: 2205
	}

	@Test
	public void theStripsStepLightsAndRulerScrollWithTheLanesAndTheViewSwitchesBack() throws Exception {
		edt(() -> { ((JViewport) ed.mixer.trackList.tracks.getParent()).setViewPosition(new Point(40, 120)); return null; });
		// Scrolling the lanes must move the controls' viewport to the same y, the step lights by
		// the same 40 pixels and the ruler by 40 / 30.
		assertEquals(120, ((JViewport) ed.mixer.trackControls.tracks.getParent()).getViewPosition().y);
		assertEquals(40, ed.mixer.trackList.statusBar.offset);
		assertEquals(40 / 30.0, ed.mixer.trackList.ruler.offset, 1e-9);
		// Switching to Multitrack brings back that view's menu bar and view 0; switching back
		// restores the loop menu bar and enables Play Loop in the shared transport.
		click(ed.menu.multitrackViewItem);
		idle();
		assertSame(wp.menu, host.getJMenuBar());
		assertEquals(0, CurvePoint.currentView);
		click(wp.menu.loopBuildingViewItem);
		idle();
		assertSame(ed.menu, host.getJMenuBar());
		assertTrue(host.transport.buttonPanel.playLoopButton.isEnabled());
	}
}
