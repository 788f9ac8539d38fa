/*
 * Replaces container-order traversal with an explicit Tab chain built from the components the
 * owner dialog exposes. getComponentAfter and getComponentBefore walk the same cycle in opposite
 * directions: the preset bar, the tabbed pane, the controls of the selected tab, the close button,
 * the bypass box, and back to the preset combo. The middle of the chain depends on
 * tabs.getSelectedIndex(): index 0 holds the reverb fields and sliders, and any other index holds
 * the three equalizer bands. Traversal starts at the tabbed pane, and the last component also
 * depends on the tab.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

// Custom keyboard focus order for the effect dialog.
//
final class ReverbFocusOrder extends ContainerOrderFocusTraversalPolicy {

    private ReverbDialog owner;

    ReverbFocusOrder(ReverbDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final Component getDefaultComponent(Container container) {
        return owner.tabs;
    }

    @Override
    public final Component getLastComponent(Container container) {
        if (owner.tabs.getSelectedIndex() == 0) {
            return
                    owner.reverbPanel.smoothnessSlider;
        }
        else {
            return
                    owner.bypassBox;
        }
    }

    @Override
    public final Component getFirstComponent(Container container) {
        return owner.tabs;
    }

    @Override
    public final Component getComponentBefore(Container container,
                                              Component component) {
        // The preset-bar and bypass links are the same on every tab, so they are checked before
        // the tab index.
        if (component == owner.bypassBox) {
            return
                    owner.closeBar.closeButton;
        }
        else if (component == owner.presetBar.deleteButton) {
            return
                    owner.presetBar.saveButton;
        }
        else if (component == owner.presetBar.saveButton) {
            return
                    owner.presetBar.nameField;
        }
        else if (component == owner.presetBar.nameField) {
            return
                    owner.presetBar.presetCombo;
        }
        else if (component == owner.presetBar.presetCombo) {
            return
                    owner.bypassBox;
        }
        else {
            // Reverb tab, backwards from the close button: smoothness, decay, early decay, then
            // room size, each slider before its field, then the tabbed pane and the delete button.
            if (owner.tabs.getSelectedIndex() == 0) {
                if (component == owner.closeBar.closeButton) {
                    return
                            owner.reverbPanel.smoothnessSlider;
                }
                if (component == owner.reverbPanel.smoothnessSlider) {
                    return
                            owner.reverbPanel.smoothnessField;
                }
                if (component == owner.reverbPanel.smoothnessField) {
                    return
                            owner.reverbPanel.decaySlider;
                }
                if (component == owner.reverbPanel.decaySlider) {
                    return
                            owner.reverbPanel.decayField;
                }
                if (component == owner.reverbPanel.decayField) {
                    return
                            owner.reverbPanel.earlyDecaySlider;
                }
                if (component == owner.reverbPanel.earlyDecaySlider) {
                    return
                            owner.reverbPanel.earlyDecayField;
                }
                if (component == owner.reverbPanel.earlyDecayField) {
                    return
                            owner.reverbPanel.roomSizeSlider;
                }
                if (component == owner.reverbPanel.roomSizeSlider) {
                    return
                            owner.reverbPanel.roomSizeField;
                }
                if (component == owner.reverbPanel.roomSizeField) {
                    return
                            owner.tabs;
                }
                if (component == owner.tabs) {
                    return
                            owner.presetBar.deleteButton;
                }
                // Any other component steps back to roomSizeField.
                return
                        owner.reverbPanel.roomSizeField;
            }
            else {
                // Equalizer tab, backwards from the close button: gain slider 2 down to gain field
                // 0, then frequency slider 2 down to frequency field 0. Each slider steps to its
                // own field, and each field steps to the previous band's slider.
                if (component == owner.closeBar.closeButton) {
                    return
                            owner.eqPanel.gainSliders[2];
                }
                // The i > 0 guards leave field 0 of each group to the checks after the loop, which
                // link gain field 0 to frequency slider 2 and frequency field 0 to the tabbed
                // pane.
                for (int i = 0; i < 3; i++) {
                    if (component == owner.eqPanel.frequencySliders[i]) {
                        return
                                owner.eqPanel.frequencyFields[i];
                    }
                    else if (component == owner.eqPanel.frequencyFields[i] &&
                             i > 0) {
                        return
                                owner.eqPanel.frequencySliders[i - 1];
                    }
                    else if (component == owner.eqPanel.gainSliders[i]) {
                        return
                                owner.eqPanel.gainFields[i];
                    }
                    else if (component == owner.eqPanel.gainFields[i] &&
                             i > 0) {
                        return
                                owner.eqPanel.gainSliders[i - 1];
                    }
                }
                if (component == owner.eqPanel.gainFields[0]) {
                    return
                            owner.eqPanel.frequencySliders[2];
                }
                else if (component == owner.eqPanel.frequencyFields[0]) {
                    return
                            owner.tabs;
                }
                else if (component == owner.tabs) {
                    return
                            owner.presetBar.deleteButton;
                }
                // Any other component steps back to the tabbed pane.
                return owner.tabs;
            }
        }
    }

    @Override
    public final Component getComponentAfter(Container container,
                                             Component component) {
        // These fixed links are checked before the tab index: combo, name field, save button,
        // delete button; and close button, bypass box, combo.
        if (component == owner.presetBar.presetCombo) {
            return
                    owner.presetBar.nameField;
        }
        else if (component == owner.presetBar.nameField) {
            return
                    owner.presetBar.saveButton;
        }
        else if (component == owner.presetBar.saveButton) {
            return
                    owner.presetBar.deleteButton;
        }
        else if (component == owner.closeBar.closeButton) {
            return
                    owner.bypassBox;
        }
        else if (component == owner.bypassBox) {
            return
                    owner.presetBar.presetCombo;
        }
        else {
            // Reverb tab forward: delete button, tabbed pane, then room size, early decay, decay
            // and smoothness, each field before its slider, then the close button.
            if (owner.tabs.getSelectedIndex() == 0) {
                if (component == owner.presetBar.deleteButton) {
                    return
                            owner.tabs;
                }
                if (component == owner.tabs) {
                    return
                            owner.reverbPanel.roomSizeField;
                }
                if (component == owner.reverbPanel.roomSizeField) {
                    return
                            owner.reverbPanel.roomSizeSlider;
                }
                if (component == owner.reverbPanel.roomSizeSlider) {
                    return
                            owner.reverbPanel.earlyDecayField;
                }
                if (component == owner.reverbPanel.earlyDecayField) {
                    return
                            owner.reverbPanel.earlyDecaySlider;
                }
                if (component == owner.reverbPanel.earlyDecaySlider) {
                    return
                            owner.reverbPanel.decayField;
                }
                if (component == owner.reverbPanel.decayField) {
                    return
                            owner.reverbPanel.decaySlider;
                }
                if (component == owner.reverbPanel.decaySlider) {
                    return
                            owner.reverbPanel.smoothnessField;
                }
                if (component == owner.reverbPanel.smoothnessField) {
                    return
                            owner.reverbPanel.smoothnessSlider;
                }
                if (component == owner.reverbPanel.smoothnessSlider) {
                    return
                            owner.closeBar.closeButton;
                }
            }
            else {
                // Equalizer tab forward: tabbed pane, the three frequency rows top to bottom, then
                // the three gain columns left to right, field before slider, then the close
                // button. Example: frequency slider 1 leads to frequency field 2.
                if (component == owner.presetBar.deleteButton) {
                    return
                            owner.tabs;
                }
                if (component == owner.tabs) {
                    return
                            owner.eqPanel.frequencyFields[0];
                }
                // The i < 2 guards leave slider 2 of each group to the checks after the loop,
                // which link frequency slider 2 to gain field 0 and gain slider 2 to the close
                // button.
                for (int i = 0; i < 3; i++) {
                    if (component == owner.eqPanel.gainFields[i]) {
                        return
                                owner.eqPanel.gainSliders[i];
                    }
                    else if (component == owner.eqPanel.gainSliders[i] &&
                             i < 2) {
                        return
                                owner.eqPanel.gainFields[i + 1];
                    }
                    else if (component == owner.eqPanel.frequencyFields[i]) {
                        return
                                owner.eqPanel.frequencySliders[i];
                    }
                    else if (component == owner.eqPanel.frequencySliders[i] &&
                             i < 2) {
                        return
                                owner.eqPanel.frequencyFields[i + 1];
                    }
                }
                if (component == owner.eqPanel.gainSliders[2]) {
                    return
                            owner.closeBar.closeButton;
                }
                else if (component == owner.eqPanel.frequencySliders[2]) {
                    return
                            owner.eqPanel.gainFields[0];
                }
            }
            return
                    owner.eqPanel.gainFields[0];
        }
    }
}
