/*
 * Positions the main window's track components and two overlay bars inside a container. Visible
 * tracks are stacked top to bottom at a fixed height, and then a value bar and a marker line are
 * placed as thin, full-height vertical strips at their own pixel positions. measureComponents
 * caches the sizes in fields that the size queries and layoutContainer read.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

// lays out the tracks of the main window and the two bar components above them

public final class TrackLayout implements LayoutManager {
	private int minimumWidth;
	private int minimumHeight;
	private int preferredWidth;
	private int preferredHeight;
	/**
	 * True after construction so that the first layoutContainer call measures; both size queries
	 * clear it.
	 */
	private boolean needsMeasure;
	
	private WaveEditorDialog tracks;

	public TrackLayout(WaveEditorDialog frame, WaveEditorDialog tracks)
	{
		minimumWidth = 0;
		minimumHeight = 0;
		preferredWidth = 0;
		preferredHeight = (Settings2.trackHeight + Settings2.trackGap) * UiDefaults.multitrackTrackCount;
		needsMeasure = true;

		this.tracks = tracks;

	}

	public void addLayoutComponent(String name, Component comp)
	{
	
	}

	public void removeLayoutComponent(Component comp)
	{
	
	}
	
	/**
	 * The height is fixed at one track-plus-gap slot per track, whatever the children are. The
	 * width is the widest visible child from index 1 onward, plus 200: visible children with
	 * preferred widths 300 and 500 give 700.
	 */
	private void measureComponents(Container parent)
	{
		final int nComponents;
		nComponents = parent.getComponentCount();

		preferredWidth = 0;
		preferredHeight = (Settings2.trackHeight+Settings2.trackGap) * UiDefaults.multitrackTrackCount;
		minimumWidth = 0;
		minimumHeight = 0;
		
		Component component;
		for(int i = 1; i < nComponents; i++)
		{
			component = parent.getComponent(i); // skip the first component
			if(component.isVisible())
			{
				preferredWidth = Math.max(preferredWidth, component.getPreferredSize().width);
				minimumWidth = Math.max(component.getMinimumSize().width, minimumWidth);
				minimumHeight = Math.max(component.getMinimumSize().height, minimumHeight);
			}
		}
		preferredWidth += 200;

	}
	
	public Dimension preferredLayoutSize(Container parent)
	{
		Dimension dimension = new Dimension(0, 0);
		measureComponents(parent);

		Insets insets = parent.getInsets();
		dimension.width = preferredWidth + insets.left + insets.right;
		dimension.height = preferredHeight + insets.top + insets.bottom;

		needsMeasure = false;

		return dimension;		
	}
	
	/**
	 * Reads the cached minimums without measuring, so before any preferredLayoutSize or measuring
	 * layout call it returns only the insets.
	 */
	public Dimension minimumLayoutSize(Container parent)
	{
		Dimension dimension = new Dimension(0, 0);

		Insets insets = parent.getInsets();
		dimension.width = minimumWidth + insets.left + insets.right;
		dimension.height = minimumHeight + insets.top + insets.bottom;

		needsMeasure = false;
		
		return dimension;
	}
	
	public void layoutContainer(Container parent)
	{
		Insets insets = parent.getInsets();
		Dimension size = parent.getSize();

		int availableWidth = size.width - (insets.left + insets.right);
		// Tracks are at least as wide as component 0's x position, so a bar placed beyond the
		// visible width still lies over the tracks.
		int trackAvailableWidth = Math.max(availableWidth, (int)parent.getComponent(0).getBounds().getX());
		
		int currentX = insets.left;
		int currentY = insets.top;
		
		if(needsMeasure) { measureComponents(parent); }
		
		Component component;
		// Hidden tracks take no vertical space, and visible tracks are packed with trackGap
		// between them.
		for (int i = 2; i < UiDefaults.multitrackTrackCount+2; ++i)
		{
			component = tracks.getTrack(i-2); // the first two components are placed after the tracks
			if(component.isVisible())
			{
				component.setBounds(currentX, currentY, trackAvailableWidth, Settings2.trackHeight);
				currentY += Settings2.trackHeight + Settings2.trackGap;
			}
		}
		
		Component barComponent, lineComponent;
		barComponent = parent.getComponent(0);
		lineComponent = parent.getComponent(1);

		// Slots 0 and 1 hold a ValueBar and a MarkerBar in either order, and this exact-class test
		// swaps them when the marker comes first; any other type in these slots fails the casts
		// below.
		if(barComponent.getClass() == MarkerBar.class) {
			lineComponent = barComponent;
			barComponent = parent.getComponent(1);
		}
		
		if(barComponent.isVisible())
		{
			barComponent.setBounds(((ValueBar)barComponent).getPixelPosition(), 0, 2, (Settings2.trackHeight + Settings2.trackGap) * UiDefaults.multitrackTrackCount);
	    }
		
		if(lineComponent.isVisible())
		{
			if(((MarkerBar)lineComponent).selected)
			{
				lineComponent.setBounds(((MarkerBar)lineComponent).getPixelPosition(), 0, 1, (Settings2.trackHeight + Settings2.trackGap) * UiDefaults.multitrackTrackCount);
			}
			else
			{
				// An unselected marker gets zero width, so it stays in the container but draws
				// nothing.
				lineComponent.setBounds(((MarkerBar)lineComponent).getPixelPosition(), 0, 0, (Settings2.trackHeight + Settings2.trackGap) * UiDefaults.multitrackTrackCount);
			}
	    }
	}
	
	public String toString()
	{
		return getClass().getName();
	}
	
}
