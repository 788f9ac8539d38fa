/*
 * Layout manager for the layered pane of SequenceView. It sizes the pane from the sequence length
 * and places the components along the time axis: every track view starts at the inset corner, and
 * the value bar is a 2-pixel line at its own x position.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.sound.midi.Sequence;

/**
 * Lays out the value bar and the track views along the time axis of a sequence.
 */
public final class TimelineLayout3 implements LayoutManager {
	private int minWidth = 0;
	private int minHeight = 0;
	private int prefWidth = 0;
	private int prefHeight = 0;
	private boolean sizeUnknown = true;
	private Sequence sequence;

	public TimelineLayout3(final SequenceView view, final Sequence seq) {
		sequence = seq;
	}

	/**
	 * Required by LayoutManager.
	 */
	public final void addLayoutComponent(final String name, final Component comp) {
	}

	/**
	 * Required by LayoutManager.
	 */
	public final void removeLayoutComponent(final Component comp) {
	}

	/**
	 * The width is the sequence length in pixels plus 500, at least 2000; e.g. 60 000 000
	 * microseconds at 100 pixels per second give 6000 + 500 = 6500. With no sequence the width is
	 * 2000, and the height is fixed at 60.
	 */
	private void measure() {
		prefWidth = 2000;
		if (sequence != null) prefWidth = Math.max(2000, (int) (sequence.getMicrosecondLength() *
			Settings2.midiPixelsPerSecond / 1e6) + 500);
		prefHeight = 60;
		// The minimum equals the preferred size, so the pane is not shrunk below the timeline.
		minWidth = prefWidth;
		minHeight = prefHeight;
	}

	/**
	 * Required by LayoutManager.
	 */
	public final Dimension preferredLayoutSize(final Container parent) {
		final Dimension dim = new Dimension(0, 0);
		measure();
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
		Dimension dim = new Dimension(0, 0);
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
		ValueBar v;
		Component c;
		TrackView t;
		final Insets insets = parent.getInsets();
		final int startX = insets.left;
		final int startY = insets.top;
		final int outerheight = prefHeight - insets.top - insets.bottom;
		final int nComps = parent.getComponentCount();
		if (sizeUnknown) measure();
		// Starts at 1 because component 0 is the value bar; every later component is cast to
		// TrackView.
		for (int i = 1; i < nComps; i++) {
			t = ((TrackView) parent.getComponent(i));
			if (!t.isVisible()) continue;
			// The width scales the track's end time by pixels per second, with at least 2 pixels.
			t.setBounds(startX, startY, Math.max(2, (int) (t.getEndTime() * Settings2.midiPixelsPerSecond)),
				outerheight);
		}

		c = parent.getComponent(0);
		if (!c.isVisible()) return;
		v = (ValueBar) c;
		c.setBounds(v.getPixelPosition(), 0, 2, outerheight);
	}

	public final String toString() {
		return getClass().getName();
	}
}
