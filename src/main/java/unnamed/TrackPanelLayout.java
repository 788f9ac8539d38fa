package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Fixed-position layout for a track control strip. Components are placed by index, so the
 * container needs at least 13 children in the expected order.
 */
public final class TrackPanelLayout implements LayoutManager
{
	private int rowHeight;

	private int minWidth;
	private int minHeight;
	private int prefWidth;
	private int prefHeight;
	private boolean sizesStale;

	public TrackPanelLayout(TrackControls target)
	{
		rowHeight = 16;

		minWidth = 0;
		minHeight = 0;
		prefWidth = 0;
		prefHeight = 0;
		sizesStale = true;
	}

	// These methods are required to implement the interface but do not actually
	// do anything in this case.
	@Override
	public final void addLayoutComponent(String name, Component component) {}

	@Override
	public final void removeLayoutComponent(Component component) {}

	/**
	 * The preferred size is fixed: 185 wide, and loop track height plus gap tall. The minimum is
	 * the largest minimum width and the largest minimum height of any single visible component,
	 * not their sum.
	 */
	private void computeSizes(Container target)
	{
		// Get the total count of components in the container parameter
		int ncomponents = target.getComponentCount();

		// Start off with a hard coded preferred size
		prefWidth = 185;
		prefHeight = Settings2.loopTrackHeight + Settings2.trackGap;

		// Start off assuming all component minimum sizes are 0
		minWidth  = 0;
		minHeight = 0;

		// Check all visible components for cumulative minimum sizes
		for(int ci=0; ci<ncomponents; ci++)
		{
			// Get the next component
			Component component = target.getComponent(ci);

			// If it is visible, include it in the minimum size calculation
			if(component.isVisible())
			{
				minWidth  = Math.max(component.getMinimumSize().width, minWidth);
				minHeight = Math.max(component.getMinimumSize().height, minHeight);
			}
		}
	}

	// This method implements the interface and calculates the container size
	// required to contain not less than its minimum recommended component sizes
	// and exactly its preferred component sizes.
	@Override
	public final Dimension preferredLayoutSize(Container target)
	{
		Dimension resultDimension = new Dimension(0, 0);

		// Compute the sizes
		computeSizes(target);

		// Get the edge insets and create the result size
		Insets insets = target.getInsets();
		resultDimension.width = prefWidth + insets.left + insets.right;
		resultDimension.height = prefHeight + insets.top + insets.bottom;	
		
		// Set the sizes no longer stales
		sizesStale = false;

		// Done
		return resultDimension;
	}

	// This method implements the interface and calculates the container size
	// required to contain not less than its minimum recommended component sizes.
	@Override
	public final Dimension minimumLayoutSize(Container target)
	{
		// Uses the sizes cached by the last computeSizes. Before any call they are 0, giving just
		// the insets.
		Dimension resultDimension = new Dimension(0, 0);

		// Create the result size
		Insets insets = target.getInsets();
		resultDimension.width = minWidth + insets.left + insets.right;
		resultDimension.height = minHeight + insets.top + insets.bottom;
		
		// Set the sizes no longer stales
		sizesStale = false;

		// Done
		return resultDimension;
	}

	// This method implements the interface and calculates the layout of each
	// component in the container
	@Override
	public final void layoutContainer(Container target)
	{
		// Calculate the sizes
		if(sizesStale)
			computeSizes(target);

		// Now that the sizes are done, layout the components
		//

		Component component;

		// Title edit field
		component = target.getComponent(0);
		// Row one is at y 5, row two at rowHeight + 8 = 24, and row three at 2 * rowHeight + 10 =
		// 42.
		component.setBounds(5, 5, 135, rowHeight);

		// Dry mix
		component = target.getComponent(1);
		component.setBounds(75, rowHeight + 8, 65, rowHeight);

		// Wet mix
		component = target.getComponent(2);
		component.setBounds(142, rowHeight + 8, 65, rowHeight);

		// Track gain
		component = target.getComponent(3);
		component.setBounds(142, 5, 65, rowHeight);

		// Track pan
		component = target.getComponent(4);
		component.setBounds(8, rowHeight + 8, 65, rowHeight);

		// Mute button
		component = target.getComponent(5);
		// All small buttons take component 5's preferred size. With 18 px buttons, mute sits at x
		// 171 and solo at x 191, and the pair ends at 209.
		Dimension buttonSize = component.getPreferredSize();
		component.setBounds(207 - (buttonSize.width + buttonSize.width + 2) + 2, rowHeight + 8 + rowHeight + 2, buttonSize.width, buttonSize.height);
		
		// Solo button
		component = target.getComponent(6);
		component.setBounds(207 - buttonSize.width + 2, rowHeight + 8 + rowHeight + 2, buttonSize.width, buttonSize.height);

		// FX button
		component = target.getComponent(7);
		// A hidden FX button keeps whatever bounds it had before.
		if(component.isVisible())
			component.setBounds(122, rowHeight + 8 + rowHeight + 2, buttonSize.width + buttonSize.width + 2, buttonSize.height);
		
		// Effect list box
		component = target.getComponent(8);
		// With 18 px buttons the list is 199 - 76 = 123 wide and ends at x 131, just before the
		// Mod button at 133, which is two buttons (36 px) wide.
		component.setBounds(8, rowHeight + 8 + rowHeight + 2, 199 - (buttonSize.width + buttonSize.width + buttonSize.width + buttonSize.width + 2 + 2), rowHeight);

		// Effect Mod button
		component = target.getComponent(9);
		component.setBounds(207 - (buttonSize.width + buttonSize.width + buttonSize.width + buttonSize.width + 2 + 2) + 2, rowHeight + 8 + rowHeight + 2, buttonSize.width + buttonSize.width, buttonSize.height);

		// Add beat button (component 10, the VU meter, is not placed here)
		component = target.getComponent(11);
		component.setBounds(209, 5, 30, rowHeight);

		// Remove beat button
		component = target.getComponent(12);
		component.setBounds(209, 5 + rowHeight + 2, 30, rowHeight);
	}

	@Override
	public final String toString()
	{
		return(getClass().getName());
	}
}
