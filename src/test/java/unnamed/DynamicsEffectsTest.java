package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import javax.sound.sampled.AudioFormat;

import org.junit.Test;

// EQs, notch and dynamics effects (kinds 6-12, 14) run on generated sines through render/mix/process/prepare
public class DynamicsEffectsTest {

    static final float RATE = 44100;
    static final int BLOCK = 2048; // frames per buffer

    static double[] sine(double hz, double amp, double seconds) {
        double[] s = new double[(int) Math.round(seconds * RATE)];
        for (int i = 0; i < s.length; i++) s[i] = amp * Math.sin(2 * Math.PI * hz * i / RATE);
        return s;
    }

    static double[] join(double[] a, double[] b) {
        double[] s = new double[a.length + b.length];
        System.arraycopy(a, 0, s, 0, a.length);
        System.arraycopy(b, 0, s, a.length, b.length);
        return s;
    }

    static void put(byte[] d, int at, int bits, double x) {
        if (bits == 32) { int v = Float.floatToIntBits((float) x); for (int b = 0; b < 4; b++) d[at + b] = (byte) (v >>> 8 * b); }
        else if (bits == 8) d[at] = (byte) (Math.round(x * 127) + 128);
        else { long v = Math.round(x * ((1 << bits - 1) - 1)); for (int b = 0; b < bits / 8; b++) d[at + b] = (byte) (v >>> 8 * b); }
    }

    static double get(byte[] d, int at, int bits) {
        if (bits == 32) return Float.intBitsToFloat((d[at] & 255) | (d[at + 1] & 255) << 8 | (d[at + 2] & 255) << 16 | d[at + 3] << 24);
        if (bits == 8) return ((d[at] & 255) - 128) / 127.0;
        if (bits == 16) return (short) ((d[at] & 255) | d[at + 1] << 8) / 32767.0;
        return ((d[at] & 255) | (d[at + 1] & 255) << 8 | d[at + 2] << 16) / 8388607.0;
    }

    // Runs sig (the same on every channel) through e block by block, key as side chain; returns the left channel
    static double[] run(BasicTrack e, int bits, int ch, double[] sig, double[] key) {
        // Every format except 8-bit is signed, and all are little-endian (bigEndian false), which
        // matches the byte order that put and get use.
        AudioFormat f = new AudioFormat(RATE, bits, ch, bits != 8, false);
        // This is bytes per frame. For example, 2 channels of 16 bits give 4, so BLOCK frames need
        // 8192 bytes.
        int fs = ch * bits / 8;
        double[] out = new double[sig.length];
        // Only whole blocks are processed, and any trailing samples stay 0 in out. For example,
        // 0.4 s is 17640 samples, so 8 blocks cover 16384 and the last 1256 stay zero; every
        // window the tests measure ends before that point.
        for (int s = 0; s + BLOCK <= sig.length; s += BLOCK) {
            // Both buffers are new for each block. Time and duration are given in seconds because
            // RATE is a float, e.g. block 1 starts at 2048 / 44100 ≈ 0.0464 s.
            AudioBuffer in = new AudioBuffer(), aux = new AudioBuffer();
            in.allocate(BLOCK * fs);
            aux.allocate(BLOCK * fs);
            in.time = s / RATE;
            in.duration = BLOCK / RATE;
            for (int i = 0; i < BLOCK; i++) for (int c = 0; c < ch; c++) {
                // Channel c of frame i sits at i * fs + c * bits / 8, and every channel gets the
                // same sample. With no key, the side chain is filled with zeros.
                put(in.data, i * fs + c * bits / 8, bits, sig[s + i]);
                put(aux.data, i * fs + c * bits / 8, bits, key == null ? 0 : key[s + i]);
            }
            // The bit depth chooses which of the four entry points a test exercises: 32 uses
            // render, 24 uses mix, 16 uses process and 8 uses prepare. Tests loop over bit depths
            // so that more than one entry point is covered.
            if (bits == 32) e.render(in, aux, f); else if (bits == 24) e.mix(in, aux, f);
            else if (bits == 16) e.process(in, aux, f); else e.prepare(in, aux, f);
            // Only the left channel is read back, at offset i * fs. The effect writes its result
            // into in.data in place.
            for (int i = 0; i < BLOCK; i++) out[s + i] = get(in.data, i * fs, bits);
        }
        return out;
    }

