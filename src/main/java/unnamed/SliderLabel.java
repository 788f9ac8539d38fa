/*
 * Small-font label, white only when neither FlagHolder.enabled nor ColorPalette.lightMode is set.
 */
package unnamed;

import java.awt.Color;

import javax.swing.JLabel;

public final class SliderLabel extends JLabel {
   public SliderLabel(ThemedPanel parent, String label) {
      super(label);

      setFont(Fonts.getSmallFont());
      if (!FlagHolder.enabled && !ColorPalette.lightMode)
         setForeground(Color.white);
   }
}
