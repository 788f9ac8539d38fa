/*
 * Extends WaveFile to turn stretches of sample bytes into one vertical min/max span per channel
 * for each screen pixel of a waveform. setZoom must be called first: it sets samples per pixel,
 * the zoom scale, the buffer size and the frame size. fillPoints then seeks to the bytes for a
 * pixel index, reads one buffer, and writes each channel's span into the Point array.
 */
package unnamed;

import java.awt.Point;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;

/**
 * Wave file that reads the minimum and maximum samples needed to draw a waveform.
 */
public final class WaveformFile extends WaveFile 
{
    private byte[] buffer = null;         // holds data read from the file
    private int    bufferSize = 4096;
    private int    frameSize;
    /**
     * Field initialisers run after the super constructor, so format is already set here.
     */
    private int    channels = format.getChannels();

    private int    scale;
    private boolean highResolution;
    /**
     * Samples covered by one pixel, set by setZoom; fillPoints treats values below 1 as one sample
     * stretched over several pixels.
     */
    private double samplesPerPixel;

    // constructor
    public WaveformFile(String directory, String name, boolean mode, boolean highResolution) throws IOException
    {
        super(directory, name, mode);
        frameSize = channels * format.getSampleSizeInBits() / 8;
        this.highResolution = highResolution;
    }

    public WaveformFile(String directory, String name, boolean mode, AudioFormat formatTemplate, boolean highResolution) throws IOException
    {

        super(directory, name, false, formatTemplate);
        frameSize = channels * format.getSampleSizeInBits() / 8;
        this.highResolution = highResolution;

    }
    
    public final void setZoom(int scale, int seekPos)
    {
            this.scale = scale;
            samplesPerPixel  = format.getSampleRate() / Settings2.wavePixelsPerSecond;
            if(highResolution) samplesPerPixel  = format.getSampleRate() / Settings2.midiPixelsPerSecond;
            int byteWidth = (format.getChannels() * format.getSampleSizeInBits())/8;

            // The buffer holds one pixel's bytes divided by the zoom scale, and never less than
            // one frame; e.g. 441 samples per pixel, 4-byte frames and scale 2 give 882 bytes.
            bufferSize = Math.max(((int)Math.max(samplesPerPixel, 1))*byteWidth/this.scale,byteWidth);

            // allow maximum buffer
            channels = format.getChannels();
            frameSize = channels * format.getSampleSizeInBits() / 8;
            if(buffer == null) buffer = new byte[bufferSize];
            if(buffer.length != bufferSize) buffer = new byte[bufferSize];

            // Converts the pixel position to a byte position, then steps back to a multiple of the
            // frame width so no read starts mid-frame.
            seekPos = (int)(Math.max(samplesPerPixel, 1)*frameSize/this.scale*seekPos);
            while(seekPos > 0)
            {
                if(seekPos % (byteWidth) == 0) break;
                seekPos--;
            }

            try { seek(seekPos); } catch(IOException e) { }
    }

