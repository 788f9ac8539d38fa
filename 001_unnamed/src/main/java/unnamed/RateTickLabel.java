package unnamed;

import java.awt.Color;

import javax.swing.JLabel;

public final class RateTickLabel extends JLabel {
	
	public RateTickLabel(RateDialog parent, String text) {
		super(text);
		setFont(FontProvider.getSmallFont());
		if (!PreviewSettings.enabled && !ColorPalette.lightMode) {
			setForeground(Color.white);
		}
	}

}
