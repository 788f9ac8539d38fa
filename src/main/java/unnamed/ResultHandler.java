/*
 * Builds the application menu bar from seven top-level menus, exposing most items as public fields
 * so that other code can attach listeners and enable or disable them. The constructor creates the
 * menus left to right, disables the items that need a selection or active playback, and adds
 * keyboard mnemonics unless os.name starts with mac. populateRecent rebuilds the Recent submenu
 * from saved session names and keeps recentItems aligned with it. setPlaybackState locks most
 * editing items during playback and records which of three playback flags applies.
 * setSelectionEnabled switches the items that act on a selection as one group.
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

public final class ResultHandler extends JMenuBar
{
	// Menus and menu items.
	private JMenu           fileMenu;
	public  JMenuItem       openItem;
	public  JMenuItem       closeItem;
	public  JMenuItem       saveAsItem;
	public  JMenu           recentMenu;
	/**
	 * Placeholder shown until populateRecent first finds saved names; it is disabled so it cannot
	 * be chosen, and the removeAll call in populateRecent drops it.
	 */
	private JMenuItem       emptyRecentItem;
	/**
	 * Holds the entries created by populateRecent in the same order as the saved session names;
	 * getRecentItem indexes into it and setPlaybackState walks it to disable each one.
	 */
	public Vector recentItems;
	public  JMenuItem       exitItem;

	private JMenu           viewMenu;
	public  JMenuItem       multitrackViewItem;
	public  JMenuItem       loopBuildingViewItem;
	public  JMenuItem       midiRollViewItem;
	public  JMenuItem       zoomInItem;
	public  JMenuItem       zoomOutItem;
	public  JMenuItem       zoomOutFullItem;
	public  JMenuItem       zoomLeftItem;
	public  JMenuItem       zoomSelectionItem;
	public  JMenuItem       zoomRightItem;
	public  JMenuItem       markersViewItem;

	private JMenu           sessionMenu;
	public  JMenuItem       undoItem;
	public  JMenuItem       cutItem;
	public  JMenuItem       stopItem;
	public  JMenuItem       playItem;
	public  JMenuItem       pauseItem;
	public  JMenuItem       playScreenItem;
	public  JMenuItem       playLoopItem;
	public  JMenuItem       rewindItem;
	public  JMenuItem       fastForwardItem;
	public  JMenuItem       outputDeviceItem;
	private JMenu           markersMenu;
	public  JMenuItem       propertiesItem;
	public  JMenuItem       addMarkerItem;
	public  JMenuItem       removeMarkerItem;
	public  JMenuItem       tempoItem;

	private JMenu           waveMenu;
	public  JMenuItem       selectItem;
	public  JMenuItem       audioFormatItem;
	public  JMenuItem       frequencyItem;
	public  JMenuItem       wavePropertiesItem;
	public  JMenuItem       waveFileItem;
	public  JMenuItem       pitchShiftItem;
	public  JMenuItem       stretchItem;
	public  JMenuItem       reverseItem;
	public  JMenuItem       splitStereoItem;
	public  JMenuItem       applyEnvelopesItem;
	/**
	 * Checkbox items are declared with their own type so that callers get the checkbox class, not
	 * plain JMenuItem, from the getters below.
	 */
	public  PersistentCheckBoxMenuItem showVolumeEnvelopesItem;
	public  PersistentCheckBoxMenuItem showPanEnvelopesItem;
	public  JMenuItem       deleteEnvelopePointsItem;

	private JMenu           effectsMenu;
	public  JMenuItem       delayItem;
	public  JMenuItem       chorusItem;
	public  JMenuItem       bassChorusItem;
	public  JMenuItem       echoItem;
	public  JMenuItem       bouncingEchoItem;
	public  JMenuItem       simpleReverbItem;
	public  JMenuItem       reverbItem;
	public  JMenuItem       graphicEqItem;
	public  JMenuItem       parametricEqItem;
	public  JMenuItem       notchFilterItem;
	public  JMenuItem       simpleCompressorItem;
	public  JMenuItem       compressorItem;
	public  JMenuItem       limiterItem;
	public  JMenuItem       noiseGateItem;
	public  JMenuItem       moveUpItem;
	public  JMenuItem       moveDownItem;
	public  JMenuItem       timesItem;
	public  JMenuItem       channelItem;
	public  JMenuItem       processItem;
	public  JMenuItem       modifyItem;
	public  JMenuItem       removeEffectItem;
	public  PersistentCheckBoxMenuItem showDryMixEnvelopesItem;
	public  PersistentCheckBoxMenuItem showWetMixEnvelopesItem;

	private JMenu           preferencesMenu;
	public  JMenuItem       directoriesItem;
	public  JMenuItem       buffersItem;
	public  JMenuItem       devicePropertiesItem;
	public  JMenuItem       snapOptionsItem;
	public  JMenuItem       recordingDelayItem;
	public  PersistentCheckBoxMenuItem lightLookItem;

	private JMenu           helpMenu;
	public  JMenuItem       helpItem;
	public  JMenuItem       aboutItem;

	// Public variables.
	public  boolean stoppedState;
	public  boolean pausedState;
	public  boolean playingState;
	/**
	 * Captures undoItem's enabled state just before setPlaybackState disables it, since the item
	 * itself then always reads false.
	 */
	public  boolean undoWasEnabled;

	// Constructor.
	public ResultHandler()
	{
		// One fallback font is fetched once and applied to every menu and item built below,
		// including the Recent and Markers submenus.
		Font fallbackFont = Fonts.getFallbackFont();

		// File menu: Open, Close, Save As, the Recent submenu and Exit, with only Open given an
		// accelerator.
		fileMenu = new JMenu("File");
		fileMenu.setFont(fallbackFont);
		openItem = fileMenu.add("Open");
		// getMenuShortcutKeyMask picks the platform's shortcut modifier, so this is Ctrl+O on most
		// systems and Command+O on macOS.
		openItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,
			Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		openItem.setFont(fallbackFont);
		closeItem = fileMenu.add("Close");
		closeItem.setFont(fallbackFont);
		saveAsItem = fileMenu.add("Save As");
		saveAsItem.setFont(fallbackFont);
		recentMenu = new JMenu("Recent");
		recentMenu.setFont(fallbackFont);
		fileMenu.add(recentMenu);
		// JMenu.add(String) returns the new item, which is why every field below can be assigned
		// directly from the add call.
		emptyRecentItem = recentMenu.add("Empty");
		emptyRecentItem.setFont(fallbackFont);
		emptyRecentItem.setEnabled(false);
		// Starts empty, so getRecentItem returns null for every index until populateRecent adds
		// entries.
		recentItems = new Vector(0);
		exitItem = fileMenu.add("Exit");
		exitItem.setFont(fallbackFont);
		// Each add appends the menu to the bar, so the order of these add calls sets the
		// left-to-right order of the menus.
		add(fileMenu);

		viewMenu = new JMenu("View");
		viewMenu.setFont(fallbackFont);
		multitrackViewItem = viewMenu.add("Multitrack View");
		multitrackViewItem.setFont(fallbackFont);
		loopBuildingViewItem = viewMenu.add("Loop Building View");
		loopBuildingViewItem.setFont(fallbackFont);
		midiRollViewItem = viewMenu.add("MIDI Roll View");
		midiRollViewItem.setFont(fallbackFont);
		viewMenu.addSeparator();
		zoomInItem = viewMenu.add("Zoom In Horizontally");
		zoomInItem.setFont(fallbackFont);
		zoomOutItem = viewMenu.add("Zoom Out Horizontally");
		zoomOutItem.setFont(fallbackFont);
		zoomOutFullItem = viewMenu.add("Zoom Out Fully");
		zoomOutFullItem.setFont(fallbackFont);
		// The three selection zoom items start disabled; setSelectionEnabled turns them on
		// together with Cut and Play Loop.
		zoomLeftItem = viewMenu.add("Zoom To Left End Of Selection");
		zoomLeftItem.setFont(fallbackFont);
		zoomLeftItem.setEnabled(false);
		zoomSelectionItem = viewMenu.add("Zoom Into Selection");
		zoomSelectionItem.setFont(fallbackFont);
		zoomSelectionItem.setEnabled(false);
		zoomRightItem = viewMenu.add("Zoom To Right End Of Selection");
		zoomRightItem.setFont(fallbackFont);
		zoomRightItem.setEnabled(false);
		viewMenu.addSeparator();
		markersViewItem = viewMenu.add("Markers");
		markersViewItem.setFont(fallbackFont);
		add(viewMenu);

		sessionMenu = new JMenu("Session");
		sessionMenu.setFont(fallbackFont);
		// Undo starts disabled with Ctrl or Command+Z; setPlaybackState saves its state in
		// undoWasEnabled before disabling it again.
		undoItem = sessionMenu.add("Undo");
		undoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z,
			Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		undoItem.setFont(fallbackFont);
		undoItem.setEnabled(false);
		// Cut starts disabled because there is no selection yet; setSelectionEnabled and
		// setPlaybackState both change it.
		cutItem = sessionMenu.add("Cut");
		cutItem.setFont(fallbackFont);
		cutItem.setEnabled(false);
		cutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X,
			Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		sessionMenu.addSeparator();
		// Stop and Pause start disabled while Play and its variants start enabled;
		// setPlaybackState reverses this during playback.
		stopItem = sessionMenu.add("Stop");
		stopItem.setFont(fallbackFont);
		stopItem.setEnabled(false);
		playItem = sessionMenu.add("Play");
		playItem.setFont(fallbackFont);
		pauseItem = sessionMenu.add("Pause");
		pauseItem.setFont(fallbackFont);
		pauseItem.setEnabled(false);
		playScreenItem = sessionMenu.add("Play Screen");
		playScreenItem.setFont(fallbackFont);
		playLoopItem = sessionMenu.add("Play Loop");
		playLoopItem.setFont(fallbackFont);
		rewindItem = sessionMenu.add("Rewind To Start");
		rewindItem.setFont(fallbackFont);
		fastForwardItem = sessionMenu.add("Fast Forward To End");
		fastForwardItem.setFont(fallbackFont);
		sessionMenu.addSeparator();
		outputDeviceItem = sessionMenu.add("Output Device");
		outputDeviceItem.setFont(fallbackFont);
		// Markers is a submenu inside Session, so its Properties, Add and Remove items are reached
		// through Session.
		markersMenu = new JMenu("Markers");
		markersMenu.setFont(fallbackFont);
		sessionMenu.add(markersMenu);
		propertiesItem = markersMenu.add("Properties");
		propertiesItem.setFont(fallbackFont);
		addMarkerItem = markersMenu.add("Add");
		addMarkerItem.setFont(fallbackFont);
		removeMarkerItem = markersMenu.add("Remove");
		removeMarkerItem.setFont(fallbackFont);
		// Tempo is added to sessionMenu after the Markers submenu, so it sits at the Session level
		// below Markers.
		tempoItem = sessionMenu.add("Tempo / Time Signature");
		tempoItem.setFont(fallbackFont);
		add(sessionMenu);

		waveMenu = new JMenu("Wave");
		waveMenu.setFont(fallbackFont);
		selectItem = waveMenu.add("Select");
		selectItem.setFont(fallbackFont);
		waveMenu.addSeparator();
		audioFormatItem = waveMenu.add("Audio Format");
		audioFormatItem.setFont(fallbackFont);
		frequencyItem = waveMenu.add("Frequency Content");
		frequencyItem.setFont(fallbackFont);
		wavePropertiesItem = waveMenu.add("Properties");
		wavePropertiesItem.setFont(fallbackFont);
		waveFileItem = waveMenu.add("Wave File");
		waveFileItem.setFont(fallbackFont);
		waveMenu.addSeparator();
		pitchShiftItem = waveMenu.add("Pitch Shift");
		pitchShiftItem.setFont(fallbackFont);
		stretchItem = waveMenu.add("Stretch");
		stretchItem.setFont(fallbackFont);
		reverseItem = waveMenu.add("Reverse");
		reverseItem.setFont(fallbackFont);
		splitStereoItem = waveMenu.add("Split Stereo Wave");
		splitStereoItem.setFont(fallbackFont);
		applyEnvelopesItem = waveMenu.add("Apply Envelopes And Effects");
		applyEnvelopesItem.setFont(fallbackFont);
		waveMenu.addSeparator();
		// Checkbox items are built with new and added with add(JMenuItem), since add(String) only
		// creates plain items.
		showVolumeEnvelopesItem = new PersistentCheckBoxMenuItem("Show Volume Envelopes");
		showVolumeEnvelopesItem.setFont(fallbackFont);
		waveMenu.add(showVolumeEnvelopesItem);
		showPanEnvelopesItem = new PersistentCheckBoxMenuItem("Show Pan Envelopes");
		showPanEnvelopesItem.setFont(fallbackFont);
		waveMenu.add(showPanEnvelopesItem);
		// The separator is added before this item's font is set; font and position do not depend
		// on each other.
		deleteEnvelopePointsItem = waveMenu.add("Delete Envelope Points");
		waveMenu.addSeparator();
		deleteEnvelopePointsItem.setFont(fallbackFont);
		add(waveMenu);

		// Effects menu: items that add an effect, grouped by separators, then items that act on an
		// existing effect, then the two mix envelope checkboxes.
		effectsMenu = new JMenu("Effects");
		effectsMenu.setFont(fallbackFont);
		delayItem = effectsMenu.add("Delay");
		delayItem.setFont(fallbackFont);
		chorusItem = effectsMenu.add("Chorus");
		chorusItem.setFont(fallbackFont);
		bassChorusItem = effectsMenu.add("Bass Chorus");
		bassChorusItem.setFont(fallbackFont);
		echoItem = effectsMenu.add("Echo");
		echoItem.setFont(fallbackFont);
		bouncingEchoItem = effectsMenu.add("Bouncing Echo");
		bouncingEchoItem.setFont(fallbackFont);
		effectsMenu.addSeparator();
		simpleReverbItem = effectsMenu.add("Simple Reverb");
		simpleReverbItem.setFont(fallbackFont);
		reverbItem = effectsMenu.add("Reverb");
		reverbItem.setFont(fallbackFont);
		effectsMenu.addSeparator();
		graphicEqItem = effectsMenu.add("Graphic Equalizer");
		graphicEqItem.setFont(fallbackFont);
		parametricEqItem = effectsMenu.add("Parametric Equalizer");
		parametricEqItem.setFont(fallbackFont);
		notchFilterItem = effectsMenu.add("Notch Filter");
		notchFilterItem.setFont(fallbackFont);
		effectsMenu.addSeparator();
		simpleCompressorItem = effectsMenu.add("Simple Compressor");
		simpleCompressorItem.setFont(fallbackFont);
		compressorItem = effectsMenu.add("Compressor");
		compressorItem.setFont(fallbackFont);
		limiterItem = effectsMenu.add("Limiter");
		limiterItem.setFont(fallbackFont);
		noiseGateItem = effectsMenu.add("Noise Gate");
		noiseGateItem.setFont(fallbackFont);
		effectsMenu.addSeparator();
		moveUpItem = effectsMenu.add("Move Up");
		moveUpItem.setFont(fallbackFont);
		moveDownItem = effectsMenu.add("Move Down");
		moveDownItem.setFont(fallbackFont);
		timesItem = effectsMenu.add("Times");
		timesItem.setFont(fallbackFont);
		channelItem = effectsMenu.add("Channel");
		channelItem.setFont(fallbackFont);
		processItem = effectsMenu.add("Process");
		processItem.setFont(fallbackFont);
		modifyItem = effectsMenu.add("Modify");
		modifyItem.setFont(fallbackFont);
		removeEffectItem = effectsMenu.add("Remove");
		removeEffectItem.setFont(fallbackFont);
		effectsMenu.addSeparator();
		showDryMixEnvelopesItem = new PersistentCheckBoxMenuItem("Show Dry Mix Envelopes");
		showDryMixEnvelopesItem.setFont(fallbackFont);
		effectsMenu.add(showDryMixEnvelopesItem);
		showWetMixEnvelopesItem = new PersistentCheckBoxMenuItem("Show Wet Mix Envelopes");
		showWetMixEnvelopesItem.setFont(fallbackFont);
		effectsMenu.add(showWetMixEnvelopesItem);
		add(effectsMenu);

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
		// The look and feel checkbox is added the same way as the envelope checkboxes, through
		// add(JMenuItem).
		lightLookItem = new PersistentCheckBoxMenuItem("Light Look And Feel");
		lightLookItem.setFont(fallbackFont);
		preferencesMenu.add(lightLookItem);
		add(preferencesMenu);

		helpMenu = new JMenu("Help");
		helpMenu.setFont(fallbackFont);
		helpItem = helpMenu.add("Help");
		helpItem.setFont(fallbackFont);
		aboutItem = helpMenu.add("About");
		aboutItem.setFont(fallbackFont);
		add(helpMenu);

		// os.name is lowercased before the prefix test, so Mac OS X and macos both count as mac
		// and skip every mnemonic below.
		String os = System.getProperty("os.name");
		os = os.toLowerCase();
		if (!(os.startsWith("mac")))
		{
			fileMenu.setMnemonic('F');
			openItem.setMnemonic('O');
			closeItem.setMnemonic('C');
			saveAsItem.setMnemonic('A');
			recentMenu.setMnemonic('R');
			exitItem.setMnemonic('E');
			viewMenu.setMnemonic('V');
			// Letters that are not an item's first letter keep keys apart within a menu, e.g. k
			// for Markers because M is already taken by Multitrack View.
			multitrackViewItem.setMnemonic('M');
			loopBuildingViewItem.setMnemonic('L');
			midiRollViewItem.setMnemonic('r');
			markersViewItem.setMnemonic('k');
			sessionMenu.setMnemonic('S');
			undoItem.setMnemonic('U');
			cutItem.setMnemonic('C');
			stopItem.setMnemonic('S');
			playItem.setMnemonic('P');
			pauseItem.setMnemonic('u');
			playScreenItem.setMnemonic('r');
			playLoopItem.setMnemonic('L');
			rewindItem.setMnemonic('w');
			fastForwardItem.setMnemonic('E');
			outputDeviceItem.setMnemonic('O');
			markersMenu.setMnemonic('M');
			propertiesItem.setMnemonic('P');
			addMarkerItem.setMnemonic('A');
			removeMarkerItem.setMnemonic('R');
			tempoItem.setMnemonic('T');
			waveMenu.setMnemonic('W');
			selectItem.setMnemonic('e');
			audioFormatItem.setMnemonic('A');
			frequencyItem.setMnemonic('C');
			wavePropertiesItem.setMnemonic('o');
			waveFileItem.setMnemonic('F');
			pitchShiftItem.setMnemonic('i');
			stretchItem.setMnemonic('S');
			reverseItem.setMnemonic('R');
			splitStereoItem.setMnemonic('l');
			applyEnvelopesItem.setMnemonic('p');
			deleteEnvelopePointsItem.setMnemonic('D');
			effectsMenu.setMnemonic('E');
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
			limiterItem.setMnemonic('L');
			noiseGateItem.setMnemonic('G');
			preferencesMenu.setMnemonic('P');
			directoriesItem.setMnemonic('D');
			buffersItem.setMnemonic('B');
			devicePropertiesItem.setMnemonic('P');
			snapOptionsItem.setMnemonic('S');
			recordingDelayItem.setMnemonic('R');
			lightLookItem.setMnemonic('L');
			helpMenu.setMnemonic('H');
			helpItem.setMnemonic('H');
			aboutItem.setMnemonic('A');
		}

		// All three playback flags start false; in this class only setPlaybackState sets one of
		// them to true.
		stoppedState = false;
		pausedState  = false;
		playingState = false;
		undoWasEnabled = false;
	}

	// 1. Public methods.

	// 1.1. Miscellaneous
	public final JMenuItem getRecentItem(int pos)
	{
		// Any out-of-range position, including every index before populateRecent has run, returns
		// null rather than throwing.
		if ((pos < 0) || (pos >= recentItems.size()))
		{
			return null;
		}
		return (JMenuItem) recentItems.get(pos);
	}

	public final JMenuItem getZoomInItem()
	{
		return zoomInItem;
	}

	public final JMenuItem getZoomOutItem()
	{
		return zoomOutItem;
	}

	public final JMenuItem getZoomSelectionItem()
	{
		return zoomSelectionItem;
	}

	public final JMenuItem getZoomLeftItem()
	{
		return zoomLeftItem;
	}

	public final JMenuItem getZoomRightItem()
	{
		return zoomRightItem;
	}

	public final JMenuItem getUndoItem()
	{
		return undoItem;
	}

	public final PersistentCheckBoxMenuItem getVolumeEnvelopeItem()
	{
		return showVolumeEnvelopesItem;
	}

	public final PersistentCheckBoxMenuItem getPanEnvelopeItem()
	{
		return showPanEnvelopesItem;
	}

	public final PersistentCheckBoxMenuItem getDryMixEnvelopeItem()
	{
		return showDryMixEnvelopesItem;
	}

	public final PersistentCheckBoxMenuItem getWetMixEnvelopeItem()
	{
		return showWetMixEnvelopesItem;
	}

	// 1.2. Preferences
	public final void populateRecent(Preferences2 applicationSettings,
		ActionListener reoccurringActionListener)
	{
		// With no saved names the menu is left unchanged, so the disabled Empty placeholder or the
		// previous list stays in place.
		if (applicationSettings.recentSessionNames.size() <= 0)
		{
			return;
		}

		// The submenu and recentItems are cleared together so that their indexes stay aligned and
		// repeated calls do not duplicate entries.
		recentMenu.removeAll();
		recentItems.removeAllElements();

		String oneRecentItem = new String();
		JMenuItem anotherRecentItem;
		for (int i = 0; i < applicationSettings.recentSessionNames.size(); ++i)
		{
			// Each label is the 1-based position, a space and the session name, e.g. index 0 with
			// name song gives 1 song.
			oneRecentItem = Integer.toString(i + 1);
			oneRecentItem += " ";
			oneRecentItem += (String) applicationSettings.recentSessionNames.get(i);
			anotherRecentItem = recentMenu.add(oneRecentItem);
			anotherRecentItem.setFont(Fonts.getFallbackFont());
			// The system test is repeated for each entry, matching the constructor's rule of no
			// mnemonics on mac.
			String os = System.getProperty("os.name");
			os = os.toLowerCase();
			if (!(os.startsWith("mac")))
			{
				// Only the first digit of the number becomes the mnemonic: entries 1 to 9 get
				// their own digit, while entry 10 gets 1, the same as entry 1.
				anotherRecentItem.setMnemonic(Integer.toString(i + 1).charAt(0));
			}
			// Every entry gets the same listener passed in by the caller.
			anotherRecentItem.addActionListener(reoccurringActionListener);
			recentItems.add(anotherRecentItem);
		}
	}

	// 1.3. Playback state
	public final void setPlaybackState(boolean playingSelection, boolean playingFromCursorPosition)
	{
		// Disables the file, view-switch, editing, effect-order and directory items one by one for
		// the length of playback; recentMenu and each of its entries are disabled separately.
		openItem.setEnabled(false);
		closeItem.setEnabled(false);
		saveAsItem.setEnabled(false);
		recentMenu.setEnabled(false);
		for (int i = 0; i < recentItems.size(); ++i)
		{
			((JMenuItem) recentItems.get(i)).setEnabled(false);
		}
		exitItem.setEnabled(false);
		multitrackViewItem.setEnabled(false);
		loopBuildingViewItem.setEnabled(false);
		midiRollViewItem.setEnabled(false);
		// This must run before the next line disables Undo, or it would always record false.
		undoWasEnabled = undoItem.isEnabled();
		undoItem.setEnabled(false);
		cutItem.setEnabled(false);
		outputDeviceItem.setEnabled(false);
		selectItem.setEnabled(false);
		audioFormatItem.setEnabled(false);
		pitchShiftItem.setEnabled(false);
		stretchItem.setEnabled(false);
		reverseItem.setEnabled(false);
		splitStereoItem.setEnabled(false);
		applyEnvelopesItem.setEnabled(false);
		deleteEnvelopePointsItem.setEnabled(false);
		moveUpItem.setEnabled(false);
		moveDownItem.setEnabled(false);
		processItem.setEnabled(false);
		removeEffectItem.setEnabled(false);
		directoriesItem.setEnabled(false);
		buffersItem.setEnabled(false);
		// Only Stop, Rewind, Fast Forward and Pause are enabled among the transport controls;
		// Play, Play Screen and Play Loop are disabled.
		stopItem.setEnabled(true);
		playItem.setEnabled(false);
		playScreenItem.setEnabled(false);
		playLoopItem.setEnabled(false);
		rewindItem.setEnabled(true);
		fastForwardItem.setEnabled(true);
		pauseItem.setEnabled(true);
		// playingSelection is checked first, so (true, true) and (true, false) set playingState,
		// (false, true) sets pausedState and (false, false) sets stoppedState.
		if (playingSelection)
		{
			stoppedState = false;
			pausedState  = false;
			playingState = true;
		}
		else if (playingFromCursorPosition)
		{
			stoppedState = false;
			pausedState  = true;
			playingState = false;
		}
		else
		{
			stoppedState = true;
			pausedState  = false;
			playingState = false;
		}
	}

	/**
	 * Switches Cut, Play Loop and the three selection zoom items together; the constructor
	 * disables Cut and the zooms while Play Loop starts enabled.
	 */
	public final void setSelectionEnabled(boolean enable)
	{
		cutItem.setEnabled(enable);
		playLoopItem.setEnabled(enable);
		zoomSelectionItem.setEnabled(enable);
		zoomLeftItem.setEnabled(enable);
		zoomRightItem.setEnabled(enable);
	}
}
