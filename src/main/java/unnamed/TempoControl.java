package unnamed;

// Takes the speed ratio set by RateDialog (0.5..2.0; 1 = as recorded)
public interface TempoControl {
    /**
     * Implementations receive the ratio itself, for example 0.5 for half speed.
     */
    public void setRate(float rate);
}
