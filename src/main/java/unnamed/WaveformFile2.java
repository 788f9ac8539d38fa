/*
 * Reads and writes a wave file placed on a playback timeline, where position, length and a
 * selection, all in seconds, locate the clip. readSegment fills each AudioBuffer with the bytes
 * that fall in that buffer's time window. It seeks only when playback is not continuous, pads gaps
 * with silence, fades and changes speed. writeConverted appends recorded buffers, optionally
 * keeping one channel, and builds two peak lists from each buffer; resetPeaks sizes their windows
 * and should run first. The setters keep endPosition and selectionEnd equal to their start plus
 * length, and readHeader fills these from the file's duration.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;

public final class WaveformFile2 extends WaveFile {
    /**
     * Timeline start of the clip in seconds; endPosition is kept at position plus length.
     */
    public double        position            = 0;
    public double        length;
    private double       endPosition         = 0;
    /**
     * Selected span in the same timeline seconds; every setter keeps selectionEnd at
     * selectionStart plus selectionLength.
     */
    public double        selectionStart      = 0;
    public double        selectionLength;
    public double        selectionEnd        = 0;
    /**
     * finished, paused, or exhausted without ready each make readSegment return an unfilled
     * buffer.
     */
    public boolean       finished            = false;
    public boolean       paused              = false;
    public boolean       ready               = false;
    public boolean       exhausted           = false;
    public boolean       modified            = false;
    /**
     * Offset into the sample data, counted from dataOffset, for the next read; negative while a
     * buffer begins before the clip, and advanced by each read.
     */
    public long          byteOffset          = 0;
    /**
     * Seconds into the clip where the next buffer should begin if playback is continuous;
     * readSegment recomputes byteOffset only when the actual start differs from it.
     */
    private double       lastSeekDelta       = 0;
    /**
     * Per-pixel peaks from writeConverted, each the highest level per channel over peaksPerWindow
     * frames; maxLeft, maxRight and peakCount hold the window in progress.
     */
    public Vector        peaks               = new Vector(0);
    private int          peaksPerWindow      = 0;
    private int          peakCount           = 0;
    private float        maxLeft             = 0;
    private float        maxRight            = 0;
    /**
     * Full-scale value for the bit depth, set by resetPeaks; being static, it is shared by every
     * instance and the last call decides it.
     */
    public static float  maxSampleValue      = 32767f;
    /**
     * Coarser peaks, one per overviewWindow frames, built alongside peaks with their own window
     * state.
     */
    public Vector        overviewPeaks       = new Vector(0);
    private int          overviewWindow      = 0;
    private int          overviewCount       = 0;
    private float        overviewLeft        = 0;
    private float        overviewRight       = 0;
    /**
     * Half a buffer, allocated on the first channel extraction and reused afterwards.
     */
    public byte[]        convertBuffer       = null;
    /**
     * Holds the file bytes read for a speed-changed buffer before they are resampled into the
     * AudioBuffer.
     */
    private byte[]       speedBuffer         = null;

    public WaveformFile2(String fileName, String mode, boolean sequential) throws IOException {
        super(fileName, mode, sequential);
        // Field initializers run after the superclass constructor, so position and endPosition are
        // 0 here and length and selectionLength start at 0 until readHeader sets them.
        length = endPosition - position;
        selectionLength = selectionEnd - selectionStart;
    }

    /**
     * Opens the file with the given AudioFormat; the superclass receives true for sequential
     * whatever is passed.
     */
    public WaveformFile2(String fileName, String mode, boolean sequential, AudioFormat format2) throws IOException {
        super(fileName, mode, true, format2);
        length = endPosition - position;
        selectionLength = selectionEnd - selectionStart;
    }

    /**
     * Moves the clip on the timeline and shifts the selection by the same delta so it stays over
     * the same audio: with position 2 and selectionStart 3, setting 5 gives delta 3 and
     * selectionStart 6, lengths unchanged.
     */
    public final void setPosition(double value) {
        double delta = value - position;
        position = value;
        endPosition = position + length;
        selectionStart += delta;
        selectionEnd = selectionStart + selectionLength;
    }

    /**
     * Playback stops at whichever comes first, the clip's own end or the selection end.
     */
    public final double getEndPosition() {
        return Math.min(endPosition, selectionEnd);
    }

    /**
     * Grows or shrinks the clip at its end and changes the selection length by the same delta,
     * keeping selectionStart: length 10 to 12 turns a selection of 4 into 6.
     */
    public final void setLength(double value) {
        double delta = value - length;
        length = value;
        endPosition = position + length;
        selectionLength += delta;
        selectionEnd = selectionStart + selectionLength;
    }

    /**
     * Moves the selection start while keeping selectionEnd fixed, so the selection shrinks by the
     * delta.
     */
    public final void setSelectionStart(double value, boolean onlyOffset) {
        double delta = value - selectionStart;
        selectionStart = value;
        selectionLength -= delta;
        selectionEnd = selectionStart + selectionLength;
        // With onlyOffset everything then slides back by delta, so selectionStart returns to its
        // old timeline value while the clip starts earlier: position 0, selection 2 to 8 and value
        // 3 give position -1 and selection 2 to 7, which covers clip time 3 to 8.
        if (onlyOffset) {
            position -= delta;
            endPosition -= delta;
            selectionStart -= delta;
            selectionEnd -= delta;
        }
    }

    /**
     * Keeps selectionStart and recomputes selectionEnd; the clip itself is unchanged.
     */
    public final void setSelectionLength(double selectionLength2) {
        selectionLength = selectionLength2;
        selectionEnd = selectionStart + selectionLength;
    }

    public final boolean isFinished() {
        return finished;
    }

    /**
     * A nonzero code from the superclass is passed through with the timeline untouched; on success
     * the clip length becomes the file duration and the selection covers all of it from the
     * current selectionStart.
     */
    @Override
    public final int readHeader() {
        int n;
        if ((n = super.readHeader()) != 0) {
            return n;
        }
        length = getDuration();
        endPosition = position + length;
        selectionLength = length;
        selectionEnd = selectionStart + selectionLength;
        return 0;
    }

    /**
     * Resetting byteOffset makes the next read start from the data start unless readSegment seeks
     * elsewhere.
     */
    @Override
    public final boolean hasValidData() {
        byteOffset = 0;
        return super.hasValidData();
    }

    /**
     * Fills buffer with the clip audio for the window buffer.time to buffer.time plus
     * buffer.duration, where the clip plays from position plus deviceLatency at sampleRateRatio
     * times normal speed. Returns false only when the file read fails; every skip case returns
     * true with buffer.filled false. entireFile turns off the two checks that the clip or
     * selection has already ended, and fadeRatio below 1 places a fade point at (selectionStart +
     * selectionEnd) * fadeRatio.
     */
    public final boolean readSegment(AudioBuffer buffer, boolean entireFile, double deviceLatency, float sampleRateRatio, float fadeRatio) {
        if (finished) {
            buffer.filled = false;
            return true;
        }
        if (paused) {
            buffer.filled = false;
            return true;
        }
        if (exhausted && !ready) {
            buffer.filled = false;
            return true;
        }
        // The clip has not started by the end of this buffer.
        if (position + deviceLatency >= buffer.time + buffer.duration) {
            buffer.filled = false;
            return true;
        }
        // At speed ratio r the remaining audio lasts (endPosition - position) / r seconds: a 10
        // second clip at position 0 and ratio 2 is over 5 seconds plus the latency after position.
        if (position + deviceLatency + (endPosition - position) / sampleRateRatio <= buffer.time && !entireFile) {
            buffer.filled = false;
            return true;
        }
        // The same two tests for the selection: it starts after this buffer, or its scaled end
        // lies at or before the buffer start.
        if (selectionStart >= buffer.time + buffer.duration) {
            buffer.filled = false;
            return true;
        }
        if (position + (selectionEnd - position) / sampleRateRatio <= buffer.time && !entireFile) {
            buffer.filled = false;
            return true;
        }
        // Bytes the buffer takes from this file: a stereo buffer of 4096 bytes takes 2048 from a
        // mono file and all 4096 from a stereo one.
        int bufferSize = buffer.stereo ? (buffer.length * format.getChannels()) / 2 : buffer.length;
        // Seconds into the clip at which this buffer begins; negative when the buffer starts
        // before the clip.
        double calculatedDelta = buffer.time - (position + deviceLatency);
        // Bytes per frame: 16-bit stereo gives 4.
        int sampleBytes = (format.getSampleSizeInBits() * format.getChannels()) / 8;
        // Another speed reads ratio times as much file data per buffer into speedBuffer, rounded
        // down to whole frames: 4096 bytes at ratio 1.3 is 5324.8, cut to 5324, which is 1331
        // four-byte frames; the clip offset scales the same way.
        if (sampleRateRatio != 1) {
            int size = 0;
            for (size = (int) (buffer.length * sampleRateRatio); size % sampleBytes != 0; size--) {}
            if (speedBuffer == null) {
                speedBuffer = new byte[size];
            }
            if (speedBuffer.length != size) {
                speedBuffer = new byte[size];
            }
            bufferSize = speedBuffer.length;
            calculatedDelta *= sampleRateRatio;
        }
        // A start more than 0.1 ms away from where the last read ended is a jump, so the offset is
        // recomputed from time: 0.5 s at 44100 Hz and 4-byte frames is 88200 bytes. The result is
        // rounded down to a frame, toward more negative for negative offsets, and capped at
        // dataSize; otherwise byteOffset continues from the previous buffer.
        if (lastSeekDelta > calculatedDelta + 0.0001 || lastSeekDelta < calculatedDelta - 0.0001) {
            // seek back to desired position
            byteOffset = (long) (calculatedDelta * format.getSampleRate() * sampleBytes);
            while (byteOffset % sampleBytes != 0) {
                byteOffset--;
            }
            byteOffset = Math.min(byteOffset, dataSize);
        }
        // The read stops at the selection end, the end of the data or one bufferful, trimmed to
        // whole frames; while byteOffset is negative the read starts at the data start and gets
        // fewer bytes, leaving room for leading silence.
        long maxOffset = (long) ((selectionEnd - position) * format.getSampleRate() * sampleBytes);
        long lastSampleOffset = Math.min(Math.min(dataSize, byteOffset + bufferSize), maxOffset);
        while (lastSampleOffset % sampleBytes != 0) {
            lastSampleOffset--;
        }
        int bytesToRead = (int) (lastSampleOffset - Math.max(byteOffset, 0));
        while (bytesToRead > bufferSize) {
            bytesToRead -= sampleBytes;
        }
        // When speed changes the count is recomputed against the data end and speedBuffer instead,
        // without the selection-end limit; a negative byteOffset reduces the room by that many
        // bytes.
        if (sampleRateRatio != 1) {
            long totalSize = dataSize;
            bytesToRead = (int) (totalSize - Math.max(byteOffset, 0));
            while (bytesToRead % sampleBytes != 0) {
                bytesToRead--;
            }
            while (bytesToRead > speedBuffer.length + Math.min(byteOffset, 0)) {
                bytesToRead -= sampleBytes;
            }
        }
        // Expected clip offset of the next buffer is this one's plus the frames just read: 1024
        // frames at 44100 Hz adds about 0.0232 s.
        lastSeekDelta = calculatedDelta + ((double) bytesToRead / sampleBytes) / format.getSampleRate();
        if (bytesToRead > 0) {
            buffer.filled = true;
            try {
                // if playing selection it begins at
                // selectionStart however initial seek may
                // be before the selection
                if (getFilePointer() != Math.max(byteOffset + dataOffset, dataOffset)) {
                    // A negative byteOffset is clamped to dataOffset, and the seek is skipped when
                    // the pointer already sits there, as in continuous playback.
                    seek(Math.max(byteOffset + dataOffset, dataOffset));
                }
                // At normal speed bytes go straight into the AudioBuffer; otherwise into
                // speedBuffer for resampling below.
                if (sampleRateRatio == 1) {
                    readFully(buffer.data, 0, bytesToRead);
                } else {
                    readFully(speedBuffer, 0, bytesToRead);
                }
            } catch (IOException e) {
                return false;
            }
        }
        // The fade treats samples as 16-bit little-endian: each frame's first two bytes, plus the
        // next two when there is more than one channel.
        if (fadeRatio < 1) {
            // get approximate time
            double fadeTime = (selectionStart + selectionEnd) * fadeRatio;
            double currentBufferTime = buffer.time + ((double) bytesToRead / sampleBytes) / format.getSampleRate();
            if (buffer.time > fadeTime) {
                // mute if buffer beyond fade time
                int channels = format.getChannels();
                byte[] data = buffer.data;
                for (int i = 0; i < buffer.length; i += sampleBytes) {
                    data[i] = 0;
                    data[i + 1] = 0;
                    if (channels > 1) {
                        data[i + 2] = 0;
                        data[i + 3] = 0;
                    }
                }
            } else if (fadeTime - currentBufferTime < 0.1) {
                // fade out towards the fade time
                float attenuationRate = 1f / (0.1f * format.getSampleRate());
                // Starting gain is the time left to the fade point over 0.1 s, capped at 1 and
                // floored at 0: 0.05 s left gives 0.5.
                float level = Math.max((float) (Math.min((float) (fadeTime - buffer.time), 0.1) * format.getSampleRate() * attenuationRate), 0);
                // When more than 0.1 s remains, the ramp begins that excess into the buffer,
                // rounded up to a frame: 0.12 s left at 44100 Hz with 4-byte frames starts at byte
                // 3528 with gain 1.
                int byteIndex = (int) (Math.max(fadeTime - buffer.time - 0.1, 0) * format.getSampleRate() * sampleBytes);
                while (byteIndex % sampleBytes != 0) {
                    byteIndex++;
                }
                int channels = format.getChannels();
                byte[] data = buffer.data;
                for (int i = byteIndex; i < buffer.length; i += sampleBytes) {
                    short sample = (short) (((data[i + 1] & 0xff) << 8) + (data[i] & 0xff));
                    // The compound assignment scales in float and narrows back to short.
                    sample *= level;
                    data[i] = (byte) sample;
                    data[i + 1] = (byte) (sample >>> 8);
                    if (channels > 1) {
                        sample = (short) (((data[i + 3] & 0xff) << 8) + (data[i + 2] & 0xff));
                        sample *= level;
                        data[i + 2] = (byte) sample;
                        data[i + 3] = (byte) (sample >>> 8);
                    }
                    // One step per frame, never below 0, so frames past the fade point stay
                    // silent.
                    level = Math.max(level - attenuationRate, 0);
                }
            }
        }
        // Padding works on whichever array received the file bytes.
        byte[] data = buffer.data;
        if (sampleRateRatio != 1) {
            data = speedBuffer;
        }
        // A short read happens at the edges of the clip or selection, and the rest of the buffer
        // must become silence.
        if (bytesToRead > 0 && bytesToRead < bufferSize) {
            if (byteOffset < 0) {
                // read non existent samples as silence
                for (int i = bytesToRead - (int) byteOffset - 1; i >= -byteOffset; i--) {
                    data[i] = data[i + (int) byteOffset];
                }
                // Unsigned 8-bit audio is silent at 128, which a Java byte holds as -128; other
                // depths are silent at 0.
                if (format.getSampleSizeInBits() == 8) {
                    for (int i = 0; i < -byteOffset; i++) {
                        data[i] = -128;
                    }
                } else {
                    for (int i = 0; i < -byteOffset; i++) {
                        data[i] = 0;
                    }
                }
                // Then any space after the moved data is silenced too.
                if (format.getSampleSizeInBits() == 8) {
                    for (int i = bytesToRead - (int) byteOffset; i < bufferSize; i++) {
                        data[i] = -128;
                    }
                } else {
                    for (int i = bytesToRead - (int) byteOffset; i < bufferSize; i++) {
                        data[i] = 0;
                    }
                }
                // The read began at the data start, so after the add below byteOffset points just
                // past the bytes read: 3696 in the example.
                byteOffset = 0;
            } else if (format.getSampleSizeInBits() == 8) {
                for (int i = bytesToRead; i < bufferSize; i++) {
                    data[i] = -128;
                }
            } else {
                for (int i = bytesToRead; i < bufferSize; i++) {
                    data[i] = 0;
                }
            }
        }
        // Advances past the data consumed so that a continuous next buffer needs no seek.
        byteOffset += bytesToRead;
        // Faster playback drops frames: each output frame copies the input frame at inPos, and pos
        // gathers ratio minus 1 per frame; each time it reaches 1 one extra input frame is
        // skipped. At ratio 1.5 input frames 0, 1, 3, 4, 6 are used, two outputs for three inputs.
        if (sampleRateRatio > 1) {
            float pos = 0;
            int outPos = 0;
            int inPos = 0;
            for (outPos = 0; outPos < buffer.length; outPos += sampleBytes) {
                // When the input ends exactly here, the last input frame goes into the last output
                // frame and the method returns; output frames in between keep what they held.
                if (inPos == speedBuffer.length) {
                    for (int i = 0; i < sampleBytes; i++) {
                        buffer.data[buffer.length - sampleBytes + i] = speedBuffer[(speedBuffer.length - sampleBytes) + i];
                    }
                    return true;
                }
                for (int i = 0; i < sampleBytes; i++) {
                    buffer.data[outPos + i] = speedBuffer[inPos + i];
                }
                pos = pos + sampleRateRatio - 1;
                if (pos >= 1) {
                    inPos += sampleBytes;
                    pos--;
                }
                inPos += sampleBytes;
            }
        }
        // Slower playback repeats frames: pos falls by 1 minus the ratio per frame and each time
        // it reaches -1 inPos steps back one frame, so at ratio 0.5 the inputs run 0, 1, 1, 2, 2,
        // 3.
        if (sampleRateRatio < 1) {
            float pos = 0;
            int outPos = 0;
            int inPos = 0;
            for (outPos = 0; outPos < buffer.length; outPos += sampleBytes) {
                if (inPos == speedBuffer.length) {
                    for (int i = 0; i < sampleBytes; i++) {
                        buffer.data[buffer.length - sampleBytes + i] = speedBuffer[(speedBuffer.length - sampleBytes) + i];
                    }
                    return true;
                }
                for (int i = 0; i < sampleBytes; i++) {
                    buffer.data[outPos + i] = speedBuffer[inPos + i];
                }
                pos = pos + sampleRateRatio - 1;
                if (pos <= -1) {
                    inPos -= sampleBytes;
                    pos++;
                }
                inPos += sampleBytes;
            }
        }
        return true;
    }

    /**
     * Takes over the playback and selection state of source first, then lets the superclass copy
     * the audio between start and end, returning its result.
     */
    public final boolean copyStateFrom(WaveformFile2 source, double start, double end) {
        copyState(source);
        return super.copySegment(source, start, end);
    }

    /**
     * Copies timeline, selection, playback flags and read offsets; peak lists and work buffers
     * stay this instance's own.
     */
    public final void copyState(WaveformFile2 source) {
        position = source.position;
        length = source.length;
        endPosition = source.endPosition;
        selectionStart = source.selectionStart;
        selectionLength = source.selectionLength;
        selectionEnd = source.selectionEnd;
        finished = source.finished;
        paused = source.paused;
        ready = source.ready;
        exhausted = source.exhausted;
        modified = source.modified;
        byteOffset = source.byteOffset;
        lastSeekDelta = source.lastSeekDelta;
    }

    // the format writeConverted writes from a capture in format f: one channel of it for conversion 1 (left) or 2 (right)
    public static AudioFormat convertedFormat(AudioFormat f, int conversion) {
        // The frame size halves because one of the two channels is dropped.
        return conversion == 0 || f.getChannels() != 2 ? f : new AudioFormat(f.getEncoding(), f.getSampleRate(),
            f.getSampleSizeInBits(), 1, f.getFrameSize() / 2, f.getFrameRate(), f.isBigEndian());
    }

    /**
     * Appends recorded audio and updates the peak lists. conversion 0 writes the first length2
     * bytes unchanged; 1 keeps the first sample of each stereo frame and any other value the
     * second, writing length2 / 2 bytes. Returns false only if the write fails, in which case no
     * peaks are computed.
     */
    public final boolean writeConverted(AudioBuffer buffer, int length2, int conversion) {
        try {
            if (conversion == 0) {
                write(buffer.data, 0, length2);
                dataSize += length2;
            } else {
                // Sized once to half the first buffer; each call fills all of it regardless of
                // length2.
                if (convertBuffer == null) {
                    convertBuffer = new byte[buffer.length / 2];
                }
                int bufferPosition = 0;
                int convertBufferPosition = 0;
                if (conversion == 1) {
                    if (format.getSampleSizeInBits() == 8) {
                        while (convertBufferPosition < convertBuffer.length) {
                            convertBuffer[convertBufferPosition++] = buffer.data[bufferPosition++];
                            bufferPosition++;
                        }
                    } else if (format.getSampleSizeInBits() == 16) {
                        // For 16-bit a frame is left low, left high, right low, right high: the
                        // first two bytes are kept and the next two skipped.
                        while (convertBufferPosition < convertBuffer.length) {
                            convertBuffer[convertBufferPosition++] = buffer.data[bufferPosition++];
                            convertBuffer[convertBufferPosition++] = buffer.data[bufferPosition++];
                            bufferPosition += 2;
                        }
                    } else if (format.getSampleSizeInBits() == 24) {
                        while (convertBufferPosition < convertBuffer.length) {
                            convertBuffer[convertBufferPosition++] = buffer.data[bufferPosition++];
                            convertBuffer[convertBufferPosition++] = buffer.data[bufferPosition++];
                            convertBuffer[convertBufferPosition++] = buffer.data[bufferPosition++];
                            bufferPosition += 3;
                        }
                    } else if (format.getSampleSizeInBits() == 32) {
                        while (convertBufferPosition < convertBuffer.length) {
                            convertBuffer[convertBufferPosition++] = buffer.data[bufferPosition++];
                            convertBuffer[convertBufferPosition++] = buffer.data[bufferPosition++];
                            convertBuffer[convertBufferPosition++] = buffer.data[bufferPosition++];
                            convertBuffer[convertBufferPosition++] = buffer.data[bufferPosition++];
                            bufferPosition += 4;
                        }
                    }
                } else {
                    if (format.getSampleSizeInBits() == 8) {
                        while (convertBufferPosition < convertBuffer.length) {
                            bufferPosition++;
                            convertBuffer[convertBufferPosition++] = buffer.data[bufferPosition++];
                        }
                    } else if (format.getSampleSizeInBits() == 16) {
                        // Here the first sample of each frame is skipped and the second kept.
                        while (convertBufferPosition < convertBuffer.length) {
                            bufferPosition += 2;
                            convertBuffer[convertBufferPosition++] = buffer.data[bufferPosition++];
                            convertBuffer[convertBufferPosition++] = buffer.data[bufferPosition++];
                        }
                    } else if (format.getSampleSizeInBits() == 24) {
                        while (convertBufferPosition < convertBuffer.length) {
                            bufferPosition += 3;
                            convertBuffer[convertBufferPosition++] = buffer.data[bufferPosition++];
                            convertBuffer[convertBufferPosition++] = buffer.data[bufferPosition++];
                            convertBuffer[convertBufferPosition++] = buffer.data[bufferPosition++];
                        }
                    } else if (format.getSampleSizeInBits() == 32) {
                        while (convertBufferPosition < convertBuffer.length) {
                            bufferPosition += 4;
                            convertBuffer[convertBufferPosition++] = buffer.data[bufferPosition++];
                            convertBuffer[convertBufferPosition++] = buffer.data[bufferPosition++];
                            convertBuffer[convertBufferPosition++] = buffer.data[bufferPosition++];
                            convertBuffer[convertBufferPosition++] = buffer.data[bufferPosition++];
                        }
                    }
                }
                write(convertBuffer, 0, length2 / 2);
                dataSize += length2 / 2;
            }
        } catch (IOException e) {
            return false;
        }
        // Peaks are scanned over the whole buffer, not just length2, as stereo little-endian
        // frames, using the levels before any channel extraction.
        int maxDataPos = buffer.length;
        byte[] data = buffer.data;
        float left;
        float right;
        int i;
        if (format.getSampleSizeInBits() == 32) {
            for (i = 0; i < maxDataPos; i += 8) {
                left = Math.abs(((data[i + 3] & 0xff) << 24) + ((data[i + 2] & 0xff) << 16) + ((data[i + 1] & 0xff) << 8) + (data[i] & 0xff));
                right = Math.abs(((data[i + 7] & 0xff) << 24) + ((data[i + 6] & 0xff) << 16) + ((data[i + 5] & 0xff) << 8) + (data[i + 4] & 0xff));
                if (maxLeft < left) {
                    maxLeft = left;
                }
                if (maxRight < right) {
                    maxRight = right;
                }
                // A window closes after peaksPerWindow frames and adds its maxima as one Peak: at
                // 44100 Hz and 100 pixels per second that is one Peak per 441 frames. With a
                // window of 0, as before resetPeaks, every frame closes one.
                if (++peakCount >= peaksPerWindow) {
                    peaks.add(new Peak(this, maxLeft, maxRight));
                    maxLeft = 0;
                    maxRight = 0;
                    peakCount = 0;
                }
                if (overviewLeft < left) {
                    overviewLeft = left;
                }
                if (overviewRight < right) {
                    overviewRight = right;
                }
                if (++overviewCount >= overviewWindow) {
                    overviewPeaks.add(new Peak(this, overviewLeft, overviewRight));
                    overviewLeft = 0;
                    overviewRight = 0;
                    overviewCount = 0;
                }
            }
        } else if (format.getSampleSizeInBits() == 24) {
            for (i = 0; i < maxDataPos; i += 6) {
                // Placing the three bytes at the top of an int gives the sign, and the shift
                // scales back: three bytes of all ones become -256, absolute 256, shifted to 1.
                left = Math.abs(((data[i + 2] & 0xff) << 24) + ((data[i + 1] & 0xff) << 16) + ((data[i] & 0xff) << 8)) >> 8;
                right = Math.abs(((data[i + 5] & 0xff) << 24) + ((data[i + 4] & 0xff) << 16) + ((data[i + 3] & 0xff) << 8)) >> 8;
                if (maxLeft < left) {
                    maxLeft = left;
                }
                if (maxRight < right) {
                    maxRight = right;
                }
                if (++peakCount >= peaksPerWindow) {
                    peaks.add(new Peak(this, maxLeft, maxRight));
                    maxLeft = 0;
                    maxRight = 0;
                    peakCount = 0;
                }
                if (overviewLeft < left) {
                    overviewLeft = left;
                }
                if (overviewRight < right) {
                    overviewRight = right;
                }
                if (++overviewCount >= overviewWindow) {
                    overviewPeaks.add(new Peak(this, overviewLeft, overviewRight));
                    overviewLeft = 0;
                    overviewRight = 0;
                    overviewCount = 0;
                }
            }
        } else if (format.getSampleSizeInBits() == 16) {
            for (i = 0; i < maxDataPos; i += 4) {
                left = Math.abs((short) (((data[i + 1] & 0xff) << 8) + (data[i] & 0xff)));
                right = Math.abs((short) (((data[i + 3] & 0xff) << 8) + (data[i + 2] & 0xff)));
                if (maxLeft < left) {
                    maxLeft = left;
                }
                if (maxRight < right) {
                    maxRight = right;
                }
                if (++peakCount >= peaksPerWindow) {
                    peaks.add(new Peak(this, maxLeft, maxRight));
                    maxLeft = 0;
                    maxRight = 0;
                    peakCount = 0;
                }
                if (overviewLeft < left) {
                    overviewLeft = left;
                }
                if (overviewRight < right) {
                    overviewRight = right;
                }
                if (++overviewCount >= overviewWindow) {
                    overviewPeaks.add(new Peak(this, overviewLeft, overviewRight));
                    overviewLeft = 0;
                    overviewRight = 0;
                    overviewCount = 0;
                }
            }
        } else if (format.getSampleSizeInBits() == 8) {
            for (i = 0; i < maxDataPos; i += 2) {
                // 8-bit samples are unsigned, so 128 is subtracted; no absolute value is taken,
                // and since the maxima start at 0 only levels above the midpoint raise them.
                left = (data[i] & 0xff) - 128;
                right = (data[i + 1] & 0xff) - 128;
                if (maxLeft < left) {
                    maxLeft = left;
                }
                if (maxRight < right) {
                    maxRight = right;
                }
                if (++peakCount >= peaksPerWindow) {
                    peaks.add(new Peak(this, maxLeft, maxRight));
                    maxLeft = 0;
                    maxRight = 0;
                    peakCount = 0;
                }
                if (overviewLeft < left) {
                    overviewLeft = left;
                }
                if (overviewRight < right) {
                    overviewRight = right;
                }
                if (++overviewCount >= overviewWindow) {
                    overviewPeaks.add(new Peak(this, overviewLeft, overviewRight));
                    overviewLeft = 0;
                    overviewRight = 0;
                    overviewCount = 0;
                }
            }
        }
        return true;
    }

    /**
     * Clears both peak lists and sets the window sizes from the sample rate, so it should run
     * before writeConverted: peaksPerWindow frames per pixel and a tenth of a second per overview
     * peak, 4410 frames at 44100 Hz.
     */
    public final void resetPeaks() {
        peaks.setSize(0);
        peaksPerWindow = (int) (format.getSampleRate() / Settings2.wavePixelsPerSecond);
        peakCount = 0;
        maxLeft = 0;
        maxRight = 0;
        if (format.getSampleSizeInBits() == 8) {
            maxSampleValue = 127.0f;
        } else if (format.getSampleSizeInBits() == 16) {
            maxSampleValue = 32767f;
        } else if (format.getSampleSizeInBits() == 24) {
            maxSampleValue = 8388607f;
        } else if (format.getSampleSizeInBits() == 32) {
            maxSampleValue = 1;
        }
        overviewPeaks.setSize(0);
        overviewWindow = (int) (format.getSampleRate() / 10f);
        overviewCount = 0;
        overviewLeft = 0;
        overviewRight = 0;
    }

    /**
     * Returns the oldest peak's left level without removing it; Vector.get throws when the list is
     * empty.
     */
    public final float peekPeakLeft() {
        return ((Peak) peaks.get(0)).left;
    }

    /**
     * Returns the oldest peak's right level and removes that peak, so peekPeakLeft followed by
     * this yields both levels of one Peak.
     */
    public final float pollPeakLeft() {
        float right = ((Peak) peaks.get(0)).right;
        peaks.remove(0);
        return right;
    }

    /**
     * Overview counterpart of peekPeakLeft: the head's left level, not removed.
     */
    public final float peekOverviewLeft() {
        return ((Peak) overviewPeaks.get(0)).left;
    }

    /**
     * Overview counterpart of pollPeakLeft: returns the head's right level and removes it.
     */
    public final float pollOverviewLeft() {
        float right = ((Peak) overviewPeaks.get(0)).right;
        overviewPeaks.remove(0);
        return right;
    }
}
