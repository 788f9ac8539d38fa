package unnamed;

// Takes the buffer sizes set by BufferPreferencesDialog (AudioEngine2, MidiAudioPlayer)
public interface PlaybackControl {
    public void allocateBuffers(int count, int playSize, int recordSize);
}
