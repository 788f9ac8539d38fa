/*
 * Sets the dialog's keyboard focus order as a ring: OK, Cancel, start hours, minutes and millis,
 * end hours, minutes and millis, the end-of-session box, then back to OK. getComponentAfter walks
 * the ring forward and getComponentBefore walks it backward. Both skip the three end fields when
 * they are disabled, which the dialog does while the end-of-session box is selected. Any component
 * outside the ring maps to OK, which is also the default and first component.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

final class EffectFocusPolicy extends ContainerOrderFocusTraversalPolicy {
   private EffectTimesDialog dialog;
   
   
   private EffectFocusPolicy(EffectTimesDialog dialog) {
      super();
      this.dialog = dialog;
   }
   
   public Component getDefaultComponent(Container container) {
      return dialog.okButton;
   }
   
   public Component getLastComponent(Container container) {
      return dialog.endOfSessionBox;
   }
   
   public Component getFirstComponent(Container container) {
      return dialog.okButton;
   }
   
   public Component getComponentBefore(Container container, Component component) {
      if (component == dialog.okButton)
         return dialog.endOfSessionBox;
      else if (component == dialog.endOfSessionBox) {
         // Only the millis field is tested, because the dialog enables and disables all three end
         // fields together, so it stands for the group.
         if (dialog.endField.millisField.isEnabled())
            return dialog.endField.millisField;
         else
            return dialog.startField.millisField;
      }
      else if (component == dialog.endField.millisField)
         return dialog.endField.minutesField;
      else if (component == dialog.endField.minutesField)
         return dialog.endField.hoursField;
      else if (component == dialog.endField.hoursField)
         return dialog.startField.millisField;
      else if (component == dialog.startField.millisField)
         return dialog.startField.minutesField;
      else if (component == dialog.startField.minutesField)
         return dialog.startField.hoursField;
      else if (component == dialog.startField.hoursField)
         return dialog.cancelButton;
      else if (component == dialog.cancelButton)
         return dialog.okButton;
      else
         return dialog.okButton;
   }
   
   /**
    * Mirror of getComponentBefore, so pressing Tab and then Shift+Tab returns to the same field.
    */
   public Component getComponentAfter(Container container, Component component) {
      if (component == dialog.okButton)
         return dialog.cancelButton;
      else if (component == dialog.cancelButton)
         return dialog.startField.hoursField;
      else if (component == dialog.startField.hoursField)
         return dialog.startField.minutesField;
      else if (component == dialog.startField.minutesField)
         return dialog.startField.millisField;
      else if (component == dialog.startField.millisField) {
         // Only the hours field is tested, because the three end fields are always enabled or
         // disabled together.
         if (dialog.endField.hoursField.isEnabled())
            return dialog.endField.hoursField;
         else
            return dialog.endOfSessionBox;
      }
      else if (component == dialog.endField.hoursField)
         return dialog.endField.minutesField;
      else if (component == dialog.endField.minutesField)
         return dialog.endField.millisField;
      else if (component == dialog.endField.millisField)
         return dialog.endOfSessionBox;
      else if (component == dialog.endOfSessionBox)
         return dialog.okButton;
      else
         return dialog.okButton;
   }
   
   /**
    * The dialog builds the policy through this package-visible constructor; the byte argument is
    * ignored and the private constructor does the work.
    */
   EffectFocusPolicy(EffectTimesDialog dialog, byte accessFlag) {
      this(dialog);
   }
}
