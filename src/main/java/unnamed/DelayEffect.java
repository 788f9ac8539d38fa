/*
 * Applies a feed-forward echo to interleaved PCM audio, mixing into each channel a copy of that
 * channel from an earlier point, with a separate delay, gain and sign per side. The processing
 * entry points each handle one sample encoding (32-bit float, 24-bit, 16-bit and unsigned 8-bit);
 * each one appends an unprocessed copy of the incoming chunk to the inherited items list, finds
 * where the delayed left and right samples sit in that history, trims chunks neither side still
 * needs, then rewrites the caller's buffer in place. Because reading back steps one buffer length
 * per stored chunk, successive calls need to pass equal-length chunks in playback order. The seven
 * settings are saved and restored in one fixed order through three write/read pairs, and init
 * copies the left settings onto the right.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.sound.sampled.AudioFormat;

/**
 * Per-side settings are the fields at the bottom; items, start, end, looping and enabled are
 * reached through super, while rate, depth, mode, visible, owner and the two envelopes are used
 * here but not declared here.
 */
public final class DelayEffect extends BasicTrack implements Track3
{
    public DelayEffect(boolean flag)
    {
        // Zero delays mean the left side first reads back its own current dry sample, and gains of
        // 1 pass the delayed sample through at full depth.
        super("Delay", (byte)0, flag);
        delayLeft = 0.0F;
        delayRight = 0.0F;
        gainLeft = 1.0F;
        gainRight = 1.0F;
        mode2 = 0;
    }

    @Override
    public final void init()
    {
        // readExtra clears visible when the two sides differ, and clear re-runs this method
        // whenever visible is set, so at those points a set visible flag comes with matching left
        // and right settings.
        super.setVisible(true);
        delayRight = delayLeft;
        invertRight = invertLeft;
        gainRight = gainLeft;
    }

    @Override
    public final void copyFrom(Track3 track3)
    {
        // The base class copies its share first; the cast then throws ClassCastException unless
        // the argument is a DelayEffect, and all seven settings including mode2 are taken from it.
        super.copyFrom(track3);
        DelayEffect delayeffect = (DelayEffect)track3;
        delayLeft = delayeffect.delayLeft;
        delayRight = delayeffect.delayRight;
        invertLeft = delayeffect.invertLeft;
        invertRight = delayeffect.invertRight;
        gainLeft = delayeffect.gainLeft;
        gainRight = delayeffect.gainRight;
        mode2 = delayeffect.mode2;
    }

    @Override
    public final boolean isSilent()
    {
        // Returns true exactly when the history list holds at least one stored chunk, which is the
        // case after any processing call that got past its time checks.
        if(items.size() > 0)
            return true;
        else
            return false;
    }

    @Override
    public final void clear()
    {
        // The base reset runs first, then the right side is re-linked to the left only when
        // visible is set.
        super.clear();
        if(visible)
            init();
    }

    @Override
    public final boolean writeObjectState(ObjectOutputStream objectoutputstream)
    {
        // Nothing of this class is written if the base state fails; readObjectState must consume
        // the same seven values in this same order.
        if(!super.writeObjectState(objectoutputstream))
            return false;
        try
        {
            objectoutputstream.writeFloat(delayLeft);
            objectoutputstream.writeFloat(delayRight);
            objectoutputstream.writeBoolean(invertLeft);
            objectoutputstream.writeBoolean(invertRight);
            objectoutputstream.writeFloat(gainLeft);
            objectoutputstream.writeFloat(gainRight);
            objectoutputstream.writeByte(mode2);
            return true;
        }
        catch(IOException _ex)
        {
            // An IOException can leave some of the seven values already written, so the stream
            // holds a partial record.
            return false;
        }
    }

    @Override
    public final boolean writeExtra(ObjectOutputStream objectoutputstream)
    {
        // Same seven values and order as the other writers, but with no base state in front;
        // readExtra is the matching reader.
        try
        {
            objectoutputstream.writeFloat(delayLeft);
            objectoutputstream.writeFloat(delayRight);
            objectoutputstream.writeBoolean(invertLeft);
            objectoutputstream.writeBoolean(invertRight);
            objectoutputstream.writeFloat(gainLeft);
            objectoutputstream.writeFloat(gainRight);
            objectoutputstream.writeByte(mode2);
            return true;
        }
        catch(IOException _ex)
        {
            return false;
        }
    }

