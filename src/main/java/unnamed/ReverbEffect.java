/*
 * Processes an audio buffer in place: the four rendering methods all call run, which rebuilds the
 * equalizer through refresh when dirty is set, then sends each frame through per-channel ring
 * buffers holding input, comb tail and wet signal. The stream and TempFile methods write and read
 * the same parameter floats in one order and set dirty after loading.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.sound.sampled.AudioFormat;

// Reverb (kind 5): the direct sound, two reflections from the walls of a room
// whose sides are in a 7:3 ratio (mike at 30 % and 70 %, sound at 300 m/s), each
// reflection followed by a tail that falls by the decay factor every 25 ms;
// the reverberated sound goes through a 3-band equalizer.
public final class ReverbEffect extends BasicTrack implements Track3
{
	static final float PERIOD = 0.025f; /** seconds between tail steps */

	float roomSize; /** square meters */
	float earlyDecay; /** level of the reflections, 0..1 */
	float decay; /** tail factor every 25 ms, 0..1 */
	float smoothness; /** -100..100, spreads the tail */
	/**
	 * Recomputed from roomSize in each run; the save methods skip it.
	 */
	float[] bandWeights = new float[2]; /** reflection delays, seconds */
	private float[] frequencies = {100f, 1000f, 10000f};
	private float[] gains = {0f, 0f, 0f}; /** dB */
	/**
	 * Set by the band setters, copyFrom, the read methods and a sample-rate change; refresh clears
	 * it.
	 */
	boolean dirty = true;

	private transient float[] filter; /** equalizer FIR, null when flat */
	private transient float filterRate;
	/**
	 * pos is the write index shared by all channels; remaining counts frames until the tail
	 * histories are zeroed.
	 */
	private transient int channels, size, pos, remaining;
	private transient double[][] input, comb, wet;

	public ReverbEffect(boolean flag)
	{
		super("Reverb", (byte) 5, flag);
		roomSize = 25;
		earlyDecay = 0.5f;
		decay = 0.5f;
		smoothness = 0;
	}

	public final float getBandFrequency(int band) { return frequencies[band]; }
	public final float getBandGain(int band) { return gains[band]; }
	public final void setBandFrequency(float frequency, int band) { frequencies[band] = frequency; dirty = true; }
	public final void setBandGain(float gain, int band) { gains[band] = gain; dirty = true; }

	// rebuild the equalizer from the three bands: each band reaches from midway to the
	// previous band's frequency to midway to the next one's
	public final void refresh()
	{
		// filterRate is 0 until run sees a format, so no filter is built without a sample rate.
		if(!dirty || filterRate <= 0) return;
		dirty = false;
		// Clones keep the stored band order; the sort swaps gains along with their frequencies, so
		// {1000, 100, 10000} becomes {100, 1000, 10000}.
		float[] f = frequencies.clone(), g = gains.clone();
		for(int i = 0; i < 2; i++)
			for(int j = 0; j < 2 - i; j++)
				if(f[j] > f[j + 1])
				{
					float t = f[j]; f[j] = f[j + 1]; f[j + 1] = t;
					t = g[j]; g[j] = g[j + 1]; g[j + 1] = t;
				}
		if(g[0] == 0 && g[1] == 0 && g[2] == 0) { filter = null; return; }
		// Odd length gives a centre tap: 441 taps at 44100 Hz; crossovers sit midway, 550 Hz and
		// 5500 Hz for the default bands.
		float[] low = new float[2 * (int)(filterRate / 200) + 1], high = new float[low.length];
		BeatSettings.fillLowPass(low, f[0] + (f[1] - f[0]) / 2, filterRate);
		BeatSettings.fillHighPass(high, f[1] + (f[2] - f[1]) / 2, filterRate);
		float[] h = new float[low.length];
		for(int i = 0; i < h.length; i++)
		{
			// The middle band is the centre impulse minus both outer kernels, so all gains at 0 dB
			// would sum back to the impulse.
			float middle = (i == h.length / 2 ? 1 : 0) - low[i] - high[i];
			h[i] = (float)(Math.pow(10, g[0] / 20) * low[i] + Math.pow(10, g[1] / 20) * middle
				+ Math.pow(10, g[2] / 20) * high[i]);
		}
		filter = h;
	}

	@Override
	public final void copyFrom(Track3 source)
	{
		super.copyFrom(source);
		// The cast requires a ReverbEffect source; the clones keep the two effects from sharing
		// arrays.
		ReverbEffect e = (ReverbEffect) source;
		roomSize = e.roomSize;
		earlyDecay = e.earlyDecay;
		decay = e.decay;
		smoothness = e.smoothness;
		bandWeights = e.bandWeights.clone();
		frequencies = e.frequencies.clone();
		gains = e.gains.clone();
		dirty = true;
	}

	@Override
	public final boolean isSilent()
	{ return remaining > 0; }

	/**
	 * channels = 0 forces the next run to reallocate zeroed ring buffers.
	 */
	@Override
	public final void clear()
	{ super.clear(); channels = 0; remaining = 0; }

	@Override
	public final boolean writeObjectState(ObjectOutputStream out)
	{
		if(!super.writeObjectState(out)) return false;
		return writeExtra(out);
	}
	/**
	 * readExtra and the TempFile pair use this same field order.
	 */
	@Override
	public final boolean writeExtra(ObjectOutputStream out)
	{
		try {
			out.writeFloat(roomSize);
			out.writeFloat(earlyDecay);
			out.writeFloat(decay);
			out.writeFloat(smoothness);
			for(int i = 0; i < 3; i++)
			{
				out.writeFloat(frequencies[i]);
				out.writeFloat(gains[i]);
			}
			return true;
		} catch(IOException ie) { return false; }
	}
	@Override
	public final boolean writeTo(TempFile out)
	{
		if(!super.writeTo(out)) return false;
		try {
			out.writeFloat(roomSize);
			out.writeFloat(earlyDecay);
			out.writeFloat(decay);
			out.writeFloat(smoothness);
			for(int i = 0; i < 3; i++)
			{
				out.writeFloat(frequencies[i]);
				out.writeFloat(gains[i]);
			}
			return true;
		} catch(IOException ie) { return false; }
	}

	@Override
	public final boolean readObjectState(ObjectInputStream in)
	{
		if(!super.readObjectState(in)) return false;
		return readExtra(in);
	}
	@Override
	public final boolean readExtra(ObjectInputStream in)
	{
		try {
			roomSize = in.readFloat();
			earlyDecay = in.readFloat();
			decay = in.readFloat();
			smoothness = in.readFloat();
			for(int i = 0; i < 3; i++)
			{
				frequencies[i] = in.readFloat();
				gains[i] = in.readFloat();
			}
		} catch(IOException ie) { return false; }
		dirty = true;
		return true;
	}
	@Override
	public final boolean readFrom(TempFile in)
	{
		if(!super.readFrom(in)) return false;
		try {
			roomSize = in.readFloat();
			earlyDecay = in.readFloat();
			decay = in.readFloat();
			smoothness = in.readFloat();
			for(int i = 0; i < 3; i++)
			{
				frequencies[i] = in.readFloat();
				gains[i] = in.readFloat();
			}
		} catch(IOException ie) { return false; }
		dirty = true;
		// Unlike readExtra, this also tells the owner to update.
		if(owner != null) owner.update();
		return true;
	}

	@Override
	public final void render(AudioBuffer output, AudioBuffer dummy, AudioFormat format)
	{ run(output, format); }
	@Override
	public final void mix(AudioBuffer output, AudioBuffer dummy, AudioFormat format)
	{ run(output, format); }
	@Override
	public final void process(AudioBuffer output, AudioBuffer dummy, AudioFormat format)
	{ run(output, format); }
	@Override
	public final void prepare(AudioBuffer output, AudioBuffer dummy, AudioFormat format)
	{ run(output, format); }

	// the sample at byte i in the scale of its format: 32-bit float, 24/16-bit signed, 8-bit unsigned
	static float read(byte[] b, int i, int bits)
	{
		if(bits == 32)
			return Float.intBitsToFloat(((b[i + 3] & 0xFF) << 24) + ((b[i + 2] & 0xFF) << 16)
				+ ((b[i + 1] & 0xFF) << 8) + (b[i] & 0xFF));
		// Shifting into the top bits lets >> 8 sign-extend: bytes 00 00 80 give -8388608.
		if(bits == 24) return (((b[i + 2] & 0xFF) << 24) + ((b[i + 1] & 0xFF) << 16) + ((b[i] & 0xFF) << 8)) >> 8;
		if(bits == 16) return (short)((b[i + 1] << 8) + (b[i] & 0xFF));
		// 8-bit samples are unsigned: 0 maps to -128, 255 to 127.
		return (b[i] & 0xFF) - 128;
	}

	static void write(byte[] b, int i, int bits, float v)
	{
		int full;
		// v is in the scale read returns; each size clips to its range, then the bytes are packed
		// low byte first.
		if(bits == 32) full = Float.floatToIntBits(Math.min(Math.max(v, -1), 1));
		else if(bits == 24) full = (int)Math.min(Math.max(v, -8388607), 8388607);
		else if(bits == 16) full = (int)Math.min(Math.max(v, -32768), 32767);
		else { b[i] = (byte)((int)Math.min(Math.max(v, -128), 127) + 128); return; }
		for(int k = 0; k < bits / 8; k++) b[i + k] = (byte)(full >>> (8 * k));
	}

	private void run(AudioBuffer output, AudioFormat format)
	{
		if(output.time + output.duration < start) return;
		if(end > 0 && output.time > end) return;

		float sampleRate = format.getSampleRate();
		int bits = format.getSampleSizeInBits(), bps = bits / 8;
		int count = format.getChannels(), bpf = count * bps;
		// Filter cutoffs and length depend on the rate, so a change forces a rebuild.
		if(sampleRate != filterRate) { filterRate = sampleRate; dirty = true; }
		refresh();
		float[] h = filter;
		int taps = h == null ? 1 : h.length;
		// At 44100 Hz with no filter, size is 34177 + 1 + 2 = 34180; reallocation drops the
		// history.
		if(count != channels || size != (int)((0.75f + PERIOD) * sampleRate) + taps + 2)
		{
			channels = count;
			size = (int)((0.75f + PERIOD) * sampleRate) + taps + 2;
			input = new double[count][size];
			comb = new double[count][size];
			wet = new double[count][size];
			pos = 0;
			remaining = 0;
		}

		// the reflections, from the room size
		bandWeights[0] = (float)Math.sqrt(3f * roomSize / 7f) * 2f * 0.3f / 300f;
		bandWeights[1] = (float)Math.sqrt(7f * roomSize / 3f) * 2f * 0.7f / 300f;
		// smoothness -100..100 spreads each 25 ms step over 1..16 taps
		int spread = Math.round((float)Math.pow(2, (smoothness + 100) / 50));
		// gain raised to spread equals decay per period: smoothness 100 gives spread 16 and step
		// 69 at 44100 Hz, and decay 0.5 gives gain about 0.958.
		int step = Math.max(1, Math.round(PERIOD * sampleRate / spread));
		double gain = Math.pow(decay, 1.0 / spread);
		// lag offsets half the filter length but never exceeds the first delay, so first stays at
		// least 0; with 441 taps, 289 and 1572 become 69 and 1352.
		int lag = Math.min(taps / 2, Math.round(bandWeights[0] * sampleRate));
		int first = Math.min(Math.round(bandWeights[0] * sampleRate) - lag, size - 1);
		int second = Math.min(Math.round(bandWeights[1] * sampleRate) - lag, size - 1);
		// Frames for the tail to fall to 0.001 after the last nonzero input: decay 0.5 needs about
		// 10987 at 44100 Hz; decay 1 uses half of Integer.MAX_VALUE so the sum stays in int range.
		int tail = taps + second + step + (decay <= 0 ? 0 : decay >= 1 ? Integer.MAX_VALUE / 2
			: (int)(Math.log(0.001) / Math.log(decay) * PERIOD * sampleRate));
		float volume = 1, divisor = 1;

		byte[] data = output.data;
		// Only whole frames are processed.
		for(int i = 0; i + bpf <= output.length; i += bpf)
		{
			double time = output.time + (double)i / (bpf * sampleRate);
			if(looping)
			{
				volume = (float)volumeEnvelope.valueAt(time);
				divisor = (float)pitchEnvelope.valueAt(time);
			}
			boolean on = time >= start && (end < 0 || time <= end);
			for(int c = 0; c < count; c++)
			{
				double[] x = input[c], y = comb[c], w = wet[c];
				float sample = read(data, i + c * bps, bits);
				// Histories advance for every frame and channel, even those left unwritten below.
				x[pos] = sample;
				// Any nonzero sample restarts the countdown.
				if(sample != 0) remaining = tail;
				// tail taps one step apart after each reflection
				y[pos] = gain * (y[(pos - step + size) % size] + earlyDecay / spread * x[(pos - step + size) % size]);
				// Each reflection is the input delayed and scaled by earlyDecay, then its comb
				// tail delayed by the same amount.
				w[pos] = earlyDecay * (x[(pos - first + size) % size] + x[(pos - second + size) % size])
					+ y[(pos - first + size) % size] + y[(pos - second + size) % size];
				double reverb = w[pos];
				if(h != null)
				{
					reverb = 0;
					for(int k = 0, j = pos; k < taps; k++, j = j == 0 ? size - 1 : j - 1) reverb += h[k] * w[j];
				}
				// Skipped samples keep their input: mode 1 leaves channel 1, mode 2 leaves channel
				// 0 of a multichannel buffer.
				if(!on || (mode == 1 && c == 1) || (mode == 2 && c == 0 && count > 1)) continue;
				float out = sample * rate * volume;
				if(!enabled) out += reverb * depth * divisor;
				write(data, i + c * bps, bits, out);
			}
			pos = (pos + 1) % size;
			// When the countdown ends, comb and wet restart from silence; input is kept.
			if(remaining > 0 && --remaining == 0)
				for(int c = 0; c < count; c++)
				{
					java.util.Arrays.fill(comb[c], 0);
					java.util.Arrays.fill(wet[c], 0);
				}
		}
	}
}
