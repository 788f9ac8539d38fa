/*
 * A wet-mix dialog that keeps a 0–100 text field and a slider in step and pushes the value divided
 * by 100 to every Playable target. Three routes apply a value: moving the slider, pressing Enter
 * in the field, and the field losing focus. The slider route also rewrites the field text. Calling
 * setValue on the slider fires stateChanged whenever the value changes, so programmatic changes
 * reach the targets as well. Escape in the focused window runs EscapeKeyAction4 through the
 * field's input map.
 */
package unnamed;

import java.util.Hashtable;

/** Controls for wet mix
 */
public final class WetMixDialog extends javax.swing.JDialog
    implements
        java.awt.event.ActionListener,
        java.awt.event.FocusListener,
        javax.swing.event.ChangeListener {

    /** The wet/dry slider */
    private javax.swing.JSlider wetSlider;
    /**
     * Holds the wet amount as a whole percentage from 0 to 100. getWetMix reads this field, not
     * the slider.
     */
    private javax.swing.JTextField wetField;

    /**
     * Every entry receives the wet mix as a fraction from 0 to 1. It must be set before any slider
     * change event is handled.
     */
    private Playable[] targets;

    public WetMixDialog(Playable[] p) {
        super(CurvePoint.frame);
        javax.swing.Action escapeAction =
            new EscapeKeyAction4(this);

        setTitle("Dry Wet Mix (Wet)");
        setDefaultCloseOperation(
            DISPOSE_ON_CLOSE
        );

        java.awt.GridBagLayout gbl =
            new java.awt.GridBagLayout();
        java.awt.GridBagConstraints gbc =
            new java.awt.GridBagConstraints();
        getContentPane().setLayout(gbl);

        wetField =
            new javax.swing.JTextField(4);
        wetField.setPreferredSize(
            new java.awt.Dimension(50, 20)
        );
        wetField.setText("0");
        wetField.addActionListener(this);
        wetField.addFocusListener(this);
        wetField.setToolTipText("Enter wet mix");
        // Binds Escape for the whole focused window to an action name, which the next statement
        // maps to escapeAction.
        wetField.getInputMap(
            javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW
        ).put(
            javax.swing.KeyStroke.getKeyStroke(
                "ESCAPE"
            ),
            "pressed ESCAPE"
        );
        wetField.getActionMap().put(
            "pressed ESCAPE",
            escapeAction
        );

        // A labeled block that only groups the field's constraints: column 0, row 0, anchored to
        // the west edge.
        setGBC: {
            // ROW 1 left
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.weightx = 0;
            gbc.weighty = 1;
            gbc.insets.left = 5;
            gbc.insets.top = 5;
            gbc.insets.bottom = 5;
            gbc.anchor =
                java.awt.GridBagConstraints.WEST;
            gbl.setConstraints(wetField, gbc);
        }

        getContentPane().add(wetField);

        // Keys are slider values and the matching labels are drawn under them, giving a label
        // every 25 units.
        Hashtable<Integer, PercentLabel> ht =
            new Hashtable<>();

        ht.put(new Integer(0), new PercentLabel(this, "0"));
        ht.put(new Integer(25), new PercentLabel(this, "25"));
        ht.put(new Integer(50), new PercentLabel(this, "50"));
        ht.put(new Integer(75), new PercentLabel(this, "75"));
        ht.put(new Integer(100), new PercentLabel(this, "100"));

        // Ranges from 0 to 100 and starts at 50.
        wetSlider =
            new javax.swing.JSlider(
                javax.swing.JSlider.HORIZONTAL,
                0, 100, 50
            );
        wetSlider.setMajorTickSpacing(25);
        wetSlider.setMinorTickSpacing(5);
        wetSlider.setPaintTicks(true);
        wetSlider.setPaintLabels(true);
        wetSlider.setFont(Fonts.getSmallFont());
        wetSlider.setLabelTable(ht);
        wetSlider.addChangeListener(this);
        wetSlider.setToolTipText("Move to change wet mix");

        // ROW 1 right
        gbc.gridx = 1;
        gbc.weightx = 1;
        gbc.fill =
            java.awt.GridBagConstraints.HORIZONTAL;
        gbc.insets.right = 5;
        gbl.setConstraints(wetSlider, gbc);
        getContentPane().add(wetSlider);

        this.targets = p;

        pack();
        wetField.grabFocus();
    }

    /**
     * Scales and truncates the fraction, so 0.257 becomes 25. If that changes the slider's value,
     * stateChanged forwards it to the targets.
     */
    public final void setWetMix(float f) {
        wetSlider.setValue(
            (int) (f * 100)
        );
        wetField.setText(
            Integer.toString(
                (int) (f * 100)
            )
        );
    }

    /**
     * Parses the field text as a percentage, so "37.5" returns 0.375. Values out of range pass
     * through unchecked, and unparseable text returns 0.
     */
    public final float getWetMix() {
        try {
            return Float.parseFloat(
                wetField.getText()
            ) / 100;
        } catch (NumberFormatException e) {
            // return default
            return 0;
        }
    }

    /**
     * Runs for every slider move, user or programmatic. It copies the value into the field and
     * sends, for example, 75 as 0.75.
     */
    public final void stateChanged(
    javax.swing.event.ChangeEvent e) {
        if (e.getSource() == wetSlider) {
            int i = wetSlider.getValue();
            wetField.setText(String.valueOf(i));

            for (int a = 0; a < targets.length; a++)
                targets[a].setWetMix((float) i / 100);
        }
    }

    /**
     * Enter in the field applies the truncated value, so "42.9" becomes 42. Bad or out-of-range
     * input moves focus to the slider, which triggers focusLost to report the error and restore
     * the text.
     */
    public final void actionPerformed(java.awt.event.ActionEvent e) {
        if (e.getSource() == wetField) {
            int i;
            try {
                i = (int) Float.parseFloat(wetField.getText());
                if (i < 0 || i > 100) {
                    wetSlider.grabFocus();
                    return;
                }
                // When the value differs, this fires stateChanged, so the targets are updated
                // there and again by the loop below.
                wetSlider.setValue(i);

                for (int a = 0; a < targets.length; a++)
                    targets[a].setWetMix((float) i / 100);
            } catch (NumberFormatException ex) {
                wetSlider.grabFocus();
            }
        }
    }

    public final void focusGained(java.awt.event.FocusEvent e) {
    }
    /**
     * Validates the same way as Enter, but shows an error dialog, restores the slider's value as
     * text and keeps focus in the field.
     */
    public final void focusLost(java.awt.event.FocusEvent e) {
        if (e.getSource() == wetField) {
            int i;
            try {
                i = (int) Float.parseFloat(wetField.getText());
                if (i < 0 || i > 100) {
                    javax.swing.JOptionPane.showMessageDialog(this,
                            "Please enter a number between 0 and 100",
                            "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
                    wetField.setText(String.valueOf(wetSlider.getValue()));
                    wetField.grabFocus();
                    return;
                }
                wetSlider.setValue(i);

                for (int a = 0; a < targets.length; a++)
                    targets[a].setWetMix((float) i / 100);
            } catch (NumberFormatException ex) {
                javax.swing.JOptionPane.showMessageDialog(this,
                        "Please enter a valid number",
                        "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
                wetField.setText(String.valueOf(wetSlider.getValue()));
                wetField.grabFocus();
            }
        }
    }
}
