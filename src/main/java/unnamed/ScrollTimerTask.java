/*
 * Timer task that moves the main window along with the engine's playback and refreshes the
 * transport whenever nothing is playing.
 */
package unnamed;

import java.util.TimerTask;

final class ScrollTimerTask extends TimerTask
{
	private MainWindow project;

	ScrollTimerTask(MainWindow project)
	{
		this.project = project;
	}

	@Override
	public final void run()
	{
		if(!project.engine.paused)
		{
			// The target in ms is (startTime·1E06 + getPositionMicros − playbackOffset)/1000,
			// clamped at 0.
			project.seekTo((long)Math.max(0.0,
				(project.engine.startTime * 1E06
				+ project.engine.getPositionMicros()
				- project.engine.playbackOffset) / 1000.0));
		}
		if(!project.engine.playing)
			project.refreshTransport();
	}
}
