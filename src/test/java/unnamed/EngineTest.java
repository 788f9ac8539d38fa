/*
 * Builds two-track AudioEngine2 sessions from generated WAV tone clips and checks what comes out:
 * the mix-to-file result, audio played to an output line, a recording, muting and soloing, a track
 * delay, and effect classes after a saved state is reloaded. session() sets each track's gain, pan
 * and paused, ready and exhausted flags and attaches a clip from clip(). mix() renders the
 * session, and samples() reads any WAV back on a 16-bit scale so that assertMix() can compare it
 * with the gain and pan formula. System properties name the files behind the output and input
 * lines and are cleared in finally blocks so later tests are unaffected.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.BeforeClass;
import org.junit.Test;

/** The session engine: AudioEngine2 with Track2, MixTask (Mix To File) and play() on the stand-in device. */
public class EngineTest {

  private static final int FRAMES = 11025; // 0.25 s at 44100 Hz
  /**
   * Track 0 at -6 dB, about 0.501 linear; track 1 at unity.
   */
  private static final float[] GAIN_DB = { -6.0f, 0.0f };
  /**
   * assertMix weights left by 1 - pan and right by 1 + pan, so track 0 is 1.5 left and 0.5 right.
   */
  private static final float[] PAN = { -0.5f, 0.5f };
  private static final double[] FREQ = { 440, 1000 };
  private static File dir;

  @BeforeClass
  public static void setUp() throws Exception {
    // The solo test later reads channel count and buffer sizes from these preferences to restore
    // the engine's buffers.
    CurvePoint.store = new Preferences2();
    dir = Files.createTempDirectory("engine").toFile();
  }

  private static double tone(int track, int frame) {
    // Amplitude in 16-bit units; the loudest mixed channel, right at (0.251 + 1.5) * 6000, about
    // 10506, stays well inside 16 bits.
    return 6000 * Math.sin(2 * Math.PI * FREQ[track] * frame / 44100);
  }

  /** A stereo clip file of track's tone (both channels), opened as the engine opens clips. */
  private static WaveformFile2 clip(int track, int bits) throws Exception {
    String path = File.createTempFile("tone", ".wav", dir).getPath();
    AudioFormat f = new AudioFormat(44100, bits, 2, true, false);
    WaveFile w = new WaveFile(path, "rw", true, f);
    int bps = bits / 8;
    byte[] data = new byte[FRAMES * 2 * bps];
    for (int i = 0; i < FRAMES * 2; i++) {
      // Scaled by 2^(bits-16), so a 24-bit clip is 256 times larger; i/2 writes the same value to
      // both channels of a frame.
      int v = (int) (tone(track, i / 2) * (1 << (bits - 16)));
      for (int b = 0; b < bps; b++) {
        data[i * bps + b] = (byte) (v >> (8 * b));
      }
    }
    w.writeSamples(data, data.length);
    assertTrue(w.closeWithHeader());
    WaveformFile2 c = new WaveformFile2(path, "r", false);
    // readHeader must return 0 for the clip to be accepted here.
    assertEquals(0, c.readHeader());
    return c;
  }

  private static AudioEngine2 session(int bits, boolean[] paused, boolean[] ready, boolean[] exhausted) throws Exception {
    AudioEngine2 e = new AudioEngine2(2, null);
    e.setFormat(new AudioFormat(44100, bits, 2, true, false));
    for (int t = 0; t < 2; t++) {
      Track2 tr = e.getTrack(t);
      tr.setVolume(GAIN_DB[t]);
      tr.setPan(PAN[t]);
      // paused mutes a track, ready solos it and exhausted marks it silenced by another's solo, as
      // the mute/solo test uses them.
      tr.paused = paused[t];
      tr.ready = ready[t];
      tr.exhausted = exhausted[t];
      e.addEnvelope(clip(t, bits), t);
    }
    return e;
  }

