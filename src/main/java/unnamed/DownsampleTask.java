/*
 * Builds a copy of a wave file that holds a quarter of the frames, for a track view, as a job with
 * a progress dialog. It opens an output file next to the source and copies the input's format. It
 * then reads the input's data in 49152-byte blocks and replaces every four consecutive frames with
 * their per-channel average, for 8-, 16-, 24- or 32-bit samples. After the last block it re-reads
 * the input's RIFF header and data chunk, writes the final data size into the output header,
 * closes the output and reopens it read-only as the target's tempFile. Each failure shows an error
 * dialog.
 */
package unnamed;

import java.io.IOException;

import javax.swing.JOptionPane;

public final class DownsampleTask implements Runnable {
	/**
	 * Its path names the output file and appears in the error messages.
	 */
	public WaveformFile2 sourceInfo; // AudioFileInfo

	/**
	 * The source file. The task reads its format, data size and data blocks, and re-reads its RIFF
	 * header at the end.
	 */
	public WaveformFile input;

	/**
	 * The file being written; its path is reused to open the result for the target.
	 */
	private WaveformFile output;

	public ProgressBarDialog progressDialog;

	/**
	 * Passed as the fourth argument when the output file is created.
	 */
	public boolean temporary;

	/**
	 * Receives the reopened output in its tempFile; its sizeMode picks the last argument of that
	 * open.
	 */
	public TrackView target;

	/**
	 * Cleared only when the task reaches its normal end; the early error returns and the outer
	 * catch leave it as it was.
	 */
	public boolean running;

