/*
 * Stacks the track-list strips vertically, each as wide as the container's inner width and
 * Settings2.loopTrackHeight tall, with Settings2.trackGap between them. Placement order comes from
 * owner.getTrackAt(i), so reordering trackViews reorders the strips. Sizes are cached in fields by
 * measureChildren, and needsMeasure makes layoutContainer measure first if no size query came
 * before it. Before the first measurement, totalHeight holds one trackHeight plus the gap.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

public final class TrackListLayout implements java.awt.LayoutManager
{
	private TrackListDialog owner;
	private int minWidth = 0;
	private int minHeight = 0;
	private int maxPreferredWidth = 0;
	private int totalHeight = Settings2.trackHeight + Settings2.trackGap;
	private boolean needsMeasure = true;

	public TrackListLayout(TrackListDialog searcher, TrackListDialog o)
	{
		owner=o;
	}

	public final void addLayoutComponent(String name, Component comp)
	{
	}

	public final void removeLayoutComponent(Component comp)
	{
	}

	private void measureChildren(Container target)
	{
		int nmembers = target.getComponentCount();

		maxPreferredWidth = 0;
		// Height counts every child, hidden or not. For example, 8 children with a height of 40
		// and a gap of 4 give 352 before insets.
		totalHeight = (Settings2.loopTrackHeight + Settings2.trackGap) * nmembers;

		Component m;
		int i;

		for (i = 0 ; i < nmembers ; i++)
		{
			m = target.getComponent(i);
			if (m.isVisible())
			{
				maxPreferredWidth=Math.max(maxPreferredWidth,m.getPreferredSize().width);
			}
		}

		minWidth=0;
		minHeight=0;
		for(i=0;i<nmembers;i++)
		{
			m=target.getComponent(i);
			if(m.isVisible())
			{
				minWidth=Math.max(m.getMinimumSize().width,minWidth);
				minHeight=Math.max(m.getMinimumSize().height,minHeight);
			}
		}
	}

	public final Dimension preferredLayoutSize(Container target)
	{
		Dimension dim = new Dimension(0,0);
		measureChildren(target);
		Insets insets = target.getInsets();
		dim.width=maxPreferredWidth+insets.left+insets.right;
		dim.height=totalHeight+insets.top+insets.bottom;
		needsMeasure=false;
		return dim;
	}

	/**
	 * Returns the minimum sizes from the last measurement, which are zero until a measurement has
	 * run.
	 */
	public final Dimension minimumLayoutSize(Container target)
	{
		Dimension dim = new Dimension(0, 0);
		Insets insets = target.getInsets();
		dim.width = minWidth + insets.left + insets.right;
		dim.height = minHeight + insets.top + insets.bottom;
		needsMeasure = false;
		return dim;
	}

	public final void layoutContainer(Container target)
	{
		Insets insets = target.getInsets();
		int targetWidth = target.getSize().width - (insets.left + insets.right);
		int x = insets.left;
		int y = insets.top;
		Component c;
		int i;
		if(needsMeasure)
		{
			measureChildren(target);
		}
		for(i=0;i<UiDefaults.loopTrackCount;i++)
		{
			c = owner.getTrackAt(i);
			// Hidden strips take no slot, so the strips after them move up.
			if (c.isVisible())
			{
				c.setBounds(x,y,targetWidth, Settings2.loopTrackHeight);
				y+=(Settings2.loopTrackHeight+Settings2.trackGap);
			}
		}
	}

	public final String toString()
	{
		return getClass().getName();
	}
}
