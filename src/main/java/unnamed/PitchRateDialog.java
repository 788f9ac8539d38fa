/*
 * Provides a dialog that sets a pitch ratio between 0.5 and 2.0 for every PitchControl it holds.
 * Three inputs are kept in step: a semitone combo box, a text field and a vertical slider. Each
 * input's listener converts its value into the other two forms and passes the rounded ratio to
 * setPitch on each processor. The slider stores a ratio as (ratio-1)*1000, and a semitone index
 * maps to a ratio of 2^((index-12)/12). The suppressComboSync flag keeps the combo box's own
 * handler from applying its ratio again when another input changed the selection in code.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Hashtable;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class PitchRateDialog extends JDialog implements ActionListener, 
	FocusListener, ChangeListener {

	private JComboBox semitoneBox;
	public JTextField ratioField;
	public JSlider slider;
	private PitchControl[] processors;
	/**
	 * True means a combo box action came from the user. It is set false just before code selects
	 * an index, and the combo handler then resets it to true. This keeps that selection from
	 * replacing the finer ratio that came from the slider or the field.
	 */
	private boolean suppressComboSync;

	public PitchRateDialog(PitchControl[] processors) {
		super(CurvePoint.frame);
		PitchEnterAction pitchEnterAction = new PitchEnterAction(this);
		setTitle(new StringDecoder(
			new long[]{
				4410900552129923178L,
				392207406043322452L
			}
		).toString()); 
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		GridBagLayout gb = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        getContentPane().setLayout(gb);
		String[] semitones = {"12b", "11b", "10b", "9b", "8b", "7b", "6b", "5b", 
			"4b", "3b", "2b", "1b", "0", "1#", "2#", "3#", "4#", "5#", "6#", 
			"7#", "8#", "9#", "10#", "11#", "12#"};
		semitoneBox = new JComboBox(semitones);
		// Index 12 is "0", a ratio of 1.0. It is set before the listener is added, so no action
		// runs during construction.
		semitoneBox.setSelectedIndex(12);
		semitoneBox.addActionListener(this);
		semitoneBox.setToolTipText(new StringDecoder(
			new long[]{
				2764987121045675443L,
				-353780006668660929L,
				5837767681816006637L,
				3727959258786619552L
			}
		).toString());
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1f;
        c.weighty = 0f;
		c.anchor = GridBagConstraints.NORTH;
        c.insets.top = 5;
		c.insets.left = 5;
		c.insets.right = 5;
        gb.setConstraints(semitoneBox, c);
        getContentPane().add(semitoneBox);
        ratioField = new JTextField(5);
		ratioField.addActionListener(this);
		ratioField.addFocusListener(this);
		ratioField.setToolTipText(new StringDecoder(
			new long[]{
				2764987121045675443L,
				-353780006668660929L,
				5837767681816006637L,
				3727959258786619552L
			}
		).toString());
		// Binds a keystroke, active anywhere in the focused window, to an action key. The action
		// map below uses the same key string and points it at the PitchEnterAction made above.
		ratioField.getInputMap(ratioField.WHEN_IN_FOCUSED_WINDOW).put(
			KeyStroke.getKeyStroke(new StringDecoder(
				new long[]{
					-5019122516444811750L,
					-3662176498883755481L
				}
			).toString()), 
			new StringDecoder(
				new long[]{
					-8207929139386197799L,
					3532439667322731996L,
					-7803053300613701894L
				}
			).toString());
		ratioField.getActionMap().put(new StringDecoder(
			new long[]{
				-8207929139386197799L,
				3532439667322731996L,
				-7803053300613701894L
			}
		).toString(), pitchEnterAction);
        c.gridy = 1;
        gb.setConstraints(ratioField, c);
        getContentPane().add(ratioField);
        // Label keys are slider values. A value v stands for ratio 1+v/1000, so -500 shows 0.5 and
        // 1000 shows 2.0.
        Hashtable labels = new Hashtable();
		labels.put(new Integer(-500), new PitchTickLabel(this, "0.5"));
		labels.put(new Integer(0), new PitchTickLabel(this, "1.0"));
		labels.put(new Integer(500), new PitchTickLabel(this, "1.5"));
		labels.put(new Integer(1000), new PitchTickLabel(this, "2.0"));
		slider = new JSlider(JSlider.VERTICAL, -500, 1000, 0);
		slider.setMajorTickSpacing(500);
		slider.setMinorTickSpacing(100);
		slider.setPaintTicks(true);
		slider.setPaintLabels(true);
		slider.setFont(Fonts.getSmallFont());
		slider.setLabelTable(labels);
		slider.addChangeListener(this);
		slider.setToolTipText(new StringDecoder(
			new long[]{
				2764987121045675443L,
				-353780006668660929L,
				5837767681816006637L,
				3727959258786619552L
			}
		).toString());
        c.gridy = 2;
        c.weighty = 1f;
        c.insets.bottom = 5;
        c.fill = GridBagConstraints.VERTICAL;
        gb.setConstraints(slider, c);
        getContentPane().add(slider);
		this.processors = processors;
		suppressComboSync = true;
		pack();
	}
	
	/**
	 * Returns the ratio typed in the field, or 1 when the text does not parse. That includes the
	 * field's empty text before any input.
	 */
	public final float getRatio() {
		try {
			return Float.parseFloat(ratioField.getText());
		} catch (NumberFormatException nfe) {
			return 1f;
		}
	}
	
	@Override
	public final void stateChanged(ChangeEvent e) {
		if (e.getSource() == slider) {
			// Turns the slider value back into a ratio. For example, 250 gives 1.25, which is
			// log2(1.25)*12+12, about 15.86 semitones, so index 16 ("4#") is selected.
			float ratio = slider.getValue()/1000f;
			ratio++;
			ratioField.setText(Double.toString(
				BeatSettings.round(ratio, 3)));
			int selected = (int)BeatSettings.round(Math.log(ratio)/
				Math.log(2)*12+12, 0);  // log conversion
			// Marks the coming selection as made in code, so the combo handler does not snap the
			// pitch to a whole semitone.
			suppressComboSync = false;
			semitoneBox.setSelectedIndex(selected);
			for (int i = 0; i < processors.length; i++) {
				processors[i].setPitch(
					(float)BeatSettings.round(ratio, 3));
			}
		}
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		if (e.getSource() == ratioField) {
			try {
				float ratio = 
					Float.parseFloat(ratioField.getText());
				// Out-of-range input only moves focus to the slider. The field then loses focus,
				// and focusLost shows the error and restores the text.
				if (ratio < 0.5 || ratio > 2) {
					slider.grabFocus();
					return;
				}
				// The cast truncates toward zero, so 1.2345 gives 234. If the slider value
				// changes, stateChanged also runs and rewrites the field with the rounded ratio.
				slider.setValue((int)((ratio-1)*1000));
				for (int i = 0; i < processors.length; i++) {
					processors[i].setPitch((float)BeatSettings.round(
						ratio, 3));
				}
				suppressComboSync = false;
				int selected = (int)
					BeatSettings.round(Math.log(ratio)/
					Math.log(2)*12+12, 0);  // log conversion
				semitoneBox.setSelectedIndex(selected);
			} catch (NumberFormatException nfe) {
				slider.grabFocus();
			}
		} else if (e.getSource() == semitoneBox) {
			// Index 19 gives 2^(7/12), about 1.498, which puts the slider at 498.
			double ratio = Math.pow(2, (semitoneBox.getSelectedIndex()-12)/
				12d);
			if (suppressComboSync) {
				for (int i = 0; i < processors.length; i++) {
					processors[i].setPitch((float)ratio);
				}
				slider.setValue((int)((ratio-1)*1000));
			}
			// Re-arms the flag so the next selection by the user is applied.
			suppressComboSync = true;
		}
	}

	@Override
	public final void focusGained(FocusEvent e) {
	}
	
	@Override
	public final void focusLost(FocusEvent e) {
		if (e.getSource() == ratioField) {
			try {
				float ratio = 
					Float.parseFloat(ratioField.getText());
				if (ratio < 0.5 || ratio > 2) {
					JOptionPane.showMessageDialog(this, new StringDecoder(
						new long[]{
							-5086823810094340549L,
							-7455104885416323432L,
							-7756258665680703435L,
							2034129927905275288L,
							-1714896726150882903L,
							8876369029042433535L,
							-3425717114923344969L
						}
					).toString(), new StringDecoder(
						new long[]{
							6392784509530321605L,
							-1841366828074006246L
						}
					).toString(), JOptionPane.ERROR_MESSAGE);
					// Restores the field from the slider, which still holds the last accepted
					// ratio, then returns focus so the user can correct the entry.
					float oldRatio = slider.getValue()/1000f;
					oldRatio++;
					ratioField.setText(Double.toString(BeatSettings.round(
						oldRatio, 3)));
					ratioField.grabFocus();
					return;
				}
				slider.setValue((int)((ratio-1)*1000));
				for (int i = 0; i < processors.length; i++) {
					processors[i].setPitch((float)BeatSettings.round(
						ratio, 3));
				}
				suppressComboSync = false;
				int selected = (int)
					BeatSettings.round(Math.log(ratio)/
					Math.log(2)*12+12, 0);  // log conversion
				semitoneBox.setSelectedIndex(selected);
			} catch (NumberFormatException nfe) {
				// Unparsable text gets its own message under the same title, followed by the same
				// restore from the slider.
				JOptionPane.showMessageDialog(this, new StringDecoder(
					new long[]{
						-6756383851563405378L,
						-3996358766375577878L,
						9203182123774731473L,
						-5861524444814156978L,
						-3302654300321381013L
					}
				).toString(), new StringDecoder(
					new long[]{
						6392784509530321605L,
						-1841366828074006246L
					}
				).toString(), JOptionPane.ERROR_MESSAGE);
				float oldRatio = slider.getValue()/1000f;
				oldRatio++;
				ratioField.setText(Double.toString(BeatSettings.round(
					oldRatio, 3)));
				ratioField.grabFocus();
			}
		}
	}
	
}
