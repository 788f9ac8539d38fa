/*
 * File-chooser filter that accepts every directory and any file whose extension, compared in lower
 * case, equals "kp" + "11". getDescription builds its label from the same two pieces, so the shown
 * text and the accepted extension stay together.
 */
package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

final class PresetFileFilter3 extends FileFilter
{
	private PresetFileFilter3(LimiterDialog parent)
	{
	}

	public final boolean accept(File f)
	{
		final String s = new String("kp");
		String kp = s + "11";
		String extension = null;

		if (f.isDirectory())
		{
			return true;
		}

		String s1 = f.getName();

		// get the extension
		int i = s1.lastIndexOf('.');

		// Needs a dot that is neither the first nor the last character, so names such as ".kp11"
		// or "name." get no extension and are rejected.
		if (i > 0 && i < s1.length() - 1)
		{
			extension = s1.substring(i + 1).toLowerCase();
		}

		if (extension != null)
		{
			return extension.equals(kp);
		}

		return false;
	}

	public final String getDescription()
	{
		String description = new String("Preset files (.");
		String s = new String("kp");

		description = description + s + "11" + ")";

		return description;
	}

	/**
	 * Package-visible entry point that delegates to the private constructor, which keeps no state.
	 */
	PresetFileFilter3(LimiterDialog parent, byte b)
	{
		this(parent);
	}
}
