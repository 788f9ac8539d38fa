/*
 * Small-font tick label that turns white only when FlagHolder.enabled and ColorPalette.lightMode
 * are both false.
 */
package unnamed;

import java.awt.Color;

import javax.swing.JLabel;

public final
class EqTickLabel extends JLabel
{
	public
	EqTickLabel( BassChorusDialog eq, String s )
	{
		super( s );

		setFont( Fonts.getSmallFont() );

		if(( !FlagHolder.enabled )
		&& ( !ColorPalette.lightMode ))
		{
			setForeground( Color.white );
		}
	}
}
