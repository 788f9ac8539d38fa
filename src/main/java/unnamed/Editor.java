package unnamed;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Timer;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Mixer;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** The Loop building view's controller (view 2): 20 tracks of beats on a beat grid, the
 * view's menu bar, playback of the loop with its step lights, the mix of N loops and the loop file. */
public final class Editor implements AudioEngine, MessageListener, ActionListener, ChangeListener, MuteSoloTarget
{
	public AudioEngine2 project;
	public TrackMixerDialog mixer;
	public MainMenuBar menu;
	/** The view's content: the track strips (left) and the ruler, step lights and lanes (right). */
	public Component content;
	/** The format the last mix was asked for (FileOpener converts the mix to it). */
	public AudioFormat format;
	/** The loop file, null until the loop is saved or opened. */
	public File loopFile;
	private Preferences2 prefs;
	private TransportDialog transport;
	private Timer timer;

	public Editor(TransportDialog transport)
	{
		this.transport = transport;
		prefs = CurvePoint.store;
		BeatSettings.loopView = this;
		// The engine has one track per lane of the view, UiDefaults.loopTrackCount of them.
		project = new AudioEngine2(UiDefaults.loopTrackCount, this);
		project.allocateBuffers(prefs.channelCount, prefs.bufferSize, prefs.readBufferSize);
		mixer = new TrackMixerDialog(project, this, this);
		menu = new MainMenuBar();
		content = mixer.getContentPane();
		format = project.format;
		mixer.resetTracks();

		JMenuItem[] items = { menu.newItem, menu.openItem, menu.closeItem, menu.saveItem, menu.saveAsItem,
			menu.markersViewItem, menu.undoItem, menu.stopItem, menu.playItem, menu.playLoopItem, menu.pauseItem,
			menu.mixItem, menu.outputDeviceItem, menu.markerPropertiesItem, menu.markerAddItem, menu.markerRemoveItem,
			menu.tempoItem, menu.insertWaveItem, menu.clearItem, menu.volumeItem, menu.panItem, menu.muteItem, menu.soloItem,
			menu.moveUpItem, menu.moveDownItem, menu.modifyItem, menu.effectMoveUpItem, menu.effectMoveDownItem,
			menu.effectRemoveItem, menu.dryMixItem, menu.wetMixItem, menu.processItem, menu.beatPositionItem,
			menu.pitchShiftMenu, menu.stretchMenu, menu.reverseItem, menu.audioFormatItem, menu.frequencyContentItem,
			menu.wavePropertiesItem, menu.waveFileItem, menu.quickPitchShiftItem, menu.quickStretchItem };
		for (int i = 0; i < items.length; i++)
			items[i].addActionListener(this);
		for (int i = 0; i < effectItems().length; i++)
			effectItems()[i].addActionListener(this);
		CurvePoint.undoManager.addMenuItem(menu.undoItem);
		menu.setRecentFiles(prefs, this);

		// the strips and the step lights and ruler scroll with the lanes
		((JViewport) mixer.trackList.tracks.getParent()).addChangeListener(this);
		// The empty loop counts as saved, so New or Open right after start asks nothing.
		CurvePoint.loopSaved = true;
		selectTrack(0);
	}

	// ---- callbacks of the view's classes

	/** The lane of a track. */
	public final WaveformPanel getTrack(int index)
	{
		return mixer.trackList.getTrack(index);
	}

	public final int currentTrack()
	{
		return mixer.trackList.getSelectedIndex();
	}

	/** Loads a wave into the selected track (Insert Wave From File, a double-click in the sample browser). */
	public final void insertWave(File file)
	{
		// A change counts only when loadFile replaced the lane's file; if the load fails and the
		// old file stays, the loop stays saved.
		File old = getTrack(currentTrack()).audioFile;
		mixer.trackList.loadFile(file, currentTrack());
		if (getTrack(currentTrack()).audioFile != old)
			CurvePoint.loopSaved = false;
		refresh();
	}

	/** Selects a track: its lane is drawn lighter and the Track menu shows its state. */
	public final void selectTrack(int index)
	{
		mixer.trackList.selectedIndex = index;
		for (int i = 0; i < UiDefaults.loopTrackCount; i++) {
			getTrack(i).setSelected(i == index);
			getTrack(i).repaint();
		}
		// The Mute and Solo check items always mirror the newly selected strip.
		menu.muteItem.setState(mixer.trackControls.getTrack(index).muted);
		menu.soloItem.setState(mixer.trackControls.getTrack(index).soloed);
	}

	/** The lanes are laid out again (their length follows the grid). */
	public final void rebuildTracks()
	{
		for (int i = 0; i < UiDefaults.loopTrackCount; i++)
			getTrack(i).revalidate();
		mixer.trackList.tracks.revalidate();
	}

	public final void refreshView()
	{
		content.repaint();
	}

	public final void refreshLayout()
	{
		content.validate();
	}

