/*
 * Lays out a loop track panel: child 0, the file label, gets a fixed box, and each later child is
 * a LoopPanel marker placed by its position on the shared beat grid, or at the drag point if it is
 * the beat being dragged. All sizes come from Settings2 and the static state of WaveformPanel, so
 * that state must exist before layout runs.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public final class BeatLayout implements LayoutManager
{
	private int preferredWidth = 0;
	private int preferredHeight = 0;

	private boolean sizeDirty = true;;

	public BeatLayout(WaveformPanel parent)
	{
	}

	@Override
	public final void addLayoutComponent(String p_constraints, Component p_component)
	{
	}

    @Override
    public final void removeLayoutComponent(Component p_component)
	{
	}

 	private void updateSize(Container parent)
	{
        Insets insets = parent.getInsets();

        // Fixed margins add up to 140 pixels around the grid; e.g. loopStepWidth 20 and 16 beats
        // give 140 + 320 = 460, plus the side insets.
        preferredWidth = 15 + 105 + Settings2.loopStepWidth*WaveformPanel.getBeatCount() + 5 + 10 + 5
						 + insets.left
						 + insets.right;

		preferredHeight = Settings2.loopTrackHeight + Settings2.trackGap;
  	}

    @Override
    public final Dimension preferredLayoutSize(Container parent)
	{
		Dimension dim = new Dimension(0, 0);

 		updateSize(parent);
 		Insets insets = parent.getInsets();

		dim.width = preferredWidth + insets.left + insets.right;
		dim.height = preferredHeight + insets.top + insets.bottom;

		sizeDirty = false;

		return dim;
	}

    @Override
    public final Dimension minimumLayoutSize(Container parent)
	{
		Dimension dim = new Dimension(0, 0);

		Insets insets = parent.getInsets();

		dim.width = insets.left + insets.right;
		dim.height = insets.top + insets.bottom;

		sizeDirty = false;
		return dim;
	}

    @Override
    public final void layoutContainer(Container parent)
	{
		if (sizeDirty) updateSize(parent);

        Component component = parent.getComponent(0);
		component.setBounds(5, 5, 95, 20);


		int count = parent.getComponentCount();

        double grid = (double)WaveformPanel.getGrid().getStepCount()*WaveformPanel.getGrid().getNoteDuration()/1000000.0;
        // grid is the loop length (step count times note duration, divided by a million) and zoom
        // is its width in pixels, so zoom/grid turns a position into pixels.
        double zoom = Settings2.loopStepWidth*WaveformPanel.getBeatCount();

        LoopPanel pendingBeat = WaveformPanel.getPendingBeat();
        int dragX = WaveformPanel.getDragX();
        int dragY = WaveformPanel.getDragY();

		// Placed beats follow their time; the beat being dragged follows the mouse
		for (int i = 1; i < count; i++)
		{
			component = parent.getComponent(i);

            if (component != pendingBeat)
            {
                LoopPanel panel = ((LoopPanel)(component));
				// E.g. zoom 320, grid 2.0 and position 1.0 give x = 160 + 103 = 263; the y value
				// centres the 30-pixel marker on the track's midline.
				component.setBounds((int)(zoom*panel.position/grid) + 103, Settings2.loopTrackHeight/2 - 15, 10, 30);
            }
            else
                component.setBounds(dragX, dragY, 10, 30);
		}
	}

    @Override
    public final String toString()
	{
		return getClass().getName();
	}
}
