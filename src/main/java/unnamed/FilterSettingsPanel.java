/*
 * Stacks two rows vertically: a "High pass frequency (Hz):" title, then a GridBagLayout grid with
 * a text field beside a 300–2100 Hz slider and a "Precision:" label beside a 50–800 slider. The
 * three controls sit in package-visible fields for surrounding code to read. The constructor adds
 * no listeners, so nothing here ties the text field to the slider.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Hashtable;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;

public final class FilterSettingsPanel extends JPanel {

	JTextField		highPassField;
	JSlider			highPassSlider;
	JSlider			precisionSlider;

	public FilterSettingsPanel( BassChorusDialog chorusDialog ) {
		setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ));

		JPanel		hiPassFreqPanel = new JPanel();
		GridBagLayout
					hiPassFreqBag = new GridBagLayout();
		GridBagConstraints
					hiPassFreqGbc = new GridBagConstraints();

		hiPassFreqPanel.setLayout( hiPassFreqBag );

		JLabel		hiPassFreqTitle;
		( hiPassFreqTitle = new JLabel( "High pass frequency (Hz):" )).setFont( Fonts.getSansSerifFont() );

		hiPassFreqGbc.gridx = 0;
		hiPassFreqGbc.gridy = 0;
		// Weight and horizontal fill let the title span the row, and its 5-pixel left inset
		// matches the grid below.
		hiPassFreqGbc.weightx = 1;
		hiPassFreqGbc.weighty = 1;
		hiPassFreqGbc.anchor = GridBagConstraints.NORTHWEST;
		hiPassFreqGbc.fill = GridBagConstraints.HORIZONTAL;
		hiPassFreqGbc.insets.left = 5;
		hiPassFreqBag.setConstraints( hiPassFreqTitle, hiPassFreqGbc );
		hiPassFreqPanel.add( hiPassFreqTitle );
		add( hiPassFreqPanel );

		JPanel		filterPanel = new JPanel();
		GridBagLayout
					gridBag = new GridBagLayout();
		GridBagConstraints
					gbc = new GridBagConstraints();

		filterPanel.setLayout( gridBag );

		// Six columns wide and starting at "0", while the slider starts at 500; the constructor
		// does not synchronise the two.
		highPassField = new JTextField( 6 );
		highPassField.setText( "0" );
		highPassField.setToolTipText( "Enter high pass frequency.  Only higher frequencies will be affected" );
		gbc.gridx = 0;
		gbc.gridy = 0;
		// weightx 0 keeps the field at its preferred width so the slider in column 1 takes the
		// spare width.
		gbc.weightx = 0;
		gbc.weighty = 1;
		gbc.insets.left = 5;
		gbc.insets.top = 5;
		gbc.insets.bottom = 5;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gridBag.setConstraints( highPassField, gbc );
		filterPanel.add( highPassField );

		// JSlider's label table maps Integer slider values to label components, and a label is
		// placed only where its key falls inside the slider's range.
		Hashtable	labels = new Hashtable();
		labels.put( new Integer( 300 ), new EqTickLabel( chorusDialog, "300 Hz" ));
		labels.put( new Integer( 600 ), new EqTickLabel( chorusDialog, "600" ));
		labels.put( new Integer( 900 ), new EqTickLabel( chorusDialog, "900" ));
		labels.put( new Integer( 1200 ), new EqTickLabel( chorusDialog, "1.2 KHz" ));
		labels.put( new Integer( 1500 ), new EqTickLabel( chorusDialog, "1.5" ));
		labels.put( new Integer( 1800 ), new EqTickLabel( chorusDialog, "1.8" ));
		labels.put( new Integer( 2100 ), new EqTickLabel( chorusDialog, "2.1" ));

		// Major ticks every 300 from 300 line up with the labels, with minor ticks every 50; the
		// initial 500 sits between labels.
		highPassSlider = new JSlider( JSlider.HORIZONTAL, 300, 2100, 500 );
		highPassSlider.setMajorTickSpacing( 300 );
		highPassSlider.setMinorTickSpacing( 50 );
		highPassSlider.setPaintTicks( true );
		highPassSlider.setPaintLabels( true );
		highPassSlider.setFont( Fonts.getSmallFont() );
		highPassSlider.setLabelTable( labels );
		highPassSlider.setToolTipText( "Move to change high pass frequency.  Only higher frequencies will be affected" );
		gbc.gridx = 1;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gridBag.setConstraints( highPassSlider, gbc );
		filterPanel.add( highPassSlider );

		JLabel		precisionTitle;
		( precisionTitle = new JLabel( "Precision:" )).setFont( Fonts.sansSerifFont );
		// gbc is reused: GridBagLayout.setConstraints copies it, and the fill, anchor and insets
		// set earlier carry into this row.
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 0;
		gbc.insets.top = 5;
		gridBag.setConstraints( precisionTitle, gbc );
		filterPanel.add( precisionTitle );

		Hashtable	labels_precision = new Hashtable();
		// Only the two ends get labels; the padding spaces widen them.
		labels_precision.put( new Integer( 50 ), new EqTickLabel( chorusDialog, "  Min  " ));
		labels_precision.put( new Integer( 800 ), new EqTickLabel( chorusDialog, "  Max  " ));

		// Starts at 425, the midpoint of 50 to 800.
		precisionSlider = new JSlider( JSlider.HORIZONTAL, 50, 800, 425 );
		precisionSlider.setMajorTickSpacing( 50 );
		precisionSlider.setMinorTickSpacing( 25 );
		precisionSlider.setPaintTicks( true );
		precisionSlider.setPaintLabels( true );
		precisionSlider.setFont( Fonts.sansSerifFont );
		precisionSlider.setLabelTable( labels_precision );
		precisionSlider.setToolTipText( "Set the precision of the equalizer" );
		gbc.gridx = 1;
		gbc.weightx = 1;
		gridBag.setConstraints( precisionSlider, gbc );
		filterPanel.add( precisionSlider );

		add( filterPanel );
	}
}
