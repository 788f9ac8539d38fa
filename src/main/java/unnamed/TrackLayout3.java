/*
 * Positions a track panel's children at fixed pixel coordinates chosen by child index: a top title
 * row, two rows of text boxes, rows of small buttons sized from the first small button, and a
 * narrow strip down the right side. measureChildren computes the sizes reported to Swing and
 * caches the largest visible minimum size. preferredLayoutSize refreshes that cache on every call,
 * while minimumLayoutSize only reads it, so it reports just the insets until a measure has run.
 */
package unnamed;

public final class TrackLayout3 implements java.awt.LayoutManager{
  /**
   * Largest minimum width and height among visible children, cached by measureChildren and read by
   * minimumLayoutSize.
   */
  private int maxMinWidth = 0;
  private int maxMinHeight = 0;
  private int layoutWidth = 0;
  private int layoutHeight = 0;
  private boolean sizeStale = true;
  
  /**
   * The panel argument is not kept; every call reads from the container passed to it.
   */
  public TrackLayout3( TrackPanel2 track){
  }
  
  /**
   * Children are found by index in the parent, so adding or removing needs no bookkeeping here.
   */
  @Override
  public final void addLayoutComponent( String name, java.awt.Component comp){
  }
  
  @Override
  public final void removeLayoutComponent( java.awt.Component comp){
  }

  /**
   * Fixes the preferred size at 195 pixels wide by track height plus gap, and rescans the children
   * for their largest minimum size, skipping hidden ones.
   */
  private void measureChildren( java.awt.Container parent){
    java.awt.Component c;
        
    int n = parent.getComponentCount();
    
    layoutWidth = 195;
    
    layoutHeight = Settings2.trackHeight + Settings2.trackGap;
    
    maxMinWidth = 0;
    maxMinHeight = 0;
    
    // Find the maximum dimensions for the layout
    //
    for( int j = 0; j < n; j++) {
      c = parent.getComponent( j);
      if( c.isVisible()) {
        maxMinWidth = Math.max( c.getMinimumSize().width, maxMinWidth);
        maxMinHeight = Math.max( c.getMinimumSize().height, maxMinHeight);
      }
    }
  }

  @Override
  public final java.awt.Dimension preferredLayoutSize( java.awt.Container parent) {
    java.awt.Dimension dim = new java.awt.Dimension( 0, 0);
    measureChildren( parent);
    java.awt.Insets insets = parent.getInsets();
    dim.width = layoutWidth + insets.left + insets.right;
    dim.height = layoutHeight+ insets.top + insets.bottom;
    sizeStale = false;
    return dim;
  }

  /**
   * Before any measure the cached maxima are 0, giving just the insets; clearing sizeStale here
   * lets layoutContainer skip remeasuring.
   */
  @Override
  public final java.awt.Dimension minimumLayoutSize( java.awt.Container parent) {
    java.awt.Dimension dim = new java.awt.Dimension( 0, 0);
    java.awt.Insets insets = parent.getInsets();
    dim.width = maxMinWidth + insets.left + insets.right;
    dim.height = maxMinHeight + insets.top + insets.bottom;
    sizeStale = false;
    return dim;
  }

  @Override
  public final void layoutContainer( java.awt.Container parent) {
    java.awt.Component c;
    if( sizeStale)  // recalc sizes if needed
     measureChildren( parent);

    int effectsTrackWidth = 0;
    
    effectsTrackWidth = 30;
    
    java.awt.Dimension d;
    
    // Children are fetched by position, so the container needs at least 18 children in the
    // expected order, or getComponent throws.
    c = parent.getComponent( 0);
    c.setBounds( 5, 5, layoutWidth, 16);
    
    c = parent.getComponent( 1);
    c.setBounds( 10, 24, 65, 16);
    
    c = parent.getComponent( 2);
    c.setBounds( 10, 60, 65, 16);

    c = parent.getComponent( 3);
    c.setBounds( 77, 24, 65, 16);

    c = parent.getComponent( 4);
    c.setBounds( 77, 60, 65, 16);

    c = parent.getComponent( 5);
    c.setBounds( 144, 24, 55, 16);

    c = parent.getComponent( 7);
    if( c.isVisible())
        c.setBounds( 144, 60, 40, 16);

    // All small buttons share the size of the first one
    c = parent.getComponent( 8);
    // With an 18-pixel preferred width, the five buttons land at x 10, 30, 50, 70 and 90, each
    // step being the width plus a 2-pixel gap.
    d = c.getPreferredSize();
    c.setBounds( 10, 42, d.width, d.height);

    c = parent.getComponent( 9);
    c.setBounds( 10 + d.width + 2, 42, d.width, d.height);

    c = parent.getComponent( 10);
    c.setBounds( 10 + d.width + 2 + d.width + 2, 42, d.width, d.height);

    c = parent.getComponent( 11);
    c.setBounds( 10 + d.width + 2 + d.width + 2 + d.width + 2, 42, d.width, d.height);

    c = parent.getComponent( 12);
    c.setBounds( 10 + d.width + 2 + d.width + 2 + d.width + 2 + d.width + 2, 42, d.width, d.height);

    c = parent.getComponent( 13);
    c.setBounds( 10, 78, d.width, d.height);

    c = parent.getComponent( 14);
    c.setBounds( 10 + d.width + 2, 78, d.width, d.height);

    c = parent.getComponent( 15);
    // The width runs from after the second button to 2 pixels short of x 144; with 18-pixel
    // buttons that is 144 - 52 = 92.
    c.setBounds( 10 + d.width + 2 + d.width + 2, 78, (80 + 64) - (10 + d.width + 2 + d.width + 2 + 2), 16);

    c = parent.getComponent( 16);
    c.setBounds( (80 + 64), 78, 55, 16);

    java.awt.Insets insets = parent.getInsets();
    int h = parent.getSize().height - (insets.left + insets.right);

    c = parent.getComponent( 17);
    // Starts at x 206, 30 pixels wide, with height h - 5 from y 5, so its bottom edge sits at y h.
    c.setBounds( (80 + 64) + 62, 5, effectsTrackWidth, h - 5);
  }

  @Override
  public final String toString() {
    return getClass().getName();
  }
}
