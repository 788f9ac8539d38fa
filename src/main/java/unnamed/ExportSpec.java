/*
 * Plain mutable holder for one export: target file, track vector, start and end times with their
 * curve points, and a normalized flag, all starting null, zero or false.
 */
package unnamed;

import java.io.File;
import java.util.Vector;

// this is partial information about an export operation
public final class ExportSpec
{
    public File file;
    public Vector tracks;
    public float start;
    public float end;
    public CurveData startPoint;
    public CurveData endPoint;

    public boolean normalized;

    public ExportSpec()
    {
        file = null;
        tracks = null;
        start = 0;
        end = 0;
        startPoint = null;
        endPoint = null;
        normalized = false;
    }
}
