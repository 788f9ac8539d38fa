/*
 * Builds a small-font text label whose foreground becomes white only when neither
 * FlagHolder.enabled nor ColorPalette.lightMode is set.
 */
package unnamed;

import java.awt.Color;

import javax.swing.JLabel;

public final class LegacyValueLabel extends JLabel {
    public LegacyValueLabel(NotchFilterDialog dialog, String s) {
        super(s);
        
        // format label
        this.setFont(Fonts.getSmallFont());
        
        // change color to white
        if (!FlagHolder.enabled && !ColorPalette.lightMode)
            this.setForeground(Color.white);
    }
}
