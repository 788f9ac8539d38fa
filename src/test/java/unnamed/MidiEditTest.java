/*
 * Drives the MIDI roll view of one shared MediaPanel with real Swing mouse events and menu clicks,
 * then checks each edit by saving with Save As and parsing the written file with MidiSystem, while
 * undo is checked against the live sequence. MidiRollTest starts the view once, reopens its song
 * before every test and ends it after the class. Roll coordinates come from Settings2's pixels per
 * second and row height, and ticks read back from files are compared with a tolerance of about one
 * dragged pixel. Because the panel is shared, several tests put the tool, lane type or zoom back
 * at their end.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.swing.AbstractButton;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Editing in the MIDI roll view (notes, control events, tracks), each saved with Save As and read back with MidiSystem. */
public class MidiEditTest {

	/**
	 * Set once after MidiRollTest starts; every helper reaches the roll, menus, lanes and dialogs
	 * through it.
	 */
	static MediaPanel mp;

	@BeforeClass
	public static void start() throws Exception {
		MidiRollTest.start();
		mp = MidiRollTest.mp;
	}

	@AfterClass
	public static void end() throws Exception {
		MidiRollTest.end();
	}

	@Before
	public void fresh() throws Exception {
		// Set true before each reopen, so every test starts with this static flag in the same
		// state whatever the previous test left.
		CurvePoint.midiFileSaved = true;
		MidiRollTest.open(MidiRollTest.song);
	}

	/**
	 * Runs c on the event dispatch thread and returns its result; all reads and changes of Swing
	 * state below go through it.
	 */
	static <T> T edt(java.util.concurrent.Callable<T> c) throws Exception {
		return EffectDialogsTest.edt(c);
	}

	/**
	 * Answers the file chooser with a file in MidiRollTest.dir and waits for idle before parsing,
	 * so assertions see the bytes written to disk rather than the sequence in memory.
	 */
	static Sequence saveAs(String name) throws Exception {
		File f = new File(MidiRollTest.dir, name);
		MultitrackTest.click(mp.menu.saveAsItem);
		MultitrackTest.choose(f);
		MidiRollTest.idle();
		return MidiSystem.getSequence(f);
	}

	/** Ticks of the short events of a command (and first data byte, -1: any) on a track. */
	static List<Long> ticks(Track t, int command, int data1) {
		// Meta and sysex events are skipped; getCommand ignores the channel, and data1 < 0 accepts
		// any first byte. For example ticks(t, NOTE_ON, 62) lists the ticks of every note-on for
		// pitch 62, in track order.
		List<Long> l = new ArrayList<>();
		for (int i = 0; i < t.size(); i++)
			if (t.get(i).getMessage() instanceof ShortMessage) {
				ShortMessage m = (ShortMessage) t.get(i).getMessage();
				if (m.getCommand() == command && (data1 < 0 || m.getData1() == data1))
					l.add(t.get(i).getTick());
			}
		return l;
	}

	static void mouse(int id, int x, int y, int clicks) throws Exception {
		// The event goes straight to the note grid with the left button held, so x and y are the
		// grid's own coordinates.
		PianoRollPanel roll = mp.editor.noteGrid;
		edt(() -> { roll.dispatchEvent(new MouseEvent(roll, id, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, clicks, false, MouseEvent.BUTTON1)); return null; });
	}

	/** The roll point of a note's start (time s, pitch, track), scrolled into view. */
	static int[] at(double time, int pitch, int track) throws Exception {
		// Called to bring the note into view; its boolean result is not used here.
		MidiRollTest.noteAt(time, pitch, track);
		return edt(() -> {
			// Each pitch row is split into n lanes of height dh, one per track plus one, and n
			// grows while the last track's lane plus 8 pixels overflows the row. If the row were
			// 12 pixels with 2 tracks: n = 3, dh = 4, and 1 * 4 + 8 = 12 does not exceed 12, so
			// track 1's point sits 4 + 1 + 2 pixels below the row top.
			int tracks = mp.editor.noteGrid.player.sequence.getTracks().length, n = tracks + 1;
			double dh = Settings2.noteRowHeight / n;
			while ((tracks - 1) * dh + 8 > Settings2.noteRowHeight)
				dh = Settings2.noteRowHeight / ++n;
			return new int[] { (int) (time * Settings2.midiPixelsPerSecond) + 1, (int) ((127 - pitch) * Settings2.noteRowHeight + track * dh + dh / 4) + 2 };
		});
	}

