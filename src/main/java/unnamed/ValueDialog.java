/*
 * Edits one value through a vertical slider and a text field, keeping them in step and pushing
 * each applied value to every target through setVolume. The slider counts integer tenths from -400
 * to 400, so the field's range of -40 to 40 maps across by multiplying or dividing by ten. Slider
 * moves, the field's action event and leaving the field all apply the value. Out-of-range or
 * unparsable text is refused: on focus loss it shows an error and reverts to the slider's value.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Hashtable;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class ValueDialog extends JDialog implements ActionListener, FocusListener, ChangeListener {
	private JTextField inputField;
	// Slider positions are tenths of the value shown in the text field.
	private JSlider slider;
	/**
	 * Stored as passed; every applied value goes to each element in array order.
	 */
	private GainTarget[] targets;

	public ValueDialog(GainTarget[] targets) {
		super(CurvePoint.frame);
		// Bound below to an encoded keystroke, with one encoded name shared by the input map and
		// the action map.
		EnterKeyAction2 enterAction = new EnterKeyAction2(this);
		this.setTitle((new StringDecoder(new long[]{1791181717009332368L, -1509623900414728063L})).toString());
		// 2 is DISPOSE_ON_CLOSE, so closing releases the dialog instead of only hiding it.
		this.setDefaultCloseOperation(2);
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		this.getContentPane().setLayout(layout);
		this.inputField = new JTextField(5);
		this.inputField.addActionListener(this);
		this.inputField.addFocusListener(this);
		this.inputField.setToolTipText((new StringDecoder(new long[]{-2872382320097697074L, 5046071685591680251L, -5579772525559848755L, 8218108780299202258L})).toString());
		// Input map condition 2 (WHEN_IN_FOCUSED_WINDOW) fires the binding whenever the dialog
		// window is focused, not only the field.
		this.inputField.getInputMap(2).put(KeyStroke.getKeyStroke((new StringDecoder(new long[]{2672584342898894225L, -1649707376126153300L})).toString()), (new StringDecoder(new long[]{-7662194970062076795L, -2070054681304292365L, 3514811400725747340L})).toString());
		this.inputField.getActionMap().put((new StringDecoder(new long[]{-7662194970062076795L, -2070054681304292365L, 3514811400725747340L})).toString(), enterAction);
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 1.0;
		constraints.weighty = 0.0;
		// 11 is NORTH, pinning the field to the top of its cell.
		constraints.anchor = 11;
		constraints.insets.top = 5;
		constraints.insets.left = 5;
		constraints.insets.right = 5;
		layout.setConstraints(this.inputField, constraints);
		this.getContentPane().add(this.inputField);
		Hashtable labels;
		(labels = new Hashtable()).put(new Integer(-400), new TickLabel3(this, Integer.toString(-40)));
		labels.put(new Integer(-200), new TickLabel3(this, Integer.toString(-20)));
		labels.put(new Integer(0), new TickLabel3(this, "0"));
		labels.put(new Integer(200), new TickLabel3(this, Integer.toString(20)));
		labels.put(new Integer(400), new TickLabel3(this, Integer.toString(40)));
		// Orientation 1 is vertical; major ticks every 200 tenths (20 units), minor every 20 (2
		// units).
		this.slider = new JSlider(1, -400, 400, 0);
		this.slider.setMajorTickSpacing(200);
		this.slider.setMinorTickSpacing(20);
		this.slider.setPaintTicks(true);
		this.slider.setPaintLabels(true);
		this.slider.setFont(Fonts.getSmallFont());
		this.slider.setLabelTable(labels);
		this.slider.addChangeListener(this);
		this.slider.setToolTipText((new StringDecoder(new long[]{-2872382320097697074L, 5046071685591680251L, -5579772525559848755L, 8218108780299202258L})).toString());
		// The constraints object is reused, so column, weightx, anchor and the top and side insets
		// carry over. Weighty 1 and fill 3 (VERTICAL) give the slider the spare height.
		constraints.gridy = 1;
		constraints.weighty = 1.0;
		constraints.insets.bottom = 5;
		constraints.fill = 3;
		layout.setConstraints(this.slider, constraints);
		this.getContentPane().add(this.slider);
		this.targets = targets;
		this.pack();
	}

	/**
	 * Moving the slider fires stateChanged (which calls setVolume) only if its position actually
	 * changes; the text is then overwritten with the exact value.
	 */
	public final void setFieldValue(float value) {
		this.slider.setValue((int)(value * 10.0F));
		this.inputField.setText(String.valueOf(value));
	}

	/**
	 * Unparsable text yields 0 with no range check.
	 */
	public final float getFieldValue() {
		try {
			return Float.parseFloat(this.inputField.getText());
		} catch (NumberFormatException e) {
			return 0.0F;
		}
	}

	public final void stateChanged(ChangeEvent e) {
		if(e.getSource() == this.slider) {
			// Position 123 becomes 12.3.
			float value = (float)this.slider.getValue() / 10.0F;
			this.inputField.setText(String.valueOf(value));
			for(int i = 0; i < this.targets.length; ++i)
				this.targets[i].setVolume(value);
		}
	}

	/**
	 * The field's action event applies the text. For 12.34, setValue(123) first triggers
	 * stateChanged, which sets the text to 12.3 and sends 12.3 to the targets; the loop then sends
	 * 12.34.
	 */
	public final void actionPerformed(ActionEvent e) {
		if(e.getSource() == this.inputField) {
			try {
				float value;
				if((value = Float.parseFloat(this.inputField.getText())) < -40.0F || value > 40.0F) {
					// Moving focus away makes focusLost run, which reports the bad text and
					// reverts it.
					this.slider.grabFocus();
					return;
				}
				// The cast truncates toward zero: -12.37 becomes -123.
				this.slider.setValue((int)(value * 10.0F));
				for(int i = 0; i < this.targets.length; ++i)
					this.targets[i].setVolume(value);
				return;
			} catch (NumberFormatException ex) {
				this.slider.grabFocus();
			}
		}
	}

	public final void focusGained(FocusEvent e) {
	}

	public final void focusLost(FocusEvent e) {
		if(e.getSource() == this.inputField) {
			try {
				float value;
				if((value = Float.parseFloat(this.inputField.getText())) < -40.0F || value > 40.0F) {
					JOptionPane.showMessageDialog(this, (new StringDecoder(new long[]{-8412552632440653073L, 812694196472753530L, 5746023499879881096L, -2734520769392726281L, -946913820763047195L})).toString() + -40 + (new StringDecoder(new long[]{3838927766947260738L, 5518835572614012794L})).toString() + 40, (new StringDecoder(new long[]{-1541742694643385112L, -6682913468921704333L})).toString(), 0);
					// Reverts to the last slider position, the value last pushed by the slider
					// path.
					this.inputField.setText(String.valueOf((float)this.slider.getValue() / 10.0F));
					this.inputField.grabFocus();
					return;
				}

				this.slider.setValue((int)(value * 10.0F));
				for(int i = 0; i < this.targets.length; ++i)
					this.targets[i].setVolume(value);
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(this, (new StringDecoder(new long[]{-6894726998278683312L, 6011763499047129813L, 6002394195581448809L, -7491771014711092764L, -9182382377680961930L})).toString(), (new StringDecoder(new long[]{-1541742694643385112L, -6682913468921704333L})).toString(), 0);
				this.inputField.setText(String.valueOf((float)this.slider.getValue() / 10.0F));
				this.inputField.grabFocus();
			}
		}
	}
}
