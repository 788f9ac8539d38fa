/*
 * Builds one SplitHost window on the Swing event thread, with its home and audio output in a temp
 * directory, and switches it to the MIDI roll. The tests then check the roll's menus: view
 * switching, open, zoom and grid, save as, new, failing opens and the tempo setting. A two-track
 * MIDI file written by scale() is the fixture most tests open. Tests wait on the window through
 * idle(), which polls until no dialog shows and the note grid has a finished buffer, and noteAt()
 * checks a note by reading one pixel of that buffer. MidiPlayTest reuses start(), end() and these
 * helpers.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.swing.JDialog;
import javax.swing.JMenuItem;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The MIDI roll view through MediaPanel as SplitHost creates it, on the stand-in sound device, under Xvfb. */
public class MidiRollTest {

	static File dir, song;
	static SplitHost host;
	static MediaPanel mp;
	/**
	 * The C major scale up from middle C, one pitch per quarter note in scale().
	 */
	static final int[] SCALE = { 60, 62, 64, 65, 67, 69, 71, 72 };

	@BeforeClass
	public static void start() throws Exception {
		dir = Files.createTempDirectory("midiroll").toFile();
		// Both properties are set before Preferences2 and SplitHost are created, so anything they
		// read from these properties points into the temp directory.
		System.setProperty("user.home", dir.getPath());
		System.setProperty("orinj.stub.out", new File(dir, "out.wav").getPath());
		song = scale(new File(dir, "scale.mid"));
		CurvePoint.store = new Preferences2();
		// Created and shown through edt, then switched from the wave panel's menu to the MIDI roll
		// view.
		host = edt(() -> new SplitHost());
		edt(() -> { host.setVisible(true); return null; });
		mp = host.mediaPanel;
		edt(() -> { host.wavePanel.menu.midiRollViewItem.doClick(); return null; });
	}

	@Before
	public void saved() {
		// Each test starts with the MIDI file counted as saved; the New test sets this false
		// itself to get the prompt.
		CurvePoint.midiFileSaved = true;
	}

	@AfterClass
	public static void end() throws Exception {
		edt(() -> { host.dispose(); return null; });
	}

