/*
 * Escape handler for CountdownDialog: it clears the dialog's proceed flag and then disposes it,
 * the same two steps as the Cancel button and the window close box.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CountdownCancelAction extends AbstractAction {

	private CountdownDialog dialog;
	
	CountdownCancelAction(CountdownDialog dialog){
		
		super();
		this.dialog = dialog;
		
	}
	
	//Close the parent dialog
	@Override
	public final void actionPerformed(ActionEvent ev){
		
		this.dialog.proceed = false;
		this.dialog.dispose();
		
	}
	
}
