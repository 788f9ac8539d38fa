package unnamed;

import java.util.Vector;

import javax.sound.midi.MidiEvent;

/** What a MIDI channel of the document uses: the tracks that hold its events and its program changes. */
public final class ChannelInfo {
	/** The indexes (Integer) of the tracks with events on this channel, in track order. */
	public Vector tracks = new Vector(0);
	/** The program change events of the channel and the names of their instruments. */
	public Vector programEvents = new Vector(0);
	public Vector instrumentNames = new Vector(0);

	public ChannelInfo(MidiSequenceDoc doc) {
	}

	public final void addTrack(int track) {
		// Duplicates are ignored, so each track index appears once, in order of first use.
		if (!tracks.contains(Integer.valueOf(track)))
			tracks.add(Integer.valueOf(track));
	}

	/** The instrument that plays at a tick: the one of the last program change before it. */
	public final String getInstrumentName(long tick) {
		String name = "None";
		// Each match overwrites the previous one, so the last qualifying entry in list order wins.
		// The test is at or before the tick. Returns "None" if nothing matches.
		for (int i = 0; i < programEvents.size(); i++)
			if (((MidiEvent) programEvents.get(i)).getTick() <= tick)
				name = (String) instrumentNames.get(i);
		return name;
	}

	/** The first track that uses the channel (0 when none does). */
	public final int getTrackIndex() {
		return tracks.size() > 0 ? ((Integer) tracks.get(0)).intValue() : 0;
	}
}
