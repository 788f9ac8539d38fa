/*
 * Holds one window's peak levels for the left and right channels.
 */
package unnamed;

public final class Peak {
    public float  left;
    public float  right;

    public Peak(WaveformFile2 waveformFile2, float left2, float right2) {
        left = left2;
        right = right2;
    }
}
