package unnamed;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;

/**
 * Draws a vertical level meter filled from the bottom by the fraction in level, expected to be 0
 * to 1.
 */
public final class VuMeterBar extends JPanel {
	
	public float level;

	public VuMeterBar(VuMeterPanel meter) {
		setToolTipText("VU meter");
		level = 0.0f;
	}

	@Override
	public final void paintComponent(Graphics graphics) {

		// Call the superclass paint function first so that the background and such
		// gets set properly.
		super.paintComponent(graphics);

		// Paint the level that is to be blank
		Rectangle viewBounds = getBounds();
		graphics.setColor(VuMeterPanel.backgroundColor);
		// Example: height 100, level 0.25 leaves the top 75 pixels blank and fills 25 from y 75.
		graphics.fillRect(0, 0, viewBounds.width, (int)(viewBounds.height * (1.0f - level)));

		// Paint the peak level (peak meter representation)
		graphics.setColor(VuMeterPanel.peakColor);
		graphics.fillRect(0, (int)(viewBounds.height * (1.0f - level)), viewBounds.width, (int)(viewBounds.height * level));

		// Reset the level after each paint
		level = 0.0f;
	}
}
