package unnamed;

// Takes the volume in dB set by ValueDialog (-40..40)
public interface GainTarget {
    /**
     * This interface enforces no range itself.
     */
    public void setVolume(float gainDb);
}
