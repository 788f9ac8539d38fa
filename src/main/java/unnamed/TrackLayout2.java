/*
 * Layout manager for a WaveTrackPanel that places children along a time axis scaled by
 * Settings2.wavePixelsPerSecond. measure derives the preferred width from the visible clips,
 * baseWidth, child preferred widths and the static WaveTrackPanel.lastValue. The two size queries
 * return cached values plus insets. layoutContainer positions clips by selection start and
 * duration, a JLabel at a fixed spot, and curve panels from their points.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JLabel;

public final class TrackLayout2
  implements LayoutManager
{
  private int minWidth;
  private int minHeight;
  private int preferredWidth;
  private int preferredHeight;
  /**
   * Set true only here and cleared by either size query; after that, layoutContainer no longer
   * measures.
   */
  private boolean needsMeasure;
  
  public TrackLayout2(WaveTrackPanel paramWaveTrackPanel)
  {
    minWidth = 0;
    minHeight = 0;
    preferredWidth = 0;
    preferredHeight = 0;
    baseWidth = 0;
    needsMeasure = true;
    
    // Resets the static value that measure reads, so a new layout starts with no extra width from
    // it.
    WaveTrackPanel.lastValue = 0;
  }
  
  public final void addLayoutComponent(String paramString, Component paramComponent) {}
  
  public final void removeLayoutComponent(Component paramComponent) {}
  
  private void measure(Container paramContainer)
  {
    preferredWidth = 0;
    for (int j = paramContainer.getComponentCount();;) {
      j--; if (j < 0) break;
      // The getClass test matches TrackView exactly, so subclasses are not treated as clips here
      // or in layoutContainer.
      TrackView localTrackView; if ((paramContainer.getComponent(j).getClass() == TrackView.class) && ((localTrackView = (TrackView)paramContainer.getComponent(j)).isVisible()))
      {
        preferredWidth = ((int)Math.max(preferredWidth, localTrackView.getTotalLength() * Settings2.wavePixelsPerSecond));
      }
    }
    
    preferredWidth = Math.max(preferredWidth, baseWidth);
    preferredHeight = Settings2.trackHeight;
    
    minWidth = 0;
    minHeight = 0;
    for (int i = 0; i < paramContainer.getComponentCount(); i++)
    {
      Component localComponent;
      if ((localComponent = paramContainer.getComponent(i)).isVisible()) {
        preferredWidth
          = Math.max(localComponent.getPreferredSize().width, preferredWidth);
        minWidth
          = Math.max(localComponent.getMinimumSize().width, minWidth);
        minHeight
          = Math.max(localComponent.getMinimumSize().height, minHeight);
      }
    }
    // Leaves room for lastValue seconds plus 20 pixels; for example, lastValue 3 at 100 pixels per
    // second needs 320.
    preferredWidth = ((int)Math.max(preferredWidth, WaveTrackPanel.lastValue * Settings2.wavePixelsPerSecond + 20.0D));
  }
  
  public final Dimension preferredLayoutSize(Container paramContainer) {
    Dimension localDimension = new Dimension(0, 0);
    measure(paramContainer);
    
    Insets localInsets = paramContainer.getInsets();
    localDimension.width = (preferredWidth + localInsets.left + localInsets.right);
    localDimension.height = (preferredHeight + localInsets.top + localInsets.bottom);
    
    needsMeasure = false;
    return localDimension;
  }
  
  /**
   * Returns the minimums from the last measure without measuring again; before any measure they
   * are zero, which leaves just the insets.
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
    
    int j = paramContainer.getComponentCount();
    int i = localInsets.top;
    
    if (needsMeasure) {
      measure(paramContainer);
    }
    for (int k = 0; k < j; k++)
    {
      Component localComponent;
      if ((localComponent = paramContainer.getComponent(k)).isVisible()) {
        if (localComponent.getClass() == TrackView.class)
        {
          // Example: at 100 pixels per second, start 1.5 s and duration 0.01 s give x 150 and
          // width max(2, 1) = 2.
          localComponent.setBounds((int)(((TrackView)localComponent).getSelectionStart() * Settings2.wavePixelsPerSecond), i, Math.max(2, (int)(((TrackView)localComponent).getDuration() * Settings2.wavePixelsPerSecond)), Settings2.trackHeight - localInsets.top - localInsets.bottom);
        }
        else if (localComponent.getClass() == JLabel.class)
        {
          localComponent.setBounds(5, 5, 40, 20);
        }
        else {
          // Any other visible child must be a CurvePanel, since it is cast; one with null points
          // is not repositioned.
          CurvePanel localCurvePanel;
          if ((localCurvePanel = (CurvePanel)localComponent).points != null)
          {
            // Curve panels start at x 0, span to their last point value in pixels, and take the
            // full track height regardless of insets.
            localComponent.setBounds(0, i, Math.max(2, (int)((localCurvePanel = (CurvePanel)localComponent).points.lastValue() * Settings2.wavePixelsPerSecond)), Settings2.trackHeight);
          }
        }
      }
    }
  }
  
  /**
   * Lower bound on the measured preferred width.
   */
  int baseWidth;
  public final String toString() { return getClass().getName(); }
}
