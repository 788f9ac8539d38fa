/*
 * Chooser filter that accepts every directory, so the user can browse, and any file whose text
 * after the last dot, lowercased, is exactly "kp1". Neither constructor uses its arguments, and
 * the byte-taking one only delegates to the private one.
 */
package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

//==============================================================================

final
class PresetFilter1
extends FileFilter
{
	private
	PresetFilter1 ( ChorusDialog parent )
	{
	}

	PresetFilter1 ( ChorusDialog parent, byte b )
	{
		this ( parent );
	}

//[=================================================================================]

	public final
	boolean accept ( File f )
	{
		String	extension = null;
		final
		String	exten = new String( "kp" );

		String	acceptable = exten + "1";

		final
		boolean	DIRECTORY_ACCEPTED = true;

		if( f.isDirectory ())
		{
			return	DIRECTORY_ACCEPTED;
		}

		String	s = f.getName ();
		int		i = s.lastIndexOf ( '.' );

		// A dot at the start or end gives no extension, so ".kp1" and "a." are rejected, while
		// "A.KP1" passes; "a.kp13" fails the exact match.
		if (( i > 0 ) && ( i < s.length () - 1 ))
		{
			extension = s.substring ( i + 1 ).toLowerCase ();
		}

		if(( extension != null )
		&& ( extension.equals ( acceptable )))
		{
			return	true;
		}
		return	false;
	}

//[=================================================================================]

	public final
	String getDescription ()
	{
		String	exten = new String ( "kp" );

		String	descr = "Preset files (." +
						exten + "1" + ")";

		return	descr;
	}
}
