/*
 * Label that shows its text in the small font and turns the text white only when neither
 * FlagHolder.enabled nor ColorPalette.lightMode is set.
 */
package unnamed;

import java.awt.Color;

import javax.swing.JLabel;

public final class InfoLabel extends JLabel
{
	public InfoLabel(LimiterDialog parent, String text)
	{
		super(text);
		setFont(Fonts.getSmallFont());

		if (!FlagHolder.enabled && !ColorPalette.lightMode)
			setForeground(Color.white);
	}
}