	/**
	 * Asserts the editor's mode after the click; the states used here are point 0, move 2 and draw
	 * 3.
	 */
	static void tool(AbstractButton b, int state) throws Exception {
		MultitrackTest.click(b);
		MidiRollTest.idle();
		assertEquals(state, mp.editor.editMode.state);
	}

	static void undo() throws Exception {
		MultitrackTest.click(mp.menu.undoItem);
		MidiRollTest.idle();
	}

	/**
	 * Returns the first tempo meta event (type 0x51) on t, or null when the track has none.
	 */
	static MetaMessage tempo(Track t) {
		for (int i = 0; i < t.size(); i++)
			if (t.get(i).getMessage() instanceof MetaMessage && ((MetaMessage) t.get(i).getMessage()).getType() == 0x51)
				return (MetaMessage) t.get(i).getMessage();
		return null;
	}

	/**
	 * The live sequence, read after undo because saved files no longer reflect it.
	 */
	static Track track(int i) {
		return mp.editor.noteGrid.player.sequence.getTracks()[i];
	}

	@Test(timeout = 90000)
	public void aNoteMovedUpAThirdAndLaterIsSavedThereAndUndoPutsItBack() throws Exception {
		tool(MidiRollTest.host.transport.levelPanel.moveButton, 2);
		int[] d = at(0.6, 62, 0);
		// The drop point is the middle of pitch 65's row at 1.2 s.
		int y = (int) ((127 - 65) * Settings2.noteRowHeight + Settings2.noteRowHeight / 2), x = (int) (1.2 * Settings2.midiPixelsPerSecond);
		mouse(MouseEvent.MOUSE_PRESSED, d[0], d[1], 1);
		mouse(MouseEvent.MOUSE_DRAGGED, x, y, 1);
		mouse(MouseEvent.MOUSE_RELEASED, x, y, 1);
		MidiRollTest.idle();
		Track t = saveAs("moved.mid").getTracks()[0];
		assertEquals(0, ticks(t, ShortMessage.NOTE_ON, 62).size());
		List<Long> f = ticks(t, ShortMessage.NOTE_ON, 65);
		// Two note-ons at 65: the moved note and the song's own one at tick 1440.
		assertEquals(2, f.size());
		// Here 480 ticks last 0.6 s (the tempo checked in the retiming test), so 960 ticks is 1.2
		// s and one pixel is 480 / (0.6 * pixels per second) ticks; the delta allows that plus
		// one.
		assertEquals(960, f.get(0), 480 / (0.6 * Settings2.midiPixelsPerSecond) + 1);
		undo();
		assertEquals(List.of(480L), ticks(track(0), ShortMessage.NOTE_ON, 62));
		assertEquals(List.of(1440L), ticks(track(0), ShortMessage.NOTE_ON, 65));
		tool(MidiRollTest.host.transport.levelPanel.pointButton, 0);
	}

	@Test(timeout = 90000)
	public void aNoteDrawnAndOneRemovedAreSavedSoAndUndoRevertsBoth() throws Exception {
		tool(MidiRollTest.host.transport.levelPanel.drawButton, 3);
		int x = (int) (2.4 * Settings2.midiPixelsPerSecond) + 1, y = (int) ((127 - 70) * Settings2.noteRowHeight + Settings2.noteRowHeight / 2);
		MidiRollTest.noteAt(2.4, 70, 0);
		PianoRollPanel roll = mp.editor.noteGrid; // the click opens a modal dialog
		// invokeLater, because the click opens a modal dialog that would block edt(); window then
		// waits for the dialog to appear.
		javax.swing.SwingUtilities.invokeLater(() -> roll.dispatchEvent(new MouseEvent(roll, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1)));
		NoteEditDialog add = MultitrackTest.window(NoteEditDialog.class);
		// Track index 1 puts the note on the second track, which is where the saved file is
		// searched.
		edt(() -> { add.trackCombo.setSelectedIndex(1); add.okButton.doClick(); return null; });
		MidiRollTest.idle();
		tool(MidiRollTest.host.transport.levelPanel.pointButton, 0);
		// With the point tool a single click on the note at 1.2 s, pitch 64, selects it for Remove
		// Note.
		int[] e = at(1.2, 64, 0);
		mouse(MouseEvent.MOUSE_CLICKED, e[0], e[1], 1);
		MultitrackTest.click(mp.menu.removeNoteItem);
		MidiRollTest.idle();
		Sequence s = saveAs("added.mid");
		assertEquals(0, ticks(s.getTracks()[0], ShortMessage.NOTE_ON, 64).size());
		List<Long> a = ticks(s.getTracks()[1], ShortMessage.NOTE_ON, 70);
		assertEquals(1, a.size());
		// 1920 ticks is 2.4 s at 480 ticks per 0.6 s.
		assertEquals(1920, a.get(0), 480 / (0.6 * Settings2.midiPixelsPerSecond) + 1);
		// Undo runs newest first: the removal comes back at tick 960, then the drawn note goes.
		undo();
		assertEquals(List.of(960L), ticks(track(0), ShortMessage.NOTE_ON, 64));
		undo();
		assertEquals(0, ticks(track(1), ShortMessage.NOTE_ON, 70).size());
	}

