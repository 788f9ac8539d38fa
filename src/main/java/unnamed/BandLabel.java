/*
 * A small-font label for the equalizer dialog, white unless FlagHolder.enabled or
 * ColorPalette.lightMode is set.
 */
package unnamed;

import java.awt.Color;

import javax.swing.JLabel;

public final class BandLabel extends JLabel
{
	public BandLabel(EqualizerDialog owner, String text)
	{
		super(text) ;

		setFont(Fonts.getSmallFont()) ;

		if (!FlagHolder.enabled && !ColorPalette.lightMode)
			setForeground(Color.white) ;
	}
}
