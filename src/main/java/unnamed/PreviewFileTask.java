package unnamed;

import java.io.File;

/** A <code>PreviewFileTask</code> waits until mixing has finished and then
 * hands the current file to the exporter. */
public final class PreviewFileTask implements Runnable
{
	private WavePanel project;

	public PreviewFileTask(WavePanel project)
	{
		this.project = project;
	}

	@Override
	public final void run()
	{
		// Polls every 100 ms. An interrupt stops the wait, but the file is still opened.
		while(project.engine.mixing)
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

		File file = new File(AudioEngine2.getSelectedEnvelope().path);
		BeatSettings.singleWaveView.openFile(file,null,0.0f,0.0f,
			null,null,true,file.getName(),true,true);
	}
}
