/*
 * Swing action that only disposes a RecordingDelayDialog and sets none of its fields, so nothing
 * marks the close as a cancel.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class DelayCancelAction extends AbstractAction {

	private RecordingDelayDialog dialog;
	
	DelayCancelAction(RecordingDelayDialog dialog){
		
		super();
		this.dialog = dialog;
		
	}
	
	//Close the parent dialog
	@Override
	public final void actionPerformed(ActionEvent ev){
		
		this.dialog.dispose();
		
	}
	
}
