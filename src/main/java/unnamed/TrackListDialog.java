/*
 * Builds a dialog of four vertically stacked parts: a "Markers:" bar, a "Time:" bar, a
 * non-scrolling layered pane of UiDefaults.loopTrackCount TrackControls strips, and a themed panel
 * at the bottom. The order of the strips is the order of trackViews, which TrackListLayout reads
 * by index. moveUp and moveDown therefore reorder the display by swapping array entries and
 * revalidating. Each add*Listeners method attaches one shared listener to the same set of controls
 * on every strip, so the handler must tell strips and controls apart by event source. These
 * methods rely on the strips that the constructor creates.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public final class TrackListDialog extends JDialog
{

	/** The scroll pane that contains the list of tracks*/
	private JScrollPane scrollPane;

	/*The tracks*/
	public JLayeredPane tracks;

	/**
	 * Index i here is the strip drawn in slot i. Swapping entries reorders the display without
	 * changing the pane's children.
	 */
	public TrackControls[] trackViews;

	/**
	 * Returns null for an index outside 0..loopTrackCount-1, unlike getTrackAt, which does not
	 * check.
	 */
	public final TrackControls getTrack(int index)
	{
		if(index >= 0 && index < UiDefaults.loopTrackCount)
		{
			return trackViews[index];
		}
		return null;
	}

	public TrackListDialog()
	{
		JPanel rulerPanel=new JPanel();
		rulerPanel.setMinimumSize(new Dimension(0,18));
		rulerPanel.setBorder(BorderFactory.createRaisedBevelBorder());
		JLabel rulerLabel=new JLabel("Markers:");
		rulerLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		rulerLabel.setFont(Fonts.getSansSerifFont());
		// Set up the layout manager for the markers panel
		GridBagLayout gbl=new GridBagLayout();
		GridBagConstraints gbc=new GridBagConstraints();
		rulerPanel.setLayout(gbl);
		// Add the label to the panel
		gbc.gridx=0;
		gbc.gridx=0;
		// The weights and BOTH fill let the single label fill the whole bar, with its text
		// right-aligned and 5 pixels of space on its right.
		gbc.weightx=1;
		gbc.weighty=1;
		gbc.insets.right=5;
		gbc.fill=GridBagConstraints.BOTH;
		gbl.setConstraints(rulerLabel,gbc);
		rulerPanel.add(rulerLabel);

		//Set up the time panel
		JPanel statusBarPanel=new JPanel();
		statusBarPanel.setMinimumSize(new Dimension(0,18));
		statusBarPanel.setBorder(BorderFactory.createRaisedBevelBorder());
		JLabel statusLabel=new JLabel("Time:");
		statusLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		statusLabel.setFont(Fonts.getSansSerifFont());
		// Set up the layout manager for the time panel
		gbl=new GridBagLayout();
		gbc=new GridBagConstraints();
		statusBarPanel.setLayout(gbl);
		// Add the label to the panel
		gbc.gridx=0;
		gbc.gridx=0;
		gbc.weightx=1;
		gbc.weighty=1;
		gbc.insets.right=5;
		gbc.fill=GridBagConstraints.BOTH;
		gbl.setConstraints(statusLabel,gbc);
		statusBarPanel.add(statusLabel);

		// Make the component to hold the list of tracks
		tracks=new JLayeredPane();
		// TrackListLayout places the strips by reading this dialog's trackViews through
		// getTrackAt.
		tracks.setLayout(new TrackListLayout(this, this));
		//Make room for the maximum number of tracks
		trackViews=new TrackControls[UiDefaults.loopTrackCount];
		String defaultTitle=new String("Track ");
		int i;
		for(i=0;i<UiDefaults.loopTrackCount;i++)
		{
			//Create the tracks empty for now
			trackViews[i]=new TrackControls();
			// Titles are 1-based, so index 0 is titled "Track 1".
			trackViews[i].setTitle(defaultTitle+Integer.toString(i+1));
			tracks.add(trackViews[i]);
		}
		// Both scroll bars are disabled, so the pane shows only as many strips as fit in the
		// viewport.
		scrollPane=new JScrollPane(tracks,JScrollPane.VERTICAL_SCROLLBAR_NEVER,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		// Set up the count panel
		ThemedPanel countPanel = new ThemedPanel();
		countPanel.setMinimumSize(new Dimension(0,15));

		getContentPane().setLayout(new BoxLayout(getContentPane(),BoxLayout.Y_AXIS));
		getContentPane().add(rulerPanel);
		getContentPane().add(statusBarPanel);
		getContentPane().add(scrollPane);
		getContentPane().add(countPanel);

	}

	/**
	 * Registers the same action listener on the mute, solo, fx and mod buttons and on the effect
	 * list of every strip.
	 */
	public final void addActionListeners(ActionListener al)
	{
		int i;
		for(i=0;i<UiDefaults.loopTrackCount;i++)
		{
			trackViews[i].muteButton.addActionListener(al);
			trackViews[i].soloButton.addActionListener(al);
			trackViews[i].effectList.addActionListener(al);
			trackViews[i].fxButton.addActionListener(al);
			trackViews[i].modButton.addActionListener(al);
		}
	}

	/**
	 * Despite its name, this registers the listener for action events on the volume, pan, wet and
	 * dry fields of every strip.
	 */
	public final void addToggleListeners(ActionListener al)
	{
		int i;
		for(i=0;i<UiDefaults.loopTrackCount;i++)
		{
			trackViews[i].volumeField.addActionListener(al);
			trackViews[i].panField.addActionListener(al);
			trackViews[i].wetField.addActionListener(al);
			trackViews[i].dryField.addActionListener(al);
		}
	}

	/**
	 * The strip itself and each field and label get the listener, so a click anywhere on a strip
	 * reaches the same handler.
	 */
	public final void addMouseListeners(MouseListener ml)
	{
		int i;
		for(i=0;i<UiDefaults.loopTrackCount;i++)
		{
			trackViews[i].addMouseListener(ml);
			trackViews[i].volumeField.addMouseListener(ml);
			trackViews[i].volumeLabel.addMouseListener(ml);
			trackViews[i].dbLabel.addMouseListener(ml);
			trackViews[i].panField.addMouseListener(ml);
			trackViews[i].panLabel.addMouseListener(ml);
			trackViews[i].panSideLabel.addMouseListener(ml);
			trackViews[i].dryField.addMouseListener(ml);
			trackViews[i].dryLabel.addMouseListener(ml);
			trackViews[i].dryPercentLabel.addMouseListener(ml);
			trackViews[i].wetField.addMouseListener(ml);
			trackViews[i].wetLabel.addMouseListener(ml);
			trackViews[i].wetPercentLabel.addMouseListener(ml);
		}
	}

	/**
	 * Covers the title field, the four value fields, the add-beat and remove-beat buttons, mute,
	 * solo, fx, mod and the effect list.
	 */
	public final void addFocusListeners(FocusListener fl)
	{
		int i;
		for(i=0;i<UiDefaults.loopTrackCount;i++)
		{
			trackViews[i].titleField.addFocusListener(fl);
			trackViews[i].volumeField.addFocusListener(fl);
			trackViews[i].panField.addFocusListener(fl);
			trackViews[i].wetField.addFocusListener(fl);
			trackViews[i].dryField.addFocusListener(fl);
			trackViews[i].addBeatButton.addFocusListener(fl);
			trackViews[i].removeBeatButton.addFocusListener(fl);
			trackViews[i].muteButton.addFocusListener(fl);
			trackViews[i].soloButton.addFocusListener(fl);
			trackViews[i].fxButton.addFocusListener(fl);
			trackViews[i].effectList.addFocusListener(fl);
			trackViews[i].modButton.addFocusListener(fl);
		}
	}

	/** Swaps a strip with the one above (BuilderDialog.moveUp checked the index). */
	public final void moveUp(int index)
	{
		TrackControls strip=trackViews[index];
		trackViews[index]=trackViews[index-1];
		trackViews[index-1]=strip;
		tracks.revalidate();
		tracks.repaint();
	}

	/**
	 * moveDown(i) is moveUp(i+1), which swaps strips i and i+1, so i must be between 0 and
	 * loopTrackCount-2.
	 */
	public final void moveDown(int index)
	{
		moveUp(index+1);
	}

	public final TrackControls getTrackAt(int trackIndex)
	{
		return trackViews[trackIndex];
	}
}
