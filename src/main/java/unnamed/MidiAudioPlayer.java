package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.swing.JOptionPane;

/**
 * Provides playback of MIDI and audio simultaneously, or MIDI or audio individually
 */
public final class MidiAudioPlayer implements UndoRecord, PlaybackControl, Runnable {
	public Sequencer sequencer;	// provides access to the playing MIDI track
	public double position = 0;	// current playback cursor position
	public boolean playing,		// playback status (true - playback in progress)
		paused;					// playback pause status
	private long pausePosition;		// the position at which playback last paused, for resuming
	private boolean fastForward,	// playback window skips forward three windows at a time
		tempoResetPending;			// fast forward was released, so the window is realigned to the sequencer
	public boolean holdPlayback;	// holds the output of audio buffers
	private boolean tempoResumePending;	// hold was released, so the window is realigned to the sequencer
	public boolean restartPending,	// return to the beginning
		seekEndPending,				// jump to half a second before the end of the sequence
		looping;					// loop playback back to the start position at the end time
	public double endTime = 0;	// the time in seconds at which to stop playback
	public MidiDevice.Info receiverDevices[],	// info on the MIDI devices available for output
		transmitterDevices[];					// and for input
	public MidiPortSettings receiverPorts, // the destination for a MIDI event stream
		transmitterPorts;
	public boolean recording;
	public Track2 recordingSession;			// track object to record into
	public AudioFormat audioFormat;
	private TargetDataLine inputLine;			// source for incoming audio data when recording
	private AudioBuffer recordBuffer;			// buffered audio input data
	private int lastReadCount;					// the number of bytes actually read in the previous step
	private static Mixer.Info inputMixers[];	// mixers able to supply audio input for recording
	private static Mixer.Info outputMixers[];	// mixers able to take audio output during playback
	private SourceDataLine outputLine;			// actual stream for audio playback
	private AudioBuffer audioBuffers[],	// spool of buffers written to the output line
		cursorBuffer,					// window at the current playback cursor position
		midBuffer,
		endBuffer;
	private Thread playbackThread;				// thread for playback and recording
	private int readIndex, writeIndex;	// spool index being filled and spool index being output,
									// both cycling upwards and wrapping round to 1
	private double levelWindow[];		// seconds of audio played, accumulated per slot
	private int levelIndex;				// current slot in the level window
	public int progressPercent;			// time taken by the last loop as a percentage of a buffer's duration
	private boolean convertTo16Bit;		// whether to convert samples to 16 bit at playback

	// output mixer settings
	public MixerConfig mixerSettings;

	/**
	 * Instantiates a player object
	 */
	public MidiAudioPlayer() {
		playing = false;
		paused = false;
		looping = false;
		restartPending = false;
		seekEndPending = false;
		fastForward = false;
		tempoResetPending = false;
		holdPlayback = false;
		tempoResumePending = false;
		levelWindow = new double[16];
		levelIndex = 0;
		progressPercent = 0;
		convertTo16Bit = true;

		// MIDI section :
		try {
			sequencer = MidiSystem.getSequencer();
		} catch (MidiUnavailableException e) {
			sequencer = null;
			JOptionPane.showMessageDialog(CurvePoint.frame,
					"Cannot get the MIDI sequencer", "Error",
					JOptionPane.ERROR_MESSAGE);
		}
		// include only those devices capable of acting as MIDI output ports
		MidiDevice.Info infos[] = MidiSystem.getMidiDeviceInfo();
		// Devices are counted first and stored in a second pass so the arrays have their exact
		// size; a maximum of -1 means unlimited receivers or transmitters.
		try {
			int count = 0;
			for (int i = 0; i < infos.length; i++) {
				int maxReceivers;
				if (
					((maxReceivers = MidiSystem.getMidiDevice(infos[i]).getMaxReceivers()) > 0) ||
					(maxReceivers == -1)
				)
					count++;
			}
			if (count > 0) {
				receiverDevices = new MidiDevice.Info[count];
				int index = 0;
				for (int i = 0; i < infos.length; i++) {
					int maxReceivers;
					if (
						((maxReceivers = MidiSystem.getMidiDevice(infos[i]).getMaxReceivers()) > 0) ||
						(maxReceivers == -1)
					)
						receiverDevices[index++] = infos[i];
				}
			} else
				receiverDevices = null;
			// now check which devices are capable of supplying MIDI input
			count = 0;
			for (int i = 0; i < infos.length; i++) {
				int maxTransmitters;
				if (
					((maxTransmitters = MidiSystem.getMidiDevice(infos[i]).getMaxTransmitters()) > 0) ||
					(maxTransmitters == -1)
				)
					count++;
			}
			if (count > 0) {
				transmitterDevices = new MidiDevice.Info[count];
				int index = 0;
				for (int i = 0; i < infos.length; i++) {
					int maxTransmitters;
					if (
						((maxTransmitters = MidiSystem.getMidiDevice(infos[i]).getMaxTransmitters()) > 0) ||
						(maxTransmitters == -1)
					)
						transmitterDevices[index++] = infos[i];
				}
			} else
				transmitterDevices = null;
		} catch (MidiUnavailableException e) {
			JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot get the MIDI mixers",
					"Error", JOptionPane.ERROR_MESSAGE);
		}
		// initialise the MIDI port settings, for receiving/transmitting
		receiverPorts = new MidiPortSettings();
		// With no devices the arrays stay null and the port settings keep their defaults.
		if (receiverDevices != null && receiverDevices.length > 0) {
			receiverPorts.setDevice(receiverDevices[0]);
			receiverPorts.setPosition(0);
		}
		transmitterPorts = new MidiPortSettings();
		if (transmitterDevices != null && transmitterDevices.length > 0) {
			transmitterPorts.setDevice(transmitterDevices[0]);
			transmitterPorts.setPosition(0);
		}

