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
    private NoiseGateDialog dialog;
    
    /**
     * Private constructor establishes the NoiseGateDialog instance
     * @param dialogRef NoiseGateDialog instance
     */
    private NoiseGateFocusPolicy(NoiseGateDialog dialogRef) {
        this.dialog = dialogRef;
    }
    
    NoiseGateFocusPolicy(NoiseGateDialog dialogRef, byte unused) {
        this(dialogRef);
    }
    
    /**
     * Returns the default component when focus needs to be set
     */
    public final Component getDefaultComponent(Container cntr) {
        return dialog.presetPanel.titleField;
    }
    
    /**
     * Returns the last component in the focus traversal order
     */
    public final Component getLastComponent(Container cntr) {
        return dialog.bypassBox;
    }
    
    /**
     * Returns the first component in the focus traversal order
     */
    public final Component getFirstComponent(Container cntr) {
        return dialog.presetPanel.titleField;
    }
    
    /**
     * Returns the component that should precede the given component in the focus traversal order
     */
    public final Component getComponentBefore(Container cntr, Component cmp) {
        // bypassBox -> closeButton
        if (cmp == dialog.bypassBox)
            return dialog.closeButton.button;
        
        // closeButton -> threshold slider
        if (cmp == dialog.closeButton.button)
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
            return dialog.presetPanel.presetBox;
        
        // preset combo box -> preset title field
        if (cmp == dialog.presetPanel.presetBox)
            return dialog.presetPanel.titleField;
        
        // preset title field -> bypass box
        if (cmp == dialog.presetPanel.titleField)
            return dialog.bypassBox;
        
        // default to preset title field for any other component
        return dialog.presetPanel.titleField;
    }
    
    /**
     * Returns the component that should follow the given component in the focus traversal order
     */
    public final Component getComponentAfter(Container cntr, Component cmp) {
        // preset title field -> preset combo box
        if (cmp == dialog.presetPanel.titleField)
            return dialog.presetPanel.presetBox;
        
        // preset combo box -> preset save as button
        if (cmp == dialog.presetPanel.presetBox)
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
            return dialog.closeButton.button;
        
        // closeButton -> bypassBox
        if (cmp == dialog.closeButton.button)
            return dialog.bypassBox;
        
        // bypassBox -> preset title field
        if (cmp == dialog.bypassBox)
            return dialog.presetPanel.titleField;
        
        // default to preset title field for any other component
        return dialog.presetPanel.titleField;
    }
}
