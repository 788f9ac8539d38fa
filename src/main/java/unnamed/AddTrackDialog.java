/*
 * Builds a dialog that gathers a track title and, unless built in title-only mode, an initial
 * instrument, MIDI channel, volume and pan. Callers read the public fields after the dialog is
 * disposed, with confirmed telling OK from Cancel. The content pane is a grid with three parts:
 * title and instrument in the top-left panel, channel, volume and pan below it, and OK and Cancel
 * in a column on the right. In title-only mode the extra controls are still built but hidden.
 * actionPerformed keeps the channel and instrument boxes in step, so that channel index 9 and the
 * last instrument entry, "Percussion", are always selected together. TrackFocusTraversalPolicy
 * reads the package-private button fields to set the tab order.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.sound.midi.Instrument;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Synthesizer;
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

/** This class represents a dialog in which the user is prompted to provide track attributes. */
public final class AddTrackDialog extends JDialog implements ActionListener, FocusListener
{

	/** The field in which the user types the track title */
	public JTextField titleField;
	
	/** The combo box from which the user selects the initial instrument */
	public JComboBox instrumentBox;
	
	/** The combo box from which the user selects the channel */
	public JComboBox channelBox;
	
	/** The spinner in which the user selects the initial volume */
	public JSpinner volumeSpinner;
	
	/** The spinner in which the user selects the initial pan */
	public JSpinner panSpinner;
	
	/** The OK button */
	JButton okButton;
	
	/** The Cancel button */
	JButton cancelButton;
	
	/** True if the user confirmed the dialog; false if the user cancelled. */
	public boolean confirmed;
	
	/** The names of the available synthesizer instruments */
	public String[] instrumentNames;
	
