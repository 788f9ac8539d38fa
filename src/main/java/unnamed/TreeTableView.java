/*
 * JTree that serves as a table cell renderer by drawing the whole tree and showing one row per
 * cell. getTableCellRendererComponent records the row and paint shifts the drawing up by that
 * row's offset. setBounds gives the tree the host table's full height so every row is laid out,
 * and setRowHeight keeps both row heights equal.
 */
package unnamed;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;

public final class TreeTableView extends JTree implements TableCellRenderer {

	private SampleTree tableHost;
	private int rowIndex;

	public TreeTableView(SampleTree host, TreeModel model) {
		super(model);
		tableHost = host;
	}

	public final void updateUI() {
		super.updateUI();
		
		TreeCellRenderer renderer = getCellRenderer();
		if (renderer instanceof DefaultTreeCellRenderer) {
			DefaultTreeCellRenderer cr = (DefaultTreeCellRenderer) renderer;
			cr.setTextSelectionColor(UIManager.getColor("Table.selectionForeground"));
			cr.setBackgroundSelectionColor(UIManager.getColor("Table.selectionBackground"));
		}
	}

	public final void setRowHeight(int rowHeight) {
		if (rowHeight > 0) {
			super.setRowHeight(rowHeight);
			// tableHost is still null for any call made before the constructor body assigns it.
			if (tableHost != null && tableHost.getRowHeight() != rowHeight)
				tableHost.setRowHeight(getRowHeight());
		}
	}

	public final void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, 0, w, tableHost.getHeight());
	}

	/**
	 * With rowIndex 3 and a row height of 16, the drawing moves up 48 pixels.
	 */
	public final void paint(Graphics g) {
		// shift the whole tree so the row being rendered lands in the cell
		g.translate(0, -rowIndex * getRowHeight());
		super.paint(g);
	}

	public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if (isSelected)
			setBackground(table.getSelectionBackground());
		else
			setBackground(table.getBackground());
		rowIndex = row;
		return this;
	}
	
}
