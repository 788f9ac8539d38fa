/*
 * Imposes a fixed focus ring on a StretchDialog's controls, ignoring container order and the
 * container argument. Forward traversal goes OK button, cancel button, precision box, stretch
 * field, ratio slider, then back to OK. Backward traversal walks the same ring in reverse. Each
 * lookup compares the given component by identity against the dialog's fields.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

final class FocusOrder3 extends ContainerOrderFocusTraversalPolicy {
    /**
     * Dialog that supplies every answer, assigned once by the private constructor.
     */
    private StretchDialog components;

    @Override
    public final Component getDefaultComponent(Container container) {
        return components.okButton;
    }

    @Override
    public final Component getLastComponent(Container container) {
        return components.ratioSlider;
    }

    @Override
    public final Component getFirstComponent(Container container) {
        return components.okButton;
    }

    @Override
    public final Component getComponentBefore(Container container, Component component) {
        if (component == components.okButton) {
            return components.ratioSlider;
        }
        if (component == components.ratioSlider) {
            return components.stretchField;
        }
        if (component == components.stretchField) {
            return components.precisionBox;
        }
        if (component == components.precisionBox) {
            return components.cancelButton;
        }
        if (component == components.cancelButton) {
            return components.okButton;
        }
        // A component outside the ring, null included, sends focus to the OK button so a stray
        // focus owner rejoins the ring.
        return components.okButton;
    }

    @Override
    public final Component getComponentAfter(Container container, Component component) {
        if (component == components.okButton) {
            return components.cancelButton;
        }
        if (component == components.cancelButton) {
            return components.precisionBox;
        }
        if (component == components.precisionBox) {
            return components.stretchField;
        }
        if (component == components.stretchField) {
            return components.ratioSlider;
        }
        if (component == components.ratioSlider) {
            return components.okButton;
        }
        // Same fallback as backward traversal: an unknown component resumes at OK.
        return components.okButton;
    }

    private FocusOrder3(StretchDialog stretchdialog) {
        components = stretchdialog;
    }

    /**
     * The byte argument is ignored and construction goes through the private constructor.
     */
    FocusOrder3(StretchDialog stretchdialog, byte byte0) {
        this(stretchdialog);
    }
}
