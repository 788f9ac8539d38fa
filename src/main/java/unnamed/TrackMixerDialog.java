/*
 * Pairs a panel of per-track mixer controls with a panel of per-track wave views in one split
 * dialog, and keeps the controls, the wave views and the project's tracks in step. Edits arrive
 * three ways: pressing Enter in a field (actionPerformed), leaving a field (focusLost), or
 * clicking a field or its labels, which opens a modal editor dialog. Each accepted edit is written
 * to both the control and the project track or effect, stores an undo entry first when the value
 * changed, selects the track in the loop view and clears the loop-saved flag. Wave actions on the
 * selected track store undo data and then hand the work to a task shown under a modal progress
 * dialog. Track indices are shared by all three sides, so moves and resets act on every side.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;

/**
 * Implements ActionListener, FocusListener and MouseListener; the constructor registers this
 * instance for the controls' toggle, mouse and focus events and for clicks on every wave panel,
 * while the controls' action events go to the listener passed in.
 */
public final class TrackMixerDialog extends JDialog implements java.awt.event.ActionListener, FocusListener, MouseListener {

    /**
     * Left side of the split: per-track fields, labels and buttons plus the stored title, volume,
     * pan, dry, wet, mute and solo values; created with the instance, so it exists before the
     * constructor body runs.
     */
    public TrackListDialog trackControls = new TrackListDialog();
    /**
     * Right side of the split: one wave panel per track index, holding the beats and the audio
     * file that the wave actions work on, plus the selected track index.
     */
    public BuilderDialog trackList;

    /**
     * Holds a cursor state number; resetTracks and resetCursor both set it back to 0.
     */
    public SavedState cursorState;

    /**
     * Project whose tracks and effects receive every value accepted here; it is assigned last in
     * the constructor, so no method reading it should run before construction finishes.
     */
    public AudioEngine2 project;

    public TrackMixerDialog(AudioEngine2 project, ActionListener l, MessageListener l2) {

        super();

        // Loop counter for the wiring loop below.
        int i;

        // Built from the constructor argument rather than the field, since the project field is
        // still null until the end of the constructor.
        trackList = new BuilderDialog(project, l2);

        cursorState = new SavedState();

        // Action events from the controls go to the caller's listener l, not to this dialog.
        trackControls.addActionListeners(l);

        // This dialog receives the controls' toggle, mouse and focus events, which drive
        // mouseClicked and focusLost.
        trackControls.addToggleListeners(this);

        trackControls.addMouseListeners(this);

        trackControls.addFocusListeners(this);

        // Connects the drag and remove buttons of each track to its wave panel
        for (i = 0; i < UiDefaults.loopTrackCount; i++) {
            // A drag that starts on the add button is delivered to that track's wave panel, which
            // gets both press/release and motion events; the remove button below gets only
            // press/release events.
            trackControls.getTrack(i).addBeatButton.addMouseListener(trackList.getTrack(i));
            trackControls.getTrack(i).addBeatButton.addMouseMotionListener(trackList.getTrack(i));

            trackControls.getTrack(i).removeBeatButton.addMouseListener(trackList.getTrack(i));
            // The panel keeps both buttons so it can tell which one raised an event; index i must
            // name the same track on both sides for this pairing to hold.
            trackList.getTrack(i).dragHandle = trackControls.getTrack(i).addBeatButton;
            trackList.getTrack(i).removeButton = trackControls.getTrack(i).removeBeatButton;

            // Clicking a wave panel selects its track
            trackList.getTrack(i).addMouseListener(this);
        }

        // Controls on the left, wave panels on the right.
        JSplitPane splitPane = new JSplitPane(
                JSplitPane.HORIZONTAL_SPLIT, trackControls.getContentPane(), trackList.getContentPane());

        splitPane.setOneTouchExpandable(true);

        // The divider starts 250 pixels from the left edge; the one-touch arrows set above let the
        // user collapse either side.
        splitPane.setDividerLocation(250);

        splitPane.setBackground(ColorPalette.getOrange());

        this.getContentPane().add(splitPane);

        this.project = project;
    }

