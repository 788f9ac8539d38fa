/*
 * Applies a noise gate to interleaved audio buffers: four entry points, one per sample encoding
 * (32-bit float, 24-bit, 16-bit and 8-bit PCM), share one algorithm and the same state. Each call
 * appends a copy of the incoming buffer to a history of recent buffers. It then walks three
 * cursors through that history: one over a 200-frame weighted window, one at the window's centre,
 * and one at the delayed sample that is scaled and written back into the buffer. Per-channel gains
 * ramp toward 1 or 0 depending on whether the measured level is above the threshold in dB. The
 * gain and history fields carry over between calls, so buffers must arrive in stream order and
 * clear() must be called to restart.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;

/**
 * A NoiseGate removes all signal below a certain level from the connected
 * samples.
 *
 */
public final class NoiseGate extends BasicTrack implements Track3 {
  /**
   * Gate level in dB.
   */
  int threshold = -30;
  /**
   * Size of the kernel window.
   */
  private transient int windowSize = 0;
  /**
   * Kernel window.
   */
  private transient float[] window = null;
  /**
   * Is window initialized?
   */
  private transient boolean initialized = false;
  /**
   * Kernel history.
   */
  private transient Vector history = new Vector(0);
  /**
   * Multiplication factor for left channel.
   */
  private transient float gainLeft = 1.0f;
  /**
   * Multiplication factor for right channel.
   */
  private transient float gainRight = 1.0f;
  /**
   * Release time of the gate in milliseconds (time it takes to close the gate).
   */
  private transient int releaseTime = 5;
  /**
   * Attack time of the gate in milliseconds (time it takes to open the gate).
   */
  private transient int attackTime = 10;
  /**
   * Offset of the gated signal in milliseconds.
   */
  private transient float levelOffset = 0.0f;

  /**
   * Constructor for a noise gate.
   *
   * @param visible visibility flag for the track display
   */
  public NoiseGate(boolean visible) {
    // The byte argument is passed through unchanged to BasicTrack together with the display name.
    super("Noise gate", (byte) 12, visible);
  }

  /**
   * The source must be a NoiseGate, because the cast below throws ClassCastException for any other
   * Track3.
   */
  @Override
  public final void copyFrom(Track3 source) {
    super.copyFrom(source);
    // Only the threshold is copied; gains, history and window stay as they are in this instance.
    threshold = ((NoiseGate) source).threshold;
  }

  /**
   * Initialize plug-in.
   */
  @Override
  public final void init() {
    // Initialising the plug-in does nothing beyond making the track visible; the window is built
    // lazily on the first processed buffer.
    super.setVisible(true);
  }

  /**
   * Does the effect still hold buffered input?
   *
   * @return <I>true</I> if the history is not empty
   */
  @Override
  public final boolean isSilent() {
    // The history keeps at least the buffer added by the last call until clear() empties it, so
    // this stays true after any processing.
    if (history.size() > 0) {
      return true;
    }
    return false;
  }

  /**
   * Write persistent effect data.
   *
   * @param out stream to write data to
   * @return success indicator
   */
  @Override
  public final boolean writeObjectState(ObjectOutputStream out) {
    // Base-class state is written first and the threshold after it, so readObjectState must read
    // in the same order.
    if (!super.writeObjectState(out)) {
      return false;
    }
    try {
      // Threshold is the only persisted field of this class; the transient gate settings and
      // runtime state are not written.
      out.writeInt(threshold);
      return true;
    } catch (final IOException e) {
      return false;
    }
  }

  /**
   * Write track data.
   *
   * @param out stream to write data to
   * @return success indicator
   */
  @Override
  public final boolean writeExtra(ObjectOutputStream out) {
    // Unlike writeObjectState, no base-class data is written here, only the threshold int that
    // readExtra expects.
    try {
      out.writeInt(threshold);
      return true;
    } catch (final IOException e) {
      return false;
    }
  }

  /**
   * Write plug-in data.
   *
   * @param out file to write data to
   * @return success indicator
   */
  @Override
  public final boolean writeTo(TempFile out) {
    // Same layout as writeObjectState: base data followed by one int, matched by readFrom.
    if (!super.writeTo(out)) {
      return false;
    }
    try {
      out.writeInt(threshold);
      return true;
    } catch (final IOException e) {
      return false;
    }
  }

  /**
   * Read track data.
   *
   * @param in stream to read data from
   * @return success indicator
   */
  @Override
  public final boolean readObjectState(ObjectInputStream in) {
    // If the base read fails, the threshold is left untouched and false is returned.
    if (!super.readObjectState(in)) {
      return false;
    }
    try {
      threshold = in.readInt();
      return true;
    } catch (final IOException e) {
      return false;
    }
  }

