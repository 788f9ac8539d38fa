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
    public ProgressBarDialog progress;

    private AudioEngine mixer;

    public MixTask(AudioEngine mixer)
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
        AudioEngine.primaryBuffer.time = 0;
        AudioEngine.tertiaryBuffer.time = 0;
        AudioEngine.primaryBuffer.duration =
            AudioEngine.primaryBuffer.length /
            ((double) mixer.format.getSampleRate() *
             mixer.format.getChannels() *
             mixer.format.getSampleSizeInBits() / 8.);

        AudioEngine.tertiaryBuffer.duration =
            AudioEngine.primaryBuffer.duration;

        try {
            // create a new temporary file
            AudioEngine.selectedEnvelope = new WaveformFile2(fileName, "rw", true);
            AudioEngine.selectedEnvelope.setFormat(mixer.format);

            if(AudioEngine.selectedEnvelope.error)
            {
                JOptionPane.showMessageDialog(CurvePoint.frame,
                    "Error when creating temporary files",
                    "Error", JOptionPane.ERROR_MESSAGE);
                AudioEngine.selectedEnvelope.close();
                return;
            }
            AudioEngine.selectedEnvelope.prepare();
            AudioEngine.selectedEnvelope.writeHeader();

            if(limitLength) {
                mixer.endTime = lengthSeconds;
            }
            progress.setRange(0,
                (int)(mixer.endTime / AudioEngine.primaryBuffer.duration));
            progress.setProgress(0);
            int progressCount = 0;

            int bytesToWrite = 0;
            long bytesWritten = 0;
            long totalBytesToWrite = 0;

            // determine if we are expected to limit the output length
            // and, if so what the length of it is in bytes
            if(limitLength) {
                mixer.endTime = lengthSeconds;
                totalBytesToWrite =
                    (long)(AudioEngine.selectedEnvelope.getFormat().getSampleRate() *
                           mixer.endTime) *
                    (AudioEngine.selectedEnvelope.getFormat().
                     getSampleSizeInBits() *
                     AudioEngine.selectedEnvelope.getFormat().
                     getChannels() / 8);
            } else {
                mixer.endTime = mixer.getMaxEndTime();
            }

            // primary buffer check
            if(AudioEngine.primaryBuffer.length <= 0) {
                return;
            }

            // reset all audio tracks for play
            for(int i = 0; i < mixer.tracks.length; i++) {
                mixer.tracks[i].rewind();
            }

            // render buffers until the end time is reached or the user cancels
            do {
                if(!mixer.renderBuffer(looping, false)) {
                    JOptionPane.showMessageDialog(CurvePoint.frame,
                        "Error when mixing",
                        "Error", JOptionPane.ERROR_MESSAGE);
                    AudioEngine.selectedEnvelope.close();
                    return;
                }

                bytesToWrite = AudioEngine.buffers[AudioEngine.playIndex].length;
                if(limitLength) {
                    bytesToWrite = (int)Math.min(bytesToWrite,
                        totalBytesToWrite - bytesWritten);
                }
                bytesWritten += bytesToWrite;
                AudioEngine.selectedEnvelope.write(
                    AudioEngine.buffers[AudioEngine.playIndex].data,
                    0, bytesToWrite);

                progressCount++;
                progress.setProgress(progressCount);
            } while(AudioEngine.primaryBuffer.time <= mixer.endTime &&
                !progress.cancelled);

            // record the number of data bytes written
            AudioEngine.selectedEnvelope.setDataLength(bytesWritten);
            if(!AudioEngine.selectedEnvelope.updateLength()) {
                JOptionPane.showMessageDialog(CurvePoint.frame,
                    "Error when creating mixed file",
                    "Error", JOptionPane.ERROR_MESSAGE);
                AudioEngine.selectedEnvelope.close();
                return;
            }
            if(!AudioEngine.selectedEnvelope.writeHeader()) {
                JOptionPane.showMessageDialog(CurvePoint.frame,
                    "Error when creating mixed file",
                    "Error", JOptionPane.ERROR_MESSAGE);
                AudioEngine.selectedEnvelope.close();
                return;
            }

            AudioEngine.selectedEnvelope.finish();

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
        }

        // mixdown finished
        mixer.mixing = false;
    }
}
