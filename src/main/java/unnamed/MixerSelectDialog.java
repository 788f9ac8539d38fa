/*
 * Shows a modal-style chooser that lists the given audio mixers by name beside a column with OK
 * and Cancel buttons, three mutually exclusive radio options and one check box. The constructor
 * builds the layout, preselects the list row of the given mixer and the radio for the given mode,
 * then packs. actionPerformed keeps the three radios exclusive and, on OK or Cancel, copies the
 * widgets' state into the public fields before disposing the dialog. Callers read accepted,
 * selectedIndex, mode and optionChecked once the dialog has closed.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.sound.sampled.Mixer;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

/**
 * Provides a dialog to select from a list of mixer devices.
 */
public final class MixerSelectDialog extends JDialog implements ActionListener
{
    /**
     * INTERNAL COMPONENTS.
     */
    JList          deviceList;
    JButton        okButton;
    JButton        cancelButton;
    JRadioButton   firstOptionButton;
    JRadioButton   secondOptionButton;
    JRadioButton   thirdOptionButton;
    JCheckBox      optionCheckBox;
    /**
     * Status codes.
     */
    public boolean accepted;
    /**
     * Index into the mixers array given to the constructor, because list rows are built in the
     * same order. It starts at 0 or the preselected row. After OK it is always a real row; after
     * Cancel it is -1 if no row is selected.
     */
    public int     selectedIndex;
    /**
     * 0, 1 or 2 for the first, second or third radio. A constructor value outside 0 to 2 selects
     * no radio, and that value survives closing unless a radio was clicked.
     */
    public int     mode;
    public boolean optionChecked;

    /**
     * Built during field initialisation with this dialog as argument. The constructor binds it to
     * the Cancel button's action map.
     */
    private Action escapeAction = new CancelAction10( this );

