/*
 * Sets the Tab order of the channel pressure dialog as one closed ring: OK, Cancel, track, hours,
 * minutes, milliseconds, tick, channel, pressure, then back to OK. Each method reads the dialog's
 * component fields when it is called, so the dialog must have built them before focus moves.
 * getComponentAfter walks the ring forward and getComponentBefore walks it backward.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

final class ChannelPressureFocusPolicy extends ContainerOrderFocusTraversalPolicy {
	private ChannelPressureDialog dialog;

	ChannelPressureFocusPolicy(ChannelPressureDialog dialog) {
		super();
		this.dialog = dialog;
	}

	/**
	 * OK is both the first and the default component, so the dialog opens with focus on OK.
	 */
	public final Component getDefaultComponent(
		final Container aContainer) {
		return dialog.okButton;
	}

	/**
	 * Pressure is last because it is the step just before the ring wraps back to OK.
	 */
	public final Component getLastComponent(
		final Container aContainer) {
		return dialog.pressureSpinner;
	}

	public final Component getFirstComponent(
		final Container aContainer) {
		return dialog.okButton;
	}

	public final Component getComponentBefore(
		final Container aContainer,
		final Component aComponent) {
		if (aComponent == dialog.okButton) {
			return dialog.pressureSpinner;
		} else if (aComponent == dialog.pressureSpinner) {
			return dialog.channelBox;
		} else if (aComponent == dialog.channelBox) {
			return dialog.tickField;
		} else if (aComponent == dialog.tickField) {
			return dialog.timeField.millisField;
		} else if (aComponent == dialog.timeField.millisField) {
			return dialog.timeField.minutesField;
		} else if (aComponent == dialog.timeField.minutesField) {
			return dialog.timeField.hoursField;
		} else if (aComponent == dialog.timeField.hoursField) {
			return dialog.trackBox;
		} else if (aComponent == dialog.trackBox) {
			return dialog.cancelButton;
		} else if (aComponent == dialog.cancelButton) {
			// This is the wrap point, the mirror of pressure leading to OK in getComponentAfter.
			return dialog.okButton;
		} else {
			// Any component not in the ring, such as the disabled event type box, falls back to
			// OK.
			return dialog.okButton;
		}
	}

	public final Component getComponentAfter(
		final Container aContainer,
		final Component aComponent) {
		if (aComponent == dialog.okButton) {
			return dialog.cancelButton;
		} else if (aComponent == dialog.cancelButton) {
			return dialog.trackBox;
		} else if (aComponent == dialog.trackBox) {
			return dialog.timeField.hoursField;
		} else if (aComponent == dialog.timeField.hoursField) {
			return dialog.timeField.minutesField;
		} else if (aComponent == dialog.timeField.minutesField) {
			return dialog.timeField.millisField;
		} else if (aComponent == dialog.timeField.millisField) {
			return dialog.tickField;
		} else if (aComponent == dialog.tickField) {
			return dialog.channelBox;
		} else if (aComponent == dialog.channelBox) {
			return dialog.pressureSpinner;
		} else if (aComponent == dialog.pressureSpinner) {
			// After pressure, focus wraps back to OK.
			return dialog.okButton;
		} else {
			return dialog.okButton;
		}
	}

}
