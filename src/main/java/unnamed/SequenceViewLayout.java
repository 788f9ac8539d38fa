/*
 * Layout manager for SequenceView that stretches the first component over the parent and puts the
 * second in a 15-pixel strip along the right edge. The preferred size is the larger of the
 * parent's current size and the first component's preferred size. The minimum comes from the first
 * component and is refreshed only by preferredLayoutSize or by the first layoutContainer call.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public final class SequenceViewLayout implements LayoutManager {
	private int minWidth = 0;
	private int minHeight = 0;
	private int prefWidth = 0;
	private int prefHeight = 0;
	private boolean sizeUnknown = true;

	public SequenceViewLayout(final SequenceView seqScroller) {
		super();
	}

	/**
	 * Required by LayoutManager.
	 */
	public final void addLayoutComponent(final String name, final Component comp) {
	}

	/**
	 *Required by LayoutManager.
	 */
	public final void removeLayoutComponent(final Component comp) {
	}

	private void setSizes(final Container parent) {
		Component w;
		prefWidth = parent.getSize().width;
		prefHeight = parent.getSize().height;
		minWidth = 0;
		minHeight = 0;
		w = parent.getComponent(0);
		if (w.isVisible()) {
			prefWidth = Math.max(prefWidth,	w.getPreferredSize().width);
			prefHeight = Math.max(prefHeight,	w.getPreferredSize().height);
			minWidth = Math.max(w.getMinimumSize().width, minWidth);
			minHeight = Math.max(w.getMinimumSize().height, minHeight);
		}
	}

	/**
	 * Required by LayoutManager.
	 */
	public final Dimension preferredLayoutSize(final Container parent) {
		final Dimension dim = new Dimension(0, 0);
		setSizes(parent);
		final Insets insets = parent.getInsets();
		dim.width = prefWidth + insets.left + insets.right;
		dim.height = prefHeight + insets.top + insets.bottom;
		sizeUnknown = false;
		return dim;
	}

	/**
	 * Required by LayoutManager.
	 */
	public final Dimension minimumLayoutSize(final Container parent) {
		// Uses the values from the last setSizes call; before preferredLayoutSize has run, the
		// fields are still 0, so only the insets are returned.
		final Dimension dim = new Dimension(0, 0);
		final Insets insets = parent.getInsets();
		dim.width = minWidth + insets.left + insets.right;
		dim.height = minHeight + insets.top + insets.bottom;
		sizeUnknown = false;
		return dim;
	}

	/**
	 * Required by LayoutManager.
	 */
	public final void layoutContainer(final Container parent) {
		Component c;
		final Insets insets = parent.getInsets();
		// The width is the parent width less the horizontal insets, but it does not go below
		// component 0's current x.
		final int w = Math.max(parent.getSize().width -
			(insets.left + insets.right), (int) parent.getComponent(0).getBounds().getX());
		final int h = Math.max(parent.getSize().height -
			(insets.left + insets.right), (int) parent.getComponent(0).getBounds().getY());
		if (sizeUnknown) setSizes(parent);

		// scroll pane fills the area, the second component takes a 15 pixel strip on the right
		c = parent.getComponent(0);
		if (c.isVisible()) {
			// E.g. a parent 800 wide with no insets gives the scroll pane width 785 and places the
			// corner panel at x 785 with width 15.
			c.setBounds(0,0, w - 15, h);
		}
		c = parent.getComponent(1);
		if (c.isVisible()) {
			c.setBounds(w - 15, 0, 15, h);
		}
	}

	public final String toString() {
		return getClass().getName();

	}
}
