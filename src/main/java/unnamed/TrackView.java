package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A panel that shows one audio track as a waveform and keeps track of its
 * selection and the state of its files.
 */
public class TrackView extends JPanel implements Runnable {

	// Variables
	public JLabel trackLabel;	//The name of this track
	public boolean highlighted;	//Whether or not this track is "active"
	public WaveformFile2 audioFile;	//Pointer to the audio track
	public WaveformFile peakFile;		//Peak file
	public WaveformFile tempFile;		//Temporary file used at lower zoom levels
	private BufferedImage buffer;	//Bitmapped track image
	private Graphics2D bufferGraphics;	//Graphics of the buffer image
	private Thread worker;			//Thread rendering the buffer image
	public volatile boolean busy;			//Whether or not TrackView is rendering by now
	/**
	 * Set when startRedraw is called during a render; run restarts itself when it sees this flag.
	 */
	private volatile boolean pending;		//Pending redraw flag
	private int bufferOffset;		//X position at which the buffer is drawn
	/**
	 * 0 fills the track in one color. With a stereo file, 1 marks the top half and any other value
	 * the bottom half.
	 */
	public byte channelMode;		//Which channel(s) to display
	public byte displayMode;		//Which display mode to use to display colors
	private int selectionStart;	//Pixel bounds of the current selection
	private int selectionEnd;
	private SavedState cursorState;
	private DownsampleTask loader;
	private int paintX;
	private int viewMode;		//View mode used when drawing a mono recording
	public byte sizeMode;			//Size mode of the track
	public boolean needsRedraw;	//Whether anything has changed since the last
									//redraw, and we need to repaint
 	
 	
	/**
	 * Renders the currently visible area of the track into the buffer image,
	 * using the peak file or the temporary file depending on the zoom.
	 * Runs in a separate thread.
	 */
	@Override
	public void run() {
		
		Point trackPoint[];
		int selectX1, selectX2;
		
		//don't start painting a new buffer until the last load task has finished
		if (loader != null) {
			// Polls every 100 ms until the load task clears its running flag. Interrupts are
			// ignored.
			while (loader.running) {
				try { Thread.sleep(100); } catch(InterruptedException ex) { }
			}
		}
		
		//Create a default image for blank tracks
		if (peakFile == null) {
			// A blank track gets a fixed 2000 px wide buffer holding only the background.
			Rectangle viewRect = new Rectangle(0,0,2000,Settings2.trackHeight);
			buffer = (BufferedImage) createImage(viewRect.width,viewRect.height);
			bufferGraphics = (Graphics2D)buffer.getGraphics();
			paintTrack(bufferGraphics,viewRect.width,viewRect.height);
			busy = false;
			needsRedraw = false;
			bufferOffset = 0;
			repaint();
			if (pending)
				startRedraw();
			return;
		}
		
		//A block not on a track (taken off, or not placed yet) has no view port: draw it when it is shown
		if (getParent() == null) {
			busy = false;
			return;
		}
		
		//Put our current view port and bounds into variables for convenience
		Rectangle viewport,bounds;
		viewport = ((JLayeredPane)getParent()).getVisibleRect();
		int viewWidth = viewport.width;
		
		//Expand the visible area by one width on each side
		viewport.x -= viewWidth;
		viewport.width += viewWidth*2;
		bounds = getBounds();
		Rectangle renderRect = new Rectangle(viewport);
		
		//Find the intersection of our visible port with our own bounds to know
		//Which parts of our bounds rectangle we want to ignore
		renderRect.x = Math.max(viewport.x, bounds.x);
		renderRect.width = (Math.min(viewport.x+viewport.width,
										bounds.x+bounds.width))-renderRect.x;
		// The intersection is moved into this component's coordinates. A negative width means no
		// overlap and becomes 0 below.
		renderRect.x -= bounds.x;
		int renderWidth = Math.max(renderRect.width, 0);
		int renderHeight = Math.max(renderRect.height, 0);
		
		//In the default size mode always render the full height
		if (sizeMode == 0)
			renderHeight = Settings2.trackHeight;
		
		// With nothing visible, the buffer is dropped and needsRedraw stays true, so the next
		// paint starts a render again.
		if (renderWidth == 0 || renderHeight == 0) {
			busy = false;
			needsRedraw = true;
			this.buffer = null;
			return;
		}
		
		//Pixel scale used for this size mode
		double lastPivot = Settings2.wavePixelsPerSecond;
		if (sizeMode == 3)
			lastPivot = Settings2.midiPixelsPerSecond;
		
		// lastX is the selection length in pixels. Drawing stops there even when the buffer is
		// wider.
		int lastX = (int)((audioFile.selectionLength)*lastPivot);
		
		//Start rendering at the left edge of the area to render
		int peakX = renderRect.x;
		
		bufferOffset = peakX;
		
		//Create a new blank buffer for this track, of this
		//size, and its associated buffer graphics
		this.buffer = (BufferedImage)createImage(renderWidth,renderHeight);
		bufferGraphics = (Graphics2D)buffer.getGraphics();
		
		//Fill the background
		paintTrack(bufferGraphics,renderRect.width,renderHeight);
	
		//One point per channel holds the line to draw in each column
		trackPoint = new Point[peakFile.getFormat().getChannels()];
		for (int i=0; i<trackPoint.length; i++)
			trackPoint[i] = new Point(0,0);
		
		//calculate where our selection cursor should be
		int selectionOffset = (int)((getSelectionStart()-getStartTime())*lastPivot);
		
		peakFile.setZoom(1, peakX+selectionOffset);
		tempFile.setZoom(4, peakX+selectionOffset);
		
		peakX += selectionOffset;
		
		while (peakX < renderWidth+(bufferOffset)+selectionOffset &&
				peakX < lastX+selectionOffset) {
					
			// Above 8 pixels per second the peak file (zoom 1) is used, otherwise the temporary
			// file (zoom 4).
			if (lastPivot > 8)
				peakFile.fillPoints(trackPoint, peakX, renderHeight);
			else
				tempFile.fillPoints(trackPoint, peakX, renderHeight);
					
			for (int i=0; i<trackPoint.length; i++) {
				bufferGraphics.drawLine(peakX-bufferOffset-selectionOffset,
										(int)trackPoint[i].getX(),
										peakX-bufferOffset-selectionOffset,
										(int)trackPoint[i].getY());
			}
			
			peakX++;
			
		}
		
		int selectMin = 0;
		int selectMax = 0;
		
		// The stored selection is in pixels and is clipped to the last buffer column before
		// brightening.
		if (selectionStart != selectionEnd && renderWidth > 0) {
			
			selectMin = Math.min(selectionStart, selectionEnd);
			selectMax = Math.max(selectionStart, selectionEnd);
			
			Rectangle region;
			selectX1 = Math.min(selectMin, buffer.getWidth()-1);
			selectX2 = Math.min(selectMax, buffer.getWidth()-1);
			if (selectX1 != selectX2) {
				region = new Rectangle(selectX1,
									(int)bounds.getY(),
									selectX2-selectX1,
									((int)bounds.getY())+renderHeight);
				ColorPalette.brightenRegion(buffer, region);
			}
		}
		
		this.busy = false;
		this.needsRedraw = false;
		//Once the track has been re-rendered, repaint the Component window canvas
		this.repaint();
		
		//if we've moved on to the next view port area while we were rendering in the
		//background, then we need to start rendering again immediately
		if (pending || viewport.x != ((JLayeredPane)this.getParent()).getVisibleRect().x -
							((JLayeredPane)this.getParent()).getVisibleRect().width)
			startRedraw();
		
	}
	
	
	/**
	 * Fills the background of the track and sets the color for drawing the waveform
	 */
	private void paintTrack(Graphics g, int width, int height) {
		// Color priority: ready first (red when also modified), then any of finished, exhausted or
		// paused (grey), then modified (red), otherwise brown. Highlighted tracks use the brighter
		// set. updateBackground follows the same rules.
		if (audioFile == null) {
			g.setColor(ColorPalette.getDarkBrown());
			g.fillRect(0,0,width,height);
			return;
		}
		if (highlighted) {
			if (audioFile.ready) {
				if (audioFile.modified)
					g.setColor(ColorPalette.getRed());
				else
					g.setColor(ColorPalette.getBrown());
			} else if (audioFile.finished ||
						audioFile.exhausted ||
						audioFile.paused) {
				g.setColor(ColorPalette.getDarkGrey());
			} else if (audioFile.modified) {
				g.setColor(ColorPalette.getRed());
			} else {
				g.setColor(ColorPalette.getBrown());
			}
		} else {
			if (audioFile.ready) {
				if (audioFile.modified)
					g.setColor(ColorPalette.getDarkRed());
				else
					g.setColor(ColorPalette.getDarkBrown());
			} else if (audioFile.finished ||
						audioFile.exhausted ||
						audioFile.paused) {
				g.setColor(ColorPalette.getBlack());
			} else if (audioFile.modified) {
				g.setColor(ColorPalette.getDarkRed());
			} else {
				g.setColor(ColorPalette.getDarkBrown());
			}
		}
		
		//With a single channel mode on a stereo file, the halves get different colors
		if (channelMode == 0 ||
			audioFile.getFormat().getChannels() < 2) {
			g.fillRect(0,0,width*3,height);
		} else if (channelMode == 1) {
			g.setColor(ColorPalette.getBrown());
			g.fillRect(0,0,width*3,height/2);
			g.setColor(ColorPalette.getDarkBrown());
			g.fillRect(0,height/2,width*3, height/2);
		} else {
			g.setColor(ColorPalette.getDarkBrown());
			g.fillRect(0,0,width*3,height/2);
			g.setColor(ColorPalette.getBrown());
			g.fillRect(0,height/2,width*3, height/2);
		}
		
		// This second pass picks the waveform line color with the same priority and leaves it set
		// on g.
		if (highlighted) {
			if (audioFile.ready) {
				if (audioFile.modified)
					g.setColor(ColorPalette.getPaleMauve());
				else
					g.setColor(ColorPalette.getAmber());
			} else if (audioFile.finished ||
						audioFile.exhausted ||
						audioFile.paused) {
				g.setColor(ColorPalette.getLightGrey());
			} else if (audioFile.modified) {
				g.setColor(ColorPalette.getPaleMauve());
			} else {
				g.setColor(ColorPalette.getAmber());
			}
		} else {
			if (audioFile.ready) {
				if (audioFile.modified)
					g.setColor(ColorPalette.getMauve());
				else
					g.setColor(ColorPalette.getGold());
			} else if (audioFile.finished ||
						audioFile.exhausted ||
						audioFile.paused) {
				g.setColor(ColorPalette.getMidGrey());
			} else if (audioFile.modified) {
				g.setColor(ColorPalette.getMauve());
			} else {
				g.setColor(ColorPalette.getGold());
			}
		}
		
		return;
	}
	
	
	/**
	 * Creates a new TrackView with the given size mode.
	 */
	public TrackView(byte sizeMode) {
		
		// Starts with no files, so paintComponent returns early until a file is opened.
		this.setLayout(new BorderLayout());
		
		trackLabel=new JLabel("Track");
		trackLabel.setFont(Fonts.getMediumFont());
		trackLabel.setForeground(Color.white);
		this.setBackground(ColorPalette.getDarkBrown());
		this.setBorder(BorderFactory.createRaisedBevelBorder());
		
		add(trackLabel, "East");
		this.highlighted = false;
		
		this.peakFile = null;
		this.tempFile = null;
		this.audioFile = null;
		busy = false;
		worker = null;
		pending = false;
		this.buffer = null;
		bufferGraphics = null;
		bufferOffset = 0;
		displayMode = 0;
		
		selectionStart = 0;
		selectionEnd = 0;
		cursorState = new SavedState();
		loader = null;
		paintX = 0;
		needsRedraw=true;
		this.sizeMode = sizeMode;
		channelMode = 0;
	}
	
	
	/**
	 * Returns the actual name of the track label.
	 */
	public final String getTrackName() {
		
		String name;
		name=trackLabel.getText();
		return name;
	}
	
	
	/**
	 * Sets the actual name of the track label.
	 */
	public final void setTrackName(String name) {
		trackLabel.setText(name);
	}
	
	
	/**
	 * Returns a pointer to the audio file being viewed.
	 */
	public final WaveformFile2 getAudioFile() {
		return audioFile;
	}
	
	
	/**
	 * Returns the position of the audio file, or 0 without one.
	 */
	public final double getStartTime() {
		
		if (audioFile != null)
			return audioFile.position;
		else
			return 0;
	}
	
	
	/**
	 * Sets the position of the audio file, if there is one.
	 */
	public final void setStartTime(double startTime) {
		
		if (audioFile != null) {
			audioFile.setPosition(startTime);
		}
	}
	
	
	/**
	 * Returns the end position of the audio file, or 0 without one.
	 */
	public final double getTotalLength() {
		
		if (audioFile != null) {
			return audioFile.getEndPosition();
		} else {
			return 0;
		}
	}
	
	
	/**
	 * Returns the length of the audio file, or 0 without one.
	 */
	public final double getEndTime() {
		
		if (audioFile != null)
			return audioFile.length;
		else
			return 0;
	}
	
	
	/**
	 * Sets the length of this file
	 */
	public final void setEndTime(double endTime) {
		// Needs an audio file, unlike the other time accessors.
		audioFile.setLength(endTime);
	}
	
	
	/**
	 * Returns the selection start of this track
	 */
	public final double getSelectionStart() {
		if (audioFile != null)
			return audioFile.selectionStart;
		else
			return 0;
	}
	
	
	/**
	 * Returns the selection end of this track
	 */
	public final double getSelectionEnd() {
		if (audioFile != null)
			return audioFile.selectionEnd;
		else
			return 0;
	}
	
	
	/**
	 * Returns the selection length of this track
	 */
	public final double getDuration() {
		if (audioFile != null)
			return audioFile.selectionLength;
		else
			return 0;
	}
	
	
	/**
	 * Returns our editing state
	 */
	public final boolean isHighlighted() {
		
		return highlighted;
	}
	
	
	/**
	 * Sets our editing state
	 */
	public final void setHighlighted(boolean highlighted) {
		
		// The buffer is recolored in place rather than re-rendered, so this runs only on an actual
		// change.
		if (highlighted != this.highlighted) {
			this.highlighted = highlighted;
			if (buffer == null)
				return;
			if (!highlighted) {
				ColorPalette.remapPaletteReverse(buffer);
			} else {
				ColorPalette.remapPaletteForward(buffer);
			}
			updateBackground();
			repaint();
		}
		return;
	}
	
	
	/**
	 * Clears the current selection range from the screen
	 */
	public final void clearSelectionRange(int selectionStart, int selectionEnd) {
		
		if (selectionEnd == selectionStart)
			return;
		
		Rectangle bounds = this.getBounds();
		
		//Calculate our selection x coordinate bounds
		int selectX1 = Math.min(Math.max(selectionStart,0),bounds.width);
		int selectX2 = Math.min(Math.max(selectionEnd, 0),bounds.width);
		int startX,endX;
		
		//if we're selecting backwards, reverse our bounds
		if (selectX2 < selectX1) {
			startX = selectX2;
			endX = selectX1;
		} else {
			startX = selectX1;
			endX = selectX2;
		}
		
		//Darken the selected region in buffer coordinates
		Rectangle region;
		region = new Rectangle(startX-bufferOffset,
								(int)bounds.getY(),
								endX-startX,
								((int)bounds.getY())+bounds.height);
		if (buffer != null)
			ColorPalette.darkenRegion(buffer, region);
		
		this.selectionStart = 0;
		this.selectionEnd = 0;
		
		this.repaint();
	}
		
	
	/**
	 * Updates the visible state of the selection range created by dragging the mouse
	 * to match the specified coordinates
	 */
	public final void updateSelectionRange(int previousSelectionStart, int selectionStart, int selectionEnd) {
		
		// Arguments are clamped to 0..width. Only the strip between the earlier drag end and the
		// new one is recolored, split at the anchor when the drag crosses it.
		Rectangle bounds = this.getBounds();
		
		//Calculate our selection x coordinate bounds
		int selectX0 = Math.min(Math.max(previousSelectionStart,0),bounds.width);
		int selectX1 = Math.min(Math.max(selectionStart,0),bounds.width);
		int selectX2 = Math.min(Math.max(selectionEnd, 0),bounds.width);
		
		//Regions are given in buffer coordinates
		Rectangle region;
		
		//if we're moving the right endpoint further to the right...
		if (selectX2 >= selectX1 &&
			selectX1 >= selectX0) {
			region = new Rectangle(selectX1-bufferOffset,
									(int)bounds.getY(),
									selectX2-selectX1,
									((int)bounds.getY())+bounds.height);
			if (buffer != null)
				ColorPalette.brightenRegion(buffer, region);
			
			//if the selection flipped over the left endpoint...brighten and darken appropriately
		} else if (selectX2 >= selectX1 &&
					selectX1 < selectX0) {
				if (selectX2 >= selectX0) {
					region = new Rectangle(selectX1-bufferOffset,
										(int)bounds.getY(),
										selectX0-selectX1,
										((int)bounds.getY())+ bounds.height);
					ColorPalette.darkenRegion(buffer, region);
					region = new Rectangle(selectX0-bufferOffset,
										(int)bounds.getY(),
										selectX2-selectX0,
										((int)bounds.getY())+ bounds.height);
					ColorPalette.brightenRegion(buffer, region);
				} else {
					region = new Rectangle(selectX1-bufferOffset,
										(int)bounds.getY(),
										selectX2-selectX1,
										((int)bounds.getY())+ bounds.height);
					ColorPalette.darkenRegion(buffer, region);
				}
				
			//if the right endpoint flipped over the left, darken in the
			//old right endpoint to start with
			} else if (selectX2 < selectX1 &&
						selectX1 >= selectX0) {
				if (selectX2 >= selectX0) {
					region = new Rectangle(selectX2-bufferOffset,
					(int)bounds.getY(),
					selectX1-selectX2,
					((int)bounds.getY())+ bounds.height);
					ColorPalette.darkenRegion(buffer, region);
				} else {
					region = new Rectangle(selectX0-bufferOffset,
					(int)bounds.getY(),
					selectX1-selectX0,
					((int)bounds.getY())+ bounds.height);
					ColorPalette.darkenRegion(buffer, region);
					region = new Rectangle(selectX2-bufferOffset,
					(int)bounds.getY(),
					selectX0-selectX2,
					((int)bounds.getY())+ bounds.height);
					ColorPalette.brightenRegion(buffer, region);
				}
			
			//If we're moving the left endpoint further to the left...
		} else {
				region = new Rectangle(selectX2-bufferOffset,
								(int)bounds.getY(),
								selectX1-selectX2,
								((int)bounds.getY())+ bounds.height);
				ColorPalette.brightenRegion(buffer, region);
		}
		
		
		this.selectionStart = selectX0;
		this.selectionEnd = selectX1;
		
		this.repaint();
	}
	
	
	/**
	 * Stores the pixel bounds of the selection, clamped to the length of the file
	 */
	public final void setSelectionBounds(int selectionStart, int selectionEnd) {
		
		// For example, a 2.5 s file at 100 px/s clamps both ends to 0..250.
		double maxPixels = this.getEndTime()*Settings2.wavePixelsPerSecond;
		this.selectionStart = Math.min(Math.max(selectionStart,0),(int)maxPixels);
		this.selectionEnd = Math.min(Math.max(selectionEnd,0),(int)maxPixels);
	}
	
	
	/**
	 * Sets the state of the cursor
	 */
	public final void setSettingsLevel(byte currentState) {
		
		SavedState state;
		state = cursorState;
		state.state = currentState;
	}
	
