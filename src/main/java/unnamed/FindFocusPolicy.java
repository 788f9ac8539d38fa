package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

/**
 * Fixed focus traversal order for the Find dialog.
 */

final class FindFocusPolicy extends ContainerOrderFocusTraversalPolicy {

  private FindDialog dialog;

  FindFocusPolicy(FindDialog dialog) {
    this.dialog = dialog;
  }

  /**
   * Get the default component that receives focus.
   * Defaults to the "Find Next" button.
   */
  @Override
  public final Component getDefaultComponent(Container container) {
    // Matches getFirstComponent, so focus starts on Find Next when the dialog first opens.
    return this.dialog.findNextButton;
  }

  /**
   * Get the last component in the tab order.
   */
  @Override
  public final Component getLastComponent(Container container) {
    // Down is the last stop in this policy's own cycle, just before the wrap to Find Next.
    return this.dialog.downButton;
  }

  /**
   * Get the first component in the tab order.
   */
  @Override
  public final Component getFirstComponent(Container container) {
    return this.dialog.findNextButton;
  }

  /**
   * Get the component before the given component in tab order.
   */
  @Override
  public final Component getComponentBefore(Container container, Component current) {
    // Reverse tab order cycle
    if (current == this.dialog.findNextButton) {
      // This chain must stay the exact reverse of getComponentAfter, or Tab and Shift+Tab
      // disagree.
      return this.dialog.downButton;
    } else if (current == this.dialog.downButton) {
      return this.dialog.upButton;
    } else if (current == this.dialog.upButton) {
      return this.dialog.matchCaseBox;
    } else if (current == this.dialog.matchCaseBox) {
      return this.dialog.wholeWordBox;
    } else if (current == this.dialog.wholeWordBox) {
      return this.dialog.searchField;
    } else if (current == this.dialog.searchField) {
      return this.dialog.closeButton;
    } else if (current == this.dialog.closeButton) {
      return this.dialog.findNextButton;
    } else {
      // Components are matched by identity; anything outside the cycle, including null, falls back
      // to Find Next.
      return this.dialog.findNextButton;
    }
  }

  /**
   * Get the component after the given component in tab order.
   */
  @Override
  public final Component getComponentAfter(Container container, Component current) {
    // Forward tab order cycle
    if (current == this.dialog.findNextButton) {
      // Forward order is Find Next, Close, search field, whole word, match case, Up, Down, then
      // wraps.
      return this.dialog.closeButton;
    } else if (current == this.dialog.closeButton) {
      return this.dialog.searchField;
    } else if (current == this.dialog.searchField) {
      return this.dialog.wholeWordBox;
    } else if (current == this.dialog.wholeWordBox) {
      return this.dialog.matchCaseBox;
    } else if (current == this.dialog.matchCaseBox) {
      return this.dialog.upButton;
    } else if (current == this.dialog.upButton) {
      return this.dialog.downButton;
    } else if (current == this.dialog.downButton) {
      return this.dialog.findNextButton;
    } else {
      return this.dialog.findNextButton;
    }
  }
}
