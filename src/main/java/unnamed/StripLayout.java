/*
 * Lays out the dialog's content pane purely by child index and needs at least five children, since
 * getComponent throws for a missing index. Index 0 to 2 get 17 pixel rows at y 0, 17 and 34, index
 * 3 takes the space from y 51 down to 16 pixels above the bottom, and index 4 fills that last 16
 * pixels. measureChildren caches preferred and minimum sizes in fields; preferredLayoutSize
 * refreshes that cache, while minimumLayoutSize only reads it.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

// Layout for the strip dialog: three header labels stacked on top,
// the strip filling the middle and a 16 pixel panel at the bottom
public final class StripLayout implements LayoutManager
{
    // Member variables
    private int minimumWidth = 0, minimumHeight = 0;
    /**
     * Cached by measureChildren and read by the two size methods.
     */
    private int preferredWidth = 0, preferredHeight = 0;
    /**
     * True until a size query has measured the children; nothing sets it back to true.
     */
    private boolean needsLayout = true;
    
    // Constructor
    public StripLayout(StripDialog strip)
        { return; } 
    
    // Components are placed by index, so nothing is tracked here
    public void addLayoutComponent(String name, Component comp)
        { return; }
    
    // See above
    public void removeLayoutComponent(Component comp)
        { return; }
    
    // Method: Measures all the children components
    private void measureChildren(Container parent)
    {
        int x, components = parent.getComponentCount();
        
        // Starting from the parent's current size means the preferred size is never smaller than
        // the dialog already is.
        preferredWidth = parent.getSize().width;
        preferredHeight = parent.getSize().height;
        // The loop starts at 1, so the first label is not measured, and hidden children are
        // skipped.
        for(x = 1; x < components; x++)
        {
            Component comp = parent.getComponent(x);
            if(!comp.isVisible())
               continue;
            
            preferredWidth = Math.max(preferredWidth,
                comp.getPreferredSize().width);
            preferredHeight = Math.max(preferredHeight,
                comp.getPreferredSize().height);
        }
        
        // The minimum is the largest single child minimum, not a sum: children with minimum
        // heights 16 and 20 give 20.
        minimumWidth = 0;
        minimumHeight = 0;
        for(x = 1; x < components; x++)
        {
            Component comp = parent.getComponent(x);
            if(!comp.isVisible())
               continue;
            
            minimumWidth = Math.max(comp.getMinimumSize().width,
                minimumWidth);
            minimumHeight = Math.max(comp.getMinimumSize().height,
                minimumHeight);
        }
        
        return;
    }
    
    // Method: Returns the preferred layout size
    // Returns: (Dimension) The dimension values
    public Dimension preferredLayoutSize(Container parent)
    {
        Dimension size;
        Insets insets;
        
        size = new Dimension(0, 0);
        measureChildren(parent);
        
        insets = parent.getInsets();
        size.width = preferredWidth + insets.left + insets.right;
        size.height = preferredHeight + insets.top + insets.bottom;
        
        needsLayout = false;
        return size;
    }
    
    // Method: Returns the minimum layout size
    // Returns: (Dimension) The dimension values
    public Dimension minimumLayoutSize(Container parent)
    {
        Dimension size;
        Insets insets;
        
        size = new Dimension(0, 0);
        
        // Uses whatever measureChildren last cached; before any measurement this is only the
        // insets.
        insets = parent.getInsets();
        size.width = minimumWidth + insets.left + insets.right;
        size.height = minimumHeight + insets.top + insets.bottom;
        
        needsLayout = false;
        return size;
    }
    
    // Method: Arranges the container's components
    // Parameters: parent - The container
    public void layoutContainer(Container parent)
    {
        Insets insets;
        int width, height;
        
        insets = parent.getInsets();
        
        // The inner width, but never less than component 0's current x position.
        width = Math.max(parent.getSize().width - (insets.left + insets.right),
            (int) parent.getComponent(0).getBounds().getX());
        height = Math.max(parent.getSize().height - (insets.left + insets.right),
            (int) parent.getComponent(0).getBounds().getY());
        
        if(needsLayout)
            measureChildren(parent);
        
        // Every child is placed at x 0 with the full width; hidden children keep their old bounds.
        Component comp = parent.getComponent(0);
        if(comp.isVisible())
            comp.setBounds(0, 0, width, 17);
        
        comp = parent.getComponent(1);
        if(comp.isVisible())
            comp.setBounds(0, 17, width, 17);
        
        comp = parent.getComponent(2);
        if(comp.isVisible())
            comp.setBounds(0, 34, width, 17);
        
        comp = parent.getComponent(3);
        // Example: a height of 300 gives the strip y 51 and height 233, leaving y 284 to 300 for
        // the bottom panel.
        if(comp.isVisible())
            comp.setBounds(0, 51, width, height - 51 - 16);
        
        comp = parent.getComponent(4);
        if(comp.isVisible())
            comp.setBounds(0, height - 16, width, 16);
        
        return;
    }

    public String toString()
        { return getClass().getName(); }
}
