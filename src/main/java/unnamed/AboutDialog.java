/*
 * Builds an about dialog from a GridBagLayout, with a centred column of text labels in column 0
 * and an OK button in column 1. The dialog closes by two routes. A click on OK reaches
 * actionPerformed, and the Escape key goes through the button's input and action maps to a
 * CloseDialogAction that holds this dialog. Both routes call dispose. The window is sized by pack
 * at the end of the constructor, so every component must be added before that call.
 */
package unnamed;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public final class AboutDialog extends JDialog implements ActionListener
{
    /**
     * Kept as a field so actionPerformed can tell OK clicks apart by comparing the event source
     * with it.
     */
    private JButton okButton;


    public AboutDialog()
    {
        String s;
        JLabel l;
        // Created first so the Escape binding further down can reuse it; it disposes this dialog
        // when run.
        CloseDialogAction closeDialogAction = new CloseDialogAction(this);

        this.setTitle("About Orinj");
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        GridBagLayout gb = new GridBagLayout();
        // One constraints object is reused for every component, and GridBagLayout.setConstraints
        // stores a copy. Any field not reset carries over to later components: fill HORIZONTAL and
        // the left inset of 5 apply to every row.
        GridBagConstraints gbc = new GridBagConstraints();
        this.getContentPane().setLayout(gb);

        l = new JLabel("Orinj");
        l.setFont(Fonts.getSansSerifFont());
        l.setHorizontalAlignment(JLabel.CENTER);
        gbc.gridx = 0;
        gbc.gridy = 0;
        // Column 0 takes all extra width; the button column later sets weightx to 0 so it keeps
        // its preferred width.
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.top = 5;
        gbc.insets.left = 5;
        gb.setConstraints(l, gbc);
        this.getContentPane().add(l);

        // The version label reads "Version", a space, then three numbers joined by dots.
        s = new String(" " + Integer.toString(2));
        s += ".";
        s += Integer.toString(6);
        s += ".";
        // The third number is this constant passed through BeatSettings.round with 0 and then cast
        // to int, which truncates whatever round returns.
        s += Integer.toString((int)BeatSettings.round(4.000000000000021, 0));
        l = new JLabel("Version" + s);
        l.setFont(Fonts.getSansSerifFont());
        l.setHorizontalAlignment(JLabel.CENTER);
        gbc.gridy = 1;
        gb.setConstraints(l, gbc);
        this.getContentPane().add(l);

        l = new JLabel("Copyright 2008 Jane Doe");
        l.setFont(Fonts.getSansSerifFont());
        l.setHorizontalAlignment(JLabel.CENTER);
        gbc.gridy = 2;
        // Top inset cleared so the two rights lines sit directly under the version; later rows
        // inherit the 0.
        gbc.insets.top = 0;
        gb.setConstraints(l, gbc);
        this.getContentPane().add(l);

        l = new JLabel("All rights reserved.");
        l.setFont(Fonts.getSansSerifFont());
        l.setHorizontalAlignment(JLabel.CENTER);
        gbc.gridy = 3;
        // Extra gap below this row only; the next row sets the bottom inset back to 0.
        gbc.insets.bottom = 10;
        gb.setConstraints(l, gbc);
        this.getContentPane().add(l);

        l = new JLabel("Download and licensing available at");
        l.setFont(Fonts.getSansSerifFont());
        l.setHorizontalAlignment(JLabel.CENTER);
        gbc.gridy = 4;
        gbc.insets.bottom = 0;
        gb.setConstraints(l, gbc);
        this.getContentPane().add(l);

        l = new JLabel("www.audio-software.example");
        l.setFont(Fonts.getSansSerifFont());
        l.setHorizontalAlignment(JLabel.CENTER);
        l.setForeground(Color.blue);
        gbc.gridy = 5;
        gbc.insets.bottom = 5;
        gb.setConstraints(l, gbc);
        this.getContentPane().add(l);

        this.okButton = new JButton("OK");
        this.okButton.setFont(Fonts.getSansSerifFont());
        this.okButton.addActionListener(this);
        // WHEN_IN_FOCUSED_WINDOW lets Escape work whichever component in the dialog has focus. The
        // key string must match the action map key on the next line.
        this.okButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "pressed ESCAPE");
        this.okButton.getActionMap().put("pressed ESCAPE", closeDialogAction);
        // Column 1, row 0 beside the title. The button inherits fill HORIZONTAL and the left inset
        // of 5, and gains a right inset.
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 0;
        gbc.insets.top = 5;
        gbc.insets.right = 5;
        gb.setConstraints(this.okButton, gbc);
        this.getContentPane().add(this.okButton);

        // An empty panel takes column 1, row 1, under the button, with top inset 0 and bottom 5;
        // rows 2 to 5 of that column stay empty.
        JPanel panel = new JPanel();
        gbc.gridy = 1;
        gbc.insets.top = 0;
        gbc.insets.bottom = 5;
        gb.setConstraints(panel, gbc);
        this.getContentPane().add(panel);

        this.pack();
    }


    /**
     * Only OK clicks come through here; Escape is handled by CloseDialogAction, and any other
     * source is ignored.
     */
    @Override
    public final void actionPerformed(ActionEvent e) // for ok button
    {
    	if (e.getSource() == this.okButton)
        {
            this.dispose();
        }
    }
}
