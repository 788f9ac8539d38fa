/*
 * Adds a train of decaying echoes to interleaved little-endian PCM audio. A sorted envelope of
 * (position, level) points gives the delay step in milliseconds between one echo and the next.
 * Each call to one of the four sample methods sums those steps into cumulative delays and appends
 * a dry copy of the incoming buffer to the inherited items list. It then points every echo at a
 * read position in that history, rewrites source.data in place, and drops history older than any
 * echo still needs. Buffers must therefore arrive in playback order. The six stream methods write
 * and read the envelope, decay, echo limit and point count in one fixed order.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.sound.sampled.AudioFormat;

/**
 * An effect that adds a series of echoes to a sound, each one weaker than the one before.
 * The spacing of the echoes follows an envelope of delay steps.
 */
public final class BouncingEchoEffect extends BasicTrack implements Track3{
	/**
	 * Capacity of every envelope and per-echo array, and the default echo limit; insertPoint
	 * refuses new points once pointCount reaches it.
	 */
	private static int MAX_ECHOES = 50;
	/**
	 * Only the first pointCount entries of positions and levels are live; insertPoint keeps them
	 * in ascending position order so levelAt can scan from the left.
	 */
	private int[] positions;				// echo index of each envelope point
	private float[] levels;					// delay step, in milliseconds, at each envelope point
	float decay;							// Decay factor applied to each successive echo.
	int echoLimit;							// The maximum number of echoes.
	int pointCount;						// The number of points on the envelope.

	/**
	 * Refilled from levelAt at the start of every sample pass, yet still written and read by the
	 * stream methods.
	 */
	private transient float[] delays;			// Cumulative delay of each echo, in milliseconds
	/**
	 * Goes negative while an echo's delay reaches back before the oldest stored buffer; such an
	 * echo stays silent until its read position catches up with the history.
	 */
	private transient int[] bufferIndices;		// buffer each echo is currently read from
	/**
	 * A byte offset, rounded down to a whole frame when it is first computed.
	 */
	private transient int[] bufferOffsets;		// read position of each echo inside its buffer
	private transient float[] gainPowers;		// decay to the power of n, for the nth echo

	/**
	 * The default envelope has two points, at echo 0 and echo 50, both 500 ms. levelAt therefore
	 * returns 500 for echoes 0 to 49, so echoes fall 500 ms apart. With decay 1, the echo count
	 * runs up to echoLimit.
	 */
	public BouncingEchoEffect(boolean enabled) {
		super("Bouncing echo", (byte) 13, enabled);
		delays = new float[MAX_ECHOES];
		levels = new float[MAX_ECHOES];
		positions = new int[MAX_ECHOES];
		for (int i=0; i<MAX_ECHOES; i++) {
			delays[i] = 0;
			levels[i] = 0;
			positions[i] = 0;
		}
		decay = 1;
		echoLimit = MAX_ECHOES;
		bufferIndices = new int[MAX_ECHOES];
		bufferOffsets = new int[MAX_ECHOES];
		gainPowers = new float[MAX_ECHOES];

		pointCount = 2;
		levels[0] = 500;
		levels[1] = 500;
		positions[0] = 0;
		positions[1] = 50;
	}

	/**
	 * The index selects an envelope point and is bounded by array capacity, not by pointCount, so
	 * slots past the live points can be read; out-of-range indices give 0.
	 */
	public final float getLevel(int echo) {
		if (echo >= 0 && echo < MAX_ECHOES) {
			return levels[echo];
		}
		return 0;
	}

	/**
	 * Changes the level of an existing slot without re-sorting, since positions are untouched;
	 * out-of-range indices are ignored.
	 */
	public final void setLevel(float newValue, int echo) {
		if (echo >= 0 && echo < MAX_ECHOES) {
			levels[echo] = newValue;
		}
	}

	public final int getPosition(int index) {
		if (index >= 0 && index < MAX_ECHOES) {
			return positions[index];
		} else {
			return 0;
		}
	}

