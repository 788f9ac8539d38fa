/*
 * Edits one MIDI time signature meta event held in a TrackEvent. The constructor builds the form
 * and fills it from the event's tick and its four data bytes; the OK branch of actionPerformed
 * writes them back into the event. The position appears twice, as a clock time in a TimePanel and
 * as a tick count, and the two are kept in step through resolution, taken as seconds per tick.
 * Pressing Enter in a field (actionPerformed) or leaving it (focusLost) validates that field and
 * resyncs the other view; focusLost also reports errors and restores the previous value. Callers
 * read accepted after the dialog is disposed to learn whether OK committed the changes.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.util.Vector;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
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

public final class TimeSignatureDialog extends JDialog implements ActionListener, FocusListener
{

	/**
	 * The component fields are package-private so that TimeSignatureFocusPolicy can name them to
	 * set the tab order.
	 */
	JComboBox trackBox;

	TimePanel position;

	JTextField tickField;

	JSpinner numeratorSpinner;

	JComboBox denominatorBox;

	JTextField clocksPerTickField;

	JTextField clocksPerQuarterField;

	JButton okButton, cancelButton;

	/**
	 * Event being edited. OK writes a new tick, message and time into it; Cancel and Escape leave
	 * it untouched.
	 */
	private TrackEvent trackEvent;

	/**
	 * Set true only when OK gets through every check; Cancel and Escape set it false.
	 */
	boolean accepted;

	/**
	 * Seconds per tick: seconds = tick * resolution and ticks = seconds / resolution. For example,
	 * 0.005 puts tick 960 at 4.8 s; the time handlers divide by it, so it must be non-zero.
	 */
	private double resolution;

	/**
	 * True when the event opened at tick 0; OK then asks for confirmation before the event moves
	 * to another tick.
	 */
	private boolean atTrackStart;

	/**
	 * Last accepted clock values. focusLost puts them back after invalid input; they stay 0 until
	 * loaded from the event or entered.
	 */
	private int clocksPerTick, clocksPerQuarter;

	public TimeSignatureDialog(TrackEvent trackEvent, Vector trackNames, double resolution)
	{
		super(CurvePoint.frame);

		// Created first so that it can be bound to Escape on the Cancel button further down.
		EscapeKeyAction escape = new EscapeKeyAction(this);

		setTitle("Time Signature");

		// The content pane holds three panels: the left panel (event type, track, time) at column
		// 0 row 0, the buttons at column 2 row 0, and the time signature fields at column 0 row 1.
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		getContentPane().setLayout(layout);

		JPanel leftPanel = new JPanel();
		GridBagLayout leftLayout = new GridBagLayout();
		GridBagConstraints leftConstraints = new GridBagConstraints();
		leftPanel.setLayout(leftLayout);

		JLabel label = new JLabel("Event type:");
		label.setFont(Fonts.getSansSerifFont());
		// Each constraints object is reused for every cell, so any inset or weight that is not
		// reset carries over to the next component. Labels get weightx 0 and left inset 0; inputs
		// get weightx 1 and a 5-pixel left gap.
		leftConstraints.gridx = 0;
		leftConstraints.gridy = 0;
		leftConstraints.weightx = 0;
		leftConstraints.weighty = 0;
		leftConstraints.anchor = GridBagConstraints.NORTHWEST;
		leftConstraints.fill = GridBagConstraints.HORIZONTAL;
		leftLayout.setConstraints(label, leftConstraints);
		leftPanel.add(label);

		// The single choice is disabled, because only time signature events are edited here.
		String[] eventTypeChoices = new String[1];
		eventTypeChoices[0] = new String("Time signature");
		JComboBox eventTypeBox = new JComboBox(eventTypeChoices);
		eventTypeBox.setEnabled(false);
		eventTypeBox.setToolTipText("Show MIDI event type");
		leftConstraints.gridx = 1;
		leftConstraints.weightx = 1;
		leftConstraints.insets.left = 5;
		leftLayout.setConstraints(eventTypeBox, leftConstraints);
		leftPanel.add(eventTypeBox);

		label = new JLabel("Track:");
		label.setFont(Fonts.getSansSerifFont());
		leftConstraints.gridx = 0;
		leftConstraints.gridy = 1;
		leftConstraints.weightx = 0;
		leftConstraints.insets.right = 0;
		// The top inset of 5 set here stays in force for the Time row as well.
		leftConstraints.insets.top = 5;
		leftConstraints.insets.left = 0;
		leftLayout.setConstraints(label, leftConstraints);
		leftPanel.add(label);

		trackBox = new JComboBox(trackNames);
		trackBox.setToolTipText("Select track to which this event belongs");
		leftConstraints.gridx = 1;
		leftConstraints.weightx = 1;
		leftConstraints.insets.left = 5;
		leftLayout.setConstraints(trackBox, leftConstraints);
		leftPanel.add(trackBox);

		label = new JLabel("Time:");
		label.setFont(Fonts.getSansSerifFont());
		leftConstraints.gridx = 0;
		leftConstraints.gridy = 2;
		leftConstraints.weightx = 0;
		leftConstraints.insets.right = 0;
		leftConstraints.insets.left = 0;
		leftLayout.setConstraints(label, leftConstraints);
		leftPanel.add(label);

		JPanel timePanel = new JPanel();
		GridBagLayout timeLayout = new GridBagLayout();
		GridBagConstraints timeConstraints = new GridBagConstraints();
		timePanel.setLayout(timeLayout);

		// The dialog listens to the TimePanel's fields for Enter and for focus loss; the handlers
		// below read hoursField, minutesField and millisField directly.
		position = new TimePanel();
		position.addActionListener(this);
		position.addFieldFocusListener(this);
		position.setToolTipText("Enter event time");
		timeConstraints.gridx = 0;
		timeConstraints.gridy = 0;
		timeConstraints.weightx = 1;
		timeConstraints.weighty = 1;
		timeConstraints.anchor = GridBagConstraints.NORTHWEST;
		timeConstraints.fill = GridBagConstraints.HORIZONTAL;
		timeLayout.setConstraints(position, timeConstraints);
		timePanel.add(position);

		label = new JLabel("Tick:");
		label.setFont(Fonts.getSansSerifFont());
		timeConstraints.gridx = 1;
		timeConstraints.weightx = 0;
		timeConstraints.insets.left = 5;
		timeLayout.setConstraints(label, timeConstraints);
		timePanel.add(label);

		// Starts at 0 and is replaced by the event's tick when an event exists.
		tickField = new JTextField("0");
		tickField.addActionListener(this);
		tickField.addFocusListener(this);
		tickField.setToolTipText("Enter event tick");
		timeConstraints.gridx = 2;
		timeConstraints.weightx = 1;
		timeLayout.setConstraints(tickField, timeConstraints);
		timePanel.add(tickField);

		leftConstraints.gridx = 1;
		leftConstraints.weightx = 1;
		leftConstraints.insets.left = 5;
		leftLayout.setConstraints(timePanel, leftConstraints);
		leftPanel.add(timePanel);

		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 1;
		constraints.weighty = 0;
		constraints.insets.top = 5;
		constraints.insets.left = 5;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		layout.setConstraints(leftPanel, constraints);
		getContentPane().add(leftPanel);

		JPanel rightPanel = new JPanel();
		GridBagLayout rightLayout = new GridBagLayout();
		GridBagConstraints rightConstraints = new GridBagConstraints();
		rightPanel.setLayout(rightLayout);

		okButton = new JButton("OK");
		okButton.setFont(Fonts.getSansSerifFont());
		okButton.addActionListener(this);
		rightConstraints.gridx = 0;
		rightConstraints.gridy = 0;
		rightConstraints.weightx = 1;
		rightConstraints.weighty = 1;
		rightConstraints.anchor = GridBagConstraints.NORTHWEST;
		rightConstraints.fill = GridBagConstraints.HORIZONTAL;
		rightLayout.setConstraints(okButton, rightConstraints);
		rightPanel.add(okButton);

		cancelButton = new JButton("Cancel");
		cancelButton.setFont(Fonts.getSansSerifFont());
		cancelButton.addActionListener(this);
		// WHEN_IN_FOCUSED_WINDOW makes Escape run EscapeKeyAction from any component in the
		// dialog, not only when Cancel has focus.
		cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke
																								.getKeyStroke("ESCAPE"), "pressed ESCAPE");
		cancelButton.getActionMap().put("pressed ESCAPE", escape);
		rightConstraints.gridy = 1;
		rightConstraints.insets.top = 5;
		rightLayout.setConstraints(cancelButton, rightConstraints);
		rightPanel.add(cancelButton);

		// Still carries the top and left insets of 5 from the left panel and adds a right inset of
		// 5.
		constraints.gridx = 2;
		constraints.weightx = 0;
		constraints.insets.right = 5;
		layout.setConstraints(rightPanel, constraints);
		getContentPane().add(rightPanel);

		JPanel metaPanel = new JPanel();
		GridBagLayout metaLayout = new GridBagLayout();
		GridBagConstraints metaConstraints = new GridBagConstraints();
		metaPanel.setLayout(metaLayout);

		label = new JLabel("Time signature:");
		label.setFont(Fonts.getSansSerifFont());
		metaConstraints.gridx = 0;
		metaConstraints.gridy = 0;
		metaConstraints.weightx = 1;
		metaConstraints.weighty = 0;
		metaConstraints.anchor = GridBagConstraints.NORTHWEST;
		metaConstraints.fill = GridBagConstraints.HORIZONTAL;
		metaConstraints.insets.top = 5;
		metaConstraints.insets.left = 5;
		metaLayout.setConstraints(label, metaConstraints);
		metaPanel.add(label);

		// Starts at 4 and is limited to 2 through 32 in steps of 1.
		numeratorSpinner = new JSpinner(new SpinnerNumberModel(4, 2, 32, 1));
		numeratorSpinner.setToolTipText("Select time signature numerator");
		metaConstraints.gridx = 1;
		metaLayout.setConstraints(numeratorSpinner, metaConstraints);
		metaPanel.add(numeratorSpinner);

		label = new JLabel(File.separator);
		label.setFont(Fonts.getSansSerifFont());
		metaConstraints.gridx = 2;
		metaLayout.setConstraints(label, metaConstraints);
		metaPanel.add(label);

		// The list index is the stored denominator byte, a power-of-two exponent: index i shows
		// 2^i, so byte 3 selects "8".
		String[] options = new String[6];
		options[0] = new String("1");
		options[1] = new String("2");
		options[2] = new String("4");
		options[3] = new String("8");
		options[4] = new String("16");
		options[5] = new String("32");
		denominatorBox = new JComboBox(options);
		denominatorBox.setToolTipText("Select time signature denominator");
		metaConstraints.gridx = 3;
		metaLayout.setConstraints(denominatorBox, metaConstraints);
		metaPanel.add(denominatorBox);

		label = new JLabel("MIDI clocks per metronome tick:");
		label.setFont(Fonts.getSansSerifFont());
		metaConstraints.gridx = 0;
		metaConstraints.gridy = 1;
		metaLayout.setConstraints(label, metaConstraints);
		metaPanel.add(label);

		// Starts empty, so OK fails the clock check until a value is loaded or typed, since
		// parsing empty text throws.
		clocksPerTickField = new JTextField(2);
		clocksPerTickField.setToolTipText("Enter MIDI clocks per tick");
		clocksPerTickField.addActionListener(this);
		clocksPerTickField.addFocusListener(this);
		metaConstraints.gridx = 1;
		metaLayout.setConstraints(clocksPerTickField, metaConstraints);
		metaPanel.add(clocksPerTickField);

		label = new JLabel("MIDI clocks per quarter note:");
		label.setFont(Fonts.getSansSerifFont());
		metaConstraints.gridx = 0;
		metaConstraints.gridy = 2;
		metaLayout.setConstraints(label, metaConstraints);
		metaPanel.add(label);

		clocksPerQuarterField = new JTextField(2);
		clocksPerQuarterField.setToolTipText("Enter MIDI clocks per quarter note");
		clocksPerQuarterField.addActionListener(this);
		clocksPerQuarterField.addFocusListener(this);
		metaConstraints.gridx = 1;
		metaLayout.setConstraints(clocksPerQuarterField, metaConstraints);
		metaPanel.add(clocksPerQuarterField);

		// filler panel
		JPanel filler = new JPanel();
		metaConstraints.gridy = 2;
		metaConstraints.weighty = 1;
		metaConstraints.fill = GridBagConstraints.BOTH;
		metaLayout.setConstraints(filler, metaConstraints);
		metaPanel.add(filler);

		// The insets from earlier cells carry over; right is reset to 0 and bottom set to 5 for
		// this last row.
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.insets.bottom = 5;
		constraints.insets.right = 0;
		layout.setConstraints(metaPanel, constraints);
		getContentPane().add(metaPanel);

		// Custom tab order; see TimeSignatureFocusPolicy.
		setFocusTraversalPolicy(new TimeSignatureFocusPolicy(this));

		accepted = false;

		this.trackEvent = trackEvent;
		this.resolution = resolution;

		// trackEvent.track is used as an index into trackNames, so it must lie within that list.
		trackBox.setSelectedIndex(trackEvent.track);

		atTrackStart = false;

		// Every exit calls pack so the dialog takes its preferred size; fields not reached keep
		// their defaults.
		if (trackEvent.event == null)
		{
			pack();
			return;
		}
		// Both time views start from the event tick; for example, tick 960 at resolution 0.005
		// shows 4.8 seconds.
		long tick = trackEvent.event.getTick();
		tickField.setText(Long.toString(tick));
		position.setSeconds(tick * resolution);
		if (tick == 0)
		{
			atTrackStart = true;
		}

		// Status 0xFF marks a MIDI meta message, which the cast to MetaMessage below relies on.
		int status = trackEvent.event.getMessage().getStatus();
		if (status != 0xFF)
		{
			pack();
			return;
		}

		MetaMessage meta = (MetaMessage) trackEvent.event.getMessage();
		// Meta type 0x58 is the standard MIDI time signature event, whose first four data bytes
		// are read below.
		if (meta.getType() != 0x58)
		{
			pack();
			return;
		}

		byte[] message = meta.getData();
		if (message.length < 4)
		{
			pack();
			return;
		}

		// & 0xFF turns each signed byte into 0..255, so byte -56 reads as 200.
		numeratorSpinner.setValue(new Integer(message[0] & 0xFF));
		denominatorBox.setSelectedIndex(message[1] & 0xFF);
		// The clock values go into the fields too, so that focusLost has something to restore.
		clocksPerTick = message[2] & 0xFF;
		clocksPerQuarter = message[3] & 0xFF;
		clocksPerTickField.setText(Integer.toString(message[2] & 0xFF));
		clocksPerQuarterField.setText(Integer.toString(message[3] & 0xFF));

		pack();
	}

	public final void actionPerformed(ActionEvent e)
	{
		// OK checks every field in turn, stops at the first failure by moving focus and returning,
		// and only then writes the message and tick into the event.
		if (e.getSource() == okButton)
		{
			// Bytes in time signature order: numerator, denominator exponent, then the two clock
			// values.
			byte[] message = new byte[4];
			message[0] = (byte) ((Integer) numeratorSpinner.getValue()).intValue();
			message[1] = (byte) denominatorBox.getSelectedIndex();

			int value;
			try
			{
				// Parsing as float and casting truncates toward zero, so "0.9" becomes 0 and is
				// rejected by the check below.
				value = (int) Float.parseFloat(clocksPerTickField.getText());
			}
			catch (NumberFormatException ec)
			{
				tickField.grabFocus();
				return;
			}
			if (value <= 0)
			{
				tickField.grabFocus();
				return;
			}
			// The (byte) cast keeps the low 8 bits: 200 is stored as -56 and reads back as 200,
			// while 300 becomes 44.
			message[2] = (byte) Integer.parseInt(clocksPerTickField.getText());

			try
			{
				value = (int) Float.parseFloat(clocksPerQuarterField.getText());
			}
			catch (NumberFormatException ec)
			{
				tickField.grabFocus();
				return;
			}
			if (value <= 0)
			{
				tickField.grabFocus();
				return;
			}
			message[3] = (byte) Integer.parseInt(clocksPerQuarterField.getText());

			try
			{
				// The clock-time fields are only range-checked here; the tick parsed below is what
				// gets stored.
				value = (int) Float.parseFloat(position.hoursField.getText());
				if (value < 0)
				{
					tickField.grabFocus();
					return;
				}
			}
			catch (NumberFormatException ec)
			{
				tickField.grabFocus();
				return;
			}

			try
			{
				value = (int) Float.parseFloat(position.minutesField.getText());
				if (value < 0 || value > 59)
				{
					tickField.grabFocus();
					return;
				}
			}
			catch (NumberFormatException ec)
			{
				tickField.grabFocus();
				return;
			}

			try
			{
				value = (int) Float.parseFloat(position.millisField.getText());
				if (value < 0 || value > 999)
				{
					tickField.grabFocus();
					return;
				}
			}
			catch (NumberFormatException ec)
			{
				tickField.grabFocus();
				return;
			}

			long tick;
			try
			{
				// The tick text, not the clock time, decides the new position.
				tick = Long.parseLong(tickField.getText());
			}
			catch (NumberFormatException ec)
			{
				position.hoursField.grabFocus();
				return;
			}
			if (tick < 0)
			{
				position.hoursField.grabFocus();
				return;
			}
			// Moving an event that opened at tick 0 needs confirmation; answer 1, the No button,
			// returns and leaves the dialog open.
			if (atTrackStart && tick != 0)
			{
				Object[] options = new Object[2];
				options[0] = "Yes";
				options[1] = "No";
				int answer =
						JOptionPane.showOptionDialog(this, "You are " +
																			 "changing the time of a time signature event at the start of the " +
																			 "track.  Do you want to continue?", "Continue", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
				if (answer == 1)
				{
					return;
				}
			}

			// Rewrites the same MetaMessage object in place as type 0x58 with 4 data bytes.
			MetaMessage meta = (MetaMessage) trackEvent.event.getMessage();
			try
			{
				meta.setMessage(0x58, message, 4);
			}
			catch (InvalidMidiDataException ec)
			{
			}

			// time mirrors the tick in seconds using the same resolution; for example, tick 200 at
			// 0.005 gives 1.0.
			trackEvent.event.setTick(tick);
			trackEvent.time = tick * resolution;

			accepted = true;
			dispose();
		}
		else if (e.getSource() == cancelButton)
		{
			accepted = false;
			dispose();
		}
		else if (e.getSource() == position.hoursField)
		{
			// Enter in the hours field: after the range check, the panel's seconds are divided
			// into ticks and rounded to a whole tick for tickField, so 1.234 s at 0.01 gives
			// 123.4, shown as 123. The time fields are reset from the unrounded product, which
			// equals the seconds just read.
			int hours;
			try
			{
				hours = (int) Float.parseFloat(position.hoursField.getText());
				if (hours < 0)
				{
					tickField.grabFocus();
					return;
				}

				double ticks = position.getSeconds() / resolution;
				tickField.setText(Long.toString((long) BeatSettings.round(ticks, 0)));
				position.setSeconds(ticks * resolution);
			}
			catch (NumberFormatException ec)
			{
				tickField.grabFocus();
			}
		}
		else if (e.getSource() == position.minutesField)
		{
			// Same as the hours branch, with minutes limited to 0 through 59.
			int minutes;
			try
			{
				minutes = (int) Float.parseFloat(position.minutesField.getText());
				if (minutes < 0 || minutes > 59)
				{
					tickField.grabFocus();
					return;
				}

				double ticks = position.getSeconds() / resolution;
				tickField.setText(Long.toString((long) BeatSettings.round(ticks, 0)));
				position.setSeconds(ticks * resolution);
			}
			catch (NumberFormatException ec)
			{
				tickField.grabFocus();
			}
		}
		else if (e.getSource() == position.millisField)
		{
			// Same as the hours branch, with milliseconds limited to 0 through 999.
			int millis;
			try
			{
				millis = (int) Float.parseFloat(position.millisField.getText());
				if (millis < 0 || millis > 999)
				{
					tickField.grabFocus();
					return;
				}

				double ticks = position.getSeconds() / resolution;
				tickField.setText(Long.toString((long) BeatSettings.round(ticks, 0)));
				position.setSeconds(ticks * resolution);
			}
			catch (NumberFormatException ec)
			{
				tickField.grabFocus();
			}
		}
		else if (e.getSource() == tickField)
		{
			// Enter in the tick field: a non-negative whole number moves the clock time to tick *
			// resolution, and bad input sends focus to the hours field.
			long tick;
			try
			{
				tick = Long.parseLong(tickField.getText());
			}
			catch (NumberFormatException ec)
			{
				position.hoursField.grabFocus();
				return;
			}
			if (tick < 0)
			{
				position.hoursField.grabFocus();
				return;
			}

			position.setSeconds(tick * resolution);
		}
		else if (e.getSource() == clocksPerTickField)
		{
			// Stores the accepted value as the one to restore after later bad input; OK builds the
			// message from the field text, not from this value.
			int value;
			try
			{
				value = (int) Float.parseFloat(clocksPerTickField.getText());
			}
			catch (NumberFormatException ec)
			{
				tickField.grabFocus();
				return;
			}
			if (value <= 0)
			{
				tickField.grabFocus();
				return;
			}
			clocksPerTick = value;
		}
		else if (e.getSource() == clocksPerQuarterField)
		{
			// Same rule for clocks per quarter note.
			int value;
			try
			{
				value = (int) Float.parseFloat(clocksPerQuarterField.getText());
			}
			catch (NumberFormatException ec)
			{
				tickField.grabFocus();
				return;
			}
			if (value <= 0)
			{
				tickField.grabFocus();
				return;
			}
			clocksPerQuarter = value;
		}
	}

	/**
	 * Nothing to do when focus arrives; the method exists to satisfy FocusListener.
	 */
	public final void focusGained(FocusEvent e)
	{
	}

	/**
	 * Focus loss repeats the Enter checks, but it reports errors in a dialog, restores a previous
	 * value and returns focus to the field.
	 */
	public final void focusLost(FocusEvent e)
	{
		int value;
		if (e.getSource() == position.hoursField)
		{
			// The other two time fields must already be valid; otherwise the method returns
			// silently, so only a field whose neighbours are valid is checked and reported.
			try
			{
				value = (int) Float.parseFloat(position.minutesField.getText());
				if (value < 0 || value > 59)
				{
					return;
				}
				value = (int) Float.parseFloat(position.millisField.getText());
				if (value < 0 || value > 999)
				{
					return;
				}
			}
			catch (NumberFormatException ec)
			{
				return;
			}

			try
			{
				value = (int) Float.parseFloat(position.hoursField.getText());
				if (value < 0)
				{
					JOptionPane.showMessageDialog(this, "Please enter a number greater than 0",
																				"Error", JOptionPane.ERROR_MESSAGE);
					// The time fields are rebuilt from the tick text, which holds the last synced
					// position.
					position.setSeconds(Long.parseLong(tickField.getText()) * resolution);
					position.hoursField.grabFocus();
					return;
				}

				double ticks = position.getSeconds() / resolution;
				tickField.setText(Long.toString((long) BeatSettings.round(ticks, 0)));
				position.setSeconds(ticks * resolution);
			}
			catch (NumberFormatException ec)
			{
				JOptionPane.showMessageDialog(this, "Please enter a valid number",
																			"Error", JOptionPane.ERROR_MESSAGE);
				// The same restore applies when the hours text is not a number at all.
				position.setSeconds(Long.parseLong(tickField.getText()) * resolution);
				position.hoursField.grabFocus();
				return;
			}
		}
		else if (e.getSource() == position.minutesField)
		{
			// Same pattern for minutes: hours and milliseconds are checked silently first.
			try
			{
				value = (int) Float.parseFloat(position.hoursField.getText());
				if (value < 0)
				{
					return;
				}
				value = (int) Float.parseFloat(position.millisField.getText());
				if (value < 0 || value > 999)
				{
					return;
				}
			}
			catch (NumberFormatException ec)
			{
				return;
			}

			try
			{
				value = (int) Float.parseFloat(position.minutesField.getText());
				if (value < 0 || value > 59)
				{
					JOptionPane.showMessageDialog(this, "Please enter a number between 0 and 59",
																				"Error", JOptionPane.ERROR_MESSAGE);
					// Restores the clock time from the tick text before returning focus to
					// minutes.
					position.setSeconds(Long.parseLong(tickField.getText()) * resolution);
					position.minutesField.grabFocus();
					return;
				}

				double ticks = position.getSeconds() / resolution;
				tickField.setText(Long.toString((long) BeatSettings.round(ticks, 0)));
				position.setSeconds(ticks * resolution);
			}
			catch (NumberFormatException ec)
			{
				JOptionPane.showMessageDialog(this, "Please enter a valid number",
																			"Error", JOptionPane.ERROR_MESSAGE);
				position.setSeconds(Long.parseLong(tickField.getText()) * resolution);
				position.minutesField.grabFocus();
				return;
			}
		}
		else if (e.getSource() == position.millisField)
		{
			// Same pattern for milliseconds: hours and minutes are checked silently first.
			try
			{
				value = (int) Float.parseFloat(position.hoursField.getText());
				if (value < 0)
				{
					return;
				}
				value = (int) Float.parseFloat(position.minutesField.getText());
				if (value < 0 || value > 59)
				{
					return;
				}
			}
			catch (NumberFormatException ec)
			{
				return;
			}

			try
			{
				value = (int) Float.parseFloat(position.millisField.getText());
				if (value < 0 || value > 999)
				{
					JOptionPane.showMessageDialog(this, "Please enter a number between 0 and 999",
																				"Error", JOptionPane.ERROR_MESSAGE);
					// Restores the clock time from the tick text before returning focus to
					// milliseconds.
					position.setSeconds(Long.parseLong(tickField.getText()) * resolution);
					position.millisField.grabFocus();
					return;
				}

				double ticks = position.getSeconds() / resolution;
				tickField.setText(Long.toString((long) BeatSettings.round(ticks, 0)));
				position.setSeconds(ticks * resolution);
			}
			catch (NumberFormatException ec)
			{
				JOptionPane.showMessageDialog(this, "Please enter a valid number",
																			"Error", JOptionPane.ERROR_MESSAGE);
				position.setSeconds(Long.parseLong(tickField.getText()) * resolution);
				position.millisField.grabFocus();
				return;
			}
		}
		else if (e.getSource() == tickField)
		{
			// The tick field is checked alone, because it does not depend on the clock-time
			// fields.
			long tick;
			try
			{
				tick = Long.parseLong(tickField.getText());
			}
			catch (NumberFormatException ec)
			{
				JOptionPane.showMessageDialog(this, "Please enter a valid number",
																			"Error", JOptionPane.ERROR_MESSAGE);
				// Restores the tick from the clock time by truncation rather than rounding, so
				// 1.239 s at 0.01 gives 123.
				tickField.setText(Long.toString((long) (position.getSeconds() / resolution)));
				tickField.grabFocus();
				return;
			}
			if (tick < 0)
			{
				JOptionPane.showMessageDialog(this, "Please enter a number greater than or equal to 0",
																			"Error", JOptionPane.ERROR_MESSAGE);
				tickField.setText(Long.toString((long) (position.getSeconds() / resolution)));
				tickField.grabFocus();
				return;
			}

			// A valid tick moves the clock time to tick * resolution.
			position.setSeconds(tick * resolution);
		}
		else if (e.getSource() == clocksPerTickField)
		{
			try
			{
				value = (int) Float.parseFloat(clocksPerTickField.getText());
			}
			catch (NumberFormatException ec)
			{
				JOptionPane.showMessageDialog(this, "Please enter a valid number",
																			"Error", JOptionPane.ERROR_MESSAGE);
				// Puts back the last accepted value, which is 0 if none was ever loaded or
				// entered.
				clocksPerTickField.setText(Integer.toString(clocksPerTick));
				clocksPerTickField.grabFocus();
				return;
			}
			if (value <= 0)
			{
				JOptionPane.showMessageDialog(this, "Please enter a number greater than 0",
																			"Error", JOptionPane.ERROR_MESSAGE);
				clocksPerTickField.setText(Integer.toString(clocksPerTick));
				clocksPerTickField.grabFocus();
				return;
			}

			clocksPerTick = value;
		}
		else if (e.getSource() == clocksPerQuarterField)
		{
			try
			{
				value = (int) Float.parseFloat(clocksPerQuarterField.getText());
			}
			catch (NumberFormatException ec)
			{
				JOptionPane.showMessageDialog(this, "Please enter a valid number",
																			"Error", JOptionPane.ERROR_MESSAGE);
				// Same restore for clocks per quarter note.
				clocksPerQuarterField.setText(Integer.toString(clocksPerQuarter));
				clocksPerQuarterField.grabFocus();
				return;
			}
			if (value <= 0)
			{
				JOptionPane.showMessageDialog(this, "Please enter a number greater than 0",
																			"Error", JOptionPane.ERROR_MESSAGE);
				clocksPerQuarterField.setText(Integer.toString(clocksPerQuarter));
				clocksPerQuarterField.grabFocus();
				return;
			}

			clocksPerQuarter = value;
		}
	}
}
