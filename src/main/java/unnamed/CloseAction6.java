package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * This class provides a generic escape keystroke event designed to close
 * a dialog
 */
final class CloseAction6 extends AbstractAction {
    private NotchFilterDialog parent;
    
    CloseAction6(NotchFilterDialog dialog) {
        super();
        parent = dialog;
    }
    
    public final void actionPerformed(ActionEvent e) {
        parent.dispose();
    }
}
