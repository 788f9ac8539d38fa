/*
 * Applies a look-ahead dynamics gain to interleaved little-endian PCM buffers, with one entry
 * point per sample format: render for 32-bit float, mix for signed 24-bit, process for signed
 * 16-bit and prepare for unsigned 8-bit. Each call appends a copy of the buffer to the inherited
 * items list and walks three cursors through that history: a weighted detection window, its centre
 * sample, and a delayed follower sample that receives the gain. Gains, the level-average ring and
 * the buffer history persist between calls, and clear resets them. The six user parameters are
 * saved and loaded in one fixed order through object streams and TempFile.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.sound.sampled.AudioFormat;

/**
 * Only the first two channels of each frame are read and written, while frameSize still strides
 * over all channels, so bytes of any further channels in buffer.data are left as they came in.
 */
public final class SimpleCompressor extends BasicTrack implements Track3
{
	/**
	 * Compression target: above threshold the gain slides toward 1/ratio, so the default 3 settles
	 * at about 0.333 (roughly -9.5 dB); values of 1 or less disable the compression branch.
	 */
	int ratio;
	/**
	 * Gain target used when the level is above threshold and ratio is not above 1; only values
	 * above 1 have an effect, so the default 1 leaves this branch idle.
	 */
	int expansion;
	/**
	 * Level in dB that the detected, and possibly averaged, level is compared against; at or below
	 * it the gain relaxes back toward 1.
	 */
	int threshold;
	/**
	 * Attack time in milliseconds: the per-frame step toward the target is the full gain span
	 * divided by attack * sampleRate / 1000 frames, so 0.5 ms at 44100 Hz gives 22.05 frames.
	 */
	float attack;
	/**
	 * Release time in milliseconds, sizing the per-frame step back toward unity gain in the same
	 * way as attack.
	 */
	int release;
	/**
	 * Make-up gain in dB applied after the dynamic gain as 10^(outputGain / 20); 0 gives a factor
	 * of 1, and 6 gives about 1.995.
	 */
	float outputGain;
	/**
	 * Detection window length in frames, set to 200 by initWindow; it also fixes the centre and
	 * follower delay at windowSize / 2 = 100 frames.
	 */
	private transient int windowSize;
	/**
	 * Per-tap weights multiplied into the detection sum, filled by BeatSettings.fillHalfBand.
	 */
	private transient float[] window;
	/**
	 * False until initWindow has filled window; every processing call checks it before using
	 * windowSize.
	 */
	private transient boolean windowReady;
	/**
	 * Only the value 1 enables the moving average of levels; the constructor sets it to 1 and
	 * nothing in this class changes it.
	 */
	private transient int mode4;
	/**
	 * Length of the level-average ring in milliseconds; 10 ms at 44100 Hz gives 441 entries.
	 */
	private transient float detectWindowMs;
	/**
	 * Extra follower delay in milliseconds added to windowSize / 2; at its value of 0, the
	 * follower stays level with the centre cursor.
	 */
	private transient float unusedOffset;
	/**
	 * Current gain per channel, carried across buffers so the gain curve is continuous between
	 * calls; starts at unity.
	 */
	private transient float gainLeft;
	private transient float gainRight;
	/**
	 * Rings of recent dB levels per channel, sized to averageWindowSize; levelHistoryRight stays
	 * null for mono input.
	 */
	private transient float[] levelHistoryLeft;
	private transient float[] levelHistoryRight;
	/**
	 * Running sums of level / averageWindowSize per channel, kept in step with the rings so the
	 * mean needs no rescan.
	 */
	private transient float levelSumLeft;
	private transient float levelSumRight;
	/**
	 * Ring cursors shared by both channels: the write slot for the newest level and the read slot
	 * for the level to subtract, advanced once per frame after both channels have used them.
	 */
	private transient int historyWriteIndex;
	private transient int historyReadIndex;
	/**
	 * Set once the write cursor first reaches the last slot; before that, the raw per-frame level
	 * is used instead of the running mean.
	 */
	private transient boolean historyFull;
	
	/**
	 * Sets default parameters and leaves the detection window and level rings unallocated; the
	 * first processing call builds them.
	 */
	public SimpleCompressor(boolean visible)
	{
		super("Simple compressor", (byte)9, visible);
		this.ratio = 3;
		this.expansion = 1;
		this.threshold = -30;
		this.attack = 0.5F;
		this.release = 50;
		this.outputGain = 0.0F;
		this.windowSize = 0;
		this.window = null;
		this.windowReady = false;
		this.mode4 = 1;
		this.detectWindowMs = 10.0F;
		this.unusedOffset = 0.0F;
		this.gainLeft = 1.0F;
		this.gainRight = 1.0F;
		this.levelHistoryLeft = null;
		this.levelHistoryRight = null;
		this.levelSumLeft = this.levelSumRight = 0.0F;
		this.historyWriteIndex = 0;
		this.historyReadIndex = 0;
		this.historyFull = false;
	}
	
	@Override
	public final void copyFrom(Track3 source) {
		super.copyFrom(source);
		SimpleCompressor c = (SimpleCompressor) source;
		ratio = c.ratio;
		expansion = c.expansion;
		threshold = c.threshold;
		attack = c.attack;
		release = c.release;
		outputGain = c.outputGain;
	}
	
	@Override
	public final void init() {
		super.setVisible(true);
	}
	
	@Override
	public final boolean isSilent() {
		return this.items.size() > 0;
	}
	
	@Override
	public final boolean writeObjectState(ObjectOutputStream objectOutputStream) {
		if(!super.writeObjectState(objectOutputStream)) {
			return false;
		} else {
			try {
				objectOutputStream.writeInt(this.ratio);
				objectOutputStream.writeInt(this.expansion);
				objectOutputStream.writeInt(this.threshold);
				objectOutputStream.writeFloat(this.attack);
				objectOutputStream.writeInt(this.release);
				objectOutputStream.writeFloat(this.outputGain);
				return true;
			} catch (IOException iOException) {
				return false;
			}
		}
	}
	
	@Override
	public final boolean writeExtra(ObjectOutputStream objectOutputStream) {
		try {
			objectOutputStream.writeInt(this.ratio);
			objectOutputStream.writeInt(this.expansion);
			objectOutputStream.writeInt(this.threshold);
			objectOutputStream.writeFloat(this.attack);
			objectOutputStream.writeInt(this.release);
			objectOutputStream.writeFloat(this.outputGain);
			return true;
		} catch (IOException iOException) {
			return false;
		}
	}
	
	@Override
	public final boolean writeTo(TempFile tempFile) {
		if(!super.writeTo(tempFile)) {
			return false;
		} else {
			try {
				tempFile.writeInt(this.ratio);
				tempFile.writeInt(this.expansion);
				tempFile.writeInt(this.threshold);
				tempFile.writeFloat(this.attack);
				tempFile.writeInt(this.release);
				tempFile.writeFloat(this.outputGain);
				return true;
			} catch (IOException iOException) {
				return false;
			}
		}
	}
	
	@Override
	public final boolean readObjectState(ObjectInputStream objectInputStream) {
		if (!super.readObjectState(objectInputStream))
			return false;
		try {
			this.ratio		 = objectInputStream.readInt();
			this.expansion	 = objectInputStream.readInt();
			this.threshold	 = objectInputStream.readInt();
			this.attack		 = objectInputStream.readFloat();
			this.release	 = objectInputStream.readInt();
			this.outputGain  = objectInputStream.readFloat();
			return true;
		} catch (IOException iOException) {
			return false;
		}
	}
	
	@Override
	public final boolean readExtra(ObjectInputStream objectInputStream) {
		try {
			this.ratio		 = objectInputStream.readInt();
			this.expansion	 = objectInputStream.readInt();
			this.threshold	 = objectInputStream.readInt();
			this.attack		 = objectInputStream.readFloat();
			this.release	 = objectInputStream.readInt();
			this.outputGain  = objectInputStream.readFloat();
			return true;
		} catch (IOException iOException) {
			return false;
		}
	}

