/*
 * Shows one text line per enabled equalizer band, giving its gain and the frequency range it
 * covers. updateLabels copies each band's gain, frequency and enabled flag from dialog.equalizer
 * into scratch arrays. It sorts them by frequency, moves the enabled bands to the front, and
 * writes ranges whose edges are the midpoints between neighbouring bands, with 0Hz and 22000Hz at
 * the ends. The constructor leaves every label empty, so nothing shows until updateLabels is
 * called.
 */
package unnamed;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class BandLabelPanel extends JPanel
{
	private EqualizerDialog dialog ;

	private JLabel[] labels ;
	private float[] gains ;
	private float[] frequencies ;
	private boolean[] enabled ;

	public BandLabelPanel(EqualizerDialog owner)
	{
		super() ;

		dialog = owner ;

		setToolTipText("Show current equalization bands") ;
		setBorder(BorderFactory.createLoweredBevelBorder()) ;

		GridBagLayout gridbagLayout = new GridBagLayout() ;
		GridBagConstraints constraints = new GridBagConstraints() ;

		setLayout(gridbagLayout) ;

		// Five rows, one per band index 0 to 4 read in updateLabels.
		labels = new JLabel[5] ;

		for (int i=0 ; i < 5 ; i++)
		{
			labels[i] = new JLabel("") ;

			if (!FlagHolder.enabled && !ColorPalette.lightMode)
				labels[i].setForeground(Color.white) ;

			labels[i].setFont(Fonts.getMediumFont()) ;

			constraints.gridx = 0 ;
			constraints.gridy = i ;
			constraints.weightx = 1.0 ;
			constraints.weighty = 0.0 ;
			constraints.anchor = GridBagConstraints.NORTHWEST ;
			constraints.fill = GridBagConstraints.BOTH ;
			constraints.insets.left = 5 ;

			gridbagLayout.setConstraints(labels[i], constraints) ;

			add(labels[i]) ;
		}

		// Filler in row 5 takes all spare height (weighty 1), keeping the labels packed at the
		// top.
		JPanel emptyPanel = new JPanel() ;

		constraints.gridy = 5 ;
		constraints.weighty = 1.0 ;
		constraints.fill = GridBagConstraints.VERTICAL ;

		gridbagLayout.setConstraints(emptyPanel, constraints) ;

		add(emptyPanel) ;

		this.gains = new float[5] ;
		this.frequencies = new float[5] ;
		this.enabled = new boolean[5] ;
	}

	public final void updateLabels()
	{
		// Clearing first keeps rows past the enabled-band count blank.
		for (int i=0 ; i < 5 ; i++)
			labels[i].setText("") ;

		for (int i=0 ; i < 5 ; i++)
		{
			gains[i] = dialog.equalizer.getGain(i) ;
			frequencies[i] = dialog.equalizer.getFrequency(i) ;
			enabled[i] = dialog.equalizer.isEnabled(i) ;
		}

		// Bubble sort swaps all three arrays together, so each band's gain and flag stay with its
		// frequency.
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

					boolean dummy2 = this.enabled[i] ;
						this.enabled[i] = this.enabled[i+1] ;
						this.enabled[i+1] = dummy2 ;

					sorted = false ;
				}
			}
		}

		// Drop the disabled bands, keeping the enabled ones at the front
		int count = 5 ;

		// Each disabled band is removed by shifting the tail left. Index i is rechecked because a
		// new band has moved into it, and count shrinks. Example: flags T,F,F,T,T give count 3.
		for (int i=0 ; i < count ; i++)
		{
			if (!enabled[i])
			{
				for (int n=i ; n < 4 ; n++)
				{
					gains[n] = gains[n+1] ;
					frequencies[n] = frequencies[n+1] ;
					enabled[n] = enabled[n+1] ;
				}

				i-- ;
				count-- ;
			}
		}

		// A lone enabled band covers the whole range.
		if (count == 1)
		{
			String dummy2 = null ;
			String dummy = Float.toString(gains[0]) ;
			dummy2 = dummy + "dB" ;
			dummy2 = dummy2 + " at 0Hz to 22000Hz" ;

			labels[0].setText(dummy2) ;
		}
		else if (count > 1)
		{
			for (int i=0 ; i < count ; i++)
			{
				String dummy2 = null ;
				String dummy = Float.toString(gains[i]) ;

				dummy2 = dummy + "dB" ;
				dummy2 = dummy2 + " at " ;

				// A lower edge is the midpoint to the previous band, truncated: bands at 100 and
				// 1000 Hz meet at 550 Hz. A count of 0 leaves all labels blank.
				if (i == 0)
					dummy2 = dummy2 + "0" ;
				else
					dummy2 = dummy2 + Integer.toString((int) (frequencies[i-1] + (frequencies[i] - frequencies[i-1]) / 2)) ;

				dummy2 = dummy2 + "Hz to " ;

				if (i == count - 1)
					dummy2 = dummy2 + "22000" ;
				else
					dummy2 = dummy2 + Integer.toString((int) (frequencies[i] + (frequencies[i+1] - frequencies[i]) / 2)) ;

				dummy2 = dummy2 + "Hz" ;

				labels[i].setText(dummy2) ;
			}
		}
	}
}
