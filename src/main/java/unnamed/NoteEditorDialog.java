package unnamed;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Timer;
import java.util.Vector;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.ShortMessage;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

// A dialog that shows the notes of a MIDI sequence on a grid
// The dialog includes a piano keyboard on its left,
// and editor bars below the grid
public final class NoteEditorDialog extends JDialog implements DirtyListener, ActionListener, ComponentListener, FocusListener, MouseListener, MouseMotionListener {

    public KeyboardPanel           keyboard;           // piano keys panel to left of note grid
    private JPanel                 keysPanel;          // holds the piano keys inside their scroll pane
    private JScrollPane            keysScrollPane;     // moves the piano keys vertically with the grid
    public LayeredTimelinePane     gridContainer;      // content for the note grid
    private JScrollPane            gridScrollPane;     // for scrolling the note grid area
    public TimelineRuler           expressionEditor;
    public ScalePanel              volumeEditor;
    public MarkerPanel             controllerEditor;
    private VolumePanel            modeToggle;         // click to switch between controls
    public MarkerTrackPanel        controlStrip;
    public ValueBar                playhead;           // marker showing current position
    public PianoRollPanel          noteGrid;
    /**
     * Tool state from 0 to 3, as listed at setSelectMode.
     */
    public SavedState              editMode;           // current tool state
    public SequenceView            markerBar;
    public TrackControl            trackStrip;         // volume and pan controls of the track
    public MidiAudioPlayer         songModel;
    AudioEngine                    playback;
    /**
     * Range ends in grid container pixels. They may be in either order and are equal when nothing
     * is selected.
     */
    public int                     selectionStart;
    public int                     selectionEnd;
    /**
     * Set while a range highlight is changing; mouseDragged and nudgeScroll skip their range
     * update while it is set.
     */
    private boolean                updating;
    /**
     * Visible grid position at the last reload, used by componentMoved to decide when to load
     * more.
     */
    protected Point                lastViewPosition;
    public BeatGrid                timeMapper;
    /**
     * Last snapped time in seconds: negative when no beat matched, 0 after a release.
     */
    public double                  pointerTime;
    /**
     * Channel 0 to 15 offered by the next note dialog.
     */
    private int                    channel;           // current MIDI channel
    /**
     * At most one retry timer; a new one cancels the old.
     */
    Timer scrollTimer;


