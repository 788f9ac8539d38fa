/*
 * Focus traversal policy that fixes the keyboard order across a NoteEditDialog's controls. It
 * reads the controls from the dialog on every call, so the dialog may create them after the policy
 * is built. Forward order runs OK, Cancel, event type, track, channel, hours, minutes,
 * milliseconds, tick, instrument, note, octave and velocity, then wraps back to OK. The backward
 * method walks the same ring in reverse. OK is both the default and the first component, and the
 * velocity spinner is the last, so the two ends meet at the wrap-around.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

final class FocusOrderPolicy extends ContainerOrderFocusTraversalPolicy
{
    FocusOrderPolicy(NoteEditDialog editor)
    {
	this.editor = editor;
    }

    public final Component getDefaultComponent(Container focusCycleRoot)
    {
	return editor.okButton;
    }

    public final Component getLastComponent(Container focusCycleRoot)
    {
	return editor.velocitySpinner;
    }

    public final Component getFirstComponent(Container focusCycleRoot)
    {
	return editor.okButton;
    }

    /**
     * Each branch returns the predecessor in the ring; for example, tickField gives millisField
     * and OK wraps to velocitySpinner. A component not in the ring falls through to OK.
     */
    public final Component getComponentBefore(Container focusCycleRoot, Component aComponent)
    {
	if (aComponent == editor.okButton)
	    return editor.velocitySpinner;
	else if (aComponent == editor.velocitySpinner)
	    return editor.octaveCombo;
	else if (aComponent == editor.octaveCombo)
	    return editor.noteCombo;
	else if (aComponent == editor.noteCombo)
	    return editor.instrumentField;
	else if (aComponent == editor.instrumentField)
	    return editor.tickField;
	else if (aComponent == editor.tickField)
	    return editor.timePanel.millisField;
	else if (aComponent == editor.timePanel.millisField)
	    return editor.timePanel.minutesField;
	else if (aComponent == editor.timePanel.minutesField)
	    return editor.timePanel.hoursField;
	else if (aComponent == editor.timePanel.hoursField)
	    return editor.channelCombo;
	else if (aComponent == editor.channelCombo)
	    return editor.trackCombo;
	else if (aComponent == editor.trackCombo)
	    return editor.eventTypeCombo;
	else if (aComponent == editor.eventTypeCombo)
	    return editor.cancelButton;
	else if (aComponent == editor.cancelButton)
	    return editor.okButton;
	else
	    return editor.okButton;
    }

    /**
     * Each branch returns the next control, and velocitySpinner wraps to OK. A component not
     * listed also gives OK. Keep this chain and getComponentBefore as exact inverses, or Tab and
     * Shift+Tab will move focus along different paths.
     */
    public final Component getComponentAfter(Container focusCycleRoot, Component aComponent)
    {
	if (aComponent == editor.okButton)
	    return editor.cancelButton;
	else if (aComponent == editor.cancelButton)
	    return editor.eventTypeCombo;
	else if (aComponent == editor.eventTypeCombo)
	    return editor.trackCombo;
	else if (aComponent == editor.trackCombo)
	    return editor.channelCombo;
	else if (aComponent == editor.channelCombo)
	    return editor.timePanel.hoursField;
	else if (aComponent == editor.timePanel.hoursField)
	    return editor.timePanel.minutesField;
	else if (aComponent == editor.timePanel.minutesField)
	    return editor.timePanel.millisField;
	else if (aComponent == editor.timePanel.millisField)
	    return editor.tickField;
	else if (aComponent == editor.tickField)
	    return editor.instrumentField;
	else if (aComponent == editor.instrumentField)
	    return editor.noteCombo;
	else if (aComponent == editor.noteCombo)
	    return editor.octaveCombo;
	else if (aComponent == editor.octaveCombo)
	    return editor.velocitySpinner;
	else if (aComponent == editor.velocitySpinner)
	    return editor.okButton;
	else
	    return editor.okButton;
    }

    private NoteEditDialog editor;
}
