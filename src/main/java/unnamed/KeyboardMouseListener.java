package unnamed;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Marks the clicked key of the <code>KeyboardPanel</code> as pressed. */
final class KeyboardMouseListener extends MouseAdapter {
  /** The associated keyboard panel. */
  private KeyboardPanel panel;

  /** Creates a new instance of KeyboardMouseListener */
  KeyboardMouseListener(KeyboardPanel panel) {this.panel=panel;}

  /** Invoked when pressing the mouse. */
  @Override
  public final void mousePressed(MouseEvent e) {
    Point point=e.getPoint();

    // Forget the previous key.
    panel.selectedKey=null;

    // Get the key; black keys lie on top.
    for (int i=0; i<panel.blackKeys.length; ++i) {
      // Black keys overlap white keys, so they are tested first; a point inside both picks the
      // black key.
      if (panel.blackKeys[i].contains(point)) {
        panel.selectedKey=panel.blackKeys[i];
        break;
      }
    }

    // No key clicked?
    if (panel.selectedKey==null) {
      for (int i=0; i<panel.whiteKeys.length; ++i) {
        if (panel.whiteKeys[i].contains(point)) {
          panel.selectedKey=panel.whiteKeys[i];
          break;
        }
      }

      // Nothing at all clicked?
      if (panel.selectedKey==null)
        return;
    }

    // Set the key for display.
    panel.selectedKey.pressed=true;

    // Repaint so the key is redrawn in its pressed color.
    panel.repaint();
  }

  /** Invoked when releasing the mouse. */
  @Override
  public final void mouseReleased(MouseEvent unused) {
    // A press that hits no key leaves selectedKey null, so its release changes nothing.
    if (panel.selectedKey!=null) {
      // Clear the key display.
      panel.selectedKey.pressed=false;
      panel.repaint();
    }
  }
}
