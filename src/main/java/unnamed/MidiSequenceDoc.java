/*
 * Keeps one MIDI sequence open for viewing and editing. Loading copies the source file into a
 * scratch file under the user's home folder and reads the sequence back from that copy. It then
 * derives seconds per tick, track names, per-channel program and track data, and track end times.
 * The methods that add or remove tracks rerun that same chain, in which updateTiming must come
 * before rebuildTrackEnds. paint walks each track in tick order and hands events to drawEvent,
 * which pairs note starts and ends through the shared pendingNotes list. selectEventAt, isSelected
 * and removeSelectedEvents share the selectedEvents list of NoteRef entries.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import javax.sound.midi.Instrument;
import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiFileFormat;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.swing.JOptionPane;

/**
 * An object of the MidiSequenceDoc contains the pointer to the current MIDI sequence object
 * and also contains all management logic of a MIDI sequence object.
 */
public final class MidiSequenceDoc extends MidiConstants {
	/**
	 * Scratch copy named KalMid in the user's home folder; the sequence is read from this copy,
	 * not from the source.
	 */
	public File workFile;
	public boolean[] channelEnabled;
	/**
	 * Path that saveSequence writes back to; null for the built-in default document.
	 */
	public File sourceFile;
	/**
	 * One name per track, in track order; filled by rebuildTrackNames.
	 */
	public Vector trackNames;
	/**
	 * End time in seconds, as a Double, of each track whose last event is an end-of-track meta
	 * event.
	 */
	public Vector trackEnds;
	private ChannelInfo[] channels;
	/**
	 * Converts ticks to seconds; computed by updateTiming and used by drawing, hit testing and
	 * track ends.
	 */
	public double secondsPerTick;
	public Sequence sequence;
	/**
	 * Note-ons already drawn but not yet paired with their end; paint clears it at the start of
	 * each track, so pairing never crosses tracks.
	 */
	public Vector pendingNotes = new Vector(0);
	/**
	 * NoteRef entries for the current selection; repeated selectEventAt hits keep appending to it.
	 */
	public Vector selectedEvents = new Vector(0);
	private boolean dirty;
	/**
	 * Colour that drawEvent restores after a highlighted event; paint sets it before drawing.
	 */
	public Color noteColor;
	public static final Color selectedColor = new Color(200,200,200);
	
	//Data structures for internal usage 
	private static int[] xPoints = new int[6];
	/**
	 * Scratch points for the program-change zigzag. Being static, they are reused by every
	 * instance, and drawEvent fills all six before each use.
	 */
	private static int[] yPoints = new int[6];

	/**
	 * If loading fails, sourceFile stays null and the track lists stay empty; dirty and noteColor
	 * start cleared either way.
	 */
	public MidiSequenceDoc(String inputSeqName, Preferences2 pref) {
		trackNames = new Vector(0);
		trackEnds = new Vector(0);
		sourceFile = null;
		if (loadFromPath(inputSeqName,pref)) {
			// The default document is loaded, but no source path is kept for it.
			if (inputSeqName.compareTo("../orange/default.mid")==0) {
				sourceFile = null;
			} else sourceFile = new File(inputSeqName);
		}
		this.dirty = false;
		this.noteColor = null;
	}

	/**
	 * Returns null before channels have been built, or for an index outside 0 to 15.
	 */
	public final ChannelInfo getChannel(int i) {
		if (channels == null) {
			return null;
		}
		if ((i >= 0) && (i < channels.length)) {
			return channels[i];
		} else {
			return null;
		}
	}

