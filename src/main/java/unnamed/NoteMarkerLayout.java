/*
 * Layout manager that places each visible child of a MarkerTrackPanel on one row at the top inset
 * as a 12 by 12 box. Each box is positioned horizontally by the child's event time minus the
 * panel's scroll offset. Both size queries return only the container's insets, because the stored
 * sizes start at 0 and reset only ever sets them back to 0. Every child must be a TrackEvent and
 * the container a MarkerTrackPanel, or the casts in layoutContainer throw.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public final class NoteMarkerLayout implements LayoutManager {
   private int minWidth = 0;
   private int minHeight = 0;
   private int prefWidth = 0;
   private int prefHeight = 0;
   private boolean needsMeasure;

   public NoteMarkerLayout(MarkerTrackPanel panel) {
      super();
      this.needsMeasure = true;
   }

   public final void addLayoutComponent(String name, Component component) {
   }

   public final void removeLayoutComponent(Component component) {
   }

   private void reset() {
      this.prefWidth = this.prefHeight = this.minWidth = this.minHeight = 0;
   }

   public final Dimension preferredLayoutSize(Container container) {
      Dimension size;
      (size = new Dimension(0, 0)).width = 0;
      size.height = 0;
      this.reset();
      Insets insets = container.getInsets();
      size.width = this.prefWidth + insets.left + insets.right;
      size.height = this.prefHeight + insets.top + insets.bottom;
      this.needsMeasure = false;
      return size;
   }

   public final Dimension minimumLayoutSize(Container container) {
      Dimension size;
      (size = new Dimension(0, 0)).width = 0;
      size.height = 0;
      Insets insets = container.getInsets();
      size.width = this.minWidth + insets.left + insets.right;
      size.height = this.minHeight + insets.top + insets.bottom;
      this.needsMeasure = false;
      return size;
   }

   public final void layoutContainer(Container container) {
      Insets insets = container.getInsets();
      int count = container.getComponentCount();
      int top = insets.top;
      if(this.needsMeasure) {
         this.reset();
      }

      for(int i = 0; i < count; ++i) {
         Component child;
         if((child = container.getComponent(i)).isVisible()) {
            // 12px marker centred on its scaled time position
            int x = (int)((((TrackEvent)child).time - ((MarkerTrackPanel)container).scrollOffset) * Settings2.midiPixelsPerSecond);
            child.setBounds(x - 6, top, 12, 12);
         }
      }

   }

   public final String toString() {
      return this.getClass().getName();
   }
}