  /**
   * Read track data.
   *
   * @param in stream to read data from
   * @return success indicator
   */
  @Override
  public final boolean readExtra(ObjectInputStream in) {
    // Reads exactly the single int written by writeExtra.
    try {
      threshold = in.readInt();
      return true;
    } catch (final IOException e) {
      return false;
    }
  }

  /**
   * Read plug-in data.
   *
   * @param in file to read data from
   * @return success indicator
   */
  @Override
  public final boolean readFrom(TempFile in) {
    // Mirrors writeTo: base-class data first, then the threshold.
    if (!super.readFrom(in)) {
      return false;
    }
    try {
      threshold = in.readInt();
    } catch (final IOException e) {
      return false;
    }
    // The owner is notified only after a complete, successful read, so a failed read never
    // triggers an update.
    if (owner != null) {
      owner.update();
    }
    return true;
  }

  /**
   * Reinitialize track.
   */
  @Override
  public final void clear() {
    // Resetting the gains to 1 makes the gate start fully open, and emptying the history means the
    // next buffer is treated as the first one.
    super.clear();
    gainLeft = 1;
    gainRight = 1;
    // The window arrays and the initialized flag are kept, so the window is not rebuilt after
    // clear().
    history.setSize(0);
  }

  /**
   * Converts a buffer of 32 bit float samples to gated
   * samples.
   *
   * @param buf source, destination and meta data.
   * @param side second buffer (not used)
   * @param format format of audio data.
   */
  @Override
  public final void render(AudioBuffer buf, AudioBuffer side, AudioFormat format) {
    // Buffers that end before the track start or begin after a positive end time are left
    // untouched and are not added to the history.
    if (buf.time + buf.duration < start) {
      return;
    }
    if ((end > 0.0) && (buf.time > end)) {
      return;
    }
    if (enabled) {
      return;
    }
    // Bytes per frame across all channels; for stereo float this is 2 * 32 / 8 = 8. Left is always
    // channel 0 and right channel 1.
    final int sbytes = format.getChannels() * format.getSampleSizeInBits() / 8;
    // The window is built on first use, so windowSize is 0 until a buffer is actually processed.
    if (!initialized) {
      initWindow();
    }
    // Process input.
    final int channels = format.getChannels();
    float f1 = 0;
    float f2 = 0;
    // A copy is stored because buf.data is overwritten sample by sample below, while later reads
    // through the history still need the original input.
    final byte[] dat = new byte[buf.length];
    System.arraycopy(buf.data, 0, dat, 0, buf.length);
    history.add(dat);
    // Moving backward in the signal.
    int index1 = history.size() - 1;
    // Cursor 1 starts windowSize frames before the current buffer. The loop steps back whole
    // buffers using the current buf.length, so every buffer is assumed to have the same length.
    // Example: stereo float, 4096-byte buffer, 200 * 8 = 1600 bytes back gives offset 2496 in the
    // previous buffer.
    int offset1 = -(windowSize * sbytes);
    while (offset1 < 0) {
      offset1 += buf.length;
      index1--;
    }
    byte[] d1 = null;
    if (index1 >= 0) {
      d1 = (byte[]) history.elementAt(index1);
    }
    int index2 = history.size() - 1;
    // Cursor 2 sits windowSize/2 frames back, at the centre of the 200-frame window that cursor 1
    // covers.
    int offset2 = -(windowSize / 2 * sbytes);
    while (offset2 < 0) {
      offset2 += buf.length;
      index2--;
    }
    byte[] d2 = null;
    if (index2 >= 0) {
      d2 = (byte[]) history.elementAt(index2);
    }
    int index3 = history.size() - 1;
    // Cursor 3 selects the output sample: windowSize/2 frames plus levelOffset milliseconds back,
    // so the level measured around it can lead it by levelOffset. With levelOffset 0 it matches
    // cursor 2, and the whole output is delayed by 100 frames.
    int offset3 = -((int) ((windowSize / 2) + (levelOffset * format.getSampleRate() / 1000)) * sbytes);
    while (offset3 < 0) {
      offset3 += buf.length;
      index3--;
    }
    byte[] d3 = null;
    if (index3 >= 0) {
      d3 = (byte[]) history.elementAt(index3);
    }
    // Garbage collection in history vector
    while ((index1 > 0) && (index2 > 0) && (index3 > 0)) {
      history.removeElementAt(0);
      index1--;
      index2--;
      index3--;
    }
    // On the very first buffers a cursor index is still negative. In that case the level is not
    // measured or no sample is gated, and the output is written from f1 and f2, which start at 0,
    // so silence comes out until enough history exists.
    for (int i = 0; i < buf.length; i += sbytes) {
      float rmsLeft = 0.0f;
      float rmsRight = 0.0f;
      // index1 is never greater than index2 because cursor 1 reaches further back, but both are
      // checked before d1 and d2 are read.
      if ((index1 >= 0) && (index2 >= 0)) {
        int q1 = index1;
        int o1 = offset1;
        // The window scan uses local copies q1 and o1, so cursor 1 itself advances only one frame
        // per output frame, after the scan.
        for (int j = 0; j < windowSize; j++) {
          // Crossing a buffer end moves the scan to the next stored buffer; the newest one is the
          // copy added above.
          if (o1 >= buf.length) {
            q1++;
            if (q1 < history.size()) {
              d1 = (byte[]) history.elementAt(q1);
            } else {
              d1 = buf.data;
            }
            o1 = 0;
          }
          // Decodes the little-endian IEEE float bits of channel 0 and adds its weighted value to
          // the window sum.
          rmsLeft += (Float.intBitsToFloat((((d1[o1 + 3] & 0xFF) << 24) + ((d1[o1 + 2] & 0xFF) << 16) + ((d1[o1 + 1] & 0xff) << 8) + (d1[o1] & 0xff))) * window[j]);
          if (channels > 1) {
            rmsRight += (Float.intBitsToFloat((((d1[o1 + 7] & 0xFF) << 24) + ((d1[o1 + 6] & 0xFF) << 16) + ((d1[o1 + 5] & 0xff) << 8) + (d1[o1 + 4] & 0xff))) * window[j]);
          }
          o1 += sbytes;
        }
        // The scan may have moved d1 forward, so it is reset to the buffer at cursor 1 for the
        // next frame.
        d1 = (index1 < history.size()) ? (byte[]) history.elementAt(index1) : buf.data;
        f1 = Float.intBitsToFloat((((d2[offset2 + 3] & 0xFF) << 24) + ((d2[offset2 + 2] & 0xFF) << 16) + ((d2[offset2 + 1] & 0xff) << 8) + (d2[offset2] & 0xff)));
        // The level combines the centre sample c and the weighted sum s as sqrt(c² + s²); with c =
        // 0.05 and s = 0.12 this gives 0.13.
        rmsLeft = (float) Math.sqrt((f1 * f1) + (rmsLeft * rmsLeft));
        if (channels > 1) {
          f2 = Float.intBitsToFloat((((d2[offset2 + 7] & 0xFF) << 24) + ((d2[offset2 + 6] & 0xFF) << 16) + ((d2[offset2 + 5] & 0xff) << 8) + (d2[offset2 + 4] & 0xff)));
          rmsRight = (float) Math.sqrt((f2 * f2) + (rmsRight * rmsRight));
        }
      }
      // Each cursor advances by exactly one frame per output frame, and when it reaches the end of
      // its buffer it moves to offset 0 of the next one.
      offset1 += sbytes;
      if (offset1 >= buf.length) {
        index1++;
        offset1 = 0;
        if (index1 < history.size()) {
          d1 = (byte[]) history.elementAt(index1);
        } else {
          d1 = buf.data;
        }
      }
      offset2 += sbytes;
      if (offset2 >= buf.length) {
        index2++;
        offset2 = 0;
        if (index2 < history.size()) {
          d2 = (byte[]) history.elementAt(index2);
        } else {
          d2 = buf.data;
        }
      }
      // Gain is only updated while the output cursor points into existing history, so the attack
      // and release state does not move during the start-up delay.
      if (index3 >= 0) {
        float e1 = -60;
        // A zero level would make log10 return negative infinity, so it is given -60 dB instead.
        // Example: a level of 0.1 gives 20 * log10(0.1) = -20 dB, which is above the default -30
        // and opens the gate.
        if (Math.abs(rmsLeft) > 0) {
          e1 = (float) (20 * Math.log10(Math.abs(rmsLeft)));
        }
        if (e1 > threshold) {
          if (gainLeft < 1) {
            // Each frame raises the gain by 0.9 / (attackTime ms in frames), capped at 1. At 44100
            // Hz with 10 ms this is 0.9 / 441 ≈ 0.00204 per frame, so fully opening takes about
            // 490 frames.
            gainLeft += Math.min(1 - gainLeft, 0.9f / (attackTime * format.getSampleRate() / 1000));
          }
        } else {
          if (gainLeft > 0) {
            // Release lowers the gain in the same way and stops at 0. With 5 ms at 44100 Hz the
            // step is 0.9 / 220.5 ≈ 0.00408, so closing from 1 takes about 245 frames.
            gainLeft -= Math.min(gainLeft, 0.9f / (releaseTime * format.getSampleRate() / 1000));
          }
        }
        // The sample at the delayed output cursor, not the current input sample, is the one that
        // gets scaled by the gain.
        f1 = Float.intBitsToFloat((((d3[offset3 + 3] & 0xFF) << 24) + ((d3[offset3 + 2] & 0xFF) << 16) + ((d3[offset3 + 1] & 0xff) << 8) + (d3[offset3] & 0xff)));
        f1 *= gainLeft;
        if (channels > 1) {
          e1 = -60;
          if (Math.abs(rmsRight) > 0) {
            e1 = (float) (20 * Math.log10(Math.abs(rmsRight)));
          }
          if (e1 > threshold) {
            if (gainRight < 1) {
              gainRight += Math.min(1 - gainRight, 0.9f / (attackTime * format.getSampleRate() / 1000));
            }
          } else {
            if (gainRight > 0) {
              gainRight -= Math.min(gainRight, 0.9f / (releaseTime * format.getSampleRate() / 1000));
            }
          }
          f2 = Float.intBitsToFloat((((d3[offset3 + 7] & 0xFF) << 24) + ((d3[offset3 + 6] & 0xFF) << 16) + ((d3[offset3 + 5] & 0xff) << 8) + (d3[offset3 + 4] & 0xff)));
          f2 *= gainRight;
        }
      }
      // Cursor 3 moves forward after it has been read, just like the other two.
      offset3 += sbytes;
      if (offset3 >= buf.length) {
        index3++;
        offset3 = 0;
        if (index3 < history.size()) {
          d3 = (byte[]) history.elementAt(index3);
        } else {
          d3 = buf.data;
        }
      }
      // The result is clamped to the nominal float range [-1, 1] before being encoded.
      f1 = Math.max(Math.min(f1, 1.0f), -1.0f);
      // Re-encodes the float bits little-endian into the same frame position i of the buffer.
      int n = Float.floatToIntBits((float) f1);
      buf.data[i] = (byte) n;
      buf.data[i + 1] = (byte) (n >>> 8);
      buf.data[i + 2] = (byte) (n >>> 16);
      buf.data[i + 3] = (byte) (n >>> 24);
      if (channels > 1) {
        f2 = Math.max(Math.min(f2, 1.0f), -1.0f);
        int N = Float.floatToIntBits((float) f2);
        buf.data[i + 4] = (byte) N;
        buf.data[i + 5] = (byte) (N >>> 8);
        buf.data[i + 6] = (byte) (N >>> 16);
        buf.data[i + 7] = (byte) (N >>> 24);
      }
    }
  }