    /**
     * Window bounds are in seconds and are truncated to sample indices, with from inclusive and to
     * exclusive.
     */
    static double peak(double[] x, double from, double to) {
        double p = 0;
        for (int i = (int) (from * RATE); i < (int) (to * RATE); i++) p = Math.max(p, Math.abs(x[i]));
        return p;
    }

    /**
     * The window must hold at least one sample; when a equals b the division is by zero.
     */
    static double rms(double[] x, double from, double to) {
        double s = 0;
        int a = (int) (from * RATE), b = (int) (to * RATE);
        for (int i = a; i < b; i++) s += x[i] * x[i];
        return Math.sqrt(s / (b - a));
    }

    /**
     * This returns the output RMS over input RMS for a 0.5-amplitude stereo sine. It skips the
     * first 0.1 s so the filter has settled, and measures up to 0.2 s, which lies inside the 5
     * processed blocks (10240 of 11025 samples). A result of 0.25 corresponds to about -12 dB.
     */
    static double gainOf(BasicTrack e, int bits, double hz) {
        double[] in = sine(hz, 0.5, 0.25);
        return rms(run(e, bits, 2, in, null), 0.1, 0.2) / rms(in, 0.1, 0.2);
    }

    @Test
    public void noiseGateSilencesInputUnderThreshold() {
        for (int bits : new int[] {16, 24}) {
            NoiseGate g = new NoiseGate(true); // threshold -30 dB
            // The loud part at 0.5 lasts 0.2 s and is followed by 0.01, which is -40 dB and so
            // under the -30 dB threshold. The measuring windows stay clear of the switch at 0.2 s.
            double[] out = run(g, bits, 2, join(sine(1000, 0.5, 0.2), sine(1000, 0.01, 0.2)), null);
            assertEquals(0.5, peak(out, 0.05, 0.18), 0.02);
            assertEquals(0, peak(out, 0.3, 0.37), 0.001);
            // clear() forgets the held audio: silence in gives silence out
            g.clear();
            assertFalse(g.isSilent());
            assertEquals(0, peak(run(g, bits, 2, new double[BLOCK], null), 0, BLOCK / RATE), 0.001);
        }
    }

    @Test
    public void simpleCompressorLowersPeaksAboveThreshold() {
        for (int bits : new int[] {16, 8}) {
            SimpleCompressor c = new SimpleCompressor(true); // 3:1 above -30 dB
            // The quiet tail at 0.02 is about -34 dB, below -30 dB, so it must pass through within
            // 0.01.
            double[] out = run(c, bits, 2, join(sine(1000, 0.5, 0.2), sine(1000, 0.02, 0.2)), null);
            assertEquals(0.5 / 3, peak(out, 0.1, 0.18), 0.02);
            assertEquals(0.02, peak(out, 0.33, 0.37), 0.01);
        }
    }

    @Test
    public void compressorLowersPeaksAboveThresholdInMonoAndStereo() {
        for (int bits : new int[] {16, 32}) for (int ch = 1; ch <= 2; ch++) {
            Compressor c = new Compressor(true);
            for (int b = 0; b < 3; b++) c.setRatio(4, b, 1); // 4:1 from -50 dB up
            double[] out = run(c, bits, ch, sine(1000, 0.8, 0.3), null);
            assertEquals(0.2, peak(out, 0.15, 0.27), 0.03);
        }
    }