	@Test(timeout = 90000)
	public void notePropertiesEditTheNoteInTheTopOctaveAndKeepTheVelocityInRange() throws Exception {
		int[] e = at(0, 60, 0);
		mouse(MouseEvent.MOUSE_CLICKED, e[0], e[1], 1);
		MultitrackTest.click(mp.menu.notePropertiesItem);
		NoteEditDialog d = MultitrackTest.window(NoteEditDialog.class);
		JFormattedTextField v = ((JSpinner.DefaultEditor) d.velocitySpinner.getEditor()).getTextField();
		edt(() -> {
			v.setText("200");
			// The spinner's formatter rejects 200, so commitEdit must throw and the velocity stays
			// at its old value.
			try { v.commitEdit(); fail("200 taken"); } catch (java.text.ParseException ex) { }
			d.tickField.setText("240");
			// Choosing A, then the top octave, then the one below shows the top octave cannot hold
			// A and that its G carries down an octave.
			d.noteCombo.setSelectedIndex(2); // A, which the top octave lacks
			d.octaveCombo.setSelectedIndex(10);
			d.octaveCombo.setSelectedIndex(9);
			assertEquals("G", d.noteCombo.getSelectedItem()); // the top octave's G, kept an octave lower
			d.octaveCombo.setSelectedIndex(10);
			d.noteCombo.setSelectedIndex(0); // G: the top key
			d.okButton.doClick();
			return null;
		});
		MidiRollTest.idle();
		Track t = saveAs("props.mid").getTracks()[0];
		// The top octave's G is note 127, moved to the typed tick 240.
		assertEquals(List.of(240L), ticks(t, ShortMessage.NOTE_ON, 127));
		// Every event at tick 240 keeps velocity 90, so the rejected 200 never reached the note.
		for (int i = 0; i < t.size(); i++)
			if (t.get(i).getTick() == 240)
				assertEquals(90, ((ShortMessage) t.get(i).getMessage()).getData2());
		undo();
		assertEquals(List.of(0L), ticks(track(0), ShortMessage.NOTE_ON, 60));
		assertEquals(0, ticks(track(0), ShortMessage.NOTE_ON, 127).size());
	}

	/** Clicks the control lane's toggle until it shows type. */
	static void laneType(int type) throws Exception {
		// Read by name from the editor, since the toggle is not reachable through a plain field
		// here.
		VolumePanel toggle = (VolumePanel) EffectDialogsTest.get(mp.editor, "modeToggle");
		// Each click moves the lane to another type; the loop stops at the one wanted, bounded by
		// the test timeout.
		while (edt(() -> mp.editor.controlStrip.controlType) != type)
			edt(() -> { toggle.dispatchEvent(new MouseEvent(toggle, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1)); return null; });
		// Waits 300 ms and then for idle before the lane's components are read.
		Thread.sleep(300);
		MidiRollTest.idle();
	}

