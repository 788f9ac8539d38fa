/*
 * Undo record that restores a wave block: writing stores nothing, and reading re-adds the block to
 * panel trackIndex, registers its waveform with that project track and opens its file in the
 * single-wave view under the block's label.
 */
package unnamed;

import java.io.File;

public final class RestoreWaveUndoable implements UndoRecord {

    public int trackIndex;
    public TrackView wave;
    private WaveEditorDialog project;

    public RestoreWaveUndoable(WaveEditorDialog project) {
        this.project = project;
    }

    public boolean writeTo(TempFile out) {
        return true;
    }

    public boolean readFrom(TempFile in) {
        project.trackPanels[trackIndex].addWave(wave);
        project.project.getTrack(trackIndex).addWaveform(wave.audioFile);
        BeatSettings.singleWaveView.openFile(
                new File(wave.audioFile.path), null, 0, 0, null, null, false,
                wave.trackLabel.getText(), false, false);
        return true;
    }
}
