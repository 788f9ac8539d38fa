/*
 * Applies a gain per frequency band to audio blocks in place by convolving each frame with one
 * combined filter kernel. The settings are stored, copied and serialized in a fixed order: a gain
 * in decibels, a frequency and an on/off flag for each of five bands, plus one bandwidth. On the
 * first block after invalidate or clear, designFilters sorts and prunes the bands and builds one
 * filter row per band. computeKernel then sums those rows into a single kernel, each row weighted
 * by its band's linear gain, and it must run second because its length and input come from
 * designFilters. The four block methods render, mix, process and prepare share that kernel and a
 * history list of block copies, and differ only in sample encoding: 32-bit float, 24-bit, 16-bit
 * signed, and 8-bit unsigned.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.sound.sampled.AudioFormat;

public final class ParametricEqualizer
  extends BasicTrack
  implements Track3
{
  /**
   * Per-band gain in decibels, indexed by slot 0 to 4 in the order the caller set them, not by
   * frequency; computeKernel converts each to a linear factor.
   */
  private float[] gains = new float[5];
  /**
   * Per-band frequency in hertz; designFilters sorts bands by it and places each crossover halfway
   * between neighbouring frequencies.
   */
  private float[] frequencies = new float[5];
  /**
   * Per-band on/off flags; disabled bands are removed in designFilters rather than applied at zero
   * gain.
   */
  boolean[] enabled2;
  /**
   * Sets the filter length: designFilters makes taps = 4 * sampleRate / bandwidth, so a smaller
   * value gives a longer kernel and more history to keep.
   */
  float bandwidth;
  /**
   * True while filterMatrix, taps, bandCount and sortedGains match the settings and format; each
   * block method calls designFilters whenever it is false.
   */
  private transient boolean initialized;
  /**
   * True while kernel holds the gain-weighted sum of filterMatrix; cleared together with
   * initialized so the kernel is rebuilt after the rows.
   */
  transient boolean filtersReady;
  /**
   * Filter length in frames, made even by designFilters; also how many frames of history each
   * block method looks back.
   */
  private transient int taps;
  /**
   * The combined filter: kernel[0] weights the oldest frame in each window and kernel[taps - 1]
   * the newest.
   */
  private transient float[] kernel;
  /**
   * One row of taps coefficients per remaining band, rows in order of rising frequency.
   */
  private transient float[][] filterMatrix;
  /**
   * Number of bands left after sorting and pruning; only the first bandCount entries of
   * sortedGains and rows of filterMatrix are used.
   */
  private transient int bandCount;
  /**
   * Gains reordered to the sorted, pruned band order so entry i pairs with filterMatrix row i.
   */
  private transient float[] sortedGains;
  
  /**
   * Starts with two enabled bands at 0 Hz and 20000 Hz and three disabled slots at 0 Hz, all gains
   * 0 dB and a 400 Hz bandwidth, so the default kernel is the sum of the two crossover filters at
   * unit gain.
   */
  public ParametricEqualizer(boolean enabled)
  {
    super("Parametric equalizer", (byte)7, enabled);
    this.frequencies[0] = 0.0F;
    this.frequencies[1] = 20000.0F;
    this.enabled2 = new boolean[5];
    this.enabled2[0] = true;
    this.enabled2[1] = true;
    this.bandwidth = 400.0F;
    this.initialized = false;
    this.filtersReady = false;
    this.taps = 0;
    this.kernel = null;
    this.filterMatrix = null;
    this.bandCount = 0;
    this.sortedGains = null;
  }
  
  /**
   * Out-of-range band numbers give 0 rather than throwing.
   */
  public final float getGain(int band)
  {
    if ((band >= 0) && (band < 5)) {
      return this.gains[band];
    }
    return 0.0F;
  }
  
  /**
   * Ignores band numbers outside 0 to 4. The new gain is not heard until invalidate or clear
   * resets initialized, because only designFilters copies gains into sortedGains.
   */
  public final void setGain(float gain, int band)
  {
    if ((band >= 0) && (band < 5)) {
      this.gains[band] = gain;
    }
  }
  
  public final float getFrequency(int band)
  {
    if ((band >= 0) && (band < 5)) {
      return this.frequencies[band];
    }
    return 0.0F;
  }
  
  /**
   * Ignores band numbers outside 0 to 4; like setGain it leaves the built filters alone, so
   * invalidate is needed for the change to take effect.
   */
  public final void setFrequency(float frequency, int band)
  {
    if ((band >= 0) && (band < 5)) {
      this.frequencies[band] = frequency;
    }
  }
  
  /**
   * Gives false for band numbers outside 0 to 4; flags change only through copyFrom, the read
   * methods or direct access to enabled2.
   */
  public final boolean isEnabled(int band)
  {
    if ((band >= 0) && (band < 5)) {
      return this.enabled2[band];
    }
    return false;
  }
  
  /**
   * Clearing both flags makes the next block rebuild the rows and then the kernel; clearing only
   * filtersReady would re-sum stale rows and sortedGains.
   */
  public final void invalidate()
  {
    this.initialized = false;
    this.filtersReady = false;
  }
  
  /**
   * The cast throws ClassCastException when source is another Track3 type. Only settings are
   * copied; this object's built-filter flags are left as they were.
   */
  @Override
  public final void copyFrom(Track3 source)
  {
    super.copyFrom(source);
    ParametricEqualizer e = (ParametricEqualizer)source;
    for (int i = 0; i < 5; i++)
    {
      this.gains[i] = e.gains[i];
      this.frequencies[i] = e.frequencies[i];
      this.enabled2[i] = e.enabled2[i];
    }
    this.bandwidth = e.bandwidth;
  }
  
  @Override
  public final void init()
  {
    super.setVisible(true);
  }
  
  @Override
  public final boolean isSilent()
  {
    // Reports true once the history list holds any block copy, which is the case after any block
    // has been filtered.
    return this.items.size() > 0;
  }
  
  /**
   * Writes the base state, then for each of the five bands its gain, frequency and flag
   * interleaved, then bandwidth; readObjectState must read in exactly this order. An IOException
   * returns false with the stream possibly part written.
   */
  @Override
  public final boolean writeObjectState(ObjectOutputStream stream)
  {
    if (!super.writeObjectState(stream)) {
      return false;
    }
    try
    {
      for (int i = 0; i < 5; i++)
      {
        stream.writeFloat(this.gains[i]);
        stream.writeFloat(this.frequencies[i]);
        stream.writeBoolean(this.enabled2[i]);
      }
      stream.writeFloat(this.bandwidth);
      return true;
    }
    catch (IOException exception) {}
    return false;
  }
  
  /**
   * Same layout as writeObjectState but without the base state, so it pairs with readExtra.
   */
  @Override
  public final boolean writeExtra(ObjectOutputStream stream)
  {
    try
    {
      for (int i = 0; i < 5; i++)
      {
        stream.writeFloat(this.gains[i]);
        stream.writeFloat(this.frequencies[i]);
        stream.writeBoolean(this.enabled2[i]);
      }
      stream.writeFloat(this.bandwidth);
      return true;
    }
    catch (IOException exception) {}
    return false;
  }
  
  /**
   * Same layout again after the base fields, written to a TempFile for readFrom to read back.
   */
  @Override
  public final boolean writeTo(TempFile stream)
  {
    if (!super.writeTo(stream)) {
      return false;
    }
    try
    {
      for (int i = 0; i < 5; i++)
      {
        stream.writeFloat(this.gains[i]);
        stream.writeFloat(this.frequencies[i]);
        stream.writeBoolean(this.enabled2[i]);
      }
      stream.writeFloat(this.bandwidth);
      return true;
    }
    catch (IOException exception) {}
    return false;
  }
  
  /**
   * Mirrors writeObjectState; a failure part way leaves the earlier bands already overwritten and
   * returns false.
   */
  @Override
  public final boolean readObjectState(ObjectInputStream stream)
  {
    if (!super.readObjectState(stream)) {
      return false;
    }
    try
    {
      for (int i = 0; i < 5; i++)
      {
        this.gains[i] = stream.readFloat();
        this.frequencies[i] = stream.readFloat();
        this.enabled2[i] = stream.readBoolean();
      }
      this.bandwidth = stream.readFloat();
      return true;
    }
    catch (IOException exception) {}
    return false;
  }
  
  /**
   * Mirrors writeExtra; no base state is read.
   */
  @Override
  public final boolean readExtra(ObjectInputStream stream)
  {
    try
    {
      for (int i = 0; i < 5; i++)
      {
        this.gains[i] = stream.readFloat();
        this.frequencies[i] = stream.readFloat();
        this.enabled2[i] = stream.readBoolean();
      }
      this.bandwidth = stream.readFloat();
      return true;
    }
    catch (IOException exception) {}
    return false;
  }
  
  /**
   * Mirrors writeTo. Only a complete read tells the owner, if any, to update; a failed read
   * returns false without that call.
   */
  @Override
  public final boolean readFrom(TempFile data)
  {
    if (!super.readFrom(data)) {
      return false;
    }
    try
    {
      for (int i = 0; i < 5; i++)
      {
        this.gains[i] = data.readFloat();
        this.frequencies[i] = data.readFloat();
        this.enabled2[i] = data.readBoolean();
      }
      this.bandwidth = data.readFloat();
    }
    catch (IOException exception)
    {
      return false;
    }
    if (this.owner != null) {
      this.owner.update();
    }
    return true;
  }
  
  /**
   * Besides the base reset, drops both built-filter flags so the next block redesigns from the
   * current settings.
   */
  @Override
  public final void clear()
  {
    super.clear();
    this.initialized = false;
    this.filtersReady = false;
  }
  
  /**
   * Filters a block of 32-bit little-endian float samples in place; only the first two channels of
   * each frame are touched.
   */
  @Override
  public final void render(AudioBuffer audiobuffer, AudioBuffer audiobuffer1, AudioFormat audioformat)
  {
    // Skips blocks that end before start or, when end is positive, begin after end; frames in a
    // partly covered block are checked one by one below.
    if (audiobuffer.time + audiobuffer.duration < this.start) {
      return;
    }
    if ((this.end > 0.0D) && (audiobuffer.time > this.end)) {
      return;
    }
    if (this.enabled) {
      return;
    }
    // Rows are built before the kernel because computeKernel sizes the kernel from taps and sums
    // the filterMatrix rows.
    if (!this.initialized) {
      designFilters(audioformat);
    }
    if (!this.filtersReady) {
      computeKernel();
    }
    // Bytes per frame, e.g. 2 channels × 32 bits / 8 = 8 for float stereo.
    int i = audioformat.getChannels() * audioformat.getSampleSizeInBits() / 8;
    int linkCount = audioformat.getChannels();
    // keep a copy of this block so the filter can look back across block boundaries
    byte[] copy = new byte[audiobuffer.length];
    System.arraycopy(audiobuffer.data, 0, copy, 0, audiobuffer.length);
    // The taps read from these copies, not from audiobuffer.data, because this method overwrites
    // audiobuffer.data frame by frame while later windows still need the unfiltered samples.
    this.items.add(copy);
    int currentBlockIndex = this.items.size() - 1;
    // Start the window taps frames before this block; each pass steps one block back, taking every
    // block to be the same length. Example: 480 taps of 4-byte frames gives -1920, so with
    // 4096-byte blocks the window starts one block back at byte 2176.
    int j = -this.taps * i;
    for (; j < 0; j += audiobuffer.length) {
      currentBlockIndex--;
    }
    // currentBlockIndex stays negative while the history is shorter than the window; then no block
    // is read and those frames are written as zero.
    byte[] previousBlock = null;
    if (currentBlockIndex >= 0) {
      previousBlock = (byte[])this.items.get(currentBlockIndex);
    }
    byte[] currentBlock = audiobuffer.data;
    // Drop history older than the window's first block, which leaves that block at index 0 and
    // keeps the list no longer than one window needs.
    while (currentBlockIndex > 0) {
      this.items.remove(0);
      currentBlockIndex--;
    }
    for (int k = 0; k < currentBlock.length; k += i)
    {
      // Frame time is block time plus byte offset over bytes per second; frames before start or
      // after end (a negative end means no limit) are left untouched.
      if ((audiobuffer.time + (double)k / (audioformat.getSampleRate() * i) >= this.start) && ((this.end < 0.0D) || (audiobuffer.time + (double)k / (audioformat.getSampleRate() * i) <= this.end)))
      {
        // The window start has passed the end of its block, so move to the next stored block at
        // offset 0.
        if (j >= audiobuffer.length)
        {
          currentBlockIndex++;
          previousBlock = currentBlockIndex >= 0 ? (byte[])this.items.get(currentBlockIndex) : null;
          j = 0;
        }
        int blockIndex = currentBlockIndex;
        int sampleOffset = j;
        byte[] sampleData = previousBlock;
        float sumLeft = 0.0F;
        float sumRight = 0.0F;
        // Dot product of the kernel with the taps frames ending just before frame k, moving into
        // the next stored block when the offset runs past its end.
        for (int l = 0; l < this.taps; l++)
        {
          if (sampleOffset >= audiobuffer.length)
          {
            blockIndex++;
            sampleData = blockIndex >= 0 ? (byte[])this.items.get(blockIndex) : null;
            sampleOffset = 0;
          }
          if ((currentBlockIndex >= 0) && (!this.enabled))
          {
            // Rebuilds a little-endian 32-bit float from four bytes of the left channel; the right
            // channel is the next four bytes.
            sumLeft += (Float.intBitsToFloat((sampleData[(sampleOffset + 3)] & 0xFF) << 24 | (sampleData[(sampleOffset + 2)] & 0xFF) << 16 | (sampleData[(sampleOffset + 1)] & 0xFF) << 8 | (sampleData[sampleOffset] & 0xFF)) * this.kernel[l]);
            if (linkCount > 1) {
              sumRight += (Float.intBitsToFloat((sampleData[(sampleOffset + 7)] & 0xFF) << 24 | (sampleData[(sampleOffset + 6)] & 0xFF) << 16 | (sampleData[(sampleOffset + 5)] & 0xFF) << 8 | (sampleData[(sampleOffset + 4)] & 0xFF)) * this.kernel[l]);
            }
          }
          sampleOffset += i;
        }
        // Clamp to the float full-scale range of -1 to 1 before storing.
        sumLeft = Math.max(Math.min(sumLeft, 1.0F), -1.0F);
        sumRight = Math.max(Math.min(sumRight, 1.0F), -1.0F);
        // Mode 2 leaves the left channel as it was and mode 1 leaves the right; any other mode
        // writes both, and a mono frame is always written.
        if ((this.mode != 2) || (linkCount == 1))
        {
          // Low byte first, to match the little-endian read above.
          int bits = Float.floatToIntBits(sumLeft);
          currentBlock[k] = ((byte)bits);
          currentBlock[(k + 1)] = ((byte)(bits >>> 8));
          currentBlock[(k + 2)] = ((byte)(bits >>> 16));
          currentBlock[(k + 3)] = ((byte)(bits >>> 24));
        }
        if ((this.mode != 1) && (linkCount > 1))
        {
          int bits = Float.floatToIntBits(sumRight);
          currentBlock[(k + 4)] = ((byte)bits);
          currentBlock[(k + 5)] = ((byte)(bits >>> 8));
          currentBlock[(k + 6)] = ((byte)(bits >>> 16));
          currentBlock[(k + 7)] = ((byte)(bits >>> 24));
        }
      }
      j += i;
    }
  }
  
  /**
   * Same windowing as render, for 24-bit signed little-endian samples of three bytes per channel.
   */
  @Override
  public final void mix(AudioBuffer audiobuffer, AudioBuffer audiobuffer1, AudioFormat audioformat)
  {
    if (audiobuffer.time + audiobuffer.duration < this.start) {
      return;
    }
    if ((this.end > 0.0D) && (audiobuffer.time > this.end)) {
      return;
    }
    if (this.enabled) {
      return;
    }
    if (!this.initialized) {
      designFilters(audioformat);
    }
    if (!this.filtersReady) {
      computeKernel();
    }
    int i = audioformat.getChannels() * audioformat.getSampleSizeInBits() / 8;
    int linkCount = audioformat.getChannels();
    byte[] copy = new byte[audiobuffer.length];
    System.arraycopy(audiobuffer.data, 0, copy, 0, audiobuffer.length);
    this.items.add(copy);
    int currentBlockIndex = this.items.size() - 1;
    int j = -this.taps * i;
    for (; j < 0; j += audiobuffer.length) {
      currentBlockIndex--;
    }
    byte[] previousBlock = null;
    if (currentBlockIndex >= 0) {
      previousBlock = (byte[])this.items.get(currentBlockIndex);
    }
    byte[] currentBlock = audiobuffer.data;
    while (currentBlockIndex > 0) {
      this.items.remove(0);
      currentBlockIndex--;
    }
    for (int k = 0; k < currentBlock.length; k += i)
    {
      if ((audiobuffer.time + (double)k / (audioformat.getSampleRate() * i) >= this.start) && ((this.end < 0.0D) || (audiobuffer.time + (double)k / (audioformat.getSampleRate() * i) <= this.end)))
      {
        if (j >= audiobuffer.length)
        {
          currentBlockIndex++;
          previousBlock = currentBlockIndex >= 0 ? (byte[])this.items.get(currentBlockIndex) : null;
          j = 0;
        }
        int blockIndex = currentBlockIndex;
        int sampleOffset = j;
        byte[] sampleData = previousBlock;
        float sumLeft = 0.0F;
        float sumRight = 0.0F;
        for (int l = 0; l < this.taps; l++)
        {
          if (sampleOffset >= audiobuffer.length)
          {
            blockIndex++;
            sampleData = blockIndex >= 0 ? (byte[])this.items.get(blockIndex) : null;
            sampleOffset = 0;
          }
          if ((currentBlockIndex >= 0) && (!this.enabled))
          {
            // Places the three bytes in the top of an int and shifts right arithmetically to
            // sign-extend; bytes FF FF FF give 0xFFFFFF00 >> 8 = -1.
            sumLeft += (((sampleData[(sampleOffset + 2)] & 0xFF) << 24 | (sampleData[(sampleOffset + 1)] & 0xFF) << 16 | (sampleData[sampleOffset] & 0xFF) << 8) >> 8) * this.kernel[l];
            if (linkCount > 1) {
              sumRight += (((sampleData[(sampleOffset + 5)] & 0xFF) << 24 | (sampleData[(sampleOffset + 4)] & 0xFF) << 16 | (sampleData[(sampleOffset + 3)] & 0xFF) << 8) >> 8) * this.kernel[l];
            }
          }
          sampleOffset += i;
        }
        // Clamp to the symmetric 24-bit limit of ±8388607.
        sumLeft = Math.max(Math.min(sumLeft, 8388607.0F), -8388607.0F);
        sumRight = Math.max(Math.min(sumRight, 8388607.0F), -8388607.0F);
        if ((this.mode != 2) || (linkCount == 1))
        {
          // The sum is truncated to an int and its low three bytes are stored low byte first.
          currentBlock[k] = ((byte)(int)sumLeft);
          currentBlock[(k + 1)] = ((byte)((int)sumLeft >>> 8));
          currentBlock[(k + 2)] = ((byte)((int)sumLeft >>> 16));
        }
        if ((this.mode != 1) && (linkCount > 1))
        {
          currentBlock[(k + 3)] = ((byte)(int)sumRight);
          currentBlock[(k + 4)] = ((byte)((int)sumRight >>> 8));
          currentBlock[(k + 5)] = ((byte)((int)sumRight >>> 16));
        }
      }
      j += i;
    }
  }
  
  /**
   * Same windowing as render, for 16-bit signed little-endian samples.
   */
  @Override
  public final void process(AudioBuffer audiobuffer, AudioBuffer audiobuffer1, AudioFormat audioformat)
  {
    if (audiobuffer.time + audiobuffer.duration < this.start) {
      return;
    }
    if ((this.end > 0.0D) && (audiobuffer.time > this.end)) {
      return;
    }
    if (this.enabled) {
      return;
    }
    if (!this.initialized) {
      designFilters(audioformat);
    }
    if (!this.filtersReady) {
      computeKernel();
    }
    int i = audioformat.getChannels() * audioformat.getSampleSizeInBits() / 8;
    int linkCount = audioformat.getChannels();
    byte[] copy = new byte[audiobuffer.length];
    System.arraycopy(audiobuffer.data, 0, copy, 0, audiobuffer.length);
    this.items.add(copy);
    int currentBlockIndex = this.items.size() - 1;
    int j = -this.taps * i;
    for (; j < 0; j += audiobuffer.length) {
      currentBlockIndex--;
    }
    byte[] previousBlock = null;
    if (currentBlockIndex >= 0) {
      previousBlock = (byte[])this.items.get(currentBlockIndex);
    }
    byte[] currentBlock = audiobuffer.data;
    while (currentBlockIndex > 0) {
      this.items.remove(0);
      currentBlockIndex--;
    }
    for (int k = 0; k < currentBlock.length; k += i)
    {
      if ((audiobuffer.time + (double)k / (audioformat.getSampleRate() * i) >= this.start) && ((this.end < 0.0D) || (audiobuffer.time + (double)k / (audioformat.getSampleRate() * i) <= this.end)))
      {
        if (j >= audiobuffer.length)
        {
          currentBlockIndex++;
          previousBlock = currentBlockIndex >= 0 ? (byte[])this.items.get(currentBlockIndex) : null;
          j = 0;
        }
        int blockIndex = currentBlockIndex;
        int sampleOffset = j;
        byte[] sampleData = previousBlock;
        float sumLeft = 0.0F;
        float sumRight = 0.0F;
        for (int l = 0; l < this.taps; l++)
        {
          if (sampleOffset >= audiobuffer.length)
          {
            blockIndex++;
            sampleData = blockIndex >= 0 ? (byte[])this.items.get(blockIndex) : null;
            sampleOffset = 0;
          }
          if ((currentBlockIndex >= 0) && (!this.enabled))
          {
            // The short cast sign-extends the two bytes; bytes 00 80 give -32768.
            sumLeft += (short)((sampleData[(sampleOffset + 1)] & 0xFF) << 8 | sampleData[sampleOffset] & 0xFF) * this.kernel[l];
            if (linkCount > 1) {
              sumRight += (short)((sampleData[(sampleOffset + 3)] & 0xFF) << 8 | sampleData[(sampleOffset + 2)] & 0xFF) * this.kernel[l];
            }
          }
          sampleOffset += i;
        }
        // Clamp to -32768..32767 so the int cast and byte split below keep the sign.
        sumLeft = Math.max(Math.min(sumLeft, 32767.0F), -32768.0F);
        sumRight = Math.max(Math.min(sumRight, 32767.0F), -32768.0F);
        if ((this.mode != 2) || (linkCount == 1))
        {
          currentBlock[k] = ((byte)(int)sumLeft);
          currentBlock[(k + 1)] = ((byte)((int)sumLeft >>> 8));
        }
        if ((this.mode != 1) && (linkCount > 1))
        {
          currentBlock[(k + 2)] = ((byte)(int)sumRight);
          currentBlock[(k + 3)] = ((byte)((int)sumRight >>> 8));
        }
      }
      j += i;
    }
  }
  
  /**
   * Same windowing as render, for 8-bit unsigned samples of one byte per channel.
   */
  @Override
  public final void prepare(AudioBuffer audiobuffer, AudioBuffer audiobuffer1, AudioFormat audioformat)
  {
    if (audiobuffer.time + audiobuffer.duration < this.start) {
      return;
    }
    if ((this.end > 0.0D) && (audiobuffer.time > this.end)) {
      return;
    }
    if (this.enabled) {
      return;
    }
    if (!this.initialized) {
      designFilters(audioformat);
    }
    if (!this.filtersReady) {
      computeKernel();
    }
    int i = audioformat.getChannels() * audioformat.getSampleSizeInBits() / 8;
    int linkCount = audioformat.getChannels();
    byte[] copy = new byte[audiobuffer.length];
    System.arraycopy(audiobuffer.data, 0, copy, 0, audiobuffer.length);
    this.items.add(copy);
    int currentBlockIndex = this.items.size() - 1;
    int j = -this.taps * i;
    for (; j < 0; j += audiobuffer.length) {
      currentBlockIndex--;
    }
    byte[] previousBlock = null;
    if (currentBlockIndex >= 0) {
      previousBlock = (byte[])this.items.get(currentBlockIndex);
    }
    byte[] currentBlock = audiobuffer.data;
    while (currentBlockIndex > 0) {
      this.items.remove(0);
      currentBlockIndex--;
    }
    for (int k = 0; k < currentBlock.length; k += i)
    {
      if ((audiobuffer.time + (double)k / (audioformat.getSampleRate() * i) >= this.start) && ((this.end < 0.0D) || (audiobuffer.time + (double)k / (audioformat.getSampleRate() * i) <= this.end)))
      {
        if (j >= audiobuffer.length)
        {
          currentBlockIndex++;
          previousBlock = currentBlockIndex >= 0 ? (byte[])this.items.get(currentBlockIndex) : null;
          j = 0;
        }
        int blockIndex = currentBlockIndex;
        int sampleOffset = j;
        byte[] sampleData = previousBlock;
        float sumLeft = 0.0F;
        float sumRight = 0.0F;
        for (int l = 0; l < this.taps; l++)
        {
          if (sampleOffset >= audiobuffer.length)
          {
            blockIndex++;
            sampleData = blockIndex >= 0 ? (byte[])this.items.get(blockIndex) : null;
            sampleOffset = 0;
          }
          if ((currentBlockIndex >= 0) && (!this.enabled))
          {
            // Re-centre the unsigned byte on zero, so 128 becomes 0 and 0 becomes -128, before
            // weighting.
            sumLeft += ((sampleData[sampleOffset] & 0xFF) - 128) * this.kernel[l];
            if (linkCount > 1) {
              sumRight += ((sampleData[(sampleOffset + 1)] & 0xFF) - 128) * this.kernel[l];
            }
          }
          sampleOffset += i;
        }
        // Clamp in the centred range, then add 128 back when storing; a zero sum is written as
        // 128.
        sumLeft = Math.max(Math.min(sumLeft, 127.0F), -128.0F);
        sumRight = Math.max(Math.min(sumRight, 127.0F), -128.0F);
        if ((this.mode != 2) || (linkCount == 1)) {
          currentBlock[k] = ((byte)(int)(sumLeft + 128.0F));
        }
        if ((this.mode != 1) && (linkCount > 1)) {
          currentBlock[(k + 1)] = ((byte)(int)(sumRight + 128.0F));
        }
      }
      j += i;
    }
  }
  
  /**
   * Rebuilds band order, band count, taps and filterMatrix from the settings and the format's
   * sample rate, then sets initialized.
   */
  private void designFilters(AudioFormat audioformat)
  {
    this.sortedGains = new float[5];
    float[] asortedfreq = new float[5];
    boolean[] asortedenabled = new boolean[5];
    // Works on copies so the caller's slot order in gains, frequencies and enabled2 is untouched.
    for (int i = 0; i < 5; i++)
    {
      this.sortedGains[i] = this.gains[i];
      asortedfreq[i] = this.frequencies[i];
      asortedenabled[i] = this.enabled2[i];
    }
    // sort the bands by frequency
    boolean flag = false;
    // Bubble sort by rising frequency, swapping gain and flag with each frequency so the three
    // arrays stay aligned; equal frequencies keep their slot order.
    while (!flag)
    {
      flag = true;
      for (int i = 0; i < 4; i++) {
        if (asortedfreq[i] > asortedfreq[(i + 1)])
        {
          float tmp = asortedfreq[i];
          asortedfreq[i] = asortedfreq[(i + 1)];
          asortedfreq[(i + 1)] = tmp;
          tmp = this.sortedGains[i];
          this.sortedGains[i] = this.sortedGains[(i + 1)];
          this.sortedGains[(i + 1)] = tmp;
          boolean tmp2 = asortedenabled[i];
          asortedenabled[i] = asortedenabled[(i + 1)];
          asortedenabled[(i + 1)] = tmp2;
          flag = false;
        }
      }
    }
    // drop disabled bands and bands whose gain equals the previous band's
    this.bandCount = 5;
    // With the constructor defaults the sort gives frequencies 0,0,0,0,20000 with flags
    // on,off,off,off,on; the three disabled entries are shifted out one by one, leaving two bands
    // at 0 and 20000 Hz. The loop stops before the last entry, which is only checked for its flag
    // below.
    for (int i = 0; i < this.bandCount - 1;)
    {
      if ((asortedenabled[i]) && ((i <= 0) || (this.sortedGains[i] != this.sortedGains[(i - 1)]))) {
        i++;
      } else {
        // Removes entry i by shifting the later entries down; i is not advanced, so the entry
        // moved into i is checked next.
        for (int j = i; j < 4; j++)
        {
          asortedfreq[j] = asortedfreq[(j + 1)];
          this.sortedGains[j] = this.sortedGains[(j + 1)];
          asortedenabled[j] = asortedenabled[(j + 1)];
        }
        this.bandCount -= 1;
      }
    }
    if (!asortedenabled[(this.bandCount - 1)]) {
      this.bandCount -= 1;
    }
    // taps = 4 × sampleRate / bandwidth, truncated, then raised to even; at 48000 Hz with the
    // default 400 Hz bandwidth this gives 480.
    this.taps = ((int)(4.0D / (this.bandwidth / audioformat.getSampleRate())));
    if (this.taps % 2 != 0) {
      this.taps += 1;
    }
    // Reallocate the rows only when missing or when the band or tap count changed; otherwise the
    // old rows are refilled in place.
    if (this.filterMatrix == null) {
      this.filterMatrix = new float[this.bandCount][this.taps];
    }
    if (this.filterMatrix.length != this.bandCount) {
      this.filterMatrix = new float[this.bandCount][this.taps];
    }
    if (this.filterMatrix[0].length != this.taps) {
      this.filterMatrix = new float[this.bandCount][this.taps];
    }
    // Each crossover lies halfway between neighbouring sorted frequencies: the first band gets
    // fillLowPass up to the first midpoint, the last gets fillHighPass from the last midpoint, and
    // each middle band gets fillBandPass between its two midpoints. With the defaults both cutoffs
    // are 10000 Hz.
    for (int i = 0; i < this.bandCount; i++) {
      if (i == 0) {
        BeatSettings.fillLowPass(this.filterMatrix[i], asortedfreq[0] + (asortedfreq[1] - asortedfreq[0]) / 2.0F, audioformat.getSampleRate());
      } else if (i == this.bandCount - 1) {
        BeatSettings.fillHighPass(this.filterMatrix[i], asortedfreq[(i - 1)] + (asortedfreq[i] - asortedfreq[(i - 1)]) / 2.0F, audioformat.getSampleRate());
      } else {
        BeatSettings.fillBandPass(this.filterMatrix[i], asortedfreq[(i - 1)] + (asortedfreq[i] - asortedfreq[(i - 1)]) / 2.0F, asortedfreq[i] + (asortedfreq[(i + 1)] - asortedfreq[i]) / 2.0F, audioformat.getSampleRate());
      }
    }
    this.initialized = true;
  }
  
  /**
   * Builds the single kernel as the sum of the filterMatrix rows, each scaled by its band's linear
   * gain, then sets filtersReady; taps, bandCount and the rows must already come from
   * designFilters.
   */
  private void computeKernel()
  {
    // A fresh array holds 0 dB, a factor of 1, for every band.
    if (this.sortedGains == null) {
      this.sortedGains = new float[5];
    }
    // Reuse the kernel array while its length still matches taps.
    if (this.kernel == null) {
      this.kernel = new float[this.taps];
    } else if (this.kernel.length != this.taps) {
      this.kernel = new float[this.taps];
    }
    // Zero first because the loop below accumulates into the kernel.
    for (int i = 0; i < this.taps; i++) {
      this.kernel[i] = 0.0F;
    }
    // sum the band filters, each weighted by its gain in decibels
    for (int i = 0; i < this.bandCount; i++)
    {
      // Decibels to amplitude as 10^(dB/20): 0 dB gives 1, +6 dB about 2 and -20 dB gives 0.1.
      float tmpGain = (float)Math.pow(10.0D, this.sortedGains[i] / 20.0F);
      for (int j = 0; j < this.taps; j++) {
        this.kernel[j] += tmpGain * this.filterMatrix[i][j];
      }
    }
    this.filtersReady = true;
  }
}
