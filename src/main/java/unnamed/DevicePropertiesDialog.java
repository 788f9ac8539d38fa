/*
 * Shows Output and Input tabs, each with a combo of mixer names and a grid saying whether the
 * chosen mixer offers a line for each sample rate, bit depth and mono or stereo layout. The
 * constructor saves the device arrays in static fields, builds both tabs, writes the header cells
 * and probes the first device of each list. actionPerformed re-probes when a combo selection
 * changes and overwrites only the Yes or No cells. Each probe builds a little-endian PCM
 * AudioFormat and asks Mixer.isLineSupported for a SourceDataLine on output or a TargetDataLine on
 * input.
 */
package unnamed;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioFormat.Encoding;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

public final class DevicePropertiesDialog extends JDialog implements ActionListener
{	private JComboBox					outputCombo;
	private LabelGrid					outputInfoTable;
	private JComboBox					inputCombo;
	private LabelGrid					inputInfoTable;
	/**
	 * Static, so each new dialog replaces the arrays for every instance; actionPerformed reads the
	 * selected entry from them.
	 */
	private static Mixer.Info []		outputDevices;
	private static Mixer.Info []		inputDevices;

	public DevicePropertiesDialog(Mixer.Info [] outputDevices, Mixer.Info [] inputDevices)
	{	super(CurvePoint.frame);
		DevicePropertiesCloseAction closeDialog;

		closeDialog = new DevicePropertiesCloseAction(this);

		setTitle("Device Properties");

		//	Save references to device info
			DevicePropertiesDialog.outputDevices = outputDevices;
			DevicePropertiesDialog.inputDevices = inputDevices;

		String []					outputLabels;

		JPanel						leftPanel;
		GridBagLayout				leftLayout;
		GridBagConstraints			leftConstraints;

		leftPanel = new JPanel();
		leftLayout = new GridBagLayout();
		leftConstraints = new GridBagConstraints();

		leftPanel.setLayout(leftLayout);

		// One label per Mixer.Info in array order, so a combo index is also the index into the
		// device array used in actionPerformed.
		outputLabels = new String[DevicePropertiesDialog.outputDevices.length];
		for(int i = 0; i < DevicePropertiesDialog.outputDevices.length; i++)
		{	outputLabels[i] = DevicePropertiesDialog.outputDevices[i].getName();
		}

		outputCombo = new JComboBox(outputLabels);
		// Needs at least one device: an empty array makes this call throw
		// IllegalArgumentException, and the probe below reads element 0.
		outputCombo.setSelectedIndex(0);
		// The listener is added after the initial selection, so choosing index 0 does not run
		// actionPerformed before the tables exist.
		outputCombo.addActionListener(this);
		outputCombo.setToolTipText("Select output device");
		// Bound WHEN_IN_FOCUSED_WINDOW, so Escape triggers closeDialog from either tab whatever
		// has focus.
		outputCombo.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "pressed ESCAPE");
		outputCombo.getActionMap().put("pressed ESCAPE", closeDialog);

		// Row 0 holds the combo; weighty 0 and horizontal fill let it stretch sideways only, with
		// 5-pixel gaps on top and sides.
		leftConstraints.gridx = 0;
		leftConstraints.gridy = 0;
		leftConstraints.weightx = 1.0;
		leftConstraints.weighty = 0.0;
		leftConstraints.fill = GridBagConstraints.HORIZONTAL;
		leftConstraints.insets.top = 5;
		leftConstraints.insets.left = 5;
		leftConstraints.insets.right = 5;
		leftLayout.setConstraints(outputCombo, leftConstraints);
		leftPanel.add(outputCombo);

		String []					rateLabels;
		String []					widthLabels;

		rateLabels = AudioFormats.sampleRateLabels;
		widthLabels = AudioFormats.bitDepthLabels;
		// The grid is written with row indices up to 16 (two header rows plus 15 rates) and column
		// indices up to 8 (the rate column plus four depths times mono and stereo).
		outputInfoTable = new LabelGrid(17, 9, Color.white, Color.gray);
		outputInfoTable.setBorder(BorderFactory.createLoweredBevelBorder());
		outputInfoTable.setToolTipText("Review properties of selected output device");
		// The same constraints object is reused, so row 1 inherits the combo's side insets;
		// weighty 1 and full fill let the table absorb extra space, and only here is a bottom gap
		// added.
		leftConstraints.gridy = 1;
		leftConstraints.weighty = 1.0;
		leftConstraints.fill = GridBagConstraints.BOTH;
		leftConstraints.insets.bottom = 5;
		leftLayout.setConstraints(outputInfoTable, leftConstraints);
		leftPanel.add(outputInfoTable);