	/**
	 * Returns which channel(s) to display
	 */	
	public final byte getChannelMode() {
		return channelMode;
	}
	
	
	/**
	 * Sets which channel(s) this track view should display
	 */	
	public final void setChannelMode(byte channelMode) {
		this.channelMode = channelMode;
	}
	
	
	/**
	 * Writes this track's state to the stream.
	 * When the peak file path starts with the same character as the given
	 * project file path, it is stored relative to the project file.
	 */
	public final boolean writeState(ObjectOutputStream s, File parentFile) {
		String sourceFilePath = (peakFile != null) ? peakFile.path : null;
		
		if (parentFile != null) {
			String parentFilePath = parentFile.getPath();
			String sourceBlock = null;
			String parentBlock = null;
			
			// Relativizing is tried only when both paths start with the same character; otherwise
			// the absolute path is kept.
			if (sourceFilePath != null && sourceFilePath.charAt(0) == parentFilePath.charAt(0)) {
				
				if (sourceFilePath.indexOf(File.separator) >= 0)
					sourceBlock = sourceFilePath.substring(0,sourceFilePath.indexOf(File.separator));
				if (parentFilePath.indexOf(File.separator) >= 0)
					parentBlock = parentFilePath.substring(0, parentFilePath.indexOf(File.separator));
				
				//While the first tree node in the paths matches, lop it off
				while (sourceBlock.equals(parentBlock)) {
					sourceFilePath = sourceFilePath.substring(sourceFilePath.indexOf(File.separator)+File.separator.length(), sourceFilePath.length());
					parentFilePath = parentFilePath.substring(parentFilePath.indexOf(File.separator)+File.separator.length(), parentFilePath.length());
					if (sourceFilePath.indexOf(File.separator) >= 0)
						sourceBlock = sourceFilePath.substring(0,sourceFilePath.indexOf(File.separator));
					else
						break;
					if (parentFilePath.indexOf(File.separator) >= 0)
						parentBlock = parentFilePath.substring(0, parentFilePath.indexOf(File.separator));
					else
						break;
				}
				//If there are more tree nodes in ParentPath, add on that many directories of ".."
				while (parentFilePath.indexOf(File.separator) >= 0) {
					sourceFilePath = new String("..") + File.separator + sourceFilePath;
					parentFilePath = parentFilePath.substring(parentFilePath.indexOf(File.separator)+File.separator.length(), parentFilePath.length());
				}
			}
		}
		
		try {
			// Stream order: label, highlight, peak flag and path, then audio flag, path, position,
			// length, selection start and length and five flags. readState reads the same order.
			s.writeObject(trackLabel.getText());
			s.writeBoolean(highlighted);
			if (peakFile == null) {
				s.writeBoolean(false);
			} else {
				s.writeBoolean(true);
				s.writeObject(sourceFilePath);
			}
			if (audioFile == null) {
				s.writeBoolean(false);
			} else {
				s.writeBoolean(true);
				s.writeObject(audioFile.path);
				s.writeDouble(audioFile.position);
				s.writeDouble(audioFile.length);
				s.writeDouble(audioFile.selectionStart);
				s.writeDouble(audioFile.selectionLength);
				s.writeBoolean(audioFile.finished);
				s.writeBoolean(audioFile.exhausted);
				s.writeBoolean(audioFile.paused);
				s.writeBoolean(audioFile.modified);
				s.writeBoolean(audioFile.ready);
			}
			return true;
		} catch (IOException ex) {
			return false;
		}
	}
	
	
	/**
	 * Reads this track's state as written by writeState and reopens its files.
	 * Relative paths are resolved against the directory of the given project file.
	 */
	public final boolean readState(ObjectInputStream s, File parentFile, Preferences2 settings, float sampleRate, int sampleSizeInBits, boolean allowLastSave, byte sizeMode) {
		
		boolean hasPeak;
		boolean hasAudio;
		File sourceFile = null;
		
		try {
			String inSourceName = new String();
			inSourceName = (String)s.readObject();
			trackLabel.setText(inSourceName);
			highlighted=s.readBoolean();
		} catch (IOException ex) {
			return false;
		} catch (ClassNotFoundException ex) {
			return false;
		}
		
		try {
			
			hasPeak = s.readBoolean();
			if (hasPeak) {
				if (parentFile != null) {
					String parentPath;
					// Relative paths resolve against the project file's directory, e.g. "/a/c/" +
					// "../b/x.wav".
					parentPath = parentFile.getParent();
					if (!parentPath.endsWith(File.separator))
						parentPath = parentPath + File.separator;
					String recordedPath;
					
					String sourceFilePath;
					recordedPath = (String)s.readObject();
					//if our recorded path is absolute rather than relative
					//then don't prepend our relative root onto anything
					if (recordedPath.indexOf(':') < 0)
						sourceFilePath = parentPath + recordedPath;
					else
						sourceFilePath = recordedPath;
						
					
					sourceFile = new File(sourceFilePath);
				} else {
					sourceFile = new File((String)s.readObject());
				}
				if (!sourceFile.exists()) {
					
					boolean skipFile = false;
					// Paths the user already declined are not asked about again; the track then
					// loads without a file.
					for (int i=0; i<CurvePoint.declinedMissingFiles.size(); i++) {
						if (sourceFile.getPath().equals(
								((File)CurvePoint.declinedMissingFiles.get(i)).getPath()))
							skipFile = true;
					}
					
					if (!skipFile) {
					String warningStr = new String("The file ");
						warningStr = warningStr+trackLabel.getText();
						warningStr = warningStr+" cannot be found.  Would you like to search for it";
					Object confirmOptions[] = {"Yes","No"};

					int confirmResult;
					confirmResult = JOptionPane.showOptionDialog(CurvePoint.frame,
											warningStr,
											"Search File",
											JOptionPane.YES_NO_OPTION,
											JOptionPane.WARNING_MESSAGE,
											null,
											confirmOptions,
											confirmOptions[1]);
					
					if (confirmResult == JOptionPane.YES_OPTION) {
						JFileChooser fs;
						File defDir;

						int result;
						defDir = new File(settings.projectDir);
						fs = new JFileChooser(defDir);
						fs.addChoosableFileFilter(new WavFileFilter());
						result = fs.showOpenDialog(CurvePoint.frame);
						if (result == JFileChooser.APPROVE_OPTION) {
							sourceFile = new File(fs.getSelectedFile().getPath());
							// A file picked here also renames the track.
							setTrackName(fs.getSelectedFile().getName());
						} else {
							sourceFile = null;
						}
					} else {
						CurvePoint.declinedMissingFiles.add(sourceFile);
						sourceFile = null;
					}
					} else {
						sourceFile = null;
					}

				}

				if (sourceFile != null && sourceFile.getPath() != null) {
					peakFile = new WaveformFile(sourceFile.getPath(),"r",false, this.sizeMode == 3);
					if (peakFile.failed) {
						return false;
					}
				}
			}
			
			
			hasAudio = s.readBoolean();
			
			if (hasAudio) {
				//the audio file is opened from the same path as the peak file
				s.readObject();
				
				if (sourceFile != null && sourceFile.getPath() != null) {
					audioFile = new WaveformFile2(sourceFile.getPath(),"r",false);
					if (audioFile.failed) {
						return false;
					}
				}
			}
			
		} catch (IOException ex) {
			return false;
		} catch (ClassNotFoundException ex) {
			return false;
		}
		
		if (this.audioFile != null) {
			int code = audioFile.readHeader();
			if (code != 0)
				return false;
			// -1 for either value skips the session format check.
			if (sampleRate != -1 && sampleSizeInBits != -1) {
				if (audioFile.getFormat().getSampleRate() != sampleRate ||
					audioFile.getFormat().getSampleSizeInBits() != sampleSizeInBits) {
					String warningStr = new String("This file will be copied to a new ");
					warningStr = warningStr+"file with the current session format";
					JOptionPane.showMessageDialog(
						CurvePoint.frame,
						warningStr,
						"Warning",
						JOptionPane.WARNING_MESSAGE );
				
					// A mismatched file is copied under a free name next to it, and the track and
					// peak file switch to the copy. The original is closed but stays on disk.
					String newFileName = BeatSettings.nextFreeName(audioFile.path);
					try {
						WaveformFile2 copyFile = new WaveformFile2(newFileName,"rw",true);
						copyFile.copyStateFrom(this.audioFile, 0, this.audioFile.length);
						copyFile.close();
						this.audioFile.close();
					
						audioFile = new WaveformFile2(newFileName,"r",false);
						code = audioFile.readHeader();
						if (code != 0)
							return false;
				
						peakFile = new WaveformFile(newFileName,"r",false, this.sizeMode == 3);
					} catch(IOException ex) {
						return false;
					}
				
				}
			}
		}
		if (this.peakFile != null) {
			if (peakFile.readHeader() != 0)
				return false;
			openFiles(true);
		}
			
		
		
		// The timing fields follow the path in the stream, so they are read only now. When the
		// audio could not be opened they are still consumed, keeping the stream aligned for what
		// follows.
		try {
			
			if (this.audioFile != null) {
				
				this.audioFile.setPosition(s.readDouble());
				this.audioFile.setLength(s.readDouble());
				this.audioFile.setSelectionStart(s.readDouble(),false);
				this.audioFile.setSelectionLength(s.readDouble());
				this.audioFile.finished = s.readBoolean();
				this.audioFile.exhausted = s.readBoolean();
				this.audioFile.paused = s.readBoolean();
				this.audioFile.modified = s.readBoolean();
				this.audioFile.ready = s.readBoolean();
			} else if (hasAudio) {
				s.readDouble();
				s.readDouble();
				s.readDouble();
				s.readDouble();
				s.readBoolean();
				s.readBoolean();
				s.readBoolean();
				s.readBoolean();
				s.readBoolean();
			}
		} catch (IOException ex) {
			return false;
		}
			
		
		if (this.audioFile != null)
			updateBackground();
		
		if (this.audioFile != null) {
			sourceFile = new File(audioFile.path);
			// Every loaded audio file is also opened in the shared single-wave view.
			BeatSettings.singleWaveView.openFile(sourceFile,
									null,
									0,
									0,
									null,
									null,
									false,
									sourceFile.getName(),
									false,
									false);
		}
		
		return true;
	}
	
	
	/**
	 * Starts a background thread that re-renders the buffer image
	 */
	public final synchronized void startRedraw() {
		
		//If a render is running, let it start again when it finishes
		if (busy) {
			pending = true;
			return;
		}
		// At most one render thread runs at a time. busy is set here under the lock and cleared by
		// run, which restarts itself when pending was set meanwhile.
		busy = true;
		pending = false;
		worker = new Thread(this);
		worker.setPriority(Thread.MIN_PRIORITY);
		worker.start();
	}
	
	
	/**
	 * Draws the buffer image, first adding any peaks queued in a modified audio file.
	 */
	@Override
	public void paintComponent(Graphics g) {
		
		super.paintComponent(g);
		
		if (audioFile == null)
			return;
		
		// A needed redraw starts a background render. While it is busy, nothing is drawn on this
		// pass.
		if (needsRedraw) {
			startRedraw();
		}
		
		if (busy)
			return;
		
		Rectangle bounds = this.getBounds();
		// A modified file queues new peaks. Each paint drains them into the buffer one column per
		// step and stops 2 px short of the width.
		if (audioFile.modified) {
		
			//draw the queued peaks into the buffer, one column each
			while (bounds.width > paintX+2 && audioFile.peaks.size() > 0) {
				
				
				float peak;
				int sampleHeight;
				int min;
				int max;
				
				//with two channels, draw one in the top half and one in the bottom half
				if (audioFile.getFormat().getChannels() > 1) {
					
					// With height 100, sampleHeight is 25, and a peak of half maxSampleValue draws
					// from y 12 to y 37 in the top half.
					peak = audioFile.peekPeakLeft();
					sampleHeight = bounds.height/4;
					max = (int)(((bounds.height/4)-((peak*sampleHeight)/WaveformFile2.maxSampleValue)));
					min = (int)((bounds.height/4)+((peak*sampleHeight)/WaveformFile2.maxSampleValue));
					bufferGraphics.drawLine(paintX-bufferOffset,max,paintX-bufferOffset,min);
										
					peak = audioFile.pollPeakLeft();
					sampleHeight = bounds.height/4;
					min = (int)(((bounds.height*3)/4)-((peak*sampleHeight)/WaveformFile2.maxSampleValue));
					max = (int)(((bounds.height*3)/4)+((peak*sampleHeight)/WaveformFile2.maxSampleValue));
					bufferGraphics.drawLine(paintX-bufferOffset,min,paintX-bufferOffset,max);
					
					paintX++;
					
				} else {
					
					//a single channel uses the full height
					if (viewMode == 1) {
						
						peak = audioFile.peekPeakLeft();
						sampleHeight = bounds.height/2;
						max = (int)(((bounds.height/2)-((peak*sampleHeight)/WaveformFile2.maxSampleValue)));
						min = (int)((bounds.height/2)+((peak*sampleHeight)/WaveformFile2.maxSampleValue));
						bufferGraphics.drawLine(paintX-bufferOffset,max,paintX-bufferOffset,min);
						audioFile.pollPeakLeft();
						
						paintX++;
						
					} else {
						
						peak = audioFile.pollPeakLeft();
						sampleHeight = bounds.height/2;
						max = (int)(((bounds.height/2)-((peak*sampleHeight)/WaveformFile2.maxSampleValue)));
						min = (int)((bounds.height/2)+((peak*sampleHeight)/WaveformFile2.maxSampleValue));
						bufferGraphics.drawLine(paintX-bufferOffset,max,paintX-bufferOffset,min);
						
						paintX++;
						
					}
				}
				
				//every 2000 columns the buffer moves on and is cleared
				if (paintX % 2000 == 0) {
					bufferOffset += 2000;
					Rectangle viewRect = new Rectangle(0,0,2000,Settings2.trackHeight);
					paintTrack(bufferGraphics,viewRect.width,viewRect.height);
				}


			}
			
			if (buffer != null)
				g.drawImage(buffer, bufferOffset, (int)bounds.getY(), this);
			
		} else {
		
			// Blit the buffer image to the rendering window.
			if (buffer != null) {
				g.drawImage(buffer, bufferOffset, (int)bounds.getY(), this);
			}
		}
		return;
	}
	
	
	/**
	 * Opens the given audio file in this track, first converting it to a
	 * supported WAVE format when needed.
	 */
	public final boolean openAudioFile(File audioFileFile, float sampleRate, int sampleSizeInBits) {
		
		AudioFileFormat format;
		AudioFormat.Encoding encoding;
		
		try {
			
			format = AudioSystem.getAudioFileFormat(audioFileFile);
			encoding = format.getFormat().getEncoding();
			// Kept as is: WAVE with signed 16 or 24 bit, unsigned 8 bit or float 32 bit, matching
			// the session rate and size unless either is -1. Anything else is converted first.
			if ((format.getType() != AudioFileFormat.Type.WAVE) ||
				(encoding == AudioFormat.Encoding.PCM_SIGNED &&
				format.getFormat().getSampleSizeInBits() != 16 &&
				format.getFormat().getSampleSizeInBits() != 24) ||
				(encoding == AudioFormat.Encoding.PCM_UNSIGNED &&
				format.getFormat().getSampleSizeInBits() != 8) ||
				(encoding == AudioFormat.Encoding.PCM_FLOAT &&
				format.getFormat().getSampleSizeInBits() != 32) ||
				(encoding != AudioFormat.Encoding.PCM_FLOAT &&
				encoding != AudioFormat.Encoding.PCM_SIGNED &&
				encoding != AudioFormat.Encoding.PCM_UNSIGNED) ||
				((sampleRate != -1 && sampleSizeInBits != -1) && (
				(format.getFormat().getSampleRate() != sampleRate) ||
				(format.getFormat().getSampleSizeInBits() != sampleSizeInBits)))
				) {
						
				String warningStr = new String("This file will be converted to the appropriate format");
					JOptionPane.showMessageDialog(
							CurvePoint.frame,
							warningStr,
							"Warning",
							JOptionPane.WARNING_MESSAGE );
				
				//Construct target export format
				float targetRate = format.getFormat().getSampleRate();
				// The target keeps the source rate and size unless session values above 0 are
				// given.
				if (sampleRate > 0.f)
					targetRate = sampleRate;
				
				int targetBits = format.getFormat().getSampleSizeInBits();
				if (sampleSizeInBits > 0)
					targetBits = sampleSizeInBits;
				
				AudioFormat.Encoding pcmSystem = AudioFormat.Encoding.PCM_SIGNED;
				// Frame size is channels times bytes per sample, e.g. stereo 24 bit gives 6, and 8
				// bit stays one byte per channel. Frame rate equals sample rate, and samples are
				// little-endian.
				int bytes = format.getFormat().getChannels();
				if (targetBits == 8) {
					pcmSystem = AudioFormat.Encoding.PCM_UNSIGNED;
				} else if (targetBits == 16) {
					bytes *= 2;
				} else if (targetBits == 24) {
					bytes *= 3;
				} else if (targetBits == 32) {
					pcmSystem = AudioFormat.Encoding.PCM_FLOAT;
					bytes *= 4;
				}

				AudioFormat targetPCM = new AudioFormat(pcmSystem,
												targetRate,
												targetBits,
												format.getFormat().getChannels(),
												bytes,
												targetRate,
												false);
				
				
				
				String newFileName = new String(audioFileFile.getPath());
				String ext = null;
				// The extension becomes ".wav", e.g. "take.mp3" becomes "take.wav". No extension,
				// or a trailing dot, appends ".wav". A target that already exists gets a free name
				// from nextFreeName.
				int i = newFileName.lastIndexOf('.');
				if (i > 0 && i < newFileName.length()-1)
					ext = newFileName.substring(i+1).toLowerCase();
				if (ext == null) {
					newFileName = newFileName+".wav";
				} else if (!ext.equals("wav")) {
					String newBase = newFileName.substring(0,i);
					newFileName = newBase+".wav";
				}
				
				File targetFile = new File(newFileName);
				if (targetFile.exists())
					targetFile = new File(BeatSettings.nextFreeName(newFileName));
				
				boolean success = BeatSettings.convertAudio(audioFileFile,targetFile,targetPCM);
				if (!success)
					return false;
				
				audioFileFile = targetFile;
			}
			
			audioFile = new WaveformFile2(audioFileFile.getPath(),"r",false);
			if (audioFile.failed) {
				return false;
			}
			if (audioFile.readHeader() != 0)
				return false;
			peakFile = new WaveformFile(audioFileFile.getPath(),"r",false, sizeMode == 3);
			if (peakFile.failed) {
				return false;
			}
			if (peakFile.readHeader() != 0)
				return false;
			openFiles(true);
			
		} catch (IOException ex) {
			return false;
		} catch (UnsupportedAudioFileException ex) {
			return false;
		}
		
		this.revalidate();
		this.repaint();
		
		return true;
	}

	
	/** 
	 * Reuses a running load task or an existing temporary file when the audio
	 * file is currently being exported, otherwise starts a new load task that
	 * reads the file while showing a progress dialog.
	 */
	public final void openFiles(boolean need) {
		
		boolean exists = false;
		// Only files listed in Preferences2.instances can share a running load task or a ".kdr"
		// file.
		for (int i=0; i<Preferences2.instances.size(); i++) {
			if (audioFile.path.equals(Preferences2.getInstance(i).file.getPath())) {
				exists = true;
				break;
			}
		}
		
		//reuse a load task already running for this audio file
		if (exists) {
			for (int i=0; i<CurvePoint.pending.size(); i++) {
				DownsampleTask task = (DownsampleTask)CurvePoint.pending.get(i);
				if (audioFile != null && task.sourceInfo != null &&
					task.sourceInfo.path.equals(audioFile.path)) {
					loader = task;
					return;
				}
			}
		}
		
		//otherwise use an existing ".kdr" temporary file of the exported audio file
		for (int i=0; i<Preferences2.instances.size(); i++) {
			if (audioFile.path.equals(Preferences2.getInstance(i).file.getPath())) {
				// The last three characters are replaced, e.g. "mix.wav" becomes "mix.kdr".
				String tempName = audioFile.path.substring(0,audioFile.path.length()-3);
				tempName = tempName+"kdr";
				try {
					File tempSource = new File(tempName);
					if (tempSource.exists()) {
						tempFile = new WaveformFile(tempName,"r",false, sizeMode == 3);
						if (tempFile.failed) {
							String errorStr = new String("Error when creating temporary files for ");
							errorStr = errorStr+audioFile.path;
							JOptionPane.showMessageDialog(
								CurvePoint.frame,
								errorStr,
								"Error",
								JOptionPane.ERROR_MESSAGE );
							tempFile.close();
							return;
						}
						//read in its header
						int code = tempFile.readHeader();
						// A temporary file with a good header takes the place of a load task, and
						// no loader is started.
						if (code == 0) {
							return;
						} else {
							String errorStr="Error when creating temporary files for ";
							errorStr = errorStr+audioFile.path;
							JOptionPane.showMessageDialog(
									CurvePoint.frame,
									errorStr,
									"Error",
									JOptionPane.ERROR_MESSAGE );
							tempFile.close();
							return;
						}
					}
				} catch (IOException ex) {
					String errorStr="Error when creating temporary files for ";
					errorStr = errorStr+audioFile.path;
					JOptionPane.showMessageDialog(
							CurvePoint.frame,
							errorStr,
							"Error",
							JOptionPane.ERROR_MESSAGE );
					return;
				}
			}
		}
		
		//Start a new load task for the file
		File sourceFile = new File(audioFile.path);
		// The dialog is modal, so setVisible(true) blocks until it closes. run also waits on
		// loader.running.
		loader = new DownsampleTask();
		ProgressBarDialog pDlg = new ProgressBarDialog(CurvePoint.frame,loader);
		loader.progressDialog = pDlg;
		loader.input = peakFile;
		loader.sourceInfo = audioFile;
		loader.temporary = sizeMode == 3;
		loader.target = this;
		loader.running = true;
		pDlg.setLocationRelativeTo(CurvePoint.frame);
		pDlg.setModal(true);
		pDlg.setTitle("Reading File...");
		String loaderStr = "Reading file "+sourceFile.getName();
		pDlg.setMessage(loaderStr+":");
		pDlg.setVisible(true);
			
		return;
	}

	
	/**
	 * Creates a new, empty audio file with the given format for this track.
	 */
	public final boolean createTrack(File trackFile, AudioFormat format, int viewMode) {
		
		try {
			
			// Starts the new file empty with a header. viewMode is stored only when creation
			// succeeds and selects the mono drawing in paintComponent.
			audioFile = new WaveformFile2(trackFile.getPath(),"rw",true,format);
			if (audioFile.failed) {
				return false;
			}
			
			audioFile.clearAndWriteHeader();
			
			this.viewMode = viewMode;
			
		} catch (IOException ex) {
			return false;
		}
		return true;
	}
	

