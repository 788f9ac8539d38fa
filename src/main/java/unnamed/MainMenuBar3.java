/*
 * Builds the application's Swing menu bar (File, View, Session, Track, Wave, Effect, Preferences
 * and Help) and exposes nearly every item as a public field, so other code can attach listeners
 * and change enabled state. The constructor creates all items with one shared font and sets their
 * starting enabled states. It adds keyboard mnemonics only when the os.name property does not
 * start with "mac". setTransportState locks file, view-mode and editing items while the transport
 * runs, saves the prior enabled state of the zoom and undo items in the *WasEnabled fields, and
 * sets exactly one of the three mode flags. populateRecentMenu rebuilds the Recent submenu and
 * keeps recentItems aligned with it for getRecentItem, and setSelectionEnabled switches the items
 * that act on a selection.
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
 * The whole menu tree is built in the constructor; the methods below only change enabled states,
 * mode flags and the contents of the Recent submenu.
 */
public final class MainMenuBar3 extends JMenuBar {
	/**
	 * The menus themselves stay private, so callers reach their contents only through the public
	 * item fields and getters.
	 */
	private JMenu fileMenu;
	
	public JMenuItem newItem;
	public JMenuItem openItem;
	public JMenuItem saveItem;
	public JMenuItem saveAsItem;
	
	public JMenu recentMenu;
	/**
	 * A disabled placeholder that is visible until populateRecentMenu receives a non-empty list;
	 * that method's removeAll detaches it while this field still refers to it.
	 */
	private JMenuItem emptyRecentItem;
	/**
	 * A raw Vector of the JMenuItem entries in recentMenu, in label order, so index i holds the
	 * item labelled i+1; it stays empty until populateRecentMenu gets at least one name.
	 */
	public Vector recentItems;
	
	public JMenuItem exitItem;
	
	private JMenu viewMenu;
	
	public JMenuItem singleWaveViewItem;
	public JMenuItem loopBuildingViewItem;
	public JMenuItem midiRollViewItem;

	public JMenuItem zoomInHorizontallyItem;
	public JMenuItem zoomOutHorizontallyItem;
	public JMenuItem zoomInVerticallyItem;
	public JMenuItem zoomOutVerticallyItem;
	public JMenuItem zoomOutFullyItem;

	public JMenuItem zoomToLeftEndItem;
	public JMenuItem zoomIntoSelectionItem;
	public JMenuItem zoomToRightEndItem;

	public JMenuItem markersItem;
	
	private JMenu sessionMenu;
	
	public JMenuItem undoItem;
	public JMenuItem cutItem;
	public JMenuItem destroyItem;
	
	public JMenuItem stopItem;
	public JMenuItem playItem;
	public JMenuItem pauseItem;
	public JMenuItem playScreenItem;
	public JMenuItem playLoopItem;
	public JMenuItem rewindItem;
	public JMenuItem fastForwardItem;
	
	public JMenuItem recordItem;
	
	public JMenuItem mixToFileItem;
	
	public JMenuItem audioFormatItem;
	public JMenuItem outputDeviceItem;

	private JMenu markersMenu;

	public JMenuItem markerPropertiesItem;
	public JMenuItem addMarkerItem;
	public JMenuItem removeMarkerItem;

	public JMenuItem tempoTimeSignatureItem;
	
	private JMenu trackMenu;
	
	public JMenuItem volumeItem;
	public JMenuItem panItem;
	
	public PersistentCheckBoxMenuItem muteItem;
	public PersistentCheckBoxMenuItem soloItem;
	public PersistentCheckBoxMenuItem trackRecordItem;
	
	public PersistentCheckBoxMenuItem showVolumeEnvelopesItem;
	public PersistentCheckBoxMenuItem showPanEnvelopesItem;
	
	public JMenuItem inputDeviceItem;
	
	public JMenuItem moveUpItem;
	public JMenuItem moveDownItem;
	
	public JMenuItem insertWaveFromFileItem;
	
	public JMenuItem deleteEnvelopePointsItem;

	private JMenu waveMenu;

	public JMenuItem waveAudioFormatItem;
	public JMenuItem frequencyContentItem;
	public JMenuItem wavePropertiesItem;
	public JMenuItem blockPositionItem;
	public JMenuItem waveFileItem;
	public PersistentCheckBoxMenuItem waveMuteItem;
	
	public JMenuItem loopItem;
	public JMenuItem makeUniqueItem;
	public JMenuItem viewSingleWaveItem;
	
	public JMenuItem pitchShiftItem;
	public JMenuItem stretchItem;
	public JMenuItem reverseItem;
	public JMenuItem splitStereoWaveItem;

	private JMenu effectMenu;
	
	public JMenuItem delayItem;
	public JMenuItem chorusItem;
	public JMenuItem bassChorusItem;
	public JMenuItem echoItem;
	public JMenuItem bouncingEchoItem;
	
	public JMenuItem simpleReverbItem;
	public JMenuItem reverbItem;

	public JMenuItem graphicEqualizerItem;
	public JMenuItem parametricEqualizerItem;
	public JMenuItem notchFilterItem;

