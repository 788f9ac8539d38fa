/*
 * Edits four reverb parameters of host.effect (room size, early decay, decay and smoothness)
 * through paired text fields and vertical sliders, laid out below a MikePositionPanel. Every
 * accepted edit writes the value into host.effect and calls host.update(). Text fields are checked
 * when Enter is pressed and when they lose focus, while sliders push each movement at once through
 * stateChanged. Undo entries go to CurvePoint.undoManager while host.effect still holds the
 * previous value. Text fields record an entry when a changed value is committed. Sliders record
 * one entry per focus session, using host.mixLevel as the value they had when focus arrived.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The panel is its own action, focus and change listener for all eight controls, so each handler
 * picks its branch by comparing the event source by identity against the fields below.
 */
final class ReverbPanel extends JPanel implements ActionListener, FocusListener, ChangeListener {
   
   /**
    * Placed in the top row with a preferred size of 200x200 and weight 1 in both directions, so it
    * takes any spare space.
    */
   MikePositionPanel roomView;
   /**
    * Each text field mirrors the slider that follows it: the slider's stateChanged writes the
    * field's text, and a valid Enter or focus loss in the field sets the slider.
    */
   JTextField roomSizeField;
   JSlider roomSizeSlider;
   JTextField earlyDecayField;
   JSlider earlyDecaySlider;
   JTextField decayField;
   JSlider decaySlider;
   JTextField smoothnessField;
   JSlider smoothnessSlider;
   /**
    * Owner whose effect, mixLevel, ignoreEvents, presetFile and update() this panel reads and
    * writes; it is assigned only here in the constructor.
    */
   private ReverbDialog host;
   
