/*
 * Shows the control or meta events of one kind from a MIDI sequence as marker components, and lets
 * the user add, drag, edit and delete them. setSequence stores the sequence and queues run on the
 * Swing event thread, which rebuilds every marker and the track-name list. Mouse handlers, the
 * edit dialog, addMarker and removeSelectedMarker then change the sequence's tracks and the
 * components together. They store undo records and clear CurvePoint.midiFileSaved. A tempo change
 * also recomputes secondsPerTick and asks the owning piano roll to re-time playback and redraw.
 * Only one marker is selected at a time.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public final class MarkerTrackPanel extends JPanel implements MouseListener, MouseMotionListener, Runnable
{
	/**
	 * Time in seconds at the panel's left edge; a mouse x maps to scrollOffset + x /
	 * Settings2.midiPixelsPerSecond seconds.
	 */
	double scrollOffset = 0.0;
	/**
	 * Indexed by MIDI channel 0 to 15. setSequence sets every entry back to true, and addMarker
	 * puts new events on the lowest enabled channel.
	 */
	public boolean[] channelEnabled;		// a bitmask of all the channels we accept
	// 0 volume, 1 pan, 2 program change, 3 channel pressure, 4 pitch bend,
	// 5 time signature, 6 tempo, 7 key signature
	int controlType = 0;

	/**
	 * Its state field picks what the mouse does: 2 lets a press drag a marker and 3 lets a press
	 * on the empty panel add one. 0, 1 and 3 get the default cursor on markers, and any other
	 * value gets the move cursor.
	 */
	SavedState editTool;

	/**
	 * Set by mousePressed in drag mode and cleared in mouseReleased; while it is set, mouseDragged
	 * moves only this marker's time.
	 */
	private TrackEvent draggedMarker = null;

	private TrackEvent spareMarkerA = null;
	private TrackEvent spareMarkerB = null;
	private TrackEvent spareMarkerC = null;
	private TrackEvent spareMarkerD = null;
	private TrackEvent spareMarkerE = null;
	private TrackEvent spareMarkerF = null;
	private TrackEvent spareMarkerG = null;
	private TrackEvent spareMarkerH = null;
	/**
	 * Holds the tracks all edits write into; when it is null, every edit method shows an error and
	 * returns false.
	 */
	Sequence sequence = null;

	/**
	 * True while run rebuilds the components, so paintComponent draws nothing from a half-filled
	 * panel.
	 */
	private boolean loading;
	/**
	 * One name per track of the sequence, in track order, so the dialogs' track lists line up with
	 * track indexes; run rebuilds it.
	 */
	private Vector trackNames;
	/**
	 * Seconds per MIDI tick, set by updateTickDuration; marker times are ticks times this value,
	 * and new ticks are seconds divided by it.
	 */
	private double secondsPerTick = 0;
	/**
	 * Snaps a pixel x to a beat time in seconds, or returns a negative value when no beat is
	 * found; it is null until set from outside and must be set before mouse presses in add mode or
	 * drags.
	 */
	BeatGrid timeScale;
	/**
	 * Last snapped position from timeScale, in seconds, not ticks.
	 */
	private double dragTick = 0;		// stores the beat position the mouse is dragged to

	/**
	 * Mouse listener of the enclosing view, attached to every marker beside this panel so both see
	 * clicks on markers.
	 */
	private MouseListener parentListener;
	/**
	 * Gives access to the player, whose timing and work-file path are used, and to startRendering
	 * after tempo changes.
	 */
	private PianoRollPanel projectHolder;

	// constructor
