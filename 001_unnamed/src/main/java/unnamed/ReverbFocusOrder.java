package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

// Custom keyboard focus order for the effect dialog.
//
final class ReverbFocusOrder extends ContainerOrderFocusTraversalPolicy {

    private ReverbDialog owner;

    private ReverbFocusOrder(ReverbDialog owner) {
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
                    owner.reverbPanel.control8;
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
        if (component == owner.bypassBox) {
            return
                    owner.closeBar.closeButton;
        }
        else if (component == owner.presetBar.fourth) {
            return
                    owner.presetBar.third;
        }
        else if (component == owner.presetBar.third) {
            return
                    owner.presetBar.second;
        }
        else if (component == owner.presetBar.second) {
            return
                    owner.presetBar.first;
        }
        else if (component == owner.presetBar.first) {
            return
                    owner.bypassBox;
        }
        else {
            if (owner.tabs.getSelectedIndex() == 0) {
                if (component == owner.closeBar.closeButton) {
                    return
                            owner.reverbPanel.control8;
                }
                if (component == owner.reverbPanel.control8) {
                    return
                            owner.reverbPanel.control7;
                }
                if (component == owner.reverbPanel.control7) {
                    return
                            owner.reverbPanel.control6;
                }
                if (component == owner.reverbPanel.control6) {
                    return
                            owner.reverbPanel.control5;
                }
                if (component == owner.reverbPanel.control5) {
                    return
                            owner.reverbPanel.control4;
                }
                if (component == owner.reverbPanel.control4) {
                    return
                            owner.reverbPanel.control3;
                }
                if (component == owner.reverbPanel.control3) {
                    return
                            owner.reverbPanel.control2;
                }
                if (component == owner.reverbPanel.control2) {
                    return
                            owner.reverbPanel.control1;
                }
                if (component == owner.reverbPanel.control1) {
                    return
                            owner.tabs;
                }
                if (component == owner.tabs) {
                    return
                            owner.presetBar.fourth;
                }
                return
                        owner.reverbPanel.control1;
            }
            else {
                if (component == owner.closeBar.closeButton) {
                    return
                            owner.eqPanel.gainSliders[2];
                }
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
                            owner.presetBar.fourth;
                }
                return owner.tabs;
            }
        }
    }

    @Override
    public final Component getComponentAfter(Container container,
                                             Component component) {
        if (component == owner.presetBar.first) {
            return
                    owner.presetBar.second;
        }
        else if (component == owner.presetBar.second) {
            return
                    owner.presetBar.third;
        }
        else if (component == owner.presetBar.third) {
            return
                    owner.presetBar.fourth;
        }
        else if (component == owner.closeBar.closeButton) {
            return
                    owner.bypassBox;
        }
        else if (component == owner.bypassBox) {
            return
                    owner.presetBar.first;
        }
        else {
            if (owner.tabs.getSelectedIndex() == 0) {
                if (component == owner.presetBar.fourth) {
                    return
                            owner.tabs;
                }
                if (component == owner.tabs) {
                    return
                            owner.reverbPanel.control1;
                }
                if (component == owner.reverbPanel.control1) {
                    return
                            owner.reverbPanel.control2;
                }
                if (component == owner.reverbPanel.control2) {
                    return
                            owner.reverbPanel.control3;
                }
                if (component == owner.reverbPanel.control3) {
                    return
                            owner.reverbPanel.control4;
                }
                if (component == owner.reverbPanel.control4) {
                    return
                            owner.reverbPanel.control5;
                }
                if (component == owner.reverbPanel.control5) {
                    return
                            owner.reverbPanel.control6;
                }
                if (component == owner.reverbPanel.control6) {
                    return
                            owner.reverbPanel.control7;
                }
                if (component == owner.reverbPanel.control7) {
                    return
                            owner.reverbPanel.control8;
                }
                if (component == owner.reverbPanel.control8) {
                    return
                            owner.closeBar.closeButton;
                }
            }
            else {
                if (component == owner.presetBar.fourth) {
                    return
                            owner.tabs;
                }
                if (component == owner.tabs) {
                    return
                            owner.eqPanel.frequencyFields[0];
                }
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