		JPanel						rightPanel;
		GridBagLayout				rightLayout;
		GridBagConstraints			rightConstraints;

		rightPanel = new JPanel();
		rightLayout = new GridBagLayout();
		rightConstraints = new GridBagConstraints();

		rightPanel.setLayout(rightLayout);

		String []					inputLabels;

		inputLabels = new String[DevicePropertiesDialog.inputDevices.length];
		for(int i = 0; i < DevicePropertiesDialog.inputDevices.length; i++)
		{	inputLabels[i] = DevicePropertiesDialog.inputDevices[i].getName();
		}

		inputCombo = new JComboBox(inputLabels);
		inputCombo.setSelectedIndex(0);
		inputCombo.addActionListener(this);
		inputCombo.setToolTipText("Select input device");

		// Same grid rules as the output tab: combo in row 0 stretching sideways, table in row 1
		// taking spare space.
		rightConstraints.gridx = 0;
		rightConstraints.gridy = 0;
		rightConstraints.weightx = 1.0;
		rightConstraints.weighty = 0.0;
		rightConstraints.fill = GridBagConstraints.HORIZONTAL;
		rightConstraints.insets.top = 5;
		rightConstraints.insets.left = 5;
		rightConstraints.insets.right = 5;
		rightLayout.setConstraints(inputCombo, rightConstraints);
		rightPanel.add(inputCombo);

		String []					rateLabels2;
		String []					widthLabels2;

		rateLabels2 = AudioFormats.sampleRateLabels;
		widthLabels2 = AudioFormats.bitDepthLabels;
		inputInfoTable = new LabelGrid(17, 9, Color.white, Color.gray);
		inputInfoTable.setBorder(BorderFactory.createLoweredBevelBorder());
		inputInfoTable.setToolTipText("Review properties of selected input device");
		rightConstraints.gridy = 1;
		rightConstraints.weighty = 1.0;
		rightConstraints.fill = GridBagConstraints.BOTH;
		rightConstraints.insets.bottom = 5;
		rightLayout.setConstraints(inputInfoTable, rightConstraints);
		rightPanel.add(inputInfoTable);

		JTabbedPane					tabs;

		tabs = new JTabbedPane();
		tabs.addTab("Output", leftPanel);
		tabs.addTab("Input", rightPanel);
		getContentPane().add(tabs);

		//	Fill in initial table info
		//	Initialize all cells
			outputInfoTable.setCellText(0, 0, "");
			outputInfoTable.setCellText(1, 0, "Rates");
			for(int j = 0; j < 4; j++)
			{	outputInfoTable.setCellText(0, 2 * j + 1, AudioFormats.bitDepthLabels[j]);
				outputInfoTable.setCellText(0, 2 * j + 2, "");
				outputInfoTable.setCellText(1, 2 * j + 1, "Mono");
				outputInfoTable.setCellText(1, 2 * j + 2, "Stereo");
			}
			// Column 0 from row 2 down holds the rate labels, so rate i sits in row 2 + i.
			for(int i = 0; i < 15; i++)
			{	outputInfoTable.setCellText(2 + i, 0, AudioFormats.sampleRateLabels[i]);
			}

		//	Tabulate availabilities for output sources
			Mixer						m;