    @Override
    public final boolean writeTo(TempFile datastream)
    {
        // Base data goes first, then the same seven-value layout; readFrom reads it back in the
        // same sequence.
        if(!super.writeTo(datastream))
        {
            return false;
        } else
        {
            try
            {
                datastream.writeFloat(delayLeft);
                datastream.writeFloat(delayRight);
                datastream.writeBoolean(invertLeft);
                datastream.writeBoolean(invertRight);
                datastream.writeFloat(gainLeft);
                datastream.writeFloat(gainRight);
                datastream.writeByte(mode2);
                return true;
            }
            catch(IOException _ex)
            {
                return false;
            }
        }
    }

    @Override
    public final boolean readObjectState(ObjectInputStream objectinputstream)
    {
        // Fields read before an IOException keep their new values while the rest keep their old
        // ones.
        if(!super.readObjectState(objectinputstream))
            return false;
        try
        {
            delayLeft = objectinputstream.readFloat();
            delayRight = objectinputstream.readFloat();
            invertLeft = objectinputstream.readBoolean();
            invertRight = objectinputstream.readBoolean();
            gainLeft = objectinputstream.readFloat();
            gainRight = objectinputstream.readFloat();
            mode2 = objectinputstream.readByte();
            return true;
        }
        catch(IOException _ex)
        {
            return false;
        }
    }

    @Override
    public final boolean readExtra(ObjectInputStream objectinputstream)
    {
        try
        {
            // Reads the writeExtra layout with no base state before it.
            delayLeft = objectinputstream.readFloat();
            delayRight = objectinputstream.readFloat();
            invertLeft = objectinputstream.readBoolean();
            invertRight = objectinputstream.readBoolean();
            gainLeft = objectinputstream.readFloat();
            gainRight = objectinputstream.readFloat();
            mode2 = objectinputstream.readByte();
            // mode2 takes no part in this test. Example: delayLeft 0.25 and delayRight 0.30
            // differ, so visible becomes false; matching sides leave visible as it was.
            if(delayLeft != delayRight || invertLeft != invertRight || gainLeft != gainRight)
                visible = false;
            return true;
        }
        catch(IOException _ex)
        {
            return false;
        }
    }

    @Override
    public final boolean readFrom(TempFile datastream)
    {
        if(!super.readFrom(datastream))
            return false;
        try
        {
            delayLeft = datastream.readFloat();
            delayRight = datastream.readFloat();
            invertLeft = datastream.readBoolean();
            invertRight = datastream.readBoolean();
            gainLeft = datastream.readFloat();
            gainRight = datastream.readFloat();
            mode2 = datastream.readByte();
        }
        catch(IOException _ex)
        {
            return false;
        }
        // The update call runs only after all seven values were read, and is skipped when owner is
        // null.
        if(owner != null)
            owner.update();
        return true;
    }

