package evdelor.com;

import javax.security.auth.x500.X500Principal;

import de.schlichtherle.license.LicenseContent;

/** A verified licence (TrueLicense's LicenseContent); getA() is its holder ("CN=name"). */
public final class AB
{
	private LicenseContent content;

	/**
	 * Keeps a reference to the given content, so getA() reads the holder from it as it is at call
	 * time.
	 */
	public AB(LicenseContent content)
	{
		this.content = content;
	}

	public final X500Principal getA()
	{
		return content.getHolder();
	}
}
