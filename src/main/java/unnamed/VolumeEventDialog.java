/*
 * Edits one MIDI track event's tick, channel and controller value in a small form, and on OK
 * writes them back into the event's tick and ShortMessage. The constructor fills the form from the
 * event, showing seconds as tick × ticksPerUnit. While editing, actionPerformed and focusLost keep
 * the hours/minutes/millis fields and the tick field in step, converting one into the other
 * whenever either is committed. Validation failures keep the dialog open and move focus. Only a
 * valid OK sets confirmed to true, while Cancel or Escape set it false, and both dispose the
 * dialog.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.ShortMessage;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;

public final class VolumeEventDialog extends JDialog implements ActionListener, FocusListener {
  /**
   * Package-private so EventDialogFocusPolicy can place it in the focus ring; its selection is
   * preset from event.track.
   */
  JComboBox trackCombo;
  /**
   * Result flag for the caller: true only after OK passes every check, false after Cancel or
   * Escape, and false by default if the window is closed any other way.
   */
  boolean confirmed;

  private JComboBox eventTypeCombo;
  /**
   * The event being edited; OK changes its MidiEvent tick, its time and its message in place.
   */
  private TrackEvent trackEvent;
  /**
   * Parallel lists: index i of eventTypeValues holds a status command nibble and index i of
   * eventTypeNames its label, ending with a 0/"Unknown" entry that the type lookup uses as its
   * stop position.
   */
  private Vector eventTypeValues;
  private Vector eventTypeNames;
  /**
   * True when the event started at tick 0; OK then asks for confirmation before moving it to
   * another tick.
   */
  private boolean atTrackStart;
  /**
   * Seconds per tick as the code uses it: seconds = tick × ticksPerUnit and tick = seconds ÷
   * ticksPerUnit.
   */
  private double ticksPerUnit;

  /**
   * Package-private because EventDialogFocusPolicy reads these components, like the fields below,
   * to build its focus order.
   */
  JComboBox channelCombo;
  JSpinner volumeSpinner;

  JTextField tickField;
  TimePanel timeInput;
  JButton okButton;
  JButton cancelButton;

  public VolumeEventDialog( TrackEvent event, Vector trackNames, double ticksPerUnit ) {
    super( CurvePoint.frame );

    // Shared with the Escape key binding below, so Escape does the same as the Cancel button.
    javax.swing.Action cancelAction = new VolumeDialogCancelAction( this );
    setTitle( "Volume" );
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints rootConstraints = new GridBagConstraints();
    getContentPane().setLayout( gridbag );

    eventTypeValues = new Vector( 0 );
    eventTypeNames = new Vector( 0 );

    // Takes 7 entries from the first pair of tables and 15 from the second; shorter MidiConstants
    // arrays would throw ArrayIndexOutOfBoundsException here.
    for ( int i = 0; i < 7; i++ ) {
      eventTypeValues.add( new Integer( MidiConstants.eventTypes[i] ) );
      eventTypeNames.add( MidiConstants.eventTypeNames[i] );
    }

    for ( int i = 0; i < 15; i++ ) {
      eventTypeValues.add( new Integer( MidiConstants.otherEventTypes[i] ) );
      eventTypeNames.add( MidiConstants.otherEventTypeNames[i] );
    }

    // Sentinel at index 22 (7 + 15): the lookup loop never goes past it, so any status nibble not
    // found earlier lands here and raises the unknown-event warning.
    eventTypeValues.add( new Integer( 0 ) );
    eventTypeNames.add( "Unknown" );



    // Top panel: row 0 holds the event type display, row 1 the track selector.
    JPanel topPanel = new JPanel();
    GridBagLayout topGridbag = new GridBagLayout();
    GridBagConstraints topConstraints = new GridBagConstraints();
    topPanel.setLayout( topGridbag );

    JLabel eventTypeLabel = new JLabel( "Event type:" );
    eventTypeLabel.setFont( Fonts.getSansSerifFont() );
    topConstraints.gridx = 0;
    topConstraints.gridy = 0;
    topConstraints.anchor = GridBagConstraints.NORTHWEST;
    topConstraints.fill = GridBagConstraints.HORIZONTAL;
    // One GridBagConstraints object is reused for every cell. This works because setConstraints
    // stores a copy, but every field set earlier (anchor, fill, insets) carries into later cells
    // unless reset, which is why insets.left goes back to 0 for column 0.
    topGridbag.setConstraints( eventTypeLabel, topConstraints );
    topPanel.add( eventTypeLabel );

    eventTypeCombo = new JComboBox( MidiConstants.eventTypeNames );
    // Disabled, so it only displays the type detected from the message status and is never read
    // back on OK.
    eventTypeCombo.setEnabled( false );
    eventTypeCombo.setToolTipText( "Show MIDI event type" );
    topConstraints.gridx = 1;
    topConstraints.weightx = 1.0;
    topConstraints.insets.left = 5;
    topGridbag.setConstraints( eventTypeCombo, topConstraints );
    topPanel.add( eventTypeCombo );

    JLabel trackLabel = new JLabel( "Track:" );
    trackLabel.setFont( Fonts.getSansSerifFont() );
    topConstraints.gridx = 0;
    topConstraints.gridy = 1;
    topConstraints.weightx = 0.0;
    topConstraints.insets.left = 0;
    topConstraints.insets.top = 5;
    topGridbag.setConstraints( trackLabel, topConstraints );
    topPanel.add( trackLabel );

    // Track choices come straight from the caller's trackNames; event.track later selects one of
    // them by index.
    trackCombo = new JComboBox( trackNames );
    trackCombo.setToolTipText( "Select track to which this event belongs" );
    topConstraints.gridx = 1;
    topConstraints.weightx = 1.0;
    topConstraints.insets.left = 5;
    topGridbag.setConstraints( trackCombo, topConstraints );
    topPanel.add( trackCombo );




    // Right column: OK above Cancel; weighty 1 with a NORTH anchor keeps both buttons at the top
    // when the dialog grows taller.
    JPanel rightPanel = new JPanel();
    GridBagLayout rightGridbag = new GridBagLayout();
    GridBagConstraints rightConstraints = new GridBagConstraints();
    rightPanel.setLayout( rightGridbag );

    okButton = new JButton( "OK" );
    okButton.setFont( Fonts.getSansSerifFont() );
    okButton.addActionListener( this );
    rightConstraints.gridx = 0;
    rightConstraints.gridy = 0;
    rightConstraints.weightx = 1.0;
    rightConstraints.weighty = 1.0;
    rightConstraints.fill = GridBagConstraints.HORIZONTAL;
    rightConstraints.anchor = GridBagConstraints.NORTH;
    rightGridbag.setConstraints( okButton, rightConstraints );
    rightPanel.add( okButton );

    cancelButton = new JButton( "Cancel" );
    cancelButton.setFont( Fonts.getSansSerifFont() );
    cancelButton.addActionListener( this );
    // WHEN_IN_FOCUSED_WINDOW lets Escape fire cancelAction wherever focus sits inside the dialog,
    // not only when Cancel itself has focus.
    cancelButton.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( KeyStroke.getKeyStroke( "ESCAPE" ), "pressed ESCAPE" );
    cancelButton.getActionMap().put( "pressed ESCAPE", cancelAction );
    rightConstraints.gridy = 1;
    rightConstraints.insets.top = 5;
    rightGridbag.setConstraints( cancelButton, rightConstraints );
    rightPanel.add( cancelButton );




    // Bottom panel is a 2×4 grid: Time and Channel on row 0, Tick and Volume on row 1, with the
    // labels in columns 0 and 2 taking no extra width.
    JPanel bottomPanel = new JPanel();
    GridBagLayout bottomGridbag = new GridBagLayout();
    GridBagConstraints bottomConstraints = new GridBagConstraints();
    bottomPanel.setLayout( bottomGridbag );

    JLabel timeLabel = new JLabel( "Time:" );
    timeLabel.setFont( Fonts.getSansSerifFont() );
    bottomConstraints.gridx = 0;
    bottomConstraints.gridy = 0;
    bottomConstraints.anchor = GridBagConstraints.NORTHWEST;
    bottomConstraints.fill = GridBagConstraints.HORIZONTAL;
    bottomConstraints.weightx = 0.0;
    bottomGridbag.setConstraints( timeLabel, bottomConstraints );
    bottomPanel.add( timeLabel );

    timeInput = new TimePanel();
    timeInput.addActionListener( this );
    // Focus leaving the time fields reaches focusLost below, which tells the hours, minutes and
    // millis fields apart by source.
    timeInput.addFieldFocusListener( this );
    timeInput.setToolTipText( "Enter event time" );
    bottomConstraints.gridx = 1;
    bottomConstraints.weightx = 1.0;
    bottomConstraints.insets.left = 5;
    bottomGridbag.setConstraints( timeInput, bottomConstraints );
    bottomPanel.add( timeInput );

    JLabel channelTypeLabel = new JLabel( "Channel:" );
    channelTypeLabel.setFont( Fonts.getSansSerifFont() );
    bottomConstraints.gridx = 2;
    bottomConstraints.weightx = 0.0;
    bottomConstraints.insets.left = 10;
    bottomGridbag.setConstraints( channelTypeLabel, bottomConstraints );
    bottomPanel.add( channelTypeLabel );

    channelCombo = new JComboBox( MidiConstants.channelNames );
    channelCombo.setToolTipText( "Select channel to which this event belongs" );
    bottomConstraints.gridx = 3;
    bottomConstraints.weightx = 1.0;
    bottomConstraints.insets.left = 5;
    bottomGridbag.setConstraints( channelCombo, bottomConstraints );
    bottomPanel.add( channelCombo );

    JLabel tickLabel = new JLabel( "Tick:" );
    tickLabel.setFont( Fonts.getSansSerifFont() );
    bottomConstraints.gridx = 0;
    bottomConstraints.gridy = 1;
    bottomConstraints.weightx = 0.0;
    bottomConstraints.insets.left = 0;
    bottomConstraints.insets.top = 5;
    bottomConstraints.insets.bottom = 5;
    bottomGridbag.setConstraints( tickLabel, bottomConstraints );
    bottomPanel.add( tickLabel );

    // Starts empty and stays empty when the event has no MidiEvent, so OK then fails to parse it
    // and refocuses hours.
    tickField = new JTextField( "" );
    tickField.setFont( Fonts.getSansSerifFont() );
    tickField.addActionListener( this );
    tickField.addFocusListener( this );
    tickField.setToolTipText( "Enter event tick" );
    bottomConstraints.gridx = 1;
    bottomConstraints.weightx = 1.0;
    bottomConstraints.insets.left = 5;
    bottomGridbag.setConstraints( tickField, bottomConstraints );
    bottomPanel.add( tickField );

    JLabel volumeLabel = new JLabel( "Volume:" );
    volumeLabel.setFont( Fonts.getSansSerifFont() );
    bottomConstraints.gridx = 2;
    bottomConstraints.weightx = 0.0;
    bottomConstraints.insets.left = 10;
    bottomGridbag.setConstraints( volumeLabel, bottomConstraints );
    bottomPanel.add( volumeLabel );

    // Range 0–127 with step 1 matches a 7-bit MIDI data byte, so any spinner value fits as data2.
    volumeSpinner = new JSpinner( new SpinnerNumberModel( 0, 0, 127, 1 ) );
    volumeSpinner.setToolTipText( "Select volume value" );
    bottomConstraints.gridx = 3;
    bottomConstraints.weightx = 1.0;
    bottomConstraints.insets.left = 5;
    bottomGridbag.setConstraints( volumeSpinner, bottomConstraints );
    bottomPanel.add( volumeSpinner );


    // Root grid: topPanel at (0,0), rightPanel at (1,0) beside it, bottomPanel at (0,1) under the
    // top panel; only column 0 stretches horizontally.
    rootConstraints.gridx = 0;
    rootConstraints.gridy = 0;
    rootConstraints.insets.top = 5;
    rootConstraints.insets.left = 5;
    rootConstraints.weightx = 1.0;
    rootConstraints.anchor = GridBagConstraints.NORTHWEST;
    rootConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridbag.setConstraints( topPanel, rootConstraints );
    getContentPane().add( topPanel );

    rootConstraints.gridx = 1;
    rootConstraints.weightx = 0.0;
    rootConstraints.insets.right = 5;
    gridbag.setConstraints( rightPanel, rootConstraints );
    getContentPane().add( rightPanel );

    rootConstraints.gridx = 0;
    rootConstraints.gridy = 1;
    rootConstraints.weightx = 1.0;
    rootConstraints.insets.right = 0;
    gridbag.setConstraints( bottomPanel, rootConstraints );
    getContentPane().add( bottomPanel );

    // Installed after every component in the ring exists, since the policy dereferences them on
    // each traversal.
    setFocusTraversalPolicy( new EventDialogFocusPolicy( this ) );



    // event.track must be a valid index into trackNames; JComboBox.setSelectedIndex throws
    // IllegalArgumentException otherwise.
    trackCombo.setSelectedIndex( event.track );
    trackEvent = event;
    this.ticksPerUnit = ticksPerUnit;
    atTrackStart = false;

    // With no MidiEvent the form keeps its defaults (empty tick, first channel, volume 0) and is
    // only packed.
    MidiEvent midiEvent = event.event;
    if ( midiEvent != null ) {
      // Shows the tick as seconds; tick 960 at ticksPerUnit 0.0025 gives 2.4 s.
      timeInput.setSeconds( midiEvent.getTick() * ticksPerUnit );
      tickField.setText( Long.toString( midiEvent.getTick() ) );
      if ( midiEvent.getTick() == 0 ) {
        atTrackStart = true;
      }

      // The message must be a ShortMessage or this cast throws ClassCastException.
      ShortMessage shortMessage = ( ShortMessage )midiEvent.getMessage();
      int messageStatus = midiEvent.getMessage().getStatus();
      int dataByte1 = shortMessage.getData1();
      int dataByte2 = shortMessage.getData2();

      // High nibble is the command and low nibble the channel: status 0xB3 gives command 0xB0
      // (control change) and channel 3.
      int eventType = messageStatus & 0xF0;
      int channel = messageStatus & 0x0F;

      int c = 0;

      // Linear search that stops at the last index without comparing it, so a miss leaves c on the
      // Unknown sentinel.
      while ( c < eventTypeValues.size() - 1 && eventType != ( ( Integer )eventTypeValues.get( c ) ).intValue() ) {
        c++;
      }
      eventTypeCombo.setSelectedIndex( c );
      // The sentinel's value is never compared, so this warning fires for every status that none
      // of the first 22 entries matched.
      if ( c == eventTypeValues.size() - 1 ) {
        javax.swing.JOptionPane.showMessageDialog( this, "This is an unknown MIDI event", "Warning", javax.swing.JOptionPane.WARNING_MESSAGE );
      }

      // Other event types show only type, track, time and tick; pack() runs before each early
      // return so the dialog is sized on every path.
      if ( eventType != ShortMessage.CONTROL_CHANGE ) {
        pack();
        return;
      }

      // Channel is shown for any control change, even when the controller is not volume.
      channelCombo.setSelectedIndex( channel );
      // controller 7 is channel volume
      if ( dataByte1 != 7 ) {
        pack();
        return;
      }

      // A volume controller's data2 is 0–127, the range the spinner model accepts.
      volumeSpinner.setValue( new Integer( dataByte2 ) );
    }
    pack();
  }

  /**
   * Handles OK, Cancel and Enter in the hours, minutes, millis and tick fields. Each field branch
   * validates its input and then recomputes the other form of the same time.
   */
  public void actionPerformed( ActionEvent e ) {
    if ( e.getSource() == okButton ) {
      try {
        // Each time field is parsed as a float and truncated, so "59.9" passes as 59 and "-0.5" as
        // 0. A failing field leaves the dialog open with focus moved to the tick field.
        int hoursNumber = ( int )java.lang.Float.parseFloat( timeInput.hoursField.getText() );
        if ( hoursNumber < 0 ) {
          tickField.grabFocus();
          return;
        }
      } catch ( NumberFormatException nfe ) {
        tickField.grabFocus();
        return;
      }

      try {
        int minutesNumber = ( int )java.lang.Float.parseFloat( timeInput.minutesField.getText() );
        if ( minutesNumber < 0 || minutesNumber > 59 ) {
          tickField.grabFocus();
          return;
        }
      } catch ( NumberFormatException nfe ) {
        tickField.grabFocus();
        return;
      }

      try {
        int millisNumber = ( int )java.lang.Float.parseFloat( timeInput.millisField.getText() );
        if ( millisNumber < 0 || millisNumber > 999 ) {
          tickField.grabFocus();
          return;
        }
      } catch ( NumberFormatException nfe ) {
        tickField.grabFocus();
        return;
      }

      // The tick field, not the time fields, is the value that gets stored; the time checks above
      // only decide whether OK may proceed.
      long tickValue = 0;

      try {
        tickValue = Long.parseLong( tickField.getText() );
      } catch ( NumberFormatException nfe ) {
        timeInput.hoursField.grabFocus();
        return;
      }

      if ( tickValue < 0 ) {
        timeInput.hoursField.grabFocus();
        return;
      }

      // Moving an event off tick 0 needs confirmation, using a custom Yes/No array with No as the
      // default. The returned index 1 equals NO_OPTION, so only choosing No cancels; any other
      // result, including closing the prompt, continues.
      if ( atTrackStart && tickValue != 0 ) {
        Object[] options = {
          "Yes", "No"
        };

        int message = JOptionPane.showOptionDialog(
              this,
              "You are changing the time of a volume event at the start of the track.  Do you want to continue?",
              "Continue",
              JOptionPane.YES_NO_OPTION,
              JOptionPane.WARNING_MESSAGE,
              null,
              options,
              options[1] );

        if ( message == JOptionPane.NO_OPTION ) {
          return;
        }
      }

      // Tick and cached time are updated together, using the same seconds-per-tick product as the
      // display.
      trackEvent.event.setTick( tickValue );
      trackEvent.time = tickValue * ticksPerUnit;

      ShortMessage volumeMessage = ( ShortMessage )trackEvent.event.getMessage();
      // Keeps the command nibble and replaces the channel with the combo index: 0xB3 with channel
      // 5 selected becomes 0xB5. data1, the controller number, is kept, and data2 takes the
      // spinner value.
      int messageStatus = ( volumeMessage.getStatus() & 0xf0 ) | channelCombo.getSelectedIndex();
      int dataByte1 = volumeMessage.getData1();
      int dataByte2 = ( ( Integer )volumeSpinner.getValue() ).intValue();

      try {
        volumeMessage.setMessage( messageStatus, dataByte1, dataByte2 );
      } catch ( InvalidMidiDataException imde ) {}

      // Reached only after every check above has passed.
      confirmed = true;
      dispose();
    } else if ( e.getSource() == cancelButton ) {
      confirmed = false;
      dispose();
    } else if ( e.getSource() == timeInput.hoursField ) {
      try {
        int hoursNumber = ( int )java.lang.Float.parseFloat( timeInput.hoursField.getText() );
        if ( hoursNumber < 0 ) {
          tickField.grabFocus();
          return;
        }
        double d = timeInput.getSeconds() / ticksPerUnit;
        tickField.setText( Long.toString( ( long )BeatSettings.round( d, 0 ) ) );
        timeInput.setSeconds( d * ticksPerUnit );
      } catch ( NumberFormatException nfe ) {
        tickField.grabFocus();
        return;
      }
    } else if ( e.getSource() == timeInput.minutesField ) {
      try {
        int minutesNumber = ( int )java.lang.Float.parseFloat( timeInput.minutesField.getText() );
        if ( minutesNumber < 0 || minutesNumber > 59 ) {
          tickField.grabFocus();
          return;
        }
        double d = timeInput.getSeconds() / ticksPerUnit;
        tickField.setText( Long.toString( ( long )BeatSettings.round( d, 0 ) ) );
        timeInput.setSeconds( d * ticksPerUnit );
      } catch ( NumberFormatException nfe ) {
        tickField.grabFocus();
        return;
      }
    } else if ( e.getSource() == timeInput.millisField ) {
      try {
        int millisNumber = ( int )java.lang.Float.parseFloat( timeInput.millisField.getText() );
        if ( millisNumber < 0 || millisNumber > 999 ) {
          tickField.grabFocus();
          return;
        }
        double d = timeInput.getSeconds() / ticksPerUnit;
        tickField.setText( Long.toString( ( long )BeatSettings.round( d, 0 ) ) );
        timeInput.setSeconds( d * ticksPerUnit );
      } catch ( NumberFormatException nfe ) {
        tickField.grabFocus();
        return;
      }
    } else if ( e.getSource() == tickField ) {
      long tickValue = 0;

      try {
        tickValue = Long.parseLong( tickField.getText() );
      } catch ( NumberFormatException nfe ) {
        timeInput.hoursField.grabFocus();
        return;
      }

      if ( tickValue < 0 ) {
        timeInput.hoursField.grabFocus();
        return;
      }

      timeInput.setSeconds( tickValue * ticksPerUnit );
    }
  }

  /**
   * Required by FocusListener; all syncing happens when focus is lost.
   */
  public void focusGained( FocusEvent e ) {}

  /**
   * Commits a field when focus leaves it, mirroring the Enter handling but with error dialogs.
   * Each time-field branch first returns silently if either of the other two time fields is
   * invalid, so only the field being left reports an error.
   */
  public void focusLost( FocusEvent e ) {
    if ( e.getSource() == timeInput.hoursField ) {
      try {
        int minutesNumber = ( int )java.lang.Float.parseFloat( timeInput.minutesField.getText() );
        if ( minutesNumber < 0 || minutesNumber > 59 ) {
          return;
        }
      } catch ( NumberFormatException nfe ) {
        return;
      }
      try {
        int millisNumber = ( int )java.lang.Float.parseFloat( timeInput.millisField.getText() );
        if ( millisNumber < 0 || millisNumber > 999 ) {
          return;
        }
      } catch ( NumberFormatException nfe ) {
        return;
      }

      // On a bad hours value this shows an error, rebuilds the time fields from the current tick
      // text and puts focus back on hours, so the value must be corrected.
      try {
        int hoursNumber = ( int )java.lang.Float.parseFloat( timeInput.hoursField.getText() );
        if ( hoursNumber < 0 ) {
          javax.swing.JOptionPane.showMessageDialog( this, "Please enter a number greater than 0", "Error", javax.swing.JOptionPane.ERROR_MESSAGE );
          timeInput.setSeconds( Long.parseLong( tickField.getText() ) * ticksPerUnit );
          timeInput.hoursField.grabFocus();
          return;
        }
        // Valid input gets the same seconds-to-tick conversion as in actionPerformed.
        double d = timeInput.getSeconds() / ticksPerUnit;
        tickField.setText( Long.toString( ( long )BeatSettings.round( d, 0 ) ) );
        timeInput.setSeconds( d * ticksPerUnit );
      } catch ( NumberFormatException nfe ) {
        javax.swing.JOptionPane.showMessageDialog( this, "Please enter a valid number", "Error", javax.swing.JOptionPane.ERROR_MESSAGE );
        timeInput.setSeconds( Long.parseLong( tickField.getText() ) * ticksPerUnit );
        timeInput.hoursField.grabFocus();
      }
    } else if ( e.getSource() == timeInput.minutesField ) {
      try {
        int hoursNumber = ( int )java.lang.Float.parseFloat( timeInput.hoursField.getText() );
        if ( hoursNumber < 0 ) {
          return;
        }
      } catch ( NumberFormatException nfe ) {
        return;
      }
      try {
        int millisNumber = ( int )java.lang.Float.parseFloat( timeInput.millisField.getText() );
        if ( millisNumber < 0 || millisNumber > 999 ) {
          return;
        }
      } catch ( NumberFormatException nfe ) {
        return;
      }

      // Same pattern as the hours branch, with minutes limited to 0–59.
      try {
        int minutesNumber = ( int )java.lang.Float.parseFloat( timeInput.minutesField.getText() );
        if ( minutesNumber < 0 || minutesNumber > 59 ) {
          javax.swing.JOptionPane.showMessageDialog( this, "Please enter a number between 0 and 59", "Error", javax.swing.JOptionPane.ERROR_MESSAGE );
          timeInput.setSeconds( Long.parseLong( tickField.getText() ) * ticksPerUnit );
          timeInput.minutesField.grabFocus();
          return;
        }
        double d = timeInput.getSeconds() / ticksPerUnit;
        tickField.setText( Long.toString( ( long )BeatSettings.round( d, 0 ) ) );
        timeInput.setSeconds( d * ticksPerUnit );
      } catch ( NumberFormatException nfe ) {
        javax.swing.JOptionPane.showMessageDialog( this, "Please enter a valid number", "Error", javax.swing.JOptionPane.ERROR_MESSAGE );
        timeInput.setSeconds( Long.parseLong( tickField.getText() ) * ticksPerUnit );
        timeInput.minutesField.grabFocus();
      }
    } else if ( e.getSource() == timeInput.millisField ) {
      try {
        int hoursNumber = ( int )java.lang.Float.parseFloat( timeInput.hoursField.getText() );
        if ( hoursNumber < 0 ) {
          return;
        }
      } catch ( NumberFormatException nfe ) {
        return;
      }
      try {
        int minutesNumber = ( int )java.lang.Float.parseFloat( timeInput.minutesField.getText() );
        if ( minutesNumber < 0 || minutesNumber > 59 ) {
          return;
        }
      } catch ( NumberFormatException nfe ) {
        return;
      }

      // Same pattern again, with millis limited to 0–999.
      try {
        int millisNumber = ( int )java.lang.Float.parseFloat( timeInput.millisField.getText() );
        if ( millisNumber < 0 || millisNumber > 999 ) {
          javax.swing.JOptionPane.showMessageDialog( this, "Please enter a number between 0 and 999", "Error", javax.swing.JOptionPane.ERROR_MESSAGE );
          timeInput.setSeconds( Long.parseLong( tickField.getText() ) * ticksPerUnit );
          timeInput.millisField.grabFocus();
          return;
        }
        double d = timeInput.getSeconds() / ticksPerUnit;
        tickField.setText( Long.toString( ( long )BeatSettings.round( d, 0 ) ) );
        timeInput.setSeconds( d * ticksPerUnit );
      } catch ( NumberFormatException nfe ) {
        javax.swing.JOptionPane.showMessageDialog( this, "Please enter a valid number", "Error", javax.swing.JOptionPane.ERROR_MESSAGE );
        timeInput.setSeconds( Long.parseLong( tickField.getText() ) * ticksPerUnit );
        timeInput.millisField.grabFocus();
      }
    } else if ( e.getSource() == tickField ) {
      long tickValue = 0;

      try {
        tickValue = Long.parseLong( tickField.getText() );
      } catch ( NumberFormatException nfe ) {
        javax.swing.JOptionPane.showMessageDialog( this, "Please enter a valid number", "Error", javax.swing.JOptionPane.ERROR_MESSAGE );
        // Restores the tick from the time fields with a plain long cast, which truncates toward
        // zero instead of applying the BeatSettings.round used by the time-field branches.
        tickField.setText( Long.toString( ( long )( timeInput.getSeconds() / ticksPerUnit ) ) );
        tickField.grabFocus();
        return;
      }

      if ( tickValue < 0 ) {
        javax.swing.JOptionPane.showMessageDialog( this, "Please enter a number greater than or equal to 0", "Error", javax.swing.JOptionPane.ERROR_MESSAGE );
        tickField.setText( Long.toString( ( long )( timeInput.getSeconds() / ticksPerUnit ) ) );
        tickField.grabFocus();
        return;
      }

      // Zero is accepted here, as the "greater than or equal to 0" message says; a valid tick
      // rewrites the time fields.
      timeInput.setSeconds( tickValue * ticksPerUnit );
    }
  }
}