    /**
     * MixerSelectDialog.
     * 
     * @param mixers
     *            Available audio mixers.
     * @param selected
     *            Currently selected mixer.
     * @param mode
     *            Preselected option (0, 1 or 2).
     */
    public MixerSelectDialog( Mixer.Info[] mixers, Mixer.Info selected, int mode ) 
    {
        super( CurvePoint.frame );
        setTitle( new StringDecoder( new long[] { -195927611937407868L, -607624644346495318L, 2697423810069811992L } ).toString() );
        // The names array runs parallel to mixers, so list row i is mixers[i]. This is what lets
        // selectedIndex be used directly as an index into the caller's array.
        String strs[] = new String[mixers.length];
        for ( int i = 0; i < strs.length; i++ )
            strs[i] = mixers[i].getName();
        /* PREPARE COMPONENT LAYOUT. */
        JPanel buttons;
        MixerSelectDialog This = this;
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        // The content pane has two columns: the device list at gridx 0, which takes all extra
        // width and height, and the button panel at gridx 1.
        This.getContentPane().setLayout( gridbag );
        This.deviceList = new JList( strs );
        This.deviceList.setBorder( BorderFactory.createLoweredBevelBorder() );
        This.deviceList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        This.deviceList.setToolTipText( new StringDecoder( new long[] { -5659847120667714236L, 4556623182611578008L, 4002891057433585972L, -6765505546056197901L } ).toString() );
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        // The right inset stays 0 here. Only the button panel, which reuses c later, adds a right
        // margin.
        c.insets.left = 5;
        c.insets.top = 5;
        c.insets.bottom = 5;
        gridbag.setConstraints( This.deviceList, c );
        This.getContentPane().add( This.deviceList );
        buttons = new JPanel();
        GridBagLayout buttonLayout = new GridBagLayout();
        GridBagConstraints d = new GridBagConstraints();
        buttons.setLayout( buttonLayout );
        This.okButton = new JButton( new StringDecoder( new long[] { -3224609229417679892L, 6300739799432402322L } ).toString() );
        This.okButton.setFont( Fonts.getSansSerifFont() );
        This.okButton.addActionListener( This );
        d.gridx = 0;
        d.gridy = 0;
        d.fill = GridBagConstraints.HORIZONTAL;
        d.anchor = GridBagConstraints.NORTH;
        d.weightx = 1.0;
        buttonLayout.setConstraints( This.okButton, d );
        buttons.add( This.okButton );
        This.cancelButton = new JButton( new StringDecoder( new long[] { 2429647884150313820L, 6474286073499448546L } ).toString() );
        This.cancelButton.setFont( Fonts.getSansSerifFont() );
        This.cancelButton.addActionListener( This );
        // Binds a keystroke, active while the dialog window has focus, to a named action key. The
        // same decoded key string is used on the next line, so the two entries must stay identical
        // for the keystroke to reach escapeAction.
        This.cancelButton.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( KeyStroke.getKeyStroke( new StringDecoder( new long[] { -2451417389398380649L, -4309357743737379760L } ).toString() ), new StringDecoder( new long[] { -8057077072844000194L, 6627600554679165965L, 6972474745398177214L } ).toString() );
        This.cancelButton.getActionMap().put( new StringDecoder( new long[] { -8057077072844000194L, 6627600554679165965L, 6972474745398177214L } ).toString(), This.escapeAction );
        d.gridy = 1;
        // d is reused for every later row, so this 5-pixel top gap also applies to the spacer, the
        // radios and the check box.
        d.insets.top = 5;
        buttonLayout.setConstraints( This.cancelButton, d );
        buttons.add( This.cancelButton );
        JPanel spacer = new JPanel();
        d.gridy = 2;
        // The empty spacer is the only row with vertical weight. It absorbs any extra height,
        // which keeps OK and Cancel at the top of the panel and the options at the bottom.
        d.weighty = 1.0;
        d.fill = GridBagConstraints.BOTH;
        buttonLayout.setConstraints( spacer, d );
        buttons.add( spacer );
        This.firstOptionButton = new JRadioButton( new StringDecoder( new long[] { -6909357325030512624L, 5348366808860172764L } ).toString() );
        This.firstOptionButton.setFont( Fonts.getSansSerifFont() );
        This.firstOptionButton.addActionListener( This );
        This.firstOptionButton.setToolTipText( new StringDecoder( new long[] { 3561988515682248833L, -7844873138697552142L, -6967680583141514419L, -4586322608718804785L } ).toString() );
        d.gridy = 3;
        // Resets the spacer's weight and fill so the remaining rows keep their natural height and
        // sit toward the south edge.
        d.weighty = 0;
        d.fill = GridBagConstraints.HORIZONTAL;
        d.anchor = GridBagConstraints.SOUTH;
        buttonLayout.setConstraints( This.firstOptionButton, d );
        buttons.add( This.firstOptionButton );
        This.secondOptionButton = new JRadioButton( new StringDecoder( new long[] { 9008691613232424167L, 4199232050398791254L } ).toString() );
        This.secondOptionButton.setFont( Fonts.getSansSerifFont() );
        This.secondOptionButton.addActionListener( This );
        This.secondOptionButton.setToolTipText( new StringDecoder( new long[] { 8610665738352425200L, -582283105435361159L, -4613210768751995414L, -5989506017174005522L, 5080683443509402458L } ).toString() );
        d.gridy = 4;
        buttonLayout.setConstraints( This.secondOptionButton, d );
        buttons.add( This.secondOptionButton );
        This.thirdOptionButton = new JRadioButton( new StringDecoder( new long[] { 2541419789451991904L, 4360409113164221761L } ).toString() );
        This.thirdOptionButton.setFont( Fonts.getSansSerifFont() );
        This.thirdOptionButton.addActionListener( This );
        This.thirdOptionButton.setToolTipText( new StringDecoder( new long[] { -7199557874413729136L, 7787670894967618205L, -6762763280268519110L, 4995232815962286796L, 7619598500874500022L } ).toString() );
        d.gridy = 5;
        buttonLayout.setConstraints( This.thirdOptionButton, d );
        buttons.add( This.thirdOptionButton );
        This.optionCheckBox = new JCheckBox( new StringDecoder( new long[] { -5028362610971793313L, 6488915486971552507L, 5187849945062138358L } ).toString() );
        This.optionCheckBox.setFont( Fonts.getSansSerifFont() );
        // The check box has no listener. Its state is only read when OK or Cancel closes the
        // dialog.
        This.optionCheckBox.setSelected( false );
        This.optionCheckBox.setVisible( true );
        This.optionCheckBox.setToolTipText( new StringDecoder( new long[] { 4266327336152227851L, -2043387329806934162L, 8848603890260338845L, -8569626802175865059L, 21220634558635908L, 1298632264194016174L } ).toString() );
        d.gridy = 6;
        buttonLayout.setConstraints( This.optionCheckBox, d );
        buttons.add( This.optionCheckBox );
        // c still carries gridy 0, fill BOTH and insets of 5 on the left, top and bottom from the
        // list. Setting weightx to 0 means resizing the dialog widens only the list.
        c.insets.right = 5;
        c.anchor = GridBagConstraints.NORTH;
        c.weightx = 0.0;
        c.gridx = 1;
        gridbag.setConstraints( buttons, c );
        This.getContentPane().add( buttons );
        /* LINK ALL COMPONENTS SO THAT TAB MOVES FOCUS BETWEEN THEM. */
        This.setFocusTraversalPolicy( new FocusOrder( This ) );
        /* Show the device that is currently in use. */
        This.accepted = false;
        This.selectedIndex = 0;
        This.optionChecked = false;
        // Matching uses reference identity, not equals. For example, if selected is the same
        // object as mixers[2], row 2 is highlighted and selectedIndex becomes 2. An equal but
        // distinct Info highlights nothing and leaves selectedIndex at 0.
        if ( selected != null )
        {
            for ( int i = 0; i < mixers.length; i++ )
            {
                if ( mixers[i] == selected )
                {
                    deviceList.setSelectedIndex( i );
                    This.selectedIndex = i;
                    break;
                }
            }
        }
        // Any value other than 0, 1 or 2 skips every branch, leaving all three radios unselected.
        This.mode = mode;
        if ( This.mode == 0 )
        {
            This.firstOptionButton.setSelected( true );
            This.secondOptionButton.setSelected( false );
            This.thirdOptionButton.setSelected( false );
        }
        else if ( This.mode == 1 )
        {
            This.firstOptionButton.setSelected( false );
            This.secondOptionButton.setSelected( true );
            This.thirdOptionButton.setSelected( false );
        }
        else if ( This.mode == 2 )
        {
            This.firstOptionButton.setSelected( false );
            This.secondOptionButton.setSelected( false );
            This.thirdOptionButton.setSelected( true );
        }
        // Sizes the dialog to the preferred sizes of the list and button panel. The constructor
        // itself does not make the dialog visible.
        This.pack();
    }

