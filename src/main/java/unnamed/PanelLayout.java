/*
 * Lays out a container by placing its first child at the origin and stretching it to fill the
 * container, while the container's own size is taken from its other visible children.
 * preferredLayoutSize re-measures and caches the minimum size that minimumLayoutSize reports, so
 * until the first preferred-size query minimumLayoutSize returns only the insets.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public final class PanelLayout implements LayoutManager
{
    private int minWidth;
    private int minHeight;
    private int prefWidth;
    private int prefHeight;
    /**
     * True until preferredLayoutSize or minimumLayoutSize first runs; nothing shown sets it back.
     */
    private boolean needsMeasure;

    public PanelLayout(final NoteEditorDialog noteEditorDialog) {
        minWidth = 0;
        minHeight = 0;
        prefWidth = 0;
        prefHeight = 0;
        needsMeasure = true;
    }

    @Override
    public final void addLayoutComponent(final String s, final Component component) {
    }

    @Override
    public final void removeLayoutComponent(final Component component) {
    }

    /**
     * The preferred size starts from the container's current size, so it never drops below it.
     * Child 0 and hidden children count toward neither the preferred nor the minimum size.
     */
    private void measureChildren(final Container container) {
        final int componentCount = container.getComponentCount();
        prefWidth = container.getSize().width;
        prefHeight = container.getSize().height;
        for (int i = 1; i < componentCount; ++i) {
            final Component component = container.getComponent(i);
            if (component.isVisible()) {
                prefWidth = Math.max(prefWidth, component.getPreferredSize().width);
                prefHeight = Math.max(prefHeight, component.getPreferredSize().height);
            }
        }
        minWidth = 0;
        minHeight = 0;
        for (int j = 1; j < componentCount; ++j) {
            final Component component2 = container.getComponent(j);
            if (component2.isVisible()) {
                minWidth = Math.max(component2.getMinimumSize().width, minWidth);
                minHeight = Math.max(component2.getMinimumSize().height, minHeight);
            }
        }
    }

    @Override
    public final Dimension preferredLayoutSize(final Container container) {
        final Dimension dimension = new Dimension(0, 0);
        measureChildren(container);
        final Insets insets = container.getInsets();
        dimension.width = prefWidth + insets.left + insets.right;
        dimension.height = prefHeight + insets.top + insets.bottom;
        needsMeasure = false;
        return dimension;
    }

    /**
     * Reports the minimum cached by the last measure (zero before any) plus insets; this method
     * does not measure.
     */
    @Override
    public final Dimension minimumLayoutSize(final Container container) {
        final Dimension dimension = new Dimension(0, 0);
        final Insets insets = container.getInsets();
        dimension.width = minWidth + insets.left + insets.right;
        dimension.height = minHeight + insets.top + insets.bottom;
        needsMeasure = false;
        return dimension;
    }

    @Override
    public final void layoutContainer(final Container container) {
        final Insets insets = container.getInsets();
        // Child 0 fills the width inside the insets, e.g. 300 wide with 2 px insets on each side
        // gives 296, but never less than its own current x; its height is never less than its
        // preferred height.
        final int max = Math.max(container.getSize().width - (insets.left + insets.right), (int)container.getComponent(0).getBounds().getX());
        final int max2 = Math.max(container.getSize().height - (insets.left + insets.right), container.getComponent(0).getPreferredSize().height);
        // Measures only if neither size query has run yet; the cached values do not feed into
        // child 0's bounds.
        if (needsMeasure) {
            measureChildren(container);
        }
        final Component component = container.getComponent(0);
        if (component.isVisible()) {
            component.setBounds(0, 0, max, max2);
        }
    }

    @Override
    public final String toString() {
        return getClass().getName();
    }
}
