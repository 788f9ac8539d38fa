package unnamed;

import java.util.prefs.Preferences;

// What the licence check needs to know of the program (TrueLicense's LicenseParam): its name (the licensing
// subject), where licences are kept, the keystore that verifies them and the password of the licence file.
interface AppInfo
{
	String getName();

	/**
	 * Where licences are kept. AppConfig returns the user node for the package of CurvePoint.cls.
	 */
	Preferences getPreferences();

	StreamSource getStreamSource();

	Labeled getLabeled();
}
