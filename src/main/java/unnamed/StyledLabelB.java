/*
 * JLabel in the shared small font whose text turns white only when ColorPalette.lightMode and
 * FlagHolder.enabled are both false.
 */
package unnamed;

import java.awt.Color;

import javax.swing.JLabel;

/**
 *  A small font label.
 */
public final class StyledLabelB 
extends JLabel
{
    public StyledLabelB(PitchShiftDialog dia, String text)
    {
        super(text); 
        this.setFont(Fonts.getSmallFont());      
        if (!ColorPalette.lightMode && !FlagHolder.enabled)
        {    	
            this.setForeground(Color.white);
        }
    }
}
