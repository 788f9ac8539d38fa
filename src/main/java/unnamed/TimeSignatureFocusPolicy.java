/*
 * Sets the Tab order of TimeSignatureDialog to one cycle over its editable components: OK, Cancel,
 * track, hours, minutes, milliseconds, tick, numerator, denominator, clocks per tick, clocks per
 * quarter, then back to OK. getComponentBefore walks the same cycle backwards, and the container
 * argument is never used.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

final class TimeSignatureFocusPolicy extends ContainerOrderFocusTraversalPolicy
{

	private TimeSignatureDialog dialog;

	TimeSignatureFocusPolicy(TimeSignatureDialog dialog)
	{
		super();
		this.dialog = dialog;
	}

	/**
	 * OK is both the default and the first component, so it takes focus when the dialog opens;
	 * clocks per quarter is the last.
	 */
	public final Component getDefaultComponent(Container container)
	{
		return dialog.okButton;
	}

	public final Component getLastComponent(Container container)
	{
		return dialog.clocksPerQuarterField;
	}

	public final Component getFirstComponent(Container container)
	{
		return dialog.okButton;
	}

	public final Component getComponentBefore(Container container, Component component)
	{
		if (component == dialog.okButton)
		{
			return dialog.clocksPerQuarterField;
		}
		if (component == dialog.clocksPerQuarterField)
		{
			return dialog.clocksPerTickField;
		}
		if (component == dialog.clocksPerTickField)
		{
			return dialog.denominatorBox;
		}
		if (component == dialog.denominatorBox)
		{
			return dialog.numeratorSpinner;
		}
		if (component == dialog.numeratorSpinner)
		{
			return dialog.tickField;
		}
		if (component == dialog.tickField)
		{
			return dialog.position.millisField;
		}
		if (component == dialog.position.millisField)
		{
			return dialog.position.minutesField;
		}
		if (component == dialog.position.minutesField)
		{
			return dialog.position.hoursField;
		}
		if (component == dialog.position.hoursField)
		{
			return dialog.trackBox;
		}
		if (component == dialog.trackBox)
		{
			return dialog.cancelButton;
		}
		if (component == dialog.cancelButton)
		{
			return dialog.okButton;
		}
		// Any component not in the cycle, such as the disabled event type box, leads to OK.
		return dialog.okButton;
	}

	public final Component getComponentAfter(Container container, Component component)
	{
		if (component == dialog.okButton)
		{
			return dialog.cancelButton;
		}
		if (component == dialog.cancelButton)
		{
			return dialog.trackBox;
		}
		if (component == dialog.trackBox)
		{
			return dialog.position.hoursField;
		}
		if (component == dialog.position.hoursField)
		{
			return dialog.position.minutesField;
		}
		if (component == dialog.position.minutesField)
		{
			return dialog.position.millisField;
		}
		if (component == dialog.position.millisField)
		{
			return dialog.tickField;
		}
		if (component == dialog.tickField)
		{
			return dialog.numeratorSpinner;
		}
		if (component == dialog.numeratorSpinner)
		{
			return dialog.denominatorBox;
		}
		if (component == dialog.denominatorBox)
		{
			return dialog.clocksPerTickField;
		}
		if (component == dialog.clocksPerTickField)
		{
			return dialog.clocksPerQuarterField;
		}
		if (component == dialog.clocksPerQuarterField)
		{
			return dialog.okButton;
		}
		// The forward walk also falls back to OK for unlisted components.
		return dialog.okButton;
	}
}
