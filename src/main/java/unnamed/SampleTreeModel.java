package unnamed;

import java.io.File;
import java.util.Arrays;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/** The directories and wave files under the sample directory, scanned in the background. */
public final class SampleTreeModel implements ColumnTreeModel, Runnable
{
   /** A directory or wave file; a directory's children are null until it is scanned. */
   static final class Node
   {
      File file;
      Node parent;
      Node[] children;

      Node (File file, Node parent) { this.file = file; this.parent = parent; }

      public String toString () { return file.getName(); }
   }

   private Node root;
   private EventListenerList listeners = new EventListenerList();
   /** The node being scanned, the node to scan and whether a scan runs. */
   private volatile Node loading;
   private Node start;
   private volatile boolean scanning;

   public SampleTreeModel (String directory)
   {
      root = new Node(new File(directory), null);
   }

   /** Scans the node and the directories under it in the background (nothing if a scan runs). */
   public final synchronized void expand (Object node)
   {
      // Synchronized so that two calls cannot both start a thread. A call during a running scan is
      // dropped, not queued.
      if (scanning)
         return;
      scanning = true;
      start = (Node) node;
      new Thread(this).start();
   }

   public final void run ()
   {
      scan(start);
      // loading is cleared before scanning drops, so getSelectedPath returns null once a scan has
      // ended.
      loading = null;
      scanning = false;
   }

   private void scan (final Node node)
   {
      loading = node;
      // listFiles returns null for a non-directory or on an I/O error, which is treated as no
      // children.
      File[] files = node.file.listFiles((java.io.FilenameFilter) new WavFileFilter());
      if (files == null)
         files = new File[0];
      // File sorts by pathname, so children appear in a fixed order.
      Arrays.sort(files);
      final Node[] children = new Node[files.length];
      for (int i = 0; i < files.length; i++)
         children[i] = new Node(files[i], node);
      try
      {
         // The children are published and the listeners notified on the event thread, so the tree
         // never reads a node while it changes. invokeAndWait holds the scan until the listeners
         // have run.
         SwingUtilities.invokeAndWait(new Runnable() {
            public void run ()
            {
               node.children = children;
               TreeModelEvent e = new TreeModelEvent(SampleTreeModel.this, getPath(node));
               Object[] l = listeners.getListenerList();
               // EventListenerList keeps class and listener pairs, so listeners sit at the odd
               // indexes, walked from the end.
               for (int i = l.length - 1; i > 0; i -= 2)
                  ((TreeModelListener) l[i]).treeStructureChanged(e);
            }
         });
      }
      catch (Exception e)
      {
         // A failed or interrupted hand-off skips only this node's subtree. The caller's loop goes
         // on with the siblings.
         return;
      }
      // Depth-first, and a directory's children are shown before its subdirectories are scanned.
      for (int i = 0; i < children.length; i++)
         if (children[i].file.isDirectory())
            scan(children[i]);
   }

   private TreePath getPath (Node node)
   {
      return node.parent == null ? new TreePath(node) : getPath(node.parent).pathByAddingChild(node);
   }

   /** Whether a scan runs. */
   public final boolean isPlaying () { return scanning; }

   /** Whether a scan runs (the reload button waits for its end). */
   public final boolean isLoaded () { return scanning; }

   /** The path of the directory being scanned, null when none. */
   public final TreePath getSelectedPath ()
   {
      // Read once into a local, because the scan thread may clear loading between the check and
      // the use.
      Node node = loading;
      return node == null ? null : getPath(node);
   }

   public final String getColumnName () { return "Samples"; }

   public final Class getColumnClass () { return ColumnTreeModel.class; }

   public final Object getCellValue (Object node) { return node; }

   /** The tree column takes the mouse (SampleTree passes it to the tree). */
   public final boolean isCellEditable (int index) { return true; }

   public final Object getRoot () { return root; }

   /**
    * Called only for index < getChildCount, so children is not null here.
    */
   public final Object getChild (Object parent, int index) { return ((Node) parent).children[index]; }

   public final int getChildCount (Object parent)
   {
      Node[] children = ((Node) parent).children;
      // A directory that has not been scanned yet reports no children.
      return children == null ? 0 : children.length;
   }

   /**
    * The root is never a leaf, even before its scan, so it can always be expanded.
    */
   public final boolean isLeaf (Object node) { return node != root && !((Node) node).file.isDirectory(); }

   public final void valueForPathChanged (TreePath path, Object newValue) {}

   public final int getIndexOfChild (Object parent, Object child)
   {
      for (int i = 0; i < getChildCount(parent); i++)
         if (((Node) parent).children[i] == child)
            return i;
      return -1;
   }

   public final void addTreeModelListener (TreeModelListener l) { listeners.add(TreeModelListener.class, l); }

   public final void removeTreeModelListener (TreeModelListener l) { listeners.remove(TreeModelListener.class, l); }
}