	/**
	 * Closes our source AudioFile2, writing its header, then reopens it together
	 * with its peak file, keeping the current position.
	 */
	public final void reopenFiles() {
		
		//save our current position for later use
		WaveformFile2 saveBase = audioFile;
		
		//close the audio file, writing its header
		if (!audioFile.closeWithHeader()) {
			String errorStr = new String("Error closing ");
			errorStr=errorStr+this.trackLabel.getText();
			JOptionPane.showMessageDialog(
					CurvePoint.frame,
					errorStr,
					"Error",
					JOptionPane.ERROR_MESSAGE );
			return;
		}
		
		try {
			
			//open the peak file for the same path
			peakFile = new WaveformFile(audioFile.path,"r",false,sizeMode == 3);
			if (peakFile.failed) {
				String errorStr = new String("Error opening ");
				errorStr=errorStr+this.trackLabel.getText();
				JOptionPane.showMessageDialog(
						CurvePoint.frame,
						errorStr,
						"Error",
						JOptionPane.ERROR_MESSAGE );
				return;
			}
			
			if (peakFile.readHeader() != 0) {
				String errorStr = new String("Error opening ");
				errorStr=errorStr+this.trackLabel.getText();
				JOptionPane.showMessageDialog(
						CurvePoint.frame,
						errorStr,
						"Error",
						JOptionPane.ERROR_MESSAGE );
				return;
			}
			
			openFiles(true);
			
		} catch (IOException ex) {
			String errorStr = new String("Error opening ");
			errorStr=errorStr+this.trackLabel.getText();
			JOptionPane.showMessageDialog(
					CurvePoint.frame,
					errorStr,
					"Error",
					JOptionPane.ERROR_MESSAGE );
			return;
		}
		
		try {
			//open the audio file again for reading
			audioFile = new WaveformFile2(peakFile.path,"r",false);
			if (audioFile.failed) {
				String errorStr = new String("Error opening ");
				errorStr=errorStr+this.trackLabel.getText();
				JOptionPane.showMessageDialog(
						CurvePoint.frame,
						errorStr,
						"Error",
						JOptionPane.ERROR_MESSAGE );
				return;
			}
			
			if (audioFile.readHeader() != 0) {
				String errorStr = new String("Error opening ");
				errorStr=errorStr+this.trackLabel.getText();
				JOptionPane.showMessageDialog(
						CurvePoint.frame,
						errorStr,
						"Error",
						JOptionPane.ERROR_MESSAGE );
				return;
			}
			
			// Marked modified, so paintComponent takes its queued-peak branch.
			audioFile.modified = true;
			audioFile.setPosition(saveBase.position);
			
		} catch (IOException ex) {
			String errorStr = new String("Error opening ");
			errorStr=errorStr+this.trackLabel.getText();
			JOptionPane.showMessageDialog(
					CurvePoint.frame,
					errorStr,
					"Error",
					JOptionPane.ERROR_MESSAGE );
			return;
		}
		
		startRedraw();
	}
	
	
	/**
	 * Sets the locked state of the track and recolors the buffer accordingly
	 */
	public final void setLocked(boolean locked) {
		// Each state setter keeps its flag in a field of audioFile: locked in finished, muted in
		// ready, playing in modified, solo in exhausted, recording in paused. The buffer is
		// recolored in place based on the state before the change, so the assignment must stay
		// last. All of them need an audio file.
		if (buffer != null) {
			if (!locked) {
				if (audioFile.ready)
					ColorPalette.remapPaletteByFlag(buffer, audioFile.modified);
				else if (audioFile.modified && audioFile.finished) 
					ColorPalette.remapPaletteByFlag(buffer, true);
				else if (audioFile.finished)
					ColorPalette.remapPaletteByFlag(buffer, false);
				else if (!audioFile.exhausted && audioFile.paused) {}
				
			} else {
				ColorPalette.remapPaletteAlternate(buffer);
			}
		}
		audioFile.finished = locked;
		updateBackground(); repaint(); return;
	}
	
	
	/**
	 * Sets the muted state of the track and recolors the buffer accordingly
	 */
	public final void setMuted(boolean muted) {
		if (buffer != null) {
			if (!muted && (audioFile.exhausted || audioFile.paused)) {
				ColorPalette.remapPaletteAlternate(buffer);
			}
			if (!audioFile.ready && (audioFile.exhausted || audioFile.paused)) {
				ColorPalette.remapPaletteByFlag(buffer, audioFile.modified);
			}
		}
		audioFile.ready = muted;
		updateBackground(); repaint(); return;
	}
	
	
	/**
	 * Sets the playing state of the track and recolors the buffer accordingly
	 */
	public final void setPlaying(boolean playing) {
		if (buffer != null) {
			if (!audioFile.finished && !audioFile.exhausted && !audioFile.paused ||
				audioFile.ready) {
				if (playing != audioFile.modified)
					ColorPalette.remapPaletteAlternateReverse(buffer);
			}
		}
		audioFile.modified = playing;
		updateBackground(); repaint(); return;
	}

	
	/**
	 * Sets the solo state of the track and recolors the buffer accordingly
	 */
	public final void setSolo(boolean solo) {
		if (buffer != null) {
			if (audioFile.exhausted && !solo) {
				if (!audioFile.finished && !audioFile.ready && !audioFile.paused)
					ColorPalette.remapPaletteByFlag(buffer, audioFile.modified);
			} else if (!audioFile.exhausted && solo) {
				if (!audioFile.finished && !audioFile.ready && !audioFile.paused)
					ColorPalette.remapPaletteAlternate(buffer);
			}
		}
		audioFile.exhausted = solo;
		updateBackground(); repaint(); return;
	}

	
	/**
	 * Sets the recording state of the track and recolors the buffer accordingly
	 */
	public final void setRecording(boolean recording) {
		if (buffer != null) {
			if (!recording) {
				if (!audioFile.finished && !audioFile.ready && !audioFile.exhausted) {
					if (audioFile.modified && audioFile.paused)
						ColorPalette.remapPaletteByFlag(buffer, true);
					else if (audioFile.paused)
						ColorPalette.remapPaletteByFlag(buffer, false);
				}
			} else {
				if (!audioFile.finished && !audioFile.ready && !audioFile.exhausted) {
					if (audioFile.modified && !audioFile.paused)
						ColorPalette.remapPaletteAlternate(buffer);
					else if (!audioFile.paused)
						ColorPalette.remapPaletteAlternate(buffer);
				}
			}
		}
		audioFile.paused = recording;
		updateBackground(); repaint(); return;
	}

	
	/**
	 * Updates the background color of this TrackView from its highlight
	 * and file state
	 */
	private void updateBackground() {
		
		// Same priority as paintTrack. Needs an audio file.
		if (highlighted) {
			if (audioFile.ready) {
				if (audioFile.modified)
					setBackground(ColorPalette.getRed());
				else
					setBackground(ColorPalette.getBrown());
			} else if (audioFile.finished ||
					   audioFile.exhausted ||
					   audioFile.paused) {
				setBackground(ColorPalette.getDarkGrey());
			} else if (audioFile.modified) {
				setBackground(ColorPalette.getRed());
			} else {
				setBackground(ColorPalette.getBrown());
			}
		} else {
			if (audioFile.ready) {
				if (audioFile.modified)
					setBackground(ColorPalette.getDarkRed());
				else
					setBackground(ColorPalette.getDarkBrown());
			} else if (audioFile.finished ||
					   audioFile.exhausted ||
					   audioFile.paused) {
				setBackground(ColorPalette.getBlack());
			} else if (audioFile.modified) {
				setBackground(ColorPalette.getDarkRed());
			} else {
				setBackground(ColorPalette.getDarkBrown());
			}
		}
	}
	
	
	/**
	 * Closes the peak, audio and temporary files of this track.
	 */
	public final boolean closeFiles() {
		
		// If any close throws, the fields are kept and false is returned. They are cleared only
		// after every close succeeds.
		try {
			if (peakFile != null)
				peakFile.close();
			if (audioFile != null)
				audioFile.close();
			if (tempFile != null)
				tempFile.close();
		} catch (IOException ex) {
			String errorStr = new String("Error closing ");
			errorStr = errorStr+getTrackName();
			JOptionPane.showMessageDialog(
				CurvePoint.frame,
				errorStr,
				"Error",
				JOptionPane.ERROR_MESSAGE );
			return false;
		}
		
		audioFile = null;
		peakFile = null;
		tempFile = null;
		
		return true;
	}
	
	
	/**
	 * Trims the current selection to the given range.
	 * Returns false if the range does not overlap the selection or trims neither end.
	 */
	public final boolean resizeSelection(double newSelectionStart, double newSelectionEnd, boolean test) {
		
		//the range starts after the selection
		if (newSelectionStart > getSelectionEnd()) {
			return false;
		}
		//the range ends before the selection
		if (newSelectionEnd < getSelectionStart()) {
			return false;
		}
		if (newSelectionEnd < getSelectionEnd() && newSelectionStart <= getSelectionStart()) {
			setOffsetPosition(newSelectionEnd,false);
			startRedraw();
			return true;
		}
		if (newSelectionStart > getSelectionStart() && newSelectionEnd >= getSelectionEnd()) {
			audioFile.setSelectionLength(newSelectionStart - audioFile.selectionStart);
			startRedraw();
			return true;
		}
		return false;
	}

	
	/**
	 * Moves the selection start of the audio file and shifts the cached pixel
	 * selection by the same amount
	 */
	public final void setOffsetPosition(double startTime, boolean update) {
		
		Rectangle bounds = this.getBounds();
		// Example at 100 px/s: moving the start 0.5 s later gives offset 50. The cached pixel
		// selection shifts left by that much and is clamped to 0..width-offset.
		int offset = (int) ((startTime-audioFile.selectionStart) * Settings2.wavePixelsPerSecond);
		selectionStart = selectionStart-offset;
		selectionEnd = selectionEnd-offset;
		selectionStart = Math.min(bounds.width-offset, Math.max(selectionStart, 0));
		selectionEnd = Math.min(bounds.width-offset, Math.max(selectionEnd, 0));
		audioFile.setSelectionStart(startTime, update);
		
	}
	