    /// Resets all the tracks to their default title, volume, pan and effect mix
    public final void resetTracks() {
        // Prefix for the per-track labels; at index i the label becomes this plus i + 1, so index
        // 0 gives "Track 1" and index 3 gives "Track 4".
        final String trackName = new String("Track ");

        // Resets the track views
        for (int i = 0; i < UiDefaults.loopTrackCount; i++) {
            // Resets the text fields
            trackControls.getTrack(i).titleField.setText("Track");
            // Text values in field units: volume 0 dB, pan 0, dry and wet shown as 1; the stored
            // fields set below hold the same numbers.
            trackControls.getTrack(i).volumeField.setText("0");
            trackControls.getTrack(i).panField.setText(("0"));
            trackControls.getTrack(i).wetField.setText("1");
            trackControls.getTrack(i).dryField.setText("1");

            // Resets the mute button
            trackControls.getTrack(i).muteButton.setBackground(ColorPalette.getGreen());

            // The stored title, volume, pan, dry and wet are what the title check in focusLost and
            // the modal editors compare new input against, so they must be reset together with the
            // text.
            trackControls.getTrack(i).title = new String("Track");
            trackControls.getTrack(i).volume = 0;
            trackControls.getTrack(i).pan = 0;
            trackControls.getTrack(i).dry = 1;
            trackControls.getTrack(i).wet = 1;

            // Mute and solo flags are cleared together with their button colours, so colour and
            // flag stay in agreement.
            trackControls.getTrack(i).muted = false;
            trackControls.getTrack(i).soloButton.setBackground(ColorPalette.getOlive());
            trackControls.getTrack(i).soloed = false;
            trackControls.getTrack(i).selected = false;

            // Disables unused controls
            trackControls.getTrack(i).modButton.setEnabled(false);
            // The dry and wet fields and their labels are turned off at reset along with the mod
            // button.
            trackControls.getTrack(i).dryField.setEnabled(false);
            trackControls.getTrack(i).wetField.setEnabled(false);
            trackControls.getTrack(i).dryLabel.setEnabled(false);
            trackControls.getTrack(i).dryPercentLabel.setEnabled(false);
            trackControls.getTrack(i).wetLabel.setEnabled(false);
            trackControls.getTrack(i).wetPercentLabel.setEnabled(false);

            // Sets the label names
            trackControls.getTrack(i).setTitle(trackName + Integer.toString(i + 1));
        }

        // A second pass, after every control row is reset, loads each project track's effect list
        // into its row.
        for (int i = 0; i < UiDefaults.loopTrackCount; i++) {
            trackControls.getTrack(i).setEffects(project.getTrack(i).getEffects(), 0);
        }

        // The wave side is reset after the controls, and the cursor state returns to 0.
        trackList.reset();

        cursorState.state = 0;
    }

    public final TrackListDialog getTrackControls() {
        return trackControls;
    }

    public final BuilderDialog getTrackList() {
        return trackList;
    }

    /**
     * Only clicks are handled; press, release, enter and exit are ignored.
     */
    @Override
    public final void mousePressed(MouseEvent e) {
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
    }

    @Override
    public final void mouseEntered(MouseEvent e) {
    }

    @Override
    public final void mouseExited(MouseEvent e) {
    }

    /**
     * Finds the track whose component was clicked and selects it in the loop view; a click on a
     * value field or either of its two labels also opens the matching modal editor for that track.
     * Selection comes before the editor, so the track being edited is the selected one. The loop
     * keeps checking later tracks after a match.
     */
    @Override
    public final void mouseClicked(MouseEvent e) {
        // Cycles through the audio tracks
        for (int i = 0; i < UiDefaults.loopTrackCount; i++) {
            // Selects the track and opens the editor of the clicked control
            if (e.getSource() == trackControls.getTrack(i).volumeField ||
                    e.getSource() == trackControls.getTrack(i).volumeLabel ||
                    e.getSource() == trackControls.getTrack(i).dbLabel) {
                BeatSettings.loopView.selectTrack(i);
                editTrackVolume(i);
            } else if (e.getSource() == trackControls.getTrack(i).panField ||
                    e.getSource() == trackControls.getTrack(i).panLabel ||
                    e.getSource() == trackControls.getTrack(i).panSideLabel) {
                BeatSettings.loopView.selectTrack(i);
                editTrackPan(i);
            } else if (e.getSource() == trackControls.getTrack(i).dryField ||
                    e.getSource() == trackControls.getTrack(i).dryLabel ||
                    e.getSource() == trackControls.getTrack(i).dryPercentLabel) {
                BeatSettings.loopView.selectTrack(i);
                editEffectDryMix(i);
            } else if (e.getSource() == trackControls.getTrack(i).wetField ||
                    e.getSource() == trackControls.getTrack(i).wetLabel ||
                    e.getSource() == trackControls.getTrack(i).wetPercentLabel) {
                BeatSettings.loopView.selectTrack(i);
                editEffectWetMix(i);
            } else if (e.getSource() == trackControls.getTrack(i)) {
                BeatSettings.loopView.selectTrack(i);
            } else if (e.getSource() == trackList.getTrack(i))
                BeatSettings.loopView.selectTrack(i);

        }
    }

    /**
     * Moves track index up one place on all three sides, but only when the wave list accepts the
     * move (moveUp returns true), so the controls and project never move alone. The undo record
     * uses index - 1, the track's new position: moving track 3 up stores 2.
     */
    public final void moveTrackUp(int index) {
        if (trackList.moveUp(index)) {
            trackControls.moveUp(index);
            project.moveTrackUp(index);
            // The loop is marked unsaved before the undo entry is stored.
            CurvePoint.loopSaved = false;
            CurvePoint.undoManager.storeUndo(new Object[]{new ValuePersister(this, index - 1)}, "Undo Move Track", (byte) 2, null);

        }
    }

    /**
     * Mirror of moveTrackUp: the undo record uses index + 1, so moving track 2 down stores 3; a
     * refused move changes nothing.
     */
    public final void moveTrackDown(int index) {
        if (trackList.moveDown(index)) {
            trackControls.moveDown(index);
            project.moveTrackDown(index);
            CurvePoint.loopSaved = false;
            CurvePoint.undoManager.storeUndo(new Object[]{new IndexPersister(this, index + 1)}, "Undo Move Track", (byte) 2, null);
        }
    }

    /**
     * Puts back the default cursor and sets the cursor state to 0, the same state value
     * resetTracks uses.
     */
    public final void resetCursor() {
        this.setCursor(SavedState.defaultCursor);
        cursorState.state = 0;
    }

