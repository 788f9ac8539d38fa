/*
 * Small-font slider tick label, drawn white only when neither FlagHolder.enabled nor
 * ColorPalette.lightMode is set.
 */
package unnamed;

import java.awt.Color;

import javax.swing.JLabel;

public final class PercentLabel extends JLabel {
    public PercentLabel(WetMixDialog dialog, String str) {
        super(str);
        setFont(Fonts.getSmallFont());

        if (!FlagHolder.enabled)
            if (!ColorPalette.lightMode)
                setForeground(Color.white);
    }

}
