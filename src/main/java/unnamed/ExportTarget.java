/*
 * Contract for an output destination that says which file extensions it accepts and supplies its
 * file.
 */
package unnamed;

import java.io.File;

public interface ExportTarget
{
	public boolean accept(String extension);
	public File getFile();
}
