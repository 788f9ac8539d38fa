/*
 * Dialog that edits one pitch bend event. The constructor lays out the controls, fills them from
 * the TrackEvent's MidiEvent and decodes the 14-bit bend into a signed spinner value. The time
 * panel (hours, minutes, milliseconds) and the tick field are kept in step through ticksPerStep:
 * when Enter is pressed, through actionPerformed, and when a field loses focus, through focusLost.
 * OK checks every field, then writes the tick, time, channel and bend back into the existing
 * MidiEvent and ShortMessage, and sets accepted. Cancel or Escape clears accepted. stateChanged
 * shows a step estimate for the current bend.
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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class PitchBendDialog extends JDialog implements ActionListener, FocusListener, ChangeListener
{
    /**
     * event.track must be a valid index into trackNames, since it is selected before event.event
     * is checked. ticksPerStep multiplies a tick count into the seconds shown by the time panel.
     */
    public PitchBendDialog(TrackEvent event, Vector trackNames, double ticksPerStep)
    {
	super(CurvePoint.frame);

	// Used only by the Escape key binding on the Cancel button below.
	CancelAction4 cancelAction = new CancelAction4(this);
	setTitle("Pitch Bend");
	GridBagLayout layout = new GridBagLayout();
	GridBagConstraints cons = new GridBagConstraints();
	getContentPane().setLayout(layout);

	// statusCodes and typeNames are parallel lists: 7 channel event types, then 15 other types,
	// then a final code 0 named Unknown. That final entry acts as the sentinel of the type search
	// further down.
	statusCodes = new Vector(0);
	typeNames = new Vector(0);

	for (int n = 0; n < 7; n++)
	{
	    statusCodes.add(new Integer(MidiConstants.eventTypes[n]));
	    typeNames.add(MidiConstants.eventTypeNames[n]);
	}
	for (int n = 0; n < 15; n++)
	{
	    statusCodes.add(new Integer(MidiConstants.otherEventTypes[n]));
	    typeNames.add(MidiConstants.otherEventTypeNames[n]);
	}
	statusCodes.add(new Integer(0));
	typeNames.add("Unknown");

	JPanel generalPanel = new JPanel();
	GridBagLayout generalLayout = new GridBagLayout();
	GridBagConstraints generalCons = new GridBagConstraints();
	generalPanel.setLayout(generalLayout);

	JLabel eventTypeLabel = new JLabel("Event type:");
	eventTypeLabel.setFont(Fonts.getSansSerifFont());

	generalCons.gridx = 0;
	generalCons.gridy = 0;
	generalCons.anchor = GridBagConstraints.NORTHWEST;
	generalCons.fill = GridBagConstraints.HORIZONTAL;

	generalLayout.setConstraints(eventTypeLabel, generalCons);
	generalPanel.add(eventTypeLabel);

	// Disabled, so the combo only displays the type that the constructor finds for the event.
	eventTypeBox = new JComboBox(MidiConstants.eventTypeNames);
	eventTypeBox.setEnabled(false);
	eventTypeBox.setToolTipText("Show MIDI event type");

	generalCons.gridx = 1;
	generalCons.weightx = 1.0;
	generalCons.insets.left = 5;

	generalLayout.setConstraints(eventTypeBox, generalCons);
	generalPanel.add(eventTypeBox);

	JLabel trackLabel = new JLabel("Track:");
	trackLabel.setFont(Fonts.getSansSerifFont());

	generalCons.gridx = 0;
	generalCons.gridy = 1;
	generalCons.weightx = 0.0;
	generalCons.insets.left = 0;
	generalCons.insets.top = 5;

	generalLayout.setConstraints(trackLabel, generalCons);
	generalPanel.add(trackLabel);

	trackBox = new JComboBox(trackNames);
	trackBox.setToolTipText("Select track to which this event belongs");

	generalCons.gridx = 1;
	generalCons.weightx = 1.0;
	generalCons.insets.left = 5;

	generalLayout.setConstraints(trackBox, generalCons);
	generalPanel.add(trackBox);

	JPanel buttonsPanel = new JPanel();
	GridBagLayout buttonsLayout = new GridBagLayout();
	GridBagConstraints buttonsCons = new GridBagConstraints();
	buttonsPanel.setLayout(buttonsLayout);

	okButton = new JButton("OK");
	okButton.setFont(Fonts.getSansSerifFont());
	okButton.addActionListener(this);

	buttonsCons.gridx = 0;
	buttonsCons.gridy = 0;
	buttonsCons.weightx = 1.0;
	buttonsCons.weighty = 1.0;
	buttonsCons.fill = GridBagConstraints.HORIZONTAL;
	buttonsCons.anchor = GridBagConstraints.NORTH;

	buttonsLayout.setConstraints(okButton, buttonsCons);
	buttonsPanel.add(okButton);

	cancelButton = new JButton("Cancel");
	cancelButton.setFont(Fonts.getSansSerifFont());
	cancelButton.addActionListener(this);
	// The WHEN_IN_FOCUSED_WINDOW binding lets Escape cancel through CancelAction4 from whichever
	// control in the dialog has focus.
	cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "pressed ESCAPE");
	cancelButton.getActionMap().put("pressed ESCAPE", cancelAction);

	buttonsCons.gridy = 1;
	buttonsCons.insets.top = 5;

	buttonsLayout.setConstraints(cancelButton, buttonsCons);
	buttonsPanel.add(cancelButton);

	JPanel specificsPanel = new JPanel();
	GridBagLayout specificsLayout = new GridBagLayout();
	GridBagConstraints specificsCons = new GridBagConstraints();
	specificsPanel.setLayout(specificsLayout);

	JLabel timeLabel = new JLabel("Time:");
	timeLabel.setFont(Fonts.getSansSerifFont());

	specificsCons.gridx = 0;
	specificsCons.gridy = 0;
	specificsCons.anchor = GridBagConstraints.NORTHWEST;
	specificsCons.fill = GridBagConstraints.HORIZONTAL;
	specificsCons.weightx = 0.0;

	specificsLayout.setConstraints(timeLabel, specificsCons);
	specificsPanel.add(timeLabel);

	// The panel's fields send Enter to actionPerformed and focus loss to focusLost, as tickField
	// does below. Those two handlers keep time and tick consistent.
	timeField = new TimePanel();
	timeField.setFont(Fonts.getSansSerifFont());
	timeField.addActionListener(this);
	timeField.addFieldFocusListener(this);
	timeField.setToolTipText("Enter event time");

	specificsCons.gridx = 1;
	specificsCons.weightx = 1.0;
	specificsCons.insets.left = 5;

	specificsLayout.setConstraints(timeField, specificsCons);
	specificsPanel.add(timeField);

	JLabel channelLabel = new JLabel("Channel:");
	channelLabel.setFont(Fonts.getSansSerifFont());

	specificsCons.gridx = 2;
	specificsCons.weightx = 0.0;
	specificsCons.insets.left = 10;

	specificsLayout.setConstraints(channelLabel, specificsCons);
	specificsPanel.add(channelLabel);

	channelBox = new JComboBox(MidiConstants.channelNames);
	channelBox.setToolTipText("Select channel to which this event will be sent");

	specificsCons.gridx = 3;
	specificsCons.weightx = 1.0;
	specificsCons.insets.left = 5;

	specificsLayout.setConstraints(channelBox, specificsCons);
	specificsPanel.add(channelBox);

	JLabel tickLabel = new JLabel("Tick:");
	tickLabel.setFont(Fonts.getSansSerifFont());

	specificsCons.gridx = 0;
	specificsCons.gridy = 1;
	specificsCons.weightx = 0.0;
	specificsCons.insets.left = 0;
	specificsCons.insets.top = 5;

	specificsLayout.setConstraints(tickLabel, specificsCons);
	specificsPanel.add(tickLabel);

	tickField = new JTextField("");
	tickField.setFont(Fonts.getSansSerifFont());
	tickField.addActionListener(this);
	tickField.addFocusListener(this);
	tickField.setToolTipText("Enter event tick");

	specificsCons.gridx = 1;
	specificsCons.weightx = 1.0;
	specificsCons.insets.left = 5;

	specificsLayout.setConstraints(tickField, specificsCons);
	specificsPanel.add(tickField);

	JLabel pitchLabel = new JLabel("Pitch:");
	pitchLabel.setFont(Fonts.getSansSerifFont());

	specificsCons.gridx = 2;
	specificsCons.weightx = 0.0;
	specificsCons.insets.left = 10;

	specificsLayout.setConstraints(pitchLabel, specificsCons);
	specificsPanel.add(pitchLabel);

	// Signed form of the 14-bit bend, where 0 means no bend. The top value 8192 maps to 16384 and
	// is clamped to 16383 on OK.
	pitchSpinner = new JSpinner(new SpinnerNumberModel(0, -8192, 8192, 1));
	pitchSpinner.addChangeListener(this);
	pitchSpinner.setToolTipText("Select pitch value");

	specificsCons.gridx = 3;
	specificsCons.weightx = 1.0;
	specificsCons.insets.left = 5;

	specificsLayout.setConstraints(pitchSpinner, specificsCons);
	specificsPanel.add(pitchSpinner);

	JLabel approximatelyLabel = new JLabel("Approximately:");
	approximatelyLabel.setFont(Fonts.getSansSerifFont());

	specificsCons.gridx = 2;
	specificsCons.gridy = 2;
	specificsCons.weightx = 0.0;
	specificsCons.insets.left = 10;
	specificsCons.insets.bottom = 5;

	specificsLayout.setConstraints(approximatelyLabel, specificsCons);
	specificsPanel.add(approximatelyLabel);

	// This text matches pitch 0, which stateChanged also gives. Setting the spinner to a non-zero
	// value later in the constructor fires stateChanged and replaces this text.
	approxLabel = new JLabel("0.0 steps");
	approxLabel.setFont(Fonts.getSansSerifFont());

	specificsCons.gridx = 3;
	specificsCons.weightx = 1.0;
	specificsCons.insets.left = 5;

	specificsLayout.setConstraints(approxLabel, specificsCons);
	specificsPanel.add(approxLabel);

	// The general panel sits top left with weight, the buttons top right without weight, and the
	// time, tick, channel and pitch fields in the row below.
	cons.gridx = 0;
	cons.gridy = 0;
	cons.insets.top = 5;
	cons.insets.left = 5;
	cons.weightx = 1.0;
	cons.anchor = GridBagConstraints.NORTHWEST;
	cons.fill = GridBagConstraints.HORIZONTAL;

	layout.setConstraints(generalPanel, cons);
	getContentPane().add(generalPanel);

	cons.gridx = 1;
	cons.weightx = 0.0;
	cons.insets.right = 5;

	layout.setConstraints(buttonsPanel, cons);
	getContentPane().add(buttonsPanel);

	cons.gridx = 0;
	cons.gridy = 1;
	cons.weightx = 1.0;
	cons.insets.right = 0;

	layout.setConstraints(specificsPanel, cons);
	getContentPane().add(specificsPanel);

	setFocusTraversalPolicy(new EventFocusPolicy(this, (byte) 0));

	trackBox.setSelectedIndex(event.track);
	this.eventEntry = event;
	this.ticksPerStep = ticksPerStep;
	// Records whether the event sits at tick 0; OK asks for confirmation before moving such an
	// event to another tick.
	atTrackStart = false;
	MidiEvent midiEvent;
	// When there is no MidiEvent, the tick field stays empty, the time panel is not set and the
	// pitch stays 0.
	if ((midiEvent = event.event) != null)
	{
	    timeField.setSeconds(midiEvent.getTick() * this.ticksPerStep);
	    tickField.setText(Long.toString(midiEvent.getTick()));
	    if (midiEvent.getTick() == 0)
		atTrackStart = true;

	    ShortMessage message = (ShortMessage) midiEvent.getMessage();
	    int status = midiEvent.getMessage().getStatus();
	    // The upper nibble is the message type and the lower nibble is the channel; for example,
	    // status 0xE3 gives type 0xE0 and channel 3.
	    int statusCode = status & 0xf0;
	    int n;
	    // The search stops one short of the end, so a type with no match leaves n on the Unknown
	    // sentinel index, which causes the warning below.
	    for (n = 0; n < statusCodes.size() - 1; n++)
		if (statusCode == ((Integer) statusCodes.get(n)).intValue())
		    break;
	    eventTypeBox.setSelectedIndex(n);
	    if (n == statusCodes.size() - 1)
		JOptionPane.showMessageDialog(this,
					      "This is an unknown MIDI event",
					      "Warning",
					      JOptionPane.WARNING_MESSAGE);

	    if (statusCode == ShortMessage.PITCH_BEND)
	    {
		// The channel combo index equals the MIDI channel nibble, and OK writes it back the same
		// way.
		channelBox.setSelectedIndex(status & 0xf);
		int data2 = message.getData2();
		int data1 = message.getData1();
		// data2 carries the high 7 bits and data1 the low 7. For example, data1 0 and data2 64
		// give 64<<7 = 8192, minus 8192 = 0 (no bend); data1 127 and data2 127 give 16383, shown
		// as 8191.
		int data = (data2 << 7) + data1;
		data -= 8192;
		pitchSpinner.setValue(new Integer(data));
	    }
	    else
	    {
		// Other event types skip the channel and pitch setup; the result is the same as falling
		// through to the final pack.
		pack();
		return;
	    }
	}
	pack();
    }

    /**
     * Handles OK, Cancel and Enter in the time or tick fields. The first bad value moves focus and
     * returns with the dialog still open: a bad time part sends focus to tickField, and a bad tick
     * sends it to hoursField.
     */
    public final void actionPerformed(ActionEvent e)
    {
	if (e.getSource() == okButton)
	{
	    try
	    {
		// Each part is parsed as a float and truncated, so "1.9" counts as 1. The parsed time
		// parts are only range-checked; the time that OK stores is computed from the tick field
		// alone.
		int hours = (int) Float.parseFloat(timeField.hoursField.getText());
		if (hours < 0)
		{
		    tickField.grabFocus();
		    return;
		}
	    }
	    catch (NumberFormatException ex)
	    {
		tickField.grabFocus();
		return;
	    }
	    try
	    {
		int minutes = (int) Float.parseFloat(timeField.minutesField.getText());
		if (minutes < 0 || minutes > 59)
		{
		    tickField.grabFocus();
		    return;
		}
	    }
	    catch (NumberFormatException ex)
	    {
		tickField.grabFocus();
		return;
	    }
	    try
	    {
		int millis = (int) Float.parseFloat(timeField.millisField.getText());
		if (millis < 0 || millis > 999)
		{
		    tickField.grabFocus();
		    return;
		}
	    }
	    catch (NumberFormatException ex)
	    {
		tickField.grabFocus();
		return;
	    }
	    long tick;
	    try
	    {
		tick = Long.parseLong(tickField.getText());
	    }
	    catch (NumberFormatException ex)
	    {
		timeField.hoursField.grabFocus();
		return;
	    }
	    if (tick < 0)
	    {
		timeField.hoursField.grabFocus();
		return;
	    }
	    // Moving a tick-0 event asks first, with No as the default. Response 1 (No) aborts and
	    // keeps the dialog open. Closing the prompt returns JOptionPane.CLOSED_OPTION (-1), which
	    // continues with the edit.
	    if (atTrackStart && tick != 0)
	    {
		Object[] options = {"Yes", "No"};
		int response = JOptionPane.showOptionDialog(this,
							    "You are changing the time of a pitch bend event at the start of the track.  Do you want to continue?",
							    "Continue",
							    JOptionPane.YES_NO_OPTION,
							    JOptionPane.WARNING_MESSAGE,
							    null, options, options[1]);
		if (response == 1)
		    return;
	    }
	    // Edits the existing MidiEvent and message in place, so any holder of those objects sees
	    // the change. The time is stored as tick * ticksPerStep.
	    eventEntry.event.setTick(tick);
	    eventEntry.time = tick * ticksPerStep;
	    ShortMessage message = (ShortMessage) eventEntry.event.getMessage();
	    // Keeps the original type nibble and replaces only the channel with the combo index.
	    int status = (message.getStatus() & 0xf0) | (channelBox.getSelectedIndex() & 0xf);
	    int data = (Integer) pitchSpinner.getValue();
	    // Re-centres the signed value into 0..16383 and splits it. For example, -8192 gives 0
	    // (both bytes 0), 0 gives 8192 (data1 0, data2 64), and 8192 becomes 16384, clamped to
	    // 16383 (127, 127).
	    data += 8192;
	    data = Math.max(data, 0);
	    data = Math.min(data, 16383);
	    int dataByte2 = (data >> 7) & 0x7f;
	    int dataByte1 = data & 0x7f;
	    try
	    {
		// setMessage takes the low 7 bits first, then the high 7 bits.
		message.setMessage(status, dataByte1, dataByte2);
	    }
	    catch (InvalidMidiDataException ex)
	    {
		// Should never come up
	    }
	    // Set only after every write above has run, so accepted means the event was changed.
	    accepted = true;
	    dispose();
	    return;
	}
	if (e.getSource() == cancelButton)
	{
	    accepted = false;
	    dispose();
	    return;
	}
	// Enter in a time part first range-checks that part. It then divides the panel's seconds by
	// ticksPerStep (1.5 s at 0.01 gives 150), passes the result through BeatSettings.round(time,
	// 0) and casts it to long for the tick field. The panel is rewritten from the unrounded value.
	if (e.getSource() == timeField.hoursField)
	{
	    try
	    {
		int hours = (int) Float.parseFloat(timeField.hoursField.getText());
		if (hours < 0)
		{
		    tickField.grabFocus();
		    return;
		}
		double time = timeField.getSeconds() / ticksPerStep;
		tickField.setText(Long.toString((long) BeatSettings.round(time, 0)));
		timeField.setSeconds(time * ticksPerStep);
	    }
	    catch (NumberFormatException ex)
	    {
		tickField.grabFocus();
		return;
	    }
	    return;
	}
	if (e.getSource() == timeField.minutesField)
	{
	    try
	    {
		int minutes = (int) Float.parseFloat(timeField.minutesField.getText());
		if (minutes < 0 || minutes > 59)
		{
		    tickField.grabFocus();
		    return;
		}
		double time = timeField.getSeconds() / ticksPerStep;
		tickField.setText(Long.toString((long) BeatSettings.round(time, 0)));
		timeField.setSeconds(time * ticksPerStep);
	    }
	    catch (NumberFormatException ex)
	    {
		tickField.grabFocus();
		return;
	    }
	    return;
	}
	if (e.getSource() == timeField.millisField)
	{
	    try
	    {
		int millis = (int) Float.parseFloat(timeField.millisField.getText());
		if (millis < 0 || millis > 999)
		{
		    tickField.grabFocus();
		    return;
		}
		double time = timeField.getSeconds() / ticksPerStep;
		tickField.setText(Long.toString((long) BeatSettings.round(time, 0)));
		timeField.setSeconds(time * ticksPerStep);
	    }
	    catch (NumberFormatException ex)
	    {
		tickField.grabFocus();
		return;
	    }
	    return;
	}
	// Enter in the tick field sends an unparsable or negative tick to hoursField. Otherwise it
	// shows tick * ticksPerStep in the panel; for example, 250 at 0.01 shows 2.5 s.
	if (e.getSource() == tickField)
	{
	    long tick;
	    try
	    {
		tick = Long.parseLong(tickField.getText());
	    }
	    catch (NumberFormatException ex)
	    {
		timeField.hoursField.grabFocus();
		return;
	    }
	    if (tick < 0)
	    {
		timeField.hoursField.grabFocus();
		return;
	    }
	    timeField.setSeconds(tick * ticksPerStep);
	    return;
	}
    }

    public final void focusGained(FocusEvent e)
    {
    }

    /**
     * Does the same syncing as Enter when a field loses focus. Bad input instead brings a message
     * box, restores the field from the other representation and returns focus to the field.
     */
    public final void focusLost(FocusEvent e)
    {
	// The other two time parts are checked first, reusing the variable hours for minutes and then
	// millis. If either is unparsable or out of range, the handler returns without syncing or
	// reporting.
	if (e.getSource() == timeField.hoursField)
	{
	    try
	    {
		int hours = (int) Float.parseFloat(timeField.minutesField.getText());
		if (hours < 0 || hours > 59)
		    return;
		hours = (int) Float.parseFloat(timeField.millisField.getText());
		if (hours < 0 || hours > 999)
		    return;
	    }
	    catch (NumberFormatException ex)
	    {
		return;
	    }
	    try
	    {
		int hours = (int) Float.parseFloat(timeField.hoursField.getText());
		if (hours < 0)
		{
		    JOptionPane.showMessageDialog(this,
						  "Please enter a number greater than 0",
						  "Error",
						  JOptionPane.ERROR_MESSAGE);
		    // Restores the panel from the tick field, which is parsed again here and so must hold
		    // a whole number.
		    timeField.setSeconds(Long.parseLong(tickField.getText()) * ticksPerStep);
		    timeField.hoursField.grabFocus();
		    return;
		}
		double time = timeField.getSeconds() / ticksPerStep;
		tickField.setText(Long.toString((long) BeatSettings.round(time, 0)));
		timeField.setSeconds(time * ticksPerStep);
	    }
	    catch (NumberFormatException ex)
	    {
		JOptionPane.showMessageDialog(this,
					      "Please enter a valid number",
					      "Error",
					      JOptionPane.ERROR_MESSAGE);
		timeField.setSeconds(Long.parseLong(tickField.getText()) * ticksPerStep);
		timeField.hoursField.grabFocus();
		return;
	    }
	    return;
	}
	// Same steps as for hours: check hours and millis first, then validate minutes against 0..59.
	if (e.getSource() == timeField.minutesField)
	{
	    try
	    {
		int minutes = (int) Float.parseFloat(timeField.hoursField.getText());
		if (minutes < 0)
		    return;
		minutes = (int) Float.parseFloat(timeField.millisField.getText());
		if (minutes < 0 || minutes > 999)
		    return;
	    }
	    catch (NumberFormatException ex)
	    {
		return;
	    }
	    try
	    {
		int minutes = (int) Float.parseFloat(timeField.minutesField.getText());
		if (minutes < 0 || minutes > 59)
		{
		    JOptionPane.showMessageDialog(this,
						  "Please enter a number between 0 and 59",
						  "Error",
						  JOptionPane.ERROR_MESSAGE);
		    timeField.setSeconds(Long.parseLong(tickField.getText()) * ticksPerStep);
		    timeField.minutesField.grabFocus();
		    return;
		}
		double time = timeField.getSeconds() / ticksPerStep;
		tickField.setText(Long.toString((long) BeatSettings.round(time, 0)));
		timeField.setSeconds(time * ticksPerStep);
	    }
	    catch (NumberFormatException ex)
	    {
		JOptionPane.showMessageDialog(this,
					      "Please enter a valid number",
					      "Error",
					      JOptionPane.ERROR_MESSAGE);
		timeField.setSeconds(Long.parseLong(tickField.getText()) * ticksPerStep);
		timeField.minutesField.grabFocus();
		return;
	    }
	    return;
	}
	// Same steps again: check hours and minutes first, then validate millis against 0..999.
	if (e.getSource() == timeField.millisField)
	{
	    try
	    {
		int millis = (int) Float.parseFloat(timeField.hoursField.getText());
		if (millis < 0)
		    return;
		millis = (int) Float.parseFloat(timeField.minutesField.getText());
		if (millis < 0 || millis > 59)
		    return;
	    }
	    catch (NumberFormatException ex)
	    {
		return;
	    }
	    try
	    {
		int millis = (int) Float.parseFloat(timeField.millisField.getText());
		if (millis < 0 || millis > 999)
		{
		    JOptionPane.showMessageDialog(this,
						  "Please enter a number between 0 and 999",
						  "Error",
						  JOptionPane.ERROR_MESSAGE);
		    timeField.setSeconds(Long.parseLong(tickField.getText()) * ticksPerStep);
		    timeField.millisField.grabFocus();
		    return;
		}
		double time = timeField.getSeconds() / ticksPerStep;
		tickField.setText(Long.toString((long) BeatSettings.round(time, 0)));
		timeField.setSeconds(time * ticksPerStep);
	    }
	    catch (NumberFormatException ex)
	    {
		JOptionPane.showMessageDialog(this,
					      "Please enter a valid number",
					      "Error",
					      JOptionPane.ERROR_MESSAGE);
		timeField.setSeconds(Long.parseLong(tickField.getText()) * ticksPerStep);
		timeField.millisField.grabFocus();
		return;
	    }
	    return;
	}
	// A bad tick is replaced by the panel's seconds divided by ticksPerStep and cast to long,
	// which truncates rather than rounds; for example, 1.239 s at 0.01 gives 123.9, shown as 123.
	if (e.getSource() == tickField)
	{
	    long tick;
	    try
	    {
		tick = Long.parseLong(tickField.getText());
	    }
	    catch (NumberFormatException ex)
	    {
		JOptionPane.showMessageDialog(this,
					      "Please enter a valid number",
					      "Error",
					      JOptionPane.ERROR_MESSAGE);
		tickField.setText(Long.toString((long) (timeField.getSeconds() / ticksPerStep)));
		tickField.grabFocus();
		return;
	    }
	    if (tick < 0)
	    {
		JOptionPane.showMessageDialog(this,
					      "Please enter a number greater than or equal to 0",
					      "Error",
					      JOptionPane.ERROR_MESSAGE);
		tickField.setText(Long.toString((long) (timeField.getSeconds() / ticksPerStep)));
		tickField.grabFocus();
		return;
	    }
	    timeField.setSeconds(tick * ticksPerStep);
	    return;
	}
    }

    /**
     * Shows an estimated step count of 3^(|pitch|/8192) - 1, with the sign of pitch, passed
     * through BeatSettings.round(…, 2). For example, pitch 8192 gives 3 - 1 = 2; pitch -4096 gives
     * 1 - 3^0.5 ≈ -0.732; pitch 0 takes the else branch and gives 0.
     */
    public final void stateChanged(ChangeEvent e)
    {
	if (e.getSource() == pitchSpinner)
	{
	    double pitch = (Integer) pitchSpinner.getValue();
	    double approx;
	    if (pitch > 0)
		approx = BeatSettings.round(-1 + Math.pow(3, pitch / 8192.0), 2);
	    else
		approx = BeatSettings.round(1 - Math.pow(3, -pitch / 8192.0), 2);
	    approxLabel.setText(Double.toString(approx) + " steps");
	}
    }

    JComboBox trackBox;

    private JComboBox eventTypeBox;

    JButton okButton;

    JButton cancelButton;

    TimePanel timeField;

    JTextField tickField;

    JComboBox channelBox;

    JSpinner pitchSpinner;

    private JLabel approxLabel;

    /**
     * The event being edited; OK writes into its MidiEvent and its time field.
     */
    private TrackEvent eventEntry;

    /**
     * False until OK has written the event, and set false on Cancel or Escape.
     */
    boolean accepted;

    /**
     * Seconds per tick, used in every conversion between tick and time in this dialog.
     */
    private double ticksPerStep;

    private boolean atTrackStart;

    /**
     * Integer codes parallel to typeNames; the final 0 is the Unknown sentinel.
     */
    private Vector statusCodes;

    private Vector typeNames;
}
