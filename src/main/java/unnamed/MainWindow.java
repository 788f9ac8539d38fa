/*
 * Drives the Single wave view by tying an editor, an effect strip, a menu bar and the shared
 * transport bar to an engine built with one track, whose track 0 holds the shown wave's gain, pan
 * and effect chain. The constructor registers this object on every menu item, strip control,
 * canvas and viewport, so actionPerformed picks the branch by source identity, hands effect and
 * wave items to effectItem and waveItem, and finishes with update, which redraws the selection,
 * clock and range. Playback starts in play, which schedules a java.util.Timer every 50 ms; seekTo
 * and refreshTransport move their work onto the event thread, and stop cancels the timer and
 * returns the cursor to playStart. The import list is Preferences2.instances, and a wave to show
 * is inserted at its front before loadFirstWave. The refreshing flag keeps list selection events
 * that showEffects causes from being handled as the user's.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Mixer;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** The Single wave view's controller (view 1): one wave of the import list
 * (Preferences2.instances) at a time in the WaveEditor, its strip (StripDialog) on the left, the view's menu bar
 * (ResultHandler), the transport bar's buttons and playback of track 0 of its engine. */
public final class MainWindow implements AudioEngine, MessageListener, ActionListener, MouseListener, ChangeListener
{
	public WaveEditor waveEditor;
	public StripDialog stripDialog;
	/**
	 * Built with a single track; every method here reads and changes track 0 only, and this object
	 * is passed as the engine's callback.
	 */
	public AudioEngine2 engine;
	public ResultHandler menu;
	public Preferences2 prefs;
	/** The view's content: the strip (left) and the editor side by side. */
	public JSplitPane content;
	/** The licence holder that the licence check named, null for the demo. */
	public String licensee;
	/**
	 * Shared with the other views: update, setZoomButtons and setIdleState change its buttons only
	 * while CurvePoint.currentView is 1.
	 */
	private TransportDialog transport;
	/**
	 * Non-null from the first play until stop; Pause leaves it running, and update uses it to
	 * leave the clock to seekTo.
	 */
	private Timer timer;
	/**
	 * Cursor time in seconds when playback last started from a stop; a resume after Pause keeps
	 * it, and stop moves the cursor back here.
	 */
	private double playStart;

	public MainWindow(TransportDialog transport)
	{
		this.transport = transport;
		// prefs must be set before the editor is built, since WaveEditor receives it.
		prefs = CurvePoint.store;
		// One track, with this controller as the engine's callback target.
		engine = new AudioEngine2(1, this);
		menu = new ResultHandler();
		waveEditor = new WaveEditor(this, prefs, this);
		stripDialog = new StripDialog(this, engine);
		content = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, stripDialog.getContentPane(), waveEditor.getContentPane());
		((JComponent) stripDialog.getContentPane()).setPreferredSize(new Dimension(200, 560));
		// The strip starts with no chain to list (null effects, index 0).
		stripDialog.strip.setEffects(null, 0);

		JMenuItem[] items = { menu.openItem, menu.closeItem, menu.saveAsItem, menu.zoomInItem, menu.zoomOutItem,
			menu.zoomOutFullItem, menu.zoomLeftItem, menu.zoomSelectionItem, menu.zoomRightItem, menu.markersViewItem,
			menu.undoItem, menu.cutItem, menu.stopItem, menu.playItem, menu.pauseItem, menu.playScreenItem,
			menu.playLoopItem, menu.rewindItem, menu.fastForwardItem, menu.outputDeviceItem, menu.propertiesItem,
			menu.addMarkerItem, menu.removeMarkerItem, menu.tempoItem, menu.selectItem, menu.audioFormatItem,
			menu.frequencyItem, menu.wavePropertiesItem, menu.waveFileItem, menu.reverseItem, menu.splitStereoItem,
			menu.showVolumeEnvelopesItem, menu.showPanEnvelopesItem, menu.deleteEnvelopePointsItem };
		// Each listed item, plus pitch shift and stretch below, reaches actionPerformed, which
		// tells them apart by comparing the source with these fields.
		for (int i = 0; i < items.length; i++)
			items[i].addActionListener(this);
		menu.pitchShiftItem.addActionListener(this);
		menu.stretchItem.addActionListener(this);
		CurvePoint.undoManager.addMenuItem(menu.undoItem);
		// Recent items are matched in actionPerformed's last branch, which opens the recent
		// session path at the same index.
		menu.populateRecent(prefs, this);
		// Releasing the mouse on the canvas calls update, so the menu and clock show the new
		// selection.
		waveEditor.canvas.addMouseListener(this);
		((JViewport) waveEditor.canvas.getParent()).addChangeListener(this);
		JMenuItem[] effectItems = { menu.delayItem, menu.chorusItem, menu.bassChorusItem, menu.echoItem, menu.bouncingEchoItem,
			menu.simpleReverbItem, menu.reverbItem, menu.graphicEqItem, menu.parametricEqItem, menu.notchFilterItem,
			menu.simpleCompressorItem, menu.compressorItem, menu.limiterItem, menu.noiseGateItem, menu.moveUpItem,
			menu.moveDownItem, menu.timesItem, menu.channelItem, menu.processItem, menu.modifyItem, menu.removeEffectItem,
			menu.showDryMixEnvelopesItem, menu.showWetMixEnvelopesItem, menu.applyEnvelopesItem };
		// These reach actionPerformed too and are handled inside effectItem.
		for (int i = 0; i < effectItems.length; i++)
			effectItems[i].addActionListener(this);
		// the strip's buttons and radios (StripDialog handles its text fields); another effect selected shows its mix
		stripDialog.strip.setActionListener(this);
		// Events raised while showEffects refills the list (refreshing) or while the selection is
		// still adjusting are ignored; invokeLater runs the refill after this selection event has
		// been dispatched rather than inside it.
		stripDialog.strip.effectList.addListSelectionListener(e -> {
			if (!refreshing && !e.getValueIsAdjusting())
				SwingUtilities.invokeLater(() -> showEffects(stripDialog.strip.effectList.getSelectedIndex()));
		});

