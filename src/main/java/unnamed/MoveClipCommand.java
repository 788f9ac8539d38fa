/*
 * Undo record for one clip on a WaveTrackPanel; writeTo stores nothing and readFrom applies the
 * undo. With deleting set, readFrom removes clip from the panel's waves list, its children and the
 * host's waveform list, then raises the envelopes. Otherwise it restores oldTime and oldTrack and
 * places the clip again. Both paths end with revalidate and repaint.
 */
package unnamed;

import java.awt.Insets;

public final class MoveClipCommand
  implements UndoRecord
{
  public TrackView clip;
  public double oldTime;
  public double oldTrack;
  public boolean deleting;
  private WaveTrackPanel panel;
  
  public MoveClipCommand(WaveTrackPanel paramWaveTrackPanel)
  {
    panel = paramWaveTrackPanel;
  }
  
  public final boolean writeTo(TempFile paramTempFile) {
    return true;
  }
  
  public final boolean readFrom(TempFile paramTempFile)
  {
    if (deleting) {
      panel.waves.remove(clip);
      panel.remove(clip);
      panel.host.removeWaveform(clip.audioFile);
      
      // Each envelope is queried at the longest remaining wave duration; red and green points may
      // be null and are skipped.
      panel.yellowEnvelope.points.valueAt(panel.getMaxWaveDuration());
      panel.blueEnvelope.points.valueAt(panel.getMaxWaveDuration());
      if (panel.redEnvelope.points != null) {
        panel.redEnvelope.points.valueAt(panel.getMaxWaveDuration());
      }
      if (panel.greenEnvelope.points != null) {
        panel.greenEnvelope.points.valueAt(panel.getMaxWaveDuration());
      }
      
      panel.raiseEnvelopes();
    }
    else {
      clip.setOffsetPosition(oldTime, false);
      clip.audioFile.setSelectionLength(oldTrack);
      Insets insets;
      int i = (insets = panel.getInsets()).top;
      
      // Same placement as TrackLayout2: x is selection start times pixels per second, width at
      // least 2.
      clip.setBounds((int)(clip.getSelectionStart() * Settings2.wavePixelsPerSecond), i, Math.max(2, (int)(clip.getDuration() * Settings2.wavePixelsPerSecond)), Settings2.trackHeight - insets.top - insets.bottom);
      
      clip.startRedraw();
    }
    
    panel.revalidate();
    panel.repaint();
    
    return true;
  }
}
