/*
 * Holds shared colors and the panel background, and recolors BufferedImage pixels by exact color
 * match. Each remap method visits every pixel once, compares its low 24 RGB bits with the packed
 * channel arrays below, and on a match writes the replacement channels while keeping the pixel's
 * own alpha byte. Pixels that match nothing stay as they are. Because each pixel is read only once
 * per call, a color written by one branch is never matched again in the same pass. The region
 * methods instead shift every channel of a clipped rectangle by 30 with clamping, and
 * panelBackground stays null until initBackground runs, which reads lightMode.
 */
package unnamed;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * ColorPalette class. Contains color constants and pixel operations
 * for the palette remapping system.
 */

public final class ColorPalette {

  /**
   * Only initBackground reads this, so changing it leaves panelBackground as it was until
   * initBackground is called again.
   */
  public static boolean lightMode = true;

  // Base palette colors
  private static final Color grey        = new Color(0x82, 0x85, 0x8C);
  private static final Color DarkBrown   = new Color(0x63, 0x42, 0x21);
  private static final Color Brown       = new Color(0x7E, 0x54, 0x2A);
  private static final Color Black       = new Color(0x1E, 0x1E, 0x1E);
  private static final Color DarkGrey    = new Color(0x3C, 0x3C, 0x3C);
  private static final Color DarkRed     = new Color(0x5A, 0x1E, 0x1E);
  private static final Color Red         = new Color(0x78, 0x1E, 0x1E);
  private static final Color Gold        = new Color(0xC8, 0x90, 0x38);
  private static final Color Amber       = new Color(0xE1, 0xA2, 0x3F);
  private static final Color MidGrey     = new Color(0x6E, 0x6E, 0x6E);
  private static final Color LightGrey   = new Color(0x8C, 0x8C, 0x8C);
  private static final Color Mauve       = new Color(0x8C, 0x6E, 0x6E);
  private static final Color PaleMauve   = new Color(0xAA, 0x8C, 0x8C);
  private static final Color Charcoal    = new Color(0x44, 0x41, 0x3E);
  private static final Color NearBlack   = new Color(0x26, 0x23, 0x20);
  /**
   * Same channels as Black, so a BlackInk pixel is matched by blackRgb just like a Black one.
   */
  private static final Color BlackInk    = new Color(0x1E, 0x1E, 0x1E);
  private static final Color Slate       = new Color(0x32, 0x32, 0x32);
  private static final Color Green       = new Color(0x64, 0xA0, 0x64);
  private static final Color Olive       = new Color(0xA0, 0xA0, 0x64);
  private static final Color Rose        = new Color(0xA0, 0x64, 0x64);
  private static final Color BrightGreen = new Color(0x64, 0xF0, 0x64);
  private static final Color Yellow      = new Color(0xF0, 0xF0, 0x64);
  private static final Color Salmon      = new Color(0xF0, 0x64, 0x64);
  private static Color Orange      = new Color(0xEF, 0xB8, 0x65);
  private static Color Peach       = new Color(0xFA, 0xC8, 0x8C);

  // Panel background
  private static Color panelBackground = null;

  // Extra colors that are created but never stored
  static {
    new Color(0xEF, 0xEA, 0xD6);
    new Color(0x64, 0x67, 0x5C);
    new Color(0xF0, 0xE7, 0x6C);
    new Color(0xFE, 0xF1, 0x2F);
    new Color(0xFF, 0x80, 0x03);
  }

  /**
   * Initialize the panel background color based on lightMode.
   */
  public static void initBackground() {
    // Each call builds a new Color and replaces the previous background.
    if (lightMode) {
      panelBackground = new Color(0xF4, 0xF3, 0xE2);
    } else {
      // These are the same channels as the grey constant.
      panelBackground = new Color(0x82, 0x85, 0x8C);
    }
  }

