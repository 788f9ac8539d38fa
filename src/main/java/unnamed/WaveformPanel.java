/*
 * A loop track panel that shows one audio file and a row of beat markers on a timing grid, and
 * records undo steps for beat edits. Pressing a marker selects it, dragging snaps it to grid
 * lines, and releasing stores the move; dragging from dragHandle creates a pending marker that
 * becomes a beat on release, and a click on removeButton deletes a highlighted beat. The grid,
 * step times and drag state are static, so every instance shares them, and BeatLayout reads them
 * to place markers. State is saved to an object stream or a temp file, and each reader mirrors its
 * writer's field order.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

public final class WaveformPanel extends JPanel implements UndoRecord, MouseListener, MouseMotionListener
{
	public JTextField fileLabel;
	/**
	 * Raw Vector holding only LoopPanel markers; each one is also a child component, added after
	 * fileLabel.
	 */
	public Vector beats;

	public boolean selected;
	private static final Color DARKEST = new Color(15, 15, 15);
	private static final Color DARKER = new Color(30, 30, 30);
	private static final Color DARK = new Color(60, 60, 60);
	private static final Color MIDDLE = new Color(75, 75, 75);
	public static final Color BACKGROUND = new Color(100, 96, 90);
	public static final Color SELECTED_BACKGROUND = new Color(140, 135, 128);


	public Track2 audioTrack;
	public File audioFile;

	JButton dragHandle;
	JButton removeButton;

	/**
	 * Marker created while dragging from dragHandle and not yet in beats; BeatLayout places it at
	 * dragX, dragY instead of by its position.
	 */
	private static LoopPanel pendingBeat;

	/**
	 * Marker being moved, set in mousePressed and cleared in mouseReleased.
	 */
	private static LoopPanel selectedBeat;
	private static int dragX;
	private static int dragY;

	/**
	 * grid is created once and shared; beatTimes holds each step's start, the index times the note
	 * duration divided by a million.
	 */
	static BeatSettings grid;
	static float[] beatTimes;

	public WaveformPanel(Track2 audioTrack, MessageListener listener)
	{
	    setBackground(BACKGROUND);
	    setLayout(new BeatLayout(this));
	    setBorder(BorderFactory.createRaisedBevelBorder());

	    fileLabel = new JTextField("None");
	    fileLabel.setFont(Fonts.getSmallFont());
	    fileLabel.setBackground(BACKGROUND);
	    fileLabel.setForeground(Color.white);
	    fileLabel.setBorder(BorderFactory.createLoweredBevelBorder());
	    fileLabel.setDisabledTextColor(Color.white);
	    fileLabel.setEditable(false);

	    add(fileLabel);

	    beats = new Vector(0);

	    if (grid == null)
	        grid = new BeatSettings();

	    if (beatTimes == null)
	        beatTimes = new float[grid.getStepCount()];
	    if (beatTimes.length != grid.getStepCount())
	        beatTimes = new float[grid.getStepCount()];
	    // E.g. 16 steps with note duration 125000 give 0, 0.125, and so on up to 1.875.
	    for (int i = 0; i < grid.getStepCount(); i++)
	        beatTimes[i] = (float)grid.getNoteDuration()*i/1000000.0f;

	    selected = false;

	    this.audioTrack = audioTrack;

	    // These fields are static, so building any panel resets the drag state for all of them.
	    pendingBeat = null;

	    selectedBeat = null;
	    dragX = 0;
	    dragY = 0;

	    audioFile = null;
	}
    public final File getAudioFile() {
        return audioFile;
    }
	public static BeatSettings getGrid()
	{
		return grid;
	}

	@Override
	public final void paintComponent(Graphics g)
	{
	    super.paintComponent(g);

	    Rectangle rect = getVisibleRect();

	    // The fill follows the selected flag, and the label is recoloured to match.
	    if (selected)
	    {
	        g.setColor(SELECTED_BACKGROUND);
	        g.fillRect(rect.x, rect.y, rect.width, rect.height);
	        fileLabel.setBackground(SELECTED_BACKGROUND);
	    }
	    else
	    {
	        g.setColor(BACKGROUND);
	        g.fillRect(rect.x, rect.y, rect.width, rect.height);
	        fileLabel.setBackground(BACKGROUND);
	    }

        g.setColor(DARKEST);
        int middle = rect.height/2;
        // Four one-pixel lines starting at x 108 form the track line, one grid step per
        // loopStepWidth pixels.
        g.drawLine(108, middle, 108 + Settings2.loopStepWidth*beatTimes.length, middle);
        g.setColor (DARK);
        g.drawLine(108, middle + 1, 108 + Settings2.loopStepWidth*beatTimes.length, middle + 1);
        g.setColor (MIDDLE);
        g.drawLine(108, middle + 2, 108 + Settings2.loopStepWidth*beatTimes.length, middle + 2);
        g.setColor (DARKER);
        g.drawLine(108, middle - 1, 108 + Settings2.loopStepWidth*beatTimes.length, middle - 1);

        g.setColor (DARK);

        // Long ticks mark every beat, short ticks the steps in between
        int inc = 1;
        // inc is the number of steps per long tick; e.g. noteValue 16 over denominator 4 gives inc
        // 4, so steps 0, 4, 8 and 12 get 10-pixel ticks and the rest 5-pixel ones. When noteValue
        // is not larger, every step gets a long tick.
        if (grid.noteValue > grid.denominator)
            inc = grid.noteValue/grid.denominator;

        for (int i = 0; i < grid.getStepCount(); i++)
        {
            int x = 108 + i*Settings2.loopStepWidth;

            if (i%inc == 0)
                g.drawLine(x, middle + 5, x, middle + 15);
            else
                g.drawLine(x, middle + 5, x, middle + 10);
        }

        // Closing long tick at the end of the last step.
        g.drawLine(108 + grid.getStepCount()*Settings2.loopStepWidth, middle + 5, 108 + grid.getStepCount()*Settings2.loopStepWidth, middle + 15);

	}

	public static LoopPanel getPendingBeat()
	{
        return pendingBeat;
	}

	public static int getDragX()
	{
        return dragX;
	}

	public static int getDragY()
	{
    	return dragY;
	}

    /**
     * Writes, in order: step count and step times, the grid, label text, a has-file flag with the
     * path, the beat count and each beat, then the selected flag; readState reads the same order.
     */
    public final boolean writeState(ObjectOutputStream file)
    {
        try
        {
            file.writeInt(beatTimes.length);

            for (int i = 0; i < (int)(beatTimes.length); i++)
                file.writeFloat(beatTimes[i]);

            if (!grid.writeState(file))
                return false;

            file.writeObject(fileLabel.getText());

            if (audioFile != null)
            {
                file.writeBoolean(true);
                BeatSettings.writePath(file, audioFile.getPath());
            }
            else
            {
                file.writeBoolean(false);
            }

            file.writeInt(beats.size());

            for (int i = 0; i < (int)(beats.size()); i++)
                ((LoopPanel)(beats.get(i))).writeState(file);

            file.writeBoolean(selected);

            return true;
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Same order as writeState but through TempFile; this is the UndoRecord form, read back by
     * readFrom.
     */
    @Override
    public final boolean writeTo(TempFile file)
    {
        try
        {
            file.writeInt(beatTimes.length);

            for (int i = 0; i < (int)(beatTimes.length); i++)
                file.writeFloat(beatTimes[i]);

            if (!grid.writeTo(file))
                return false;

            file.writeString(fileLabel.getText());

            if (audioFile != null)
            {
                file.writeBoolean(true);
                file.writeString(audioFile.getPath());
            }
            else
            {
                file.writeBoolean(false);
            }

            file.writeInt(beats.size());

            for (int i = 0; i < (int)(beats.size()); i++)
                ((LoopPanel)(beats.get(i))).writeTo(file);

            file.writeBoolean(selected);

            return true;
        }
        catch (IOException e)
        {
            return false;
        }
    }


    public final boolean readState(ObjectInputStream file, Preferences2 p)
    {
        // Children are cleared and fileLabel re-added first so it stays component 0, where
        // BeatLayout expects it.
        removeAll();
        add(fileLabel);

        try
        {
            int length = file.readInt();
            beatTimes = new float[(length)];

            for (int i = 0; i < (int)(length); i++)
                beatTimes[i] = file.readFloat();

            if (!grid.readState(file))
                return false;

            fileLabel.setText((String)(file.readObject()));

            if (file.readBoolean())
                audioFile = new File(BeatSettings.readPath(file));

            beats = new Vector(0);

            int count = file.readInt();
            for (int i = 0; i < (int)(count); i++)
            {
                LoopPanel beat = new LoopPanel();
                beat.readState(file);
                beat.addMouseListener(this);
                beat.addMouseMotionListener(this);
                add(beat);
                beats.add(beat);
            }

            selected = file.readBoolean();

            // Waveforms are registered only after every beat has been read, and only for beats
            // that have an audio file.
            for (int i = 0; i < (int)(beats.size()); i++)
                if (((LoopPanel)(beats.get(i))).audioFile != null)
                    audioTrack.addWaveform(((LoopPanel)(beats.get(i))).audioFile);

            return true;
        }
        catch (IOException e)
        {
            return false;
        }
        catch (ClassNotFoundException e)
        {
            return false;
        }
    }

    @Override
    public final boolean readFrom(TempFile file)
    {
        removeAll();
        add(fileLabel);

        try
        {
            int length = file.readInt();
            beatTimes = new float[(length)];

            for (int i = 0; i < (int)(length); i++)
                beatTimes[i] = file.readFloat();

            if (!grid.readFrom(file))
                return false;

            fileLabel.setText(file.readString());

            if (file.readBoolean())
                audioFile = new File( file.readString());

            // The old beats' waveforms leave audioTrack before the list is replaced, so a reload
            // does not keep the previous beats' audio.
            for (int i = 0; i < beats.size(); i++)
                audioTrack.removeWaveform(((LoopPanel)(beats.get(i))).audioFile);

            beats = new Vector(0);

            int count = file.readInt();
            for (int i = 0; i < (int)(count); i++)
            {
                LoopPanel beat = new LoopPanel();
                beat.readFrom(file);
                beat.addMouseListener(this);
                beat.addMouseMotionListener(this);
                add(beat);
                beats.add(beat);
                if (beat.audioFile != null)
                    audioTrack.addWaveform(beat.audioFile);
            }

            selected = file.readBoolean();

            return true;
        }
        catch (IOException e)
        {
            return false;
        }
    }

 	/**
 	 * Sets the panel's own background as well as the label's; paintComponent also repaints from
 	 * the selected flag.
 	 */
 	public final void setSelected(boolean p_selected)
	{
		selected = p_selected;

		if (selected)
        {
            setBackground(SELECTED_BACKGROUND);
            fileLabel.setBackground(SELECTED_BACKGROUND);
        }
		else
        {
            setBackground(BACKGROUND);
            fileLabel.setBackground(BACKGROUND);
        }
	}

	public static double getDuration()
	{
        // Loop length as the second step time times the step count; e.g. 0.125 × 16 = 2.0. Needs
        // at least two steps, or the index throws.
        return beatTimes[1]*beatTimes.length;
	}

	public final LoopPanel getBeat (int index)
	{
		// An out-of-range index falls back to the first beat; with no beats, Vector.get(0) throws
		// ArrayIndexOutOfBoundsException.
		if (index >= 0  && index < beats.size())
			return (LoopPanel) beats.get(index);
		else
			return (LoopPanel) beats.get(0);
	}

	public static int getBeatCount()
	{
	    return beatTimes.length;
	}


	public final void loadAudio(File p_file)
	{
		try
		{
			AudioFileFormat fileFormat = AudioSystem.getAudioFileFormat(p_file);

			AudioFormat format = fileFormat.getFormat();
			AudioFormat.Encoding encoding = format.getEncoding();

			boolean convertFile = false;

 	    	// Conversion is needed for any non-WAVE file, signed PCM that is not 16-bit, or any
 	    	// rate other than 44100; the user is only warned, not asked.
 	    	if (fileFormat.getType() != AudioFileFormat.Type.WAVE ||
   	    		(encoding == AudioFormat.Encoding.PCM_SIGNED && fileFormat.getFormat().getSampleSizeInBits() != 16) ||
   	    		fileFormat.getFormat().getSampleRate() != 44100)
			{
				convertFile = true;

				JOptionPane.showMessageDialog(CurvePoint.frame, new String("This file will be converted to the appropriate format"),"Warning",JOptionPane.WARNING_MESSAGE);
			}


 	        if (convertFile)
			{
				// Convert to 16-bit 44.1 kHz little-endian, keeping the channel count
				format = new AudioFormat(encoding, 44100.0f, 16, fileFormat.getFormat().getChannels(), (fileFormat.getFormat().getChannels()<<4)/8, 44100.0f, false);

				String name = new String (p_file.getPath());

				String extension = null;
				// The dot counts only when it is neither first nor last: loop.mp3 becomes
				// loop.wav, loop becomes loop.wav, and loop. gets .wav appended.
				int index = name.lastIndexOf('.');
				if (index > 0 && index < name.length() - 1)
				extension = name.substring(index + 1).toLowerCase();

				if (extension == null)
					name += ".wav";
	  			else if (!extension.equals("wav"))
	  			{
	  				String temp = name.substring(0, index);
	  				name = temp + ".wav";
	  			}

				File newFile = new File (name);
				// An existing name, such as a source that was already .wav, is swapped for one
				// from BeatSettings.nextFreeName so the converted file does not overwrite it.
				if (newFile.exists())
					newFile = new File (BeatSettings.nextFreeName(name));
				if (!BeatSettings.convertAudio(p_file, newFile, format))
				{
	                JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot open the file", "Error", JOptionPane.WARNING_MESSAGE);
	        		return;
				}
				else p_file = newFile;
			}
		}
 	    catch (IOException e)
	    {
	        JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot open the file", "Error", JOptionPane.WARNING_MESSAGE);
        	return;
	    }
  	    catch (UnsupportedAudioFileException e)
	    {
	        JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot open the file", "Error", JOptionPane.WARNING_MESSAGE);
        	return;
	    }


		// Past the checks, the label and audioFile take the possibly converted file, and each beat
		// swaps its waveform in audioTrack for one loaded from it, stopping at the first beat that
		// fails.
		fileLabel.setText(p_file.getName());
		audioFile = p_file;

		for (int i = 0; i < beats.size(); i++)
		{
			audioTrack.removeWaveform(((LoopPanel)(beats.get(i))).audioFile);

			if(!((LoopPanel)(beats.get(i))).loadFile(p_file))
			{
				JOptionPane.showMessageDialog(this, "Cannot open wave file", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}

 			audioTrack.addWaveform(((LoopPanel)(beats.get(i))).audioFile);
		}

	}

	public final void applyGrid(BeatSettings p_Grid)
	{
        BeatSettings newGrid = p_Grid;

        // Ratio of new to old beat duration, used to rescale every beat's position; e.g. old
        // 500000 and new 250000 give 0.5, moving a beat at 1.0 to 0.5.
        double multiplier = (double)newGrid.beatDuration/grid.beatDuration;

        int length = newGrid.getStepCount();
        double noteDuration = (double)newGrid.getNoteDuration()/1000000;

        if (beatTimes == null)
            beatTimes = new float[length];
        if (beatTimes.length != length)
            beatTimes = new float[length];
        for (int i = 0; i < beatTimes.length; i++)
            beatTimes[i] = (float)(i * noteDuration);

        for (int i = 0; i < beats.size(); i++)
        {
            LoopPanel panel = ((LoopPanel)(beats.get(i)));
            panel.setGain(panel.position*multiplier);
        }

        revalidate();
        repaint();
	}

    @Override
    public final void mouseEntered (MouseEvent p_e)
    {
    }

    @Override
    public final void mouseExited (MouseEvent p_e)
    {
    }

    @Override
    public final void mouseClicked(MouseEvent p_e)
    {
        // Only the first highlighted beat is removed; the undo record is stored before the beat is
        // detached, while the record still refers to it.
        if (p_e.getSource() == removeButton)
        {
            for (int i = 0; i < beats.size(); i++)
            {
                LoopPanel beat = (LoopPanel)(beats.get(i));
                if (beat.highlighted)
                {
                    UndoRecord edit = new UndoRemoveBeat(this, beat);
                    Object[] edits = new Object[1];
                    edits[0] = edit;
                    CurvePoint.undoManager.storeUndo(edits, "Undo Remove Beat", (byte) 2, null);

                    audioTrack.removeWaveform(beat.audioFile);
                    beats.remove(beat);
                    remove(beat);

	        		// Highlights the beat that slid into index i, else the new last one; e.g.
	        		// removing index 2 of 3 beats highlights index 1.
	        		if (i >= 0 && i < beats.size())
	        			((LoopPanel)(beats.get(i))).setHighlighted(true);
	        		else if (i - 1 >= 0 && i - 1 < beats.size())
	        			((LoopPanel)(beats.get(i - 1))).setHighlighted(true);


                    CurvePoint.loopSaved = false;

	        		revalidate();
	        		repaint();

                    return;
                }
            }
        }
    }

    @Override
    public final void mouseDragged(MouseEvent p_e)
    {
        if (p_e.getSource() == dragHandle)
        {
            Rectangle rect = dragHandle.getBounds();

            // Event coordinates are relative to dragHandle; adding its bounds and subtracting 5
            // and 15 centres the 10 by 30 marker on the pointer.
            dragX = rect.x + p_e.getX() - 5;
            dragY = rect.y + p_e.getY() - 15;

            // The enclosing split pane sits five levels above this panel
            JSplitPane temp = (JSplitPane)(this.getParent().getParent().getParent().getParent().getParent());
            // After subtracting the divider location plus 10, a positive dragX creates the pending
            // marker here, and on release a non-positive one discards it.
            dragX -= temp.getDividerLocation() + 10;

            if (pendingBeat == null)
            {
                if (dragX > 0)
                {
                    pendingBeat = new LoopPanel();
                    add(pendingBeat);
                }
            }
        }

        // Also runs in the same event right after creation; visibleRect.x adds the scroll offset,
        // and dragY is clamped so the 30-pixel marker stays within loopTrackHeight.
        if (pendingBeat != null && p_e.getSource() == dragHandle)
        {
            Rectangle rect = dragHandle.getBounds();

            dragX = rect.x + p_e.getX() - 5;
            dragY = rect.y + p_e.getY() - 15;

            JSplitPane temp = (JSplitPane)(this.getParent().getParent().getParent().getParent().getParent());
            dragX -= temp.getDividerLocation() + 10;

            Rectangle visibleRect = getVisibleRect();
            dragX += visibleRect.x;
            dragY = Math.min(Math.max(0, dragY), Settings2.loopTrackHeight - 30);

			CurvePoint.loopSaved = false;
		    pendingBeat.revalidate();
		    pendingBeat.repaint();
		    return;
        }

        if (selectedBeat != null && p_e.getSource() == selectedBeat)
        {
	        int x = p_e.getX();

	        Rectangle rect = selectedBeat.getBounds();

            double time = 0.0;
            boolean near = false;

            // Snap to a grid line within three pixels
            for (int i = 0; i < grid.getStepCount(); i++)
            {
                // The pointer's panel x is rect.x + x; within 3 pixels of a grid line, x snaps to
                // that line and time takes that step's start, and if two lines are in range the
                // later one wins.
                int screenX = 110 + i*Settings2.loopStepWidth;
                if (rect.x + x >= screenX - 3 && rect.x + x <= screenX + 3)
                {
                    x = screenX - rect.x;
                    near = true;
	            	time = beatTimes[i];
                }
            }

            // The end of the grid snaps to the full loop duration.
            int screenX = 110 + grid.getStepCount()*Settings2.loopStepWidth;
            if (rect.x + x >= screenX - 3 && rect.x + x <= screenX + 3)
            {
                x = screenX - rect.x;
                near = true;
            	time = getDuration();
            }
	        // Maps pixels to time with x 110 as zero; e.g. step width 20, 16 steps and duration
	        // 2.0 turn x 270 into (270 - 110) × 2.0 / 320 = 1.0, then the result is clamped to [0,
	        // duration].
	        double position = (rect.x + x - 5 - 105)*getDuration()/(Settings2.loopStepWidth*beatTimes.length);
	        position = Math.min(position, getDuration());
	        position = Math.max(position, 0);

  	        // A snapped time replaces the computed one.
  	        if (near)
  	        	position = time;

			selectedBeat.setGain(position);

			CurvePoint.loopSaved = false;
			selectedBeat.revalidate();
			selectedBeat.repaint();
        }
    }

    @Override
    public final void mouseMoved(MouseEvent p_e)
    {
    }

    @Override
    public final void mousePressed(MouseEvent p_e)
    {
        for (int i = 0; i < beats.size(); i++)
            if (p_e.getSource() == beats.get(i))
            {
                selectedBeat = (LoopPanel)(beats.get(i));
                selectedBeat.setHighlighted(true);
                // savedPosition keeps where the move started; mouseReleased later passes the beat
                // object itself to storeUndo.
                selectedBeat.savedPosition = selectedBeat.position;
                for (int j = 0; j < beats.size(); j++)
                {
                    if (beats.get(j) != selectedBeat)
                        ((LoopPanel)(beats.get(j))).setHighlighted(false);
                }

                // Finds this panel among the loopTrackCount tracks of the loop view and selects
                // that track.
                for (int j = 0; j < UiDefaults.loopTrackCount; j++)
                {
                    if (this == BeatSettings.loopView.getTrack(j))
                        BeatSettings.loopView.selectTrack(j);
                }
                return;
            }
    }

    @Override
    public final void mouseReleased(MouseEvent p_e)
    {
        if (pendingBeat != null && p_e.getSource() == dragHandle)
        {
        	Rectangle rect = dragHandle.getBounds();

          	dragX = rect.x + p_e.getX() - 5;
          	dragY = rect.y + p_e.getY() - 15;

          	JSplitPane temp = (JSplitPane)(this.getParent().getParent().getParent().getParent().getParent());
          	dragX -= temp.getDividerLocation() + 10;

          	// Dropped at or left of the divider offset: the pending marker is removed and no undo
          	// step is stored.
          	if (dragX <= 0)
          	{
                remove(pendingBeat);
                repaint();
                pendingBeat = null;
                dragX = 0;
                dragY = 0;

          		return;
          	}

            Rectangle visibleRect = getVisibleRect();
            dragX += visibleRect.x;

        	if (audioFile != null)
        		pendingBeat.loadFile(audioFile);

            // Converts the drop x to time with 105 as zero, then reads position back, clamps it to
            // [0, getDuration()] and passes it to setGain again.
            pendingBeat.setGain((dragX - 105) * getDuration()/(Settings2.loopStepWidth*beatTimes.length));
        	pendingBeat.setGain(Math.min(Math.max(pendingBeat.position, 0), getDuration()));
            pendingBeat.addMouseListener(this);
            pendingBeat.addMouseMotionListener(this);
            if (audioFile != null)
        		audioTrack.addWaveform(pendingBeat.audioFile);
        	pendingBeat.setHighlighted(true);

        	for (int i = 0; i < beats.size(); i++)
        		((LoopPanel)(beats.get(i))).setHighlighted(false);

            // pendingBeat has been a child since mouseDragged, so only the beats list gains it;
            // the undo record stores its index, which is the last.
            beats.add(pendingBeat);

            UndoRecord edit = new UndoAddBeat(this, beats.size() - 1);
            Object[] edits = new Object[1];
            edits[0] = edit;
            CurvePoint.undoManager.storeUndo(edits, "Undo Add Beat", (byte) 2, null);

            // Once pendingBeat is cleared, BeatLayout places the new beat by its position.
            selectedBeat = null;
            pendingBeat = null;
            dragX = 0;
            dragY = 0;

            CurvePoint.loopSaved = false;

        	revalidate();
        	repaint();
        }

        // Ends a move started in mousePressed; the beat object itself is stored as the undo edit.
        if (selectedBeat != null && p_e.getSource() == selectedBeat)
        {
            Object[] edits = new Object[1];
            edits[0] = (Object)(selectedBeat);
            CurvePoint.undoManager.storeUndo(edits, "Undo Beat Position", (byte) 2, null);
            selectedBeat = null;

        }
    }

}