	@Test(timeout = 90000)
	public void controlEventsEditedAndAddedAreSavedWithTheirValuesAndUndone() throws Exception {
		laneType(6); // tempo
		// The tempo lane holds one event, which is selected directly before Control Properties.
		assertEquals(1, (int) edt(() -> mp.editor.controlStrip.getComponentCount()));
		edt(() -> { ((TrackEvent) mp.editor.controlStrip.getComponent(0)).selected = true; return null; });
		MultitrackTest.click(mp.menu.controlPropertiesItem);
		TempoDialog tempo = MultitrackTest.window(TempoDialog.class);
		assertEquals("Bass", tempo.trackBox.getItemAt(1));
		edt(() -> { tempo.bpmSpinner.setValue(140); tempo.trackBox.setSelectedIndex(1); return null; });
		MultitrackTest.click(tempo.okButton);
		// Putting tempo on any track but the first brings this warning; option 0 goes on with the
		// move.
		assertTrue(MultitrackTest.answer(0).startsWith("It is recommended that tempo events are kept on the first track."));
		MidiRollTest.idle();
		laneType(4); // pitch bend
		// The playhead sets the time at which Add Control places the new pitch bend.
		edt(() -> { mp.editor.playhead.setValue(1.2); return null; });
		MultitrackTest.click(mp.menu.addControlItem);
		PitchBendDialog bend = MultitrackTest.window(PitchBendDialog.class);
		edt(() -> { bend.pitchSpinner.setValue(4096); bend.okButton.doClick(); return null; });
		MidiRollTest.idle();
		laneType(2); // program
		MultitrackTest.click(mp.menu.addControlItem);
		EventEditDialog program = MultitrackTest.window(EventEditDialog.class);
		edt(() -> { program.channelBox.setSelectedIndex(3); program.okButton.doClick(); return null; });
		MidiRollTest.idle();
		// The program lane shows only the one program change just added.
		assertEquals(1, (int) edt(() -> mp.editor.controlStrip.getComponentCount()));
		Sequence s = saveAs("controls.mid");
		MetaMessage m = tempo(s.getTracks()[1]); // moved to the track chosen in the dialog
		byte[] b = m.getData();
		// Tempo data is three bytes of microseconds per quarter note, so 6e7 divided by it gives
		// beats per minute.
		assertEquals(140, Math.round(6e7 / (((b[0] & 0xFF) << 16) | ((b[1] & 0xFF) << 8) | (b[2] & 0xFF))));
		ShortMessage pb = null;
		for (int i = 0; i < s.getTracks()[0].size(); i++)
			if (s.getTracks()[0].get(i).getMessage().getStatus() == ShortMessage.PITCH_BEND)
				pb = (ShortMessage) s.getTracks()[0].get(i).getMessage();
		// The spinner's 4096 is stored offset from the centre 8192, with data1 the low seven bits.
		assertEquals(8192 + 4096, pb.getData2() << 7 | pb.getData1()); // LSB first
		assertEquals(1, ticks(s.getTracks()[0], ShortMessage.PROGRAM_CHANGE, -1).size());
		for (int i = 0; i < s.getTracks()[0].size(); i++)
			if ((s.getTracks()[0].get(i).getMessage().getStatus() & 0xF0) == ShortMessage.PROGRAM_CHANGE)
				assertEquals(3, ((ShortMessage) s.getTracks()[0].get(i).getMessage()).getChannel()); // the channel chosen
		// Three undos reverse the program change, the pitch bend and the tempo edit, newest first.
		undo();
		undo();
		undo();
		assertEquals(0, ticks(track(0), ShortMessage.PITCH_BEND, -1).size());
		assertEquals(0, ticks(track(0), ShortMessage.PROGRAM_CHANGE, -1).size());
		// The song's original tempo bytes are back on the first track.
		assertArrayEquals(new byte[] { 0x09, 0x27, (byte) 0xC0 }, tempo(track(0)).getData());
		assertNull(tempo(track(1)));
		laneType(0);
	}

	static void lane(TrackEvent m, int id, int x, int clicks) throws Exception {
		// y is fixed at 6 inside the event's component and x is relative to its left edge.
		edt(() -> { m.dispatchEvent(new MouseEvent(m, id, 0, InputEvent.BUTTON1_DOWN_MASK, x, 6, clicks, false, MouseEvent.BUTTON1)); return null; });
	}

