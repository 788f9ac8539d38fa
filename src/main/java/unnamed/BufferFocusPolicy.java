/*
 * Fixes keyboard focus in the buffer preferences dialog to one cycle: OK, Cancel, buffer count
 * spinner, playback size combo, record size combo, then back to OK. Each call reads the owner's
 * package-private component fields, so the policy is only usable once the dialog has assigned all
 * five.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

final class BufferFocusPolicy extends ContainerOrderFocusTraversalPolicy
{	private BufferPreferencesDialog owner;

	BufferFocusPolicy(BufferPreferencesDialog owner)
	{	this.owner = owner;
	}

	/**
	 * OK is both the default and the first component, so focus lands on it when the dialog opens.
	 */
	public final Component getDefaultComponent(Container focusCycleRoot)
	{	return owner.okButton;
	}

	public final Component getLastComponent(Container focusCycleRoot)
	{	return owner.recordSizeCombo;
	}

	public final Component getFirstComponent(Container focusCycleRoot)
	{	return owner.okButton;
	}

	/**
	 * Exact reverse of getComponentAfter; any component outside the cycle maps to OK.
	 */
	public final Component getComponentBefore(Container focusCycleRoot, Component aComponent)
	{	if(aComponent == owner.okButton)
		{	return owner.recordSizeCombo;
		}
		else if(aComponent == owner.recordSizeCombo)
		{	return owner.playSizeCombo;
		}
		else if(aComponent == owner.playSizeCombo)
		{	return owner.bufferCountSpinner;
		}
		else if(aComponent == owner.bufferCountSpinner)
		{	return owner.cancelButton;
		}
		else if(aComponent == owner.cancelButton)
		{	return owner.okButton;
		}
		else
		{	return owner.okButton;
		}
	}

	/**
	 * For example, Tab from the spinner moves to the playback size combo, and Tab from the record
	 * size combo wraps to OK.
	 */
	public final Component getComponentAfter(Container focusCycleRoot, Component aComponent)
	{	if(aComponent == owner.okButton)
		{	return owner.cancelButton;
		}
		else if(aComponent == owner.cancelButton)
		{	return owner.bufferCountSpinner;
		}
		else if(aComponent == owner.bufferCountSpinner)
		{	return owner.playSizeCombo;
		}
		else if(aComponent == owner.playSizeCombo)
		{	return owner.recordSizeCombo;
		}
		else if(aComponent == owner.recordSizeCombo)
		{	return owner.okButton;
		}
		else
		{	return owner.okButton;
		}
	}
}
