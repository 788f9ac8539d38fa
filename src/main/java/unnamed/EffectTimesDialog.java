/*
 * Modal dialog that edits an effect track's start and end times through two hours/minutes/millis
 * TimePanels and writes them back to the track on OK. The constructor lays out the controls, loads
 * the track's times and registers this dialog as action and focus listener on every time
 * sub-field. Each field is checked when Enter is pressed in it (actionPerformed) and when it loses
 * focus (focusLost). startValue and endValue hold the last accepted times, which focusLost puts
 * back after a bad entry. OK re-checks all six fields and the start/end order, stores an undo
 * entry and only then changes the track; confirmed tells the caller whether that happened.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public final class EffectTimesDialog extends JDialog implements ActionListener, FocusListener {
   /**
    * These five controls are package-visible so EffectFocusPolicy can route focus through them and
    * their sub-fields.
    */
   TimePanel startField;
   TimePanel endField;
   /**
    * When selected, OK writes an end of -1 instead of the end panel's time, and the three end
    * fields are disabled.
    */
   JCheckBox endOfSessionBox;
   JButton okButton;
   JButton cancelButton;
   /**
    * Starts false and becomes true only after OK passes every check and updates the track; Cancel
    * and Escape set it false explicitly.
    */
   public boolean confirmed;
   /**
    * Last start time, in seconds, that passed a field check; focusLost resets startField to it
    * after a bad entry.
    */
   private double startValue;
   /**
    * Last end time that passed a check. It is seeded from defaultEnd when the track has no
    * positive end, so a restore always has a time to show.
    */
   private double endValue;
   private BasicTrack effect;
   /**
    * Time shown in the disabled end panel while the end-of-session box is selected; it is never
    * written to the track.
    */
   private double defaultEndTime;
   /**
    * Passed to storeUndo with the undo entry; may be null.
    */
   private String undoName;
   
   
   /**
    * Uses one GridBagConstraints object for all components. setConstraints stores a copy, so each
    * later change to gridx, gridy, weightx or insets affects only the components added after it.
    * Column 0 holds the labels, column 1 the time panels and checkbox, and column 2 the OK and
    * Cancel buttons in rows 0 and 1.
    */
   public EffectTimesDialog(BasicTrack effect, double defaultEnd, String undoName) {
      super(CurvePoint.frame);
      EffectCancelAction cancelAction = new EffectCancelAction(this);
      
      setTitle("Effect Times");
      setModal(true);
      
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints constraints = new GridBagConstraints();
      getContentPane().setLayout(layout);
      
      JLabel label = new JLabel("Start at:");
      label.setFont(Fonts.getSansSerifFont());
      constraints.gridx = 0;
      constraints.gridy = 0;
      constraints.weightx = 0;
      constraints.weighty = 1;
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.insets.top = 5;
      constraints.insets.left = 5;
      layout.setConstraints(label, constraints);
      getContentPane().add(label);
      
      startField = new TimePanel();
      startField.setToolTipText("Enter time at which effect starts");
      startField.hoursField.addActionListener(this);
      startField.minutesField.addActionListener(this);
      startField.millisField.addActionListener(this);
      startField.hoursField.addFocusListener(this);
      startField.minutesField.addFocusListener(this);
      startField.millisField.addFocusListener(this);
      constraints.gridx = 1;
      // Only the time column stretches horizontally, so extra width goes to the panels and not to
      // the labels or buttons.
      constraints.weightx = 1;
      layout.setConstraints(startField, constraints);
      getContentPane().add(startField);
      
      label = new JLabel("End at:");
      label.setFont(Fonts.getSansSerifFont());
      constraints.gridx = 0;
      constraints.gridy = 1;
      constraints.weightx = 0;
      layout.setConstraints(label, constraints);
      getContentPane().add(label);
      
      endField = new TimePanel();
      endField.setToolTipText("Enter time at which effect ends");
      endField.hoursField.addActionListener(this);
      endField.minutesField.addActionListener(this);
      endField.millisField.addActionListener(this);
      endField.hoursField.addFocusListener(this);
      endField.minutesField.addFocusListener(this);
      endField.millisField.addFocusListener(this);
      constraints.gridx = 1;
      constraints.weightx = 1;
      layout.setConstraints(endField, constraints);
      getContentPane().add(endField);
      
      endOfSessionBox = new JCheckBox("end of file/session");
      endOfSessionBox.setFont(Fonts.getSansSerifFont());
      endOfSessionBox.addActionListener(this);
      endOfSessionBox.setToolTipText("Select to ensure effect ends with end of session or wave");
      // gridx is still 1 from the end panel, so the checkbox sits under the time panels in row 2.
      constraints.gridy = 2;
      constraints.insets.bottom = 5;
      layout.setConstraints(endOfSessionBox, constraints);
      getContentPane().add(endOfSessionBox);
      
      okButton = new JButton("OK");
      okButton.setFont(Fonts.getSansSerifFont());
      okButton.addActionListener(this);
      constraints.gridx = 2;
      constraints.gridy = 0;
      constraints.weightx = 0;
      // The bottom inset was 5 for the checkbox row; it is reset for OK, and Cancel sets it back
      // to 5 below.
      constraints.insets.bottom = 0;
      constraints.insets.right = 5;
      layout.setConstraints(okButton, constraints);
      getContentPane().add(okButton);
      
      cancelButton = new JButton("Cancel");
      cancelButton.setFont(Fonts.getSansSerifFont());
      cancelButton.addActionListener(this);
      // The binding uses WHEN_IN_FOCUSED_WINDOW, so Escape anywhere in the dialog runs
      // EffectCancelAction, which has the same effect as clicking Cancel.
      cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "pressed ESCAPE");
      cancelButton.getActionMap().put("pressed ESCAPE", cancelAction);
      constraints.gridy = 1;
      constraints.insets.bottom = 5;
      layout.setConstraints(cancelButton, constraints);
      getContentPane().add(cancelButton);
      
      // The byte argument only selects the package-visible constructor.
      setFocusTraversalPolicy(new EffectFocusPolicy(this, (byte) 0));
      
      confirmed = false;
      this.effect = effect;
      startValue = this.effect.getStart();
      
      startField.setSeconds(this.effect.getStart());
      // A stored end of 0 or less is read as "ends with the file/session", matching the -1 that OK
      // writes. In that case the end panel shows defaultEnd and is disabled.
      if (this.effect.getEnd() > 0) {
         endOfSessionBox.setSelected(false);
         endValue = this.effect.getEnd();
         endField.setSeconds(this.effect.getEnd());
      }
      else {
         endOfSessionBox.setSelected(true);
         endValue = defaultEnd;
         endField.setSeconds(defaultEnd);
         endField.hoursField.setEnabled(false);
         endField.minutesField.setEnabled(false);
         endField.millisField.setEnabled(false);
      }
      defaultEndTime = defaultEnd;
      
      // A given name is copied into a new String; null stays null.
      this.undoName = null;
      if (undoName != null)
         this.undoName = new String(undoName);
      
      pack();
   }
   
   /**
    * Routes events by source. OK commits, Cancel discards, the checkbox toggles the end fields,
    * and Enter in any of the six time fields checks that one field.
    */
   public final void actionPerformed(ActionEvent event) {
      if (event.getSource() == okButton) {
         // Invalid input moves focus away so the field's focusLost check reports it
         try {
            // The text is parsed as a float and cast to int, which truncates toward zero. So "1.9"
            // counts as 1, and "-0.5" becomes 0 and passes the sign check. Float.parseFloat also
            // accepts surrounding whitespace.
            int testInt = (int) Float.parseFloat(startField.hoursField.getText());
            if (testInt < 0) {
               // A bad start sub-field sends focus to the end hours field, and a bad end sub-field
               // sends it to the start hours field. Either way the method returns without touching
               // the track.
               endField.hoursField.grabFocus();
               return;
            }
         }
         catch (NumberFormatException exception) {
            endField.hoursField.grabFocus();
            return;
         }
         
         try {
            int testInt = (int) Float.parseFloat(startField.minutesField.getText());
            if ((testInt < 0) || (testInt > 59)) {
               endField.hoursField.grabFocus();
               return;
            }
         }
         catch (NumberFormatException exception) {
            endField.hoursField.grabFocus();
            return;
         }
         
         try {
            int testInt = (int) Float.parseFloat(startField.millisField.getText());
            if ((testInt < 0) || (testInt > 999)) {
               endField.hoursField.grabFocus();
               return;
            }
         }
         catch (NumberFormatException exception) {
            endField.hoursField.grabFocus();
            return;
         }
         
         // The end fields are parsed even while the box has them disabled, so the text set from
         // defaultEnd must also pass these checks.
         try {
            int testInt = (int) Float.parseFloat(endField.hoursField.getText());
            if (testInt < 0) {
               startField.hoursField.grabFocus();
               return;
            }
         }
         catch (NumberFormatException exception) {
            startField.hoursField.grabFocus();
            return;
         }
         
         try {
            int testInt = (int) Float.parseFloat(endField.minutesField.getText());
            if ((testInt < 0) || (testInt > 59)) {
               startField.hoursField.grabFocus();
               return;
            }
         }
         catch (NumberFormatException exception) {
            startField.hoursField.grabFocus();
            return;
         }
         
         try {
            int testInt = (int) Float.parseFloat(endField.millisField.getText());
            if ((testInt < 0) || (testInt > 999)) {
               startField.hoursField.grabFocus();
               return;
            }
         }
         catch (NumberFormatException exception) {
            startField.hoursField.grabFocus();
            return;
         }
         
         double start = startField.getSeconds();
         
         // -1 stands for end of file/session and is what the constructor later reads back as a
         // non-positive end.
         double end = -1;
         if (!endOfSessionBox.isSelected()) {
            end = endField.getSeconds();
         }
         
         // The order check runs only for a positive end, so a selected box (end -1) skips it, and
         // equal times pass. Example: start 10 s and end 5 s shows the error and keeps the dialog
         // open with the track unchanged.
         if ((end > 0) && (start > end)) {
            JOptionPane.showMessageDialog(this, "Please enter an end time that is greater than the start time", "Error", JOptionPane.ERROR_MESSAGE);
            endField.grabFocus();
            
            return;
         }
         
         // The undo entry is stored before setStart and setEnd run. The track is wrapped in a
         // one-element array and passed with the current view and the caller's undo name.
         Object[] temp = new Object[1];
         temp[0] = effect;
         CurvePoint.undoManager.storeUndo(temp, "Undo Effect Times", CurvePoint.currentView, undoName);
         
         effect.setStart(start);
         effect.setEnd(end);
         
         // confirmed is set before dispose so it is already true when the modal call returns to
         // the caller.
         confirmed = true;
         this.dispose();
      }
      else if (event.getSource() == cancelButton) {
         confirmed = false;
         this.dispose();
      }
      else if (event.getSource() == endOfSessionBox) {
         // Selecting the box disables the end fields and overwrites them with defaultEndTime.
         // Clearing it only re-enables them, keeping whatever time is shown. endValue is not
         // changed in either case.
         if (endOfSessionBox.isSelected()) {
            endField.hoursField.setEnabled(false);
            endField.minutesField.setEnabled(false);
            endField.millisField.setEnabled(false);
            endField.setSeconds(defaultEndTime);
         }
         else {
            endField.hoursField.setEnabled(true);
            endField.minutesField.setEnabled(true);
            endField.millisField.setEnabled(true);
         }
      }
      else if (event.getSource() == startField.hoursField) {
         try {
            int testInt = (int) Float.parseFloat(startField.hoursField.getText());
            if (testInt < 0) {
               endField.hoursField.grabFocus();
               return;
            }
            startValue = startField.getSeconds();
         }
         catch (NumberFormatException exception) {
            endField.hoursField.grabFocus();
            return;
         }
      }
      else if (event.getSource() == startField.minutesField) {
         try {
            int testInt = (int) Float.parseFloat(startField.minutesField.getText());
            if ((testInt < 0) || (testInt > 59)) {
               endField.hoursField.grabFocus();
               return;
            }
            startValue = startField.getSeconds();
         }
         catch (NumberFormatException exception) {
            endField.hoursField.grabFocus();
            return;
         }
      }
      else if (event.getSource() == startField.millisField) {
         try {
            int testInt = (int) Float.parseFloat(startField.millisField.getText());
            if ((testInt < 0) || (testInt > 999)) {
               endField.hoursField.grabFocus();
               return;
            }
            startValue = startField.getSeconds();
         }
         catch (NumberFormatException exception) {
            endField.hoursField.grabFocus();
            return;
         }
      }
      else if (event.getSource() == endField.hoursField) {
         try {
            int testInt = (int) Float.parseFloat(endField.hoursField.getText());
            if (testInt < 0) {
               startField.hoursField.grabFocus();
               return;
            }
            endValue = endField.getSeconds();
         }
         catch (NumberFormatException exception) {
            startField.hoursField.grabFocus();
            return;
         }
      }
      else if (event.getSource() == endField.minutesField) {
         try {
            int testInt = (int) Float.parseFloat(endField.minutesField.getText());
            if ((testInt < 0) || (testInt > 59)) {
               startField.hoursField.grabFocus();
               return;
            }
            endValue = endField.getSeconds();
         }
         catch (NumberFormatException exception) {
            startField.hoursField.grabFocus();
            return;
         }
      }
      else if (event.getSource() == endField.millisField) {
         try {
            int testInt = (int) Float.parseFloat(endField.millisField.getText());
            if ((testInt < 0) || (testInt > 999)) {
               startField.hoursField.grabFocus();
               return;
            }
            endValue = endField.getSeconds();
         }
         catch (NumberFormatException exception) {
            startField.hoursField.grabFocus();
            return;
         }
      }
   }
   
   /**
    * Required by FocusListener; gaining focus needs no check.
    */
   public final void focusGained(FocusEvent event) {
   }
   
   /**
    * Judges the field that lost focus only if its two siblings in the same panel parse and are in
    * range; otherwise it returns silently. On a bad value it shows an error, resets that panel to
    * startValue or endValue and pulls focus back to the field. On a good value it records the
    * panel's time as the new startValue or endValue.
    */
   public final void focusLost(FocusEvent event) {
      if (event.getSource() == startField.hoursField) {
         try {
            // This sibling pre-check means an hours message is shown only when minutes and millis
            // are valid.
            int testInt = (int) Float.parseFloat(startField.minutesField.getText());
            if ((testInt < 0) || (testInt > 59))
               return;
            testInt = (int) Float.parseFloat(startField.millisField.getText());
            if ((testInt < 0) || (testInt > 999))
               return;
         }
         catch (NumberFormatException exception) {
            return;
         }
         
         try {
            int testInt = (int) Float.parseFloat(startField.hoursField.getText());
            if (testInt < 0) {
               JOptionPane.showMessageDialog(this, "Please enter a number greater than 0", "Error", JOptionPane.ERROR_MESSAGE);
               // Resets the start panel to the last accepted start time before refocusing hours,
               // so the panel never keeps the rejected text.
               startField.setSeconds(startValue);
               startField.hoursField.grabFocus();
            }
            else
               startValue = startField.getSeconds();
         }
         catch (NumberFormatException exception) {
            JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
            startField.setSeconds(startValue);
            startField.hoursField.grabFocus();
         }
      }
      else if (event.getSource() == startField.minutesField) {
         try {
            int testInt = (int) Float.parseFloat(startField.hoursField.getText());
            if (testInt < 0)
               return;
            testInt = (int) Float.parseFloat(startField.millisField.getText());
            if ((testInt < 0) || (testInt > 999))
               return;
         }
         catch (NumberFormatException exception) {
            return;
         }
         
         try {
            int testInt = (int) Float.parseFloat(startField.minutesField.getText());
            if ((testInt < 0) || (testInt > 59)) {
               JOptionPane.showMessageDialog(this, "Please enter a number between 0 and 59", "Error", JOptionPane.ERROR_MESSAGE);
               startField.setSeconds(startValue);
               startField.minutesField.grabFocus();
            }
            else
               startValue = startField.getSeconds();
         }
         catch (NumberFormatException exception) {
            JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
            startField.setSeconds(startValue);
            startField.minutesField.grabFocus();
         }
      }
      else if (event.getSource() == startField.millisField) {
         try {
            int testInt = (int) Float.parseFloat(startField.hoursField.getText());
            if (testInt < 0)
               return;
            testInt = (int) Float.parseFloat(startField.minutesField.getText());
            if ((testInt < 0) || (testInt > 59))
               return;
         }
         catch (NumberFormatException exception) {
            return;
         }
         
         try {
            int testInt = (int) Float.parseFloat(startField.millisField.getText());
            if ((testInt < 0) || (testInt > 999)) {
               JOptionPane.showMessageDialog(this, "Please enter a number between 0 and 999", "Error", JOptionPane.ERROR_MESSAGE);
               startField.setSeconds(startValue);
               startField.millisField.grabFocus();
            }
            else
               startValue = startField.getSeconds();
         }
         catch (NumberFormatException exception) {
            JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
            startField.setSeconds(startValue);
            startField.millisField.grabFocus();
         }
      }
      else if (event.getSource() == endField.hoursField) {
         try {
            int testInt = (int) Float.parseFloat(endField.minutesField.getText());
            if ((testInt < 0) || (testInt > 59))
               return;
            testInt = (int) Float.parseFloat(endField.millisField.getText());
            if ((testInt < 0) || (testInt > 999))
               return;
         }
         catch (NumberFormatException exception) {
            return;
         }
         
         try {
            int testInt = (int) Float.parseFloat(endField.hoursField.getText());
            if (testInt < 0) {
               JOptionPane.showMessageDialog(this, "Please enter a number greater than 0", "Error", JOptionPane.ERROR_MESSAGE);
               // Resets the end panel to the last accepted end time, then returns focus to the end
               // hours field.
               endField.setSeconds(endValue);
               endField.hoursField.grabFocus();
            }
            else
               endValue = endField.getSeconds();
         }
         catch (NumberFormatException exception) {
            JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
            endField.setSeconds(endValue);
            endField.hoursField.grabFocus();
         }
      }
      else if (event.getSource() == endField.minutesField) {
         try {
            int testInt = (int) Float.parseFloat(endField.hoursField.getText());
            if (testInt < 0)
               return;
            testInt = (int) Float.parseFloat(endField.millisField.getText());
            if ((testInt < 0) || (testInt > 999))
               return;
         }
         catch (NumberFormatException exception) {
            return;
         }
         
         try {
            int testInt = (int) Float.parseFloat(endField.minutesField.getText());
            if ((testInt < 0) || (testInt > 59)) {
               JOptionPane.showMessageDialog(this, "Please enter a number between 0 and 59", "Error", JOptionPane.ERROR_MESSAGE);
               endField.setSeconds(endValue);
               endField.minutesField.grabFocus();
            }
            else
               endValue = endField.getSeconds();
         }
         catch (NumberFormatException exception) {
            JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
            endField.setSeconds(endValue);
            endField.minutesField.grabFocus();
         }
      }
      else if (event.getSource() == endField.millisField) {
         try {
            int testInt = (int) Float.parseFloat(endField.hoursField.getText());
            if (testInt < 0)
               return;
            testInt = (int) Float.parseFloat(endField.minutesField.getText());
            if ((testInt < 0) || (testInt > 59))
               return;
         }
         catch (NumberFormatException exception) {
            return;
         }
         
         try {
            int testInt = (int) Float.parseFloat(endField.millisField.getText());
            if ((testInt < 0) || (testInt > 999)) {
               JOptionPane.showMessageDialog(this, "Please enter a number between 0 and 999", "Error", JOptionPane.ERROR_MESSAGE);
               // Resets the end panel to endValue and refocuses millis so the user re-enters that
               // field.
               endField.setSeconds(endValue);
               endField.millisField.grabFocus();
            }
            else
               endValue = endField.getSeconds();
         }
         catch (NumberFormatException exception) {
            JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
            endField.setSeconds(endValue);
            endField.millisField.grabFocus();
         }
      }
   }
}
