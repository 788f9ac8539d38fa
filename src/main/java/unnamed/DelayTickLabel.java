/*
 * Small-font tick label that turns white only when FlagHolder.enabled and ColorPalette.lightMode
 * are both false.
 */
package unnamed;

import java.awt.Color;

import javax.swing.JLabel;

public final
class DelayTickLabel extends JLabel
{
	public
	DelayTickLabel( BouncingEchoDialog eq, String s )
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
