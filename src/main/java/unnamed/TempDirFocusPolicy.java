/*
 * Fixes the keyboard focus cycle of a TempDirDialog to four controls: forward goes OK, Cancel, the
 * text field, Browse and back to OK, and backward is the reverse.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

/**
 * All five lookups are overridden, so the container's own order plays no part.
 */
final class TempDirFocusPolicy extends ContainerOrderFocusTraversalPolicy{

	/**
	 * Read on every call, so the dialog's buttons and field must exist before focus first moves.
	 */
	private TempDirDialog dialog;
	
	TempDirFocusPolicy(TempDirDialog dialog){
		
		super();
		this.dialog = dialog;
		
	}
	
	//Always return the OK button
	@Override
	public final Component getDefaultComponent(Container c){
		
		return dialog.okButton;
		
	}
	
	//Always return the browse button
	@Override
	public final Component getLastComponent(Container c){

		return dialog.browseButton;
		
	}
	
	/**
	 * First and default are both OK, the start of the forward cycle.
	 */
	@Override
	public final Component getFirstComponent(Container c){
		
		return dialog.okButton;
		
	}
	
	/**
	 * Reverse of getComponentAfter; a component outside the four falls back to OK.
	 */
	@Override
	public final Component getComponentBefore(Container c, Component comp){
		
		if (comp == dialog.okButton)
			return dialog.browseButton;
		
		else if (comp == dialog.browseButton)
			return dialog.tempDirField;
		
		else if (comp == dialog.tempDirField)
			return dialog.cancelButton;
		
		else if (comp == dialog.cancelButton)
			return dialog.okButton;
		
		else return dialog.okButton;
		
	}
	
	
	/**
	 * Any component outside the four restarts the cycle at OK.
	 */
	@Override
	public final Component getComponentAfter(Container c, Component comp){
		
		if (comp == dialog.okButton)
			return dialog.cancelButton;
		
		else if (comp == dialog.cancelButton)
			return dialog.tempDirField;
		
		else if (comp == dialog.tempDirField)
			return dialog.browseButton;
		
		else if (comp == dialog.browseButton)
			return dialog.okButton;
		
		else return dialog.okButton;
		
	}
	
}