  // Accessor methods
  public static Color getGrey() { return grey; }
  public static Color getDarkBrown() { return DarkBrown; }
  public static Color getBrown() { return Brown; }
  public static Color getBlack() { return Black; }
  public static Color getDarkGrey() { return DarkGrey; }
  public static Color getDarkRed() { return DarkRed; }
  public static Color getRed() { return Red; }
  public static Color getGold() { return Gold; }
  public static Color getMidGrey() { return MidGrey; }
  public static Color getMauve() { return Mauve; }
  public static Color getAmber() { return Amber; }
  public static Color getLightGrey() { return LightGrey; }
  public static Color getPaleMauve() { return PaleMauve; }
  public static Color getCharcoal() { return Charcoal; }
  public static Color getNearBlack() { return NearBlack; }
  public static Color getBlackInk() { return BlackInk; }
  public static Color getSlate() { return Slate; }
  public static Color getGreen() { return Green; }
  public static Color getOlive() { return Olive; }
  public static Color getRose() { return Rose; }
  public static Color getBrightGreen() { return BrightGreen; }
  public static Color getYellow() { return Yellow; }
  public static Color getSalmon() { return Salmon; }
  public static Color getOrange() { return Orange; }
  public static Color getPeach() { return Peach; }
  /**
   * Returns null if initBackground has not run yet.
   */
  public static Color getPanelBackground() { return panelBackground; }

  // Masked RGB channel values, already shifted into their bit positions
  private static final int[] darkBrownRgb  = { 6488064, 16896, 33 };
  /**
   * Each array is { red << 16, green << 8, blue }, so OR-ing its three entries gives a 24-bit RGB
   * value; here 8257536, 21504 and 42 are 0x7E0000, 0x5400 and 0x2A, the channels of Brown.
   */
  private static final int[] brownRgb      = { 8257536, 21504, 42 };
  /**
   * Matches Black and also BlackInk, which share the same channels.
   */
  private static final int[] blackRgb      = { 1966080, 7680, 30 };
  private static final int[] darkGreyRgb   = { 3932160, 15360, 60 };
  private static final int[] darkRedRgb    = { 5898240, 7680, 30 };
  /**
   * Red 0x78, with green and blue at 0x3C each.
   */
  private static final int[] redRgb        = { 7864320, 15360, 60 };
  private static final int[] goldRgb       = { 13107200, 36864, 56 };
  private static final int[] amberRgb      = { 14745600, 41472, 63 };
  /**
   * All three channels are 0x6E, the channels of MidGrey.
   */
  private static final int[] greyRgb       = { 7208960, 28160, 110 };
  private static final int[] lightGreyRgb  = { 9175040, 35840, 140 };
  /**
   * Same red byte (0x8C) as lightGreyRgb, so the two are told apart only by green and blue.
   */
  private static final int[] mauveRgb      = { 9175040, 28160, 110 };
  private static final int[] paleMauveRgb  = { 11141120, 35840, 140 };

  /**
   * Replaces each darker shade with its lighter variant.
   * Iterates over every pixel and keeps the alpha channel.
   */
  public static void remapPaletteForward(BufferedImage img) {
    // The three masked tests in each branch together amount to (rgb & 0xFFFFFF) == target. The six
    // sources are distinct colors, so at most one branch fires per pixel.
    int width = img.getWidth();
    int height = img.getHeight();

    // Columns outer, rows inner; the order has no effect on the result since each new value
    // depends only on that pixel's old value.
    for (int i = 0; i < width; i++) {
      for (int j = 0; j < height; j++) {
        // getRGB returns the pixel in default ARGB form whatever the image type, so matching is
        // done on that form.
        int rgb = img.getRGB(i, j);

        // Mapping: darkBrown to brown, gold to amber, black to darkGrey, grey to lightGrey,
        // darkRed to red, mauve to paleMauve.
        if (((rgb & 0xff0000) == darkBrownRgb[0]) &&
            ((rgb & 0xff00) == darkBrownRgb[1]) &&
            ((rgb & 0x000000ff) == darkBrownRgb[2])) {

          // rgb & 0xff000000 carries over the alpha byte; an opaque DarkBrown pixel 0xFF634221
          // becomes 0xFF7E542A.
          img.setRGB(i, j, (rgb & 0xff000000) | brownRgb[0] | brownRgb[1] | brownRgb[2]);
        } else if (((rgb & 0xff0000) == goldRgb[0]) &&
            ((rgb & 0xff00) == goldRgb[1]) &&
            ((rgb & 0x000000ff) == goldRgb[2])) {

          img.setRGB(i, j, (rgb & 0xff000000) | amberRgb[0] | amberRgb[1] | amberRgb[2]);
        } else if (((rgb & 0xff0000) == blackRgb[0]) &&
            ((rgb & 0xff00) == blackRgb[1]) &&
            ((rgb & 0x000000ff) == blackRgb[2])) {

          img.setRGB(i, j, (rgb & 0xff000000) | darkGreyRgb[0] | darkGreyRgb[1] | darkGreyRgb[2]);
        } else if (((rgb & 0xff0000) == greyRgb[0]) &&
            ((rgb & 0xff00) == greyRgb[1]) &&
            ((rgb & 0x000000ff) == greyRgb[2])) {

          img.setRGB(i, j, (rgb & 0xff000000) | lightGreyRgb[0] | lightGreyRgb[1] | lightGreyRgb[2]);
        } else if (((rgb & 0xff0000) == darkRedRgb[0]) &&
            ((rgb & 0xff00) == darkRedRgb[1]) &&
            ((rgb & 0x000000ff) == darkRedRgb[2])) {

          img.setRGB(i, j, (rgb & 0xff000000) | redRgb[0] | redRgb[1] | redRgb[2]);
        } else if (((rgb & 0xff0000) == mauveRgb[0]) &&
            ((rgb & 0xff00) == mauveRgb[1]) &&
            ((rgb & 0x000000ff) == mauveRgb[2])) {

          img.setRGB(i, j, (rgb & 0xff000000) | paleMauveRgb[0] | paleMauveRgb[1] | paleMauveRgb[2]);
        }
      }
    }
  }

