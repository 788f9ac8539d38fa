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

    public final Component getComponentBefore(Container focusCycleRoot, Component aComponent)
    {
	if (aComponent == editor.okButton)
	    return editor.velocitySpinner;
	else if (aComponent == editor.velocitySpinner)
	    return editor.octaveBox;
	else if (aComponent == editor.octaveBox)
	    return editor.noteBox;
	else if (aComponent == editor.noteBox)
	    return editor.instrumentField;
	else if (aComponent == editor.instrumentField)
	    return editor.tickField;
	else if (aComponent == editor.tickField)
	    return editor.timeField.millisField;
	else if (aComponent == editor.timeField.millisField)
	    return editor.timeField.minutesField;
	else if (aComponent == editor.timeField.minutesField)
	    return editor.timeField.hoursField;
	else if (aComponent == editor.timeField.hoursField)
	    return editor.channelBox;
	else if (aComponent == editor.channelBox)
	    return editor.trackBox;
	else if (aComponent == editor.trackBox)
	    return editor.eventTypeBox;
	else if (aComponent == editor.eventTypeBox)
	    return editor.cancelButton;
	else if (aComponent == editor.cancelButton)
	    return editor.okButton;
	else
	    return editor.okButton;
    }

    public final Component getComponentAfter(Container focusCycleRoot, Component aComponent)
    {
	if (aComponent == editor.okButton)
	    return editor.cancelButton;
	else if (aComponent == editor.cancelButton)
	    return editor.eventTypeBox;
	else if (aComponent == editor.eventTypeBox)
	    return editor.trackBox;
	else if (aComponent == editor.trackBox)
	    return editor.channelBox;
	else if (aComponent == editor.channelBox)
	    return editor.timeField.hoursField;
	else if (aComponent == editor.timeField.hoursField)
	    return editor.timeField.minutesField;
	else if (aComponent == editor.timeField.minutesField)
	    return editor.timeField.millisField;
	else if (aComponent == editor.timeField.millisField)
	    return editor.tickField;
	else if (aComponent == editor.tickField)
	    return editor.instrumentField;
	else if (aComponent == editor.instrumentField)
	    return editor.noteBox;
	else if (aComponent == editor.noteBox)
	    return editor.octaveBox;
	else if (aComponent == editor.octaveBox)
	    return editor.velocitySpinner;
	else if (aComponent == editor.velocitySpinner)
	    return editor.okButton;
	else
	    return editor.okButton;
    }

    private NoteEditDialog editor;
}
