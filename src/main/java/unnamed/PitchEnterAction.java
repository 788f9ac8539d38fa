/*
 * Closes the PitchRateDialog it was built with by disposing it when the action fires.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class PitchEnterAction extends AbstractAction {

	private PitchRateDialog dialog;
	
	PitchEnterAction(PitchRateDialog dialog){
		
		super();
		this.dialog = dialog;
		
	}
	
	//Close the parent dialog
	@Override
	public final void actionPerformed(ActionEvent ev){
		
		this.dialog.dispose();
		
	}
	
}
