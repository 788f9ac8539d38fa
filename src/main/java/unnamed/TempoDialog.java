/*
 * Dialog for editing one tempo meta event: it shows the event's track and position and lets the
 * user change the position either as hours, minutes and milliseconds or as a tick. The tempo can
 * be entered either as microseconds per quarter note or as quarter notes per minute. The
 * constructor fills the fields from the TrackEvent's MIDI event. The action, focus and change
 * listeners keep each pair of fields in step, using the caller's secondsPerTick factor and the
 * 60,000,000 microseconds in a minute. OK validates every field, rewrites the event's meta message
 * and tick in place, updates its time, sets confirmed and disposes the dialog, while Cancel
 * disposes it with confirmed false.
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
import javax.sound.midi.MetaMessage;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The dialog is its own listener for every field and button, so each handler branches on which
 * component sent the event.
 */
final public class TempoDialog extends JDialog implements ActionListener, FocusListener, ChangeListener
{
  /**
   * Lists trackNames by index; index 0 is the only choice that passes OK without the first-track
   * warning.
   */
  JComboBox trackBox;
  /**
   * Holds the time as hours, minutes and milliseconds subfields; the handlers keep its seconds
   * value equal to the tick field times secondsPerTick.
   */
  TimePanel timeField;
  JTextField tickField;
  /**
   * Microseconds per quarter note; OK encodes this text, not the spinner value, into the event.
   */
  JTextField tempoField;
  /**
   * Mirrors tempoField in quarter notes per minute; any change to it rewrites tempoField through
   * stateChanged.
   */
  JSpinner bpmSpinner;
  JButton okButton;
  JButton cancelButton;
  
  private TrackEvent event;
  /**
   * Stays false unless OK gets through every check and rewrites the event.
   */
  boolean confirmed;
  /**
   * Factor for every tick and second conversion; for example, at 0.0025 seconds per tick, tick 480
   * is 1.2 seconds.
   */
  private double secondsPerTick;
  /**
   * True when the event started at tick 0, so that OK can warn before moving it away from the
   * start.
   */
  private boolean atTrackStart;
  
