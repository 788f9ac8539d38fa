/*
 * Opens a packaged resource as a stream and reports a name and a location, each string rebuilt on
 * every call from a fixed long array through StringDecoder.
 */
package unnamed;

import java.io.FileNotFoundException;
import java.io.InputStream;

final class ResourceOpener implements StreamSource
{
	ResourceOpener(WaveEditor parent)
	{
	}

	// 1. Public methods.
	@Override
	public final InputStream openStream() throws FileNotFoundException
	{
		long[] mask = new long[] {
			-1733523076058577933L,
			7977946597017041633L,
			4330951397420913196L,
			3885240569843818146L,
			3647028939962573199L,
		};
		String resourceName = new StringDecoder(mask).toString();
		InputStream result = this.getClass().getResourceAsStream(resourceName);
		// getResourceAsStream reports a missing resource as null, so this turns it into
		// FileNotFoundException carrying the resource name.
		if (result == null)
		{
			throw new FileNotFoundException(resourceName);
		}
		return result;
	}

	@Override
	public final String getName()
	{
		long[] mask = new long[] {
			1186760505988501183L,
			8855482415139693599L,
			-4877423625745161565L,
		};
		return new StringDecoder(mask).toString();
	}

	@Override
	public final String getLocation()
	{
		long[] mask = new long[] {
			-8322529355267542398L,
			4235864999461630711L,
		};
		return new StringDecoder(mask).toString();
	}
}
