/*
 * An action that, when performed, disposes the BassChorusDialog given to its constructor, closing
 * that dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class EscapeKeyAction2 extends AbstractAction {
    private BassChorusDialog dialog;

    EscapeKeyAction2(BassChorusDialog d) {
        super();
        dialog = d;
    }

    public final void actionPerformed(ActionEvent event) {
        dialog.dispose();
    }
}
