package unnamed;

import java.awt.Color;

import javax.swing.JLabel;

public final class DialogLabelB extends JLabel {
   public DialogLabelB(CompressorDialog dialog, String label) {
      super(label);
      
      setFont(FontProvider.getSmallFont());
      if (!PreviewSettings.enabled && !ColorPalette.lightMode)
         setForeground(Color.white);
   }
}
