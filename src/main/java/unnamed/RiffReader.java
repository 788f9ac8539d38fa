/*
 * Navigates chunks through shared state, the file pointer and the stack. readRiffHeader resets to
 * the outer RIFF chunk, enterChunk descends into a child, and exitChunk seeks past the current
 * chunk and pops it. The getters report on the top chunk. findInfoText drives these calls to reach
 * a LIST/INFO entry or DISP chunk, and readChunkText returns its zero-terminated text. Each call
 * continues from wherever the previous one left the pointer.
 */
package unnamed;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Stack;

// Walks the chunks of a RIFF file, keeping the currently open chunks on a stack.
public class RiffReader extends LittleEndianFile {
    /**
     * Holds ChunkHeader entries, with the RIFF chunk at the bottom and the innermost entered chunk
     * on top.
     */
    private Stack stack;
    public boolean failed;
    public String path;
    private static RiffInfoTags tags = new RiffInfoTags();

    public final String getName() {
        return path;
    }

    /**
     * Reads zero-terminated text and then exits the chunk. Ids missing from the first 24 tag
     * entries give an empty string, and a read error gives null.
     */
    private String readChunkText() {
        int found = 0;
        for (int i = 0; i < 24; i++)
            if (getChunkId().equals(((TagPair) tags.tags.get(i)).key)) {
                String value = ((TagPair) tags.tags.get(i)).value;
                found = 1;
            }
        // For DISP, the first four data bytes are skipped before any text is read.
        if (getChunkId().equals("DISP")) {
            try {
                skipBytes(4);
            } catch (IOException exception) {
                return null;
            }
        }
        String s = new String("");
        if (found != 0)
            try {
                for (char c = (char) readByte(); c != '\0'; c = (char) readByte())
                    s += c;
            } catch (IOException exception1) {
                return null;
            }
        exitChunk();
        return s;
    }

    public final boolean exitChunk() {
        // The root chunk is never popped, so the stack keeps its RIFF entry once a header has been
        // read.
        if (stack.size() < 2)
            return false;
        try {
            // Seek before popping, so a failed seek leaves the chunk open.
            seek(((ChunkHeader) stack.peek()).endOffset);
        } catch (IOException exception) {
            return false;
        }
        stack.pop();
        return true;
    }

    public final boolean readRiffHeader() {
        while (!stack.empty()) stack.pop();
        try {
            seek(0L);
        } catch (IOException exception) {
            return false;
        }
        ChunkHeader chunkheader;
        if ((chunkheader = new ChunkHeader(this)).failed)
            return false;
        if (chunkheader.chunkId.compareTo(new String("RIFF")) != 0)
            return false;
        stack.push(chunkheader);
        return true;
    }

    public final boolean enterChunk(String s) {
        if (stack.empty())
            return false;
        try {
            // A named search restarts at the parent's data. With null, scanning continues from the
            // current pointer, so a null call after exitChunk enters the next sibling.
            if (s != null)
                seek(((ChunkHeader) stack.peek()).dataOffset);
            while (getFilePointer() < ((ChunkHeader) stack.peek()).endOffset) {
                ChunkHeader chunkheader;
                if ((chunkheader = new ChunkHeader(this)).failed)
                    return false;
                if (s != null && chunkheader.chunkId.compareTo(s) != 0) {
                    seek(chunkheader.endOffset);
                } else {
                    stack.push(chunkheader);
                    return true;
                }
            }
            // Nothing matched before the parent's end, so the pointer rewinds to the parent's data
            // and the call fails.
            seek(((ChunkHeader) stack.peek()).dataOffset);
        } catch (IOException exception) {
            return false;
        }
        return false;
    }

    public final long getChunkSize() {
        if (!stack.empty())
            return ((ChunkHeader) stack.peek()).size;
        else
            return 0;
    }

    public final String getFormType() {
        if (!stack.empty())
            return ((ChunkHeader) stack.peek()).formType;
        else
            return null;
    }

    public final String getChunkId() {
        if (stack.size() > 0)
            return ((ChunkHeader) stack.peek()).chunkId;
        else
            return null;
    }

    public final long getDataOffset() {
        if (stack.size() > 0)
            return ((ChunkHeader) stack.peek()).dataOffset;
        else
            return 0L;
    }

    /**
     * Searches for tag s, first unwinding to RIFF and rewinding to its data when flag is set. Null
     * means an I/O error or that a non-root chunk reached the end of the file.
     */
    public final String findInfoText(String s, boolean flag) {
        do {
            try {
                if (flag) {
                    do {
                        if (getChunkId().equals("RIFF"))
                            break;
                        exitChunk();
                        if (getChunkId() == null)
                            break;
                    } while (true);
                    if (getChunkId().equals("RIFF"))
                        seek(((ChunkHeader) stack.peek()).dataOffset);
                }
                flag = false;
                // Inside LIST/INFO, each pass enters the next subchunk. A match returns its text,
                // a mismatch is exited, and an exhausted list is itself exited.
                if (getChunkId().equals("LIST") && getFormType().equals("INFO")) {
                    if (enterChunk(null)) {
                        if (getChunkId().equals(s)) {
                            String s1;
                            if ((s1 = readChunkText()) != null)
                                return s1;
                        } else {
                            exitChunk();
                        }
                    } else {
                        exitChunk();
                    }
                } else {
                    enterChunk(null);
                    if (getChunkId().equals("DISP") && s.equals("DISP"))
                        return readChunkText();
                    if (getChunkId().equals("LIST") && getFormType().equals("INFO"))
                        continue;
                    try {
                        // A non-root chunk ending at or past the file length leaves nothing
                        // further to scan.
                        if (!((ChunkHeader) stack.peek()).chunkId.equals("RIFF") && ((ChunkHeader) stack.peek()).endOffset >= length())
                            return null;
                    } catch (IOException exception) {
                        // file length unavailable: still try to leave the chunk
                    }
                    if (!exitChunk())
                        return null;
                    continue;
                }
            } catch (IOException ioexception) {
                return null;
            }
        } while (true);
    }

    /**
     * s is the path and s1 the access mode. A true flag skips the header check, leaving the stack
     * empty until readRiffHeader runs.
     */
    public RiffReader(String s, String s1, boolean flag) throws FileNotFoundException {
        super(s, s1);
        path = s;
        stack = new Stack();
        failed = false;
        if (!flag)
            if (!readRiffHeader())
                failed = true;
    }
}
