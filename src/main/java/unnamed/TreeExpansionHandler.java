/*
 * Fires a full table refresh at once on every expand or collapse, since the visible tree rows are
 * the table's rows.
 */
package unnamed;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

final class TreeExpansionHandler implements TreeExpansionListener {

	private TreeTableModel table;
	
	TreeExpansionHandler(TreeTableModel table) {
		this.table = table;
	}

	public final void treeExpanded(TreeExpansionEvent e) {
		table.fireTableDataChanged();
	}

	public final void treeCollapsed(TreeExpansionEvent e) {
		table.fireTableDataChanged();
	}
	
}
