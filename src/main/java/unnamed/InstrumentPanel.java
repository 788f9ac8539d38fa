package unnamed;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.sound.midi.Instrument;
import javax.sound.midi.Patch;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** A panel allowing the choice of instrument to play on a <code>SynthHandle</code>. */
public final class InstrumentPanel extends ThemedPanel implements ActionListener, ListSelectionListener {
  /** A list of all instruments available on the synth. */
  private JList instrumentList;
  /** The names of the instruments available on the list. */
  private String instrumentNames[];
  /** A button to pop up the find dialog. */
  private JButton findButton;
  /** The synth to use. */
  private SynthHandle synth;
  /** An optional dialog for text search when searching the instrument list. */
  private FindDialog findDialog;
  /** The instrument index from the last find operation. */
  private int findIndex;
  /** A connected keyboard panel. */
  private KeyboardPanel keyboard;
  /** A list of channels to allow. */
  public JList channelList;
  /** Button showing whether the channel filter is on. */
  public JButton channelButton;
  /** Channel filter on or off. */
  public boolean channelFilter;
  /** A list of tracks to allow. */
  public JList trackList;
  /** Add track button. */
  public JButton addTrackButton;
  /** Delete track button. */
  public JButton deleteTrackButton;
  /** Refreshed whenever this panel repaints. */
  private AudioEngine owner;

