package unnamed;

import java.awt.Color;

import javax.swing.JLabel;

public final class SliderTickLabel extends JLabel
{
    public SliderTickLabel(DelaySettingsPanel dsp, String s)
    {
        super(s);
        
        this.setFont(UIFonts.getSliderFont());
        if (!ColorPalette.lightMode && !ThemeOptions.systemColors)
            this.setForeground(Color.white);
    }
}