//----------------------------------------------------------------------------------------------------
	public MarkerTrackPanel(MouseListener parentMouse, PianoRollPanel parentObject)
	{
		// All sixteen channels start enabled, so a fresh panel shows matching events from every
		// channel.
		channelEnabled = new boolean[16];
		for (int i = 0; i < 16; ++i)
			channelEnabled[i] = true;
		// Reset here and computed again by updateTickDuration when a load runs.
		secondsPerTick = 0.0;

		// Starts the edit-tool state at SavedState's default.
		editTool = new SavedState();
		setToolTipText("Use to add and modify MIDI controls");

      // create layout manager here
		setLayout(new NoteMarkerLayout(this));
		// Stays null until set from outside; the mouse handlers need it.
		timeScale = null;

		parentListener = parentMouse;
		projectHolder = parentObject;
	}

	// raw, unoptimized load code
	//----------------------------------------------------------------------------------------------------
	final public synchronized void run() // one load at a time: two at once mixed their events
	{
		if (sequence == null)
			return;

		// Set before removeAll so paintComponent skips drawing until the new markers are in place.
		loading = true;
		removeAll();
		// Computed before the markers are built, because setEvent turns each event's tick into
		// seconds with secondsPerTick.
		updateTickDuration();

		// traverse all tracks in the sequence and load all events that match display
		// parameters
		Track[] trackList = sequence.getTracks();
		for (int trackNum = 0; trackNum < trackList.length; trackNum++)
		{
			for (int eventNum = 0; eventNum < trackList[trackNum].size(); eventNum++)
			{
				MidiEvent event = trackList[trackNum].get(eventNum);
				// Types 0 to 4 are channel messages compared by status nibble and channel. Types 5
				// to 7 are meta messages, compared by full status byte and meta type.
				if (controlType < 5)
				{
					// Splits the status byte: 0xB3 gives command 0xB0 and channel 3. A meta status
					// of 0xFF gives command 0xF0 and channel 15, so it is rejected here whenever
					// statusCodes holds a channel command.
					int command = event.getMessage().getStatus() & 0xF0;
					int channel = event.getMessage().getStatus() & 0x0F;
					if (channelEnabled[channel] && command == MidiConstants.statusCodes[controlType])
					{
						ShortMessage message = (ShortMessage) event.getMessage();
						// Volume and pan share one controller status, so types 0 and 1 also check
						// the controller number in data1; program change, pressure and pitch bend
						// need only the status.
						if (controlType > 1 || message.getData1() == MidiConstants.dataCodes[controlType])
						{
							// create a low-level event for the drawing component
							TrackEvent temp = new TrackEvent();
							// The marker keeps the event object itself, not a copy, so later tick
							// changes through the marker change the sequence too.
							temp.setEvent(event, secondsPerTick, trackNum);
							// Each marker gets three listeners: the parent's for outside handling,
							// and this panel's click and motion handlers for select, edit and
							// drag.
							temp.addMouseListener(parentListener);
							temp.addMouseListener(this);
							temp.addMouseMotionListener(this);
							if (editTool.state == 0)
								temp.setCursor(SavedState.defaultCursor);
							else if (editTool.state == 3)
								temp.setCursor(SavedState.defaultCursor);
							else if (editTool.state == 1)
								temp.setCursor(SavedState.defaultCursor);
							else
								temp.setCursor(SavedState.moveCursor);
							add(temp);
						}
					}
				}
				else
				{
					// we're loading markers
					int status = event.getMessage().getStatus();
					// Meta events all share status 0xFF, so the meta type checked next is what
					// tells tempo, time signature and key signature apart.
					if (status == MidiConstants.statusCodes[controlType])
					{
						MetaMessage message = (MetaMessage) event.getMessage();
						// The event has already matched a meta status, so this cast to MetaMessage
						// holds.
						if (message.getType() == MidiConstants.dataCodes[controlType])
						{
							// create a low-level event for the drawing component
							TrackEvent temp = new TrackEvent();
							temp.setEvent(event, secondsPerTick, trackNum);
							temp.addMouseListener(parentListener);
							temp.addMouseListener(this);
							temp.addMouseMotionListener(this);
							if (editTool.state == 0)
								temp.setCursor(SavedState.defaultCursor);
							else if (editTool.state == 3)
								temp.setCursor(SavedState.defaultCursor);
							else if (editTool.state == 1)
								temp.setCursor(SavedState.defaultCursor);
							else
								temp.setCursor(SavedState.moveCursor);
							add(temp);
						}
					}
				}
			}
		}

		// select only the first marker
		boolean markerSelected = false;
		int numComponents = getComponentCount();
		for (int i = 0; i < numComponents; i++)
		{
			if (getComponent(i).getClass() == TrackEvent.class)
			{
				if (!markerSelected)
				{
					markerSelected = true;
					TrackEvent temp = (TrackEvent) getComponent(i);
					temp.selected = true;
				}
				else
				{
					TrackEvent temp = (TrackEvent) getComponent(i);
					temp.selected = false;
				}
			}
		}

		// Computed again after loading; the sequence has not changed since the first call, so the
		// result is the same.
		updateTickDuration();

		// read the track names from here
		trackNames = new Vector(0);
		if (sequence != null)
		{
			// Looks for the first 0x03 (track name) meta event in each track; tracks without one
			// get a default name.
			for (int i = 0; i < sequence.getTracks().length; i++)
			{
				Track track = sequence.getTracks()[i];
				boolean found = false;
				String nameString = null;
				for (int j = 0; j < track.size() && !found; j++)
				{
					MidiEvent event = track.get(j);
					int status = event.getMessage().getStatus();
					// Only meta events carry a name; other status bytes are skipped.
					if (status == 0xFF)
					{
						// getMessage returns the whole meta message: 0xFF, the type, a length,
						// then the text. Dropping 3 bytes assumes a one-byte length. For a name
						// "Bass", bytes FF 03 04 B a s s give a 4-byte value.
						byte[] data = event.getMessage().getMessage();
						if (data[1] == 0x03)
						{
							byte[] value = new byte[data.length - 3];
							for (int k = 0; k < value.length; k++)
								value[k] = data[k + 3];
							nameString = new String(value);
							found = true;
						}
					}
				}
				// With no name event found, track index 0 becomes "Track 1", index 1 "Track 2",
				// and so on.
				if (nameString == null)
				{
					String string1 = new String("Track ");
					string1 += Integer.toString(i + 1);
					nameString = string1;
				}
				trackNames.add(nameString);
			}
		}

		// Cleared only at the end of run, so painting stays off for the whole rebuild.
		loading = false;
		// revalidate makes the layout place the new markers before the repaint draws them.
		revalidate();
		repaint();
	}

   // we finish entire setup of the track and issue repaints, etc.
	//----------------------------------------------------------------------------------------------------
	public final void setSequence(Sequence input)
	{
		// Setting a new sequence always re-enables all 16 channels, replacing any mask restored by
		// readState.
		sequence = input;
		channelEnabled = new boolean[16];
		for (int i = 0; i < channelEnabled.length; i++)
			channelEnabled[i] = true;
		// The reload is queued, not run here, so the components still show the old sequence when
		// this method returns.
		startLoading();
	}

	/**
	 * Returns the first selected marker in component order, or null. Class equality is used, so
	 * subclasses of TrackEvent are not counted as markers.
	 */
	private TrackEvent getSelectedMarker()
	{
		int count = getComponentCount();
		for (int i = 0; i < count; i++)
		{
			if (getComponent(i).getClass() != TrackEvent.class)
				continue;
			TrackEvent temp = (TrackEvent) getComponent(i);
			if (temp.selected)
				return (TrackEvent) getComponent(i);
		}
		return null;
	}

	// get the tick length here
	//----------------------------------------------------------------------------------------------------
	private void updateTickDuration()
	{
		// With no sequence, 1.0 keeps later divisions by secondsPerTick away from zero.
		if (sequence == null)
		{
			secondsPerTick = 1.0;
			return;
		}
		float divisionType = sequence.getDivisionType();
		int resolution = sequence.getResolution();

		// In PPQ timing the resolution is ticks per quarter note, so seconds per tick is
		// microseconds per quarter over (resolution times one million).
		if (divisionType == Sequence.PPQ)
		{
			// Used when track 0 has no tempo event.
			int microsecondsPerQuarter = 500000;

			boolean tempoFound = false;
			// Only the first tempo event of track 0 counts; later tempo changes do not affect this
			// single ratio.
			if (sequence.getTracks().length > 0)
			{
				Track track = sequence.getTracks()[0];
				for (int i = 0; i < track.size() && !tempoFound; i++)
				{
					MidiEvent event = track.get(i);
					int status = event.getMessage().getStatus();
					if (status == 0xFF)
					{
						MetaMessage message = (MetaMessage) event.getMessage();
						if (message.getType() == 0x51)
						{
							byte[] data = message.getData();
							// The three data bytes form a big-endian 24-bit number: bytes 01 02 03
							// give 0x010203 = 66051 microseconds per quarter. The & 0xFF stops
							// bytes above 0x7F from turning negative.
							microsecondsPerQuarter = (data[0] & 0xFF);
							microsecondsPerQuarter <<= 8;
							microsecondsPerQuarter += (data[1] & 0xFF);
							microsecondsPerQuarter <<= 8;
							microsecondsPerQuarter += (data[2] & 0xFF);
							tempoFound = true;
						}
					}
				}
			}
			// With 500000 microseconds per quarter and resolution 480, this gives 500000 /
			// 480000000 ≈ 0.00104 seconds per tick.
			secondsPerTick = microsecondsPerQuarter / (resolution * 1000000.0);
		}
		else if (divisionType == Sequence.SMPTE_24)
			secondsPerTick = 1 / (resolution * 24.0);
		else if (divisionType == Sequence.SMPTE_25)
			secondsPerTick = 1 / (resolution * 25.0);
		else if (divisionType == Sequence.SMPTE_30)
			secondsPerTick = 1 / (resolution * 30.0);
		else if (divisionType == Sequence.SMPTE_30DROP)
			secondsPerTick = 1 / (resolution * 30.0);
	}

	// editing begins here -- since this is an editable area
	final public void mouseClicked(MouseEvent e)
	{
		// Clicks on the bare panel are ignored here; only marker components select.
		if ((e.getSource().getClass() != TrackEvent.class))
			return;

		// select this marker and deselect everything else
		TrackEvent select = (TrackEvent) e.getSource();
		// The clicked marker is selected and every other marker is cleared, which keeps a single
		// selection for getSelectedMarker.
		select.selected = true;
		int numComponents = getComponentCount();
		for (int i = 0; i < numComponents; i++)
		{
			if (select == getComponent(i))
				continue;
			if (getComponent(i).getClass() != TrackEvent.class)
				continue;
			TrackEvent temp = (TrackEvent) getComponent(i);
			temp.selected = false;
		}

		revalidate();
		repaint();
		// A double click opens the dialog, and the selection was set just before, so the dialog
		// edits the marker that was clicked.
		if (e.getClickCount() > 1)
			showEditDialog();
	}

	final public void mouseEntered(MouseEvent e)
	{
	}

	final public void mouseExited(MouseEvent e)
	{
	}

	final public void mousePressed(MouseEvent e)
	{
		// In drag mode a press only records the marker; the move itself happens in mouseDragged
		// and is written to the sequence in mouseReleased.
		if ((e.getSource().getClass() == TrackEvent.class) &&
				 (editTool.state == 2))
			draggedMarker = (TrackEvent) e.getSource();
		else if ((e.getSource() == this) && (editTool.state == 3))
		{
			// Despite its name this is seconds: scrollOffset 1.0, x 200 and 100 pixels per second
			// give 3.0 s. A beat position, when found, replaces it.
			double tick = scrollOffset + (e.getX() / Settings2.midiPixelsPerSecond);
			dragTick = timeScale.findBeatPosition(e.getX());
			if (dragTick >= 0)
				tick = dragTick;
			// Seconds become ticks here: 3.0 s at 0.001 s per tick gives tick 3000, which is
			// truncated toward zero.
			addMarker((long) (tick / secondsPerTick), true);
		}
	}

	final public void mouseReleased(MouseEvent e)
	{
		// Only a marker grabbed in drag mode is written back; other releases do nothing.
		if (draggedMarker != null)
		{
			// apply the current beat position to the current marker
			draggedMarker.event.setTick((long) (draggedMarker.time / secondsPerTick));
			if (sequence != null)
			{
				// Remove and add again so the track re-places the event by its new tick; a
				// javax.sound.midi Track does not re-sort when a tick changes, and refuses to add
				// an event it already holds.
				sequence.getTracks()[draggedMarker.track].remove(draggedMarker.event);
				sequence.getTracks()[draggedMarker.track].add(draggedMarker.event);
			}
			draggedMarker = null;
			CurvePoint.midiFileSaved = false;
		}
	}

	final public void mouseDragged(MouseEvent e)
	{
		if (draggedMarker != null)
		{
			// The event x is relative to the marker, so adding the marker's left edge gives a
			// panel x for snapping.
			dragTick = timeScale.findBeatPosition(e.getX() + draggedMarker.getBounds().x);
			// A negative result means no beat was found; the free time from the pixel position is
			// used instead.
			if (dragTick >= 0)
				draggedMarker.time = dragTick;
			else
				draggedMarker.time = scrollOffset + (e.getX() + draggedMarker.getBounds().x) / Settings2.midiPixelsPerSecond;
			// Only the marker's time changes while dragging; revalidate lets the layout move the
			// component to match.
			revalidate();
			repaint();
		}
	}

	final public void mouseMoved(MouseEvent e)
	{
	}

	final public void startLoading()
	{
		// run always executes later on the Swing event thread, after pending events, never on the
		// caller's thread.
		SwingUtilities.invokeLater(this);
	}

	final public void paintComponent(Graphics g)
	{
		// draw whatever normal components we have here
		if (loading)
			return;
		super.paintComponent(g);
	}

	/**
	 * Finds the marker whose time is closest to input's time, with ties going to the one earlier
	 * in component order. For input at 2.0 s and markers at 1.5 s and 3.0 s, the distances are 0.5
	 * and 1.0, so 1.5 s wins. Callers remove input first so it cannot match itself.
	 */
	private TrackEvent findNearestMarker(TrackEvent input)
	{
		int numComponents = getComponentCount();
		int nearestComponent = 0;
		double nearestDistance = 0;

		if (numComponents > 0)
		{
			// find nearest component as we traverse the list of components
			for (int i = 0; i < numComponents; i++)
			{
				// Seeds the search with the first marker's distance, so the strict comparison
				// below only switches for a strictly closer marker.
				if (getComponent(i).getClass() == TrackEvent.class)
				{
					nearestComponent = i;
					nearestDistance = Math.abs(input.time - ((TrackEvent) getComponent(i)).time);
					break;
				}
			}
			for (int i = 0; i < numComponents; i++)
			{
				if (getComponent(i).getClass() != TrackEvent.class)
					continue;
				double distance = Math.abs(input.time - ((TrackEvent) getComponent(i)).time);
				if (distance < nearestDistance)
				{
					nearestDistance = distance;
					nearestComponent = i;
				}
			}
			return (TrackEvent) getComponent(nearestComponent);
		}
		else
			return null;
	}

	// opens the properties dialog for the selected marker
	public final boolean showEditDialog()
	{
		// Always returns false, whether the dialog is confirmed, cancelled or not shown; callers
		// can't tell an edit from a cancel.
		if (sequence == null)
		{
			JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot obtain MIDI sequence", "MIDI Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		TrackEvent target = getSelectedMarker();
		if (target == null)
		{
			JOptionPane.showMessageDialog(this, "There are no selected markers", "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// the event as it is before the dialog changes it, for the undo
		MidiEvent original = new MidiEvent((MidiMessage) target.event.getMessage().clone(), target.event.getTick());
		// Track index before the dialog, needed to move the event if the user picks another track.
		int from = target.track;
		switch (controlType)
		{
			case 0:
			{
				VolumeEventDialog dialog = new VolumeEventDialog(target, trackNames, secondsPerTick);
				dialog.setModal(true);
				dialog.setLocationRelativeTo(this);
				dialog.setVisible(true);
				if (dialog.confirmed)
				{
					// we need to remove the original item from the sequence -- we
					// check to make sure it still exists in the first place

					// create and post a new event pairing the marker and track events

					// reset the track
					target.track = dialog.trackCombo.getSelectedIndex();
					// editDone must come before reinsertEvent: it moves the event into the chosen
					// track first, so reinsertEvent finds it there and puts it back in tick order.
					editDone(target, original, from);
					reinsertEvent(sequence.getTracks()[target.track], target.event);
					CurvePoint.midiFileSaved = false;
					revalidate();
					repaint();
				}
				break;
			}
			case 1:
			{
				PanEventDialog dialog = new PanEventDialog(target, trackNames, secondsPerTick);
				dialog.setModal(true);
				dialog.setLocationRelativeTo(this);
				dialog.setVisible(true);
				if (dialog.confirmed)
				{
					target.track = dialog.trackBox.getSelectedIndex();
					editDone(target, original, from);
					reinsertEvent(sequence.getTracks()[target.track], target.event);
					CurvePoint.midiFileSaved = false;
					revalidate();
					repaint();
				}
				break;
			}
			case 2:
			{
				EventEditDialog dialog = new EventEditDialog(target, trackNames, secondsPerTick);
				dialog.setModal(true);
				dialog.setLocationRelativeTo(this);
				dialog.setVisible(true);
				if (dialog.confirmed)
				{
					target.track = dialog.trackBox.getSelectedIndex();
					editDone(target, original, from);
					reinsertEvent(sequence.getTracks()[target.track], target.event);
					CurvePoint.midiFileSaved = false;
					revalidate();
					repaint();
				}
				break;
			}
			case 3:
			{
				ChannelPressureDialog dialog = new ChannelPressureDialog(target, trackNames, secondsPerTick);
				dialog.setModal(true);
				dialog.setLocationRelativeTo(this);
				dialog.setVisible(true);
				if (dialog.confirmed)
				{
					target.track = dialog.trackBox.getSelectedIndex();
					editDone(target, original, from);
					reinsertEvent(sequence.getTracks()[target.track], target.event);
					CurvePoint.midiFileSaved = false;
					revalidate();
					repaint();
				}
				break;
			}
			case 4:
			{
				PitchBendDialog dialog = new PitchBendDialog(target, trackNames, secondsPerTick);
				dialog.setModal(true);
				dialog.setLocationRelativeTo(this);
				dialog.setVisible(true);
				if (dialog.accepted)
				{
					target.track = dialog.trackBox.getSelectedIndex();
					editDone(target, original, from);
					reinsertEvent(sequence.getTracks()[target.track], target.event);
					CurvePoint.midiFileSaved = false;
					revalidate();
					repaint();
				}
				break;
			}
			case 5:
			{
				TimeSignatureDialog dialog = new TimeSignatureDialog(target, trackNames, secondsPerTick);
				dialog.setModal(true);
				dialog.setLocationRelativeTo(this);
				dialog.setVisible(true);
				if (dialog.accepted)
				{
					target.track = dialog.trackBox.getSelectedIndex();
					editDone(target, original, from);
					reinsertEvent(sequence.getTracks()[target.track], target.event);
					CurvePoint.midiFileSaved = false;
					revalidate();
					repaint();
				}
				break;
			}
			case 6:
			{
				TempoDialog dialog = new TempoDialog(target, trackNames, secondsPerTick);
				dialog.setModal(true);
				dialog.setLocationRelativeTo(this);
				dialog.setVisible(true);
				if (dialog.confirmed)
				{
					target.track = dialog.trackBox.getSelectedIndex();
					editDone(target, original, from);
					reinsertEvent(sequence.getTracks()[target.track], target.event);
					CurvePoint.midiFileSaved = false;
					// A tempo change alters seconds per tick, so the panel, the player's timing
					// and the piano roll's rendering are all recomputed.
					updateTickDuration();
					if (projectHolder.player != null)
						projectHolder.player.updateTiming();
					projectHolder.startRendering();
					revalidate();
					repaint();
				}
				break;
			}
			case 7:
			{
				KeySignatureDialog dialog = new KeySignatureDialog(target, trackNames, secondsPerTick);
				dialog.setModal(true);
				dialog.setLocationRelativeTo(this);
				dialog.setVisible(true);
				if (dialog.confirmed)
				{
					target.track = dialog.trackCombo.getSelectedIndex();
					editDone(target, original, from);
					reinsertEvent(sequence.getTracks()[target.track], target.event);
					CurvePoint.midiFileSaved = false;
					revalidate();
					repaint();
				}
				break;
			}

			// A controlType outside 0 to 7 opens no dialog.
			default:
				break;
		}
		return false;
	}

	// adds a marker into the sequence and the marker panel -- what it does here is just
	// creates an event and calls an appropriate dialog to set values before inserting
	// it
	// records the undo of an edited event (as it was before the dialog) and moves it to the track chosen in the dialog
	private void editDone(TrackEvent target, MidiEvent original, int from)
	{
		// The record keeps the old event, the source track and the destination track. Its event
		// field points at the live event, so undo can find the edited object.
		EditRecord edit = new EditRecord(original, sequence.getTracks()[from], sequence.getTracks()[target.track]);
		edit.event = target.event;
		// The undo is stored before the track move; the player's work-file path goes with it when
		// a player exists, or null when none does.
		CurvePoint.undoManager.storeUndo(new Object[]{edit}, "Undo Marker Properties", (byte) 3, projectHolder.player != null ?
						new String(projectHolder.player.workFile.getPath()) : null);
		// Moves the event only when the track changed, and adds it to the new track only if it was
		// really removed from the old one.
		if (from != target.track && sequence.getTracks()[from].remove(target.event))
			sequence.getTracks()[target.track].add(target.event);
	}

	/**
	 * Builds a default event of the current controlType at addTick, or at tick 0 when useTick is
	 * false, and shows the matching dialog. Only on confirm does it add the marker to the panel
	 * and the chosen track, select it and store an undo. A cancel discards the marker, changes
	 * nothing and returns false.
	 */
	public final boolean addMarker(long addTick, boolean useTick)
	{
		if (sequence == null)
		{
			JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot obtain MIDI sequence", "MIDI Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// create the marker track event here
		TrackEvent marker = new TrackEvent();
		// The new event goes on the lowest enabled channel; with no channel enabled it uses
		// channel 0.
		int systemChannel = 0;
		for (int i = 0; i < 16; i++)
		{
			if (channelEnabled[i])
			{
				systemChannel = i;
				break;
			}
		}

		// create an event and set it according to the broad type of event we're adding
		MidiEvent event = null;
		switch (controlType)
		{
			case 0: // volume
			{
				ShortMessage message = new ShortMessage();
				// 0xB0 plus the channel is a control change; controller 7 is channel volume, set
				// here to its top value of 127.
				int freeStatus = 0xB0 + systemChannel;
				try
				{
					message.setMessage(freeStatus, 7, 127);
				}
				catch (InvalidMidiDataException e)
				{
				}
				if (useTick)
					event = new MidiEvent(message, addTick);
				else
					event = new MidiEvent(message, 0);
				break;
			}
			case 1: // pan
			{
				ShortMessage message = new ShortMessage();
				int freeStatus = 0xB0 + systemChannel;
				try
				{
					// Controller 0x0a is pan; 64 is the middle of the 0 to 127 range.
					message.setMessage(freeStatus, 0x0a, 64);
				}
				catch (InvalidMidiDataException e)
				{
				}
				if (useTick)
					event = new MidiEvent(message, addTick);
				else
					event = new MidiEvent(message, 0);
				break;
			}
			case 2: // program change
			{
				ShortMessage message = new ShortMessage();
				int freeStatus = 0xC0 + systemChannel;
				try
				{
					// Program change to program 0; the second data byte is not used by this
					// message.
					message.setMessage(freeStatus, 0, 0);
				}
				catch (InvalidMidiDataException e)
				{
				}
				if (useTick)
					event = new MidiEvent(message, addTick);
				else
					event = new MidiEvent(message, 0);
				break;
			}
			case 3: // channel pressure
			{
				ShortMessage message = new ShortMessage();
				int freeStatus = 0xD0 + systemChannel;
				try
				{
					message.setMessage(freeStatus, 0x40, 0);
				}
				catch (InvalidMidiDataException e)
				{
				}
				if (useTick)
					event = new MidiEvent(message, addTick);
				else
					event = new MidiEvent(message, 0);
				break;
			}
			case 4: // pitch bend
			{
				ShortMessage message = new ShortMessage();
				int freeStatus = 0xE0 + systemChannel;
				try
				{
					// Pitch bend sends the low 7 bits first, then the high; 0 and 0x40 put the
					// 14-bit value at its center, 8192.
					message.setMessage(freeStatus, 0, 0x40);
				}
				catch (InvalidMidiDataException e)
				{
				}
				if (useTick)
					event = new MidiEvent(message, addTick);
				else
					event = new MidiEvent(message, 0);
				break;
			}
			case 5: // time signature
			{
				// Time-signature meta data in standard order: numerator, denominator as a power of
				// two, MIDI clocks per metronome click, and a fourth byte.
				byte[] bdata = new byte[4];
				bdata[0] = (byte) 4;
				bdata[1] = (byte) 2;
				bdata[2] = (byte) 24;
				bdata[3] = (byte) 0;
            MetaMessage message = new MetaMessage();
				try
				{
					message.setMessage(0x58, bdata, 4);
				}
				catch (InvalidMidiDataException e)
				{
				}
				if (useTick)
					event = new MidiEvent(message, addTick);
				else
					event = new MidiEvent(message, 0);
				break;
			}
			case 6: // tempo
			{
				// Three-byte tempo payload in microseconds per quarter note, read big-endian the
				// same way as in updateTickDuration.
				byte[] bdata = new byte[3];
				bdata[0] = 0x07;
				bdata[1] = (byte) 0xA1;
				bdata[2] = (byte) 0x20;
				MetaMessage message = new MetaMessage();
				try
				{
					message.setMessage(0x51, bdata, 3);
				}
				catch (InvalidMidiDataException e)
				{
				}
				if (useTick)
					event = new MidiEvent(message, addTick);
				else
					event = new MidiEvent(message, 0);
				break;
			}
			case 7: // key signature
			{
				// Key-signature meta data: sharps or flats count, then a major/minor flag.
				byte[] bdata = new byte[2];
				bdata[0] = (byte) 0;
				bdata[1] = (byte) 1;
				MetaMessage message = new MetaMessage();
				try
				{
					message.setMessage(0x59, bdata, 2);
				}
				catch (InvalidMidiDataException e)
				{
				}
				if (useTick)
					event = new MidiEvent(message, addTick);
				else
					event = new MidiEvent(message, 0);
				break;
			}
		}
		// for now, set track as the 0th -- this will change when the dialog returns true
		marker.setEvent(event, secondsPerTick, 0);

		// invoke the dialog here
		switch (controlType)
		{
			case 0:
			{
				VolumeEventDialog dialog = new VolumeEventDialog(marker, trackNames, secondsPerTick);
				dialog.setModal(true);
				dialog.setLocationRelativeTo(this);
				dialog.setVisible(true);
				if (dialog.confirmed)
				{
					// set the appropriate track here
					marker.track = dialog.trackCombo.getSelectedIndex();
					marker.addMouseListener(parentListener);
					marker.addMouseListener(this);
					marker.addMouseMotionListener(this);
					add(marker);
					// Track.add places the new event by its tick, so no reinsertEvent call is
					// needed for a fresh event.
					sequence.getTracks()[marker.track].add(marker.event);

					// select the marker explicitly -- again, only the new marker
					// is ever selected
					int numComponents = getComponentCount();
					for (int i = 0; i < numComponents; i++)
					{
						if (getComponent(i).getClass() != TrackEvent.class)
							continue;
						TrackEvent temp = (TrackEvent) getComponent(i);
						temp.selected = false;
					}
					marker.selected = true;
					// The undo record holds the marker component itself, so undoing can remove
					// both the component and its event.
					AddControlUndoEdit edit = new AddControlUndoEdit(this, (byte) 0);
					edit.note = marker;
					CurvePoint.undoManager.storeUndo(new Object[]{edit}, "Undo Add Control", (byte) 3, projectHolder.player != null ?
									new String(projectHolder.player.workFile.getPath()) : null);
					CurvePoint.midiFileSaved = false;
					revalidate();
					repaint();
					return true;
				}
				break;
			}
			case 1:
			{
				PanEventDialog dialog = new PanEventDialog(marker, trackNames, secondsPerTick);
				dialog.setModal(true);
				dialog.setLocationRelativeTo(this);
				dialog.setVisible(true);
				if (dialog.confirmed)
				{
					marker.track = dialog.trackBox.getSelectedIndex();
					marker.addMouseListener(parentListener);
					marker.addMouseListener(this);
					marker.addMouseMotionListener(this);
					add(marker);
					sequence.getTracks()[marker.track].add(marker.event);

					// set only the current marker to selected
					int numComponents = getComponentCount();
					for (int i = 0; i < numComponents; i++)
					{
						if (getComponent(i).getClass() != TrackEvent.class)
							continue;
						TrackEvent temp = (TrackEvent) getComponent(i);
						temp.selected = false;
					}
					marker.selected = true;
					AddControlUndoEdit edit = new AddControlUndoEdit(this, (byte) 0);
					edit.note = marker;
					CurvePoint.undoManager.storeUndo(new Object[]{edit}, "Undo Add Control", (byte) 3, projectHolder.player != null ?
									new String(projectHolder.player.workFile.getPath()) : null);
					CurvePoint.midiFileSaved = false;
					revalidate();
					repaint();
					return true;
				}
				break;
			}
			case 2:
			{
				EventEditDialog dialog = new EventEditDialog(marker, trackNames, secondsPerTick);
				dialog.setModal(true);
				dialog.setLocationRelativeTo(this);
				dialog.setVisible(true);
				if (dialog.confirmed)
				{
					marker.track = dialog.trackBox.getSelectedIndex();
					marker.addMouseListener(parentListener);
					marker.addMouseListener(this);
					marker.addMouseMotionListener(this);
					add(marker);
					sequence.getTracks()[marker.track].add(marker.event);

					// set only the current event to selected
					int numComponents = getComponentCount();
					for (int i = 0; i < numComponents; i++)
					{
						if (getComponent(i).getClass() != TrackEvent.class)
							continue;
						TrackEvent temp = (TrackEvent) getComponent(i);
						temp.selected = false;
					}
					marker.selected = true;
					AddControlUndoEdit edit = new AddControlUndoEdit(this, (byte) 0);
					edit.note = marker;
					CurvePoint.undoManager.storeUndo(new Object[]{edit}, "Undo Add Control", (byte) 3, projectHolder.player != null ?
									new String(projectHolder.player.workFile.getPath()) : null);
					CurvePoint.midiFileSaved = false;
					revalidate();
					repaint();
					return true;
				}
				break;
			}
			case 3:
			{
				ChannelPressureDialog dialog = new ChannelPressureDialog(marker, trackNames, secondsPerTick);
				dialog.setModal(true);
				dialog.setLocationRelativeTo(this);
				dialog.setVisible(true);
				if (dialog.confirmed)
				{
					marker.track = dialog.trackBox.getSelectedIndex();
					marker.addMouseListener(parentListener);
					marker.addMouseListener(this);
					marker.addMouseMotionListener(this);
					add(marker);
					sequence.getTracks()[marker.track].add(marker.event);

					// set only the current event to selected
					int numComponents = getComponentCount();
					for (int i = 0; i < numComponents; i++)
					{
						if (getComponent(i).getClass() != TrackEvent.class)
							continue;
						TrackEvent temp = (TrackEvent) getComponent(i);
						temp.selected = false;
					}
					marker.selected = true;
               AddControlUndoEdit edit = new AddControlUndoEdit(this, (byte) 0);
					edit.note = marker;
					CurvePoint.undoManager.storeUndo(new Object[]{edit}, "Undo Add Control", (byte) 3, projectHolder.player != null ?
									new String(projectHolder.player.workFile.getPath()) : null);
					CurvePoint.midiFileSaved = false;
					revalidate();
					repaint();
					return true;
				}
				break;
			}
			case 4:
			{
				PitchBendDialog dialog = new PitchBendDialog(marker, trackNames, secondsPerTick);
				dialog.setModal(true);
				dialog.setLocationRelativeTo(this);
				dialog.setVisible(true);
				if (dialog.accepted)
				{
					// set the appropriate track here
					marker.track = dialog.trackBox.getSelectedIndex();
					marker.addMouseListener(parentListener);
					marker.addMouseListener(this);
					marker.addMouseMotionListener(this);
					add(marker);
					sequence.getTracks()[marker.track].add(marker.event);

					// set only the current event to selected
					int numComponents = getComponentCount();
					for (int i = 0; i < numComponents; i++)
					{
						if (getComponent(i).getClass() != TrackEvent.class)
							continue;
						TrackEvent temp = (TrackEvent) getComponent(i);
						temp.selected = false;
					}
					marker.selected = true;
               AddControlUndoEdit edit = new AddControlUndoEdit(this, (byte) 0);
					edit.note = marker;
					CurvePoint.undoManager.storeUndo(new Object[]{edit}, "Undo Add Control", (byte) 3, projectHolder.player != null ?
									new String(projectHolder.player.workFile.getPath()) : null);
					CurvePoint.midiFileSaved = false;
					revalidate();
					repaint();
					return true;
				}
				break;
			}
			case 5:
			{
				TimeSignatureDialog dialog = new TimeSignatureDialog(marker, trackNames, secondsPerTick);
				dialog.setModal(true);
				dialog.setLocationRelativeTo(this);
				dialog.setVisible(true);
				if (dialog.accepted)
				{
					// set the appropriate track here
					marker.track = dialog.trackBox.getSelectedIndex();
					marker.addMouseListener(parentListener);
					marker.addMouseListener(this);
					marker.addMouseMotionListener(this);
					add(marker);
					sequence.getTracks()[marker.track].add(marker.event);

					// set only the current event to selected
					int numComponents = getComponentCount();
					for (int i = 0; i < numComponents; i++)
					{
						if (getComponent(i).getClass() != TrackEvent.class)
							continue;
						TrackEvent temp = (TrackEvent) getComponent(i);
						temp.selected = false;
					}
					marker.selected = true;
               AddControlUndoEdit edit = new AddControlUndoEdit(this, (byte) 0);
					edit.note = marker;
					CurvePoint.undoManager.storeUndo(new Object[]{edit}, "Undo Add Control", (byte) 3, projectHolder.player != null ?
									new String(projectHolder.player.workFile.getPath()) : null);
					CurvePoint.midiFileSaved = false;
					revalidate();
					repaint();
					return true;
				}
				break;
			}
			case 6:
			{
				TempoDialog dialog = new TempoDialog(marker, trackNames, secondsPerTick);
				dialog.setModal(true);
				dialog.setLocationRelativeTo(this);
				dialog.setVisible(true);
				if (dialog.confirmed)
				{
					// set the appropriate track here
					marker.track = dialog.trackBox.getSelectedIndex();
					marker.addMouseListener(parentListener);
					marker.addMouseListener(this);
					marker.addMouseMotionListener(this);
					add(marker);
					sequence.getTracks()[marker.track].add(marker.event);

					// set only the current event to selected
					int numComponents = getComponentCount();
					for (int i = 0; i < numComponents; i++)
					{
						if (getComponent(i).getClass() != TrackEvent.class)
							continue;
						TrackEvent temp = (TrackEvent) getComponent(i);
						temp.selected = false;
					}
					marker.selected = true;
               AddControlUndoEdit edit = new AddControlUndoEdit(this, (byte) 0);
					edit.note = marker;
					CurvePoint.undoManager.storeUndo(new Object[]{edit}, "Undo Add Control", (byte) 3, projectHolder.player != null ?
									new String(projectHolder.player.workFile.getPath()) : null);
					CurvePoint.midiFileSaved = false;
					// A new tempo event changes timing, so seconds per tick, the player and the
					// rendering are recomputed, as in the tempo edit path.
					updateTickDuration();
					if (projectHolder.player != null)
						projectHolder.player.updateTiming();
					projectHolder.startRendering();
					revalidate();
					repaint();
					return true;
				}
				break;
			}
			case 7:
			{
				KeySignatureDialog dialog = new KeySignatureDialog(marker, trackNames, secondsPerTick);
				dialog.setModal(true);
				dialog.setLocationRelativeTo(this);
				dialog.setVisible(true);
				if (dialog.confirmed)
				{
					// set the appropriate track here
					marker.track = dialog.trackCombo.getSelectedIndex();
					marker.addMouseListener(parentListener);
					marker.addMouseListener(this);
					marker.addMouseMotionListener(this);
					add(marker);
					sequence.getTracks()[marker.track].add(marker.event);

					// set only the current event to selected
					int numComponents = getComponentCount();
					for (int i = 0; i < numComponents; i++)
					{
						if (getComponent(i).getClass() != TrackEvent.class)
							continue;
						TrackEvent temp = (TrackEvent) getComponent(i);
						temp.selected = false;
					}
					marker.selected = true;
               AddControlUndoEdit edit = new AddControlUndoEdit(this, (byte) 0);
					edit.note = marker;
					CurvePoint.undoManager.storeUndo(new Object[]{edit}, "Undo Add Control", (byte) 3, projectHolder.player != null ?
									new String(projectHolder.player.workFile.getPath()) : null);
					CurvePoint.midiFileSaved = false;
					revalidate();
					repaint();
					return true;
				}
				break;
			}

			default:
				break;
		}
		// Reached on cancel or an unknown controlType; the created marker is not added anywhere.
		return false;
	}

	// removes the selected marker from the song and the visible component panel
	public final boolean removeSelectedMarker()
	{
		if (sequence == null)
		{
			JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot obtain MIDI sequence", "MIDI Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		TrackEvent marker = getSelectedMarker();
		if (marker == null)
		{
			JOptionPane.showMessageDialog(this, "There are no selected markers", "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// query the user if the removed marker is at tick 0
		if (marker.event.getTick() == 0)
		{
			Object[] options = {"Yes", "No"};
			int result = JOptionPane.showOptionDialog(this, "You are removing a control event at the beginning of the track.  Do you want to continue?", "Continue",
							 JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options,
							   options[1]);
			if (result == JOptionPane.NO_OPTION)
				return false;
		}
		// process undo first on the edit
		// note -- we only support a single removal for now
		RemoveControlUndoEdit edit = new RemoveControlUndoEdit(this, (byte) 0);
		edit.note = marker;
      CurvePoint.undoManager.storeUndo(new Object[]{edit}, "Undo Remove Control", (byte) 3, projectHolder.player != null ?
						new String(projectHolder.player.workFile.getPath()) : null);

		// Removes the event from its own track and the component from the panel; the marker object
		// keeps its event for the undo and for the tempo check below.
		sequence.getTracks()[marker.track].remove(marker.event);
		remove(marker);

		// find the nearest marker after removing this one and select it
		TrackEvent nearestMarker = findNearestMarker(marker);
		if (nearestMarker != null)
		{
			nearestMarker.selected = true;
			int numComponents = getComponentCount();
			for (int i = 0; i < numComponents; i++)
			{
				if (nearestMarker == getComponent(i))
					continue;
				if (getComponent(i).getClass() != TrackEvent.class)
					continue;
				TrackEvent temp = (TrackEvent) getComponent(i);
				temp.selected = false;
			}
		}
		CurvePoint.midiFileSaved = false;
		// re-render the tempo track stuff as well for the moment
		if (marker.event.getMessage().getStatus() == 0xFF)
		{
			MetaMessage msg = (MetaMessage) marker.event.getMessage();
			if (msg.getType() == 0x51)
			{
				updateTickDuration();
				if (projectHolder.player != null)
					projectHolder.player.updateTiming();
				projectHolder.startRendering();
			}
		}
		revalidate();
		repaint();
		return true;
	}

	// save and restore the panel settings
	public final boolean writeState(ObjectOutputStream out)
	{
		try
		{
			// Writes a double, an int, then exactly 16 booleans; readState must read them back in
			// this same order.
			out.writeDouble(scrollOffset);
			out.writeInt(controlType);
			for (int i = 0; i < 16; i++)
				out.writeBoolean(channelEnabled[i]);
		}
		catch (IOException e)
		{
			// On an IOException part of the state may already be written, and the stream is left
			// as it is.
			return false;
		}
		return true;
	}

	public final boolean readState(ObjectInputStream in)
	{
		try
		{
			// Fields are overwritten as they are read, so a failure partway leaves a mix of old
			// and new values. channelEnabled must already hold 16 entries.
			scrollOffset = in.readDouble();
			controlType = in.readInt();
			for (int i = 0; i < 16; i++)
				channelEnabled[i] = in.readBoolean();
		}
		catch (IOException e)
		{
			return false;
		}
		// Restoring controlType or the mask does not reload markers; that waits for the next run.
		revalidate();
		repaint();
		return true;
	}

	// removes the event and the events after it (except the last one) from the track
	// and adds them back, the event first
	private static void reinsertEvent(Track track, MidiEvent event)
	{
		int j;
		// Finds the event by identity (!=), not equals; if it is absent from the track, the method
		// returns with no change.
		for (j = 0; (j < track.size()) && (event != track.get(j)); j++)
			;
		if (j >= track.size())
		{
			// the event is not in this track
			return;
		}
		// repeat this operation until we reach and pop the event
		Vector temp = new Vector(0);
		// Starts just before the last event, so the final event stays in place; in a
		// javax.sound.midi Track that is the end-of-track meta event.
		int n = track.size() - 2;
		// Pops the events after the target from the back. With events e0 to e4 and the target at
		// index 1, e3 then e2 are removed into temp.
		while (n > j)
		{
			temp.add(track.get(n));
			track.remove(track.get(n));
			n--;
		}
		// now pop the current event and remake the rest of the events
		track.remove(track.get(j));
		track.add(event);
		n = 0;
		// Re-adds the saved events in the order they were popped; each add places the event by its
		// tick, so the track's order comes from the ticks, not from the order of the adds.
		while (n < temp.size())
			track.add((MidiEvent) temp.get(n++));
	}
}