	/**
	 * Construct a new AddTrackDialog
	 * @param trackTitleOnly true if only a title is being added; false if more information is being added
	 */
	public AddTrackDialog(boolean trackTitleOnly)
	{
		super(CurvePoint.frame);
		// Created first so it can be bound to the Escape key once the Cancel button exists.
		DialogCancelAction cancelAction = new DialogCancelAction(this);
		setTitle("Add Track");
		// Title-only mode replaces the title set on the line above.
		if (trackTitleOnly)
		{
			setTitle("Track Title");
		}
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		getContentPane().setLayout(layout);
		JPanel panel101 = new JPanel();
		GridBagLayout layout1 = new GridBagLayout();
		GridBagConstraints constraints1 = new GridBagConstraints();
		panel101.setLayout(layout1);
		JLabel label1 = new JLabel("Title:");
		label1.setFont(Fonts.getSansSerifFont());
		// constraints1 is shared by every component in this panel, and each change carries over to
		// later components, so later steps must reset weightx and the left inset explicitly.
		constraints1.gridx = 0;
		constraints1.gridy = 0;
		constraints1.fill = GridBagConstraints.HORIZONTAL;
		constraints1.anchor = GridBagConstraints.NORTHWEST;
		layout1.setConstraints(label1, constraints1);
		panel101.add(label1);
		titleField = new JTextField(20);
		titleField.setToolTipText("Enter track title");
		constraints1.gridx = 1;
		constraints1.weightx = 1.0;
		constraints1.insets.left = 5;
		layout1.setConstraints(titleField, constraints1);
		panel101.add(titleField);
		JLabel label2 = new JLabel("Instrument:");
		label2.setFont(Fonts.getSansSerifFont());
		if (trackTitleOnly)
		{
			label2.setVisible(false);
		}
		constraints1.gridx = 0;
		constraints1.gridy = 1;
		// These reset the text field's stretch and indent so the label stays narrow; the top inset
		// of 5 separates the two rows.
		constraints1.weightx = 0.0;
		constraints1.insets.left = 0;
		constraints1.insets.top = 5;
		layout1.setConstraints(label2, constraints1);
		panel101.add(label2);
		try
		{
			Synthesizer synthesizer = MidiSystem.getSynthesizer();
			Instrument[] instruments = synthesizer.getAvailableInstruments();
			// The array holds at most 128 instrument names plus one slot for "Percussion". For
			// example, 200 available instruments give 129 entries with Percussion at index 128,
			// and 50 instruments give 51 entries with Percussion at index 50. The channel and
			// instrument handlers rely on this last index.
			instrumentNames = new String[Math.min(instruments.length, 128) + 1];
			for (int n = 0; n < instrumentNames.length - 1; n++)
	        {
				instrumentNames[n] = instruments[n].getName();
	        }
			instrumentNames[instrumentNames.length - 1] = new String("Percussion");
			instrumentBox = new JComboBox(instrumentNames);
		}
		catch (MidiUnavailableException e)
		{
			// On failure the box is empty and disabled and instrumentNames is null, which tells
			// the channel handler to skip its instrument syncing.
			instrumentBox = new JComboBox();
			instrumentBox.setEnabled(false);
			instrumentNames = null;
			JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot obtain the MIDI Instruments", "Error", JOptionPane.ERROR_MESSAGE);
		}
		// The listener is registered only after the box is filled, so the initial selection made
		// while it was built never reaches actionPerformed.
		instrumentBox.addActionListener(this);
		instrumentBox.setToolTipText("Select first track instrument");
		if (trackTitleOnly)
		{
			instrumentBox.setVisible(false);
		}
		constraints1.gridx = 1;
		constraints1.weightx = 1.0;
		constraints1.insets.left = 5;
		layout1.setConstraints(instrumentBox, constraints1);
		panel101.add(instrumentBox);
		// The title and instrument panel takes cell (0,0) of the outer grid and absorbs extra
		// width and height.
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets.top = 5;
		constraints.insets.left = 5;
		layout.setConstraints(panel101, constraints);
		getContentPane().add(panel101);
		JPanel panel102 = new JPanel();
		GridBagLayout layout2 = new GridBagLayout();
		GridBagConstraints constraints2 = new GridBagConstraints();
		panel102.setLayout(layout2);
		JLabel label3 = new JLabel("Channel:");
		label3.setFont(Fonts.getSansSerifFont());
		if (trackTitleOnly)
		{
			label3.setVisible(false);
		}
		constraints2.gridx = 0;
		constraints2.gridy = 0;
		constraints2.weighty = 1.0;
		constraints2.fill = GridBagConstraints.HORIZONTAL;
		constraints2.anchor = GridBagConstraints.NORTHWEST;
		layout2.setConstraints(label3, constraints2);
		panel102.add(label3);
		// The selected index of this box is taken as the channel number, and actionPerformed
		// compares it against 9.
		channelBox = new JComboBox(MidiConstants.channelNames);
		channelBox.addActionListener(this);
		channelBox.setToolTipText("Select channel to which track events will be sent");
		if (trackTitleOnly)
		{
			channelBox.setVisible(false);
		}
		constraints2.gridx = 1;
		constraints2.weightx = 1.0;
		constraints2.insets.left = 5;
		layout2.setConstraints(channelBox, constraints2);
		panel102.add(channelBox);
		JLabel label4 = new JLabel("Volume:");
		label4.setFont(Fonts.getSansSerifFont());
		if (trackTitleOnly)
		{
			label4.setVisible(false);
		}
		constraints2.gridx = 2;
		constraints2.weightx = 0.0;
		constraints2.insets.left = 10;
		layout2.setConstraints(label4, constraints2);
		panel102.add(label4);
		// Volume is limited to the MIDI controller range 0–127 and starts at full volume, 127.
		volumeSpinner = new JSpinner(new SpinnerNumberModel(127, 0, 127, 1));
		volumeSpinner.setToolTipText("Change initial track volume");
		if (trackTitleOnly)
		{
			volumeSpinner.setVisible(false);
		}
		constraints2.gridx = 3;
		constraints2.weightx = 1.0;
		constraints2.insets.left = 5;
		layout2.setConstraints(volumeSpinner, constraints2);
		panel102.add(volumeSpinner);
		JLabel label5 = new JLabel("Pan:");
		label5.setFont(Fonts.getSansSerifFont());
		if (trackTitleOnly)
		{
			label5.setVisible(false);
		}
		// Pan reuses column 2 on row 1, so it sits directly under the Volume label.
		constraints2.gridx = 2;
		constraints2.gridy = 1;
		constraints2.weightx = 0.0;
		constraints2.insets.left = 10;
		constraints2.insets.top = 5;
		layout2.setConstraints(label5, constraints2);
		panel102.add(label5);
		// Pan starts at 64, the middle of its 0–127 range.
		panSpinner = new JSpinner(new SpinnerNumberModel(64, 0, 127, 1));
		panSpinner.setToolTipText("Change initial track pan");
		if (trackTitleOnly)
		{
			panSpinner.setVisible(false);
		}
		constraints2.gridx = 3;
		constraints2.weightx = 1.0;
		constraints2.insets.left = 5;
		layout2.setConstraints(panSpinner, constraints2);
		panel102.add(panSpinner);
		// gridx is still 0 from the first panel, so this panel goes directly below it. The insets
		// add a wider gap above it and a margin at the bottom.
		constraints.gridy = 1;
		constraints.weighty = 1.0;
		constraints.insets.top = 15;
		constraints.insets.bottom = 5;
		layout.setConstraints(panel102, constraints);
		getContentPane().add(panel102);
		JPanel panel103 = new JPanel();
		GridBagLayout layout3 = new GridBagLayout();
		GridBagConstraints constraints3 = new GridBagConstraints();
		panel103.setLayout(layout3);
		okButton = new JButton("OK");
		okButton.setFont(Fonts.getSansSerifFont());
		okButton.addActionListener(this);
		constraints3.gridx = 0;
		constraints3.gridy = 0;
		constraints3.weightx = 1.0;
		constraints3.weighty = 1.0;
		constraints3.anchor = GridBagConstraints.NORTHWEST;
		constraints3.fill = GridBagConstraints.HORIZONTAL;
		layout3.setConstraints(okButton, constraints3);
		panel103.add(okButton);
		cancelButton = new JButton("Cancel");
		cancelButton.setFont(Fonts.getSansSerifFont());
		cancelButton.addActionListener(this);
		// WHEN_IN_FOCUSED_WINDOW lets Escape trigger cancelAction wherever focus is in the dialog,
		// not only when Cancel has focus.
		cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "pressed ESCAPE");
		cancelButton.getActionMap().put("pressed ESCAPE", cancelAction);
		constraints3.gridy = 1;
		constraints3.insets.top = 5;
		layout3.setConstraints(cancelButton, constraints3);
		panel103.add(cancelButton);
		// The button column sits at (1,0) with no horizontal weight, so extra width goes to the
		// field panels. The bottom inset of 5 set for the second panel still applies here.
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.weightx = 0.0;
		constraints.insets.right = 5;
		constraints.insets.top = 5;
		layout.setConstraints(panel103, constraints);
		getContentPane().add(panel103);
		// Focus starts on OK, and the policy skips hidden or disabled instrument controls.
		setFocusTraversalPolicy(new TrackFocusTraversalPolicy(this));
		// Stays false unless OK is pressed, so closing the window any other way counts as a
		// cancel.
		confirmed = false;
		pack();
	}
	
	/**
	 * Set the text in the track title field
	 * @param defaultTitle the text to be used as a default title
	 */
	public final void setTrackTitle(String defaultTitle)
	{
		// Replaces whatever is in the field; call it before the dialog is shown for the default to
		// be seen.
		titleField.setText(defaultTitle);
	}

	/**
	 * Invoked when the state of a GUI control is changed
	 */
	@Override
	public final void actionPerformed(ActionEvent event)
	{
		// The OK and Cancel branches only record the choice and dispose the dialog; the control
		// values are still readable from the fields afterwards.
		if (event.getSource() == okButton)
		{
			confirmed = true;
			dispose();
		}
		else if (event.getSource() == cancelButton)
		{
			confirmed = false;
			dispose();
		}
		else if (event.getSource() == channelBox)
		{
			// Null means the instrument list could not be loaded, so there is no Percussion entry
			// to keep in step.
			if (instrumentNames != null)
			{
				// Channel index 9 is reserved for percussion
				if (channelBox.getSelectedIndex() == 9)
				{
					// Choosing channel 9 forces the last entry, Percussion, and locks the box so
					// it cannot be changed.
					instrumentBox.setSelectedIndex(instrumentNames.length - 1);
					instrumentBox.setEnabled(false);
				}
				else if (instrumentBox.getSelectedIndex() == instrumentNames.length - 1)
				{
					instrumentBox.setSelectedIndex(0);
					instrumentBox.setEnabled(true);
				}
			}
		}
		else if (event.getSource() == instrumentBox)
		{
			// Picking Percussion moves the channel to 9 and locks the instrument box, which is the
			// same state the channel handler produces.
			if (instrumentBox.getSelectedIndex() == instrumentNames.length - 1)
			{
				channelBox.setSelectedIndex(9);
				instrumentBox.setEnabled(false);
			}
		}
	}

	/**
	 * Invoked when a component loses focus
	 */
	@Override
	public final void focusLost(FocusEvent event)
	{
	}

	/**
	 * Invoked when a component gains focus
	 */
	@Override
	public final void focusGained(FocusEvent event)
	{
	}
}
