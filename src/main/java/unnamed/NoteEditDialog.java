/*
 * Edits one MIDI note event (note on, note off or key pressure). The constructor lays out type,
 * track, channel, time, tick, note, octave and velocity controls and fills them from the event's
 * ShortMessage. The tick field and the hours/minutes/milliseconds fields are kept in step through
 * the sequence document's secondsPerTick, both when a field fires an action and when it loses
 * focus. The instrument field follows the selected channel and tick. OK validates the fields,
 * stores an undo entry, then rewrites the event's tick and message in place and sets confirmed.
 * Cancel or Escape clears confirmed and closes the dialog.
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
import javax.sound.midi.Track;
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

public final class NoteEditDialog extends JDialog implements ActionListener, FocusListener {
   JComboBox eventTypeCombo;
   JComboBox trackCombo;
   JButton okButton;
   JButton cancelButton;
   TimePanel timePanel;
   JTextField tickField;
   JComboBox channelCombo;
   JTextField instrumentField;
   JComboBox noteCombo;
   JComboBox octaveCombo;
   JSpinner velocitySpinner;
   private JLabel velocityLabel;
   /**
    * The event being edited; OK changes its tick and its message object directly rather than
    * building a new event.
    */
   private MidiEvent event;
   /**
    * Taken from the piano roll's player. It supplies secondsPerTick for time/tick conversion,
    * per-channel instrument and track lookups, the sequence's tracks for the undo record and the
    * work file path for the undo manager.
    */
   private MidiSequenceDoc sequenceDoc;
   PianoRollPanel pianoRoll;
   /**
    * Track index the event belonged to when the dialog opened; OK uses it to fetch the old track
    * for the undo record, while the track combo gives the new one.
    */
   private int originalTrack;
   /**
    * When false, OK still edits the event but stores nothing with the undo manager.
    */
   private boolean undoable;
   /**
    * Becomes true only after OK passes validation and commits; Cancel and Escape leave it false.
    */
   boolean confirmed;
   /**
    * Parallel to typeNames: the entry at index i of one belongs with the entry at index i of the
    * other.
    */
   private Vector typeCodes;
   private Vector typeNames;
   /**
    * Channel currently chosen; starts as the constructor argument and follows each channel combo
    * selection.
    */
   int channel;

   public NoteEditDialog(MidiEvent event, Vector trackNames, int trackIndex, int channel, PianoRollPanel pianoRoll, boolean undoable) {
      super(CurvePoint.frame);
      // Shared with the Escape binding on the cancel button below.
      CancelAction3 cancelAction = new CancelAction3(this);
      this.setTitle("Note");
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints constraints = new GridBagConstraints();
      this.getContentPane().setLayout(layout);
      this.typeCodes = new Vector(0);
      this.typeNames = new Vector(0);

      // Seven standard event types, fifteen other types, then code 0 as "Unknown", which gives 23
      // entries in each list.
      for (int index = 0; index < 7; ++index) {
         this.typeCodes.add(new Integer(MidiConstants.eventTypes[index]));
         this.typeNames.add(MidiConstants.eventTypeNames[index]);
      }

      for (int index = 0; index < 15; ++index) {
         this.typeCodes.add(new Integer(MidiConstants.otherEventTypes[index]));
         this.typeNames.add(MidiConstants.otherEventTypeNames[index]);
      }

      this.typeCodes.add(new Integer(0));
      this.typeNames.add("Unknown");
      JPanel topPanel = new JPanel();
      GridBagLayout topLayout = new GridBagLayout();
      GridBagConstraints topConstraints = new GridBagConstraints();
      topPanel.setLayout(topLayout);
      JLabel eventTypeLabel = new JLabel("Event type:");
      eventTypeLabel.setFont(Fonts.getSansSerifFont());
      topConstraints.gridx = 0;
      topConstraints.gridy = 0;
      // GridBagConstraints 18 is NORTHWEST and fill 2 is HORIZONTAL, so labels and fields stick to
      // the top left and stretch across their cells.
      topConstraints.anchor = 18;
      topConstraints.fill = 2;
      // setConstraints stores a copy, which is why one constraints object can be changed and
      // reused for each component that follows.
      topLayout.setConstraints(eventTypeLabel, topConstraints);
      topPanel.add(eventTypeLabel);
      String[] eventTypes;
      (eventTypes = new String[3])[0] = new String("Note on");
      eventTypes[1] = new String("Note off");
      eventTypes[2] = new String("Key pressure");
      this.eventTypeCombo = new JComboBox(eventTypes);
      this.eventTypeCombo.addActionListener(this);
      this.eventTypeCombo.setToolTipText("Show MIDI event type");
      topConstraints.gridx = 1;
      topConstraints.weightx = 1.0D;
      topConstraints.insets.left = 5;
      topLayout.setConstraints(this.eventTypeCombo, topConstraints);
      topPanel.add(this.eventTypeCombo);
      JLabel trackLabel = new JLabel("Track:");
      trackLabel.setFont(Fonts.getSansSerifFont());
      topConstraints.gridx = 0;
      topConstraints.gridy = 1;
      topConstraints.weightx = 0.0D;
      topConstraints.insets.left = 0;
      topConstraints.insets.top = 5;
      topLayout.setConstraints(trackLabel, topConstraints);
      topPanel.add(trackLabel);
      // Combo index i stands for sequence track i; OK looks the chosen index up in getTracks().
      this.trackCombo = new JComboBox(trackNames);
      this.trackCombo.setToolTipText("Select track to which this event belongs");
      topConstraints.gridx = 1;
      topConstraints.weightx = 1.0D;
      topConstraints.insets.left = 5;
      topLayout.setConstraints(this.trackCombo, topConstraints);
      topPanel.add(this.trackCombo);
      JPanel buttonPanel = new JPanel();
      GridBagLayout buttonLayout = new GridBagLayout();
      GridBagConstraints buttonConstraints = new GridBagConstraints();
      buttonPanel.setLayout(buttonLayout);
      this.okButton = new JButton("OK");
      this.okButton.setFont(Fonts.getSansSerifFont());
      this.okButton.addActionListener(this);
      buttonConstraints.gridx = 0;
      buttonConstraints.gridy = 0;
      buttonConstraints.weightx = 1.0D;
      buttonConstraints.weighty = 1.0D;
      buttonConstraints.fill = 2;
      // Anchor 11 is NORTH, so OK and Cancel stack at the top of their column.
      buttonConstraints.anchor = 11;
      buttonLayout.setConstraints(this.okButton, buttonConstraints);
      buttonPanel.add(this.okButton);
      this.cancelButton = new JButton("Cancel");
      this.cancelButton.setFont(Fonts.getSansSerifFont());
      this.cancelButton.addActionListener(this);
      // Input map 2 is WHEN_IN_FOCUSED_WINDOW. Escape therefore runs CancelAction3 wherever focus
      // is inside the dialog, not only on the button.
      this.cancelButton.getInputMap(2).put(KeyStroke.getKeyStroke("ESCAPE"), "pressed ESCAPE");
      this.cancelButton.getActionMap().put("pressed ESCAPE", cancelAction);
      buttonConstraints.gridy = 1;
      buttonConstraints.insets.top = 5;
      buttonLayout.setConstraints(this.cancelButton, buttonConstraints);
      buttonPanel.add(this.cancelButton);
      JPanel detailPanel = new JPanel();
      GridBagLayout detailLayout = new GridBagLayout();
      GridBagConstraints detailConstraints = new GridBagConstraints();
      detailPanel.setLayout(detailLayout);
      JLabel channelLabel = new JLabel("Channel:");
      channelLabel.setFont(Fonts.getSansSerifFont());
      detailConstraints.gridx = 0;
      detailConstraints.gridy = 0;
      detailConstraints.weightx = 0.0D;
      detailConstraints.insets.left = 0;
      detailConstraints.anchor = 18;
      detailConstraints.fill = 2;
      detailLayout.setConstraints(channelLabel, detailConstraints);
      detailPanel.add(channelLabel);
      // The selected index is used directly as the MIDI channel number: it becomes the low nibble
      // of the status byte on OK.
      this.channelCombo = new JComboBox(MidiConstants.channelNames);
      this.channelCombo.addActionListener(this);
      this.channelCombo.setToolTipText("Select channel to which this event will be sent");
      detailConstraints.gridx = 1;
      detailConstraints.weightx = 1.0D;
      detailConstraints.insets.left = 5;
      detailLayout.setConstraints(this.channelCombo, detailConstraints);
      detailPanel.add(this.channelCombo);
      JLabel instrumentLabel = new JLabel("Instrument:");
      instrumentLabel.setFont(Fonts.getSansSerifFont());
      detailConstraints.gridx = 2;
      detailConstraints.weightx = 0.0D;
      detailConstraints.insets.left = 10;
      detailLayout.setConstraints(instrumentLabel, detailConstraints);
      detailPanel.add(instrumentLabel);
      // Read-only; holds the instrument of the selected channel at the current tick and is
      // refreshed whenever the tick or channel changes.
      this.instrumentField = new JTextField("");
      this.instrumentField.setEditable(false);
      this.instrumentField.setHorizontalAlignment(2);
      this.instrumentField.setToolTipText("Show note instrument");
      detailConstraints.gridx = 3;
      detailConstraints.weightx = 1.0D;
      detailConstraints.insets.left = 5;
      detailLayout.setConstraints(this.instrumentField, detailConstraints);
      detailPanel.add(this.instrumentField);
      JLabel timeLabel = new JLabel("Time:");
      timeLabel.setFont(Fonts.getSansSerifFont());
      detailConstraints.gridx = 0;
      detailConstraints.gridy = 1;
      detailConstraints.weightx = 0.0D;
      detailConstraints.insets.top = 5;
      detailConstraints.insets.left = 0;
      detailLayout.setConstraints(timeLabel, detailConstraints);
      detailPanel.add(timeLabel);
      // Enter in any of its hours, minutes or milliseconds fields reaches actionPerformed, and
      // leaving one of them reaches focusLost; both paths recompute the tick.
      this.timePanel = new TimePanel();
      this.timePanel.addActionListener(this);
      this.timePanel.addFieldFocusListener(this);
      this.timePanel.setToolTipText("Enter event time");
      detailConstraints.gridx = 1;
      detailConstraints.weightx = 1.0D;
      detailConstraints.insets.left = 5;
      detailLayout.setConstraints(this.timePanel, detailConstraints);
      detailPanel.add(this.timePanel);
      JLabel noteLabel = new JLabel("Note:");
      noteLabel.setFont(Fonts.getSansSerifFont());
      detailConstraints.gridx = 2;
      detailConstraints.weightx = 0.0D;
      detailConstraints.insets.left = 10;
      detailLayout.setConstraints(noteLabel, detailConstraints);
      detailPanel.add(noteLabel);
      // Note names run from B down to C, so a combo index i stands for pitch class 11 - i.
      String[] noteNames = new String[]{"B", "A#/Bb", "A", "G#/Ab", "G", "F#/Gb", "F", "E", "D#/Eb", "D", "C#/Db", "C"};
      this.noteCombo = new JComboBox(noteNames);
      this.noteCombo.setToolTipText("Select note");
      detailConstraints.gridx = 3;
      detailConstraints.weightx = 1.0D;
      detailConstraints.insets.left = 5;
      detailLayout.setConstraints(this.noteCombo, detailConstraints);
      detailPanel.add(this.noteCombo);
      JLabel tickLabel = new JLabel("Tick:");
      tickLabel.setFont(Fonts.getSansSerifFont());
      detailConstraints.gridx = 0;
      detailConstraints.gridy = 2;
      detailConstraints.weightx = 0.0D;
      detailConstraints.insets.left = 0;
      detailLayout.setConstraints(tickLabel, detailConstraints);
      detailPanel.add(tickLabel);
      // The tick field is the value OK commits; the time fields are only checked for validity when
      // OK is pressed.
      this.tickField = new JTextField("");
      this.tickField.setFont(Fonts.getSansSerifFont());
      this.tickField.addActionListener(this);
      this.tickField.addFocusListener(this);
      this.tickField.setToolTipText("Enter event tick");
      detailConstraints.gridx = 1;
      detailConstraints.weightx = 1.0D;
      detailConstraints.insets.left = 5;
      detailLayout.setConstraints(this.tickField, detailConstraints);
      detailPanel.add(this.tickField);
      JLabel octaveLabel = new JLabel("Octave:");
      octaveLabel.setFont(Fonts.getSansSerifFont());
      detailConstraints.gridx = 2;
      detailConstraints.weightx = 0.0D;
      detailConstraints.insets.left = 10;
      detailLayout.setConstraints(octaveLabel, detailConstraints);
      detailPanel.add(octaveLabel);
      // Octaves are shown as 1 to 11 while the code works with the index 0 to 10, so key = index *
      // 12 + pitch class covers 0 to 131 before the top octave is trimmed.
      Integer[] octaves = new Integer[11];

      for (int octave = 0; octave < 11; ++octave) {
         octaves[octave] = new Integer(octave + 1);
      }

      this.octaveCombo = new JComboBox(octaves);
      this.octaveCombo.addActionListener(this);
      this.octaveCombo.setToolTipText("Select note octave");
      detailConstraints.gridx = 3;
      detailConstraints.weightx = 1.0D;
      detailConstraints.insets.left = 5;
      detailLayout.setConstraints(this.octaveCombo, detailConstraints);
      detailPanel.add(this.octaveCombo);
      this.velocityLabel = new JLabel("Velocity:");
      this.velocityLabel.setFont(Fonts.getSansSerifFont());
      detailConstraints.gridx = 2;
      detailConstraints.gridy = 3;
      detailConstraints.weightx = 0.0D;
      detailConstraints.insets.left = 10;
      detailConstraints.insets.bottom = 5;
      detailLayout.setConstraints(this.velocityLabel, detailConstraints);
      detailPanel.add(this.velocityLabel);
      // MIDI data bytes run from 0 to 127, so the spinner cannot leave that range; its label reads
      // "Pressure:" for key pressure.
      this.velocitySpinner = new JSpinner(new SpinnerNumberModel(0, 0, 127, 1));
      this.velocitySpinner.setToolTipText("Select note velocity");
      detailConstraints.gridx = 3;
      detailConstraints.weightx = 1.0D;
      detailConstraints.insets.left = 5;
      detailLayout.setConstraints(this.velocitySpinner, detailConstraints);
      detailPanel.add(this.velocitySpinner);
      // Outer grid: type and track at top left, the button column to their right, and the detail
      // panel on the row below.
      constraints.gridx = 0;
      constraints.gridy = 0;
      constraints.insets.top = 5;
      constraints.insets.left = 5;
      constraints.weightx = 1.0D;
      constraints.anchor = 18;
      constraints.fill = 2;
      layout.setConstraints(topPanel, constraints);
      this.getContentPane().add(topPanel);
      constraints.gridx = 1;
      constraints.weightx = 0.0D;
      constraints.insets.right = 5;
      layout.setConstraints(buttonPanel, constraints);
      this.getContentPane().add(buttonPanel);
      constraints.gridx = 0;
      constraints.gridy = 1;
      constraints.weightx = 1.0D;
      constraints.insets.right = 0;
      layout.setConstraints(detailPanel, constraints);
      this.getContentPane().add(detailPanel);
      this.setFocusTraversalPolicy(new FocusOrderPolicy(this));
      // The track combo is set before the event is loaded; a later channel selection can still
      // move it to that channel's track.
      this.trackCombo.setSelectedIndex(trackIndex);
      this.event = event;
      this.sequenceDoc = pianoRoll.player;
      this.pianoRoll = pianoRoll;
      this.originalTrack = trackIndex;
      this.undoable = undoable;
      // With no event or no sequence document, the fields keep their defaults and only the channel
      // argument is applied.
      if (event != null && this.sequenceDoc != null) {
         // Example: tick 960 with 0.005 seconds per tick shows 4.8 seconds.
         this.timePanel.setSeconds(event.getTick() * this.sequenceDoc.secondsPerTick);
         this.tickField.setText(Long.toString(event.getTick()));
         ShortMessage message = (ShortMessage)event.getMessage();
         int status = event.getMessage().getStatus();
         // The high nibble is the command. For example, status 147 (0x93) gives command 144, note
         // on, on channel 3.
         int command = status & 240;
         // Only note off, note on and key pressure are loaded into the note controls. Any other
         // event returns here with just its time and tick shown.
         if (command != 128 && command != 144 && command != 160) {
            this.pack();
            return;
         }

         int typeIndex = 0;
         if (command == 128) {
            typeIndex = 1;
         } else if (command == 160) {
            typeIndex = 2;
         }

         this.eventTypeCombo.setSelectedIndex(typeIndex);
         if (typeIndex == 2) {
            this.velocityLabel.setText("Pressure:");
         } else {
            this.velocityLabel.setText("Velocity:");
         }

         this.channelCombo.setSelectedIndex(status & 15);
         // The note is set before the octave because selecting the octave runs the octave handler,
         // which rebuilds the note list from the current pitch class. For key 127: 127 % 12 = 7
         // selects "G" at index 4, 127 / 12 = 10 selects octave index 10, and the rebuilt
         // eight-item list then selects index max(min(11 - 7 - 4, 7), 0) = 0, which is "G".
         this.noteCombo.setSelectedIndex(11 - message.getData1() % 12);
         this.octaveCombo.setSelectedIndex(message.getData1() / 12);
         this.velocitySpinner.setValue(new Integer(message.getData2()));
         // The instrument name depends on both the channel and the tick.
         this.instrumentField.setText(this.sequenceDoc.getChannel(status & 15).getInstrumentName(event.getTick()));
      }

      // The channel argument wins over the event's own channel. Selecting it on the combo fires
      // the channel handler, which refreshes the instrument field and moves the track combo to
      // that channel's track.
      this.channel = channel;
      this.channelCombo.setSelectedIndex(channel);
      this.pack();
   }

   /**
    * Dispatches on the event source: OK and Cancel close the dialog. Enter in a time field or the
    * tick field converts one to the other. Octave, channel and type changes update the dependent
    * controls.
    */
   public final void actionPerformed(ActionEvent e) {
      if (e.getSource() == this.okButton) {
         long tick;
         // The tick must parse as a long and be non-negative, or OK does nothing and moves focus.
         try {
            tick = Long.parseLong(this.tickField.getText());
         } catch (NumberFormatException ex) {
            this.timePanel.hoursField.grabFocus();
            return;
         }

         if (tick < 0L) {
            this.timePanel.hoursField.grabFocus();
            return;
         }

         // Each time field is parsed as a float and then truncated, so "12.7" counts as 12. Hours
         // must be at least 0, minutes 0 to 59 and milliseconds 0 to 999.
         try {
            int hours = (int)Float.parseFloat(this.timePanel.hoursField.getText());
            if (hours < 0) {
               this.tickField.grabFocus();
               return;
            }
         } catch (NumberFormatException ex) {
            this.tickField.grabFocus();
            return;
         }

         try {
            int minutes = (int)Float.parseFloat(this.timePanel.minutesField.getText());
            if (minutes < 0 || minutes > 59) {
               this.tickField.grabFocus();
               return;
            }
         } catch (NumberFormatException ex) {
            this.tickField.grabFocus();
            return;
         }

         try {
            int millis = (int)Float.parseFloat(this.timePanel.millisField.getText());
            if (millis < 0 || millis > 999) {
               this.tickField.grabFocus();
               return;
            }
         } catch (NumberFormatException ex) {
            this.tickField.grabFocus();
            return;
         }

         // The undo record is built from the event and its old and new tracks before any field of
         // the event changes.
         ChainedEventFilter undoEntry = new ChainedEventFilter(this);
         Track oldTrack = this.sequenceDoc.sequence.getTracks()[this.originalTrack];
         Track[] tracks = this.sequenceDoc.sequence.getTracks();
         undoEntry.delegate = new EditRecord(this.event, oldTrack, tracks[this.trackCombo.getSelectedIndex()]);
         Object[] edits = new Object[]{undoEntry};
         if (this.undoable) {
            String path = null;
            if (this.sequenceDoc != null) {
               // The path is a copy of the sequence document's work file path, passed along with
               // the undo entry.
               path = new String(this.sequenceDoc.workFile.getPath());
            }

            CurvePoint.undoManager.storeUndo(edits, "Undo Move Note", (byte)3, path);
         }

         // The tick field, not the time fields, gives the committed position.
         this.event.setTick(tick);
         ShortMessage message = (ShortMessage)this.event.getMessage();
         // Maps the type combo index back to a command: index 0 is note on, index 1 note off,
         // index 2 key pressure.
         int command = 144;
         if (this.eventTypeCombo.getSelectedIndex() == 1) {
            command = 128;
         } else if (this.eventTypeCombo.getSelectedIndex() == 2) {
            command = 160;
         }

         // Command plus channel index gives the status byte. Note off on channel 3 gives 128 + 3 =
         // 131.
         int status = command + this.channelCombo.getSelectedIndex();
         // Pitch class is counted from the end of the note list, so this works for both the
         // 12-item list and the 8-item top-octave list. Octave index 4 with "A" (index 2 of 12)
         // gives 4 * 12 + (11 - 2) = 57. Octave index 10 with "C" (index 7 of 8) gives 120 + 0 =
         // 120.
         int key = this.octaveCombo.getSelectedIndex() * 12 + (this.noteCombo.getItemCount() - 1 - this.noteCombo.getSelectedIndex());
         int velocity = (Integer)this.velocitySpinner.getValue();

         try {
            message.setMessage(status, key, velocity);
         } catch (InvalidMidiDataException ex) {
            // out-of-range values leave the message as it was
         }

         undoEntry.delegate.event = this.event;
         // Set last, so the flag is true only when every step above has run.
         this.confirmed = true;
         this.dispose();
         return;
      }

      if (e.getSource() == this.cancelButton) {
         this.confirmed = false;
         this.dispose();
         return;
      }

      // Enter in the hours field: once hours are non-negative, the whole time is turned into a
      // tick count and the fields are refreshed.
      if (e.getSource() == this.timePanel.hoursField) {
         try {
            int hours = (int)Float.parseFloat(this.timePanel.hoursField.getText());
            if (hours < 0) {
               this.tickField.grabFocus();
               return;
            }

            // Example: 1.5 seconds at 0.005 seconds per tick gives 300 ticks. The tick field shows
            // the rounded count, and the time is shown again from the count before rounding.
            double ticks = this.timePanel.getSeconds() / this.sequenceDoc.secondsPerTick;
            this.tickField.setText(Long.toString((long)BeatSettings.round(ticks, 0)));
            this.timePanel.setSeconds(ticks * this.sequenceDoc.secondsPerTick);
            int selectedChannel = this.channelCombo.getSelectedIndex();
            this.instrumentField.setText(this.sequenceDoc.getChannel(selectedChannel).getInstrumentName((long)BeatSettings.round(ticks, 0)));
            return;
         } catch (NumberFormatException ex) {
            this.tickField.grabFocus();
            return;
         }
      }

      // Same conversion as for hours, but minutes must be between 0 and 59 first.
      if (e.getSource() == this.timePanel.minutesField) {
         try {
            int minutes = (int)Float.parseFloat(this.timePanel.minutesField.getText());
            if (minutes < 0 || minutes > 59) {
               this.tickField.grabFocus();
               return;
            }

            double ticks = this.timePanel.getSeconds() / this.sequenceDoc.secondsPerTick;
            this.tickField.setText(Long.toString((long)BeatSettings.round(ticks, 0)));
            this.timePanel.setSeconds(ticks * this.sequenceDoc.secondsPerTick);
            int selectedChannel = this.channelCombo.getSelectedIndex();
            this.instrumentField.setText(this.sequenceDoc.getChannel(selectedChannel).getInstrumentName((long)BeatSettings.round(ticks, 0)));
            return;
         } catch (NumberFormatException ex) {
            this.tickField.grabFocus();
            return;
         }
      }

      // Same conversion again, but milliseconds must be between 0 and 999 first.
      if (e.getSource() == this.timePanel.millisField) {
         try {
            int millis = (int)Float.parseFloat(this.timePanel.millisField.getText());
            if (millis < 0 || millis > 999) {
               this.tickField.grabFocus();
               return;
            }

            double ticks = this.timePanel.getSeconds() / this.sequenceDoc.secondsPerTick;
            this.tickField.setText(Long.toString((long)BeatSettings.round(ticks, 0)));
            this.timePanel.setSeconds(ticks * this.sequenceDoc.secondsPerTick);
            int selectedChannel = this.channelCombo.getSelectedIndex();
            this.instrumentField.setText(this.sequenceDoc.getChannel(selectedChannel).getInstrumentName((long)BeatSettings.round(ticks, 0)));
            return;
         } catch (NumberFormatException ex) {
            this.tickField.grabFocus();
            return;
         }
      }

      // Enter in the tick field: a valid non-negative tick sets the time display and the
      // instrument at that tick. A bad value only moves focus.
      if (e.getSource() == this.tickField) {
         long tick;
         try {
            tick = Long.parseLong(this.tickField.getText());
         } catch (NumberFormatException ex) {
            this.timePanel.hoursField.grabFocus();
            return;
         }

         if (tick < 0L) {
            this.timePanel.hoursField.grabFocus();
            return;
         }

         this.timePanel.setSeconds(tick * this.sequenceDoc.secondsPerTick);
         int selectedChannel = this.channelCombo.getSelectedIndex();
         this.instrumentField.setText(this.sequenceDoc.getChannel(selectedChannel).getInstrumentName(tick));
         return;
      }

      // Changing the octave rebuilds the note list. Index 10 holds only keys 120 to 127, so it
      // offers just G down to C.
      if (e.getSource() == this.octaveCombo) {
         int octaveIndex = this.octaveCombo.getSelectedIndex();
         // The pitch class is read before the items are removed, since removing them loses the
         // selection.
         int pitchClass = this.noteCombo.getItemCount() - 1 - this.noteCombo.getSelectedIndex();
         this.noteCombo.removeAllItems();
         String[] noteNames = new String[]{"B", "A#/Bb", "A", "G#/Ab", "G", "F#/Gb", "F", "E", "D#/Eb", "D", "C#/Db", "C"};
         if (octaveIndex >= 10) {
            // the highest octave only offers the notes from G down to C
            for (int index = 0; index < 8; ++index) {
               this.noteCombo.addItem(noteNames[index + 4]);
            }

            // The list now starts at "G", so index = 11 - pitch class - 4, clamped to 0..7. A
            // pitch class above G (such as A, 9) clamps to index 0, which is "G".
            this.noteCombo.setSelectedIndex(Math.max(Math.min(11 - pitchClass - 4, 7), 0));
            return;
         }

         for (int index = 0; index < 12; ++index) {
            this.noteCombo.addItem(noteNames[index]);
         }

         // A full octave restores the original order, so index 11 - pitch class selects the same
         // note again.
         this.noteCombo.setSelectedIndex(11 - pitchClass);
      } else {
         // Changing the channel refreshes the instrument at the event's stored tick, not at the
         // tick typed in the field.
         if (e.getSource() == this.channelCombo) {
            int selectedChannel = this.channelCombo.getSelectedIndex();
            this.instrumentField.setText(this.sequenceDoc.getChannel(selectedChannel).getInstrumentName(this.event.getTick()));
            // The track combo follows the track index the sequence document reports for that
            // channel.
            this.trackCombo.setSelectedIndex(this.sequenceDoc.getChannel(selectedChannel).getTrackIndex());
            this.channel = selectedChannel;
            return;
         }

         // Only the label changes; the spinner keeps its value and range for both velocity and
         // pressure.
         if (e.getSource() == this.eventTypeCombo) {
            if (this.eventTypeCombo.getSelectedIndex() == 2) {
               this.velocityLabel.setText("Pressure:");
               return;
            }

            this.velocityLabel.setText("Velocity:");
         }
      }
   }

   /**
    * Focus loss checks one field at a time. A time field is judged only after the other two time
    * fields hold valid values, so at most one error dialog appears and it names the field just
    * left.
    */
   public final void focusLost(FocusEvent e) {
      if (e.getSource() == this.timePanel.hoursField) {
         // only check this field once the other time fields hold valid values
         try {
            int minutes = (int)Float.parseFloat(this.timePanel.minutesField.getText());
            if (minutes < 0 || minutes > 59) {
               return;
            }

            int millis = (int)Float.parseFloat(this.timePanel.millisField.getText());
            if (millis < 0 || millis > 999) {
               return;
            }
         } catch (NumberFormatException ex) {
            return;
         }

         try {
            int hours = (int)Float.parseFloat(this.timePanel.hoursField.getText());
            if (hours < 0) {
               // Message type 0 is ERROR_MESSAGE. After the error, the time fields are reset from
               // the tick field and focus returns to the field that was left.
               JOptionPane.showMessageDialog(this, "Please enter a number greater than 0", "Error", 0);
               this.timePanel.setSeconds(Long.parseLong(this.tickField.getText()) * this.sequenceDoc.secondsPerTick);
               this.timePanel.hoursField.grabFocus();
               return;
            }

            // Valid hours: the time is converted to ticks just as on Enter.
            double ticks = this.timePanel.getSeconds() / this.sequenceDoc.secondsPerTick;
            this.tickField.setText(Long.toString((long)BeatSettings.round(ticks, 0)));
            this.timePanel.setSeconds(ticks * this.sequenceDoc.secondsPerTick);
            int selectedChannel = this.channelCombo.getSelectedIndex();
            this.instrumentField.setText(this.sequenceDoc.getChannel(selectedChannel).getInstrumentName((long)BeatSettings.round(ticks, 0)));
            return;
         } catch (NumberFormatException ex) {
            JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", 0);
            this.timePanel.setSeconds(Long.parseLong(this.tickField.getText()) * this.sequenceDoc.secondsPerTick);
            this.timePanel.hoursField.grabFocus();
            return;
         }
      }

      // Minutes are checked only when hours and milliseconds are valid. An invalid minute resets
      // the time from the tick and refocuses the minutes field.
      if (e.getSource() == this.timePanel.minutesField) {
         try {
            int hours = (int)Float.parseFloat(this.timePanel.hoursField.getText());
            if (hours < 0) {
               return;
            }

            int millis = (int)Float.parseFloat(this.timePanel.millisField.getText());
            if (millis < 0 || millis > 999) {
               return;
            }
         } catch (NumberFormatException ex) {
            return;
         }

         try {
            int minutes = (int)Float.parseFloat(this.timePanel.minutesField.getText());
            if (minutes < 0 || minutes > 59) {
               JOptionPane.showMessageDialog(this, "Please enter a number between 0 and 59", "Error", 0);
               this.timePanel.setSeconds(Long.parseLong(this.tickField.getText()) * this.sequenceDoc.secondsPerTick);
               this.timePanel.minutesField.grabFocus();
               return;
            }

            double ticks = this.timePanel.getSeconds() / this.sequenceDoc.secondsPerTick;
            this.tickField.setText(Long.toString((long)BeatSettings.round(ticks, 0)));
            this.timePanel.setSeconds(ticks * this.sequenceDoc.secondsPerTick);
            int selectedChannel = this.channelCombo.getSelectedIndex();
            this.instrumentField.setText(this.sequenceDoc.getChannel(selectedChannel).getInstrumentName((long)BeatSettings.round(ticks, 0)));
            return;
         } catch (NumberFormatException ex) {
            JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", 0);
            this.timePanel.setSeconds(Long.parseLong(this.tickField.getText()) * this.sequenceDoc.secondsPerTick);
            this.timePanel.minutesField.grabFocus();
            return;
         }
      }

      // Milliseconds are checked only when hours and minutes are valid. An invalid value resets
      // the time from the tick and refocuses the milliseconds field.
      if (e.getSource() == this.timePanel.millisField) {
         try {
            int hours = (int)Float.parseFloat(this.timePanel.hoursField.getText());
            if (hours < 0) {
               return;
            }

            int minutes = (int)Float.parseFloat(this.timePanel.minutesField.getText());
            if (minutes < 0 || minutes > 59) {
               return;
            }
         } catch (NumberFormatException ex) {
            return;
         }

         try {
            int millis = (int)Float.parseFloat(this.timePanel.millisField.getText());
            if (millis < 0 || millis > 999) {
               JOptionPane.showMessageDialog(this, "Please enter a number between 0 and 999", "Error", 0);
               this.timePanel.setSeconds(Long.parseLong(this.tickField.getText()) * this.sequenceDoc.secondsPerTick);
               this.timePanel.millisField.grabFocus();
               return;
            }

            double ticks = this.timePanel.getSeconds() / this.sequenceDoc.secondsPerTick;
            this.tickField.setText(Long.toString((long)BeatSettings.round(ticks, 0)));
            this.timePanel.setSeconds(ticks * this.sequenceDoc.secondsPerTick);
            int selectedChannel = this.channelCombo.getSelectedIndex();
            this.instrumentField.setText(this.sequenceDoc.getChannel(selectedChannel).getInstrumentName((long)BeatSettings.round(ticks, 0)));
            return;
         } catch (NumberFormatException ex) {
            JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", 0);
            this.timePanel.setSeconds(Long.parseLong(this.tickField.getText()) * this.sequenceDoc.secondsPerTick);
            this.timePanel.millisField.grabFocus();
            return;
         }
      }

      // Leaving the tick field checks that it parses and is at least 0, then moves the time
      // display and instrument to that tick.
      if (e.getSource() == this.tickField) {
         long tick;
         try {
            tick = Long.parseLong(this.tickField.getText());
         } catch (NumberFormatException ex) {
            JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", 0);
            // The replacement tick is the time divided by secondsPerTick, truncated by the cast
            // rather than rounded as in the time-field paths.
            this.tickField.setText(Long.toString((long)(this.timePanel.getSeconds() / this.sequenceDoc.secondsPerTick)));
            this.tickField.grabFocus();
            return;
         }

         if (tick < 0L) {
            JOptionPane.showMessageDialog(this, "Please enter a number greater than or equal to 0", "Error", 0);
            this.tickField.setText(Long.toString((long)(this.timePanel.getSeconds() / this.sequenceDoc.secondsPerTick)));
            this.tickField.grabFocus();
            return;
         }

         this.timePanel.setSeconds(tick * this.sequenceDoc.secondsPerTick);
         int selectedChannel = this.channelCombo.getSelectedIndex();
         this.instrumentField.setText(this.sequenceDoc.getChannel(selectedChannel).getInstrumentName(tick));
      }
   }

   /**
    * Only focus loss matters; gaining focus needs no handling.
    */
   public final void focusGained(FocusEvent e) {
   }
}