  /**
   * Replaces each lighter shade with its darker variant (reverse of forward).
   */
  public static void remapPaletteReverse(BufferedImage img) {
    // Undoes remapPaletteForward only for pixels that call changed: a pixel that was already Brown
    // before the forward pass also ends up DarkBrown after forward then reverse.
    int width = img.getWidth();
    int height = img.getHeight();

    for (int i = 0; i < width; i++) {
      for (int j = 0; j < height; j++) {
        int rgb = img.getRGB(i, j);

        // Mapping: brown to darkBrown, amber to gold, darkGrey to black, lightGrey to grey, red to
        // darkRed, paleMauve to mauve.
        if (((rgb & 0xff0000) == brownRgb[0]) &&
            ((rgb & 0xff00) == brownRgb[1]) &&
            ((rgb & 0x000000ff) == brownRgb[2])) {

          img.setRGB(i, j, (rgb & 0xff000000) | darkBrownRgb[0] | darkBrownRgb[1] | darkBrownRgb[2]);
        } else if (((rgb & 0xff0000) == amberRgb[0]) &&
            ((rgb & 0xff00) == amberRgb[1]) &&
            ((rgb & 0x000000ff) == amberRgb[2])) {

          img.setRGB(i, j, (rgb & 0xff000000) | goldRgb[0] | goldRgb[1] | goldRgb[2]);
        } else if (((rgb & 0xff0000) == darkGreyRgb[0]) &&
            ((rgb & 0xff00) == darkGreyRgb[1]) &&
            ((rgb & 0x000000ff) == darkGreyRgb[2])) {

          img.setRGB(i, j, (rgb & 0xff000000) | blackRgb[0] | blackRgb[1] | blackRgb[2]);
        } else if (((rgb & 0xff0000) == lightGreyRgb[0]) &&
            ((rgb & 0xff00) == lightGreyRgb[1]) &&
            ((rgb & 0x000000ff) == lightGreyRgb[2])) {

          img.setRGB(i, j, (rgb & 0xff000000) | greyRgb[0] | greyRgb[1] | greyRgb[2]);
        } else if (((rgb & 0xff0000) == redRgb[0]) &&
            ((rgb & 0xff00) == redRgb[1]) &&
            ((rgb & 0x000000ff) == redRgb[2])) {

          img.setRGB(i, j, (rgb & 0xff000000) | darkRedRgb[0] | darkRedRgb[1] | darkRedRgb[2]);
        } else if (((rgb & 0xff0000) == paleMauveRgb[0]) &&
            ((rgb & 0xff00) == paleMauveRgb[1]) &&
            ((rgb & 0x000000ff) == paleMauveRgb[2])) {

          img.setRGB(i, j, (rgb & 0xff000000) | mauveRgb[0] | mauveRgb[1] | mauveRgb[2]);
        }
      }
    }
  }