    // 32-bit float samples
    @Override
    public final void render(AudioBuffer audiobuffer, AudioBuffer _anotherAudioBuffer, AudioFormat audioformat)
    {
        // Handles little-endian 32-bit float frames; the second buffer is never read. A buffer
        // that ends before start is skipped entirely, with no history copy stored, and the next
        // test does the same when a positive end precedes the buffer's time.
        if(((AudioBuffer) (audiobuffer)).time + (double)((AudioBuffer) (audiobuffer)).duration < super.start)
            return;
        if(super.end > 0.0D && ((AudioBuffer) (audiobuffer)).time > super.end)
            return;
        // Frame size in bytes; for stereo 32-bit it is 2 * 32 / 8 = 8, with the left sample in
        // bytes 0-3 and the right in bytes 4-7.
        int i = (audioformat.getChannels()  * audioformat.getSampleSizeInBits()) / 8;
        int j = audioformat.getChannels();
        float f = audioformat.getSampleRate();
        // These multipliers stay 1 unless looping is set, in which case each frame overwrites them
        // from the envelopes.
        float f1 = 1.0F;
        float f2 = 1.0F;
        // The copy is taken before the in-place rewrite below, so the history holds unprocessed
        // input and the echo is of the dry signal, never of earlier output.
        byte abyte0[] = new byte[((AudioBuffer) (audiobuffer)).length];
        System.arraycopy(((AudioBuffer) (audiobuffer)).data, 0, abyte0, 0, ((AudioBuffer) (audiobuffer)).length);
        super.items.add(abyte0);
        // locate the buffered chunk and offset holding the delayed left sample
        int i1 = super.items.size() - 1;
        int l;
        // The delay in seconds becomes a byte count rounded down to a whole frame. Example: 0.5 s
        // at 44100 Hz with 8-byte frames gives 176400 bytes, already a multiple of 8.
        for(l = (int)(delayLeft * (float)audioformat.getSampleRate() * (float)i) ; l > 0 && l % i != 0; l--);
        int k = -Math.max(l, 0);
        // Each step back moves one stored chunk older. With 8192-byte buffers, 176400 needs 22
        // steps: k ends at 3824 and i1 at the newest index minus 22; with fewer than 23 chunks
        // stored i1 goes negative and the left side has no delayed data yet. A zero delay skips
        // the loop, leaving i1 on the fresh copy.
        for(; k < 0; i1--)
            k += ((AudioBuffer) (audiobuffer)).length;

        byte abyte1[] = null;
        // abyte1 stays null while i1 is negative; the per-frame code checks i1 before touching it.
        if(i1 >= 0)
            abyte1 = (byte[])super.items.get(i1);
        // same for the right channel, which starts half a frame in
        int j1 = super.items.size() - 1;
        int i2;
        // Rounding stops on a remainder of half a frame so the read lands on a right sample.
        // Example: 176400 has remainder 0 with 8-byte frames, so it drops to 176396, and after 22
        // chunk steps j2 is 3828, the right half of a frame.
        for(i2 = (int)(delayRight * (float)audioformat.getSampleRate() * (float)i) ; i2 > 0 && i2 % i != i / 2; i2--);
        // When the rounding reaches zero, Math.max still sets the start half a frame back, so the
        // offset sits on a right-sample position.
        int j2 = -Math.max(i2, i / 2);
        for(; j2 < 0; j1--)
            j2 += ((AudioBuffer) (audiobuffer)).length;

        byte abyte2[] = null;
        if(j1 >= 0)
            abyte2 = (byte[])super.items.get(j1);
        // This is the caller's own array; every processed frame is written back into it.
        byte abyte3[] = ((AudioBuffer) (audiobuffer)).data;
        // drop chunks no longer needed by either channel
        for(; i1 > 0 && j1 > 0; j1--)
        {
            // Removing the head shifts every stored index down by one, hence i1 is reduced along
            // with j1. abyte1 and abyte2 already hold their arrays, so they stay valid. The loop
            // stops once either index reaches 0, leaving the oldest chunk still needed by either
            // side at the head.
            super.items.remove(0);
            i1--;
        }

        // k1 is the byte offset of the current frame in the caller's buffer.
        for(int k1 = 0; k1 < abyte3.length; k1 += i)
        {
            // Frame time is buffer time plus k1 / (rate * frame size); for 8-byte frames at 44100
            // Hz, k1 = 88200 is 0.25 s in. Frames outside start..end are left untouched, and a
            // negative end means no upper bound.
            if(((AudioBuffer) (audiobuffer)).time + (double)k1 / (double)(audioformat.getSampleRate() * i) >= super.start
                    && (super.end < 0.0D || ((AudioBuffer) (audiobuffer)).time + (double)k1 / (double)(audioformat.getSampleRate() * i) <= super.end))
            {
                double d = ((AudioBuffer) (audiobuffer)).time + (double)k1 / (double)(i * f);
                // f1 then scales the current sample and f2 the delayed one, both sampled at the
                // frame's time d.
                if(super.looping)
                {
                    f1 = (float)volumeEnvelope.valueAt(d);
                    f2 = (float)pitchEnvelope.valueAt(d);
                }
                // The left side is processed unless mode is 2 with more than one channel; mono
                // audio always takes this branch.
                if(mode != 2 || j == 1)
                {
                    // Bytes are assembled low byte first into IEEE float bits.
                    float f4 = Float.intBitsToFloat(((abyte3[k1 + 3] & 0xff) << 24) + ((abyte3[k1 + 2] & 0xff) << 16) + ((abyte3[k1 + 1] & 0xff) << 8) + (abyte3[k1] & 0xff));
                    // Warm-up before enough history exists: k keeps counting forward, and each
                    // full buffer length it passes moves the read position one chunk newer, until
                    // i1 reaches the oldest stored chunk.
                    if(i1 < 0 && k >= abyte3.length)
                    {
                        k -= abyte3.length;
                        if(++i1 >= 0)
                            abyte1 = (byte[])super.items.get(i1);
                    }
                    // Mixing runs only while enabled is false; with no history reached yet the
                    // sample is only scaled by rate and f1, and when enabled is true the sample is
                    // written back unchanged.
                    if(i1 >= 0 && !super.enabled)
                    {
                        // Reaching the end of the current chunk moves to the next newer one;
                        // offsets stay frame-aligned, so k restarts at 0.
                        if(k >= abyte1.length)
                        {
                            i1++;
                            abyte1 = (byte[])super.items.get(i1);
                            k = 0;
                        }
                        float f5 = Float.intBitsToFloat(((abyte1[k + 3] & 0xff) << 24) + ((abyte1[k + 2] & 0xff) << 16) + ((abyte1[k + 1] & 0xff) << 8) + (abyte1[k] & 0xff));
                        // Result is dry * rate * f1 plus or minus delayed * gainLeft * depth * f2,
                        // clamped to -1..1. Example with all multipliers 1: 0.8 + 0.6 = 1.4
                        // becomes 1.0, while the inverted form gives 0.8 - 0.6 = 0.2.
                        if(invertLeft)
                            f4 = Math.min(Math.max(f4 * rate * f1 - f5 * gainLeft * depth * f2, -1F), 1.0F);
                        else
                            f4 = Math.min(Math.max(f4 * rate * f1 + f5 * gainLeft * depth * f2, -1F), 1.0F);
                    }
                    else if(!super.enabled)
                        f4 = Math.min(Math.max(f4 * rate * f1, -1F), 1.0F);
                    // Float bits go back low byte first, matching the decode above.
                    int l1 = Float.floatToIntBits(f4);
                    abyte3[k1] = (byte)l1;
                    abyte3[k1 + 1] = (byte)(l1 >>> 8);
                    abyte3[k1 + 2] = (byte)(l1 >>> 16);
                    abyte3[k1 + 3] = (byte)(l1 >>> 24);
                }
                // The right side runs only with more than one channel and when mode is not 1,
                // reading bytes 4-7 of the frame.
                if(mode != 1 && j > 1)
                {
                    float f6 = Float.intBitsToFloat(((abyte3[k1 + 7] & 0xff) << 24) + ((abyte3[k1 + 6] & 0xff) << 16) + ((abyte3[k1 + 5] & 0xff) << 8) + (abyte3[k1 + 4] & 0xff));
                    // Same warm-up stepping as the left side, driven by j1 and j2.
                    if(j1 < 0 && j2 >= abyte3.length)
                    {
                        j2 -= abyte3.length;
                        if(++j1 >= 0)
                            abyte2 = (byte[])super.items.get(j1);
                    }
                    if(j1 >= 0 && !super.enabled)
                    {
                        // A new chunk restarts at half a frame, the right sample of its first
                        // frame, instead of at 0.
                        if(j2 >= abyte2.length)
                        {
                            j1++;
                            abyte2 = (byte[])super.items.get(j1);
                            j2 = i / 2;
                        }
                        float f7 = Float.intBitsToFloat(((abyte2[j2 + 3] & 0xff) << 24) + ((abyte2[j2 + 2] & 0xff) << 16) + ((abyte2[j2 + 1] & 0xff) << 8) + (abyte2[j2] & 0xff));
                        if(invertRight)
                            f6 = Math.min(Math.max(f6 * rate * f1 - f7 * gainRight * depth * f2, -1F), 1.0F);
                        else
                            f6 = Math.min(Math.max(f6 * rate * f1 + f7 * gainRight * depth * f2, -1F), 1.0F);
                    }
                    else if(!super.enabled)
                        f6 = Math.min(Math.max(f6 * rate * f1, -1F), 1.0F);
                    int i2_ = Float.floatToIntBits(f6);
                    abyte3[k1 + 4] = (byte)i2_;
                    abyte3[k1 + 5] = (byte)(i2_ >>> 8);
                    abyte3[k1 + 6] = (byte)(i2_ >>> 16);
                    abyte3[k1 + 7] = (byte)(i2_ >>> 24);
                }
            }
            // Both read positions advance one frame on every pass, including frames outside the
            // time window, so the delayed samples stay locked to their frames.
            k += i;
            j2 += i;
        }
    }

