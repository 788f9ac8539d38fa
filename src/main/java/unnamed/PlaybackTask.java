package unnamed;

// helper class for playback
public final class PlaybackTask implements Runnable
{
    private AudioEngine2 player;

    public PlaybackTask(AudioEngine2 player)
    {
        this.player = player;
    }

    @Override
    public final void run()
    {
        // Runs until playing is cleared. While paused, or while there is nothing to read, it polls
        // every 100 ms.
        while(player.playing) {
            if(player.paused) {
                try {
                    Thread.sleep(100);
                } catch(InterruptedException e) {
                    // pause operation failed and to continue to
                    // do so would result in a player which locks up
                    // so shut down playback

                    player.halt();
                    return;
                }
                continue;
            }
            // nothing to read while rewinding, skipping, not monitoring
            // or without an input line
            if(player.rewindToStart || player.skipToEnd || !player.monitoring || player.inputLine == null) {
                // sleep for a bit
                try {
                    Thread.sleep(100);
                } catch(InterruptedException e) {
                    // pause operation failed and to continue to
                    // do so would result in a player which locks up
                    // so shut down playback
                    player.halt();
                    return;
                }
            } else {
                // read a buffers worth of data from the input line into mix buffer
                AudioEngine2.mixOffset = player.inputLine.read(
                    AudioEngine2.mixBuffer.data, 0,
                    AudioEngine2.mixBuffer.length);
                // load from all open tracks & write buffer
                // if there is an error we return from the thread
                if(!player.validateTracks()) {
                    // inputOpen is cleared only when a failure happens in the main loop.
                    player.halt();
                    player.inputOpen = false;
                    return;
                }
            }
        }

        // drain what is left on the input line
        if(player.inputLine != null) {
            // Stopping the line first means available() is a fixed amount left to drain.
            player.inputLine.stop();
            int remaining = player.inputLine.available();

            // Normal buffer write
            while(remaining >= AudioEngine2.mixBuffer.length) {
                AudioEngine2.mixOffset = player.inputLine.read(
                    AudioEngine2.mixBuffer.data, 0,
                    AudioEngine2.mixBuffer.length);
                remaining -= AudioEngine2.mixOffset;
                if(AudioEngine2.mixOffset == 0) {
                    break; // nothing more to read
                }
                if(!player.validateTracks()) {
                    player.halt();
                    return;
                }
            }

            // Write some shorter buffer -- get stuff less than buffer size
            if(remaining > 0) {
                AudioEngine2.mixOffset =
                    player.inputLine.read(AudioEngine2.mixBuffer.data, 0,
                    Math.min(remaining, AudioEngine2.mixBuffer.length));
                if(!player.validateTracks()) {
                    player.halt();
                    return;
                }
            }

            player.inputLine.drain();
            player.inputLine.close();

            player.capturing = false;
        }

        // notify all tracks about stop
        for(int i = 0; i < player.tracks.length; i++) {
            player.tracks[i].release();
        }
    }
}
