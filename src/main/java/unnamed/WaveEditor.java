package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import evdelor.com.AB;

/**
 * This is the "Editor" that provides a zooming and scrolling interface
 * to a wave, along with features to draw and edit the volume envelopes
 * of that wave.
 */
public final class WaveEditor extends JDialog implements DirtyListener, MouseListener, MouseMotionListener {

	/** The pane that scrolls the canvas. */
	private JScrollPane scrollPane;

	/** The time ruler. */
	public TimelineRuler ruler;

	/** The timeline panel. */
	public ScalePanel timeline;

	/** The marker toolbar. */
	public MarkerPanel toolbar;

	/** The layered panel that holds the wave, the envelopes and the cursor. */
	public WaveformPane canvas;

	/** The current wave. */
	public TrackView wave;

	/** The cursor over the canvas. */
	public ValueBar cursor;

	/** The current editing mode, saved with the editor state. */
	public SavedState mode;

	/** Visibility state of the yellow envelope. */
	public boolean yellowVisible;

	/** Visibility state of the blue envelope. */
	public boolean blueVisible;

	/** Visibility state of the red envelope. */
	public boolean redVisible;

	/** Visibility state of the green envelope. */
	public boolean greenVisible;

	/** The yellow envelope panel. */
	public CurvePanel yellowEnvelope;

	/** The blue envelope panel. */
	public CurvePanel blueEnvelope;

	/** The red envelope panel. */
	public CurvePanel redEnvelope;

	/** The green envelope panel. */
	public CurvePanel greenEnvelope;

	/** Thread that updates the canvas. */
	private Thread updateThread;

	/** Set when the cursor is being moved, to prevent multiple drag requests. */
	private boolean busy;

	/** Pixel when the mouse was pressed in selection mode. */
	public int pressX;

	/** Pixel when the mouse was dragged in selection mode. */
	public int dragX;

	/** True when the mouse is being dragged in this wave. */
	private boolean dragging;

	/** Used to snap the start and stop points to grid beats. */
	private BeatGrid snapper;

	/** Start point used when mouse is being dragged in this envelope. */
	private CurvePoint dragStart;

	/** End point used when mouse is being dragged in this envelope. */
	private CurvePoint dragEnd;

	/** Used when mouse is being dragged to select envelope point. */
	private CurvePanel selectedEnvelope;

	/** The host object. */
	public AudioEngine host;

	/** Receives the name read by loadWaveFile, or null on failure. */
	private MessageListener callback;

	/** Whether the licence check (loadWaveFile, run once at start) found a licence. */
	public boolean fullVersion;

	/**
	 * Reports whether this is the full version rather than the demo.
	 * 
	 * @return the result of the licence check
	 */
	public final boolean isFullVersion() {

		return fullVersion;
	}

	/**
	 * Redraws the wave, the envelopes and the cursor.
	 */
	public final void refreshView() {

		canvas.revalidate();
		canvas.repaint();
	}

	/**
	 * Starts a thread that updates the canvas.
	 */
	public final void startUpdateThread() {

		// Each call starts a new refresh thread. The field keeps only the latest one, and earlier
		// threads are neither joined nor stopped.
		updateThread = new Thread(new ViewRefreshTask(this));
		updateThread.start();
	}

	/**
	 * Registers the WaveEditor with its host.
	 * 
	 * @param h
	 *            the host object
	 */