    /**
     * Gaining focus needs no action; commits happen in focusLost.
     */
    @Override
    public final void focusGained(FocusEvent e) {

    }

    /**
     * Commits the field that lost focus, matching the event source against each track's title,
     * volume, pan, dry and wet fields and returning after the first match. Invalid or out-of-range
     * text is rejected with an error message, the field is redrawn from the project value and
     * focus is pulled back, so the user cannot leave a bad value in place. Valid text is written
     * to the control and to the project, with an undo entry stored first only when the value
     * differs.
     */
    @Override
    public final void focusLost(FocusEvent e) {
        for (int i = 0; i < UiDefaults.loopTrackCount; i++) {
            // The undo entry is stored before setTitle, while the control still holds the old
            // title; setTitle runs even when the text is unchanged.
            if (e.getSource() == trackControls.getTrack(i).titleField) {
                // Assigns the String to a temporary variable
                String titleTemp = trackControls.getTrack(i).titleField.getText();

                // Undo buffer
                if (!(trackControls.getTrack(i).title.equals(titleTemp))) {
                    // Only the control row goes into the undo entry for a title change, since the
                    // title is not written to the project here.
                    CurvePoint.undoManager.storeUndo(new Object[]{(trackControls.getTrack(i))},
                            "Undo Track Title", (byte) 2, null);
                    BeatSettings.loopView.selectTrack(i);
                    CurvePoint.loopSaved = false;
                }

                // Sets the title
                trackControls.getTrack(i).setTitle(titleTemp);

                // Returning here stops the scan once the source is found.
                return;
            }

            // Volume is typed directly in dB; the accepted range is -40 to 40 inclusive, so 40
            // passes and 40.5 is rejected.
            if (e.getSource() == trackControls.getTrack(i).volumeField) {
                // Holds the parsed volume
                float floatTemp;

                // This guards against conversion errors
                try {
                    // This is a temporary place to hold the result of the conversion
                    floatTemp = Float.parseFloat(trackControls.getTrack(i).volumeField.getText());

                    if (floatTemp < -40 || floatTemp > 40) {
                        JOptionPane.showMessageDialog(
                                CurvePoint.frame, "Please enter a number between -40 and 40", "Error", JOptionPane.ERROR_MESSAGE);

                        // This fixes the text field
                        trackControls.getTrack(i).setVolume(project.getTrack(i).gainDb);
                        // The text was just restored from the project gain, so leaving the field
                        // again without typing commits an unchanged value and stores no undo
                        // entry.
                        trackControls.getTrack(i).volumeField.grabFocus();
                        return;
                    }

                    // Undo buffer
                    if ((project.getTrack(i).gainDb != floatTemp)) {
                        // Both the control row and the project track go into the undo entry
                        // because both are changed next.
                        CurvePoint.undoManager.storeUndo(new Object[]{(trackControls.getTrack(i)), (project.getTrack(i))},
                                "Undo Track Volume", (byte) 2, null);
                        BeatSettings.loopView.selectTrack(i);
                        CurvePoint.loopSaved = false;
                    }

                    // Assigns the float value to the track
                    trackControls.getTrack(i).setVolume(floatTemp);
                    // The control is updated first, then the project; both end with the same
                    // value.
                    project.getTrack(i).setVolume(floatTemp);

                } catch (NumberFormatException error) {
                    // Message which reports that there was an error
                    JOptionPane.showMessageDialog(CurvePoint.frame, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);

                    // This fixes the text field
                    trackControls.getTrack(i).setVolume(project.getTrack(i).gainDb);
                    trackControls.getTrack(i).volumeField.grabFocus();
                }
                return;
            }

            // Pan is typed as a percentage and stored as a fraction: text "50" becomes 0.5, "-100"
            // becomes -1, and "150" becomes 1.5, which the range check rejects.
            if (e.getSource() == trackControls.getTrack(i).panField) {
                // Holds the parsed pan
                float floatTemp;

                // This guards against conversion errors
                try {
                    // This is a temporary place to hold the result of the conversion
                    floatTemp = java.lang.Float.parseFloat(trackControls.getTrack(i).panField.getText()) / 100;

                    if (floatTemp < -1 || floatTemp > 1) {
                        JOptionPane.showMessageDialog(
                                CurvePoint.frame, "Please enter a number between -100 and 100", "Error", JOptionPane.ERROR_MESSAGE);

                        // This fixes the text field
                        trackControls.getTrack(i).setPan(project.getTrack(i).pan);
                        trackControls.getTrack(i).panField.grabFocus();
                        return;
                    }

                    // Undo buffer
                    if (!(project.getTrack(i).pan == floatTemp)) {
                        // The undo check compares with the project pan, not the control's stored
                        // pan.
                        CurvePoint.undoManager.storeUndo(new Object[]{(trackControls.getTrack(i)), (project.getTrack(i))},
                                "Undo Track Pan", (byte) 2, null);
                        BeatSettings.loopView.selectTrack(i);
                        CurvePoint.loopSaved = false;
                    }

                    // Assigns the float value to the track
                    trackControls.getTrack(i).setPan(floatTemp);
                    project.getTrack(i).setPan(floatTemp);
                } catch (NumberFormatException error) {
                    // Message which reports that there was an error
                    JOptionPane.showMessageDialog(CurvePoint.frame, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);

                    // This fixes the text field
                    trackControls.getTrack(i).setPan(project.getTrack(i).pan);
                    trackControls.getTrack(i).panField.grabFocus();
                }
                return;
            }

            // Dry mix belongs to the effect selected in this row's effect list, not to the track;
            // the same percentage scaling as pan applies, so "75" is stored as 0.75 through
            // setRate.
            if (e.getSource() == trackControls.getTrack(i).dryField) {
                // Holds the parsed dry mix
                float floatTemp;
                // Index into the project track's effect list, taken from the row's selection; -1
                // (nothing selected) or an index past the end of the list makes the handler return
                // with no parsing and no message.
                int curveType;

                // If no valid effect is selected, returns
                if ((curveType = (trackControls.getTrack(i).effectList.getSelectedIndex())) < 0 ||
                        curveType >= project.getTrack(i).getEffects().size())
                    return;

                // This guards against conversion errors
                try {
                    // This is a temporary place to hold the result of the conversion
                    floatTemp = Float.parseFloat(trackControls.getTrack(i).dryField.getText()) / 100;

                    // Rejected input redraws the field from the effect's current rate, so the
                    // field keeps showing the stored value.
                    if (floatTemp < -1 || floatTemp > 1) {
                        JOptionPane.showMessageDialog(
                                CurvePoint.frame, "Please enter a number between -100 and 100", "Error", JOptionPane.ERROR_MESSAGE);

                        // This fixes the text field
                        trackControls.getTrack(i).setDryMix(((BasicTrack) project.getTrack(i).getEffects().get(curveType)).getRate());
                        trackControls.getTrack(i).dryField.grabFocus();
                        return;
                    }

                    // Undo buffer
                    if (!(((BasicTrack) project.getTrack(i).getEffects().get(curveType)).getRate() == floatTemp)) {
                        // The undo entry holds the row and the selected effect, the two objects
                        // changed below.
                        CurvePoint.undoManager.storeUndo(new Object[]{(trackControls.getTrack(i)), (project.getTrack(i).getEffects().get(curveType))},
                                "Undo Effect Dry Mix", (byte) 2, null);
                        BeatSettings.loopView.selectTrack(i);
                        CurvePoint.loopSaved = false;
                    }

                    // Assigns the float value to the effect
                    trackControls.getTrack(i).setDryMix(floatTemp);
                    ((BasicTrack) project.getTrack(i).getEffects().get(curveType)).setRate(floatTemp);
                } catch (NumberFormatException error) {
                    // Message which reports that there was an error
                    JOptionPane.showMessageDialog(CurvePoint.frame, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);

                    // This fixes the text field
                    trackControls.getTrack(i).setDryMix(((BasicTrack) project.getTrack(i).getEffects().get(curveType)).getRate());
                    trackControls.getTrack(i).dryField.grabFocus();
                }
                return;
            }

            // Same path as the dry field, but the wet value is read with getDepth and written with
            // setDepth on the selected effect.
            if (e.getSource() == trackControls.getTrack(i).wetField) {
                // Holds the parsed wet mix
                float floatTemp;
                int curveType;

                // If no valid effect is selected, returns
                if ((curveType = (trackControls.getTrack(i).effectList.getSelectedIndex())) < 0 ||
                        curveType >= project.getTrack(i).getEffects().size())
                    return;

                // This guards against conversion errors
                try {
                    // This is a temporary place to hold the result of the conversion
                    floatTemp = java.lang.Float.parseFloat(trackControls.getTrack(i).wetField.getText()) / 100;

                    if (floatTemp < -1 || floatTemp > 1) {
                        JOptionPane.showMessageDialog(
                                CurvePoint.frame, "Please enter a number between -100 and 100", "Error", JOptionPane.ERROR_MESSAGE);

                        // This fixes the text field
                        trackControls.getTrack(i).setWetMix(((BasicTrack) project.getTrack(i).getEffects().get(curveType)).getDepth());
                        trackControls.getTrack(i).wetField.grabFocus();
                        return;
                    }

                    // Undo buffer
                    if (!(((BasicTrack) project.getTrack(i).getEffects().get(curveType)).getDepth() == floatTemp)) {
                        CurvePoint.undoManager.storeUndo(new Object[]{(trackControls.getTrack(i)), (project.getTrack(i).getEffects().get(curveType))},
                                "Undo Effect Wet Mix", (byte) 2, null);
                        BeatSettings.loopView.selectTrack(i);
                        CurvePoint.loopSaved = false;
                    }

                    // Assigns the float value to the effect
                    trackControls.getTrack(i).setWetMix(floatTemp);
                    ((BasicTrack) project.getTrack(i).getEffects().get(curveType)).setDepth(floatTemp);
                } catch (NumberFormatException error) {
                    // Message which reports that there was an error
                    JOptionPane.showMessageDialog(CurvePoint.frame, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);

                    // This fixes the text field
                    trackControls.getTrack(i).setWetMix(((BasicTrack) project.getTrack(i).getEffects().get(curveType)).getDepth());
                    trackControls.getTrack(i).wetField.grabFocus();
                }
                return;
            }
        }
    }

