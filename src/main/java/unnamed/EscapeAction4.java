/*
 * An action that, when performed, disposes the NoiseGateDialog given to its constructor, closing
 * that dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class EscapeAction4 extends AbstractAction {
    private NoiseGateDialog dialog;

    EscapeAction4(NoiseGateDialog d) {
        super();
        dialog = d;
    }

    public final void actionPerformed(ActionEvent event) {
        dialog.dispose();
    }
}