    public NoteEditorDialog(AudioEngine playback, ActionListener actionListener, MouseListener mouseListener,
            MidiAudioPlayer songModel, Preferences2 prefs, MessageListener listener) {
        // create keyboard showing piano keys to left of sequencer grid
        keyboard = new KeyboardPanel();
        // set up panel to hold the keyboard
        keysPanel    = new JPanel();
        keysPanel.setLayout(new PanelLayout(this));
        // add keyboard panel to key grid
        keysPanel.add(keyboard);
        // size the keys panel to the keyboard height
        keysPanel.setPreferredSize(new Dimension((int)keysPanel.getPreferredSize().getWidth(),
            keyboard.getPreferredSize().height));
        // the keys scroll only along with the note grid
        keysScrollPane = new JScrollPane(keysPanel,
            ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // set up the top panel with heading labels
        JLabel timePanel = new JLabel("Markers:  ");
            timePanel.setHorizontalAlignment(SwingConstants.RIGHT);
            timePanel.setFont(Fonts.getSansSerifFont());
            timePanel.setBorder(BorderFactory.createRaisedBevelBorder());
        JLabel durationPanel = new JLabel("Time signature:  ");
            durationPanel.setHorizontalAlignment(SwingConstants.RIGHT);
            durationPanel.setFont(Fonts.getSansSerifFont());
            durationPanel.setBorder(BorderFactory.createRaisedBevelBorder());
        JLabel trackPanel = new JLabel("Time:  ");
            trackPanel.setHorizontalAlignment(SwingConstants.RIGHT);
            trackPanel.setFont(Fonts.getSansSerifFont());
            trackPanel.setBorder(BorderFactory.createRaisedBevelBorder());
        // add mode toggle panel
        modeToggle = new VolumePanel();
        // let the panel handle commands
        modeToggle.addMouseListener(this);
        // set pane tool tip text
        modeToggle.setToolTipText("Click to switch between controls");
        // create the track strip with the volume and pan controls
        trackStrip = new TrackControl();
            // set up mouse listener to change volume and pan
            trackStrip.volumeField.addMouseListener(this);
            trackStrip.volumeLabel.addMouseListener(this);
            trackStrip.dBLabel.addMouseListener(this);
            trackStrip.panField.addMouseListener(this);
            trackStrip.panLabel.addMouseListener(this);
            trackStrip.panSideLabel.addMouseListener(this);
        // set up focus listener to deal with editing text fields
            trackStrip.volumeField.addFocusListener(this);
            trackStrip.panField.addFocusListener(this);
        // let the given listener handle the strip's buttons
            trackStrip.muteButton.addActionListener(actionListener);
            trackStrip.outputButton.addActionListener(actionListener);
        // respond when the user confirms a text field
            trackStrip.volumeField.addActionListener(this);
            trackStrip.panField.addActionListener(this);
        JPanel timePositionPanel = new JPanel();
            timePositionPanel.setBorder(BorderFactory.createRaisedBevelBorder());
        // set up a panel for the title header
        JPanel panel = new JPanel();
            panel.setLayout(new EditorPanelLayout(this));
            panel.add(timePanel);
            panel.add(durationPanel);
            panel.add(trackPanel);
            panel.add(modeToggle);
            panel.add(keysScrollPane);
            panel.add(timePositionPanel);
            panel.add(trackStrip);
        playhead = new ValueBar(true);
        // create note grid to house the playhead and note rectangles
        gridContainer = new LayeredTimelinePane(this);
        noteGrid = new PianoRollPanel(gridContainer, playhead, prefs, listener);
        // set up mouse listeners to select, add and move notes on the note grid
        noteGrid.addMouseListener(this);
        noteGrid.addMouseMotionListener(this);
        // The note grid reports presses to both this dialog and the given listener.
        noteGrid.addMouseListener(mouseListener);
        // add note grid to grid container
        gridContainer.add(noteGrid);
        // set up component listener to detect scroll events so we can scroll the keys
        // and load more notes if we've scrolled further than the current load distance
        gridContainer.addComponentListener(this);
        // Only this pane has scrollbars; componentMoved scrolls the keys, marker bar and editor
        // bars to match it.
        gridScrollPane = new JScrollPane(gridContainer,
            ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        gridScrollPane.getVerticalScrollBar().setUnitIncrement(15);
        gridScrollPane.getHorizontalScrollBar().setUnitIncrement(15);
        controllerEditor = new MarkerPanel((byte) 3, this);
        controllerEditor.setMinimumSize(new Dimension(100, 20));
        controllerEditor.setBorder(BorderFactory.createRaisedBevelBorder());
        volumeEditor = new ScalePanel(true);
        volumeEditor.setMinimumSize(new Dimension(100, 20));
        volumeEditor.setBorder(BorderFactory.createRaisedBevelBorder());
        expressionEditor = new TimelineRuler(true);
        expressionEditor.setMinimumSize(new Dimension(100, 20));
        expressionEditor.setBorder(BorderFactory.createRaisedBevelBorder());
        controlStrip = new MarkerTrackPanel(this, noteGrid);
        controlStrip.setMinimumSize(new Dimension(100, 20));
        controlStrip.setBorder(BorderFactory.createRaisedBevelBorder());
        // load selected sequence
        if (noteGrid.player.sequence != null)
                controlStrip.setSequence(noteGrid.player.sequence);
        controlStrip.addMouseListener(this);
        controlStrip.addMouseListener(controlStrip);
        // create marker panel below the note grid
        markerBar = new SequenceView(this, noteGrid.player.sequence);
        // create panel to contain the editor bars and note grid
        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new SidePanelLayout(this));
        contentPanel.add(controllerEditor);
        contentPanel.add(volumeEditor);
        contentPanel.add(expressionEditor);
            contentPanel.add(controlStrip);
            // add grid container
            contentPanel.add(gridScrollPane);
        contentPanel.add(markerBar);
        // set up the dialog layout
        getContentPane().setLayout(new SplitPaneLayout(this));
        getContentPane().add(panel);
        getContentPane().add(contentPanel);
        editMode = new SavedState();
        // This uses the parameter, since this.songModel is assigned a few lines below.
        if (noteGrid.player != null)
                if (noteGrid.player.sequence != null)
                        songModel.loadSequence(noteGrid.player.sequence);
        this.songModel = songModel;
        this.playback = playback;
        selectionStart = 0;
        selectionEnd = 0;
        updating = false;
        lastViewPosition = new Point(0, 0);
        timeMapper = new BeatGrid(prefs.flags);
        pointerTime = 0.0;
        channel = 0;
    }


    // returns the time of the earlier selection marker, or zero without a selection
    public final double getStartTime() {
        // Equal ends mean no selection. Pixels become seconds: ends 300 and 150 at 100 px per
        // second give 1.5 here and 3.0 from getEndTime, in either order.
        if (selectionStart == selectionEnd)
                return 0;
        return (double)Math.min(selectionStart, selectionEnd) / (double)Settings2.midiPixelsPerSecond;
    }


    // returns the time of the later selection marker, or zero without a selection
    public final double getEndTime() {
        if (selectionStart == selectionEnd)
                return 0;
        return (double)Math.max(selectionStart, selectionEnd) / (double)Settings2.midiPixelsPerSecond;
    }


    // clears the flag that marks the file as saved
    @Override
    public final void setDirty(boolean modify) {
        // modify is not read; every call marks the MIDI file unsaved.
        CurvePoint.midiFileSaved = false;
    }


    // process a mouse press in the edit panel
    @Override
    public final void mousePressed(MouseEvent e) {
        // State 2: a press on a note starts a move. A press that hits no note returns early and
        // leaves any range selection as it is.
        if (e.getSource() == noteGrid && editMode.state == 2) {
            // check if we have a valid MIDI sequence and have selected a note
            if (noteGrid.player == null)
                return;
            // The marker takes the last entry of selectedEvents. With a null or empty list it gets
            // a null event and track 0.
            if (!noteGrid.player.selectEventAt(e.getX(), e.getY(), noteGrid.getVisibleRect()))
                return;
            // mark the last selected note so it can be moved
            noteGrid.marker = new NoteMarker(noteGrid,
                noteGrid.player.selectedEvents == null ? null :
                noteGrid.player.selectedEvents.size() <= 0 ? null :
                ((NoteRef) noteGrid.player.selectedEvents.get(noteGrid.player.selectedEvents.size() - 1)).event,
                noteGrid.player.selectedEvents == null ? 0 :
                noteGrid.player.selectedEvents.size() <= 0 ? 0 :
                ((NoteRef) noteGrid.player.selectedEvents.get(noteGrid.player.selectedEvents.size() - 1)).trackIndex);
            // set the marker position
            noteGrid.marker.x = e.getX();
            noteGrid.marker.y = e.getY();
            // update the beat scaling
            refreshScaling();
            // Returning here keeps the current range selection and its highlight while a note is
            // moved.
            return;
        }
        // clear the last selection highlight if there is one
        if (selectionStart != selectionEnd) {
            // prevent other threads from conflicting
            updating = true;
            // Selection ends are grid container pixels; subtracting the grid's x gives buffer
            // coordinates. While the flag is set, mouseDragged and nudgeScroll skip their range
            // update.
            Rectangle bounds = noteGrid.getBounds();
            int start = selectionStart - (int)bounds.getX();
            int end = selectionEnd - (int)bounds.getX();
            if (end != start) {
                // clip both ends to the loaded area of the grid
                int left = Math.min(Math.max(start - noteGrid.contentBounds.x, 0), noteGrid.contentBounds.width);
                int right = Math.min(Math.max(end - noteGrid.contentBounds.x, 0), noteGrid.contentBounds.width);
                // Each end is shifted by contentBounds.x and clamped to 0..width. A leftward drag
                // leaves right below left, so the rectangle starts at the smaller one. Example:
                // content x 1000 and width 800 with ends 900 and 1300 gives left 0 and right 300.
                if (right >= left)
                    ColorPalette.darkenRegion(noteGrid.buffer,
                        new Rectangle(left, 0, right - left, noteGrid.contentBounds.height));
                else
                    ColorPalette.darkenRegion(noteGrid.buffer,
                        new Rectangle(right, 0, left - right, noteGrid.contentBounds.height));
                noteGrid.repaint();
            }
            selectionStart = 0;
            selectionEnd = 0;
            updating = false;
        }
        // State 1 starts a new range at the press with both ends equal, which getStartTime and
        // getEndTime read as no selection. noteGrid.playing marks the drag for mouseDragged and
        // mouseReleased.
        if (e.getSource() == noteGrid && editMode.state == 1) {
            // get the grid drawing area
            Rectangle visible = noteGrid.getBounds();
            // start the selection at the current mouse position
            selectionEnd = selectionStart = e.getX() + (int)visible.getX();
            // mark that a selection drag is in progress
            noteGrid.playing = true;
            // update the beat scaling
            refreshScaling();
        }
        // Only state 3 refreshes the beats for the strip. In other states a press on the strip
        // does nothing here.
        if (e.getSource() == controlStrip) {
            if (editMode.state == 3) {
                // refresh the time grid and pass it to the control strip
                refreshScaling();
                controlStrip.timeScale = timeMapper;
                return;
            }
        } else if (e.getSource().getClass() == TrackEvent.class && editMode.state == 2) {
            // refresh the time grid and pass it to the control strip
            refreshScaling();
            // A press on a TrackEvent in state 2 hands the strip a fresh time grid. The class is
            // compared exactly, so subclasses do not match.
            controlStrip.timeScale = timeMapper;
        }
    }


    // end a mouse click in the edit panel
    @Override
    public final void mouseReleased(MouseEvent e) {
        // ignore releases over the mode toggle
        if (e.getSource() == modeToggle) {
            return;
        }
        // check if we have moved a note
        if (noteGrid.player.sequence == null) {
            // This check runs for every release except over the mode toggle, whether or not a note
            // was being moved.
            JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot obtain MIDI sequence",
                "MIDI Error", JOptionPane.ERROR_MESSAGE);
        } else {
            // Breaking out of moveNote skips both marker resets, so after a failed message build
            // the marker stays set.
            moveNote: {
                if (noteGrid.marker != null) {
                    // find the pitch at the marker position
                    int p = 127 - (int)(noteGrid.marker.y / Settings2.noteRowHeight);
                    // limit range between 0 and 127
                    int pitch = Math.min(p, 127);
                    // Rows run down from pitch 127 at y 0. With a row height of 10, y 250 gives
                    // 127 - 25 = 102. A y past the last row gives a negative pitch, hence the
                    // lower clamp.
                    pitch = Math.max(pitch, 0);
                    // create a new short message with the new pitch
                    ShortMessage message = new ShortMessage();
                    // keep the command and channel of the source note
                    int c = noteGrid.marker.event.getMessage().getStatus();
                    // keep the velocity of the source note
                    int v = ((ShortMessage)noteGrid.marker.event.getMessage()).getData2();
                    try {
                        message.setMessage(c, pitch, v);
                    } catch (InvalidMidiDataException ex) {
                        JOptionPane.showMessageDialog(noteGrid, "Cannot create the MIDI event",
                            "Error", JOptionPane.ERROR_MESSAGE);
                        // leave the marker in place
                        break moveNote;
                    }
                    // calculate the time of the new note position
                    double x = noteGrid.marker.x / Settings2.midiPixelsPerSecond;
                    // snap to the beat grid if possible
                    double p2 = timeMapper.findBeatPosition(noteGrid.marker.x);
                    // findBeatPosition gives a negative value when there is no beat to snap to,
                    // and a time in seconds otherwise. marker.x is the raw event x on the note
                    // grid, with no bounds offset added.
                    if (p2 >= 0)
                        x = p2;
                    // convert the time to MIDI ticks
                    long tick = (long)(x / noteGrid.player.secondsPerTick);
                    // With x at 2.0 s and 0.0025 s per tick, the line above gives tick 800; the
                    // cast drops any fraction.
                    MidiEvent n = new MidiEvent(message, tick);
                    // create an undo record so we can undo this edit
                    PanelStateHandler eventUndo = new PanelStateHandler(noteGrid, (byte) 0);
                    eventUndo.state = new EditRecord(noteGrid.marker.event,
                        noteGrid.player.sequence.getTracks()[noteGrid.marker.trackIndex],
                        noteGrid.player.sequence.getTracks()[noteGrid.marker.trackIndex]);
                    // get a name for the sequence so the undo/redo names can be matched
                    String name = null;
                    if (noteGrid.player != null)
                        name = new String(noteGrid.player.workFile.getPath());
                    // add the edit to the undo buffer
                    CurvePoint.undoManager.storeUndo(new Object[] {eventUndo}, "Undo Move Note", (byte) 3, name);
                    // remove the old event
                    noteGrid.player.sequence.getTracks()[noteGrid.marker.trackIndex].remove(noteGrid.marker.event);
                    // add the new event
                    noteGrid.player.addEvent(n, noteGrid.marker.trackIndex);
                    // make the undo record point to the new event
                    eventUndo.state.event = n;
                    // delete the place holder note marker
                    noteGrid.marker = null;
                    // reload the notes
                    noteGrid.startRendering();
                }
                // delete the place holder note marker
                noteGrid.marker = null;
            }
        }
        // if the user has released the mouse over the note grid
        if (e.getSource() == noteGrid) {
            // end the selection drag
            noteGrid.playing = false;
            // erase all the note position times
            timeMapper.clear();
            // Beats from refreshScaling live only from press to release. Clearing them here means
            // the next gesture rebuilds them.
            pointerTime = 0;
        }
    }


    @Override
    public final void mouseEntered(MouseEvent e) {
    }


    @Override
    public final void mouseExited(MouseEvent e) {
    }