	public JMenuItem simpleCompressorItem;
	public JMenuItem compressorItem;
	public JMenuItem sideChainedCompressorItem;
	public JMenuItem limiterItem;
	public JMenuItem noiseGateItem;
	
	public JMenuItem effectMoveUpItem;
	public JMenuItem effectMoveDownItem;
	
	public JMenuItem timesItem;
	public JMenuItem processItem;
	public JMenuItem modifyItem;
	public JMenuItem effectRemoveItem;

	public JMenuItem dryMixItem;
	public JMenuItem wetMixItem;
	
	public PersistentCheckBoxMenuItem showDryMixEnvelopesItem;
	public PersistentCheckBoxMenuItem showWetMixEnvelopesItem;
	
	private JMenu preferencesMenu;
	
	public JMenuItem directoriesItem;
	public JMenuItem buffersItem;
	
	public JMenuItem devicePropertiesItem;
	
	public JMenuItem snapOptionsItem;
	
	public JMenuItem recordingDelayItem;
	
	public PersistentCheckBoxMenuItem lightLookAndFeelItem;
	
	private JMenu helpMenu;
	
	public JMenuItem helpItem;
	public JMenuItem aboutItem;
	
	/**
	 * Mode flags written by setTransportState, which leaves exactly one of them true on every
	 * call.
	 */
	public boolean idleMode;
	public boolean pausedMode;
	public boolean playingMode;	
	
	/**
	 * Set to false by the constructor and again at the end of setTransportState; nothing in this
	 * class sets it to true.
	 */
	public boolean transportChanged;
	// enabled state of menu items saved before they are disabled for the transport

	public boolean zoomInHorizontallyWasEnabled;
	public boolean zoomOutHorizontallyWasEnabled;
	public boolean zoomInVerticallyWasEnabled ;
	public boolean zoomOutVerticallyWasEnabled;
	public boolean zoomOutFullyWasEnabled ;

	public boolean zoomLeftEndWasEnabled;
	public boolean zoomIntoSelectionWasEnabled;
	public boolean zoomRightEndWasEnabled;
	
	public boolean undoWasEnabled;
	
