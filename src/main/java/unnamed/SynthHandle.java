/*
 * Gets the default MIDI synthesizer once, keeping its instrument list for lookup by index and its
 * first channel for program changes.
 */
package unnamed;

import javax.sound.midi.Instrument;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Synthesizer;

/** The software synthesizer's instruments for InstrumentPanel, and the channel that its choice programs. */
public final class SynthHandle {
	private Instrument[] instruments = new Instrument[0];
	public MidiChannel channel;

	/**
	 * If the synthesizer is unavailable, the instrument count stays 0 and channel stays null.
	 */
	public SynthHandle() {
		try {
			Synthesizer synth = MidiSystem.getSynthesizer();
			instruments = synth.getAvailableInstruments();
			MidiChannel[] channels = synth.getChannels();
			if (channels != null && channels.length > 0)
				channel = channels[0];
		} catch (MidiUnavailableException e) {
		}
	}

	public final int getInstrumentCount() {
		return instruments.length;
	}

	/**
	 * index must be below getInstrumentCount(), else the array access throws.
	 */
	public final Instrument getInstrument(int index) {
		return instruments[index];
	}
}