    // when the user drags the mouse, adjust the selection or the moved note
    @Override
    public final void mouseDragged(MouseEvent e) {
        // if the user is dragging the mouse over the note grid
        if (e.getSource() == noteGrid) {
            // if a selection drag is in progress
            if (noteGrid.playing) {
                // prevent other threads from conflicting
                if (updating)
                    return;
                // The flag is a plain field, not a lock. A call that finds it set drops this drag
                // step instead of waiting.
                updating = true;
                // get the grid bar area
                Rectangle visible = noteGrid.getBounds();
                // calculate the new marker position
                int x = e.getX() + (int)visible.getX();
                // snap to the beat grid if possible
                pointerTime = timeMapper.findBeatPosition(x);
                // pointerTime is in seconds and negative when no beat matched. A match is turned
                // back into pixels with BeatMarker.pixelsPerSecond, which refreshScaling sets to
                // Settings2.midiPixelsPerSecond. For example, 2.5 s at 100 px per second snaps x
                // to 250.
                if (pointerTime >= 0)
                    x = (int)(pointerTime * BeatMarker.pixelsPerSecond);
                // update the highlighted selection if it is visible
                if (x >= visible.getX() && x <= visible.getX() + visible.width ||
                    selectionEnd >= visible.getX() && selectionEnd <= visible.getX() +
                    visible.width)
                    noteGrid.repaintRange(selectionStart - (int)visible.getX(),
                            selectionEnd - (int)visible.getX(), x - (int)visible.getX());
                // update the ending position to the current mouse drag position
                selectionEnd = x;
                // The range is redrawn only when the new end or the old end lies within the grid's
                // span. repaintRange takes the old start, old end and new end in grid-local
                // pixels, and selectionEnd is updated either way.
                repaint();
                // remove lock
                updating = false;
                return;
            }
            // if we are moving an individual note
            if (noteGrid.marker != null) {
                // move the marker to the current mouse position
                noteGrid.marker.x = e.getX();
                // A moved note follows the raw pointer without snapping; snapping and pitch
                // clamping happen only on release.
                noteGrid.marker.y = e.getY();
                noteGrid.revalidate();
                noteGrid.repaint();
            }
        }
    }


    @Override
    public final void mouseMoved(MouseEvent e) {
    }


