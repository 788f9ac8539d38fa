package unnamed;

import java.awt.Font;

/**
 * Fonts class. Maintains static reference(s) to the fonts that are used.
 */

public final class Fonts {

  /**
   * Private SansSerif font, 12 points.
   */
  private static Font fallbackFont = new Font("SansSerif", Font.PLAIN, 12);

  /**
   * SansSerif font.
   */
  public static final Font sansSerifFont = new Font("SansSerif", Font.PLAIN, 12);

  /**
   * Small Arial font, 9 points.
   */
  public static final Font smallFont = new Font("Arial", Font.PLAIN, 9);

  /**
   * Tiny Arial font, 8 points.
   */
  private static Font tinyFont = new Font("Arial", Font.PLAIN, 8);

  /**
   * Medium Arial font, 10 points.
   */
  private static Font mediumFont = new Font("Arial", Font.PLAIN, 10);

  /**
   * Large Arial font, 30 points.
   */
  public static final Font largeFont = new Font("Arial", Font.PLAIN, 30);

  /**
   * Same family, style and size as sansSerifFont, but a separate instance.
   */
  public static Font getFallbackFont() {
    return fallbackFont;
  }

  public static Font getSansSerifFont() {
    return sansSerifFont;
  }

  public static Font getSmallFont() {
    return smallFont;
  }

  /**
   * The tiny and medium fonts are private, so they are reachable only through these getters.
   */
  public static Font getTinyFont() {
    return tinyFont;
  }

  public static Font getMediumFont() {
    return mediumFont;
  }

  public static Font getLargeFont() {
    return largeFont;
  }
}