	public WaveEditor(AudioEngine h, Preferences2 prefs, MessageListener l) {

		// make the toolbars
		toolbar = new MarkerPanel((byte) 1, this);
		toolbar.setMinimumSize(new Dimension(100, 20));
		toolbar.setBorder(BorderFactory.createRaisedBevelBorder());
		timeline = new ScalePanel(false);
		timeline.setMinimumSize(new Dimension(100, 20));
		timeline.setBorder(BorderFactory.createRaisedBevelBorder());
		ruler = new TimelineRuler(false);
		ruler.setMinimumSize(new Dimension(100, 20));
		ruler.setBorder(BorderFactory.createRaisedBevelBorder());

		// the cursor moves over the canvas and the waves
		cursor = new ValueBar(false);

		// put the waveform and the envelopes in the scroll pane
		canvas = new WaveformPane(this);
		// The canvas scrolls only along the time axis, because the vertical bar is never shown and
		// the horizontal bar always is.
		scrollPane = new JScrollPane(canvas,
				JScrollPane.VERTICAL_SCROLLBAR_NEVER,
				JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		// Component 0 of a JScrollPane is its viewport, so any area the canvas does not cover
		// shows black.
		scrollPane.getComponent(0).setBackground(new Color(0, 0, 0));
		// Each arrow click on the horizontal bar scrolls 15 pixels.
		scrollPane.getHorizontalScrollBar().setUnitIncrement(15);

		// lay out the toolbars and the scroll pane
		getContentPane().setLayout(new PanelStackLayout(this));
		getContentPane().add(toolbar);
		getContentPane().add(timeline);
		getContentPane().add(ruler);
		getContentPane().add(scrollPane);

		// other initializations
		wave = null;
		busy = false;
		pressX = 0;
		dragX = 0;
		mode = new SavedState();
		dragging = false;
		// refreshSnapper reads showGrid, snapToGrid and autoScroll from the snapper's prefs.
		snapper = new BeatGrid(prefs.flags);

		// add empty envelope wave panes
		yellowEnvelope = new CurvePanel();
		yellowEnvelope.color = Color.yellow;
		yellowEnvelope.addMouseListener(this);
		yellowEnvelope.addMouseMotionListener(this);
		// Modes 0 and 1 map the mouse height to -1..1 around the middle. Mode 2 maps it to 0..1.
		yellowEnvelope.mode = 0;
		canvas.add(yellowEnvelope);
		yellowVisible = false;
		blueEnvelope = new CurvePanel();
		blueEnvelope.color = Color.blue;
		blueEnvelope.addMouseListener(this);
		blueEnvelope.addMouseMotionListener(this);
		blueEnvelope.mode = 1;
		canvas.add(blueEnvelope);
		blueVisible = false;
		redEnvelope = new CurvePanel();
		redEnvelope.color = Color.red;
		redEnvelope.addMouseListener(this);
		redEnvelope.addMouseMotionListener(this);
		redEnvelope.mode = 2;
		canvas.add(redEnvelope);
		redVisible = false;
		greenEnvelope = new CurvePanel();
		greenEnvelope.color = Color.green;
		greenEnvelope.addMouseListener(this);
		greenEnvelope.addMouseMotionListener(this);
		// Green shares mode 2 with red, so both envelopes are unipolar.
		greenEnvelope.mode = 2;
		canvas.add(greenEnvelope);
		greenVisible = false;

		dragStart = null;
		dragEnd = null;
		selectedEnvelope = null;

		// remember host object
		host = h;
		// The callback is only used by loadWaveFile.
		callback = l;
	}

	/**
	 * Retrieve the current wave that has been loaded into the edit window.
	 * 
	 * @return the TrackView for editor
	 */

	public final TrackView getWave() {

		return wave;
	}

	/**
	 * Gets the marker toolbar of the editor.
	 * 
	 * @return the MarkerPanel
	 */

	public final MarkerPanel getSnapper() {

		return toolbar;
	}

	/**
	 * Reports the start time of the wave in seconds.
	 * 
	 * @return the start time, or zero if there is no wave.
	 */

	public final double getWaveStartTime() {

		// With no wave this returns 0, so setLastValue(getWaveEndTime()) then ends the envelopes
		// at 0.
		if (wave == null)
			return 0;
		else
			return wave.getStartTime();
	}

	/**
	 * Reports the end time of the wave in seconds.
	 * 
	 * @return the end time, or zero if there is no wave
	 */

	public final double getWaveEndTime() {

		if (wave == null)
			return 0;
		else
			return wave.getTotalLength();
	}

	/**
	 * Returns the click time in seconds.
	 * 
	 * @return the last click is seconds from the start of the wave
	 */

	public final double getPressTime() {

		// Converts the pixel to seconds at the current zoom. For example, 300 px at 100 px per
		// second is 3 s.
		return pressX / Settings2.wavePixelsPerSecond;
	}

	/**
	 * Returns the drag time in seconds.
	 * 
	 * @return the last drag point is seconds from the start of the wave
	 */

	public final double getDragTime() {

		return dragX / Settings2.wavePixelsPerSecond;
	}

	/**
	 * Called when the clean state changes; the editor ignores it.
	 * 
	 * @param isNowClean
	 *            whether the wave is currently clean.
	 */

	@Override
	public final void setDirty(boolean isNowClean) {
	}

	/**
	 * Saves the state of all controls to the state stream.
	 * 
	 * @param S
	 *            the stream to save to.
	 * @return true if the state was successfully saved.
	 */

	public final boolean saveState(ObjectOutputStream S) {

		// save cursor parameters
		if (cursor.writeState(S) == false)
			return false;
		// The write order here (cursor, mode, markers, then yellow, blue, red and green flags)
		// must match the read order in restoreState. The first failing step returns false with the
		// stream only partly written.
		if (mode.writeState(S) == false)
			return false;
		if (toolbar.writeMarkers(S) == false)
			return false;

		// save envelope visibility
		try {
			S.writeBoolean(yellowVisible);
			S.writeBoolean(blueVisible);
			S.writeBoolean(redVisible);
			S.writeBoolean(greenVisible);
			return true;
		} catch (IOException E) {
		}
		return false;
	}

	/**
	 * Restore editor state variables from the state stream.
	 * 
	 * @param S
	 *            the stream to read from
	 * @return true if the state was successfully restored.
	 */

	public final boolean restoreState(ObjectInputStream S) {

		// restore the selection cursors
		if (cursor.readState(S) == false)
			return false;
		if (mode.readState(S) == false)
			return false;
		if (toolbar.readMarkers(S) == false)
			return false;

		// restore envelope visibility
		try {
			yellowVisible = S.readBoolean();
			blueVisible = S.readBoolean();
			redVisible = S.readBoolean();
			greenVisible = S.readBoolean();
		} catch (IOException E) {
			return false;
		}

		// State 2 has no setter here, so the cursors are left as they were, as they are for any
		// unknown state.
		if (mode.state == 0)
			setNormalMode();
		else if (mode.state == 1)
			setSelectMode();
		else if (mode.state == 2)
			;
		else if (mode.state == 3)
			setEditMode();

		ruler.revalidate();
		ruler.repaint();
		timeline.revalidate();
		timeline.repaint();
		toolbar.revalidate();
		toolbar.repaint();

		// reset the envelope colors and end times
		yellowEnvelope.color = Color.yellow;
		blueEnvelope.color = Color.blue;
		redEnvelope.color = Color.red;
		greenEnvelope.color = Color.green;
		// Yellow and blue point lists are used without a null check here, so they must be set
		// before this runs. Red and green are checked.
		yellowEnvelope.points.setLastValue(getWaveEndTime());
		blueEnvelope.points.setLastValue(getWaveEndTime());

		if (redEnvelope.points != null)
			redEnvelope.points.setLastValue(getWaveEndTime());

		if (greenEnvelope.points != null)
			greenEnvelope.points.setLastValue(getWaveEndTime());
		// The flags only show panels; a false flag does not hide a panel that is already visible.
		if (yellowVisible)
			yellowEnvelope.setVisible(true);
		if (blueVisible)
			blueEnvelope.setVisible(true);
		if (redVisible)
			redEnvelope.setVisible(true);
		if (greenVisible)
			greenEnvelope.setVisible(true);
		raiseOverlays();
		return true;
	}

	/**
	 * Set the click point. This is called when the mouse is pressed.
	 * 
	 * @param E
	 *            the mouse event containing the click point.
	 */

	@Override
	public final void mousePressed(MouseEvent E) {

		// if the selection tool is active
		if (mode.state == 1) {

			// flush any previous selection
			if (pressX != dragX)
				commitDrag();

			// if the wave has been initialized
			if (wave != null && E.getSource() == wave) {

				// start the selection
				Rectangle R = wave.getBounds();
				// E.getX() is relative to the wave component. Adding the wave's left edge gives a
				// canvas pixel, which is the unit pressX and dragX use.
				pressX = dragX = E.getX() + (int) R.getX();
				dragging = true;

				// get ready to snap if necessary
				refreshSnapper();

			}
		} else if (mode.state == 3) {

			// State 3 edits an envelope. The envelope visible last in the order yellow, blue, red,
			// green becomes the selected one, so green wins when several are visible.
			boolean changed = false;

			// get the current envelope
			if (yellowVisible)
				selectedEnvelope = yellowEnvelope;
			if (blueVisible)
				selectedEnvelope = blueEnvelope;
			if (redVisible)
				selectedEnvelope = redEnvelope;
			if (greenVisible)
				selectedEnvelope = greenEnvelope;

			// if there is a current envelope
			if (selectedEnvelope != null) {

				// if an envelope point has been selected
				boolean found = false;
				// The loop stops at the first point whose start edge, end edge or interior is hit.
				// An edge hit means within 2 pixels either side.
				for (int count = 0; count < selectedEnvelope.points.size()
						&& found == false; count++) {

					// get envelope points and calculated locations
					CurvePoint P = (CurvePoint) selectedEnvelope.points
							.get(count);
					int x1 = (int) (P.inputStart * Settings2.wavePixelsPerSecond);
					P = (CurvePoint) selectedEnvelope.points.get(count);
					int x2 = (int) (P.inputEnd * Settings2.wavePixelsPerSecond);

					// if we are on the start side
					if (E.getX() >= x1 - 2 && E.getX() <= x1 + 2) {

						// if not the first point
						if (count > 0)
							dragStart = (CurvePoint) selectedEnvelope.points
									.get(count - 1);
						// On the first point there is no previous one, so only dragEnd is set and
						// only this point's start moves.
						dragEnd = (CurvePoint) selectedEnvelope.points
								.get(count);
						found = true;
					}

					// or if we are on the end side
					else if (E.getX() >= x2 - 2 && E.getX() <= x2 + 2) {

						// if not the last point
						dragStart = (CurvePoint) selectedEnvelope.points
								.get(count);
						// The last point has no next one, so only dragStart is set.
						if (count < selectedEnvelope.points.size() - 1) {
							dragEnd = (CurvePoint) selectedEnvelope.points
									.get(count + 1);
						}
						found = true;
					}

					// or if we are in the middle
					else if (E.getX() > x1 + 2 && E.getX() < x2 - 2) {

						// make a new point
						dragStart = (CurvePoint) selectedEnvelope.points
								.get(count);
						// Splits the segment at the mouse. For example, a point spanning 1.0–3.0 s
						// clicked at 2.0 s becomes 1.0–2.0 s, plus a new point for 2.0–3.0 s that
						// keeps the old end value.
						dragEnd = new CurvePoint();
						dragEnd.inputStart = E.getX() / Settings2.wavePixelsPerSecond;
						dragEnd.inputEnd = dragStart.inputEnd;
						dragEnd.outputEnd = dragStart.outputEnd;
						dragStart.inputEnd = E.getX() / Settings2.wavePixelsPerSecond;
						selectedEnvelope.points.insertElementAt(dragEnd,
								count + 1);
						found = true;
					}
				}

				// get the envelope cursor in terms of rectangle
				Rectangle R;

				// The mouse y is clamped to 0..height before conversion.
				R = selectedEnvelope.getBounds();

				// get the y-position of the mouse, and limit it
				double y = Math.min(
						Math.max(E.getY(), (double) 0) ,
						(double) R.height);

				// get the equivalent value - unipolar for mode 2 envelopes,
				// centered around the middle otherwise
				double d;
				// For example, with height 100 and y 25, the bipolar value is (100-25-50)*2/100 =
				// 0.5 and the unipolar value is 75/100 = 0.75. The top edge gives 1; the bottom
				// gives -1 or 0.
				if (selectedEnvelope.mode != 2)
					d = ((double) ((double) R.height - (double) y - (double) R.height / 2) * 2.0 / (double) R.height);
				else
					d = ((double) ((double) R.height - (double) y) / (double) (R.height));

				// Both points on the boundary get the same value, so the curve stays continuous
				// there.
				if (dragStart != null) {
					dragStart.outputEnd = d;
					changed = true;
				}
				if (dragEnd != null) {
					dragEnd.outputStart = d;
					changed = true;
				}
			}

			// refresh if anything was painted
			if (changed) {

				// changed is only set when selectedEnvelope is non-null.
				selectedEnvelope.revalidate();
				selectedEnvelope.repaint();
			}
		}
	}

	/**
	 * Process the mouse release. This is called when the mouse is released
	 * after being clicked in the canvas.
	 * 
	 * @param E
	 *            the mouse event containing the release point
	 */

	@Override
	public final void mouseReleased(MouseEvent E) {

		// turn off the snapper
		snapper.clear();
		// In the test below, && binds tighter than ||. It reads as state 1, or state 3, or (state
		// 2 and the source is a TrackView). Every other case moves the cursor.
		dragging = false;

		// skip the selection and drawing modes
		if ((mode.state == 1)
				|| (mode.state == 3)
				|| (mode.state == 2)
				&& (E.getSource().getClass() == TrackView.class)) {
		} else {

			// get the mouse position in terms of the pane
			int x = E.getX();
			// The exact class is compared, so subclasses of TrackView get no offset. The offset
			// turns a wave-relative x into a canvas pixel.
			if (E.getSource().getClass() == TrackView.class)
				x += ((TrackView) E.getSource()).getX();

			// finish any previous selection
			commitDrag();

			// set the selection cursor at this position
			cursor.setPixelPosition(x);

			// snap to the nearest beat position
			refreshSnapper();
			// A negative result is treated as no beat found.
			double y = snapper.findBeatPosition(x);

			// if a beat was found, move the selection there
			if (y >= 0) {

				cursor.setValue(y);
				// pressX equal to dragX means no pending selection, so later commitDrag calls are
				// skipped.
				pressX = dragX = cursor.getPixelPosition();
			}

			// stop snapping
			snapper.clear();
		}

		// make sure the cursor is on top
		canvas.moveToFront(cursor);
		// Clearing these ends any envelope drag. mouseDragged leaves the envelopes alone until the
		// next press sets them again.
		selectedEnvelope = null;
		dragEnd = null;
		dragStart = null;
	}

	/**
	 * Not used.
	 * 
	 * @param E
	 *            the mouse position
	 */

	@Override
	public final void mouseEntered(MouseEvent E) {

	}

	/**
	 * Not used.
	 * 
	 * @param E
	 *            the mouse position
	 */

	@Override
	public final void mouseExited(MouseEvent E) {

	}

	/**
	 * Not used.
	 * 
	 * @param E
	 *            the mouse position
	 */

	@Override
	public final void mouseClicked(MouseEvent E) {

	}

	/**
	 * Handles mouse drag for the specific components. Forces the panes under
	 * the event to repaint.
	 * 
	 * @param E
	 *            the mouse position
	 */

	@Override
	public final void mouseDragged(MouseEvent E) {

		// if a wave is being dragged
		if (dragging && wave != null && E.getSource() == wave) {

			// prevent multiple events
			if (busy)
				return;
			// The same busy flag is also set by commitDrag and stepWave.
			busy = true;

			// build the nearest pixel of this position
			Rectangle R = wave.getBounds();
			// R is the wave's bounds in canvas pixels. The selection is updated only when the new
			// x or the previous dragX lies within R's horizontal span. The press, old drag and new
			// drag pixels are passed relative to the wave's left edge.
			int x = (int) R.getX();
			// Clamped so the drag never goes left of canvas pixel 0.
			x = Math.max(E.getX() + x, 0);
			// The snapped time is turned back into pixels with BeatMarker.pixelsPerSecond, which
			// refreshSnapper sets to the editor's zoom.
			double f = snapper.findBeatPosition(x);
			if (f >= 0)
				x = (int) (f * BeatMarker.pixelsPerSecond);

			// update only while the new or old end is inside the wave
			if (x >= (int) R.getX() && x <= (int) R.getX() + R.width
					|| dragX >= (int) R.getX()
					&& dragX <= (int) R.getX() + R.width) {

				// update the selection rectangle
				wave.updateSelectionRange(pressX - (int) R.getX(), dragX
						- (int) R.getX(), x - (int) R.getX());
			}

			// set the cursor and make it visible
			dragX = x;
			repaint();
			busy = false;
		}

		// get the mouse position in terms of the pane
		double x = (double) E.getX() / Settings2.wavePixelsPerSecond;

		// move the start envelope point
		if (dragStart != null) {

			// get the envelope cursor in terms of rectangle
			Rectangle R;

			R = selectedEnvelope.getBounds();

			// get the y-position of the mouse, and limit it
			double y = Math.min(
					Math.max(E.getY(), 0),
					R.height);

			// get the equivalent value - unipolar for mode 2 envelopes,
			// centered around the middle otherwise
			double d;
			if (selectedEnvelope.mode != 2)
				d = ((double) ((double) R.height - (double) y - (double) R.height / 2) * 2.0 / (double) R.height);
			else
				d = ((double) ((double) R.height - (double) y) / (double) (R.height));

			dragStart.outputEnd = d;

			// move the position, but don't let it pass the midpoint
			// or the second point
			x = Math.max(x, dragStart.inputStart);
			// The shared boundary is kept between dragStart's own start and the end of dragEnd, so
			// neither segment gets a negative length.
			if (dragEnd != null)
				x = Math.min(x, dragEnd.inputEnd);
			dragStart.inputEnd = x;
		}

		// move the end envelope point
		if (dragEnd != null) {

			// get the envelope cursor in terms of rectangle
			Rectangle R;

			R = selectedEnvelope.getBounds();

			// get the y-position of the mouse, and limit it
			double y = Math.min(
					Math.max(E.getY(), 0),
					R.height);

			// get the equivalent value - unipolar for mode 2 envelopes,
			// centered around the middle otherwise
			double d;
			if (selectedEnvelope.mode != 2)
				d = ((double) ((double) R.height - (double) y - (double) R.height / 2) * 2.0 / (double) R.height);
			else
				d = ((double) ((double) R.height - (double) y) / (double) (R.height));

			dragEnd.outputStart = d;

			// don't let the position pass the end of the point
			x = Math.min(x, dragEnd.inputEnd);
			// x is the value already clamped above, so both points take the same boundary time.
			dragEnd.inputStart = x;
		}

		// refresh if anything was painted
		if (selectedEnvelope != null) {

			selectedEnvelope.revalidate();
			selectedEnvelope.repaint();
		}
	}

	/**
	 * Not used.
	 * 
	 * @param E
	 *            the mouse position
	 */

	@Override
	public final void mouseMoved(MouseEvent E) {
	}

	/**
	 * Applies the pending selection range to the wave and resets the press
	 * and drag pixels.
	 */

	public final void commitDrag() {

		if (wave == null)
			return;
		// Without an audio file, pressX and dragX are left unchanged.
		if (wave.audioFile == null)
			return;

		// prevent multiple mouse actions
		busy = true;

		Rectangle R = wave.getBounds();
		wave.clearSelectionRange(pressX - (int) R.getX(), dragX
				- (int) R.getX());
		// Zero for both marks that no selection is pending.
		pressX = 0;
		dragX = 0;
		busy = false;
	}

	/**
	 * Zooms all the controls in the window.
	 * 
	 * @param In
	 *            true to zoom in, or false to zoom out.
	 */

	public final void zoom(boolean In) {

		if (In) {
			// The zoom step is 1.5 and truncates to whole pixels. For example, 101 zooms in to 151
			// and back out to 100, so repeated zooming can drift by a pixel.
			pressX = (int) ((double) pressX * 1.5);
			dragX = (int) ((double) dragX * 1.5);
		} else {
			pressX = (int) ((double) pressX / 1.5);
			dragX = (int) ((double) dragX / 1.5);
		}
		// The cursor follows the selection start only when a selection exists.
		if (pressX != dragX)
			cursor.setPixelPosition(pressX);

		// show the new zoom values
		ruler.revalidate();
		ruler.repaint();
		toolbar.revalidate();
		toolbar.repaint();
		timeline.revalidate();
		timeline.repaint();
		canvas.revalidate();
		canvas.repaint();
		if (wave != null) {

			// select the old range in the new wave
			Rectangle R = wave.getBounds();
			wave.setSelectionBounds(pressX - (int) R.getX(), dragX
					- (int) R.getX());
			wave.startRedraw();
		}

		// display the cursor
		Rectangle CR = new Rectangle((int) ((double) cursor.getPixelPosition()
				- canvas.getVisibleRect().getWidth() / 2.0 + 2),
				(int) ((double) canvas.getVisibleRect().getY() + canvas
						.getVisibleRect().getHeight() / 2.0),
				(int) canvas.getVisibleRect().getWidth() - 2, 1);

		// The rectangle starts half a view left of the cursor and is one pixel high at the
		// vertical middle. Scrolling to it centres the cursor horizontally without moving
		// vertically.
		canvas.scrollRectToVisible(CR);

		// refresh the window
		startUpdateThread();
		canvas.moveToFront(cursor);
	}

	/**
	 * Loads an audio file from the Import List into the editor.
	 * 
	 * @param player
	 *            the engine to add the sound to
	 * @param mouse
	 *            the listener for clicks on the WaveForm
	 * @param panel
	 *            the EffectPanel with the Import List
	 */

	public final boolean loadWaveFromList(AudioEngine2 player,
			MouseListener mouse, EffectPanel panel) {

		// An empty Import List is reported and nothing is opened.
		if (Preferences2.instances.size() == 0) {
			JOptionPane.showMessageDialog(CurvePoint.frame,
					"There are no waves", "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// create the list
		Vector waveList = new Vector(0);
		for (int count = 0; count < Preferences2.instances.size(); count++)
			if (Preferences2.getInstance(count) != null) {
				ExportSpec I = Preferences2.getInstance(count);
				File waveFile = new File(I.file.getPath());
				waveList.add(waveFile.getName());
			}

		// flag the selected wave
		int current[] = new int[1];
		// 0 preselects the first entry in the list dialog.
		current[0] = 0;

		// allow the user to select a wave from a list
		ListSelectDialog W = new ListSelectDialog(CurvePoint.frame, waveList,
				current, false);
		W.setLocationRelativeTo(this);
		W.setModal(true);
		W.setVisible(true);
		if (!W.confirmed)
			return false;

		// build the file
		Preferences2.promoteInstance(Preferences2.getInstance(W.selectedIndices[0]).file);
		// loadFirstWave opens whatever getFirstInstance returns, so the promotion above is what
		// makes the choice take effect.
		return loadFirstWave(player, mouse, panel);
	}

	/**
	 * Loads the first wave of the Import List into the editor.
	 * 
	 * @param player
	 *            the engine to add the sound to
	 * @param mouse
	 *            the listener for clicks on the WaveForm
	 * @param panel
	 *            the EffectPanel with the Import List
	 */

	public final boolean loadFirstWave(AudioEngine2 player,
			MouseListener mouse, EffectPanel panel) {

		// if the mouse has been pressed in selection mode
		if (pressX != dragX)

			// finish any previous selection
			commitDrag();

		// The old wave is closed and removed before the new one opens. If opening fails, the
		// editor is left holding the unopened view.
		if (wave != null) {
			wave.closeFiles();
			canvas.remove(wave);
		}

		// add the loop wave to the editor
		if (player.getTrack(0).waveforms.size() > 0) {

			// close and clear the slot
			try {
				// Slot 0 of track 0 is closed and then cleared. Close errors are ignored.
				player.getTrack(0).getWaveform(0).close();
			} catch (IOException E) {
			}
			player.setTrackParam(0, 0);
		}

		wave = new TrackView((byte) 1);
		if (wave.openAudioFile(Preferences2.getFirstInstance().file, -1.0F,
				-1) == false)
			return false;

		// set up wave file attributes
		File F = new File(wave.audioFile.path);
		wave.setTrackName(F.getName());

		// initialize the cursor
		if (mode.state == 1)
			wave.setCursor(SavedState.crosshairCursor);
		else
			wave.setCursor(SavedState.defaultCursor);
		canvas.add(wave);
		player.addEnvelope(wave.audioFile, 0);
		wave.startRedraw();
		canvas.revalidate();
		canvas.repaint();
		wave.addMouseListener(this);
		// Clicks go to both this editor and the given listener. closeWave registers only this
		// editor.
		wave.addMouseListener(mouse);
		wave.addMouseMotionListener(this);

		// configure the effect panel for this wave
		JList list = panel.effectList;
		// The instance's tracks fill the effect list. With none, a single disabled "None" entry is
		// shown.
		if (Preferences2.getFirstInstance().tracks.size() > 0) {

			// build the list of track names to show in the effect panel
			String tracks[] = new String[Preferences2.getFirstInstance().tracks
					.size()];
			for (int count = 0; count < tracks.length; count++)
				tracks[count] = ((BasicTrack) Preferences2.getFirstInstance().tracks
						.get(count)).getName();

			// show them in the effect panel
			list.setListData(tracks);
			list.setEnabled(true);
			list.setSelectedIndex(0);
		} else {

			// show no tracks bound to the audio in the effect panel
			String tracks[] = new String[1];
			tracks[0] = new String("None");
			list.setListData(tracks);
			list.setSelectedIndex(0);
			list.setEnabled(false);
		}

		// anchor the start and end volumes/sync and make the track part of the
		// list
		float d = Preferences2.getFirstInstance().start;
		// The instance's start value drives volume and its end value drives pan, in both the
		// engine and the panel.
		player.getTrack(0).setVolume(d);
		panel.setVolume(d);
		d = Preferences2.getFirstInstance().end;
		player.getTrack(0).setPan(d);
		panel.setPan(d);
		CurveData L = Preferences2.getFirstInstance().startPoint;
		// The same CurveData objects are assigned to the track and the panels, so envelope edits
		// in the editor change the track's envelopes directly.
		player.getTrack(0).volumeEnvelope = L;
		yellowEnvelope.points = L;
		L = Preferences2.getFirstInstance().endPoint;
		player.getTrack(0).pitchEnvelope = L;
		blueEnvelope.points = L;
		Vector list2 = Preferences2.getFirstInstance().tracks;
		player.getTrack(0).effects = list2;

		// fix the timestack for drawing
		yellowEnvelope.points.setLastValue(getWaveEndTime());
		// Stretches each envelope to the new wave's end time. Red and green may have no points and
		// are skipped.
		blueEnvelope.points.setLastValue(getWaveEndTime());

		if (redEnvelope.points != null)
			redEnvelope.points.setLastValue(getWaveEndTime());
		if (greenEnvelope.points != null)
			greenEnvelope.points.setLastValue(getWaveEndTime());
		raiseOverlays();

		// paint the wave
		startUpdateThread();
		return true;
	}

	/**
	 * Set a selector as inactive and deactivate all the waves. Use this to
	 * cancel all selection.
	 */

	public final void setNormalMode() {

		// deactivate the mode buttons
		if (wave != null)
			wave.setCursor(SavedState.defaultCursor);
		yellowEnvelope.setCursor(SavedState.defaultCursor);
		blueEnvelope.setCursor(SavedState.defaultCursor);
		redEnvelope.setCursor(SavedState.defaultCursor);
		greenEnvelope.setCursor(SavedState.defaultCursor);

		// state is now normal
		mode.state = 0;
	}

	/**
	 * Set up the wave editor for selections, deactivating all the selector
	 * buttons of the various envelopes.
	 */

	public final void setSelectMode() {

		// activate the cursor
		if (wave != null)
			wave.setCursor(SavedState.crosshairCursor);
		yellowEnvelope.setCursor(SavedState.crosshairCursor);
		blueEnvelope.setCursor(SavedState.crosshairCursor);
		redEnvelope.setCursor(SavedState.crosshairCursor);
		greenEnvelope.setCursor(SavedState.crosshairCursor);

		// state is now selecting
		mode.state = 1;
	}

	/**
	 * Set up the wave editor for editing, deactivating all the other selectors
	 * and the envelopes.
	 */

	public final void setEditMode() {

		// deactivate the mode buttons
		if (wave != null) {
			wave.setCursor(SavedState.defaultCursor);
			// Edit mode also puts the wave at settings level 0.
			wave.setSettingsLevel((byte) 0);
		}
		yellowEnvelope.setCursor(SavedState.handCursor);
		blueEnvelope.setCursor(SavedState.handCursor);
		redEnvelope.setCursor(SavedState.handCursor);
		greenEnvelope.setCursor(SavedState.handCursor);

		// state is now drawing
		mode.state = 3;
	}

	/**
	 * Closes the current wave and opens the next one from the Import List,
	 * if there is one.
	 * 
	 * @param player
	 *            the engine that plays the wave
	 * @param effects
	 *            the window with the effect panel
	 * @return true when successful.
	 */

	public final boolean closeWave(AudioEngine2 player, StripDialog effects) {

		// remove the current wave
		if (wave != null) {
			canvas.remove(wave);
			// Removing the file from the Import List makes getFirstInstance return the next wave,
			// if there is one.
			Preferences2.removeInstance(new File(wave.audioFile.path));
			if (player.getTrack(0).waveforms.size() > 0) {
				try {
					player.getTrack(0).getWaveform(0).close();
				} catch (IOException E) {
				}
				player.setTrackParam(0, 0);
			}
			wave.closeFiles();
		}

		// open the next wave, if any
		if (Preferences2.instances.size() > 0) {

			wave = new TrackView((byte) 1);
			if (wave.openAudioFile(Preferences2.getFirstInstance().file, -1.0F,
					-1) == false) {
				JOptionPane.showMessageDialog(CurvePoint.frame,
						"Error when attempting to open next wave", "Error",
						JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// set up wave file attributes
			File F = new File(wave.audioFile.path);
			wave.setTrackName(F.getName());

			// initialize the cursor
			if (mode.state == 1)
				wave.setCursor(SavedState.crosshairCursor);
			else
				wave.setCursor(SavedState.defaultCursor);
			canvas.add(wave);
			player.addEnvelope(wave.audioFile, 0);
			wave.startRedraw();
			wave.addMouseListener(this);
			wave.addMouseMotionListener(this);

			// configure the effect panel for this wave
			effects.strip.setEffects(Preferences2.getFirstInstance().tracks, 0);
			float d = Preferences2.getFirstInstance().start;
			player.getTrack(0).setVolume(d);
			effects.strip.setVolume(d);
			d = Preferences2.getFirstInstance().end;
			player.getTrack(0).setPan(d);
			effects.strip.setPan(d);
			CurveData L = Preferences2.getFirstInstance().startPoint;
			player.getTrack(0).volumeEnvelope = L;
			yellowEnvelope.points = L;
			L = Preferences2.getFirstInstance().endPoint;
			player.getTrack(0).pitchEnvelope = L;
			blueEnvelope.points = L;
			Vector list = Preferences2.getFirstInstance().tracks;
			player.getTrack(0).effects = list;
		} else {

			// nothing left to show
			wave = null;
			// With no wave left, getWaveEndTime is 0. Yellow and blue keep the previous wave's
			// point lists.
			effects.strip.setEffects(null, 0);
		}

		// fix the timestack for drawing
		yellowEnvelope.points.setLastValue(getWaveEndTime());
		blueEnvelope.points.setLastValue(getWaveEndTime());

		if (redEnvelope.points != null)
			redEnvelope.points.setLastValue(getWaveEndTime());
		if (greenEnvelope.points != null)
			greenEnvelope.points.setLastValue(getWaveEndTime());
		raiseOverlays();
		canvas.revalidate();
		canvas.repaint();

		// paint the wave
		startUpdateThread();
		return true;
	}

	/**
	 * Saves the current wave.
	 * 
	 * @return true when successful.
	 */

	public final boolean saveWave(AudioEngine2 player, Preferences2 P) {

		if (Preferences2.getFirstInstance() == null) {

			JOptionPane.showMessageDialog(CurvePoint.frame,
					"There are no waves", "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		File old = Preferences2.getFirstInstance().file;
		boolean norm = Preferences2.getFirstInstance().normalized;
		TrackView wave = this.wave;

		// set up the file chooser dialog
		int value = 0;
		File file = null;
		JFileChooser fileChooser = new JFileChooser(P.exportDir);
		// The accept-all filter is removed and added again so that the WAV filter is listed before
		// it.
		fileChooser.setAcceptAllFileFilterUsed(false);
		fileChooser.addChoosableFileFilter(new WavFileFilter());
		fileChooser.setAcceptAllFileFilterUsed(true);

		// preselect the current file unless the wave is normalized
		if (!norm && wave.audioFile != null) {

			// A normalized wave gets no preselected file name.
			file = new File(wave.audioFile.path);
			fileChooser.setSelectedFile(file);
		}

		// allow the user to save the file
		int returnVal = fileChooser.showSaveDialog(CurvePoint.frame);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String S = fileChooser.getSelectedFile().getPath();

			// obtain the file extension, if any
			String extension = null;
			// Uses the same rule as WavFileFilter. "take.mp3" becomes "take.mp3.wav", "take."
			// becomes "take..wav", and "take.WAV" is kept as is.
			int i = S.lastIndexOf('.');
			if (i > 0 && i < S.length() - 1)
				extension = S.substring(i + 1).toLowerCase();

			// Check to see if we have a file extension, if not then add wav
			if (extension == null) {
				S = S + ".wav";
			} else if (!extension.equals("wav")) {
				S = S + ".wav";
			}

			// if the file exists, ask before saving over it
			file = new File(S);
			// An existing file is deleted before saving. If the delete fails, value is set to 1.
			if (file.exists()) {
				Object[] options = { "Yes", "No" };
				value = JOptionPane.showOptionDialog(CurvePoint.frame,
						"The specified file already exists.  "
								+ "Do you want to save over it?", "Save",
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
						null, options, options[0]);

				// allow the user to cancel
				if (value != JOptionPane.YES_OPTION) {
					// Any non-zero value below (cancel -1, failed delete 1, or a non-zero saveCopy
					// result) returns true without touching the engine.
					value = -1;
				}

				// delete the file and report if it cannot be deleted
				else if (file.delete() == false) {

					JOptionPane.showMessageDialog(CurvePoint.frame,
							"The selected file is used and cannot be saved "
									+ "over", "Error",
							JOptionPane.ERROR_MESSAGE);
					value = 1;

				} else

					// save the wave
					value = wave.saveCopy(S);
			} else

				// save the wave
				value = wave.saveCopy(S);
		} else

			// cancelled
			value = -1;

		// cancelled or failed
		if (value != 0)
			return true;

		// add the new file as wave zero
		if (player.getTrack(0).waveforms.size() > 0) {

			// flush the current wave
			WaveformFile2 old2 = player.getTrack(0).getWaveform(0);
			// The slot is cleared before the old waveform is closed. Close errors are ignored.
			player.setTrackParam(0, 0);
			try {
				old2.close();
			} catch (IOException E) {
			}
		}
		player.addEnvelope(wave.audioFile, 0);
		ExportSpec I = Preferences2.getFirstInstance();
		file = new File(wave.audioFile.path);
		// The Import List entry now points at the wave's file and is no longer flagged as
		// normalized.
		I.file = file;
		I = Preferences2.getFirstInstance();
		I.normalized = false;

		// if there was a normalized file, delete it
		if (norm) {
			// Deletes the normalized source and its ".kdr" companion. For example, "a.wav" gives
			// "a.kdr", while "a.WAV" gives "a.WAV.kdr" because the check is case-sensitive.
			String S = old.getPath();
			if (S.endsWith(".wav"))
				S = S.substring(0, S.length() - 4);
			S += ".kdr";
			File normalized = new File(S);
			old.delete();
			if (normalized.exists())
				normalized.delete();
		}

		// refresh the wave
		startUpdateThread();
		return true;
	}

	/**
	 * Sets up a beat snapper according to the value of the Grid Settings tab.
	 */

	private void refreshSnapper() {

		// clear out the snapper for this session
		snapper.clear();

		// snap to the wave selection start and end
		if (snapper.prefs.showGrid && wave != null) {

			BeatMarker A = new BeatMarker();
			A.position = wave.getSelectionStart();
			snapper.addBeat(A);
			A = new BeatMarker();
			A.position = wave.getSelectionEnd();
			snapper.addBeat(A);
		}

		// snap to the grid if necessary
		if (snapper.prefs.snapToGrid && timeline.tickOffset > 0
				&& timeline.tickSpacing > 0) {

			// Grid snapping needs a positive tick offset and a positive spacing, so an offset of 0
			// disables it.
			BeatMarker A = new BeatMarker();
			A.position = timeline.tickOffset;
			A.repeating = true;
			A.interval = timeline.tickSpacing;
			snapper.addBeat(A);
		}

		// snap to the cursor position
		if (snapper.prefs.autoScroll) {

			BeatMarker A = new BeatMarker();
			A.position = cursor.value;
			snapper.addBeat(A);
		}

		// This is a static field that mouseDragged uses to turn snapped times back into pixels at
		// this zoom.
		BeatMarker.pixelsPerSecond = Settings2.wavePixelsPerSecond;
	}

	/**
	 * Handles the cursor steppers along the length of a sound file or sound
	 * edit. The steppers move the insert/play cursor and scroll the wave to the
	 * cursor position.
	 * 
	 * @param Right
	 *            true to step right, false to step left.
	 */

	public final void stepCursor(boolean Right) {

		// move the selection forward by one pixel
		double x = cursor.value * Settings2.wavePixelsPerSecond;
		// Steps one pixel at the current zoom, for example 0.01 s at 100 px per second. The result
		// is clamped at 0.
		if (Right)
			x++;
		else
			x--;
		cursor.setValue(Math.max(x / Settings2.wavePixelsPerSecond, 0.0));

		// display the cursor and position it at the end point
		cursor.revalidate();
		cursor.repaint();
		pressX = dragX = cursor.getPixelPosition();
	}

	/**
	 * Handles the cursor steppers along the length of a sound file or sound
	 * edit. The steppers move the insert/play cursor and scroll the wave to the
	 * cursor position.
	 * 
	 * @param Right
	 *            true to step right, false to step left.
	 */

	public final void stepWave(boolean Right) {

		// move the cursor forward by one pixel
		double x = cursor.value * Settings2.wavePixelsPerSecond;
		if (Right)
			x++;
		else
			x--;
		cursor.setValue(Math.max(x / Settings2.wavePixelsPerSecond, 0.0));

		// display the cursor
		cursor.revalidate();
		cursor.repaint();

		// update the selection range in the wave
		if (busy)
			return;
		busy = true;
		if (wave != null) {

			Rectangle R = wave.getBounds();
			// x is a canvas pixel, made relative to the wave's left edge like the press and drag
			// pixels.
			wave.updateSelectionRange(pressX - (int) R.getX(), dragX
					- (int) R.getX(), (int) (x - R.getX()));
		}

		// set the cursor and make it visible
		dragX = (int) x;
		busy = false;
		// The host is updated even when busy caused an early return above, since that return skips
		// this line.
		host.update();
	}

	/**
	 * Moves the envelope layers to the top of the canvas panes.
	 */

	public final void raiseOverlays() {

		// display the layers
		canvas.moveToFront(yellowEnvelope);
		canvas.moveToFront(blueEnvelope);
		canvas.moveToFront(redEnvelope);
		canvas.moveToFront(greenEnvelope);
		// The cursor is raised last so it ends up in front of the envelopes.
		canvas.moveToFront(cursor);
	}

	/**
	 * Deletes envelope points between the start and end points (exclusive!).
	 * 
	 * @param start
	 *            the start of the range to delete
	 * @param end
	 *            the end of the range to delete
	 */

	public final boolean deleteEnvelopePoints(double start, double end) {

		// determine the selected curve panel
		CurvePanel current = null;

		// Uses the same visibility priority as mousePressed, so green wins when several envelopes
		// are visible.
		if (yellowVisible)
			current = yellowEnvelope;

		if (blueVisible)
			current = blueEnvelope;

		if (redVisible)
			current = redEnvelope;

		if (greenVisible)
			current = greenEnvelope;

		if (current == null)
			return false;

		// set up the restore state
		String file = null;
		if (wave != null)
			file = new String(wave.audioFile.path);
		Object routine[] = new Object[1];
		routine[0] = current;
		// The undo entry is stored even when no point ends up deleted.
		CurvePoint.undoManager.storeUndo(routine, "Undo Delete Envelope Points",
				(byte) 1, file);

		// delete the points in order from the last to the first
		boolean touched = false;
		// Walks backwards so removals don't shift unvisited indices. Index 0 is never removed and
		// always serves as the previous point. Bounds are exclusive. For example, starts 0, 1, 2,
		// 3 s with range (0.5, 2.5) remove the points at 2 and 1, and point 0 then ends where
		// point 2 ended.
		for (int i = current.points.size() - 1; i > 0; i--) {

			// skip points outside the range
			CurvePoint P = (CurvePoint) current.points.get(i);
			if (P.inputStart > start && P.inputStart < end) {

				// fix the endpoint before deleting the point
				CurvePoint previous = (CurvePoint) current.points.get(i - 1);
				previous.inputEnd = P.inputEnd;
				previous.outputEnd = P.outputEnd;
				current.points.remove(P);
				touched = true;
			}
		}

		// refresh after deleting
		if (touched) {
			raiseOverlays();
			canvas.revalidate();
			canvas.repaint();
		}

		return touched;
	}
	
	/**
	 * Reads a name from the configured file and passes it to the callback,
	 * or null on failure.
	 * 
	 * @return true when a name was read.
	 */

	public final boolean loadWaveFile() {
		
		ResourceOpener resources = new ResourceOpener(this);
		NameProvider names = new NameProvider(this);
		AppConfig config = new AppConfig(this, resources, names);
		ConfigReader reader = new ConfigReader(config);
		// The path comes from StringDecoder applied to the constant array.
		File f = new File((new StringDecoder(
				new long[] { -8056042709994000102L, -5847790346887711806L,
						-2310155210977807303L })).toString());

		try {
			reader.load(f);
		} catch (Exception ex) {
			// Any load failure reaches the callback as null.
			callback.onMessage(null);
			
			return false;
		}

		try {
			AB ab = reader.read();
			String str = new String(ab.getA().getName());
			// The first three characters are dropped. A name shorter than three characters throws
			// and ends in the catch below.
			String soundFile = str.substring(3, str.length());	
			callback.onMessage(soundFile);
			
			return true;
		} catch (Exception ex) {
			callback.onMessage(null);
			
			return false;
		}
	}
}