	@Override
	public final boolean readFrom(TempFile tempFile) {
		if(!super.readFrom(tempFile)) {
			return false;
		} else {
			try {
				this.ratio	     = tempFile.readInt();
				this.expansion	 = tempFile.readInt();
				this.threshold	 = tempFile.readInt();
				this.attack		 = tempFile.readFloat();
				this.release	 = tempFile.readInt();
				this.outputGain  = tempFile.readFloat();
			} catch (IOException iOException) {
				return false;
			}
			if (this.owner != null) {
				this.owner.update();
			}

			return true;
		}
	}
	
	@Override
	public final void clear() {
		super.clear();
		this.gainLeft = this.gainRight = 1.0F;
		this.items.setSize(0);
		this.levelHistoryLeft = null;
		this.levelHistoryRight = null;
	}
	
	// 32-bit float samples
	@Override
	public final void render(AudioBuffer buffer, AudioBuffer bufferUnused, AudioFormat audioFormat) {
		// Skips buffers that end before start, and buffers starting after end when end is
		// positive, so an end of 0 sets no upper limit; it also returns with the buffer untouched
		// while enabled is set.
		if(buffer.time + ((double)buffer.duration) < this.start) {
			return;
		} else if(this.end > 0.0D && buffer.time > this.end) {
			return;
		} else if(this.enabled) {
			return;
		} else {
			// Bytes per frame across all channels; stereo float gives 2 * 32 / 8 = 8, and every
			// cursor steps by this amount.
			int frameSize = audioFormat.getChannels() * audioFormat.getSampleSizeInBits() / 8;
			// The window is built on first use so that windowSize is known before the cursor
			// delays are computed below.
			if (!this.windowReady) {
				this.initWindow();
			}
			int numChannels = audioFormat.getChannels();
			int averageWindowSize = 0;
			if(this.mode4 == 1) {
				// Ring length in frames from detectWindowMs, truncated; 44100 Hz gives 441.
				averageWindowSize = (int)(audioFormat.getSampleRate() * this.detectWindowMs / 1000.0F);
				// A one-slot ring would never set historyFull, because the write cursor is
				// compared with size - 1 = 0 only after being incremented, so size 1 is raised to
				// 2.
				if(averageWindowSize == 1) averageWindowSize = 2;
	
				if (averageWindowSize > 0) {
					// Allocates the rings on first use or after clear, and also when the input
					// turns stereo while only the left ring exists; cursors and sums restart from
					// zero.
					if(this.levelHistoryLeft == null || (numChannels > 1 && this.levelHistoryRight == null)) {
						this.levelHistoryLeft = new float[averageWindowSize];
						if(numChannels > 1) {
							this.levelHistoryRight = new float[averageWindowSize];
						}
	
						this.historyWriteIndex = 0;
						this.historyReadIndex = 0;
						this.historyFull = false;
						this.levelSumLeft = 0.0F;
						this.levelSumRight = 0.0F;
					}
	
					// Reallocates when the sample rate, and so the ring length, has changed since
					// the last call, because old slots and sums belong to the old size.
					if(this.levelHistoryLeft.length != averageWindowSize || (numChannels > 1 && this.levelHistoryRight.length != averageWindowSize)) {
						this.levelHistoryLeft = new float[averageWindowSize];
						if(numChannels > 1) {
							this.levelHistoryRight = new float[averageWindowSize];
						}
	
						this.historyWriteIndex = 0;
						this.historyReadIndex = 0;
						this.historyFull = false;
						this.levelSumLeft = 0.0F;
						this.levelSumRight = 0.0F;
					}
				}
			}

			float inputLeft = 0.0F;
			float inputRight = 0.0F;
			// Make-up factor computed once per buffer as 10^(outputGain / 20), so 0 dB gives 1.
			float inputGain = (float)Math.pow(10.0D, this.outputGain / 20.0F);
			// The copy, not buffer.data, goes into history, because buffer.data is overwritten in
			// place below while later calls still need the unprocessed samples.
			byte[] frameCopy = new byte[buffer.length];
			System.arraycopy(buffer.data, 0, frameCopy, 0, buffer.length);
			this.items.add(frameCopy);
			// start of the detection window, windowSize frames back
			int detectIndex = this.items.size() - 1;
			int detectOffset = -this.windowSize * frameSize;
			while(detectOffset < 0) {
				detectOffset += buffer.length;
				--detectIndex;
			}
			// A negative index means the history does not yet reach that far back, as on the first
			// call; the frame stays null and detection is skipped until the cursor steps up to
			// index 0.
			byte[] detectFrame = null;
			if(detectIndex >= 0) {
				detectFrame = (byte[])this.items.get(detectIndex);
			}
			// centre of the detection window
			int centreIndex = this.items.size() - 1;
			// Half the window back, 100 frames for windowSize 200, so the centre sample lines up
			// with the middle of the weighted sum.
			int centreDelay = this.windowSize / 2;
			int centreOffset = -centreDelay * frameSize;
			
			while(centreOffset < 0) {
				centreOffset += buffer.length;
				--centreIndex;
			}
			
			// recPostFader holds the buffer that contains the centre sample.
			byte[] recPostFader = null;
			if(centreIndex >= 0) {
				recPostFader = (byte[])this.items.get(centreIndex);
			}
			
			// delayed samples that receive the gain
			int followerIndex = this.items.size() - 1;
			// The follower lags by the centre delay plus unusedOffset milliseconds, so the
			// detection window already covers 100 frames after the sample that gets the gain.
			int followerDelay = (int)(this.windowSize / 2 + this.unusedOffset * audioFormat.getSampleRate() / 1000.0F);
			int followerOffset = -followerDelay * frameSize;
			while(followerOffset < 0) {
				followerOffset += buffer.length;
				--followerIndex;
			}

			byte[] followerFrame = null;
			if(followerIndex >= 0) {
				followerFrame = (byte[])this.items.get(followerIndex);
			}

			// Drops the oldest buffers until one cursor's index reaches 0, so the oldest buffer
			// kept is the one the farthest-back cursor reads; all three indices shift down to
			// match.
			while(detectIndex > 0 && centreIndex > 0 && followerIndex > 0) {
				this.items.remove(0);
				--detectIndex;
				--centreIndex;
				--followerIndex;
			}

			int position = 0;
			
			// One pass per frame: build the detection level, advance the detect and centre
			// cursors, update the gains, read and scale the follower sample, advance it, then
			// write the result over this frame of buffer.data.
			while(position < buffer.length) {
				// Local copies let the inner loop scan the window without moving the detect cursor
				// itself.
				int windowIndex = detectIndex;
				int windowOffset = detectOffset;
				byte[] windowFrame = detectFrame;
				float detectionLeft = 0.0F;
				float detectionRight = 0.0F;
				
				// Detection runs only once both the window start and the centre reach recorded
				// history; otherwise the levels stay 0 and count as -60 dB below.
				if(windowIndex >= 0 && centreIndex >= 0) {
					for(int i = 0; i < this.windowSize; i++) {
						// When the scan crosses into the next buffer, later history entries are
						// used while they exist, and buffer.data after the last one.
						if(windowOffset >= buffer.length) {
							++windowIndex;
							if (windowIndex < this.items.size()) {
								windowFrame = (byte[])this.items.get(windowIndex);
							} else {
								windowFrame = buffer.data;
							}
							windowOffset = 0;
						}

						// Assembles little-endian IEEE float bits from four bytes and weights the
						// sample by its tap.
						detectionLeft += Float.intBitsToFloat(((windowFrame[windowOffset + 3] & 255) << 24) + ((windowFrame[windowOffset + 2] & 255) << 16) + ((windowFrame[windowOffset + 1] & 255) << 8) + (windowFrame[windowOffset] & 255)) * this.window[i];
						if(numChannels > 1) {
							// The right channel sits in bytes 4 to 7 of the frame.
							detectionRight += Float.intBitsToFloat(((windowFrame[windowOffset + 7] & 255) << 24) + ((windowFrame[windowOffset + 6] & 255) << 16) + ((windowFrame[windowOffset + 5] & 255) << 8) + (windowFrame[windowOffset + 4] & 255)) * this.window[i];
						}

						windowOffset += frameSize;
					}

					// envelope from the centre sample and the windowed sum
					inputLeft = Float.intBitsToFloat(((recPostFader[centreOffset + 3] & 255) << 24) + ((recPostFader[centreOffset + 2] & 255) << 16) + ((recPostFader[centreOffset + 1] & 255) << 8) + (recPostFader[centreOffset] & 255));
					// Combines the centre sample c and the weighted sum s as sqrt(c^2 + s^2):
					// centre 0.3 and sum 0.4 give 0.5, which is about -6.02 dB.
					detectionLeft = (float)Math.sqrt((double)(inputLeft * inputLeft + detectionLeft * detectionLeft));
					if(numChannels > 1) {
						inputRight = Float.intBitsToFloat(((recPostFader[centreOffset + 7] & 255) << 24) + ((recPostFader[centreOffset + 6] & 255) << 16) + ((recPostFader[centreOffset + 5] & 255) << 8) + (recPostFader[centreOffset + 4] & 255));
						detectionRight = (float)Math.sqrt((double)(inputRight * inputRight + detectionRight * detectionRight));
					}
				}

				// The detect cursor moves one frame per output frame, switching buffers when its
				// offset reaches buffer.length.
				detectOffset += frameSize;
				if(detectOffset >= buffer.length) {
					++detectIndex;
					detectOffset = 0;
					if(detectIndex < this.items.size()) {
						detectFrame = (byte[])this.items.get(detectIndex);
					} else {
						detectFrame = buffer.data;
					}
				}

				// The centre cursor takes the same one-frame step, keeping its fixed distance from
				// the detect cursor.
				centreOffset += frameSize;
				if(centreOffset >= buffer.length) {
					++centreIndex;
					centreOffset = 0;
					if(centreIndex < this.items.size()) {
						recPostFader = (byte[])this.items.get(centreIndex);
					} else {
						recPostFader = buffer.data;
					}
				}

				// Gains are updated only while the follower points into history; before that,
				// inputLeft keeps whatever it last held, which starts as 0 for each call.
				if(followerIndex >= 0) {
					// Silence maps to a -60 dB floor, since log10 of 0 would be negative infinity.
					float levelDB = -60.0F;
					if(Math.abs(detectionLeft) > 0.0F) {
						levelDB = (float)(20.0D * Math.log10((double)Math.abs(detectionLeft)));
					}
	
					// Stores the new level and adds its 1/N share; once the ring is full, the
					// share of the slot at historyReadIndex is removed and the running sum
					// replaces the raw level.
					if(averageWindowSize > 0) {
						this.levelHistoryLeft[this.historyWriteIndex] = levelDB;
						this.levelSumLeft += levelDB / (float)averageWindowSize;
						if (this.historyFull) {
							this.levelSumLeft -= this.levelHistoryLeft[this.historyReadIndex] / (float)averageWindowSize;
							levelDB = this.levelSumLeft;
						}
					}
	
					// At or below threshold, the gain returns toward 1: upward by 0.9 /
					// releaseFrames per frame and downward by 9 / releaseFrames, each capped by
					// Math.min so it lands on 1. With release 50 at 44100 Hz, rising from 0.333
					// takes about 0.667 / (0.9 / 2205) = 1634 frames, roughly 37 ms.
					if(levelDB <= (float)this.threshold) {
						if(this.gainLeft < 1.0F) {
							this.gainLeft += Math.min(1.0F - this.gainLeft, 0.9F / ((float)this.release * audioFormat.getSampleRate() / 1000.0F));
						} else if(this.gainLeft > 1.0F) {
							this.gainLeft -= Math.min(this.gainLeft - 1.0F, 9.0F / ((float)this.release * audioFormat.getSampleRate() / 1000.0F));
						}
					} else if (this.ratio > 1) {
						if(this.gainLeft > 1.0F / (float)this.ratio) {
							this.gainLeft -= Math.min(this.gainLeft - 1.0F / (float)this.ratio, (1.0F - 1.0F / (float)this.ratio) / (this.attack * audioFormat.getSampleRate() / 1000.0F));
						}
					} else if (this.expansion > 1 && this.gainLeft < (float)this.expansion) {
						this.gainLeft += Math.min(-this.gainLeft + (float)this.expansion, ((float)this.expansion - 1.0F) / (this.attack * audioFormat.getSampleRate() / 1000.0F));
					}
	
					// The gain is applied to the delayed follower sample, not to the centre sample
					// used for detection; in float, the sample stays on its -1..1 scale.
					inputLeft = Float.intBitsToFloat(((followerFrame[followerOffset + 3] & 255) << 24) + ((followerFrame[followerOffset + 2] & 255) << 16) + ((followerFrame[followerOffset + 1] & 255) << 8) + (followerFrame[followerOffset] & 255)) * this.gainLeft;
					if (numChannels > 1) {
						// The right channel repeats the same steps with its own gain and ring, but
						// with the shared ring cursors.
						float levelDBRight = -60.0F;
						if(Math.abs(detectionRight) > 0.0F) {
							levelDBRight = (float)(20.0D * Math.log10((double)Math.abs(detectionRight)));
						}

						if(averageWindowSize > 0) {
							this.levelHistoryRight[this.historyWriteIndex] = levelDBRight;
							this.levelSumRight += levelDBRight / (float)averageWindowSize;
							if (this.historyFull) {
								this.levelSumRight -= this.levelHistoryRight[this.historyReadIndex] / (float)averageWindowSize;
								levelDBRight = this.levelSumRight;
							}
						}
	
						if(levelDBRight <= (float)this.threshold) {
							if(this.gainRight < 1.0F) {
								this.gainRight += Math.min(1.0F - this.gainRight, 0.9F / ((float)this.release * audioFormat.getSampleRate() / 1000.0F));
							} else if(this.gainRight > 1.0F) {
								this.gainRight -= Math.min(this.gainRight - 1.0F, 9.0F / ((float)this.release * audioFormat.getSampleRate() / 1000.0F));
							}
						} else if(this.ratio > 1) {
							if(this.gainRight > 1.0F / (float)this.ratio) {
								this.gainRight -= Math.min(this.gainRight - 1.0F / (float)this.ratio, (1.0F - 1.0F / (float)this.ratio) / (this.attack * audioFormat.getSampleRate() / 1000.0F));
							}
						} else if(this.expansion > 1 && this.gainRight < (float)this.expansion) {
							this.gainRight += Math.min(-this.gainRight + (float)this.expansion, ((float)this.expansion - 1.0F) / (this.attack * audioFormat.getSampleRate() / 1000.0F));
						}
	
						inputRight = Float.intBitsToFloat(((followerFrame[followerOffset + 7] & 255) << 24) + ((followerFrame[followerOffset + 6] & 255) << 16) + ((followerFrame[followerOffset + 5] & 255) << 8) + (followerFrame[followerOffset + 4] & 255)) * this.gainRight;
					}
	
					// Ring cursors advance only after both channels have stored their levels in
					// the same slot; the read cursor starts moving once historyFull is set.
					if(averageWindowSize > 0) {
						if (this.historyFull) {
							++this.historyReadIndex;
							if (this.historyReadIndex == averageWindowSize) {
								this.historyReadIndex = 0;
							}
						}

						++this.historyWriteIndex;
						// historyFull is raised when the write cursor first reaches N - 1; with N
						// = 441, that is after 440 frames.
						if (this.historyWriteIndex == averageWindowSize - 1) {
							this.historyFull = true;
						}

						if (this.historyWriteIndex == averageWindowSize) {
							this.historyWriteIndex = 0;
						}
					}
				}

				// The follower steps after its sample has been read, so the next frame reads the
				// next delayed sample.
				followerOffset += frameSize;
				if (followerOffset >= buffer.length) {
					++followerIndex;
					followerOffset = 0;
					if (followerIndex < this.items.size()) {
						followerFrame = (byte[])this.items.get(followerIndex);
					} else {
						followerFrame = buffer.data;
					}
				}

				// Applies the make-up factor, clamps to the float full scale of -1..1, and writes
				// the four bytes back little-endian over the current frame.
				inputLeft = Math.max(Math.min(inputLeft * inputGain, 1.0F), -1.0F);
				int bitsLeft = Float.floatToIntBits(inputLeft);
				buffer.data[position] = (byte)bitsLeft;
				buffer.data[position + 1] = (byte)(bitsLeft >>> 8);
				buffer.data[position + 2] = (byte)(bitsLeft >>> 16);
				buffer.data[position + 3] = (byte)(bitsLeft >>> 24);
				if (numChannels > 1) {
					inputRight = Math.max(Math.min(inputRight * inputGain, 1.0F), -1.0F);
					int bitsRight = Float.floatToIntBits(inputRight);
					buffer.data[position + 4] = (byte)bitsRight;
					buffer.data[position + 5] = (byte)(bitsRight >>> 8);
					buffer.data[position + 6] = (byte)(bitsRight >>> 16);
					buffer.data[position + 7] = (byte)(bitsRight >>> 24);
				}

				position += frameSize;
			}
			return;
		}
	}
	
