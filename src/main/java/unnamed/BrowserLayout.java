package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Places six children at fixed offsets: a top row (0 and 1), a tree panel (2) and a bottom row (3,
 * 4, 5). layoutContainer reads components 0 to 5 by index, so a parent with fewer than six
 * children throws ArrayIndexOutOfBoundsException.
 */
public final class BrowserLayout implements LayoutManager
{
   /** The minimum height of the layout. */
   private int minHeight;

   /** The minimum width of the layout. */
   private int minWidth;

   /** The preferred width. */
   private int prefWidth;

   /** The preferred height. */
   private int prefHeight;

   /** The dirty flag. */
   private boolean layoutDirty;

   /**
    * Constructs the single layout instance.
    * @param owner The owning panel instance.
    */
   public BrowserLayout (SampleBrowserPanel owner)
   {
      minWidth = 0;
      minHeight = 0;
      prefWidth = 0;
      // Before the first measurement the preferred height covers one track row.
      prefHeight = Settings2.trackHeight + Settings2.trackGap;
      layoutDirty = true;
   }

   /**
    * Adds the layout component.
    * @param name Component name.
    * @param component Component instance.
    */
   public final void addLayoutComponent (String name, Component component) { }

   /**
    * Removes the layout component.
    * @param component The component instance.
    */
   public final void removeLayoutComponent (Component component) { }

   /**
    * Recomputes the layout dimensions.
    * @param parent Parent component.
    */
   private void measureComponents (Container parent)
   {
      // The preferred width only grows
      int numComponents = parent.getComponentCount();

      // prefWidth is only ever raised, so hiding or shrinking a child never narrows the preferred
      // width.
      for (int i = 0; i < numComponents; i++)
      {
         Component comp = parent.getComponent(i);

         // Take into account only visible components
         if (comp.isVisible())
            prefWidth = Math.max(prefWidth, comp.getPreferredSize().width);
      }

      // Height counts every child, visible or not. Six children give 6 * (trackHeight + trackGap).
      prefHeight = numComponents * (Settings2.trackHeight + Settings2.trackGap);

      minWidth = 0;
      minHeight = 0;

      for (int i = 0; i < numComponents; i++)
      {
         Component comp = parent.getComponent(i);

         // Take into account only visible components
         if (comp.isVisible())
         {
            // The minimum is the widest minimum width and the tallest minimum height among visible
            // children, not their sum.
            minWidth = Math.max(comp.getMinimumSize().width, minWidth);
            minHeight = Math.max(comp.getMinimumSize().height, minHeight);
         }
      }
   }

   /**
    * Gets the desired layout size. 
    * @param parent The parent component.
    * @return Layout size.
    */
   public final Dimension preferredLayoutSize (Container parent)
   {
      Dimension dim = new Dimension (0, 0);

      // Recalculate dimensions
      measureComponents(parent);

      Insets insets = parent.getInsets();
      dim.width = prefWidth + insets.left + insets.right;
      dim.height = prefHeight + insets.top + insets.bottom;

      // Clearing the flag makes layoutContainer skip remeasuring. minimumLayoutSize clears it
      // without measuring, so it returns the last measured values, which are 0 before any measure.
      layoutDirty = false;
      return dim;
   } 

   /**
    * Gets the minimum layout size.
    * @param parent The parent component.
    * @return Size.
    */
   public final Dimension minimumLayoutSize (Container parent)
   {
      Dimension dim = new Dimension (0, 0);
      Insets insets = parent.getInsets();
      dim.width = minWidth + insets.left + insets.right;
      dim.height = minHeight + insets.top + insets.bottom;

      layoutDirty = false;
      return dim;
   }

   /**
    * Layouts the container.
    * @param parent The parent component.
    */
   public final void layoutContainer (Container parent)
   {
      Insets insets = parent.getInsets();
      // X and Y are the inner size, but the bounds below start from the parent origin, not from
      // the insets.
      int X = parent.getSize().width - (insets.left + insets.right);
      int Y = parent.getSize().height - (insets.top + insets.bottom);

      // Adjust the panel
      if (layoutDirty) measureComponents (parent);
      Component c = parent.getComponent(0);

      // With X = 400, component 0 spans 10..335 and component 1 spans 335..395, both 30 high.
      if (c.isVisible())
         c.setBounds(10, 5, X - 65 - 10, 30);

      c = parent.getComponent(1);
      if (c.isVisible())
         c.setBounds(X - 65, 5, 60, 30);

      // Adjust the tree panel
      c = parent.getComponent(2);
      // Components 2 to 5 are placed whether visible or not. The tree panel ends at Y - 52, above
      // the bottom row at Y - 37.
      c.setBounds(5, 5, X - 10, Y - 52 - 5);

      // Fourth, fifth and sixth components: buttons
      c = parent.getComponent(3);
      // With X = 400, component 3 spans 5..322, 4 spans 330..362 and 5 spans 363..395.
      c.setBounds(5, Y - 37, X - 83, 32);

      c = parent.getComponent(4);
      c.setBounds(X - 70, Y - 37, 32, 32);

      c = parent.getComponent(5);
      c.setBounds(X - 37, Y - 37, 32, 32);
   }

   /**
    * Gets the string representation.
    * @return String representation.
    */
   public final String toString ()
   {
      return getClass().getName();
   }
}
