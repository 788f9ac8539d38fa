/*
 * Frequency range of one equalizer band plus the filter kernel designed for it.
 */
package unnamed;

public final class EqualizerBand {
	public float lower;
	public float upper;
	float[] kernel;
	
	public EqualizerBand(EqualizerModel m, float lower, float upper) {
		this.lower = lower;
		this.upper = upper;
		kernel = null;
	}
}
