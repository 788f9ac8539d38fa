/*
 * Paints the 20 band gains from equalizer.model as a stepped curve on a black grid: each band is a
 * horizontal segment at its gain, and each change between neighbouring bands gets rounded corners
 * from drawCap plus a vertical joining line. Gains from +20 to -20 dB map linearly from the top to
 * 16 pixels above the bottom, and the columns are labelled from EqualizerModel.BAND_FREQUENCIES.
 * Every repaint recomputes everything from the model.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;

//==============================================================================

final
class EqualizerCurvePanel extends JPanel
{
	private
	EqualizerFrame
			equalizer;

//[=================================================================================]

	public
	EqualizerCurvePanel ( EqualizerFrame parent )
	{
		super ();
		equalizer = parent;
		setBackground ( Color.black );
		setToolTipText( "Show current equalization" );
	}

//[=================================================================================]

	public final
	void paintComponent ( Graphics g )
	{
		Rectangle	d = getBounds ();
		String		s = null;

		g.setColor ( Color.black );
		g.fillRect ( 0, 0, d.width, d.height );

		g.setColor ( EqualizerFrame.gridColor );
		g.setFont ( Fonts.getSmallFont());

		// Twenty band columns and four 10 dB rows, each inside the 16-pixel label margins.
		float	xStep = (d.width - 16) / 20.0f;
		float	yStep = (d.height - 16) / 4.0f;

		for ( int i = 0; i < 20; i ++ )
		{
			g.drawLine (
				(int) (xStep * i) + 16,
				0,
				(int) (xStep * i) + 16,
				(int) (yStep * 4) );

			// Column 0 reads "0 Hz" and column i shows band i-1: whole Hz below 1000, then one
			// decimal in kHz with "KHz" on the first such band only, e.g. 1250 gives "1.2KHz".
			// With i = 1 this needs BAND_FREQUENCIES[0] below 1000, or index -1 is read.
			if( i == 0 )
			{
				s = "0 Hz";
			}
			else
			if( EqualizerModel.BAND_FREQUENCIES[ i - 1 ] < 1000 )
			{
				s = Integer.toString ((int) EqualizerModel.BAND_FREQUENCIES[ i - 1 ]);
			}
			else
			if( EqualizerModel.BAND_FREQUENCIES[ i - 2 ] < 1000 )
			{
				s = Float.toString (
					((int) (EqualizerModel.BAND_FREQUENCIES[ i - 1 ] / 100.0f)) / 10.0f ) + "KHz";
			}
			else
			{
				s = Float.toString (
					((int) (EqualizerModel.BAND_FREQUENCIES[ i - 1 ] / 100.0f)) / 10.0f );
			}
			g.drawString (
				s,
				(int) (xStep * i) + 16,
				d.height - 5);
		}

		for( int i = 0; i <= 4; i ++ )
		{
			if( i > 0 )
			{
				g.drawLine (
					16,
					(int) (yStep * i),
					d.width,
					(int) (yStep * i) );
			}

			switch( i )
			{
				case 0:
										s = "20dB"; break;
				case 1:	s = "10";		break;
				case 2:	s = "0";		break;
				case 3:	s = "-10";		break;
				case 4:	s = "-20";		break;
			}

			// The top label drops 10 pixels to stay inside the panel; shorter labels shift 4
			// pixels right per character under three, so "0" starts at 10 and "-10" at 2.
			if( i == 0 )
			{
				g.drawString (
					s,
					2,
					(int) (yStep * i) + 10 );
			}
			else
			{
				g.drawString (
					s,
					2 + ((3 - s.length ()) << 2),
					(int) (yStep * i) + 5 );
			}
		}

		g.setColor ( Color.yellow );

		float	hY = 0;

		for( int i = 0; i < 20; i ++ )
		{
			// Gain to screen y: +20 dB gives 0 and -20 gives height - 16; e.g. height 216 and gain
			// 5 give 75.
			float	lY = (40 - (equalizer.model.getGain ( i ) + 20)) * (d.height - 16) / 40;
			int		c;
			if( i == 0 )
			{
				float	nY = (40 - (equalizer.model.getGain ( i + 1 ) + 20)) * (d.height - 16) / 40;
				// Corner radius is half the jump to the neighbour, capped at 10 pixels; a jump of
				// 12 gives 6, a jump of 30 gives 10, and equal gains give 0.
				c = (int) Math.min ( 10.0f, Math.abs( nY - lY ) / 2 );
				// A larger y means the next band is lower, so the corner turns down (type 1);
				// otherwise it turns up (type 4).
				if( nY > lY )
				{
					drawCap(
						g, 1,
						(int) ((xStep * (i + 1)) + 16) - c, (int) lY,
						(int) ((xStep * (i + 1)) + 16) );
				}
				else
				{
					drawCap(
						g, 4,
						(int) ((xStep * (i + 1)) + 16) - c, (int) lY,
						(int) ((xStep * (i + 1)) + 16) );
				}
				g.drawLine(
					16,
					(int) lY,
					(int) ((xStep * (i + 1)) + 16) - c,
					(int) lY );
			}
			else
			if( i == 19 )
			{
				// The last band has only a leading corner, and its segment runs to column 20,
				// which is the right edge.
				hY = (40 - (equalizer.model.getGain ( i - 1 ) + 20)) * (d.height - 16) / 40;
				c = (int) Math.min ( 10.0f, Math.abs( lY - hY ) / 2 );
				if( lY > hY )
				{
					drawCap(
						g, 3,
						(int) ((xStep * i) + 16), (int) lY - c,
						(int) ((xStep * i) + 16 + c) );
				}
				else
				{
					drawCap(
						g, 2,
						(int) ((xStep * i) + 16), (int) lY,
						(int) ((xStep * i) + 16) + c );
				}
				g.drawLine(
					(int) ((xStep * i) + 16) + c,
					(int) lY,
					(int) ((xStep * (i + 1)) + 16),
					(int) lY );
			}
			else
			{
				float nY = (40 - (equalizer.model.getGain ( i + 1 ) + 20)) * (d.height - 16) / 40;
				// curve radius towards the next band
				int		nC = (int) Math.min ( 10.0f, Math.abs( nY - lY ) / 2 );
				if( nY > lY )
				{
					drawCap(
						g, 1,
						(int) ((xStep * (i + 1)) + 16) - nC, (int) lY,
						(int) ((xStep * (i + 1)) + 16) );
				}
				else
				{
					drawCap(
						g, 4,
						(int) ((xStep * (i + 1)) + 16) - nC, (int) lY,
						(int) ((xStep * (i + 1)) + 16) );
				}
				// hY keeps the previous band's y, because the joining line after this branch reads
				// it.
				hY = (40 - (equalizer.model.getGain ( i - 1 ) + 20)) * (d.height - 16) / 40;
				c = (int) Math.min( 10.0f, Math.abs( lY - hY ) / 2 );
				if( lY > hY )
				{
					drawCap(
						g, 3,
						(int) ((xStep * i) + 16), (int) lY - c,
						(int) ((xStep * i) + 16 + c ));
				}
				else
				{
					drawCap(
						g, 2,
						(int) ((xStep * i) + 16), (int) lY,
						(int) ((xStep * i) + 16) + c);
				}
				g.drawLine(
					(int) ((xStep * i) + 16) + c,
					(int) lY,
					(int) ((xStep * (i + 1)) + 16) - nC,
					(int) lY );
			}
			if( i > 0 )
			{
				// The joining line runs at the band boundary from about c past the previous level
				// to c short of this one: down to lY - c when this band is lower, up to lY + c
				// when it is higher.
				if( lY > hY )
				{
					g.drawLine(
						(int) ((xStep * i) + 16) - c
						 - (int) (Math.cos( Math.PI ) * c),
						(int) hY
						 + (int) ((1 - Math.abs( Math.sin( Math.PI ))) * c),
						(int) ((xStep * i) + 16),
						(int) lY - c);
				}
				else
				{
					g.drawLine(
						(int) ((xStep * i) + 16) - c
						 + (int) ((1 - Math.cos( Math.PI * 3 / 2)) * c),
						(int) (hY - c)
						 + (int) ((1 - Math.abs( Math.sin( Math.PI * 3 / 2))) * c),
						(int) ((xStep * i) + 16),
						(int) lY + c);
				}
			}
		}
	}

//[=================================================================================]

	private static
	void drawCap(
		final
		Graphics	g,
		final
		int			type,
		final
		int			xPos,
		final
		int			yPos,
		final
		int			xEnd )
	{
		// Plots 50 single-pixel dots along a quarter circle of radius xEnd - xPos, at angle steps
		// of PI/100. Type 2 rises from (xPos, yPos + w) to (xPos + w, yPos), type 3 falls from
		// (xPos, yPos) to (xPos + w, yPos + w), type 4 curves up toward (xPos + w, yPos - w), and
		// any other type curves down toward (xPos + w, yPos + w). A radius of 0 puts every dot on
		// one point.
		float	w = xEnd - xPos;

		if( type == 2 )
		{
			for( int j = 0; j < 50; j ++ )
			{
				g.drawLine(
					xPos + (int)((1 - Math.cos( Math.PI * 2 - Math.PI * j / 100 )) * w),
					yPos + (int)((1 - Math.abs( Math.sin( Math.PI * 2 - Math.PI * j / 100 ))) * w),
					xPos + (int)((1 - Math.cos( Math.PI * 2 - Math.PI * j / 100 )) * w),
					yPos + (int)((1 - Math.abs( Math.sin( Math.PI * 2 - Math.PI * j / 100 ))) * w));
			}
		}
		else
		if( type == 3 )
		{
			for( int j = 0; j < 50; j ++ )
			{
				g.drawLine(
					xPos + (int)((1 - Math.cos( Math.PI * 2 - Math.PI * j / 100 )) * w),
					yPos + (int)(Math.abs( Math.sin( Math.PI * 2 - Math.PI * j / 100 )) * w),
					xPos + (int)((1 - Math.cos( Math.PI * 2 - Math.PI * j / 100 )) * w),
					yPos + (int)(Math.abs( Math.sin( Math.PI * 2 - Math.PI * j / 100 )) * w));
			}
		}
		else
		if( type == 4 )
		{
			for( int j = 0; j < 50; j ++ )
			{
				g.drawLine(
					xPos - (int)(Math.cos( Math.PI * 3 / 2 - Math.PI * j / 100 ) * w),
					yPos - (int)((1 - Math.abs( Math.sin( Math.PI * 3 / 2 - Math.PI * j / 100 ))) * w),
					xPos - (int)(Math.cos( Math.PI * 3 / 2 - Math.PI * j / 100 ) * w),
					yPos - (int)((1 - Math.abs( Math.sin( Math.PI * 3 / 2 - Math.PI * j / 100 ))) * w));
			}
		}
		else
		{
			for( int j = 0; j < 50; j ++ )
			{
				g.drawLine(
					xPos + (int)(Math.cos( (float) (Math.PI / 2) - Math.PI * j / 100 ) * w),
					yPos + (int)((1 - Math.abs( Math.sin( (float) (Math.PI / 2) - Math.PI * j / 100 ))) * w),
					xPos + (int)(Math.cos( (float) (Math.PI / 2) - Math.PI * j / 100 ) * w),
					yPos + (int)((1 - Math.abs( Math.sin( (float) (Math.PI / 2) - Math.PI * j / 100 ))) * w));
			}
		}
	}
}
