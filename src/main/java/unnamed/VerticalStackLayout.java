package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * VerticalStackLayout
 * 
 * A Swing layout manager that stacks the visible tracks vertically,
 * each one using the full width of the container and a fixed height.
 */
public final class VerticalStackLayout implements LayoutManager
{
    private int             minWidth = 0, minHeight = 0;
    private int             maxPreferredWidth = 0;
    /**
     * Before the first measure, the preferred height covers one track.
     */
    private int             totalPreferredHeight = Settings2.trackHeight + Settings2.trackGap;
    private boolean         needsMeasure = true;
    private TrackMixerDialog2 items;

    /**
     * VerticalStackLayout
     */
    public VerticalStackLayout( TrackMixerDialog2 mixer, TrackMixerDialog2 items )
    {
        // Tracks are taken from items, not from the container's child list.
        this.items = items;
    }

    /**
     * Components are not tracked individually.
     */
    @Override
    public final void addLayoutComponent( String name, Component comp )
    {

    }

    /**
     * Components are not tracked individually.
     */
    @Override
    public final void removeLayoutComponent( Component comp )
    {

    }

    /**
     * measure.
     * Discover the max preferred width and the minimum size.
     * 
     * @param parent
     */
    private void measure( Container parent )
    {
        int ncomps = parent.getComponentCount();
        for ( int i = 0; i < ncomps; i++ )
        {
            Component comp = parent.getComponent( i );
            if ( !comp.isVisible() )
                continue;
            // Not reset before the loop, so the preferred width never shrinks below the widest
            // track seen in any earlier measure.
            maxPreferredWidth = Math.max( maxPreferredWidth, comp.getPreferredSize().width );
        }
        // Hidden components count too; e.g. 4 components, track height 60 and gap 4 give 256.
        this.totalPreferredHeight = ( Settings2.trackHeight + Settings2.trackGap ) * ncomps;
        this.minWidth = 0;
        this.minHeight = 0;
        for ( int i = 0; i < ncomps; i++ )
        {
            Component comp = parent.getComponent( i );
            if ( !comp.isVisible() )
                continue;
            this.minWidth = Math.max( comp.getMinimumSize().width, minWidth );
            // The minimum size is that of the largest single visible track, not a sum.
            this.minHeight = Math.max( comp.getMinimumSize().height, minHeight );
        }
    }

    /**
     * Preferred layout size.
     */
    @Override
    public final Dimension preferredLayoutSize( Container parent )
    {
        Dimension dim = new Dimension( 0, 0 );
        measure( parent );
        Insets insets = parent.getInsets();
        dim.width = maxPreferredWidth + insets.left + insets.right;
        dim.height = totalPreferredHeight + insets.top + insets.bottom;
        // Nothing in this class sets needsMeasure back to true, so layoutContainer reuses this
        // measurement.
        needsMeasure = false;
        return ( dim );
    }

    /**
     * Minimum layout size.
     */
    @Override
    public final Dimension minimumLayoutSize( Container parent )
    {
        Dimension dim = new Dimension( 0, 0 );
        Insets insets = parent.getInsets();
        dim.width = minWidth + insets.left + insets.right;
        dim.height = minHeight + insets.top + insets.bottom;
        // Does not measure, so before preferredLayoutSize has run this returns only the insets.
        needsMeasure = false;
        return ( dim );
    }

    /**
     * Layout container.
     */
    @Override
    public final void layoutContainer( Container parent )
    {
        //GET THE SIZE OF THE CONTAINER.
        Insets insets = parent.getInsets();
        int width = parent.getSize().width - ( insets.left + insets.right );
        int x = insets.left, y = insets.top;
        //GET A MEASUREMENT OF THE PANEL UNLESS WE ALREADY HAVE ONE.
        if ( needsMeasure )
            measure( parent );
        //LAY OUT EACH OF THE COMPONENTS.
        for ( int i = 0; i < UiDefaults.multitrackTrackCount; i++ )
        {
            Component comp = items.getTrack( i );
            if ( !comp.isVisible() )
                continue;
            comp.setBounds( x, y, width, Settings2.trackHeight );
            // e.g. top inset 0, height 60 and gap 4 put tracks at 0, 64 and 128.
            y = y + Settings2.trackHeight + Settings2.trackGap;
        }
    }

    /**
     * toString
     */
    @Override
    public final String toString()
    {
        return ( getClass().getName() );
    }
}
