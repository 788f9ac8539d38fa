/*
 * Gives the volume event dialog a fixed keyboard focus ring instead of container order. Forward
 * runs OK, Cancel, track combo, hours, minutes, millis, tick field, channel combo, volume spinner
 * and back to OK, and backward runs the same ring in reverse. Each method ignores the container
 * argument and compares the current component by identity with the dialog's package-private
 * fields, so those components must exist before focus moves.
 */
package unnamed;

final class EventDialogFocusPolicy extends java.awt.ContainerOrderFocusTraversalPolicy {
  /**
   * Read on every call rather than copied, so the ring always uses whatever components the
   * dialog's fields hold at that moment.
   */
  private VolumeEventDialog d;

  EventDialogFocusPolicy( VolumeEventDialog d ) {
    super();
    this.d = d;
  }

  /**
   * Focus starts on OK when the window opens and when traversal wraps to the first component.
   */
  public final java.awt.Component getDefaultComponent( java.awt.Container c ) {
    return d.okButton;
  }

  public final java.awt.Component getLastComponent( java.awt.Container c ) {
    return d.volumeSpinner;
  }

  public final java.awt.Component getFirstComponent( java.awt.Container c ) {
    return d.okButton;
  }

  /**
   * Each step returns the neighbour of the current component, reversing the order used by
   * getComponentAfter.
   */
  public final java.awt.Component getComponentBefore( java.awt.Container c, java.awt.Component current ) {
    if ( current == d.okButton ) {
      return d.volumeSpinner;
    } else if ( current == d.volumeSpinner ) {
      return d.channelCombo;
    } else if ( current == d.channelCombo ) {
      return d.tickField;
    } else if ( current == d.tickField ) {
      return d.timeInput.millisField;
    } else if ( current == d.timeInput.millisField ) {
      return d.timeInput.minutesField;
    } else if ( current == d.timeInput.minutesField ) {
      return d.timeInput.hoursField;
    } else if ( current == d.timeInput.hoursField ) {
      return d.trackCombo;
    } else if ( current == d.trackCombo ) {
      return d.cancelButton;
    } else if ( current == d.cancelButton ) {
      return d.okButton;
    }
    // Any component outside the ring, such as the private event type combo, falls back to OK in
    // both directions.
    return d.okButton;
  }

  public final java.awt.Component getComponentAfter( java.awt.Container c, java.awt.Component current ) {
    if ( current == d.okButton ) {
      return d.cancelButton;
    } else if ( current == d.cancelButton ) {
      return d.trackCombo;
    } else if ( current == d.trackCombo ) {
      return d.timeInput.hoursField;
    } else if ( current == d.timeInput.hoursField ) {
      return d.timeInput.minutesField;
    } else if ( current == d.timeInput.minutesField ) {
      return d.timeInput.millisField;
    } else if ( current == d.timeInput.millisField ) {
      return d.tickField;
    } else if ( current == d.tickField ) {
      return d.channelCombo;
    } else if ( current == d.channelCombo ) {
      return d.volumeSpinner;
    } else if ( current == d.volumeSpinner ) {
      return d.okButton;
    }
    return d.okButton;
  }
}
