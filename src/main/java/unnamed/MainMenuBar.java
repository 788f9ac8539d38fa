/*
 * Builds the editor's menu bar: the constructor creates eight menus (File, View, Loop, Track,
 * Wave, Effect, Preferences, Help) in a fixed order and gives every menu and item the same
 * fallback font. Most items are public fields so other code can attach listeners and enable or
 * disable them. Keyboard accelerators are set on every platform, but letter mnemonics are set only
 * when the os.name property does not start with "mac". The Recent submenu starts with one disabled
 * placeholder and is rebuilt from a preferences list by setRecentFiles, which also fills
 * recentItems. setTransportState puts the items into a playback state and records the transport
 * flags and the earlier undo state in public fields.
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

//-----------------------------------------------------------------------------
//
//                            Class MainMenuBar
//
// This class creates the menu bar for the main editor frame.  It defines
// and instantiates each menu in the menu bar.
//
//-----------------------------------------------------------------------------

public final class MainMenuBar
    extends JMenuBar {

	/**
	 * Top-level menus are kept private, while the items under them are public fields that callers
	 * wire up directly.
	 */
	private JMenu fileMenu;
    public  JMenuItem newItem;
    public  JMenuItem openItem;
    public  JMenuItem closeItem;
    public  JMenuItem saveItem;
    public  JMenuItem saveAsItem;
    public  JMenu recentMenu;
    /**
     * This placeholder stays in Recent until setRecentFiles first receives a non-empty list. That
     * call's removeAll drops it, and nothing here adds it back.
     */
    private JMenuItem emptyRecentItem;
    /**
     * This is a raw Vector of the JMenuItems created by setRecentFiles, in the same order as the
     * Recent submenu, so index i holds the entry labelled i+1. getRecentItem and setTransportState
     * read it by index.
     */
    public  Vector recentItems;
    public  JMenuItem exitItem;
    private JMenu viewMenu;
    public  JMenuItem multitrackViewItem;
    public  JMenuItem singleWaveViewItem;
    public  JMenuItem midiRollViewItem;
    public  JMenuItem markersViewItem;
    private JMenu loopMenu;
    public  JMenuItem undoItem;
    public  JMenuItem stopItem;
    public  JMenuItem playItem;
    public  JMenuItem playLoopItem;
    public  JMenuItem pauseItem;
    public  JMenuItem mixItem;
    public  JMenuItem outputDeviceItem;
    public  JMenuItem tempoItem;
    private JMenu loopMarkersMenu;
    public  JMenuItem markerPropertiesItem;
    public  JMenuItem markerAddItem;
    public  JMenuItem markerRemoveItem;
    private JMenu trackMenu;
    public  JMenuItem clearItem;
    public  JMenuItem volumeItem;
    public  JMenuItem panItem;
    public  PersistentCheckBoxMenuItem muteItem;
    public  PersistentCheckBoxMenuItem soloItem;
    public  JMenuItem moveUpItem;
    public  JMenuItem moveDownItem;
    public  JMenuItem insertWaveItem;
    private JMenu waveMenu;
    public  JMenuItem audioFormatItem;
    public  JMenuItem frequencyContentItem;
    public  JMenuItem wavePropertiesItem;
    public  JMenuItem waveFileItem;
    public  JMenuItem quickPitchShiftItem;
    public  JMenuItem quickStretchItem;
    public  JMenuItem pitchShiftMenu;
    public  JMenuItem stretchMenu;
    public  JMenuItem reverseItem;
    public  JMenuItem beatPositionItem;
    private JMenu effectMenu;
    public  JMenuItem delayItem;
    public  JMenuItem chorusItem;
    public  JMenuItem bassChorusItem;
    public  JMenuItem echoItem;
    public  JMenuItem bouncingEchoItem;
    public  JMenuItem simpleReverbItem;
    public  JMenuItem reverbItem;
    public  JMenuItem graphicEqItem;
    public  JMenuItem parametricEqItem;
    public  JMenuItem notchFilterItem;
    public  JMenuItem simpleCompressorItem;
    public  JMenuItem sideChainedCompressorItem;
    public  JMenuItem compressorItem;
    public  JMenuItem limiterItem;
    public  JMenuItem noiseGateItem;
    public  JMenuItem effectMoveUpItem;
    public  JMenuItem effectMoveDownItem;
    public  JMenuItem processItem;
    public  JMenuItem modifyItem;
    public  JMenuItem effectRemoveItem;
    public  JMenuItem dryMixItem;
    public  JMenuItem wetMixItem;
    private JMenu preferencesMenu;
    public  JMenuItem directoriesItem;
    public  JMenuItem buffersItem;
    public  JMenuItem devicePropertiesItem;
    public  JMenuItem snapOptionsItem;
    public  JMenuItem recordingDelayItem;
    public  PersistentCheckBoxMenuItem lightLookAndFeelItem;
    private JMenu helpMenu;
    public  JMenuItem helpItem;
    public  JMenuItem aboutItem;
    /**
     * Only the constructor (both false) and setTransportState write these flags. A pause call
     * gives active=false and paused=true; a play call gives active=true and paused=false.
     */
    public  boolean   transportActive;
    public  boolean   transportPaused;
    /**
     * Holds the undo item's enabled state as captured by setTransportState just before it disables
     * undo. It stays false until the first such call.
     */
    public  boolean   undoWasEnabled;


    //-------------------------------------------------------------------------

    public MainMenuBar() {
        //
        // Instantiate the File menu
        //
        Font fallbackFont = Fonts.getFallbackFont();
        // One font is fetched once and set on every menu and item built by the constructor.
        // setRecentFiles fetches it again for each recent entry.
        fileMenu = new JMenu("File");
            fileMenu.setFont(fallbackFont);
            newItem = fileMenu.add("New");
            // getMenuShortcutKeyMask returns the platform's menu modifier, so New becomes Ctrl+N
            // on most desktops and Command+N on Mac OS. Open, Save and Undo follow the same
            // pattern with O, S and Z.
            newItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            newItem.setFont(fallbackFont);
            openItem = fileMenu.add("Open");
            openItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            openItem.setFont(fallbackFont);
            closeItem = fileMenu.add("Close");
            closeItem.setFont(fallbackFont);
            saveItem = fileMenu.add("Save");
            saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            saveItem.setFont(fallbackFont);
            saveAsItem = fileMenu.add("Save As");
            saveAsItem.setFont(fallbackFont);
            // Recent is a submenu nested in File between Save As and Exit. setRecentFiles replaces
            // its contents wholesale.
            recentMenu = new JMenu("Recent");
            recentMenu.setFont(fallbackFont);
            fileMenu.add(recentMenu);
            // The placeholder is disabled, so it shows "Empty" but cannot fire an action.
            emptyRecentItem = recentMenu.add("Empty");
            emptyRecentItem.setFont(fallbackFont);
            emptyRecentItem.setEnabled(false);
            // The vector starts with capacity 0 and grows as setRecentFiles adds entries.
            recentItems = new Vector(0);
            exitItem = fileMenu.add("Exit");
            exitItem.setFont(fallbackFont);
        //
        // Install the File menu into the menu bar
        //
        add(fileMenu);
        //
        // Instantiate the View menu
        //
        viewMenu = new JMenu("View");
        viewMenu.setFont(fallbackFont);
        multitrackViewItem = viewMenu.add("Multitrack View");
        multitrackViewItem.setFont(fallbackFont);
        singleWaveViewItem = viewMenu.add("Single Wave View");
        singleWaveViewItem.setFont(fallbackFont);
        midiRollViewItem = viewMenu.add("MIDI Roll View");
        midiRollViewItem.setFont(fallbackFont);
        viewMenu.addSeparator();
        markersViewItem = viewMenu.add("Markers");
        markersViewItem.setFont(fallbackFont);
        //
        // Install the View menu into the menu bar
        //
        add(viewMenu);
        //
        // Instantiate the Loop menu
        //
        loopMenu = new JMenu("Loop");
            loopMenu.setFont(fallbackFont);
            // Undo, Stop and Pause start disabled while Play and Play Loop start enabled, which
            // matches the stopped transport flags set at the end of the constructor.
            // setTransportState flips all five of these.
            undoItem = loopMenu.add("Undo");
            undoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            undoItem.setFont(fallbackFont);
            undoItem.setEnabled(false);
            loopMenu.addSeparator();
            stopItem = loopMenu.add("Stop");
            stopItem.setFont(fallbackFont);
            stopItem.setEnabled(false);
            playItem = loopMenu.add("Play");
            playItem.setFont(fallbackFont);
            playLoopItem = loopMenu.add("Play Loop");
            playLoopItem.setFont(fallbackFont);
            pauseItem = loopMenu.add("Pause");
            pauseItem.setFont(fallbackFont);
            pauseItem.setEnabled(false);
            loopMenu.addSeparator();
            mixItem = loopMenu.add("Mix");
            mixItem.setFont(fallbackFont);
            loopMenu.addSeparator();
            outputDeviceItem = loopMenu.add("Output Device");
            outputDeviceItem.setFont(fallbackFont);
            // This Markers entry is a submenu of Loop, placed between Output Device and Tempo. It
            // is a separate object from the View menu's Markers item.
            loopMarkersMenu = new JMenu("Markers");
            loopMarkersMenu.setFont(fallbackFont);
            loopMenu.add(loopMarkersMenu);
                markerPropertiesItem = loopMarkersMenu.add("Properties");
                markerPropertiesItem.setFont(fallbackFont);
                markerAddItem = loopMarkersMenu.add("Add");
                markerAddItem.setFont(fallbackFont);
                markerRemoveItem = loopMarkersMenu.add("Remove");
                markerRemoveItem.setFont(fallbackFont);
            tempoItem = loopMenu.add("Tempo / Time Signature");
            tempoItem.setFont(fallbackFont);
        //
        // Install the Loop menu into the menu bar
        //
        add(loopMenu);
        //
        // Instantiate the Track menu
        //
        trackMenu = new JMenu("Track");
        trackMenu.setFont(fallbackFont);
        clearItem = trackMenu.add("Clear");
        clearItem.setFont(fallbackFont);
        trackMenu.addSeparator();
        volumeItem = trackMenu.add("Volume");
        volumeItem.setFont(fallbackFont);
        panItem = trackMenu.add("Pan");
        panItem.setFont(fallbackFont);
        // Mute and Solo are PersistentCheckBoxMenuItem instances, so they are constructed directly
        // and added with add(item) rather than the add(String) shortcut used for plain items.
        // getMuteItem and getSoloItem return these same objects.
        muteItem = new PersistentCheckBoxMenuItem("Mute");
        muteItem.setFont(fallbackFont);
        trackMenu.add(muteItem);
        soloItem = new PersistentCheckBoxMenuItem("Solo");
        soloItem.setFont(fallbackFont);
        trackMenu.add(soloItem);
        trackMenu.addSeparator();
        moveUpItem = trackMenu.add("Move Up");
        moveUpItem.setFont(fallbackFont);
        moveDownItem = trackMenu.add("Move Down");
        moveDownItem.setFont(fallbackFont);
        trackMenu.addSeparator();
        insertWaveItem = trackMenu.add("Insert Wave From File");
        insertWaveItem.setFont(fallbackFont);
        //
        // Install the Track menu into the menu bar
        //
        add(trackMenu);
        //
        // Instantiate the Wave menu
        //
        waveMenu = new JMenu("Wave");
        waveMenu.setFont(fallbackFont);
        audioFormatItem = waveMenu.add("Audio Format");
        audioFormatItem.setFont(fallbackFont);
        frequencyContentItem = waveMenu.add("Frequency Content");
        frequencyContentItem.setFont(fallbackFont);
        wavePropertiesItem = waveMenu.add("Properties");
        wavePropertiesItem.setFont(fallbackFont);
        waveFileItem = waveMenu.add("Wave File");
        waveFileItem.setFont(fallbackFont);
        waveMenu.addSeparator();
        quickPitchShiftItem = waveMenu.add("Quick Pitch Shift");
        quickPitchShiftItem.setFont(fallbackFont);
        quickStretchItem = waveMenu.add("Quick Stretch");
        quickStretchItem.setFont(fallbackFont);
        // Despite their names, pitchShiftMenu and stretchMenu are plain items returned by
        // add(String), not submenus.
        pitchShiftMenu = waveMenu.add("Pitch Shift");
        pitchShiftMenu.setFont(fallbackFont);
        stretchMenu = waveMenu.add("Stretch");
        stretchMenu.setFont(fallbackFont);
        reverseItem = waveMenu.add("Reverse");
        reverseItem.setFont(fallbackFont);
        waveMenu.addSeparator();
        beatPositionItem = waveMenu.add("Beat Position");
        beatPositionItem.setFont(fallbackFont);
        //
        // Install the Wave menu into the menu bar
        //
        add(waveMenu);
        //
        // Instantiate the Effect menu
        //
        effectMenu = new JMenu("Effect");
        effectMenu.setFont(fallbackFont);
        delayItem = effectMenu.add("Delay");
        delayItem.setFont(fallbackFont);
        chorusItem = effectMenu.add("Chorus");
        chorusItem.setFont(fallbackFont);
        bassChorusItem = effectMenu.add("Bass Chorus");
        bassChorusItem.setFont(fallbackFont);
        echoItem = effectMenu.add("Echo");
        echoItem.setFont(fallbackFont);
        bouncingEchoItem = effectMenu.add("Bouncing Echo");
        bouncingEchoItem.setFont(fallbackFont);
        effectMenu.addSeparator();
        simpleReverbItem = effectMenu.add("Simple Reverb");
        simpleReverbItem.setFont(fallbackFont);
        reverbItem = effectMenu.add("Reverb");
        reverbItem.setFont(fallbackFont);
        effectMenu.addSeparator();
        graphicEqItem = effectMenu.add("Graphic Equalizer");
        graphicEqItem.setFont(fallbackFont);
        parametricEqItem = effectMenu.add("Parametric Equalizer");
        parametricEqItem.setFont(fallbackFont);
        notchFilterItem = effectMenu.add("Notch Filter");
        notchFilterItem.setFont(fallbackFont);
        effectMenu.addSeparator();
        simpleCompressorItem = effectMenu.add("Simple Compressor");
        simpleCompressorItem.setFont(fallbackFont);
        compressorItem = effectMenu.add("Compressor");
        compressorItem.setFont(fallbackFont);
        sideChainedCompressorItem = effectMenu.add("Side Chained Compressor");
        sideChainedCompressorItem.setFont(fallbackFont);
        limiterItem = effectMenu.add("Limiter");
        limiterItem.setFont(fallbackFont);
        noiseGateItem = effectMenu.add("Noise Gate");
        noiseGateItem.setFont(fallbackFont);
        effectMenu.addSeparator();
        effectMoveUpItem = effectMenu.add("Move Up");
        effectMoveUpItem.setFont(fallbackFont);
        effectMoveDownItem = effectMenu.add("Move Down");
        effectMoveDownItem.setFont(fallbackFont);
        processItem = effectMenu.add("Process");
        processItem.setFont(fallbackFont);
        modifyItem = effectMenu.add("Modify");
        modifyItem.setFont(fallbackFont);
        effectRemoveItem = effectMenu.add("Remove");
        effectRemoveItem.setFont(fallbackFont);
        effectMenu.addSeparator();
        dryMixItem = effectMenu.add("Dry Mix");
        dryMixItem.setFont(fallbackFont);
        wetMixItem = effectMenu.add("Wet Mix");
        wetMixItem.setFont(fallbackFont);
        //
        // Install the Effect menu into the menu bar
        //
        add(effectMenu);
        //
        // Instantiate the Preferences menu
        //
        preferencesMenu = new JMenu("Preferences");
        preferencesMenu.setFont(fallbackFont);
        directoriesItem = preferencesMenu.add("Directories");
        directoriesItem.setFont(fallbackFont);
        buffersItem = preferencesMenu.add("Buffers");
        buffersItem.setFont(fallbackFont);
        devicePropertiesItem = preferencesMenu.add("Device Properties");
        devicePropertiesItem.setFont(fallbackFont);
        snapOptionsItem = preferencesMenu.add("Snap Options");
        snapOptionsItem.setFont(fallbackFont);
        recordingDelayItem = preferencesMenu.add("Recording Delay");
        recordingDelayItem.setFont(fallbackFont);
        // Like Mute and Solo, this check-box item is built first and then added to the Preferences
        // menu.
        lightLookAndFeelItem = new PersistentCheckBoxMenuItem("Light Look And Feel");
        lightLookAndFeelItem.setFont(fallbackFont);
        preferencesMenu.add(lightLookAndFeelItem);
        //
        // Install the Preferences menu into the menu bar
        //
        add(preferencesMenu);
        //
        // Instantiate the Help menu
        //
        helpMenu = new JMenu("Help");
        helpMenu.setFont(fallbackFont);
        helpItem = helpMenu.add("Help");
        helpItem.setFont(fallbackFont);
        aboutItem = helpMenu.add("About");
        aboutItem.setFont(fallbackFont);
        //
        // Install the Help menu into the menu bar
        //
        add(helpMenu);
        //
        // Assign mnemonics on platforms other than Mac OS
        //
        String os = System.getProperty("os.name").toLowerCase();
        // The property is lowercased before the prefix test, so a value such as "Mac OS X" skips
        // every mnemonic below. Accelerators set earlier still apply on Mac OS.
        if (!os.startsWith("mac")) {
            fileMenu.setMnemonic('F');
            newItem.setMnemonic('N');
            openItem.setMnemonic('O');
            closeItem.setMnemonic('C');
            saveItem.setMnemonic('S');
            saveAsItem.setMnemonic('A');
            recentMenu.setMnemonic('R');
            exitItem.setMnemonic('E');
            viewMenu.setMnemonic('V');
            multitrackViewItem.setMnemonic('M');
            singleWaveViewItem.setMnemonic('S');
            // setMnemonic(char) treats a lowercase letter as the same key as its uppercase form,
            // so 'r' here means the R key. Swing underlines the first case-insensitive match in
            // the label, here the R of "Roll"; likewise 'k' underlines the k in "Markers".
            midiRollViewItem.setMnemonic('r');
            markersViewItem.setMnemonic('k');
            loopMenu.setMnemonic('L');
            undoItem.setMnemonic('U');
            stopItem.setMnemonic('S');
            playItem.setMnemonic('P');
            playLoopItem.setMnemonic('L');
            pauseItem.setMnemonic('u');
            mixItem.setMnemonic('M');
            outputDeviceItem.setMnemonic('O');
            loopMarkersMenu.setMnemonic('k');
            markerPropertiesItem.setMnemonic('P');
            markerAddItem.setMnemonic('A');
            markerRemoveItem.setMnemonic('R');
            tempoItem.setMnemonic('T');
            trackMenu.setMnemonic('T');
            clearItem.setMnemonic('C');
            volumeItem.setMnemonic('V');
            panItem.setMnemonic('P');
            moveUpItem.setMnemonic('U');
            moveDownItem.setMnemonic('D');
            insertWaveItem.setMnemonic('I');
            waveMenu.setMnemonic('W');
            audioFormatItem.setMnemonic('A');
            frequencyContentItem.setMnemonic('C');
            wavePropertiesItem.setMnemonic('o');
            waveFileItem.setMnemonic('F');
            quickPitchShiftItem.setMnemonic('Q');
            quickStretchItem.setMnemonic('t');
            pitchShiftMenu.setMnemonic('P');
            stretchMenu.setMnemonic('S');
            reverseItem.setMnemonic('R');
            beatPositionItem.setMnemonic('B');
            effectMenu.setMnemonic('E');
            delayItem.setMnemonic('D');
            chorusItem.setMnemonic('C');
            bassChorusItem.setMnemonic('B');
            echoItem.setMnemonic('E');
            bouncingEchoItem.setMnemonic('u');
            simpleReverbItem.setMnemonic('S');
            reverbItem.setMnemonic('R');
            graphicEqItem.setMnemonic('G');
            parametricEqItem.setMnemonic('P');
            notchFilterItem.setMnemonic('N');
            simpleCompressorItem.setMnemonic('C');
            compressorItem.setMnemonic('m');
            sideChainedCompressorItem.setMnemonic('o');
            limiterItem.setMnemonic('L');
            noiseGateItem.setMnemonic('G');
            dryMixItem.setMnemonic('y');
            wetMixItem.setMnemonic('W');
            preferencesMenu.setMnemonic('P');
            directoriesItem.setMnemonic('D');
            buffersItem.setMnemonic('B');
            devicePropertiesItem.setMnemonic('P');
            snapOptionsItem.setMnemonic('S');
            recordingDelayItem.setMnemonic('R');
            lightLookAndFeelItem.setMnemonic('L');
            helpMenu.setMnemonic('H');
            helpItem.setMnemonic('H');
            aboutItem.setMnemonic('A');
        }
        //
        // Not playing back yet, so not in pause mode either
        //
        transportActive = false;
        transportPaused = false;
        //
        // We have not yet disabled undo while transport active
        //
        undoWasEnabled = false;
    }


    //-------------------------------------------------------------------------

    public final JMenuItem getRecentItem(
        int index
    ) {
        // Index is 0-based, so index 0 is the entry labelled 1. Any negative or too-large index
        // returns null; with three entries, index 3 gives null, and so does every index before
        // setRecentFiles has added items.
        if ((index >= 0) && (index < recentItems.size())) {
            return ((JMenuItem)recentItems.get(index));
        }
        else {
            return (null);
        }
    }


    //-------------------------------------------------------------------------

    public final JMenuItem getUndoItem() {
        // These accessors return the same objects as the public fields.
        return (undoItem);
    }


    //-------------------------------------------------------------------------

    public final PersistentCheckBoxMenuItem getMuteItem() {
        return (muteItem);
    }


    //-------------------------------------------------------------------------

    public final PersistentCheckBoxMenuItem getSoloItem() {
        return (soloItem);
    }


    //-------------------------------------------------------------------------

    public final void setRecentFiles(
        Preferences2 prefs,
        ActionListener listener
    ) {
        // An empty list returns at once, so the submenu keeps its placeholder or its previous
        // entries, and recentItems keeps its old contents.
        if (prefs.recentSelectNames.size() <= 0) {
            return;
        }
        // The visible submenu and the parallel vector are cleared together, so their indices stay
        // aligned with the rebuilt entries.
        recentMenu.removeAll();
        recentItems.removeAllElements();
        String os, recentLabel = new String();
        for (int i = 0; i < prefs.recentSelectNames.size(); i++) {
            String number;
            // Labels are numbered from 1: names ["a.wav", "b.wav"] give "1 a.wav" and "2 b.wav".
            // The cast requires every element of recentSelectNames to be a String, otherwise a
            // ClassCastException is thrown.
            recentLabel = (number = Integer.toString(i + 1)) + " "
                + (String)prefs.recentSelectNames.get(i);
            JMenuItem recentItem;
            (recentItem = recentMenu.add(recentLabel)).setFont(Fonts.getFallbackFont());
            // Off Mac OS, the mnemonic is the first character of the entry number. Entries 1 to 9
            // each get their own digit, while entry 10 gets '1', the same key as entry 1.
            if (!(os = System.getProperty("os.name").toLowerCase()).startsWith("mac")) {
                recentItem.setMnemonic(Integer.toString(i + 1).charAt(0));
            }
            // The one listener receives events from all entries. An event source's position in
            // recentItems equals its index in recentSelectNames.
            recentItem.addActionListener(listener);
            recentItems.add(recentItem);
        }
    }


    //-------------------------------------------------------------------------

    public final void setTransportState(
        boolean pause
    ) {
        // Puts the menus into playback mode: file, view, editing and some preference items are
        // disabled, Stop and Pause are enabled, and Play and Play Loop are disabled. Items not
        // touched here, such as Volume, Pan, Mute, Solo and the effect choices, keep their current
        // state.
        newItem.setEnabled(false);
        openItem.setEnabled(false);
        closeItem.setEnabled(false);
        saveItem.setEnabled(false);
        saveAsItem.setEnabled(false);
        recentMenu.setEnabled(false);
        // Each recent entry is disabled individually, in addition to the Recent submenu itself.
        for (int i = 0; i < recentItems.size(); i++) {
            ((JMenuItem)recentItems.get(i)).setEnabled(false);
        }
        exitItem.setEnabled(false);
        multitrackViewItem.setEnabled(false);
        singleWaveViewItem.setEnabled(false);
        midiRollViewItem.setEnabled(false);
        // The undo state is read before undo is disabled. A second call with no re-enable in
        // between records false and overwrites the earlier value; for example, pausing after play
        // stores false.
        undoWasEnabled = undoItem.isEnabled();
        undoItem.setEnabled(false);
        mixItem.setEnabled(false);
        outputDeviceItem.setEnabled(false);
        tempoItem.setEnabled(false);
        clearItem.setEnabled(false);
        moveUpItem.setEnabled(false);
        moveDownItem.setEnabled(false);
        insertWaveItem.setEnabled(false);
        effectMoveUpItem.setEnabled(false);
        effectMoveDownItem.setEnabled(false);
        processItem.setEnabled(false);
        effectRemoveItem.setEnabled(false);
        pitchShiftMenu.setEnabled(false);
        stretchMenu.setEnabled(false);
        reverseItem.setEnabled(false);
        directoriesItem.setEnabled(false);
        buffersItem.setEnabled(false);
        stopItem.setEnabled(true);
        playItem.setEnabled(false);
        playLoopItem.setEnabled(false);
        pauseItem.setEnabled(true);
        // The enabled states set above are the same whether pause is true or false, so only these
        // two flags distinguish playing from paused.
        if (pause == true) {
            transportActive = false;
            transportPaused = true;
        }
        else {
            transportActive = true;
            transportPaused = false;
        }
    }

}
