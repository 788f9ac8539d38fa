/*
 * Filter usable both by Swing file choosers and by FilenameFilter callers; it accepts directories
 * and names whose extension after the last dot is "wav" in any case.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

public final class WavFileFilter extends javax.swing.filechooser.FileFilter implements FilenameFilter {

	public final boolean accept(File file) {
		return accept(file.getParentFile(), file.getName());
	}

	public final String getDescription() {
		return "Wave files (*.wav)";
	}


	public final boolean accept(File dir, String name) {
		File file = new File(dir, name);
		
		if (file.isDirectory())
			return true;
			
		String ext = null, s = name;
		int i = s.lastIndexOf(46);
		// "a.WAV" gives "wav" and passes; ".wav" and "a." give none.
		if (i > 0 && i < s.length() - 1)
			ext = s.substring(i + 1).toLowerCase();
		if (ext != null) {
			if (ext.equals("wav"))
				return true;
		}
		
		return false;
	}
	
}
