/*
 * Applies a multi-tap echo to interleaved audio buffers in place, with its own delay, decay and
 * sign for each channel, and saves and loads those settings. Four processing methods share one
 * algorithm and differ only in sample encoding: 32-bit float, 24-bit signed, 16-bit signed and
 * 8-bit unsigned, with multi-byte samples little-endian. Each call appends a copy of the incoming
 * buffer to the inherited items list and computes tap gains. It then places each first-channel tap
 * some whole buffers back, mixes, reuses the same scratch arrays for the second channel, and drops
 * history that no tap reaches any more. The three writers and three readers keep the fields in one
 * fixed order.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.sound.sampled.AudioFormat;

public final class EchoEffect extends BasicTrack implements Track3
{
	/**
	 * Per-channel spacing between successive echoes; tap n (counting from 1) reads input n times
	 * this distance back.
	 */
	float leftDelay, rightDelay; /** seconds */
	/**
	 * When set, that channel's taps are subtracted from the dry sample instead of added.
	 */
	boolean leftInvert = false, rightInvert = false;
	/**
	 * Base of the echo gains: tap n gets decay to the power n, and taps stop once the running
	 * product falls to 0.05 or below.
	 */
	float leftDecay, rightDecay;
	/**
	 * Upper limit on taps per channel; the number actually used can be lower because of the decay
	 * cut-off.
	 */
	int echoCount;
	/**
	 * Only copied and serialized by the code shown here.
	 */
	byte flags;


	/**
	 * Per-call scratch: bufferIndices[j] is the position in items of the stored buffer that tap j
	 * reads, and tapOffsets[j] is the byte offset inside it. Both are filled for the first-channel
	 * pass and then overwritten for the second, so the two passes must run one after the other.
	 * They are transient, so default Java serialization skips them.
	 */
	private transient int[] bufferIndices = new int[50], tapOffsets = new int[50];
	/**
	 * Tap gains, recomputed at the start of every processing call from the current decay values.
	 */
	private transient float[] leftGains = new float[50], rightGains = new float[50];

	public EchoEffect(boolean stereo)
	{
		super("Echo", (byte) 3, stereo);
		// Defaults give zero delay, decay 1 and a single echo, so each channel starts with one
		// full-gain tap reading its own frame.
		leftDelay = 0;
		rightDelay = 0;
		leftDecay = 1;
		rightDecay = 1;
		echoCount = 1;
		flags = 0;
	}

	@Override
	public final void init()
	{ super.setVisible(true);
		// Sets visible and copies the first-channel settings onto the second. readExtra clears
		// visible when the loaded channels differ, and clear re-runs this only while visible is
		// true.
		rightDelay = leftDelay; rightInvert = leftInvert; rightDecay = leftDecay; }
	@Override
	public final void copyFrom(Track3 source)
	{
		super.copyFrom(source);
		// Throws ClassCastException if source is any other Track3 type.
		EchoEffect e = (EchoEffect) source;
		leftDelay = e.leftDelay; rightDelay = e.rightDelay;
		leftInvert = e.leftInvert; rightInvert = e.rightInvert;
		leftDecay = e.leftDecay; rightDecay = e.rightDecay;
		echoCount = e.echoCount;
		flags = e.flags;
	}
	@Override
	public final boolean isSilent()
	{ if(items.size() > 0) return true; return false; }

	@Override
	public final boolean writeObjectState(ObjectOutputStream out)
	{
		// The inherited state goes first; readObjectState reads it back in the same order, so
		// field order here and there must stay identical.
		if(!super.writeObjectState(out)) return false;
		try {
			// Record layout: two delays, two invert flags, two decays, echo count, flags, which is
			// 23 bytes of primitive data after the inherited state.
			out.writeFloat(leftDelay);
			out.writeFloat(rightDelay);
			out.writeBoolean(leftInvert);
			out.writeBoolean(rightInvert);
			out.writeFloat(leftDecay);
			out.writeFloat(rightDecay);
			out.writeInt(echoCount);
			out.writeByte(flags);
			return true;
		} catch(IOException ie) { return false; }
	}
	@Override
	public final boolean writeExtra(ObjectOutputStream out)
	{
		// Same record as writeObjectState but without the inherited state; readExtra is its
		// matching reader.
		try {
			out.writeFloat(leftDelay);
			out.writeFloat(rightDelay);
			out.writeBoolean(leftInvert);
			out.writeBoolean(rightInvert);
			out.writeFloat(leftDecay);
			out.writeFloat(rightDecay);
			out.writeInt(echoCount);
			out.writeByte(flags);
			return true;
		} catch(IOException ie) { return false; }
	}
	
	@Override
	public final boolean writeTo(TempFile out)
	{
		// TempFile form of the same record, read back by readFrom.
		if(!super.writeTo(out)) return false;
		try {
			out.writeFloat(leftDelay);
			out.writeFloat(rightDelay);
			out.writeBoolean(leftInvert);
			out.writeBoolean(rightInvert);
			out.writeFloat(leftDecay);
			out.writeFloat(rightDecay);
			out.writeInt(echoCount);
			out.writeByte(flags);
			return true;
		} catch(IOException ie) { return false; }
	}
	
	@Override
	public final boolean readObjectState(ObjectInputStream in)
	{
		// On an IOException the method returns false, and any fields read before the failure keep
		// their new values.
		if(!super.readObjectState(in)) return false;
		try {
			leftDelay = in.readFloat();
			rightDelay = in.readFloat();
			leftInvert = in.readBoolean();
			rightInvert = in.readBoolean();
			leftDecay = in.readFloat();
			rightDecay = in.readFloat();
			echoCount = in.readInt();
			flags = in.readByte();
		} catch(IOException ie) { return false; }
		return true;
	}
	@Override
	public final boolean readExtra(ObjectInputStream in)
	{
		try {
			leftDelay = in.readFloat();
			rightDelay = in.readFloat();
			leftInvert = in.readBoolean();
			rightInvert = in.readBoolean();
			leftDecay = in.readFloat();
			rightDecay = in.readFloat();
			echoCount = in.readInt();
			flags = in.readByte();
			// Exact float comparison: any difference between the loaded channel settings clears
			// visible, so a later clear will not re-link them through init.
			if(leftDelay != rightDelay || leftInvert != rightInvert || leftDecay != rightDecay)
				visible = false;
		} catch(IOException ie) { return false; }
		return true;
	}
	@Override
	public final boolean readFrom(TempFile in)
	{
		if(!super.readFrom(in)) return false;
		try {
			leftDelay = in.readFloat();
			rightDelay = in.readFloat();
			leftInvert = in.readBoolean();
			rightInvert = in.readBoolean();
			leftDecay = in.readFloat();
			rightDecay = in.readFloat();
			echoCount = in.readInt();
			flags = in.readByte();
		} catch(IOException ie) { return false; }
		// After a successful load the owner, when set, is told to update.
		if(owner != null) owner.update();
		return true;
	}

	@Override
	public final void clear()
	{ super.clear(); if(visible) init(); }
	
	@Override
	public final void render(AudioBuffer output, AudioBuffer dummy, AudioFormat format)
	{
		// Skips buffers that end before start, or that begin after a positive end.
		if(output.time + output.duration < start) return;
		if(end > 0 && output.time > end) return;
	
		int i, bpf;
		int leftEchoCount = 0;	float amth = leftDecay;
		// Counts usable taps: with decay 0.5 and echoCount 10, amth goes 0.5, 0.25, 0.125, 0.0625,
		// 0.03125, giving 4 taps. A decay at or below 0.05 gives none, and a decay of 1 or more
		// stops only at echoCount.
		while(amth > 0.05 && leftEchoCount < echoCount)
		{ amth *= leftDecay; leftEchoCount++; }
		leftEchoCount = Math.min(leftEchoCount, echoCount);
		// Tap i gets decay^(i+1); for decay 0.5 the gains are 0.5, 0.25, 0.125, 0.0625.
		for(i = 0; i < leftEchoCount; i++)
			leftGains[i] = (float)Math.pow((double)leftDecay, (double)i + 1);
		
		int rightEchoCount = 0;	amth = rightDecay;
		while(amth > 0.05 && rightEchoCount < echoCount)
		{ amth *= rightDecay; rightEchoCount++; }
		rightEchoCount = Math.min(rightEchoCount, echoCount);
		for(i = 0; i < rightEchoCount; i++)
			rightGains[i] = (float)Math.pow((double)rightDecay, (double)i + 1);
		
		// Bytes per frame; for 32-bit float stereo this is 8, with the first channel at byte 0 and
		// the second at byte 4 of each frame.
		bpf = format.getChannels() * format.getSampleSizeInBits() / 8;
		int channels = format.getChannels();
		float volume = 1, divisor = 1;
		float sampleRate = format.getSampleRate();
		byte[] recbuffer;
		int toRemove = 0;
		
		// A copy of the dry input is stored before any change, so taps read earlier input rather
		// than processed output. The newest copy always sits at items.size() - 1.
		recbuffer = new byte[output.length];
		System.arraycopy(output.data, 0, recbuffer, 0, output.length);
		items.add(recbuffer);
		
		/* first offset to left ears */
		recbuffer = output.data;
		for(i = 0; i < leftEchoCount; i++)
		{
			// Converts a delay into a stored buffer and byte offset. With 4096-byte buffers, bpf
			// 8, 44100 Hz and 0.1 s, the distance is 35280 bytes, and -35280 + 9 * 4096 = 1584, so
			// the tap starts at byte 1584 of the buffer nine places before the newest. This
			// assumes every stored buffer is output.length bytes long.
			bufferIndices[i] = items.size() - 1;
			tapOffsets[i] = (int)(leftDelay * (i + 1) * format.getSampleRate() * bpf);
			// Rounds down to a frame boundary so the tap lands on the first channel; for example
			// 35283 becomes 35280.
			while(tapOffsets[i] > 0 && tapOffsets[i] % bpf != 0)
				tapOffsets[i]--;
			tapOffsets[i] = Math.max(tapOffsets[i], 0);
			tapOffsets[i] = -tapOffsets[i];
			// If the history is shorter than the delay, the index goes negative and the tap
			// contributes nothing until it catches up.
			while(tapOffsets[i] < 0)
			{
				tapOffsets[i] += output.length;
				bufferIndices[i]--;
			}
			// Smallest buffer index any first-channel tap needs; buffers before it are removed at
			// the end of the call.
			if(i == 0) toRemove = bufferIndices[i];
			else toRemove = Math.min(toRemove, bufferIndices[i]);
		}
		// Walks the first channel, one frame per step.
		for(i = 0; i < output.length; i += bpf)
		{
			// In mode 2 the first-channel pass is skipped for multi-channel formats.
			if(mode == 2 && channels != 1) break;
			// Dividing a byte offset by sampleRate * bpf gives seconds; at 44100 Hz with bpf 8,
			// byte 88200 lies 0.25 s into the buffer.
			if(output.time + ((double)i / (format.getSampleRate() * bpf)) < start) continue;
			if(end >= 0 && output.time + ((double)i / (format.getSampleRate() * bpf)) > end) continue;

			double globalTime = output.time + ((double)i / (bpf * sampleRate));
			// Envelope values are read only when looping is set; otherwise volume and divisor stay
			// 1.
			if(looping)
			{
				volume = (float)volumeEnvelope.valueAt(globalTime);
				divisor = (float)pitchEnvelope.valueAt(globalTime);
			}

			float doutput;
			/* add sample */
			doutput = Float.intBitsToFloat(
				((recbuffer[i + 3] & 0xFF) << 24) + ((recbuffer[i + 2] & 0xFF) << 16) +
				((recbuffer[i + 1] & 0xFF) << 8) + (recbuffer[i] & 0xFF));
			doutput *= rate * volume;
			
			for(int j = 0; j < leftEchoCount; j++)
			{
				// A tap that began before the oldest stored buffer moves forward one buffer each
				// time its offset passes a buffer length, until its index reaches 0.
				if(bufferIndices[j] < 0 && tapOffsets[j] >= output.length)
				{ bufferIndices[j]++; tapOffsets[j] -= output.length; }
				// Stored taps are added only while enabled is false and the tap has a real buffer
				// to read.
				if(bufferIndices[j] >= 0 && !enabled)
				{
					byte[] tapBuffer = (byte[])items.get(bufferIndices[j]);
					// The tap has run off its buffer, so it moves to the next stored one at offset
					// 0, the first channel's position. That buffer exists because a tap's buffer
					// always comes before the newest copy.
					if(tapOffsets[j] >= tapBuffer.length)
					{
						bufferIndices[j]++;
						tapBuffer = (byte[])items.get(bufferIndices[j]);
						tapOffsets[j] = 0;
					}
					int b1, b2, b3, b4, full;
					b1 = tapBuffer[tapOffsets[j] + 3] & 0xFF;
					b2 = tapBuffer[tapOffsets[j] + 2] & 0xFF;
					b3 = tapBuffer[tapOffsets[j] + 1] & 0xFF;
					b4 = tapBuffer[tapOffsets[j]] & 0xFF;
					// Reassembles the four little-endian bytes into float bits.
					full = (b1 << 24) + (b2 << 16) + (b3 << 8) + b4;
					float tap = Float.intBitsToFloat(full);
					// Each tap adds or subtracts its stored sample times gain, depth and divisor.
					if(leftInvert) doutput -= tap * leftGains[j] * depth * divisor;
					else doutput += tap * leftGains[j] * depth * divisor;
				}
				// Advances one frame even when nothing was read, so a waiting tap stays in step
				// with the output position.
				tapOffsets[j] += bpf;
			}
			// Clamps to the float range [-1, 1], then stores the bits back low byte first.
			doutput = Math.min(Math.max(doutput, -1), 1);
			int full = Float.floatToIntBits(doutput);
			recbuffer[i] = (byte)full;
			recbuffer[i+1] = (byte)(full >>> 8);
			recbuffer[i+2] = (byte)(full >>> 16);
			recbuffer[i+3] = (byte)(full >>> 24);
		}
		/* then to right ears */
		for(i = 0; i < rightEchoCount; i++)
		{
			// The second-channel pass needs at least two channels; it reuses and overwrites the
			// first-channel tap arrays.
			if(channels <= 1) break;
			bufferIndices[i] = items.size() - 1;
			tapOffsets[i] = (int)(rightDelay * (i + 1) * format.getSampleRate() * bpf);
			// Aligns to bpf/2, the second channel's byte offset in a frame. For 35280 with bpf 8
			// this gives 35276, and starting the sample loop at byte 4 makes the true distance
			// 35280 again.
			while(tapOffsets[i] > 0 && tapOffsets[i] % bpf != (bpf / 2))
				tapOffsets[i]--;
			// A zero delay is raised to bpf/2, so the tap starts at the end of the previous
			// buffer, one whole frame behind the current sample.
			tapOffsets[i] = Math.max(tapOffsets[i], bpf / 2);
			tapOffsets[i] = -tapOffsets[i];
			while(tapOffsets[i] < 0)
			{
				tapOffsets[i] += output.length;
				bufferIndices[i]--;
			}
			// Keeps the earlier limit so removal never drops a buffer that a first-channel tap
			// still needs.
			toRemove = Math.min(toRemove, bufferIndices[i]);
		}
		// Starts at bpf/2, the second channel's first sample.
		for(i = bpf / 2; i < output.length; i += bpf)
		{
			// In mode 1 the second-channel pass is skipped.
			if(mode == 1) break;
			if(channels <= 1) break;
			if(output.time + ((double)i / (format.getSampleRate() * bpf)) < start) continue;
			if(end >= 0 && output.time + ((double)i / (format.getSampleRate() * bpf)) > end) continue;

			double globalTime = output.time + ((double)i / (bpf * sampleRate));
			if(looping)
			{
				volume = (float)volumeEnvelope.valueAt(globalTime);
				divisor = (float)pitchEnvelope.valueAt(globalTime);
			}
			float doutput;
			doutput = Float.intBitsToFloat(
				((recbuffer[i+3] & 0xFF) << 24) + ((recbuffer[i+2] & 0xFF) << 16) +
				((recbuffer[i+1] & 0xFF) << 8) + (recbuffer[i] & 0xFF));
			
			doutput *= rate * volume;
			for(int j = 0; j < rightEchoCount; j++)
			{
				if(bufferIndices[j] < 0 && tapOffsets[j] >= output.length)
				{ bufferIndices[j]++; tapOffsets[j] -= output.length; }
				if(bufferIndices[j] >= 0 && !enabled)
				{
					byte[] tapBuffer = (byte[])items.get(bufferIndices[j]);
					if(tapOffsets[j] >= tapBuffer.length)
					{
						bufferIndices[j]++;
						tapBuffer = (byte[])items.get(bufferIndices[j]);
						// On moving to the next buffer the offset resets to the second channel's
						// position, not to 0.
						tapOffsets[j] = bpf / 2;
					}
					int b1, b2, b3, b4, full;
					b1 = tapBuffer[tapOffsets[j] + 3] & 0xFF;
					b2 = tapBuffer[tapOffsets[j] + 2] & 0xFF;
					b3 = tapBuffer[tapOffsets[j] + 1] & 0xFF;
					b4 = tapBuffer[tapOffsets[j]] & 0xFF;
					full = (b1 << 24) + (b2 << 16) + (b3 << 8) + b4;
					float tap = Float.intBitsToFloat(full);
					if(rightInvert) doutput -= tap * rightGains[j] * depth * divisor;
					else doutput += tap * rightGains[j] * depth * divisor;
				}
				tapOffsets[j] += bpf;
			}
			// Same clamp and little-endian write as the first-channel pass.
			doutput = Math.min(Math.max(doutput, -1), 1);
			int full = Float.floatToIntBits(doutput);
			recbuffer[i] = (byte)full;
			recbuffer[i+1] = (byte)(full >>> 8);
			recbuffer[i+2] = (byte)(full >>> 16);
			recbuffer[i+3] = (byte)(full >>> 24);
		}
		/* finally drop the buffers no echo reaches any more */
		for(; toRemove > 0; toRemove--)
		{
			// Drops the oldest buffers that no tap reaches; a zero or negative count removes
			// nothing. The next call recomputes every index from the new list size.
			items.remove(0);
		}
	}

	@Override
	public final void mix(AudioBuffer output, AudioBuffer dummy, AudioFormat format)
	{
		if(output.time + output.duration < start) return;
		if(end > 0 && output.time > end) return;
	
		int i, bpf;
		int leftEchoCount = 0;	float amth = leftDecay;
		while(amth > 0.05 && leftEchoCount < echoCount)
		{ amth *= leftDecay; leftEchoCount++; }
		leftEchoCount = Math.min(leftEchoCount, echoCount);
		for(i = 0; i < leftEchoCount; i++)
			leftGains[i] = (float)Math.pow((double)leftDecay, (double)i + 1);

		int rightEchoCount = 0;	amth = rightDecay;
		while(amth > 0.05 && rightEchoCount < echoCount)
		{ amth *= rightDecay; rightEchoCount++; }
		rightEchoCount = Math.min(rightEchoCount, echoCount);
		for(i = 0; i < rightEchoCount; i++)
			rightGains[i] = (float)Math.pow((double)rightDecay, (double)i + 1);
		
		// For 24-bit stereo this is 6 bytes per frame, so the second channel sits at byte 3.
		bpf = format.getChannels() * format.getSampleSizeInBits() / 8;
		int channels = format.getChannels();
		float volume = 1, divisor = 1;
		float sampleRate = format.getSampleRate();
		int sample;
		byte[] recbuffer;
		int toRemove = 0;
		
		recbuffer = new byte[output.length];
		System.arraycopy(output.data, 0, recbuffer, 0, output.length);
		items.add(recbuffer);
		
		/* first offset to left ears */  
		recbuffer = output.data;
		for(i = 0; i < leftEchoCount; i++)
		{
			bufferIndices[i] = items.size() - 1;
			tapOffsets[i] = (int)(leftDelay * (i + 1) * format.getSampleRate() * bpf);
			while(tapOffsets[i] > 0 && tapOffsets[i] % bpf != 0)
				tapOffsets[i]--;
			tapOffsets[i] = Math.max(tapOffsets[i], 0);
			tapOffsets[i] = -tapOffsets[i];
			while(tapOffsets[i] < 0)
			{
				tapOffsets[i] += output.length;
				bufferIndices[i]--;
			}
			if(i == 0) toRemove = bufferIndices[i];
			else toRemove = Math.min(toRemove, bufferIndices[i]);
		}
		for(i = 0; i < output.length; i += bpf)
		{
			if(mode == 2 && channels != 1) break;
			if(output.time + ((double)i / (format.getSampleRate() * bpf)) < start) continue;
			if(end >= 0 && output.time + ((double)i / (format.getSampleRate() * bpf)) > end) continue;

			double globalTime = output.time + ((double)i / (bpf * sampleRate));
			if(looping)
			{
				volume = (float)volumeEnvelope.valueAt(globalTime);
				divisor = (float)pitchEnvelope.valueAt(globalTime);
			}

			/* add sample */
			sample = ((recbuffer[i+2] & 0xFF) << 24) + ((recbuffer[i+1] & 0xFF) << 16) +
				((recbuffer[i]&0xFF) << 8);
			// Places the three bytes in the top of an int and shifts back arithmetically to extend
			// the sign: bytes 00 00 80 give -8388608, and FF FF 7F give 8388607.
			sample = sample >> 8;
			// Compound assignment with a float product truncates the result toward zero back to
			// int.
			sample *= rate * volume;
			
			for(int j = 0; j < leftEchoCount; j++)
			{
				if(bufferIndices[j] < 0 && tapOffsets[j] >= output.length)
				{ bufferIndices[j]++; tapOffsets[j] -= output.length; }
				if(bufferIndices[j] >= 0 && !enabled)
				{
					byte[] tapBuffer = (byte[])items.get(bufferIndices[j]);
					if(tapOffsets[j] >= tapBuffer.length)
					{
						bufferIndices[j]++;
						tapBuffer = (byte[])items.get(bufferIndices[j]);
						tapOffsets[j] = 0;
					}
					int tap = ((tapBuffer[tapOffsets[j] + 2] & 0xFF) << 24) + ((tapBuffer[tapOffsets[j] + 1] & 0xFF) << 16) +
						((tapBuffer[tapOffsets[j]]&0xFF) << 8);
					// The stored tap sample is decoded the same way as the dry one.
					tap = tap >> 8;
					// The float contribution is added in float and then narrowed back to int by
					// the compound assignment.
					if(leftInvert) sample -= tap * leftGains[j] * depth * divisor;
					else sample += tap * leftGains[j] * depth * divisor;
				}
				tapOffsets[j] += bpf;
			}
			// Clamps to ±8388607, so an input of -8388608 comes out as -8388607.
			sample = Math.min(Math.max(sample, -8388607), 8388607);
			// Writes the low three bytes, least significant first.
			recbuffer[i] = (byte)sample;
			recbuffer[i+1] = (byte)(sample >>> 8);
			recbuffer[i+2] = (byte)(sample >>> 16);
		}
		/* then to right ears */
		for(i = 0; i < rightEchoCount; i++)
		{
			if(channels <= 1) break;
			// Same second-channel setup as in render, with bpf/2 = 3 for 24-bit stereo.
			bufferIndices[i] = items.size() - 1;
			tapOffsets[i] = (int)(rightDelay * (i + 1) * format.getSampleRate() * bpf);
			while(tapOffsets[i] > 0 && tapOffsets[i] % bpf != (bpf / 2))
				tapOffsets[i]--;
			tapOffsets[i] = Math.max(tapOffsets[i], bpf / 2);
			tapOffsets[i] = -tapOffsets[i];
			while(tapOffsets[i] < 0)
			{
				tapOffsets[i] += output.length;
				bufferIndices[i]--;
			}
			toRemove = Math.min(toRemove, bufferIndices[i]);
		}
		for(i = bpf / 2; i < output.length; i += bpf)
		{
			if(mode == 1) break;
			if(channels <= 1) break;
			if(output.time + ((double)i / (format.getSampleRate() * bpf)) < start) continue;
			if(end >= 0 && output.time + ((double)i / (format.getSampleRate() * bpf)) > end) continue;

			double globalTime = output.time + ((double)i / (bpf * sampleRate));
			if(looping)
			{
				volume = (float)volumeEnvelope.valueAt(globalTime);
				divisor = (float)pitchEnvelope.valueAt(globalTime);
			}
			/* add sample */
			sample = ((recbuffer[i+2] & 0xFF) << 24) + ((recbuffer[i+1] & 0xFF) << 16) +
				((recbuffer[i]&0xFF) << 8);
			sample = sample >> 8;
			sample *= rate * volume;
			for(int j = 0; j < rightEchoCount; j++)
			{
				if(bufferIndices[j] < 0 && tapOffsets[j] >= output.length)
				{ bufferIndices[j]++; tapOffsets[j] -= output.length; }
				if(bufferIndices[j] >= 0 && !enabled)
				{
					byte[] tapBuffer = (byte[])items.get(bufferIndices[j]);
					if(tapOffsets[j] >= tapBuffer.length)
					{
						bufferIndices[j]++;
						tapBuffer = (byte[])items.get(bufferIndices[j]);
						// Resets to the 24-bit second-channel offset.
						tapOffsets[j] = bpf / 2;
					}
					int tap = ((tapBuffer[tapOffsets[j] + 2] & 0xFF) << 24) + ((tapBuffer[tapOffsets[j] + 1] & 0xFF) << 16) +
						((tapBuffer[tapOffsets[j]]&0xFF) << 8);
					tap = tap >> 8;
					if(rightInvert) sample -= tap * rightGains[j] * depth * divisor;
					else sample += tap * rightGains[j] * depth * divisor;
				}
				tapOffsets[j] += bpf;
			}
			
			sample = Math.min(Math.max(sample, -8388607), 8388607);
			recbuffer[i] = (byte)sample;
			recbuffer[i+1] = (byte)(sample >>> 8);
			recbuffer[i+2] = (byte)(sample >>> 16);
		}
		/* finally drop the buffers no echo reaches any more */
		for(; toRemove > 0; toRemove--)
		{
			// Removes history exactly as render does.
			items.remove(0);
		}
	}
	
	@Override
	public final void process(AudioBuffer output, AudioBuffer dummy, AudioFormat format)
	{
		if(output.time + output.duration < start) return;
		if(end > 0 && output.time > end) return;
	
		int i, bpf;
		int leftEchoCount = 0;	float amth = leftDecay;
		while(amth > 0.05 && leftEchoCount < echoCount)
		{ amth *= leftDecay; leftEchoCount++; }
		leftEchoCount = Math.min(leftEchoCount, echoCount);
		for(i = 0; i < leftEchoCount; i++)
			leftGains[i] = (float)Math.pow((double)leftDecay, (double)i + 1);
		
		int rightEchoCount = 0;	amth = rightDecay;
		while(amth > 0.05 && rightEchoCount < echoCount)
		{ amth *= rightDecay; rightEchoCount++; }
		rightEchoCount = Math.min(rightEchoCount, echoCount);
		for(i = 0; i < rightEchoCount; i++)
			rightGains[i] = (float)Math.pow((double)rightDecay, (double)i + 1);
		
		// For 16-bit stereo this is 4 bytes per frame, with the second channel at byte 2.
		bpf = format.getChannels() * format.getSampleSizeInBits() / 8;
		int channels = format.getChannels();
		float volume = 1, divisor = 1;
		float sampleRate = format.getSampleRate();
		short sample;
		byte[] recbuffer;
		int toRemove = 0;
		
		recbuffer = new byte[output.length];
		System.arraycopy(output.data, 0, recbuffer, 0, output.length);
		items.add(recbuffer);
		
		/* first offset to left ears */
		recbuffer = output.data;
		for(i = 0; i < leftEchoCount; i++)
		{
			bufferIndices[i] = items.size() - 1;
			tapOffsets[i] = (int)(leftDelay * (i + 1) * format.getSampleRate() * bpf);
			while(tapOffsets[i] > 0 && tapOffsets[i] % bpf != 0)
				tapOffsets[i]--;
			tapOffsets[i] = Math.max(tapOffsets[i], 0);
			tapOffsets[i] = -tapOffsets[i];
			while(tapOffsets[i] < 0)
			{
				tapOffsets[i] += output.length;
				bufferIndices[i]--;
			}
			if(i == 0) toRemove = bufferIndices[i];
			else toRemove = Math.min(toRemove, bufferIndices[i]);
		}
		for(i = 0; i < output.length; i += bpf)
		{
			if(mode == 2 && channels != 1) break;
			if(output.time + ((double)i / (format.getSampleRate() * bpf)) < start) continue;
			if(end >= 0 && output.time + ((double)i / (format.getSampleRate() * bpf)) > end) continue;

			double globalTime = output.time + ((double)i / (bpf * sampleRate));
			if(looping)
			{
				volume = (float)volumeEnvelope.valueAt(globalTime);
				divisor = (float)pitchEnvelope.valueAt(globalTime);
			}

			/* add sample */
			sample = (short)(output.data[i+1]);
			// Builds the signed 16-bit value from the sign-extended high byte and the unsigned low
			// byte, read from output.data, the same array as recbuffer. Bytes 34 12 give 4660, and
			// bytes 00 FF give -256.
			sample = (short)(sample << 8);
			sample += (output.data[i] & 0x0FF);

			// Scaled into an int so that summed taps can exceed 16 bits before the clamp.
			int asamp = (int)(rate * volume * sample);
			for(int j = 0; j < leftEchoCount; j++)
			{
				if(bufferIndices[j] < 0 && tapOffsets[j] >= output.length)
				{ bufferIndices[j]++; tapOffsets[j] -= output.length; }
				if(bufferIndices[j] >= 0 && !enabled)
				{
					byte[] tapBuffer = (byte[])items.get(bufferIndices[j]);
					if(tapOffsets[j] >= tapBuffer.length)
					{
						bufferIndices[j]++;
						tapBuffer = (byte[])items.get(bufferIndices[j]);
						tapOffsets[j] = 0;
					}
					// High byte is sign-extended and shifted, then the unsigned low byte is added,
					// matching the dry decode.
					short tap = (short)((tapBuffer[tapOffsets[j] + 1]) << 8);
					tap += (tapBuffer[tapOffsets[j]] & 0x0FF);
					// The float product is narrowed to int by the compound assignment.
					if(this.leftInvert) asamp -= tap * leftGains[j] * depth * divisor;
					else asamp += tap * leftGains[j] * depth * divisor;
				}
				tapOffsets[j] += bpf;
			}
			// Clamps to the signed 16-bit range before the two bytes are written low first.
			asamp = (int)Math.min(Math.max(asamp, -32768), 32767);
			recbuffer[i] = (byte)(asamp);
			recbuffer[i+1] = (byte)(asamp >>> 8);
		}
		/* then to right ears */
		for(i = 0; i < rightEchoCount; i++)
		{
			if(channels <= 1) break;
			bufferIndices[i] = items.size() - 1;
			tapOffsets[i] = (int)(rightDelay * (i + 1) * format.getSampleRate() * bpf);
			// For 16-bit stereo, bpf/2 is 2, the second channel's byte offset.
			while(tapOffsets[i] > 0 && tapOffsets[i] % bpf != (bpf / 2))
				tapOffsets[i]--;
			tapOffsets[i] = Math.max(tapOffsets[i], bpf / 2);
			tapOffsets[i] = -tapOffsets[i];
			while(tapOffsets[i] < 0)
			{
				tapOffsets[i] += output.length;
				bufferIndices[i]--;
			}
			toRemove = Math.min(toRemove, bufferIndices[i]);
		}
		for(i = bpf / 2; i < output.length; i += bpf)
		{
			if(mode == 1) break;
			if(channels <= 1) break;
			if(output.time + ((double)i / (format.getSampleRate() * bpf)) < start) continue;
			if(end >= 0 && output.time + ((double)i / (format.getSampleRate() * bpf)) > end) continue;

			double globalTime = output.time + ((double)i / (bpf * sampleRate));
			if(looping)
			{
				volume = (float)volumeEnvelope.valueAt(globalTime);
				divisor = (float)pitchEnvelope.valueAt(globalTime);
			}
			/* add sample */
			sample = (short)(output.data[i+1]);
			sample = (short)(sample << 8);
			sample += (output.data[i] & 0x0FF);
			int asamp = (int)(rate * volume * sample);
			for(int j = 0; j < rightEchoCount; j++)
			{
				if(bufferIndices[j] < 0 && tapOffsets[j] >= output.length)
				{ bufferIndices[j]++; tapOffsets[j] -= output.length; }
				if(bufferIndices[j] >= 0 && !enabled)
				{
					byte[] tapBuffer = (byte[])items.get(bufferIndices[j]);
					if(tapOffsets[j] >= tapBuffer.length)
					{
						bufferIndices[j]++;
						tapBuffer = (byte[])items.get(bufferIndices[j]);
						tapOffsets[j] = bpf / 2;
					}
					short tap = (short)((tapBuffer[tapOffsets[j] + 1]) << 8);
					tap += (tapBuffer[tapOffsets[j]] & 0x0FF);
					if(rightInvert) asamp -= tap * rightGains[j] * depth * divisor;
					else asamp += tap * rightGains[j] * depth * divisor;
				}
				tapOffsets[j] += bpf;
			}
			// Same 16-bit clamp and write as the first-channel pass.
			asamp = (int)Math.min(Math.max(asamp, -32768), 32767);
			recbuffer[i] = (byte)(asamp);
			recbuffer[i+1] = (byte)(asamp >>> 8);
		}
		/* finally drop the buffers no echo reaches any more */
		for(; toRemove > 0; toRemove--)
		{
			// Removes history exactly as render does.
			items.remove(0);
		}
	}
	
	@Override
	public final void prepare(AudioBuffer output, AudioBuffer dummy, AudioFormat format)
	{
		if(output.time + output.duration < start) return;
		if(end > 0 && output.time > end) return;
	
		int i, bpf;
		int leftEchoCount = 0;	float amth = leftDecay;
		while(amth > 0.05 && leftEchoCount < echoCount)
		{ amth *= leftDecay; leftEchoCount++; }
		leftEchoCount = Math.min(leftEchoCount, echoCount);
		for(i = 0; i < leftEchoCount; i++)
			leftGains[i] = (float)Math.pow((double)leftDecay, (double)i + 1);
		
		int rightEchoCount = 0;	amth = rightDecay;
		while(amth > 0.05 && rightEchoCount < echoCount)
		{ amth *= rightDecay; rightEchoCount++; }
		rightEchoCount = Math.min(rightEchoCount, echoCount);
		for(i = 0; i < rightEchoCount; i++)
			rightGains[i] = (float)Math.pow((double)rightDecay, (double)i + 1);
		
		// For 8-bit audio this is 1 byte per frame in mono and 2 in stereo.
		bpf = format.getChannels() * format.getSampleSizeInBits() / 8;
		int channels = format.getChannels();
		float volume = 1, divisor = 1;
		float sampleRate = format.getSampleRate();
		int sample;
		byte[] recbuffer;
		int toRemove = 0;
		
		recbuffer = new byte[output.length];
		System.arraycopy(output.data, 0, recbuffer, 0, output.length);
		items.add(recbuffer);
		
		/* first offset to left ears */  
		recbuffer = output.data;
		for(i = 0; i < leftEchoCount; i++)
		{
			bufferIndices[i] = items.size() - 1;
			tapOffsets[i] = (int)(leftDelay * (i + 1) * format.getSampleRate() * bpf);
			while(tapOffsets[i] > 0 && tapOffsets[i] % bpf != 0)
				tapOffsets[i]--;
			tapOffsets[i] = Math.max(tapOffsets[i], 0);
			tapOffsets[i] = -tapOffsets[i];
			while(tapOffsets[i] < 0)
			{
				tapOffsets[i] += output.length;
				bufferIndices[i]--;
			}
			if(i == 0) toRemove = bufferIndices[i];
			else toRemove = Math.min(toRemove, bufferIndices[i]);
		}
		for(i = 0; i < output.length; i += bpf)
		{
			if(mode == 2 && channels != 1) break;
			if(output.time + ((double)i / (format.getSampleRate() * bpf)) < start) continue;
			if(end >= 0 && output.time + ((double)i / (format.getSampleRate() * bpf)) > end) continue;

			double globalTime = output.time + ((double)i / (bpf * sampleRate));
			if(looping)
			{
				volume = (float)volumeEnvelope.valueAt(globalTime);
				divisor = (float)pitchEnvelope.valueAt(globalTime);
			}
			/* add sample */
			sample = (recbuffer[i] & 0x0FF) - 128;
			// Unsigned 8-bit samples are centred by subtracting 128: 0x80 becomes 0, 0x00 becomes
			// -128 and 0xFF becomes 127.
			sample *= rate * volume;
			for(int j = 0; j < leftEchoCount; j++)
			{
				if(bufferIndices[j] < 0 && tapOffsets[j] >= output.length)
				{ bufferIndices[j]++; tapOffsets[j] -= output.length; }
				if(bufferIndices[j] >= 0 && !enabled)
				{
					byte[] tapBuffer = (byte[])items.get(bufferIndices[j]);
					if(tapOffsets[j] >= tapBuffer.length)
					{
						bufferIndices[j]++;
						tapBuffer = (byte[])items.get(bufferIndices[j]);
						tapOffsets[j] = 0;
					}
					// Tap samples are centred the same way before scaling.
					int tap = ((tapBuffer[tapOffsets[j]] & 0x0FF) - 128);
					if(leftInvert) sample -= tap * leftGains[j] * depth * divisor;
					else sample += tap * leftGains[j] * depth * divisor;
				}
				tapOffsets[j] += bpf;
			}

			// Clamps to the signed range, then adds 128 to store the unsigned form again.
			recbuffer[i] = (byte)(Math.min(Math.max(sample, -128), 127) + 128);
		}
		/* then to right ears */
		for(i = 0; i < rightEchoCount; i++)
		{
			if(channels <= 1) break;
			bufferIndices[i] = items.size() - 1;
			tapOffsets[i] = (int)(rightDelay * (i + 1) * format.getSampleRate() * bpf);
			while(tapOffsets[i] > 0 && tapOffsets[i] % bpf != (bpf / 2))
				tapOffsets[i]--;
			tapOffsets[i] = Math.max(tapOffsets[i], bpf / 2);
			tapOffsets[i] = -tapOffsets[i];
			while(tapOffsets[i] < 0)
			{
				tapOffsets[i] += output.length;
				bufferIndices[i]--;
			}
			toRemove = Math.min(toRemove, bufferIndices[i]);
		}
		for(i = bpf / 2; i < output.length; i += bpf)
		{
			if(mode == 1) break;
			if(channels <= 1) break;
			if(output.time + ((double)i / (format.getSampleRate() * bpf)) < start) continue;
			if(end >= 0 && output.time + ((double)i / (format.getSampleRate() * bpf)) > end) continue;

			double globalTime = output.time + ((double)i / (bpf * sampleRate));
			if(looping)
			{
				volume = (float)volumeEnvelope.valueAt(globalTime);
				divisor = (float)pitchEnvelope.valueAt(globalTime);
			}
			/* add sample */
			sample = (recbuffer[i] & 0x0FF) - 128;
			sample *= rate * volume;
			for(int j = 0; j < rightEchoCount; j++)
			{
				if(bufferIndices[j] < 0 && tapOffsets[j] >= output.length)
				{ bufferIndices[j]++; tapOffsets[j] -= output.length; }
				if(bufferIndices[j] >= 0 && !enabled)
				{
					byte[] tapBuffer = (byte[])items.get(bufferIndices[j]);
					if(tapOffsets[j] >= tapBuffer.length)
					{
						bufferIndices[j]++;
						tapBuffer = (byte[])items.get(bufferIndices[j]);
						tapOffsets[j] = bpf / 2;
					}
					int tap = ((tapBuffer[tapOffsets[j]] & 0x0FF) - 128);
					if(rightInvert) sample -= tap * rightGains[j] * depth * divisor;
					else sample += tap * rightGains[j] * depth * divisor;
				}
				tapOffsets[j] += bpf;
			}
			
			// Same clamp and re-offset for the second channel.
			recbuffer[i] = (byte)(Math.min(Math.max(sample, -128), 127) + 128);
		}
		/* finally drop the buffers no echo reaches any more */
		for(; toRemove > 0; toRemove--)
		{
			// Removes history exactly as the other three methods do.
			items.remove(0);
		}
	}
}
