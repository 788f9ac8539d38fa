package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * This class implements a basic file filter for Preset files
 * based on their .KP extension
 */
final class PresetFileFilter4 extends FileFilter {
    private PresetFileFilter4(NoiseGateDialog dialog) {}
    
    PresetFileFilter4(NoiseGateDialog dialog, byte unused) {
        this(dialog);
    }
    
    /**
     * Returns true if the file is a directory or if the file has a
     * .KP extension
     * @param f File object (directory or file)
     * @return True if directory or .KP extension
     */
    public final boolean accept(File f) {
        // set class properties
        String vs = new String("kp");
        String v = vs + "12";
        if (f.isDirectory()) return true;
        
        // get file extension
        String s = f.getName();
        int i = s.lastIndexOf('.');
        String ext = null;
        if (i > 0 && i < s.length() - 1)
            ext = s.substring(i + 1).toLowerCase();
        
        // determine acceptance status
        return ext != null ? ext.equals(v) : false;
    }
    
    /**
     * Returns the filter description
     * @return Filter description
     */
    public final String getDescription() {
        String vs = new String("Preset files (.kp");
        String v = vs + "12";
        return v + ")";
    }
}
