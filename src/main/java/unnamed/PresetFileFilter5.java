/*
 * A file-chooser filter that shows directories and files whose extension, lowercased, is "kp7".
 * getDescription names the same extension.
 */
package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

final class PresetFileFilter5 extends FileFilter
{
	private PresetFileFilter5(EqualizerDialog owner)
	{
		super() ;
	}

	/**
	 * Package-visible entry point to the private constructor; the byte argument is ignored.
	 */
	PresetFileFilter5(EqualizerDialog owner, byte unused)
	{
		this(owner) ;
	}

	public final boolean accept(File file)
	{
		String extension = new String("kp") + "7" ;

		if (file.isDirectory())
			return true ;

		String ext = null ;
		String s = file.getName() ;
		int i = s.lastIndexOf('.') ;

		// The dot must be neither first nor last, so ".kp7" and "name." are rejected, while
		// "a.KP7" is accepted.
		if (i > 0 && i < s.length() - 1)
			ext = s.substring(i + 1).toLowerCase() ;

		if (ext != null)
		{
			return ext.equals(extension) ;
    		}

    		return false ;
	}

	public final String getDescription()
	{
		return new String("Preset files (.kp") + "7" + ")" ;
	}
}
