/*
 * Builds a small-font slider tick label whose text turns white only when both static flags are
 * false.
 */
package unnamed;

import java.awt.Color;

import javax.swing.JLabel;

public final class TickLabel3 extends JLabel {
	public TickLabel3(ValueDialog dialog, String text) {
		super(text);
		this.setFont(Fonts.getSmallFont());
		if(!FlagHolder.enabled && !ColorPalette.lightMode) {
			this.setForeground(Color.white);
		}

	}
}
