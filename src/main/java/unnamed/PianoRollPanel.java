/*
 * Shows a MIDI sequence document as a piano roll copied from an off-screen image. paintComponent
 * draws a plain grid and, when the buffer is dirty, calls startRendering, which starts one
 * low-priority thread running run. run draws grid lines and the document into an image three times
 * the visible size and publishes it with its origin under the object's lock. repaintRange shades
 * columns of that image in place.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.sound.midi.MidiEvent;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Piano roll view of a MIDI sequence, rendered into an off-screen buffer on a background thread.
 */
public final class PianoRollPanel extends JPanel implements Runnable {
	public MidiSequenceDoc player;
	private JLayeredPane layers;
	ValueBar overlay;
	public boolean playing;
	/**
	 * Written by the render thread and read on the event thread: dirty makes paintComponent start
	 * a render, raiseOverlay makes it bring the value bar to the front once, and each finished
	 * render clears stale.
	 */
	public volatile boolean raiseOverlay, dirty, stale;
	volatile boolean rendering;
	public BufferedImage buffer;
	public Graphics2D bufferGraphics;
	public int scrollX, scrollY;
	public Rectangle contentBounds;
	public NoteMarker marker;

	public PianoRollPanel(final JLayeredPane layers, final ValueBar o, final Preferences2 p, final MessageListener l)  {
		setBackground(Color.black);
		rendering = false;
		playing = false;
		stale = false;
		buffer = null;
		bufferGraphics = null;
		scrollX = 0;
		scrollY = 0;
		contentBounds = new Rectangle(0, 0, 0, 0);
		dirty = true;
		marker = null;
		final MidiSequenceDoc s = new MidiSequenceDoc("../orange/default.mid", p);

		player = s;
		this.layers = layers;
		overlay = o;
		raiseOverlay = false;
	}

	/**
	 * Renders a buffer three times the size of the visible area, centred on it.
	 */
	public final void run()  {
		Rectangle bc = getBounds();
		final Rectangle clip = getVisibleRect();
		int w = clip.width *3;
		int h = clip.height *3;

		// A hidden or zero-sized view leaves no buffer and marks it dirty, so a later paint asks
		// for a render again.
		if (w == 0 || h == 0) {
			synchronized (this) {
				contentBounds.setBounds(0,0,0,0);
				dirty = true;
				rendering = false;
				buffer = null;
			}
			return;
		}

		// Origin one view width to the left of and one height above the view, clamped at 0: clip.x
		// 1000 with width 400 gives 600, while clip.x 100 gives 0.
		final int scrollX = Math.max(0, clip.x - clip.width);
		final int scrollY = Math.max(0, clip.y - clip.height);
		final BufferedImage img = (BufferedImage) createImage(w, h);

		if (img == null) {
			synchronized (this) {
				dirty = true;
				rendering = false;
				buffer = null;
			}
			return;
		}

		bufferGraphics = (Graphics2D) img.getGraphics();
		bufferGraphics.setColor(ColorPalette.getBlackInk());
		bufferGraphics.fillRect(0, 0, bc.width, bc.height);
		bufferGraphics.setColor(ColorPalette.getSlate());

		if (Settings2.noteRowHeight > 2) {
			double r = 0;

			while (r < scrollY) r += Settings2.noteRowHeight;

			while (r-scrollY < h) {
				if (r-scrollY > 0 && r >= clip.y-clip.height) {
					bufferGraphics.drawLine(0, (int) r-scrollY, w, (int) r-scrollY);
				}

				r += Settings2.noteRowHeight;
			}
		}
		if (Settings2.gridSpacing > 2) {
			double r = 0;

			while (r < scrollX) r += Settings2.gridSpacing;

			while (r-scrollX < w) {
				if (r-scrollX > 0 && r >= clip.x-clip.width) {
					bufferGraphics.drawLine((int) r-scrollX, 0, (int) r-scrollX, h);
				}

				r += Settings2.gridSpacing;
			}
		}

		// Panel x bounds divided by the pixels-per-second scale; the document receives them with
		// the visible area and the buffer origin.
		final double fsX = bc.x / Settings2.midiPixelsPerSecond;
		final double feX = (bc.x+bc.width) / Settings2.midiPixelsPerSecond;
		if (player != null) player.paint(bufferGraphics, getVisibleRect(), fsX, feX, scrollX, scrollY);
		// Image, origin and bounds change in one locked block, and paintComponent reads them under
		// the same lock, so it never pairs a new image with an old origin.
		synchronized (this) {
			buffer = img;
			this.scrollX = scrollX;
			this.scrollY = scrollY;
			contentBounds.setBounds(scrollX, scrollY, w, h);
			stale = false;
			rendering = false;
			dirty = false;
			raiseOverlay = true;
		}
		repaint();
	}