	/**
	 * Copies the whole audio file to a new file and switches the track to it,
	 * keeping the position and the selection.
	 */
	public final boolean saveAs(String newSave, String newName) {
		
		try {
			
			double oldStartTime = getStartTime();
			double oldSelectionStart = getSelectionStart();
			double oldDuration = getDuration();
			
			// The whole file is copied. Any failed header returns false with the track still on
			// the old files. Position, selection start and length are restored on the new files.
			WaveformFile2 newFile = new WaveformFile2(newSave,"rw",true,audioFile.getFormat());
			if (!newFile.copyStateFrom(this.audioFile, 0, this.audioFile.length))
				return false;
			newFile.close();
			
			WaveformFile2 newAudio = new WaveformFile2(newSave,"r",false);
			if (newAudio.readHeader() != 0)
				return false;
			
			WaveformFile newMin = new WaveformFile(newSave,"r",false,peakFile.getFormat(), sizeMode == 3);
			if (newMin.readHeader() != 0)
				return false;
			
			audioFile = newAudio;
			peakFile = newMin;
			
			setTrackName(newName);
			setStartTime(oldStartTime);
			setOffsetPosition(oldSelectionStart,false);
			audioFile.setSelectionLength(oldDuration);
			startRedraw();
			return true;
			
		} catch(IOException ex) {
			return false;
		}
	}
	
	
	/**
	 * Saves the selected part of the audio file to the given path and switches
	 * the track to the new file. Returns 0 on success and 1 on failure.
	 */
	public final int saveCopy(String path) {			
		
		try {
			// Saving onto the current path reports success without doing anything.
			if (audioFile.path.equals(path))
				return 0;
			
			WaveformFile2 newFile = new WaveformFile2(path,"rw",true,audioFile.getFormat());
			// Only the selection is copied, in offsets from the file position: a selection of 3 to
			// 5 s with position 1 copies 2 to 4.
			newFile.copyStateFrom(this.audioFile, this.audioFile.selectionStart-this.audioFile.position,
										this.audioFile.selectionEnd-this.audioFile.position);
			
			// The header is written and then the file pointer is restored, so close sees the
			// position the copy reached.
			long filePointer = newFile.getFilePointer();
			newFile.writeHeader();
			newFile.seek(filePointer);
			
			newFile.close();
			audioFile.close();
			peakFile.close();
			if (tempFile != null)
				tempFile.close();
			
			// -1 skips the format check. The old files are already closed at this point.
			if (!openAudioFile(new File(path),-1,-1)) {
				String errorStr = new String("Error saving ");
				errorStr = errorStr+path;
				JOptionPane.showMessageDialog(
				CurvePoint.frame,
				errorStr,
				"Error",
				JOptionPane.ERROR_MESSAGE );
				return 1;
			}
			
			File theFile = new File(path);
			setTrackName(theFile.getName());
			startRedraw();
			return 0;
			
		} catch(IOException ex) {
			String errorStr = new String("Error saving ");
			errorStr = errorStr+path;
			JOptionPane.showMessageDialog(
					CurvePoint.frame,
					errorStr,
					"Error",
					JOptionPane.ERROR_MESSAGE );
			return 1;
		}
	}
	
	/**
	 * Replaces a file in the track with another one.
	 */
	public final boolean replaceFile(File oldFile, File newFile, Track2 host) {
		
		//If this is not the file we're looking for, tell the caller to continue seeking.
		if (!(this.audioFile.path.equals(oldFile.getPath())))
			return true;
		
		// The old references are kept so they can be closed once the new files are open. The host
		// gets the new waveform before the old one is removed.
		WaveformFile2 storeAudioFile = this.audioFile;
		WaveformFile storePeakFile = this.peakFile;
		WaveformFile storeTempFile = this.tempFile;
		
		//Create the new files
		if (!openAudioFile(newFile, -1, -1))
			return false;
		
		//Notify the host that the audio has been replaced.
		if (host != null) {
			host.addWaveform(audioFile);
			host.removeWaveform(storeAudioFile);
		}
		
		//Copy the state of the old audio file
		audioFile.copyState(storeAudioFile);
		
		//Close the old files.
		try {
			if (storePeakFile != null)
				storePeakFile.close();
			if (storeAudioFile != null)
				storeAudioFile.close();
			if (storeTempFile != null)
				storeTempFile.close();
		} catch (IOException ex) {
			return false;
		}
		
		return true;
	}
}