			// The first device is probed because the combo starts on index 0.
			m = AudioSystem.getMixer(DevicePropertiesDialog.outputDevices[0]);
			for(int i = 0; i < 15; i++)
			{	for(int j = 0; j < 4; j++)
				{	Encoding			encoding;
					int					bytesPerSample;

					// Depth 8 is unsigned with 1 byte, 16 is signed with 2, 24 is signed with 3,
					// 32 is float with 4; any other depth keeps signed with 1 byte.
					encoding = Encoding.PCM_SIGNED;
					bytesPerSample = 1;
					if(AudioFormats.bitDepths[j] == 8)
					{	encoding = Encoding.PCM_UNSIGNED;
					}
					else if(AudioFormats.bitDepths[j] == 16)
					{	bytesPerSample = 2;
					}
					else if(AudioFormats.bitDepths[j] == 24)
					{	bytesPerSample = 3;
					}
					else if(AudioFormats.bitDepths[j] == 32)
					{	encoding = Encoding.PCM_FLOAT;
						bytesPerSample = 4;
					}

					// The arguments are encoding, sample rate, bits per sample, 1 channel, frame
					// size in bytes, frame rate equal to sample rate, and false for little-endian.
					AudioFormat monoAudioFormat = new AudioFormat(encoding, AudioFormats.sampleRates[i], AudioFormats.bitDepths[j], 1, bytesPerSample, AudioFormats.sampleRates[i], false);
					// SourceDataLine asks whether the mixer can play this format; the answer goes
					// in the Mono column for this depth.
					if(m.isLineSupported(new DataLine.Info(SourceDataLine.class, monoAudioFormat)))
					{	outputInfoTable.setCellText(2 + i, 1 + 2 * j, "Yes");
					}
					else
					{	outputInfoTable.setCellText(2 + i, 1 + 2 * j, "No");
					}

					// Stereo doubles the frame size: 8-bit gives 2 bytes, 16-bit 4, 24-bit 6,
					// 32-bit float 8, and any other depth 2.
					encoding = Encoding.PCM_SIGNED;
					bytesPerSample = 2;
					if(AudioFormats.bitDepths[j] == 8)
					{	encoding = Encoding.PCM_UNSIGNED;
					}
					else if(AudioFormats.bitDepths[j] == 16)
					{	bytesPerSample = 4;
					}
					else if(AudioFormats.bitDepths[j] == 24)
					{	bytesPerSample = 6;
					}
					else if(AudioFormats.bitDepths[j] == 32)
					{	encoding = Encoding.PCM_FLOAT;
						bytesPerSample = 8;
					}

					AudioFormat stereoAudioFormat = new AudioFormat(encoding, AudioFormats.sampleRates[i], AudioFormats.bitDepths[j], 2, bytesPerSample, AudioFormats.sampleRates[i], false);
					// The answer goes in the Stereo column, one to the right of this depth's Mono
					// column.
					if(m.isLineSupported(new DataLine.Info(SourceDataLine.class, stereoAudioFormat)))
					{	outputInfoTable.setCellText(2 + i, 2 + 2 * j, "Yes");
					}
					else
					{	outputInfoTable.setCellText(2 + i, 2 + 2 * j, "No");
					}
				}
			}

		//	Fill in initial table info
		//	Initialize all cells
			inputInfoTable.setCellText(0, 0, "");
			inputInfoTable.setCellText(1, 0, "Rates");
			for(int j = 0; j < 4; j++)
			{	inputInfoTable.setCellText(0, 2 * j + 1, AudioFormats.bitDepthLabels[j]);
				inputInfoTable.setCellText(0, 2 * j + 2, "");
				inputInfoTable.setCellText(1, 2 * j + 1, "Mono");
				inputInfoTable.setCellText(1, 2 * j + 2, "Stereo");
			}
			for(int i = 0; i < 15; i++)
			{	inputInfoTable.setCellText(2 + i, 0, AudioFormats.sampleRateLabels[i]);
			}

		//	Tabulate availabilities for input sources
			Mixer						m2;

