/*
 * Paints a time-and-amplitude sketch for the reverb dialog's effect. Yellow scales frame the
 * panel, a red full-height line at the left stands for the direct sound, and two yellow
 * reflections follow. Their positions come from owner.effect.roomSize, and their heights and tails
 * from earlyDecay and decay. Nothing is cached between paints; every value is read from the effect
 * each time.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;

// Draw a diagram of the reflection amplitudes over time for the
// current mike position.
//
final class MikePositionPanel extends JPanel {

    private ReverbDialog owner;

    public MikePositionPanel(ReverbDialog owner) {
        super();
        this.owner = owner;
        setBackground(Color.black);
        setToolTipText("Show current mike position");
    }

    @Override
    public final void paintComponent(Graphics g) {
        float f;

        Rectangle bounds = getBounds();
        g.setColor(Color.black);
        g.fillRect(0, 0, bounds.width, bounds.height);

        // Draw scales along the four edges, 10 pixels in.
        g.setColor(Color.yellow);
        // Bottom scale
        g.drawLine(15, bounds.height - 10, bounds.width - 15,
                   bounds.height - 10);
        g.drawLine(15, bounds.height - 12, 15, bounds.height - 8);
        g.drawLine(bounds.width - 15, bounds.height - 12, bounds.width - 15,
                   bounds.height - 8);

        // Right scale
        g.drawLine(bounds.width - 10, 15, bounds.width - 10,
                   bounds.height - 15);
        g.drawLine(bounds.width - 12, 15, bounds.width - 8, 15);
        g.drawLine(bounds.width - 12, bounds.height - 15, bounds.width - 8,
                   bounds.height - 15);

        // Left scale
        g.drawLine(10, 15, 10, bounds.height - 15);
        g.drawLine(8, 15, 12, 15);
        g.drawLine(8, bounds.height - 15, 12, bounds.height - 15);

        // Top scale
        g.drawLine(15, 10, bounds.width - 15, 10);
        g.drawLine(15, 8, 15, 12);
        g.drawLine(bounds.width - 15, 8, bounds.width - 15, 12);

        // One-second marker
        g.setFont(Fonts.sansSerifFont);
        g.drawString("1 sec", bounds.width - 45, bounds.height - 20);
        g.drawString("Amplitude", 15, 30);

        // These are the plot bounds shared by every bar: x runs from 30 to width - 45, and heights
        // are measured up from baseY toward topY.
        int topY = 45;
        int rightX = bounds.width - 45;
        int leftX = 30;
        int baseY = bounds.height - 35;

        // Draw the direct sound
        g.setColor(Color.red);
        g.drawLine(leftX, topY, leftX, baseY);

        // The room sides, in a 7:3 ratio, give the arrival times of the
        // two reflections; each one decays exponentially after it arrives.
        g.setColor(Color.yellow);
        // The two sides are in a 7:3 ratio and multiply to roomSize. Each reflection's x is leftX
        // plus the plot width times side * 2 * weight / 300. Example: roomSize 2100 gives sides 70
        // and 30 and fractions 0.06 and about 0.327, so with a plot width of 270 the bars sit near
        // x 46 and 118.
        float longSide = (float) Math.sqrt(7.0F * owner.effect.roomSize / 3.0F);
        float shortDelay = (float) Math.sqrt(3.0F * owner.effect.roomSize / 7.0F) *
                           2.0F * 0.3F / 300.0F;
        int startX = (int) (leftX + (rightX - leftX) * shortDelay);
        // The bar height is earlyDecay times the plot height, so 0.5 reaches halfway up to topY.
        int yy = (int) (baseY -
                        ((baseY - topY) * owner.effect.earlyDecay));
        g.drawLine(startX, yy, startX, baseY);
        int endX = (int) (leftX +
                          ((rightX - leftX) *
                           (longSide * 2.0F * 0.7F / 300.0F)));
        float intervalWidth = bounds.width - 35 - 45;
        float reflectionAmplitude = owner.effect.earlyDecay;
        float ampIncrement = owner.effect.decay;
        // The tail falls by a factor of decay every 0.025 * intervalWidth pixels; with width 345,
        // intervalWidth is 265, so that is about every 6.6 pixels. It stops below 0.001 of the bar
        // height or at the second bar, whichever comes first.
        for (int x = startX + 1; x < endX; x++) {
            f = (float) Math.pow(owner.effect.decay,
                                 (float) (x - startX) / intervalWidth / 0.025);
            yy = (int) (baseY -
                        ((baseY - topY) * owner.effect.earlyDecay * f));
            g.drawLine(x, yy, x, baseY);
            if (f < 0.001) {
                break;
            }
        }
        yy = (int) (baseY -
                    ((baseY - topY) * owner.effect.earlyDecay));
        g.drawLine(endX, yy, endX, baseY);
        reflectionAmplitude = owner.effect.earlyDecay;
        ampIncrement = owner.effect.decay;
        // The second tail has the same shape but may run to 30 pixels from the right edge; if
        // decay is 1 or more, f never drops below 0.001, so only this bound ends the loop.
        for (int x = endX + 1; x < bounds.width - 30; x++) {
            f = (float) Math.pow(owner.effect.decay,
                                 (float) (x - endX) / intervalWidth / 0.025);
            yy = (int) (baseY -
                        ((baseY - topY) *
                         owner.effect.earlyDecay * f));
            g.drawLine(x, yy, x, baseY);
            if (f < 0.001) {
                break;
            }
        }
    }
}
