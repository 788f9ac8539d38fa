/*
 * Ties the multitrack view together: it builds the engine, the lane editor and the strip mixer,
 * puts strips and lanes side by side, and listens to the menu items, strip buttons and a playback
 * timer. actionPerformed passes each event first to effectItem, then to waveItem, then to its own
 * branches, and a source one of them claims goes no further. Playback runs through play, a 50 ms
 * timer tick that moves the playhead, and stop, which also turns a recording into blocks and
 * restores the idle controls. Edits clear CurvePoint.sessionSaved, and the session is one object
 * stream whose part order write and openSession share.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import javax.sound.sampled.Mixer;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** The Multitrack view's controller (view 0): the track strips beside the timeline, the
 * view's menu bar, the transport bar's buttons, playback with its timer, and the session file. */
public final class WavePanel implements AudioEngine, MessageListener, ActionListener, MouseListener, ChangeListener, MuteSoloTarget
{
	/**
	 * Holds the timeline: lanes (trackPanels), playhead, ruler and the pixel selection
	 * pressX..dragX that this class reads and resets.
	 */
	public WaveEditorDialog editor;
	public TrackMixerDialog2 mixer;
	/**
	 * Its track order must match editor.trackPanels and mixer.tracks; moveTrack keeps the three in
	 * step.
	 */
	public AudioEngine2 engine;
	public MainMenuBar3 menu;
	/**
	 * The shared CurvePoint.store, also read for buffer sizes, the project directory, recent files
	 * and the countdown before recording.
	 */
	public Preferences2 prefs;
	/** The view's content: the track strips (left) and the timeline side by side. */
	public JSplitPane content;
	/** The session file, null until the session is saved or opened. */
	public File sessionFile;
	/**
	 * The toolbars and clock this class enables, disables and feeds with times in milliseconds.
	 */
	private TransportDialog transport;
	/**
	 * Fires actionPerformed every 50 ms during playback; update() does nothing while this is still
	 * null, which is only before the constructor creates it.
	 */
	private Timer timer;
	/**
	 * Playhead time of the last play started from idle; stop returns the playhead here, and a
	 * resume after pause keeps it.
	 */
	private double playStart;
	/**
	 * Mouse listeners given to every block this view creates (imported, cut, loaded or recorded):
	 * the editor first, then this view.
	 */
	private MouseListener[] clipListeners;
	/**
	 * Only the editor handles block drags; finishRecording adds just this first entry.
	 */
	private MouseMotionListener[] clipMotionListeners;

	/**
	 * Order matters: the shared statics are set before the engine and editor are built, listeners
	 * are attached once every component exists, and the timer exists before setSelectedTrack and
	 * setIdleState call update().
	 */
	public WavePanel(TransportDialog transport)
	{
		this.transport = transport;
		// Publishes this view and a fresh declined-missing-files list through CurvePoint's static
		// fields.
		prefs = CurvePoint.store;
		CurvePoint.multitrackView = this;
		CurvePoint.declinedMissingFiles = new Vector();
		// The engine receives this view as its callback object.
		engine = new AudioEngine2(UiDefaults.multitrackTrackCount, this);
		menu = new MainMenuBar3();
		editor = new WaveEditorDialog(this, menu, engine, prefs, this);
		mixer = new TrackMixerDialog2(engine);
		// The strip pane goes left and the editor's pane right; both are content panes of dialogs,
		// reused inside one split pane.
		content = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, mixer.getContentPane(), editor.getContentPane());
		JComponent strips = (JComponent) mixer.getContentPane();
		// Fixes the strip column's preferred width at 250 pixels while keeping its own preferred
		// height.
		strips.setPreferredSize(new Dimension(250, strips.getPreferredSize().height));
		((JViewport) editor.trackContainer.getParent()).addChangeListener(this);
		clipListeners = new MouseListener[] { editor, this };
		clipMotionListeners = new MouseMotionListener[] { editor };

		// Every item here is answered by actionPerformed; an item left out of this list gets no
		// handler from this view.
		JMenuItem[] items = { menu.newItem, menu.openItem, menu.saveItem, menu.saveAsItem,
			menu.zoomInHorizontallyItem, menu.zoomOutHorizontallyItem, menu.zoomInVerticallyItem,
			menu.zoomOutVerticallyItem, menu.zoomOutFullyItem, menu.zoomToLeftEndItem, menu.zoomIntoSelectionItem,
			menu.zoomToRightEndItem, menu.markersItem, menu.undoItem, menu.stopItem, menu.playItem, menu.pauseItem,
			menu.playScreenItem, menu.playLoopItem, menu.rewindItem, menu.fastForwardItem, menu.mixToFileItem,
			menu.audioFormatItem, menu.outputDeviceItem, menu.markerPropertiesItem, menu.addMarkerItem,
			menu.removeMarkerItem, menu.tempoTimeSignatureItem, menu.volumeItem, menu.panItem, menu.muteItem,
			menu.soloItem, menu.moveUpItem, menu.moveDownItem, menu.insertWaveFromFileItem,
			menu.showVolumeEnvelopesItem, menu.showPanEnvelopesItem, menu.deleteEnvelopePointsItem,
			menu.delayItem, menu.chorusItem, menu.bassChorusItem, menu.echoItem, menu.bouncingEchoItem, menu.simpleReverbItem,
			menu.reverbItem, menu.graphicEqualizerItem, menu.parametricEqualizerItem, menu.notchFilterItem,
			menu.simpleCompressorItem, menu.compressorItem, menu.sideChainedCompressorItem, menu.limiterItem, menu.noiseGateItem,
			menu.effectMoveUpItem, menu.effectMoveDownItem, menu.timesItem, menu.processItem, menu.modifyItem,
			menu.effectRemoveItem, menu.dryMixItem, menu.wetMixItem, menu.showDryMixEnvelopesItem, menu.showWetMixEnvelopesItem,
			menu.cutItem, menu.destroyItem, menu.recordItem, menu.trackRecordItem, menu.inputDeviceItem,
			menu.waveAudioFormatItem, menu.frequencyContentItem, menu.wavePropertiesItem, menu.blockPositionItem,
			menu.waveFileItem, menu.waveMuteItem, menu.loopItem, menu.makeUniqueItem, menu.viewSingleWaveItem,
			menu.reverseItem, menu.splitStereoWaveItem };
		for (int i = 0; i < items.length; i++)
			items[i].addActionListener(this);
		// Registered apart from the list but handled like the other Wave items in waveItem.
		menu.pitchShiftItem.addActionListener(this);
		menu.stretchItem.addActionListener(this);
		// Each strip's record-arm and input buttons, answered in waveItem.
		for (int i = 0; i < UiDefaults.multitrackTrackCount; i++) {
			mixer.tracks[i].recordButton.addActionListener(this);
			mixer.tracks[i].inButton.addActionListener(this);
		}
		CurvePoint.undoManager.addMenuItem(menu.undoItem);
		// The recent-files submenu is built with this view passed in; actionPerformed matches its
		// items by position in prefs.recentPaths.
		menu.populateRecentMenu(prefs, this);

		// Strip buttons reach actionPerformed, effectItem or waveItem; the mouse listeners on
		// strips, lanes and the lane container let mouseClicked select a track and mouseReleased
		// refresh the transport's times.
		for (int i = 0; i < UiDefaults.multitrackTrackCount; i++) {
			mixer.tracks[i].muteButton.addActionListener(this);
			mixer.tracks[i].soloButton.addActionListener(this);
			mixer.tracks[i].volumeEnvelopeButton.addActionListener(this);
			mixer.tracks[i].panEnvelopeButton.addActionListener(this);
			mixer.tracks[i].dryEnvelopeButton.addActionListener(this);
			mixer.tracks[i].wetEnvelopeButton.addActionListener(this);
			mixer.tracks[i].modifyButton.addActionListener(this);
			mixer.tracks[i].effectList.addActionListener(this);
			mixer.tracks[i].addMouseListener(this);
			editor.trackPanels[i].addMouseListener(this);
		}
		editor.trackContainer.addMouseListener(this);

