/*
 * Builds NoiseGateDialog's small-font slider tick labels for -50 to -10, white only when neither
 * FlagHolder.enabled nor ColorPalette.lightMode is set.
 */
package unnamed;

import java.awt.Color;

import javax.swing.JLabel;

public final class ThresholdLabel extends JLabel {
    public ThresholdLabel(NoiseGateDialog dialog, String s) {
        super(s);
        
        // format label
        this.setFont(Fonts.getSmallFont());
        
        // change color to white
        if (!FlagHolder.enabled && !ColorPalette.lightMode)
            this.setForeground(Color.white);
    }
}
