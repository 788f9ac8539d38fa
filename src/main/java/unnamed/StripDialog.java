/*
 * Hosts an EffectPanel in a dialog and keeps its volume, pan, dry and wet controls in step with
 * the first track of the project and the effect selected in the panel's list. Text fields commit
 * when Enter is pressed (actionPerformed) or when they lose focus (focusLost). Sliders only update
 * the panel while they move (stateChanged) and commit on mouse release (mouseReleased). Every
 * commit that changes a value first records an undo entry through CurvePoint.undoManager and then
 * writes the value to both the panel and the model. Volume and pan go to track 0 itself, while dry
 * and wet become the selected effect's rate and depth.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * One instance is the action, focus, change and mouse listener for all of the panel's controls, so
 * every handler finds its control by comparing the event source by identity.
 */
public final class StripDialog extends JDialog
    implements ActionListener, FocusListener, MouseListener, 
    ChangeListener
{
    /**
     * Created in the constructor; it is public and also returned by getStrip.
     */
    public EffectPanel strip;
    /**
     * The model behind the panel; every handler reads and writes only getTrack(0) and that track's
     * effects list.
     */
    private AudioEngine2 project;
    
    /**
     * The engine is only passed on to the EffectPanel, while project is kept for the handlers.
     */
    public StripDialog(AudioEngine engine, AudioEngine2 project)
    {
        JLabel markers, timeSignature, time;
        JPanel bottom;
        
        markers = new JLabel("Markers:  ");
        markers.setHorizontalAlignment(SwingConstants.RIGHT);
        markers.setFont(Fonts.getSansSerifFont());
        markers.setBorder(BorderFactory.createRaisedBevelBorder());
        
        timeSignature = new JLabel("Time signature:  ");
        timeSignature.setHorizontalAlignment(SwingConstants.RIGHT);
        timeSignature.setFont(Fonts.getSansSerifFont());
        timeSignature.setBorder(BorderFactory.createRaisedBevelBorder());
        
        time = new JLabel("Time:  ");
        time.setHorizontalAlignment(SwingConstants.RIGHT);
        time.setFont(Fonts.getSansSerifFont());
        time.setBorder(BorderFactory.createRaisedBevelBorder());
        
        // actionPerformed reacts only when the source is one of the four text fields.
        strip = new EffectPanel(engine);
        strip.setActionListener(this);
        // Losing focus is the second way a typed value gets committed, besides pressing Enter.
        strip.volumeField.addFocusListener(this);
        strip.panField.addFocusListener(this);
        strip.wetField.addFocusListener(this);
        strip.dryField.addFocusListener(this);
        // Change events give live feedback while a slider moves; the mouse listeners on the same
        // sliders do the commit.
        strip.volumeSlider.addChangeListener(this);
        strip.panSlider.addChangeListener(this);
        strip.drySlider.addChangeListener(this);
        strip.wetSlider.addChangeListener(this);
        strip.volumeSlider.addMouseListener(this);
        strip.panSlider.addMouseListener(this);
        strip.drySlider.addMouseListener(this);
        strip.wetSlider.addMouseListener(this);
        
        // Its minimum height of 16 feeds into the minimum size StripLayout computes, and the
        // layout always gives it a 16 pixel row.
        bottom = new JPanel();
        bottom.setMinimumSize(new Dimension(0, 16));
        bottom.setBorder(BorderFactory.createRaisedBevelBorder());
        
        // StripLayout places children by index, so the add order below (three labels, strip,
        // bottom) must stay as it is.
        getContentPane().setLayout(new StripLayout(this));
        getContentPane().add(markers);
        getContentPane().add(timeSignature);
        getContentPane().add(time);
        getContentPane().add(strip);
        getContentPane().add(bottom);
        
        this.project = project;
    }
    
    public EffectPanel getStrip()
        {return strip;}
    
    /**
     * Nothing happens on gaining focus; values are only checked when focus leaves a field.
     */
    public void focusGained(FocusEvent event)
        { return; }
    
    /**
     * Validates and commits the field that lost focus. Text that does not parse or is out of range
     * shows an error dialog, resets the field from the model and pulls focus back, so the user
     * cannot leave until the input is fixed. Valid input is applied to panel and model, with an
     * undo entry only when it differs from the stored value.
     */
    public void focusLost(FocusEvent event)
    {
        if(event.getSource() == strip.volumeField)
        {
            try
            {
                float value = Float.parseFloat(strip.volumeField.getText());
                // Bounds are inclusive: -40 and 40 are accepted, while 40.5 is rejected.
                if(value < -40.0f || value > 40.0f)
                {
                    JOptionPane.showMessageDialog(CurvePoint.frame,
                        "Please enter a number between -40 and 40",
                        "Error", JOptionPane.ERROR_MESSAGE);
                    // Resets the field from the track's current gain, discarding the typed text.
                    strip.setVolume(project.getTrack(0).gainDb);
                    strip.volumeField.grabFocus();
                    return;
                }
                
                // Floats are compared exactly; an equal value skips the undo entry, so leaving an
                // unchanged field adds nothing to the undo history.
                if(project.getTrack(0).gainDb != value)
                {
                    String undoContext = null;
                    // The undo context pairs the panel with the object that changes; for volume
                    // and pan that object is the track.
                    Object context[] = new Object[2];
                    context[0] = strip;
                    context[1] = project.getTrack(0);
                    
                    // The path of the track's first waveform is passed along when the track has a
                    // waveform; a track with none passes null.
                    if(project.getTrack(0).waveforms.size() > 0)
                    {
                        undoContext = new String(
                            project.getTrack(0).getWaveform(0).path);
                    }
                    // Stored before the new value is written, while the track still holds its old
                    // gain.
                    CurvePoint.undoManager.storeUndo(context,
                        "Undo Volume", (byte) 1, undoContext);
                }
                
                // Panel and model both get the value, whether or not an undo entry was stored.
                strip.setVolume(value);
                project.getTrack(0).setVolume(value);
            } catch(NumberFormatException e)
            {
                // Any text Float.parseFloat rejects, such as letters, ends here and gets the same
                // reset and refocus as an out-of-range value.
                JOptionPane.showMessageDialog(CurvePoint.frame,
                    "Please enter a valid number", "Error",
                    JOptionPane.ERROR_MESSAGE);
                strip.setVolume(project.getTrack(0).gainDb);
                strip.volumeField.grabFocus();
                return;
            }
        } else if(event.getSource() == strip.panField)
        {
            try
            {
                float value = Float.parseFloat(strip.panField.getText());
                // The field shows a percentage and the model stores a fraction: typing 25 gives
                // 0.25, typing -100 gives -1.0.
                value /= 100.0f;
                
                // After scaling, accepted input is -100 to 100 inclusive; typing 150 gives 1.5 and
                // is rejected.
                if(value < -1.0f || value > 1.0f)
                {
                    JOptionPane.showMessageDialog(CurvePoint.frame,
                        "Please enter a number between -100 and 100",
                        "Error", JOptionPane.ERROR_MESSAGE);
                    strip.setPan(project.getTrack(0).pan);
                    strip.panField.grabFocus();
                    return;
                }
                
                // Same undo-then-apply sequence as volume, compared against the track's stored
                // pan.
                if(project.getTrack(0).pan != value)
                {
                    String undoContext = null;
                    Object context[] = new Object[2];
                    context[0] = strip;
                    context[1] = project.getTrack(0);
                    
                    if(project.getTrack(0).waveforms.size() > 0)
                    {
                        undoContext = new String(
                            project.getTrack(0).getWaveform(0).path);
                    }
                    CurvePoint.undoManager.storeUndo(context,
                        "Undo Pan", (byte) 1, undoContext);
                }
                
                strip.setPan(value);
                project.getTrack(0).setPan(value);
            } catch(NumberFormatException e)
            {
                JOptionPane.showMessageDialog(CurvePoint.frame,
                    "Please enter a valid number", "Error",
                    JOptionPane.ERROR_MESSAGE);
                strip.setPan(project.getTrack(0).pan);
                strip.panField.grabFocus();
                return;
            }
        } else if(event.getSource() == strip.dryField)
        {
            // Read before the try so the catch block can use it too when it resets the field.
            int effectIndex;
            effectIndex = strip.effectList.getSelectedIndex();
            
            try
            {
                float value = Float.parseFloat(strip.dryField.getText());
                value /= 100.0f;
                
                if(value < -1.0f || value > 1.0f)
                {
                    JOptionPane.showMessageDialog(CurvePoint.frame,
                        "Please enter a number between -100 and 100",
                        "Error", JOptionPane.ERROR_MESSAGE);
                    // Resets the field from the selected effect's rate, reading the effect as a
                    // BasicTrack.
                    strip.setDry(((BasicTrack) project.getTrack(0).effects.get(
                        effectIndex)).getRate());
                    strip.dryField.grabFocus();
                    return;
                }

                // While the effect list is disabled, a valid value is neither stored nor applied.
                if(strip.effectList.isEnabled())
                {
                    // getSelectedIndex returns -1 when nothing is selected; the upper bound keeps
                    // the index inside the track's effects list.
                    if((effectIndex >= 0) &&
                        (effectIndex < project.getTrack(0).effects.size()))
                    {
                        if(((BasicTrack) project.getTrack(0).effects.get(
                            effectIndex)).getRate() != value)
                        {
                            String undoContext = null;
                            Object context[] = new Object[2];
                            context[0] = strip;
                            // For dry and wet the undo context holds the effect object rather than
                            // the track.
                            context[1] = project.getTrack(0).effects.get(
                                effectIndex);
                            
                            if(project.getTrack(0).waveforms.size() > 0)
                            {
                                undoContext = new String(project.getTrack(
                                    0).getWaveform(0).path);
                            }
                            CurvePoint.undoManager.storeUndo(context,
                                "Undo Dry Mix", (byte) 1, undoContext);
                        } 
                        // Dry becomes the effect's rate: typing 40 sets the panel and the rate to
                        // 0.4.
                        strip.setDry(value);
                        ((BasicTrack) project.getTrack(0).effects.get(
                            effectIndex)).setRate(value);
                    }
                }
            } catch(NumberFormatException e)
            {
                JOptionPane.showMessageDialog(CurvePoint.frame,
                    "Please enter a valid number", "Error",
                    JOptionPane.ERROR_MESSAGE);
                strip.setDry(((BasicTrack) project.getTrack(0).effects.get(
                    effectIndex)).getRate());
                strip.dryField.grabFocus();
                return;
            }
        } else if(event.getSource() == strip.wetField)
        {
            int effectIndex;
            // Same flow as the dry field, except that the value is the effect's depth instead of
            // its rate.
            effectIndex = strip.effectList.getSelectedIndex();
            
            try
            {
                float value = Float.parseFloat(strip.wetField.getText());
                value /= 100.0f;
                
                if(value < -1.0f || value > 1.0f)
                {
                    JOptionPane.showMessageDialog(CurvePoint.frame,
                        "Please enter a number between -100 and 100",
                        "Error", JOptionPane.ERROR_MESSAGE);
                    strip.setWet(((BasicTrack) project.getTrack(0).effects.get(
                        effectIndex)).getDepth());
                    strip.wetField.grabFocus();
                    return;
                }

                if(strip.effectList.isEnabled())
                {
                    if((effectIndex >= 0) &&
                        (effectIndex < project.getTrack(0).effects.size()))
                    {
                        if(((BasicTrack) project.getTrack(0).effects.get(
                            effectIndex)).getDepth() != value)
                        {
                            String undoContext = null;
                            Object context[] = new Object[2];
                            context[0] = strip;
                            context[1] = project.getTrack(0).effects.get(
                                effectIndex);
                            
                            if(project.getTrack(0).waveforms.size() > 0)
                            {
                                undoContext = new String(project.getTrack(
                                    0).getWaveform(0).path);
                            }
                            CurvePoint.undoManager.storeUndo(context,
                                "Undo Wet Mix", (byte) 1, undoContext);
                        } 
                        // Wet becomes the effect's depth: typing -30 sets the depth to -0.3.
                        strip.setWet(value);
                        ((BasicTrack) project.getTrack(0).effects.get(
                            effectIndex)).setDepth(value);
                    }
                }
            } catch(NumberFormatException e)
            {
                JOptionPane.showMessageDialog(CurvePoint.frame,
                    "Please enter a valid number", "Error",
                    JOptionPane.ERROR_MESSAGE);
                strip.setWet(((BasicTrack) project.getTrack(0).effects.get(
                    effectIndex)).getDepth());
                strip.wetField.grabFocus();
                return;
            }
        }
    }
    
    /**
     * Commits a field when Enter is pressed. Unlike focusLost it shows no dialog: on bad input it
     * moves focus to a partner field (volume and pan swap, dry and wet swap), so the current field
     * loses focus and focusLost reports the error and resets it. Valid input is applied at once
     * and focus stays where it is.
     */
    public void actionPerformed(ActionEvent event)
    {
        if(event.getSource() == strip.volumeField)
        {
            try
            {
                float value = Float.parseFloat(strip.volumeField.getText());
                if(value < -40.0f || value > 40.0f)
                {
                    // Moving focus away hands the out-of-range text to focusLost, which shows the
                    // error.
                    strip.panField.grabFocus();
                    return;
                }
                
                // Same undo-then-apply sequence as in focusLost for the volume field.
                if(project.getTrack(0).gainDb != value)
                {
                    String undoContext = null;
                    Object context[] = new Object[2];
                    context[0] = strip;
                    context[1] = project.getTrack(0);
                    
                    if(project.getTrack(0).waveforms.size() > 0)
                    {
                        undoContext = new String(
                            project.getTrack(0).getWaveform(0).path);
                    }
                    CurvePoint.undoManager.storeUndo(context,
                        "Undo Volume", (byte) 1, undoContext);
                }
                
                strip.setVolume(value);
                project.getTrack(0).setVolume(value);
            } catch(NumberFormatException e)
                { strip.panField.grabFocus(); }
        } else if(event.getSource() == strip.panField)
        {
            try
            {
                float value = Float.parseFloat(strip.panField.getText());
                value /= 100.0f;
                
                if(value < -1.0f || value > 1.0f)
                {
                    // Bad pan input sends focus back to the volume field, so focusLost on the pan
                    // field handles it.
                    strip.volumeField.grabFocus();
                    return;
                }
                
                if(project.getTrack(0).pan != value)
                {
                    String undoContext = null;
                    Object context[] = new Object[2];
                    context[0] = strip;
                    context[1] = project.getTrack(0);
                    
                    if(project.getTrack(0).waveforms.size() > 0)
                    {
                        undoContext = new String(
                            project.getTrack(0).getWaveform(0).path);
                    }
                    CurvePoint.undoManager.storeUndo(context,
                        "Undo Pan", (byte) 1, undoContext);
                }
                
                strip.setPan(value);
                project.getTrack(0).setPan(value);
            } catch(NumberFormatException e)
                { strip.volumeField.grabFocus(); }
        } else if(event.getSource() == strip.dryField)
        {
            try
            {
                // Here the index is read inside the try, since the catch block only moves focus.
                int effectIndex;
                effectIndex = strip.effectList.getSelectedIndex();
                
                float value = Float.parseFloat(strip.dryField.getText());
                value /= 100.0f;
                
                if(value < -1.0f || value > 1.0f)
                {
                    // Bad dry input sends focus to the wet field, so focusLost on the dry field
                    // handles it.
                    strip.wetField.grabFocus();
                    return;
                }

                if(strip.effectList.isEnabled())
                {
                    if((effectIndex >= 0) &&
                        (effectIndex < project.getTrack(0).effects.size()))
                    {
                        if(((BasicTrack) project.getTrack(0).effects.get(
                            effectIndex)).getRate() != value)
                        {
                            String undoContext = null;
                            Object context[] = new Object[2];
                            context[0] = strip;
                            context[1] = project.getTrack(0).effects.get(
                                effectIndex);
                            
                            if(project.getTrack(0).waveforms.size() > 0)
                            {
                                undoContext = new String(project.getTrack(
                                    0).getWaveform(0).path);
                            }
                            CurvePoint.undoManager.storeUndo(context,
                                "Undo Dry Mix", (byte) 1, undoContext);
                        } 
                        strip.setDry(value);
                        ((BasicTrack) project.getTrack(0).effects.get(
                            effectIndex)).setRate(value);
                    }
                }
            } catch(NumberFormatException e)
                { strip.wetField.grabFocus(); }
        } else if(event.getSource() == strip.wetField)
        {
            try
            {
                int effectIndex;
                effectIndex = strip.effectList.getSelectedIndex();
                
                float value = Float.parseFloat(strip.wetField.getText());
                value /= 100.0f;
                
                if(value < -1.0f || value > 1.0f)
                {
                    // Bad wet input sends focus to the dry field, so focusLost on the wet field
                    // handles it.
                    strip.dryField.grabFocus();
                    return;
                }

                if(strip.effectList.isEnabled())
                {
                    if((effectIndex >= 0) &&
                        (effectIndex < project.getTrack(0).effects.size()))
                    {
                        if(((BasicTrack) project.getTrack(0).effects.get(
                            effectIndex)).getDepth() != value)
                        {
                            String undoContext = null;
                            Object context[] = new Object[2];
                            context[0] = strip;
                            context[1] = project.getTrack(0).effects.get(
                                effectIndex);
                            
                            if(project.getTrack(0).waveforms.size() > 0)
                            {
                                undoContext = new String(project.getTrack(
                                    0).getWaveform(0).path);
                            }
                            CurvePoint.undoManager.storeUndo(context,
                                "Undo Wet Mix", (byte) 1, undoContext);
                        } 
                        // Same as the focusLost path: the panel and the selected effect's depth
                        // both get the value.
                        strip.setWet(value);
                        ((BasicTrack) project.getTrack(0).effects.get(
                            effectIndex)).setDepth(value);
                    }
                }
            } catch(NumberFormatException e)
                { strip.dryField.grabFocus(); }
        }
    }
    
    /**
     * Live feedback while a slider moves: only the panel changes, and the track and effect stay as
     * they are until mouseReleased commits. A drag therefore records at most one undo entry rather
     * than one per step.
     */
    public void stateChanged(ChangeEvent event)
    {
        if(event.getSource() == strip.volumeSlider)
        {
            // Volume slider units are tenths of a dB: slider value 125 shows 12.5.
            float floatValue = strip.volumeSlider.getValue() / 10.0f;
            strip.setVolume(floatValue);
        } else if(event.getSource() == strip.panSlider)
        {
            // Pan, dry and wet sliders use hundredths: slider value -50 gives -0.5.
            float floatValue = strip.panSlider.getValue() / 100.0f;
            strip.setPan(floatValue);
        } else if(event.getSource() == strip.drySlider)
        {
            float floatValue = strip.drySlider.getValue() / 100.0f;
            strip.setDry(floatValue);
        } else if(event.getSource() == strip.wetSlider)
        {
            float floatValue = strip.wetSlider.getValue() / 100.0f;
            strip.setWet(floatValue);
        }
    }
    
    /**
     * Presses need no handling; the commit happens on release.
     */
    public void mousePressed(MouseEvent event)
        { return; }
    
    /**
     * Commits a slider's final position to the model, recording one undo entry when it differs
     * from the stored value.
     */
    public void mouseReleased(MouseEvent event)
    {
        if(event.getSource() == strip.volumeSlider)
        {
            // Recomputed from the slider with the same tenths scale stateChanged uses.
            float floatValue = strip.volumeSlider.getValue() / 10.0f;
            
            if(project.getTrack(0).gainDb != floatValue)
            {
                // stateChanged already moved the panel to the new value during the drag, so the
                // panel is set back to the model's value while storeUndo receives it. Afterwards
                // it is moved forward to the new value again.
                strip.setVolume(project.getTrack(0).gainDb);
                String undoContext = null;
                Object context[] = new Object[2];
                context[0] = strip;
                context[1] = project.getTrack(0);
                
                if(project.getTrack(0).waveforms.size() > 0)
                {
                    undoContext = new String(
                        project.getTrack(0).getWaveform(0).path);
                }
                CurvePoint.undoManager.storeUndo(context,
                    "Undo Volume", (byte) 1, undoContext);
                strip.setVolume(floatValue);
            }
            // The model is written even when the value has not changed.
            project.getTrack(0).setVolume(floatValue);
        } else if(event.getSource() == strip.panSlider)
        {
            float floatValue = strip.panSlider.getValue() / 100.0f;
            // Pan also sets the panel to the slider value first, then follows the same reset,
            // record and restore steps as volume.
            strip.setPan(floatValue);
            if(project.getTrack(0).pan != floatValue)
            {
                strip.setPan(project.getTrack(0).pan);
                String undoContext = null;
                Object context[] = new Object[2];
                context[0] = strip;
                context[1] = project.getTrack(0);
                
                if(project.getTrack(0).waveforms.size() > 0)
                {
                    undoContext = new String(
                        project.getTrack(0).getWaveform(0).path);
                }
                CurvePoint.undoManager.storeUndo(context,
                    "Undo Pan", (byte) 1, undoContext);
                strip.setPan(floatValue);
            }
            project.getTrack(0).setPan(floatValue);
        } else if(event.getSource() == strip.drySlider)
        {
            float floatValue = strip.drySlider.getValue() / 100.0f;

            int effectIndex;            
            // With the list disabled or no valid selection, the dry slider's position stays in the
            // panel only and never reaches an effect.
            if(strip.effectList.isEnabled())
            {
                effectIndex = strip.effectList.getSelectedIndex();
                if((effectIndex >= 0) &&
                    (effectIndex < project.getTrack(0).effects.size()))
                {
                    if(((BasicTrack) project.getTrack(0).effects.get(
                        effectIndex)).getRate() != floatValue)
                    {
                        // Same reset, record and restore of the panel as for volume, using the
                        // effect's rate as the old value.
                        strip.setDry(((BasicTrack) project.getTrack(0).effects.get(
                            effectIndex)).getRate());
                        String undoContext = null;
                        Object context[] = new Object[2];
                        context[0] = strip;
                        context[1] = project.getTrack(0).effects.get(
                            effectIndex);
                        
                        if(project.getTrack(0).waveforms.size() > 0)
                        {
                            undoContext = new String(project.getTrack(
                                0).getWaveform(0).path);
                        }
                        CurvePoint.undoManager.storeUndo(context,
                            "Undo Dry Mix", (byte) 1, undoContext);
                        strip.setDry(floatValue);
                    }
                    ((BasicTrack) project.getTrack(0).effects.get(
                        effectIndex)).setRate(floatValue);
                }
            }
        } else if(event.getSource() == strip.wetSlider)
        {
            float floatValue = strip.wetSlider.getValue() / 100.0f;
            // Unlike the dry branch, wet sets the panel to the slider value before the list is
            // checked.
            strip.setWet(floatValue);

            int effectIndex;            
            if(strip.effectList.isEnabled())
            {
                effectIndex = strip.effectList.getSelectedIndex();
                if((effectIndex >= 0) &&
                    (effectIndex < project.getTrack(0).effects.size()))
                {
                    if(((BasicTrack) project.getTrack(0).effects.get(
                        effectIndex)).getDepth() != floatValue)
                    {
                        // The effect's current depth is the old value shown while the undo entry
                        // is stored.
                        strip.setWet(((BasicTrack) project.getTrack(0).effects.get(
                            effectIndex)).getDepth());
                        String undoContext = null;
                        Object context[] = new Object[2];
                        context[0] = strip;
                        context[1] = project.getTrack(0).effects.get(
                            effectIndex);
                        
                        if(project.getTrack(0).waveforms.size() > 0)
                        {
                            undoContext = new String(project.getTrack(
                                0).getWaveform(0).path);
                        }
                        CurvePoint.undoManager.storeUndo(context,
                            "Undo Wet Mix", (byte) 1, undoContext);
                        strip.setWet(floatValue);
                    }
                    ((BasicTrack) project.getTrack(0).effects.get(
                        effectIndex)).setDepth(floatValue);
                }
            }
        }
    }
    
    /**
     * Clicks, enters and exits are not used; for sliders only the release matters.
     */
    public void mouseClicked(MouseEvent e)
        { return; }

    
    public void mouseEntered(MouseEvent e)
        { return; }
  
    
    public void mouseExited(MouseEvent e)
        { return; }
    
}