   /**
    * Builds two GridBag rows. Row 0 holds the room view. Row 1 holds a nested panel of four
    * columns, each with two caption labels, a text field and a slider.
    */
   public ReverbPanel(ReverbDialog dialog) {
      super();
      host = dialog;
      
      // One constraints object serves both outer rows, so the slider panel later inherits the top
      // and left insets of 5 and then adds a bottom inset.
      GridBagLayout gridbag = new GridBagLayout();
      GridBagConstraints constraints = new GridBagConstraints();
      this.setLayout(gridbag);
      
      roomView = new MikePositionPanel(dialog);
      roomView.setPreferredSize(new Dimension(200, 200));
      constraints.gridx = 0;
      constraints.gridy = 0;
      constraints.weightx = 1.0;
      constraints.weighty = 1.0;
      constraints.insets.top = 5;
      constraints.insets.left = 5;
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.fill = GridBagConstraints.BOTH;
      gridbag.setConstraints(roomView, constraints);
      this.add(roomView);
      
      // Inner grid: each column is one parameter. Rows 0 and 1 hold captions, row 2 the field and
      // row 3 the slider, which is the only cell given vertical weight.
      JPanel sliderPanel = new JPanel();
      GridBagLayout gb = new GridBagLayout();
      GridBagConstraints gc = new GridBagConstraints();
      sliderPanel.setLayout(gb);
      
      JLabel infoLabel1 = new JLabel("Room");
      infoLabel1.setFont(Fonts.sansSerifFont);
      gc.gridx = 0;
      gc.gridy = 0;
      gc.weightx = 0.0;
      gc.weighty = 0.0;
      gc.anchor = GridBagConstraints.NORTHWEST;
      gc.fill = GridBagConstraints.HORIZONTAL;
      gb.setConstraints(infoLabel1, gc);
      sliderPanel.add(infoLabel1);
      
      infoLabel1 = new JLabel("size (m2):");
      infoLabel1.setFont(Fonts.sansSerifFont);
      gc.gridy = 1;
      gb.setConstraints(infoLabel1, gc);
      sliderPanel.add(infoLabel1);
      
      roomSizeField = new JTextField(8);
      roomSizeField.addActionListener(this);
      roomSizeField.addFocusListener(this);
      roomSizeField.setToolTipText("Set the room size");
      gc.gridy = 2;
      // Because gc is shared by every cell, the 5 pixel top gap set for the field must be reset to
      // 0 when the next column's caption is placed.
      gc.insets.top = 5;
      gb.setConstraints(roomSizeField, gc);
      sliderPanel.add(roomSizeField);
      
      // Raw Hashtable because JSlider.setLabelTable takes a Dictionary that maps Integer slider
      // values to the components drawn at those ticks.
      Hashtable table = new Hashtable();
      table.put(new Integer(1), new TickLabel2(dialog, "1"));
      table.put(new Integer(2500), new TickLabel2(dialog, "2500"));
      table.put(new Integer(5000), new TickLabel2(dialog, "5000"));
      table.put(new Integer(7500), new TickLabel2(dialog, "7500"));
      table.put(new Integer(10000), new TickLabel2(dialog, "10000"));

      // Range 1 to 10000, starting at 25; 0 is excluded, matching the <= 0 rejection in both field
      // handlers.
      roomSizeSlider = new JSlider(JSlider.VERTICAL, 1, 10000, 25);
      roomSizeSlider.setMajorTickSpacing(2500);
      roomSizeSlider.setMinorTickSpacing(1250);
      roomSizeSlider.setFont(Fonts.smallFont);
      roomSizeSlider.setLabelTable(table);
      roomSizeSlider.addChangeListener(this);
      roomSizeSlider.addFocusListener(this);
      roomSizeSlider.setPaintTicks(true);
      roomSizeSlider.setPaintLabels(true);
      roomSizeSlider.setToolTipText("Set the room size");
      gc.gridy = 3;
      gc.weighty = 1.0;
      gb.setConstraints(roomSizeSlider, gc);      
      sliderPanel.add(roomSizeSlider);
      
      infoLabel1 = new JLabel("Early");
      infoLabel1.setFont(Fonts.sansSerifFont);
      gc.gridx = 1;
      gc.gridy = 0;
      gc.weighty = 0.0;
      // The left inset of 5 stays on gc for columns 1 to 3 and the filler, so only column 0 sits
      // flush with the panel edge.
      gc.insets.left = 5;
      gc.insets.top = 0;
      gb.setConstraints(infoLabel1, gc);
      sliderPanel.add(infoLabel1);
      
      infoLabel1 = new JLabel("decay (%):");
      infoLabel1.setFont(Fonts.sansSerifFont);
      gc.gridy = 1;
      gb.setConstraints(infoLabel1, gc);
      sliderPanel.add(infoLabel1);
      
      earlyDecayField = new JTextField(8);
      earlyDecayField.addActionListener(this);
      earlyDecayField.addFocusListener(this);
      earlyDecayField.setToolTipText("Set the decay of the early reflections");
      gc.gridy = 2;
      gc.insets.top = 5;
      gb.setConstraints(earlyDecayField, gc);
      sliderPanel.add(earlyDecayField);
      
      table = new Hashtable();
      table.put(new Integer(0), new TickLabel2(dialog, "0"));
      table.put(new Integer(25), new TickLabel2(dialog, "25"));
      table.put(new Integer(50), new TickLabel2(dialog, "50"));
      table.put(new Integer(75), new TickLabel2(dialog, "75"));
      table.put(new Integer(100), new TickLabel2(dialog, "100"));
      
      // Early decay is edited as a whole percent from 0 to 100 and stored in host.effect as a
      // fraction, so 50 here means 0.5f.
      earlyDecaySlider = new JSlider(JSlider.VERTICAL, 0, 100, 50);
      earlyDecaySlider.setMajorTickSpacing(50);
      earlyDecaySlider.setMinorTickSpacing(10);
      earlyDecaySlider.setFont(Fonts.smallFont);
      earlyDecaySlider.setLabelTable(table);
      earlyDecaySlider.addChangeListener(this);
      earlyDecaySlider.addFocusListener(this);
      earlyDecaySlider.setPaintTicks(true);
      earlyDecaySlider.setPaintLabels(true);
      earlyDecaySlider.setToolTipText("Set the decay of the early reflections");
      gc.gridy = 3;
      gc.weighty = 1.0;
      gb.setConstraints(earlyDecaySlider, gc);
      sliderPanel.add(earlyDecaySlider);
      
      infoLabel1 = new JLabel("Decay");
      infoLabel1.setFont(Fonts.sansSerifFont);
      gc.gridx = 2;
      gc.gridy = 0;
      gc.weighty = 0.0;
      gc.insets.top = 0;
      gb.setConstraints(infoLabel1, gc);
      sliderPanel.add(infoLabel1);
      
      infoLabel1 = new JLabel("(%)");
      infoLabel1.setFont(Fonts.sansSerifFont);
      gc.gridy = 1;
      gb.setConstraints(infoLabel1, gc);
      sliderPanel.add(infoLabel1);
      
      decayField = new JTextField(8);
      decayField.addActionListener(this);
      decayField.addFocusListener(this);
      decayField.setToolTipText("Set the decay of the initial reflections");
      gc.gridy = 2;
      gc.insets.top = 5;
      gb.setConstraints(decayField, gc);
      sliderPanel.add(decayField);
      
      decaySlider = new JSlider(JSlider.VERTICAL, 0, 100, 50);
      decaySlider.setMajorTickSpacing(25);
      decaySlider.setMinorTickSpacing(5);
      decaySlider.setFont(Fonts.smallFont);
      decaySlider.setLabelTable(table);
      decaySlider.addChangeListener(this);
      decaySlider.addFocusListener(this);
      decaySlider.setPaintTicks(true);
      decaySlider.setPaintLabels(true);
      decaySlider.setToolTipText("Set the decay of the initial reflections");
      gc.gridy = 3;
      gc.weighty = 1.0;
      gb.setConstraints(decaySlider, gc);
      sliderPanel.add(decaySlider);
      
      infoLabel1 = new JLabel("Smoothness");
      infoLabel1.setFont(Fonts.sansSerifFont);
      gc.gridx = 3;
      gc.gridy = 0;
      gc.weighty = 0.0;
      gc.insets.top = 0;
      gb.setConstraints(infoLabel1, gc);
      sliderPanel.add(infoLabel1);
      
      infoLabel1 = new JLabel("(%):");
      infoLabel1.setFont(Fonts.sansSerifFont);
      gc.gridy = 1;
      gb.setConstraints(infoLabel1, gc);
      sliderPanel.add(infoLabel1);
      
      smoothnessField = new JTextField(8);
      smoothnessField.addActionListener(this);
      smoothnessField.addFocusListener(this);
      smoothnessField.setToolTipText("Set the smoothness");
      gc.gridy = 2;
      gc.insets.top = 5;
      gb.setConstraints(smoothnessField, gc);
      sliderPanel.add(smoothnessField);
      
      table = new Hashtable();
      table.put(new Integer(-100), new TickLabel2(dialog, "-100"));
      table.put(new Integer(-50), new TickLabel2(dialog, "-50"));
      table.put(new Integer(0), new TickLabel2(dialog, "0"));
      table.put(new Integer(50), new TickLabel2(dialog, "50"));
      table.put(new Integer(100), new TickLabel2(dialog, "100"));
      
      // Smoothness is the only signed control, from -100 to 100 starting at 0, and host.effect
      // stores it unscaled.
      smoothnessSlider = new JSlider(JSlider.VERTICAL, -100, 100, 0);
      smoothnessSlider.setMajorTickSpacing(50);
      smoothnessSlider.setMinorTickSpacing(10);
      smoothnessSlider.setFont(Fonts.smallFont);
      smoothnessSlider.setLabelTable(table);
      smoothnessSlider.addChangeListener(this);
      smoothnessSlider.addFocusListener(this);
      smoothnessSlider.setPaintTicks(true);
      smoothnessSlider.setPaintLabels(true);
      smoothnessSlider.setToolTipText("Set the smoothness");
      gc.gridy = 3;
      gc.weighty = 1.0;
      gb.setConstraints(smoothnessSlider, gc);
      sliderPanel.add(smoothnessSlider);
      
      // An empty filler in column 4 with weightx 1 takes the extra width, which keeps the four
      // parameter columns packed to the left.
      JPanel dummyPanel = new JPanel();
      gc.gridx = 4;
      gc.weightx = 1.0;
      gb.setConstraints(dummyPanel, gc);
      sliderPanel.add(dummyPanel);

      // Row 1 gets weighty 0 so vertical growth goes to the room view; weightx 1 and fill BOTH
      // carry over from row 0.
      constraints.gridy = 1;
      constraints.weighty = 0.0;
      constraints.insets.bottom = 5;
      gridbag.setConstraints(sliderPanel, constraints);
      this.add(sliderPanel);
      
   }

