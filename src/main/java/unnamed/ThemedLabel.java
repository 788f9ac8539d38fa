/*
 * A label in the small font whose text turns white unless FlagHolder.enabled or
 * ColorPalette.lightMode is set.
 */
package unnamed;

import java.awt.Color;

import javax.swing.JLabel;

public final class ThemedLabel extends JLabel {

    public ThemedLabel(GainDialog gainDialog, String plusOrMinus) {
        super(plusOrMinus);
        setFont(Fonts.getSmallFont());
        if (FlagHolder.enabled || ColorPalette.lightMode) {
            return;
        }
        setForeground(Color.white);
    }
}
