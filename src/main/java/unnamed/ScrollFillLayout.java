/*
 * Lays out a container by stretching its first child over the whole area inside the insets. Its
 * preferred size comes from the panel's sample tree: the tree's preferred width, and the row count
 * times the row height. Both size queries clear the dirty flag, and layoutContainer measures again
 * only while that flag is set. Added or removed components are not tracked; the child is read from
 * the parent at layout time.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

//-----------------------------------------------------------------------------
//
//                            Class ScrollFillLayout
//
// This class lays out the first component of a container so that it fills
// the container's area inside its insets.
//
//-----------------------------------------------------------------------------

public final class ScrollFillLayout
    implements LayoutManager {


    /**
     * The scratch coordinates are only ever reset to 0, by the constructor and by measureContent.
     */
    private int     scratchX;
    private int     scratchY;
    private int     prefWidth;
    private int     prefHeight;
    /**
     * dirty starts true and is cleared by either size query. No code in this class sets it back to
     * true.
     */
    private boolean dirty;

    private SampleBrowserPanel panel;


    //-------------------------------------------------------------------------

    public ScrollFillLayout(SampleBrowserPanel sbp) {
        panel = sbp;
        scratchX = 0;
        scratchY = 0;
        prefWidth = 0;
        prefHeight = 0;
        dirty = true;
    }


    //-------------------------------------------------------------------------

    public final void addLayoutComponent(
        String name,
        Component component
    ) {
    }


    //-------------------------------------------------------------------------

    public final void removeLayoutComponent(
        Component component
    ) {
    }


    //-------------------------------------------------------------------------

    private void measureContent() {
        prefWidth = panel.sampleTree.getTree().getPreferredSize().width;
        // Preferred height is rows times row height; for example, 12 rows of 18 pixels give 216.
        prefHeight = panel.sampleTree.getRowCount()
            * panel.sampleTree.getRowHeight();
        scratchX = 0;
        scratchY = 0;
    }


    //-------------------------------------------------------------------------

    public final Dimension preferredLayoutSize(
        Container parent
    ) {
        Dimension result = new Dimension(0, 0);
        Insets insets = parent.getInsets();
        //
        // Recalculate preferred sizes
        //
        measureContent();
        //
        // Width and height based on contents
        //
        result.width = prefWidth + (insets.left + insets.right);
        // With insets of 2 on each side, those 12 rows give 216 + 4 = 220 pixels.
        result.height = prefHeight + (insets.top + insets.bottom);
        //
        // No need to recalculate size again
        //
        dirty = false;
        //
        // That's it
        //
        return result;
    }


    //-------------------------------------------------------------------------

    public final Dimension minimumLayoutSize(
        Container parent
    ) {
        // Minimum size is just the insets, so the container may shrink to no content area inside
        // its border.
        Dimension result = new Dimension(0, 0);
        Insets insets = parent.getInsets();
        //
        // Minimum width and height
        //
        result.width += insets.left + insets.right;
        result.height += insets.top + insets.bottom;
        //
        // No need to recalculate size again
        //
        dirty = false;
        //
        // That's it
        //
        return result;
    }


    //-------------------------------------------------------------------------

    public final void layoutContainer(
        Container parent
    ) {
        Insets insets = parent.getInsets();
        // A parent smaller than its own insets gives a negative width or height here.
        int maxWidth = parent.getSize().width
            - (insets.left + insets.right);
        int maxHeight = parent.getSize().height
            - (insets.top + insets.bottom);
        //
        // Starting coordinates
        //
        int x = insets.left;
        int y = insets.top;
        //
        // Re-calculate sizes if contents changed
        //
        if (dirty) {
            measureContent();
        }
        //
        // If visible, set boundaries to the area inside the insets
        //
        Component c = parent.getComponent(0);
        // The parent must have at least one child, since getComponent(0) throws otherwise. Later
        // children get no bounds, and a hidden first child keeps its old bounds.
        if (c.isVisible()) {
            c.setBounds(x, y, maxWidth, maxHeight);
        }
    }


    //-------------------------------------------------------------------------

    public final String toString() {
        return (getClass().getName());
    }

}
