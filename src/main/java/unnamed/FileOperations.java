/*
 * Contract for file-level work: exporting selected tracks between a start and end with format and
 * file-splitting options, renaming with a success result, and opening or closing a file.
 */
package unnamed;

import java.io.File;
import java.util.Vector;

// file operations
public interface FileOperations
{
    public void export(File fileName, Vector selectedTracks,
                       float start, float end,
                       CurveData startPoint, CurveData endPoint,
                       boolean normalized,
                       String exportStr,
                       boolean flat8, boolean separateFiles);

    public boolean rename(File oldFile, File newFile);

    public void open(File file);

    public void close(File file);
}
