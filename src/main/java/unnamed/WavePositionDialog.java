/*
 * Lets the user type a new start and end time for one wave block, and moves the block when OK is
 * pressed. Both times are TimePanel fields with hours, minutes and milliseconds parts. Each part
 * reports to actionPerformed on Enter and to focusLost when focus leaves it. Editing one time
 * shifts the other by the same amount, using lastStart and lastEnd as the last accepted pair, so
 * the block's length in the fields stays the same. OK checks all six parts again, registers a
 * WaveMoveEdit with the undo manager, then moves the block by its start time; Cancel and Escape
 * only close the dialog, with confirmed false.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * Allows the user to change the position of a wave block numerically.
 * @see Track2
 * @see TrackView
 */
public final class WavePositionDialog extends JDialog implements ActionListener, FocusListener {

	/**
	 * Starts from the waveform's selection start, and its value alone decides how far the block
	 * moves on OK.
	 */
	private TimePanel startField;
	/**
	 * Starts from the selection end. It is kept in step with the start field and checked on OK,
	 * but is not used for the move itself.
	 */
	private TimePanel endField;
	/**
	 * Holds the last start and end values a handler accepted, used to measure how far one field
	 * moved so the other can follow. Both are refreshed after every shift, so handling the same
	 * change twice gives a zero delta.
	 */
	private double lastStart;
	private double lastEnd;
	private JButton okButton;
	private JButton cancelButton;

	/**
	 * True only if the new position is confirmed.
	 */
	public boolean confirmed;

	/**
	 * The block moved on OK, and the only block recorded in the undo edit.
	 */
	private TrackView waveBlock;
	/**
	 * Passed to the undo edit so it can swap waveforms when restoring.
	 */
	private Track2 state;

	/**
	 * Constructs the wave position dialog.
	 * @param waveBlock the wave to move
	 * @param waveFile the corresponding waveform file
	 * @param state the track list
	 */
	public WavePositionDialog(TrackView waveBlock, WaveformFile2 waveFile, Track2 state) {

		// The dialog is owned by the application frame held in CurvePoint.
		super(CurvePoint.frame);

		//Create the listeners

		CancelAction13 escapeAction = new CancelAction13(this);

		setTitle("Wave Position (mm:ss.ms)");

		this.waveBlock = waveBlock;
		confirmed = false;

		//Create the layout manager and constraints

		GridBagLayout layout = new GridBagLayout();
		// One constraints object is reused for all six components, so insets set on it carry over
		// to later components unless reset.
		GridBagConstraints constraints = new GridBagConstraints();

		getContentPane().setLayout(layout);

		//Create the labels and text fields

		JLabel startLabel = new JLabel("Start: ");
		startLabel.setFont(Fonts.getSansSerifFont());
		// Labels go in column 0, time panels in column 1 and buttons in column 2. Row 0 holds the
		// start time and OK, row 1 the end time and Cancel.
		constraints.gridx = 0;
		constraints.gridy = 0;
		// A weight of 1 on every cell spreads any extra space over all rows and columns.
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.insets.left = 5;
		constraints.insets.top = 5;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		layout.setConstraints(startLabel, constraints);
		getContentPane().add(startLabel);

		startField = new TimePanel();
		startField.setSeconds(waveFile.selectionStart);
		startField.setToolTipText("Start time of wave block");
		// Each part gets both listeners: Enter is handled by actionPerformed, and leaving the part
		// by focusLost.
		startField.hoursField.addActionListener(this);
		startField.minutesField.addActionListener(this);
		startField.millisField.addActionListener(this);
		startField.hoursField.addFocusListener(this);
		startField.minutesField.addFocusListener(this);
		startField.millisField.addFocusListener(this);
		constraints.gridx = 1;
		layout.setConstraints(startField, constraints);
		getContentPane().add(startField);

		JLabel endLabel = new JLabel("End: ");
		endLabel.setFont(Fonts.getSansSerifFont());
		constraints.gridx = 0;
		constraints.gridy = 1;
		// This bottom inset gives the second row a gap below it, and stays in effect for later
		// components until changed.
		constraints.insets.bottom = 5;
		layout.setConstraints(endLabel, constraints);
		getContentPane().add(endLabel);

		endField = new TimePanel();
		endField.setSeconds(waveFile.selectionEnd);
		endField.setToolTipText("End time of wave block");
		endField.hoursField.addActionListener(this);
		endField.minutesField.addActionListener(this);
		endField.millisField.addActionListener(this);
		endField.hoursField.addFocusListener(this);
		endField.minutesField.addFocusListener(this);
		endField.millisField.addFocusListener(this);
		constraints.gridx = 1;
		layout.setConstraints(endField, constraints);
		getContentPane().add(endField);

		//Create the buttons

		okButton = new JButton("OK");
		okButton.setFont(Fonts.getSansSerifFont());
		okButton.addActionListener(this);
		constraints.gridx = 2;
		constraints.gridy = 0;
		constraints.insets.right = 5;
		// Reset so OK in row 0 gets no bottom gap, while the right inset of 5 now also applies to
		// Cancel.
		constraints.insets.bottom = 0;
		layout.setConstraints(okButton, constraints);
		getContentPane().add(okButton);

		cancelButton = new JButton("Cancel");
		cancelButton.setFont(Fonts.getSansSerifFont());
		cancelButton.addActionListener(this);
		// Escape is bound for the whole window through Cancel's input map. It runs CancelAction13,
		// which clears confirmed and disposes the dialog, with the same result as clicking Cancel.
		cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "pressed ESCAPE");
		cancelButton.getActionMap().put("pressed ESCAPE", escapeAction);
		constraints.gridy = 1;
		constraints.insets.bottom = 5;
		layout.setConstraints(cancelButton, constraints);
		getContentPane().add(cancelButton);

