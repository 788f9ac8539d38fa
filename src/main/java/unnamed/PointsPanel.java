/*
 * Shows a band's compressor curve as up to 20 text lines, one per segment between consecutive
 * points, read from band.owner.compressor at band.bandIndex. The constructor creates the labels
 * once, and updateLines, called from CompressorFrame.update, rewrites their text.
 */
package unnamed;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class PointsPanel extends JPanel {

	private JLabel[] lines;
	private BandPanel2 band;

	public PointsPanel(BandPanel2 b) {
		super();
		band = b;
		setToolTipText("Show current compressor points");
		setBorder(BorderFactory.createLoweredBevelBorder());

		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setLayout(gridbag);

		// Twenty fixed labels are stacked in one column; the filler panel below them has weighty
		// 1.0 and takes the spare height, so the lines stay at the top.
		lines = new JLabel[20];
		for (int i = 0; i < 20; i++) {
			lines[i] = new JLabel("");
			if (!FlagHolder.enabled && !ColorPalette.lightMode) {
				lines[i].setForeground(Color.white);
			}
			lines[i].setFont(Fonts.getMediumFont());
			c.gridx = 0;
			c.gridy = i;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets.left = 5;
			gridbag.setConstraints(lines[i], c);
			add(lines[i]);
		}
		JPanel tempPanel = new JPanel();
		c.gridy = 20;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		gridbag.setConstraints(tempPanel, c);
		add(tempPanel);
	}

	public final void updateLines() {
		String text;

		// Line i describes the segment from point i-1 to point i, so lines[0] is never written
		// here; for example, ratio 4.0 and slope 1.0 between thresholds -30 and -10 gives Comp.
		// 4.0:1.0 at -30.0 dB to -10.0 dB.
		for (int i = 1; i < band.owner.compressor.getPointCount(
		band.bandIndex); i++) {
			text = null;
			if (band.owner.compressor.getRatio(band.bandIndex, i) ==
				1.0f &&
				band.owner.compressor.getSlope(band.bandIndex, i) == 1.0f) {
				text = "";
			} else if (
					band.owner.compressor.getRatio(band.bandIndex, i)
							== 1.0f) {
				text = "Exp. ";
			} else if (
					band.owner.compressor.getSlope(band.bandIndex, i) ==
					1.0f) {
				text = "Comp. ";
			}
			text += Float.toString((float) BeatSettings.round(
					band.owner.compressor.getRatio(band.bandIndex, i), 1));
			text += ":";
			text += Float.toString((float) BeatSettings.round(
					band.owner.compressor.getSlope(band.bandIndex, i), 1));
			text += " at ";
			text += Float.toString((float) BeatSettings.round(
					band.owner.compressor.getThreshold(band.bandIndex, i - 1), 1));
			text += " dB to ";
			text += Float.toString((float) BeatSettings.round(
					band.owner.compressor.getThreshold(band.bandIndex, i), 1));
			text += " dB";
			lines[i].setText(text);
		}
		// Lines from the point count up to 19 are blanked so that text left from a band with more
		// points disappears; the point count must not exceed 20, the number of labels.
		for (int i = band.owner.compressor.getPointCount(band.bandIndex);
		i < 20; i++) {
			lines[i].setText("");
		}
	}
}
