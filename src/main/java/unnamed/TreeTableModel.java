/*
 * Single-column table model whose rows are the tree's currently visible rows. A row maps through
 * getPathForRow to its last node, and the ColumnTreeModel supplies that node's value, column name,
 * class and editability. The constructor hooks expansion and model listeners so the table
 * refreshes when the visible rows change.
 */
package unnamed;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

public final class TreeTableModel extends AbstractTableModel {

	private JTree tree;
	private ColumnTreeModel model;
	
	public TreeTableModel(ColumnTreeModel model, JTree tree) {
		this.tree = tree;
		this.model = model;
		tree.addTreeExpansionListener(new TreeExpansionHandler(this));
		model.addTreeModelListener(new TreeModelChangeHandler(this));
	}
	
	public final int getColumnCount() {
		return 1;
	}

	public final String getColumnName(int column) {
		return model.getColumnName();
	}

	public final Class getColumnClass(int column) {
		return model.getColumnClass();
	}

	public final int getRowCount() {
		return tree.getRowCount();
	}

	/**
	 * Row must be in 0 to getRowCount()-1, since getPathForRow returns null outside that range.
	 */
	private Object getNodeAt(int row) {
		TreePath path = tree.getPathForRow(row);
		return path.getLastPathComponent();
	}

	public final Object getValueAt(int row, int column) {
		return model.getCellValue(getNodeAt(row));
	}

	public final boolean isCellEditable(int row, int column) {
		getNodeAt(row);
		return model.isCellEditable(column);
	}

	public final void setValueAt(Object value, int row, int column) {
		getNodeAt(row);
	}

	protected final void scheduleRefresh() {
		SwingUtilities.invokeLater(new TableRefreshTask(this));
	}
	
}