    // 24-bit signed samples
    @Override
    public final void mix(AudioBuffer _audiobuffer, AudioBuffer _anotherAudioBuffer, AudioFormat audioformat)
    {
        // Same history, delay and trimming steps as the float path, for little-endian signed
        // 24-bit samples of three bytes each; the whole call is skipped under the same start and
        // end tests.
        if(_audiobuffer.time + (double)_audiobuffer.duration < start)
            return;
        if(end > 0.0D && _audiobuffer.time > end)
            return;
        // Stereo 24-bit gives 6-byte frames, left in bytes 0-2 and right in bytes 3-5, so half a
        // frame is 3.
        int i = (audioformat.getChannels() * audioformat.getSampleSizeInBits()) / 8;
        int j = audioformat.getChannels();
        float f = 1.0F;
        float f1 = 1.0F;
        float f2 = audioformat.getSampleRate();
        // Stored before the rewrite, so the echo again comes from unprocessed input.
        byte abyte0[] = new byte[_audiobuffer.length];
        System.arraycopy(_audiobuffer.data, 0, abyte0, 0, _audiobuffer.length);
        items.add(abyte0);
        int k = items.size() - 1;
        int i1;
        // Example: 0.5 s at 48000 Hz with 6-byte frames is 144000 bytes, already frame-aligned.
        for(i1 = (int)(delayLeft * (float)audioformat.getSampleRate() * (float)i) ; i1 > 0 && i1 % i != 0; i1--);
        int i2 = -Math.max(i1, 0);
        for(; i2 < 0; k--)
            i2 += _audiobuffer.length;

        byte abyte1[] = null;
        if(k >= 0)
            abyte1 = (byte[])items.get(k);
        int j1 = items.size() - 1;
        int j2;
        // Example: 144000 has remainder 0 by 6, so it drops to 143997, whose remainder is 3, the
        // right-sample position.
        for(j2 = (int)(delayRight * (float)audioformat.getSampleRate() * (float)i) ; j2 > 0 && j2 % i != i / 2; j2--);
        int k2 = -Math.max(j2, i / 2);
        for(; k2 < 0; j1--)
            k2 += _audiobuffer.length;

        byte abyte2[] = null;
        if(j1 >= 0)
            abyte2 = (byte[])items.get(j1);
        byte abyte3[] = _audiobuffer.data;
        // Same head trimming as the float path, stopping once either index reaches 0.
        for(; k > 0 && j1 > 0; j1--)
        {
            items.remove(0);
            k--;
        }

        for(int l1 = 0; l1 < abyte3.length; l1 += i)
        {
            // Frames outside start..end are skipped but still advance both read positions at the
            // bottom.
            if(_audiobuffer.time + (double)l1 / (double)(audioformat.getSampleRate() * i) >= start
                    && (end < 0.0D || _audiobuffer.time + (double)l1 / (double)(audioformat.getSampleRate() * i) <= end))
            {
                double d = _audiobuffer.time + (double)l1 / (double)(i * f2);
                if(looping)
                {
                    f = (float)volumeEnvelope.valueAt(d);
                    f1 = (float)pitchEnvelope.valueAt(d);
                }
                if(mode != 2 || j == 1)
                {
                    // The three bytes go into the top 24 bits and the arithmetic shift
                    // sign-extends them: bytes 00 00 80 give 0x80000000 >> 8 = -8388608, and 01 00
                    // 00 gives 1.
                    int i2_ = (abyte3[l1 + 2] & 0xff) << 24;
                    i2_ += (abyte3[l1 + 1] & 0xff) << 16;
                    i2_ += (abyte3[l1] & 0xff) << 8;
                    i2_ >>= 8;
                    if(k < 0 && i2 >= abyte3.length)
                    {
                        i2 -= abyte3.length;
                        if(++k >= 0)
                            abyte1 = (byte[])items.get(k);
                    }
                    // As before, delayed data is mixed only while enabled is false.
                    if(k >= 0 && !enabled)
                    {
                        if(i2 >= abyte1.length)
                        {
                            k++;
                            abyte1 = (byte[])items.get(k);
                            i2 = 0;
                        }
                        int k2_ = (abyte1[i2 + 2] & 0xff) << 24;
                        k2_ += (abyte1[i2 + 1] & 0xff) << 16;
                        k2_ += (abyte1[i2] & 0xff) << 8;
                        k2_ >>= 8;
                        // The float result is clamped to plus or minus 8388607 and then truncated
                        // toward zero by the int cast.
                        if(invertLeft)
                            i2_ = (int)Math.min(Math.max(i2_ * rate * f - k2_ * gainLeft * depth * f1, -8388607F), 8388607F);
                        else
                            i2_ = (int)Math.min(Math.max(i2_ * rate * f + k2_ * gainLeft * depth * f1, -8388607F), 8388607F);
                    }
                    else if(!enabled)
                        i2_ = (int)Math.min(Math.max(i2_ * rate * f, -8388607F), 8388607F);
                    // Only the low three bytes are stored; the sign bits above them are dropped.
                    abyte3[l1] = (byte)i2_;
                    abyte3[l1 + 1] = (byte)(i2_ >>> 8);
                    abyte3[l1 + 2] = (byte)(i2_ >>> 16);
                }
                if(mode != 1 && j > 1)
                {
                    // Right sample from bytes 3-5, decoded with the same shift-and-extend step.
                    int l_ = (abyte3[l1 + 5] & 0xff) << 24;
                    l_ += (abyte3[l1 + 4] & 0xff) << 16;
                    l_ += (abyte3[l1 + 3] & 0xff) << 8;
                    l_ >>= 8;
                    if(j1 < 0 && k2 >= abyte3.length)
                    {
                        k2 -= abyte3.length;
                        if(++j1 >= 0)
                            abyte2 = (byte[])items.get(j1);
                    }
                    if(j1 >= 0 && !enabled)
                    {
                        if(k2 >= abyte2.length)
                        {
                            j1++;
                            abyte2 = (byte[])items.get(j1);
                            // Restart at half a frame, byte 3 for stereo, to stay on right
                            // samples.
                            k2 = i / 2;
                        }
                        int j_ = (abyte2[k2 + 2] & 0xff) << 24;
                        j_ += (abyte2[k2 + 1] & 0xff) << 16;
                        j_ += (abyte2[k2] & 0xff) << 8;
                        j_ >>= 8;
                        if(invertRight)
                            l_ = (int)Math.min(Math.max(l_ * rate * f - j_ * gainRight * depth * f1, -8388607F), 8388607F);
                        else
                            l_ = (int)Math.min(Math.max(l_ * rate * f + j_ * gainRight * depth * f1, -8388607F), 8388607F);
                    }
                    else if(!enabled)
                        l_ = (int)Math.min(Math.max(l_ * rate * f, -8388607F), 8388607F);
                    abyte3[l1 + 3] = (byte)l_;
                    abyte3[l1 + 4] = (byte)(l_ >>> 8);
                    abyte3[l1 + 5] = (byte)(l_ >>> 16);
                }
            }
            // Advance both read positions by one frame, as in the float path.
            i2 += i;
            k2 += i;
        }
    }

