/*
 * Applies a reverb in place to the interleaved PCM bytes of an AudioBuffer, keeping a per-channel
 * ring of past input and of a truncated recursive echo line. The four render entry points all go
 * to run, which resizes the rings when the channel count or sample rate changes. It then turns the
 * five settings into a delay, an echo step and gains, and for each frame mixes the dry sample with
 * low-passed echoes. The settings travel in one fixed order through object streams and TempFile.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;

// Simple Reverb (kind 4): echoes every pre-reverb delay, each one weaker by the
// early decay, none later than the maximum length; smoothness spreads each step
// over more echoes and brightness keeps the high frequencies of the reverb.
public final class MetaEvent extends BasicTrack implements Track3
{
	float predelay; /** seconds, 0.001..0.1 */
	float decay; /** early decay, 0..1 */
	float length; /** maximum length, seconds, 0..2 */
	float smoothness; /** -1..1 */
	float brightness; /** 0..1 */

	/**
	 * pos is the write index shared by every channel's ring; remaining counts frames until the
	 * echo tail has died out.
	 */
	private transient int channels, size, pos, remaining;
	private transient float rateUsed;
	private transient double[][] input, comb;
	private transient double[] dark;

	public MetaEvent(boolean flag)
	{
		super("Simple Reverb", (byte) 4, flag);
		predelay = 0.05f;
		decay = 0.5f;
		length = 1;
		smoothness = 0;
		brightness = 1;
	}

	@Override
	public final void copyFrom(Track3 source)
	{
		super.copyFrom(source);
		// A source of another effect kind throws ClassCastException here.
		MetaEvent e = (MetaEvent) source;
		predelay = e.predelay;
		decay = e.decay;
		length = e.length;
		smoothness = e.smoothness;
		brightness = e.brightness;
	}

	@Override
	public final boolean isSilent()
	{ return remaining > 0; }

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
	 * Writes the same five floats in the same order that readExtra reads them, so the two must
	 * change together.
	 */
	@Override
	public final boolean writeExtra(ObjectOutputStream out)
	{
		try {
			out.writeFloat(predelay);
			out.writeFloat(decay);
			out.writeFloat(length);
			out.writeFloat(smoothness);
			out.writeFloat(brightness);
			return true;
		} catch(IOException ie) { return false; }
	}
	@Override
	public final boolean writeTo(TempFile out)
	{
		if(!super.writeTo(out)) return false;
		try {
			out.writeFloat(predelay);
			out.writeFloat(decay);
			out.writeFloat(length);
			out.writeFloat(smoothness);
			out.writeFloat(brightness);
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
			predelay = in.readFloat();
			decay = in.readFloat();
			length = in.readFloat();
			smoothness = in.readFloat();
			brightness = in.readFloat();
		} catch(IOException ie) { return false; }
		return true;
	}
	@Override
	public final boolean readFrom(TempFile in)
	{
		if(!super.readFrom(in)) return false;
		try {
			predelay = in.readFloat();
			decay = in.readFloat();
			length = in.readFloat();
			smoothness = in.readFloat();
			brightness = in.readFloat();
		} catch(IOException ie) { return false; }
		// Unlike readExtra, loading from a TempFile tells the owner to refresh.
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

	private void run(AudioBuffer output, AudioFormat format)
	{
		if(output.time + output.duration < start) return;
		if(end > 0 && output.time > end) return;

		float sampleRate = format.getSampleRate();
		int bits = format.getSampleSizeInBits(), bps = bits / 8;
		int count = format.getChannels(), bpf = count * bps;
		// A format change drops any pending tail; 2.2 s plus two frames covers the 0.1 s longest
		// pre-delay plus the 2 s longest length.
		if(count != channels || sampleRate != rateUsed)
		{
			channels = count;
			rateUsed = sampleRate;
			size = (int)(2.2f * sampleRate) + 2;
			input = new double[count][size];
			comb = new double[count][size];
			dark = new double[count];
			pos = 0;
			remaining = 0;
		}

		// echo 1 at the pre-reverb delay; smoothness -1..1 spreads each further
		// delay step over 1..16 echoes; no echo after the maximum length
		int delay = Math.max(1, Math.min(Math.round(predelay * sampleRate), size / 2));
		// smoothness -1, 0 and 1 give 1, 4 and 16; step is then delay/spread, e.g. 2205/4 rounds
		// to 551.
		int spread = Math.round((float)Math.pow(2, (smoothness + 1) * 2));
		int step = Math.max(1, Math.round((float)delay / spread));
		// Capping at size-step-1 keeps (echoes+1)*step below size, so every ring index stays in
		// range; at length 1 s, echoes = (44100-2205)/551 = 76.
		int last = Math.min(Math.round(length * sampleRate), size - step - 1);
		int echoes = last < delay ? -1 : (last - delay) / step; /** echoes after the first */
		// After spread steps the level has fallen by exactly decay; 0.5 with spread 4 gives about
		// 0.841 per step.
		double gain = Math.pow(decay, 1.0 / spread);
		// Subtracting the input (echoes+1) steps back at this weight cancels the recursion's tail,
		// so the echoes stop after last.
		double cut = Math.pow(gain, echoes + 1);
		// A one-pole low-pass with cutoff 200*100^brightness Hz, e.g. 200 Hz at 0 and 2000 Hz at
		// 0.5; brightness 1 passes the reverb unchanged.
		double smooth = brightness >= 1 ? 1 : 1 - Math.exp(-2 * Math.PI * 200 * Math.pow(100, brightness) / sampleRate);
		float volume = 1, divisor = 1;

		byte[] data = output.data;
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
				double[] x = input[c], y = comb[c];
				float sample = ReverbEffect.read(data, i + c * bps, bits);
				x[pos] = sample;
				if(sample != 0) remaining = last + 1;
				// the echoes 1..echoes steps after the first one, without those past the last
				y[pos] = echoes < 0 ? 0 : gain * (y[(pos - step + size) % size] + x[(pos - step + size) % size])
					- cut * x[(pos - (echoes + 1) * step + size) % size];
				// The first echo arrives after delay at gain decay; the comb echoes follow it,
				// scaled by 1/spread.
				double reverb = echoes < 0 ? 0 : decay * (x[(pos - delay + size) % size]
					+ y[(pos - delay + size) % size] / spread);
				dark[c] += smooth * (reverb - dark[c]);
				// Skipped channels still update their rings and filter, so the tail stays
				// continuous.
				if(!on || (mode == 1 && c == 1) || (mode == 2 && c == 0 && count > 1)) continue;
				float out = sample * rate * volume;
				if(!enabled) out += dark[c] * depth * divisor;
				ReverbEffect.write(data, i + c * bps, bits, out);
			}
			pos = (pos + 1) % size;
			// Once a whole tail has passed with silent input, the echo line and filter are zeroed.
			if(remaining > 0 && --remaining == 0)
				for(int c = 0; c < count; c++)
				{
					Arrays.fill(comb[c], 0);
					dark[c] = 0;
				}
		}
	}
}
