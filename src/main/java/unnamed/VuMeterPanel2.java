/*
 * Stereo VU meter panel made of two clip indicator buttons and two VuBar meters, added in the
 * order that VuMeterLayout2 reads by index. Clicking either button, or calling resetClips, returns
 * both buttons to the idle color. The static colors are shared with VuBar for painting.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

public final class VuMeterPanel2
  extends JPanel
  implements ActionListener
{
  VuBar leftMeter;
  VuBar rightMeter;
  public JButton leftClipButton;
  public JButton rightClipButton;
  
  public VuMeterPanel2()
  {
    setLayout(new VuMeterLayout2(this));
    setToolTipText("VU meter");
    
    leftClipButton = new JButton();
    leftClipButton.setPreferredSize(new Dimension(12, 12));
    leftClipButton.setBackground(idleColor);
    leftClipButton.addActionListener(this);
    leftClipButton.setToolTipText("VU meter clip. Click to remove clip");
    leftClipButton.setOpaque(false);
    // Added first and second, so VuMeterLayout2 puts children 0 and 1 in the top button row.
    add(leftClipButton);
    
    rightClipButton = new JButton();
    rightClipButton.setPreferredSize(new Dimension(12, 12));
    rightClipButton.setBackground(idleColor);
    rightClipButton.addActionListener(this);
    rightClipButton.setToolTipText("VU meter clip. Click to remove clip");
    rightClipButton.setOpaque(false);
    add(rightClipButton);
    
    leftMeter = new VuBar(this);
    leftMeter.setBorder(BorderFactory.createLoweredBevelBorder());
   
    // The bars are children 2 and 3, which the layout places below the buttons.
    add(leftMeter);
    
    rightMeter = new VuBar(this);
    rightMeter.setBorder(BorderFactory.createLoweredBevelBorder());
   
    add(rightMeter);
  }
  
  /**
   * Either button clears both indicators, not only the one that was clicked.
   */
  public final void actionPerformed(ActionEvent paramActionEvent) { if ((paramActionEvent.getSource() == leftClipButton) || (paramActionEvent.getSource() == rightClipButton)) {
      leftClipButton.setBackground(idleColor);
      leftClipButton.repaint();
      rightClipButton.setBackground(idleColor);
      rightClipButton.repaint();
    }
  }
  
  /**
   * Idle color of the clip buttons; clipColor and blackColor fill the level and empty parts of
   * each VuBar.
   */
  private static final Color idleColor = new Color(160, 100, 100);
  static final Color clipColor = new Color(220, 0, 0);
  static final Color blackColor = new Color(0, 0, 0);
  public boolean clipped;
  public final void resetClips() {
    leftClipButton.setBackground(idleColor);
    leftClipButton.repaint();
    rightClipButton.setBackground(idleColor);
    rightClipButton.repaint();
  }
}
