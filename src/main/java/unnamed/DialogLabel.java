/*
 * Creates a JLabel in the small font from Fonts, with white text unless FlagHolder.enabled or
 * ColorPalette.lightMode is set.
 */
package unnamed;

import java.awt.Color;

import javax.swing.JLabel;

public final class DialogLabel extends JLabel {
   public DialogLabel(CompressorFrame2 dialog, String label) {
      super(label);
      
      setFont(Fonts.getSmallFont());
      if (!FlagHolder.enabled && !ColorPalette.lightMode)
         setForeground(Color.white);
   }
}
