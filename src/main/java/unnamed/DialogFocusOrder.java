package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

// Tab order of the settings dialog, skipping hidden components
final class DialogFocusOrder extends ContainerOrderFocusTraversalPolicy
{
    private SettingsDialog dialog;
    
    
    DialogFocusOrder(SettingsDialog dialog)
    {
        super();
        
        this.dialog = dialog;
    }
    
    
    public final Component getDefaultComponent(Container container)
    {
        return dialog.okButton;
    }
    
    
    public final Component getLastComponent(Container container)
    {
        return dialog.sizeField;
    }
    
    
    public final Component getFirstComponent(Container container)
    {
        return dialog.okButton;
    }
    
    
    public final Component getComponentBefore(Container container, Component component)
    {
        if( component == dialog.okButton )
        {
            if( dialog.gapSpinner.isVisible() )
            {
                return dialog.gapSpinner;
            }
            else
            {
                return dialog.sizeField;
            }
        }
        else if( component == dialog.gapSpinner )
        {
            return dialog.sizeField;
        }
        else if( component == dialog.sizeField )
        {
            return dialog.tempoSpinner;
        }
        else if( component == dialog.tempoSpinner )
        {
            return dialog.frequencyField;
        }
        else if( component == dialog.frequencyField )
        {
            if( dialog.shiftBox.isVisible() )
            {
                return dialog.shiftBox;
            }
            else
            {
                return dialog.divisorBox;
            }
        }
        else if( component == dialog.shiftBox )
        {
            return dialog.divisorBox;
        }
        else if( component == dialog.divisorBox )
        {
            return dialog.countSpinner;
        }
        else if( component == dialog.countSpinner )
        {
            return dialog.cancelButton;
        }
        else if( component == dialog.cancelButton )
        {
            return dialog.okButton;
        }
        else
        {
            return dialog.okButton;
        }
    }
    
    
    public final Component getComponentAfter(Container container, Component component)
    {
        if( component == dialog.okButton )
        {
            return dialog.cancelButton;
        }
        else if( component == dialog.cancelButton )
        {
            return dialog.countSpinner;
        }
        else if( component == dialog.countSpinner )
        {
            return dialog.divisorBox;
        }
        else if( component == dialog.divisorBox )
        {
            if( dialog.shiftBox.isVisible() )
            {
                return dialog.shiftBox;
            }
            else
            {
                return dialog.frequencyField;
            }
        }
        else if( component == dialog.shiftBox )
        {
            return dialog.frequencyField;
        }
        else if( component == dialog.frequencyField )
        {
            return dialog.tempoSpinner;
        }
        else if( component == dialog.tempoSpinner )
        {
            return dialog.sizeField;
        }
        else if( component == dialog.sizeField )
        {
            if( dialog.gapSpinner.isVisible() )
            {
                return dialog.gapSpinner;
            }
            else
            {
                return dialog.okButton;
            }
        }
        else if( component == dialog.gapSpinner )
        {
            return dialog.okButton;
        }
        else
        {
            return dialog.okButton;
        }
    }
}
