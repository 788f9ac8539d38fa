/*
 * Lays out the markers of a MarkerPanel in a single row. Each visible child is cast to
 * TriangleMarker and given 12 by 12 bounds at the top inset, centred on the pixel for its time
 * value less the panel offset, with the pixels-per-second factor chosen by scaleMode. Size queries
 * refresh the cached width and track height and clear needsLayout, so layoutContainer recomputes
 * them only when no size query has run yet.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * MarkerLayout defines how <code>Marker</code> graphics exists layered on the MarkerPanel that they are children of.
 *
 */
public final class MarkerLayout implements LayoutManager {
  private int originX = 0;
  private int originY = 0;
  private int contentWidth = 0;
  private int trackHeight = 0;

  private boolean needsLayout = true;

  /**
   * Value 3 selects the MIDI scale, 2 a fixed 30 pixels per second, and any other value the wave
   * scale; MarkerPanel also reads it for undo steps and click conversion.
   */
  byte scaleMode;


  public MarkerLayout(final MarkerPanel panel, final byte sm) {
    scaleMode = sm;
  }


  @Override
  public final void addLayoutComponent(final String name, final Component comp) {
  }


  @Override
  public final void removeLayoutComponent(final Component comp) {
  }


  private void computeMetrics(final Container parent) {
    Insets borderSize = parent.getInsets();
    contentWidth = parent.getWidth() - (borderSize.left + borderSize.right);
    // The track height ignores the parent's height and is a fixed 18 pixels less the vertical
    // insets.
    trackHeight = 18 - (borderSize.top + borderSize.bottom);
    originX = 0;
    originY = 0;
  }


  @Override
  public final Dimension preferredLayoutSize(Container parent) {

    Dimension actualSize = new Dimension(0, 0);

    computeMetrics(parent);

    Insets inset = parent.getInsets();
    actualSize.width = contentWidth + inset.left + inset.right;
    actualSize.height = trackHeight + inset.top + inset.bottom;

    // Clearing the flag lets layoutContainer reuse the metrics just computed.
    needsLayout = false;

    return actualSize;
  }


  @Override
  public final Dimension minimumLayoutSize(Container parent) {
    Dimension minSize = new Dimension(0, 0);
    Insets inset = parent.getInsets();
    minSize.width = inset.left + inset.right;
    // The minimum size is only the insets, so the width and height can shrink to no content.
    minSize.height = inset.top + inset.bottom;

    needsLayout = false;

    return minSize;
  }


  @Override
  public final void layoutContainer(Container parent) {

    Insets inset = parent.getInsets();

    int ncomponents = parent.getComponentCount();
    int y = inset.top;
    Component comp = null;

    if (needsLayout) {
      computeMetrics(parent);
    }

    if (scaleMode == 3) {
      for (int i = 0; i < ncomponents; i += 1) {
        comp = parent.getComponent(i);
        if (comp.isVisible()) {
          comp.setBounds((int) ((((TriangleMarker) comp).value - ((MarkerPanel) parent).offset) * Settings2.midiPixelsPerSecond) - 6, y, 12, 12); // markers are 12 px wide
        }
      } // end for
    } else if (scaleMode == 2) {
      for (int i = 0; i < ncomponents; i += 1) {
        comp = parent.getComponent(i);
        if (comp.isVisible()) {
          // Example: value 2.5 and offset 1.0 give 1.5 * 30 = 45, and subtracting 6 puts x at 39,
          // centring the marker on pixel 45.
          comp.setBounds((int) ((((TriangleMarker) comp).value - ((MarkerPanel) parent).offset) * 30.0) - 6, y, 12, 12); // markers are 12 px wide
        }
      } // end for
    } else {
      for (int i = 0; i < ncomponents; i += 1) {
        comp = parent.getComponent(i);
        if (comp.isVisible()) {
          comp.setBounds((int) ((((TriangleMarker) comp).value - ((MarkerPanel) parent).offset) * Settings2.wavePixelsPerSecond) - 6, y, 12, 12); // markers are 12 px wide
        }
      } // end for
    } // end if
  } // end layoutcontainer


  @Override
  public final String toString() {
    return getClass().getName();
  }

}
