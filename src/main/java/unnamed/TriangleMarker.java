/*
 * Paints a small red triangle marker, brighter when selected, and saves or restores its value,
 * label and selected flag in that order through an object stream or a TempFile.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

public class TriangleMarker extends JComponent implements UndoRecord
{
    double  value;
    String  label;
    boolean selected;

    /**
     * Vertices (0,0), (12,0) and (6,12) give a triangle with its flat side at the top and its tip
     * 12 pixels down at x 6, drawn from the component's origin.
     */
    private static final int xPoints[]  = { 0, 12,  6};
    private static final int yPoints[]  = { 0,  0, 12};
    private static final Color normalColor  = new Color( 100,   0,   0);
    private static final Color selectedColor= new Color( 200,   0,   0);
    private static final Color blackColor= Color.black;

    // Create defaults
    public TriangleMarker() {
        value    = 0.0;
        label    = new String( "");
        selected = false;
    }

    //  Paint triangle
    @Override
    public void paintComponent( Graphics g) {
        if ( selected) g.setColor( selectedColor);
        else           g.setColor( normalColor);
        // Filled first, then outlined in black over the fill.
        g.fillPolygon( xPoints, yPoints, 3);
        g.setColor( blackColor);
        g.drawPolygon( xPoints, yPoints, 3);
    }

    // Copy to stream
    public final boolean writeTo( java.io.ObjectOutputStream stream) {
        try {
            stream.writeDouble( value);
            // The object stream stores label as a serialized object, while the TempFile path uses
            // writeString; each readFrom mirrors its own writeTo order.
            stream.writeObject( label);
            stream.writeBoolean( selected);
        } catch ( java.io.IOException ex) {
            return false;
        }
        return true;
    }

    // Copy to stream
    @Override
    public final boolean writeTo( TempFile file) {
        try {
            file.writeDouble( value);
            file.writeString( label);
            file.writeBoolean( selected);
        } catch ( java.io.IOException ex) {
            return false;
        }
        return true;
    }

    // Read from stream
    public final boolean readFrom( java.io.ObjectInputStream stream) {
        try {
            value = stream.readDouble();
            // A ClassNotFoundException while reading the label object is reported as false, like
            // an IOException.
            label = (String) stream.readObject();
            selected = stream.readBoolean();
        } catch ( java.io.IOException ex) {
            return false;
        } catch ( java.lang.ClassNotFoundException ex) {
            return false;
        }
        return true;
    }

    // Read from stream
    @Override
    public final boolean readFrom( TempFile file) {
        try {
            value = file.readDouble();
            label = file.readString();
            selected = file.readBoolean();
            // Only the TempFile read repaints, so a restored marker shows its selection colour at
            // once.
            revalidate();
            repaint();
        } catch ( java.io.IOException ex) {
            return false;
        }
        return true;
    }
}