	@Test(timeout = 90000)
	public void aLaneEventDraggedLaterAndRemovedIsSavedSoAndTheRemovalUndone() throws Exception {
		laneType(0); // volume, at tick 0
		MultitrackTest.click(mp.menu.zoomInHorizontallyItem); // 45 pixels a second
		MidiRollTest.idle();
		tool(MidiRollTest.host.transport.levelPanel.moveButton, 2);
		TrackEvent m = edt(() -> (TrackEvent) mp.editor.controlStrip.getComponent(0));
		// Subtracting the event's own x makes the drag end at 1.2 s in grid pixels.
		int x = (int) (1.2 * Settings2.midiPixelsPerSecond) - edt(() -> m.getX());
		lane(m, MouseEvent.MOUSE_PRESSED, 6, 1);
		lane(m, MouseEvent.MOUSE_DRAGGED, x, 1);
		lane(m, MouseEvent.MOUSE_RELEASED, x, 1);
		assertEquals(1.2, edt(() -> m.time), 1 / Settings2.midiPixelsPerSecond);
		List<Long> v = ticks(saveAs("dragged.mid").getTracks()[0], ShortMessage.CONTROL_CHANGE, 7);
		assertEquals(1, v.size());
		// 960 ticks is 1.2 s at 480 ticks per 0.6 s.
		assertEquals(960, v.get(0), 480 / (0.6 * Settings2.midiPixelsPerSecond) + 1);
		tool(MidiRollTest.host.transport.levelPanel.pointButton, 0);
		// With the point tool a click on the event selects it for Remove Control.
		lane(m, MouseEvent.MOUSE_CLICKED, 6, 1);
		MultitrackTest.click(mp.menu.removeControlItem);
		MidiRollTest.idle();
		assertEquals(0, ticks(saveAs("removed.mid").getTracks()[0], ShortMessage.CONTROL_CHANGE, 7).size());
		undo();
		assertEquals(v, ticks(track(0), ShortMessage.CONTROL_CHANGE, 7));
		MidiRollTest.idle();
		// Scrolling the roll by one second of pixels should shift the lane by the same amount.
		edt(() -> { ((javax.swing.JViewport) mp.editor.gridContainer.getParent()).setViewPosition(new java.awt.Point((int) Settings2.midiPixelsPerSecond, 0)); return null; });
		MidiRollTest.idle(); // the roll scrolled by a second: the lane follows
		// The event at 1.2 s now sits 0.2 s from the left edge, less 6 pixels; at 45 pixels a
		// second that is 9 - 6 = 3, within 2.
		assertEquals(0.2 * Settings2.midiPixelsPerSecond - 6, edt(() -> mp.editor.controlStrip.getComponent(0).getX()), 2);
		// Zooming back out leaves the default scale for later tests.
		MultitrackTest.click(mp.menu.zoomOutHorizontallyItem);
		MidiRollTest.idle();
	}

	@Test(timeout = 90000)
	public void aTempoEditedOrRemovedInTheLaneRetimesTheDocumentAndUndoToo() throws Exception {
		laneType(6); // tempo
		MidiSequenceDoc doc = mp.editor.noteGrid.player;
		edt(() -> { ((TrackEvent) mp.editor.controlStrip.getComponent(0)).selected = true; return null; });
		MultitrackTest.click(mp.menu.controlPropertiesItem);
		TempoDialog tempo = MultitrackTest.window(TempoDialog.class);
		edt(() -> { tempo.bpmSpinner.setValue(140); tempo.okButton.doClick(); return null; });
		MidiRollTest.idle();
		// 140 per minute at 480 ticks a quarter note is 60 / 140 / 480 seconds per tick.
		assertEquals(60.0 / 140 / 480, doc.secondsPerTick, 1e-9);
		MultitrackTest.click(mp.menu.removeControlItem);
		// Removing the first tempo event brings this warning, answered with option 0.
		assertTrue(MultitrackTest.answer(0).startsWith("You are removing a control event at the beginning"));
		MidiRollTest.idle();
		assertEquals(0.5 / 480, doc.secondsPerTick, 1e-12); // no tempo event: 120 per minute
		undo();
		assertEquals(60.0 / 140 / 480, doc.secondsPerTick, 1e-9);
		undo();
		// The second undo restores the song's own 0.6 s per quarter note.
		assertEquals(0.6 / 480, doc.secondsPerTick, 1e-12);
		edt(() -> { ((TrackEvent) mp.editor.controlStrip.getComponent(0)).selected = true; return null; });
		MultitrackTest.click(mp.menu.controlPropertiesItem);
		TempoDialog typed = MultitrackTest.window(TempoDialog.class);
		// The tempo field takes microseconds per quarter note: 520000 gives 0.52 / 480 seconds per
		// tick, about 115.4 per minute.
		edt(() -> { typed.tempoField.setText("520000"); typed.tempoField.postActionEvent(); typed.okButton.doClick(); return null; });
		MidiRollTest.idle();
		assertEquals(0.52 / 480, doc.secondsPerTick, 1e-12); // not a whole number a minute, kept as typed
		edt(() -> { ((TrackEvent) mp.editor.controlStrip.getComponent(0)).selected = true; return null; });
		MultitrackTest.click(mp.menu.controlPropertiesItem);
		TempoDialog shown = MultitrackTest.window(TempoDialog.class);
		// Reopening shows the microseconds as typed, not rounded through a whole tempo.
		assertEquals("520000", edt(() -> shown.tempoField.getText()));
		edt(() -> { shown.cancelButton.doClick(); return null; });
		laneType(0);
	}