		this.state = state;

		// The first pair is read back from the panels after setSeconds, so the first delta is
		// measured from what is shown.
		lastStart = startField.getSeconds();
		lastEnd = endField.getSeconds();

		pack();

	}

	/**
	 * Handles action events on the fields and the buttons.
	 */
	public final void actionPerformed(ActionEvent e) {

		/**
		 * Event is bound to the OK button.
		 */
		if(e.getSource() == okButton) {

			//Verify the input

			try {
				// Each part is parsed as a float and truncated, so 1.9 counts as 1. Hours must
				// only be non-negative, minutes must lie from 0 to 59 and milliseconds from 0 to
				// 999.
				if((int)Float.parseFloat(startField.hoursField.getText()) < 0) {
					// Any bad part keeps the dialog open. If the bad part has focus, moving focus
					// to OK takes it off that part, so its focusLost handler can show the error
					// and restore the last value.
					okButton.grabFocus();
					return;
				}
			}
			catch(NumberFormatException nfe) {
				okButton.grabFocus();
				return;
			}

			try {
				int minutes = (int)Float.parseFloat(startField.minutesField.getText());
				if(minutes < 0 || minutes > 59) {
					okButton.grabFocus();
					return;
				}
			}
			catch(NumberFormatException nfe) {
				okButton.grabFocus();
				return;
			}

			try {
				int millis = (int)Float.parseFloat(startField.millisField.getText());
				if(millis < 0 || millis > 999) {
					okButton.grabFocus();
					return;
				}
			}
			catch(NumberFormatException nfe) {
				okButton.grabFocus();
				return;
			}

			try {
				if((int)Float.parseFloat(endField.hoursField.getText()) < 0) {
					okButton.grabFocus();
					return;
				}
			}
			catch(NumberFormatException nfe) {
				okButton.grabFocus();
				return;
			}

			try {
				int minutes = (int)Float.parseFloat(endField.minutesField.getText());
				if(minutes < 0 || minutes > 59) {
					okButton.grabFocus();
					return;
				}
			}
			catch(NumberFormatException nfe) {
				okButton.grabFocus();
				return;
			}

			try {
				int millis = (int)Float.parseFloat(endField.millisField.getText());
				if(millis < 0 || millis > 999) {
					okButton.grabFocus();
					return;
				}
			}
			catch(NumberFormatException nfe) {
				okButton.grabFocus();
				return;
			}

			//Record the edit

			WaveMoveEdit edit = new WaveMoveEdit();
			edit.addBlock(waveBlock);
			edit.setState(state);
			// The edit is registered before the block moves, holding the block and track list. The
			// move then shifts the block's start time by the requested start minus the current
			// selection start: start time 5, selection start 8 and a field value of 10 give a new
			// start time of 7.
			CurvePoint.undoManager.storeUndo(new Object[]{ edit }, "Undo Move Wave", CurvePoint.currentView, null);

			//Move the wave block

			waveBlock.setStartTime(waveBlock.getStartTime() + startField.getSeconds() - waveBlock.getSelectionStart());
			waveBlock.startRedraw();

			//Dispose of the dialog

			confirmed = true;
			// confirmed is set to true just before the dialog closes.
			dispose();

			return;

		}

		/**
		 * Event is bound to the Cancel button.
		 */
		if(e.getSource() == cancelButton) {
			// Same result as the Escape binding.
			confirmed = false;
			dispose();
			return;
		}

		/**
		 * Event is bound to the start field.
		 */
		if(e.getSource() == startField.hoursField) {

			//Verify the input

			try {
				// Enter in a part checks only that part; the other two are checked when they lose
				// focus or when OK is pressed.
				if((int)Float.parseFloat(startField.hoursField.getText()) < 0) {
					okButton.grabFocus();
					return;
				}
			}
			catch(NumberFormatException nfe) {
				okButton.grabFocus();
				return;
			}

			// Shifts the end by how far the start changed since the last accepted value. With
			// start 10 s changed to 12 s and end 15 s, the end moves to 17 s and the 5 s length is
			// kept. Both last values are then refreshed.
			endField.setSeconds(endField.getSeconds() + startField.getSeconds() - lastStart);
			lastStart = startField.getSeconds();
			lastEnd = endField.getSeconds();

			return;

		}

		if(e.getSource() == startField.minutesField) {

			//Verify the input

			try {
				int minutes = (int)Float.parseFloat(startField.minutesField.getText());
				if(minutes < 0 || minutes > 59) {
					okButton.grabFocus();
					return;
				}
			}
			catch(NumberFormatException nfe) {
				okButton.grabFocus();
				return;
			}

			endField.setSeconds(endField.getSeconds() + startField.getSeconds() - lastStart);
			lastStart = startField.getSeconds();
			lastEnd = endField.getSeconds();

			return;

		}

		if(e.getSource() == startField.millisField) {

			//Verify the input

			try {
				int millis = (int)Float.parseFloat(startField.millisField.getText());
				if(millis < 0 || millis > 999) {
					okButton.grabFocus();
					return;
				}
			}
			catch(NumberFormatException nfe) {
				okButton.grabFocus();
				return;
			}

			endField.setSeconds(endField.getSeconds() + startField.getSeconds() - lastStart);
			lastStart = startField.getSeconds();
			lastEnd = endField.getSeconds();

			return;

		}

		/**
		 * Event is bound to the end field.
		 */
		if(e.getSource() == endField.hoursField) {

			//Verify the input

			try {
				if((int)Float.parseFloat(endField.hoursField.getText()) < 0) {
					okButton.grabFocus();
					return;
				}
			}
			catch(NumberFormatException nfe) {
				okButton.grabFocus();
				return;
			}

			// The mirror case: the start follows the end. With end 15 s changed to 20 s and start
			// 10 s, the start moves to 15 s.
			startField.setSeconds(startField.getSeconds() + endField.getSeconds() - lastEnd);
			lastStart = startField.getSeconds();
			lastEnd = endField.getSeconds();

			return;

		}

		if(e.getSource() == endField.minutesField) {

			//Verify the input

			try {
				int minutes = (int)Float.parseFloat(endField.minutesField.getText());
				if(minutes < 0 || minutes > 59) {
					okButton.grabFocus();
					return;
				}
			}
			catch(NumberFormatException nfe) {
				okButton.grabFocus();
				return;
			}

			startField.setSeconds(startField.getSeconds() + endField.getSeconds() - lastEnd);
			lastStart = startField.getSeconds();
			lastEnd = endField.getSeconds();

			return;

		}

		// An event from any source not matched above falls through and is ignored.
		if(e.getSource() == endField.millisField) {

			//Verify the input

			try {
				int millis = (int)Float.parseFloat(endField.millisField.getText());
				if(millis < 0 || millis > 999) {
					okButton.grabFocus();
					return;
				}
			}
			catch(NumberFormatException nfe) {
				okButton.grabFocus();
				return;
			}

			startField.setSeconds(startField.getSeconds() + endField.getSeconds() - lastEnd);
			lastStart = startField.getSeconds();
			lastEnd = endField.getSeconds();

			return;

		}

	}

	/**
	 * Stub.
	 */
	public final void focusGained(FocusEvent e) {}

	/**
	 * Handles focus events on the fields.
	 */
	public final void focusLost(FocusEvent e) {

		/**
		 * Event is bound to the start field.
		 */
		if(e.getSource() == startField.hoursField) {

			//Verify the input

			try {
				// Leaving a part first checks its two sibling parts and returns silently if either
				// is bad. The report is left to that sibling's own handler, so a bad sibling
				// causes no message or shift here.
				int minutes = (int)Float.parseFloat(startField.minutesField.getText());
				if(minutes < 0 || minutes > 59) {
					return;
				}
			}
			catch(NumberFormatException nfe) {
				return;
			}

			try {
				int millis = (int)Float.parseFloat(startField.millisField.getText());
				if(millis < 0 || millis > 999) {
					return;
				}
			}
			catch(NumberFormatException nfe) {
				return;
			}

			try {
				// Only now is the part itself judged. On failure the whole panel is reset to the
				// last accepted time and focus goes back to this part.
				if((int)Float.parseFloat(startField.hoursField.getText()) < 0) {
					JOptionPane.showMessageDialog(this, "Please enter a number greater than 0", "Error", JOptionPane.ERROR_MESSAGE);
					startField.setSeconds(lastStart);
					startField.hoursField.grabFocus();
					return;
				}
				// Same shift as in actionPerformed. After Enter has already handled the change
				// there, the delta here is zero, so the end does not move twice.
				endField.setSeconds(endField.getSeconds() + startField.getSeconds() - lastStart);
				lastStart = startField.getSeconds();
				lastEnd = endField.getSeconds();
			}
			catch(NumberFormatException nfe) {
				// Text that is not a number gets its own message but the same reset and refocus.
				JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
				startField.setSeconds(lastStart);
				startField.hoursField.grabFocus();
				return;
			}

			return;

		}

		if(e.getSource() == startField.minutesField) {

			//Verify the input

			try {
				if((int)Float.parseFloat(startField.hoursField.getText()) < 0) {
					return;
				}
			}
			catch(NumberFormatException nfe) {
				return;
			}

			try {
				int millis = (int)Float.parseFloat(startField.millisField.getText());
				if(millis < 0 || millis > 999) {
					return;
				}
			}
			catch(NumberFormatException nfe) {
				return;
			}

			try {
				int minutes = (int)Float.parseFloat(startField.minutesField.getText());
				if(minutes < 0 || minutes > 59) {
					JOptionPane.showMessageDialog(this, "Please enter a number between 0 and 59", "Error", JOptionPane.ERROR_MESSAGE);
					startField.setSeconds(lastStart);
					startField.minutesField.grabFocus();
					return;
				}
				endField.setSeconds(endField.getSeconds() + startField.getSeconds() - lastStart);
				lastStart = startField.getSeconds();
				lastEnd = endField.getSeconds();
			}
			catch(NumberFormatException nfe) {
				JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
				startField.setSeconds(lastStart);
				startField.minutesField.grabFocus();
				return;
			}

			return;

		}

		if(e.getSource() == startField.millisField) {

			//Verify the input

			try {
				if((int)Float.parseFloat(startField.hoursField.getText()) < 0) {
					return;
				}
			}
			catch(NumberFormatException nfe) {
				return;
			}

			try {
				int minutes = (int)Float.parseFloat(startField.minutesField.getText());
				if(minutes < 0 || minutes > 59) {
					return;
				}
			}
			catch(NumberFormatException nfe) {
				return;
			}

			try {
				int millis = (int)Float.parseFloat(startField.millisField.getText());
				if(millis < 0 || millis > 999) {
					JOptionPane.showMessageDialog(this, "Please enter a number between 0 and 999", "Error", JOptionPane.ERROR_MESSAGE);
					startField.setSeconds(lastStart);
					startField.millisField.grabFocus();
					return;
				}
				endField.setSeconds(endField.getSeconds() + startField.getSeconds() - lastStart);
				lastStart = startField.getSeconds();
				lastEnd = endField.getSeconds();
			}
			catch(NumberFormatException nfe) {
				JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
				startField.setSeconds(lastStart);
				startField.millisField.grabFocus();
				return;
			}

			return;

		}

		/**
		 * Event is bound to the end field.
		 */
		if(e.getSource() == endField.hoursField) {

			//Verify the input

			try {
				// The end-field handlers repeat the start-field pattern with the roles swapped,
				// and parse a part twice inside one condition.
				if((int)Float.parseFloat(endField.minutesField.getText()) < 0 || (int)Float.parseFloat(endField.minutesField.getText()) > 59) {
					return;
				}
			}
			catch(NumberFormatException nfe) {
				return;
			}

			try {
				if((int)Float.parseFloat(endField.millisField.getText()) < 0 || (int)Float.parseFloat(endField.millisField.getText()) > 999) {
					return;
				}
			}
			catch(NumberFormatException nfe) {
				return;
			}

			try {
				if((int)Float.parseFloat(endField.hoursField.getText()) < 0) {
					JOptionPane.showMessageDialog(this, "Please enter a number greater than 0", "Error", JOptionPane.ERROR_MESSAGE);
					endField.setSeconds(lastEnd);
					endField.hoursField.grabFocus();
					return;
				}
				// With end 15 s changed to 14 s and start 10 s, the start moves to 9 s.
				startField.setSeconds(startField.getSeconds() + endField.getSeconds() - lastEnd);
				lastStart = startField.getSeconds();
				lastEnd = endField.getSeconds();
			}
			catch(NumberFormatException nfe) {
				JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
				endField.setSeconds(lastEnd);
				endField.hoursField.grabFocus();
				return;
			}

			return;

		}

		if(e.getSource() == endField.minutesField) {

			//Verify the input

			try {
				if((int)Float.parseFloat(endField.hoursField.getText()) < 0) {
					return;
				}
			}
			catch(NumberFormatException nfe) {
				return;
			}

			try {
				if((int)Float.parseFloat(endField.millisField.getText()) < 0 || (int)Float.parseFloat(endField.millisField.getText()) > 999) {
					return;
				}
			}
			catch(NumberFormatException nfe) {
				return;
			}

			try {
				if((int)Float.parseFloat(endField.minutesField.getText()) < 0 || (int)Float.parseFloat(endField.minutesField.getText()) > 59) {
					JOptionPane.showMessageDialog(this, "Please enter a number between 0 and 59", "Error", JOptionPane.ERROR_MESSAGE);
					endField.setSeconds(lastEnd);
					endField.minutesField.grabFocus();
					return;
				}
				startField.setSeconds(startField.getSeconds() + endField.getSeconds() - lastEnd);
				lastStart = startField.getSeconds();
				lastEnd = endField.getSeconds();
			}
			catch(NumberFormatException nfe) {
				JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
				endField.setSeconds(lastEnd);
				endField.minutesField.grabFocus();
				return;
			}

			return;

		}

		// As in actionPerformed, focus loss on any other component matches no branch and does
		// nothing.
		if(e.getSource() == endField.millisField) {

			//Verify the input

			try {
				if((int)Float.parseFloat(endField.hoursField.getText()) < 0) {
					return;
				}
			}
			catch(NumberFormatException nfe) {
				return;
			}

			try {
				if((int)Float.parseFloat(endField.minutesField.getText()) < 0 || (int)Float.parseFloat(endField.minutesField.getText()) > 59) {
					return;
				}
			}
			catch(NumberFormatException nfe) {
				return;
			}

			try {
				if((int)Float.parseFloat(endField.millisField.getText()) < 0 || (int)Float.parseFloat(endField.millisField.getText()) > 999) {
					JOptionPane.showMessageDialog(this, "Please enter a number between 0 and 999", "Error", JOptionPane.ERROR_MESSAGE);
					endField.setSeconds(lastEnd);
					endField.millisField.grabFocus();
					return;
				}
				startField.setSeconds(startField.getSeconds() + endField.getSeconds() - lastEnd);
				lastStart = startField.getSeconds();
				lastEnd = endField.getSeconds();
			}
			catch(NumberFormatException nfe) {
				JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
				endField.setSeconds(lastEnd);
				endField.millisField.grabFocus();
				return;
			}

			return;

		}

	}

}
