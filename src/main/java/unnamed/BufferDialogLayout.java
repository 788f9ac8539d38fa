/*
 * Places the eight children of the buffer preferences dialog at fixed pixel positions: value
 * controls in a left column, their labels beside them, and the OK and Cancel buttons stacked on
 * the right. The preferred size is a constant 400 by 85 plus the container insets, while the
 * minimum size is the largest minimum width and the largest minimum height among visible children.
 * computeSizes fills the cached size fields; preferredLayoutSize runs it on every call, and
 * layoutContainer runs it only while sizesStale is still true.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public final class BufferDialogLayout implements LayoutManager
{	private int		minWidth;
	private int		minHeight;
	private int		prefWidth;
	private int		prefHeight;
	/**
	 * True from construction until preferredLayoutSize or minimumLayoutSize has run;
	 * layoutContainer checks it to decide whether the cached sizes must be filled first.
	 */
	private boolean	sizesStale;

	public BufferDialogLayout(BufferPreferencesDialog parent)
	{	//	Initialize data
		minWidth = minHeight = 0;
		prefWidth = prefHeight = 0;
		sizesStale = true;
	}

	/**
	 * Children are found by index in layoutContainer, so nothing is recorded per name or component
	 * here.
	 */
	public final void addLayoutComponent(String name, Component comp)
	{	}

	public final void removeLayoutComponent(Component comp)
	{	}

	/**
	 * Takes the per-axis maximum, not a sum, of visible children's minimum sizes; for example,
	 * minimums of 90 by 20 and 250 by 20 give 250 by 20.
	 */
	private void computeSizes(Container parent)
	{	Component	comp;
		int			n;

		//	Get component count
			n = parent.getComponentCount();

		//	Set preferred sizes
			prefWidth = 400;
			prefHeight = 85;

		//	Compute minimum sizes
			minWidth = minHeight = 0;
			for(int i = 0; i < n; i++)
			{	comp = parent.getComponent(i);
				if(comp.isVisible())
				{	minWidth = Math.max(comp.getMinimumSize().width, minWidth);
					minHeight = Math.max(comp.getMinimumSize().height, minHeight);
				}
			}
	}

	public final Dimension preferredLayoutSize(Container parent)
	{	Dimension	dim;
		Insets		insets;

		dim = new Dimension(0, 0);
		computeSizes(parent);
		insets = parent.getInsets();
		dim.width = prefWidth + insets.left + insets.right;
		dim.height = prefHeight + insets.top + insets.bottom;

		sizesStale = false;
		return dim;
	}

	public final Dimension minimumLayoutSize(Container parent)
	{	Dimension	dim;
		Insets		insets;

		dim = new Dimension(0, 0);
		insets = parent.getInsets();
		// Reads the cached minimum fields as they stand; until computeSizes has run they hold the
		// zeros set in the constructor, so the result is the insets alone.
		dim.width = minWidth + insets.left + insets.right;
		dim.height = minHeight + insets.top + insets.bottom;

		sizesStale = false;
		return dim;
	}

	public final void layoutContainer(Container parent)
	{	Component	comp;

		if(sizesStale)
		{	computeSizes(parent);
		}

		// Indices follow the order in which the BufferPreferencesDialog constructor adds its
		// children, so changing that order or the child count means changing these indices too.
		comp = parent.getComponent(0);	//	NumberOfBuffers field
		comp.setBounds(5, 5, 90, 20);

		comp = parent.getComponent(1);	//	NumberOfBuffers label
		comp.setBounds(100, 5, 250, 20);

		comp = parent.getComponent(2);	//	PlaybackSize field
		comp.setBounds(5, 30, 90, 20);

		comp = parent.getComponent(3);	//	PlaybackSize label
		comp.setBounds(100, 30, 250, 20);

		comp = parent.getComponent(4);	//	RecordingSize field
		comp.setBounds(5, 60, 90, 20);

		comp = parent.getComponent(5);	//	RecordingSize label
		comp.setBounds(100, 60, 250, 20);

		comp = parent.getComponent(6);	//	OK button
		// Buttons start at x 315 with width 80 and so end at 395, inside the 400-pixel preferred
		// width.
		comp.setBounds(315, 5, 80, 25);

		comp = parent.getComponent(7);	//	Cancel button
		comp.setBounds(315, 35, 80, 25);
	}

	public final String toString()
	{	return getClass().getName();
	}
}