			// The first input device is probed because the input combo also starts on index 0.
			m2 = AudioSystem.getMixer(DevicePropertiesDialog.inputDevices[0]);
			for(int i = 0; i < 15; i++)
			{	for(int j = 0; j < 4; j++)
				{	Encoding			encoding2;
					int					bytesPerSample2;

					// Same depth rules as the output probe: 8-bit unsigned 1 byte, 16 signed 2, 24
					// signed 3, 32 float 4.
					encoding2 = Encoding.PCM_SIGNED;
					bytesPerSample2 = 1;
					if(AudioFormats.bitDepths[j] == 8)
					{	encoding2 = Encoding.PCM_UNSIGNED;
					}
					else if(AudioFormats.bitDepths[j] == 16)
					{	bytesPerSample2 = 2;
					}
					else if(AudioFormats.bitDepths[j] == 24)
					{	bytesPerSample2 = 3;
					}
					else if(AudioFormats.bitDepths[j] == 32)
					{	encoding2 = Encoding.PCM_FLOAT;
						bytesPerSample2 = 4;
					}

					AudioFormat monoAudioFormat = new AudioFormat(encoding2, AudioFormats.sampleRates[i], AudioFormats.bitDepths[j], 1, bytesPerSample2, AudioFormats.sampleRates[i], false);
					// TargetDataLine asks whether the mixer can record this format rather than
					// play it.
					if(m2.isLineSupported(new DataLine.Info(TargetDataLine.class, monoAudioFormat)))
					{	inputInfoTable.setCellText(2 + i, 1 + 2 * j, "Yes");
					}
					else
					{	inputInfoTable.setCellText(2 + i, 1 + 2 * j, "No");
					}

					// Stereo frame sizes are doubled exactly as on the output side.
					encoding2 = Encoding.PCM_SIGNED;
					bytesPerSample2 = 2;
					if(AudioFormats.bitDepths[j] == 8)
					{	encoding2 = Encoding.PCM_UNSIGNED;
					}
					else if(AudioFormats.bitDepths[j] == 16)
					{	bytesPerSample2 = 4;
					}
					else if(AudioFormats.bitDepths[j] == 24)
					{	bytesPerSample2 = 6;
					}
					else if(AudioFormats.bitDepths[j] == 32)
					{	encoding2 = Encoding.PCM_FLOAT;
						bytesPerSample2 = 8;
					}

					AudioFormat stereoAudioFormat = new AudioFormat(encoding2, AudioFormats.sampleRates[i], AudioFormats.bitDepths[j], 2, bytesPerSample2, AudioFormats.sampleRates[i], false);
					// A capture result for the stereo layout fills the Stereo column of this
					// depth.
					if(m2.isLineSupported(new DataLine.Info(TargetDataLine.class, stereoAudioFormat)))
					{	inputInfoTable.setCellText(2 + i, 2 + 2 * j, "Yes");
					}
					else
					{	inputInfoTable.setCellText(2 + i, 2 + 2 * j, "No");
					}
				}
			}

