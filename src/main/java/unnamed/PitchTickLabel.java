/*
 * Slider tick label that shows the given text in the small font, white unless FlagHolder.enabled
 * or ColorPalette.lightMode is set.
 */
package unnamed;

import java.awt.Color;

import javax.swing.JLabel;

public final class PitchTickLabel extends JLabel {
	
	public PitchTickLabel(PitchRateDialog parent, String text) {
		super(text);
		setFont(Fonts.getSmallFont());
		if (!FlagHolder.enabled && !ColorPalette.lightMode) {
			setForeground(Color.white);
		}
	}

}
