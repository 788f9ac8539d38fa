/*
 * Holds a piecewise-linear curve as a list of CurvePoint segments and evaluates it at any input.
 * valueAt first rejects inputs outside the span of the first and last point. It then walks the
 * shared index field from where it last stopped to the segment that holds the input, and lets that
 * segment interpolate. The list is written as a point count followed by each point's own
 * four-double record, to either an ObjectOutputStream or a TempFile, and read back by clearing the
 * list and appending points in the same order.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

public final class CurveData extends Vector implements UndoRecord
{
    /**
     * Segment position where the last valueAt search ended; the next search starts from it, so a
     * run of nearby inputs walks only a step or two. A value outside 0..size()-1 is reset to 0
     * before use.
     */
    public int index;

    // Create default
    public CurveData() {
        // Starts with one zero-width default point, so lastValue and valueAt, which read get(0)
        // and get(size()-1), have an element to read.
        super( 0);
        add( new CurvePoint());
        index = 0;
    }

    // Return last value
    public final double lastValue() {
        // Needs at least one point; on an empty list get(-1) throws.
        CurvePoint point = (CurvePoint) get( size()-1);
        return point.inputEnd;
    }

    // Change last value ( inputEnd of last point)
    public final void setLastValue( double value) {
        CurvePoint point = (CurvePoint) get( size()-1);
        point.inputEnd = value;
    }

    // Get the value for any one x
    public final double valueAt( double inputValue) {
        CurvePoint point;

        // Check for extremes
        point = (CurvePoint) get( 0);;
        // Inputs outside the first start and last end give 0.0, not the end outputs, unlike
        // CurvePoint.valueAt, which holds the nearest output.
        if ( inputValue < point.inputStart)
            return 0.0;
        point = (CurvePoint) get( size()-1);
        if ( inputValue > point.inputEnd)
            return 0.0;

        // inputValue is between first and last point, search for the right index
        if ( (index < 0) || (index >= size()))
            index = 0;
        // Walk back while the input lies before the current segment, then forward while it lies
        // past it. For segments 0..1 and 1..3 with index 0 and input 2, there is no step back and
        // one step forward, ending on index 1.
        while ( true)
        {
            point = (CurvePoint) get( index);
            if ( inputValue < point.inputStart) {
                index--;
                continue;
            }
            break;
        }
        while ( true)
        {
            point = (CurvePoint) get( index);
            if ( inputValue > point.inputEnd) {
                index++;
                continue;
            }
            break;
        }

        // Calculate value
        if ( (index < 0) || (index >= this.size())) {
            return 1.0;
        }
        return ((CurvePoint) get( index)).valueAt( inputValue);
    }

    // Copy from other
    public final void copyFrom( CurveData other) {
        // setSize truncates or pads with nulls, then every slot gets a new CurvePoint with the
        // four fields copied, so the two lists share no point objects; index is left as it was.
        setSize( other.size());
        for ( int curve_idx=0; curve_idx<this.size(); curve_idx++) {
            CurvePoint point = new CurvePoint();
            CurvePoint other_point = (CurvePoint) other.get( curve_idx);
            point.inputStart  = other_point.inputStart;
            point.inputEnd    = other_point.inputEnd;
            point.outputStart = other_point.outputStart;
            point.outputEnd   = other_point.outputEnd;
            set( curve_idx, point);
        }
    }

    // Copy to stream
    public final boolean writeTo( ObjectOutputStream stream) {
        int    ii;

        try {
            // Format is an int count, then each point's four doubles; readFrom expects the same
            // order.
            stream.writeInt( size());
            for ( ii=0; ii<size(); ii++) {
                if ( !((CurvePoint) get( ii)).writeTo( stream))
                    return false;
            }
        } catch ( IOException ex) {
            return false;
        }
        return true;
    }

    // Copy to stream
    @Override
    public final boolean writeTo( TempFile file) {
        int    ii;

        try {
            file.writeInt( size());
            for ( ii=0; ii<size(); ii++) {
                if ( !((CurvePoint) get( ii)).writeTo( file))
                    return false;
            }
        } catch ( IOException ex) {
            return false;
        }
        return true;
    }

    // Read from stream
    public final boolean readFrom( ObjectInputStream stream) {
        int               ii;
        CurvePoint point;

        try {
            // Clears first; if a point fails to read, false comes back and the list holds only the
            // points read so far.
            setSize( 0);
            int n_points = stream.readInt();
            for ( ii=0; ii<n_points; ii++) {
                point = new CurvePoint();
                if ( !point.readFrom( stream))
                    return false;
                add( point);
            }
        } catch ( IOException ex) {
            return false;
        }
        return true;
    }

    // Read from stream
    @Override
    public final boolean readFrom( TempFile file) {
        int               ii;
        CurvePoint point;

        try {
            setSize( 0);
            int n_points = file.readInt();
            for ( ii=0; ii<n_points; ii++) {
                point = new CurvePoint();
                if ( !point.readFrom( file))
                    return false;
                add( point);
            }
        } catch ( IOException ex) {
            return false;
        }
        return true;
    }
}
