package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

/** This class represents the linking of components for focus traversal of an AddTrackDialog. */
final class TrackFocusTraversalPolicy extends ContainerOrderFocusTraversalPolicy
{

	/** The AddTrackDialog to which this focus traversal policy applies */
	private AddTrackDialog dialog;
	
	/**
	 * Construct a new TrackFocusTraversalPolicy
	 * @param dialog the AddTrackDialog to which this focus traversal policy applies
	 */
	TrackFocusTraversalPolicy(AddTrackDialog dialog)
	{
		super();
		this.dialog = dialog;
	}
	
	/**
	 * Get the component to which the focus will be transferred when the dialog gains focus
	 * @param container the Container in which the dialog resides
	 */
	@Override
	public final Component getDefaultComponent(Container container)
	{
		return dialog.okButton;
	}

	/**
	 * Get the last component in the tab order
	 * @param container the Container in which the dialog resides
	 */
	@Override
	public final Component getLastComponent(Container container)
	{
		return dialog.panSpinner;
	}

	/**
	 * Get the first component in the tab order
	 * @param container the Container in which the dialog resides
	 */
	@Override
	public final Component getFirstComponent(Container container)
	{
		return dialog.okButton;
	}

	/**
	 * Get the component which follows a specified component in the tab order
	 * @param container the Container which owns the specified component
	 * @param target the component whose successor in the tab order is to be determined
	 */
	@Override
	public final Component getComponentAfter(Container container, Component target)
	{
		// Forward order is OK, Cancel, title, instrument, channel, volume, pan, then back to OK.
		if (target == dialog.okButton)
		{
			return dialog.cancelButton;
		}
		else if (target == dialog.cancelButton)
		{
			return dialog.titleField;
		}
		else if (target == dialog.titleField)
		{
			// A hidden instrument box makes the title field the last stop, and Tab wraps to OK,
			// skipping channel, volume and pan. A visible but disabled box is skipped on its own.
			if (dialog.instrumentBox.isVisible() == true)
			{
				if (dialog.instrumentBox.isEnabled() == true)
				{
					return dialog.instrumentBox;
				}
				return dialog.channelBox;
			}
			return dialog.okButton;
		}
		else if (target == dialog.instrumentBox)
		{
			return dialog.channelBox;
		}
		else if (target == dialog.channelBox)
		{
			return dialog.volumeSpinner;
		}
		else if (target == dialog.volumeSpinner)
		{
			return dialog.panSpinner;
		}
		else if (target == dialog.panSpinner)
		{
			return dialog.okButton;
		}
		// Any component not listed above sends focus to the OK button.
		return dialog.okButton;
	}

	/**
	 * Get the component which preceeds a specified component in the tab order
	 * @param container the Container which owns the specified component
	 * @param target the component whose predecessor in the tab order is to be determined
	 */
	@Override
	public final Component getComponentBefore(Container container, Component target)
	{
		if (target == dialog.okButton)
		{
			return dialog.panSpinner;
		}
		else if (target == dialog.panSpinner)
		{
			return dialog.volumeSpinner;
		}
		else if (target == dialog.volumeSpinner)
		{
			return dialog.channelBox;
		}
		else if (target == dialog.channelBox)
		{
			// Going backward, a disabled instrument box is skipped to the title field, while a
			// hidden one jumps straight to Cancel.
			if (dialog.instrumentBox.isVisible() == true)
			{
				if (dialog.instrumentBox.isEnabled() == true)
				{
					return dialog.instrumentBox;
				}
				return dialog.titleField;
			}
			return dialog.cancelButton;
		}
		else if (target == dialog.instrumentBox)
		{
			return dialog.titleField;
		}
		else if (target == dialog.titleField)
		{
			return dialog.cancelButton;
		}
		else if (target == dialog.cancelButton)
		{
			return dialog.okButton;
		}
		// Unlisted components also fall back to OK.
		return dialog.okButton;
	}
}