	// 24-bit samples
	@Override
	public final void mix(AudioBuffer buffer, AudioBuffer bufferUnused, AudioFormat audioFormat) {
		// Same start, end and enabled checks as render; everything below matches render except how
		// 24-bit samples are decoded, scaled and written.
		if(buffer.time + ((double)buffer.duration) < this.start) {
			return;
		} else if(this.end > 0.0D && buffer.time > this.end) {
			return;
		} else if(this.enabled) {
			return;
		} else {
			// Stereo 24-bit frames are 2 * 24 / 8 = 6 bytes, so the right sample starts at byte 3.
			int frameSize = audioFormat.getChannels() * audioFormat.getSampleSizeInBits() / 8;
			if (!this.windowReady) {
				this.initWindow();
			}
			int numChannels = audioFormat.getChannels();
			int averageWindowSize = 0;
			if(this.mode4 == 1) {
				// At 48000 Hz, the 10 ms ring holds 480 level entries.
				averageWindowSize = (int)(audioFormat.getSampleRate() * this.detectWindowMs / 1000.0F);
				if(averageWindowSize == 1) averageWindowSize = 2;
	
				if (averageWindowSize > 0) {
					if(this.levelHistoryLeft == null || (numChannels > 1 && this.levelHistoryRight == null)) {
						this.levelHistoryLeft = new float[averageWindowSize];
						if(numChannels > 1) {
							this.levelHistoryRight = new float[averageWindowSize];
						}
	
						this.historyWriteIndex = 0;
						this.historyReadIndex = 0;
						this.historyFull = false;
						this.levelSumLeft = 0.0F;
						this.levelSumRight = 0.0F;
					}
	
					if(this.levelHistoryLeft.length != averageWindowSize || (numChannels > 1 && this.levelHistoryRight.length != averageWindowSize)) {
						this.levelHistoryLeft = new float[averageWindowSize];
						if(numChannels > 1) {
							this.levelHistoryRight = new float[averageWindowSize];
						}
	
						this.historyWriteIndex = 0;
						this.historyReadIndex = 0;
						this.historyFull = false;
						this.levelSumLeft = 0.0F;
						this.levelSumRight = 0.0F;
					}
				}
			}
	
			float inputLeft = 0.0F;
			float inputRight = 0.0F;
			float inputGain = (float)Math.pow(10.0D, this.outputGain / 20.0F);
			// The stored copy keeps the 24-bit input intact for the delayed cursors of later
			// calls.
			byte[] frameCopy = new byte[buffer.length];
			System.arraycopy(buffer.data, 0, frameCopy, 0, buffer.length);
			this.items.add(frameCopy);
			// start of the detection window, windowSize frames back
			int detectIndex = this.items.size() - 1;
			int detectOffset = -this.windowSize * frameSize;
			while(detectOffset < 0) {
				detectOffset += buffer.length;
				--detectIndex;
			}
			byte[] detectFrame = null;
			if(detectIndex >= 0) {
				detectFrame = (byte[])this.items.get(detectIndex);
			}
			// centre of the detection window
			int centreIndex = this.items.size() - 1;
			int centreDelay = this.windowSize / 2;
			int centreOffset = -centreDelay * frameSize;
			
			while(centreOffset < 0) {
				centreOffset += buffer.length;
				--centreIndex;
			}
			
			byte[] recPostFader = null;
			if(centreIndex >= 0) {
				recPostFader = (byte[])this.items.get(centreIndex);
			}
			
			// delayed samples that receive the gain
			int followerIndex = this.items.size() - 1;
			int followerDelay = (int)(this.windowSize / 2 + this.unusedOffset * audioFormat.getSampleRate() / 1000.0F);
			int followerOffset = -followerDelay * frameSize;
			while(followerOffset < 0) {
				followerOffset += buffer.length;
				--followerIndex;
			}

			byte[] followerFrame = null;
			if(followerIndex >= 0) {
				followerFrame = (byte[])this.items.get(followerIndex);
			}

			// With buffers that hold fewer than 200 frames, the cursors reach back across several
			// buffers, and all of those stay in history after pruning.
			while(detectIndex > 0 && centreIndex > 0 && followerIndex > 0) {
				this.items.remove(0);
				--detectIndex;
				--centreIndex;
				--followerIndex;
			}

			int position = 0;
			
			while(position < buffer.length) {
				int windowIndex = detectIndex;
				int windowOffset = detectOffset;
				byte[] windowFrame = detectFrame;
				float detectionLeft = 0.0F;
				float detectionRight = 0.0F;
				
				if(windowIndex >= 0 && centreIndex >= 0) {
					for(int i = 0; i < this.windowSize; i++) {
						if(windowOffset >= buffer.length) {
							++windowIndex;
							if (windowIndex < this.items.size()) {
								windowFrame = (byte[])this.items.get(windowIndex);
							} else {
								windowFrame = buffer.data;
							}
							windowOffset = 0;
						}

						// Places the three bytes in the top of an int and shifts right by 8 to
						// sign-extend, then divides by 8388607 so detection works on a -1..1 scale
						// like the float path.
						detectionLeft += ((((windowFrame[windowOffset + 2] & 255) << 24) + ((windowFrame[windowOffset + 1] & 255) << 16) + ((windowFrame[windowOffset] & 255) << 8)) >> 8) / 8388607.0F * this.window[i];
						if (numChannels > 1) {
							detectionRight += ((((windowFrame[windowOffset + 5] & 255) << 24) + ((windowFrame[windowOffset + 4] & 255) << 16) + ((windowFrame[windowOffset + 3] & 255) << 8)) >> 8) / 8388607.0F * this.window[i];
						}

						windowOffset += frameSize;
					}

					// envelope from the centre sample and the windowed sum
					inputLeft = ((((recPostFader[centreOffset + 2] & 255) << 24) + ((recPostFader[centreOffset + 1] & 255) << 16) + ((recPostFader[centreOffset] & 255) << 8)) >> 8) / 8388607.0F;
					// The centre sample is decoded the same way; a value of 4194304 becomes about
					// 0.5, which alone gives about -6 dB.
					detectionLeft = (float)Math.sqrt((double)(inputLeft * inputLeft + detectionLeft * detectionLeft));
					if(numChannels > 1) {
						inputRight = ((((recPostFader[centreOffset + 5] & 255) << 24) + ((recPostFader[centreOffset + 4] & 255) << 16) + ((recPostFader[centreOffset + 3] & 255) << 8)) >> 8) / 8388607.0F;
						detectionRight = (float)Math.sqrt((double)(inputRight * inputRight + detectionRight * detectionRight));
					}
				}

				detectOffset += frameSize;
				if(detectOffset >= buffer.length) {
					++detectIndex;
					detectOffset = 0;
					if(detectIndex < this.items.size()) {
						detectFrame = (byte[])this.items.get(detectIndex);
					} else {
						detectFrame = buffer.data;
					}
				}

				centreOffset += frameSize;
				if(centreOffset >= buffer.length) {
					++centreIndex;
					centreOffset = 0;
					if(centreIndex < this.items.size()) {
						recPostFader = (byte[])this.items.get(centreIndex);
					} else {
						recPostFader = buffer.data;
					}
				}

				if(followerIndex >= 0) {
					float levelDB = -60.0F;
					if(Math.abs(detectionLeft) > 0.0F) {
						levelDB = (float)(20.0D * Math.log10((double)Math.abs(detectionLeft)));
					}
	
					if(averageWindowSize > 0) {
						this.levelHistoryLeft[this.historyWriteIndex] = levelDB;
						this.levelSumLeft += levelDB / (float)averageWindowSize;
						if (this.historyFull) {
							this.levelSumLeft -= this.levelHistoryLeft[this.historyReadIndex] / (float)averageWindowSize;
							levelDB = this.levelSumLeft;
						}
					}
	
					// Gain logic matches render; with the defaults, the level must exceed -30 dB,
					// about 0.0316 of full scale, before the gain starts falling.
					if(levelDB <= (float)this.threshold) {
						if(this.gainLeft < 1.0F) {
							this.gainLeft += Math.min(1.0F - this.gainLeft, 0.9F / ((float)this.release * audioFormat.getSampleRate() / 1000.0F));
						} else if(this.gainLeft > 1.0F) {
							this.gainLeft -= Math.min(this.gainLeft - 1.0F, 9.0F / ((float)this.release * audioFormat.getSampleRate() / 1000.0F));
						}
					} else if (this.ratio > 1) {
						if(this.gainLeft > 1.0F / (float)this.ratio) {
							this.gainLeft -= Math.min(this.gainLeft - 1.0F / (float)this.ratio, (1.0F - 1.0F / (float)this.ratio) / (this.attack * audioFormat.getSampleRate() / 1000.0F));
						}
					} else if (this.expansion > 1 && this.gainLeft < (float)this.expansion) {
						this.gainLeft += Math.min(-this.gainLeft + (float)this.expansion, ((float)this.expansion - 1.0F) / (this.attack * audioFormat.getSampleRate() / 1000.0F));
					}
	
					// Unlike the detection path, the follower sample stays in raw 24-bit integer
					// units, so the clamp below is ±8388607 rather than ±1.
					inputLeft = ((((followerFrame[followerOffset + 2] & 255) << 24) + ((followerFrame[followerOffset + 1] & 255) << 16) + ((followerFrame[followerOffset] & 255) << 8)) >> 8) * this.gainLeft;
					if (numChannels > 1) {
						float levelDBRight = -60.0F;
						if(Math.abs(detectionRight) > 0.0F) {
							levelDBRight = (float)(20.0D * Math.log10((double)Math.abs(detectionRight)));
						}

						if(averageWindowSize > 0) {
							this.levelHistoryRight[this.historyWriteIndex] = levelDBRight;
							this.levelSumRight += levelDBRight / (float)averageWindowSize;
							if (this.historyFull) {
								this.levelSumRight -= this.levelHistoryRight[this.historyReadIndex] / (float)averageWindowSize;
								levelDBRight = this.levelSumRight;
							}
						}
	
						if(levelDBRight <= (float)this.threshold) {
							if(this.gainRight < 1.0F) {
								this.gainRight += Math.min(1.0F - this.gainRight, 0.9F / ((float)this.release * audioFormat.getSampleRate() / 1000.0F));
							} else if(this.gainRight > 1.0F) {
								this.gainRight -= Math.min(this.gainRight - 1.0F, 9.0F / ((float)this.release * audioFormat.getSampleRate() / 1000.0F));
							}
						} else if(this.ratio > 1) {
							if(this.gainRight > 1.0F / (float)this.ratio) {
								this.gainRight -= Math.min(this.gainRight - 1.0F / (float)this.ratio, (1.0F - 1.0F / (float)this.ratio) / (this.attack * audioFormat.getSampleRate() / 1000.0F));
							}
						} else if(this.expansion > 1 && this.gainRight < (float)this.expansion) {
							this.gainRight += Math.min(-this.gainRight + (float)this.expansion, ((float)this.expansion - 1.0F) / (this.attack * audioFormat.getSampleRate() / 1000.0F));
						}
	
						inputRight = ((((followerFrame[followerOffset + 5] & 255) << 24) + ((followerFrame[followerOffset + 4] & 255) << 16) + ((followerFrame[followerOffset + 3] & 255) << 8)) >> 8) * this.gainRight;
					}
	
					if(averageWindowSize > 0) {
						if (this.historyFull) {
							++this.historyReadIndex;
							if (this.historyReadIndex == averageWindowSize) {
								this.historyReadIndex = 0;
							}
						}

						++this.historyWriteIndex;
						if (this.historyWriteIndex == averageWindowSize - 1) {
							this.historyFull = true;
						}

						if (this.historyWriteIndex == averageWindowSize) {
							this.historyWriteIndex = 0;
						}
					}
				}

				followerOffset += frameSize;
				if (followerOffset >= buffer.length) {
					++followerIndex;
					followerOffset = 0;
					if (followerIndex < this.items.size()) {
						followerFrame = (byte[])this.items.get(followerIndex);
					} else {
						followerFrame = buffer.data;
					}
				}

				// Clamps to ±8388607 and stores the low three bytes of the truncated int,
				// little-endian; the byte casts drop the higher bits.
				inputLeft = Math.max(Math.min(inputLeft * inputGain, 8388607.0F), -8388607.0F);
				buffer.data[position] = (byte)((int)inputLeft);
				buffer.data[position + 1] = (byte)((int)inputLeft >>> 8);
				buffer.data[position + 2] = (byte)((int)inputLeft >>> 16);
				if (numChannels > 1) {
					inputRight = Math.max(Math.min(inputRight * inputGain, 8388607.0F), -8388607.0F);
					buffer.data[position + 3] = (byte)((int)inputRight);
					buffer.data[position + 4] = (byte)((int)inputRight >>> 8);
					buffer.data[position + 5] = (byte)((int)inputRight >>> 16);
				}

				position += frameSize;
			}
			return;
		}
	}

