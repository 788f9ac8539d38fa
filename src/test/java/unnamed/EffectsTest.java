/*
 * Checks sample output of the delay, echo, bouncing echo, chorus and bass chorus by feeding them
 * impulses and sine waves through run(), which encodes doubles into PCM bytes, processes
 * fixed-size blocks and decodes the result. Most tests set up one effect, copy it with copyFrom
 * and run the copy, so the copy must carry the settings under test. run() clears the effect before
 * its first block, so repeated runs of one instance start from silence. Expected outputs are built
 * with signal() at low sample rates such as 100 Hz, where each delay in seconds is a whole number
 * of frames.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;

import javax.sound.sampled.AudioFormat;

import org.junit.Test;

// Time-based effects (kinds 0, 1, 2, 3, 13) run block by block on generated signals, as Track2 runs them
public class EffectsTest {

    // Runs interleaved samples (-1..1) through fx in blocks of 16 frames with the method of the sample size; returns the output
    static double[] run(BasicTrack fx, int bits, int channels, float sampleRate, double[] in) {
        return run(fx, bits, channels, sampleRate, in, 16);
    }

    static double[] run(BasicTrack fx, int bits, int channels, float sampleRate, double[] in, int frames) {
        // 32 bits are little-endian floats; 8-bit PCM is unsigned and deeper PCM signed, all
        // little-endian.
        AudioFormat fmt = bits == 32
            ? new AudioFormat(AudioFormat.Encoding.PCM_FLOAT, sampleRate, 32, channels, 4 * channels, sampleRate, false)
            : new AudioFormat(sampleRate, bits, channels, bits > 8, false);
        // block counts interleaved samples, so 16 stereo frames are 32 samples; in.length must be
        // a multiple of it.
        int bps = bits / 8, block = frames * channels;
        double[] out = new double[in.length];
        fx.clear();
        for (int s0 = 0; s0 < in.length; s0 += block) {
            AudioBuffer b = new AudioBuffer();
            b.allocate(block * bps);
            // Block start in seconds: sample 64 of a stereo signal at 100 Hz is frame 32, time
            // 0.32 s.
            b.time = s0 / channels / sampleRate;
            b.duration = frames / sampleRate;
            for (int k = 0; k < block; k++) {
                double v = in[s0 + k];
                // Integers scale by 2^(bits-1)-1 and 8 bits add 128: 0.8 at 16 bits becomes 26214
                // (0x6666), at 8 bits round(101.6)+128 = 230.
                long x = bits == 32 ? Float.floatToIntBits((float) v) : Math.round(v * ((1 << (bits - 1)) - 1)) + (bits == 8 ? 128 : 0);
                for (int i = 0; i < bps; i++) b.data[k * bps + i] = (byte) (x >> (8 * i));
            }
            // The sample size picks which of four effect methods processes the block, so each
            // test's list of bit depths chooses the methods it covers.
            if (bits == 32) fx.render(b, null, fmt);
            else if (bits == 24) fx.mix(b, null, fmt);
            else if (bits == 16) fx.process(b, null, fmt);
            else fx.prepare(b, null, fmt);
            for (int k = 0; k < block; k++) {
                long x = 0;
                // The mask keeps bytes unsigned while they are reassembled, least significant
                // first.
                for (int i = 0; i < bps; i++) x |= (b.data[k * bps + i] & 0xffL) << (8 * i);
                // Shifting the value up to bit 63 and arithmetically back sign-extends it; 8-bit
                // 230 decodes to (230-128)/127, about 0.803.
                out[s0 + k] = bits == 32 ? Float.intBitsToFloat((int) x)
                    : bits == 8 ? (x - 128) / 127.0 : (double) (x << (64 - bits) >> (64 - bits)) / ((1 << (bits - 1)) - 1);
            }
        }
        return out;
    }

    // frames samples per channel, silent except the given samples (index, value pairs)
    static double[] signal(int length, double... at) {
        double[] s = new double[length];
        // Indexes count interleaved samples, so in stereo 2f is frame f's left and 2f+1 its right.
        for (int i = 0; i < at.length; i += 2) s[(int) at[i]] = at[i + 1];
        return s;
    }

    static double tol(int bits) {
        // One 8-bit step is 1/127, about 0.008, so 8-bit round trips need the wider tolerance.
        return bits == 8 ? 0.02 : 0.001;
    }

    @Test
    public void delayCopyArrivesAtEachChannelsDelayWithItsGainAndBypassKeepsInput() {
        for (int bits : new int[] {16, 32}) {
            DelayEffect d = new DelayEffect(false);
            d.setVisible(false);
            d.delayLeft = 0.25f;   // 25 frames at 100 Hz
            d.delayRight = 0.5f;   // 50 frames
            d.gainLeft = 0.5f;
            d.gainRight = 0.25f;
            d.invertRight = true;
            DelayEffect copy = new DelayEffect(false);
            // The copy is run, so copyFrom must carry delays, gains and inversion.
            copy.copyFrom(d);
            // stereo impulse at frame 30: left 0.8, right 0.4
            double[] in = signal(192, 60, 0.8, 61, 0.4);
            // Left copy at frame 30+25 = 55 (index 110) with 0.8*0.5 = 0.4; right copy at frame
            // 30+50 = 80 (index 161) with 0.4*0.25 = 0.1, inverted.
            double[] expected = signal(192, 60, 0.8, 61, 0.4, 110, 0.4, 161, -0.1);
            assertArrayEquals("bits " + bits, expected, run(copy, bits, 2, 100, in), tol(bits));
            // at the first block's start, before any earlier sound is stored: Dry Mix 50 and complete copies
            copy.setRate(0.5f);
            // setRate(0.5) halves the dry impulse, 0.8 and 0.4 to 0.4 and 0.2, while the copies at
            // indexes 50 and 101 keep 0.4 and -0.1.
            expected = signal(192, 0, 0.4, 1, 0.2, 50, 0.4, 101, -0.1);
            assertArrayEquals("start, bits " + bits, expected, run(copy, bits, 2, 100, signal(192, 0, 0.8, 1, 0.4)), tol(bits));
            copy.setEnabled(true);
            // With setEnabled(true) the output must equal the input.
            assertArrayEquals("bypass, bits " + bits, in, run(copy, bits, 2, 100, in), tol(bits));
        }
    }

    @Test
    public void echoRepeatsAtMultiplesOfTheDelayWithDecayingGainUntilBelowFivePercent() {
        for (int bits : new int[] {16, 24, 8}) {
            EchoEffect e = new EchoEffect(false);
            e.leftDelay = 0.25f;
            e.leftDecay = 0.5f;
            e.echoCount = 50;
            EchoEffect copy = new EchoEffect(false);
            copy.copyFrom(e);
            // echoes 0.4, 0.2, 0.1, 0.05; the next (0.025 of the input gain) is below 0.05 and never comes
            double[] expected = signal(192, 30, 0.8, 55, 0.4, 80, 0.2, 105, 0.1, 130, 0.05);
            assertArrayEquals("bits " + bits, expected, run(copy, bits, 1, 100, signal(192, 30, 0.8)), tol(bits));
            // echoCount caps the echoes at two although decay would allow four.
            copy.echoCount = 2;
            expected = signal(192, 30, 0.8, 55, 0.4, 80, 0.2);
            assertArrayEquals("max repetitions, bits " + bits, expected, run(copy, bits, 1, 100, signal(192, 30, 0.8)), tol(bits));
        }
    }

    @Test
    public void bouncingEchoFollowsTheDelayStepsWithDecayPowersAndKeepsDryAndWetApart() {
        for (int bits : new int[] {16, 24}) {
            BouncingEchoEffect b = new BouncingEchoEffect(false);
            b.setLevel(250f, 0);   // 250 ms per step at every echo: echoes every 25 frames
            b.setLevel(250f, 1);
            b.decay = 0.5f;
            b.setRate(1f);         // dry
            b.setDepth(0.5f);      // wet
            BouncingEchoEffect copy = new BouncingEchoEffect(false);
            copy.copyFrom(b);
            // Dry and wet are set again on the copy so the run uses these levels whatever copyFrom
            // carries.
            copy.setRate(1f);
            copy.setDepth(0.5f);
            // echo j at 25*(j+1) frames with 0.5^(j+1); stops once decay^n is below 0.05 (4 echoes)
            double[] expected = signal(192, 30, 0.8, 55, 0.2, 80, 0.1, 105, 0.05, 130, 0.025);
            assertArrayEquals("bits " + bits, expected, run(copy, bits, 1, 100, signal(192, 30, 0.8)), tol(bits));
            // Impulse at the first sample of the first block, with no earlier history stored;
            // echoes at frames 25, 50, 75 and 100.
            expected = signal(192, 0, 0.8, 25, 0.2, 50, 0.1, 75, 0.05, 100, 0.025);
            assertArrayEquals("start, bits " + bits, expected, run(copy, bits, 1, 100, signal(192, 0, 0.8)), tol(bits));
        }
    }

    // Each of the voices-1 copies of an impulse arrives once, between the minimum and the maximum delay
    static void assertChorusCopies(double[] out, int at, double amp, int copies, int minFrames, int maxFrames, double tol) {
        assertEquals(amp, out[at], tol);
        int found = 0;
        for (int f = 0; f < out.length; f++) {
            // Samples within tol of zero count as silence; any other sample must be a
            // full-amplitude copy inside the range.
            if (f == at || Math.abs(out[f]) < tol) continue;
            assertEquals("frame " + f, amp, out[f], tol);
            assertTrue("frame " + f, f >= at + minFrames && f <= at + maxFrames);
            found++;
        }
        // Requiring exactly copies nonzero frames makes a missing or extra voice fail.
        assertEquals(copies, found);
    }

    @Test
    public void chorusAddsVoicesMinusOneCopiesInsideTheDelayRange() {
        for (int bits : new int[] {16, 8}) {
            Chorus c = new Chorus(false);
            c.voices = 3;
            c.minDelay = 100;      // 10..40 frames at 100 Hz
            c.maxDelay = 400;
            c.rate2 = 0;           // no sweep
            Chorus copy = new Chorus(false);
            copy.copyFrom(c);
            // 2 copies (voices - 1), each at 0.8, between frames 13 and 43.
            assertChorusCopies(run(copy, bits, 1, 100, signal(96, 3, 0.8)), 3, 0.8, 2, 10, 40, tol(bits));
            copy.setEnabled(true);
            assertArrayEquals(signal(96, 3, 0.8), run(copy, bits, 1, 100, signal(96, 3, 0.8)), tol(bits));
        }
    }

    @Test
    public void bassChorusChorusesOnlyTheHighs() throws Exception {
        for (int bits : new int[] {16, 32}) {
            BassChorusEffect c = new BassChorusEffect(false);
            c.voices = 2;
            c.minDelay = 10;
            c.maxDelay = 50;
            c.depth2 = 0;
            c.cutoffFrequency = 1000;
            BassChorusEffect copy = new BassChorusEffect(false);
            copy.copyFrom(c);
            // 0.1 s at 8000 Hz: 50 Hz lies well below the 1000 Hz cutoff and 3000 Hz well above
            // it.
            double[] low = new double[800], high = new double[800];
            for (int i = 0; i < 800; i++) {
                low[i] = 0.2 * Math.sin(2 * Math.PI * 50 * i / 8000.0);
                high[i] = 0.2 * Math.sin(2 * Math.PI * 3000 * i / 8000.0);
            }
            // 160-frame blocks, five per signal; run clears the effect first, so the two runs do
            // not affect each other.
            double[] outLow = run(copy, bits, 1, 8000, low, 160), outHigh = run(copy, bits, 1, 8000, high, 160);
            double addedLow = 0, addedHigh = 0;
            for (int i = 480; i < 800; i++) {   // after the longest delay and the filter
                addedLow += Math.abs(outLow[i] - low[i]);
                addedHigh += Math.abs(outHigh[i] - high[i]);
            }
            // The chorus must add more than ten times as much to the high tone as to the low one.
            assertTrue("bits " + bits + ": " + addedLow + " vs " + addedHigh, addedLow * 10 < addedHigh);
            // restored by Undo from the record of the played copy, it choruses the highs alike
            File f = File.createTempFile("chorus", ".tmp");
            f.deleteOnExit();
            TempFile t = new TempFile(f.getPath());
            // writeTo and readFrom must both report success; seek(0) rewinds the file between
            // them.
            assertTrue(copy.writeTo(t));
            t.seek(0);
            BassChorusEffect undone = new BassChorusEffect(false);
            assertTrue(undone.readFrom(t));
            t.close();
            // The restored effect must reproduce the first high-tone output within tolerance.
            assertArrayEquals("undo, bits " + bits, outHigh, run(undone, bits, 1, 8000, high, 160), tol(bits));
        }
    }

    @Test
    public void bassChorusRightSweepStaysUnderTheRightMaximumDelay() {
        BassChorusEffect c = new BassChorusEffect(false);
        c.setVisible(false);
        c.voices = 2;
        c.minDelay = 10;
        c.maxDelay = 500;      // left maximum, far above the right one
        c.depth2 = 0;
        // The test treats the current* values as the right channel's: its copies must stay within
        // currentMaxDelay's 30 ms.
        c.currentVoices = 20;
        c.currentMinDelay = 10;
        c.currentMaxDelay = 30;
        c.currentDepth = 50;   // up to 100 ms per second of sweep
        // right impulse after 3 s of sweeping; its copies must come within 30 ms (+ the 10-tap filter)
        double[] out = run(c, 16, 2, 1000, signal(8000, 2 * 3000 + 1, 0.5));
        // From frame 3045, 45 ms after the impulse, the right channel must be silent: 30 ms of
        // delay plus the filter and margin.
        for (int f = 3045; f < 4000; f++) assertEquals("frame " + f, 0, out[2 * f + 1], 0.001);
    }

    @Test
    public void createWindowBuildsTheEffectOfEachKind() {
        Class<?>[] kinds = {DelayEffect.class, Chorus.class, BassChorusEffect.class, EchoEffect.class, null, null,
            EqualizerModel.class, ParametricEqualizer.class, NotchFilter.class, SimpleCompressor.class, Compressor.class,
            Limiter.class, NoiseGate.class, BouncingEchoEffect.class, SideChainCompressor.class};
        for (byte k = 0; k < kinds.length; k++) {
            if (kinds[k] == null) continue;   // 4 and 5 (Simple reverb, Reverb) are ReverbTest's
            Track3 fx = BeatSettings.createWindow(k, true);
            assertSame(kinds[k], fx.getClass());
            // getKind must return the kind the effect was created with.
            assertEquals(k, fx.getKind());
        }
    }
}
