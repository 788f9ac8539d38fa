/*
 * Applies a look-ahead peak limiter in place to interleaved audio blocks, with one method each for
 * 32-bit float, 24-bit, 16-bit and 8-bit unsigned samples. Each call copies the incoming block
 * into a shared history list and then reads three positions behind the newest block: a detector
 * window, a centre sample half the lookahead back, and the output sample at that same delay. The
 * detector level in decibels drives per-channel gains. Each gain falls toward 1/ratio at the
 * attack rate while the level is above the threshold, and recovers toward 1 at the release rate
 * otherwise. Gains and history persist between calls, so blocks must arrive in stream order, and
 * clear() restarts both. The four settings are saved and restored in one fixed order by three
 * pairs of stream methods.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;

/**
 * Limiter Provides a limiter effect.
 */

public final class Limiter extends BasicTrack implements Track3 {

    /**
     * Ratio: ratio:1.
     */
    int ratio = 10;

    /**
     * Threshold value in decibels.
     */
    int threshold = -2;

    /**
     * Attack time in milliseconds.
     */
    float attack = 1.0F;

    /**
     * Release time in milliseconds.
     */
    float release = 10;

    /**
     * Lookahead in samples, not milliseconds.
     */
    private transient int lookahead = 0;

    /** Filter window function buffer. */
    private transient float[] window = null;

    /** Initialization status. */
    private transient boolean initialized = false;

    /** Sample history. */
    private transient Vector history = new Vector(0);

    /** Current left channel gain. */
    private transient float gainLeft = 1.0F;

    /** Current right channel gain. */
    private transient float gainRight = 1.0F;

    private transient float holdLevel = 0.0F;

    /**
     * Creates a new Limiter.
     *
     * @param enabled a <code>boolean</code> value
     */
    public Limiter(final boolean enabled) {
        // Passes the display name, a type code and the enabled flag to BasicTrack. The limiter
        // settings keep their field defaults: ratio 10, threshold -2 dB, attack 1 ms and release
        // 10 ms.
        super("Limiter", ((byte) (11)), enabled);
    }

    /**
     * Copies the base track state first and then the four limiter settings. The source must be a
     * Limiter, or the cast throws ClassCastException after the base copy has already been applied.
     * Runtime state such as gains, window and history is not copied.
     */
    @Override
    public final void copyFrom(final Track3 source) {
        super.copyFrom(source);
        final Limiter l = (Limiter) source;
        this.ratio = l.ratio;
        this.threshold = l.threshold;
        this.attack = l.attack;
        this.release = l.release;
    }

    @Override
    public final void init() {
        // Only marks the track visible. The window and lookahead are built lazily on the first
        // processing call that gets past the gating checks.
        super.setVisible(true);
    }

