/*
 * Fixes the keyboard focus cycle of the echo dialog at 17 components. It runs preset combo, name
 * field, save and delete, then the left channel's delay field, delay slider, decay field, decay
 * slider and invert box, and the same five for the right channel. After those come close, bypass,
 * lock channels and the repetition spinner, which wraps back to the combo. getComponentAfter walks
 * this chain forward and getComponentBefore walks it backward, both by identity checks against the
 * dialog's fields. Any component not in the chain leads to the preset combo, which is also the
 * first and default component.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

final class FocusOrderPolicy3 extends ContainerOrderFocusTraversalPolicy {

	/**
	 * Its panels' components are read on every call, so they must exist before focus first moves.
	 */
	private EchoDialog owner;

	FocusOrderPolicy3(EchoDialog owner) {
		this.owner = owner;
	}

	public final Component getDefaultComponent(Container c) {
		return owner.presetPanel.presetCombo;
	}

	public final Component getLastComponent(Container c) {
		return owner.options.bypassCheckBox;
	}

	public final Component getFirstComponent(Container c) {
		return owner.presetPanel.presetCombo;
	}

	/**
	 * Backward from the combo wraps to the repetition spinner, the last step of the forward chain.
	 */
	public final Component getComponentBefore(Container c, Component current) {
		if (current == owner.presetPanel.presetCombo)
			return owner.repeatsPanel.repetitionSpinner;
		if (current == owner.repeatsPanel.repetitionSpinner)
			return owner.options.lockChannelsCheckBox;
		if (current == owner.options.lockChannelsCheckBox)
			return owner.options.bypassCheckBox;
		if (current == owner.options.bypassCheckBox)
			return owner.escapePanel.closeButton;
		if (current == owner.escapePanel.closeButton)
			return owner.rightChannel.invertCheckBox;
		if (current == owner.rightChannel.invertCheckBox)
			return owner.rightChannel.decaySlider;
		if (current == owner.rightChannel.decaySlider)
			return owner.rightChannel.decayField;
		if (current == owner.rightChannel.decayField)
			return owner.rightChannel.delaySlider;
		if (current == owner.rightChannel.delaySlider)
			return owner.rightChannel.delayField;
		// Backward from the right channel's first field lands on the left channel's invert box,
		// its last.
		if (current == owner.rightChannel.delayField)
			return owner.leftChannel.invertCheckBox;
		if (current == owner.leftChannel.invertCheckBox)
			return owner.leftChannel.decaySlider;
		if (current == owner.leftChannel.decaySlider)
			return owner.leftChannel.decayField;
		if (current == owner.leftChannel.decayField)
			return owner.leftChannel.delaySlider;
		if (current == owner.leftChannel.delaySlider)
			return owner.leftChannel.delayField;
		if (current == owner.leftChannel.delayField)
			return owner.presetPanel.deleteButton;
		if (current == owner.presetPanel.deleteButton)
			return owner.presetPanel.saveButton;
		if (current == owner.presetPanel.saveButton)
			return owner.presetPanel.nameField;
		// The name field steps back to the combo, and so does any component not matched above,
		// including null.
		if (current == owner.presetPanel.nameField)
			return owner.presetPanel.presetCombo;
		else
			return owner.presetPanel.presetCombo;
	}

	public final Component getComponentAfter(Container c, Component current) {
		if (current == owner.presetPanel.presetCombo)
			return owner.presetPanel.nameField;
		if (current == owner.presetPanel.nameField)
			return owner.presetPanel.saveButton;
		if (current == owner.presetPanel.saveButton)
			return owner.presetPanel.deleteButton;
		// Forward from delete enters the left channel panel at its delay field.
		if (current == owner.presetPanel.deleteButton)
			return owner.leftChannel.delayField;
		if (current == owner.leftChannel.delayField)
			return owner.leftChannel.delaySlider;
		if (current == owner.leftChannel.delaySlider)
			return owner.leftChannel.decayField;
		if (current == owner.leftChannel.decayField)
			return owner.leftChannel.decaySlider;
		if (current == owner.leftChannel.decaySlider)
			return owner.leftChannel.invertCheckBox;
		if (current == owner.leftChannel.invertCheckBox)
			return owner.rightChannel.delayField;
		if (current == owner.rightChannel.delayField)
			return owner.rightChannel.delaySlider;
		if (current == owner.rightChannel.delaySlider)
			return owner.rightChannel.decayField;
		if (current == owner.rightChannel.decayField)
			return owner.rightChannel.decaySlider;
		if (current == owner.rightChannel.decaySlider)
			return owner.rightChannel.invertCheckBox;
		if (current == owner.rightChannel.invertCheckBox)
			return owner.escapePanel.closeButton;
		if (current == owner.escapePanel.closeButton)
			return owner.options.bypassCheckBox;
		if (current == owner.options.bypassCheckBox)
			return owner.options.lockChannelsCheckBox;
		if (current == owner.options.lockChannelsCheckBox)
			return owner.repeatsPanel.repetitionSpinner;
		// The spinner wraps to the combo; unmatched components land there too.
		if (current == owner.repeatsPanel.repetitionSpinner)
			return owner.presetPanel.presetCombo;
		else
			return owner.presetPanel.presetCombo;
	}
	
}
