package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Timer;

import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** The MIDI roll view's controller (view 3): the roll with its keyboard, rulers, control
 * lane and wave track (NoteEditorDialog), the track names beside it (InstrumentPanel), the view's menu bar, and
 * the MIDI document (.mid with its .kmi of view data). */
public final class MediaPanel implements AudioEngine, MessageListener, ActionListener, MouseListener, DirtyListener,
	ChangeListener
{
	public NoteEditorDialog editor;
	public MidiAudioPlayer player;
	public MainMenuBar2 menu;
	/** The track names of the document beside the roll. */
	public InstrumentPanel trackNameView;
	public Preferences2 prefs;
	/** The view's content: the roll and the track names side by side. */
	public JSplitPane content;
	private TransportDialog transport;
	private JMenuItem[] gridItems;
	/**
	 * Index i is the grid size of gridItems[i]; the two arrays must keep the same order.
	 */
	private static final int[] gridSizes = { 1, 2, 4, 8, 16, 32 };

	public MediaPanel(TransportDialog transport)
	{
		this.transport = transport;
		prefs = CurvePoint.store;
		player = new MidiAudioPlayer();
		player.allocateBuffers(prefs.channelCount, prefs.bufferSize, prefs.readBufferSize);
		menu = new MainMenuBar2();
		editor = new NoteEditorDialog(this, this, this, player, prefs, this);
		trackNameView = new InstrumentPanel(this, new SynthHandle(), editor.keyboard);
		trackNameView.setMinimumSize(trackNameView.getPreferredSize());
		content = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, editor.getContentPane(), trackNameView);
		content.setResizeWeight(1.0);

		// Same order as gridSizes: whole note down to thirty-second.
		gridItems = new JMenuItem[] { menu.noteGridItem, menu.halfNoteGridItem, menu.quarterNoteGridItem,
			menu.eighthNoteGridItem, menu.sixteenthNoteGridItem, menu.thirtySecondNoteGridItem };
		JMenuItem[] items = { menu.newItem, menu.openItem, menu.closeItem, menu.saveItem, menu.saveAsItem,
			menu.zoomInHorizontallyItem, menu.zoomOutHorizontallyItem, menu.zoomInVerticallyItem,
			menu.zoomOutVerticallyItem, menu.zoomOutFullyItem, menu.zoomToLeftSelectionItem, menu.zoomIntoSelectionItem,
			menu.zoomToRightSelectionItem, menu.markersItem, menu.undoItem, menu.markerPropertiesItem,
			menu.addMarkerItem, menu.removeMarkerItem, menu.tempoTimeSignatureItem };
		for (int i = 0; i < items.length; i++)
			items[i].addActionListener(this);
		for (int i = 0; i < gridItems.length; i++)
			gridItems[i].addActionListener(this);
		CurvePoint.undoManager.addMenuItem(menu.undoItem);
		addPlaybackItems();
		listenToEdits();
		menu.populateRecentFiles(prefs, this);
		setGrid(Settings2.gridSize);
		editor.layoutKeys();
		// Marked saved before documentChanged, so the fresh view never asks to save.
		CurvePoint.midiFileSaved = true;
		documentChanged();
	}

	// ---- callbacks of the view's classes

	/** The selection's items follow the selection. */
	@Override
	public final void update()
	{
		// The selection items are enabled only when the selection is not empty.
		menu.setSelectionActionsEnabled(editor.selectionStart != editor.selectionEnd);
		transport.setElapsedTime(editor.playhead.value);
	}

	/** The roll repainted: only the controls that show its state follow (the roll repaints itself). */
	@Override
	public final void refresh()
	{
		update();
	}

	/** The sequence changed while playing: the sequencer takes it again. */
	@Override
	public final void refreshPlayback()
	{
		if (player.playing)
			player.loadSequence(editor.noteGrid.player.sequence);
	}

	@Override
	public final void updatePosition()
	{
		update();
	}

	@Override
	public final void finish()
	{
		refresh();
	}

	@Override
	public final void onMessage(String message)
	{
		// A null message shows nothing.
		if (message != null)
			JOptionPane.showMessageDialog(CurvePoint.frame, message, "Error", JOptionPane.ERROR_MESSAGE);
	}

	/** Told by the view whether its document is saved. */
	@Override
	public final void setDirty(boolean saved)
	{
		CurvePoint.midiFileSaved = saved;
	}

	// ---- menu items and the transport bar's zoom and pointer buttons

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		Object s = e.getSource();
		TransportToolBar z = transport.transportPanel;
		PointerToolBar p = transport.levelPanel;
		// Playback, wave and edit items each report whether they handled s, so the chain below
		// sees only the remaining sources.
		if (playbackItem(s) || waveItem(s))
			return;
		if (edit(s))
			return;
		// New and Close both leave the empty document.
		if (s == menu.newItem || s == menu.closeItem) {
			if (askToSave())
				newDocument();
		} else if (s == menu.openItem) {
			if (askToSave() && editor.openSongDialog(prefs))
				opened();
		} else if (s == menu.saveItem) {
			editor.saveSong(prefs, this, menu);
		} else if (s == menu.saveAsItem) {
			editor.saveSongAs(prefs, this, menu);
		} else if (s == menu.zoomInHorizontallyItem || s == z.firstPanelButton1) {
			zoomHorizontally(0, true);
		} else if (s == menu.zoomOutHorizontallyItem || s == z.firstPanelButton2) {
			zoomHorizontally(0, false);
		} else if (s == menu.zoomInVerticallyItem || s == z.firstPanelButton4) {
			zoomVertically(true);
		} else if (s == menu.zoomOutVerticallyItem || s == z.secondPanelButton4) {
			zoomVertically(false);
		} else if (s == menu.zoomOutFullyItem || s == z.firstPanelButton3) {
			// The sequence length comes in microseconds. Dividing by 1000000 gives seconds.
			double length = editor.noteGrid.player.sequence.getMicrosecondLength() / 1000000.0;
			// This fits the whole sequence into the visible width, with the length floored at one
			// second so an empty sequence cannot divide by zero. With 1000 px and 20 s the result
			// is 50 px/s, kept within the same 1 to 500000 range as the zoom steps.
			Settings2.midiPixelsPerSecond = Math.max(1.0, Math.min(500000.0,
				editor.noteGrid.getVisibleRect().width / Math.max(length, 1.0)));
			// The grid spacing depends on pixels per second, so it is recomputed after every
			// horizontal zoom.
			setGrid(Settings2.gridSize);
			editor.zoom(0, false);
		} else if (s == menu.zoomToLeftSelectionItem || s == z.secondPanelButton1) {
			zoomHorizontally(1, true);
		} else if (s == menu.zoomIntoSelectionItem || s == z.secondPanelButton2) {
			zoomHorizontally(2, true);
		} else if (s == menu.zoomToRightSelectionItem || s == z.secondPanelButton3) {
			zoomHorizontally(3, true);
		} else if (s == menu.markersItem) {
			editor.controllerEditor.editMarkerList();
		} else if (s == menu.markerPropertiesItem) {
			editor.controllerEditor.editSelectedMarker();
		} else if (s == menu.addMarkerItem) {
			editor.controllerEditor.addMarker();
		} else if (s == menu.removeMarkerItem) {
			editor.controllerEditor.removeSelectedMarker();
		} else if (s == menu.undoItem) {
			// Undo records of this view are type 3 and keyed by the work file's path. Timing, roll
			// and control lane are rebuilt afterwards.
			CurvePoint.undoManager.undo((byte) 3, editor.noteGrid.player.workFile.getPath());
			editor.noteGrid.player.updateTiming();
			editor.noteGrid.startRendering();
			editor.controlStrip.startLoading();
		} else if (s == menu.tempoTimeSignatureItem) {
			SettingsDialog dialog = new SettingsDialog(true, editor.volumeEditor.settings, false, false);
			dialog.setLocationRelativeTo(CurvePoint.frame);
			dialog.setModal(true);
			dialog.setVisible(true);
			if (dialog.isAccepted()) {
				editor.volumeEditor.settings = dialog.getSettings();
				editor.volumeEditor.repaint();
				// The tempo may have changed the beat length, on which the grid spacing depends.
				setGrid(Settings2.gridSize);
				CurvePoint.midiFileSaved = false;
			}
		} else if (s == p.pointButton) {
			editor.setSelectMode();
			p.updateAfterPoint();
		} else if (s == p.selectButton) {
			editor.setPencilMode();
			p.updateAfterSelect();
		} else if (s == p.moveButton) {
			editor.setDeleteMode();
			p.updateAfterMove();
		} else if (s == p.drawButton) {
			editor.setVelocityMode();
			p.updateAfterDraw();
		} else {
			// Grid and recent-file items come last because they are found by index, not by
			// identity.
			for (int i = 0; i < gridItems.length; i++) {
				if (s == gridItems[i]) {
					setGrid(gridSizes[i]);
					return;
				}
			}
			for (int i = 0; i < menu.recentItems.size(); i++) {
				if (s == menu.getRecentItem(i)) {
					// Recent item i was built from recentViewPaths entry i, so the path is read by
					// the same index.
					if (askToSave() && editor.loadFile(new File((String) prefs.recentViewPaths.get(i)), prefs))
						opened();
					return;
				}
			}
		}
	}

	public final void mouseClicked(MouseEvent e)
	{
		update();
	}

	public final void mousePressed(MouseEvent e) { }
	public final void mouseReleased(MouseEvent e)
	{
		update();
	}
	public final void mouseEntered(MouseEvent e) { }
	public final void mouseExited(MouseEvent e) { }

	// ---- playback, the wave track and Record To Wave

	private Timer timer;
	private double playStart;

	private void addPlaybackItems()
	{
		JMenuItem[] items = { menu.stopItem, menu.playItem, menu.pauseItem, menu.playScreenItem, menu.playLoopItem,
			menu.rewindItem, menu.fastForwardItem, menu.insertWaveItem, menu.closeWaveItem, menu.volumeItem,
			menu.panItem, menu.muteItem, menu.outputDeviceItem, menu.inputDeviceItem, menu.waveFormatItem,
			menu.recordItem, menu.frequencyContentItem, menu.wavePropertiesItem, menu.waveFileItem, menu.audioFormatItem };
		for (int i = 0; i < items.length; i++)
			items[i].addActionListener(this);
		// Arrow keys in the focused-window map work wherever the focus is in the window. Each key
		// string is both the input-map key and the action-map key, paired with actions by index.
		String[] keys = { "RIGHT", "LEFT", "shift RIGHT", "shift LEFT" };
		javax.swing.Action[] actions = { new PlayAction(this), new StopAction(this), new LoopOnAction(this),
			new LoopOffAction(this) };
		for (int i = 0; i < keys.length; i++) {
			content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(keys[i]), keys[i]);
			content.getActionMap().put(keys[i], actions[i]);
		}
	}

	/** The Sequencer's transport items and the transport bar's buttons; false when s is none of them. */
	private boolean playbackItem(Object s)
	{
		TransportToolBar2 t = transport.buttonPanel;
		if (s == menu.playItem || s == t.playButton) {
			play(0, false, false);
		} else if (s == menu.playScreenItem || s == t.playScreenButton) {
			java.awt.Rectangle r = editor.noteGrid.getVisibleRect();
			// Plays up to the right edge of the visible roll: (x + width) / pixels per second.
			// With x 400, width 600 and 100 px/s, playback stops at 10 s.
			play((r.x + r.width) / Settings2.midiPixelsPerSecond, true, false);
		} else if (s == menu.playLoopItem || s == t.playLoopButton) {
			// A loop starts at the selection's start and ends at its end.
			editor.playhead.setValue(editor.getStartTime());
			play(editor.getEndTime(), true, true);
		} else if (s == menu.pauseItem || s == t.pauseButton) {
			player.togglePause();
			// Play is enabled only while paused, so it acts as Resume.
			t.playButton.setEnabled(player.paused);
			menu.playItem.setEnabled(player.paused);
		} else if (s == menu.stopItem || s == t.stopButton) {
			player.stopPlayback(); // the progress timer's task sees it and calls onPlaybackStopped
		} else if (s == menu.rewindItem || s == t.rewindEndButton) {
			// While playing, the player picks up the request itself. When stopped, the playhead
			// moves at once.
			if (player.playing)
				player.restartPending = true;
			else
				showPosition(0);
		} else if (s == menu.fastForwardItem || s == t.fastForwardEndButton) {
			if (player.playing)
				player.seekEndPending = true;
			else
				showPosition((long) (editor.noteGrid.player.sequence.getMicrosecondLength() / 1000));
		} else if (s == menu.recordItem || s == t.recordButton) {
			record();
		} else
			return false;
		return true;
	}

	/** Plays from the playhead (or resumes after Pause) to t (setEnd) or the sequence's end, looping if asked. */
	private void play(double t, boolean setEnd, boolean loop)
	{
		// Resuming after Pause keeps the loaded sequence and its position. A second Play while
		// already playing does nothing.
		if (!player.paused) {
			if (player.playing)
				return;
			playStart = editor.playhead.value;
			player.position = playStart;
			if (!player.loadSequence(editor.noteGrid.player.sequence))
				return;
		}
		// On a failed start the recording flag is cleared, so the next Play is not taken as a
		// recording, and the sequencer closes to release its line.
		if (!player.play(t, setEnd, loop)) {
			player.recording = false;
			player.sequencer.close();
			return;
		}
		menu.setTransportState(player.recording, false);
		if (player.recording)
			transport.buttonPanel.setRecordingState(false);
		else
			transport.buttonPanel.setPlayingState(loop, setEnd && !loop);
		// Zoom and pointer buttons stay greyed while playing; setIdleState brings them back.
		transport.transportPanel.setPanelButtonsEnabled(false);
		transport.levelPanel.disableAll();
		// A timer whose stop has not yet been handled on the event thread is cancelled, so only
		// one progress task ever moves the playhead.
		if (timer != null)
			timer.cancel(); // the timer of a playback whose end is not handled yet
		// A daemon timer cannot keep the JVM alive. Its task polls every 50 ms, about 20 playhead
		// updates a second.
		timer = new Timer(true);
		timer.schedule(new PlaybackProgressTask(this), 50, 50);
	}

	/** The playhead follows the sequencer (from the progress timer's thread) while it plays. */
	public final void updatePosition(final long ms)
	{
		// Swing state is touched only on the event thread; the timer thread only queues the
		// update.
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				if (player.playing) // not a reading taken before Stop that lands after the playhead went back
					showPosition(ms);
			}
		});
	}

	private void showPosition(long ms)
	{
		editor.playhead.setValue(ms / 1000.0);
		editor.playhead.repaint();
		transport.setElapsedTime(ms / 1000.0);
		CurvePoint.cpuUsagePanel.setCpuUsage(player.progressPercent);
	}

	/** Playback ended (Stop, or the end reached): the sequencer lets the sound line go, the playhead returns.
	 * Called by the progress timer's task, whose run goes on after this call and may still stop the sequencer. */
	public final void onPlaybackStopped()
	{
		// Taken here because inside the queued run currentThread is the event thread; this is the
		// progress timer's thread, which must finish before the sequencer may close.
		final Thread progress = Thread.currentThread();
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				if (timer == null || player.playing) // handled, or a new playback has begun
					return;
				timer.cancel();
				timer = null;
				try {
					// Blocks the event thread until the timer task's current run returns. Closing
					// earlier would race that run, which may still stop the sequencer.
					progress.join(); // the cancelled timer's thread ends with that run: then the sequencer closes
				} catch (InterruptedException e) {
				}
				if (player.sequencer != null)
					player.sequencer.close();
				// The playhead returns to where this playback began; playStart is in seconds and
				// showPosition takes milliseconds.
				showPosition((long) (playStart * 1000));
				setIdleState();
			}
		});
	}

	/** What setTransportState greyed comes back (also when the view is shown). */
	final void setIdleState()
	{
		JMenuItem[] items = { menu.newItem, menu.openItem, menu.closeItem, menu.saveItem, menu.saveAsItem,
			menu.recentMenu, menu.exitItem, menu.multitrackViewItem, menu.singleWaveViewItem, menu.loopBuildingViewItem,
			menu.addTrackItem, menu.trackPropertiesItem, menu.removeTrackItem, menu.inputDeviceItem,
			menu.waveFormatItem, menu.recordItem, menu.notePropertiesItem, menu.addNoteItem, menu.removeNoteItem,
			menu.controlPropertiesItem, menu.addControlItem, menu.removeControlItem, menu.insertWaveItem,
			menu.closeWaveItem, menu.outputDeviceItem, menu.directoriesItem, menu.buffersItem, menu.playItem,
			menu.playScreenItem };
		for (int i = 0; i < items.length; i++)
			items[i].setEnabled(true);
		for (int i = 0; i < menu.recentItems.size(); i++)
			menu.getRecentItem(i).setEnabled(true);
		if (menu.stopItem.isEnabled()) // after playing: the undo item setTransportState greyed
			menu.undoItem.setEnabled(menu.undoWasEnabled);
		menu.stopItem.setEnabled(false);
		menu.pauseItem.setEnabled(false);
		TransportToolBar2 t = transport.buttonPanel;
		t.stopButton.setEnabled(false);
		t.pauseButton.setEnabled(false);
		t.rewindButton.setEnabled(false);
		t.fastForwardButton.setEnabled(false);
		t.playButton.setEnabled(true);
		t.playScreenButton.setEnabled(true);
		t.recordButton.setEnabled(true);
		transport.transportPanel.setPanelButtonsEnabled(true);
		transport.levelPanel.setDefaultMode();
		update();
	}

	/** Rewind and fast forward act while held. */
	@Override
	public final void stateChanged(ChangeEvent e)
	{
		TransportToolBar2 t = transport.buttonPanel;
		// The events come from the buttons' models, whose pressed state is true only while the
		// button is held.
		if (e.getSource() == t.rewindButton.getModel())
			player.setPlaybackHeld(t.rewindButton.getModel().isPressed());
		else if (e.getSource() == t.fastForwardButton.getModel())
			player.setFastForward(t.fastForwardButton.getModel().isPressed());
	}

	/** The Wave menu (the wave track under the roll) and Record To Wave's devices; false when s is none of them. */
	private boolean waveItem(Object s)
	{
		Track2 host = player.recordingSession;
		if (s == menu.insertWaveItem) {
			JFileChooser chooser = new JFileChooser(new File(prefs.projectDir));
			chooser.addChoosableFileFilter(new WavFileFilter());
			if (chooser.showOpenDialog(CurvePoint.frame) != JFileChooser.APPROVE_OPTION)
				return true;
			TrackView wave = new TrackView((byte) 3);
			if (!wave.openAudioFile(chooser.getSelectedFile(), -1.0F, -1)) {
				JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot open wave file.", "Error", JOptionPane.ERROR_MESSAGE);
				return true;
			}
			// The old wave track goes first, so the roll carries only one wave track.
			editor.markerBar.removeTrack(player);
			wave.setTrackName(chooser.getSelectedFile().getName());
			wave.addMouseListener(editor);
			editor.markerBar.track = wave;
			editor.markerBar.layers.add(wave);
			host.addWaveform(wave.audioFile);
			editor.zoom(0, false);
			CurvePoint.midiFileSaved = false;
		} else if (s == menu.closeWaveItem) {
			editor.markerBar.removeTrack(player);
			CurvePoint.midiFileSaved = false;
		} else if (s == menu.volumeItem) {
			// A synthetic click on the field reuses the editor's own click handling for it.
			editor.mouseClicked(new MouseEvent(editor.trackStrip.volumeField, MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, false));
		} else if (s == menu.panItem) {
			editor.mouseClicked(new MouseEvent(editor.trackStrip.panField, MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, false));
		} else if (s == menu.muteItem || s == editor.trackStrip.muteButton) {
			// The menu item is a check box carrying its own state, while the strip button toggles.
			// Either way, the host, every waveform, the check box and the button end up with the
			// same muted state.
			host.paused = s == menu.muteItem ? menu.muteItem.isSelected() : !host.paused;
			for (int i = 0; i < host.waveforms.size(); i++)
				host.getWaveform(i).paused = host.paused;
			menu.muteItem.setSelected(host.paused);
			editor.trackStrip.muted = host.paused;
			editor.trackStrip.muteButton.setBackground(host.paused ? ColorPalette.getBrightGreen() : ColorPalette.getGreen());
		} else if (s == menu.frequencyContentItem || s == menu.wavePropertiesItem || s == menu.waveFileItem) {
			TrackView wave = editor.markerBar.track;
			if (wave == null)
				return true;
			javax.swing.JDialog dialog = s == menu.frequencyContentItem ? new SpectrumDialog(wave.audioFile)
				: s == menu.wavePropertiesItem ? new WavePropertiesDialog(wave, null) : new RenameWaveDialog(wave, null, host, prefs);
			dialog.setLocationRelativeTo(CurvePoint.frame);
			// The spectrum dialog is modeless; the others block until closed.
			dialog.setModal(s != menu.frequencyContentItem);
			dialog.setVisible(true);
		} else if (s == menu.audioFormatItem) {
			TrackView wave = editor.markerBar.track;
			if (wave == null)
				return true;
			WaveFormatDialog format = new WaveFormatDialog(wave.audioFile);
			format.setLocationRelativeTo(CurvePoint.frame);
			format.setModal(true);
			format.setVisible(true);
			File converted = format.getConvertedFile();
			if (converted == null)
				return true;
			// the wave track plays the converted wave (as ReopenWaveTask in the multitrack)
			host.removeWaveform(wave.audioFile);
			wave.closeFiles();
			if (!wave.openAudioFile(converted, -1.0F, -1)) {
				JOptionPane.showMessageDialog(CurvePoint.frame, "Error when opening wave", "Error", JOptionPane.ERROR_MESSAGE);
				return true;
			}
			wave.setTrackName(converted.getName());
			host.addWaveform(wave.audioFile);
			editor.zoom(0, false);
			CurvePoint.midiFileSaved = false;
		} else if (s == menu.outputDeviceItem || s == editor.trackStrip.outputButton) {
			MixerSelectDialog2 dialog = new MixerSelectDialog2(MidiAudioPlayer.getOutputMixers(), player.mixerSettings.mixerInfo, true);
			dialog.setLocationRelativeTo(CurvePoint.frame);
			dialog.setModal(true);
			dialog.setVisible(true);
			// A confirmed dialog with nothing selected changes nothing.
			if (dialog.confirmed && dialog.selectedIndex >= 0) {
				player.mixerSettings.setMixerInfo(MidiAudioPlayer.getOutputMixer(dialog.selectedIndex));
				player.mixerSettings.setPosition(dialog.selectedIndex);
			}
		} else if (s == menu.inputDeviceItem) {
			MixerSelectDialog dialog = new MixerSelectDialog(MidiAudioPlayer.getInputMixers(), host.mixerConfig.mixerInfo,
				host.mixerConfig.mode);
			dialog.setLocationRelativeTo(CurvePoint.frame);
			dialog.setModal(true);
			dialog.setVisible(true);
			if (dialog.accepted && dialog.selectedIndex >= 0) {
				host.mixerConfig.setMixerInfo(MidiAudioPlayer.getInputMixer(dialog.selectedIndex));
				host.mixerConfig.setPosition(dialog.selectedIndex);
				host.mixerConfig.setMode(dialog.mode);
			}
		} else if (s == menu.waveFormatItem) {
			AudioFormatDialog dialog = new AudioFormatDialog(player.audioFormat, true);
			dialog.setLocationRelativeTo(CurvePoint.frame);
			dialog.setModal(true);
			dialog.setVisible(true);
			if (dialog.confirmed) {
				player.audioFormat = dialog.format;
				// The buffers follow the new audio format.
				player.allocateBuffers(prefs.channelCount, prefs.bufferSize, prefs.readBufferSize);
			}
		} else
			return false;
		return true;
	}

	/** Record To Wave: records the input device into a new wave while the sequence plays (as WavePanel.record). */
	private void record()
	{
		if (player.playing)
			return;
		TrackView clip = new TrackView((byte) 3);
		File file = new File(BeatSettings.nextFreeName(prefs.userHome + "Recording.wav"));
		if (!clip.createTrack(file, WaveformFile2.convertedFormat(player.audioFormat, player.recordingSession.mixerConfig.mode), 0)) {
			JOptionPane.showMessageDialog(CurvePoint.frame, "Error when creating file", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The recording flag is set before play, which reads it to choose the recording or playing
		// state of the transport bar.
		player.recordingSession.waveform = clip.audioFile;
		player.recording = true;
		play(0, false, false);
	}

	// ---- view

	private void zoomHorizontally(int centre, boolean in)
	{
		// Each step scales by 1.5, clamped to 1..500000 px/s. For example, 100 zooms in to 150 and
		// out to about 66.7.
		Settings2.midiPixelsPerSecond = in ? Math.min(Settings2.midiPixelsPerSecond * 1.5, 500000.0) : Math.max(Settings2.midiPixelsPerSecond / 1.5, 1.0);
		setGrid(Settings2.gridSize);
		editor.zoom(centre, in);
	}

	private void zoomVertically(boolean in)
	{
		// Row height steps by 1.5 and stays within 10..60 pixels.
		Settings2.noteRowHeight = in ? Math.min(Settings2.noteRowHeight * 1.5, 60.0) : Math.max(Settings2.noteRowHeight / 1.5, 10.0);
		editor.layoutKeys();
	}

	/** Shows the grid every 1/size note: its columns are that far apart at the ruler's tempo. */
	private void setGrid(int size)
	{
		Settings2.gridSize = size;
		// Spacing is pixels per second times the beat's length in seconds, times 4 beats per whole
		// note, divided by size. At 100 px/s with a 500000 µs beat, a whole note is 200 px, so
		// size 4 gives 50 px.
		Settings2.gridSpacing = Settings2.midiPixelsPerSecond * editor.volumeEditor.settings.beatDuration / 1000000.0 * 4 / size;
		for (int i = 0; i < gridItems.length; i++)
			gridItems[i].setSelected(gridSizes[i] == size);
		editor.noteGrid.startRendering();
	}

	// ---- Event and Track items, InstrumentPanel's track buttons

	private void listenToEdits()
	{
		JMenuItem[] items = { menu.notePropertiesItem, menu.addNoteItem, menu.removeNoteItem, menu.controlPropertiesItem,
			menu.addControlItem, menu.removeControlItem, menu.addTrackItem, menu.trackPropertiesItem, menu.removeTrackItem };
		for (int i = 0; i < items.length; i++)
			items[i].addActionListener(this);
		trackNameView.addTrackButton.addActionListener(this);
		trackNameView.deleteTrackButton.addActionListener(this);
		trackNameView.channelButton.addActionListener(this);
		menu.showChannelsItem.addActionListener(this);
	}

	/** Runs an Event or Track item or a track button; false when s is none of them. */
	private boolean edit(Object s)
	{
		MarkerTrackPanel lane = editor.controlStrip;
		if (s == menu.notePropertiesItem)
			editor.moveEventToTrack();
		else if (s == menu.addNoteItem)
			editor.addNoteAtPlayhead();
		else if (s == menu.removeNoteItem)
			editor.removeSelectedNotes();
		else if (s == menu.controlPropertiesItem)
			lane.showEditDialog();
		else if (s == menu.addControlItem)
			lane.addMarker((long) (editor.playhead.value / editor.noteGrid.player.secondsPerTick), true);
		else if (s == menu.removeControlItem)
			lane.removeSelectedMarker();
		else if (s == menu.addTrackItem || s == trackNameView.addTrackButton)
			addTrack();
		else if (s == menu.trackPropertiesItem)
			trackProperties();
		else if (s == menu.removeTrackItem || s == trackNameView.deleteTrackButton)
			removeTracks();
		else if (s == trackNameView.channelButton || s == menu.showChannelsItem)
			filterChannels(s == menu.showChannelsItem ? menu.showChannelsItem.isSelected() : !trackNameView.channelFilter);
		else
			return false;
		// After any edit the roll rerenders, a playing sequencer takes the changed sequence, and
		// the menu states follow.
		editor.noteGrid.startRendering();
		refreshPlayback();
		update();
		return true;
	}

	private void storeUndo(UndoRecord record, String description)
	{
		// Records are stored as type 3 with the work file's path, matching what undo and
		// documentChanged use.
		CurvePoint.undoManager.storeUndo(new Object[] { record }, description, (byte) 3, editor.noteGrid.player.workFile.getPath());
	}

	/** InstrumentPanel's channel button: the roll and the control lane show only the channels chosen in its list, or all. */
	private void filterChannels(boolean filter)
	{
		trackNameView.setChannelFilter(filter);
		menu.showChannelsItem.setSelected(filter);
		// All 16 MIDI channels. With the filter off every channel shows; with it on, only those
		// selected in the list.
		for (int i = 0; i < 16; i++)
			editor.noteGrid.player.channelEnabled[i] = editor.controlStrip.channelEnabled[i] =
				!filter || trackNameView.channelList.isSelectedIndex(i);
		editor.controlStrip.startLoading();
	}

	/** Sequencer > Track > Add: a named track with its instrument, channel, volume and pan at tick 0. */
	private void addTrack()
	{
		AddTrackDialog dialog = new AddTrackDialog(false);
		dialog.setLocationRelativeTo(CurvePoint.frame);
		dialog.setModal(true);
		dialog.setVisible(true);
		if (!dialog.confirmed)
			return;
		int program = dialog.instrumentBox.getSelectedIndex();
		// The last entry, or no instrument list at all, gives program 0.
		if (dialog.instrumentNames == null || program == dialog.instrumentNames.length - 1)
			program = 0; // the percussion entry: channel 10 plays drums whatever the program
		if (!editor.insertNotes(dialog.titleField.getText(), dialog.channelBox.getSelectedIndex(), program,
			((Integer) dialog.volumeSpinner.getValue()).intValue(), ((Integer) dialog.panSpinner.getValue()).intValue()))
			return;
		SelectionEdit undo = new SelectionEdit(this);
		// The undo record holds the index of the sequence's last track after the insert.
		undo.indices = new int[] { editor.noteGrid.player.sequence.getTracks().length - 1 };
		storeUndo(undo, "Undo Add Track");
		trackNameView.setTracks(editor.noteGrid.player.trackNames);
	}

	/** The tracks the user picks from the document's track names (the one chosen beside the roll first); null on Cancel. */
	private int[] chooseTracks()
	{
		ListSelectDialog dialog = new ListSelectDialog(CurvePoint.frame, editor.noteGrid.player.trackNames,
			new int[] { Math.max(trackNameView.trackList.getSelectedIndex(), 0) }, false);
		dialog.setLocationRelativeTo(CurvePoint.frame);
		dialog.setModal(true);
		dialog.setVisible(true);
		// A confirm with nothing picked counts as Cancel.
		return dialog.confirmed && dialog.selectedIndices.length > 0 ? dialog.selectedIndices : null;
	}

	/** Sequencer > Track > Properties: the track's title. */
	private void trackProperties()
	{
		int[] chosen = chooseTracks();
		if (chosen == null)
			return;
		MidiSequenceDoc doc = editor.noteGrid.player;
		AddTrackDialog dialog = new AddTrackDialog(true);
		dialog.setTrackTitle((String) doc.trackNames.get(chosen[0]));
		dialog.setLocationRelativeTo(CurvePoint.frame);
		dialog.setModal(true);
		dialog.setVisible(true);
		if (!dialog.confirmed)
			return;
		// The old name and end are recorded before the rename replaces them.
		TrackEndEdit undo = new TrackEndEdit(this);
		undo.track = doc.sequence.getTracks()[chosen[0]];
		undo.name = (String) doc.trackNames.get(chosen[0]);
		undo.duration = ((Double) doc.trackEnds.get(chosen[0])).doubleValue();
		storeUndo(undo, "Undo Track Properties");
		doc.renameTrack(dialog.titleField.getText(), undo.track);
		trackNameView.setTracks(doc.trackNames);
	}

	/** Sequencer > Track > Remove; its undo adds the tracks back with their name, channel, instrument, volume and pan. */
	private void removeTracks()
	{
		int[] chosen = chooseTracks();
		if (chosen == null)
			return;
		MidiSequenceDoc doc = editor.noteGrid.player;
		int n = chosen.length;
		NoteListEdit undo = new NoteListEdit(this);
		undo.names = new String[n];
		undo.starts = new int[n];
		undo.ends = new int[n];
		undo.velocities = new int[n];
		undo.channels = new int[n];
		// The track's values are read before removal, since the tracks are gone afterwards. Volume
		// defaults to 100 and pan to 64 when the track has no such controller.
		for (int i = 0; i < n; i++) {
			undo.names[i] = (String) doc.trackNames.get(chosen[i]);
			undo.velocities[i] = 100;
			undo.channels[i] = 64;
			Track t = doc.sequence.getTracks()[chosen[i]];
			for (int j = t.size() - 1; j >= 0; j--) { // the first event of each kind wins
				if (!(t.get(j).getMessage() instanceof ShortMessage))
					continue;
				ShortMessage m = (ShortMessage) t.get(j).getMessage();
				if (m.getCommand() == ShortMessage.PROGRAM_CHANGE) {
					// starts holds the program change's channel and ends its program number.
					undo.starts[i] = m.getChannel();
					undo.ends[i] = m.getData1();
				} else if (m.getCommand() == ShortMessage.CONTROL_CHANGE && m.getData1() == 7)
					undo.velocities[i] = m.getData2();
				else if (m.getCommand() == ShortMessage.CONTROL_CHANGE && m.getData1() == 10)
					undo.channels[i] = m.getData2();
			}
		}
		// Nothing is recorded for undo when the removal fails.
		if (!doc.removeTracks(chosen))
			return;
		storeUndo(undo, "Undo Remove Track");
		editor.controlStrip.startLoading();
		trackNameView.setTracks(doc.trackNames);
	}

	// ---- the MIDI document

	/** Asks to save an unsaved document; false when the user cancels. */
	public final boolean askToSave()
	{
		if (CurvePoint.midiFileSaved)
			return true;
		Object[] options = { "Yes", "No", "Cancel" };
		int answer = JOptionPane.showOptionDialog(CurvePoint.frame,
			"The current MIDI file has not been saved.  Do you want to save it?", "Save",
			JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		if (answer == JOptionPane.YES_OPTION)
			return editor.saveSong(prefs, this, menu) && CurvePoint.midiFileSaved;
		// Closing the dialog without an answer counts as Cancel.
		return answer == JOptionPane.NO_OPTION;
	}

	/** The empty document (what default.mid holds), without markers or wave track. */
	public final void newDocument()
	{
		// The path is relative, so it resolves against the working directory.
		editor.noteGrid.player = new MidiSequenceDoc("../orange/default.mid", prefs);
		player.loadSequence(editor.noteGrid.player.sequence);
		editor.controlStrip.setSequence(editor.noteGrid.player.sequence);
		editor.markerBar.removeTrack(player);
		editor.controllerEditor.removeAll();
		editor.controllerEditor.revalidate();
		editor.controllerEditor.repaint();
		editor.noteGrid.startRendering();
		CurvePoint.midiFileSaved = true;
		documentChanged();
	}

	/** A file was opened: it heads the recent files. */
	private void opened()
	{
		prefs.addRecentView(editor.noteGrid.player.sourceFile);
		menu.populateRecentFiles(prefs, this);
		CurvePoint.midiFileSaved = true;
		documentChanged();
	}

	/** Every document shares one work file, so the undo records of the last one go; the track names follow.
	 * The synthesizer (and its sound line) is held only while the view plays. */
	private void documentChanged()
	{
		CurvePoint.undoManager.removeUndoType((byte) 3);
		trackNameView.setTracks(editor.noteGrid.player.trackNames);
		// A sequencer left open while not playing is closed to free the synthesizer.
		if (player.sequencer != null && player.sequencer.isOpen())
			player.sequencer.close();
		update();
	}
}
