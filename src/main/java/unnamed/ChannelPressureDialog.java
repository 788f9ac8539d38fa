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
 * Edits one channel pressure event: track, tick or time, channel and pressure. OK writes the
 * values back into the event, and confirmed tells the caller whether that happened.
 */
public final class ChannelPressureDialog
	extends JDialog
	implements ActionListener, FocusListener {

	private JComboBox eventTypeBox;
	JComboBox trackBox;
	TimePanel timeField;
	JTextField tickField;
	JComboBox channelBox;
	JSpinner pressureSpinner;
	JButton okButton;
	JButton cancelButton;
	private TrackEvent event;
	boolean confirmed;
	private double tickScale;
	private boolean atTrackStart;
	private Vector statusCodes;
	private Vector statusLabels;

	public ChannelPressureDialog(TrackEvent de, Vector vTracks, double scale) {
		super(CurvePoint.frame);
		setTitle("Channel Pressure");
		GridBagLayout gbl;
		GridBagConstraints gbc;
		getContentPane().setLayout(gbl = new GridBagLayout());
		gbc = new GridBagConstraints();

		//assemble the status codes...
		statusCodes = new Vector<Integer>(0);
		statusLabels = new Vector<String>(0);
		for (int c = 0; c < 7; c++) {
			statusCodes.add(new Integer(MidiConstants.eventTypes[c]));
			statusLabels.add(MidiConstants.eventTypeNames[c]);
		}
		for (int c = 0; c < 15; c++) {
			statusCodes.add(new Integer(MidiConstants.otherEventTypes[c]));
			statusLabels.add(MidiConstants.otherEventTypeNames[c]);
		}
		statusCodes.add(new Integer(0x00));//unknown messages
		statusLabels.add("Unknown");

		final JLabel eventTypeLabel, trackLabel;

		{//spanel section
			JPanel spanel;
			GridBagLayout sgbl;
			GridBagConstraints sgbc;
			spanel = new JPanel();
			spanel.setLayout(sgbl = new GridBagLayout());
			sgbc = new GridBagConstraints();

			spanel.add(eventTypeLabel = new JLabel("Event type:"));
			eventTypeLabel.setFont(Fonts.getSansSerifFont());
			sgbc.gridx = 0;
			sgbc.gridy = 0;
			sgbc.anchor = GridBagConstraints.NORTHWEST;
			sgbc.fill = GridBagConstraints.HORIZONTAL;
			sgbl.setConstraints(eventTypeLabel, sgbc);

			eventTypeBox = new JComboBox<String>(MidiConstants.eventTypeNames);
			// The event type is shown for reference only and cannot be changed.
			eventTypeBox.setEnabled(false);
			eventTypeBox.setToolTipText("Show MIDI event type");
			sgbc.gridx = 1;
			sgbc.weightx = 1;
			sgbc.insets.left = 5;
			sgbl.setConstraints(eventTypeBox, sgbc);
			spanel.add(eventTypeBox);

			spanel.add(trackLabel = new JLabel("Track:"));
			trackLabel.setFont(Fonts.getSansSerifFont());
			sgbc.gridx = 0;
			sgbc.gridy = 1;
			sgbc.weightx = 0;
			sgbc.insets.left = 0;
			sgbc.insets.top = 5;
			sgbl.setConstraints(trackLabel, sgbc);

			trackBox = new JComboBox<Object>(vTracks);
			trackBox.setToolTipText("Select track to which this event belongs");
			sgbc.gridx = 1;
			sgbc.weightx = 1;
			sgbc.insets.left = 5;
			sgbl.setConstraints(trackBox, sgbc);
			spanel.add(trackBox);

			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.insets.top = 5;
			gbc.insets.left = 5;
			gbc.weightx = 1;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbl.setConstraints(spanel, gbc);
			getContentPane().add(spanel);

		}//spanel section

		{//btnspanel section
			JPanel btnspanel;
			GridBagLayout gblbtns;
			GridBagConstraints gbcbtns;

			btnspanel = new JPanel();
			btnspanel.setLayout(gblbtns = new GridBagLayout());
			gbcbtns = new GridBagConstraints();

			btnspanel.add(okButton = new JButton("OK"));
			okButton.setFont(Fonts.getSansSerifFont());
			okButton.addActionListener(this);
			gbcbtns.gridx = 0;
			gbcbtns.gridy = 0;
			gbcbtns.weightx = 1;
			gbcbtns.weighty = 1;
			gbcbtns.fill = GridBagConstraints.HORIZONTAL;
			gbcbtns.anchor = GridBagConstraints.NORTH;
			gblbtns.setConstraints(okButton, gbcbtns);

			btnspanel.add(cancelButton = new JButton("Cancel"));
			cancelButton.setFont(Fonts.getSansSerifFont());
			cancelButton.addActionListener(this);
			// WHEN_IN_FOCUSED_WINDOW makes Escape work whichever field has focus.
			cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).
				put(KeyStroke.getKeyStroke("ESCAPE"), "pressed ESCAPE");
			cancelButton.getActionMap().put(
				"pressed ESCAPE", new CancelKeyAction(this));
			gbcbtns.gridy = 1;
			gbcbtns.insets.top = 5;
			gblbtns.setConstraints(cancelButton, gbcbtns);

			gbc.gridx = 1;
			gbc.weightx = 0;
			gbc.insets.right = 5;
			gbl.setConstraints(btnspanel, gbc);
			getContentPane().add(btnspanel);

		}//btnspanel section


		{//newpanel section
			JPanel newpanel;
			GridBagLayout ngbl;
			GridBagConstraints ngbc;
			newpanel = new JPanel();
			newpanel.setLayout(ngbl = new GridBagLayout());
			ngbc = new GridBagConstraints();


			final JLabel timeLabel;
			newpanel.add(timeLabel = new JLabel("Time:"));
			timeLabel.setFont(Fonts.getSansSerifFont());
			ngbc.gridx = 0;
			ngbc.gridy = 0;
			ngbc.anchor = GridBagConstraints.NORTHWEST;
			ngbc.fill = GridBagConstraints.HORIZONTAL;
			ngbc.weightx = 0;
			ngbl.setConstraints(timeLabel, ngbc);

			timeField = new TimePanel();
			timeField.addActionListener(this);
			timeField.addFieldFocusListener(this);
			timeField.setToolTipText("Enter event time");
			ngbc.gridx = 1;
			ngbc.weightx = 1;
			ngbc.insets.left = 5;
			ngbl.setConstraints(timeField, ngbc);
			newpanel.add(timeField);

			final JLabel channelLabel;
			newpanel.add(channelLabel = new JLabel("Channel:"));
			channelLabel.setFont(Fonts.getSansSerifFont());
			ngbc.gridx = 2;
			ngbc.weightx = 0;
			ngbc.insets.left = 10;
			ngbl.setConstraints(channelLabel, ngbc);

			channelBox = new JComboBox<Object>(MidiConstants.channelNames);
			channelBox.setToolTipText("Select channel to which event will be sent");
			ngbc.gridx = 3;
			ngbc.weightx = 1;
			ngbc.insets.left = 5;
			ngbl.setConstraints(channelBox, ngbc);
			newpanel.add(channelBox);

			final JLabel tickLabel;
			newpanel.add(tickLabel = new JLabel("Tick:"));
			tickLabel.setFont(Fonts.getSansSerifFont());
			ngbc.gridx = 0;
			ngbc.gridy = 1;
			ngbc.weightx = 0;
			ngbc.insets.left = 0;
			ngbc.insets.top = 5;
			ngbc.insets.bottom = 5;
			ngbl.setConstraints(tickLabel, ngbc);

			tickField = new JTextField("");
			tickField.setFont(Fonts.getSansSerifFont());
			tickField.addActionListener(this);
			tickField.addFocusListener(this);
			tickField.setToolTipText("Enter event tick");
			ngbc.gridx = 1;
			ngbc.weightx = 1;
			ngbc.insets.left = 5;
			ngbl.setConstraints(tickField, ngbc);
			newpanel.add(tickField);

			final JLabel pressureLabel;
			newpanel.add(pressureLabel = new JLabel("Pressure:"));
			pressureLabel.setFont(Fonts.getSansSerifFont());
			ngbc.gridx = 2;
			ngbc.weightx = 0;
			ngbc.insets.left = 10;
			ngbl.setConstraints(pressureLabel, ngbc);

			// The range 0 to 127 is the range of a MIDI data byte. The default is 64.
			pressureSpinner = new JSpinner(new SpinnerNumberModel(64, 0, 127, 1));
			pressureSpinner.setToolTipText("Choose channel pressure");
			ngbc.gridx = 3;
			ngbc.weightx = 1;
			ngbc.insets.left = 5;
			ngbl.setConstraints(pressureSpinner, ngbc);
			newpanel.add(pressureSpinner);


			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.weightx = 1;
			gbc.insets.right = 0;
			gbl.setConstraints(newpanel, gbc);
			getContentPane().add(newpanel);


		}//newpanel section

		this.setFocusTraversalPolicy(new ChannelPressureFocusPolicy(this));

		// The combo index is used as the track number, so vTracks must be listed in track order.
		trackBox.setSelectedIndex(de.track);
		event = de;

		// tickScale is seconds per tick, so time = tick * tickScale. For example, tick 960 at
		// 0.0005 gives 0.48 s.
		tickScale = scale;
		//now the fun part: populate the fields in the
		//dialog box...
		atTrackStart = false;
		final MidiEvent midiEvent;
		// With no MIDI event, the fields keep their defaults.
		if (de.event != null) {
			midiEvent = de.event;
			timeField.setSeconds(midiEvent.getTick() * tickScale);
			tickField.setText(Long.toString(midiEvent.getTick()));
			// Tick 0 is remembered so that OK can ask before moving the event away from the track
			// start.
			if (midiEvent.getTick() == 0)
				atTrackStart = true;

			final ShortMessage shortMessage = (ShortMessage)midiEvent.getMessage();
			final int statusVariable = (int)midiEvent.getMessage().getStatus();
			//find out what type of event this is...
			int c;
			//we actually skip the last element, which is actually
			//the "unknown" element
			int statusMask = statusVariable & 0xF0;
			// The loop never tests the last entry. If nothing matches, c ends on that last index,
			// which is Unknown.
			for (c = 0; c < statusCodes.size() - 1; c++) {
				if (statusMask == ((Integer)statusCodes.get(c)).intValue()) {
					break;
				}
			}
			eventTypeBox.setSelectedIndex(c);
			//display warning message, if necessary
			if (c == statusCodes.size() - 1) {
				JOptionPane.showMessageDialog(this,
					"This is an unknown MIDI event", "Warning",
					JOptionPane.WARNING_MESSAGE);
			}
			// For any other type, the channel and pressure fields are left at their defaults.
			if (statusMask != ShortMessage.CHANNEL_PRESSURE) {
				pack();
				return;
			}
			//get the channel
			channelBox.setSelectedIndex(statusVariable & 0x0F);
			//get the first data byte as the pressure
			pressureSpinner.setValue(new Integer(shortMessage.getData1()));

		}

		//all done...
		pack();

	}//end constructor


	public final void actionPerformed(
		ActionEvent ae) {
		final ShortMessage shortMessage;

		//ok button pressed
		if (ae.getSource() == okButton) {

			//this catches any hours number problems
			//remember: no negative numbers allowed!
			try {
				// Values are truncated to int, so "-0.5" becomes 0 and passes the check. Time
				// errors send focus to the tick field, tick errors send it to the hours field, and
				// nothing is written.
				if ((int)Float.parseFloat(timeField.hoursField.getText()) < 0) {
					tickField.grabFocus();
					return;
				}
			} catch (NumberFormatException nfe) {
				tickField.grabFocus();
				return;
			}
			//does the same, but for minutes
			try {
				if ((int)Float.parseFloat(timeField.minutesField.getText()) < 0 ||
					(int)Float.parseFloat(timeField.minutesField.getText()) > 59) {
					tickField.grabFocus();
					return;
				}
			} catch (NumberFormatException nfe) {
				tickField.grabFocus();
				return;
			}
			//and again for milliseconds
			try {
				if ((int)Float.parseFloat(timeField.millisField.getText()) < 0 ||
					(int)Float.parseFloat(timeField.millisField.getText()) > 999) {
					tickField.grabFocus();
					return;
				}
			} catch (NumberFormatException nfe) {
				tickField.grabFocus();
				return;
			}
			//ok, all the time fields are numbers in range
			//try parsing the tick field
			long tmplong;
			try {
				tmplong = Long.parseLong(tickField.getText());
			} catch (NumberFormatException nfe) {
				timeField.hoursField.grabFocus();
				return;
			}
			if (tmplong < 0) {
				timeField.hoursField.grabFocus();
				return;
			}
			//check if we're at the start of the track,
			//and the new time is other than 0
			if (atTrackStart && tmplong != 0) {
				Object[] options = {"Yes", "No"};
				int use = JOptionPane.showOptionDialog(this,
					"You are changing the time of a channel pressure event at the start of the track.  " +
					"Do you want to continue?",
					"Continue",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE,
					null, options, options[1]);
				// Closing the option dialog returns CLOSED_OPTION, not NO_OPTION, so the edit goes
				// ahead.
				if (use == JOptionPane.NO_OPTION) {
					return;
				}
			}
			//time values are ok...
			//set the tick and the time
			event.event.setTick(tmplong);
			event.time = tmplong * tickScale;
			//set the message
			shortMessage = (ShortMessage)event.event.getMessage();
			// Keeps the message's command nibble and puts the selected channel (0 to 15) in the
			// low nibble.
			int status = (shortMessage.getStatus() & 0xf0) | channelBox.getSelectedIndex();
			//note that we sneak in channel pressure event alteration code here
			int tmpint = ((Integer)pressureSpinner.getValue()).intValue();
			try {
				// Channel pressure has one data byte, so the second is 0. If setMessage throws,
				// the message keeps its old content, but the dialog still confirms and closes.
				shortMessage.setMessage(status, tmpint, 0);
			} catch (InvalidMidiDataException imd) {
				//if our value isn't valid then don't set
			}
			//all done! report we've done so
			confirmed = true;
			// confirmed is set before dispose, so a caller reading it once the dialog closes sees
			// true.
			dispose();

		}///end if ok button pressed

		//bail if they click Cancel
		else if (ae.getSource() == cancelButton) {
			//cancel button
			confirmed = false;
			dispose();

		}///end if cancel button pressed

		// now the time indicators...
		// if hours, then minutes, milliseconds or tick changed..
		else if (ae.getSource() == timeField.hoursField) {
			// The tick field gets the rounded tick. The time field is reset from the unrounded
			// value, so it is not snapped: 1.0003 s at 0.0005 is 2000.6 ticks, and the time stays
			// 1.0003 s.
			try {
				//if we enter a negative number
				if ((int)Float.parseFloat(timeField.hoursField.getText()) < 0) {
					tickField.grabFocus();
					return;
				}
				//all's good
				double time = timeField.getSeconds() / tickScale;
				tickField.setText(Long.toString((long)BeatSettings.round(time, 0)));
				timeField.setSeconds(time * tickScale);
			} catch (NumberFormatException nfe) {
				tickField.grabFocus();
				return;
			}
		} //if minutes, then hours, milliseconds or tick changed
		else if (ae.getSource() == timeField.minutesField) {
			try {
				//if we enter a negative number
				//or an invalid minute we complain
				if ((int)Float.parseFloat(timeField.minutesField.getText()) < 0 ||
					(int)Float.parseFloat(timeField.minutesField.getText()) > 59) {
					tickField.grabFocus();
					return;
				}
				//all's good
				double time = timeField.getSeconds() / tickScale;
				tickField.setText(Long.toString((long)BeatSettings.round(time, 0)));
				timeField.setSeconds(time * tickScale);
			} catch (NumberFormatException nfe) {
				tickField.grabFocus();
				return;
			}
		}
		else if (ae.getSource() == timeField.millisField) {
			try {
				//if we enter a negative number
				//or an invalid millisecond number, then we warn
				if ((int)Float.parseFloat(timeField.millisField.getText()) < 0 ||
					(int)Float.parseFloat(timeField.millisField.getText()) > 999) {
					tickField.grabFocus();
					return;
				}
				//all's good
				double time = timeField.getSeconds() / tickScale;
				tickField.setText(Long.toString((long)BeatSettings.round(time, 0)));
				timeField.setSeconds(time * tickScale);
			} catch (NumberFormatException nfe) {
				tickField.grabFocus();
				return;
			}
		}
		else if (ae.getSource() == tickField) {
			//if we enter a negative tick, then we complain
			long tmplong;
			// Only the time display changes. The tick text stays as typed.
			try {
				tmplong = Long.parseLong(tickField.getText());
			} catch (NumberFormatException nfe) {
				//if we entered a non-numerical value, then complain
				timeField.hoursField.grabFocus();
				return;
			}
			if (tmplong < 0) {
				//the number is less than 0, so complain
				timeField.hoursField.grabFocus();
				return;
			}
			//time okay, so set the time
			timeField.setSeconds((double)tmplong * tickScale);
		}
	}//end actionPerformed()

	public final void focusGained(FocusEvent fe) {
	}

	/**
	 * Each time field is checked only when the other two are in range; otherwise this returns
	 * silently. On an error it shows a message, restores the time from the tick field, and
	 * refocuses the bad field.
	 */
	public final void focusLost(FocusEvent fe) {
		//if the hours field is set, and the minutes
		//and millisecond fields aren't out of range, allow
		if (fe.getSource() == timeField.hoursField) {
			try {
				int tmpint = (int)Float.parseFloat(timeField.minutesField.getText());
				if (tmpint < 0 || tmpint > 59) return;
				tmpint = (int)Float.parseFloat(timeField.millisField.getText());
				if (tmpint < 0 || tmpint > 999) return;
			} catch (NumberFormatException nfe) {
				return;
			}
			//so far, so good...we're not out of range...
			try {
				if ((int)Float.parseFloat(timeField.hoursField.getText()) < 0) {
					JOptionPane.showMessageDialog(ChannelPressureDialog.this,
						"Please enter a number greater than 0",
						"Error",
						JOptionPane.ERROR_MESSAGE);
					timeField.setSeconds(Long.parseLong(tickField.getText()) * tickScale);
					timeField.hoursField.grabFocus();
					return;
				}
				double time = timeField.getSeconds() / tickScale;
				tickField.setText(Long.toString((long)BeatSettings.round(time, 0)));
				timeField.setSeconds(time * tickScale);
			} catch (NumberFormatException nfe) {
				JOptionPane.showMessageDialog(ChannelPressureDialog.this,
					"Please enter a valid number",
					"Error",
					JOptionPane.ERROR_MESSAGE);
				timeField.setSeconds(Long.parseLong(tickField.getText()) * tickScale);
				timeField.hoursField.grabFocus();
				return;
			}

		}
		else if (fe.getSource() == timeField.minutesField) {
			try {
				int tmpint = (int)Float.parseFloat(timeField.hoursField.getText());
				if (tmpint < 0) return;
				tmpint = (int)Float.parseFloat(timeField.millisField.getText());
				if (tmpint < 0 || tmpint > 999) return;
			} catch (NumberFormatException nfe) {
				return;
			}
			//so far, so good...we're not out of range...
			try {
				//if we enter a negative number
				//or an invalid minute number, then we complain
				if ((int)Float.parseFloat(timeField.minutesField.getText()) < 0 ||
					(int)Float.parseFloat(timeField.minutesField.getText()) > 59) {
					JOptionPane.showMessageDialog(ChannelPressureDialog.this,
						"Please enter a number between 0 and 59",
						"Error",
						JOptionPane.ERROR_MESSAGE);
					timeField.setSeconds(Long.parseLong(tickField.getText()) * tickScale);
					timeField.minutesField.grabFocus();
					return;
				}
				double time = timeField.getSeconds() / tickScale;
				tickField.setText(Long.toString((long)BeatSettings.round(time, 0)));
				timeField.setSeconds(time * tickScale);
			} catch (NumberFormatException nfe) {
				JOptionPane.showMessageDialog(ChannelPressureDialog.this,
					"Please enter a valid number",
					"Error",
					JOptionPane.ERROR_MESSAGE);
				timeField.setSeconds(Long.parseLong(tickField.getText()) * tickScale);
				timeField.minutesField.grabFocus();
				return;
			}
		}
		else if (fe.getSource() == timeField.millisField) {
			try {
				int tmpint = (int)Float.parseFloat(timeField.hoursField.getText());
				if (tmpint < 0) return;
				tmpint = (int)Float.parseFloat(timeField.minutesField.getText());
				if (tmpint < 0 || tmpint > 59) return;
			} catch (NumberFormatException nfe) {
				return;
			}
			//so far, so good...we're not out of range...
			//now check for busted number
			try {
				//if we enter a negative number
				//or an invalid millisecond number, then we complain
				if ((int)Float.parseFloat(timeField.millisField.getText()) < 0 ||
					(int)Float.parseFloat(timeField.millisField.getText()) > 999) {
					JOptionPane.showMessageDialog(ChannelPressureDialog.this,
						"Please enter a number between 0 and 999",
						"Error",
						JOptionPane.ERROR_MESSAGE);
					timeField.setSeconds(Long.parseLong(tickField.getText()) * tickScale);
					timeField.millisField.grabFocus();
					return;
				}
				//all's good
				double time = timeField.getSeconds() / tickScale;
				tickField.setText(Long.toString((long)BeatSettings.round(time, 0)));
				timeField.setSeconds(time * tickScale);
			} catch (NumberFormatException nfe) {
				JOptionPane.showMessageDialog(ChannelPressureDialog.this,
					"Please enter a valid number",
					"Error",
					JOptionPane.ERROR_MESSAGE);
				timeField.setSeconds(Long.parseLong(tickField.getText()) * tickScale);
				timeField.millisField.grabFocus();
				return;
			}
		}
		else if (fe.getSource() == tickField) {
			//if we enter a negative tick, then we complain
			long tmplong;
			try {
				tmplong = Long.parseLong(tickField.getText());
			} catch (NumberFormatException nfe) {
				//if we entered a non-numerical value, then complain
				JOptionPane.showMessageDialog(ChannelPressureDialog.this,
					"Please enter a valid number",
					"Error",
					JOptionPane.ERROR_MESSAGE);
				// This reset truncates seconds divided by scale, while the time-field paths round.
				// For example, 2000.6 ticks becomes 2000 here.
				tickField.setText(Long.toString((long)(timeField.getSeconds() / tickScale)));
				tickField.grabFocus();
				return;
			}
			if (tmplong < 0) {
				//the number is less than 0, so complain
				JOptionPane.showMessageDialog(ChannelPressureDialog.this,
					"Please enter a number greater than or equal to 0",
					"Error",
					JOptionPane.ERROR_MESSAGE);
				tickField.setText(Long.toString((long)(timeField.getSeconds() / tickScale)));
				tickField.grabFocus();
				return;
			}
			//all's good
			//set the new time. it will set the tick to
			//the appropriate value anyway
			timeField.setSeconds((double)tmplong * tickScale);
		}

	}//end focusLost()


}///end ChannelPressureDialog class