  /**
   * Turns the brown, gold and red shades into the matching grey shades.
   */
  public static void remapPaletteAlternate(BufferedImage img) {
    // Two sources share each target, so the image alone can't tell which family a grey came from;
    // remapPaletteByFlag maps these greys back to the red family when its flag is true and to the
    // brown and gold family when false.
    int width = img.getWidth();
    int height = img.getHeight();

    for (int i = 0; i < width; i++) {
      for (int j = 0; j < height; j++) {
        int rgb = img.getRGB(i, j);

        // Mapping: brown and red become darkGrey, amber and paleMauve become lightGrey, darkBrown
        // and darkRed become black, gold and mauve become grey.
        if (((rgb & 0xff0000) == brownRgb[0]) &&
            ((rgb & 0xff00) == brownRgb[1]) &&
            ((rgb & 0x000000ff) == brownRgb[2])) {

          img.setRGB(i, j, (rgb & 0xff000000) | darkGreyRgb[0] | darkGreyRgb[1] | darkGreyRgb[2]);
        } else if (((rgb & 0xff0000) == amberRgb[0]) &&
            ((rgb & 0xff00) == amberRgb[1]) &&
            ((rgb & 0x000000ff) == amberRgb[2])) {

          img.setRGB(i, j, (rgb & 0xff000000) | lightGreyRgb[0] | lightGreyRgb[1] | lightGreyRgb[2]);
        } else if (((rgb & 0xff0000) == darkBrownRgb[0]) &&
            ((rgb & 0xff00) == darkBrownRgb[1]) &&
            ((rgb & 0x000000ff) == darkBrownRgb[2])) {

          img.setRGB(i, j, (rgb & 0xff000000) | blackRgb[0] | blackRgb[1] | blackRgb[2]);
        } else if (((rgb & 0xff0000) == goldRgb[0]) &&
            ((rgb & 0xff00) == goldRgb[1]) &&
            ((rgb & 0x000000ff) == goldRgb[2])) {

          img.setRGB(i, j, (rgb & 0xff000000) | greyRgb[0] | greyRgb[1] | greyRgb[2]);
        } else if (((rgb & 0xff0000) == redRgb[0]) &&
            ((rgb & 0xff00) == redRgb[1]) &&
            ((rgb & 0x000000ff) == redRgb[2])) {

          img.setRGB(i, j, (rgb & 0xff000000) | darkGreyRgb[0] | darkGreyRgb[1] | darkGreyRgb[2]);
        } else if (((rgb & 0xff0000) == paleMauveRgb[0]) &&
            ((rgb & 0xff00) == paleMauveRgb[1]) &&
            ((rgb & 0x000000ff) == paleMauveRgb[2])) {

          img.setRGB(i, j, (rgb & 0xff000000) | lightGreyRgb[0] | lightGreyRgb[1] | lightGreyRgb[2]);
        } else if (((rgb & 0xff0000) == darkRedRgb[0]) &&
            ((rgb & 0xff00) == darkRedRgb[1]) &&
            ((rgb & 0x000000ff) == darkRedRgb[2])) {

          img.setRGB(i, j, (rgb & 0xff000000) | blackRgb[0] | blackRgb[1] | blackRgb[2]);
        } else if (((rgb & 0xff0000) == mauveRgb[0]) &&
            ((rgb & 0xff00) == mauveRgb[1]) &&
            ((rgb & 0x000000ff) == mauveRgb[2])) {

          img.setRGB(i, j, (rgb & 0xff000000) | greyRgb[0] | greyRgb[1] | greyRgb[2]);
        }
      }
    }
  }

