/*
 * Provides a Swing dialog that edits a five-band ParametricEqualizer through per-band toggles,
 * frequency and gain text fields and sliders, a precision slider, a bypass box and preset file
 * controls. Edits reach the equalizer by three paths: actionPerformed for Enter in text fields,
 * buttons, toggles and the preset combo; stateChanged for live slider movement; and focusLost,
 * which commits text fields and records undo for sliders. update() copies the equalizer's state
 * back into every control. focusGained stores the slider value in lastValue so that the next
 * focusLost can record undo with the pre-drag value. focusLost sets ignoreEvents while an error
 * dialog is showing so that button and combo actions are dropped.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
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
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Graphical editor for parametric equalizer.
 */
  public final class EqualizerDialog extends ChildDialog
    implements Refreshable, ActionListener, FocusListener, ChangeListener
  {

    // Commonly used beans

    /** Button bar with close button. */
    CloseButtonPanel buttonBar;

    /** Panel for controlling preset information. */
    PresetPanel presetPanel;

    /** Toggle for bypassing effect. */
    JCheckBox bypassBox;

    // Frequency band controls

    /** Toggles for selecting active frequency bands. */
    JCheckBox bandToggles[];

    /** Text fields for adjusting frequency bands. */
    JTextField bandFrequencyFields[];

    /** Sliders for adjusting frequency bands. */
    JSlider bandFrequencySliders[];

    /** Text fields for adjusting gain per band, in dB. */
    JTextField bandGainFields[];

    /** Sliders for adjusting gain per band, in tenths of a dB. */
    JSlider bandGainSliders[];

    /** Graph showing frequency response. */
    private EqualizerGraphPanel graph;

    /** Gray color. */
    static final Color GRAY_COLOR = new Color(100, 100, 100);

    /** Panel with band labels. */
    private BandLabelPanel infoPanel;

    /** Slider for adjusting the precision. */
    JSlider precisionSlider;

    /** Equalizer being edited. */
    ParametricEqualizer equalizer;

    /** Parent to edit. */
    private EffectList editCallback;

    /** Combo box for equalizer in edit window. */
    private EffectComboBox closeCallback;

    /** Flag to ignore events while an error dialog box is showing. */
    private boolean ignoreEvents;

    /** Last known value, useful for focus change events. */
    private float lastValue;

    /** Label describing action being edited. */
    private String undoLabel;

    /** Supported frequency bands. */
    public final static float[] BAND_FREQUENCIES = {
      40.0f,
      80.0f,
      165.0f,
      330.0f,
      665.0f,
      1340.0f,
      2700.0f,
      5430.0f,
      11000.0f,
      22000.0f,
    };

    /**
     * Constructor.  Creates a parametric equalizer dialog.
     *
     * @param eq Equalizer to be edited.
     * @param name Name handed to the preset panel.
     * @param recordCallback Parent to edit callback reference, or null.
     * @param closeComboCallback Combo box to refresh on title change, or null.
     * @param fromFile Flag indicating whether the parameters should be read from a file.
     * @param undoLabel Label to describe action being edited.
     */
    public EqualizerDialog(ParametricEqualizer eq, String name, EffectList recordCallback, EffectComboBox closeComboCallback, boolean fromFile, String undoLabel) {
      // Passes the application's shared frame and the edited equalizer to the ChildDialog base
      // before any controls are built.
      super(CurvePoint.frame, eq);
      // This action is bound to the ESCAPE key on the close button further down, so Escape and the
      // close button both close the dialog.
      LegacyCloseAction closeAction = new LegacyCloseAction(this);

      // Set up panels
      setTitle("Parametric Equalizer");
      // Closing through the window frame disposes the dialog. The same happens on the close-button
      // path in actionPerformed.
      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      {
        // Set up grid bag
        GridBagLayout gb = new GridBagLayout();
        // The one constraints object c is reused for every top-level cell. Each section overwrites
        // only the fields it needs, so values such as anchor, fill and right inset carry into the
        // cells set later. The resulting grid is: preset panel (0,0), band panel (0,1), button bar
        // (1,0), middle panel (1,1).
        GridBagConstraints c = new GridBagConstraints();
        getContentPane().setLayout(gb);

        // Preset bar
        {
          // Create panel
          presetPanel = new PresetPanel(name, eq);

          // Connect items
          presetPanel.nameField.addActionListener(this);
          // The name field has both an action listener and a focus listener, so a title edit is
          // committed when Enter is pressed and again when focus leaves the field.
          presetPanel.nameField.addFocusListener(this);
          presetPanel.saveButton.addActionListener(this);
          presetPanel.deleteButton.addActionListener(this);
          // Choosing an entry in the preset combo runs loadPreset(true), which reads the file and
          // records an undo step first.
          presetPanel.presetCombo.addActionListener(this);

          // Add to grid bag layout
          c.gridx = 0;
          c.gridy = 0;
          c.weightx = 1.0;
          c.weighty = 0.0;
          c.anchor = GridBagConstraints.NORTHWEST;
          c.fill = GridBagConstraints.HORIZONTAL;
          c.insets.left = 5;
          c.insets.top = 5;
          // weightx 1.0 lets the preset panel take the extra width of column 0, while the button
          // bar beside it keeps weightx 0.
          gb.setConstraints(presetPanel, c);
          getContentPane().add(presetPanel);
        }

        // Panel for bands
        {
          // p1 holds the graph, the frequency block, the gain block and the label panel. p2 is
          // reused for the frequency block and then the gain block.
          JPanel p1;
          JPanel p2;

          // Set up panel
          p1 = new JPanel();
          {
            // Use grid bag layout
            GridBagLayout pgb = new GridBagLayout();
            GridBagConstraints pc = new GridBagConstraints();
            p1.setLayout(pgb);

            // Graph panel
            {
              // The graph receives this dialog. Every band edit below revalidates and repaints it.
              graph = new EqualizerGraphPanel(this);
              // The small preferred size is only a starting size. Weights of 1.0 and fill BOTH let
              // the graph absorb the extra space in p1.
              graph.setPreferredSize(new Dimension(100, 120));

              pc.gridx = 0;
              pc.gridy = 0;
              pc.weightx = 1.0;
              pc.weighty = 1.0;
              pc.anchor = GridBagConstraints.NORTHWEST;
              pc.fill = GridBagConstraints.BOTH;

              pgb.setConstraints(graph, pc);
              p1.add(graph);
            }

            // Constant parts of frequency slider
            {
              // The frequency block has one row per band, holding the toggle, the frequency text
              // field and the frequency slider.
              p2 = new JPanel();
              {
                // Use grid bag layout
                GridBagLayout qgb = new GridBagLayout();
                GridBagConstraints qc = new GridBagConstraints();
                p2.setLayout(qgb);

                // Text field alignment panel
                {
                  // Set up frequency text fields
                  bandToggles = new JCheckBox[5];
                  // Every per-band array has five entries, and every loop in the class runs over
                  // indexes 0 to 4.
                  bandFrequencyFields = new JTextField[5];

                  // Set up labels for sliders
                  Hashtable<Integer,BandLabel> bandLabels = new Hashtable<Integer,BandLabel>();
                  // Keys are slider values in Hz. One table is shared by all five frequency
                  // sliders, but only the last slider paints its labels.
                  bandLabels.put(new Integer(0), new BandLabel(this, "0 Hz"));
                  bandLabels.put(new Integer(5000), new BandLabel(this, "5 KHz"));
                  bandLabels.put(new Integer(10000), new BandLabel(this, "10 KHz"));
                  bandLabels.put(new Integer(15000), new BandLabel(this, "15 KHz"));
                  bandLabels.put(new Integer(20000), new BandLabel(this, "20 KHz"));

                  // Sliders for frequency
                  bandFrequencySliders = new JSlider[5];

                  // Gain controls
                  bandGainFields = new JTextField[5];
                  bandGainSliders = new JSlider[5];

                  // Set up individual frequency controls
                  for (int i = 0; i < 5; ++i) {
                    // Band button
                    bandToggles[i] = new JCheckBox("");
                    bandToggles[i].addActionListener(this);

                    // Bands 0 and 1 start checked and their toggles are disabled, so the user
                    // cannot turn them off. update() later changes only the checked state of
                    // toggles, never whether a toggle is enabled.
                    if (i < 2)
                    {
                      // Keep first two bands active
                      bandToggles[i].setSelected(true);
                      bandToggles[i].setEnabled(false);
                    }

                    bandToggles[i].setToolTipText("Select to add this band");

                    qc.gridx = 0;
                    // Band i goes on row i of the frequency block.
                    qc.gridy = i;
                    qc.weightx = 0.0;
                    qc.weighty = 1.0;
                    qc.anchor = GridBagConstraints.NORTHWEST;
                    qc.fill = GridBagConstraints.HORIZONTAL;
                    qc.insets.left = 0;

                    // Because qc is shared, the top inset of 5 set from the second row onward
                    // stays in place for all later rows.
                    if (i > 0)
                      qc.insets.top = 5;

                    qgb.setConstraints(bandToggles[i], qc);
                    p2.add(bandToggles[i]);

                    // Text field
                    {
                      // The text "60.0" matches the slider's initial 60. Both are overwritten at
                      // the end of the constructor by update(), or by loadPreset when it finds a
                      // preset to read.
                      bandFrequencyFields[i] = new JTextField(5);
                      bandFrequencyFields[i].setText("60.0");
                      bandFrequencyFields[i].addActionListener(this);
                      bandFrequencyFields[i].addFocusListener(this);
                      bandFrequencyFields[i].setToolTipText("Enter frequency of this band");

                      qc.gridx = 1;
                      qc.insets.left = 5;

                      qgb.setConstraints(bandFrequencyFields[i], qc);
                      p2.add(bandFrequencyFields[i]);
                    }

                    // Slider
                    {
                      // The slider covers 20 to 20000 Hz in whole steps, the same range that the
                      // text paths accept. Frequencies set by dragging are therefore whole numbers
                      // of Hz.
                      bandFrequencySliders[i] = new JSlider(JSlider.HORIZONTAL, 20, 20000, 60);
                      bandFrequencySliders[i].setMajorTickSpacing(5000);
                      bandFrequencySliders[i].setMinorTickSpacing(1000);
                      bandFrequencySliders[i].setFont(Fonts.getSmallFont());
                      bandFrequencySliders[i].setLabelTable(bandLabels);
                      // The change listener applies each movement live in stateChanged. The focus
                      // listener brackets a drag with focusGained and focusLost so that one undo
                      // step is recorded.
                      bandFrequencySliders[i].addChangeListener(this);
                      bandFrequencySliders[i].addFocusListener(this);
                      bandFrequencySliders[i].setToolTipText("Change frequency of this band");

                      qc.gridx = 2;
                      // weightx 1.0 gives the slider column the remaining width. Toggles and text
                      // fields keep their preferred width.
                      qc.weightx = 1.0;

                      qgb.setConstraints(bandFrequencySliders[i], qc);
                      p2.add(bandFrequencySliders[i]);
                    }
                  }

                  // Finish last slider
                  bandFrequencySliders[4].setPaintTicks(true);
                  bandFrequencySliders[4].setPaintLabels(true);
                }

                // Add to panel 1
                pc.gridy = 1;
                // pc.gridx is still 0, so the frequency block sits under the graph in column 0 of
                // p1.
                pc.weighty = 0.0;
                pc.insets.top = 5;

                pgb.setConstraints(p2, pc);
                p1.add(p2);
              }
            }

            // Constant parts of gain slider
            {
              // The gain block has one column per band, with the text field on top and the
              // vertical slider below it.
              p2 = new JPanel();
              {
                // Use grid bag layout
                GridBagLayout qgb = new GridBagLayout();
                GridBagConstraints qc = new GridBagConstraints();
                p2.setLayout(qgb);

                // Text field alignment panel
                {
                  // Set up labels for sliders
                  Hashtable<Integer,BandLabel> bandLabels = new Hashtable<Integer,BandLabel>();
                  // Gain slider units are tenths of a dB, so key -200 marks -20 dB and key 100
                  // marks 10 dB.
                  bandLabels.put(new Integer(-200), new BandLabel(this, "-20 dB"));
                  bandLabels.put(new Integer(-100), new BandLabel(this, "-10 dB"));
                  bandLabels.put(new Integer(0), new BandLabel(this, "0 dB"));
                  bandLabels.put(new Integer(100), new BandLabel(this, "10 dB"));
                  bandLabels.put(new Integer(200), new BandLabel(this, "20 dB"));

                  // Set up individual gain controls
                  for (int i = 0; i < 5; ++i) {
                    // Text field
                    {
                      bandGainFields[i] = new JTextField(5);
                      bandGainFields[i].setText("0.0");
                      bandGainFields[i].addActionListener(this);
                      bandGainFields[i].addFocusListener(this);
                      bandGainFields[i].setToolTipText("Enter gain for this band");

                      // Band i occupies column i. Row 0 holds the text field and row 1 holds the
                      // slider.
                      qc.gridx = i;
                      qc.gridy = 0;
                      qc.weightx = 1.0;
                      qc.weighty = 0.0;
                      qc.anchor = GridBagConstraints.NORTHWEST;
                      qc.fill = GridBagConstraints.HORIZONTAL;
                      // The top inset is reset here because the previous iteration's slider left
                      // it at 5 on the shared qc.
                      qc.insets.top = 0;

                      // The left inset of 5 applies from the second column onward and stays in
                      // place for the sliders that share qc.
                      if (i > 0)
                        qc.insets.left = 5;

                      qgb.setConstraints(bandGainFields[i], qc);
                      p2.add(bandGainFields[i]);
                    }

                    // Slider
                    {
                      // A range of -200 to 200 tenths equals -20 to +20 dB, the same bounds the
                      // text paths check. For example, a slider value of 35 means 3.5 dB.
                      bandGainSliders[i] = new JSlider(JSlider.VERTICAL, -200, 200, 0);
                      bandGainSliders[i].setMajorTickSpacing(100);
                      bandGainSliders[i].setMinorTickSpacing(20);
                      bandGainSliders[i].setFont(Fonts.getSmallFont());
                      bandGainSliders[i].setLabelTable(bandLabels);
                      bandGainSliders[i].addChangeListener(this);
                      bandGainSliders[i].addFocusListener(this);
                      bandGainSliders[i].setToolTipText("Change gain for this band");

                      qc.gridy = 1;
                      qc.weighty = 1.0;
                      // fill VERTICAL together with weighty 1.0 stretches the sliders to the
                      // height of row 1.
                      qc.fill = GridBagConstraints.VERTICAL;
                      qc.insets.top = 5;

                      qgb.setConstraints(bandGainSliders[i], qc);
                      p2.add(bandGainSliders[i]);
                    }
                  }

                  // Finish last slider
                  bandGainSliders[4].setPaintTicks(true);
                  bandGainSliders[4].setPaintLabels(true);
                }

                // Add to panel 1
                pc.gridx = 1;
                pc.gridy = 0;
                pc.weightx = 0.0;
                pc.weighty = 1.0;
                pc.insets.left = 5;
                pc.insets.top = 0;

                pgb.setConstraints(p2, pc);
                p1.add(p2);
              }
            }

            // Label
            infoPanel = new BandLabelPanel(this);

            // pc.gridx is still 1, so the label panel sits under the gain block, level with the
            // frequency block.
            pc.gridy = 1;
            pc.weighty = 0.0;
            pc.insets.top = 5;

            pgb.setConstraints(infoPanel, pc);
            p1.add(infoPanel);
          }

          // Put into main panel
          c.gridy = 1;
          c.weighty = 1.0;
          c.insets.bottom = 5;
          c.fill = GridBagConstraints.BOTH;

          gb.setConstraints(p1, c);
          getContentPane().add(p1);
        }

        // Button bar
        buttonBar = new CloseButtonPanel();
        // The close button disposes the dialog unless ignoreEvents is set.
        buttonBar.closeButton.addActionListener(this);
        // WHEN_IN_FOCUSED_WINDOW makes Escape reach closeAction whichever control has focus,
        // through the action-map key put on the next line.
        buttonBar.closeButton.getInputMap(
          JComponent.WHEN_IN_FOCUSED_WINDOW).put(
            KeyStroke.getKeyStroke("ESCAPE"), "pressed ESCAPE");
        buttonBar.closeButton.getActionMap().put("pressed ESCAPE", closeAction);

        // Add to grid bag layout
        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.insets.bottom = 0;
        c.insets.right = 5;

        gb.setConstraints(buttonBar, c);
        getContentPane().add(buttonBar);

        // Middle panel
        {
          // The middle panel holds the bypass toggle, the precision label and the precision slider
          // stacked in column 1.
          JPanel p1;
          JLabel p2;
          JPanel p3;
          Hashtable<Integer,BandLabel> precisionLabels;

          // Set up panel
          p1 = new JPanel();
          {
            // Use grid bag layout
            GridBagLayout pgb = new GridBagLayout();
            GridBagConstraints pc = new GridBagConstraints();
            p1.setLayout(pgb);

            // Bypass toggle
            bypassBox = new JCheckBox("Bypass");
            bypassBox.setFont(Fonts.getSansSerifFont());
            bypassBox.addActionListener(this);
            bypassBox.setToolTipText("Select to bypass this effect");

            // Add to parent
            pc.gridx = 0;
            pc.gridy = 0;
            pc.weightx = 1.0;
            pc.weighty = 0.0;
            pc.anchor = GridBagConstraints.NORTHWEST;
            pc.fill = GridBagConstraints.HORIZONTAL;

            pgb.setConstraints(bypassBox, pc);
            p1.add(bypassBox);

            // Precision label
            p2 = new JLabel("Precision (Hz):");
            p2.setFont(Fonts.getSansSerifFont());

            pc.gridy = 1;
            pc.insets.top = 15;

            pgb.setConstraints(p2, pc);
            p1.add(p2);

            // Label for slider
            precisionLabels = new Hashtable<Integer,BandLabel>();
            // Only the two ends of the precision slider are labelled, with keys at its minimum and
            // maximum values.
            precisionLabels.put(new Integer(50), new BandLabel(this, "Min"));
            precisionLabels.put(new Integer(800), new BandLabel(this, "Max"));

            // Precision slider
            precisionSlider = new JSlider(JSlider.VERTICAL, 50, 800, 425);
            precisionSlider.setMajorTickSpacing(50);
            precisionSlider.setMinorTickSpacing(25);
            precisionSlider.setPaintTicks(true);
            precisionSlider.setPaintLabels(true);
            precisionSlider.setFont(Fonts.sansSerifFont);
            precisionSlider.setLabelTable(precisionLabels);
            precisionSlider.setToolTipText("Set the precision of the equalizer");
            precisionSlider.addChangeListener(this);
            precisionSlider.addFocusListener(this);

            pc.gridy = 2;

            pgb.setConstraints(precisionSlider, pc);
            p1.add(precisionSlider);

            // Add empty panel
            p3 = new JPanel();

            pc.gridy = 5;
            pc.weighty = 1.0;
            pc.fill = GridBagConstraints.BOTH;

            pgb.setConstraints(p3, pc);
            p1.add(p3);
          }

          // Add to parent
          c.gridy = 1;
          c.weighty = 1.0;
          c.insets.bottom = 5;

          gb.setConstraints(p1, c);
          getContentPane().add(p1);
        }
      }

      // Set up names, callbacks, and equalizer
      this.equalizer = eq;
      this.editCallback = recordCallback;
      this.closeCallback = closeComboCallback;
      lastValue = 0.0f;

      if (undoLabel != null)
        this.undoLabel = new String(undoLabel);
      else
        this.undoLabel = null;

      // Setup focus traversal policy
      setFocusTraversalPolicy(new EqualizerFocusPolicy(this, (byte) 0));

      // Update dialog
      if (fromFile)
        loadPreset(false);
      else
        update();

      // pack() sizes the dialog to the preferred sizes set up above. This comes after the controls
      // are filled so the text fields hold real values.
      ignoreEvents = false;
      pack();
    }

    /**
     * <code>ActionListener</code> interface.  Called upon an action event.
     *
     * @param ae Action event that occurred.
     */
    @Override
    public final void actionPerformed(ActionEvent ae) {
      // The chooser is created only on the save path.
      JFileChooser dialog;

      // ignoreEvents guards close, save, delete and the preset combo. A focusLost error sets it
      // before that focusLost shows its dialog, so a click that first caused the field to lose
      // focus is dropped here.
      if (ae.getSource() == buttonBar.closeButton) {
        if (ignoreEvents)
          return;
        dispose();
      }
      else if (ae.getSource() == presetPanel.saveButton) {
        if (ignoreEvents)
          return;

        // The chooser opens in the presets folder under CurvePoint.dataDirectory, the same folder
        // that delete and loadPreset build paths from.
        dialog = new JFileChooser(CurvePoint.dataDirectory + "presets" + File.separator);
        dialog.addChoosableFileFilter(new PresetFileFilter5(this, (byte) 0));

        if (dialog.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
          try {
            boolean existing;
            String filename;
            String displayname;
            String extension;

            // Get extension and filename
            filename = dialog.getSelectedFile().getPath();
            displayname  = dialog.getSelectedFile().getName();
            existing = false;
            extension = null;

            // index > 0 skips names that start with a dot, and index < length - 1 skips names that
            // end with one. "bass.txt" yields extension "txt"; "bass" yields none.
            int index = filename.lastIndexOf('.');
            String ext = "kp" + Integer.toString(7);

            // The extension is lowercased before the comparison, so the expected extension in any
            // case is accepted without a second one being appended.
            if (index > 0 && index < filename.length() - 1)
              extension = filename.substring(index + 1).toLowerCase();

            // With no extension, ext is appended, so "bass" becomes "bass." + ext. With a
            // different extension, ext is added after it, so "bass.txt" becomes "bass.txt." + ext.
            // The display name changes in step with the path.
            if (extension == null) {
              filename += ".";
              displayname += ".";
              filename += ext;
              displayname += ext;
            }
            else if (!extension.equals(ext)) {
              filename += ".";
              displayname += ".";
              filename += ext;
              displayname += ext;
            }

            File fileObj = new File(filename);
            // The default choice is No. Declining returns before anything is written, and the
            // combo is left unchanged.
            if (fileObj.exists()) {
              Object[] options = {"Yes", "No"};

              if (JOptionPane.showOptionDialog(
                this,
                "The specified file already exists.  Do you want to save over it?",
                "Save",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null,
                options,
                options[1]) != JOptionPane.YES_OPTION)
              {
                return;
              }
              // existing stops a second combo entry from being added for a file that was
              // overwritten.
              existing = true;
            }

            // The preset content is whatever equalizer.writeExtra puts on the object stream.
            // loadPreset reads it back with readExtra.
            ObjectOutputStream stream = new ObjectOutputStream(
              new FileOutputStream(filename));

            // Write serialized class (preset)
            equalizer.writeExtra(stream);

            stream.flush();
            stream.close();

            // The combo holds display names. delete and loadPreset join the selected preset to the
            // presets folder to find the file again.
            if (!existing)
              presetPanel.presetCombo.addItem(displayname);

            // Saving guarantees at least one real preset exists, so the combo is enabled even if
            // it showed the disabled "None" placeholder.
            presetPanel.presetCombo.setEnabled(true);

            // When a real preset was selected, a newly added entry becomes the selection, which
            // notifies the combo's action listener and reloads that preset through
            // loadPreset(true). When "None" was showing, the new entry at index 1 is selected
            // first and the placeholder at index 0 is removed afterwards.
            if (!((String)presetPanel.presetCombo.getSelectedItem()).equals("None")) {
              if (!existing)
                presetPanel.presetCombo.setSelectedIndex(presetPanel.presetCombo.getItemCount() - 1);
            }
            else {
              presetPanel.presetCombo.setSelectedIndex(1);
              presetPanel.presetCombo.removeItemAt(0);
            }
          }
          catch (FileNotFoundException e) {
            // Both failure kinds show the same message, and the combo is not updated because the
            // failure happens before those lines.
            JOptionPane.showMessageDialog(this,
              "Detected an error when attempting to save the preset",
              "Error",
              JOptionPane.ERROR_MESSAGE);
          }
          catch (IOException e) {
            JOptionPane.showMessageDialog(this,
              "Detected an error when attempting to save the preset",
              "Error",
              JOptionPane.ERROR_MESSAGE);
          }
        }
      }
      else if (ae.getSource() == presetPanel.deleteButton) {
        if (ignoreEvents)
          return;

        // A null result from getSelectedPreset is reported as a missing file, the same message as
        // a path that does not exist.
        String presetName = presetPanel.getSelectedPreset();
        if (presetName == null) {
          JOptionPane.showMessageDialog(this,
            "Cannot find preset file",
            "Error",
            JOptionPane.ERROR_MESSAGE);
        }
        else {
          // The path matches the one used by save and loadPreset: the presets folder plus the
          // selected name.
          File file = new File(CurvePoint.dataDirectory + "presets"
                  + File.separator + presetName);

          if (file.exists()) {
            Object[] options = {"Yes", "No"};

            if (JOptionPane.showOptionDialog(
                  this,
                  "This preset will no longer be available.  Do you want to continue?",
                  "Continue",
                  JOptionPane.YES_NO_OPTION,
                  JOptionPane.WARNING_MESSAGE,
                  null,
                  options,
                  options[1]) == JOptionPane.YES_OPTION)
            {
              // A failed delete shows an error, but the combo entry is still removed below.
              if (!file.delete())
                JOptionPane.showMessageDialog(this,
                  "Error deleting preset file",
                  "Error",
                  JOptionPane.ERROR_MESSAGE);

              // With several entries, the selected one is removed, and the combo may then select a
              // neighbour and load it. With one entry, the combo is disabled first and "None" is
              // added before the last entry is removed. The combo is never empty, and the
              // selection change that follows is ignored because loadPreset only runs while the
              // combo is enabled.
              if (presetPanel.presetCombo.getItemCount() > 1)
                presetPanel.presetCombo.removeItemAt(presetPanel.presetCombo.getSelectedIndex());
              else {
                presetPanel.presetCombo.setEnabled(false);
                presetPanel.presetCombo.addItem("None");
                presetPanel.presetCombo.removeItemAt(0);
              }
            }
          }
          else
            JOptionPane.showMessageDialog(this,
              "Cannot find preset file",
              "Error",
              JOptionPane.ERROR_MESSAGE);
        }
      }
      else if (ae.getSource() == presetPanel.presetCombo) {
        if (ignoreEvents)
          return;

        // The preset combo's action always records undo before reading the file.
        loadPreset(true);
      }
      else if (ae.getSource() == bypassBox) {
        // No undo step is stored when the equalizer's state already equals the box.
        if (equalizer.isEnabled() == bypassBox.isSelected())
          return;
        // Undo is stored before the change so the recorded step holds the previous state. The same
        // record-then-modify order is used on every edit path.
        CurvePoint.undoManager.storeUndo(new Object[] {equalizer}, "Undo Equalizer Bypass",
          CurvePoint.currentView, undoLabel);
        equalizer.setEnabled(bypassBox.isSelected());
      }
      else if (ae.getSource() == presetPanel.nameField) {
        // Undo is stored only when the text differs, but setName and the callback refreshes run
        // every time.
        if (!equalizer.getName().equals(presetPanel.nameField.getText()))
          CurvePoint.undoManager.storeUndo(new Object[] {equalizer}, "Undo Equalizer Title",
            CurvePoint.currentView, undoLabel);
        equalizer.setName(presetPanel.nameField.getText());

        // Either callback may be null, and each is refreshed only if it was supplied.
        if (editCallback != null)
          editCallback.refreshItems();
        if (closeCallback != null)
          closeCallback.refreshItems();
      }
      else {
        // Gain text actions
        for (int i = 0; i < 5; ++i)
          if (ae.getSource() == bandGainFields[i]) {
            try {
              float gain = Float.parseFloat(bandGainFields[i].getText());
              // An out-of-range value on Enter moves focus to the slider. That makes the field
              // lose focus, and focusLost shows the range message, returns focus to the field and
              // restores it via update(). For example, typing 25 and pressing Enter ends with the
              // old value back in the field.
              if (gain < -20.0f || gain > 20.0f) {
                bandGainSliders[i].grabFocus();
                return;
              }
              if (equalizer.getGain(i) != gain)
                CurvePoint.undoManager.storeUndo(new Object[] {equalizer}, "Undo Equalizer Band Gain",
                  CurvePoint.currentView, undoLabel);
              // setValue fires stateChanged when the slider value changes, which writes value/10
              // into the equalizer and the field. setGain then applies the exact typed value. For
              // example, typing 3.55 leaves the slider at 35, the field at "3.5" and the equalizer
              // at 3.55.
              bandGainSliders[i].setValue((int)(10.0f * gain));
              equalizer.setGain(gain, i);
              graph.revalidate();
              graph.repaint();
              infoPanel.updateLabels();
              // Each band edit ends the same way: the graph is repainted, the band labels are
              // updated and equalizer.invalidate() is called.
              equalizer.invalidate();
            }
            catch (NumberFormatException e) {
              bandGainSliders[i].grabFocus();
            }
            return;
          }
        // Frequency text actions
        for (int i = 0; i < 5; ++i)
          if (ae.getSource() == bandFrequencyFields[i]) {
            try {
              float frequency = Float.parseFloat(bandFrequencyFields[i].getText());
              if (frequency < 20.0f || frequency > 20000.0f) {
                bandFrequencySliders[i].grabFocus();
                return;
              }
              if (equalizer.getFrequency(i) != frequency)
                CurvePoint.undoManager.storeUndo(new Object[] {equalizer}, "Undo Equalizer Band Frequency",
                  CurvePoint.currentView, undoLabel);
              // The cast truncates toward zero, so typing 440.7 puts the slider at 440, while
              // setFrequency stores 440.7.
              bandFrequencySliders[i].setValue((int)frequency);
              equalizer.setFrequency(frequency, i);
              graph.revalidate();
              graph.repaint();
              infoPanel.updateLabels();
              equalizer.invalidate();
            }
            catch (NumberFormatException e) {
              bandFrequencySliders[i].grabFocus();
            }
            return;
          }
        // Toggle enables
        for (int i = 0; i < 5; ++i)
          if (ae.getSource() == bandToggles[i]) {
            // Toggling a band records undo every time, with no check for an unchanged state.
            CurvePoint.undoManager.storeUndo(new Object[] {equalizer}, "Undo Equalizer Use Band",
              CurvePoint.currentView, undoLabel);
            // The band flag is written directly into the equalizer's enabled2 array. The controls
            // below follow equalizer.isEnabled(i) as read back after the write.
            if (i >= 0 && i < 5)
              equalizer.enabled2[i] = bandToggles[i].isSelected();

            // A band's four controls are enabled or disabled together, the same rule update()
            // applies.
            if (equalizer.isEnabled(i)) {
              bandFrequencySliders[i].setEnabled(true);
              bandFrequencyFields[i].setEnabled(true);
              bandGainSliders[i].setEnabled(true);
              bandGainFields[i].setEnabled(true);
            }
            else {
              bandFrequencySliders[i].setEnabled(false);
              bandFrequencyFields[i].setEnabled(false);
              bandGainSliders[i].setEnabled(false);
              bandGainFields[i].setEnabled(false);
            }

            graph.revalidate();
            graph.repaint();
            infoPanel.updateLabels();
            equalizer.invalidate();
          }
      }
    }

    /**
     * <code>FocusListener</code> interface.  Called when a focus change occurs.
     *
     * @param fe Focus change event that occurred.
     */
    @Override
    public final void focusGained(FocusEvent fe) {
      // Precision change
      if (fe.getSource() == precisionSlider) {
        // lastValue holds the value in the slider's own units: precision units, Hz for frequency,
        // tenths of a dB for gain. The matching focusLost compares against it.
        lastValue = (float)precisionSlider.getValue();
        return;
      }
      // Only sliders set lastValue. Text fields keep the value from the last slider that gained
      // focus.
      for (int i = 0; i < 5; ++i) {
        // Frequency change (slider)
        if (fe.getSource() == bandFrequencySliders[i]) {
          lastValue = (float)bandFrequencySliders[i].getValue();
          return;
        }
        // Gain change (slider)
        if (fe.getSource() == bandGainSliders[i]) {
          lastValue = (float)bandGainSliders[i].getValue();
          return;
        }
      }
    }

    /**
     * <code>FocusListener</code> interface.  Called when a focus change occurs.
     *
     * @param fe Focus change event that occurred.
     */
    @Override
    public final void focusLost(FocusEvent fe) {
      // i first holds the precision slider value and is then reused as the band index.
      int i;

      // The flag is cleared on every focus loss, so it only covers the time between an error here
      // and the next focus loss.
      ignoreEvents = false;

      // Title change
      if (fe.getSource() == presetPanel.nameField) {
        // The title commit repeats the Enter path so that leaving the field has the same effect as
        // pressing Enter.
        if (!equalizer.getName().equals(presetPanel.nameField.getText()))
          CurvePoint.undoManager.storeUndo(
            new Object[] {equalizer},
            "Undo Equalizer Title",
            CurvePoint.currentView, undoLabel);
        equalizer.setName(presetPanel.nameField.getText());

        if (editCallback != null)
          editCallback.refreshItems();
        if (closeCallback != null)
          closeCallback.refreshItems();
        return;
      }
      // Precision change
      if (fe.getSource() == precisionSlider) {
        // The int slider value is compared with the float stored at focusGained.
        i = precisionSlider.getValue();
        if (i != lastValue) {
          // The bandwidth is set back to the pre-focus value so undo captures it, then the current
          // value is applied. For example, gaining focus at 425 and leaving at 600 records
          // bandwidth 425, then sets 250.
          equalizer.bandwidth = 850.0f - lastValue;
          CurvePoint.undoManager.storeUndo(new Object[] {equalizer}, "Undo Equalizer Precision",
            CurvePoint.currentView, undoLabel);
          equalizer.bandwidth = (float)(850 - precisionSlider.getValue());
          equalizer.invalidate();
        }
      }

      // Each band's four controls are checked in turn, and every match returns after handling it.
      for (i = 0; i < 5; ++i) {
        // Gain change (text)
        if (fe.getSource() == bandGainFields[i]) {
          try {
            float gain = Float.parseFloat(bandGainFields[i].getText());
            // A message about the valid range is shown, focus is sent back to the field, and
            // update() overwrites the typed text with the equalizer's current values.
            if (gain < -20.0f || gain > 20.0f) {
              ignoreEvents = true;
              JOptionPane.showMessageDialog(this,
                "Please enter a number between -20 and 20",
                "Error",
                JOptionPane.ERROR_MESSAGE);
              bandGainFields[i].grabFocus();
              update();
              return;
            }
            if (equalizer.getGain(i) != gain)
              CurvePoint.undoManager.storeUndo(new Object[] {equalizer}, "Undo Equalizer Band Gain",
                CurvePoint.currentView, undoLabel);
            // A committed value follows the same steps as the Enter path, including the slider
            // update that briefly writes the truncated gain.
            bandGainSliders[i].setValue((int)(10.0f * gain));
            equalizer.setGain(gain, i);
            graph.revalidate();
            graph.repaint();
            infoPanel.updateLabels();
            equalizer.invalidate();
            return;
          }
          catch (NumberFormatException e) {
            // Text that does not parse is handled like an out-of-range value: an error is shown,
            // focus returns, and update() restores the field.
            ignoreEvents = true;
            JOptionPane.showMessageDialog(this,
              "Please enter a valid number",
              "Error",
              JOptionPane.ERROR_MESSAGE);
            bandGainFields[i].grabFocus();
            update();
            return;
          }
        }
        // Frequency change (text)
        if (fe.getSource() == bandFrequencyFields[i]) {
          try {
            float frequency = Float.parseFloat(bandFrequencyFields[i].getText());
            // The accepted range of 20 to 20000 Hz equals the frequency slider's range.
            if (frequency < 20.0f || frequency > 20000.0f) {
              ignoreEvents = true;
              JOptionPane.showMessageDialog(this,
                "Please enter a number between 20 and 20000",
                "Error",
                JOptionPane.ERROR_MESSAGE);
              bandFrequencyFields[i].grabFocus();
              update();
              return;
            }
            if (equalizer.getFrequency(i) != frequency)
              CurvePoint.undoManager.storeUndo(new Object[] {equalizer}, "Undo Equalizer Band Frequency",
                CurvePoint.currentView, undoLabel);
            // As on the Enter path, the slider gets the truncated whole value while the equalizer
            // gets the exact typed frequency.
            bandFrequencySliders[i].setValue((int)frequency);
            equalizer.setFrequency(frequency, i);
            graph.revalidate();
            graph.repaint();
            infoPanel.updateLabels();
            equalizer.invalidate();
            return;
          }
          catch (NumberFormatException e) {
            ignoreEvents = true;
            JOptionPane.showMessageDialog(this,
              "Please enter a valid number",
              "Error",
              JOptionPane.ERROR_MESSAGE);
            bandFrequencyFields[i].grabFocus();
            update();
            return;
          }
        }
        // Frequency change (slider)
        if (fe.getSource() == bandFrequencySliders[i]) {
          // stateChanged has already applied every step of the drag. This path only adds a single
          // undo step spanning the whole drag.
          float frequency = bandFrequencySliders[i].getValue();

          // For example, gaining focus at 60 and leaving at 1000 sets 60, stores undo, then sets
          // 1000 again.
          if (frequency != lastValue) {
            // Set back to last frequency (without generating event)
            equalizer.setFrequency(lastValue, i);

            // Record undo with the previous value
            CurvePoint.undoManager.storeUndo(new Object[] {equalizer}, "Undo Equalizer Band Frequency",
              CurvePoint.currentView, undoLabel);

            // Set frequency from slider
            equalizer.setFrequency(frequency, i);
          }
          // invalidate() runs even when the value did not change.
          equalizer.invalidate();
          return;
        }
        // Gain change (slider)
        if (fe.getSource() == bandGainSliders[i]) {
          // Slider units are tenths of a dB, so both values are divided by 10. For example,
          // lastValue 0 and slider 35 set 0.0 dB, store undo, then set 3.5 dB.
          float gain = bandGainSliders[i].getValue();
          if (gain == lastValue) {
            return;
          }

          // Set back to last gain (without generating event)
          equalizer.setGain(lastValue / 10.0f, i);

          // Record undo with the previous value
          CurvePoint.undoManager.storeUndo(new Object[] {equalizer}, "Undo Equalizer Band Gain",
            CurvePoint.currentView, undoLabel);

          // Set gain from slider
          equalizer.setGain(gain / 10.0f, i);
          return;
        }
      }
    }

    /**
     * <code>ChangeListener</code> interface.  Called when a slider changes value.
     *
     * @param ce Change event that occurred.
     */
    @Override
    public final void stateChanged(ChangeEvent ce) {
      // Precision change
      if (ce.getSource() == precisionSlider) {
        // Precision changes apply live with no undo. The undo step is recorded in focusLost using
        // lastValue.
        equalizer.bandwidth = (float)(850 - precisionSlider.getValue());
        equalizer.invalidate();
        return;
      }
      for (int i = 0; i < 5; ++i) {
        // Gain change
        if (ce.getSource() == bandGainSliders[i]) {
          // For example, a slider value of 35 gives a gain of 3.5 and the field shows "3.5". This
          // listener also runs when code calls setValue, not only when the user drags.
          float gain = bandGainSliders[i].getValue() / 10.0f;
          bandGainFields[i].setText(Float.toString(gain));
          equalizer.setGain(gain, i);
          graph.revalidate();
          graph.repaint();
          infoPanel.updateLabels();
          equalizer.invalidate();
          return;
        }
        // Frequency change
        if (ce.getSource() == bandFrequencySliders[i]) {
          // The slider yields whole Hz, so the field shows values such as "440.0".
          float frequency = bandFrequencySliders[i].getValue();
          bandFrequencyFields[i].setText(Float.toString(frequency));
          equalizer.setFrequency(frequency, i);
          graph.revalidate();
          graph.repaint();
          infoPanel.updateLabels();
          equalizer.invalidate();
          return;
        }
      }
    }

    /**
     * Load preset from file.
     *
     * @param record Flag to indicate whether the action should be recorded.
     */
    private void loadPreset(boolean record) {
      // When the combo is disabled, the method does nothing: no undo, no file access and no
      // update().
      if (presetPanel.presetCombo.isEnabled()) {
        // Record undo if requested
        if (record)
          CurvePoint.undoManager.storeUndo(new Object[] {equalizer}, "Undo Equalizer Preset",
            CurvePoint.currentView, undoLabel);

        // Read preset
        String presetName = presetPanel.getSelectedPreset();
        try {
          ObjectInputStream stream = new ObjectInputStream(
                  new FileInputStream(CurvePoint.dataDirectory + "presets"
                  + File.separator + presetName));
          // readExtra replaces the equalizer's parameters from the stream, and update() then
          // copies them into the controls.
          equalizer.readExtra(stream);
          stream.close();
          update();
        }
        catch (IOException e) {
          // On a read error, any undo step already recorded stays, and the controls are not
          // refreshed.
          JOptionPane.showMessageDialog(this,
            "Detected an error when attempting to read the preset",
            "Error",
            JOptionPane.ERROR_MESSAGE);
        }
      }
    }

    /**
     * <code>Refreshable</code> interface.  Refreshes the controls from the equalizer.
     */
    @Override
    public final void update() {
      presetPanel.nameField.setText(equalizer.getName());

      for (int i = 0; i < 5; ++i) {
        // Frequency
        bandFrequencySliders[i].setValue((int)equalizer.getFrequency(i));
        bandFrequencyFields[i].setText(Float.toString(equalizer.getFrequency(i)));
        // Gain
        bandGainSliders[i].setValue((int)(10.0f * equalizer.getGain(i)));
        bandGainFields[i].setText(Float.toString(equalizer.getGain(i)));
        // Toggle
        bandToggles[i].setSelected(equalizer.isEnabled(i));

        if (equalizer.isEnabled(i)) {
          bandFrequencySliders[i].setEnabled(true);
          bandFrequencyFields[i].setEnabled(true);
          bandGainSliders[i].setEnabled(true);
          bandGainFields[i].setEnabled(true);
        }
        else {
          bandFrequencySliders[i].setEnabled(false);
          bandFrequencyFields[i].setEnabled(false);
          bandGainSliders[i].setEnabled(false);
          bandGainFields[i].setEnabled(false);
        }
      }

      // This is the inverse of bandwidth = 850 - slider value. For example, a bandwidth of 250
      // puts the slider at 600.
      precisionSlider.setValue(850 - (int)equalizer.bandwidth);
      infoPanel.updateLabels();
      // Setting the check box from code changes its state without running the bypass branch of
      // actionPerformed.
      bypassBox.setSelected(equalizer.isEnabled());
    }
  }
