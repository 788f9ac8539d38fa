/*
 * Swing action that calls stepCursor(false) on the main window's wave editor when it fires.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class DisableSelectionAction extends AbstractAction
{
	private MainWindow mainWindow;

	DisableSelectionAction(MainWindow mainWindow)
	{
		this.mainWindow = mainWindow;
	}

	@Override
	public final void actionPerformed(ActionEvent evt)
	{
		mainWindow.waveEditor.stepCursor(false);
	}
}
