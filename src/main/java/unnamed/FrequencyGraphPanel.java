/*
 * A panel that frames an offscreen image with axis labels: decibel marks in a 30-pixel left margin
 * and frequency ticks in a 15-pixel bottom strip. createBuffer makes a black image sized to the
 * space inside those margins and leaves its Graphics2D set to blue for later drawing.
 * paintComponent draws the labels from the dialog's lowFreq and highFreq, then draws the image
 * once imageReady is true.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public final class FrequencyGraphPanel extends JPanel {
	BufferedImage buffer;

	Graphics2D graphics;

	/**
	 * This class only ever sets it to false; the image is painted only while it is true.
	 */
	boolean imageReady;

	private SpectrumDialog dialog;

	public FrequencyGraphPanel(SpectrumDialog owner) {
		super();

		dialog = owner;
		// The tool tip text comes from StringDecoder applied to a constant.
		setToolTipText(new StringDecoder(new long[] { 2616885905488523909L, -8647263800531133979L, 6950919101592919175L,
				-4506886610975202788L }).toString());
		buffer = null;
		graphics = null;
		imageReady = false;
	}

	public final void createBuffer() {
		Rectangle bounds;
		bounds = getBounds();

		bounds.width -= 30;
		bounds.height -= 15;

		// createImage can return null, for example when the panel is not yet displayable; the
		// buffer then stays null and paintComponent skips it.
		buffer = (BufferedImage) createImage(bounds.width, bounds.height);

		if (buffer == null) {
			JOptionPane.showMessageDialog(dialog, new StringDecoder(new long[] { -273455540500276882L,
					2480216046293284253L, 8586149982351297696L, 6071022933711981078L }).toString(), new StringDecoder(
					new long[] { -422226573780097339L, 5807407844103606013L }).toString(), JOptionPane.ERROR_MESSAGE);
			return;
		}

		graphics = (Graphics2D) buffer.getGraphics();

		graphics.setColor(Color.black);
		graphics.fillRect(0, 0, bounds.width, bounds.height);

		graphics.setColor(Color.blue);
	}

	@Override
	public final void paintComponent(Graphics g) {
		super.paintComponent(g);

		Rectangle bounds;
		bounds = getBounds();

		if (!ColorPalette.lightMode && !FlagHolder.enabled) {
			g.setColor(Color.white);
		}

		int intVal = 1;
		int narrowWidth = (int) (dialog.highFreq - dialog.lowFreq);

		g.setFont(Fonts.smallFont);

		// Grow the label step until labels are at least 40 pixels apart
		while (((double) (bounds.width - 30) / ((double) narrowWidth / (double) intVal)) < 40) {
			intVal *= 5;
		}

		int firstLabel = (int) ((dialog.lowFreq / intVal + 1) * intVal);
		int firstX = (int) ((firstLabel - dialog.lowFreq) * (double) (bounds.width - 30) / (double) narrowWidth);
		int lines = narrowWidth / intVal;
		String string;

		// When the range is narrower than one step, no ticks are drawn.
		if (lines > 0) {
			double intWidth = (double) (bounds.width - 30) * (double) intVal / (double) narrowWidth;
			int labelFreq = firstLabel;

			// Each tick advances by intWidth pixels, truncated to int, and by intVal Hz, until it
			// passes the panel's right edge.
			for (int xPos = firstX + 30; xPos < bounds.width; xPos = (int) (xPos + intWidth), labelFreq += intVal) {
				g.drawLine(xPos, bounds.height - 15, xPos, bounds.height - 15 + 2);
				string = Integer.toString(labelFreq);
				string += " Hz";

				// Labels are shifted left by two pixels per character but never start inside the
				// 30-pixel margin.
				g.drawString(string, Math.max(30, xPos - (string.length() << 1)), bounds.height - 3);
			}
		}

		// The dB scale runs from -60 at the plot's bottom, through -30 at its middle, to 0 at its
		// top.
		g.drawLine(28, bounds.height - 15, 30, bounds.height - 15);
		g.drawString("-60 dB", 0, bounds.height - 15 + 4);

		g.drawLine(28, (bounds.height - 15) / 2, 30, (bounds.height - 15) / 2);
		g.drawString("-30 dB", 0, (bounds.height - 15) / 2 + 4);

		g.drawLine(28, 0, 30, 0);
		g.drawString("0 dB", 0, 8);

		if ((buffer != null) && imageReady) {
			g.drawImage(buffer, 30, 0, this);
		}
	}
}
