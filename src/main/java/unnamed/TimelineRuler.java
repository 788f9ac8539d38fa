/*
 * Paints a ruler of time ticks and minute:second labels, scaled by either the MIDI or the wave
 * pixels-per-second setting chosen at construction. paintComponent reduces the time spanned by 80
 * pixels to a single leading digit to get a tick step. It turns that step into a pixel gap and
 * shifts the first tick by offset so the marks line up with the scrolled view. Every fifth tick,
 * counted from time zero, is drawn longer and labelled.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;

public final class TimelineRuler extends JComponent {
	
	private boolean secondsMode;
	/**
	 * Time at the ruler's left edge, in seconds: it is compared with secondsPerTick and multiplied
	 * by pixels per second.
	 */
	public double offset;
	
	public TimelineRuler(boolean secondsMode) {
		super();
		setToolTipText(new StringDecoder(new long[]{
			7140455910535204050L,
			-7294621965317054278L,
			6655272890436490788L,
			-8997897791592980556L
		}).toString());
		this.secondsMode = secondsMode;
		offset = 0;
	}
	
	@Override
	public final void paintComponent(Graphics g) {
		super.paintComponent(g);
		Rectangle clip = g.getClipBounds();
		g.setFont(Fonts.getMediumFont());
		Insets insets = getInsets();
		double samplesPerTick = 80.0/Settings2.wavePixelsPerSecond;
		if (secondsMode) {
			samplesPerTick = 80.0/Settings2.midiPixelsPerSecond;
		}
		double scaleFactor = 1f;
		// Keeps one leading digit and tracks the power of ten. 80/2 = 40 becomes 4 with scale 0.1,
		// and 80/200 = 0.4 becomes 4 with scale 10; dividing back gives 40 and 0.4.
		if (samplesPerTick > 1) {
			samplesPerTick = (int)samplesPerTick;
			while (samplesPerTick > 10) {
				samplesPerTick = ((int)samplesPerTick)/10;
				scaleFactor /= 10;
			}
		} else if (samplesPerTick < 1) {
			while (samplesPerTick < 1) {
				samplesPerTick *= 10;
				scaleFactor *= 10;
			}
		}
		samplesPerTick = (int)samplesPerTick;
		samplesPerTick /= scaleFactor;
		// The step is split into five ticks, so 0.4 s gives 0.08 s per tick. ticksPerSecond is
		// that times pixels per second, which is the pixel gap between ticks (16 at 200 px/s).
		double secondsPerTick = samplesPerTick/5;
		double ticksPerSecond =
			secondsPerTick * Settings2.wavePixelsPerSecond;
		if (secondsMode) {
			ticksPerSecond = secondsPerTick * Settings2.midiPixelsPerSecond;
		}
		double offsetInSamples = offset;
		int skipped = 0;
		// Removes whole ticks that lie before the offset and counts them in skipped, so the
		// every-fifth pattern follows the absolute tick number. The remaining fraction becomes a
		// pixel shift.
		while (offsetInSamples > secondsPerTick) {
			offsetInSamples -= secondsPerTick;
			skipped++;
		}
		if (secondsMode) {
			offsetInSamples *= Settings2.midiPixelsPerSecond;
		} else {
			offsetInSamples *= Settings2.wavePixelsPerSecond;
		}
		int i = 0;
		int lines = (int)(ticksPerSecond - offsetInSamples);
		while (lines < clip.x + clip.width) {
			int ticks;
			String msg;
			// every fifth tick is a long one with a time label
			if (i > 0 && (i+skipped)%5 == 0) {
				ticks = 7;
				double sampleSecond = (int)BeatSettings.round(
					(offset+i*secondsPerTick)*scaleFactor, 0)/scaleFactor;
				// For example, 65 s gives "1:05.0" and 42.5 s gives "42.5".
				int minutes = ((int)sampleSecond)/60;
				double seconds = sampleSecond - minutes*60;
				if (minutes > 0) {
					msg = Integer.toString(minutes);
					if (seconds < 10) {
						msg += ":0";
					} else {
						msg += ":";
					}
					msg += Double.toString(seconds);
				} else {
					msg = Double.toString(seconds);
				}
			} else {
				ticks = 5;
				msg = null;
			}
			if (ticks != 0) {
				g.drawLine(lines+insets.left, 20-ticks-1, lines+
					insets.left, 19);
				if (msg != null) {
					// Centres the label on the tick, assuming about 5 pixels per character.
					g.drawString(msg, lines-msg.length()*5/2+
						insets.left, 11);
				}
			}
			lines = (int)(ticksPerSecond * (i+1) - offsetInSamples);
			i++;
		}
	}

}
