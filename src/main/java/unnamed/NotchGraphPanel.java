package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;

/**
 * NotchGraphPanel class graphs a very simple display for
 * this notch filter effect
 */
final class NotchGraphPanel extends JPanel {
    // reference to parent dialog
    private NotchFilterDialog owner;
    
    /**
     * Constructor creates a NotchGraphPanel for a notch filter effect
     * and a parent NotchFilterDialog
     */
    public NotchGraphPanel(NotchFilterDialog dialog) {
        super();
        
        // store parent reference
        owner = dialog;
        
        // modify appearance
        setBackground(Color.black);
        setToolTipText("Show current notch equalization");
    }
    
    /**
     * Method paints the panel using the current notch filter settings
     */
    public final void paintComponent(Graphics g) {
        // declare local variables
        Rectangle rect;
        final int labelLimit = 10; // number of vertical lines and frequency labels
        
        // get bounding rectangle dimensions
        rect = this.getBounds();
        
        // paint background
        g.setColor(Color.black);
        g.fillRect(0, 0, rect.width, rect.height);
        
        // paint grid
        g.setColor(NotchFilterDialog.panelGray);
        g.setFont(Fonts.getSmallFont());
        
        // draw vertical lines and frequency text
        float xstep = (float)rect.width / (float)labelLimit;
        // The bottom 16 pixels are kept for the frequency labels, and the rest is split into six
        // rows.
        float ystep = (float)(rect.height - 16) / 6.0F;
        int minFreq = 0;
        int increment = 0;
        // minFreq is only set inside this loop, and the notch drawing below uses it, so the loop
        // must run at least once.
        for (int x = 0; x < labelLimit; x++) {
            // draw lines
            g.drawLine((int)(xstep * x),
                    0,
                    (int)(xstep * x),
                    (int)(ystep * 6F));
            
            // draw frequency text, with unit on the final label
            minFreq = Math.max((int)owner.effect.centerFrequency - 1600, 0);
            increment = minFreq + x * 320;
            String value = Integer.toString(increment);
            if (x == labelLimit - 1) value += " Hz";
            g.drawString(value,
                    (int)(xstep * x), rect.height - 5);
        }
        
        // draw horizontal lines
        for (int y = 0; y <= 6; y++) {
            // Row 0 is the top edge, so no line is drawn there.
            if (y > 0) {
                g.drawLine(0, (int)(ystep * y),
                        rect.width, (int)(ystep * y));
            }
        }
        
        // draw notch filter
        g.setColor(Color.yellow);
        // A frequency f maps to x as (f - minFreq) * width / 3200. The curve sits at half height
        // outside left..right and slopes down to the bottom at leftEdge and rightEdge, which lie
        // shift apart around the center.
        int left = (int)((owner.effect.centerFrequency
                - owner.effect.bandwidth / 2.0F
                - owner.effect.shift / 2.0F
                - minFreq) * (rect.width / 3200.0F));
        int leftEdge = (int)((owner.effect.centerFrequency
                - owner.effect.shift / 2.0F
                - minFreq) * (rect.width / 3200.0F));
        int rightEdge = leftEdge + (int)(owner.effect.shift * rect.width / 3200.0F);
        int right = (int)((owner.effect.centerFrequency
                - minFreq
                + owner.effect.bandwidth / 2.0F
                + owner.effect.shift / 2.0F) * (rect.width / 3200.0F));
        g.drawLine(0, (rect.height - 16) / 2, left, (rect.height - 16) / 2);
        g.drawLine(left, (rect.height - 16) / 2, leftEdge, rect.height - 16);
        g.drawLine(rightEdge, rect.height - 16, right, (rect.height - 16) / 2);
        g.drawLine(right, (rect.height - 16) / 2, rect.width, (rect.height - 16) / 2);
    }
}
