package unnamed;

// Told when the view's document changes (false = not saved)
public interface DirtyListener {
    /**
     * The parameter is named saved: true means clean, despite the method name.
     */
    public void setDirty(boolean saved);
}
