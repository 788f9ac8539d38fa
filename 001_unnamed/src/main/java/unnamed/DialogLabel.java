package unnamed;

import java.awt.Color;

import javax.swing.JLabel;

public final class DialogLabel extends JLabel {
   public DialogLabel(CompressorFrame2 dialog, String label) {
      super(label);
      
      setFont(FontProvider.getSmallFont());
      if (!PreviewSettings.enabled && !ColorPalette.lightMode)
         setForeground(Color.white);
   }
}
