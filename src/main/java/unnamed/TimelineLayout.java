/*
 * Places a LoopTimeline's children as 15 by 14 buttons in one row at y 2, one step width apart and
 * shifted left by the timeline's offset. Preferred size is the container's current width and a
 * fixed total height of 18, while minimum size is the largest visible child's minimum size plus
 * insets, both taken from measure.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public final class TimelineLayout implements LayoutManager {
    private int maxChildWidth = 0;
    private int maxChildHeight = 0;
    private int innerWidth = 0;
    private int innerHeight = 0;
    /**
     * Cleared by either size query; layoutContainer measures again only while it is still set.
     */
    private boolean needsMeasure = true;

    public TimelineLayout(LoopTimeline timeline) {
    }

    @Override
    public final void addLayoutComponent(String name, Component component) {
    }

    @Override
    public final void removeLayoutComponent(Component component) {
    }

    private void measure(Container container) {
        Insets insets = container.getInsets();
        int size = container.getWidth();
        this.innerWidth = size - (insets.left + insets.right);
        // Total height is fixed at 18, so with insets of 2 top and bottom the inner height is 14
        // and preferredLayoutSize adds the insets back to 18.
        size = 18;
        this.innerHeight = size - (insets.top + insets.bottom);
        this.maxChildWidth = 0;
        this.maxChildHeight = 0;
        int count = container.getComponentCount();

        for(int i = 0; i < count; ++i) {
            Component component;
            if((component = container.getComponent(i)).isVisible()) {
                // Only visible children count toward the largest minimum width and height.
                this.maxChildWidth = Math.max(component.getMinimumSize().width, this.maxChildWidth);
                this.maxChildHeight = Math.max(component.getMinimumSize().height, this.maxChildHeight);
            }
        }

    }

    @Override
    public final Dimension preferredLayoutSize(Container container) {
        Dimension dimension = new Dimension(0, 0);
        this.measure(container);
        Insets insets = container.getInsets();
        dimension.width = this.innerWidth + insets.left + insets.right;
        dimension.height = this.innerHeight + insets.top + insets.bottom;
        this.needsMeasure = false;
        return dimension;
    }

    @Override
    public final Dimension minimumLayoutSize(Container container) {
        Dimension dimension = new Dimension(0, 0);
        Insets insets = container.getInsets();
        // Uses the values from the last measure call without measuring, so before any
        // preferred-size query only the insets count.
        dimension.width = this.maxChildWidth + insets.left + insets.right;
        dimension.height = this.maxChildHeight + insets.top + insets.bottom;
        this.needsMeasure = false;
        return dimension;
    }

    @Override
    public final void layoutContainer(Container container) {
        if(this.needsMeasure) {
            this.measure(container);
        }

        int count = container.getComponentCount();
        int i = 0;

        // Buttons are spaced by the zoom width and shifted by the timeline's scroll offset
        while(i < count) {
            Component component;
            LoopTimeline timeline;
            (component = container.getComponent(i)).setBounds(108 + i * Settings2.loopStepWidth - (timeline = (LoopTimeline)container).offset - 7, 2, 15, 14);
            ++i;
        }

    }

    @Override
    public final String toString() {
        return this.getClass().getName();
    }
}