	/**
	 * Each item is created, given the shared font and added to its menu in display order. The
	 * order of the add calls is the on-screen order, both within a menu and across the bar. The
	 * mnemonic block comes last because it refers to items from every menu.
	 */
	public MainMenuBar3()
	{
		
		// One font object is shared by every menu and item built here; populateRecentMenu fetches
		// the font again for the entries it adds later.
		Font f = Fonts.getFallbackFont();

		// Alias for this; inside the constructor, menu.x and x name the same field.
		MainMenuBar3 menu = this;
		
		fileMenu = new JMenu("File");
		fileMenu.setFont(f);
		{
			newItem = menu.fileMenu.add("New");
			// getMenuShortcutKeyMask returns the platform's menu shortcut modifier, so this is
			// Ctrl+N on most systems and Command+N on macOS; Open, Save, Undo and Cut get their
			// accelerators the same way.
			menu.newItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			menu.newItem.setFont(f);
		}
		{
			openItem = menu.fileMenu.add("Open");
			menu.openItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			menu.openItem.setFont(f);
		}
		{
			saveItem = menu.fileMenu.add("Save");
			menu.saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			menu.saveItem.setFont(f);
		}
		{
			saveAsItem = menu.fileMenu.add("Save As");
			menu.saveAsItem.setFont(f);
		}
		{
			// Recent is a submenu of File, placed between Save As and Exit, and it starts with
			// only the disabled Empty placeholder.
			recentMenu = new JMenu("Recent");
			menu.recentMenu.setFont(f);
			menu.fileMenu.add(menu.recentMenu);
			{
				emptyRecentItem = menu.recentMenu.add("Empty");
				menu.emptyRecentItem.setFont(f);
				menu.emptyRecentItem.setEnabled(false);
			}
			// Created with capacity 0; populateRecentMenu grows it as it adds entries.
			recentItems = new Vector(0);
		}
		{
			exitItem = menu.fileMenu.add("Exit");
			menu.exitItem.setFont(f);
		}
		{
			// Menus are added to the bar as each one is finished, so this order (File, View,
			// Session, Track, Wave, Effect, Preferences, Help) is the left-to-right order.
			menu.add(menu.fileMenu);
		}
		
		viewMenu = new JMenu("View");
		viewMenu.setFont(f);
		{
			singleWaveViewItem = menu.viewMenu.add("Single Wave View");
			menu.singleWaveViewItem.setFont(f);
		}
		{
			loopBuildingViewItem = menu.viewMenu.add("Loop Building View");
			menu.loopBuildingViewItem.setFont(f);
		}
		{
			midiRollViewItem = menu.viewMenu.add("MIDI Roll View");
			menu.midiRollViewItem.setFont(f);
		}
		{
			menu.viewMenu.addSeparator();
		}
		{
			zoomInHorizontallyItem = menu.viewMenu.add("Zoom In Horizontally");
			menu.zoomInHorizontallyItem.setFont(f);
		}
		{
			zoomOutHorizontallyItem = menu.viewMenu.add("Zoom Out Horizontally");
			menu.zoomOutHorizontallyItem.setFont(f);
		}
		{
			zoomInVerticallyItem = menu.viewMenu.add("Zoom In Vertically");
			menu.zoomInVerticallyItem.setFont(f);
		}
		{
			zoomOutVerticallyItem = menu.viewMenu.add("Zoom Out Vertically");
			menu.zoomOutVerticallyItem.setFont(f);
		}
		{
			zoomOutFullyItem = menu.viewMenu.add("Zoom Out Fully");
			menu.zoomOutFullyItem.setFont(f);
		}
		{
			zoomToLeftEndItem = menu.viewMenu.add("Zoom To Left End Of Selection");
			menu.zoomToLeftEndItem.setFont(f);
			// The three selection zoom items start disabled, which matches the false
			// zoom...WasEnabled defaults below, and only setSelectionEnabled turns them on.
			menu.zoomToLeftEndItem.setEnabled(false);
		}
		{
			zoomIntoSelectionItem = menu.viewMenu.add("Zoom Into Selection");
			menu.zoomIntoSelectionItem.setFont(f);
			menu.zoomIntoSelectionItem.setEnabled(false);
		}
		{
			zoomToRightEndItem = menu.viewMenu.add("Zoom To Right End Of Selection");
			menu.zoomToRightEndItem.setFont(f);
			menu.zoomToRightEndItem.setEnabled(false);
		}
		{
			menu.viewMenu.addSeparator();
		}
		{
			markersItem = menu.viewMenu.add("Markers");
			menu.markersItem.setFont(f);
		}
		{
			menu.add(menu.viewMenu);
		}
		
		sessionMenu = new JMenu("Session");
		sessionMenu.setFont(f);
		{
			undoItem = menu.sessionMenu.add("Undo");
			menu.undoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			menu.undoItem.setFont(f);
			// Undo starts disabled, and undoWasEnabled is set to false below to match.
			menu.undoItem.setEnabled(false);
		}
		{
			cutItem = menu.sessionMenu.add("Cut");
			menu.cutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			menu.cutItem.setFont(f);
		}
		{
			destroyItem = menu.sessionMenu.add("Destroy");
			menu.destroyItem.setFont(f);
		}
		{
			menu.sessionMenu.addSeparator();
		}
		{
			stopItem = menu.sessionMenu.add("Stop");
			menu.stopItem.setFont(f);
			// Stop and Pause start disabled and Play starts enabled; setTransportState reverses
			// this, enabling Stop, Pause, Rewind and Fast Forward and disabling the play and
			// record items.
			menu.stopItem.setEnabled(false);
		}
		{
			playItem = menu.sessionMenu.add("Play");
			menu.playItem.setFont(f);
		}
		{
			pauseItem = menu.sessionMenu.add("Pause");
			menu.pauseItem.setFont(f);
			menu.pauseItem.setEnabled(false);
		}
		{
			playScreenItem = menu.sessionMenu.add("Play Screen");
			menu.playScreenItem.setFont(f);
		}
		{
			playLoopItem = menu.sessionMenu.add("Play Loop");
			menu.playLoopItem.setFont(f);
		}
		{
			rewindItem = menu.sessionMenu.add("Rewind To Start");
			menu.rewindItem.setFont(f);
		}
		{
			fastForwardItem = menu.sessionMenu.add("Fast Forward To End");
			menu.fastForwardItem.setFont(f);
		}
		{
			recordItem = menu.sessionMenu.add("Record");
			menu.recordItem.setFont(f);
		}
		{
			menu.sessionMenu.addSeparator();
		}
		{
			mixToFileItem = menu.sessionMenu.add("Mix To File");
			menu.mixToFileItem.setFont(f);
		}
		{
			menu.sessionMenu.addSeparator();
		}
		{
			audioFormatItem = menu.sessionMenu.add("Audio Format");
			menu.audioFormatItem.setFont(f);
		}
		{
			outputDeviceItem = menu.sessionMenu.add("Output Device");
			menu.outputDeviceItem.setFont(f);
		}
		{
			// Markers is a submenu nested in Session, attached before Tempo / Time Signature so
			// that it appears above that item.
			markersMenu = new JMenu("Markers");
			menu.markersMenu.setFont(f);
			menu.sessionMenu.add(menu.markersMenu);
			{
				markerPropertiesItem = menu.markersMenu.add("Properties");;
				menu.markerPropertiesItem.setFont(f);
			}
			{
				addMarkerItem = menu.markersMenu.add("Add");
				menu.addMarkerItem.setFont(f);
			}
			{
				removeMarkerItem = menu.markersMenu.add("Remove");
				menu.removeMarkerItem.setFont(f);
			}
		}
		{
			tempoTimeSignatureItem = menu.sessionMenu.add("Tempo / Time Signature");
			menu.tempoTimeSignatureItem.setFont(f);
		}
		{
			menu.add(menu.sessionMenu);
		}

		trackMenu = new JMenu("Track");
		trackMenu.setFont(f);
		{
			volumeItem = menu.trackMenu.add("Volume");
			menu.volumeItem.setFont(f);
		}
		{
			panItem = menu.trackMenu.add("Pan");
			menu.panItem.setFont(f);
		}
		{
			// Each track check box is unchecked explicitly before it is added; waveMuteItem and
			// lightLookAndFeelItem further down get no setState call and keep the type's own
			// initial state.
			muteItem = new PersistentCheckBoxMenuItem("Mute");
			menu.muteItem.setFont(f);
			menu.muteItem.setState(false);
			menu.trackMenu.add(menu.muteItem);
		}
		{
			soloItem = new PersistentCheckBoxMenuItem("Solo");
			menu.soloItem.setFont(f);
			menu.soloItem.setState(false);
			menu.trackMenu.add(menu.soloItem);
		}
		{
			trackRecordItem = new PersistentCheckBoxMenuItem("Record");
			menu.trackRecordItem.setFont(f);
			menu.trackRecordItem.setState(false);
			menu.trackMenu.add(menu.trackRecordItem);
		}
		{
			showVolumeEnvelopesItem = new PersistentCheckBoxMenuItem("Show Volume Envelopes");
			menu.showVolumeEnvelopesItem.setFont(f);
			menu.showVolumeEnvelopesItem.setState(false);
			menu.trackMenu.add(menu.showVolumeEnvelopesItem);
		}
		{
			showPanEnvelopesItem = new PersistentCheckBoxMenuItem("Show Pan Envelopes");
			menu.showPanEnvelopesItem.setFont(f);
			menu.showPanEnvelopesItem.setState(false);
			menu.trackMenu.add(menu.showPanEnvelopesItem);
		}
		{
			inputDeviceItem = menu.trackMenu.add("Input Device");
			menu.inputDeviceItem.setFont(f);
		}
		{
			menu.trackMenu.addSeparator();
		}
		{
			moveUpItem = menu.trackMenu.add("Move Up");
			menu.moveUpItem.setFont(f);
		}
		{
			moveDownItem = menu.trackMenu.add("Move Down");
			menu.moveDownItem.setFont(f);
		}
		{
			menu.trackMenu.addSeparator();
		}
		{
			insertWaveFromFileItem = menu.trackMenu.add("Insert Wave From File");
			menu.insertWaveFromFileItem.setFont(f);
		}
		{
			deleteEnvelopePointsItem = menu.trackMenu.add("Delete Envelope Points");
			menu.deleteEnvelopePointsItem.setFont(f);
		}
		{
			menu.add(menu.trackMenu);
		}
		
		waveMenu = new JMenu("Wave");
		waveMenu.setFont(f);
		{
			waveAudioFormatItem = menu.waveMenu.add("Audio Format");
			menu.waveAudioFormatItem.setFont(f);
		}
		{
			frequencyContentItem = menu.waveMenu.add("Frequency Content");
			menu.frequencyContentItem.setFont(f);
		}
		{
			wavePropertiesItem = menu.waveMenu.add("Properties");
			menu.wavePropertiesItem.setFont(f);
		}
		{
			blockPositionItem = menu.waveMenu.add("Block Position");
			menu.blockPositionItem.setFont(f);
		}
		{
			waveFileItem = menu.waveMenu.add("Wave File");
			menu.waveFileItem.setFont(f);
		}
		{
			menu.waveMenu.addSeparator();
		}
		{
			waveMuteItem = new PersistentCheckBoxMenuItem("Mute");
			menu.waveMuteItem.setFont(f);
			menu.waveMenu.add(menu.waveMuteItem);
		}
		{
			loopItem = menu.waveMenu.add("Loop");
			menu.loopItem.setFont(f);
		}
		{
			makeUniqueItem = menu.waveMenu.add("Make Unique");
			menu.makeUniqueItem.setFont(f);
		}
		{
			viewSingleWaveItem = menu.waveMenu.add("View Single Wave");
			menu.viewSingleWaveItem.setFont(f);
		}
		{
			menu.waveMenu.addSeparator();
		}
		{
			pitchShiftItem = menu.waveMenu.add("Pitch Shift");
			menu.pitchShiftItem.setFont(f);
		}
		{
			stretchItem = menu.waveMenu.add("Stretch");
			menu.stretchItem.setFont(f);
		}
		{
			reverseItem = menu.waveMenu.add("Reverse");
			menu.reverseItem.setFont(f);
		}
		{
			splitStereoWaveItem = menu.waveMenu.add("Split Stereo Wave");
			menu.splitStereoWaveItem.setFont(f);
		}
		{
			menu.add(menu.waveMenu);
		}
		
		effectMenu = new JMenu("Effect");
		effectMenu.setFont(f);
		{
			delayItem = menu.effectMenu.add("Delay");
			menu.delayItem.setFont(f);
		}
		{
			chorusItem = menu.effectMenu.add("Chorus");
			menu.chorusItem.setFont(f);
		}
		{
			bassChorusItem = menu.effectMenu.add("Bass Chorus");
			menu.bassChorusItem.setFont(f);
		}
		{
			echoItem = menu.effectMenu.add("Echo");
			menu.echoItem.setFont(f);
		}
		{
			bouncingEchoItem = menu.effectMenu.add("Bouncing Echo");
			menu.bouncingEchoItem.setFont(f);
		}
		{
			menu.effectMenu.addSeparator();
		}
		{
			simpleReverbItem = menu.effectMenu.add("Simple Reverb");
			menu.simpleReverbItem.setFont(f);
		}
		{
			reverbItem = menu.effectMenu.add("Reverb");
			menu.reverbItem.setFont(f);
		}
		{
			menu.effectMenu.addSeparator();
		}
		{
			graphicEqualizerItem = menu.effectMenu.add("Graphic Equalizer");
			menu.graphicEqualizerItem.setFont(f);
		}
		{
			parametricEqualizerItem = menu.effectMenu.add("Parametric Equalizer");
			menu.parametricEqualizerItem.setFont(f);
		}
		{
			notchFilterItem = menu.effectMenu.add("Notch Filter");
			menu.notchFilterItem.setFont(f);
		}
		{
			menu.effectMenu.addSeparator();
		}
		{
			simpleCompressorItem = menu.effectMenu.add("Simple Compressor");
			menu.simpleCompressorItem.setFont(f);
		}
		{
			compressorItem = menu.effectMenu.add("Compressor");
			menu.compressorItem.setFont(f);
		}
		{
			sideChainedCompressorItem = menu.effectMenu.add("Side Chained Compressor");
			menu.sideChainedCompressorItem.setFont(f);
		}
		{
			limiterItem = menu.effectMenu.add("Limiter");
			menu.limiterItem.setFont(f);
		}
		{
			noiseGateItem = menu.effectMenu.add("Noise Gate");
			menu.noiseGateItem.setFont(f);
		}
		{
			menu.effectMenu.addSeparator();
		}
		{
			effectMoveUpItem = menu.effectMenu.add("Move Up");
			menu.effectMoveUpItem.setFont(f);
		}
		{
			effectMoveDownItem = menu.effectMenu.add("Move Down");
			menu.effectMoveDownItem.setFont(f);
		}
		{
			timesItem = menu.effectMenu.add("Times");
			menu.timesItem.setFont(f);
		}
		{
			processItem = menu.effectMenu.add("Process");
			menu.processItem.setFont(f);
		}
		{
			modifyItem = menu.effectMenu.add("Modify");
			menu.modifyItem.setFont(f);
		}
		{
			effectRemoveItem = menu.effectMenu.add("Remove");
			menu.effectRemoveItem.setFont(f);
		}
		{
			menu.effectMenu.addSeparator();
		}
		{
			dryMixItem = menu.effectMenu.add("Dry Mix");
			menu.dryMixItem.setFont(f);
		}
		{
			wetMixItem = menu.effectMenu.add("Wet Mix");
			menu.wetMixItem.setFont(f);
		}
		{
			showDryMixEnvelopesItem = new PersistentCheckBoxMenuItem("Show Dry Mix Envelopes");
			menu.showDryMixEnvelopesItem.setFont(f);
			menu.showDryMixEnvelopesItem.setState(false);
			menu.effectMenu.add(menu.showDryMixEnvelopesItem);
		}
		{
			showWetMixEnvelopesItem = new PersistentCheckBoxMenuItem("Show Wet Mix Envelopes");
			menu.showWetMixEnvelopesItem.setFont(f);
			menu.showWetMixEnvelopesItem.setState(false);
			menu.effectMenu.add(menu.showWetMixEnvelopesItem);
		}
		{
			menu.add(menu.effectMenu);
		}

		preferencesMenu = new JMenu("Preferences");
		preferencesMenu.setFont(f);
		{
			directoriesItem = menu.preferencesMenu.add("Directories");
			menu.directoriesItem.setFont(f);
		}
		{
			buffersItem = menu.preferencesMenu.add("Buffers");
			menu.buffersItem.setFont(f);
		}
		{
			devicePropertiesItem = menu.preferencesMenu.add("Device Properties");
			menu.devicePropertiesItem.setFont(f);
		}
		{
			snapOptionsItem = menu.preferencesMenu.add("Snap Options");
			menu.snapOptionsItem.setFont(f);
		}
		{
			recordingDelayItem = menu.preferencesMenu.add("Recording Delay");
			menu.recordingDelayItem.setFont(f);
		}
		{
			lightLookAndFeelItem = new PersistentCheckBoxMenuItem("Light Look And Feel");
			menu.lightLookAndFeelItem.setFont(f);
			menu.preferencesMenu.add(menu.lightLookAndFeelItem);
		}
		{
			menu.add(menu.preferencesMenu);
		}

		helpMenu = new JMenu("Help");
		helpMenu.setFont(f);
		{
			helpItem = menu.helpMenu.add("Help");
			menu.helpItem.setFont(f);
		}
		{
			aboutItem = menu.helpMenu.add("About");
			menu.aboutItem.setFont(f);
		}
		{
			menu.add(menu.helpMenu);
		}
		// mnemonics are set on every platform except Mac
		String mode;
		// The property is lowercased before the prefix test, so both "Mac OS X" and "macOS" skip
		// the mnemonic block.
		if(!(mode = System.getProperty("os.name").toLowerCase()).startsWith("mac"))
		{
			// The indentation mirrors the menu tree: each menu's mnemonic is followed by the
			// mnemonics of its items.
			menu.fileMenu.setMnemonic('F');
				menu.newItem.setMnemonic('N');
				menu.openItem.setMnemonic('O');
				menu.saveItem.setMnemonic('S');
				menu.saveAsItem.setMnemonic('A');
				menu.recentMenu.setMnemonic('R');
				menu.exitItem.setMnemonic('E');
			menu.viewMenu.setMnemonic('V');
				menu.singleWaveViewItem.setMnemonic('S');
				menu.loopBuildingViewItem.setMnemonic('L');
				// A lowercase letter works like uppercase here: setMnemonic(char) converts a to z
				// to the uppercase key code, and Swing underlines the first matching letter in the
				// label regardless of case, which is the R of "Roll" in this case.
				menu.midiRollViewItem.setMnemonic('r');
				menu.markersItem.setMnemonic('k');
			menu.sessionMenu.setMnemonic('S');
				menu.undoItem.setMnemonic('U');
				menu.cutItem.setMnemonic('C');
				menu.destroyItem.setMnemonic('D');
				menu.stopItem.setMnemonic('S');
				menu.playItem.setMnemonic('P');
				menu.pauseItem.setMnemonic('u');
				menu.playScreenItem.setMnemonic('n');
				menu.playLoopItem.setMnemonic('L');
				menu.rewindItem.setMnemonic('w');
				menu.fastForwardItem.setMnemonic('E');
				menu.recordItem.setMnemonic('R');
				menu.mixToFileItem.setMnemonic('M');
				menu.audioFormatItem.setMnemonic('A');
				menu.outputDeviceItem.setMnemonic('O');
				menu.markersMenu.setMnemonic('k');
					menu.markerPropertiesItem.setMnemonic('P');
					menu.addMarkerItem.setMnemonic('A');
					menu.removeMarkerItem.setMnemonic('R');
				menu.tempoTimeSignatureItem.setMnemonic('T');
			// Only the items listed here get mnemonics; in Track, the mute, solo, record and
			// envelope check boxes have none, and neither do the View zoom items.
			menu.trackMenu.setMnemonic('T');
				menu.volumeItem.setMnemonic('V');
				menu.panItem.setMnemonic('P');
				menu.inputDeviceItem.setMnemonic('I');
				menu.moveUpItem.setMnemonic('U');
				menu.moveDownItem.setMnemonic('D');
				menu.insertWaveFromFileItem.setMnemonic('F');
				menu.deleteEnvelopePointsItem.setMnemonic('E');
			menu.waveMenu.setMnemonic('W');
				menu.waveAudioFormatItem.setMnemonic('A');
				menu.frequencyContentItem.setMnemonic('C');
				menu.wavePropertiesItem.setMnemonic('o');
				menu.blockPositionItem.setMnemonic('B');
				menu.waveFileItem.setMnemonic('F');
				menu.waveMuteItem.setMnemonic('M');
				menu.loopItem.setMnemonic('L');
				menu.makeUniqueItem.setMnemonic('U');
				menu.viewSingleWaveItem.setMnemonic('V');
				menu.pitchShiftItem.setMnemonic('P');
				menu.stretchItem.setMnemonic('S');
				menu.reverseItem.setMnemonic('R');
				menu.splitStereoWaveItem.setMnemonic('l');
			// In Effect, the move, Times, Process, Modify, Remove and envelope check-box items get
			// no mnemonic.
			menu.effectMenu.setMnemonic('E');
				menu.delayItem.setMnemonic('D');
				menu.chorusItem.setMnemonic('C');
				menu.bassChorusItem.setMnemonic('B');
				menu.echoItem.setMnemonic('E');
				menu.bouncingEchoItem.setMnemonic('u');
				menu.simpleReverbItem.setMnemonic('S');
				menu.reverbItem.setMnemonic('R');
				menu.graphicEqualizerItem.setMnemonic('G');
				menu.parametricEqualizerItem.setMnemonic('P');
				menu.notchFilterItem.setMnemonic('N');
				menu.simpleCompressorItem.setMnemonic('C');
				menu.compressorItem.setMnemonic('m');
				menu.sideChainedCompressorItem.setMnemonic('o');
				menu.limiterItem.setMnemonic('L');
				menu.noiseGateItem.setMnemonic('G');
				menu.dryMixItem.setMnemonic('y');
				menu.wetMixItem.setMnemonic('W');
			menu.preferencesMenu.setMnemonic('P');
				menu.directoriesItem.setMnemonic('D');
				menu.buffersItem.setMnemonic('B');
				menu.devicePropertiesItem.setMnemonic('P');
				menu.snapOptionsItem.setMnemonic('S');
				menu.recordingDelayItem.setMnemonic('R');
				menu.lightLookAndFeelItem.setMnemonic('L');
			menu.helpMenu.setMnemonic('H');
				menu.helpItem.setMnemonic('H');
				menu.aboutItem.setMnemonic('A');
		}

		// None of the mode flags is true after construction; only setTransportState makes one of
		// them true.
		idleMode = false;
		pausedMode = false;
		playingMode = false;
	
		transportChanged = false;

		// These defaults match the enabled states set above: the five general zoom items start
		// enabled, while the three selection zoom items and undo start disabled.
		zoomInHorizontallyWasEnabled = true;
		zoomOutHorizontallyWasEnabled = true;
		zoomInVerticallyWasEnabled = true;
		zoomOutVerticallyWasEnabled = true;
		zoomOutFullyWasEnabled = true;

		zoomLeftEndWasEnabled = false;
		zoomIntoSelectionWasEnabled = false;
		zoomRightEndWasEnabled = false;
		
		undoWasEnabled = false;
		
	}

