// Stands in for a sound card on a machine without one, for the tests and the start command; never in the main jar.
package stubs.sound;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * A stand-in playback line: write() queues data in the buffer (blocking only
 * while the buffer is full) and the running line plays it at the format's
 * frame rate, into the WAV file named by the system property orinj.stub.out
 * (the data is discarded when the property is unset).
 * Rule for several lines: the line that opens the file first owns it until it
 * is closed; lines opened meanwhile in the owner's format (16-bit PCM) are
 * mixed into it at the frame the owner is playing then (as a sound card mixes
 * a synthesizer's line with a player's), other lines discard what they play.
 * The file is emptied when its owner opens and its header is fixed up when it closes;
 * what the other running lines still hold then goes into it first, as a sound card plays it on.
 */
public class StandInSourceLine extends StandInLine implements SourceDataLine {

  private static StandInSourceLine owner; // the line that writes the file, guarded by the class
  private long written;                    // frames the owner has written to the file
  private RandomAccessFile out;

  StandInSourceLine(StandInMixer mixer, AudioFormat format) {
    super(mixer, StandInMixer.SOURCE, format);
  }

  @Override
  void openFile() throws LineUnavailableException {
    String name = System.getProperty("orinj.stub.out");
    synchronized (StandInSourceLine.class) {
      if (name == null || owner != null) {
        return;
      }
      try {
        out = new RandomAccessFile(name, "rw");
        out.setLength(0);
        out.write(header(0));
      } catch (IOException e) {
        throw new LineUnavailableException("Cannot write " + name + ": " + e);
      }
      owner = this;
      written = 0;
    }
  }

  @Override
  void closeFile() {
    if (out == null) {
      return;
    }
    // the other running lines play on what they hold: it goes into the file before it closes
    for (Line l : mixer.getSourceLines()) {
      StandInSourceLine s = (StandInSourceLine) l;
      synchronized (s) {
        if (s != this && s.running) {
          byte[] held = new byte[s.count];
          s.peek(held, 0, held.length);
          s.play(held);
        }
      }
    }
    synchronized (StandInSourceLine.class) {
      try {
        long length = out.length() - 44;
        out.seek(0);
        out.write(header(length));
        out.close();
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
      out = null;
      owner = null;
    }
  }

  /** The 44-byte header of a WAV file of dataLength bytes in the line's format. */
  private byte[] header(long dataLength) {
    AudioFormat f = format;
    ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
    b.put("RIFF".getBytes()).putInt((int) (36 + dataLength)).put("WAVEfmt ".getBytes()).putInt(16);
    b.putShort((short) (f.getEncoding() == AudioFormat.Encoding.PCM_FLOAT ? 3 : 1));
    b.putShort((short) f.getChannels()).putInt((int) f.getSampleRate());
    b.putInt((int) (f.getSampleRate() * f.getFrameSize())).putShort((short) f.getFrameSize());
    b.putShort((short) f.getSampleSizeInBits()).put("data".getBytes()).putInt((int) dataLength);
    return b.array();
  }

  /** Plays up to frames queued frames into the file. */
  @Override
  long transfer(long frames) {
    int frameSize = format.getFrameSize();
    long n = Math.min(frames, count / frameSize);
    byte[] data = new byte[(int) n * frameSize];
    take(data, 0, data.length);
    play(data);
    return n;
  }

  /** Plays data, which starts at the line's clock, into the file (WAV data is little endian). */
  private void play(byte[] data) {
    long n = data.length / format.getFrameSize();
    if (owner != null) {
      int sampleSize = format.getSampleSizeInBits() / 8;
      if (format.isBigEndian()) {
        for (int i = 0; i < data.length; i += sampleSize) {
          for (int j = 0; j < sampleSize / 2; j++) {
            byte t = data[i + j];
            data[i + j] = data[i + sampleSize - 1 - j];
            data[i + sampleSize - 1 - j] = t;
          }
        }
      }
    }
    synchronized (StandInSourceLine.class) {
      StandInSourceLine o = owner;
      if (o == this) {
        mix(written, data);
        written += n;
      } else if (o != null && o.format.matches(format) && format.getSampleSizeInBits() == 16
          && format.getEncoding() == AudioFormat.Encoding.PCM_SIGNED) {
        mix(o.written + (long) ((clock - o.clock) * format.getFrameRate() / 1e9), data);
      }
    }
  }

  /** Adds data to the owner's file at a frame (16-bit PCM sums, clipped; other formats overwrite). Holding the class. */
  private static void mix(long frame, byte[] data) {
    AudioFormat f = owner.format;
    try {
      long at = 44 + Math.max(0, frame) * f.getFrameSize();
      byte[] old = new byte[(int) Math.max(0, Math.min(data.length, owner.out.length() - at))];
      owner.out.seek(at);
      owner.out.readFully(old);
      for (int i = 0; f.getSampleSizeInBits() == 16 && i + 1 < old.length; i += 2) {
        int sum = (short) ((old[i + 1] << 8) | (old[i] & 0xff)) + (short) ((data[i + 1] << 8) | (data[i] & 0xff));
        sum = Math.max(-32768, Math.min(32767, sum));
        data[i] = (byte) sum;
        data[i + 1] = (byte) (sum >> 8);
      }
      owner.out.seek(at);
      owner.out.write(data);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public synchronized int write(byte[] b, int off, int len) {
    checkFrames(len);
    int frameSize = format.getFrameSize();
    int generation = this.generation;
    int done = 0;
    while (open) {
      update();
      int n = Math.min(len - done, bufferSize - count);
      put(b, off + done, n);
      done += n;
      if (done == len || !running || generation != this.generation) {
        break;
      }
      waitFrames((Math.min(len - done, bufferSize) - (bufferSize - count)) / frameSize);
    }
    return done;
  }

  /** Waits while the running line still has data queued. */
  @Override
  public synchronized void drain() {
    int generation = this.generation;
    update();
    // Ends as soon as the line stops with data still queued, unlike the SourceDataLine contract,
    // where drain on a stopped line blocks until the line runs and the queue empties.
    while (open && running && count > 0 && generation == this.generation) {
      waitFrames(count / format.getFrameSize());
      update();
    }
  }

  @Override
  public synchronized int available() {
    update();
    return bufferSize - count;
  }
}