		// pack sizes the dialog to the tabbed pane's preferred size after both tables are filled.
		pack();
	}

	/**
	 * Only the Yes or No cells are rewritten; the header rows and the rate column stay as the
	 * constructor wrote them.
	 */
	public final void actionPerformed(ActionEvent ev)
	{	if(ev.getSource() == outputCombo)
		{	//	Tabulate availabilities for output sources
			Mixer						m;

			// The selected combo index picks the entry from the static output array, matching the
			// label order built in the constructor.
			m = AudioSystem.getMixer(outputDevices[outputCombo.getSelectedIndex()]);
			for(int i = 0; i < 15; i++)
			{	for(int j = 0; j < 4; j++)
				{	Encoding			encoding;
					int					bytesPerSample;

					// The encoding and byte counts are reset for each depth so values from the
					// previous pass do not carry over.
					encoding = Encoding.PCM_SIGNED;
					bytesPerSample = 1;
					if(AudioFormats.bitDepths[j] == 8)
					{	encoding = Encoding.PCM_UNSIGNED;
					}
					else if(AudioFormats.bitDepths[j] == 16)
					{	bytesPerSample = 2;
					}
					else if(AudioFormats.bitDepths[j] == 24)
					{	bytesPerSample = 3;
					}
					else if(AudioFormats.bitDepths[j] == 32)
					{	encoding = Encoding.PCM_FLOAT;
						bytesPerSample = 4;
					}

					AudioFormat monoAudioFormat = new AudioFormat(encoding, AudioFormats.sampleRates[i], AudioFormats.bitDepths[j], 1, bytesPerSample, AudioFormats.sampleRates[i], false);
					// Each cell is overwritten with Yes or No, so no answer from the previously
					// selected device remains.
					if(m.isLineSupported(new DataLine.Info(SourceDataLine.class, monoAudioFormat)))
					{	outputInfoTable.setCellText(2 + i, 1 + 2 * j, "Yes");
					}
					else
					{	outputInfoTable.setCellText(2 + i, 1 + 2 * j, "No");
					}

					encoding = Encoding.PCM_SIGNED;
					bytesPerSample = 2;
					if(AudioFormats.bitDepths[j] == 8)
					{	encoding = Encoding.PCM_UNSIGNED;
					}
					else if(AudioFormats.bitDepths[j] == 16)
					{	bytesPerSample = 4;
					}
					else if(AudioFormats.bitDepths[j] == 24)
					{	bytesPerSample = 6;
					}
					else if(AudioFormats.bitDepths[j] == 32)
					{	encoding = Encoding.PCM_FLOAT;
						bytesPerSample = 8;
					}

					AudioFormat stereoAudioFormat = new AudioFormat(encoding, AudioFormats.sampleRates[i], AudioFormats.bitDepths[j], 2, bytesPerSample, AudioFormats.sampleRates[i], false);
					if(m.isLineSupported(new DataLine.Info(SourceDataLine.class, stereoAudioFormat)))
					{	outputInfoTable.setCellText(2 + i, 2 + 2 * j, "Yes");
					}
					else
					{	outputInfoTable.setCellText(2 + i, 2 + 2 * j, "No");
					}
				}
			}
		}
		else if(ev.getSource() == inputCombo)
		{	//	Tabulate availabilities for input sources
			Mixer						m2;

			// The selected combo index picks the entry from the static input array, matching the
			// input label order.
			m2 = AudioSystem.getMixer(inputDevices[inputCombo.getSelectedIndex()]);
			for(int i = 0; i < 15; i++)
			{	for(int j = 0; j < 4; j++)
				{	Encoding			encoding2;
					int					bytesPerSample2;

					encoding2 = Encoding.PCM_SIGNED;
					bytesPerSample2 = 1;
					if(AudioFormats.bitDepths[j] == 8)
					{	encoding2 = Encoding.PCM_UNSIGNED;
					}
					else if(AudioFormats.bitDepths[j] == 16)
					{	bytesPerSample2 = 2;
					}
					else if(AudioFormats.bitDepths[j] == 24)
					{	bytesPerSample2 = 3;
					}
					else if(AudioFormats.bitDepths[j] == 32)
					{	encoding2 = Encoding.PCM_FLOAT;
						bytesPerSample2 = 4;
					}

					AudioFormat monoAudioFormat = new AudioFormat(encoding2, AudioFormats.sampleRates[i], AudioFormats.bitDepths[j], 1, bytesPerSample2, AudioFormats.sampleRates[i], false);
					// Input probing asks for a TargetDataLine, as the constructor does for the
					// first device.
					if(m2.isLineSupported(new DataLine.Info(TargetDataLine.class, monoAudioFormat)))
					{	inputInfoTable.setCellText(2 + i, 1 + 2 * j, "Yes");
					}
					else
					{	inputInfoTable.setCellText(2 + i, 1 + 2 * j, "No");
					}

					encoding2 = Encoding.PCM_SIGNED;
					bytesPerSample2 = 2;
					if(AudioFormats.bitDepths[j] == 8)
					{	encoding2 = Encoding.PCM_UNSIGNED;
					}
					else if(AudioFormats.bitDepths[j] == 16)
					{	bytesPerSample2 = 4;
					}
					else if(AudioFormats.bitDepths[j] == 24)
					{	bytesPerSample2 = 6;
					}
					else if(AudioFormats.bitDepths[j] == 32)
					{	encoding2 = Encoding.PCM_FLOAT;
						bytesPerSample2 = 8;
					}

					AudioFormat stereoAudioFormat = new AudioFormat(encoding2, AudioFormats.sampleRates[i], AudioFormats.bitDepths[j], 2, bytesPerSample2, AudioFormats.sampleRates[i], false);
					if(m2.isLineSupported(new DataLine.Info(TargetDataLine.class, stereoAudioFormat)))
					{	inputInfoTable.setCellText(2 + i, 2 + 2 * j, "Yes");
					}
					else
					{	inputInfoTable.setCellText(2 + i, 2 + 2 * j, "No");
					}
				}
			}
		}
	}
}
