/*
 * Holds one track of a mix: a list of waveform sources, gain, pan, two envelopes, a read rate and
 * depth, and an ordered chain of effects. The four pass methods (render, mix, process and prepare)
 * work the same way, one per sample layout: 32-bit float, 24-bit, 16-bit and unsigned 8-bit
 * stereo. Each pass seeds the input and output buffers from the static sharedBuffer, reads a
 * segment from every waveform into a scratch buffer, adds it into input with clipping, then runs
 * the effects over input and output. State is saved to and restored from an object stream or a
 * TempFile in one fixed field order, and effects are rebuilt from a kind byte.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;

public final class Track2 implements GainTarget, TempoControl, PitchControl, PanControl, UndoRecord
{
    /**
     * WaveformFile2 sources summed on every pass; a null entry is skipped in the passes because
     * the scratch buffer stays unfilled.
     */
    public Vector waveforms = new Vector(0);
    /**
     * A single waveform used by loadSource, refresh and release; it is kept apart from the
     * waveforms list.
     */
    public WaveformFile2 waveform = null;
    /**
     * Kept within -40..40 by setVolume; it is the first value written and read in both save
     * formats.
     */
    public float gainDb = 0.0F;
    /**
     * Kept within -1..1 by setPan.
     */
    public float pan = 0.0F;

    /**
     * Both envelopes are written after the effects and before rate and depth.
     */
    public CurveData volumeEnvelope = new CurveData();
    public CurveData pitchEnvelope = new CurveData();

    /**
     * These four flags are copied into each waveform when addWaveform runs, so they should be set
     * before waveforms are added.
     */
    public boolean paused = false;
    public boolean ready = false;
    public boolean exhausted = false;
    public boolean modified = false;

    /**
     * Position passed to every readSegment call; it is saved and restored, and reset sets it to
     * zero, but nothing in this class advances it.
     */
    private double elapsed = 0.0;
    /**
     * Read ratio passed to readSegment; setRate and setPitch both write it.
     */
    public float rate = 1.0F;
    public float depth = 1.0F;

    /**
     * Each entry is cast to BasicTrack and Track3, and writeTo also casts it to UndoRecord, so
     * every effect must implement all three.
     */
    public Vector effects = new Vector(0);
    public MixerConfig mixerConfig = new MixerConfig();
    /**
     * Filled only by addRange; neither save format writes it.
     */
    Vector ranges = new Vector(0);

    /**
     * Static and shared by every track; each pass copies its first input.length bytes into input
     * and output as their starting content, so it must be set and at least that long beforehand.
     */
    public static AudioBuffer sharedBuffer;

    /**
     * Returns playback fields to their defaults and sets waveform to null; the envelopes and
     * mixerConfig keep their values, and ranges gets a new Vector instead of being emptied.
     */
    public final void reset()
    {
        waveforms.setSize(0);
        waveform = null;
        gainDb = 0.0F;
        pan = 0.0F;
        effects.setSize(0);
        paused = false;
        ready = false;
        exhausted = false;
        modified = false;
        elapsed = 0.0;
        rate = 1.0F;
        depth = 1.0F;
        ranges = new Vector(0);
    }

    /**
     * Returns null for an out-of-range index instead of throwing.
     */
    public final WaveformFile2 getWaveform(int index)
    {
        if ((index >= 0) && (index < waveforms.size())) return (WaveformFile2)waveforms.get(index);
        else return null;
    }

    @Override
    public final void setVolume(float paramGain)
    {
        // Example: 55 becomes 40 and -50 becomes -40.
        gainDb = Math.max(Math.min(paramGain, 40.0F), -40.0F);
    }

    @Override
    public final void setPan(float paramPan)
    {
        // Example: 1.5 becomes 1 and -3 becomes -1.
        pan = Math.max(Math.min(paramPan, 1.0F), -1.0F);
    }

    public final Vector getEffects()
    {
        return effects;
    }

    public final float getRate()
    {
        return rate;
    }

    @Override
    public final void setRate(float paramRate)
    {
        rate = paramRate;
    }

    // the waves are read at this sample-rate ratio: pitch and length change together
    @Override
    public final void setPitch(float paramRatio)
    {
        rate = paramRatio;
    }

    public final float getDepth()
    {
        return depth;
    }

    public final void setDepth(float paramDepth)
    {
        depth = paramDepth;
    }

    public final void addRange(TimeRange paramRange)
    {
        ranges.add(paramRange);
    }

    /**
     * Writes the layout that readObjectState expects: gain, pan, four flags, elapsed, mixer
     * config, effect count, then a kind byte and the state of each effect, both envelopes, rate
     * and depth. It returns false on an IOException or when a sub-writer reports failure.
     */
    public final boolean writeObjectState(ObjectOutputStream out)
    {
        try
        {
            out.writeFloat(gainDb);
            out.writeFloat(pan);
            out.writeBoolean(paused);
            out.writeBoolean(ready);
            out.writeBoolean(exhausted);
            out.writeBoolean(modified);
            out.writeDouble(elapsed);
            if (!mixerConfig.saveTo(out)) return false;
            out.writeInt(effects.size());
            for (int i = 0; i < effects.size(); i++)
            {
                // The kind byte comes before each effect so the reader can choose which class to
                // build.
                out.writeByte(((BasicTrack)effects.get(i)).getKind());
                ((Track3)effects.get(i)).writeObjectState(out);
            }
            if (!volumeEnvelope.writeTo(out)) return false;
            if (!pitchEnvelope.writeTo(out)) return false;
            out.writeFloat(rate);
            out.writeFloat(depth);
        }
        catch (IOException e)
        {
            return false;
        }
        return true;
    }

    /**
     * Writes the same layout as writeObjectState to a TempFile, and also stops if an effect's own
     * writeTo fails.
     */
    @Override
    public final boolean writeTo(TempFile paramFile)
    {
        try
        {
            paramFile.writeFloat(gainDb);
            paramFile.writeFloat(pan);
            paramFile.writeBoolean(paused);
            paramFile.writeBoolean(ready);
            paramFile.writeBoolean(exhausted);
            paramFile.writeBoolean(modified);
            paramFile.writeDouble(elapsed);
            if (!mixerConfig.writeTo(paramFile)) return false;
            paramFile.writeInt(effects.size());
            for (int i = 0; i < effects.size(); i++)
            {
                paramFile.writeByte(((BasicTrack)effects.get(i)).getKind());
                if (!((UndoRecord)effects.get(i)).writeTo(paramFile)) return false;
            }
            if (!volumeEnvelope.writeTo(paramFile)) return false;
            if (!pitchEnvelope.writeTo(paramFile)) return false;
            paramFile.writeFloat(rate);
            paramFile.writeFloat(depth);
        }
        catch (IOException e)
        {
            return false;
        }
        return true;
    }

    /**
     * Reads the fields back in exactly the order writeObjectState wrote them; any change to one
     * method must be made in the other.
     */
    public final boolean readObjectState(ObjectInputStream in)
    {
        try
        {
            gainDb = in.readFloat();
            pan = in.readFloat();
            paused = in.readBoolean();
            ready = in.readBoolean();
            exhausted = in.readBoolean();
            modified = in.readBoolean();
            elapsed = in.readDouble();
            if (!mixerConfig.loadFrom(in)) return false;
            int j = in.readInt();
            effects.setSize(0); // the effects recorded replace the track's

            // Each kind byte picks the effect class to build. A kind with no branch adds nothing
            // and reads no further bytes for that effect.
            for (int i = 0; i < j; i++)
            {
                byte b;
                if ((b = in.readByte()) == 0)
                {
                    DelayEffect l = new DelayEffect(true);
                    l.readObjectState(in);
                    effects.add(l);
                }
                else if (b == 1)
                {
                    Chorus eq = new Chorus(true);
                    eq.readObjectState(in);
                    effects.add(eq);
                }
                else if (b == 3)
                {
                    EchoEffect eq = new EchoEffect(true);
                    eq.readObjectState(in);
                    effects.add(eq);
                }
                else if (b == 2)
                {
                    BassChorusEffect eq = new BassChorusEffect(true);
                    eq.readObjectState(in);
                    effects.add(eq);
                }
                else if (b == 9)
                {
                    SimpleCompressor eq = new SimpleCompressor(true);
                    eq.readObjectState(in);
                    effects.add(eq);
                }
                else if (b == 10)
                {
                    Compressor eq = new Compressor(true);
                    eq.readObjectState(in);
                    effects.add(eq);
                }
                else if (b == 11)
                {
                    Limiter eq = new Limiter(true);
                    eq.readObjectState(in);
                    effects.add(eq);
                }
                else if (b == 12)
                {
                    NoiseGate eq = new NoiseGate(true);
                    eq.readObjectState(in);
                    effects.add(eq);
                }
                else if (b == 8)
                {
                    NotchFilter eq = new NotchFilter(true);
                    eq.readObjectState(in);
                    effects.add(eq);
                }
                else if (b == 6)
                {
                    EqualizerModel eq = new EqualizerModel(true);
                    eq.readObjectState(in);
                    effects.add(eq);
                }
                else if (b == 7)
                {
                    ParametricEqualizer eq = new ParametricEqualizer(true);
                    eq.readObjectState(in);
                    effects.add(eq);
                }
                else if (b == 4)
                {
                    MetaEvent eq = new MetaEvent(true);
                    eq.readObjectState(in);
                    effects.add(eq);
                }
                else if (b == 5)
                {
                    ReverbEffect eq = new ReverbEffect(true);
                    eq.readObjectState(in);
                    effects.add(eq);
                }
                else if (b == 14)
                {
                    SideChainCompressor eq = new SideChainCompressor(true);
                    eq.readObjectState(in);
                    effects.add(eq);
                }
                else if (b == 13)
                {
                    BouncingEchoEffect eq = new BouncingEchoEffect(true);
                    eq.readObjectState(in);
                    effects.add(eq);
                }
            }
            // The envelopes follow the last effect, so they are read correctly only if every
            // effect consumed exactly its own bytes.
            if (!volumeEnvelope.readFrom(in)) return false;
            if (!pitchEnvelope.readFrom(in)) return false;
            rate = in.readFloat();
            depth = in.readFloat();
        }
        catch (IOException e)
        {
            return false;
        }
        return true;
    }

    /**
     * Mirrors writeTo for a TempFile, with the same kind-to-class mapping as readObjectState.
     */
    @Override
    public final boolean readFrom(TempFile in)
    {
        try
        {
            gainDb = in.readFloat();
            pan = in.readFloat();
            paused = in.readBoolean();
            ready = in.readBoolean();
            exhausted = in.readBoolean();
            modified = in.readBoolean();
            elapsed = in.readDouble();
            if (!mixerConfig.readFrom(in)) return false;
            int j = in.readInt();
            effects.setSize(0); // the effects recorded replace the track's
            for (int i = 0; i < j; i++)
            {
                byte b;
                if ((b = in.readByte()) == 0)
                {
                    DelayEffect l = new DelayEffect(true);
                    l.readFrom(in);
                    effects.add(l);
                }
                else
                {
                    if (b == 1)
                    {
                        Chorus l = new Chorus(true);
                        l.readFrom(in);
                        effects.add(l);
                    }
                    else if (b == 3)
                    {
                        EchoEffect l = new EchoEffect(true);
                        l.readFrom(in);
                        effects.add(l);
                    }
                    else if (b == 2)
                    {
                        BassChorusEffect l = new BassChorusEffect(true);
                        l.readFrom(in);
                        effects.add(l);
                    }
                    else if (b == 9)
                    {
                        SimpleCompressor l = new SimpleCompressor(true);
                        l.readFrom(in);
                        effects.add(l);
                    }
                    else if (b == 10)
                    {
                        Compressor l = new Compressor(true);
                        l.readFrom(in);
                        effects.add(l);
                    }
                    else if (b == 11)
                    {
                        Limiter l = new Limiter(true);
                        l.readFrom(in);
                        effects.add(l);
                    }
                    else if (b == 12)
                    {
                        NoiseGate l = new NoiseGate(true);
                        l.readFrom(in);
                        effects.add(l);
                    }
                    else if (b == 8)
                    {
                        NotchFilter eq = new NotchFilter(true);
                        eq.readFrom(in);
                        effects.add(eq);
                    }
                    else if (b == 6)
                    {
                        EqualizerModel l = new EqualizerModel(true);
                        l.readFrom(in);
                        effects.add(l);
                    }
                    else if (b == 7)
                    {
                        ParametricEqualizer l = new ParametricEqualizer(true);
                        l.readFrom(in);
                        effects.add(l);
                    }
                    else if (b == 4)
                    {
                        MetaEvent l = new MetaEvent(true);
                        l.readFrom(in);
                        effects.add(l);
                    }
                    else if (b == 5)
                    {
                        ReverbEffect l = new ReverbEffect(true);
                        l.readFrom(in);
                        effects.add(l);
                    }
                    else if (b == 14)
                    {
                        SideChainCompressor l = new SideChainCompressor(true);
                        l.readFrom(in);
                        effects.add(l);
                    }
                    else if (b == 13)
                    {
                        BouncingEchoEffect l = new BouncingEchoEffect(true);
                        l.readFrom(in);
                        effects.add(l);
                    }
                }
            }
            if (!volumeEnvelope.readFrom(in)) return false;
            if (!pitchEnvelope.readFrom(in)) return false;
            rate = in.readFloat();
            depth = in.readFloat();
        }
        catch (IOException e)
        {
            return false;
        }
        return true;
    }

    /**
     * The track's flags are copied once, when the waveform is added; later changes to the track's
     * flags do not reach it.
     */
    public final void addWaveform(WaveformFile2 paramWaveformFile)
    {
        paramWaveformFile.exhausted = exhausted;
        paramWaveformFile.ready = ready;
        paramWaveformFile.paused = paused;
        paramWaveformFile.modified = modified;
        waveforms.add(paramWaveformFile);
    }

    /**
     * With no waveform there is nothing to convert, which counts as success; otherwise the result
     * of writeConverted, using mixerConfig.mode, is returned.
     */
    public final boolean loadSource(AudioBuffer dest, int length)
    {
        if (waveform == null) return true;
        return waveform.writeConverted(dest, length, mixerConfig.mode);
    }

    /**
     * Mixes a pass of 32-bit float stereo. Both buffers are seeded from sharedBuffer, each
     * waveform's segment is added into input, and then every effect except kind 14 runs over input
     * and output in list order.
     */
    public final boolean render(AudioBuffer input, AudioBuffer output, AudioBuffer buffer, boolean paramBoolean, double paramDouble1, double paramDouble2, AudioFormat paramAudioFormat)
    {
        // A byte count; buffer must hold at least this much for stereo sources and half of it for
        // mono.
        int socketLength = input.length;

        System.arraycopy(sharedBuffer.data, 0, input.data, 0, socketLength);
        System.arraycopy(sharedBuffer.data, 0, output.data, 0, socketLength);

        for (int trackIndex = 0; trackIndex < waveforms.size(); trackIndex++)
        {
            // Cleared so that a waveform which returns no data adds nothing. If readSegment
            // returns false, the whole pass returns false, with input left partly mixed.
            buffer.filled = false;
            if ((waveforms.get(trackIndex) != null) && (!((WaveformFile2)waveforms.get(trackIndex)).readSegment(buffer, paramBoolean, elapsed, rate, depth))) return false;
            if (buffer.filled)
            {
                input.filled = true;
                byte[] srcBuffer = buffer.data;
                byte[] destBuffer = input.data;
                // Channel count of this source, 1 or 2, which sets the byte stride used to read
                // from the scratch buffer.
                int layerCount = getWaveform(trackIndex).getFormat().getChannels();

                // 32-bit float frames, two channels; a mono source reuses its sample for both
                for (int sampleIndex = 0; sampleIndex < socketLength; sampleIndex += 8)
                {
                    double sourceSample;
                    double encodedSample;
                    double currentSample;
                    encodedSample = Float.intBitsToFloat(((destBuffer[(sampleIndex + 3)] & 0xFF) << 24) + ((destBuffer[(sampleIndex + 2)] & 0xFF) << 16) + ((destBuffer[(sampleIndex + 1)] & 0xFF) << 8) + (destBuffer[sampleIndex] & 0xFF));
                    // The source offset is (sampleIndex * layerCount) / 2: a stereo source shares
                    // the destination's offset, while a mono source, with 4-byte frames, is read
                    // at half of it. Example: at sampleIndex 16, a mono source is read at byte 8.
                    sourceSample = Float.intBitsToFloat(((srcBuffer[((sampleIndex * layerCount) / 2 + 3)] & 0xFF) << 24) + ((srcBuffer[((sampleIndex * layerCount) / 2 + 2)] & 0xFF) << 16) + ((srcBuffer[((sampleIndex * layerCount) / 2 + 1)] & 0xFF) << 8) + (srcBuffer[(sampleIndex * layerCount) / 2] & 0xFF));

                    // The sum is clipped to -1..1; example: 0.7 + 0.6 becomes 1.0.
                    float encodedFloat = (float)Math.min(Math.max(encodedSample + sourceSample, -1.0D), 1.0D);

                    int currentFloat = Float.floatToIntBits(encodedFloat);
                    destBuffer[sampleIndex] = ((byte)currentFloat);
                    destBuffer[(sampleIndex + 1)] = ((byte)(currentFloat >>> 8));
                    destBuffer[(sampleIndex + 2)] = ((byte)(currentFloat >>> 16));
                    destBuffer[(sampleIndex + 3)] = ((byte)(currentFloat >>> 24));

                    // Right channel at bytes 4..7. A mono source keeps the left sourceSample read
                    // above.
                    currentSample = Float.intBitsToFloat(((destBuffer[(sampleIndex + 7)] & 0xFF) << 24) + ((destBuffer[(sampleIndex + 6)] & 0xFF) << 16) + ((destBuffer[(sampleIndex + 5)] & 0xFF) << 8) + (destBuffer[(sampleIndex + 4)] & 0xFF));
                    if (layerCount == 2) sourceSample = Float.intBitsToFloat(((srcBuffer[(sampleIndex + 7)] & 0xFF) << 24) + ((srcBuffer[(sampleIndex + 6)] & 0xFF) << 16) + ((srcBuffer[(sampleIndex + 5)] & 0xFF) << 8) + (srcBuffer[(sampleIndex + 4)] & 0xFF));

                    float currentFloat2 = (float)Math.min(Math.max(currentSample + sourceSample, -1.0D), 1.0D);

                    int currentFloat1 = Float.floatToIntBits(currentFloat2);
                    destBuffer[(sampleIndex + 4)] = ((byte)currentFloat1);
                    destBuffer[(sampleIndex + 5)] = ((byte)(currentFloat1 >>> 8));
                    destBuffer[(sampleIndex + 6)] = ((byte)(currentFloat1 >>> 16));
                    destBuffer[(sampleIndex + 7)] = ((byte)(currentFloat1 >>> 24));
                }
            }
        }

        // Kind 14 (SideChainCompressor in the read mapping) is skipped. An effect that reports
        // isSilent marks input as filled before it runs, even if no waveform wrote data.
        for (int effectIndex = 0; effectIndex < effects.size(); effectIndex++)
        {
            if (((BasicTrack)effects.get(effectIndex)).getKind() == 14) continue;
            if (((Track3)effects.get(effectIndex)).isSilent()) input.filled = true;
            ((Track3)effects.get(effectIndex)).render(input, output, paramAudioFormat);
        }
        return true;
    }

    /**
     * Same flow as render, for signed 24-bit little-endian stereo with 6-byte frames.
     */
    public final boolean mix(AudioBuffer input, AudioBuffer output, AudioBuffer buffer, boolean paramBoolean, double paramDouble1, double paramDouble2, AudioFormat paramAudioFormat)
    {
        int socketLength = input.length;
        System.arraycopy(sharedBuffer.data, 0, input.data, 0, socketLength);
        System.arraycopy(sharedBuffer.data, 0, output.data, 0, socketLength);

        for (int trackIndex = 0; trackIndex < waveforms.size(); trackIndex++)
        {
            buffer.filled = false;
            if ((waveforms.get(trackIndex) != null) && (!((WaveformFile2)waveforms.get(trackIndex)).readSegment(buffer, paramBoolean, elapsed, rate, depth))) return false;
            if (buffer.filled)
            {
                input.filled = true;
                byte[] srcBuffer = buffer.data;
                byte[] destBuffer = input.data;
                int layerCount = getWaveform(trackIndex).getFormat().getChannels();

                // 24-bit little-endian frames, two channels
                for (int sampleIndex = 0; sampleIndex < socketLength; sampleIndex += 6)
                {
                    int sourceSample;
                    int encodedSample;
                    int currentSample;
                    // The three bytes go into the top of an int, and the arithmetic shift right by
                    // 8 sign-extends them. Example: bytes 00 00 80 give 0x80000000 >> 8, which is
                    // -8388608.
                    encodedSample = ((destBuffer[(sampleIndex + 2)] & 0xFF) << 24) + ((destBuffer[(sampleIndex + 1)] & 0xFF) << 16) + ((destBuffer[sampleIndex] & 0xFF) << 8) >> 8;
                    sourceSample = ((srcBuffer[((sampleIndex * layerCount) / 2 + 2)] & 0xFF) << 24) + ((srcBuffer[((sampleIndex * layerCount) / 2 + 1)] & 0xFF) << 16) + ((srcBuffer[(sampleIndex * layerCount) / 2] & 0xFF) << 8) >> 8;

                    // The sum is clipped to ±8388607; example: 8000000 + 1000000 becomes 8388607.
                    int encodedFloat = Math.min(Math.max(encodedSample + sourceSample, -8388607), 8388607);

                    int currentFloat = encodedFloat;
                    // Only the low three bytes of the clipped value are stored, which is enough
                    // because it fits in 24 bits.
                    destBuffer[sampleIndex] = ((byte)currentFloat);
                    destBuffer[(sampleIndex + 1)] = ((byte)(currentFloat >>> 8));
                    destBuffer[(sampleIndex + 2)] = ((byte)(currentFloat >>> 16));

                    currentSample = ((destBuffer[(sampleIndex + 5)] & 0xFF) << 24) + ((destBuffer[(sampleIndex + 4)] & 0xFF) << 16) + ((destBuffer[(sampleIndex + 3)] & 0xFF) << 8) >> 8;
                    // A stereo source's right sample is read at the destination offset; a mono
                    // source reuses the left one.
                    if (layerCount == 2) sourceSample = ((srcBuffer[(sampleIndex + 5)] & 0xFF) << 24) + ((srcBuffer[(sampleIndex + 4)] & 0xFF) << 16) + ((srcBuffer[(sampleIndex + 3)] & 0xFF) << 8) >> 8;

                    int currentFloat2 = Math.min(Math.max(currentSample + sourceSample, -8388607), 8388607);

                    int currentFloat1 = currentFloat2;
                    destBuffer[(sampleIndex + 3)] = ((byte)currentFloat1);
                    destBuffer[(sampleIndex + 4)] = ((byte)(currentFloat1 >>> 8));
                    destBuffer[(sampleIndex + 5)] = ((byte)(currentFloat1 >>> 16));
                }
            }
        }

        for (int effectIndex = 0; effectIndex < effects.size(); effectIndex++)
        {
            if (((BasicTrack)effects.get(effectIndex)).getKind() == 14) continue;
            if (((Track3)effects.get(effectIndex)).isSilent()) input.filled = true;
            ((Track3)effects.get(effectIndex)).mix(input, output, paramAudioFormat);
        }
        return true;
    }

    /**
     * Same flow as render, for signed 16-bit little-endian stereo with 4-byte frames.
     */
    public final boolean process(AudioBuffer input, AudioBuffer output, AudioBuffer buffer, boolean paramBoolean, double paramDouble1, double paramDouble2, AudioFormat paramAudioFormat)
    {
        int socketLength = input.length;
        System.arraycopy(sharedBuffer.data, 0, input.data, 0, socketLength);
        System.arraycopy(sharedBuffer.data, 0, output.data, 0, socketLength);

        for (int trackIndex = 0; trackIndex < waveforms.size(); trackIndex++)
        {
            buffer.filled = false;
            if ((waveforms.get(trackIndex) != null) && (!((WaveformFile2)waveforms.get(trackIndex)).readSegment(buffer, paramBoolean, elapsed, rate, depth))) return false;
            if (buffer.filled)
            {
                input.filled = true;
                byte[] destBuffer = input.data;
                byte[] srcBuffer = buffer.data;
                int layerCount = getWaveform(trackIndex).getFormat().getChannels();

                // 16-bit little-endian frames, two channels
                for (int sampleIndex = 0; sampleIndex < socketLength; sampleIndex += 4)
                {
                    int sourceSample;
                    int encodedSample;
                    int currentSample;
                    // The short cast sign-extends the high byte before the low byte is added.
                    // Example: bytes 38 FF give -256 + 56, which is -200.
                    encodedSample = (short)((destBuffer[(sampleIndex + 1)] & 0xFF) << 8) + (destBuffer[sampleIndex] & 0xFF);
                    sourceSample = (short)((srcBuffer[((sampleIndex * layerCount) / 2 + 1)] & 0xFF) << 8) + (srcBuffer[(sampleIndex * layerCount) / 2] & 0xFF);

                    // The sum is clipped to the 16-bit range; example: 30000 + 5000 becomes 32767.
                    int encodedFloat = (short)Math.min(Math.max(encodedSample + sourceSample, -32768), 32767);

                    int currentFloat = encodedFloat;
                    destBuffer[sampleIndex] = ((byte)currentFloat);
                    destBuffer[(sampleIndex + 1)] = ((byte)(currentFloat >>> 8));

                    currentSample = (short)((destBuffer[(sampleIndex + 3)] & 0xFF) << 8) + (destBuffer[(sampleIndex + 2)] & 0xFF);
                    // A mono source reads its sample at sampleIndex / 2 above and reuses it for
                    // the right channel.
                    if (layerCount == 2) sourceSample = (short)((srcBuffer[(sampleIndex + 3)] & 0xFF) << 8) + (srcBuffer[(sampleIndex + 2)] & 0xFF);

                    int currentFloat2 = (short)Math.min(Math.max(currentSample + sourceSample, -32768), 32767);

                    int currentFloat1 = currentFloat2;
                    destBuffer[(sampleIndex + 2)] = ((byte)currentFloat1);
                    destBuffer[(sampleIndex + 3)] = ((byte)(currentFloat1 >>> 8));
                }
            }
        }

        for (int effectIndex = 0; effectIndex < effects.size(); effectIndex++)
        {
            if (((BasicTrack)effects.get(effectIndex)).getKind() == 14) continue;
            if (((Track3)effects.get(effectIndex)).isSilent()) input.filled = true;
            ((Track3)effects.get(effectIndex)).process(input, output, paramAudioFormat);
        }
        return true;
    }

    /**
     * Same flow as render, for unsigned 8-bit stereo with 2-byte frames.
     */
    public final boolean prepare(AudioBuffer input, AudioBuffer output, AudioBuffer buffer, boolean paramBoolean, double paramDouble1, double paramDouble2, AudioFormat paramAudioFormat)
    {
        int socketLength = input.length;
        System.arraycopy(sharedBuffer.data, 0, input.data, 0, socketLength);
        System.arraycopy(sharedBuffer.data, 0, output.data, 0, socketLength);

        for (int trackIndex = 0; trackIndex < waveforms.size(); trackIndex++)
        {
            buffer.filled = false;
            if ((waveforms.get(trackIndex) != null) && (!((WaveformFile2)waveforms.get(trackIndex)).readSegment(buffer, paramBoolean, elapsed, rate, depth))) return false;
            if (buffer.filled)
            {
                input.filled = true;
                byte[] srcBuffer = buffer.data;
                byte[] destBuffer = input.data;
                int layerCount = getWaveform(trackIndex).getFormat().getChannels();

                // unsigned 8-bit frames, two channels
                for (int sampleIndex = 0; sampleIndex < socketLength; sampleIndex += 2)
                {
                    int sourceSample;
                    int encodedSample;
                    int currentSample;
                    // Subtracting 128 centres the unsigned byte on zero so that two sources can be
                    // added; example: 200 becomes 72.
                    encodedSample = (destBuffer[sampleIndex] & 0xFF) - 128;
                    sourceSample = (srcBuffer[(sampleIndex * layerCount) / 2] & 0xFF) - 128;

                    int encodedFloat = Math.min(Math.max(encodedSample + sourceSample, -128), 127);

                    // Adding 128 turns the clipped signed value back into the unsigned encoding.
                    destBuffer[sampleIndex] = ((byte)(encodedFloat + 128));

                    currentSample = (destBuffer[(sampleIndex + 1)] & 0xFF) - 128;
                    if (layerCount == 2) sourceSample = (srcBuffer[(sampleIndex + 1)] & 0xFF) - 128;

                    // The byte cast below keeps only the low 8 bits, so the mask does not change
                    // what is stored. Example: -10 gives 246, then 374, which is stored as 118,
                    // the same as -10 + 128.
                    int currentFloat = Math.min(Math.max(currentSample + sourceSample, -128), 127) & 0xFF;

                    destBuffer[(sampleIndex + 1)] = ((byte)(currentFloat + 128));
                }
            }
        }

        for (int effectIndex = 0; effectIndex < effects.size(); effectIndex++)
        {
            if (((BasicTrack)effects.get(effectIndex)).getKind() == 14) continue;
            if (((Track3)effects.get(effectIndex)).isSilent()) input.filled = true;
            ((Track3)effects.get(effectIndex)).prepare(input, output, paramAudioFormat);
        }
        return true;
    }

    /**
     * Puts every waveform's byteOffset back to zero and clears every effect; elapsed is left
     * unchanged.
     */
    public final void resetPositions()
    {
        for (int trackIndex = 0; trackIndex < waveforms.size(); trackIndex++) ((WaveformFile2)waveforms.get(trackIndex)).byteOffset = 0L;

        for (int effectIndex = 0; effectIndex < effects.size(); effectIndex++) ((BasicTrack)effects.get(effectIndex)).clear();
    }

    public final void refresh()
    {
        // Acts only on the single waveform field, not on the waveforms list.
        if (waveform != null) waveform.resetPeaks();
    }

    /**
     * Empties both peak vectors and drops the conversion buffer of the single waveform before
     * forgetting it; the waveforms list is not touched.
     */
    public final void release()
    {
        if (waveform != null)
        {
            waveform.peaks.setSize(0);
            waveform.overviewPeaks.setSize(0);
            waveform.convertBuffer = null;
            waveform = null;
        }
    }

    /**
     * Removing by index shifts later waveforms down, so stored indices above paramInt become
     * stale.
     */
    public final void removeWaveform(int paramInt)
    {
        waveforms.remove(paramInt);
    }

    /**
     * Removes the first equal entry, if there is one; if the waveform is absent, nothing changes.
     */
    public final void removeWaveform(WaveformFile2 wave)
    {
        waveforms.remove(wave);
    }
}
