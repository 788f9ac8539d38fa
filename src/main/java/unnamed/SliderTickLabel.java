/*
 * Small-font slider tick label, drawn white unless ColorPalette.lightMode or FlagHolder.enabled is
 * set.
 */
package unnamed;

import java.awt.Color;

import javax.swing.JLabel;

public final class SliderTickLabel extends JLabel
{
    public SliderTickLabel(DelaySettingsPanel dsp, String s)
    {
        super(s);
        
        this.setFont(Fonts.getSmallFont());
        if (!ColorPalette.lightMode && !FlagHolder.enabled)
            this.setForeground(Color.white);
    }
}
