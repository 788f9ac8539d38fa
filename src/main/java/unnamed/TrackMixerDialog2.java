/*
 * Builds a mixer dialog that stacks one TrackPanel2 per track beneath three labelled header
 * strips, and keeps each panel in step with the matching track of an AudioEngine2. Clicking a
 * track's volume, pan, dry or wet control opens a modal dialog, while Enter in a text field
 * applies the typed value directly. Both routes store an undo entry through CurvePoint.undoManager
 * and write the value to the panel and to the engine track or its selected effect. They then ask
 * CurvePoint.multitrackView to refresh the track and clear CurvePoint.sessionSaved. updateMeters
 * drains pending peaks into each track's meters, and enableTracks and disableTracks toggle the
 * record buttons.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Listens to its own track panels: as a MouseListener for clicks on the value controls, and as an
 * ActionListener for Enter in the text fields.
 */
public final class 
TrackMixerDialog2
extends JDialog
implements ActionListener, MouseListener
{
	/**
	 * Wraps layeredPane with both scroll bars turned off, so the track stack is never scrolled
	 * from here.
	 */
	private JScrollPane scrollPane;
	private JLayeredPane layeredPane;

        /**
         * Holds one panel per track, with length UiDefaults.multitrackTrackCount. Index i is
         * paired with project.getTrack(i) in the change handlers.
         */
        public TrackPanel2[] tracks;

	private JPanel bottomPanel;

	/**
	 * Engine whose tracks and effects receive each value change. It stays null until the last line
	 * of the constructor.
	 */
	private AudioEngine2 project;
	


	// constructor 
	//
	public TrackMixerDialog2(AudioEngine2 project)
	{
		// The three header strips are built the same way. Each has an 18-pixel minimum height, a
		// raised bevel and one right-aligned label. The label fills its GridBag cell with weight 1
		// and a 5-pixel right inset, so the text sits just inside the right edge.
		JPanel markersPanel = new JPanel();
		markersPanel.setMinimumSize(new Dimension(0, 18));
		markersPanel.setBorder(BorderFactory.createRaisedBevelBorder());
		JLabel markersLabel = new JLabel("Markers:");
		markersLabel.setHorizontalAlignment(JLabel.RIGHT);
		markersLabel.setFont(Fonts.getSansSerifFont());

		GridBagLayout markersLabelPanelLayout = new GridBagLayout();
		GridBagConstraints markersLabelPanelConstraints = 
			new GridBagConstraints();

		markersPanel.setLayout(markersLabelPanelLayout);
		markersLabelPanelConstraints.gridx = 0;
		markersLabelPanelConstraints.gridx = 0;
		markersLabelPanelConstraints.weightx = 1.0;
		markersLabelPanelConstraints.weighty = 1.0;
		markersLabelPanelConstraints.insets.right = 5;
		markersLabelPanelConstraints.fill = GridBagConstraints.BOTH;
		markersLabelPanelLayout.setConstraints(markersLabel, 
				markersLabelPanelConstraints);
		markersPanel.add(markersLabel);


		JPanel signaturePanel = new JPanel();
		signaturePanel.setMinimumSize(new Dimension(0, 18));
		signaturePanel.setBorder(BorderFactory.createRaisedBevelBorder());
		JLabel signatureLabel = new JLabel("Time signature:");
		signatureLabel.setHorizontalAlignment(JLabel.RIGHT);
		signatureLabel.setFont(Fonts.getSansSerifFont());

		GridBagLayout signatureLabelPanelLayout = new GridBagLayout();
		GridBagConstraints signatureLabelPanelConstraints = 
			new GridBagConstraints();

		signaturePanel.setLayout(signatureLabelPanelLayout);
		signatureLabelPanelConstraints.gridx = 0;
		signatureLabelPanelConstraints.gridx = 0;
		signatureLabelPanelConstraints.weightx = 1.0;
		signatureLabelPanelConstraints.weighty = 1.0;
		signatureLabelPanelConstraints.insets.right = 5;
		signatureLabelPanelConstraints.fill = GridBagConstraints.BOTH;
		signatureLabelPanelLayout.setConstraints(signatureLabel, 
				signatureLabelPanelConstraints);
		signaturePanel.add(signatureLabel);

		JPanel timePanel = new JPanel();
		timePanel.setMinimumSize(new Dimension(0, 18));
		timePanel.setBorder(BorderFactory.createRaisedBevelBorder());
		JLabel timeLabel = new JLabel("Time:");
		timeLabel.setHorizontalAlignment(JLabel.RIGHT);
		timeLabel.setFont(Fonts.getSansSerifFont());

		GridBagLayout timeLabelPanelLayout = new GridBagLayout();
		GridBagConstraints timeLabelPanelConstraints = 
			new GridBagConstraints();

		timePanel.setLayout(timeLabelPanelLayout);
		timeLabelPanelConstraints.gridx = 0;
		timeLabelPanelConstraints.gridx = 0;
		timeLabelPanelConstraints.weightx = 1.0;
		timeLabelPanelConstraints.weighty = 1.0;
		timeLabelPanelConstraints.insets.right = 5;
		timeLabelPanelConstraints.fill = GridBagConstraints.BOTH;
		timeLabelPanelLayout.setConstraints(timeLabel, 
				timeLabelPanelConstraints);
		timePanel.add(timeLabel);


		// track panel
		layeredPane = new JLayeredPane();
		layeredPane.setLayout(new VerticalStackLayout(this, this));

		tracks = new TrackPanel2[UiDefaults.multitrackTrackCount];

		String trackName = new String("Track ");
		// Tracks are numbered from one for display, so index 0 is named "Track 1" and index 2
		// "Track 3".
		for (int trackIndex = 0; trackIndex < UiDefaults.multitrackTrackCount;
				trackIndex++)
		{
			tracks[trackIndex] = new TrackPanel2();
			tracks[trackIndex].setTrackName
				(trackName + Integer.toString(trackIndex + 1));
			layeredPane.add(tracks[trackIndex]);
			// The field, its caption label and its unit label all report clicks to this dialog, so
			// a click on any of the three opens the same value dialog for that track.
			tracks[trackIndex].volumeField.addMouseListener(this);
			tracks[trackIndex].volumeLabel.addMouseListener(this);
			tracks[trackIndex].dbLabel.addMouseListener(this);
			tracks[trackIndex].panField.addMouseListener(this);
			tracks[trackIndex].panLabel.addMouseListener(this);
			tracks[trackIndex].panSideLabel.addMouseListener(this);
			tracks[trackIndex].dryField.addMouseListener(this);
			tracks[trackIndex].dryLabel.addMouseListener(this);
			tracks[trackIndex].dryPercentLabel.addMouseListener(this);
			tracks[trackIndex].wetField.addMouseListener(this);
			tracks[trackIndex].wetLabel.addMouseListener(this);
			tracks[trackIndex].wetPercentLabel.addMouseListener(this);
			// Enter in any of these five text fields reaches actionPerformed, which applies the
			// typed value without a dialog.
			tracks[trackIndex].titleField.addActionListener(this);
			tracks[trackIndex].volumeField.addActionListener(this);
			tracks[trackIndex].panField.addActionListener(this);
			tracks[trackIndex].wetField.addActionListener(this);
			tracks[trackIndex].dryField.addActionListener(this);
		}

		scrollPane = 
			new JScrollPane(
					layeredPane, 
					JScrollPane.VERTICAL_SCROLLBAR_NEVER, 
					JScrollPane.HORIZONTAL_SCROLLBAR_NEVER
					);

		// The bottom strip has a 16-pixel minimum height and no child components.
		bottomPanel = new JPanel();
		bottomPanel.setMinimumSize(new Dimension(0, 16));
		bottomPanel.setBorder(BorderFactory.createRaisedBevelBorder());


		// scroll pane in content pane
		getContentPane().setLayout(
				new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
		// Components are stacked top to bottom on the Y axis: markers, time signature, time, the
		// track stack, then the bottom strip.
		getContentPane().add(markersPanel);
		getContentPane().add(signaturePanel);
		getContentPane().add(timePanel);
		getContentPane().add(scrollPane);
		getContentPane().add(bottomPanel);
		// Until this line the field is null, so nothing above may call a method that reads
		// project.
		this.project = project;
	}

	/*
            Returns the pane holding the track panels
	 */
	public final JLayeredPane getLayeredPane() { return layeredPane; }


	// getTrack
	//
	public final TrackPanel2 getTrack(int index) 
	{
		// An out-of-range index returns null instead of throwing. With a count of 8, both
		// getTrack(8) and getTrack(-1) return null.
		if (index >= 0 && index < UiDefaults.multitrackTrackCount)
			return tracks[index];
		else
			return null;
	}


	// mouseClicked
	//
	public final void mouseClicked(MouseEvent e) 
	{
		int i;
		// Scans the tracks in order and stops at the first one whose volume, pan, dry or wet
		// component is the event source, compared by identity. Clicks on any other component fall
		// through with no effect.
		for (i = 0; i < UiDefaults.multitrackTrackCount; i++)
		{
			if (e.getSource() == tracks[i].volumeField
					|| e.getSource() == tracks[i].volumeLabel
					|| e.getSource() == tracks[i].dbLabel)
			{
				adjustVolume(i);
				break;
			}
			else if (e.getSource() == tracks[i].panField
					|| e.getSource() == tracks[i].panLabel
					|| e.getSource() == tracks[i].panSideLabel)
			{
				adjustPan(i);
				break;
			}
			else if (e.getSource() == tracks[i].dryField
					|| e.getSource() == tracks[i].dryLabel
					|| e.getSource() == tracks[i].dryPercentLabel)
			{
				adjustEffectDryMix(i);
				break;
			}
			else if (e.getSource() == tracks[i].wetField
					|| e.getSource() == tracks[i].wetLabel
					|| e.getSource() == tracks[i].wetPercentLabel)
			{
				adjustEffectWetMix(i);
				break;
			}
		}
	}


	/*
	   These empty methods are here to satisfy the MouseListener
	   interface
	 */
	public final void mouseEntered(MouseEvent e) { }
	public final void mouseExited(MouseEvent e) { }
	public final void mousePressed(MouseEvent e) { }
	public final void mouseReleased(MouseEvent e) { }

	

	// adjustVolume
	//
	public final void adjustVolume(int trackNumber)
	{
		// The panel's current value is the reference point; a change is recorded only if the
		// dialog closes on a different value.
		float before = tracks[trackNumber].volume;

		// The dialog receives both the engine track and the panel, which are the same two targets
		// the undo entry stores below.
		GainTarget[] receivers = new GainTarget[2];
		receivers[0] = project.getTrack(trackNumber);
		receivers[1] = tracks[trackNumber];

		ValueDialog valueDialog = 
			new ValueDialog(receivers);
		valueDialog.setFieldValue(tracks[trackNumber].volume);
		valueDialog.setLocationRelativeTo(tracks[trackNumber]);
		// On a modal dialog, setVisible(true) blocks until the dialog closes, so the lines below
		// read the value the user left in it.
		valueDialog.setModal(true);
		valueDialog.setVisible(true);

		// This is an exact float comparison, so closing the dialog on the starting value (say 0.0
		// left at 0.0) returns with no undo entry and no refresh.
		if (valueDialog.getFieldValue() == before)
			return;

		// restore the old value so the undo entry records it
		tracks[trackNumber].setVolume(before);
		project.getTrack(trackNumber).setVolume(before);

		// The entry is stored while both targets still hold the old value. Only then is the new
		// value applied, first to the engine track and then to the panel.
		CurvePoint.undoManager.storeUndo(receivers, 
				"Undo Track Volume", (byte) 0, null);

		project.getTrack(trackNumber).setVolume(valueDialog.getFieldValue());
		tracks[trackNumber].setVolume(valueDialog.getFieldValue());

		// Each completed change ends the same way: refresh that track's view, then mark the
		// session as unsaved.
		CurvePoint.multitrackView.refreshTrack(trackNumber);
		CurvePoint.sessionSaved = false;
	}


	// adjustPan
	//
	public final void adjustPan(int trackNumber)
	{
		// Follows the same steps as adjustVolume, but with pan values, PanControl receivers and a
		// GainDialog.
		float before = tracks[trackNumber].pan;

		PanControl[] receivers = new PanControl[2];
		receivers[0] = project.getTrack(trackNumber);
		receivers[1] = tracks[trackNumber];

		GainDialog panDialog = 
			new GainDialog(receivers);
		panDialog.setValue(tracks[trackNumber].pan);
		panDialog.setLocationRelativeTo(tracks[trackNumber]);
		panDialog.setModal(true);
		panDialog.setVisible(true);

		if (panDialog.getValue() == before)
			return;

		// restore the old value so the undo entry records it
		tracks[trackNumber].setPan(before);
		project.getTrack(trackNumber).setPan(before);

		CurvePoint.undoManager.storeUndo(receivers, 
				"Undo Track Pan", (byte) 0, null);

		project.getTrack(trackNumber).setPan(panDialog.getValue());
		tracks[trackNumber].setPan(panDialog.getValue());

		CurvePoint.multitrackView.refreshTrack(trackNumber);
		CurvePoint.sessionSaved = false;
	}


	// adjustEffectDryMix
	//
	public final void adjustEffectDryMix(int trackNumber)
	{
		// The effect to change is the one selected in the panel's effectList. An index below zero,
		// or at or past the engine track's effect count, shows an error instead.
		int index = tracks[trackNumber].effectList.getSelectedIndex();

		if (index < 0 || index >= project.getTrack(trackNumber).effects.size())
		{
			JOptionPane.showMessageDialog(CurvePoint.frame, 
					"The current track has no effects", 
					"Error", 
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		// BasicTrack.flags, indexed by the effect's getKind value, decides whether the effect
		// offers a mix setting; a false entry stops here with an error.
		if (!BasicTrack.flags[((BasicTrack) project.getTrack(trackNumber).effects.get(index)).getKind()])
		{
			JOptionPane.showMessageDialog(CurvePoint.frame, 
					"The current effects does not have wet/dry mix", 
					"Error", 
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		float before = tracks[trackNumber].dryMix;

		// The receivers are the selected effect and the panel. On the effect, the dry mix is
		// written through setRate.
		DryMixUndoable[] receivers = new DryMixUndoable[2];
		receivers[0] = (BasicTrack) project.getTrack(trackNumber).effects.get(index);
		receivers[1] = tracks[trackNumber];

		VolumeDialog volumeDialog = 
			new VolumeDialog(receivers);
		volumeDialog.setVolume(tracks[trackNumber].dryMix);
		volumeDialog.setLocationRelativeTo(tracks[trackNumber]);
		volumeDialog.setModal(true);
		volumeDialog.setVisible(true);

		if (volumeDialog.getVolume() == before)
			return;

		// restore the old value so the undo entry records it
		tracks[trackNumber].setDryMix(before);
		((BasicTrack) project.getTrack(trackNumber).effects.
			get(index)).setRate(before);

		// As in adjustVolume, undo is stored between the restore and the reapply, so it captures
		// the old dry mix.
		CurvePoint.undoManager.storeUndo(receivers, 
				"Undo Effect Dry Mix", (byte) 0, null);

		((BasicTrack) project.getTrack(trackNumber).effects.
			get(index)).setRate(volumeDialog.getVolume());
		tracks[trackNumber].setDryMix(volumeDialog.getVolume());

		CurvePoint.multitrackView.refreshTrack(trackNumber);
		CurvePoint.sessionSaved = false;
	}


	// adjustEffectWetMix
	//
	public final void adjustEffectWetMix(int trackNumber)
	{
		// Uses the same checks and ordering as adjustEffectDryMix, but edits the value in a
		// WetMixDialog and writes the effect's wet mix through setDepth.
		int index = tracks[trackNumber].effectList.getSelectedIndex();

		if (index < 0 || index >= project.getTrack(trackNumber).effects.size())
		{
			JOptionPane.showMessageDialog(CurvePoint.frame, 
					"The current track has no effects", 
					"Error", 
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		if (!BasicTrack.flags[((BasicTrack) project.getTrack(trackNumber).effects.get(index)).getKind()])
		{
			JOptionPane.showMessageDialog(CurvePoint.frame, 
					"The current effects does not have wet/dry mix", 
					"Error", 
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		float before = tracks[trackNumber].wetMix;

		Playable[] receivers = new Playable[2];
		receivers[0] = (BasicTrack) project.getTrack(trackNumber).effects.get(index);
		receivers[1] = tracks[trackNumber];

		WetMixDialog wetMixDialog = new WetMixDialog(receivers);
		wetMixDialog.setWetMix(tracks[trackNumber].wetMix);
		wetMixDialog.setLocationRelativeTo(tracks[trackNumber]);
		wetMixDialog.setModal(true);
		wetMixDialog.setVisible(true);

		if (wetMixDialog.getWetMix() == before)
			return;

		// restore the old value so the undo entry records it
		tracks[trackNumber].setWetMix(before);
		((BasicTrack) project.getTrack(trackNumber).effects.
			get(index)).setDepth(before);

		CurvePoint.undoManager.storeUndo(receivers, 
				"Undo Effect Wet Mix", (byte) 0, null);

		((BasicTrack) project.getTrack(trackNumber).effects.
			get(index)).setDepth(wetMixDialog.getWetMix());
		tracks[trackNumber].setWetMix(wetMixDialog.getWetMix());

		CurvePoint.multitrackView.refreshTrack(trackNumber);
		CurvePoint.sessionSaved = false;
	}


	// actionPerformed
	//
	public final void actionPerformed(ActionEvent e) 
	{
		// Finds the track whose text field fired and stops scanning once it is handled. Unlike the
		// dialog paths, these branches store the undo entry before changing anything, so no
		// restore step is needed.
		for (int i = 0; i < UiDefaults.multitrackTrackCount; i++)
		{
			if (e.getSource() == tracks[i].volumeField)
			{
				float option;
				try
				{
					option = Float.parseFloat(tracks[i].volumeField.getText());
					// The accepted range is -40 to 40 inclusive. For example, "45" or "abc" leaves
					// the value unchanged and moves focus to the pan field instead.
					if (option > 40.0f || option < -40.0f)
					{
						tracks[i].panField.grabFocus();
					}
					else
					{
						// Typing the current value again records nothing.
						if (option != tracks[i].volume)
						{
							// Here the undo receivers are the panel first and then the engine
							// track, the reverse of the order used in adjustVolume.
							Object[] receivers = new Object[2];
							receivers[0] = tracks[i];
							receivers[1] = project.getTrack(i);
							CurvePoint.undoManager.storeUndo(receivers, "Undo Track Volume", (byte) 0, null);
							tracks[i].setVolume(option);
							project.getTrack(i).setVolume(option);
							CurvePoint.multitrackView.refreshTrack(i);
							CurvePoint.sessionSaved = false;
						}
					}
				}
				catch (NumberFormatException exc)
				{
					tracks[i].panField.grabFocus();
				}
				break;
			}
			else if (e.getSource() == tracks[i].panField)
			{
				float option;
				try
				{
					option = Float.parseFloat(tracks[i].panField.getText());
					// The pan field is entered in percent, so "-50" becomes -0.5. Anything outside
					// -100 to 100 is rejected, and focus moves to the volume field.
					option = option / 100.0f;
					if (option < -1.0f || option > 1.0f)
					{
						tracks[i].volumeField.grabFocus();
					}
					else
					{
						if (option != tracks[i].pan)
						{
							Object[] receivers = new Object[2];
							receivers[0] = tracks[i];
							receivers[1] = project.getTrack(i);
							CurvePoint.undoManager.storeUndo(receivers, "Undo Track Pan", (byte) 0, null);
							tracks[i].setPan(option);
							project.getTrack(i).setPan(option);
							CurvePoint.multitrackView.refreshTrack(i);
							CurvePoint.sessionSaved = false;
						}
					}
				}
				catch (NumberFormatException exc)
				{
					tracks[i].volumeField.grabFocus();
				}
				break;
				}
			else if (e.getSource() == tracks[i].dryField)
			{
				// Without a valid selected effect, the Enter press is ignored and no message is
				// shown.
				int index = tracks[i].effectList.getSelectedIndex();
				if (index < 0 || index >= project.getTrack(i).effects.size())
				{
					break;
				}
				float option;
				try
				{
					option = Float.parseFloat(tracks[i].dryField.getText());
					// Dry mix is typed in percent and stored as a fraction, so "25" becomes 0.25.
					// Values outside -100 to 100 move focus to the wet field.
					option = option / 100.0f;
					if (option < -1.0f || option > 1.0f)
					{
						tracks[i].wetField.grabFocus();
						break;
					}
					// The undo entry holds the panel and the selected effect. The new value goes
					// to the panel and to the effect's setRate.
					if (option != tracks[i].dryMix)
					{
						Object[] receivers = new Object[2];
						receivers[0] = tracks[i];
						receivers[1] = project.getTrack(i).effects.
							get(index);
						CurvePoint.undoManager.storeUndo(receivers, "Undo Effect Dry Mix", (byte) 0, null);
						tracks[i].setDryMix(option);
						((BasicTrack) project.getTrack(i).effects.
							get(index)).setRate(option);
						CurvePoint.multitrackView.refreshTrack(i);
						CurvePoint.sessionSaved = false;
					}
				}
				catch (NumberFormatException exc)
				{
					tracks[i].wetField.grabFocus();
				}
				break;
			}
			else if (e.getSource() == tracks[i].wetField)
			{
				int index = tracks[i].effectList.getSelectedIndex();
				if (index < 0 || index >= project.getTrack(i).effects.size())
				{
					break;
				}
				float option;
				try
				{
					option = Float.parseFloat(tracks[i].wetField.getText());
					// Wet mix uses the same percent scaling and range. A rejected entry moves
					// focus to the dry field, and an accepted one is written to the effect through
					// setDepth.
					option = option / 100.0f;
					if (option < -1.0f || option > 1.0f)
					{
						tracks[i].dryField.grabFocus();
					}
					else
					{
						if (option != tracks[i].wetMix)
						{
							Object[] receivers = new Object[2];
							receivers[0] = tracks[i];
							receivers[1] = project.getTrack(i).effects.
								get(index);
							CurvePoint.undoManager.storeUndo(receivers, "Undo Track Wet Mix", (byte) 0, null);
							tracks[i].setWetMix(option);
							((BasicTrack) project.getTrack(i).effects.
								get(index)).setDepth(option);
							CurvePoint.multitrackView.refreshTrack(i);
							CurvePoint.sessionSaved = false;
						}
					}
				}
				catch (NumberFormatException exc)
				{
					tracks[i].dryField.grabFocus();
				}
				break;
				}

				else if (e.getSource() == tracks[i].titleField)
				{
					// An unchanged title records nothing. A new title stores an undo entry for the
					// panel alone, since only the panel is renamed here.
					if (getTrack(i).name.equals(getTrack(i).titleField.getText()))
					{
					}
					else
					{
						Object[] receivers = new Object[1];
						receivers[0] = tracks[i];
						CurvePoint.undoManager.storeUndo(receivers, "Undo Track Title", (byte) 0, null);
						tracks[i].setTrackName(tracks[i].titleField.getText());
						CurvePoint.multitrackView.refreshTrack(i);
						CurvePoint.sessionSaved = false;
					}
					break;
				}
			}
		}

	/*
            Feeds pending peak values into each track's level meters
	 */
	public final void updateMeters(double time, AudioEngine2 project)
	{
		// The sample size is read once from the passed engine's format and picks one full-scale
		// divisor for all tracks: 127, 32767 or 8388607 for 8, 16 or 24 bits. For example, a
		// 16-bit peak of 16384 shows as about 0.5. Any other size uses the raw peak.
		int sampleSize = project.format.getSampleSizeInBits();
		for (int trackNumber = 0; trackNumber < UiDefaults.multitrackTrackCount; 
				trackNumber++)
		{
			VuMeterPanel2 p = tracks[trackNumber].effectsPanel;
			// A track that is recording while this dialog's own engine is monitoring reads its
			// waveform's overview peaks; every other track reads the engine's pending peaks.
			// Monitoring is read from the field, but format, waveform and peaks come from the
			// engine passed in.
			boolean stream = (tracks[trackNumber].recording
					&& this.project.monitoring);
			if (stream)
			{
				WaveformFile2 f = 
					project.getTrack(trackNumber).waveform;
				if (f != null)
				{
					// Every queued overview peak is drained in one call. Each pass sets the left
					// level from peekOverviewLeft and the right level from pollOverviewLeft,
					// overwriting the levels of the pass before.
					while (f.overviewPeaks.size() > 0)
					{
						// A clipped panel shows zero on both meters.
						if (p.clipped)
							p.leftMeter.level = 0; 
						else
						{
							if (sampleSize == 8)
								p.leftMeter.level = 
									(float)(f.peekOverviewLeft()) / 127.0f;
							else if (sampleSize == 16)
								p.leftMeter.level = 
									(float)(f.peekOverviewLeft()) / 32767.0f;
							else if (sampleSize == 24)
								p.leftMeter.level = 
									(float)(f.peekOverviewLeft()) / 8388607.0f;
							else
								p.leftMeter.level = 
									(float)(f.peekOverviewLeft());
						}
						p.leftMeter.revalidate();
						p.leftMeter.repaint();
						// A level above 0.999 turns the clip button to VuMeterPanel2.clipColor.
						// For 16-bit input that takes a peak of 32735 or more, since 0.999 × 32767
						// is about 32734.2.
						if (p.leftMeter.level > 0.999)
						{
							p.leftClipButton.setBackground(VuMeterPanel2.clipColor);
							p.leftClipButton.repaint();
						}
						if (p.clipped)
						{
							// Even though the level is forced to zero, pollOverviewLeft is still
							// called here; this is the only poll call in the loop body.
							f.pollOverviewLeft();
							p.rightMeter.level = 0; 
						}
						else
						{
							if (sampleSize == 8)
								p.rightMeter.level = 
									(float)(f.pollOverviewLeft()) / 127.0f;
							else if (sampleSize == 16)
								p.rightMeter.level = 
									(float)(f.pollOverviewLeft()) / 32767.0f;
							else if (sampleSize == 24)
								p.rightMeter.level = 
									(float)(f.pollOverviewLeft()) / 8388607.0f;
							else
								p.rightMeter.level = 
									(float)(f.pollOverviewLeft());
						}
						p.rightMeter.revalidate();
						p.rightMeter.repaint();
						if (p.rightMeter.level > 0.999)
						{
							p.rightClipButton.setBackground(VuMeterPanel2.clipColor);
							p.rightClipButton.repaint();
						}
					}
				}
			}
			else
			{
				// Outside streaming, a clipped panel has both meters zeroed and goes straight to
				// the next track, leaving that track's pending peaks in place.
				if (p.clipped)
				{
					p.leftMeter.level = 0;
					p.rightMeter.level = 0;
					p.leftMeter.revalidate();
					p.leftMeter.repaint();
					p.rightMeter.revalidate();
					p.rightMeter.repaint();
						continue;
				}
				// Each pass asks hasPendingPeak with the given time, then takes the left level
				// from getPeak and the right level from pollPeak.
				while (project.hasPendingPeak(time, trackNumber))
				{
					if (sampleSize == 8)
						p.leftMeter.level = 
							(float)(project.getPeak(trackNumber)) / 127.0f;
					else if (sampleSize == 16)
						p.leftMeter.level = 
							(float)(project.getPeak(trackNumber)) / 32767.0f;
					else if (sampleSize == 24)
						p.leftMeter.level = 
					(float)(project.getPeak(trackNumber)) / 8388607.0f;
					else
						p.leftMeter.level = 
							(float)(project.getPeak(trackNumber));
					p.leftMeter.revalidate();
					p.leftMeter.repaint();
					if (p.leftMeter.level > 0.999)
					{
						p.leftClipButton.setBackground
							(VuMeterPanel2.clipColor);
						p.leftClipButton.repaint();
					}
					if (sampleSize == 8)
						p.rightMeter.level = 
							(float)(project.pollPeak(trackNumber)) / 127.0f;
					else if (sampleSize == 16)
						p.rightMeter.level = 
							(float)(project.pollPeak(trackNumber)) / 32767.0f;
					else if (sampleSize == 24)
						p.rightMeter.level = 
						(float)(project.pollPeak(trackNumber)) / 8388607.0f;
					else
						p.rightMeter.level = 
							(float)(project.pollPeak(trackNumber));
					p.rightMeter.revalidate();
					p.rightMeter.repaint();
					if (p.rightMeter.level > 0.999)
					{
						p.rightClipButton.setBackground
							(VuMeterPanel2.clipColor);
						p.rightClipButton.repaint();
					}
				}
			}
		}
	}



	/*
            Enables the record buttons and zeroes the meters
	 */
	public final void enableTracks()
	{
		// Setting level is only a field assignment, so each meter is revalidated and repainted for
		// the zero to show.
		for (int trackNumber = 0; trackNumber < UiDefaults.multitrackTrackCount; 
				trackNumber++)
		{
			tracks[trackNumber].recordButton.setEnabled(true);
			tracks[trackNumber].effectsPanel.leftMeter.level = 0;
			tracks[trackNumber].effectsPanel.leftMeter.revalidate();
			tracks[trackNumber].effectsPanel.leftMeter.repaint();
			tracks[trackNumber].effectsPanel.rightMeter.level = 0;
			tracks[trackNumber].effectsPanel.rightMeter.revalidate();
			tracks[trackNumber].effectsPanel.rightMeter.repaint();
		}
	}



	/*
            Disables the record buttons and resets the clip indicators
	 */
	public final void disableTracks()
	{
		// Disables the record buttons and resets each effects panel's clip indicators. Unlike
		// enableTracks, it leaves the meter levels as they are.
		for (int trackNumber = 0; trackNumber < UiDefaults.multitrackTrackCount; 
				trackNumber++)
		{
			tracks[trackNumber].recordButton.setEnabled(false);
			tracks[trackNumber].effectsPanel.resetClips();
		}
	}

} // TrackMixerDialog2
