package unnamed;

import java.util.TimerTask;

// timer task that advances the playback offset while looping
public final class PositionTimerTask extends TimerTask
{
    private AudioEngine player;

    public PositionTimerTask(AudioEngine player)
    {
        this.player = player;
    }

    @Override
    public final void run()
    {
        if(!player.monitoring && player.looping) {
            long curPos = player.outputLine.getMicrosecondPosition();
            if(player.loopPlayback) {
                if((curPos - player.playbackOffset) / 1E6 >
                    AudioEngine.loadSamples[AudioEngine.underrunCount] - player.startTime) {
                    player.playbackOffset +=
                        AudioEngine.loadSamples[AudioEngine.underrunCount] *
                        1E6;
                    ++AudioEngine.underrunCount;
                    if(AudioEngine.underrunCount >= 16) {
                        AudioEngine.underrunCount = 0;
                    }
                }
            } else {
                if((curPos - player.playbackOffset) / 1E6 >
                    player.endTime - player.startTime) {
                    player.playbackOffset +=
                        (player.endTime - player.startTime) * 1E6;
                }
            }
        }
    }
}
