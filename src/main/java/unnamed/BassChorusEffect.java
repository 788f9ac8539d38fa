/*
 * Adds a chorus to mono or stereo audio in four sample formats: 32-bit float, 24-bit, 16-bit and
 * 8-bit unsigned, with one method for each. Each call appends the raw chunk to the inherited items
 * list and runs a FIR high-pass kernel over it into a float chunk kept in history. It then adds
 * voices-1 delayed reads from that filtered history to every dry sample, and each delay sweeps
 * between a minimum and a maximum at a random rate for that voice. The left channel follows
 * depth2, voices, minDelay, maxDelay and invertPhase, and the right channel follows their current*
 * copies, which init sets equal to the left ones. Delay tables, LFO rates and the kernel are built
 * lazily on the first processed chunk, and again after clear or a read that resets their flags.
 * Settings and tables pass through three matching write/read pairs, and their field order must
 * stay in step.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;

/**
 * Keeps two parallel parameter sets: the plain fields drive the left channel and the current*
 * fields drive the right one. Every per-voice table holds 100 entries, and the mixing loops touch
 * indices 0 to voices-2, so voices and currentVoices must stay at most 101. Both must also be
 * non-zero, because generateDelays divides by them.
 */
public final class BassChorusEffect extends BasicTrack implements Track3 {

    {
        // Instance initializer: it runs before the constructor body, and the primitive fields
        // declared below have no initializers of their own, so these values stand. Both sets start
        // at depth 0.5, two voices, a 15 to 35 ms range and no inversion.
        depth2 = 0.5F;
        voices = 2;
        minDelay = 15;
        maxDelay = 35;
        invertPhase = false;
        currentDepth = 0.5F;
        currentVoices = 2;
        currentMinDelay = 15;
        currentMaxDelay = 35;
        currentInvertPhase = false;
    }

    /**
     * Left-channel settings. Two voices means one delayed copy beside the dry sample, because each
     * mixing loop runs voices-1 times.
     */
    float       depth2;
    int         voices;
    /**
     * The sweep bounds: a voice's LFO reverses direction once its working delay reaches either
     * bound.
     */
    int         minDelay;                // in ms
    int         maxDelay;                // in ms
    boolean     invertPhase;

    /**
     * Right-channel settings, read only by the right-channel pass of each render method. init
     * overwrites them with the left values, and readExtra hides the track when the two sets
     * differ.
     */
    float       currentDepth;
    int         currentVoices;
    int         currentMinDelay;
    int         currentMaxDelay;
    boolean     currentInvertPhase;

    /**
     * cutoffFrequency is passed to the high-pass kernel. sweepPeriod sets the kernel length in
     * buildKernel (4*sampleRate/sweepPeriod), not the speed of the delay sweep.
     */
    float       cutoffFrequency,
                sweepPeriod;

    /**
     * Persisted per-voice tables: start delays in ms and sweep rates in ms per second.
     * generateDelays and generateRates draw them, and every write method serializes them.
     */
    private double[]
                leftDelays = new double[100],
                rightDelays = new double[100],
                leftRates = new double[100],
                rightRates = new double[100];

    /**
     * Both flags are persisted. ratesGenerated is set only in the render methods, after the
     * working rates have been scaled by the sample rate.
     */
    boolean     delaysGenerated,         // flag for whether delay times have been generated
                ratesGenerated;          // flag for whether LFO rates have been generated
    /**
     * Cleared by clear and by a fresh delay draw. While it is false, the next render call
     * recomputes every read position from the working delays before mixing.
     */
    private boolean
                delayLinePrimed;         // flag for whether the read positions have been set up
    /**
     * Persisted, but readObjectState and readFrom force it false, so the kernel is rebuilt against
     * the sample rate of the next chunk.
     */
    boolean     filterReady;             // flag for whether the FIR is ready

    /**
     * Working copies of the tables, which the mixing loops change on every sample. Being
     * transient, they are skipped by default serialization, and readObjectState and readFrom
     * refill the delays from the persisted arrays. The LFO rates here hold per-sample values once
     * a render method has divided them by the sample rate.
     */
    private transient double[]
                leftDelay,               // in ms
                rightDelay,              // in ms
                leftLfoRate,
                rightLfoRate;
    /**
     * Coefficient array, reused for as long as its length matches kernelLength.
     */
    private transient float[]
                firKernel;               // high-pass filtering kernel
    /**
     * buildKernel always leaves this even.
     */
    private transient int
                kernelLength;            // length of filter kernel
    /**
     * One float[] per processed chunk, holding filtered samples interleaved by channel. The read
     * positions below index into it by chunk and offset, and trimming old chunks shifts every
     * stored chunk index down by one.
     */
    private transient Vector
                history;                 // filtered sound history
    /**
     * Read position of each delayed voice: the chunk is an index into history and the offset an
     * index into that chunk's float array. Left offsets start on multiples of chans, and right
     * offsets start on slots where offset % chans is 1.
     */
    private transient int[]
                leftOffset,              // offset in samples
                leftChunk,               // chunk containing offset
                rightOffset,             // offset in samples
                rightChunk;              // chunk containing offset
    /**
     * Accumulated drift of each voice's delay, measured in samples. Once it passes plus or minus
     * chans, the read offset moves by one frame and chans is taken off the drift.
     */
    private transient double[]
                leftFraction,            // fraction of sample to next one
                rightFraction;           // fraction of sample to next one

    /**
     * Starts with zeroed tables and all flags false, so the first render call draws delays and
     * rates and builds the kernel. The filter starts with a cutoff of 500 and a sweep period of
     * 400.
     */
    public BassChorusEffect(boolean e) {
        super("Bass chorus", (byte)2, e);

        for (int i = 0; i < 100; i++) {
            leftDelays[i] = rightDelays[i] = leftRates[i] = rightRates[i] = 0;
        }

        leftDelay = new double[100];
        rightDelay = new double[100];
        leftLfoRate = new double[100];
        rightLfoRate = new double[100];
        cutoffFrequency = 500;
        sweepPeriod = 400;
        firKernel = null;
        kernelLength = 0;
        delaysGenerated = ratesGenerated = false;
        delayLinePrimed = filterReady = false;
        // History starts empty, which isSilent reports as false.
        history = new Vector(0);
        leftOffset = new int[100];
        leftChunk = new int[100];
        leftFraction = new double[100];
        rightOffset = new int[100];
        rightChunk = new int[100];
        rightFraction = new double[100];
    }

    /**
     * Copies every setting, both generated flags and all eight per-voice arrays from t. t must be
     * a BassChorusEffect, or the cast throws ClassCastException. This instance keeps its own
     * filterReady, delayLinePrimed, history, kernel and read positions.
     */
    @Override
    public final void copyFrom(Track3 t) {
        super.copyFrom(t);
        BassChorusEffect t2 = (BassChorusEffect)t;
        this.depth2 = t2.depth2;
        this.voices = t2.voices;
        this.minDelay = t2.minDelay;
        this.maxDelay = t2.maxDelay;
        this.invertPhase = t2.invertPhase;
        this.currentDepth = t2.currentDepth;
        this.currentVoices = t2.currentVoices;
        this.currentMinDelay = t2.currentMinDelay;
        this.currentMaxDelay = t2.currentMaxDelay;
        this.currentInvertPhase = t2.currentInvertPhase;
        this.cutoffFrequency = t2.cutoffFrequency;
        this.sweepPeriod = t2.sweepPeriod;
        this.ratesGenerated = t2.ratesGenerated;
        this.delaysGenerated = t2.delaysGenerated;
        // Copies both the persisted tables and the working arrays, so the sweep carries on from
        // t's current delays and per-sample rates.
        for (int i = 0; i < 100; i++) {
            this.leftDelay[i] = t2.leftDelay[i];
            this.rightDelay[i] = t2.rightDelay[i];
            this.leftLfoRate[i] = t2.leftLfoRate[i];
            this.rightLfoRate[i] = t2.rightLfoRate[i];
            this.leftDelays[i] = t2.leftDelays[i];
            this.rightDelays[i] = t2.rightDelays[i];
            this.leftRates[i] = t2.leftRates[i];
            this.rightRates[i] = t2.rightRates[i];
        }
    }