	@Test(timeout = 90000)
	public void addTrackAddsANamedTrackWithItsInstrumentAndRemoveWarnsAboutTempo() throws Exception {
		MultitrackTest.click(mp.menu.addTrackItem);
		AddTrackDialog d = MultitrackTest.window(AddTrackDialog.class);
		// The last instrument is percussion, which forces channel index 9 (channel 10) and
		// disables the instrument box.
		edt(() -> { d.instrumentBox.setSelectedIndex(d.instrumentNames.length - 1); return null; }); // Percussion: channel 10
		assertEquals(9, d.channelBox.getSelectedIndex());
		assertFalse(d.instrumentBox.isEnabled());
		// Setting the index in code still picks instrument 40, after channel 2 is chosen.
		edt(() -> { d.titleField.setText("Strings"); d.instrumentBox.setSelectedIndex(40); d.channelBox.setSelectedIndex(2); d.okButton.doClick(); return null; });
		MidiRollTest.idle();
		assertEquals("Strings", mp.trackNameView.trackList.getModel().getElementAt(2));
		Track t = saveAs("tracks.mid").getTracks()[2];
		// The new track opens with its name meta event, then its program change.
		assertEquals("Strings", new String(((MetaMessage) t.get(0).getMessage()).getData()));
		ShortMessage p = (ShortMessage) t.get(1).getMessage();
		assertEquals(ShortMessage.PROGRAM_CHANGE, p.getCommand());
		assertEquals(2, p.getChannel());
		assertEquals(40, p.getData1());
		// Undo removes the added track, leaving the song's two.
		undo();
		assertEquals(2, mp.editor.noteGrid.player.sequence.getTracks().length);
		MultitrackTest.click(mp.menu.removeTrackItem);
		ListSelectDialog list = MultitrackTest.window(ListSelectDialog.class);
		edt(() -> { ((AbstractButton) EffectDialogsTest.get(list, "okButton")).doClick(); return null; });
		// Removing a track that holds tempo asks first; option 1 declines, and the unchanged count
		// of two shows the track was kept.
		assertEquals("The track contains information about tempo. Do you want to continue?", MultitrackTest.answer(1));
		MidiRollTest.idle();
		assertEquals(2, mp.editor.noteGrid.player.sequence.getTracks().length);
	}

	@Test(timeout = 90000)
	public void theChannelButtonShowsOnlyTheChosenChannels() throws Exception {
		// The filter shows only channel index 1: the volume event and track 0's note at 60 hide,
		// while track 1's note at 48 stays.
		edt(() -> { mp.trackNameView.channelList.setSelectedIndex(1); return null; });
		MultitrackTest.click(mp.trackNameView.channelButton);
		Thread.sleep(300);
		MidiRollTest.idle();
		assertTrue(mp.trackNameView.channelFilter);
		assertEquals(0, (int) edt(() -> mp.editor.controlStrip.getComponentCount())); // the volume event is on channel 1
		assertFalse(MidiRollTest.noteAt(0, 60, 0));
		assertTrue(MidiRollTest.noteAt(0, 48, 1));
		// A second click turns the filter off and the hidden note and event come back.
		MultitrackTest.click(mp.trackNameView.channelButton);
		Thread.sleep(300);
		MidiRollTest.idle();
		assertTrue(MidiRollTest.noteAt(0, 60, 0));
		assertEquals(1, (int) edt(() -> mp.editor.controlStrip.getComponentCount()));
	}
}
