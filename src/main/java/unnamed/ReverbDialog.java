/*
 * Builds and runs the editor dialog for one ReverbEffect, with a preset row, a close button,
 * reverb and EQ tabs and a bypass checkbox. The dialog listens to its own widgets, and
 * actionPerformed dispatches on the event source. Handlers store an undo step before rename,
 * bypass and recorded preset-load changes, write and read presets as object streams under the
 * presets folder, and push name changes to the two lists passed in. update() copies the effect's
 * values into every widget and recomputes the effect's band weights from the room size; a loaded
 * preset reaches the screen through it.
 */
package unnamed;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

public final class ReverbDialog extends ChildDialog implements Refreshable,
                                                               ActionListener,
                                                               FocusListener {
    /*------- frequency scale of the EQ graph -------*/
    public static final float[] BAND_FREQUENCIES = {
        40f, 80f , 165f, 330f, 665f,
        1340f, 2700f, 5430f, 11000f, 22000f};


    /*------- convenient reference to widgets on panel -------*/
    CloseButtonPanel  closeBar;
    PresetPanel       presetBar;

    JCheckBox         bypassBox;

    ReverbPanel       reverbPanel;
    BandControlPanel  eqPanel;

    JTabbedPane       tabs;

    /**
     * Color of the EQ graph's grid lines and labels.
     */
    static final Color GRAY_COLOR = new Color(100, 100, 100);

    /*------- remembers what effect we're editing -------*/
    ReverbEffect  effect;
    /**
     * Lists whose refreshItems is called after every rename; either may be null and is then
     * skipped.
     */
    private EffectList       onApply;
    private EffectComboBox   onClose;
    /**
     * While true, the close, save, delete and preset-combo handlers return at once; the name and
     * bypass handlers do not check it.
     */
    boolean       ignoreEvents;
    float         mixLevel;

    /**
     * Passed along with every undo step this dialog stores; it stays null when no file is given.
     */
    String        presetFile;


    /*------- the ctor constructs and display the effects dialog -------*/
    public ReverbDialog(ReverbEffect effect, String filter,
                        EffectList send, EffectComboBox rcv, 
                        boolean update, String file) {
        super(CurvePoint.frame, effect);

        EscapeAction3         escapeAction = new EscapeAction3(this);

        GridBagLayout         gridbag = new GridBagLayout();
        GridBagConstraints    c = new GridBagConstraints();

        JPanel                bypassBar; 
        GridBagLayout         gridbag2;
        GridBagConstraints    c2;
        JPanel                combinedTabsPanel;

        setTitle("Reverb");
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        getContentPane().setLayout(gridbag);


        //get the panel with the preset controls
        presetBar = new PresetPanel(filter, effect);
        presetBar.nameField.addActionListener(this);
        presetBar.nameField.addFocusListener(this);
        presetBar.saveButton.addActionListener(this);
        presetBar.deleteButton.addActionListener(this);
        presetBar.presetCombo.addActionListener(this);
        // The same constraints object c serves every cell of the outer grid, so values not reset
        // later carry over: fill BOTH, the NORTHWEST anchor and the 5-pixel left inset apply to
        // all four cells. Row 0 holds the presets and the close bar, and row 1 holds the tabs and
        // the bypass column.
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets.top = 5;
        c.insets.left = 5;
        gridbag.setConstraints(presetBar, c);
        getContentPane().add(presetBar);

        //get the panel with the close button
        closeBar = new CloseButtonPanel();
        closeBar.closeButton.addActionListener(this);
        // WHEN_IN_FOCUSED_WINDOW makes Escape work from any focused child, running EscapeAction3,
        // which disposes the dialog without the ignoreEvents check the Close button makes.
        closeBar.closeButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "pressed ESCAPE");
        closeBar.closeButton.getActionMap().put("pressed ESCAPE", escapeAction);
        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.insets.bottom = 0;
        c.insets.right = 5;
        c.insets.top = 5;
        gridbag.setConstraints(closeBar, c);
        getContentPane().add(closeBar);

        //tabbed pane for reverb/equalization tabs
        reverbPanel = new ReverbPanel(this);
        eqPanel = new BandControlPanel(this);
        tabs = new JTabbedPane();
        tabs.add("Reverb", reverbPanel);
        tabs.add("Eq", eqPanel);

        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.insets.right = 0;
        c.insets.bottom = 5;
        gridbag.setConstraints(tabs, c);
        getContentPane().add(tabs);

        //panel with bypass checkbox
        combinedTabsPanel = new JPanel();
        gridbag2 = new GridBagLayout();
        c2 = new GridBagConstraints();
        combinedTabsPanel.setLayout(gridbag2);

        bypassBox = new JCheckBox("Bypass");
        bypassBox.setFont(Fonts.getSansSerifFont());
        bypassBox.addActionListener(this);
        bypassBox.setToolTipText("Select to bypass this effect");        
        c2.gridx = 0;
        c2.gridy = 0;
        c2.weightx = 1.0;
        c2.weighty = 0.0;
        c2.anchor = GridBagConstraints.NORTHWEST;
        c2.fill = GridBagConstraints.HORIZONTAL;
        gridbag2.setConstraints(bypassBox, c2);
        combinedTabsPanel.add(bypassBox);

        //filler panel
        bypassBar = new JPanel();
        // The filler takes all the spare height so the checkbox stays at the top of its column.
        c2.gridy = 1;
        c2.weighty = 1.0;
        c2.fill = GridBagConstraints.BOTH;
        gridbag2.setConstraints(bypassBar, c2);
        combinedTabsPanel.add(bypassBar);


        c.gridx = 1;
        c.gridy = 1;
        c.weightx = 0.0;
        c.weighty = 1.0;
        gridbag.setConstraints(combinedTabsPanel, c);
        getContentPane().add(combinedTabsPanel);


        //set custom focus traversal policy
        setFocusTraversalPolicy(new ReverbFocusOrder(this));

        /*------- init effect -------*/
        this.effect = effect;
        this.onApply = send;
        this.onClose = rcv;
        presetFile = null;
        if (file != null) { presetFile = new String(file); }      
        // With update true, the selected preset is read into the effect without an undo step and
        // then shown; otherwise the widgets simply show the effect as given.
        if (update) { loadPreset(false); }
        else { update(); }

        mixLevel = 0f;

        ignoreEvents = false;

        // Sizes the dialog after every widget has received its values.
        pack();
    }

  @Override
  public final void actionPerformed(ActionEvent evt) {    
      if(evt.getSource() == closeBar.closeButton) {
          if (ignoreEvents) { return; }
          dispose();
      }
      else if (evt.getSource() == presetBar.saveButton) {
          if (ignoreEvents) { return; }
          ReverbDialog parent = this;

          // Presets live in the presets folder under CurvePoint.dataDirectory; delete and load
          // build the same path from the combo's selection.
          JFileChooser fileChooser = new JFileChooser(CurvePoint.dataDirectory+"presets"+File.separator);
          fileChooser.addChoosableFileFilter(new PresetFileFilter2(parent));

          /*------ display dialog using fileSave method ------*/
          int code = fileChooser.showSaveDialog(parent);

          if (code == JFileChooser.APPROVE_OPTION) {
              try {
                  String fileName = fileChooser.getSelectedFile().getPath();
                  String name = fileChooser.getSelectedFile().getName();
                  boolean isNew = true;


                  //check for file extension
                  String extension = null;
                  // Every saved preset ends in ".kp5": a name with no extension or a different one
                  // has it appended, while a matching one in any case is kept. For example "hall"
                  // becomes "hall.kp5", "hall.txt" becomes "hall.txt.kp5", "hall.KP5" stays, and
                  // "hall." (dot last) becomes "hall..kp5"; name gets the same suffix for the
                  // combo.
                  int pos = fileName.lastIndexOf('.');
                  String submit = new String("kp"+Integer.toString(5));
                  if ((pos > 0) && (pos < fileName.length()-1)) { 
                      extension = fileName.substring(pos+1).toLowerCase(); 
                  }
                  if (extension == null) {
                      fileName = fileName + "." + submit;
                      name = name + "." + submit;
                  }
                  else if (!extension.equals(submit)) {
                      fileName = fileName + "." + submit;
                      name = name + "." + submit;
                  }

                  // Overwriting needs an explicit Yes, with No as the default; an existing file
                  // also marks the save as not new, so its name is not added to the combo a second
                  // time.
                  File preset = new File(fileName);
                  if (preset.exists()) {
                      isNew = false;

                      Object[] options = {"Yes", "No"};
                      int n = JOptionPane.showOptionDialog(parent,
                                                           "The specified file already exists.  "
                                                           +"Do you want to save over it?", 
                                                           "Save", JOptionPane.YES_NO_OPTION, 
                                                           JOptionPane.WARNING_MESSAGE,
                                                           null, options, options[1]);
                      if (n != JOptionPane.YES_OPTION) { return; }
                  }

                  // The file holds whatever effect.writeExtra writes, and loadPreset reads it back
                  // with readExtra, so the two must stay in step.
                  ObjectOutputStream outFile = new ObjectOutputStream(new FileOutputStream(fileName));

                  effect.writeExtra(outFile);

                  outFile.flush();
                  outFile.close();
               
                  if (isNew) { presetBar.presetCombo.addItem(name); }

                  // "None" is the placeholder the combo holds when no presets exist (see delete).
                  // After the first save the new entry at index 1 is selected and the placeholder
                  // removed; otherwise a new entry is selected as the last item.
                  presetBar.presetCombo.setEnabled(true);
                  String str = (String)presetBar.presetCombo.getSelectedItem();
                  if (str.equals("None")) {
                      presetBar.presetCombo.setSelectedIndex(1);

                      presetBar.presetCombo.removeItemAt(0);
                  }
                  else {
                      if (isNew) {
                        presetBar.presetCombo.setSelectedIndex(presetBar.presetCombo.getItemCount()-1);
                      }
                  }

              } catch (FileNotFoundException d) {
                  // Both failures happen before the combo is touched, so it stays as it was and
                  // the same message is shown.
                  JOptionPane.showMessageDialog(parent,
                                                "Detected an error when attempting "
                                                + "to save the preset",
                                                "Error",
                                                JOptionPane.ERROR_MESSAGE);
              } catch (IOException d) {
                  JOptionPane.showMessageDialog(parent,
                                                "Detected an error when attempting "
                                                + "to save the preset",
                                                "Error",
                                                JOptionPane.ERROR_MESSAGE);
              }
          }
      }
      else if (evt.getSource() == presetBar.deleteButton) {
          if (ignoreEvents) { return; }
          ReverbDialog parent = this;          
          String path = presetBar.getSelectedPreset();
          // The selection is joined onto the presets folder; a null selection gets the same error
          // as a missing file.
          if (path == null) {
            JOptionPane.showMessageDialog(parent,
                                          "Cannot find preset file",
                                          "Error",
                                          JOptionPane.ERROR_MESSAGE);
          }
          else  {
            File del = new File(CurvePoint.dataDirectory+"presets"+File.separator+path);
            if (del.exists()) {
              Object[] options = {"Yes", "No"};
              int n = JOptionPane.showOptionDialog(parent,
                                                  "This preset will no longer be available.  "
                                                  + "Do you want to continue?", 
                                                  "Continue", JOptionPane.YES_NO_OPTION, 
                                                  JOptionPane.WARNING_MESSAGE,
                                                  null, options, options[1]);
              // After Yes, a failed delete is reported but the entry is still removed from the
              // combo.
              if (n != JOptionPane.YES_OPTION) { return; }
              if (!del.delete()) {
                    JOptionPane.showMessageDialog(parent,
                                                "Error deleting preset file",
                                                "Error",
                                                JOptionPane.ERROR_MESSAGE);
                }

              // Removing the only entry would leave the combo empty, so "None" is added before
              // index 0 is removed. The combo is also disabled, which makes loadPreset do nothing
              // until a save re-enables it.
              if (presetBar.presetCombo.getItemCount() > 1) {
                  presetBar.presetCombo.removeItemAt(presetBar.presetCombo.getSelectedIndex());
              }
              else {
                  presetBar.presetCombo.setEnabled(false);
                  presetBar.presetCombo.addItem("None");                    
                  presetBar.presetCombo.removeItemAt(0);
              }
            }
            else { JOptionPane.showMessageDialog(parent,
                                          "Cannot find preset file",
                                          "Error",
                                          JOptionPane.ERROR_MESSAGE); }
          }
      }
      else if (evt.getSource() == presetBar.presetCombo) {
          if (ignoreEvents) { return; }
          // Picking a preset loads it into the effect with an undo step.
          loadPreset(true);
      }
      else if (evt.getSource() == presetBar.nameField) {
          // Enter in the name field runs the same rename as losing focus: an undo step only when
          // the text differs, then the name is set and both lists refreshed.
          if (!effect.getName().equals(presetBar.nameField.getText())) {
              CurvePoint.undoManager.storeUndo(new Object[] {effect}, "Undo Reverb Title", 
                CurvePoint.currentView, presetFile);
          }

          effect.setName(presetBar.nameField.getText());
          if (onApply != null) { onApply.refreshItems(); }
          if (onClose != null) { onClose.refreshItems(); }
      }
      else if (evt.getSource() == bypassBox) {
          // The checkbox mirrors effect.isEnabled(), as update() sets it; when the two already
          // agree, nothing changes and no undo step is stored.
          if (effect.isEnabled() == bypassBox.isSelected()) {
              return;
          }
          CurvePoint.undoManager.storeUndo(new Object[] {effect}, "Undo Reverb Bypass", 
            CurvePoint.currentView, presetFile);
          effect.setEnabled(bypassBox.isSelected());
      }
  }

  @Override
  public final void focusGained(FocusEvent evt) { }

  @Override
  public final void focusLost(FocusEvent evt) { 
      // Repeats the name field's action branch so a name typed without pressing Enter still
      // applies when focus leaves.
      if (evt.getSource() == presetBar.nameField) {
          if (!effect.getName().equals(presetBar.nameField.getText())) {
              CurvePoint.undoManager.storeUndo(new Object[] {effect}, "Undo Reverb Title", 
                CurvePoint.currentView, presetFile);
          }

          effect.setName(presetBar.nameField.getText());
          if (onApply != null) { onApply.refreshItems(); }
          if (onClose != null) { onClose.refreshItems(); }
      }
  }

  /**
   * Reads the selected preset into the effect, then refreshes the widgets. record adds an undo
   * step first, which the constructor skips. That step is stored before reading, so a failed read
   * still leaves one. A disabled combo, which holds only the "None" placeholder, loads nothing; on
   * a read error a message is shown and update() is not run.
   */
  private void loadPreset(boolean record) {
    if (presetBar.presetCombo.isEnabled()) {
      if (record) {
          CurvePoint.undoManager.storeUndo(new Object[] {effect}, "Undo Reverb Preset", CurvePoint.currentView, presetFile);
      }

      String path = presetBar.getSelectedPreset();
      try {
          ObjectInputStream inFile = new ObjectInputStream(new FileInputStream(
              CurvePoint.dataDirectory+"presets"+File.separator+path));
          effect.readExtra(inFile);
          inFile.close();
          update();
      } catch (IOException e) {
          JOptionPane.showMessageDialog(this,
                                        "Detected an error when attempting "
                                        + "to read the preset",
                                        "Error",
                                        JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  /*------- update refreshes the dialog's state based on the effect's -------*/
  @Override
  public final void update() {
      /*------- set all the widgets with normalized values -------*/
      presetBar.nameField.setText(effect.getName());

      // Sliders take integers, so the frequency is truncated and the gain scaled by 10: -3.5 dB
      // sets the slider to -35 while the field shows "-3.5".
      for (int i = 0; i < 3; i++) {
          eqPanel.frequencySliders[i].setValue((int)effect.getBandFrequency(i));
          eqPanel.frequencyFields[i].setText(Float.toString(effect.getBandFrequency(i)));
          eqPanel.gainSliders[i].setValue((int)(effect.getBandGain(i)*10f));
          eqPanel.gainFields[i].setText(Float.toString(effect.getBandGain(i)));
      }
      eqPanel.responseDisplay.updateLabels();
      eqPanel.graph.revalidate();
      eqPanel.graph.repaint();

      // Room size and smoothness are truncated to whole numbers; early decay and decay are shown
      // in hundredths, so 0.5 becomes 50.
      reverbPanel.roomSizeSlider.setValue((int)effect.roomSize);
      reverbPanel.roomSizeField.setText(Integer.toString((int)effect.roomSize));

      reverbPanel.earlyDecaySlider.setValue((int) (effect.earlyDecay * 100f));
      reverbPanel.earlyDecayField.setText(Integer.toString((int) (effect.earlyDecay * 100f)));

      reverbPanel.decaySlider.setValue((int) (effect.decay * 100f));
      reverbPanel.decayField.setText(Integer.toString((int) (effect.decay * 100f)));
    
      reverbPanel.smoothnessSlider.setValue((int) effect.smoothness);
      reverbPanel.smoothnessField.setText(Integer.toString((int) effect.smoothness));

      bypassBox.setSelected(effect.isEnabled());

      // derive the band weights from the room size
      ReverbEffect e = effect;
      // update also writes to the effect, recomputing both band weights from the room size r as
      // sqrt(3r/7)·0.6/300 and sqrt(7r/3)·1.4/300. For r = 300 that gives about 0.0227 and 0.1235;
      // every refresh, including one after a preset load, rewrites them.
      float max = (float) Math.sqrt(7f * e.roomSize / 3f);
      float min = (float) Math.sqrt(3f * e.roomSize / 7f);
      e.bandWeights[0] = min * 2f * 0.3f / 300f;
      e.bandWeights[1] = max * 2f * 0.7f / 300f;

      // Repaints the room view only after every value has been set.
      reverbPanel.roomView.revalidate();
      reverbPanel.roomView.repaint();
  }
}
