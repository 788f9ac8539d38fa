/*
 * Runs one audio conversion on a worker call and then closes the waiting UI. If
 * BeatSettings.convertAudio returns false, an error message is shown first. Either way it disposes
 * the wait dialog, calls panel.accept(true) and disposes the parent dialog. Only then does it
 * clear running and record succeeded, so all public fields must be set before run is called.
 */
package unnamed;

import java.io.File;

import javax.sound.sampled.AudioFormat;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public final class ConvertTask2 implements Runnable
{
	@Override
	public final void run()
	{
		if (!BeatSettings.convertAudio(inputFile, outputFile, format))
		{
			JOptionPane.showMessageDialog
				(parentDialog, 
				"Detected errors when attempting to convert the file", 
				"Error", JOptionPane.ERROR_MESSAGE);
			waitDialog.dispose();
			panel.accept(true);
			parentDialog.dispose();
			running   = false;
			succeeded = false;
			return;
		}
		waitDialog.dispose();
		panel.accept(true);
		parentDialog.dispose();		
		running   = false;
		succeeded = true;
		return;
	}
	public boolean running = false;
	public boolean succeeded = false;
	public File inputFile;
	public File outputFile;
	public JDialog parentDialog;
	public BooleanCallback panel;
	public ProgressDialog waitDialog;
	public AudioFormat format;	
}
