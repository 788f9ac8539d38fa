/*
 * Fixes the keyboard focus ring of a marker properties dialog to OK, Cancel, hours, minutes,
 * milliseconds, comment and back to OK. Backward traversal walks the same ring in reverse. The
 * components are read from the dialog's fields on every call rather than cached, so the policy
 * only works once the dialog has created them. Any component that is not in the ring is handled as
 * if it sat just before OK and just after it.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

final class MarkerFocusPolicy extends ContainerOrderFocusTraversalPolicy
{

    /**
     * Dialog whose components make up the ring; set once by the constructor and read on every
     * traversal call.
     */
    private MarkerPropertiesDialog dialog;

    MarkerFocusPolicy(MarkerPropertiesDialog d)
    {
        super();
        dialog = d;
    }

    /**
     * The container argument is ignored; OK receives focus first, matching getFirstComponent.
     */
    final public Component getDefaultComponent(Container aContainer)
    {
        return (Component) dialog.okButton;
    }

    /**
     * The comment area is last because it is the member just before OK in the forward ring.
     */
    final public Component getLastComponent(Container aContainer)
    {
        return (Component) dialog.commentArea;
    }

    final public Component getFirstComponent(Container aContainer)
    {
        return (Component) dialog.okButton;
    }

    /**
     * Steps the ring backward, for example from OK back to the comment area and from hours back to
     * Cancel.
     */
    final public Component getComponentBefore(Container focusCycleRoot, Component aComponent)
    {
        if (aComponent == (Component) dialog.okButton)
        {
            return (Component) dialog.commentArea;
        }
        else if (aComponent == (Component) dialog.commentArea)
        {
            return (Component) dialog.timeField.millisField;
        }
        else if (aComponent == (Component) dialog.timeField.millisField)
        {
            return (Component) dialog.timeField.minutesField;
        }
        else if (aComponent == (Component) dialog.timeField.minutesField)
        {
            return (Component) dialog.timeField.hoursField;
        }
        else if (aComponent == (Component) dialog.timeField.hoursField)
        {
            return (Component) dialog.cancelButton;
        }
        else if (aComponent == (Component) dialog.cancelButton)
        {
            return (Component) dialog.okButton;
        }
        else
        {
            // Unknown components fall back to OK, so every call returns a ring member.
            return (Component) dialog.okButton;
        }
    }

    /**
     * Forward step of the ring; each branch is the inverse of one branch in getComponentBefore.
     */
    final public Component getComponentAfter(Container focusCycleRoot, Component aComponent)
    {
        if (aComponent == (Component) dialog.okButton)
        {
            return (Component) dialog.cancelButton;
        }
        else if (aComponent == (Component) dialog.cancelButton)
        {
            return (Component) dialog.timeField.hoursField;
        }
        else if (aComponent == (Component) dialog.timeField.hoursField)
        {
            return (Component) dialog.timeField.minutesField;
        }
        else if (aComponent == (Component) dialog.timeField.minutesField)
        {
            return (Component) dialog.timeField.millisField;
        }
        else if (aComponent == (Component) dialog.timeField.millisField)
        {
            return (Component) dialog.commentArea;
        }
        else if (aComponent == (Component) dialog.commentArea)
        {
            return (Component) dialog.okButton;
        }
        else
        {
            return (Component) dialog.okButton;
        }
    }
}