	/**
	 * Falls back to 0 when no channel is enabled, so a result of 0 does not prove that channel 0
	 * is enabled. Needs channelEnabled, which only a load creates.
	 */
	public final int firstEnabledChannel() {
		for (int i = 0; i < channelEnabled.length; i++) {
			if (channelEnabled[i]) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Returns the getTrackIndex value of the lowest enabled channel that has at least one track,
	 * or 0 when none qualifies. Assumes channels and channelEnabled both hold 16 entries.
	 */
	public final int firstInstrument() {
		for (int i = 0; i < 16; i++) {
			if (channelEnabled[i]) {
				if (channels[i].tracks.size() > 0) {
					return channels[i].getTrackIndex();
				}
			}
		}
		return 0;
	}

	/**
	 * Returns false when an IOException or InvalidMidiDataException escapes. Returns true once the
	 * sequence and all derived data have been rebuilt.
	 */
	private boolean loadFromPath(String inputSeqName, Preferences2 pref) {
		 String libPath;
		try {
			 String tmpFileName;
			Preferences2 pref2 = pref;
			// A separator is appended unless the home path already ends with one, so the scratch
			// name never merges into the last folder name.
			if (!(libPath = pref.userHome).endsWith(System.getProperty("file.separator"))) {
				libPath = libPath + File.separator;
			}
			tmpFileName = libPath+"KalMid";
			// Opening the stream creates or truncates the scratch file before the source is even
			// read.
			FileOutputStream bufFile = new FileOutputStream(tmpFileName);
			File mabFile = new File(inputSeqName);
			Sequence inputMidiSequence = null;
			MidiFileFormat mabFileFormat;
	        // Only a missing default file gets the empty sequence; any other path, including an
	        // existing default file, is read from disk.
	        if (inputSeqName.compareTo("../orange/default.mid")==0 && !mabFile.exists()) {
	        	// the empty document that default.mid holds: one track with only its end
	        	inputMidiSequence = new Sequence(Sequence.PPQ, 480);
	        	inputMidiSequence.createTrack();
	        } else if ((mabFileFormat = MidiSystem.getMidiFileFormat(mabFile)).getType() == 2) {
	            JOptionPane.showMessageDialog(CurvePoint.frame,
	                    "The MIDI file contains tracks designed to be played independently.  This MIDI file format is not supported by the applicaiton and may play incorrectly",
	                    "Warning", JOptionPane.WARNING_MESSAGE);
	        }
	        // When the empty sequence was built, the short-circuit skips reading from disk;
	        // otherwise the file is parsed here. Either way it is written out with the first file
	        // type MidiSystem reports for it.
	        if (inputMidiSequence != null || (inputMidiSequence = MidiSystem.getSequence(mabFile)) != null) {
	        	MidiSystem.write(inputMidiSequence,MidiSystem.getMidiFileTypes(inputMidiSequence)[0],bufFile);
	        }
	        bufFile.close();
	        workFile = new File(tmpFileName);
			// Reading back the written copy makes the in-memory sequence match what the scratch
			// file holds.
			this.sequence = MidiSystem.getSequence(this.workFile);
			// updateTiming has to come before rebuildTrackEnds, which multiplies ticks by
			// secondsPerTick. enableAllChannels follows rebuildChannels so that both arrays cover
			// 16 channels.
			updateTiming();
			rebuildTrackNames();
			rebuildChannels();
			enableAllChannels();
			rebuildTrackEnds();
		} catch (IOException ioe) {
			return false;
		} catch (InvalidMidiDataException e) {
			return false;
		}
		return true;
	}

	/**
	 * With no sequence, secondsPerTick becomes 1 so later multiplications still yield a number. A
	 * division type that matches none of the branches leaves the previous value in place.
	 */
	public final void updateTiming() {
		Track track1;
		if (sequence == null) {
			secondsPerTick = 1;
			return; 
		}
		// Division types are compared against the float constants of javax.sound.midi.Sequence: 0
		// for PPQ, and the frame rates for SMPTE, where 29.97 is SMPTE_30DROP.
		float timingMode = sequence.getDivisionType();
		int timingResolution = sequence.getResolution();
		if (timingMode == 0) { // PPQ
			// The default of 500000 microseconds per quarter, which is 120 beats per minute, holds
			// when track 0 has no tempo event.
			int tempo = 500000; // microseconds per quarter note
			int f = 0;
			if (sequence.getTracks().length > 0) {
				track1 = sequence.getTracks()[0];
				// Only the first set-tempo event in track 0 counts. f stops the scan once it is
				// found, so later tempo changes do not affect the conversion.
				for (int i=0; i<track1.size() && f==0;i++) {
					MidiEvent evt1;
					if ((evt1 = track1.get(i)).getMessage().getStatus() == 0xFF) {
						// This is a Meta event
						MetaMessage metaMessage;
						if ((metaMessage = (MetaMessage) evt1.getMessage()).getType() == 0x51) {
							// We have set-tempo MetaMessage
							byte[] data;
							// The three data bytes form a big-endian microseconds-per-quarter
							// value; for 07 A1 20 that is 7*65536 + 161*256 + 32 = 500000.
							data = metaMessage.getData();
	
							tempo = 0;
							tempo = (data[2]&0xff);
							tempo = tempo+((data[1]&0xff) << 8);
							tempo = tempo+((data[0]&0xff) << 16);
							f = 1;
						}
					}
				}
			}
			// Example: 500000 microseconds per quarter at 480 ticks per quarter gives 500000 /
			// (1000000 * 480), about 0.00104 seconds per tick, so tick 960 falls at 1.0 s.
			secondsPerTick = (double) tempo / (1000000.0 * timingResolution);
		} else if (timingMode == 24) { // SMPTE 24 frames per second
			// In SMPTE mode the resolution counts ticks per frame; 40 ticks at 25 frames per
			// second gives 1 / 1000, one millisecond per tick.
			secondsPerTick = 1.0 / (timingResolution * 24.0);
		} else if (timingMode == 25) { // SMPTE 25 frames per second
			secondsPerTick = 1.0 / (timingResolution * 25.0);
		} else if (timingMode == 30) { // SMPTE 30 frames per second
			secondsPerTick = 1.0 / (timingResolution * 30.0);
		} else if (timingMode == 29.97f) { // SMPTE 30 drop frame
			// The drop-frame rate is treated here as 30 whole frames per second.
			secondsPerTick = 1.0 / (timingResolution * 30.0);
		}
	}

	/**
	 * Produces exactly one name per track, so trackNames lines up with track indices; the first
	 * track-name meta event (type 03) of a track wins.
	 */
	private void rebuildTrackNames() {
		trackNames.setSize(0);

		if (this.sequence == null) {
			return;
		}

		for (int i = 0; i < sequence.getTracks().length; i++) {
			boolean b = false;
			Track track = sequence.getTracks()[i];
			String str1 = null;
			int j;
			for (j=0; j<track.size() && b==false;j++) {
				MidiEvent midiEvent;
				if ((midiEvent = track.get(j)).getMessage().getStatus() != 0xFF) {

				} else {
					byte[] msg;
					// Byte 1 of a meta message is its type. The text is taken from index 3 on,
					// past the status, type and length byte, and decoded with the platform default
					// charset.
					if ((msg = midiEvent.getMessage().getMessage())[1] == 0x03) {
						// This is track name
						byte[] bytes1 = new byte[msg.length-3];
						for (int k=0; k<bytes1.length; k++) {
							bytes1[k] = msg[k+3];
						}
						String text1 = new String(bytes1);
						str1 = text1;
						b = true;
					}
				}
			}
			// Unnamed tracks get a 1-based label; for example, the third track becomes Track 3.
			if (str1==null) {
				String str2 = new String("Track ");
				str1 = str2+Integer.toString(i+1);
			}
			this.trackNames.add(str1);
		}
	}

	/**
	 * Depends on secondsPerTick being current. A track whose last event is not end-of-track (meta
	 * type 2F) raises an error dialog and contributes no entry.
	 */
	public final void rebuildTrackEnds() {
		this.trackEnds.setSize(0);

		if (this.sequence == null)
			return;

		double d;
		for (int i = 0; i < sequence.getTracks().length; i++) {
			Track track1 = sequence.getTracks()[i];
			MidiEvent event1;
			if ((event1=track1.get(track1.size()-1)).getMessage().getStatus() != 0xFF) {
				JOptionPane.showMessageDialog(CurvePoint.frame, "No track end", "Error",
						JOptionPane.ERROR_MESSAGE);
			} else {
				byte[] msg;
				if ((msg = event1.getMessage().getMessage())[1] != 0x2F) {
					JOptionPane.showMessageDialog(CurvePoint.frame, "No track end", "Error",
							JOptionPane.ERROR_MESSAGE);
				} else {
					// Example: an end at tick 1920 with 0.00104 seconds per tick is stored as
					// about 2.0 seconds.
					d = (double)(event1.getTick()*this.secondsPerTick);
					this.trackEnds.add(new Double(d));
				}
			}
		}
	}

	/**
	 * Creates all 16 ChannelInfo objects before the null check, so getChannel works even without a
	 * sequence. Instrument names come from the default synthesizer; if it is unavailable, every
	 * non-percussion program is named None.
	 */
	private void rebuildChannels() {
		channels = new ChannelInfo[16];
		for (int i = 0; i < 16; i++) {
			channels[i] = new ChannelInfo(this);
		}
		Track track;
		Instrument[] instruments = null;
		try {
			instruments = MidiSystem.getSynthesizer().getAvailableInstruments();
		} catch (MidiUnavailableException e) {
			JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot obtain the MIDI instruments", "Error", 0);
		}

		if (sequence == null) {
			JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot obtain MIDI sequence", "MIDI Error", 0);
			return;
		}
		for (int i = 0; i < sequence.getTracks().length; i++) {
			track = sequence.getTracks()[i];
			for (int j = 0; j < track.size(); j++) {
				int k = track.get(j).getMessage().getStatus();
				// Program change: the low nibble is the channel, and data1 is the program number,
				// used as an index into the synthesizer's instrument list.
				if ((k & 0xF0) == 0xC0) { // Change program
					String str1;
					int l = k & 0x0F;
					// Channel index 9 is the General MIDI percussion channel, so its programs are
					// not looked up.
					if (l == 0x09) {
						str1 = new String("Percussion");
					} else {
						int m;
						m = ((ShortMessage) track.get(j).getMessage())
								.getData1();
						if (instruments != null) {
							if (m < instruments.length) {
								str1 = instruments[m].getName();
							} else {
								str1 = new String("None");
							}
						} else {
							str1 = new String("None");
						}
					}
					// Name and event are appended in track and tick order, so each channel's lists
					// hold its program changes in the order they are met.
					channels[l].instrumentNames.add(str1);
					channels[l].programEvents.add(track.get(j));
				}
				// Control change, program change, note off and note on each tie their track to the
				// channel; addTrack receives the track index once per such event.
				if (((k & 0xF0) == 0xB0) || ((k & 0xF0) == 0xC0)
						|| ((k & 0xF0) == 0x80) || ((k & 0xF0) == 0x90)) {
					channels[k & 0x0F].addTrack(i);
				}
			}
		}
	}

	/**
	 * Replaces the array, so any earlier per-channel choices are lost on every load or track
	 * change.
	 */
	private void enableAllChannels() {
		channelEnabled = new boolean[16];
		for (int i=0; i<channelEnabled.length; i++)
			channelEnabled[i] = true;
	}

	/**
	 * Draws a single event of the score.
	 * @param g graphics to draw on
	 * @param e event to draw
	 * @param y1 index of the current track
	 * @param x1 X coordinate of the viewport scroll. This one is used to create the effect that the viewport
	 * moves along the score.
	 * @param y2 Y coordinate of the viewport scroll.
	 * @param trackHeight Height of the current track
	 * @return always true
	 */
	public final boolean drawEvent(Graphics g, MidiEvent e, int y1, int x1, int y2, double trackHeight) {
		// The low nibble of the status is the channel; the high nibble is the event kind.
		int i5 = e.getMessage().getStatus();
		int i6 = i5 & 0xF0;
		int i7 = i5 & 0x0F;
		// Events on hidden channels draw nothing, yet still report success.
		if (!(channelEnabled[i7]))
			return true;
		// Assumes a channel message, which paint guarantees by passing only statuses below F0.
		int d1 = ((ShortMessage)e.getMessage()).getData1();
		int d2 = ((ShortMessage)e.getMessage()).getData2();
		int i8 = 0;		
		// i8 becomes the index of the first eventTypes entry equal to the kind, or 7 when none of
		// the first seven match, which lands in the default case.
		for (int i9=0;(i9<7)&&(i6!=eventTypes[i9]);i9++) {
			i8 = i8 + 1;	
		}
		
		//Convert time in seconds to X pixel coordinates
		int xdraw = -x1 + (int)(e.getTick()*secondsPerTick*Settings2.midiPixelsPerSecond);
		
		//variables for the selected events
		boolean ev_selected = false;
		// drawn records whether a pending note was closed. The x computed above is seconds times
		// pixels per second, minus the scroll: tick 960 at 0.00104 s per tick and 100 pixels per
		// second gives 100, and a scroll of 30 leaves 70.
		boolean drawn = false;
		
		//depending on the event type, draw an appropriate symbol 
		switch (i8) {
		case 0: //NoteOff
		case 1: //NoteOn
			
			// i10 is the top of the note's row. It lies (127 - pitch) rows down, so higher pitches
			// sit higher, plus this track's slice within the row, a quarter-slice margin, and
			// minus the vertical scroll. Pitch 60 with 12-pixel rows and a 4-pixel slice on track
			// 1 gives 67*12 + 4 + 1 = 809.
			int i10;
			// A note-off, or a note-on with zero velocity, closes a pending note;
			// a note-on with a velocity opens a new one.

			if ((i8 == 0) || (i8 == 1 && d2 == 0)) {

				// pendingNotes variable contains the array of all notes awaiting a pair.
				// When we find a matching one, we connect the two notes with a rectangle.

				// If we have more than a single matching pending note, we pick the first one.

				int i11;
				// Linear search for the first pending note with the same pitch and channel; i11
				// equals the list size when none matches.
				for (i11=0;i11<pendingNotes.size()&&((((NoteEvent)pendingNotes.get(i11)).pitch != d1)||(((NoteEvent)pendingNotes.get(i11)).channel != i7));i11=i11+1);
				if (i11<pendingNotes.size()) {
					// We remove the note from the list of pending events
					// and draw the close matching note
					
					//Calculate Y coordinate
					i10 = -y2 + (int)((127-d1)*Settings2.noteRowHeight+y1*trackHeight+trackHeight/4);
					
					// Highlighting of the opening oval and bar depends on whether the note-on is
					// selected; the closing oval is checked on its own afterwards.
					if (isSelected(((NoteEvent)pendingNotes.get(i11)).event)) {
						ev_selected = true;
						g.setColor(selectedColor);
					}
					//Draw the opening pending note and the rectangle up to the current event
					g.fillOval(((NoteEvent)pendingNotes.get(i11)).x-5,i10,10,8);
					// The filled oval marks the start, and the outlined box spans from the start x
					// to the current x, 8 pixels tall.
					g.drawRect(((NoteEvent)pendingNotes.get(i11)).x,i10,xdraw-((NoteEvent)pendingNotes.get(i11)).x,8);
					if (ev_selected) {
						ev_selected = false;
						g.setColor(noteColor);
					}
					//Draw the current closing event 
					if (isSelected(e)) {
						ev_selected = true;
						g.setColor(selectedColor);
					}
					else ev_selected = false;
					g.drawOval(xdraw-5,i10,10,8);
					if (ev_selected) {
						ev_selected = false;
						g.setColor(noteColor);
					}
					
					// Removing the match keeps a second note-off at the same pitch from closing it
					// again.
					pendingNotes.remove(i11);
					drawn = true;
				}
				// A closing event with no pending partner is drawn as a lone outline oval.
				if (drawn == false) {

					// If there is no matching pending note, we just draw a blank note

					i10 = -y2 + (int)((127-d1)*Settings2.noteRowHeight+y1*trackHeight+trackHeight/4);
					if (isSelected(e)) {
						ev_selected = true;
						g.setColor(selectedColor);
					}
					g.drawOval(xdraw-5,i10,10,8);
					if (ev_selected) {
						ev_selected = false;
						g.setColor(noteColor);
					}
				}
			} else { // We have a note-on event

				// A matching pending note is closed first; if there is more than one, we pick the first one.

				int i11;
				// A repeated note-on at the same pitch and channel first closes the earlier note,
				// drawing it up to here without a closing oval.
				for (i11=0;i11<pendingNotes.size()&&((((NoteEvent)pendingNotes.get(i11)).pitch != d1)||(((NoteEvent)pendingNotes.get(i11)).channel != i7));i11=i11+1);
				if (i11<pendingNotes.size()) {
					i10 = -y2 + (int)((127-d1)*Settings2.noteRowHeight+y1*trackHeight+trackHeight/4);
					
					if (isSelected(((NoteEvent)pendingNotes.get(i11)).event)) {
						ev_selected = true;
						g.setColor(selectedColor);
					}
					g.fillOval(((NoteEvent)pendingNotes.get(i11)).x-5,i10,10,8);
					g.drawRect(((NoteEvent)pendingNotes.get(i11)).x,i10,xdraw-((NoteEvent)pendingNotes.get(i11)).x,8);
					if (ev_selected) {
						ev_selected = false;
						g.setColor(noteColor);
					}
					
					pendingNotes.remove(i11);
				}
				// The current note waits for its pair
				pendingNotes.add(new NoteEvent(this, d1, d2, xdraw, y1, i7, e));
			}
			break;
		case 2: // Program change
			// Program changes reuse the note-row formula with the program number in place of the
			// pitch, so program 0 sits on the lowest row.
			i10 = -y2 + (int)((127-d1)*Settings2.noteRowHeight+y1*trackHeight+trackHeight/4);
			// Six points 4 pixels apart zigzag between 2 and 6 pixels below the row top, forming a
			// 20-pixel glyph that selectEventAt's 20-pixel hit box covers.
			xPoints[0] = xdraw;
			xPoints[1] = xdraw+4;
			xPoints[2] = xdraw+8;
			xPoints[3] = xdraw+12;
			xPoints[4] = xdraw+16;
			xPoints[5] = xdraw+20;
			yPoints[0] = i10+8-2;
			yPoints[1] = i10+2;
			yPoints[2] = i10+8-2;
			yPoints[3] = i10+2;
			yPoints[4] = i10+8-2;
			yPoints[5] = i10+2;
			if (isSelected(e)) {
				ev_selected = true;
				g.setColor(selectedColor);
			}
			g.drawPolyline(xPoints, yPoints, xPoints.length);
			if (ev_selected) {
				ev_selected = false;
				g.setColor(noteColor);
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Draws the events of every track up to a time (seconds) into the piano roll's buffer;
	 * the tracks share each key's row as selectEventAt lays them out.
	 */
	public final void paint(Graphics2D g, Rectangle visible, double fromSec, double toSec, int scrollX, int scrollY) {
		// noteColor is reset to bright green on every paint, and drawEvent restores it after
		// highlighted events.
		if (sequence == null)
			return;
		noteColor = ColorPalette.getBrightGreen();
		g.setColor(noteColor);
		Track[] tracks = sequence.getTracks();
		// Each key row is split into trackCount slices, starting at one more than the number of
		// tracks and growing until the last track's slice plus the 8-pixel note height fits in a
		// row. With a row height of 24 and 5 tracks, trackCount starts at 6, dh is 4, and 4*4 + 8
		// = 24 fits at once.
		int trackCount = tracks.length+1;
		double dh = Settings2.noteRowHeight/trackCount;
		while ((tracks.length-1)*dh+8>Settings2.noteRowHeight) {
			trackCount = trackCount+1;
			dh = Settings2.noteRowHeight/trackCount;
		}
		for (int i = 0; i < tracks.length; i++) {
			// Clearing pendingNotes per track keeps notes from pairing across tracks; notes still
			// open when a track's scan ends are left undrawn.
			pendingNotes.setSize(0);
			// Events are in tick order, so the scan stops at the first one past toSec.
			for (int j = 0; j < tracks[i].size() && tracks[i].get(j).getTick()*secondsPerTick <= toSec; j++) {
				// Statuses from F0 up are system exclusive and meta events, which drawEvent cannot
				// cast to ShortMessage.
				if (tracks[i].get(j).getMessage().getStatus() < 0xF0)
					drawEvent(g, tracks[i].get(j), i, scrollX, scrollY, dh);
			}
		}
	}

	/**
	 * Writes the channel flags, then a presence flag and, if it is set, the source path;
	 * restoreState reads them back in the same order.
	 */
	public final boolean saveState(ObjectOutputStream oos) {
		try {
			oos.writeObject(channelEnabled);
			if (sourceFile == null) {
				oos.writeBoolean(false);
			} else {
				oos.writeBoolean(true);
				oos.writeObject(sourceFile.getPath());
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Needs workFile set by an earlier successful load. Without a stored path, only the channel
	 * flags change.
	 */
	public final boolean restoreState(ObjectInputStream ois, Preferences2 pref) {
		try {
			boolean[] savedChannels = (boolean[])ois.readObject();
			channelEnabled = savedChannels;
			if (ois.readBoolean()) {
				this.sourceFile = new File((String)ois.readObject());
				File workFileBak = new File(workFile.getPath());
				if (loadFromPath(this.sourceFile.getPath(),pref)) {
					// Reapplied because loadFromPath has just reset every channel to enabled.
					channelEnabled = savedChannels;
					// Midi was successfully loaded, remove the previous work file
					if (workFileBak.exists()) workFileBak.delete();
					// As in the constructor, the default document keeps no source path.
					if (this.sourceFile.getPath().compareTo("../orange/default.mid")==0) {
						this.sourceFile = null;
					}
				}
			}
			return true;
		} catch (IOException e) {
			return false;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/**
	 * Writes to the source path with the first file type MidiSystem supports for this sequence.
	 * Expects sourceFile to be set, and marks the file saved only on success.
	 */
	public final boolean saveSequence() {
		if (sequence == null) {
			JOptionPane.showMessageDialog(CurvePoint.frame,"Cannot obtain MIDI sequence",
					"MIDI Error",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		File outputFile = new File(sourceFile.getPath());
		int[] fileTypes = MidiSystem.getMidiFileTypes(sequence);
		try {
			MidiSystem.write(sequence,fileTypes[0],outputFile);
		} catch (IOException ioe) {
			return false;
		}
		CurvePoint.midiFileSaved = true;
		return true;
	}

	/**
	 * Indices are handled from the last entry backwards; with ascending input, deleting a higher
	 * track first leaves the lower indices valid. Tracks holding tempo, time signature, SMPTE
	 * offset or key signature events need confirmation.
	 */
	public final boolean removeTracks(int[] trackNumbers) {
		if (sequence == null) {
			JOptionPane.showMessageDialog(CurvePoint.frame,"Cannot obtain MIDI sequence",
					"MIDI Error",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		int i,j;
		Track track;
		String s1,message;
		Object[] buttons = {"Yes", "No"};
		// ST is ordered to match foundST indices 0 to 3.
		String[] ST = {"SMPTE offset","time signature","tempo","key signature"};
		boolean removeTrack = false;
		boolean[] foundST = new boolean[4];
		for (i=trackNumbers.length-1; i>=0; i--) {
			for (j=0;j<4;j++) foundST[j]=false;
			// Indices at or beyond the track count are ignored.
			if (trackNumbers[i] < sequence.getTracks().length) {
				track = sequence.getTracks()[trackNumbers[i]];
				int k = 0;
				int l;
				int m;
				MidiEvent midiEvent;
				while (k<track.size()) {
					midiEvent = track.get(k);
					l = midiEvent.getMessage().getStatus();
					if (l != 0xFF) {
						k++;
						continue;
					}
					MetaMessage metaMessage = (MetaMessage) midiEvent.getMessage();
					m = metaMessage.getType();
					switch(m) {
					case 0x51:
						//setTempo
						foundST[2] = true;
						break;
					case 0x58:
						//setTimeSignature
						foundST[1] = true;
						break;
					case 0x54:
						//setSMPTEOffset
						foundST[0] = true;
						break;
					case 0x59:
						//setKeySignature
						foundST[3] = true;
						break;
					default:
						break;
					}
					k++;
				}
				// A track with none of the four timing events is deleted without asking.
				if (!foundST[0] && !foundST[1] && !foundST[2] && !foundST[3]) {
					sequence.deleteTrack(sequence.getTracks()[trackNumbers[i]]);
					removeTrack = true;
				} else {
					// The kinds found are joined with commas in ST order; for example, a time
					// signature and a tempo give "The track contains information about time
					// signature, tempo. Do you want to continue?"
					s1 = new String("The track contains information about ");
					j = 0;
					if (foundST[0]) {
						s1 = s1+ST[0];
						j = 1;
					}
					if (foundST[1]) {
						if (j==1) s1 = s1+", ";
						s1 = s1+ST[1];
						j = 1;
					}
					if (foundST[2]) {
						if (j==1) s1 = s1+", ";
						s1 = s1+ST[2];
						j = 1;
					}
					if (foundST[3]) {
						if (j==1) s1 = s1+", ";
						s1 = s1+ST[3];
						j = 1;
					}
					message = s1+". Do you want to continue?";
					int result = JOptionPane.showOptionDialog(CurvePoint.frame, message,
							"Continue", JOptionPane.YES_NO_OPTION,
							JOptionPane.WARNING_MESSAGE, null,
							buttons, buttons[1]);
					// Anything but Yes, including closing the dialog, keeps the track; No is the
					// preselected button.
					if (result == JOptionPane.YES_OPTION) {
						sequence.deleteTrack(sequence.getTracks()[trackNumbers[i]]);
						removeTrack = true;
					}
				}
			}
		}
		// Derived data is rebuilt only when something was deleted, and the rebuild also re-enables
		// every channel.
		if (removeTrack==false) return false;
		CurvePoint.midiFileSaved = false;
		updateTiming();
		rebuildTrackNames();
		rebuildChannels();
		enableAllChannels();
		rebuildTrackEnds();
		return true;
	}

	/**
	 * Walks the selection backwards so that removing entry i leaves unvisited entries in place. An
	 * entry whose event is not found in its track stays selected, and the result is true whenever
	 * the selection was non-empty.
	 */
	public final boolean removeSelectedEvents() {
		boolean b = false;
		int i;

		if (sequence == null) {
			JOptionPane.showMessageDialog(CurvePoint.frame,
					"Cannot obtain MIDI sequence",
					"MIDI Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		i = selectedEvents.size()-1;
		while (i >= 0) {
			NoteRef noteRef = (NoteRef)selectedEvents.get(i);
			// trackIndex must still name the track the event was selected from; removing tracks
			// shifts indices.
			if (sequence.getTracks()[noteRef.trackIndex].remove(noteRef.event)) {
				selectedEvents.remove(i);
			}
			i--;
			b = true;
		}
		if (b) CurvePoint.midiFileSaved = false;
		return b;
	}

	/**
	 * Appends a track with a name, program change, volume and pan at tick 0, then rebuilds derived
	 * data. earlyChNo must be 0 to 15 to stay within the channel-message range, and the data
	 * values 0 to 127; an invalid value returns false with the new track left in the sequence.
	 */
	public final boolean addTrack(String name, int earlyChNo, int chPgNo, int chPgVolume, int chPgPan) {
		Track track;
		int k;

		if (sequence == null) {
			JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot obtain MIDI sequence", "MIDI Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		track = sequence.createTrack();

		// Create a track name MetaMessage
		byte[] trackName;
		// Each char is cut to its low byte, so characters above 255 lose their high bits.
		char[] trackNameChars = name.toCharArray();
		trackName = new byte[trackNameChars.length];
		for (k = 0; k < trackName.length; k++)
			trackName[k] = (byte)trackNameChars[k];

		MetaMessage m = new MetaMessage();
		try {
			m.setMessage(0x03,trackName,trackName.length);
		} catch (InvalidMidiDataException ime) {
			return false;
		}
		track.add(new MidiEvent(m,0));

		// Create a Channel & Program Change Message
		ShortMessage s = new ShortMessage();
		k = 0xC0 + earlyChNo;
		try {
			s.setMessage(k,chPgNo,0);
		} catch (InvalidMidiDataException e) {
			return false;
		}
		track.add(new MidiEvent(s, 0));

		// Set Channel Volume
		ShortMessage s1 = new ShortMessage();
		k = 0xB0 + earlyChNo;
		try {
			// Controller 7 is channel volume.
			s1.setMessage(k,7,chPgVolume);
		} catch (InvalidMidiDataException e) {
			return false;
		}
		track.add(new MidiEvent(s1,0));

		// Set Channel Pan
		ShortMessage s2 = new ShortMessage();
		k = 0xB0 + earlyChNo;
		try {
			// Controller 10 is pan.
			s2.setMessage(k,10,chPgPan);
		} catch (InvalidMidiDataException e) {
			return false;
		}
		track.add(new MidiEvent(s2,0));

		updateTiming();
		rebuildTrackNames();
		rebuildChannels();
		enableAllChannels();
		rebuildTrackEnds();
		CurvePoint.midiFileSaved = false;

		return true;
	}

	/**
	 * Only the first name event is removed, and a new one is added at tick 0; track is not checked
	 * against this sequence.
	 */
	public final void renameTrack(String newName, Track track) {
		boolean trackNameFound;
		byte[] msg;

		if (sequence == null) {
			JOptionPane.showMessageDialog(CurvePoint.frame,"Cannot obtain MIDI sequence",
					"MIDI Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		trackNameFound = false;
		for (int j = 0; ((j < track.size()) && (trackNameFound == false)); j++) {
			MidiEvent midiEvent;
			if ((midiEvent = track.get(j)).getMessage().getStatus() !=0xFF) {
				continue;
			}
			if ((msg=midiEvent.getMessage().getMessage())[1] == 0x03) {
				// Found the track name event, remove it
				track.remove(midiEvent);
				// Stops after one name, so the loop never steps past a removed element.
				trackNameFound = true;
			}
		}

		// Add the new track name
		byte[] b1;
		char[] trackNameChars = newName.toCharArray();
		b1 = new byte[trackNameChars.length];
		for (int k=0; k<b1.length; k++) {
			b1[k] = (byte) trackNameChars[k];
		}
		MetaMessage m = new MetaMessage();
		try {
			m.setMessage(0x03,b1,b1.length);
		} catch (InvalidMidiDataException ime) {
			return;
		}
		track.add(new MidiEvent(m,0));

		// Update track names
		rebuildTrackNames();
		CurvePoint.midiFileSaved = false;
	}

	/**
	 * Out-of-range indices fall back to track 0. The selection is replaced with just the new
	 * event, so it can be edited or removed next.
	 */
	public final void addEvent(MidiEvent event, int idx) {
		if (sequence == null) {
			JOptionPane.showMessageDialog(CurvePoint.frame,
					"Cannot obtain MIDI sequence",
					"MIDI Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		if ((idx < 0) || (idx >= sequence.getTracks().length)) {
			idx = 0;
		}
		sequence.getTracks()[idx].add(event);
		selectedEvents.setSize(0); // Clear selected events when Add occures
		selectedEvents.add(new NoteRef(this, event, idx));
		CurvePoint.midiFileSaved = false;
	}

	/**
	 * x and y are in unscrolled content pixels, since the hit boxes omit the scroll terms that
	 * drawEvent subtracts. rectangle sets the time window: its x range in pixels divided by pixels
	 * per second. Returns on the first hit, appending it to the selection without clearing earlier
	 * entries.
	 */
	public final boolean selectEventAt(int x, int y, Rectangle rectangle) {
		int i1,j1,k1,l1,p;
		int hx;
		Track track;
		Track[] tracks;

		if (sequence == null)
			return false;

		if (sequence == null)
			return false;

		tracks = sequence.getTracks();
		double d1 = rectangle.x/Settings2.midiPixelsPerSecond;
		double d2 = (rectangle.x+rectangle.width)/Settings2.midiPixelsPerSecond;
		// Repeats paint's slicing so hit boxes fall where events are drawn; with no tracks,
		// trackCount is 1, dh equals the row height and the loop is skipped.
		int trackCount = sequence.getTracks().length+1;
		double dh = Settings2.noteRowHeight/trackCount;
		if (dh < Settings2.noteRowHeight) {
			while ((sequence.getTracks().length-1)*dh+8>Settings2.noteRowHeight) {
				trackCount = trackCount+1;
				dh = Settings2.noteRowHeight/trackCount;
			}
		}

		for (i1 = 0; i1 < tracks.length; i1++) {
			double d5;
			track = tracks[i1];
			for (k1 = 0; k1 < track.size(); k1++) {
				MidiEvent midiEvent;
				// Ticks ascend within a track, so the first event past the window ends this
				// track's scan.
				if ((d5=(midiEvent=track.get(k1)).getTick()*secondsPerTick)>d2) 
					break;
				p = (int) (midiEvent.getTick()*secondsPerTick*Settings2.midiPixelsPerSecond);
				if (d5 >= d1 && d5 <= d2) {
					// Sysex and meta events have no glyph and cannot be cast to ShortMessage.
					if ((j1 = midiEvent.getMessage().getStatus()) == 0xF0 || j1 == 0xF7 || j1 == 0xFF) {
						continue;
					}
					int pitch = ((ShortMessage) midiEvent.getMessage()).getData1();
					l1 = j1 & 0xF0;
					if (channelEnabled[j1 & 0x0F] == false) {
						continue;
					}
					int i2;
					for (i2=0;(i2<7)&&(l1!=eventTypes[i2]);i2=i2+1);
					switch (i2) {
					case 0: //NoteOff
					case 1: //NoteOn
						// Check if we have hit the mark on the upper point
						hx = (int)((127-pitch)*Settings2.noteRowHeight+i1*dh+dh/4);
						// The box is the 10-by-8 oval drawn around the note's x; for example, p =
						// 100 accepts x from 95 to 104.
						if ((x >= (p-5)) && (x < (p+5)) && (y >= hx) && (y < (hx+8))) {
							// U've just hit the event which is at display coordinates (x,y)!
							selectedEvents.add(new NoteRef(this, midiEvent, i1));
							return true;
						}
						break;
					case 2: // Program change
						hx = (int)((127-pitch)*Settings2.noteRowHeight+i1*dh+dh/4);
						// The box extends 20 pixels right of p, covering the zigzag.
						if ((x >= p) && (x < (p+20)) && (y >= hx) && (y < (hx+8))) {
							// U've just hit the event which is at display coordinates (x,y)!
							selectedEvents.add(new NoteRef(this, midiEvent, i1));
							return true;
						}
						break;
					default:
						break;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Matches by value, not identity: same tick, same status and identical message bytes. A copy
	 * of a selected event elsewhere, such as in another track at the same tick, therefore also
	 * counts as selected.
	 */
	public final boolean isSelected(MidiEvent e) {	
		//check if the event is located in the array of selected events for the Document
		for (int i1 = 0; i1 < selectedEvents.size(); i1++) {
			MidiEvent midiEvent = ((NoteRef)selectedEvents.get(i1)).event;
			boolean eventMatched;
			if (midiEvent.getTick() != e.getTick()) {
				eventMatched = false;
			} else if (midiEvent.getMessage().getStatus() != e.getMessage().getStatus()) {
				eventMatched = false;
			} else {
				byte[] bytes1 = midiEvent.getMessage().getMessage();
				byte[] bytes2 = e.getMessage().getMessage();
				if (bytes1.length != bytes2.length) {
					eventMatched = false;
				} else {
					eventMatched = true;
					int i = Math.min(bytes1.length, bytes2.length);
					for (int k1 = 0; k1 < i; k1++) {
						if (bytes1[k1] != bytes2[k1]) {
							eventMatched = false;
							break;
						}
					}
				}
			}
			if (eventMatched) {
				return true;
			}
		}
		//event not located in the list of selected events (is not selected)
		return false;

	}
}
