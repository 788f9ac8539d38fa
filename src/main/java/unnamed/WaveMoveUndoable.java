/*
 * Undo record for moving a wave block. It saves the start time and the source and destination
 * track indices. Reading them back places the block at that time and, when the tracks differ,
 * moves it from the destination track back to the source track, where it takes that track's
 * playing, muted and recording states. Every track panel is then repainted.
 */
package unnamed;

import java.io.IOException;

public final class WaveMoveUndoable implements UndoRecord {

    public double offset;
    public int dstTrack;
    public TrackView wave;
    public int srcTrack;
    private WaveEditorDialog project;

    public WaveMoveUndoable(WaveEditorDialog project) {
        this.project = project;
    }

    public boolean writeTo(TempFile tmp) {
        try {
            tmp.writeDouble(offset);
            tmp.writeInt(srcTrack);
            tmp.writeInt(dstTrack);
        } catch (IOException exc) {
            return false;
        }
        return true;
    }

    /**
     * Reads in the order writeTo writes, a double and then two ints; a read failure returns false
     * before the block is touched.
     */
    public boolean readFrom(TempFile tmp) {
        try {
            offset = tmp.readDouble();
            srcTrack = tmp.readInt();
            dstTrack = tmp.readInt();
        } catch (IOException exc) {
            return false;
        }
        wave.setStartTime(offset);
        if (srcTrack != dstTrack) {
            project.trackPanels[srcTrack].addWave(wave);
            project.trackPanels[dstTrack].removeWave(wave);
            project.trackContainer.moveToFront(project.playhead);
            wave.setPlaying(project.trackPanels[srcTrack].isHostArmed());
            wave.setMuted(project.trackPanels[srcTrack].host.ready);
            wave.setRecording(project.trackPanels[srcTrack].host.paused);
            project.trackPanels[srcTrack].host.addWaveform(wave.audioFile);
            project.trackPanels[dstTrack].host.removeWaveform(wave.audioFile);
        }
        for (int t = 0; t < UiDefaults.multitrackTrackCount; t++) {
            project.trackPanels[t].revalidate();
            project.trackPanels[t].repaint();
        }
        return true;
    }
}