  /**
   * Converts a buffer of PCM 24 bit samples to gated
   * samples.
   *
   * @param buf source, destination and meta data.
   * @param side second buffer (not used)
   * @param format format of audio data.
   */
  @Override
  public final void mix(AudioBuffer buf, AudioBuffer side, AudioFormat format) {
    if (buf.time + buf.duration < start) {
      return;
    }
    if ((end > 0.0) && (buf.time > end)) {
      return;
    }
    if (enabled) {
      return;
    }
    // The 24-bit variant follows the same cursor, gating and history logic as render; only the
    // decoding and encoding of samples differs.
    final int sbytes = format.getChannels() * format.getSampleSizeInBits() / 8;
    if (!initialized) {
      initWindow();
    }
    // Process input.
    final int channels = format.getChannels();
    float f1 = 0;
    float f2 = 0;
    final byte[] dat = new byte[buf.length];
    System.arraycopy(buf.data, 0, dat, 0, buf.length);
    history.add(dat);
    // Moving backward in the signal.
    int index1 = history.size() - 1;
    int offset1 = -(windowSize * sbytes);
    while (offset1 < 0) {
      offset1 += buf.length;
      index1--;
    }
    byte[] d1 = null;
    if (index1 >= 0) {
      d1 = (byte[]) history.elementAt(index1);
    }
    int index2 = history.size() - 1;
    int offset2 = -(windowSize / 2 * sbytes);
    while (offset2 < 0) {
      offset2 += buf.length;
      index2--;
    }
    byte[] d2 = null;
    if (index2 >= 0) {
      d2 = (byte[]) history.elementAt(index2);
    }
    int index3 = history.size() - 1;
    int offset3 = -((int) ((windowSize / 2) + (levelOffset * format.getSampleRate() / 1000)) * sbytes);
    while (offset3 < 0) {
      offset3 += buf.length;
      index3--;
    }
    byte[] d3 = null;
    if (index3 >= 0) {
      d3 = (byte[]) history.elementAt(index3);
    }
    // Garbage collection in history vector
    while ((index1 > 0) && (index2 > 0) && (index3 > 0)) {
      history.removeElementAt(0);
      index1--;
      index2--;
      index3--;
    }
    for (int i = 0; i < buf.length; i += sbytes) {
      float rmsLeft = 0.0f;
      float rmsRight = 0.0f;
      if ((index1 >= 0) && (index2 >= 0)) {
        int q1 = index1;
        int o1 = offset1;
        for (int j = 0; j < windowSize; j++) {
          if (o1 >= buf.length) {
            q1++;
            if (q1 < history.size()) {
              d1 = (byte[]) history.elementAt(q1);
            } else {
              d1 = buf.data;
            }
            o1 = 0;
          }
          // The three little-endian bytes are placed in the top 24 bits and arithmetically shifted
          // right by 8 to sign-extend. Dividing by 8388607 scales them to about ±1 so the dB
          // threshold means the same as for float input.
          rmsLeft += ((((d1[o1 + 2] & 0xFF) << 24) + ((d1[o1 + 1] & 0xff) << 16) + ((d1[o1] & 0xff) << 8)) >> 8) / 8388607f * window[j];
          if (channels > 1) {
            rmsRight += ((((d1[o1 + 5] & 0xFF) << 24) + ((d1[o1 + 4] & 0xFF) << 16) + ((d1[o1 + 3] & 0xff) << 8)) >> 8) / 8388607f * window[j];
          }
          o1 += sbytes;
        }
        d1 = (index1 < history.size()) ? (byte[]) history.elementAt(index1) : buf.data;
        // The centre sample is normalised in the same way before it is combined into the level.
        f1 = (((d2[offset2 + 2] & 0xFF) << 24) + ((d2[offset2 + 1] & 0xff) << 16) + ((d2[offset2] & 0xff) << 8)) >> 8;
        f1 /= 8388607f;
        rmsLeft = (float) Math.sqrt((f1 * f1) + (rmsLeft * rmsLeft));
        if (channels > 1) {
          f2 = (((d2[offset2 + 5] & 0xFF) << 24) + ((d2[offset2 + 4] & 0xFF) << 16) + ((d2[offset2 + 3] & 0xff) << 8)) >> 8;
          f2 /= 8388607f;
          rmsRight = (float) Math.sqrt((f2 * f2) + (rmsRight * rmsRight));
        }
      }
      offset1 += sbytes;
      if (offset1 >= buf.length) {
        index1++;
        offset1 = 0;
        if (index1 < history.size()) {
          d1 = (byte[]) history.elementAt(index1);
        } else {
          d1 = buf.data;
        }
      }
      offset2 += sbytes;
      if (offset2 >= buf.length) {
        index2++;
        offset2 = 0;
        if (index2 < history.size()) {
          d2 = (byte[]) history.elementAt(index2);
        } else {
          d2 = buf.data;
        }
      }
      if (index3 >= 0) {
        float e1 = -60;
        if (Math.abs(rmsLeft) > 0) {
          e1 = (float) (20 * Math.log10(Math.abs(rmsLeft)));
        }
        if (e1 > threshold) {
          if (gainLeft < 1) {
            gainLeft += Math.min(1 - gainLeft, 0.9f / (attackTime * format.getSampleRate() / 1000));
          }
        } else {
          if (gainLeft > 0) {
            gainLeft -= Math.min(gainLeft, 0.9f / (releaseTime * format.getSampleRate() / 1000));
          }
        }
        // The output sample stays in raw integer units, not normalised, because it is written back
        // as 24-bit PCM.
        f1 = (((d3[offset3 + 2] & 0xFF) << 24) + ((d3[offset3 + 1] & 0xFF) << 16) + ((d3[offset3] & 0xFF) << 8)) >> 8;
        f1 *= gainLeft;
        if (channels > 1) {
          e1 = -60;
          if (Math.abs(rmsRight) > 0) {
            e1 = (float) (20 * Math.log10(Math.abs(rmsRight)));
          }
          if (e1 > threshold) {
            if (gainRight < 1) {
              gainRight += Math.min(1 - gainRight, 0.9f / (attackTime * format.getSampleRate() / 1000));
            }
          } else {
            if (gainRight > 0) {
              gainRight -= Math.min(gainRight, 0.9f / (releaseTime * format.getSampleRate() / 1000));
            }
          }
          f2 = (((d3[offset3 + 5] & 0xFF) << 24) + ((d3[offset3 + 4] & 0xFF) << 16) + ((d3[offset3 + 3] & 0xFF) << 8)) >> 8;
          f2 *= gainRight;
        }
      }
      offset3 += sbytes;
      if (offset3 >= buf.length) {
        index3++;
        offset3 = 0;
        if (index3 < history.size()) {
          d3 = (byte[]) history.elementAt(index3);
        } else {
          d3 = buf.data;
        }
      }
      // The clamp is symmetric at ±8388607; the low three bytes of the int value are then written
      // little-endian.
      f1 = Math.max(Math.min(f1, 8388607), -8388607);
      buf.data[i] = (byte) (f1);
      buf.data[i + 1] = (byte) (((int) f1) >>> 8);
      buf.data[i + 2] = (byte) (((int) f1) >>> 16);
      if (channels > 1) {
        f2 = Math.max(Math.min(f2, 8388607), -8388607);
        buf.data[i + 3] = (byte) (f2);
        buf.data[i + 4] = (byte) (((int) f2) >>> 8);
        buf.data[i + 5] = (byte) (((int) f2) >>> 16);
      }
    }
  }

