/*
 * Timer task that keeps the main window's playback position in step with the engine.
 */
package unnamed;

import java.util.TimerTask;

final class RefreshTimerTask extends TimerTask
{
	private MainWindow mainWindow;

	RefreshTimerTask(MainWindow mainWindow)
	{
		this.mainWindow = mainWindow;
	}

	@Override
	public final void run()
	{
		if(!mainWindow.engine.paused)
		{
			// Unless paused, it seeks to (startTime·1E06 + getPositionMicros −
			// playbackOffset)/1000, never below 0; for example, 2, 500000 and 0 give 2500.
			mainWindow.seekTo((long)Math.max(0.0,
				(mainWindow.engine.startTime * 1E06
				+ mainWindow.engine.getPositionMicros()
				- mainWindow.engine.playbackOffset) / 1000.0));
		}
		if(!mainWindow.engine.playing)
			mainWindow.refreshTransport();
	}
}
