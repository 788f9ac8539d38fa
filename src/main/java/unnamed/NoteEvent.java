package unnamed;

import javax.sound.midi.MidiEvent;

/** A note-on that MidiSequenceDoc.drawEvent has drawn and whose note-off it waits for. */
public final class NoteEvent {
	public int pitch, velocity, x, track, channel;
	public MidiEvent event;

	/**
	 * Only the six values are stored; the doc argument is never kept.
	 */
	public NoteEvent(MidiSequenceDoc doc, int pitch, int velocity, int x, int track, int channel, MidiEvent event) {
		this.pitch = pitch;
		this.velocity = velocity;
		this.x = x;
		this.track = track;
		this.channel = channel;
		this.event = event;
	}
}
