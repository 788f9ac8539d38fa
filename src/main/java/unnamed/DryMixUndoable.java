package unnamed;

// Takes the dry mix level set by VolumeDialog (1 = full)
public interface DryMixUndoable {
    /**
     * level is a plain float fraction, not a percentage.
     */
    public void setDryMix(float level);
}
