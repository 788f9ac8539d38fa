/*
 * Lays out the VU meter panel by placing four children by index: two 12-pixel square clip buttons
 * side by side at the top, with two 12-pixel-wide meters below them filling the remaining height.
 * Sizes become 40 by 130 plus insets once applyDefaultSizes has run. preferredLayoutSize calls it
 * on every request, and layoutContainer calls it while defaultsPending is set.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public final class VuLayout
    implements LayoutManager
{

    public VuLayout(VuMeterPanel3 panel)
    {
        minSize = 0;
        minHeight = 0;
        prefWidth = 0;
        prefHeight = 0;
        defaultsPending = true;
    }

    /**
     * Nothing is recorded here because layoutContainer reads the children by position.
     */
    public final void addLayoutComponent(String name, Component comp)
    {
    }

    public final void removeLayoutComponent(Component comp)
    {
    }

    private void applyDefaultSizes()
    {
        prefWidth = 40;
        prefHeight = 130;
        minSize = 40;
        minHeight = 130;
    }

    public final Dimension preferredLayoutSize(Container target)
    {
        Dimension dim = new Dimension(0, 0);
        applyDefaultSizes();
        Insets insets = target.getInsets();
        dim.width = prefWidth + insets.left + insets.right;
        dim.height = prefHeight + insets.top + insets.bottom;
        defaultsPending = false;
        return dim;
    }

    /**
     * Unlike preferredLayoutSize, this does not apply the defaults, so when it runs first it
     * reports only the insets, since the sizes start at 0; it still clears defaultsPending.
     */
    public final Dimension minimumLayoutSize(Container target)
    {
        Dimension dim = new Dimension(0, 0);
        Insets insets = target.getInsets();
        dim.width = minSize + insets.left + insets.right;
        dim.height = minHeight + insets.top + insets.bottom;
        defaultsPending = false;
        return dim;
    }

    public final void layoutContainer(Container target)
    {
        Insets insets = target.getInsets();
        int h = target.getSize().height - (insets.top + insets.bottom);
        if(defaultsPending)
        {
            applyDefaultSizes();
        }
        
        // two clip buttons on top, two meters below them
        Component comp = target.getComponent(0);
        // The container must hold at least four children in the order left clip, right clip, left
        // meter, right meter, because getComponent throws for a missing index; the left and top
        // insets are not added to these positions.
        comp.setBounds(0, 0, 12, 12);
        comp = target.getComponent(1);
        comp.setBounds(16, 0, 12, 12);
        comp = target.getComponent(2);
        // With a height of 134 and insets of 2 at top and bottom, h is 130, and each meter starts
        // at y 16 and runs for 114 pixels.
        comp.setBounds(0, 16, 12, h - 16);
        comp = target.getComponent(3);
        comp.setBounds(16, 16, 12, h - 16);
      
    }

    public final String toString()
    {
        return getClass().getName();
    }

    private int minSize;
    private int minHeight;
    private int prefWidth;
    private int prefHeight;
    private boolean defaultsPending;
}