  public TempoDialog(TrackEvent e, Vector trackNames, double secondsPerTick)
  {
    super(CurvePoint.frame);
    // Bound to the Escape key further down.
    Action cancelAction = new CancelAction6(this);
    
    this.setTitle("Tempo");
    GridBagLayout gb = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    this.getContentPane().setLayout(gb);
    
    // Event type, track, time
    JPanel eventPane = new JPanel();
    // Event details use a nested three-row grid, with labels in column 0 and controls in column 1.
    GridBagLayout gb3 = new GridBagLayout();
    GridBagConstraints c3 = new GridBagConstraints();
    eventPane.setLayout(gb3);

    JLabel eventTypeLabel = new JLabel("Event type:");
    eventTypeLabel.setFont(Fonts.getSansSerifFont());
    c3.gridx = 0;
    c3.gridy = 0;
    c3.weightx = 0.0;
    c3.weighty = 0.0;
    c3.anchor = GridBagConstraints.NORTHWEST;
    c3.fill = GridBagConstraints.HORIZONTAL;
    gb3.setConstraints(eventTypeLabel, c3);
    eventPane.add(eventTypeLabel);
    
    String[] eventTypeList = {"Tempo"}; 
    JComboBox eventTypeBox = new JComboBox(eventTypeList);
    // The dialog only handles tempo events, so the type is shown but can't be changed.
    eventTypeBox.setEnabled(false);
    eventTypeBox.setToolTipText("Show MIDI event type");
    c3.gridx = 1;
    c3.weightx = 1.0;
    // setConstraints stores a copy, so mutating c3 for the next cell leaves placed cells alone;
    // values such as insets still carry over until reset, which is why later rows set left and
    // right back explicitly.
    c3.insets.left = 5;
    gb3.setConstraints(eventTypeBox, c3);
    eventPane.add(eventTypeBox);
    
    JLabel trackLabel = new JLabel("Track:");
    trackLabel.setFont(Fonts.getSansSerifFont());
    c3.gridx = 0;
    c3.gridy = 1;
    c3.weightx = 0.0;
    c3.insets.right = 0;
    c3.insets.top = 5;
    c3.insets.left = 0;
    gb3.setConstraints(trackLabel, c3);
    eventPane.add(trackLabel);
    
    trackBox = new JComboBox(trackNames);
    trackBox.setToolTipText("Select track to which this event belongs");
    c3.gridx = 1;
    c3.weightx = 1.0;
    c3.insets.left = 5;
    gb3.setConstraints(trackBox, c3);
    eventPane.add(trackBox);
    
    JLabel timeLabel = new JLabel("Time:");
    timeLabel.setFont(Fonts.getSansSerifFont());
    c3.gridx = 0;
    c3.gridy = 2;
    c3.weightx = 0.0;
    c3.insets.right = 0;
    c3.insets.left = 0;
    gb3.setConstraints(timeLabel, c3);
    eventPane.add(timeLabel);
    
    // Time and tick share their own small grid so that both fit into column 1 of the event pane.
    JPanel timePane = new JPanel();
    GridBagLayout gb5 = new GridBagLayout();
    GridBagConstraints c5 = new GridBagConstraints();
    timePane.setLayout(gb5);
    
    timeField = new TimePanel();
    // The handlers below compare event sources against the panel's hoursField, minutesField and
    // millisField.
    timeField.addActionListener((ActionListener)this);
    timeField.addFieldFocusListener((FocusListener)this);
    timeField.setToolTipText("Enter event time");
    c5.gridx = 0;
    c5.gridy = 0;
    c5.weightx = 1.0;
    c5.weighty = 1.0;
    c5.anchor = GridBagConstraints.NORTHWEST;
    c5.fill = GridBagConstraints.HORIZONTAL;
    gb5.setConstraints(timeField, c5);
    timePane.add(timeField);
    
    JLabel tickLabel = new JLabel("Tick:");
    tickLabel.setFont(Fonts.getSansSerifFont());
    c5.gridx = 1;
    c5.weightx = 0.0;
    c5.insets.left = 5;
    gb5.setConstraints(tickLabel, c5);
    timePane.add(tickLabel);
    
    // Starts at 0 and stays there when the event has no MIDI event.
    tickField = new JTextField("0");
    tickField.addActionListener((ActionListener)this);
    tickField.addFocusListener((FocusListener)this);
    tickField.setToolTipText("Enter event tick");
    c5.gridx = 2;
    c5.weightx = 1.0;
    gb5.setConstraints(tickField, c5);
    timePane.add(tickField);
    
    c3.gridx = 1;
    c3.weightx = 1.0;
    c3.insets.left = 5;
    gb3.setConstraints(timePane, c3);
    eventPane.add(timePane);
    
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 1.0;
    c.weighty = 0.0;
    c.insets.top = 5;
    c.insets.left = 5;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.fill = GridBagConstraints.HORIZONTAL;
    gb.setConstraints(eventPane, c);
    this.getContentPane().add(eventPane); 
    
    // Buttons
    JPanel buttonPane = new JPanel();
    GridBagLayout gb2 = new GridBagLayout();
    GridBagConstraints c2 = new GridBagConstraints();
    buttonPane.setLayout(gb2);
    
    okButton = new JButton("OK");
    okButton.setFont(Fonts.getSansSerifFont());
    okButton.addActionListener((ActionListener)this);
    c2.gridx = 0;
    c2.gridy = 0;
    c2.weightx = 1.0;
    c2.weighty = 1.0;
    c2.anchor = GridBagConstraints.NORTHWEST;
    c2.fill = GridBagConstraints.HORIZONTAL;
    gb2.setConstraints(okButton, c2);
    buttonPane.add(okButton);
    
    cancelButton = new JButton("Cancel");
    cancelButton.setFont(Fonts.getSansSerifFont());
    cancelButton.addActionListener((ActionListener)this);
    // Action for keystroke
    cancelButton.getInputMap(JButton.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "pressed ESCAPE");
    cancelButton.getActionMap().put("pressed ESCAPE", cancelAction);
    c2.gridy = 1;
    c2.insets.top = 5;
    gb2.setConstraints(cancelButton, c2);
    buttonPane.add(cancelButton);
    
    // The buttons sit in column 2 of the top row, beside the event pane.
    c.gridx = 2;
    c.weightx = 0.0;
    c.insets.right = 5;
    gb.setConstraints(buttonPane, c);
    this.getContentPane().add(buttonPane);
    
    // Tempo
    JPanel tempoPane = new JPanel();
    GridBagLayout gb4 = new GridBagLayout();
    GridBagConstraints c4 = new GridBagConstraints();
    tempoPane.setLayout(gb4);

    JLabel msLabel = new JLabel("Microseconds per quarter note:");
    msLabel.setFont(Fonts.getSansSerifFont());
    c4.gridx = 0;
    c4.gridy = 0;
    c4.weightx = 1.0;
    c4.weighty = 0.0;
    c4.anchor = GridBagConstraints.NORTHWEST;
    c4.fill = GridBagConstraints.HORIZONTAL;
    c4.insets.top = 5;
    c4.insets.left = 5;
    gb4.setConstraints(msLabel, c4);
    tempoPane.add(msLabel);
    
    tempoField = new JTextField(7);
    tempoField.setToolTipText("Enter tempo in microseconds per quarter note");
    tempoField.addActionListener(this);
    tempoField.addFocusListener(this);
    c4.gridx = 1;
    gb4.setConstraints(tempoField, c4);
    tempoPane.add(tempoField);

    JLabel bpmLabel = new JLabel("Quarter notes per minute:");
    bpmLabel.setFont(Fonts.getSansSerifFont());
    c4.gridx = 0;
    c4.gridy = 1;
    gb4.setConstraints(bpmLabel, c4);
    tempoPane.add(bpmLabel);
    
    // Starts at 120 and moves in steps of 1 between 20 and 200; the constructor replaces the value
    // when the event carries a tempo.
    bpmSpinner = new JSpinner(new SpinnerNumberModel(120, 20, 200, 1));
    bpmSpinner.setToolTipText("Enter tempo in quarter notes per minute");
    // The listener is registered before the constructor loads the event's tempo, so that setValue
    // also runs stateChanged and overwrites tempoField, which is why tempoField is set again right
    // after it.
    bpmSpinner.addChangeListener(this);
    c4.gridx = 1;
    gb4.setConstraints(bpmSpinner, c4);
    tempoPane.add(bpmSpinner);

    JPanel blankPanel = new JPanel();
    c4.gridy = 1;
    c4.weighty = 1.0;
    c4.fill = GridBagConstraints.BOTH;
    
    gb4.setConstraints(blankPanel, c4);
    tempoPane.add(blankPanel);
    
    c.gridx = 0;
    c.gridy = 1;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.insets.bottom = 5;
    c.insets.right = 0;
    gb.setConstraints(tempoPane, c);
    this.getContentPane().add(tempoPane);
    
    // Tab order is handed to a separate policy object that receives this dialog.
    this.setFocusTraversalPolicy(new TempoFocusTraversalPolicy(this));

    confirmed = false;
    
    event = e;
    
    this.secondsPerTick = secondsPerTick;
    
    // e.track is used directly as a combo index, so it must lie within the range of trackNames.
    trackBox.setSelectedIndex(e.track);
    
    atTrackStart = false;
    
    // Information about event.
    if (e.event != null)
    {
      int type;
      MetaMessage m;
      long tick = e.event.getTick();
      tickField.setText(Long.toString(tick));
      timeField.setSeconds(tick * secondsPerTick);
      // Only an event that starts at tick 0 arms the start-of-track warning in OK.
      if (tick == 0)
        atTrackStart = true;
      byte[] data;
      // Status 0xFF marks a MIDI meta message, and type 0x51 is Set Tempo, whose three data bytes
      // hold microseconds per quarter note, most significant first.
      if ((type = e.event.getMessage().getStatus()) == 0xFF)
      {
        m = (MetaMessage)e.event.getMessage();
        if (m.getType() == 0x51)
        {
          data = m.getData();
          if (data.length >= 3)
          {
            // Example: bytes 7, 161 and 32 give 7·65536 + 161·256 + 32 = 500000.
            int mspqn = ((data[2] & 0x0FF)) + ((data[1] & 0x0FF) << 8) + ((data[0] & 0x0FF) << 16);
            // 6E07 is the number of microseconds in a minute; 6E07 / 500000 gives 120, and the
            // cast drops fractions, so 500001 shows 119.
            bpmSpinner.setValue(new Integer((int)(6E07 / mspqn)));
            // Set after the spinner because the spinner's change handler has just replaced this
            // text with 6E07 divided by the truncated bpm; for 500001 that is 6E07 / 119 = 504201,
            // and this line restores the exact value.
            tempoField.setText(Integer.toString(mspqn));
          }
        }
      }
    }
    this.pack();
  }
  
