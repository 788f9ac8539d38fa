/*
 * Small-font slider tick label, drawn in white unless FlagHolder.enabled or ColorPalette.lightMode
 * is set.
 */
package unnamed;

import java.awt.Color;

import javax.swing.JLabel;

public final class TickLabel2 extends JLabel {
   public TickLabel2(ReverbDialog parent, String label) {
      super(label);
      
      setFont(Fonts.getSmallFont());
      if (!FlagHolder.enabled && !ColorPalette.lightMode)
         setForeground(Color.white);
   }
}
