/*
 * Sets the TAB order of PanEventDialog as one closed cycle: OK, Cancel, track box, the hours,
 * minutes and millis fields, tick field, channel box, pan spinner, then back to OK.
 * getComponentAfter walks this cycle forward and getComponentBefore walks it backward. Both read
 * the dialog's package-private fields on every call, so the policy can only be installed after
 * those fields are set. OK is both the first and the default component, and the pan spinner is the
 * last.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

/**
 * This <code>ContainerOrderFocusTraversalPolicy</code>
 * exists so that we can tell components in which order
 * focus should be transferred by pressing TAB;
 * effectively, this is used to permit us to disallow
 * giving focus to the event type combobox.
 */
final class FocusOrderPolicy2 extends ContainerOrderFocusTraversalPolicy {

	private PanEventDialog	dialog;

	FocusOrderPolicy2(PanEventDialog dialog) {
		super();
		this.dialog = dialog;
	}

/***************************************************************************
   ** PUBLIC METHODS ********************************************************
***************************************************************************/

	public final Component getDefaultComponent(Container focusCycleRoot) {
		return dialog.okButton;
	}

	public final Component getLastComponent(Container focusCycleRoot) {
		return dialog.panSpinner;
	}

	public final Component getFirstComponent(Container focusCycleRoot) {
		return dialog.okButton;
	}

	/**
	 * Any component outside the cycle, such as the disabled event type box, maps to okButton, so
	 * backward traversal from an unknown spot restarts at OK.
	 */
	public final Component getComponentBefore(Container focusCycleRoot,
									Component aComponent) {
		if (aComponent == dialog.okButton) {
			return dialog.panSpinner;
		}
		else if (aComponent == dialog.panSpinner) {
			return dialog.channelBox;
		}
		else if (aComponent == dialog.channelBox) {
			return dialog.tickField;
		}
		else if (aComponent == dialog.tickField) {
			return dialog.timeField.millisField;
		}
		else if (aComponent == dialog.timeField.millisField) {
			return dialog.timeField.minutesField;
		}
		else if (aComponent == dialog.timeField.minutesField) {
			return dialog.timeField.hoursField;
		}
		else if (aComponent == dialog.timeField.hoursField) {
			return dialog.trackBox;
		}
		else if (aComponent == dialog.trackBox) {
			return dialog.cancelButton;
		}
		else if (aComponent == dialog.cancelButton) {
			return dialog.okButton;
		}
		return dialog.okButton;
	}

	/**
	 * Each branch mirrors one in getComponentBefore. Keep the two chains in step when adding a
	 * control, or TAB and Shift-TAB stop being inverses.
	 */
	public final Component getComponentAfter(Container focusCycleRoot,
									Component aComponent) {
		if (aComponent == dialog.okButton) {
			return dialog.cancelButton;
		}
		else if (aComponent == dialog.cancelButton) {
			return dialog.trackBox;
		}
		else if (aComponent == dialog.trackBox) {
			return dialog.timeField.hoursField;
		}
		else if (aComponent == dialog.timeField.hoursField) {
			return dialog.timeField.minutesField;
		}
		else if (aComponent == dialog.timeField.minutesField) {
			return dialog.timeField.millisField;
		}
		else if (aComponent == dialog.timeField.millisField) {
			return dialog.tickField;
		}
		else if (aComponent == dialog.tickField) {
			return dialog.channelBox;
		}
		else if (aComponent == dialog.channelBox) {
			return dialog.panSpinner;
		}
		else if (aComponent == dialog.panSpinner) {
			return dialog.okButton;
		}
		else {
		return dialog.okButton;
		}
	}
}
