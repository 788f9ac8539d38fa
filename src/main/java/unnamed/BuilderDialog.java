package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLayeredPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Shows loopTrackCount waveform lanes in a scrolled layered pane, with a ruler and a status bar
 * above.
 */
public final class BuilderDialog extends JDialog implements DirtyListener
{
	/** The scroll pane that contains the list of tracks so they can be scrolled*/
	private JScrollPane scrollPane;

	/** The tracks*/
	public JLayeredPane tracks;

	public WaveformPanel trackViews[];

	public LoopTimeline statusBar;

	public MarkerPanel ruler;

	public int selectedIndex=0;

    /**
     * An index outside 0..loopTrackCount-1 yields null instead of throwing.
     */
    public final WaveformPanel getTrack(int index)
	{
		WaveformPanel value=null;
		if(index>=0 && index<UiDefaults.loopTrackCount)
		{
			value=trackViews[index];
		}
		return value;
	}

	public final MarkerPanel getRuler()
	{
		return ruler;
	}

	public BuilderDialog(AudioEngine2 engine, MessageListener nl)
	{
		//Initialize the tracks
		tracks=new JLayeredPane();
		tracks.setLayout(new BuilderLayout(this, this));

		trackViews=new WaveformPanel[UiDefaults.loopTrackCount];
		//Create empty tracks
		int i;
		for(i=0;i<UiDefaults.loopTrackCount;i++)
		{
			trackViews[i]=new WaveformPanel(engine.getTrack(i), nl);
			tracks.add(trackViews[i]);
		}
		// Lane 0 starts selected; reset restores this and sets selectedIndex to 0.
		trackViews[0].setSelected(true);
		scrollPane=new JScrollPane(tracks,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollPane.getHorizontalScrollBar().setUnitIncrement(15);
		scrollPane.getVerticalScrollBar().setUnitIncrement(15);

		ruler=new MarkerPanel((byte) 2, this);
		ruler.setMinimumSize(new Dimension(0,18));
		ruler.setBorder(BorderFactory.createRaisedBevelBorder());

		statusBar=new LoopTimeline();
		statusBar.setMinimumSize(new Dimension(0,18));

		getContentPane().setLayout(new BoxLayout(getContentPane(),BoxLayout.Y_AXIS));
		getContentPane().add(ruler);
		getContentPane().add(statusBar);
		getContentPane().add(scrollPane);
	}

	public final void reset()
	{
		WaveformPanel wp;
		int j;
		for(j=0;j<UiDefaults.loopTrackCount;j++)
		{
			wp=trackViews[j];
			//Set to the default background colour (in case it was selected)
			wp.setBackground(WaveformPanel.BACKGROUND);
			//Remove the file name label and respective components
			wp.removeAll();
			wp.fileLabel = new JTextField("None");
			wp.fileLabel.setFont(Fonts.getSmallFont());
			wp.fileLabel.setBackground(WaveformPanel.BACKGROUND);
			wp.fileLabel.setForeground(Color.white);
			wp.fileLabel.setBorder(BorderFactory.createLoweredBevelBorder());
			wp.add(wp.fileLabel);
			//Clear the beats
			wp.beats.removeAllElements();
			//Reset the tempo
			wp.grid.reset();
			// beatTimes and grid are static and shared by all lanes, so every pass rebuilds the
			// same array. It is reallocated only when missing or when the step count changed.
			if(WaveformPanel.beatTimes==null)
			{
				WaveformPanel.beatTimes=new float[WaveformPanel.grid.getStepCount()];
			}
			if(WaveformPanel.beatTimes.length!=WaveformPanel.grid.getStepCount())
			{
				WaveformPanel.beatTimes=new float[WaveformPanel.grid.getStepCount()];
			}
			//Build the cumulative beat times using the default tempo
			int k;
			for(k=0;k<WaveformPanel.grid.getStepCount();k++)
			{
				// Cumulative start of each step: a note duration of 500000 gives 0, 0.5, 1.0, ...
				WaveformPanel.beatTimes[k] = (float)WaveformPanel.grid.getNoteDuration()* k / 1000000f;
			}
			wp.selected=false;
			//Deselect the panel
			trackViews[j].setSelected(false);
			//Repaint everything
			trackViews[j].revalidate();
			trackViews[j].repaint();
		}
		trackViews[0].setSelected(true);
		selectedIndex=0;
		ruler.removeAll();
		ruler.revalidate();
		ruler.repaint();
		statusBar.rebuild();
	}

	public final int getSelectedIndex()
	{
		return selectedIndex;
	}

	public final double getDuration()
	{
		return  WaveformPanel.getDuration();
	}

	public final void setDirty(boolean value)
	{
		// The argument is ignored; any call marks the loop unsaved.
		CurvePoint.loopSaved=false;
	}

	/** Swaps a lane with the one above; false at the top. */
	public final boolean moveUp(int index)
	{
		// Only the trackViews array is swapped; the child order inside tracks is untouched.
		if(index<=0 || index>=UiDefaults.loopTrackCount) return false;
		WaveformPanel wp=trackViews[index];
		trackViews[index]=trackViews[index-1];
		trackViews[index-1]=wp;
		tracks.revalidate();
		tracks.repaint();
		return true;
	}

	/** Swaps a lane with the one below; false at the bottom. */
	public final boolean moveDown(int index)
	{
		// Moving a lane down is done by moving its lower neighbour up. The last index and
		// out-of-range indexes return false.
		return index>=0 && index<UiDefaults.loopTrackCount-1 && moveUp(index+1);
	}

	public final void loadFile(File file, int index)
	{
		// No range check; an index outside the array throws ArrayIndexOutOfBoundsException.
		trackViews[index].loadAudio(file);
	}

}
