/*
 * Routes each kind of tree model change to scheduleRefresh, which queues the table refresh on the
 * Swing event thread rather than firing it at once as expansion events do.
 */
package unnamed;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

final class TreeModelChangeHandler implements TreeModelListener {

	private TreeTableModel table;
	
	TreeModelChangeHandler(TreeTableModel table) {
		this.table = table;
	}

	public final void treeNodesChanged(TreeModelEvent e) {
		table.scheduleRefresh();
	}

	public final void treeNodesInserted(TreeModelEvent e) {
		table.scheduleRefresh();
	}

	public final void treeNodesRemoved(TreeModelEvent e) {
		table.scheduleRefresh();
	}

	public final void treeStructureChanged(TreeModelEvent e) {
		table.scheduleRefresh();
	}
	
}