  /** Creates a new instance of InstrumentPanel
      @param owner refreshed whenever this panel repaints, may be null.
      @param synth the associated synth to play with.
      @param keyboard the keyboard whose labels follow the instrument choice. */
  public InstrumentPanel(AudioEngine owner, SynthHandle synth, KeyboardPanel keyboard) {
    GridBagLayout layout=new GridBagLayout();
    // cons is reused for every component, so each placement inherits any field not set again, such
    // as anchor and insets. Column 0 holds the lists in rows 0 to 2, and column 1 holds the
    // buttons.
    GridBagConstraints cons=new GridBagConstraints();
    JScrollPane scroller;

    this.setLayout(layout);
    this.setBorder(BorderFactory.createRaisedBevelBorder());

    this.synth=synth;
    this.keyboard=keyboard;

    // Init the instrument list with non-null elements if possible.
    if (this.synth.getInstrumentCount() > 0) {
      // Init the array.
      this.instrumentNames=new String[this.synth.getInstrumentCount() + 1];
      for (int i=0; i<this.synth.getInstrumentCount(); ++i)
        this.instrumentNames[i]=this.synth.getInstrument(i).getName();

      // Add percussion to the last slot.
      this.instrumentNames[this.instrumentNames.length-1]=new String("Percussion");

      // Make a list of it.
      this.instrumentList=new JList<>(this.instrumentNames);
      this.instrumentList.setSelectedIndex(0);
    } else {
      // Make an empty list.
      this.instrumentList=new JList<>();
      // A null instrumentNames is what actionPerformed checks before opening the find dialog.
      this.instrumentList.setEnabled(false);
      this.instrumentNames=null;
    }
    this.instrumentList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    this.instrumentList.setBorder(BorderFactory.createLoweredBevelBorder());
    // The prototype fixes the cell size, so the list does not measure every entry.
    this.instrumentList.setPrototypeCellValue("Index 1234567890");
    this.instrumentList.addListSelectionListener(this);
    this.instrumentList.setToolTipText("Show available instruments");

    // Put the list in a GridBagLayout.
    scroller=new JScrollPane();
    scroller.getViewport().setView(this.instrumentList);

    // Set up the GridBagLayout.
    cons.gridx=0;
    cons.gridy=0;
    cons.weightx=1;
    cons.weighty=1;
    cons.fill=GridBagConstraints.BOTH;
    cons.insets.top=5;
    cons.insets.left=5;
    cons.insets.bottom=5;

    layout.setConstraints(scroller, cons);
    this.add(scroller);

    // The icon resources must be on the classpath; a missing one makes this constructor fail.
    this.findButton=new JButton(new ImageIcon(this.getClass().getResource("/orange/gui/res/midiSynthFindButton.gif")));
    this.findButton.setPreferredSize(new Dimension(32, 32));
    this.findButton.addActionListener(this);
    this.findButton.setToolTipText("Click to find instrument");

    // Place at the top.
    cons.gridx=1;
    cons.weightx=0;
    cons.weighty=0;
    cons.fill=GridBagConstraints.NONE;
    cons.insets.right=5;
    cons.anchor=GridBagConstraints.NORTH;
    layout.setConstraints(this.findButton, cons);
    this.add(this.findButton);

    // The channel list.
    this.channelList=new JList<>(MidiConstants.channelNames);
    this.channelList.setBorder(BorderFactory.createLoweredBevelBorder());
    this.channelList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

    // MIDI has 16 channels, 0..15. All start selected, so the filter hides nothing at first.
    int chans[]=new int[16];
    for (int i=0; i<16; ++i)
      chans[i]=i;
    // Default: all channels selected.
    this.channelList.setSelectedIndices(chans);
    this.channelList.setToolTipText("Show MIDI channels");

    JScrollPane channelScroll=new JScrollPane();
    channelScroll.getViewport().setView(this.channelList);

    cons.gridx=0;
    cons.gridy=1;
    cons.fill=GridBagConstraints.BOTH;
    cons.weightx=1;
    cons.weighty=1;
    // All four insets are set again because the button placement above changed right and anchor.
    cons.insets.right=5;
    cons.insets.top=5;
    cons.insets.bottom=5;
    cons.insets.left=5;

    layout.setConstraints(channelScroll, cons);
    this.add(channelScroll);

    this.channelButton=new JButton(new ImageIcon(this.getClass().getResource("/orange/gui/res/midiTrackShowButton.gif")));
    this.channelButton.setPreferredSize(new Dimension(32, 32));
    this.channelButton.setToolTipText("Show selected channels only");
    if (!ColorPalette.lightMode && !FlagHolder.enabled) {
      this.channelButton.setBackground(ColorPalette.getGrey());
    }
    this.channelButton.setOpaque(false);

    // Place at the top.
    cons.gridx=1;
    cons.weightx=0;
    cons.weighty=0;
    cons.fill=GridBagConstraints.NONE;
    // A left inset of 0 puts the button right against the list's 5 px right inset.
    cons.insets.left=0;
    cons.anchor=GridBagConstraints.NORTH;
    layout.setConstraints(this.channelButton, cons);
    this.add(this.channelButton);

    // The track list.
    this.trackList=new JList<>();
    this.trackList.setBorder(BorderFactory.createLoweredBevelBorder());
    this.trackList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    this.trackList.setToolTipText("Show MIDI file tracks");
    this.trackList.setPrototypeCellValue("Tracks");

    JScrollPane trackScroll=new JScrollPane();
    trackScroll.getViewport().setView(this.trackList);

    cons.gridx=0;
    cons.gridy=2;
    cons.weightx=1;
    cons.weighty=1;
    cons.fill=GridBagConstraints.BOTH;
    cons.insets.left=5;

    layout.setConstraints(trackScroll, cons);
    this.add(trackScroll);

    JPanel trackButtonPanel=new JPanel();
    GridBagLayout newLayout=new GridBagLayout();
    GridBagConstraints subCons=new GridBagConstraints();
    trackButtonPanel.setLayout(newLayout);

    this.addTrackButton=new JButton(new ImageIcon(this.getClass().getResource("/orange/gui/res/midiTrackAddButton.gif")));
    this.addTrackButton.setPreferredSize(new Dimension(32, 32));
    this.addTrackButton.setToolTipText("Add a track to the MIDI file");

    subCons.gridx=0;
    subCons.gridy=0;
    subCons.weightx=1;
    subCons.anchor=GridBagConstraints.NORTH;
    subCons.fill=GridBagConstraints.NONE;
    subCons.insets.bottom=5;
    newLayout.setConstraints(this.addTrackButton, subCons);
    trackButtonPanel.add(this.addTrackButton);

    this.deleteTrackButton=new JButton(new ImageIcon(this.getClass().getResource("/orange/gui/res/midiTrackDeleteButton.gif")));
    this.deleteTrackButton.setPreferredSize(new Dimension(32, 32));
    this.deleteTrackButton.setToolTipText("Remove selected track from the MIDI file");

    subCons.gridy=1;
    newLayout.setConstraints(this.deleteTrackButton, subCons);
    trackButtonPanel.add(this.deleteTrackButton);

    // gridy is still 2, so the track buttons share a row with the track list.
    cons.gridx=1;
    cons.weightx=0;
    cons.fill=GridBagConstraints.HORIZONTAL;
    cons.insets.left=0;
    cons.anchor=GridBagConstraints.NORTH;
    layout.setConstraints(trackButtonPanel, cons);
    this.add(trackButtonPanel);

    // owner is assigned last. Until then repaint() skips the refresh, so repaints triggered during
    // construction never reach it.
    this.channelFilter=false;
    this.findDialog=null;
    this.findIndex=0;
    this.owner=owner;
  }

