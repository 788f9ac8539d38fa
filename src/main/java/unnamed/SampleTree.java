package unnamed;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.tree.TreePath;

/** A one-column table that shows the sample tree (TreeTableView renders the column). */
public final class SampleTree extends JTable
{
   /** The selected file or directory, null when none. */
   public File selectedFile;

   private TreeTableView tree;

   public SampleTree (ColumnTreeModel model)
   {
      // The tree is built before the model, because TreeTableModel takes it and the tree column's
      // renderer is the tree itself.
      tree = new TreeTableView(this, model);
      setModel(new TreeTableModel(model, tree));
      setDefaultRenderer(ColumnTreeModel.class, tree);
      setTableHeader(null);
      setShowGrid(false);
      setIntercellSpacing(new Dimension(0, 0));
      tree.setRootVisible(false);
      tree.setShowsRootHandles(true);
      // Each table row paints one tree row, so the two row heights must stay equal. setRowHeight
      // below keeps them in step after construction.
      tree.setRowHeight(getRowHeight());
   }

   public final JTree getTree () { return tree; }

   public final void setRowHeight (int rowHeight)
   {
      super.setRowHeight(rowHeight);
      // JTable's constructor calls setRowHeight before tree is assigned, so tree can be null here.
      if (tree != null && tree.getRowHeight() != rowHeight)
         tree.setRowHeight(getRowHeight());
   }

   public final File getSelectedFile () { return selectedFile; }

   /** A selected row selects its file. */
   public final void valueChanged (ListSelectionEvent e)
   {
      super.valueChanged(e);
      // No selection gives row -1, which leaves selectedFile null.
      TreePath path = tree == null || getSelectedRow() < 0 ? null : tree.getPathForRow(getSelectedRow());
      selectedFile = path == null ? null : ((SampleTreeModel.Node) path.getLastPathComponent()).file;
   }

   /** A mouse press on the tree column goes to the tree (expands and collapses directories); no editing. */
   public final boolean editCellAt (int row, int column, EventObject e)
   {
      if (e instanceof MouseEvent) {
         MouseEvent me = (MouseEvent) e;
         // The x is shifted by the column's left edge so the tree gets coordinates from its own
         // origin. The y is kept because tree rows line up with table rows.
         tree.dispatchEvent(new MouseEvent(tree, me.getID(), me.getWhen(), me.getModifiersEx(), me.getX() - getCellRect(0, column, true).x,
            me.getY(), me.getClickCount(), me.isPopupTrigger(), me.getButton()));
      }
      // Returning false means no cell editor is ever started.
      return false;
   }
}
