/*
 * Paints the echo chain as vertical yellow bars: it sums levelAt over echoLimit echoes, then
 * spaces each bar horizontally by that echo's share of the sum and sets its height from the
 * effect's decay. A grid labelled 100 to 0 down the side and in fractions of the level sum along
 * the bottom frames the bars, with a red line at the left margin.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;

//==============================================================================

public final
class DelayProfilePanel extends JPanel
{
	private
	BouncingEchoDialog
			echoDialog;

	public
	DelayProfilePanel ( BouncingEchoDialog parent )
	{
		super ();
		echoDialog = parent;
		setBackground ( Color.black );
		setToolTipText( "Show delays" );
	}

//[=================================================================================]

	public final
	void paintComponent ( Graphics g )
	{
		// Sum of all echo levels; every bar's x step is divided by it, so a zero sum gives
		// non-finite positions.
		float	hT = 0;

		for ( int i = 0; i < echoDialog.effect.echoLimit; i ++ )
		{
			hT += echoDialog.effect.levelAt( i );
		}

		Rectangle	d = getBounds ();
		String		s = null;

		g.setColor ( Color.black );
		g.fillRect ( 0, 0, d.width, d.height );

		g.setColor ( BouncingEchoDialog.gridColor );
		g.setFont ( Fonts.smallFont );

		// Six lines labelled 100 down to 0 in steps of 20, spread over the height less 32.
		for ( int i = 0; i < 6; i ++ )
		{
			g.drawLine (
				16,
				((d.height - 32) * i) / 5,
				d.width,
				((d.height - 32) * i) / 5);

				s = Integer.toString ( 100 - i * 20 );

				g.drawString (
					s,
					5,
					((d.height - 32) * i) / 5 );
		}

		int	hX = 16;

		for ( int i = 0; i < 6; i ++ )
		{
			// Each pass moves hX a fifth of the width between the two 16-pixel margins before
			// drawing, while labels step by a fifth of the level sum.
			hX = (int) (hX + ((d.width - 16) - 16) / 5.0f);
			g.drawLine(
				hX,
				0,
				hX,
				d.height - 16);
			g.drawString(
				Integer.toString( (int) ((i * hT) / 5)),
				hX,
				d.height - 5 );
		}

		g.setColor ( Color.red );
		g.drawLine(
			16,
			16,
			16,
			d.height - 16 );

		g.setColor ( Color.yellow );

		int			xP = 16;
		int			yP = 16;

		for( int i = 0; i < echoDialog.effect.echoLimit; i ++ )
		{
			// x advances by this echo's share of the level sum, so the bars accumulate toward
			// width - 16.
			xP = (int) (xP + (((d.width - 16) - 16) * echoDialog.effect.levelAt( i )) / hT);
			// yP closes (1 - decay) of its gap to the baseline each echo; e.g. height 116, decay
			// 0.5: 58, then 79.
			yP = (int) (yP + (((d.height - 16) - yP) * (1 - echoDialog.effect.decay)));
			g.drawLine(
				xP,
				yP,
				xP,
				d.height - 16);
		}
	}
}