	/** Reads a MIDI file into a new document; false (the document stays) when it holds no sequence. */
	public final boolean loadSong(final String file, final Preferences2 p)  {
		final MidiSequenceDoc s = new MidiSequenceDoc(file, p);
		if (s.sequence == null) {
			JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot open the file", "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		player = s;

		revalidate();
		repaint();
		return true;
	}

	/**
	 * Checking and setting the flag under the lock allows one render thread at a time; after the
	 * start, only run clears it.
	 */
	public final synchronized void startRendering()  {
		if (rendering) return;
		rendering = true;

		final Thread renderer = new Thread(this);
		renderer.setPriority(Thread.MIN_PRIORITY);
		renderer.start();
	}

	public final void paintComponent(final Graphics g)  {
		super.paintComponent(g);
		final Rectangle bc = getBounds();
		g.setColor(ColorPalette.getBlackInk());
		g.fillRect(0, 0, bc.width, bc.height);
		g.setColor(ColorPalette.getSlate());

		// plain grid while the buffer is missing or being rendered
		if (dirty || rendering) {
			if (Settings2.noteRowHeight > 2) for (double j = 0; j < bc.height; j += Settings2.noteRowHeight) {
				g.drawLine(0, (int) j, bc.width, (int) j);
			}
			if (Settings2.gridSpacing > 2) for (double j = 0; j < bc.width; j += Settings2.gridSpacing) {
				g.drawLine((int) j, 0, (int) j, bc.height);
			}
		}

		// Clearing dirty before the call stops the following paints from asking again; run sets it
		// back only when it cannot build an image.
		if (dirty) {
			dirty = false;
			startRendering();
		}

		synchronized (this) {
			if (!rendering && buffer != null) {
				g.drawImage(buffer, scrollX, scrollY, this);

				if (raiseOverlay)  {
					layers.moveToFront(overlay);
					raiseOverlay = false;
				}
			}
		}

		if (marker != null) marker.paintComponent(g);
	}

	/**
	 * Brightens or darkens the buffered columns between the old and the new position.
	 */
	public final synchronized void repaintRange(int l, int newX, int r)  {
		// Positions become buffer columns clamped to 0..width; e.g. contentBounds.x 600 with l
		// 700, newX 900 and r 1000 gives xi 100, x 300 and xf 400, so the first branch brightens
		// columns 300 to 400.
		int xi = Math.min(Math.max(l-contentBounds.x, 0), contentBounds.width);
		int x = Math.min(Math.max(newX-contentBounds.x, 0), contentBounds.width);
		int xf = Math.min(Math.max(r-contentBounds.x, 0), contentBounds.width);

		if (xf >= x && x >= xi) {
			final Rectangle c = new Rectangle(x, 0, xf - x, contentBounds.height);
			ColorPalette.brightenRegion(buffer, c);

		} else if (xf >= x && x < xi)  {
			if (xf >= xi) {
				final Rectangle p = new Rectangle(x, 0, xi - x, contentBounds.height);
				ColorPalette.darkenRegion(buffer, p);

				final Rectangle c = new Rectangle(xi, 0, xf - xi, contentBounds.height);
				ColorPalette.brightenRegion(buffer, c);

			} else {
				final Rectangle p = new Rectangle(x, 0, xf - x, contentBounds.height);
				ColorPalette.darkenRegion(buffer, p);

			}
		} else if (xf < x && x >= xi)  {
			if (xf >= xi) {
				final Rectangle p = new Rectangle(xf, 0, x - xf, contentBounds.height);
				ColorPalette.darkenRegion(buffer, p);

			} else {
				final Rectangle p = new Rectangle(xi, 0, x - xi, contentBounds.height);
				ColorPalette.darkenRegion(buffer, p);

				final Rectangle c = new Rectangle(xf, 0, xi - xf, contentBounds.height);
				ColorPalette.brightenRegion(buffer, c);

			}
		} else {
			final Rectangle c = new Rectangle(xf, 0, x - xf, contentBounds.height);
			ColorPalette.brightenRegion(buffer, c);

		}
		repaint();
	}

	/**
	 * The stream holds a flag for the document, then its state when present, then the value bar
	 * state; load reads them in the same order.
	 */
	public final boolean save(final ObjectOutputStream out)  {
		try {
			if (player == null) out.writeBoolean(false);
			else {
				out.writeBoolean(true);
				if (!player.saveState(out)) return false;
			}

			if (!overlay.writeState(out)) return false;
		} catch (final IOException e) {
			return false;
		}
		return true;
	}

	public final boolean load(final ObjectInputStream in, final Preferences2 p) {
		try {
			final boolean hadPlayer = in.readBoolean();

			if (hadPlayer) {
				// State is restored onto a document first built from the default file; when the
				// flag is false, the current document stays.
				player = new MidiSequenceDoc("../orange/default.mid", p);
				if (!player.restoreState(in, p)) return false;
			}
			if (!overlay.readState(in)) return false;
		} catch (final IOException e) {
			return false;
		}
		return true;
	}

	public final void addEvent(final MidiEvent e, final int trackIndex) {
		if (player == null) return;
		player.addEvent(e, trackIndex);
		startRendering();
	}
}
