/*
 * Checked exception whose localized message is its stored message passed through
 * BeatSettings.translate.
 */
package unnamed;

public final class MessageException extends Exception
{
	public MessageException(String message)
	{
		super(message);
	}
	public final String getLocalizedMessage() 
	{
		return(BeatSettings.translate(super.getMessage()));
	}
}
