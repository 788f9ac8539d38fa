package unnamed;

/** The tables of MIDI event kinds, channels and note names that the MIDI roll view and its dialogs show.
 * MidiSequenceDoc extends it. */
public class MidiConstants {
	/** The seven channel-voice kinds (status high nibble); MidiSequenceDoc counts on 0 note off, 1 note on, 2 program change. */
	public static final int[] eventTypes = {0x80, 0x90, 0xC0, 0xA0, 0xB0, 0xD0, 0xE0};
	/**
	 * Names match eventTypes by index, so both arrays must keep the same order and length.
	 */
	public static final String[] eventTypeNames = {"Note off", "Note on", "Program change", "Key pressure",
		"Control change", "Channel pressure", "Pitch bend"};
	/** The fifteen system kinds (whole status byte). */
	public static final int[] otherEventTypes = {0xF0, 0xF1, 0xF2, 0xF3, 0xF4, 0xF5, 0xF6, 0xF7, 0xF8, 0xF9, 0xFA,
		0xFB, 0xFC, 0xFD, 0xFE};
	/**
	 * Names match otherEventTypes by index, so the two arrays must stay the same order and length.
	 */
	public static final String[] otherEventTypeNames = {"System exclusive", "MIDI time code", "Song position pointer",
		"Song select", "Undefined", "Undefined", "Tune request", "End of exclusive", "Timing clock", "Undefined",
		"Start", "Continue", "Stop", "Undefined", "Active sensing"};
	public static final String[] channelNames = {"Channel 1", "Channel 2", "Channel 3", "Channel 4", "Channel 5",
		"Channel 6", "Channel 7", "Channel 8", "Channel 9", "Channel 10", "Channel 11", "Channel 12", "Channel 13",
		"Channel 14", "Channel 15", "Channel 16"};
	/** The control lane's eight kinds (MarkerTrackPanel.controlType): status and controller number or meta type
	 * (program, channel pressure and pitch bend take any first data byte). */
	public static final String[] stepLabels = {"Volume", "Pan", "Program", "Channel pressure", "Pitch bend",
		"Time signature", "Tempo", "Key signature"};
	/**
	 * statusCodes and dataCodes match stepLabels by index. For example, "Pan" is 0xB0 with
	 * controller 10, and "Tempo" is meta 0xFF with type 0x51.
	 */
	public static final int[] statusCodes = {0xB0, 0xB0, 0xC0, 0xD0, 0xE0, 0xFF, 0xFF, 0xFF};
	public static final int[] dataCodes = {7, 10, 0, 0, 0, 0x58, 0x51, 0x59};
	/** The keys' names on the percussion channel (General MIDI drum kit), by note number. */
	public static final String[] noteNames = new String[128];

	static {
		String[] drums = {"Acoustic Bass Drum", "Bass Drum 1", "Side Stick", "Acoustic Snare", "Hand Clap",
			"Electric Snare", "Low Floor Tom", "Closed Hi-Hat", "High Floor Tom", "Pedal Hi-Hat", "Low Tom",
			"Open Hi-Hat", "Low-Mid Tom", "Hi-Mid Tom", "Crash Cymbal 1", "High Tom", "Ride Cymbal 1",
			"Chinese Cymbal", "Ride Bell", "Tambourine", "Splash Cymbal", "Cowbell", "Crash Cymbal 2", "Vibraslap",
			"Ride Cymbal 2", "Hi Bongo", "Low Bongo", "Mute Hi Conga", "Open Hi Conga", "Low Conga", "High Timbale",
			"Low Timbale", "High Agogo", "Low Agogo", "Cabasa", "Maracas", "Short Whistle", "Long Whistle",
			"Short Guiro", "Long Guiro", "Claves", "Hi Wood Block", "Low Wood Block", "Mute Cuica", "Open Cuica",
			"Mute Triangle", "Open Triangle"};
		// The 47 drum names cover notes 35 to 81 (35 + 47 - 1). Every other note gets an empty
		// name, so no entry is null.
		for (int i = 0; i < 128; i++)
			noteNames[i] = i >= 35 && i < 35 + drums.length ? drums[i - 35] : "";
	}
}