    // process a mouse click on the grid, the controls or the marker bar
    @Override
    public final void mouseClicked(MouseEvent e) {
        // if the user has clicked over the note grid area in select mode
        if (e.getSource() == noteGrid && editMode.state == 0) {
            if (noteGrid.player != null) {
                // clear the selection unless the ctrl key is held down
                if ((e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) != MouseEvent.CTRL_DOWN_MASK) {
                    // The mask test is true only with Ctrl down, whatever other modifiers are
                    // held. A plain click empties the selection before the hit test, so clicking
                    // empty space clears it.
                    noteGrid.player.selectedEvents.setSize(0);
                    noteGrid.startRendering();
                }
                // check if the user has clicked on a note
                if (noteGrid.player.selectEventAt(e.getX(), e.getY(), noteGrid.getVisibleRect())) {
                    // A click on a note leaves the playhead and range as they are.
                    noteGrid.startRendering();
                    // check for double clicks
                    if (e.getClickCount() > 1)
                        moveEventToTrack();
                    return;
                }
            }
            // move the playhead to the new position
            playhead.setPixelPosition(e.getX());
            // put the playhead on top of all the other components
            gridContainer.moveToFront(playhead);
            // The marker bar overlay takes the same pixel x as the playhead, so the two stay
            // aligned.
            markerBar.overlay.setPixelPosition(e.getX());
            // reset the selection markers
            selectionStart = selectionEnd = playhead.getPixelPosition();
            refreshScaling();
            // snap to the beat grid if possible
            double p2 = (double)timeMapper.findBeatPosition(e.getX());
            if (p2 >= 0) {
                // setValue takes seconds. The range is then reread from the playhead, so both ends
                // sit on the snapped pixel.
                playhead.setValue(p2);
                selectionStart = selectionEnd = playhead.getPixelPosition();
            }
            // Beats are dropped right after use so they never outlast the click.
            timeMapper.clear();
            return;
        }
        if (e.getSource() == noteGrid && editMode.state == 3) {
            // find the pitch the user has clicked on
            int p = 127 - (int)(e.getY() / Settings2.noteRowHeight);
            // limit range between 0 and 127
            p = Math.min(p, 127);
            p = Math.max(p, 0);
            // create a new short message to hold a MIDI pitch
            ShortMessage message = new ShortMessage();
            // note on for the first enabled channel
            int v = noteGrid.player.firstEnabledChannel() + ShortMessage.NOTE_ON;
            // Status is NOTE_ON plus the channel from firstEnabledChannel, so channel 2 gives
            // 0x92. Velocity starts at 60, and the dialog may change the note before it is added.
            try {
                message.setMessage(v, p, 60);
            } catch (InvalidMidiDataException ex) {
                JOptionPane.showMessageDialog(this, "Cannot create the MIDI event",
                    "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // calculate the time at the mouse position
            double x = e.getX() / Settings2.midiPixelsPerSecond;
            // The unsnapped time uses the raw event x. refreshScaling must run before
            // findBeatPosition, or there are no beats to snap to.
            refreshScaling();
            // snap to the beat grid if possible
            pointerTime = timeMapper.findBeatPosition(e.getX());
            if (pointerTime >= 0)
                x = pointerTime;
            // convert the time to MIDI ticks
            long tick = (long)(x / noteGrid.player.secondsPerTick);
            MidiEvent event = new MidiEvent(message, tick);
            // prompt the user to edit the note
            NoteEditDialog noteDialog = new NoteEditDialog(event,
                noteGrid.player.trackNames, noteGrid.player.firstInstrument(),
                channel, noteGrid, false);
            // A modal dialog makes setVisible block until it closes, so confirmed and the track
            // combo are read only once the user is done.
            noteDialog.setModal(true);
            noteDialog.setLocationRelativeTo(this);
            noteDialog.setVisible(true);
            if (noteDialog.confirmed) {
                // create an undo record
                MidiEventUndo eventUndo = new MidiEventUndo(this, (byte) 0);
                    eventUndo.event = event;
                    // The undo record and addEvent take the same track from the dialog, so undo
                    // targets the track the note went into.
                    eventUndo.trackIndex = noteDialog.trackCombo.getSelectedIndex();
                // get a name for the sequence so the undo/redo names can be matched
                String name = null;
                if (noteGrid.player != null)
                    name = new String(noteGrid.player.workFile.getPath());
                // add the edit to the undo buffer
                CurvePoint.undoManager.storeUndo(new Object[] {eventUndo}, "Undo Add Note", (byte) 3, name);
                // add the new event
                noteGrid.addEvent(event, noteDialog.trackCombo.getSelectedIndex());
                playback.refreshPlayback();
                // remember the chosen channel
                channel = noteDialog.channel;
            }
            // erase all the note position times
            timeMapper.clear();
            pointerTime = 0;
            return;
        }
        if (e.getSource() == modeToggle || e.getSource() == modeToggle.volumeLabel) {
            // switch to the next control type, wrapping after the last one
            modeToggle.volume++;
                // modeToggle.volume and controlStrip.controlType each wrap from 7 to 0 and step
                // together, so they stay matched only if they started equal. The label index comes
                // from the same 0..7 range.
                if (modeToggle.volume >= 8)
                    modeToggle.volume = 0;
                modeToggle.volumeLabel.setText(MidiConstants.stepLabels[modeToggle.volume] + ":");
            // do the same for the control strip
            controlStrip.controlType++;
                if (controlStrip.controlType >= 8)
                    controlStrip.controlType = 0;
                controlStrip.startLoading();
            return;
        }
        if (e.getSource() == noteGrid && editMode.state == 0) {
            playhead.setPixelPosition(e.getX());
            gridContainer.moveToFront(playhead);
            markerBar.overlay.setPixelPosition(e.getX());
            selectionStart = selectionEnd = playhead.getPixelPosition();
            refreshScaling();
            double p2 = (double)timeMapper.findBeatPosition(e.getX());
            if (p2 >= 0) {
                playhead.setValue(p2);
                selectionStart = selectionEnd = playhead.getPixelPosition();
            }
            timeMapper.clear();
            return;
        }
        if (e.getSource() == trackStrip.volumeField || e.getSource() == trackStrip.volumeLabel ||
            e.getSource() == trackStrip.dBLabel) {
            // adjust the volume
            GainTarget[] volumeList = new GainTarget[] {songModel.recordingSession, trackStrip};
            // store current volume so we can undo this edit
            float prev = trackStrip.volume;
            // prompt the user for the volume change
            ValueDialog dialog = new ValueDialog(volumeList);
                // The comparison below is exact, so confirming the same number again stores no
                // undo.
                dialog.setFieldValue(trackStrip.volume);
                dialog.setLocationRelativeTo(trackStrip);
                dialog.setModal(true);
                dialog.setVisible(true);
            // check if the volume has changed
            if (dialog.getFieldValue() != prev) {
                // reset the track and synth volume
                trackStrip.setVolume(prev);
                // Both the strip and the synth session get the old value back before storeUndo, so
                // they are handed over holding the previous volume. The new value is applied only
                // after that.
                songModel.recordingSession.setVolume(prev);
                // get a name for the sequence so the undo/redo names can be matched
                String name = null;
                if (noteGrid.player != null)
                    name = new String(noteGrid.player.workFile.getPath());
                // add the change to the undo buffer
                CurvePoint.undoManager.storeUndo(volumeList, "Undo Track Volume", (byte) 3, name);
                // set the new volume from the dialog
                songModel.recordingSession.setVolume(dialog.getFieldValue());
                trackStrip.setVolume(dialog.getFieldValue());
            }
            return;
        }
        if (e.getSource() == trackStrip.panField || e.getSource() == trackStrip.panLabel ||
                e.getSource() == trackStrip.panSideLabel) {
            // adjust the pan
            PanControl[] panList = new PanControl[] {songModel.recordingSession, trackStrip};
            // store current pan so we can undo this edit
            float prev = trackStrip.pan;
            // prompt the user for the pan change
            GainDialog dialog = new GainDialog(panList);
                dialog.setValue(trackStrip.pan);
                dialog.setLocationRelativeTo(trackStrip);
                dialog.setModal(true);
                dialog.setVisible(true);
            // check if the pan has changed
            if (dialog.getValue() != prev) {
                // reset the track and synth pan
                trackStrip.setPan(prev);
                // Same order as for volume: the old pan is restored, undo is stored, then the new
                // pan is applied.
                songModel.recordingSession.setPan(prev);
                // get a name for the sequence so the undo/redo names can be matched
                String name = null;
                if (noteGrid.player != null)
                    name = new String(noteGrid.player.workFile.getPath());
                // add the change to the undo buffer
                CurvePoint.undoManager.storeUndo(panList, "Undo Track Pan", (byte) 3, name);
                // set the new pan from the dialog
                songModel.recordingSession.setPan(dialog.getValue());
                trackStrip.setPan(dialog.getValue());
            }
            return;
        }
        // if the user has clicked over the marker bar
        if (e.getSource() == markerBar.layers) {
            // move the playhead and the marker bar marker to the clicked position
            playhead.setPixelPosition(e.getX());
            // A click on the marker bar moves the playhead as a state 0 grid click does, in any
            // tool state.
            markerBar.overlay.setPixelPosition(e.getX());
            // reset the selection markers
            selectionStart = selectionEnd = playhead.getPixelPosition();
            refreshScaling();
            // snap to the beat grid if possible
            double p2 = (double)timeMapper.findBeatPosition(e.getX());
            if (p2 >= 0) {
                playhead.setValue(p2);
                selectionStart = selectionEnd = playhead.getPixelPosition();
            }
            timeMapper.clear();
            return;
        }
        // track may be null; it is tested first so a click is never matched against it.
        if (markerBar.track != null && e.getSource() == markerBar.track) {
            // move the playhead and the marker bar marker to the clicked position
            playhead.setPixelPosition(e.getX());
            markerBar.overlay.setPixelPosition(e.getX());
            // reset the selection markers
            selectionStart = selectionEnd = playhead.getPixelPosition();
            refreshScaling();
            // snap to the beat grid if possible
            double p2 = (double)timeMapper.findBeatPosition(e.getX());
            if (p2 >= 0) {
                playhead.setValue(p2);
                selectionStart = selectionEnd = playhead.getPixelPosition();
            }
            timeMapper.clear();
        }
    }


    // zoom in or out and adjust the grid and the time axis accordingly
    public final void zoom(int scroll, boolean magnify) {
        // scale the selection markers
        if (magnify) {
            // Compound assignment casts back to int and truncates. For example, 101 zoomed in
            // becomes 151, and zoomed out again becomes 100, so repeated zooming can shift the
            // range by a pixel.
            selectionStart *= 1.5;
            selectionEnd *= 1.5;
        } else {
            selectionStart /= 1.5;
            selectionEnd /= 1.5;
        }
        // move the playhead to the selection start
        if (selectionStart != selectionEnd)
                playhead.setPixelPosition(selectionStart);
        // load the new scroll window
        noteGrid.startRendering();
        // expand or shrink the width of the sequencer grid
        gridContainer.revalidate();
        gridContainer.repaint();
        // After revalidation the playhead is raised again so the note layer does not cover it.
        gridContainer.moveToFront(playhead);
        // update the editor bars
        expressionEditor.revalidate();
        expressionEditor.repaint();
        volumeEditor.revalidate();
        volumeEditor.repaint();
        controllerEditor.revalidate();
        controllerEditor.repaint();
        // update the time scaling in the marker track panels
        controlStrip.startLoading();
        if (markerBar.track != null)
            markerBar.track.startRedraw();
        markerBar.layers.revalidate();
        markerBar.layers.repaint();
        markerBar.layers.moveToFront(markerBar.overlay);
        // The view is then centred on a pixel chosen by scroll: 0 for the playhead, 1 for the
        // selection start, 2 for the middle of the selection, anything else for the selection end.
        // The target rectangle starts half a view left of that pixel, keeps the current vertical
        // middle and is one pixel tall. With a view 800 wide and x at 1000, it spans 602 to 1400.
        markerBar.startRepaintThread();
        // make the marker bar as wide as the grid
        markerBar.layers.setPreferredSize(new Dimension(gridContainer.getPreferredSize().width, 60));
        // choose the position to centre the view on
        int x;
        // use the playhead position
        if (scroll == 0)
            x = playhead.getPixelPosition();
        // use the selection start
        else if (scroll == 1)
            x = selectionStart;
        // use the centre of the selection
        else if (scroll == 2)
            x = Math.min(selectionStart, selectionEnd) + Math.abs(selectionEnd - selectionStart) / 2;
        // use the selection end
        else
            x = selectionEnd;
        // scroll to the chosen position
        gridContainer.scrollRectToVisible(new Rectangle(
                (int)(x - gridContainer.getVisibleRect().getWidth() / 2.0 + 2),
                (int)(gridContainer.getVisibleRect().getY() +
                    gridContainer.getVisibleRect().getHeight() / 2.0),
                (int)gridContainer.getVisibleRect().getWidth() - 2, 1));
    }


    // recalculate keyboard keys to scale keyboard and note grid during zoom operation
    public final void layoutKeys() {
        // set up the key height
        KeyboardPanel.keyHeight = ((int)(128 * Settings2.noteRowHeight)) / 75.0;
        // zero out starting key positions
        double y = 0;
        // keyHeight spreads the 128 note rows over 75 white keys; a row height of 10 gives 1280 /
        // 75, about 17.07 pixels. y stays a double and is cast per key, so rounding never piles up
        // down the keyboard.
        int   r = 0;
        int   b = 0;
        double z = y;
        // lay out the white and black keys of the full octaves
        for (int i = 0; i < 10; i++)
            for (int j = 0; j < 7; j++) {
                // Keys are laid from the top, where the note grid puts pitch 127. In each group of
                // seven white keys there is no black key after j 1 and j 4. Ten groups give 70
                // white and 50 black keys, and the last five whites add 3 blacks, so 75 + 53 = 128
                // labels, one per note row.
                Rectangle rect = keyboard.whiteKeys[r];
                rect.y = (int)y;
                rect.height = (int)KeyboardPanel.keyHeight;
                rect = keyboard.whiteLabels[r];
                // Labels ignore key shapes: z advances one row per label, white or black, so each
                // label lines up with its note row.
                rect.y = (int)z;
                rect.height = (int)Settings2.noteRowHeight;
                // advance to next row
                r++;
                z += Settings2.noteRowHeight;
                // check if there is a black key
                if (j != 1 && j != 4) {
                    rect = keyboard.blackKeys[b];
                    // A black key starts three quarters down its white key and is half a white key
                    // tall, so it straddles the boundary with the next white key.
                    rect.y = (int)(y + KeyboardPanel.keyHeight * 3 / 4);
                    rect.height = (int)(KeyboardPanel.keyHeight / 2);
                    rect = keyboard.blackLabels[b];
                    rect.y = (int)z;
                    rect.height = (int)Settings2.noteRowHeight;
                    // advance to next row
                    b++;
                    z += Settings2.noteRowHeight;
                }
                // advance to next key
                y += KeyboardPanel.keyHeight;
            }
        // do the last remaining keys
        for (int j = 0; j < 5; j++) {
            Rectangle rect = keyboard.whiteKeys[r];
            rect.y = (int)y;
            rect.height = (int)KeyboardPanel.keyHeight;
            rect = keyboard.whiteLabels[r];
            rect.y = (int)z;
            rect.height = (int)Settings2.noteRowHeight;
            r++;
            z += Settings2.noteRowHeight;
            // check if there is a black key
            if (j != 1 && j != 4) {
                rect = keyboard.blackKeys[b];
                rect.y = (int)(y + KeyboardPanel.keyHeight * 3 / 4);
                rect.height = (int)(KeyboardPanel.keyHeight / 2);
                rect = keyboard.blackLabels[b];
                rect.y = (int)z;
                rect.height = (int)Settings2.noteRowHeight;
                // advance to next row
                b++;
                z += Settings2.noteRowHeight;
            }
            // advance to next key
            y += KeyboardPanel.keyHeight;
        }
        // The height matches the grid's 128 rows, so keys and rows scroll in step.
        keyboard.setPreferredSize(new Dimension(81, (int)(128 * Settings2.noteRowHeight)));
        // repaint note grid for the changed key positions and sizes
        noteGrid.startRendering();
        noteGrid.revalidate();
        noteGrid.repaint();
        gridContainer.moveToFront(playhead);
        // store the panel's preferred size
        keysPanel.setPreferredSize(new Dimension((int)gridContainer.getPreferredSize().getWidth(),
            keyboard.getPreferredSize().height));
        keyboard.revalidate();
        keyboard.repaint();
    }


    // keep the keyboard, marker bar and editor bars in step as the user scrolls the grid
    @Override
    public final void componentMoved(ComponentEvent e) {
        // if we've scrolled the note grid
        if (e.getSource() == gridContainer) {
            Rectangle r;
            // scroll the keys panel to the visible rows of the note grid
            r = gridContainer.getVisibleRect();
            // A one-pixel-wide rectangle at the grid's visible y and height scrolls the keys only
            // vertically. The next one does the same horizontally for the marker bar.
            r.setBounds(0, (int)r.getY(), 1, (int)r.height);
            keysPanel.scrollRectToVisible(r);
            // scroll the marker bar to the visible columns of the note grid
            r = gridContainer.getVisibleRect();
            r.setBounds((int)r.getX(), 0, (int)r.width, 1);
            markerBar.layers.scrollRectToVisible(r);
            // if we've scrolled more than half a view away from the last load position
            // then load more content
            r = noteGrid.getVisibleRect();
            if (r.getX() != lastViewPosition.x || r.getY() !=
                lastViewPosition.y) {
                // Reload only after moving more than half a view from the last load. With a view
                // 800 wide and the last x at 1000, reloading starts once x passes 1400 or drops
                // below 600.
                if (r.getX() > lastViewPosition.x + (int)(r.width / 2) ||
                    r.getX() < lastViewPosition.x - (int)(r.width / 2)
                    || r.getY() > lastViewPosition.y + (int)(r.height / 2)
                    || r.getY() < lastViewPosition.y -
                        (int)(r.height / 2)) {
                    // lastViewPosition changes only when rendering starts, so a move made during
                    // rendering is checked against the old position when retried.
                    if (!noteGrid.rendering) {
                        // remember this position
                        lastViewPosition.x = (int)r.getX();
                        lastViewPosition.y = (int)r.getY();
                        noteGrid.startRendering();
                        if (markerBar.track != null)
                            markerBar.track.startRedraw();
                    // the grid is still rendering, so retry with a timer
                    } else {
                        // cancel the waiting scroll timer
                        if (scrollTimer != null) {
                            // Cancelling first keeps at most one retry timer. AutoScrollTask runs
                            // at once and then every 50 ms.
                            scrollTimer.cancel();
                            scrollTimer = null;
                        }
                        scrollTimer = new Timer();
                        scrollTimer.scheduleAtFixedRate(new AutoScrollTask(this), 0, 50);
                    }
                }
            }
            // move the editor bars horizontally with the note grid
            int position = gridContainer.getVisibleRect().x;
            // Editor bars take their offset in seconds: 1500 px at 100 px per second gives 15.0.
            expressionEditor.offset = position / (double)Settings2.midiPixelsPerSecond;
            expressionEditor.revalidate();
            expressionEditor.repaint();
            controllerEditor.offset = position / (double)Settings2.midiPixelsPerSecond;
            controllerEditor.revalidate();
            controllerEditor.repaint();
            volumeEditor.offset = position / (double)Settings2.midiPixelsPerSecond;
            volumeEditor.revalidate();
            volumeEditor.repaint();
            controlStrip.scrollOffset = position / (double)Settings2.midiPixelsPerSecond;
            controlStrip.revalidate();
            controlStrip.repaint();
            playback.updatePosition();
        }
    }

    // do nothing
    @Override
    public final void componentResized (ComponentEvent e) {}

    // do nothing
    @Override
    public final void componentShown   (ComponentEvent e) {}

    // do nothing
    @Override
    public final void componentHidden  (ComponentEvent e) {}


    // switch to the select tool
    public final void setSelectMode() {
        gridContainer.setCursor(SavedState.defaultCursor);
        // Tool states used by the mouse handlers: 0 sets the playhead and selects notes, 1 drags a
        // range, 2 moves notes, 3 adds notes.
        editMode.state = 0;
        controlStrip.editTool.state = 0;
        controlStrip.setCursor(SavedState.defaultCursor);
        // set the cursor for each track event
        int c = controlStrip.getComponentCount();
        // Only components whose class is exactly TrackEvent get the cursor.
        for (int i = 0; i < c; i++)
            if (controlStrip.getComponent(i).getClass() == TrackEvent.class)
                controlStrip.getComponent(i).setCursor(SavedState.defaultCursor);
    }


    // switch to the range selection tool
    public final void setPencilMode() {
        gridContainer.setCursor(SavedState.crosshairCursor);
        editMode.state = 1;
        controlStrip.editTool.state = 0;
        controlStrip.setCursor(SavedState.defaultCursor);
        // set the cursor for each track event
        int c = controlStrip.getComponentCount();
        for (int i = 0; i < c; i++)
            if (controlStrip.getComponent(i).getClass() == TrackEvent.class)
                controlStrip.getComponent(i).setCursor(SavedState.defaultCursor);
    }


    // switch to the note moving tool
    public final void setDeleteMode() {
        gridContainer.setCursor(SavedState.handCursor);
        editMode.state = 2;
        controlStrip.editTool.state = 2;
        controlStrip.setCursor(SavedState.defaultCursor);
        // set the cursor for each track event
        int c = controlStrip.getComponentCount();
        for (int i = 0; i < c; i++)
            if (controlStrip.getComponent(i).getClass() == TrackEvent.class)
                controlStrip.getComponent(i).setCursor(SavedState.moveCursor);
    }


    // switch to the note adding tool
    public final void setVelocityMode() {
        gridContainer.setCursor(SavedState.handCursor);
        editMode.state = 3;
        controlStrip.editTool.state = 3;
        controlStrip.setCursor(SavedState.handCursor);
        // set the cursor for each track event
        int c = controlStrip.getComponentCount();
        for (int i = 0; i < c; i++)
            if (controlStrip.getComponent(i).getClass() == TrackEvent.class)
                controlStrip.getComponent(i).setCursor(SavedState.defaultCursor);
    }


    // prompt for a MIDI file and load it with its extra info file
    public final boolean openSongDialog(Preferences2 prefs) {
        JFileChooser chooser = new JFileChooser(prefs.midiDir);
            // Turning the all-files filter off, adding the MIDI filter and turning it on again
            // lists the MIDI filter before All Files.
            chooser.setAcceptAllFileFilterUsed(false);
            chooser.addChoosableFileFilter(new MidiFileFilter());
            chooser.setAcceptAllFileFilterUsed(true);
            int status = chooser.showOpenDialog(CurvePoint.frame);
        // check if user has selected a file
        if (status == JFileChooser.APPROVE_OPTION) {
            if (!chooser.getSelectedFile().exists()) {
                JOptionPane.showMessageDialog(this, "The specified file cannot be found",
                "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            String storage = chooser.getSelectedFile().getPath();
            // A failed loadSong returns before anything here or in prefs is changed.
            if (!noteGrid.loadSong(storage, prefs))
                return false;
            // load the sequence into the sequencer model
            if (noteGrid.player != null)
                if (noteGrid.player.sequence != null) {
                songModel.loadSequence(noteGrid.player.sequence);
                controlStrip.setSequence(noteGrid.player.sequence);
            }
            songModel.position = playhead.value;
            // save the new directory as the new user directory
            prefs.midiDir = chooser.getSelectedFile().getParent();
            // the extra info file has the same name with the kmi extension
            String markerName = storage.substring(0, storage.lastIndexOf('.') + 1);
            // The extra info path is the MIDI path up to and including its last dot, plus kmi:
            // song.mid gives song.kmi.
            markerName += "kmi";
            ObjectInputStream inFile;
            try {
            File file = new File(markerName);
                // read the extra info only if the file exists
                if (file.exists()) {
                // The extra info is read in a fixed order: controller markers, marker bar, volume
                // editor state, overlay state, then the grid size int. This must match the write
                // order in saveSong and saveSongAs, or every later read gets the wrong data.
                inFile = new ObjectInputStream(new FileInputStream(markerName));
                    // A failed read refreshes the views and returns false. The MIDI part is
                    // already loaded by then.
                    if (!controllerEditor.readMarkers(inFile)) {
                        noteGrid.startRendering();
                        controlStrip.startLoading();
                        markerBar.layers.setPreferredSize(new Dimension(gridContainer.getPreferredSize().width, 60));
                        return false;
                    }
                    if (!markerBar.load(inFile, songModel, prefs, this)) {
                        noteGrid.startRendering();
                        controlStrip.startLoading();
                        markerBar.layers.setPreferredSize(new Dimension(gridContainer.getPreferredSize().width, 60));
                        return false;
                    }
                    // remember the beat duration before reading the stored one
                    long checkSpeed = volumeEditor.settings.beatDuration;
                    if (!volumeEditor.readState(inFile)) {
                        noteGrid.startRendering();
                        controlStrip.startLoading();
                        markerBar.layers.setPreferredSize(new Dimension(gridContainer.getPreferredSize().width, 60));
                        return false;
                    }
                        volumeEditor.revalidate();
                        volumeEditor.repaint();
                    if (!noteGrid.overlay.readState(inFile))
                        return false;
                    // remember how big the notes were in the edit screen
                    int oldZoom = Settings2.gridSize;
                    // set the new size of the grid
                    Settings2.gridSize = inFile.readInt();
                    // rescale the duration for the new grid size and beat duration
                    Settings2.gridSpacing *= (double)((float)oldZoom / Settings2.gridSize);
                    // First the spacing is scaled by old size over stored size, then by stored
                    // beat duration over the one kept in checkSpeed. Example: with spacing 100,
                    // old size 4 and stored size 8, it drops to 50; with old beat 500 and stored
                    // beat 1000, it doubles back to 100.
                    Settings2.gridSpacing *= (float)volumeEditor.settings.beatDuration / checkSpeed;
                    // close the parameter file
                inFile.close();
                }
            } catch (IOException e) {
            JOptionPane.showMessageDialog(this, "Error when saving extra MIDI info",
                "Error", JOptionPane.ERROR_MESSAGE);
            }
                // resize and repaint the note grid
                noteGrid.startRendering();
                // Views are refreshed and true is returned even when there is no extra info file
                // or an IOException was shown. Only the MIDI load decides failure.
                controlStrip.startLoading();
                markerBar.layers.setPreferredSize(new Dimension(gridContainer.getPreferredSize().width, 60));
                return true;
            }
            // return false to indicate the dialog was cancelled
            return false;
    }


    // load the specified MIDI file with its extra info file
    public final boolean loadFile(File file, Preferences2 prefs) {
    // check if the file has been deleted
    if (!file.exists()) {
        JOptionPane.showMessageDialog(this, "The specified file cannot be found",
        "Error", JOptionPane.ERROR_MESSAGE);
        return false;
    }
        // After the chooser, these are the same steps as openSongDialog.
        String storage = file.getPath();
        if (!noteGrid.loadSong(storage, prefs))
            return false;
        // load the sequence into the sequencer model
        if (noteGrid.player != null)
            if (noteGrid.player.sequence != null) {
            songModel.loadSequence(noteGrid.player.sequence);
            controlStrip.setSequence(noteGrid.player.sequence);
        }
        songModel.position = playhead.value;
        // save the new directory as the new user directory
        prefs.midiDir = file.getParent();
        // the extra info file has the same name with the kmi extension
        String markerName = storage.substring(0, storage.lastIndexOf('.') + 1);
        markerName += "kmi";
        ObjectInputStream inFile;
        try {
            File name = new File(markerName);
                // read the extra info only if the file exists
                if (name.exists()) {
            // The read sequence is the same as in openSongDialog, and the two must stay identical.
            inFile = new ObjectInputStream(new FileInputStream(markerName));
                if (!controllerEditor.readMarkers(inFile)) {
                    noteGrid.startRendering();
                    controlStrip.startLoading();
                    markerBar.layers.setPreferredSize(new Dimension(gridContainer.getPreferredSize().width, 60));
                    return false;
                }
                if (!markerBar.load(inFile, songModel, prefs, this)) {
                    noteGrid.startRendering();
                    controlStrip.startLoading();
                    markerBar.layers.setPreferredSize(new Dimension(gridContainer.getPreferredSize().width, 60));
                    return false;
                }
                // remember the beat duration before reading the stored one
                long checkSpeed = volumeEditor.settings.beatDuration;
                if (!volumeEditor.readState(inFile)) {
                    noteGrid.startRendering();
                    controlStrip.startLoading();
                    markerBar.layers.setPreferredSize(new Dimension(gridContainer.getPreferredSize().width, 60));
                    return false;
                }
                volumeEditor.revalidate();
                volumeEditor.repaint();
                if (!noteGrid.overlay.readState(inFile))
                    return false;
                // remember how big the notes were in the edit screen
                int oldZoom = Settings2.gridSize;
                // set the new size of the grid
                Settings2.gridSize = inFile.readInt();
                // rescale the duration for the new grid size and beat duration
                Settings2.gridSpacing *= (double)((float)oldZoom / Settings2.gridSize);
                // Worked as in openSongDialog: spacing 100, sizes 4 then 8, beats 500 then 1000
                // gives 50 and then 100.
                Settings2.gridSpacing *= (float)volumeEditor.settings.beatDuration / checkSpeed;
                // close the parameter file
            inFile.close();
            }
        } catch (IOException e) {
                JOptionPane.showMessageDialog(this, "Error when saving extra MIDI info",
                "Error", JOptionPane.ERROR_MESSAGE);
        }
            // resize and repaint the note grid
            noteGrid.startRendering();
            controlStrip.startLoading();
            markerBar.layers.setPreferredSize(new Dimension(gridContainer.getPreferredSize().width, 60));
            return true;
    }


    // save the current MIDI file and its extra info
    public final boolean saveSong(Preferences2 prefs, ActionListener actionListener, MainMenuBar2 menuBar) {
    // check if we were given a file name to save to
    if (noteGrid.player.sourceFile == null)
        // prompt the user for file name
        return saveSongAs(prefs, actionListener, menuBar);

    // write MIDI events to file
    if (!noteGrid.player.saveSequence())
        return false;

    // save the new directory as the new output directory
    prefs.midiOutDir = noteGrid.player.sourceFile.getParent();
    // add the new name to the recent file list
        if (noteGrid.player.sourceFile != null)
        prefs.addRecentView(new File(noteGrid.player.sourceFile.getPath()));
        menuBar.populateRecentFiles(prefs, actionListener);
    // mark the file as saved
    CurvePoint.midiFileSaved = true;
    // the extra info file has the same name with the kmi extension
    String markerName = noteGrid.player.sourceFile.getPath().substring(0, noteGrid.player.sourceFile.getPath().lastIndexOf('.') + 1);
    // The extra info goes next to the MIDI file: song.mid gives song.kmi.
    markerName += "kmi";
    ObjectOutputStream outFile;
    try {
        outFile = new ObjectOutputStream(
            new FileOutputStream(markerName));
            // The write order must match the reads in openSongDialog and loadFile: controller
            // markers, marker bar, volume editor state, overlay state, and the grid size last.
            if (!controllerEditor.writeMarkers(outFile))
        return false;
        if (!markerBar.save(outFile))
        return false;
            if (!volumeEditor.writeState(outFile))
                return false;
            if (!noteGrid.overlay.writeState(outFile))
                return false;
            // remember how big the notes were in the edit screen
            outFile.writeInt(Settings2.gridSize);
        // close the output stream
        outFile.flush();
        outFile.close();
    } catch (IOException e) {
                JOptionPane.showMessageDialog(this,
            "Error when saving extra MIDI info",
            "Error", JOptionPane.ERROR_MESSAGE);
    }
    // An IOException on the extra info only shows a message; true is still returned once the MIDI
    // data is written.
    return true;
    }


    // prompt for a file name and save the MIDI file and its extra info
    public final boolean saveSongAs(Preferences2 prefs, ActionListener actionListener, MainMenuBar2 menuBar) {
    // get the current file name
    String file = null;
    if (noteGrid.player != null)
        if (noteGrid.player.sourceFile != null)
        file = noteGrid.player.sourceFile.getName();
        // The chooser opens in the last output directory with the current file name filled in.
        JFileChooser chooser = new JFileChooser(prefs.midiOutDir);
            chooser.setAcceptAllFileFilterUsed(false);
        chooser.addChoosableFileFilter(new MidiFileFilter());
            chooser.setAcceptAllFileFilterUsed(true);
            // set the current file name
        if (file != null)
        chooser.setSelectedFile(new File(file));
            int status = chooser.showSaveDialog(CurvePoint.frame);
    // check if user has selected a file
    if (status == JFileChooser.APPROVE_OPTION) {
            // get the currently selected file
            file = chooser.getSelectedFile().getPath();
            // find the file's extension
            String extension = null;
            String nameText = chooser.getSelectedFile().getName();
            int index = nameText.lastIndexOf('.');
            // A dot counts only when it is neither the first nor the last character. tune gives
            // tune.mid, while tune.MID and tune.txt are kept as typed.
            if (index > 0 && index < nameText.length() - 1)
            extension = nameText.substring(index + 1).toLowerCase();
            // append the mid extension if one was not found
            if (extension == null)
        file = file + ".mid";
            // check if the file name matches an existing file
            if (new File(file).exists()) {
                // prompt user whether to overwrite
            final Object[] options = { "Yes","No" };
            // No is the default button. Declining returns true and writes nothing, as cancelling
            // the chooser does.
            int result = JOptionPane.showOptionDialog(this,
            "The specified file already exists.  Do you want to save over it?",
            "Save", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                null, options, options[1]);
                // if the user doesn't want to save
            if (result != JOptionPane.YES_OPTION)
        return true;
        }
        // if we haven't loaded a MIDI file yet
        if (noteGrid.player == null)
            noteGrid.player = new MidiSequenceDoc("../orange/default.mid", prefs);
            // set the source file name
        noteGrid.player.sourceFile = new File(file);
            // write MIDI events to file
            if (!noteGrid.player.saveSequence())
                return false;
        // the extra info file has the same name with the kmi extension
        String markerName = file.substring(0, file.lastIndexOf('.') + 1);
        markerName += "kmi";
        ObjectOutputStream outFile;
        try {
            // Same write order as saveSong, so either save can be read back by both load paths.
            outFile = new ObjectOutputStream(new FileOutputStream(markerName));
                if (!controllerEditor.writeMarkers(outFile))
                    return false;
            if (!markerBar.save(outFile))
                return false;
            if (!volumeEditor.writeState(outFile))
                return false;
            if (!noteGrid.overlay.writeState(outFile))
                return false;
            // remember how big the notes were in the edit screen
        outFile.writeInt(Settings2.gridSize);
            // close the output stream
            outFile.flush();
            outFile.close();
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this,
                "Error when saving extra MIDI info",
                "Error", JOptionPane.ERROR_MESSAGE);
        }
    // save the new directory as the new output directory
        prefs.midiOutDir = new File(file).getParent();
    // add the new name to the recent file list
        prefs.addRecentView(new File(noteGrid.player.sourceFile.getPath()));
        menuBar.populateRecentFiles(prefs, actionListener);
    // mark the file as saved
    CurvePoint.midiFileSaved = true;
        return true;
    }
        // the dialog was cancelled
        return true;
    }


    // add a new track to the sequence and refresh the views
    public final boolean insertNotes(String prompt, int track, int channel, int program, int pitch) {
        if (!noteGrid.player.addTrack(prompt, track, channel, program, pitch))
            return false;
        // load the new sequence into the song model
        songModel.loadSequence(noteGrid.player.sequence);
        // resize and repaint the note grid
        noteGrid.startRendering();
        controlStrip.startLoading();
        markerBar.layers.setPreferredSize(new Dimension(gridContainer.getPreferredSize().width, 60));
        return true;
    }


    // move the first selected event to another track
    public final boolean moveEventToTrack() {
        if (noteGrid.player.sequence == null) {
                JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot obtain MIDI sequence",
              "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // get the first selected event
        MidiEvent event = (noteGrid.player.selectedEvents == null) ? null :
            (noteGrid.player.selectedEvents.size() <= 0) ? null :
                ((NoteRef) noteGrid.player.selectedEvents.get(0)).event;
        // get the track this event belongs to
        int track = (noteGrid.player.selectedEvents == null) ? 0 :
            (noteGrid.player.selectedEvents.size() <= 0) ? 0 :
                ((NoteRef) noteGrid.player.selectedEvents.get(0)).trackIndex;
        // This uses the first selected note, index 0, while a drag move uses the last one.
        if (event == null) {
                JOptionPane.showMessageDialog(this, "There are no selected events",
              "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // update the current channel
        channel = event.getMessage().getStatus() & 0x0F;
        // prompt the user for the new track
        NoteEditDialog noteDialog = new NoteEditDialog(
            event,
            noteGrid.player.trackNames,        // list of track names
            track,             // currently selected track
            channel,           // channel number
            noteGrid,
            true);
        // channel came from the low four bits of the status byte, so 0x93 gives 3. It is the
        // dialog's default and is replaced by the dialog's choice on confirm.
        noteDialog.setModal(true);
        noteDialog.setLocationRelativeTo(this);
        noteDialog.setVisible(true);
        // The event leaves its old track before joining the new one, and an index outside the
        // track array sends it to track 0. No undo record is stored; the file is only marked
        // unsaved.
        if (noteDialog.confirmed) {
            // first remove the event
            noteGrid.player.sequence.getTracks()[track].remove(event);
            // get the selected track
            int i = noteDialog.trackCombo.getSelectedIndex();
            // fall back to the first track if the index is out of range
            if (i < 0 || i >= noteGrid.player.sequence.getTracks().length)
                i = 0;
            // add the event to the selected track
            noteGrid.player.sequence.getTracks()[i].add(event);
            // update the track layout
            noteGrid.startRendering();
            markerBar.layers.setPreferredSize(new Dimension(gridContainer.getPreferredSize().width, 60));
            channel = noteDialog.channel;
            // the file now has unsaved changes
            CurvePoint.midiFileSaved = false;
            return true;
        }
        return false;
    }


    // add a new note at the start of the sequence
    public final boolean addNoteAtPlayhead() {
        if (noteGrid.player.sequence == null) {
                JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot obtain MIDI sequence",
              "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // create a new short message to hold a MIDI pitch
        ShortMessage message = new ShortMessage();
        int command = ShortMessage.NOTE_ON;
        int pitch = 64;
        int velocity = 60;
        try {
        message.setMessage(command, pitch, velocity);
        } catch (InvalidMidiDataException ex) {
            JOptionPane.showMessageDialog(this, "Cannot create the MIDI event",
                "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The note starts at tick 0 with status 0x90, pitch 64 and velocity 60, and the dialog may
        // change them before it is added.
        MidiEvent event = new MidiEvent(message, 0);
        // prompt the user to edit the note
        NoteEditDialog noteDialog = new NoteEditDialog(
            event, noteGrid.player.trackNames, noteGrid.player.firstInstrument(),
            channel, noteGrid, false);
        noteDialog.setModal(true);
        noteDialog.setLocationRelativeTo(this);
        noteDialog.setVisible(true);
        if (noteDialog.confirmed) {
            // create an undo record
            MidiEventUndo eventUndo = new MidiEventUndo(this, (byte) 0);
                eventUndo.event = event;
                eventUndo.trackIndex = noteDialog.trackCombo.getSelectedIndex();
            // get a name for the sequence so the undo/redo names can be matched
            String name = null;
            if (noteGrid.player != null)
                name = new String(noteGrid.player.workFile.getPath());
            // add the edit to the undo buffer
            CurvePoint.undoManager.storeUndo(new Object[] {eventUndo},
                "Undo Add Note", (byte) 3, name);
            // add the new event
            noteGrid.addEvent(event, noteDialog.trackCombo.getSelectedIndex());
            // The confirmed channel becomes the default for the next note dialog.
            channel = noteDialog.channel;
            return true;
        }
        return false;
    }


    // delete the selected events
    public final boolean removeSelectedNotes() {
        if (noteGrid.player.sequence == null) {
                JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot obtain MIDI sequence",
              "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // create an undo record to store the removed events
        MidiEventApplier eventUndo = new MidiEventApplier(this);
            // The record holds the selected events and their track indexes taken before removal. A
            // null or empty selection gives empty lists.
            eventUndo.effectsList = new Vector<>(0);
            eventUndo.trackIndexes = new Vector<>(0);
            // copy the selected events and their tracks to the undo record
            for (int i = 0; i < (noteGrid.player.selectedEvents == null ? 0 : noteGrid.player.selectedEvents.size()); i++) {
                eventUndo.effectsList.add((noteGrid.player.selectedEvents == null) ? null :
                    (i < 0 || i >= noteGrid.player.selectedEvents.size()) ? null :
                        ((NoteRef) noteGrid.player.selectedEvents.get(i)).event
                );
                eventUndo.trackIndexes.add(new Integer((noteGrid.player.selectedEvents == null) ? 0 :
                    (i < 0 || i >= noteGrid.player.selectedEvents.size()) ? 0 :
                        ((NoteRef) noteGrid.player.selectedEvents.get(i)).trackIndex));
            }
        // get a name for the sequence so the undo/redo names can be matched
        String name = null;
        if (noteGrid.player != null)
            name = new String(noteGrid.player.workFile.getPath());
        // add the deleted events to the undo buffer
        CurvePoint.undoManager.storeUndo(new Object[] {eventUndo},
            "Undo Remove Notes", (byte) 3, name);
        if (noteGrid.player.removeSelectedEvents()) {
            // resize and repaint the note grid
            noteGrid.startRendering();
            markerBar.layers.setPreferredSize(new Dimension(gridContainer.getPreferredSize().width, 60));
            return true;
        }
        return false;
    }


    @Override
    public final void focusGained(FocusEvent e) {
    }


    // check the value entered by the user
    // and update the pan or volume
    @Override
    public final void focusLost  (FocusEvent e) {
        if (e.getSource() == trackStrip.volumeField) {
            try {
                float vol = Float.parseFloat(
                    trackStrip.volumeField.getText());
                // check if user entered a valid value
                if (vol < -40 || vol > 40) {
                    // Volume is accepted from -40 to 40 inclusive. Outside that range, the field
                    // is reset from the synth session's gainDb and keeps focus.
                    JOptionPane.showMessageDialog(CurvePoint.frame, "Please enter a number between -40 and 40",
                    "Error", JOptionPane.ERROR_MESSAGE);
                    // reset the field to the current value
                    trackStrip.setVolume(songModel.recordingSession.gainDb);
                    // return focus to the text field
                    trackStrip.volumeField.grabFocus();
                    return;
                }
                // check if the volume has really changed
                if (vol != trackStrip.volume) {
                    // add the change to the undo buffer
                    Object[] information = new Object[] {trackStrip, songModel.recordingSession};
                    // get a name for the sequence so the undo/redo names can be matched
                    String name = null;
                    if (noteGrid.player != null)
                        name = new String(noteGrid.player.workFile.getPath());
                    // Undo is stored before the new value is applied, so the strip and session
                    // still hold the old volume when handed over.
                    CurvePoint.undoManager.storeUndo(information, "Undo Track Volume", (byte) 3, name);
                    // set the new volume from the text field
                    trackStrip.setVolume(vol);
                    songModel.recordingSession.setVolume(vol);
                }
            } catch (NumberFormatException ex) {
                JOptionPane.showMessageDialog(CurvePoint.frame, "Please enter a valid number",
                    "Error", JOptionPane.ERROR_MESSAGE);
                // reset the field to the current value
                trackStrip.setVolume(songModel.recordingSession.gainDb);
                // return focus to the text field
                trackStrip.volumeField.grabFocus();
            }
            return;
        }
        if (e.getSource() == trackStrip.panField) {
            try {
                float vol = (Float.parseFloat(
                    trackStrip.panField.getText())) / 100f;
                // check if user entered a valid value
                if (vol < -1 || vol > 1) {
                    // Pan is typed as -100 to 100 and stored as a fraction, so -50 becomes -0.5.
                    // An out-of-range value is reset from the session's pan.
                    JOptionPane.showMessageDialog(CurvePoint.frame, "Please enter a number between -100 and 100",
                        "Error", JOptionPane.ERROR_MESSAGE);
                    // reset the field to the current value
                    trackStrip.setPan(songModel.recordingSession.pan);
                    // return focus to the text field
                    trackStrip.panField.grabFocus();
                    return;
                }
                // check if the pan has really changed
                if (vol != trackStrip.pan) {
                    // add the change to the undo buffer
                    Object[] information = new Object[] {trackStrip, songModel.recordingSession};
                    // get a name for the sequence so the undo/redo names can be matched
                    String name = null;
                    if (noteGrid.player != null)
                        name = new String(noteGrid.player.workFile.getPath());
                    // Undo is stored before the new pan is applied, as for volume.
                    CurvePoint.undoManager.storeUndo(information, "Undo Track Pan", (byte) 3, name);
                    // set the new pan from the text field
                    trackStrip.setPan(vol);
                    songModel.recordingSession.setPan(vol);
                }
            } catch (NumberFormatException ex) {
                JOptionPane.showMessageDialog(CurvePoint.frame, "Please enter a valid number",
                    "Error", JOptionPane.ERROR_MESSAGE);
                // reset the field to the current value
                trackStrip.setPan(songModel.recordingSession.pan);
                // return focus to the text field
                trackStrip.panField.grabFocus();
            }
            return;
        }
    }


    // the user has confirmed the volume or pan text field
    @Override
    public final void actionPerformed(ActionEvent e) {
        // Enter in a field. An invalid or unparsable value only moves focus to the other field;
        // the field then loses focus, and focusLost shows the error, restores the value and takes
        // focus back, so the error handling sits in one place.
        if (e.getSource() == trackStrip.volumeField) {
            try {
                float vol = Float.parseFloat(
                    trackStrip.volumeField.getText());
                // check if user entered a valid value
                if (vol < -40 || vol > 40) {
                    // move focus to the other text field
                    trackStrip.panField.grabFocus();
                    return;
                }
                // check if the volume has really changed
                if (vol != trackStrip.volume) {
                    // add the change to the undo buffer
                    Object[] information = new Object[] {trackStrip, songModel.recordingSession};
                    // get a name for the sequence so the undo/redo names can be matched
                    String name = null;
                    if (noteGrid.player != null)
                        name = new String(noteGrid.player.workFile.getPath());
                    CurvePoint.undoManager.storeUndo(information, "Undo Track Volume", (byte) 3, name);
                    // set the new volume from the text field
                    trackStrip.setVolume(vol);
                    songModel.recordingSession.setVolume(vol);
                }
            } catch (NumberFormatException ex) {
                // move focus to the other text field
                trackStrip.panField.grabFocus();
            }
            return;
        }
        if (e.getSource() == trackStrip.panField) {
            try {
                float vol = (Float.parseFloat(
                    trackStrip.panField.getText())) / 100f;
                // check if user entered a valid value
                if (vol < -1 || vol > 1) {
                    // move focus to the other text field
                    trackStrip.volumeField.grabFocus();
                    return;
                }
                // check if the pan has really changed
                if (vol != trackStrip.pan) {
                    // add the change to the undo buffer
                    Object[] information = new Object[] {trackStrip, songModel.recordingSession};
                    // get a name for the sequence so the undo/redo names can be matched
                    String name = null;
                    if (noteGrid.player != null)
                        name = new String(noteGrid.player.workFile.getPath());
                    CurvePoint.undoManager.storeUndo(information, "Undo Track Pan", (byte) 3, name);
                    // set the new pan from the text field
                    trackStrip.setPan(vol);
                    songModel.recordingSession.setPan(vol);
                }
            } catch (NumberFormatException ex) {
                // move focus to the other text field
                trackStrip.volumeField.grabFocus();
            }
        }
    }


    // rebuild the beat markers used to snap positions
    private void refreshScaling() {
        // Run before findBeatPosition in each gesture; the handlers clear the beats again
        // afterwards. It also sets BeatMarker.pixelsPerSecond, which mouseDragged uses to turn a
        // snapped time back into pixels.
        timeMapper.clear();
        PrefFlags prefs = timeMapper.prefs;
        // add a repeating beat for the grid if it is shown
        if (prefs.showGrid && volumeEditor.tickOffset > 0 && volumeEditor.tickSpacing > 0) {
            // The grid beat repeats every tickSpacing from time 0. It is added only when the grid
            // is shown and both tickOffset and tickSpacing are positive.
            BeatMarker beat = new BeatMarker();
                beat.position = 0;
                beat.repeating = true;
                beat.interval = (double)volumeEditor.tickSpacing;
            timeMapper.addBeat(beat);
        }
        // add a beat at the playhead if auto scroll is set
        prefs = timeMapper.prefs;
        if (prefs.autoScroll) {
            // With auto scroll on, the playhead's time is one more snap target.
            BeatMarker beat = new BeatMarker();
                beat.position = (double)playhead.value;
            timeMapper.addBeat(beat);
        }
        // set the pixel scaling for positioning beat markers
        BeatMarker.pixelsPerSecond = Settings2.midiPixelsPerSecond;
    }


    // nudge the playhead one pixel later if
    // true and one pixel earlier if false
    public final void nudgePlayhead(boolean direction) {
        // determine the playhead pixel position
        double x = playhead.value * Settings2.midiPixelsPerSecond;
        // One pixel is 1 / midiPixelsPerSecond seconds, so at 100 px per second 2.00 s moves to
        // 2.01 s. Times below zero are clamped to 0.
        if (direction)
            x += 1.0;
        else
            x -= 1.0;
        // convert back to a time, never before the start
        double value = Math.max(x / Settings2.midiPixelsPerSecond, 0);
        playhead.setValue(value);
            playhead.revalidate();
            playhead.repaint();
            // reset the selection markers
        selectionStart = selectionEnd = playhead.getPixelPosition();
    }


    // nudge the playhead one pixel later if true and one pixel earlier
    // if false, and extend the selection to it
    public final void nudgeScroll(boolean direction) {
        // determine the playhead pixel position
        double x = playhead.value * Settings2.midiPixelsPerSecond;
        if (direction)
            x += 1.0;
        else
            x -= 1.0;
        // convert back to a time, never before the start
        double value = Math.max(x / Settings2.midiPixelsPerSecond, 0);
        playhead.setValue(value);
        playhead.revalidate();
        playhead.repaint();
        // prevent other threads from conflicting
        if (updating)
            return;
        // The playhead has already moved even when the flag is set; only the range update is
        // skipped. selectionEnd takes x before clamping, and selectionStart stays fixed.
        updating = true;
        // get the grid drawing area
        Rectangle visible = noteGrid.getBounds();
        // redraw the selection up to the new position
        noteGrid.repaintRange(selectionStart - (int)visible.getX(), selectionEnd - (int)visible.getX(), (int)(x - visible.getX()));
        // extend the selection to the new position
        selectionEnd = (int)x;
        // remove lock
        updating = false;
    }
}
