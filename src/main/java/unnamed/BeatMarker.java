package unnamed;

// a beat position, optionally repeating at a fixed interval
public final class BeatMarker
{
	public double position;
	public boolean repeating;
	public double interval;

	/**
	 * Shared by all markers: seconds-to-pixels scale and match radius in pixels.
	 */
	public static double pixelsPerSecond = 30;
	public static int tolerance = 2;

	public BeatMarker()
	{
		this.position = 0;
		this.repeating = false;
		this.interval = 0;
	}
}
