package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** This class represents the action to invoke when the Cancel button of a BeatPositionDialog is pressed. */
final class BeatPositionCancelAction extends AbstractAction
{
	
	/** The BeatPositionDialog which owns this action */
	private BeatPositionDialog owner;
	
	/**
	 * Construct a new BeatPositionCancelAction
	 * @param owner the BeatPositionDialog which owns this action
	 */
	BeatPositionCancelAction(BeatPositionDialog owner)
	{
		super();
		this.owner = owner;
	}
	
	/**
	 * Invoked when an action occurs
	 * @param event the ActionEvent
	 */
	@Override
	public final void actionPerformed(ActionEvent event)
	{
			// Clear confirmed before disposing, so anything reading it after the dialog closes
			// sees a cancel, not an OK.
			owner.confirmed = false;
			owner.dispose();
	}
}
