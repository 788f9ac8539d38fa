/*
 * Small-font label whose text turns white only when neither light mode nor the FlagHolder flag is
 * set.
 */
package unnamed;

import java.awt.Color;

import javax.swing.JLabel;

public final class HeaderLabel extends JLabel {
    public HeaderLabel(StretchDialog stretchdialog, String s) {
        super(s);
        setFont(Fonts.getSmallFont());
        if (!ColorPalette.lightMode && !FlagHolder.enabled)
            setForeground(Color.white);
    }
}