	@Override
	public final void run() {
		String filePath;
		// Drops the last three characters of the source path and appends kdr, so a path ending in
		// .wav becomes one ending in .kdr. A path shorter than three characters makes substring
		// throw StringIndexOutOfBoundsException.
		filePath = sourceInfo.path.substring(0, sourceInfo.path.length() - 3);

		filePath += "kdr";

		try {
			output = new WaveformFile(filePath, "rw", true, temporary);
			// The output takes the input's format unchanged, so it keeps the same sample size and
			// channel count while holding a quarter of the frames.
			output.setFormat(input.getFormat());

			// A failed open is signalled through the failed flag rather than by an exception, so
			// it is checked here.
			if (output.failed) {
				if (progressDialog.isShowing())
					progressDialog.dispose();

				JOptionPane.showMessageDialog(CurvePoint.frame,
						"Error when creating temporary files for " + sourceInfo.path, "Error", JOptionPane.ERROR_MESSAGE);
				output.close();
				return;
			}

			output.clearAndWriteHeader();

			output.writeHeader();

			// 49152 bytes hold a whole number of four-frame groups for frame sizes of 1, 2, 3, 4,
			// 6 or 8 bytes. Stereo 24-bit, for example, uses 24-byte groups, 2048 per block, so a
			// full block leaves no remainder.
			byte[] inData = new byte[49152];
			byte[] outData = new byte[49152];

			long dataLeft = input.getDataSize();

			int inPos = 0;
			int outPos = 0;

			int numChannels;
			int chunkLen;

			int bps;

			bps = input.getFormat().getSampleSizeInBits();
			numChannels = input.getFormat().getChannels();
			// Bytes per frame across all channels; stereo 16-bit gives 2 * 16 / 8 = 4.
			chunkLen = numChannels * input.getFormat().getSampleSizeInBits() / 8;

			// The first block is converted here. The while loop further down repeats the same
			// conversion for every later block.
			input.readFully(inData, 0, (int) Math.min(inData.length, dataLeft));

			// Each output frame is the average of four consecutive input frames
			if (bps == 8) {
				int[] sample = new int[4];

				// Only complete groups of four frames within the bytes actually read are
				// converted; a final partial group is dropped.
				while (inPos + 4 * chunkLen <= Math.min(inData.length, dataLeft)) {
					for (int i = 0; i < 4; i++) {
						// 8-bit samples are unsigned, so subtracting 128 centres them on zero. For
						// example, bytes 128, 144, 160 and 176 become 0, 16, 32 and 48, which
						// average to 24 and are stored as 152.
						sample[i] = (inData[inPos + i * chunkLen] & 255) - 128;
					}

					outData[outPos] = (byte) (Math.min(Math.max((sample[0] + sample[1] + sample[2] + sample[3]) / 4, -128), 127) + 128);

					// The second channel sits one byte after the first within each frame.
					if (numChannels > 1) {
						for (int i = 0; i < 4; i++) {
							sample[i] = (inData[inPos + i * chunkLen + 1] & 255) - 128;
						}

						outData[outPos + 1] = (byte) (Math.min(Math.max((sample[0] + sample[1] + sample[2] + sample[3]) / 4, -128), 127) + 128);
					}

					inPos += 4 * chunkLen;
					outPos += chunkLen;
				}
			} else if (bps == 16) {
				short[] sample = new short[4];
				int sampleDouble;

				while (inPos + 4 * chunkLen <= Math.min(inData.length, dataLeft)) {
					for (int i = 0; i < 4; i++) {
						// The data is little-endian, so the second byte is the high one, and the
						// short cast turns values above 32767 negative; for example, bytes 0x18
						// and 0xFC give -1000.
						sample[i] = (short) (((inData[inPos + i * chunkLen + 1] & 255) << 8) + (inData[inPos + i
								* chunkLen] & 255));
					}

					// The four shorts are summed as ints, so the sum cannot overflow before the
					// division; for 1000, 2000, -1000 and 3000 the result is 1250.
					sampleDouble = Math.min(Math.max((sample[0] + sample[1] + sample[2] + sample[3]) / 4, -32768), 32767);

					outData[outPos] = (byte) sampleDouble;
					// Written back little-endian, low byte first.
					outData[outPos + 1] = (byte) (sampleDouble >>> 8);

					if (numChannels > 1) {
						for (int i = 0; i < 4; i++) {
							sample[i] = (short) (((inData[inPos + i * chunkLen + 3] & 255) << 8) + (inData[inPos + i
									* chunkLen + 2] & 255));
						}

						sampleDouble = Math.min(Math.max((sample[0] + sample[1] + sample[2] + sample[3]) / 4, -32768), 32767);

						outData[outPos + 2] = (byte) sampleDouble;
						outData[outPos + 3] = (byte) (sampleDouble >>> 8);
					}

					inPos += 4 * chunkLen;
					outPos += chunkLen;
				}
			} else if (bps == 24) {
				int[] sample = new int[4];
				int sampleDouble;

				while (inPos + 4 * chunkLen <= Math.min(inData.length, dataLeft)) {
					for (int i = 0; i < 4; i++) {
						// The three little-endian bytes are placed in the top 24 bits and then
						// shifted right arithmetically, which sign-extends them; bytes 0xFF, 0xFF
						// and 0xFF give -1.
						sample[i] = (((inData[inPos + i * chunkLen + 2] & 255) << 24) + ((inData[inPos + i * chunkLen
								+ 1] & 255) << 16) + ((inData[inPos + i * chunkLen] & 255) << 8)) >> 8;
					}

					// The average is clamped to the range -8388607 to 8388607 before its three
					// bytes are written low first.
					sampleDouble = Math.min(Math.max((sample[0] + sample[1] + sample[2] + sample[3]) / 4, -8388607), 8388607);

					outData[outPos] = (byte) sampleDouble;
					outData[outPos + 1] = (byte) (sampleDouble >>> 8);
					outData[outPos + 2] = (byte) (sampleDouble >>> 16);

					if (numChannels > 1) {
						for (int i = 0; i < 4; i++) {
							sample[i] = (((inData[inPos + i * chunkLen + 5] & 255) << 24) + ((inData[inPos + i * chunkLen
									+ 4] & 255) << 16) + ((inData[inPos + i * chunkLen + 3] & 255) << 8)) >> 8;
						}

						sampleDouble = Math.min(Math.max((sample[0] + sample[1] + sample[2] + sample[3]) / 4, -8388607), 8388607);

						outData[outPos + 3] = (byte) sampleDouble;
						outData[outPos + 4] = (byte) (sampleDouble >>> 8);
						outData[outPos + 5] = (byte) (sampleDouble >>> 16);
					}

					inPos += 4 * chunkLen;
					outPos += chunkLen;
				}
			} else if (bps == 32) {
				float[] sample = new float[4];
				float sampleDouble;

				while (inPos + 4 * chunkLen <= Math.min(inData.length, dataLeft)) {
					for (int i = 0; i < 4; i++) {
						// 32-bit samples are read as little-endian IEEE floats. Their average is
						// clamped to the range -1 to 1, and its bits are then written back low
						// byte first.
						sample[i] = Float.intBitsToFloat(((inData[inPos + i * chunkLen + 3] & 255) << 24) + ((inData[inPos
								+ i * chunkLen + 2] & 255) << 16) + ((inData[inPos + i * chunkLen + 1] & 255) << 8)
								+ (inData[inPos + i * chunkLen] & 255));
					}

					sampleDouble = Math.min(Math.max((sample[0] + sample[1] + sample[2] + sample[3]) / 4, -1.0f), 1.0f);

					outData[outPos] = (byte) Float.floatToIntBits(sampleDouble);
					outData[outPos + 1] = (byte) (Float.floatToIntBits(sampleDouble) >>> 8);
					outData[outPos + 2] = (byte) (Float.floatToIntBits(sampleDouble) >>> 16);
					outData[outPos + 3] = (byte) (Float.floatToIntBits(sampleDouble) >>> 24);

					if (numChannels > 1) {
						for (int i = 0; i < 4; i++) {
							sample[i] = Float.intBitsToFloat(((inData[inPos + i * chunkLen + 7] & 255) << 24) + ((inData[inPos
									+ i * chunkLen + 6] & 255) << 16) + ((inData[inPos + i * chunkLen + 5] & 255) << 8)
									+ (inData[inPos + i * chunkLen + 4] & 255));
						}

						sampleDouble = Math.min(Math.max((sample[0] + sample[1] + sample[2] + sample[3]) / 4, -1.0f), 1.0f);

						outData[outPos + 4] = (byte) Float.floatToIntBits(sampleDouble);
						outData[outPos + 5] = (byte) (Float.floatToIntBits(sampleDouble) >>> 8);
						outData[outPos + 6] = (byte) (Float.floatToIntBits(sampleDouble) >>> 16);
						outData[outPos + 7] = (byte) (Float.floatToIntBits(sampleDouble) >>> 24);
					}

					inPos += 4 * chunkLen;
					outPos += chunkLen;
				}
			}

			// Writes only the outPos bytes produced from this block.
			output.write(outData, 0, outPos);
			// dataLeft drops by a full block even when fewer bytes were read. After the last
			// partial block it therefore reaches zero or below, which ends the loop; with 60000
			// bytes it becomes 10848 and then -38304.
			dataLeft -= inData.length;

			long processedData = 0;
			// Progress is counted in input blocks. Each full block yields 12288 output bytes, and
			// 12288 * 4 / 49152 = 1 per block.
			progressDialog.setProgress((int) ((processedData + outPos) * 4 / (long) inData.length));
			processedData += outPos;

			// Each pass repeats the first-block conversion on the next block, with inPos and
			// outPos reset so that the groups start at the start of the buffers.
			while (dataLeft > 0) {
				inPos = 0;
				outPos = 0;
				input.readFully(inData, 0, (int) Math.min(inData.length, dataLeft));

				if (bps == 8) {
					int[] sample = new int[4];

					while (inPos + 4 * chunkLen <= Math.min(inData.length, dataLeft)) {
						for (int i = 0; i < 4; i++) {
							sample[i] = (inData[inPos + i * chunkLen] & 255) - 128;
						}

						outData[outPos] = (byte) (Math.min(Math.max((sample[0] + sample[1] + sample[2] + sample[3]) / 4, -128), 127) + 128);

						if (numChannels > 1) {
							for (int i = 0; i < 4; i++) {
								sample[i] = (inData[inPos + i * chunkLen + 1] & 255) - 128;
							}

							outData[outPos + 1] = (byte) (Math.min(Math.max((sample[0] + sample[1] + sample[2] + sample[3]) / 4, -128), 127) + 128);
						}

						inPos += 4 * chunkLen;
						outPos += chunkLen;
					}
				} else if (bps == 16) {
					short[] sample = new short[4];
					int sampleDouble;

					while (inPos + 4 * chunkLen <= Math.min(inData.length, dataLeft)) {
						for (int i = 0; i < 4; i++) {
							sample[i] = (short) (((inData[inPos + i * chunkLen + 1] & 255) << 8) + (inData[inPos + i
									* chunkLen] & 255));
						}

						sampleDouble = Math.min(Math.max((sample[0] + sample[1] + sample[2] + sample[3]) / 4, -32768), 32767);

						outData[outPos] = (byte) sampleDouble;
						outData[outPos + 1] = (byte) (sampleDouble >>> 8);

						if (numChannels > 1) {
							for (int i = 0; i < 4; i++) {
								sample[i] = (short) (((inData[inPos + i * chunkLen + 3] & 255) << 8) + (inData[inPos + i
										* chunkLen + 2] & 255));
							}

							sampleDouble = Math.min(Math.max((sample[0] + sample[1] + sample[2] + sample[3]) / 4, -32768), 32767);

							outData[outPos + 2] = (byte) sampleDouble;
							outData[outPos + 3] = (byte) (sampleDouble >>> 8);
						}

						inPos += 4 * chunkLen;
						outPos += chunkLen;
					}
				} else if (bps == 24) {
					int[] sample = new int[4];
					int sampleDouble;

					while (inPos + 4 * chunkLen <= Math.min(inData.length, dataLeft)) {
						for (int i = 0; i < 4; i++) {
							sample[i] = (((inData[inPos + i * chunkLen + 2] & 255) << 24) + ((inData[inPos + i * chunkLen
									+ 1] & 255) << 16) + ((inData[inPos + i * chunkLen] & 255) << 8)) >> 8;
						}

						sampleDouble = Math.min(Math.max((sample[0] + sample[1] + sample[2] + sample[3]) / 4, -8388607), 8388607);

						outData[outPos] = (byte) sampleDouble;
						outData[outPos + 1] = (byte) (sampleDouble >>> 8);
						outData[outPos + 2] = (byte) (sampleDouble >>> 16);

						if (numChannels > 1) {
							for (int i = 0; i < 4; i++) {
								sample[i] = (((inData[inPos + i * chunkLen + 5] & 255) << 24) + ((inData[inPos + i * chunkLen
										+ 4] & 255) << 16) + ((inData[inPos + i * chunkLen + 3] & 255) << 8)) >> 8;
							}

							sampleDouble = Math.min(Math.max((sample[0] + sample[1] + sample[2] + sample[3]) / 4, -8388607), 8388607);

							outData[outPos + 3] = (byte) sampleDouble;
							outData[outPos + 4] = (byte) (sampleDouble >>> 8);
							outData[outPos + 5] = (byte) (sampleDouble >>> 16);
						}

						inPos += 4 * chunkLen;
						outPos += chunkLen;
					}
				} else if (bps == 32) {
					float[] sample = new float[4];
					float sampleDouble;

					while (inPos + 4 * chunkLen <= Math.min(inData.length, dataLeft)) {
						for (int i = 0; i < 4; i++) {
							sample[i] = Float.intBitsToFloat(((inData[inPos + i * chunkLen + 3] & 255) << 24) + ((inData[inPos
									+ i * chunkLen + 2] & 255) << 16) + ((inData[inPos + i * chunkLen + 1] & 255) << 8)
									+ (inData[inPos + i * chunkLen] & 255));
						}

						sampleDouble = Math.min(Math.max((sample[0] + sample[1] + sample[2] + sample[3]) / 4, -1.0f), 1.0f);

						outData[outPos] = (byte) Float.floatToIntBits(sampleDouble);
						outData[outPos + 1] = (byte) (Float.floatToIntBits(sampleDouble) >>> 8);
						outData[outPos + 2] = (byte) (Float.floatToIntBits(sampleDouble) >>> 16);
						outData[outPos + 3] = (byte) (Float.floatToIntBits(sampleDouble) >>> 24);

						if (numChannels > 1) {
							for (int i = 0; i < 4; i++) {
								sample[i] = Float.intBitsToFloat(((inData[inPos + i * chunkLen + 7] & 255) << 24) + ((inData[inPos
										+ i * chunkLen + 6] & 255) << 16) + ((inData[inPos + i * chunkLen + 5] & 255) << 8)
										+ (inData[inPos + i * chunkLen + 4] & 255));
							}

							sampleDouble = Math.min(Math.max((sample[0] + sample[1] + sample[2] + sample[3]) / 4, -1.0f), 1.0f);

							outData[outPos + 4] = (byte) Float.floatToIntBits(sampleDouble);
							outData[outPos + 5] = (byte) (Float.floatToIntBits(sampleDouble) >>> 8);
							outData[outPos + 6] = (byte) (Float.floatToIntBits(sampleDouble) >>> 16);
							outData[outPos + 7] = (byte) (Float.floatToIntBits(sampleDouble) >>> 24);
						}

						inPos += 4 * chunkLen;
						outPos += chunkLen;
					}
				}

				output.write(outData, 0, outPos);

				dataLeft -= inData.length;

				processedData += outPos;

				progressDialog.setProgress((int) ((processedData) * 4 / (long) inData.length));
			}

			// After all the data is copied, the input's RIFF header and data chunk are read again.
			// A failure here is reported like a failed create, and the output is closed without
			// its final header.
			if (!input.readRiffHeader()) {
				if (progressDialog.isShowing())
					progressDialog.dispose();

				JOptionPane.showMessageDialog(CurvePoint.frame,
						"Error when creating temporary files for " + sourceInfo.path, "Error", JOptionPane.ERROR_MESSAGE);
				output.close();
				return;
			}

			if (!input.enterChunk("data")) {
				if (progressDialog.isShowing())
					progressDialog.dispose();

				JOptionPane.showMessageDialog(CurvePoint.frame,
						"Error when creating temporary files for " + sourceInfo.path, "Error", JOptionPane.ERROR_MESSAGE);
				output.close();
				return;
			}

			// The header written earlier is rewritten with processedData, the total number of
			// bytes written, as the data size.
			output.setDataSize(processedData);

			if (!output.writeHeader()) {
				if (progressDialog.isShowing())
					progressDialog.dispose();

				JOptionPane.showMessageDialog(CurvePoint.frame,
						"Error when creating temporary files for " + sourceInfo.path, "Error", JOptionPane.ERROR_MESSAGE);
				output.close();
				return;
			}

			output.close();

			try {
				// The finished file is reopened read-only for the target, with the last flag true
				// only when the target's sizeMode is 3. A failed open or a nonzero readHeader
				// result is reported and the file is closed; an IOException here is ignored.
				target.tempFile = new WaveformFile(output.path, "r", false, (target.sizeMode == 3));
				if (target.tempFile.failed) {
					JOptionPane.showMessageDialog(CurvePoint.frame, "Error when creating temporary files for "
							+ target.audioFile.path, "Error", JOptionPane.ERROR_MESSAGE);
					target.tempFile.close();
				} else if (target.tempFile.readHeader() != 0) {
					JOptionPane.showMessageDialog(CurvePoint.frame, "Error when creating temporary files for "
							+ target.audioFile.path, "Error", JOptionPane.ERROR_MESSAGE);
					target.tempFile.close();
				}
			} catch (IOException e) {
			}

			progressDialog.dispose();
			running = false;
			return;
		} catch (IOException e) {
			// Any IOException from the steps above is reported with the source path.
			if (progressDialog.isShowing())
				progressDialog.dispose();

			JOptionPane.showMessageDialog(CurvePoint.frame, "Error when creating temporary files for "
					+ sourceInfo.path, "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
}
