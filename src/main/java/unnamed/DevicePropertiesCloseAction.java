/*
 * Swing action bound to a DevicePropertiesDialog; running it only disposes that dialog and sets no
 * result flag on it.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class DevicePropertiesCloseAction extends AbstractAction {

	/**
	 * The dialog this action closes, set once by the constructor.
	 */
	private DevicePropertiesDialog dialog;
	
	DevicePropertiesCloseAction(DevicePropertiesDialog dialog){
		
		super();
		this.dialog = dialog;
		
	}
	
	//Close the parent dialog
	@Override
	public final void actionPerformed(ActionEvent ev){
		
		this.dialog.dispose();
		
	}
	
}
