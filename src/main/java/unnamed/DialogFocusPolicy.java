/*
 * Fixes the Tab order of LoopMixDialog as one closed loop over its controls, reading them straight
 * from the dialog's package-private fields. Forward order is OK, Cancel, wrap, cut, leave, sample
 * rate, then 8-, 16-, 24- and 32-bit, and back to OK. Backward order is the exact reverse. The
 * dialog must have created all these controls before focus moves, since every method compares
 * against them or returns them.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

final class DialogFocusPolicy extends ContainerOrderFocusTraversalPolicy
{
   private LoopMixDialog dialog;

   DialogFocusPolicy(LoopMixDialog dialog)
   {
      super();
      this.dialog = dialog;
   }

   /**
    * Focus starts on OK, since getDefaultComponent and getFirstComponent both return it.
    */
   @Override
   public final Component getDefaultComponent(Container focusCycleRoot)
   {
      return dialog.okButton;
   }

   /**
    * 32-bit counts as last because it is the control just before OK in the loop, which keeps first
    * and last consistent with getComponentBefore.
    */
   @Override
   public final Component getLastComponent(Container focusCycleRoot)
   {
      return dialog.bit32Radio;
   }

   @Override
   public final Component getFirstComponent(Container focusCycleRoot)
   {
      return dialog.okButton;
   }

   /**
    * Mirror of getComponentAfter. Each branch must change together with its counterpart there, or
    * Tab and Shift+Tab will visit different sequences.
    */
   @Override
   public final Component getComponentBefore(Container focusCycleRoot,
      Component aComponent)
   {
      if (aComponent == dialog.okButton)
         return dialog.bit32Radio;
      else if (aComponent == dialog.bit32Radio)
         return dialog.bit24Radio;
      else if (aComponent == dialog.bit24Radio)
         return dialog.bit16Radio;
      else if (aComponent == dialog.bit16Radio)
         return dialog.bit8Radio;
      else if (aComponent == dialog.bit8Radio)
         return dialog.sampleRateBox;
      else if (aComponent == dialog.sampleRateBox)
         return dialog.leaveRadio;
      else if (aComponent == dialog.leaveRadio)
         return dialog.cutRadio;
      else if (aComponent == dialog.cutRadio)
         return dialog.wrapRadio;
      else if (aComponent == dialog.wrapRadio)
         return dialog.cancelButton;
      else if (aComponent == dialog.cancelButton)
         return dialog.okButton;
      // A component outside the loop, including null, sends focus to OK.
      return dialog.okButton;
   }

   @Override
   public final Component getComponentAfter(Container focusCycleRoot,
      Component aComponent)
   {
      if (aComponent == dialog.okButton)
         return dialog.cancelButton;
      else if (aComponent == dialog.cancelButton)
         return dialog.wrapRadio;
      else if (aComponent == dialog.wrapRadio)
         return dialog.cutRadio;
      else if (aComponent == dialog.cutRadio)
         return dialog.leaveRadio;
      else if (aComponent == dialog.leaveRadio)
         return dialog.sampleRateBox;
      else if (aComponent == dialog.sampleRateBox)
         return dialog.bit8Radio;
      else if (aComponent == dialog.bit8Radio)
         return dialog.bit16Radio;
      else if (aComponent == dialog.bit16Radio)
         return dialog.bit24Radio;
      else if (aComponent == dialog.bit24Radio)
         return dialog.bit32Radio;
      else if (aComponent == dialog.bit32Radio)
         return dialog.okButton;
      // Same fallback as getComponentBefore: anything outside the loop goes to OK.
      return dialog.okButton;
   }
}
