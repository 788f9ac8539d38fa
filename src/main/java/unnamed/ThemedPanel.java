package unnamed;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * ThemedPanel class. A JPanel subclass that overrides paintComponent
 * (currently only delegating to super).
 */

public class ThemedPanel extends JPanel {

  // Colors that are created but never stored
  static {
    new Color(242, 237, 215);
    new Color(244, 243, 223);
  }

  @Override
  public void paintComponent(Graphics g) {
    // Calling super keeps the standard JPanel painting, including the background fill when opaque.
    super.paintComponent(g);
  }
}
