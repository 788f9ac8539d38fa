/*
 * Control strip for one track: a volume field in dB, a pan field with a side label, an output
 * button and a mute button, which TrackControlLayout places by index. The volume, pan and muted
 * fields hold the values, and setVolume and setPan copy them into the text fields. writeTo and
 * readFrom store the values as an undo record and restore both the fields and the display.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class TrackControl extends ThemedPanel implements GainTarget, PanControl, UndoRecord {
	JTextField volumeField;
	JLabel volumeLabel, dBLabel;
	JTextField panField;
	JLabel panLabel, panSideLabel;
	public JButton outputButton, muteButton;
	public float volume, pan;
	public boolean muted;

	public TrackControl() {
		super();
		setLayout(new FlowLayout());
		setMinimumSize(new Dimension(50, 50));
		setPreferredSize(new Dimension(50, Settings2.trackHeight));
		setOpaque(true);
		setBorder(BorderFactory.createRaisedBevelBorder());
		// This replaces the FlowLayout set above; TrackControlLayout places children by index, so
		// the four add calls must keep the order volume panel, pan panel, output button, mute
		// button.
		setLayout(new TrackControlLayout(this));

		volumeField = new JTextField(5);
		volumeField.setText("0.0");
		volumeField.setFont(Fonts.getSmallFont());
		volumeField.setToolTipText("Enter track volume");
		volumeField.setBorder(null);
		volumeField.setHorizontalAlignment(JTextField.CENTER);

		JPanel volumePanel = new JPanel();
		volumePanel.setLayout(new BoxLayout(volumePanel, BoxLayout.X_AXIS));
		volumePanel.setBorder(BorderFactory.createLoweredBevelBorder());
		volumePanel.setToolTipText("Enter track volume");
		volumeLabel = new JLabel("Vol ");
		volumeLabel.setFont(Fonts.getSmallFont());
		volumeLabel.setToolTipText("Enter track volume");

		volumePanel.add(volumeLabel);

		volumePanel.add(volumeField);
		dBLabel = new JLabel("dB");
		dBLabel.setFont(Fonts.getSmallFont());
		dBLabel.setToolTipText("Enter track volume");

		volumePanel.add(dBLabel);

		panField = new JTextField(5);
		panField.setText("0");
		panField.setFont(Fonts.getSmallFont());
		panField.setBorder(null);
		panField.setToolTipText("Enter track pan");
		panField.setHorizontalAlignment(JTextField.CENTER);

		JPanel panPanel = new JPanel();
		panPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		panPanel.setToolTipText("Enter track pan");
		panPanel.setLayout(new BoxLayout(panPanel, BoxLayout.X_AXIS));
		panLabel = new JLabel("Pan ");
		panLabel.setToolTipText("Enter track pan");
		panLabel.setFont(Fonts.getSmallFont());
		panPanel.add(panLabel);
		panPanel.add(panField);

		panSideLabel = new JLabel(" ");
		panSideLabel.setToolTipText("Enter track pan");
		panSideLabel.setFont(Fonts.getSmallFont());
		panPanel.add(panSideLabel);


		outputButton = new JButton("Out 1");
		outputButton.setFont(Fonts.getSmallFont());
		outputButton.setToolTipText("Select output device");

		muteButton = new JButton("m");
		muteButton.setMinimumSize(new Dimension(18, 15));
		muteButton.setPreferredSize(new Dimension(18, 15));
		muteButton.setFont(Fonts.getSmallFont());
		muteButton.setToolTipText("Mute track");
		muteButton.setForeground(Color.white);
		muteButton.setBackground(ColorPalette.getGreen());

		// Light styling applies when the flag or light mode is on; otherwise text is white and
		// fields are grey.
		if (FlagHolder.enabled || ColorPalette.lightMode) {
			volumePanel.setBackground(Color.white);
			panPanel.setBackground(Color.white);
		} else {
			volumeField.setForeground(Color.white);
			volumeField.setBackground(ColorPalette.getGrey());
			volumeLabel.setForeground(Color.white);
			dBLabel.setForeground(Color.white);
			panField.setForeground(Color.white);
			panField.setBackground(ColorPalette.getGrey());
			panLabel.setForeground(Color.white);
			panSideLabel.setForeground(Color.white);
			outputButton.setForeground(Color.white);
		}
		add(volumePanel);
		add(panPanel);
		add(outputButton);
		add(muteButton);
		volume = 0.0f;
		pan = 0.0f;
		muted = false;
	}

	/**
	 * Stores the value and shows it as String.valueOf writes it, e.g. -3.5 shows "-3.5".
	 */
	public final void setVolume(final float vol) {
		volume = vol;
		volumeField.setText(String.valueOf(vol));
	}

	public final void setPan(final float p) {
		pan = p;
		// shown as a percentage
		panField.setText(Integer.toString((int) (p * 100)));

		// The side label follows the sign, not the shown number: -0.25 shows "-25" and L, while
		// 0.004 shows "0" because the int cast truncates, yet the label is R.
		if (p < 0) panSideLabel.setText("L");
		else if (p > 0) panSideLabel.setText("R");
		else panSideLabel.setText(" ");
	}

	/**
	 * Writes volume, then pan, then muted; readFrom must read in the same order.
	 */
	public final boolean writeTo(final TempFile out) {
		try {
			out.writeFloat(volume);
			out.writeFloat(pan);
			out.writeBoolean(muted);
		} catch (final IOException e) {
			return false;
		}
		return true;
	}

	public final boolean readFrom(final TempFile in) {
		try {
			volume = in.readFloat();
			pan = in.readFloat();
			muted = in.readBoolean();
			// The setters refresh the text fields, and the button colour shows the muted state; if
			// a read fails midway, the fields read before it keep their new values.
			setVolume(volume);
			setPan(pan);
			if (muted) muteButton.setBackground(ColorPalette.getBrightGreen());
			else muteButton.setBackground(ColorPalette.getGreen());
		} catch (final IOException e) {
			return false;
		}
		return true;
	}
}
