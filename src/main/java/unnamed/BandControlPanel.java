/*
 * Builds the three-band equalizer controls for the reverb dialog's effect and keeps each band's
 * text field, slider and the effect's band values in step. Typed values are checked on Enter by
 * actionPerformed and again on focus loss by focusLost. Slider moves are pushed straight into the
 * effect by stateChanged, and after each change the curve panel is repainted and the response
 * labels are rebuilt. Frequency sliders count whole hertz, while gain sliders count tenths of a
 * decibel, so every gain passing between slider and effect is scaled by 10. Undo entries go to
 * CurvePoint.undoManager; for sliders, focusGained caches the starting value in owner.mixLevel so
 * focusLost can record one entry per focus visit instead of one per change event.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Hashtable;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

// Equalization specific controls.
//
final class BandControlPanel extends JPanel implements ActionListener, FocusListener, ChangeListener {

    EqCurvePanel graph;
    EqualizationDisplay responseDisplay;
    /**
     * Index i in all four arrays is band i of the effect; the constructor fills each with three
     * entries.
     */
    JTextField[] frequencyFields;
    JSlider[] frequencySliders;
    /**
     * Gain fields hold decibels, while the matching sliders run from -200 to 200 in tenths of a
     * decibel.
     */
    JTextField[] gainFields;
    JSlider[] gainSliders;
    /**
     * Dialog whose effect holds the band values; its mixLevel and ignoreEvents fields are also
     * written by the focus handlers here.
     */
    private ReverbDialog owner;

    /**
     * Lays out a two-by-two grid with one GridBagConstraints that is reused throughout, so insets,
     * anchor and weights carry over to later cells unless reset: the curve at top left, the
     * frequency rows below it, the gain columns at top right and the response labels below them.
     */
    public BandControlPanel(ReverbDialog owner) {

        super();

        GridBagLayout gridbag2 = null;
        GridBagConstraints c2 = null;

        this.owner = owner;

        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        setLayout(gridbag);

        // Weight 1 both ways puts the curve in the column and row that take spare space; the gain
        // column keeps weightx 0 and the bottom row weighty 0.
        graph = new EqCurvePanel(owner);
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 1;
        c.insets.top = 5;
        c.insets.left = 5;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        gridbag.setConstraints(graph, c);
        add(graph);

        JPanel rowTwo = new JPanel();
        gridbag2 = new GridBagLayout();
        c2 = new GridBagConstraints();
        rowTwo.setLayout(gridbag2);
        // Three bands; every loop and handler in this class walks indexes 0 to 2, so changing the
        // band count means changing each of these 3s.
        frequencyFields = new JTextField[3];
        frequencySliders = new JSlider[3];
        gainFields = new JTextField[3];
        gainSliders = new JSlider[3];

        // One label table is shared by all three frequency sliders; keys are slider values in
        // hertz.
        Hashtable<Integer, TickLabel2> labels = new Hashtable<Integer, TickLabel2>();
        labels.put(new Integer(0), new TickLabel2(owner, "0 Hz"));
        labels.put(new Integer(5000), new TickLabel2(owner, "5 KHz"));
        labels.put(new Integer(10000), new TickLabel2(owner, "10 KHz"));
        labels.put(new Integer(15000), new TickLabel2(owner, "15 KHz"));
        labels.put(new Integer(20000), new TickLabel2(owner, "20 KHz"));

        for (int i = 0; i < 3; i++) {
            frequencyFields[i] = new JTextField(5);
            // The text starts at 60.0 to match the slider's initial value of 60 set below.
            frequencyFields[i].setText("60.0");
            frequencyFields[i].addActionListener(this);
            frequencyFields[i].addFocusListener(this);
            frequencyFields[i].setToolTipText("Enter frequency of this band");
            // With gridy left at its default, GridBagLayout puts each field in the next free row
            // of column 0 and its slider in the same row of column 1, giving one row per band;
            // insets.top stays 0 for the first row only.
            c2.gridx = 0;
            c2.weightx = 0.0;
            c2.insets.left = 5;
            if (i > 0) {
                c2.insets.top = 5;
            }
            c2.anchor = GridBagConstraints.NORTHWEST;
            c2.fill = GridBagConstraints.HORIZONTAL;
            gridbag2.setConstraints(frequencyFields[i], c2);
            rowTwo.add(frequencyFields[i]);
            // The range 20 to 20000 matches the check in the handlers, and one slider step is one
            // hertz, so the slider value equals the band frequency.
            frequencySliders[i] = new JSlider(JSlider.HORIZONTAL, 20, 20000,
                                              60);
            frequencySliders[i].setMajorTickSpacing(5000);
            frequencySliders[i].setMinorTickSpacing(1000);
            frequencySliders[i].setFont(Fonts.getSmallFont());
            frequencySliders[i].setLabelTable(labels);
            frequencySliders[i].addChangeListener(this);
            frequencySliders[i].addFocusListener(this);
            frequencySliders[i].setToolTipText(
                    "Change frequency of this band");
            c2.gridx = 1;
            c2.weightx = 1.0;
            gridbag2.setConstraints(frequencySliders[i], c2);
            rowTwo.add(frequencySliders[i]);
        }
        // Only the last slider paints ticks and labels, so the scale appears once, under the
        // bottom row.
        frequencySliders[2].setPaintTicks(true);
        frequencySliders[2].setPaintLabels(true);

        // c still carries gridx 0, weightx 1 and a left inset of 5 from the curve cell; only the
        // row and vertical settings change here.
        c.gridy = 1;
        c.weighty = 0;
        c.insets.top = 5;
        c.insets.bottom = 5;
        gridbag.setConstraints(rowTwo, c);
        add(rowTwo);

        JPanel rowThree = new JPanel();
        gridbag2 = new GridBagLayout();
        c2 = new GridBagConstraints();
        rowThree.setLayout(gridbag2);
        // Gain label keys are in tenths of a decibel: key -200 is -20 dB and key 100 is 10 dB.
        labels = new Hashtable<Integer, TickLabel2>();
        labels.put(new Integer(-200), new TickLabel2(owner, "-20 dB"));
        labels.put(new Integer(-100), new TickLabel2(owner, "-10 dB"));
        labels.put(new Integer(0), new TickLabel2(owner, "0 dB"));
        labels.put(new Integer(100), new TickLabel2(owner, "10 dB"));
        labels.put(new Integer(200), new TickLabel2(owner, "20 dB"));

        for (int i = 0; i < 3; i++) {
            gainFields[i] = new JTextField(5);
            gainFields[i].setText("0");
            gainFields[i].addActionListener(this);
            gainFields[i].addFocusListener(this);
            gainFields[i].setToolTipText("Enter gain of this band");
            // Each band takes a column, with its gain field in row 0 and its vertical slider in
            // row 1. Because c2 is reused, gridy, fill and insets.top are reset for the field on
            // every pass after the slider changed them, and the left inset of 5 set at band 1
            // stays for band 2.
            c2.gridx = i;
            c2.gridy = 0;
            c2.weightx = 1;
            c2.weighty = 0;
            c2.anchor = GridBagConstraints.NORTHWEST;
            c2.fill = GridBagConstraints.HORIZONTAL;
            c2.insets.top = 0;
            if (i > 0) {
                c2.insets.left = 5;
            }
            gridbag2.setConstraints(gainFields[i], c2);
            rowThree.add(gainFields[i]);
            // The -200 to 200 range covers the -20 to 20 dB accepted in the fields, so 3.5 dB sits
            // at slider value 35.
            gainSliders[i] = new JSlider(JSlider.VERTICAL, -200, 200, 0);
            gainSliders[i].setMajorTickSpacing(100);
            gainSliders[i].setMinorTickSpacing(20);
            gainSliders[i].setFont(Fonts.getSmallFont());
            gainSliders[i].setLabelTable(labels);
            gainSliders[i].addChangeListener(this);
            gainSliders[i].addFocusListener(this);
            gainSliders[i].setToolTipText("Change gain of this band");
            c2.gridy = 1;
            c2.weighty = 1;
            c2.fill = GridBagConstraints.VERTICAL;
            c2.insets.top = 5;
            gridbag2.setConstraints(gainSliders[i], c2);
            rowThree.add(gainSliders[i]);
        }
        // As with frequency, the scale is painted only on the last, rightmost slider.
        gainSliders[2].setPaintTicks(true);
        gainSliders[2].setPaintLabels(true);

        // The gain columns take the top right cell with weightx 0, so they keep their preferred
        // width while the curve column widens. Insets are set explicitly because c still holds the
        // values from the frequency row.
        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 0;
        c.weighty = 1;
        c.insets.left = 5;
        c.insets.top = 5;
        c.insets.right = 5;
        c.insets.bottom = 0;
        gridbag.setConstraints(rowThree, c);
        add(rowThree);

        // The response labels share the gain column, in the bottom row with weighty 0.
        responseDisplay = new EqualizationDisplay(owner);
        c.gridy = 1;
        c.weighty = 0;
        c.insets.top = 5;
        c.insets.right = 5;
        c.insets.bottom = 5;
        gridbag.setConstraints(responseDisplay, c);
        add(responseDisplay);

    }

    // Respond to action events
    @Override
    public final void actionPerformed(ActionEvent e) {
        float freq;
        float gain;

        // Finds the field that fired by identity and handles only that one; any other source falls
        // through and changes nothing.
        for (int i = 0; i < 3; i++) {
            if (e.getSource() == gainFields[i]) {
                try {
                    gain = Float.parseFloat(gainFields[i].getText());
                    // Accepts -20 to 20 dB inclusive. Out-of-range or unparsable text leaves the
                    // effect unchanged and moves focus to the slider. The field then loses focus,
                    // so focusLost is the handler that shows the error and returns focus to the
                    // field.
                    if (gain < -20 || gain > 20) {
                        gainSliders[i].grabFocus();
                        return;
                    }
                    else {
                        // Support undo
                        if (owner.effect.getBandGain(i) != gain) {
                            // The entry is stored only when the value differs, and while the
                            // effect still holds the old gain. Because the effect then holds the
                            // new value, a later focusLost on the same field sees no difference
                            // and adds no second entry.
                            Object[] objs = new Object[1];
                            objs[0] = owner.effect;
                            CurvePoint.undoManager.storeUndo(objs,
                                                   "Undo Reverb Band Gain",
                                                   CurvePoint.currentView,
                                                   owner.presetFile);
                        }
                        // Setting the slider first matters: if its value changes, stateChanged
                        // applies the truncated slider value. For example, typing 3.57 gives
                        // slider 35 and field text 3.5, and the next line then gives the effect
                        // the exact 3.57.
                        gainSliders[i].setValue((int) (gain * 10));
                        owner.effect.setBandGain(gain, i);
                        // The curve is redrawn from the new band values, and updateLabels rereads
                        // all three bands from the effect.
                        graph.revalidate();
                        graph.repaint();
                        responseDisplay.updateLabels();
                        return;
                    }
                }
                catch (NumberFormatException noe) {
                    // Unparsable text follows the same path as an out-of-range value: focus goes
                    // to the slider, and focusLost on the field reports it.
                    gainSliders[i].grabFocus();
                    return;

                }
            }
            if (e.getSource() == frequencyFields[i]) {
                try {
                    freq = Float.parseFloat(frequencyFields[i].getText());
                    // The range 20 to 20000 Hz is the slider's range; anything outside it is
                    // handled like an out-of-range gain.
                    if (freq < 20 || freq > 20000) {
                        frequencySliders[i].grabFocus();
                        return;
                    }
                    else {
                        // Support undo
                        if (owner.effect.getBandFrequency(i) != freq) {
                            Object[] objs = new Object[1];
                            objs[0] = owner.effect;
                            CurvePoint.undoManager.storeUndo(objs,
                                                   "Undo Reverb Band Frequency",
                                                   CurvePoint.currentView,
                                                   owner.presetFile);
                        }
                        // The cast drops the fraction, so 440.7 Hz puts the slider at 440. As with
                        // gain, the effect gets the exact value after any stateChanged the slider
                        // move triggers.
                        frequencySliders[i].setValue((int) freq);
                        owner.effect.setBandFrequency(freq, i);
                        graph.revalidate();
                        graph.repaint();
                        responseDisplay.updateLabels();
                        return;
                    }
                }
                catch (NumberFormatException noe) {
                    frequencySliders[i].grabFocus();
                    return;
                }
            }
        }
    }

    // We need to cache the currently selected value of the source sliders
    // for undo purposes.
    @Override
    public final void focusGained(FocusEvent e) {
        // Only sliders cache a starting value; fields compare against the effect itself when they
        // lose focus.
        for (int i = 0; i < 3; i++) {
            if (e.getSource() == frequencySliders[i]) {
                // One owner.mixLevel serves all six sliders, since only one component holds focus
                // at a time. Gain values are cached in slider tenths, not decibels.
                owner.mixLevel = frequencySliders[i].getValue();
                return;
            }
            else if (e.getSource() == gainSliders[i]) {
                owner.mixLevel = gainSliders[i].getValue();
                return;
            }
        }
    }

    @Override
    public final void focusLost(FocusEvent e) {
        float value;
        // ignoreEvents is cleared on every focus loss and set to true just before each error
        // dialog below.
        owner.ignoreEvents = false;

        for (int i = 0; i < 3; i++) {
            if (e.getSource() == gainFields[i]) {
                try {
                    value = Float.parseFloat(gainFields[i].getText());
                    // This is the same range as in actionPerformed, but here the error is
                    // reported: a modal dialog, focus back to the field, then owner.update().
                    if (value < -20 || value > 20) {
                        owner.ignoreEvents = true;
                        String message;
                        message =
                                new String(
                                "Please enter a number between -20 and 20");
                        String title;
                        title = new String("Error");
                        JOptionPane.showMessageDialog(owner,
                                message,
                                title,
                                JOptionPane.ERROR_MESSAGE);
                        gainFields[i].grabFocus();
                        owner.update();
                        return;
                    }
                    else {
                        // See if we need to support undo
                        if (owner.effect.getBandGain(i) != value) {
                            Object[] objs = new Object[1];
                            objs[0] = owner.effect;
                            CurvePoint.undoManager.storeUndo(objs,
                                                   "Undo Reverb Band Gain",
                                                   CurvePoint.currentView,
                                                   owner.presetFile);
                        }
                        // After an Enter in actionPerformed this finds the slider and effect
                        // already equal to the typed value, so only the redraw and refresh repeat.
                        gainSliders[i].setValue((int) (value * 10));
                        owner.effect.setBandGain(value, i);
                        graph.revalidate();
                        graph.repaint();
                        responseDisplay.updateLabels();
                        // Unlike actionPerformed, this path calls refresh on the effect directly.
                        owner.effect.refresh();
                        return;
                    }
                }
                catch (NumberFormatException noe) {
                    // Any text Float.parseFloat rejects, including an empty field, gets this
                    // message instead of the range message.
                    owner.ignoreEvents = true;
                    String message;
                    message = new String("Please enter a valid number");
                    String title;
                    title = new String("Error");
                    JOptionPane.showMessageDialog(this, message,
                                                  title,
                                                  JOptionPane.ERROR_MESSAGE);
                    gainFields[i].grabFocus();
                    owner.update();
                    return;
                }
            }
            else if (e.getSource() == frequencyFields[i]) {
                try {
                    value = Float.parseFloat(frequencyFields[i].getText());
                    // This uses the same 20 to 20000 Hz range as the slider.
                    if (value < 20 || value > 20000) {
                        owner.ignoreEvents = true;
                        String message;
                        message = new String(
                                "Please enter a number between 20 and 20000");
                        String title;
                        title = new String("Error");
                        JOptionPane.showMessageDialog(owner,
                                message, title,
                                JOptionPane.ERROR_MESSAGE);
                        frequencyFields[i].grabFocus();
                        owner.update();
                        return;
                    }
                    else {
                        // See if we need to support undo
                        if (owner.effect.getBandFrequency(i) != value) {
                            Object[] objs = new Object[1];
                            objs[0] = owner.effect;
                            CurvePoint.undoManager.storeUndo(objs,
                                                   "Undo Reverb Band Frequency",
                                                   CurvePoint.currentView,
                                                   owner.presetFile);
                        }
                        frequencySliders[i].setValue((int) value);
                        owner.effect.setBandFrequency(value, i);
                        graph.revalidate();
                        graph.repaint();
                        responseDisplay.updateLabels();
                        owner.effect.refresh();
                        return;
                    }
                }
                catch (NumberFormatException noe) {
                    owner.ignoreEvents = true;
                    String message;
                    message = new String("Please enter a valid number");
                    String title;
                    title = new String("Error");
                    JOptionPane.showMessageDialog(this, message, title,
                                                  JOptionPane.ERROR_MESSAGE);
                    frequencyFields[i].grabFocus();
                    owner.update();
                    return;
                }
            }
            else if (e.getSource() == frequencySliders[i]) {
                // Each drag step has already been written into the effect by stateChanged, so here
                // the effect holds the new value.
                float newVlaue = frequencySliders[i].getValue();
                // When the value differs from the one cached in focusGained, the cached value is
                // put back, the undo entry is stored while the effect holds it, and the new value
                // is set again. Example: focus gained at 60, dragged to 1000, focus lost: the
                // effect goes to 60, the entry is stored, then the effect goes back to 1000.
                if (newVlaue != owner.mixLevel) {
                    // Restore undo value
                    owner.effect.setBandFrequency(owner.mixLevel, i);
                    // Set last "undoable" value
                    Object[] objs = new Object[1];
                    objs[0] = owner.effect;
                    CurvePoint.undoManager.storeUndo(objs,
                                           "Undo Reverb Band Frequency",
                                           CurvePoint.currentView, owner.presetFile);
                    // Set what the user just entered
                    owner.effect.setBandFrequency(newVlaue, i);
                }
                return;
            }
            else if (e.getSource() == gainSliders[i]) {
                // Both the slider value and the cache are in tenths, so each is divided by 10
                // before reaching the effect. Example: slider 0 dragged to 50 restores 0.0 dB,
                // stores the entry, then sets 5.0 dB.
                float newValue = gainSliders[i].getValue();
                if (newValue != owner.mixLevel) {
                    // Reset undo value
                    owner.effect.setBandGain((float) owner.mixLevel / 10, i);
                    // Tell undo about it
                    Object[] objs = new Object[1];
                    objs[0] = owner.effect;
                    CurvePoint.undoManager.storeUndo(objs, "Undo Reverb Band Gain",
                                           CurvePoint.currentView, owner.presetFile);
                    // Set what the user just entered
                    owner.effect.setBandGain((float) newValue / 10, i);
                }
                return;
            }
        }
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        float tmp;
        // Every slider event, including each drag step and those caused by setValue in the other
        // handlers, rewrites the field and applies the value to the effect at once with no undo
        // entry; focusLost records the undo for drags.
        for (int i = 0; i < 3; i++) {
            if (e.getSource() == gainSliders[i]) {
                // A gain slider value of -125 becomes -12.5 dB and shows as "-12.5".
                tmp = ((float) gainSliders[i].getValue()) / 10;
                gainFields[i].setText(Float.toString(tmp));
                owner.effect.setBandGain(tmp, i);
                graph.revalidate();
                graph.repaint();
                responseDisplay.updateLabels();
                owner.effect.refresh();
                return;
            }
            else if (e.getSource() == frequencySliders[i]) {
                // The frequency text is the float form of a whole hertz value, so 440 shows as
                // "440.0".
                tmp = frequencySliders[i].getValue();
                frequencyFields[i].setText(Float.toString(tmp));
                owner.effect.setBandFrequency(tmp, i);
                graph.revalidate();
                graph.repaint();
                responseDisplay.updateLabels();
                owner.effect.refresh();
                return;
            }
        }
    }
}
