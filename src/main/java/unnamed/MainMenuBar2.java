/*
 * Builds the application's menu bar of seven top-level menus (File, View, Sequencer, Event, Wave,
 * Preferences and Help), and keeps each menu and item in a field so outside code can attach
 * listeners and switch items on or off. The constructor lays everything out in display order with
 * one shared font, and adds keyboard mnemonics only when the OS name does not start with "mac".
 * populateRecentFiles rebuilds the Recent submenu from a preferences object, and getRecentItem
 * returns those entries by position. setTransportState and setSelectionActionsEnabled change which
 * items are enabled, and setTransportState also records the current mode in public flags.
 */
package unnamed;

import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Private fields hold containers that only this class changes, while public fields are the items
 * and submenus that callers wire up or enable and disable.
 */
public final class MainMenuBar2 extends JMenuBar {
   private JMenu         fileMenu;
   public JMenuItem    newItem,  openItem,  closeItem,  saveItem,  saveAsItem;
   public JMenu          recentMenu;
   private JMenuItem   emptyRecentItem;
   /**
    * Raw Vector of JMenuItem kept in step with the entries in recentMenu once populateRecentFiles
    * has run: index i holds the item labelled with number i + 1. The disabled "Empty" placeholder
    * is never stored here, so the Vector stays empty until at least one name is loaded.
    */
   public Vector         recentItems;
   public JMenuItem    exitItem;
   private JMenu         viewMenu;
   public JMenuItem    multitrackViewItem, singleWaveViewItem,
                         loopBuildingViewItem, zoomInHorizontallyItem;
   public JMenuItem    zoomOutHorizontallyItem, zoomInVerticallyItem,
                         zoomOutVerticallyItem, zoomOutFullyItem;
   public JMenuItem    zoomToLeftSelectionItem, zoomIntoSelectionItem,
                         zoomToRightSelectionItem, markersItem;
   private JMenu         gridMenu;
   public PersistentCheckBoxMenuItem   noteGridItem, halfNoteGridItem,
                        quarterNoteGridItem, eighthNoteGridItem,
                        sixteenthNoteGridItem, thirtySecondNoteGridItem;
   private JMenu         sequencerMenu;
   public JMenuItem    undoItem, stopItem, playItem, pauseItem;
   public JMenuItem    playScreenItem, playLoopItem, rewindItem;
   public JMenuItem    fastForwardItem;
   public PersistentCheckBoxMenuItem   showChannelsItem;
   private JMenu         markersMenu;
   public JMenuItem    markerPropertiesItem, addMarkerItem, removeMarkerItem;
   private JMenu         trackMenu;
   public JMenuItem    addTrackItem, trackPropertiesItem;
   public JMenuItem    removeTrackItem, tempoTimeSignatureItem;
   private JMenu         recordMenu;
   public JMenuItem    inputDeviceItem, waveFormatItem;
   public JMenuItem    recordItem;
   private JMenu         eventMenu;
   public JMenuItem    notePropertiesItem, addNoteItem, removeNoteItem;
   public JMenuItem    controlPropertiesItem, addControlItem, removeControlItem;
   private JMenu         waveMenu;
   public JMenuItem    insertWaveItem, closeWaveItem, volumeItem, panItem;
   public PersistentCheckBoxMenuItem   muteItem;
   public JMenuItem    outputDeviceItem, audioFormatItem, frequencyContentItem;
   public JMenuItem    wavePropertiesItem, waveFileItem;
   private JMenu         preferencesMenu;
   public JMenuItem    directoriesItem, buffersItem, devicePropertiesItem;
   public JMenuItem    snapOptionsItem, recordingDelayItem;
   public PersistentCheckBoxMenuItem   lightLookAndFeelItem;
   private JMenu         helpMenu;
   public JMenuItem    helpItem, aboutItem;
   /**
    * setTransportState is the only method here that writes these three flags, and each of its
    * calls leaves exactly one of them true. Before the first call all three are false.
    */
   public boolean        stoppedMode = false, wavePlaybackMode = false;
   /**
    * Set by setTransportState just before it disables Undo, so the previous enabled state of Undo
    * can be restored when the transport stops.
    */
   public boolean        recordingMode = false, undoWasEnabled = false;