	/** Two tracks at a tempo of 100 (0.6 s a quarter note): "Scale" plays C major in quarters, "Bass" holds C3. */
	static File scale(File f) throws Exception {
		// 480 ticks per quarter note, so each scale step of 480 ticks lasts one quarter.
		Sequence s = new Sequence(Sequence.PPQ, 480);
		Track t = s.createTrack(), b = s.createTrack();
		// Set-tempo meta event (type 0x51) at tick 0; its three bytes are microseconds per quarter
		// note, most significant first.
		t.add(new MidiEvent(new MetaMessage(0x51, new byte[] { 0x09, 0x27, (byte) 0xC0 }, 3), 0));
		// Type 3 meta events name the tracks.
		t.add(new MidiEvent(new MetaMessage(0x03, "Scale".getBytes(), 5), 0));
		b.add(new MidiEvent(new MetaMessage(0x03, "Bass".getBytes(), 4), 0));
		for (int i = 0; i < SCALE.length; i++) {
			// Each note starts at i*480 and stops 400 ticks later, leaving a gap before the next:
			// the fourth note, 65, runs from tick 1440 to 1840.
			t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, SCALE[i], 90), i * 480));
			t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, SCALE[i], 0), i * 480 + 400));
		}
		t.add(new MidiEvent(new ShortMessage(ShortMessage.CONTROL_CHANGE, 0, 7, 100), 0)); // volume
		t.add(new MidiEvent(new ShortMessage(ShortMessage.CONTROL_CHANGE, 0, 1, 20), 0)); // modulation
		// The Bass note is on channel 1 and is held for 1920 ticks, four quarters.
		b.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 1, 48, 90), 0));
		b.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 1, 48, 0), 1920));
		// File type 1 keeps the two tracks separate.
		MidiSystem.write(s, 1, f);
		return f;
	}

	static <T> T edt(java.util.concurrent.Callable<T> c) throws Exception {
		return EffectDialogsTest.edt(c);
	}

	/** Waits until no dialog shows and the roll is drawn. */
	static void idle() throws Exception {
		// Up to 400 polls 25 ms apart, about 10 s. The window counts as idle only after five polls
		// in a row find no JDialog showing and the note grid not rendering with a buffer, and any
		// busy poll resets the count.
		for (int t = 0, quiet = 0; t < 400; t++) {
			boolean open = false;
			for (Window w : Window.getWindows())
				open |= w.isShowing() && w instanceof JDialog;
			quiet = !open && edt(() -> !mp.editor.noteGrid.rendering && mp.editor.noteGrid.buffer != null) ? quiet + 1 : 0;
			if (quiet > 4)
				return;
			Thread.sleep(25);
		}
		fail("still busy");
	}

	static void open(File f) throws Exception {
		MultitrackTest.click(mp.menu.openItem);
		MultitrackTest.choose(f);
		idle();
	}

	/** Sequencer > Markers > Add. */
	static void marker(double time, String label) throws Exception {
		MultitrackTest.click(mp.menu.addMarkerItem);
		MarkerPropertiesDialog props = MultitrackTest.window(MarkerPropertiesDialog.class);
		// Fills the dialog's time and comment and presses OK in one event-thread call.
		edt(() -> { props.timeField.setSeconds(time); props.commentArea.setText(label); props.okButton.doClick(); return null; });
		idle();
	}

	/** Whether the roll's buffer shows a note's start at a time (s) and pitch on a track (its row as the model lays it out). */
	static boolean noteAt(double time, int pitch, int track) throws Exception {
		PianoRollPanel roll = mp.editor.noteGrid;
		// Scrolls the pitch's row into view, from 50 pixels above it, so the buffer covers that
		// area.
		edt(() -> { roll.scrollRectToVisible(new Rectangle(0, (int) ((127 - pitch) * Settings2.noteRowHeight) - 50, 10, 100)); return null; });
		Thread.sleep(100);
		// Renders again after the scroll, then waits for idle so the buffer is finished before it
		// is read.
		edt(() -> { roll.startRendering(); return null; });
		Thread.sleep(100);
		idle();
		return edt(() -> {
			// Splits a row into n = tracks + 1 slices, adding slices until the last track's slice
			// plus 8 pixels fits: with two tracks and a row of 12, n = 3 gives dh = 4, and 4 + 8
			// is not more than 12, so n stays 3.
			int tracks = roll.player.sequence.getTracks().length, n = tracks + 1;
			double dh = Settings2.noteRowHeight / n;
			while ((tracks - 1) * dh + 8 > Settings2.noteRowHeight)
				dh = Settings2.noteRowHeight / ++n;
			int x = (int) (time * Settings2.midiPixelsPerSecond) - roll.scrollX;
			// Moves down into the note's row by its track's slice, a quarter slice more and 4
			// pixels, then takes off the scroll offset; x is the note's start time in pixels.
			int y = (int) ((127 - pitch) * Settings2.noteRowHeight + track * dh + dh / 4) + 4 - roll.scrollY;
			// A note start counts only if that pixel is exactly ColorPalette's bright green.
			return roll.buffer.getRGB(x, y) == ColorPalette.getBrightGreen().getRGB();
		});
	}

	@Test
	public void viewItemsSwitchBetweenMultitrackAndTheRoll() throws Exception {
		edt(() -> { mp.menu.multitrackViewItem.doClick(); return null; });
		// 0 is the multitrack view's value of CurvePoint.currentView, and the wave panel's menu
		// bar is then on the host.
		assertEquals(0, CurvePoint.currentView);
		assertSame(host.wavePanel.menu, host.getJMenuBar());
		edt(() -> { host.wavePanel.menu.midiRollViewItem.doClick(); return null; });
		assertEquals(3, CurvePoint.currentView);
		assertSame(mp.menu, host.getJMenuBar());
		assertSame(mp.content, host.splitPane.getTopComponent());
	}

	@Test
	public void openShowsTheNotesAtTheirPitchesAndTimesAndTheTrackNames() throws Exception {
		open(song);
		MidiSequenceDoc doc = mp.editor.noteGrid.player;
		assertEquals(Arrays.asList("Scale", "Bass"), doc.trackNames);
		assertEquals(2, mp.trackNameView.trackList.getModel().getSize());
		assertEquals("Bass", mp.trackNameView.trackList.getModel().getElementAt(1));
		// 0.6 s per quarter over 480 ticks gives 0.00125 s per tick.
		assertEquals(0.6 / 480, doc.secondsPerTick, 1e-12);
		for (int i = 0; i < SCALE.length; i++)
			assertTrue("note " + SCALE[i], noteAt(i * 0.6, SCALE[i], 0));
		assertTrue(noteAt(0, 48, 1));
		// Pitch 62 starts at 0.6 s, so no note starts at 0.3 s.
		assertFalse(noteAt(0.3, 62, 0));
		// the control lane shows the volume event, not the modulation one
		for (int t = 0; t < 200 && edt(() -> mp.editor.controlStrip.getComponentCount()) == 0; t++)
			Thread.sleep(25);
		// An extra wait, so a late second lane would be counted.
		Thread.sleep(300);
		assertEquals(1, (int) edt(() -> mp.editor.controlStrip.getComponentCount()));
		// Opening puts the file first in the recent list; its menu item's text is two characters
		// longer than the file name.
		assertEquals(song.getPath(), CurvePoint.store.recentViewPaths.get(0));
		assertEquals(song.getName().length() + 2, mp.menu.getRecentItem(0).getText().length());
	}

	@Test
	public void zoomAndGridItemsChangeTheRoll() throws Exception {
		open(song);
		// Kept so the test can check that zooming out brings both values back.
		double px = Settings2.midiPixelsPerSecond, key = Settings2.noteRowHeight;
		MultitrackTest.click(mp.menu.zoomInHorizontallyItem);
		idle();
		// Each zoom-in step multiplies by 1.5.
		assertEquals(px * 1.5, Settings2.midiPixelsPerSecond, 1e-9);
		assertTrue(noteAt(3 * 0.6, 65, 0));
		MultitrackTest.click(mp.menu.zoomInVerticallyItem);
		idle();
		assertEquals(key * 1.5, Settings2.noteRowHeight, 1e-9);
		// The keyboard is tall enough for all 128 pitches at the new row height.
		assertEquals((int) (128 * Settings2.noteRowHeight), mp.editor.keyboard.getPreferredSize().height);
		assertTrue(noteAt(2 * 0.6, 64, 0));
		MultitrackTest.click(mp.menu.eighthNoteGridItem);
		idle();
		assertEquals(8, Settings2.gridSize);
		assertTrue(mp.menu.eighthNoteGridItem.isSelected());
		assertFalse(mp.menu.quarterNoteGridItem.isSelected());
		// a grid line every eighth note at the ruler's tempo
		assertEquals(Settings2.midiPixelsPerSecond * mp.editor.volumeEditor.settings.beatDuration / 1e6 / 2, Settings2.gridSpacing, 1e-9);
		MultitrackTest.click(mp.menu.zoomOutHorizontallyItem);
		MultitrackTest.click(mp.menu.zoomOutVerticallyItem);
		// Settings2 keeps these values for later tests, so the quarter grid and zoom are put back.
		MultitrackTest.click(mp.menu.quarterNoteGridItem);
		idle();
		assertEquals(px, Settings2.midiPixelsPerSecond, 1e-9);
		assertEquals(key, Settings2.noteRowHeight, 1e-9);
	}

	@Test
	public void saveAsWritesTheSameEventsAndAKmiThatBringsTheMarkersBack() throws Exception {
		open(song);
		marker(1.5, "verse");
		File saved = new File(dir, "copy.mid");
		MultitrackTest.click(mp.menu.saveAsItem);
		MultitrackTest.choose(saved);
		idle();
		// Save As also writes a .kmi beside the .mid, which holds the markers.
		assertTrue(new File(dir, "copy.kmi").exists());
		Track[] a = MidiSystem.getSequence(song).getTracks(), b = MidiSystem.getSequence(saved).getTracks();
		assertEquals(a.length, b.length);
		for (int t = 0; t < a.length; t++) {
			assertEquals(a[t].size(), b[t].size());
			for (int i = 0; i < a[t].size(); i++) {
				// Each event's tick and raw bytes must match the source's.
				assertEquals(a[t].get(i).getTick(), b[t].get(i).getTick());
				assertArrayEquals(a[t].get(i).getMessage().getMessage(), b[t].get(i).getMessage().getMessage());
			}
		}
		File kept = new File(dir, "kept.mid");
		// A 3-byte file sits at the target name; if it is still 3 bytes afterwards, nothing was
		// written over it.
		Files.write(kept.toPath(), new byte[] { 1, 2, 3 });
		MultitrackTest.click(mp.menu.saveAsItem);
		MultitrackTest.choose(kept);
		assertTrue(MultitrackTest.answer(-1).contains("already exists")); // closed without Yes: nothing is saved over
		idle();
		assertEquals(3, kept.length());
		MultitrackTest.click(mp.menu.newItem);
		idle();
		// New drops the marker, then opening the saved file brings back the one marker at 1.5 s
		// from copy.kmi.
		assertEquals(0, mp.editor.controllerEditor.getComponentCount());
		open(saved);
		assertEquals(1, mp.editor.controllerEditor.getComponentCount());
		TriangleMarker m = (TriangleMarker) mp.editor.controllerEditor.getComponent(0);
		assertEquals(1.5, m.value, 1e-9);
		assertEquals("verse", m.label);
	}

	@Test
	public void newGivesAnEmptyRollAndDropsTheMidiUndo() throws Exception {
		open(song);
		marker(2.0, "intro");
		// Unsaved, so New must ask before dropping the document.
		CurvePoint.midiFileSaved = false;
		MultitrackTest.click(mp.menu.newItem);
		assertTrue(MultitrackTest.answer(1).contains("has not been saved"));
		idle();
		MidiSequenceDoc doc = mp.editor.noteGrid.player;
		assertEquals(1, doc.sequence.getTracks().length);
		assertEquals(1, doc.sequence.getTracks()[0].size()); // its end only
		assertNull(doc.sourceFile);
		assertEquals(Arrays.asList("Track 1"), doc.trackNames);
		assertFalse(noteAt(0, 60, 0));
		assertEquals(0, mp.editor.controllerEditor.getComponentCount());
		// The undo call for this document's work file returns false: New left no MIDI edit to
		// undo.
		assertFalse(edt(() -> CurvePoint.undoManager.undo((byte) 3, doc.workFile.getPath())));
	}

	@Test
	public void aMissingRecentFileIsReported() throws Exception {
		File gone = new File(dir, "gone.mid");
		// Adds a file that does not exist to the recent list and rebuilds the menu from it.
		edt(() -> { CurvePoint.store.addRecentView(gone); mp.menu.populateRecentFiles(CurvePoint.store, mp); return null; });
		MultitrackTest.click(mp.menu.getRecentItem(0));
		assertEquals("The specified file cannot be found", MultitrackTest.answer(-1));
		MultitrackTest.click(mp.menu.openItem);
		MultitrackTest.choose(gone);
		assertEquals("The specified file cannot be found", MultitrackTest.answer(-1));
		// Neither failure leaves the roll without a sequence.
		assertNotNull(mp.editor.noteGrid.player.sequence);
	}

	@Test
	public void aFileThatIsNotMidiIsReportedAndTheDocumentStays() throws Exception {
		open(song);
		MidiSequenceDoc doc = mp.editor.noteGrid.player;
		File bad = new File(dir, "bad.mid");
		Files.write(bad.toPath(), "not MIDI".getBytes());
		MultitrackTest.click(mp.menu.openItem);
		MultitrackTest.choose(bad);
		assertEquals("Cannot open the file", MultitrackTest.answer(-1));
		idle();
		// The failed open changes neither the document nor the recent list.
		assertSame(doc, mp.editor.noteGrid.player);
		assertEquals(song.getPath(), CurvePoint.store.recentViewPaths.get(0));
	}

	@Test
	public void tempoItemWarnsAndSetsTheRulerAndGrid() throws Exception {
		MultitrackTest.click(mp.menu.tempoTimeSignatureItem);
		SettingsDialog d = MultitrackTest.window(SettingsDialog.class);
		// 600000 in the tempo field gives 0.6 s per beat; the grid spacing checked below is pixels
		// per second times 0.6 times 4 over gridSize, so with gridSize 8 there is a line every 0.3
		// s.
		edt(() -> { d.frequencyField.setText("600000"); return null; });
		MultitrackTest.click(d.okButton);
		// The warning is closed before idle() runs, since idle() counts a showing dialog as busy.
		assertTrue(MultitrackTest.answer(-1).startsWith("The MIDI parameters may differ"));
		idle();
		assertEquals(Settings2.midiPixelsPerSecond * 0.6 * 4 / Settings2.gridSize, Settings2.gridSpacing, 1e-9);
	}
}
