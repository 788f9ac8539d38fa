/*
 * Escape handler for TempDirDialog; it disposes the dialog and leaves the settings' userHome
 * untouched.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class TempDirCloseAction extends AbstractAction {

	private TempDirDialog dialog;
	
	TempDirCloseAction(TempDirDialog dialog){
		
		super();
		this.dialog = dialog;
		
	}
	
	//Close the parent dialog
	@Override
	public final void actionPerformed(ActionEvent ev){
		
		dialog.dispose();
		
	}
	
}
