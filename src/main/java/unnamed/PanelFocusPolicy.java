/*
 * Fixes PitchShiftDialog's keyboard focus ring by naming its fields directly: OK, Cancel,
 * pitchBox, precisionBox, pitchField, pitchSlider, then back to OK. getComponentBefore walks the
 * ring backwards. Any component outside the ring sends focus to OK.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

final class PanelFocusPolicy
extends ContainerOrderFocusTraversalPolicy
{
   private PitchShiftDialog owner;

   PanelFocusPolicy(PitchShiftDialog dialog)
   {
       super();
       owner = dialog;
   }

   public final Component getDefaultComponent(Container c)
   {
       // The OK button gets initial focus and is also reported as the first component.
       return owner.okButton;
   }

   public final Component getLastComponent(Container c)
   {
       return owner.pitchSlider;
   }

   public final Component getFirstComponent(Container c)
   {
       return owner.okButton;
   }

   /**
    * Reverse of getComponentAfter; e.g. Shift-Tab from OK wraps to the pitch slider.
    */
   public final Component getComponentBefore(Container c, Component current)
   {
       if (current == owner.okButton)
           return owner.pitchSlider;
       if (current == owner.pitchSlider)
           return owner.pitchField;
       if (current == owner.pitchField)
           return owner.precisionBox;
       if (current == owner.precisionBox)
           return owner.pitchBox;
       if (current == owner.pitchBox)
           return owner.cancelButton;
       if (current == owner.cancelButton)
           return owner.okButton;
       return owner.okButton;
   }

   /**
    * Compares by identity against the owner's fields, so they must hold the components actually
    * shown.
    */
   public final Component getComponentAfter(Container c, Component current)
   {
       if (current == owner.okButton)
           return owner.cancelButton;
       if (current == owner.cancelButton)
           return owner.pitchBox;
       if (current == owner.pitchBox)
           return owner.precisionBox;
       if (current == owner.precisionBox)
           return owner.pitchField;
       if (current == owner.pitchField)
           return owner.pitchSlider;
       if (current == owner.pitchSlider)
           return owner.okButton;
       return owner.okButton;
   }
}
