/*
 * Modal-style dialog for giving a wave a new file name, typed or chosen with Browse. For a loop
 * track, with no wave, OK copies the given file to the new name and exposes the copy through the
 * public file field. For a wave, OK records an undo step, copies the audio into a new file with
 * the same format, closes the old file, reopens the wave on the new file and restores its start,
 * offset and selection length. The caller reads confirmed and file after the dialog closes.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

// dialog for renaming the file of a wave
public final class RenameWaveDialog extends JDialog implements ActionListener
{
    private JTextField nameField;
    private JButton browseButton;
    private JButton okButton;
    private JButton cancelButton;

    /**
     * Set true only when OK finishes without error; it stays false after Cancel, Escape or OK on a
     * locked name.
     */
    public boolean confirmed;

    private TrackView wave;
    private WaveformFile2 waveFile;
    private Preferences2 settings;

    private Track2 viewer;

    // the file when there is no wave (a loop track's); after OK its copy under the new name
    public File file;

    public RenameWaveDialog(TrackView wave, File file, Track2 viewer,
        Preferences2 settings)
    {
        super(CurvePoint.frame);
        setTitle("Wave File");

        // Shared by the Escape key binding below, so Escape behaves like the Cancel button.
        final CancelAction14 cancelAction = new CancelAction14(this);

        this.wave = wave;
        // With no wave, waveFile is null, so a file must then be given or building the name field
        // fails.
        this.waveFile = (wave != null ? wave.audioFile : null);
        this.file = file;
        this.settings = settings;

        confirmed = false;

        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();

        getContentPane().setLayout(layout);

        final JPanel containerPanel = new JPanel();
        GridBagLayout containerLayout = new GridBagLayout();
        GridBagConstraints containerConstraints = new GridBagConstraints();

        containerPanel.setLayout(containerLayout);

        final JLabel fileLabel = new JLabel("File: ");
        fileLabel.setFont(Fonts.getSansSerifFont());
        containerConstraints.gridx = 0;
        containerConstraints.gridy = 0;
        containerConstraints.weightx = 0;
        containerConstraints.weighty = 1;
        containerConstraints.anchor = GridBagConstraints.NORTHWEST;
        containerConstraints.fill = GridBagConstraints.HORIZONTAL;
        containerLayout.setConstraints(fileLabel, containerConstraints);
        containerPanel.add(fileLabel);

        // A given file takes precedence over the wave's own path as the initial text.
        if(file != null) {
            nameField = new JTextField(file.getPath());
        } else {
            nameField = new JTextField(this.waveFile.path);
        }
        nameField.setFont(Fonts.getSansSerifFont());
        nameField.setToolTipText("Enter new file name");
        nameField.setColumns(30);
        containerConstraints.gridx = 1;
        containerConstraints.weightx = 1;
        // The left inset carries over to the Browse button because the same constraints object is
        // reused.
        containerConstraints.insets.left = 5;
        containerLayout.setConstraints(nameField, containerConstraints);
        containerPanel.add(nameField);

        browseButton = new JButton("Browse");
        browseButton.setFont(Fonts.getSansSerifFont());
        browseButton.addActionListener(this);
        browseButton.setToolTipText("Click to specify new file and rename the current one");
        containerConstraints.gridx = 2;
        containerConstraints.weightx = 0;
        containerLayout.setConstraints(browseButton, containerConstraints);
        containerPanel.add(browseButton);

        // Layout: row 0 holds the label, field and Browse panel in column 0 and OK in column 1;
        // row 1, column 1 holds Cancel above a filler that takes the spare height.
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1;
        constraints.weighty = 0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets.top = 5;
        constraints.insets.left = 5;
        layout.setConstraints(containerPanel, constraints);
        getContentPane().add(containerPanel);

        final JPanel panel = new JPanel();
        GridBagLayout panelLayout = new GridBagLayout();
        GridBagConstraints panelConstraints = new GridBagConstraints();

        panel.setLayout(panelLayout);

        okButton = new JButton("OK");
        okButton.setFont(Fonts.getSansSerifFont());
        okButton.addActionListener(this);
        panelConstraints.gridx = 0;
        panelConstraints.gridy = 0;
        panelConstraints.weightx = 1;
        panelConstraints.weighty = 1;
        panelConstraints.fill = GridBagConstraints.HORIZONTAL;
        panelConstraints.anchor = GridBagConstraints.NORTHWEST;
        panelLayout.setConstraints(okButton, panelConstraints);
        panel.add(okButton);

        constraints.gridx = 1;
        constraints.weightx = 0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets.right = 5;
        layout.setConstraints(panel, constraints);
        getContentPane().add(panel);

        final JPanel emptyPanel = new JPanel();
        GridBagLayout emptyPanelLayout = new GridBagLayout();
        GridBagConstraints emptyPanelConstraints = new GridBagConstraints();

        emptyPanel.setLayout(emptyPanelLayout);

        cancelButton = new JButton("Cancel");
        cancelButton.setFont(Fonts.getSansSerifFont());
        cancelButton.addActionListener(this);
        // Bound in the window-focused input map, so Escape works whichever component has focus.
        cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).
             put(KeyStroke.getKeyStroke("ESCAPE"), "pressed ESCAPE");
        cancelButton.getActionMap().put("pressed ESCAPE", cancelAction);
        emptyPanelConstraints.gridx = 0;
        emptyPanelConstraints.gridy = 0;
        emptyPanelConstraints.weightx = 1;
        emptyPanelConstraints.weighty = 0;
        emptyPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
        emptyPanelConstraints.anchor = GridBagConstraints.NORTHWEST;
        emptyPanelLayout.setConstraints(cancelButton, emptyPanelConstraints);
        emptyPanel.add(cancelButton);

        final JPanel filler = new JPanel();
        emptyPanelConstraints.gridy = 1;
        emptyPanelConstraints.weighty = 1;
        emptyPanelLayout.setConstraints(filler, emptyPanelConstraints);
        emptyPanel.add(filler);

        constraints.gridy = 1;
        constraints.weighty = 1;
        constraints.insets.bottom = 5;
        constraints.fill = GridBagConstraints.BOTH;
        layout.setConstraints(emptyPanel, constraints);
        getContentPane().add(emptyPanel);

        this.viewer = viewer;

        pack();
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        // okButton
        if(e.getSource() == okButton) {
            // a locked name field means there is nothing to rename; just close
            if(!nameField.isEditable()) {
                dispose();
            } else {
                String name = nameField.getText();
                // a loop track's file: copied to the new name, which the caller loads into the track
                if(wave == null) {
                    // An unchanged name copies nothing but still counts as confirmed.
                    if(!name.equals(file.getPath())) {
                        // An existing target is refused and the dialog stays open so another name
                        // can be entered.
                        if(new File(name).exists()) {
                            JOptionPane.showMessageDialog(this, "This file already exists",
                                "Error", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        if(!BeatSettings.singleWaveView.copyFile(file, new File(name))) {
                            JOptionPane.showMessageDialog(this, "Error when creating file",
                                "Error", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        // Replaced only after a successful copy, so the caller reads the new path.
                        file = new File(name);
                    }
                // no change ignore
                } else if(!name.equals(waveFile.path)) {
                    // Captured before the files are closed so the same placement and selection can
                    // be restored after reopening.
                    double start = wave.getStartTime();
                    double offset = wave.getSelectionStart();
                    double selectionLength = wave.getDuration();

                    // The undo record holds the wave and its editor and is stored with the old
                    // path before any file is created.
                    WaveMoveEdit move = new WaveMoveEdit();
                    move.addBlock(wave); // add the wave
                    move.state = viewer; // add editor

					// Checked before the undo is stored, so a refused name leaves no undo entry.
					File f = new File(name);
					if(f.exists()) {
						// ERROR
						JOptionPane.showMessageDialog(this, "This file already exists",
							"Error", JOptionPane.ERROR_MESSAGE);
						return;
					}

                    // register undo
                    CurvePoint.undoManager.storeUndo(new Object[]{move},
                        "Undo Rename Wave", CurvePoint.currentView, waveFile.path);

					// create new file
					try {
						// The new file takes the old file's format; the copy starts at 0 and its
						// length argument is the end position less the current position.
						WaveformFile2 f2 = new WaveformFile2(name, "rw", true, waveFile.getFormat());
						if(!f2.copyStateFrom(waveFile, 0, waveFile.getEndPosition() - waveFile.position)) {
							JOptionPane.showMessageDialog(this, "Detected an error when attempting to convert",
								"Error", JOptionPane.ERROR_MESSAGE);
							f2.close();
							return;
						} else {
							f2.close();
						}
						// The waveform is unregistered before its files close and registered again
						// after reopening, so the viewer never holds the closed file.
						viewer.removeWaveform(wave.audioFile);
						wave.closeFiles();

						// open the new file
						if(!wave.openAudioFile(new File(name), -1, -1)) {
							JOptionPane.showMessageDialog(this, "Cannot open wave file.", "Error", JOptionPane.ERROR_MESSAGE);
							return;
						}

						f = new File(name);
						wave.setTrackName(f.getName());
						// Reapplies the values saved above to the reopened file.
						wave.setStartTime(start);
						wave.setOffsetPosition(offset, false);
						wave.audioFile.setSelectionLength(selectionLength);

						// register the reopened file
						viewer.addWaveform(wave.audioFile);

						// refresh the track view
						wave.revalidate();
						wave.repaint();
					} catch(IOException x) {
						JOptionPane.showMessageDialog(this, "Error when creating file",
							"Error", JOptionPane.ERROR_MESSAGE);
						return;
					}
                }

                confirmed = true;
                dispose();
            }
        // cancelButton
        } else if(e.getSource() == cancelButton) {
            confirmed = false;
            dispose();
        // choose a new file
        } else if(e.getSource() == browseButton) {
            // Browse only fills the text field, starting in the project folder; nothing is renamed
            // until OK.
            final JFileChooser fc = new JFileChooser();
            fc.setCurrentDirectory(new File(settings.projectDir));
            final int result = fc.showSaveDialog(this);
            if(result == JFileChooser.APPROVE_OPTION) {
                File selectedFile = fc.getSelectedFile();
                nameField.setText(selectedFile.getPath());
            }
        }
    }

    // makes the name field uneditable so as to prevent users from changing
    // the file from which we wish to copy data
    public final void lockFilename()
    {
        // With the field not editable, OK just closes the dialog, and Browse is disabled too.
        nameField.setEditable(false);
        browseButton.setEnabled(false);
    }
}
