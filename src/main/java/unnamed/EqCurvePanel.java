/*
 * Draws the equalizer response of the dialog's reverb effect: a grid of frequency columns and
 * decibel rows, a dot for each of the three bands, and a stepped curve joining them. Each repaint
 * rereads every band's gain and frequency from dialog.effect and sorts the bands by frequency. It
 * then maps them onto a logarithmic x axis built from ReverbDialog.BAND_FREQUENCIES and a linear
 * ±20 dB y axis, handing each rounded step corner to drawFilterShape. No curve state survives
 * between paints.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;

final class EqCurvePanel extends JPanel {
    // instance data

    private static final int H_MARGIN = 16;
    /**
     * Left strip for the dB labels and bottom strip for the Hz labels; both are taken off the
     * panel size before it is split into columns and rows.
     */
    private static final int V_MARGIN = 16;

    /**
     * Scratch copies of the band gains and frequencies, refilled and sorted on each paint; index i
     * of both arrays always refers to the same band.
     */
    private float gains[];
    private float frequencies[];
    private ReverbDialog dialog; //reference to the parent dialog


    // methods

    public EqCurvePanel(ReverbDialog parent) {
        super();
        dialog = parent;
        setBackground(Color.black);
        setToolTipText("Show current equalization");
        gains = new float[3];
        frequencies = new float[3];
    }

    @Override
    public final void paintComponent(Graphics g) {
        Rectangle bounds;
        float dx, dBs, x = 0f, y = 0f, prevx = 0f, prevy = 0f, midx = 0f;
        int shift = 0, prevshift = 0;
        float freq = 0f, prevfreq = 0f;
        int i, j;
        boolean pos = true, sorted = false;
        String dB = null;

        // draw background
        bounds = getBounds();
        g.setColor(Color.black);
        g.fillRect(0, 0, bounds.width, bounds.height);

        g.setColor(ReverbDialog.GRAY_COLOR);
        g.setFont(Fonts.smallFont);
        // Ten frequency columns and four 10 dB rows; for example a 216×96 panel gives dx = 20 and
        // dBs = 20.
        dx = (bounds.width - H_MARGIN) / 10f;
        dBs = (bounds.height - V_MARGIN) / 4f;
        for (i = 0; i < 10; i++) {
            g.drawLine((int) (dx * i) + H_MARGIN, 0,
                       (int) (dx * i) + H_MARGIN, (int) (4 * dBs));
            if (i == 0) {
                dB = "20 Hz";
            } else {
                // Column i shows BAND_FREQUENCIES[i-1]. Values under 1000 print as whole hertz,
                // the first value of 1000 or more prints as kilohertz with one decimal plus "K",
                // and later ones drop the "K": 1340 prints "1.3K", 2700 prints "2.7". The i-2
                // lookup relies on the first entry staying under 1000.
                if (ReverbDialog.BAND_FREQUENCIES[i - 1] < 1000f) {
                    dB = Integer.toString((int) (ReverbDialog.BAND_FREQUENCIES[i - 1]));
                } else {
                    if (ReverbDialog.BAND_FREQUENCIES[i - 2] < 1000f) {
                        dB = Float.toString((int) (ReverbDialog.BAND_FREQUENCIES[i-1]/100f)/10f) + "K";
                    } else {
                        dB = Float.toString((int) (ReverbDialog.BAND_FREQUENCIES[i-1]/100f)/10f);
                    }
                }
            }
            g.drawString(dB,
                         (int) (dx * i) + H_MARGIN,bounds.height - 5);
        }
        for (i = 0; i <= 4; i++) {
            if (i > 0) {
                g.drawLine(H_MARGIN, (int) (dBs * i),
                           bounds.width, (int) (dBs * i));
            }
            switch (i) {
            case 0:
                dB = "20dB";
                break;
            case 1:
                dB = "10";
                break;
            case 2:
                dB = "0";
                break;
            case 3:
                dB = "-10";
                break;
            case 4:
                dB = "-20";
                break;                
            }
            if (i == 0) {
                g.drawString(dB, 2, (int) (dBs * i) + 10);
            } else {
                // Right-aligns the shorter labels by 4 pixels per character short of three, so "0"
                // starts at x = 10, "10" at 6 and "-10" at 2.
                g.drawString(dB, 2 + ((3 - dB.length()) << 2), (int) (dBs * i) + 5);
            }
        }
        g.setColor(Color.yellow);
        for (i = 0; i < 3; i++) {
            gains[i] = dialog.effect.getBandGain(i);
            frequencies[i] = dialog.effect.getBandFrequency(i);
        }
        // do a simple bubble sort to ensure the bands are in ascending
        // order of frequency
        while (!sorted) {
            sorted = true;
            for (i = 0; i < 2; i++) {
                if (frequencies[i] > frequencies[i + 1]) {
                    float temp = frequencies[i];
                    frequencies[i] = frequencies[i + 1];
                    frequencies[i + 1] = temp;
                    temp = gains[i];
                    gains[i] = gains[i + 1];
                    gains[i + 1] = temp;
                    sorted = false;
                }
            }
        }
        // The curve starts at the left edge; the pos check below replaces this prevy with the
        // first band's level, so the curve begins flat at that band's gain rather than at
        // mid-height.
        x = 0f;
        y = (bounds.height - V_MARGIN) / 2;
        prevx = x;
        prevy = y;
        for (i = 0; i < 3; i++) {
            // Maps +20 dB to the top, 0 dB to mid-height and -20 dB to the bottom of the plot, so
            // each 10 dB lands on one grid row.
            y = (40f - (gains[i] + 20f)) * (bounds.height - V_MARGIN) / 40f;
            freq = frequencies[i];
            /*
             * get the index of the next larger bandFrequency
             */
            j = 0;
            boolean loop = true;
            // Ends with j at the first entry not below freq, or 10 when freq is above every entry.
            while (loop) {
                if (j >= 10) {
                    loop = false;
                }
                else if (freq > ReverbDialog.BAND_FREQUENCIES[j]) {
                    j++;
                }
                else {
                    loop = false;
                }
            }

            // Grid column j starts at BAND_FREQUENCIES[j-1], and x adds the log-scaled fraction
            // toward the next entry; for 1000 Hz, j = 5 and x = 5dx + dx·ln(1000/665)/ln(1340/665)
            // ≈ 5.58dx. Below the first entry the span starts at half of it, so 20 Hz maps to 0
            // and 30 Hz to about 0.58dx.
            if (j == 0) {
                x = (float) (Math.log(freq / (ReverbDialog.BAND_FREQUENCIES[0] / 2)) * dx
                             / Math.log(ReverbDialog.BAND_FREQUENCIES[0] / (ReverbDialog.BAND_FREQUENCIES[0] / 2)));
            } else {
                x = j * dx + (float) (Math.log(freq / ReverbDialog.BAND_FREQUENCIES[j - 1]) * dx
                              / Math.log(ReverbDialog.BAND_FREQUENCIES[j]
                            / ReverbDialog.BAND_FREQUENCIES[j - 1]));
            }
        
            // Each step sits at the arithmetic midpoint between this band's frequency and the
            // previous one's; for the first band prevfreq is 0, so its step sits at half its
            // frequency.
            float midfreq = prevfreq + (freq - prevfreq)/2;
            j = 0;
            loop = true;
            while (loop) {
                if (j >= 10) {
                    loop = false;
                }
                else if (midfreq > ReverbDialog.BAND_FREQUENCIES[j]) {
                    j++;
                }
                else {
                    loop = false;
                }
            }

            if (j == 0) {
                midx = (float) (Math.log(midfreq / (ReverbDialog.BAND_FREQUENCIES[j] / 2)) * dx
                            / Math.log(ReverbDialog.BAND_FREQUENCIES[j] / (ReverbDialog.BAND_FREQUENCIES[j] / 2)));
            } else {
                midx = j * dx + (float) (Math.log(midfreq/ReverbDialog.BAND_FREQUENCIES[j - 1]) * dx
                         / Math.log(ReverbDialog.BAND_FREQUENCIES[j]
                       / ReverbDialog.BAND_FREQUENCIES[j - 1]));
            }
            
            g.fillOval((int) x + H_MARGIN - 4, (int) y - 3, 8, 6);
            if (pos) {
                prevy = y;
                pos = false;
            }
            // Corner radius is half the vertical jump, capped at 10 pixels; prevshift later lets
            // the next horizontal run start just past this step's lower corner.
            shift = (int) Math.min(10f, Math.abs(prevy - y) / 2f);
            g.drawLine((int) prevx + H_MARGIN + prevshift, (int) prevy, (int) midx + H_MARGIN - shift, (int) prevy);
            prevshift = shift;
            // Screen y grows downward, so this branch is a drop in gain: corner 1 bends down off
            // the run, and a vertical line joins it to corner 3, which turns onto the new level.
            // The else branch mirrors this upward with corners 4 and 2.
            if (y > prevy) {
                drawFilterShape(g, 1, (int) midx + H_MARGIN - shift, (int) prevy, (int) midx + H_MARGIN);

                drawFilterShape(g, 3, (int) midx + H_MARGIN, (int) y - shift, (int) midx + H_MARGIN + shift);
                g.drawLine((int) midx + H_MARGIN, (int) prevy + shift, (int) midx + H_MARGIN, (int) y - shift);
            }
            else {
                drawFilterShape(g, 4, (int) midx + H_MARGIN - shift, (int) prevy, (int) midx + H_MARGIN);

                drawFilterShape(g, 2, (int) midx + H_MARGIN, (int) y, (int) midx + H_MARGIN + shift);
                g.drawLine((int) midx + H_MARGIN, (int) prevy - shift, (int) midx + H_MARGIN, (int) y + shift);
            }

            prevx = midx;
            prevfreq = freq;
            prevy = y;
        }
        // After the last band the curve stays at that band's gain out to the right edge.
        g.drawLine((int) prevx + H_MARGIN + prevshift, (int) prevy, bounds.width, (int) prevy);
    }

    // draws a quarter-circle corner between (x, y) and the end column "length"
    private static void drawFilterShape(Graphics g, int skew, int x, int y, int length) {
        int i;
        double theta;
        // Plots 50 single pixels (zero-length lines) on a quarter circle of radius length - x.
        // Theta steps by π/100, so the arc stops just short of its far end.
        float size = length - x;
        // From (x, y), skew 1 (the else, which also takes any other value) curves right then down
        // to (x+size, y+size), and skew 3 curves down then right to the same point. Skew 4 curves
        // right then up to (x+size, y-size), and skew 2 runs from (x, y+size) up then right to
        // (x+size, y).
        if (skew == 2) {
            for (i = 0; i < 50; i++) {
                theta = 2 * Math.PI - Math.PI * i / 100.0;
                g.drawLine(x + (int) ((1.0 - Math.cos(theta)) * size), y + (int) ((1.0 - Math.abs(Math.sin(theta))) * size),
                           x + (int) ((1.0 - Math.cos(theta)) * size), y + (int) ((1.0 - Math.abs(Math.sin(theta))) * size));
            }
        }
        else if (skew == 3) {
            for (i = 0; i < 50; i++) {
                theta = 2 * Math.PI - Math.PI * i / 100.0;
                g.drawLine(x + (int) ((1.0 - Math.cos(theta)) * size), y + (int) (Math.abs(Math.sin(theta)) * size),
                           x + (int) ((1.0 - Math.cos(theta)) * size), y + (int) (Math.abs(Math.sin(theta)) * size));
            }
        }
        else if (skew == 4) {
            for (i = 0; i < 50; i++) {
                theta = 3 * Math.PI / 2 - Math.PI * i / 100.0;
                g.drawLine(x - (int) (Math.cos(theta) * size), y - (int) ((1.0 - Math.abs(Math.sin(theta))) * size),
                           x - (int) (Math.cos(theta) * size), y - (int) ((1.0 - Math.abs(Math.sin(theta))) * size));
            }
        }
        else {
            for (i = 0; i < 50; i++) {
                theta = (float) Math.PI / 2 - Math.PI * i / 100.0;
                g.drawLine(x + (int) (Math.cos(theta) * size), y + (int) ((1.0 - Math.abs(Math.sin(theta))) * size),
                           x + (int) (Math.cos(theta) * size), y + (int) ((1.0 - Math.abs(Math.sin(theta))) * size));
            }
        }
    }
}