	// 16-bit samples
	@Override
	public final void process(AudioBuffer buffer, AudioBuffer bufferUnused, AudioFormat audioFormat) {
		// Same checks as render; this path decodes signed 16-bit little-endian samples.
		if(buffer.time + ((double)buffer.duration) < this.start) {
			return;
		} else if(this.end > 0.0D && buffer.time > this.end) {
			return;
		} else if(this.enabled) {
			return;
		} else {
			// Stereo 16-bit frames are 4 bytes and mono ones 2, so the right sample starts at byte
			// 2.
			int frameSize = audioFormat.getChannels() * audioFormat.getSampleSizeInBits() / 8;
			if (!this.windowReady) {
				this.initWindow();
			}
			int numChannels = audioFormat.getChannels();
			int averageWindowSize = 0;
			if(this.mode4 == 1) {
				// At 22050 Hz, the ring holds 220 entries, truncated from 220.5.
				averageWindowSize = (int)(audioFormat.getSampleRate() * this.detectWindowMs / 1000.0F);
				if(averageWindowSize == 1) averageWindowSize = 2;
	
				if (averageWindowSize > 0) {
					if(this.levelHistoryLeft == null || (numChannels > 1 && this.levelHistoryRight == null)) {
						this.levelHistoryLeft = new float[averageWindowSize];
						if(numChannels > 1) {
							this.levelHistoryRight = new float[averageWindowSize];
						}
	
						this.historyWriteIndex = 0;
						this.historyReadIndex = 0;
						this.historyFull = false;
						this.levelSumLeft = 0.0F;
						this.levelSumRight = 0.0F;
					}
	
					if(this.levelHistoryLeft.length != averageWindowSize || (numChannels > 1 && this.levelHistoryRight.length != averageWindowSize)) {
						this.levelHistoryLeft = new float[averageWindowSize];
						if(numChannels > 1) {
							this.levelHistoryRight = new float[averageWindowSize];
						}
	
						this.historyWriteIndex = 0;
						this.historyReadIndex = 0;
						this.historyFull = false;
						this.levelSumLeft = 0.0F;
						this.levelSumRight = 0.0F;
					}
				}
			}
	
			float inputLeft = 0.0F;
			float inputRight = 0.0F;
			float inputGain = (float)Math.pow(10.0D, this.outputGain / 20.0F);
			byte[] frameCopy = new byte[buffer.length];
			System.arraycopy(buffer.data, 0, frameCopy, 0, buffer.length);
			this.items.add(frameCopy);
			// start of the detection window, windowSize frames back
			int detectIndex = this.items.size() - 1;
			// With 4-byte frames, the window start sits 800 bytes back; with a 512-byte buffer the
			// loop steps back twice, ending at offset 224 of the buffer two before the newest.
			int detectOffset = -this.windowSize * frameSize;
			while(detectOffset < 0) {
				detectOffset += buffer.length;
				--detectIndex;
			}
			byte[] detectFrame = null;
			if(detectIndex >= 0) {
				detectFrame = (byte[])this.items.get(detectIndex);
			}
			// centre of the detection window
			int centreIndex = this.items.size() - 1;
			int centreDelay = this.windowSize / 2;
			int centreOffset = -centreDelay * frameSize;
			
			while(centreOffset < 0) {
				centreOffset += buffer.length;
				--centreIndex;
			}
			
			byte[] recPostFader = null;
			if(centreIndex >= 0) {
				recPostFader = (byte[])this.items.get(centreIndex);
			}
			
			// delayed samples that receive the gain
			int followerIndex = this.items.size() - 1;
			int followerDelay = (int)(this.windowSize / 2 + this.unusedOffset * audioFormat.getSampleRate() / 1000.0F);
			int followerOffset = -followerDelay * frameSize;
			while(followerOffset < 0) {
				followerOffset += buffer.length;
				--followerIndex;
			}

			byte[] followerFrame = null;
			if(followerIndex >= 0) {
				followerFrame = (byte[])this.items.get(followerIndex);
			}

			while(detectIndex > 0 && centreIndex > 0 && followerIndex > 0) {
				this.items.remove(0);
				--detectIndex;
				--centreIndex;
				--followerIndex;
			}

			int position = 0;
			
			while(position < buffer.length) {
				int windowIndex = detectIndex;
				int windowOffset = detectOffset;
				byte[] windowFrame = detectFrame;
				float detectionLeft = 0.0F;
				float detectionRight = 0.0F;
				
				if(windowIndex >= 0 && centreIndex >= 0) {
					for(int i = 0; i < this.windowSize; i++) {
						if(windowOffset >= buffer.length) {
							++windowIndex;
							if (windowIndex < this.items.size()) {
								windowFrame = (byte[])this.items.get(windowIndex);
							} else {
								windowFrame = buffer.data;
							}
							windowOffset = 0;
						}

						// The short cast sign-extends the two assembled bytes, and dividing by
						// 32767 puts detection on a -1..1 scale.
						detectionLeft += (short)(((windowFrame[windowOffset + 1] & 255) << 8) + (windowFrame[windowOffset] & 255)) / 32767.0F * this.window[i];
						if (numChannels > 1) {
							detectionRight += (short)(((windowFrame[windowOffset + 3] & 255) << 8) + (windowFrame[windowOffset + 2] & 255)) / 32767.0F * this.window[i];
						}

						windowOffset += frameSize;
					}

					// envelope from the centre sample and the windowed sum
					inputLeft = (short)(((recPostFader[centreOffset + 1] & 255) << 8) + (recPostFader[centreOffset] & 255)) / 32767.0F;
					detectionLeft = (float)Math.sqrt((double)(inputLeft * inputLeft + detectionLeft * detectionLeft));
					if(numChannels > 1) {
						inputRight = (short)(((recPostFader[centreOffset + 3] & 255) << 8) + (recPostFader[centreOffset + 2] & 255)) / 32767.0F;
						detectionRight = (float)Math.sqrt((double)(inputRight * inputRight + detectionRight * detectionRight));
					}
				}

				detectOffset += frameSize;
				if(detectOffset >= buffer.length) {
					++detectIndex;
					detectOffset = 0;
					if(detectIndex < this.items.size()) {
						detectFrame = (byte[])this.items.get(detectIndex);
					} else {
						detectFrame = buffer.data;
					}
				}

				centreOffset += frameSize;
				if(centreOffset >= buffer.length) {
					++centreIndex;
					centreOffset = 0;
					if(centreIndex < this.items.size()) {
						recPostFader = (byte[])this.items.get(centreIndex);
					} else {
						recPostFader = buffer.data;
					}
				}

				if(followerIndex >= 0) {
					float levelDB = -60.0F;
					if(Math.abs(detectionLeft) > 0.0F) {
						levelDB = (float)(20.0D * Math.log10((double)Math.abs(detectionLeft)));
					}
	
					if(averageWindowSize > 0) {
						this.levelHistoryLeft[this.historyWriteIndex] = levelDB;
						this.levelSumLeft += levelDB / (float)averageWindowSize;
						if (this.historyFull) {
							this.levelSumLeft -= this.levelHistoryLeft[this.historyReadIndex] / (float)averageWindowSize;
							levelDB = this.levelSumLeft;
						}
					}
	
					// Same threshold logic as render; ratio 4 would aim the gain at 0.25, about
					// -12 dB.
					if(levelDB <= (float)this.threshold) {
						if(this.gainLeft < 1.0F) {
							this.gainLeft += Math.min(1.0F - this.gainLeft, 0.9F / ((float)this.release * audioFormat.getSampleRate() / 1000.0F));
						} else if(this.gainLeft > 1.0F) {
							this.gainLeft -= Math.min(this.gainLeft - 1.0F, 9.0F / ((float)this.release * audioFormat.getSampleRate() / 1000.0F));
						}
					} else if (this.ratio > 1) {
						if(this.gainLeft > 1.0F / (float)this.ratio) {
							this.gainLeft -= Math.min(this.gainLeft - 1.0F / (float)this.ratio, (1.0F - 1.0F / (float)this.ratio) / (this.attack * audioFormat.getSampleRate() / 1000.0F));
						}
					} else if (this.expansion > 1 && this.gainLeft < (float)this.expansion) {
						this.gainLeft += Math.min(-this.gainLeft + (float)this.expansion, ((float)this.expansion - 1.0F) / (this.attack * audioFormat.getSampleRate() / 1000.0F));
					}
	
					// The follower sample stays in raw 16-bit units before the gain.
					inputLeft = (short)(((followerFrame[followerOffset + 1] & 255) << 8) + (followerFrame[followerOffset] & 255)) * this.gainLeft;
					if (numChannels > 1) {
						float levelDBRight = -60.0F;
						if(Math.abs(detectionRight) > 0.0F) {
							levelDBRight = (float)(20.0D * Math.log10((double)Math.abs(detectionRight)));
						}

						if(averageWindowSize > 0) {
							this.levelHistoryRight[this.historyWriteIndex] = levelDBRight;
							this.levelSumRight += levelDBRight / (float)averageWindowSize;
							if (this.historyFull) {
								this.levelSumRight -= this.levelHistoryRight[this.historyReadIndex] / (float)averageWindowSize;
								levelDBRight = this.levelSumRight;
							}
						}
	
						if(levelDBRight <= (float)this.threshold) {
							if(this.gainRight < 1.0F) {
								this.gainRight += Math.min(1.0F - this.gainRight, 0.9F / ((float)this.release * audioFormat.getSampleRate() / 1000.0F));
							} else if(this.gainRight > 1.0F) {
								this.gainRight -= Math.min(this.gainRight - 1.0F, 9.0F / ((float)this.release * audioFormat.getSampleRate() / 1000.0F));
							}
						} else if(this.ratio > 1) {
							if(this.gainRight > 1.0F / (float)this.ratio) {
								this.gainRight -= Math.min(this.gainRight - 1.0F / (float)this.ratio, (1.0F - 1.0F / (float)this.ratio) / (this.attack * audioFormat.getSampleRate() / 1000.0F));
							}
						} else if(this.expansion > 1 && this.gainRight < (float)this.expansion) {
							this.gainRight += Math.min(-this.gainRight + (float)this.expansion, ((float)this.expansion - 1.0F) / (this.attack * audioFormat.getSampleRate() / 1000.0F));
						}
	
						inputRight = (short)(((followerFrame[followerOffset + 3] & 255) << 8) + (followerFrame[followerOffset + 2] & 255)) * this.gainRight;
					}
	
					if(averageWindowSize > 0) {
						if (this.historyFull) {
							++this.historyReadIndex;
							if (this.historyReadIndex == averageWindowSize) {
								this.historyReadIndex = 0;
							}
						}

						++this.historyWriteIndex;
						if (this.historyWriteIndex == averageWindowSize - 1) {
							this.historyFull = true;
						}

						if (this.historyWriteIndex == averageWindowSize) {
							this.historyWriteIndex = 0;
						}
					}
				}

				followerOffset += frameSize;
				if (followerOffset >= buffer.length) {
					++followerIndex;
					followerOffset = 0;
					if (followerIndex < this.items.size()) {
						followerFrame = (byte[])this.items.get(followerIndex);
					} else {
						followerFrame = buffer.data;
					}
				}

				// Clamps to the signed 16-bit range of -32768..32767 and writes the low byte, then
				// the high byte.
				inputLeft = Math.max(Math.min(inputLeft * inputGain, 32767.0F), -32768.0F);
				buffer.data[position] = (byte)((int)inputLeft);
				buffer.data[position + 1] = (byte)((int)inputLeft >>> 8);
				if (numChannels > 1) {
					inputRight = Math.max(Math.min(inputRight * inputGain, 32767.0F), -32768.0F);
					buffer.data[position + 2] = (byte)((int)inputRight);
					buffer.data[position + 3] = (byte)((int)inputRight >>> 8);
				}

				position += frameSize;
			}
			return;
		}
	}