  /**
   * Converts a buffer of PCM 16 bit samples to gated
   * samples.
   *
   * @param buf source, destination and meta data.
   * @param side second buffer (not used)
   * @param format format of audio data.
   */
  @Override
  public final void process(AudioBuffer buf, AudioBuffer side, AudioFormat format) {
    if (buf.time + buf.duration < start) {
      return;
    }
    if ((end > 0.0) && (buf.time > end)) {
      return;
    }
    if (enabled) {
      return;
    }
    final int sbytes = format.getChannels() * format.getSampleSizeInBits() / 8;
    if (!initialized) {
      initWindow();
    }
    // Process input.
    final int channels = format.getChannels();
    float f1 = 0;
    float f2 = 0;
    final byte[] dat = new byte[buf.length];
    System.arraycopy(buf.data, 0, dat, 0, buf.length);
    history.add(dat);
    // Moving backward in the signal.
    int index1 = history.size() - 1;
    int offset1 = -(windowSize * sbytes);
    while (offset1 < 0) {
      offset1 += buf.length;
      index1--;
    }
    byte[] d1 = null;
    if (index1 >= 0) {
      d1 = (byte[]) history.elementAt(index1);
    }
    int index2 = history.size() - 1;
    int offset2 = -(windowSize / 2 * sbytes);
    while (offset2 < 0) {
      offset2 += buf.length;
      index2--;
    }
    byte[] d2 = null;
    if (index2 >= 0) {
      d2 = (byte[]) history.elementAt(index2);
    }
    int index3 = history.size() - 1;
    int offset3 = -((int) (windowSize / 2 + (levelOffset * format.getSampleRate() / 1000)) * sbytes);
    while (offset3 < 0) {
      offset3 += buf.length;
      index3--;
    }
    byte[] d3 = null;
    if (index3 >= 0) {
      d3 = (byte[]) history.elementAt(index3);
    }
    // Garbage collection in history vector
    while ((index1 > 0) && (index2 > 0) && (index3 > 0)) {
      history.removeElementAt(0);
      index1--;
      index2--;
      index3--;
    }
    for (int i = 0; i < buf.length; i += sbytes) {
      float rmsLeft = 0.0f;
      float rmsRight = 0.0f;
      if ((index1 >= 0) && (index2 >= 0)) {
        int q1 = index1;
        int o1 = offset1;
        for (int j = 0; j < windowSize; j++) {
          if (o1 >= buf.length) {
            q1++;
            if (q1 < history.size()) {
              d1 = (byte[]) history.elementAt(q1);
            } else {
              d1 = buf.data;
            }
            o1 = 0;
          }
          // 16-bit samples are read little-endian, made signed by the short cast, and scaled by
          // 32767 for level measurement only.
          rmsLeft += (short) (((d1[o1 + 1] & 0xFF) << 8) + (d1[o1] & 0xFF)) / 32767f * window[j];
          if (channels > 1) {
            rmsRight += (short) (((d1[o1 + 3] & 0xFF) << 8) + (d1[o1 + 2] & 0xFF)) / 32767f * window[j];
          }
          o1 += sbytes;
        }
        d1 = (index1 < history.size()) ? (byte[]) history.elementAt(index1) : buf.data;
        // The centre sample is normalised in the same way, so the threshold comparison uses the
        // same dB scale as the other formats.
        f1 = (short) (((d2[offset2 + 1] & 0xFF) << 8) + (d2[offset2] & 0xFF)) / 32767f;
        rmsLeft = (float) Math.sqrt((f1 * f1) + (rmsLeft * rmsLeft));
        if (channels > 1) {
          f2 = (short) (((d2[offset2 + 3] & 0xFF) << 8) + (d2[offset2 + 2] & 0xFF)) / 32767f;
          rmsRight = (float) Math.sqrt((f2 * f2) + (rmsRight * rmsRight));
        }
      }
      offset1 += sbytes;
      if (offset1 >= buf.length) {
        index1++;
        offset1 = 0;
        if (index1 < history.size()) {
          d1 = (byte[]) history.elementAt(index1);
        } else {
          d1 = buf.data;
        }
      }
      offset2 += sbytes;
      if (offset2 >= buf.length) {
        index2++;
        offset2 = 0;
        if (index2 < history.size()) {
          d2 = (byte[]) history.elementAt(index2);
        } else {
          d2 = buf.data;
        }
      }
      if (index3 >= 0) {
        float e1 = -60;
        if (Math.abs(rmsLeft) > 0) {
          e1 = (float) (20 * Math.log10(Math.abs(rmsLeft)));
        }
        if (e1 > threshold) {
          if (gainLeft < 1) {
            gainLeft += Math.min(1 - gainLeft, 0.9f / (attackTime * format.getSampleRate() / 1000));
          }
        } else {
          if (gainLeft > 0) {
            gainLeft -= Math.min(gainLeft, 0.9f / (releaseTime * format.getSampleRate() / 1000));
          }
        }
        // The output sample is kept in raw signed 16-bit units before gain is applied.
        f1 = (short) (((d3[offset3 + 1] & 0xFF) << 8) + (d3[offset3] & 0xFF));
        f1 *= gainLeft;
        if (channels > 1) {
          e1 = -60;
          if (Math.abs(rmsRight) > 0) {
            e1 = (float) (20 * Math.log10(Math.abs(rmsRight)));
          }
          if (e1 > threshold) {
            if (gainRight < 1) {
              gainRight += Math.min(1 - gainRight, 0.9f / (attackTime * format.getSampleRate() / 1000));
            }
          } else {
            if (gainRight > 0) {
              gainRight -= Math.min(gainRight, 0.9f / (releaseTime * format.getSampleRate() / 1000));
            }
          }
          f2 = (short) (((d3[offset3 + 3] & 0xFF) << 8) + (d3[offset3 + 2] & 0xFF));
          f2 *= gainRight;
        }
      }
      offset3 += sbytes;
      if (offset3 >= buf.length) {
        index3++;
        offset3 = 0;
        if (index3 < history.size()) {
          d3 = (byte[]) history.elementAt(index3);
        } else {
          d3 = buf.data;
        }
      }
      // The clamp uses the full 16-bit range, -32768 to 32767, and the two low bytes are stored
      // little-endian.
      f1 = Math.max(Math.min(f1, 32767), -32768);
      buf.data[i] = (byte) (((int) f1));
      buf.data[i + 1] = (byte) (((int) f1) >>> 8);
      if (channels > 1) {
        f2 = Math.max(Math.min(f2, 32767), -32768);
        buf.data[i + 2] = (byte) (((int) f2));
        buf.data[i + 3] = (byte) (((int) f2) >>> 8);
      }
    }
  }