   public MainMenuBar2() {
      super();

      // One Font instance is applied to every menu and item the constructor creates; recent-file
      // items fetch it again later when they are built.
      Font font = Fonts.getFallbackFont();

      fileMenu = new JMenu("File");
      fileMenu.setFont(font);

      newItem = fileMenu.add("New");
      newItem.setFont(font);
      // The platform shortcut mask makes this Ctrl+N on most systems and Command+N on macOS; the
      // same pattern gives Open, Save and Undo their shortcuts.
      newItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
      openItem = fileMenu.add("Open");
      openItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
      openItem.setFont(font);
      closeItem = fileMenu.add("Close");
      closeItem.setFont(font);
      saveItem = fileMenu.add("Save");
      saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
      saveItem.setFont(font);
      saveAsItem = fileMenu.add("Save As");
      saveAsItem.setFont(font);

      recentMenu = new JMenu("Recent");
      recentMenu.setFont(font);
      fileMenu.add(recentMenu);
      // Disabled placeholder shown until populateRecentFiles receives at least one name; that
      // method removes it with the rest of the submenu's contents.
      emptyRecentItem = recentMenu.add("Empty");
      emptyRecentItem.setFont(font);
      emptyRecentItem.setEnabled(false);
      recentItems = new Vector(0);

      exitItem = fileMenu.add("Exit");
      exitItem.setFont(font);

      add(fileMenu);

      viewMenu = new JMenu("View");
      viewMenu.setFont(font);

      multitrackViewItem = viewMenu.add("Multitrack View");
      multitrackViewItem.setFont(font);
      singleWaveViewItem = viewMenu.add("Single Wave View");
      singleWaveViewItem.setFont(font);
      loopBuildingViewItem = viewMenu.add("Loop Building View");
      loopBuildingViewItem.setFont(font);

      viewMenu.addSeparator();

      zoomInHorizontallyItem = viewMenu.add("Zoom In Horizontally");
      zoomInHorizontallyItem.setFont(font);
      zoomOutHorizontallyItem = viewMenu.add("Zoom Out Horizontally");
      zoomOutHorizontallyItem.setFont(font);
      zoomInVerticallyItem = viewMenu.add("Zoom In Vertically");
      zoomInVerticallyItem.setFont(font);
      zoomOutVerticallyItem = viewMenu.add("Zoom Out Vertically");
      zoomOutVerticallyItem.setFont(font);
      zoomOutFullyItem = viewMenu.add("Zoom Out Fully");
      zoomOutFullyItem.setFont(font);
      zoomToLeftSelectionItem = viewMenu.add("Zoom To Left End Of Selection");
      zoomToLeftSelectionItem.setFont(font);
      // The three selection zoom items start disabled and are switched together by
      // setSelectionActionsEnabled, along with playLoopItem.
      zoomToLeftSelectionItem.setEnabled(false);
      zoomIntoSelectionItem = viewMenu.add("Zoom Into Selection");
      zoomIntoSelectionItem.setFont(font);
      zoomIntoSelectionItem.setEnabled(false);
      zoomToRightSelectionItem = viewMenu.add("Zoom To Right End Of Selection");
      zoomToRightSelectionItem.setFont(font);
      zoomToRightSelectionItem.setEnabled(false);

      viewMenu.addSeparator();

      markersItem = viewMenu.add("Markers");
      markersItem.setFont(font);

      gridMenu = new JMenu("Show Grid At");
      gridMenu.setFont(font);
      // Only the whole-note grid starts checked. The six check items are not in a ButtonGroup, so
      // more than one division can be checked at the same time.
      noteGridItem = new PersistentCheckBoxMenuItem("Note");
      noteGridItem.setState(true);
      noteGridItem.setFont(font);
      gridMenu.add(noteGridItem);
      halfNoteGridItem = new PersistentCheckBoxMenuItem("1/2 Note");
      halfNoteGridItem.setState(false);
      halfNoteGridItem.setFont(font);
      gridMenu.add(halfNoteGridItem);
      quarterNoteGridItem = new PersistentCheckBoxMenuItem("1/4 Note");
      quarterNoteGridItem.setState(false);
      quarterNoteGridItem.setFont(font);
      gridMenu.add(quarterNoteGridItem);
      eighthNoteGridItem = new PersistentCheckBoxMenuItem("1/8 Note");
      eighthNoteGridItem.setState(false);
      eighthNoteGridItem.setFont(font);
      gridMenu.add(eighthNoteGridItem);
      sixteenthNoteGridItem = new PersistentCheckBoxMenuItem("1/16 Note");
      sixteenthNoteGridItem.setState(false);
      sixteenthNoteGridItem.setFont(font);
      gridMenu.add(sixteenthNoteGridItem);
      thirtySecondNoteGridItem = new PersistentCheckBoxMenuItem("1/32 Note");
      thirtySecondNoteGridItem.setState(false);
      thirtySecondNoteGridItem.setFont(font);
      gridMenu.add(thirtySecondNoteGridItem);

      viewMenu.add(gridMenu);

      add(viewMenu);

      sequencerMenu = new JMenu("Sequencer");
      sequencerMenu.setFont(font);

      undoItem = sequencerMenu.add("Undo");
      undoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
      undoItem.setFont(font);
      // Undo starts disabled. setTransportState copies its current state into undoWasEnabled
      // before it disables it.
      undoItem.setEnabled(false);

      sequencerMenu.addSeparator();

      stopItem = sequencerMenu.add("Stop");
      stopItem.setFont(font);
      // The initial layout is the stopped one: Stop and Pause are disabled and the Play items are
      // enabled. setTransportState reverses this.
      stopItem.setEnabled(false);
      playItem = sequencerMenu.add("Play");
      playItem.setFont(font);
      pauseItem = sequencerMenu.add("Pause");
      pauseItem.setFont(font);
      pauseItem.setEnabled(false);
      playScreenItem = sequencerMenu.add("Play Screen");
      playScreenItem.setFont(font);
      playLoopItem = sequencerMenu.add("Play Loop");
      playLoopItem.setFont(font);
      rewindItem = sequencerMenu.add("Rewind To Start");
      rewindItem.setFont(font);
      fastForwardItem = sequencerMenu.add("Fast Forward To End");
      fastForwardItem.setFont(font);

      sequencerMenu.addSeparator();

      showChannelsItem = new PersistentCheckBoxMenuItem("Show Channels");
      showChannelsItem.setFont(font);
      sequencerMenu.add(showChannelsItem);

      // This submenu sits under Sequencer and is separate from the View menu's markersItem.
      markersMenu = new JMenu("Markers");
      markersMenu.setFont(font);

      sequencerMenu.add(markersMenu);

      markerPropertiesItem = markersMenu.add("Properties");
      markerPropertiesItem.setFont(font);
      addMarkerItem = markersMenu.add("Add");
      addMarkerItem.setFont(font);
      removeMarkerItem = markersMenu.add("Remove");
      removeMarkerItem.setFont(font);

      trackMenu = new JMenu("Track");
      trackMenu.setFont(font);

      addTrackItem = trackMenu.add("Add");
      addTrackItem.setFont(font);
      trackPropertiesItem = trackMenu.add("Properties");
      trackPropertiesItem.setFont(font);
      removeTrackItem = trackMenu.add("Remove");
      removeTrackItem.setFont(font);
      sequencerMenu.add(trackMenu);

      tempoTimeSignatureItem = sequencerMenu.add("Tempo / Time Signature");
      tempoTimeSignatureItem.setFont(font);

      sequencerMenu.addSeparator();

      recordMenu = new JMenu("Record To Wave");
      recordMenu.setFont(font);

      inputDeviceItem = recordMenu.add("Input Device");
      inputDeviceItem.setFont(font);
      waveFormatItem = recordMenu.add("Wave Format");
      waveFormatItem.setFont(font);
      recordItem = recordMenu.add("Record");
      recordItem.setFont(font);
      sequencerMenu.add(recordMenu);

      add(sequencerMenu);

      eventMenu = new JMenu("Event");
      eventMenu.setFont(font);

      notePropertiesItem = eventMenu.add("Note Properties");
      notePropertiesItem.setFont(font);
      addNoteItem = eventMenu.add("Add Note");
      addNoteItem.setFont(font);
      removeNoteItem = eventMenu.add("Remove Note");
      removeNoteItem.setFont(font);

      eventMenu.addSeparator();

      controlPropertiesItem = eventMenu.add("Control Properties");
      controlPropertiesItem.setFont(font);
      addControlItem = eventMenu.add("Add Control");
      addControlItem.setFont(font);
      removeControlItem = eventMenu.add("Remove Control");
      removeControlItem.setFont(font);

      add(eventMenu);

      waveMenu = new JMenu("Wave");
      waveMenu.setFont(font);

      insertWaveItem = waveMenu.add("Insert");
      insertWaveItem.setFont(font);
      closeWaveItem = waveMenu.add("Close");
      closeWaveItem.setFont(font);

      waveMenu.addSeparator();

      volumeItem = waveMenu.add("Volume");
      volumeItem.setFont(font);
      panItem = waveMenu.add("Pan");
      panItem.setFont(font);
      muteItem = new PersistentCheckBoxMenuItem("Mute");
      muteItem.setFont(font);
      muteItem.setState(false);
      waveMenu.add(muteItem);
      outputDeviceItem = waveMenu.add("Output Device");
      outputDeviceItem.setFont(font);

      waveMenu.addSeparator();

      audioFormatItem = waveMenu.add("Audio Format");
      audioFormatItem.setFont(font);
      frequencyContentItem = waveMenu.add("Frequency Content");
      frequencyContentItem.setFont(font);
      wavePropertiesItem = waveMenu.add("Properties");
      wavePropertiesItem.setFont(font);
      waveFileItem = waveMenu.add("Wave File");
      waveFileItem.setFont(font);

      add(waveMenu);

      preferencesMenu = new JMenu("Preferences");
      preferencesMenu.setFont(font);

      directoriesItem = preferencesMenu.add("Directories");
      directoriesItem.setFont(font);
      buffersItem = preferencesMenu.add("Buffers");
      buffersItem.setFont(font);
      devicePropertiesItem = preferencesMenu.add("Device Properties");
      devicePropertiesItem.setFont(font);
      snapOptionsItem = preferencesMenu.add("Snap Options");
      snapOptionsItem.setFont(font);
      recordingDelayItem = preferencesMenu.add("Recording Delay");
      recordingDelayItem.setFont(font);
      lightLookAndFeelItem = new PersistentCheckBoxMenuItem("Light Look And Feel");
      lightLookAndFeelItem.setFont(font);
      preferencesMenu.add(lightLookAndFeelItem);

      add(preferencesMenu);

      helpMenu = new JMenu("Help");
      helpMenu.setFont(font);

      helpItem = helpMenu.add("Help");
      helpItem.setFont(font);
      aboutItem = helpMenu.add("About");
      aboutItem.setFont(font);

      add(helpMenu);

      String osName;

      // The lowercased OS name is tested for a "mac" prefix. For example, "Mac OS X" becomes "mac
      // os x" and skips this block, while "Windows 10" or "Linux" runs it.
      if (!(osName = System.getProperty("os.name").toLowerCase()).startsWith("mac")) {
         // keyboard mnemonics are only set outside of macOS
         fileMenu.setMnemonic         ('F');
         newItem.setMnemonic          ('N');
         openItem.setMnemonic         ('O');
         closeItem.setMnemonic        ('C');
         saveItem.setMnemonic         ('S');
         saveAsItem.setMnemonic       ('A');
         recentMenu.setMnemonic       ('R');
         exitItem.setMnemonic         ('E');

         viewMenu.setMnemonic         ('V');
         multitrackViewItem.setMnemonic('M');
         singleWaveViewItem.setMnemonic('S');
         loopBuildingViewItem.setMnemonic('L');
         // setMnemonic(char) maps a lowercase letter to its uppercase key code, so 'k' binds the K
         // key; the chosen letter need not be the first letter of the label.
         markersItem.setMnemonic      ('k');
         gridMenu.setMnemonic         ('G');

         sequencerMenu.setMnemonic    ('S');
         undoItem.setMnemonic         ('U');
         stopItem.setMnemonic         ('S');
         playItem.setMnemonic         ('P');
         pauseItem.setMnemonic        ('u');
         playScreenItem.setMnemonic   ('C');
         playLoopItem.setMnemonic     ('L');
         rewindItem.setMnemonic       ('w');
         fastForwardItem.setMnemonic  ('E');
         showChannelsItem.setMnemonic ('n');
         tempoTimeSignatureItem.setMnemonic ('m');
         markersMenu.setMnemonic      ('k');
         markerPropertiesItem.setMnemonic('P');
         addMarkerItem.setMnemonic    ('A');
         removeMarkerItem.setMnemonic ('R');
         trackMenu.setMnemonic        ('T');
         addTrackItem.setMnemonic     ('A');
         trackPropertiesItem.setMnemonic('P');
         removeTrackItem.setMnemonic  ('R');
         recordMenu.setMnemonic       ('R');
         inputDeviceItem.setMnemonic  ('I');
         waveFormatItem.setMnemonic   ('F');
         recordItem.setMnemonic       ('R');

         eventMenu.setMnemonic        ('E');
         notePropertiesItem.setMnemonic('N');
         addNoteItem.setMnemonic      ('A');
         removeNoteItem.setMnemonic   ('R');
         controlPropertiesItem.setMnemonic('C');
         addControlItem.setMnemonic   ('d');
         removeControlItem.setMnemonic('m');

         waveMenu.setMnemonic         ('W');
         insertWaveItem.setMnemonic   ('I');
         closeWaveItem.setMnemonic    ('C');
         volumeItem.setMnemonic       ('V');
         panItem.setMnemonic          ('P');
         muteItem.setMnemonic         ('M');
         outputDeviceItem.setMnemonic ('O');
         audioFormatItem.setMnemonic  ('A');
         frequencyContentItem.setMnemonic  ('F');
         wavePropertiesItem.setMnemonic('o');
         waveFileItem.setMnemonic     ('F');

         preferencesMenu.setMnemonic  ('P');
         directoriesItem.setMnemonic  ('D');
         buffersItem.setMnemonic      ('B');
         devicePropertiesItem.setMnemonic('P');
         snapOptionsItem.setMnemonic  ('S');
         recordingDelayItem.setMnemonic     ('R');
         lightLookAndFeelItem.setMnemonic   ('L');

         helpMenu.setMnemonic         ('H');
         helpItem.setMnemonic         ('H');
         aboutItem.setMnemonic        ('A');
      }
   }

