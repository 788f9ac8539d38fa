/*
 * Sets a fixed keyboard focus ring for a DelayDialog by naming its components directly. Tab goes
 * from the preset combo to the name field, save and delete buttons, then the left channel's delay
 * field, delay slider, decay field, decay slider and invert box, then the same five for the right
 * channel, then close, bypass and lock-channels, and wraps back to the combo. getComponentBefore
 * walks the same ring in reverse. No method reads the Container argument, so the order is the same
 * whatever container AWT passes.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

final class DialogFocusPolicy2
extends ContainerOrderFocusTraversalPolicy
{
    /**
     * Its presets, leftChannel, rightChannel, options and closeBar parts are dereferenced on every
     * call, so they must exist before focus traversal starts.
     */
    private DelayDialog dialog;

   DialogFocusPolicy2(DelayDialog outViewDialog)
   {
       super();
       dialog = outViewDialog;
   }

   /**
    * Initial focus goes to the preset combo, the same component getFirstComponent returns.
    */
   public final Component getDefaultComponent(Container c)
   {
       return dialog.presets.presetCombo;
   }

   /**
    * Reports the bypass box as last; stepping backward itself goes through getComponentBefore,
    * which leads from the combo to the lock-channels box.
    */
   public final Component getLastComponent(Container c)
   {
       return dialog.options.bypassCheckBox;
   }

   public final Component getFirstComponent(Container c)
   {
       return dialog.presets.presetCombo;
   }

   /**
    * Exact inverse of getComponentAfter; any component not listed falls back to the preset combo,
    * so traversal re-enters the ring.
    */
   public final Component getComponentBefore(Container c, Component current)
   {
       if (current == dialog.presets.presetCombo)
           return dialog.options.lockChannelsCheckBox;
       if (current == dialog.options.lockChannelsCheckBox)
           return dialog.options.bypassCheckBox;
       if (current == dialog.options.bypassCheckBox)
           return dialog.closeBar.closeButton;
       if (current == dialog.closeBar.closeButton)
           return dialog.rightChannel.invertCheckBox;
       if (current == dialog.rightChannel.invertCheckBox)
           return dialog.rightChannel.decaySlider;
       if (current == dialog.rightChannel.decaySlider)
           return dialog.rightChannel.decayField;
       if (current == dialog.rightChannel.decayField)
           return dialog.rightChannel.delaySlider;
       if (current == dialog.rightChannel.delaySlider)
           return dialog.rightChannel.delayField;
       if (current == dialog.rightChannel.delayField)
           return dialog.leftChannel.invertCheckBox;
       if (current == dialog.leftChannel.invertCheckBox)
           return dialog.leftChannel.decaySlider;
       if (current == dialog.leftChannel.decaySlider)
           return dialog.leftChannel.decayField;
       if (current == dialog.leftChannel.decayField)
           return dialog.leftChannel.delaySlider;
       if (current == dialog.leftChannel.delaySlider)
           return dialog.leftChannel.delayField;
       if (current == dialog.leftChannel.delayField)
           return dialog.presets.deleteButton;
       if (current == dialog.presets.deleteButton)
           return dialog.presets.saveButton;
       if (current == dialog.presets.saveButton)
           return dialog.presets.nameField;
       if (current == dialog.presets.nameField)
           return dialog.presets.presetCombo;
       return dialog.presets.presetCombo;
   }

   /**
    * Matches by identity, so each field must hold the very instance shown in the dialog; e.g. Tab
    * from the left invert box jumps to the right channel's delay field.
    */
   public final Component getComponentAfter(Container c, Component current)
   {
       if (current == dialog.presets.presetCombo)
           return dialog.presets.nameField;
       if (current == dialog.presets.nameField)
           return dialog.presets.saveButton;
       if (current == dialog.presets.saveButton)
           return dialog.presets.deleteButton;
       if (current == dialog.presets.deleteButton)
           return dialog.leftChannel.delayField;
       if (current == dialog.leftChannel.delayField)
           return dialog.leftChannel.delaySlider;
       if (current == dialog.leftChannel.delaySlider)
           return dialog.leftChannel.decayField;
       if (current == dialog.leftChannel.decayField)
           return dialog.leftChannel.decaySlider;
       if (current == dialog.leftChannel.decaySlider)
           return dialog.leftChannel.invertCheckBox;
       if (current == dialog.leftChannel.invertCheckBox)
           return dialog.rightChannel.delayField;
       if (current == dialog.rightChannel.delayField)
           return dialog.rightChannel.delaySlider;
       if (current == dialog.rightChannel.delaySlider)
           return dialog.rightChannel.decayField;
       if (current == dialog.rightChannel.decayField)
           return dialog.rightChannel.decaySlider;
       if (current == dialog.rightChannel.decaySlider)
           return dialog.rightChannel.invertCheckBox;
       if (current == dialog.rightChannel.invertCheckBox)
           return dialog.closeBar.closeButton;
       if (current == dialog.closeBar.closeButton)
           return dialog.options.bypassCheckBox;
       if (current == dialog.options.bypassCheckBox)
           return dialog.options.lockChannelsCheckBox;
       if (current == dialog.options.lockChannelsCheckBox)
           return dialog.presets.presetCombo;
       return dialog.presets.presetCombo;
   }
}
