/*
 * File chooser filter that accepts directories and files whose extension after the last dot is
 * "kp3" in any case.
 */
package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

final class PresetFileFilter extends FileFilter {

	PresetFileFilter(EchoDialog owner) {}
	
	public final boolean accept(File f) {
		String extension = new String("kp") + "3";

		if (f.isDirectory())
			return true;

		String ext = null, s = f.getName();
		int i = s.lastIndexOf('.');

		// A leading dot, as in ".kp3", or a trailing dot gives no extension.
		if (i > 0 &&  i < s.length() - 1)
			ext = s.substring(i + 1).toLowerCase();
		if (ext != null) {
			if (ext.equals(extension))
				return true;
		}

		return false;
	}

	public final String getDescription() {
		return new String("Preset files (.kp") + "3)";
	}

}
