/*
 * A dialog that sets one rate ratio, from 0.5 to 2.0, on every TempoControl it was given, using a
 * text field and a vertical slider kept in step. The slider stores the ratio as (ratio-1)*1000.
 * Moving the slider rewrites the text and calls setRate on each processor. Pressing Enter in the
 * field, or leaving it, parses the text and moves the slider. Text that is out of range or not a
 * number is ignored on Enter, and on focus loss it is reported and replaced with the slider's
 * current ratio.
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
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class RateDialog extends JDialog implements ActionListener, 
	FocusListener, ChangeListener {

	public JTextField ratioField;
	public JSlider slider;
	/**
	 * Each element gets every accepted ratio. With an empty array the dialog only updates its own
	 * controls.
	 */
	private TempoControl[] processors;

	public RateDialog(TempoControl[] processors) {
		super(CurvePoint.frame);
		RateEnterAction rateEnterAction = new RateEnterAction(this);
		setTitle(new StringDecoder(
			new long[]{
				-8806758588193871749L,
				4114686167490253829L
			}
		).toString()); 
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		GridBagLayout gb = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        getContentPane().setLayout(gb);
		ratioField = new JTextField(5);
		ratioField.addActionListener(this);
		ratioField.addFocusListener(this);
		// The text field and the slider share this decoded tooltip.
		ratioField.setToolTipText(new StringDecoder(
			new long[]{
				-1119697211923221695L,
				-24362830978594540L,
				5234136345927388029L,
				-5029494236606494009L,
				6299374759444902814L,
				-4258488187791640191L
			}
		).toString());
		// Binds a decoded keystroke, active while the dialog window has focus, to an action key
		// that the action map below links to rateEnterAction.
		ratioField.getInputMap(ratioField.WHEN_IN_FOCUSED_WINDOW).put(
			KeyStroke.getKeyStroke(new StringDecoder(
				new long[]{
					7956694855185804423L,
					-6723542489101753772L
				}
			).toString()), 
			new StringDecoder(
				new long[]{
					642717106729753083L,
					-4066085485729589581L,
					-1746383300682732449L
				}
			).toString());
		ratioField.getActionMap().put(new StringDecoder(
			new long[]{
				642717106729753083L,
				-4066085485729589581L,
				-1746383300682732449L
			}
		).toString(), rateEnterAction);
        // One column with the field in row 0. c is reused, so these settings carry over to the
        // slider's row.
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1f;
        c.weighty = 0f;
		c.anchor = GridBagConstraints.NORTH;
        c.insets.top = 5;
		c.insets.left = 5;
		c.insets.right = 5;
        gb.setConstraints(ratioField, c);
        getContentPane().add(ratioField);
        // Keys are slider values and each label is 1+key/1000: -500 shows 0.5 and 1000 shows 2.0.
        Hashtable labels = new Hashtable();
		labels.put(new Integer(-500), new RateTickLabel(this, "0.5"));
		labels.put(new Integer(0), new RateTickLabel(this, "1.0"));
		labels.put(new Integer(500), new RateTickLabel(this, "1.5"));
		labels.put(new Integer(1000), new RateTickLabel(this, "2.0"));
		// The range matches the pitch dialog, but major ticks fall every 250 (a ratio step of
		// 0.25) and minor ticks every 50 (0.05).
		slider = new JSlider(JSlider.VERTICAL, -500, 1000, 0);
		slider.setMajorTickSpacing(250);
		slider.setMinorTickSpacing(50);
		slider.setPaintTicks(true);
		slider.setPaintLabels(true);
		slider.setFont(Fonts.getSmallFont());
		slider.setLabelTable(labels);
		slider.addChangeListener(this);
		slider.setToolTipText(new StringDecoder(
			new long[]{
				-1119697211923221695L,
				-24362830978594540L,
				5234136345927388029L,
				-5029494236606494009L,
				6299374759444902814L,
				-4258488187791640191L
			}
		).toString());
        // The slider alone takes the extra height and has a bottom inset.
        c.gridy = 1;
        c.weighty = 1f;
        c.insets.bottom = 5;
        c.fill = GridBagConstraints.VERTICAL;
        gb.setConstraints(slider, c);
        getContentPane().add(slider);
		this.processors = processors;
		pack();
	}
	
	/**
	 * Parses the field with no range check, and any unparsable text yields 1.0.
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
			// For example, slider value -250 gives -0.25+1 = 0.75.
			float ratio = slider.getValue()/1000f;
			ratio++;
			ratioField.setText(Double.toString(
				BeatSettings.round(ratio, 3)));
			for (int i = 0; i < processors.length; i++) {
				processors[i].setRate(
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
				// Out-of-range input is dropped here. Moving focus to the slider makes focusLost
				// report it and restore the text.
				if (ratio < 0.5 || ratio > 2) {
					slider.grabFocus();
					return;
				}
				// The cast truncates, so 1.2345 becomes 234. If the value changes, stateChanged
				// fires and sends the slider's ratio first.
				slider.setValue((int)((ratio-1)*1000));
				// This loop runs after setValue, so the typed ratio, not the slider's truncated
				// one, is the last value sent.
				for (int i = 0; i < processors.length; i++) {
					processors[i].setRate((float)BeatSettings.round(
						ratio, 3));
				}
			} catch (NumberFormatException nfe) {
				slider.grabFocus();
			}
		}
	}

	/**
	 * Validation runs only when focus is lost.
	 */
	@Override
	public final void focusGained(FocusEvent e) {
	}
	
	@Override
	public final void focusLost(FocusEvent e) {
		if (e.getSource() == ratioField) {
			try {
				float ratio = 
					Float.parseFloat(ratioField.getText());
				// Reports the error, restores the ratio the slider holds and puts focus back in
				// the field.
				if (ratio < 0.5 || ratio > 2) {
					JOptionPane.showMessageDialog(this, new StringDecoder(
						new long[]{
							7636123419466455578L,
							6266385197789756381L,
							2573240713502629480L,
							-6807410364014549096L,
							-6594601723646594775L,
							-8255701487513354231L,
							-3070421320060249983L
						}
					).toString(), new StringDecoder(
						new long[]{
							6781193118961973730L,
							-2038587293499830677L
						}
					).toString(), JOptionPane.ERROR_MESSAGE);
					float oldRatio = slider.getValue()/1000f;
					oldRatio++;
					ratioField.setText(Double.toString(BeatSettings.round(
						oldRatio, 3)));
					ratioField.grabFocus();
					return;
				}
				slider.setValue((int)((ratio-1)*1000));
				for (int i = 0; i < processors.length; i++) {
					processors[i].setRate((float)BeatSettings.round(
						ratio, 3));
				}
			} catch (NumberFormatException nfe) {
				// Non-numeric text gets the same error dialog, restore and refocus.
				JOptionPane.showMessageDialog(this, new StringDecoder(
					new long[]{
						7624992591566655530L,
						-5609716943362811058L,
						3489775780487749362L,
						-5253661817405498303L,
						-204756558000593484L
					}
				).toString(), new StringDecoder(
					new long[]{
						6781193118961973730L,
						-2038587293499830677L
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
