/*
 * Swing action that only disposes the RateDialog given to its constructor, changing none of the
 * dialog's fields.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class RateEnterAction extends AbstractAction {

	private RateDialog dialog;
	
	RateEnterAction(RateDialog dialog){
		
		super();
		this.dialog = dialog;
		
	}
	
	//Close the parent dialog
	@Override
	public final void actionPerformed(ActionEvent ev){
		
		this.dialog.dispose();
		
	}
	
}