  /**
   * Handles Enter in the text fields and clicks on OK and Cancel.
   */
  final public void actionPerformed(ActionEvent evt)
  {
    int t;
    int bpm;
    
    if (evt.getSource() == okButton)
    {
      Object[] options;
      
      // For any track but index 0 the user is asked first; only No (index 1) stops, so closing the
      // question box, which returns -1, carries on.
      if (trackBox.getSelectedIndex() != 0)
      {
        int selected;
        options = new Object [] {"Yes", "No"};

        if ((selected = JOptionPane.showOptionDialog(this, "It is recommended that tempo events are kept on the first track.  Do you want to continue?", "Continue", 
               JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1])) == 1)
          return;
      }
      
      try
      {
        // bpm here holds the microseconds per quarter note from tempoField; Float parsing accepts
        // decimals and the cast drops the fraction, so 500000.9 becomes 500000.
        bpm = (int)Float.parseFloat(tempoField.getText());
        // invalid or zero - don't allow
        if (bpm <= 0)
        {
          // Each refused check returns with the dialog still open and nothing written to the
          // event.
          tickField.grabFocus();
          return;
        }
      }
      catch (NumberFormatException e)
      {
        tickField.grabFocus();
        return;
      }

      byte b[] = new byte[3];

      // Splits the value big-endian into the three Set Tempo bytes, keeping only the low 24 bits:
      // 500000 becomes 7, 161 and 32.
      b[0] = (byte)(bpm >>> 16);
      b[1] = (byte)(bpm >>> 8);
      b[2] = (byte)bpm;
      
      // The time subfields are only range-checked here; the tick field below, not the time,
      // decides where the event goes.
      try
      {
        // invalid or negative - don't allow
        t = (int)Float.parseFloat(timeField.hoursField.getText());
        if (t < 0)
        {
          tickField.grabFocus();
          return;
        }
      }
      catch (NumberFormatException e)
      {
        tickField.grabFocus();
        return;
      }
      
      try
      {
        // invalid or too large - don't allow
        t = (int)Float.parseFloat(timeField.minutesField.getText());
        if (t < 0 || t > 59)
        {
          tickField.grabFocus();
          return;
        }
      }
      catch (NumberFormatException e)
      {
        tickField.grabFocus();
        return;
      }

      try
      {
        // invalid or too large - don't allow
        t = (int)Float.parseFloat(timeField.millisField.getText());
        if (t < 0 || t > 999)
        {
          tickField.grabFocus();
          return;
        }
      }
      catch (NumberFormatException e)
      {
        tickField.grabFocus();
        return;
      }
      
      long tick = 0;
      try
      {
        tick = Long.parseLong(tickField.getText());
      }
      catch (NumberFormatException e)
      {
        timeField.hoursField.grabFocus();
        return;
      }
      // A negative tick is refused; after that, an event that began at tick 0 and is now moved off
      // it triggers a warning, where again only No cancels.
      if (tick < 0)
      {
        timeField.hoursField.grabFocus();
        return;
      }
      else if (atTrackStart && tick != 0)
      {
        int selected;
        options = new Object [] {"Yes", "No"};

        if ((selected = JOptionPane.showOptionDialog(this, "You are changing the time of a tempo event at the start of the track.  Do you want to continue?", "Continue", 
               JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1])) == 1)
          return;
      }
      