  /** Re-initializes the instrument list from the attached synth. */
  public final void refreshInstruments() {
    // Even to do at all?
    if (this.synth.getInstrumentCount()>0) {
      // Refresh the synth names.
      this.instrumentNames=new String[this.synth.getInstrumentCount()+1];
      // Rebuilds the names from the synth and starts the next find from the top. Afterwards it
      // empties the track list and switches the channel filter off.
      this.findIndex=0;
      for (int i=0; i<this.synth.getInstrumentCount(); ++i)
        this.instrumentNames[i]=this.synth.getInstrument(i).getName();

      // Final note: add percussion to last slot.
      this.instrumentNames[this.instrumentNames.length-1]=new String("Percussion");

      // And transfer this to the list.
      this.instrumentList.setListData(this.instrumentNames);
      this.instrumentList.setEnabled(true);
      this.instrumentList.setSelectedIndex(0);
    } else {
      this.instrumentList.setEnabled(false);
      this.instrumentNames=null;
    }

    // Empty the track list.
    Vector<String> tracks=new Vector<>(0);
    this.trackList.setListData(tracks);

    // Disable the channel filter.
    this.channelFilter=false;
    this.channelButton.setBackground(ColorPalette.getGrey());
  }

  /** Overrides <code>JPanel.repaint()</code> to refresh the owner too. */
  public final void repaint() {
    super.repaint();

    if (owner!=null)
      owner.refresh();
  }

  /** Sets the channel filter. */
  public final void setChannelFilter(boolean filter) {
    // Peach marks the filter as on in both themes; the off colour depends on the theme.
    this.channelFilter=filter;
    if (ColorPalette.lightMode || FlagHolder.enabled) {
      if (filter)
        this.channelButton.setBackground(ColorPalette.getPeach());
      else
        this.channelButton.setBackground(ColorPalette.getPanelBackground());
    } else {
      if (filter)
        this.channelButton.setBackground(ColorPalette.getPeach());
      else
        this.channelButton.setBackground(ColorPalette.getGrey());
    }
  }

  /** Sets the tracks from the loaded MIDI file.
      @param tracks a vector with the track names. */
  public final void setTracks(Vector tracks) {
    // Replace the vector.
    this.trackList.setListData(tracks);

    // Select the first one.
    if (tracks!=null && tracks.size() > 0)
      this.trackList.setSelectedIndex(0);
  }

