/*
 * Small-font label for slider ticks; its text is drawn white unless FlagHolder.enabled is set.
 */
package unnamed;

import java.awt.Color;

import javax.swing.JLabel;

public final class TickLabel extends JLabel {

	public TickLabel(BandPanel parent, String labelText) {
		super(labelText);
		setFont(Fonts.getSmallFont());
		if (!FlagHolder.enabled) {
			setForeground(Color.white);
		}
	}
}
