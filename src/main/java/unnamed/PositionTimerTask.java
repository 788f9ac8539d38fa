/*
 * Timer callback that, while looping playback without input monitoring, shifts the player's
 * playback offset forward each time the output line's position passes the current loop span. This
 * keeps the position measured from the offset inside one loop.
 */
package unnamed;

import java.util.TimerTask;

// timer task that advances the playback offset while looping
public final class PositionTimerTask extends TimerTask
{
    private AudioEngine2 player;

    public PositionTimerTask(AudioEngine2 player)
    {
        this.player = player;
    }

    @Override
    public final void run()
    {
        if(!player.monitoring && player.looping) {
            long curPos = player.outputLine.getMicrosecondPosition();
            if(player.loopPlayback) {
                // Elapsed time since the offset in seconds is compared with the current
                // loadSamples entry; once it is passed, the offset moves by that many seconds and
                // the index advances through 0 to 15, wrapping to 0 at 16.
                if((curPos - player.playbackOffset) / 1E6 >
                    AudioEngine2.loadSamples[AudioEngine2.underrunCount]) {
                    player.playbackOffset +=
                        AudioEngine2.loadSamples[AudioEngine2.underrunCount] *
                        1E6;
                    ++AudioEngine2.underrunCount;
                    if(AudioEngine2.underrunCount >= 16) {
                        AudioEngine2.underrunCount = 0;
                    }
                }
            } else {
                // The loop span is endTime minus startTime; with start 2 and end 6, once more than
                // 4 s have elapsed the offset moves by 4,000,000 microseconds.
                if((curPos - player.playbackOffset) / 1E6 >
                    player.endTime - player.startTime) {
                    player.playbackOffset +=
                        (player.endTime - player.startTime) * 1E6;
                }
            }
        }
    }
}
