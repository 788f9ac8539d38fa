/*
 * Holds colour values. The static initialiser creates a fixed set of Color objects and keeps one
 * as accent, and init creates one of two colours depending on lightTheme. Gartenex calls init only
 * when it is not running on macOS.
 */
package unnamed;

import java.awt.Color;

public final class Palette
{
  /**
   * Starts true and is private, and nothing in this class assigns it again, so init takes the
   * (244, 243, 226) branch.
   */
  private static boolean lightTheme = true;
  private static Color accent;

  static
  {
    new Color(130, 133, 140);
    new Color(99, 66, 33);
    new Color(126, 84, 42);
    new Color(30, 30, 30);
    new Color(60, 60, 60);
    new Color(90, 30, 30);
    new Color(120, 30, 30);
    new Color(200, 144, 56);
    new Color(225, 162, 63);
    new Color(110, 110, 110);
    new Color(140, 140, 140);
    new Color(140, 110, 110);
    new Color(170, 140, 140);
    new Color(68, 65, 62);
    new Color(38, 35, 32);
    new Color(30, 30, 30);
    new Color(50, 50, 50);
    new Color(100, 160, 100);
    new Color(160, 160, 100);
    new Color(160, 100, 100);
    new Color(100, 240, 100);
    new Color(240, 240, 100);
    new Color(240, 100, 100);
    new Color(239, 184, 101);
    accent = new Color(250, 200, 140);
    new Color(239, 234, 214);
    new Color(100, 103, 92);
    new Color(240, 231, 108);
    new Color(254, 241, 47);
    new Color(255, 128, 3);

    // red, green and blue components shifted into their packed RGB positions
    int[] shifted0 = {6488064, 16896, 33};
    // Each array holds red << 16, green << 8 and blue. For example, 6488064 = 99 × 65536, 16896 =
    // 66 × 256 and 33 are the components of new Color(99, 66, 33) above.
    int[] shifted1 = {8257536, 21504, 42};
    int[] shifted2 = {1966080, 7680, 30};
    int[] shifted3 = {3932160, 15360, 60};
    int[] shifted4 = {5898240, 7680, 30};
    int[] shifted5 = {7864320, 15360, 60};
    int[] shifted6 = {13107200, 36864, 56};
    int[] shifted7 = {14745600, 41472, 63};
    int[] shifted8 = {7208960, 28160, 110};
    int[] shifted9 = {9175040, 35840, 140};
    int[] shifted10 = {9175040, 28160, 110};
    int[] shifted11 = {11141120, 35840, 140};
  }


  public static void init()
  {
    if (lightTheme) new Color(244, 243, 226);
    else new Color(130, 133, 140);
  }
}
