/*
 * Stereo VU meter panel with two level bars and a clip button above each, laid out by VuLayout.
 * updateLevels reads peaks from an AudioEngine2, scales them to 0..1 by sample size and repaints
 * the bars. It turns a clip button red once its bar goes above 0.999. A clip indicator stays red
 * until either clip button is clicked, and actionPerformed then resets both.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

public final class VuMeterPanel3 extends JPanel
    implements ActionListener
{

    public VuMeterPanel3()
    {
        setLayout(new VuLayout(this));
        // Children are added in the order VuLayout expects by index: left clip, right clip, left
        // meter, right meter.
        leftClip = new JButton();
        leftClip.setPreferredSize(new Dimension(12, 12));
        leftClip.setBackground(buttonColor);
        leftClip.addActionListener(this);
        leftClip.setToolTipText("VU meter clip. Click to remove clip");
        leftClip.setOpaque(false);
        add(leftClip);
        rightClip = new JButton();
        rightClip.setPreferredSize(new Dimension(12, 12));
        rightClip.setBackground(buttonColor);
        rightClip.addActionListener(this);
        rightClip.setToolTipText("VU meter clip. Click to remove clip");
        rightClip.setOpaque(false);
        add(rightClip);
        leftMeter = new LevelBar(this);
        leftMeter.setBorder(BorderFactory.createLoweredBevelBorder());
        add(leftMeter);
        rightMeter = new LevelBar(this);
        rightMeter.setBorder(BorderFactory.createLoweredBevelBorder());
        add(rightMeter);
    }

    public final void updateLevels(double position, AudioEngine2 engine, int offset)
    {
        // The loop repeats until hasPendingPeak reports false for the given position, so the
        // engine calls in the body must eventually change that answer or the loop never ends.
        while(engine.hasPendingPeak(position, 0)) 
        {
            AudioEngine2 eng = engine;
            int bps = eng.format.getSampleSizeInBits();
            // scale the peak to 0..1 according to the sample size
            if(bps == 32) {
                // 32-bit peaks are used unscaled, while 24-, 16- and 8-bit peaks are divided by
                // the largest positive sample, 8388607, 32767 or 127; a 16-bit peak of 16384 gives
                // about 0.5. Any other sample size leaves the previous level in place.
                leftMeter.level = engine.getPeak(0);
            } else
            if(bps == 24) {
                leftMeter.level = engine.getPeak(0) / 8388607F;
            } else
            if(bps == 16) {
                leftMeter.level = engine.getPeak(0) / 32767F;
            } else
            if(bps == 8) {
                leftMeter.level = (float)engine.getPeak(0) / 127F;
            }
            leftMeter.revalidate();
            leftMeter.repaint();
            // A full-scale 16-bit peak of 32767 gives 1.0 and lights the clip, while 32700 gives
            // about 0.998 and does not.
            if((double)leftMeter.level > 0.999D) {
                leftClip.setBackground(peakColor);
                leftClip.repaint();
            }
            if(bps == 32) {
                // The right bar uses the same scaling as the left, applied to the value from
                // pollPeak.
                rightMeter.level = engine.pollPeak(0);
            } else
            if(bps == 24) {
                rightMeter.level = engine.pollPeak(0) / 8388607F;
            } else
            if(bps == 16) {
                rightMeter.level = engine.pollPeak(0) / 32767F;
            } else
            if(bps == 8) {
                rightMeter.level = (float)engine.pollPeak(0) / 127F;
            }
            rightMeter.revalidate();
            rightMeter.repaint();
            if((double)rightMeter.level > 0.999D) {
                rightClip.setBackground(peakColor);
                rightClip.repaint();
            }
        }
    }

    public final void actionPerformed(ActionEvent e)
    {
        // Clicking either button returns both indicators to buttonColor.
        if(e.getSource() == leftClip || e.getSource() == rightClip) {
            leftClip.setBackground(buttonColor);
            leftClip.repaint();
            rightClip.setBackground(buttonColor);
            rightClip.repaint();
        }
    }

    public LevelBar leftMeter;
    public LevelBar rightMeter;
    public JButton leftClip;
    public JButton rightClip;
    public static final Color buttonColor = new Color(160, 100, 100);
    static final Color peakColor = new Color(220, 0, 0);
    static final Color backgroundColor = new Color(0, 0, 0);

}
