/*
 * Builds a titled two-column form of chorus settings: label and spinner rows for voice count,
 * maximum delay and minimum delay in milliseconds, and rate, then an Invert check box. Each
 * spinner's number model sets its start value, range and step. The fields are package-visible and
 * get no listeners here, so reading the values is left to other code. One GridBagConstraints
 * object is reused, so insets, fill and weights persist from row to row unless reset.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public final class ChorusSettingsPanel extends JPanel
{
    JSpinner voicesSpinner, maxDelaySpinner, minDelaySpinner, rateSpinner;
    JCheckBox invertCheckBox;

    public ChorusSettingsPanel(String name)
    {
        super();
        
        JLabel label1, label2, label3, label4, label5;

        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(gridbag);
        
        label1 = new JLabel(name);
        label1.setFont(Fonts.getSansSerifFont());
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        // The left inset of 5 stays for every row; the bottom inset of 10 spaces the title from
        // the first row and is cleared on the next one.
        c.insets.left = 5;
        c.insets.bottom = 10;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        gridbag.setConstraints(label1, c);
        add(label1);

        label2 = new JLabel("Voices: ");
        label2.setFont(Fonts.getSansSerifFont());
        c.gridx = 0;
        c.gridy = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets.left = 5;
        c.insets.bottom = 0;
        c.weightx = 0.0;
        // From here on every component gets a top inset of 5, because it is never reset.
        c.insets.top = 5;
        gridbag.setConstraints(label2, c);
        add(label2);

        // Integer model that starts at 2, allows 1 to 100 and steps by 1, so getValue yields an
        // Integer.
        SpinnerNumberModel rdm1 = new SpinnerNumberModel(2, 1, 100, 1);
        this.voicesSpinner = new JSpinner(rdm1);
        this.voicesSpinner.setToolTipText("Change number of voices");
        c.gridx = 1;
        c.gridy = 1;
        // The spinner column gets weightx 1.0 and absorbs extra width, while labels keep weightx
        // 0.0 and their preferred width.
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        gridbag.setConstraints(this.voicesSpinner, c);
        add(this.voicesSpinner);

        label3 = new JLabel("Maximum delay (ms): ");
        label3.setFont(Fonts.getSansSerifFont());
        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 0.0;
        gridbag.setConstraints(label3, c);
        add(label3);
        
        SpinnerNumberModel rdm2 = new SpinnerNumberModel(35, 10, 200, 1);
        this.maxDelaySpinner = new JSpinner(rdm2);
        this.maxDelaySpinner.setToolTipText("Change maximum time deviation between original and chorused signal");
        c.gridx = 1;
        c.gridy = 2;
        c.weightx = 1.0;
        gridbag.setConstraints(this.maxDelaySpinner, c);
        add(this.maxDelaySpinner);

        label4 = new JLabel("Minimum delay (ms): ");
        label4.setFont(Fonts.getSansSerifFont());
        c.gridx = 0;
        c.gridy = 3;
        c.weightx = 0.0;
        // fill goes back to NONE for this label; label3 above kept HORIZONTAL from the voices
        // spinner, since fill was not reset there.
        c.fill = GridBagConstraints.NONE;
        gridbag.setConstraints(label4, c);
        add(label4);
        
        SpinnerNumberModel rdm3 = new SpinnerNumberModel(15, 5, 100, 1);
        this.minDelaySpinner = new JSpinner(rdm3);
        this.minDelaySpinner.setToolTipText("Change minimum time deviation between original and chorused signal");
        c.gridx = 1;
        c.gridy = 3;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        gridbag.setConstraints(this.minDelaySpinner, c);
        add(this.minDelaySpinner);

        label5 = new JLabel("Rate (ms/s): ");
        label5.setFont(Fonts.getSansSerifFont());
        c.gridx = 0;
        c.gridy = 4;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        gridbag.setConstraints(label5, c);
        add(label5);
        
        // Double model starting at 5.0 within 0.0 to 50.0 in steps of 0.5, so getValue yields a
        // Double rather than an Integer.
        SpinnerNumberModel rdm4 = new SpinnerNumberModel(5.0, 0.0, 50.0, 0.5);
        this.rateSpinner = new JSpinner(rdm4);
        this.rateSpinner.setToolTipText("Change rate of change of deviation per second");
        c.gridx = 1;
        c.gridy = 4;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        gridbag.setConstraints(this.rateSpinner, c);
        add(this.rateSpinner);

        this.invertCheckBox = new JCheckBox("Invert");
        this.invertCheckBox.setFont(Fonts.getSansSerifFont());
        this.invertCheckBox.setSelected(false);
        this.invertCheckBox.setToolTipText("Select to invert phase of chorused signal");
        // Only gridy changes, so the box inherits column 1, weightx 1.0 and horizontal fill from
        // the rate spinner, and sits under the spinners.
        c.gridy = 5;
        gridbag.setConstraints(this.invertCheckBox, c);
        add(this.invertCheckBox);
    }
}