      // The existing MetaMessage object is rewritten in place, so the TrackEvent keeps the same
      // MIDI event instance, now with the new tempo.
      MetaMessage message = (MetaMessage)event.event.getMessage();
      try
      {
        message.setMessage(0x51, b, 3);
      }
      catch (InvalidMidiDataException mde)
      {
      }
      // The time is recomputed from the new tick with the same factor, keeping seconds and tick
      // consistent; for example, tick 480 at 0.0025 seconds per tick gives 1.2 seconds.
      event.event.setTick(tick);
      event.time = tick * secondsPerTick;
      
      // confirmed is set before dispose, so it is already true when the window closes.
      confirmed = true;
      this.dispose();
    }
    else if (evt.getSource() == cancelButton)
    {
      confirmed = false;
      this.dispose();
    }
    else if (evt.getSource() == timeField.hoursField)
    {
      // Enter in a time subfield turns the edited time into a tick; only this subfield is checked,
      // and a bad value just moves focus to the tick field without a message.
      try
      {
        // invalid or negative - don't allow
        t = (int)Float.parseFloat(timeField.hoursField.getText());
        if (t < 0)
        {
          tickField.grabFocus();
          return;
        }

        // Seconds divided by secondsPerTick gives a possibly fractional tick, such as 1234.5 for
        // 1.2345 seconds at 0.001 seconds per tick; only the tick text goes through
        // BeatSettings.round, and the time is redisplayed from the unrounded tick.
        double tickOfEvent = timeField.getSeconds() / secondsPerTick;
        tickField.setText(Long.toString((long)BeatSettings.round(tickOfEvent, 0)));
        timeField.setSeconds(tickOfEvent * secondsPerTick);
      }
      catch (NumberFormatException e)
      {
        tickField.grabFocus();
        return;
      }
    }
    else if (evt.getSource() == timeField.minutesField)
    {
      try
      {
        // invalid or too large - don't allow
        t = (int)Float.parseFloat(timeField.minutesField.getText());
        if (t < 0 || t > 59)
        {
          tickField.grabFocus();
          return;
        }

        // Same conversion as for the hours field, after the 0 to 59 check.
        double tickOfEvent = timeField.getSeconds() / secondsPerTick;
        tickField.setText(Long.toString((long)BeatSettings.round(tickOfEvent, 0)));
        timeField.setSeconds(tickOfEvent * secondsPerTick);
      }
      catch (NumberFormatException e)
      {
        tickField.grabFocus();
        return;
      }
    }
    else if (evt.getSource() == timeField.millisField)
    {
      try
      {
        // invalid or too large - don't allow
        t = (int)Float.parseFloat(timeField.millisField.getText());
        if (t < 0 || t > 999)
        {
          tickField.grabFocus();
          return;
        }

        // Same conversion again, after the 0 to 999 check.
        double tickOfEvent = timeField.getSeconds() / secondsPerTick;
        tickField.setText(Long.toString((long)BeatSettings.round(tickOfEvent, 0)));
        timeField.setSeconds(tickOfEvent * secondsPerTick);
      }
      catch (NumberFormatException e)
      {
        tickField.grabFocus();
        return;
      }
    }
    else if (evt.getSource() == tickField)
    {
      // A non-negative tick sets the time to tick × secondsPerTick; bad input only moves focus to
      // the hours field.
      long tick = 0;

      try
      {
        tick = Long.parseLong(tickField.getText());
      }
      catch (NumberFormatException e)
      {
        timeField.hoursField.grabFocus();
        return;
      }
      
      if (tick < 0)
      {
        timeField.hoursField.grabFocus();
        return;
      }
      
      timeField.setSeconds(tick * secondsPerTick);
    }
    else if (evt.getSource() == tempoField)
    {
      try
      {
        // Long parsing refuses decimals such as 500000.5, unlike the Float parsing that OK uses.
        long tempo = Long.parseLong(tempoField.getText());
        if (tempo <= 0)
        {
          // invalid or zero - don't allow
          tickField.grabFocus();
          return;
        }
        // For the same reason as in the constructor, the spinner is updated first and the typed
        // value is restored after it.
        bpmSpinner.setValue(new Integer((int)(6E07 / tempo)));
        tempoField.setText(Long.toString(tempo));
      }
      catch (NumberFormatException e)
      {
        tickField.grabFocus();
        return;
        
      }
    }
  }
  
  /**
   * Nothing is needed when focus arrives; all checks run on Enter or when a field loses focus.
   */
  final public void focusGained(FocusEvent evt)
  {
  }
  
  /**
   * Checks a field as focus leaves it; for a bad value it shows an error box, restores the field
   * from its partner field and puts focus back, so the field never keeps a refused value.
   */
  final public void focusLost(FocusEvent evt)
  {
    int t;
    
    if (evt.getSource() == timeField.hoursField)
    {
      // The other two subfields are checked first, and if either is bad the method returns
      // quietly, so an error is reported only for the field whose own value is wrong.
      try
      {
        t = (int)Float.parseFloat(timeField.minutesField.getText());
        if (t < 0 || t > 59)
          return;

        t = (int)Float.parseFloat(timeField.millisField.getText());
        if (t < 0 || t > 999)
          return;
      }
      catch (NumberFormatException e)
      {
        return;
      }
      
      try
      {
        // invalid or negative - don't allow
        t = (int)Float.parseFloat(timeField.hoursField.getText());
        if (t < 0)
        {
          JOptionPane.showMessageDialog(this, "Please enter a number greater than 0", "Error", JOptionPane.ERROR_MESSAGE);
          // Restores the time from the tick field, which still holds the last accepted position.
          timeField.setSeconds(Long.parseLong(tickField.getText()) * secondsPerTick);
          timeField.hoursField.grabFocus();
          return;
        }

        double tickOfEvent = timeField.getSeconds() / secondsPerTick;
        tickField.setText(Long.toString((long)BeatSettings.round(tickOfEvent, 0)));
        timeField.setSeconds(tickOfEvent * secondsPerTick);
      }
      catch (NumberFormatException e)
      {
        JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
        timeField.setSeconds(Long.parseLong(tickField.getText()) * secondsPerTick);
        timeField.hoursField.grabFocus();
        return;
      }
    }
    else if (evt.getSource() == timeField.minutesField)
    {
      // Same pattern as the hours branch, with hours and milliseconds as the other subfields.
      try
      {
        t = (int)Float.parseFloat(timeField.hoursField.getText());
        if (t < 0)
          return;
        t = (int)Float.parseFloat(timeField.millisField.getText());
        if (t < 0 || t > 999)
          return;
      }
      catch (NumberFormatException e)
      {
        return;
      }
      
      try
      {
        // invalid or too large - don't allow
        t = (int)Float.parseFloat(timeField.minutesField.getText());
        if (t < 0 || t > 59)
        {
          JOptionPane.showMessageDialog(this, "Please enter a number between 0 and 59", "Error", JOptionPane.ERROR_MESSAGE);
          timeField.setSeconds(Long.parseLong(tickField.getText()) * secondsPerTick);
          timeField.minutesField.grabFocus();
          return;
        }

        double tickOfEvent = timeField.getSeconds() / secondsPerTick;
        tickField.setText(Long.toString((long)BeatSettings.round(tickOfEvent, 0)));
        timeField.setSeconds(tickOfEvent * secondsPerTick);
      }
      catch (NumberFormatException e)
      {
        JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
        timeField.setSeconds(Long.parseLong(tickField.getText()) * secondsPerTick);
        timeField.minutesField.grabFocus();
        return;
      }
    }
    else if (evt.getSource() == timeField.millisField)
    {
      // Same pattern again, with hours and minutes as the other subfields.
      try
      {
        t = (int)Float.parseFloat(timeField.hoursField.getText());
        if (t < 0)
          return;
        
        t = (int)Float.parseFloat(timeField.minutesField.getText());
        if (t < 0 || t > 59)
          return;
      }
      catch (NumberFormatException e)
      {
        return;
      }
      
      try
      {
        // invalid or too large - don't allow
        t = (int)Float.parseFloat(timeField.millisField.getText());
        if (t < 0 || t > 999)
        {
          JOptionPane.showMessageDialog(this, "Please enter a number between 0 and 999", "Error", JOptionPane.ERROR_MESSAGE);
          timeField.setSeconds(Long.parseLong(tickField.getText()) * secondsPerTick);
          timeField.millisField.grabFocus();
          return;
        }

        double tickOfEvent = timeField.getSeconds() / secondsPerTick;
        tickField.setText(Long.toString((long)BeatSettings.round(tickOfEvent, 0)));
        timeField.setSeconds(tickOfEvent * secondsPerTick);
      }
      catch (NumberFormatException e)
      {
        JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
        timeField.setSeconds(Long.parseLong(tickField.getText()) * secondsPerTick);
        timeField.millisField.grabFocus();
        return;
      }
    }
    else if (evt.getSource() == tickField)
    {
      long tick = 0;

      try
      {
        tick = Long.parseLong(tickField.getText());
      }
      catch (NumberFormatException e)
      {
        JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
        // Restores the tick from the time by truncation, not rounding, so 1234.9 ticks becomes
        // 1234, unlike the time-field handlers.
        tickField.setText(Long.toString((long)(timeField.getSeconds() / secondsPerTick)));
        tickField.grabFocus();
        return;
      }
      
      if (tick < 0)
      {
        JOptionPane.showMessageDialog(this, "Please enter a number greater than or equal to 0", "Error", JOptionPane.ERROR_MESSAGE);
        tickField.setText(Long.toString((long)(timeField.getSeconds() / secondsPerTick)));
        tickField.grabFocus();
        return;
      }
      
      timeField.setSeconds(tick * secondsPerTick);
    }
    else if (evt.getSource() == tempoField)
    {
      try
      {
        long tempo = Long.parseLong(tempoField.getText());
        if (tempo <= 0)
        {
          // invalid or zero - don't allow
          JOptionPane.showMessageDialog(this, "Please enter a number greater than 0", "Error", JOptionPane.ERROR_MESSAGE);
          // Restores the tempo from the spinner; at 120 quarter notes per minute, 6E07 / 120 puts
          // back 500000.
          tempoField.setText(Long.toString((long)(6E07 / ((Integer)bpmSpinner.getValue()).intValue())));
          tempoField.grabFocus();
          return;
        }
        // setValue runs stateChanged, which rewrites tempoField from the truncated bpm, so the
        // typed value is put back on the next line.
        bpmSpinner.setValue(new Integer((int)(6E07 / tempo)));
        tempoField.setText(Long.toString(tempo));
      }
      catch (NumberFormatException e)
      {
        JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
        tempoField.setText(Long.toString((long)(6E07 / ((Integer)bpmSpinner.getValue()).intValue())));
        tempoField.grabFocus();
        return;
      }
    }
  }
  
  /**
   * Keeps tempoField in step with the spinner; the division truncates, so 90 gives 666666 rather
   * than 666666.67, and the spinner's range from 20 to 200 maps to 3000000 down to 300000.
   */
  final public void stateChanged(ChangeEvent evt)
  {
    if (evt.getSource() == bpmSpinner)
    {
      int bpm = ((Integer)bpmSpinner.getValue()).intValue();
      tempoField.setText(Integer.toString((int)(6E07 / bpm)));
    }
  }
}
