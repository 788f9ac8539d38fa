/*
 * Swing action that calls stepWave(true) on the main window's wave editor when it fires.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ShowGridAction extends AbstractAction
{
	private MainWindow mainWindow;

	ShowGridAction(MainWindow mainWindow)
	{
		this.mainWindow = mainWindow;
	}

	@Override
	public final void actionPerformed(ActionEvent evt)
	{
		mainWindow.waveEditor.stepWave(true);
	}
}
