/*
 * Edits one marker's time and comment in a dialog laid out as a two-by-two grid: the time fields
 * and comment on the left, OK and Cancel on the right. The caller seeds it through setTime and
 * setComment, shows it, then reads time, comment and confirmed after it is disposed. The time
 * field holds the last value accepted from the hours, minutes and milliseconds fields. Return or
 * loss of focus in one of those fields checks it and updates time when it passes; on loss of focus
 * a failure restores the fields from time. OK checks all three again and copies the fields into
 * time and comment only when every check passes.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

/**
 * Listens to its own two buttons and to the three time fields, for both Return and loss of focus.
 */
final public class MarkerPropertiesDialog extends JDialog implements ActionListener, FocusListener
{
    /**
     * Its hours, minutes and milliseconds fields are read directly here and by MarkerFocusPolicy.
     */
    TimePanel timeField;
    /**
     * Also read, with both buttons, by MarkerFocusPolicy to build the focus ring.
     */
    JTextArea commentArea;
    JButton okButton;
    JButton cancelButton;
    /**
     * Seconds as given to setTime or taken from timeField.getSeconds; it is the fallback the
     * fields revert to when an entry is rejected.
     */
    double time;
    /**
     * Replaced from commentArea only when OK passes every check.
     */
    String comment;
    /**
     * True only after OK with all three time fields valid; Cancel sets it false.
     */
    boolean confirmed;

    public MarkerPropertiesDialog()
    {
        super(CurvePoint.frame);
        PropertiesCancelAction cancelAction = new PropertiesCancelAction(this);
        setTitle("Marker Properties");
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        getContentPane().setLayout(gridbag);

        // Time Panel
        JPanel timePanel = new JPanel();
        GridBagLayout timePanelGrid = new GridBagLayout();
        GridBagConstraints timePanelConstraints = new GridBagConstraints();
        timePanel.setLayout(timePanelGrid);
        JLabel timeLabel = new JLabel("Time:");
        timeLabel.setFont(Fonts.getSansSerifFont());
        timePanelConstraints.gridx = 0;
        timePanelConstraints.gridy = 0;
        timePanelConstraints.anchor = GridBagConstraints.WEST;
        timePanelGrid.setConstraints(timeLabel, timePanelConstraints);
        timePanel.add(timeLabel);
        timeField = new TimePanel();
        timeField.setToolTipText("Enter marker time");
        // The action listeners fire on Return in each field; the focus listeners fire when that
        // field loses focus.
        timeField.hoursField.addActionListener(this);
        timeField.minutesField.addActionListener(this);
        timeField.millisField.addActionListener(this);
        timeField.hoursField.addFocusListener(this);
        timeField.minutesField.addFocusListener(this);
        timeField.millisField.addFocusListener(this);
        timePanelConstraints.gridx = 1;
        // Within the nested time row only the TimePanel stretches horizontally; the label keeps
        // its preferred width at the west edge.
        timePanelConstraints.weightx = 1.0;
        timePanelConstraints.fill = GridBagConstraints.HORIZONTAL;
        timePanelConstraints.insets.left = 5;
        timePanelGrid.setConstraints(timeField, timePanelConstraints);
        timePanel.add(timeField);
        // Main grid: time row at gridx 0, gridy 0; comment at 0, 1; OK at 1, 0; Cancel column at
        // 1, 1.
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets.left = 5;
        c.insets.top = 5;
        gridbag.setConstraints(timePanel, c);
        getContentPane().add(timePanel);

        // Comment Area
        commentArea = new JTextArea();
        commentArea.setBorder(BorderFactory.createLoweredBevelBorder());
        commentArea.setToolTipText("Enter marker comment");
        c.gridy = 1;
        // Only the comment row gets vertical weight, so extra height goes to the comment area.
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.insets.bottom = 5;
        gridbag.setConstraints(commentArea, c);
        getContentPane().add(commentArea);

        // OK Button
        okButton = new JButton("OK");
        okButton.setFont(Fonts.getSansSerifFont());
        okButton.addActionListener(this);
        c.gridx = 1;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Weights, fill and insets carried over from the comment cell are reset for the OK cell; a
        // weightx of zero keeps the button column narrow.
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.insets.right = 5;
        c.insets.bottom = 0;
        gridbag.setConstraints(okButton, c);
        getContentPane().add(okButton);

        // Cancel Button
        JPanel cancelPanel = new JPanel();
        GridBagLayout cancelPanelGrid = new GridBagLayout();
        GridBagConstraints cancelPanelConstraints = new GridBagConstraints();
        cancelPanel.setLayout(cancelPanelGrid);
        cancelButton = new JButton("Cancel");
        cancelButton.setFont(Fonts.getSansSerifFont());
        cancelButton.addActionListener(this);
        // Escape pressed anywhere in the dialog runs cancelAction through the Cancel button's
        // input map.
        cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "pressed ESCAPE");
        cancelButton.getActionMap().put("pressed ESCAPE", cancelAction);
        cancelPanelConstraints.gridx = 0;
        cancelPanelConstraints.gridy = 0;
        cancelPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
        cancelPanelGrid.setConstraints(cancelButton, cancelPanelConstraints);
        cancelPanel.add(cancelButton);
        // The filler below Cancel takes the spare height, so the button stays at the top of its
        // cell.
        JPanel panel2 = new JPanel();
        cancelPanelConstraints.gridy = 1;
        cancelPanelConstraints.weighty = 1.0;
        cancelPanelConstraints.fill = GridBagConstraints.BOTH;
        cancelPanelGrid.setConstraints(panel2, cancelPanelConstraints);
        cancelPanel.add(panel2);
        c.gridy = 1;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.VERTICAL;
        c.insets.bottom = 5;
        gridbag.setConstraints(cancelPanel, c);
        getContentPane().add(cancelPanel);

