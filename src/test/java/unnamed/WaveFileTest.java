/*
 * WaveFile is checked by round trips: one test writes random frames with writeSamples and
 * closeWithHeader, reopens the file read-only and compares format, size, duration and bytes; the
 * other writes an extensible header by hand with ByteBuffer and checks that readWordLE and
 * readHeader parse it. readHeader returning 0 marks success in both.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioFormat.Encoding;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WaveFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Reads size bytes from the data offset the header reported, so it needs readHeader to have
     * run first.
     */
    private static byte[] readData(WaveFile in, int size) throws Exception {
        byte[] back = new byte[size];
        in.seek(in.getDataOffset2());
        in.readFully(back);
        return back;
    }

    // A wave written with writeSamples/closeWithHeader reads back with the same format and frames
    @Test
    public void writtenWaveReadsBackItsFrames() throws Exception {
        Random random = new Random(7);
        // Eight cases: 8, 16, 24 and 32 bits, each mono and stereo.
        for (int bits = 8; bits <= 32; bits += 8) {
            for (int channels = 1; channels <= 2; channels++) {
                String path = tmp.newFile(bits + "_" + channels + ".wav").getPath();
                int frameSize = channels * bits / 8;
                // 1001 frames; at 24-bit stereo a frame is 6 bytes, making 6006 bytes.
                byte[] data = new byte[1001 * frameSize];
                random.nextBytes(data);

                WaveFile out = new WaveFile(path, "rw", true, new AudioFormat(22050, bits, channels, true, false));
                out.writeSamples(data, data.length);
                assertTrue(out.closeWithHeader());

                WaveFile in = new WaveFile(path, "r", false);
                String what = bits + " bits, " + channels + " channels";
                assertFalse(what, in.failed);
                assertEquals(what, 0, in.readHeader());
                AudioFormat format = in.getFormat();
                assertEquals(what, bits, format.getSampleSizeInBits());
                assertEquals(what, channels, format.getChannels());
                assertEquals(what, 22050f, format.getSampleRate(), 0f);
                // 8-bit data reads back unsigned and 32-bit as float, while 16 and 24 stay signed.
                assertEquals(what, bits == 8 ? Encoding.PCM_UNSIGNED : bits == 32 ? Encoding.PCM_FLOAT : Encoding.PCM_SIGNED,
                        format.getEncoding());
                assertEquals(what, data.length, in.getDataSize());
                // 1001 frames at 22050 Hz is about 45.4 ms.
                assertEquals(what, 1001.0 / 22050, in.getDuration(), 1e-9);
                assertArrayEquals(what, data, readData(in, data.length));
                in.close();
            }
        }
    }

    // readWordLE reads unsigned little-endian words; a WAVE_FORMAT_EXTENSIBLE (0xFFFE) header opens
    @Test
    public void extensibleHeaderOpens() throws Exception {
        File file = tmp.newFile("ext.wav");
        byte[] data = new byte[6 * 50];
        new Random(3).nextBytes(data);
        // 12 bytes of RIFF header, a 48-byte fmt chunk (8-byte header plus a 40-byte body), an
        // 8-byte data header, then the data.
        ByteBuffer b = ByteBuffer.allocate(12 + 48 + 8 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(4 + 48 + 8 + data.length).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(40).putShort((short) 0xFFFE).putShort((short) 2).putInt(48000)
                .putInt(48000 * 6).putShort((short) 6).putShort((short) 24).putShort((short) 22).putShort((short) 24)
                .putInt(3).putInt(1).putShort((short) 0).putShort((short) 0x10)
                .put(new byte[] { (byte) 0x80, 0, 0, (byte) 0xAA, 0, 0x38, (byte) 0x9B, 0x71 });
        b.put("data".getBytes()).putInt(data.length).put(data);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }

        WaveFile in = new WaveFile(file.getPath(), "r", false);
        in.seek(20);
        assertEquals(0xFFFE, in.readWordLE());
        in.seek(30);
        // Offset 30 is the upper word of the byte rate at 28..31; 288000 >>> 16 is 4, which only a
        // little-endian read gives.
        assertEquals(48000 * 6 >>> 16, in.readWordLE());
        assertEquals(0, in.readHeader());
        assertEquals(2, in.getFormat().getChannels());
        assertEquals(24, in.getFormat().getSampleSizeInBits());
        assertEquals(48000f, in.getFormat().getSampleRate(), 0f);
        assertEquals(data.length, in.getDataSize());
        // Data of 300 bytes is 50 frames of 24-bit stereo, read back unchanged.
        assertArrayEquals(data, readData(in, data.length));
        in.close();
    }
}