		// audio part :
		recording = false;
		recordingSession = new Track2();
		inputLine = null;
		// playback or recording parameters - 16 bit stereo 44.1k samples
		audioFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 44100.0f,
				16, 2, 4, 44100.0f, false);
		// include only those devices capable of acting as audio output ports
		Mixer.Info mixerInfos[] = AudioSystem.getMixerInfo();
		// A mixer is listed once, at its first line of the wanted class with at least one format;
		// the counting and filling passes must use the same test, or the array overflows or keeps
		// null slots.
		int count = 0;
		for (int i = 0; i < mixerInfos.length; i++) {
			Mixer mixer = AudioSystem.getMixer(mixerInfos[i]);
			Line.Info lineInfos[] = mixer.getSourceLineInfo();
			boolean supported = false;
			for (int j = 0; j < lineInfos.length && !supported; j++) {
				if (
					(lineInfos[j].getLineClass() == SourceDataLine.class) &&
					(((DataLine.Info)lineInfos[j]).getFormats().length > 0)
				) {
					count++;
					supported = true;
				}
			}
		}
		if (count > 0) {
			outputMixers = new Mixer.Info[count];
			int index = 0;
			for (int i = 0; i < mixerInfos.length; i++) {
				Mixer mixer = AudioSystem.getMixer(mixerInfos[i]);
				Line.Info lineInfos[] = mixer.getSourceLineInfo();
				boolean supported = false;
				for (int j = 0; j < lineInfos.length && !supported; j++) {
					if (
						(lineInfos[j].getLineClass() == SourceDataLine.class) &&
						(((DataLine.Info)lineInfos[j]).getFormats().length > 0)
					) {
						outputMixers[index++] = mixerInfos[i];
						supported = true;
					}
				}
			}
		} else
			outputMixers = null;
		// now check which devices are capable of supplying audio input for recording
		count = 0;
		for (int i = 0; i < mixerInfos.length; i++) {
			Mixer mixer = AudioSystem.getMixer(mixerInfos[i]);
			Line.Info lineInfos[] = mixer.getTargetLineInfo();
			boolean supported = false;
			for (int j = 0; j < lineInfos.length && !supported; j++) {
				if (
					(lineInfos[j].getLineClass() == TargetDataLine.class) &&
					(((DataLine.Info)lineInfos[j]).getFormats().length > 0)
				) {
					count++;
					supported = true;
				}
			}
		}
		if (count > 0) {
			inputMixers = new Mixer.Info[count];
			int index = 0;
			for (int i = 0; i < mixerInfos.length; i++) {
				Mixer mixer = AudioSystem.getMixer(mixerInfos[i]);
				Line.Info lineInfos[] = mixer.getTargetLineInfo();
				boolean supported = false;
				for (int j = 0; j < lineInfos.length && !supported; j++) {
					if (
						(lineInfos[j].getLineClass() == TargetDataLine.class) &&
						(((DataLine.Info)lineInfos[j]).getFormats().length > 0)
					) {
						inputMixers[index++] = mixerInfos[i];
						supported = true;
					}
				}
			}
		} else
			inputMixers = null;
		// initialise the audio output mixer settings
		mixerSettings = new MixerConfig();
		if (outputMixers != null && outputMixers.length > 0) {
			mixerSettings.setMixerInfo(outputMixers[0]);
			mixerSettings.setPosition(0);
		}
		// and the recording input mixer settings
		if (inputMixers != null && inputMixers.length > 0) {
			recordingSession.mixerConfig.setMixerInfo(inputMixers[0]);
			recordingSession.mixerConfig.setPosition(0);
		}
	}

	/**
	 * Resets the playback flags and parameters to their initial states
	 */
	public final void reset() {
		// A running playback is stopped first, then the defaults are restored, including the 16
		// bit stereo 44.1 kHz format with 4 byte frames.
		position = 0;
		endTime = 0;
		if (playing) stopPlayback();
		playing = false;
		paused = false;
		looping = false;
		fastForward = false;
		tempoResetPending = false;
		holdPlayback = false;
		tempoResumePending = false;
		pausePosition = 0;
		progressPercent = 0;
		recording = false;
		recordingSession.reset();
		inputLine = null;
		audioFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 44100.0f,
				16, 2, 4, 44100.0f, false);
	}

	/**
	 * Loads a MIDI sequence into the sequencer ready for playback
	 * @param s a MIDI sequence 
	 */
	public final boolean loadSequence(Sequence s) {
		if (sequencer == null)
			return false;
		try {
			// The sequencer is opened on first use.
			if (!sequencer.isOpen())
				sequencer.open();
			sequencer.setSequence(s);
		} catch (MidiUnavailableException e) {
			JOptionPane.showMessageDialog(CurvePoint.frame,
					"Error in obtaining the MIDI sequence", "Error",
					JOptionPane.ERROR_MESSAGE);
			return false;
		} catch (InvalidMidiDataException e) {
			JOptionPane.showMessageDialog(CurvePoint.frame,
					"Error in obtaining the MIDI sequence", "Error",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * Returns the number of MIDI devices available for MIDI output (synthesis)
	 */
	public final int getReceiverCount() {
		if (receiverDevices == null) return 0;
		else return receiverDevices.length;
	}

	/**
	 * Returns the number of MIDI devices available for MIDI input
	 */
	public final int getTransmitterCount() {
		if (transmitterDevices == null) return 0;
		else return transmitterDevices.length;
	}

	/**
	 * Returns the number of audio devices available for input
	 */
	public static int getInputMixerCount() {
		if (inputMixers == null) return 0;
		else return inputMixers.length;
	}

	/**
	 * Returns the specified audio input mixer object
	 */
	public static Mixer.Info getInputMixer(int index) {
		 if (index >= 0 && index < inputMixers.length)
			return inputMixers[index];
		 else
			 return null;
	}

	/**
	 * Returns the array of audio inputs
	 */
	public static Mixer.Info[] getInputMixers() {
		return inputMixers;
	}

	/**
	 * Returns the number of audio devices available for output
	 */
	public static int getOutputMixerCount() {
		if (outputMixers == null) return 0;
		else return outputMixers.length;
	}

	/**
	 * Returns the specified audio output mixer object
	 */
	public static Mixer.Info getOutputMixer(int index) {
		 if (index >= 0 && index < outputMixers.length)
			return outputMixers[index];
		 else
			 return null;
	}

	/**
	 * Returns the array of audio outputs
	 */
	public static Mixer.Info[] getOutputMixers() {
		return outputMixers;
	}

	/**
	 * Sets whether to hold or resume playback in the thread
	 * @param b true to hold and false to resume or start playback
	 */
	public final void setPlaybackHeld(boolean b) {
		// Ignored unless playing; releasing the hold sets tempoResumePending so that run realigns
		// the window to the sequencer.
		if (!playing) return;
		holdPlayback = b;
		// if releasing from hold, realign the playback window to the sequencer
		if  (!holdPlayback) tempoResumePending = true;
	}

	/**
	 * Sets whether or not to fast forward
	 * @param b true to allow fast forward and false to disable
	 */
	public final void setFastForward(boolean b) {
		if (sequencer == null) return;
		if (!playing) return;
		// Fast forward doubles the sequencer tempo; on release, run sets it back to 1 and realigns
		// the window.
		fastForward = b;
		if (fastForward) {
			sequencer.setTempoFactor(2.0f);
		} else {
			tempoResetPending = true;
		}
	}


	/**
	 * Returns the length in seconds of the loaded sequence
	 */
	public final double getSequenceLength() {
		if (sequencer == null) return 0.0;
		// Microseconds to seconds; 0 when no sequence is loaded.
		if (sequencer.getSequence() != null) // check for null first!
			return ((double)sequencer.getSequence().getMicrosecondLength() / 1e6);
		else
			return 0.0;
	}

	/**
	 * Initiates the playback thread and its supporting audio line
	 * @param t end time for playback to stop at
	 * @param setEndTime whether to really set the end time for this playback
	 * @param l whether to loop playback, if the end time setting is active
	 * @return success of the playback or recording initiation
	 */
	public final boolean play(double t, boolean setEndTime, boolean l) {
		if (sequencer == null) return false;
		// Calling play while paused only resumes.
		if (paused) {
			// check if already paused, if so, unpause now and indicate success
			togglePause();
			return true;
		}
		// a stopped playback's thread lets go of the lines and buffers first (else it closes this one's)
		try {
			// The previous thread stops the lines and resizes the windows as it ends, so it must
			// finish before they are set up again.
			if (playbackThread != null)
				playbackThread.join();
		} catch (InterruptedException e) {
			return false;
		}
		// set the end time of the section to play
		if (setEndTime)
			endTime = t;
		else
			endTime = getSequenceLength();
		looping = l;
		sequencer.setMicrosecondPosition((long)(position * 1e6));
		recordingSession.resetPositions();
		if (cursorBuffer == null || cursorBuffer.length <= 0)
			return false;
		// halve the buffer size until a buffer fits within the loop span
		if (l) {
			// Bytes in the loop span: 0.25 s at 44100 Hz stereo 16 bit is 44100 bytes, so a 65536
			// byte window halves to 32768; it never drops below one frame.
			long targetSize = (long)((endTime - position) * audioFormat.getSampleRate()
					* audioFormat.getChannels() * audioFormat.getSampleSizeInBits() / 8.0);
			long size = cursorBuffer.length;
			boolean decreased = false;
			while (size > targetSize && size / 2 >= audioFormat.getFrameSize()) {
				size /= 2; decreased = true;
			}
			if (decreased) {
				cursorBuffer.allocate((int)size);
				midBuffer.allocate((int)size);
				endBuffer.allocate((int)size);
			}
		}
		// realign to the beginning of the intended play span
		cursorBuffer.time = position;
		// Window bytes to seconds: 65536 * 8 / (2 * 16 * 44100) is about 0.3715 s.
		cursorBuffer.duration = (cursorBuffer.length << 3) /
			(audioFormat.getChannels() * audioFormat.getSampleSizeInBits() * audioFormat.getSampleRate());
		midBuffer.time = position;
		midBuffer.duration = (cursorBuffer.length << 3) /
			(audioFormat.getChannels() * audioFormat.getSampleSizeInBits() * audioFormat.getSampleRate());
		endBuffer.time = position;
		endBuffer.duration = (cursorBuffer.length << 3) /
			(audioFormat.getChannels() * audioFormat.getSampleSizeInBits() * audioFormat.getSampleRate());
		// pre-fill all but the last spool buffer
		readIndex = 0;
		// The spool is filled ahead; both indexes then start at the last slot, which run fills and
		// writes first before they wrap to 1.
		while (readIndex < audioBuffers.length - 1) {
			if (!fillBuffer(false))
				return false;
			readIndex++;
		}
		readIndex = audioBuffers.length - 1;
		writeIndex = audioBuffers.length - 1;
		// now is also a good time to stop any active playback
		if (outputLine != null && outputLine.isActive())
			outputLine.stop();
		if (outputLine != null)
			outputLine.close();
		Mixer mixer;
		try {
			if ((mixer = AudioSystem.getMixer(mixerSettings.mixerInfo)) == null)
				return false;
		} catch (SecurityException e) {
			return false;
		} catch (IllegalArgumentException e) {
			return false;
		}
		// if recording, open a line for the input audio stream
		if (recording) {
			recordingSession.refresh(); // the peaks of the recorded wave, as the multitrack's recording tracks
			// The input line is started before the output line is opened, so capture begins before
			// playback.
			DataLine.Info info = new DataLine.Info(TargetDataLine.class, audioFormat);
			Mixer input = AudioSystem.getMixer(recordingSession.mixerConfig.mixerInfo);
			if (!input.isLineSupported(info))
				return false;
			try {
				inputLine = (TargetDataLine)input.getLine(info);
				if (inputLine == null)
					return false;
				if (inputLine.isActive())
					inputLine.stop();
				inputLine.open(audioFormat, 65536 * 3); 
			} catch (LineUnavailableException e) {
				return false;
			}
			inputLine.start();
		}
		// check this audio line is supported
		DataLine.Info outputLineInfo;
		AudioFormat downFormat = null;
		// Samples wider than 16 bit go to the line as 16 bit, and the frame size scales by 16 /
		// bits, so 6 byte 24 bit stereo frames become 4 bytes; fillBuffer packs the data to match.
		if (audioFormat.getSampleSizeInBits() > 16 && convertTo16Bit) {
			downFormat = new AudioFormat(
				AudioFormat.Encoding.PCM_SIGNED, audioFormat.getSampleRate(), 16,
				audioFormat.getChannels(), (audioFormat.getFrameSize() << 4) / audioFormat.getSampleSizeInBits(),
				audioFormat.getFrameRate(), false
			);
			outputLineInfo = new DataLine.Info(SourceDataLine.class, downFormat);
		} else
			outputLineInfo = new DataLine.Info(SourceDataLine.class, audioFormat);
		if (mixer.isLineSupported(outputLineInfo)) {
			try {
				// Both lines are opened with 196608 byte buffers.
				outputLine = (SourceDataLine)mixer.getLine(outputLineInfo);
				if (audioFormat.getSampleSizeInBits() > 16 && convertTo16Bit)
					outputLine.open(downFormat, 65536 * 3);
				else
					outputLine.open(audioFormat, 65536 * 3);
			} catch (LineUnavailableException e) {
				return false;
			}
		} else
			return false;
		// The sequencer starts before the thread, whose first act is to start the output line.
		sequencer.start();
		playing = true;
		playbackThread = new Thread(this);
		playbackThread.start();
		return true;
	}

	/**
	 * Stops playback immediately
	 */
	public final void stopPlayback() {
		// Only the flags are cleared here; run sees playing turn false and stops and closes the
		// lines itself.
		playing = false;
		looping = false;
		fastForward = false;
		tempoResetPending = false;
		holdPlayback = false;
		tempoResumePending = false;
		restartPending = false;
		seekEndPending = false;
		paused = false;
		if (sequencer == null) return;
		sequencer.stop();
	}

	/**
	 * Toggles playback pause on the active sequencer
	 */
	public final void togglePause() {
		if (sequencer == null) return;
		if (paused) {
			// resume position
			sequencer.setMicrosecondPosition(pausePosition);
			sequencer.start();
			tempoResumePending = true;
			paused = false;
		} else {
			// save position
			pausePosition = sequencer.getMicrosecondPosition();
			sequencer.stop();
			paused = true;
		}
	}

	/**
	 * Writes the settings (MIDI device/port and start position)
	 * @param s the stream to write to
	 */
	public final boolean writeState(ObjectOutputStream s) {
		// Fields go in the order the read methods expect: receiver ports, transmitter ports,
		// position.
		if (!receiverPorts.writeState(s))
			return false;
		if (!transmitterPorts.writeState(s))
			return false;
		try {
			s.writeDouble(position);
		} catch (IOException e) { return false; }
		return true; 
	}

	/**
	 * Writes the settings (MIDI device/port and start position)
	 * @param s the stream to write to
	 */
	@Override
	public final boolean writeTo(TempFile s) {
		if (!receiverPorts.writeTo(s))
			return false;
		if (!transmitterPorts.writeTo(s))
			return false;
		try {
			s.writeDouble(position);
		} catch (IOException e) { return false; }
		return true; 
	}

	/**
	 * Reads the settings (MIDI device/port and start position)
	 * @param s the stream to read from
	 */
	public final boolean readState(ObjectInputStream s) {
		if (!receiverPorts.readState(s))
			return false;
		if (!transmitterPorts.readState(s))
			return false;
		
		try { position = s.readDouble();
		} catch (IOException e) { return false; }
		return true;
	}

	/**
	 * Reads the settings (MIDI device/port and start position)
	 * @param s the stream to read from
	 */
	@Override
	public final boolean readFrom(TempFile s) {
		if (!receiverPorts.readFrom(s))
			return false;
		if (!transmitterPorts.readFrom(s))
			return false;
		
		try { position = s.readDouble();
		} catch (IOException e) { return false; }
		return true;
	}

	/**
	 * The playback and recording thread, which feeds the spool buffers to the
	 * output line and writes recorded input to disk
	 */
	@Override
	public final void run() {
		if (sequencer == null) return;
		long lastTime = System.currentTimeMillis();
		// a mono wave recorded from a stereo input takes the channel of the input's mode (1 left, 2 right)
		int inputMode = recording && recordingSession.waveform.getFormat().getChannels() < audioFormat.getChannels()
				? recordingSession.mixerConfig.mode : 0;
		// The pre-filled slots are written before the loop starts.
		outputLine.start();
		// write out the pre-filled spool buffers to the output line
		for (int i = 0; i < audioBuffers.length - 1; i++)
			outputLine.write(audioBuffers[i].data, 0, audioBuffers[i].writeLength);
		while (playing) {
			if (paused) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					stopPlayback();
					return;
				}
			} else {
				// fillBuffer runs only when neither fast forward nor hold is on; a failed fill
				// ends playback unless recording.
				if (!fastForward && !holdPlayback && !fillBuffer(false) && !recording) {
					stopPlayback();
					return;
				}
				// While skipping or holding nothing is written, so the thread waits one buffer's
				// duration per step.
				if (fastForward || holdPlayback)
					try {
						Thread.sleep((long)(audioBuffers[0].duration * 1000.0));
					} catch (InterruptedException e) {
						stopPlayback();
						return;
					}
				// Loop time relative to buffer duration: 93 ms against 0.3715 s reads as 25.
				progressPercent = (int)((System.currentTimeMillis() - lastTime) * 100.0
						/ (audioBuffers[0].duration * 1000.0));
				if (restartPending) {
					// step back to the beginning
					cursorBuffer.time = 0;
					endBuffer.time = 0;
					if (!fillBuffer(false) && !recording) {
						stopPlayback();
						return;
					}
					// Queued audio plays out before the sequencer is moved back, so the jump is
					// heard after that audio.
					outputLine.drain();
					restartPending = false;
					sequencer.setMicrosecondPosition(0);
				}
				if (seekEndPending) {
					// set to half a second before the end of the sequence
					cursorBuffer.time = Math.max(getSequenceLength() - 0.5, 0);
					endBuffer.time = cursorBuffer.time;
					if (!fillBuffer(false) && !recording) {
						stopPlayback();
						return;
					}
					outputLine.drain();
					seekEndPending = false;
					// 500000 microseconds is the half second.
					if (sequencer.getSequence() != null) // check for null first
						sequencer.setMicrosecondPosition(sequencer.getSequence().getMicrosecondLength() - 500000);
				}
				if (tempoResetPending) {
					// realign the playback window to the sequencer position
					sequencer.setTempoFactor(0.0f);
					// With tempo factor 0 the sequencer stands still while its position is read,
					// so the window and the sequencer agree.
					cursorBuffer.time = sequencer.getMicrosecondPosition() / 1e6;
					endBuffer.time = cursorBuffer.time;
					if (!fillBuffer(false) && !recording) {
						stopPlayback();
						return;
					}
					outputLine.drain();
					tempoResetPending = false;
					sequencer.setTempoFactor(1.0f);
				}
				if (tempoResumePending) {
					// Unlike the reset above, the line is drained before the position is read, so
					// the window starts where the sequencer stands once queued audio is gone.
					sequencer.setTempoFactor(0.0f);
					outputLine.drain();
					cursorBuffer.time = sequencer.getMicrosecondPosition() / 1e6;
					endBuffer.time = cursorBuffer.time;
					if (!fillBuffer(false) && !recording) {
						stopPlayback();
						return;
					}
					tempoResumePending = false;
					sequencer.setTempoFactor(1.0f);
				}
				if (!fastForward && !holdPlayback) {
					// feed the output line with the next buffer in the spool
					outputLine.write(audioBuffers[writeIndex].data, 0, audioBuffers[writeIndex].writeLength);
					// check for audio input while recording, and write it to disk
					if (recording)
						while (inputLine.available() >= recordBuffer.length) {
							// Only whole buffers are read while playing, so the read does not hold
							// up the output.
							lastReadCount = inputLine.read(recordBuffer.data, 0, recordBuffer.length);
							if (!recordingSession.waveform.writeConverted(recordBuffer, lastReadCount, inputMode)) {
								stopPlayback();
								JOptionPane.showMessageDialog(CurvePoint.frame,
										"An error was encountered when trying to write recorded data to disk", "Error",
										JOptionPane.ERROR_MESSAGE);
								return;
							}
						}
					// advance both spool indexes, wrapping round to 1
					readIndex++;
					// The two indexes always move together.
					if (readIndex >= audioBuffers.length)
						readIndex = 1;
					writeIndex++;
					if (writeIndex >= audioBuffers.length)
						writeIndex = 1;
				}
			}
			// check if the playback cursor is past the end time
			if (!recording && cursorBuffer.time > endTime && !looping)
				break;
			lastTime = System.currentTimeMillis();
		}
		// silence the line while flushing it, if the volume can be controlled
		if (outputLine.isControlSupported(FloatControl.Type.VOLUME)) {
			// Flush drops queued audio; the volume is at its minimum while it does and is restored
			// for the next use of the line. Without a volume control the queue is played out
			// instead.
			FloatControl volume = (FloatControl)outputLine.getControl(FloatControl.Type.VOLUME);
			float oldVolume = volume.getValue();
			volume.setValue(volume.getMinimum());
			outputLine.flush();
			volume.setValue(oldVolume);
			outputLine.stop();
		} else {
			outputLine.drain();
			outputLine.stop();
		}
		if (inputLine != null) {
			// close any open audio input stream
			inputLine.stop();
			// read any remaining bytes to the buffer
			int bytesRemaining = inputLine.available();
			// remaining audio may not fit into a single buffer
			while ((bytesRemaining) >= recordBuffer.length) {
				// A stopped input still holds captured bytes: whole buffers go first, stopping on
				// an empty read, then the remainder.
				lastReadCount = inputLine.read(recordBuffer.data, 0, recordBuffer.length);
				bytesRemaining -= lastReadCount;
				if (lastReadCount == 0)
					break;
				if (!recordingSession.waveform.writeConverted(recordBuffer, lastReadCount, inputMode)) {
					stopPlayback();
					JOptionPane.showMessageDialog(CurvePoint.frame,
							"An error was encountered when trying to write recorded data to disk", "Error",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
			if (bytesRemaining > 0) {
				lastReadCount = inputLine.read(recordBuffer.data, 0, Math.min(bytesRemaining, recordBuffer.length));
				if (!recordingSession.waveform.writeConverted(recordBuffer, lastReadCount, inputMode)) {
					stopPlayback();
					JOptionPane.showMessageDialog(CurvePoint.frame,
							"An error was encountered when trying to write recorded data to disk", "Error",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
			inputLine.drain();
			inputLine.close();
			recording = false;
			// The file is finished before it is released and opened for display; on failure it is
			// left where it is.
			if (!recordingSession.waveform.closeWithHeader()) {
				String string = "Error closing recorded file";
				JOptionPane.showMessageDialog(CurvePoint.frame,
						string, "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			File file = new File(recordingSession.waveform.path);
			recordingSession.release();
			// open the recorded file for display
			BeatSettings.singleWaveView.openFile(file, null, 0.0f, 0.0f, null, null, true,
				file.getName(), true, true);
			inputLine = null;
		}
		// clear the level window
		for (int i = 0; i < 16; i++)
			levelWindow[i] = 0;
		levelIndex = 0;
		lastReadCount = 0;
		// restore the playback windows to the spool buffer size
		if (cursorBuffer.length < audioBuffers[0].length) {
			cursorBuffer.allocate(audioBuffers[0].length);
			midBuffer.allocate(audioBuffers[0].length);
			endBuffer.allocate(audioBuffers[0].length);
		}
	}

	/**
	 * Allocates the spool of playback buffers, the playback windows and the recording buffer
	 * @param count the number of spool buffers
	 * @param signature the size in bytes of each playback buffer
	 * @param bufferSize the size in bytes of the recording buffer, rounded up to whole frames
	 */
	@Override
	public final void allocateBuffers(int count, int signature, int bufferSize) {
		int mask, bytesPerFrame;
		mask = bytesPerFrame = audioFormat.getChannels() * audioFormat.getSampleSizeInBits() / 8;
		// Rounds up to whole frames: 1000 bytes with 6 byte frames becomes 1002.
		while ((bufferSize) % mask != 0)
			bufferSize++;
		// Durations in seconds: bytes over rate times frame bytes.
		double bufferDuration = (double)(signature) /
			((double)audioFormat.getSampleRate() * (double)bytesPerFrame);
		double recordDuration = (double)(bufferSize) /
			((double)audioFormat.getSampleRate() * (double)bytesPerFrame);
		audioBuffers = new AudioBuffer[count];
		for (int i = 0; i < count; i++) {
			audioBuffers[i] = new AudioBuffer();
			audioBuffers[i].allocate(signature);
			audioBuffers[i].time = 0;
			audioBuffers[i].duration = bufferDuration;
		}
		cursorBuffer = new AudioBuffer();
		cursorBuffer.allocate(signature);
		midBuffer = new AudioBuffer();
		midBuffer.allocate(signature);
		endBuffer = new AudioBuffer();
		endBuffer.allocate(signature);
		recordBuffer = new AudioBuffer();
		recordBuffer.allocate(bufferSize);
		recordBuffer.time = 0;
		recordBuffer.duration = recordDuration;
		lastReadCount = 0;
	}

	// mixes the processed playback window into the spool buffer at readIndex
	// and moves the playback window on
	private boolean fillBuffer(boolean alterBufferSize) {
		// Unsigned 8 bit silence is the midpoint, byte -128 (0x80); wider formats are silent at 0.
		int size = audioBuffers[readIndex].length;
		// clear the spool buffer to silence
		if (audioFormat.getSampleSizeInBits() == 8)
			for (int i = 0; i < size; i++)
				audioBuffers[readIndex].data[i] = (byte)(-128); // unsigned 8 bit silence
		else
			for (int i = 0; i < size; i++)
				audioBuffers[readIndex].data[i] = 0;
		// A window shrunk for a loop fills the spool buffer in several passes: 65536 / 32768 gives
		// 2.
		int blitCount = size / cursorBuffer.length;
		for (int i = 0; i < blitCount; i++) {
			if (audioFormat.getSampleSizeInBits() == 8) {
				byte[] source = cursorBuffer.data;
				byte[] target = audioBuffers[readIndex].data;
				int offset = i * cursorBuffer.length;
				int length = cursorBuffer.length;
				// The track sets filled only when it wrote audio; otherwise the slot keeps its
				// silence. Each sample size calls a different track method: prepare for 8 bit,
				// process for 16, mix for 24, render for 32.
				cursorBuffer.filled = false;
				if (!recordingSession.prepare(cursorBuffer, midBuffer, endBuffer,
						looping, position, endTime, audioFormat))
					return false;
				if (cursorBuffer.filled) {
					// Gain in dB to amplitude: 6 dB is about 1.995.
					double amp = Math.pow(10.0, recordingSession.gainDb / 20.0);
					double panPercent = recordingSession.pan;
					double sampleRate = audioFormat.getSampleRate();
					for (int j = 0; j < length; j++) {
						// 8 bit samples are unsigned and centred at 128, so they are shifted to
						// signed before mixing.
						int mixed = (target[offset + j] & 0xff) - 128;
						int sample8 = (int)(amp * ((source[j] & 0xff) - 128));
						// balance, alternating between left and right channels
						if (j % 2 == 0)
							sample8 = (int)((1.0 - panPercent) * sample8);
						else
							sample8 = (int)((panPercent + 1.0) * sample8);
						// Byte offset to seconds since the start of the window.
						double time = cursorBuffer.time + j / (sampleRate * audioFormat.getFrameSize());
						// An envelope value v scales by 100^v: 0 keeps the level, -1 is 40 dB down
						// (0.01).
						sample8 = (int)(Math.pow(10.0, 40.0 * recordingSession.volumeEnvelope.valueAt(time) / 20.0) * sample8);
						// Channels alternate left, right; left is scaled by 1 - pan and right by 1
						// + pan, so pan 0.5 gives 0.5 and 1.5.
						double pan = recordingSession.pitchEnvelope.valueAt(time);
						if (j % 2 == 0)
							sample8 = (int)((1.0 - pan) * sample8);
						else
							sample8 = (int)((pan + 1.0) * sample8);
						// The sum is clamped to signed 8 bit, then shifted back to unsigned.
						target[offset + j] = (byte)(Math.max(Math.min(sample8 + mixed, 127), -128) + 128);
					}
				}
			} else if (audioFormat.getSampleSizeInBits() == 16) {
				byte[] source = cursorBuffer.data;
				byte[] target = audioBuffers[readIndex].data;
				int offset = i * cursorBuffer.length;
				int length = cursorBuffer.length;
				cursorBuffer.filled = false;
				if (!recordingSession.process(cursorBuffer, midBuffer, endBuffer,
						looping, position, endTime, audioFormat))
					return false;
				if (cursorBuffer.filled) {
					double amp = Math.pow(10.0, recordingSession.gainDb / 20.0);
					double panPercent = recordingSession.pan;
					double sampleRate = audioFormat.getSampleRate();
					for (int j = 0; j < length; j += 2) {
						// Little-endian signed 16 bit; with 4 byte frames j % 4 == 0 is the left
						// sample.
						double mixed = (short)(((target[offset + j + 1] & 0xff) << 8) + (target[offset + j] & 0xff));
						double sample16 = amp * (short)(((source[j + 1] & 0xff) << 8) + (source[j] & 0xff));
						if (j % 4 == 0)
							sample16 = (1.0 - panPercent) * sample16;
						else
							sample16 = (panPercent + 1.0) * sample16;
						double time = cursorBuffer.time + j / (sampleRate * audioFormat.getFrameSize());
						sample16 = Math.pow(10.0, 40.0 * recordingSession.volumeEnvelope.valueAt(time) / 20.0) * sample16;
						double pan = recordingSession.pitchEnvelope.valueAt(time);
						if (j % 4 == 0)
							sample16 = (1.0 - pan) * sample16;
						else
							sample16 = (pan + 1.0) * sample16;
						double clipped = Math.min(Math.max(mixed + sample16, -32768.0), 32767.0);
						target[offset + j] = (byte)(int)clipped;
						target[offset + j + 1] = (byte)((int)clipped >>> 8);
					}
				}
			} else if (audioFormat.getSampleSizeInBits() == 24) {
				byte[] source = cursorBuffer.data;
				byte[] target = audioBuffers[readIndex].data;
				int offset = i * cursorBuffer.length;
				int length = cursorBuffer.length;
				cursorBuffer.filled = false;
				if (!recordingSession.mix(cursorBuffer, midBuffer, endBuffer,
						looping, position, endTime, audioFormat))
					return false;
				if (cursorBuffer.filled) {
					double amp = Math.pow(10.0, recordingSession.gainDb / 20.0);
					double panPercent = recordingSession.pan;
					// position in the buffer for samples converted to 16 bit
					int out = offset * 2 / 3;
					// The 16 bit output index is two thirds of the byte index, so it never passes
					// bytes still to be read.
					double sampleRate = audioFormat.getSampleRate();
					for (int j = 0; j < length; j += 3, out += 2) {
						// sign extend the 24 bit samples
						int mixed = (((target[offset + j + 2] & 0xff) << 24) + ((target[offset + j + 1] & 0xff) << 16)
								+ ((target[offset + j] & 0xff) << 8)) >> 8;
						// Placing the three bytes at the top of an int and shifting right by 8
						// sign-extends them.
						int sample24 = (int)(amp * ((((source[j + 2] & 0xff) << 24) + ((source[j + 1] & 0xff) << 16)
								+ ((source[j] & 0xff) << 8)) >> 8));
						if (j / 3 % 2 == 0)
							sample24 = (int)((1.0 - panPercent) * sample24);
						else
							sample24 = (int)((panPercent + 1.0) * sample24);
						double time = cursorBuffer.time + j / (sampleRate * audioFormat.getFrameSize());
						sample24 = (int)(Math.pow(10.0, 40.0 * recordingSession.volumeEnvelope.valueAt(time) / 20.0) * sample24);
						double pan = recordingSession.pitchEnvelope.valueAt(time);
						if (j / 3 % 2 == 0)
							sample24 = (int)((1.0 - pan) * sample24);
						else
							sample24 = (int)((pan + 1.0) * sample24);
						// 24 bit range; conversion to 16 bit scales 8388607 to 32767.
						int clipped = Math.min(Math.max(mixed + sample24, -8388607), 8388607);
						if (convertTo16Bit) {
							short sample16 = (short)(int)Math.min(Math.max(clipped / 8.388607E06 * 32767.0, -32768.0),
									32767.0);
							target[out] = (byte)sample16;
							target[out + 1] = (byte)(sample16 >>> 8);
						} else {
							target[offset + j] = (byte)clipped;
							target[offset + j + 1] = (byte)(clipped >>> 8);
							target[offset + j + 2] = (byte)(clipped >>> 16);
						}
					}
				}
			} else if (audioFormat.getSampleSizeInBits() == 32) {
				byte[] source = cursorBuffer.data;
				byte[] target = audioBuffers[readIndex].data;
				int offset = i * cursorBuffer.length;
				int length = cursorBuffer.length;
				cursorBuffer.filled = false;
				if (!recordingSession.render(cursorBuffer, midBuffer, endBuffer,
						looping, position, endTime, audioFormat))
					return false;
				if (cursorBuffer.filled) {
					double amp = Math.pow(10.0, recordingSession.gainDb / 20.0);
					double panPercent = recordingSession.pan;
					// position in the buffer for samples converted to 16 bit
					int out = offset / 2;
					double sampleRate = audioFormat.getSampleRate();
					for (int j = 0; j < length; j += 4, out += 2) {
						// 32 bit samples are floats
						double mixed = Float.intBitsToFloat(((target[offset + j + 3] & 0xff) << 24) + ((target[offset + j + 2] & 0xff) << 16)
								+ ((target[offset + j + 1] & 0xff) << 8) + (target[offset + j] & 0xff));
						// Little-endian IEEE floats with full scale at plus or minus 1; the 16 bit
						// output index is half the byte index.
						double sample32 = amp * Float.intBitsToFloat(((source[j + 3] & 0xff) << 24)
								+ ((source[j + 2] & 0xff) << 16) + ((source[j + 1] & 0xff) << 8) + (source[j] & 0xff));
						if (j / 4 % 2 == 0)
							sample32 = (1.0 - panPercent) * sample32;
						else
							sample32 = (panPercent + 1.0) * sample32;
						double time = cursorBuffer.time + j / (sampleRate * audioFormat.getFrameSize());
						sample32 = Math.pow(10.0, 40.0 * recordingSession.volumeEnvelope.valueAt(time) / 20.0) * sample32;
						double pan = recordingSession.pitchEnvelope.valueAt(time);
						if (j / 4 % 2 == 0)
							sample32 = (1.0 - pan) * sample32;
						else
							sample32 = (pan + 1.0) * sample32;
						// Clamped to plus or minus 1, then scaled by 32767 for 16 bit output.
						double clipped = Math.min(Math.max(mixed + sample32, -1.0), 1.0);
						if (convertTo16Bit) {
							short sample16 = (short)(int)Math.min(Math.max(clipped * 32767.0, -32768.0), 32767.0);
							target[out] = (byte)sample16;
							target[out + 1] = (byte)(sample16 >>> 8);
						} else {
							int bits = Float.floatToIntBits((float)clipped);
							target[offset + j] = (byte)bits;
							target[offset + j + 1] = (byte)(bits >>> 8);
							target[offset + j + 2] = (byte)(bits >>> 16);
							target[offset + j + 3] = (byte)(bits >>> 24);
						}
					}
				}
			}
			// check whether the loop end lies within the current playback window
			if (cursorBuffer.time < endTime && looping && cursorBuffer.time +
					cursorBuffer.duration >= endTime) {
				// cut the buffer at the loop end, on a whole frame
				int bigDataSize = (int)((endTime - cursorBuffer.time) * audioFormat.getSampleRate() *
						audioFormat.getChannels() * audioFormat.getSampleSizeInBits() / 8.0);
				// Bytes up to the loop end, cut down to whole frames and at least one frame: 0.1 s
				// at 44100 Hz stereo 16 bit is 17640 bytes.
				int frameSize = audioFormat.getChannels() * audioFormat.getSampleSizeInBits() / 8;
				while (bigDataSize % frameSize != 0)
					bigDataSize--;
				bigDataSize = Math.max(bigDataSize, frameSize);
				audioBuffers[readIndex].writeLength = bigDataSize;
				cursorBuffer.writeLength = bigDataSize;
			} else {
				// Converted output is shorter: 65536 bytes of 24 bit give 43690 bytes of 16 bit.
				cursorBuffer.writeLength = cursorBuffer.length;
				if (convertTo16Bit && audioFormat.getSampleSizeInBits() > 16)
					audioBuffers[readIndex].writeLength = (audioBuffers[readIndex].length << 4) / audioFormat.getSampleSizeInBits();
				else
					audioBuffers[readIndex].writeLength = audioBuffers[readIndex].length;
			}
			if (fastForward) {
				// move the playback window three windows forward
				cursorBuffer.time += (3.0 * cursorBuffer.duration);
				// endBuffer.time always follows cursorBuffer.time; hold moves three windows back,
				// but not below 0.
				endBuffer.time = cursorBuffer.time;
			} else if (holdPlayback) {
				// move the playback window three windows back
				cursorBuffer.time = Math.max(0, cursorBuffer.time - 3.0 * cursorBuffer.duration);
				endBuffer.time = cursorBuffer.time;
			} else {
				// move the playback window one window forward
				cursorBuffer.time += cursorBuffer.duration;
				endBuffer.time = cursorBuffer.time;
				// Past the loop end the window returns to the play start. The level window then
				// adds the seconds written, 17640 bytes at 44100 Hz stereo 16 bit being 0.1 s, and
				// a cut window moves on to the next of the 16 slots.
				if (cursorBuffer.time > endTime && looping) {
					cursorBuffer.time = position;
					endBuffer.time = position;
				}
				// add the seconds played to the level window
				levelWindow[levelIndex] += ((double)cursorBuffer.writeLength / 
				(audioFormat.getSampleRate() * audioFormat.getSampleSizeInBits() * audioFormat.getChannels() / 8.0f));
				// a partly filled window moves on to the next slot
				if (cursorBuffer.writeLength < cursorBuffer.length)
					if (++levelIndex >= 16)
						levelIndex = 0;
			}
		}
		return true;
	}
}