   /**
    * Runs when Enter is pressed in a text field. The text is parsed as a float and truncated to an
    * int. An out-of-range or unparsable value only moves focus to the matching slider. A valid
    * value is pushed to the slider and to host.effect.
    */
   public final void actionPerformed(ActionEvent evt)
   {
      int value;
      if (evt.getSource() == roomSizeField) {
         try {
            // The int cast truncates toward zero and saturates: "99.9" gives 99, "-0.9" gives 0,
            // "NaN" gives 0, and "Infinity" gives Integer.MAX_VALUE, which fails the range test.
            // An empty field throws NumberFormatException.
            value = (int)Float.parseFloat(roomSizeField.getText());
            if (value <= 0 || value > 10000) {
               // If the focus move succeeds, the field loses focus, so focusLost checks the same
               // text again and shows the error message.
               roomSizeSlider.grabFocus();
            } else {
               // Undo is stored only when the value changes, so pressing Enter and then leaving
               // the field records one entry, not two. The call must come before setValue, whose
               // stateChanged overwrites host.effect.roomSize.
               if (host.effect.roomSize != value) {
                   CurvePoint.undoManager.storeUndo(new Object[] {host.effect}, "Undo Reverb Room Length",
                       CurvePoint.currentView, host.presetFile);
               }
               roomSizeSlider.setValue(value);
               // The value is written again after setValue because setValue fires no ChangeEvent
               // when the slider already shows it.
               host.effect.roomSize = value;
               host.update();
            }
         } catch (NumberFormatException e) {
            roomSizeSlider.grabFocus();
         }
      } else if (evt.getSource() == earlyDecayField) {
         try {
            value = (int)Float.parseFloat(earlyDecayField.getText());
            if (value < 0 || value > 100) {
               earlyDecaySlider.grabFocus();
            } else {
               // The comparison uses the fraction because host.effect keeps early decay as value /
               // 100; for example, 40 typed is compared with and stored as 0.4f.
               if (host.effect.earlyDecay != (float)value / 100.0f) {
                   CurvePoint.undoManager.storeUndo(new Object[] {host.effect}, "Undo Reverb Room Width",
                       CurvePoint.currentView, host.presetFile);
               }
               earlyDecaySlider.setValue(value);
               host.effect.earlyDecay = (float)value / 100.0f;
               host.update();
            }
         } catch (NumberFormatException e) {
            earlyDecaySlider.grabFocus();
         }
      } else if (evt.getSource() == decayField) {
         try {
            value = (int)Float.parseFloat(decayField.getText());
            if (value < 0 || value > 100) {
               decaySlider.grabFocus();
            } else {               
               if (host.effect.decay != (float)value / 100.0f) {
                   CurvePoint.undoManager.storeUndo(new Object[] {host.effect}, "Undo Reverb Decay",
                       CurvePoint.currentView, host.presetFile);
               }               
               decaySlider.setValue(value);
               host.effect.decay = (float)value / 100.0f;
               host.update();
            }
         } catch (NumberFormatException e) {
            decaySlider.grabFocus();
         }
      } else if (evt.getSource() == smoothnessField) {
         try {
            value = (int)Float.parseFloat(smoothnessField.getText());
            // Smoothness accepts negative numbers, so its lower bound is -100 and the value is
            // stored without scaling.
            if (value < -100 || value > 100) {
               smoothnessSlider.grabFocus();
            } else {               
               if (host.effect.smoothness != value) {
                   CurvePoint.undoManager.storeUndo(new Object[] {host.effect}, "Undo Reverb Smoothness",
                       CurvePoint.currentView, host.presetFile);
               }               
               smoothnessSlider.setValue(value);
               host.effect.smoothness = value;
               host.update();
            }
         } catch (NumberFormatException e) {
            smoothnessSlider.grabFocus();
         }
      }
   }
   
