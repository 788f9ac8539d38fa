/*
 * Fixes the dialog's keyboard focus order instead of following container order. Going forward, the
 * cycle is OK, Cancel, track box, hours, minutes, milliseconds, tick, tempo text, bpm spinner,
 * then back to OK; going backward is the exact reverse. Each method reads the fields of the given
 * TempoDialog at call time, so that dialog's components must exist before the policy is installed.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

final class TempoFocusTraversalPolicy extends ContainerOrderFocusTraversalPolicy
{
  private TempoDialog dialog;
  
  TempoFocusTraversalPolicy(TempoDialog d)
  {
    dialog = d;
  }
  
  /**
   * OK is both the default and the first component, so focus starts on it when the cycle is
   * entered.
   */
  @Override
  final public Component getDefaultComponent(Container focusCycleRoot)
  {
    return dialog.okButton;
  }
  
  @Override
  final public Component getLastComponent(Container focusCycleRoot)
  {
    return dialog.bpmSpinner;
  }
  
  @Override
  final public Component getFirstComponent(Container focusCycleRoot)
  {
    return dialog.okButton;
  }
  
  @Override
  final public Component getComponentBefore(Container focusCycleRoot, Component aComponent)
  {
    // Steps back one place in the cycle; any component not in the list, such as the disabled
    // event-type box, falls back to OK.
    if (aComponent == dialog.okButton)
      return dialog.bpmSpinner;
    else if (aComponent == dialog.bpmSpinner)
      return dialog.tempoField;
    else if (aComponent == dialog.tempoField)
      return dialog.tickField;
    else if (aComponent == dialog.tickField)
      return dialog.timeField.millisField;
    else if (aComponent == dialog.timeField.millisField)
      return dialog.timeField.minutesField;
    else if (aComponent == dialog.timeField.minutesField)
      return dialog.timeField.hoursField;
    else if (aComponent == dialog.timeField.hoursField)
      return dialog.trackBox;
    else if (aComponent == dialog.trackBox)
      return dialog.cancelButton;
    else if (aComponent == dialog.cancelButton)
      return dialog.okButton;
    else
      return dialog.okButton;
  }
  
  @Override
  final public Component getComponentAfter(Container focusCycleRoot, Component aComponent)
  {
    // Steps forward one place; components outside the list also lead to OK, matching
    // getComponentBefore.
    if (aComponent == dialog.okButton)
      return dialog.cancelButton;
    else if (aComponent == dialog.cancelButton)
      return dialog.trackBox;
    else if (aComponent == dialog.trackBox)
      return dialog.timeField.hoursField;
    else if (aComponent == dialog.timeField.hoursField)
      return dialog.timeField.minutesField;
    else if (aComponent == dialog.timeField.minutesField)
      return dialog.timeField.millisField;
    else if (aComponent == dialog.timeField.millisField)
      return dialog.tickField;
    else if (aComponent == dialog.tickField)
      return dialog.tempoField;
    else if (aComponent == dialog.tempoField)
      return dialog.bpmSpinner;
    else if (aComponent == dialog.bpmSpinner)
      return dialog.okButton;
    else
      return dialog.okButton;
  }
}
