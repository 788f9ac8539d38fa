// Stands in for a sound card on a machine without one, for the tests and the start command; never in the main jar.
package stubs.sound;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

/**
 * The stand-in mixer: any number of playback lines (StandInSourceLine) and
 * capture lines (StandInTargetLine), open at once, in PCM 8-bit unsigned,
 * 16- and 24-bit signed and 32-bit float, mono or stereo, little or big
 * endian, at any rate. No controls, no synchronization of lines.
 */
public class StandInMixer implements Mixer {

  static final Mixer.Info INFO = new Mixer.Info("Stand-in sound device",
      "Orinj stubs", "Plays to and records from WAV files (tests only)", "1.0") { };

  static final AudioFormat[] FORMATS = formats();

  static final DataLine.Info SOURCE = new DataLine.Info(SourceDataLine.class,
      FORMATS, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);

  static final DataLine.Info TARGET = new DataLine.Info(TargetDataLine.class,
      FORMATS, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);

  private final List<StandInLine> lines = new ArrayList<>();
  private final List<LineListener> listeners = new CopyOnWriteArrayList<>();
  private boolean open;

  private static AudioFormat[] formats() {
    int any = AudioSystem.NOT_SPECIFIED;
    List<AudioFormat> list = new ArrayList<>();
    for (int channels = 1; channels <= 2; channels++) {
      list.add(new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, any, 8, channels, channels, any, false));
      for (boolean bigEndian : new boolean[] { false, true }) {
        list.add(new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, any, 16, channels, 2 * channels, any, bigEndian));
        list.add(new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, any, 24, channels, 3 * channels, any, bigEndian));
        list.add(new AudioFormat(AudioFormat.Encoding.PCM_FLOAT, any, 32, channels, 4 * channels, any, bigEndian));
      }
    }
    return list.toArray(new AudioFormat[0]);
  }

  synchronized void opened(StandInLine line) {
    lines.add(line);
  }

  synchronized void closed(StandInLine line) {
    lines.remove(line);
  }

  @Override
  public Mixer.Info getMixerInfo() {
    return INFO;
  }

  @Override
  public Line.Info[] getSourceLineInfo() {
    return new Line.Info[] { SOURCE };
  }

  @Override
  public Line.Info[] getTargetLineInfo() {
    return new Line.Info[] { TARGET };
  }

  @Override
  public Line.Info[] getSourceLineInfo(Line.Info info) {
    return info.matches(SOURCE) ? getSourceLineInfo() : new Line.Info[0];
  }

  @Override
  public Line.Info[] getTargetLineInfo(Line.Info info) {
    return info.matches(TARGET) ? getTargetLineInfo() : new Line.Info[0];
  }

  @Override
  public boolean isLineSupported(Line.Info info) {
    return info.matches(SOURCE) || info.matches(TARGET);
  }

  /** A new line, in the first fully given format of the request, else 44100 Hz 16-bit stereo. */
  @Override
  public Line getLine(Line.Info info) throws LineUnavailableException {
    AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
    if (info instanceof DataLine.Info) {
      for (AudioFormat f : ((DataLine.Info) info).getFormats()) {
        if (f.getSampleRate() > 0 && f.getFrameRate() > 0 && f.getFrameSize() > 0) {
          format = f;
          break;
        }
      }
    }
    if (info.matches(SOURCE)) {
      return new StandInSourceLine(this, format);
    }
    if (info.matches(TARGET)) {
      return new StandInTargetLine(this, format);
    }
    throw new IllegalArgumentException("Line not supported: " + info);
  }

  @Override
  public int getMaxLines(Line.Info info) {
    return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
  }

  @Override
  public synchronized Line[] getSourceLines() {
    return lines.stream().filter(l -> l instanceof SourceDataLine).toArray(Line[]::new);
  }

  @Override
  public synchronized Line[] getTargetLines() {
    return lines.stream().filter(l -> l instanceof TargetDataLine).toArray(Line[]::new);
  }

  @Override
  public void synchronize(Line[] lines, boolean maintainSync) {
    throw new IllegalArgumentException("Synchronization not supported");
  }

  @Override
  public void unsynchronize(Line[] lines) {
    throw new IllegalArgumentException("Synchronization not supported");
  }

  @Override
  public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
    return false;
  }

  @Override
  public Line.Info getLineInfo() {
    return new Line.Info(Mixer.class);
  }

  @Override
  public void open() {
    synchronized (this) {
      if (open) {
        return;
      }
      open = true;
    }
    send(LineEvent.Type.OPEN);
  }

  /**
   * Closing only clears the flag and notifies the mixer's listeners; lines this mixer opened stay
   * open, unlike the JDK's mixers, which also close their open lines.
   */
  @Override
  public void close() {
    synchronized (this) {
      if (!open) {
        return;
      }
      open = false;
    }
    send(LineEvent.Type.CLOSE);
  }

  @Override
  public synchronized boolean isOpen() {
    return open;
  }

  private void send(LineEvent.Type type) {
    for (LineListener l : listeners) {
      l.update(new LineEvent(this, type, AudioSystem.NOT_SPECIFIED));
    }
  }

  @Override
  public Control[] getControls() {
    return new Control[0];
  }

  @Override
  public boolean isControlSupported(Control.Type control) {
    return false;
  }

  @Override
  public Control getControl(Control.Type control) {
    throw new IllegalArgumentException("Unsupported control type: " + control);
  }

  @Override
  public void addLineListener(LineListener listener) {
    listeners.add(listener);
  }

  @Override
  public void removeLineListener(LineListener listener) {
    listeners.remove(listener);
  }
}