	/** The step light of the playing time (ms from the loop start). */
	public final void updateTime(final long ms)
	{
		// PlaybackTimerTask calls this off the event thread; the same ms is handed on to the event
		// thread.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(() -> updateTime(ms));
			return;
		}
		LoopTimeline lights = mixer.trackList.statusBar;
		// The step is ms * 1000 over the grid's note duration, wrapped by the number of lights:
		// with a duration of 125000 and 16 lights, ms 2100 gives 16, so light 0. The product is
		// long, so it does not overflow.
		lights.setSelected((int) (ms * 1000 / WaveformPanel.grid.getNoteDuration()) % lights.buttons.size());
		transport.setElapsedTime(ms / 1000.0);
	}

	@Override
	public final void update()
	{
	}

	@Override
	public final void refresh()
	{
		rebuildTracks();
		refreshLayout();
		refreshView();
	}

	@Override
	public final void refreshPlayback()
	{
	}

	@Override
	public final void updatePosition()
	{
	}

	@Override
	public final void finish()
	{
		refresh();
	}

	@Override
	public final void onMessage(String message)
	{
		if (message != null)
			JOptionPane.showMessageDialog(CurvePoint.frame, message, "Error", JOptionPane.ERROR_MESSAGE);
	}

	/** The lanes scrolled: the strips follow vertically, the step lights and ruler horizontally. */
	@Override
	public final void stateChanged(ChangeEvent e)
	{
		Point lanes = ((JViewport) mixer.trackList.tracks.getParent()).getViewPosition();
		((JViewport) mixer.trackControls.tracks.getParent()).setViewPosition(new Point(0, lanes.y));
		mixer.trackList.statusBar.offset = lanes.x;
		mixer.trackList.statusBar.revalidate();
		mixer.trackList.statusBar.repaint();
		// Lane scroll x 300 gives a ruler offset of 10.0.
		mixer.trackList.ruler.offset = lanes.x / 30.0;
		mixer.trackList.ruler.revalidate();
		mixer.trackList.ruler.repaint();
	}

	// ---- menu items, transport bar

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		Object s = e.getSource();
		TransportToolBar2 t = transport.buttonPanel;
		MarkerPanel ruler = mixer.trackList.getRuler();
		// Close does the same as New: the view always holds a loop, so closing one leaves an empty
		// one.
		if (s == menu.newItem || s == menu.closeItem) {
			if (askToSave())
				newLoop();
		} else if (s == menu.openItem) {
			if (askToSave())
				openLoop(null);
		} else if (s == menu.saveItem) {
			save();
		} else if (s == menu.saveAsItem) {
			saveAs();
		} else if (s == menu.markersViewItem) {
			ruler.editMarkerList();
		} else if (s == menu.undoItem) {
			// (byte) 2 is the undo type every record of this view is stored under; newLoop drops
			// all of them.
			CurvePoint.undoManager.undo((byte) 2, null);
			CurvePoint.loopSaved = false;
			refresh();
		} else if (s == menu.stopItem || s == t.stopButton) {
			stop();
		} else if (s == menu.playItem || s == t.playButton) {
			play(false);
		} else if (s == menu.playLoopItem || s == t.playLoopButton) {
			play(true);
		} else if (s == menu.pauseItem || s == t.pauseButton) {
			// Pause does nothing while stopped. A later play() sees paused and resumes without
			// resetting the start time.
			if (!project.playing)
				return;
			project.paused = true;
			menu.setTransportState(true);
			menu.playItem.setEnabled(true);
			t.pauseButton.setEnabled(false);
			t.playButton.setEnabled(true);
		} else if (s == menu.mixItem) {
			mix();
		} else if (s == menu.outputDeviceItem) {
			Mixer.Info[] mixers = AudioEngine2.getOutputMixers();
			if (mixers == null || mixers.length == 0) {
				onMessage("The sampled audio system may not be available");
				return;
			}
			MixerSelectDialog2 dialog = new MixerSelectDialog2(mixers, project.outputDevice.mixerInfo, false);
			show(dialog);
			if (dialog.isConfirmed()) {
				project.outputDevice.setMixerInfo(mixers[dialog.getSelectedIndex()]);
				// The dialog's index is kept as the device's position as well as its mixer info.
				project.outputDevice.setPosition(dialog.getSelectedIndex());
				CurvePoint.loopSaved = false;
			}
		} else if (s == menu.markerPropertiesItem) {
			ruler.editSelectedMarker();
		} else if (s == menu.markerAddItem) {
			ruler.addMarker();
		} else if (s == menu.markerRemoveItem) {
			ruler.removeSelectedMarker();
		} else if (s == menu.tempoItem) {
			SettingsDialog dialog = new SettingsDialog(false, WaveformPanel.grid, true, true);
			show(dialog);
			// An undo record is stored only when the settings really differ. The record copies the
			// grid before applyGrid overwrites it.
			if (dialog.isAccepted() && !dialog.getSettings().sameAs(WaveformPanel.grid)) {
				ReadDataEdit edit = new ReadDataEdit(this);
				edit.data.copyFrom(WaveformPanel.grid);
				CurvePoint.undoManager.storeUndo(new Object[] { edit }, "Undo Tempo / Time Signature", (byte) 2, null);
				applyGrid(dialog.getSettings());
				CurvePoint.loopSaved = false;
			}
		} else if (s == menu.insertWaveItem) {
			JFileChooser chooser = new JFileChooser(new File(prefs.projectDir));
			chooser.addChoosableFileFilter(new WavFileFilter());
			if (chooser.showOpenDialog(CurvePoint.frame) != JFileChooser.APPROVE_OPTION)
				return;
			insertWave(chooser.getSelectedFile());
		} else if (s == menu.clearItem) {
			clearTrack(currentTrack());
		} else if (s == menu.volumeItem) {
			mixer.editTrackVolume(currentTrack());
		} else if (s == menu.panItem) {
			mixer.editTrackPan(currentTrack());
		} else if (s == menu.muteItem) {
			// Mute is a toggle, so its undo record is stored before the toggle and undoes it by
			// toggling again.
			CurvePoint.undoManager.storeUndo(new Object[] { new MuteTrackAction(this, currentTrack()) }, "Undo Track Mute", (byte) 2, null);
			muteTrack(currentTrack());
		} else if (s == menu.soloItem) {
			CurvePoint.undoManager.storeUndo(new Object[] { new SoloTrackAction(this, currentTrack()) }, "Undo Track Solo", (byte) 2, null);
			soloTrack(currentTrack());
		} else if (s == menu.moveUpItem) {
			int i = currentTrack();
			mixer.moveTrackUp(i);
			// The selection follows the moved track; it stays at 0 on the first track.
			selectTrack(Math.max(i - 1, 0));
			refresh();
		} else if (s == menu.moveDownItem) {
			int i = currentTrack();
			mixer.moveTrackDown(i);
			// The selection stays on the last track when that track is moved down.
			selectTrack(Math.min(i + 1, UiDefaults.loopTrackCount - 1));
			refresh();
		} else if (s == menu.modifyItem) {
			openEffect(currentTrack(), false);
		} else if (s == menu.effectMoveUpItem || s == menu.effectMoveDownItem) {
			int i = currentTrack();
			int index = mixer.trackControls.getTrack(i).effectList.getSelectedIndex();
			// Up needs an effect above the selected one (index at least 1); Down needs one below
			// it (index under size - 1).
			if (s == menu.effectMoveUpItem && index > 0 && index < project.getTrack(i).effects.size()) {
				CurvePoint.undoManager.storeUndo(new Object[] { new MovePositionEdit(this, i, index - 1) }, "Undo Effect Move Up", (byte) 2, null);
				setPosition(i, index);
			} else if (s == menu.effectMoveDownItem && index >= 0 && index < project.getTrack(i).effects.size() - 1) {
				CurvePoint.undoManager.storeUndo(new Object[] { new SetPositionEdit(this, i, index + 1) }, "Undo Effect Move Down", (byte) 2, null);
				movePosition(i, index);
			}
		} else if (s == menu.effectRemoveItem) {
			int i = currentTrack();
			Vector effects = project.getTrack(i).effects;
			int index = mixer.trackControls.getTrack(i).effectList.getSelectedIndex();
			if (index < 0 || index >= effects.size())
				return;
			CurvePoint.disposeDialogs();
			CurvePoint.undoManager.storeUndo(new Object[] { new InsertEventEdit(this, i, index, (Track3) effects.get(index)) },
				"Undo Remove Effect", (byte) 2, null);
			effects.remove(index);
			// The effect before the removed one is selected, or the first when the first was
			// removed.
			mixer.trackControls.getTrack(i).setEffects(effects, Math.max(index - 1, 0));
			CurvePoint.loopSaved = false;
		} else if (s == menu.beatPositionItem) {
			LoopPanel beat = mixer.getSelectedWave();
			if (beat == null)
				return;
			BeatPositionDialog dialog = new BeatPositionDialog();
			dialog.maxPosition = mixer.trackList.getDuration();
			dialog.positionField.setSeconds(beat.getGain());
			show(dialog);
			if (!dialog.confirmed)
				return;
			beat.savedPosition = beat.position; // what its undo record gives back, as a drag does
			CurvePoint.undoManager.storeUndo(new Object[] { beat }, "Undo Beat Position", (byte) 2, null);
			beat.setGain(dialog.positionField.getSeconds());
			CurvePoint.loopSaved = false;
			refresh();
		} else if (s == menu.pitchShiftMenu || s == menu.stretchMenu || s == menu.reverseItem) {
			processWave(s, currentTrack());
		} else if (s == menu.audioFormatItem || s == menu.frequencyContentItem || s == menu.wavePropertiesItem || s == menu.waveFileItem) {
			waveInfo(s, currentTrack());
		} else if (s == menu.quickPitchShiftItem || s == menu.quickStretchItem) {
			quickRate(s == menu.quickPitchShiftItem, currentTrack());
		} else if (s == menu.processItem) {
			process(currentTrack());
		} else if (s == menu.dryMixItem) {
			mixer.editEffectDryMix(currentTrack());
		} else if (s == menu.wetMixItem) {
			mixer.editEffectWetMix(currentTrack());
		} else {
			// Item i of effectItems() adds the kind EFFECT_KINDS[i]; both hold 15 entries.
			for (int i = 0; i < EFFECT_KINDS.length; i++) {
				if (s == effectItems()[i]) {
					addEffect(currentTrack(), EFFECT_KINDS[i]);
					return;
				}
			}
			// A strip control ends the handling after the first match; any other source goes on to
			// the Recent items.
			for (int i = 0; i < UiDefaults.loopTrackCount; i++) {
				TrackControls strip = mixer.trackControls.getTrack(i);
				if (s == strip.muteButton) {
					CurvePoint.undoManager.storeUndo(new Object[] { new MuteTrackAction(this, i) }, "Undo Track Mute", (byte) 2, null);
					muteTrack(i);
				} else if (s == strip.soloButton) {
					CurvePoint.undoManager.storeUndo(new Object[] { new SoloTrackAction(this, i) }, "Undo Track Solo", (byte) 2, null);
					soloTrack(i);
				} else if (s == strip.fxButton || s == strip.modButton) {
					selectTrack(i);
					openEffect(i, false);
				} else if (s == strip.effectList) {
					Vector effects = project.getTrack(i).effects;
					int index = strip.effectList.getSelectedIndex();
					if (index >= 0 && index < effects.size()) {
						strip.setDryMix(((BasicTrack) effects.get(index)).getRate());
						strip.setWetMix(((BasicTrack) effects.get(index)).getDepth());
					}
				} else {
					continue;
				}
				return;
			}
			// Recent item i opens path i of prefs.recentSelectPaths.
			for (int i = 0; i < menu.recentItems.size(); i++) {
				if (s == menu.getRecentItem(i)) {
					if (askToSave())
						openLoop(new File((String) prefs.recentSelectPaths.get(i)));
					return;
				}
			}
		}
	}

	// ---- tracks and effects

	/** The effect kinds of the Effect menu's items, in effectItems() order. */
	private static final byte[] EFFECT_KINDS = { 0, 1, 2, 3, 13, 4, 5, 6, 7, 8, 9, 10, 14, 11, 12 };

	/**
	 * A new array is built on every call. Its order must stay in step with EFFECT_KINDS.
	 */
	private JMenuItem[] effectItems()
	{
		return new JMenuItem[] { menu.delayItem, menu.chorusItem, menu.bassChorusItem, menu.echoItem, menu.bouncingEchoItem,
			menu.simpleReverbItem, menu.reverbItem, menu.graphicEqItem, menu.parametricEqItem, menu.notchFilterItem,
			menu.simpleCompressorItem, menu.compressorItem, menu.sideChainedCompressorItem, menu.limiterItem, menu.noiseGateItem };
	}

	/** Empties a track: its wave and beats go, its strip stays. */
	private void clearTrack(int index)
	{
		WaveformPanel lane = getTrack(index);
		// The wave leaves the engine's track before its file is closed. Beats without a file are
		// skipped.
		for (int b = 0; b < lane.beats.size(); b++) {
			if (lane.getBeat(b).audioFile != null) {
				project.getTrack(index).removeWaveform(lane.getBeat(b).audioFile);
				lane.getBeat(b).closeFile();
			}
		}
		// The lane's children, beats included, give way to a single "None" label.
		lane.removeAll();
		lane.fileLabel = new javax.swing.JTextField("None");
		lane.fileLabel.setFont(Fonts.getSmallFont());
		lane.fileLabel.setBackground(lane.getBackground());
		lane.fileLabel.setForeground(java.awt.Color.white);
		lane.fileLabel.setBorder(javax.swing.BorderFactory.createLoweredBevelBorder());
		lane.add(lane.fileLabel);
		lane.beats.removeAllElements();
		lane.audioFile = null;
		CurvePoint.loopSaved = false;
		refresh();
	}

	/** Mutes or unmutes a track (its undo record calls it too): its beats are silent. */
	public final void muteTrack(int index)
	{
		Track2 host = project.getTrack(index);
		// The host track's paused flag is the mute state that the beats and the strip copy.
		host.paused = !host.paused;
		for (int b = 0; b < getTrack(index).beats.size(); b++)
			getTrack(index).getBeat(b).setMuted(host.paused);
		TrackControls strip = mixer.trackControls.getTrack(index);
		strip.muted = host.paused;
		strip.muteButton.setBackground(host.paused ? ColorPalette.getBrightGreen() : ColorPalette.getGreen());
		CurvePoint.loopSaved = false;
		selectTrack(index);
	}

	/** Solos or unsolos a track (its undo record calls it too): while any track is soloed the others are silent. */
	public final void soloTrack(int index)
	{
		Track2 host = project.getTrack(index);
		// The host track's ready flag is the solo state. Every track's exhausted flag is set to
		// whether any track is soloed. Soloing track 3 alone sets exhausted on all tracks and
		// ready on track 3 only; unsoloing it clears exhausted everywhere.
		host.ready = !host.ready;
		TrackControls strip = mixer.trackControls.getTrack(index);
		strip.soloed = host.ready;
		strip.soloButton.setBackground(host.ready ? ColorPalette.getYellow() : ColorPalette.getOlive());
		boolean soloed = false;
		for (int i = 0; i < UiDefaults.loopTrackCount; i++)
			soloed |= project.getTrack(i).ready;
		for (int i = 0; i < UiDefaults.loopTrackCount; i++) {
			project.getTrack(i).exhausted = soloed;
			for (int b = 0; b < getTrack(i).beats.size(); b++) {
				getTrack(i).getBeat(b).setSoloed(project.getTrack(i).ready);
				getTrack(i).getBeat(b).setOtherSoloed(soloed);
			}
		}
		CurvePoint.loopSaved = false;
		selectTrack(index);
	}

	/** Adds an effect of a kind at the end of a track's chain, with its undo, and opens its dialog. */
	private void addEffect(int track, byte kind)
	{
		RemoveEventEdit undo = new RemoveEventEdit(this, (byte) 0);
		undo.trackIndex = track;
		// The size before the add is the index the new effect gets. The undo record is stored with
		// it before the effect is added.
		undo.eventIndex = project.getTrack(track).effects.size();
		CurvePoint.undoManager.storeUndo(new Object[] { undo }, "Undo Add Effect", (byte) 2, null);
		project.getTrack(track).effects.add(BeatSettings.createWindow(kind, false)); // no dry and wet mix envelopes in this view
		// The new effect is selected, because openEffect opens the selected one.
		mixer.trackControls.getTrack(track).setEffects(project.getTrack(track).effects, undo.eventIndex);
		CurvePoint.loopSaved = false;
		selectTrack(track);
		openEffect(track, true);
	}

	/** Wave > Audio Format, Frequency Content, Properties, Wave File on the selected beat's wave, as the other views do. */
	private void waveInfo(Object s, int track)
	{
		LoopPanel beat = mixer.getSelectedWave();
		if (beat == null)
			return;
		if (s == menu.frequencyContentItem) {
			SpectrumDialog dialog = new SpectrumDialog(beat.audioFile);
			dialog.setLocationRelativeTo(CurvePoint.frame);
			dialog.setVisible(true);
		} else if (s == menu.wavePropertiesItem) {
			show(new WavePropertiesDialog(null, new File(beat.audioFile.path)));
		} else if (s == menu.waveFileItem) {
			RenameWaveDialog rename = new RenameWaveDialog(null, getTrack(track).audioFile, project.getTrack(track), prefs);
			show(rename);
			if (!rename.confirmed)
				return;
			getTrack(track).loadAudio(rename.file); // the track's beats play the wave under its new name
			CurvePoint.loopSaved = false;
			refresh();
		} else {
			WaveFormatDialog format = new WaveFormatDialog(beat.audioFile);
			show(format);
			File converted = format.getConvertedFile();
			if (converted == null)
				return;
			getTrack(track).loadAudio(converted); // the track's beats play the converted wave
			CurvePoint.loopSaved = false;
			refresh();
		}
	}

	/** Wave > Pitch Shift, Stretch, Reverse: the track's wave into a new file that its beats then play; the effects go. */
	private void processWave(Object s, int track)
	{
		CurvePoint.disposeDialogs();
		// The loop is marked unsaved only when the processing reports success. The strip's effect
		// list is refreshed either way.
		if (s == menu.pitchShiftMenu ? mixer.pitchShiftWave(project, loopFile, prefs)
			: s == menu.stretchMenu ? mixer.stretchWave(project, loopFile, prefs) : mixer.reverseWave(project, loopFile, prefs))
			CurvePoint.loopSaved = false;
		mixer.trackControls.getTrack(track).setEffects(project.getTrack(track).effects, 0);
		refresh();
	}

	/** Wave > Quick Pitch Shift, Quick Stretch: the track's waves are read at a ratio set live (pitch and length change together). */
	private void quickRate(boolean pitch, int track)
	{
		// A track without a wave gets a message and no dialog.
		if (getTrack(track).audioFile == null) {
			JOptionPane.showMessageDialog(CurvePoint.frame, "The current track has no waves", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		Track2[] tracks = { project.getTrack(track) };
		float rate = tracks[0].getRate();
		JDialog dialog = pitch ? new PitchRateDialog(tracks) : new RateDialog(tracks);
		JSlider slider = pitch ? ((PitchRateDialog) dialog).slider : ((RateDialog) dialog).slider;
		// Ratio 1.25 puts the slider at 250; ratio 1.0 puts it at 0.
		slider.setValue(Math.round((rate - 1) * 1000)); // the dialog shows the track's ratio
		JTextField field = pitch ? ((PitchRateDialog) dialog).ratioField : ((RateDialog) dialog).ratioField;
		field.setText(Double.toString(BeatSettings.round(rate, 3)));
		CurvePoint.openDialogs.add(dialog);
		dialog.setLocationRelativeTo(CurvePoint.frame);
		// Not made modal as show() would; this call returns while the dialog stays open.
		dialog.setVisible(true);
	}

	/** Writes a track's wave through its effects into a new file that the track then plays; the effects go. */
	private void process(int track)
	{
		Vector effects = project.getTrack(track).effects;
		if (effects.size() == 0)
			return;
		CurvePoint.disposeDialogs();
		EffectProcessor task = new EffectProcessor(mixer);
		task.effects = effects;
		task.startIndex = 0;
		// The whole chain is processed, from its first effect to its last.
		task.endIndex = effects.size() - 1;
		task.mixer = project;
		task.prefs = prefs;
		task.trackIndex = track;
		task.outputDirectory = loopFile;
		// The processor takes effects out of the track's chain through this callback.
		task.trackList = (t, i, live) -> project.getTrack(t).effects.remove(i);
		task.progressDialog = new ProgressBarDialog(CurvePoint.frame, task);
		task.progressDialog.setLocationRelativeTo(CurvePoint.frame);
		task.progressDialog.setModal(true);
		task.progressDialog.setTitle("Processing...");
		task.progressDialog.setMessage("Processing progress...");
		// The progress dialog is modal, so this call blocks until it closes; the strip refresh
		// below then sees the chain as processing left it.
		task.progressDialog.setVisible(true);
		mixer.trackControls.getTrack(track).setEffects(effects, 0);
		CurvePoint.loopSaved = false;
		refresh();
	}

	/** Opens the dialog of the effect selected in a track's strip. */
	private void openEffect(int track, boolean loadPreset)
	{
		Vector effects = project.getTrack(track).effects;
		int index = mixer.trackControls.getTrack(track).effectList.getSelectedIndex();
		if (index < 0 || index >= effects.size())
			return;
		// Every track's name goes to the dialog, numbered from 1, as in "1. " followed by the
		// title.
		String[] names = new String[UiDefaults.loopTrackCount];
		for (int i = 0; i < names.length; i++)
			names[i] = (i + 1) + ". " + mixer.trackControls.getTrack(i).titleField.getText();
		ChildDialog.open((BasicTrack) effects.get(index), null, null, mixer.trackControls.getTrack(track).effectList, names,
			loadPreset, null);
	}

	/** Moves a track's effect one place up its chain (the undo of Move Down calls it too). */
	public final void setPosition(int track, int index)
	{
		Vector effects = project.getTrack(track).effects;
		// index must be in 1..size - 1: [A, B, C] with index 2 gives [A, C, B].
		effects.add(index - 1, effects.remove(index));
		mixer.trackControls.getTrack(track).setEffects(effects, index - 1);
		CurvePoint.loopSaved = false;
	}

	/** Moves a track's effect one place down its chain (the undo of Move Up calls it too). */
	public final void movePosition(int track, int index)
	{
		Vector effects = project.getTrack(track).effects;
		// index must be in 0..size - 2: [A, B, C] with index 0 gives [B, A, C].
		effects.add(index + 1, effects.remove(index));
		mixer.trackControls.getTrack(track).setEffects(effects, index + 1);
		CurvePoint.loopSaved = false;
	}

	/** Shows a dialog modal over the main frame. */
	private void show(JDialog dialog)
	{
		dialog.setLocationRelativeTo(CurvePoint.frame);
		// Modal, so setVisible blocks and callers read the dialog's result right after.
		dialog.setModal(true);
		dialog.setVisible(true);
	}

	/** A new grid on every lane (their beats keep their place in the bar), the step lights and the stored grid. */
	private void applyGrid(BeatSettings settings)
	{
		for (int i = 0; i < UiDefaults.loopTrackCount; i++)
			getTrack(i).applyGrid(settings);
		WaveformPanel.grid.copyFrom(settings);
		mixer.trackList.statusBar.setModel(settings);
		refresh();
	}

	// ---- transport

	/** Plays the loop once, or again and again. */
	private void play(boolean loop)
	{
		// Playback that is already running is left alone. A paused loop resumes without new
		// buffers or a new start time.
		if (project.playing && !project.paused)
			return;
		if (!project.paused) {
			project.allocateBuffers(prefs.channelCount, prefs.bufferSize, prefs.readBufferSize);
			project.setStartTime(0.0);
		}
		// When the engine refuses to play, the controls stay idle.
		if (!project.play(mixer.trackList.getDuration(), true, loop, loop))
			return;
		menu.setTransportState(false);
		transport.buttonPanel.setPlayingState(loop, false);
		// One timer only; it runs every 20 ms from now on until stop() cancels it.
		if (timer == null) {
			timer = new Timer();
			timer.scheduleAtFixedRate(new PlaybackTimerTask(this), 0, 20);
		}
	}

	/** Stops playback (also when the loop ended by itself) and gives the idle controls back. */
	public final void stop()
	{
		// stop() is also called when the loop ends by itself, off the event thread; the Swing work
		// runs on the event thread.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(this::stop);
			return;
		}
		// A cancelled java.util.Timer cannot be scheduled again, so it is dropped and play() makes
		// a new one.
		if (timer != null)
			timer.cancel();
		timer = null;
		if (project.playing)
			project.stop();
		mixer.trackList.statusBar.setSelected(0);
		setIdleState();
	}

	/** The controls of the idle transport: what setTransportState greyed comes back. */
	public final void setIdleState()
	{
		JMenuItem[] items = { menu.newItem, menu.openItem, menu.closeItem, menu.saveItem, menu.saveAsItem,
			menu.recentMenu, menu.exitItem, menu.multitrackViewItem, menu.singleWaveViewItem, menu.midiRollViewItem,
			menu.mixItem, menu.outputDeviceItem, menu.tempoItem, menu.clearItem, menu.moveUpItem, menu.moveDownItem,
			menu.insertWaveItem, menu.effectMoveUpItem, menu.effectMoveDownItem, menu.processItem,
			menu.effectRemoveItem, menu.pitchShiftMenu, menu.stretchMenu, menu.reverseItem, menu.directoriesItem,
			menu.buffersItem, menu.playItem, menu.playLoopItem };
		for (int i = 0; i < items.length; i++)
			items[i].setEnabled(true);
		for (int i = 0; i < menu.recentItems.size(); i++)
			menu.getRecentItem(i).setEnabled(true);
		// Undo gets back its earlier state only when the transport had been active or paused.
		if (menu.transportActive || menu.transportPaused)
			menu.undoItem.setEnabled(menu.undoWasEnabled);
		menu.stopItem.setEnabled(false);
		menu.pauseItem.setEnabled(false);
		menu.transportActive = false;
		menu.transportPaused = false;
		TransportToolBar2 t = transport.buttonPanel;
		t.stopButton.setEnabled(false);
		t.playButton.setEnabled(true);
		t.playLoopButton.setEnabled(true);
		t.playScreenButton.setEnabled(false);
		t.pauseButton.setEnabled(false);
		t.recordButton.setEnabled(false);
		t.rewindButton.setEnabled(false);
		t.fastForwardButton.setEnabled(false);
		t.rewindEndButton.setEnabled(false);
		t.fastForwardEndButton.setEnabled(false);
		transport.transportPanel.setPanelButtonsEnabled(false);
		transport.levelPanel.disableAll();
		transport.setElapsedTime(0.0);
	}

	// ---- mix

	/** Mixes the loop repeated N times into a wave file (LoopMixDialog: format and what becomes of the sound
	 * beyond the end, LoopsDialog: how many loops) and opens it in the Single wave view. */
	private void mix()
	{
		LoopMixDialog dialog = new LoopMixDialog();
		show(dialog);
		if (!dialog.confirmed)
			return;
		LoopsDialog loops = new LoopsDialog(CurvePoint.frame, "Mix", true);
		show(loops);
		if (!loops.confirmed)
			return;
		int bits = dialog.getBitDepth();
		// A stereo frame is 2 * bits / 8 = bits / 4 bytes: 16 bits gives 4, 24 bits gives 6. 8
		// bits is unsigned, 32 bits float, the others signed. Samples are little-endian and the
		// frame rate equals the sample rate.
		format = new AudioFormat(bits == 8 ? AudioFormat.Encoding.PCM_UNSIGNED : bits == 32 ? AudioFormat.Encoding.PCM_FLOAT
			: AudioFormat.Encoding.PCM_SIGNED, dialog.getSampleRate(), bits, 2, bits / 4, dialog.getSampleRate(), false);
		double length = mixer.trackList.getDuration();
		// each beat plays once in every loop: the later loops play copies of its file, and to wrap so does a loop
		// before the first, whose sound beyond its end (as the last loop's) comes at the start through the effects
		Vector copies = new Vector();
		for (int i = 0; i < UiDefaults.loopTrackCount; i++) {
			for (int b = 0; b < getTrack(i).beats.size(); b++) {
				WaveformFile2 wave = getTrack(i).getBeat(b).audioFile;
				// k = 0 is the beat itself. With wrap mode 0 and 4 loops, the copies sit at k =
				// -1, 1, 2, 3 loop lengths from it; with other modes at k = 1, 2, 3. Beats without
				// a wave get no copies.
				for (int k = dialog.getWrapMode() == 0 ? -1 : 1; wave != null && k < loops.loops; k++) {
					if (k == 0)
						continue;
					try {
						WaveformFile2 copy = new WaveformFile2(wave.path, "r", false);
						copy.readHeader();
						copy.setPosition(wave.position + k * length);
						// The copies take the beat's mute and solo flags.
						copy.paused = wave.paused;
						copy.ready = wave.ready;
						copy.exhausted = wave.exhausted;
						project.getTrack(i).addWaveform(copy);
						copies.add(copy);
					} catch (IOException ex) {
						onMessage("Cannot open wave file");
					}
				}
			}
		}
		// The buffers are allocated again after the copies joined the tracks.
		project.allocateBuffers(prefs.channelCount, prefs.bufferSize, prefs.readBufferSize);
		// 0 wraps the sound beyond the last loop's end to the start (the copies above: the engine's own wrap would feed
		// the effects each block twice, an echo came early), 1 cuts it, 2 leaves it after the end
		project.mixDown(prefs.userHome, false, dialog.getWrapMode() != 2, loops.loops * length, false, null);
		// Every copy leaves the tracks and is closed, so the loop after the mix holds only its own
		// waves again.
		for (int i = 0; i < copies.size(); i++) {
			for (int j = 0; j < UiDefaults.loopTrackCount; j++)
				project.getTrack(j).removeWaveform((WaveformFile2) copies.get(i));
			try {
				((WaveformFile2) copies.get(i)).close();
			} catch (IOException ex) {
				onMessage("Error when closing wave");
			}
		}
		// The mix is opened only when the engine's selected envelope exists and did not fail.
		if (AudioEngine2.getSelectedEnvelope() != null && !AudioEngine2.getSelectedEnvelope().failed)
			new FileOpener(this).run();
	}

	// ---- loop file

	/** Asks to save an unsaved loop; false when the user cancels. */
	public final boolean askToSave()
	{
		if (CurvePoint.loopSaved)
			return true;
		Object[] options = { "Yes", "No", "Cancel" };
		int answer = JOptionPane.showOptionDialog(CurvePoint.frame,
			"The current loop has not been saved.  Do you want to save it?", "Save",
			JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		// Yes gives save()'s result, so cancelling the save cancels the action too. Closing the
		// dialog counts as Cancel.
		if (answer == JOptionPane.YES_OPTION)
			return save();
		return answer == JOptionPane.NO_OPTION;
	}

	/** Empties the loop: no waves, no beats, the default grid. */
	public final void newLoop()
	{
		// Playback stops before the files it reads are closed.
		stop();
		for (int i = 0; i < UiDefaults.loopTrackCount; i++) {
			for (int b = 0; b < getTrack(i).beats.size(); b++)
				if (getTrack(i).getBeat(b).audioFile != null)
					getTrack(i).getBeat(b).closeFile();
			getTrack(i).audioFile = null;
		}
		for (int i = 0; i < UiDefaults.loopTrackCount; i++)
			project.getTrack(i).reset(); // not project.reset(): its output line may still be draining after Stop
		project.allocateBuffers(prefs.channelCount, prefs.bufferSize, prefs.readBufferSize);
		mixer.resetTracks();
		mixer.trackList.statusBar.setModel(WaveformPanel.grid);
		// Undo records of the old loop would point at lanes and effects that are gone.
		CurvePoint.undoManager.removeUndoType((byte) 2);
		loopFile = null;
		selectTrack(0);
		CurvePoint.loopSaved = true;
		refresh();
	}

	/** Opens a loop file, or asks for one when file is null. */
	public final boolean openLoop(File file)
	{
		if (file == null) {
			JFileChooser chooser = new JFileChooser(new File(prefs.loopsDir));
			if (chooser.showOpenDialog(CurvePoint.frame) != JFileChooser.APPROVE_OPTION)
				return false;
			file = chooser.getSelectedFile();
		}
		// The file is read into an empty loop. After a failure the loop is emptied again, so a
		// file read halfway leaves nothing behind.
		newLoop();
		boolean ok;
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			ok = project.readState(in);
			// The engine state, the lanes, the strips and the markers are read in the order
			// write() stores them; reading stops at the first part that fails.
			for (int i = 0; ok && i < UiDefaults.loopTrackCount; i++)
				ok = getTrack(i).readState(in, prefs);
			for (int i = 0; ok && i < UiDefaults.loopTrackCount; i++)
				ok = mixer.trackControls.getTrack(i).readState(in);
			ok = ok && mixer.trackList.ruler.readMarkers(in);
			in.close();
		} catch (IOException ex) {
			ok = false;
		}
		if (!ok) {
			onMessage("Cannot open the file");
			newLoop();
			return false;
		}
		project.allocateBuffers(prefs.channelCount, prefs.bufferSize, prefs.readBufferSize);
		mixer.trackList.statusBar.setModel(WaveformPanel.grid);
		// The selection comes back from the lane marked selected in the file; with none it stays
		// on track 0.
		for (int i = 0; i < UiDefaults.loopTrackCount; i++)
			if (getTrack(i).selected)
				selectTrack(i);
		loopFile = file;
		remember(file);
		refresh();
		return true;
	}

	/** Saves the loop to its file, asking for one the first time. */
	public final boolean save()
	{
		if (loopFile == null)
			return saveAs();
		return write(loopFile);
	}

	public final boolean saveAs()
	{
		File file = CurvePoint.chooseSaveFile(prefs.loopsDir);
		// A cancelled file chooser returns false, and nothing is written.
		return file != null && write(file);
	}

	/** Writes the loop's parts in the order openLoop reads them. */
	private boolean write(File file)
	{
		boolean ok;
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			ok = project.writeState(out);
			for (int i = 0; ok && i < UiDefaults.loopTrackCount; i++)
				ok = getTrack(i).writeState(out);
			for (int i = 0; ok && i < UiDefaults.loopTrackCount; i++)
				ok = mixer.trackControls.getTrack(i).writeState(out);
			ok = ok && mixer.trackList.ruler.writeMarkers(out);
			out.close();
		} catch (IOException ex) {
			ok = false;
		}
		// After a failed write, the loop keeps its file and stays unsaved.
		if (!ok) {
			onMessage("Error when creating file");
			return false;
		}
		loopFile = file;
		remember(file);
		return true;
	}

	/** The loop file is saved as it is and heads the Recent list. */
	private void remember(File file)
	{
		// The loop's folder, with a trailing separator, becomes the next loop chooser's start.
		prefs.loopsDir = file.getParent() + File.separator;
		prefs.addRecentSelect(file);
		menu.setRecentFiles(prefs, this);
		CurvePoint.loopSaved = true;
	}
}
