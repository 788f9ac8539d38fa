/*
 * Supplies a label rebuilt on each call by passing a fixed array of longs to StringDecoder.
 */
package unnamed;

final class NameProvider implements Labeled
{
	NameProvider(WaveEditor parent)
	{
	}

	// 1. Public methods.
	@Override
	public final String getLabel()
	{
		long[] mask = new long[] {
			5509224806114354748L,
			2214421967906011091L,
			-1642107592228669734L,
		};
		return new StringDecoder(mask).toString();
	}
}