    // 16-bit signed samples
    @Override
    public final void process(AudioBuffer audiobuffer, AudioBuffer _anotherAudioBuffer, AudioFormat audioformat)
    {
        // Same pipeline for little-endian signed 16-bit samples.
        if(audiobuffer.time + (double)audiobuffer.duration < start)
            return;
        if(end > 0.0D && audiobuffer.time > end)
            return;
        // Stereo 16-bit gives 4-byte frames with the right sample in bytes 2-3 and half a frame of
        // 2.
        int i = (audioformat.getChannels() * audioformat.getSampleSizeInBits()) / 8;
        int j = audioformat.getChannels();
        float f = 1.0F;
        float f1 = 1.0F;
        float f2 = audioformat.getSampleRate();
        // Unprocessed copy appended to the history before the in-place rewrite.
        byte abyte0[] = new byte[audiobuffer.length];
        System.arraycopy(audiobuffer.data, 0, abyte0, 0, audiobuffer.length);
        items.add(abyte0);
        int k = items.size() - 1;
        int i1;
        // Example: 0.5 s at 44100 Hz with 4-byte frames is 88200 bytes, a whole number of frames.
        for(i1 = (int)(delayLeft * (float)audioformat.getSampleRate() * (float)i) ; i1 > 0 && i1 % i != 0; i1--);
        int i2 = -Math.max(i1, 0);
        for(; i2 < 0; k--)
            i2 += audiobuffer.length;

        byte abyte1[] = null;
        if(k >= 0)
            abyte1 = (byte[])items.get(k);
        int j1 = items.size() - 1;
        int j2;
        for(j2 = (int)(delayRight * (float)audioformat.getSampleRate() * (float)i) ; j2 > 0 && j2 % i != i / 2; j2--);
        // Example: 88200 drops through 88199 to 88198, whose remainder by 4 is 2, a right-sample
        // offset.
        int k2 = -Math.max(j2, i / 2);
        for(; k2 < 0; j1--)
            k2 += audiobuffer.length;

        byte abyte2[] = null;
        if(j1 >= 0)
            abyte2 = (byte[])items.get(j1);
        byte abyte3[] = audiobuffer.data;
        // Trim the history head while both indices stay above 0.
        for(; k > 0 && j1 > 0; j1--)
        {
            items.remove(0);
            k--;
        }

        for(int l1 = 0; l1 < abyte3.length; l1 += i)
        {
            if(audiobuffer.time + (double)l1 / (double)(audioformat.getSampleRate() * i) >= start
                    && (end < 0.0D || audiobuffer.time + (double)l1 / (double)(audioformat.getSampleRate() * i) <= end))
            {
                double d = audiobuffer.time + (double)l1 / (double)(i * f2);
                if(looping)
                {
                    f = (float)volumeEnvelope.valueAt(d);
                    f1 = (float)pitchEnvelope.valueAt(d);
                }
                if(mode != 2 || j == 1)
                {
                    // Casting to short sign-extends: bytes 00 80 give -32768 and FF 7F give 32767.
                    short word0 = (short)(((abyte3[l1 + 1] & 0xff) << 8) + (abyte3[l1] & 0xff));
                    if(k < 0 && i2 >= abyte3.length)
                    {
                        i2 -= abyte3.length;
                        if(++k >= 0)
                            abyte1 = (byte[])items.get(k);
                    }
                    if(k >= 0 && !enabled)
                    {
                        if(i2 >= abyte1.length)
                        {
                            k++;
                            abyte1 = (byte[])items.get(k);
                            i2 = 0;
                        }
                        short word1 = (short)(((abyte1[i2 + 1] & 0xff) << 8) + (abyte1[i2] & 0xff));
                        // Clamped to the 16-bit range before narrowing. Example: 20000 + 20000
                        // with unit multipliers is 40000, stored as 32767.
                        if(invertLeft)
                            word0 = (short)(int)Math.min(Math.max(word0 * rate * f - word1 * gainLeft * depth * f1, -32768F), 32767F);
                        else
                            word0 = (short)(int)Math.min(Math.max(word0 * rate * f + word1 * gainLeft * depth * f1, -32768F), 32767F);
                    }
                    else if(!enabled)
                        word0 = (short)(int)Math.min(Math.max(word0 * rate * f, -32768F), 32767F);
                    // Stored low byte then high byte; the byte casts keep only the low 8 bits of
                    // each shifted value.
                    abyte3[l1] = (byte)word0;
                    abyte3[l1 + 1] = (byte)(word0 >>> 8);
                }
                if(mode != 1 && j > 1)
                {
                    // Right sample from bytes 2-3 of the frame.
                    short word2 = (short)(((abyte3[l1 + 3] & 0xff) << 8) + (abyte3[l1 + 2] & 0xff));
                    if(j1 < 0 && k2 >= abyte3.length)
                    {
                        k2 -= abyte3.length;
                        if(++j1 >= 0)
                            abyte2 = (byte[])items.get(j1);
                    }
                    if(j1 >= 0 && !enabled)
                    {
                        if(k2 >= abyte2.length)
                        {
                            j1++;
                            abyte2 = (byte[])items.get(j1);
                            // Restart at 2 bytes in for the right sample of the next chunk's first
                            // frame.
                            k2 = i / 2;
                        }
                        short word3 = (short)(((abyte2[k2 + 1] & 0xff) << 8) + (abyte2[k2] & 0xff));
                        if(invertRight)
                            word2 = (short)(int)Math.min(Math.max(word2 * rate * f - word3 * gainRight * depth * f1, -32768F), 32767F);
                        else
                            word2 = (short)(int)Math.min(Math.max(word2 * rate * f + word3 * gainRight * depth * f1, -32768F), 32767F);
                    }
                    else if(!enabled)
                        word2 = (short)(int)Math.min(Math.max(word2 * rate * f, -32768F), 32767F);
                    abyte3[l1 + 2] = (byte)word2;
                    abyte3[l1 + 3] = (byte)(word2 >>> 8);
                }
            }
            // Advance both read positions by one frame.
            i2 += i;
            k2 += i;
        }
    }

