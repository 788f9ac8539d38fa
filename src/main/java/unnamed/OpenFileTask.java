package unnamed;

import java.io.File;

/** An <code>OpenFileTask</code> waits until mixing has finished and then
 * hands the current file to the exporter. */
public final class OpenFileTask implements Runnable
{
	private MainWindow mainWindow;

	public OpenFileTask(MainWindow mainWindow)
	{
		this.mainWindow = mainWindow;
	}

	@Override
	public final void run()
	{
		// Polls every 100 ms; an interrupt ends the wait early, and the file is opened anyway.
		while(mainWindow.engine.mixing)
		{
			try
			{
				Thread.sleep(100);
			}
			catch(InterruptedException ie)
			{
				break;
			}
		}
		// Reads the current file only after mixing has stopped or the wait was interrupted.
		File file = new File(AudioEngine2.currentFile().path);
		BeatSettings.singleWaveView.openFile(file,null,0.0f,0.0f,null,null,false,
			file.getName(),true,true);
	}
}
