package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class EscapeAction extends AbstractAction
{	private BufferPreferencesDialog parent;

	EscapeAction(BufferPreferencesDialog parent)
	{	this.parent = parent;
	}

	public final void actionPerformed(ActionEvent ev)
	{	parent.dispose();
	}
}
