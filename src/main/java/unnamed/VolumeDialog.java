/*
 * Dialog owned by CurvePoint.frame that edits a 0 to 100 percent in a text field and a slider kept
 * in step, sending the value divided by 100 to every DryMixUndoable target through setDryMix.
 * Slider moves update the text and the targets at once. Enter in the field, or leaving it, parses
 * the text, and a value in range moves the slider and the targets. Bad text on Enter only moves
 * focus to the slider; on focus loss it shows an error and restores the slider's value.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class VolumeDialog
  extends JDialog
  implements ActionListener, FocusListener, ChangeListener
{


  private JTextField textField;

  private JSlider slider;

  /**
   * Receives every applied value as a 0 to 1 fraction; must be non-null before any slider or text
   * change arrives.
   */
  private DryMixUndoable[] targets;

  public VolumeDialog(DryMixUndoable[] targets)
  {
    super(CurvePoint.frame);

    // Shared by the key binding below, so the bound key runs EnterKeyAction with this dialog.
    EnterKeyAction enterAction = new EnterKeyAction(this);

    this.setTitle(new StringDecoder(new long[] {
            4513635054240734291L, 1619462935142832431L, -1827062289454405017L,
            2459129955121984602L }).toString());
    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();
    getContentPane().setLayout(layout);

    textField = new JTextField(4);
    textField.addActionListener(this);
    textField.addFocusListener(this);
    textField.setToolTipText(
      new StringDecoder(new long[] {
            -207319363671971203L, -3114801684749528379L, -4369766308926802536L,
            -7567028173739183058L, 7749267740133750685L }).toString());

    // WHEN_IN_FOCUSED_WINDOW makes the decoded key stroke work whichever component of the dialog
    // has focus; the same decoded action name links this input map entry to the action map entry.
    textField.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
      KeyStroke.getKeyStroke(
        new StringDecoder(new long[] {
            3818170236176468717L, -7985386399153305286L }).toString()),
      new StringDecoder(new long[] {
            -1661012191579330762L, 3243676569201609064L, -2060683164263447919L }).toString());
    textField.getActionMap().put(
      new StringDecoder(new long[] {
            -1661012191579330762L, 3243676569201609064L, -2060683164263447919L }).toString(),
      enterAction);

    // The text field sits in column 0 with no horizontal weight, so extra width goes to the
    // slider; the constraints object is reused for the slider, which keeps row 0 and these insets.
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.weightx = 0.0;
    constraints.weighty = 1.0;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.insets.top = 5;
    constraints.insets.left = 5;
    constraints.insets.bottom = 5;
    layout.setConstraints(textField, constraints);
    getContentPane().add(textField);

    // Keys 0, 25, 50, 75 and 100 match the major tick spacing of 25, so each major tick gets its
    // own decoded StyledLabel.
    Hashtable labels = new Hashtable();
    labels.put(
      new Integer(
        0),
      new StyledLabel(
        this,
        new StringDecoder(new long[] {
            7299482301462520021L, 2886430535043318846L }).toString()));
    labels.put(
      new Integer(
        25),
      new StyledLabel(this, new StringDecoder(new long[] {
            -7655472996968115901L, -868146774962555428L }).toString()));
    labels.put(
      new Integer(
        50),
      new StyledLabel(
        this,
        new StringDecoder(new long[] {
            6249579984433110553L, 8660303206181298758L }).toString()));
    labels.put(
      new Integer(
        75),
      new StyledLabel(
        this,
        new StringDecoder(new long[] {
            3746949917672114024L, -8887122067572549426L }).toString()));
    labels.put(
      new Integer(
        100),
      new StyledLabel(
        this,
        new StringDecoder(new long[] {
            -327993117866460579L, 8591766628696685411L }).toString()));

    // Range 0 to 100 with 50 as the starting value; minor ticks fall every 5.
    slider = new JSlider(JSlider.HORIZONTAL, 0, 100, 50);
    slider.setMajorTickSpacing(25);
    slider.setMinorTickSpacing(5);
    slider.setPaintTicks(true);
    slider.setPaintLabels(true);
    slider.setFont(Fonts.getSmallFont());
    slider.setLabelTable(labels);
    slider.addChangeListener(this);
    slider.setToolTipText(
      new StringDecoder(new long[] {
            -207319363671971203L, -3114801684749528379L, -4369766308926802536L,
            -7567028173739183058L, 7749267740133750685L }).toString());
    // Only the slider adds a right inset and horizontal fill, so it stretches as the dialog
    // widens.
    constraints.gridx = 1;
    constraints.weightx = 1.0;
    constraints.insets.right = 5;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    layout.setConstraints(slider, constraints);
    getContentPane().add(slider);
    this.targets = targets;
    // The dialog is sized to its contents before focus is requested for the text field.
    pack();
    textField.grabFocus();
  }

  /**
   * Takes a 0 to 1 fraction; 0.25 shows 25 and the cast truncates, so 0.999 shows 99. A changed
   * slider value also fires stateChanged, which pushes the value to the targets.
   */
  public final void setVolume(float volume)
  {
    slider.setValue((int)(volume * 100));
    textField.setText(Integer.toString((int)(volume * 100)));
  }

  /**
   * Reads the text, not the slider, without a range check: "150" gives 1.5, "12.7" gives 0.127,
   * and unparsable text gives 0.
   */
  public final float getVolume()
  {
    try
    {
      return Float.parseFloat(textField.getText()) / 100;
    } catch (NumberFormatException e)
    {
      return 0.0f;
    }
  }

  @Override
  public final void stateChanged(ChangeEvent e)
  {
    // There is no getValueIsAdjusting check, so every intermediate value of a drag reaches the
    // targets.
    if (e.getSource() == slider)
    {
      int val = slider.getValue();
      textField.setText(String.valueOf(val));
      for (int i = 0; i < targets.length; i++)
        targets[i].setDryMix((float)val / 100);
      return;
    }
  }

  @Override
  public final void actionPerformed(ActionEvent e)
  {

    if (e.getSource() == textField)
    {
      try
      {
        // The cast truncates before the range check, so "12.7" becomes 12 and "-0.5" becomes 0 and
        // is accepted.
        int newvol = (int)Float.parseFloat(textField.getText());
        if (newvol < 0 || newvol > 100)
        {
          // Moving focus to the slider makes the text field lose focus, so focusLost runs its own
          // check and shows the error.
          slider.grabFocus();
          return;
        }
        // When the value differs, setValue also fires stateChanged, so the targets may be set
        // twice with the same value.
        slider.setValue(newvol);
        for (int i = 0; i < targets.length; i++)
          targets[i].setDryMix((float)newvol / 100);
        return;
      } catch (NumberFormatException ex)
      {
        slider.grabFocus();
        return;
      }
    }
  }

  @Override
  public final void focusGained(FocusEvent e)
  {

  }

  @Override
  public final void focusLost(FocusEvent e)
  {
    // Repeats the Enter check, so a value accepted on Enter is applied again here when focus
    // leaves.
    if (e.getSource() == textField)
    {
      try
      {
        int newvol = (int)Float.parseFloat(textField.getText());
        if (newvol < 0 || newvol > 100)
        {
          JOptionPane.showMessageDialog(
            this,
            new StringDecoder(new long[] {
            7318687867998954710L, -6250687143192048121L, 2376884371628618831L,
            1932769224546502711L, -1369075045768629331L, 6146853676983082511L }).toString(),
            new StringDecoder(new long[] {
            847879536422728017L, 2056510085051037471L }).toString(),
            JOptionPane.ERROR_MESSAGE);
          // The slider's value is always in range, so restoring it lets the next focus loss pass
          // the check; focus returns to the field for another try.
          textField.setText(String.valueOf(slider.getValue()));
          textField.grabFocus();
          return;
        }
        slider.setValue(newvol);
        for (int i = 0; i < targets.length; i++)
          targets[i].setDryMix((float)newvol / 100);
        return;
      } catch (NumberFormatException ex)
      {
        // Unparsable text is handled like an out-of-range value, with its own decoded message and
        // the same title.
        JOptionPane.showMessageDialog(
          this,
          new StringDecoder(new long[] {
            5864447309832644389L, -336824611741573936L, 1245653607402516357L,
            3616674535018042429L, -620832239245324663L }).toString(),
          new StringDecoder(new long[] {
            847879536422728017L, 2056510085051037471L }).toString(),
          JOptionPane.ERROR_MESSAGE);
        textField.setText(String.valueOf(slider.getValue()));
        textField.grabFocus();
        return;
      }
    }
  }

}
