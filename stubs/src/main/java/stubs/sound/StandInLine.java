// Stands in for a sound card on a machine without one, for the tests and the start command; never in the main jar.
package stubs.sound;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;

/**
 * What the stand-in playback and capture lines share: a buffer of
 * getBufferSize() bytes and a clock. While the line runs, frames move
 * between the buffer and the line's file at the format's frame rate; the
 * move is worked out from the time passed whenever the line is used
 * (update()), so no thread of its own is needed.
 */
abstract class StandInLine implements DataLine {

  final StandInMixer mixer;
  final DataLine.Info info;
  AudioFormat format;
  int bufferSize;
  private byte[] buffer;
  private int head;           // index of the first queued byte in buffer
  int count;                  // queued bytes
  boolean open;
  boolean running;
  int generation;             // changed by flush and close, so blocked calls return
  long framePosition;         // frames played or captured since open
  long clock;                 // System.nanoTime() up to which frames have moved
  private final List<LineListener> listeners = new CopyOnWriteArrayList<>();

  StandInLine(StandInMixer mixer, DataLine.Info info, AudioFormat format) {
    this.mixer = mixer;
    this.info = info;
    this.format = format;
    this.bufferSize = defaultBufferSize(format);
  }

  private static int defaultBufferSize(AudioFormat format) {
    return (int) (format.getFrameRate() / 2) * format.getFrameSize();
  }

  /** Moves up to frames frames between the buffer and the file; gives the frames the clock advances by. */
  abstract long transfer(long frames);

  abstract void openFile() throws LineUnavailableException;

  abstract void closeFile();

  /** Moves the frames due since the last call. Called holding the lock. */
  final void update() {
    long now = System.nanoTime();
    if (!running) {
      clock = now;
      return;
    }
    double rate = format.getFrameRate();
    long due = (long) ((now - clock) * rate / 1e9);
    if (due <= 0) {
      return;
    }
    long moved = transfer(due);
    framePosition += moved;
    clock = moved < due ? now : clock + (long) (due * 1e9 / rate);
  }

  /** Waits (holding the lock) about as long as frames frames take to play, at least 1 ms. */
  final void waitFrames(long frames) {
    long ms = (long) Math.ceil(frames * 1000.0 / format.getFrameRate());
    try {
      wait(Math.max(1, ms));
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      generation++;
    }
  }

  final void put(byte[] b, int off, int len) {
    for (int i = 0; i < len; i++) {
      buffer[(head + count + i) % bufferSize] = b[off + i];
    }
    count += len;
  }

  final void take(byte[] b, int off, int len) {
    peek(b, off, len);
    head = (head + len) % bufferSize;
    count -= len;
  }

  /** Copies the first len queued bytes, which stay queued. */
  final void peek(byte[] b, int off, int len) {
    for (int i = 0; i < len; i++) {
      b[off + i] = buffer[(head + i) % bufferSize];
    }
  }

  final void checkFrames(int len) {
    if (len % format.getFrameSize() != 0) {
      throw new IllegalArgumentException("Not a whole number of frames: " + len);
    }
  }

  public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
    synchronized (this) {
      if (open) {
        return;
      }
      if (!info.isFormatSupported(format) || format.getFrameRate() <= 0 || format.getFrameSize() <= 0) {
        throw new IllegalArgumentException("Unsupported format: " + format);
      }
      int frameSize = format.getFrameSize();
      if (bufferSize <= 0) {
        bufferSize = defaultBufferSize(format);
      }
      this.format = format;
      this.bufferSize = Math.max(frameSize, bufferSize - bufferSize % frameSize);
      buffer = new byte[this.bufferSize];
      head = 0;
      count = 0;
      framePosition = 0;
      openFile();
      open = true;
      mixer.opened(this);
    }
    send(LineEvent.Type.OPEN);
  }

  public void open(AudioFormat format) throws LineUnavailableException {
    open(format, AudioSystem.NOT_SPECIFIED);
  }

  @Override
  public void open() throws LineUnavailableException {
    open(format, bufferSize);
  }

  /** Closing discards what is still queued. */
  @Override
  public void close() {
    boolean wasRunning;
    synchronized (this) {
      if (!open) {
        return;
      }
      update();
      wasRunning = running;
      running = false;
      open = false;
      count = 0;
      generation++;
      closeFile();
      mixer.closed(this);
      notifyAll();
    }
    if (wasRunning) {
      send(LineEvent.Type.STOP);
    }
    send(LineEvent.Type.CLOSE);
  }

  @Override
  public synchronized boolean isOpen() {
    return open;
  }

  @Override
  public void start() {
    synchronized (this) {
      if (!open || running) {
        return;
      }
      update();
      running = true;
      notifyAll();
    }
    send(LineEvent.Type.START);
  }

  @Override
  public void stop() {
    synchronized (this) {
      if (!running) {
        return;
      }
      update();
      running = false;
      notifyAll();
    }
    send(LineEvent.Type.STOP);
  }

  @Override
  public synchronized boolean isRunning() {
    return running;
  }

  @Override
  public synchronized boolean isActive() {
    return running;
  }

  @Override
  public synchronized void flush() {
    update();
    head = 0;
    count = 0;
    generation++;
    notifyAll();
  }

  @Override
  public synchronized AudioFormat getFormat() {
    return format;
  }

  @Override
  public synchronized int getBufferSize() {
    return bufferSize;
  }

  @Override
  public int getFramePosition() {
    return (int) getLongFramePosition();
  }

  @Override
  public synchronized long getLongFramePosition() {
    update();
    return framePosition;
  }

  @Override
  public synchronized long getMicrosecondPosition() {
    update();
    return (long) (framePosition * 1e6 / format.getFrameRate());
  }

  @Override
  public float getLevel() {
    return AudioSystem.NOT_SPECIFIED;
  }

  @Override
  public DataLine.Info getLineInfo() {
    return info;
  }

  private void send(LineEvent.Type type) {
    for (LineListener l : listeners) {
      l.update(new LineEvent(this, type, getLongFramePosition()));
    }
  }

  @Override
  public void addLineListener(LineListener listener) {
    listeners.add(listener);
  }

  @Override
  public void removeLineListener(LineListener listener) {
    listeners.remove(listener);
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
}
