/*
 * Asks for a beat time that a TimePanel splits into hours, minutes and milliseconds, and accepts
 * it only if each part is in range and the total does not exceed maxPosition. Pressing Enter in a
 * field or leaving it checks that field. If the value is valid, beatPosition, the last accepted
 * time, is updated. If it is not, the panel is restored from beatPosition and an error is shown.
 * An error is shown only when the other two fields are valid. OK checks all three fields and the
 * maximum again and, on failure, just keeps focus on the button without a message. Callers set
 * maxPosition before showing the dialog and read confirmed and positionField afterwards.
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
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/** This class represents a modeless dialog in which the user is prompted for the time of the beat. */
public final class BeatPositionDialog extends JDialog implements ActionListener, FocusListener
{
	
	/** The hour/minute/millisecond field in which the user enters the time of the beat */
	public TimePanel positionField;

	/** The OK button */
	private JButton okButton;
	
	/** The Cancel button */
	private JButton cancelButton;
	
	/** True if the user confirmed the dialog; false if the user cancelled. */
	public boolean confirmed;
	
	/** The maximum time in seconds */
	public double maxPosition;
	
	/** The time of the beat in seconds */
	public double beatPosition;
	
	/**
	 * Construct a new BeatPositionDialog
	 */
	public BeatPositionDialog()
	{
		super(CurvePoint.frame);
		// The Escape binding below runs this action, which does the same as Cancel: it clears
		// confirmed and disposes the dialog.
		BeatPositionCancelAction cancelAction = new BeatPositionCancelAction(this);
		setTitle("Beat Position");
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		getContentPane().setLayout(layout);
		positionField = new TimePanel();
		positionField.setToolTipText("Enter time");
		// The dialog listens to each sub-field for Enter (action) and for loss of focus, so every
		// field is checked as soon as the user finishes with it.
		positionField.hoursField.addActionListener(this);
		positionField.minutesField.addActionListener(this);
		positionField.millisField.addActionListener(this);
		positionField.hoursField.addFocusListener(this);
		positionField.minutesField.addFocusListener(this);
		positionField.millisField.addFocusListener(this);
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.insets.left = 5;
		constraints.insets.top = 5;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		layout.setConstraints(positionField, constraints);
		getContentPane().add(positionField);
		okButton = new JButton("OK");
		okButton.addActionListener(this);
		okButton.setFont(Fonts.getSansSerifFont());
		// OK sits at (1,0) and Cancel below it at (1,1). A weightx of 0 leaves all extra width to
		// the time panel.
		constraints.gridx = 1;
		constraints.weightx = 0.0;
		constraints.insets.right = 5;
		layout.setConstraints(okButton, constraints);
		getContentPane().add(okButton);
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
		cancelButton.setFont(Fonts.getSansSerifFont());
		cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "pressed ESCAPE");
		cancelButton.getActionMap().put("pressed ESCAPE", cancelAction);
		constraints.gridy = 1;
		constraints.insets.bottom = 5;
		layout.setConstraints(cancelButton, constraints);
		getContentPane().add(cancelButton);
		confirmed = false;
		// With the default of 0.0, OK accepts only a time whose getSeconds is not above zero until
		// the caller raises the limit.
		maxPosition = 0.0;
		pack();
	}
	
	/**
	 * Invoked when the state of a GUI control is changed
	 */
	@Override
	public final void actionPerformed(ActionEvent event)
	{
		if (event.getSource() == cancelButton)
		{
			confirmed = false;
			dispose();
		}
		else if (event.getSource() == okButton)
		{
			try
			{
				// Hours are parsed as a float and cut to an int, so "1.9" counts as 1 and "-0.5"
				// becomes 0 and passes. Hours have no upper bound.
				if ((int)(Float.parseFloat(positionField.hoursField.getText())) < 0)
				{
					okButton.grabFocus();
					return;
				}
			}
			catch (NumberFormatException e)
			{
				okButton.grabFocus();
				return;
			}
			try
			{
				// The minutes check uses the same truncation, so "59.9" becomes 59 and is accepted
				// while "60" is rejected.
				int time = (int)(Float.parseFloat(positionField.minutesField.getText()));
				if ((time < 0) || (time > 59))
				{
					okButton.grabFocus();
					return;
				}
			}
			catch (NumberFormatException e)
			{
				okButton.grabFocus();
				return;
			}
			try
			{
				int time = (int)(Float.parseFloat(positionField.millisField.getText()));
				if ((time < 0) || (time > 999))
				{
					okButton.grabFocus();
					return;
				}
			}
			catch (NumberFormatException e)
			{
				okButton.grabFocus();
				return;
			}
			// The total time from the panel must not exceed maxPosition.
			if (positionField.getSeconds() > maxPosition)
			{
				okButton.grabFocus();
				return;
			}
			confirmed = true;
			dispose();
		}
		else if (event.getSource() == positionField.hoursField)
		{
			try
			{
				// Enter in a field stores the time when the value is valid. When it is not, moving
				// focus to OK makes the field lose focus, so focusLost reports the error and
				// restores the panel.
				int time = (int)(Float.parseFloat(positionField.hoursField.getText()));
				if (time < 0)
				{
					okButton.grabFocus();
					return;
				}
				beatPosition = positionField.getSeconds();
			}
			catch (NumberFormatException e)
			{
				okButton.grabFocus();
				return;
			}
		}
		else if (event.getSource() == positionField.minutesField)
		{
			try
			{
				int time = (int)(Float.parseFloat(positionField.minutesField.getText()));
				if ((time < 0) || (time > 59))
				{
					okButton.grabFocus();
					return;
				}
				beatPosition = positionField.getSeconds();
			}
			catch (NumberFormatException e)
			{
				okButton.grabFocus();
				return;
			}
		}
		else if (event.getSource() == positionField.millisField)
		{
			try
			{
				int time = (int)(Float.parseFloat(positionField.millisField.getText()));
				if ((time < 0) || (time > 999))
				{
					okButton.grabFocus();
					return;
				}
				beatPosition = positionField.getSeconds();
			}
			catch (NumberFormatException e)
			{
				okButton.grabFocus();
				return;
			}
		}
	}

	/**
	 * Invoked when a component loses focus
	 */	
	@Override
	public final void focusLost(FocusEvent event)
	{
		// The field being left is judged only when the other two already hold valid values;
		// otherwise it returns without a message or any change.
		if (event.getSource() == positionField.hoursField)
		{
			try
			{
				int time = (int)(Float.parseFloat(positionField.minutesField.getText()));
				if ((time < 0) || (time > 59))
				{
					return;
				}
				time = (int)(Float.parseFloat(positionField.millisField.getText()));
				if ((time < 0) || (time > 999))
				{
					return;
				}
			}
			catch (NumberFormatException e)
			{
				return;
			}
			try
			{
				if ((int)(Float.parseFloat(positionField.hoursField.getText())) < 0)
				{
					JOptionPane.showMessageDialog(this, "Please enter a number greater than 0", "Error", JOptionPane.ERROR_MESSAGE);
					// The panel is reset to the last accepted time and focus goes back to the bad
					// field, so the user must correct it before moving on.
					positionField.setSeconds(beatPosition);
					positionField.hoursField.grabFocus();
					return;
				}
				// The new time is stored as the value to fall back on when a later entry is
				// rejected.
				beatPosition = positionField.getSeconds();
			}
			catch (NumberFormatException e)
			{
				JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
				positionField.setSeconds(beatPosition);
				positionField.hoursField.grabFocus();
				return;
			}
		}
		else if (event.getSource() == positionField.minutesField)
		{
			try
			{
				if ((int)(Float.parseFloat(positionField.hoursField.getText())) < 0)
				{
					return;
				}
				int time = (int)(Float.parseFloat(positionField.millisField.getText()));
				if ((time < 0) || (time > 999))
				{
					return;
				}
			}
			catch (NumberFormatException e)
			{
				return;
			}
			try
			{
				int time = (int)(Float.parseFloat(positionField.minutesField.getText()));
				if ((time < 0) || (time > 59))
				{
					JOptionPane.showMessageDialog(this, "Please enter a number between 0 and 59", "Error", JOptionPane.ERROR_MESSAGE);
					// Minutes outside 0–59 restore all three fields from beatPosition, not just
					// this one.
					positionField.setSeconds(beatPosition);
					positionField.minutesField.grabFocus();
					return;
				}
				beatPosition = positionField.getSeconds();
			}
			catch (NumberFormatException e)
			{
				JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
				positionField.setSeconds(beatPosition);
				positionField.minutesField.grabFocus();
			}
		}
		else if (event.getSource() == positionField.millisField)
		{
			try
			{
				if ((int)(Float.parseFloat(positionField.hoursField.getText())) < 0)
				{
					return;
				}
				int time = (int)(Float.parseFloat(positionField.minutesField.getText()));
				if ((time < 0) || (time > 59))
				{
					return;
				}
			}
			catch (NumberFormatException e)
			{
				return;
			}
			try
			{
				int time = (int)(Float.parseFloat(positionField.millisField.getText()));
				if ((time < 0) || (time > 999))
				{
					JOptionPane.showMessageDialog(this, "Please enter a number between 0 and 999", "Error", JOptionPane.ERROR_MESSAGE);
					// The milliseconds field is handled the same way as minutes, with a range of
					// 0–999.
					positionField.setSeconds(beatPosition);
					positionField.millisField.grabFocus();
					return;
				}
				beatPosition = positionField.getSeconds();
			}
			catch (NumberFormatException e)
			{
				JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
				positionField.setSeconds(beatPosition);
				positionField.millisField.grabFocus();
			}
		}
	}

	/**
	 * Invoked when a component gains focus
	 */
	@Override
	public final void focusGained(FocusEvent event)
	{
	}
}
