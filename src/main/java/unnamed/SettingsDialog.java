/*
 * Edits a working copy of BeatSettings through a form of spinners, combo boxes and text fields,
 * with OK and Cancel stacked in a column on the right. The constructor builds both panels, copies
 * the given settings into its own instance, and calls updateView to load every control from that
 * copy. actionPerformed, stateChanged and focusLost write each edited control back into the copy
 * as it changes, and call updateView where a change should show in the other fields. OK validates
 * the beat duration, applies the remaining controls, sets accepted and disposes; Cancel clears
 * accepted and disposes, so isAccepted and getSettings report the outcome afterwards.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

// Class: SettingsDialog
// Description: Dialog for setting beat and tempo properties

public final class SettingsDialog extends JDialog implements ActionListener, FocusListener, ChangeListener
{
    /**
     * frequencyField shows settings.beatDuration as text and must hold a whole number from 300,000
     * to 3,000,000; sizeField shows barTempo and is display only.
     */
    JTextField frequencyField, sizeField;
    /**
     * Display-only view of barDuration, rewritten by every updateView.
     */
    private JTextField lengthField;
    /**
     * Both boxes map selected index i to the power of two 2^i, so index 0 is 1 and index 5 is 32.
     */
    JComboBox shiftBox, divisorBox;
    /**
     * countSpinner feeds numerator (2 to 32), tempoSpinner feeds tempo (20 to 200), and gapSpinner
     * feeds ticksPerBeat (1 to 50).
     */
    JSpinner gapSpinner, countSpinner, tempoSpinner;
    JButton okButton, cancelButton;
    
    /**
     * Set to true only by an OK press that passes validation.
     */
    public boolean accepted;
    /**
     * When true, every OK press first shows a warning message box.
     */
    private boolean showIntro;
    
    /**
     * The working copy. The handlers edit it while the dialog is open, so it can hold changes even
     * when accepted is false.
     */
    public BeatSettings settings;
    
    
    public SettingsDialog(boolean showIntro, BeatSettings initialSettings, boolean showShift, boolean showGap)
    {
        super(CurvePoint.frame);
        
        // This action is attached to the cancel button's key maps further down.
        EscapeAction esc = new EscapeAction(this);
        
        setTitle(new StringDecoder(new long[]{-7070996872995634113L, 6117460543523516847L, -6911466165744239287L,
                3222329224061846357L}).toString());
        
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        getContentPane().setLayout(layout);
        
        
        JPanel panel = new JPanel();
        
        GridBagLayout panelLayout = new GridBagLayout();
        GridBagConstraints panelConstraints = new GridBagConstraints();
        panel.setLayout(panelLayout);
        
        
        {
            JLabel label = new JLabel(new StringDecoder(new long[]{826004798057360826L, -6962545876538148018L,
                    -1991496422084700028L, -7307832448401849176L}).toString());
            label.setFont(Fonts.getSansSerifFont());
            
            // These constraints are reused for every row. The top and left insets of 5, weighty
            // 1.0, NORTHWEST anchor and horizontal fill carry over; later blocks change only
            // gridx, gridy, weightx and the bottom inset.
            panelConstraints.gridx = 0;
            panelConstraints.gridy = 0;
            panelConstraints.weightx = 0.0;
            panelConstraints.weighty = 1.0;
            panelConstraints.insets.top = 5;
            panelConstraints.insets.left = 5;
            panelConstraints.anchor = GridBagConstraints.NORTHWEST;
            panelConstraints.fill = GridBagConstraints.HORIZONTAL;
            
            panelLayout.setConstraints(label, panelConstraints);
            
            panel.add(label);
        }
        
        {
            // The start value of 4 is replaced by the settings value when updateView runs.
            SpinnerNumberModel model = new SpinnerNumberModel(4, 2, 32, 1);
            
            countSpinner = new JSpinner(model);
            countSpinner.setToolTipText(new StringDecoder(new long[]{-2888847507081245902L, -5483229478489671449L,
                    -4468304757080670838L, -1113899535455821112L, -3552934331817502716L,
                    -1445486504442898858L}).toString());
            countSpinner.addChangeListener(this);
            
            // Controls in column 1 take all the extra width; each label block resets weightx to 0.
            panelConstraints.gridx = 1;
            panelConstraints.weightx = 1.0;
            
            panelLayout.setConstraints(countSpinner, panelConstraints);
            
            panel.add(countSpinner);
        }
        
        {
            JLabel label = new JLabel(new StringDecoder(new long[]{-3425954197636958886L, -884699153663031292L,
                    8048175919265692982L, -7384981017657362754L}).toString());
            label.setFont(Fonts.getSansSerifFont());
            
            panelConstraints.gridx = 0;
            panelConstraints.gridy = 1;
            panelConstraints.weightx = 0.0;
            
            panelLayout.setConstraints(label, panelConstraints);
            
            panel.add(label);
        }
        
        {
            // Each entry's index is the log2 of the number it shows, which updateView and the
            // handlers rely on.
            String[] itemList = new String[6];
            itemList[0] = "1";
            itemList[1] = "2";
            itemList[2] = "4";
            itemList[3] = "8";
            itemList[4] = "16";
            itemList[5] = "32";
            
            divisorBox = new JComboBox<>(itemList);
            divisorBox.setToolTipText(new StringDecoder(new long[]{-2334928475952543212L, -8716526136969823959L,
                    8200725390042792183L, 9140392025198248636L, 7036417457975945112L, 8690049489471068201L,
                    -8273213007219140919L}).toString());
            divisorBox.addActionListener(this);
            
            panelConstraints.gridx = 1;
            panelConstraints.weightx = 1.0;
            
            panelLayout.setConstraints(divisorBox, panelConstraints);
            
            panel.add(divisorBox);
        }
        
        {
            JLabel label = new JLabel(new StringDecoder(new long[]{-2445329324016018189L, -5857389026515142742L,
                    -3902942435466400535L, -4241412989977915233L}).toString());
            label.setFont(Fonts.getSansSerifFont());
            
            // Only visibility changes; the row keeps gridy 2.
            if( showShift == false )
            {
                label.setVisible(false);
            }
            
            panelConstraints.gridx = 0;
            panelConstraints.gridy = 2;
            panelConstraints.weightx = 0.0;
            
            panelLayout.setConstraints(label, panelConstraints);
            
            panel.add(label);
        }
        
        {
            // Uses the same index-to-power-of-two mapping as divisorBox, here for noteValue.
            String[] itemList = new String[6];
            itemList[0] = "Whole";
            itemList[1] = "1/2";
            itemList[2] = "1/4";
            itemList[3] = "1/8";
            itemList[4] = "1/16";
            itemList[5] = "1/32";
            
            shiftBox = new JComboBox<>(itemList);
            shiftBox.setToolTipText(new StringDecoder(new long[]{-2923941092396302203L, -7930660674102078711L,
                    -3444587201207164738L, 7691068402135516675L, 1089935374774486094L}).toString());
            shiftBox.addActionListener(this);
            
            if( showShift == false )
            {
                shiftBox.setVisible(false);
            }
            
            panelConstraints.gridx = 1;
            panelConstraints.weightx = 1.0;
            
            panelLayout.setConstraints(shiftBox, panelConstraints);
            
            panel.add(shiftBox);
        }
        
        {
            JLabel label = new JLabel(new StringDecoder(new long[]{6283635258821904773L, 3476763206178528567L,
                    -8099816839757656604L, 7995248023359084423L, -5544555062827643333L}).toString());
            label.setFont(Fonts.getSansSerifFont());
            
            panelConstraints.gridx = 0;
            // gridy jumps from 2 to 4, so row 3 holds nothing.
            panelConstraints.gridy = 4;
            panelConstraints.weightx = 0.0;
            
            panelLayout.setConstraints(label, panelConstraints);
            
            panel.add(label);
        }
        
        {
            frequencyField = new JTextField(8);
            frequencyField.setToolTipText(new StringDecoder(new long[]{-1760425732881261789L, 1567582460189215868L,
                    -6567790233515806433L}).toString());
            // The field is checked both when Enter is pressed (action event) and when it loses
            // focus.
            frequencyField.addActionListener(this);
            frequencyField.addFocusListener(this);
            
            panelConstraints.gridx = 1;
            panelConstraints.weightx = 1.0;
            
            panelLayout.setConstraints(frequencyField, panelConstraints);
            
            panel.add(frequencyField);
        }
        
        {
            JLabel label = new JLabel(new StringDecoder(new long[]{-1220947532973494826L, 5032562348738386542L,
                    7896621683841963459L, 5717993457289535338L, -6064411263031813741L}).toString());
            label.setFont(Fonts.getSansSerifFont());
            
            panelConstraints.gridx = 0;
            panelConstraints.gridy = 5;
            panelConstraints.weightx = 0.0;
            
            panelLayout.setConstraints(label, panelConstraints);
            
            panel.add(label);
        }
        
        {
            // The range 20 to 200 matches the beat duration limits through 60,000,000 / tempo:
            // 60,000,000 / 200 = 300,000 and 60,000,000 / 20 = 3,000,000.
            SpinnerNumberModel model = new SpinnerNumberModel(80, 20, 200, 1);
            
            tempoSpinner = new JSpinner(model);
            tempoSpinner.setToolTipText(new StringDecoder(new long[]{1068087545952156025L, 5573845165001506648L,
                    6618845607168845499L}).toString());
            tempoSpinner.addChangeListener(this);
            
            panelConstraints.gridx = 1;
            panelConstraints.weightx = 1.0;
            
            panelLayout.setConstraints(tempoSpinner, panelConstraints);
            
            panel.add(tempoSpinner);
        }
        
        {
            JLabel label = new JLabel(new StringDecoder(new long[]{-827227811347158147L, 1495487408778545841L,
                    4094784586571751823L, -408869820322603760L}).toString());
            label.setFont(Fonts.getSansSerifFont());
            
            panelConstraints.gridx = 0;
            panelConstraints.gridy = 6;
            panelConstraints.weightx = 0.0;
            
            panelLayout.setConstraints(label, panelConstraints);
            
            panel.add(label);
        }
        
        {
            lengthField = new JTextField();
            lengthField.setToolTipText(new StringDecoder(new long[]{2476599339711629000L, 1661010787519684301L,
                    825707343327232668L, 3997071247720191397L, -3439961421058419204L,
                    2318279263157276512L}).toString());
            lengthField.setEnabled(false);
            
            panelConstraints.gridx = 1;
            panelConstraints.weightx = 1.0;
            
            panelLayout.setConstraints(lengthField, panelConstraints);
            
            panel.add(lengthField);
        }
        
        {
            JLabel label = new JLabel(new StringDecoder(new long[]{-6013019423994435282L, 5281161233689731193L,
                    2798562052834346636L, 1080512813432442740L}).toString());
            label.setFont(Fonts.getSansSerifFont());
            
            panelConstraints.gridx = 0;
            panelConstraints.gridy = 7;
            panelConstraints.weightx = 0.0;
            
            // With the gap row hidden, this is the last visible row and gets a bottom inset; that
            // inset also carries over to sizeField.
            if( showGap == false )
            {
                panelConstraints.insets.bottom = 5;
            }
            
            panelLayout.setConstraints(label, panelConstraints);
            
            panel.add(label);
        }
        
        {
            sizeField = new JTextField();
            sizeField.setToolTipText(new StringDecoder(new long[]{6966321926233439013L, -7649118059657401059L,
                    -8669297132733246035L, -2883821004510585171L, -299833987453511133L, -6436299648954883436L,
                    4072384402501789030L}).toString());
            sizeField.setEnabled(false);
            
            panelConstraints.gridx = 1;
            panelConstraints.weightx = 1.0;
            
            panelLayout.setConstraints(sizeField, panelConstraints);
            
            panel.add(sizeField);
        }
        
        {
            JLabel label = new JLabel(new StringDecoder(new long[]{-5657232455593570050L, 1255590886819667399L,
                    -4688860879866861616L, -6535324362567725036L}).toString());
            label.setFont(Fonts.getSansSerifFont());
            
            if( showGap == false )
            {
                label.setVisible(false);
            }
            
            panelConstraints.gridx = 0;
            panelConstraints.gridy = 8;
            panelConstraints.weightx = 0.0;
            // Row 8 always gets the bottom inset, whether or not it is visible.
            panelConstraints.insets.bottom = 5;
            
            panelLayout.setConstraints(label, panelConstraints);
            
            panel.add(label);
        }
        
        {
            SpinnerNumberModel model = new SpinnerNumberModel(12, 1, 50, 1);
            
            gapSpinner = new JSpinner(model);
            gapSpinner.setToolTipText(new StringDecoder(new long[]{9054004474986992104L, 4111546676786574408L,
                    4865929753953262713L, -4901752535704113309L, 8750179163786627241L,
                    -2029997276967178408L}).toString());
            gapSpinner.addChangeListener(this);
            
            if( showGap == false )
            {
                gapSpinner.setVisible(false);
            }
            
            panelConstraints.gridx = 1;
            panelConstraints.weightx = 1.0;
            
            panelLayout.setConstraints(gapSpinner, panelConstraints);
            
            panel.add(gapSpinner);
        }
        
        // The form panel fills the left column and takes all extra space.
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.BOTH;
        
        layout.setConstraints(panel, constraints);
        
        getContentPane().add(panel);
        
        
        JPanel panelBox = new JPanel();
        
        GridBagLayout boxLayout = new GridBagLayout();
        GridBagConstraints boxConstraints = new GridBagConstraints();
        panelBox.setLayout(boxLayout);
        
        
        okButton = new JButton(new StringDecoder(new long[]{7028683840263111297L, -4566755972881876576L}).toString());
        okButton.setFont(Fonts.getSansSerifFont());
        okButton.addActionListener(this);
        
        boxConstraints.gridx = 0;
        boxConstraints.gridy = 0;
        boxConstraints.weightx = 1.0;
        boxConstraints.weighty = 0.0;
        boxConstraints.fill = GridBagConstraints.HORIZONTAL;
        
        boxLayout.setConstraints(okButton, boxConstraints);
        
        panelBox.add(okButton);
        
        cancelButton = new JButton(new StringDecoder(new long[]{-5622264489560859507L, 6367245551177349948L}).toString());
        cancelButton.setFont(Fonts.getSansSerifFont());
        cancelButton.addActionListener(this);
        // Binds a keystroke, active whenever the window has focus, to an action key, and the
        // action map stores esc under that key. Both maps build the key from identical
        // StringDecoder input, so the two must stay equal.
        cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(new StringDecoder(new long[]{-7172836103302965328L, 8439735359365823191L}).toString()),
                new StringDecoder(new long[]{-2931753370008777504L, -7771884774888090527L, -7362629387442893131L}).toString());
        cancelButton.getActionMap().put(
                new StringDecoder(new long[]{-2931753370008777504L, -7771884774888090527L, -7362629387442893131L}).toString(),
                esc);
        
        boxConstraints.gridy = 1;
        boxConstraints.insets.top = 5;
        
        boxLayout.setConstraints(cancelButton, boxConstraints);
        
        panelBox.add(cancelButton);
        
        JPanel stretcher;
        stretcher = new JPanel();
        
        // An empty panel with weighty 1.0 takes the spare height, which keeps both buttons at the
        // top of their column.
        boxConstraints.gridy = 2;
        boxConstraints.weighty = 1.0;
        
        boxLayout.setConstraints(stretcher, boxConstraints);
        
        panelBox.add(stretcher);
        
        // The button column sits to the right with 5-pixel gaps and takes no extra width.
        constraints.gridx = 1;
        constraints.weightx = 0.0;
        constraints.insets.left = 5;
        constraints.insets.top = 5;
        constraints.insets.right = 5;
        
        layout.setConstraints(panelBox, constraints);
        
        getContentPane().add(panelBox);
        
        setFocusTraversalPolicy(new DialogFocusOrder(this));
        
        accepted = false;
        this.showIntro = showIntro;
        
        // Edits go to a new BeatSettings filled by copyFrom, not to the initialSettings reference.
        settings = new BeatSettings();
        settings.copyFrom(initialSettings);
        // Listeners are already registered, so any spinner value that changes here fires
        // stateChanged while the constructor is still running. pack runs afterwards so the sizes
        // fit the loaded values.
        updateView();
        
        pack();
    }
    
    
    public final boolean isAccepted()
    {
        return accepted;
    }
    
    
    public final BeatSettings getSettings()
    {
        return settings;
    }
    
    
    @Override
    public final void actionPerformed(ActionEvent event)
    {
        // Dispatches on the event source. OK and Cancel close the dialog; the combo boxes and
        // Enter in frequencyField update settings immediately.
        if( event.getSource() == okButton )
        {
            // The warning appears on each OK press while showIntro is true, even when the input
            // below is then rejected.
            if( showIntro )
            {
                JOptionPane.showMessageDialog(this,
                        new StringDecoder(new long[]{4049743490804986630L, 1040364789957030216L, 3025868292963109022L,
                        -9175576740675326471L, 673723754785015987L, -8459378762800985232L, 2402165868051999820L,
                        -7003383916752308535L, -1416234202574270781L, -4999925917598870037L, 3944613044683182804L,
                        964923746521037975L, 9034461712565522508L, 7716956911428742506L}).toString(),
                        new StringDecoder(new long[]{7235448272213067061L, 8328521852308661816L}).toString(),
                        JOptionPane.WARNING_MESSAGE);
            }
            
            // numerator and denominator are written before the duration check, so a rejected OK
            // still leaves them changed in settings. Denominator is 2^index, e.g. index 3 → 8.
            settings.setNumerator(((Integer) countSpinner.getValue()).intValue());
            settings.setDenominator((int) Math.pow(2.0, (double) divisorBox.getSelectedIndex()));
            
            long frequency;
            
            try
            {
                // Non-numeric text, or a value outside 300,000 to 3,000,000, returns without
                // closing: focus moves to OK and accepted stays false. For example, 250000 is
                // rejected and 500000 is kept.
                frequency = Long.parseLong(frequencyField.getText());
            }
            catch( NumberFormatException e )
            {
                okButton.grabFocus();
                return;
            }
            
            if( frequency <= 0 )
            {
                okButton.grabFocus();
                return;
            }
            
            if( (frequency < 300000) || (frequency > 3000000) )
            {
                okButton.grabFocus();
                return;
            }
            
            // The beat duration, note value and ticksPerBeat are applied only after the check
            // passes.
            settings.setBeatDuration(frequency);
            settings.noteValue = (int) Math.pow(2.0, (double) shiftBox.getSelectedIndex());
            settings.ticksPerBeat = ((Integer) gapSpinner.getValue()).intValue();
            
            accepted = true;
            dispose();
        }
        else if( event.getSource() == cancelButton )
        {
            // Cancel does not undo edits that the live handlers have already written into
            // settings.
            accepted = false;
            dispose();
        }
        else if( event.getSource() == divisorBox )
        {
            // A new denominator goes through its setter and then refreshes the view; the shift
            // branch below assigns noteValue directly and does not call updateView.
            settings.setDenominator((int) Math.pow(2.0, (double) divisorBox.getSelectedIndex()));
            updateView();
        }
        else if( event.getSource() == shiftBox )
        {
            settings.noteValue = (int) Math.pow(2.0, (double) shiftBox.getSelectedIndex());
        }
        else if( event.getSource() == frequencyField )
        {
            long frequency;
            
            try
            {
                // Enter applies the same range rule as OK. On failure, focus moves to the tempo
                // spinner, which also triggers focusLost on this field and its error message.
                frequency = Long.parseLong(frequencyField.getText());
            }
            catch( NumberFormatException e )
            {
                tempoSpinner.grabFocus();
                return;
            }
            
            if( (frequency < 300000) || (frequency > 3000000) )
            {
                tempoSpinner.grabFocus();
                return;
            }
            
            // After setBeatDuration, updateView reloads the controls. If that changes the tempo
            // spinner's value, stateChanged fires and recomputes beatDuration from the integer
            // tempo.
            settings.setBeatDuration(frequency);
            updateView();
        }
    }
    
    
    /**
     * Does nothing; it exists only because FocusListener requires it.
     */
    public final void focusGained(FocusEvent event)
    {
    }
    
    
    public final void focusLost(FocusEvent event)
    {
        // When leaving the field, bad input shows an error, updateView puts the text back to
        // settings.beatDuration, and focus returns to the field.
        if( event.getSource() == frequencyField )
        {
            try
            {
                long frequency;
                
                frequency = Long.parseLong(frequencyField.getText());
                
                if( (frequency < 300000) || (frequency > 3000000) )
                {
                    JOptionPane.showMessageDialog(this,
                            new StringDecoder(new long[]{1509210945967175067L, -443180655729291631L, 2987124571661243502L,
                            -1967864783765900589L, -4197409609836005501L, 548239740836964076L,
                            7158600357056835792L}).toString(),
                            new StringDecoder(new long[]{-4234438008313842447L, -3026961256038452801L}).toString(),
                            JOptionPane.ERROR_MESSAGE);
                    updateView();
                    frequencyField.grabFocus();
                    return;
                }
                
                // Parses the text a second time; this value has already passed the range check.
                settings.setBeatDuration(Long.parseLong(frequencyField.getText()));
                updateView();
            }
            catch( NumberFormatException e )
            {
                JOptionPane.showMessageDialog(this,
                        new StringDecoder(new long[]{4948639810352866303L, -102121203225687288L, 3571465348633035196L,
                        -6234727873774474229L, -2210862602704556107L}).toString(),
                        new StringDecoder(new long[]{-4234438008313842447L, -3026961256038452801L}).toString(),
                        JOptionPane.ERROR_MESSAGE);
                updateView();
                frequencyField.grabFocus();
            }
        }
    }
    
    
    public final void stateChanged(ChangeEvent event)
    {
        // Spinner changes are applied to settings as soon as they happen.
        if( event.getSource() == countSpinner )
        {
            settings.setNumerator(((Integer) countSpinner.getValue()).intValue());
            updateView();
        }
        else if( event.getSource() == tempoSpinner )
        {
            settings.tempo = ((Integer) tempoSpinner.getValue()).intValue();
            // beatDuration is recomputed from the tempo by integer division: 80 gives 60,000,000 /
            // 80 = 750,000, and 70 gives 857,142. recalculate then runs before the view is
            // refreshed.
            settings.beatDuration = 60000000 / settings.tempo;
            settings.recalculate();
            updateView();
        }
        else if( event.getSource() == gapSpinner )
        {
            // ticksPerBeat is stored without refreshing the view.
            settings.ticksPerBeat = ((Integer) gapSpinner.getValue()).intValue();
        }
    }
    
    
    /**
     * Loads every control from settings. Setting a spinner to a different value fires
     * stateChanged, which can run this method again; an unchanged value fires nothing.
     */
    private void updateView()
    {
        countSpinner.setValue(new Integer(settings.numerator));
        // The combo index is log2 of the value, e.g. denominator 16 → index 4. denominator and
        // noteValue must therefore be powers of two from 1 to 32 to fall within indices 0 to 5.
        divisorBox.setSelectedIndex((int) (Math.log(settings.denominator) / Math.log(2.0)));
        shiftBox.setSelectedIndex((int) (Math.log(settings.noteValue) / Math.log(2.0)));
        // setText fires no action event, so refreshing this field does not re-run the Enter check.
        frequencyField.setText(Long.toString(settings.beatDuration));
        tempoSpinner.setValue(new Integer(settings.tempo));
        lengthField.setText(Long.toString(settings.barDuration));
        sizeField.setText(Integer.toString(settings.barTempo));
        gapSpinner.setValue(new Integer(settings.ticksPerBeat));
    }
}