    /**
     * Handles Enter in the same five fields with the same parsing, range and undo rules as
     * focusLost, but shows no messages of its own. On bad or out-of-range input it moves focus to
     * a neighbouring field instead (volume to pan, pan to volume, dry to wet, wet to dry), so the
     * field loses focus and focusLost shows the message, restores the text and takes the focus
     * back.
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        for (int i = 0; i < UiDefaults.loopTrackCount; i++) {
            // Same title commit as in focusLost.
            if (e.getSource() == trackControls.getTrack(i).titleField) {
                // Assigns the String to a temporary variable
                String titleTemp = trackControls.getTrack(i).titleField.getText();

                // Undo buffer
                if (!(trackControls.getTrack(i).title.equals(titleTemp))) {
                    CurvePoint.undoManager.storeUndo(new Object[]{(trackControls.getTrack(i))},
                            "Undo Track Title", (byte) 2, null);
                    BeatSettings.loopView.selectTrack(i);
                    CurvePoint.loopSaved = false;
                }

                // Sets the title
                trackControls.getTrack(i).setTitle(titleTemp);

                return;
            }

            if (e.getSource() == trackControls.getTrack(i).volumeField) {
                // Holds the parsed volume
                float floatTemp;

                // This guards against conversion errors
                try {
                    // This is a temporary place to hold the result of the conversion
                    floatTemp = Float.parseFloat(trackControls.getTrack(i).volumeField.getText());

                    // Out-of-range volume is not reported here; moving focus to the pan field
                    // makes this field lose focus so that focusLost reports it.
                    if (floatTemp < -40 || floatTemp > 40) {
                        // Moves the focus on, so the focus handler reports the error
                        trackControls.getTrack(i).panField.grabFocus();
                        return;
                    }

                    // Undo buffer
                    if ((project.getTrack(i).gainDb != floatTemp)) {
                        CurvePoint.undoManager.storeUndo(new Object[]{(trackControls.getTrack(i)), (project.getTrack(i))},
                                "Undo Track Volume", (byte) 2, null);
                        BeatSettings.loopView.selectTrack(i);
                        CurvePoint.loopSaved = false;
                    }

                    // Assigns the float value to the track
                    trackControls.getTrack(i).setVolume(floatTemp);
                    project.getTrack(i).setVolume(floatTemp);

                } catch (NumberFormatException error) {
                    // Moves the focus on, so the focus handler reports the error
                    trackControls.getTrack(i).panField.grabFocus();
                }
                return;
            }

            if (e.getSource() == trackControls.getTrack(i).panField) {
                // Holds the parsed pan
                float floatTemp;

                // This guards against conversion errors
                try {
                    // This is a temporary place to hold the result of the conversion
                    floatTemp = java.lang.Float.parseFloat(trackControls.getTrack(i).panField.getText()) / 100;

                    // Pan rejects send focus to the volume field, the mirror of the volume case.
                    if (floatTemp < -1 || floatTemp > 1) {
                        // Moves the focus on, so the focus handler reports the error
                        trackControls.getTrack(i).volumeField.grabFocus();
                        return;
                    }

                    // Undo buffer
                    if (!(project.getTrack(i).pan == floatTemp)) {
                        CurvePoint.undoManager.storeUndo(new Object[]{(trackControls.getTrack(i)), (project.getTrack(i))},
                                "Undo Track Pan", (byte) 2, null);
                        BeatSettings.loopView.selectTrack(i);
                        CurvePoint.loopSaved = false;
                    }

                    // Assigns the float value to the track
                    trackControls.getTrack(i).setPan(floatTemp);
                    project.getTrack(i).setPan(floatTemp);
                } catch (NumberFormatException error) {
                    // Moves the focus on, so the focus handler reports the error
                    trackControls.getTrack(i).volumeField.grabFocus();
                }
                return;
            }

            // With no valid effect selected, Enter in the dry or wet field does nothing.
            if (e.getSource() == trackControls.getTrack(i).dryField) {
                // Holds the parsed dry mix
                float floatTemp;
                int curveType;

                // If no valid effect is selected, returns
                if ((curveType = (trackControls.getTrack(i).effectList.getSelectedIndex())) < 0 ||
                        curveType >= project.getTrack(i).getEffects().size())
                    return;

                // This guards against conversion errors
                try {
                    // This is a temporary place to hold the result of the conversion
                    floatTemp = java.lang.Float.parseFloat(trackControls.getTrack(i).dryField.getText()) / 100;

                    // Dry rejects send focus to the wet field; wet rejects below send it back to
                    // dry.
                    if (floatTemp < -1 || floatTemp > 1) {
                        // Moves the focus on, so the focus handler reports the error
                        trackControls.getTrack(i).wetField.grabFocus();
                        return;
                    }

                    // Undo buffer
                    if (!(((BasicTrack) project.getTrack(i).getEffects().get(curveType)).getRate() == floatTemp)) {
                        CurvePoint.undoManager.storeUndo(new Object[]{(trackControls.getTrack(i)), (project.getTrack(i).getEffects().get(curveType))},
                                "Undo Effect Dry Mix", (byte) 2, null);
                        BeatSettings.loopView.selectTrack(i);
                        CurvePoint.loopSaved = false;
                    }

                    // Assigns the float value to the effect
                    trackControls.getTrack(i).setDryMix(floatTemp);
                    ((BasicTrack) project.getTrack(i).getEffects().get(curveType)).setRate(floatTemp);
                } catch (NumberFormatException error) {
                    // Moves the focus on, so the focus handler reports the error
                    trackControls.getTrack(i).wetField.grabFocus();
                }
                return;
            }

            if (e.getSource() == trackControls.getTrack(i).wetField) {
                // Holds the parsed wet mix
                float floatTemp;
                int curveType;

                // If no valid effect is selected, returns
                if ((curveType = (trackControls.getTrack(i).effectList.getSelectedIndex())) < 0 ||
                        curveType >= project.getTrack(i).getEffects().size())
                    return;

                // This guards against conversion errors
                try {
                    // This is a temporary place to hold the result of the conversion
                    floatTemp = java.lang.Float.parseFloat(trackControls.getTrack(i).wetField.getText()) / 100;

                    if (floatTemp < -1 || floatTemp > 1) {
                        // Moves the focus on, so the focus handler reports the error
                        trackControls.getTrack(i).dryField.grabFocus();
                        return;
                    }

                    // Undo buffer
                    if (!(((BasicTrack) project.getTrack(i).getEffects().get(curveType)).getDepth() == floatTemp)) {
                        CurvePoint.undoManager.storeUndo(new Object[]{(trackControls.getTrack(i)), (project.getTrack(i).getEffects().get(curveType))},
                                "Undo Effect Wet Mix", (byte) 2, null);
                        BeatSettings.loopView.selectTrack(i);
                        CurvePoint.loopSaved = false;
                    }

                    // Assigns the float value to the effect
                    trackControls.getTrack(i).setWetMix(floatTemp);
                    ((BasicTrack) project.getTrack(i).getEffects().get(curveType)).setDepth(floatTemp);
                } catch (NumberFormatException error) {
                    // Moves the focus on, so the focus handler reports the error
                    trackControls.getTrack(i).dryField.grabFocus();
                }
                return;
            }
        }
    }

    /**
     * Opens a modal value dialog on the track's volume and applies its result to both the project
     * track and the control. The dialog is given both objects as targets, so after it closes the
     * original volume is put back on both, the undo entry is stored in that state, and only then
     * is the new value set; this keeps the undo entry from being stored while the targets hold an
     * edited value. Nothing happens when the dialog returns the original value, such as closing it
     * unchanged on 0 dB.
     */
    public final void editTrackVolume(int index) {
        GainTarget[] targets = new GainTarget[]{project.getTrack(index), trackControls.getTrack(index)};

        // Taken from the control, which the commit paths in this class set together with the
        // project gain.
        float origVolume = trackControls.getTrack(index).volume;

        ValueDialog vol = new ValueDialog(targets);

        vol.setFieldValue(trackControls.getTrack(index).volume);

        vol.setLocationRelativeTo(trackControls.getTrack(index));
        vol.setModal(true);
        // setVisible blocks here until the modal dialog closes.
        vol.setVisible(true);

        if (vol.getFieldValue() != origVolume) {
            trackControls.getTrack(index).setVolume(origVolume);
            project.getTrack(index).setVolume(origVolume);
            CurvePoint.undoManager.storeUndo(targets, "Undo Track Volume", (byte) 2, null);
            // Project first, then control, the reverse of the restore order above.
            project.getTrack(index).setVolume(vol.getFieldValue());
            trackControls.getTrack(index).setVolume(vol.getFieldValue());
            BeatSettings.loopView.selectTrack(index);
            CurvePoint.loopSaved = false;
        }
    }

