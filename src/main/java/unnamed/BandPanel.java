/*
 * Builds one equalizer band column: a frequency label on top, a vertical gain slider whose range
 * of -200 to 200 is shown as -20 to 20 through its tick labels, and a text field below it. The
 * constructor only lays out the parts. The fields are package-visible so that EqualizerFrame can
 * attach its listeners, set the label text and switch on labels for one band.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;

public final class BandPanel extends JPanel {

	/**
	 * Holds the gain times ten; EqualizerFrame divides the slider value by 10 before passing it to
	 * the model.
	 */
	JSlider gainSlider;
	JTextField gainField;
	JLabel frequencyLabel;

	public BandPanel(EqualizerFrame parent) {
		GridBagLayout gridbag;
		GridBagConstraints c;
		gridbag = new GridBagLayout();
		c = new GridBagConstraints();

		setLayout(gridbag);

		frequencyLabel = new JLabel("frq");
		frequencyLabel.setFont(Fonts.getMediumFont());
		c.gridx = 0;
		c.gridy = 0;
		gridbag.setConstraints(frequencyLabel, c);
		add(frequencyLabel);

		// Keys are slider values and the labels show a tenth of them, so -200 is drawn as "-20".
		Hashtable labels = new Hashtable();
		labels.put(new Integer(-200), new TickLabel(this, "-20"));
		labels.put(new Integer(-100), new TickLabel(this, "-10"));
		labels.put(new Integer(0), new TickLabel(this, "0"));
		labels.put(new Integer(100), new TickLabel(this, "10"));
		labels.put(new Integer(200), new TickLabel(this, "20"));

		gainSlider = new JSlider(JSlider.VERTICAL, -200, 200, 0);
		gainSlider.setMajorTickSpacing(50);
		gainSlider.setMinorTickSpacing(10);
		// Labels stay off by default; EqualizerFrame turns them on only for the last band, which
		// serves as the scale for the whole row.
		gainSlider.setPaintLabels(false);
		gainSlider.setFont(Fonts.getSmallFont());
		gainSlider.setLabelTable(labels);
		gainSlider.setToolTipText("Change magnitude of this frequency band");
		c.gridx = 0;
		c.gridy = 1;
		// The slider takes all spare height; weighty is set back to 0 for the text field so that
		// the field keeps its preferred height.
		c.weighty = 1.0;
		c.fill = GridBagConstraints.VERTICAL;
		gridbag.setConstraints(gainSlider, c);
		add(gainSlider);

		gainField = new JTextField(3);
		// Matches the slider's starting value of 0 until EqualizerFrame fills in the model's
		// gains.
		gainField.setText("0.0");
		gainField.setFont(Fonts.getSmallFont());
		gainField.setPreferredSize(new Dimension(40, 20));
		gainField.setToolTipText("Enter magnitude of this frequency band");
		c.gridx = 0;
		c.gridy = 2;
		c.weighty = 0.0;
		c.insets.top = 5;
		c.fill = GridBagConstraints.HORIZONTAL;
		gridbag.setConstraints(gainField, c);
		add(gainField);
	}
}
