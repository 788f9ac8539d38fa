/*
 * Rebuilds a string from an array of longs. The first element seeds java.util.Random, and each
 * later element is XORed with the next random long and written as eight little-endian bytes. The
 * bytes are then read as UTF-8 up to the first zero character.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Random;

public final class StringDecoder
{
  private static final String UTF8_NAME = new String(new char[]{'U', 'T', 'F', '8'});

  private static final void writeLongLE(long val, byte[] buf, int pos)
  {
    // Writes the low byte first, shifting by 8 per byte, and stops at the end of the buffer.
    for (int i = pos, limit = Math.min(buf.length, pos + 8), shift = 0; i < limit; i++, shift += 8)
      buf[i] = (byte) (val >> shift);
  }

  private final String value;

  public StringDecoder(long[] arr)
  {
    int len = arr.length;
    // One seed plus n data longs gives 8n bytes, so three longs give 16. An empty array makes the
    // size negative and throws.
    byte[] buf = new byte[(len - 1) * 8];
    long seed = arr[0];
    Random rnd = new Random(seed);
    for (int i = 1; i < len; i++)
    {
      long val = arr[i];
      long key = rnd.nextLong();
      writeLongLE(val ^ key, buf, (i - 1) * 8);
    }
    String s;
    try
    {
      s = new String(buf, UTF8_NAME);
    }
    catch (UnsupportedEncodingException ex)
    {
      throw new AssertionError(ex);
    }
    // Zero bytes can pad the last long, so the text is cut at the first NUL.
    int i = s.indexOf(0);
    if (i != -1)
      s = s.substring(0, i);
    value = s;
  }

  @Override
  public final String toString()
  {
    return value;
  }
}
