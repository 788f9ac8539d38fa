package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/** Implement a single piano-key labelling for the KeyboardPanel. */
final class NoteLabel extends Rectangle {
  /** The label string to use. */
  String text;

  /** Creates a new instance of NoteLabel; the label always sits at x 80. */
  public NoteLabel(KeyboardPanel parent, int x, int y, String text) {
    // Only y and text come from the arguments, so every label is 50 by 14 pixels; x and parent are
    // not used.
    super(80, y, 50, 14);
    this.text=text;
  }

  /** Draws the label onto the given graphics context.
      @param c the context to draw to. */
  public final void draw(Graphics2D c) {
    c.setColor(Color.white);
    c.fill(this);
    c.setColor(Color.black);
    c.draw(this);
    // Rows of 12 pixels or less take the tiny font with its baseline 8 below the top; taller rows
    // take the small font at 10.
    if (Settings2.noteRowHeight<=12) {
      c.setFont(Fonts.getTinyFont());
      c.drawString(this.text, (int)(this.x + 2), (int)(this.y+8));
    } else {
      c.setFont(Fonts.getSmallFont());
      c.drawString(this.text, (int)(this.x + 2), (int)(this.y+10));
    }
  }
}