    /**
     * Same restore, store and apply sequence as editTrackVolume, for pan, using the pan dialog and
     * the control's stored pan fraction.
     */
    public final void editTrackPan(int index) {
        PanControl[] targets = new PanControl[]{project.getTrack(index), trackControls.getTrack(index)};

        float origPan = trackControls.getTrack(index).pan;

        GainDialog panControl = new GainDialog(targets);

        panControl.setValue(trackControls.getTrack(index).pan);

        panControl.setLocationRelativeTo(trackControls.getTrack(index));
        panControl.setModal(true);
        panControl.setVisible(true);

        if (panControl.getValue() != origPan) {
            trackControls.getTrack(index).setPan(origPan);
            project.getTrack(index).setPan(origPan);
            CurvePoint.undoManager.storeUndo(targets, "Undo Track Pan", (byte) 2, null);
            project.getTrack(index).setPan(panControl.getValue());
            trackControls.getTrack(index).setPan(panControl.getValue());
            BeatSettings.loopView.selectTrack(index);
            CurvePoint.loopSaved = false;
        }
    }

    /**
     * Edits the dry mix of the effect selected in this row with a modal dialog, following the
     * restore, store and apply order of editTrackVolume. It returns without a dialog when no
     * effect is selected, the index is past the effects list, or the effect kind's entry in
     * BasicTrack.flags is false. The dry value is written to the effect with setRate.
     */
    public final void editEffectDryMix(int index) {
        int curveType = trackControls.getTrack(index).effectList.getSelectedIndex();

        // If no valid effect is selected
        if (curveType < 0 || curveType >= project.getTrack(index).getEffects().size())
            return;

        // Returns unless the effect's kind is enabled in the lookup table
        if (!BasicTrack.flags[((BasicTrack) project.getTrack(index).getEffects().get(curveType)).getKind()])
            return;

        // Effect first, then control row; both are restored and then given the new dry value.
        DryMixUndoable[] targets = new DryMixUndoable[]{
                (BasicTrack) project.getTrack(index).getEffects().get(curveType), trackControls.getTrack(index)};

        // The original value comes from the control row, so the check after the dialog compares
        // against what the row last held.
        float origDry = trackControls.getTrack(index).dry;

        VolumeDialog dialog = new VolumeDialog(targets);

        dialog.setVolume(trackControls.getTrack(index).dry);

        dialog.setLocationRelativeTo(trackControls.getTrack(index));
        dialog.setModal(true);
        dialog.setVisible(true);

        if (dialog.getVolume() != origDry) {
            trackControls.getTrack(index).setDryMix(origDry);
            ((BasicTrack) project.getTrack(index).getEffects().get(curveType)).setRate(origDry);
            CurvePoint.undoManager.storeUndo(targets, "Undo Effect Dry Mix", (byte) 2, null);
            ((BasicTrack) project.getTrack(index).getEffects().get(curveType)).setRate(dialog.getVolume());
            trackControls.getTrack(index).setDryMix(dialog.getVolume());
            BeatSettings.loopView.selectTrack(index);
            CurvePoint.loopSaved = false;
        }
    }

