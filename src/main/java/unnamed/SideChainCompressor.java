/*
 * Applies a gain that follows the level of one audio stream to another, working block by block on
 * raw interleaved PCM bytes, with one method for each of four sample encodings. Each call copies
 * the incoming in and out blocks into two Vector histories. A 200-frame weighted window over past
 * in samples, and a half-window delay on out, can then reach back into earlier blocks, and the
 * histories are trimmed to what the next call still needs. Per frame, the detected level is turned
 * into decibels, optionally averaged through a circular level history, and compared with threshold
 * to step gainLeft and gainRight toward unity, 1/ratio or expansionRatio at rates set by attack
 * and release. The delayed out sample is scaled by that gain and by the master gain, clamped to
 * the encoding's range and written back into out. The seven user parameters are copied and
 * persisted in one fixed order, while the detector state lives in transient fields that all four
 * processing methods share.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;

/**
 * Processing needs no separate setup call: each format method builds the weighting window on first
 * use and resizes the level history itself whenever the frame count derived from the sample rate
 * changes.
 */
public final class SideChainCompressor extends BasicTrack
     implements Track3 {

    /**
     * Starts with unity per-channel gains, empty block histories and no level arrays, so the first
     * processing call allocates the arrays and runs a warm-up before detection begins. windowReady
     * false makes that first call run initWindow.
     */
    public
    SideChainCompressor (boolean visible) {
	super("Side chained compressor", (byte) 14, visible);
	windowSize = 0;
	window = null;
	windowReady = false;
	inputHistory = new Vector(0);
	outputHistory = new Vector(0);
	gainLeft = 1.0f;
	gainRight = 1.0f;
	levelHistoryLeft = null;
	levelHistoryRight = null;
	writeIndex = 0;
	readIndex = 0;
	historyFull = false;
	levelSumLeft = 0.0f;
	levelSumRight = 0.0f;
    }

    /**
     * Copies only the seven persisted parameters after the base state; this instance keeps its own
     * histories, running gains and level sums. The cast throws ClassCastException when t is any
     * other Track3 implementation.
     */
    @Override
    public final void
    copyFrom (Track3 t) {
	super.copyFrom(t);
	SideChainCompressor c = (SideChainCompressor) t;
	ratio = c.ratio;
	expansionRatio = c.expansionRatio;
	threshold = c.threshold;
	attack = c.attack;
	release = c.release;
	gain = c.gain;
	sourceTrack = c.sourceTrack;
    }

    /**
     * Only makes the track visible through the base class; no processing state is touched.
     */
    @Override
    public final void
    init () { super.setVisible(true); }

    /**
     * Answers true whenever items holds at least one element and false when it is empty; no audio
     * state is consulted.
     */
    @Override
    public final boolean
    isSilent () {
	if (items.size() > 0)
	    return true;

	return false;
    }

    /**
     * Writes the base state first, then the seven parameters as int, int, int, float, int, float,
     * int; readObjectState must read them back in exactly this order and width. A failing base
     * write or an IOException returns false, possibly after some bytes were already written.
     */
    @Override
    public final boolean
    writeObjectState (ObjectOutputStream s) {
	if (!super.writeObjectState(s))
	    return false;

	try {
	    s.writeInt(ratio);
	    s.writeInt(expansionRatio);
	    s.writeInt(threshold);
	    s.writeFloat(attack);
	    s.writeInt(release);
	    s.writeFloat(gain);
	    s.writeInt(sourceTrack);
	    return true;
	}

	catch (IOException e) {}
	return false;
    }

    /**
     * Same seven-field layout as writeObjectState but without the base state, so it pairs only
     * with readExtra.
     */
    @Override
    public final boolean
    writeExtra (ObjectOutputStream s) {
	try {
	    s.writeInt(ratio);
	    s.writeInt(expansionRatio);
	    s.writeInt(threshold);
	    s.writeFloat(attack);
	    s.writeInt(release);
	    s.writeFloat(gain);
	    s.writeInt(sourceTrack);
	    return true;
	}

	catch (IOException e) {}
	return false;
    }

    /**
     * TempFile counterpart of writeObjectState, with the field order that readFrom expects.
     */
    @Override
    public final boolean
    writeTo (TempFile f) {
	if (!super.writeTo(f))
	    return false;

	try {
	    f.writeInt(ratio);
	    f.writeInt(expansionRatio);
	    f.writeInt(threshold);
	    f.writeFloat(attack);
	    f.writeInt(release);
	    f.writeFloat(gain);
	    f.writeInt(sourceTrack);
	    return true;
	}

	catch (IOException e) {}
	return false;
    }

    /**
     * Restores the parameters in write order. On an IOException the fields read before the failure
     * keep their new values, the rest keep their old ones, and false is returned.
     */
    @Override
    public final boolean
    readObjectState (ObjectInputStream s) {
	if (!super.readObjectState(s))
	    return false;

	try {
	    ratio = s.readInt();
	    expansionRatio = s.readInt();
	    threshold = s.readInt();
	    attack = s.readFloat();
	    release = s.readInt();
	    gain = s.readFloat();
	    sourceTrack = s.readInt();
	    return true;
	}

	catch (IOException e) {}
	return false;
    }

    /**
     * Reads the layout written by writeExtra; no base state is read, so a stream from
     * writeObjectState would be misaligned here.
     */
    @Override
    public final boolean
    readExtra (ObjectInputStream s) {
	try {
	    ratio = s.readInt();
	    expansionRatio = s.readInt();
	    threshold = s.readInt();
	    attack = s.readFloat();
	    release = s.readInt();
	    gain = s.readFloat();
	    sourceTrack = s.readInt();
	    return true;
	}

	catch (IOException e) {}
	return false;
    }

    /**
     * Like readObjectState but from a TempFile. A non-null owner is asked to update only after all
     * seven fields load, so a failed read returns false without that notification.
     */
    @Override
    public final boolean
    readFrom (TempFile f) {
	if (!super.readFrom(f))
	    return false;

	try {
	    ratio = f.readInt();
	    expansionRatio = f.readInt();
	    threshold = f.readInt();
	    attack = f.readFloat();
	    release = f.readInt();
	    gain = f.readFloat();
	    sourceTrack = f.readInt();
	}

	catch (IOException e) { return false; }
	if (owner != null)
	    owner.update();

	return true;
    }

    /**
     * Returns the dynamics to their starting state. Nulling the level arrays makes the next
     * processing call take the allocation branch, which also resets writeIndex, readIndex,
     * historyFull and both sums. The window is kept, because windowReady stays true.
     */
    @Override
    public final void
    clear () {
	super.clear();
	gainLeft = 1.0f;
	gainRight = 1.0f;
	// Emptying both histories means the next block runs the same warm-up as the very first one.
	inputHistory.setSize(0);
	outputHistory.setSize(0);
	levelHistoryLeft = null;
	levelHistoryRight = null;
    }

    // 32-bit float little-endian samples
    @Override
    public final void
    render (AudioBuffer out, AudioBuffer in,
	  AudioFormat format) {
	// Skips blocks that end before start or, when end is positive, begin after end; out is then
	// left unchanged.
	if (out.time + out.duration < start)
	    return;

	if ((end > 0.0) && (out.time > end))
	    return;

	// Processing runs only while enabled is false. With enabled true the block passes through
	// untouched and neither history is updated.
	if (enabled)
	    return;

	// Bytes per interleaved frame; for example, 2 channels of 32-bit floats give 8. Every cursor
	// below steps by this amount, and the left and right samples sit at byte offsets 0 and 4.
	int frame_size = (format.getChannels() *
	  format.getSampleSizeInBits()) / 8;

	// windowSize is 0 until initWindow runs, and every cursor offset below is derived from it.
	if (!windowReady)
	    initWindow();

	int n_channels = format.getChannels();
	int rms_window_size = 0;

	// In mode 1 the decibel level is smoothed over rmsWindow milliseconds of frames; for example,
	// 44100 Hz times 10 ms / 1000 gives 441 entries. A count of 1 is raised to 2, and a count of 0
	// turns smoothing off for this call.
	if (mode == 1) {
	    rms_window_size =
	      (int) ((format.getSampleRate() *
	      rmsWindow) / 1000.0f);

	    if (rms_window_size == 1)
		rms_window_size = 2;

	    if (rms_window_size > 0) {
		// Allocates the level arrays when they are missing, including a mono block followed by a
		// stereo one, and resets the circular cursors and both running sums with them.
		if ((levelHistoryLeft == null) ||
		  ((n_channels > 1) && (levelHistoryRight == null))) {
		    levelHistoryLeft = new float[rms_window_size];

		    if (n_channels > 1)
			levelHistoryRight = new float[rms_window_size];

		    writeIndex = 0;
		    readIndex = 0;
		    historyFull = false;
		    levelSumLeft = 0.0f;
		    levelSumRight = 0.0f;
		}

		// A new count, for instance after the sample rate changes, discards the old levels,
		// because each stored share was divided by the old count.
		if ((levelHistoryLeft.length != rms_window_size) ||
		  ((n_channels > 1) && (levelHistoryRight.length != rms_window_size))) {
		    levelHistoryLeft = new float[rms_window_size];

		    if (n_channels > 1)
			levelHistoryRight = new float[rms_window_size];

		    writeIndex = 0;
		    readIndex = 0;
		    historyFull = false;
		    levelSumLeft = 0.0f;
		    levelSumRight = 0.0f;
		}
	    }
	}

	float level_left = 0.0f, level_right = 0.0f;
	float left_in, right_in, left_out = 0.0f, right_out = 0.0f;
	// Master gain converted from decibels: 6 gives about 1.995 and the default 0 gives 1.0. It is
	// applied to every written sample after the dynamic gain.
	float gain_linear = (float) Math.pow(10.0,
	  gain / 20.0f);

	// out is overwritten in place below, so the delayed reads need this unmodified copy; the in
	// copy lets later calls read this block through the history. The newest copy is always the
	// last element of each Vector.
	byte[] in_copy = new byte[in.length];
	System.arraycopy(in.data, 0, in_copy, 0, in.length);
	inputHistory.add(in_copy);

	byte[] out_copy = new byte[out.length];
	System.arraycopy(out.data, 0, out_copy, 0, out.length);
	outputHistory.add(out_copy);

	// Puts the detector cursor windowSize frames before the start of this block, stepping back one
	// stored block per out.length bytes. Stored in blocks are therefore treated as out.length
	// bytes long. Example: windowSize 200, frame_size 8, out.length 4096 gives -1600, then offset
	// 2496 in the block before the newest. With only one block stored, the index ends at -1 and
	// detection waits.
	int input_history_index = inputHistory.size() - 1;
	int input_data_index = -windowSize * frame_size;

	while (input_data_index < 0) {
	    input_data_index += out.length;
	    input_history_index--;
	}

	byte[] input_data = null;

	if (input_history_index >= 0)
	    input_data = (byte[])
	      inputHistory.get(input_history_index);

	// Second cursor, also into inputHistory, half a window (100 frames) back. Its sample is
	// combined with the windowed sum to form the detector value.
	int output_history_index = inputHistory.size() - 1;
	int output_data_index = -(windowSize / 2) * frame_size;

	while (output_data_index < 0) {
	    output_data_index += out.length;
	    output_history_index--;
	}

	byte[] output_data = null;

	if (output_history_index >= 0)
	    output_data = (byte[])
	      inputHistory.get(output_history_index);

	// Cursor into the saved out blocks with the same 100-frame lag as the half-window input
	// cursor. The added term is always zero, leaving a delay of windowSize / 2 frames.
	int delayed_output_history_index = outputHistory.size() - 1;

	int delayed_output_data_index =
	  -((int) ((windowSize / 2) +
	  (0.0f * format.getSampleRate()) / 1000.0f)) *
	  frame_size;

	while (delayed_output_data_index < 0) {
	    delayed_output_data_index +=
	      out.length;

	    delayed_output_history_index--;
	}

	byte[] delayed_output_data = null;

	if (delayed_output_history_index >= 0)
	    delayed_output_data = (byte[])
	      outputHistory.get(delayed_output_history_index);

	// Drops blocks older than the one where the detector cursor starts. output_history_index
	// shifts too, because it indexes the same Vector. With a window shorter than a block, two
	// input blocks remain between calls.
	while (input_history_index > 0) {
	    inputHistory.remove(0);
	    input_history_index--;
	    output_history_index--;
	}

	// Likewise trims outputHistory so it starts at the block holding the delayed cursor.
	while (delayed_output_history_index > 0) {
	    outputHistory.remove(0);
	    delayed_output_history_index--;
	}

	// One pass per frame: read the detector inputs, advance all three cursors, update the gains
	// from the detected level, then write one frame back into out at out_index.
	for (int out_index = 0;
	  out_index < out.length; out_index += frame_size) {
	    // The window loop walks a private copy of the cursor, so the outer cursor moves by exactly
	    // one frame per pass.
	    int hist_input_history_index = input_history_index;
	    int hist_input_data_index = input_data_index;
	    float rms_left = 0.0f, rms_right = 0.0f;

	    // Detection runs only once both input cursors point into stored blocks; until then
	    // rms_left and rms_right stay 0.
	    if ((hist_input_history_index >= 0) &&
	      (output_history_index >= 0)) {
		for (int window_index = 0;
		  window_index < windowSize; window_index++) {
		    // On crossing a block boundary the loop moves to the next stored block, or to the live
		    // in.data when past the stored ones.
		    if (hist_input_data_index >=
		      out.length) {
			hist_input_history_index++;

			if (hist_input_history_index <
			  inputHistory.size())
			    input_data =
			      (byte[]) inputHistory.get(
			      hist_input_history_index);
			else
			    input_data = in.data;

			hist_input_data_index = 0;
		    }

		    // Weighted sum of the window's left samples; each little-endian float is rebuilt from
		    // four bytes, with the highest byte at offset 3.
		    rms_left = rms_left +
		      (Float.intBitsToFloat(((((int)
		      input_data[hist_input_data_index + 3]) &
		      0xff) << 24) + ((((int)
		      input_data[hist_input_data_index + 2]) &
		      0xff) << 16) + ((((int) input_data[hist_input_data_index + 1]) &
		      0xff) << 8) +
		      (((int) input_data[hist_input_data_index]) & 0xff)) *
		      window[window_index]);

		    // The right channel occupies bytes 4 to 7 of the frame. With more than two channels,
		    // the later samples in each frame are never read or written.
		    if (n_channels > 1)
			rms_right = rms_right +
			  (Float.intBitsToFloat(((((int)
			  input_data[hist_input_data_index + 7]) &
			  0xff) << 24) + ((((int)
			  input_data[hist_input_data_index + 6]) &
			  0xff) << 16) + ((((int) input_data[hist_input_data_index + 5]) &
			  0xff) << 8) +
			  (((int) input_data[hist_input_data_index + 4]) & 0xff)) *
			  window[window_index]);

		    hist_input_data_index += frame_size;
		}

		// Half-window-delayed left input sample, decoded the same way.
		left_in =
		  Float.intBitsToFloat(((((int)
		  output_data[output_data_index + 3]) &
		  0xff) << 24) + ((((int)
		  output_data[output_data_index + 2]) &
		  0xff) << 16) + ((((int) output_data[output_data_index + 1]) &
		  0xff) << 8) +
		  (((int) output_data[output_data_index]) & 0xff));

		left_out = left_in;

		// The detector value is the length of the pair (delayed sample, windowed sum); for
		// example, 0.3 and 0.4 give 0.5.
		rms_left = (float)
		  Math.sqrt(left_in * left_in + rms_left * rms_left);

		if (n_channels > 1) {
		    right_in =
		      Float.intBitsToFloat(((((int)
		      output_data[output_data_index + 7]) &
		      0xff) << 24) + ((((int)
		      output_data[output_data_index + 6]) &
		      0xff) << 16) + ((((int) output_data[output_data_index + 5]) &
		      0xff) << 8) +
		      (((int) output_data[output_data_index + 4]) & 0xff));

		    right_out = right_in;

		    rms_right = (float)
		      Math.sqrt(right_in * right_in + rms_right * rms_right);
		}
	    }

	    // Moves the detector start one frame on, crossing into the next block or into in.data at a
	    // block end.
	    input_data_index += frame_size;

	    if (input_data_index >= out.length) {
		input_history_index++;
		input_data_index = 0;

		if (input_history_index <
		  inputHistory.size())
		    input_data = (byte[])
		      inputHistory.get(input_history_index);
		else
		    input_data = in.data;
	    }

	    // Same advance for the half-window cursor, which also reads from inputHistory.
	    output_data_index += frame_size;

	    if (output_data_index >= out.length) {
		output_history_index++;
		output_data_index = 0;

		if (output_history_index <
		  inputHistory.size())
		    output_data = (byte[])
		      inputHistory.get(output_history_index);
		else
		    output_data = in.data;
	    }

	    // Gains change and a sample is produced only while the delayed cursor points into stored
	    // output. Before that, left_out keeps its previous value, which is 0 on the first call or
	    // after clear. So with windowSize 200 the first 100 frames are written as silence.
	    if (delayed_output_history_index >= 0) {
		// Converts the detector value to decibels relative to 1.0; for example, 0.1 gives -20.
		// Exactly zero maps to -60 instead of negative infinity.
		if (Math.abs(rms_left) > 0.0f)
		    level_left = (float) (20.0 * Math.log10(Math.abs(rms_left)));
		else
		    level_left = -60.0f;

		// Circular level history: the level is stored at writeIndex and level/N is added to the
		// running sum. Once historyFull, the entry at readIndex is taken out and the sum replaces
		// the instantaneous level. The sum then holds the latest N-1 levels divided by N: for N
		// 441 that is 440/441 of their mean, and for N 2 it is half the newest level.
		if (rms_window_size > 0) {
		    levelHistoryLeft[writeIndex] = level_left;
		    levelSumLeft +=
		      level_left /
		      rms_window_size;
		    if (historyFull) {
			levelSumLeft -=
			  (levelHistoryLeft[readIndex] /
			  rms_window_size);
			level_left = levelSumLeft;
		    }
		}

		// At or below threshold the gain relaxes toward 1. From below it gains 0.9 per release
		// period: release 50 at 44100 Hz is 2205 frames, a step of about 0.00041, so 0.1 returns
		// to 1 in 50 ms. From above it loses 9 per period. A release of 0 makes the step infinite,
		// and Math.min snaps the gain straight to 1.
		if (level_left <= threshold) {
		    if (gainLeft < 1.0f)
			gainLeft += Math.min(1.0f - gainLeft,
			  (1.0f - 0.1f) / ((release *
			  format.getSampleRate()) / 1000.0f));

		    else if (gainLeft > 1.0f)
			gainLeft -= Math.min(gainLeft - 1.0f,
			  (10.0f - 1.0f) / ((release *
			  format.getSampleRate()) / 1000.0f));
		}

		else if (ratio > 1) {
		    // Above threshold with ratio over 1, the gain falls toward the fixed floor 1/ratio
		    // within one attack period. For ratio 3 and attack 0.25 ms at 44100 Hz, the period is
		    // 11.025 frames and the step about 0.060, so unity reaches 0.333 in about 11 frames.
		    // Math.min stops exactly at the floor.
		    if (gainLeft > 1.0f / (float) ratio)
			gainLeft -= Math.min(gainLeft -
			  1.0f / (float) ratio,
			  (1.0f - 1.0f / (float) ratio) /
			  ((attack * format.getSampleRate()) / 1000.0f));
		}

		else if (expansionRatio > 1) {
		    // Expansion is reached only when ratio is 1 or less. The gain then rises toward
		    // expansionRatio within one attack period, and Math.min stops it exactly on the
		    // target.
		    if (gainLeft < expansionRatio)
			gainLeft += Math.min(-gainLeft + expansionRatio,
			  (expansionRatio - 1.0f) / ((attack *
			  format.getSampleRate()) / 1000.0f));
		}

		// The sample that gets scaled comes from the saved out block at the delayed cursor, not
		// from in.
		left_out =
		  Float.intBitsToFloat(((((int)
		  delayed_output_data[delayed_output_data_index + 3]) &
		  0xff) << 24) + ((((int)
		  delayed_output_data[delayed_output_data_index + 2]) &
		  0xff) << 16) + ((((int) delayed_output_data[delayed_output_data_index + 1]) &
		  0xff) << 8) +
		  (((int) delayed_output_data[delayed_output_data_index]) & 0xff));

		// gainLeft carries over to the next frame and into the next call.
		left_out = gainLeft * left_out;

		// The right channel repeats the level, history and gain steps with its own gain and sum
		// but with the shared writeIndex and readIndex, so those cursors must advance only after
		// both channels are done.
		if (n_channels > 1) {
		    if (Math.abs(rms_right) > 0.0f)
			level_right = (float) (20.0 * Math.log10(Math.abs(rms_right)));
		    else
			level_right = -60.0f;

		    if (rms_window_size > 0) {
			levelHistoryRight[writeIndex] = level_right;
			levelSumRight +=
			  level_right /
			  rms_window_size;
			if (historyFull) {
			    levelSumRight -=
			      (levelHistoryRight[readIndex] /
			      rms_window_size);
			    level_right = levelSumRight;
			}
		    }

		    if (level_right <= threshold) {
			if (gainRight < 1.0f)
			    gainRight += Math.min(1.0f - gainRight,
			      (1.0f - 0.1f) / ((release *
			      format.getSampleRate()) / 1000.0f));

			else if (gainRight > 1.0f)
			    gainRight -= Math.min(gainRight - 1.0f,
			      (10.0f - 1.0f) / ((release *
			      format.getSampleRate()) / 1000.0f));
		    }

		    else if (ratio > 1) {
			if (gainRight >
			  1.0f / (float) ratio)
			    gainRight -= Math.min(gainRight -
			      1.0f / (float) ratio,
			      (1.0f - 1.0f / (float) ratio) /
			      ((attack * format.getSampleRate()) / 1000.0f));
		    }

		    else if (expansionRatio > 1) {
			if (gainRight < expansionRatio)
			    gainRight += Math.min(-gainRight + expansionRatio,
			      (expansionRatio - 1.0f) / ((attack *
			      format.getSampleRate()) / 1000.0f));
		    }

		    right_out =
		      Float.intBitsToFloat(((((int)
		      delayed_output_data[
		      delayed_output_data_index + 7]) &
		      0xff) << 24) + ((((int)
		      delayed_output_data[
		      delayed_output_data_index + 6]) &
		      0xff) << 16) + ((((int)
		      delayed_output_data[
		      delayed_output_data_index + 5]) &
		      0xff) << 8) +
		      (((int) delayed_output_data[
		      delayed_output_data_index + 4]) & 0xff));

		    right_out = gainRight * right_out;
		}

		// Cursors advance once per frame. historyFull turns true when writeIndex reaches N-1, for
		// example after the second write with N 3, and from then on readIndex trails one slot
		// behind.
		if (rms_window_size > 0) {
		    if (historyFull) {
			readIndex++;

			if (readIndex == rms_window_size)
			    readIndex = 0;
		    }

		    writeIndex++;

		    if (writeIndex == rms_window_size - 1)
			historyFull = true;

		    if (writeIndex == rms_window_size)
			writeIndex = 0;
		}
	    }

	    // The delayed cursor advances every frame, warm-up included, so on a first call it reaches
	    // stored output after windowSize / 2 frames.
	    delayed_output_data_index += frame_size;

	    if (delayed_output_data_index >= out.length) {
		delayed_output_history_index++;
		delayed_output_data_index = 0;

		if (delayed_output_history_index <
		  outputHistory.size())
		    delayed_output_data =
		      (byte[]) outputHistory.get(delayed_output_history_index);
		else
		    delayed_output_data = out.data;
	    }

	    // Applies the master gain and clamps to the float full-scale range [-1, 1] before
	    // encoding.
	    left_out =
	      Math.max(Math.min(left_out * gain_linear, 1.0f),
	      -1.0f);

	    // Stores the float's IEEE bits little-endian, lowest byte first, mirroring the decoding
	    // above.
	    int left_out_i =
	      Float.floatToIntBits(left_out);
	    out.data[out_index] = (byte) left_out_i;
	    out.data[out_index + 1] = (byte)
	      (left_out_i >>> 8);
	    out.data[out_index + 2] = (byte)
	      (left_out_i >>> 16);
	    out.data[out_index + 3] = (byte)
	      (left_out_i >>> 24);

	    if (n_channels > 1) {
		right_out =
		  Math.max(Math.min(right_out * gain_linear, 1.0f),
		  -1.0f);

		int right_out_i =
		  Float.floatToIntBits(right_out);
		out.data[out_index + 4] = (byte) right_out_i;
		out.data[out_index + 5] = (byte)
		  (right_out_i >>>
		  8);
		out.data[out_index + 6] = (byte)
		  (right_out_i >>>
		  16);
		out.data[out_index + 7] = (byte)
		  (right_out_i >>>
		  24);
	    }
	}
    }

    // 24-bit signed little-endian samples
    @Override
    public final void
    mix (AudioBuffer out, AudioBuffer in,
     AudioFormat format) {
	// 24-bit version of the flow in render, with the same history handling, warm-up and gain law;
	// only decoding, clamping and encoding differ.
	if (out.time + out.duration < start)
	    return;

	if ((end > 0.0) && (out.time > end))
	    return;

	if (enabled)
	    return;

	// Stereo frames are 6 bytes: left in bytes 0 to 2, right in bytes 3 to 5.
	int frame_size = (format.getChannels() *
	  format.getSampleSizeInBits()) / 8;

	// The window, histories, gains and level sums are the same fields render uses, so switching
	// between formats carries that state over.
	if (!windowReady)
	    initWindow();

	int n_channels = format.getChannels();
	int rms_window_size = 0;

	if (mode == 1) {
	    rms_window_size =
	      (int) ((format.getSampleRate() *
	      rmsWindow) / 1000.0f);

	    if (rms_window_size == 1)
		rms_window_size = 2;

	    if (rms_window_size > 0) {
		if ((levelHistoryLeft == null) ||
		  ((n_channels > 1) && (levelHistoryRight == null))) {
		    levelHistoryLeft = new float[rms_window_size];

		    if (n_channels > 1)
			levelHistoryRight = new float[rms_window_size];

		    writeIndex = 0;
		    readIndex = 0;
		    historyFull = false;
		    levelSumLeft = 0.0f;
		    levelSumRight = 0.0f;
		}

		if ((levelHistoryLeft.length != rms_window_size) ||
		  ((n_channels > 1) && (levelHistoryRight.length != rms_window_size))) {
		    levelHistoryLeft = new float[rms_window_size];

		    if (n_channels > 1)
			levelHistoryRight = new float[rms_window_size];

		    writeIndex = 0;
		    readIndex = 0;
		    historyFull = false;
		    levelSumLeft = 0.0f;
		    levelSumRight = 0.0f;
		}
	    }
	}

	float level_left = 0.0f, level_right = 0.0f;
	float left_in, right_in, left_out = 0.0f, right_out = 0.0f;
	float gain_linear = (float) Math.pow(10.0,
	  gain / 20.0f);

	byte[] in_copy = new byte[in.length];
	System.arraycopy(in.data, 0, in_copy, 0, in.length);
	inputHistory.add(in_copy);

	byte[] out_copy = new byte[out.length];
	System.arraycopy(out.data, 0, out_copy, 0, out.length);
	outputHistory.add(out_copy);

	int input_history_index = inputHistory.size() - 1;
	int input_data_index = -windowSize * frame_size;

	while (input_data_index < 0) {
	    input_data_index += out.length;
	    input_history_index--;
	}

	byte[] input_data = null;

	if (input_history_index >= 0)
	    input_data = (byte[])
	      inputHistory.get(input_history_index);

	int output_history_index = inputHistory.size() - 1;
	int output_data_index = -(windowSize / 2) * frame_size;

	while (output_data_index < 0) {
	    output_data_index += out.length;
	    output_history_index--;
	}

	byte[] output_data = null;

	if (output_history_index >= 0)
	    output_data = (byte[])
	      inputHistory.get(output_history_index);

	int delayed_output_history_index = outputHistory.size() - 1;

	int delayed_output_data_index =
	  -((int) ((windowSize / 2) +
	  (0.0f * format.getSampleRate()) / 1000.0f)) *
	  frame_size;

	while (delayed_output_data_index < 0) {
	    delayed_output_data_index +=
	      out.length;

	    delayed_output_history_index--;
	}

	byte[] delayed_output_data = null;

	if (delayed_output_history_index >= 0)
	    delayed_output_data = (byte[])
	      outputHistory.get(delayed_output_history_index);

	while (input_history_index > 0) {
	    inputHistory.remove(0);
	    input_history_index--;
	    output_history_index--;
	}

	while (delayed_output_history_index > 0) {
	    outputHistory.remove(0);
	    delayed_output_history_index--;
	}

	for (int out_index = 0;
	  out_index < out.length; out_index += frame_size) {
	    int hist_input_history_index = input_history_index;
	    int hist_input_data_index = input_data_index;
	    float rms_left = 0.0f, rms_right = 0.0f;

	    if ((hist_input_history_index >= 0) &&
	      (output_history_index >= 0)) {
		for (int window_index = 0;
		  window_index < windowSize; window_index++) {
		    if (hist_input_data_index >=
		      out.length) {
			hist_input_history_index++;

			if (hist_input_history_index <
			  inputHistory.size())
			    input_data =
			      (byte[]) inputHistory.get(
			      hist_input_history_index);
			else
			    input_data = in.data;

			hist_input_data_index = 0;
		    }

		    // Puts the three little-endian bytes in the top 24 bits of an int and shifts right
		    // arithmetically, which sign-extends: FF FF FF gives -1, and FF FF 7F gives 8388607.
		    // Dividing by 8388607 scales to about [-1, 1], so threshold uses the same full scale
		    // as the float path.
		    rms_left = rms_left +
		      ((((((int)
		      input_data[hist_input_data_index + 2]) &
		      0xff) << 24) + ((((int)
		      input_data[hist_input_data_index + 1]) &
		      0xff) << 16) + ((((int) input_data[hist_input_data_index]) &
		      0xff) << 8)) >> 8) /
		      8.388607E6f * window[window_index];

		    if (n_channels > 1)
			rms_right = rms_right +
			  ((((((int)
			  input_data[hist_input_data_index + 5]) &
			  0xff) << 24) + ((((int)
			  input_data[hist_input_data_index + 4]) &
			  0xff) << 16) + ((((int) input_data[hist_input_data_index + 3]) &
			  0xff) << 8)) >> 8) /
			  8.388607E6f * window[window_index];

		    hist_input_data_index += frame_size;
		}

		// Half-window input sample, normalised the same way for the detector.
		left_in =
		  ((((((int)
		  output_data[output_data_index + 2]) &
		  0xff) << 24) + ((((int)
		  output_data[output_data_index + 1]) &
		  0xff) << 16) + ((((int) output_data[output_data_index]) &
		  0xff) << 8)) >> 8) /
		  8.388607E6f;

		left_out = left_in;

		rms_left = (float)
		  Math.sqrt(left_in * left_in + rms_left * rms_left);

		if (n_channels > 1) {
		    right_in =
		      ((((((int)
		      output_data[output_data_index + 5]) &
		      0xff) << 24) + ((((int)
		      output_data[output_data_index + 4]) &
		      0xff) << 16) + ((((int) output_data[output_data_index + 3]) &
		      0xff) << 8)) >> 8) /
		      8.388607E6f;

		    right_out = right_in;

		    rms_right = (float)
		      Math.sqrt(right_in * right_in + rms_right * rms_right);
		}
	    }

	    input_data_index += frame_size;

	    if (input_data_index >= out.length) {
		input_history_index++;
		input_data_index = 0;

		if (input_history_index <
		  inputHistory.size())
		    input_data = (byte[])
		      inputHistory.get(input_history_index);
		else
		    input_data = in.data;
	    }

	    output_data_index += frame_size;

	    if (output_data_index >= out.length) {
		output_history_index++;
		output_data_index = 0;

		if (output_history_index <
		  inputHistory.size())
		    output_data =
		      (byte[]) inputHistory.get(output_history_index);
		else
		    output_data = in.data;
	    }

	    if (delayed_output_history_index >= 0) {
		if (Math.abs(rms_left) > 0.0f)
		    level_left = (float) (20.0 * Math.log10(Math.abs(rms_left)));
		else
		    level_left = -60.0f;

		if (rms_window_size > 0) {
		    levelHistoryLeft[writeIndex] = level_left;
		    levelSumLeft +=
		      level_left /
		      rms_window_size;
		    if (historyFull) {
			levelSumLeft -=
			  (levelHistoryLeft[readIndex] /
			  rms_window_size);
			level_left = levelSumLeft;
		    }
		}

		if (level_left <= threshold) {
		    if (gainLeft < 1.0f)
			gainLeft += Math.min(1.0f - gainLeft,
			  (1.0f - 0.1f) / ((release *
			  format.getSampleRate()) / 1000.0f));

		    else if (gainLeft > 1.0f)
			gainLeft -= Math.min(gainLeft - 1.0f,
			  (10.0f - 1.0f) / ((release *
			  format.getSampleRate()) / 1000.0f));
		}

		else if (ratio > 1) {
		    if (gainLeft > 1.0f / (float) ratio)
			gainLeft -= Math.min(gainLeft -
			  1.0f / (float) ratio,
			  (1.0f - 1.0f / (float) ratio) /
			  ((attack * format.getSampleRate()) / 1000.0f));
		}

		else if (expansionRatio > 1) {
		    if (gainLeft < expansionRatio)
			gainLeft += Math.min(-gainLeft + expansionRatio,
			  (expansionRatio - 1.0f) / ((attack *
			  format.getSampleRate()) / 1000.0f));
		}

		// The sample to scale stays in raw 24-bit integer units, so the clamp below uses integer
		// limits.
		left_out =
		  (((((int)
		  delayed_output_data[delayed_output_data_index + 2]) &
		  0xff) << 24) + ((((int) delayed_output_data[
		  delayed_output_data_index + 1]) &
		  0xff) << 16) + ((((int) delayed_output_data[
		  delayed_output_data_index]) &
		  0xff) << 8)) >>
		  8;

		// With ratio 3 fully applied, a full-scale 8388607 becomes about 2796202.
		left_out = gainLeft * left_out;

		if (n_channels > 1) {
		    if (Math.abs(rms_right) > 0.0f)
			level_right = (float) (20.0 * Math.log10(Math.abs(rms_right)));
		    else
			level_right = -60.0f;

		    if (rms_window_size > 0) {
			levelHistoryRight[writeIndex] = level_right;
			levelSumRight +=
			  level_right /
			  rms_window_size;
			if (historyFull) {
			    levelSumRight -=
			      (levelHistoryRight[readIndex] /
			      rms_window_size);
			    level_right = levelSumRight;
			}
		    }

		    if (level_right <= threshold) {
			if (gainRight < 1.0f)
			    gainRight += Math.min(1.0f - gainRight,
			      (1.0f - 0.1f) / ((release *
			      format.getSampleRate()) / 1000.0f));

			else if (gainRight > 1.0f)
			    gainRight -= Math.min(gainRight - 1.0f,
			      (10.0f - 1.0f) / ((release *
			      format.getSampleRate()) / 1000.0f));
		    }

		    else if (ratio > 1) {
			if (gainRight >
			  1.0f / (float) ratio)
			    gainRight -= Math.min(gainRight -
			      1.0f / (float) ratio,
			      (1.0f - 1.0f / (float) ratio) /
			      ((attack * format.getSampleRate()) / 1000.0f));
		    }

		    else if (expansionRatio > 1) {
			if (gainRight < expansionRatio)
			    gainRight += Math.min(-gainRight + expansionRatio,
			      (expansionRatio - 1.0f) / ((attack *
			      format.getSampleRate()) / 1000.0f));
		    }

		    right_out =
		      (((((int)
		      delayed_output_data[
		      delayed_output_data_index + 5]) &
		      0xff) << 24) + ((((int)
		      delayed_output_data[
		      delayed_output_data_index + 4]) &
		      0xff) << 16) + ((((int) delayed_output_data[
		      delayed_output_data_index + 3]) &
		      0xff) << 8)) >>
		      8;

		    right_out = gainRight * right_out;
		}

		if (rms_window_size > 0) {
		    if (historyFull) {
			readIndex++;

			if (readIndex == rms_window_size)
			    readIndex = 0;
		    }

		    writeIndex++;

		    if (writeIndex == rms_window_size - 1)
			historyFull = true;

		    if (writeIndex == rms_window_size)
			writeIndex = 0;
		}
	    }

	    delayed_output_data_index += frame_size;

	    if (delayed_output_data_index >= out.length) {
		delayed_output_history_index++;
		delayed_output_data_index = 0;

		if (delayed_output_history_index <
		  outputHistory.size())
		    delayed_output_data =
		      (byte[]) outputHistory.get(delayed_output_history_index);
		else
		    delayed_output_data = out.data;
	    }

	    // Clamps to plus or minus 8388607 and writes the low three bytes of the truncated integer,
	    // little-endian.
	    left_out =
	      Math.max(Math.min(left_out * gain_linear, 8.388607E6f),
	      -8.388607E6f);

	    out.data[out_index] = (byte) ((int) left_out);
	    out.data[out_index + 1] = (byte)
	      (((int) left_out) >>> 8);
	    out.data[out_index + 2] = (byte)
	      (((int) left_out) >>> 16);

	    if (n_channels > 1) {
		right_out =
		  Math.max(Math.min(right_out * gain_linear, 8.388607E6f),
		  -8.388607E6f);

		// The right sample fills bytes 3 to 5 of the frame.
		out.data[out_index + 3] = (byte) ((int) right_out);
		out.data[out_index + 4] = (byte)
		  (((int) right_out) >>>
		  8);
		out.data[out_index + 5] = (byte)
		  (((int) right_out) >>>
		  16);
	    }
	}
    }

    // 16-bit signed little-endian samples
    @Override
    public final void
    process (AudioBuffer out, AudioBuffer in,
     AudioFormat format) {
	// 16-bit version of the same flow; each channel takes 2 bytes, so stereo frames are 4 bytes.
	if (out.time + out.duration < start)
	    return;

	if ((end > 0.0) && (out.time > end))
	    return;

	if (enabled)
	    return;

	int frame_size = (format.getChannels() *
	  format.getSampleSizeInBits()) / 8;

	if (!windowReady)
	    initWindow();

	int n_channels = format.getChannels();
	int rms_window_size = 0;

	if (mode == 1) {
	    rms_window_size =
	      (int) ((format.getSampleRate() *
	      rmsWindow) / 1000.0f);

	    if (rms_window_size == 1)
		rms_window_size = 2;

	    if (rms_window_size > 0) {
		if ((levelHistoryLeft == null) ||
		  ((n_channels > 1) && (levelHistoryRight == null))) {
		    levelHistoryLeft = new float[rms_window_size];

		    if (n_channels > 1)
			levelHistoryRight = new float[rms_window_size];

		    writeIndex = 0;
		    readIndex = 0;
		    historyFull = false;
		    levelSumLeft = 0.0f;
		    levelSumRight = 0.0f;
		}

		if ((levelHistoryLeft.length != rms_window_size) ||
		  ((n_channels > 1) && (levelHistoryRight.length != rms_window_size))) {
		    levelHistoryLeft = new float[rms_window_size];

		    if (n_channels > 1)
			levelHistoryRight = new float[rms_window_size];

		    writeIndex = 0;
		    readIndex = 0;
		    historyFull = false;
		    levelSumLeft = 0.0f;
		    levelSumRight = 0.0f;
		}
	    }
	}

	float level_left = 0.0f, level_right = 0.0f;
	float left_in, right_in, left_out = 0.0f, right_out = 0.0f;
	float gain_linear = (float) Math.pow(10.0,
	  gain / 20.0f);

	byte[] in_copy = new byte[in.length];
	System.arraycopy(in.data, 0, in_copy, 0, in.length);
	inputHistory.add(in_copy);

	byte[] out_copy = new byte[out.length];
	System.arraycopy(out.data, 0, out_copy, 0, out.length);
	outputHistory.add(out_copy);

	int input_history_index = inputHistory.size() - 1;
	int input_data_index = -windowSize * frame_size;

	while (input_data_index < 0) {
	    input_data_index += out.length;
	    input_history_index--;
	}

	byte[] input_data = null;

	if (input_history_index >= 0)
	    input_data = (byte[])
	      inputHistory.get(input_history_index);

	int output_history_index = inputHistory.size() - 1;
	int output_data_index = -(windowSize / 2) * frame_size;

	while (output_data_index < 0) {
	    output_data_index += out.length;
	    output_history_index--;
	}

	byte[] output_data = null;

	if (output_history_index >= 0)
	    output_data = (byte[])
	      inputHistory.get(output_history_index);

	int delayed_output_history_index = outputHistory.size() - 1;

	int delayed_output_data_index =
	  -((int) ((windowSize / 2) +
	  (0.0f * format.getSampleRate()) / 1000.0f)) *
	  frame_size;

	while (delayed_output_data_index < 0) {
	    delayed_output_data_index +=
	      out.length;

	    delayed_output_history_index--;
	}

	byte[] delayed_output_data = null;

	if (delayed_output_history_index >= 0)
	    delayed_output_data = (byte[])
	      outputHistory.get(delayed_output_history_index);

	while (input_history_index > 0) {
	    inputHistory.remove(0);
	    input_history_index--;
	    output_history_index--;
	}

	while (delayed_output_history_index > 0) {
	    outputHistory.remove(0);
	    delayed_output_history_index--;
	}

	for (int out_index = 0;
	  out_index < out.length; out_index += frame_size) {
	    int hist_input_history_index = input_history_index;
	    int hist_input_data_index = input_data_index;
	    float rms_left = 0.0f, rms_right = 0.0f;

	    if ((hist_input_history_index >= 0) &&
	      (output_history_index >= 0)) {
		for (int window_index = 0;
		  window_index < windowSize; window_index++) {
		    if (hist_input_data_index >=
		      out.length) {
			hist_input_history_index++;

			if (hist_input_history_index <
			  inputHistory.size())
			    input_data =
			      (byte[]) inputHistory.get(
			      hist_input_history_index);
			else
			    input_data = in.data;

			hist_input_data_index = 0;
		    }

		    // The short cast sign-extends the little-endian pair; for example, 00 80 gives -32768.
		    // Dividing by 32767 normalises, so 3277 becomes about 0.1, or -20 dB.
		    rms_left = rms_left +
		      (short) (((((int)
		      input_data[hist_input_data_index + 1]) &
		      0xff) << 8) + (((int)
		      input_data[hist_input_data_index]) &
		      0xff)) /
		      32767.0f * window[window_index];

		    if (n_channels > 1)
			rms_right = rms_right +
			  (short) (((((int)
			  input_data[hist_input_data_index + 3]) &
			  0xff) << 8) + (((int)
			  input_data[hist_input_data_index + 2]) &
			  0xff)) /
			  32767.0f * window[window_index];

		    hist_input_data_index += frame_size;
		}

		// Half-window input sample, normalised like the window samples.
		left_in =
		  (short) (((((int)
		  output_data[output_data_index + 1]) &
		  0xff) << 8) + (((int) output_data[output_data_index]) &
		  0xff)) /
		  32767.0f;

		left_out = left_in;

		rms_left = (float)
		  Math.sqrt(left_in * left_in + rms_left * rms_left);

		if (n_channels > 1) {
		    right_in =
		      (short) (((((int)
		      output_data[output_data_index + 3]) &
		      0xff) << 8) + (((int)
		      output_data[output_data_index + 2]) &
		      0xff)) /
		      32767.0f;

		    right_out = right_in;

		    rms_right = (float)
		      Math.sqrt(right_in * right_in + rms_right * rms_right);
		}
	    }

	    input_data_index += frame_size;

	    if (input_data_index >= out.length) {
		input_history_index++;
		input_data_index = 0;

		if (input_history_index <
		  inputHistory.size())
		    input_data = (byte[])
		      inputHistory.get(input_history_index);
		else
		    input_data = in.data;
	    }

	    output_data_index += frame_size;

	    if (output_data_index >= out.length) {
		output_history_index++;
		output_data_index = 0;

		if (output_history_index <
		  inputHistory.size())
		    output_data =
		      (byte[]) inputHistory.get(output_history_index);
		else
		    output_data = in.data;
	    }

	    if (delayed_output_history_index >= 0) {
		if (Math.abs(rms_left) > 0.0f)
		    level_left = (float) (20.0 * Math.log10(Math.abs(rms_left)));
		else
		    level_left = -60.0f;

		if (rms_window_size > 0) {
		    levelHistoryLeft[writeIndex] = level_left;
		    levelSumLeft +=
		      level_left /
		      rms_window_size;
		    if (historyFull) {
			levelSumLeft -=
			  (levelHistoryLeft[readIndex] /
			  rms_window_size);
			level_left = levelSumLeft;
		    }
		}

		if (level_left <= threshold) {
		    if (gainLeft < 1.0f)
			gainLeft += Math.min(1.0f - gainLeft,
			  (1.0f - 0.1f) / ((release *
			  format.getSampleRate()) / 1000.0f));

		    else if (gainLeft > 1.0f)
			gainLeft -= Math.min(gainLeft - 1.0f,
			  (10.0f - 1.0f) / ((release *
			  format.getSampleRate()) / 1000.0f));
		}

		else if (ratio > 1) {
		    if (gainLeft > 1.0f / (float) ratio)
			gainLeft -= Math.min(gainLeft -
			  1.0f / (float) ratio,
			  (1.0f - 1.0f / (float) ratio) /
			  ((attack * format.getSampleRate()) / 1000.0f));
		}

		else if (expansionRatio > 1) {
		    if (gainLeft < expansionRatio)
			gainLeft += Math.min(-gainLeft + expansionRatio,
			  (expansionRatio - 1.0f) / ((attack *
			  format.getSampleRate()) / 1000.0f));
		}

		// Read in raw short units, so the gain and the clamp below work in that range.
		left_out =
		  (short) (((((int)
		  delayed_output_data[delayed_output_data_index + 1]) &
		  0xff) << 8) + (((int) delayed_output_data[
		  delayed_output_data_index]) &
		  0xff));

		// For example, 20000 at gain 0.5 becomes 10000.
		left_out = gainLeft * left_out;

		if (n_channels > 1) {
		    if (Math.abs(rms_right) > 0.0f)
			level_right = (float) (20.0 * Math.log10(Math.abs(rms_right)));
		    else
			level_right = -60.0f;

		    if (rms_window_size > 0) {
			levelHistoryRight[writeIndex] = level_right;
			levelSumRight +=
			  level_right /
			  rms_window_size;
			if (historyFull) {
			    levelSumRight -=
			      (levelHistoryRight[readIndex] /
			      rms_window_size);
			    level_right = levelSumRight;
			}
		    }

		    if (level_right <= threshold) {
			if (gainRight < 1.0f)
			    gainRight += Math.min(1.0f - gainRight,
			      (1.0f - 0.1f) / ((release *
			      format.getSampleRate()) / 1000.0f));

			else if (gainRight > 1.0f)
			    gainRight -= Math.min(gainRight - 1.0f,
			      (10.0f - 1.0f) / ((release *
			      format.getSampleRate()) / 1000.0f));
		    }

		    else if (ratio > 1) {
			if (gainRight >
			  1.0f / (float) ratio)
			    gainRight -= Math.min(gainRight -
			      1.0f / (float) ratio,
			      (1.0f - 1.0f / (float) ratio) /
			      ((attack * format.getSampleRate()) / 1000.0f));
		    }

		    else if (expansionRatio > 1) {
			if (gainRight < expansionRatio)
			    gainRight += Math.min(-gainRight + expansionRatio,
			      (expansionRatio - 1.0f) / ((attack *
			      format.getSampleRate()) / 1000.0f));
		    }

		    right_out =
		      (short) (((((int)
		      delayed_output_data[
		      delayed_output_data_index + 3]) &
		      0xff) << 8) + (((int)
		      delayed_output_data[
		      delayed_output_data_index + 2]) &
		      0xff));

		    right_out = gainRight * right_out;
		}

		if (rms_window_size > 0) {
		    if (historyFull) {
			readIndex++;

			if (readIndex == rms_window_size)
			    readIndex = 0;
		    }

		    writeIndex++;

		    if (writeIndex == rms_window_size - 1)
			historyFull = true;

		    if (writeIndex == rms_window_size)
			writeIndex = 0;
		}
	    }

	    delayed_output_data_index += frame_size;

	    if (delayed_output_data_index >= out.length) {
		delayed_output_history_index++;
		delayed_output_data_index = 0;

		if (delayed_output_history_index <
		  outputHistory.size())
		    delayed_output_data =
		      (byte[]) outputHistory.get(delayed_output_history_index);
		else
		    delayed_output_data = out.data;
	    }

	    // Clamps to the full short range and writes the low byte, then the high byte, of the
	    // truncated value; for example, 1000.6 writes E8 03.
	    left_out =
	      Math.max(Math.min(left_out * gain_linear, 32767.0f),
	      -32768.0f);

	    out.data[out_index] = (byte) ((int) left_out);
	    out.data[out_index + 1] = (byte)
	      (((int) left_out) >>> 8);

	    if (n_channels > 1) {
		right_out =
		  Math.max(Math.min(right_out * gain_linear, 32767.0f),
		  -32768.0f);

		// The right sample fills bytes 2 and 3 of the frame.
		out.data[out_index + 2] = (byte) ((int) right_out);
		out.data[out_index + 3] = (byte)
		  (((int) right_out) >>>
		  8);
	    }
	}
    }

    // 8-bit unsigned samples
    @Override
    public final void
    prepare (AudioBuffer out, AudioBuffer in,
     AudioFormat format) {
	// 8-bit unsigned version of the same flow; each channel takes one byte.
	if (out.time + out.duration < start)
	    return;

	if ((end > 0.0) && (out.time > end))
	    return;

	if (enabled)
	    return;

	int frame_size = (format.getChannels() *
	  format.getSampleSizeInBits()) / 8;

	if (!windowReady)
	    initWindow();

	int n_channels = format.getChannels();
	int rms_window_size = 0;

	if (mode == 1) {
	    rms_window_size =
	      (int) ((format.getSampleRate() *
	      rmsWindow) / 1000.0f);

	    if (rms_window_size == 1)
		rms_window_size = 2;

	    if (rms_window_size > 0) {
		if ((levelHistoryLeft == null) ||
		  ((n_channels > 1) && (levelHistoryRight == null))) {
		    levelHistoryLeft = new float[rms_window_size];

		    if (n_channels > 1)
			levelHistoryRight = new float[rms_window_size];

		    writeIndex = 0;
		    readIndex = 0;
		    historyFull = false;
		    levelSumLeft = 0.0f;
		    levelSumRight = 0.0f;
		}

		if ((levelHistoryLeft.length != rms_window_size) ||
		  ((n_channels > 1) && (levelHistoryRight.length != rms_window_size))) {
		    levelHistoryLeft = new float[rms_window_size];

		    if (n_channels > 1)
			levelHistoryRight = new float[rms_window_size];

		    writeIndex = 0;
		    readIndex = 0;
		    historyFull = false;
		    levelSumLeft = 0.0f;
		    levelSumRight = 0.0f;
		}
	    }
	}

	float level_left = 0.0f, level_right = 0.0f;
	float left_in, right_in, left_out = 0.0f, right_out = 0.0f;
	float gain_linear = (float) Math.pow(10.0,
	  gain / 20.0f);

	byte[] in_copy = new byte[in.length];
	System.arraycopy(in.data, 0, in_copy, 0, in.length);
	inputHistory.add(in_copy);

	byte[] out_copy = new byte[out.length];
	System.arraycopy(out.data, 0, out_copy, 0, out.length);
	outputHistory.add(out_copy);

	int input_history_index = inputHistory.size() - 1;
	int input_data_index = -windowSize * frame_size;

	while (input_data_index < 0) {
	    input_data_index += out.length;
	    input_history_index--;
	}

	byte[] input_data = null;

	if (input_history_index >= 0)
	    input_data = (byte[])
	      inputHistory.get(input_history_index);

	int output_history_index = inputHistory.size() - 1;
	int output_data_index = -(windowSize / 2) * frame_size;

	while (output_data_index < 0) {
	    output_data_index += out.length;
	    output_history_index--;
	}

	byte[] output_data = null;

	if (output_history_index >= 0)
	    output_data = (byte[])
	      inputHistory.get(output_history_index);

	int delayed_output_history_index = outputHistory.size() - 1;

	int delayed_output_data_index =
	  -((int) ((windowSize / 2) +
	  (0.0f * format.getSampleRate()) / 1000.0f)) *
	  frame_size;

	while (delayed_output_data_index < 0) {
	    delayed_output_data_index +=
	      out.length;

	    delayed_output_history_index--;
	}

	byte[] delayed_output_data = null;

	if (delayed_output_history_index >= 0)
	    delayed_output_data = (byte[])
	      outputHistory.get(delayed_output_history_index);

	while (input_history_index > 0) {
	    inputHistory.remove(0);
	    input_history_index--;
	    output_history_index--;
	}

	while (delayed_output_history_index > 0) {
	    outputHistory.remove(0);
	    delayed_output_history_index--;
	}

	for (int out_index = 0;
	  out_index < out.length; out_index += frame_size) {
	    int hist_input_history_index = input_history_index;
	    int hist_input_data_index = input_data_index;
	    float rms_left = 0.0f, rms_right = 0.0f;

	    if ((hist_input_history_index >= 0) &&
	      (output_history_index >= 0)) {
		for (int window_index = 0;
		  window_index < windowSize; window_index++) {
		    if (hist_input_data_index >=
		      out.length) {
			hist_input_history_index++;

			if (hist_input_history_index <
			  inputHistory.size())
			    input_data =
			      (byte[]) inputHistory.get(
			      hist_input_history_index);
			else
			    input_data = in.data;

			hist_input_data_index = 0;
		    }

		    // Unsigned bytes are centred by subtracting 128 and scaled by 127, so 0x80 decodes to
		    // 0, 0xFF to 1.0 and 0x00 to about -1.008.
		    rms_left = rms_left +
		      ((((int)
		      input_data[hist_input_data_index]) &
		      0xff) - 128) /
		      127.0f * window[window_index];

		    if (n_channels > 1)
			rms_right = rms_right +
			  ((((int)
			  input_data[hist_input_data_index + 1]) &
			  0xff) - 128) /
			  127.0f * window[window_index];

		    hist_input_data_index += frame_size;
		}

		// Half-window input sample, centred and scaled like the window samples.
		left_in =
		  ((((int)
		  output_data[output_data_index]) &
		  0xff) - 128) /
		  127.0f;

		left_out = left_in;

		rms_left = (float)
		  Math.sqrt(left_in * left_in + rms_left * rms_left);

		if (n_channels > 1) {
		    right_in =
		      ((((int)
		      output_data[output_data_index + 1]) &
		      0xff) - 128) /
		      127.0f;

		    right_out = right_in;

		    rms_right = (float)
		      Math.sqrt(right_in * right_in + rms_right * rms_right);
		}
	    }

	    input_data_index += frame_size;

	    if (input_data_index >= out.length) {
		input_history_index++;
		input_data_index = 0;

		if (input_history_index <
		  inputHistory.size())
		    input_data = (byte[])
		      inputHistory.get(input_history_index);
		else
		    input_data = in.data;
	    }

	    output_data_index += frame_size;

	    if (output_data_index >= out.length) {
		output_history_index++;
		output_data_index = 0;

		if (output_history_index <
		  inputHistory.size())
		    output_data =
		      (byte[]) inputHistory.get(output_history_index);
		else
		    output_data = in.data;
	    }

	    if (delayed_output_history_index >= 0) {
		if (Math.abs(rms_left) > 0.0f)
		    level_left = (float) (20.0 * Math.log10(Math.abs(rms_left)));
		else
		    level_left = -60.0f;

		if (rms_window_size > 0) {
		    levelHistoryLeft[writeIndex] = level_left;
		    levelSumLeft +=
		      level_left /
		      rms_window_size;
		    if (historyFull) {
			levelSumLeft -=
			  (levelHistoryLeft[readIndex] /
			  rms_window_size);
			level_left = levelSumLeft;
		    }
		}

		if (level_left <= threshold) {
		    if (gainLeft < 1.0f)
			gainLeft += Math.min(1.0f - gainLeft,
			  (1.0f - 0.1f) / ((release *
			  format.getSampleRate()) / 1000.0f));

		    else if (gainLeft > 1.0f)
			gainLeft -= Math.min(gainLeft - 1.0f,
			  (10.0f - 1.0f) / ((release *
			  format.getSampleRate()) / 1000.0f));
		}

		else if (ratio > 1) {
		    if (gainLeft > 1.0f / (float) ratio)
			gainLeft -= Math.min(gainLeft -
			  1.0f / (float) ratio,
			  (1.0f - 1.0f / (float) ratio) /
			  ((attack * format.getSampleRate()) / 1000.0f));
		}

		else if (expansionRatio > 1) {
		    if (gainLeft < expansionRatio)
			gainLeft += Math.min(-gainLeft + expansionRatio,
			  (expansionRatio - 1.0f) / ((attack *
			  format.getSampleRate()) / 1000.0f));
		}

		// Centred but unscaled, in the range -128 to 127, matching the clamp below.
		left_out =
		  (((int)
		  delayed_output_data[delayed_output_data_index]) &
		  0xff) - 128;

		// The gain widens or narrows the swing around the midpoint 128.
		left_out = gainLeft * left_out;

		if (n_channels > 1) {
		    if (Math.abs(rms_right) > 0.0f)
			level_right = (float) (20.0 * Math.log10(Math.abs(rms_right)));
		    else
			level_right = -60.0f;

		    if (rms_window_size > 0) {
			levelHistoryRight[writeIndex] = level_right;
			levelSumRight +=
			  level_right /
			  rms_window_size;
			if (historyFull) {
			    levelSumRight -=
			      (levelHistoryRight[readIndex] /
			      rms_window_size);
			    level_right = levelSumRight;
			}
		    }

		    if (level_right <= threshold) {
			if (gainRight < 1.0f)
			    gainRight += Math.min(1.0f - gainRight,
			      (1.0f - 0.1f) / ((release *
			      format.getSampleRate()) / 1000.0f));

			else if (gainRight > 1.0f)
			    gainRight -= Math.min(gainRight - 1.0f,
			      (10.0f - 1.0f) / ((release *
			      format.getSampleRate()) / 1000.0f));
		    }

		    else if (ratio > 1) {
			if (gainRight >
			  1.0f / (float) ratio)
			    gainRight -= Math.min(gainRight -
			      1.0f / (float) ratio,
			      (1.0f - 1.0f / (float) ratio) /
			      ((attack * format.getSampleRate()) / 1000.0f));
		    }

		    else if (expansionRatio > 1) {
			if (gainRight < expansionRatio)
			    gainRight += Math.min(-gainRight + expansionRatio,
			      (expansionRatio - 1.0f) / ((attack *
			      format.getSampleRate()) / 1000.0f));
		    }

		    right_out =
		      (((int)
		      delayed_output_data[
		      delayed_output_data_index + 1]) &
		      0xff) - 128;

		    right_out = gainRight * right_out;
		}

		if (rms_window_size > 0) {
		    if (historyFull) {
			readIndex++;

			if (readIndex == rms_window_size)
			    readIndex = 0;
		    }

		    writeIndex++;

		    if (writeIndex == rms_window_size - 1)
			historyFull = true;

		    if (writeIndex == rms_window_size)
			writeIndex = 0;
		}
	    }

	    delayed_output_data_index += frame_size;

	    if (delayed_output_data_index >= out.length) {
		delayed_output_history_index++;
		delayed_output_data_index = 0;

		if (delayed_output_history_index <
		  outputHistory.size())
		    delayed_output_data =
		      (byte[]) outputHistory.get(delayed_output_history_index);
		else
		    delayed_output_data = out.data;
	    }

	    // Clamps to [-128, 127] and adds 128 back; for example, a centred -40.7 becomes 87.3 and
	    // is stored as 87.
	    left_out =
	      Math.max(Math.min(left_out * gain_linear, 127.0f),
	      -128.0f);

	    out.data[out_index] = (byte) (left_out + 128.0f);

	    if (n_channels > 1) {
		right_out =
		  Math.max(Math.min(right_out * gain_linear, 127.0f),
		  -128.0f);

		out.data[out_index + 1] = (byte)
		  (right_out + 128.0f);
	    }
	}
    }

    /**
     * When sourceTrack equals i it is incremented, so 4 with i 4 becomes 5; other values are left
     * alone.
     */
    public final void
    trackMovedDown (int i) {
	if (sourceTrack == i)
	    sourceTrack++;

    }

    /**
     * Mirror of trackMovedDown: when sourceTrack equals i it is decremented, so 4 becomes 3.
     */
    public final void
    trackMovedUp (int i) {
	if (sourceTrack == i)
	    sourceTrack--;

    }

    /**
     * Fixes the window at 200 frames and reallocates the array only when it is missing or of
     * another length. It then fills the weights through BeatSettings.fillHalfBand and sets
     * windowReady so later calls skip this. The history cursors depend on windowSize, so this must
     * run before they are computed.
     */
    private void
    initWindow () {
	windowSize = 200;

	if (window == null)
	    window = new float[windowSize];

	if (window.length != windowSize)
	    window = new float[windowSize];

	BeatSettings.fillHalfBand(window);
	windowReady = true;
    }

    /**
     * Compression ratio. Above 1, the gain target above threshold is 1/ratio, so 3 gives 0.333; at
     * 1 or less the above-threshold case falls to expansionRatio.
     */
    int ratio = 3;
    /**
     * Detector window length in frames; 0 until initWindow sets it to 200.
     */
    transient private int windowSize;
    transient private float[] window;
    transient private boolean windowReady;
    /**
     * Copies of recent in blocks, oldest first, read by both the windowed sum and the half-window
     * cursor.
     */
    transient private Vector inputHistory;
    /**
     * Copies of recent out blocks taken before processing; the delayed samples that get scaled
     * come from here.
     */
    transient private Vector outputHistory;
    /**
     * Current dynamic gain per channel, carried across frames and calls; 1 leaves samples
     * unchanged.
     */
    transient private float gainLeft;
    transient private float gainRight;
    /**
     * Circular buffers of recent decibel levels, with rms_window_size entries in mode 1.
     */
    transient private float[] levelHistoryLeft;
    transient private float[] levelHistoryRight;
    /**
     * Running sums of level/N over the circular histories.
     */
    transient private float levelSumLeft;
    transient private float levelSumRight;
    /**
     * Write and read slots shared by both level histories.
     */
    transient private int writeIndex;
    transient private int readIndex;
    /**
     * Set once writeIndex reaches N-1; from then on the running sum replaces the instantaneous
     * level.
     */
    transient private boolean historyFull;
    /**
     * Value 1 turns on level smoothing; any other value uses the instantaneous level.
     */
    transient private int mode = 1;
    /**
     * Smoothing length in milliseconds, converted to frames on each call with the current sample
     * rate.
     */
    transient private float rmsWindow = 10.0f;
    transient private float reserved = 0.0f;
    /**
     * Gain target above threshold when ratio is 1 or less. The default 1 has no effect, because
     * only values above 1 act.
     */
    int expansionRatio = 1;
    /**
     * Decibel level, relative to full scale 1.0, that separates release from attack behaviour.
     */
    int threshold = -30;
    /**
     * Milliseconds to move the gain across its whole attack span; 0 makes the change instant.
     */
    float attack = 0.25f;
    /**
     * Milliseconds for one release span: from 0.1 up to 1, or from 10 down to 1.
     */
    int release = 50;
    /**
     * Master gain in decibels, applied after the dynamic gain.
     */
    float gain = 0.0f;
    /**
     * Integer shifted by trackMovedDown and trackMovedUp and persisted last among the parameters.
     */
    public int sourceTrack = 0;
}