  /** Invoked when the selected instrument changes. */
  public final void valueChanged(ListSelectionEvent e) {
    // Changed the instruments?
    if (e.getSource()==this.instrumentList) {
      // Fires for every selection change, including those made by refreshInstruments and by a
      // find.
      if (this.synth.getInstrumentCount()<=0) return;
      // A cleared selection gives -1, which is ignored along with any index past the percussion
      // slot.
      int newSelection=this.instrumentList.getSelectedIndex();

      // Math check.
      if (newSelection<0 || newSelection>=this.synth.getInstrumentCount() + 1)
        return;

      // Percussion is the last entry.
      if (newSelection==this.synth.getInstrumentCount()) {
        // Percussion only switches the keyboard's note naming; no program change is sent.
        this.keyboard.setNoteNameStyle(true);
        this.keyboard.revalidate();
        this.keyboard.repaint();

        return;
      }

      // Any other entry is an instrument of the synth.
      Instrument inst=synth.getInstrument(this.instrumentList.getSelectedIndex());

      // Get a handle to the patch.
      Patch patch=inst.getPatch();

      // Send the new instrument.
      final int bank=patch.getBank(), program=patch.getProgram();
      // With no channel, only the keyboard labels follow the selection.
      if (this.synth.channel!=null)
        this.synth.channel.programChange(bank, program);
      this.keyboard.setNoteNameStyle(false);
      this.keyboard.revalidate();
      this.keyboard.repaint();
    }
  }

  /** Invoked when interacting with the panel. */
  public final void actionPerformed(ActionEvent e) {
    // Find button clicked?
    if (e.getSource()==this.findButton) {
      // One handler serves the find button and the find dialog's buttons. Each click on the find
      // button creates a new dialog that replaces the previous reference.
      if (this.instrumentNames==null) {
        JOptionPane.showMessageDialog(this, "There are no instruments", "MIDI Error", JOptionPane.ERROR_MESSAGE);
        return;
      }

      // Set up the find dialog.
      this.findDialog=new FindDialog(CurvePoint.frame);
      this.findDialog.setModal(false);
      this.findDialog.findNextButton.addActionListener(this);
      this.findDialog.closeButton.addActionListener(this);
      this.findDialog.setLocationRelativeTo(this);
      this.findDialog.setVisible(true);

      return;
    } else if (this.findDialog!=null) {
      // User clicking the close button?
      if (e.getSource()==this.findDialog.closeButton) {
        // Remove the dialog.
        this.findDialog.dispose();
        return;
      }

      // User clicking Next button?
      if (e.getSource()==this.findDialog.findNextButton) {
        // Init find search.
        // Do we have a dialog?
        if (this.findDialog!=null) {
          // Find the next instrument that matches the text.
          String search=this.findDialog.searchField.getText();
          boolean matchCase=this.findDialog.matchCaseBox.isSelected(),
              searchDown=this.findDialog.downButton.isSelected(),
              findWholeWord=this.findDialog.wholeWordBox.isSelected();
          boolean found=false, finishedScan=false;

          // Advance the index.
          int ind=this.findIndex;
          // The search starts one step past the last match and wraps in both directions. With 129
          // names and findIndex 128, searching down starts at 0.
          if (searchDown)
            ++ind;
          else
            --ind;
          // Did we go off beyond the scan limit?
          if (ind>=this.instrumentNames.length)
            ind=0;
          else if (ind<0)
            ind=this.instrumentNames.length-1;

          // Scan for the next item.
          while (!found && !finishedScan) {
            // The scan stops on its return to findIndex without testing that entry. If the only
            // match is the current one, the search reports it cannot be found.
            found=FindDialog.matchesSearch(search, this.instrumentNames[ind], matchCase, findWholeWord);

            // Still not found and need to resume the scan?
            if (!found) {
              if (searchDown) {
                ++ind;
                if (ind>=this.instrumentNames.length)
                  ind=0;
              } else {
                --ind;
                if (ind<0)
                  ind=this.instrumentNames.length-1;
              }
              // Check if we hit the last known limit again.
              if (ind==this.findIndex)
                finishedScan=true;
            }
          }

          // Did we find anything?
          if (found) {
            // Selecting the match fires valueChanged, so the found instrument is also sent to the
            // synth.
            this.instrumentList.setSelectedIndex(ind);
            this.instrumentList.ensureIndexIsVisible(ind);
            // The next search continues from this match.
            this.findIndex=ind;
          }

          // Did we fail somehow?
          if (!found) {
            JOptionPane.showMessageDialog(this, "The specified item cannot be found", "Cannot Find", JOptionPane.INFORMATION_MESSAGE);
            return;
          }
        }
        return;
      }
    }
  }
}