    /**
     * Makes the right channel mirror the left. It copies each left setting into its current*
     * field, and the persisted left delay and rate tables into the right ones. The working
     * rightDelay and rightLfoRate arrays are not touched here.
     */
    @Override
    public final void init() {
        super.setVisible(true);

        this.currentDepth = this.depth2;
        this.currentVoices = this.voices;
        this.currentMinDelay = this.minDelay;
        this.currentMaxDelay = this.maxDelay;
        this.currentInvertPhase = this.invertPhase;

        // Only the persisted tables are copied; the right channel's working arrays pick up these
        // values only where a read or generate step refills them.
        for (int i = 0; i < 100; i++) {
            rightDelays[i] = leftDelays[i];
            rightRates[i] = leftRates[i];
        }
    }

    /**
     * Returns true while history holds any chunk, and false once clear has emptied it.
     */
    @Override
    public final boolean isSilent() {
        if (history.size() > 0) return true;

        return false;
    }

    /**
     * Writes the base state first and stops with false if that fails. It then writes the five left
     * settings, the five current* settings, cutoff and sweep period, the three flags in the order
     * rates, delays, filter, and 100 rows of four doubles. Any IOException returns false, possibly
     * after a partial write. readObjectState must read exactly this order.
     */
    @Override
    public final boolean writeObjectState(ObjectOutputStream out) {
        if (!super.writeObjectState(out)) return false;
        try {
            out.writeFloat(depth2);
            out.writeInt(voices);
            out.writeInt(minDelay);
            out.writeInt(maxDelay);
            out.writeBoolean(invertPhase);
            out.writeFloat(currentDepth);
            out.writeInt(currentVoices);
            out.writeInt(currentMinDelay);
            out.writeInt(currentMaxDelay);
            out.writeBoolean(currentInvertPhase);
            out.writeFloat(cutoffFrequency);
            out.writeFloat(sweepPeriod);
            out.writeBoolean(ratesGenerated);
            out.writeBoolean(delaysGenerated);
            out.writeBoolean(filterReady);
            // Each row holds voice i's left delay, right delay, left rate and right rate, so the
            // tables take 100 x 4 x 8 = 3200 bytes.
            for (int i = 0; i < 100; i++) {
                out.writeDouble(leftDelays[i]);
                out.writeDouble(rightDelays[i]);
                out.writeDouble(leftRates[i]);
                out.writeDouble(rightRates[i]);
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Same payload and order as writeObjectState, without the base-class part. readExtra reads it
     * back.
     */
    @Override
    public final boolean writeExtra(ObjectOutputStream out) {
        try {
            out.writeFloat(depth2);
            out.writeInt(voices);
            out.writeInt(minDelay);
            out.writeInt(maxDelay);
            out.writeBoolean(invertPhase);
            out.writeFloat(currentDepth);
            out.writeInt(currentVoices);
            out.writeInt(currentMinDelay);
            out.writeInt(currentMaxDelay);
            out.writeBoolean(currentInvertPhase);
            out.writeFloat(cutoffFrequency);
            out.writeFloat(sweepPeriod);
            out.writeBoolean(ratesGenerated);
            out.writeBoolean(delaysGenerated);
            out.writeBoolean(filterReady);
            for (int i = 0; i < 100; i++) {
                out.writeDouble(leftDelays[i]);
                out.writeDouble(rightDelays[i]);
                out.writeDouble(leftRates[i]);
                out.writeDouble(rightRates[i]);
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Same layout as writeObjectState, written to a TempFile after the base-class part. readFrom
     * reads it back.
     */
    @Override
    public final boolean writeTo(TempFile tmp) {
        if (!super.writeTo(tmp)) return false;
        try {
            tmp.writeFloat(depth2);
            tmp.writeInt(voices);
            tmp.writeInt(minDelay);
            tmp.writeInt(maxDelay);
            tmp.writeBoolean(invertPhase);
            tmp.writeFloat(currentDepth);
            tmp.writeInt(currentVoices);
            tmp.writeInt(currentMinDelay);
            tmp.writeInt(currentMaxDelay);
            tmp.writeBoolean(currentInvertPhase);
            tmp.writeFloat(cutoffFrequency);
            tmp.writeFloat(sweepPeriod);
            tmp.writeBoolean(ratesGenerated);
            tmp.writeBoolean(delaysGenerated);
            tmp.writeBoolean(filterReady);
            for (int i = 0; i < 100; i++) {
                tmp.writeDouble(leftDelays[i]);
                tmp.writeDouble(rightDelays[i]);
                tmp.writeDouble(leftRates[i]);
                tmp.writeDouble(rightRates[i]);
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Reads the layout written by writeObjectState. It reads the stored ratesGenerated and
     * filterReady values and drops them, setting both flags false. The next render call therefore
     * draws new random LFO rates, replacing the rates read below, and rebuilds the kernel for its
     * own sample rate.
     */
    @Override
    public final boolean readObjectState(ObjectInputStream in) {
        if (!super.readObjectState(in)) return false;
        try {
            depth2 = in.readFloat();
            voices = in.readInt();
            minDelay = in.readInt();
            maxDelay = in.readInt();
            invertPhase = in.readBoolean();
            currentDepth = in.readFloat();
            currentVoices = in.readInt();
            currentMinDelay = in.readInt();
            currentMaxDelay = in.readInt();
            currentInvertPhase = in.readBoolean();
            cutoffFrequency = in.readFloat();
            sweepPeriod = in.readFloat();
            // Stored ratesGenerated, read only to keep the stream in step.
            in.readBoolean();
            delaysGenerated = in.readBoolean();
            // Stored filterReady, skipped the same way.
            in.readBoolean();
            // Forcing these flags false triggers generateRates and buildKernel on the next render
            // call.
            ratesGenerated = filterReady = false;
            for (int i = 0; i < 100; i++) {
                leftDelays[i] = in.readDouble();
                rightDelays[i] = in.readDouble();
                leftRates[i] = in.readDouble();
                rightRates[i] = in.readDouble();
                // Seeds the working delays, so the sweep starts from the saved start points.
                leftDelay[i] = leftDelays[i];
                rightDelay[i] = rightDelays[i];
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Reads what writeExtra wrote, with no base-class part. Unlike readObjectState, it keeps all
     * three flags as stored and leaves the working arrays as they were.
     */
    @Override
    public final boolean readExtra(ObjectInputStream in) {
        try {
            depth2 = in.readFloat();
            voices = in.readInt();
            minDelay = in.readInt();
            maxDelay = in.readInt();
            invertPhase = in.readBoolean();
            currentDepth = in.readFloat();
            currentVoices = in.readInt();
            currentMinDelay = in.readInt();
            currentMaxDelay = in.readInt();
            currentInvertPhase = in.readBoolean();
            cutoffFrequency = in.readFloat();
            sweepPeriod = in.readFloat();
            ratesGenerated = in.readBoolean();
            delaysGenerated = in.readBoolean();
            filterReady = in.readBoolean();
            for (int i = 0; i < 100; i++) {
                leftDelays[i] = in.readDouble();
                rightDelays[i] = in.readDouble();
                leftRates[i] = in.readDouble();
                rightRates[i] = in.readDouble();
            }

            // When any right-channel setting differs from its left one, the track is marked
            // invisible. clear and the generate methods call init only while visible is true, and
            // init copies left over right, so this keeps the two sets apart.
            if (depth2 != currentDepth ||
                voices != currentVoices ||
                minDelay != currentMinDelay ||
                maxDelay != currentMaxDelay ||
                invertPhase != currentInvertPhase) visible = false;
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Reads what writeTo wrote and handles the flags the same way as readObjectState. After a
     * successful read it also calls owner.update() when an owner is set.
     */
    @Override
    public final boolean readFrom(TempFile tmp) {
        if (!super.readFrom(tmp)) return false;
        try {
            depth2 = tmp.readFloat();
            voices = tmp.readInt();
            minDelay = tmp.readInt();
            maxDelay = tmp.readInt();
            invertPhase = tmp.readBoolean();
            currentDepth = tmp.readFloat();
            currentVoices = tmp.readInt();
            currentMinDelay = tmp.readInt();
            currentMaxDelay = tmp.readInt();
            currentInvertPhase = tmp.readBoolean();
            cutoffFrequency = tmp.readFloat();
            sweepPeriod = tmp.readFloat();
            tmp.readBoolean();
            delaysGenerated = tmp.readBoolean();
            tmp.readBoolean();
            ratesGenerated = filterReady = false;
            for (int i = 0; i < 100; i++) {
                leftDelays[i] = tmp.readDouble();
                rightDelays[i] = tmp.readDouble();
                leftRates[i] = tmp.readDouble();
                rightRates[i] = tmp.readDouble();
                leftDelay[i] = leftDelays[i];
                rightDelay[i] = rightDelays[i];
            }
        } catch (IOException e) {
            return false;
        }

        // Runs only when the base read and every field read succeeded; on an IOException the
        // method returns false earlier.
        if (owner != null) owner.update();

        return true;
    }

    /**
     * Resets for a fresh pass. It empties the filtered history, draws delays and rates only if
     * their flags are false, mirrors left to right when visible, and unprimes the read positions.
     * generateRates does not set ratesGenerated, so a draw here is followed by another draw,
     * scaled by the sample rate, on the next render call.
     */
    @Override
    public final void clear() {
        super.clear();

        // With history empty, priming on the next render call places voices relative to the first
        // new chunk.
        history.setSize(0);
        if (!delaysGenerated) generateDelays();
        if (!ratesGenerated) generateRates();
        if (visible) init();
        delayLinePrimed = false;
    }

    /**
     * Spreads the start delays over bands of equal width. The band is (maxDelay-minDelay)/voices
     * in integer division, and voice i gets a random point in [minDelay + band*i, minDelay +
     * band*(i+1)), clamped to the range. With the defaults the band is (35-15)/2 = 10, so voice 0
     * lands in 15..25, voice 1 in 25..35, and voice 2 and above clamp to 35. The right table uses
     * the current* settings the same way.
     */
    private void generateDelays() {
        for (int i = 0; i < 100; i++) {
            // The band width is an int, so with 3 voices over 15..35 it is 20/3 = 6, and the top 2
            // ms are reached only through clamping.
            leftDelays[i] = minDelay + ((maxDelay-minDelay)/voices)*i +
                            Math.random()*((maxDelay-minDelay)/voices);
            leftDelays[i] = Math.min(Math.max(leftDelays[i], minDelay), maxDelay);
            rightDelays[i] = currentMinDelay + ((currentMaxDelay-currentMinDelay)/currentVoices)*i +
                             Math.random()*((currentMaxDelay-currentMinDelay)/currentVoices);
            rightDelays[i] = Math.min(Math.max(rightDelays[i], currentMinDelay), currentMaxDelay);
        }

        // Copies both tables into the working arrays that the mixing loops sweep.
        BassChorusEffect effect = this;
        for (int i = 0; i < 100; i++) {
            effect.leftDelay[i] = effect.leftDelays[i];
            effect.rightDelay[i] = effect.rightDelays[i];
        }

        // When visible, init then copies the left persisted tables over the right ones. The
        // working rightDelay keeps the values drawn from the current* settings.
        if (effect.visible) effect.init();

        delaysGenerated = true;
    }

    /**
     * Draws each voice's sweep rate uniformly in [0, 2*depth), e.g. 0 to 1 for a depth of 0.5.
     * Left rates use depth2 and right rates use currentDepth, and both are copied into the working
     * arrays. ratesGenerated is left alone; the render methods set it after dividing the working
     * rates by the sample rate.
     */
    private void generateRates() {
        for (int i = 0; i < 100; i++) {
            leftRates[i] = 2*depth2*Math.random();
            rightRates[i] = 2*currentDepth*Math.random();
            leftLfoRate[i] = leftRates[i];
            rightLfoRate[i] = rightRates[i];
        }

        if (visible) init();
    }

    /**
     * Derives the kernel length from the sweep period. 4/(sweepPeriod/sampleRate) equals
     * 4*sampleRate/sweepPeriod, which is about 441 at 44100 Hz with a period of 400, and the cast
     * truncates it. An odd length is made even, so 441 would become 442.
     */
    private void buildKernel(AudioFormat f) {
        kernelLength = (int)(4/(sweepPeriod/f.getSampleRate()));
        if (kernelLength%2 != 0) kernelLength++;
        // The array is reallocated only when it is missing or its length differs; otherwise its
        // old contents are overwritten by the fill below.
        if (firKernel == null) firKernel = new float[kernelLength];
        if (firKernel.length != kernelLength) firKernel = new float[kernelLength];
        BeatSettings.fillHighPass(firKernel, cutoffFrequency, f.getSampleRate());
        filterReady = true;
    }

    // 32-bit float samples
    @Override
    public final void render(AudioBuffer in, AudioBuffer buffer, AudioFormat f) {
        // Processes one chunk of 32-bit little-endian float samples in place in in.data; buffer is
        // not read. The steps run in order: lazy setup, append the raw bytes to items, high-pass
        // filter into a new history chunk, prime the read positions once, mix the left channel,
        // prime and mix the right channel, then drop history chunks that no voice still reads.
        // Every chunk must be in.length bytes long, because the walks through items and history
        // step by that size. The three checks skip a chunk that lies wholly before start or after
        // a positive end, or when enabled is set.
        if (in.time+in.duration < start) return;
        if (end > 0 && in.time > end) return;
        if (enabled) return;

        // A new delay draw invalidates the running read positions, so priming runs again below.
        if (!delaysGenerated) {
            generateDelays();
            delayLinePrimed = false;
        } if (!ratesGenerated) {
            // The drawn rates are in ms per second. Dividing by the sample rate gives the ms
            // change per sample that the mixing loops subtract, e.g. 1.0 at 44100 Hz gives about
            // 2.27e-5 ms per sample.
            generateRates();
            for (int i = 0; i < 100; i++) {
                leftLfoRate[i] /= (double)f.getSampleRate();
                rightLfoRate[i] /= (double)f.getSampleRate();
            }
            ratesGenerated = true;
        } if (!filterReady) {
            buildKernel(f);
        }

        int n, i, n2, i2;
        float leftVolume = 1, rightVolume = 1, leftPitch = 1, rightPitch = 1;
        // Bytes per frame: 32 bits x 2 channels / 8 = 8 for stereo, so each frame holds a left
        // float at bytes 0-3 and a right float at bytes 4-7.
        int ptr = f.getSampleSizeInBits()*f.getChannels()/8;
        int chans = f.getChannels();
        float sRate = f.getSampleRate();

        // The unprocessed bytes are kept because the mixing loops below overwrite in.data, while
        // filtering later chunks needs the raw input.
        byte[] copy = new byte[in.length];
        System.arraycopy(in.data, 0, copy, 0, in.length);
        items.add(copy);

        // filter the input, starting one kernel length back in the raw history
        float[] newData = new float[in.length*chans/ptr];
        // Walks back kernelLength frames from the start of this chunk, one whole chunk at a time.
        // With a kernel of 442, ptr 8 and 8192-byte chunks, n = -3536 becomes 4656 in the previous
        // chunk. If fewer chunks exist, i goes negative and b stays null.
        i = items.size()-1;
        n = -(kernelLength*ptr);
        while (n < 0) {
            n += in.length;
            i--;
        } byte[] b = null;
        if (i >= 0) b = (byte[])items.get(i);
        // When i is positive, this drops the raw chunks older than the one the window starts in,
        // leaving that chunk at index 0, where i now points.
        for (; i > 0; i--) items.remove(0);

        int pos = 0, out = 0;
        // The output at frame k is the kernel-weighted sum of the kernelLength raw frames that end
        // just before frame k. Those frames are read through i2, n2 and b2, so the window can
        // cross into later chunks without moving the outer position.
        while (pos < in.length) {
            if (n >= in.length) {
                i++;
                b = (byte[])items.get(i);
                n = 0;
            }
            i2 = i;
            n2 = n;
            byte[] b2 = b;
            float data = 0, data2 = 0;
            for (int j = 0; j < kernelLength; j++) {
                if (n2 >= in.length) {
                    i2++;
                    b2 = (byte[])items.get(i2);
                    n2 = 0;
                }
                // Tests i, not i2: while the window for an output starts before the first raw
                // chunk, none of its taps add anything. Output therefore stays zero until the
                // window start reaches real data.
                if (i >= 0) {
                    // Rebuilds each little-endian float from four bytes; the second channel starts
                    // 4 bytes into the frame.
                    data += Float.intBitsToFloat(((b2[n2+3]&0xff)<<24) + ((b2[n2+2]&0xff)<<16) +
                                                 ((b2[n2+1]&0xff)<<8) + (b2[n2]&0xff))*firKernel[j];
                    if (chans > 1) {
                        data2 += Float.intBitsToFloat(((b2[n2+7]&0xff)<<24) + ((b2[n2+6]&0xff)<<16) +
                                                      ((b2[n2+5]&0xff)<<8) + (b2[n2+4]&0xff))*firKernel[j];
                    }
                }
                n2 += ptr;
            }

            // Clamps the filtered values to the float full scale of -1 to 1. For stereo they are
            // stored interleaved, left at even indices and right at odd ones.
            newData[out] = Math.max(Math.min(data, 1.0F), -1.0F);
            if (chans > 1) newData[out + 1] = Math.max(Math.min(data2, 1.0F), -1.0F);
            pos += ptr;
            n += ptr;
            out += chans;
        }
        history.add(newData);

        byte[] data = in.data;
        int offsetInit = 0;

        // Runs only on the first call after priming is reset. Each delay in ms is scaled by the
        // sample rate, e.g. 20 ms at 44100 Hz gives 882, then lowered to a multiple of chans so it
        // lands on a left slot. It is taken as a distance back from the start of the newest
        // history chunk, and each whole chunk length it spans moves the read one chunk earlier.
        // With 2048 floats per chunk, -882 becomes offset 1166 in the previous chunk.
        for (i = 0; !delayLinePrimed && i < voices-1; i++) {
            leftFraction[i] = 0.0;
            leftChunk[i] = history.size()-1;
            leftOffset[i] = (int)(leftDelay[i]*f.getSampleRate()/1000.0);
            while (leftOffset[i] > 0 && leftOffset[i]%chans != 0) leftOffset[i]--;
            leftOffset[i] = Math.max(leftOffset[i], 0);
            leftOffset[i] = -leftOffset[i];
            while (leftOffset[i] < 0) {
                leftOffset[i] += newData.length;
                leftChunk[i]--;
            }
        }

        // offsetInit becomes the oldest history chunk that any left voice reads. At the end of the
        // call it decides how many chunks can be dropped.
        for (i = 0; i < voices-1; i++) {
            if (i == 0) offsetInit = leftChunk[i];
            else offsetInit = Math.min(offsetInit, leftChunk[i]);
        }

        // Walks each frame's first-channel sample; mode 2 turns this pass off for multichannel
        // data. The time of a sample in seconds is in.time plus its byte position over
        // sampleRate*ptr. Samples outside start..end are left unchanged, and an end below zero
        // means there is no end.
        for (n = 0; n < data.length && (mode != 2 || chans == 1); n += ptr) {
            if (in.time+(double)n/(double)(f.getSampleRate()*ptr) >= start &&
                (end < 0 || in.time+(double)n/(double)(f.getSampleRate()*ptr) <= end)) {
                // When looping, the envelopes give a per-sample volume for the dry sample and a
                // gain for the delayed voices.
                if (looping) {
                    leftVolume = (float)volumeEnvelope.valueAt(in.time+(double)n/(ptr*sRate));
                    leftPitch = (float)pitchEnvelope.valueAt(in.time+(double)n/(ptr*sRate));
                }

                // The dry sample is scaled by rate and volume. Each voice then adds its delayed,
                // filtered sample scaled by depth and the pitch gain, or subtracts it when
                // invertPhase is set.
                float data2 = rate*leftVolume*
                              Float.intBitsToFloat(((data[n+3]&0xff)<<24) + ((data[n+2]&0xff)<<16) +
                                                   ((data[n+1]&0xff)<<8) + (data[n]&0xff));

                for (i = 0; i < voices-1; i++) {
                    // A voice whose chunk lies before the retained history, as can happen right
                    // after priming with little history, adds nothing but still advances.
                    if (leftChunk[i] >= 0 && leftChunk[i] < history.size()) {
                        float[] block = (float[])history.get(leftChunk[i]);
                        // A read that ran off the end of its chunk continues at slot 0 of the next
                        // chunk.
                        if (leftOffset[i] >= block.length) {
                            leftChunk[i]++;
                            block = (float[])history.get(leftChunk[i]);
                            leftOffset[i] = 0;
                        } if (invertPhase) {
                            data2 -= depth*leftPitch*block[leftOffset[i]];
                        } else {
                            data2 += depth*leftPitch*block[leftOffset[i]];
                        }
                    }

                    // Triangle sweep: the delay moves by the per-sample rate, and the rate changes
                    // sign whenever the delay reaches minDelay or maxDelay.
                    leftDelay[i] -= leftLfoRate[i];
                    if (leftDelay[i] >= maxDelay ||
                        leftDelay[i] <= minDelay) leftLfoRate[i] = -leftLfoRate[i];
                    // leftFraction accumulates the sweep in samples, as rate * sampleRate / 1000.
                    // With a drawn rate of 1.0 this is 0.001 per sample, so in stereo the read
                    // gains or loses a whole frame only after 2000 samples. This slow slip of the
                    // read against the write bends the pitch of the delayed copy.
                    leftFraction[i] += leftLfoRate[i]*f.getSampleRate()/1000.0;
                    if (leftFraction[i] >= chans) {
                        leftOffset[i] += chans;
                        leftFraction[i] -= (double)chans;
                    } if (leftFraction[i] <= -chans) {
                        leftOffset[i] -= chans;
                        leftFraction[i] += (double)chans;
                    }
                    // The normal advance of one frame per output frame, rolling over to the next
                    // history chunk at the end of the current one.
                    leftOffset[i] += chans;
                    if (leftOffset[i] >= newData.length) {
                        leftChunk[i]++;
                        leftOffset[i] = 0;
                    }
                }

                // Clamps to -1..1 and writes the float bits back in little-endian order.
                int rawA = Float.floatToIntBits(Math.min(Math.max(data2, -1.0F), 1.0F));
                data[n] =   (byte)rawA;
                data[n+1] = (byte)(rawA >>> 8);
                data[n+2] = (byte)(rawA >>> 16);
                data[n+3] = (byte)(rawA >>> 24);
            }
        }

        // Right voices are primed like the left ones, but on second-channel slots: the offset is
        // lowered until offset % chans is 1, and it is at least 1. For stereo this indexes the
        // odd, right-channel entries of the interleaved history.
        for (i = 0; !delayLinePrimed && i < currentVoices-1 && chans > 1; i++) {
            rightFraction[i] = 0.0;
            rightChunk[i] = history.size()-1;
            rightOffset[i] = (int)(rightDelay[i]*f.getSampleRate()/1000.0);
            while (rightOffset[i] > 0 && rightOffset[i]%chans != 1) rightOffset[i]--;
            rightOffset[i] = Math.max(rightOffset[i], 1);
            rightOffset[i] = -rightOffset[i];
            while (rightOffset[i] < 0) {
                rightOffset[i] += newData.length;
                rightChunk[i]--;
            }
        }

        // Set only after both channels are primed, so later calls keep the running positions.
        delayLinePrimed = true;

        // Right voices can reach further back than left ones, so they also bound the trim.
        for (i = 0; i < currentVoices-1 && chans > 1; i++) {
            offsetInit = Math.min(offsetInit, rightChunk[i]);
        }

        // Starts at ptr/2 bytes, which for stereo is the second channel of each frame (byte 4 for
        // 32-bit stereo); mode 1 turns this pass off. This pass uses the current* settings in
        // place of the left ones.
        for (n = ptr/2; n < data.length && mode != 1 && chans > 1; n += ptr) {
            if (in.time+(double)n/(double)(f.getSampleRate()*ptr) >= start &&
                (end < 0 || in.time+(double)n/(double)(f.getSampleRate()*ptr) <= end)) {
                if (looping) {
                    rightVolume = (float)volumeEnvelope.valueAt(in.time+(double)n/(ptr*sRate));
                    rightPitch = (float)pitchEnvelope.valueAt(in.time+(double)n/(ptr*sRate));
                }

                float data2 = rate*rightVolume*
                              Float.intBitsToFloat(((data[n+3]&0xff)<<24) + ((data[n+2]&0xff)<<16) +
                                                   ((data[n+1]&0xff)<<8) + (data[n]&0xff));

                for (i = 0; i < currentVoices-1; i++) {
                    if (rightChunk[i] >= 0 && rightChunk[i] < history.size()) {
                        float[] block = (float[])history.get(rightChunk[i]);
                        // Wraps to slot 1 of the next chunk, keeping the read on the right
                        // channel.
                        if (rightOffset[i] >= block.length) {
                            rightChunk[i]++;
                            block = (float[])history.get(rightChunk[i]);
                            rightOffset[i] = 1;
                        } if (currentInvertPhase) {
                            data2 -= depth*rightPitch*block[rightOffset[i]];
                        } else {
                            data2 += depth*rightPitch*block[rightOffset[i]];
                        }
                    }

                    // Sweeps between currentMinDelay and currentMaxDelay instead of the left
                    // bounds.
                    rightDelay[i] -= rightLfoRate[i];
                    if (rightDelay[i] >= currentMaxDelay ||
                        rightDelay[i] <= currentMinDelay) rightLfoRate[i] = -rightLfoRate[i];
                    rightFraction[i] += rightLfoRate[i]*f.getSampleRate()/1000.0;
                    if (rightFraction[i] >= chans) {
                        rightOffset[i] += chans;
                        rightFraction[i] -= (double)chans;
                    } if (rightFraction[i] <= -chans) {
                        rightOffset[i] -= chans;
                        rightFraction[i] += (double)chans;
                    }
                    rightOffset[i] += chans;
                    if (rightOffset[i] >= newData.length) {
                        rightChunk[i]++;
                        rightOffset[i] = 1;
                    }
                }

                int rawA = Float.floatToIntBits(Math.min(Math.max(data2, -1.0F), 1.0F));
                data[n] = (byte)rawA;
                data[n+1] = (byte)(rawA >>> 8);
                data[n+2] = (byte)(rawA >>> 16);
                data[n+3] = (byte)(rawA >>> 24);
            }
        }

        // drop history chunks no voice reads any more
        while (offsetInit > 0) {
            // Each removal shifts all 100 stored chunk indices of both channels down by one, so
            // every position still points at the same data. If the oldest read is chunk 3, chunks
            // 0 to 2 are removed and that read becomes chunk 0.
            history.remove(0);
            offsetInit--;
            for (i = 0; i < 100; i++) {
                leftChunk[i]--;
                rightChunk[i]--;
            }
        }
    }

    // 24-bit samples
    @Override
    public final void mix(AudioBuffer in, AudioBuffer buffer, AudioFormat f) {
        // Same steps as render, for 24-bit signed little-endian samples. Values stay on the
        // integer scale instead of -1..1, and the filter output, history and mixed result are
        // clamped to plus or minus 8388607.
        if (in.time+in.duration < start) return;
        if (end > 0 && in.time > end) return;
        if (enabled) return;

        if (!delaysGenerated) {
            generateDelays();
            delayLinePrimed = false;
        } if (!ratesGenerated) {
            generateRates();
            for (int i = 0; i < 100; i++) {
                leftLfoRate[i] /= (double)f.getSampleRate();
                rightLfoRate[i] /= (double)f.getSampleRate();
            }
            ratesGenerated = true;
        } if (!filterReady) {
            buildKernel(f);
        }

        int n, i, n2, i2;
        float leftVolume = 1, rightVolume = 1, leftPitch = 1, rightPitch = 1;
        // For 24-bit stereo, ptr is 6 and the second channel sits at bytes 3 to 5.
        int ptr = f.getSampleSizeInBits()*f.getChannels()/8;
        int chans = f.getChannels();
        float sRate = f.getSampleRate();

        byte[] copy = new byte[in.length];
        System.arraycopy(in.data, 0, copy, 0, in.length);
        items.add(copy);

        // filter the input, starting one kernel length back in the raw history
        float[] newData = new float[in.length*chans/ptr];
        // Window walk as in render: with a kernel of 442, ptr 6 and 6144-byte chunks, n = -2652
        // becomes 3492 in the previous chunk.
        i = items.size()-1;
        n = -(kernelLength*ptr);
        while (n < 0) {
            n += in.length;
            i--;
        } byte[] b = null;
        if (i >= 0) b = (byte[])items.get(i);
        for (; i > 0; i--) items.remove(0);

        int pos = 0, out = 0;
        while (pos < in.length) {
            if (n >= in.length) {
                i++;
                b = (byte[])items.get(i);
                n = 0;
            }
            i2 = i;
            n2 = n;
            byte[] b2 = b;
            float data = 0, data3 = 0;
            for (int j = 0; j < kernelLength; j++) {
                if (n2 >= in.length) {
                    i2++;
                    b2 = (byte[])items.get(i2);
                    n2 = 0;
                }
                if (i >= 0) {
                    // Places the three bytes in the top 24 bits of an int and shifts right
                    // arithmetically, which sign-extends. Bytes FF FF 7F give 8388607, and bytes
                    // 00 00 80 give -8388608.
                    data += ((((b2[n2+2]&0xff)<<24) +
                              ((b2[n2+1]&0xff)<<16) +
                              ((b2[n2]&0xff)<<8)) >> 8)*firKernel[j];
                    if (chans > 1) {
                        data3 += ((((b2[n2+5]&0xff)<<24) +
                                   ((b2[n2+4]&0xff)<<16) +
                                   ((b2[n2+3]&0xff)<<8)) >> 8)*firKernel[j];
                    }
                }
                n2 += ptr;
            }

            newData[out] = Math.max(Math.min(data, 8388607.0F), -8388607.0F);
            if (chans > 1) newData[out + 1] = Math.max(Math.min(data3, 8388607.0F), -8388607.0F);
            pos += ptr;
            n += ptr;
            out += chans;
        }
        history.add(newData);

        byte[] data = in.data;
        int offsetInit = 0;

        // Priming as in render. The offsets are in the same units as this format's history, since
        // history here holds one float per sample.
        for (i = 0; !delayLinePrimed && i < voices-1; i++) {
            leftFraction[i] = 0.0;
            leftChunk[i] = history.size()-1;
            leftOffset[i] = (int)(leftDelay[i]*f.getSampleRate()/1000.0);
            while (leftOffset[i] > 0 && leftOffset[i]%chans != 0) leftOffset[i]--;
            leftOffset[i] = Math.max(leftOffset[i], 0);
            leftOffset[i] = -leftOffset[i];
            while (leftOffset[i] < 0) {
                leftOffset[i] += newData.length;
                leftChunk[i]--;
            }
        }

        for (i = 0; i < voices-1; i++) {
            if (i == 0) offsetInit = leftChunk[i];
            else offsetInit = Math.min(offsetInit, leftChunk[i]);
        }

        for (n = 0; n < data.length && (mode != 2 || chans == 1); n += ptr) {
            if (in.time+(double)n/(double)(f.getSampleRate()*ptr) >= start &&
                (end < 0 || in.time+(double)n/(double)(f.getSampleRate()*ptr) <= end)) {
                if (looping) {
                    leftVolume = (float)volumeEnvelope.valueAt(in.time+(double)n/(ptr*sRate));
                    leftPitch = (float)pitchEnvelope.valueAt(in.time+(double)n/(ptr*sRate));
                }

                float sample = (((data[n+2]&0xff)<<24) +
                                ((data[n+1]&0xff)<<16) +
                                ((data[n]&0xff)<<8)) >> 8;
                // The dry value is truncated to a whole number before the voices are added.
                float data3 = (int)(rate*leftVolume*sample);

                for (i = 0; i < voices-1; i++) {
                    if (leftChunk[i] >= 0 && leftChunk[i] < history.size()) {
                        float[] block = (float[])history.get(leftChunk[i]);
                        if (leftOffset[i] >= block.length) {
                            leftChunk[i]++;
                            block = (float[])history.get(leftChunk[i]);
                            leftOffset[i] = 0;
                        } if (invertPhase) {
                            data3 -= depth*leftPitch*block[leftOffset[i]];
                        } else {
                            data3 += depth*leftPitch*block[leftOffset[i]];
                        }
                    }

                    // Same triangle sweep and drift handling as render.
                    leftDelay[i] -= leftLfoRate[i];
                    if (leftDelay[i] >= maxDelay ||
                        leftDelay[i] <= minDelay) leftLfoRate[i] = -leftLfoRate[i];
                    leftFraction[i] += leftLfoRate[i]*f.getSampleRate()/1000.0;
                    if (leftFraction[i] >= chans) {
                        leftOffset[i] += chans;
                        leftFraction[i] -= (double)chans;
                    } if (leftFraction[i] <= -chans) {
                        leftOffset[i] -= chans;
                        leftFraction[i] += (double)chans;
                    }
                    leftOffset[i] += chans;
                    if (leftOffset[i] >= newData.length) {
                        leftChunk[i]++;
                        leftOffset[i] = 0;
                    }
                }

                // Clamps, then writes the low three bytes of the int back, least significant
                // first; the sign is carried in the third byte.
                float clipped = Math.min(Math.max(data3, -8388607.0F), 8388607.0F);
                data[n] = (byte)(int)clipped;
                data[n+1] = (byte)((int)clipped >>> 8);
                data[n+2] = (byte)((int)clipped >>> 16);
            }
        }

        for (i = 0; !delayLinePrimed && i < currentVoices-1 && chans > 1; i++) {
            rightFraction[i] = 0.0;
            rightChunk[i] = history.size()-1;
            rightOffset[i] = (int)(rightDelay[i]*f.getSampleRate()/1000.0);
            while (rightOffset[i] > 0 && rightOffset[i]%chans != 1) rightOffset[i]--;
            rightOffset[i] = Math.max(rightOffset[i], 1);
            rightOffset[i] = -rightOffset[i];
            while (rightOffset[i] < 0) {
                rightOffset[i] += newData.length;
                rightChunk[i]--;
            }
        }

        delayLinePrimed = true;

        for (i = 0; i < currentVoices-1 && chans > 1; i++) {
            offsetInit = Math.min(offsetInit, rightChunk[i]);
        }

        // The second channel starts at byte ptr/2 = 3 for 24-bit stereo.
        for (n = ptr/2; n < data.length && mode != 1 && chans > 1; n += ptr) {
            if (in.time+(double)n/(double)(f.getSampleRate()*ptr) >= start &&
                (end < 0 || in.time+(double)n/(double)(f.getSampleRate()*ptr) <= end)) {
                if (looping) {
                    rightVolume = (float)volumeEnvelope.valueAt(in.time+(double)n/(ptr*sRate));
                    rightPitch = (float)pitchEnvelope.valueAt(in.time+(double)n/(ptr*sRate));
                }

                float sample = (((data[n+2]&0xff)<<24) +
                                ((data[n+1]&0xff)<<16) +
                                ((data[n]&0xff)<<8)) >> 8;
                float data3 = (int)(rate*rightVolume*sample);

                for (i = 0; i < currentVoices-1; i++) {
                    if (rightChunk[i] >= 0 && rightChunk[i] < history.size()) {
                        float[] block = (float[])history.get(rightChunk[i]);
                        if (rightOffset[i] >= block.length) {
                            rightChunk[i]++;
                            block = (float[])history.get(rightChunk[i]);
                            // Slot 1 keeps the wrapped read on the right channel.
                            rightOffset[i] = 1;
                        } if (currentInvertPhase) {
                            data3 -= depth*rightPitch*block[rightOffset[i]];
                        } else {
                            data3 += depth*rightPitch*block[rightOffset[i]];
                        }
                    }

                    rightDelay[i] -= rightLfoRate[i];
                    if (rightDelay[i] >= currentMaxDelay ||
                        rightDelay[i] <= currentMinDelay) rightLfoRate[i] = -rightLfoRate[i];
                    rightFraction[i] += rightLfoRate[i]*f.getSampleRate()/1000.0;
                    if (rightFraction[i] >= chans) {
                        rightOffset[i] += chans;
                        rightFraction[i] -= (double)chans;
                    } if (rightFraction[i] <= -chans) {
                        rightOffset[i] -= chans;
                        rightFraction[i] += (double)chans;
                    }
                    rightOffset[i] += chans;
                    if (rightOffset[i] >= newData.length) {
                        rightChunk[i]++;
                        rightOffset[i] = 1;
                    }
                }

                float clipped = Math.min(Math.max(data3, -8388607.0F), 8388607.0F);
                data[n] = (byte)(int)clipped;
                data[n+1] = (byte)((int)clipped >>> 8);
                data[n+2] = (byte)((int)clipped >>> 16);
            }
        }

        // drop history chunks no voice reads any more
        while (offsetInit > 0) {
            // Trims history and renumbers the stored chunks as in render.
            history.remove(0);
            offsetInit--;
            for (i = 0; i < 100; i++) {
                leftChunk[i]--;
                rightChunk[i]--;
            }
        }
    }

    // 16-bit samples
    @Override
    public final void process(AudioBuffer in, AudioBuffer buffer, AudioFormat f) {
        // Same steps as render, for 16-bit signed little-endian samples, kept on the integer scale
        // -32768 to 32767 throughout.
        if (in.time+in.duration < start) return;
        if (end > 0 && in.time > end) return;
        if (enabled) return;

        if (!delaysGenerated) {
            generateDelays();
            delayLinePrimed = false;
        } if (!ratesGenerated) {
            generateRates();
            for (int i = 0; i < 100; i++) {
                leftLfoRate[i] /= (double)f.getSampleRate();
                rightLfoRate[i] /= (double)f.getSampleRate();
            }
            ratesGenerated = true;
        } if (!filterReady) {
            buildKernel(f);
        }

        int n, i, n2, i2;
        float leftVolume = 1, rightVolume = 1, leftPitch = 1, rightPitch = 1;
        // For 16-bit stereo, ptr is 4 and the second channel sits at bytes 2 and 3.
        int ptr = f.getSampleSizeInBits()*f.getChannels()/8;
        int chans = f.getChannels();
        float sRate = f.getSampleRate();

        byte[] copy = new byte[in.length];
        System.arraycopy(in.data, 0, copy, 0, in.length);
        items.add(copy);

        // filter the input, starting one kernel length back in the raw history
        float[] newData = new float[in.length*chans/ptr];
        // With a kernel of 442, ptr 4 and 4096-byte chunks, n = -1768 becomes 2328 in the previous
        // chunk.
        i = items.size()-1;
        n = -(kernelLength*ptr);
        while (n < 0) {
            n += in.length;
            i--;
        } byte[] b = null;
        if (i >= 0) b = (byte[])items.get(i);
        for (; i > 0; i--) items.remove(0);

        int pos = 0, out = 0;
        while (pos < in.length) {
            if (n >= in.length) {
                i++;
                b = (byte[])items.get(i);
                n = 0;
            }
            i2 = i;
            n2 = n;
            byte[] b2 = b;
            float data = 0, data3 = 0;
            for (int j = 0; j < kernelLength; j++) {
                if (n2 >= in.length) {
                    i2++;
                    b2 = (byte[])items.get(i2);
                    n2 = 0;
                }
                if (i >= 0) {
                    // The (short) cast sign-extends the two assembled bytes, e.g. bytes 00 80 give
                    // -32768.
                    data += (short)(((b2[n2+1]&0xff)<<8) + (b2[n2]&0xff))*firKernel[j];
                    if (chans > 1) {
                        data3 += (short)(((b2[n2+3]&0xff)<<8) + (b2[n2+2]&0xff))*firKernel[j];
                    }
                }
                n2 += ptr;
            }

            newData[out] = Math.max(Math.min(data, 32767.0F), -32768.0F);
            if (chans > 1) newData[out + 1] = Math.max(Math.min(data3, 32767.0F), -32768.0F);
            pos += ptr;
            n += ptr;
            out += chans;
        }
        history.add(newData);

        byte[] data = in.data;
        int offsetInit = 0;

        for (i = 0; !delayLinePrimed && i < voices-1; i++) {
            leftFraction[i] = 0.0;
            leftChunk[i] = history.size()-1;
            leftOffset[i] = (int)(leftDelay[i]*f.getSampleRate()/1000.0);
            while (leftOffset[i] > 0 && leftOffset[i]%chans != 0) leftOffset[i]--;
            leftOffset[i] = Math.max(leftOffset[i], 0);
            leftOffset[i] = -leftOffset[i];
            while (leftOffset[i] < 0) {
                leftOffset[i] += newData.length;
                leftChunk[i]--;
            }
        }

        for (i = 0; i < voices-1; i++) {
            if (i == 0) offsetInit = leftChunk[i];
            else offsetInit = Math.min(offsetInit, leftChunk[i]);
        }

        for (n = 0; n < data.length && (mode != 2 || chans == 1); n += ptr) {
            if (in.time+(double)n/(double)(f.getSampleRate()*ptr) >= start &&
                (end < 0 || in.time+(double)n/(double)(f.getSampleRate()*ptr) <= end)) {
                if (looping) {
                    leftVolume = (float)volumeEnvelope.valueAt(in.time+(double)n/(ptr*sRate));
                    leftPitch = (float)pitchEnvelope.valueAt(in.time+(double)n/(ptr*sRate));
                }

                float sample = (short)(((data[n+1]&0xff)<<8) + (data[n]&0xff));
                // Truncates the dry value toward zero before the voices are added.
                float data3 = (int)(rate*leftVolume*sample);

                for (i = 0; i < voices-1; i++) {
                    if (leftChunk[i] >= 0 && leftChunk[i] < history.size()) {
                        float[] block = (float[])history.get(leftChunk[i]);
                        if (leftOffset[i] >= block.length) {
                            leftChunk[i]++;
                            block = (float[])history.get(leftChunk[i]);
                            leftOffset[i] = 0;
                        } if (invertPhase) {
                            data3 -= depth*leftPitch*block[leftOffset[i]];
                        } else {
                            data3 += depth*leftPitch*block[leftOffset[i]];
                        }
                    }

                    leftDelay[i] -= leftLfoRate[i];
                    if (leftDelay[i] >= maxDelay ||
                        leftDelay[i] <= minDelay) leftLfoRate[i] = -leftLfoRate[i];
                    leftFraction[i] += leftLfoRate[i]*f.getSampleRate()/1000.0;
                    if (leftFraction[i] >= chans) {
                        leftOffset[i] += chans;
                        leftFraction[i] -= (double)chans;
                    } if (leftFraction[i] <= -chans) {
                        leftOffset[i] -= chans;
                        leftFraction[i] += (double)chans;
                    }
                    leftOffset[i] += chans;
                    if (leftOffset[i] >= newData.length) {
                        leftChunk[i]++;
                        leftOffset[i] = 0;
                    }
                }

                // Clamps to the 16-bit range and stores the low byte first, then the high byte.
                float clipped = Math.min(Math.max(data3, -32768.0F), 32767.0F);
                data[n] = (byte)(int)clipped;
                data[n+1] = (byte)((int)clipped >>> 8);
            }
        }

        for (i = 0; !delayLinePrimed && i < currentVoices-1 && chans > 1; i++) {
            rightFraction[i] = 0.0;
            rightChunk[i] = history.size()-1;
            rightOffset[i] = (int)(rightDelay[i]*f.getSampleRate()/1000.0);
            while (rightOffset[i] > 0 && rightOffset[i]%chans != 1) rightOffset[i]--;
            rightOffset[i] = Math.max(rightOffset[i], 1);
            rightOffset[i] = -rightOffset[i];
            while (rightOffset[i] < 0) {
                rightOffset[i] += newData.length;
                rightChunk[i]--;
            }
        }

        delayLinePrimed = true;

        for (i = 0; i < currentVoices-1 && chans > 1; i++) {
            offsetInit = Math.min(offsetInit, rightChunk[i]);
        }

        // The second channel starts at byte 2 of each 4-byte stereo frame.
        for (n = ptr/2; n < data.length && mode != 1 && chans > 1; n += ptr) {
            if (in.time+(double)n/(double)(f.getSampleRate()*ptr) >= start &&
                (end < 0 || in.time+(double)n/(double)(f.getSampleRate()*ptr) <= end)) {
                if (looping) {
                    rightVolume = (float)volumeEnvelope.valueAt(in.time+(double)n/(ptr*sRate));
                    rightPitch = (float)pitchEnvelope.valueAt(in.time+(double)n/(ptr*sRate));
                }

                float sample = (short)(((data[n+1]&0xff)<<8) + (data[n]&0xff));
                float data3 = (int)(rate*rightVolume*sample);

                for (i = 0; i < currentVoices-1; i++) {
                    if (rightChunk[i] >= 0 && rightChunk[i] < history.size()) {
                        float[] block = (float[])history.get(rightChunk[i]);
                        if (rightOffset[i] >= block.length) {
                            rightChunk[i]++;
                            block = (float[])history.get(rightChunk[i]);
                            rightOffset[i] = 1;
                        } if (currentInvertPhase) {
                            data3 -= depth*rightPitch*block[rightOffset[i]];
                        } else {
                            data3 += depth*rightPitch*block[rightOffset[i]];
                        }
                    }

                    rightDelay[i] -= rightLfoRate[i];
                    if (rightDelay[i] >= currentMaxDelay ||
                        rightDelay[i] <= currentMinDelay) rightLfoRate[i] = -rightLfoRate[i];
                    rightFraction[i] += rightLfoRate[i]*f.getSampleRate()/1000.0;
                    if (rightFraction[i] >= chans) {
                        rightOffset[i] += chans;
                        rightFraction[i] -= (double)chans;
                    } if (rightFraction[i] <= -chans) {
                        rightOffset[i] -= chans;
                        rightFraction[i] += (double)chans;
                    }
                    rightOffset[i] += chans;
                    if (rightOffset[i] >= newData.length) {
                        rightChunk[i]++;
                        rightOffset[i] = 1;
                    }
                }

                float clipped = Math.min(Math.max(data3, -32768.0F), 32767.0F);
                data[n] = (byte)(int)clipped;
                data[n+1] = (byte)((int)clipped >>> 8);
            }
        }

        // drop history chunks no voice reads any more
        while (offsetInit > 0) {
            // Trims and renumbers as in render.
            history.remove(0);
            offsetInit--;
            for (i = 0; i < 100; i++) {
                leftChunk[i]--;
                rightChunk[i]--;
            }
        }
    }

    // 8-bit unsigned samples
    @Override
    public final void prepare(AudioBuffer in, AudioBuffer buffer, AudioFormat f) {
        // Same steps as render, for 8-bit unsigned samples. Each byte is re-centred by subtracting
        // 128, so filtering, history and mixing work on -128..127.
        if (in.time+in.duration < start) return;
        if (end > 0 && in.time > end) return;
        if (enabled) return;

        if (!delaysGenerated) {
            generateDelays();
            delayLinePrimed = false;
        } if (!ratesGenerated) {
            generateRates();
            for (int i = 0; i < 100; i++) {
                leftLfoRate[i] /= (double)f.getSampleRate();
                rightLfoRate[i] /= (double)f.getSampleRate();
            }
            ratesGenerated = true;
        } if (!filterReady) {
            buildKernel(f);
        } int n, i, n2, i2;
        float leftVolume = 1, rightVolume = 1, leftPitch = 1, rightPitch = 1;
        // ptr is 2 for stereo and 1 for mono, and the second channel is byte 1 of a stereo frame.
        int ptr = f.getSampleSizeInBits()*f.getChannels()/8;
        int chans = f.getChannels();
        float sRate = f.getSampleRate();

        byte[] copy = new byte[in.length];
        System.arraycopy(in.data, 0, copy, 0, in.length);
        items.add(copy);

        // filter the input, starting one kernel length back in the raw history
        float[] newData = new float[in.length*chans/ptr];
        // With a kernel of 442, ptr 2 and 2048-byte chunks, n = -884 becomes 1164 in the previous
        // chunk.
        i = items.size()-1;
        n = -(kernelLength*ptr);
        while (n < 0) {
            n += in.length;
            i--;
        } byte[] b = null;
        if (i >= 0) b = (byte[])items.get(i);
        for (; i > 0; i--) items.remove(0);

        int pos = 0, out = 0;
        while (pos < in.length) {
            if (n >= in.length) {
                i++;
                b = (byte[])items.get(i);
                n = 0;
            }
            i2 = i;
            n2 = n;
            byte[] b2 = b;
            float data = 0, data3 = 0;
            for (int j = 0; j < kernelLength; j++) {
                if (n2 >= in.length) {
                    i2++;
                    b2 = (byte[])items.get(i2);
                    n2 = 0;
                }
                if (i >= 0) {
                    // Unsigned byte minus 128: 0 maps to -128, 128 to 0 and 255 to 127.
                    data += ((b2[n2]&0xff)-128)*firKernel[j];
                    if (chans > 1) {
                        data3 += ((b2[n2+1]&0xff)-128)*firKernel[j];
                    }
                }
                n2 += ptr;
            }

            newData[out] = Math.max(Math.min(data, 127.0F), -128.0F);
            if (chans > 1) newData[out + 1] = Math.max(Math.min(data3, 127.0F), -128.0F);
            pos += ptr;
            n += ptr;
            out += chans;
        }
        history.add(newData);

        byte[] data = in.data;
        int offsetInit = 0;

        for (i = 0; !delayLinePrimed && i < voices-1; i++) {
            leftFraction[i] = 0.0;
            leftChunk[i] = history.size()-1;
            leftOffset[i] = (int)(leftDelay[i]*f.getSampleRate()/1000.0);
            while (leftOffset[i] > 0 && leftOffset[i]%chans != 0) leftOffset[i]--;
            leftOffset[i] = Math.max(leftOffset[i], 0);
            leftOffset[i] = -leftOffset[i];
            while (leftOffset[i] < 0) {
                leftOffset[i] += newData.length;
                leftChunk[i]--;
            }
        }

        for (i = 0; i < voices-1; i++) {
            if (i == 0) offsetInit = leftChunk[i];
            else offsetInit = Math.min(offsetInit, leftChunk[i]);
        }

        for (n = 0; n < data.length && (mode != 2 || chans == 1); n += ptr) {
            if (in.time+(double)n/(double)(f.getSampleRate()*ptr) >= start &&
                (end < 0 || in.time+(double)n/(double)(f.getSampleRate()*ptr) <= end)) {
                if (looping) {
                    leftVolume = (float)volumeEnvelope.valueAt(in.time+(double)n/(ptr*sRate));
                    leftPitch = (float)pitchEnvelope.valueAt(in.time+(double)n/(ptr*sRate));
                }

                // Re-centres the stored byte the same way before scaling.
                float sample = (data[n]&0xff)-128;
                float data3 = (int)(rate*leftVolume*sample);

                for (i = 0; i < voices-1; i++) {
                    if (leftChunk[i] >= 0 && leftChunk[i] < history.size()) {
                        float[] block = (float[])history.get(leftChunk[i]);
                        if (leftOffset[i] >= block.length) {
                            leftChunk[i]++;
                            block = (float[])history.get(leftChunk[i]);
                            leftOffset[i] = 0;
                        } if (invertPhase) {
                            data3 -= depth*leftPitch*block[leftOffset[i]];
                        } else {
                            data3 += depth*leftPitch*block[leftOffset[i]];
                        }
                    }

                    leftDelay[i] -= leftLfoRate[i];
                    if (leftDelay[i] >= maxDelay ||
                        leftDelay[i] <= minDelay) leftLfoRate[i] = -leftLfoRate[i];
                    leftFraction[i] += leftLfoRate[i]*f.getSampleRate()/1000.0;
                    if (leftFraction[i] >= chans) {
                        leftOffset[i] += chans;
                        leftFraction[i] -= (double)chans;
                    } if (leftFraction[i] <= -chans) {
                        leftOffset[i] -= chans;
                        leftFraction[i] += (double)chans;
                    }
                    leftOffset[i] += chans;
                    if (leftOffset[i] >= newData.length) {
                        leftChunk[i]++;
                        leftOffset[i] = 0;
                    }
                }

                // Clamps, adds 128 back to get 0..255 and stores the low byte, so -128 becomes 0
                // and 127 becomes 255.
                data[n] = (byte)(int)(Math.min(Math.max(data3, -128.0F), 127.0F)+128.0F);
            }
        }

        for (i = 0; !delayLinePrimed && i < currentVoices-1 && chans > 1; i++) {
            rightFraction[i] = 0.0;
            rightChunk[i] = history.size()-1;
            rightOffset[i] = (int)(rightDelay[i]*f.getSampleRate()/1000.0);
            while (rightOffset[i] > 0 && rightOffset[i]%chans != 1) rightOffset[i]--;
            rightOffset[i] = Math.max(rightOffset[i], 1);
            rightOffset[i] = -rightOffset[i];
            while (rightOffset[i] < 0) {
                rightOffset[i] += newData.length;
                rightChunk[i]--;
            }
        }

        delayLinePrimed = true;

        for (i = 0; i < currentVoices-1 && chans > 1; i++) {
            offsetInit = Math.min(offsetInit, rightChunk[i]);
        }

        // ptr/2 is 1 for stereo, the second byte of each frame.
        for (n = ptr/2; n < data.length && mode != 1 && chans > 1; n += ptr) {
            if (in.time+(double)n/(double)(f.getSampleRate()*ptr) >= start &&
                (end < 0 || in.time+(double)n/(double)(f.getSampleRate()*ptr) <= end)) {
                if (looping) {
                    rightVolume = (float)volumeEnvelope.valueAt(in.time+(double)n/(ptr*sRate));
                    rightPitch = (float)pitchEnvelope.valueAt(in.time+(double)n/(ptr*sRate));
                }

                float sample = (data[n]&0xff)-128;
                float data3 = (int)(rate*rightVolume*sample);

                for (i = 0; i < currentVoices-1; i++) {
                    if (rightChunk[i] >= 0 && rightChunk[i] < history.size()) {
                        float[] block = (float[])history.get(rightChunk[i]);
                        if (rightOffset[i] >= block.length) {
                            rightChunk[i]++;
                            block = (float[])history.get(rightChunk[i]);
                            rightOffset[i] = 1;
                        } if (currentInvertPhase) {
                            data3 -= depth*rightPitch*block[rightOffset[i]];
                        } else {
                            data3 += depth*rightPitch*block[rightOffset[i]];
                        }
                    }

                    rightDelay[i] -= rightLfoRate[i];
                    if (rightDelay[i] >= currentMaxDelay ||
                        rightDelay[i] <= currentMinDelay) rightLfoRate[i] = -rightLfoRate[i];
                    rightFraction[i] += rightLfoRate[i]*f.getSampleRate()/1000.0;
                    if (rightFraction[i] >= chans) {
                        rightOffset[i] += chans;
                        rightFraction[i] -= (double)chans;
                    } if (rightFraction[i] <= -chans) {
                        rightOffset[i] -= chans;
                        rightFraction[i] += (double)chans;
                    }
                    rightOffset[i] += chans;
                    if (rightOffset[i] >= newData.length) {
                        rightChunk[i]++;
                        rightOffset[i] = 1;
                    }
                }

                // Same clamp and re-offset as the left pass.
                data[n] = (byte)(int)(Math.min(Math.max(data3, -128.0F), 127.0F)+128.0F);
            }
        }

        // drop history chunks no voice reads any more
        while (offsetInit > 0) {
            // Trims and renumbers as in render.
            history.remove(0);
            offsetInit--;
            for (i = 0; i < 100; i++) {
                leftChunk[i]--;
                rightChunk[i]--;
            }
        }
    }
}
