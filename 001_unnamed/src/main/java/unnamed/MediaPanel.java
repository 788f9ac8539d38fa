package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;

/** The MIDI roll view's controller (../shared/VIEWS.md, view 3): the roll with its keyboard, rulers, control
 * lane and wave track (NoteEditorDialog), the track names beside it (InstrumentPanel), the view's menu bar, and
 * the MIDI document (.mid with its .kmi of view data). */
public final class MediaPanel implements AudioEngine, MessageListener, ActionListener, MouseListener, DirtyListener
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
		CurvePoint.options.addMenuItem(menu.undoItem);
		menu.populateRecentFiles(prefs, this);
		setGrid(Settings2.gridSize);
		editor.layoutKeys();
		CurvePoint.active = true;
		documentChanged();
	}

	// ---- callbacks of the view's classes

	/** The selection's items follow the selection. */
	@Override
	public final void update()
	{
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
		if (message != null)
			JOptionPane.showMessageDialog(CurvePoint.frame, message, "Error", JOptionPane.ERROR_MESSAGE);
	}

	/** Told by the view whether its document is saved. */
	@Override
	public final void setDirty(boolean saved)
	{
		CurvePoint.active = saved;
	}

	// ---- menu items and the transport bar's zoom and pointer buttons

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		Object s = e.getSource();
		TransportToolBar z = transport.transportPanel;
		PointerToolBar p = transport.levelPanel;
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
			double length = editor.noteGrid.player.sequence.getMicrosecondLength() / 1000000.0;
			Settings2.endTime = Math.max(1.0, Math.min(500000.0,
				editor.noteGrid.getVisibleRect().width / Math.max(length, 1.0)));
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
			CurvePoint.options.undo((byte) 3, editor.noteGrid.player.workFile.getPath());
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
				setGrid(Settings2.gridSize);
				CurvePoint.active = false;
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
			for (int i = 0; i < gridItems.length; i++) {
				if (s == gridItems[i]) {
					setGrid(gridSizes[i]);
					return;
				}
			}
			for (int i = 0; i < menu.recentItems.size(); i++) {
				if (s == menu.getRecentItem(i)) {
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

	// ---- view

	private void zoomHorizontally(int centre, boolean in)
	{
		Settings2.endTime = in ? Math.min(Settings2.endTime * 1.5, 500000.0) : Math.max(Settings2.endTime / 1.5, 1.0);
		setGrid(Settings2.gridSize);
		editor.zoom(centre, in);
	}

	private void zoomVertically(boolean in)
	{
		Settings2.zoom = in ? Math.min(Settings2.zoom * 1.5, 60.0) : Math.max(Settings2.zoom / 1.5, 10.0);
		editor.layoutKeys();
	}

	/** Shows the grid every 1/size note: its columns are that far apart at the ruler's tempo. */
	private void setGrid(int size)
	{
		Settings2.gridSize = size;
		Settings2.totalDuration = Settings2.endTime * editor.volumeEditor.settings.beatDuration / 1000000.0 * 4 / size;
		for (int i = 0; i < gridItems.length; i++)
			gridItems[i].setSelected(gridSizes[i] == size);
		editor.noteGrid.startRendering();
	}

	// ---- the MIDI document

	/** Asks to save an unsaved document; false when the user cancels. */
	public final boolean askToSave()
	{
		if (CurvePoint.active)
			return true;
		Object[] options = { "Yes", "No", "Cancel" };
		int answer = JOptionPane.showOptionDialog(CurvePoint.frame,
			"The current MIDI file has not been saved.  Do you want to save it?", "Save",
			JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		if (answer == JOptionPane.YES_OPTION)
			return editor.saveSong(prefs, this, menu) && CurvePoint.active;
		return answer == JOptionPane.NO_OPTION;
	}

	/** The empty document (what default.mid holds), without markers or wave track. */
	public final void newDocument()
	{
		editor.noteGrid.player = new MidiSequenceDoc("../orange/default.mid", prefs);
		player.loadSequence(editor.noteGrid.player.sequence);
		editor.controlStrip.setSequence(editor.noteGrid.player.sequence);
		editor.markerBar.removeTrack(player);
		editor.controllerEditor.removeAll();
		editor.controllerEditor.revalidate();
		editor.controllerEditor.repaint();
		editor.noteGrid.startRendering();
		CurvePoint.active = true;
		documentChanged();
	}

	/** A file was opened: it heads the recent files. */
	private void opened()
	{
		prefs.addRecentView(editor.noteGrid.player.sourceFile);
		menu.populateRecentFiles(prefs, this);
		CurvePoint.active = true;
		documentChanged();
	}

	/** Every document shares one work file, so the undo records of the last one go; the track names follow.
	 * The synthesizer (and its sound line) is held only while the view plays. */
	private void documentChanged()
	{
		CurvePoint.options.removeUndoType((byte) 3);
		trackNameView.setTracks(editor.noteGrid.player.trackNames);
		if (player.sequencer != null && player.sequencer.isOpen())
			player.sequencer.close();
		update();
	}
}
