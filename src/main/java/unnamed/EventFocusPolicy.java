/*
 * Gives a PitchBendDialog a fixed keyboard focus cycle by answering focus queries from that
 * dialog's component fields instead of from container order. Going forward, the order is OK,
 * Cancel, track, hours, minutes, milliseconds, tick, channel, pitch spinner and back to OK. The
 * backward chain is the exact reverse. It matches EditorFocusPolicy, with the pitch spinner in the
 * instrument box's place, and it needs the dialog's widgets to exist before focus moves.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

final class EventFocusPolicy extends ContainerOrderFocusTraversalPolicy {
    private PitchBendDialog owner;

    private EventFocusPolicy(PitchBendDialog paramPitchBendDialog) {
        super();
        this.owner = paramPitchBendDialog;
    }

    /**
     * The default and the first component are both OK, so the cycle starts there. The pitch
     * spinner is last because it comes just before OK.
     */
    public final Component getDefaultComponent(Container paramContainer) {
        return this.owner.okButton;
    }

    public final Component getLastComponent(Container paramContainer) {
        return this.owner.pitchSpinner;
    }

    public final Component getFirstComponent(Container paramContainer) {
        return this.owner.okButton;
    }

    /**
     * Components are compared by identity. Anything outside the chain falls back to OK, so focus
     * returns to the start of the cycle.
     */
    public final Component getComponentBefore(Container paramContainer, Component paramComponent) {
        if (paramComponent == this.owner.okButton)
            return this.owner.pitchSpinner;
        if (paramComponent == this.owner.pitchSpinner)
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
     * Mirror of getComponentBefore. A widget added to the dialog must go into both chains, or Tab
     * and Shift+Tab will walk different orders.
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
            return this.owner.pitchSpinner;
        if (paramComponent == this.owner.pitchSpinner)
            return this.owner.okButton;
        return this.owner.okButton;
    }

    /**
     * The byte argument carries no value. It only gives code in the package a way to reach the
     * private constructor.
     */
    EventFocusPolicy(PitchBendDialog paramPitchBendDialog, byte paramByte) {
        this(paramPitchBendDialog);
    }
}