	/**
	 * Returns null instead of throwing for an index outside 0 to size-1, which covers every index
	 * while recentItems is empty; index i is the entry labelled i+1.
	 */
	public final JMenuItem getRecentItem(int index)
	{
		if((index<0) || (index>=recentItems.size())) { return null; }
		return (JMenuItem)recentItems.get(index);
	}
	
	/**
	 * The accessors return the live item objects, so enabling, disabling or checking through the
	 * result changes the menu itself.
	 */
	public final JMenuItem getZoomInHorizontallyItem()
	{
		return zoomInHorizontallyItem;
	}
	
	public final JMenuItem getZoomOutHorizontallyItem()
	{
		return zoomOutHorizontallyItem;
	}
	
	public final JMenuItem getZoomInVerticallyItem()
	{
		return zoomInVerticallyItem;
	}
	
	public final JMenuItem getZoomOutVerticallyItem()
	{
		return zoomOutVerticallyItem;
	}
	
	public final JMenuItem getZoomIntoSelectionItem()
	{
		return zoomIntoSelectionItem;
	}
	
	public final JMenuItem getZoomLeftEndItem()
	{
		return zoomToLeftEndItem;
	}
	
	public final JMenuItem getZoomRightEndItem()
	{
		return zoomToRightEndItem;
	}
	
