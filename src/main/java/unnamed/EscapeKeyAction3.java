/*
 * Action bound to Escape that disposes the given EffectChannelDialog, closing it like Cancel
 * without applying changes.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class EscapeKeyAction3 extends AbstractAction
{
    private EffectChannelDialog cd;
    
    EscapeKeyAction3(EffectChannelDialog cd)
    {
        super();
        this.cd = cd;
    }
    
    @Override
    public final void actionPerformed(ActionEvent actionEvent)
    {
        this.cd.dispose();
    }
}