  /**
   * Recolors the grey shades: to the red shades when the flag is set,
   * otherwise to the brown and gold shades.
   */
  public static void remapPaletteByFlag(BufferedImage img, boolean flag) {
    int width = img.getWidth();
    int height = img.getHeight();

    for (int i = 0; i < width; i++) {
      for (int j = 0; j < height; j++) {
        int rgb = img.getRGB(i, j);

        // flag is tested per pixel but never changes within the call, so the whole image takes one
        // branch; only grey-family pixels are touched, so pixels already red or brown stay as they
        // are.
        if (flag) {
          // Grey shades become red shades
          if (((rgb & 0xff0000) == darkGreyRgb[0]) &&
              ((rgb & 0xff00) == darkGreyRgb[1]) &&
              ((rgb & 0x000000ff) == darkGreyRgb[2])) {

            // First of four pairs: darkGrey to red, then lightGrey to paleMauve, black to darkRed
            // and grey to mauve.
            img.setRGB(i, j, (rgb & 0xff000000) | redRgb[0] | redRgb[1] | redRgb[2]);
          } else if (((rgb & 0xff0000) == lightGreyRgb[0]) &&
              ((rgb & 0xff00) == lightGreyRgb[1]) &&
              ((rgb & 0x000000ff) == lightGreyRgb[2])) {

            img.setRGB(i, j, (rgb & 0xff000000) | paleMauveRgb[0] | paleMauveRgb[1] | paleMauveRgb[2]);
          } else if (((rgb & 0xff0000) == blackRgb[0]) &&
              ((rgb & 0xff00) == blackRgb[1]) &&
              ((rgb & 0x000000ff) == blackRgb[2])) {

            img.setRGB(i, j, (rgb & 0xff000000) | darkRedRgb[0] | darkRedRgb[1] | darkRedRgb[2]);
          } else if (((rgb & 0xff0000) == greyRgb[0]) &&
              ((rgb & 0xff00) == greyRgb[1]) &&
              ((rgb & 0x000000ff) == greyRgb[2])) {

            img.setRGB(i, j, (rgb & 0xff000000) | mauveRgb[0] | mauveRgb[1] | mauveRgb[2]);
          }
        } else {
          // Grey shades become brown and gold shades
          if (((rgb & 0xff0000) == darkGreyRgb[0]) &&
              ((rgb & 0xff00) == darkGreyRgb[1]) &&
              ((rgb & 0x000000ff) == darkGreyRgb[2])) {

            // First of four pairs: darkGrey to brown, then lightGrey to amber, black to darkBrown
            // and grey to gold.
            img.setRGB(i, j, (rgb & 0xff000000) | brownRgb[0] | brownRgb[1] | brownRgb[2]);
          } else if (((rgb & 0xff0000) == lightGreyRgb[0]) &&
              ((rgb & 0xff00) == lightGreyRgb[1]) &&
              ((rgb & 0x000000ff) == lightGreyRgb[2])) {

            img.setRGB(i, j, (rgb & 0xff000000) | amberRgb[0] | amberRgb[1] | amberRgb[2]);
          } else if (((rgb & 0xff0000) == blackRgb[0]) &&
              ((rgb & 0xff00) == blackRgb[1]) &&
              ((rgb & 0x000000ff) == blackRgb[2])) {

            img.setRGB(i, j, (rgb & 0xff000000) | darkBrownRgb[0] | darkBrownRgb[1] | darkBrownRgb[2]);
          } else if (((rgb & 0xff0000) == greyRgb[0]) &&
              ((rgb & 0xff00) == greyRgb[1]) &&
              ((rgb & 0x000000ff) == greyRgb[2])) {

            img.setRGB(i, j, (rgb & 0xff000000) | goldRgb[0] | goldRgb[1] | goldRgb[2]);
          }
        }
      }
    }
  }

  /**
   * Swaps the brown and gold shades with the matching red shades.
   */
  public static void remapPaletteAlternateReverse(BufferedImage img) {
    // Since every pair is mapped both ways and each pixel is read once, a brown pixel turned red
    // here is not turned back by the red branch in the same pass, and calling the method twice
    // restores the image.
    int width = img.getWidth();
    int height = img.getHeight();

    for (int i = 0; i < width; i++) {
      for (int j = 0; j < height; j++) {
        int rgb = img.getRGB(i, j);

        // Exchanges four pairs: brown with red, amber with paleMauve, darkBrown with darkRed and
        // gold with mauve.
        if (((rgb & 0xff0000) == brownRgb[0]) &&
            ((rgb & 0xff00) == brownRgb[1]) &&
            ((rgb & 0x000000ff) == brownRgb[2])) {

          img.setRGB(i, j, (rgb & 0xff000000) | redRgb[0] | redRgb[1] | redRgb[2]);
        } else if (((rgb & 0xff0000) == amberRgb[0]) &&
            ((rgb & 0xff00) == amberRgb[1]) &&
            ((rgb & 0x000000ff) == amberRgb[2])) {

          img.setRGB(i, j, (rgb & 0xff000000) | paleMauveRgb[0] | paleMauveRgb[1] | paleMauveRgb[2]);
        } else if (((rgb & 0xff0000) == darkBrownRgb[0]) &&
            ((rgb & 0xff00) == darkBrownRgb[1]) &&
            ((rgb & 0x000000ff) == darkBrownRgb[2])) {

          img.setRGB(i, j, (rgb & 0xff000000) | darkRedRgb[0] | darkRedRgb[1] | darkRedRgb[2]);
        } else if (((rgb & 0xff0000) == goldRgb[0]) &&
            ((rgb & 0xff00) == goldRgb[1]) &&
            ((rgb & 0x000000ff) == goldRgb[2])) {

          img.setRGB(i, j, (rgb & 0xff000000) | mauveRgb[0] | mauveRgb[1] | mauveRgb[2]);
        } else if (((rgb & 0xff0000) == redRgb[0]) &&
            ((rgb & 0xff00) == redRgb[1]) &&
            ((rgb & 0x000000ff) == redRgb[2])) {

          img.setRGB(i, j, (rgb & 0xff000000) | brownRgb[0] | brownRgb[1] | brownRgb[2]);
        } else if (((rgb & 0xff0000) == paleMauveRgb[0]) &&
            ((rgb & 0xff00) == paleMauveRgb[1]) &&
            ((rgb & 0x000000ff) == paleMauveRgb[2])) {

          img.setRGB(i, j, (rgb & 0xff000000) | amberRgb[0] | amberRgb[1] | amberRgb[2]);
        } else if (((rgb & 0xff0000) == darkRedRgb[0]) &&
            ((rgb & 0xff00) == darkRedRgb[1]) &&
            ((rgb & 0x000000ff) == darkRedRgb[2])) {

          img.setRGB(i, j, (rgb & 0xff000000) | darkBrownRgb[0] | darkBrownRgb[1] | darkBrownRgb[2]);
        } else if (((rgb & 0xff0000) == mauveRgb[0]) &&
            ((rgb & 0xff00) == mauveRgb[1]) &&
            ((rgb & 0x000000ff) == mauveRgb[2])) {

          img.setRGB(i, j, (rgb & 0xff000000) | goldRgb[0] | goldRgb[1] | goldRgb[2]);
        }
      }
    }
  }

