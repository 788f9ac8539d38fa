/*
 * Vertical level bar: the bottom fraction given by level is filled with clipColor and the part
 * above it with black. For example, height 100 and level 0.3 give 70 black pixels above 30 red
 * ones.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;

final class VuBar
  extends JPanel
{
  public float level = 0.0F;
  public VuBar(VuMeterPanel2 paramVuMeterPanel) {
    setToolTipText("VU meter");
  }
  
  public final void paintComponent(Graphics paramGraphics) {
    super.paintComponent(paramGraphics);
    Rectangle localRectangle = getBounds();
    
    paramGraphics.setColor(VuMeterPanel2.blackColor);
    paramGraphics.fillRect(0, 0, 
    
      localRectangle.width, (int)(localRectangle.height * (1.0F - level)));
    paramGraphics.setColor(VuMeterPanel2.clipColor);
    paramGraphics.fillRect(0, (int)(localRectangle.height * (1.0F - level)), 
    
      localRectangle.width, (int)(localRectangle.height * level));
  }
}
