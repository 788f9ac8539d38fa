/*
 * Reads one RIFF-style chunk header from a little-endian file: its four-character id, its size
 * and, for RIFF or LIST chunks, a form type. From these it computes where the chunk's data starts
 * and ends. If a read fails, it sets failed and leaves both offsets at zero.
 */
package unnamed;

import java.io.IOException;

final class ChunkHeader
{
    String chunkId = new String();
    long size = 0L;
    String formType = new String();
    long dataOffset = 0L;
    long endOffset = 0L;
    boolean failed = false;

    public ChunkHeader() {}

    public ChunkHeader(LittleEndianFile r)
    {
        try
        {
            chunkId = r.readFourCC(4);
            size = r.readUIntLE();

            if ((chunkId.compareTo(new String("RIFF")) == 0) || (chunkId.compareTo(new String("LIST")) == 0))
            {
                formType = r.readFourCC(4);
                // The form type's four bytes count toward the chunk size, so they are subtracted.
                // Example: a LIST header at 0 with size 100 gives dataOffset 12 and endOffset 108.
                size -= 4L;
            }
            else
            {
                formType = "";
            }
            dataOffset = r.getFilePointer();
        }
        catch (IOException exception)
        {
            failed = true;
            return;
        }
        endOffset = (dataOffset + size);
        // chunks are padded to an even length
        if (endOffset % 2L == 1L) this.endOffset += 1L;
    }
}