    /**
     * Wet-mix counterpart of editEffectDryMix: same checks and order, with the value written to
     * the effect through setDepth.
     */
    public final void editEffectWetMix(int index) {
        int curveType = trackControls.getTrack(index).effectList.getSelectedIndex();

        // If no valid effect is selected
        if (curveType < 0 || curveType >= project.getTrack(index).getEffects().size())
            return;

        // Returns unless the effect's kind is enabled in the lookup table
        if (!BasicTrack.flags[((BasicTrack) project.getTrack(index).getEffects().get(curveType)).getKind()])
            return;

        Playable[] targets = new Playable[]{
                (BasicTrack) project.getTrack(index).getEffects().get(curveType), trackControls.getTrack(index)};

        float origWet = trackControls.getTrack(index).wet;

        WetMixDialog wet = new WetMixDialog(targets);

        wet.setWetMix(trackControls.getTrack(index).wet);

        wet.setLocationRelativeTo(trackControls.getTrack(index));
        wet.setModal(true);
        wet.setVisible(true);

        if (wet.getWetMix() != origWet) {
            trackControls.getTrack(index).setWetMix(origWet);
            ((BasicTrack) project.getTrack(index).getEffects().get(curveType)).setDepth(origWet);
            CurvePoint.undoManager.storeUndo(targets, "Undo Effect Wet Mix", (byte) 2, null);
            ((BasicTrack) project.getTrack(index).getEffects().get(curveType)).setDepth(wet.getWetMix());
            trackControls.getTrack(index).setWetMix(wet.getWetMix());
            BeatSettings.loopView.selectTrack(index);
            CurvePoint.loopSaved = false;
        }

    }

