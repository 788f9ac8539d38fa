package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * This class provides a generic escape keystroke event designed to close
 * a dialog
 */
final class LegacyCloseAction extends AbstractAction {
    private EqualizerDialog parent;
    
    LegacyCloseAction(EqualizerDialog dialog) {
        super();
        parent = dialog;
    }
    
    public final void actionPerformed(ActionEvent e) {
        parent.dispose();
    }
}