	public final JMenuItem getUndoItem()
	{
		return undoItem;
	}
	
	public final PersistentCheckBoxMenuItem getMuteItem()
	{
		return muteItem;
	}
	
	public final PersistentCheckBoxMenuItem getSoloItem()
	{
		return soloItem;
	}
		
	public final PersistentCheckBoxMenuItem getTrackRecordItem()
	{
		return trackRecordItem;
	}

	public final PersistentCheckBoxMenuItem getShowVolumeEnvelopesItem()
	{
		return showVolumeEnvelopesItem;
	}
	
	public final PersistentCheckBoxMenuItem getShowPanEnvelopesItem()
	{
		return showPanEnvelopesItem;
	}
	
	public final PersistentCheckBoxMenuItem getShowDryMixEnvelopesItem()
	{
		return showDryMixEnvelopesItem;
	}
	
	public final PersistentCheckBoxMenuItem getShowWetMixEnvelopesItem()
	{
		return showWetMixEnvelopesItem;
	}
	
	public final PersistentCheckBoxMenuItem getWaveMuteItem()
	{
		return waveMuteItem;
	}
	
	/**
	 * Puts the menu into its transport-running layout. File, Recent, Exit, view-mode and editing
	 * items are disabled; Stop, Pause, Rewind and Fast Forward are enabled; Play, Play Screen,
	 * Play Loop and Record are disabled. These item changes are the same whatever the arguments
	 * are, and only the mode flags depend on them. Items not named here, such as the general zoom
	 * items, Volume, Pan and the effect-insertion items, keep their current state.
	 */
	public final void setTransportState(boolean playing, boolean paused)
	{
		newItem.setEnabled(false);
		openItem.setEnabled(false);
		saveItem.setEnabled(false);
		saveAsItem.setEnabled(false);
		// The Recent submenu and each entry in recentItems are disabled separately; the Empty
		// placeholder is not in recentItems, but disabling recentMenu makes it unreachable.
		recentMenu.setEnabled(false);
		{
			for(int i=0; i<recentItems.size(); i++)
			{
				((JMenuItem)recentItems.get(i)).setEnabled(false);
			}
		}
		exitItem.setEnabled(false);
		singleWaveViewItem.setEnabled(false);
		loopBuildingViewItem.setEnabled(false);
		midiRollViewItem.setEnabled(false);


		// These snapshots must be taken before undoItem is disabled below, or undoWasEnabled would
		// always be false. A second call without undo being re-enabled in between also records
		// false and overwrites the first snapshot. The zoom items are not changed here, so their
		// snapshot equals their current state.
		zoomInHorizontallyWasEnabled = zoomInHorizontallyItem.isEnabled();
		zoomOutHorizontallyWasEnabled = zoomOutHorizontallyItem.isEnabled();
		zoomInVerticallyWasEnabled = zoomInVerticallyItem.isEnabled();
		zoomOutVerticallyWasEnabled = zoomOutVerticallyItem.isEnabled();
		zoomOutFullyWasEnabled = zoomOutFullyItem.isEnabled();

		zoomLeftEndWasEnabled = zoomToLeftEndItem.isEnabled();
		zoomIntoSelectionWasEnabled = zoomIntoSelectionItem.isEnabled();
		zoomRightEndWasEnabled = zoomToRightEndItem.isEnabled();
		
		undoWasEnabled = undoItem.isEnabled();
		
		undoItem.setEnabled(false);
		cutItem.setEnabled(false);
		destroyItem.setEnabled(false);
		mixToFileItem.setEnabled(false);
		outputDeviceItem.setEnabled(false);
		trackRecordItem.setEnabled(false);
		inputDeviceItem.setEnabled(false);
		moveUpItem.setEnabled(false);
		moveDownItem.setEnabled(false);
		insertWaveFromFileItem.setEnabled(false);
		deleteEnvelopePointsItem.setEnabled(false);
		waveAudioFormatItem.setEnabled(false);
		waveFileItem.setEnabled(false);
		loopItem.setEnabled(false);
		makeUniqueItem.setEnabled(false);
		viewSingleWaveItem.setEnabled(false);
		pitchShiftItem.setEnabled(false);
		stretchItem.setEnabled(false);
		reverseItem.setEnabled(false);
		splitStereoWaveItem.setEnabled(false);
		effectMoveUpItem.setEnabled(false);
		effectMoveDownItem.setEnabled(false);
		processItem.setEnabled(false);
		effectRemoveItem.setEnabled(false);
		directoriesItem.setEnabled(false);
		buffersItem.setEnabled(false);
		stopItem.setEnabled(true);
		playItem.setEnabled(false);
		playScreenItem.setEnabled(false);
		playLoopItem.setEnabled(false);
		rewindItem.setEnabled(true);
		fastForwardItem.setEnabled(true);
		pauseItem.setEnabled(true);
		recordItem.setEnabled(false);
	
		// Playing takes precedence over paused: (true, true) gives playingMode true and pausedMode
		// false, and (false, false) gives idleMode true.
		if(playing)
		{
			idleMode = false;
			pausedMode = false;
			playingMode = true;
		}
		else if(paused)
		{
			idleMode = false;
			pausedMode = true;
			playingMode = false;
		}
		// we can't be playing and paused
		else
		{
			idleMode = true;
			pausedMode = false;
			playingMode = false;
		}

		transportChanged = false;
	}
	
