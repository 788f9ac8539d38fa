/*
 * Removes a band of frequencies around a center frequency from PCM audio blocks by convolving them
 * with a band-stop FIR kernel. The kernel is built from the format's sample rate and the three
 * parameter fields on the first call to any of the four processing methods, and again after clear.
 * Each processing method copies the incoming block into the inherited items list as history and
 * steps back far enough to cover every tap. For each frame inside the start/end window it sums
 * history samples times coefficients, clamps the sum and writes it back into input.data in place.
 * The four methods differ only in sample encoding (32-bit float, 24-bit, 16-bit and 8-bit
 * unsigned, all little-endian); the parameters are saved and restored in one fixed order through
 * object streams and a TempFile.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.sound.sampled.AudioFormat;

public final class NotchFilter
  extends BasicTrack
  implements Track3
{
  /**
   * Center of the removed band in Hz, default 50; designKernel combines it with bandwidth and
   * shift to place the band edges.
   */
  float centerFrequency;
  /**
   * Band width in Hz, default 400; it also sets the kernel length (about 4 × sampleRate /
   * bandwidth), so narrower bands mean more taps.
   */
  float bandwidth;
  /**
   * Moves each band edge outward by half its value, low edge down and high edge up; default 0.
   */
  float shift;
  /**
   * FIR taps. designKernel replaces this preallocated array with one of odd length. Because the
   * field is transient, it is null after Java deserialization, and designKernel handles that case.
   */
  private transient float[] coefficients = new float[2000];
  
  /**
   * False until designKernel has run. Being transient, it is false after deserialization, which
   * forces a fresh kernel on first use; clear also resets it.
   */
  transient boolean initialized;
  
  public NotchFilter(boolean enabled)
  {
    super("Notch filter", (byte)8, enabled);
    this.centerFrequency = 50.0F;
    this.bandwidth = 400.0F;
    this.shift = 0.0F;
    
    this.initialized = false;
  }
  
  @Override
  public final void copyFrom(Track3 source)
  {
    super.copyFrom(source);
    // The cast throws ClassCastException if source is any other Track3 type.
    NotchFilter n = (NotchFilter)source;
    this.centerFrequency = n.centerFrequency;
    this.bandwidth = n.bandwidth;
    this.shift = n.shift;
  }
  
  @Override
  public final void init()
  {
    super.setVisible(true);
  }
  
  @Override
  public final boolean isSilent()
  {
    if (this.items.size() > 0) {
      return true;
    }
    return false;
  }
  
  @Override
  public final boolean writeObjectState(ObjectOutputStream out)
  {
    // Base state goes first and the three floats follow in the order center, bandwidth, shift;
    // readObjectState reads them back in exactly this order.
    if (super.writeObjectState(out) == false) {
      return false;
    }
    try
    {
      out.writeFloat(this.centerFrequency);
      out.writeFloat(this.bandwidth);
      out.writeFloat(this.shift);
    }
    catch (IOException e)
    {
      // Stream failures are reported as false rather than thrown.
      return false;
    }
    return true;
  }
  
  @Override
  public final boolean writeExtra(ObjectOutputStream out)
  {
    // Writes only the three parameters, without base state; readExtra expects this shorter layout.
    try
    {
      out.writeFloat(this.centerFrequency);
      out.writeFloat(this.bandwidth);
      out.writeFloat(this.shift);
    }
    catch (IOException e)
    {
      return false;
    }
    return true;
  }
  
  @Override
  public final boolean writeTo(TempFile file)
  {
    // Same layout as writeObjectState but to a TempFile; readFrom reads it back.
    if (super.writeTo(file) == false) {
      return false;
    }
    try
    {
      file.writeFloat(this.centerFrequency);
      file.writeFloat(this.bandwidth);
      file.writeFloat(this.shift);
    }
    catch (IOException e)
    {
      return false;
    }
    return true;
  }
  
  @Override
  public final boolean readObjectState(ObjectInputStream in)
  {
    if (super.readObjectState(in) == false) {
      return false;
    }
    try
    {
      // The read order must match the writers: center, bandwidth, shift.
      this.centerFrequency = in.readFloat();
      this.bandwidth = in.readFloat();
      this.shift = in.readFloat();
    }
    catch (IOException e)
    {
      return false;
    }
    return true;
  }
  
  @Override
  public final boolean readExtra(ObjectInputStream in)
  {
    try
    {
      this.centerFrequency = in.readFloat();
      this.bandwidth = in.readFloat();
      this.shift = in.readFloat();
    }
    catch (IOException e)
    {
      return false;
    }
    return true;
  }
  
  @Override
  public final boolean readFrom(TempFile file)
  {
    if (super.readFrom(file) == false) {
      return false;
    }
    try
    {
      this.centerFrequency = file.readFloat();
      this.bandwidth = file.readFloat();
      this.shift = file.readFloat();
    }
    catch (IOException e)
    {
      return false;
    }
    // Only this reader notifies the owner after a successful load, and only when an owner is set.
    if (this.owner != null) {
      this.owner.update();
    }
    return true;
  }
  
  @Override
  public final void clear()
  {
    super.clear();
    // Forces designKernel to run again on the next processing call.
    this.initialized = false;
  }
  
  /**
   * Filters 32-bit little-endian float samples in place. Each frame holds one float per channel (4
   * bytes mono, 8 stereo), and every result is clamped to [-1, 1].
   */
  @Override
  public final void render(AudioBuffer input, AudioBuffer output, AudioFormat format) {
    // Designing the kernel needs the sample rate, so it waits for the first block's format.
    if (!this.initialized) {
      designKernel(format);
    }
    
    // A block lying wholly before start, or beginning after a positive end, is left untouched and
    // is not added to history.
    if (input.time + input.duration < this.start) {
      return;
    }
    
    if ((this.end > 0.0D) && (input.time > this.end)) {
      return;
    }
    
    if (this.enabled) {
      return;
    }
    
    // Bytes per frame, e.g. 2 channels × 32 bits / 8 = 8.
    int frameSize = format.getChannels() * format.getSampleSizeInBits() / 8;
    int channels = format.getChannels();
    
    // keep a copy of this buffer as history for the filter taps
    byte[] copy = new byte[input.length];
    System.arraycopy(input.data, 0, copy, 0, input.length);
    // History grows by one block per call; the trimming below keeps only what the kernel still
    // reaches.
    this.items.add(copy);
    int bufferIndex = this.items.size() - 1;
    
    // step back through the history far enough to cover the whole kernel
    int readOffset = -this.coefficients.length * frameSize;
    // Each step back by one block length moves to the next older history entry. Example: 441 taps,
    // 16-bit stereo (frameSize 4), 4096-byte blocks: readOffset starts at -1764, and one step
    // gives 2332 inside the previous block. This assumes every history block has the current
    // block's length.
    while (readOffset < 0)
    {
      readOffset += input.length;
      bufferIndex--;
    }
    byte[] readBuffer = null;
    // A negative bufferIndex means history is still too short to cover the kernel. readBuffer
    // stays null, the tap loop adds nothing while bufferIndex is negative, and those frames are
    // written as 0.
    if (bufferIndex >= 0) {
      readBuffer = (byte[])this.items.get(bufferIndex);
    }
    byte[] samples = input.data;
    
    // Removes blocks older than the first one the kernel reads. Decrementing bufferIndex with each
    // removal keeps it pointing at the same block, so afterwards it is 0.
    while (bufferIndex > 0) {
      this.items.remove(0);
      bufferIndex--;
    }
    
    // readOffset moves in step with pos, so the window for frame pos always starts kernel-length
    // frames behind it.
    for (int pos = 0; pos < samples.length; pos += frameSize)
    {
      // Frame time is input.time + pos / (sampleRate × frameSize); e.g. pos 8820 at 44100 Hz with
      // 8-byte frames lies 0.025 s into the block. Frames before start, or after end when end is
      // not negative, keep their input value, but readOffset still advances so the window stays
      // aligned.
      if (!(input.time + (double) pos / (format.getSampleRate() * frameSize) >= this.start)
          || (!(this.end < 0.0D) && !(input.time + (double) pos / (format.getSampleRate() * frameSize) <= this.end)))
      {
        readOffset += frameSize;
        continue;
      }
      float left = 0.0F;
      float right = 0.0F;
      
      // The window start has crossed into the next history block.
      if (readOffset >= input.length)
      {
        bufferIndex++;
        readBuffer = bufferIndex >= 0 ? (byte[])this.items.get(bufferIndex) : null;
        readOffset = 0;
      }
      // The tap cursor walks forward from the window start while the frame cursor stays put, so
      // the next frame's window begins one frame later.
      int tapBufferIndex = bufferIndex;
      int tapOffset = readOffset;
      byte[] tapBuffer = readBuffer;
      
      for (int tap = 0; tap < this.coefficients.length;)
      {
        // Taps can run off one history block and continue into the next one, up to the current
        // block.
        if (tapOffset >= input.length)
        {
          tapBufferIndex++;
          tapBuffer = tapBufferIndex >= 0 ? (byte[])this.items.get(tapBufferIndex) : null;
          tapOffset = 0;
        }
        if ((bufferIndex >= 0) && (!this.enabled)) {
          int byte3 = tapBuffer[(tapOffset + 3)] & 0xFF;
          int byte2 = tapBuffer[(tapOffset + 2)] & 0xFF;
          int byte1 = tapBuffer[(tapOffset + 1)] & 0xFF;
          int byte0 = tapBuffer[tapOffset] & 0xFF;
          // Four bytes in little-endian order become an int, which is then reinterpreted as an
          // IEEE float.
          int bits = (byte3 << 24) + (byte2 << 16) + (byte1 << 8) + byte0;
          
          left += Float.intBitsToFloat(bits) * this.coefficients[tap];
          if (channels > 1)
          {
            byte3 = tapBuffer[(tapOffset + 7)] & 0xFF;
            byte2 = tapBuffer[(tapOffset + 6)] & 0xFF;
            byte1 = tapBuffer[(tapOffset + 5)] & 0xFF;
            byte0 = tapBuffer[(tapOffset + 4)] & 0xFF;
            bits = (byte3 << 24) + (byte2 << 16) + (byte1 << 8) + byte0;
            
            right += Float.intBitsToFloat(bits) * this.coefficients[tap];
          }
        }
        tap++;tapOffset += frameSize;
      }
      left = Math.max(Math.min(left, 1.0F), -1.0F);
      right = Math.max(Math.min(right, 1.0F), -1.0F);
      
      // Mode 1 writes only the left channel, mode 2 only the right, and any other mode writes
      // both; mono always writes its single channel. A channel that is not written keeps its input
      // sample.
      if ((this.mode != 2) || (channels == 1))
      {
        int outBits = Float.floatToIntBits(left);
        samples[pos] = ((byte)outBits);
        samples[(pos + 1)] = ((byte)(outBits >>> 8));
        samples[(pos + 2)] = ((byte)(outBits >>> 16));
        samples[(pos + 3)] = ((byte)(outBits >>> 24));
      }
      
      if ((this.mode != 1) && (channels > 1))
      {
        int outBits = Float.floatToIntBits(right);
        samples[(pos + 4)] = ((byte)outBits);
        samples[(pos + 5)] = ((byte)(outBits >>> 8));
        samples[(pos + 6)] = ((byte)(outBits >>> 16));
        samples[(pos + 7)] = ((byte)(outBits >>> 24));
      }
      
      readOffset += frameSize;
    }
  }
  
  /**
   * Same filtering for 24-bit signed little-endian samples: 3 bytes per channel, with sums clamped
   * to ±8388607.
   */
  @Override
  public final void mix(AudioBuffer input, AudioBuffer output, AudioFormat format) {
    if (!this.initialized) {
      designKernel(format);
    }
    
    if (input.time + input.duration < this.start) {
      return;
    }
    
    if ((this.end > 0.0D) && (input.time > this.end)) {
      return;
    }
    
    if (this.enabled) {
      return;
    }
    
    int frameSize = format.getChannels() * format.getSampleSizeInBits() / 8;
    int channels = format.getChannels();
    
    // keep a copy of this buffer as history for the filter taps
    byte[] copy = new byte[input.length];
    System.arraycopy(input.data, 0, copy, 0, input.length);
    this.items.add(copy);
    int bufferIndex = this.items.size() - 1;
    
    // step back through the history far enough to cover the whole kernel
    int readOffset = -this.coefficients.length * frameSize;
    while (readOffset < 0)
    {
      readOffset += input.length;
      bufferIndex--;
    }
    byte[] readBuffer = null;
    if (bufferIndex >= 0) {
      readBuffer = (byte[])this.items.get(bufferIndex);
    }
    byte[] samples = input.data;
    
    while (bufferIndex > 0) {
      this.items.remove(0);
      bufferIndex--;
    }
    
    for (int pos = 0; pos < samples.length; pos += frameSize)
    {
      if (!(input.time + (double) pos / (format.getSampleRate() * frameSize) >= this.start)
          || (!(this.end < 0.0D) && !(input.time + (double) pos / (format.getSampleRate() * frameSize) <= this.end)))
      {
        readOffset += frameSize;
        continue;
      }
      float left = 0.0F;
      float right = 0.0F;
      
      if (readOffset >= input.length)
      {
        bufferIndex++;
        readBuffer = bufferIndex >= 0 ? (byte[])this.items.get(bufferIndex) : null;
        readOffset = 0;
      }
      int tapBufferIndex = bufferIndex;
      int tapOffset = readOffset;
      byte[] tapBuffer = readBuffer;
      
      for (int tap = 0; tap < this.coefficients.length;)
      {
        if (tapOffset >= input.length)
        {
          tapBufferIndex++;
          tapBuffer = tapBufferIndex >= 0 ? (byte[])this.items.get(tapBufferIndex) : null;
          tapOffset = 0;
        }
        // The three bytes fill the top 24 bits so that the arithmetic shift right by 8
        // sign-extends. Bytes FF FF FF give 0xFFFFFF00 >> 8 = -1, and 00 00 80 give -8388608.
        if ((bufferIndex >= 0) && (!this.enabled)) { int bits = (tapBuffer[(tapOffset + 2)] & 0xFF) << 24;
          bits += (tapBuffer[(tapOffset + 1)] & 0xFF) << 16;
          bits += (tapBuffer[tapOffset] & 0xFF) << 8;
          
          left += (bits >> 8) * this.coefficients[tap];
          if (channels > 1)
          {
            // The right channel starts at byte 3 of the frame.
            bits = (tapBuffer[(tapOffset + 5)] & 0xFF) << 24;
            bits += (tapBuffer[(tapOffset + 4)] & 0xFF) << 16;
            bits += (tapBuffer[(tapOffset + 3)] & 0xFF) << 8;
            
            right += (bits >> 8) * this.coefficients[tap];
          }
        }
        tap++;tapOffset += frameSize;
      }
      left = Math.max(Math.min(left, 8388607.0F), -8388607.0F);
      right = Math.max(Math.min(right, 8388607.0F), -8388607.0F);
      
      if ((this.mode != 2) || (channels == 1))
      {
        // The cast truncates toward zero; the low three bytes of the two's-complement value are
        // written little-endian.
        int value = (int)left;
        samples[pos] = ((byte)value);
        samples[(pos + 1)] = ((byte)(value >>> 8));
        samples[(pos + 2)] = ((byte)(value >>> 16));
      }
      
      if ((this.mode != 1) && (channels > 1))
      {
        int value = (int)right;
        samples[(pos + 3)] = ((byte)value);
        samples[(pos + 4)] = ((byte)(value >>> 8));
        samples[(pos + 5)] = ((byte)(value >>> 16));
      }
      
      readOffset += frameSize;
    }
  }
  
  /**
   * Same filtering for 16-bit signed little-endian samples: 2 bytes per channel, with sums clamped
   * to the short range.
   */
  @Override
  public final void process(AudioBuffer input, AudioBuffer output, AudioFormat format) {
    if (!this.initialized) {
      designKernel(format);
    }
    
    if (input.time + input.duration < this.start) {
      return;
    }
    
    if ((this.end > 0.0D) && (input.time > this.end)) {
      return;
    }
    
    if (this.enabled) {
      return;
    }
    
    int frameSize = format.getChannels() * format.getSampleSizeInBits() / 8;
    int channels = format.getChannels();
    
    // keep a copy of this buffer as history for the filter taps
    byte[] copy = new byte[input.length];
    System.arraycopy(input.data, 0, copy, 0, input.length);
    this.items.add(copy);
    int bufferIndex = this.items.size() - 1;
    
    // step back through the history far enough to cover the whole kernel
    int readOffset = -this.coefficients.length * frameSize;
    while (readOffset < 0)
    {
      readOffset += input.length;
      bufferIndex--;
    }
    byte[] readBuffer = null;
    if (bufferIndex >= 0) {
      readBuffer = (byte[])this.items.get(bufferIndex);
    }
    byte[] samples = input.data;
    
    while (bufferIndex > 0) {
      this.items.remove(0);
      bufferIndex--;
    }
    
    for (int pos = 0; pos < samples.length; pos += frameSize)
    {
      if (!(input.time + (double) pos / (format.getSampleRate() * frameSize) >= this.start)
          || (!(this.end < 0.0D) && !(input.time + (double) pos / (format.getSampleRate() * frameSize) <= this.end)))
      {
        readOffset += frameSize;
        continue;
      }
      float left = 0.0F;
      float right = 0.0F;
      
      if (readOffset >= input.length)
      {
        bufferIndex++;
        readBuffer = bufferIndex >= 0 ? (byte[])this.items.get(bufferIndex) : null;
        readOffset = 0;
      }
      int tapBufferIndex = bufferIndex;
      int tapOffset = readOffset;
      byte[] tapBuffer = readBuffer;
      
      for (int tap = 0; tap < this.coefficients.length;)
      {
        if (tapOffset >= input.length)
        {
          tapBufferIndex++;
          tapBuffer = tapBufferIndex >= 0 ? (byte[])this.items.get(tapBufferIndex) : null;
          tapOffset = 0;
        }
        if ((bufferIndex >= 0) && (!this.enabled)) {
          // The short cast sign-extends: bytes 00 80 give -32768, and FF 7F give 32767.
          short sample = (short)((tapBuffer[(tapOffset + 1)] & 0xFF) << 8);
          sample = (short)(sample + (tapBuffer[tapOffset] & 0xFF));
          left += sample * this.coefficients[tap];
          
          if (channels > 1) {
            sample = (short)((tapBuffer[(tapOffset + 3)] & 0xFF) << 8);
            sample = (short)(sample + (tapBuffer[(tapOffset + 2)] & 0xFF));
            right += sample * this.coefficients[tap];
          }
        }
        tap++;tapOffset += frameSize;
      }
      // These bounds match the 16-bit range, so the two-byte write cannot wrap.
      left = Math.max(Math.min(left, 32767.0F), -32768.0F);
      right = Math.max(Math.min(right, 32767.0F), -32768.0F);
      
      if ((this.mode != 2) || (channels == 1)) {
        int value = (int)left;
        samples[pos] = ((byte)value);
        samples[(pos + 1)] = ((byte)(value >>> 8));
      }
      
      if ((this.mode != 1) && (channels > 1)) {
        int value = (int)right;
        samples[(pos + 2)] = ((byte)value);
        samples[(pos + 3)] = ((byte)(value >>> 8));
      }
      
      readOffset += frameSize;
    }
  }
  
  /**
   * Same filtering for 8-bit unsigned samples, where 128 is the zero level and each channel takes
   * one byte.
   */
  @Override
  public final void prepare(AudioBuffer input, AudioBuffer output, AudioFormat format) {
    if (!this.initialized) {
      designKernel(format);
    }
    
    if (input.time + input.duration < this.start) {
      return;
    }
    
    if ((this.end > 0.0D) && (input.time > this.end)) {
      return;
    }
    
    if (this.enabled) {
      return;
    }
    
    int frameSize = format.getChannels() * format.getSampleSizeInBits() / 8;
    int channels = format.getChannels();
    
    // keep a copy of this buffer as history for the filter taps
    byte[] copy = new byte[input.length];
    System.arraycopy(input.data, 0, copy, 0, input.length);
    this.items.add(copy);
    int bufferIndex = this.items.size() - 1;
    
    // step back through the history far enough to cover the whole kernel
    int readOffset = -this.coefficients.length * frameSize;
    while (readOffset < 0)
    {
      readOffset += input.length;
      bufferIndex--;
    }
    byte[] readBuffer = null;
    if (bufferIndex >= 0) {
      readBuffer = (byte[])this.items.get(bufferIndex);
    }
    byte[] samples = input.data;
    
    while (bufferIndex > 0) {
      this.items.remove(0);
      bufferIndex--;
    }
    
    for (int pos = 0; pos < samples.length; pos += frameSize)
    {
      if (!(input.time + (double) pos / (format.getSampleRate() * frameSize) >= this.start)
          || (!(this.end < 0.0D) && !(input.time + (double) pos / (format.getSampleRate() * frameSize) <= this.end)))
      {
        readOffset += frameSize;
        continue;
      }
      float left = 0.0F;
      float right = 0.0F;
      
      if (readOffset >= input.length)
      {
        bufferIndex++;
        readBuffer = bufferIndex >= 0 ? (byte[])this.items.get(bufferIndex) : null;
        readOffset = 0;
      }
      int tapBufferIndex = bufferIndex;
      int tapOffset = readOffset;
      byte[] tapBuffer = readBuffer;
      
      for (int tap = 0; tap < this.coefficients.length;)
      {
        if (tapOffset >= input.length)
        {
          tapBufferIndex++;
          tapBuffer = tapBufferIndex >= 0 ? (byte[])this.items.get(tapBufferIndex) : null;
          tapOffset = 0;
        }
        if ((bufferIndex >= 0) && (!this.enabled)) {
          // Subtracting 128 centers the byte: 0x80 becomes 0, 0x00 becomes -128, 0xFF becomes 127.
          left += ((tapBuffer[tapOffset] & 0xFF) - 128) * this.coefficients[tap];
          if (channels > 1) {
            right += ((tapBuffer[(tapOffset + 1)] & 0xFF) - 128) * this.coefficients[tap];
          }
        }
        tap++;tapOffset += frameSize;
      }
      left = Math.max(Math.min(left, 127.0F), -128.0F);
      right = Math.max(Math.min(right, 127.0F), -128.0F);
      // Adding 128 restores the unsigned encoding; e.g. a sum of -128 is written as byte 0.
      if ((this.mode != 2) || (channels == 1))
        samples[pos] = ((byte)(int)(left + 128.0F));
      if ((this.mode != 1) && (channels > 1))
        samples[(pos + 1)] = ((byte)(int)(right + 128.0F));
      readOffset += frameSize;
    }
  }
  
  /**
   * The tap count is 4 / (bandwidth / sampleRate), raised to the next odd number so the kernel has
   * a center tap. With the default 400 Hz bandwidth at 44100 Hz that gives 441 taps. Halving the
   * bandwidth roughly doubles both the length and the per-frame work in the processing methods.
   */
  private void designKernel(AudioFormat format)
  {
    int size = (int)(4.0D / (this.bandwidth / format.getSampleRate()));
    if (size % 2 != 1) {
      size++;
    }
    // The array is null after deserialization because the field is transient.
    if (this.coefficients == null)
      this.coefficients = new float[size];
    if (this.coefficients.length != size) {
      this.coefficients = new float[size];
    }
    
    // band edges around the center frequency, clamped to 20 Hz .. 20 kHz
    float low = this.centerFrequency - this.bandwidth / 2.7F - this.shift / 2.0F;
    float high = this.centerFrequency + this.bandwidth / 2.7F + this.shift / 2.0F;
    
    // With the defaults: low = 50 − 400/2.7 − 0 ≈ −98.1, which is raised to 20; high = 50 + 148.1
    // ≈ 198.1.
    low = low < 20.0F ? 20.0F : low;
    low = low > 20000.0F ? 20000.0F : low;
    high = high < 20.0F ? 20.0F : high;
    high = high > 20000.0F ? 20000.0F : high;
    // The array is filled in place from the clamped edges and the sample rate; its length was
    // fixed above.
    BeatSettings.fillBandStop(this.coefficients, low, high, format.getSampleRate());
    // The flag is set only after the taps are filled, so every processing call designs the kernel
    // before reading it.
    this.initialized = true;
  }
}