   /**
    * When a slider gains focus, its value is saved in host.mixLevel as the baseline that focusLost
    * compares against. One shared field is enough because only one slider can hold focus at a
    * time. Text fields gaining focus are ignored.
    */
   public final void focusGained(FocusEvent e)
   {
      if (e.getSource() == roomSizeSlider) {
         host.mixLevel = roomSizeSlider.getValue();
      } else if (e.getSource() == earlyDecaySlider) {
         host.mixLevel = earlyDecaySlider.getValue();
      } else if (e.getSource() == decaySlider) {         
         host.mixLevel = decaySlider.getValue();
      } else if (e.getSource() == smoothnessSlider) {         
         host.mixLevel = smoothnessSlider.getValue();
      }
   }
   
   /**
    * Commits a text field when it loses focus. Bad input gets a modal error message, and focus is
    * sent back to the field. For a slider whose value moved since focusGained, one undo entry is
    * recorded.
    */
   public final void focusLost(FocusEvent e)
   {
      int value;
      // Cleared on every focus loss and set to true only on the error paths below, just before the
      // modal dialog opens. Within this class it therefore stays true only until the next
      // focusLost.
      host.ignoreEvents = false;
      if (e.getSource() == roomSizeField) {
         try {
            value = (int)Float.parseFloat(roomSizeField.getText());
            // The range matches the slider's minimum and maximum: "0" or "20000" shows the 1 to
            // 10000 message and leaves host.effect.roomSize unchanged, while host.update() still
            // runs.
            if (value <= 0 || value > 10000) {
               host.ignoreEvents = true;
               JOptionPane.showMessageDialog(this, "Please enter a number between 1 and 10000", "Error", JOptionPane.ERROR_MESSAGE);
               // Focus returns to the field, which still holds the rejected text.
               roomSizeField.grabFocus();
               host.update();
            } else {
               // As in actionPerformed, the != check prevents a second undo entry when Enter has
               // already committed the same value.
               if (host.effect.roomSize != value) {
                   CurvePoint.undoManager.storeUndo(new Object[] {host.effect}, "Undo Reverb Room Length",
                       CurvePoint.currentView, host.presetFile);
               }
               roomSizeSlider.setValue(value);
               host.effect.roomSize = value;
               host.update();
            }
         } catch (NumberFormatException ex) {
            // Unparsable text, including an empty field, takes this path. It has its own message
            // but the same recovery steps.
            host.ignoreEvents = true;
            JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
            roomSizeField.grabFocus();
            host.update();
         }
      } else if (e.getSource() == earlyDecayField) {
         try {
            value = (int)Float.parseFloat(earlyDecayField.getText());
            if (value < 0 || value > 100) {
               host.ignoreEvents = true;
               JOptionPane.showMessageDialog(this, "Please enter a number between 0 and 100", "Error", JOptionPane.ERROR_MESSAGE);
               earlyDecayField.grabFocus();
               host.update();
            } else {
               if (host.effect.earlyDecay != (float)value / 100.0f) {
                   CurvePoint.undoManager.storeUndo(new Object[] {host.effect}, "Undo Reverb Room Width",
                       CurvePoint.currentView, host.presetFile);
               }
               earlyDecaySlider.setValue(value);
               host.effect.earlyDecay = (float)value / 100.0f;
               host.update();
            }
         } catch (NumberFormatException ex) {
            host.ignoreEvents = true;
            JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
            earlyDecayField.grabFocus();
            host.update();
         }
      } else if (e.getSource() == decayField) {
         try {
            value = (int)Float.parseFloat(decayField.getText());
            if (value < 0 || value > 100) {
               host.ignoreEvents = true;
               JOptionPane.showMessageDialog(this, "Please enter a number between 0 and 100", "Error", JOptionPane.ERROR_MESSAGE);
               decayField.grabFocus();
               host.update();
            } else {
               if (host.effect.decay != (float)value / 100.0f) {
                   CurvePoint.undoManager.storeUndo(new Object[] {host.effect}, "Undo Reverb Decay",
                       CurvePoint.currentView, host.presetFile);
               }
               decaySlider.setValue(value);
               host.effect.decay = (float)value / 100.0f;
               host.update();
            }
         } catch (NumberFormatException ex) {
            host.ignoreEvents = true;
            JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
            decayField.grabFocus();
            host.update();
         }
      } else if (e.getSource() == smoothnessField) {
         try {
            value = (int)Float.parseFloat(smoothnessField.getText());
            // Only smoothness allows negative input, so its message names -100 as the lower bound.
            if (value < -100 || value > 100) {
               host.ignoreEvents = true;
               JOptionPane.showMessageDialog(this, "Please enter a number between -100 and 100", "Error", JOptionPane.ERROR_MESSAGE);
               smoothnessField.grabFocus();
               host.update();
            } else {
               if (host.effect.smoothness != value) {
                   CurvePoint.undoManager.storeUndo(new Object[] {host.effect}, "Undo Reverb Smoothness",
                       CurvePoint.currentView, host.presetFile);
               }
               smoothnessSlider.setValue(value);
               host.effect.smoothness = value;
               host.update();
            }
         } catch (NumberFormatException ex) {
            host.ignoreEvents = true;
            JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
            smoothnessField.grabFocus();
            host.update();
         }
      } else if (e.getSource() == roomSizeSlider) {
         // Restore the value from when the slider got focus so the undo entry captures it
         value = roomSizeSlider.getValue();
         // host.mixLevel holds the value from focusGained. If the slider ends where it started,
         // for example dragged from 25 to 300 and back to 25, no undo entry is made.
         if (value != host.mixLevel) {
            host.effect.roomSize = host.mixLevel;
            CurvePoint.undoManager.storeUndo(new Object[] {host.effect}, "Undo Reverb Room Length",
               CurvePoint.currentView, host.presetFile);
            // The current value is restored after the undo call. For example, if the slider was
            // focused at 25 and left at 300, roomSize goes 300, then 25, then 300 across these
            // steps.
            host.effect.roomSize = value;
            host.update();
         }
      } else if (e.getSource() == earlyDecaySlider) {
         value = earlyDecaySlider.getValue();
         if (value != host.mixLevel) {
            // mixLevel holds a whole percent, so it is scaled like the slider value: 50 becomes
            // 0.5f.
            host.effect.earlyDecay = (float)host.mixLevel / 100.0f;
            CurvePoint.undoManager.storeUndo(new Object[] {host.effect}, "Undo Reverb Room Width",
               CurvePoint.currentView, host.presetFile);
            host.effect.earlyDecay = (float)value / 100.0f;
            host.update();
         }
      } else if (e.getSource() == decaySlider) {
         value = decaySlider.getValue();
         if (value != host.mixLevel) {
            host.effect.decay = (float)host.mixLevel / 100.0f;
            CurvePoint.undoManager.storeUndo(new Object[] {host.effect}, "Undo Reverb Decay",
               CurvePoint.currentView, host.presetFile);
            host.effect.decay = (float)value / 100.0f;
            host.update();
         }
      } else if (e.getSource() == smoothnessSlider) {
         value = smoothnessSlider.getValue();
         if (value != host.mixLevel) {
            // Smoothness is restored unscaled, matching how stateChanged stores it.
            host.effect.smoothness = host.mixLevel;
            CurvePoint.undoManager.storeUndo(new Object[] {host.effect}, "Undo Reverb Smoothness",
               CurvePoint.currentView, host.presetFile);
            host.effect.smoothness = value;
            host.update();
         }
      }
   }

