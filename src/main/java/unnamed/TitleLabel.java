/*
 * Label that displays its text in the shared small font held by Fonts.
 */
package unnamed;

import javax.swing.JLabel;

public final class TitleLabel extends JLabel
{
	public TitleLabel(EqualizerFrame parent, String text)
	{
		super(text);
		setFont(Fonts.smallFont);
	}
}
