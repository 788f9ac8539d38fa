package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/** Represents a piano key, black or white. */
public final class PianoKey extends Rectangle {
  /** The preferred color of the key. */
  private Color color;
  /** The MIDI note number of the key. */
  int note;
  /** Indicator if the key is pressed or not. */
  boolean pressed=false;

  /** Constructs a piano key at the given location.
      @param parent the component containing the key.
      @param ch not used.
      @param y the top of the key.
      @param note the associated key number.
      @param color the color of the key in unselected state. */
  public PianoKey(KeyboardPanel parent, int ch, int y, int note, Color color) {
    // Only Color.white makes a white key, 80 wide and keyHeight tall; any other color gives 40
    // wide and half height. x is always 0.
    super(0, y, color.equals(Color.white) ? 80 : 40,
        color.equals(Color.white) ? (int)KeyboardPanel.keyHeight : (int)(KeyboardPanel.keyHeight/2));

        // Init the key.
        this.color=color;
        this.note=note;
  }

  /** Draws the key onto the given graphics context.
      @param c the context to draw to. */
  public final void draw(Graphics2D c) {
    c.setColor(pressed ? Color.blue : color);
    c.fill(this);
    // The black outline is drawn after the fill so it stays visible.
    c.setColor(Color.black);
    c.draw(this);
  }
}
