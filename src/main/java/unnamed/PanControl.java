package unnamed;

// Takes the pan set by GainDialog (-1 = left, 1 = right)
public interface PanControl {
    /**
     * The value is passed on as given; nothing here checks its range.
     */
    public void setPan(float pan);
}
