package unnamed;

// Takes the pitch ratio set by PitchRateDialog (0.5..2.0; 2 = an octave up)
public interface PitchControl {
    /**
     * Semitone picks pass an unrounded ratio; other controls round to three places.
     */
    public void setPitch(float ratio);
}
