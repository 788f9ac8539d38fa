/*
 * Timer task that, unless paused, reports milliseconds to the editor as startTime in microseconds
 * plus the position minus playbackOffset, divided by 1000; startTime 2.0, position 500000 and
 * offset 0 give 2500. It stops the editor once the project is not playing.
 */
package unnamed;

import java.util.TimerTask;

final class PlaybackTimerTask
  extends TimerTask
{

  private Editor owner;

  PlaybackTimerTask(Editor parent)
  {
    owner = parent;
  }

  @Override
  public final void run()
  {
    if (!owner.project.paused)
      owner.updateTime(
        ((long) ((owner.project.startTime * 1000000.0)
          + owner.project.getPositionMicros() - owner.project.playbackOffset))
          / 1000);
    if (!owner.project.playing)
      owner.stop();
  }

}