  /**
   * Brighten a rectangular region of the image.
   * Adds 30 to each color channel.
   */
  public static void brightenRegion(BufferedImage img, Rectangle rect) {
    // Only NullPointerException is caught; the loops clip the far edges to the image but use the
    // start corner as given.
    try {
      // Runs from rect.x up to but not including rect.x + width, stopping early at the image
      // width; x 90 with width 20 on a 100-pixel-wide image touches columns 90 to 99.
      for (int i = (int)rect.getX(); i < rect.getX() + rect.width && i < img.getWidth(); i++) {
        for (int j = (int)rect.getY(); j < rect.getY() + rect.height && j < img.getHeight(); j++) {
          int rgb = img.getRGB(i, j);

          // Each channel is added to in its own bit position and clamped to its own mask: red 0xF0
          // gives 0xF00000 + 0x1E0000 = 0x10E0000, clamped to 0xFF0000, so no carry reaches the
          // alpha byte.
          img.setRGB(i, j, (rgb & 0xff000000)
              | Math.min((rgb & 0xff0000) + 0x1E0000, 0xff0000)
              | Math.min((rgb & 0x00ff00) + 0x001E00, 0x00ff00)
              | Math.min((rgb & 0x0000ff) + 0x0000001E, 0x0000ff));
        }
      }
    } catch (NullPointerException npe) {
      // A null image or rectangle is ignored
    }
  }

  /**
   * Darken a rectangular region of the image.
   * Subtracts 30 from each color channel.
   */
  public static void darkenRegion(BufferedImage img, Rectangle rect) {
    // Same clipping and null handling as brightenRegion; brightening then darkening restores a
    // pixel only if no channel was clamped, e.g. 0xF0 goes to 0xFF and back to 0xE1.
    try {
      for (int i = (int)rect.getX(); i < rect.getX() + rect.width && i < img.getWidth(); i++) {
        for (int j = (int)rect.getY(); j < rect.getY() + rect.height && j < img.getHeight(); j++) {
          int rgb = img.getRGB(i, j);

          // A channel below 30 goes negative, and Math.max with 0 clears it before the OR: green
          // 0x10 gives 0x1000 - 0x1E00 < 0, so 0, and a negative value never leaks into other
          // channels.
          img.setRGB(i, j, (rgb & 0xff000000)
              | Math.max((rgb & 0xff0000) - 0x1E0000, 0)
              | Math.max((rgb & 0x00ff00) - 0x001E00, 0)
              | Math.max((rgb & 0x0000ff) - 0x0000001E, 0));
        }
      }
    } catch (NullPointerException npe) {
      // A null image or rectangle is ignored
    }
  }
}
