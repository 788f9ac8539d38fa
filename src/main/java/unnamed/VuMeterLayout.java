package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Fixed layout for exactly four children in add order: left clip button, right clip button, left
 * bar, right bar.
 */
public final class VuMeterLayout implements LayoutManager
{
	private int minWidth;
	private int minHeight;
	private int prefWidth;
	private int prefHeight;
	private boolean sizesStale;

	// Construction
	public VuMeterLayout(VuMeterPanel target)
	{
		// Initialize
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
	 * Both minimum and preferred sizes are the same constant 40 by 130.
	 */
	private void computeSizes()
	{
		prefWidth = 40;
		prefHeight = 130;
		minWidth = 40;
		minHeight = 130;
	}

	// This method implements the interface and calculates the container size
	// required to contain not less than its minimum recommended component sizes
	// and exactly its preferred component sizes.
	@Override
	public final Dimension preferredLayoutSize(Container target)
	{
		Dimension resultDimension = new Dimension(0, 0);

		// Compute the sizes
		computeSizes();

		// Get the edge insets and create the result size
		Insets insets = target.getInsets();
		// Example: insets of 2 on every side give 44 by 134.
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
		Dimension resultDimension = new Dimension(0, 0);

		// Create the result size
		Insets insets = target.getInsets();
		// Reports the fields as they stand; they hold 40 and 130 only after computeSizes has run.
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
		// Get the insets
		Insets insets = target.getInsets();
		// Only the vertical insets are subtracted; the bounds below start at 0, 0 regardless of
		// left or top insets.
		int height = target.getSize().height - (insets.top + insets.bottom);

		// Calculate the sizes
		if(sizesStale)
			computeSizes();

		// Now that the sizes are done, layout the components
		//

		Component component;

		// Left element clip button
		component = target.getComponent(0);
		// Children are indexed by position, so the container must already hold four components.
		component.setBounds(0, 0, 12, 12);

		// Right element clip button
		component = target.getComponent(1);
		// Right column starts at 16: a 12 pixel button plus a 4 pixel gap.
		component.setBounds(16, 0, 12, 12);

		// Left element bar
		component = target.getComponent(2);
		// Bars start below the 12 pixel button and a 4 pixel gap. Example: height 130 gives 114
		// pixel bars.
		component.setBounds(0, 16, 12, height - 16);

		// Right element bar
		component = target.getComponent(3);
		component.setBounds(16, 16, 12, height - 16);
	}

	@Override
	public final String toString()
	{
		return(getClass().getName());
	}
}
