/*
 * Renders the whole mix into a new WAV file on a worker thread, sized either by the longest track
 * or by a fixed length in seconds. The caller fills the public fields and then runs it; run resets
 * the shared engine buffers and tracks, repeatedly asks the mixer to render a buffer and appends
 * it to the file, and advances the progress dialog until the end time passes or the user cancels.
 * Afterwards it writes the final data size into the header and closes the file. On every exit the
 * progress dialog is closed and the mixer's mixing flag is cleared.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

// helper class for file mixdown
public final class MixTask implements Runnable
{
    public boolean limitLength;
    public double lengthSeconds; // limit to this many seconds
    public boolean looping;
    public String outputDir;
    public boolean useDefaultName;
    /**
     * Must be set before run: it is used without a null check, including in the finally block.
     */
    public ProgressBarDialog progress;

    private AudioEngine2 mixer;

    public MixTask(AudioEngine2 mixer)
    {
        this.mixer = mixer;
        limitLength = false;
        lengthSeconds = 0;
        looping = false;
        outputDir = null;
        useDefaultName = false;
        progress = null;
    }

    @Override
    public final void run()
    {
        String fileName;

        // With the default name, outputDir is taken as the complete file path. Otherwise it is
        // treated as a folder and Mix.wav is appended, adding a separator if needed, e.g. /tmp/out
        // becomes /tmp/out/Mix.wav; nextFreeName then picks an unused variant.
        if(useDefaultName) {
            fileName = outputDir;
        } else {
            fileName = outputDir;
            if(!fileName.endsWith(System.getProperty("file.separator"))) {
                fileName += File.separator;
            }
            fileName += "Mix.wav";
        }

        fileName = BeatSettings.nextFreeName(fileName);

        // clear both buffers
        AudioEngine2.primaryBuffer.time = 0;
        AudioEngine2.tertiaryBuffer.time = 0;
        // Buffer duration in seconds is its byte length divided by bytes per second; at 44100 Hz,
        // 2 channels and 16 bits that is 176400 bytes per second, so a 17640-byte buffer lasts 0.1
        // s.
        AudioEngine2.primaryBuffer.duration =
            AudioEngine2.primaryBuffer.length /
            ((double) mixer.format.getSampleRate() *
             mixer.format.getChannels() *
             mixer.format.getSampleSizeInBits() / 8.);

        AudioEngine2.tertiaryBuffer.duration =
            AudioEngine2.primaryBuffer.duration;

        try {
            // create a new temporary file
            AudioEngine2.mixFile = new WaveformFile2(fileName, "rw", true);
            AudioEngine2.mixFile.setFormat(mixer.format);

            // The failed flag is checked after the format has been set, so a file that could not
            // be created is closed and no header is written.
            if(AudioEngine2.mixFile.failed)
            {
                JOptionPane.showMessageDialog(CurvePoint.frame,
                    "Error when creating temporary files",
                    "Error", JOptionPane.ERROR_MESSAGE);
                AudioEngine2.mixFile.close();
                return;
            }
            AudioEngine2.mixFile.clearAndWriteHeader();
            AudioEngine2.mixFile.writeHeader();

            if(limitLength) {
                mixer.endTime = lengthSeconds;
            }
            int progressCount = 0;

            int bytesToWrite = 0;
            long bytesWritten = 0;
            long totalBytesToWrite = 0;

            // determine if we are expected to limit the output length
            // and, if so what the length of it is in bytes
            if(limitLength) {
                mixer.endTime = lengthSeconds;
                // Frames are computed as rate times seconds, truncated to a long, then multiplied
                // by bytes per frame, e.g. 44100 Hz times 2.5 s gives 110250 frames, times 4 bytes
                // gives 441000 bytes; the integer division means 16 bits times 2 channels over 8
                // gives 4.
                totalBytesToWrite =
                    (long)(AudioEngine2.mixFile.getFormat().getSampleRate() *
                           mixer.endTime) *
                    (AudioEngine2.mixFile.getFormat().
                     getSampleSizeInBits() *
                     AudioEngine2.mixFile.getFormat().
                     getChannels() / 8);
            } else {
                mixer.endTime = mixer.getMaxEndTime();
            }
            // The progress range is the number of buffers the end time spans, e.g. 10 s over 0.1 s
            // buffers gives 100 steps, one per loop pass.
            progress.setRange(0,
                (int)(mixer.endTime / AudioEngine2.primaryBuffer.duration));
            progress.setProgress(0);

            // primary buffer check
            if(AudioEngine2.primaryBuffer.length <= 0) {
                // Returning inside the try still runs the finally block, so the dialog is closed
                // and the mixing flag is cleared.
                return;
            }

            // reset all audio tracks for play
            for(int i = 0; i < mixer.tracks.length; i++) {
                // Tracks are rewound first so that rendering starts at the beginning of every
                // track.
                mixer.tracks[i].resetPositions();
            }

            // render buffers until the end time is reached or the user cancels
            do {
                // renderBuffer fills the buffer at playIndex; when it fails, the partial file is
                // closed and the mix stops.
                if(!mixer.renderBuffer(looping, false)) {
                    JOptionPane.showMessageDialog(CurvePoint.frame,
                        "Error when mixing",
                        "Error", JOptionPane.ERROR_MESSAGE);
                    AudioEngine2.mixFile.close();
                    return;
                }

                bytesToWrite = AudioEngine2.buffers[AudioEngine2.playIndex].length;
                // The last chunk is clipped so the total written never exceeds the requested
                // length: with 441000 bytes total, 430000 already written and a 17640-byte buffer,
                // only 11000 bytes are written.
                if(limitLength) {
                    bytesToWrite = (int)Math.min(bytesToWrite,
                        totalBytesToWrite - bytesWritten);
                }
                // This runs before the loop test, so at least one buffer is always rendered;
                // cancelling takes effect only after the current buffer has been written.
                bytesWritten += bytesToWrite;
                AudioEngine2.mixFile.write(
                    AudioEngine2.buffers[AudioEngine2.playIndex].data,
                    0, bytesToWrite);

                progressCount++;
                progress.setProgress(progressCount);
            } while(AudioEngine2.primaryBuffer.time <= mixer.endTime &&
                !progress.cancelled);

            // record the number of data bytes written
            AudioEngine2.mixFile.setDataSize(bytesWritten);
            // setDataSize has to come first so that the rewritten header carries the final byte
            // count rather than the placeholder written earlier.
            if(!AudioEngine2.mixFile.writeHeader()) {
                JOptionPane.showMessageDialog(CurvePoint.frame,
                    "Error when creating mixed file",
                    "Error", JOptionPane.ERROR_MESSAGE);
                AudioEngine2.mixFile.close();
                return;
            }
            if(!AudioEngine2.mixFile.writeHeader()) {
                JOptionPane.showMessageDialog(CurvePoint.frame,
                    "Error when creating mixed file",
                    "Error", JOptionPane.ERROR_MESSAGE);
                AudioEngine2.mixFile.close();
                return;
            }

            AudioEngine2.mixFile.closeWithHeader();

            progress.dispose();
        } catch(IOException e) {
            // if an exception was thrown a temp file could not be created
            // so inform the user and return
            if(progress.isShowing()) {
                progress.dispose();
            }
            JOptionPane.showMessageDialog(CurvePoint.frame,
                "Error when creating temporary files",
                "Error", JOptionPane.ERROR_MESSAGE);
            return;
        } finally {
            // mixdown finished, also when it failed
            if(progress.isShowing()) {
                progress.dispose();
            }
            // Runs after every return and exception above, so the mixing flag is always cleared
            // whatever the outcome.
            mixer.mixing = false;
        }
    }
}
