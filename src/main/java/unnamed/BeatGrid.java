package unnamed;

import java.util.Vector;

// list of beat markers, searched by pixel position
public final class BeatGrid
{
	private Vector beats;
	public PrefFlags prefs;

	public BeatGrid(PrefFlags prefs)
	{
		this.beats = new Vector(0);
		this.prefs = prefs;
	}

	public final void addBeat(BeatMarker marker)
	{
		this.beats.add(marker);
	}

	public final void clear()
	{
		this.beats.setSize(0);
	}

	/**
	 * Returns seconds of the first beat, in insertion order, within tolerance pixels of x; -1 if
	 * none.
	 */
	public final double findBeatPosition(int x)
	{
		int i, j, k, n;
		BeatMarker tmp;

		j = this.beats.size();

		for (i=0; i<j; i++)
		{
			tmp = (BeatMarker)this.beats.get(i);
			// Example: 1.0 s at 30 px/s gives k = 30, matching x from 28 to 32.
			k = (int)(tmp.position * BeatMarker.pixelsPerSecond); // start position in [px]

			if ((x >= (k - BeatMarker.tolerance)) && (x <= (k + BeatMarker.tolerance)))
			// found non-repeating beat
				return(tmp.position); 

			// see if there is a repeating beat here
			if (tmp.repeating)
			{
				n = 0;

				while (true)
				{
					k = (int)((tmp.position + n * tmp.interval) * BeatMarker.pixelsPerSecond);

					if ((x >= (k - BeatMarker.tolerance)) && (x <= (k + BeatMarker.tolerance)))
					// found repeating beat
						return(tmp.position + n * tmp.interval); 

					// This loop ends only once a repeat passes x.
					if (k > x)
					// nothing found
						break;

					n++;
				}
			}
		}

		return(-1);
	}
}