		// the arrow keys move the cursor, with Shift they stretch the selection
		JComponent keys = (JComponent) waveEditor.getContentPane();
		// WHEN_IN_FOCUSED_WINDOW makes the keys act whenever the window has focus, not only when
		// the editor's pane holds it.
		keys.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "cursorRight");
		keys.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "cursorLeft");
		keys.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.SHIFT_DOWN_MASK), "selectRight");
		keys.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.SHIFT_DOWN_MASK), "selectLeft");
		keys.getActionMap().put("cursorRight", new EnableSelectionAction(this));
		keys.getActionMap().put("cursorLeft", new DisableSelectionAction(this));
		keys.getActionMap().put("selectRight", new ShowGridAction(this));
		keys.getActionMap().put("selectLeft", new HideGridAction(this));

		// the licence check, once: without a licence this is the demo
		waveEditor.fullVersion = waveEditor.loadWaveFile();
	}

	// ---- callbacks of the view's classes

	/** The licence check names the licence holder, or null. */
	@Override
	public final void onMessage(String message)
	{
		licensee = message;
	}

	/** Shows the selection, the cursor and the view's range in the menu and on the time display. */
	@Override
	public final void update()
	{
		// While the engine plays, the clock and cursor are left to seekTo; the null checks cover
		// calls made before these fields are set.
		if (menu == null || waveEditor == null || engine.playing)
			return;
		// A selection exists when the press and drag pixels differ; equal pixels mean only a
		// cursor.
		boolean selection = waveEditor.pressX != waveEditor.dragX;
		menu.setSelectionEnabled(selection);
		// Menu items follow the selection in every view; the transport bar below only in this view
		// (1).
		if (CurvePoint.currentView != 1)
			return;
		transport.buttonPanel.setLoopEnabled(selection);
		transport.transportPanel.secondPanelButton1.setEnabled(selection);
		transport.transportPanel.secondPanelButton2.setEnabled(selection);
		transport.transportPanel.secondPanelButton3.setEnabled(selection);
		// Press and drag may be in either order, so min and max give start and end in ms; e.g.
		// press 3.2 s and drag 1.5 s give a 1500, b 3200 and a cursor field of 1700.
		long a = (long) (Math.min(waveEditor.getPressTime(), waveEditor.getDragTime()) * 1000);
		long b = (long) (Math.max(waveEditor.getPressTime(), waveEditor.getDragTime()) * 1000);
		transport.setMarkerA(a);
		transport.setMarkerB(b);
		transport.setCursor(b - a);
		transport.setStart(0);
		transport.setLength((long) (waveEditor.getWaveEndTime() * 1000));
		transport.setRemaining((long) (waveEditor.getWaveEndTime() * 1000));
		Rectangle view = waveEditor.canvas.getVisibleRect();
		// Visible pixels become ms through the scale; e.g. x 4410 px at 441 px/s gives a position
		// of 10000 ms.
		transport.setPosition((long) (view.x / Settings2.wavePixelsPerSecond * 1000));
		transport.setEnd((long) ((view.x + view.width) / Settings2.wavePixelsPerSecond * 1000));
		transport.setLoop((long) (view.width / Settings2.wavePixelsPerSecond * 1000));
		// After Pause the timer still exists, so the clock keeps the time seekTo last set instead
		// of the cursor value.
		if (timer == null)
			transport.setElapsedTime(waveEditor.cursor.value);
	}

	@Override
	public final void refresh()
	{
		update();
	}

	@Override
	public final void refreshPlayback()
	{
		updatePosition();
	}

	@Override
	public final void updatePosition()
	{
		// Position in ms = (start seconds × 1e6 + engine position in µs − playback offset) / 1000,
		// clamped at 0; e.g. start 2 s, 500000 µs, offset 0 gives 2500. Skipped while paused, so
		// the cursor stays put.
		if (!engine.paused)
			seekTo((long) Math.max(0.0, (engine.startTime * 1E06 + engine.getPositionMicros() - engine.playbackOffset) / 1000.0));
	}

	@Override
	public final void finish()
	{
		waveEditor.startUpdateThread();
	}

	/** Moves the cursor and the clock to a time in milliseconds (the playback timer calls it). */
	public final void seekTo(long millis)
	{
		// java.util.Timer runs its tasks on its own thread, so the Swing work is queued on the
		// event thread.
		SwingUtilities.invokeLater(() -> {
			if (!engine.playing) // a reading taken before Stop that lands after the cursor went back
				return;
			double time = millis / 1000.0;
			waveEditor.cursor.setValue(time);
			waveEditor.cursor.revalidate();
			waveEditor.cursor.repaint();
			transport.setElapsedTime(time);
			// The strip's meter reads track 0's levels at the new time.
			stripDialog.strip.meter.updateLevels(time, engine, 0);
		});
	}

	/** Playback ended by itself (the playback timer calls it): the idle controls come back. */
	public final void refreshTransport()
	{
		// stop changes Swing components, so it is queued on the event thread rather than run on
		// the caller's.
		SwingUtilities.invokeLater(this::stop);
	}

	// ---- menu items, buttons

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		Object s = e.getSource();
		TransportToolBar2 t = transport.buttonPanel;
		TransportToolBar z = transport.transportPanel;
		PointerToolBar p = transport.levelPanel;
		TrackView wave = waveEditor.wave;
		// Each menu item and its toolbar twin share one branch; sources are compared by identity.
		if (s == menu.openItem) {
			open(null);
		} else if (s == menu.closeItem) {
			// showWave refreshes the engine and strip only when closeWave reports true.
			if (wave != null && waveEditor.closeWave(engine, stripDialog))
				showWave();
		} else if (s == menu.saveAsItem) {
			waveEditor.saveWave(engine, prefs);
			showWave();
		} else if (s == menu.zoomInItem || s == z.firstPanelButton1) {
			// Zoom in multiplies the scale by 1.5, capped at 500000 px/s; zoom out below divides
			// by 1.5 with a floor of 1.
			zoom(Math.min(Settings2.wavePixelsPerSecond * 1.5, 500000.0));
		} else if (s == menu.zoomOutItem || s == z.firstPanelButton2) {
			zoom(Math.max(Settings2.wavePixelsPerSecond / 1.5, 1.0));
		} else if (s == menu.zoomOutFullItem || s == z.firstPanelButton3) {
			// Fits the whole wave: visible width over its length, the length floored at 1 s so
			// that a zero length can't divide; e.g. 900 px for a 60 s wave gives 15 px/s.
			zoom(waveEditor.canvas.getVisibleRect().width / Math.max(waveEditor.getWaveEndTime(), 1.0));
		} else if (s == menu.zoomLeftItem || s == z.secondPanelButton1) {
			// Zooms in, then centres the selection's start; the zoom-right branch centres its end
			// instead.
			zoom(Math.min(Settings2.wavePixelsPerSecond * 1.5, 500000.0));
			scrollTo(Math.min(waveEditor.getPressTime(), waveEditor.getDragTime()));
		} else if (s == menu.zoomSelectionItem || s == z.secondPanelButton2) {
			double a = Math.min(waveEditor.getPressTime(), waveEditor.getDragTime());
			double b = Math.max(waveEditor.getPressTime(), waveEditor.getDragTime());
			if (b > a) {
				// The scale that makes the selection fill the visible width, clamped to 1..500000,
				// then centred on its midpoint; e.g. 800 px and 2 s selected give 400 px/s.
				// Nothing happens without a selection.
				zoom(Math.max(1.0, Math.min(500000.0, waveEditor.canvas.getVisibleRect().width / (b - a))));
				scrollTo((a + b) / 2);
			}
		} else if (s == menu.zoomRightItem || s == z.secondPanelButton3) {
			zoom(Math.min(Settings2.wavePixelsPerSecond * 1.5, 500000.0));
			scrollTo(Math.max(waveEditor.getPressTime(), waveEditor.getDragTime()));
		} else if (s == menu.markersViewItem) {
			waveEditor.toolbar.editMarkerList();
		} else if (s == menu.undoItem) {
			// Undo is asked for view 1 and the shown wave's path, or null without a wave.
			CurvePoint.undoManager.undo((byte) 1, wave != null ? wave.audioFile.path : null);
			waveEditor.raiseOverlays();
			waveEditor.canvas.revalidate();
			waveEditor.canvas.repaint();
			// Undo may have changed track 0's gain or pan, so the strip reads both back.
			stripDialog.strip.setVolume(engine.getTrack(0).gainDb);
			stripDialog.strip.setPan(engine.getTrack(0).pan);
		} else if (s == menu.cutItem) {
			cut();
		} else if (s == menu.stopItem || s == t.stopButton) {
			stop();
		} else if (s == menu.playItem || s == t.playButton) {
			play(0, false, false, false);
		} else if (s == menu.pauseItem || s == t.pauseButton) {
			// Only the engine's flag is set; the timer keeps running and the next play resumes
			// without resetting playStart.
			engine.paused = true;
			t.updateButtonStates();
			menu.playItem.setEnabled(true);
		} else if (s == menu.playScreenItem || s == t.playScreenButton) {
			Rectangle view = waveEditor.canvas.getVisibleRect();
			// Plays from the cursor to the visible area's right edge; e.g. an edge at 1200 px at
			// 100 px/s stops at 12 s.
			play((view.x + view.width) / Settings2.wavePixelsPerSecond, true, false, false);
		} else if (s == menu.playLoopItem || s == t.playLoopButton) {
			// Loop play starts at the selection's start and ends at its end, whichever way it was
			// dragged.
			waveEditor.cursor.setValue(Math.min(waveEditor.getPressTime(), waveEditor.getDragTime()));
			play(Math.max(waveEditor.getPressTime(), waveEditor.getDragTime()), true, true, false);
		} else if (s == menu.rewindItem || s == t.rewindEndButton) {
			// While playing the engine jumps to its start; when stopped only the cursor moves, to
			// 0 s.
			if (engine.playing)
				engine.rewindToStartPosition();
			else
				moveCursor(0.0);
		} else if (s == menu.fastForwardItem || s == t.fastForwardEndButton) {
			if (engine.playing)
				engine.skipToEndPosition();
			else
				moveCursor(waveEditor.getWaveEndTime());
		} else if (s == menu.outputDeviceItem) {
			Mixer.Info[] mixers = AudioEngine2.getOutputMixers();
			// With no output mixers the method returns before the update() at its end.
			if (mixers == null || mixers.length == 0) {
				JOptionPane.showMessageDialog(CurvePoint.frame, "The sampled audio system may not be available", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			MixerSelectDialog2 dialog = new MixerSelectDialog2(mixers, engine.outputDevice.mixerInfo, false);
			show(dialog);
			if (dialog.isConfirmed()) {
				// mixers is the array the dialog listed, so its selected index picks the matching
				// entry.
				engine.outputDevice.setMixerInfo(mixers[dialog.getSelectedIndex()]);
				engine.outputDevice.setPosition(dialog.getSelectedIndex());
			}
		} else if (s == menu.propertiesItem) {
			waveEditor.toolbar.editSelectedMarker();
		} else if (s == menu.addMarkerItem) {
			waveEditor.toolbar.addMarker();
		} else if (s == menu.removeMarkerItem) {
			waveEditor.toolbar.removeSelectedMarker();
		} else if (s == menu.tempoItem) {
			SettingsDialog dialog = new SettingsDialog(false, waveEditor.timeline.settings, false, false);
			show(dialog);
			// The timeline takes the new settings only when the dialog was accepted.
			if (dialog.isAccepted()) {
				waveEditor.timeline.settings = dialog.getSettings();
				waveEditor.timeline.repaint();
			}
		} else if (s == menu.selectItem) {
			if (waveEditor.loadWaveFromList(engine, this, stripDialog.strip))
				showWave();
		} else if (s == menu.showVolumeEnvelopesItem) {
			// The menu's check state decides; an envelope shows only when it also has points.
			waveEditor.yellowVisible = menu.showVolumeEnvelopesItem.isSelected();
			waveEditor.yellowEnvelope.setVisible(waveEditor.yellowVisible && waveEditor.yellowEnvelope.points != null);
			showEnvelopes();
		} else if (s == menu.showPanEnvelopesItem) {
			waveEditor.blueVisible = menu.showPanEnvelopesItem.isSelected();
			waveEditor.blueEnvelope.setVisible(waveEditor.blueVisible && waveEditor.blueEnvelope.points != null);
			showEnvelopes();
		} else if (s == menu.deleteEnvelopePointsItem) {
			// Envelope points are deleted between the selection's start and end, whichever order
			// press and drag have.
			waveEditor.deleteEnvelopePoints(Math.min(waveEditor.getPressTime(), waveEditor.getDragTime()),
				Math.max(waveEditor.getPressTime(), waveEditor.getDragTime()));
		} else if (effectItem(s)) {
			// effectItem handled the source; returning here skips the update() at the end.
			return;
		} else if (s == p.pointButton) {
			// The three pointer buttons set the editor's mode and the toolbar's look together.
			waveEditor.setNormalMode();
			p.updateAfterPoint();
		} else if (s == p.selectButton) {
			waveEditor.setSelectMode();
			p.updateAfterSelect();
		} else if (s == p.drawButton) {
			waveEditor.setEditMode();
			p.updateAfterDraw();
		} else if (wave != null && waveItem(s, wave)) {
			return;
		} else if (wave == null && (s == menu.audioFormatItem || s == menu.frequencyItem || s == menu.wavePropertiesItem
			|| s == menu.waveFileItem || s == menu.reverseItem || s == menu.splitStereoItem || s == menu.pitchShiftItem || s == menu.stretchItem)) {
			JOptionPane.showMessageDialog(CurvePoint.frame, "There are no waves", "Error", JOptionPane.ERROR_MESSAGE);
		} else {
			// Any other source is matched against the recent items; each match opens the recent
			// session at its index.
			for (int i = 0; i < menu.recentItems.size(); i++)
				if (s == menu.getRecentItem(i))
					open(new File(prefs.getRecentSessionPath(i)));
		}
		update();
	}

	/** The rewind and fast forward buttons jump while they are held; the bars above the wave scroll with it. */
	@Override
	public final void stateChanged(ChangeEvent e)
	{
		if (e.getSource() == transport.buttonPanel.rewindButton.getModel())
			engine.setRewind(transport.buttonPanel.rewindButton.getModel().isPressed());
		else if (e.getSource() == transport.buttonPanel.fastForwardButton.getModel())
			engine.setFastForward(transport.buttonPanel.fastForwardButton.getModel().isPressed());
		else {
			// Any other source is the editor's viewport: the bars above take its left edge in
			// seconds, e.g. 2000 px at 200 px/s gives 10 s.
			waveEditor.toolbar.offset = waveEditor.timeline.offset = waveEditor.ruler.offset = waveEditor.canvas.getVisibleRect().x / Settings2.wavePixelsPerSecond;
			waveEditor.toolbar.revalidate();
			waveEditor.toolbar.repaint();
			waveEditor.timeline.repaint();
			waveEditor.ruler.repaint();
			update();
		}
	}

	/** A click or a drag on the wave shows the new cursor and selection. */
	public final void mouseReleased(MouseEvent e)
	{
		update();
	}
	public final void mouseClicked(MouseEvent e) { }
	public final void mousePressed(MouseEvent e) { }
	public final void mouseEntered(MouseEvent e) { }
	public final void mouseExited(MouseEvent e) { }

	// ---- the import list

	/** Opens "this wave in the Single wave view": adds it to the import list with its effects, volume, pan and
	 * envelopes (normalized: Orinj's own copy, deleted once saved elsewhere); shows it when show is set and
	 * switches the main frame to this view when select is set. */
	public final void openFile(File file, Vector effects, float volume, float pan, CurveData volumeEnvelope,
		CurveData panEnvelope, boolean normalized, String name, boolean show, boolean select)
	{
		if (!SwingUtilities.isEventDispatchThread()) { // a recording or task thread: the views are the event thread's
			SwingUtilities.invokeLater(() -> openFile(file, effects, volume, pan, volumeEnvelope, panEnvelope,
				normalized, name, show, select));
			return;
		}
		// Checked before any removal: whether any entry already has this file's path string.
		boolean listed = false;
		for (int i = 0; i < Preferences2.instances.size(); i++)
			listed |= Preferences2.getInstance(i).file.getPath().equals(file.getPath());
		// A file to show is taken out of the list before it is inserted again at the front.
		if (show)
			Preferences2.removeInstance(file);
		ExportSpec entry = new ExportSpec();
		entry.file = file;
		// The entry's fields hold this data under other names: tracks the effects, start the
		// volume, end the pan, startPoint and endPoint the volume and pan envelopes; nulls become
		// an empty vector or new CurveData.
		entry.tracks = effects != null ? effects : new Vector(0);
		entry.start = volume;
		entry.end = pan;
		entry.startPoint = volumeEnvelope != null ? volumeEnvelope : new CurveData();
		entry.endPoint = panEnvelope != null ? panEnvelope : new CurveData();
		entry.normalized = normalized;
		if (show) {
			// Put at the front and loaded through loadFirstWave; the name is set only when the
			// load succeeds.
			Preferences2.instances.insertElementAt(entry, 0);
			if (waveEditor.loadFirstWave(engine, this, stripDialog.strip)) {
				if (name != null)
					waveEditor.wave.setTrackName(name);
				showWave();
			}
		} else if (!listed) {
			Preferences2.instances.add(entry);
		}
		if (select)
			((SplitHost) CurvePoint.frame).switchView(1);
	}

	/** Forgets a wave file that the Multitrack view deleted. */
	public final void unregisterFile(File file)
	{
		// Only the shown wave is closed through the editor; any other file just leaves the import
		// list.
		if (waveEditor.wave != null && waveEditor.wave.audioFile != null && waveEditor.wave.audioFile.path.equals(file.getPath())) {
			waveEditor.closeWave(engine, stripDialog);
			showWave();
		} else {
			Preferences2.removeInstance(file);
		}
	}

	/** Copies a file's bytes over another file (Wave > Properties writes its edited copy back so). */
	public final boolean copyFile(File source, File target) {
		try (java.io.InputStream in = new java.io.FileInputStream(source);
			java.io.OutputStream out = new java.io.FileOutputStream(target)) {
			// try-with-resources closes both streams; any IOException returns false.
			in.transferTo(out);
			return true;
		} catch (java.io.IOException ex) {
			return false;
		}
	}

	/** File > Open and Recent: the chosen files (other formats converted to WAV) go into the import list,
	 * the first of them shows. */
	private void open(File file)
	{
		// A null file means File > Open, where the chooser may return several files.
		File[] files = { file };
		if (file == null) {
			JFileChooser chooser = new JFileChooser(new File(prefs.exportDir));
			chooser.setMultiSelectionEnabled(true);
			if (chooser.showOpenDialog(CurvePoint.frame) != JFileChooser.APPROVE_OPTION)
				return;
			files = chooser.getSelectedFiles();
			// The chosen directory is kept with a trailing separator as the next Open's start.
			prefs.exportDir = chooser.getCurrentDirectory().getPath() + File.separator;
		}
		for (int i = 0; i < files.length; i++) {
			TrackView reader = new TrackView((byte) 1);
			if (!reader.openAudioFile(files[i], -1.0F, -1)) {
				JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot open the file", "Error", JOptionPane.ERROR_MESSAGE);
				continue;
			}
			// The reader's path is the WAV it opened; when it differs from the chosen file the
			// entry is marked normalized.
			File wav = new File(reader.audioFile.path);
			reader.closeFiles();
			// Only the first file (i == 0) shows; the rest are appended to the import list.
			openFile(wav, null, 0.0f, 0.0f, null, null, !wav.equals(files[i]), wav.getName(), i == 0, false);
			prefs.addRecentSession(files[i]);
		}
		// The recent menu is rebuilt and prefs saved once, after every file.
		menu.populateRecent(prefs, this);
		prefs.save();
	}

	/** After a wave was loaded or closed: the engine plays its format, the editor listens to it, the menu shows it. */
	private void showWave()
	{
		TrackView wave = waveEditor.wave;
		if (wave != null && wave.audioFile != null) {
			// Removing before adding keeps repeated calls from registering this listener twice.
			wave.removeMouseListener(this);
			wave.addMouseListener(this);
			engine.setFormat(wave.audioFile.getFormat());
			// The engine takes the wave's format, then allocates buffers with the sizes in prefs.
			engine.allocateBuffers(prefs.channelCount, prefs.bufferSize, prefs.readBufferSize);
		}
		waveEditor.yellowEnvelope.setVisible(waveEditor.yellowVisible && waveEditor.yellowEnvelope.points != null);
		waveEditor.blueEnvelope.setVisible(waveEditor.blueVisible && waveEditor.blueEnvelope.points != null);
		// The first effect is selected and the cursor returns to 0 s.
		showEffects(0);
		moveCursor(0.0);
	}

	private void showEnvelopes()
	{
		waveEditor.raiseOverlays();
		waveEditor.canvas.revalidate();
		waveEditor.canvas.repaint();
	}

	// ---- the Effects menu and the strip's effect controls

	/** Set while the strip's list is refilled, so that its selection events are not taken for the user's. */
	private boolean refreshing;

	/** The Effects menu's items and the strip's effect controls; false when s is none of them. */
	private boolean effectItem(Object s)
	{
		EffectPanel strip = stripDialog.strip;
		// The array index is the kind byte passed to addEffect, so bouncingEchoItem is kind 13
		// though the constructor lists it fifth.
		JMenuItem[] kinds = { menu.delayItem, menu.chorusItem, menu.bassChorusItem, menu.echoItem, menu.simpleReverbItem,
			menu.reverbItem, menu.graphicEqItem, menu.parametricEqItem, menu.notchFilterItem, menu.simpleCompressorItem,
			menu.compressorItem, menu.limiterItem, menu.noiseGateItem, menu.bouncingEchoItem };
		for (byte k = 0; k < kinds.length; k++)
			if (s == kinds[k]) {
				addEffect(k);
				return true;
			}
		// The chain of track 0; index is valid only with a shown wave and inside the chain.
		Vector effects = engine.getTrack(0).effects;
		int index = strip.effectList.getSelectedIndex();
		boolean selected = waveEditor.wave != null && index >= 0 && index < effects.size();
		// The shown wave's path, or null, goes with each stored undo and each opened dialog.
		String handle = waveEditor.wave != null ? waveEditor.wave.audioFile.path : null;
		if (s == menu.modifyItem || s == strip.getModifyButton()) {
			if (selected)
				ChildDialog.open((BasicTrack) effects.get(index), null, strip.effectList, null, null, false, handle);
		} else if (s == menu.moveUpItem || s == strip.getUpButton()) {
			if (selected && index > 0) {
				// Adjacent moves undo as a swap: moving up from 3 stores 2, and selectTrack(2)
				// moves the effect at 3 back to 2.
				CurvePoint.undoManager.storeUndo(new Object[] { new SelectTrackAction(this, index - 1) }, "Undo Move Effect", (byte) 1, handle);
				moveEffect(index, index - 1);
			}
		} else if (s == menu.moveDownItem || s == strip.getDownButton()) {
			if (selected && index < effects.size() - 1) {
				CurvePoint.undoManager.storeUndo(new Object[] { new SelectTrackAction(this, index) }, "Undo Move Effect", (byte) 1, handle);
				moveEffect(index, index + 1);
			}
		} else if (s == menu.removeEffectItem || s == strip.getRemoveButton()) {
			if (selected) {
				// Open dialogs are closed first; the undo keeps the removed effect and its index
				// for reinsertion.
				CurvePoint.disposeDialogs();
				CurvePoint.undoManager.storeUndo(new Object[] { new InsertEffectAction(this, index, (Track3) effects.get(index)) },
					"Undo Remove Effect", (byte) 1, handle);
				effects.remove(index);
				// The same index then selects the effect that followed the removed one.
				showEffects(index);
			}
		} else if (s == menu.timesItem) {
			if (selected)
				show(new EffectTimesDialog((BasicTrack) effects.get(index), waveEditor.getWaveEndTime(), handle));
		} else if (s == menu.channelItem) {
			if (selected)
				show(new EffectChannelDialog((BasicTrack) effects.get(index), handle));
		} else if (s == strip.bothChannelsRadio || s == strip.leftChannelRadio || s == strip.rightChannelRadio) {
			// The radios give modes 0 (both), 1 (left) and 2 (right).
			byte mode = (byte) (s == strip.bothChannelsRadio ? 0 : s == strip.leftChannelRadio ? 1 : 2);
			// Choosing the current mode stores no undo; the undo keeps the previous mode.
			if (waveEditor.wave != null && mode != strip.channelMode) {
				CurvePoint.undoManager.storeUndo(new Object[] { new SetVolumeAction(this, strip.channelMode) }, "Undo Channel", (byte) 1, handle);
				waveEditor.wave.channelMode = mode;
				waveEditor.wave.startRedraw();
			}
			// Without a wave the radios go back to both channels (0).
			strip.setChannelMode(waveEditor.wave != null ? mode : 0);
		} else if (s == strip.volumeEnvButton) {
			// doClick toggles the menu check item and fires its action, so actionPerformed runs
			// again and menu and strip stay in step.
			menu.showVolumeEnvelopesItem.doClick();
		} else if (s == strip.panEnvButton) {
			menu.showPanEnvelopesItem.doClick();
		} else if (s == strip.dryEnvButton) {
			menu.showDryMixEnvelopesItem.doClick();
		} else if (s == strip.wetEnvButton) {
			menu.showWetMixEnvelopesItem.doClick();
		} else if (s == menu.showDryMixEnvelopesItem) {
			// The dry and wet branches redraw through showEffects with the current selection.
			waveEditor.redVisible = menu.showDryMixEnvelopesItem.isSelected();
			showEffects(index);
		} else if (s == menu.showWetMixEnvelopesItem) {
			waveEditor.greenVisible = menu.showWetMixEnvelopesItem.isSelected();
			showEffects(index);
		} else if (s == menu.processItem || s == menu.applyEnvelopesItem) {
			// Process needs at least one effect; Apply Envelopes runs even with an empty chain.
			if (waveEditor.wave != null && (effects.size() > 0 || s == menu.applyEnvelopesItem))
				process();
		} else {
			return false;
		}
		return true;
	}

	/** Adds an effect of a kind at the end of the wave's chain, with its undo, and opens its dialog. */
	private void addEffect(byte kind)
	{
		if (waveEditor.wave == null)
			return;
		BasicTrack effect = (BasicTrack) BeatSettings.createWindow(kind, true);
		effect.getVolumeEnvelope().setLastValue(waveEditor.getWaveEndTime());
		effect.getPitchEnvelope().setLastValue(waveEditor.getWaveEndTime());
		// The undo's index is the chain length before the add, the new effect's place; e.g. a
		// chain of 2 adds at 2. It also keeps the red and green points shown now.
		ReplaceEnvelopeAction undo = new ReplaceEnvelopeAction(this, (byte) 1);
		undo.index = engine.getTrack(0).effects.size();
		undo.oldEnvelope = waveEditor.redEnvelope.points;
		undo.newEnvelope = waveEditor.greenEnvelope.points;
		CurvePoint.undoManager.storeUndo(new Object[] { undo }, "Undo Add Effect", (byte) 1, waveEditor.wave.audioFile.path);
		// Added only after its undo is stored, then selected and its dialog opened.
		engine.getTrack(0).effects.add(effect);
		showEffects(undo.index);
		ChildDialog.open(effect, null, stripDialog.strip.effectList, null, null, true, waveEditor.wave.audioFile.path);
	}

	/** Moves an effect of the chain from one place to the next one up or down and selects it there. */
	private void moveEffect(int from, int to)
	{
		Vector effects = engine.getTrack(0).effects;
		// remove returns the effect and add puts it at the target; for adjacent indexes this swaps
		// the pair.
		effects.add(to, effects.remove(from));
		showEffects(to);
	}

	/** The undo of a move (SelectTrackAction): swaps the effects at index and index + 1 back. */
	public final void selectTrack(int index)
	{
		moveEffect(index + 1, index);
	}

	/** Shows the wave's chain in the strip with the effect at index selected, that effect's dry and wet mix in the
	 * strip and its dry (red) and wet (green) envelopes on the wave when they are shown. */
	private void showEffects(int index)
	{
		Vector effects = engine.getTrack(0).effects;
		EffectPanel strip = stripDialog.strip;
		refreshing = true;
		strip.setEffects(effects, index);
		refreshing = false;
		// Read back from the list, so a selection the list didn't take leaves effect null below.
		index = strip.effectList.getSelectedIndex();
		BasicTrack effect = index >= 0 && index < effects.size() ? (BasicTrack) effects.get(index) : null;
		if (effect != null) {
			strip.setDry(effect.getRate());
			strip.setWet(effect.getDepth());
		}
		// Only kinds flagged in BasicTrack.flags have dry and wet envelopes; otherwise, or with no
		// effect, red and green are cleared and hidden.
		boolean mix = effect != null && BasicTrack.flags[effect.getKind()];
		waveEditor.redEnvelope.points = mix ? effect.getVolumeEnvelope() : null;
		waveEditor.greenEnvelope.points = mix ? effect.getPitchEnvelope() : null;
		waveEditor.redEnvelope.setVisible(mix && waveEditor.redVisible);
		waveEditor.greenEnvelope.setVisible(mix && waveEditor.greenVisible);
		showEnvelopes();
	}

	/** Effects > Process and Wave > Apply Envelopes And Effects: the wave with its chain applied goes into a new
	 * file of the import list, which shows. */
	private void process()
	{
		Vector effects = engine.getTrack(0).effects;
		CurvePoint.disposeDialogs();
		EffectRenderTask task = new EffectRenderTask(waveEditor);
		try {
			task.source = new WaveformFile2(waveEditor.wave.audioFile.path, "r", false);
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot open the file", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// A non-zero header result counts as a failure to open.
		if (task.source.readHeader() != 0) {
			JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot open the file", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		task.outputPath = BeatSettings.nextFreeName(task.source.path);
		task.effects = effects;
		task.firstIndex = 0;
		// The whole chain, 0 to size − 1; an empty chain under Apply Envelopes gives lastIndex −1.
		task.lastIndex = effects.size() - 1;
		task.listener = this;
		task.completion = this;
		task.resultHandler = menu;
		task.project = engine;
		task.recentFiles = prefs;
		task.progress = new ProgressBarDialog(CurvePoint.frame, task);
		task.progress.setTitle("Processing...");
		task.progress.setMessage("Processing progress:");
		// show blocks until the modal progress dialog closes; only then is the source closed, with
		// a close failure ignored.
		show(task.progress);
		try {
			task.source.close();
		} catch (IOException ex) {
		}
		showWave();
	}

	// ---- the Wave menu on the shown wave

	/** The Wave menu's items on the shown wave; false when s is none of them. */
	private boolean waveItem(Object s, TrackView wave)
	{
		if (s == menu.audioFormatItem) {
			WaveFormatDialog format = new WaveFormatDialog(wave.audioFile);
			show(format);
			// A converter left by the dialog is run at once on this thread through a
			// PendingFileTask.
			if (format.converter != null) {
				PendingFileTask task = new PendingFileTask(waveEditor);
				task.saveRequest = format.converter;
				task.project = engine;
				task.run();
			}
		} else if (s == menu.frequencyItem) {
			// Shown directly rather than through show(), so this code doesn't make it modal.
			SpectrumDialog dialog = new SpectrumDialog(wave.audioFile);
			dialog.setLocationRelativeTo(CurvePoint.frame);
			dialog.setVisible(true);
		} else if (s == menu.wavePropertiesItem) {
			show(new WavePropertiesDialog(wave, null));
			// the tags were written into the file: the wave is read again from it
			if (waveEditor.loadFirstWave(engine, this, stripDialog.strip))
				showWave();
		} else if (s == menu.waveFileItem) {
			RenameWaveDialog rename = new RenameWaveDialog(wave, null, engine.getTrack(0), prefs);
			show(rename);
			// On confirmation the import list's front entry takes the wave's new path.
			if (rename.confirmed)
				Preferences2.getFirstInstance().file = new File(wave.audioFile.path);
		} else if (s == menu.pitchShiftItem || s == menu.stretchItem) {
			pitchShiftOrStretch(s == menu.pitchShiftItem, wave);
		} else if (s == menu.reverseItem || s == menu.splitStereoItem) {
			// Split needs exactly 2 channels; returning true here skips startUpdateThread and the
			// caller's update.
			if (s == menu.splitStereoItem && wave.audioFile.getFormat().getChannels() != 2) {
				JOptionPane.showMessageDialog(CurvePoint.frame, "This is not a stereo wave", "Error", JOptionPane.ERROR_MESSAGE);
				return true;
			}
			ProgressBarDialog progress;
			if (s == menu.reverseItem) {
				ReplaceTrackTask task = new ReplaceTrackTask(waveEditor);
				task.inputPath = BeatSettings.nextFreeName(wave.audioFile.path);
				task.project = engine;
				progress = task.progress = new ProgressBarDialog(CurvePoint.frame, task);
				progress.setTitle("Reversing Wave...");
				progress.setMessage("Reversing progress:");
			} else {
				// A .wav ending is dropped case-insensitively; e.g. song.WAV gives base song and
				// outputs song_Left.wav and song_Right.wav, or their next free names.
				String path = wave.audioFile.path, base = path.toLowerCase().endsWith(".wav") ? path.substring(0, path.length() - 4) : path;
				AudioFormat format = wave.audioFile.getFormat();
				ReplaceTrackPairTask task = new ReplaceTrackPairTask(waveEditor);
				task.leftPath = BeatSettings.nextFreeName(base + "_Left.wav");
				task.rightPath = BeatSettings.nextFreeName(base + "_Right.wav");
				// Each half keeps the rate and sample size, with one channel, signed and
				// little-endian.
				task.format = new AudioFormat(format.getSampleRate(), format.getSampleSizeInBits(), 1, true, false);
				task.project = engine;
				progress = task.progress = new ProgressBarDialog(CurvePoint.frame, task);
				progress.setTitle("Splitting Stereo Wave...");
				progress.setMessage("Splitting progress:");
			}
			show(progress);
		} else {
			return false;
		}
		// Runs after every handled item except the split's early return.
		waveEditor.startUpdateThread();
		return true;
	}

	/** Wave > Pitch Shift / Stretch: the shown wave, pitch shifted or stretched, goes into a new file, which shows. */
	private void pitchShiftOrStretch(boolean pitch, TrackView wave)
	{
		PitchShiftSettings pitchSettings = new PitchShiftSettings();
		StretchSettings stretchSettings = new StretchSettings();
		JDialog dialog = pitch ? new PitchShiftDialog(pitchSettings, wave.audioFile.path) : new StretchDialog(stretchSettings, wave.audioFile.path);
		show(dialog);
		// The dialog is cast by the same flag; if it wasn't confirmed nothing is run.
		if (pitch ? !((PitchShiftDialog) dialog).confirmed : !((StretchDialog) dialog).confirmed)
			return;
		ProgressBarDialog progress;
		if (pitch) {
			PitchShiftTask task = new PitchShiftTask(waveEditor);
			task.exporter = pitchSettings;
			task.track = wave;
			task.project = engine;
			progress = task.progress = new ProgressBarDialog(CurvePoint.frame, task);
			progress.setTitle("Pitch Shifting...");
			progress.setMessage("Pitch shifting progress:");
		} else {
			// Stretching goes through an ExportTask, whose fields take the settings, wave and
			// engine under their own names.
			ExportTask task = new ExportTask(waveEditor);
			task.options = stretchSettings;
			task.session = wave;
			task.source = engine;
			progress = task.dialog = new ProgressBarDialog(CurvePoint.frame, task);
			progress.setTitle("Stretching / Shrinking Wave...");
			progress.setMessage("Stretching / shrinking progress:");
		}
		show(progress);
	}

	/** Session > Cut: the shown wave without the selected time goes into a new file, which shows. */
	private void cut()
	{
		// Needs a wave and a selection (press and drag pixels differ).
		if (waveEditor.wave == null || waveEditor.pressX == waveEditor.dragX)
			return;
		FileExportTask task = new FileExportTask(waveEditor);
		try {
			task.source = new WaveFile(waveEditor.wave.audioFile.path, "r", false);
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot open the file", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (task.source.readHeader() != 0) {
			JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot open the file", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The bounds are seconds, from the selection's start to its end.
		task.lowerBound = Math.min(waveEditor.getPressTime(), waveEditor.getDragTime());
		task.upperBound = Math.max(waveEditor.getPressTime(), waveEditor.getDragTime());
		task.engine = engine;
		task.progress = new ProgressBarDialog(CurvePoint.frame, task);
		task.progress.setTitle("Cutting...");
		task.progress.setMessage("Cutting progress:");
		show(task.progress);
		try {
			task.source.close();
		} catch (IOException ex) {
		}
		showWave();
	}

	/** Shows a dialog modal over the main frame. */
	private void show(JDialog dialog)
	{
		dialog.setLocationRelativeTo(CurvePoint.frame);
		// A modal setVisible returns only once the dialog closes, so callers read its results
		// right after show.
		dialog.setModal(true);
		dialog.setVisible(true);
	}

	// ---- view

	/** Sets the scale (pixels a second) and redraws the editor at it. */
	private void zoom(double scale)
	{
		// Times are read at the old scale before it changes.
		double press = waveEditor.getPressTime(), drag = waveEditor.getDragTime();
		Settings2.wavePixelsPerSecond = scale;
		// WaveEditor.zoom(true) scales the press and drag pixels by 1.5
		waveEditor.pressX = (int) Math.round(press * scale / 1.5);
		waveEditor.dragX = (int) Math.round(drag * scale / 1.5);
		// the wave takes its new width before it is drawn again
		waveEditor.canvas.invalidate();
		waveEditor.getContentPane().validate();
		waveEditor.zoom(true);
		setZoomButtons();
	}

	private void scrollTo(double time)
	{
		Rectangle view = waveEditor.canvas.getVisibleRect();
		// Centres the time: left edge = time × scale − half the width; e.g. 10 s at 100 px/s in an
		// 800 px view gives x 600.
		waveEditor.canvas.scrollRectToVisible(new Rectangle((int) (time * Settings2.wavePixelsPerSecond - view.width / 2), view.y, view.width, 1));
	}

	private void setZoomButtons()
	{
		TransportToolBar z = transport.transportPanel;
		// Zoom in and out stay enabled only inside the 1..500000 px/s range that the zoom branches
		// keep.
		menu.zoomInItem.setEnabled(Settings2.wavePixelsPerSecond < 500000.0);
		menu.zoomOutItem.setEnabled(Settings2.wavePixelsPerSecond > 1.0);
		if (CurvePoint.currentView != 1)
			return;
		z.setPanelButtonsEnabled(true);
		z.firstPanelButton1.setEnabled(Settings2.wavePixelsPerSecond < 500000.0);
		z.firstPanelButton2.setEnabled(Settings2.wavePixelsPerSecond > 1.0);
		z.firstPanelButton4.setEnabled(false);
		z.secondPanelButton4.setEnabled(false);
	}

	private void moveCursor(double time)
	{
		waveEditor.cursor.setValue(time);
		// Press and drag both move to the cursor's pixel, collapsing any selection so update sees
		// none.
		waveEditor.commitDrag();
		waveEditor.pressX = waveEditor.dragX = waveEditor.cursor.getPixelPosition();
		waveEditor.canvas.moveToFront(waveEditor.cursor);
		waveEditor.cursor.revalidate();
		waveEditor.cursor.repaint();
		transport.setElapsedTime(time);
	}

	// ---- transport

	private void play(double end, boolean overrideLength, boolean loop, boolean loopPlayback)
	{
		if (waveEditor.wave == null)
			return;
		// Resuming from Pause keeps start time and playStart; otherwise both take the cursor time.
		if (!engine.paused) {
			playStart = waveEditor.cursor.value;
			engine.setStartTime(playStart);
		}
		// If the engine doesn't start, the controls are left unchanged.
		if (!engine.play(end, overrideLength, loop, loopPlayback))
			return;
		// The second flag is true for screen playback, an override without a loop.
		menu.setPlaybackState(loop, overrideLength && !loop);
		transport.buttonPanel.setPlayingState(loop, overrideLength && !loop);
		transport.transportPanel.setPanelButtonsEnabled(false);
		transport.levelPanel.disableAll();
		// One timer at most: a resume reuses the timer Pause left; its task runs after 50 ms, then
		// every 50 ms.
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new RefreshTimerTask(this), 50, 50);
		}
	}

	/** Stops playback (also when it ended by itself) and gives the idle controls back. */
	public final void stop()
	{
		if (timer != null)
			timer.cancel();
		timer = null;
		if (engine.playing)
			engine.stop();
		// The cursor returns to where playback started, not where it stopped.
		moveCursor(playStart);
		setIdleState();
	}

	/** The controls of the idle transport (when playback stops and when the view shows). */
	public final void setIdleState()
	{
		JMenuItem[] items = { menu.openItem, menu.closeItem, menu.saveAsItem, menu.recentMenu, menu.exitItem,
			menu.multitrackViewItem, menu.loopBuildingViewItem, menu.midiRollViewItem, menu.outputDeviceItem,
			menu.selectItem, menu.audioFormatItem, menu.pitchShiftItem, menu.stretchItem, menu.reverseItem, menu.splitStereoItem,
			menu.deleteEnvelopePointsItem, menu.directoriesItem, menu.buffersItem, menu.playItem, menu.playScreenItem };
		for (int i = 0; i < items.length; i++)
			items[i].setEnabled(true);
		JMenuItem[] effectItems = { menu.applyEnvelopesItem, menu.moveUpItem, menu.moveDownItem, menu.processItem, menu.removeEffectItem };
		for (int i = 0; i < effectItems.length; i++)
			effectItems[i].setEnabled(true);
		for (int i = 0; i < menu.recentItems.size(); i++)
			((JMenuItem) menu.recentItems.get(i)).setEnabled(true);
		// If any playback state flag was set, Undo gets back its saved enabled state; all three
		// flags are then cleared.
		if (menu.playingState || menu.pausedState || menu.stoppedState)
			menu.undoItem.setEnabled(menu.undoWasEnabled);
		menu.playingState = menu.pausedState = menu.stoppedState = false;
		menu.stopItem.setEnabled(false);
		menu.pauseItem.setEnabled(false);
		if (CurvePoint.currentView == 1) {
			TransportToolBar2 t = transport.buttonPanel;
			t.stopButton.setEnabled(false);
			t.playButton.setEnabled(true);
			t.playScreenButton.setEnabled(true);
			t.rewindEndButton.setEnabled(true);
			t.rewindButton.setEnabled(false);
			t.fastForwardButton.setEnabled(false);
			t.fastForwardEndButton.setEnabled(true);
			t.pauseButton.setEnabled(false);
			t.recordButton.setEnabled(false);
			transport.levelPanel.setDefaultMode();
			transport.levelPanel.moveButton.setEnabled(false);
			// State 1 restores the select look and 3 the draw look, the same calls the pointer
			// buttons make; any other state keeps the default mode.
			if (waveEditor.mode.state == 1)
				transport.levelPanel.updateAfterSelect();
			else if (waveEditor.mode.state == 3)
				transport.levelPanel.updateAfterDraw();
		}
		// The zoom controls and the selection display are set last, after the idle state.
		setZoomButtons();
		update();
	}
}
