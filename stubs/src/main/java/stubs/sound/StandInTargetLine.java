// Stands in for a sound card on a machine without one, for the tests and the start command; never in the main jar.
package stubs.sound;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * A stand-in capture line: the running line captures, at the format's frame
 * rate, the frames of the WAV file named by the system property
 * orinj.stub.in (converted to the line's format), then silence; silence
 * only when the property is unset or names no file. Every line opened reads
 * the file from its start. Frames captured while the buffer is full are lost,
 * as on a real line; read() blocks until the frames asked for are captured.
 */
public class StandInTargetLine extends StandInLine implements TargetDataLine {

  private AudioInputStream in;

  StandInTargetLine(StandInMixer mixer, AudioFormat format) {
    super(mixer, StandInMixer.TARGET, format);
  }

  @Override
  void openFile() throws LineUnavailableException {
    String name = System.getProperty("orinj.stub.in");
    if (name == null || !new File(name).isFile()) {
      return;
    }
    try {
      in = AudioSystem.getAudioInputStream(new File(name));
      if (!in.getFormat().matches(format)) {
        in = AudioSystem.getAudioInputStream(format, in);
      }
    } catch (UnsupportedAudioFileException | IOException e) {
      // A real line needs no file to open. Here, open fails with LineUnavailableException when the
      // named file exists but cannot be read as audio.
      throw new LineUnavailableException("Cannot read " + name + ": " + e);
    }
  }

  @Override
  void closeFile() {
    if (in != null) {
      try {
        in.close();
      } catch (IOException e) {
        // nothing more to read anyway
      }
      in = null;
    }
  }

  /** Captures frames frames; those that do not fit in the buffer are lost. */
  @Override
  long transfer(long frames) {
    int frameSize = format.getFrameSize();
    long kept = Math.min(frames, (bufferSize - count) / frameSize);
    byte[] data = new byte[(int) kept * frameSize];
    int got = fill(data);
    put(data, 0, data.length);
    for (long lost = (frames - kept) * frameSize; lost > 0 && got >= 0; lost -= data.length) {
      data = new byte[(int) Math.min(lost, 65536)];
      got = fill(data) == data.length ? 0 : -1;
    }
    return frames;
  }

  /** Reads the file into data, silence after its end; gives the bytes read from the file. */
  private int fill(byte[] data) {
    int got = 0;
    try {
      while (in != null && got < data.length) {
        int n = in.read(data, got, data.length - got);
        if (n < 0) {
          break;
        }
        got += n;
      }
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    int sampleSize = format.getSampleSizeInBits() / 8;
    int from = got - got % sampleSize;
    Arrays.fill(data, from, data.length, (byte) 0);
    if (format.getEncoding() == AudioFormat.Encoding.PCM_UNSIGNED) {
      for (int i = from; i < data.length; i += sampleSize) {
        data[format.isBigEndian() ? i : i + sampleSize - 1] = (byte) 0x80;
      }
    }
    return got;
  }

  @Override
  public synchronized int read(byte[] b, int off, int len) {
    checkFrames(len);
    int frameSize = format.getFrameSize();
    int generation = this.generation;
    int done = 0;
    while (open) {
      update();
      int n = Math.min(len - done, count);
      take(b, off + done, n);
      done += n;
      if (done == len || !running || generation != this.generation) {
        break;
      }
      waitFrames(Math.min(len - done, bufferSize - count) / frameSize);
    }
    return done;
  }

  /** Nothing is waiting to be played on a capture line: returns at once. */
  @Override
  public void drain() {
  }

  @Override
  public synchronized int available() {
    update();
    return count;
  }
}
