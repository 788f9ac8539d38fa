/*
 * Implements a three-band dynamics processor that rewrites each audio buffer in place, one block
 * per call. Each call stores a byte copy of the block, splits earlier input into low, mid and high
 * bands with FIR kernels, and queues the band blocks. For every frame it measures each band's
 * level over a weighted 200-frame span and converts it to decibels, optionally smoothing it with a
 * moving average. It then finds the highest threshold point the level exceeds and steps a
 * per-band, per-channel gain envelope toward that segment's target at the attack or release rate.
 * The delayed band samples, scaled by their envelopes and output gains, are summed, clipped and
 * written back; render, mix, process and prepare run this pipeline for 32-bit float, 24-bit,
 * 16-bit and 8-bit unsigned samples and build the filters lazily on first use.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;

public final class Compressor extends BasicTrack implements Track3 {
	/**
	 * Per band, up to 20 point thresholds in dB. Only the first pointCounts[band] are live, and
	 * addPoint keeps them ascending so the processing loops can scan from the top down and stop at
	 * the first threshold the level exceeds.
	 */
	private float[][] thresholds = new float[3][20];
	/**
	 * Per-point ratio, read for the segment above a crossed threshold (index point + 1); a value
	 * above 1 pulls the envelope down toward 1 / ratio, so 4 targets a gain of 0.25.
	 */
	private float[][] ratios = new float[3][20];
	/**
	 * Per-point slope, consulted only when the segment's ratio is not above 1: above 1 raises the
	 * envelope toward the slope value, exactly 1 relaxes it back toward unity, and below 1 leaves
	 * it where it is.
	 */
	private float[][] slopes = new float[3][20];
	/**
	 * Per-point flag that addPoint, removePoint and setThreshold move along with its point, saved
	 * with the other settings.
	 */
	private boolean[][] pointActive = new boolean[3][20];
	/**
	 * Number of live points per band; the constructor starts each band at 2, and readObjectState
	 * and readExtra restore two default points when a stream holds fewer.
	 */
	private int[] pointCounts = new int[3];
	/**
	 * Attack time per band in milliseconds; times the sample rate over 1000 it gives the frames an
	 * envelope needs for a full step, so 0.25 ms at 44100 Hz is about 11 frames.
	 */
	private float[] attacks = new float[3];
	/**
	 * Release time per band in milliseconds, converted to frames the same way; 50 ms at 44100 Hz
	 * is 2205 frames.
	 */
	private float[] releases = new float[3];
	/**
	 * Output gain per band in dB, turned into the linear factor 10^(gain/20) in outputScales on
	 * every block, so -6 dB multiplies the band by about 0.501.
	 */
	private float[] gains = new float[3];
	/**
	 * Copied by copyFrom and stored as the last value of every serialized layout.
	 */
	boolean linked;
	
	/**
	 * Per-band averaging switch; only mode 1 recomputes the band's level window length, other
	 * values leave its previous windowLengths entry in place.
	 */
	private transient int[] windowModes = new int[3];
	/**
	 * Length of the level moving average per band in milliseconds; 10 ms at 44100 Hz becomes 441
	 * frames.
	 */
	private transient float[] windowMs = new float[3];
	/**
	 * Per-band input gain in dB, applied both to the measured level and to the band sample before
	 * the envelope.
	 */
	private transient float[] inputGains = new float[3];
	private transient boolean ready;
	private transient float[] dryWets = new float[3];
	/**
	 * Extra output delay per band in milliseconds, added to the half-window delay when the band's
	 * read cursor is placed.
	 */
	private transient float[] delays = new float[3];
	/**
	 * Filter length in frames, kept odd by prepareFilters; it is also how far back in items the
	 * band split starts reading.
	 */
	private transient int tapCount;
	/**
	 * FIR coefficients for the three bands, each tapCount long, rebuilt whenever tapCount no
	 * longer matches their length.
	 */
	private transient float[] lowKernel, midKernel, highKernel;
	/**
	 * Length in frames of the level window; the band output and the centre sample are read half of
	 * it behind the newest frame, so the weighted span surrounds them.
	 */
	private transient int delaySamples;
	/**
	 * Weights applied to the delaySamples band values summed for each level reading.
	 */
	private transient float[] window;
	/**
	 * Cleared by clear so the next block rebuilds kernels and window against its own format.
	 */
	private transient boolean filtersReady;
	/**
	 * Left-channel gain per band: 1.0 is unity, below 1 compresses and above 1 boosts. It persists
	 * between blocks so attack and release carry across buffer boundaries.
	 */
	private transient float[] envelopes;
	/**
	 * The same envelopes for the second channel, tracked separately so the two channels can sit at
	 * different gains.
	 */
	private transient float[] rightEnvelopes;
	/**
	 * Per-frame scratch: first the normalized centre band sample used in the level, then the
	 * enveloped band output, and finally, in slot 0, the mix of all three bands.
	 */
	private transient float[] leftSamples;
	private transient float[] rightSamples;
	/**
	 * Per-frame weighted band sums, replaced by the combined level magnitude before conversion to
	 * dB.
	 */
	private transient float[] leftRms;
	private transient float[] rightRms;
	/**
	 * Linear factors 10^(dB/20) recomputed at the start of every block from inputGains.
	 */
	private transient float[] inputScales;
	/**
	 * Linear output factors recomputed at the start of every block from gains.
	 */
	private transient float[] outputScales;
	// windows
	private transient float[][] leftHistory;
	/**
	 * Together with leftHistory, circular buffers of per-frame dB levels, one row per band sized
	 * to the longest band window; null until a block needs them and again after clear.
	 */
	private transient float[][] rightHistory;
	/**
	 * Running totals of level / windowLength per band, so the moving average costs one add and one
	 * subtract per frame.
	 */
	private transient float[] leftSums;
	private transient float[] rightSums;
	/**
	 * Ring positions shared by both channels: writeIndices is where the next level goes, and
	 * readIndices is the oldest level, subtracted once the window is full.
	 */
	private transient int[] writeIndices;
	private transient int[] readIndices;
	/**
	 * Set once a band has written windowLength - 1 levels; until then the raw level is used
	 * instead of the average.
	 */
	private transient boolean[] windowFilled;
	/**
	 * Frame count of each band's level window, derived from windowMs and the sample rate.
	 */
	private transient int[] windowLengths;
	// end windows
	private transient Vector lowBlocks;
	/**
	 * lowBlocks, midBlocks and highBlocks queue the band blocks oldest first and are always added
	 * to and trimmed together, so one index names the same stretch of audio in all three.
	 */
	private transient Vector midBlocks;
	private transient Vector highBlocks;
	/**
	 * Per-band output read cursor: a queue index in blockIndices and a float offset inside that
	 * block in sampleOffsets, placed behind the newest frame by the half window plus the band's
	 * delay.
	 */
	private transient int[] blockIndices;
	private transient int[] sampleOffsets;
	
	/**
	 * Sets every band to a neutral curve: points at -50 and 0 dB with ratio and slope 1, so with
	 * these values the envelopes stay at unity. It also sets attack 0.25 ms, release 50 ms, 0 dB
	 * output gain and a 10 ms level average; the filters stay unbuilt until the first block
	 * supplies a format.
	 */
	public Compressor(boolean e) {
		super("Compressor", (byte) 10, e);
		
		for (int b = 0; b < 3; b++) {
			pointCounts[b] = 2;
			
			ratios[b][0] = 1.0f;
			ratios[b][1] = 1.0f;
			slopes[b][0] = 1.0f;
			slopes[b][1] = 1.0f;
			thresholds[b][0] = -50.0f;
			thresholds[b][1] = 0.0f;
			pointActive[b][0] = true;
			pointActive[b][1] = false;
			
			attacks[b] = 0.25f;
			releases[b] = 50.0f;
			
			gains[b] = 0.0f;
			
			windowModes[b] = 1;
			windowMs[b] = 10.0f;
			inputGains[b] = 0.0f;
			dryWets[b] = 0.5f;
			delays[b] = 0.0f;
		}
		
		// Kernels and window stay null here because their size depends on the sample rate, which
		// only a processing call provides.
		tapCount = 0;
		lowKernel = null;
		midKernel = null;
		highKernel = null;
		delaySamples = 0;
		window = null;
		filtersReady = false;
		linked = false;
		
		ready = false;
		lowBlocks = new Vector(0);
		midBlocks = new Vector(0);
		highBlocks = new Vector(0);
		leftHistory = null;
		rightHistory = null;
		writeIndices = new int[3];
		readIndices = new int[3];
		windowFilled = new boolean[3];
		leftSums = new float[3];
		rightSums = new float[3];
		windowLengths = new int[3];
		envelopes = new float[3];
		rightEnvelopes = new float[3];
		leftSamples = new float[3];
		rightSamples = new float[3];
		leftRms = new float[3];
		rightRms = new float[3];
		inputScales = new float[3];
		outputScales = new float[3];
		blockIndices = new int[3];
		sampleOffsets = new int[3];
		
		// Envelopes and scale factors start at 1.0, the same values clear restores, and all ring
		// and read cursors start at zero.
		for (int i = 0; i < 3; i++) {
			envelopes[i] = 1.0f;
			rightEnvelopes[i] = 1.0f;
			leftSamples[i] = 0.0f;
			rightSamples[i] = 0.0f;
			leftRms[i] = 0.0f;
			rightRms[i] = 0.0f;
			inputScales[i] = 1.0f;
			outputScales[i] = 1.0f;
			writeIndices[i] = 0;
			readIndices[i] = 0;
			windowFilled[i] = false;
			leftSums[i] = 0.0f;
			rightSums[i] = 0.0f;
			windowLengths[i] = 0;
			blockIndices[i] = 0;
			sampleOffsets[i] = 0;
		}
	}
	
	/**
	 * Returns 0 for a band outside 0..2, the same value an empty band would give.
	 */
	public final int getPointCount(final int band) {
		if (band < 0 || band >= 3) {
			return 0;
		}
		
		return pointCounts[band];
	}
	
	/**
	 * Each point getter returns 0 (or false) for a band outside 0..2 or a point at or past the
	 * live count, so stale slots beyond the count are never exposed.
	 */
	public final float getThreshold(final int band, final int point) {
		if (band < 0 || band >= 3) {
			return 0.0f;
		}
		
		if (point < 0 || point >= pointCounts[band]) {
			return 0.0f;
		}
		
		return thresholds[band][point];
	}
	
	/**
	 * Only live points can be moved. Point 0 changes in place while it stays below point 1 or is
	 * the only point. Any other move removes the point and reinserts it through addPoint with its
	 * ratio, slope and flag, so ascending order is rebuilt and addPoint's placement rules apply to
	 * the new value.
	 */
	public final void setThreshold(final float value, final int band, final int point) {
		if (band < 0 || band >= 3) {
			return;
		}
		
		if (point < 0 || point >= pointCounts[band]) {
			return;
		}
		// An unchanged value returns at once, so equal points are not removed and reinserted in a
		// different order.
		if (value != thresholds[band][point]) {
			if (point == 0 && (pointCounts[band] == 1 || value < thresholds[band][1])) {
				thresholds[band][0] = value;
				return;
			}
			// Saved before removePoint shifts the later points down over this slot.
			final float ratio = ratios[band][point];
			final float slope = slopes[band][point];
			final boolean active = pointActive[band][point];
			removePoint(band, point);
			addPoint(value, ratio, slope, active, band);
		}
	}
	
	public final float getRatio(final int band, final int point) {
		if (band < 0 || band >= 3) {
			return 0.0f;
		}
		
		if (point < 0 || point >= pointCounts[band]) {
			return 0.0f;
		}
		
		return ratios[band][point];
	}
	
	/**
	 * Ratio, slope and flag setters change the value in place; only thresholds decide order, so
	 * nothing needs to move.
	 */
	public final void setRatio(final float value, final int band, final int point) {
		if (band < 0 || band >= 3) {
			return;
		}
		
		if (point < 0 || point >= pointCounts[band]) {
			return;
		}
		
		ratios[band][point] = value;
	}
	
	public final float getSlope(final int band, final int point) {
		if (band < 0 || band >= 3) {
			return 0.0f;
		}
		
		if (point < 0 || point >= pointCounts[band]) {
			return 0.0f;
		}
		
		return slopes[band][point];
	}
	
	public final void setSlope(final float value, final int band, final int point) {
		if (band < 0 || band >= 3) {
			return;
		}
		
		if (point < 0 || point >= pointCounts[band]) {
			return;
		}
		
		slopes[band][point] = value;
	}
	
	public final boolean isPointActive(final int band, final int point) {
		if (band < 0 || band >= 3) {
			return false;
		}
		
		if (point < 0 || point >= pointCounts[band]) {
			return false;
		}
		
		return pointActive[band][point];
	}
	
	public final void setPointActive(final boolean active, final int band, final int point) {
		if (band < 0 || band >= 3) {
			return;
		}
		
		if (point < 0 || point >= pointCounts[band]) {
			return;
		}
		
		pointActive[band][point] = active;
	}
	
	/**
	 * Attack, release and gain accessors ignore a band outside 0..2 and store values as given. The
	 * processing loops divide by attack or release times the rate, so a zero time gives an
	 * infinite step that the Math.min cap turns into an immediate jump to the target.
	 */
	public final float getAttack(final int band) {
		if (band < 0 || band >= 3) {
			return 0.0f;
		}
		
		return attacks[band];
	}
	
	public final void setAttack(final float value, final int band) {
		if (band < 0 || band >= 3) {
			return;
		}
		
		attacks[band] = value;
	}
	
	public final float getRelease(final int band) {
		if (band < 0 || band >= 3) {
			return 0.0f;
		}
		
		return releases[band];
	}
	
	public final void setRelease(final float value, final int band) {
		if (band < 0 || band >= 3) {
			return;
		}
		
		releases[band] = value;
	}
	
	public final float getGain(final int band) {
		if (band < 0 || band >= 3) {
			return 0.0f;
		}
		
		return gains[band];
	}
	
	public final void setGain(final float value, final int band) {
		if (band < 0 || band >= 3) {
			return;
		}
		
		gains[band] = value;
	}
	
	/**
	 * Inserts a point so thresholds stay ascending; the scan stops at the first threshold above
	 * the new one, so an equal threshold lands after its twin. With the default points -50 and 0,
	 * adding -20 stops at index 1 and gives -50, -20, 0; adding -60 stops at 0 and is rejected;
	 * adding 3 reaches the end and is appended.
	 */
	public final void addPoint(final float threshold, final float ratio, final float slope, final boolean active, final int band) {
		// A band already holding 20 points drops the new one without notice.
		if (pointCounts[band] >= 20) {
			return;
		}
		
		if (band < 0 || band >= 3) {
			return;
		}
		
		int position;
		
		for (position = 0; position < pointCounts[band] && threshold >= thresholds[band][position]; position++) {
		}
		// reject if below the first point
		if (position == 0) {
			return;
		}
		// if end, go back a position
		if (position == pointCounts[band] && threshold < 0.0f) {
			position--;
		}
		
		// The count is raised first so the shift starts at the new last slot; p runs down to
		// position + 1, so each entry moves up before it is overwritten.
		pointCounts[band]++;
		
		for (int p = pointCounts[band] - 1; p > position; p--) {
			thresholds[band][p] = thresholds[band][p - 1];
			ratios[band][p] = ratios[band][p - 1];
			slopes[band][p] = slopes[band][p - 1];
			pointActive[band][p] = pointActive[band][p - 1];
		}
		
		thresholds[band][position] = threshold;
		ratios[band][position] = ratio;
		slopes[band][position] = slope;
		pointActive[band][position] = active;
	}
	
	/**
	 * Closes the gap by moving every later point down one slot; the old last slot keeps its values
	 * but falls outside the live count. No lower limit is enforced here, so a band can be left
	 * with fewer than two points.
	 */
	public final void removePoint(final int band, final int position) {
		if (band < 0 || band >= 3) {
			return;
		}
		
		if (position < 0 || position >= pointCounts[band]) {
			return;
		}
		
		for (int p = position; p < pointCounts[band] - 1; p++) {
			thresholds[band][p] = thresholds[band][p + 1];
			ratios[band][p] = ratios[band][p + 1];
			slopes[band][p] = slopes[band][p + 1];
			pointActive[band][p] = pointActive[band][p + 1];
		}
		
		pointCounts[band]--;
	}
	
	/**
	 * Copies all 20 slots of every point array, not only the live ones, plus counts, times, gains
	 * and linked; the cast throws ClassCastException for a source of another track type.
	 * Envelopes, histories and filters are not copied, so this track keeps its own running state.
	 */
	@Override
	public final void copyFrom(final Track3 source) {
		super.copyFrom(source);
		final Compressor c = (Compressor) source;
		for (int b = 0; b < 3; b++) {
			for (int p = 0; p < 20; p++) {
				thresholds[b][p] = c.thresholds[b][p];
				ratios[b][p] = c.ratios[b][p];
				slopes[b][p] = c.slopes[b][p];
				pointActive[b][p] = c.pointActive[b][p];
			}
			pointCounts[b] = c.pointCounts[b];
			attacks[b] = c.attacks[b];
			releases[b] = c.releases[b];
			gains[b] = c.gains[b];
		}
		linked = c.linked;
	}
	
	/**
	 * Only makes the track visible through the base class.
	 */
	@Override
	public final void init() {
		super.setVisible(true);
	}
	
	/**
	 * Answers from items, the queue of raw input copies: true while any copy is held.
	 */
	@Override
	public final boolean isSilent() {
		if (items.size() > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Writes the base state first and stops with false if that fails. It then writes, per band,
	 * threshold, ratio, slope and flag for each of the 20 slots, followed by count, attack,
	 * release and gain, and finally linked. That is 829 bytes of primitive data, 3 × (20 × 13 +
	 * 16) + 1, which readObjectState must read in the same order.
	 */
	@Override
	public final boolean writeObjectState(final ObjectOutputStream output) {
		if (!super.writeObjectState(output)) {
			return false;
		}
		
		try {
			for (int b = 0; b < 3; b++) {
				for (int p = 0; p < 20; p++) {
					output.writeFloat(thresholds[b][p]);
					output.writeFloat(ratios[b][p]);
					output.writeFloat(slopes[b][p]);
					output.writeBoolean(pointActive[b][p]);
				}
				output.writeInt(pointCounts[b]);
				output.writeFloat(attacks[b]);
				output.writeFloat(releases[b]);
				output.writeFloat(gains[b]);
			}
			output.writeBoolean(linked);
		} catch (final IOException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Same layout as writeObjectState without the base-class state, paired with readExtra.
	 */
	@Override
	public final boolean writeExtra(final ObjectOutputStream output) {
		try {
			for (int b = 0; b < 3; b++) {
				for (int p = 0; p < 20; p++) {
					output.writeFloat(thresholds[b][p]);
					output.writeFloat(ratios[b][p]);
					output.writeFloat(slopes[b][p]);
					output.writeBoolean(pointActive[b][p]);
				}
				output.writeInt(pointCounts[b]);
				output.writeFloat(attacks[b]);
				output.writeFloat(releases[b]);
				output.writeFloat(gains[b]);
			}
			output.writeBoolean(linked);
		} catch (final IOException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Same layout written through TempFile after the base state, read back by readFrom.
	 */
	@Override
	public final boolean writeTo(final TempFile output) {
		if (!super.writeTo(output)) {
			return false;
		}
		
		try {
			for (int b = 0; b < 3; b++) {
				for (int p = 0; p < 20; p++) {
					output.writeFloat(thresholds[b][p]);
					output.writeFloat(ratios[b][p]);
					output.writeFloat(slopes[b][p]);
					output.writeBoolean(pointActive[b][p]);
				}
				output.writeInt(pointCounts[b]);
				output.writeFloat(attacks[b]);
				output.writeFloat(releases[b]);
				output.writeFloat(gains[b]);
			}
			output.writeBoolean(linked);
		} catch (final IOException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Reads the layout after the base state. A band whose stored count is below 2 is reset to the
	 * constructor defaults, including its times and gain, so such a band resumes with two points.
	 * linked is read only when VersionInfo.version is at least 2.52; otherwise no byte is consumed
	 * for it and linked keeps its current value.
	 */
	@Override
	public final boolean readObjectState(final ObjectInputStream input) {
		if (!super.readObjectState(input)) {
			return false;
		}
		
		try {
			for (int b = 0; b < 3; b++) {
				for (int p = 0; p < 20; p++) {
					thresholds[b][p] = input.readFloat();
					ratios[b][p] = input.readFloat();
					slopes[b][p] = input.readFloat();
					pointActive[b][p] = input.readBoolean();
				}
				pointCounts[b] = input.readInt();
				attacks[b] = input.readFloat();
				releases[b] = input.readFloat();
				gains[b] = input.readFloat();
				// The restored defaults overwrite what was just read for the band's first two
				// points and for its attack, release and gain.
				if (pointCounts[b] < 2) {
					pointCounts[b] = 2;
					ratios[b][0] = 1.0f;
					ratios[b][1] = 1.0f;
					slopes[b][0] = 1.0f;
					slopes[b][1] = 1.0f;
					thresholds[b][0] = -50.0f;
					thresholds[b][1] = 0.0f;
					pointActive[b][0] = true;
					pointActive[b][1] = false;
					attacks[b] = 0.25f;
					releases[b] = 50.0f;
					gains[b] = 0.0f;
				}
			}
			if (VersionInfo.version >= 2.52) {
				linked = input.readBoolean();
			}
		} catch (final IOException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Mirrors writeExtra: no base state, the same two-point repair, and linked is always read.
	 */
	@Override
	public final boolean readExtra(final ObjectInputStream input) {
		try {
			for (int b = 0; b < 3; b++) {
				for (int p = 0; p < 20; p++) {
					thresholds[b][p] = input.readFloat();
					ratios[b][p] = input.readFloat();
					slopes[b][p] = input.readFloat();
					pointActive[b][p] = input.readBoolean();
				}
				pointCounts[b] = input.readInt();
				attacks[b] = input.readFloat();
				releases[b] = input.readFloat();
				gains[b] = input.readFloat();
				if (pointCounts[b] < 2) {
					pointCounts[b] = 2;
					ratios[b][0] = 1.0f;
					ratios[b][1] = 1.0f;
					slopes[b][0] = 1.0f;
					slopes[b][1] = 1.0f;
					thresholds[b][0] = -50.0f;
					thresholds[b][1] = 0.0f;
					pointActive[b][0] = true;
					pointActive[b][1] = false;
					attacks[b] = 0.25f;
					releases[b] = 50.0f;
					gains[b] = 0.0f;
				}
			}
			linked = input.readBoolean();
		} catch (final IOException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Reads the same layout after the base state but without the two-point repair, so a stored
	 * count is taken as is. After a complete read the owner, when set, is told to update; a failed
	 * read returns false before that call, with earlier fields already replaced.
	 */
	@Override
	public final boolean readFrom(final TempFile input) {
		if (!super.readFrom(input)) {
			return false;
		}
		
		try {
			for (int b = 0; b < 3; b++) {
				for (int p = 0; p < 20; p++) {
					thresholds[b][p] = input.readFloat();
					ratios[b][p] = input.readFloat();
					slopes[b][p] = input.readFloat();
					pointActive[b][p] = input.readBoolean();
				}
				pointCounts[b] = input.readInt();
				attacks[b] = input.readFloat();
				releases[b] = input.readFloat();
				gains[b] = input.readFloat();
			}
			linked = input.readBoolean();
		} catch (final IOException e) {
			return false;
		}
		
		if (owner != null) {
			owner.update();
		}
		return true;
	}
	
	/**
	 * Resets running state but keeps settings: envelopes and scales return to 1.0, queued band
	 * blocks and level histories are dropped, and filtersReady false makes the next block rebuild
	 * kernels. With the histories null, the next block that uses a level window reallocates them
	 * and zeroes the ring cursors and sums.
	 */
	@Override
	public final void clear() {
		super.clear();
		filtersReady = false;
		for (int b = 0; b < 3; b++) {
			envelopes[b] = 1.0f;
			rightEnvelopes[b] = 1.0f;
			inputScales[b] = 1.0f;
			outputScales[b] = 1.0f;
		}
		lowBlocks.setSize(0);
		midBlocks.setSize(0);
		highBlocks.setSize(0);
		leftHistory = null;
		rightHistory = null;
	}
	
	/**
	 * Handles 32-bit little-endian float samples in one or two channels, rewriting input.data in
	 * place; info is not read. It returns untouched when the block ends before start, when a
	 * positive end lies before the block, or when enabled is true. Mixed output is clipped to
	 * -1..1.
	 */
	@Override
	public final void render(final AudioBuffer input, final AudioBuffer info, final AudioFormat format) {
		if (input.time + input.duration < start) {
			return;
		}
		
		if (end > 0.0) {
			if (input.time > end) {
				return;
			}
		}
		
		if (enabled) {
			return;
		}
		
		// Bytes per frame: 2 channels × 32 bits / 8 = 8, so the right sample sits 4 bytes after
		// the left.
		final int frameSize = format.getChannels() * format.getSampleSizeInBits() / 8;
		
		// Must come before the split loop, which reads tapCount, the kernels, delaySamples and
		// window.
		if (!filtersReady) {
			prepareFilters(format);
		}
		
		final int C = format.getChannels();
		int maxW = 0;
		
		// Window length in frames: 10 ms at 48000 Hz is 480. A result of 1 is raised to 2 because
		// the fill test compares the write index with length - 1 after incrementing it, which a
		// length of 1 would never match.
		for (int b = 0; b < 3; b++) {
			if (windowModes[b] == 1) {
				windowLengths[b] = (int)(format.getSampleRate() * windowMs[b] / 1000.0f);
				if (windowLengths[b] == 1) {
					windowLengths[b] = 2;
				}
				maxW = Math.max(maxW, windowLengths[b]);
			}
		}
		// Histories are sized to the longest band window and rebuilt, with cursors and sums reset,
		// when they are missing or that size changes; a band with a shorter window wraps early and
		// leaves the rest of its row unused.
		if (maxW > 0) {
			if (leftHistory == null || (C > 1 && rightHistory == null)) {
				leftHistory = new float[3][maxW];
				if (C > 1) {
					rightHistory = new float[3][maxW];
				}
				for (int b = 0; b < 3; b++) {
					writeIndices[b] = 0;
					readIndices[b] = 0;
					windowFilled[b] = false;
					leftSums[b] = 0.0f;
					rightSums[b] = 0.0f;
				}
			}
			// This second check catches a changed sample rate or window time, since the first one
			// only fires when an array is null.
			if (leftHistory[0].length != maxW || (C > 1 && rightHistory[0].length != maxW)) {
				leftHistory = new float[3][maxW];
				if (C > 1) {
					rightHistory = new float[3][maxW];
				}
				for (int b = 0; b < 3; b++) {
					writeIndices[b] = 0;
					readIndices[b] = 0;
					windowFilled[b] = false;
					leftSums[b] = 0.0f;
					rightSums[b] = 0.0f;
				}
			}
		}
		// dB to linear: 0 dB gives 1.0 and +6 dB about 1.995.
		for (int b = 0; b < 3; b++) {
			inputScales[b] = (float)Math.pow(10, inputGains[b] / 20.0f);
		}
		for (int b = 0; b < 3; b++) {
			outputScales[b] = (float)Math.pow(10, gains[b] / 20.0f);
		}
		// The copy is what later blocks read back as history, since the live buffer is overwritten
		// at the end of this call.
		final byte[] copy = new byte[input.length];
		System.arraycopy(input.data, 0, copy, 0, input.length);
		
		items.add(copy);
		// Walks back tapCount frames from the start of the new block, one whole block at a time.
		// With tapCount 177, 8-byte frames and 4096-byte blocks, s = -1416; one step gives s =
		// 2680 and pos = newest - 1, so reading starts 177 frames back inside the previous copy.
		int pos = items.size() - 1;
		int s = -(tapCount * frameSize);
		
		while (s < 0) {
			s += input.length;
			pos--;
		}
		// With too little history pos stays negative and source null, and the first frames of the
		// band blocks come out as zero until s reaches the end of a block.
		byte[] source = null;
		
		if (pos >= 0) {
			source = (byte[])items.get(pos);
		}
		// Drops copies older than the one holding the first needed frame, leaving it at index 0;
		// pos ends at 0 whenever it started at 0 or above.
		for (; pos > 0; pos--) {
			items.remove(0);
		}
		// One float per channel sample, interleaved like the bytes: a 4096-byte stereo float block
		// is 512 frames and 1024 floats.
		final float[] lowBlock = new float[input.length / frameSize * C];
		final float[] midBlock = new float[input.length / frameSize * C];
		final float[] highBlock = new float[input.length / frameSize * C];
		
		// split the delayed input into low, mid and high bands
		for (int b = 0; b < lowBlock.length; b += C) {
			// Crossing the end of a copy moves to the next one; past the stored copies it falls
			// back to input.data, which still holds unmodified input because output is written
			// only in the later loop.
			if (s >= input.length) {
				pos++;
				if (pos >= items.size()) {
					source = input.data;
				} else {
					source = (byte[])items.get(pos);
				}
				s = 0;
			}
			// Each frame gets its own tap cursor, so the outer s moves one frame per step while
			// the taps span the tapCount frames that end one frame before this one.
			int tapBlock = pos;
			int tapOffset = s;
			byte[] tapData = source;
			lowBlock[b] = 0.0F;
			midBlock[b] = 0.0F;
			highBlock[b] = 0.0F;
			if (C > 1) {
				lowBlock[b + 1] = 0.0F;
				midBlock[b + 1] = 0.0F;
				highBlock[b + 1] = 0.0F;
			}
			// A negative tapBlock means history is missing, and the three sums stay zero.
			if (tapBlock >= 0) {
				for (int tap = 0; tap < tapCount; tap++) {
					if (tapOffset >= input.length) {
						tapBlock++;
						if (tapBlock >= items.size()) {
							tapData = input.data;
						} else {
							tapData = (byte[])items.get(tapBlock);
						}
						tapOffset = 0;
					}
					// Assembles four little-endian bytes into IEEE 754 bits; the 0xFF masks stop
					// each byte from sign-extending over the others.
					final float value = Float.intBitsToFloat((tapData[tapOffset + 3] & 0xFF) << 24 | (tapData[tapOffset + 2] & 0xFF) << 16 | (tapData[tapOffset + 1] & 0xFF) << 8 | tapData[tapOffset] & 0xFF);
					lowBlock[b] += value * lowKernel[tap];
					midBlock[b] += value * midKernel[tap];
					highBlock[b] += value * highKernel[tap];
					if (C > 1) {
						final float right = Float.intBitsToFloat((tapData[tapOffset + 7] & 0xFF) << 24 | (tapData[tapOffset + 6] & 0xFF) << 16 | (tapData[tapOffset + 5] & 0xFF) << 8 | tapData[tapOffset + 4] & 0xFF);
						lowBlock[b + 1] += right * lowKernel[tap];
						midBlock[b + 1] += right * midKernel[tap];
						highBlock[b + 1] += right * highKernel[tap];
					}
					tapOffset += frameSize;
				}
			}
			s += frameSize;
		}
		// Band blocks are queued because the level and output passes look further back than the
		// current block.
		lowBlocks.add(lowBlock);
		midBlocks.add(midBlock);
		highBlocks.add(highBlock);
		pos = lowBlocks.size() - 1;
		// The level window starts delaySamples frames before the new block's first frame, counted
		// in floats (C per frame): in stereo, 400 floats back.
		s = -(C * delaySamples);
		while (s < 0) {
			s += lowBlock.length;
			pos--;
		}
		float[] inputLow = null;
		float[] inputMid = null;
		float[] inputHigh = null;
		if (pos >= 0) {
			inputLow = (float[])lowBlocks.get(pos);
			inputMid = (float[])midBlocks.get(pos);
			inputHigh = (float[])highBlocks.get(pos);
		}
		// Centre cursor, half a window back (100 frames with the 200-frame window), for the sample
		// that is combined with the weighted sum to form the level.
		int pos2 = lowBlocks.size() - 1;
		int s2 = -(delaySamples / 2 * C);
		while (s2 < 0) {
			s2 += lowBlock.length;
			pos2--;
		}
		float[] inputHalfLow = null;
		float[] inputHalfMid = null;
		float[] inputHalfHigh = null;
		if (pos2 >= 0) {
			inputHalfLow = (float[])lowBlocks.get(pos2);
			inputHalfMid = (float[])midBlocks.get(pos2);
			inputHalfHigh = (float[])highBlocks.get(pos2);
		}
		blockIndices[0] = lowBlocks.size() - 1;
		blockIndices[1] = midBlocks.size() - 1;
		blockIndices[2] = highBlocks.size() - 1;
		// Output read position per band: half the window plus that band's delay converted to
		// frames, times C. A delay of 2 ms at 44100 Hz adds 88 frames, so that band is read 188
		// frames behind instead of 100.
		sampleOffsets[0] = (int)(delaySamples / 2 + delays[0] * format.getSampleRate() / 1000.0f) * C;
		sampleOffsets[1] = (int)(delaySamples / 2 + delays[1] * format.getSampleRate() / 1000.0f) * C;
		sampleOffsets[2] = (int)(delaySamples / 2 + delays[2] * format.getSampleRate() / 1000.0f) * C;
		sampleOffsets[0] = -sampleOffsets[0];
		sampleOffsets[1] = -sampleOffsets[1];
		sampleOffsets[2] = -sampleOffsets[2];
		// Turns each negative offset into a queue index and an offset inside that block, one block
		// length at a time; the three bands share that length.
		while (sampleOffsets[0] < 0) {
			sampleOffsets[0] += lowBlock.length;
			blockIndices[0]--;
		}
		while (sampleOffsets[1] < 0) {
			sampleOffsets[1] += midBlock.length;
			blockIndices[1]--;
		}
		while (sampleOffsets[2] < 0) {
			sampleOffsets[2] += highBlock.length;
			blockIndices[2]--;
		}
		// A negative index leaves the array null and the band outputs silence until its cursor
		// advances onto a stored block.
		float[] outputLow = null;
		float[] outputMid = null;
		float[] outputHigh = null;
		if (blockIndices[0] >= 0) {
			outputLow = (float[])lowBlocks.get(blockIndices[0]);
		}
		if (blockIndices[1] >= 0) {
			outputMid = (float[])midBlocks.get(blockIndices[1]);
		}
		if (blockIndices[2] >= 0) {
			outputHigh = (float[])highBlocks.get(blockIndices[2]);
		}
		// Frees the oldest band blocks only while every cursor is past index 0, so the earliest
		// block any cursor still needs survives, and all indices shift down together.
		while (pos > 0 && pos2 > 0 && blockIndices[0] > 0 && blockIndices[1] > 0 && blockIndices[2] > 0) {
			lowBlocks.remove(0);
			midBlocks.remove(0);
			highBlocks.remove(0);
			pos--;
			pos2--;
			blockIndices[0]--;
			blockIndices[1]--;
			blockIndices[2]--;
		}
		// Output pass, one frame per step: measure each band's level, update its envelope, then
		// mix and write this frame.
		for (int b = 0; b < lowBlock.length; b += C) {
			int rmsBlock = pos;
			int rmsOffset = s;
			leftRms[0] = 0.0F;
			leftRms[1] = 0.0F;
			leftRms[2] = 0.0F;
			rightRms[0] = 0.0F;
			rightRms[1] = 0.0F;
			rightRms[2] = 0.0F;
			// band level from the windowed sum and the centre sample
			if (rmsBlock >= 0 && pos2 >= 0) {
				// The inner loop may move inputLow into later blocks; restoring it keeps the
				// per-frame cursor, which only the step after this block advances.
				final float[] keepLow = inputLow, keepMid = inputMid, keepHigh = inputHigh;
				for (int tap = 0; tap < delaySamples; tap++) {
					if (rmsOffset >= lowBlock.length) {
						rmsBlock++;
						inputLow = (float[])lowBlocks.get(rmsBlock);
						inputMid = (float[])midBlocks.get(rmsBlock);
						inputHigh = (float[])highBlocks.get(rmsBlock);
						rmsOffset = 0;
					}
					// Float samples are already scaled to -1..1, so no normalization is needed
					// here; the integer variants divide by full scale at this point.
					leftRms[0] += inputLow[rmsOffset] * window[tap];
					leftRms[1] += inputMid[rmsOffset] * window[tap];
					leftRms[2] += inputHigh[rmsOffset] * window[tap];
					if (C > 1) {
						rightRms[0] += inputLow[rmsOffset + 1] * window[tap];
						rightRms[1] += inputMid[rmsOffset + 1] * window[tap];
						rightRms[2] += inputHigh[rmsOffset + 1] * window[tap];
					}
					rmsOffset += C;
				}
				inputLow = keepLow; inputMid = keepMid; inputHigh = keepHigh;
				leftSamples[0] = inputHalfLow[s2];
				leftSamples[1] = inputHalfMid[s2];
				leftSamples[2] = inputHalfHigh[s2];
				if (C > 1) {
					rightSamples[0] = inputHalfLow[s2 + 1];
					rightSamples[1] = inputHalfMid[s2 + 1];
					rightSamples[2] = inputHalfHigh[s2 + 1];
				}
				// Level magnitude sqrt(sum² + centre²): a sum of 0.3 and a centre of 0.4 give 0.5,
				// about -6 dB.
				leftRms[0] = (float)Math.sqrt(leftRms[0] * leftRms[0] + leftSamples[0] * leftSamples[0]);
				leftRms[1] = (float)Math.sqrt(leftRms[1] * leftRms[1] + leftSamples[1] * leftSamples[1]);
				leftRms[2] = (float)Math.sqrt(leftRms[2] * leftRms[2] + leftSamples[2] * leftSamples[2]);
				if (C > 1) {
					rightRms[0] = (float)Math.sqrt(rightRms[0] * rightRms[0] + rightSamples[0] * rightSamples[0]);
					rightRms[1] = (float)Math.sqrt(rightRms[1] * rightRms[1] + rightSamples[1] * rightSamples[1]);
					rightRms[2] = (float)Math.sqrt(rightRms[2] * rightRms[2] + rightSamples[2] * rightSamples[2]);
				}
			}
			// Moves both level cursors on by one frame, switching to the next queued block, or to
			// the block just built, when they pass the end of one.
			s += C;
			if (s >= lowBlock.length) {
				pos++;
				s = 0;
				if (pos < lowBlocks.size()) {
					inputLow = (float[])lowBlocks.get(pos);
					inputMid = (float[])midBlocks.get(pos);
					inputHigh = (float[])highBlocks.get(pos);
				} else {
					inputLow = lowBlock;
					inputMid = midBlock;
					inputHigh = highBlock;
				}
			}
			s2 += C;
			if (s2 >= lowBlock.length) {
				pos2++;
				s2 = 0;
				if (pos2 < lowBlocks.size()) {
					inputHalfLow = (float[])lowBlocks.get(pos2);
					inputHalfMid = (float[])midBlocks.get(pos2);
					inputHalfHigh = (float[])highBlocks.get(pos2);
				} else {
					inputHalfLow = lowBlock;
					inputHalfMid = midBlock;
					inputHalfHigh = highBlock;
				}
			}
			// Per band: dB level, optional moving average, point lookup, envelope step, then the
			// delayed band sample scaled by the envelope.
			for (int filter = 0; filter < 3; filter++) {
				float level = -60.0F;
				// get dB
				if (Math.abs(leftRms[filter]) > 0.0F) {
					// 20·log10 of the level times the input factor; a zero level keeps the -60 dB
					// floor instead of negative infinity.
					level = (float)(20.0D * Math.log10(Math.abs(leftRms[filter] * inputScales[filter])));
				}
				int point = -1;
				// Each level enters the ring as level / length; once the window is full the oldest
				// stored level is subtracted and the running sum replaces the raw level, while
				// before that the raw level is used.
				if (windowLengths[filter] > 0) {
					leftHistory[filter][writeIndices[filter]] = level;
					leftSums[filter] = leftSums[filter] + level / windowLengths[filter];
					if (windowFilled[filter]) {
						leftSums[filter] = leftSums[filter] - leftHistory[filter][readIndices[filter]] / windowLengths[filter];
						level = leftSums[filter];
					}
				}
				// The highest threshold below the level wins: -30 dB with points -50 and 0 gives
				// point 0, and -70 dB gives -1.
				for (int i = pointCounts[filter] - 1; i >= 0; i--) {
					if (level > thresholds[filter][i]) {
						point = i;
						break;
					}
				}
				// Below every threshold the envelope drifts back toward unity, rising by 0.9 or
				// falling by 9 over the release time. With release 50 ms at 44100 Hz (2205 frames)
				// that is about 0.00041 per frame up and 0.0041 down, each capped so it stops
				// exactly at 1.
				if (point == -1) {
					if (envelopes[filter] < 1.0F) {
						envelopes[filter] = envelopes[filter] + Math.min(1.0F - envelopes[filter], 0.9F / (releases[filter] * format.getSampleRate() / 1000.0F));
					} else if (envelopes[filter] > 1.0F) {
						envelopes[filter] = envelopes[filter] - Math.min(envelopes[filter] - 1.0F, 9.0F / (releases[filter] * format.getSampleRate() / 1000.0F));
					}
				} else if (ratios[filter][point + 1] > 1.0F) {
					if (envelopes[filter] > 1.0F / ratios[filter][point + 1]) {
						envelopes[filter] = envelopes[filter] - Math.min(envelopes[filter] - 1.0F / ratios[filter][point + 1], (1.0F - 1.0F / ratios[filter][point + 1]) / (attacks[filter] * format.getSampleRate() / 1000.0F));
					}
				} else if (slopes[filter][point + 1] > 1.0F) {
					if (envelopes[filter] < slopes[filter][point + 1]) {
						envelopes[filter] = envelopes[filter] + Math.min(-envelopes[filter] + slopes[filter][point + 1], (slopes[filter][point + 1] - 1.0F) / (attacks[filter] * format.getSampleRate() / 1000.0F));
					}
				} else if (slopes[filter][point + 1] == 1.0F) {
					if (envelopes[filter] < 1.0F) {
						envelopes[filter] = envelopes[filter] + Math.min(1.0F - envelopes[filter], 0.9F / (releases[filter] * format.getSampleRate() / 1000.0F));
					} else if (envelopes[filter] > 1.0F) {
						envelopes[filter] = envelopes[filter] - Math.min(envelopes[filter] - 1.0F, 9.0F / (releases[filter] * format.getSampleRate() / 1000.0F));
					}
				}
				// Output uses the band's own delayed cursor rather than the level cursors, which
				// lets each band carry its extra delay.
				if (blockIndices[filter] >= 0) {
					if (filter == 0) {
						leftSamples[filter] = outputLow[sampleOffsets[0]];
					} else if (filter == 1) {
						leftSamples[filter] = outputMid[sampleOffsets[1]];
					} else {
						leftSamples[filter] = outputHigh[sampleOffsets[2]];
					}
				} else {
					leftSamples[filter] = 0.0F;
				}
				// The input factor scales the output too, so input gain moves the band's output
				// level as well as its detected level.
				leftSamples[filter] *= envelopes[filter] * inputScales[filter];
				// The second channel repeats the lookup with rightEnvelopes and the right
				// histories, reading the odd float of each pair; the shared thresholds give both
				// channels the same curve.
				if (C > 1) {
					level = -60.0F;
					if (Math.abs(rightRms[filter]) > 0.0F) {
						level = (float)(20.0D * Math.log10(Math.abs(rightRms[filter] * inputScales[filter])));
					}
					point = -1;
					if (windowLengths[filter] > 0) {
						rightHistory[filter][writeIndices[filter]] = level;
						rightSums[filter] = rightSums[filter] + level / windowLengths[filter];
						if (windowFilled[filter]) {
							rightSums[filter] = rightSums[filter] - rightHistory[filter][readIndices[filter]] / windowLengths[filter];
							level = rightSums[filter];
						}
					}
					for (int i = pointCounts[filter] - 1; i >= 0; i--) {
						if (level > thresholds[filter][i]) {
							point = i;
							break;
						}
					}
					if (point == -1) {
						if (rightEnvelopes[filter] < 1.0F) {
							rightEnvelopes[filter] = rightEnvelopes[filter] + Math.min(1.0F - rightEnvelopes[filter], 0.9F / (releases[filter] * format.getSampleRate() / 1000.0F));
						} else if (rightEnvelopes[filter] > 1.0F) {
							rightEnvelopes[filter] = rightEnvelopes[filter] - Math.min(rightEnvelopes[filter] - 1.0F, 9.0F / (releases[filter] * format.getSampleRate() / 1000.0F));
						}
					} else if (ratios[filter][point + 1] > 1.0F) {
						if (rightEnvelopes[filter] > 1.0F / ratios[filter][point + 1]) {
							rightEnvelopes[filter] = rightEnvelopes[filter] - Math.min(rightEnvelopes[filter] - 1.0F / ratios[filter][point + 1], (1.0F - 1.0F / ratios[filter][point + 1]) / (attacks[filter] * format.getSampleRate() / 1000.0F));
						}
					} else if (slopes[filter][point + 1] > 1.0F) {
						if (rightEnvelopes[filter] < slopes[filter][point + 1]) {
							rightEnvelopes[filter] = rightEnvelopes[filter] + Math.min(-rightEnvelopes[filter] + slopes[filter][point + 1], (slopes[filter][point + 1] - 1.0F) / (attacks[filter] * format.getSampleRate() / 1000.0F));
						}
					} else if (slopes[filter][point + 1] == 1.0F) {
						if (rightEnvelopes[filter] < 1.0F) {
							rightEnvelopes[filter] = rightEnvelopes[filter] + Math.min(1.0F - rightEnvelopes[filter], 0.9F / (releases[filter] * format.getSampleRate() / 1000.0F));
						} else if (rightEnvelopes[filter] > 1.0F) {
							rightEnvelopes[filter] = rightEnvelopes[filter] - Math.min(rightEnvelopes[filter] - 1.0F, 9.0F / (releases[filter] * format.getSampleRate() / 1000.0F));
						}
					}
					if (blockIndices[filter] >= 0) {
						if (filter == 0) {
							rightSamples[filter] = outputLow[sampleOffsets[0] + 1];
						} else if (filter == 1) {
							rightSamples[filter] = outputMid[sampleOffsets[1] + 1];
						} else {
							rightSamples[filter] = outputHigh[sampleOffsets[2] + 1];
						}
					} else {
						rightSamples[filter] = 0.0F;
					}
					rightSamples[filter] *= rightEnvelopes[filter] * inputScales[filter];
				}
				// All three cursors compare with lowBlock.length, which the three band blocks
				// share.
				sampleOffsets[filter] += C;
				if (sampleOffsets[filter] >= lowBlock.length) {
					blockIndices[filter]++;
					sampleOffsets[filter] = 0;
					if (filter == 0) {
						if (blockIndices[filter] < lowBlocks.size()) {
							outputLow = (float[])lowBlocks.get(blockIndices[filter]);
						} else {
							outputLow = lowBlock;
						}
					} else if (filter == 1) {
						if (blockIndices[filter] < midBlocks.size()) {
							outputMid = (float[])midBlocks.get(blockIndices[filter]);
						} else {
							outputMid = midBlock;
						}
					} else if (blockIndices[filter] < highBlocks.size()) {
						outputHigh = (float[])highBlocks.get(blockIndices[filter]);
					} else {
						outputHigh = highBlock;
					}
				}
				// Ring cursors advance once per frame, after both channels have used them. With a
				// window of 441, the flag is set after the 440th write, and from then on the read
				// index trails the write index and names the oldest level.
				if (windowLengths[filter] > 0) {
					if (windowFilled[filter]) {
						readIndices[filter]++;
						if (readIndices[filter] == windowLengths[filter]) {
							readIndices[filter] = 0;
						}
					}
					writeIndices[filter]++;
					if (writeIndices[filter] == windowLengths[filter] - 1) {
						windowFilled[filter] = true;
					}
					if (writeIndices[filter] == windowLengths[filter]) {
						writeIndices[filter] = 0;
					}
				}
			}
			// Mixes the three enveloped bands, each times its output factor, into slot 0 only
			// after all three are done, then clips to the float range -1..1.
			leftSamples[0] = leftSamples[0] * outputScales[0] + leftSamples[1] * outputScales[1] + leftSamples[2] * outputScales[2];
			leftSamples[0] = Math.max(Math.min(leftSamples[0], 1.0F), -1.0F);
			// Encodes the clipped value as four little-endian bytes at byte offset b × frameSize /
			// C, the frame start: b = 10 in stereo float is frame 5, byte 40.
			final int pathBits = Float.floatToIntBits(leftSamples[0]);
			(input.data)[b * frameSize / C] = (byte)pathBits;
			(input.data)[b * frameSize / C + 1] = (byte)(pathBits >>> 8);
			(input.data)[b * frameSize / C + 2] = (byte)(pathBits >>> 16);
			(input.data)[b * frameSize / C + 3] = (byte)(pathBits >>> 24);
			if (C > 1) {
				rightSamples[0] = rightSamples[0] * outputScales[0] + rightSamples[1] * outputScales[1] + rightSamples[2] * outputScales[2];
				rightSamples[0] = Math.max(Math.min(rightSamples[0], 1.0F), -1.0F);
				// The right channel's four bytes follow at +4..+7 in the same frame.
				final int scaledPath = Float.floatToIntBits(rightSamples[0]);
				(input.data)[b * frameSize / C + 4] = (byte)scaledPath;
				(input.data)[b * frameSize / C + 5] = (byte)(scaledPath >>> 8);
				(input.data)[b * frameSize / C + 6] = (byte)(scaledPath >>> 16);
				(input.data)[b * frameSize / C + 7] = (byte)(scaledPath >>> 24);
			}
		}
	}
	
	/**
	 * Runs the same pipeline for 24-bit little-endian signed samples, 3 bytes per channel. Band
	 * blocks keep raw integer units, levels are normalized by 8388607 before conversion to dB, and
	 * output is clipped to ±8388607 and written back as three bytes.
	 */
	@Override
	public final void mix(final AudioBuffer input, final AudioBuffer info, final AudioFormat format) {
		if (input.time + input.duration < start) {
			return;
		}
		
		if (end > 0.0) {
			if (input.time > end) {
				return;
			}
		}
		
		if (enabled) {
			return;
		}
		
		// 6 bytes per stereo frame, 3 per mono frame.
		final int frameSize = format.getChannels() * format.getSampleSizeInBits() / 8;
		
		if (!filtersReady) {
			prepareFilters(format);
		}
		
		final int C = format.getChannels();
		int maxW = 0;
		
		for (int b = 0; b < 3; b++) {
			if (windowModes[b] == 1) {
				windowLengths[b] = (int)(format.getSampleRate() * windowMs[b] / 1000.0f);
				if (windowLengths[b] == 1) {
					windowLengths[b] = 2;
				}
				maxW = Math.max(maxW, windowLengths[b]);
			}
		}
		if (maxW > 0) {
			if (leftHistory == null || (C > 1 && rightHistory == null)) {
				leftHistory = new float[3][maxW];
				if (C > 1) {
					rightHistory = new float[3][maxW];
				}
				for (int b = 0; b < 3; b++) {
					writeIndices[b] = 0;
					readIndices[b] = 0;
					windowFilled[b] = false;
					leftSums[b] = 0.0f;
					rightSums[b] = 0.0f;
				}
			}
			if (leftHistory[0].length != maxW || (C > 1 && rightHistory[0].length != maxW)) {
				leftHistory = new float[3][maxW];
				if (C > 1) {
					rightHistory = new float[3][maxW];
				}
				for (int b = 0; b < 3; b++) {
					writeIndices[b] = 0;
					readIndices[b] = 0;
					windowFilled[b] = false;
					leftSums[b] = 0.0f;
					rightSums[b] = 0.0f;
				}
			}
		}
		for (int b = 0; b < 3; b++) {
			inputScales[b] = (float)Math.pow(10, inputGains[b] / 20.0f);
		}
		for (int b = 0; b < 3; b++) {
			outputScales[b] = (float)Math.pow(10, gains[b] / 20.0f);
		}
		final byte[] copy = new byte[input.length];
		System.arraycopy(input.data, 0, copy, 0, input.length);
		
		items.add(copy);
		int pos = items.size() - 1;
		// At 48000 Hz tapCount is 193, so with 6-byte frames s starts at -1158 bytes.
		int s = -(tapCount * frameSize);
		
		while (s < 0) {
			s += input.length;
			pos--;
		}
		byte[] source = null;
		
		if (pos >= 0) {
			source = (byte[])items.get(pos);
		}
		for (; pos > 0; pos--) {
			items.remove(0);
		}
		final float[] lowBlock = new float[input.length / frameSize * C];
		final float[] midBlock = new float[input.length / frameSize * C];
		final float[] highBlock = new float[input.length / frameSize * C];
		
		// split the delayed input into low, mid and high bands
		for (int b = 0; b < lowBlock.length; b += C) {
			if (s >= input.length) {
				pos++;
				if (pos >= items.size()) {
					source = input.data;
				} else {
					source = (byte[])items.get(pos);
				}
				s = 0;
			}
			int tapBlock = pos;
			int tapOffset = s;
			byte[] tapData = source;
			lowBlock[b] = 0.0F;
			midBlock[b] = 0.0F;
			highBlock[b] = 0.0F;
			if (C > 1) {
				lowBlock[b + 1] = 0.0F;
				midBlock[b + 1] = 0.0F;
				highBlock[b + 1] = 0.0F;
			}
			if (tapBlock >= 0) {
				for (int tap = 0; tap < tapCount; tap++) {
					if (tapOffset >= input.length) {
						tapBlock++;
						if (tapBlock >= items.size()) {
							tapData = input.data;
						} else {
							tapData = (byte[])items.get(tapBlock);
						}
						tapOffset = 0;
					}
					// Packs the three bytes into the top of an int, then shifts right by 8
					// arithmetically, which sign-extends: bytes 0x00, 0x00, 0x80 give -8388608.
					// Addition binds tighter than >>, so the shift applies to the whole sum.
					final float value = ((tapData[tapOffset + 2] & 0xFF) << 24) + ((tapData[tapOffset + 1] & 0xFF) << 16) + ((tapData[tapOffset] & 0xFF) << 8) >> 8;
					lowBlock[b] += value * lowKernel[tap];
					midBlock[b] += value * midKernel[tap];
					highBlock[b] += value * highKernel[tap];
					if (C > 1) {
						// The right sample begins 3 bytes in, directly after the left one.
						final float right = ((tapData[tapOffset + 5] & 0xFF) << 24) + ((tapData[tapOffset + 4] & 0xFF) << 16) + ((tapData[tapOffset + 3] & 0xFF) << 8) >> 8;
						lowBlock[b + 1] += right * lowKernel[tap];
						midBlock[b + 1] += right * midKernel[tap];
						highBlock[b + 1] += right * highKernel[tap];
					}
					tapOffset += frameSize;
				}
			}
			s += frameSize;
		}
		lowBlocks.add(lowBlock);
		midBlocks.add(midBlock);
		highBlocks.add(highBlock);
		pos = lowBlocks.size() - 1;
		s = -(C * delaySamples);
		while (s < 0) {
			s += lowBlock.length;
			pos--;
		}
		float[] inputLow = null;
		float[] inputMid = null;
		float[] inputHigh = null;
		if (pos >= 0) {
			inputLow = (float[])lowBlocks.get(pos);
			inputMid = (float[])midBlocks.get(pos);
			inputHigh = (float[])highBlocks.get(pos);
		}
		int pos2 = lowBlocks.size() - 1;
		int s2 = -(delaySamples / 2 * C);
		while (s2 < 0) {
			s2 += lowBlock.length;
			pos2--;
		}
		float[] inputHalfLow = null;
		float[] inputHalfMid = null;
		float[] inputHalfHigh = null;
		if (pos2 >= 0) {
			inputHalfLow = (float[])lowBlocks.get(pos2);
			inputHalfMid = (float[])midBlocks.get(pos2);
			inputHalfHigh = (float[])highBlocks.get(pos2);
		}
		blockIndices[0] = lowBlocks.size() - 1;
		blockIndices[1] = midBlocks.size() - 1;
		blockIndices[2] = highBlocks.size() - 1;
		sampleOffsets[0] = (int)(delaySamples / 2 + delays[0] * format.getSampleRate() / 1000.0f) * C;
		sampleOffsets[1] = (int)(delaySamples / 2 + delays[1] * format.getSampleRate() / 1000.0f) * C;
		sampleOffsets[2] = (int)(delaySamples / 2 + delays[2] * format.getSampleRate() / 1000.0f) * C;
		sampleOffsets[0] = -sampleOffsets[0];
		sampleOffsets[1] = -sampleOffsets[1];
		sampleOffsets[2] = -sampleOffsets[2];
		while (sampleOffsets[0] < 0) {
			sampleOffsets[0] += lowBlock.length;
			blockIndices[0]--;
		}
		while (sampleOffsets[1] < 0) {
			sampleOffsets[1] += midBlock.length;
			blockIndices[1]--;
		}
		while (sampleOffsets[2] < 0) {
			sampleOffsets[2] += highBlock.length;
			blockIndices[2]--;
		}
		float[] outputLow = null;
		float[] outputMid = null;
		float[] outputHigh = null;
		if (blockIndices[0] >= 0) {
			outputLow = (float[])lowBlocks.get(blockIndices[0]);
		}
		if (blockIndices[1] >= 0) {
			outputMid = (float[])midBlocks.get(blockIndices[1]);
		}
		if (blockIndices[2] >= 0) {
			outputHigh = (float[])highBlocks.get(blockIndices[2]);
		}
		while (pos > 0 && pos2 > 0 && blockIndices[0] > 0 && blockIndices[1] > 0 && blockIndices[2] > 0) {
			lowBlocks.remove(0);
			midBlocks.remove(0);
			highBlocks.remove(0);
			pos--;
			pos2--;
			blockIndices[0]--;
			blockIndices[1]--;
			blockIndices[2]--;
		}
		for (int b = 0; b < lowBlock.length; b += C) {
			int rmsBlock = pos;
			int rmsOffset = s;
			leftRms[0] = 0.0F;
			leftRms[1] = 0.0F;
			leftRms[2] = 0.0F;
			rightRms[0] = 0.0F;
			rightRms[1] = 0.0F;
			rightRms[2] = 0.0F;
			// band level from the windowed sum and the centre sample
			if (rmsBlock >= 0 && pos2 >= 0) {
				final float[] keepLow = inputLow, keepMid = inputMid, keepHigh = inputHigh;
				for (int tap = 0; tap < delaySamples; tap++) {
					if (rmsOffset >= lowBlock.length) {
						rmsBlock++;
						inputLow = (float[])lowBlocks.get(rmsBlock);
						inputMid = (float[])midBlocks.get(rmsBlock);
						inputHigh = (float[])highBlocks.get(rmsBlock);
						rmsOffset = 0;
					}
					// Only the level path is normalized to about -1..1; the queued band blocks
					// stay in integer units, so the output needs no rescaling.
					leftRms[0] += inputLow[rmsOffset] * window[tap] / 8388607.0F;
					leftRms[1] += inputMid[rmsOffset] * window[tap] / 8388607.0F;
					leftRms[2] += inputHigh[rmsOffset] * window[tap] / 8388607.0F;
					if (C > 1) {
						rightRms[0] += inputLow[rmsOffset + 1] * window[tap] / 8388607.0F;
						rightRms[1] += inputMid[rmsOffset + 1] * window[tap] / 8388607.0F;
						rightRms[2] += inputHigh[rmsOffset + 1] * window[tap] / 8388607.0F;
					}
					rmsOffset += C;
				}
				inputLow = keepLow; inputMid = keepMid; inputHigh = keepHigh;
				// The centre sample is normalized the same way, so dB values are relative to full
				// scale: a centre of 4194304 with a zero sum is about -6 dB.
				leftSamples[0] = inputHalfLow[s2] / 8388607.0F;
				leftSamples[1] = inputHalfMid[s2] / 8388607.0F;
				leftSamples[2] = inputHalfHigh[s2] / 8388607.0F;
				if (C > 1) {
					rightSamples[0] = inputHalfLow[s2 + 1] / 8388607.0F;
					rightSamples[1] = inputHalfMid[s2 + 1] / 8388607.0F;
					rightSamples[2] = inputHalfHigh[s2 + 1] / 8388607.0F;
				}
				leftRms[0] = (float)Math.sqrt(leftRms[0] * leftRms[0] + leftSamples[0] * leftSamples[0]);
				leftRms[1] = (float)Math.sqrt(leftRms[1] * leftRms[1] + leftSamples[1] * leftSamples[1]);
				leftRms[2] = (float)Math.sqrt(leftRms[2] * leftRms[2] + leftSamples[2] * leftSamples[2]);
				if (C > 1) {
					rightRms[0] = (float)Math.sqrt(rightRms[0] * rightRms[0] + rightSamples[0] * rightSamples[0]);
					rightRms[1] = (float)Math.sqrt(rightRms[1] * rightRms[1] + rightSamples[1] * rightSamples[1]);
					rightRms[2] = (float)Math.sqrt(rightRms[2] * rightRms[2] + rightSamples[2] * rightSamples[2]);
				}
			}
			s += C;
			if (s >= lowBlock.length) {
				pos++;
				s = 0;
				if (pos < lowBlocks.size()) {
					inputLow = (float[])lowBlocks.get(pos);
					inputMid = (float[])midBlocks.get(pos);
					inputHigh = (float[])highBlocks.get(pos);
				} else {
					inputLow = lowBlock;
					inputMid = midBlock;
					inputHigh = highBlock;
				}
			}
			s2 += C;
			if (s2 >= lowBlock.length) {
				pos2++;
				s2 = 0;
				if (pos2 < lowBlocks.size()) {
					inputHalfLow = (float[])lowBlocks.get(pos2);
					inputHalfMid = (float[])midBlocks.get(pos2);
					inputHalfHigh = (float[])highBlocks.get(pos2);
				} else {
					inputHalfLow = lowBlock;
					inputHalfMid = midBlock;
					inputHalfHigh = highBlock;
				}
			}
			for (int filter = 0; filter < 3; filter++) {
				float level = -60.0F;
				// get dB
				if (Math.abs(leftRms[filter]) > 0.0F) {
					level = (float)(20.0D * Math.log10(Math.abs(leftRms[filter] * inputScales[filter])));
				}
				int point = -1;
				if (windowLengths[filter] > 0) {
					leftHistory[filter][writeIndices[filter]] = level;
					leftSums[filter] = leftSums[filter] + level / windowLengths[filter];
					if (windowFilled[filter]) {
						leftSums[filter] = leftSums[filter] - leftHistory[filter][readIndices[filter]] / windowLengths[filter];
						level = leftSums[filter];
					}
				}
				// With points -50, -20 and 0, a level of -10 dB gives point 1, so the segment
				// settings come from index 2, the 0 dB point.
				for (int i = pointCounts[filter] - 1; i >= 0; i--) {
					if (level > thresholds[filter][i]) {
						point = i;
						break;
					}
				}
				if (point == -1) {
					if (envelopes[filter] < 1.0F) {
						envelopes[filter] = envelopes[filter] + Math.min(1.0F - envelopes[filter], 0.9F / (releases[filter] * format.getSampleRate() / 1000.0F));
					} else if (envelopes[filter] > 1.0F) {
						envelopes[filter] = envelopes[filter] - Math.min(envelopes[filter] - 1.0F, 9.0F / (releases[filter] * format.getSampleRate() / 1000.0F));
					}
				} else if (ratios[filter][point + 1] > 1.0F) {
					if (envelopes[filter] > 1.0F / ratios[filter][point + 1]) {
						envelopes[filter] = envelopes[filter] - Math.min(envelopes[filter] - 1.0F / ratios[filter][point + 1], (1.0F - 1.0F / ratios[filter][point + 1]) / (attacks[filter] * format.getSampleRate() / 1000.0F));
					}
				} else if (slopes[filter][point + 1] > 1.0F) {
					if (envelopes[filter] < slopes[filter][point + 1]) {
						envelopes[filter] = envelopes[filter] + Math.min(-envelopes[filter] + slopes[filter][point + 1], (slopes[filter][point + 1] - 1.0F) / (attacks[filter] * format.getSampleRate() / 1000.0F));
					}
				} else if (slopes[filter][point + 1] == 1.0F) {
					if (envelopes[filter] < 1.0F) {
						envelopes[filter] = envelopes[filter] + Math.min(1.0F - envelopes[filter], 0.9F / (releases[filter] * format.getSampleRate() / 1000.0F));
					} else if (envelopes[filter] > 1.0F) {
						envelopes[filter] = envelopes[filter] - Math.min(envelopes[filter] - 1.0F, 9.0F / (releases[filter] * format.getSampleRate() / 1000.0F));
					}
				}
				if (blockIndices[filter] >= 0) {
					if (filter == 0) {
						leftSamples[filter] = outputLow[sampleOffsets[0]];
					} else if (filter == 1) {
						leftSamples[filter] = outputMid[sampleOffsets[1]];
					} else {
						leftSamples[filter] = outputHigh[sampleOffsets[2]];
					}
				} else {
					leftSamples[filter] = 0.0F;
				}
				// The output stays in integer units: at unity envelope and 0 dB input gain it
				// equals the delayed band sample.
				leftSamples[filter] *= envelopes[filter] * inputScales[filter];
				if (C > 1) {
					level = -60.0F;
					if (Math.abs(rightRms[filter]) > 0.0F) {
						level = (float)(20.0D * Math.log10(Math.abs(rightRms[filter] * inputScales[filter])));
					}
					point = -1;
					if (windowLengths[filter] > 0) {
						rightHistory[filter][writeIndices[filter]] = level;
						rightSums[filter] = rightSums[filter] + level / windowLengths[filter];
						if (windowFilled[filter]) {
							rightSums[filter] = rightSums[filter] - rightHistory[filter][readIndices[filter]] / windowLengths[filter];
							level = rightSums[filter];
						}
					}
					for (int i = pointCounts[filter] - 1; i >= 0; i--) {
						if (level > thresholds[filter][i]) {
							point = i;
							break;
						}
					}
					if (point == -1) {
						if (rightEnvelopes[filter] < 1.0F) {
							rightEnvelopes[filter] = rightEnvelopes[filter] + Math.min(1.0F - rightEnvelopes[filter], 0.9F / (releases[filter] * format.getSampleRate() / 1000.0F));
						} else if (rightEnvelopes[filter] > 1.0F) {
							rightEnvelopes[filter] = rightEnvelopes[filter] - Math.min(rightEnvelopes[filter] - 1.0F, 9.0F / (releases[filter] * format.getSampleRate() / 1000.0F));
						}
					} else if (ratios[filter][point + 1] > 1.0F) {
						if (rightEnvelopes[filter] > 1.0F / ratios[filter][point + 1]) {
							rightEnvelopes[filter] = rightEnvelopes[filter] - Math.min(rightEnvelopes[filter] - 1.0F / ratios[filter][point + 1], (1.0F - 1.0F / ratios[filter][point + 1]) / (attacks[filter] * format.getSampleRate() / 1000.0F));
						}
					} else if (slopes[filter][point + 1] > 1.0F) {
						if (rightEnvelopes[filter] < slopes[filter][point + 1]) {
							rightEnvelopes[filter] = rightEnvelopes[filter] + Math.min(-rightEnvelopes[filter] + slopes[filter][point + 1], (slopes[filter][point + 1] - 1.0F) / (attacks[filter] * format.getSampleRate() / 1000.0F));
						}
					} else if (slopes[filter][point + 1] == 1.0F) {
						if (rightEnvelopes[filter] < 1.0F) {
							rightEnvelopes[filter] = rightEnvelopes[filter] + Math.min(1.0F - rightEnvelopes[filter], 0.9F / (releases[filter] * format.getSampleRate() / 1000.0F));
						} else if (rightEnvelopes[filter] > 1.0F) {
							rightEnvelopes[filter] = rightEnvelopes[filter] - Math.min(rightEnvelopes[filter] - 1.0F, 9.0F / (releases[filter] * format.getSampleRate() / 1000.0F));
						}
					}
					if (blockIndices[filter] >= 0) {
						if (filter == 0) {
							rightSamples[filter] = outputLow[sampleOffsets[0] + 1];
						} else if (filter == 1) {
							rightSamples[filter] = outputMid[sampleOffsets[1] + 1];
						} else {
							rightSamples[filter] = outputHigh[sampleOffsets[2] + 1];
						}
					} else {
						rightSamples[filter] = 0.0F;
					}
					rightSamples[filter] *= rightEnvelopes[filter] * inputScales[filter];
				}
				sampleOffsets[filter] += C;
				if (sampleOffsets[filter] >= lowBlock.length) {
					blockIndices[filter]++;
					sampleOffsets[filter] = 0;
					if (filter == 0) {
						if (blockIndices[filter] < lowBlocks.size()) {
							outputLow = (float[])lowBlocks.get(blockIndices[filter]);
						} else {
							outputLow = lowBlock;
						}
					} else if (filter == 1) {
						if (blockIndices[filter] < midBlocks.size()) {
							outputMid = (float[])midBlocks.get(blockIndices[filter]);
						} else {
							outputMid = midBlock;
						}
					} else if (blockIndices[filter] < highBlocks.size()) {
						outputHigh = (float[])highBlocks.get(blockIndices[filter]);
					} else {
						outputHigh = highBlock;
					}
				}
				if (windowLengths[filter] > 0) {
					if (windowFilled[filter]) {
						readIndices[filter]++;
						if (readIndices[filter] == windowLengths[filter]) {
							readIndices[filter] = 0;
						}
					}
					writeIndices[filter]++;
					if (writeIndices[filter] == windowLengths[filter] - 1) {
						windowFilled[filter] = true;
					}
					if (writeIndices[filter] == windowLengths[filter]) {
						writeIndices[filter] = 0;
					}
				}
			}
			leftSamples[0] = leftSamples[0] * outputScales[0] + leftSamples[1] * outputScales[1] + leftSamples[2] * outputScales[2];
			// The clipped mix is written as the low three bytes of its int value; the cast
			// truncates toward zero, and >>> on a negative int still yields the correct low bytes.
			leftSamples[0] = Math.max(Math.min(leftSamples[0], 8388607.0F), -8388607.0F);
			(input.data)[b * frameSize / C] = (byte)(int)leftSamples[0];
			(input.data)[b * frameSize / C + 1] = (byte)((int)leftSamples[0] >>> 8);
			(input.data)[b * frameSize / C + 2] = (byte)((int)leftSamples[0] >>> 16);
			if (C > 1) {
				rightSamples[0] = rightSamples[0] * outputScales[0] + rightSamples[1] * outputScales[1] + rightSamples[2] * outputScales[2];
				rightSamples[0] = Math.max(Math.min(rightSamples[0], 8388607.0F), -8388607.0F);
				(input.data)[b * frameSize / C + 3] = (byte)(int)rightSamples[0];
				(input.data)[b * frameSize / C + 4] = (byte)((int)rightSamples[0] >>> 8);
				(input.data)[b * frameSize / C + 5] = (byte)((int)rightSamples[0] >>> 16);
			}
		}
	}
	
	/**
	 * Runs the same pipeline for 16-bit little-endian signed samples, 2 bytes per channel. Levels
	 * are normalized by 32767, and output is clipped to -32768..32767 before being written as two
	 * bytes.
	 */
	@Override
	public final void process(final AudioBuffer input, final AudioBuffer info, final AudioFormat format) {
		if (input.time + input.duration < start) {
			return;
		}
		
		if (end > 0.0) {
			if (input.time > end) {
				return;
			}
		}
		
		if (enabled) {
			return;
		}
		
		// 4 bytes per stereo frame, 2 per mono frame.
		final int frameSize = format.getChannels() * format.getSampleSizeInBits() / 8;
		
		if (!filtersReady) {
			prepareFilters(format);
		}
		
		final int C = format.getChannels();
		int maxW = 0;
		
		for (int b = 0; b < 3; b++) {
			if (windowModes[b] == 1) {
				windowLengths[b] = (int)(format.getSampleRate() * windowMs[b] / 1000.0f);
				if (windowLengths[b] == 1) {
					windowLengths[b] = 2;
				}
				maxW = Math.max(maxW, windowLengths[b]);
			}
		}
		if (maxW > 0) {
			if (leftHistory == null || (C > 1 && rightHistory == null)) {
				leftHistory = new float[3][maxW];
				if (C > 1) {
					rightHistory = new float[3][maxW];
				}
				for (int b = 0; b < 3; b++) {
					writeIndices[b] = 0;
					readIndices[b] = 0;
					windowFilled[b] = false;
					leftSums[b] = 0.0f;
					rightSums[b] = 0.0f;
				}
			}
			if (leftHistory[0].length != maxW || (C > 1 && rightHistory[0].length != maxW)) {
				leftHistory = new float[3][maxW];
				if (C > 1) {
					rightHistory = new float[3][maxW];
				}
				for (int b = 0; b < 3; b++) {
					writeIndices[b] = 0;
					readIndices[b] = 0;
					windowFilled[b] = false;
					leftSums[b] = 0.0f;
					rightSums[b] = 0.0f;
				}
			}
		}
		for (int b = 0; b < 3; b++) {
			inputScales[b] = (float)Math.pow(10, inputGains[b] / 20.0f);
		}
		for (int b = 0; b < 3; b++) {
			outputScales[b] = (float)Math.pow(10, gains[b] / 20.0f);
		}
		final byte[] copy = new byte[input.length];
		System.arraycopy(input.data, 0, copy, 0, input.length);
		
		items.add(copy);
		int pos = items.size() - 1;
		// At 44100 Hz, tapCount 177 and 4-byte frames start the band split 708 bytes before the
		// block.
		int s = -(tapCount * frameSize);
		
		while (s < 0) {
			s += input.length;
			pos--;
		}
		byte[] source = null;
		
		if (pos >= 0) {
			source = (byte[])items.get(pos);
		}
		for (; pos > 0; pos--) {
			items.remove(0);
		}
		// A 4096-byte stereo block holds 1024 frames, so each band block has 2048 floats.
		final float[] lowBlock = new float[input.length / frameSize * C];
		final float[] midBlock = new float[input.length / frameSize * C];
		final float[] highBlock = new float[input.length / frameSize * C];
		
		// split the delayed input into low, mid and high bands
		for (int b = 0; b < lowBlock.length; b += C) {
			if (s >= input.length) {
				pos++;
				if (pos >= items.size()) {
					source = input.data;
				} else {
					source = (byte[])items.get(pos);
				}
				s = 0;
			}
			int tapBlock = pos;
			int tapOffset = s;
			byte[] tapData = source;
			lowBlock[b] = 0.0F;
			midBlock[b] = 0.0F;
			highBlock[b] = 0.0F;
			if (C > 1) {
				lowBlock[b + 1] = 0.0F;
				midBlock[b + 1] = 0.0F;
				highBlock[b + 1] = 0.0F;
			}
			if (tapBlock >= 0) {
				for (int tap = 0; tap < tapCount; tap++) {
					if (tapOffset >= input.length) {
						tapBlock++;
						if (tapBlock >= items.size()) {
							tapData = input.data;
						} else {
							tapData = (byte[])items.get(tapBlock);
						}
						tapOffset = 0;
					}
					// The short cast sign-extends the little-endian pair: bytes 0x00, 0x80 give
					// -32768.
					final float value = (short)((tapData[tapOffset + 1] & 0xFF) << 8 | tapData[tapOffset] & 0xFF);
					lowBlock[b] += value * lowKernel[tap];
					midBlock[b] += value * midKernel[tap];
					highBlock[b] += value * highKernel[tap];
					if (C > 1) {
						// The right sample sits at bytes +2 and +3 of the frame.
						final float right = (short)((tapData[tapOffset + 3] & 0xFF) << 8 | tapData[tapOffset + 2] & 0xFF);
						lowBlock[b + 1] += right * lowKernel[tap];
						midBlock[b + 1] += right * midKernel[tap];
						highBlock[b + 1] += right * highKernel[tap];
					}
					tapOffset += frameSize;
				}
			}
			s += frameSize;
		}
		lowBlocks.add(lowBlock);
		midBlocks.add(midBlock);
		highBlocks.add(highBlock);
		pos = lowBlocks.size() - 1;
		// With stereo and a 200-frame window s starts at -400; one step back into a 2048-float
		// block lands at offset 1648 of the previous band block.
		s = -(C * delaySamples);
		while (s < 0) {
			s += lowBlock.length;
			pos--;
		}
		float[] inputLow = null;
		float[] inputMid = null;
		float[] inputHigh = null;
		if (pos >= 0) {
			inputLow = (float[])lowBlocks.get(pos);
			inputMid = (float[])midBlocks.get(pos);
			inputHigh = (float[])highBlocks.get(pos);
		}
		int pos2 = lowBlocks.size() - 1;
		int s2 = -(delaySamples / 2 * C);
		while (s2 < 0) {
			s2 += lowBlock.length;
			pos2--;
		}
		float[] inputHalfLow = null;
		float[] inputHalfMid = null;
		float[] inputHalfHigh = null;
		if (pos2 >= 0) {
			inputHalfLow = (float[])lowBlocks.get(pos2);
			inputHalfMid = (float[])midBlocks.get(pos2);
			inputHalfHigh = (float[])highBlocks.get(pos2);
		}
		blockIndices[0] = lowBlocks.size() - 1;
		blockIndices[1] = midBlocks.size() - 1;
		blockIndices[2] = highBlocks.size() - 1;
		sampleOffsets[0] = (int)(delaySamples / 2 + delays[0] * format.getSampleRate() / 1000.0f) * C;
		sampleOffsets[1] = (int)(delaySamples / 2 + delays[1] * format.getSampleRate() / 1000.0f) * C;
		sampleOffsets[2] = (int)(delaySamples / 2 + delays[2] * format.getSampleRate() / 1000.0f) * C;
		sampleOffsets[0] = -sampleOffsets[0];
		sampleOffsets[1] = -sampleOffsets[1];
		sampleOffsets[2] = -sampleOffsets[2];
		while (sampleOffsets[0] < 0) {
			sampleOffsets[0] += lowBlock.length;
			blockIndices[0]--;
		}
		while (sampleOffsets[1] < 0) {
			sampleOffsets[1] += midBlock.length;
			blockIndices[1]--;
		}
		while (sampleOffsets[2] < 0) {
			sampleOffsets[2] += highBlock.length;
			blockIndices[2]--;
		}
		float[] outputLow = null;
		float[] outputMid = null;
		float[] outputHigh = null;
		if (blockIndices[0] >= 0) {
			outputLow = (float[])lowBlocks.get(blockIndices[0]);
		}
		if (blockIndices[1] >= 0) {
			outputMid = (float[])midBlocks.get(blockIndices[1]);
		}
		if (blockIndices[2] >= 0) {
			outputHigh = (float[])highBlocks.get(blockIndices[2]);
		}
		while (pos > 0 && pos2 > 0 && blockIndices[0] > 0 && blockIndices[1] > 0 && blockIndices[2] > 0) {
			lowBlocks.remove(0);
			midBlocks.remove(0);
			highBlocks.remove(0);
			pos--;
			pos2--;
			blockIndices[0]--;
			blockIndices[1]--;
			blockIndices[2]--;
		}
		for (int b = 0; b < lowBlock.length; b += C) {
			int rmsBlock = pos;
			int rmsOffset = s;
			leftRms[0] = 0.0F;
			leftRms[1] = 0.0F;
			leftRms[2] = 0.0F;
			rightRms[0] = 0.0F;
			rightRms[1] = 0.0F;
			rightRms[2] = 0.0F;
			// band level from the windowed sum and the centre sample
			if (rmsBlock >= 0 && pos2 >= 0) {
				final float[] keepLow = inputLow, keepMid = inputMid, keepHigh = inputHigh;
				for (int tap = 0; tap < delaySamples; tap++) {
					if (rmsOffset >= lowBlock.length) {
						rmsBlock++;
						inputLow = (float[])lowBlocks.get(rmsBlock);
						inputMid = (float[])midBlocks.get(rmsBlock);
						inputHigh = (float[])highBlocks.get(rmsBlock);
						rmsOffset = 0;
					}
					// Divides by 32767 so a full-scale band reads near 0 dB.
					leftRms[0] += inputLow[rmsOffset] * window[tap] / 32767.0F;
					leftRms[1] += inputMid[rmsOffset] * window[tap] / 32767.0F;
					leftRms[2] += inputHigh[rmsOffset] * window[tap] / 32767.0F;
					if (C > 1) {
						rightRms[0] += inputLow[rmsOffset + 1] * window[tap] / 32767.0F;
						rightRms[1] += inputMid[rmsOffset + 1] * window[tap] / 32767.0F;
						rightRms[2] += inputHigh[rmsOffset + 1] * window[tap] / 32767.0F;
					}
					rmsOffset += C;
				}
				inputLow = keepLow; inputMid = keepMid; inputHigh = keepHigh;
				leftSamples[0] = inputHalfLow[s2] / 32767.0F;
				leftSamples[1] = inputHalfMid[s2] / 32767.0F;
				leftSamples[2] = inputHalfHigh[s2] / 32767.0F;
				if (C > 1) {
					rightSamples[0] = inputHalfLow[s2 + 1] / 32767.0F;
					rightSamples[1] = inputHalfMid[s2 + 1] / 32767.0F;
					rightSamples[2] = inputHalfHigh[s2 + 1] / 32767.0F;
				}
				leftRms[0] = (float)Math.sqrt(leftRms[0] * leftRms[0] + leftSamples[0] * leftSamples[0]);
				leftRms[1] = (float)Math.sqrt(leftRms[1] * leftRms[1] + leftSamples[1] * leftSamples[1]);
				leftRms[2] = (float)Math.sqrt(leftRms[2] * leftRms[2] + leftSamples[2] * leftSamples[2]);
				if (C > 1) {
					rightRms[0] = (float)Math.sqrt(rightRms[0] * rightRms[0] + rightSamples[0] * rightSamples[0]);
					rightRms[1] = (float)Math.sqrt(rightRms[1] * rightRms[1] + rightSamples[1] * rightSamples[1]);
					rightRms[2] = (float)Math.sqrt(rightRms[2] * rightRms[2] + rightSamples[2] * rightSamples[2]);
				}
			}
			s += C;
			if (s >= lowBlock.length) {
				pos++;
				s = 0;
				if (pos < lowBlocks.size()) {
					inputLow = (float[])lowBlocks.get(pos);
					inputMid = (float[])midBlocks.get(pos);
					inputHigh = (float[])highBlocks.get(pos);
				} else {
					inputLow = lowBlock;
					inputMid = midBlock;
					inputHigh = highBlock;
				}
			}
			s2 += C;
			if (s2 >= lowBlock.length) {
				pos2++;
				s2 = 0;
				if (pos2 < lowBlocks.size()) {
					inputHalfLow = (float[])lowBlocks.get(pos2);
					inputHalfMid = (float[])midBlocks.get(pos2);
					inputHalfHigh = (float[])highBlocks.get(pos2);
				} else {
					inputHalfLow = lowBlock;
					inputHalfMid = midBlock;
					inputHalfHigh = highBlock;
				}
			}
			for (int filter = 0; filter < 3; filter++) {
				float level = -60.0F;
				// get dB
				if (Math.abs(leftRms[filter]) > 0.0F) {
					level = (float)(20.0D * Math.log10(Math.abs(leftRms[filter] * inputScales[filter])));
				}
				int point = -1;
				if (windowLengths[filter] > 0) {
					leftHistory[filter][writeIndices[filter]] = level;
					leftSums[filter] = leftSums[filter] + level / windowLengths[filter];
					if (windowFilled[filter]) {
						leftSums[filter] = leftSums[filter] - leftHistory[filter][readIndices[filter]] / windowLengths[filter];
						level = leftSums[filter];
					}
				}
				for (int i = pointCounts[filter] - 1; i >= 0; i--) {
					if (level > thresholds[filter][i]) {
						point = i;
						break;
					}
				}
				if (point == -1) {
					if (envelopes[filter] < 1.0F) {
						envelopes[filter] = envelopes[filter] + Math.min(1.0F - envelopes[filter], 0.9F / (releases[filter] * format.getSampleRate() / 1000.0F));
					} else if (envelopes[filter] > 1.0F) {
						envelopes[filter] = envelopes[filter] - Math.min(envelopes[filter] - 1.0F, 9.0F / (releases[filter] * format.getSampleRate() / 1000.0F));
					}
				} else if (ratios[filter][point + 1] > 1.0F) {
					if (envelopes[filter] > 1.0F / ratios[filter][point + 1]) {
						envelopes[filter] = envelopes[filter] - Math.min(envelopes[filter] - 1.0F / ratios[filter][point + 1], (1.0F - 1.0F / ratios[filter][point + 1]) / (attacks[filter] * format.getSampleRate() / 1000.0F));
					}
				} else if (slopes[filter][point + 1] > 1.0F) {
					if (envelopes[filter] < slopes[filter][point + 1]) {
						envelopes[filter] = envelopes[filter] + Math.min(-envelopes[filter] + slopes[filter][point + 1], (slopes[filter][point + 1] - 1.0F) / (attacks[filter] * format.getSampleRate() / 1000.0F));
					}
				} else if (slopes[filter][point + 1] == 1.0F) {
					if (envelopes[filter] < 1.0F) {
						envelopes[filter] = envelopes[filter] + Math.min(1.0F - envelopes[filter], 0.9F / (releases[filter] * format.getSampleRate() / 1000.0F));
					} else if (envelopes[filter] > 1.0F) {
						envelopes[filter] = envelopes[filter] - Math.min(envelopes[filter] - 1.0F, 9.0F / (releases[filter] * format.getSampleRate() / 1000.0F));
					}
				}
				if (blockIndices[filter] >= 0) {
					if (filter == 0) {
						leftSamples[filter] = outputLow[sampleOffsets[0]];
					} else if (filter == 1) {
						leftSamples[filter] = outputMid[sampleOffsets[1]];
					} else {
						leftSamples[filter] = outputHigh[sampleOffsets[2]];
					}
				} else {
					leftSamples[filter] = 0.0F;
				}
				leftSamples[filter] *= envelopes[filter] * inputScales[filter];
				if (C > 1) {
					level = -60.0F;
					if (Math.abs(rightRms[filter]) > 0.0F) {
						level = (float)(20.0D * Math.log10(Math.abs(rightRms[filter] * inputScales[filter])));
					}
					point = -1;
					if (windowLengths[filter] > 0) {
						rightHistory[filter][writeIndices[filter]] = level;
						rightSums[filter] = rightSums[filter] + level / windowLengths[filter];
						if (windowFilled[filter]) {
							rightSums[filter] = rightSums[filter] - rightHistory[filter][readIndices[filter]] / windowLengths[filter];
							level = rightSums[filter];
						}
					}
					for (int i = pointCounts[filter] - 1; i >= 0; i--) {
						if (level > thresholds[filter][i]) {
							point = i;
							break;
						}
					}
					if (point == -1) {
						if (rightEnvelopes[filter] < 1.0F) {
							rightEnvelopes[filter] = rightEnvelopes[filter] + Math.min(1.0F - rightEnvelopes[filter], 0.9F / (releases[filter] * format.getSampleRate() / 1000.0F));
						} else if (rightEnvelopes[filter] > 1.0F) {
							rightEnvelopes[filter] = rightEnvelopes[filter] - Math.min(rightEnvelopes[filter] - 1.0F, 9.0F / (releases[filter] * format.getSampleRate() / 1000.0F));
						}
					} else if (ratios[filter][point + 1] > 1.0F) {
						if (rightEnvelopes[filter] > 1.0F / ratios[filter][point + 1]) {
							rightEnvelopes[filter] = rightEnvelopes[filter] - Math.min(rightEnvelopes[filter] - 1.0F / ratios[filter][point + 1], (1.0F - 1.0F / ratios[filter][point + 1]) / (attacks[filter] * format.getSampleRate() / 1000.0F));
						}
					} else if (slopes[filter][point + 1] > 1.0F) {
						if (rightEnvelopes[filter] < slopes[filter][point + 1]) {
							rightEnvelopes[filter] = rightEnvelopes[filter] + Math.min(-rightEnvelopes[filter] + slopes[filter][point + 1], (slopes[filter][point + 1] - 1.0F) / (attacks[filter] * format.getSampleRate() / 1000.0F));
						}
					} else if (slopes[filter][point + 1] == 1.0F) {
						if (rightEnvelopes[filter] < 1.0F) {
							rightEnvelopes[filter] = rightEnvelopes[filter] + Math.min(1.0F - rightEnvelopes[filter], 0.9F / (releases[filter] * format.getSampleRate() / 1000.0F));
						} else if (rightEnvelopes[filter] > 1.0F) {
							rightEnvelopes[filter] = rightEnvelopes[filter] - Math.min(rightEnvelopes[filter] - 1.0F, 9.0F / (releases[filter] * format.getSampleRate() / 1000.0F));
						}
					}
					if (blockIndices[filter] >= 0) {
						if (filter == 0) {
							rightSamples[filter] = outputLow[sampleOffsets[0] + 1];
						} else if (filter == 1) {
							rightSamples[filter] = outputMid[sampleOffsets[1] + 1];
						} else {
							rightSamples[filter] = outputHigh[sampleOffsets[2] + 1];
						}
					} else {
						rightSamples[filter] = 0.0F;
					}
					rightSamples[filter] *= rightEnvelopes[filter] * inputScales[filter];
				}
				sampleOffsets[filter] += C;
				if (sampleOffsets[filter] >= lowBlock.length) {
					blockIndices[filter]++;
					sampleOffsets[filter] = 0;
					if (filter == 0) {
						if (blockIndices[filter] < lowBlocks.size()) {
							outputLow = (float[])lowBlocks.get(blockIndices[filter]);
						} else {
							outputLow = lowBlock;
						}
					} else if (filter == 1) {
						if (blockIndices[filter] < midBlocks.size()) {
							outputMid = (float[])midBlocks.get(blockIndices[filter]);
						} else {
							outputMid = midBlock;
						}
					} else if (blockIndices[filter] < highBlocks.size()) {
						outputHigh = (float[])highBlocks.get(blockIndices[filter]);
					} else {
						outputHigh = highBlock;
					}
				}
				if (windowLengths[filter] > 0) {
					if (windowFilled[filter]) {
						readIndices[filter]++;
						if (readIndices[filter] == windowLengths[filter]) {
							readIndices[filter] = 0;
						}
					}
					writeIndices[filter]++;
					if (writeIndices[filter] == windowLengths[filter] - 1) {
						windowFilled[filter] = true;
					}
					if (writeIndices[filter] == windowLengths[filter]) {
						writeIndices[filter] = 0;
					}
				}
			}
			leftSamples[0] = leftSamples[0] * outputScales[0] + leftSamples[1] * outputScales[1] + leftSamples[2] * outputScales[2];
			// The clip range matches the 16-bit range, and the low then high byte of the truncated
			// int are written: a mix of 40000 clips to 32767 and becomes 0xFF, 0x7F.
			leftSamples[0] = Math.max(Math.min(leftSamples[0], 32767.0F), -32768.0F);
			(input.data)[b * frameSize / C] = (byte)(int)leftSamples[0];
			(input.data)[b * frameSize / C + 1] = (byte)((int)leftSamples[0] >>> 8);
			if (C > 1) {
				rightSamples[0] = rightSamples[0] * outputScales[0] + rightSamples[1] * outputScales[1] + rightSamples[2] * outputScales[2];
				rightSamples[0] = Math.max(Math.min(rightSamples[0], 32767.0F), -32768.0F);
				(input.data)[b * frameSize / C + 2] = (byte)(int)rightSamples[0];
				(input.data)[b * frameSize / C + 3] = (byte)((int)rightSamples[0] >>> 8);
			}
		}
	}
	
	/**
	 * Runs the same pipeline for 8-bit unsigned samples, one byte per channel. Input is centred by
	 * subtracting 128 and levels are normalized by 127; output is clipped to -128..127 and shifted
	 * back up by 128.
	 */
	@Override
	public final void prepare(final AudioBuffer input, final AudioBuffer info, final AudioFormat format) {
		if (input.time + input.duration < start) {
			return;
		}
		
		if (end > 0.0) {
			if (input.time > end) {
				return;
			}
		}
		
		if (enabled) {
			return;
		}
		
		// 2 bytes per stereo frame, 1 per mono frame.
		final int frameSize = format.getChannels() * format.getSampleSizeInBits() / 8;
		
		if (!filtersReady) {
			prepareFilters(format);
		}
		
		final int C = format.getChannels();
		int maxW = 0;
		
		for (int b = 0; b < 3; b++) {
			if (windowModes[b] == 1) {
				windowLengths[b] = (int)(format.getSampleRate() * windowMs[b] / 1000.0f);
				if (windowLengths[b] == 1) {
					windowLengths[b] = 2;
				}
				maxW = Math.max(maxW, windowLengths[b]);
			}
		}
		if (maxW > 0) {
			if (leftHistory == null || (C > 1 && rightHistory == null)) {
				leftHistory = new float[3][maxW];
				if (C > 1) {
					rightHistory = new float[3][maxW];
				}
				for (int b = 0; b < 3; b++) {
					writeIndices[b] = 0;
					readIndices[b] = 0;
					windowFilled[b] = false;
					leftSums[b] = 0.0f;
					rightSums[b] = 0.0f;
				}
			}
			if (leftHistory[0].length != maxW || (C > 1 && rightHistory[0].length != maxW)) {
				leftHistory = new float[3][maxW];
				if (C > 1) {
					rightHistory = new float[3][maxW];
				}
				for (int b = 0; b < 3; b++) {
					writeIndices[b] = 0;
					readIndices[b] = 0;
					windowFilled[b] = false;
					leftSums[b] = 0.0f;
					rightSums[b] = 0.0f;
				}
			}
		}
		for (int b = 0; b < 3; b++) {
			inputScales[b] = (float)Math.pow(10, inputGains[b] / 20.0f);
		}
		for (int b = 0; b < 3; b++) {
			outputScales[b] = (float)Math.pow(10, gains[b] / 20.0f);
		}
		final byte[] copy = new byte[input.length];
		System.arraycopy(input.data, 0, copy, 0, input.length);
		
		items.add(copy);
		int pos = items.size() - 1;
		// At 8000 Hz tapCount is 33, so with 2-byte stereo frames the split starts 66 bytes before
		// the block.
		int s = -(tapCount * frameSize);
		
		while (s < 0) {
			s += input.length;
			pos--;
		}
		byte[] source = null;
		
		if (pos >= 0) {
			source = (byte[])items.get(pos);
		}
		for (; pos > 0; pos--) {
			items.remove(0);
		}
		final float[] lowBlock = new float[input.length / frameSize * C];
		final float[] midBlock = new float[input.length / frameSize * C];
		final float[] highBlock = new float[input.length / frameSize * C];
		
		// split the delayed input into low, mid and high bands
		for (int b = 0; b < lowBlock.length; b += C) {
			if (s >= input.length) {
				pos++;
				if (pos >= items.size()) {
					source = input.data;
				} else {
					source = (byte[])items.get(pos);
				}
				s = 0;
			}
			int tapBlock = pos;
			int tapOffset = s;
			byte[] tapData = source;
			lowBlock[b] = 0.0F;
			midBlock[b] = 0.0F;
			highBlock[b] = 0.0F;
			if (C > 1) {
				lowBlock[b + 1] = 0.0F;
				midBlock[b + 1] = 0.0F;
				highBlock[b + 1] = 0.0F;
			}
			if (tapBlock >= 0) {
				for (int tap = 0; tap < tapCount; tap++) {
					if (tapOffset >= input.length) {
						tapBlock++;
						if (tapBlock >= items.size()) {
							tapData = input.data;
						} else {
							tapData = (byte[])items.get(tapBlock);
						}
						tapOffset = 0;
					}
					// Removes the unsigned offset: byte 0x80 decodes to 0, 0x00 to -128 and 0xFF
					// to 127.
					final float value = (tapData[tapOffset] & 0xFF) - 128;
					lowBlock[b] += value * lowKernel[tap];
					midBlock[b] += value * midKernel[tap];
					highBlock[b] += value * highKernel[tap];
					if (C > 1) {
						final float right = (tapData[tapOffset + 1] & 0xFF) - 128;
						lowBlock[b + 1] += right * lowKernel[tap];
						midBlock[b + 1] += right * midKernel[tap];
						highBlock[b + 1] += right * highKernel[tap];
					}
					tapOffset += frameSize;
				}
			}
			s += frameSize;
		}
		lowBlocks.add(lowBlock);
		midBlocks.add(midBlock);
		highBlocks.add(highBlock);
		pos = lowBlocks.size() - 1;
		s = -(C * delaySamples);
		while (s < 0) {
			s += lowBlock.length;
			pos--;
		}
		float[] inputLow = null;
		float[] inputMid = null;
		float[] inputHigh = null;
		if (pos >= 0) {
			inputLow = (float[])lowBlocks.get(pos);
			inputMid = (float[])midBlocks.get(pos);
			inputHigh = (float[])highBlocks.get(pos);
		}
		int pos2 = lowBlocks.size() - 1;
		int s2 = -(delaySamples / 2 * C);
		while (s2 < 0) {
			s2 += lowBlock.length;
			pos2--;
		}
		float[] inputHalfLow = null;
		float[] inputHalfMid = null;
		float[] inputHalfHigh = null;
		if (pos2 >= 0) {
			inputHalfLow = (float[])lowBlocks.get(pos2);
			inputHalfMid = (float[])midBlocks.get(pos2);
			inputHalfHigh = (float[])highBlocks.get(pos2);
		}
		blockIndices[0] = lowBlocks.size() - 1;
		blockIndices[1] = midBlocks.size() - 1;
		blockIndices[2] = highBlocks.size() - 1;
		sampleOffsets[0] = (int)(delaySamples / 2 + delays[0] * format.getSampleRate() / 1000.0f) * C;
		sampleOffsets[1] = (int)(delaySamples / 2 + delays[1] * format.getSampleRate() / 1000.0f) * C;
		sampleOffsets[2] = (int)(delaySamples / 2 + delays[2] * format.getSampleRate() / 1000.0f) * C;
		sampleOffsets[0] = -sampleOffsets[0];
		sampleOffsets[1] = -sampleOffsets[1];
		sampleOffsets[2] = -sampleOffsets[2];
		while (sampleOffsets[0] < 0) {
			sampleOffsets[0] += lowBlock.length;
			blockIndices[0]--;
		}
		while (sampleOffsets[1] < 0) {
			sampleOffsets[1] += midBlock.length;
			blockIndices[1]--;
		}
		while (sampleOffsets[2] < 0) {
			sampleOffsets[2] += highBlock.length;
			blockIndices[2]--;
		}
		float[] outputLow = null;
		float[] outputMid = null;
		float[] outputHigh = null;
		if (blockIndices[0] >= 0) {
			outputLow = (float[])lowBlocks.get(blockIndices[0]);
		}
		if (blockIndices[1] >= 0) {
			outputMid = (float[])midBlocks.get(blockIndices[1]);
		}
		if (blockIndices[2] >= 0) {
			outputHigh = (float[])highBlocks.get(blockIndices[2]);
		}
		while (pos > 0 && pos2 > 0 && blockIndices[0] > 0 && blockIndices[1] > 0 && blockIndices[2] > 0) {
			lowBlocks.remove(0);
			midBlocks.remove(0);
			highBlocks.remove(0);
			pos--;
			pos2--;
			blockIndices[0]--;
			blockIndices[1]--;
			blockIndices[2]--;
		}
		for (int b = 0; b < lowBlock.length; b += C) {
			int rmsBlock = pos;
			int rmsOffset = s;
			leftRms[0] = 0.0F;
			leftRms[1] = 0.0F;
			leftRms[2] = 0.0F;
			rightRms[0] = 0.0F;
			rightRms[1] = 0.0F;
			rightRms[2] = 0.0F;
			// band level from the windowed sum and the centre sample
			if (rmsBlock >= 0 && pos2 >= 0) {
				final float[] keepLow = inputLow, keepMid = inputMid, keepHigh = inputHigh;
				for (int tap = 0; tap < delaySamples; tap++) {
					if (rmsOffset >= lowBlock.length) {
						rmsBlock++;
						inputLow = (float[])lowBlocks.get(rmsBlock);
						inputMid = (float[])midBlocks.get(rmsBlock);
						inputHigh = (float[])highBlocks.get(rmsBlock);
						rmsOffset = 0;
					}
					// Normalizing by 127 makes a centre value of 127 with a zero sum read as 0 dB.
					leftRms[0] += inputLow[rmsOffset] * window[tap] / 127.0F;
					leftRms[1] += inputMid[rmsOffset] * window[tap] / 127.0F;
					leftRms[2] += inputHigh[rmsOffset] * window[tap] / 127.0F;
					if (C > 1) {
						rightRms[0] += inputLow[rmsOffset + 1] * window[tap] / 127.0F;
						rightRms[1] += inputMid[rmsOffset + 1] * window[tap] / 127.0F;
						rightRms[2] += inputHigh[rmsOffset + 1] * window[tap] / 127.0F;
					}
					rmsOffset += C;
				}
				inputLow = keepLow; inputMid = keepMid; inputHigh = keepHigh;
				leftSamples[0] = inputHalfLow[s2] / 127.0F;
				leftSamples[1] = inputHalfMid[s2] / 127.0F;
				leftSamples[2] = inputHalfHigh[s2] / 127.0F;
				if (C > 1) {
					rightSamples[0] = inputHalfLow[s2 + 1] / 127.0F;
					rightSamples[1] = inputHalfMid[s2 + 1] / 127.0F;
					rightSamples[2] = inputHalfHigh[s2 + 1] / 127.0F;
				}
				leftRms[0] = (float)Math.sqrt(leftRms[0] * leftRms[0] + leftSamples[0] * leftSamples[0]);
				leftRms[1] = (float)Math.sqrt(leftRms[1] * leftRms[1] + leftSamples[1] * leftSamples[1]);
				leftRms[2] = (float)Math.sqrt(leftRms[2] * leftRms[2] + leftSamples[2] * leftSamples[2]);
				if (C > 1) {
					rightRms[0] = (float)Math.sqrt(rightRms[0] * rightRms[0] + rightSamples[0] * rightSamples[0]);
					rightRms[1] = (float)Math.sqrt(rightRms[1] * rightRms[1] + rightSamples[1] * rightSamples[1]);
					rightRms[2] = (float)Math.sqrt(rightRms[2] * rightRms[2] + rightSamples[2] * rightSamples[2]);
				}
			}
			s += C;
			if (s >= lowBlock.length) {
				pos++;
				s = 0;
				if (pos < lowBlocks.size()) {
					inputLow = (float[])lowBlocks.get(pos);
					inputMid = (float[])midBlocks.get(pos);
					inputHigh = (float[])highBlocks.get(pos);
				} else {
					inputLow = lowBlock;
					inputMid = midBlock;
					inputHigh = highBlock;
				}
			}
			s2 += C;
			if (s2 >= lowBlock.length) {
				pos2++;
				s2 = 0;
				if (pos2 < lowBlocks.size()) {
					inputHalfLow = (float[])lowBlocks.get(pos2);
					inputHalfMid = (float[])midBlocks.get(pos2);
					inputHalfHigh = (float[])highBlocks.get(pos2);
				} else {
					inputHalfLow = lowBlock;
					inputHalfMid = midBlock;
					inputHalfHigh = highBlock;
				}
			}
			for (int filter = 0; filter < 3; filter++) {
				float level = -60.0F;
				// get dB
				if (Math.abs(leftRms[filter]) > 0.0F) {
					level = (float)(20.0D * Math.log10(Math.abs(leftRms[filter] * inputScales[filter])));
				}
				int point = -1;
				if (windowLengths[filter] > 0) {
					leftHistory[filter][writeIndices[filter]] = level;
					leftSums[filter] = leftSums[filter] + level / windowLengths[filter];
					if (windowFilled[filter]) {
						leftSums[filter] = leftSums[filter] - leftHistory[filter][readIndices[filter]] / windowLengths[filter];
						level = leftSums[filter];
					}
				}
				for (int i = pointCounts[filter] - 1; i >= 0; i--) {
					if (level > thresholds[filter][i]) {
						point = i;
						break;
					}
				}
				// At 8000 Hz a 50 ms release is 400 frames, so the envelope recovers by 0.00225
				// per frame from below and 0.0225 from above.
				if (point == -1) {
					if (envelopes[filter] < 1.0F) {
						envelopes[filter] = envelopes[filter] + Math.min(1.0F - envelopes[filter], 0.9F / (releases[filter] * format.getSampleRate() / 1000.0F));
					} else if (envelopes[filter] > 1.0F) {
						envelopes[filter] = envelopes[filter] - Math.min(envelopes[filter] - 1.0F, 9.0F / (releases[filter] * format.getSampleRate() / 1000.0F));
					}
				} else if (ratios[filter][point + 1] > 1.0F) {
					if (envelopes[filter] > 1.0F / ratios[filter][point + 1]) {
						envelopes[filter] = envelopes[filter] - Math.min(envelopes[filter] - 1.0F / ratios[filter][point + 1], (1.0F - 1.0F / ratios[filter][point + 1]) / (attacks[filter] * format.getSampleRate() / 1000.0F));
					}
				} else if (slopes[filter][point + 1] > 1.0F) {
					if (envelopes[filter] < slopes[filter][point + 1]) {
						envelopes[filter] = envelopes[filter] + Math.min(-envelopes[filter] + slopes[filter][point + 1], (slopes[filter][point + 1] - 1.0F) / (attacks[filter] * format.getSampleRate() / 1000.0F));
					}
				} else if (slopes[filter][point + 1] == 1.0F) {
					if (envelopes[filter] < 1.0F) {
						envelopes[filter] = envelopes[filter] + Math.min(1.0F - envelopes[filter], 0.9F / (releases[filter] * format.getSampleRate() / 1000.0F));
					} else if (envelopes[filter] > 1.0F) {
						envelopes[filter] = envelopes[filter] - Math.min(envelopes[filter] - 1.0F, 9.0F / (releases[filter] * format.getSampleRate() / 1000.0F));
					}
				}
				if (blockIndices[filter] >= 0) {
					if (filter == 0) {
						leftSamples[filter] = outputLow[sampleOffsets[0]];
					} else if (filter == 1) {
						leftSamples[filter] = outputMid[sampleOffsets[1]];
					} else {
						leftSamples[filter] = outputHigh[sampleOffsets[2]];
					}
				} else {
					leftSamples[filter] = 0.0F;
				}
				leftSamples[filter] *= envelopes[filter] * inputScales[filter];
				if (C > 1) {
					level = -60.0F;
					if (Math.abs(rightRms[filter]) > 0.0F) {
						level = (float)(20.0D * Math.log10(Math.abs(rightRms[filter] * inputScales[filter])));
					}
					point = -1;
					if (windowLengths[filter] > 0) {
						rightHistory[filter][writeIndices[filter]] = level;
						rightSums[filter] = rightSums[filter] + level / windowLengths[filter];
						if (windowFilled[filter]) {
							rightSums[filter] = rightSums[filter] - rightHistory[filter][readIndices[filter]] / windowLengths[filter];
							level = rightSums[filter];
						}
					}
					for (int i = pointCounts[filter] - 1; i >= 0; i--) {
						if (level > thresholds[filter][i]) {
							point = i;
							break;
						}
					}
					if (point == -1) {
						if (rightEnvelopes[filter] < 1.0F) {
							rightEnvelopes[filter] = rightEnvelopes[filter] + Math.min(1.0F - rightEnvelopes[filter], 0.9F / (releases[filter] * format.getSampleRate() / 1000.0F));
						} else if (rightEnvelopes[filter] > 1.0F) {
							rightEnvelopes[filter] = rightEnvelopes[filter] - Math.min(rightEnvelopes[filter] - 1.0F, 9.0F / (releases[filter] * format.getSampleRate() / 1000.0F));
						}
					} else if (ratios[filter][point + 1] > 1.0F) {
						if (rightEnvelopes[filter] > 1.0F / ratios[filter][point + 1]) {
							rightEnvelopes[filter] = rightEnvelopes[filter] - Math.min(rightEnvelopes[filter] - 1.0F / ratios[filter][point + 1], (1.0F - 1.0F / ratios[filter][point + 1]) / (attacks[filter] * format.getSampleRate() / 1000.0F));
						}
					} else if (slopes[filter][point + 1] > 1.0F) {
						if (rightEnvelopes[filter] < slopes[filter][point + 1]) {
							rightEnvelopes[filter] = rightEnvelopes[filter] + Math.min(-rightEnvelopes[filter] + slopes[filter][point + 1], (slopes[filter][point + 1] - 1.0F) / (attacks[filter] * format.getSampleRate() / 1000.0F));
						}
					} else if (slopes[filter][point + 1] == 1.0F) {
						if (rightEnvelopes[filter] < 1.0F) {
							rightEnvelopes[filter] = rightEnvelopes[filter] + Math.min(1.0F - rightEnvelopes[filter], 0.9F / (releases[filter] * format.getSampleRate() / 1000.0F));
						} else if (rightEnvelopes[filter] > 1.0F) {
							rightEnvelopes[filter] = rightEnvelopes[filter] - Math.min(rightEnvelopes[filter] - 1.0F, 9.0F / (releases[filter] * format.getSampleRate() / 1000.0F));
						}
					}
					if (blockIndices[filter] >= 0) {
						if (filter == 0) {
							rightSamples[filter] = outputLow[sampleOffsets[0] + 1];
						} else if (filter == 1) {
							rightSamples[filter] = outputMid[sampleOffsets[1] + 1];
						} else {
							rightSamples[filter] = outputHigh[sampleOffsets[2] + 1];
						}
					} else {
						rightSamples[filter] = 0.0F;
					}
					rightSamples[filter] *= rightEnvelopes[filter] * inputScales[filter];
				}
				sampleOffsets[filter] += C;
				if (sampleOffsets[filter] >= lowBlock.length) {
					blockIndices[filter]++;
					sampleOffsets[filter] = 0;
					if (filter == 0) {
						if (blockIndices[filter] < lowBlocks.size()) {
							outputLow = (float[])lowBlocks.get(blockIndices[filter]);
						} else {
							outputLow = lowBlock;
						}
					} else if (filter == 1) {
						if (blockIndices[filter] < midBlocks.size()) {
							outputMid = (float[])midBlocks.get(blockIndices[filter]);
						} else {
							outputMid = midBlock;
						}
					} else if (blockIndices[filter] < highBlocks.size()) {
						outputHigh = (float[])highBlocks.get(blockIndices[filter]);
					} else {
						outputHigh = highBlock;
					}
				}
				if (windowLengths[filter] > 0) {
					if (windowFilled[filter]) {
						readIndices[filter]++;
						if (readIndices[filter] == windowLengths[filter]) {
							readIndices[filter] = 0;
						}
					}
					writeIndices[filter]++;
					if (writeIndices[filter] == windowLengths[filter] - 1) {
						windowFilled[filter] = true;
					}
					if (writeIndices[filter] == windowLengths[filter]) {
						writeIndices[filter] = 0;
					}
				}
			}
			leftSamples[0] = leftSamples[0] * outputScales[0] + leftSamples[1] * outputScales[1] + leftSamples[2] * outputScales[2];
			// Adding 128 restores the unsigned offset: -128 writes 0x00, 0 writes 0x80 and 127
			// writes 0xFF.
			leftSamples[0] = Math.max(Math.min(leftSamples[0], 127.0F), -128.0F);
			(input.data)[b * frameSize / C] = (byte)(int)(leftSamples[0] + 128.0F);
			if (C > 1) {
				rightSamples[0] = rightSamples[0] * outputScales[0] + rightSamples[1] * outputScales[1] + rightSamples[2] * outputScales[2];
				rightSamples[0] = Math.max(Math.min(rightSamples[0], 127.0F), -128.0F);
				(input.data)[b * frameSize / C + 1] = (byte)(int)(rightSamples[0] + 128.0F);
			}
		}
	}
	
	/**
	 * Builds what the four processing methods read before their loops: tapCount, the three band
	 * kernels, delaySamples and the level window. Arrays are reused when their length already
	 * fits, replaced otherwise, and refilled on every call. In this class only clear resets
	 * filtersReady, so a new sample rate takes effect only after clear.
	 */
	private void prepareFilters(final AudioFormat format) {
		// 4 ms of samples for the band filters
		tapCount = (int)(4.0D / (1000.0F / format.getSampleRate()));
		// 4 ms at 44100 Hz is 176.4 frames, truncated to 176 and made odd as 177; 48000 Hz gives
		// 192 and then 193. An odd length gives each kernel a single middle tap.
		if (tapCount % 2 != 1) {
			tapCount++;
		}
		
		if (lowKernel == null || midKernel == null || highKernel == null) {
			lowKernel = new float[tapCount];
			midKernel = new float[tapCount];
			highKernel = new float[tapCount];
		}
		// Catches a tapCount changed by a new sample rate, since the check above only fires when a
		// kernel is null.
		if (lowKernel.length != tapCount || midKernel.length != tapCount || highKernel.length != tapCount) {
			lowKernel = new float[tapCount];
			midKernel = new float[tapCount];
			highKernel = new float[tapCount];
		}
		
		// The band edges passed here are 300 Hz and 1500 Hz; the middle kernel uses both, so the
		// three bands meet at the same two frequencies for the current rate.
		BeatSettings.fillLowPass(lowKernel, 300.0F, format.getSampleRate());
		BeatSettings.fillBandPass(midKernel, 300.0F, 1500.0F, format.getSampleRate());
		BeatSettings.fillHighPass(highKernel, 1500.0F, format.getSampleRate());
		// 200 sample level window
		delaySamples = 200;
		
		// The window holds the 200 weights the level loops multiply by; it is refilled even when
		// its length already fits.
		if (window == null) {
			window = new float[delaySamples];
		}
		if (window.length != delaySamples) {
			window = new float[delaySamples];
		}
		BeatSettings.fillHalfBand(window);
		// Set last, so an exception while filling leaves the next block to build the filters
		// again.
		filtersReady = true;
	}
}
