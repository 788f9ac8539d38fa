/*
 * Fixed keyboard focus cycle for a MixerSelectDialog2. Forward order is OK, Cancel, device list,
 * option check box and back to OK, skipping the check box while it is disabled. Backward traversal
 * walks the same cycle in reverse. First, default and any unknown component resolve to OK, and
 * last is the check box when enabled, else the device list. The container argument is ignored
 * because every component comes from the owner's fields.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

final class FocusOrder2 extends ContainerOrderFocusTraversalPolicy
{
	@Override
	public final Component getDefaultComponent(Container aContainer)
	{
		return owner.okButton;
	}
	@Override
	public final Component getLastComponent(Container aContainer)
	{
		if (owner.optionCheckBox.isEnabled())
			return owner.optionCheckBox;
		return owner.deviceList;
	}
	@Override
	public final Component getFirstComponent(Container aContainer)
	{
		return owner.okButton;
	}
	@Override
	public final Component getComponentBefore(Container aContainer, Component component)
	{
		if (component == owner.okButton)
		{
			if (owner.optionCheckBox.isEnabled())
				return owner.optionCheckBox;
			return owner.deviceList;
		}
		else if (component == owner.optionCheckBox)
		{
			return owner.deviceList;
		}
		else if (component == owner.deviceList)
		{
			return owner.cancelButton;
		}
		else if (component == owner.cancelButton)
		{
			return owner.okButton;
		}
		else
		{
			return owner.okButton;
		}
	}
	@Override
	public final Component getComponentAfter(Container aContainer, Component component)
	{
		if (component == owner.okButton)
		{
    		return owner.cancelButton;
		}
		else if (component == owner.cancelButton)
		{
    		return owner.deviceList;
		}
		else if (component == owner.deviceList)
		{
			// A disabled check box cannot take focus, so the cycle wraps straight from the device
			// list back to OK.
			if (owner.optionCheckBox.isEnabled())
				return owner.optionCheckBox;
    		return owner.okButton;
		}
		else if (component == owner.optionCheckBox)
		{
    		return owner.okButton;
		}
		else
		{
			return owner.okButton;
		}
	}
	FocusOrder2(MixerSelectDialog2 owner)
	{
		super();
		this.owner = owner;
	}
	private MixerSelectDialog2 owner;
}