    @Override
    public final boolean isSilent() {
        if (this.history.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Write object state to a stream.
     *
     * @param out an <code>ObjectOutputStream</code> value
     * @return a <code>boolean</code> value
     */
    @Override
    public final boolean writeObjectState(final ObjectOutputStream out) {
        // Base state goes first, and a base failure returns before any limiter field is written,
        // so limiter fields never appear in the stream without the base state ahead of them.
        if (super.writeObjectState(out) == false) {
            return false;
        }
        // The order ratio, threshold, attack, release, with types int, int, float, float, must
        // match readObjectState exactly. Any IOException becomes a false result instead of
        // propagating.
        try {
            out.writeInt(this.ratio);
            out.writeInt(this.threshold);
            out.writeFloat(this.attack);
            out.writeFloat(this.release);
        } catch (final IOException ex) {
            return false;
        }
        return true;
    }

    /**
     * Write the limiter settings to a stream.
     *
     * @param out an <code>ObjectOutputStream</code> value
     * @return a <code>boolean</code> value
     */
    @Override
    public final boolean writeExtra(final ObjectOutputStream out) {
        // Writes only the four limiter settings, with no base state, in the same order and types
        // that readExtra reads them.
        try {
            out.writeInt(this.ratio);
            out.writeInt(this.threshold);
            out.writeFloat(this.attack);
            out.writeFloat(this.release);
        } catch (final IOException ex) {
            return false;
        }
        return true;
    }

    /**
     * Write the track and limiter settings to a stream.
     *
     * @param out a <code>TempFile</code> value
     * @return a <code>boolean</code> value
     */
    @Override
    public final boolean writeTo(final TempFile out) {
        // TempFile variant: the base track is written first, then the same four settings in the
        // order readFrom expects.
        if (super.writeTo(out) == false) {
            return false;
        }
        try {
            out.writeInt(this.ratio);
            out.writeInt(this.threshold);
            out.writeFloat(this.attack);
            out.writeFloat(this.release);
        } catch (final IOException ex) {
            return false;
        }

        return true;
    }

    /**
     * Read object state from a stream.
     *
     * @param in an <code>ObjectInputStream</code> value
     * @return a <code>boolean</code> value
     */
    @Override
    public final boolean readObjectState(final ObjectInputStream in) {
        if (super.readObjectState(in) == false) {
            return false;
        }
        try {
            // Fields are assigned one at a time, so a failure partway through leaves the earlier
            // settings overwritten while the later ones keep their old values.
            this.ratio = in.readInt();
            this.threshold = in.readInt();
            this.attack = in.readFloat();
            this.release = in.readFloat();
        } catch (final IOException ex) {
            return false;
        }
        return true;
    }

    /**
     * Read the limiter settings from a stream.
     *
     * @param in an <code>ObjectInputStream</code> value
     * @return a <code>boolean</code> value
     */
    @Override
    public final boolean readExtra(final ObjectInputStream in) {
        try {
            // Reads the four settings written by writeExtra. The stream must be positioned at
            // them, because no base state is consumed first.
            this.ratio = in.readInt();
            this.threshold = in.readInt();
            this.attack = in.readFloat();
            this.release = in.readFloat();
        } catch (final IOException ex) {
            return false;
        }
        return true;
    }

    /**
     * Read the track and limiter settings from a stream.
     *
     * @param in a <code>TempFile</code> value
     * @return a <code>boolean</code> value
     */
    @Override
    public final boolean readFrom(final TempFile in) {
        if (super.readFrom(in) == false) {
            return false;
        }
        try {
            this.ratio = in.readInt();
            this.threshold = in.readInt();
            this.attack = in.readFloat();
            this.release = in.readFloat();
        } catch (final IOException ex) {
            return false;
        }
        // Tells the owning container to refresh after the settings change, and is skipped when the
        // track has no owner. Of the three read paths, only this one does so.
        if (this.owner != null) {
            this.owner.update();
        }
        return true;
    }

    /** Resets the left and right channel gains. */
    @Override
    public final void clear() {
        // Dropping the history makes the next block behave like the very first one. The output
        // reader has nothing older to read during its first 100 frames, and the gains restart at
        // unity.
        super.clear();
        this.gainLeft = 1.0F;
        this.gainRight = 1.0F;
        this.history.setSize(0);
    }

    /**
     * Applies the limiter in place to 32-bit float samples.
     *
     * @param left an <code>AudioBuffer</code> whose data is limited
     * @param right an <code>AudioBuffer</code> value, not used
     * @param format an <code>AudioFormat</code> format of the buffer
     */
    @Override
    public final void render(final AudioBuffer left, AudioBuffer right,
            final AudioFormat format) {
        // A block that ends before the track start, or begins after a positive end time, is left
        // unchanged and is not added to the history. An end of zero or less means there is no end
        // limit.
        if (left.time + left.duration < this.start) {
            return;
        }
        if ((this.end > 0.0) && (left.time > this.end)) {
            return;
        }
        if (this.enabled) {
            return;
        }

        // This is bytes per frame, not per channel. For 32-bit float stereo it is 2 * 32 / 8 = 8,
        // and every read pointer below steps by this amount.
        final int bytesPerSample = format.getChannels()
                * format.getSampleSizeInBits() / 8;
        // The window and lookahead are created once, on the first block that reaches this point.
        // The lookahead is 0 until then.
        if (this.initialized == false) {
            this.initWindow();
        }

        final int channelNum = format.getChannels();
        // With the lookahead of 200 frames set by initWindow, half is 100. This is the delay, in
        // frames, between input and output.
        final int half = this.lookahead / 2;
        int diff;
        float fin = 0.0F;
        float fin2 = 0.0F;
        float fmaglin = 0.0F;
        float fmaglin2 = 0.0F;
        // A copy is stored because left.data is overwritten in place below, while later blocks
        // still need the unprocessed samples. The pointer arithmetic assumes every stored block
        // has the current block's length.
        byte idin[] = new byte[left.length];
        System.arraycopy(left.data, 0, idin, 0, left.length);
        this.history.add(idin);

        // Three read positions behind the newest block: the full lookahead,
        // half of it, and the delayed output position.
        int idinPtr = this.history.size() - 1;
        // Steps back one whole block at a time until the byte offset is non-negative. Example:
        // stereo floats with 8-byte frames and a 4096-byte block give -1600 + 4096 = 2496 in the
        // block before the newest, so the window starts 200 frames before this block.
        int pinPtr = -(this.lookahead * bytesPerSample);
        for (; pinPtr < 0; pinPtr += left.length) {
            --idinPtr;
        }
        idin = null;
        // On the first block the history holds a single entry, so the index drops to -1. The
        // reader stays null until the pointer walks forward into the history.
        if (idinPtr >= 0) {
            idin = (byte[]) this.history.get(idinPtr);
        }
        byte[] idin2 = null;
        int idin2Ptr = this.history.size() - 1;
        // Centre position, half the lookahead back. In the same float example this is 4096 - 800 =
        // 3296 in the previous block.
        int pin2Ptr = -(half * bytesPerSample);
        for (; pin2Ptr < 0; pin2Ptr += left.length) {
            --idin2Ptr;
        }
        idin2 = null;
        if (idin2Ptr >= 0) {
            idin2 = (byte[]) this.history.get(idin2Ptr);
        }

        byte[] idin3 = null;
        int idin3Ptr = this.history.size() - 1;
        // The second term is zero, so diff equals half. The output therefore reads from the same
        // position as the detector's centre sample.
        diff = (int) (half + (float) 0 * format.getSampleRate() / 1000);
        int pin3Ptr = -(diff * bytesPerSample);
        for (; pin3Ptr < 0; pin3Ptr += left.length) {
            --idin3Ptr;
        }
        idin3 = null;
        if (idin3Ptr >= 0) {
            idin3 = (byte[]) this.history.get(idin3Ptr);
        }

        // Removes the oldest blocks while all three readers sit past index 0, shifting each index
        // down with every removal. Afterwards the oldest block any reader needs is at index 0,
        // which keeps the history to the blocks the lookahead spans.
        for (; (idinPtr > 0) && (idin2Ptr > 0) && (idin3Ptr > 0); --idinPtr,
        --idin2Ptr, --idin3Ptr) {
            this.history.remove(0);
        }

        int dataPtr = 0;
        int startPinPtr = 0;
        int startIdinPtr = 0;

        // Runs one pass per frame. Every reader advances one frame per pass, so the readers stay
        // fixed at 200, 100 and 100 frames behind the frame being written.
        while (dataPtr < left.length) {
            // The windowed sum reads ahead without moving the main read position.
            startIdinPtr = idinPtr;
            startPinPtr = pinPtr;
            fmaglin = 0.0F;
            fmaglin2 = 0.0F;
            // The detector runs only once both the window start and the centre position are inside
            // the history. On the first block after a reset, this begins 200 frames in.
            if ((startIdinPtr >= 0) && (idin2Ptr >= 0)) {
                for (int j = 0; j < this.lookahead; ++j) {
                    // Crossing a block boundary moves the read to the next stored block, or to
                    // left.data when the index is past the end of the history.
                    if (startPinPtr >= left.length) {
                        ++startIdinPtr;
                        if (startIdinPtr < this.history.size()) {
                            idin = (byte[]) this.history.get(startIdinPtr);
                        } else {
                            idin = left.data;
                        }
                        startPinPtr = 0;
                    }

                    // Decodes a little-endian IEEE 754 float from four bytes. The first channel
                    // sits at the start of the frame.
                    fin = Float
                            .intBitsToFloat(((idin[startPinPtr] & 0xFF) << 0)
                                    + ((idin[startPinPtr + 1] & 0xFF) << 8)
                                    + ((idin[startPinPtr + 2] & 0xFF) << 16)
                                    + ((idin[startPinPtr + 3] & 0xFF) << 24));

                    // Weighted sum over the 200 window frames. window must have at least lookahead
                    // entries, because j indexes it directly.
                    fmaglin += fin * this.window[j];

                    // The second channel starts four bytes later. Only the first two channels are
                    // read and written; the bytes of any further channels in a frame are skipped
                    // by the bytesPerSample step and left unchanged.
                    if (channelNum > 1) {
                        fin2 = Float
                                .intBitsToFloat(((idin[startPinPtr + 4] & 0xFF) << 0)
                                        + ((idin[startPinPtr + 5] & 0xFF) << 8)
                                        + ((idin[startPinPtr + 6] & 0xFF) << 16)
                                        + ((idin[startPinPtr + 7] & 0xFF) << 24));
                        fmaglin2 += fin2 * this.window[j];
                    }

                    startPinPtr += bytesPerSample;
                }
                // Restores the main reader's block, because the look-ahead loop may have replaced
                // idin with a later one.
                if (idinPtr < this.history.size()) {
                    idin = (byte[]) this.history.get(idinPtr);
                } else {
                    idin = left.data;
                }

                fin = Float
                        .intBitsToFloat(((idin2[pin2Ptr + 0] & 0xFF) << 0)
                                + ((idin2[pin2Ptr + 1] & 0xFF) << 8)
                                + ((idin2[pin2Ptr + 2] & 0xFF) << 16)
                                + ((idin2[pin2Ptr + 3] & 0xFF) << 24));

                // Combines the centre sample and the filtered sum as the two sides of a right
                // triangle. For a centre of 0.6 and a sum of 0.8, the level is sqrt(0.36 + 0.64) =
                // 1.0, or 0 dB.
                fmaglin = (float) Math.sqrt(fin * fin + fmaglin * fmaglin);

                if (channelNum > 1) {
                    fin2 = Float
                            .intBitsToFloat(((idin2[pin2Ptr + 4] & 0xFF) << 0)
                                    + ((idin2[pin2Ptr + 5] & 0xFF) << 8)
                                    + ((idin2[pin2Ptr + 6] & 0xFF) << 16)
                                    + ((idin2[pin2Ptr + 7] & 0xFF) << 24));
                    fmaglin2 = (float) Math.sqrt(fin2 * fin2 + fmaglin2
                            * fmaglin2);
                }
            }

            // Moves the window start forward one frame and switches to the next block at a
            // boundary. The centre and output readers below advance the same way.
            pinPtr += bytesPerSample;
            if (pinPtr >= left.length) {
                ++idinPtr;
                pinPtr = 0;
                if (idinPtr < this.history.size()) {
                    idin = (byte[]) this.history.get(idinPtr);
                } else {
                    idin = left.data;
                }
            }

            pin2Ptr += bytesPerSample;
            if (pin2Ptr >= left.length) {
                ++idin2Ptr;
                pin2Ptr = 0;
                if (idin2Ptr < this.history.size()) {
                    idin2 = (byte[]) this.history.get(idin2Ptr);
                } else {
                    idin2 = left.data;
                }
            }

            // The gain stage runs only once the output reader is inside the history. Until then
            // fin keeps its initial 0.0, so the first 100 frames after a reset are written as
            // zero.
            if (idin3Ptr >= 0) {
                float db = -60;
                // The log is taken only when the centre sample is nonzero; a zero centre counts as
                // -60 dB. The default threshold of -2 dB is exceeded when the level rises above
                // 10^(-2/20), about 0.794.
                if (Math.abs(fin) > 0) {
                    db = (float) (20.0 * Math.log10(Math.abs(fmaglin)));
                }
                // At or below the threshold, the gain recovers toward 1. At 44100 Hz with a 10 ms
                // release, 10 * 44100 / 1000 = 441, so each frame adds 0.9 / 441 ≈ 0.00204 and a
                // gain of 0.1 is back at 1 after 441 frames. A release of 0 gives an infinite
                // step, and the min snaps the gain straight to 1.
                if (db <= this.threshold) {
                    if (this.gainLeft < 1.0F) {
                        this.gainLeft += Math.min(1.0F - this.gainLeft,
                                0.9F / (this.release * format.getSampleRate() / 1000));
                    } else if (this.gainLeft > 1.0F) {
                        this.gainLeft -= Math.min(this.gainLeft - 1.0F,
                                9.0F / (this.release * format.getSampleRate() / 1000));
                    }
                } else {
                    // Above the threshold, the gain falls toward 1/ratio and never passes it,
                    // because the min caps the step at the remaining distance. With ratio 10, a 1
                    // ms attack and 44100 Hz, the step is 0.9 / 44.1 ≈ 0.0204, so the full drop
                    // from 1 to 0.1 takes about 44 frames.
                    if (this.gainLeft > 1.0F / this.ratio) {
                        this.gainLeft -= Math.min(this.gainLeft - 1.0F
                                / this.ratio, (1.0F - 1.0F / this.ratio)
                                / (this.attack * format.getSampleRate() / 1000));
                    }
                }
                // The output sample is read 100 frames behind, at the centre position. The gain
                // has therefore already reacted to the 100 frames that follow it in the window.
                fin = Float
                        .intBitsToFloat(((idin3[pin3Ptr + 0] & 0xFF) << 0)
                                + ((idin3[pin3Ptr + 1] & 0xFF) << 8)
                                + ((idin3[pin3Ptr + 2] & 0xFF) << 16)
                                + ((idin3[pin3Ptr + 3] & 0xFF) << 24));

                fin *= this.gainLeft;

                // The second channel has its own level and gainRight, so the two channels are
                // limited independently of each other.
                if (channelNum > 1) {
                    db = -60;
                    if (Math.abs(fin2) > 0) {
                        db = (float) (20.0 * Math.log10(Math.abs(fmaglin2)));
                    }
                    if (db <= this.threshold) {
                        if (this.gainRight < 1.0F) {
                            this.gainRight += Math.min(1.0F - this.gainRight,
                                    0.9F / (this.release * format.getSampleRate() / 1000));
                        } else if (this.gainRight > 1.0F) {
                            this.gainRight -= Math.min(this.gainRight - 1.0F,
                                    9.0F / (this.release * format.getSampleRate() / 1000));
                        }
                    } else {
                        if (this.gainRight > 1.0F / this.ratio) {
                            this.gainRight -=
                                    Math.min(this.gainRight - 1.0F / this.ratio,
                                            (1.0F - 1.0F / this.ratio)
                                                    / (this.attack
                                                    * format.getSampleRate() / 1000));
                        }
                    }

                    fin2 = Float
                            .intBitsToFloat(((idin3[pin3Ptr + 4] & 0xFF) << 0)
                                    + ((idin3[pin3Ptr + 5] & 0xFF) << 8)
                                    + ((idin3[pin3Ptr + 6] & 0xFF) << 16)
                                    + ((idin3[pin3Ptr + 7] & 0xFF) << 24));
                    fin2 *= this.gainRight;
                }
            }

            // This pointer advances even when the gain stage was skipped. That is how the output
            // reader reaches index 0 after 100 frames on the first block.
            pin3Ptr += bytesPerSample;
            if (pin3Ptr >= left.length) {
                ++idin3Ptr;
                pin3Ptr = 0;
                if (idin3Ptr < this.history.size()) {
                    idin3 = (byte[]) this.history.get(idin3Ptr);
                } else {
                    idin3 = left.data;
                }
            }

            // Clamps to the float full-scale range of -1 to 1, then writes the bits back in place,
            // low byte first.
            fin = Math.max(Math.min(fin, 1.0F), -1);
            final int bits = Float.floatToIntBits(fin);
            left.data[dataPtr] = (byte) (((bits >>> 0) & 0xFF) >> 0);
            left.data[dataPtr + 1] = (byte) (((bits >>> 8) & 0xFF) >> 0);
            left.data[dataPtr + 2] = (byte) (((bits >>> 16) & 0xFF) >> 0);
            left.data[dataPtr + 3] = (byte) (((bits >>> 24) & 0xFF) >> 0);

            if (channelNum > 1) {
                fin2 = Math.max(Math.min(fin2, 1.0F), -1);
                final int bits2 = Float.floatToIntBits(fin2);
                left.data[dataPtr + 4] = (byte) (((bits2 >>> 0) & 0xFF) >> 0);
                left.data[dataPtr + 5] = (byte) (((bits2 >>> 8) & 0xFF) >> 0);
                left.data[dataPtr + 6] = (byte) (((bits2 >>> 16) & 0xFF) >> 0);
                left.data[dataPtr + 7] = (byte) (((bits2 >>> 24) & 0xFF) >> 0);
            }

            dataPtr += bytesPerSample;
        }
    }

    /**
     * Applies the limiter in place to 24-bit samples.
     *
     * @param left an <code>AudioBuffer</code> whose data is limited
     * @param right an <code>AudioBuffer</code> value, not used
     * @param format an <code>AudioFormat</code> format of the buffer
     */
    @Override
    public final void mix(final AudioBuffer left, AudioBuffer right,
            final AudioFormat format) {
        // Uses the same start and end gating, history and three-reader setup as render. Only the
        // sample decoding, scaling and clamping differ.
        if (left.time + left.duration < this.start) {
            return;
        }
        if ((this.end > 0.0) && (left.time > this.end)) {
            return;
        }
        if (this.enabled) {
            return;
        }

        // For 24-bit stereo this is 2 * 24 / 8 = 6 bytes per frame, and 3 for mono.
        final int bytesPerSample = format.getChannels()
                * format.getSampleSizeInBits() / 8;
        if (this.initialized == false) {
            this.initWindow();
        }

        final int channelNum = format.getChannels();
        final int half = this.lookahead / 2;
        int diff;
        float fin = 0.0F;
        float fin2 = 0.0F;
        float fmaglin = 0.0F;
        float fmaglin2 = 0.0F;
        byte idin[] = new byte[left.length];
        System.arraycopy(left.data, 0, idin, 0, left.length);
        // This is the same history list the other three methods use, so every stored block is
        // decoded with the layout this call assumes.
        this.history.add(idin);

        // Three read positions behind the newest block: the full lookahead,
        // half of it, and the delayed output position.
        int idinPtr = this.history.size() - 1;
        // Measured in bytes: 200 frames * 6 = 1200 bytes back for 24-bit stereo.
        int pinPtr = -(this.lookahead * bytesPerSample);
        for (; pinPtr < 0; pinPtr += left.length) {
            --idinPtr;
        }
        idin = null;
        if (idinPtr >= 0) {
            idin = (byte[]) this.history.get(idinPtr);
        }
        byte[] idin2 = null;
        int idin2Ptr = this.history.size() - 1;
        int pin2Ptr = -(half * bytesPerSample);
        for (; pin2Ptr < 0; pin2Ptr += left.length) {
            --idin2Ptr;
        }
        idin2 = null;
        if (idin2Ptr >= 0) {
            idin2 = (byte[]) this.history.get(idin2Ptr);
        }

        byte[] idin3 = null;
        int idin3Ptr = this.history.size() - 1;
        diff = (int) (half + (float) 0 * format.getSampleRate() / 1000);
        int pin3Ptr = -(diff * bytesPerSample);
        for (; pin3Ptr < 0; pin3Ptr += left.length) {
            --idin3Ptr;
        }
        idin3 = null;
        if (idin3Ptr >= 0) {
            idin3 = (byte[]) this.history.get(idin3Ptr);
        }

        // Same trimming as in render: the three indices move down together with each removal.
        for (; (idinPtr > 0) && (idin2Ptr > 0) && (idin3Ptr > 0); --idinPtr,
        --idin2Ptr, --idin3Ptr) {
            this.history.remove(0);
        }

        int dataPtr = 0;
        int startPinPtr = 0;
        int startIdinPtr = 0;

        while (dataPtr < left.length) {
            // The windowed sum reads ahead without moving the main read position.
            startIdinPtr = idinPtr;
            startPinPtr = pinPtr;
            fmaglin = 0.0F;
            fmaglin2 = 0.0F;
            if ((startIdinPtr >= 0) && (idin2Ptr >= 0)) {
                for (int j = 0; j < this.lookahead; ++j) {
                    if (startPinPtr >= left.length) {
                        ++startIdinPtr;
                        if (startIdinPtr < this.history.size()) {
                            idin = (byte[]) this.history.get(startIdinPtr);
                        } else {
                            idin = left.data;
                        }
                        startPinPtr = 0;
                    }

                    // Places the three little-endian bytes in the top 24 bits of an int, and the
                    // arithmetic shift right by 8 sign-extends the result. The bytes 0x00, 0x00,
                    // 0x80 decode to -8388608.
                    fin = (((idin[startPinPtr + 0] & 0xFF) << 8)
                            + ((idin[startPinPtr + 1] & 0xFF) << 16)
                            + ((idin[startPinPtr + 2] & 0xFF) << 24)) >> 8;
                    // Scales the value to roughly -1 to 1 for the detector, so the threshold is
                    // measured against full scale. The value -8388608 lands just below -1.
                    fin /= 8388607.0F;

                    fmaglin += fin * this.window[j];

                    if (channelNum > 1) {
                        // The second channel starts three bytes into the frame.
                        fin2 = (((idin[startPinPtr + 3] & 0xFF) << 8)
                                + ((idin[startPinPtr + 4] & 0xFF) << 16)
                                + ((idin[startPinPtr + 5] & 0xFF) << 24)) >> 8;
                        fin2 /= 8388607.0F;
                        fmaglin2 += fin2 * this.window[j];
                    }

                    startPinPtr += bytesPerSample;
                }
                if (idinPtr < this.history.size()) {
                    idin = (byte[]) this.history.get(idinPtr);
                } else {
                    idin = left.data;
                }

                fin = (((idin2[pin2Ptr + 0] & 0xFF) << 8)
                        + ((idin2[pin2Ptr + 1] & 0xFF) << 16)
                        + ((idin2[pin2Ptr + 2] & 0xFF) << 24)) >> 8;
                fin /= 8388607.0F;

                fmaglin = (float) Math.sqrt(fin * fin + fmaglin * fmaglin);

                if (channelNum > 1) {
                    fin2 = (((idin2[pin2Ptr + 3] & 0xFF) << 8)
                            + ((idin2[pin2Ptr + 4] & 0xFF) << 16)
                            + ((idin2[pin2Ptr + 5] & 0xFF) << 24)) >> 8;
                    fin2 /= 8388607.0F;
                    fmaglin2 = (float) Math.sqrt(fin2 * fin2 + fmaglin2
                            * fmaglin2);
                }
            }

            pinPtr += bytesPerSample;
            if (pinPtr >= left.length) {
                ++idinPtr;
                pinPtr = 0;
                if (idinPtr < this.history.size()) {
                    idin = (byte[]) this.history.get(idinPtr);
                } else {
                    idin = left.data;
                }
            }

            pin2Ptr += bytesPerSample;
            if (pin2Ptr >= left.length) {
                ++idin2Ptr;
                pin2Ptr = 0;
                if (idin2Ptr < this.history.size()) {
                    idin2 = (byte[]) this.history.get(idin2Ptr);
                } else {
                    idin2 = left.data;
                }
            }

            if (idin3Ptr >= 0) {
                float db = -60;
                if (Math.abs(fin) > 0) {
                    db = (float) (20.0 * Math.log10(Math.abs(fmaglin)));
                }
                if (db <= this.threshold) {
                    if (this.gainLeft < 1.0F) {
                        this.gainLeft += Math.min(1.0F - this.gainLeft,
                                0.9F / (this.release * format.getSampleRate() / 1000));
                    } else if (this.gainLeft > 1.0F) {
                        this.gainLeft -= Math.min(this.gainLeft - 1.0F,
                                9.0F / (this.release * format.getSampleRate() / 1000));
                    }
                } else {
                    if (this.gainLeft > 1.0F / this.ratio) {
                        this.gainLeft -= Math.min(this.gainLeft - 1.0F
                                / this.ratio, (1.0F - 1.0F / this.ratio)
                                / (this.attack * format.getSampleRate() / 1000));
                    }
                }
                // Unlike the detector samples, the output sample stays in integer units, so the
                // gain scales a value in the 24-bit range.
                fin = (((idin3[pin3Ptr + 0] & 0xFF) << 8)
                        + ((idin3[pin3Ptr + 1] & 0xFF) << 16)
                        + ((idin3[pin3Ptr + 2] & 0xFF) << 24)) >> 8;

                fin *= this.gainLeft;

                if (channelNum > 1) {
                    db = -60;
                    if (Math.abs(fin2) > 0) {
                        db = (float) (20.0 * Math.log10(Math.abs(fmaglin2)));
                    }
                    if (db <= this.threshold) {
                        if (this.gainRight < 1.0F) {
                            this.gainRight += Math.min(1.0F - this.gainRight,
                                    0.9F / (this.release * format.getSampleRate() / 1000));
                        } else if (this.gainRight > 1.0F) {
                            this.gainRight -= Math.min(this.gainRight - 1.0F,
                                    9.0F / (this.release * format.getSampleRate() / 1000));
                        }
                    } else {
                        if (this.gainRight > 1.0F / this.ratio) {
                            this.gainRight -=
                                    Math.min(this.gainRight - 1.0F / this.ratio,
                                            (1.0F - 1.0F / this.ratio)
                                                    / (this.attack
                                                    * format.getSampleRate() / 1000));
                        }
                    }

                    fin2 = (((idin3[pin3Ptr + 3] & 0xFF) << 8)
                            + ((idin3[pin3Ptr + 4] & 0xFF) << 16)
                            + ((idin3[pin3Ptr + 5] & 0xFF) << 24)) >> 8;
                    fin2 *= this.gainRight;
                }
            }

            pin3Ptr += bytesPerSample;
            if (pin3Ptr >= left.length) {
                ++idin3Ptr;
                pin3Ptr = 0;
                if (idin3Ptr < this.history.size()) {
                    idin3 = (byte[]) this.history.get(idin3Ptr);
                } else {
                    idin3 = left.data;
                }
            }

            // Clamps to ±8388607 and writes the low three bytes of the truncated int, low byte
            // first. A negative value keeps its two's-complement bits; for example, -1 writes
            // 0xFF, 0xFF, 0xFF.
            fin = Math.max(Math.min(fin, 8388607.0F), -8388607.0F);
            left.data[dataPtr + 0] = (byte) (((int) fin >>> 0) & 0xFF);
            left.data[dataPtr + 1] = (byte) (((int) fin >>> 8) & 0xFF);
            left.data[dataPtr + 2] = (byte) (((int) fin >>> 16) & 0xFF);

            if (channelNum > 1) {
                fin2 = Math.max(Math.min(fin2, 8388607.0F), -8388607.0F);
                // The second channel is written to bytes 3 to 5 of the frame.
                left.data[dataPtr + 3] = (byte) (((int) fin2 >>> 0) & 0xFF);
                left.data[dataPtr + 4] = (byte) (((int) fin2 >>> 8) & 0xFF);
                left.data[dataPtr + 5] = (byte) (((int) fin2 >>> 16) & 0xFF);
            }

            dataPtr += bytesPerSample;
        }
    }

    /**
     * Applies the limiter in place to 16-bit samples.
     *
     * @param left an <code>AudioBuffer</code> whose data is limited
     * @param right an <code>AudioBuffer</code> value, not used
     * @param format an <code>AudioFormat</code> format of the buffer
     */
    @Override
    public final void process(final AudioBuffer left, AudioBuffer right,
            final AudioFormat format) {
        if (left.time + left.duration < this.start) {
            return;
        }
        if ((this.end > 0.0) && (left.time > this.end)) {
            return;
        }
        if (this.enabled) {
            return;
        }

        // Four bytes per frame for 16-bit stereo, two for mono.
        final int bytesPerSample = format.getChannels()
                * format.getSampleSizeInBits() / 8;
        if (this.initialized == false) {
            this.initWindow();
        }

        final int channelNum = format.getChannels();
        final int half = this.lookahead / 2;
        int diff;
        float fin = 0.0F;
        float fin2 = 0.0F;
        float fmaglin = 0.0F;
        float fmaglin2 = 0.0F;
        byte idin[] = new byte[left.length];
        System.arraycopy(left.data, 0, idin, 0, left.length);
        // The copy is added before any reading, so the newest history entry always holds this
        // block's unprocessed input.
        this.history.add(idin);

        // Three read positions behind the newest block: the full lookahead,
        // half of it, and the delayed output position.
        int idinPtr = this.history.size() - 1;
        // 200 frames is 800 bytes back for 16-bit stereo. With a 4096-byte block, the window
        // starts at byte 3296 of the previous block.
        int pinPtr = -(this.lookahead * bytesPerSample);
        for (; pinPtr < 0; pinPtr += left.length) {
            --idinPtr;
        }
        idin = null;
        if (idinPtr >= 0) {
            idin = (byte[]) this.history.get(idinPtr);
        }
        byte[] idin2 = null;
        int idin2Ptr = this.history.size() - 1;
        int pin2Ptr = -(half * bytesPerSample);
        for (; pin2Ptr < 0; pin2Ptr += left.length) {
            --idin2Ptr;
        }
        idin2 = null;
        if (idin2Ptr >= 0) {
            idin2 = (byte[]) this.history.get(idin2Ptr);
        }

        byte[] idin3 = null;
        int idin3Ptr = this.history.size() - 1;
        diff = (int) (half + (float) 0 * format.getSampleRate() / 1000);
        int pin3Ptr = -(diff * bytesPerSample);
        for (; pin3Ptr < 0; pin3Ptr += left.length) {
            --idin3Ptr;
        }
        idin3 = null;
        if (idin3Ptr >= 0) {
            idin3 = (byte[]) this.history.get(idin3Ptr);
        }

        // The loop stops as soon as any index reaches 0. With 400-byte stereo blocks, the window
        // reader needs two blocks back, so three blocks stay in the history after trimming.
        for (; (idinPtr > 0) && (idin2Ptr > 0) && (idin3Ptr > 0); --idinPtr,
        --idin2Ptr, --idin3Ptr) {
            this.history.remove(0);
        }

        int dataPtr = 0;
        int startPinPtr = 0;
        int startIdinPtr = 0;

        while (dataPtr < left.length) {
            // The windowed sum reads ahead without moving the main read position.
            startIdinPtr = idinPtr;
            startPinPtr = pinPtr;
            fmaglin = 0.0F;
            fmaglin2 = 0.0F;
            if ((startIdinPtr >= 0) && (idin2Ptr >= 0)) {
                for (int j = 0; j < this.lookahead; ++j) {
                    if (startPinPtr >= left.length) {
                        ++startIdinPtr;
                        if (startIdinPtr < this.history.size()) {
                            idin = (byte[]) this.history.get(startIdinPtr);
                        } else {
                            idin = left.data;
                        }
                        startPinPtr = 0;
                    }

                    // Reads two bytes, low first, and casts to short to sign-extend. The bytes
                    // 0x00, 0x80 give -32768.
                    fin = (short) (((idin[startPinPtr + 0] & 0xFF) << 0)
                            + ((idin[startPinPtr + 1] & 0xFF) << 8));
                    // Scaled by 1/32767 for the detector, so positive full scale is 1.0. A centre
                    // of 26000 with a zero filtered sum gives about 0.7935, or -2.01 dB, just
                    // under the default threshold.
                    fin /= 32767.0F;

                    fmaglin += fin * this.window[j];

                    if (channelNum > 1) {
                        fin2 = (short) (((idin[startPinPtr + 2] & 0xFF) << 0)
                                + ((idin[startPinPtr + 3] & 0xFF) << 8));
                        fin2 /= 32767.0F;
                        fmaglin2 += fin2 * this.window[j];
                    }

                    startPinPtr += bytesPerSample;
                }
                if (idinPtr < this.history.size()) {
                    idin = (byte[]) this.history.get(idinPtr);
                } else {
                    idin = left.data;
                }

                fin = (short) (((idin2[pin2Ptr + 0] & 0xFF) << 0) + ((idin2[pin2Ptr + 1] & 0xFF) << 8));
                fin /= 32767.0F;

                fmaglin = (float) Math.sqrt(fin * fin + fmaglin * fmaglin);

                if (channelNum > 1) {
                    fin2 = (short) (((idin2[pin2Ptr + 2] & 0xFF) << 0) + ((idin2[pin2Ptr + 3] & 0xFF) << 8));
                    fin2 /= 32767.0F;
                    fmaglin2 = (float) Math.sqrt(fin2 * fin2 + fmaglin2
                            * fmaglin2);
                }
            }

            pinPtr += bytesPerSample;
            if (pinPtr >= left.length) {
                ++idinPtr;
                pinPtr = 0;
                if (idinPtr < this.history.size()) {
                    idin = (byte[]) this.history.get(idinPtr);
                } else {
                    idin = left.data;
                }
            }

            pin2Ptr += bytesPerSample;
            if (pin2Ptr >= left.length) {
                ++idin2Ptr;
                pin2Ptr = 0;
                if (idin2Ptr < this.history.size()) {
                    idin2 = (byte[]) this.history.get(idin2Ptr);
                } else {
                    idin2 = left.data;
                }
            }

            if (idin3Ptr >= 0) {
                float db = -60;
                if (Math.abs(fin) > 0) {
                    db = (float) (20.0 * Math.log10(Math.abs(fmaglin)));
                }
                // Each branch moves the gain by at most one step per frame, so a single loud frame
                // changes it by at most the attack step.
                if (db <= this.threshold) {
                    if (this.gainLeft < 1.0F) {
                        this.gainLeft += Math.min(1.0F - this.gainLeft,
                                0.9F / (this.release * format.getSampleRate() / 1000));
                    } else if (this.gainLeft > 1.0F) {
                        this.gainLeft -= Math.min(this.gainLeft - 1.0F,
                                9.0F / (this.release * format.getSampleRate() / 1000));
                    }
                } else {
                    if (this.gainLeft > 1.0F / this.ratio) {
                        this.gainLeft -= Math.min(this.gainLeft - 1.0F
                                / this.ratio, (1.0F - 1.0F / this.ratio)
                                / (this.attack * format.getSampleRate() / 1000));
                    }
                }
                // The output sample is read raw in integer units. For example, a gain of 0.5 turns
                // 20000 into 10000.0.
                fin = (short) (((idin3[pin3Ptr + 0] & 0xFF) << 0) + ((idin3[pin3Ptr + 1] & 0xFF) << 8));

                fin *= this.gainLeft;

                if (channelNum > 1) {
                    db = -60;
                    if (Math.abs(fin2) > 0) {
                        db = (float) (20.0 * Math.log10(Math.abs(fmaglin2)));
                    }
                    if (db <= this.threshold) {
                        if (this.gainRight < 1.0F) {
                            this.gainRight += Math.min(1.0F - this.gainRight,
                                    0.9F / (this.release * format.getSampleRate() / 1000));
                        } else if (this.gainRight > 1.0F) {
                            this.gainRight -= Math.min(this.gainRight - 1.0F,
                                    9.0F / (this.release * format.getSampleRate() / 1000));
                        }
                    } else {
                        if (this.gainRight > 1.0F / this.ratio) {
                            this.gainRight -=
                                    Math.min(this.gainRight - 1.0F / this.ratio,
                                            (1.0F - 1.0F / this.ratio)
                                                    / (this.attack
                                                    * format.getSampleRate() / 1000));
                        }
                    }

                    fin2 = (short) (((idin3[pin3Ptr + 2] & 0xFF) << 0) + ((idin3[pin3Ptr + 3] & 0xFF) << 8));
                    fin2 *= this.gainRight;
                }
            }

            pin3Ptr += bytesPerSample;
            if (pin3Ptr >= left.length) {
                ++idin3Ptr;
                pin3Ptr = 0;
                if (idin3Ptr < this.history.size()) {
                    idin3 = (byte[]) this.history.get(idin3Ptr);
                } else {
                    idin3 = left.data;
                }
            }

            // Clamps to the signed 16-bit range. The int cast truncates toward zero, so 10000.7 is
            // written as 10000, low byte then high byte.
            fin = Math.max(Math.min(fin, 32767.0F), -32768);
            left.data[dataPtr + 0] = (byte) (((int) fin >>> 0) & 0xFF);
            left.data[dataPtr + 1] = (byte) (((int) fin >>> 8) & 0xFF);

            if (channelNum > 1) {
                fin2 = Math.max(Math.min(fin2, 32767.0F), -32768);
                left.data[dataPtr + 2] = (byte) (((int) fin2 >>> 0) & 0xFF);
                left.data[dataPtr + 3] = (byte) (((int) fin2 >>> 8) & 0xFF);
            }

            dataPtr += bytesPerSample;
        }
    }

    /**
     * Applies the limiter in place to 8-bit unsigned samples.
     *
     * @param left an <code>AudioBuffer</code> whose data is limited
     * @param right an <code>AudioBuffer</code> value, not used
     * @param format an <code>AudioFormat</code> format of the buffer
     */
    @Override
    public final void prepare(final AudioBuffer left, AudioBuffer right,
            final AudioFormat format) {
        if (left.time + left.duration < this.start) {
            return;
        }
        if ((this.end > 0.0) && (left.time > this.end)) {
            return;
        }
        if (this.enabled) {
            return;
        }

        // One byte per channel: mono frames are 1 byte and stereo frames are 2.
        final int bytesPerSample = format.getChannels()
                * format.getSampleSizeInBits() / 8;
        if (this.initialized == false) {
            this.initWindow();
        }

        final int channelNum = format.getChannels();
        final int half = this.lookahead / 2;
        int diff;
        float fin = 0.0F;
        float fin2 = 0.0F;
        float fmaglin = 0.0F;
        float fmaglin2 = 0.0F;
        byte idin[] = new byte[left.length];
        System.arraycopy(left.data, 0, idin, 0, left.length);
        this.history.add(idin);

        // Three read positions behind the newest block: the full lookahead,
        // half of it, and the delayed output position.
        int idinPtr = this.history.size() - 1;
        int pinPtr = -(this.lookahead * bytesPerSample);
        for (; pinPtr < 0; pinPtr += left.length) {
            --idinPtr;
        }
        idin = null;
        if (idinPtr >= 0) {
            idin = (byte[]) this.history.get(idinPtr);
        }
        byte[] idin2 = null;
        int idin2Ptr = this.history.size() - 1;
        int pin2Ptr = -(half * bytesPerSample);
        for (; pin2Ptr < 0; pin2Ptr += left.length) {
            --idin2Ptr;
        }
        idin2 = null;
        if (idin2Ptr >= 0) {
            idin2 = (byte[]) this.history.get(idin2Ptr);
        }

        byte[] idin3 = null;
        int idin3Ptr = this.history.size() - 1;
        // The output delay of 100 frames is 100 bytes back for 8-bit mono.
        diff = (int) (half + (float) 0 * format.getSampleRate() / 1000);
        int pin3Ptr = -(diff * bytesPerSample);
        for (; pin3Ptr < 0; pin3Ptr += left.length) {
            --idin3Ptr;
        }
        idin3 = null;
        if (idin3Ptr >= 0) {
            idin3 = (byte[]) this.history.get(idin3Ptr);
        }

        for (; (idinPtr > 0) && (idin2Ptr > 0) && (idin3Ptr > 0); --idinPtr,
        --idin2Ptr, --idin3Ptr) {
            this.history.remove(0);
        }

        int dataPtr = 0;
        int startPinPtr = 0;
        int startIdinPtr = 0;

        while (dataPtr < left.length) {
            // The windowed sum reads ahead without moving the main read position.
            startIdinPtr = idinPtr;
            startPinPtr = pinPtr;
            fmaglin = 0.0F;
            fmaglin2 = 0.0F;
            // Until both the window start and the centre are inside the history, fin and fin2 keep
            // the values from the last detector pass.
            if ((startIdinPtr >= 0) && (idin2Ptr >= 0)) {
                for (int j = 0; j < this.lookahead; ++j) {
                    if (startPinPtr >= left.length) {
                        ++startIdinPtr;
                        if (startIdinPtr < this.history.size()) {
                            idin = (byte[]) this.history.get(startIdinPtr);
                        } else {
                            idin = left.data;
                        }
                        startPinPtr = 0;
                    }

                    // Removes the unsigned offset: byte 0x80 is the zero level, 0xFF gives 127 and
                    // 0x00 gives -128. The value is then divided by 127 for the detector.
                    fin = (idin[startPinPtr] & 0xFF) - 128;
                    fin /= 127.0F;

                    fmaglin += fin * this.window[j];

                    if (channelNum > 1) {
                        // The second channel is the next byte of the frame.
                        fin2 = (idin[startPinPtr + 1] & 0xFF) - 128;
                        fin2 /= 127.0F;

                        fmaglin2 += fin2 * this.window[j];
                    }

                    startPinPtr += bytesPerSample;
                }
                if (idinPtr < this.history.size()) {
                    idin = (byte[]) this.history.get(idinPtr);
                } else {
                    idin = left.data;
                }

                fin = (idin2[pin2Ptr + 0] & 0xFF) - 128;
                fin /= 127.0F;

                fmaglin = (float) Math.sqrt(fin * fin + fmaglin * fmaglin);

                if (channelNum > 1) {
                    fin2 = (idin2[pin2Ptr + 1] & 0xFF) - 128;
                    fin2 /= 127.0F;
                    fmaglin2 = (float) Math.sqrt(fin2 * fin2 + fmaglin2
                            * fmaglin2);
                }
            }

            pinPtr += bytesPerSample;
            if (pinPtr >= left.length) {
                ++idinPtr;
                pinPtr = 0;
                if (idinPtr < this.history.size()) {
                    idin = (byte[]) this.history.get(idinPtr);
                } else {
                    idin = left.data;
                }
            }

            pin2Ptr += bytesPerSample;
            if (pin2Ptr >= left.length) {
                ++idin2Ptr;
                pin2Ptr = 0;
                if (idin2Ptr < this.history.size()) {
                    idin2 = (byte[]) this.history.get(idin2Ptr);
                } else {
                    idin2 = left.data;
                }
            }

            if (idin3Ptr >= 0) {
                float db = -60;
                if (Math.abs(fin) > 0) {
                    db = (float) (20.0 * Math.log10(Math.abs(fmaglin)));
                }
                if (db <= this.threshold) {
                    if (this.gainLeft < 1.0F) {
                        this.gainLeft += Math.min(1.0F - this.gainLeft,
                                0.9F / (this.release * format.getSampleRate() / 1000));
                    } else if (this.gainLeft > 1.0F) {
                        this.gainLeft -= Math.min(this.gainLeft - 1.0F,
                                9.0F / (this.release * format.getSampleRate() / 1000));
                    }
                } else {
                    if (this.gainLeft > 1.0F / this.ratio) {
                        this.gainLeft -= Math.min(this.gainLeft - 1.0F
                                / this.ratio, (1.0F - 1.0F / this.ratio)
                                / (this.attack * format.getSampleRate() / 1000));
                    }
                }
                // The output value stays in the signed range -128 to 127 while the gain is
                // applied.
                fin = (idin3[pin3Ptr + 0] & 0xFF) - 128;

                fin *= this.gainLeft;

                if (channelNum > 1) {
                    db = -60;
                    if (Math.abs(fin2) > 0) {
                        db = (float) (20.0 * Math.log10(Math.abs(fmaglin2)));
                    }
                    if (db <= this.threshold) {
                        if (this.gainRight < 1.0F) {
                            this.gainRight += Math.min(1.0F - this.gainRight,
                                    0.9F / (this.release * format.getSampleRate() / 1000));
                        } else if (this.gainRight > 1.0F) {
                            this.gainRight -= Math.min(this.gainRight - 1.0F,
                                    9.0F / (this.release * format.getSampleRate() / 1000));
                        }
                    } else {
                        if (this.gainRight > 1.0F / this.ratio) {
                            this.gainRight -=
                                    Math.min(this.gainRight - 1.0F / this.ratio,
                                            (1.0F - 1.0F / this.ratio)
                                                    / (this.attack
                                                    * format.getSampleRate() / 1000));
                        }
                    }

                    fin2 = (idin3[pin3Ptr + 1] & 0xFF) - 128;
                    fin2 *= this.gainRight;
                }
            }

            pin3Ptr += bytesPerSample;
            if (pin3Ptr >= left.length) {
                ++idin3Ptr;
                pin3Ptr = 0;
                if (idin3Ptr < this.history.size()) {
                    idin3 = (byte[]) this.history.get(idin3Ptr);
                } else {
                    idin3 = left.data;
                }
            }

            // Clamps to -128..127 and restores the offset, so -64 is stored as 64. The 0.0 written
            // during the warm-up after a reset is stored as 128.
            fin = Math.max(Math.min(fin, 127.0F), -128);
            left.data[dataPtr] = (byte) ((int) (fin + 128) & 0xFF);

            if (channelNum > 1) {
                fin2 = Math.max(Math.min(fin2, 127.0F), -128);
                left.data[dataPtr + 1] = (byte) ((int) (fin2 + 128) & 0xFF);
            }

            dataPtr += bytesPerSample;
        }
    }

    /**
     * Sets the lookahead and fills the window buffer.
     */
    private void initWindow() {
        // The lookahead is a fixed 200 frames at any sample rate, so the delay in time varies: the
        // 100-frame output delay is about 2.27 ms at 44100 Hz.
        this.lookahead = 200;
        // Allocates the array when it is missing or has a different length, so window.length
        // always equals the lookahead that the detector loops index by.
        if (this.window == null) {
            this.window = new float[this.lookahead];
        }
        if (this.window.length != this.lookahead) {
            this.window = new float[this.lookahead];
        }
        // The detector weights come from BeatSettings.fillHalfBand. They are computed once here
        // and reused by every block until the instance is recreated.
        BeatSettings.fillHalfBand(this.window);
        // The flag is set last, so an exception while filling leaves it false and the next block
        // retries the setup.
        this.initialized = true;
    }
}