	public final boolean fillPoints(Point[] p, int index, float SCREEN_H)
	{
		float sample = 0.0f;
		float min = 0.0f;
		float max = 0.0f;

		//until you have enough for 1 pixel on screen...
		if(samplesPerPixel < 1 && (samplesPerPixel*index-(int)(samplesPerPixel*index)) >= samplesPerPixel)
		{
			// When at most half a sample falls on a pixel, each channel is drawn as a flat point
			// on its lane's centre line, (2c + 1) * H / (2 * channels).
			if(samplesPerPixel <= .5)
			{
				for(int c = 0; c < channels; c++)
				{
					p[c].setLocation((int)((((float)c)*2.0f+1.0f)*(SCREEN_H/(2*(float)channels))),(int)((((float)c)*2.0f+1.0f)*(SCREEN_H/(2*(float)channels))));
				}
			}
			return true;
		}

        try
        {
            // Byte offset of the pixel within the data, stepped back until it is a whole number of
            // frames past dataOffset.
            int bufferPos = (int)((samplesPerPixel*(float)frameSize*(float)index)/scale);
            bufferPos += dataOffset;
            while(bufferPos > 0) {                         // THIS CRAP IS TO PREVENT READING PIECES OF HALF-FRAMES
                if((bufferPos - dataOffset) % frameSize == 0) break;
                bufferPos--;
            }

            seek(bufferPos);
            read(buffer, 0, buffer.length);
        }
        catch(IOException e) { }
						// loop for more than one channel

		for(int c = 0; c < channels; c++)
		{
			min = 0.0f;			// most negative
			max = 0.0f;			// reset

			// Starts at channel c's first byte within a frame and moves one frame at a time,
			// stopping before a sample would run past bufferSize.
			for(int i = c*frameSize/channels; i+(frameSize/channels)-1 < bufferSize; i += frameSize)
			{
				if(format.getSampleSizeInBits() == 32)
				{
					sample = Float.intBitsToFloat((buffer[i] & 0xFF) + ((buffer[i+1] & 0xFF) << 8) + ((buffer[i+2] & 0xFF) << 16) + ((buffer[i+3] & 0xFF) << 24));
				}
				else if(format.getSampleSizeInBits() == 24)
				{
					// The three little-endian bytes go into the top of an int so the arithmetic
					// shift by 8 sign-extends the 24-bit value.
					sample = (((buffer[i] & 0xFF) << 8) + ((buffer[i+1] & 0xFF) << 16) + ((buffer[i+2] & 0xFF) << 24)) >> 8;
				}				
				else if(format.getSampleSizeInBits() == 16)
				{
					sample = (short)((buffer[i] & 0xFF) + ((buffer[i+1] & 0xFF) << 8));	// 16-bit
				}
				else if(format.getSampleSizeInBits() == 8)
				{
					// 8-bit data is unsigned, so subtracting 128 centres it on zero.
					sample = (byte)((buffer[i] & 0xFF)-128);
				}

				// min and max start at 0, so each span always includes the centre line.
				min = (float)Math.min(min, sample);
				max = (float)Math.max(max, sample);
			}

			// Each extreme is scaled to the lane's half-height and offset to the lane centre; e.g.
			// 2 channels and H = 200 put channel 1's centre at 150, and a 16-bit peak of 32767
			// maps to 200.
			if(format.getSampleSizeInBits() == 32)
			{
				p[c].setLocation((int)(min*SCREEN_H/(2.0f*(float)channels) + (2.0f*(float)c+1.0f)*SCREEN_H/(2.0f*(float)channels)), (int)(max*SCREEN_H/(2.0f*(float)channels) + (2.0f*(float)c+1.0f)*SCREEN_H/(2.0f*(float)channels)));
			}
			else if(format.getSampleSizeInBits() == 24)
			{
				p[c].setLocation((int)(min/8388607.0f*SCREEN_H/(2.0f*(float)channels) + (2.0f*(float)c+1.0f)*SCREEN_H/(2.0f*(float)channels)), (int)(max/8388607.0f*SCREEN_H/(2.0f*(float)channels) + (2.0f*(float)c+1.0f)*SCREEN_H/(2.0f*(float)channels)));
			}
			else if (format.getSampleSizeInBits() == 16)
			{
				p[c].setLocation((int)(min/32767.0f*SCREEN_H/(2.0f*(float)channels) + (2.0f*(float)c+1.0f)*SCREEN_H/(2.0f*(float)channels)), (int)(max/32767.0f*SCREEN_H/(2.0f*(float)channels) + (2.0f*(float)c+1.0f)*SCREEN_H/(2.0f*(float)channels)));
			}
			else if(format.getSampleSizeInBits() == 8)
			{
				p[c].setLocation((int)(min/127.0f*SCREEN_H/(2.0f*(float)channels) + (2.0f*(float)c+1.0f)*SCREEN_H/(2.0f*(float)channels)), (int)(max/127.0f*SCREEN_H/(2.0f*(float)channels) + (2.0f*(float)c+1.0f)*SCREEN_H/(2.0f*(float)channels)));
			}
		}

		return true;
	}
}