	// 8-bit unsigned samples
	@Override
	public final void prepare(AudioBuffer buffer, AudioBuffer bufferUnused, AudioFormat audioFormat) {
		// Same checks as render; this path handles unsigned 8-bit samples centred on 128.
		if(buffer.time + ((double)buffer.duration) < this.start) {
			return;
		} else if(this.end > 0.0D && buffer.time > this.end) {
			return;
		} else if(this.enabled) {
			return;
		} else {
			// 8-bit stereo frames are 2 bytes, so left and right are adjacent bytes.
			int frameSize = audioFormat.getChannels() * audioFormat.getSampleSizeInBits() / 8;
			if (!this.windowReady) {
				this.initWindow();
			}
			int numChannels = audioFormat.getChannels();
			int averageWindowSize = 0;
			if(this.mode4 == 1) {
				// At 8000 Hz, the ring holds 80 entries.
				averageWindowSize = (int)(audioFormat.getSampleRate() * this.detectWindowMs / 1000.0F);
				if(averageWindowSize == 1) averageWindowSize = 2;
	
				if (averageWindowSize > 0) {
					if(this.levelHistoryLeft == null || (numChannels > 1 && this.levelHistoryRight == null)) {
						this.levelHistoryLeft = new float[averageWindowSize];
						if(numChannels > 1) {
							this.levelHistoryRight = new float[averageWindowSize];
						}
	
						this.historyWriteIndex = 0;
						this.historyReadIndex = 0;
						this.historyFull = false;
						this.levelSumLeft = 0.0F;
						this.levelSumRight = 0.0F;
					}
	
					if(this.levelHistoryLeft.length != averageWindowSize || (numChannels > 1 && this.levelHistoryRight.length != averageWindowSize)) {
						this.levelHistoryLeft = new float[averageWindowSize];
						if(numChannels > 1) {
							this.levelHistoryRight = new float[averageWindowSize];
						}
	
						this.historyWriteIndex = 0;
						this.historyReadIndex = 0;
						this.historyFull = false;
						this.levelSumLeft = 0.0F;
						this.levelSumRight = 0.0F;
					}
				}
			}
	
			float inputLeft = 0.0F;
			float inputRight = 0.0F;
			float inputGain = (float)Math.pow(10.0D, this.outputGain / 20.0F);
			byte[] frameCopy = new byte[buffer.length];
			System.arraycopy(buffer.data, 0, frameCopy, 0, buffer.length);
			this.items.add(frameCopy);
			// start of the detection window, windowSize frames back
			int detectIndex = this.items.size() - 1;
			// With 2-byte frames, 200 frames back is 400 bytes; a 256-byte buffer puts the start
			// at offset 112 of the buffer two before the newest.
			int detectOffset = -this.windowSize * frameSize;
			while(detectOffset < 0) {
				detectOffset += buffer.length;
				--detectIndex;
			}
			byte[] detectFrame = null;
			if(detectIndex >= 0) {
				detectFrame = (byte[])this.items.get(detectIndex);
			}
			// centre of the detection window
			int centreIndex = this.items.size() - 1;
			int centreDelay = this.windowSize / 2;
			int centreOffset = -centreDelay * frameSize;
			
			while(centreOffset < 0) {
				centreOffset += buffer.length;
				--centreIndex;
			}
			
			byte[] recPostFader = null;
			if(centreIndex >= 0) {
				recPostFader = (byte[])this.items.get(centreIndex);
			}
			
			// delayed samples that receive the gain
			int followerIndex = this.items.size() - 1;
			int followerDelay = (int)(this.windowSize / 2 + this.unusedOffset * audioFormat.getSampleRate() / 1000.0F);
			int followerOffset = -followerDelay * frameSize;
			while(followerOffset < 0) {
				followerOffset += buffer.length;
				--followerIndex;
			}

			byte[] followerFrame = null;
			if(followerIndex >= 0) {
				followerFrame = (byte[])this.items.get(followerIndex);
			}

			while(detectIndex > 0 && centreIndex > 0 && followerIndex > 0) {
				this.items.remove(0);
				--detectIndex;
				--centreIndex;
				--followerIndex;
			}

			int position = 0;
			
			while(position < buffer.length) {
				int windowIndex = detectIndex;
				int windowOffset = detectOffset;
				byte[] windowFrame = detectFrame;
				float detectionLeft = 0.0F;
				float detectionRight = 0.0F;
				
				if(windowIndex >= 0 && centreIndex >= 0) {
					for(int i = 0; i < this.windowSize; i++) {
						if(windowOffset >= buffer.length) {
							++windowIndex;
							if (windowIndex < this.items.size()) {
								windowFrame = (byte[])this.items.get(windowIndex);
							} else {
								windowFrame = buffer.data;
							}
							windowOffset = 0;
						}

						// Subtracts 128 to centre the unsigned byte, then divides by 127, so byte
						// 200 becomes 72 / 127, about 0.567.
						detectionLeft += ((windowFrame[windowOffset] & 255) - 128) / 127.0F * this.window[i];
						if (numChannels > 1) {
							detectionRight += ((windowFrame[windowOffset + 1] & 255) - 128) / 127.0F * this.window[i];
						}

						windowOffset += frameSize;
					}

					// envelope from the centre sample and the windowed sum
					inputLeft = ((recPostFader[centreOffset] & 255) - 128) / 127.0F;
					detectionLeft = (float)Math.sqrt((double)(inputLeft * inputLeft + detectionLeft * detectionLeft));
					if(numChannels > 1) {
						inputRight = ((recPostFader[centreOffset + 1] & 255) - 128) / 127.0F;
						detectionRight = (float)Math.sqrt((double)(inputRight * inputRight + detectionRight * detectionRight));
					}
				}

				detectOffset += frameSize;
				if(detectOffset >= buffer.length) {
					++detectIndex;
					detectOffset = 0;
					if(detectIndex < this.items.size()) {
						detectFrame = (byte[])this.items.get(detectIndex);
					} else {
						detectFrame = buffer.data;
					}
				}

				centreOffset += frameSize;
				if(centreOffset >= buffer.length) {
					++centreIndex;
					centreOffset = 0;
					if(centreIndex < this.items.size()) {
						recPostFader = (byte[])this.items.get(centreIndex);
					} else {
						recPostFader = buffer.data;
					}
				}

				if(followerIndex >= 0) {
					float levelDB = -60.0F;
					if(Math.abs(detectionLeft) > 0.0F) {
						levelDB = (float)(20.0D * Math.log10((double)Math.abs(detectionLeft)));
					}
	
					if(averageWindowSize > 0) {
						this.levelHistoryLeft[this.historyWriteIndex] = levelDB;
						this.levelSumLeft += levelDB / (float)averageWindowSize;
						if (this.historyFull) {
							this.levelSumLeft -= this.levelHistoryLeft[this.historyReadIndex] / (float)averageWindowSize;
							levelDB = this.levelSumLeft;
						}
					}
	
					// With attack 0, the step divisor is 0, so the float step is infinite and
					// Math.min moves the gain straight to its target; a release of 0 likewise
					// snaps it back to 1.
					if(levelDB <= (float)this.threshold) {
						if(this.gainLeft < 1.0F) {
							this.gainLeft += Math.min(1.0F - this.gainLeft, 0.9F / ((float)this.release * audioFormat.getSampleRate() / 1000.0F));
						} else if(this.gainLeft > 1.0F) {
							this.gainLeft -= Math.min(this.gainLeft - 1.0F, 9.0F / ((float)this.release * audioFormat.getSampleRate() / 1000.0F));
						}
					} else if (this.ratio > 1) {
						if(this.gainLeft > 1.0F / (float)this.ratio) {
							this.gainLeft -= Math.min(this.gainLeft - 1.0F / (float)this.ratio, (1.0F - 1.0F / (float)this.ratio) / (this.attack * audioFormat.getSampleRate() / 1000.0F));
						}
					} else if (this.expansion > 1 && this.gainLeft < (float)this.expansion) {
						this.gainLeft += Math.min(-this.gainLeft + (float)this.expansion, ((float)this.expansion - 1.0F) / (this.attack * audioFormat.getSampleRate() / 1000.0F));
					}
	
					// The follower keeps the centred -128..127 integer scale before the gain.
					inputLeft = ((followerFrame[followerOffset] & 255) - 128) * this.gainLeft;
					if (numChannels > 1) {
						float levelDBRight = -60.0F;
						if(Math.abs(detectionRight) > 0.0F) {
							levelDBRight = (float)(20.0D * Math.log10((double)Math.abs(detectionRight)));
						}

						if(averageWindowSize > 0) {
							this.levelHistoryRight[this.historyWriteIndex] = levelDBRight;
							this.levelSumRight += levelDBRight / (float)averageWindowSize;
							if (this.historyFull) {
								this.levelSumRight -= this.levelHistoryRight[this.historyReadIndex] / (float)averageWindowSize;
								levelDBRight = this.levelSumRight;
							}
						}
	
						if(levelDBRight <= (float)this.threshold) {
							if(this.gainRight < 1.0F) {
								this.gainRight += Math.min(1.0F - this.gainRight, 0.9F / ((float)this.release * audioFormat.getSampleRate() / 1000.0F));
							} else if(this.gainRight > 1.0F) {
								this.gainRight -= Math.min(this.gainRight - 1.0F, 9.0F / ((float)this.release * audioFormat.getSampleRate() / 1000.0F));
							}
						} else if(this.ratio > 1) {
							if(this.gainRight > 1.0F / (float)this.ratio) {
								this.gainRight -= Math.min(this.gainRight - 1.0F / (float)this.ratio, (1.0F - 1.0F / (float)this.ratio) / (this.attack * audioFormat.getSampleRate() / 1000.0F));
							}
						} else if(this.expansion > 1 && this.gainRight < (float)this.expansion) {
							this.gainRight += Math.min(-this.gainRight + (float)this.expansion, ((float)this.expansion - 1.0F) / (this.attack * audioFormat.getSampleRate() / 1000.0F));
						}
	
						inputRight = ((followerFrame[followerOffset + 1] & 255) - 128) * this.gainRight;
					}
	
					if(averageWindowSize > 0) {
						if (this.historyFull) {
							++this.historyReadIndex;
							if (this.historyReadIndex == averageWindowSize) {
								this.historyReadIndex = 0;
							}
						}

						++this.historyWriteIndex;
						if (this.historyWriteIndex == averageWindowSize - 1) {
							this.historyFull = true;
						}

						if (this.historyWriteIndex == averageWindowSize) {
							this.historyWriteIndex = 0;
						}
					}
				}

				followerOffset += frameSize;
				if (followerOffset >= buffer.length) {
					++followerIndex;
					followerOffset = 0;
					if (followerIndex < this.items.size()) {
						followerFrame = (byte[])this.items.get(followerIndex);
					} else {
						followerFrame = buffer.data;
					}
				}

				// Clamps to -128..127 and adds 128 back so the stored byte is unsigned again; a
				// result of 0 is written as 128.
				inputLeft = Math.max(Math.min(inputLeft * inputGain, 127.0F), -128.0F);
				buffer.data[position] = (byte)(int)(inputLeft + 128.0F);
				if (numChannels > 1) {
					inputRight = Math.max(Math.min(inputRight * inputGain, 127.0F), -128.0F);
					buffer.data[position + 1] = (byte)(int)(inputRight + 128.0F);
				}

				position += frameSize;
			}
			return;
		}
	}

	/**
	 * Fixes windowSize at 200, reuses the weight array when its length already matches, has
	 * BeatSettings.fillHalfBand fill it, and marks it ready so later calls skip this step.
	 */
	private void initWindow()
	{
		this.windowSize = 200;
		if(this.window == null)
			this.window = new float[this.windowSize];
		if(this.window.length != this.windowSize)
			this.window = new float[this.windowSize];
		BeatSettings.fillHalfBand(this.window);
		this.windowReady = true;
	}
}
