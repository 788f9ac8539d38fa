/*
 * Layout manager for a two-child timeline. Child 1, a PianoRollPanel, gets a size derived from its
 * player's sequence length and 128 note rows. Child 0, a ValueBar, becomes a 2 px wide full-height
 * strip at the x that its getPixelPosition returns. Once measured, minimum size equals preferred
 * size.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public final class TimelineLayout2 implements LayoutManager {
   private int minWidth = 0;
   private int minHeight = 0;
   private int prefWidth = 0;
   private int prefHeight = 0;
   private boolean needsMeasure;

   public TimelineLayout2(NoteEditorDialog dialog) {
      super();
      this.needsMeasure = true;
   }

   public final void addLayoutComponent(String name, Component component) {
   }

   public final void removeLayoutComponent(Component component) {
   }

   private void computeSizes(Container container) {
      this.prefWidth = 2000;
      PianoRollPanel panel;
      if((panel = (PianoRollPanel)container.getComponent(1)).player.sequence != null) {
         panel = (PianoRollPanel)container.getComponent(1);
         // sequence length in seconds scaled to pixels, plus some slack
         this.prefWidth = Math.max(2000, (int)(panel.player.sequence.getMicrosecondLength() * Settings2.midiPixelsPerSecond / 1000000.0D) + 500);
      }

      // One row per MIDI note number from 0 to 127; a row height of 10 gives 1280.
      this.prefHeight = (int)(128.0D * Settings2.noteRowHeight);
      this.minWidth = this.prefWidth;
      this.minHeight = this.prefHeight;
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
      Insets insets;
      int left = (insets = container.getInsets()).left;
      int top = insets.top;
      // Child 1 is sized from the stored preferred size less the insets and placed at the inset
      // origin, not sized from the container's actual size.
      int width = this.prefWidth - insets.left - insets.right;
      int height = this.prefHeight - insets.top - insets.bottom;
      if(this.needsMeasure) {
         this.computeSizes(container);
      }

      Component child;
      if((child = container.getComponent(1)).isVisible()) {
         child.setBounds(left, top, width, height);
      }

      if((child = container.getComponent(0)).isVisible()) {
         // Child 0 takes the same top and height as child 1 and only sets its own x.
         child.setBounds(((ValueBar)child).getPixelPosition(), top, 2, height);
      }

   }

   public final String toString() {
      return this.getClass().getName();
   }
}