   /**
    * Positions start at 0, so index 0 is the item labelled "1 ...". With three names loaded,
    * getRecentItem(2) returns the "3 ..." item and getRecentItem(3) returns null; before any
    * population every index gives null.
    */
   public final JMenuItem getRecentItem(int which) {
   // returns null if not found or out of range

      if (which < 0 || which >= recentItems.size()) {
         return null;
      }

      return (JMenuItem) recentItems.get(which);
   }

   /**
    * Reads p.recentViewNames and adds one item per name in list order, each numbered from 1 and
    * all sharing the listener l, which can tell entries apart by event source or through
    * getRecentItem.
    */
   public final void populateRecentFiles(Preferences2 p, ActionListener l) {
      // With no names the method returns before clearing anything, so the submenu keeps whatever
      // it already shows, either the "Empty" placeholder or the entries from an earlier call.
      if (p.recentViewNames.size() <= 0) {
         return;
      }

      // The submenu and recentItems are cleared together so that positions in both stay aligned
      // for getRecentItem.
      recentMenu.removeAll();
      recentItems.removeAllElements();

      JMenuItem nextItem;
      String itemName = new String(), osName;

      for (int i = 0; i < p.recentViewNames.size(); i++) {
         // Label is the 1-based position, a space and the name; names "a" and "b" become "1 a" and
         // "2 b".
         itemName = Integer.toString(i + 1) + " " +
            (String) p.recentViewNames.get(i);

         nextItem = recentMenu.add(itemName);
         nextItem.setFont(Fonts.getFallbackFont());
         if (!(osName = System.getProperty("os.name").toLowerCase()).startsWith("mac")) {
            // Only the first digit of the number is used, so item 12 gets the mnemonic '1'.
            nextItem.setMnemonic(Integer.toString(i + 1).charAt(0));
         }
         // Every call builds new item objects, so the listener is attached once to each current
         // entry, and the removed items take their own listeners with them.
         nextItem.addActionListener(l);
         recentItems.add(nextItem);
      }
   }