  /**
   * Converts a buffer of PCM eight bit samples to gated
   * samples.
   *
   * @param buf source, destination and meta data.
   * @param side second buffer (not used)
   * @param format format of audio data.
   */
  @Override
  public final void prepare(AudioBuffer buf, AudioBuffer side, AudioFormat format) {
    if (buf.time + buf.duration < start) {
      return;
    }
    if ((end > 0.0) && (buf.time > end)) {
      return;
    }
    if (enabled) {
      return;
    }
    final int sbytes = format.getChannels() * format.getSampleSizeInBits() / 8;
    if (!initialized) {
      initWindow();
    }
    // Process input.
    final int channels = format.getChannels();
    float f1 = 0;
    float f2 = 0;
    final byte[] dat = new byte[buf.length];
    System.arraycopy(buf.data, 0, dat, 0, buf.length);
    history.add(dat);
    // Moving backward in the signal.
    int index1 = history.size() - 1;
    int offset1 = -(windowSize * sbytes);
    while (offset1 < 0) {
      offset1 += buf.length;
      index1--;
    }
    byte[] d1 = null;
    if (index1 >= 0) {
      d1 = (byte[]) history.elementAt(index1);
    }
    int index2 = history.size() - 1;
    int offset2 = -(windowSize / 2 * sbytes);
    while (offset2 < 0) {
      offset2 += buf.length;
      index2--;
    }
    byte[] d2 = null;
    if (index2 >= 0) {
      d2 = (byte[]) history.elementAt(index2);
    }
    int index3 = history.size() - 1;
    int offset3 = -((int) ((windowSize / 2) + (levelOffset * format.getSampleRate() / 1000)) * sbytes);
    while (offset3 < 0) {
      offset3 += buf.length;
      index3--;
    }
    byte[] d3 = null;
    if (index3 >= 0) {
      d3 = (byte[]) history.elementAt(index3);
    }
    // Garbage collection in history vector
    while ((index1 > 0) && (index2 > 0) && (index3 > 0)) {
      history.removeElementAt(0);
      index1--;
      index2--;
      index3--;
    }
    for (int i = 0; i < buf.length; i += sbytes) {
      float rmsLeft = 0.0f;
      float rmsRight = 0.0f;
      if ((index1 >= 0) && (index2 >= 0)) {
        int q1 = index1;
        int o1 = offset1;
        for (int j = 0; j < windowSize; j++) {
          if (o1 >= buf.length) {
            q1++;
            if (q1 < history.size()) {
              d1 = (byte[]) history.elementAt(q1);
            } else {
              d1 = buf.data;
            }
            o1 = 0;
          }
          // 8-bit samples are unsigned with 128 as zero, so 128 is subtracted and the result
          // scaled by 127 to give about ±1.
          rmsLeft += ((d1[o1] & 0xFF) - 128) / 127f * window[j];
          if (channels > 1) {
            rmsRight += ((d1[o1 + 1] & 0xFF) - 128) / 127f * window[j];
          }
          o1 += sbytes;
        }
        d1 = (index1 < history.size()) ? (byte[]) history.elementAt(index1) : buf.data;
        // The centre sample uses the same unsigned-to-signed conversion.
        f1 = (d2[offset2] & 0xFF) - 128f;
        f1 /= 127f;
        rmsLeft = (float) Math.sqrt((f1 * f1) + (rmsLeft * rmsLeft));
        if (channels > 1) {
          f2 = (d2[offset2 + 1] & 0xFF) - 128f;
          f2 /= 127f;
          rmsRight = (float) Math.sqrt((f2 * f2) + (rmsRight * rmsRight));
        }
      }
      offset1 += sbytes;
      if (offset1 >= buf.length) {
        index1++;
        offset1 = 0;
        if (index1 < history.size()) {
          d1 = (byte[]) history.elementAt(index1);
        } else {
          d1 = buf.data;
        }
      }
      offset2 += sbytes;
      if (offset2 >= buf.length) {
        index2++;
        offset2 = 0;
        if (index2 < history.size()) {
          d2 = (byte[]) history.elementAt(index2);
        } else {
          d2 = buf.data;
        }
      }
      if (index3 >= 0) {
        float e1 = -60;
        if (Math.abs(rmsLeft) > 0) {
          e1 = (float) (20 * Math.log10(Math.abs(rmsLeft)));
        }
        if (e1 > threshold) {
          if (gainLeft < 1) {
            gainLeft += Math.min(1 - gainLeft, 0.9f / (attackTime * format.getSampleRate() / 1000));
          }
        } else {
          if (gainLeft > 0) {
            gainLeft -= Math.min(gainLeft, 0.9f / (releaseTime * format.getSampleRate() / 1000));
          }
        }
        // The output keeps the signed offset form, in -128 to 127 units, until it is written.
        f1 = (d3[offset3] & 0xFF) - 128f;
        f1 *= gainLeft;
        if (channels > 1) {
          e1 = -60;
          if (Math.abs(rmsRight) > 0) {
            e1 = (float) (20 * Math.log10(Math.abs(rmsRight)));
          }
          if (e1 > threshold) {
            if (gainRight < 1) {
              gainRight += Math.min(1 - gainRight, 0.9f / (attackTime * format.getSampleRate() / 1000));
            }
          } else {
            if (gainRight > 0) {
              gainRight -= Math.min(gainRight, 0.9f / (releaseTime * format.getSampleRate() / 1000));
            }
          }
          f2 = (d3[offset3 + 1] & 0xFF) - 128f;
          f2 *= gainRight;
        }
      }
      offset3 += sbytes;
      if (offset3 >= buf.length) {
        index3++;
        offset3 = 0;
        if (index3 < history.size()) {
          d3 = (byte[]) history.elementAt(index3);
        } else {
          d3 = buf.data;
        }
      }
      // After clamping to -128..127, adding 128 restores the unsigned encoding. During the
      // start-up delay f1 is 0, which writes 128, the unsigned zero level.
      f1 = Math.max(Math.min(f1, 127), -128);
      buf.data[i] = (byte) (f1 + 128);
      if (channels > 1) {
        f2 = Math.max(Math.min(f2, 127), -128);
        buf.data[i + 1] = (byte) (f2 + 128);
      }
    }
  }

  /**
   * Initialize window.
   */
  private void initWindow() {
    // The window length is fixed at 200 frames, which also sets the centre delay of 100 frames
    // used by the cursors.
    windowSize = 200;
    // The array is reallocated only when it is missing or its length does not match windowSize.
    if (window == null) {
      window = new float[windowSize];
    }
    if (window.length != windowSize) {
      window = new float[windowSize];
    }
    // The coefficients come from BeatSettings.fillHalfBand, applied to the whole array.
    BeatSettings.fillHalfBand(window);
    // Setting this flag stops the process methods from rebuilding the window on later calls,
    // including after clear().
    initialized = true;
  }
}