	/**
	 * Moving a point removes it and reinserts its level at the new position, so the arrays stay
	 * sorted. Unlike getPosition, the index must be below pointCount, and an unchanged position
	 * does nothing.
	 */
	public final void setPosition(int position, int index) {
		if (index >= 0 && index < pointCount) {
			if (position != positions[index]) {
				float level = levels[index];
				removePoint(index);
				insertPoint(position, level);
			}
		}
	}

	/**
	 * Finds the first point whose position is not below the requested one. It returns 0 past the
	 * last point, which makes later echoes add no further delay step, and returns the first level
	 * before the first point. Between points it interpolates linearly. Example: points (0, 100)
	 * and (10, 300) give levelAt(5) = 300 - (5 * 200) / 10 = 200.
	 */
	public final float levelAt(int position) {
		int i = 0;
		while (i < pointCount && position < MAX_ECHOES && position > positions[i]) {
			i++;
		}
		if (i == MAX_ECHOES || i == pointCount) {
			return 0;
		} else if (positions[i] == position) {
			return levels[i];
		} else if (i == 0) {
			return levels[0];
		} else {
			// Linear interpolation between the surrounding envelope points
			return levels[i] - ((positions[i] - position) * (levels[i] - levels[i-1])) / (positions[i] - positions[i-1]);
		}
	}

	/**
	 * Puts the new point after any existing points with the same position. Example: with points at
	 * 0 and 50, inserting (20, 300) stops the scan at slot 1, shifts the point at 50 to slot 2,
	 * and writes 20 into slot 1.
	 */
	public final void insertPoint(int time, float level) {
		if (pointCount >= MAX_ECHOES) {
			return;
		}

		int i = 0;
		while (i < pointCount && time >= positions[i]) {
			i++;
		}
		// A negative time that would sort before every point is rejected.
		if (i == 0 && time < 0) {
			return;
		}
		// A negative time that sorts after every point, which needs all existing positions to be
		// negative too, goes one slot earlier.
		if (i == pointCount && time < 0) {
			i--;
		}

		// The count grows before shifting, so the loop starts at the new last slot and moves
		// entries up one place until it reaches the insertion slot.
		pointCount = pointCount + 1;
		for (int j = pointCount - 1; j > i; j--) {
			positions[j] = positions[j - 1];
			levels[j] = levels[j - 1];
		}
		positions[i] = time;
		levels[i] = level;
	}


	/**
	 * Shifts later points down one slot; the old last entry stays in the arrays but falls outside
	 * pointCount.
	 */
	public final void removePoint(int i) {
		if (i < 0 || i >= pointCount) {
			return;
		}
		for (int j = i; j < pointCount - 1; j++) {
			positions[j] = positions[j + 1];
			levels[j] = levels[j + 1];
		}
		pointCount = pointCount - 1;
	}

	@Override
	public final void copyFrom(Track3 source) {
		super.copyFrom(source);
		BouncingEchoEffect b = (BouncingEchoEffect) source;
		for (int i=0; i<MAX_ECHOES; i++) {
			delays[i] = b.delays[i];
			levels[i] = b.levels[i];
			positions[i] = b.positions[i];
		}
		decay = b.decay;
		echoLimit = b.echoLimit;
		pointCount = b.pointCount;
	}

	@Override
	public final void init() {
		super.setVisible(true);
	}

