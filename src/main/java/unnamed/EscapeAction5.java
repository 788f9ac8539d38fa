/*
 * Escape-key action for PitchShiftDialog that marks the dialog unconfirmed and then disposes it.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class EscapeAction5 extends AbstractAction
{
	private PitchShiftDialog dialog;
	EscapeAction5(PitchShiftDialog inputDialog)
	{
		super();
		dialog = inputDialog;
	}
	@Override
	public final void actionPerformed(ActionEvent event)
	{
		dialog.confirmed = false;
		dialog.dispose();
	}
}