        // Set up the focus traversal 
        setFocusTraversalPolicy(new MarkerFocusPolicy(this));

        // Defaults that stay in place if the caller never calls setTime or setComment.
        time = 0.0;
        confirmed = false;
        comment = new String("");
        pack();
    }

    /**
     * Sets both the fallback value and the display, so later rejected edits revert to this time.
     */
    final public void setTime(double t)
    {
        time = t;
        timeField.setSeconds(time);
    }

    /**
     * The stored comment is replaced again from the text area only on a successful OK.
     */
    final public void setComment(String c)
    {
        comment = c;
        commentArea.setText(comment);
    }

    /**
     * Handles OK, Cancel and Return in the time fields. A failed check shows no message here; it
     * only moves focus to the comment area and leaves the dialog open.
     */
    final public void actionPerformed(ActionEvent e)
    {
        // they clicked ok button
        if (e.getSource() == okButton)
        {
            // check the hours field to make sure it is a valid value
            try
            {
                // Parsing as a float and truncating to int accepts fractional input: "59.9" passes
                // the minutes check as 59, and "-0.5" truncates to 0 and passes. Empty or
                // non-numeric text throws NumberFormatException and counts as a failure.
                int temp = (int) Float.parseFloat(timeField.hoursField.getText());
                // make sure it is a positive value
                if (temp < 0)
                {
                    commentArea.grabFocus();
                    return;
                }
            } catch (NumberFormatException exception)
            {
                commentArea.grabFocus();
                return;
            }
            // check the minutes field to make sure it is a valid value
            try
            {
                int temp = (int) Float.parseFloat(timeField.minutesField.getText());
                // make sure it is a valid value
                if (temp < 0 || temp > 59)
                {
                    commentArea.grabFocus();
                    return;
                }
            } catch (NumberFormatException exception)
            {
                commentArea.grabFocus();
                return;
            }
            // check the milliseconds field to make sure it is a valid 
            // milliseconds value
            try
            {
                int temp = (int) Float.parseFloat(timeField.millisField.getText());
                // make sure it is a valid value
                if (temp < 0 || temp > 999)
                {
                    commentArea.grabFocus();
                    return;
                }
            } catch (NumberFormatException exception)
            {
                commentArea.grabFocus();
                return;
            }
            // All three fields passed, so time is recomputed from them rather than taken from the
            // last stored value.
            comment = commentArea.getText();
            time = timeField.getSeconds();
            confirmed = true;
            dispose();
            return;
        }
        // they clicked cancel button
        if (e.getSource() == cancelButton)
        {
            // Nothing is copied back from the fields.
            confirmed = false;
            dispose();
            return;
        }
        // or they hit return in a time field
        if (e.getSource() == timeField.hoursField)
        {
            // Return checks only this field; when it passes, time is refreshed through
            // timeField.getSeconds without checking the other two fields.
            try
            {
                int temp = (int) Float.parseFloat(timeField.hoursField.getText());
                // make sure it is a positive value
                if (temp < 0)
                {
                    commentArea.grabFocus();
                    return;
                }
                time = timeField.getSeconds();
            } catch (NumberFormatException exception)
            {
                commentArea.grabFocus();
                return;
            }
            return;
        }
        else if (e.getSource() == timeField.minutesField)
        {
            try
            {
                int temp = (int) Float.parseFloat(timeField.minutesField.getText());
                // make sure it is valid value
                if (temp < 0 || temp > 59)
                {
                    commentArea.grabFocus();
                    return;
                }
                time = timeField.getSeconds();
            } catch (NumberFormatException exception)
            {
                commentArea.grabFocus();
                return;
            }
            return;
        }
        else if (e.getSource() == timeField.millisField)
        {
            try
            {
                int temp = (int) Float.parseFloat(timeField.millisField.getText());
                // make sure it is valid value
                if (temp < 0 || temp > 999)
                {
                    commentArea.grabFocus();
                    return;
                }
                time = timeField.getSeconds();
            } catch (NumberFormatException exception)
            {
                commentArea.grabFocus();
                return;
            }
            return;
        }
    }

    /**
     * Checks the field that lost focus, but only when the other two fields are valid; if either is
     * not, it returns silently, so an error is reported for one field at a time. A bad entry shows
     * a message, rewrites the TimePanel from the last accepted time and puts focus back on that
     * field.
     */
    final public void focusLost(FocusEvent e)
    {
        // they left a time field
        if (e.getSource() == timeField.hoursField)
        {
            try
            {
                int temp = (int) Float.parseFloat(timeField.minutesField.getText());
                // make sure it is a valid value
                if (temp < 0 || temp > 59)
                {
                    return;
                }
                temp = (int) Float.parseFloat(timeField.millisField.getText());
                // make sure it is a valid value
                if (temp < 0 || temp > 999)
                {
                    return;
                }
            } catch (NumberFormatException exception)
            {
                return;
            }
            try
            {
                // Only a value that truncates below zero is rejected for hours.
                int temp = (int) Float.parseFloat(timeField.hoursField.getText());
                // make sure it is a positive value
                if (temp < 0)
                {
                    JOptionPane.showMessageDialog(this, "Please enter a number greater than 0", "Error", JOptionPane.ERROR_MESSAGE);
                    // Reverting before refocusing returns the user to the field with the last
                    // accepted value in it.
                    timeField.setSeconds(time);
                    timeField.hoursField.grabFocus();
                    return;
                }
                // The accepted entry becomes the new fallback for later reverts.
                time = timeField.getSeconds();
            } catch (NumberFormatException exception)
            {
                JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
                timeField.setSeconds(time);
                timeField.hoursField.grabFocus();
                return;
            }
            return;
        }
        else if (e.getSource() == timeField.minutesField)
        {
            // Same pattern as hours: hours and milliseconds are checked first, and an invalid one
            // makes this branch do nothing.
            try
            {
                int temp = (int) Float.parseFloat(timeField.hoursField.getText());
                // make sure it is a positive value
                if (temp < 0)
                {
                    return;
                }
                temp = (int) Float.parseFloat(timeField.millisField.getText());
                // make sure it is a valid value
                if (temp < 0 || temp > 999)
                {
                    return;
                }
            } catch (NumberFormatException exception)
            {
                return;
            }
            try
            {
                int temp = (int) Float.parseFloat(timeField.minutesField.getText());
                // make sure it is a valid value
                if (temp < 0 || temp > 59)
                {
                    JOptionPane.showMessageDialog(this, "Please enter a number between 0 and 59", "Error", JOptionPane.ERROR_MESSAGE);
                    timeField.setSeconds(time);
                    timeField.minutesField.grabFocus();
                    return;
                }
                time = timeField.getSeconds();
            } catch (NumberFormatException exception)
            {
                JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
                timeField.setSeconds(time);
                timeField.minutesField.grabFocus();
                return;
            }
            return;
        }
        else if (e.getSource() == timeField.millisField)
        {
            // Same pattern again, gated on valid hours and minutes.
            try
            {
                int temp = (int) Float.parseFloat(timeField.hoursField.getText());
                // make sure it is a positive value
                if (temp < 0)
                {
                    return;
                }
                temp = (int) Float.parseFloat(timeField.minutesField.getText());
                // make sure it is a valid value
                if (temp < 0 || temp > 59)
                {
                    return;
                }
            } catch (NumberFormatException exception)
            {
                return;
            }
            try
            {
                // The accepted range is 0 through 999 after truncation, so "999.5" passes.
                int temp = (int) Float.parseFloat(timeField.millisField.getText());
                // make sure it is a valid value
                if (temp < 0 || temp > 999)
                {
                    JOptionPane.showMessageDialog(this, "Please enter a number between 0 and 999", "Error", JOptionPane.ERROR_MESSAGE);
                    timeField.setSeconds(time);
                    timeField.millisField.grabFocus();
                    return;
                }
                time = timeField.getSeconds();
            } catch (NumberFormatException exception)
            {
                JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
                timeField.setSeconds(time);
                timeField.millisField.grabFocus();
                return;
            }
            return;
        }
    }

    /**
     * Left empty; FocusListener requires the method, and nothing needs to happen when a field
     * gains focus.
     */
    final public void focusGained(FocusEvent e)
    {

    }
}
