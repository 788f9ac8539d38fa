package unnamed;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Track;

/** Undo of a moved or edited MIDI event: keeps the event as it was and the tracks it moves between. */
final class EditRecord implements UndoRecord {
	/** The event as it is in the sequence after the edit. */
	MidiEvent event;
	private MidiMessage message;
	private long tick;
	private Track from, to;

	EditRecord(MidiEvent original, Track from, Track to) {
		event = original;
		// A copy of the message, so later changes to the edited event's message leave what the
		// undo puts back as it was.
		message = (MidiMessage) original.getMessage().clone();
		tick = original.getTick();
		this.from = from;
		this.to = to;
	}

	public final boolean writeTo(TempFile file) {
		return true;
	}

	/** Takes the edited event out and puts the original back in its track. */
	public final boolean readFrom(TempFile file) {
		// The edited event is taken out of the track it was moved to, and a new event with the
		// saved message and tick goes into the track it came from.
		to.remove(event);
		from.add(new MidiEvent(message, tick));
		return true;
	}
}