	@Override
	public final boolean isSilent() {
		if (items.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final boolean writeObjectState(ObjectOutputStream out) {
		if (!super.writeObjectState(out)) {
			return false;
		}
		try {
			for (int i=0; i<MAX_ECHOES; i++) {
				out.writeFloat(delays[i]);
				out.writeFloat(levels[i]);
				out.writeInt(positions[i]);
			}
			out.writeFloat(decay);
			out.writeInt(echoLimit);
			out.writeInt(pointCount);
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	@Override
	public final boolean writeExtra(ObjectOutputStream out) {
		try {
			for (int i=0; i<MAX_ECHOES; i++) {
				out.writeFloat(delays[i]);
				out.writeFloat(levels[i]);
				out.writeInt(positions[i]);
			}
			out.writeFloat(decay);
			out.writeInt(echoLimit);
			out.writeInt(pointCount);
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	@Override
	public final boolean writeTo(TempFile out) {
		if (!super.writeTo(out)) {
			return false;
		}
		try {
			for (int i=0; i<MAX_ECHOES; i++) {
				out.writeFloat(delays[i]);
				out.writeFloat(levels[i]);
				out.writeInt(positions[i]);
			}
			out.writeFloat(decay);
			out.writeInt(echoLimit);
			out.writeInt(pointCount);
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	@Override
	public final boolean readObjectState(ObjectInputStream in) {
		if (!super.readObjectState(in)) {
			return false;
		}
		try {
			for (int i=0; i<MAX_ECHOES; i++) {
				delays[i] = in.readFloat();
				levels[i] = in.readFloat();
				positions[i] = in.readInt();
			}
			decay = in.readFloat();
			echoLimit = in.readInt();
			pointCount = in.readInt();
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	@Override
	public final boolean readExtra(ObjectInputStream in) {
		try {
			for (int i=0; i<MAX_ECHOES; i++) {
				delays[i] = in.readFloat();
				levels[i] = in.readFloat();
				positions[i] = in.readInt();
			}
			decay = in.readFloat();
			echoLimit = in.readInt();
			pointCount = in.readInt();
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	@Override
	public final boolean readFrom(TempFile in) {
		if (!super.readFrom(in)) {
			return false;
		}
		try {
			for (int i=0; i<MAX_ECHOES; i++) {
				delays[i] = in.readFloat();
				levels[i] = in.readFloat();
				positions[i] = in.readInt();
			}
			decay = in.readFloat();
			echoLimit = in.readInt();
			pointCount = in.readInt();
		} catch (IOException e) {
			return false;
		}
		if (owner != null) {
			owner.update();
		}
		return true;
	}

	@Override
	public final void clear() {
		super.clear();
	}


	@Override
	public final void render(AudioBuffer source, AudioBuffer destination, AudioFormat format) {
		// Buffers that end before start, or begin after a positive end, are left untouched and are
		// not added to the history.
		if (source.time + source.duration < start) {
			return;
		}
		if (end > 0 && source.time > end) {
			return;
		}

		int i, j;
		int n2 = 0;
		float gain = decay;
		// Counts echoes while decay raised to the echo number stays above 0.05. Example: decay 0.5
		// gives gains 0.5, 0.25, 0.125 and 0.0625, then 0.03125 stops the loop, so there are 4
		// echoes. A decay of 1 or more runs on to echoLimit.
		while (gain > 0.05 && n2 < echoLimit) {
			n2++;
			gain = gain * decay;
		}
		n2 = Math.min(n2, echoLimit);
		for (j=0; j<n2; j++) {
			// The first echo is already scaled by decay once, and echo j by decay to the power j +
			// 1.
			gainPowers[j] = (float) Math.pow(decay, j+1);
		}

		// Delays accumulate step by step; the default envelope gives 500, 1000, 1500 ms and so on.
		delays[0] = levelAt(0);
		for (i=1; i<n2; i++) {
			delays[i] = delays[i-1] + levelAt(i);
		}
		// Bytes per frame, for example 2 channels of 32 bits give 8.
		int frameSize = (format.getChannels() * format.getSampleSizeInBits()) / 8;
		float leftOut = 0;
		float rightOut = 0;
		int c = format.getChannels();
		int a;

		float gain1 = 1;
		float gain3 = 1;
		float rate = format.getSampleRate();
		double time;
		float amp;

		// If there are no echoes, this starting value makes the cleanup at the end remove every
		// older buffer and keep only the new copy.
		int minIndex = items.size();
		// The copy is stored before source.data is rewritten, so echoes always read dry input and
		// never previous echo output.
		byte[] newBytes = new byte[source.length];
		System.arraycopy(source.data, 0, newBytes, 0, source.length);
		items.add(newBytes);
		byte[] bytes = source.data;

		for (j=0; j<n2; j++) {
			bufferIndices[j] = items.size() - 1;
			// Converts milliseconds into a byte distance back from the newest buffer. Example: 500
			// ms at 44100 Hz with 8-byte frames is 176400 bytes. With 88200-byte buffers, two
			// wraps give offset 0 and an index two buffers before the newest.
			bufferOffsets[j] = (int) (delays[j] * format.getSampleRate() * frameSize / 1000);
			while (bufferOffsets[j] > 0 && bufferOffsets[j] % frameSize != 0) {
				// Step down to a multiple of the frame size
				bufferOffsets[j] = bufferOffsets[j] - 1;
			}
			bufferOffsets[j] = Math.max(bufferOffsets[j], 0);
			// The delay becomes a backwards offset from the start of the newest buffer
			bufferOffsets[j] = -bufferOffsets[j];
			// Each wrap treats earlier buffers as source.length bytes long.
			while (bufferOffsets[j] < 0) {
				bufferOffsets[j] = bufferOffsets[j] + source.length;
				// The delay can exceed the length of one buffer, so step back through earlier buffers.
				bufferIndices[j]--;
			}
			// minIndex ends as the oldest buffer index any echo reads; everything before it can be
			// discarded after the frame loop.
			if (j == 0) {
				minIndex = bufferIndices[j];
			} else {
				minIndex = Math.min(minIndex, bufferIndices[j]);
			}
		}
		for (i=0; i<bytes.length; i+=frameSize) {
			// A frame's time in seconds is its byte index divided by sample rate times frame size,
			// plus source.time. Only frames inside [start, end] are changed, and a negative end
			// means no upper bound.
			if (((double) i / (format.getSampleRate()*frameSize)) + source.time >= start && (end < 0 || ((double) i / (format.getSampleRate()*frameSize)) + source.time <= end)) {

				time = source.time + (double) i / (frameSize*rate);
				// The volume and echo envelopes are sampled only when looping is set; otherwise
				// both gains stay 1.
				if (looping) {
					gain1 = (float) volumeEnvelope.valueAt(time);
					gain3 = (float) pitchEnvelope.valueAt(time);
				}

				leftOut = Float.intBitsToFloat((bytes[i+3] & 255) << 24 | (bytes[i+2] & 255) << 16 | (bytes[i+1] & 255) << 8 | (bytes[i] & 255) );
				// this.rate is the inherited field, not the local sample rate that shadows it
				// here.
				leftOut*=gain1*this.rate;
				if (c > 1) {
					rightOut = Float.intBitsToFloat((bytes[i+7] & 255) << 24 | (bytes[i+6] & 255) << 16 | (bytes[i+5] & 255) << 8 | (bytes[i+4] & 255) );
					rightOut*=gain1*this.rate;
				}
				for (j=0; j<n2; j++) {
					// An echo reading from before the stored history moves one buffer forward each
					// time its offset passes a buffer length, until it reaches the history.
					if (bufferIndices[j] < 0 && bufferOffsets[j] >= bytes.length) {
						bufferIndices[j]++;
						bufferOffsets[j] -= bytes.length;
					}
					// Echo samples are summed only when the read buffer exists and enabled is
					// false.
					if (bufferIndices[j] >= 0 && !enabled) {
						byte[] buffer = (byte[]) items.get(bufferIndices[j]);
						// When the read position passes the end of its buffer, it continues at the
						// start of the next, newer buffer.
						if (bufferOffsets[j] >= buffer.length) {
							bufferIndices[j]++;
							buffer = (byte[]) items.get(bufferIndices[j]);
							bufferOffsets[j] = 0;
						}
						a = bufferOffsets[j];
						// mode 2 keeps the left channel dry, mode 1 the right one
						if (mode != 2 || c == 1) {
							leftOut += (Float.intBitsToFloat((buffer[a+3] & 255) << 24 | (buffer[a+2] & 255) << 16 | (buffer[a+1] & 255) << 8 | (buffer[a] & 255) ) * gainPowers[j] * depth * gain3);
						}
						if (mode != 1 && c > 1) {
							rightOut += (Float.intBitsToFloat((buffer[a+7] & 255) << 24 | (buffer[a+6] & 255) << 16 | (buffer[a+5] & 255) << 8 | (buffer[a+4] & 255) ) * gainPowers[j] * depth * gain3);
						}
					}
					// Every echo advances one frame per output frame, even when it is not mixed,
					// so read positions stay aligned with the output.
					bufferOffsets[j] = bufferOffsets[j] + frameSize;
				}
				amp = Math.min(Math.max(leftOut, -1), 1);
				a = Float.floatToIntBits(amp);
				bytes[i] = (byte) (a);
				bytes[i+1] = (byte) (a >>> 8);
				bytes[i+2] = (byte) (a >>> 16);
				bytes[i+3] = (byte) (a >>> 24);
				if (c > 1) {
					amp = Math.min(Math.max(rightOut, -1), 1);
					a = Float.floatToIntBits(amp);
					bytes[i+4] = (byte) (a);
					bytes[i+5] = (byte) (a >>> 8);
					bytes[i+6] = (byte) (a >>> 16);
					bytes[i+7] = (byte) (a >>> 24);
				}
			}
		}

		// Drop buffers that no echo reads any more
		while (minIndex > 0) {
			// Removing minIndex buffers from the front makes the oldest needed buffer index 0. The
			// next call recomputes every index from the end of the list, so no stored index needs
			// adjusting.
			items.remove(0);
			minIndex--;
		}
	}

	@Override
	public final void mix(AudioBuffer source, AudioBuffer destination, AudioFormat format) {
		if (source.time + source.duration < start) {
			return;
		}
		if (end > 0 && source.time > end) {
			return;
		}

		int i, j;
		int n2 = 0;
		float gain = decay;
		while (gain > 0.05 && n2 < echoLimit) {
			n2++;
			gain = gain * decay;
		}
		n2 = Math.min(n2, echoLimit);
		for (j=0; j<n2; j++) {
			gainPowers[j] = (float) Math.pow(decay, j+1);
		}

		delays[0] = levelAt(0);
		for (j=1; j<n2; j++) {
			delays[j] = delays[j-1] + levelAt(j);
		}
		int frameSize = (format.getChannels() * format.getSampleSizeInBits()) / 8;
		int leftOut = 0;
		int rightOut = 0;
		int c = format.getChannels();
		int a;

		float volumeGain = 1;
		float pitchGain = 1;
		float rate = format.getSampleRate();
		double time;

		int minIndex = items.size();
		byte[] newBytes = new byte[source.length];
		System.arraycopy(source.data, 0, newBytes, 0, source.length);
		items.add(newBytes);
		byte[] bytes = source.data;

		for (j=0; j<n2; j++) {
			bufferIndices[j] = items.size() - 1;
			bufferOffsets[j] = (int) (delays[j] * format.getSampleRate() * frameSize / 1000);
			while (bufferOffsets[j] > 0 && bufferOffsets[j] % frameSize != 0) {
				// Step down to a multiple of the frame size
				bufferOffsets[j] = bufferOffsets[j] - 1;
			}
			bufferOffsets[j] = Math.max(bufferOffsets[j], 0);
			bufferOffsets[j] = -bufferOffsets[j];
			while (bufferOffsets[j] < 0) {
				bufferOffsets[j] = bufferOffsets[j] + source.length;
				bufferIndices[j]--;
			}
			if (j == 0) {
				minIndex = bufferIndices[j];
			} else {
				minIndex = Math.min(minIndex, bufferIndices[j]);
			}
		}
		for (i=0; i<bytes.length; i+=frameSize) {
			if (((double) i / (format.getSampleRate()*frameSize)) + source.time >= start && (end < 0 || ((double) i / (format.getSampleRate()*frameSize)) + source.time <= end)) {

				time = source.time + (double) i / (frameSize*rate);
				if (looping) {
					volumeGain = (float) volumeEnvelope.valueAt(time);
					pitchGain = (float) pitchEnvelope.valueAt(time);
				}

				// Sign extension comes from placing the 24 bits at the top of an int and shifting
				// right arithmetically; bytes FF FF FF give 0xFFFFFF00, which shifts to -1.
				a = (bytes[i+2] & 255) << 24 | (bytes[i+1] & 255) << 16 | (bytes[i] & 255) << 8;
				leftOut = (int) (a >> 8);
				// The compound assignment multiplies in float and truncates the result back to
				// int, toward zero.
				leftOut*=volumeGain*this.rate;
				if (c > 1) {
					a = (bytes[i+5] & 255) << 24 | (bytes[i+4] & 255) << 16 | (bytes[i+3] & 255) << 8;
					rightOut = (int) (a >> 8);
					rightOut*=volumeGain*this.rate;
				}
				for (j=0; j<n2; j++) {
					if (bufferIndices[j] < 0 && bufferOffsets[j] >= bytes.length) {
						bufferIndices[j]++;
						bufferOffsets[j] -= bytes.length;
					}
					if (bufferIndices[j] >= 0 && !enabled) {
						byte[] buffer = (byte[]) items.get(bufferIndices[j]);
						if (bufferOffsets[j] >= buffer.length) {
							bufferIndices[j]++;
							buffer = (byte[]) items.get(bufferIndices[j]);
							bufferOffsets[j] = 0;
						}
						int offset = bufferOffsets[j];
						if (mode != 2 || c == 1) {
							a = (buffer[offset+2] & 255) << 24 | (buffer[offset+1] & 255) << 16 | (buffer[offset] & 255) << 8;
							a = (int) (a >> 8);
							// Each echo's contribution is truncated to int as it is added, not
							// once at the end.
							leftOut = (int) (leftOut + a * gainPowers[j] * depth * pitchGain);
						}
						if (mode != 1 && c > 1) {
							a = (buffer[offset+5] & 255) << 24 | (buffer[offset+4] & 255) << 16 | (buffer[offset+3] & 255) << 8;
							a = (int) (a >> 8);
							rightOut = (int) (rightOut + a * gainPowers[j] * depth * pitchGain);
						}
					}
					bufferOffsets[j] = bufferOffsets[j] + frameSize;
				}
				a = Math.min(Math.max(leftOut, -8388607), 8388607);
				bytes[i] = (byte) (a);
				bytes[i+1] = (byte) (a >>> 8);
				bytes[i+2] = (byte) (a >>> 16);
				if (c > 1) {
					a = Math.min(Math.max(rightOut, -8388607), 8388607);
					bytes[i+3] = (byte) (a);
					bytes[i+4] = (byte) (a >>> 8);
					bytes[i+5] = (byte) (a >>> 16);
				}
			}
		}

		// Drop buffers that no echo reads any more
		while (minIndex > 0) {
			// The front of the history is trimmed exactly as in render.
			items.remove(0);
			minIndex--;
		}
	}

	@Override
	public final void process(AudioBuffer source, AudioBuffer destination, AudioFormat format) {
		if (source.time + source.duration < start) {
			return;
		}
		if (end > 0 && source.time > end) {
			return;
		}

		int i, j;
		int n2 = 0;
		float gain = decay;
		while (gain > 0.05 && n2 < echoLimit) {
			n2++;
			gain = gain * decay;
		}
		n2 = Math.min(n2, echoLimit);
		for (j=0; j<n2; j++) {
			gainPowers[j] = (float) Math.pow(decay, j+1);
		}

		delays[0] = levelAt(0);
		for (j=1; j<n2; j++) {
			delays[j] = delays[j-1] + levelAt(j);
		}
		int frameSize = (format.getChannels() * format.getSampleSizeInBits()) / 8;
		int leftOut = 0;
		int rightOut = 0;
		int c = format.getChannels();
		int a;

		float volumeGain = 1;
		float pitchGain = 1;
		float rate = format.getSampleRate();
		double time;

		int minIndex = items.size();
		byte[] newBytes = new byte[source.length];
		System.arraycopy(source.data, 0, newBytes, 0, source.length);
		items.add(newBytes);
		byte[] bytes = source.data;

		for (j=0; j<n2; j++) {
			bufferIndices[j] = items.size() - 1;
			bufferOffsets[j] = (int) (delays[j] * format.getSampleRate() * frameSize / 1000);
			while (bufferOffsets[j] > 0 && bufferOffsets[j] % frameSize != 0) {
				// Step down to a multiple of the frame size
				bufferOffsets[j] = bufferOffsets[j] - 1;
			}
			bufferOffsets[j] = Math.max(bufferOffsets[j], 0);
			bufferOffsets[j] = -bufferOffsets[j];
			while (bufferOffsets[j] < 0) {
				bufferOffsets[j] = bufferOffsets[j] + source.length;
				bufferIndices[j]--;
			}
			if (j == 0) {
				minIndex = bufferIndices[j];
			} else {
				minIndex = Math.min(minIndex, bufferIndices[j]);
			}
		}
		for (i=0; i<bytes.length; i+=frameSize) {
			if (((double) i / (format.getSampleRate()*frameSize)) + source.time >= start && (end < 0 || ((double) i / (format.getSampleRate()*frameSize)) + source.time <= end)) {

				time = source.time + (double) i / (frameSize*rate);
				if (looping) {
					volumeGain = (float) volumeEnvelope.valueAt(time);
					pitchGain = (float) pitchEnvelope.valueAt(time);
				}

				a = (bytes[i+1] & 255) << 8 | (bytes[i] & 255);
				// The cast to short sign-extends the assembled 16 bits; bytes 00 80 give -32768.
				Short o = (short) (a);
				leftOut = (int) o;
				// The result is truncated to int toward zero, as in mix.
				leftOut*=volumeGain*this.rate;
				if (c > 1) {
					a = (bytes[i+3] & 255) << 8 | (bytes[i+2] & 255);
					o = (short) (a);
					rightOut = (int) o;
					rightOut*=volumeGain*this.rate;
				}
				for (j=0; j<n2; j++) {
					if (bufferIndices[j] < 0 && bufferOffsets[j] >= bytes.length) {
						bufferIndices[j]++;
						bufferOffsets[j] -= bytes.length;
					}
					if (bufferIndices[j] >= 0 && !enabled) {
						byte[] buffer = (byte[]) items.get(bufferIndices[j]);
						if (bufferOffsets[j] >= buffer.length) {
							bufferIndices[j]++;
							buffer = (byte[]) items.get(bufferIndices[j]);
							bufferOffsets[j] = 0;
						}
						int offset = bufferOffsets[j];
						if (mode != 2 || c == 1) {
							a = (buffer[offset+1] & 255) << 8 | (buffer[offset] & 255);
							o = (short) (a);
							leftOut = (int) (leftOut + o * gainPowers[j] * depth * pitchGain);
						}
						if (mode != 1 && c > 1) {
							a = (buffer[offset+3] & 255) << 8 | (buffer[offset+2] & 255);
							o = (short) (a);
							rightOut = (int) (rightOut + o * gainPowers[j] * depth * pitchGain);
						}
					}
					bufferOffsets[j] = bufferOffsets[j] + frameSize;
				}
				a = Math.min(Math.max(leftOut, -32768), 32767);
				bytes[i] = (byte) (a);
				bytes[i+1] = (byte) (a >>> 8);
				if (c > 1) {
					a = Math.min(Math.max(rightOut, -32768), 32767);
					bytes[i+2] = (byte) (a);
					bytes[i+3] = (byte) (a >>> 8);
				}
			}
		}

		// Drop buffers that no echo reads any more
		while (minIndex > 0) {
			items.remove(0);
			minIndex--;
		}
	}

	@Override
	public final void prepare(AudioBuffer source, AudioBuffer destination, AudioFormat format) {
		if (source.time + source.duration < start) {
			return;
		}
		if (end > 0 && source.time > end) {
			return;
		}

		int i, j;
		int n2 = 0;
		float gain = decay;
		while (gain > 0.05 && n2 < echoLimit) {
			n2++;
			gain = gain * decay;
		}
		n2 = Math.min(n2, echoLimit);
		for (j=0; j<n2; j++) {
			gainPowers[j] = (float) Math.pow(decay, j+1);
		}

		delays[0] = levelAt(0);
		for (j=1; j<n2; j++) {
			delays[j] = delays[j-1] + levelAt(j);
		}
		int frameSize = (format.getChannels() * format.getSampleSizeInBits()) / 8;
		int leftOut = 0;
		int rightOut = 0;
		int c = format.getChannels();
		int a;

		float volumeGain = 1;
		float pitchGain = 1;
		float rate = format.getSampleRate();
		double time;

		int minIndex = items.size();
		byte[] newBytes = new byte[source.length];
		System.arraycopy(source.data, 0, newBytes, 0, source.length);
		items.add(newBytes);
		byte[] bytes = source.data;

		for (j=0; j<n2; j++) {
			bufferIndices[j] = items.size() - 1;
			bufferOffsets[j] = (int) (delays[j] * format.getSampleRate() * frameSize / 1000);
			while (bufferOffsets[j] > 0 && bufferOffsets[j] % frameSize != 0) {
				// Step down to a multiple of the frame size
				bufferOffsets[j] = bufferOffsets[j] - 1;
			}
			bufferOffsets[j] = Math.max(bufferOffsets[j], 0);
			bufferOffsets[j] = -bufferOffsets[j];
			while (bufferOffsets[j] < 0) {
				bufferOffsets[j] = bufferOffsets[j] + source.length;
				bufferIndices[j]--;
			}
			if (j == 0) {
				minIndex = bufferIndices[j];
			} else {
				minIndex = Math.min(minIndex, bufferIndices[j]);
			}
		}
		for (i=0; i<bytes.length; i+=frameSize) {
			if (((double) i / (format.getSampleRate()*frameSize)) + source.time >= start && (end < 0 || ((double) i / (format.getSampleRate()*frameSize)) + source.time <= end)) {

				time = source.time + (double) i / (frameSize*rate);
				if (looping) {
					volumeGain = (float) volumeEnvelope.valueAt(time);
					pitchGain = (float) pitchEnvelope.valueAt(time);
				}

				// Subtracting 128 centres the unsigned byte on zero; a byte of 200 becomes 72.
				leftOut = (int) ((bytes[i] & 255) - 128);
				leftOut*=volumeGain*this.rate;
				if (c > 1) {
					rightOut = (int) ((bytes[i+1] & 255) - 128);
					rightOut*=volumeGain*this.rate;
				}
				for (j=0; j<n2; j++) {
					if (bufferIndices[j] < 0 && bufferOffsets[j] >= bytes.length) {
						bufferIndices[j]++;
						bufferOffsets[j] -= bytes.length;
					}
					if (bufferIndices[j] >= 0 && !enabled) {
						byte[] buffer = (byte[]) items.get(bufferIndices[j]);
						if (bufferOffsets[j] >= buffer.length) {
							bufferIndices[j]++;
							buffer = (byte[]) items.get(bufferIndices[j]);
							bufferOffsets[j] = 0;
						}
						a = bufferOffsets[j];
						if (mode != 2 || c == 1) {
							leftOut = (int) (leftOut + ((buffer[a] & 255) - 128) * gainPowers[j] * depth * pitchGain);
						}
						if (mode != 1 && c > 1) {
							rightOut = (int) (rightOut + ((buffer[a+1] & 255) - 128) * gainPowers[j] * depth * pitchGain);
						}
					}
					bufferOffsets[j] = bufferOffsets[j] + frameSize;
				}
				// The value is clamped to the signed byte range, then shifted back by 128 to the
				// unsigned encoding.
				a = Math.min(Math.max(leftOut, -128), 127) + 128;
				bytes[i] = (byte) (a);
				if (c > 1) {
					a = Math.min(Math.max(rightOut, -128), 127) + 128;
					bytes[i+1] = (byte) (a);
				}
			}
		}

		// Drop buffers that no echo reads any more
		while (minIndex > 0) {
			items.remove(0);
			minIndex--;
		}
	}
}
