/*
 * Reads, writes and transforms RIFF WAVE files through the RiffReader base, keeping an
 * AudioFormat, the data chunk's byte size and the data offset as shared state. readHeader fills
 * these fields from an existing file. writeHeader writes a fixed 44-byte header from them at
 * position 0. The copy, split and reverse methods read raw sample bytes from one WaveFile and
 * write them to another. They then set the output's dataSize and call readRiffHeader and
 * writeHeader on it, so its header matches the bytes written.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioFormat.Encoding;

public class WaveFile extends RiffReader
{
	/**
	 * Describes the samples; every constructor, setFormat and readHeader rebuild it as
	 * little-endian with frame rate equal to sample rate.
	 */
	protected AudioFormat format;
	/**
	 * Byte length of the data chunk payload, used by writeHeader for the data chunk size and by
	 * the copy, split and reverse loops as the amount to process.
	 */
	protected long dataSize;
	/**
	 * File position where sample bytes begin, set only by readHeader; the copy and reverse methods
	 * seek relative to it.
	 */
	protected long dataOffset;

	public WaveFile(String directory, String name, boolean mode) throws IOException
	{
		super(directory, name, mode);
		// Default is 44100 Hz signed 16-bit stereo, so each frame is 2 channels times 2 bytes, or
		// 4 bytes.
		format = new AudioFormat(Encoding.PCM_SIGNED, 44100, 16, 2, 4, 44100, false);
		dataSize = 0;
		
		// When mode is true a header is written at once, so a new file already has a valid 44-byte
		// prefix before samples are appended.
		if(mode)
			if(!writeHeader()) throw new IOException("Error in MyWaveFile::MyWaveFile");
	}

        //4 arg constructor for initialising a wav file with a previous one's parameters
	public WaveFile(String directory, String name, boolean mode, AudioFormat formatTemplate) throws IOException
	{
                super(directory, name, mode);
                //creation of the AudioFormat to store WaveFile parameters
                //copied from setFormat
                
                // WaveForms need a PCM encoding
                Encoding encoding = Encoding.PCM_SIGNED;
                // Frame size starts at one byte per channel, which is the 8-bit case; e.g. 24-bit
                // stereo becomes 2 * 3 = 6 bytes, and 32-bit is stored as float.
                int frameSize = formatTemplate.getChannels();
                if (formatTemplate.getSampleSizeInBits() == 8)
                {
                    encoding = Encoding.PCM_UNSIGNED;
                }
                else if (formatTemplate.getSampleSizeInBits() == 16)
                {
                    frameSize = formatTemplate.getChannels() * 2;
                }
                else if(formatTemplate.getSampleSizeInBits() == 24)
                {
                    frameSize = formatTemplate.getChannels() * 3;
                }
                else if(formatTemplate.getSampleSizeInBits() == 32)
                {
                    encoding = Encoding.PCM_FLOAT;
                    frameSize = formatTemplate.getChannels() * 4;
                }

                format = new AudioFormat(encoding, formatTemplate.getSampleRate(), formatTemplate.getSampleSizeInBits(), formatTemplate.getChannels(), frameSize, formatTemplate.getSampleRate(), false);

                dataSize = 0;

		if(mode)
			if(!writeHeader()) throw new IOException("Error in MyWaveFile::MyWaveFile");
	}

	public final AudioFormat getFormat() { return format; }

	/**
	 * Applies the same bit-depth mapping as the constructor but only changes the field; the file
	 * is unchanged until writeHeader runs.
	 */
	public final void setFormat(AudioFormat formatTemplate)
	{
                // WaveForms need a PCM encoding
                Encoding encoding = Encoding.PCM_SIGNED;
                int frameSize = formatTemplate.getChannels();
                if (formatTemplate.getSampleSizeInBits() == 8)
                {
                    encoding = Encoding.PCM_UNSIGNED;
                }
                else if (formatTemplate.getSampleSizeInBits() == 16)
                {
                    frameSize = formatTemplate.getChannels() * 2;
                }
                else if(formatTemplate.getSampleSizeInBits() == 24)
                {
                    frameSize = formatTemplate.getChannels() * 3;
                }
                else if(formatTemplate.getSampleSizeInBits() == 32)
                {
                    encoding = Encoding.PCM_FLOAT;
                    frameSize = formatTemplate.getChannels() * 4;
                }

                format = new AudioFormat(encoding, formatTemplate.getSampleRate(), formatTemplate.getSampleSizeInBits(), formatTemplate.getChannels(), frameSize, formatTemplate.getSampleRate(), false);
        }

	public final long getDataSize() { return dataSize; }
        public final long getDataOffset2() { return dataOffset; }

	public final void setDataSize(long dataSize) { this.dataSize = dataSize; }

	public final double getDuration()
	{
		// Duration is bits of data over bits per second; e.g. 176400 bytes at 44100 Hz, 16-bit,
		// stereo gives 1411200 / 1411200 = 1.0 s, and a zero product returns 0.0 rather than
		// dividing.
		if((format.getSampleRate()*format.getSampleSizeInBits()*format.getChannels()) != 0.0f)
			return (double)(dataSize << 3) / (format.getSampleRate()*format.getSampleSizeInBits()*format.getChannels());
		else
			return 0.0;
	}

	/**
	 * Returns 0 on success, 1 if the RIFF/WAVE form or fmt chunk is missing, 2 for an unsupported
	 * format tag, 3 if no data chunk is found, 4 on any IOException.
	 */
	public int readHeader() 
	{
		try
		{
			if(getChunkId().compareTo(new String("RIFF")) != 0) return 1;
			if(getFormType().compareTo(new String("WAVE")) != 0) return 1;
			if(!enterChunk("fmt ")) return 1;

            // These six reads must keep this order, as they follow the 16-byte fmt body field by
            // field.
            short wFormatTag       =          (short) readWordLE();
            short wChannels        =          (short) readWordLE();
            long dwSamplesPerSec   =                  readUIntLE();
            long dwAvgBytesPerSec  =                  readUIntLE();
            short wBlockAlign      =          (short) readWordLE();
            short wBitsPerSample   =          (short) readWordLE();

			// Tags 1 (integer PCM), 3 (IEEE float) and 0xFFFE (extensible) are accepted.
			if(wFormatTag != 1 && wFormatTag != (short) 0xFFFE && wFormatTag != 3) return 2;
            long chunkSize = getChunkSize();
            // Any fmt bytes beyond the 16 already read are skipped in reads of up to 4096 bytes,
            // so the reader ends at the chunk's end before exitChunk.
            long remaining = chunkSize - 16;
            byte temp[] = new byte[(int)Math.min(Math.max(remaining, 0), 4096)];
            while(remaining > 0)
            {
                int n = (int)Math.min(remaining, temp.length);
                readFully(temp, 0, n);
                remaining -= n;
            }

                // WaveForms need a PCM encoding
                Encoding encoding = Encoding.PCM_SIGNED;
                int frameSize = wChannels;
                if (wBitsPerSample == 8)
                {
                    encoding = Encoding.PCM_UNSIGNED;
                }
                else if (wBitsPerSample == 16)
                {
                    frameSize = wChannels * 2;
                }
                else if(wBitsPerSample == 24)
                {
                    frameSize = wChannels * 3;
                }
                else if(wBitsPerSample == 32)
                {
                    encoding = Encoding.PCM_FLOAT;
                    frameSize = wChannels * 4;
                }

                format = new AudioFormat(encoding, dwSamplesPerSec, wBitsPerSample, wChannels, frameSize, dwSamplesPerSec, false);
                exitChunk();

			if(!enterChunk("data")) return 3;

			// The data chunk's size and start become dataSize and dataOffset, which later methods
			// use to locate and bound sample bytes.
			dataSize = getChunkSize();
            dataOffset = getDataOffset();
		}
		catch(IOException e) { return 4; }

		return 0;
	}

	/**
	 * True only when the RIFF header reads back and a data chunk can be entered; the split method
	 * reads samples straight after this call.
	 */
	public boolean hasValidData()
	{
		if(readRiffHeader() && enterChunk("data"))
			return true;
		else
			return false;
	}
	
	/**
	 * Resetting dataSize first makes the header's data chunk size zero.
	 */
	public final boolean clearAndWriteHeader()
	{
		dataSize = 0;
		return writeHeader();
	}

	public final boolean writeHeader()
	{
		try
		{
			seek(0);

			WaveFile me = this;
			File aFile = new File(me.path);
			// The RIFF size is the file's current length minus the 8 bytes of the RIFF id and size
			// field, so it is only right once all sample bytes are on disk.
			long size = aFile.length() - 8;

			writeBytes("RIFF");
			writeUIntLE(size);
			writeBytes("WAVE");
			writeBytes("fmt ");
			writeUIntLE(16);
			// Integer PCM (signed or unsigned) gets tag 1; any other encoding is written as tag 3.
			if (format.getEncoding() == AudioFormat.Encoding.PCM_SIGNED ||
				format.getEncoding() == AudioFormat.Encoding.PCM_UNSIGNED){
			     writeUShortLE(1);
			}
			else
			   { writeUShortLE(3); }
			writeUShortLE(format.getChannels());
			writeUIntLE(((int)format.getSampleRate())); // => implicit toLong
			// Byte rate and block align follow from the format; e.g. 44100 Hz stereo 16-bit gives
			// 176400 bytes/s and 4 bytes per frame.
			writeUIntLE(((int)format.getSampleRate() * format.getChannels() * format.getSampleSizeInBits()/8)); // => implicit toLong
			writeUShortLE(format.getChannels() * format.getSampleSizeInBits()/8);
			writeUShortLE(format.getSampleSizeInBits());
			writeBytes("data");
			writeUIntLE((int)dataSize); // => implicit toLong

			return true;
		}
		catch(IOException e) { return false; }
	}

	/**
	 * Writes a LIST/INFO chunk with fixed sizes at the current position, not at the start.
	 */
	public final boolean writeInfoChunk()
	{
		int infoChunkSize = 0x7e;
		int inftChunkSize = 0x26;
		int icmtChunkSize = 0x4c;

		try
		{
			writeBytes("LIST");
			writeUIntLE(infoChunkSize);
			writeBytes("INFO");

			writeBytes("ISFT");
			writeUIntLE(inftChunkSize);
			writeBytes("Orinj multitrack recording software\0");
			writeBytes("ICMT");
			writeUIntLE(icmtChunkSize);
			writeBytes("Created with Orinj multitrack recording software\0");

			return true;
		}
		catch(IOException e) { return false; }
	}

	public final boolean closeWithHeader()
	{
		try
		{
			// writeHeader seeks to 0, so the position is saved and restored before close.
			long oldPointer = getFilePointer();

			boolean header = writeHeader();
			
			seek(oldPointer);
			close();
			return header;
		}
		catch(IOException e) { return false; }
	}

	public final boolean writeSamples(byte[] data, int bytes)
	{
		try
		{
			write(data, 0, bytes);
			// Counting bytes here keeps dataSize in step with what writeHeader will later record.
			dataSize += bytes;
			return true;
		}
		catch(IOException e) { return false; }
	}

    /**
     * Copies the bytes between two times in seconds from audioFile into this file at its current
     * position, then rewrites this file's header.
     */
    public final boolean copySegment(WaveFile audioFile, double dstart, double dend)
	{
		byte[] data = new byte[6144];
		dataSize = 0;

		// Seconds become byte offsets via bytes per second; e.g. 1.5 s at 44100 Hz stereo 16-bit
		// is 1.5 * 176400 = 264600.
		long start = (long)(dstart*audioFile.format.getSampleRate()*audioFile.format.getChannels()*audioFile.format.getSampleSizeInBits()/8.0);
		long end   = (long)(dend*audioFile.format.getSampleRate()*audioFile.format.getChannels()*audioFile.format.getSampleSizeInBits()/8.0);

		try
		{
			if(!audioFile.hasValidData()) return false;
			// dataOffset comes from an earlier readHeader on audioFile, so that must have run for
			// the seek to land on sample data.
			audioFile.seek(audioFile.dataOffset + start);

			while(dataSize < end-start)
			{
				// Copies at most 6144 bytes per pass and stops once dataSize reaches end - start.
				int min = Math.min(6144, (int)((end-start)-dataSize));
				audioFile.read(data, 0, min);
				write(data, 0, min);
				dataSize += min;
			}

			if(!readRiffHeader()) return false;
			if(!writeHeader()) return false;

			return true;
		}
		catch(IOException e) { return false; }
    }

	public final boolean splitChannels(WaveFile left, WaveFile right, ProgressBarDialog progressBarDialog)
	{	
		// Only stereo input is split.
		if(format.getChannels() != 2) return false;    // this will fail to convert mono to stereo

		byte[] data2 = new byte[6144];
		byte[] info0 = new byte[3072];									// everything in bytes coz dude, we're juggling bytes and bits and little endian and big endian... ouch
		byte[] info1 = new byte[3072];
		long size = 0;
		int  window = 6144;
		// Bytes per stereo frame; its first half is the left sample and its second half the right.
		int  byteWidth = (format.getChannels() * format.getSampleSizeInBits())/8;   // ie, =4

		try
		{
			left.writeHeader();
			right.writeHeader();

			if(hasValidData() == false) return false;

			if(progressBarDialog != null)
			{
				progressBarDialog.setMessage("Converting...");
				// One progress step per 6144-byte window.
				progressBarDialog.setRange(0, (int)(dataSize/window));
			}

			int count = 0;
			while(size < dataSize)
			{
				// The last window is shorter when dataSize is not a multiple of 6144.
				int min = (int)Math.min(window, ((int)dataSize-size));		// cause dataSize is long
				read(data2, 0, min);

				// a and b index the left and right output buffers, each filled with half the bytes
				// of the window.
				int a = 0;
				int b = 0;

				// split left and right chunks from each data.
				for(int y = 0; y < window; y += byteWidth)
				{
					// left
					for(int j = 0; j < (byteWidth/2); j++)
					{
						info0[a] = data2[y+j];
						a++;
					}

					// right
					for(int j = (byteWidth/2); j < (byteWidth); j++)
					{
						info1[b] = data2[y+j];
						b++;
					}
				}

				// Each output gets half of the bytes read, since every frame splits evenly between
				// the two channels.
				left.write(info0, 0, min/2);
				right.write(info1, 0, min/2);
				size += min;

				count++;
				if(progressBarDialog != null) progressBarDialog.setProgress(count);
			}

			// the outputs get their data size before their headers are read back and rewritten
			left.dataSize = dataSize/2;
			right.dataSize = dataSize/2;

			// Each output's header is read back and then rewritten so it records the new dataSize
			// and final file length.
			if(!left.readRiffHeader()) return false;
			if(!right.readRiffHeader()) return false;
			if(!left.writeHeader()) return false;
			if(!right.writeHeader()) return false;

			return true;
		}
		catch(IOException e) {
			return false;
		}

	}

    /**
     * Writes this file's samples into audioFile in reverse frame order, reading windows from the
     * end of the data towards the start.
     */
    public final boolean reverseTo(WaveFile audioFile, ProgressBarDialog progressBarDialog)
	{
		byte[] data2 = new byte[6144];
		byte[] data3 = new byte[6144];
		long size = 0;
		int  window = 6144;
		int  byteWidth = (format.getChannels() * format.getSampleSizeInBits())/8;   // ie, =4 for stereo 16 bit

		try
		{
			if(!audioFile.writeHeader())  return false;

			if(!hasValidData())  return false;

			if(progressBarDialog != null)
			{
				progressBarDialog.setMessage("Converting...");
				progressBarDialog.setRange(0, (int)(dataSize/window));
			}

			int count = 0;
			while(size < dataSize)
			{
				// Window k starts min bytes before the end of the part already read; e.g. dataSize
				// 10000 reads 6144 bytes at offset 3856, then 3856 bytes at offset 0.
				int min = (int)Math.min(window, ((int)dataSize-size));					// cause dataSize is long

                // read the chunks from the end of the data backwards
                seek(dataOffset + dataSize - (count*window) - min);
				read(data2, 0, min);

				// Frames are reversed, but the bytes inside each frame keep their order, so
				// samples stay valid little-endian values.
				int a = 0;
                // iterates thru the read chunk of data and reverses it
                for(int i2 = min - byteWidth; i2 >= 0; i2 -= byteWidth)
				{
					for(int j = 0; j < byteWidth; j++)
					{
						data3[i2+j] = data2[a+j];
					}

					a += byteWidth;
				}

				audioFile.write(data3, 0, min);
				size += min;

				count++;
				if(progressBarDialog != null) progressBarDialog.setProgress(count);
			}

            // the output gets its data size before its header is read back and rewritten
			audioFile.dataSize = dataSize;

            // As with splitting, the header is read back and rewritten after the new dataSize is
            // set.
            if(!audioFile.readRiffHeader()) return false;
            if(!audioFile.writeHeader()) return false;

			return true;
		}
		catch(IOException e) {
			return false;
		}
	}


}
