package unnamed;

import java.awt.Color;

import javax.swing.JLabel;

public final class ThresholdLabel extends JLabel {
    public ThresholdLabel(NoiseGateDialog dialog, String s) {
        super(s);
        
        // format label
        this.setFont(FontProvider.getSmallFont());
        
        // change color to white
        if (!PreviewSettings.enabled && !ColorPalette.lightMode)
            this.setForeground(Color.white);
    }
}
