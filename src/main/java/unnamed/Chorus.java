/*
 * Adds a chorus to audio buffers in place. Each processing call first stores a copy of the
 * incoming buffer in the inherited items list, then mixes up to voices-1 delayed reads ("taps") of
 * that history into each sample. Each tap's delay sweeps back and forth between a minimum and a
 * maximum in milliseconds. Left (or mono) samples use voices, minDelay, maxDelay, invert and the
 * left arrays; right samples use the applied settings and right arrays, which init fills from the
 * left ones. generateDelays and generateRates fill the per-voice tables, and four methods, one per
 * sample format, place the read positions once and then advance them frame by frame.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.sound.sampled.AudioFormat;

/**
 * Every per-voice table has 100 slots, and processing reads slots 0 to voices-2 (or
 * appliedVoices-2), so both voice counts must stay at or below 101.
 */
public final class Chorus extends BasicTrack implements Track3 {
    /**
     * Sweep speed setting for the left samples. generateRates draws each left voice's rate from
     * [0, 2*rate2), so the average rate equals rate2.
     */
    float rate2;
    /**
     * Number of left voices. Processing uses voices-1 taps, so 2 gives one tap and 1 or less gives
     * none. It also divides the delay range in generateDelays, where zero throws
     * ArithmeticException.
     */
    int voices;
    /**
     * Lower and upper delay bounds in milliseconds for the left samples. A running delay reverses
     * direction once it reaches either bound.
     */
    int minDelay;
    int maxDelay;
    /**
     * When true, left taps are subtracted from the dry sample instead of added.
     */
    boolean invert;
    /**
     * The settings with the applied prefix drive the right samples. init copies the unprefixed
     * values into them, and readExtra hides the track when the two sets differ after a load.
     */
    float appliedRate;
    int appliedVoices;
    int appliedMinDelay;
    int appliedMaxDelay;
    boolean appliedInvert;
    /**
     * Starting delay in milliseconds for each left voice. generateDelays draws it, it is
     * persisted, and loads copy it into leftDelayTimes.
     */
    private double[] leftDelays;
    /**
     * Starting delay per voice for the right samples, drawn from the applied bounds. init
     * overwrites it with leftDelays.
     */
    private double[] appliedLeftDelays;
    /**
     * Per-voice sweep rate for the left samples, in milliseconds of delay change per second,
     * before it is scaled by the sample rate.
     */
    private double[] leftRates;
    /**
     * Right-side counterpart of leftRates, drawn from appliedRate. init overwrites it with
     * leftRates.
     */
    private double[] rightRates;
    /**
     * Becomes true once generateDelays has filled the tables. clear and the processing methods
     * draw new delays only while it is false.
     */
    boolean delaysGenerated;
    /**
     * Set by the processing methods after the rate steps have been divided by the sample rate.
     * readObjectState and readFrom force it to false because the steps themselves are transient.
     */
    boolean ratesGenerated;
    /**
     * False until a processing call has placed every read position from the running delays. While
     * true, later calls keep advancing the existing positions instead of recomputing them.
     */
    private boolean passComplete;
    /**
     * Running delay in milliseconds for each left voice. It is seeded from leftDelays and moves by
     * one rate step per processed frame.
     */
    private transient double[] leftDelayTimes;
    /**
     * Running delay for each right voice, seeded from appliedLeftDelays.
     */
    private transient double[] rightDelayTimes;
    /**
     * Delay change per frame in milliseconds for each voice. It is stored unscaled by
     * generateRates, divided by the sample rate before use, and negated whenever the running delay
     * hits a bound.
     */
    private transient double[] leftRateSteps;
    private transient double[] rightRateSteps;
    /**
     * Byte offset of each left tap inside the stored buffer selected by leftBufferIndices.
     */
    private transient int[] leftSampleOffsets;
    /**
     * Index into items of the buffer each left tap reads from. It can be negative while too little
     * history exists; such a tap is skipped until the index reaches zero.
     */
    private transient int[] leftBufferIndices;
    /**
     * Bytes of accumulated sweep drift not yet applied. When the drift reaches a whole frame, the
     * tap jumps one extra frame forward or back.
     */
    private transient double[] leftFractions;
    /**
     * The same three cursors for the right taps, whose offsets stay frameSize/2 past each frame
     * start.
     */
    private transient int[] rightSampleOffsets;
    private transient int[] rightBufferIndices;
    private transient double[] rightFractions;

    /**
     * Starts with a 0.5 rate, two voices and a 15 to 35 ms range on both sides. readObjectState
     * and readFrom write into leftDelayTimes and rightDelayTimes, so the transient arrays need to
     * exist before either of them runs.
     */
    public Chorus(boolean looping) {
        super("Chorus", (byte)1, looping);
        this.rate2 = 0.5f;
        this.voices = 2;
        this.minDelay = 15;
        this.maxDelay = 35;
        this.invert = false;
        this.appliedRate = 0.5f;
        this.appliedVoices = 2;
        this.appliedMinDelay = 15;
        this.appliedMaxDelay = 35;
        this.appliedInvert = false;
        this.leftDelays = new double[100];
        this.appliedLeftDelays = new double[100];
        this.leftRates = new double[100];
        this.rightRates = new double[100];
        int i = 0;
        while (i < 100) {
            this.leftDelays[i] = 0.0;
            this.appliedLeftDelays[i] = 0.0;
            this.leftRates[i] = 0.0;
            this.rightRates[i] = 0.0;
            ++i;
        }
        this.leftDelayTimes = new double[100];
        this.rightDelayTimes = new double[100];
        this.leftRateSteps = new double[100];
        this.rightRateSteps = new double[100];
        this.delaysGenerated = false;
        this.ratesGenerated = false;
        this.passComplete = false;
        this.leftSampleOffsets = new int[100];
        this.leftBufferIndices = new int[100];
        this.leftFractions = new double[100];
        this.rightSampleOffsets = new int[100];
        this.rightBufferIndices = new int[100];
        this.rightFractions = new double[100];
    }

    @Override
    public final void init() {
        super.setVisible(true);
        this.appliedRate = this.rate2;
        this.appliedVoices = this.voices;
        this.appliedMinDelay = this.minDelay;
        this.appliedMaxDelay = this.maxDelay;
        this.appliedInvert = this.invert;
        int i = 0;
        while (i < 100) {
            this.appliedLeftDelays[i] = this.leftDelays[i];
            this.rightRates[i] = this.leftRates[i];
            ++i;
        }
    }

    @Override
    public final void copyFrom(Track3 track3) {
        super.copyFrom(track3);
        Chorus chorus = (Chorus)track3;
        this.rate2 = chorus.rate2;
        this.voices = chorus.voices;
        this.minDelay = chorus.minDelay;
        this.maxDelay = chorus.maxDelay;
        this.invert = chorus.invert;
        this.appliedRate = chorus.appliedRate;
        this.appliedVoices = chorus.appliedVoices;
        this.appliedMinDelay = chorus.appliedMinDelay;
        this.appliedMaxDelay = chorus.appliedMaxDelay;
        this.appliedInvert = chorus.appliedInvert;
        this.delaysGenerated = chorus.delaysGenerated;
        this.ratesGenerated = chorus.ratesGenerated;
        int i = 0;
        while (i < 100) {
            this.leftDelayTimes[i] = chorus.leftDelayTimes[i];
            this.rightDelayTimes[i] = chorus.rightDelayTimes[i];
            this.leftRateSteps[i] = chorus.leftRateSteps[i];
            this.rightRateSteps[i] = chorus.rightRateSteps[i];
            this.leftDelays[i] = chorus.leftDelays[i];
            this.appliedLeftDelays[i] = chorus.appliedLeftDelays[i];
            this.leftRates[i] = chorus.leftRates[i];
            this.rightRates[i] = chorus.rightRates[i];
            ++i;
        }
    }

