/*
 * Layout manager that stacks six children by index down the container at full usable width: four
 * 17 px rows at the top, a stretching area, and a 60 px footer held against the bottom edge.
 * Preferred size is measured from the container's current size and its visible children, while
 * minimum size reports whatever the last measurement stored. The add and remove callbacks are
 * empty because children are found by position, so the container needs at least six of them in
 * this order.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public final class SidePanelLayout implements LayoutManager {
   private int minWidth = 0;
   private int minHeight = 0;
   private int prefWidth = 0;
   private int prefHeight = 0;
   /**
    * Set until a size query runs; while it is set, layoutContainer measures first.
    */
   private boolean needsMeasure;

   public SidePanelLayout(NoteEditorDialog dialog) {
      super();
      this.needsMeasure = true;
   }

   public final void addLayoutComponent(String name, Component component) {
   }

   public final void removeLayoutComponent(Component component) {
   }

   /**
    * Child 0 is left out of both maxima. Preferred size starts at the container's own size and
    * grows to fit the widest and tallest visible child. Minimum size restarts at 0 and takes the
    * largest visible child minimums.
    */
   private void computeSizes(Container container) {
      int count = container.getComponentCount();
      this.prefWidth = container.getSize().width;
      this.prefHeight = container.getSize().height;

      int i;
      Component child;
      for(i = 1; i < count; ++i) {
         if((child = container.getComponent(i)).isVisible()) {
            this.prefWidth = Math.max(this.prefWidth, child.getPreferredSize().width);
            this.prefHeight = Math.max(this.prefHeight, child.getPreferredSize().height);
         }
      }

      this.minWidth = 0;
      this.minHeight = 0;

      for(i = 1; i < count; ++i) {
         if((child = container.getComponent(i)).isVisible()) {
            this.minWidth = Math.max(child.getMinimumSize().width, this.minWidth);
            this.minHeight = Math.max(child.getMinimumSize().height, this.minHeight);
         }
      }

   }

   public final Dimension preferredLayoutSize(Container container) {
      Dimension size;
      (size = new Dimension(0, 0)).width = 0;
      size.height = 0;
      this.computeSizes(container);
      Insets insets = container.getInsets();
      size.width = this.prefWidth + insets.left + insets.right;
      size.height = this.prefHeight + insets.top + insets.bottom;
      this.needsMeasure = false;
      return size;
   }

   /**
    * Only reads the stored minimums, which stay 0 until a preferred-size query or a layout pass
    * has measured.
    */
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
      int width = Math.max(container.getSize().width - (insets.left + insets.right), (int)container.getComponent(0).getBounds().getX());
      int height = Math.max(container.getSize().height - (insets.left + insets.right), (int)container.getComponent(0).getBounds().getY());
      if(this.needsMeasure) {
         this.computeSizes(container);
      }

      // four 17px rows, a stretching area and a 60px footer
      Component child;
      if((child = container.getComponent(0)).isVisible()) {
         child.setBounds(0, 0, width, 17);
      }

      if((child = container.getComponent(1)).isVisible()) {
         child.setBounds(0, 17, width, 17);
      }

      if((child = container.getComponent(2)).isVisible()) {
         child.setBounds(0, 34, width, 17);
      }

      if((child = container.getComponent(3)).isVisible()) {
         child.setBounds(0, 51, width, 17);
      }

      if((child = container.getComponent(4)).isVisible()) {
         // For a 400 px tall container the area spans y 68 to 340 with height 272, and the footer
         // takes 340 to 400.
         child.setBounds(0, 68, width, height - 68 - 60);
      }

      if((child = container.getComponent(5)).isVisible()) {
         child.setBounds(0, height - 60, width, 60);
      }

   }

   public final String toString() {
      return this.getClass().getName();
   }
}