   /**
    * Fires for every slider movement, including setValue calls from the handlers above. It copies
    * the value into the text field and host.effect and calls host.update(), but never records
    * undo, which is left to focusLost.
    */
   public final void stateChanged(ChangeEvent e) {
      int value;
      if (e.getSource() == roomSizeSlider) {
         value = roomSizeSlider.getValue();
         // setText fires no ActionEvent, so mirroring the value here does not re-enter
         // actionPerformed.
         roomSizeField.setText(Integer.toString(value));
         host.effect.roomSize = value;
         host.update();
      } else if (e.getSource() == earlyDecaySlider) {
         value = earlyDecaySlider.getValue();
         earlyDecayField.setText(Integer.toString(value));
         // Early decay and decay are stored as fractions, so slider 75 gives 0.75f; room size and
         // smoothness keep the raw integer.
         host.effect.earlyDecay = (float)value / 100.0f;
         host.update();
      } else if (e.getSource() == decaySlider) {
         value = decaySlider.getValue();
         decayField.setText(Integer.toString(value));
         host.effect.decay = (float)value / 100.0f;
         host.update();
      } else if (e.getSource() == smoothnessSlider) {
         value = smoothnessSlider.getValue();
         smoothnessField.setText(Integer.toString(value));
         host.effect.smoothness = value;
         host.update();
      }
   }
}