	/**
	 * Rebuilds Recent from preferences.recentNames, numbering the entries from 1 and giving every
	 * entry the same listener, so the listener has to tell entries apart by event source, for
	 * example by comparing it with getRecentItem. With an empty list it returns before changing
	 * anything, so the previous entries, or the Empty placeholder on first use, stay in place.
	 */
	public final void populateRecentMenu(Preferences2 preferences, ActionListener listener)
	{
		if(preferences.recentNames.size()<=0) { return; }
		
		// removeAll also removes the Empty placeholder, and nothing here puts it back.
		recentMenu.removeAll();
		recentItems.removeAllElements();
		
		int i;
		String temp = new String();
		for(i=0; i<preferences.recentNames.size(); i++)
		{
			// Each label is the 1-based position, a space and the name: names A and B become "1 A"
			// and "2 B".
			temp = Integer.toString(i+1);
			temp = temp + " ";
			temp = temp + (String)preferences.recentNames.get(i);
			JMenuItem handle = recentMenu.add(temp);
			handle.setFont(Fonts.getFallbackFont());
		
			String mode;
			if(!(mode = System.getProperty("os.name").toLowerCase()).startsWith("mac"))
			{
				// The mnemonic is the first digit of the number, so from the tenth entry on it
				// repeats: "10 ..." gets mnemonic '1', the same as the first entry.
				handle.setMnemonic(Integer.toString(i+1).charAt(0));
			}
			handle.addActionListener(listener);
			// Appending in the same loop keeps recentItems index i aligned with label i+1 and with
			// the entry's position in the menu.
			recentItems.add(handle);
		}

	}
	
	/**
	 * Turns Play Loop and the three selection zoom items on or off together. It does not update
	 * the *WasEnabled snapshots, and a call with true while the transport runs re-enables
	 * playLoopItem, which setTransportState had disabled.
	 */
	public final void setSelectionEnabled(boolean enabled)
	{
		playLoopItem.setEnabled(enabled);
		zoomIntoSelectionItem.setEnabled(enabled);
		zoomToLeftEndItem.setEnabled(enabled);
		zoomToRightEndItem.setEnabled(enabled);
	}
	
}
