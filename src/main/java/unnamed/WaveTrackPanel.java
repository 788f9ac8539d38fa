/*
 * Holds one track's audio clips as child components on a layered pane, along with four
 * colour-coded envelope panels that sit above them. Clips are kept in the waves vector and also
 * added as Swing children, so every add or remove updates both and then stretches each envelope's
 * last point to the longest clip length. Selections are stored in pixels in selectionStart and
 * selectionEnd and drawn in three places: straight onto the panel while dragging, and again in
 * paintComponent so they survive repaints. Envelope editing goes through static fields shared by
 * every panel: clearEnvelopeSelection resets them, selectEnvelopePoint fills them, and
 * dragEnvelopePoint moves the chosen points.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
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
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;

public class WaveTrackPanel extends JLayeredPane
{
	 /**
	  * Raw vector of TrackView clips. It must stay in step with the pane's children, because the
	  * painting loops walk this vector while layout walks the components.
	  */
	 public Vector	waves;
	 public TrackView selectedWave = null;
	 public boolean	darkMode = false;
	 /**
	  * Selection bounds in panel pixels, not seconds; paintComponent clamps them to the panel
	  * width when it redraws.
	  */
	 public int selectionStart;
	 public int selectionEnd;
	 public boolean yellowEnabled, blueEnabled, redEnabled, greenEnabled;
	 public CurvePanel yellowEnvelope, blueEnvelope, redEnvelope, greenEnvelope;
	 /**
	  * Static, so they are shared by every instance, and each constructor call resets them to
	  * null.
	  */
	 static CurvePoint leftPoint, rightPoint;
	 static CurvePanel activeEnvelope;
	 boolean painting;
	 public Track2 host;
	 static double lastValue=0;

	/**
	 * Builds the four envelope panels and adds them as children. All four share the mouse
	 * listeners m and mm, and each has its enabled flag false, so load decides later which ones to
	 * show.
	 */
	public WaveTrackPanel(MouseListener m, MouseMotionListener mm, Track2 host)
	{
		 waves = new Vector(0);
		 setLayout(new TrackLayout2(this));
		 setOpaque(true);
		 setBackground(ColorPalette.getNearBlack());

		 javax.swing.border.Border lowered = BorderFactory.createLoweredBevelBorder();	
		setBorder(lowered);
		selectionStart = 0;
		selectionEnd = 0;

		yellowEnvelope = new CurvePanel();
		yellowEnvelope.color = Color.yellow;
		yellowEnvelope.addMouseListener(m);
		yellowEnvelope.addMouseMotionListener(mm);
		yellowEnvelope.mode = 0;
		add(yellowEnvelope);
		yellowEnabled = false;

		blueEnvelope = new CurvePanel();
		blueEnvelope.color = Color.blue;
		blueEnvelope.addMouseListener(m);
		blueEnvelope.addMouseMotionListener(mm);
		blueEnvelope.mode = 1;
		add(blueEnvelope);
		blueEnabled = false;

		redEnvelope = new CurvePanel();
		redEnvelope.color = Color.red;
		redEnvelope.addMouseListener(m);
		redEnvelope.addMouseMotionListener(mm);
		redEnvelope.mode = 2;
		add(redEnvelope);
		redEnabled = false;

		greenEnvelope = new CurvePanel();
		greenEnvelope.color = Color.green;
		greenEnvelope.addMouseListener(m);
		greenEnvelope.addMouseMotionListener(mm);
		greenEnvelope.mode = 2;
		add(greenEnvelope);
		greenEnabled = false;

		leftPoint = null;
		rightPoint = null;
		activeEnvelope = null;
		painting = false;
		this.host = host;
	}
	/**
	 * Returns null rather than throwing when the index is outside 0 to size-1.
	 */
	public final TrackView getWave(int i)
	{
		 if ((i < 0) || (i >= waves.size()))
		  return(null);
		return((TrackView) waves.get(i));
	}
	public final int getWaveCount()
	{
		return (waves.size());
	}
	/**
	 * Changes the background only when the flag actually flips, so calling it again with the same
	 * value does nothing.
	 */
	public final void setDarkMode(boolean dark)
	{
		if (dark != darkMode)
		{
			darkMode = dark;
			if (darkMode)
			setBackground(ColorPalette.getCharcoal());
			else
			setBackground(ColorPalette.getNearBlack());
		}
	}

	public final boolean isHostArmed()
	{
		return(host.modified);
	}

	public final Track2 getHost()
	{
		return(host);
	}

	/**
	 * Writes the clip count, each clip's own state, then five booleans in a fixed order that load
	 * reads back the same way. Returns false as soon as any clip fails to write or an IOException
	 * occurs, which can leave the stream partly written.
	 */
	public final boolean save (ObjectOutputStream output, File projectDir)
	{
		int a;

		try
		{
			output.writeInt(waves.size());

			for (a=0;a<waves.size();a++)
			{
				if (((TrackView) waves.get(a)).writeState(output, projectDir) != true)
				return (false);
			}
			output.writeBoolean(darkMode);
			output.writeBoolean(yellowEnabled);
			output.writeBoolean(blueEnabled);
			output.writeBoolean(redEnabled);
			output.writeBoolean(greenEnabled);
		}
		catch	(IOException e)
		{
			return (false);
		}
		return (true);
	}

	/**
	 * Reads the layout written by save. The listener arrays need at least two mouse listeners and
	 * one motion listener. Clips whose audioFile comes back null are read, so the stream stays
	 * aligned, but are left out of the track. On an IOException, clips already added stay in
	 * place.
	 */
	public final boolean load(	ObjectInputStream input, Preferences2 preferences,
								File projectDir, MouseListener m[], MouseMotionListener mm[], 
								float zoom, int maxSize)
	{
		int a, b, n;
		TrackView newWave;

		try
		{
			n = input.readInt();

			for (a=0;a<n;a++)
			{
				newWave = new TrackView((byte) 0);
				if (newWave.readState(input,	projectDir, 
												preferences, zoom, 
												maxSize, true, (byte) 0)!= true)
				return(false);
				if (newWave.audioFile != null)
				{
					for (b=0;b<2;b++)
					newWave.addMouseListener(m[b]);
					for (b=0;b<1;b++)
					newWave.addMouseMotionListener(mm[b]);

					waves.add(newWave);
					add	(newWave);
					host.addWaveform(newWave.audioFile);
					newWave.startRedraw();
				}
			}
			// These five flags must be read after every clip record, in the same order save writes
			// them.
			darkMode = input.readBoolean();
			yellowEnabled = input.readBoolean();
			blueEnabled = input.readBoolean();
			redEnabled = input.readBoolean();
			greenEnabled = input.readBoolean();
			if (darkMode)
			setBackground(ColorPalette.getCharcoal());
			else
			setBackground(Color.black);
		}
		catch	(IOException e)
		{
			return(false);
		}

		yellowEnvelope.color = Color.yellow;
		blueEnvelope.color = Color.blue;
		redEnvelope.color = Color.red;
		greenEnvelope.color = Color.green;
		// Stretches each envelope to the longest clip length. Yellow and blue are expected to
		// always have points, while red and green are checked for null.
		yellowEnvelope.points.setLastValue(getMaxWaveDuration());
		blueEnvelope.points.setLastValue(getMaxWaveDuration());
		if (redEnvelope.points != null)
			redEnvelope.points.setLastValue(getMaxWaveDuration());
		if (greenEnvelope.points != null)
			greenEnvelope.points.setLastValue(getMaxWaveDuration());
		if (yellowEnabled)
		yellowEnvelope.setVisible(true);
		if (blueEnabled)
		blueEnvelope.setVisible(true);
		if (redEnabled)
			redEnvelope.setVisible(true);
		if (greenEnabled)
		greenEnvelope.setVisible(true);
		// Envelopes made visible above have to be brought in front of the clips that were just
		// added.
		raiseEnvelopes();
		return(true);
	}

	public final void setPlaybackEnabled(boolean b)
	{
		 int a;

		 host.exhausted = b;
		for (a=0;a<waves.size();a++)
		 ((TrackView) waves.get(a)).setSolo(b);
	}

	 /**
	  * Returns the earliest start time among the clips, not a duration, or 0 when there are none.
	  * The loop starts again at index 0, which has no effect on the minimum.
	  */
	 public final double getMinWaveDuration()
	{
		 int a;
		 double min;
		 if (waves.size() <= 0)
		  return (0);
		 if (waves.get(0) == null)
		  return (0);
		 min = ((TrackView) waves.get(0)).getStartTime();
		 for (a=0;a<waves.size();a++)
		  min = Math.min (min, ((TrackView) waves.get(a)).getStartTime());
		 return (min);
	}
	 /**
	  * Places every visible child at the same top inset y. A clip's x and width come from its
	  * selection start and its duration times wavePixelsPerSecond, with a minimum width of 2. For
	  * example, if wavePixelsPerSecond were 100, a clip starting at 2.5 s and lasting 1.2 s would
	  * get x 250 and width 120.
	  */
	 public final void layoutWaves()
	{
		 int W, a, sy;
		 Component b;
		 Insets insets;
		 insets = getInsets();
		 W = getComponentCount();
		 sy = insets.top;
		 for (a=0;a<W;a++)
		 {
		  b = getComponent(a);
		  if (b.isVisible())
		  {
				// The check uses getClass equality, so subclasses of TrackView or JLabel fall
				// through to the CurvePanel cast.
				if (b.getClass() == TrackView.class)
					b.setBounds ((int) (((TrackView) b).getSelectionStart() * Settings2.wavePixelsPerSecond),
								sy,
						Math.max(2, (int) (((TrackView) b).getDuration() * Settings2.wavePixelsPerSecond)),
						Settings2.trackHeight-insets.top-insets.bottom);
				else if (b.getClass() == JLabel.class)
					b.setBounds (5, 5, 40, 20);
				else
				{
	    		// Envelopes with no points keep their old bounds. The others span from 0 to their
	    		// last value converted to pixels, at the full track height, without the insets
	    		// subtracted.
	    		if (((CurvePanel) b).points != null)
					b.setBounds	(0, sy,
					Math.max(2, (int) (((CurvePanel) b).points.lastValue() * Settings2.wavePixelsPerSecond)),
					Settings2.trackHeight);
	 			}
	   }
	  }
	  revalidate();
	  repaint();
	  // Each clip is asked to redraw after its bounds change, so its drawing matches the new
	  // width.
	  for (a=0;a<waves.size();a++)
			((TrackView) waves.get(a)).startRedraw();
	}
	/**
	 * Longest total length of any clip, ignoring start offsets. Returns 0.0 for an empty track,
	 * which is then passed on to each envelope's setLastValue.
	 */
	public final double getMaxWaveDuration()
	{
		double max = 0.0;
		int a;

		for (a=0;a<waves.size();a++)
		max = Math.max (max, ((TrackView) waves.get(a)).getTotalLength());
		return (max);
	 }
	 /**
	  * Adds the clip to both the vector and the pane, then does the same envelope stretch and
	  * raise as load.
	  */
	 public final void addWave(TrackView w)
	{
		 waves.add(w);
		 add (w);
		 yellowEnvelope.points.setLastValue(getMaxWaveDuration());
		 blueEnvelope.points.setLastValue(getMaxWaveDuration());
		if (redEnvelope.points != null)
			redEnvelope.points.setLastValue(getMaxWaveDuration());
		if (greenEnvelope.points != null)
			greenEnvelope.points.setLastValue(getMaxWaveDuration());
		 raiseEnvelopes();
		 revalidate();
		 repaint();
	}
	/**
	 * Removes only the first entry that is the same object (an == test, not equals). If the clip
	 * is absent, nothing changes, including the envelopes.
	 */
	public final void removeWave(TrackView w)
	{
		 int a;
		for (a=0;a<waves.size();a++)
		{
		  if (waves.get(a) == w)
		  {
		   waves.remove(a);
		   remove(w);
			yellowEnvelope.points.setLastValue(getMaxWaveDuration());
			blueEnvelope.points.setLastValue(getMaxWaveDuration());
			if (redEnvelope.points != null)
				redEnvelope.points.setLastValue(getMaxWaveDuration());
			if (greenEnvelope.points != null)
				greenEnvelope.points.setLastValue(getMaxWaveDuration());
			raiseEnvelopes();
			revalidate();
			repaint();
			return;
		 }
		}
	}
	/**
	 * Lets the user pick an audio file and adds it as a new clip starting at moveTime seconds.
	 * Returns null if the dialog is cancelled or the file fails to open; a clip that fails to open
	 * is never added. The listener arrays need at least two and one entries.
	 */
	public final TrackView importWave(	double moveTime, MouseListener m[], MouseMotionListener mm[],
											Preferences2 preferences,
											float zoom, int maxSize)
	{
		 JFileChooser fc;
		 int ret, b;
		 File audioFile;
		 TrackView newWave;

		 fc = new JFileChooser (new File (preferences.projectDir));
		 fc.setAcceptAllFileFilterUsed (false);
		 fc.addChoosableFileFilter (new WavFileFilter());
		 fc.setAcceptAllFileFilterUsed (true);
		 ret = fc.showOpenDialog	(CurvePoint.frame);
		 if (ret == JFileChooser.APPROVE_OPTION)
		 {
			audioFile = fc.getSelectedFile();
			newWave = new TrackView((byte) 0);
			for (b=0;b<2;b++)
			newWave.addMouseListener(m[b]);
			for (b=0;b<1;b++)
			newWave.addMouseMotionListener(mm[b]);
			if (newWave.openAudioFile (audioFile, zoom, maxSize) != true)
			{
			 JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot open wave file.", "Error",
															JOptionPane.ERROR_MESSAGE);
			 return (null);
			}
			// The stored pixel selection is shifted left by the start offset so it becomes
			// relative to the clip. For example, with a selection of 300 to 500 px, a moveTime of
			// 2 s and 100 pixels per second, the clip gets 100 to 300.
			newWave.setSelectionBounds (
				(int) (selectionStart - moveTime*Settings2.wavePixelsPerSecond),
				(int) (selectionEnd - moveTime*Settings2.wavePixelsPerSecond));
			newWave.setTrackName	(new File (newWave.audioFile.path).getName());
			newWave.setStartTime	(moveTime);
			waves.add(newWave);
			add(newWave);
			host.addWaveform(newWave.audioFile);
			yellowEnvelope.points.setLastValue(getMaxWaveDuration());
			blueEnvelope.points.setLastValue(getMaxWaveDuration());
			if (redEnvelope.points != null)
				redEnvelope.points.setLastValue(getMaxWaveDuration());
			if (greenEnvelope.points != null)
				greenEnvelope.points.setLastValue(getMaxWaveDuration());
			// Each host effect's volume and pitch envelopes are also stretched to the new longest
			// length; every entry must be a BasicTrack.
			for (b=0;b<host.effects.size();b++)
			{
				((BasicTrack)host.effects.get(b)).getVolumeEnvelope().setLastValue(getMaxWaveDuration());
				((BasicTrack)host.effects.get(b)).getPitchEnvelope().setLastValue(getMaxWaveDuration());
			}
			raiseEnvelopes();
			revalidate();
			repaint();
			// The next import dialog opens in the folder of this file.
			preferences.projectDir = audioFile.getParent();
			return(newWave);
		  }
		 return (null);
	}

	 /**
	  * Draws a selection change directly with getGraphics while dragging. begin is the anchor,
	  * middle the previous drag position, and end the new one. Newly covered ground between middle
	  * and end gets the selection colour, and ground that has been given up is filled with the
	  * plain colour. For example, with begin 100, middle 200 and end 150, the range 150 to 200 is
	  * repainted plain and r stays null.
	  */
	 public final void paintCutRange(int begin, int middle, int end)
	{
		int b;
		Graphics g;
		Rectangle r, nonIntersectedLeft;
		Rectangle window;
		window = getBounds();
		// All three positions are clamped to 0 to the panel width, so a drag outside the panel
		// paints only up to the edge.
		begin = Math.min (Math.max (begin, 0), window.width);
		middle = Math.min (Math.max (middle, 0), window.width);
		end = Math.min (Math.max (end, 0), window.width);
		g = (Graphics2D) getGraphics();
		r = null;
		nonIntersectedLeft = null;
		// The four branches cover the orders of the three positions. When end crosses back over
		// begin, one call both clears the old side (nonIntersectedLeft) and fills the new side
		// (r).
		if ((end >= middle) && (middle >= begin))
			r = new Rectangle (middle, 0, end-middle, window.height);
		else if ((end >= middle) && (middle < begin))
		{
			if (end >= begin)
			{
				nonIntersectedLeft = new Rectangle (middle, 0, begin-middle, window.height);
				r = new Rectangle (begin, 0, end-begin, window.height);
			}
			else
				nonIntersectedLeft = new Rectangle (middle, 0, end-middle, window.height);
		}
		else if ((end < middle) && (middle >= begin))
		{
			if (end >= begin)
				nonIntersectedLeft = new Rectangle (end, 0, middle-end, window.height);
			else
			{
				nonIntersectedLeft = new Rectangle (begin, 0, middle-begin, window.height);
				r = new Rectangle (end, 0, begin-end, window.height);
			}
		}
		else
			r = new Rectangle (end, 0, middle-end, window.height);
		// Only the parts of r to the left and right of the clips are filled. For example, r
		// spanning 100 to 300 with one clip at 150 to 250 leaves fills at 100 to 150 and 250 to
		// 300.
		if(r!=null)
		{
			if (darkMode)
				g.setColor(new Color(65, 65, 85));
			else
				g.setColor(new Color(25, 25, 45));
			Rectangle leftRemainder, rightRemainder;
			Rectangle leftIntersection;
			leftRemainder = new Rectangle (r);
			rightRemainder = new Rectangle (r);
			// leftRemainder keeps shrinking to the gap before a clip that starts inside r.
			// rightRemainder is moved to start after the end of each overlapping clip, in vector
			// order.
			for (b=0;b<waves.size();b++)
			{
				Rectangle sprite;
				sprite = getWave(b).getBounds();
				leftIntersection = sprite.intersection(r);
				if (leftIntersection.width > 0)
				{
					if (leftIntersection.x > leftRemainder.x)
						leftRemainder.setBounds	(	leftRemainder.x, leftRemainder.y,
										Math.max ( 0, Math.min(leftIntersection.x - leftRemainder.x,
										leftRemainder.width )),
										leftRemainder.height);
					if (leftIntersection.x + leftIntersection.width <
						rightRemainder.x + rightRemainder.width)
						rightRemainder.setBounds	(	leftIntersection.x + leftIntersection.width,
										rightRemainder.y,
										Math.max (
											0, Math.min (
												(rightRemainder.x + rightRemainder.width) -
												(leftIntersection.x + leftIntersection.width),
												rightRemainder.width
												)
										),
										rightRemainder.height);
				}
			}
			if (leftRemainder.width > 0)
				g.fillRect (leftRemainder.x, leftRemainder.y, leftRemainder.width,
					leftRemainder.height);
			if (rightRemainder.width > 0)
				g.fillRect (rightRemainder.x, rightRemainder.y, rightRemainder.width,
					rightRemainder.height);
		}
		// The given-up range is trimmed around the clips in the same way, then filled with the
		// unselected colour.
		if (nonIntersectedLeft != null)
		{
			if (darkMode)
				g.setColor(new Color(40, 40, 40));
			else
				g.setColor(Color.black);
			Rectangle leftRemainder, rightRemainder;
			Rectangle leftIntersection;
			leftRemainder = new Rectangle (nonIntersectedLeft);
			rightRemainder = new Rectangle (nonIntersectedLeft);
			for (b=0;b<waves.size();b++)
			{
				Rectangle sprite;
				sprite = getWave(b).getBounds();
				leftIntersection = sprite.intersection(nonIntersectedLeft);
				if (leftIntersection.width > 0)
				{
					if (leftIntersection.x > leftRemainder.x)
						leftRemainder.setBounds	(	leftRemainder.x, leftRemainder.y,
										Math.max ( 0, Math.min(leftIntersection.x - leftRemainder.x,
										leftRemainder.width )),
										leftRemainder.height);

					if (leftIntersection.x + leftIntersection.width <
						rightRemainder.x + rightRemainder.width)
						rightRemainder.setBounds	(	leftIntersection.x + leftIntersection.width,
										rightRemainder.y,
										Math.max (
											0, Math.min (
												(rightRemainder.x + rightRemainder.width) -
												(leftIntersection.x + leftIntersection.width),
												rightRemainder.width
												)
										),
										rightRemainder.height);
				}
			}
			if (leftRemainder.width > 0)
				g.fillRect (leftRemainder.x, leftRemainder.y, leftRemainder.width,
					leftRemainder.height);
			if (rightRemainder.width > 0)
				g.fillRect (rightRemainder.x, rightRemainder.y, rightRemainder.width,
					rightRemainder.height);
		}
		// Records begin and middle, not end, as the selection that paintComponent will draw next
		// time.
		selectionStart = begin;
		selectionEnd = middle;
	}

	/**
	 * Clears the stored selection and fills the range between begin and end, trimmed around the
	 * clips the same way, with the unselected colour. After this, paintComponent no longer redraws
	 * any selection.
	 */
	public final void paintSelectionRange(int begin, int end)
	{
		int b;
		Graphics g;
		Rectangle r;
		Rectangle window;

		selectionEnd = 0;
		selectionStart = 0;
		window = getBounds();
		begin = Math.min (Math.max (begin, 0), window.width);
		end = Math.min (Math.max (end, 0), window.width);
		g = (Graphics2D) getGraphics();
		// Accepts begin and end in either order.
		if (end >= begin)
			r = new Rectangle (begin, 0, end-begin, window.height);
		else
			r = new Rectangle (end, 0, begin-end, window.height);
		if (darkMode)
			g.setColor(new Color(40, 40, 40));
		else
			g.setColor(Color.black);
		Rectangle leftRemainder, rightRemainder;
		Rectangle leftIntersection;
		leftRemainder = new Rectangle (r);
		rightRemainder = new Rectangle (r);
		for (b=0;b<waves.size();b++)
		{
			Rectangle sprite;
			sprite = getWave(b).getBounds();
			leftIntersection = sprite.intersection(r);
			if (leftIntersection.width > 0)
			{
				if (leftIntersection.x > leftRemainder.x)
					leftRemainder.setBounds	(	leftRemainder.x, leftRemainder.y,
									Math.max ( 0, Math.min(leftIntersection.x - leftRemainder.x,
									leftRemainder.width )),
									leftRemainder.height);
				if (leftIntersection.x + leftIntersection.width <
					rightRemainder.x + rightRemainder.width)
					rightRemainder.setBounds	(	leftIntersection.x + leftIntersection.width,
									rightRemainder.y,
									Math.max (
										0, Math.min (
											(rightRemainder.x + rightRemainder.width) -
											(leftIntersection.x + leftIntersection.width),
											rightRemainder.width
											)
									),
									rightRemainder.height);
			}
		}
		if (leftRemainder.width > 0)
			g.fillRect (leftRemainder.x, leftRemainder.y, leftRemainder.width,
				leftRemainder.height);
		if (rightRemainder.width > 0)
			g.fillRect (rightRemainder.x, rightRemainder.y, rightRemainder.width,
				rightRemainder.height);
	}

	/**
	 * After the normal background paint, redraws the stored selection so it survives repaints.
	 * painting is true only while this method runs. A zero-width selection (start equal to end)
	 * returns right after the background paint.
	 */
	@Override
	public void paintComponent (Graphics g)
	{
		painting = true;
		super.paintComponent (g);
		if (selectionStart == selectionEnd)
		{
			painting = false;
			return;
		}
		Rectangle window;
		Rectangle r;
		window = getBounds();
		// The clamping writes back into the fields, so the stored selection never extends past the
		// panel edge after a paint.
		selectionStart = Math.min (Math.max (selectionStart, 0), window.width);
		selectionEnd = Math.min (Math.max (selectionEnd, 0), window.width);
		if (selectionEnd >= selectionStart)
			r = new Rectangle (selectionStart, 0, selectionEnd-selectionStart,
				window.height);
		else
			r = new Rectangle (selectionEnd, 0, selectionStart-selectionEnd,
				window.height);
		if (darkMode)
			g.setColor(new Color(65, 65, 85));
		else
			g.setColor(new Color(25, 25, 45));
		Rectangle leftRemainder, rightRemainder;
		Rectangle leftIntersection;
		leftRemainder = new Rectangle (r);
		rightRemainder = new Rectangle (r);
		for (int b=0;b<waves.size();b++)
		{
			Rectangle sprite;
			sprite = getWave(b).getBounds();
			leftIntersection = sprite.intersection(r);
			if (leftIntersection.width > 0)
			{
				if (leftIntersection.x > leftRemainder.x)
					leftRemainder.setBounds	(	leftRemainder.x, leftRemainder.y,
									Math.max ( 0, Math.min(leftIntersection.x - leftRemainder.x,
									leftRemainder.width )),
									leftRemainder.height);
				if (leftIntersection.x + leftIntersection.width <
					rightRemainder.x + rightRemainder.width)
					rightRemainder.setBounds	(	leftIntersection.x + leftIntersection.width,
									rightRemainder.y,
									Math.max (
										0, Math.min (
											(rightRemainder.x + rightRemainder.width) -
											(leftIntersection.x + leftIntersection.width),
											rightRemainder.width
											)
									),
									rightRemainder.height);
			}
		}
		if (leftRemainder.width > 0)
			g.fillRect (leftRemainder.x, leftRemainder.y, leftRemainder.width,
				leftRemainder.height);
		if (rightRemainder.width > 0)
			g.fillRect (rightRemainder.x, rightRemainder.y, rightRemainder.width,
				rightRemainder.height);
		painting = false;
	}
	public final void cutWave(int begin, int end, MouseListener m[], MouseMotionListener mm[])
	{
		double relativeBegin, relativeEnd;
		int a, b;
		TrackView newTrack;
		Vector undoStack;

		// Converts the pixel range to seconds. It then acts on at most one highlighted clip, the
		// first one the range overlaps, and records undo commands for it.
		relativeBegin = begin / Settings2.wavePixelsPerSecond;
		relativeEnd = end / Settings2.wavePixelsPerSecond;
		undoStack = new Vector(0);
		for (a=0;a<waves.size();a++)
		{
			TrackView wave = getWave(a);
			if (wave.highlighted)
			{
				// Ranges that lie wholly before or after this clip's selection skip to the next
				// clip.
				if (relativeBegin > wave.getSelectionEnd())
					continue;
				if (relativeEnd < wave.getSelectionStart())
					continue;
				// The range covers the clip's start, or the clip's end (in the next case), so the
				// clip is trimmed in place with resizeSelection and its old start and duration are
				// saved for undo.
				if ((relativeEnd < wave.getSelectionEnd()) &&
					(relativeBegin <= wave.getSelectionStart()))
				{
					MoveClipCommand change = new MoveClipCommand(this);
					change.clip = wave;
					change.deleting = false;
					change.oldTime = wave.getSelectionStart();
					change.oldTrack = wave.getDuration();
					undoStack.add(change);
					wave.resizeSelection(relativeBegin, relativeEnd, false);
					break;
				}
				if ((relativeBegin > wave.getSelectionStart()) &&
					(relativeEnd >= wave.getSelectionEnd()))
				{
					MoveClipCommand change = new MoveClipCommand(this);
					change.clip = wave;
					change.deleting = false;
					change.oldTime = wave.getSelectionStart();
					change.oldTrack = wave.getDuration();
					undoStack.add(change);
					wave.resizeSelection(relativeBegin, relativeEnd, false);
					break;
				}
				// Cut lies inside the clip: split it into two clips around the cut
				if ((relativeBegin > wave.getSelectionStart()) &&
					(relativeEnd < wave.getSelectionEnd()))
				{
					MoveClipCommand change = new MoveClipCommand(this);
					change.clip = wave;
					change.deleting = false;
					change.oldTime = wave.getSelectionStart();
					change.oldTrack = wave.getDuration();
					undoStack.add(change);
					// The copy reopens the file from its path with -1 for zoom and size, instead
					// of sharing the original's audio object.
					newTrack = new TrackView((byte) 0);
					newTrack.setTrackName	(new File (wave.audioFile.path).getName());
					for (b=0;b<2;b++)
					newTrack.addMouseListener(m[b]);
					for (b=0;b<1;b++)
					newTrack.addMouseMotionListener(mm[b]);
					if (newTrack.openAudioFile(new File(wave.audioFile.path),
						-1, -1) == false)
					{
						JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot open wave file.", "Error",
							JOptionPane.ERROR_MESSAGE);
						return;
					}
					// The copy takes on the original's timing before either one is resized. Its
					// undo entry has deleting set, so undo can remove it.
					newTrack.setStartTime (wave.getStartTime());
					newTrack.setOffsetPosition (wave.getSelectionStart(), false);
					newTrack.audioFile.setSelectionLength (wave.getDuration());
					waves.add(newTrack);
					add(newTrack);
					host.addWaveform(newTrack.audioFile);
					wave.resizeSelection (relativeBegin, wave.getTotalLength(), false);
					newTrack.resizeSelection (newTrack.getSelectionStart(), relativeEnd,
						false);
					change = new MoveClipCommand(this);
					change.clip = newTrack;
					change.deleting = true;
					undoStack.add(change);
					break;
				}
			}
		}
		// All changes from this cut are stored as one undo step, and only if something actually
		// changed.
		if (undoStack.size() > 0)
		{
			Object undoList[] = new Object[undoStack.size()];
			for (a=0;a<undoList.length;a++)
				undoList[a] = undoStack.get(a);
			CurvePoint.undoManager.storeUndo(undoList, "Undo Cut Wave", (byte) 0, null);
		}
		yellowEnvelope.points.setLastValue(getMaxWaveDuration());
		blueEnvelope.points.setLastValue(getMaxWaveDuration());
		if (redEnvelope.points != null)
			redEnvelope.points.setLastValue(getMaxWaveDuration());
		if (greenEnvelope.points != null)
			greenEnvelope.points.setLastValue(getMaxWaveDuration());
		raiseEnvelopes();
		revalidate();
		repaint();
	}

	/**
	 * Brings each visible envelope that is a child of this pane to the front. Because they are
	 * handled yellow, blue, red, green, the green one ends up on top when several are shown.
	 */
	public final void raiseEnvelopes()
	{
		if ((yellowEnvelope != null) && (yellowEnvelope.isVisible()))
		{
			if (isAncestorOf(yellowEnvelope))
				moveToFront (yellowEnvelope);
		}
		if ((blueEnvelope != null) && (blueEnvelope.isVisible()))
		{
			if (isAncestorOf(blueEnvelope))
				moveToFront (blueEnvelope);
		}
		if ((redEnvelope != null) && (redEnvelope.isVisible()))
		{
			if (isAncestorOf(redEnvelope))
				moveToFront (redEnvelope);
		}
		if ((greenEnvelope != null) && (greenEnvelope.isVisible()))
		{
			if (isAncestorOf(greenEnvelope))
				moveToFront (greenEnvelope);
		}
	}
	/**
	 * Sets activeEnvelope to the last enabled envelope in yellow, blue, red, green order. If none
	 * is enabled, the static value from an earlier call stays. It snapshots that envelope for
	 * undo, then hit-tests the mouse x against each segment, and sets the output level from the
	 * mouse y.
	 */
	public final boolean selectEnvelopePoint (MouseEvent me)
	{
		int a;
		boolean changed=false;

		if (yellowEnabled)
			activeEnvelope = yellowEnvelope;
		if (blueEnabled)
			activeEnvelope = blueEnvelope;
		if (redEnabled)
			activeEnvelope = redEnvelope;
		if (greenEnabled)
			activeEnvelope = greenEnvelope;
		if (activeEnvelope != null)
		{
			Object undoList[] = new Object[1];
			undoList[0] = activeEnvelope;
			double value;
			int hit, x1, x2, mouseX;

			// The undo snapshot is stored before any point changes, even when the click turns out
			// to miss everything.
			CurvePoint.undoManager.storeUndo(undoList, "Undo Envelopes", (byte) 0, null);
			hit = 0;
			// Only the first segment hit counts. Later iterations do nothing once hit is set.
			for (a=0;a<activeEnvelope.points.size();a++)
			{
				if (hit != 0)
					continue;

				x1 = (int) (((CurvePoint)activeEnvelope.points.get(a)).inputStart *
					Settings2.wavePixelsPerSecond);
				x2 = (int) (((CurvePoint)activeEnvelope.points.get(a)).inputEnd *
					Settings2.wavePixelsPerSecond);
				mouseX = me.getX();
				// A click within 2 px of a segment's start grabs the boundary between it and the
				// previous segment. A click near the end grabs the boundary with the next segment.
				// At the first or last segment, only one side is set.
				if ((mouseX >= (x1-2)) && (mouseX <= (x1+2)))
				{
					if (a > 0)
						leftPoint = (CurvePoint)activeEnvelope.points.get(a-1);
					rightPoint = (CurvePoint)activeEnvelope.points.get(a);
					hit = 1;
				}

				else if ((mouseX >= (x2-2)) && (mouseX <= (x2+2)))
				{
					leftPoint = (CurvePoint)activeEnvelope.points.get(a);
					if (a < activeEnvelope.points.size()-1)
						rightPoint = (CurvePoint)activeEnvelope.points.get(a+1);
					hit = 1;
				}
				else if ((mouseX > x1+2) && (mouseX < x2-2))
				{
					// A click strictly inside a segment splits it at the mouse x. The new right
					// part takes over the old end time and end level.
					leftPoint = (CurvePoint)activeEnvelope.points.get(a);
					rightPoint = new CurvePoint();
					rightPoint.inputStart = me.getX() / Settings2.wavePixelsPerSecond;
					rightPoint.inputEnd = leftPoint.inputEnd;
					rightPoint.outputEnd = leftPoint.outputEnd;
					leftPoint.inputEnd = me.getX() / Settings2.wavePixelsPerSecond;
					activeEnvelope.points.insertElementAt (rightPoint, a+1);
					hit = 1;
				}
			}
			Rectangle r2;
			double temp;

			r2 = activeEnvelope.getBounds();
			// The y is clamped to the panel height, then mapped to a level. For example, with a
			// height of 100 and y of 25, mode 2 gives 0.75, and the other modes give (75-50)*2/100
			// = 0.5.
			temp = Math.min (Math.max (me.getY(), 0), r2.height);
			// Mode 2 envelopes range from 0 to 1, the others from -1 to 1
			if (activeEnvelope.mode == 2)
				value = (r2.height-temp) / r2.height;
			else
				value = ((double) (r2.height-temp) - ((double) r2.height)/2) * 2 / r2.height;
			if (leftPoint != null)
			{
				leftPoint.outputEnd = value;
				changed = true;
			}
			if (rightPoint != null)
			{
				rightPoint.outputStart = value;
				changed = true;
			}
		}
		if (changed)
		{
			activeEnvelope.revalidate();
			activeEnvelope.repaint();
		}
		return(changed);
	}
	/**
	 * Drops the shared envelope selection for every panel, so later drags move nothing until a new
	 * selection is made.
	 */
	public static void clearEnvelopeSelection()
	{
		activeEnvelope = null;
		rightPoint = null;
		leftPoint = null;
	}
	/**
	 * Moves the boundary picked by selectEnvelopePoint to the mouse position. activeEnvelope must
	 * be set whenever either point is set.
	 */
	public static boolean dragEnvelopePoint (MouseEvent me)
	{
		boolean changed=false;

		double value;
		// The mouse x converted to seconds. For the left point it is clamped between that point's
		// start and the right point's end, so a boundary cannot be dragged past either neighbour.
		value = (me.getX() / Settings2.wavePixelsPerSecond);
		if (leftPoint != null)
		{
			Rectangle r2;
			double temp;

			r2 = activeEnvelope.getBounds();
			temp = Math.min (Math.max (me.getY(), 0), r2.height);
			if (activeEnvelope.mode == 2)
				temp = (r2.height-temp) / r2.height;
			else
				temp = ((double) (r2.height-temp) - ((double) r2.height)/2) * 2 / r2.height;
			leftPoint.outputEnd = temp;
			value = Math.max (value, leftPoint.inputStart);
			if (rightPoint != null)
				value = Math.min (value, rightPoint.inputEnd);
			leftPoint.inputEnd = value;
			changed = true;
		}
		if (rightPoint != null)
		{
			Rectangle r2;
			double temp;

			r2 = activeEnvelope.getBounds();
			temp = Math.min(Math.max (me.getY(), 0), r2.height);
			if (activeEnvelope.mode == 2)
				temp = (r2.height-temp) / r2.height;
			else
				temp = ((double) (r2.height-temp) - ((double) r2.height)/2) * 2 / r2.height;
			rightPoint.outputStart = temp;
			// This uses the value already clamped for the left point, so both sides of the
			// boundary get the same time.
			value = Math.min (value, rightPoint.inputEnd);
			rightPoint.inputStart = value;
			changed = true;
		}
		if (changed)
		{
			activeEnvelope.revalidate();
			activeEnvelope.repaint();
		}
		return(changed);
	}

	/**
	 * Removes points of the last enabled envelope whose start times lie strictly between begin and
	 * end (in seconds). Each removed segment is merged into the one before it. Returns false,
	 * without storing undo, when no envelope is enabled.
	 */
	public final boolean deleteEnvelopePoints (double begin, double end)
	{
		int a;
		boolean changed;
		CurvePanel effect;
		CurvePoint curPoint;

		effect = null;
		if (yellowEnabled)
			effect = yellowEnvelope;
		if (blueEnabled)
			effect = blueEnvelope;
		if (redEnabled)
			effect = redEnvelope;
		if (greenEnabled)
			effect = greenEnvelope;
		if (effect == null)
			return (false);
		Object undoList[] = new Object[1];
		undoList[0] = effect;
		CurvePoint.undoManager.storeUndo(undoList, "Undo Delete Envelope Points", (byte) 0, null);
		changed = false;
		// Goes backwards so that removing an entry does not shift the indices still to be visited.
		// The loop stops at index 1, so the first segment is never removed. For example, with
		// points starting at 0, 1, 2 and 3 s and a range of 0.5 to 2.5, the points at 2 and 1 s
		// are merged into the one at 0 s.
		for (a=effect.points.size()-1;a>0;a--)
		{
			curPoint = (CurvePoint)effect.points.get(a);
			if ((curPoint.inputStart > begin) && (curPoint.inputStart < end))
			{
				((CurvePoint)effect.points.get(a-1)).inputEnd = curPoint.inputEnd;
				((CurvePoint)effect.points.get(a-1)).outputEnd = curPoint.outputEnd;
				effect.points.remove(curPoint);
				changed = true;
			}
		}
		if (changed)
		{
			raiseEnvelopes();
			revalidate();
			repaint();
		}
		return (changed);
	}

	/**
	 * The layout manager must be the TrackLayout2 set in the constructor, or the cast fails.
	 */
	public final void setLayoutGap(int gap)
	{
		((TrackLayout2) getLayout()).baseWidth = gap;
	}
}
