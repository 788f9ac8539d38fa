package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class EscapeAction6 extends AbstractAction 
{
	// Variables
	private WaveFormatDialog dialog;


	EscapeAction6(WaveFormatDialog dialog)
	{
		// Call super
		super();

		// Save our panel
		this.dialog = dialog;
	}


	/**
	 * Clear accepted before disposing, so code reading it after closing sees a cancel.
	 */
	public final void actionPerformed(ActionEvent event)
	{
		// Mark as cancelled
		dialog.accepted = false;
		
		// Get rid of dialog
		dialog.dispose();
	}
}