    @Override
    public final boolean isSilent() {
        if (this.items.size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean writeObjectState(ObjectOutputStream objectOutputStream) {
        if (!super.writeObjectState(objectOutputStream)) {
            return false;
        }
        try {
            objectOutputStream.writeFloat(this.rate2);
            objectOutputStream.writeInt(this.voices);
            objectOutputStream.writeInt(this.minDelay);
            objectOutputStream.writeInt(this.maxDelay);
            objectOutputStream.writeBoolean(this.invert);
            objectOutputStream.writeFloat(this.appliedRate);
            objectOutputStream.writeInt(this.appliedVoices);
            objectOutputStream.writeInt(this.appliedMinDelay);
            objectOutputStream.writeInt(this.appliedMaxDelay);
            objectOutputStream.writeBoolean(this.appliedInvert);
            objectOutputStream.writeBoolean(this.delaysGenerated);
            objectOutputStream.writeBoolean(this.ratesGenerated);
            // 100 groups of four doubles follow, interleaved per slot rather than array after
            // array, for 400 doubles in all.
            int n = 0;
            while (n < 100) {
                objectOutputStream.writeDouble(this.leftDelays[n]);
                objectOutputStream.writeDouble(this.appliedLeftDelays[n]);
                objectOutputStream.writeDouble(this.leftRates[n]);
                objectOutputStream.writeDouble(this.rightRates[n]);
                ++n;
            }
            return true;
        }
        catch (IOException iOException) {
            return false;
        }
    }

    @Override
    public final boolean writeExtra(ObjectOutputStream objectOutputStream) {
        try {
            objectOutputStream.writeFloat(this.rate2);
            objectOutputStream.writeInt(this.voices);
            objectOutputStream.writeInt(this.minDelay);
            objectOutputStream.writeInt(this.maxDelay);
            objectOutputStream.writeBoolean(this.invert);
            objectOutputStream.writeFloat(this.appliedRate);
            objectOutputStream.writeInt(this.appliedVoices);
            objectOutputStream.writeInt(this.appliedMinDelay);
            objectOutputStream.writeInt(this.appliedMaxDelay);
            objectOutputStream.writeBoolean(this.appliedInvert);
            objectOutputStream.writeBoolean(this.delaysGenerated);
            objectOutputStream.writeBoolean(this.ratesGenerated);
            int n = 0;
            while (n < 100) {
                objectOutputStream.writeDouble(this.leftDelays[n]);
                objectOutputStream.writeDouble(this.appliedLeftDelays[n]);
                objectOutputStream.writeDouble(this.leftRates[n]);
                objectOutputStream.writeDouble(this.rightRates[n]);
                ++n;
            }
            return true;
        }
        catch (IOException iOException) {
            return false;
        }
    }

    @Override
    public final boolean writeTo(TempFile tempFile) {
        if (!super.writeTo(tempFile)) {
            return false;
        }
        try {
            tempFile.writeFloat(this.rate2);
            tempFile.writeInt(this.voices);
            tempFile.writeInt(this.minDelay);
            tempFile.writeInt(this.maxDelay);
            tempFile.writeBoolean(this.invert);
            tempFile.writeFloat(this.appliedRate);
            tempFile.writeInt(this.appliedVoices);
            tempFile.writeInt(this.appliedMinDelay);
            tempFile.writeInt(this.appliedMaxDelay);
            tempFile.writeBoolean(this.appliedInvert);
            tempFile.writeBoolean(this.delaysGenerated);
            tempFile.writeBoolean(this.ratesGenerated);
            int n = 0;
            while (n < 100) {
                tempFile.writeDouble(this.leftDelays[n]);
                tempFile.writeDouble(this.appliedLeftDelays[n]);
                tempFile.writeDouble(this.leftRates[n]);
                tempFile.writeDouble(this.rightRates[n]);
                ++n;
            }
            return true;
        }
        catch (IOException iOException) {
            return false;
        }
    }

    @Override
    public final boolean readObjectState(ObjectInputStream objectInputStream) {
        if (!super.readObjectState(objectInputStream)) {
            return false;
        }
        try {
            this.rate2 = objectInputStream.readFloat();
            this.voices = objectInputStream.readInt();
            this.minDelay = objectInputStream.readInt();
            this.maxDelay = objectInputStream.readInt();
            this.invert = objectInputStream.readBoolean();
            this.appliedRate = objectInputStream.readFloat();
            this.appliedVoices = objectInputStream.readInt();
            this.appliedMinDelay = objectInputStream.readInt();
            this.appliedMaxDelay = objectInputStream.readInt();
            this.appliedInvert = objectInputStream.readBoolean();
            this.delaysGenerated = objectInputStream.readBoolean();
            // The stored flag is read only to keep the stream aligned. The rate steps are
            // transient and are scaled by the sample rate only inside a processing call, so
            // forcing false makes the next call draw and scale them again.
            objectInputStream.readBoolean();
            this.ratesGenerated = false;
            int n = 0;
            while (n < 100) {
                this.leftDelays[n] = objectInputStream.readDouble();
                this.appliedLeftDelays[n] = objectInputStream.readDouble();
                this.leftRates[n] = objectInputStream.readDouble();
                this.rightRates[n] = objectInputStream.readDouble();
                // The transient running delays are reseeded from the loaded starting delays, so
                // the sweep continues from the stored values rather than from whatever was in
                // memory before the load.
                this.leftDelayTimes[n] = this.leftDelays[n];
                this.rightDelayTimes[n] = this.appliedLeftDelays[n];
                ++n;
            }
            return true;
        }
        catch (IOException iOException) {
            return false;
        }
    }

    @Override
    public final boolean readExtra(ObjectInputStream objectInputStream) {
        try {
            this.rate2 = objectInputStream.readFloat();
            this.voices = objectInputStream.readInt();
            this.minDelay = objectInputStream.readInt();
            this.maxDelay = objectInputStream.readInt();
            this.invert = objectInputStream.readBoolean();
            this.appliedRate = objectInputStream.readFloat();
            this.appliedVoices = objectInputStream.readInt();
            this.appliedMinDelay = objectInputStream.readInt();
            this.appliedMaxDelay = objectInputStream.readInt();
            this.appliedInvert = objectInputStream.readBoolean();
            this.delaysGenerated = objectInputStream.readBoolean();
            this.ratesGenerated = objectInputStream.readBoolean();
            int n = 0;
            while (n < 100) {
                this.leftDelays[n] = objectInputStream.readDouble();
                this.appliedLeftDelays[n] = objectInputStream.readDouble();
                this.leftRates[n] = objectInputStream.readDouble();
                this.rightRates[n] = objectInputStream.readDouble();
                ++n;
            }
            // If any of the five settings differs from its applied copy, the track is marked not
            // visible. rate2 is compared as an exact float, so 0.5 against 0.50001 counts as a
            // difference.
            if (this.rate2 != this.appliedRate || this.voices != this.appliedVoices || this.minDelay != this.appliedMinDelay || this.maxDelay != this.appliedMaxDelay || this.invert != this.appliedInvert) {
                this.visible = false;
            }
            return true;
        }
        catch (IOException iOException) {
            return false;
        }
    }

    @Override
    public final boolean readFrom(TempFile tempFile) {
        if (!super.readFrom(tempFile)) {
            return false;
        }
        try {
            this.rate2 = tempFile.readFloat();
            this.voices = tempFile.readInt();
            this.minDelay = tempFile.readInt();
            this.maxDelay = tempFile.readInt();
            this.invert = tempFile.readBoolean();
            this.appliedRate = tempFile.readFloat();
            this.appliedVoices = tempFile.readInt();
            this.appliedMinDelay = tempFile.readInt();
            this.appliedMaxDelay = tempFile.readInt();
            this.appliedInvert = tempFile.readBoolean();
            this.delaysGenerated = tempFile.readBoolean();
            // Read and ignored so the following doubles line up. Forcing false makes the next
            // processing call regenerate and scale the rate steps.
            tempFile.readBoolean();
            this.ratesGenerated = false;
            int n = 0;
            while (n < 100) {
                this.leftDelays[n] = tempFile.readDouble();
                this.appliedLeftDelays[n] = tempFile.readDouble();
                this.leftRates[n] = tempFile.readDouble();
                this.rightRates[n] = tempFile.readDouble();
                this.leftDelayTimes[n] = this.leftDelays[n];
                this.rightDelayTimes[n] = this.appliedLeftDelays[n];
                ++n;
            }
        }
        catch (IOException iOException) {
            return false;
        }
        // Reached only when every read succeeded, so the owner is told to update only after all
        // new values are in place.
        if (this.owner != null) {
            this.owner.update();
        }
        return true;
    }

    @Override
    public final void clear() {
        super.clear();
        if (!this.delaysGenerated) {
            this.generateDelays();
        }
        if (!this.ratesGenerated) {
            this.generateRates();
        }
        if (this.visible) {
            this.init();
        }
        this.passComplete = false;
    }

    /**
     * Fills all 100 slots on both sides, not just the active voices. It then seeds the running
     * delays and, when visible, calls init. init copies leftDelays into appliedLeftDelays after
     * rightDelayTimes has already been seeded from the earlier right values, so the two can differ
     * until the next reseed.
     */
    private void generateDelays() {
        int n = 0;
        while (n < 100) {
            // each voice gets a random delay inside its own slice of the delay range
            this.leftDelays[n] = this.minDelay + (this.maxDelay - this.minDelay) / this.voices * n + Math.random() * ((this.maxDelay - this.minDelay) / this.voices);
            // Slots at or past the voice count land above maxDelay and are pinned to it. When the
            // range is smaller than the voice count, the width is 0: with 15, 17 and 3 voices,
            // (17-15)/3 = 0, so every slot starts at exactly 15.
            this.leftDelays[n] = Math.min(Math.max(this.leftDelays[n], this.minDelay), this.maxDelay);
            // The right side draws its own delays the same way from the applied bounds and
            // appliedVoices, where zero voices also throws ArithmeticException.
            this.appliedLeftDelays[n] = this.appliedMinDelay + (this.appliedMaxDelay - this.appliedMinDelay) / this.appliedVoices * n + Math.random() * ((this.appliedMaxDelay - this.appliedMinDelay) / this.appliedVoices);
            this.appliedLeftDelays[n] = Math.min(Math.max(this.appliedLeftDelays[n], this.appliedMinDelay), this.appliedMaxDelay);
            ++n;
        }
        int n2 = 0;
        while (n2 < 100) {
            // The running delays start from the freshly drawn values and then drift during
            // processing, while the stored tables keep the starting points.
            this.leftDelayTimes[n2] = this.leftDelays[n2];
            this.rightDelayTimes[n2] = this.appliedLeftDelays[n2];
            ++n2;
        }
        if (this.visible) {
            this.init();
        }
        // The flag is set last, so it stays false if the division above throws.
        this.delaysGenerated = true;
    }

    /**
     * Draws each rate uniformly from [0, 2*rate2) on the left and [0, 2*appliedRate) on the right,
     * and copies them into the step arrays unscaled. Callers divide the steps by the sample rate
     * and set ratesGenerated. The init call can make rightRates equal leftRates, but
     * rightRateSteps keeps its own draw.
     */
    private void generateRates() {
        int n = 0;
        while (n < 100) {
            this.leftRates[n] = 2.0 * this.rate2 * Math.random();
            this.rightRates[n] = 2.0 * this.appliedRate * Math.random();
            this.leftRateSteps[n] = this.leftRates[n];
            this.rightRateSteps[n] = this.rightRates[n];
            ++n;
        }
        if (this.visible) {
            this.init();
        }
    }

    @Override
    public final void render(AudioBuffer audioBuffer, AudioBuffer audioBuffer2, AudioFormat audioFormat) {
        if (audioBuffer.time + audioBuffer.duration < this.start || this.end > 0.0 && audioBuffer.time > this.end) {
            return;
        }
        if (this.enabled) {
            return;
        }
        if (!this.delaysGenerated) {
            this.generateDelays();
            this.passComplete = false;
        }
        if (!this.ratesGenerated) {
            // Regenerates the rates and converts each to a per-frame step by dividing by the
            // sample rate. For example, 0.8 ms per second at 44100 Hz becomes about 1.8e-5 ms per
            // frame.
            this.generateRates();
            int n = 0;
            while (n < 100) {
                this.leftRateSteps[n] /= (double)audioFormat.getSampleRate();
                this.rightRateSteps[n] /= (double)audioFormat.getSampleRate();
                ++n;
            }
            this.ratesGenerated = true;
        }
        // Bytes per frame across all channels. Stereo float gives 2 × 32 / 8 = 8, and the right
        // sample then sits at byte 4 of each frame.
        int frameSize = audioFormat.getChannels() * audioFormat.getSampleSizeInBits() / 8;
        int channels = audioFormat.getChannels();
        float volume = 1.0f;
        float wet = 1.0f;
        float sampleRate = audioFormat.getSampleRate();
        // The dry input is stored before any byte is changed, so taps read unprocessed input
        // rather than earlier output. The newest copy is at index items.size()-1.
        byte[] copy = new byte[audioBuffer.length];
        System.arraycopy(audioBuffer.data, 0, copy, 0, audioBuffer.length);
        this.items.add(copy);
        byte[] data = audioBuffer.data;
        int buffersToDrop = 0;
        // place each left voice's read position back in the buffer history by its delay
        for (int voice = 0; !this.passComplete && voice < this.voices - 1; voice++) {
            this.leftFractions[voice] = 0.0;
            this.leftBufferIndices[voice] = this.items.size() - 1;
            // Delay in milliseconds times bytes per second over 1000 gives a byte distance. For
            // example, 20 ms at 44100 Hz with 8-byte frames is 20 × 44100 × 8 / 1000 = 7056 bytes.
            this.leftSampleOffsets[voice] = (int)(this.leftDelayTimes[voice] * audioFormat.getSampleRate() * frameSize / 1000.0);
            // Rounds down to a frame boundary so the tap starts on a left sample.
            while (this.leftSampleOffsets[voice] > 0 && this.leftSampleOffsets[voice] % frameSize != 0) {
                this.leftSampleOffsets[voice]--;
            }
            this.leftSampleOffsets[voice] = Math.max(this.leftSampleOffsets[voice], 0);
            // Negating and adding whole buffer lengths walks back through history, which assumes
            // every stored copy has the current buffer's length. With 4096-byte buffers, -7056
            // becomes -2960 and then 1136, two buffers back.
            this.leftSampleOffsets[voice] = -this.leftSampleOffsets[voice];
            while (this.leftSampleOffsets[voice] < 0) {
                this.leftSampleOffsets[voice] += audioBuffer.length;
                this.leftBufferIndices[voice]--;
            }
        }
        for (int voice = 0; voice < this.voices - 1; voice++) {
            // The minimum is taken from the left taps' indices before this block's frames advance
            // them. With voices of 1 or less, the loop does not run and the count stays 0.
            buffersToDrop = voice == 0 ? this.leftBufferIndices[voice] : Math.min(buffersToDrop, this.leftBufferIndices[voice]);
        }
        // Steps one frame at a time over left or mono samples. When mode is 2, this pass runs only
        // for mono audio.
        for (int pos = 0; pos < data.length && (this.mode != 2 || channels == 1); pos += frameSize) {
            // A frame's time is the buffer time plus pos divided by bytes per second. Frames
            // before start, or after end when end is not negative, are left unchanged, and their
            // taps do not advance.
            if (audioBuffer.time + (double)pos / (audioFormat.getSampleRate() * frameSize) >= this.start) {
                if (!(this.end < 0.0) && !(audioBuffer.time + (double)pos / (audioFormat.getSampleRate() * frameSize) <= this.end)) {
                    continue;
                }
                double time = audioBuffer.time + (double)pos / (frameSize * sampleRate);
                // Without looping, volume and wet stay 1.0. With looping they take volumeEnvelope
                // and pitchEnvelope at this frame's time.
                if (this.looping) {
                    volume = (float)this.volumeEnvelope.valueAt(time);
                    wet = (float)this.pitchEnvelope.valueAt(time);
                }
                // The four bytes form the float's bit pattern. The dry sample is scaled by rate
                // times volume before taps are added.
                float sample = Float.intBitsToFloat(((data[pos + 3] & 0xff) << 24) + ((data[pos + 2] & 0xff) << 16) + ((data[pos + 1] & 0xff) << 8) + (data[pos] & 0xff)) * (this.rate * volume);
                for (int voice = 0; voice < this.voices - 1; voice++) {
                    // Taps whose index is outside the stored history are skipped here but still
                    // advance below, so they come into range as buffers accumulate.
                    if (this.leftBufferIndices[voice] >= 0 && this.leftBufferIndices[voice] < this.items.size()) {
                        byte[] delayed = (byte[])this.items.get(this.leftBufferIndices[voice]);
                        int offset = this.leftSampleOffsets[voice];
                        float delayedSample = Float.intBitsToFloat(((delayed[offset + 3] & 0xff) << 24) + ((delayed[offset + 2] & 0xff) << 16) + ((delayed[offset + 1] & 0xff) << 8) + (delayed[offset] & 0xff));
                        if (this.invert) {
                            // Each tap adds or subtracts depth × wet × its delayed sample. With
                            // depth 0.5 and wet 1, dry 0.2 plus taps 0.4 and -0.2 gives 0.2 + 0.2
                            // - 0.1 = 0.3.
                            sample -= this.depth * wet * delayedSample;
                        } else {
                            sample += this.depth * wet * delayedSample;
                        }
                    }
                    // The delay moves by one step per frame. Because the bound check runs after
                    // the move, it can pass minDelay or maxDelay by up to one step before the sign
                    // flips and sends it back, giving a triangle-shaped sweep.
                    this.leftDelayTimes[voice] -= this.leftRateSteps[voice];
                    if (this.leftDelayTimes[voice] >= this.maxDelay || this.leftDelayTimes[voice] <= this.minDelay) {
                        this.leftRateSteps[voice] = -this.leftRateSteps[voice];
                    }
                    // The step, converted to bytes, accumulates here. A shrinking delay (positive
                    // step) moves the read position ahead by an extra frame each time a whole
                    // frame builds up, and a growing one holds it back.
                    this.leftFractions[voice] += this.leftRateSteps[voice] * audioFormat.getSampleRate() * frameSize / 1000.0;
                    if (this.leftFractions[voice] >= frameSize) {
                        this.leftSampleOffsets[voice] += frameSize;
                        this.leftFractions[voice] -= (double)frameSize;
                    }
                    if (this.leftFractions[voice] <= -frameSize) {
                        this.leftSampleOffsets[voice] -= frameSize;
                        this.leftFractions[voice] += (double)frameSize;
                    }
                    // The normal one-frame advance keeps the tap in step with pos. Running off the
                    // end of a stored copy moves the tap to the start of the next one.
                    this.leftSampleOffsets[voice] += frameSize;
                    if (this.leftSampleOffsets[voice] >= audioBuffer.length) {
                        this.leftBufferIndices[voice]++;
                        this.leftSampleOffsets[voice] = 0;
                    }
                }
                // The sum is clamped to [-1, 1] and written back little-endian over the input
                // bytes.
                int bits = Float.floatToIntBits(Math.min(Math.max(sample, -1.0f), 1.0f));
                data[pos] = (byte)bits;
                data[pos + 1] = (byte)(bits >>> 8);
                data[pos + 2] = (byte)(bits >>> 16);
                data[pos + 3] = (byte)(bits >>> 24);
            }
        }
        // right channel samples start half a frame in
        for (int voice = 0; !this.passComplete && voice < this.appliedVoices - 1 && channels > 1; voice++) {
            this.rightFractions[voice] = 0.0;
            this.rightBufferIndices[voice] = this.items.size() - 1;
            this.rightSampleOffsets[voice] = (int)(this.rightDelayTimes[voice] * audioFormat.getSampleRate() * frameSize / 1000.0);
            while (this.rightSampleOffsets[voice] > 0 && this.rightSampleOffsets[voice] % frameSize != frameSize / 2) {
                this.rightSampleOffsets[voice]--;
            }
            this.rightSampleOffsets[voice] = Math.max(this.rightSampleOffsets[voice], frameSize / 2);
            this.rightSampleOffsets[voice] = -this.rightSampleOffsets[voice];
            while (this.rightSampleOffsets[voice] < 0) {
                this.rightSampleOffsets[voice] += audioBuffer.length;
                this.rightBufferIndices[voice]--;
            }
        }
        // Set only after both placement loops, since each is guarded by this flag. Setting it
        // earlier would skip the right placement.
        this.passComplete = true;
        for (int voice = 0; voice < this.appliedVoices - 1 && channels > 1; voice++) {
            // Folds the right taps into the same minimum, so only copies behind every tap on both
            // sides are released.
            buffersToDrop = Math.min(buffersToDrop, this.rightBufferIndices[voice]);
        }
        // Starts at frameSize/2 to visit right samples. Mono audio never enters this pass, and
        // mode 1 skips it.
        for (int pos = frameSize / 2; pos < data.length && this.mode != 1 && channels > 1; pos += frameSize) {
            if (audioBuffer.time + (double)pos / (audioFormat.getSampleRate() * frameSize) >= this.start) {
                if (!(this.end < 0.0) && !(audioBuffer.time + (double)pos / (audioFormat.getSampleRate() * frameSize) <= this.end)) {
                    continue;
                }
                double time = audioBuffer.time + (double)pos / (frameSize * sampleRate);
                if (this.looping) {
                    volume = (float)this.volumeEnvelope.valueAt(time);
                    wet = (float)this.pitchEnvelope.valueAt(time);
                }
                float sample = Float.intBitsToFloat(((data[pos + 3] & 0xff) << 24) + ((data[pos + 2] & 0xff) << 16) + ((data[pos + 1] & 0xff) << 8) + (data[pos] & 0xff)) * (this.rate * volume);
                for (int voice = 0; voice < this.appliedVoices - 1; voice++) {
                    if (this.rightBufferIndices[voice] >= 0 && this.rightBufferIndices[voice] < this.items.size()) {
                        byte[] delayed = (byte[])this.items.get(this.rightBufferIndices[voice]);
                        int offset = this.rightSampleOffsets[voice];
                        float delayedSample = Float.intBitsToFloat(((delayed[offset + 3] & 0xff) << 24) + ((delayed[offset + 2] & 0xff) << 16) + ((delayed[offset + 1] & 0xff) << 8) + (delayed[offset] & 0xff));
                        if (this.appliedInvert) {
                            sample -= this.depth * wet * delayedSample;
                        } else {
                            sample += this.depth * wet * delayedSample;
                        }
                    }
                    // The right sweep reverses at the applied bounds, not at minDelay and
                    // maxDelay.
                    this.rightDelayTimes[voice] -= this.rightRateSteps[voice];
                    if (this.rightDelayTimes[voice] >= this.appliedMaxDelay || this.rightDelayTimes[voice] <= this.appliedMinDelay) {
                        this.rightRateSteps[voice] = -this.rightRateSteps[voice];
                    }
                    this.rightFractions[voice] += this.rightRateSteps[voice] * audioFormat.getSampleRate() * frameSize / 1000.0;
                    if (this.rightFractions[voice] >= frameSize) {
                        this.rightSampleOffsets[voice] += frameSize;
                        this.rightFractions[voice] -= (double)frameSize;
                    }
                    if (this.rightFractions[voice] <= -frameSize) {
                        this.rightSampleOffsets[voice] -= frameSize;
                        this.rightFractions[voice] += (double)frameSize;
                    }
                    this.rightSampleOffsets[voice] += frameSize;
                    if (this.rightSampleOffsets[voice] >= audioBuffer.length) {
                        this.rightBufferIndices[voice]++;
                        // Resets to frameSize/2 rather than 0 so the tap stays on right samples in
                        // the next copy.
                        this.rightSampleOffsets[voice] = frameSize / 2;
                    }
                }
                int bits = Float.floatToIntBits(Math.min(Math.max(sample, -1.0f), 1.0f));
                data[pos] = (byte)bits;
                data[pos + 1] = (byte)(bits >>> 8);
                data[pos + 2] = (byte)(bits >>> 16);
                data[pos + 3] = (byte)(bits >>> 24);
            }
        }
        // drop buffers that no voice reads any more
        while (buffersToDrop > 0) {
            // Each removal from the front shifts every index down by one in all 100 slots, so the
            // remaining indices still point at the same stored copies.
            this.items.remove(0);
            --buffersToDrop;
            for (int voice = 0; voice < 100; voice++) {
                this.leftBufferIndices[voice]--;
                this.rightBufferIndices[voice]--;
            }
        }
    }

    @Override
    public final void mix(AudioBuffer audioBuffer, AudioBuffer audioBuffer2, AudioFormat audioFormat) {
        // The same whole-buffer skip and enabled check apply before any state changes.
        if (audioBuffer.time + audioBuffer.duration < this.start || this.end > 0.0 && audioBuffer.time > this.end) {
            return;
        }
        if (this.enabled) {
            return;
        }
        if (!this.delaysGenerated) {
            this.generateDelays();
            this.passComplete = false;
        }
        // The step scaling happens here only on the first call after a reset, so the sample rate
        // seen by that call is used until the next regeneration.
        if (!this.ratesGenerated) {
            this.generateRates();
            int n = 0;
            while (n < 100) {
                this.leftRateSteps[n] /= (double)audioFormat.getSampleRate();
                this.rightRateSteps[n] /= (double)audioFormat.getSampleRate();
                ++n;
            }
            this.ratesGenerated = true;
        }
        // Stereo 24-bit gives 2 × 24 / 8 = 6 bytes per frame, with the right sample at byte 3.
        int frameSize = audioFormat.getChannels() * audioFormat.getSampleSizeInBits() / 8;
        int channels = audioFormat.getChannels();
        float volume = 1.0f;
        float wet = 1.0f;
        float sampleRate = audioFormat.getSampleRate();
        byte[] copy = new byte[audioBuffer.length];
        System.arraycopy(audioBuffer.data, 0, copy, 0, audioBuffer.length);
        // Stored before the loops modify data, so the newest copy holds this block's dry input.
        this.items.add(copy);
        byte[] data = audioBuffer.data;
        int buffersToDrop = 0;
        for (int voice = 0; !this.passComplete && voice < this.voices - 1; voice++) {
            this.leftFractions[voice] = 0.0;
            this.leftBufferIndices[voice] = this.items.size() - 1;
            // For example, 10 ms at 48000 Hz with 6-byte frames is 10 × 48000 × 6 / 1000 = 2880
            // bytes, already a multiple of 6.
            this.leftSampleOffsets[voice] = (int)(this.leftDelayTimes[voice] * audioFormat.getSampleRate() * frameSize / 1000.0);
            while (this.leftSampleOffsets[voice] > 0 && this.leftSampleOffsets[voice] % frameSize != 0) {
                this.leftSampleOffsets[voice]--;
            }
            this.leftSampleOffsets[voice] = Math.max(this.leftSampleOffsets[voice], 0);
            this.leftSampleOffsets[voice] = -this.leftSampleOffsets[voice];
            while (this.leftSampleOffsets[voice] < 0) {
                this.leftSampleOffsets[voice] += audioBuffer.length;
                this.leftBufferIndices[voice]--;
            }
        }
        for (int voice = 0; voice < this.voices - 1; voice++) {
            // Lowest left index before this block's frames advance any tap.
            buffersToDrop = voice == 0 ? this.leftBufferIndices[voice] : Math.min(buffersToDrop, this.leftBufferIndices[voice]);
        }
        // Left or mono pass, skipped for multi-channel audio when mode is 2.
        for (int pos = 0; pos < data.length && (this.mode != 2 || channels == 1); pos += frameSize) {
            if (audioBuffer.time + (double)pos / (audioFormat.getSampleRate() * frameSize) >= this.start) {
                if (!(this.end < 0.0) && !(audioBuffer.time + (double)pos / (audioFormat.getSampleRate() * frameSize) <= this.end)) {
                    continue;
                }
                double time = audioBuffer.time + (double)pos / (frameSize * sampleRate);
                if (this.looping) {
                    volume = (float)this.volumeEnvelope.valueAt(time);
                    wet = (float)this.pitchEnvelope.valueAt(time);
                }
                // Places the three bytes at the top of an int and shifts right arithmetically to
                // sign-extend. Bytes FF FF FF give -1, and low-to-high 00 00 80 give -8388608.
                int sample = ((data[pos + 2] & 0xff) << 24) + ((data[pos + 1] & 0xff) << 16) + ((data[pos] & 0xff) << 8) >> 8;
                // The dry value is scaled and truncated to int. Each tap contribution is truncated
                // again after it is added, so small depths can round to no change.
                int mixed = (int)(this.rate * volume * sample);
                for (int voice = 0; voice < this.voices - 1; voice++) {
                    if (this.leftBufferIndices[voice] >= 0 && this.leftBufferIndices[voice] < this.items.size()) {
                        byte[] delayed = (byte[])this.items.get(this.leftBufferIndices[voice]);
                        int offset = this.leftSampleOffsets[voice];
                        // Decoded the same way as the dry sample, from the tap's stored copy.
                        int delayedSample = ((delayed[offset + 2] & 0xff) << 24) + ((delayed[offset + 1] & 0xff) << 16) + ((delayed[offset] & 0xff) << 8) >> 8;
                        if (this.invert) {
                            mixed = (int)(mixed - this.depth * wet * delayedSample);
                        } else {
                            mixed = (int)(mixed + this.depth * wet * delayedSample);
                        }
                    }
                    // Sweeps within minDelay and maxDelay, reversing after crossing either bound.
                    this.leftDelayTimes[voice] -= this.leftRateSteps[voice];
                    if (this.leftDelayTimes[voice] >= this.maxDelay || this.leftDelayTimes[voice] <= this.minDelay) {
                        this.leftRateSteps[voice] = -this.leftRateSteps[voice];
                    }
                    this.leftFractions[voice] += this.leftRateSteps[voice] * audioFormat.getSampleRate() * frameSize / 1000.0;
                    if (this.leftFractions[voice] >= frameSize) {
                        this.leftSampleOffsets[voice] += frameSize;
                        this.leftFractions[voice] -= (double)frameSize;
                    }
                    if (this.leftFractions[voice] <= -frameSize) {
                        this.leftSampleOffsets[voice] -= frameSize;
                        this.leftFractions[voice] += (double)frameSize;
                    }
                    this.leftSampleOffsets[voice] += frameSize;
                    if (this.leftSampleOffsets[voice] >= audioBuffer.length) {
                        this.leftBufferIndices[voice]++;
                        this.leftSampleOffsets[voice] = 0;
                    }
                }
                // Limits to ±8388607 and writes only the low three bytes, low byte first.
                int clamped = Math.min(Math.max(mixed, -8388607), 8388607);
                data[pos] = (byte)clamped;
                data[pos + 1] = (byte)(clamped >>> 8);
                data[pos + 2] = (byte)(clamped >>> 16);
            }
        }
        // Right placement with a floor of frameSize/2, which is 3 for stereo 24-bit. For example,
        // 2880 rounds down to 2877, which is 3 past the frame start at 2874.
        for (int voice = 0; !this.passComplete && voice < this.appliedVoices - 1 && channels > 1; voice++) {
            this.rightFractions[voice] = 0.0;
            this.rightBufferIndices[voice] = this.items.size() - 1;
            this.rightSampleOffsets[voice] = (int)(this.rightDelayTimes[voice] * audioFormat.getSampleRate() * frameSize / 1000.0);
            while (this.rightSampleOffsets[voice] > 0 && this.rightSampleOffsets[voice] % frameSize != frameSize / 2) {
                this.rightSampleOffsets[voice]--;
            }
            this.rightSampleOffsets[voice] = Math.max(this.rightSampleOffsets[voice], frameSize / 2);
            this.rightSampleOffsets[voice] = -this.rightSampleOffsets[voice];
            while (this.rightSampleOffsets[voice] < 0) {
                this.rightSampleOffsets[voice] += audioBuffer.length;
                this.rightBufferIndices[voice]--;
            }
        }
        // Must follow both placement loops for the same reason as in the float method.
        this.passComplete = true;
        for (int voice = 0; voice < this.appliedVoices - 1 && channels > 1; voice++) {
            // Includes the right taps so neither side loses history it still needs.
            buffersToDrop = Math.min(buffersToDrop, this.rightBufferIndices[voice]);
        }
        // Right pass starting at byte frameSize/2, skipped when mode is 1 or the audio is mono.
        for (int pos = frameSize / 2; pos < data.length && this.mode != 1 && channels > 1; pos += frameSize) {
            if (audioBuffer.time + (double)pos / (audioFormat.getSampleRate() * frameSize) >= this.start) {
                if (!(this.end < 0.0) && !(audioBuffer.time + (double)pos / (audioFormat.getSampleRate() * frameSize) <= this.end)) {
                    continue;
                }
                double time = audioBuffer.time + (double)pos / (frameSize * sampleRate);
                if (this.looping) {
                    volume = (float)this.volumeEnvelope.valueAt(time);
                    wet = (float)this.pitchEnvelope.valueAt(time);
                }
                // Same sign-extending decode as the left pass.
                int sample = ((data[pos + 2] & 0xff) << 24) + ((data[pos + 1] & 0xff) << 16) + ((data[pos] & 0xff) << 8) >> 8;
                int mixed = (int)(this.rate * volume * sample);
                for (int voice = 0; voice < this.appliedVoices - 1; voice++) {
                    if (this.rightBufferIndices[voice] >= 0 && this.rightBufferIndices[voice] < this.items.size()) {
                        byte[] delayed = (byte[])this.items.get(this.rightBufferIndices[voice]);
                        int offset = this.rightSampleOffsets[voice];
                        int delayedSample = ((delayed[offset + 2] & 0xff) << 24) + ((delayed[offset + 1] & 0xff) << 16) + ((delayed[offset] & 0xff) << 8) >> 8;
                        if (this.appliedInvert) {
                            mixed = (int)(mixed - this.depth * wet * delayedSample);
                        } else {
                            mixed = (int)(mixed + this.depth * wet * delayedSample);
                        }
                    }
                    this.rightDelayTimes[voice] -= this.rightRateSteps[voice];
                    // The right sweep uses the applied bounds.
                    if (this.rightDelayTimes[voice] >= this.appliedMaxDelay || this.rightDelayTimes[voice] <= this.appliedMinDelay) {
                        this.rightRateSteps[voice] = -this.rightRateSteps[voice];
                    }
                    this.rightFractions[voice] += this.rightRateSteps[voice] * audioFormat.getSampleRate() * frameSize / 1000.0;
                    if (this.rightFractions[voice] >= frameSize) {
                        this.rightSampleOffsets[voice] += frameSize;
                        this.rightFractions[voice] -= (double)frameSize;
                    }
                    if (this.rightFractions[voice] <= -frameSize) {
                        this.rightSampleOffsets[voice] -= frameSize;
                        this.rightFractions[voice] += (double)frameSize;
                    }
                    this.rightSampleOffsets[voice] += frameSize;
                    if (this.rightSampleOffsets[voice] >= audioBuffer.length) {
                        this.rightBufferIndices[voice]++;
                        // Wrapping returns to frameSize/2 so the tap stays on right samples.
                        this.rightSampleOffsets[voice] = frameSize / 2;
                    }
                }
                // Same clamp and three-byte write as the left pass.
                int clamped = Math.min(Math.max(mixed, -8388607), 8388607);
                data[pos] = (byte)clamped;
                data[pos + 1] = (byte)(clamped >>> 8);
                data[pos + 2] = (byte)(clamped >>> 16);
            }
        }
        while (buffersToDrop > 0) {
            // Releasing the front copy keeps every stored index aligned with the shorter list.
            this.items.remove(0);
            --buffersToDrop;
            for (int voice = 0; voice < 100; voice++) {
                this.leftBufferIndices[voice]--;
                this.rightBufferIndices[voice]--;
            }
        }
    }

    @Override
    public final void process(AudioBuffer audioBuffer, AudioBuffer audioBuffer2, AudioFormat audioFormat) {
        // Returns before any state changes when the buffer is outside the start and end window or
        // enabled is true.
        if (audioBuffer.time + audioBuffer.duration < this.start || this.end > 0.0 && audioBuffer.time > this.end) {
            return;
        }
        if (this.enabled) {
            return;
        }
        if (!this.delaysGenerated) {
            this.generateDelays();
            this.passComplete = false;
        }
        // Regenerates and scales the rate steps on the first call after a reset or load.
        if (!this.ratesGenerated) {
            this.generateRates();
            int n = 0;
            while (n < 100) {
                this.leftRateSteps[n] /= (double)audioFormat.getSampleRate();
                this.rightRateSteps[n] /= (double)audioFormat.getSampleRate();
                ++n;
            }
            this.ratesGenerated = true;
        }
        // Stereo 16-bit gives 2 × 16 / 8 = 4 bytes per frame, with the right sample at byte 2.
        int frameSize = audioFormat.getChannels() * audioFormat.getSampleSizeInBits() / 8;
        int channels = audioFormat.getChannels();
        float volume = 1.0f;
        float wet = 1.0f;
        float sampleRate = audioFormat.getSampleRate();
        byte[] copy = new byte[audioBuffer.length];
        System.arraycopy(audioBuffer.data, 0, copy, 0, audioBuffer.length);
        // Kept in history before the in-place writes, so taps hear dry input.
        this.items.add(copy);
        byte[] data = audioBuffer.data;
        int buffersToDrop = 0;
        for (int voice = 0; !this.passComplete && voice < this.voices - 1; voice++) {
            this.leftFractions[voice] = 0.0;
            this.leftBufferIndices[voice] = this.items.size() - 1;
            // For example, 25 ms at 44100 Hz with 4-byte frames is 25 × 44100 × 4 / 1000 = 4410
            // bytes. That is 2 past a frame start, so the loop below lowers it to 4408.
            this.leftSampleOffsets[voice] = (int)(this.leftDelayTimes[voice] * audioFormat.getSampleRate() * frameSize / 1000.0);
            while (this.leftSampleOffsets[voice] > 0 && this.leftSampleOffsets[voice] % frameSize != 0) {
                this.leftSampleOffsets[voice]--;
            }
            this.leftSampleOffsets[voice] = Math.max(this.leftSampleOffsets[voice], 0);
            this.leftSampleOffsets[voice] = -this.leftSampleOffsets[voice];
            while (this.leftSampleOffsets[voice] < 0) {
                this.leftSampleOffsets[voice] += audioBuffer.length;
                this.leftBufferIndices[voice]--;
            }
        }
        for (int voice = 0; voice < this.voices - 1; voice++) {
            // Lowest left index at block start, used later to release old copies.
            buffersToDrop = voice == 0 ? this.leftBufferIndices[voice] : Math.min(buffersToDrop, this.leftBufferIndices[voice]);
        }
        // Left or mono pass, skipped for multi-channel audio when mode is 2.
        for (int pos = 0; pos < data.length && (this.mode != 2 || channels == 1); pos += frameSize) {
            if (audioBuffer.time + (double)pos / (audioFormat.getSampleRate() * frameSize) >= this.start) {
                if (!(this.end < 0.0) && !(audioBuffer.time + (double)pos / (audioFormat.getSampleRate() * frameSize) <= this.end)) {
                    continue;
                }
                double time = audioBuffer.time + (double)pos / (frameSize * sampleRate);
                if (this.looping) {
                    volume = (float)this.volumeEnvelope.valueAt(time);
                    wet = (float)this.pitchEnvelope.valueAt(time);
                }
                // The two bytes form the value high byte second, and the short cast gives the
                // sign. Low-to-high 00 80 becomes -32768.
                short sample = (short)(((data[pos + 1] & 0xff) << 8) + (data[pos] & 0xff));
                int mixed = (int)(this.rate * volume * sample);
                for (int voice = 0; voice < this.voices - 1; voice++) {
                    if (this.leftBufferIndices[voice] >= 0 && this.leftBufferIndices[voice] < this.items.size()) {
                        byte[] delayed = (byte[])this.items.get(this.leftBufferIndices[voice]);
                        int offset = this.leftSampleOffsets[voice];
                        // The tap's sample is decoded the same way from its stored copy.
                        short delayedSample = (short)(((delayed[offset + 1] & 0xff) << 8) + (delayed[offset] & 0xff));
                        if (this.invert) {
                            // Each contribution is truncated to int after it is added.
                            mixed = (int)(mixed - this.depth * wet * delayedSample);
                        } else {
                            mixed = (int)(mixed + this.depth * wet * delayedSample);
                        }
                    }
                    // The left sweep reverses after crossing minDelay or maxDelay.
                    this.leftDelayTimes[voice] -= this.leftRateSteps[voice];
                    if (this.leftDelayTimes[voice] >= this.maxDelay || this.leftDelayTimes[voice] <= this.minDelay) {
                        this.leftRateSteps[voice] = -this.leftRateSteps[voice];
                    }
                    this.leftFractions[voice] += this.leftRateSteps[voice] * audioFormat.getSampleRate() * frameSize / 1000.0;
                    if (this.leftFractions[voice] >= frameSize) {
                        this.leftSampleOffsets[voice] += frameSize;
                        this.leftFractions[voice] -= (double)frameSize;
                    }
                    if (this.leftFractions[voice] <= -frameSize) {
                        this.leftSampleOffsets[voice] -= frameSize;
                        this.leftFractions[voice] += (double)frameSize;
                    }
                    this.leftSampleOffsets[voice] += frameSize;
                    if (this.leftSampleOffsets[voice] >= audioBuffer.length) {
                        this.leftBufferIndices[voice]++;
                        this.leftSampleOffsets[voice] = 0;
                    }
                }
                // Clamped to the 16-bit range and written back low byte first.
                int clamped = Math.min(Math.max(mixed, -32768), 32767);
                data[pos] = (byte)clamped;
                data[pos + 1] = (byte)(clamped >>> 8);
            }
        }
        for (int voice = 0; !this.passComplete && voice < this.appliedVoices - 1 && channels > 1; voice++) {
            this.rightFractions[voice] = 0.0;
            this.rightBufferIndices[voice] = this.items.size() - 1;
            this.rightSampleOffsets[voice] = (int)(this.rightDelayTimes[voice] * audioFormat.getSampleRate() * frameSize / 1000.0);
            // With 4-byte frames the target remainder is 2, so 4410 already qualifies and stays,
            // and a value below 2 is raised to 2.
            while (this.rightSampleOffsets[voice] > 0 && this.rightSampleOffsets[voice] % frameSize != frameSize / 2) {
                this.rightSampleOffsets[voice]--;
            }
            this.rightSampleOffsets[voice] = Math.max(this.rightSampleOffsets[voice], frameSize / 2);
            this.rightSampleOffsets[voice] = -this.rightSampleOffsets[voice];
            while (this.rightSampleOffsets[voice] < 0) {
                this.rightSampleOffsets[voice] += audioBuffer.length;
                this.rightBufferIndices[voice]--;
            }
        }
        // Set after both placement loops, which it guards.
        this.passComplete = true;
        for (int voice = 0; voice < this.appliedVoices - 1 && channels > 1; voice++) {
            // Right taps join the minimum so shared history is kept for both sides.
            buffersToDrop = Math.min(buffersToDrop, this.rightBufferIndices[voice]);
        }
        // Right pass starting at byte frameSize/2, skipped for mono or when mode is 1.
        for (int pos = frameSize / 2; pos < data.length && this.mode != 1 && channels > 1; pos += frameSize) {
            if (audioBuffer.time + (double)pos / (audioFormat.getSampleRate() * frameSize) >= this.start) {
                if (!(this.end < 0.0) && !(audioBuffer.time + (double)pos / (audioFormat.getSampleRate() * frameSize) <= this.end)) {
                    continue;
                }
                double time = audioBuffer.time + (double)pos / (frameSize * sampleRate);
                if (this.looping) {
                    volume = (float)this.volumeEnvelope.valueAt(time);
                    wet = (float)this.pitchEnvelope.valueAt(time);
                }
                short sample = (short)(((data[pos + 1] & 0xff) << 8) + (data[pos] & 0xff));
                int mixed = (int)(this.rate * volume * sample);
                for (int voice = 0; voice < this.appliedVoices - 1; voice++) {
                    if (this.rightBufferIndices[voice] >= 0 && this.rightBufferIndices[voice] < this.items.size()) {
                        byte[] delayed = (byte[])this.items.get(this.rightBufferIndices[voice]);
                        int offset = this.rightSampleOffsets[voice];
                        short delayedSample = (short)(((delayed[offset + 1] & 0xff) << 8) + (delayed[offset] & 0xff));
                        if (this.appliedInvert) {
                            mixed = (int)(mixed - this.depth * wet * delayedSample);
                        } else {
                            mixed = (int)(mixed + this.depth * wet * delayedSample);
                        }
                    }
                    // The right sweep reverses at the applied bounds.
                    this.rightDelayTimes[voice] -= this.rightRateSteps[voice];
                    if (this.rightDelayTimes[voice] >= this.appliedMaxDelay || this.rightDelayTimes[voice] <= this.appliedMinDelay) {
                        this.rightRateSteps[voice] = -this.rightRateSteps[voice];
                    }
                    this.rightFractions[voice] += this.rightRateSteps[voice] * audioFormat.getSampleRate() * frameSize / 1000.0;
                    if (this.rightFractions[voice] >= frameSize) {
                        this.rightSampleOffsets[voice] += frameSize;
                        this.rightFractions[voice] -= (double)frameSize;
                    }
                    if (this.rightFractions[voice] <= -frameSize) {
                        this.rightSampleOffsets[voice] -= frameSize;
                        this.rightFractions[voice] += (double)frameSize;
                    }
                    this.rightSampleOffsets[voice] += frameSize;
                    if (this.rightSampleOffsets[voice] >= audioBuffer.length) {
                        this.rightBufferIndices[voice]++;
                        // Resets to frameSize/2 on wrap so the tap stays on right samples.
                        this.rightSampleOffsets[voice] = frameSize / 2;
                    }
                }
                // Same 16-bit clamp as the left pass.
                int clamped = Math.min(Math.max(mixed, -32768), 32767);
                data[pos] = (byte)clamped;
                data[pos + 1] = (byte)(clamped >>> 8);
            }
        }
        while (buffersToDrop > 0) {
            // Front copies no tap reads are removed, and all indices shift down to match.
            this.items.remove(0);
            --buffersToDrop;
            for (int voice = 0; voice < 100; voice++) {
                this.leftBufferIndices[voice]--;
                this.rightBufferIndices[voice]--;
            }
        }
    }

    @Override
    public final void prepare(AudioBuffer audioBuffer, AudioBuffer audioBuffer2, AudioFormat audioFormat) {
        // The same whole-buffer skip and enabled check apply before any state changes.
        if (audioBuffer.time + audioBuffer.duration < this.start || this.end > 0.0 && audioBuffer.time > this.end) {
            return;
        }
        if (this.enabled) {
            return;
        }
        if (!this.delaysGenerated) {
            this.generateDelays();
            this.passComplete = false;
        }
        // Rate steps are regenerated and scaled per frame only while ratesGenerated is false.
        if (!this.ratesGenerated) {
            this.generateRates();
            int n = 0;
            while (n < 100) {
                this.leftRateSteps[n] /= (double)audioFormat.getSampleRate();
                this.rightRateSteps[n] /= (double)audioFormat.getSampleRate();
                ++n;
            }
            this.ratesGenerated = true;
        }
        // Stereo 8-bit gives 2-byte frames with the right sample at byte 1, and mono gives 1-byte
        // frames.
        int frameSize = audioFormat.getChannels() * audioFormat.getSampleSizeInBits() / 8;
        int channels = audioFormat.getChannels();
        float volume = 1.0f;
        float wet = 1.0f;
        float sampleRate = audioFormat.getSampleRate();
        byte[] copy = new byte[audioBuffer.length];
        System.arraycopy(audioBuffer.data, 0, copy, 0, audioBuffer.length);
        // The dry copy is stored before the loops overwrite data.
        this.items.add(copy);
        byte[] data = audioBuffer.data;
        int buffersToDrop = 0;
        for (int voice = 0; !this.passComplete && voice < this.voices - 1; voice++) {
            this.leftFractions[voice] = 0.0;
            this.leftBufferIndices[voice] = this.items.size() - 1;
            // For example, 15 ms at 22050 Hz with 2-byte frames is 661.5, truncated to 661 and
            // then lowered to 660 by the loop below.
            this.leftSampleOffsets[voice] = (int)(this.leftDelayTimes[voice] * audioFormat.getSampleRate() * frameSize / 1000.0);
            while (this.leftSampleOffsets[voice] > 0 && this.leftSampleOffsets[voice] % frameSize != 0) {
                this.leftSampleOffsets[voice]--;
            }
            this.leftSampleOffsets[voice] = Math.max(this.leftSampleOffsets[voice], 0);
            this.leftSampleOffsets[voice] = -this.leftSampleOffsets[voice];
            while (this.leftSampleOffsets[voice] < 0) {
                this.leftSampleOffsets[voice] += audioBuffer.length;
                this.leftBufferIndices[voice]--;
            }
        }
        for (int voice = 0; voice < this.voices - 1; voice++) {
            // Lowest left index at block start, used to release history afterwards.
            buffersToDrop = voice == 0 ? this.leftBufferIndices[voice] : Math.min(buffersToDrop, this.leftBufferIndices[voice]);
        }
        // Left or mono pass, skipped for multi-channel audio when mode is 2.
        for (int pos = 0; pos < data.length && (this.mode != 2 || channels == 1); pos += frameSize) {
            if (audioBuffer.time + (double)pos / (audioFormat.getSampleRate() * frameSize) >= this.start) {
                if (!(this.end < 0.0) && !(audioBuffer.time + (double)pos / (audioFormat.getSampleRate() * frameSize) <= this.end)) {
                    continue;
                }
                double time = audioBuffer.time + (double)pos / (frameSize * sampleRate);
                if (this.looping) {
                    volume = (float)this.volumeEnvelope.valueAt(time);
                    wet = (float)this.pitchEnvelope.valueAt(time);
                }
                // Subtracting 128 centres the unsigned byte: 0x80 gives 0, 0xFF gives 127 and 0x00
                // gives -128.
                int sample = (data[pos] & 0xff) - 128;
                int mixed = (int)(this.rate * volume * sample);
                for (int voice = 0; voice < this.voices - 1; voice++) {
                    if (this.leftBufferIndices[voice] >= 0 && this.leftBufferIndices[voice] < this.items.size()) {
                        byte[] delayed = (byte[])this.items.get(this.leftBufferIndices[voice]);
                        int offset = this.leftSampleOffsets[voice];
                        if (this.invert) {
                            // Tap samples are centred the same way before scaling by depth and
                            // wet, then truncated to int.
                            mixed = (int)(mixed - this.depth * wet * ((delayed[offset] & 0xff) - 128));
                        } else {
                            mixed = (int)(mixed + this.depth * wet * ((delayed[offset] & 0xff) - 128));
                        }
                    }
                    // The left sweep reverses after crossing minDelay or maxDelay.
                    this.leftDelayTimes[voice] -= this.leftRateSteps[voice];
                    if (this.leftDelayTimes[voice] >= this.maxDelay || this.leftDelayTimes[voice] <= this.minDelay) {
                        this.leftRateSteps[voice] = -this.leftRateSteps[voice];
                    }
                    this.leftFractions[voice] += this.leftRateSteps[voice] * audioFormat.getSampleRate() * frameSize / 1000.0;
                    if (this.leftFractions[voice] >= frameSize) {
                        this.leftSampleOffsets[voice] += frameSize;
                        this.leftFractions[voice] -= (double)frameSize;
                    }
                    if (this.leftFractions[voice] <= -frameSize) {
                        this.leftSampleOffsets[voice] -= frameSize;
                        this.leftFractions[voice] += (double)frameSize;
                    }
                    this.leftSampleOffsets[voice] += frameSize;
                    if (this.leftSampleOffsets[voice] >= audioBuffer.length) {
                        this.leftBufferIndices[voice]++;
                        this.leftSampleOffsets[voice] = 0;
                    }
                }
                // Clamped to [-128, 127], then shifted back by 128 to store unsigned. A mixed
                // value of 150 is written as 255.
                data[pos] = (byte)(Math.min(Math.max(mixed, -128), 127) + 128);
            }
        }
        for (int voice = 0; !this.passComplete && voice < this.appliedVoices - 1 && channels > 1; voice++) {
            this.rightFractions[voice] = 0.0;
            this.rightBufferIndices[voice] = this.items.size() - 1;
            this.rightSampleOffsets[voice] = (int)(this.rightDelayTimes[voice] * audioFormat.getSampleRate() * frameSize / 1000.0);
            // With 2-byte frames the target remainder is 1, so 661 stays as it is and the floor is
            // 1.
            while (this.rightSampleOffsets[voice] > 0 && this.rightSampleOffsets[voice] % frameSize != frameSize / 2) {
                this.rightSampleOffsets[voice]--;
            }
            this.rightSampleOffsets[voice] = Math.max(this.rightSampleOffsets[voice], frameSize / 2);
            this.rightSampleOffsets[voice] = -this.rightSampleOffsets[voice];
            while (this.rightSampleOffsets[voice] < 0) {
                this.rightSampleOffsets[voice] += audioBuffer.length;
                this.rightBufferIndices[voice]--;
            }
        }
        // Set only after both placement loops have used it as their guard.
        this.passComplete = true;
        for (int voice = 0; voice < this.appliedVoices - 1 && channels > 1; voice++) {
            // Right taps join the minimum so neither side's history is released early.
            buffersToDrop = Math.min(buffersToDrop, this.rightBufferIndices[voice]);
        }
        // Right pass starting at byte frameSize/2, skipped for mono or when mode is 1.
        for (int pos = frameSize / 2; pos < data.length && this.mode != 1 && channels > 1; pos += frameSize) {
            if (audioBuffer.time + (double)pos / (audioFormat.getSampleRate() * frameSize) >= this.start) {
                if (!(this.end < 0.0) && !(audioBuffer.time + (double)pos / (audioFormat.getSampleRate() * frameSize) <= this.end)) {
                    continue;
                }
                double time = audioBuffer.time + (double)pos / (frameSize * sampleRate);
                if (this.looping) {
                    volume = (float)this.volumeEnvelope.valueAt(time);
                    wet = (float)this.pitchEnvelope.valueAt(time);
                }
                int sample = (data[pos] & 0xff) - 128;
                int mixed = (int)(this.rate * volume * sample);
                for (int voice = 0; voice < this.appliedVoices - 1; voice++) {
                    if (this.rightBufferIndices[voice] >= 0 && this.rightBufferIndices[voice] < this.items.size()) {
                        byte[] delayed = (byte[])this.items.get(this.rightBufferIndices[voice]);
                        int offset = this.rightSampleOffsets[voice];
                        if (this.appliedInvert) {
                            // Right taps use appliedInvert to choose between subtracting and
                            // adding.
                            mixed = (int)(mixed - this.depth * wet * ((delayed[offset] & 0xff) - 128));
                        } else {
                            mixed = (int)(mixed + this.depth * wet * ((delayed[offset] & 0xff) - 128));
                        }
                    }
                    // The right sweep reverses at the applied bounds.
                    this.rightDelayTimes[voice] -= this.rightRateSteps[voice];
                    if (this.rightDelayTimes[voice] >= this.appliedMaxDelay || this.rightDelayTimes[voice] <= this.appliedMinDelay) {
                        this.rightRateSteps[voice] = -this.rightRateSteps[voice];
                    }
                    this.rightFractions[voice] += this.rightRateSteps[voice] * audioFormat.getSampleRate() * frameSize / 1000.0;
                    if (this.rightFractions[voice] >= frameSize) {
                        this.rightSampleOffsets[voice] += frameSize;
                        this.rightFractions[voice] -= (double)frameSize;
                    }
                    if (this.rightFractions[voice] <= -frameSize) {
                        this.rightSampleOffsets[voice] -= frameSize;
                        this.rightFractions[voice] += (double)frameSize;
                    }
                    this.rightSampleOffsets[voice] += frameSize;
                    if (this.rightSampleOffsets[voice] >= audioBuffer.length) {
                        this.rightBufferIndices[voice]++;
                        // Resets to frameSize/2 on wrap so the tap stays on right samples.
                        this.rightSampleOffsets[voice] = frameSize / 2;
                    }
                }
                // Same clamp and unsigned store as the left pass.
                data[pos] = (byte)(Math.min(Math.max(mixed, -128), 127) + 128);
            }
        }
        while (buffersToDrop > 0) {
            // Removing from the front shifts all 100 slot indices on both sides down by one to
            // stay aligned.
            this.items.remove(0);
            --buffersToDrop;
            for (int voice = 0; voice < 100; voice++) {
                this.leftBufferIndices[voice]--;
                this.rightBufferIndices[voice]--;
            }
        }
    }
}