		// the arrow keys move the playhead, with Shift they stretch the selection
		JComponent keys = (JComponent) editor.getContentPane();
		// WHEN_IN_FOCUSED_WINDOW makes these keys work whichever child of the window holds focus.
		keys.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "playheadRight");
		keys.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "playheadLeft");
		keys.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.SHIFT_DOWN_MASK), "selectRight");
		keys.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.SHIFT_DOWN_MASK), "selectLeft");
		// Each action object is given this view to act on.
		keys.getActionMap().put("playheadRight", new PlayAltAction(this));
		keys.getActionMap().put("playheadLeft", new StopAltAction(this));
		keys.getActionMap().put("selectRight", new LoopOnAltAction(this));
		keys.getActionMap().put("selectLeft", new LoopOffAltAction(this));

		// One tick every 50 ms, about twenty playhead updates per second; actionPerformed tells
		// ticks apart by their source.
		timer = new Timer(50, this);
		setSelectedTrack(0);
		// Marked idle first so setIdleState skips restoring the saved Undo and Zoom Out Fully
		// states, which only applies when leaving playback.
		menu.idleMode = true;
		setIdleState();
	}

	// ---- callbacks of the view's classes

	/** Selects a track: its lane is drawn darker and the Track menu shows its state. */
	public final void setSelectedTrack(int index)
	{
		// Only the chosen lane is drawn dark; every other lane is switched back.
		editor.currentTrack = index;
		for (int i = 0; i < UiDefaults.multitrackTrackCount; i++)
			editor.trackPanels[i].setDarkMode(i == index);
		refreshTrack(index);
	}

	/** Shows a track's state again after an edit. */
	public final void refreshTrack(int index)
	{
		// The Track menu's check items mirror only the selected track; other tracks are just
		// repainted.
		if (index == editor.currentTrack) {
			menu.muteItem.setState(mixer.tracks[index].mute);
			menu.soloItem.setState(mixer.tracks[index].solo);
			menu.showVolumeEnvelopesItem.setState(editor.trackPanels[index].yellowEnabled);
			menu.showPanEnvelopesItem.setState(editor.trackPanels[index].blueEnabled);
			menu.trackRecordItem.setState(mixer.tracks[index].recording);
			menu.showDryMixEnvelopesItem.setState(editor.trackPanels[index].redEnabled);
			menu.showWetMixEnvelopesItem.setState(editor.trackPanels[index].greenEnabled);
		}
		editor.trackPanels[index].repaint();
		mixer.tracks[index].repaint();
	}

	@Override
	public final void update()
	{
		// While playing, updatePosition owns the playhead and clock, so this returns before
		// touching them.
		if (timer == null || engine.playing)
			return;
		// A selection exists when the press and drag pixels differ; the three zoom-to buttons and
		// loop follow it.
		menu.setSelectionEnabled(editor.pressX != editor.dragX);
		transport.buttonPanel.setLoopEnabled(editor.pressX != editor.dragX);
		transport.transportPanel.secondPanelButton1.setEnabled(editor.pressX != editor.dragX);
		transport.transportPanel.secondPanelButton2.setEnabled(editor.pressX != editor.dragX);
		transport.transportPanel.secondPanelButton3.setEnabled(editor.pressX != editor.dragX);
		// Seconds become milliseconds in order, since a drag can go either way: start 3.2 s and
		// end 1.5 s give A = 1500, B = 3200 and a length of 1700.
		long a = (long) (Math.min(editor.getStartTime(), editor.getEndTime()) * 1000);
		long b = (long) (Math.max(editor.getStartTime(), editor.getEndTime()) * 1000);
		transport.setMarkerA(a);
		transport.setMarkerB(b);
		transport.setCursor(b - a);
		// The visible lane area in pixels becomes times: x = 600 and width 1000 at 100 px/s give
		// position 6000 ms, end 16000 ms and span 10000 ms.
		Rectangle view = editor.trackContainer.getVisibleRect();
		transport.setPosition((long) (view.x / Settings2.wavePixelsPerSecond * 1000));
		transport.setEnd((long) ((view.x + view.width) / Settings2.wavePixelsPerSecond * 1000));
		transport.setLoop((long) (view.width / Settings2.wavePixelsPerSecond * 1000));
		transport.setStart(0);
		// Remaining and length both show the editor's latest end time.
		transport.setRemaining((long) (editor.getMaxEnd() * 1000));
		transport.setLength((long) (editor.getMaxEnd() * 1000));
		// The playhead's time is shown as elapsed only while the timer is stopped.
		if (!timer.isRunning())
			transport.setElapsedTime(editor.playhead.value);
	}

	@Override
	public final void refresh()
	{
		// Every lane lays out its blocks again, since zoom, moves and loads change their pixel
		// positions.
		for (int i = 0; i < UiDefaults.multitrackTrackCount; i++) {
			editor.trackPanels[i].layoutWaves();
			mixer.tracks[i].repaint();
		}
		// Puts the playhead back in front of the re-laid-out blocks in the lane container.
		editor.trackContainer.moveToFront(editor.playhead);
		editor.getContentPane().validate();
		editor.getContentPane().repaint();
		mixer.getContentPane().validate();
		mixer.getContentPane().repaint();
		// Ends by syncing the Track menu for the selected track and the transport through update.
		refreshTrack(editor.currentTrack);
		update();
	}

	@Override
	public final void refreshPlayback()
	{
		updatePosition();
	}

	/** Moves the playhead and the clock to where playback is, and feeds the track meters. */
	@Override
	public final void updatePosition()
	{
		// A paused engine leaves the playhead and clock where they stopped.
		if (engine.paused)
			return;
		// Playback time in seconds is the start plus the engine's microseconds past its offset:
		// start 10.0 s, position 3,500,000 and offset 500,000 give 13.0 s.
		double time = engine.startTime + (engine.getPositionMicros() - engine.playbackOffset) / 1000000.0;
		editor.playhead.setValue(time);
		editor.playhead.revalidate();
		editor.playhead.repaint();
		transport.setElapsedTime(time);
		// The meters get the same time the playhead shows.
		mixer.updateMeters(time, engine);
	}

	@Override
	public final void finish()
	{
		refresh();
	}

	@Override
	public final void onMessage(String message)
	{
		// A null message shows nothing; any other appears as an error dialog over the main frame.
		if (message != null)
			JOptionPane.showMessageDialog(CurvePoint.frame, message, "Error", JOptionPane.ERROR_MESSAGE);
	}

	// ---- menu items, buttons, timer

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		Object s = e.getSource();
		TransportToolBar2 t = transport.buttonPanel;
		TransportToolBar z = transport.transportPanel;
		PointerToolBar p = transport.levelPanel;
		// The selected track at the time of the event is the target of every Track and Effect
		// item.
		int track = editor.currentTrack;
		// Effect items are tried first, then Wave items; each returns true once it has handled the
		// source, which ends the dispatch.
		if (effectItem(s, track))
			return;
		if (waveItem(s, track))
			return;
		// While playing, a tick moves the playhead; a tick after the engine has stopped playing
		// calls stop to restore the idle controls.
		if (s == timer) {
			if (engine.playing)
				updatePosition();
			else
				stop();
		} else if (s == menu.newItem) {
			// askToSave returns false on Cancel or a failed save, leaving the current session as
			// it is.
			if (askToSave())
				newSession();
		} else if (s == menu.openItem) {
			if (askToSave())
				openSession(null);
		} else if (s == menu.saveItem) {
			save();
		} else if (s == menu.saveAsItem) {
			saveAs();
		} else if (s == menu.zoomInHorizontallyItem || s == z.firstPanelButton1) {
			zoomHorizontally(0, true);
		} else if (s == menu.zoomOutHorizontallyItem || s == z.firstPanelButton2) {
			zoomHorizontally(0, false);
		} else if (s == menu.zoomInVerticallyItem || s == z.firstPanelButton4) {
			zoomVertically(true);
		} else if (s == menu.zoomOutVerticallyItem || s == z.secondPanelButton4) {
			zoomVertically(false);
		} else if (s == menu.zoomOutFullyItem || s == z.firstPanelButton3) {
			editor.applyPendingOffsets();
			// Fits the whole session into the visible width within 1..500000 px/s: 1200 px over 60
			// s gives 20 px/s, and an empty session divides by 1 s, giving 1200.
			Settings2.wavePixelsPerSecond = Math.max(1.0, Math.min(500000.0,
				editor.trackContainer.getVisibleRect().width / Math.max(editor.getMaxEnd(), 1.0)));
			editor.zoom(0, false);
			setZoomButtons();
		} else if (s == menu.zoomToLeftEndItem || s == z.secondPanelButton1) {
			// These three also zoom in by 1.5; the first argument tells editor.zoom where to
			// anchor (1, 2 or 3, against 0 for plain zoom).
			zoomHorizontally(1, true);
		} else if (s == menu.zoomIntoSelectionItem || s == z.secondPanelButton2) {
			zoomHorizontally(2, true);
		} else if (s == menu.zoomToRightEndItem || s == z.secondPanelButton3) {
			zoomHorizontally(3, true);
		} else if (s == menu.markersItem) {
			editor.ruler.editMarkerList();
		} else if (s == menu.undoItem) {
			// Undoes the newest record of type 0, the type this view stores every undo with.
			CurvePoint.undoManager.undo((byte) 0, null);
			CurvePoint.sessionSaved = false;
			refresh();
		} else if (s == menu.stopItem || s == t.stopButton) {
			stop();
		} else if (s == menu.playItem || s == t.playButton) {
			// Plain play: end 0, no length override and no loop.
			play(0, false, false, false);
		} else if (s == menu.pauseItem || s == t.pauseButton) {
			// Pause only flags the engine; the next play sees the flag and keeps playStart instead
			// of starting again from the playhead.
			engine.paused = true;
			t.updateButtonStates();
			menu.playItem.setEnabled(true);
		} else if (s == menu.playScreenItem || s == t.playScreenButton) {
			// Plays from the playhead to the right edge of the visible area: x = 2000 and width
			// 1000 at 100 px/s stop at 30 s.
			Rectangle view = editor.trackContainer.getVisibleRect();
			play((view.x + view.width) / Settings2.wavePixelsPerSecond, true, false, false);
		} else if (s == menu.playLoopItem || s == t.playLoopButton) {
			// The playhead goes to the earlier selection edge first because play starts from it;
			// the later edge is the loop's end.
			editor.playhead.setValue(Math.min(editor.getStartTime(), editor.getEndTime()));
			play(Math.max(editor.getStartTime(), editor.getEndTime()), true, true, false);
		} else if (s == menu.rewindItem || s == t.rewindEndButton) {
			// While playing the engine jumps; when idle, the playhead moves to 0 s and the
			// selection collapses onto it.
			if (engine.playing)
				engine.rewindToStartPosition();
			else
				movePlayhead(0.0);
		} else if (s == menu.fastForwardItem || s == t.fastForwardEndButton) {
			if (engine.playing)
				engine.skipToEndPosition();
			else
				movePlayhead(editor.getMaxEnd());
		} else if (s == menu.mixToFileItem) {
			mixToFile();
		} else if (s == menu.audioFormatItem) {
			// The second argument is true only when the session's end time is 0 or less.
			AudioFormatDialog dialog = new AudioFormatDialog(engine.format, editor.getMaxEnd() <= 0.0);
			dialog.setLocationRelativeTo(CurvePoint.frame);
			dialog.setModal(true);
			dialog.setVisible(true);
			if (dialog.confirmed) {
				// Buffers are allocated again after the format changes, with the channel count and
				// sizes from the preferences.
				engine.setFormat(dialog.format);
				engine.allocateBuffers(prefs.channelCount, prefs.bufferSize, prefs.readBufferSize);
				CurvePoint.sessionSaved = false;
			}
		} else if (s == menu.outputDeviceItem) {
			Mixer.Info[] mixers = AudioEngine2.getOutputMixers();
			// No output mixers: an error message and nothing else changes.
			if (mixers == null || mixers.length == 0) {
				JOptionPane.showMessageDialog(CurvePoint.frame, "The sampled audio system may not be available", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			MixerSelectDialog2 dialog = new MixerSelectDialog2(mixers, engine.outputDevice.mixerInfo, false);
			dialog.setLocationRelativeTo(CurvePoint.frame);
			dialog.setModal(true);
			dialog.setVisible(true);
			if (dialog.isConfirmed()) {
				// The chosen index selects the mixer info and is also stored as the device's
				// position.
				engine.outputDevice.setMixerInfo(mixers[dialog.getSelectedIndex()]);
				engine.outputDevice.setPosition(dialog.getSelectedIndex());
				CurvePoint.sessionSaved = false;
			}
		} else if (s == menu.markerPropertiesItem) {
			editor.ruler.editSelectedMarker();
		} else if (s == menu.addMarkerItem) {
			editor.ruler.addMarker();
		} else if (s == menu.removeMarkerItem) {
			editor.ruler.removeSelectedMarker();
		} else if (s == menu.tempoTimeSignatureItem) {
			SettingsDialog dialog = new SettingsDialog(false, editor.zoomBar.settings, false, false);
			dialog.setLocationRelativeTo(CurvePoint.frame);
			dialog.setModal(true);
			dialog.setVisible(true);
			if (dialog.isAccepted()) {
				editor.zoomBar.settings = dialog.getSettings();
				editor.zoomBar.repaint();
				CurvePoint.sessionSaved = false;
			}
		} else if (s == menu.volumeItem) {
			mixer.adjustVolume(track);
		} else if (s == menu.panItem) {
			mixer.adjustPan(track);
		} else if (s == menu.muteItem) {
			// The undo record is stored before the change; muteTrack only flips the state, so a
			// second call restores it.
			CurvePoint.undoManager.storeUndo(new Object[] { new MuteTrackAction(this, track) }, "Undo Track Mute", (byte) 0, null);
			muteTrack(track);
		} else if (s == menu.soloItem) {
			CurvePoint.undoManager.storeUndo(new Object[] { new SoloTrackAction(this, track) }, "Undo Track Solo", (byte) 0, null);
			soloTrack(track);
		} else if (s == menu.moveUpItem) {
			// One place up or down; moveTrack asks the engine first and does nothing if it
			// refuses.
			moveTrack(track, track - 1);
		} else if (s == menu.moveDownItem) {
			moveTrack(track, track + 1);
		} else if (s == menu.insertWaveFromFileItem) {
			// Imports a file as a block at the playhead; a null result leaves the saved flag as it
			// was.
			if (editor.trackPanels[track].importWave(editor.playhead.value, clipListeners, clipMotionListeners, prefs,
				engine.format.getSampleRate(), engine.format.getSampleSizeInBits()) != null) {
				CurvePoint.sessionSaved = false;
				refresh();
			}
		} else if (s == menu.showVolumeEnvelopesItem) {
			// A menu check item has already flipped when the event arrives, so its new state is
			// applied; the strip buttons below flip the lane's flag instead.
			showEnvelope(track, true, menu.showVolumeEnvelopesItem.isSelected());
		} else if (s == menu.showPanEnvelopesItem) {
			showEnvelope(track, false, menu.showPanEnvelopesItem.isSelected());
		} else if (s == menu.deleteEnvelopePointsItem) {
			// Only a true result, meaning points were deleted in the selected time span, marks the
			// session unsaved.
			if (editor.trackPanels[track].deleteEnvelopePoints(Math.min(editor.getStartTime(), editor.getEndTime()),
				Math.max(editor.getStartTime(), editor.getEndTime())))
				CurvePoint.sessionSaved = false;
		} else if (s == p.pointButton) {
			// Each pointer button switches the editor's mode, then the toolbar's own look.
			editor.setModeNormal();
			p.updateAfterPoint();
		} else if (s == p.selectButton) {
			editor.setModeSelect();
			p.updateAfterSelect();
		} else if (s == p.moveButton) {
			editor.setModeDraw();
			p.updateAfterMove();
		} else if (s == p.drawButton) {
			editor.setModeCut();
			p.updateAfterDraw();
		} else {
			// A strip control runs the matching strip's branch and then returns; strips that don't
			// match are skipped with continue.
			for (int i = 0; i < UiDefaults.multitrackTrackCount; i++) {
				TrackPanel2 strip = mixer.tracks[i];
				if (s == strip.muteButton) {
					CurvePoint.undoManager.storeUndo(new Object[] { new MuteTrackAction(this, i) }, "Undo Track Mute", (byte) 0, null);
					muteTrack(i);
				} else if (s == strip.soloButton) {
					CurvePoint.undoManager.storeUndo(new Object[] { new SoloTrackAction(this, i) }, "Undo Track Solo", (byte) 0, null);
					soloTrack(i);
				} else if (s == strip.volumeEnvelopeButton) {
					showEnvelope(i, true, !editor.trackPanels[i].yellowEnabled);
				} else if (s == strip.panEnvelopeButton) {
					showEnvelope(i, false, !editor.trackPanels[i].blueEnabled);
				} else {
					continue;
				}
				return;
			}
			// Recent-file items are matched by index, so item i opens entry i of prefs.recentPaths
			// once the save question allows it.
			for (int i = 0; i < prefs.recentPaths.size(); i++) {
				if (s == menu.getRecentItem(i)) {
					if (askToSave())
						openSession(new File((String) prefs.recentPaths.get(i)));
					return;
				}
			}
		}
	}

	/** The rewind and fast forward buttons jump while they are held; the strips and the bars above the lanes scroll with them. */
	@Override
	public final void stateChanged(ChangeEvent e)
	{
		// Held rewind or fast forward: the engine is told whether the button model is pressed, so
		// it seeks only while the button is held.
		if (e.getSource() == transport.buttonPanel.rewindButton.getModel()) {
			engine.setRewind(transport.buttonPanel.rewindButton.getModel().isPressed());
		} else if (e.getSource() == transport.buttonPanel.fastForwardButton.getModel()) {
			engine.setFastForward(transport.buttonPanel.fastForwardButton.getModel().isPressed());
		} else {
			// Any other source is taken as the lanes' viewport, and the strips follow its vertical
			// scroll.
			Point lanes = ((JViewport) editor.trackContainer.getParent()).getViewPosition();
			((JViewport) mixer.getLayeredPane().getParent()).setViewPosition(new Point(0, lanes.y));
			// The three bars above the lanes get the scroll in seconds: x = 500 at 50 px/s gives
			// an offset of 10 s.
			editor.ruler.offset = editor.scaleBar.offset = editor.zoomBar.offset = lanes.x / Settings2.wavePixelsPerSecond;
			editor.ruler.revalidate();
			editor.ruler.repaint();
			editor.scaleBar.repaint();
			editor.zoomBar.repaint();
		}
	}

	/** A click on a strip selects its track; a click on the timeline shows the new times. */
	@Override
	public final void mouseClicked(MouseEvent e)
	{
		// A click on a strip selects its track; every click ends with update, for a new selection
		// or playhead time.
		for (int i = 0; i < UiDefaults.multitrackTrackCount; i++)
			if (e.getSource() == mixer.tracks[i])
				setSelectedTrack(i);
		update();
	}

	public final void mousePressed(MouseEvent e) { }
	public final void mouseReleased(MouseEvent e)
	{
		// After a drag on the timeline the transport shows the new selection.
		update();
	}
	public final void mouseEntered(MouseEvent e) { }
	public final void mouseExited(MouseEvent e) { }

	// ---- transport

	private void play(double end, boolean overrideLength, boolean loop, boolean loopPlayback)
	{
		// Only a start from idle records the playhead as playStart and the engine's start; a
		// resume after pause goes on from where the engine paused.
		if (!engine.paused) {
			playStart = editor.playhead.value;
			engine.setStartTime(playStart);
		}
		// A refused start leaves every control as it was.
		if (!engine.play(end, overrideLength, loop, loopPlayback))
			return;
		menu.setTransportState(true, false);
		// The play-screen state is set only for an override without loop, which is Play to end of
		// screen.
		transport.buttonPanel.setPlayingState(loop, overrideLength && !loop);
		transport.transportPanel.setPanelButtonsEnabled(false);
		transport.levelPanel.disableAll();
		// Starts the ticks that drive updatePosition and catch the end of playback.
		timer.start();
	}

	/** Stops playback (also when it ended by itself) and gives the idle controls back. */
	public final void stop()
	{
		// The timer is stopped first so no later tick calls stop again.
		timer.stop();
		// Idle and not playing: nothing to stop, and the playhead stays where it is.
		if (!engine.playing && menu.idleMode)
			return;
		// Engine first, then the recorded files become blocks, the strips are enabled, the
		// playhead returns to playStart and the controls go idle.
		engine.stop();
		finishRecording();
		mixer.enableTracks();
		movePlayhead(playStart);
		setIdleState();
	}

	/** The controls of the idle transport: what setTransportState greyed comes back. */
	public final void setIdleState()
	{
		// Everything that playback greys out comes back enabled here.
		JMenuItem[] items = { menu.newItem, menu.openItem, menu.saveItem, menu.saveAsItem, menu.recentMenu,
			menu.exitItem, menu.singleWaveViewItem, menu.loopBuildingViewItem, menu.midiRollViewItem, menu.cutItem,
			menu.destroyItem, menu.mixToFileItem, menu.outputDeviceItem, menu.trackRecordItem, menu.inputDeviceItem,
			menu.moveUpItem, menu.moveDownItem, menu.insertWaveFromFileItem, menu.deleteEnvelopePointsItem,
			menu.waveAudioFormatItem, menu.waveFileItem, menu.loopItem, menu.makeUniqueItem, menu.viewSingleWaveItem,
			menu.pitchShiftItem, menu.stretchItem, menu.reverseItem, menu.splitStereoWaveItem, menu.effectMoveUpItem,
			menu.effectMoveDownItem, menu.processItem, menu.effectRemoveItem, menu.directoriesItem,
			menu.buffersItem, menu.playItem, menu.playScreenItem, menu.recordItem };
		for (int i = 0; i < items.length; i++)
			items[i].setEnabled(true);
		// The recent-file entries are enabled one by one as well as their submenu.
		for (int i = 0; i < menu.recentMenu.getItemCount(); i++)
			menu.recentMenu.getItem(i).setEnabled(true);
		// Leaving playback, Undo and Zoom Out Fully get back the states saved in the menu rather
		// than simply being enabled.
		if (!menu.idleMode) {
			menu.undoItem.setEnabled(menu.undoWasEnabled);
			menu.zoomOutFullyItem.setEnabled(menu.zoomOutFullyWasEnabled);
		}
		// Idle transport: stop and pause are off, as are the held rewind and fast forward buttons;
		// play, play screen, the jump-to-end buttons and record are on.
		menu.stopItem.setEnabled(false);
		menu.pauseItem.setEnabled(false);
		menu.rewindItem.setEnabled(true);
		menu.fastForwardItem.setEnabled(true);
		menu.idleMode = true;
		menu.pausedMode = false;
		menu.playingMode = false;
		TransportToolBar2 t = transport.buttonPanel;
		t.stopButton.setEnabled(false);
		t.playButton.setEnabled(true);
		t.playScreenButton.setEnabled(true);
		t.rewindEndButton.setEnabled(true);
		t.rewindButton.setEnabled(false);
		t.fastForwardButton.setEnabled(false);
		t.fastForwardEndButton.setEnabled(true);
		t.pauseButton.setEnabled(false);
		t.recordButton.setEnabled(true);
		transport.levelPanel.setDefaultMode();
		// Restores the pointer toolbar from editMode.state: 1, 2 and 3 pick the select, move and
		// draw looks, and any other value keeps the default.
		if (editor.editMode.state == 1)
			transport.levelPanel.updateAfterSelect();
		else if (editor.editMode.state == 2)
			transport.levelPanel.updateAfterMove();
		else if (editor.editMode.state == 3)
			transport.levelPanel.updateAfterDraw();
		// setZoomButtons also calls update, so the transport is refreshed twice here.
		setZoomButtons();
		update();
	}

	private void setZoomButtons()
	{
		// All panel buttons are enabled first, then those whose next step would pass a limit are
		// turned off: 1..500000 px/s across and 30..1000 px of track height.
		TransportToolBar z = transport.transportPanel;
		z.setPanelButtonsEnabled(true);
		z.firstPanelButton1.setEnabled(Settings2.wavePixelsPerSecond < 500000.0);
		z.firstPanelButton2.setEnabled(Settings2.wavePixelsPerSecond > 1.0);
		z.firstPanelButton4.setEnabled(Settings2.trackHeight < 1000);
		z.secondPanelButton4.setEnabled(Settings2.trackHeight > 30);
		menu.zoomInHorizontallyItem.setEnabled(Settings2.wavePixelsPerSecond < 500000.0);
		menu.zoomOutHorizontallyItem.setEnabled(Settings2.wavePixelsPerSecond > 1.0);
		menu.zoomInVerticallyItem.setEnabled(Settings2.trackHeight < 1000);
		menu.zoomOutVerticallyItem.setEnabled(Settings2.trackHeight > 30);
		update();
	}

	private void movePlayhead(double time)
	{
		// Moving the playhead also collapses the selection onto it, so update then sees no
		// selection.
		editor.playhead.setValue(time);
		editor.pressX = editor.dragX = editor.playhead.getPixelPosition();
		editor.trackContainer.moveToFront(editor.playhead);
		editor.playhead.revalidate();
		editor.playhead.repaint();
		// The clock shows the new time at once, without waiting for update.
		transport.setElapsedTime(time);
	}

	// ---- view

	private void zoomHorizontally(int centre, boolean in)
	{
		// Steps by a factor of 1.5 within 1..500000 px/s: 400 becomes 600 in and about 266.7 out,
		// and 400000 in stops at 500000.
		Settings2.wavePixelsPerSecond = in ? Math.min(Settings2.wavePixelsPerSecond * 1.5, 500000.0) : Math.max(Settings2.wavePixelsPerSecond / 1.5, 1.0);
		editor.zoom(centre, in);
		setZoomButtons();
	}

	private void zoomVertically(boolean in)
	{
		// Steps the track height by 3/2 or 2/3 within 30..1000: 100 becomes 150, 150 becomes 100,
		// and 40 zoomed out stops at 30.
		Settings2.trackHeight = in ? Math.min(Settings2.trackHeight * 3 / 2, 1000) : Math.max(Settings2.trackHeight * 2 / 3, 30);
		// Lanes are laid out again and both the lane container and the strip pane revalidated, so
		// rows keep one height on both sides.
		editor.layoutAllTracks();
		editor.trackContainer.revalidate();
		mixer.getLayeredPane().revalidate();
		setZoomButtons();
	}

	// ---- tracks

	/** Mutes or unmutes a track (the undo record calls it too). */
	public final void muteTrack(int index)
	{
		// Mute state lives in the track's host as paused; each block and the strip mirror it, and
		// the button turns bright green while muted.
		Track2 host = editor.trackPanels[index].host;
		host.paused = !host.paused;
		for (int i = 0; i < editor.trackPanels[index].waves.size(); i++)
			editor.trackPanels[index].getWave(i).setRecording(host.paused);
		mixer.tracks[index].mute = host.paused;
		mixer.tracks[index].muteButton.setBackground(host.paused ? ColorPalette.getBrightGreen() : ColorPalette.getGreen());
		CurvePoint.sessionSaved = false;
		refreshTrack(index);
	}

	/** Solos or unsolos a track: while any track is soloed the others are silent (the undo record calls it too). */
	public final void soloTrack(int index)
	{
		// Solo state lives in the host as ready, mirrored onto each block through setMuted and
		// onto the strip.
		Track2 host = editor.trackPanels[index].host;
		host.ready = !host.ready;
		for (int i = 0; i < editor.trackPanels[index].waves.size(); i++)
			editor.trackPanels[index].getWave(i).setMuted(host.ready);
		mixer.tracks[index].solo = host.ready;
		mixer.tracks[index].soloButton.setBackground(host.ready ? ColorPalette.getYellow() : ColorPalette.getOlive());
		// After the toggle, soloed is true if any track is soloed, and every lane is told the same
		// value whichever one changed.
		boolean soloed = false;
		for (int i = 0; i < UiDefaults.multitrackTrackCount; i++)
			soloed |= editor.trackPanels[i].host.ready;
		for (int i = 0; i < UiDefaults.multitrackTrackCount; i++)
			editor.trackPanels[i].setPlaybackEnabled(soloed);
		CurvePoint.sessionSaved = false;
		refreshTrack(index);
	}

	private void moveTrack(int from, int to)
	{
		// The engine decides whether the move is possible; if it refuses, nothing else changes.
		boolean moved = to < from ? engine.moveTrackUp(from) : engine.moveTrackDown(from);
		if (!moved)
			return;
		// Lanes and strips are swapped at the same two indexes, keeping both arrays in the
		// engine's new track order.
		WaveTrackPanel lane = editor.trackPanels[from];
		editor.trackPanels[from] = editor.trackPanels[to];
		editor.trackPanels[to] = lane;
		TrackPanel2 strip = mixer.tracks[from];
		mixer.tracks[from] = mixer.tracks[to];
		mixer.tracks[to] = strip;
		CurvePoint.sessionSaved = false;
		// The selection follows the moved track to its new index.
		setSelectedTrack(to);
		editor.trackContainer.revalidate();
		mixer.getLayeredPane().revalidate();
		refresh();
	}

	private void showEnvelope(int index, boolean volume, boolean visible)
	{
		// Volume envelopes are the lane's yellow ones and pan envelopes the blue ones; after
		// either change the lane raises its envelopes and is laid out again.
		WaveTrackPanel lane = editor.trackPanels[index];
		if (volume) {
			lane.yellowEnabled = visible;
			lane.yellowEnvelope.setVisible(visible);
		} else {
			lane.blueEnabled = visible;
			lane.blueEnvelope.setVisible(visible);
		}
		lane.raiseEnvelopes();
		lane.revalidate();
		refreshTrack(index);
	}

	// ---- effects

	/** True while a strip's effect list is refilled: its selection events are not the user's. */
	private boolean refreshing;

	/** The Effect menu's items and the strips' effect controls; false when s is none of them. */
	private boolean effectItem(Object s, int track)
	{
		// An item's position here is the kind passed to createWindow: delay 0, chorus 1, through
		// bouncing echo 13 and side-chained compressor 14, so reordering the array changes what
		// each item creates.
		JMenuItem[] kinds = { menu.delayItem, menu.chorusItem, menu.bassChorusItem, menu.echoItem, menu.simpleReverbItem,
			menu.reverbItem, menu.graphicEqualizerItem, menu.parametricEqualizerItem, menu.notchFilterItem,
			menu.simpleCompressorItem, menu.compressorItem, menu.limiterItem, menu.noiseGateItem, menu.bouncingEchoItem,
			menu.sideChainedCompressorItem };
		for (byte k = 0; k < kinds.length; k++)
			if (s == kinds[k]) {
				addEffect(track, k);
				return true;
			}
		// Strip effect controls: the modify button opens the selected effect, the dry and wet
		// envelope buttons flip the lane's switch, and the list's selection events are handled
		// once, later.
		for (int i = 0; i < UiDefaults.multitrackTrackCount; i++) {
			TrackPanel2 strip = mixer.tracks[i];
			if (s == strip.modifyButton)
				openEffect(i, false);
			else if (s == strip.dryEnvelopeButton)
				showMixEnvelope(i, true, !editor.trackPanels[i].redEnabled);
			else if (s == strip.wetEnvelopeButton)
				showMixEnvelope(i, false, !editor.trackPanels[i].greenEnabled);
			else if (s != strip.effectList)
				continue;
			else if (!refreshing) {
				// the list may be in the middle of being refilled: show the effect it ends on
				refreshing = true;
				final int t = i;
				// Events arriving before this runs are dropped by the refreshing guard; the later
				// call reads the list's final selection.
				SwingUtilities.invokeLater(() -> {
					refreshing = false;
					showEffects(t, mixer.tracks[t].effectList.getSelectedIndex());
				});
			}
			// The event counts as handled even when it is dropped because a later call is pending.
			return true;
		}
		// Menu items act on the effect chosen in the selected track's strip list; selected is
		// false for no choice or an index past the chain.
		Vector effects = engine.getTrack(track).effects;
		int index = mixer.tracks[track].effectList.getSelectedIndex();
		boolean selected = index >= 0 && index < effects.size();
		if (s == menu.modifyItem) {
			openEffect(track, false);
		} else if (s == menu.effectMoveUpItem) {
			// Up needs a predecessor; the undo record gets the effect's new index.
			if (selected && index > 0) {
				CurvePoint.undoManager.storeUndo(new Object[] { new UndoCellEdit(this, track, index - 1) }, "Undo Move Effect", (byte) 0, null);
				moveEffect(track, index, true);
			}
		} else if (s == menu.effectMoveDownItem) {
			// Down needs a successor; the undo record again gets the new index.
			if (selected && index < effects.size() - 1) {
				CurvePoint.undoManager.storeUndo(new Object[] { new UndoTrackEdit(this, track, index + 1) }, "Undo Move Effect", (byte) 0, null);
				moveEffect(track, index, false);
			}
		} else if (s == menu.timesItem) {
			if (selected) {
				// The times dialog edits the selected effect, bounded by the session's end time.
				EffectTimesDialog dialog = new EffectTimesDialog((BasicTrack) effects.get(index), editor.getMaxEnd(), null);
				dialog.setLocationRelativeTo(CurvePoint.frame);
				dialog.setVisible(true);
				if (dialog.confirmed)
					CurvePoint.sessionSaved = false;
			}
		} else if (s == menu.processItem) {
			// Processing needs at least one effect.
			if (effects.size() > 0)
				process(track);
		} else if (s == menu.effectRemoveItem) {
			if (selected) {
				// Open effect dialogs are closed before the effect goes; the undo record keeps the
				// effect and its index to put it back.
				CurvePoint.disposeDialogs();
				CurvePoint.undoManager.storeUndo(new Object[] { new InsertClipAction(this, track, index, (Track3) effects.get(index)) },
					"Undo Remove Effect", (byte) 0, null);
				effects.remove(index);
				// Selects whichever effect moved into the removed one's place.
				showEffects(track, index);
				CurvePoint.sessionSaved = false;
			}
		} else if (s == menu.dryMixItem) {
			mixer.adjustEffectDryMix(track);
		} else if (s == menu.wetMixItem) {
			mixer.adjustEffectWetMix(track);
		} else if (s == menu.showDryMixEnvelopesItem) {
			showMixEnvelope(track, true, menu.showDryMixEnvelopesItem.isSelected());
		} else if (s == menu.showWetMixEnvelopesItem) {
			showMixEnvelope(track, false, menu.showWetMixEnvelopesItem.isSelected());
		} else {
			return false;
		}
		return true;
	}

	/** Adds an effect of a kind at the end of a track's chain, with its undo, and opens its dialog. */
	private void addEffect(int track, byte kind)
	{
		// Creates an effect of the kind and sets the last value of its two envelopes to the lane's
		// longest block.
		BasicTrack effect = (BasicTrack) BeatSettings.createWindow(kind, true);
		WaveTrackPanel lane = editor.trackPanels[track];
		effect.getVolumeEnvelope().setLastValue(lane.getMaxWaveDuration());
		effect.getPitchEnvelope().setLastValue(lane.getMaxWaveDuration());
		// The undo record is built before the effect is appended: its index is the chain length,
		// the place the new effect takes, and it keeps the lane's current red and green envelope
		// points.
		UndoLinkChange undo = new UndoLinkChange(this, (byte) 0);
		undo.trackIndex = track;
		undo.itemIndex = engine.getTrack(track).effects.size();
		undo.oldLink = lane.redEnvelope.points;
		undo.newLink = lane.greenEnvelope.points;
		CurvePoint.undoManager.storeUndo(new Object[] { undo }, "Undo Add Effect", (byte) 0, null);
		engine.addEffect((Track3) effect, track);
		// Selects the new effect, which also attaches its envelopes to the lane, then opens its
		// dialog with a preset.
		showEffects(track, undo.itemIndex);
		CurvePoint.sessionSaved = false;
		openEffect(track, true);
	}

	/** Opens the dialog of the effect selected in a track's strip; the side-chained compressor lists the tracks. */
	private void openEffect(int track, boolean loadPreset)
	{
		// No valid selection in the strip's list: nothing opens.
		Vector effects = engine.getTrack(track).effects;
		int index = mixer.tracks[track].effectList.getSelectedIndex();
		if (index < 0 || index >= effects.size())
			return;
		// Track names as "1. title" for each strip, numbered from 1.
		String[] names = new String[UiDefaults.multitrackTrackCount];
		for (int i = 0; i < names.length; i++)
			names[i] = (i + 1) + ". " + mixer.tracks[i].titleField.getText();
		ChildDialog.open((BasicTrack) effects.get(index), null, null, mixer.tracks[track].effectList, names, loadPreset, null);
	}

	/** Moves a track's effect one place up or down its chain (the undo records call it too). */
	public final void moveEffect(int track, int index, boolean up)
	{
		// effectItem checks that the neighbour exists before calling. [A, B, C] with index 2
		// moving up: removing C gives [A, B], inserting at 1 gives [A, C, B], and C is selected.
		Vector effects = engine.getTrack(track).effects;
		int to = up ? index - 1 : index + 1;
		effects.add(to, effects.remove(index));
		showEffects(track, to);
		CurvePoint.sessionSaved = false;
	}

	/** Shows a track's chain in its strip with the effect at index selected, that effect's dry and wet mix in the
	 * strip and its dry (red) and wet (green) envelopes on the lane when they are shown. */
	public final void showEffects(int track, int index)
	{
		Vector effects = engine.getTrack(track).effects;
		TrackPanel2 strip = mixer.tracks[track];
		// The guard is set around the refill so effectItem ignores the list's own selection
		// events.
		refreshing = true;
		strip.setEffects(effects, index);
		refreshing = false;
		// The list's actual selection is read back; with an empty chain no effect is chosen.
		index = strip.effectList.getSelectedIndex();
		BasicTrack effect = index >= 0 && index < effects.size() ? (BasicTrack) effects.get(index) : null;
		if (effect != null) {
			strip.setDryMix(effect.getRate());
			strip.setWetMix(effect.getDepth());
		}
		// flags, indexed by kind, says whether the effect has dry and wet envelopes; without them
		// the red and green envelopes lose their points and are hidden.
		boolean mix = effect != null && BasicTrack.flags[effect.getKind()];
		WaveTrackPanel lane = editor.trackPanels[track];
		lane.redEnvelope.points = mix ? effect.getVolumeEnvelope() : null;
		lane.greenEnvelope.points = mix ? effect.getPitchEnvelope() : null;
		// A mix envelope shows only if the effect has one and the lane's switch is on.
		lane.redEnvelope.setVisible(mix && lane.redEnabled);
		lane.greenEnvelope.setVisible(mix && lane.greenEnabled);
		lane.raiseEnvelopes();
		lane.revalidate();
		refreshTrack(track);
	}

	private void showMixEnvelope(int track, boolean dry, boolean visible)
	{
		// Red is dry and green is wet; showEffects then applies the switch to the selected effect.
		if (dry)
			editor.trackPanels[track].redEnabled = visible;
		else
			editor.trackPanels[track].greenEnabled = visible;
		showEffects(track, mixer.tracks[track].effectList.getSelectedIndex());
	}

	/** Effect > Process: writes the track's wave blocks through all its effects into new files, reopens the blocks on
	 * them and takes the effects off the track. */
	private void process(int track)
	{
		// Every effect of the chain goes to the export task, first to last, and its listener takes
		// each processed effect off the track.
		Vector effects = engine.getTrack(track).effects;
		CurvePoint.disposeDialogs();
		WaveExportTask task = new WaveExportTask(editor);
		task.trackIndex = track;
		task.blocks = effects;
		task.firstBlock = 0;
		task.lastBlock = effects.size() - 1;
		task.listener = (t, i, live) -> engine.getTrack(t).effects.remove(i);
		// The progress dialog is modal, so setVisible blocks until it closes; only then is the
		// strip refilled and the session marked unsaved.
		task.progress = new ProgressBarDialog(CurvePoint.frame, task);
		task.progress.setLocationRelativeTo(CurvePoint.frame);
		task.progress.setModal(true);
		task.progress.setTitle("Processing...");
		task.progress.setMessage("Processing progress...");
		task.progress.setVisible(true);
		showEffects(track, 0);
		CurvePoint.sessionSaved = false;
		refresh();
	}

	// ---- session file

	/** Asks to save an unsaved session; false when the user cancels. */
	public final boolean askToSave()
	{
		// Nothing to ask when the session is saved.
		if (CurvePoint.sessionSaved)
			return true;
		Object[] options = { "Yes", "No", "Cancel" };
		int answer = JOptionPane.showOptionDialog(CurvePoint.frame,
			"The current session has not been saved.  Do you want to save it?", "Save",
			JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		// Yes saves and returns whether saving worked; No goes on; Cancel or closing the dialog
		// stops.
		if (answer == JOptionPane.YES_OPTION)
			return save();
		return answer == JOptionPane.NO_OPTION;
	}

	/** Empties the session. */
	public final void newSession()
	{
		// Playback stops before anything is cleared.
		stop();
		editor.reset();
		engine.reset();
		engine.allocateBuffers(prefs.channelCount, prefs.bufferSize, prefs.readBufferSize);
		// Every strip gets the name "Track n" counted from 1, volume and pan 0, dry and wet mix 1,
		// and no mute or solo.
		for (int i = 0; i < UiDefaults.multitrackTrackCount; i++) {
			TrackPanel2 strip = mixer.tracks[i];
			strip.setTrackName("Track " + (i + 1));
			strip.setVolume(0.0f);
			strip.setPan(0.0f);
			strip.setDryMix(1.0f);
			strip.setWetMix(1.0f);
			strip.mute = false;
			strip.solo = false;
			strip.muteButton.setBackground(ColorPalette.getGreen());
			strip.soloButton.setBackground(ColorPalette.getOlive());
			showEffects(i, 0);
		}
		// Drops this view's undo records, all stored as type 0.
		CurvePoint.undoManager.removeUndoType((byte) 0);
		sessionFile = null;
		CurvePoint.declinedMissingFiles = new Vector();
		setSelectedTrack(0);
		// An empty session counts as saved.
		CurvePoint.sessionSaved = true;
		refresh();
	}

	/** Opens a session file, or asks for one when file is null. */
	public final boolean openSession(File file)
	{
		if (file == null) {
			// The chooser opens in the project directory; Cancel returns false without touching
			// the session.
			JFileChooser chooser = new JFileChooser(new File(prefs.projectDir));
			if (chooser.showOpenDialog(CurvePoint.frame) != JFileChooser.APPROVE_OPTION)
				return false;
			file = chooser.getSelectedFile();
		}
		// The current session is cleared before reading.
		newSession();
		boolean ok;
		try {
			// The read order must match write: engine, each lane, each strip, markers, zoom bar,
			// edit mode; once a part fails or throws, the rest is skipped.
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			ok = engine.readState(in);
			for (int i = 0; ok && i < UiDefaults.multitrackTrackCount; i++)
				ok = editor.trackPanels[i].load(in, prefs, file, clipListeners, clipMotionListeners,
					engine.format.getSampleRate(), engine.format.getSampleSizeInBits());
			for (int i = 0; ok && i < UiDefaults.multitrackTrackCount; i++)
				ok = mixer.tracks[i].loadState(in);
			ok = ok && editor.ruler.readMarkers(in) && editor.zoomBar.readState(in) && editor.editMode.readState(in);
			in.close();
		} catch (IOException ex) {
			ok = false;
		}
		// Buffers and the strips' effect lists are set up even after a failed read, before the
		// failure empties the session.
		engine.allocateBuffers(prefs.channelCount, prefs.bufferSize, prefs.readBufferSize);
		for (int i = 0; i < UiDefaults.multitrackTrackCount; i++)
			showEffects(i, 0);
		if (!ok) {
			JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot open the file", "Error", JOptionPane.ERROR_MESSAGE);
			// A failed read leaves an empty session rather than a half-loaded one.
			newSession();
			return false;
		}
		sessionFile = file;
		// The file's folder, with a trailing separator, becomes the next chooser's start.
		prefs.projectDir = file.getParent() + File.separator;
		prefs.addRecent(file);
		menu.populateRecentMenu(prefs, this);
		CurvePoint.sessionSaved = true;
		refresh();
		return true;
	}

	/** Saves the session to its file, asking for one the first time. */
	public final boolean save()
	{
		// A session that has no file yet goes through Save As.
		if (sessionFile == null)
			return saveAs();
		return write(sessionFile);
	}

	public final boolean saveAs()
	{
		// A null file means the user cancelled; false is returned without writing.
		File file = CurvePoint.chooseSaveFile(prefs.projectDir);
		return file != null && write(file);
	}

	/** Writes the session's parts in the order openSession reads them. */
	private boolean write(File file)
	{
		boolean ok;
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			// Each part is written only while the previous ones succeeded.
			ok = engine.writeState(out);
			for (int i = 0; ok && i < UiDefaults.multitrackTrackCount; i++)
				ok = editor.trackPanels[i].save(out, file);
			for (int i = 0; ok && i < UiDefaults.multitrackTrackCount; i++)
				ok = mixer.tracks[i].saveState(out);
			ok = ok && editor.ruler.writeMarkers(out) && editor.zoomBar.writeState(out) && editor.editMode.writeState(out);
			out.close();
		} catch (IOException ex) {
			ok = false;
		}
		if (!ok) {
			JOptionPane.showMessageDialog(CurvePoint.frame, "Error when creating file", "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Only a complete write makes the file the session file and adds it to the recent list.
		sessionFile = file;
		prefs.projectDir = file.getParent() + File.separator;
		prefs.addRecent(file);
		menu.populateRecentMenu(prefs, this);
		CurvePoint.sessionSaved = true;
		return true;
	}

	/** Mixes the session into a new wave file in the temporary directory and opens it in the Single wave view. */
	private void mixToFile()
	{
		// Mixes into the user home folder; when the engine's selected envelope exists and has not
		// failed, a PreviewFileTask runs.
		engine.mixDown(prefs.userHome, false, false, 0.0, false, null);
		if (AudioEngine2.getSelectedEnvelope() != null && !AudioEngine2.getSelectedEnvelope().failed)
			new PreviewFileTask(this).run();
	}

	// ---- wave blocks, Cut, Destroy, recording

	/** The blocks being recorded, one for each armed track, and their tracks, until recording stops. */
	private Vector recordings = new Vector();
	/**
	 * Parallel to recordings: entry r holds the Integer index of the track that block r belongs
	 * to.
	 */
	private Vector recordTracks = new Vector();

	/** The Wave menu's items, Cut, Destroy and the recording controls; false when s is none of them. */
	private boolean waveItem(Object s, int track)
	{
		// Record starts from the menu or the transport button.
		if (s == menu.recordItem || s == transport.buttonPanel.recordButton) {
			record();
		} else if (s == menu.trackRecordItem) {
			armTrack(track);
		} else if (s == menu.inputDeviceItem) {
			selectInput(track);
		} else if (s == menu.cutItem) {
			// Cut applies to every lane between the selection's pixel edges, the smaller one
			// first.
			for (int i = 0; i < UiDefaults.multitrackTrackCount; i++)
				editor.trackPanels[i].cutWave(Math.min(editor.pressX, editor.dragX), Math.max(editor.pressX, editor.dragX),
					clipListeners, clipMotionListeners);
			CurvePoint.sessionSaved = false;
			refresh();
		} else if (s == menu.destroyItem) {
			// Destroy marks the session unsaved only when something was deleted.
			if (editor.deleteSelectedWaves(engine)) {
				CurvePoint.sessionSaved = false;
				refresh();
			}
		} else {
			// Strip arm and input buttons; any other source falls through to the Wave items.
			for (int i = 0; i < UiDefaults.multitrackTrackCount; i++) {
				if (s == mixer.tracks[i].recordButton)
					armTrack(i);
				else if (s == mixer.tracks[i].inButton)
					selectInput(i);
				else
					continue;
				return true;
			}
			// Only these items reach waveBlock; for any other source, false lets actionPerformed
			// go on.
			JMenuItem[] items = { menu.waveAudioFormatItem, menu.frequencyContentItem, menu.wavePropertiesItem,
				menu.blockPositionItem, menu.waveFileItem, menu.waveMuteItem, menu.loopItem, menu.makeUniqueItem,
				menu.viewSingleWaveItem, menu.reverseItem, menu.splitStereoWaveItem, menu.pitchShiftItem, menu.stretchItem };
			if (!java.util.Arrays.asList(items).contains(s))
				return false;
			// Wave items need a selected block; the Mute check is reset because the click has
			// already ticked it.
			TrackView wave = editor.getFirstSelectedWave();
			if (wave == null) {
				menu.waveMuteItem.setState(false);
				JOptionPane.showMessageDialog(CurvePoint.frame, "There are no selected waves", "Error", JOptionPane.ERROR_MESSAGE);
				return true;
			}
			// The host is the track of the selected block as the editor reports it, not
			// necessarily the track chosen in the strips.
			waveBlock(s, wave, editor.trackPanels[editor.getSelectedTrackIndex()].host);
		}
		return true;
	}

	/** A Wave menu item on the first selected block (wave) of a track (host). */
	private void waveBlock(Object s, TrackView wave, Track2 host)
	{
		// Branches that return skip the closing unsaved mark and refresh; the others fall through
		// to them.
		if (s == menu.waveAudioFormatItem) {
			WaveFormatDialog format = new WaveFormatDialog(wave.audioFile);
			show(format);
			// Nothing happens when the dialog is declined or gives no converter.
			if (!format.isAccepted() || format.getConverter() == null)
				return;
			ReopenWaveTask task = new ReopenWaveTask(editor);
			task.pending = format.getConverter();
			task.wave = wave;
			task.waveRegistry = host;
			task.run();
		} else if (s == menu.frequencyContentItem) {
			SpectrumDialog dialog = new SpectrumDialog(wave.audioFile);
			dialog.setLocationRelativeTo(CurvePoint.frame);
			dialog.setVisible(true);
			return;
		} else if (s == menu.wavePropertiesItem) {
			show(new WavePropertiesDialog(wave, null));
			return;
		} else if (s == menu.blockPositionItem) {
			WavePositionDialog position = new WavePositionDialog(wave, wave.audioFile, host);
			show(position);
			if (!position.confirmed)
				return;
		} else if (s == menu.waveFileItem) {
			RenameWaveDialog rename = new RenameWaveDialog(wave, null, host, prefs);
			show(rename);
			if (!rename.confirmed)
				return;
		} else if (s == menu.waveMuteItem) {
			// Mute sets every selected block, not just the first, to the menu check's state.
			Vector waves = editor.getSelectedWaves();
			for (int i = 0; i < waves.size(); i++)
				((TrackView) waves.get(i)).setLocked(menu.waveMuteItem.isSelected());
		} else if (s == menu.loopItem) {
			LoopsDialog loops = new LoopsDialog(CurvePoint.frame, "Loop", true);
			show(loops);
			if (!loops.confirmed)
				return;
			editor.loopSelected(loops.loops);
		} else if (s == menu.makeUniqueItem) {
			// The block's wave is saved under the next free name; only after that does the track
			// drop the old file, take the block's file and close the old one.
			WaveformFile2 old = wave.audioFile;
			String path = BeatSettings.nextFreeName(old.path);
			if (!wave.saveAs(path, new File(path).getName())) {
				JOptionPane.showMessageDialog(CurvePoint.frame, "Error when creating file", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			host.removeWaveform(old);
			host.addWaveform(wave.audioFile);
			try {
				old.close();
			} catch (IOException ex) {
				// A close error is reported, but the block keeps its new file.
				JOptionPane.showMessageDialog(CurvePoint.frame, "Error when closing wave", "Error", JOptionPane.ERROR_MESSAGE);
			}
		} else if (s == menu.viewSingleWaveItem) {
			// Opens the block's file in the Single wave view under the block's label; the session
			// is unchanged.
			BeatSettings.singleWaveView.openFile(new File(wave.audioFile.path), null, 0.0f, 0.0f, null, null, false,
				wave.trackLabel.getText(), true, true);
			return;
		} else if (s == menu.reverseItem) {
			// Reverses the block under a progress dialog shown modally.
			WaveReverser reverser = new WaveReverser(editor);
			reverser.wave = wave;
			ProgressBarDialog progress = new ProgressBarDialog(CurvePoint.frame, reverser);
			reverser.progress = progress;
			progress.setTitle("Reversing Wave...");
			progress.setMessage("Reversing progress:");
			show(progress);
		} else if (s == menu.pitchShiftItem || s == menu.stretchItem) {
			pitchShiftOrStretch(s == menu.pitchShiftItem, wave);
			return;
		} else if (s == menu.splitStereoWaveItem) {
			// A failed split changes nothing.
			if (!editor.splitStereoWave())
				return;
		}
		CurvePoint.sessionSaved = false;
		refresh();
	}

	/** Wave > Pitch Shift / Stretch: a block's wave, pitch shifted or stretched, goes into a new file that the block
	 * (and, if the user wants, the other blocks of the same file on its track) then plays. */
	private void pitchShiftOrStretch(boolean pitch, TrackView wave)
	{
		// Both settings are built; the dialog fills only the one for the chosen operation.
		PitchShiftSettings pitchSettings = new PitchShiftSettings();
		StretchSettings stretchSettings = new StretchSettings();
		javax.swing.JDialog dialog = pitch ? new PitchShiftDialog(pitchSettings, wave.audioFile.path) : new StretchDialog(stretchSettings, wave.audioFile.path);
		show(dialog);
		// Declined: no task runs.
		if (pitch ? !((PitchShiftDialog) dialog).confirmed : !((StretchDialog) dialog).confirmed)
			return;
		ProgressBarDialog progress;
		// The task keeps its progress dialog, which is shown modally and blocks until it closes.
		if (pitch) {
			SaveWaveTask task = new SaveWaveTask(editor);
			task.writer = pitchSettings;
			task.wave = wave;
			progress = task.progress = new ProgressBarDialog(CurvePoint.frame, task);
			progress.setTitle("Pitch Shifting...");
			progress.setMessage("Pitch shifting progress:");
		} else {
			WaveSaver task = new WaveSaver(editor);
			task.converter = stretchSettings;
			task.wave = wave;
			progress = task.progress = new ProgressBarDialog(CurvePoint.frame, task);
			progress.setTitle("Stretching / Shrinking Wave...");
			progress.setMessage("Stretching / shrinking progress:");
		}
		show(progress);
		// Marked unsaved once the progress dialog closes; waveBlock returns right after, without
		// refresh.
		CurvePoint.sessionSaved = false;
	}

	/** Shows a dialog modal over the main frame. */
	private void show(javax.swing.JDialog dialog)
	{
		// setVisible on a modal dialog blocks until it closes, so callers read its result on the
		// next line.
		dialog.setLocationRelativeTo(CurvePoint.frame);
		dialog.setModal(true);
		dialog.setVisible(true);
	}

	/** Arms or disarms a track for recording (Track > Record, the strip's r button); its blocks show it. */
	public final void armTrack(int index)
	{
		// Armed state lives in the host as modified, mirrored to each block through setPlaying, to
		// the strip's flag and to a salmon record button; record() reads it.
		Track2 host = editor.trackPanels[index].host;
		host.modified = !host.modified;
		for (int i = 0; i < editor.trackPanels[index].waves.size(); i++)
			editor.trackPanels[index].getWave(i).setPlaying(host.modified);
		mixer.tracks[index].recording = host.modified;
		mixer.tracks[index].recordButton.setBackground(host.modified ? ColorPalette.getSalmon() : ColorPalette.getRose());
		CurvePoint.sessionSaved = false;
		refreshTrack(index);
	}

	/** Track > Input Device: the device and channels a track records from, or every track's with "All tracks". */
	private void selectInput(int index)
	{
		// No input mixers: an error message and nothing changes.
		Mixer.Info[] mixers = AudioEngine2.getInputMixers();
		if (mixers == null || mixers.length == 0) {
			JOptionPane.showMessageDialog(CurvePoint.frame, "The sampled audio system may not be available", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		MixerConfig config = engine.getTrack(index).mixerConfig;
		MixerSelectDialog dialog = new MixerSelectDialog(mixers, config.mixerInfo, config.mode);
		show(dialog);
		if (!dialog.accepted)
			return;
		// With the "All tracks" option every track is set, otherwise only this one; the strip
		// label shows the device numbered from 1 and the mode.
		for (int i = 0; i < UiDefaults.multitrackTrackCount; i++) {
			if (i != index && !dialog.optionChecked)
				continue;
			config = engine.getTrack(i).mixerConfig;
			config.setMixerInfo(mixers[dialog.selectedIndex]);
			config.setPosition(dialog.selectedIndex);
			config.setMode(dialog.mode);
			mixer.tracks[i].setInputLabel(dialog.selectedIndex + 1, dialog.mode);
		}
		CurvePoint.sessionSaved = false;
	}

	/** Records every armed track from its input while the others play, after the recording delay's countdown. */
	private void record()
	{
		// Recording cannot start during playback.
		if (engine.playing)
			return;
		// A positive prefs.recentIndex is passed to a countdown dialog first; declining it stops
		// before any file exists.
		if (prefs.recentIndex > 0) {
			CountdownDialog countdown = new CountdownDialog(prefs.recentIndex);
			show(countdown);
			if (!countdown.proceed)
				return;
		}
		// Both lists are emptied before the new take; their entries stay parallel by position.
		recordings.clear();
		recordTracks.clear();
		for (int i = 0; i < UiDefaults.multitrackTrackCount; i++) {
			Track2 host = editor.trackPanels[i].host;
			// Only armed tracks get a file.
			if (!host.modified)
				continue;
			TrackView clip = new TrackView((byte) 0);
			// The file is a free variant of the strip's name in the user home folder, and its
			// format is the engine's, converted for the track's input mode.
			File file = new File(BeatSettings.nextFreeName(prefs.userHome + mixer.tracks[i].name + ".wav"));
			if (!clip.createTrack(file, WaveformFile2.convertedFormat(engine.format, host.mixerConfig.mode), 0)) {
				JOptionPane.showMessageDialog(CurvePoint.frame, "Error when creating file", "Error", JOptionPane.ERROR_MESSAGE);
				// A failed file ends the loop; the count check below then cancels the whole take.
				break;
			}
			clip.setTrackName(file.getName());
			// The block starts at the playhead, and the host's waveform points to it for the take.
			clip.audioFile.setPosition(editor.playhead.value);
			host.waveform = clip.audioFile;
			recordings.add(clip);
			recordTracks.add(Integer.valueOf(i));
		}
		// Every armed track needs its file: with none, or fewer than are armed, the files made so
		// far are closed and deleted.
		if (recordings.size() == 0 || recordings.size() < countArmed()) {
			cancelRecording();
			return;
		}
		// Monitoring is set before play starts; if the engine does not start, the take is
		// cancelled.
		engine.monitoring = true;
		play(0, false, false, false);
		if (!engine.playing) {
			cancelRecording();
			return;
		}
		transport.buttonPanel.setRecordingState(false);
	}

	private int countArmed()
	{
		// Armed tracks are those whose host is modified.
		int n = 0;
		for (int i = 0; i < UiDefaults.multitrackTrackCount; i++)
			if (editor.trackPanels[i].host.modified)
				n++;
		return n;
	}

	/** Recording could not start: the new files go. */
	private void cancelRecording()
	{
		// Every host's waveform is cleared, not only those in the take, and each new file is
		// closed and deleted.
		engine.monitoring = false;
		for (int i = 0; i < UiDefaults.multitrackTrackCount; i++)
			editor.trackPanels[i].host.waveform = null;
		for (int i = 0; i < recordings.size(); i++) {
			TrackView clip = (TrackView) recordings.get(i);
			clip.closeFiles();
			new File(clip.audioFile.path).delete();
		}
		recordings.clear();
	}

	/** Recording stopped: each armed track holds a new block of what it recorded. */
	private void finishRecording()
	{
		// Called by every stop; with no take only monitoring is reset.
		engine.monitoring = false;
		for (int r = 0; r < recordings.size(); r++) {
			TrackView clip = (TrackView) recordings.get(r);
			// The lane comes from the parallel index list.
			WaveTrackPanel lane = editor.trackPanels[((Integer) recordTracks.get(r)).intValue()];
			lane.host.waveform = null;
			// Each file is detached from the host and reopened, then becomes a block with the same
			// mouse listeners as other blocks, starting at the time it was placed at.
			clip.reopenFiles();
			for (int b = 0; b < clipListeners.length; b++)
				clip.addMouseListener(clipListeners[b]);
			clip.addMouseMotionListener(clipMotionListeners[0]);
			clip.setStartTime(clip.audioFile.position);
			lane.addWave(clip);
			// The file joins the host's waveform list too.
			lane.host.addWaveform(clip.audioFile);
		}
		// Only a take marks the session unsaved.
		if (recordings.size() > 0)
			CurvePoint.sessionSaved = false;
		recordings.clear();
	}
}
