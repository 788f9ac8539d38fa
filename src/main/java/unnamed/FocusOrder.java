/*
 * Gives MixerSelectDialog a fixed keyboard focus cycle: okButton, cancelButton, deviceList, the
 * three option buttons in order, optionCheckBox, then back to okButton. getComponentAfter walks
 * that cycle forward and getComponentBefore walks it backward, both by comparing identity against
 * the dialog's fields. Any component outside the cycle sends focus to okButton, which is also the
 * first and default component, while optionCheckBox is the last.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

final class FocusOrder extends ContainerOrderFocusTraversalPolicy
{
    FocusOrder(MixerSelectDialog dialog)
    {
        owner = dialog;
    }

    public final Component getDefaultComponent(Container c)
    {
        return owner.okButton;
    }

    public final Component getLastComponent(Container c)
    {
        return owner.optionCheckBox;
    }

    public final Component getFirstComponent(Container c)
    {
        return owner.okButton;
    }

    /**
     * This is the exact reverse of getComponentAfter, so each pair of neighbours agrees in both
     * directions; the container argument is not consulted.
     */
    public final Component getComponentBefore(Container c, Component comp)
    {
        if(comp == owner.okButton) 
        {
            return owner.optionCheckBox;
        } else
        if(comp == owner.optionCheckBox) 
        {
            return owner.thirdOptionButton;
        } else
        if(comp == owner.thirdOptionButton) 
        {
            return owner.secondOptionButton;
        } else
        if(comp == owner.secondOptionButton) 
        {
            return owner.firstOptionButton;
        } else
        if(comp == owner.firstOptionButton) 
        {
            return owner.deviceList;
        } else
        if(comp == owner.deviceList) 
        {
            return owner.cancelButton;
        } else
        if(comp == owner.cancelButton) 
        {
            return owner.okButton;
        } else
        {
            return owner.okButton;
        }
    }

    public final Component getComponentAfter(Container c, Component comp)
    {
        if(comp == owner.okButton) 
        {
            return owner.cancelButton;
        } else
        if(comp == owner.cancelButton) 
        {
            return owner.deviceList;
        } else
        if(comp == owner.deviceList) 
        {
            return owner.firstOptionButton;
        } else
        if(comp == owner.firstOptionButton) 
        {
            return owner.secondOptionButton;
        } else
        if(comp == owner.secondOptionButton) 
        {
            return owner.thirdOptionButton;
        } else
        if(comp == owner.thirdOptionButton) 
        {
            return owner.optionCheckBox;
        } else
        if(comp == owner.optionCheckBox) 
        {
            return owner.okButton;
        } else
        {
            return owner.okButton;
        }
    }

    /**
     * Each focus query reads the dialog's component fields at that moment, so replacing one of
     * them changes the cycle without touching this policy.
     */
    private MixerSelectDialog owner;

    /**
     * The byte argument is ignored, so this constructor behaves exactly like the one-argument
     * form.
     */
    FocusOrder(MixerSelectDialog dialog, byte marker)
    {
        this(dialog);
    }
}
