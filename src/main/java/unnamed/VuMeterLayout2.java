/*
 * Fixed layout for VuMeterPanel2 that reports 40 by 130 plus insets and places four children by
 * index. Two 12-pixel clip buttons sit side by side at the top, and two 12-pixel-wide bars fill
 * the remaining height below them. It relies on the panel adding the buttons first and the bars
 * after.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public final class VuMeterLayout2
  implements LayoutManager
{
  private int minWidth;
  private int minHeight;
  private int preferredWidth;
  private int preferredHeight;
  private boolean needsMeasure;
  
  public VuMeterLayout2(VuMeterPanel2 paramVuMeterPanel)
  {
    minWidth = 0;
    minHeight = 0;
    preferredWidth = 0;
    preferredHeight = 0;
    needsMeasure = true;
  }
  
  public final void addLayoutComponent(String paramString, Component paramComponent) {}
  
  public final void removeLayoutComponent(Component paramComponent) {}
  
  /**
   * Sizes are constants, so measuring needs no container.
   */
  private void measure() { preferredWidth = 40;
    preferredHeight = 130;
    minWidth = 40;
    minHeight = 130;
  }
  
  public final Dimension preferredLayoutSize(Container paramContainer) {
    Dimension localDimension = new Dimension(0, 0);
    measure();
    
    Insets localInsets = paramContainer.getInsets();
    localDimension.width = (preferredWidth + localInsets.left + localInsets.right);
    localDimension.height = (preferredHeight + localInsets.top + localInsets.bottom);
    
    needsMeasure = false;
    return localDimension;
  }
  
  /**
   * Reads the fields set by measure; before any preferred-size query they are zero, so only the
   * insets are returned.
   */
  public final Dimension minimumLayoutSize(Container paramContainer) {
    Dimension localDimension = new Dimension(0, 0);
    Insets localInsets = paramContainer.getInsets();
    localDimension.width = (minWidth + localInsets.left + localInsets.right);
    localDimension.height = (minHeight + localInsets.top + localInsets.bottom);
    
    needsMeasure = false;
    return localDimension;
  }
  
  public final void layoutContainer(Container paramContainer)
  {
    Insets localInsets = paramContainer.getInsets();
    // Usable height inside the vertical insets. For example, height 130 with no insets gives bars
    // 114 pixels tall below the 16-pixel button row.
    int i = paramContainer.getSize().height - (localInsets.top + localInsets.bottom);
    
    if (needsMeasure) {
      measure();
    }
    
    // Placement starts at 0,0 and is not offset by the left or top insets.
    Component localComponent = paramContainer.getComponent(0);
    localComponent.setBounds(0, 0, 12, 12);
    
    localComponent = paramContainer.getComponent(1);
    localComponent.setBounds(16, 0, 12, 12);
    
    localComponent = paramContainer.getComponent(2);
    localComponent.setBounds(0, 16, 12, i - 16);
    
    localComponent = paramContainer.getComponent(3);
    localComponent.setBounds(16, 16, 12, i - 16);
  }
  
  public final String toString()
  {
    return getClass().getName();
  }
}
