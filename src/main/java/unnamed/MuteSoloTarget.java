package unnamed;

// A view whose tracks the Mute and Solo undo records (MuteTrackAction, SoloTrackAction) toggle back
public interface MuteSoloTarget {
    /**
     * Receives the track index exactly as the undo record stored it.
     */
    public void muteTrack(int index);
    public void soloTrack(int index);
}
