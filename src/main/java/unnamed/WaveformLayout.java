/*
 * Lays out a layered pane whose component 0 is a ValueBar and whose other children include
 * TrackView and CurvePanel layers. Each track or curve is placed at the inset corner, with a width
 * equal to its length in seconds times Settings2.wavePixelsPerSecond, so the layers overlap on one
 * time axis. The ValueBar is placed last as a 2-pixel strip at its own pixel position. The
 * preferred width grows to fit the longest visible track.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public final class WaveformLayout implements LayoutManager {
	private int minWidth;
	private int minHeight;

	private int prefWidth;
	private int prefHeight;

	private boolean needsMeasure;

	public WaveformLayout(WaveformPane pane) {
		minWidth = 0;
		minHeight = 0;

		prefWidth = 0;
		prefHeight = 0;

		needsMeasure = true;
	}

	public final void addLayoutComponent(String name, Component comp) {
	}

	public final void removeLayoutComponent(Component comp) {
	}

	/**
	 * Only children whose class is exactly TrackView are counted, so subclasses are skipped. The
	 * preferred height stays the parent height.
	 */
	private void measureChildren(Container parent) {
		int host = parent.getComponentCount();

		/* extend width to at least parent window size */

		prefWidth = parent.getSize().width;
		prefHeight = parent.getSize().height;

		minWidth = minHeight = 0;

		for (int i = 1; i < host; i++)
			if (parent.getComponent(i).getClass() == TrackView.class) {
				TrackView component = (TrackView)parent.getComponent(i);

				if (component.isVisible()) {
					// For example, a 12.5-second total length at 40 pixels per second asks for 500
					// pixels. The parent width wins if it is larger.
					prefWidth = (int)Math.max(prefWidth, component
							.getTotalLength()
							* Settings2.wavePixelsPerSecond);

					minWidth = (int)Math.max(
							component.getMinimumSize().width, minWidth);

					minHeight = (int)Math.max(
							component.getMinimumSize().height, minHeight);
				}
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

		int maxWidth = Math.max(parent.getSize().width - (insets.left
					+ insets.right),
				(int)parent.getComponent(0).getBounds().getX());

		int maxHeight = Math.max(parent.getSize().height - (insets.left
					+ insets.right),
				(int)parent.getComponent(0).getBounds().getY());

		int host = parent.getComponentCount(), l = insets.left, t = insets.top;

		if (needsMeasure)
			measureChildren(parent);

		// Each layer gets the full height, and its x and y are the left and top insets, so every
		// layer shares one origin.
		for (int i = 1; i < host; i++)
			if (parent.getComponent(i).isVisible())
				if (parent.getComponent(i).getClass() == TrackView.class)
					parent.getComponent(i).setBounds(l, t, Math.max(2,
								(int)(((TrackView)parent.getComponent(i))
								.getDuration()
								* Settings2.wavePixelsPerSecond)), maxHeight);

				else if (parent.getComponent(i)
						.getClass() == CurvePanel.class) {
					CurvePanel e
						= (CurvePanel)parent.getComponent(i);

					// A CurvePanel with null points keeps its previous bounds. Otherwise its width
					// comes from points.lastValue().
					if (e.points != null)
						parent.getComponent(i).setBounds(l, t, Math
								.max(2,
									(int)(((CurvePanel)parent.getComponent(i))
									.points.lastValue()
									* Settings2.wavePixelsPerSecond)),
								maxHeight);
				}

		// The ValueBar is placed at its own x, 2 pixels wide and at full height.
		if (parent.getComponent(0).isVisible())
			parent.getComponent(0).setBounds(((ValueBar)parent
						.getComponent(0))
					.getPixelPosition(), 0, 2, maxHeight);
	}

	public final String toString() {
		return getClass().getName();
	}
}
