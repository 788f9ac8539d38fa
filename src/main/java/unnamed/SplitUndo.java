/*
 * Undo record for a stereo split. undoList carries the edit to replay, while waves and
 * trackIndexes are parallel lists naming each TrackView the split added and the track panel index
 * stored with it.
 */
package unnamed;

import java.util.Vector;

final class SplitUndo
    implements UndoRecord {
  public Vector waves;
  public Vector trackIndexes;
  public WaveMoveEdit undoList;
  private WaveEditorDialog editor;

  public SplitUndo(WaveEditorDialog editor1) {
    editor = editor1;
    waves = new Vector(0);
    trackIndexes = new Vector(0);
    undoList = new WaveMoveEdit();
  }

  @Override
  public final boolean writeTo(TempFile u) {
    return undoList.writeTo(u);
  }

  @Override
  public final boolean readFrom(TempFile u) {
    if (undoList.readFrom(u) == false) {
      return false;
    }
    // Entry i of waves pairs with entry i of trackIndexes; a null entry ends the pass and returns
    // true at once, skipping the repaint loop below.
    for (int i = 0; i < waves.size(); i++) {
      if (waves.get(i) == null) {
        return true;
      }
      TrackView trackview;
      (trackview = (TrackView) waves.get(i)).closeFiles();
      editor.trackPanels[((Integer) trackIndexes.get(i)).intValue()].host.removeWaveform(
          trackview.audioFile);
      editor.trackPanels[((Integer) trackIndexes.get(i)).intValue()].removeWave(
          trackview);
    }

    for (int j = 0; j < UiDefaults.multitrackTrackCount; j++) {
      editor.trackPanels[j].revalidate();
      editor.trackPanels[j].repaint();
    }

    return true;
  }
}
