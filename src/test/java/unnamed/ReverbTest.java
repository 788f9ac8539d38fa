/*
 * Feeds a single impulse through EffectsTest.run, where one frame is one millisecond, and compares
 * every output frame with the impulse plus the expected echoes. ReverbEffect is set so both
 * reflections and each step of its halving tail land on whole frames; MetaEvent should echo once
 * every predelay. The tests also cover equal band gains, bypass through setEnabled(true) and
 * isSilent. A shared helper checks that settings survive a copy, the preset and session streams
 * and a temp file.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

// Reverb (kind 5) and Simple reverb (kind 4) on a mono impulse of 0.8 at frame 0, 1000 Hz, blocks of 16 frames
public class ReverbTest {

    /**
     * Silence with 0.8 at frame 0, made by EffectsTest.signal.
     */
    static double[] impulse(int frames) {
        return EffectsTest.signal(frames, 0, 0.8);
    }

    // expected output: the impulse plus echoes (frame, level) pairs of 0.8
    static double[] echoes(int frames, double... at) {
        double[] e = impulse(frames);
        // Each pair adds 0.8 times its level at its frame; the pair (20, 0.5) adds 0.4 at frame
        // 20.
        for (int i = 0; i < at.length; i += 2) e[(int) at[i]] += 0.8 * at[i + 1];
        return e;
    }

    static ReverbEffect reverb() {
        ReverbEffect r = new ReverbEffect(false);
        r.roomSize = 700f / 3f;  // sides 10 m and 23.3 m: reflections at 20 ms and 109 ms
        r.earlyDecay = 0.5f;
        r.decay = 0.5f;
        r.smoothness = -100;     // one tail step every 25 ms
        return r;
    }

    // both reflections (20 and 109 frames) at the given level, each followed by a tail halving every 25 frames
    static double[] reflections(double level) {
        // Twenty (frame, level) pairs, ten for each reflection.
        double[] at = new double[40];
        for (int k = 0; k < 20; k++) {
            // Even k is the 20-frame reflection and odd k the 109-frame one, while k/2 counts tail
            // steps; for a level of 0.5, k = 3 gives frame 134 at 0.25.
            at[2 * k] = (k % 2 == 0 ? 20 : 109) + 25 * (k / 2);
            at[2 * k + 1] = level * Math.pow(0.5, k / 2);
        }
        return at;
    }

    @Test
    public void reverbReflectsAtRoomDelaysWithTailFallingByDecayEvery25ms() {
        for (int bits : new int[] {16, 24}) {
            ReverbEffect r = reverb();
            // All 400 output frames must match the impulse plus both reflections and their tails
            // within 0.001, at each bit depth.
            assertArrayEquals("bits " + bits, echoes(400, reflections(0.5)), EffectsTest.run(r, bits, 1, 1000, impulse(400)), 0.001);
            assertFalse("tail died away by 384 frames", r.isSilent());
            assertEquals(0.1089f, r.bandWeights[1], 1e-4);
            // A second impulse of 368 frames, after which the effect must report silence.
            EffectsTest.run(r, bits, 1, 1000, impulse(368));
            assertTrue("tail still pending", r.isSilent());
            // equal gains on the three bands scale the reverb only, without moving it
            for (int b = 0; b < 3; b++) r.setBandGain(-20, b);
            // -20 dB on all three bands is a factor of ten in amplitude, so each expected level
            // falls from 0.5 to 0.05; the tolerance is widened to 0.0015.
            assertArrayEquals("eq, bits " + bits, echoes(400, reflections(0.05)), EffectsTest.run(r, bits, 1, 1000, impulse(400)), 0.0015);
            // setEnabled(true) acts as bypass here: the output must equal the dry impulse.
            r.setEnabled(true);
            assertArrayEquals("bypass, bits " + bits, impulse(400), EffectsTest.run(r, bits, 1, 1000, impulse(400)), 0.001);
        }
    }

    @Test
    public void simpleReverbEchoesEveryPredelayDecayingAndStopsAtMaximumLength() {
        for (int bits : new int[] {16, 32}) {
            MetaEvent s = new MetaEvent(false);
            s.predelay = 0.02f;
            s.decay = 0.5f;
            s.length = 0.1f;
            s.smoothness = -1;
            // A predelay of 0.02 s is 20 frames, and each echo is the one before times the decay
            // of 0.5. A length of 0.1 s allows echoes up to frame 100, so frame 120 stays silent.
            double[] expected = echoes(208, 20, 0.5, 40, 0.25, 60, 0.125, 80, 0.0625, 100, 0.03125);
            assertArrayEquals("bits " + bits, expected, EffectsTest.run(s, bits, 1, 1000, impulse(208)), 0.001);
            s.decay = 1;
            s.length = 0.09f;
            // With a decay of 1 the echoes keep full level, and a length of 0.09 s stops them
            // after frame 80, the last multiple of 20 within 90 frames.
            expected = echoes(304, 20, 1, 40, 1, 60, 1, 80, 1);
            assertArrayEquals("no decay, bits " + bits, expected, EffectsTest.run(s, bits, 1, 1000, impulse(304)), 0.001);
            assertFalse(s.isSilent());
            s.setEnabled(true);
            assertArrayEquals("bypass, bits " + bits, impulse(208), EffectsTest.run(s, bits, 1, 1000, impulse(208)), 0.001);
        }
    }

    // copyFrom, preset (writeExtra/readExtra), session (writeObjectState/readObjectState) and undo (TempFile)
    static void keepsSettings(BasicTrack from, BasicTrack fresh1, BasicTrack fresh2, BasicTrack fresh3, BasicTrack fresh4) throws Exception {
        from.setName("Hall");
        // Reference output of the configured effect; each of the four copies must reproduce it
        // within 1e-9.
        double[] out = EffectsTest.run(from, 16, 1, 1000, impulse(400));
        fresh1.copyFrom(from);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream o = new ObjectOutputStream(bytes);
        // Preset data and session state go into one stream, so they are read back in the same
        // order, each by a different fresh effect.
        assertTrue(from.writeExtra(o));
        assertTrue(from.writeObjectState(o));
        o.close();
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertTrue(fresh2.readExtra(in));
        assertTrue(fresh3.readObjectState(in));
        // The undo path: the effect writes itself to a TempFile, which is rewound before the
        // fourth fresh effect reads it.
        File f = File.createTempFile("reverb", ".tmp");
        f.deleteOnExit();
        TempFile t = new TempFile(f.getPath());
        assertTrue(from.writeTo(t));
        t.seek(0);
        assertTrue(fresh4.readFrom(t));
        t.close();
        for (BasicTrack b : new BasicTrack[] {fresh1, fresh2, fresh3, fresh4})
            assertArrayEquals(out, EffectsTest.run(b, 16, 1, 1000, impulse(400)), 1e-9);
        // The name is checked only on the copy made through the temp file.
        assertEquals("Hall", fresh4.getName());
    }

    @Test
    public void bothReverbsKeepTheirSettingsThroughCopyPresetSessionAndUndo() throws Exception {
        ReverbEffect r = reverb();
        // Settings away from the defaults, so each round trip has more to carry than a fresh
        // effect already holds.
        r.smoothness = 20;
        r.setBandGain(6, 0);
        r.setBandFrequency(300, 1);
        r.setBandGain(-12, 2);
        keepsSettings(r, new ReverbEffect(false), new ReverbEffect(false), new ReverbEffect(false), new ReverbEffect(false));
        MetaEvent s = new MetaEvent(false);
        s.predelay = 0.013f;
        s.decay = 0.7f;
        s.length = 0.25f;
        s.smoothness = 0.3f;
        s.brightness = 0.4f;
        keepsSettings(s, new MetaEvent(false), new MetaEvent(false), new MetaEvent(false), new MetaEvent(false));
    }
}
