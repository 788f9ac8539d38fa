package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Two-channel meter whose children must be added in the order VuMeterLayout indexes them.
 */
public final class VuMeterPanel extends JPanel implements ActionListener {
	
	public VuMeterBar leftBar;
	public VuMeterBar rightBar;
	public JButton leftClipButton;
	public JButton rightClipButton;
	
	private static final Color clipButtonColor = new Color(60, 0, 0);
	/**
	 * Read by VuMeterBar to fill the lit part of each bar.
	 */
	public static final Color peakColor = new Color(200, 0, 0);
	/**
	 * Package-private so VuMeterBar can paint the unlit part of each bar.
	 */
	static final Color backgroundColor = new Color(0, 0, 0);
	
	public boolean clipped;

	public VuMeterPanel() {

		// Initialize the panel with a local layout manager
		setLayout(new VuMeterLayout(this));
		
		// Create the left element clip indicator button
		leftClipButton = new JButton();
		// Matches the 12 by 12 bounds that VuMeterLayout assigns directly.
		leftClipButton.setPreferredSize(new Dimension(12, 12));
		leftClipButton.setBackground(clipButtonColor);
		leftClipButton.setBorder(BorderFactory.createRaisedBevelBorder());
		// This panel handles clicks from both buttons in actionPerformed.
		leftClipButton.addActionListener(this);
		leftClipButton.setToolTipText("VU meter clip. Click to remove clip");
		add(leftClipButton);

		// Create the right element clip indicator button
		rightClipButton = new JButton();
		rightClipButton.setPreferredSize(new Dimension(12, 12));
		rightClipButton.setBackground(clipButtonColor);
		rightClipButton.setBorder(BorderFactory.createRaisedBevelBorder());
		rightClipButton.addActionListener(this);
		rightClipButton.setToolTipText("VU meter clip. Click to remove clip");
		add(rightClipButton);
		
		// Create the left element bar and add it
		leftBar = new VuMeterBar(this);
		leftBar.setBackground(Color.black);
		leftBar.setBorder(BorderFactory.createLoweredBevelBorder());
		add(leftBar);
		
		// Create the right element bar and add it
		rightBar = new VuMeterBar(this);
		rightBar.setBackground(Color.black);
		rightBar.setBorder(BorderFactory.createLoweredBevelBorder());
		add(rightBar);
	}

	// Handle clicks on the clip indicator buttons
	@Override
	public final void actionPerformed(ActionEvent event) {

		// Reset any clip indicators
		if(event.getSource() == leftClipButton
		|| event.getSource() == rightClipButton) {

			// Remove clip indicator from either button
			leftClipButton.setBackground(clipButtonColor);
			// A click on either button resets both indicators, not just the one clicked.
			leftClipButton.repaint();
			rightClipButton.setBackground(clipButtonColor);
			rightClipButton.repaint();
		}
	}
}
