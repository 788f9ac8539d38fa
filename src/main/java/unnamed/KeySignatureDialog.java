/*
 * Lets the user edit one MIDI key signature meta event: its time, shown both as a tick and as
 * hours, minutes and milliseconds, plus its key and its major or minor mode. The constructor
 * builds three panels and then loads the controls from the given TrackEvent, turning the signed
 * sharps/flats byte and the mode byte into a combo index and a button label. While the dialog is
 * open, actionPerformed and focusLost keep the tick field and the time panel in step, using
 * tickFactor as seconds per tick. OK checks every time field, writes two new data bytes and the
 * tick back into the same event, sets confirmed and disposes the dialog. Cancel only clears
 * confirmed and disposes.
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
import javax.sound.midi.MidiEvent;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Registers itself as both action and focus listener on its own controls, so one pair of handlers
 * picks its work by comparing the event source against each field and button.
 */
public final class KeySignatureDialog extends JDialog implements ActionListener,
                                                     FocusListener
{
  /**
   * Its items come from trackList, and its selected index starts at the event's track number.
   */
  JComboBox        trackCombo;
  /**
   * Its hours, minutes and millis subfields are read directly as text, and each one is
   * range-checked on its own.
   */
  TimePanel     timeField;
  /**
   * OK takes the final tick from this text field, not from the time panel, so this field holds the
   * authoritative time.
   */
  JTextField       tickField;
  /**
   * Holds twelve tonic names in chromatic order from A. The index together with the mode decides
   * the sharps/flats count that is written.
   */
  JComboBox        keySignatureCombo;
  /**
   * The label text is the only record of the mode: text starting with "Maj" means major and any
   * other text means minor.
   */
  JButton          majorMinorButton;
  JButton          okButton;
  JButton          cancelButton;
  
  /**
   * The event being edited. On OK its message data and its tick are overwritten in place.
   */
  private  TrackEvent eventHolder;
  /**
   * Becomes true only after OK passes every check. Cancel or any other way of closing leaves it
   * false.
   */
  boolean          confirmed;
  /**
   * Seconds per tick. Ticks times this value give seconds, and seconds divided by it give ticks,
   * so every conversion here relies on it being non-zero.
   */
  private  double  tickFactor;
  /**
   * Set when the loaded event sits at tick 0, so that OK can ask before moving it away from the
   * start.
   */
  private  boolean atTrackStart;

  /**
   * Builds the layout first and then fills the controls from epoint. trackList supplies the track
   * combo items, and tickFactor converts ticks to seconds.
   */
  public KeySignatureDialog
  (TrackEvent epoint, Vector trackList, double tickFactor)
  {
    super(CurvePoint.frame);

    // Created before the buttons so it can be bound to the Escape key further down.
    Action cancelAction = new CancelAction2(this);
    
    setTitle("Key Signature");

    GridBagLayout      ckLayout = new GridBagLayout();
    GridBagConstraints ckCon = new GridBagConstraints();
    // The content pane grid holds three panels: event type and track at column 0 row 0, time and
    // key at column 0 row 1, and the OK/Cancel buttons at column 1 row 0.
    getContentPane().setLayout(ckLayout);

    // Create assorted GUI controls
    JLabel lb1, lb2, lb3;

    //******************************
    //******************************
    // Construct first panel
    //******************************
    //******************************
    {
      JPanel panelone = new JPanel();
      GridBagLayout      grid1 = new GridBagLayout();
      GridBagConstraints cons1 = new GridBagConstraints();
      panelone.setLayout(grid1);
  
      //*************************
      // Configure event type combo
      //*************************
      lb1 = new JLabel("Event type:");
      lb1.setFont(Fonts.getSansSerifFont());
      cons1.gridx = 0;
      cons1.gridy = 0;
      cons1.weightx = 0.0;
      cons1.weighty = 0.0;
      cons1.anchor = GridBagConstraints.NORTHWEST;
      cons1.fill = GridBagConstraints.HORIZONTAL;
      grid1.setConstraints(lb1, cons1);
      panelone.add(lb1);
      String[] eventTypes;
      {
        String[] comboVals0 = { "Key signature" };
        eventTypes = comboVals0;
      }
      JComboBox eventTypeCombo = new JComboBox(eventTypes);
      // Disabled because it only labels the dialog's event type; its selection is never read.
      eventTypeCombo.setEnabled(false);
      eventTypeCombo.setToolTipText("Show MIDI event type");
      cons1.gridx = 1;
      cons1.weightx = 1.0;
      // cons1 is reused for every cell, so each value set here carries over to later cells until
      // it is changed; this left inset separates the label from its control.
      cons1.insets.left = 5;
      grid1.setConstraints(eventTypeCombo, cons1);
      panelone.add(eventTypeCombo);
  
      //*************************
      // Configure track combo
      //*************************
      lb1 = new JLabel("Track:");
      lb1.setFont(Fonts.getSansSerifFont());
      cons1.gridx = 0;
      cons1.gridy = 1;
      cons1.weightx = 0.0;
      // Row 1 resets the insets inherited from the row above and adds a top gap.
      cons1.insets.right = 0;
      cons1.insets.top = 5;
      cons1.insets.left = 0;
      grid1.setConstraints(lb1, cons1);
      panelone.add(lb1);
      trackCombo = new JComboBox(trackList);
      trackCombo.setToolTipText("Select track to which this event belongs");
      cons1.gridx = 1;
      cons1.weightx = 1.0;
      cons1.insets.left = 5;
      grid1.setConstraints(trackCombo, cons1);
      panelone.add(trackCombo);
  
      // ckCon is shared by all three panels, so values set here remain in force for the later
      // panels unless they are overwritten.
      ckCon.gridx = 0;
      ckCon.gridy = 0;
      ckCon.weightx = 1.0;
      ckCon.weighty = 0.0;
      ckCon.insets.top = 5;
      ckCon.insets.left = 5;
      ckCon.anchor = GridBagConstraints.NORTHWEST;
      ckCon.fill = GridBagConstraints.HORIZONTAL;
      ckLayout.setConstraints(panelone, ckCon);
      getContentPane().add(panelone);
    } // End constructing first panel
  
    //******************************
    //******************************
    // Construct second panel
    //******************************
    //******************************
    {
      // Construct second panel
      JPanel paneltwo = new JPanel();
      GridBagLayout      grid2 = new GridBagLayout();
      GridBagConstraints cons2 = new GridBagConstraints();
      paneltwo.setLayout(grid2);
  
      //*************************
      // Configure time controls
      //*************************
      lb1 = new JLabel("Time:");
      lb1.setFont(Fonts.getSansSerifFont());
      cons2.gridx = 0;
      cons2.gridy = 0;
      cons2.weightx = 0.0;
      cons2.weighty = 1.0;
      cons2.anchor = GridBagConstraints.NORTHWEST;
      cons2.fill = GridBagConstraints.HORIZONTAL;
      grid2.setConstraints(lb1, cons2);
      paneltwo.add(lb1);
      timeField = new TimePanel();
      // Enter presses and focus changes in the time subfields come back to this dialog, where they
      // are matched against hoursField, minutesField and millisField.
      timeField.addActionListener((ActionListener) this);
      timeField.addFieldFocusListener((FocusListener) this);
      timeField.setToolTipText("Enter event time");
      cons2.gridx = 1;
      cons2.weightx = 1.0;
      cons2.insets.left = 5;
      grid2.setConstraints(timeField, cons2);
      paneltwo.add(timeField);
  
      lb2 = new JLabel("Tick:");
      lb2.setFont(Fonts.getSansSerifFont());
      cons2.gridx = 2;
      cons2.weightx = 0.0;
      grid2.setConstraints(lb2, cons2);
      paneltwo.add(lb2);
      // Starts at "0" and is replaced only when epoint holds a MidiEvent.
      tickField = new JTextField("0");
      tickField.addActionListener(this);
      tickField.addFocusListener(this);
      tickField.setToolTipText("Enter event tick");
      cons2.gridx = 3;
      cons2.weightx = 1.0;
      grid2.setConstraints(tickField, cons2);
      paneltwo.add(tickField);
  
      lb3 = new JLabel("Key signature:");
      lb3.setFont(Fonts.getSansSerifFont());
      cons2.gridx = 0;
      cons2.gridy = 1;
      cons2.insets.top = 5;
      cons2.insets.left = 0;
      grid2.setConstraints(lb3, cons2);
      paneltwo.add(lb3);
      {
        // Both switch tables use these positions, the constructor to pick an index and OK to turn
        // an index back into data bytes. Reordering or inserting entries breaks both tables.
        String[] comboVals1 = {
          "A",     "A#/Bb",
          "B",     "C",    "C#/Db",
          "D",    "D#/Eb",
          "E",     "F",  "F#/Gb",
          "G",    "G#/Ab"
        };
        keySignatureCombo = new JComboBox(comboVals1);
      }
      keySignatureCombo.setToolTipText("Select key signature");
      cons2.gridx = 1;
      cons2.weightx = 1.0;
      cons2.insets.left = 5;
      grid2.setConstraints(keySignatureCombo, cons2);
      paneltwo.add(keySignatureCombo);
      // Starts as major; the constructor relabels it Minor when the loaded mode byte is positive.
      majorMinorButton = new JButton("Major");
      majorMinorButton.addActionListener(this);
      majorMinorButton.setToolTipText("Click to change between major and minor");
      cons2.gridx = 3;
      grid2.setConstraints(majorMinorButton, cons2);
      paneltwo.add(majorMinorButton);
  
      ckCon.gridy = 1;
      // Lets the second panel take the extra vertical space; the bottom inset set below is cleared
      // again for the third panel.
      ckCon.weighty = 1.0;
      ckCon.insets.top = 5;
      ckCon.insets.left = 5;
      ckCon.insets.bottom = 5;
      ckLayout.setConstraints(paneltwo, ckCon);
      getContentPane().add(paneltwo);
    } // End constructing second panel
  
    //******************************
    //******************************
    // Construct third panel
    //******************************
    //******************************
    {
      JPanel panelthree = new JPanel();
      GridBagLayout      grid3 = new GridBagLayout();
      GridBagConstraints cons3 = new GridBagConstraints();
      panelthree.setLayout(grid3);
  
      okButton = new JButton("OK");
      okButton.setFont(Fonts.getSansSerifFont());
      okButton.addActionListener(this);
      cons3.gridx = 0;
      cons3.gridy = 0;
      cons3.weightx = 1.0;
      cons3.weighty = 1.0;
      cons3.anchor = GridBagConstraints.NORTHWEST;
      cons3.fill = GridBagConstraints.HORIZONTAL;
      grid3.setConstraints(okButton, cons3);
      panelthree.add(okButton);
      cancelButton = new JButton("Cancel");
      cancelButton.setFont(Fonts.getSansSerifFont());
      cancelButton.addActionListener(this);
      // Pressing Escape anywhere in the focused dialog runs cancelAction through the cancel
      // button's input and action maps, without the button needing focus.
      cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
        KeyStroke.getKeyStroke("ESCAPE"), "pressed ESCAPE");
      cancelButton.getActionMap().put("pressed ESCAPE", cancelAction);
  
      cons3.gridy = 1;
      cons3.insets.top = 5;
      grid3.setConstraints(cancelButton, cons3);
      panelthree.add(cancelButton);
  
      // The third panel goes at column 1 row 0. weightx 0 stops the button column from widening,
      // while the inherited weighty 1.0 and left and top insets of 5 still apply.
      ckCon.gridx = 1;
      ckCon.gridy = 0;
      ckCon.weightx = 0.0;
  
      ckCon.insets.right = 5;
      ckCon.insets.bottom = 0;
      ckLayout.setConstraints(panelthree, ckCon);
      getContentPane().add(panelthree);
    } // End constructing third panel
    
    // Focus traversal policy
    setFocusTraversalPolicy(new DialogFocusTraversalPolicy(this, (byte) 0));

    // Other construction
    confirmed = false;

    // Set up data fields with event data
    eventHolder = epoint;
    this.tickFactor = tickFactor;
    // JComboBox throws IllegalArgumentException if epoint.track is not a valid index into
    // trackList.
    trackCombo.setSelectedIndex(epoint.track);
    atTrackStart = false;
    MidiEvent event;
    // With a null event the controls keep their defaults: tick "0", the first key, Major, and
    // atTrackStart false.
    if ((event = epoint.event) != null) {
      long tick = event.getTick();
      tickField.setText(Long.toString(tick));
      // The time panel is derived from the tick. For example, tick 480 with tickFactor 0.0025
      // shows 1.2 seconds.
      timeField.setSeconds((double) tick * tickFactor);
      if (tick == 0) {
        atTrackStart = true;
      }
      int status  = event.getMessage().getStatus();
      // Only a meta message (status 0xFF) of type 89, the standard MIDI key signature type, is
      // decoded. Any other message leaves the key and mode at their defaults.
      if (status == 0xFF) {
        MetaMessage metaMessage = (MetaMessage) event.getMessage();
        int type = metaMessage.getType();
        if (type == 89) { // Key signature meta event
          byte[] data = metaMessage.getData();
          // Data shorter than two bytes is ignored, and the defaults stay.
          if (data.length >= 2) {
            // data[0] is the number of sharps (positive) or flats (negative),
            // data[1] is 0 for major and 1 for minor
            switch (data[0]) {
              case -7:
                if (data[1] > 0) {
                  keySignatureCombo.setSelectedIndex(11);
                }
                else {
                  keySignatureCombo.setSelectedIndex(2);
                }
                break;
              case -6:
                if (data[1] > 0) {
                  keySignatureCombo.setSelectedIndex(6);
                }
                else {
                  keySignatureCombo.setSelectedIndex(9);
                }
                break;
              case -5:
                if (data[1] > 0) {
                  keySignatureCombo.setSelectedIndex(1);
                }
                else {
                  keySignatureCombo.setSelectedIndex(4);
                }
                break;
              case -4:
                if (data[1] > 0) {
                  keySignatureCombo.setSelectedIndex(8);
                }
                else {
                  keySignatureCombo.setSelectedIndex(11);
                }
                break;
              case -3:
                if (data[1] > 0) {
                  keySignatureCombo.setSelectedIndex(3);
                }
                else {
                  keySignatureCombo.setSelectedIndex(6);
                }
                break;
              case -2:
                if (data[1] > 0) {
                  keySignatureCombo.setSelectedIndex(10);
                }
                else {
                  keySignatureCombo.setSelectedIndex(1);
                }
                break;
              case -1:
                if (data[1] > 0) {
                  keySignatureCombo.setSelectedIndex(5);
                }
                else {
                  keySignatureCombo.setSelectedIndex(8);
                }
                break;
              case 0:
                if (data[1] > 0) {
                  keySignatureCombo.setSelectedIndex(0);
                }
                else {
                  keySignatureCombo.setSelectedIndex(3);
                }
                break;
              case 1:
                if (data[1] > 0) {
                  keySignatureCombo.setSelectedIndex(7);
                }
                else {
                  keySignatureCombo.setSelectedIndex(10);
                }
                break;
              case 2:
                if (data[1] > 0) {
                  keySignatureCombo.setSelectedIndex(2);
                }
                else {
                  keySignatureCombo.setSelectedIndex(5);
                }
                break;
              case 3:
                if (data[1] > 0) {
                  keySignatureCombo.setSelectedIndex(9);
                }
                else {
                  keySignatureCombo.setSelectedIndex(0);
                }
                break;
              case 4:
                if (data[1] > 0) {
                  keySignatureCombo.setSelectedIndex(4);
                }
                else {
                  keySignatureCombo.setSelectedIndex(7);
                }
                break;
              case 5:
                if (data[1] > 0) {
                  keySignatureCombo.setSelectedIndex(11);
                }
                else {
                  keySignatureCombo.setSelectedIndex(2);
                }
                break;
              case 6:
                if (data[1] > 0) {
                  keySignatureCombo.setSelectedIndex(6);
                }
                else {
                  keySignatureCombo.setSelectedIndex(9);
                }
                break;
              case 7:
                if (data[1] > 0) {
                  keySignatureCombo.setSelectedIndex(1);
                }
                else {
                  keySignatureCombo.setSelectedIndex(4);
                }
                break;
              // Counts outside -7..7 fall back to index 0 ("A"), while the mode is still taken
              // from data[1] below.
              default:
                keySignatureCombo.setSelectedIndex(0);
            }
            // Any positive mode byte counts as minor; zero or a negative byte leaves the button at
            // Major.
            if (data[1] > 0) {
              majorMinorButton.setText("Minor");
            }
          }
        }
      }
    }
    
    // Sized after the controls are filled, so the layout fits the loaded values.
    pack();
  }

  // Method to process button presses and field entries
  public final void actionPerformed(ActionEvent eventObject) {
    // OK and Cancel close the dialog. Enter in a time subfield or in the tick field brings the
    // other time display back in step, and the mode button flips its own label.
    Object source = eventObject.getSource();

    // Event message for buttons
    if (source == okButton) {
      // data[1] is the mode byte (0 major, 1 minor) and data[0] is the signed sharps/flats count,
      // the same layout the constructor decodes.
      byte[] data = new byte[2];
      if (majorMinorButton.getText().startsWith("Maj")) {
        data[1] = 0;
      }
      else {
        data[1] = 1;
      }
      // Reverses the constructor's table, but each shared enharmonic entry writes one fixed
      // spelling. For example, index 8 "F" major writes -1, while index 2 "B" major writes 5, so
      // an event loaded as -7 major is saved as 5 major.
      switch (keySignatureCombo.getSelectedIndex()) {
        case  0:
          if (data[1] > 0) data[0] = 0;
          else             data[0] = 3;
          break;
        case  1:
          if (data[1] > 0) data[0] = 7;
          else             data[0] = -2;
          break;
        case  2:
          if (data[1] > 0) data[0] = 2;
          else             data[0] = 5;
          break;
        case  3:
          if (data[1] > 0) data[0] = -3;
          else             data[0] = 0;
          break;
        case  4:
          if (data[1] > 0) data[0] = 4;
          else             data[0] = -5;
          break;
        case  5:
          if (data[1] > 0) data[0] = -1;
          else             data[0] = 2;
          break;
        case  6:
          if (data[1] > 0) data[0] = 6;
          else             data[0] = -3;
          break;
        case  7:
          if (data[1] > 0) data[0] = 1;
          else             data[0] = 4;
          break;
        case  8:
          if (data[1] > 0) data[0] = -4;
          else             data[0] = -1;
          break;
        case  9:
          if (data[1] > 0) data[0] = 3;
          else             data[0] = 6;
          break;
        case 10:
          if (data[1] > 0) data[0] = -2;
          else             data[0] = 1;
          break;
        case 11:
          if (data[1] > 0) data[0] = -7;
          else             data[0] = -4;
          break;
        default:
          data[0] = 0;
      }
      // The three time subfields are only checked here; the tick that gets saved comes from
      // tickField. Every failure moves focus and returns, leaving the dialog open and the event
      // unchanged.
      int    hours;
      int    minutes;
      long   millis;
      try {
        // Parsing through Float accepts fractional text and truncates it toward zero, so "1.9"
        // counts as 1 hour.
        hours   = (int) Float.parseFloat(timeField.hoursField.getText());
        if (hours < 0) {
          tickField.grabFocus();
          return; // Out of range
        }
      }
      catch (NumberFormatException e) {
        tickField.grabFocus();
        return;
      }
      try {
        minutes = (int) Float.parseFloat(timeField.minutesField.getText());
        if ((minutes < 0) ||
            (minutes > 59)) {
          tickField.grabFocus();
          return; // Out of range
        }
      }
      catch (NumberFormatException e) {
        tickField.grabFocus();
        return;
      }
      try {
        millis  = (int) Float.parseFloat(timeField.millisField.getText());
        if ((millis < 0) ||
            (millis > 999)) {
          tickField.grabFocus();
          return; // Out of range
        }
      }
      catch (NumberFormatException e) {
        tickField.grabFocus();
        return;
      }
      long tick;
      try {
        // Long.parseLong rejects fractions and blanks, so tickField must hold a whole number, and
        // the check below also rejects negatives.
        tick = Long.parseLong(tickField.getText());
      }
      catch (NumberFormatException e) {
        timeField.hoursField.grabFocus();
        return;
      }
      if (tick < 0) {
        timeField.hoursField.grabFocus();
        return; // Out of range
      }
      // Only an event loaded at tick 0 gets this question. Choosing "No" (option index 1) returns
      // with the dialog still open and nothing written.
      if (atTrackStart && (tick != 0)) {  // Changing the start of the track
        Object[] options = {"Yes", "No"};
        int n = JOptionPane.showOptionDialog(this,
          "You are changing the time of a key signature event at the "
        + "start of the track.  Do you want to continue?",
        "Continue",
        JOptionPane.YES_NO_OPTION,
        JOptionPane.WARNING_MESSAGE,
        null,
        options,
        options[1]);
        if (n == 1) {
          return;
        }
      }
      // The MetaMessage already inside eventHolder.event is rewritten in place, so the same
      // MidiEvent object carries the new key.
      MetaMessage msg = (MetaMessage) eventHolder.event.getMessage();
      try {
        msg.setMessage(
          89, // Key signature meta event
          data,
          2
        );
      }
      catch (InvalidMidiDataException e) {
      }
      // time is recomputed from the saved tick so the two agree. For example, tick 960 with
      // tickFactor 0.0025 gives 2.4 seconds.
      eventHolder.event.setTick(tick);
      eventHolder.time = (double) tick * tickFactor;
      // confirmed is set before dispose so it can be read once the dialog has closed.
      confirmed = true;
      this.dispose();
      return;
    }
    else if (source == cancelButton) {  // Cancel button
      // Cancel writes nothing to the event; it only marks the dialog as not confirmed.
      confirmed = false;
      this.dispose();
      return;
    }

    // Event message for fields
    else if (source == timeField.hoursField) {
      // Enter in the hours field checks only that subfield and then converts the whole time panel
      // to ticks: seconds divided by tickFactor, passed through BeatSettings.round with 0, then
      // cast to long. For example, 1.2345 s at 0.0025 gives 493.8 before rounding.
      try {
        int hours = (int) Float.parseFloat(timeField.hoursField.getText());
        if (hours < 0) {
          tickField.grabFocus();
          return; // Out of range
        }
        double time = timeField.getSeconds() / tickFactor;
        tickField.setText(Long.toString((long) BeatSettings.round(time, 0)));
        // Writes the unrounded seconds back, so the time panel keeps the value as entered while
        // tickField shows a whole tick.
        timeField.setSeconds(time * tickFactor);
      }
      catch (NumberFormatException e) {
        tickField.grabFocus();
        return;
      }
    }
    else if (source == timeField.minutesField) {
      try {
        // Same sequence as the hours branch, but minutes must lie between 0 and 59.
        int minutes = (int) Float.parseFloat(timeField.minutesField.getText());
        if ((minutes < 0) ||
            (minutes > 59)) {
          tickField.grabFocus();
          return; // Out of range
        }
        double time = timeField.getSeconds() / tickFactor;
        tickField.setText(Long.toString((long) BeatSettings.round(time, 0)));
        timeField.setSeconds(time * tickFactor);
      }
      catch (NumberFormatException e) {
        tickField.grabFocus();
        return;
      }
    }
    else if (source == timeField.millisField) {
      try {
        // Same sequence again, with milliseconds limited to 0..999.
        int millis = (int) Float.parseFloat(timeField.millisField.getText());
        if ((millis < 0) ||
            (millis > 999)) {
          tickField.grabFocus();
          return; // Out of range
        }
        double time = timeField.getSeconds() / tickFactor;
        tickField.setText(Long.toString((long) BeatSettings.round(time, 0)));
        timeField.setSeconds(time * tickFactor);
      }
      catch (NumberFormatException e) {
        tickField.grabFocus();
        return;
      }
    }
    else if (source == tickField) {
      // Enter in the tick field copies ticks into seconds. Bad or negative text moves focus to the
      // hours field and leaves the time panel as it was.
      long tick;
      try {
        tick = Long.parseLong(tickField.getText());
      }
      catch (NumberFormatException e) {
        timeField.hoursField.grabFocus();
        return;
      }
      if (tick < 0) {
        timeField.hoursField.grabFocus();
        return; // Out of range
      }
      timeField.setSeconds((double) tick * tickFactor);
    }
    else if (source == majorMinorButton) {
      // Flips between the two labels; OK later reads the mode back from this text.
      if (majorMinorButton.getText().startsWith("Maj")) {
        majorMinorButton.setText("Minor");
      }
      else {
        majorMinorButton.setText("Major");
      }
    }

  }

  /**
   * Checks the field that lost focus and brings the other time display back in step. For a time
   * subfield it acts only when the other two subfields already hold valid values; then it reports
   * a bad value, restores the time panel from tickField and puts focus back on that field.
   */
  public final void focusLost(FocusEvent eventObject) {
    if (eventObject.getSource() == timeField.hoursField) {
      try {
        // If either sibling subfield is invalid this method returns silently; only the hours value
        // itself can raise an error message here.
        int minutes = (int) Float.parseFloat(timeField.minutesField.getText());
        if ((minutes < 0) ||
            (minutes > 59)) {
          return;
        }
        int millis = (int) Float.parseFloat(timeField.millisField.getText());
        if ((millis < 0) ||
            (millis > 999)) {
          return;
        }
      }
      catch (NumberFormatException e) {
        return;
      }
      try {
        int hours = (int) Float.parseFloat(timeField.hoursField.getText());
        if (hours < 0) {
          JOptionPane.showMessageDialog(this,
            "Please enter a number greater than  0",
            "Error",
            JOptionPane.ERROR_MESSAGE);
          // Restores the whole time panel from the current tick in tickField, then keeps focus on
          // the hours field so the user corrects it.
          timeField.setSeconds(Long.parseLong(tickField.getText()) * tickFactor);
          timeField.hoursField.grabFocus();
          return; // Out of range
        }
        // A valid hours value is converted exactly as on Enter: seconds to a rounded tick, then
        // the seconds written back.
        double time = timeField.getSeconds() / tickFactor;
        tickField.setText(Long.toString((long) BeatSettings.round(time, 0)));
        timeField.setSeconds(time * tickFactor);
      }
      catch (NumberFormatException e) {
        JOptionPane.showMessageDialog(this,
          "Please enter a valid number",
          "Error",
          JOptionPane.ERROR_MESSAGE);
        timeField.setSeconds(Long.parseLong(tickField.getText()) * tickFactor);
        timeField.hoursField.grabFocus();
      }
    }
    else if (eventObject.getSource() == timeField.minutesField) {
      try {
        // Checks hours and millis first; a bad value in either ends the handling silently.
        int hours = (int) Float.parseFloat(timeField.hoursField.getText());
        if (hours < 0) {
          return;
        }
        int millis = (int) Float.parseFloat(timeField.millisField.getText());
        if ((millis < 0) ||
            (millis > 999)) {
          return;
        }
      }
      catch (NumberFormatException e) {
        return;
      }
      try {
        int minutes = (int) Float.parseFloat(timeField.minutesField.getText());
        if ((minutes < 0) ||
            (minutes > 59)) {
          JOptionPane.showMessageDialog(this,
            "Please enter a number between 0 and 59",
            "Error",
            JOptionPane.ERROR_MESSAGE);
          // After an out-of-range minutes value, the time panel is rebuilt from tickField and
          // focus returns to the minutes field.
          timeField.setSeconds(Long.parseLong(tickField.getText()) * tickFactor);
          timeField.minutesField.grabFocus();
          return; // Out of range
        }
        double time = timeField.getSeconds() / tickFactor;
        tickField.setText(Long.toString((long) BeatSettings.round(time, 0)));
        timeField.setSeconds(time * tickFactor);
      }
      catch (NumberFormatException e) {
        JOptionPane.showMessageDialog(this,
          "Please enter a valid number",
          "Error",
          JOptionPane.ERROR_MESSAGE);
        timeField.setSeconds(Long.parseLong(tickField.getText()) * tickFactor);
        timeField.minutesField.grabFocus();
      }
    }
    else if (eventObject.getSource() == timeField.millisField) {
      try {
        // Checks hours and minutes first; a bad value in either ends the handling silently.
        int hours = (int) Float.parseFloat(timeField.hoursField.getText());
        if (hours < 0) {
          return;
        }
        int minutes = (int) Float.parseFloat(timeField.minutesField.getText());
        if ((minutes < 0) ||
            (minutes > 59)) {
          return;
        }
      }
      catch (NumberFormatException e) {
        return;
      }
      try {
        int millis = (int) Float.parseFloat(timeField.millisField.getText());
        if ((millis < 0) ||
            (millis > 999)) {
          JOptionPane.showMessageDialog(this,
            "Please enter a number between 0 and 999",
            "Error",
            JOptionPane.ERROR_MESSAGE);
          // After an out-of-range millis value, the time panel is rebuilt from tickField and focus
          // returns to the millis field.
          timeField.setSeconds(Long.parseLong(tickField.getText()) * tickFactor);
          timeField.millisField.grabFocus();
          return; // Out of range
        }
        double time = timeField.getSeconds() / tickFactor;
        tickField.setText(Long.toString((long) BeatSettings.round(time, 0)));
        timeField.setSeconds(time * tickFactor);
      }
      catch (NumberFormatException e) {
        JOptionPane.showMessageDialog(this,
          "Please enter a valid number",
          "Error",
          JOptionPane.ERROR_MESSAGE);
        timeField.setSeconds(Long.parseLong(tickField.getText()) * tickFactor);
        timeField.millisField.grabFocus();
      }
    }
    else if (eventObject.getSource() == tickField) {
      long tick;
      try {
        tick = Long.parseLong(tickField.getText());
      }
      catch (NumberFormatException e) {
        JOptionPane.showMessageDialog(this,
          "Please enter a valid number",
          "Error",
          JOptionPane.ERROR_MESSAGE);
        // Refills tickField from the time panel by dividing seconds by tickFactor and truncating,
        // without the rounding used on the other path. For example, 2.5 seconds at tickFactor 0.5
        // gives 5.
        tickField.setText(
          Long.toString((long) (timeField.getSeconds() / tickFactor)));
        tickField.grabFocus();
        return;
      }
      if (tick < 0) {
        JOptionPane.showMessageDialog(this,
          "Please enter a number greater than or equal to 0",
          "Error",
          JOptionPane.ERROR_MESSAGE);
        tickField.setText(
          Long.toString((long) (timeField.getSeconds() / tickFactor)));
        tickField.grabFocus();
        return; // Out of range
      }
      // A valid, non-negative tick is pushed to the time panel as tick times tickFactor.
      timeField.setSeconds((double) tick * tickFactor);
    }
  } // End of listener events
  
  /**
   * Gaining focus needs no handling; all checking happens in focusLost.
   */
  public final void focusGained(FocusEvent eventObject) {
  }
}
