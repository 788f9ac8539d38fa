/*
 * Writes a converted copy of one track's audio file through copier and then points that track at
 * the copy. The output goes in the parent of directory or, when directory is null, in
 * entry.userHome, under a name from BeatSettings.nextFreeName. The source is opened as a RIFF file
 * positioned at its data chunk, and the output header is written before and again after convert.
 * After both files close, the project track's effects are cleared and the panel and every beat
 * load the new file. Each failure shows an error dialog, disposes frame and returns.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * Fields frame, copier, entry and index must be set before run; directory may stay null.
 */
final class FileRewriteTask implements Runnable {
    public ProgressBarDialog frame;
    public StretchSettings copier;
    public File directory;
    public int index;
    public Preferences2 entry;
    private TrackMixerDialog workspace;

    FileRewriteTask(TrackMixerDialog mixer){
        this.workspace = mixer;
    }

    @Override
    public final void run(){
        WaveformPanel panel = this.workspace.trackList.getTrack(this.index);
        String name = BeatSettings.nextFreeName(panel.audioFile.getName());
        String dir = this.entry.userHome;
        if(this.directory != null)
            dir = this.directory.getParent();
        // Adds a trailing separator so the name is joined as a child, e.g. "/music" becomes
        // "/music/" before the name is appended.
        if(!dir.endsWith(File.separator))
            dir = dir + File.separator;
        String path = dir + name;

        WaveformFile2 outWf;
        WaveformFile2 inWf;
        try{
            outWf = new WaveformFile2(path, "rw", true);
            panel = this.workspace.trackList.getTrack(this.index);
            inWf = new WaveformFile2(panel.audioFile.getPath(), "r", false);
            // readHeader signals success with 0; any other value stops the task before anything is
            // converted.
            if(inWf.readHeader() != 0) {
                JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot open the file", "Error", JOptionPane.ERROR_MESSAGE);
                outWf.close();
                inWf.close();
                frame.dispose();
                return;
            }
            if(!inWf.readRiffHeader()) {
                JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot open the file", "Error", JOptionPane.ERROR_MESSAGE);
                outWf.close();
                inWf.close();
                frame.dispose();
                return;
            }
            if(!inWf.enterChunk("data")) {
                JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot open the file", "Error", JOptionPane.ERROR_MESSAGE);
                outWf.close();
                inWf.close();
                frame.dispose();
                return;
            }
            if(!outWf.writeHeader()) {
                JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot open the file", "Error", JOptionPane.ERROR_MESSAGE);
                outWf.close();
                inWf.close();
                frame.dispose();
                return;
            }
        } catch(IOException ex) {
            JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot open the file", "Error", JOptionPane.ERROR_MESSAGE);
            frame.dispose();
            return;
        }

        this.copier.convert(inWf, outWf, this.frame);

        Track2 track;
        try {
            // The header is written a second time after convert has filled the output; if that
            // fails, the track keeps its old file.
            if(!outWf.writeHeader()) {
                JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot open the file", "Error", JOptionPane.ERROR_MESSAGE);
                this.frame.dispose();
                outWf.close();
                inWf.close();
                return;
            }
            outWf.close();
            inWf.close();
        } catch(IOException ex) {
            JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot close the file", "Error", JOptionPane.ERROR_MESSAGE);
            this.frame.dispose();
            return;
        }

        track = this.workspace.project.getTrack(this.index);
        // Removes from the highest index down, so each remove(i) leaves the lower indices in place
        // and the list ends empty.
        for(int i = track.effects.size() - 1; i >= 0; --i)
            this.workspace.project.getTrack(this.index).effects.remove(i);

        inWf = outWf;
        File outFile = new File(outWf.path);
        panel = this.workspace.trackList.getTrack(this.index);
        for(int i = 0; i < panel.beats.size(); ++i) {
            // The old waveform is removed using the beat's file before loadFile runs, and the
            // envelope is added with the beat's file afterward, so this order inside the loop
            // matters.
            this.workspace.project.getTrack(this.index).removeWaveform(panel.getBeat(i).audioFile);
            this.workspace.trackList.getTrack(this.index).getBeat(i).loadFile(outFile);
            LoopPanel loop = this.workspace.trackList.getTrack(this.index).getBeat(i);
            this.workspace.project.addEnvelope(loop.audioFile, this.index);
        }
        panel.loadAudio(outFile);

        this.frame.dispose();
    }
}
