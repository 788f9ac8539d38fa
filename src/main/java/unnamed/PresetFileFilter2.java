/*
 * A file-chooser filter that shows every directory and any file whose extension, the text after
 * the last dot, is kp5 in any letter case; the owner passed to the constructor is not kept.
 */
package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

// Only allow directories and files ending in kp5.

final class PresetFileFilter2 extends FileFilter {

    PresetFileFilter2(ReverbDialog owner) {
    }

    @Override
    public final boolean accept(File f) {
        String extension = new String("kp") + "5";

        if (f.isDirectory()) {
            return true;
        }

        String s = null;
        String n = f.getName();
        int i = n.lastIndexOf('.');
        // i > 0 rejects a name whose only dot is its first character, such as ".kp5", and the
        // upper bound rejects a trailing dot; "Song.KP5" passes after lowercasing.
        if (i > 0 && i < n.length() - 1) {
            s = n.substring(i + 1).toLowerCase();
        }
        if (s != null) {
            if (s.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final String getDescription() {
        String ss = new String("Preset files (.kp") + "5)";
        return ss;
    }
}
