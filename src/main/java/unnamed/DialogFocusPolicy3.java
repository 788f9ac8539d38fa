/*
 * Sets the keyboard focus order of a SpectrumDialog by naming each neighbour explicitly instead of
 * following container order. Forward traversal runs through the start time's hours, minutes and
 * millis fields, then the end time's three fields, then the text fields of the step, low and high
 * frequency spinners, then the three channel buttons, the update button and the close button, and
 * then wraps to the start hours field. Backward traversal walks the same ring in reverse. Every
 * method reads the components live from the dialog held in the single field, so nothing is cached.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

import javax.swing.JSpinner;

final class DialogFocusPolicy3 extends ContainerOrderFocusTraversalPolicy {
	private SpectrumDialog dialog;

	private DialogFocusPolicy3(SpectrumDialog owner) {
		super();

		dialog = owner;
	}

	/**
	 * The byte argument is never read; this constructor only forwards the owner to the private
	 * one.
	 */
	DialogFocusPolicy3(SpectrumDialog owner, byte ignored) {
		this(owner);
	}

	@Override
	public final Component getDefaultComponent(Container container) {
		// The default and the first component are both the start hours field, and the container
		// argument is ignored here and in every override.
		return dialog.startField.hoursField;
	}

	@Override
	public final Component getLastComponent(Container container) {
		return dialog.closeButton;
	}

	@Override
	public final Component getFirstComponent(Container container) {
		return dialog.startField.hoursField;
	}

	@Override
	public final Component getComponentBefore(Container container, Component comp) {
		// Components are matched by identity. A spinner's text field is found by casting its
		// editor to JSpinner.DefaultEditor, which throws ClassCastException if a spinner has been
		// given another kind of editor.
		if (comp == dialog.closeButton) {
			return dialog.updateButton;
		} else if (comp == dialog.updateButton) {
			// When the right channel button is hidden, the channel buttons are skipped and focus
			// goes back to the high frequency spinner's field.
			if (dialog.rightChannelButton.isVisible()) {
				return dialog.rightChannelButton;
			} else {
				return ((JSpinner.DefaultEditor) (dialog.highFreqSpinner.getEditor())).getTextField();
			}
		} else if (comp == dialog.rightChannelButton) {
			return dialog.leftChannelButton;
		} else if (comp == dialog.leftChannelButton) {
			return dialog.bothChannelsButton;
		} else if (comp == dialog.bothChannelsButton) {
			return ((JSpinner.DefaultEditor) (dialog.highFreqSpinner.getEditor())).getTextField();
		} else if (comp == ((JSpinner.DefaultEditor) (dialog.highFreqSpinner.getEditor())).getTextField()) {
			return ((JSpinner.DefaultEditor) (dialog.lowFreqSpinner.getEditor())).getTextField();
		} else if (comp == ((JSpinner.DefaultEditor) (dialog.lowFreqSpinner.getEditor())).getTextField()) {
			return ((JSpinner.DefaultEditor) (dialog.stepSpinner.getEditor())).getTextField();
		} else if (comp == ((JSpinner.DefaultEditor) (dialog.stepSpinner.getEditor())).getTextField()) {
			return dialog.endField.millisField;
		} else if (comp == dialog.endField.millisField) {
			return dialog.endField.minutesField;
		} else if (comp == dialog.endField.minutesField) {
			return dialog.endField.hoursField;
		} else if (comp == dialog.endField.hoursField) {
			return dialog.startField.millisField;
		} else if (comp == dialog.startField.millisField) {
			return dialog.startField.minutesField;
		} else if (comp == dialog.startField.minutesField) {
			return dialog.startField.hoursField;
		} else if (comp == dialog.startField.hoursField) {
			// Going back from the first field wraps around to the close button, which closes the
			// ring.
			return dialog.closeButton;
		} else {
			// Any component that is not in the ring sends focus to the start hours field.
			return dialog.startField.hoursField;
		}
	}

	@Override
	public final Component getComponentAfter(Container container, Component comp) {
		if (comp == dialog.startField.hoursField) {
			return dialog.startField.minutesField;
		} else if (comp == dialog.startField.minutesField) {
			return dialog.startField.millisField;
		} else if (comp == dialog.startField.millisField) {
			return dialog.endField.hoursField;
		} else if (comp == dialog.endField.hoursField) {
			return dialog.endField.minutesField;
		} else if (comp == dialog.endField.minutesField) {
			return dialog.endField.millisField;
		} else if (comp == dialog.endField.millisField) {
			return ((JSpinner.DefaultEditor) (dialog.stepSpinner.getEditor())).getTextField();
		} else if (comp == ((JSpinner.DefaultEditor) (dialog.stepSpinner.getEditor())).getTextField()) {
			return ((JSpinner.DefaultEditor) (dialog.lowFreqSpinner.getEditor())).getTextField();
		} else if (comp == ((JSpinner.DefaultEditor) (dialog.lowFreqSpinner.getEditor())).getTextField()) {
			return ((JSpinner.DefaultEditor) (dialog.highFreqSpinner.getEditor())).getTextField();
		} else if (comp == ((JSpinner.DefaultEditor) (dialog.highFreqSpinner.getEditor())).getTextField()) {
			// Forward traversal tests the visibility of the both-channels button, where backward
			// traversal tests the right channel button. When it is hidden, the buttons are skipped
			// and focus goes to the update button.
			if (dialog.bothChannelsButton.isVisible()) {
				return dialog.bothChannelsButton;
			} else {
				return dialog.updateButton;
			}
		} else if (comp == dialog.bothChannelsButton) {
			return dialog.leftChannelButton;
		} else if (comp == dialog.leftChannelButton) {
			return dialog.rightChannelButton;
		} else if (comp == dialog.rightChannelButton) {
			return dialog.updateButton;
		} else if (comp == dialog.updateButton) {
			return dialog.closeButton;
		} else if (comp == dialog.closeButton) {
			// The close button wraps around to the start hours field, the same target as the
			// fallback below.
			return dialog.startField.hoursField;
		} else {
			return dialog.startField.hoursField;
		}
	}
}
