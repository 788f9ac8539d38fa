/*
 * Edits a TrackEvent that wraps a MIDI short message: its tick and the matching clock time, its
 * channel, and its instrument. The constructor builds three grid-bag panels, fills them from the
 * event's tick and status byte, and installs EditorFocusPolicy and an Escape binding to
 * CancelAction5. While the dialog is open, actionPerformed and focusLost keep the time panel and
 * the tick field in step through tickScale. They also keep channel 9 tied to the Percussion entry.
 * Only OK writes back to the event: it validates every field, sets the tick, the time and a
 * rebuilt message, then sets confirmed and disposes.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.sound.midi.Instrument;
import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Synthesizer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public final class EventEditDialog extends JDialog implements ActionListener, FocusListener {
    /**
     * Shown disabled, so it only reports the type found from the event's status byte and cannot be
     * changed.
     */
    private JComboBox eventTypeBox;
    /**
     * These package-visible widgets are read directly by EditorFocusPolicy to build the Tab order.
     * Renaming or replacing any of them means updating that policy too.
     */
    JComboBox trackBox;
    JButton okButton;
    JButton cancelButton;
    TimePanel timeField;
    JTextField tickField;
    JComboBox channelBox;
    JComboBox instrumentBox;
    private TrackEvent event;
    /**
     * True only after OK has validated the input and written the event. Cancel, Escape and
     * CancelAction5 set it false.
     */
    boolean confirmed;
    /**
     * Seconds per tick. Time in seconds is the tick times this value, and ticks are seconds
     * divided by it, so it must be nonzero for the seconds-to-tick conversions to give finite
     * ticks.
     */
    private double tickScale;
    /**
     * True when the event sits at tick 0. OK then asks for confirmation before moving it away from
     * the start.
     */
    private boolean atTrackStart;
    /**
     * Parallel lists: entry i of the codes holds the status upper-nibble value whose display name
     * is entry i of the names. The last entry is an Unknown sentinel with code 0.
     */
    private Vector eventTypeCodes;
    private Vector eventTypeNames;
    /**
     * Null when no synthesizer could be obtained, and every instrument and channel coupling checks
     * for null and then does nothing. Otherwise the last entry is Percussion.
     */
    private String instrumentNames[];

    /**
     * parTracks supplies the track box items, and parEvent.track is used as an index into them. If
     * parEvent.event is null, the time, tick, channel and instrument keep their defaults.
     */
    public EventEditDialog(TrackEvent parEvent, Vector parTracks, double parTickScale) {
        super(CurvePoint.frame);
        // Escape is bound to this action rather than to a button click, so it closes the dialog
        // the same way Cancel does.
        CancelAction5 cancel5 = new CancelAction5(this);
        setTitle("Program");
        GridBagLayout gridBagLayout1 = new GridBagLayout();
        GridBagConstraints gc1 = new GridBagConstraints();
        getContentPane().setLayout(gridBagLayout1);
        this.eventTypeCodes = new Vector(0);
        this.eventTypeNames = new Vector(0);
        // The 7 primary types, then the 15 other types, then Unknown, 23 entries in all. The type
        // search below relies on Unknown being last.
        for (int i = 0; i < 7; i++) {
            this.eventTypeCodes.add(new Integer(MidiConstants.eventTypes[i]));
            this.eventTypeNames.add(MidiConstants.eventTypeNames[i]);
        }
        for (int i = 0; i < 15; i++) {
            this.eventTypeCodes.add(new Integer(MidiConstants.otherEventTypes[i]));
            this.eventTypeNames.add(MidiConstants.otherEventTypeNames[i]);
        }
        this.eventTypeCodes.add(new Integer(0));
        this.eventTypeNames.add("Unknown");
        JPanel p1 = new JPanel();
        GridBagLayout p1GB = new GridBagLayout();
        GridBagConstraints p1GC = new GridBagConstraints();
        p1.setLayout(p1GB);
        JLabel labl1;
        (labl1 = new JLabel("Event type:")).setFont(Fonts.getSansSerifFont());
        p1GC.gridx = 0;
        p1GC.gridy = 0;
        // Anchor 18 is NORTHWEST and fill 2 is HORIZONTAL. Each constraints object is reused, so
        // every later widget inherits any field that is not reset.
        p1GC.anchor = 18;
        p1GC.fill = 2;
        p1GB.setConstraints(labl1, p1GC);
        p1.add(labl1);
        this.eventTypeBox = new JComboBox(MidiConstants.eventTypeNames);
        this.eventTypeBox.setEnabled(false);
        this.eventTypeBox.setToolTipText("Show MIDI event type");
        p1GC.gridx = 1;
        p1GC.weightx = 1.0;
        p1GC.insets.left = 5;
        p1GB.setConstraints(this.eventTypeBox, p1GC);
        p1.add(this.eventTypeBox);
        JLabel labl2;
        (labl2 = new JLabel("Track:")).setFont(Fonts.getSansSerifFont());
        p1GC.gridx = 0;
        p1GC.gridy = 1;
        p1GC.weightx = 0.0;
        p1GC.insets.left = 0;
        p1GC.insets.top = 5;
        p1GB.setConstraints(labl2, p1GC);
        p1.add(labl2);
        // Items come straight from the caller's vector, so a track number is a position in that
        // list.
        this.trackBox = new JComboBox(parTracks);
        this.trackBox.setToolTipText("Select track to which this event belongs");
        p1GC.gridx = 1;
        p1GC.weightx = 1.0;
        p1GC.insets.left = 5;
        p1GB.setConstraints(this.trackBox, p1GC);
        p1.add(this.trackBox);
        JPanel p2 = new JPanel();
        GridBagLayout p2GB = new GridBagLayout();
        GridBagConstraints p2GC = new GridBagConstraints();
        p2.setLayout(p2GB);
        this.okButton = new JButton("OK");
        this.okButton.setFont(Fonts.getSansSerifFont());
        this.okButton.addActionListener(this);
        p2GC.gridx = 0;
        p2GC.gridy = 0;
        p2GC.weightx = 1.0;
        p2GC.weighty = 1.0;
        p2GC.fill = 2;
        // Anchor 11 is NORTH, which keeps the buttons at the top of their column while weighty
        // lets the column stretch.
        p2GC.anchor = 11;
        p2GB.setConstraints(this.okButton, p2GC);
        p2.add(this.okButton);
        this.cancelButton = new JButton("Cancel");
        this.cancelButton.setFont(Fonts.getSansSerifFont());
        this.cancelButton.addActionListener(this);
        // Input map 2 is WHEN_IN_FOCUSED_WINDOW, so Escape triggers the cancel action whichever
        // widget in the dialog has focus.
        this.cancelButton.getInputMap(2).put(KeyStroke.getKeyStroke("ESCAPE"), "pressed ESCAPE");
        this.cancelButton.getActionMap().put("pressed ESCAPE", cancel5);
        p2GC.gridy = 1;
        p2GC.insets.top = 5;
        p2GB.setConstraints(this.cancelButton, p2GC);
        p2.add(this.cancelButton);
        JPanel p3 = new JPanel();
        GridBagLayout p3GB = new GridBagLayout();
        GridBagConstraints p3GC = new GridBagConstraints();
        p3.setLayout(p3GB);
        JLabel labl3;
        (labl3 = new JLabel("Time:")).setFont(Fonts.getSansSerifFont());
        p3GC.gridx = 0;
        p3GC.gridy = 0;
        p3GC.anchor = 18;
        p3GC.fill = 2;
        p3GC.weightx = 0.0;
        p3GB.setConstraints(labl3, p3GC);
        p3.add(labl3);
        this.timeField = new TimePanel();
        this.timeField.setFont(Fonts.getSansSerifFont());
        // The time panel routes its fields' events to this dialog. The handlers below tell hours,
        // minutes and milliseconds apart by the event source.
        this.timeField.addActionListener(this);
        this.timeField.addFieldFocusListener(this);
        this.timeField.setToolTipText("Enter event time");
        p3GC.gridx = 1;
        p3GC.weightx = 0.0;
        p3GC.insets.left = 5;
        p3GB.setConstraints(this.timeField, p3GC);
        p3.add(this.timeField);
        JLabel labl4;
        (labl4 = new JLabel("Channel:")).setFont(Fonts.getSansSerifFont());
        p3GC.gridx = 2;
        p3GC.weightx = 0.0;
        p3GC.insets.left = 10;
        p3GB.setConstraints(labl4, p3GC);
        p3.add(labl4);
        this.channelBox = new JComboBox(MidiConstants.channelNames);
        this.channelBox.addActionListener(this);
        this.channelBox.setToolTipText("Select channel to which this event will be sent");
        p3GC.gridx = 3;
        p3GC.weightx = 1.0;
        p3GC.insets.left = 5;
        p3GB.setConstraints(this.channelBox, p3GC);
        p3.add(this.channelBox);
        JLabel labl5;
        (labl5 = new JLabel("Tick:")).setFont(Fonts.getSansSerifFont());
        p3GC.gridx = 0;
        p3GC.gridy = 1;
        p3GC.weightx = 0.0;
        p3GC.insets.left = 0;
        p3GC.insets.top = 5;
        // Insets carry over from row to row, so the bottom gap set here applies to the second row
        // and everything placed after it.
        p3GC.insets.bottom = 5;
        p3GB.setConstraints(labl5, p3GC);
        p3.add(labl5);
        this.tickField = new JTextField("");
        this.tickField.setFont(Fonts.getSansSerifFont());
        this.tickField.addActionListener(this);
        this.tickField.addFocusListener(this);
        this.tickField.setToolTipText("Enter event tick");
        p3GC.gridx = 1;
        p3GC.weightx = 0.0;
        p3GC.insets.left = 5;
        p3GB.setConstraints(this.tickField, p3GC);
        p3.add(this.tickField);
        JLabel labl6;
        (labl6 = new JLabel("Instrument:")).setFont(Fonts.getSansSerifFont());
        p3GC.gridx = 2;
        p3GC.weightx = 0.0;
        p3GC.insets.left = 10;
        p3GB.setConstraints(labl6, p3GC);
        p3.add(labl6);
        // Starts null, so a failure before the array is built leaves instrument handling switched
        // off.
        this.instrumentNames = null;
        try {
            // getSynthesizer can throw MidiUnavailableException. That case is handled below with a
            // single disabled entry.
            Synthesizer synth = MidiSystem.getSynthesizer();
            Instrument av_inst[] = synth.getAvailableInstruments();
            // At most 128 instruments are listed, one per program number 0 to 127, plus a
            // Percussion slot. For example, 200 available instruments give 129 entries with
            // Percussion at index 128, and none available gives only the Percussion entry.
            this.instrumentNames = new String[Math.min(128, av_inst.length) + 1];
            // the last entry is reserved for percussion
            for (int i = 0; i < this.instrumentNames.length - 1; i++)
                this.instrumentNames[i] = av_inst[i].getName();
            this.instrumentNames[this.instrumentNames.length - 1] = new String("Percussion");
            this.instrumentBox = new JComboBox(this.instrumentNames);
            this.instrumentBox.addActionListener(this);
        } catch (MidiUnavailableException e1) {
            // Message type 0 is ERROR_MESSAGE. The box is left with one disabled entry, and
            // instrumentNames stays null.
            JOptionPane.showMessageDialog(this, "Error when attempting to display available instruments.  The MIDI system is not available", "Error", 0);
            String noInst[] = new String[1];
            noInst[0] = new String("Piano");
            this.instrumentBox = new JComboBox(noInst);
            this.instrumentBox.setEnabled(false);
            this.instrumentNames = null;
        }
        p3GC.gridx = 3;
        p3GC.weightx = 1.0;
        p3GC.insets.left = 5;
        p3GB.setConstraints(this.instrumentBox, p3GC);
        p3.add(this.instrumentBox);
        // Outer layout: p1 (type and track) sits top-left, p2 (buttons) top-right with an extra
        // right inset, and p3 (time, tick, channel, instrument) goes below p1.
        gc1.gridx = 0;
        gc1.gridy = 0;
        gc1.insets.top = 5;
        gc1.insets.left = 5;
        gc1.weightx = 1.0;
        gc1.anchor = 18;
        gc1.fill = 2;
        gridBagLayout1.setConstraints(p1, gc1);
        getContentPane().add(p1);
        gc1.gridx = 1;
        gc1.weightx = 0.0;
        gc1.insets.right = 5;
        gridBagLayout1.setConstraints(p2, gc1);
        getContentPane().add(p2);
        gc1.gridx = 0;
        gc1.gridy = 1;
        gc1.weightx = 1.0;
        gc1.insets.right = 0;
        gridBagLayout1.setConstraints(p3, gc1);
        getContentPane().add(p3);
        // Installs the fixed Tab order. The byte argument only selects the package-visible
        // constructor.
        setFocusTraversalPolicy(new EditorFocusPolicy(this, (byte) 0));
        // parEvent.track must lie within the track list, or JComboBox.setSelectedIndex throws
        // IllegalArgumentException.
        this.trackBox.setSelectedIndex(parEvent.track);
        this.event = parEvent;
        this.tickScale = parTickScale;
        this.atTrackStart = false;
        if (this.event.event != null) {
            // For example, tick 960 with tickScale 0.0025 shows 2.4 seconds in the time panel and
            // 960 in the tick field.
            this.timeField.setSeconds((double) this.event.event.getTick() * this.tickScale);
            this.tickField.setText(Long.toString(this.event.event.getTick()));
            if (this.event.event.getTick() == 0L)
                this.atTrackStart = true;
            // The event's message must be a ShortMessage, or this cast throws ClassCastException.
            ShortMessage msg = (ShortMessage) this.event.event.getMessage();
            int statusByte = this.event.event.getMessage().getStatus();
            // The upper four bits give the message type and the lower four the channel. For
            // example, status 0xC5 is type 0xC0 on channel 5.
            int statusType = statusByte & 0xf0;
            int eventIndex;
            // The search stops at the last index without comparing it, so any type that matches
            // nothing lands on the Unknown sentinel.
            for (eventIndex = 0; eventIndex < this.eventTypeCodes.size() - 1 && statusType != ((Integer) this.eventTypeCodes.get(eventIndex)).intValue(); eventIndex++);
            this.eventTypeBox.setSelectedIndex(eventIndex);
            if (eventIndex == this.eventTypeCodes.size() - 1)
                JOptionPane.showMessageDialog(this, "This is an unknown MIDI event", "Warning", 2);
            // 192 is 0xC0, program change. Only for that type are the channel and instrument read
            // from the message.
            if (statusType == 192) {
                int channel = statusByte & 0xf;
                this.channelBox.setSelectedIndex(channel);
                // Channel 9 is the General MIDI percussion channel (the tenth, counting from 1).
                // On it, Percussion is selected instead of treating data1 as a program number.
                if (this.instrumentNames != null)
                    if (channel == 9)
                        this.instrumentBox.setSelectedIndex(this.instrumentNames.length - 1);
                    else
                        this.instrumentBox.setSelectedIndex(msg.getData1());
            }
        }
        // Sizes the window after every field has been filled.
        pack();
    }

    /**
     * Dispatches on the event source. OK commits and Cancel discards. Enter in a time field or the
     * tick field converts between seconds and ticks. The two combo boxes keep channel 9 and
     * Percussion together.
     */
    public final void actionPerformed(ActionEvent e) {
        if (e.getSource() == this.okButton) {
            try {
                // Each time part is parsed as a float and truncated, so "2.7" hours counts as 2.
                // Any invalid part stops OK without closing and moves focus to the tick field.
                int hours = (int) Float.parseFloat(this.timeField.hoursField.getText());
                if (hours < 0) {
                    this.tickField.grabFocus();
                    return;
                }
            } catch (NumberFormatException e1) {
                this.tickField.grabFocus();
                return;
            }
            try {
                int minutes = (int) Float.parseFloat(this.timeField.minutesField.getText());
                if (minutes < 0 || minutes > 59) {
                    this.tickField.grabFocus();
                    return;
                }
            } catch (NumberFormatException e1) {
                this.tickField.grabFocus();
                return;
            }
            try {
                int millis = (int) Float.parseFloat(this.timeField.millisField.getText());
                if (millis < 0 || millis > 999) {
                    this.tickField.grabFocus();
                    return;
                }
            } catch (NumberFormatException e1) {
                this.tickField.grabFocus();
                return;
            }
            long newTick;
            try {
                // The tick must be a whole non-negative number. Otherwise focus moves to the hours
                // field and the dialog stays open.
                newTick = Long.parseLong(this.tickField.getText());
            } catch (NumberFormatException e1) {
                this.timeField.hoursField.grabFocus();
                return;
            }
            if (newTick < 0L) {
                this.timeField.hoursField.grabFocus();
                return;
            }
            // Moving a start-of-track event away from tick 0 needs consent. Option type 0 is
            // YES_NO, and answer 1 is the No button, which returns with nothing written.
            if (this.atTrackStart == true && newTick != 0L) {
                Object choiceOption[] = {"Yes", "No"};
                int answer = JOptionPane.showOptionDialog(this, "You are changing the time of a program change event at the start of the track.  Do you want to continue?", "Continue", 0, 2, null, choiceOption, choiceOption[1]);
                if (answer == 1)
                    return;
            }
            // The stored time is derived from the tick, not from the time fields. For example,
            // tick 480 with tickScale 0.005 gives 2.4 seconds.
            this.event.event.setTick(newTick);
            this.event.time = (double) newTick * this.tickScale;
            ShortMessage msg = (ShortMessage) this.event.event.getMessage();
            int prog = 0;
            // Keeps the message type from the old status and replaces the channel. For example,
            // 0xC3 with channel 5 selected becomes 0xC5.
            int statusByte = (msg.getStatus() & 0xf0) | this.channelBox.getSelectedIndex();
            int oldProg = msg.getData1();
            if (this.instrumentNames != null) {
                int selectedProg = this.instrumentBox.getSelectedIndex();
                // Choosing Percussion forces channel 9 and program 0, so 0xC5 becomes 0xC9 with
                // data1 0.
                if (selectedProg == this.instrumentNames.length - 1) {
                    statusByte = statusByte & 0xf0;
                    statusByte += 9;
                    selectedProg = 0;
                }
                prog = selectedProg;
            } else
                statusByte = (statusByte & 0xf0) | this.channelBox.getSelectedIndex();
            try {
                // Data2 is 0 because a program change carries only one data byte.
                msg.setMessage(statusByte, prog, 0);
            } catch (InvalidMidiDataException e2) {
            }
            // Set only here, after the tick, time and message have all been written.
            this.confirmed = true;
            dispose();
            return;
        }
        if (e.getSource() == this.cancelButton) {
            this.confirmed = false;
            dispose();
            return;
        }
        // Enter in the hours field checks that hours are not negative, then converts the whole
        // panel's seconds to ticks.
        if (e.getSource() == this.timeField.hoursField) {
            try {
                int hours = (int) Float.parseFloat(this.timeField.hoursField.getText());
                if (hours < 0) {
                    this.tickField.grabFocus();
                    return;
                }
                // Seconds to ticks. For example, 1.5 seconds with tickScale 0.005 gives 300 in the
                // tick field. The panel is then rewritten from the unrounded tick, so it keeps the
                // entered seconds rather than snapping to the rounded tick.
                double newTick = this.timeField.getSeconds();
                newTick /= this.tickScale;
                this.tickField.setText(Long.toString((long) BeatSettings.round(newTick, 0)));
                this.timeField.setSeconds(newTick * this.tickScale);
                return;
            } catch (NumberFormatException e1) {
                this.tickField.grabFocus();
                return;
            }
        }
        // Same conversion as for hours, with minutes limited to 0 to 59.
        if (e.getSource() == this.timeField.minutesField) {
            try {
                int minutes = (int) Float.parseFloat(this.timeField.minutesField.getText());
                if (minutes < 0 || minutes > 59) {
                    this.tickField.grabFocus();
                    return;
                }
                double newTick = this.timeField.getSeconds();
                newTick /= this.tickScale;
                this.tickField.setText(Long.toString((long) BeatSettings.round(newTick, 0)));
                this.timeField.setSeconds(newTick * this.tickScale);
                return;
            } catch (NumberFormatException e1) {
                this.tickField.grabFocus();
                return;
            }
        }
        // Same conversion again, with milliseconds limited to 0 to 999.
        if (e.getSource() == this.timeField.millisField) {
            try {
                int millis = (int) Float.parseFloat(this.timeField.millisField.getText());
                if (millis < 0 || millis > 999) {
                    this.tickField.grabFocus();
                    return;
                }
                double newTick = this.timeField.getSeconds();
                newTick /= this.tickScale;
                this.tickField.setText(Long.toString((long) BeatSettings.round(newTick, 0)));
                this.timeField.setSeconds(newTick * this.tickScale);
                return;
            } catch (NumberFormatException e1) {
                this.tickField.grabFocus();
                return;
            }
        }
        // Enter in the tick field drives the opposite conversion. Invalid or negative input just
        // moves focus to hours, with no message.
        if (e.getSource() == this.tickField) {
            long newTick;
            try {
                newTick = Long.parseLong(this.tickField.getText());
            } catch (NumberFormatException e1) {
                this.timeField.hoursField.grabFocus();
                return;
            }
            if (newTick < 0L) {
                this.timeField.hoursField.grabFocus();
                return;
            }
            // For example, tick 300 at tickScale 0.005 shows 1.5 seconds.
            this.timeField.setSeconds((double) newTick * this.tickScale);
            return;
        }
        // Selecting the last entry, Percussion, moves the channel to 9 and locks the instrument
        // box. Any other entry leaves the channel as it is.
        if (e.getSource() == this.instrumentBox) {
            if (this.instrumentNames == null)
                return;
            int selectedProg = this.instrumentBox.getSelectedIndex();
            if (selectedProg == this.instrumentNames.length - 1) {
                this.channelBox.setSelectedIndex(9);
                this.instrumentBox.setEnabled(false);
            }
            return;
        }
        // Channel 9 forces Percussion and locks the instrument box. Leaving channel 9 unlocks the
        // box and, if Percussion is still selected, resets it to program 0, so a melodic channel
        // never keeps the percussion entry.
        if (e.getSource() == this.channelBox) {
            if (this.instrumentNames == null)
                return;
            int channel = this.channelBox.getSelectedIndex();
            if (channel == 9) {
                this.instrumentBox.setSelectedIndex(this.instrumentNames.length - 1);
                this.instrumentBox.setEnabled(false);
                return;
            }
            this.instrumentBox.setEnabled(true);
            if (this.instrumentBox.getSelectedIndex() == this.instrumentNames.length - 1)
                this.instrumentBox.setSelectedIndex(0);
        }
    }

    /**
     * Nothing happens on focus gain. Checks run only when a field loses focus.
     */
    public final void focusGained(FocusEvent e) {
    }

    /**
     * Repeats the Enter conversions, but with error messages. For a time field, the other two
     * parts are checked first, and if either is invalid nothing happens, so only the field being
     * left is reported.
     */
    public final void focusLost(FocusEvent e) {
        if (e.getSource() == this.timeField.hoursField) {
            try {
                int minutes = (int) Float.parseFloat(this.timeField.minutesField.getText());
                if (minutes < 0 || minutes > 59)
                    return;
                int millis = (int) Float.parseFloat(this.timeField.millisField.getText());
                if (millis < 0 || millis > 999)
                    return;
            } catch (NumberFormatException e1) {
                return;
            }
            try {
                int hours = (int) Float.parseFloat(this.timeField.hoursField.getText());
                if (hours < 0) {
                    JOptionPane.showMessageDialog(this, "Please enter a number greater than 0", "Error", 0);
                    // Discards the bad entry by rebuilding all three time parts from the current
                    // tick text, then keeps focus on the hours field.
                    this.timeField.setSeconds((double) Long.parseLong(this.tickField.getText()) * this.tickScale);
                    this.timeField.hoursField.grabFocus();
                    return;
                }
                double newTick = this.timeField.getSeconds();
                newTick /= this.tickScale;
                this.tickField.setText(Long.toString((long) BeatSettings.round(newTick, 0)));
                this.timeField.setSeconds(newTick * this.tickScale);
                return;
            } catch (NumberFormatException e1) {
                JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", 0);
                this.timeField.setSeconds((double) Long.parseLong(this.tickField.getText()) * this.tickScale);
                this.timeField.hoursField.grabFocus();
                return;
            }
        }
        // Minutes follow the same pattern as hours: check the other two parts silently, then check
        // 0 to 59 with a message.
        if (e.getSource() == this.timeField.minutesField) {
            try {
                int hours = (int) Float.parseFloat(this.timeField.hoursField.getText());
                if (hours < 0)
                    return;
                int millis = (int) Float.parseFloat(this.timeField.millisField.getText());
                if (millis < 0 || millis > 999)
                    return;
            } catch (NumberFormatException e1) {
                return;
            }
            try {
                int minutes = (int) Float.parseFloat(this.timeField.minutesField.getText());
                if (minutes < 0 || minutes > 59) {
                    JOptionPane.showMessageDialog(this, "Please enter a number between 0 and 59", "Error", 0);
                    this.timeField.setSeconds((double) Long.parseLong(this.tickField.getText()) * this.tickScale);
                    this.timeField.minutesField.grabFocus();
                    return;
                }
                double newTick = this.timeField.getSeconds();
                newTick /= this.tickScale;
                this.tickField.setText(Long.toString((long) BeatSettings.round(newTick, 0)));
                this.timeField.setSeconds(newTick * this.tickScale);
                return;
            } catch (NumberFormatException e1) {
                JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", 0);
                this.timeField.setSeconds((double) Long.parseLong(this.tickField.getText()) * this.tickScale);
                this.timeField.minutesField.grabFocus();
                return;
            }
        }
        // Milliseconds follow the same pattern, with the allowed range 0 to 999.
        if (e.getSource() == this.timeField.millisField) {
            try {
                int hours = (int) Float.parseFloat(this.timeField.hoursField.getText());
                if (hours < 0)
                    return;
                int minutes = (int) Float.parseFloat(this.timeField.minutesField.getText());
                if (minutes < 0 || minutes > 59)
                    return;
            } catch (NumberFormatException e1) {
                return;
            }
            try {
                int millis = (int) Float.parseFloat(this.timeField.millisField.getText());
                if (millis < 0 || millis > 999) {
                    JOptionPane.showMessageDialog(this, "Please enter a number between 0 and 999", "Error", 0);
                    this.timeField.setSeconds((double) Long.parseLong(this.tickField.getText()) * this.tickScale);
                    this.timeField.millisField.grabFocus();
                    return;
                }
                double newTick = this.timeField.getSeconds();
                newTick /= this.tickScale;
                this.tickField.setText(Long.toString((long) BeatSettings.round(newTick, 0)));
                this.timeField.setSeconds(newTick * this.tickScale);
                return;
            } catch (NumberFormatException e1) {
                JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", 0);
                this.timeField.setSeconds((double) Long.parseLong(this.tickField.getText()) * this.tickScale);
                this.timeField.millisField.grabFocus();
                return;
            }
        }
        // When the tick field loses focus, invalid or negative input is replaced by the panel's
        // seconds converted with truncation rather than rounding. For example, 1.4999 seconds at
        // 0.005 gives 299.
        if (e.getSource() == this.tickField) {
            long newTick;
            try {
                newTick = Long.parseLong(this.tickField.getText());
            } catch (NumberFormatException e1) {
                JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", 0);
                this.tickField.setText(Long.toString((long) (this.timeField.getSeconds() / this.tickScale)));
                this.tickField.grabFocus();
                return;
            }
            if (newTick < 0L) {
                JOptionPane.showMessageDialog(this, "Please enter a number greater than or equal to 0", "Error", 0);
                this.tickField.setText(Long.toString((long) (this.timeField.getSeconds() / this.tickScale)));
                this.tickField.grabFocus();
                return;
            }
            // A valid tick updates the time panel, the same way Enter does.
            this.timeField.setSeconds((double) newTick * this.tickScale);
            return;
        }
    }
}
