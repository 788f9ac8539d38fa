/*
 * Tree model that also supplies a single column's name, class, per-node values and editability.
 */
package unnamed;

import javax.swing.tree.TreeModel;

public interface ColumnTreeModel extends TreeModel {

	public String getColumnName();

	public Class getColumnClass();

	public Object getCellValue(Object path);

	public boolean isCellEditable(int index);

}
