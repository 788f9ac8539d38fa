/*
 * Waits for a background conversion to finish and, if it succeeded, points a wave block at the
 * converted output file while keeping its start time, selection start and duration. When other
 * blocks on the same track share the block's path, the user is asked whether they should switch as
 * well. All affected blocks go into one undo entry, which is stored before any file is reopened.
 * Each reopened block is removed from the registry track before the reopen and added back after
 * it, and the update thread starts at the end. Set pending, wave and waveRegistry before run.
 */
package unnamed;

import java.io.File;

import javax.swing.JOptionPane;

public final class ReopenWaveTask implements Runnable {

    /**
     * Conversion to wait for; its running and succeeded flags gate the work, its output file is
     * opened, and its input path matches the other blocks.
     */
    public ConvertTask2 pending;
    public TrackView wave;
    /**
     * Track that the undo edit records as its state and whose waveform list is updated around each
     * reopen.
     */
    public Track2 waveRegistry;
    private WaveEditorDialog project;

    public ReopenWaveTask(WaveEditorDialog project) {
        this.project = project;
    }

    public void run() {
        try {
            // Polls every 500 ms; an interrupt abandons the reopen without touching any block.
            while (pending.running) {
                Thread.sleep(500);
            }
        } catch (InterruptedException e) {
            return;
        }
        if (!pending.succeeded) return; // Conversion failed
        File newFile = new File(pending.outputFile.getPath());
        boolean foundTrack = false;
        // Stays 0 when the wave is not found on any track, so the lookups below then use the first
        // track.
        int trackIndex = 0;
        for (int t = 0; t < UiDefaults.multitrackTrackCount && !foundTrack; t++) {
            for (int b = 0; b < project.trackPanels[t].waves.size() && !foundTrack; b++) {
                if (project.trackPanels[t].getWave(b) == wave) {
                    trackIndex = t;
                    foundTrack = true;
                }
            }
        }
        // -1 means no answer yet or No, and 1 means Yes. A No keeps it at -1, so the question is
        // asked again for each further block sharing the path; the first Yes ends the loop.
        int dialogResult = -1;
        for (int b = 0; b < project.trackPanels[trackIndex].waves.size() && dialogResult < 0; b++) {
            if ((project.trackPanels[trackIndex].getWave(b) != wave) &&
                    (dialogResult < 0)) {
                if (project.trackPanels[trackIndex].getWave(b).
                        audioFile.path.equals(wave.audioFile.path)) {
                    Object[] options = {"Yes", "No"};
                    // If yes we load the new conv file in all other waves.
                    int n = JOptionPane.showOptionDialog(CurvePoint.frame,
                            "Do you want to convert the remaining wave blocks using the same file?",
                            "Convert",
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE, null, options,
                            options[1]);
                    if (n == 0) {
                        dialogResult = 1;
                    }
                }
            }
        }
        // The entry lists the block and, on Yes, every other block with the same path. It is
        // stored before any file is closed or reopened.
        WaveMoveEdit edit = new WaveMoveEdit();
        edit.state = waveRegistry;
        edit.addBlock(wave);
        if (dialogResult == 1) {
            for (int b = 0; b < project.trackPanels[trackIndex].waves.size(); b++) {
                if ((project.trackPanels[trackIndex].getWave(b) != wave) &&
                        (project.trackPanels[trackIndex].getWave(b).
                                audioFile.path.equals(wave.audioFile.path))) {
                    edit.addBlock(project.trackPanels[trackIndex].getWave(b));
                }
            }
        }
        CurvePoint.undoManager.storeUndo(new Object[]{edit},
                "Undo Convert Wave", (byte) 0, null);
        // The old waveform leaves the registry before the reopen, and the new one is added only
        // after the positions are restored.
        waveRegistry.removeWaveform(wave.audioFile);
        // Captured before closeFiles so the reopened block can be placed where it was.
        double startTime = wave.getStartTime();
        double selStart = wave.getSelectionStart();
        double selLen = wave.getDuration();
        wave.closeFiles();
        // On failure the task shows an error and returns without starting the update thread.
        if (!wave.openAudioFile(newFile, -1.0f, -1)) {
            JOptionPane.showMessageDialog(CurvePoint.frame,
                    "Error when opening wave", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        wave.setStartTime(startTime);
        wave.setOffsetPosition(selStart, false);
        wave.audioFile.setSelectionLength(selLen);
        waveRegistry.addWaveform(wave.audioFile);
        wave.setTrackName(newFile.getName());
        wave.startRedraw();
        if (dialogResult == 1) {
            // Walks the track backwards, matching blocks against the conversion's input path
            // rather than against the wave's path as it stands after the reopen above.
            for (int b = project.trackPanels[trackIndex].waves.size() - 1; b >= 0; b--) {
                if ((project.trackPanels[trackIndex].getWave(b) != wave) &&
                        (project.trackPanels[trackIndex].getWave(b).
                                audioFile.path.equals(pending.inputFile.getPath()))) {
                    // Reopen the file!
                    waveRegistry.removeWaveform(project.trackPanels[trackIndex].getWave(b).audioFile);
                    startTime = project.trackPanels[trackIndex].getWave(b).getStartTime();
                    selStart = project.trackPanels[trackIndex].getWave(b).getSelectionStart();
                    selLen = project.trackPanels[trackIndex].getWave(b).getDuration();
                    project.trackPanels[trackIndex].getWave(b).closeFiles();
                    if (!project.trackPanels[trackIndex].getWave(b).
                            openAudioFile(newFile, -1, -1)) {
                        JOptionPane.showMessageDialog(CurvePoint.frame,
                                "Error when opening wave", "Error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    project.trackPanels[trackIndex].getWave(b).setStartTime(startTime);
                    project.trackPanels[trackIndex].getWave(b)
                            .setOffsetPosition(selStart, false);
                    project.trackPanels[trackIndex].getWave(b)
                            .audioFile.setSelectionLength(selLen);
                    waveRegistry.addWaveform(project.trackPanels[trackIndex]
                            .getWave(b).audioFile);
                    project.trackPanels[trackIndex].getWave(b).setTrackName(newFile.getName());
                    project.trackPanels[trackIndex].getWave(b).startRedraw();
                }
            }
        }
        project.startUpdateThread();
    }
}
