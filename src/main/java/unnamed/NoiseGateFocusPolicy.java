package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

/**
 * This class extends the abstract ContainerOrderFocusTraversalPolicy class
 * to provide a custom focus traversal order for the NoiseGateDialog class
 * @see NoiseGateDialog
 */
final class NoiseGateFocusPolicy extends ContainerOrderFocusTraversalPolicy {
    /**
     * Every lookup reads this dialog's fields at call time, so components swapped into the dialog
     * after construction are still found.
     */
    private NoiseGateDialog dialog;
    
    /**
     * Private constructor establishes the NoiseGateDialog instance
     * @param dialogRef NoiseGateDialog instance
     */
    private NoiseGateFocusPolicy(NoiseGateDialog dialogRef) {
        this.dialog = dialogRef;
    }
    
    /**
     * The byte argument is never read; this constructor only forwards to the private one.
     */
    NoiseGateFocusPolicy(NoiseGateDialog dialogRef, byte unused) {
        this(dialogRef);
    }
    
    /**
     * Returns the default component when focus needs to be set
     */
    public final Component getDefaultComponent(Container cntr) {
        // Focus opens on the preset name field, the same component getFirstComponent returns.
        return dialog.presetPanel.nameField;
    }
    
    /**
     * Returns the last component in the focus traversal order
     */
    public final Component getLastComponent(Container cntr) {
        // bypassBox ends the cycle; getComponentAfter wraps from it back to the name field, and
        // getComponentBefore wraps the other way.
        return dialog.bypassBox;
    }
    
    /**
     * Returns the first component in the focus traversal order
     */
    public final Component getFirstComponent(Container cntr) {
        // The full forward cycle is name field, preset combo, save button, delete button,
        // threshold field, threshold slider, close button, bypass box, then back to the name
        // field. Any component outside this cycle, including null, resolves to the name field in
        // both directions.
        return dialog.presetPanel.nameField;
    }
    
    /**
     * Returns the component that should precede the given component in the focus traversal order
     */
    public final Component getComponentBefore(Container cntr, Component cmp) {
        // bypassBox -> closeButton
        if (cmp == dialog.bypassBox)
            return dialog.closeButton.closeButton;
        
        // closeButton -> threshold slider
        if (cmp == dialog.closeButton.closeButton)
            return dialog.thresholdSlider;
        
        // threshold slider -> threshold field
        if (cmp == dialog.thresholdSlider)
            return dialog.thresholdField;
        
        // threshold field -> preset delete button
        if (cmp == dialog.thresholdField)
            return dialog.presetPanel.deleteButton;
        
        // preset delete button -> preset save as button
        if (cmp == dialog.presetPanel.deleteButton)
            return dialog.presetPanel.saveButton;
        
        // preset save as button -> preset combo box
        if (cmp == dialog.presetPanel.saveButton)
            return dialog.presetPanel.presetCombo;
        
        // preset combo box -> preset title field
        if (cmp == dialog.presetPanel.presetCombo)
            return dialog.presetPanel.nameField;
        
        // preset title field -> bypass box
        if (cmp == dialog.presetPanel.nameField)
            return dialog.bypassBox;
        
        // default to preset title field for any other component
        return dialog.presetPanel.nameField;
    }
    
    /**
     * Returns the component that should follow the given component in the focus traversal order
     */
    public final Component getComponentAfter(Container cntr, Component cmp) {
        // preset title field -> preset combo box
        if (cmp == dialog.presetPanel.nameField)
            return dialog.presetPanel.presetCombo;
        
        // preset combo box -> preset save as button
        if (cmp == dialog.presetPanel.presetCombo)
            return dialog.presetPanel.saveButton;
        
        // preset save as button -> preset delete button
        if (cmp == dialog.presetPanel.saveButton)
            return dialog.presetPanel.deleteButton;
        
        // preset delete button -> threshold field
        if (cmp == dialog.presetPanel.deleteButton)
            return dialog.thresholdField;
        
        // threshold field -> threshold slider
        if (cmp == dialog.thresholdField)
            return dialog.thresholdSlider;
        
        // threshold slider -> closeButton
        if (cmp == dialog.thresholdSlider)
            return dialog.closeButton.closeButton;
        
        // closeButton -> bypassBox
        if (cmp == dialog.closeButton.closeButton)
            return dialog.bypassBox;
        
        // bypassBox -> preset title field
        if (cmp == dialog.bypassBox)
            return dialog.presetPanel.nameField;
        
        // default to preset title field for any other component
        return dialog.presetPanel.nameField;
    }
}
