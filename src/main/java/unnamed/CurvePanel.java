/*
 * Draws a CurveData as line segments with a small circle at each end and a text label of the curve
 * value. Each segment's inputs become x positions through Settings2.wavePixelsPerSecond and its
 * outputs become y positions, while mode picks the vertical scale and the label format. Undo
 * records pass straight through to the points list, and a successful read revalidates and
 * repaints.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;

public class CurvePanel extends JComponent implements UndoRecord {

    /**
     * Assigned from outside; the constructor leaves it null, and paintComponent, writeTo and
     * readFrom use it without a check, so it must be set before the panel is painted or used for
     * undo.
     */
    public CurveData points;
    // 0: dB labels, 1: percent labels, 2: percent labels over the full height
    public byte mode;
    public Color color;
    private Font font;

    public CurvePanel() {
        setVisible(false);
        color = Color.yellow;
        font = Fonts.getTinyFont();
        mode = 0;
        points = null;
    }

    // Reset curve
    public final void reset() {
        // Leaves one default point, the same state as a new CurveData.
        if ( points != null) {
            points.setSize( 0);
            points.add( new CurvePoint());
        }
    }

    //  Paint
    @Override
    public void paintComponent( Graphics g) {
        String s = null;

        for ( int point_idx=0; point_idx<points.size(); point_idx++) {
            CurvePoint point = (CurvePoint) points.get( point_idx);
            Rectangle size = getBounds();
            int x1, y1, x2, y2;

            // Draw line and points
            g.setColor( color);
            // x scales each input by Settings2.wavePixelsPerSecond.
            x1 = (int) (point.inputStart * Settings2.wavePixelsPerSecond);
            x2 = (int) (point.inputEnd * Settings2.wavePixelsPerSecond);
            // Modes 0 and 1 put output 0 at mid-height and 1 at the top: with height 100, output
            // 0.5 gives y 25 and 0 gives 50. Mode 2 overrides this so 0 is the bottom and 1 the
            // top, output 0.5 giving y 50.
            y1 = (int) (0.5 * size.height * (1.0 - point.outputStart));
            y2 = (int) (0.5 * size.height * (1.0 - point.outputEnd));
            if ( mode == 2) {
                y1 = (int) (size.height * (1.0 - point.outputStart));
                y2 = (int) (size.height * (1.0 - point.outputEnd));
            }
            // Each end is marked by a 3-pixel circle centred on it.
            g.drawOval( x1-1, y1-1, 3, 3);
            g.drawLine( x1, y1, x2, y2);
            g.drawOval( x2-1, y2-1, 3, 3);

            // Draw Text
            g.setFont( font);
            double value = point.valueAt( point.inputEnd);
            s = null;
            if ( mode == 0) {
                // Scales by 40 and rounds to one decimal, so value 0.25 shows as 10.0 dB.
                s = Double.toString( BeatSettings.round( 40.0 * value, 1));
                s += " dB";
                // The label sits just above the end point, or below it when y2 is 10 or less so it
                // stays inside the panel; the x offset puts it left of the point.
                if ( y2 > 10) g.drawString( s, x2-28, y2-2);
                else          g.drawString( s, x2-28, y2+10);
            }
            else if ( mode == 1) {
                // Value times 100, rounded to a whole number: 0.25 shows as 25%.
                s = Integer.toString( (int) BeatSettings.round( 100.0 * value, 0));
                s += "%";
                if ( y2 > 10) g.drawString( s, x2-16, y2-2);
                else          g.drawString( s, x2-16, y2+10);
            }
            else if ( mode == 2) {
                s = Integer.toString( (int) BeatSettings.round( 100.0 * value, 0));
                s += "%";
                if ( y2 > 10) g.drawString( s, x2-16, y2-2);
                else          g.drawString( s, x2-16, y2+10);
            }
            // Only the first segment also labels its start, placed right of x1, in the same format
            // as the end labels.
            if ( point_idx == 0) {
                if ( mode == 0) {
                    value = point.valueAt( point.inputStart);
                    s = Double.toString( BeatSettings.round( 40.0 * value, 1));
                    s += " dB";
                }
                else if ( mode == 1) {
                    value = point.valueAt( point.inputStart);
                    s = Integer.toString( (int) BeatSettings.round( 100.0 * value, 0));
                    s += "%";
                }
                else if ( mode == 2) {
                    value = point.valueAt( point.inputStart);
                    s = Integer.toString( (int) BeatSettings.round( 100.0 * value, 0));
                    s += "%";
                }
                if ( y1 > 10) g.drawString( s, x1+2, y1-2);
                else          g.drawString( s, x1+2, y1+10);
            }
        }
    }

    // Copy to stream
    @Override
    public final boolean writeTo( TempFile file) {
        return points.writeTo( file);
    }

    // Read from stream
    @Override
    public final boolean readFrom( TempFile file) {
        // Revalidates and repaints only when the read succeeds.
        if ( !points.readFrom( file)) return false;
        revalidate();
        repaint();
        return true;
    }
}
