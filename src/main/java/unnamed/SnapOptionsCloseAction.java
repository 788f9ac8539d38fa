/*
 * Escape handler for SnapOptionsDialog; it disposes the dialog without writing the checkbox states
 * back or storing an undo entry.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class SnapOptionsCloseAction extends AbstractAction {

	private SnapOptionsDialog dialog;
	
	SnapOptionsCloseAction(SnapOptionsDialog dialog){
		
		super();
		this.dialog = dialog;
		
	}
	
	//Close the parent dialog
	@Override
	public final void actionPerformed(ActionEvent ev){
		
		this.dialog.dispose();
		
	}
	
}
