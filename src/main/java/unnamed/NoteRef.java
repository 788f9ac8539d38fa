package unnamed;

import javax.sound.midi.MidiEvent;

/** A selected event of the MIDI document and the index of its track. */
public final class NoteRef {
	public MidiEvent event;
	public int trackIndex;

	/**
	 * Only event and trackIndex are stored; doc is not kept.
	 */
	public NoteRef(MidiSequenceDoc doc, MidiEvent event, int trackIndex) {
		this.event = event;
		this.trackIndex = trackIndex;
	}
}
