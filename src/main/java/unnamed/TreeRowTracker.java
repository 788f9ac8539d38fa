package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

//-----------------------------------------------------------------------------
//
//                        Class TreeRowTracker
//
// This class listens for actions and keeps track of which row of the sample
// tree is currently being hilighted so the color can be cycled
//
//-----------------------------------------------------------------------------

final class TreeRowTracker
    implements ActionListener,
               TreeExpansionListener {

    /**
     * All tracking state lives on the panel: selectedIndex is the highlighted row or -1 for none,
     * selectedPath is the tracked path or null, and sampleCount is the color step.
     */
    private SampleBrowserPanel panel;


    //-------------------------------------------------------------------------

    TreeRowTracker(
        SampleBrowserPanel sbp
    ) {
        panel = sbp;
    }


    //-------------------------------------------------------------------------

    final public void actionPerformed(
        ActionEvent evt
    ) {
        //
        // Currently playing?
        //
        if (panel.sampleModel.isPlaying()) {
            //
            // Get the currently selected object
            //
            TreePath tp;
            // With nothing selected while playing, tracking is cleared just as when playback
            // stops.
            if ((tp = panel.sampleModel.getSelectedPath()) == null) {
                //
                // Make sure any previous row is equalized
                //
                if (panel.selectedIndex != -1) {
                    // The old row is refreshed so it loses the cycled color. repaintRow also
                    // ignores -1.
                    repaintRow(panel.selectedIndex);
                }
                panel.selectedIndex = -1;
                panel.selectedPath = null;
            }
            else {
                //
                // Get row of the currently selected object
                //
                int row = panel.sampleTree.getTree().getRowForPath(tp);
                //
                // Same as last time?
                //
                if (tp.equals(panel.selectedPath)) {
                    //
                    // Increment to next of the eight colors
                    //
                    panel.sampleCount = (panel.sampleCount + 1) % 8;
                    //
                    // Row changed?
                    //
                    if (row != panel.selectedIndex) {
                        //
                        // Paint row where previously selected object was
                        //
                        int index = panel.selectedIndex;
                        // The new row is recorded before the old row is refreshed. Both rows then
                        // get a change event.
                        panel.selectedIndex = row;
                        repaintRow(index);
                    }
                    //
                    // Paint row where currently selected object is
                    //
                    repaintRow(panel.selectedIndex);
                }
                else {
                    //
                    // Record where previous item was located
                    //
                    int index = panel.selectedIndex;
                    //
                    // Reset to starting color
                    //
                    panel.sampleCount = 0;
                    //
                    // Get current row and record for next time
                    //
                    panel.selectedIndex = row;
                    // selectedPath is only set here. When the same path is seen on a later tick,
                    // the color advances, e.g. step 7 wraps to 0.
                    panel.selectedPath = tp;
                    //
                    // Make sure it got painted
                    //
                    if (index != panel.selectedIndex) {
                        // If the new path sits on the same row, one refresh is enough.
                        repaintRow(index);
                    }
                    repaintRow(panel.selectedIndex);
                }
            }
        }
        else {
            //
            // Stop color cycling and
            // make sure any previous row is equalized
            //
            panel.expandTimer.stop();
            // When not playing, the timer is stopped and the tracked row is refreshed once without
            // its highlight.
            if (panel.selectedIndex != -1) {
                repaintRow(panel.selectedIndex);
            }
            panel.selectedIndex = -1;
            panel.selectedPath = null;
        }
        // The reload button is refreshed on every tick, whichever branch ran.
        panel.updateReloadButton();
    }


    //-------------------------------------------------------------------------

    private void repaintRow(
        int row
    ) {
        //
        // Is there a row to repaint?
        //
        if (row != -1) {
            //
            // Get a reference to the sample table model
            //
            AbstractTableModel model
                = (AbstractTableModel)panel.sampleTree.getModel();
            //
            // Send the model a change event to force an appropriate repaint
            //
            model.fireTableChanged(new TableModelEvent(model, row, row, 0));
        }
    }


    //--------------------------------------------------------------------------

    public final void treeExpanded(
        TreeExpansionEvent e
    ) {
        //
        // Update selectedPath and selectedIndex for the currently selected object
        //
        syncSelection();
    }


    //--------------------------------------------------------------------------

    public final void treeCollapsed(
        TreeExpansionEvent e
    ) {
        //
        // Update selectedPath and selectedIndex for the currently selected object
        //
        syncSelection();
    }


    //--------------------------------------------------------------------------

    private void syncSelection()
    {
        //
        // Get the path of the currently selected object
        //
        panel.selectedPath = panel.sampleModel.getSelectedPath();
        //
        // Update selectedIndex for the selected path
        //
        if (panel.selectedPath != null) {
            // Expanding or collapsing shifts row numbers, so the row is looked up again. With no
            // selection only selectedPath is cleared, and selectedIndex keeps its old value until
            // the next tick.
            panel.selectedIndex
                = panel.sampleTree.getTree().getRowForPath(panel.selectedPath);
        }
    }

}