    /// Returns the first highlighted beat of the selected track, or null
    public final LoopPanel getSelectedWave() {
        // Stops the scan at the first highlighted beat: with beats 2 and 4 highlighted, beat 2 is
        // returned. An empty beat list or no highlighted beat returns null.
        boolean found = false;
        LoopPanel beat = null;

        // The selected index is read on every pass rather than once before the loop.
        for (int i = 0; i < trackList.getTrack(trackList.getSelectedIndex()).beats.size() && found == false; i++)
            if (trackList.getTrack(trackList.getSelectedIndex()).getBeat(i).highlighted) {
                beat = trackList.getTrack(trackList.getSelectedIndex()).getBeat(i);
                found = true;
            }
        return beat;
    }

    // Wave actions on the selected track
    public final boolean pitchShiftWave(AudioEngine2 sequence, File directory, Preferences2 prefs) {
        // Returns false when the selected wave panel has no audio file or the user cancels the
        // settings dialog; otherwise stores an undo entry, runs the duplicator under a modal
        // progress dialog and returns true after that dialog closes.
        int track;
        track = trackList.getSelectedIndex();

        if (trackList.getTrack(track).audioFile == null) {
            JOptionPane.showMessageDialog(CurvePoint.frame, "There current track has no waves", "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Filled in by the dialog and then handed to the task as its processor.
        PitchShiftSettings settings = new PitchShiftSettings();

        PitchShiftDialog pitchShiftDialog = new PitchShiftDialog(settings, trackList.getTrack(track).audioFile.getName());

        pitchShiftDialog.setLocationRelativeTo(this);
        pitchShiftDialog.setVisible(true);

        // Nothing is stored for undo until the user confirms.
        if (!pitchShiftDialog.confirmed)
            return false;

        // Stores the original beats and track for undo
        Object[] values = new Object[trackList.getTrack(track).beats.size() + 1];

        // The undo array has one slot per beat plus the panel itself at the end: with 3 beats it
        // has 4 slots, 0 to 2 each holding a codec that pairs a beat with the project track, and
        // slot 3 the wave panel.
        for (int i = 0; i < values.length - 1; i++) {
            values[i] = new TrackStateCodec();
            ((TrackStateCodec) values[i]).trackState = trackList.getTrack(track).getBeat(i);
            ((TrackStateCodec) values[i]).fileIo = sequence.getTrack(track);

        }

        values[values.length - 1] = trackList.getTrack(track);

        // Stored before the task runs, while the beats are still unchanged.
        CurvePoint.undoManager.storeUndo(values, "Undo Pitch Shift Wave", (byte) 2, null);

        FileDuplicator filer = new FileDuplicator(this);

        filer.processor = settings;
        filer.outputDirectory = directory;
        filer.trackIndex = track;
        filer.prefs = prefs;

        // The task and the progress dialog reference each other: the dialog gets the task at
        // construction, the task gets the dialog through progressDialog.
        ProgressBarDialog bar = new ProgressBarDialog(CurvePoint.frame, filer);
        filer.progressDialog = bar;

        bar.setLocationRelativeTo(this);
        bar.setModal(true);
        bar.setTitle("Pitch Shifting...");
        bar.setMessage("Pitch shifting progress:");
        // Modal, so this call blocks until the progress dialog closes; the method then returns
        // true.
        bar.setVisible(true);

        return true;
    }

    /**
     * Same flow as pitchShiftWave with stretch settings and a rewrite task whose fields take the
     * settings, output directory, track index and preferences.
     */
    public final boolean stretchWave(AudioEngine2 sequence, File directory, Preferences2 prefs) {
        int track;
        track = trackList.getSelectedIndex();

        if (trackList.getTrack(track).audioFile == null) {
            JOptionPane.showMessageDialog(CurvePoint.frame, "There current track has no waves", "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        StretchSettings settings = new StretchSettings();

        StretchDialog stretchDialog = new StretchDialog(settings, trackList.getTrack(track).audioFile.getName());

        stretchDialog.setLocationRelativeTo(this);
        stretchDialog.setVisible(true);

        if (!stretchDialog.confirmed)
            return false;

        // Stores the original beats and track for undo
        Object[] values = new Object[trackList.getTrack(track).beats.size() + 1];

        // Same undo layout: one codec per beat, then the wave panel in the last slot.
        for (int i = 0; i < values.length - 1; i++) {
            values[i] = new TrackStateCodec();
            ((TrackStateCodec) values[i]).trackState = trackList.getTrack(track).getBeat(i);
            ((TrackStateCodec) values[i]).fileIo = sequence.getTrack(track);
        }
        values[values.length - 1] = trackList.getTrack(track);

        CurvePoint.undoManager.storeUndo(values, "Undo Stretch Wave", (byte) 2, null);

        FileRewriteTask filer = new FileRewriteTask(this);

        filer.copier = settings;
        filer.directory = directory;
        filer.index = track;
        filer.entry = prefs;

        ProgressBarDialog bar = new ProgressBarDialog(CurvePoint.frame, filer);
        // Links the task back to its progress dialog.
        filer.frame = bar;

        bar.setLocationRelativeTo(this);
        bar.setModal(true);
        bar.setTitle("Stretching / Shrinking Wave...");
        bar.setMessage("Stretching / shrinking progress:");
        bar.setVisible(true);

        return true;
    }

    /**
     * Reverses the selected wave's audio file into a new file with no settings dialog, so it
     * returns false only when the panel has no audio file.
     */
    public final boolean reverseWave(AudioEngine2 sequence, File recordFile, Preferences2 prefs) {
        int index;
        index = trackList.getSelectedIndex();

        if (trackList.getTrack(index).audioFile == null) {
            JOptionPane.showMessageDialog(CurvePoint.frame, "There current track has no waves", "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Stores the original beats and track for undo
        Object[] values = new Object[trackList.getTrack(index).beats.size() + 1];

        for (int i = 0; i < values.length - 1; i++) {
            values[i] = new TrackStateCodec();
            ((TrackStateCodec) values[i]).trackState = trackList.getTrack(index).getBeat(i);
            ((TrackStateCodec) values[i]).fileIo = sequence.getTrack(index);
        }

        values[values.length - 1] = trackList.getTrack(index);

        // Undo is stored before the output name is built or the export runs.
        CurvePoint.undoManager.storeUndo(values, "Undo Reverse Wave", (byte) 2, null);

        // Builds the output path for the reversed wave
        String fileName = BeatSettings.nextFreeName(trackList.getTrack(index).audioFile.getName());

        // The output folder defaults to the user home from the preferences; when a record file is
        // given, its parent folder is used instead, and the name comes from nextFreeName applied
        // to the current file's name.
        String targetPath = prefs.userHome;

        if (recordFile != null)
            targetPath = recordFile.getParent();

        // A separator is added only when missing: a folder "/data/loops" becomes "/data/loops/"
        // before the file name is appended.
        if (!targetPath.endsWith(File.separator))
            targetPath += File.separator;

        targetPath += fileName;

        // The exporter reads the current audio file and writes to targetPath for this track index.
        FileExporter exporter = new FileExporter(this);

        exporter.targetPath = targetPath;

        exporter.sourceFile = trackList.getTrack(index).audioFile;

        exporter.trackIndex = index;

        ProgressBarDialog bar = new ProgressBarDialog(CurvePoint.frame, exporter);
        exporter.progressDialog = bar;

        bar.setLocationRelativeTo(this);
        bar.setModal(true);
        bar.setTitle("Reversing Wave...");
        bar.setMessage("Reversing progress:");
        // Blocks until the progress dialog closes.
        bar.setVisible(true);

        return true;
    }

}
