/*
 * Checks start-up parts one at a time: UndoManager over two files in a temp directory,
 * Preferences2 saving to preferences.kpr under user.home, the SplitHost frame, and the help set
 * loaded from the class path. The preferences and frame tests point user.home at a fresh temp
 * directory and restore it in finally, so their files stay out of the real home directory.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.help.HelpSet;
import javax.swing.JMenuItem;

import org.junit.Test;

/** The start of the program: preferences, undo, the help set and the main frame. */
public class ShellTest {

  @Test
  public void undoRestoresTheMatchedEntryAndRemovesIt() throws Exception {
    File dir = Files.createTempDirectory("undo").toFile();
    // The two backing files of the undo data, both in a fresh directory.
    UndoManager undo = new UndoManager(new File(dir, "u1").getPath(), new File(dir, "u2").getPath());
    JMenuItem item = new JMenuItem("Undo");
    undo.addMenuItem(item);
    PrefFlags snap = new PrefFlags();
    PrefFlags other = new PrefFlags();
    // Each entry stores the state of its objects with a label, a type byte and a handle; the
    // newest label becomes the menu item's text.
    assertTrue(undo.storeUndo(new Object[] {snap}, "Undo Snap Options", (byte) 0, "session"));
    // Changed after the store, so the later undo can be seen to bring back true.
    snap.showGrid = false;
    assertTrue(undo.storeUndo(new Object[] {other}, "Undo Other", (byte) 1, null));
    other.autoScroll = false;
    assertEquals("Undo Other", item.getText());
    // the older entry of type 0 is matched by its handle, restored and removed
    assertFalse(undo.undo((byte) 0, "another session"));
    assertTrue(undo.undo((byte) 0, "session"));
    assertTrue(snap.showGrid);
    // A second undo with the same type and handle fails because the entry was removed.
    assertFalse(undo.undo((byte) 0, "session"));
    // the newer entry is still there
    assertTrue(undo.undo((byte) 1, "any"));
    assertTrue(other.autoScroll);
    // With no entries left, the item goes back to plain Undo and is disabled.
    assertEquals("Undo", item.getText());
    assertFalse(item.isEnabled());
    assertTrue(undo.deleteFiles());
    assertFalse(new File(dir, "u1").exists());
  }

  @Test
  public void anUndoBetweenEditsKeepsTheOlderEntries() throws Exception {
    File dir = Files.createTempDirectory("undo").toFile();
    UndoManager undo = new UndoManager(new File(dir, "u1").getPath(), new File(dir, "u2").getPath());
    PrefFlags flags = new PrefFlags();
    for (int i = 0; i < 31; i++)
      assertTrue(undo.storeUndo(new Object[] {flags}, "Undo Snap Options", (byte) 0, null));
    assertTrue(undo.undo((byte) 0, null));
    // 31 stored minus one undone plus one new gives 31 entries, each undone once before undo
    // returns false.
    assertTrue(undo.storeUndo(new Object[] {flags}, "Undo Snap Options", (byte) 0, null));
    int n = 0;
    while (undo.undo((byte) 0, null))
      n++;
    assertEquals(31, n); // was 1: the new entry switched files and deleted the 30 older ones
    assertTrue(undo.deleteFiles());
  }

  @Test
  public void preferencesAreSavedAndLoadedBack() throws Exception {
    String home = System.getProperty("user.home");
    File dir = Files.createTempDirectory("home").toFile();
    System.setProperty("user.home", dir.getPath());
    try {
      Preferences2 p = new Preferences2();
      // The fresh home directory had no preferences file, so constructing Preferences2 writes one.
      assertTrue(new File(dir, "preferences.kpr").exists());
      p.autoSave = false;
      p.bufferSize = 4096;
      p.recentIndex = 30;
      p.flags.snapToGrid = false;
      p.addRecent(new File(dir, "a.wav"));
      assertTrue(p.save());
      // A second instance reads the saved file, so each field must come back with the value set
      // above.
      Preferences2 q = new Preferences2();
      assertFalse(q.autoSave);
      assertEquals(4096, q.bufferSize);
      assertEquals(30, q.recentIndex);
      assertFalse(q.flags.snapToGrid);
      assertEquals(p.recentNames, q.recentNames);
    } finally {
      System.setProperty("user.home", home);
    }
  }

  @Test
  public void mainFrameIsBuiltAndShown() throws Exception {
    String home = System.getProperty("user.home");
    System.setProperty("user.home", Files.createTempDirectory("home").toString());
    try {
      // Fresh preferences under the temp home, set before the frame is built.
      CurvePoint.store = new Preferences2();
      SplitHost host = new SplitHost();
      host.setVisible(true);
      assertTrue(host.isShowing());
      // Building SplitHost registers it as CurvePoint.frame.
      assertSame(host, CurvePoint.frame);
      assertEquals("Orinj", host.getTitle());
      assertTrue(host.getJMenuBar() instanceof MainMenuBar3);
      // The transport's content pane sits directly inside the frame's content pane.
      assertSame(host.transport.getContentPane().getParent(), host.getContentPane());
      // The first undo file exists under the preferences' userHome once the frame is built.
      assertTrue(new File(CurvePoint.store.userHome, "OrinjUndo1.tmp").exists());
      host.dispose();
      // Removes the undo files the frame created, leaving the temp home empty of them.
      assertTrue(CurvePoint.undoManager.deleteFiles());
    } finally {
      System.setProperty("user.home", home);
    }
  }

  @Test
  public void helpSetLoads() throws Exception {
    ClassLoader loader = getClass().getClassLoader();
    // Loads Master.hs from the test class loader's resources; the HelpSet gets a null class
    // loader.
    HelpSet hs = new HelpSet(null, loader.getResource("Master.hs"));
    assertEquals("Orinj Help", hs.getTitle());
    // The home ID must map to a URL that can be opened.
    assertNotNull(hs.getCombinedMap().getURLFromID(hs.getHomeID()).openStream());
  }
}
