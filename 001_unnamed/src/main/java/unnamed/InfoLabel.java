package unnamed;

import java.awt.Color;

import javax.swing.JLabel;

public final class InfoLabel extends JLabel
{
	public InfoLabel(LimiterDialog parent, String text)
	{
		super(text);
		setFont(FontProvider.getSmallFont());

		if (!PreviewSettings.enabled && !ColorPalette.lightMode)
			setForeground(Color.white);
	}
}
