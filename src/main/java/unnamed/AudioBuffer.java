package unnamed;

// A block of sound bytes handed through the engines and the effects
public final class AudioBuffer {

  public byte[] data = new byte[0]; // The sound bytes
  public int length; // The number of valid bytes in data
  public double time; // The time of the first frame, in seconds
  public double duration; // The time the block lasts, in seconds
  public int writeLength; // The number of bytes to write to the line
  public boolean filled; // Whether the block has been filled
  public boolean stereo; // Whether the block holds two channels

  // Make room for a number of bytes
  public final void allocate(int size) {
    // The array is kept when the size matches, so its old bytes remain; only a newly created array
    // starts zeroed.
    if (data.length != size) {
      data = new byte[size];
    }
    // After this call, length always equals both size and data.length.
    length = size;
  }
}
