/*
 * Swing action that calls stepWave(false) on the main window's wave editor when it fires.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class HideGridAction extends AbstractAction
{
	private MainWindow mainWindow;

	HideGridAction(MainWindow mainWindow)
	{
		this.mainWindow = mainWindow;
	}

	@Override
	public final void actionPerformed(ActionEvent evt)
	{
		mainWindow.waveEditor.stepWave(false);
	}
}
