/*
 * Timer task that reports the sequencer position to the media panel in milliseconds, signals a
 * stop, and holds playback to the end time. When looping, passing endTime jumps back to
 * player.position seconds; otherwise play stops within 0.001 s of endTime, or steps back 300000
 * microseconds while holdPlayback is set.
 */
package unnamed;

import java.util.TimerTask;

final class PlaybackProgressTask
  extends TimerTask
{

  private MediaPanel owner;

  PlaybackProgressTask(MediaPanel parent)
  {
    owner = parent;
  }

  @Override
  public final void run()
  {
    if (owner.player.sequencer == null)
    {
      return;
    }
    if (!owner.player.paused)
    {
      owner.updatePosition(
        (owner.player.sequencer == null ? 0 :
         owner.player.sequencer.getMicrosecondPosition() / 1000));
    }
    if (!owner.player.playing)
      owner.onPlaybackStopped();
    if (owner.player.looping)
    {
      if (owner.player.sequencer.getMicrosecondPosition() / 1000000.0 >
          owner.player.endTime)
      {
        // Seconds become microseconds here: a loop start of 0.25 s seeks to 250000.
        owner.player.sequencer.setMicrosecondPosition(
          (long) (owner.player.position * 1000000.0));
        return;
      }
    }
    else if (owner.player.sequencer.getMicrosecondPosition() / 1000000.0 >=
             owner.player.endTime - 0.001)
      owner.player.stopPlayback();
    else if (owner.player.holdPlayback)
      owner.player.sequencer.setMicrosecondPosition(
        owner.player.sequencer.getMicrosecondPosition() -
        300000);
  }

}
