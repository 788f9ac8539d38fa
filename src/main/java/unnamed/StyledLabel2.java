/*
 * JLabel in the shared small font whose text turns white only when FlagHolder.enabled and
 * ColorPalette.lightMode are both false.
 */
package unnamed;

import java.awt.Color;

import javax.swing.JLabel;

/**
 *  A small font label.
 */
public final class StyledLabel2 
extends JLabel
{   public StyledLabel2(CompressorFrame thisFrame, String text)
    {
        super(text);
        this.setFont(Fonts.getSmallFont());      
        if (!FlagHolder.enabled && !ColorPalette.lightMode)
        {    	
            this.setForeground(Color.white);
        } 
    }
}
