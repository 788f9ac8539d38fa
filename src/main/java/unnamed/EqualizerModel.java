/*
 * Twenty-band graphic equalizer track that filters audio blocks by convolving them with one FIR
 * kernel. designFilters builds a kernel per band from the sample rate, pivot and the pattern of
 * equal neighbouring gains, and sets prepared; computeKernel then sums those band kernels,
 * weighted by each band's linear gain, into kernel and sets gainsReady. The four per-format
 * methods run both steps lazily and keep copies of earlier blocks in items so taps can reach
 * across block boundaries. setGain and the read methods leave both flags alone, so a change takes
 * effect only after invalidate or clear.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.sound.sampled.AudioFormat;

public final class EqualizerModel extends BasicTrack implements Track3 {
	/**
	 * Band edges in Hz; band i spans from entry i-1 to entry i, with band 0 starting at 0 and band
	 * 19 ending at 22000.
	 */
	public static final float[] BAND_FREQUENCIES = new float[] {
		40, 55, 80, 115, 160, 225, 320, 450, 630, 900,
		1260, 1790, 2520, 3560, 5030, 7100, 10020, 14150, 20000, 22050
	};
	/**
	 * Per-band gains in decibels, all 0 after construction; they become linear factors only in
	 * computeKernel.
	 */
	private float[] gains;
	/**
	 * Sets the kernel length: designFilters uses 4 * sampleRate / pivot taps, so a lower pivot
	 * gives a longer kernel and more history per output frame.
	 */
	float pivot;
	transient EqualizerBand[] bands;	// invariant: starts with (0.0, x), ends with (y, 22000.0)
	/**
	 * True once designFilters has sized and filled the band kernels for the current pivot and gain
	 * pattern.
	 */
	private transient boolean prepared;
	transient boolean gainsReady;
	/**
	 * Combined kernel used by all four processing methods, kernelLength taps long and rebuilt by
	 * computeKernel.
	 */
	private transient float[] kernel;
	/**
	 * Tap count shared by every band kernel and by kernel; 0 until designFilters runs.
	 */
	private transient int kernelLength;
	
	public EqualizerModel(boolean enabled) {
		super("Graphic equalizer", (byte)6, enabled);
		gains = new float[20];
		for (int i = 0; i < 20; i++) gains[i] = 0.0f;
		bands = new EqualizerBand[20];
		for (int i = 0; i < 20; i++) {
			// Edges come from neighbouring entries, e.g. band 1 spans 40 to 55 Hz and band 19
			// spans 20000 to 22000 Hz.
			if (i == 0) bands[i] = new EqualizerBand(this, 0.0f, BAND_FREQUENCIES[i]);
			else if (i == 19) bands[i] = new EqualizerBand(this, BAND_FREQUENCIES[i - 1], 22000.0f);
			else bands[i] = new EqualizerBand(this, BAND_FREQUENCIES[i - 1], BAND_FREQUENCIES[i]);
		}
		kernel = null;
		kernelLength = 0;
		prepared = false;
		gainsReady = false;
		pivot = 400.0f;
	}
	
	public final float getGain(int band) {
		// Out-of-range indexes read as 0 dB rather than throwing.
		if (band < 0 || band >= 20) return 0.0f;
		return gains[band];
	}
	
	public final void setGain(float dB, int band) {
		if (band < 0 || band >= 20) return;
		// Does not reset prepared or gainsReady, so the new value reaches the audio only after
		// invalidate or clear.
		gains[band] = dB;
	}
	
	public final void invalidate() {
		// Both flags must drop: designFilters reads the gains to merge equal neighbours, so a gain
		// change can alter the band kernels and not only their weights.
		prepared = false;
		gainsReady = false;
	}
	
	@Override
	public final void copyFrom(Track3 source) {
		super.copyFrom(source);
		// Throws ClassCastException unless source is an EqualizerModel; the copied values take
		// effect only after the flags are reset.
		EqualizerModel e = (EqualizerModel) source;
		pivot = e.pivot;
		for (int i = 0; i < 20; i++) gains[i] = e.gains[i];
	}
	
	@Override
	public final void init() {
		super.setVisible(true);
	}
	
	@Override
	public final boolean isSilent() {
		return items.size() > 0;
	}
	
	@Override
	public final boolean writeObjectState(ObjectOutputStream out) {
		// Field order here, pivot then twenty gains, must match readObjectState.
		if (!super.writeObjectState(out)) return false;
		try {
			out.writeFloat(pivot);
			for (int i = 0; i < 20; i++) out.writeFloat(gains[i]);
		} catch (IOException e) {
			return false;
		}
		return true;
	}
	
	@Override
	public final boolean writeExtra(ObjectOutputStream out) {
		// Writes only this class's fields without base state; readExtra reads them back in the
		// same order.
		try {
			out.writeFloat(pivot);
			for (int i = 0; i < 20; i++) out.writeFloat(gains[i]);
		} catch (IOException e) {
			return false;
		}
		return true;
	}
	
	@Override
	public final boolean writeTo(TempFile out) {
		// Same layout as writeObjectState but into a TempFile, paired with readFrom.
		if (!super.writeTo(out)) return false;
		try {
			out.writeFloat(pivot);
			for (int i = 0; i < 20; i++) out.writeFloat(gains[i]);
		} catch (IOException e) {
			return false;
		}
		return true;
	}
	
	@Override
	public final boolean readObjectState(ObjectInputStream in) {
		if (!super.readObjectState(in)) return false;
		try {
			pivot = in.readFloat();
			// An IOException partway leaves pivot and a prefix of gains overwritten and returns
			// false.
			for (int i = 0; i < 20; i++) gains[i] = in.readFloat();
		} catch (IOException e) {
			return false;
		}
		return true;
	}
	
	@Override
	public final boolean readExtra(ObjectInputStream in) {
		try {
			pivot = in.readFloat();
			for (int i = 0; i < 20; i++) gains[i] = in.readFloat();
		} catch (IOException e) {
			return false;
		}
		return true;
	}
	
	@Override
	public final boolean readFrom(TempFile in) {
		if (!super.readFrom(in)) return false;
		try {
			pivot = in.readFloat();
			for (int i = 0; i < 20; i++) gains[i] = in.readFloat();
		} catch (IOException e) {
			return false;
		}
		// Unlike the other read methods, notifies the owner once the values are loaded.
		if (owner != null) owner.update();
		return true;
	}
	
	@Override
	public final void clear() {
		super.clear();
		prepared = false;
		gainsReady = false;
	}
	
	@Override
	public final void render(AudioBuffer in, AudioBuffer mixBuffer, AudioFormat format) {
		// Filters are designed before the combined kernel because computeKernel sums the band
		// kernels and sizes itself by kernelLength.
		if (!prepared) designFilters(format);
		if (!gainsReady) computeKernel();
		if (enabled) return;
		if (in.time + in.duration < start) return;
		if (end > 0.0d && in.time > end) return;
		// Bytes per frame, e.g. 2 channels of 32-bit floats give 8; the sample reads below assume
		// this float layout.
		int blockSize = format.getChannels() * format.getSampleSizeInBits() / 8;
		int channels = format.getChannels();
		// get data from buffer
		byte[] buf = new byte[in.length];
		// A copy goes into the history because in.data is overwritten in place below while later
		// taps still need the original samples.
		System.arraycopy(in.data, 0, buf, 0, in.length);
		byte[] nextBuf;
		items.add(buf);
		int i = items.size() - 1;
		// Walks back through stored blocks to where a window of kernelLength frames before this
		// block starts; e.g. 442 taps of 8 bytes give j = -3536, and with 4096-byte blocks one
		// step lands at byte 560 of the previous block.
		int j = -kernelLength * blockSize;
		for (; j < 0; j += in.length) i--;
		nextBuf = null;
		// When history is too short i stays negative, nextBuf is null and the sums below stay 0
		// until the window reaches stored blocks.
		if (i >= 0) nextBuf = (byte[])items.get(i);
		buf = in.data;	// output buffer
		// Drops blocks older than the window so the needed block becomes index 0, matching i after
		// the loop; the history keeps only as many blocks as the kernel spans.
		for (; i > 0; i--) items.remove(0);
		int k = 0;
		while (k < buf.length) {
			// k counts bytes, so dividing by sampleRate * blockSize gives seconds; frames before
			// start keep their input, but j still advances to keep the window aligned with k.
			if (in.time + (double)k / (format.getSampleRate() * blockSize) < start) {
				k += blockSize;
				j += blockSize;
			} else {
				// A negative end means no end; frames past end keep their input values.
				if (end < 0.0f || in.time + (double)k / (format.getSampleRate() * blockSize) <= end) {
					// The window crossed into the next stored block; every stored block is taken
					// to have the current block's length.
					if (j >= in.length) {
						i++;
						j = 0;
						nextBuf = i >= 0 ? (byte[])items.get(i) : null;
					}
					float left = 0.0f;
					float right = 0.0f;
					int m = i;
					int n = j;
					byte[] buf2 = nextBuf;
					// Tap o multiplies the frame o frames into the window, moving to the next
					// stored block when n runs past in.length.
					for (int o = 0; o < kernelLength; o++) {
						if (n >= in.length) {
							m++;
							n = 0;
							buf2 = m >= 0 ? (byte[])items.get(m) : null;
						}
						if (i >= 0 && !enabled) {
							byte b0 = buf2[n + 3];	// msb to lsb
							byte b1 = buf2[n + 2];
							byte b2 = buf2[n + 1];
							byte b3 = buf2[n];
							// Assembles four little-endian bytes into the raw bits of a 32-bit
							// float.
							int j1 = ((b0 & 0xff) << 24) + ((b1 & 0xff) << 16)
									+ ((b2 & 0xff) << 8) + (b3 & 0xff);
							left += Float.intBitsToFloat(j1) * kernel[o];
							if (channels > 1) {
								b0 = buf2[n + 7];
								b1 = buf2[n + 6];
								b2 = buf2[n + 5];
								b3 = buf2[n + 4];
								j1 = ((b0 & 0xff) << 24) + ((b1 & 0xff) << 16)
										+ ((b2 & 0xff) << 8) + (b3 & 0xff);
								right += Float.intBitsToFloat(j1) * kernel[o];
							}
						}
						n += blockSize;
					}
					// Clamps to the float sample range [-1, 1] before writing.
					left = Math.max(Math.min(left, 1.0f), -1.0f);
					right = Math.max(Math.min(right, 1.0f), -1.0f);
					int i1;
					byte b;
					// Mode 2 leaves the left channel untouched and mode 1 the right; mono input
					// always writes its single channel.
					if (mode != 2 || channels == 1) {
						// Writes the float bits back little-endian, lowest byte first.
						i1 = Float.floatToIntBits(left);
						b = (byte)i1;
						buf[k] = b;
						b = (byte)(i1 >>> 8);
						buf[k + 1] = b;
						b = (byte)(i1 >>> 16);
						buf[k + 2] = b;
						b = (byte)(i1 >>> 24);
						buf[k + 3] = b;
					}
					if (mode != 1 && channels > 1) {
						i1 = Float.floatToIntBits(right);
						b = (byte)i1;
						buf[k + 4] = b;
						b = (byte)(i1 >>> 8);
						buf[k + 5] = b;
						b = (byte)(i1 >>> 16);
						buf[k + 6] = b;
						b = (byte)(i1 >>> 24);
						buf[k + 7] = b;
					}
				}
				k += blockSize;
				j += blockSize;
			}
		}
	}
	
	@Override
	public final void mix(AudioBuffer in, AudioBuffer mixBuffer, AudioFormat format) {
		if (!prepared) designFilters(format);
		if (!gainsReady) computeKernel();
		if (enabled) return;
		if (in.time + in.duration < start) return;
		if (end > 0.0d && in.time > end) return;
		// Same steps as render, but samples are 24-bit little-endian signed integers, 3 bytes per
		// channel.
		int blockSize = format.getChannels() * format.getSampleSizeInBits() / 8;
		int channels = format.getChannels();
		// get data from buffer
		byte[] buf = new byte[in.length];
		System.arraycopy(in.data, 0, buf, 0, in.length);
		byte[] nextBuf;
		items.add(buf);
		int i = items.size() - 1;
		int j = -kernelLength * blockSize;
		for (; j < 0; j += in.length) i--;
		nextBuf = null;
		if (i >= 0) nextBuf = (byte[])items.get(i);
		buf = in.data;
		for (; i > 0; i--) items.remove(0);
		int k = 0;
		while (k < buf.length) {
			if (in.time + (double)k / (format.getSampleRate() * blockSize) < start) {
				k += blockSize;
				j += blockSize;
			} else {
				if (end < 0.0f || in.time + (double)k / (format.getSampleRate() * blockSize) <= end) {
					if (j >= in.length) {
						i++;
						j = 0;
						nextBuf = i >= 0 ? (byte[])items.get(i) : null;
					}
					float left = 0.0f;
					float right = 0.0f;
					int m = i;
					int n = j;
					byte[] buf2 = nextBuf;
					for (int o = 0; o < kernelLength; o++) {
						if (n >= in.length) {
							m++;
							n = 0;
							buf2 = m >= 0 ? (byte[])items.get(m) : null;
						}
						if (i >= 0 && !enabled) {
							// Places the three bytes in the top 24 bits so the arithmetic shift
							// sign-extends; bytes FF FF FF give 0xFFFFFF00 >> 8 = -1.
							int j1 = ((buf2[n + 2] & 0xff) << 24) + ((buf2[n + 1] & 0xff) << 16)
									+ ((buf2[n] & 0xff) << 8);
							left += (float)(j1 >> 8) * kernel[o];
							if (channels > 1) {
								j1 = ((buf2[n + 5] & 0xff) << 24) + ((buf2[n + 4] & 0xff) << 16)
										+ ((buf2[n + 3] & 0xff) << 8);
								right += (float)(j1 >> 8) * kernel[o];
							}
						}
						n += blockSize;
					}
					// Clamps to the signed 24-bit range before truncating to int.
					left = Math.max(Math.min(left, 8388607.0f), -8388607.0f);
					right = Math.max(Math.min(right, 8388607.0f), -8388607.0f);
					byte b;
					if (mode != 2 || channels == 1) {
						// The int cast truncates toward zero; the three low bytes of the two's
						// complement value are stored little-endian.
						b = (byte)(int)left;
						buf[k] = b;
						b = (byte)((int)left >>> 8);
						buf[k + 1] = b;
						b = (byte)((int)left >>> 16);
						buf[k + 2] = b;
					}
					if (mode != 1 && channels > 1) {
						b = (byte)(int)right;
						buf[k + 3] = b;
						b = (byte)((int)right >>> 8);
						buf[k + 4] = b;
						b = (byte)((int)right >>> 16);
						buf[k + 5] = b;
					}
				}
				k += blockSize;
				j += blockSize;
			}
		}
	}
	
	@Override
	public final void process(AudioBuffer in, AudioBuffer mixBuffer, AudioFormat format) {
		if (!prepared) designFilters(format);
		if (!gainsReady) computeKernel();
		if (enabled) return;
		if (in.time + in.duration < start) return;
		if (end > 0.0d && in.time > end) return;
		// Same steps for 16-bit little-endian signed samples.
		int blockSize = format.getChannels() * format.getSampleSizeInBits() / 8;
		int channels = format.getChannels();
		// get data from buffer
		byte[] buf = new byte[in.length];
		System.arraycopy(in.data, 0, buf, 0, in.length);
		byte[] nextBuf;
		items.add(buf);
		int i = items.size() - 1;
		int j = -kernelLength * blockSize;
		for (; j < 0; j += in.length) i--;
		nextBuf = null;
		if (i >= 0) nextBuf = (byte[])items.get(i);
		buf = in.data;	// output buffer
		for (; i > 0; i--) items.remove(0);
		int k = 0;
		while (k < buf.length) {
			if (in.time + (double)k / (format.getSampleRate() * blockSize) < start) {
				k += blockSize;
				j += blockSize;
			} else {
				if (end < 0.0f || in.time + (double)k / (format.getSampleRate() * blockSize) <= end) {
					if (j >= in.length) {
						i++;
						j = 0;
						nextBuf = i >= 0 ? (byte[])items.get(i) : null;
					}
					float left = 0.0f;
					float right = 0.0f;
					int m = i;
					int n = j;
					byte[] buf2 = nextBuf;
					for (int o = 0; o < kernelLength; o++) {
						if (n >= in.length) {
							m++;
							n = 0;
							buf2 = m >= 0 ? (byte[])items.get(m) : null;
						}
						if (i >= 0 && !enabled) {
							int j1 = ((buf2[n + 1] & 0xff) << 8) + (buf2[n] & 0xff);
							// The short cast sign-extends, e.g. bytes 00 80 give 0x8000 = -32768.
							left += (float)((short)j1) * kernel[o];
							if (channels > 1) {
								j1 = ((buf2[n + 3] & 0xff) << 8) + (buf2[n + 2] & 0xff);
								right += (float)((short)j1) * kernel[o];
							}
						}
						n += blockSize;
					}
					// Clamps to [-32768, 32767] so the two stored bytes hold the value without
					// wrapping.
					left = Math.max(Math.min(left, (float)Short.MAX_VALUE), -32768.0f);
					right = Math.max(Math.min(right, (float)Short.MAX_VALUE), -32768.0f);
					byte b;
					if (mode != 2 || channels == 1) {
						b = (byte)(int)left;
						buf[k] = b;
						b = (byte)((int)left >>> 8);
						buf[k + 1] = b;
					}
					if (mode != 1 && channels > 1) {
						b = (byte)(int)right;
						buf[k + 2] = b;
						b = (byte)((int)right >>> 8);
						buf[k + 3] = b;
					}
				}
				k += blockSize;
				j += blockSize;
			}
		}
	}
	
	@Override
	public final void prepare(AudioBuffer in, AudioBuffer mixBuffer, AudioFormat format) {
		if (!prepared) designFilters(format);
		if (!gainsReady) computeKernel();
		if (enabled) return;
		if (in.time + in.duration < start) return;
		if (end > 0.0d && in.time > end) return;
		// Variant for 8-bit samples, which are unsigned with 128 as zero.
		int blockSize = format.getChannels() * format.getSampleSizeInBits() / 8;
		int channels = format.getChannels();
		// get data from buffer
		byte[] buf = new byte[in.length];
		System.arraycopy(in.data, 0, buf, 0, in.length);
		byte[] nextBuf;
		items.add(buf);
		int i = items.size() - 1;
		int j = -kernelLength * blockSize;
		for (; j < 0; j += in.length) i--;
		nextBuf = null;
		if (i >= 0) nextBuf = (byte[])items.get(i);
		buf = in.data;	// output buffer
		for (; i > 0; i--) items.remove(0);
		int k = 0;
		while (k < buf.length) {
			if (in.time + (double)k / (format.getSampleRate() * blockSize) < start) {
				k += blockSize;
				j += blockSize;
			} else {
				if (end < 0.0f || in.time + (double)k / (format.getSampleRate() * blockSize) <= end) {
					if (j >= in.length) {
						i++;
						j = 0;
						nextBuf = i >= 0 ? (byte[])items.get(i) : null;
					}
					float left = 0.0f;
					float right = 0.0f;
					int m = i;
					int n = j;
					byte[] buf2 = nextBuf;
					for (int o = 0; o < kernelLength; o++) {
						if (n >= in.length) {
							m++;
							n = 0;
							buf2 = m >= 0 ? (byte[])items.get(m) : null;
						}
						if (i >= 0 && !enabled) {
							// Removes the 128 offset, e.g. byte 0x80 becomes 0 and 0xFF becomes
							// 127.
							left += (float)((buf2[n] & 0xff) - 128) * kernel[o];
							if (channels > 1) {
								right += (float)((buf2[n + 1] & 0xff) - 128) * kernel[o];
							}
						}
						n += blockSize;
					}
					left = Math.max(Math.min(left, 127.0f), -128.0f);
					right = Math.max(Math.min(right, 127.0f), -128.0f);
					byte b;
					if (mode != 2 || channels == 1) {
						// Adds the offset back; the clamp above keeps the value within 0 to 255
						// before the byte cast.
						b = (byte)(left + 128.0f);
						buf[k] = b;
					}
					if (mode != 1 && channels > 1) {
						b = (byte)(right + 128.0f);
						buf[k + 1] = b;
					}
				}
				k += blockSize;
				j += blockSize;
			}
		}
	}
	
	private void designFilters(AudioFormat format) {
		// kernel length from the transition width, rounded up to an even number
		kernelLength = (int)(4.0d / (pivot / format.getSampleRate()));
		// e.g. pivot 400 at 44100 Hz gives 441 taps, bumped to 442, whose middle index used below
		// is 220.
		if (kernelLength % 2 != 0) kernelLength++;
		// Band kernels are reallocated only when the length changed, so a pivot or sample-rate
		// change resizes them all.
		for (int i = 0; i < 20; i++) {
			if (bands[i].kernel == null) {
				bands[i].kernel = new float[kernelLength];
			} else if (bands[i].kernel.length != kernelLength) {
				bands[i].kernel = new float[kernelLength];
			}
		}
		// Equal neighbouring gains decide which bands get a filter of their own.
		boolean allEqual = true;
		for (int i = 1; i < 20; i++) {
			if (gains[i] != gains[i - 1]) {
				allEqual = false;
				break;
			}
		}
		if (allEqual) {
			// trivial case: same gains for all bands
			float[] kern = bands[0].kernel;
			int kernS = kern.length;
			for (int h = 0; h < kern.length; h++) kern[h] = 0.0f;
			// A single unit impulse in band 0 with every other band zeroed means computeKernel
			// yields the shared gain times that impulse.
			kern[(kernS - 1) / 2] = 1.0f;
			for (int h = 1; h < 20; h++) {
				for (int i = 0; i < bands[h].kernel.length; i++) bands[h].kernel[i] = 0.0f;
			}
		} else {
			// non-trivial case
			float f0 = 0.0f;
			// Runs of equal adjacent gains are merged: each band in a run except the last gets a
			// zero kernel and the last gets one filter spanning the whole run, so the run's gain
			// is applied once in computeKernel.
			for (int c = 0; c < 20; c++) {
				if (c == 0) {
					// e.g. gains 0, 0, 3 zero band 0, stop at c = 1 and pass band 1's upper edge,
					// 55 Hz, to fillLowPass.
					for (int i = c; i < 19; i++) {
						if (gains[i] == gains[i + 1]) {
							for (int h = 0; h < bands[i].kernel.length; h++) bands[i].kernel[h] = 0.0f;
							c++;
						} else break;
					}
					// c now holds the last band of the run with equal gains
					BeatSettings.fillLowPass(bands[c].kernel, bands[c].upper, format.getSampleRate());
				} else if (c == 19) {
					// Reached when the previous run ended at band 18, so band 19 alone is filtered
					// from its lower edge, 20000 Hz.
					BeatSettings.fillHighPass(bands[c].kernel, bands[c].lower, format.getSampleRate());
				} else {
					// Keeps the run's first lower edge before c moves to the run's last band.
					f0 = bands[c].lower;
					for (int i = c; i < 19; i++) {
						if (gains[i] == gains[i + 1]) {
							for (int h = 0; h < bands[i].kernel.length; h++) bands[i].kernel[h] = 0.0f;
							c++;
						} else break;
					}
					// The run reaches the top band, so only a lower edge is passed.
					if (c == 19) {
						// calculate high pass
						BeatSettings.fillHighPass(bands[c].kernel, f0, format.getSampleRate());
					} else {
						// calculate band pass with all equal neighbors
						BeatSettings.fillBandPass(bands[c].kernel, f0, bands[c].upper, format.getSampleRate());
					}
				}
			}
		}
		prepared = true;
	}
	
	private void computeKernel() {
		if (kernel == null) {
			kernel = new float[kernelLength];
		} else if (kernel.length != kernelLength) {
			kernel = new float[kernelLength];
		}
		// Cleared first because the result is accumulated below.
		for (int i = 0; i < kernelLength; i++) kernel[i] = 0.0f;
		for (int i = 0; i < 20; i++) {
			// Decibels to linear amplitude, e.g. 0 dB gives 1 and 6 dB about 2; zeroed band
			// kernels add nothing whatever their gain.
			float gain = (float)Math.pow(10.0d, gains[i] / 20.0f);
			for (int j = 0; j < kernelLength; j++) kernel[j] += gain * bands[i].kernel[j];
		}
		gainsReady = true;
	}
}