   /**
    * Puts the menus into the running-transport layout: it disables file actions, view switching,
    * undo, track, record and event editing, wave insert, close and output device, and directories
    * and buffers. It enables Stop, Rewind, Fast Forward and Pause, then sets the mode flags.
    */
   public final void setTransportState(boolean recording, boolean wavePlayback) {
      newItem.setEnabled(false);
      openItem.setEnabled(false);
      closeItem.setEnabled(false);
      saveItem.setEnabled(false);
      saveAsItem.setEnabled(false);
      recentMenu.setEnabled(false);
      // The recent entries are disabled one by one as well as through their submenu.
      for (int i = 0; i < recentItems.size(); i++) {
         ((JMenuItem) recentItems.get(i)).setEnabled(false);
      }
      exitItem.setEnabled(false);
      multitrackViewItem.setEnabled(false);
      singleWaveViewItem.setEnabled(false);
      loopBuildingViewItem.setEnabled(false);

      // This must be read before the next line runs; read afterwards it would always be false.
      undoWasEnabled = undoItem.isEnabled();
      undoItem.setEnabled(false);

      addTrackItem.setEnabled(false);
      trackPropertiesItem.setEnabled(false);
      removeTrackItem.setEnabled(false);
      inputDeviceItem.setEnabled(false);
      waveFormatItem.setEnabled(false);
      recordItem.setEnabled(false);

      notePropertiesItem.setEnabled(false);
      addNoteItem.setEnabled(false);
      removeNoteItem.setEnabled(false);
      controlPropertiesItem.setEnabled(false);
      addControlItem.setEnabled(false);
      removeControlItem.setEnabled(false);

      insertWaveItem.setEnabled(false);
      closeWaveItem.setEnabled(false);
      outputDeviceItem.setEnabled(false);

      directoriesItem.setEnabled(false);
      buffersItem.setEnabled(false);

      stopItem.setEnabled(true);
      playItem.setEnabled(false);
      playScreenItem.setEnabled(false);
      // Disabling Play Loop here overrides any earlier setSelectionActionsEnabled(true) until that
      // method is called again.
      playLoopItem.setEnabled(false);
      rewindItem.setEnabled(true);
      fastForwardItem.setEnabled(true);
      pauseItem.setEnabled(true);

      // Recording takes priority over wave playback: (true, true) sets only recordingMode, and
      // (false, false) sets stoppedMode.
      if (recording) {
         stoppedMode = false;
         wavePlaybackMode = false;
         recordingMode = true;
      } else if (wavePlayback) {
         stoppedMode = false;
         wavePlaybackMode = true;
         recordingMode = false;
      } else {
         stoppedMode = true;
         wavePlaybackMode = false;
         recordingMode = false;
      }
   }

   /**
    * Switches the four items that act on a selection. The three zoom items start disabled, while
    * Play Loop starts enabled, and setTransportState also turns Play Loop off.
    */
   public final void setSelectionActionsEnabled(boolean val) {
      playLoopItem.setEnabled(val);
      zoomIntoSelectionItem.setEnabled(val);
      zoomToLeftSelectionItem.setEnabled(val);
      zoomToRightSelectionItem.setEnabled(val);
   }

}
