/*
 * Paints the echo effect's delay curve on a black grid with 16-pixel label margins: ten time
 * columns labelled 0 to "45 rep" and five level rows labelled 800 down to 0. Every repaint reads
 * pointCount, getPosition and getLevel from the dialog's effect afresh, joins consecutive points
 * with yellow segments, and marks each point with a small square, white for the dialog's
 * selectedPoint.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;

//==============================================================================

public final
class DelayEditorPanel extends JPanel
{
	private
	BouncingEchoDialog
			echoDialog;

	public
	DelayEditorPanel ( BouncingEchoDialog parent )
	{
		super ();
		echoDialog = parent;
		setBackground ( Color.black );
		setToolTipText( "Show delay at each time. Click to add points" );
		setCursor ( SavedState.handCursor );
	}

//[=================================================================================]

	public final
	void paintComponent ( Graphics g )
	{
		Rectangle	d = getBounds ();
		String		s = null;

		g.setColor ( Color.black );
		g.fillRect ( 0, 0, d.width, d.height );

		g.setColor ( BouncingEchoDialog.gridColor );
		g.setFont ( Fonts.smallFont );

		// The width after the 16-pixel margin splits into 10 columns and the height into 5 rows,
		// e.g. width 216 gives xStep 20.
		float	xStep = (d.width - 16) / 10.0f;
		float	yStep = (d.height - 16) / 5.0f;

		for ( int i = 0; i < 10; i ++ )
		{
			g.drawLine (
				(int) (xStep * i) + 16,
				0,
				(int) (xStep * i) + 16,
				(int) (yStep * 6) );

			s = Integer.toString( i * 5 );

			if( i == 9 )
			{
				s += " rep";
			}
			g.drawString (
				s,
				(int) (xStep * i) + 16,
				d.height - 5);
		}

		for( int i = 0; i <= 5; i ++ )
		{
			// Row 0 is the top edge, so only rows 1 to 5 get a line and a label: 800, 600, 400,
			// 200, 0.
			if( i > 0 )
			{
				g.drawLine (
					16,
					(int) (yStep * i),
					d.width,
					(int) (yStep * i) );

				s = Integer.toString ( 1000 - i * 200 );

				g.drawString (
					s,
					2,
					(int) (yStep * i) );
			}
		}

		g.setColor ( Color.yellow );
		for ( int i = 0; i < echoDialog.effect.pointCount - 1; i ++ )
		{
			float	lY = echoDialog.effect.getLevel( i );
			// Five position units span one column and level 1000 maps to the top edge; e.g. xStep
			// 20, yStep 30, position 10, level 800 plot at (56, 30).
			int		xP = 16 + (int) (((echoDialog.effect.getPosition( i )) * (xStep)) / 5);
			int		yP = (int) (((1000 - lY) * yStep) / 200);
			float	hY = echoDialog.effect.getLevel( i + 1 );
			g.drawLine (
				xP,
				yP,
				16 + (int) (((echoDialog.effect.getPosition( i + 1 )) * (xStep)) / 5),
				(int) (((1000 - hY) * yStep) / 200));
			// The selected point's square is drawn white, then the colour returns to yellow for
			// the next segment.
			if( echoDialog.selectedPoint == i )
			{
				g.setColor ( Color.white );
			}
			g.drawRect ( xP - 2, yP - 2, 4, 4);
			if( echoDialog.selectedPoint == i )
			{
				g.setColor ( Color.yellow );
			}
		}
		{
			// The last point is always placed at position 50, the right edge, without reading its
			// stored position; this block needs pointCount to be at least 1.
			float	lY = echoDialog.effect.getLevel( echoDialog.effect.pointCount - 1 );
			int		xP = 16 + (int) (((50) * (xStep)) / 5);
			int		yP = (int) (((1000 - lY) * yStep) / 200);

			if( echoDialog.selectedPoint == echoDialog.effect.pointCount - 1 )
			{
				g.setColor ( Color.white );
			}
			g.drawRect ( xP - 2, yP - 2, 4, 4);
			if( echoDialog.selectedPoint == echoDialog.effect.pointCount - 1 )
			{
				g.setColor ( Color.yellow );
			}
		}
	}
}
