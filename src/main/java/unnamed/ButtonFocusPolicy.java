/*
 * Fixes keyboard focus in RecordingDelayDialog to a cycle over its three controls, which it reads
 * from the dialog's package-visible fields. Tab goes OK, Cancel, combo, then back to OK, and
 * Shift+Tab runs the same cycle in reverse.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

final class ButtonFocusPolicy extends ContainerOrderFocusTraversalPolicy{

	private RecordingDelayDialog dialog;
	
	ButtonFocusPolicy(RecordingDelayDialog dialog){
		
		super();
		this.dialog = dialog;
		
	}
	
	//Always return the OK button
	@Override
	public final Component getDefaultComponent(Container c){
		
		return dialog.okButton;
		
	}
	
	//Always return the delay combo
	@Override
	public final Component getLastComponent(Container c){

		// The combo is last because the forward cycle wraps from it to OK, which getFirstComponent
		// returns.
		return dialog.delayCombo;
		
	}
	
	@Override
	public final Component getFirstComponent(Container c){
		
		return dialog.okButton;
		
	}
	
	/**
	 * Reverse of getComponentAfter; any component outside the three, such as the label, falls back
	 * to OK.
	 */
	@Override
	public final Component getComponentBefore(Container c, Component comp){
		
		if (comp == dialog.okButton)
			return dialog.delayCombo;
		
		else if (comp == dialog.delayCombo)
			return dialog.cancelButton;
		
		else if (comp == dialog.cancelButton)
			return dialog.okButton;
		
		else return dialog.okButton;
		
	}
	
	
	@Override
	public final Component getComponentAfter(Container c, Component comp){
		
		if (comp == dialog.okButton)
			return dialog.cancelButton;
		
		else if (comp == dialog.cancelButton)
			return dialog.delayCombo;
		
		else if (comp == dialog.delayCombo)
			return dialog.okButton;
		
		else return dialog.okButton;
		
	}
	
}
