/*
 * Builds the localized message by decoding a fixed table of longs with StringDecoder, then passing
 * the result through BeatSettings.translate.
 */
package unnamed;

public final class InvalidArgumentException extends IllegalArgumentException
{
	public final String getLocalizedMessage() 
	{
		StringDecoder sd = new StringDecoder(new long[]
				{-6087108248892165543L, 4668112285741627657L,
				-1028382439244694792L, -1679939343705678708L});
		return BeatSettings.translate(sd.toString());
	}
}
