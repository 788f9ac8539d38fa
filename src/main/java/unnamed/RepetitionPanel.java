/*
 * Lays out a "Max repetitions:" label above a spinner in one GridBagLayout column, with a
 * stretching spacer below so both stay at the top. The spinner sits in the package-visible
 * repetitionSpinner field for surrounding code to read.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

//==============================================================================

public final
class RepetitionPanel extends JPanel
{
	JSpinner	repetitionSpinner;

	public
	RepetitionPanel( BouncingEchoDialog bouncingEchoDialog )
	{
		GridBagLayout		gridBag = new GridBagLayout ();
		GridBagConstraints	gbc = new GridBagConstraints ();

		setLayout ( gridBag );

		JLabel			repetitionsTitle;
		( repetitionsTitle = new JLabel( "Max repetitions:" )).setFont( Fonts.getSansSerifFont() );
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gridBag.setConstraints( repetitionsTitle, gbc );
		add ( repetitionsTitle );

		// Value 50, minimum 1, maximum 50, step 1: the spinner starts at its maximum, so it can
		// only step down at first.
		SpinnerNumberModel model = new SpinnerNumberModel( 50, 1, 50, 1 );

		repetitionSpinner = new JSpinner( model );
		repetitionSpinner.setPreferredSize( new Dimension( 60, 20 ));
			repetitionSpinner.setToolTipText( "Change maximum echo repetitions" );
		// gbc is reused, so weightx 1 and the NORTHWEST anchor carry over, and the new top inset
		// persists into the spacer row.
		gbc.gridy = 1;
		gbc.insets.top = 5;
		gridBag.setConstraints ( repetitionSpinner, gbc );
		add ( repetitionSpinner );

		JPanel		vertSpacer;
		vertSpacer = new JPanel();
		gbc.gridy = 2;
		// Only the spacer has vertical weight, so it takes all the spare height and keeps the
		// label and spinner at the top.
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gridBag.setConstraints( vertSpacer, gbc );
		add( vertSpacer );
	}
}
