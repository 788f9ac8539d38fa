/*
 * Layout manager for TrackControl that places its first four children at fixed pixel positions, in
 * two rows and two columns, and reports a fixed preferred size.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public final class TrackControlLayout implements LayoutManager {
	private int minWidth = 0;
	private int minHeight = 0;
	private int prefWidth = 0;
	private int prefHeight = 0;
	private boolean sizeUnknown = true;

	public TrackControlLayout(final TrackControl ctrlPanel) {
		super();
	}

	/* Required by LayoutManager.*/
	public final void addLayoutComponent(final String name, final Component comp) {
	}

	/* Required by LayoutManager.*/
	public final void removeLayoutComponent(final Component comp) {
	}

	private void setSizes(final Container parent) {
		int nComps = parent.getComponentCount();
		Component w;
		// The preferred size is fixed at 185 wide by track height plus track gap tall; the minimum
		// is the largest minimum width and height among the visible children.
		prefWidth = 185;
		prefHeight = Settings2.trackHeight + Settings2.trackGap;
		minWidth = 0;
		minHeight = 0;
		for (int i = 0; i < nComps; i++) {
			w = parent.getComponent(i);
			if (w.isVisible()) {
				minWidth = Math.max(w.getMinimumSize().width,	minWidth);
				minHeight = Math.max(w.getMinimumSize().height,	minHeight);
			}
		}
	}

	/**
	 * Required by LayoutManager.
	 */
	public final Dimension preferredLayoutSize(final Container parent) {
		Dimension dim = new Dimension(0, 0);
		setSizes(parent);

		Insets insets = parent.getInsets();
		dim.width = prefWidth + insets.left + insets.right;
		dim.height = prefHeight + insets.top + insets.bottom;
		sizeUnknown = false;
		return dim;
	}

	/**
	 * Required by LayoutManager.
	 */
	public final Dimension minimumLayoutSize(final Container parent) {
		// Returns the values from the last setSizes call, or zero plus the insets before the first
		// one.
		Dimension dim = new Dimension(0, 0);
		Insets insets = parent.getInsets();
		dim.width = minWidth + insets.left + insets.right;
		dim.height = minHeight + insets.top + insets.bottom;
		sizeUnknown = false;
		return dim;
	}

	public final void layoutContainer(final Container parent) {
		Component c;
		Dimension d;
		if (sizeUnknown) setSizes(parent);

		// Needs at least four children: the volume panel at (5,5) and the pan panel at (5,23),
		// both 65 by 16, the output button 40 by 16 at (72,5), and the mute button at (72,23) at
		// its preferred size, which TrackControl sets to 18 by 15.
		c = parent.getComponent(0);
		c.setBounds(5, 5, 65, 16);
		c = parent.getComponent(1);
		c.setBounds(5, 23, 65, 16);
		c = parent.getComponent(2);
		c.setBounds(72, 5, 40, 16);
		c = parent.getComponent(3);
		d = c.getPreferredSize();
		c.setBounds(72, 23, d.width, d.height);

	}

	public final String toString() {
		return getClass().getName();

	}
}
