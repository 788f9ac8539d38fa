/*
 * Fixes the key signature dialog's focus cycle instead of using container order. Forward traversal
 * runs OK, Cancel, track combo, the time field's hours, minutes and millis fields, tick field, key
 * signature combo, major/minor button, then wraps to OK; getComponentBefore walks the same ring
 * backwards. OK is both the first and the default component, and any component outside the ring is
 * sent to OK in either direction. Every call reads the dialog's component fields afresh, so they
 * must be assigned before traversal runs.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

/** * Custom focus traversal policy to adapt traversal order for custom time panel. */

    final class DialogFocusTraversalPolicy extends ContainerOrderFocusTraversalPolicy {

       @Override
       public final Component getDefaultComponent(Container focusCycleRoot) {
           return this.dialog.okButton;
      }

       @Override
       public final Component getLastComponent(Container focusCycleRoot) {
           // Major/minor is last because its forward successor wraps back to OK, the first
           // component.
           return this.dialog.majorMinorButton;
      }

       @Override
       public final Component getFirstComponent(Container focusCycleRoot) {
           return this.dialog.okButton;
      }

       @Override
       public final Component getComponentBefore(Container focusCycleRoot, Component aComponent) {
           if (aComponent == this.dialog.okButton) {
               return this.dialog.majorMinorButton;
           }
           if (aComponent == this.dialog.majorMinorButton) {
               return this.dialog.keySignatureCombo;
           }
           if (aComponent == this.dialog.keySignatureCombo) {
               return this.dialog.tickField;
           }
           if (aComponent == this.dialog.tickField) {
               // The time field is entered from its end going backward: tick field steps to
               // millis, then minutes, then hours.
               return this.dialog.timeField.millisField;
           }
           if (aComponent == this.dialog.timeField.millisField) {
               return this.dialog.timeField.minutesField;
           }
           if (aComponent == this.dialog.timeField.minutesField) {
               return this.dialog.timeField.hoursField;
           }
           if (aComponent == this.dialog.timeField.hoursField) {
               return this.dialog.trackCombo;
           }
           if (aComponent == this.dialog.trackCombo) {
               return this.dialog.cancelButton;
           }
           if (aComponent == this.dialog.cancelButton) {
               return this.dialog.okButton;
           }
           // Unlisted components fall back to OK rather than to the superclass's container order.
           return this.dialog.okButton;
       }

       @Override
       public final Component getComponentAfter(Container focusCycleRoot, Component aComponent) {
           if (aComponent == this.dialog.okButton) {
               return this.dialog.cancelButton;
           }
           if (aComponent == this.dialog.cancelButton) {
               return this.dialog.trackCombo;
           }
           if (aComponent == this.dialog.trackCombo) {
               return this.dialog.timeField.hoursField;
           }
           if (aComponent == this.dialog.timeField.hoursField) {
               return this.dialog.timeField.minutesField;
           }
           if (aComponent == this.dialog.timeField.minutesField) {
               return this.dialog.timeField.millisField;
           }
           if (aComponent == this.dialog.timeField.millisField) {
               return this.dialog.tickField;
           }
           if (aComponent == this.dialog.tickField) {
               return this.dialog.keySignatureCombo;
           }
           if (aComponent == this.dialog.keySignatureCombo) {
               return this.dialog.majorMinorButton;
           }
           if (aComponent == this.dialog.majorMinorButton) {
               return this.dialog.okButton;
           }
           return this.dialog.okButton;
       }

       /**
        * The byte argument is ignored; this only forwards the dialog to the private constructor.
        */
       DialogFocusTraversalPolicy(KeySignatureDialog dialog, byte unused) {
         this(dialog);
      }

       /**
        * Owning dialog whose button, combo and field references supply every target returned here.
        */
       private KeySignatureDialog dialog;

       private DialogFocusTraversalPolicy(KeySignatureDialog dialog) {
           super();
         this.dialog = dialog;
      }
   }