    @Test
    public void limiterKeepsPeaksUnderCeilingAfterMillisecondsAttack() {
        for (int bits : new int[] {16, 32}) {
            Limiter l = new Limiter(true); // 10:1 above -2 dB, attack 1 ms
            double[] out = run(l, bits, 2, sine(1000, 1.0, 0.2), null);
            // The ceiling is 10^(-2/20) ≈ 0.794. Measuring starts at 0.03 s so the attack has
            // finished before any peak is checked.
            assertTrue(peak(out, 0.03, 0.18) < Math.pow(10, -2 / 20.0));
            l.clear();
            assertFalse(l.isSilent());
            assertEquals(0, peak(run(l, bits, 2, new double[BLOCK], null), 0, BLOCK / RATE), 0.001);
            // quiet audio is left alone until the loud part comes, not a block early
            out = run(new Limiter(true), bits, 2, join(sine(1000, 0.02, 0.3), sine(1000, 1.0, 0.2)), null);
            // Ten 10 ms windows cover the last 0.1 s of the quiet part, which is more than two
            // blocks of 2048 frames (≈ 46 ms each). A gain drop made from the next block's loud
            // audio would show up here as a value below 0.02.
            for (double t = 0.2; t < 0.29; t += 0.01) assertEquals(0.02, peak(out, t, t + 0.01), 0.002);
        }
    }

    @Test
    public void sideChainCompressorFollowsItsKeyNotItsOwnSignal() {
        for (int bits : new int[] {16, 32}) {
            SideChainCompressor c = new SideChainCompressor(true); // 3:1 above -30 dB
            // The key is silent for 0.2 s and then carries a 300 Hz sine at 0.5, while the
            // processed signal stays a constant 0.5 sine at 1000 Hz. Any change in level can
            // therefore only come from the key.
            double[] key = join(new double[(int) (0.2 * RATE)], sine(300, 0.5, 0.2));
            double[] out = run(c, bits, 2, sine(1000, 0.5, 0.4), key);
            assertEquals(0.5, peak(out, 0.05, 0.18), 0.02);
            assertEquals(0.5 / 3, peak(out, 0.3, 0.37), 0.02);
        }
    }

    @Test
    public void graphicEqualizerBandGainShowsAtItsFrequencyFromStartTime() {
        for (int bits : new int[] {16, 24}) {
            EqualizerModel e = new EqualizerModel(true);
            e.setGain(-12, 13); // 2520..3560 Hz
            assertEquals(0.25, gainOf(e, bits, 3000), 0.03);
            e.clear();
            assertEquals(1, gainOf(e, bits, 300), 0.03);
            // effect times are in seconds: unchanged before start, equalized after it
            e.clear();
            e.setStart(0.1);
            double[] in = sine(3000, 0.5, 0.25), out = run(e, bits, 2, in, null);
            // This window ends at 0.0995 s, just before the 0.1 s start, so the output must still
            // match the input there.
            assertEquals(rms(in, 0.05, 0.0995), rms(out, 0.05, 0.0995), 0.002);
            assertEquals(0.25, rms(out, 0.12, 0.2) / rms(in, 0.12, 0.2), 0.03);
        }
    }

    @Test
    public void filtersRunFromTheSessionStartWithTheSmallestBuffer() {
        // Preferences > Buffers 1536 bytes: 384 frames of 16-bit stereo, shorter than half of the 441-tap kernels
        AudioFormat f = new AudioFormat(RATE, 16, 2, true, false);
        // No assertions follow. Each filter passes as long as four 384-frame process calls,
        // starting at time 0, run without throwing.
        for (BasicTrack e : new BasicTrack[] {new EqualizerModel(true), new ParametricEqualizer(true), new NotchFilter(true)}) {
            AudioBuffer in = new AudioBuffer(), aux = new AudioBuffer();
            // 1536 bytes at 4 bytes per frame is 384 frames per call.
            in.allocate(1536);
            aux.allocate(1536);
            for (int s = 0; s < 4; s++) {
                in.time = s * 384 / RATE;
                in.duration = 384 / RATE;
                e.process(in, aux, f);
            }
        }
    }

