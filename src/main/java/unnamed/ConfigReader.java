package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.prefs.Preferences;

import de.schlichtherle.license.CipherParam;
import de.schlichtherle.license.KeyStoreParam;
import de.schlichtherle.license.LicenseManager;
import de.schlichtherle.license.LicenseParam;

import evdelor.com.AB;

// The licence check (TrueLicense's LicenseManager): load installs a licence file, read verifies the installed
// licence against the keystore; both throw when there is no licence, no keystore or the licence is not valid.
final class ConfigReader
{
	private LicenseManager manager;

	/**
	 * Each parameter asks config again on every call, so the keystore source and passwords are
	 * read afresh at each install or verify.
	 */
	ConfigReader(final AppInfo config)
	{
		final KeyStoreParam keyStore = new KeyStoreParam() {
			public InputStream getStream() throws IOException
			{
				// A new stream is opened each time the licence manager asks for the keystore. The
				// stream source's name is the key alias and its location is the store password.
				return config.getStreamSource().openStream();
			}

			public String getAlias()
			{
				return config.getStreamSource().getName();
			}

			public String getStorePwd()
			{
				return config.getStreamSource().getLocation();
			}

			// a public keystore: no private key
			public String getKeyPwd()
			{
				return null;
			}
		};
		final CipherParam cipher = new CipherParam() {
			public String getKeyPwd()
			{
				// The label is the password for the licence file's encryption.
				return config.getLabeled().getLabel();
			}
		};
		// the parameters are asked for when a licence is installed or verified
		manager = new LicenseManager(new LicenseParam() {
			public String getSubject()
			{
				// A licence is accepted only if it carries this subject.
				return config.getName();
			}

			public Preferences getPreferences()
			{
				return config.getPreferences();
			}

			public KeyStoreParam getKeyStoreParam()
			{
				return keyStore;
			}

			public CipherParam getCipherParam()
			{
				return cipher;
			}
		});
	}

	final void load(File file) throws Exception
	{
		manager.install(file);
	}

	final AB read() throws Exception
	{
		// verify throws rather than returning when the licence fails, so AB is only built around
		// verified content.
		return new AB(manager.verify());
	}
}
