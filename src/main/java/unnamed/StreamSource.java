package unnamed;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * A resource with a name and a location that can be opened as an input stream.
 */
public interface StreamSource 
{
	/**
	    Yields an input stream for the specified stream source.

	    @exception FileNotFoundException The resource could not be located.
	*/
	InputStream openStream() throws FileNotFoundException;

	/** Yields the name of the resource. */
	String getName();

	/** Yields the location of the resource. */
	String getLocation();

};
