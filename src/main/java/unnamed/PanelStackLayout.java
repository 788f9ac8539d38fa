/*
 * Stacks four children from top to bottom. Components 0, 1 and 2 get 17-pixel rows at y 0, 17 and
 * 34, and component 3 fills the rest from y 51 down. Size queries measure the visible children
 * from index 1 upward, starting the preferred size from the parent's current size. The container
 * must hold at least four components.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public final class PanelStackLayout implements LayoutManager {
	private int minWidth;
	private int minHeight;

	private int prefWidth;
	private int prefHeight;

	/**
	 * Set until the first size query. layoutContainer re-measures only while it is still set.
	 */
	private boolean needsMeasure;

	public PanelStackLayout(WaveEditor app) {
		minWidth = 0;
		minHeight = 0;

		prefWidth = 0;
		prefHeight = 0;

		needsMeasure = true;
	}

	/**
	 * Children are read from the container's own order, so nothing is recorded when one is added
	 * or removed.
	 */
	public final void addLayoutComponent(String name, Component comp) {
	}

	public final void removeLayoutComponent(Component comp) {
	}

	/**
	 * The preferred size is the larger of the parent size and each visible child's preferred size.
	 * The minimum is the largest child minimum on each axis. Component 0 is skipped in both.
	 */
	private void measureChildren(Container parent) {
		int host = parent.getComponentCount();

		/* extend width to at least parent window size */

		prefWidth = parent.getSize().width;
		prefHeight = parent.getSize().height;

		minWidth = minHeight = 0;

		for (int i = 1; i < host; i++)
			if (parent.getComponent(i).isVisible()) {
				/* always via their preferred sizes. */

				prefWidth = (int)Math.max(prefWidth, parent
						.getComponent(i).getPreferredSize().width);

				prefHeight = (int)Math.max(prefHeight, parent
						.getComponent(i).getPreferredSize().height);

				minWidth = (int)Math.max(parent
						.getComponent(i).getMinimumSize().width, minWidth);

				minHeight = (int)Math.max(parent
						.getComponent(i).getMinimumSize().height, minHeight);
			}
	}

	public final Dimension preferredLayoutSize(Container parent) {
		Dimension dim = new Dimension(0, 0);
		measureChildren(parent);

		Insets insets = parent.getInsets();

		dim.width = prefWidth + insets.left + insets.right;
		dim.height = prefHeight + insets.top + insets.bottom;

		needsMeasure = false;

		return dim;
	}

	/**
	 * This does not measure. It returns the values cached by the last measureChildren, so before
	 * any preferred-size query it reports just the insets.
	 */
	public final Dimension minimumLayoutSize(Container parent) {
		Dimension dim = new Dimension(0, 0);

		Insets insets = parent.getInsets();

		dim.width = minWidth + insets.left + insets.right;
		dim.height = minHeight + insets.top + insets.bottom;

		needsMeasure = false;

		return dim;
	}

	public final void layoutContainer(Container parent) {
		Insets insets = parent.getInsets();

		// Row width is the parent width minus the horizontal insets, or component 0's x if that is
		// larger.
		int maxWidth = Math.max(parent.getSize().width - (insets.left
					+ insets.right),
				(int)parent.getComponent(0).getBounds().getX());

		int maxHeight = Math.max(parent.getSize().height - (insets.left
					+ insets.right),
				(int)parent.getComponent(0).getBounds().getY());

		if (needsMeasure)
			measureChildren(parent);

		/* everything's adjusted from top-to-bottom. */

		if (parent.getComponent(0).isVisible())
			parent.getComponent(0).setBounds(0, 0, maxWidth, 17);

		if (parent.getComponent(1).isVisible())
			parent.getComponent(1).setBounds(0, 17, maxWidth, 17);

		if (parent.getComponent(2).isVisible())
			parent.getComponent(2).setBounds(0, 34, maxWidth, 17);

		// With zero insets and a parent 300 pixels high, component 3 gets bounds (0, 51, width,
		// 249).
		if (parent.getComponent(3).isVisible())
			parent.getComponent(3).setBounds(0, 51, maxWidth, maxHeight - 51);
	}

	public final String toString() {
		return getClass().getName();
	}
}
