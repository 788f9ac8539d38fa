/*
 * Adds four-character code reads and little-endian integer reads and writes on top of
 * RandomAccessFile, whose own multi-byte methods are big-endian. Each helper builds or splits a
 * value one byte at a time.
 */
package unnamed;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class LittleEndianFile extends RandomAccessFile {
    public final String readFourCC(int i) throws IOException {
        String s = new String();
        for (i = 0; i < 4; i++) {
            // Each of the four bytes becomes one char, so bytes 'R','I','F','F' give "RIFF".
            char c = (char) readByte();
            s += c;
        }
        return s;
    }

    public final long readUIntLE() throws IOException {
        // The lowest byte comes first, so bytes 10 00 00 80 give 0x80000010, which stays positive
        // as a long.
        long l = readUnsignedByte() + ((long) readUnsignedByte() << 8) + ((long) readUnsignedByte() << 16) + ((long) readUnsignedByte() << 24);
        return l;
    }

    public final void writeUShortLE(int i) throws IOException {
        int j = i & 0xff;
        int k = i >> 8 & 0xff;
        writeByte((byte) j);
        writeByte((byte) k);
    }

    public final void writeUIntLE(long l) throws IOException {
        long l1 = l & 255L;
        long l2 = (l & 65280L) >> 8;
        long l3 = (l & 0xff0000L) >> 16;
        long l4 = (l & ~0xffffffL) >> 24;
        writeByte((byte) l1);
        writeByte((byte) l2);
        writeByte((byte) l3);
        writeByte((byte) l4);
    }

    public final int readWordLE() throws IOException {
        // Two bytes, low first: 34 12 gives 0x1234.
        return readUnsignedByte() | (readUnsignedByte() << 8);
    }

    public LittleEndianFile(String s, String s1) throws FileNotFoundException {
        super(s, s1);
    }
}
