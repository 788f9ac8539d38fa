/*
 * Swing action that calls stepCursor(true) on the main window's wave editor when it fires.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class EnableSelectionAction extends AbstractAction
{
	private MainWindow mainWindow;

	EnableSelectionAction(MainWindow mainWindow)
	{
		this.mainWindow = mainWindow;
	}

	@Override
	public final void actionPerformed(ActionEvent evt)
	{
		mainWindow.waveEditor.stepCursor(true);
	}
}
