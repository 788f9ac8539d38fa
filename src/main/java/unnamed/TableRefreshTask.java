/*
 * Deferred job that tells the table's listeners every row may have changed.
 */
package unnamed;

final class TableRefreshTask implements Runnable {

	private TreeTableModel table;
	
	TableRefreshTask(TreeTableModel table) {
		this.table = table;
	}

	public final void run() {
		table.fireTableDataChanged();
	}
	
}
