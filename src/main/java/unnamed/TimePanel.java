package unnamed;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

// Class representing a panel with text fields to enter a time value
public final class TimePanel extends JPanel {

  // Inner components of the panel
  public JTextField hoursField;
  public JTextField minutesField;
  public JTextField millisField;

  /**
   * hoursField holds minutes, minutesField holds whole seconds and millisField holds thousandths,
   * as getSeconds and setSeconds read and write them. The panel starts at 00:00.000.
   */
  public TimePanel() {
    // Call the super constructor
    super();
    // Layout initialisation
    this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    // Add the components to the panel
    // The hours field
    hoursField = new JTextField(2);
    hoursField.setText("00");
    // The seperator
    JLabel colonLabel = new JLabel(":");
    colonLabel.setFont(Fonts.getSansSerifFont());
    colonLabel.setBackground(Color.white);
    // The minutes field
    minutesField = new JTextField(2);
    minutesField.setText("00");
    // The millisecond seperator
    JLabel millisAnchor = new JLabel(".");
    millisAnchor.setFont(Fonts.getSansSerifFont());
    millisAnchor.setBackground(Color.white);
    // The millisecond field
    millisField = new JTextField(3);
    millisField.setText("000");
    // Add the other components
    this.add(hoursField);
    this.add(colonLabel);
    this.add(minutesField);
    this.add(millisAnchor);
    this.add(millisField);
  }

  // Method to get the time in seconds from the field
  public final double getSeconds() {
    // Build a string of the text from the fields
    // The hours field
    String timeString = new String(hoursField.getText());
    // The seperator
    timeString += ":";
    // The minutes field
    timeString += minutesField.getText();
    // The millisecond seperator
    timeString += ".";
    // The millisecond field
    timeString += millisField.getText();
    // Check the string for a - character
    boolean negativeValue = false;
    // The sign is taken from the text because "-00" parses to 0 and would lose it. Non-numeric
    // text makes the parse calls throw NumberFormatException.
    if (timeString.startsWith("-")) {
      negativeValue = true;
    }
    // Extract the minutes part of the string as a number
    int minutes = Integer.parseInt(timeString.substring(0, timeString.indexOf(":")));
    // The sign is applied to the total, so "-01:30.500" gives -(60 + 30.5) = -90.5 rather than
    // -29.5.
    if (minutes < 0) {
      minutes = -minutes;
    }
    // Convert the string to seconds
    double seconds = 60 * minutes + Double.parseDouble(timeString.substring(timeString.indexOf(":") + 1, timeString.length()));
    // Convert to negative if necessary
    if (negativeValue) {
      seconds = -seconds;
    }
    // Return the result
    return seconds;
  }

  // Method to set the time value of the fields
  public final void setSeconds(double value) {
    // Store a flag value to say whether the original value is negative
    boolean negativeValue = false;
    // The magnitude is formatted, and the sign is added back only as text.
    if (value < 0) {
      negativeValue = true;
      value = -value;
    }
    // Round the value to 3 decimal places
    double truncValue = BeatSettings.round(value, 3);
    // Split the reduced accuracy value into it's constituent parts
    int wholeSeconds = (int) (truncValue);
    // With truncValue 75.25 this gives 75 whole seconds and 250 ms, then 1 minute 15 seconds,
    // shown as 01:15.250.
    int milliseconds = (int) (truncValue * 1000.0) - (wholeSeconds * 1000);
    // Minutes are not capped at 59, so 3725 seconds shows as 62:05.000.
    int minutes = wholeSeconds / 60;
    int seconds = wholeSeconds - (minutes * 60);
    // Build text strings from these values
    // The hours field
    String hoursString = new String();
    // The minus goes before the zero padding, so -5.0 shows as -00:05.000.
    if (negativeValue) {
      hoursString += "-";
    }
    if (minutes < 10) {
      hoursString = hoursString + "0";
    }
    hoursString = hoursString + Integer.toString(minutes);
    hoursField.setText(hoursString);
    // The minutes field
    String minutesString = "";
    if (seconds < 10) {
      minutesString = minutesString + "0";
    }
    minutesString = minutesString + Integer.toString(seconds);
    minutesField.setText(minutesString);
    // The millisecond field
    String millisString = "";
    // Pads to three digits, so 7 becomes 007 and 45 becomes 045.
    if (milliseconds < 10) {
      millisString = millisString + "00";
    } else if (milliseconds < 100) {
      millisString = millisString + "0";
    }
    millisString = millisString + Integer.toString(milliseconds);
    millisField.setText(millisString);
  }

  // Override the method to set the tooltip text
  public final void setToolTipText(String text) {
    // Set the tooltip text for each component
    hoursField.setToolTipText(text);
    minutesField.setToolTipText(text);
    millisField.setToolTipText(text);
  }

  // Method to add a listener for the field
  public final void addActionListener(ActionListener listener) {
    // Add the listener to each component
    hoursField.addActionListener(listener);
    minutesField.addActionListener(listener);
    millisField.addActionListener(listener);
  }

  // Method to add a listener for the field
  public final void addFieldFocusListener(FocusListener listener) {
    // Add the listener to each component
    hoursField.addFocusListener(listener);
    minutesField.addFocusListener(listener);
    millisField.addFocusListener(listener);
  }

  // Override the method to set the enabled property
  public final void setEnabled(boolean enabled) {
    // Set the enabled state for each component
    hoursField.setEnabled(enabled);
    minutesField.setEnabled(enabled);
    millisField.setEnabled(enabled);
  }
}
