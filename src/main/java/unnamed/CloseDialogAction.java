package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Closes the given AboutDialog by disposing it; dlg must not be null.
 */
final class CloseDialogAction extends AbstractAction
{
    private AboutDialog dialog;


    CloseDialogAction(AboutDialog dlg)
    {
        super();
        this.dialog = dlg;
    }


    @Override
    public final void actionPerformed(ActionEvent e)
    {
    	this.dialog.dispose(); // we will be invoked if ESC is pressed by the user
    }
}
