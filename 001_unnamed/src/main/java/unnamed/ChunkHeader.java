package unnamed;

import java.io.IOException;

final class ChunkHeader
{
    String id = new String();
    long size = 0L;
    String formType = new String();
    long dataOffset = 0L;
    long end = 0L;
    boolean invalid = false;

    public ChunkHeader() {}

    public ChunkHeader(LittleEndianFile r)
    {
        try
        {
            id = r.readFourCC(4);
            size = r.readUIntLE();

            if ((id.compareTo(new String("RIFF")) == 0) || (id.compareTo(new String("LIST")) == 0))
            {
                formType = r.readFourCC(4);
                size -= 4L;
            }
            else
            {
                formType = "";
            }
            dataOffset = r.getFilePointer();
        }
        catch (IOException paramDataInputStream)
        {
            invalid = true;
            return;
        }
        end = (dataOffset + size);
        // chunks are padded to an even length
        if (end % 2L == 1L) this.end += 1L;
    }
}
