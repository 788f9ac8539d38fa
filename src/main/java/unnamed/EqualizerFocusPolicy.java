/*
 * Fixes the Tab order for the equalizer dialog. Forward, it runs from the preset combo, name
 * field, save and delete buttons to each band's gain field and slider. Then come the frequency
 * fields and sliders with the band toggles between them, then the close button, bypass box and
 * precision slider, wrapping back to the combo. Controls are skipped when isEnabled is false, and
 * getComponentBefore walks roughly the reverse path. Any unrecognised component maps to the preset
 * combo. The owner's controls are read on every call, so they must exist before focus moves.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

final class EqualizerFocusPolicy extends ContainerOrderFocusTraversalPolicy
{
	private EqualizerDialog owner;

// --- Constructor ------------------------------------------------------------------------------------------------------------------------------------------------------

	private EqualizerFocusPolicy(EqualizerDialog owner)
	{
		super() ;

		this.owner = owner ;
	}

	/**
	 * Package-visible entry point to the private constructor; the byte argument is ignored.
	 */
	EqualizerFocusPolicy(EqualizerDialog owner, byte unused)
	{
		this(owner) ;
	}

// --- "Focus policy" methods -------------------------------------------------------------------------------------------------------------------------------------------

	public final Component getDefaultComponent(Container container)
	{
		return owner.presetPanel.presetCombo ;
	}

	public final Component getLastComponent(Container container)
	{
		return owner.precisionSlider ;
	}

	public final Component getFirstComponent(Container container)
	{
		return owner.presetPanel.presetCombo ;
	}

	public final Component getComponentBefore(Container container, Component component)
	{
		// Backward from the tail: precision slider, bypass box, close button, then the last band
		// toggle.
		if (component == owner.precisionSlider)
			return owner.bypassBox ;
		else if (component == owner.bypassBox)
			return owner.buttonBar.closeButton ;
		else if (component == owner.buttonBar.closeButton)
			return owner.bandToggles[4] ;

		for (int i=0 ; i < 5 ; i++)
		{
			if (component == owner.bandFrequencySliders[i])
				return owner.bandFrequencyFields[i] ;
			else if (component == owner.bandFrequencyFields[i])
			{
				// Bands 0 and 1 have no toggle on the forward path, so field 1 returns to slider
				// 0. Field 0 returns to the last enabled gain slider, or to toggle 0 if none is
				// enabled.
				if (i == 1)
					return owner.bandFrequencySliders[0] ;
				else if (i == 0)
				{
					for (int j=4 ; j >= 0 ; j--)
					{
						if (owner.bandGainSliders[j].isEnabled())
							return owner.bandGainSliders[j] ;
					}
				}

				return owner.bandToggles[i] ;
			}
			else if (component == owner.bandToggles[i])
			{
				// From a toggle, go back to the previous band's slider or toggle if enabled.
				// Otherwise take the nearest earlier enabled slider, and finally the previous
				// toggle or, for band 0, the delete button.
				if (i > 0 && owner.bandFrequencySliders[i-1].isEnabled())
					return owner.bandFrequencySliders[i-1] ;
				else if (i > 0 && owner.bandToggles[i-1].isEnabled())
					return owner.bandToggles[i-1] ;

				for (int j=i-1 ; j >= 0 ; j--)
				{
					if (owner.bandFrequencySliders[j].isEnabled())
						return owner.bandFrequencySliders[j] ;
				}

				return (i > 0) ? owner.bandToggles[i-1] : owner.presetPanel.deleteButton ;
			}
			else if (component == owner.bandGainSliders[i])
				return owner.bandGainFields[i] ;
			else if (component == owner.bandGainFields[i])
			{
				// A gain field returns to the nearest earlier enabled gain slider, or to the
				// delete button before the first band.
				for (int j=i-1 ; j >= 0 ; j--)
				{
					if (owner.bandGainSliders[j].isEnabled())
						return owner.bandGainSliders[j] ;
				}

				return owner.presetPanel.deleteButton ;
			}
		}

		if (component == owner.presetPanel.deleteButton)
			return owner.presetPanel.saveButton ;
		else if (component == owner.presetPanel.saveButton)
			return owner.presetPanel.nameField ;
		else if (component == owner.presetPanel.nameField)
			return owner.presetPanel.presetCombo ;
		else if (component == owner.presetPanel.presetCombo)
			return owner.precisionSlider ;

		// Unknown components restart at the preset combo.
		return owner.presetPanel.presetCombo ;
	}

	public final Component getComponentAfter(Container container, Component component)
	{
		if (component == owner.presetPanel.presetCombo)
			return owner.presetPanel.nameField ;
		else if (component == owner.presetPanel.nameField)
			return owner.presetPanel.saveButton ;
		else if (component == owner.presetPanel.saveButton)
			return owner.presetPanel.deleteButton ;
		else if (component == owner.presetPanel.deleteButton)
			return owner.bandGainFields[0] ;

		for (int i=0 ; i < 5 ; i++)
		{
			if (component == owner.bandGainFields[i])
				return owner.bandGainSliders[i] ;
			else if (component == owner.bandGainSliders[i])
			{
				// After a gain slider comes the next enabled gain field. If none is left, focus
				// enters the frequency section at field 0.
				for (int j=i+1 ; j < 5 ; j++)
				{
					if (owner.bandGainFields[j].isEnabled())
						return owner.bandGainFields[j] ;
				}

				return owner.bandFrequencyFields[0] ;
			}
			else if (component == owner.bandFrequencyFields[i])
				return owner.bandFrequencySliders[i] ;
			else if (component == owner.bandFrequencySliders[i])
			{
				// Slider 4 ends the band section and slider 0 leads to field 1. Any other slider
				// leads to the next band's toggle.
				if (i == 4)
					return owner.precisionSlider ;
				else if (i == 0)
					return owner.bandFrequencyFields[1] ;

				return owner.bandToggles[i+1] ;
			}
			else if (component == owner.bandToggles[i])
			{
				// A toggle moves to its own frequency field when enabled. Otherwise it moves to
				// the next enabled toggle, and finally to the close button.
				if (owner.bandFrequencyFields[i].isEnabled())
					return owner.bandFrequencyFields[i] ;

				for (int j=i+1 ; j < 5 ; j++)
				{
					if (owner.bandToggles[j].isEnabled())
						return owner.bandToggles[j] ;
				}

				return owner.buttonBar.closeButton ;
			}
		}

		if (component == owner.buttonBar.closeButton)
			return owner.bypassBox ;
		else
		if (component == owner.bypassBox)
			return owner.precisionSlider ;
		else if (component == owner.precisionSlider)
			return owner.presetPanel.presetCombo ;

		return owner.presetPanel.presetCombo ;
	}
}
