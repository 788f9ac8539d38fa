/*
 * Gives an EventEditDialog a fixed keyboard focus cycle by answering each focus query from the
 * dialog's own component fields instead of from container order. Going forward, the order is OK,
 * Cancel, track, hours, minutes, milliseconds, tick, channel, instrument and back to OK. The
 * backward chain is the exact reverse. Every answer reads the widgets through the stored owner, so
 * the dialog must have created them before focus starts moving.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

final class EditorFocusPolicy extends ContainerOrderFocusTraversalPolicy {
    private EventEditDialog owner;

    private EditorFocusPolicy(EventEditDialog paramEventEditDialog) {
        super();
        this.owner = paramEventEditDialog;
    }

    /**
     * The default and the first component are both the OK button, so the cycle starts there. The
     * instrument box is last because it comes just before OK.
     */
    public final Component getDefaultComponent(Container paramContainer) {
        return this.owner.okButton;
    }

    public final Component getLastComponent(Container paramContainer) {
        return this.owner.instrumentBox;
    }

    public final Component getFirstComponent(Container paramContainer) {
        return this.owner.okButton;
    }

    /**
     * Components are compared by identity. Any component that is not in the chain falls through to
     * OK, which puts focus back at the start of the cycle.
     */
    public final Component getComponentBefore(Container paramContainer, Component paramComponent) {
        if (paramComponent == this.owner.okButton)
            return this.owner.instrumentBox;
        if (paramComponent == this.owner.instrumentBox)
            return this.owner.channelBox;
        if (paramComponent == this.owner.channelBox)
            return this.owner.tickField;
        if (paramComponent == this.owner.tickField)
            return this.owner.timeField.millisField;
        if (paramComponent == this.owner.timeField.millisField)
            return this.owner.timeField.minutesField;
        if (paramComponent == this.owner.timeField.minutesField)
            return this.owner.timeField.hoursField;
        if (paramComponent == this.owner.timeField.hoursField)
            return this.owner.trackBox;
        if (paramComponent == this.owner.trackBox)
            return this.owner.cancelButton;
        if (paramComponent == this.owner.cancelButton)
            return this.owner.okButton;
        return this.owner.okButton;
    }

    /**
     * Mirror of getComponentBefore. A widget added to the dialog must be inserted into both
     * chains, or Tab and Shift+Tab will walk different orders.
     */
    public final Component getComponentAfter(Container paramContainer, Component paramComponent) {
        if (paramComponent == this.owner.okButton)
            return this.owner.cancelButton;
        if (paramComponent == this.owner.cancelButton)
            return this.owner.trackBox;
        if (paramComponent == this.owner.trackBox)
            return this.owner.timeField.hoursField;
        if (paramComponent == this.owner.timeField.hoursField)
            return this.owner.timeField.minutesField;
        if (paramComponent == this.owner.timeField.minutesField)
            return this.owner.timeField.millisField;
        if (paramComponent == this.owner.timeField.millisField)
            return this.owner.tickField;
        if (paramComponent == this.owner.tickField)
            return this.owner.channelBox;
        if (paramComponent == this.owner.channelBox)
            return this.owner.instrumentBox;
        if (paramComponent == this.owner.instrumentBox)
            return this.owner.okButton;
        return this.owner.okButton;
    }

    /**
     * The byte argument carries no value. It only lets the dialog reach the private constructor
     * from inside the package, and the dialog passes 0.
     */
    EditorFocusPolicy(EventEditDialog paramEventEditDialog, byte paramByte) {
        this(paramEventEditDialog);
    }
}
