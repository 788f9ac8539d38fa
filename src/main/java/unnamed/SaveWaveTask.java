/*
 * Runs a wave block's audio through the writer into a new file named from the block's path, then
 * points the block at that file while keeping its start time, selection start and duration. The
 * source RIFF header and a named chunk must be readable before processing begins. Any failure
 * closes the new file, disposes the progress dialog and stops. If other blocks on the same track
 * share the old path, the user is asked once whether to switch them too, and all affected blocks
 * go into one undo entry stored before any reopen. The update thread starts only after every
 * reopen has succeeded.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.swing.JOptionPane;

public final class SaveWaveTask implements Runnable {

    public TrackView wave;
    public ProgressBarDialog progress;
    /**
     * Called once with the source file, the new file and the progress dialog to produce the output
     * data.
     */
    public PitchShiftSettings writer;
    private WaveEditorDialog project;

    public SaveWaveTask(WaveEditorDialog project) {
        this.project = project;
    }

    public void run() {
        // The output name is derived from the source path; the source itself is only read and then
        // closed.
        String newFileName = BeatSettings.
                nextFreeName(wave.audioFile.path);
        WaveformFile2 newFile;
        AudioFormat format = wave.audioFile.getFormat();
        try {
            newFile = new WaveformFile2(newFileName, new StringDecoder(
                    new long[]{-5671197482567098705L, 3675740078169443664L}).toString(), true, format);
            // The source header and chunk are entered before anything is written to the new file.
            if (!wave.audioFile.readRiffHeader()) {
                newFile.close();
                progress.dispose();
                return;
            }
            if (!wave.audioFile.enterChunk(new StringDecoder(
                    new long[]{4431828364992517070L, -1356222414110095932L}).toString())) {
                newFile.close();
                progress.dispose();
                return;
            }
            if (!newFile.writeHeader()) {
                newFile.close();
                progress.dispose();
                return;
            }
            writer.process(wave.audioFile, newFile, progress);
            // The header is written a second time after processing; a failure here still closes
            // the new file and ends the task.
            if (!newFile.writeHeader()) {
                newFile.close();
                progress.dispose();
                return;
            }
            newFile.close();
            wave.audioFile.close();
        } catch (IOException exc) {
            JOptionPane.showMessageDialog(
                    CurvePoint.frame, "Cannot save the file",
                    "Error", JOptionPane.ERROR_MESSAGE);
            progress.dispose();
            return;
        }
        boolean foundTrack = false;
        // Stays 0 when the wave is not found on any track.
        int trackIndex = 0;
        for (int t = 0; t < UiDefaults.multitrackTrackCount && !foundTrack; t++) {
            for (int b = 0; b < project.trackPanels[t].waves.size() && !foundTrack; b++) {
                if (wave == project.trackPanels[t].getWave(b)) {
                    foundTrack = true;
                    trackIndex = t;
                }
            }
        }
        // exists ends the scan at the first matching block, so the question is asked at most once
        // whatever the answer.
        int dialogResult = -1;
        boolean exists = false;
        for (int b = 0; b < project.trackPanels[trackIndex].waves.size() &&
                dialogResult < 0 && !exists; b++) {
            if ((project.trackPanels[trackIndex].getWave(b).audioFile.path.
                    equals(wave.audioFile.path)) &&
                    (project.trackPanels[trackIndex].getWave(b) != wave)) {
                Object[] options = {"Yes", "No"};
                // If yes we load the new conv file in all other waves.
                int n = JOptionPane.showOptionDialog(CurvePoint.frame,
                        "Do you want to convert the remaining waves that use the same file?",
                        "Warning",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE, null, options,
                        options[1]);
                exists = true;
                if (n == 0) {
                    dialogResult = 1;
                }
            }
        }
        // Captured before the reopen so the block returns to the same place in the new file.
        double startTime = wave.getStartTime();
        double selStart = wave.getSelectionStart();
        double selLen = wave.getDuration();
        // The old path is kept so the other blocks can still be matched after the main block is
        // reopened.
        File oldFile = new File(wave.audioFile.path);
        // The undo entry records the project track and the affected blocks before any block is
        // reopened.
        ReverseUndo edit = new ReverseUndo(project);
        edit.undoList.state = project.project.getTrack(trackIndex);
        edit.undoList.addBlock(wave);
        if (dialogResult == 1) {
            for (int b = project.trackPanels[trackIndex].waves.size() - 1; b >= 0; b--) {
                if (project.trackPanels[trackIndex].getWave(b).audioFile.path.equals(oldFile.getPath())
                        && (project.trackPanels[trackIndex].getWave(b) != wave)) {
                    edit.undoList.addBlock(project.trackPanels[trackIndex].getWave(b));
                }
            }
        }
        CurvePoint.undoManager.storeUndo(new Object[]{edit},
                new StringDecoder(
                        new long[]{-2381415627553475384L, -292818181037614303L, 6621958820428335334L}).toString(), (byte) 0, null);
        // addTrackEnvelope is called with the old audio file before the reopen, and addEnvelope
        // with the new one after it; the other blocks below use the same pair.
        project.project.addTrackEnvelope(trackIndex, wave.audioFile);
        File newFile2 = new File(newFile.path);
        if (!wave.openAudioFile(newFile2, -1.0f, -1)) {
            JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot open the file",
                    "Error", JOptionPane.ERROR_MESSAGE);
            progress.dispose();
            return;
        }
        wave.setTrackName(newFile2.getName());
        wave.setStartTime(startTime);
        wave.setOffsetPosition(selStart, false);
        wave.audioFile.setSelectionLength(selLen);
        project.project.addEnvelope(wave.audioFile, trackIndex);
        wave.startRedraw();
        // The progress dialog closes before the other blocks are reopened, so a failure among them
        // shows only the error message.
        progress.dispose();
        if (dialogResult == 1) {
            // Walks the track backwards and reopens every other block on the old path, each with
            // its own start, selection start and duration.
            for (int b = project.trackPanels[trackIndex].waves.size() - 1; b >= 0; b--) {
                if (project.trackPanels[trackIndex].getWave(b) != wave) {
                    if (project.trackPanels[trackIndex].getWave(b).audioFile.path.equals(oldFile.getPath())
                            ) {
                        double start2 = project.trackPanels[trackIndex].getWave(b).getStartTime();
                        double selPos = project.trackPanels[trackIndex].getWave(b).getSelectionStart();
                        double selLen2 = project.trackPanels[trackIndex].getWave(b).getDuration();
                        project.project.addTrackEnvelope(trackIndex, project.trackPanels[trackIndex].getWave(b).audioFile);
                        if (!project.trackPanels[trackIndex].getWave(b).openAudioFile(newFile2, -1.0f, -1)) {
                            JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot open the file",
                                    "Error", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        project.trackPanels[trackIndex].getWave(b).setTrackName(newFile2.getName());
                        project.trackPanels[trackIndex].getWave(b).setStartTime(start2);
                        project.trackPanels[trackIndex].getWave(b).setOffsetPosition(selPos, false);
                        project.trackPanels[trackIndex].getWave(b).audioFile.setSelectionLength(selLen2);
                        project.project.addEnvelope(project.trackPanels[trackIndex].getWave(b).audioFile, trackIndex);
                        project.trackPanels[trackIndex].getWave(b).startRedraw();
                    }
                }
            }
        }
        project.startUpdateThread();
    }
}
