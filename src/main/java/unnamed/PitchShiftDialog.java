/*
 * Modal dialog that edits a PitchShiftSettings object in place: its pitch ratio and its FFT size.
 * The ratio appears in three linked controls: a semitone combo box where index 12 means no shift,
 * a percent text field accepted only from 50 to 200, and a slider holding ratio times 1000 in the
 * range 500 to 2000. Each control's handler writes settings.pitchRatio and updates the other two.
 * The syncSlider flag stops the box's own action event from snapping the slider to a whole
 * semitone. Settings change as the controls move, before OK or Cancel; isConfirmed only reports
 * whether OK closed the dialog.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Dictionary;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class PitchShiftDialog
	extends JDialog
	implements ActionListener, FocusListener, WindowListener, ChangeListener
{
	JComboBox pitchBox;
	JComboBox precisionBox;
	JTextField pitchField;
	JSlider pitchSlider;
	JButton okButton;
	JButton cancelButton;
	public PitchShiftDialog(PitchShiftSettings settings, String filePath)
	{
		super(CurvePoint.frame);	
		// Bound below to the Escape key through the cancel button's input and action maps.
		EscapeAction5 escapeAction = new EscapeAction5(this);
		GridBagConstraints constraints;
		JLabel    label;
		Dictionary labels;
				
		this.setTitle("Pitch Shift");
		this.setModal(true);
			
		GridBagLayout layout = new GridBagLayout();
		// One constraints object is reused for every component, so anchor, insets and fill carry
		// over unless a later step resets them.
		constraints = new GridBagConstraints();
		this.getContentPane().setLayout(layout);		
		
		label = new JLabel("Wave:");
		label.setFont(Fonts.getSansSerifFont());		
		constraints.gridx      = 0;
		constraints.gridy      = 0;
		constraints.weightx    = 0.0;
		constraints.weighty    = 0.0;
		constraints.anchor     = GridBagConstraints.NORTHWEST;
		constraints.fill       = GridBagConstraints.HORIZONTAL;
		constraints.insets.left= 5;
		constraints.insets.top = 5;
		layout.setConstraints(label, constraints);
		this.getContentPane().add(label);
			
		File file = new File(filePath);
		label = new JLabel(file.getName());
		label.setFont(Fonts.getSansSerifFont());		
		constraints.gridx   = 1;
		// Column 1 takes weightx 1.0 so it absorbs any extra width, while the label and button
		// columns keep their natural size.
		constraints.weightx = 1.0;
		layout.setConstraints(label, constraints);
		this.getContentPane().add(label);		

		okButton = new JButton("OK");
		okButton.setFont(Fonts.getSansSerifFont());		
		okButton.addActionListener(this);
		constraints.gridx        = 2;
		constraints.weightx      = 0.0;
		// The right inset of 5 is wanted only for column-2 buttons, so it is set back to 0 for
		// each following column-0 label.
		constraints.insets.right = 5;
		layout.setConstraints(okButton, constraints);
		this.getContentPane().add(okButton);
		
		label = new JLabel("Pitch:");
		label.setFont(Fonts.getSansSerifFont());		
		constraints.gridx        = 0;
		constraints.gridy        = 1;
		constraints.weightx      = 0.0;
		constraints.insets.right = 0;
		layout.setConstraints(label, constraints);
		this.getContentPane().add(label);
				
		// Entry i means i minus 12 semitones: index 0 is 12 flat, index 12 is "0" and index 24 is
		// 12 sharp.
		String[] pitches = new String[]
		{
			"12b", "11b", "10b", "9b", "8b", "7b", "6b",
			"5b", "4b", "3b", "2b", "1b", "0",
			"1#", "2#", "3#", "4#", "5#", "6#",
			"7#", "8#", "9#", "10#", "11#", "12#"
		};
		pitchBox = new JComboBox(pitches);
		// Selected before the listener is added, so no action event fires and settings, still null
		// here, is not touched.
		pitchBox.setSelectedIndex(12);
		pitchBox.addActionListener(this);
		pitchBox.setToolTipText("Select pitch shift");
		constraints.gridx = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.NONE;
		layout.setConstraints(pitchBox, constraints);
		getContentPane().add(pitchBox);
		
		cancelButton = new JButton("Cancel");		
		cancelButton.setFont(Fonts.getSansSerifFont());		
		cancelButton.addActionListener(this);
		// WHEN_IN_FOCUSED_WINDOW makes Escape work wherever focus is in the dialog, not only on
		// the cancel button.
		cancelButton.getInputMap
			(JComponent.WHEN_IN_FOCUSED_WINDOW).put
				(KeyStroke.getKeyStroke("ESCAPE"), "pressed ESCAPE");
		cancelButton.getActionMap().put
			("pressed ESCAPE", escapeAction);
		constraints.gridx       = 2;
		constraints.weightx     = 0;
		constraints.insets.right= 5;
		layout.setConstraints(cancelButton, constraints);
		getContentPane().add(cancelButton);
		
		label = new JLabel("FFT precision:");
		label.setFont(Fonts.getSansSerifFont());		
		constraints.gridx        = 0;
		constraints.gridy        = 2;
		constraints.weightx      = 0.0;
		constraints.insets.right = 0;
		constraints.fill = GridBagConstraints.HORIZONTAL;		
		layout.setConstraints(label, constraints);
		getContentPane().add(label);		
		
		// Index order must match the switch in actionPerformed, which maps 0, 1 and 2 to these
		// sizes.
		String[] precisions = new String[]
		{
			"1024", "2048", "4096"
		};
		precisionBox = new JComboBox(precisions);
		precisionBox.addActionListener(this);
		precisionBox.setToolTipText("Select precision");
		constraints.gridx = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.NONE;		
		layout.setConstraints(precisionBox, constraints);
		getContentPane().add(precisionBox);

		label = new JLabel("Pitch (%): ");
		label.setFont(Fonts.getSansSerifFont());		
		constraints.gridx   = 0;
		constraints.gridy   = 3;
		constraints.weightx = 0.0;
		constraints.fill    = GridBagConstraints.NONE;		
		layout.setConstraints(label, constraints);
		getContentPane().add(label);
		
		pitchField = new JTextField(5);
		pitchField.setText("0");
		pitchField.addActionListener(this);
		pitchField.addFocusListener(this);
		pitchField.setToolTipText("Enter pitch shift");
		constraints.gridx = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.NONE;		
		layout.setConstraints(pitchField, constraints);
		getContentPane().add(pitchField);
	
		// Keys are slider values (ratio times 1000) and labels show percent, so key 1500 is
		// labelled "150".
		labels = new Hashtable();
		labels.put(new Integer(500), new StyledLabelB(this, "50"));
		labels.put(new Integer(1000), new StyledLabelB(this, "100"));
		labels.put(new Integer(1500), new StyledLabelB(this, "150"));
		labels.put(new Integer(2000), new StyledLabelB(this, "200"));
		// 500 to 2000 spans ratios 0.5 to 2.0, which is exactly 12 semitones down to 12 up.
		pitchSlider = new JSlider(JSlider.HORIZONTAL, 500, 2000, 1000);
		pitchSlider.setMajorTickSpacing(500);
		pitchSlider.setMinorTickSpacing(100);
		pitchSlider.setPaintTicks(true);
		pitchSlider.setPaintLabels(true);
		pitchSlider.setFont(Fonts.getSmallFont());
		pitchSlider.setLabelTable(labels);
		pitchSlider.addChangeListener(this);
		pitchSlider.setToolTipText("Change pitch shift");
		constraints.gridy        = 4;
		constraints.weighty      = 1.0;
   		constraints.insets.top   = 15;
		constraints.fill = GridBagConstraints.HORIZONTAL;		
		layout.setConstraints(pitchSlider, constraints);
		getContentPane().add(pitchSlider);
				
		setFocusTraversalPolicy(new PanelFocusPolicy(this));
		addWindowListener(this);
		confirmed = false;

		// The same object the caller passed is kept and edited, so the caller sees every change.
		this.settings = settings;
		// Any size other than 1024 or 2048 selects the 4096 entry; the resulting action event then
		// writes 4096 back into settings.fftSize.
		if (this.settings.fftSize == 1024)
			precisionBox.setSelectedIndex(0);
		else if (this.settings.fftSize == 2048)
			precisionBox.setSelectedIndex(1);
		else			
			precisionBox.setSelectedIndex(2);			
		float pitchRatio = this.settings.pitchRatio;
		int sliderPosition = (int)(1000.0f * pitchRatio);
		// When the position differs from the current value, stateChanged fires and rewrites the
		// field, the box and settings.pitchRatio from the slider. The next line then restores the
		// unrounded percent in the field.
		pitchSlider.setValue(sliderPosition);
		pitchField.setText(Float.toString(pitchRatio*100.0f));
		// convert the ratio to semitones; index 12 of the pitch box is no shift
		double semitones = 
  		  Math.log(pitchRatio) / 
			Math.log(Math.pow(2.0, 1.0/12.0));
		// Example: ratio 1.5 gives about 7.02 semitones, so index 19 ("7#"). Clamping keeps ratios
		// outside 0.5 to 2.0 within the box's 25 entries.
		int symbolPlace = 12 + (int)BeatSettings.round(semitones, 0);
		symbolPlace = Math.max(symbolPlace, 0);
		symbolPlace = Math.min(symbolPlace, 24);
		// JComboBox fires an action event even when set from code, so the flag makes that event
		// leave the slider alone. The handler re-arms the flag itself; this line re-arms it in
		// case no event came.
		syncSlider = false;
		pitchBox.setSelectedIndex(symbolPlace);

		syncSlider = true;
		
		pack();		
	}
	public final boolean isConfirmed()
	{
		return confirmed;
	}
	@Override
	public final void actionPerformed(ActionEvent event)
	{
		if (event.getSource() == this.okButton)
		{
			confirmed = true;
			this.dispose();
			return;
		}
		else if (event.getSource() == this.cancelButton)
		{
			confirmed = false;
			this.dispose();
			return;
		}
		else if (event.getSource() == pitchBox)
		{
			// The index becomes a signed semitone count, and the ratio is 2 raised to count/12.
			// Example: index 19 gives 7 and a ratio of about 1.498, so the slider goes to 1498.
			int index = (int)pitchBox.getSelectedIndex()-12;
			double ratio = Math.pow(2.0, 1.0/12.0);
			ratio = Math.pow(ratio, index);			
			// When false, the box was set from the field or slider, and copying its rounded
			// semitone back would overwrite their finer value.
			if (syncSlider)
			{
				settings.pitchRatio = (float)ratio;
				// setValue fires stateChanged, which reselects the same index with syncSlider
				// false, so this branch does not loop.
				pitchSlider.setValue((int)(1000.0*ratio));
			}
			syncSlider = true;
		}
		else if (event.getSource() == pitchField)
		{
			float index = 0.0f;
			try
			{			
				// Reached when Enter is pressed in the field.
				index = Float.parseFloat(pitchField.getText());
			}
			catch (NumberFormatException e)
			{
				// Moving focus away fires focusLost on the field, which reports the error and
				// restores the text from the slider.
				this.pitchSlider.grabFocus();
				return;
			}
			if (index < 50.0f || index > 200.0f) 
			{
				this.pitchSlider.grabFocus();
				return;
			}
			// Percent times 10 is slider units; for example 150 gives 1500 and a ratio of 1.5. The
			// slider's change event then rewrites the field as "150.0".
			pitchSlider.setValue((int)(index*10.0f));			
			this.settings.pitchRatio = index/100.0f;
			int octave = 12 +
			   (int)BeatSettings.round
					(Math.log(index/100.0f) / Math.log(Math.pow(2.0, 1.0/12.0))
					, 0);
			octave = Math.max(octave, 0);
			octave = Math.min(octave, 24);
			// Keeps the box's action event from snapping the slider to the nearest semitone.
			syncSlider = false;			
			pitchBox.setSelectedIndex(octave);			
			return;
		}
		else if (event.getSource() == precisionBox)
		{
			switch (precisionBox.getSelectedIndex())
			{
				case 0:
				{
					this.settings.fftSize = 1024;
					break;
				}
				case 1:
				{
					this.settings.fftSize = 2048;
					break;
				}
				case 2:
				{
					this.settings.fftSize = 4096;
					break;
				}
				// Also covers no selection, where getSelectedIndex returns -1.
				default:
				{
					this.settings.fftSize = 1024;
					break;
				}
			}
		}
	}
	@Override
	public final void focusGained(FocusEvent event)
	{
	}
	@Override
	public final void focusLost(FocusEvent event)
	{
		// Validates the field when it loses focus. Text that is not a number, or a value outside
		// 50 to 200 such as 250, shows a message and is replaced by the slider's percent. Focus
		// then returns to the field so the value must be fixed before moving on.
		if (event.getSource() == pitchField)
		{
			float index = 0.0f;
			try
			{			
				index = Float.parseFloat(pitchField.getText());
			}
			catch (NumberFormatException e)
			{
				JOptionPane.showMessageDialog
					(this, 
					"Please enter a valid number", 
					"Error", JOptionPane.ERROR_MESSAGE);
				pitchField.setText
					(String.valueOf
						((float)pitchSlider.getValue()/10.0f));
				pitchField.grabFocus();
				return;
			}
			if (index < 50.0f || index > 200.0f) 
			{
				JOptionPane.showMessageDialog
					(this, 
					"Please enter a number between 50 and 200", 
					"Error", JOptionPane.ERROR_MESSAGE);
				pitchField.setText
					(String.valueOf
						((float)pitchSlider.getValue()/10.0f));
				pitchField.grabFocus();
				return;
			}
			// Valid input follows the same path as pressing Enter: slider, ratio, then semitone
			// box.
			pitchSlider.setValue((int)(index*10.0f));			
			settings.pitchRatio = index/100.0f;
			int octave = 12 + (int)
				BeatSettings.round
					(Math.log(index/100.0f)/
					Math.log(Math.pow(2.0, 1.0/12.0))
					, 0);
			octave = Math.max(octave, 0);
			octave = Math.min(octave, 24);		  
		  syncSlider = false;
			pitchBox.setSelectedIndex(octave);
			return;
		}
	}
	@Override
	public final void stateChanged(ChangeEvent event)
	{
		if (event.getSource() == this.pitchSlider)
		{
			// Example: slider 1260 gives field text "126.0" and a ratio of 1.26, about 4.0
			// semitones, so index 16 ("4#").
			float sliderValue = (float)pitchSlider.getValue();
			pitchField.setText(Float.toString(sliderValue/10.0f));			
			int octave = 12 +
				(int)BeatSettings.round
				(Math.log(sliderValue/1000.0f) /
					Math.log(Math.pow(2.0, 1.0/12.0))
				, 0);
			octave = Math.max(octave, 0);
			octave = Math.min(octave, 24);
			// Stops the box's action handler from pushing its rounded ratio back into the slider
			// and settings.
			syncSlider = false;
			pitchBox.setSelectedIndex(octave);
			settings.pitchRatio = 
				sliderValue/1000.0f;
		}
	}
	@Override
	public final void windowDeactivated(WindowEvent event)
	{
	}
	@Override
	public final void windowActivated(WindowEvent event)
	{
		// Each activation widens the pitch box, precision box and text field to the widest
		// preferred width so column 1 lines up. Once set, the preferred sizes stay equal, so
		// repeat activations change nothing.
		int width = 
			pitchBox.getPreferredSize().width;
		width = Math.max(precisionBox.getPreferredSize().width, width);
		width = Math.max(pitchField.getPreferredSize().width, width);
		pitchBox.setPreferredSize(new Dimension(width, pitchBox.getPreferredSize().height));
		precisionBox.setPreferredSize(new Dimension(width, precisionBox.getPreferredSize().height));
		pitchField.setPreferredSize(new Dimension(width, pitchField.getPreferredSize().height));
		pitchBox.revalidate();
		pitchBox.repaint();
	}
	@Override
	public final void windowDeiconified(WindowEvent event)
	{
	}
	@Override
	public final void windowIconified(WindowEvent event)
	{
	}
	@Override
	public final void windowClosed(WindowEvent event)
	{
	}
	@Override
	public final void windowClosing(WindowEvent event)
	{
	}
	@Override
	public final void windowOpened(WindowEvent event)
	{
	}
	private PitchShiftSettings settings;
	/**
	 * Set only by OK, Cancel and the Escape action; closing the window another way leaves it
	 * false.
	 */
	public boolean confirmed;
	// false while the pitch box is updated from the field or slider, so the slider is not reset
	private boolean syncSlider;
}
