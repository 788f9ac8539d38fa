/*
 * Undo record whose readFrom removes each TrackView in clips from the host and the panel and
 * closes its files; writeTo stores nothing.
 */
package unnamed;

final class RemoveClipsCommand
  implements UndoRecord
{
  public Object[] clips;
  
  public RemoveClipsCommand(WaveTrackPanel paramWaveTrackPanel)
  {
    panel = paramWaveTrackPanel;
    clips = null;
  }
  
  public final boolean writeTo(TempFile paramTempFile) {
    return true;
  }
  
  public final boolean readFrom(TempFile paramTempFile) {
    // A null array means nothing was recorded to remove.
    if (clips == null) {
      return true;
    }
    for (int i = 0; i < clips.length; i++) {
      TrackView localTrackView = (TrackView)clips[i];
      panel.host.removeWaveform(localTrackView.audioFile);
      panel.removeWave(localTrackView);
      localTrackView.closeFiles();
    }
    
    panel.revalidate();
    panel.repaint();
    return true;
  }
  
  private WaveTrackPanel panel;
}