  /** Interleaved samples of a WAV file, scaled to 16 bits. */
  private static double[] samples(File f, int bits) throws Exception {
    AudioInputStream in = AudioSystem.getAudioInputStream(f);
    assertEquals(bits, in.getFormat().getSampleSizeInBits());
    byte[] b = in.readAllBytes();
    in.close();
    int bps = bits / 8;
    double[] s = new double[b.length / bps];
    for (int i = 0; i < s.length; i++) {
      // Starting from the top byte as a signed byte sign-extends the sample, then lower bytes are
      // shifted in unsigned; 24-bit bytes 00 00 80 give -8388608, and /256 gives -32768.
      int v = b[i * bps + bps - 1];
      for (int k = bps - 2; k >= 0; k--) {
        v = (v << 8) | (b[i * bps + k] & 0xff);
      }
      s[i] = v / (double) (1 << (bits - 16));
    }
    return s;
  }

  private static File mix(AudioEngine2 e, String name, double seconds) throws Exception {
    File d = new File(dir, name);
    d.mkdir();
    // seconds > 0 turns the given length on, so 0 mixes without a set length; the delay test
    // passes 0.5 s to keep the echo tail.
    e.mixDown(d.getPath(), false, seconds > 0, seconds, false, null);
    // mixDown must have finished by the time it returns.
    assertTrue(!e.mixing);
    return new File(AudioEngine2.getSelectedEnvelope().getName());
  }

  /** Left and right of the mix of the audible tracks at frame i. */
  private static void assertMix(double[] s, boolean[] audible, double tolerance) {
    for (int i = 0; i < FRAMES; i += 7) {
      for (int ch = 0; ch < 2; ch++) {
        double want = 0;
        for (int t = 0; t < 2; t++) {
          if (audible[t]) {
            want += Math.pow(10, GAIN_DB[t] / 20) * (ch == 0 ? 1 - PAN[t] : 1 + PAN[t]) * tone(t, i);
          }
        }
        // A tolerance of 3 on a 16-bit scale allows rounding in gain and pan.
        assertEquals("frame " + i + " channel " + ch, want, s[2 * i + ch], tolerance);
      }
    }
  }

  @Test
  public void twoTonesAtTheirGainsAndPansInTheMixAndOnTheDevice() throws Exception {
    boolean[] no = { false, false }, both = { true, true };
    for (int bits : new int[] { 16, 24 }) {
      AudioEngine2 e = session(bits, no, no, no);
      double[] mixed = samples(mix(e, "mix" + bits, 0), bits);
      assertMix(mixed, both, 3);
      // Index 2*FRAMES+50 is the left channel 25 frames past the clips' end, and it must be
      // exactly zero.
      assertEquals(0, mixed[2 * FRAMES + 50], 0); // silence after the clips

      File out = new File(dir, "out" + bits + ".wav");
      // The output line's file is read back below as what was played.
      System.setProperty("orinj.stub.out", out.getPath());
      try {
        assertTrue(e.play(0, false, false, false));
        // Waits for playback to end and the line to close before the file is read.
        while (e.playing || e.outputLine.isOpen()) {
          Thread.sleep(20);
        }
        e.stop();
      } finally {
        System.clearProperty("orinj.stub.out");
      }
      double[] played = samples(out, 16); // the line takes 16 bits
      for (int i = 0; i < 2 * FRAMES; i++) {
        assertEquals("sample " + i, mixed[i], played[i], 1.5); // 24-bit is cut to 16
      }
    }
  }

  @Test
  public void recordingIn24BitSessionKeepsWhatCameIn() throws Exception {
    boolean[] no = { false, false };
    AudioEngine2 e = session(24, no, no, no);
    AudioFormat f = new AudioFormat(44100, 24, 2, true, false);
    File in = new File(dir, "in24.wav");
    WaveFile w = new WaveFile(in.getPath(), "rw", true, f);
    // 44100 frames of two 3-byte samples; the fixed seed makes the noise repeatable.
    byte[] b = new byte[44100 * 6]; // 1 s of noise
    new java.util.Random(7).nextBytes(b);
    w.writeSamples(b, b.length);
    assertTrue(w.closeWithHeader());
    File out = new File(dir, "rec24.wav");
    WaveformFile2 rec = new WaveformFile2(out.getPath(), "rw", true, f);
    rec.clearAndWriteHeader();
    // Track 1 records from the first input mixer into rec.
    e.getTrack(1).mixerConfig.mixerInfo = AudioEngine2.getInputMixers()[0];
    e.getTrack(1).waveform = rec;
    e.monitoring = true;
    System.setProperty("orinj.stub.in", in.getPath());
    try {
      assertTrue(e.play(0, false, false, false));
      Thread.sleep(700);
      e.stop();
    } finally {
      System.clearProperty("orinj.stub.in");
    }
    assertTrue(rec.closeWithHeader());
    AudioInputStream got = AudioSystem.getAudioInputStream(out);
    byte[] r = got.readAllBytes();
    // More than 44100 bytes, over 7350 frames or about 0.17 s, must have arrived.
    assertTrue(r.length > 44100);
    // Byte-for-byte equality over the common length: the 24-bit input reaches the file unchanged.
    for (int i = 0; i < r.length && i < b.length; i++) {
      assertEquals("byte " + i, b[i], r[i]);
    }
  }