    // 8-bit unsigned samples
    @Override
    public final void prepare(AudioBuffer _audiobuffer, AudioBuffer anotherAudioBuffer, AudioFormat audioformat)
    {
        // Same pipeline for unsigned 8-bit samples, centred on 128.
        if(_audiobuffer.time + (double)_audiobuffer.duration < start)
            return;
        if(end > 0.0D && _audiobuffer.time > end)
            return;
        // Stereo 8-bit frames are 2 bytes with the right sample at byte 1; mono frames are 1 byte,
        // and the right branch never runs for them.
        int i = (audioformat.getChannels() * audioformat.getSampleSizeInBits()) / 8;
        int j = audioformat.getChannels();
        float f = 1.0F;
        float f1 = 1.0F;
        float f2 = audioformat.getSampleRate();

        // History copy taken before the rewrite, as in the other paths.
        byte abyte0[] = new byte[_audiobuffer.length];
        System.arraycopy(_audiobuffer.data, 0, abyte0, 0, _audiobuffer.length);
        items.add(abyte0);
        int k = items.size() - 1;
        int i1;
        // Example: 0.5 s at 8000 Hz with 2-byte frames is 8000 bytes.
        for(i1 = (int)(delayLeft * (float)audioformat.getSampleRate() * (float)i) ; i1 > 0 && i1 % i != 0; i1--);
        int i2 = -Math.max(i1, 0);
        for(; i2 < 0; k--)
            i2 += _audiobuffer.length;

        byte abyte1[] = null;
        if(k >= 0)
            abyte1 = (byte[])items.get(k);
        int j1 = items.size() - 1;
        int j2;
        // Example: 8000 has remainder 0 by 2, so it drops to 7999, an odd offset that lands on
        // right samples.
        for(j2 = (int)(delayRight * (float)audioformat.getSampleRate() * (float)i) ; j2 > 0 && j2 % i != i / 2; j2--);
        int k2 = -Math.max(j2, i / 2);
        for(; k2 < 0; j1--)
            k2 += _audiobuffer.length;

        byte abyte2[] = null;
        if(j1 >= 0)
            abyte2 = (byte[])items.get(j1);
        byte abyte3[] = _audiobuffer.data;
        // Same trimming rule for the history head.
        for(; k > 0 && j1 > 0; j1--)
        {
            items.remove(0);
            k--;
        }

        for(int l1 = 0; l1 < abyte3.length; l1 += i)
        {
            if(_audiobuffer.time + (double)l1 / (double)(audioformat.getSampleRate() * i) >= start
                    && (end < 0.0D || _audiobuffer.time + (double)l1 / (double)(audioformat.getSampleRate() * i) <= end))
            {
                double d = _audiobuffer.time + (double)l1 / (double)(i * f2);
                if(looping)
                {
                    f = (float)volumeEnvelope.valueAt(d);
                    f1 = (float)pitchEnvelope.valueAt(d);
                }
                if(mode != 2 || j == 1)
                {
                    // Subtracting 128 centres the sample: 0x80 becomes 0, 0x00 becomes -128 and
                    // 0xFF becomes 127.
                    int byte0 = (abyte3[l1] & 0xff) - 128;
                    if(k < 0 && i2 >= abyte3.length)
                    {
                        i2 -= abyte3.length;
                        if(++k >= 0)
                            abyte1 = (byte[])items.get(k);
                    }
                    if(k >= 0 && !enabled)
                    {
                        if(i2 >= abyte1.length)
                        {
                            k++;
                            abyte1 = (byte[])items.get(k);
                            i2 = 0;
                        }
                        int byte1 = (abyte1[i2] & 0xff) - 128;
                        // Clamped to -128..127; example: 100 + 60 with unit multipliers is 160,
                        // kept as 127.
                        if(invertLeft)
                            byte0 = (int)Math.min(Math.max(byte0 * rate * f - byte1 * gainLeft * depth * f1, -128F), 127F);
                        else
                            byte0 = (int)Math.min(Math.max(byte0 * rate * f + byte1 * gainLeft * depth * f1, -128F), 127F);
                    }
                    else if(!enabled)
                        byte0 = (int)Math.min(Math.max(byte0 * rate * f, -128F), 127F);
                    // Adding 128 restores the unsigned encoding, so 127 is stored as 255.
                    abyte3[l1] = (byte)(byte0 + 128);
                }
                if(mode != 1 && j > 1)
                {
                    // Right sample is the frame's second byte, centred the same way.
                    int byte2 = (abyte3[l1 + 1] & 0xff) - 128;
                    if(j1 < 0 && k2 >= abyte3.length)
                    {
                        k2 -= abyte3.length;
                        if(++j1 >= 0)
                            abyte2 = (byte[])items.get(j1);
                    }
                    if(j1 >= 0 && !enabled)
                    {
                        if(k2 >= abyte2.length)
                        {
                            j1++;
                            abyte2 = (byte[])items.get(j1);
                            // Restart one byte in for the right sample of the next chunk.
                            k2 = i / 2;
                        }
                        int byte3 = (abyte2[k2] & 0xff) - 128;
                        if(invertRight)
                            byte2 = (int)Math.min(Math.max(byte2 * rate * f - byte3 * gainRight * depth * f1, -128F), 127F);
                        else
                            byte2 = (int)Math.min(Math.max(byte2 * rate * f + byte3 * gainRight * depth * f1, -128F), 127F);
                    }
                    else if(!enabled)
                        byte2 = (int)Math.min(Math.max(byte2 * rate * f, -128F), 127F);
                    abyte3[l1 + 1] = (byte)(byte2 + 128);
                }
            }
            // Advance both read positions by one frame.
            i2 += i;
            k2 += i;
        }
    }

    /**
     * Left delay in seconds; it is multiplied by sample rate and frame size to get the byte
     * distance back into the history.
     */
    float delayLeft;
    /**
     * Right delay in seconds, rounded to offsets that land on right samples.
     */
    float delayRight;
    /**
     * When set, the delayed left sample is subtracted instead of added.
     */
    boolean invertLeft = false;
    boolean invertRight = false;
    /**
     * Scales the delayed left sample together with depth and the second envelope factor.
     */
    float gainLeft;
    float gainRight;
    /**
     * Copied and serialized with the other settings; readExtra leaves it out of its left/right
     * comparison.
     */
    byte mode2;
}
