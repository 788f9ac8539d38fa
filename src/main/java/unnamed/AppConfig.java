/*
 * Supplies AppInfo callers with a fixed application name, a user preferences node and the stream
 * source and label provider passed to the constructor, which are returned unchanged.
 */
package unnamed;

import java.util.prefs.Preferences;

final class AppConfig implements AppInfo
{
	// Constructor.
	AppConfig(WaveEditor parent, StreamSource openStream, Labeled labels)
	{
		this.openStream = openStream;
		this.labels     = labels;
	}

	// 1. Public methods.
	// 1.1. Metadata
	@Override
	public final String getName()
	{
		return "Orinj";
	}

	// 1.2. Preferences
	@Override
	public final Preferences getPreferences()
	{
		// The node is keyed to the package of CurvePoint.cls, so settings go to that package's
		// user tree.
		return Preferences.userNodeForPackage(CurvePoint.cls);
	}

	// 1.3. Helper object providers
	@Override
	public final StreamSource getStreamSource()
	{
		return openStream;
	}

	@Override
	public final Labeled getLabeled()
	{
		return labels;
	}

	// 2. Private variables.
	private StreamSource openStream;
	private Labeled labels;
}