  @Test
  public void mutedTrackIsAbsentSoloedTrackAlone() throws Exception {
    boolean[] no = { false, false };
    // track 0 muted (paused)
    assertMix(samples(mix(session(16, new boolean[] { true, false }, no, no), "mute", 0), 16),
        new boolean[] { false, true }, 3);
    // track 0 soloed (ready), track 1 silenced by it (exhausted); a 24-bit session with halved working buffers
    AudioEngine2 e = session(24, no, new boolean[] { true, false }, new boolean[] { false, true });
    // primaryBuffer and tertiaryBuffer are static, so halving them holds for any engine until
    // finally restores them.
    int half = AudioEngine2.primaryBuffer.length / 2;
    AudioEngine2.primaryBuffer.allocate(half);
    AudioEngine2.tertiaryBuffer.allocate(half);
    try {
      assertMix(samples(mix(e, "solo", 0), 24), new boolean[] { true, false }, 3);
    } finally {
      // Reallocates the working buffers from the stored preferences so later tests run at normal
      // size.
      e.allocateBuffers(CurvePoint.store.channelCount, CurvePoint.store.bufferSize, CurvePoint.store.readBufferSize);
    }
  }

  @Test
  public void delayOfATrackIsHeardInTheMix() throws Exception {
    boolean[] no = { false, false };
    AudioEngine2 e = session(16, no, no, no);
    // Track 1 loses its clip, so the mix holds track 0 and its echo alone.
    e.getTrack(1).removeWaveform(0);
    DelayEffect d = new DelayEffect(true);
    d.delayLeft = 0.1f;
    d.gainLeft = 0.5f;
    d.getVolumeEnvelope().setLastValue(10);
    d.getPitchEnvelope().setLastValue(10);
    e.addEffect(d, 0);
    double[] s = samples(mix(e, "delay", 0.5), 16);
    // 0.5 s at 44100 Hz is 22050 stereo frames, twice the clip length.
    assertEquals(2 * 22050, s.length);
    double g = Math.pow(10, GAIN_DB[0] / 20);
    int echo = 4410; // 0.1 s
    // Between the clip's end (frame 11025) and 4410 frames later only the delayed copy sounds,
    // taken from input frame i - 4410.
    for (int i = FRAMES; i < echo + FRAMES; i += 7) { // the echo alone, after the clip
      // Track gain and pan as in assertMix, times the delay's 0.5 gain.
      assertEquals("frame " + i, g * (1 - PAN[0]) * 0.5 * tone(0, i - echo), s[2 * i], 3);
      assertEquals("frame " + i, g * (1 + PAN[0]) * 0.5 * tone(0, i - echo), s[2 * i + 1], 3);
    }
  }

  @Test
  public void savedSessionReloadsABassChorusAsABassChorus() throws Exception {
    AudioEngine2 e = new AudioEngine2(2, null);
    e.addEffect(new BassChorusEffect(true), 1);
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    ObjectOutputStream o = new ObjectOutputStream(b);
    assertTrue(e.writeState(o));
    o.close();
    AudioEngine2 r = new AudioEngine2(2, null);
    assertTrue(r.readState(new ObjectInputStream(new ByteArrayInputStream(b.toByteArray()))));
    // The reloaded effect must be the same class, not just an effect with the same settings.
    assertEquals(BassChorusEffect.class, r.getTrack(1).effects.get(0).getClass());
  }
}
