/*
 * Builds a delay settings form: a title, a nested panel with side-by-side columns for delay in
 * milliseconds and decay in percent, and an Invert check box below. Each column stacks a caption,
 * a text field and a vertical slider whose major ticks carry labels. The outer grid gives the
 * nested panel all spare height, and inside it the sliders take that height. Three methods
 * register listeners on the components; nothing in this class copies slider values into the text
 * fields or back, so keeping them in step is left to those listeners.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeListener;

public final class DelaySettingsPanel extends JPanel
{
    JTextField delayField, decayField;
    JSlider delaySlider, decaySlider;
    JCheckBox invertCheckBox;
    
    public DelaySettingsPanel(String name)
    {
        super();
        
        JPanel panel;
        JLabel label1, label2;

        GridBagLayout gridbag1 = new GridBagLayout();
        GridBagConstraints c1 = new GridBagConstraints();
        setLayout(gridbag1);

        label1 = new JLabel(name);
        label1.setFont(Fonts.getSansSerifFont());
        c1.gridx = 0;
        c1.gridy = 0;
        c1.insets.left = 5;
        c1.insets.top = 5;
        c1.anchor = GridBagConstraints.NORTHWEST;
        // The left and top insets of 5 and the NORTHWEST anchor carry over to the nested panel and
        // the check box, which reuse c1.
        c1.fill = GridBagConstraints.HORIZONTAL;
        gridbag1.setConstraints(label1, c1);
        add(label1);

        panel = new JPanel();

        GridBagLayout gridbag2 = new GridBagLayout();
        GridBagConstraints c2 = new GridBagConstraints();
        panel.setLayout(gridbag2);

        label1 = new JLabel("Delay (ms): ");
        label1.setFont(Fonts.getSansSerifFont());
        c2.gridx = 0;
        c2.gridy = 0;
        // weightx 1.0 stays on both columns, so extra width is split evenly between delay and
        // decay.
        c2.weightx = 1.0;
        c2.weighty = 0.0;
        c2.anchor = GridBagConstraints.NORTHWEST;
        c2.fill = GridBagConstraints.HORIZONTAL;
        gridbag2.setConstraints(label1, c2);
        panel.add(label1);

        this.delayField = new JTextField(4);
        this.delayField.setToolTipText("Enter amount of delay");
        c2.gridx = 0;
        c2.gridy = 1;
        c2.insets.top = 5;
        gridbag2.setConstraints(this.delayField, c2);
        panel.add(this.delayField);

        // Keys are slider values, each mapped to the label drawn at that value; they match the
        // major spacing of 200, so labels sit on the major ticks from 0 to 1000.
        Hashtable table1 = new Hashtable();
        table1.put(new Integer(0), new SliderTickLabel(this, "0"));
        table1.put(new Integer(200), new SliderTickLabel(this, "200"));
        table1.put(new Integer(400), new SliderTickLabel(this, "400"));
        table1.put(new Integer(600), new SliderTickLabel(this, "600"));
        table1.put(new Integer(800), new SliderTickLabel(this, "800"));
        table1.put(new Integer(1000), new SliderTickLabel(this, "1000"));

        // Vertical, range 0 to 1000, starting at 0; minor ticks every 50 give 21 tick marks in
        // all, six of them labelled.
        this.delaySlider = new JSlider(SwingConstants.VERTICAL, 0, 1000, 0);
        this.delaySlider.setMajorTickSpacing(200);
        this.delaySlider.setMinorTickSpacing(50);
        this.delaySlider.setPaintTicks(true);
        this.delaySlider.setPaintLabels(true);
        this.delaySlider.setPreferredSize(new Dimension(50, 150));
        this.delaySlider.setFont(Fonts.getSmallFont());
        this.delaySlider.setLabelTable(table1);
        this.delaySlider.setToolTipText("Change amount of delay");
        c2.gridx = 0;
        c2.gridy = 2;
        // Vertical fill with weighty 1.0 lets the slider grow to the panel's height beyond its
        // preferred 50 by 150.
        c2.fill = GridBagConstraints.VERTICAL;
        c2.weighty = 1.0;
        gridbag2.setConstraints(this.delaySlider, c2);
        panel.add(this.delaySlider);

        label2 = new JLabel("Decay (%): ");
        label2.setFont(Fonts.getSansSerifFont());
        c2.gridx = 1;
        c2.gridy = 0;
        // Weight and fill are reset so the decay caption and field do not stretch vertically; the
        // left inset of 5 separates the columns and stays for all of column 1.
        c2.weighty = 0.0;
        c2.fill = GridBagConstraints.HORIZONTAL;
        c2.insets.top = 0;
        c2.insets.left = 5;
        gridbag2.setConstraints(label2, c2);
        panel.add(label2);

        this.decayField = new JTextField("0");
        this.decayField.setToolTipText("Enter amount of decay");
        c2.gridy = 1;
        c2.insets.top = 5;
        gridbag2.setConstraints(this.decayField, c2);
        panel.add(this.decayField);

        Hashtable table2 = new Hashtable();
        table2.put(new Integer(0), new SliderTickLabel(this, "0"));
        table2.put(new Integer(20), new SliderTickLabel(this, "20"));
        table2.put(new Integer(40), new SliderTickLabel(this, "40"));
        table2.put(new Integer(60), new SliderTickLabel(this, "60"));
        table2.put(new Integer(80), new SliderTickLabel(this, "80"));
        table2.put(new Integer(100), new SliderTickLabel(this, "100"));

        // Starts at 100, the top of its 0 to 100 range; majors every 20 match the keys of table2,
        // with minors every 5.
        this.decaySlider = new JSlider(SwingConstants.VERTICAL, 0, 100, 100);
        this.decaySlider.setMajorTickSpacing(20);
        this.decaySlider.setMinorTickSpacing(5);
        this.decaySlider.setPaintTicks(true);
        this.decaySlider.setPaintLabels(true);
        this.decaySlider.setFont(Fonts.getSmallFont());
        this.decaySlider.setLabelTable(table2);
        this.decaySlider.setOrientation(SwingConstants.VERTICAL);
        this.decaySlider.setToolTipText("Change amount of decay");
        c2.gridx = 1;
        c2.gridy = 2;
        c2.fill = GridBagConstraints.VERTICAL;
        c2.weighty = 1.0;
        gridbag2.setConstraints(this.decaySlider, c2);
        panel.add(this.decaySlider);

        c1.gridy = 1;
        c1.weighty = 1.0;
        c1.fill = GridBagConstraints.BOTH;
        gridbag1.setConstraints(panel, c1);
        add(panel);

        this.invertCheckBox = new JCheckBox("Invert");
        this.invertCheckBox.setFont(Fonts.getSansSerifFont());
        this.invertCheckBox.setToolTipText("Select to invert phase of wet signal");
        c1.gridx = 0;
        c1.gridy = 2;
        c1.weighty = 0.0;
        c1.fill = GridBagConstraints.HORIZONTAL;
        gridbag1.setConstraints(this.invertCheckBox, c1);
        add(this.invertCheckBox);
    }
    
    public final void addActionListener(ActionListener actionListener)
    {
        // A text field fires an action when Enter is pressed and the check box fires one when
        // toggled; one listener serves all three, so it must check the source.
        this.delayField.addActionListener(actionListener);
        this.decayField.addActionListener(actionListener);
        this.invertCheckBox.addActionListener(actionListener);
    }
    
    public final void addChangeListener(ChangeListener changeListener)
    {
        // A slider fires change events on every value change while dragged, not only on release.
        this.delaySlider.addChangeListener(changeListener);
        this.decaySlider.addChangeListener(changeListener);
    }
    
    public final void addFocusListeners(FocusListener focusListener)
    {
        // Registers on fields and sliders but not the check box; a field that loses focus fires no
        // action event, so this is the only hook for edits ended without Enter.
        this.delayField.addFocusListener(focusListener);
        this.decayField.addFocusListener(focusListener);
        this.delaySlider.addFocusListener(focusListener);
        this.decaySlider.addFocusListener(focusListener);
    }
}
