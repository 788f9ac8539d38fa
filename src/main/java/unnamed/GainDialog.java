/*
 * Shows a small dialog that edits one pan level for a group of PanControl targets, using a text
 * field and a horizontal slider that are kept in step. Both controls work on a −100..100 scale,
 * and every level sent to the targets is divided by 100, so targets receive −1.0..1.0. A slider
 * move updates the field and the targets at once. Typed values take effect on Enter or when the
 * field loses focus, and bad input is rejected on those paths. setValue and getValue let the
 * caller seed and read the level on the same /100 scale.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class GainDialog extends JDialog implements ActionListener, FocusListener, ChangeListener 
{
	// Variables
	private JTextField valueField;
	private JSlider slider;
	/**
	 * Every pan change is sent to each element in turn, and the loops read its length, so the
	 * array must be non-null once the slider can change.
	 */
	private PanControl[] targets;

	public GainDialog(PanControl[] targets)
	{	
		super(CurvePoint.frame);
		
		CancelAction15 cancelAction = new CancelAction15(this);
		setTitle(new StringDecoder(new long[] { -2705496919059195551L, 9197328372588481720L }).toString());
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		getContentPane().setLayout(layout);
		
		
		// Create the value field
		valueField = new JTextField(4);
		valueField.addActionListener(this);
		valueField.addFocusListener(this);
		valueField.setToolTipText(new StringDecoder(new long[] { 7037896624878591785L, -4377018899588875144L, -5458984808203325144L }).toString());
		// Binds a keystroke, active whenever this dialog window has focus, to a named action key.
		// The next line uses the same key string, and the two must stay equal or the keystroke
		// finds no action.
		valueField.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(new StringDecoder(new long[] { 5187049900941830408L, -7663858594294029797L }).toString()), new StringDecoder(new long[] { -6225002774531577965L, 8123040907460994148L, 7852604176447885714L }).toString());
		valueField.getActionMap().put(new StringDecoder(new long[] { -6225002774531577965L, 8123040907460994148L, 7852604176447885714L }).toString(), cancelAction);
		
		
		// Add to frame
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 0.0f;
		constraints.weighty = 1.0f;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets.top = 5;
		constraints.insets.left = 5;
		constraints.insets.bottom = 5;
		layout.setConstraints (valueField, constraints);
		getContentPane().add(valueField);
		
		
		
		// Create slider labels
		Hashtable sliderLabels = new Hashtable();
		// Labels sit on the five major ticks at −100, −50, 0, 50 and 100, which match the major
		// tick spacing of 50 set below.
		sliderLabels.put (new Integer(-100), new ThemedLabel(this, new StringDecoder(new long[] { 4846447114879720093L, -4359075663824670806L }).toString()));
		sliderLabels.put (new Integer(-50), new ThemedLabel(this, new StringDecoder(new long[] { 6107929676555932793L, -8599403460876863900L }).toString()));
		sliderLabels.put (new Integer(0), new ThemedLabel(this, new StringDecoder(new long[] { 4331043260701300040L, 4531121012645620285L }).toString()));
		sliderLabels.put (new Integer(50), new ThemedLabel(this, new StringDecoder(new long[] { -1780350764305278316L, 5561060963404516325L }).toString()));
		sliderLabels.put (new Integer(100), new ThemedLabel(this, new StringDecoder(new long[] { 692730488694641232L, -8697066949344632461L }).toString()));
		
		// Create slider element
		slider = new JSlider(SwingConstants.HORIZONTAL, -100, 100, 0);
		slider.setMajorTickSpacing(50);
		slider.setMinorTickSpacing(10);
		slider.setPaintTicks(true);
		slider.setPaintLabels(true);
		slider.setFont(Fonts.getSmallFont());
		slider.setLabelTable(sliderLabels);
		slider.addChangeListener(this);
		slider.setToolTipText(new StringDecoder(new long[] { 7037896624878591785L, -4377018899588875144L, -5458984808203325144L }).toString());
		
		// Add slider to layout
		constraints.gridx = 1;
		// Weight 1 gives the slider all spare width, while the field keeps its four-column size.
		constraints.weightx = 1.0f;
		constraints.insets.right = 5;
		layout.setConstraints(slider, constraints);
		getContentPane().add(slider);
		
		
		// Set targets
		this.targets = targets;
		
		
		// Pack up the panel
		pack();
		
		// Grab focus for the text box
		valueField.grabFocus();
	}
	
	
	/**
	 * Scales by 100 and truncates toward zero, so 0.257 gives 25 and −0.5 gives −50.
	 * slider.setValue fires stateChanged when the value changes, so this also pushes the truncated
	 * level to every target; an unchanged value pushes nothing.
	 */
	public final void setValue(float newGain)
	{
		slider.setValue((int)(newGain * 100.0f));
		valueField.setText(Integer.toString((int)(newGain * 100.0f)));
	}
	
	
	/**
	 * Reads the field, not the slider, and divides by 100: "50" gives 0.5 and "12.5" gives 0.125.
	 * No range check is made here, and text that does not parse as a float yields 0.0.
	 */
	public final float getValue()
	{
		// Try to parse the field
		try {
			// Get value
			float newValue = Float.parseFloat(valueField.getText());
			
			// Return
			return newValue / 100.0f;
		}
		catch (NumberFormatException x) {}
		
		// Return something
		return 0.0f;
	}
	
	
	/**
	 * Fires on every slider move, including drags, so targets follow live and the field is
	 * overwritten with the integer level.
	 */
	public final void stateChanged(ChangeEvent event)
	{
		// Check source
		if (event.getSource() == slider) {
			// Get value
			int level = slider.getValue();
			
			// Update text label
			valueField.setText (String.valueOf(level));
			
			// Loop through all targets
			for (int i = 0; i < targets.length; i++) {
				targets[i].setPan(((float)level / 100.0f));
			}
		}
	}
	
	
	/**
	 * Runs on Enter in the field. The text is parsed as a float and truncated, so "12.9" becomes
	 * 12. Rejected input only moves focus to the slider. That focus change makes focusLost run on
	 * the field, which then shows the error and restores the text.
	 */
	public final void actionPerformed(ActionEvent event)
	{
		// Check source
		if (event.getSource() == valueField) {
			// Try to update slider
			try {
				// Get value
				int newVolume = (int)Float.parseFloat(valueField.getText());
				
				// Make sure it's in range
				if (newVolume < -100 || newVolume > 100) {
					// Move the focus to the slider
					slider.grabFocus();
					return;
				}
				
				// Update the slider
				slider.setValue(newVolume);
				
				// Loop through all targets
				for (int i = 0; i < targets.length; i++) {
					// slider.setValue above already fired stateChanged for a changed value, so
					// targets may receive the same level twice.
					targets[i].setPan(((float)newVolume / 100.0f));
				}
			}
			catch (NumberFormatException x) {
				// Move the focus to the slider
				slider.grabFocus();
				return;
			}
		}
	}
	
	
	public final void focusGained(FocusEvent event) 
	{
	}
	
	
	/**
	 * Commits the typed level when the field loses focus, using the same parse, truncation and
	 * −100..100 check as Enter. Here bad input is reported in an error dialog, the field is reset
	 * to the slider's current value, and focus returns to the field.
	 */
	public final void focusLost(FocusEvent event)
	{
		// Check source
		if (event.getSource() == valueField) {
			// Try to update slider
			try {
				// Get value
				int newVolume = (int)Float.parseFloat(valueField.getText());
				
				// Make sure it's in range
				if (newVolume < -100 || newVolume > 100) {
					// Show an error and restore the field
					JOptionPane.showMessageDialog(this, new StringDecoder(new long[] { 8770342408732063350L, -819206852531908121L, -6101986269330270210L, -5453778689663342553L, -3704089925887616704L, -5839027583657128242L, 7005698250790366824L }).toString(), new StringDecoder(new long[] { 129395258539814583L, 253839909948239591L }).toString(), JOptionPane.ERROR_MESSAGE);
					valueField.setText(String.valueOf(slider.getValue()));
					valueField.grabFocus();
					return;
				}
				
				// Update the slider
				slider.setValue(newVolume);
				
				// Loop through all targets
				for (int i = 0; i < targets.length; i++) {
					targets[i].setPan(((float)newVolume / 100.0f));
				}
			}
			catch (NumberFormatException x) {
				// Show an error and restore the field
				JOptionPane.showMessageDialog (this, new StringDecoder(new long[] { -5169851584739456143L, -5695448998578102592L, -8654783861652171856L, 682014368929511683L, 1994885899873251888L }).toString(), new StringDecoder(new long[] { 129395258539814583L, 253839909948239591L }).toString(), JOptionPane.ERROR_MESSAGE);
				valueField.setText(String.valueOf(slider.getValue()));
				valueField.grabFocus();
				return;
			}
		}
	}
}
