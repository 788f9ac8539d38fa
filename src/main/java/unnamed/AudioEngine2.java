/*
 * Mixes the tracks of a multitrack session into a ring of byte buffers and streams the ring to a
 * Java Sound output line on a background thread, optionally alongside a capture line that monitors
 * input. play() checks the working buffers, prefills every ring slot but the last through
 * renderBuffer, opens the output line (16-bit when the session is deeper and sixteenBitOutput is
 * set), then starts run() on playbackThread and a 10 ms PositionTimerTask. run() keeps rendering
 * and writing until playing clears or the end time passes, while transport flags set from other
 * threads steer where renderBuffer moves the play position. The ring, working buffers, indices and
 * peak counters are static, so every instance shares them.
 */
package unnamed;

import java.awt.Dialog;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Timer;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.swing.JOptionPane;

public final class AudioEngine2 implements UndoRecord, PlaybackControl,
    Runnable, LineListener {

  public Track2[] tracks;
  public AudioFormat format;
  /**
   * Keep-going condition of the run() loop; cleared by stop(), halt(), update() and the end of
   * run(), and required by setFastForward, setRewind and the jump methods before they act.
   */
  public boolean playing;
  /**
   * While set, run() sleeps in 100 ms steps without rendering or writing, and the next play() call
   * only clears it and returns.
   */
  public boolean paused;
  private boolean fastForward;
  private boolean rewind;
  /**
   * While either jump flag is set, run() still calls renderBuffer but writes nothing and leaves
   * the ring indices alone, and renderBuffer puts the play position at the end or at zero on each
   * call.
   */
  boolean skipToEnd;
  boolean rewindToStart;
  public boolean mixing;
  /**
   * looping makes renderBuffer trim the block that holds endTime and wrap back to startTime;
   * loopPlayback is what run() and play() pass as renderBuffer's trackPeaks argument.
   */
  boolean looping;
  boolean loopPlayback;
  /**
   * startTime and endTime are seconds on the session timeline; playbackOffset is in microseconds,
   * moved by fast forward and rewind and set from the line position by setStartTime.
   */
  public double startTime;
  public double endTime;
  public double playbackOffset;
  /**
   * Ring of output blocks written to the line; because run() wraps its indices back to 1, slot 0
   * is written only during the prefill.
   */
  static AudioBuffer[] buffers;
  /**
   * Carries the play position (time) and block length in seconds (duration) for rendering; play()
   * may narrow its length for short loops and stop() restores it to the ring block size.
   */
  static AudioBuffer primaryBuffer;
  private static AudioBuffer secondaryBuffer;
  static AudioBuffer tertiaryBuffer;
  private static AudioBuffer auxBuffer;
  private static AudioBuffer auxBuffer2;
  /**
   * Ring slot written next (playIndex) and ring slot rendered next (fillIndex); play() starts both
   * at the last slot and run() advances them together.
   */
  static int playIndex;
  private static int fillIndex;
  private static Thread playbackThread;
  private static Thread captureThread;
  SourceDataLine outputLine;
  TargetDataLine inputLine;
  boolean inputOpen;
  boolean capturing;
  public boolean monitoring;

  /**
   * Mixer-sized buffer handed with mixOffset to each track's loadSource in validateTracks.
   */
  static AudioBuffer mixBuffer;
  static WaveformFile2 mixFile;
  public MixerConfig outputDevice = new MixerConfig();
  private static Mixer.Info[] outputMixers;
  private static Mixer.Info[] inputMixers;
  /**
   * Sixteen slots of seconds written; renderBuffer adds to the current slot and moves on only
   * after a trimmed loop-end block.
   */
  static double[] loadSamples;
  private static int loadIndex;
  static int underrunCount;
  public static boolean closed;
  static int mixOffset;

  /**
   * Last render time as a percentage of one ring block's playing time, computed in run() and
   * zeroed by stop().
   */
  private static int progressPercent;

  /**
   * Per-track peak windows: frames counted so far, the window length, and the largest left and
   * right magnitudes seen in the current window; sized by UiDefaults.multitrackTrackCount and
   * indexed by track number.
   */
  private static int[] windowSizes;
  private static int[] sampleCounts;
  private static float[] peakPositive;
  private static float[] peakNegative;
  private static Timer updateTimer;
  /**
   * When set, sessions deeper than 16 bits are converted to 16-bit PCM before reaching the output
   * line, except while mixing.
   */
  private static boolean sixteenBitOutput;

  /**
   * Builds channelCount empty tracks and a 44.1 kHz signed stereo default format, scans the
   * devices, zeroes the peak windows and finally sizes the buffers; the format has to exist before
   * allocateBuffers, which aligns sizes to its frame.
   */
  public AudioEngine2(int channelCount, final MessageListener parent) {
    tracks = new Track2[channelCount];
    for (int i = 0; i < channelCount; i++) {
      tracks[i] = new Track2();
    }

    playIndex = 1;
    fillIndex = 1;
    // 44100 Hz, 16 bits, 2 channels, 4-byte frames, 44100 frames per second, little-endian (the
    // last argument is bigEndian).
    format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
                             44100, 16, 2, 4, 44100, false);
    playing = false;
    fastForward = false;
    rewind = false;
    paused = false;
    skipToEnd = false;
    rewindToStart = false;
    looping = false;
    loopPlayback = false;
    outputLine = null;
    startTime = 0;
    endTime = 0;
    playbackOffset = 0;
    inputLine = null;
    monitoring = false;

    mixFile = null;

    loadSamples = new double[16];
    loadIndex = 0;
    underrunCount = 0;
    progressPercent = 0;
    closed = false;

    updateTimer = null;

    sixteenBitOutput = true;

    // Runs after the track loop because the input pass assigns the first input mixer to every
    // track.
    refreshDevices(true);

    windowSizes = new int[UiDefaults.multitrackTrackCount];
    sampleCounts = new int[UiDefaults
        .multitrackTrackCount];
    peakPositive = new float[UiDefaults
        .multitrackTrackCount];
    peakNegative = new float[UiDefaults
        .multitrackTrackCount];
    for (int i = 0; i < UiDefaults.multitrackTrackCount; i++) {
      windowSizes[i] = 0;
      sampleCounts[i] = 0;
      peakPositive[i] = 0.0f;
      peakNegative[i] = 0.0f;
    }

    // Playing needs the buffers: give them the sizes of the preferences.
    allocateBuffers(CurvePoint.store.channelCount, CurvePoint.store.bufferSize,
                    CurvePoint.store.readBufferSize);
  }

  /**
   * Lists the mixers that have at least one SourceDataLine (outputs) or TargetDataLine (inputs)
   * offering some format, in two passes per direction: one counts, one fills an array of exactly
   * that size. A direction with no such mixer leaves its list null, which the count getters report
   * as 0.
   */
  private void refreshDevices(boolean includeInputs) {
    boolean audioLineFound;
    Mixer.Info[] mixerInfo;
    Line.Info[] lineInfo;
    Line.Info[] targetInfo;
    AudioFormat[] audioFormats;

    mixerInfo = AudioSystem.getMixerInfo();

    int mixersUsed;
    mixersUsed = 0;

    try {

      // Figure out how many mixers support source data lines.
      for (int i = 0; i < mixerInfo.length; i++) {
        lineInfo = AudioSystem.getMixer(mixerInfo[i]).getSourceLineInfo();
        audioLineFound = false;
        // Stops at the first qualifying line so each mixer is counted once even when it offers
        // several output lines.
        for (int j = 0; j < lineInfo.length && !audioLineFound; j++) {
          if (lineInfo[j].getLineClass() == SourceDataLine.class) {
            audioFormats = ((DataLine.Info)(lineInfo[j])).getFormats();
            if (audioFormats.length > 0) {
              // If we get here, the mixer at mixerInfo[i] really has an output
              // line that accepts audio data.  Count it and move on.
              mixersUsed++;
              audioLineFound = true;
            }
          }
        }
      }
      // The fill pass repeats the counting test exactly, so it writes precisely mixersUsed
      // entries.
      if (mixersUsed > 0) {
        outputMixers = new Mixer.Info[mixersUsed];
        mixersUsed = 0;
        for (int i = 0; i < mixerInfo.length; i++) {
          lineInfo = AudioSystem.getMixer(mixerInfo[i]).getSourceLineInfo();
          audioLineFound = false;
          for (int j = 0; j < lineInfo.length && !audioLineFound; j++) {
            if (lineInfo[j].getLineClass() == SourceDataLine.class) {
              audioFormats = ((DataLine.Info)(lineInfo[j])).getFormats();
              if (audioFormats.length > 0) {
                // If we get here, the mixer at mixerInfo[i] really has an
                // output line that accepts audio data.
                outputMixers[mixersUsed++] = mixerInfo[i];
                audioLineFound = true;
              }
            }
          }
        }
      } else {
        outputMixers = null;
      }
      // Replaces outputDevice with a fresh config on the first output mixer, so any earlier output
      // choice is dropped on every scan that finds outputs.
      if (outputMixers != null && outputMixers.length > 0) {
        outputDevice = new MixerConfig();
        outputDevice.setMixerInfo(outputMixers[0]);
        outputDevice.setPosition(0);
      }

      // With includeInputs false the input list and every track's input selection stay as they
      // were; play() uses this to retry a missing output mixer.
      if (!includeInputs) {
        return;
      }

      // Figure out how many mixers support target data lines.
      mixersUsed = 0;
      for (int i = 0; i < mixerInfo.length; i++) {
        targetInfo = AudioSystem.getMixer(mixerInfo[i]).getTargetLineInfo();
        audioLineFound = false;
        for (int j = 0; j < targetInfo.length && !audioLineFound; j++) {
          if (targetInfo[j].getLineClass() == TargetDataLine.class) {
            audioFormats = ((DataLine.Info)(targetInfo[j])).getFormats();
            if (audioFormats.length > 0) {
              mixersUsed++;
              audioLineFound = true;
            }
          }
        }
      }

      if (mixersUsed > 0) {
        inputMixers = new Mixer.Info[mixersUsed];
        mixersUsed = 0;
        for (int i = 0; i < mixerInfo.length; i++) {
          targetInfo = AudioSystem.getMixer(mixerInfo[i]).getTargetLineInfo();
          audioLineFound = false;
          for (int j = 0; j < targetInfo.length && !audioLineFound; j++) {
            if (targetInfo[j].getLineClass() == TargetDataLine.class) {
              audioFormats = ((DataLine.Info)(targetInfo[j])).getFormats();
              if (audioFormats.length > 0) {
                inputMixers[mixersUsed++] = mixerInfo[i];
                audioLineFound = true;
              }
            }
          }
        }
      } else {
        inputMixers = null;
      }
      // Every track is pointed at the first input mixer, position 0, whatever it used before.
      if (inputMixers != null && inputMixers.length > 0) {
        for (int i = 0; i < tracks.length; i++) {
          tracks[i].mixerConfig.setMixerInfo(inputMixers[0]);
          tracks[i].mixerConfig.setPosition(0);
        }
      }
    } catch (IllegalArgumentException ex) {
      JOptionPane.showMessageDialog(CurvePoint.frame,
          new StringDecoder(new long[] {
              9166621465110301125L, -7314174565044576652L,
              3230912946206689605L, 2437708765162622680L,
              -8092775045241197740L, -6119244201907175961L,
              -7597064790543433190L }).toString(), new StringDecoder(new long[] {
                  -9164358150421035508L, -8814991548240986839L }).toString(),
              JOptionPane.ERROR_MESSAGE);
    } catch (SecurityException ex) {
      JOptionPane.showMessageDialog(CurvePoint.frame,
          new StringDecoder(new long[] {
              9166621465110301125L, -7314174565044576652L,
              3230912946206689605L, 2437708765162622680L,
              -8092775045241197740L, -6119244201907175961L,
              -7597064790543433190L }).toString(), new StringDecoder(new long[] {
                  -9164358150421035508L, -8814991548240986839L }).toString(),
              JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Returns the engine to the constructor's defaults without rescanning devices or resizing
   * buffers, and also clears mixing and sets each track's input mode to 0.
   */
  public final void reset() {
    // Reset all tracks.
    for (int i = 0; i < tracks.length; i++) {
      tracks[i].reset();
    }

    playIndex = 1;
    fillIndex = 1;
    format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
                             44100, 16, 2, 4, 44100, false);
    playing = false;
    fastForward = false;
    rewind = false;
    paused = false;
    skipToEnd = false;
    rewindToStart = false;
    mixing = false;
    looping = false;
    loopPlayback = false;
    outputLine = null;
    startTime = 0;
    endTime = 0;
    playbackOffset = 0;
    inputLine = null;
    monitoring = false;

    mixFile = null;

    loadSamples = new double[16];
    loadIndex = 0;
    underrunCount = 0;
    progressPercent = 0;
    closed = false;

    updateTimer = null;
    windowSizes = new int[UiDefaults.multitrackTrackCount];
    sampleCounts = new int[UiDefaults
        .multitrackTrackCount];
    peakPositive = new float[UiDefaults
        .multitrackTrackCount];
    peakNegative = new float[UiDefaults
        .multitrackTrackCount];
    for (int i = 0; i < UiDefaults.multitrackTrackCount; i++) {
      windowSizes[i] = 0;
      sampleCounts[i] = 0;
      peakPositive[i] = 0.0f;
      peakNegative[i] = 0.0f;
    }

    // Uses the device lists from the last scan; the output keeps its config object and only its
    // mixer is pointed at the first output.
    if (outputMixers != null && outputMixers.length > 0) {
      outputDevice.setMixerInfo(outputMixers[0]);
    }
    if (inputMixers != null && inputMixers.length > 0) {
      for (int i = 0; i < tracks.length; i++) {
        tracks[i].mixerConfig.setMixerInfo(inputMixers[0]);
        tracks[i].mixerConfig.setPosition(0);
        tracks[i].mixerConfig.setMode(0);
      }
    }
  }

  /**
   * Returns null for an index outside the track array rather than throwing.
   */
  public final Track2 getTrack(int channelNumber) {
    if (channelNumber < 0 || channelNumber >= tracks.length) {
      return null;
    }

    return tracks[channelNumber];
  }

  public final AudioFormat getFormat() {
    return format;
  }

  /**
   * Always stereo and little-endian; the encoding and frame size follow the bit depth, e.g. 8
   * gives unsigned with 2-byte frames, 24 gives signed with 6-byte frames, 32 gives float with
   * 8-byte frames. Any other depth keeps signed encoding with frameSize 2.
   */
  public final void setFormat(AudioFormat f) {
    AudioFormat.Encoding e;
    int frameSize;

    e = AudioFormat.Encoding.PCM_SIGNED;
    frameSize = 2;

    if (f.getSampleSizeInBits() == 8) {
      e = AudioFormat.Encoding.PCM_UNSIGNED;
    } else if (f.getSampleSizeInBits() == 16) {
      frameSize = 4;
    } else if (f.getSampleSizeInBits() == 24) {
      frameSize = 6;
    } else if (f.getSampleSizeInBits() == 32) {
      e = AudioFormat.Encoding.PCM_FLOAT;
      frameSize = 8;
    }
    format =
        new AudioFormat(e, f.getSampleRate(), f.getSampleSizeInBits(), 2,
                        frameSize, f.getSampleRate(), false);
  }

  public final float getSampleRate() {
    return format.getSampleRate();
  }

  public final int getBitDepth() {
    return format.getSampleSizeInBits();
  }

  /**
   * Length of primaryBuffer, which play() may have narrowed below the ring block size for looping.
   */
  private static int getBufferLength() {
    return primaryBuffer.length;
  }

  /**
   * While playing, moves playback to timePoint and bases playbackOffset on how far the line has
   * played; when stopped only the start time and a zero offset are stored for the next play().
   */
  public final void setStartTime(double timePoint) {
    startTime = timePoint;
    if (playing) {
      // drain() blocks the caller until the line has played everything queued, so the microsecond
      // position read next matches the end of the written audio.
      outputLine.drain();
      playbackOffset = getPositionMicros();
      if (paused) {
        renderBuffer(loopPlayback, true); // the paused run loop renders nothing: the jump's flag lands here
      }
      // Clearing both jump flags here ends the jump that skipToEndPosition or
      // rewindToStartPosition set before calling this method.
      rewindToStart = false;
      skipToEnd = false;
    } else {
      playbackOffset = 0;
    }
  }

  public final void setEndTime(double timePoint) {
    endTime = timePoint;
  }

  /**
   * Microseconds the output line has played since it was opened, or 0 when no line exists yet.
   */
  public final long getPositionMicros() {
    if (outputLine != null) {
      return outputLine.getMicrosecondPosition();
    }

    return 0;
  }

  public static WaveformFile2 getSelectedEnvelope() {
    return mixFile;
  }

  public static int getOutputMixerCount() {
    if (outputMixers == null) {
      return 0;
    } else {
      return outputMixers.length;
    }
  }

  public static Mixer.Info getOutputMixer(int index) {
    if (index >= 0 && index < outputMixers.length) {
      return outputMixers[index];
    }

    return null;
  }

  public static Mixer.Info[] getOutputMixers() {
    return outputMixers;
  }

  public static int getInputMixerCount() {
    if (inputMixers == null) {
      return 0;
    } else {
      return inputMixers.length;
    }
  }

  public static Mixer.Info getInputMixer(int index) {
    if (index >= 0 && index < inputMixers.length) {
      return inputMixers[index];
    }

    return null;
  }

  public static Mixer.Info[] getInputMixers() {
    return inputMixers;
  }

  public static int getProgressPercent() {
    return progressPercent;
  }

  /**
   * True when the track's oldest queued TimeRange has a length field below timePoint; false for a
   * bad index or an empty queue.
   */
  public final boolean hasPendingPeak(double timePoint, int index) {
    if (index < 0 || index >= tracks.length) {
      return false;
    }

    // See if the first pending peak of the passed track lies before the
    // passed time.
    Track2 t = tracks[index];
    if (t.ranges.size() > 0 &&
        ((TimeRange)(t.ranges.get(0))).length < timePoint) {
      return true;
    }

    return false;
  }

  /**
   * Reads the start field of the track's oldest queued TimeRange without removing it, so getPeak
   * followed by pollPeak reads two fields of the same entry.
   */
  public final float getPeak(int index) {
    if (index < 0 || index >= tracks.length) {
      return 0.0f;
    }

    // Return the upper value of the first pending peak of the passed track.
    Track2 t = tracks[index];
    if (t.ranges.size() <= 0) {
      return 0.0f;
    } else {
      return ((TimeRange)(t.ranges.get(0))).start;
    }
  }

  /**
   * Removes the track's oldest queued TimeRange and returns its end field; 0 for a bad index or an
   * empty queue.
   */
  public final float pollPeak(int index) {
    if (index < 0 || index >= tracks.length) {
      return 0.0f;
    }

    // Remove the first peak from the array for the passed track, and return
    // its value.
    Track2 t = tracks[index];
    if (t.ranges.size() <= 0) {
      return 0.0f;
    } else {
      float peakValue = ((TimeRange)(t.ranges.get(0))).end;
      t.ranges.remove(0);
      return peakValue;
    }
  }

  public final MixerConfig getOutputDevice() {
    return outputDevice;
  }

  /**
   * Writes track count, sample rate, bit depth, channel count and start time, then each track,
   * then the output device; readState must read the same fields in the same order. Returns false
   * on the first failing track or device write, or on an IOException.
   */
  public final boolean writeState(ObjectOutputStream out) {
    try {
      out.writeInt(tracks.length);
      out.writeFloat(format.getSampleRate());
      out.writeShort(format.getSampleSizeInBits());
      out.writeShort(format.getChannels());
      out.writeDouble(startTime);

      for (int i = 0; i < tracks.length; i++) {
        if (!tracks[i].writeObjectState(out)) {
          return false;
        }
      }

      if (!outputDevice.saveTo(out)) {
        return false;
      }
    } catch (IOException ex) {
      return false;
    }

    return true;
  }

  /**
   * Mirrors writeState. Format fields are only turned into a new format after every read succeeds,
   * so a failed read leaves format unchanged, though tracks already read keep their new state.
   */
  public final boolean readState(ObjectInputStream in) {
    int trackCount;
    float sampleRate;
    short bitDepth;
    short channels;
    AudioFormat.Encoding e;
    int frameSize;

    try {
      trackCount = in.readInt();
      sampleRate = in.readFloat();
      bitDepth = in.readShort();
      channels = in.readShort();
      startTime = in.readDouble();

      // The track array is rebuilt only when the saved count differs; otherwise the existing
      // Track2 objects are overwritten in place.
      if (tracks.length != trackCount) {
        tracks = new Track2[trackCount];
        for (int i = 0; i < tracks.length; i++) {
          tracks[i] = new Track2();
        }
      }

      for (int i = 0; i < tracks.length; i++) {
        if (!tracks[i].readObjectState(in)) {
          return false;
        }

        // After loading track mixer preferences, make sure they match an
        // available mixer.
        if (inputMixers != null) {
          // A saved position still inside the current input list selects that mixer again; one
          // past the end falls back to the first, e.g. saved position 3 with two inputs selects
          // inputMixers[0].
          if (tracks[i].mixerConfig.position < inputMixers.length) {
            tracks[i].mixerConfig.setMixerInfo(
                inputMixers[tracks[i].mixerConfig.position]);
          } else if (inputMixers.length > 0) {
            tracks[i].mixerConfig.setMixerInfo(inputMixers[0]);
          }
        }
      }

      if (!outputDevice.loadFrom(in)) {
        return false;
      }

      // After loading mixer prefs, make sure they match an available mixer.
      if (outputMixers != null) {
        if (outputDevice.position < outputMixers.length) {
          outputDevice.setMixerInfo(outputMixers[outputDevice.position]);
        } else if (outputMixers.length > 0) {
          outputDevice.setMixerInfo(outputMixers[0]);
        }
      }
    } catch (IOException ex) {
      return false;
    }

    // Unlike setFormat this keeps the saved channel count: 24 bits with 2 channels gives 6-byte
    // frames, while 8 bits gives one byte per channel, unsigned.
    e = AudioFormat.Encoding.PCM_SIGNED;
    frameSize = channels;

    if (bitDepth == 8) {
      e = AudioFormat.Encoding.PCM_UNSIGNED;
    } else if (bitDepth == 16) {
      frameSize = channels * 2;
    } else if (bitDepth == 24) {
      frameSize = channels * 3;
    } else if (bitDepth == 32) {
      e = AudioFormat.Encoding.PCM_FLOAT;
      frameSize = channels * 4;
    }
    format =
        new AudioFormat(e, sampleRate, bitDepth, channels,
                        frameSize, sampleRate, false);

    return true;
  }

  /**
   * Same header as writeState plus the ring layout (slot count, slot size, mixer buffer size),
   * which readFrom passes straight back to allocateBuffers.
   */
  @Override
  public final boolean writeTo(TempFile out) {
    try {
      out.writeInt(tracks.length);
      out.writeFloat(format.getSampleRate());
      out.writeShort(format.getSampleSizeInBits());
      out.writeShort(format.getChannels());
      out.writeDouble(startTime);
      out.writeInt(buffers.length);
      out.writeInt(buffers[0].data.length);
      out.writeInt(mixBuffer.data.length);

      // Write out the track data.
      for (int i = 0; i < tracks.length; i++) {
        if (!tracks[i].writeTo(out)) {
          return false;
        }
      }

      // Write the output device settings.
      if (!outputDevice.writeTo(out)) {
        return false;
      }
    } catch (IOException ex) {
      return false;
    }

    return true;
  }

  /**
   * Reads what writeTo wrote, rebuilding the format and the buffers before the tracks, then
   * re-matches every saved mixer position to the current device lists.
   */
  @Override
  public final boolean readFrom(TempFile in) {
    int trackCount;
    float sampleRate;
    short bitDepth;
    short channels;
    AudioFormat.Encoding e;
    int frameSize;

    try {
      trackCount = in.readInt();
      sampleRate = in.readFloat();
      bitDepth = in.readShort();
      channels = in.readShort();
      e = AudioFormat.Encoding.PCM_SIGNED;
      frameSize = channels;

      if (bitDepth == 8) {
        e = AudioFormat.Encoding.PCM_UNSIGNED;
      } else if (bitDepth == 16) {
        frameSize = channels * 2;
      } else if (bitDepth == 24) {
        frameSize = channels * 3;
      } else if (bitDepth == 32) {
        e = AudioFormat.Encoding.PCM_FLOAT;
        frameSize = channels * 4;
      }
      // The format is set before allocateBuffers because that method aligns the sizes to this
      // format's frame size.
      format =
          new AudioFormat(e, sampleRate, bitDepth, channels,
                          frameSize, sampleRate, false);

      startTime = in.readDouble();
      // Java evaluates arguments left to right, so the three ints are read as slot count, slot
      // size and mixer size, the order writeTo wrote them.
      allocateBuffers(in.readInt(), in.readInt(), in.readInt());

      if (tracks.length != trackCount) {
        tracks = new Track2[trackCount];
        for (int i = 0; i < tracks.length; i++) {
          tracks[i] = new Track2();
        }
      }

      // Read in the track data.
      for (int i = 0; i < tracks.length; i++) {
        if (!tracks[i].readFrom(in)) {
          return false;
        }

        // After loading track mixer preferences, make sure they match an
        // available mixer.
        if (inputMixers != null) {
          if (tracks[i].mixerConfig.position < inputMixers.length) {
            tracks[i].mixerConfig.setMixerInfo(
                inputMixers[tracks[i].mixerConfig.position]);
          } else if (inputMixers.length > 0) {
            tracks[i].mixerConfig.setMixerInfo(inputMixers[0]);
          }
        }
      }

      // Read the output device settings.
      if (!outputDevice.readFrom(in)) {
        return false;
      }

      // After loading mixer prefs, make sure they match an available mixer.
      if (outputMixers != null) {
        if (outputDevice.position < outputMixers.length) {
          outputDevice.setMixerInfo(outputMixers[outputDevice.position]);
        } else if (outputMixers.length > 0) {
          outputDevice.setMixerInfo(outputMixers[0]);
        }
      }
    } catch (IOException ex) {
      return false;
    }

    return true;
  }

  /**
   * Sizes the ring, the working buffers and the mixer buffer, reusing any buffer whose length
   * already matches. bpf is bytes per frame, e.g. 2 channels at 16 bits gives 4.
   */
  @Override
  public final void allocateBuffers(int buffCount, int primarySize,
                              int mixerSize) {
    // Adjust the given sizes so they are aligned at sample boundaries.
    int bpf = format.getChannels() * format.getSampleSizeInBits() / 8;

    // Rounds each size up to whole frames, e.g. 4099 becomes 4100 when bpf is 4.
    while (primarySize % bpf != 0) {
      primarySize++;
    }
    while (mixerSize % bpf != 0) {
      mixerSize++;
    }

    // Seconds a block holds, e.g. 4100 / (44100 * 4) is about 0.0232 s.
    double primaryTime =
        (double)primarySize / ((double)format.getSampleRate() * bpf);
    double mixerTime =
        (double)mixerSize / ((double)format.getSampleRate() * bpf);

    // The ring array is recreated when missing or when the slot count changes; each slot then gets
    // the new size if needed and its time reset to 0.
    if (buffers == null) {
      buffers = new AudioBuffer[buffCount];
    }

    if (buffers.length != buffCount) {
      buffers = new AudioBuffer[buffCount];
    }
    for (int i = 0; i < buffers.length; i++) {
      if (buffers[i] == null) {
        buffers[i] = new AudioBuffer();
      }
      if (buffers[i].length != primarySize) {
        buffers[i].allocate(primarySize);
      }
      buffers[i].time = 0;
      buffers[i].duration = primaryTime;
    }

    // The working buffers and Track2.sharedBuffer all get the ring slot size, since renderBuffer
    // copies a whole slot's worth of sharedBuffer into each slot it fills.
    if (primaryBuffer == null) {
      primaryBuffer = new AudioBuffer();
    }
    if (secondaryBuffer == null) {
      secondaryBuffer = new AudioBuffer();
    }
    if (primaryBuffer.length != primarySize) {
      primaryBuffer.allocate(primarySize);
    }
    if (secondaryBuffer.length != primarySize) {
      secondaryBuffer.allocate(primarySize);
    }

    if (tertiaryBuffer == null) {
      tertiaryBuffer = new AudioBuffer();
    }
    if (tertiaryBuffer.length != primarySize) {
      tertiaryBuffer.allocate(primarySize);
    }
    // The tertiary buffer is told whether the format is stereo.
    tertiaryBuffer.stereo = format.getChannels() == 2;

    if (Track2.sharedBuffer == null) {
      Track2.sharedBuffer = new AudioBuffer();
    }
    if (Track2.sharedBuffer.length != primarySize) {
      Track2.sharedBuffer.allocate(primarySize);
    }

    if (auxBuffer == null) {
      auxBuffer = new AudioBuffer();
    }
    if (auxBuffer.length != primarySize) {
      auxBuffer.allocate(primarySize);
    }

    if (auxBuffer2 == null) {
      auxBuffer2 = new AudioBuffer();
    }
    if (auxBuffer2.length != primarySize) {
      auxBuffer2.allocate(primarySize);
    }

    if (mixBuffer == null) {
      mixBuffer = new AudioBuffer();
    }

    if (mixBuffer.length != mixerSize) {
      mixBuffer.allocate(mixerSize);
    }
    mixBuffer.time = 0;
    mixBuffer.duration = mixerTime;

    // Mixing restarts at the front of the mixer buffer after any reallocation.
    mixOffset = 0;
  }

  /**
   * Ignores a null waveform and an out-of-range track index.
   */
  public final void addEnvelope(WaveformFile2 settings, int trackNum) {
    if (settings == null) {
      return;
    }

    if (trackNum < 0 || trackNum >= tracks.length) {
      return;
    }

    tracks[trackNum].addWaveform(settings);
  }

  // Mix down method.  Shows a modal progress dialog while the mix task runs.
  public final void mixDown(String mixerTrackName, boolean dialogInput,
                            boolean overrideLength, double playbackTime,
                            boolean repeat, Dialog progressDialog) {
    // mixing makes renderBuffer keep the session bit depth instead of converting to 16 bits;
    // nothing here clears it again.
    this.mixing = true;

    MixTask task = new MixTask(this);
    task.limitLength = overrideLength;
    task.lengthSeconds = playbackTime;
    task.looping = repeat;
    task.outputDir = mixerTrackName;
    task.useDefaultName = dialogInput;
    ProgressBarDialog pd = new ProgressBarDialog(CurvePoint.frame, task);

    // Give the task a link to its progress dialog.
    task.progress = pd;

    pd.setLocationRelativeTo(progressDialog);
    pd.setModal(true);
    pd.setTitle("Mixing...");
    pd.setMessage("Mixing progress...");
    // The dialog is modal, so this call blocks until the dialog closes, leaving MixTask to do the
    // work meanwhile.
    pd.setVisible(true);
  }

  /**
   * Asks each track to load from mixBuffer at mixOffset, stopping at and reporting the first track
   * that fails.
   */
  public final boolean validateTracks() {
    for (int i = 0; i < tracks.length; i++) {
      if (!tracks[i].loadSource(mixBuffer, mixOffset)) {
        return false;
      }
    }

    return true;
  }

  // Mixes every track into the next playback buffer, one primary buffer
  // block at a time, and then advances the playback position.
  public final boolean renderBuffer(boolean trackPeaks,
                              boolean storePendingPeaks) {
    int buffSize;
    int blockCount;
    int blockSize;
    int blockOffset;
    int outIndex;
    AudioBuffer buffer;
    float playbackRate;
    int bpf;
    double startPlayTime;
    double time;
    int value;
    int bufferValue;
    float gain;
    float pan;
    float envelopeGain;
    float envelopePan;
    float existing;
    float sample;
    float mixed;
    SideChainCompressor scc;
    Track2 t;

    // Fills the ring slot at fillIndex, starting from a copy of the shared track buffer, which
    // play() clears to silence.
    buffer = buffers[fillIndex];
    buffSize = buffer.length;

    // Start from the contents of the shared audio buffer.
    System.arraycopy(Track2.sharedBuffer.data, 0,
                     buffer.data, 0, buffSize);

    // Number of working-buffer blocks per slot; normally 1, but after play() narrows primaryBuffer
    // for a short loop, e.g. an 8192-byte slot and a 2048-byte working buffer, it is 4.
    blockCount = buffSize / primaryBuffer.length;
    for (int block = 0; block < blockCount; block++) {
      // One branch per bit depth; the track and compressor calls differ by depth (prepare,
      // process, mix, render), and only the 16-bit branch makes the extra pass for trackPeaks.
      if (format.getSampleSizeInBits() == 8) {
        blockOffset = block * primaryBuffer.length;
        blockSize = getBufferLength();
        playbackRate = format.getSampleRate();
        bpf = format.getChannels() * format.getSampleSizeInBits() / 8;

        for (int i = 0; i < tracks.length; i++) {
          // filled is cleared before each track call, so only a call that sets it again gets that
          // track's samples mixed in.
          primaryBuffer.filled = false;

          t = tracks[i];
          if (t != null) {
            if (!t.prepare(primaryBuffer, secondaryBuffer,
                           tertiaryBuffer, looping,
                           startTime, endTime, format)) {
              return false;
            }

            // Check if the current track has a side chain compressor
            // associated with it.
            for (int f = 0; f < t.effects.size(); f++) {
              // Effects of kind 14 are used as SideChainCompressors: their source track is
              // rendered into the two aux buffers at the same block time, the compressor gets both
              // blocks, and t is put back so the gain, pan and envelopes below are the own
              // track's.
              if (((BasicTrack)(t.effects.get(f))).getKind() == 14) {
                scc = (SideChainCompressor)(t.effects.get(f));
                t = tracks[scc.sourceTrack];
                auxBuffer.time = primaryBuffer.time;
                auxBuffer.duration = primaryBuffer.duration;
                auxBuffer2.time = primaryBuffer.time;
                auxBuffer2.duration = primaryBuffer.duration;
                if (!t.prepare(auxBuffer, auxBuffer2,
                               tertiaryBuffer, looping,
                               startTime, endTime, format)) {
                  return false;
                }

                scc.prepare(primaryBuffer, auxBuffer, format);

                t = tracks[i];
              }
            }
          }

          startPlayTime = primaryBuffer.time;
          if (primaryBuffer.filled) {
            // Get gain setting for this track, which will be expressed in
            // decibels.  Convert this to a scalar that will be multiplied
            // by each sample.
            gain = (float)Math.pow(10.0, t.gainDb / 20.0f);
            pan = t.pan;
            for (int j = 0; j < blockSize; j++) {
              // 8-bit data is read as offset by 128, and with stereo frames of two bytes, even j
              // is the left sample.
              bufferValue = (buffer.data[blockOffset + j] & 0x00ff) - 128;
              value = (int)(gain * ((primaryBuffer.data[j] & 0x00ff) - 128));

              // Channel orientation alternates between left and right.
              if (j % 2 == 0) {
                value = (int)((1.0f - pan) * value);
              } else {
                value = (int)((pan + 1.0f) * value);
              }
              // Seconds into the block for this byte offset, e.g. j = 8820 at bpf 4 and 44100 Hz
              // is 0.05 s after the block start.
              time = startPlayTime + ((double)j / (bpf * playbackRate));
              // The envelope value v becomes the factor 10^(2v), e.g. v = 0 keeps the level and v
              // = -0.5 gives 0.1.
              envelopeGain = (float)Math.pow(10.0,
                  t.volumeEnvelope.valueAt(time) * 40.0 / 20.0);
              value = (int)(envelopeGain * value);

              // This section adjusts for panning movement across the
              // time range.
              envelopePan = (float)(t.pitchEnvelope.valueAt(time));
              if (j % 2 == 0) {
                value = (int)((1.0f - envelopePan) * value);
              } else {
                value = (int)((envelopePan + 1.0f) * value);
              }

              // Check if we should use this time point to add a new
              // peak
              if (j % 2 == 0) {
                // Sample for upper peak envelope.
                if (peakPositive[i] < Math.abs(value)) {
                  peakPositive[i] = Math.abs(value);
                }
              } else {
                // Sample for lower peak envelope.
                if (peakNegative[i] < Math.abs(value)) {
                  peakNegative[i] = Math.abs(value);
                }
                // Only right samples count frames; once windowSizes frames are seen (play sets
                // 4410 at 44.1 kHz, so every 0.1 s) a TimeRange with both maxima and the time is
                // queued, unless storePendingPeaks is false or the time is within 0.2 s of
                // endTime, and the window restarts.
                sampleCounts[i]++;
                if (sampleCounts[i] >= windowSizes[i]) {
                  if (time < endTime - 0.2 && storePendingPeaks) {
                    t.addRange(new TimeRange( peakPositive[i],
                                             peakNegative[i], time));
                  }
                  peakPositive[i] = 0.0f;
                  peakNegative[i] = 0.0f;
                  sampleCounts[i] = 0;
                }
              }

              buffer.data[blockOffset + j] = (byte)((Math.max(Math.min(value + bufferValue,
                  127), -128) & 0x00ff) + 128);
            }
          } else {
            // No channel data to add in, only keep the peak timing.
            for (int j = 0; j < blockSize; j++) {
              // Frames are still counted and zero ranges queued so a silent track's peak queue
              // keeps the same spacing in time as a sounding one.
              if (j % 2 != 0) {
                sampleCounts[i]++;
                time = startPlayTime + ((double)j / (bpf * playbackRate));
                if (sampleCounts[i] >= windowSizes[i]) {
                  if (time < endTime - 0.2 && storePendingPeaks) {
                    t.addRange(new TimeRange( 0.0f, 0.0f, time ) );
                  }
                  peakPositive[i] = 0.0f;
                  peakNegative[i] = 0.0f;
                  sampleCounts[i] = 0;
                }
              }
            }
          }
        }
      } else if (format.getSampleSizeInBits() == 16) {
        blockOffset = block * primaryBuffer.length;
        blockSize = primaryBuffer.length;
        playbackRate = format.getSampleRate();
        bpf = format.getChannels() * format.getSampleSizeInBits() / 8;

        for (int i = 0; i < tracks.length; i++) {
          primaryBuffer.filled = false;

          t = tracks[i];
          if (t != null) {
            if (!t.process(primaryBuffer, secondaryBuffer,
                            tertiaryBuffer, looping,
                            startTime, endTime, format)) {
              return false;
            }

            // Check if the current track has a side chain compressor
            // associated with it.
            for (int f = 0; f < t.effects.size(); f++) {
              if (((BasicTrack)(t.effects.get(f))).getKind() == 14) {
                scc = (SideChainCompressor)(t.effects.get(f));
                t = tracks[scc.sourceTrack];
                auxBuffer.time = primaryBuffer.time;
                auxBuffer.duration = primaryBuffer.duration;
                auxBuffer2.time = primaryBuffer.time;
                auxBuffer2.duration = primaryBuffer.duration;
                if (!t.process(auxBuffer, auxBuffer2,
                                tertiaryBuffer, looping,
                                startTime, endTime, format)) {
                  return false;
                }

                scc.process(primaryBuffer, auxBuffer, format);

                t = tracks[i];
              }
            }
          }

          startPlayTime = primaryBuffer.time;
          if (primaryBuffer.filled) {
            // Get gain setting for this track, which will be expressed in
            // decibels.  Convert this to a scalar that will be multiplied
            // by each sample.
            gain = (float)Math.pow(10.0, t.gainDb / 20.0f);
            pan = t.pan;

            // 16-bit little-endian samples, 4-byte stereo frames, so j % 4 == 0 is the left
            // sample; the short cast sign-extends, e.g. bytes 0x00, 0x80 give -32768.
            for (int j = 0; j < blockSize; j += 2) {
              existing = (short)(((buffer.data[blockOffset + j + 1] & 0x00ff)
                  << 8) + (buffer.data[blockOffset + j] & 0x00ff));
              sample = (short)(((primaryBuffer.data[j + 1] & 0x00ff) << 8) +
                                (primaryBuffer.data[j] & 0x00ff));
              time = startPlayTime + ((double)j / (bpf * playbackRate));
              sample = gain * sample;

              // The pan is a positive or negative adjustment in gain,
              // depending on which channel is being adjusted.
              if (j % 4 == 0) {
                sample = (1.0f - pan) * sample;
              } else {
                sample = (pan + 1.0f) * sample;
              }
              envelopeGain = (float)Math.pow(10.0,
                  t.volumeEnvelope.valueAt(time) * 40.0 / 20.0);
              sample = envelopeGain * sample;
              envelopePan = (float)(t.pitchEnvelope.valueAt(time));

              if (j % 4 == 0) {
                sample = (1.0f - envelopePan) * sample;
              } else {
                sample = (envelopePan + 1.0f) * sample;
              }

              // Check if we should use the current time point to add a
              // new peak
              if (j % 4 == 0) {
                // Sample for upper peak envelope.
                if (peakPositive[i] < Math.abs(sample)) {
                  peakPositive[i] = Math.abs(sample);
                }
              } else {
                // Sample for lower peak envelope.
                if (peakNegative[i] < Math.abs(sample)) {
                  peakNegative[i] = Math.abs(sample);
                }
                sampleCounts[i]++;
                if (sampleCounts[i] >= windowSizes[i]) {
                  if (time < endTime - 0.2 && storePendingPeaks) {
                    t.addRange(new TimeRange( peakPositive[i],
                                             peakNegative[i], time));
                  }
                  peakPositive[i] = 0.0f;
                  peakNegative[i] = 0.0f;
                  sampleCounts[i] = 0;
                }
              }

              // Clamps the sum to the 16-bit range before splitting it back into low and high
              // bytes, e.g. 30000 + 10000 is stored as 32767.
              mixed = Math.min(Math.max(existing + sample, -32768.0f),
                               32767.0f);
              buffer.data[blockOffset + j] = (byte)(int)mixed;
              buffer.data[blockOffset + j + 1] = (byte)((int)mixed >>> 8);
            }
          } else {
            // No channel data to add in, only keep the peak timing.
            for (int j = 0; j < blockSize; j += 2) {
              if (j % 4 != 0) {
                sampleCounts[i]++;
                time = startPlayTime +
                       ((double)j / (bpf * playbackRate));
                if (sampleCounts[i] >= windowSizes[i]) {
                  if (time < endTime - 0.2 && storePendingPeaks) {
                    t.addRange(new TimeRange(0.0f, 0.0f, time));
                  }
                  peakPositive[i] = 0.0f;
                  peakNegative[i] = 0.0f;
                  sampleCounts[i] = 0;
                }
              }
            }
          }

          if (trackPeaks) {
            // Mix in the track data at the shifted loop position as well,
            // without recording peaks.
            primaryBuffer.filled = false;

            startPlayTime = primaryBuffer.time;
            // All three working buffers are moved endTime seconds later, the track is rendered
            // there with looping off and a 0 to 0 range, and its samples are mixed in without peak
            // tracking; the times are put back afterwards so the main position is unchanged.
            primaryBuffer.time = startPlayTime + endTime;
            secondaryBuffer.time = startPlayTime + endTime;
            tertiaryBuffer.time = startPlayTime + endTime;

            if (t != null) {
              if (!tracks[i].process(primaryBuffer, secondaryBuffer,
                                      tertiaryBuffer, false, 0.0, 0.0,
                                      format)) {
                return false;
              }

              // Check if the current track has a side chain compressor
              // associated with it.
              for (int f = 0; f < t.effects.size(); f++) {
                if (((BasicTrack)(t.effects.get(f))).getKind() == 14) {
                  scc = (SideChainCompressor)(t.effects.get(f));
                  t = tracks[scc.sourceTrack];
                  auxBuffer.time = primaryBuffer.time;
                  auxBuffer.duration = primaryBuffer.duration;
                  auxBuffer2.time = primaryBuffer.time;
                  auxBuffer2.duration = primaryBuffer.duration;
                  if (!t.process(auxBuffer, auxBuffer2,
                                  tertiaryBuffer, looping,
                                  startTime, endTime, format)) {
                    return false;
                  }

                  scc.process(primaryBuffer, auxBuffer, format);

                  t = tracks[i];
                }
              }
            }

            if (primaryBuffer.filled) {
              gain = (float)Math.pow(10.0, t.gainDb / 20.0f);
              pan = t.pan;

              for (int j = 0; j < blockSize; j += 2) {
                existing = (short)(((buffer.data[blockOffset + j + 1] & 0x00ff)
                    << 8) + (buffer.data[blockOffset + j] & 0x00ff));
                sample = (short)(((primaryBuffer.data[j + 1] & 0x00ff) << 8) +
                                  (primaryBuffer.data[j] & 0x00ff));
                time = primaryBuffer.time +
                       ((double)j / (bpf * playbackRate));
                sample = gain * sample;
                if (j % 4 == 0) {
                  sample = (1.0f - pan) * sample;
                } else {
                  sample = (pan + 1.0f) * sample;
                }
                envelopeGain = (float)Math.pow(10.0,
                    t.volumeEnvelope.valueAt(time) * 40.0 / 20.0);
                sample = envelopeGain * sample;
                envelopePan = (float)(t.pitchEnvelope.valueAt(time));
                if (j % 4 == 0) {
                  sample = (1.0f - envelopePan) * sample;
                } else {
                  sample = (envelopePan + 1.0f) * sample;
                }

                mixed = Math.min(Math.max(existing + sample, -32768.0f),
                                 32767.0f);
                buffer.data[blockOffset + j] = (byte)(int)mixed;
                buffer.data[blockOffset + j + 1] = (byte)((int)mixed >>> 8);
              }
            }
            primaryBuffer.time = startPlayTime;
            secondaryBuffer.time = startPlayTime;
            tertiaryBuffer.time = startPlayTime;
          }
        }
      } else if (format.getSampleSizeInBits() == 24) {
        blockOffset = block * primaryBuffer.length;
        blockSize = getBufferLength();
        playbackRate = format.getSampleRate();
        bpf = format.getChannels() * format.getSampleSizeInBits() / 8;

        for (int i = 0; i < tracks.length; i++) {
          primaryBuffer.filled = false;

          t = tracks[i];
          if (t != null) {
            if (!t.mix(primaryBuffer, secondaryBuffer,
                            tertiaryBuffer, looping,
                            startTime, endTime, format)) {
              return false;
            }

            // Check if the current track has a side chain compressor
            // associated with it.
            for (int f = 0; f < t.effects.size(); f++) {
              if (((BasicTrack)(t.effects.get(f))).getKind() == 14) {
                scc = (SideChainCompressor)(t.effects.get(f));
                t = tracks[scc.sourceTrack];
                auxBuffer.time = primaryBuffer.time;
                auxBuffer.duration = primaryBuffer.duration;
                auxBuffer2.time = primaryBuffer.time;
                auxBuffer2.duration = primaryBuffer.duration;
                if (!t.mix(auxBuffer, auxBuffer2,
                                tertiaryBuffer, looping,
                                startTime, endTime, format)) {
                  return false;
                }

                scc.mix(primaryBuffer, auxBuffer, format);

                t = tracks[i];
              }
            }
          }

          startPlayTime = primaryBuffer.time;
          if (primaryBuffer.filled) {
            // Get gain setting for this track, which will be expressed in
            // decibels.  Convert this to a scalar that will be multiplied
            // by each sample.
            gain = (float)Math.pow(10.0, t.gainDb / 20.0f);
            pan = t.pan;
            int j = 0;
            while (j < blockSize) {
              // Packs the three bytes into the top of an int and shifts back by 8 to sign-extend;
              // + binds tighter than >>, so the whole sum is shifted, e.g. bytes 0x00, 0x00, 0x80
              // give -8388608.
              existing = ((buffer.data[blockOffset + j + 2] & 0x000000ff) << 24) +
                         ((buffer.data[blockOffset + j + 1] & 0x000000ff) << 16) +
                         ((buffer.data[blockOffset + j] & 0x000000ff) << 8) >> 8;
              sample = ((primaryBuffer.data[j + 2] & 0x000000ff) << 24) +
                       ((primaryBuffer.data[j + 1] & 0x000000ff) << 16) +
                       ((primaryBuffer.data[j] & 0x000000ff) << 8) >> 8;
              time = startPlayTime + ((double)j / (bpf * playbackRate));
              sample = (int)(gain * sample);
              // j steps by 3 over 6-byte stereo frames, so j % 6 == 0 is the left sample.
              if (j % 6 == 0) {
                sample = (int)((1.0f - pan) * sample);
              } else {
                sample = (int)((pan + 1.0f) * sample);
              }

              envelopeGain = (float)Math.pow(10.0,
                  t.volumeEnvelope.valueAt(time) * 40.0 / 20.0);
              sample = (int)(envelopeGain * sample);
              envelopePan = (float)(t.pitchEnvelope.valueAt(time));
              if (j % 6 == 0) {
                sample = (int)((1.0f - envelopePan) * sample);
              } else {
                sample = (int)((envelopePan + 1.0f) * sample);
              }

              // Check if we should use the current time point to add a
              // new peak
              if (j % 6 == 0) {
                // Sample for upper peak envelope.
                if (peakPositive[i] < Math.abs(sample)) {
                  peakPositive[i] = Math.abs(sample);
                }
              } else {
                // Sample for lower peak envelope.
                if (peakNegative[i] < Math.abs(sample)) {
                  peakNegative[i] = Math.abs(sample);
                }
                sampleCounts[i]++;
                if (sampleCounts[i] >= windowSizes[i]) {
                  if (time < endTime - 0.2 && storePendingPeaks) {
                    t.addRange(new TimeRange( peakPositive[i],
                                             peakNegative[i], time));
                  }
                  peakPositive[i] = 0.0f;
                  peakNegative[i] = 0.0f;
                  sampleCounts[i] = 0;
                }
              }

              // Clamps to plus or minus 8388607 before the three bytes are written back
              // little-endian.
              mixed = Math.min(Math.max(existing + sample, -8388607.0f),
                               8388607.0f);

              // Write all three bytes of it back; the 16-bit output is
              // converted once every track is mixed.
              buffer.data[blockOffset + j] = (byte)(int)mixed;
              buffer.data[blockOffset + j + 1] = (byte)((int)mixed >>> 8);
              buffer.data[blockOffset + j + 2] = (byte)((int)mixed >>> 16);

              j += 3;
            }
          } else {
            // No channel data to add in, only keep the peak timing.
            for (int j = 0; j < blockSize; j += 3) {
              if (j % 6 != 0) {
                sampleCounts[i]++;
                time = startPlayTime + ((double)j / (bpf * playbackRate));
                if (sampleCounts[i] >= windowSizes[i]) {
                  if (time < endTime - 0.2 && storePendingPeaks) {
                    t.addRange(new TimeRange(0.0f, 0.0f, time));
                  }
                  peakPositive[i] = 0.0f;
                  peakNegative[i] = 0.0f;
                  sampleCounts[i] = 0;
                }
              }
            }
          }
        }
      } else if (format.getSampleSizeInBits() == 32) {
        blockOffset = block * primaryBuffer.length;
        blockSize = getBufferLength();
        playbackRate = format.getSampleRate();
        bpf = format.getChannels() * format.getSampleSizeInBits() / 8;

        for (int i = 0; i < tracks.length; i++) {
          primaryBuffer.filled = false;

          t = tracks[i];
          if (t != null) {
            if (!t.render(primaryBuffer, secondaryBuffer,
                            tertiaryBuffer, looping,
                            startTime, endTime, format)) {
              return false;
            }

            // Check if the current track has a side chain compressor
            // associated with it.
            for (int f = 0; f < t.effects.size(); f++) {
              if (((BasicTrack)(t.effects.get(f))).getKind() == 14) {
                scc = (SideChainCompressor)(t.effects.get(f));
                t = tracks[scc.sourceTrack];
                auxBuffer.time = primaryBuffer.time;
                auxBuffer.duration = primaryBuffer.duration;
                auxBuffer2.time = primaryBuffer.time;
                auxBuffer2.duration = primaryBuffer.duration;
                if (!t.render(auxBuffer, auxBuffer2,
                                tertiaryBuffer, looping,
                                startTime, endTime, format)) {
                  return false;
                }

                scc.render(primaryBuffer, auxBuffer, format);

                t = tracks[i];
              }
            }
          }

          startPlayTime = primaryBuffer.time;
          if (primaryBuffer.filled) {
            // Get gain setting for this track, which will be expressed in
            // decibels.  Convert this to a scalar that will be multiplied
            // by each sample.
            gain = (float)Math.pow(10.0, t.gainDb / 20.0f);
            pan = t.pan;
            int j = 0;
            while (j < blockSize) {
              // 32-bit samples are little-endian IEEE floats; j steps by 4 over 8-byte frames, so
              // j % 8 == 0 is the left sample, and mixed values are clamped to plus or minus 1.0.
              existing =
                  Float.intBitsToFloat(((buffer.data[blockOffset + j + 3] & 0x000000ff) << 24) +
                           ((buffer.data[blockOffset + j + 2] & 0x000000ff) << 16) +
                           ((buffer.data[blockOffset + j + 1] & 0x000000ff) << 8) +
                            (buffer.data[blockOffset + j] & 0x000000ff));
              sample =
                  Float.intBitsToFloat(((primaryBuffer.data[j + 3] & 0x000000ff) << 24) +
                           ((primaryBuffer.data[j + 2] & 0x000000ff) << 16) +
                           ((primaryBuffer.data[j + 1] & 0x000000ff) << 8) +
                            (primaryBuffer.data[j] & 0x000000ff));
              time = startPlayTime + ((double)j / (bpf * playbackRate));
              sample = gain * sample;
              if (j % 8 == 0) {
                sample = (1.0f - pan) * sample;
              } else {
                sample = (pan + 1.0f) * sample;
              }

              envelopeGain = (float)Math.pow(10.0,
                  t.volumeEnvelope.valueAt(time) * 40.0 / 20.0);
              sample = envelopeGain * sample;
              envelopePan = (float)(t.pitchEnvelope.valueAt(time));
              if (j % 8 == 0) {
                sample = (1.0f - envelopePan) * sample;
              } else {
                sample = (envelopePan + 1.0f) * sample;
              }

              // Check if we should use the current time point to add a
              // new peak
              if (j % 8 == 0) {
                // Sample for upper peak envelope.
                if (peakPositive[i] < Math.abs(sample)) {
                  peakPositive[i] = Math.abs(sample);
                }
              } else {
                // Sample for lower peak envelope.
                if (peakNegative[i] < Math.abs(sample)) {
                  peakNegative[i] = Math.abs(sample);
                }
                sampleCounts[i]++;
                if (sampleCounts[i] >= windowSizes[i]) {
                  if (time < endTime - 0.2 && storePendingPeaks) {
                    t.addRange(new TimeRange( peakPositive[i],
                                             peakNegative[i], time));
                  }
                  peakPositive[i] = 0.0f;
                  peakNegative[i] = 0.0f;
                  sampleCounts[i] = 0;
                }
              }

              mixed = Math.min(Math.max(existing + sample, -1.0f), 1.0f);

              // Write all four bytes of it back; the 16-bit output is
              // converted once every track is mixed.
              int floatBits = Float.floatToIntBits(mixed);

              buffer.data[blockOffset + j] = (byte)floatBits;
              buffer.data[blockOffset + j + 1] = (byte)(floatBits >>> 8);
              buffer.data[blockOffset + j + 2] = (byte)(floatBits >>> 16);
              buffer.data[blockOffset + j + 3] = (byte)(floatBits >>> 24);
              j += 4;
            }
          } else {
            // No channel data to add in, only keep the peak timing.
            for (int j = 0; j < blockSize; j += 4) {
              if (j % 8 != 0) {
                sampleCounts[i]++;
                time = startPlayTime + ((double)j / (bpf * playbackRate));
                if (sampleCounts[i] >= windowSizes[i]) {
                  if (time < endTime - 0.2 && storePendingPeaks) {
                    t.addRange(new TimeRange(0.0f, 0.0f, time));
                  }
                  peakPositive[i] = 0.0f;
                  peakNegative[i] = 0.0f;
                  sampleCounts[i] = 0;
                }
              }
            }
          }
        }
      }

      // When the loop end falls inside this block, shorten the data to be
      // written so that it stops at the loop end.
      if (primaryBuffer.time < endTime &&
          looping &&
          primaryBuffer.time + primaryBuffer.duration >= endTime) {
        // Bytes up to the loop end, e.g. 0.01 s left at 44100 Hz with bpf 6 is 2646 bytes.
        bpf = (format.getChannels() * format.getSampleSizeInBits()) / 8;
        value = (int)((endTime - primaryBuffer.time) *
                       format.getSampleRate() * bpf);
        // Rounds down to whole frames but never below one frame.
        while (value > bpf && value % bpf != 0) {
          value--;
        }
        value = Math.max(value, bpf);

        buffers[fillIndex].writeLength = value;
        if (sixteenBitOutput && format.getSampleSizeInBits() > 16 && !mixing) {
          // Shrinks the byte count to the 16-bit length run() writes, e.g. 2646 bytes of 24-bit
          // become (2646 << 4) / 24 = 1764.
          buffers[fillIndex].writeLength =
              (value << 4) / format.getSampleSizeInBits();
        }
        // The untranslated length is kept on primaryBuffer, where the load statistics below read
        // it.
        primaryBuffer.writeLength = value;
      } else {
        primaryBuffer.writeLength = primaryBuffer.length;
        if (sixteenBitOutput && format.getSampleSizeInBits() > 16 && !mixing) {
          buffers[fillIndex].writeLength =
              (buffers[fillIndex].length << 4) /
              format.getSampleSizeInBits();
        } else {
          buffers[fillIndex].writeLength = buffers[fillIndex].length;
        }
      }

      // Advance the play position according to the transport state.
      if (rewindToStart) {
        primaryBuffer.time = 0;
        tertiaryBuffer.time = primaryBuffer.time;
        for (int i = 0; i < tracks.length; i++) {
          tracks[i].ranges.removeAllElements();
        }
      } else if (skipToEnd) {
        primaryBuffer.time = Math.max((getMaxEndTime() - 0.5), 0);
        tertiaryBuffer.time = primaryBuffer.time;
        for (int i = 0; i < tracks.length; i++) {
          tracks[i].ranges.removeAllElements();
        }
      } else if (fastForward) {
        // Fast forward jumps three block lengths instead of one, e.g. 0.3 s for 0.1 s blocks, and
        // takes the two extra lengths (200000 µs) off playbackOffset.
        primaryBuffer.time += primaryBuffer.duration * 3;
        tertiaryBuffer.time = primaryBuffer.time;
        playbackOffset -= ( primaryBuffer.duration * 2e6 );
      } else if (rewind) {
        // Rewind steps back three block lengths but not below 0.5 s; tertiaryBuffer still holds
        // the old time, so the offset grows by one block plus the distance moved, e.g. 10.0 to 9.7
        // s with 0.1 s blocks adds 400000 µs.
        primaryBuffer.time =
            Math.max(0.5, (primaryBuffer.time - primaryBuffer.duration * 3));
        playbackOffset += ( primaryBuffer.duration -
                            primaryBuffer.time +
                            tertiaryBuffer.time) * 1e6;
        tertiaryBuffer.time = primaryBuffer.time;
      } else {
        primaryBuffer.time += primaryBuffer.duration;
        tertiaryBuffer.time = primaryBuffer.time;
        // Past endTime with looping on, all three working buffers go back to startTime.
        if (primaryBuffer.time > endTime && looping) {
          primaryBuffer.time = startTime;
          secondaryBuffer.time = startTime;
          tertiaryBuffer.time = startTime;
        }
        // Seconds of audio in this block, e.g. 17640 bytes at 44100 Hz, 16 bits, 2 channels is 0.1
        // s.
        time = (double)primaryBuffer.writeLength/
               (format.getSampleRate() * format.getSampleSizeInBits() *
                format.getChannels() / 8.0f);
        loadSamples[loadIndex] += time;
        // The slot advances only after a trimmed loop-end block, so each slot sums one loop pass;
        // it wraps after 16 passes.
        if (primaryBuffer.writeLength < primaryBuffer.length) {
          loadIndex++;
          if (loadIndex >= loadSamples.length) {
            loadIndex = 0;
          }
        }
      }
    }

    // Convert the mixed buffer to 16 bits for the output line (a mix to file
    // keeps the session's bit depth).
    if (sixteenBitOutput && format.getSampleSizeInBits() > 16 && !mixing) {
      outIndex = 0;
      // outIndex never passes j, so unread samples are never overwritten, e.g. 24-bit data is read
      // at 0, 3, 6 and written at 0, 2, 4.
      for (int j = 0; j < buffSize; j += format.getSampleSizeInBits() / 8) {
        if (format.getSampleSizeInBits() == 24) {
          // 24-bit values are scaled to plus or minus 1 first, e.g. 4194304 becomes about 0.5 and
          // then 16383.
          mixed = (((buffer.data[j + 2] & 0x000000ff) << 24) +
                   ((buffer.data[j + 1] & 0x000000ff) << 16) +
                   ((buffer.data[j] & 0x000000ff) << 8) >> 8) / 8388607.0f;
        } else {
          mixed = Float.intBitsToFloat(((buffer.data[j + 3] & 0x000000ff) << 24) +
                           ((buffer.data[j + 2] & 0x000000ff) << 16) +
                           ((buffer.data[j + 1] & 0x000000ff) << 8) +
                            (buffer.data[j] & 0x000000ff));
        }
        short pcmValue =
            (short)(int)(Math.min(Math.max(mixed * 32767.0f,
                    -32768.0f), 32767.0f));

        buffer.data[outIndex] = (byte)pcmValue;
        buffer.data[outIndex + 1] = (byte)(pcmValue >>> 8);
        outIndex += 2;
      }
    }

    return true;
  }

  /**
   * Streaming loop run on playbackThread; play() must have opened outputLine and prefilled the
   * ring before starting it.
   */
  @Override
  public final void run() {
    long currentTime;

    currentTime = System.currentTimeMillis();
    // With monitoring on, the input line starts before the output line, and a capture thread
    // running PlaybackTask for this engine follows.
    if (monitoring) {
      if (inputLine != null) {
        inputLine.start();
      }
    }
    outputLine.start();

    if (monitoring) {
      if (inputLine != null) {
        captureThread = new Thread(new PlaybackTask(this));
        captureThread.start();
      }
    }

    // Write out all of the buffers that were filled before playback
    // started.
    for (int i = 0; i < buffers.length - 1; i++) {
      // Slots 0 to length-2 are the ones play() prefilled; the last slot is filled by the loop
      // below.
      outputLine.write(buffers[i].data, 0, buffers[i].writeLength);
    }

    while (playing) {
      if (paused) {
        try {
          Thread.sleep(100);
        } catch (InterruptedException ex) {
          halt();
          return;
        }
      } else {
        // A failed render ends playback only without monitoring; with monitoring the loop goes on.
        if (!renderBuffer(loopPlayback, true)) {
          if (!monitoring) {
            halt();
            return;
          }
        }

        // Record how long rendering took relative to the playback time of
        // one buffer.
        currentTime = System.currentTimeMillis() - currentTime;
        // E.g. 23 ms spent for a 0.1 s slot gives 23.
        progressPercent =
          (int)((double)currentTime*100.0/(buffers[0].duration * 1000));
        // During a jump nothing is written and the indices hold, so the next pass renders the same
        // slot again at the new position.
        if (!skipToEnd && !rewindToStart) {
          outputLine.write(buffers[playIndex].data, 0,
                           buffers[playIndex].writeLength);
          // Both indices start at the last slot and wrap to 1, so they move together and each
          // freshly rendered slot is the one written; write() blocks while the line is full, which
          // paces the loop.
          if (++fillIndex >= buffers.length) {
            fillIndex = 1;
          }
          if (++playIndex >= buffers.length) {
            playIndex = 1;
          }
        }
      }

      // Stop once the end time has passed, unless looping or monitoring.
      if (!monitoring && primaryBuffer.time > endTime && !looping) {
        break;
      }

      // The next measurement starts here, so it also covers the following pass's sleep or blocking
      // write.
      currentTime = System.currentTimeMillis();
    }

    // With a volume control the line is muted, its queued data flushed and the old volume restored
    // before it stops; without one it drains, playing out what is queued.
    if (outputLine.isControlSupported( FloatControl.Type.VOLUME ) ) {
      FloatControl control;
      float sliderValue;
      control =
          ((FloatControl)(outputLine.getControl( FloatControl.Type.VOLUME)));
      sliderValue = control.getValue();
      control.setValue(control.getMinimum());
      outputLine.flush();
      playing = false;
      control.setValue(sliderValue);
      outputLine.stop();
      outputLine.close();
    } else {
      outputLine.drain();
      playing = false;
      outputLine.stop();
      outputLine.close();
    }
  }

  /**
   * Starts playback from startTime to the chosen end on a new thread; returns false after showing
   * a dialog when the buffers or a line cannot be set up, with playing still false.
   */
  public final boolean play(double timePoint, boolean overrideLength,
      boolean loop, boolean loopPlayback) {
    // A paused engine only resumes; none of the other arguments are applied.
    if (paused) {
      paused = false;
      return true;
    }

    fastForward = false;
    rewind = false;
    skipToEnd = false;
    rewindToStart = false;
    this.looping = loop;
    this.loopPlayback = loopPlayback;
    // With overrideLength the caller's time is the end; otherwise the latest waveform end across
    // all tracks.
    if (overrideLength) {
      endTime = timePoint;
    } else {
      endTime = getMaxEndTime();
    }
    playbackOffset = 0;

    for (int i = 0; i < tracks.length; i++) {
      // Peak windows of a tenth of a second of frames, e.g. 4410 at 44100 Hz.
      windowSizes[i] = (int)(format.getSampleRate()/ 10);
    }

    // Clear the shared track buffer to silence.
    for (int i = 0, n = Track2.sharedBuffer.length; i < n; i++) {
      // Silence is 0 for signed and float data and 0x80 (byte -128) for unsigned 8-bit data.
      if (format.getSampleSizeInBits() != 8) {
        Track2.sharedBuffer.data[i] = 0;
      } else {
        Track2.sharedBuffer.data[i] = -128;
      }
    }

    // First, reset current values to the start of the play time range.
    for (int i = 0; i < tracks.length; i++) {
      tracks[i].resetPositions();
    }

    if (primaryBuffer == null) {
      JOptionPane.showMessageDialog(CurvePoint.frame,
                                    "Error when attempting to play",
                                    "Error", JOptionPane.ERROR_MESSAGE);
      return false;
    } else if (primaryBuffer.length <= 0) {
      JOptionPane.showMessageDialog(CurvePoint.frame,
                                    "Error when attempting to play",
                                    "Error", JOptionPane.ERROR_MESSAGE);
      return false;
    }

    // Halve the working buffers until they are no longer than the played
    // time range.
    if (loop || loopPlayback) {
      long rangeSize = (long)((endTime - startTime) * format.getSampleRate() *
                              format.getChannels() *
                              format.getSampleSizeInBits() / 8.0);
      long buffSize = primaryBuffer.length;
      boolean resized = false;
      while (buffSize > rangeSize && buffSize / 2 >= format.getFrameSize()) {
        buffSize /= 2;
        resized = true;
      }
      if (resized) {
        primaryBuffer.allocate((int)buffSize);
        secondaryBuffer.allocate((int)buffSize);
        tertiaryBuffer.allocate((int)buffSize);
      }
    }

    // Start all of the working buffers at the start time.
    primaryBuffer.time = startTime;
    // Seconds per block from its byte length, e.g. 17640 bytes * 8 / (2 * 16 * 44100) is 0.1 s.
    primaryBuffer.duration = (primaryBuffer.length << 3) /
                     (format.getChannels() *
                      format.getSampleSizeInBits() *
                      format.getSampleRate());
    secondaryBuffer.time = startTime;
    secondaryBuffer.duration = primaryBuffer.duration;
    tertiaryBuffer.time = startTime;
    tertiaryBuffer.duration = primaryBuffer.duration;

    // Fill all of the audio buffers except for the last one with data.
    for (fillIndex = 0; fillIndex < buffers.length - 1; fillIndex++) {
      if (!renderBuffer(this.loopPlayback, true)) {
        return false;
      }
    }

    // Continue filling and playing from the last buffer.
    fillIndex = buffers.length - 1;
    playIndex = buffers.length - 1;

    // Set up the input audio line for every track that has an input source.
    // One input line serves every recording track (each takes its channels
    // from it), opened on the device of the first one.
    if (inputLine != null) {
      // Any earlier input line is closed first, with or without monitoring.
      inputLine.close();
    }
    if (monitoring) {
      inputLine = null;
      for (int i = 0; i < tracks.length; i++) {
        tracks[i].refresh();
        // The first track with a waveform opens the line on its input mixer; later tracks find
        // inputLine set and open nothing.
        if (tracks[i].waveform != null && inputLine == null) {
          Mixer mixer = AudioSystem.getMixer(tracks[i].mixerConfig.mixerInfo);
          if (mixer == null) {
            JOptionPane.showMessageDialog(CurvePoint.frame,
                                          "Cannot obtain output audio " +
                                          "resources",
                                          "Error", JOptionPane.ERROR_MESSAGE);
            return false;
          }
          DataLine.Info info = new DataLine.Info(TargetDataLine.class, format);
          if (!mixer.isLineSupported(info)) {
            JOptionPane.showMessageDialog(CurvePoint.frame,
                                          "The requested input audio format " +
                                          "is not supported", "Error",
                                          JOptionPane.ERROR_MESSAGE);
            return false;
          }
          try {
            inputLine = (TargetDataLine)(mixer.getLine(info));
            if (inputLine != null) {
              if (inputLine.isActive()) {
                inputLine.stop();
              }
              // Opened in the session format at the line's own default buffer size.
              inputLine.open(format, inputLine.getBufferSize());
            } else {
              JOptionPane.showMessageDialog(CurvePoint.frame,
                                            "Cannot obtain input audio " +
                                            "resources",
                                            "Error", JOptionPane.ERROR_MESSAGE);
              return false;
            }
          } catch (LineUnavailableException ex) {
            JOptionPane.showMessageDialog(CurvePoint.frame,
                                          "Cannot obtain input audio " +
                                          "resources",
                                          "Error", JOptionPane.ERROR_MESSAGE);
            return false;
          } catch (IllegalArgumentException ex) {
            JOptionPane.showMessageDialog(CurvePoint.frame,
                                          "Cannot obtain input audio " +
                                          "resources",
                                          "Error", JOptionPane.ERROR_MESSAGE);
            return false;
          }
        }
      }
    }

    if (outputLine != null) {
      // A still-active output line from a previous run is stopped before a new one replaces it.
      if (outputLine.isActive()) {
        outputLine.stop();
      }
    }

    Mixer mixer = null;
    try {
      mixer = AudioSystem.getMixer(outputDevice.mixerInfo);
    } catch (IllegalArgumentException | SecurityException ex) {
      // Handled below like a missing mixer.
    }

    // If the output device could not be found, then try refreshing the device
    // list.
    if (mixer == null) {
      // refreshDevices(false) also resets outputDevice to the first output mixer, so the retry
      // asks for that device.
      refreshDevices(false);

      try {
        mixer = AudioSystem.getMixer(outputDevice.mixerInfo);
      } catch (IllegalArgumentException | SecurityException ex) {
        // Handled below like a missing mixer.
      }
    }

    if (mixer == null) {
      JOptionPane.showMessageDialog(CurvePoint.frame,
                                    "Cannot obtain output audio resources",
                                    "Error", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    DataLine.Info info;
    AudioFormat output16Format = null;
    // The 16-bit frame is the session frame scaled by 16 / bits, e.g. a 6-byte 24-bit frame gives
    // 4 bytes.
    if (format.getSampleSizeInBits() > 16 && sixteenBitOutput) {
      output16Format =
        new AudioFormat( AudioFormat.Encoding.PCM_SIGNED,
                         format.getSampleRate(), 16, format.getChannels(),
                         (format.getFrameSize() << 4) /
                          format.getSampleSizeInBits(),
                         format.getFrameRate(), false);
      info = new DataLine.Info(SourceDataLine.class, output16Format);
    } else {
      info = new DataLine.Info(SourceDataLine.class, format);
    }
    if (!mixer.isLineSupported(info)) {
      JOptionPane.showMessageDialog(CurvePoint.frame,
                                    "The requested output audio format " +
                                    "is not supported", "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }
    try {
      outputLine = (SourceDataLine)(mixer.getLine(info));
      if (format.getSampleSizeInBits() > 16 && sixteenBitOutput) {
        outputLine.open(output16Format, outputLine.getBufferSize());
      } else {
        outputLine.open(format, outputLine.getBufferSize());
      }
    } catch (LineUnavailableException ex) {
      JOptionPane.showMessageDialog(CurvePoint.frame,
                                    "Cannot obtain output audio resources",
                                    "Error", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    // playing is set only after the line is open, since run() loops while it holds; the timer then
    // fires PositionTimerTask every 10 ms.
    playing = true;
    playbackThread = new Thread(this);
    playbackThread.start();
    updateTimer = new Timer();
    updateTimer.scheduleAtFixedRate(new PositionTimerTask(this), 0, 10);
    return true;
  }

  /**
   * Clears the run flags and resets the statistics, peak windows and working-buffer sizes; it
   * waits for the capture thread but not for playbackThread, which leaves its loop at its next
   * check of playing and then closes the output line itself.
   */
  public final void stop() {
    playing = false;
    paused = false;
    looping = false;
    loopPlayback = false;

    // Wait for the capture thread to finish.
    if (captureThread != null) {
      while (captureThread.isAlive()) {
        try {
          Thread.sleep(100);
        } catch (InterruptedException ex) {
          halt();
          return;
        }
      }
    }
    progressPercent = 0;

    for (int i = 0; i < loadSamples.length; i++) {
      loadSamples[i] = 0;
    }
    loadIndex = 0;
    underrunCount = 0;
    for (int i = 0; i < tracks.length; i++) {
      tracks[i].ranges.setSize(0);
      windowSizes[i] = 0;
      sampleCounts[i] = 0;
      peakPositive[i] = 0.0f;
      peakNegative[i] = 0.0f;
    }
    mixOffset = 0;

    // Restore the working buffers if they were narrowed for looping.
    if (primaryBuffer.length < buffers[0].length) {
      primaryBuffer.allocate(buffers[0].length);
      secondaryBuffer.allocate(buffers[0].length);
      tertiaryBuffer.allocate(buffers[0].length);
    }

    if (updateTimer != null) {
      updateTimer.cancel();
    }
  }

  /**
   * Stops the lines directly: drain() blocks until queued audio has played, and with monitoring
   * the input line is drained, stopped and monitoring turned off.
   */
  final void halt() {
    playing = false;

    outputLine.drain();
    outputLine.stop();
    if (monitoring) {
      inputLine.drain();
      monitoring = false;
      inputLine.stop();
    }
  }

  /**
   * Ignored when not playing; once set it stays set until called again with false.
   */
  public final void setFastForward(boolean fastForward) {
    if (playing) {
      this.fastForward = fastForward;
    }
  }

  public final void setRewind(boolean rewind) {
    if (playing) {
      this.rewind = rewind;
    }
  }

  public final void skipToEndPosition() {
    if (playing) {
      // The flag is set before setStartTime so that renderBuffer, including the render
      // setStartTime does when paused, applies the jump; setStartTime then clears it.
      skipToEnd = true;
      setStartTime(Math.max((getMaxEndTime() - 0.5), 0)); // where the run loop goes on once the line played out
    }
  }

  public final void rewindToStartPosition() {
    if (playing) {
      // Same order as skipToEndPosition: set the flag, then let setStartTime render if paused and
      // clear it.
      rewindToStart = true;
      setStartTime(0); // where the run loop goes on once the line played out
    }
  }

  /**
   * Latest end position over every non-null waveform of every track, or 0 when there are none.
   */
  public final double getMaxEndTime() {
    double maxTime;
    double value;

    maxTime = 0;

    for (int i = 0; i < tracks.length; i++) {
      if (tracks[i] == null) {
        continue;
      }

      value = 0;
      Track2 t = tracks[i];
      for (int j = 0; j < t.waveforms.size(); j++) {
        if (t.waveforms.get(j) != null) {
          value =
              Math.max(value, ((WaveformFile2)(t.waveforms.get(j))).getEndPosition());
        }
      }

      maxTime = Math.max(maxTime, value);
    }

    return maxTime;
  }

  /**
   * Appends the effect to the track's effect list; an out-of-range track index does nothing.
   */
  public final void addEffect(Track3 e, int trackNum) {
    if (trackNum < 0 || trackNum >= tracks.length) {
      return;
    }

    tracks[trackNum].effects.add(e);
  }

  /**
   * Removes from the track the waveform identified by value; an out-of-range track index does
   * nothing.
   */
  public final void setTrackParam(int trackNum, int value) {
    if (trackNum < 0 || trackNum >= tracks.length) {
      return;
    }

    tracks[trackNum].removeWaveform(value);
  }

  /**
   * Removes newEnv from the track's waveforms; an out-of-range track index does nothing.
   */
  public final void addTrackEnvelope(int trackIndex, WaveformFile2 newEnv) {
    if (trackIndex < 0 || trackIndex >= tracks.length) {
      return;
    }
    tracks[trackIndex].removeWaveform(newEnv);
  }

  /**
   * Only events from the current output or input line count; a close always clears playing, a stop
   * clears it while playing.
   */
  @Override
  public final void update(LineEvent event) {
    // Mark playback as stopped when the output or input line closes, or
    // stops while playing.
    if (event.getSource() == outputLine || event.getSource() == inputLine) {
      if (event.getType() == LineEvent.Type.CLOSE) {
        playing = false;
      } else if (event.getType() == LineEvent.Type.STOP &&
          playing == true) {
        playing = false;
      }
    }
  }

  /**
   * Swaps the track with the one above it; index 0 or an out-of-range index returns false.
   * Compressors are told before the swap, using the moved track's old index, so their source
   * references follow the move.
   */
  public final boolean moveTrackUp(int pos) {
    if (pos < 0 || pos >= tracks.length) {
      return false;
    }

    if (pos == 0) {
      return false;
    }

    // First, look for any side chain compressor components in any of the
    // tracks that might reference the moved track.
    for (int i = 0; i < tracks.length; i++) {
      for (int j = 0; j < tracks[i].effects.size(); j++) {
        if (((BasicTrack)(tracks[i].effects.get(j))).getKind() == 14) {
          ((SideChainCompressor)(tracks[i].effects.get(j))).trackMovedUp(pos);
        }
      }
    }

    Track2 temp = tracks[pos - 1];
    tracks[pos - 1] = tracks[pos];
    tracks[pos] = temp;

    return true;
  }

  /**
   * Swaps the track with the one below it; the last index or an out-of-range index returns false,
   * and compressors are told of the move before the swap.
   */
  public final boolean moveTrackDown(int pos) {
    if (pos < 0 || pos >= tracks.length) {
      return false;
    }

    if (pos == tracks.length - 1) {
      return false;
    }

    // First, look for any side chain compressor components in any of the
    // tracks that might reference the moved track.
    for (int i = 0; i < tracks.length; i++) {
      for (int j = 0; j < tracks[i].effects.size(); j++) {
        if (((BasicTrack)(tracks[i].effects.get(j))).getKind() == 14) {
          ((SideChainCompressor)(tracks[i].effects.get(j))).trackMovedDown(pos);
        }
      }
    }

    Track2 temp = tracks[pos + 1];
    tracks[pos + 1] = tracks[pos];
    tracks[pos] = temp;

    return true;
  }

}
