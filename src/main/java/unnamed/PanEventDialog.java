/*
 * Edits one pan controller event held by a TrackEvent. The constructor lays out the controls and
 * then loads the event's tick, time, track, channel and pan value from its ShortMessage. The time
 * fields and the tick field are two views of one position, joined by timeScale (seconds per tick).
 * actionPerformed (on Enter) and focusLost (on leaving a field) validate the view that was edited
 * and rewrite the other one. OK rechecks everything, writes the tick, time, channel and pan value
 * back into the existing MidiEvent, sets confirmed and disposes the dialog. Cancel, and Escape
 * through EscapeAction2, close it with confirmed false.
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

/**
 * <code>PanEventDialog</code> is used for altering
 * the values of a pan MidiEvent (0xBn, controller 10).
 */
public final class PanEventDialog extends JDialog
								implements ActionListener, FocusListener {

	/**
	 * Shows the message kind only: it is disabled, left out of the TAB cycle, and its index is set
	 * once from the status search in the constructor.
	 */
	private JComboBox	eventTypeBox;
	/**
	 * These controls are package-private because FocusOrderPolicy2 reads them to build the TAB
	 * cycle; the handlers below also compare event sources against them by identity.
	 */
	JComboBox			trackBox;
	JButton				okButton;
	JButton				cancelButton;
	TimePanel			timeField;
	JTextField			tickField;
	JComboBox			channelBox;
	JSpinner			panSpinner;

	/**
	 * Its MidiEvent is changed in place when OK succeeds: the tick is reset and the same
	 * ShortMessage gets new bytes.
	 */
	private TrackEvent	trackEvent;
	/**
	 * True only after OK has passed every check and written the event; Cancel and Escape set it
	 * false, and it stays false if the window is closed any other way.
	 */
	boolean				confirmed;

	/**
	 * Seconds per tick: ticks times timeScale gives the shown time, and seconds divided by it
	 * gives ticks; with 0.005, tick 480 shows as 2.4 seconds.
	 */
	private double		timeScale;

	/**
	 * Set when the loaded event sits at tick 0, so that OK asks before moving it to another tick.
	 */
	private boolean		atTrackStart;

	/**
	 * Parallel lists: entry i of statusNames names the code in entry i of statusCodes. They hold
	 * seven main types, fifteen others, then a code 0 "Unknown" sentinel, 23 entries in all.
	 */
	private Vector		statusCodes;
	private Vector		statusNames;

	public PanEventDialog(TrackEvent trackEvent, Vector tracks,
								double timeScale) {
		super(CurvePoint.frame);

		EscapeAction2		escapeAction = new EscapeAction2(this);

		MidiEvent			midiEvent;
		ShortMessage		sMsg;
		int					status;
		int					command;

		this.setTitle("Pan");
		GridBagLayout		gridbag = new GridBagLayout();
		GridBagConstraints	gridcon = new GridBagConstraints();
		this.getContentPane().setLayout(gridbag);



		// Status codes and names of the known events;
		// the last entry stands for an unknown event
		statusCodes = new Vector(0);
		statusNames = new Vector(0);
		for (int tx = 0; tx < 7; tx++) {
			statusCodes.add(
						new Integer(MidiConstants.eventTypes[tx]));
			statusNames.add(MidiConstants.eventTypeNames[tx]);
		}
		for (int tx = 0; tx < 15; tx++) {
			statusCodes.add(
					new Integer(MidiConstants.otherEventTypes[tx]));
			statusNames.add(MidiConstants.otherEventTypeNames[tx]);
		}
		// The sentinel must stay last: the status search stops one short of it, so an unmatched
		// command ends on this index.
		statusCodes.add(new Integer(0));
		statusNames.add("Unknown");

	// Event type comboBox
		JPanel				eventTypePanel = new JPanel();
		GridBagLayout		ettgridBag = new GridBagLayout();
		GridBagConstraints	ettgridCon = new GridBagConstraints();

		eventTypePanel.setLayout(ettgridBag);

		JLabel	ettlabel = new JLabel("Event type:");
		ettlabel.setFont(Fonts.getSansSerifFont());
		ettgridCon.gridx = 0;
		ettgridCon.gridy = 0;
		ettgridCon.anchor = GridBagConstraints.NORTHWEST;
		ettgridCon.fill = GridBagConstraints.HORIZONTAL;
		ettgridBag.setConstraints(ettlabel, ettgridCon);
		eventTypePanel.add(ettlabel);

		eventTypeBox = new JComboBox(MidiConstants.eventTypeNames);
		eventTypeBox.setEnabled(false);
		eventTypeBox.setToolTipText("Show MIDI event type");
		ettgridCon.gridx = 1;
		ettgridCon.weightx = 1;
		ettgridCon.insets.left = 5;
		ettgridBag.setConstraints(eventTypeBox, ettgridCon);
		eventTypePanel.add(eventTypeBox);

	//	Track trackBox
		JLabel	trklabel = new JLabel("Track:");
		trklabel.setFont(Fonts.getSansSerifFont());
		ettgridCon.gridx = 0;
		ettgridCon.gridy = 1;
		ettgridCon.weightx = 0;
		ettgridCon.insets.left = 0;
		ettgridCon.insets.top = 5;
		ettgridBag.setConstraints(trklabel, ettgridCon);
		eventTypePanel.add(trklabel);

		// Items come straight from the tracks vector, so an item's index is the track number that
		// is later selected from trackEvent.track.
		trackBox = new JComboBox(tracks);
		trackBox.setToolTipText("Select track to which this event belongs");
		ettgridCon.gridx = 1;
		ettgridCon.weightx = 1;
		ettgridCon.insets.left = 5;
		ettgridBag.setConstraints(trackBox, ettgridCon);
		eventTypePanel.add(trackBox);

	// OK & cancel buttons
		JPanel				buttonPanel = new JPanel();
		GridBagLayout		gbgridBag = new GridBagLayout();
		GridBagConstraints	gbgridCon = new GridBagConstraints();

		buttonPanel.setLayout(gbgridBag);

		okButton = new JButton("OK");
		okButton.setFont(Fonts.getSansSerifFont());
		okButton.addActionListener(this);
		gbgridCon.gridx = 0;
		gbgridCon.gridy = 0;
		gbgridCon.weightx = 1;
		gbgridCon.weighty = 1;
		gbgridCon.fill = GridBagConstraints.HORIZONTAL;
		gbgridCon.anchor = GridBagConstraints.NORTH;
		gbgridBag.setConstraints(okButton, gbgridCon);
		buttonPanel.add(okButton);

		cancelButton = new JButton("Cancel");
		cancelButton.setFont(Fonts.getSansSerifFont());
		cancelButton.addActionListener(this);
		// Escape is bound in the window-wide input map, so it cancels whichever control has focus,
		// not only the cancel button.
		cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
			KeyStroke.getKeyStroke("ESCAPE"), "pressed ESCAPE");
		cancelButton.getActionMap().put("pressed ESCAPE", escapeAction);
		gbgridCon.gridy = 1;
		gbgridCon.insets.top = 5;
		gbgridBag.setConstraints(cancelButton, gbgridCon);
		buttonPanel.add(cancelButton);

		JPanel				valuePanel = new JPanel();
		GridBagLayout		vpgridBag = new GridBagLayout();
		GridBagConstraints	vpgridCon = new GridBagConstraints();

		valuePanel.setLayout(vpgridBag);

	// Time
		JLabel	mtimeLabel = new JLabel("Time:");
		mtimeLabel.setFont(Fonts.getSansSerifFont());
		vpgridCon.gridx = 0;
		vpgridCon.gridy = 0;
		vpgridCon.anchor = GridBagConstraints.NORTHWEST;
		vpgridCon.fill = GridBagConstraints.HORIZONTAL;
		vpgridCon.weightx = 0;
		vpgridBag.setConstraints(mtimeLabel, vpgridCon);
		valuePanel.add(mtimeLabel);

		timeField = new TimePanel();
		// The handlers below tell the hours, minutes and millis fields of TimePanel apart by event
		// source.
		timeField.addActionListener((ActionListener)this);
		timeField.addFieldFocusListener((FocusListener)this);
		timeField.setToolTipText("Enter event time");
		vpgridCon.gridx = 1;
		vpgridCon.weightx = 1;
		vpgridCon.insets.left = 5;
		vpgridBag.setConstraints(timeField, vpgridCon);
		valuePanel.add(timeField);

	// Channel box
		JLabel	mchannelLabel = new JLabel("Channel:");
		mchannelLabel.setFont(Fonts.getSansSerifFont());
		vpgridCon.gridx = 2;
		vpgridCon.weightx = 0;
		vpgridCon.insets.left = 10;
		vpgridBag.setConstraints(mchannelLabel, vpgridCon);
		valuePanel.add(mchannelLabel);

		channelBox = new JComboBox(MidiConstants.channelNames);
		channelBox.setToolTipText(
					"Select channel to which this event will be sent");
		vpgridCon.gridx = 3;
		vpgridCon.weightx = 1;
		vpgridCon.insets.left = 5;
		vpgridBag.setConstraints(channelBox, vpgridCon);
		valuePanel.add(channelBox);

	// Tick
		JLabel	tickLabel = new JLabel("Tick:");
		tickLabel.setFont(Fonts.getSansSerifFont());
		vpgridCon.gridx = 0;
		vpgridCon.gridy = 1;
		vpgridCon.weightx = 0;
		vpgridCon.insets.left = 0;
		vpgridCon.insets.top = 5;
		vpgridCon.insets.bottom = 5;
		vpgridBag.setConstraints(tickLabel, vpgridCon);
		valuePanel.add(tickLabel);

		tickField = new JTextField("");
		tickField.setFont(Fonts.getSansSerifFont());
		tickField.addActionListener(this);
		tickField.addFocusListener(this);
		tickField.setToolTipText("Enter event tick");
		vpgridCon.gridx = 1;
		vpgridCon.weightx = 1;
		vpgridCon.insets.left = 5;
		vpgridBag.setConstraints(tickField, vpgridCon);
		valuePanel.add(tickField);

	//	Pan spinner
		JLabel	panLabel = new JLabel("Pan:");
		panLabel.setFont(Fonts.getSansSerifFont());
		vpgridCon.gridx = 2;
		vpgridCon.weightx = 0;
		vpgridCon.insets.left = 10;
		vpgridBag.setConstraints(panLabel, vpgridCon);
		valuePanel.add(panLabel);

		// Pan values span 0 to 127 in steps of 1, the range of a MIDI data byte; the spinner stays
		// at 0 unless the loaded event is a pan controller.
		panSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 127, 1));
		panSpinner.setToolTipText("Select pan value");
		vpgridCon.gridx = 3;
		vpgridCon.weightx = 1;
		vpgridCon.insets.left = 5;
		vpgridBag.setConstraints(panSpinner, vpgridCon);
		valuePanel.add(panSpinner);

		// The event type panel goes top left, the buttons top right and the value panel below;
		// gridcon settings carry over between calls, so each later call changes only what differs.
		gridcon.gridx = 0;
		gridcon.gridy = 0;
		gridcon.insets.top = 5;
		gridcon.insets.left = 5;
		gridcon.weightx = 1;
		gridcon.anchor = GridBagConstraints.NORTHWEST;
		gridcon.fill = GridBagConstraints.HORIZONTAL;
		gridbag.setConstraints(eventTypePanel, gridcon);
		this.getContentPane().add(eventTypePanel);

		gridcon.gridx = 1;
		gridcon.weightx = 0;
		gridcon.insets.right = 5;
		gridbag.setConstraints(buttonPanel, gridcon);
		this.getContentPane().add(buttonPanel);

		gridcon.gridx = 0;
		gridcon.gridy = 1;
		gridcon.weightx = 1;
		gridcon.insets.right = 0;
		gridbag.setConstraints(valuePanel, gridcon);
		this.getContentPane().add(valuePanel);

		// Installed only after every control exists, since the policy reads these fields on every
		// TAB press.
		setFocusTraversalPolicy(new FocusOrderPolicy2(this));

		// Uses the constructor argument before the field is assigned; trackEvent.track must be a
		// valid index into tracks, or setSelectedIndex throws IllegalArgumentException.
		trackBox.setSelectedIndex(trackEvent.track);

		this.trackEvent = trackEvent;
		this.timeScale = timeScale;
		this.atTrackStart = false;

		midiEvent = trackEvent.event;

		// With no MidiEvent the controls keep their defaults, such as a blank tick field and pan
		// 0.
		if (midiEvent != null) {

		/**********First set time**********/
			timeField.setSeconds(midiEvent.getTick() * timeScale);

		//	Set tick
			tickField.setText(Long.toString(midiEvent.getTick()));
			if (midiEvent.getTick() == 0)
				atTrackStart = true;

		/**********Now set eventTypeBox**********/
			sMsg = (ShortMessage)midiEvent.getMessage();
			// The ShortMessage cast just above throws ClassCastException for any other message
			// kind.
			status = midiEvent.getMessage().getStatus();
			// The high nibble is the command and the low nibble the channel: status 0xB3 gives
			// command 0xB0 here and channel index 3 below.
			command = status & 0xF0;
		// now loop through the statii; stops at the "Unknown" entry
			int ax;
			// Linear search that stops at the last index, so with no match ax ends on the Unknown
			// sentinel and the warning is shown; the dialog still opens.
			for (ax = 0; ax < statusCodes.size() - 1
					&& command != ((Integer)statusCodes.get(ax)).intValue(); ax++)
				;
			eventTypeBox.setSelectedIndex(ax);
			if (ax == statusCodes.size() - 1)
				JOptionPane.showMessageDialog(this,
					"This is an unknown MIDI event", "Warning",
				JOptionPane.WARNING_MESSAGE);

			// Only control change messages (0xB0) go on to fill channel and pan; for any other
			// command those controls keep their defaults.
			if (command != 0xB0) {

				pack();
				return;
			}

		/**********Now set channelBox**********/
			channelBox.setSelectedIndex(status & 0x0F);

		/**********Now set panSpinner**********/
			if (sMsg.getData1() != 0x0A) {
				// Data byte 1 is the controller number, and only 10 (0x0A) loads the pan value;
				// for other controllers the channel has already been set.
				pack();
				return;
			}

			panSpinner.setValue(new Integer(sMsg.getData2()));
		}

		pack();
	}

	/**
	 * Handles OK, Cancel and Enter in the time and tick fields; each Enter branch validates the
	 * field that fired and rewrites the other view of the position.
	 */
	public final void actionPerformed(ActionEvent ev) {
		Object	source = ev.getSource();

		if (source == okButton) {
			// OK rechecks every field before writing anything. A bad time field moves focus to the
			// tick field and a bad tick moves it to the hours field; the dialog stays open either
			// way.
			try {
				// Values go through Float.parseFloat and an int cast, which truncates: "59.9"
				// passes as 59, "-0.5" as 0, and "1e2" is read as 100.
				if ((int)Float.parseFloat(timeField.hoursField.getText()) < 0) {
					tickField.grabFocus();
					return;
				}
			} catch (NumberFormatException nfe) {
				tickField.grabFocus();
				return;
			}

			try {
				int x = (int)Float.parseFloat(timeField.minutesField.getText());
				if (x < 0 || x > 59) {
					tickField.grabFocus();
					return;
				}
			} catch (NumberFormatException nfe) {
				tickField.grabFocus();
				return;
			}

			try {
				int x = (int)Float.parseFloat(timeField.millisField.getText());
				if (x < 0 || x > 999) {
					tickField.grabFocus();
					return;
				}
			} catch (NumberFormatException nfe) {
				tickField.grabFocus();
				return;
			}

			long	tick;
			try {
				// Only the tick field decides the new position; the time fields are checked above
				// but not converted here, so a time never synced into the tick field is not
				// applied.
				tick = Long.parseLong(tickField.getText());
			} catch (NumberFormatException nfe) {
				timeField.hoursField.grabFocus();
				return;
			}
			if (tick < 0) {
				timeField.hoursField.grabFocus();
				return;
			}

			// The options are Yes then No, so choosing No returns index 1, which equals NO_OPTION
			// and aborts; closing the prompt returns CLOSED_OPTION (-1), and the edit goes ahead.
			if (atTrackStart && tick != 0) {
				Object[]	options = {"Yes", "No"};
				if (JOptionPane.showOptionDialog(this,
						"You are changing the time of a pan event at the start of the track.  Do you want to continue?",
						"Continue", JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE, null, options,
						options[1]) == JOptionPane.NO_OPTION)
					return;
			}

//	Now adjust MidiEvent
			trackEvent.event.setTick(tick);
			// Tick 960 at timeScale 0.0025 stores 2.4 seconds.
			trackEvent.time = tick * timeScale;

			ShortMessage	sMsg =
					(ShortMessage)trackEvent.event.getMessage();
			// Keeps the existing command nibble and puts the chosen channel in the low nibble:
			// 0xB3 with channel index 5 becomes 0xB5.
			int		statusByte = (sMsg.getStatus() & 0xf0) | channelBox.getSelectedIndex();
			// The controller number is carried over unchanged; only the value byte comes from the
			// spinner.
			int		datab1 = sMsg.getData1();
			int		datab2 = ((Integer)panSpinner.getValue()).intValue();

			try {
				sMsg.setMessage(statusByte, datab1, datab2);
			} catch (InvalidMidiDataException e) {
		}
			confirmed = true;
			this.dispose();
		}
		else if (source == cancelButton) {
			confirmed = false;
			this.dispose();
		}
		else if (source == timeField.hoursField) {
			// Enter in the hours field checks only that it is not negative before getSeconds reads
			// all three fields.
			try {
				if ((int)Float.parseFloat(timeField.hoursField.getText()) < 0) {
					tickField.grabFocus();
					return;
				}

				// 1.234 s at timeScale 0.01 is 123.4 ticks. The tick text gets
				// BeatSettings.round(ticks, 0) cast to long, while setSeconds gets the unrounded
				// ticks, so the time fields are rewritten from the value just read.
				double	ticks = timeField.getSeconds() / timeScale;

				tickField.setText(Long.toString((long)BeatSettings.round(ticks, 0)));
				timeField.setSeconds(ticks * timeScale);
			} catch (NumberFormatException nfe) {
				tickField.grabFocus();
			}
		}
		else if (source == timeField.minutesField) {
			try {
				// Same conversion as the hours branch, after checking that minutes lie in 0 to 59.
				int x = (int)Float.parseFloat(timeField.minutesField.getText());
				if (x < 0 || x > 59) {
					tickField.grabFocus();
					return;
				}

				double	ticks = timeField.getSeconds() / timeScale;

				tickField.setText(Long.toString((long)BeatSettings.round(ticks, 0)));
				timeField.setSeconds(ticks * timeScale);
			} catch (NumberFormatException nfe) {
				tickField.grabFocus();
			}
		}
		else if (source == timeField.millisField) {
			try {
				int x = (int)Float.parseFloat(timeField.millisField.getText());
				if (x < 0 || x > 999) {
					tickField.grabFocus();
					return;
				}

				double	ticks = timeField.getSeconds() / timeScale;

				tickField.setText(Long.toString((long)BeatSettings.round(ticks, 0)));
				timeField.setSeconds(ticks * timeScale);
			} catch (NumberFormatException nfe) {
				tickField.grabFocus();
			}
		}
		else if (source == tickField) {
			// A non-number or negative tick sends focus to the hours field; a valid one sets the
			// time, e.g. tick 200 at 0.005 shows 1.0 seconds.
			long	tick;
			try {
				tick = Long.parseLong(tickField.getText());
			} catch (NumberFormatException nfe) {
				timeField.hoursField.grabFocus();
				return;
			}
			if (tick < 0) {
				timeField.hoursField.grabFocus();
				return;
			}

			timeField.setSeconds((double)tick * timeScale);
		}
	}

	/**
	 * Leaving a field runs the same checks as Enter, but reports failures in a message box and
	 * restores the field. For a time field, if either of the other two is out of range or
	 * unparsable, the handler returns silently and leaves every field as typed.
	 */
	public final void focusLost(FocusEvent ev) {
		Object	source = ev.getSource();

		if (source == timeField.hoursField) {
			// Only check this field while the other time fields are valid
			try {
				int x = (int)Float.parseFloat(timeField.minutesField.getText());
				if (x < 0 || x > 59)
					return;
				x = (int)Float.parseFloat(timeField.millisField.getText());
				if (x < 0 || x > 999)
					return;
			} catch (NumberFormatException nfe) {
				return;
			}

			try {
				// A negative hour shows a message, the time fields are restored from the current
				// tick text, and focus goes back to hours.
				if ((int)Float.parseFloat(timeField.hoursField.getText()) < 0)
				{
					JOptionPane.showMessageDialog(this,
								"Please enter a number greater than "+
								" 0",
								"Error", JOptionPane.ERROR_MESSAGE);
					timeField.setSeconds((double)Long.parseLong
												(tickField.getText())
												* timeScale);
					timeField.hoursField.grabFocus();
				}
				else {
					double	ticks = timeField.getSeconds() / (double)timeScale;
					tickField.setText(Long.toString((long)BeatSettings.round(ticks, 0)));
					timeField.setSeconds(ticks * timeScale);
				}
			} catch (NumberFormatException nfe) {
				JOptionPane.showMessageDialog(this,
							"Please enter a valid number",
							"Error", JOptionPane.ERROR_MESSAGE);
				timeField.setSeconds((double)Long.parseLong
											(tickField.getText())
											* timeScale);
				timeField.hoursField.grabFocus();
			}
		}
		else if (source == timeField.minutesField) {
			// Only check this field while the other time fields are valid
			try {
				if ((int)Float.parseFloat(timeField.hoursField.getText()) < 0)
					return;
				int x = (int)Float.parseFloat(timeField.millisField.getText());
				if (x < 0 || x > 999)
					return;
			} catch (NumberFormatException nfe) {
				return;
			}

			try {
				int x = (int)Float.parseFloat(timeField.minutesField.getText());
				// Minutes outside 0 to 59, or text that is not a number, show a message, restore
				// the time fields from the tick text and refocus minutes.
				if (x < 0 || x > 59)
				{
					JOptionPane.showMessageDialog(this,
								"Please enter a number between 0 and 59",
								"Error", JOptionPane.ERROR_MESSAGE);
					timeField.setSeconds((double)Long.parseLong
												(tickField.getText())
												* timeScale);
					timeField.minutesField.grabFocus();
				}
				else {
					double	ticks = timeField.getSeconds() / (double)timeScale;
					tickField.setText(Long.toString((long)BeatSettings.round(ticks, 0)));
					timeField.setSeconds(ticks * timeScale);
				}
			} catch (NumberFormatException nfe) {
				JOptionPane.showMessageDialog(this,
							"Please enter a valid number",
							"Error", JOptionPane.ERROR_MESSAGE);
				timeField.setSeconds((double)Long.parseLong
											(tickField.getText())
											* timeScale);
				timeField.minutesField.grabFocus();
			}
		}
		else if (source == timeField.millisField) {
			// Only check this field while the other time fields are valid
			try {
				if ((int)Float.parseFloat(timeField.hoursField.getText()) < 0)
					return;
				int x = (int)Float.parseFloat(timeField.minutesField.getText());
				if (x < 0 || x > 59)
					return;
			} catch (NumberFormatException nfe) {
				return;
			}

			try {
				// Millis follow the same pattern with the range 0 to 999.
				int x = (int)Float.parseFloat(timeField.millisField.getText());
				if (x < 0 || x > 999)
				{
					JOptionPane.showMessageDialog(this,
								"Please enter a number between 0 and 999",
						"Error", JOptionPane.ERROR_MESSAGE);
					timeField.setSeconds((double)Long.parseLong
											(tickField.getText())
											* timeScale);
					timeField.millisField.grabFocus();
				}
				else {
					double	ticks = timeField.getSeconds() / (double)timeScale;
					tickField.setText(Long.toString((long)BeatSettings.round(ticks, 0)));
					timeField.setSeconds(ticks * timeScale);
				}
			} catch (NumberFormatException nfe) {
				JOptionPane.showMessageDialog(this,
							"Please enter a valid number",
							"Error", JOptionPane.ERROR_MESSAGE);
				timeField.setSeconds((double)Long.parseLong
											(tickField.getText())
											* timeScale);
				timeField.millisField.grabFocus();
			}
		}
		else if (source == tickField) {
			long	tick;

			try {
				// A bad tick is replaced from the time fields by truncating rather than rounding:
				// 1.238 s at 0.01 is 123.8, which becomes 123, not 124.
				tick = Long.parseLong(tickField.getText());
			} catch (NumberFormatException nfe) {
				JOptionPane.showMessageDialog(this,
							"Please enter a valid number",
							"Error", JOptionPane.ERROR_MESSAGE);
				tickField.setText(Long.toString((long)(timeField.getSeconds()
													/ timeScale)));
				tickField.grabFocus();
				return;
			}
			if(tick < 0) {
				JOptionPane.showMessageDialog(this,
							"Please enter a number " +
							"greater than or equal to 0",
							"Error", JOptionPane.ERROR_MESSAGE);
				tickField.setText(Long.toString((long)(timeField.getSeconds()
													/ timeScale)));
				tickField.grabFocus();
				return;
			}
			timeField.setSeconds((double)tick * timeScale);
		}
	}

	/**
	 * Required by FocusListener; gaining focus triggers no checks.
	 */
	public final void focusGained(FocusEvent ev) {

	}
}
