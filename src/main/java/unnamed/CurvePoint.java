/*
 * Models one straight segment of a curve and evaluates it, holding the end outputs for inputs
 * outside its range, and reads or writes its four doubles through an object stream or a TempFile.
 * The same class also carries static program-wide state, such as the main frame, the open dialog
 * list and the undo manager, with helpers that dispose every tracked dialog and ask the user for a
 * file to save into. As a StreamSource it opens a class-relative resource and reports a name and
 * location, each built by StringDecoder.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class CurvePoint implements StreamSource, UndoRecord
{
    public double inputStart;
    public double inputEnd;
    public double outputStart;
    public double outputEnd;

    // Create default
    public CurvePoint() {
        inputStart  = 0.0;
        inputEnd    = 0.0;
        outputStart = 0.0;
        outputEnd   = 0.0;
    }

    // Calculate the value at any one x position
    public final double valueAt( double inputValue) {

        // Outside the segment the nearest end's output is held.
        if ( inputValue < inputStart) {
            return outputStart;
        }
        else if ( inputValue > inputEnd) {
            return outputEnd;
        }
        else {
            // A zero-width segment, such as the default one, returns outputStart instead of
            // dividing by zero.
            if ( inputEnd == inputStart)
                return outputStart;
            // Interpolates back from the end: a segment from 0..2 mapping to 0..1, at input 0.5,
            // gives 1 - 1.5*1/2 = 0.25.
            return outputEnd - (inputEnd - inputValue) * (outputEnd - outputStart) / (inputEnd - inputStart);
        }
    }

    // Copy to stream
    public final boolean writeTo( ObjectOutputStream stream) {

        try {
            // Four doubles in a fixed order; readFrom reads them back in this same order.
            stream.writeDouble( inputStart);
            stream.writeDouble( inputEnd);
            stream.writeDouble( outputStart);
            stream.writeDouble( outputEnd);
        } catch ( IOException ex) {
            return false;
        }
        return true;
    }

    // Copy to stream
    @Override
    public final boolean writeTo( TempFile file) {

        try {
            file.writeDouble( inputStart);
            file.writeDouble( inputEnd);
            file.writeDouble( outputStart);
            file.writeDouble( outputEnd);
        } catch ( IOException ex) {
            return false;
        }
        return true;
    }

    // Read from stream
    public final boolean readFrom( ObjectInputStream stream) {

        try {
            // A failed read returns false, and any fields read before the failure keep their new
            // values.
            inputStart  = stream.readDouble();
            inputEnd    = stream.readDouble();
            outputStart = stream.readDouble();
            outputEnd   = stream.readDouble();
        } catch ( IOException ex) {
            return false;
        }
        return true;
    }

    // Read from stream
    @Override
    public final boolean readFrom( TempFile file) {

        try {
            inputStart  = file.readDouble();
            inputEnd    = file.readDouble();
            outputStart = file.readDouble();
            outputEnd   = file.readDouble();
        } catch ( IOException ex) {
            return false;
        }
        return true;
    }


    // Define
    public static String           dataDirectory;
    /**
     * These are static, so one copy serves the whole program whichever instance is used.
     */
    public static JFrame           frame;
    public static Class            cls;
    public static CpuUsagePanel    cpuUsagePanel;
    public static boolean sessionSaved, loopSaved, midiFileSaved;
    public static UndoManager undoManager;
    public static Vector openDialogs;
    public static Vector pending;
    public static Vector declinedMissingFiles;
    public static Preferences2 store;
    public static byte currentView;
    public static WavePanel multitrackView;

    public static void disposeDialogs()
    {
        JDialog dialog;
        // Runs backward so remove(ii) never shifts an entry not yet visited; openDialogs ends
        // empty.
        for ( int ii= openDialogs.size()-1; ii>=0; ii--) {
            dialog = (JDialog) openDialogs.get( ii);
            dialog.dispose();
            openDialogs.remove( ii);
        }
    }

    // the file a view's Save As writes, chosen in directory; null when cancelled or not to be saved over
    public static File chooseSaveFile(String directory)
    {
        JFileChooser chooser = new JFileChooser(new File(directory));
        // Cancel or close returns null before any file is examined.
        if (chooser.showSaveDialog(frame) != JFileChooser.APPROVE_OPTION)
            return null;
        File file = chooser.getSelectedFile();
        Object[] options = { "Yes", "No" };
        // No is the default button; closing the warning also yields null, since only YES_OPTION
        // keeps the file.
        if (file.exists() && JOptionPane.showOptionDialog(frame,
            "The specified file already exists.  Do you want to save over it?", "Save",
            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]) != JOptionPane.YES_OPTION)
            return null;
        return file;
    }

    @Override
    public InputStream openStream() throws FileNotFoundException
    {
        String s = new StringDecoder(new long[]{-1733523076058577933L, 7977946597017041633L, 4330951397420913196L, 3885240569843818146L, 3647028939962573199L}).toString();
        // Looked up relative to this class; a missing resource becomes a FileNotFoundException
        // naming the path instead of a null stream.
        InputStream is = getClass().getResourceAsStream(s);
        if ( is == null) throw new FileNotFoundException( s);
        return is;
    }

    @Override
    public String getName()
    {
        return new StringDecoder(new long[]{1186760505988501183L, 8855482415139693599L, -4877423625745161565L}).toString();
    }

    @Override
    public String getLocation()
    {
        return new StringDecoder(new long[]{-8322529355267542398L, 4235864999461630711L}).toString();
    }
        
}
