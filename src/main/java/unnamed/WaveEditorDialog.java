package unnamed;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public final class WaveEditorDialog extends JDialog implements DirtyListener, MouseListener, MouseMotionListener {
	private JScrollPane scrollPane;
	public TimelinePane trackContainer;
	public MarkerPanel ruler;
	public ScalePanel zoomBar;
	public TimelineRuler scaleBar;
	public WaveTrackPanel[] trackPanels;
	public ValueBar playhead;
	public TrackView selectedClip;
	public SavedState editMode;
	public int currentTrack;
	public MainMenuBar3 mainWindow;
	public AudioEngine2 project;
	AudioEngine player;
	private MarkerBar marker;
	private Thread updateThread;

	private boolean updating;

	public int pressX;
	public int dragX;
	private boolean dragging;
	private BeatGrid snapMap;
	private double dragTime;

	private boolean clipDragged;
	private int dragStartX;
	private TrackView clipUnderCursor;
	private WaveTrackPanel trackUnderCursor;
	private WaveMoveUndoable undoMove;
	private int trackIndex;

	/**
	 * Every call starts a new refresher thread. Earlier ones are not stopped here.
	 */
	public final void startUpdateThread() {
		updateThread = new Thread(new BusyWaitRefresher(this));
		updateThread.start();
	}

	public WaveEditorDialog(AudioEngine player, MainMenuBar3 mainWindow, AudioEngine2 project, Preferences2 parent, MessageListener owner) {
		currentTrack = 0;

		ruler = new MarkerPanel((byte) 0, this);
		ruler.setMinimumSize(new Dimension(0, 18));
		ruler.setBorder(BorderFactory.createRaisedBevelBorder());

		scaleBar = new TimelineRuler(false);
		scaleBar.setMinimumSize(new Dimension(0, 20));
		scaleBar.setBorder(BorderFactory.createRaisedBevelBorder());

		zoomBar = new ScalePanel(false);
		zoomBar.setMinimumSize(new Dimension(0, 19));
		zoomBar.setBorder(BorderFactory.createRaisedBevelBorder());

		trackContainer = new TimelinePane(this, this);
		playhead = new ValueBar(false);
		trackContainer.add(playhead);

		marker = new MarkerBar(false);
		trackContainer.add(marker);

		this.trackPanels = new WaveTrackPanel[UiDefaults.multitrackTrackCount];
		for (int i = 0; i < UiDefaults.multitrackTrackCount; ++i) {
			this.trackPanels[i] = new WaveTrackPanel(this, this, project.getTrack(i));
			this.trackContainer.add(this.trackPanels[i]);
			this.trackPanels[i].addMouseListener(this);
			this.trackPanels[i].addMouseMotionListener(this);
			// The panels hold the project track's own envelope lists, so envelope edits act on the
			// project tracks directly.
			this.trackPanels[i].yellowEnvelope.points = project.getTrack(i).volumeEnvelope;
			this.trackPanels[i].blueEnvelope.points = project.getTrack(i).pitchEnvelope;
		}
		this.trackPanels[0].setDarkMode(true);
		// 22 and 32 keep both scroll bars always visible.
		this.scrollPane = new JScrollPane(this.trackContainer, 22, 32);
		this.scrollPane.getVerticalScrollBar().setUnitIncrement(15);
		this.scrollPane.getHorizontalScrollBar().setUnitIncrement(15);
		// 1 stacks the bars and the scroll pane vertically.
		this.getContentPane().setLayout(new BoxLayout(this.getContentPane(), 1));
		this.getContentPane().add(this.ruler);
		this.getContentPane().add(this.zoomBar);
		this.getContentPane().add(this.scaleBar);
		this.getContentPane().add(this.scrollPane);
		this.selectedClip = null;
		this.updating = false;
		this.pressX = 0;
		this.dragX = 0;
		this.editMode = new SavedState();
		this.mainWindow = mainWindow;
		CurvePoint.sessionSaved = true;
		this.snapMap = new BeatGrid(parent.flags);
		this.dragging = false;
		this.dragTime = 0.0;
		this.clipDragged = false;
		this.dragStartX = 0;
		this.clipUnderCursor = null;
		this.trackUnderCursor = null;
		this.trackIndex = 0;
		this.player = player;
		this.project = project;
		this.undoMove = null;
	}

	public final void reset() {
		this.currentTrack = 0;
		for (int i = 0; i < UiDefaults.multitrackTrackCount; ++i) {
			WaveTrackPanel waveTrackPanel = this.trackPanels[i];

			// Waves are closed and removed from the panel by index without shrinking the list, so
			// indexes stay valid. The list is emptied afterward.
			for (int j = 0; j < waveTrackPanel.waves.size(); ++j) {
				waveTrackPanel.getWave(j).closeFiles();
				waveTrackPanel.remove(waveTrackPanel.getWave(j));
			}

			waveTrackPanel.waves.setSize(0);
			waveTrackPanel.selectedWave = null;
			waveTrackPanel.darkMode = false;
			waveTrackPanel.setBackground(ColorPalette.getNearBlack());
			waveTrackPanel.selectionStart = 0;
			waveTrackPanel.selectionEnd = 0;
			waveTrackPanel.yellowEnvelope.reset();
			waveTrackPanel.yellowEnvelope.setVisible(false);
			waveTrackPanel.yellowEnabled = false;
			waveTrackPanel.blueEnvelope.reset();
			waveTrackPanel.blueEnvelope.setVisible(false);
			waveTrackPanel.blueEnabled = false;
			waveTrackPanel.redEnvelope.reset();
			waveTrackPanel.redEnvelope.setVisible(false);
			waveTrackPanel.redEnabled = false;
			waveTrackPanel.greenEnvelope.reset();
			waveTrackPanel.greenEnvelope.setVisible(false);
			waveTrackPanel.greenEnabled = false;
			// These are static and shared by all panels.
			WaveTrackPanel.leftPoint = null;
			WaveTrackPanel.rightPoint = null;
			WaveTrackPanel.activeEnvelope = null;
			waveTrackPanel.painting = false;
		}

		CurvePoint.multitrackView.setSelectedTrack(0);

		this.selectedClip = null;
		this.updating = false;
		this.pressX = 0;
		this.dragX = 0;
		this.editMode.state = 0;
		CurvePoint.sessionSaved = true;
		this.snapMap.clear();
		this.dragging = false;
		this.dragTime = 0.0;
		this.clipDragged = false;
		this.dragStartX = 0;
		this.clipUnderCursor = null;
		this.trackUnderCursor = null;
		this.trackIndex = 0;
		this.playhead.setValue(0.0);
		// Scrolls back to the origin.
		Rectangle rectangle = new Rectangle(0, 0, (int)this.trackContainer.getVisibleRect().getWidth(), (int)this.trackContainer.getVisibleRect().getHeight());
		this.trackContainer.scrollRectToVisible(rectangle);
		this.ruler.offset = 0.0;
		this.setModeNormal();
		this.ruler.removeAll();
		this.ruler.revalidate();
		this.ruler.repaint();
		this.scaleBar.offset = 0.0;
		this.scaleBar.revalidate();
		this.scaleBar.repaint();
		this.zoomBar.offset = 0.0;
		this.zoomBar.settings.reset();
		this.zoomBar.revalidate();
		this.zoomBar.repaint();
		for (int i = 0; i < UiDefaults.multitrackTrackCount; ++i) {
			this.trackPanels[i].revalidate();
			this.trackPanels[i].repaint();
		}

		this.trackContainer.moveToFront(this.playhead);
		this.undoMove = null;
	}

	public final MarkerPanel getRuler() {
		return this.ruler;
	}

	/**
	 * Out-of-range indexes give null.
	 */
	public final WaveTrackPanel getTrack(int n) {
		if (n >= 0 && n < UiDefaults.multitrackTrackCount) {
			return this.trackPanels[n];
		}
		return null;
	}

	@Override
	public final void setDirty(boolean newValue) {
		// The argument is ignored, so any call marks the session unsaved.
		CurvePoint.sessionSaved = false;
	}

	@Override
	public final void mousePressed(MouseEvent mouseEvent) {
		// Presses are ignored while the project plays.
		if (this.project.playing) {
			return;
		}
		// A range left by an earlier selection is cleared, and pressX and dragX reset to 0, before
		// the press is handled.
		if (this.pressX != this.dragX) {
			this.applyPendingOffsets();
		}

		// mode 1: range selection
		if (this.editMode.state == 1) {

			// getClass() comparison matches exactly these classes, not subclasses.
			if (mouseEvent.getSource().getClass() == WaveTrackPanel.class) {
				this.trackUnderCursor = (WaveTrackPanel)mouseEvent.getSource();
				// Event x is relative to the source, so the source's x is added to get container
				// coordinates. For example, a click at 20 inside a clip at x 300 gives 320.
				this.pressX = this.dragX = mouseEvent.getX() + (int)this.trackUnderCursor.getBounds().getX();
				this.dragging = true;
				this.recordUndoState(null);
			}

			if (mouseEvent.getSource().getClass() == TrackView.class) {
				this.clipUnderCursor = (TrackView)mouseEvent.getSource();
				this.clipUnderCursor.setHighlighted(true);
				this.pressX = this.dragX = mouseEvent.getX() + (int)this.clipUnderCursor.getBounds().getX();
				this.dragging = true;
				this.recordUndoState(null);
				boolean found = false;
				// Stops at the first track holding the clip. If none does, trackUnderCursor keeps
				// its earlier value.
				for (int i = 0; i < UiDefaults.multitrackTrackCount && !found; ++i) {
					for (int j = 0; j < this.trackPanels[i].waves.size() && !found; ++j) {
						if (this.clipUnderCursor == this.trackPanels[i].getWave(j)) {
							this.trackUnderCursor = this.trackPanels[i];
							found = true;
						}
					}
				}
			}

			if (mouseEvent.getSource().getClass() == CurvePanel.class) {
				this.pressX = this.dragX = mouseEvent.getX() + (int)((CurvePanel)mouseEvent.getSource()).getBounds().getX();
				this.dragging = true;
				this.recordUndoState(null);
				boolean found = false;
				for (int i = 0; i < UiDefaults.multitrackTrackCount && !found; ++i) {
					if (mouseEvent.getSource() == this.trackPanels[i].yellowEnvelope
							|| mouseEvent.getSource() == this.trackPanels[i].blueEnvelope
							|| mouseEvent.getSource() == this.trackPanels[i].redEnvelope
							|| mouseEvent.getSource() == this.trackPanels[i].greenEnvelope) {
						this.trackUnderCursor = this.trackPanels[i];
						found = true;
					}
				}
			}

			if (this.trackUnderCursor != null) {
				for (int i = 0; i < UiDefaults.multitrackTrackCount; ++i) {
					this.trackPanels[i].revalidate();
					this.trackPanels[i].repaint();
					if (this.trackPanels[i] == this.trackUnderCursor) {
						CurvePoint.multitrackView.setSelectedTrack(i);
						this.currentTrack = i;
					}
				}

				this.trackUnderCursor.revalidate();
				this.trackUnderCursor.repaint();
			}
		}

		// mode 3: envelope editing
		if (this.editMode.state == 3) {
			WaveTrackPanel waveTrackPanel = null;
			int n = 0;
			while (n < UiDefaults.multitrackTrackCount) {
				if (mouseEvent.getSource() == this.trackPanels[n].yellowEnvelope) {
					if (this.trackPanels[n].selectEnvelopePoint(mouseEvent)) {
						CurvePoint.sessionSaved = false;
					}

					waveTrackPanel = this.trackPanels[n];
					break;
				}

				if (mouseEvent.getSource() == this.trackPanels[n].blueEnvelope) {
					if (this.trackPanels[n].selectEnvelopePoint(mouseEvent)) {
						CurvePoint.sessionSaved = false;
					}

					waveTrackPanel = this.trackPanels[n];
					break;
				}

				if (mouseEvent.getSource() == this.trackPanels[n].redEnvelope) {
					if (this.trackPanels[n].selectEnvelopePoint(mouseEvent)) {
						CurvePoint.sessionSaved = false;
					}

					waveTrackPanel = this.trackPanels[n];
					break;
				}

				if (mouseEvent.getSource() == this.trackPanels[n].greenEnvelope) {
					if (this.trackPanels[n].selectEnvelopePoint(mouseEvent)) {
						CurvePoint.sessionSaved = false;
					}

					waveTrackPanel = this.trackPanels[n];
					break;
				}

				++n;
			}

			if (waveTrackPanel != null) {
				for (n = 0; n < UiDefaults.multitrackTrackCount; ++n) {
					this.trackPanels[n].revalidate();
					this.trackPanels[n].repaint();
					if (this.trackPanels[n] == waveTrackPanel) {
						CurvePoint.multitrackView.setSelectedTrack(n);
						this.currentTrack = n;
					}
				}

				waveTrackPanel.revalidate();
				waveTrackPanel.repaint();
			}
		}

		// mode 2: moving waves
		if (this.editMode.state == 2) {

			if (mouseEvent.getSource().getClass() == TrackView.class) {
				this.clipUnderCursor = (TrackView)mouseEvent.getSource();
				this.recordUndoState(this.clipUnderCursor);
				this.dragStartX = mouseEvent.getX();
				this.clipDragged = true;
				boolean found = false;
				for (int i = 0; i < UiDefaults.multitrackTrackCount && !found; ++i) {
					for (int j = 0; j < this.trackPanels[i].waves.size() && !found; ++j) {
						if (this.clipUnderCursor == this.trackPanels[i].getWave(j)) {
							this.trackUnderCursor = this.trackPanels[i];
							this.trackIndex = i;
							found = true;
						}
					}
				}
			} else if (mouseEvent.getSource().getClass() == CurvePanel.class) {
				int x = mouseEvent.getX() + ((CurvePanel)mouseEvent.getSource()).getBounds().x;
				// Track index comes from the vertical position in the container. If trackHeight +
				// trackGap were 110, y 235 would fall in track 2.
				this.trackIndex = (mouseEvent.getY() + ((CurvePanel)mouseEvent.getSource()).getBounds().y)
						/ (Settings2.trackHeight + Settings2.trackGap);
				this.trackUnderCursor = this.trackPanels[this.trackIndex];
				// If several waves cover x, the last one in the list wins.
				for (int i = 0; i < this.trackUnderCursor.waves.size(); ++i) {
					Rectangle bounds = this.trackUnderCursor.getWave(i).getBounds();
					if (x >= bounds.x && x <= bounds.x + bounds.width) {
						this.clipUnderCursor = this.trackPanels[this.trackIndex].getWave(i);
						this.dragStartX = mouseEvent.getX();
						this.clipDragged = true;
					}
				}
			}

			if (this.trackUnderCursor != null) {
				for (int j = 0; j < UiDefaults.multitrackTrackCount; ++j) {
					this.trackPanels[j].revalidate();
					this.trackPanels[j].repaint();
					if (this.trackPanels[j] == this.trackUnderCursor) {
						CurvePoint.multitrackView.setSelectedTrack(j);
						this.currentTrack = j;
					}
				}

				this.trackUnderCursor.revalidate();
				this.trackUnderCursor.repaint();
			}

			if (this.clipUnderCursor != null) {
				for (int i = 0; i < UiDefaults.multitrackTrackCount; ++i) {
					for (int j = 0; j < this.trackPanels[i].waves.size(); ++j) {
						// Only the pressed wave stays highlighted. Waves whose highlight changes
						// are redrawn.
						if (this.trackPanels[i].getWave(j) != this.clipUnderCursor && this.trackPanels[i].getWave(j).highlighted) {
							this.trackPanels[i].getWave(j).setHighlighted(false);
							this.trackPanels[i].getWave(j).startRedraw();
						}
					}
				}

				if (!this.clipUnderCursor.highlighted) {
					this.clipUnderCursor.setHighlighted(true);
					this.clipUnderCursor.startRedraw();
				}
			}
		}
	}

	@Override
	public final void mouseReleased(MouseEvent mouseEvent) {
		// Only here is the wave's start time fixed from the drag. displayMode, set in
		// mouseDragged, says which edge snapped to dragTime.
		if (this.clipDragged && this.editMode.state == 2 && this.clipUnderCursor != null && this.trackUnderCursor != null) {

			// displayMode tells which edge of the wave snapped while dragging
			if (this.clipUnderCursor.displayMode == 1) {
				// Start edge snapped: d is how far the selection start lies past the snap time.
				// For example, selectionStart 4.2 s and dragTime 4.0 s give d 0.2, and the start
				// time moves 0.2 s earlier.
				double d = this.clipUnderCursor.getSelectionStart() - this.dragTime;
				this.clipUnderCursor.setStartTime(this.clipUnderCursor.getStartTime() - d);
			} else if (this.clipUnderCursor.displayMode == 2) {
				// End edge snapped: the end is selectionStart plus duration. For example, 4.0 +
				// 2.0 with dragTime 6.5 gives d -0.5, so the start time moves 0.5 s later.
				double d = this.clipUnderCursor.getSelectionStart() - this.dragTime + this.clipUnderCursor.getDuration();
				this.clipUnderCursor.setStartTime(this.clipUnderCursor.getStartTime() - d);
			} else {
				// No snap: the position comes from the clip's pixel x. For example, x 300 at 100
				// pixels per second is 3.0 s.
				double d = this.clipUnderCursor.getSelectionStart() - this.clipUnderCursor.getBounds().getX() / Settings2.wavePixelsPerSecond;
				this.clipUnderCursor.setStartTime(this.clipUnderCursor.getStartTime() - d);
			}

			this.clipUnderCursor.displayMode = 0;
			this.clipUnderCursor.repaint();
			this.trackUnderCursor.revalidate();
			this.trackUnderCursor.repaint();
			// Envelope ends follow the track's longest wave after the move. Yellow and blue points
			// are used without a null check, while red and green may be null.
			this.trackUnderCursor.yellowEnvelope.points.setLastValue(this.trackUnderCursor.getMaxWaveDuration());
			this.trackUnderCursor.blueEnvelope.points.setLastValue(this.trackUnderCursor.getMaxWaveDuration());
			if (this.trackUnderCursor.redEnvelope.points != null) {
				this.trackUnderCursor.redEnvelope.points.setLastValue(this.trackUnderCursor.getMaxWaveDuration());
			}

			if (this.trackUnderCursor.greenEnvelope.points != null) {
				this.trackUnderCursor.greenEnvelope.points.setLastValue(this.trackUnderCursor.getMaxWaveDuration());
			}

			// The break leaves only the inner loop. clipTrack stays 0 when the wave is not found.
			int clipTrack = 0;
			for (int i = 0; i < UiDefaults.multitrackTrackCount; ++i) {
				for (int j = 0; j < this.trackPanels[i].waves.size(); ++j) {
					if (this.clipUnderCursor == this.trackPanels[i].getWave(j)) {
						clipTrack = i;
						break;
					}
				}
			}

			// Every entry in the track's effects must be a BasicTrack, or the cast fails.
			for (int n4 = 0; n4 < this.project.getTrack(clipTrack).effects.size(); ++n4) {
				((BasicTrack)this.project.getTrack(clipTrack).effects.get(n4)).getVolumeEnvelope().setLastValue(this.trackUnderCursor.getMaxWaveDuration());
				((BasicTrack)this.project.getTrack(clipTrack).effects.get(n4)).getPitchEnvelope().setLastValue(this.trackUnderCursor.getMaxWaveDuration());
			}

			this.trackUnderCursor.raiseEnvelopes();
			this.trackContainer.moveToFront(this.playhead);
			this.snapMap.clear();
			this.dragTime = 0.0;
			// undoMove exists only if the pointer actually moved during the drag, so a plain click
			// stores no undo entry. dstTrack is set here because the wave may have changed track
			// while dragging.
			if (this.undoMove != null) {
				this.undoMove.dstTrack = clipTrack;
				Object[] operations = new Object[1];
				operations[0] = this.undoMove;
				CurvePoint.undoManager.storeUndo(operations, "Undo Move Wave", (byte) 0, null);
				this.undoMove = null;
			}
		}

		// Drag state is cleared on every release, whatever the mode.
		this.dragging = false;
		this.marker.selected = false;
		this.marker.revalidate();
		this.marker.repaint();
		this.clipDragged = false;
		this.trackUnderCursor = null;
		this.trackIndex = 0;
		this.clipUnderCursor = null;
		this.dragStartX = 0;
		// Outside selection mode, a release on a track panel moves the playhead there and snaps it
		// when a target is in range.
		if (mouseEvent.getSource().getClass() == WaveTrackPanel.class && this.editMode.state != 1) {

			int n = mouseEvent.getX();
			this.playhead.setPixelPosition(n);
			this.dragX = n;
			this.pressX = n;
			this.trackContainer.moveToFront(this.playhead);
			this.recordUndoState(null);
			this.dragTime = this.snapMap.findBeatPosition(n);
			if (this.dragTime >= 0.0) {
				this.playhead.setValue(this.dragTime);
				this.pressX = this.dragX = this.playhead.getPixelPosition();
				this.trackContainer.moveToFront(this.playhead);
			}

			this.snapMap.clear();
			return;
		}

		// && binds tighter than ||, so this runs in state 0, or in state 3 when the source is not
		// a CurvePanel. Envelope releases in state 3 never move the playhead.
		if (this.editMode.state == 0 || this.editMode.state == 3 && mouseEvent.getSource().getClass() != CurvePanel.class) {
			int n = mouseEvent.getX();
			// TrackView coordinates are relative to the clip, so its x is added.
			if (mouseEvent.getSource().getClass() == TrackView.class) {
				n += ((TrackView)mouseEvent.getSource()).getX();
			}

			this.playhead.setPixelPosition(n);
			this.dragX = n;
			this.pressX = n;
			this.recordUndoState(null);
			this.dragTime = this.snapMap.findBeatPosition(n);
			if (this.dragTime >= 0.0) {
				this.playhead.setValue(this.dragTime);
				this.pressX = this.dragX = this.playhead.getPixelPosition();
				this.trackContainer.moveToFront(this.playhead);
			}

			this.snapMap.clear();
		}

		if (this.editMode.state == 3) {

			for (int i = 0; i < UiDefaults.multitrackTrackCount; ++i) {
				WaveTrackPanel.clearEnvelopeSelection();
			}
		}

		this.trackContainer.moveToFront(this.playhead);
	}

	@Override
	public final void mouseEntered(MouseEvent mouseEvent) {}

	@Override
	public final void mouseExited(MouseEvent mouseEvent) {}

	@Override
	public final void mouseClicked(MouseEvent mouseEvent) {
		if (this.project.playing) {
			return;
		}
		if (this.pressX != this.dragX) {
			this.applyPendingOffsets();
		}

		// Same grouping as in mouseReleased: state 0, or state 3 with a source other than a
		// CurvePanel.
		if (this.editMode.state == 0 || this.editMode.state == 3 && mouseEvent.getSource().getClass() != CurvePanel.class) {
			// A double click on a wave opens its file in the single-wave view and leaves the
			// selection untouched.
			if (mouseEvent.getClickCount() > 1 && mouseEvent.getSource().getClass() == TrackView.class) {
				TrackView trackView = (TrackView)mouseEvent.getSource();
				BeatSettings.singleWaveView.openFile(new File(trackView.audioFile.path), null, 0.0f, 0.0f, null, null, false,
						((TrackView)mouseEvent.getSource()).trackLabel.getText(), true, true);
				return;
			}
			if (mouseEvent.getSource() == this.trackContainer) {
				this.playhead.setPixelPosition(mouseEvent.getX());
				this.pressX = this.dragX = mouseEvent.getX();
				this.trackContainer.moveToFront(this.playhead);
				this.recordUndoState(null);
				this.dragTime = this.snapMap.findBeatPosition(mouseEvent.getX());
				if (this.dragTime >= 0.0) {
					this.playhead.setValue(this.dragTime);
					this.pressX = this.dragX = this.playhead.getPixelPosition();
					this.trackContainer.moveToFront(this.playhead);
				}

				this.snapMap.clear();
				return;
			}
			for (int i = 0; i < UiDefaults.multitrackTrackCount; ++i) {
				for (int j = 0; j < this.trackPanels[i].waves.size(); ++j) {
					if (mouseEvent.getSource() == this.trackPanels[i].getWave(j)) {
						// 0x80 is the Ctrl modifier: keep the current selection
						if ((mouseEvent.getModifiersEx() & 0x80) != 128) {
							CurvePoint.multitrackView.setSelectedTrack(i);
						}

						this.trackPanels[i].getWave(j).setHighlighted(true);
						this.trackPanels[i].moveToFront(this.trackPanels[i].getWave(j));
						this.trackPanels[i].raiseEnvelopes();
						this.currentTrack = i;
					} else if ((mouseEvent.getModifiersEx() & 0x80) != 128) {
						this.trackPanels[i].getWave(j).setHighlighted(false);
					}
				}

				if (mouseEvent.getSource() == this.trackPanels[i]) {
					CurvePoint.multitrackView.setSelectedTrack(i);
				}
			}

			TrackView trackView;
			if ((trackView = this.getFirstSelectedWave()) != null) {
				// The menu check state follows the first selected wave in track order.
				this.mainWindow.waveMuteItem.setState(trackView.audioFile.finished);
			}
		}
	}

	@Override
	public final void mouseMoved(MouseEvent mouseEvent) {}

	@Override
	public final void mouseDragged(MouseEvent mouseEvent) {
		if (this.editMode.state == 2 && this.clipDragged && this.clipUnderCursor != null) {

			// The undo record is made once, on the first event that really moves the pointer. It
			// holds the start time and track from before the move.
			if (this.undoMove == null && mouseEvent.getX() != this.dragStartX) {
				int n = 0;
				for (int i = 0; i < UiDefaults.multitrackTrackCount; ++i) {
					for (int j = 0; j < this.trackPanels[i].waves.size(); ++j) {
						if (this.clipUnderCursor == this.trackPanels[i].getWave(j)) {
							n = i;
							break;
						}
					}
				}

				this.undoMove = new WaveMoveUndoable(this);
				this.undoMove.wave = this.clipUnderCursor;
				this.undoMove.offset = this.clipUnderCursor.getStartTime();
				this.undoMove.srcTrack = n;
			}

			Rectangle rectangle = this.clipUnderCursor.getBounds();
			// The clip moves by the pointer's travel since dragStartX. A TrackView source reports
			// coordinates relative to the clip, which moves with it, so dragStartX stays at the
			// press offset. Any other source has fixed coordinates, so dragStartX is advanced
			// after each event.
			rectangle.x += mouseEvent.getX() - this.dragStartX;
			if (mouseEvent.getSource().getClass() != TrackView.class) {
				this.dragStartX = mouseEvent.getX();
			}

			// The clip cannot be dragged before time zero.
			rectangle.x = Math.max(rectangle.x, 0);
			this.clipUnderCursor.displayMode = 0;
			// The start edge is tried first, and the end edge only if the start did not snap.
			// displayMode records which one (1 start, 2 end, 0 none) for mouseReleased. A negative
			// result from findBeatPosition means no snap.
			this.dragTime = this.snapMap.findBeatPosition(rectangle.x);
			if (this.dragTime >= 0.0) {
				this.clipUnderCursor.displayMode = 1;
				this.marker.selected = true;
				this.marker.setValue(this.dragTime);
				this.trackContainer.moveToFront(this.marker);
				this.marker.revalidate();
				this.marker.repaint();
			} else {
				this.dragTime = this.snapMap.findBeatPosition(rectangle.x + rectangle.width);
				if (this.dragTime >= 0.0) {
					this.clipUnderCursor.displayMode = 2;
					this.marker.selected = true;
					this.marker.setValue(this.dragTime);
					this.trackContainer.moveToFront(this.marker);
					this.marker.revalidate();
					this.marker.repaint();
				} else {
					this.marker.selected = false;
					this.trackContainer.moveToFront(this.marker);
					this.marker.revalidate();
					this.marker.repaint();
				}
			}

			// The start time follows the pixel position during the drag. mouseReleased corrects it
			// for snapping.
			double d = this.clipUnderCursor.getSelectionStart() - rectangle.getX() / Settings2.wavePixelsPerSecond;
			this.clipUnderCursor.setStartTime(this.clipUnderCursor.getStartTime() - d);
			this.clipUnderCursor.setBounds(rectangle);
			// Passing one track height plus gap moves the wave down one track per event. On the
			// last track it stays put.
			if (mouseEvent.getY() > Settings2.trackHeight + Settings2.trackGap) {
				// dragged below the track: move the wave to the next track
				TrackView trackView = this.clipUnderCursor;
				int fromTrack = this.trackIndex;
				boolean moved;
				if (fromTrack == UiDefaults.multitrackTrackCount - 1) {
					moved = false;
				} else {
					CurvePoint.multitrackView.setSelectedTrack(fromTrack + 1);
					// The wave component moves first, then its playing, muted and recording states
					// are set from the new track, then its audio moves between the track hosts.
					this.trackPanels[fromTrack + 1].addWave(trackView);
					this.trackPanels[fromTrack].removeWave(trackView);
					this.trackContainer.moveToFront(this.playhead);
					trackView.setPlaying(this.trackPanels[fromTrack + 1].isHostArmed());
					trackView.setMuted(this.trackPanels[fromTrack + 1].host.ready);
					trackView.setRecording(this.trackPanels[fromTrack + 1].host.paused);
					this.trackPanels[fromTrack + 1].host.addWaveform(trackView.audioFile);
					this.trackPanels[fromTrack].host.removeWaveform(trackView.audioFile);
					moved = true;
				}

				if (moved) {
					// trackIndex follows the wave so the next crossing is counted from its new
					// track.
					this.trackIndex++;
					this.trackUnderCursor = this.trackPanels[this.trackIndex];
				}

				this.trackContainer.moveToFront(this.playhead);
				return;
			}
			// Moving up mirrors moving down. On track 0 nothing moves.
			if (mouseEvent.getY() < 0) {
				// dragged above the track: move the wave to the previous track
				TrackView trackView = this.clipUnderCursor;
				int fromTrack = this.trackIndex;
				boolean moved;
				if (fromTrack == 0) {
					moved = false;
				} else {
					CurvePoint.multitrackView.setSelectedTrack(fromTrack - 1);
					this.trackPanels[fromTrack - 1].addWave(trackView);
					this.trackPanels[fromTrack].removeWave(trackView);
					this.trackContainer.moveToFront(this.playhead);
					trackView.setPlaying(this.trackPanels[fromTrack - 1].isHostArmed());
					trackView.setMuted(this.trackPanels[fromTrack - 1].host.ready);
					trackView.setRecording(this.trackPanels[fromTrack - 1].host.paused);
					this.trackPanels[fromTrack - 1].host.addWaveform(trackView.audioFile);
					this.trackPanels[fromTrack].host.removeWaveform(trackView.audioFile);
					moved = true;
				}

				if (moved) {
					this.trackIndex--;
					this.trackUnderCursor = this.trackPanels[this.trackIndex];
				}

				this.trackContainer.moveToFront(this.playhead);
				return;
			}
			this.trackContainer.moveToFront(this.playhead);
		}

		if (this.editMode.state == 1 && this.dragging) {
			// updating blocks re-entry while the selection is repainted.
			if (this.updating) {
				return;
			}
			this.updating = true;
			int n = 0;
			if (mouseEvent.getSource() == this.trackUnderCursor) {
				n = (int)this.trackUnderCursor.getBounds().getX();
			} else if (mouseEvent.getSource() == this.clipUnderCursor) {
				n = (int)this.clipUnderCursor.getBounds().getX();
			}

			int position = mouseEvent.getX() + n;
			this.dragTime = this.snapMap.findBeatPosition(position);
			if (this.dragTime >= 0.0) {
				// A snapped time is converted back to pixels at BeatMarker.pixelsPerSecond, which
				// recordUndoState sets to the current zoom. For example, 2.5 s at 100 pixels per
				// second is 250.
				position = (int)(this.dragTime * BeatMarker.pixelsPerSecond);
				this.marker.selected = true;
				this.marker.setValue(this.dragTime);
				this.trackContainer.moveToFront(this.marker);
				this.marker.revalidate();
				this.marker.repaint();
			} else {
				this.marker.selected = false;
				this.trackContainer.moveToFront(this.marker);
				this.marker.revalidate();
				this.marker.repaint();
			}

			for (int i = 0; i < UiDefaults.multitrackTrackCount; ++i) {
				double x = this.trackPanels[i].getBounds().getX();
				// Positions are shifted into each panel's and each wave's own coordinates. The old
				// dragX is passed along with the new position, and dragX is updated only
				// afterward.
				this.trackPanels[i].paintCutRange(this.pressX - (int)x, this.dragX - (int)x, position - (int)x);
				this.trackPanels[i].repaint();
				for (int j = 0; j < this.trackPanels[i].waves.size(); ++j) {
					double x1 = this.trackPanels[i].getWave(j).getBounds().getX();
					this.trackPanels[i].getWave(j).updateSelectionRange(this.pressX - (int)x1, this.dragX - (int)x1, position - (int)x1);
				}
			}

			this.dragX = position;
			this.updating = false;
		}

		if (this.editMode.state == 3) {
			for (int i = 0; i < UiDefaults.multitrackTrackCount; ++i) {
				for (int j = 0; j < this.trackPanels[i].yellowEnvelope.points.size(); ++j) {
					if (mouseEvent.getSource() == this.trackPanels[i].yellowEnvelope) {
						if (WaveTrackPanel.dragEnvelopePoint(mouseEvent)) {
							CurvePoint.sessionSaved = false;
						}
						return;
					}
					if (mouseEvent.getSource() == this.trackPanels[i].blueEnvelope) {
						if (WaveTrackPanel.dragEnvelopePoint(mouseEvent)) {
							CurvePoint.sessionSaved = false;
						}
						return;
					}
					if (this.trackPanels[i].redEnvelope.points != null && mouseEvent.getSource() == this.trackPanels[i].redEnvelope) {
						if (WaveTrackPanel.dragEnvelopePoint(mouseEvent)) {
							CurvePoint.sessionSaved = false;
						}
						return;
					}
					if (this.trackPanels[i].greenEnvelope.points != null && mouseEvent.getSource() == this.trackPanels[i].greenEnvelope) {
						if (WaveTrackPanel.dragEnvelopePoint(mouseEvent)) {
							CurvePoint.sessionSaved = false;
						}
						return;
					}
				}
			}
		}
	}

	/**
	 * Repaints the current range with the updating flag held, then resets pressX and dragX to 0,
	 * which the handlers treat as no range.
	 */
	public final void applyPendingOffsets() {
		this.updating = true;
		new Rectangle(0, 0, 0, 0);
		for (int i = 0; i < UiDefaults.multitrackTrackCount; ++i) {
			Rectangle rectangle = this.trackPanels[i].getBounds();
			this.trackPanels[i].paintSelectionRange(this.pressX - (int)rectangle.getX(), this.dragX - (int)rectangle.getX());
			for (int j = 0; j < this.trackPanels[i].waves.size(); ++j) {
				Rectangle rectangle3 = this.trackPanels[i].getWave(j).getBounds();
				this.trackPanels[i].getWave(j).clearSelectionRange(this.pressX - (int)rectangle3.getX(), this.dragX - (int)rectangle3.getX());
			}
		}

		this.pressX = 0;
		this.dragX = 0;
		this.updating = false;
	}

	/**
	 * Pixel positions scale by 1.5 per step and are truncated, so they can drift: 200 zooms out to
	 * 133 and back in to 199.
	 */
	public final void zoom(int centreMode, boolean zoomIn) {
		if (zoomIn) {
			this.pressX = (int)(this.pressX * 1.5);
			this.dragX = (int)(this.dragX * 1.5);
		} else {
			this.pressX = (int)(this.pressX / 1.5);
			this.dragX = (int)(this.dragX / 1.5);
		}
		if (this.pressX != this.dragX) {
			this.playhead.setPixelPosition(this.pressX);
		}

		this.ruler.revalidate();
		this.ruler.repaint();
		this.scaleBar.revalidate();
		this.scaleBar.repaint();
		this.zoomBar.revalidate();
		this.zoomBar.repaint();
		for (int i = 0; i < UiDefaults.multitrackTrackCount; ++i) {
			double x = this.trackPanels[i].getBounds().getX();
			WaveTrackPanel waveTrackPanel = this.trackPanels[i];
			Rectangle rectangle = waveTrackPanel.getBounds();
			// Each panel's selection is clamped to 0..its width.
			waveTrackPanel.selectionStart = Math.min(Math.max(this.pressX - (int)x, 0), rectangle.width);
			waveTrackPanel.selectionEnd = Math.min(Math.max(this.dragX - (int)x, 0), rectangle.width);
			for (int j = 0; j < this.trackPanels[i].waves.size(); ++j) {
				// The wave's pixel x is its selection start in seconds times the zoom.
				double d = this.trackPanels[i].getWave(j).getSelectionStart() * Settings2.wavePixelsPerSecond;
				this.trackPanels[i].getWave(j).setSelectionBounds(this.pressX - (int)d, this.dragX - (int)d);
			}

			this.trackPanels[i].layoutWaves();
		}

		int center;
		// Mode 0 centres on the playhead, 1 on pressX, 2 on the middle of the range, and anything
		// else on dragX. For example, pressX 400 and dragX 100 give 100 + 150 = 250.
		if (centreMode == 0) {
			center = this.playhead.getPixelPosition();
		} else if (centreMode == 1) {
			center = this.pressX;
		} else if (centreMode == 2) {
			center = Math.min(this.pressX, this.dragX) + Math.abs(this.dragX - this.pressX) / 2;
		} else {
			center = this.dragX;
		}

		// The rectangle is one pixel high at the vertical middle of the view, so only the
		// horizontal scroll changes.
		Rectangle rectangle = new Rectangle((int)(center - this.trackContainer.getVisibleRect().getWidth() / 2.0 + 2.0), (int)(this.trackContainer.getVisibleRect().getY() + this.trackContainer.getVisibleRect().getHeight() / 2.0), (int)this.trackContainer.getVisibleRect().getWidth() - 2, 1);
		this.trackContainer.scrollRectToVisible(rectangle);
		this.startUpdateThread();
	}

	public final void layoutAllTracks() {
		for (int i = 0; i < UiDefaults.multitrackTrackCount; ++i) {
			this.trackPanels[i].layoutWaves();
		}
		this.startUpdateThread();
	}

	public final void resetTrackOffsets() {
		for (int i = 0; i < UiDefaults.multitrackTrackCount; ++i) {
			WaveTrackPanel waveTrackPanel = this.trackPanels[i];
			waveTrackPanel.yellowEnvelope.points.index = 0;
			waveTrackPanel.blueEnvelope.points.index = 0;
			if (waveTrackPanel.redEnvelope.points != null) {
				waveTrackPanel.redEnvelope.points.index = 0;
			}
			if (waveTrackPanel.greenEnvelope.points != null) {
				waveTrackPanel.greenEnvelope.points.index = 0;
			}
		}
	}

	/**
	 * Returns the shortest track end among tracks with waves, or 0.0 when every track is empty.
	 */
	public final double getMinEnd() {
		int n = 0;
		while (n < UiDefaults.multitrackTrackCount) {
			if (this.trackPanels[n].waves.size() > 0) break;
			++n;
		}

		if (n >= UiDefaults.multitrackTrackCount) {
			return 0.0;
		}

		double d = this.trackPanels[n].getMinWaveDuration();
		for (int i = 1; i < UiDefaults.multitrackTrackCount; ++i) {
			if (this.trackPanels[i].waves.size() <= 0) continue;
			d = Math.min(d, this.trackPanels[i].getMinWaveDuration());
		}

		return d;
	}

	/**
	 * Returns the longest track end, or 0.0 when every track is empty.
	 */
	public final double getMaxEnd() {
		double d = 0.0;
		for (int i = 0; i < UiDefaults.multitrackTrackCount; ++i) {
			if (this.trackPanels[i].waves.size() <= 0) continue;
			d = Math.max(d, this.trackPanels[i].getMaxWaveDuration());
		}

		return d;
	}

	public final double getStartTime() {
		return this.pressX / Settings2.wavePixelsPerSecond;
	}

	public final double getEndTime() {
		return this.dragX / Settings2.wavePixelsPerSecond;
	}

	/**
	 * Rebuilds snapMap from scratch. It adds the start and end of every wave except newSelected,
	 * so a dragged wave never snaps to itself. It adds a repeating grid mark when the grid is
	 * shown and both tick offset and spacing are positive, and the playhead when autoScroll is on.
	 * Only snapMap and BeatMarker.pixelsPerSecond are touched.
	 */
	private void recordUndoState(TrackView newSelected) {
		this.snapMap.clear();
		if (this.snapMap.prefs.snapToGrid) {
			for (int i = 0; i < UiDefaults.multitrackTrackCount; ++i) {
				for (int j = 0; j < this.trackPanels[i].waves.size(); ++j) {
					TrackView trackView;
					if ((trackView = this.trackPanels[i].getWave(j)) == newSelected) continue;
					BeatMarker startMarker = new BeatMarker();
					startMarker.position = trackView.getSelectionStart();
					this.snapMap.addBeat(startMarker);
					BeatMarker endMarker = new BeatMarker();
					endMarker.position = trackView.getSelectionEnd();
					this.snapMap.addBeat(endMarker);
				}
			}
		}
		if (this.snapMap.prefs.showGrid && this.zoomBar.tickOffset > 0.0 && this.zoomBar.tickSpacing > 0.0) {
			BeatMarker beatMarker = new BeatMarker();
			beatMarker.position = this.zoomBar.tickOffset;
			beatMarker.repeating = true;
			beatMarker.interval = this.zoomBar.tickSpacing;
			this.snapMap.addBeat(beatMarker);
		}
		if (this.snapMap.prefs.autoScroll) {
			BeatMarker beatMarker = new BeatMarker();
			beatMarker.position = this.playhead.value;
			this.snapMap.addBeat(beatMarker);
		}
		// Keeps the snap map's pixel/time conversion in step with the current zoom.
		BeatMarker.pixelsPerSecond = Settings2.wavePixelsPerSecond;
	}

	/**
	 * Appends n back-to-back copies of the first highlighted wave on each track. For example,
	 * start 10 s and duration 4 s with n 2 give copies at 14 s and 18 s. Each track gets its own
	 * undo entry.
	 */
	public final void loopSelected(int n) {

		for (int i = 0; i < UiDefaults.multitrackTrackCount; ++i) {
			WaveTrackPanel waveTrackPanel = this.trackPanels[i];

			waves: for (int j = 0; j < waveTrackPanel.waves.size(); ++j) {
				if (waveTrackPanel.getWave(j).highlighted) {
					RemoveClipsCommand removeClipsCommand;
					(removeClipsCommand = new RemoveClipsCommand(waveTrackPanel)).clips = new Object[n];
					double startTime = waveTrackPanel.getWave(j).getStartTime();
					double offset = waveTrackPanel.getWave(j).getSelectionStart();
					double duration = waveTrackPanel.getWave(j).getDuration();
					for (int k = 0; k < n; ++k) {
						TrackView newClip;
						(newClip = new TrackView((byte) 0)).addMouseListener(this);
						newClip.addMouseMotionListener(this);
						if (!newClip.openAudioFile(new File(waveTrackPanel.getWave(j).audioFile.path), -1.0f, -1)) {
							JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot open wave file.", "Error", 0);
							// This leaves only this track's wave loop. No undo entry is stored for
							// it, copies already added stay, and the next track is processed.
							break waves;
						}
						startTime += duration;
						offset += duration;
						newClip.setStartTime(startTime);
						newClip.setOffsetPosition(offset, false);
						newClip.audioFile.setSelectionLength(duration);
						newClip.setTrackName(waveTrackPanel.getWave(j).trackLabel.getText());
						waveTrackPanel.waves.add(newClip);
						waveTrackPanel.add(newClip);
						waveTrackPanel.host.addWaveform(newClip.audioFile);
						removeClipsCommand.clips[k] = newClip;
					}

					// Undo payload: the command, yellow and blue points, then red and green when
					// present. Green always takes the last slot, so it lands at index 3 or 4.
					int count = 3;
					if (waveTrackPanel.redEnvelope.points != null) {
						++count;
					}

					if (waveTrackPanel.greenEnvelope.points != null) {
						++count;
					}

					Object[] uop = new Object[count];
					uop[0] = removeClipsCommand;
					uop[1] = waveTrackPanel.yellowEnvelope.points;
					uop[2] = waveTrackPanel.blueEnvelope.points;
					if (waveTrackPanel.redEnvelope.points != null) {
						uop[3] = waveTrackPanel.redEnvelope.points;
					}

					if (waveTrackPanel.greenEnvelope.points != null) {
						uop[uop.length - 1] = waveTrackPanel.greenEnvelope.points;
					}

					CurvePoint.undoManager.storeUndo(uop, "Undo Loop Wave", (byte) 0, null);
					waveTrackPanel.yellowEnvelope.points.setLastValue(waveTrackPanel.getMaxWaveDuration());
					waveTrackPanel.blueEnvelope.points.setLastValue(waveTrackPanel.getMaxWaveDuration());
					if (waveTrackPanel.redEnvelope.points != null) {
						waveTrackPanel.redEnvelope.points.setLastValue(waveTrackPanel.getMaxWaveDuration());
					}

					if (waveTrackPanel.greenEnvelope.points != null) {
						waveTrackPanel.greenEnvelope.points.setLastValue(waveTrackPanel.getMaxWaveDuration());
					}

					waveTrackPanel.raiseEnvelopes();
					waveTrackPanel.revalidate();
					waveTrackPanel.repaint();
					// Only one wave per track is looped.
					break;
				}
			}
		}

		this.startUpdateThread();
	}

	/**
	 * Returns true as soon as any track holds a highlighted wave.
	 */
	public final boolean hasSelectedWave() {
		for (int i = 0; i < UiDefaults.multitrackTrackCount; ++i) {
			boolean found = false;
			for (int j = 0; j < this.trackPanels[i].waves.size(); ++j) {
				if (!this.trackPanels[i].getWave(j).highlighted) continue;
				found = true;
				break;
			}

			if (!found) continue;
			return true;
		}

		return false;
	}

	public final void setModeNormal() {
		for (int i = 0; i < this.trackPanels.length; ++i) {
			this.trackPanels[i].setCursor(SavedState.defaultCursor);
			for (int j = 0; j < this.trackPanels[i].waves.size(); ++j) {
				this.trackPanels[i].getWave(j).setCursor(SavedState.defaultCursor);
				this.trackPanels[i].getWave(j).setSettingsLevel((byte) 0);
			}

			this.trackPanels[i].yellowEnvelope.setCursor(SavedState.defaultCursor);
			this.trackPanels[i].blueEnvelope.setCursor(SavedState.defaultCursor);
			this.trackPanels[i].redEnvelope.setCursor(SavedState.defaultCursor);
			this.trackPanels[i].greenEnvelope.setCursor(SavedState.defaultCursor);
		}

		this.editMode.state = 0;
	}

	public final void setModeSelect() {
		for (int i = 0; i < this.trackPanels.length; ++i) {
			this.trackPanels[i].setCursor(SavedState.crosshairCursor);
			for (int j = 0; j < this.trackPanels[i].waves.size(); ++j) {
				this.trackPanels[i].getWave(j).setCursor(SavedState.crosshairCursor);
				this.trackPanels[i].getWave(j).setSettingsLevel((byte) 1);
			}

			this.trackPanels[i].yellowEnvelope.setCursor(SavedState.crosshairCursor);
			this.trackPanels[i].blueEnvelope.setCursor(SavedState.crosshairCursor);
			this.trackPanels[i].redEnvelope.setCursor(SavedState.crosshairCursor);
			this.trackPanels[i].greenEnvelope.setCursor(SavedState.crosshairCursor);
		}

		this.editMode.state = 1;
	}

	/**
	 * State 2 is the wave-moving mode in the mouse handlers.
	 */
	public final void setModeDraw() {
		for (int i = 0; i < this.trackPanels.length; ++i) {
			this.trackPanels[i].setCursor(SavedState.moveCursor);
			for (int j = 0; j < this.trackPanels[i].waves.size(); ++j) {
				this.trackPanels[i].getWave(j).setCursor(SavedState.moveCursor);
				this.trackPanels[i].getWave(j).setSettingsLevel((byte) 2);
			}

			this.trackPanels[i].yellowEnvelope.setCursor(SavedState.moveCursor);
			this.trackPanels[i].blueEnvelope.setCursor(SavedState.moveCursor);
			this.trackPanels[i].redEnvelope.setCursor(SavedState.moveCursor);
			this.trackPanels[i].greenEnvelope.setCursor(SavedState.moveCursor);
		}

		this.editMode.state = 2;
	}

	/**
	 * State 3 is envelope editing. Only the envelopes get the hand cursor.
	 */
	public final void setModeCut() {
		for (int i = 0; i < this.trackPanels.length; ++i) {
			this.trackPanels[i].setCursor(SavedState.defaultCursor);
			for (int j = 0; j < this.trackPanels[i].waves.size(); ++j) {
				this.trackPanels[i].getWave(j).setCursor(SavedState.defaultCursor);
				this.trackPanels[i].getWave(j).setSettingsLevel((byte) 0);
			}

			this.trackPanels[i].yellowEnvelope.setCursor(SavedState.handCursor);
			this.trackPanels[i].blueEnvelope.setCursor(SavedState.handCursor);
			this.trackPanels[i].redEnvelope.setCursor(SavedState.handCursor);
			this.trackPanels[i].greenEnvelope.setCursor(SavedState.handCursor);
		}

		this.editMode.state = 3;
	}

	/**
	 * Returns highlighted waves in track order, then list order, or an empty vector when none are
	 * highlighted.
	 */
	public final Vector getSelectedWaves() {
		Vector vector = new Vector(0);

		for (int i = 0; i < UiDefaults.multitrackTrackCount; ++i) {
			for (int j = 0; j < this.trackPanels[i].waves.size(); ++j) {
				if (!this.trackPanels[i].getWave(j).highlighted) continue;
				vector.add(this.trackPanels[i].getWave(j));
			}
		}
		return vector;
	}

	public final TrackView getFirstSelectedWave() {
		TrackView trackView = null;
		boolean found = false;
		for (int i = 0; i < UiDefaults.multitrackTrackCount && !found; ++i) {
			for (int j = 0; j < this.trackPanels[i].waves.size() && !found; ++j) {
				if (!this.trackPanels[i].getWave(j).highlighted) continue;
				trackView = this.trackPanels[i].getWave(j);
				found = true;
			}
		}
		return trackView;
	}

	/**
	 * Returns 0 both for track 0 and when nothing is highlighted.
	 */
	public final int getSelectedTrackIndex() {
		boolean found = false;
		int n = 0;
		for (int i = 0; i < UiDefaults.multitrackTrackCount && !found; ++i) {
			for (int j = 0; j < this.trackPanels[i].waves.size() && !found; ++j) {
				if (!this.trackPanels[i].getWave(j).highlighted) continue;
				n = i;
				found = true;
			}
		}
		return n;
	}

	public final boolean deleteSelectedWaves(AudioEngine2 audioEngine2) {
		Object[] objectArray = new Object[]{"Yes", "No"};
		// Only "Yes" (option 0) goes on. "No" or closing the dialog returns false. The question is
		// asked before checking that anything is selected.
		if (JOptionPane.showOptionDialog(CurvePoint.frame, "This operation cannot be undone.  Selected waves file will be lost permanently.  Do you want to continue?", "Warning", 0, 2, null, objectArray, objectArray[1]) != 0) {
			return false;
		}
		if (this.getSelectedWaves().size() <= 0) {
			JOptionPane.showMessageDialog(this, "There are no selected waves", "Error", 0);
			return false;
		}

		for (int i = 0; i < UiDefaults.multitrackTrackCount; ++i) {
			// Walks downward so that removing a wave does not shift entries not yet visited.
			for (int j = this.trackPanels[i].waves.size() - 1; j >= 0; --j) {
				if (!this.trackPanels[i].getWave(j).highlighted) continue;

				// Other waves that use the same file are closed and removed first, because the
				// file itself is deleted below.
				for (int k = 0; k < UiDefaults.multitrackTrackCount; ++k) {
					for (int m = this.trackPanels[k].waves.size() - 1; m >= 0; --m) {
						if (!this.trackPanels[i].getWave(j).audioFile.path.equals(this.trackPanels[k].getWave(m).audioFile.path) || k == i && m == j) continue;
						this.trackPanels[k].getWave(m).closeFiles();
						try {
							audioEngine2.getTrack(k).getWaveform(m).close();
						}
						catch (IOException iOException) {
							JOptionPane.showMessageDialog(CurvePoint.frame, "Error when closing wave", "Error", 0);
						}
						this.trackPanels[k].removeWave(this.trackPanels[k].getWave(m));
						audioEngine2.setTrackParam(k, m);
						if (m >= j) continue;
						--j;
					}

				}

				// Both paths are captured before the wave is closed and removed from its panel.
				File file = new File(this.trackPanels[i].getWave(j).audioFile.path);
				File file2 = new File(this.trackPanels[i].getWave(j).tempFile.path);
				this.trackPanels[i].getWave(j).closeFiles();
				try {
					audioEngine2.getTrack(i).getWaveform(j).close();
				}
				catch (IOException iOException) {
					JOptionPane.showMessageDialog(CurvePoint.frame, "Error when closing wave", "Error", 0);
				}
				this.trackPanels[i].removeWave(this.trackPanels[i].getWave(j));
				audioEngine2.setTrackParam(i, j);
				BeatSettings.singleWaveView.unregisterFile(file);
				// Failures are reported one by one and processing continues. The method still
				// returns true.
				if (!file.delete()) {
					JOptionPane.showMessageDialog(CurvePoint.frame, "Error when deleting wave", "Error", 0);
				}

				if (file2.delete()) continue;
				JOptionPane.showMessageDialog(CurvePoint.frame, "Error when deleting wave", "Error", 0);
			}

		}
		return true;
	}

	public final boolean splitStereoWave() {
		TrackView trackView;
		String string;

		if ((trackView = this.getFirstSelectedWave()) == null) {
			JOptionPane.showMessageDialog(CurvePoint.frame, "There are no selected waves", "Error", 0);
			return false;
		}
		// Only 2-channel waves are split.
		if (trackView.audioFile.getFormat().getChannels() != 2) {
			JOptionPane.showMessageDialog(CurvePoint.frame, "This is not a stereo wave", "Error", 0);
			return false;
		}
		// Only a .wav suffix, in any case, is dropped. "drums.WAV" gives "drums_Left.wav", while
		// "a.aiff" gives "a.aiff_Left.wav".
		int n = (string = trackView.audioFile.path).lastIndexOf(".");
		if (n >= 0) {
			String string2 = string.substring(n);
			if (string2.toLowerCase().equals(".wav")) {
				string = string.substring(0, string.length() - 4);
			}
		}

		String string4 = string + "_Left.wav";
		String string5 = string + "_Right.wav";
		// nextFreeName is applied to each name separately.
		String string6 = BeatSettings.nextFreeName(string4);
		String string7 = BeatSettings.nextFreeName(string5);
		AudioFormat audioFormat = trackView.audioFile.getFormat();
		StereoSplitter stereoSplitter = new StereoSplitter(this);
		stereoSplitter.wave = trackView;
		// The Left name goes into inputPath and the Right name into outputPath.
		stereoSplitter.inputPath = string6;
		stereoSplitter.outputPath = string7;
		// Mono output: one channel and half the stereo frame size. For example, 4-byte 16-bit
		// stereo frames become 2-byte frames. The last argument makes it little-endian.
		stereoSplitter.format = new AudioFormat(audioFormat.getEncoding(), audioFormat.getSampleRate(), audioFormat.getSampleSizeInBits(), 1, audioFormat.getFrameSize() / 2, audioFormat.getFrameRate(), false);
		ProgressBarDialog progressBarDialog = new ProgressBarDialog(CurvePoint.frame, stereoSplitter);
		stereoSplitter.progress = progressBarDialog;
		progressBarDialog.setLocationRelativeTo(this);
		progressBarDialog.setModal(true);
		progressBarDialog.setTitle("Splitting Stereo Wave...");
		progressBarDialog.setMessage("Splitting progress:");
		// The dialog is modal, so this call blocks until it closes. True is returned whatever the
		// split did.
		progressBarDialog.setVisible(true);
		return true;
	}

	public final void nudgePlayhead(boolean forward) {
		// Moves the playhead one pixel at the current zoom, never below 0. For example, 2.0 s at
		// 100 pixels per second is 200, so a forward nudge gives 2.01 s.
		double d = this.playhead.value * Settings2.wavePixelsPerSecond;
		double d2 = forward ? d + 1.0 : d - 1.0;
		this.playhead.setValue(Math.max(d2 / Settings2.wavePixelsPerSecond, 0.0));
		this.playhead.revalidate();
		this.playhead.repaint();
		// A nudge also collapses the selection onto the playhead.
		this.pressX = this.dragX = this.playhead.getPixelPosition();
	}

	public final void nudgePlayheadLive(boolean forward) {
		double d = this.playhead.value * Settings2.wavePixelsPerSecond;
		double d3 = forward ? d + 1.0 : d - 1.0;
		this.playhead.setValue(Math.max(d3 / Settings2.wavePixelsPerSecond, 0.0));
		this.playhead.revalidate();
		this.playhead.repaint();
		// The playhead moves even while a repaint is in progress. Only the selection update and
		// player.update are skipped.
		if (this.updating) {
			return;
		}
		this.updating = true;
		for (int i = 0; i < UiDefaults.multitrackTrackCount; ++i) {
			double x = this.trackPanels[i].getBounds().getX();
			this.trackPanels[i].paintCutRange(this.pressX - (int)x, this.dragX - (int)x, (int)(d3 - x));
			this.trackPanels[i].repaint();
			for (int j = 0; j < this.trackPanels[i].waves.size(); ++j) {
				double x1 = this.trackPanels[i].getWave(j).getBounds().getX();
				this.trackPanels[i].getWave(j).updateSelectionRange(this.pressX - (int)x1, this.dragX - (int)x1, (int)(d3 - x1));
			}
		}
		// The range end follows the playhead's pixel position.
		this.dragX = (int)d3;
		this.updating = false;
		this.player.update();
	}
}
