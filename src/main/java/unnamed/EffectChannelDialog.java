/*
 * Modal dialog for choosing which channel an effect applies to: both, left only or right only,
 * stored as mode 0, 1 or 2 on the given BasicTrack. The constructor builds three radio buttons and
 * OK and Cancel buttons, preselects the button for the current mode and packs. actionPerformed
 * handles every button; it keeps the radio buttons exclusive by hand, since they share no
 * ButtonGroup. On OK it records an undo entry if the mode changed, writes the new mode and closes,
 * while Cancel and Escape close without writing.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;

public final class EffectChannelDialog extends JDialog implements ActionListener
{
    private JRadioButton bothButton, leftButton, rightButton;
    private JButton okButton, cancelButton;

    /**
     * Track whose mode is read at construction and written on OK.
     */
    private BasicTrack effect;
    
    /**
     * A copy of the label given to the constructor, or null, passed to storeUndo with the undo
     * entry.
     */
    private String label;
    
    public EffectChannelDialog(BasicTrack effect, String label)
    {
        // The owner is CurvePoint.frame, and setModal(true) below makes a later setVisible(true)
        // block until the dialog is disposed.
        super(CurvePoint.frame);
        
        EscapeKeyAction3 cancelAction = new EscapeKeyAction3(this);
        
        JPanel panel1, panel2;
        
        setTitle("Effect Channel");
        setModal(true);
        
        GridBagLayout gridbag1 = new GridBagLayout();
        GridBagConstraints c1 = new GridBagConstraints();
        
        getContentPane().setLayout(gridbag1);
        
        panel1 = new JPanel();
        GridBagLayout gridbag2 = new GridBagLayout();
        GridBagConstraints c2 = new GridBagConstraints();
        panel1.setLayout(gridbag2);

        bothButton = new JRadioButton("Both");
        bothButton.setFont(Fonts.getSansSerifFont());
        // The dialog listens to its own radio buttons because no ButtonGroup links them;
        // actionPerformed clears the other two.
        bothButton.addActionListener(this);
        bothButton.setToolTipText("Select to apply to both channels");
        c2.gridx = 0;
        c2.gridy = 0;
        c2.weightx = 1.0;
        c2.weighty = 1.0;
        c2.anchor = GridBagConstraints.NORTHWEST;
        c2.fill = GridBagConstraints.HORIZONTAL;
        panel1.add(bothButton, c2);

        leftButton = new JRadioButton("Left");
        leftButton.setFont(Fonts.getSansSerifFont());
        leftButton.addActionListener(this);
        leftButton.setToolTipText("Select to apply to left channel only");
        c2.gridy = 1;
        c2.insets.top = 5;
        panel1.add(leftButton, c2);

        rightButton = new JRadioButton("Right");
        rightButton.setFont(Fonts.getSansSerifFont());
        rightButton.addActionListener(this);
        rightButton.setToolTipText("Select to apply to right channel only");
        c2.gridy = 2;
        panel1.add(rightButton, c2);

        c1.gridx = 0;
        c1.gridy = 0;
        c1.weightx = 1.0;
        c1.weighty = 1.0;
        c1.anchor = GridBagConstraints.NORTHWEST;
        c1.fill = GridBagConstraints.BOTH;
        c1.insets.top = 5;
        c1.insets.left = 5;
        c1.insets.bottom = 5;
        getContentPane().add(panel1, c1);
        
        panel2 = new JPanel();
        GridBagConstraints c3 = new GridBagConstraints();
        panel2.setLayout(new GridBagLayout());
        
        okButton = new JButton("OK");
        okButton.setFont(Fonts.getSansSerifFont());
        okButton.addActionListener(this);
        okButton.setToolTipText("Click to accept changes");
        c3.gridx = 0;
        c3.gridy = 0;
        c3.weightx = 1.0;
        c3.weighty = 0.0;
        c3.anchor = GridBagConstraints.NORTHWEST;
        c3.fill = GridBagConstraints.HORIZONTAL;
        panel2.add(okButton, c3);

        cancelButton = new JButton("Cancel");
        cancelButton.setFont(Fonts.getSansSerifFont());
        cancelButton.addActionListener(this);
        cancelButton.setToolTipText("Click to ignore changes");
        // WHEN_IN_FOCUSED_WINDOW lets Escape trigger cancelAction from any focused component in
        // the dialog, not only the Cancel button.
        cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "pressed ESCAPE");
        cancelButton.getActionMap().put("pressed ESCAPE", cancelAction);
        c3.gridy = 1;
        c3.insets.top = 5;
        panel2.add(cancelButton, c3);
        
        // panel1 is reused as an empty filler under the buttons; weighty 1.0 pushes OK and Cancel
        // to the top of their column.
        panel1 = new JPanel();
        c3.gridy = 2;
        c3.weighty = 1.0;
        c3.fill = GridBagConstraints.BOTH;
        panel2.add(panel1, c3);
        
        c1.gridx = 1;
        // weightx 0.0 keeps the button column at its preferred width, so the radio column takes
        // all extra width; the insets of c1 carry over, with a right inset of 5 added.
        c1.weightx = 0.0;
        c1.insets.right = 5;
        getContentPane().add(panel2, c1);
        
        // If getMode returns anything other than 0, 1 or 2, the checks below leave every button
        // unselected.
        this.effect = effect;
        
        // mode: 0 = both channels, 1 = left only, 2 = right only
        if (this.effect.getMode() == 0)
        {
            bothButton.setSelected(true);
            leftButton.setSelected(false);
            rightButton.setSelected(false);
        }
        
        else if (this.effect.getMode() == 1)
        {
            bothButton.setSelected(false);
            leftButton.setSelected(true);
            rightButton.setSelected(false);
        }
        
        else if (this.effect.getMode() == 2)
        {
            bothButton.setSelected(false);
            leftButton.setSelected(false);
            rightButton.setSelected(true);
        }
        
        this.label = null;
        if (label != null)
            this.label = new String(label);
        
        pack();
    }
    
    @Override
    public final void actionPerformed(ActionEvent actionEvent)
    {
        if (actionEvent.getSource() == this.okButton)
        {
            // If no button is selected, newMode stays 0, so OK then sets both channels.
            int newMode = 0;
            if (this.bothButton.isSelected())
                newMode = 0;
            else if (this.leftButton.isSelected())
                newMode = 1;
            else if (this.rightButton.isSelected())
                newMode = 2;
            
            // An undo entry is stored only when the mode differs, and before setMode writes the
            // new value.
            if (newMode != this.effect.getMode())
                CurvePoint.undoManager.storeUndo(new Object[] {effect}, "Undo Effect Channel", CurvePoint.currentView, this.label);
            
            // setMode takes a byte; the values 0 to 2 fit without loss.
            this.effect.setMode((byte)newMode);
            
            this.dispose();
        }
        
        else if (actionEvent.getSource() == this.cancelButton)
            this.dispose();
        
        else if (actionEvent.getSource() == this.bothButton)
        {
            // Clicking a radio button already selected keeps it selected; these calls mainly clear
            // the other two.
            this.bothButton.setSelected(true);
            this.leftButton.setSelected(false);
            this.rightButton.setSelected(false);
        }
        
        else if (actionEvent.getSource() == this.leftButton)
        {
            this.bothButton.setSelected(false);
            this.leftButton.setSelected(true);
            this.rightButton.setSelected(false);
        }
        
        else if (actionEvent.getSource() == this.rightButton)
        {
            this.bothButton.setSelected(false);
            this.leftButton.setSelected(false);
            this.rightButton.setSelected(true);
        }
    }
}