    /**
     * Perform action on button click.
     * Process button clicks. If the OK button was clicked,
     * make the current selections available to our caller.
     */
    @Override
    public final void actionPerformed( ActionEvent e )
    {
        // Cancel still copies the current list, check box and radio state. Callers therefore tell
        // the two outcomes apart by accepted, not by the other fields.
        if ( e.getSource() == this.cancelButton )
        {
            this.accepted = false;
            this.selectedIndex = this.deviceList.getSelectedIndex();
            this.optionChecked = this.optionCheckBox.isSelected();
            if ( this.firstOptionButton.isSelected() )
                this.mode = 0;
            else if ( this.secondOptionButton.isSelected() )
                this.mode = 1;
            else if ( this.thirdOptionButton.isSelected() )
                this.mode = 2;
            this.dispose();
            return;
        }
        if ( e.getSource() == this.okButton )
        {
            this.selectedIndex = this.deviceList.getSelectedIndex();
            // With no row selected, an error message is shown and the method returns without
            // disposing. The dialog stays open and accepted stays false.
            if ( this.selectedIndex == -1 )
            {
                JOptionPane.showMessageDialog( this, new StringDecoder( new long[] { 2303621057445920106L, -6545004809583818869L, 3961707606007619371L, 2153435095184858803L } ).toString(), new StringDecoder( new long[] { 4989188430994146714L, 8305830454941588865L } ).toString(), JOptionPane.ERROR_MESSAGE );
                return;
            }
            this.accepted = true;
            this.optionChecked = this.optionCheckBox.isSelected();
            // If no radio is selected, mode keeps whatever value it already had.
            if ( this.firstOptionButton.isSelected() )
                this.mode = 0;
            else if ( this.secondOptionButton.isSelected() )
                this.mode = 1;
            else if ( this.thirdOptionButton.isSelected() )
                this.mode = 2;
            this.dispose();
            return;
        }
        // The radios are not in a ButtonGroup, so these branches enforce one-of-three by hand.
        // Clicking an already selected radio toggles it off, and setSelected(true) here turns it
        // back on.
        if ( e.getSource() == this.firstOptionButton )
        {
            this.firstOptionButton.setSelected( true );
            this.secondOptionButton.setSelected( false );
            this.thirdOptionButton.setSelected( false );
            return;
        }
        if ( e.getSource() == this.secondOptionButton )
        {
            this.firstOptionButton.setSelected( false );
            this.secondOptionButton.setSelected( true );
            this.thirdOptionButton.setSelected( false );
            return;
        }
        if ( e.getSource() == this.thirdOptionButton )
        {
            this.firstOptionButton.setSelected( false );
            this.secondOptionButton.setSelected( false );
            this.thirdOptionButton.setSelected( true );
            return;
        }
    }
}
