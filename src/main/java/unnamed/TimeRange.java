/*
 * Mutable holder pairing a float start and end with a separately stored double length; nothing
 * here keeps the three consistent.
 */
package unnamed;

public final class TimeRange
{
    public float start;
    public float end;
    public double length;

    public TimeRange(float start, float end, double length)
    {
        this.start = start;
        this.end = end;
        this.length = length;
    }
}
