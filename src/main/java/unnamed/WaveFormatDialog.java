/*
 * Lets the user pick a new channel count, sample rate and bit depth for one wave file. On OK it
 * either accepts the file unchanged or starts converting it to a new file. The constructor lays
 * out the file name, the OK and Cancel buttons and the three choosers, each preselected from the
 * source's current AudioFormat. OK compares the choices with that format: equal values mark the
 * dialog accepted and close it, while different ones build a PCM format and hand it to a
 * ConvertTask2 behind a ProgressDialog. Cancel and Escape clear accepted and dispose, and callers
 * then read isAccepted and getConvertedFile.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.sound.sampled.AudioFormat;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;

public final class WaveFormatDialog extends JDialog implements BooleanCallback, ActionListener 
{
	// Variables
	public JSpinner channelSpinner;
	public JComboBox sampleRateBox;
	public JComboBox bitRateBox;
	private JButton okButton;
	private JButton cancelButton;
	/**
	 * Result flag read after the dialog closes. It is written by the OK path, the Cancel button,
	 * EscapeAction6 and accept.
	 */
	public boolean accepted;
	
	// Stream converter
	private WaveformFile2 source;
	/**
	 * Stays null unless OK found a format change; getConvertedFile treats null as nothing
	 * converted.
	 */
	public ConvertTask2 converter;


	public WaveFormatDialog(WaveformFile2 newSource)
	{
		super(CurvePoint.frame);
		
		// Bound to Escape on the Cancel button further down.
		EscapeAction6 escapeAction = new EscapeAction6(this);
		setTitle("Wave Audio Format");

		// Set the source
		source = newSource;
		
		// Set the flag
		accepted = false;
		
		// Setup layout
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();

		getContentPane().setLayout(layout);
		
		
		
		
		
		//####################################
		// File information
		//####################################
	
		JPanel filePanel = new JPanel();
		
		GridBagLayout fileLayout = new GridBagLayout();
		GridBagConstraints fileConstraints = new GridBagConstraints();

		
		// Create file panel
		filePanel.setLayout(fileLayout);
		
		
		// Create a title
		JLabel fileTitle = new JLabel("File: ");
		fileTitle.setFont(Fonts.getSansSerifFont());
		fileConstraints.gridx = 0;
		fileConstraints.gridy = 0;
		fileConstraints.weightx = 0.0f;
		fileConstraints.weighty = 1.0f;
		fileConstraints.anchor = GridBagConstraints.NORTHWEST;
		fileConstraints.fill = GridBagConstraints.HORIZONTAL;
		fileLayout.setConstraints (fileTitle, fileConstraints);
		filePanel.add(fileTitle);
		
		// Create information panel
		WaveformFile2 sourceFile = source;
		// Only the last path element is shown. source.path is also used later as the conversion
		// input and as the base for the output name.
		File file = new File(source.path);
		JLabel fileInfo = new JLabel(file.getName());
		fileInfo.setFont(Fonts.getSansSerifFont());
		fileInfo.setToolTipText("Show wave file");
		fileConstraints.gridx = 1;
		fileConstraints.weightx = 1.0f;
		fileConstraints.insets.left = 5;
		fileLayout.setConstraints(fileInfo, fileConstraints);
		filePanel.add(fileInfo);
		
		// Add to base panel
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 1.0f;
		constraints.weighty = 0.0f;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets.top = 5;
		constraints.insets.left = 5;
		layout.setConstraints (filePanel, constraints);
		
		// Add panel
		getContentPane().add(filePanel);
		
		
		
		
		//####################################
		// Create OK button
		//####################################
		
		JPanel okPanel = new JPanel();
		
		GridBagLayout okLayout = new GridBagLayout();
		GridBagConstraints okConstraints = new GridBagConstraints();
		
		okPanel.setLayout(okLayout);
		
		
		// Create button
		okButton = new JButton("OK");
		okButton.setFont(Fonts.getSansSerifFont());
		okButton.addActionListener(this);
		
		// Add to panel
		okConstraints.gridx = 0;
		okConstraints.gridy = 0;
		okConstraints.weightx = 1.0f;
		okConstraints.weighty = 1.0f;
		okConstraints.fill = GridBagConstraints.HORIZONTAL;
		okConstraints.anchor = GridBagConstraints.NORTHWEST;
		okLayout.setConstraints(okButton, okConstraints);
		okPanel.add(okButton);
		
		// Add to frame
		constraints.gridx = 1;
		constraints.weightx = 0.0f;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets.right = 5;
		layout.setConstraints(okPanel, constraints);
		
		// Add to frame
		getContentPane().add(okPanel);
		
		
		
		
		//####################################
		// Create Cancel button
		//####################################
		
		JPanel cancelPanel = new JPanel();
		
		GridBagLayout closeLayout = new GridBagLayout();
		GridBagConstraints closeConstraints = new GridBagConstraints();
		
		cancelPanel.setLayout(closeLayout);
		
		
		// Create cancel button
		cancelButton = new JButton("Cancel");
		cancelButton.setFont(Fonts.getSansSerifFont());
		cancelButton.addActionListener(this);
		// WHEN_IN_FOCUSED_WINDOW makes Escape fire from any component in the dialog, not only when
		// the Cancel button has focus.
		cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "pressed ESCAPE");
		cancelButton.getActionMap().put("pressed ESCAPE", escapeAction);
		
		// Add to panel
		closeConstraints.gridx = 0;
		closeConstraints.gridy = 0;
		closeConstraints.weightx = 1.0f;
		closeConstraints.weighty = 0.0f;
		closeConstraints.fill = GridBagConstraints.HORIZONTAL;
		closeConstraints.anchor = GridBagConstraints.NORTHWEST;
		closeLayout.setConstraints(cancelButton, closeConstraints);
		cancelPanel.add(cancelButton);
		
		// Create spacer panel
		JPanel spacerPanel = new JPanel();
		// The empty spacer in a second row takes the extra height (weighty 1), which keeps the
		// Cancel button at the top of its cell.
		closeConstraints.gridy = 1;
		closeConstraints.weighty = 1.0f;
		closeLayout.setConstraints(spacerPanel, closeConstraints);
		cancelPanel.add(spacerPanel);
		
		// Add to frame
		constraints.gridy = 1;
		// gridx is still 1 from the OK panel, so the Cancel panel sits in column 1, row 1, below
		// OK and beside the properties panel.
		constraints.weighty = 1.0f;
		constraints.insets.bottom = 5;
		constraints.fill = GridBagConstraints.BOTH;
		layout.setConstraints(cancelPanel, constraints);
		
		// Add to frame
		getContentPane().add(cancelPanel);
		
		

		
		//####################################
		// Create properties panel
		//####################################
		
		JPanel properties = new JPanel();
		GridBagLayout propLayout = new GridBagLayout();
		GridBagConstraints propConstraints = new GridBagConstraints();
		
		properties.setLayout(propLayout);
		
		
		// Channel spinner
		JLabel channelTitle = new JLabel("Channels: ");
		channelTitle.setFont(Fonts.getSansSerifFont());
		propConstraints.gridx = 0;
		propConstraints.gridy = 0;
		propConstraints.weightx = 0.0f;
		propConstraints.weighty = 1.0f;
		propConstraints.insets.left = 15;
		propConstraints.fill = GridBagConstraints.HORIZONTAL;
		propConstraints.anchor = GridBagConstraints.NORTHWEST;
		propLayout.setConstraints(channelTitle, propConstraints);
		properties.add(channelTitle);
		
		// Create spinner
		int selectedChannels = sourceFile.getFormat().getChannels();
		// The spinner starts at the source's channel count and allows only 1 or 2.
		// SpinnerNumberModel throws IllegalArgumentException when the start value is outside that
		// range, so the source must be mono or stereo.
		SpinnerNumberModel model = new SpinnerNumberModel(selectedChannels, 1, 2, 1);
		channelSpinner = new JSpinner(model);
		channelSpinner.setFont(Fonts.getSansSerifFont());
		channelSpinner.setBorder(BorderFactory.createLoweredBevelBorder());
		channelSpinner.setPreferredSize(new Dimension(60, 20));
		channelSpinner.setToolTipText("Change number of channels");
		
		// Add to panel
		propConstraints.gridx = 1;
		propConstraints.gridy = 0;
		propConstraints.weightx = 1.0f;
		propConstraints.insets.left = 5;
		propLayout.setConstraints(channelSpinner, propConstraints);
		properties.add(channelSpinner);
		
		
		// Sample rate
		JLabel sampleTitle = new JLabel("Sample rate: ");
		sampleTitle.setFont(Fonts.getSansSerifFont());
		propConstraints.gridx = 0;
		propConstraints.gridy = 1;
		propConstraints.weightx = 0.0f;
		propConstraints.insets.left = 15;
		propConstraints.insets.top = 5;
		propLayout.setConstraints(sampleTitle, propConstraints);
		properties.add(sampleTitle);
		
		// Create drop down
		sampleRateBox = new JComboBox(AudioFormats.sampleRateLabels);
		// The prototype string sets the combo box width instead of measuring every label.
		sampleRateBox.setPrototypeDisplayValue("44.1 KHz   ");
		
		// Select current sample rate
		int freq = 0;
		double waveRate = sourceFile.getFormat().getSampleRate();
		// Linear search over at most 15 entries of AudioFormats.sampleRates. Each int entry is
		// widened to double for an exact comparison, so 44100.0 matches 44100 but 44099.9 matches
		// nothing.
		while (freq < 15 && waveRate != AudioFormats.sampleRates[freq]) {
			freq++;
		}
		
		// Set selection
		if (freq < sampleRateBox.getItemCount()) {
			// The found index is applied only when it is within the box's item count; otherwise
			// the box keeps its default selection.
			sampleRateBox.setSelectedIndex(freq);
		}
		
		// Set properties
		sampleRateBox.setFont(Fonts.getSansSerifFont());
		sampleRateBox.setToolTipText("Change wave sample rate");
		

		// Add to panel
		propConstraints.gridx = 1;
		propConstraints.weightx = 1.0f;
		propConstraints.insets.left = 5;
		propLayout.setConstraints(sampleRateBox, propConstraints);
		properties.add(sampleRateBox);

		
		// Bit rate
		JLabel bitTitle = new JLabel("Bit rate: ");
		bitTitle.setFont(Fonts.getSansSerifFont());
		propConstraints.gridx = 0;
		propConstraints.gridy = 2;
		propConstraints.weightx = 0.0f;
		propConstraints.insets.left = 15;
		propLayout.setConstraints(bitTitle, propConstraints);
		properties.add(bitTitle);
		
		// Get original bit rate
		int curBits = sourceFile.getFormat().getSampleSizeInBits();
		
		// Create drop down
		bitRateBox = new JComboBox(AudioFormats.bitDepthLabels);
		bitRateBox.setFont(Fonts.getSansSerifFont());
		bitRateBox.setPreferredSize(new Dimension(70, 20));
		bitRateBox.setToolTipText("Change wave bit rate");
		
		// Select current bit rate
		int depth = 0;
		// Same search for the sample size over the first 4 entries of AudioFormats.bitDepths, with
		// the same item-count guard below.
		while (depth < 4 && curBits != AudioFormats.bitDepths[depth]) {
			depth++;
		}
		
		// Set selection
		if (depth < bitRateBox.getItemCount()) {
			bitRateBox.setSelectedIndex(depth);
		}
		
		
		// Add to panel
		propConstraints.gridx = 1;
		propConstraints.weightx = 1.0f;
		propConstraints.insets.left = 5;
		propLayout.setConstraints(bitRateBox, propConstraints);
		properties.add(bitRateBox);
		

		// Create spacer panels
		JPanel prop2Panel = new JPanel();
		// Two empty panels fill row 3 in both columns and take the extra height, pushing the three
		// rows of choices to the top.
		propConstraints.gridx = 0;
		propConstraints.gridy = 3;
		propConstraints.weightx = 0.0f;
		propConstraints.insets.left = 15;
		propLayout.setConstraints(prop2Panel, propConstraints);
		properties.add (prop2Panel);
		
		JPanel prop3Panel = new JPanel();
		propConstraints.gridx = 1;
		propConstraints.weightx = 1.0f;
		propConstraints.insets.left = 5;
		propLayout.setConstraints(prop3Panel, propConstraints);
		properties.add(prop3Panel);
		
		
		// Add to frame
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.weightx = 1.0f;
		constraints.weighty = 1.0f;
		// Clears the right inset of 5 left over from the OK panel. Bottom inset 5 and BOTH fill
		// carry over from the Cancel panel and are restated.
		constraints.insets.right = 0;
		constraints.insets.bottom = 5;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		layout.setConstraints(properties, constraints);
		
		// Add to frame
		getContentPane().add(properties);
		
		
		// No conversion started yet
		converter = null;
		
		// Pack it
	 	pack();
	}
	
	
	public final boolean isAccepted()
	{
		return accepted;
	}
	
	
	/**
	 * Callback from BooleanCallback. Any call marks the dialog accepted, whatever value is passed.
	 */
	@Override
	public final void accept (boolean accept)
	{
		accepted = true;
	}
	
	
	/**
	 * Returns the live component, so its value still reflects the user's last choice after
	 * dispose.
	 */
	public final JSpinner getChannelSpinner()
	{
		return channelSpinner;
	}
	
	
	public final JComboBox getSampleRateBox()
	{
		return sampleRateBox;
	}
	
	
	public final JComboBox getBitRateBox()
	{
		return bitRateBox;
	}
	
	
	public final ConvertTask2 getConverter()
	{
		return converter;
	}
	
	
	/** The new file once the accepted conversion has finished; null when cancelled or failed. */
	public final File getConvertedFile()
	{
		// Returns null when the dialog was cancelled. It also returns null when OK was accepted
		// with an unchanged format, because converter is then null.
		if (!accepted || converter == null)
			return null;
		try {
			// Polls converter.running every 100 ms and blocks the calling thread until the task
			// clears it.
			while (converter.running)
				Thread.sleep(100);
		} catch (InterruptedException ex) {
			// An interrupt abandons the wait and reports no file.
			return null;
		}
		// A new File is built from the output path only when the task reports success.
		return converter.succeeded ? new File(converter.outputFile.getPath()) : null;
	}
	
	
	public final void actionPerformed (ActionEvent event)
	{
		// The selected indexes go straight into AudioFormats.sampleRates and bitDepths, so both
		// boxes must have a selection when OK is pressed.
		if (event.getSource() == okButton) {
			// Get channels
			int channels = ((Integer)channelSpinner.getValue()).intValue();
			
			// Get sampling rate
			int sampling = AudioFormats.sampleRates[sampleRateBox.getSelectedIndex()];
			
			// Get sample size
			int chansize = AudioFormats.bitDepths[bitRateBox.getSelectedIndex()];
			
			// Make sure it needs to be converted
			if (channels == source.getFormat().getChannels() &&
					sampling == source.getFormat().getSampleRate() &&
					chansize == source.getFormat().getSampleSizeInBits()) {
				
				// Set the accept flag
				accepted = true;
				
				// Quit
				dispose();
				// Nothing to convert: accepted is set and converter stays null.
				return;
			}
			
			// Get name for new name
			WaveformFile2 source2 = source;
			// The output name is derived from the source path by BeatSettings.nextFreeName.
			String newName = BeatSettings.nextFreeName(source.path);
			
			// Determine encoding
			AudioFormat.Encoding encode = AudioFormat.Encoding.PCM_SIGNED;
			// stride is the frame size in bytes: bytes per sample times channels, starting at 1
			// byte for 8-bit. For example, 2 channels at 24 bits give 6, and 1 channel at 16 bits
			// gives 2.
			int stride = channels;
			
			// Check if unsigned
			if (chansize == 8) {
				// 8-bit samples use unsigned PCM, 16 and 24 bits signed PCM, and 32 bits float.
				encode = AudioFormat.Encoding.PCM_UNSIGNED;
			}
			else if (chansize == 16) {
				stride = channels * 2;
			}
			else if (chansize == 24) {
				stride = channels * 3;
			}
			else if (chansize == 32) {
				encode = AudioFormat.Encoding.PCM_FLOAT;
				stride = channels * 4;
			}
			
			// Create format
			AudioFormat format = new AudioFormat(encode, sampling, chansize, channels, stride, sampling, false);
			
			// Create converter
			converter = new ConvertTask2();
			WaveformFile2 source3 = source;
			// The format above uses the chosen rate as both sample and frame rate, with
			// little-endian byte order. Every converter field is filled before the progress dialog
			// opens.
			converter.inputFile = new File(source.path);
			converter.outputFile = new File(newName);
			converter.format = format;
			// running starts true here, so getConvertedFile waits even if it is called before the
			// task begins.
			converter.running = true;
			// This dialog serves as both the task's parentDialog and its panel.
			converter.parentDialog = this;
			converter.panel = this;
			
			// Open progress dialog
			ProgressDialog progress = new ProgressDialog(this, converter);
			progress.setLocationRelativeTo(this);
			progress.setTitle("Converting...");
			progress.setMessage("Converting progress:");
			// The task gets its progress dialog before that dialog is shown. accepted is not set
			// on this path; it becomes true only if something calls accept.
			converter.waitDialog = progress;
			progress.setVisible (true);
		}
		else if (event.getSource() == cancelButton) {
			// Set the accepted flag
			accepted = false;
			
			// Quit
			dispose();
		}
	}
}
