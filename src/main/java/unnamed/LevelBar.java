/*
 * Vertical bar that paints a level from the bottom up, in the panel's background color above and
 * its peak color below.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;

public final class LevelBar extends JPanel
{

    public LevelBar(VuMeterPanel3 panel)
    {
        setToolTipText("VU meter");
        level = 0.0F;
    }

    public final void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        Rectangle frame = getBounds();
        g.setColor(VuMeterPanel3.backgroundColor);
        // level is a fraction of the height: at 100 pixels and 0.25, rows 0-74 get the background
        // and the 25 rows from 75 down get the peak color.
        g.fillRect(0, 0, frame.width, (int)(frame.height * (1.0F - level)));
        g.setColor(VuMeterPanel3.peakColor);
        g.fillRect(0, (int)(frame.height * (1.0F - level)), frame.width, (int)(frame.height * level));
    }

    public float level;
}