    @Test
    public void parametricEqualizerGainFollowsItsBandWhateverTheBandOrder() {
        for (int bits : new int[] {16, 32}) {
            ParametricEqualizer e = new ParametricEqualizer(true); // bands 0: 0 Hz, 1: 20 kHz
            e.setFrequency(1000, 2);
            e.setGain(-12, 2);
            // The band set up above is switched on through the public array directly.
            e.enabled2[2] = true;
            assertEquals(0.25, gainOf(e, bits, 3000), 0.03);
            e.clear();
            assertEquals(1, gainOf(e, bits, 100), 0.03);
        }
    }

    @Test
    public void notchRemovesItsCentreFrequencyFromStartTime() {
        for (int bits : new int[] {16, 32}) {
            NotchFilter n = new NotchFilter(true);
            n.centerFrequency = 1000;
            n.shift = 300; // stop band 702..1298 Hz
            assertTrue(gainOf(n, bits, 1000) < 0.01);
            n.clear();
            assertEquals(1, gainOf(n, bits, 5000), 0.03);
            n.clear();
            n.setStart(0.1);
            double[] in = sine(1000, 0.5, 0.25), out = run(n, bits, 2, in, null);
            assertEquals(rms(in, 0.05, 0.0995), rms(out, 0.05, 0.0995), 0.002);
            // After the start time, the 1000 Hz tone must fall below 1% of its input RMS, which is
            // a drop of more than 40 dB.
            assertTrue(rms(out, 0.12, 0.2) < 0.01 * rms(in, 0.12, 0.2));
        }
    }

    /**
     * This serializes the effect's settings through writeExtra, which must report success by
     * returning true. The bytes are used to compare two effects.
     */
    static byte[] preset(BasicTrack e) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ObjectOutputStream o = new ObjectOutputStream(b);
        assertTrue(e.writeExtra(o));
        o.close();
        return b.toByteArray();
    }

    /**
     * The order matters, because the bypass test casts by index from 0 to 7.
     */
    static BasicTrack[] all() {
        return new BasicTrack[] {new EqualizerModel(true), new ParametricEqualizer(true), new NotchFilter(true),
            new SimpleCompressor(true), new Compressor(true), new Limiter(true), new NoiseGate(true), new SideChainCompressor(true)};
    }

    @Test
    public void bypassLeavesInputUnchangedAndCopyFromKeepsSettings() throws Exception {
        BasicTrack[] a = all(), b = all();
        // Exactly 4 blocks are used (8192 samples), so every sample is processed and the whole
        // array can be compared.
        double[] in = sine(1000, 0.9, 4 * BLOCK / RATE);
        ((EqualizerModel) a[0]).setGain(-6, 3);
        ((ParametricEqualizer) a[1]).setFrequency(800, 2);
        ((NotchFilter) a[2]).shift = 30;
        ((SimpleCompressor) a[3]).ratio = 7;
        ((Compressor) a[4]).setRatio(5, 2, 1);
        ((Limiter) a[5]).release = 40;
        ((NoiseGate) a[6]).threshold = -20;
        ((SideChainCompressor) a[7]).sourceTrack = 3;
        for (int i = 0; i < a.length; i++) {
            a[i].setEnabled(true);
            // The output must equal the input up to one quantisation step: 1/32767 ≈ 3e-5 for
            // 16-bit and 1/8388607 ≈ 1.2e-7 for 24-bit, which is why the tolerances are 1e-4 and
            // 1e-6. The input also serves as the key.
            assertArrayEquals(in, run(a[i], 16, 2, in, in), 1e-4);
            assertArrayEquals(in, run(a[i], 24, 1, in, in), 1e-6);
            b[i].copyFrom(a[i]);
            // Matching serialized settings show that copyFrom carried every written field, with
            // the effect's name used as the failure message.
            assertArrayEquals(a[i].getName(), preset(a[i]), preset(b[i]));
            assertTrue(b[i].isEnabled());
        }
    }
}
