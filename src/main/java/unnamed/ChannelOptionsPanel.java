/*
 * Builds a one-column stack of effect options: Bypass and Lock channels check boxes, then
 * Postdelay and Predelay radio buttons that start hidden and can never be selected together, and
 * an empty filler at the bottom. One GridBagConstraints object is edited between components, so
 * each setting stays in force until it is changed. addItemListener attaches a single listener to
 * both check boxes, and the radio buttons get no listener here.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public final class ChannelOptionsPanel extends JPanel
{
    JCheckBox bypassCheckBox, lockChannelsCheckBox;
    JRadioButton predelayButton, postdelayButton;
    
    public ChannelOptionsPanel()
    {
        super();
        
        JPanel panel;
        
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(gridbag);

        this.bypassCheckBox = new JCheckBox("Bypass");
        this.bypassCheckBox.setFont(Fonts.getSansSerifFont());
        this.bypassCheckBox.setToolTipText("Select to bypass this effect");
        // setConstraints stores a copy of c, so later edits do not move components already placed;
        // gridx 0 and the NORTHWEST anchor carry to every row below.
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        gridbag.setConstraints(this.bypassCheckBox, c);
        add(this.bypassCheckBox);

        this.lockChannelsCheckBox = new JCheckBox("Lock channels");
        this.lockChannelsCheckBox.setFont(Fonts.getSansSerifFont());
        this.lockChannelsCheckBox.setToolTipText("Select to make both channels the same");
        c.gridy = 1;
        gridbag.setConstraints(this.lockChannelsCheckBox, c);
        add(this.lockChannelsCheckBox);

        this.postdelayButton = new JRadioButton("Postdelay");
        this.postdelayButton.setToolTipText("Select to create a delay that follows the original signal");
        this.postdelayButton.setFont(Fonts.getSansSerifFont());
        // Hidden at construction; GridBagLayout gives no space to rows of invisible components, so
        // rows 2 and 3 collapse until the buttons are shown.
        this.postdelayButton.setVisible(false);
        c.gridy = 2;
        gridbag.setConstraints(this.postdelayButton, c);
        add(this.postdelayButton);

        this.predelayButton = new JRadioButton("Predelay");
        this.predelayButton.setToolTipText("Select to create a delay that precedes the original signal");
        this.predelayButton.setFont(Fonts.getSansSerifFont());
        this.predelayButton.setVisible(false);
        c.gridy = 3;
        gridbag.setConstraints(this.predelayButton, c);
        add(this.predelayButton);
        
        panel = new JPanel();
        c.gridy = 4;
        // The filler takes all spare height, keeping the visible options pinned to the top instead
        // of centred.
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        gridbag.setConstraints(panel, c);
        add(panel);

        // The group lets at most one of the two delay modes be selected, and neither starts
        // selected.
        ButtonGroup delayMode = new ButtonGroup();
        delayMode.add(this.postdelayButton);
        delayMode.add(this.predelayButton);
    }
    
    public final void addItemListener(ItemListener itemListener)
    {
        // One listener receives events from both boxes, so it must tell them apart by event
        // source.
        this.bypassCheckBox.addItemListener(itemListener);
        this.lockChannelsCheckBox.addItemListener(itemListener);
    }
}
