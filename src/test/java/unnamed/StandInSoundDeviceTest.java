package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.Synthesizer;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

import org.junit.After;
import org.junit.Test;

/** The stand-in sound device of stubs/ (the machine has no sound card). */
public class StandInSoundDeviceTest {

  private static final AudioFormat FORMAT = new AudioFormat(44100, 16, 2, true, false);

  @After
  public void clearProperties() {
    System.clearProperty("orinj.stub.out");
    System.clearProperty("orinj.stub.in");
  }

  private static byte[] tone(int frames) {
    byte[] b = new byte[frames * 4];
    for (int i = 0; i < frames; i++) {
      short s = (short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 44100));
      b[4 * i] = b[4 * i + 2] = (byte) s;
      b[4 * i + 1] = b[4 * i + 3] = (byte) (s >> 8);
    }
    return b;
  }

  @Test
  public void sourceLinePlaysInRealTimeIntoTheWavFile() throws Exception {
    File out = File.createTempFile("standin", ".wav");
    out.deleteOnExit();
    System.setProperty("orinj.stub.out", out.getPath());
    byte[] tone = tone(8820); // 0.2 s
    SourceDataLine line = AudioSystem.getSourceDataLine(FORMAT);
    line.open(FORMAT, 4410 * 4); // 0.1 s buffer: write must block
    line.start();
    long start = System.nanoTime();
    assertEquals(tone.length, line.write(tone, 0, tone.length));
    line.drain();
    assertTrue((System.nanoTime() - start) / 1e9 > 0.19);
    assertEquals(8820, line.getLongFramePosition());
    assertEquals(200000, line.getMicrosecondPosition());
    line.close();
    try (AudioInputStream in = AudioSystem.getAudioInputStream(out)) {
      assertTrue(in.getFormat().matches(FORMAT));
      assertArrayEquals(tone, in.readAllBytes());
    }
  }

  @Test
  public void targetLineCapturesTheWavFileThenSilence() throws Exception {
    File wav = File.createTempFile("standin", ".wav");
    wav.deleteOnExit();
    byte[] tone = tone(4410);
    AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(tone), FORMAT, 4410),
                      AudioFileFormat.Type.WAVE, wav);
    System.setProperty("orinj.stub.in", wav.getPath());
    TargetDataLine line = AudioSystem.getTargetDataLine(FORMAT);
    line.open(FORMAT);
    line.start();
    byte[] got = new byte[tone.length + 2205 * 4];
    assertEquals(got.length, line.read(got, 0, got.length));
    line.close();
    assertArrayEquals(tone, Arrays.copyOf(got, tone.length));
    assertArrayEquals(new byte[2205 * 4], Arrays.copyOfRange(got, tone.length, got.length));
  }

  @Test
  public void midiSequencerAndSynthesizerOpen() throws Exception {
    assertNotNull(MidiSystem.getSequencer());
    Synthesizer synth = MidiSystem.getSynthesizer();
    synth.open();
    assertTrue(synth.isOpen());
    synth.close();
  }
}
