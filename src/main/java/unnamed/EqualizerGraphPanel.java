/*
 * Paints the equalizer response on a black grid. It has ten log-spaced columns labelled from
 * EqualizerDialog.BAND_FREQUENCIES and four gain rows from +20 to -20 dB. On each paint it reads
 * the bands from dialog.equalizer and sorts them by frequency. It then draws a yellow dot per
 * enabled band and a stepped line whose flat runs change level at the midpoints between enabled
 * bands. drawCurve rounds the corners of each step. A 16-pixel margin on the left and bottom holds
 * the axis labels.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;

final class EqualizerGraphPanel extends JPanel
{
	private EqualizerDialog dialog ;

	private float[] gains ;
	private float[] frequencies ;
	private boolean[] enabled ;

	public EqualizerGraphPanel(EqualizerDialog owner)
	{
		super() ;

		dialog = owner ;

		setBackground(Color.black) ;
		setToolTipText("Show current equalization bands") ;

		gains = new float[5] ;
		frequencies = new float[5] ;
		enabled = new boolean[5] ;
	}

	public final void paintComponent(Graphics graphics)
	{
		Rectangle bounds = getBounds() ;

		graphics.setColor(Color.black) ;
		graphics.fillRect(0, 0, bounds.width, bounds.height) ;

          graphics.setColor(EqualizerDialog.GRAY_COLOR) ;
		graphics.setFont(Fonts.smallFont) ;

		String text = null ;
		// The plot area excludes the 16-pixel label margins: a width of 216 gives columns 20 px
		// wide.
		float stepX = (float) (bounds.width - 16) / 10.0f ;
		float stepY = (float) (bounds.height - 16) / 4.0f ;

		for (int i=0 ; i < 10 ; i++)
		{
			graphics.drawLine((int) (stepX * i) + 16, 0, (int) (stepX * i) + 16, (int) (stepY * 4)) ;

			// Column 0 starts at 20 Hz and column i is labelled BAND_FREQUENCIES[i-1]. The first
			// label at or above 1000 is shown in thousands with a K, and later ones omit it.
			// Truncation keeps one decimal, so 2500 becomes 2.5K.
			if (i == 0)
				text = "20 Hz" ;
			else if (EqualizerDialog.BAND_FREQUENCIES[i - 1] < 1000.0f)
				text = Integer.toString((int) EqualizerDialog.BAND_FREQUENCIES[i - 1]) ;
			else if (EqualizerDialog.BAND_FREQUENCIES[i - 2] < 1000.0f)
				text = Float.toString((int) (EqualizerDialog.BAND_FREQUENCIES[i - 1] / 100.0f) / 10.0f) + "K" ;
			else
				text = Float.toString((int) (EqualizerDialog.BAND_FREQUENCIES[i - 1] / 100.0f) / 10.0f) ;

			graphics.drawString(text, (int) (stepX * i) + 16, bounds.height - 5) ;
		}

		for (int i=0 ; i <= 4 ; i++)
		{
			if (i > 0)
				graphics.drawLine(16, (int) (stepY * i), bounds.width, (int) (stepY * i)) ;

			switch (i)
			{
				case 0: text = "20dB" ; break ;
				case 1: text = "10" ; break ;
				case 2: text = "0" ; break ;
				case 3: text = "-10" ; break ;
				case 4: text = "-20" ; break ;
			}

			// The top label drops 10 px to stay inside the panel. Others are right-aligned by 4 px
			// per character short of three, so "0" shifts 8 px and "-10" none.
			if (i == 0)
				graphics.drawString(text, 2, (int) (stepY * i) + 10) ;
			else
				graphics.drawString(text, 2 + ((3 - text.length()) << 2), (int) (stepY * i) + 5) ;
		}

		graphics.setColor(Color.yellow) ;

		for (int i=0 ; i < 5 ; i++)
		{
			gains[i] = dialog.equalizer.getGain(i) ;
			frequencies[i] = dialog.equalizer.getFrequency(i) ;
			enabled[i] = dialog.equalizer.isEnabled(i) ;
		}

		// Same bubble sort as BandLabelPanel, keeping the three arrays in step.
		boolean sorted = false ;

		while (!sorted)
		{
			sorted = true ;

			for (int i=0 ; i < 4 ; i++)
			{
				if (frequencies[i] > frequencies[i+1])
				{
					float dummy = frequencies[i] ;
						frequencies[i] = frequencies[i+1] ;
						frequencies[i+1] = dummy ;

						dummy = gains[i] ;
						gains[i] = gains[i+1] ;
						gains[i+1] = dummy ;

					boolean dummy2 = enabled[i] ;
						enabled[i] = enabled[i+1] ;
						enabled[i+1] = dummy2 ;

					sorted = false ;
				}
			}
		}

		// The curve starts at 20 Hz on the left edge, at the 0 dB height (half the plot height).
		float lastFreq = 20.0f ;
		float lastX = 0.0f ;
		float lastY = (bounds.height - 16) / 2 ;
		int lastShift = 0 ;
		boolean firstShown = true ;

		for (int i=0 ; i < 5 ; i++)
		{
			// Linear gain-to-y mapping: +20 dB is at the top and -20 dB at the plot bottom. With a
			// plot 200 px high, 0 dB lands at y 100.
			float freqY = (40.0f - (gains[i] + 20.0f)) * (bounds.height - 16) / 40.0f ;
			float x = 0 ;
			float freq = frequencies[i] ;
			float midfreq ;
			int shift ;

			// x is found by locating the first grid frequency not below freq, then interpolating
			// logarithmically inside that column. Column 0 spans 20 Hz to BAND_FREQUENCIES[0], so
			// 20 Hz maps to x 0.
			int index = 0 ;
			while (index < 10 && freq > EqualizerDialog.BAND_FREQUENCIES[index])
				index++ ;

			if (index == 0)
				x = (float) (Math.log(freq / 20.0f) * stepX / Math.log(EqualizerDialog.BAND_FREQUENCIES[0] / 20.0f)) ;
			else
				x = index * stepX + (float) (Math.log(freq / EqualizerDialog.BAND_FREQUENCIES[index - 1]) * stepX / Math.log(EqualizerDialog.BAND_FREQUENCIES[index] / EqualizerDialog.BAND_FREQUENCIES[index - 1])) ;

			// The step position is the arithmetic mean in Hz of this band and the last shown one,
			// then mapped to x the same way. From here midfreq holds a pixel x, not a frequency.
			midfreq = lastFreq + (freq - lastFreq) / 2 ;
			index = 0 ;
			while (index < 10 && midfreq > EqualizerDialog.BAND_FREQUENCIES[index])
				index++ ;

			if (index == 0)
				midfreq = (float) (Math.log(midfreq / 20.0f) * stepX / Math.log(EqualizerDialog.BAND_FREQUENCIES[index] / 20.0f)) ;
			else
				midfreq = index * stepX + (float) (Math.log(midfreq / EqualizerDialog.BAND_FREQUENCIES[index - 1]) * stepX / Math.log(EqualizerDialog.BAND_FREQUENCIES[index] / EqualizerDialog.BAND_FREQUENCIES[index - 1])) ;

			// Disabled bands draw nothing and leave lastFreq unchanged, so the next midpoint is
			// measured from the last enabled band.
			if (enabled[i])
			{
				graphics.fillOval((int) x + 16 - 4, (int) freqY - 3, 8, 6) ;

				// The first enabled band takes its own level for lastY, so the leading run is flat
				// at its gain instead of starting from 0 dB.
				if (firstShown)
				{
					lastY = freqY ;
					firstShown = false ;
				}

				// The corner radius is half the vertical jump, capped at 10 px: a 30 px jump gives
				// 10 and a 6 px jump gives 3.
				shift = (int) Math.min(10.0f, Math.abs(lastY - freqY) / 2.0f) ;

				// The flat run starts after the previous corner (lastShift) and stops where this
				// corner begins.
				graphics.drawLine((int) lastX + 16 + lastShift, (int) lastY, (int) midfreq + 16 - shift, (int) lastY) ;

				lastShift = shift ;

				// A larger y means lower gain, so the step goes down the screen using arc
				// quadrants 1 and 3. Otherwise it goes up using quadrants 4 and 2, with a vertical
				// line between the arcs.
				if (freqY > lastY)
				{
        	  			drawCurve(graphics, 1, (int) midfreq + 16 - shift, (int) lastY, (int) midfreq + 16) ;
	        	  		drawCurve(graphics, 3, (int) midfreq + 16, (int) freqY - shift, (int) midfreq + 16 + shift) ;
					graphics.drawLine((int) midfreq + 16, (int) lastY + shift, (int) midfreq + 16, (int) freqY - shift) ;
				}
				else
				{
					drawCurve(graphics, 4, (int) midfreq + 16 - shift, (int) lastY, (int) midfreq + 16) ;
	        	  			drawCurve(graphics, 2, (int) midfreq + 16, (int) freqY, (int) midfreq + 16 + shift) ;
					graphics.drawLine((int) midfreq + 16, (int) lastY - shift, (int) midfreq + 16, (int) freqY + shift) ;
				}

				lastX = midfreq ;
				lastFreq = freq ;
				lastY = freqY ;
			}
		}

		// The last run extends flat to the right edge at the last enabled band's level.
		graphics.drawLine((int) lastX + 16 + lastShift, (int) lastY, bounds.width, (int) lastY) ;
	}

	/**
	 * Plots a quarter circle of radius maxX - x as 50 single-pixel points (each drawLine has equal
	 * ends). which selects the quadrant, and any value other than 2, 3 or 4 draws quadrant 1.
	 */
	private static void drawCurve(Graphics graphics, int which, int x, int y, int maxX)
	{
		float sizeX = maxX - x ;

		if (which == 2)
		{
 			for (int i=0 ; i < 50 ; i++)
		        	graphics.drawLine(x + (int) (sizeX * (1.0 - Math.cos(Math.PI * 2 - Math.PI * i / 100.0))), y + (int) (sizeX * (1.0 - Math.abs(Math.sin(Math.PI * 2 - Math.PI * i / 100.0)))),
						     x + (int) (sizeX * (1.0 - Math.cos(Math.PI * 2 - Math.PI * i / 100.0))), y + (int) (sizeX * (1.0 - Math.abs(Math.sin(Math.PI * 2 - Math.PI * i / 100.0))))) ;
		}
		else if (which == 3)
		{
 			for (int i=0 ; i < 50 ; i++)
		        	graphics.drawLine(x + (int) (sizeX * (1.0 - Math.cos(Math.PI * 2 - Math.PI * i / 100.0))), y + (int) (sizeX * Math.abs(Math.sin(Math.PI * 2 - Math.PI * i / 100.0))),
						     x + (int) (sizeX * (1.0 - Math.cos(Math.PI * 2 - Math.PI * i / 100.0))), y + (int) (sizeX * Math.abs(Math.sin(Math.PI * 2 - Math.PI * i / 100.0)))) ;
		}
		else if (which == 4)
		{
 			for (int i=0 ; i < 50 ; i++)
		        	graphics.drawLine(x - (int) (sizeX * Math.cos(Math.PI * 1.5 - Math.PI * i / 100.0)), y - (int) (sizeX * (1.0 - Math.abs(Math.sin(Math.PI * 1.5 - Math.PI * i / 100.0)))),
						     x - (int) (sizeX * Math.cos(Math.PI * 1.5 - Math.PI * i / 100.0)), y - (int) (sizeX * (1.0 - Math.abs(Math.sin(Math.PI * 1.5 - Math.PI * i / 100.0))))) ;
		}
		else
		{
 			for (int i=0 ; i < 50 ; i++)
	   	     	 graphics.drawLine(x + (int) (sizeX * Math.cos((float) (Math.PI / 2) - Math.PI * i / 100.0)), y + (int) (sizeX * (1.0 - Math.abs(Math.sin((float) (Math.PI / 2) - Math.PI * i / 100.0)))),
						     x + (int) (sizeX * Math.cos((float) (Math.PI / 2) - Math.PI * i / 100.0)), y + (int) (sizeX * (1.0 - Math.abs(Math.sin((float) (Math.PI / 2) - Math.PI * i / 100.0))))) ;
		}
	}
}
