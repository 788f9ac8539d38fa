/*
 * Raised-bevel panel at least 17 px tall that shows a right-aligned "Volume:" label, stretched
 * over the panel by a GridBagLayout with 5 px to its right; volume starts at 0.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class VolumePanel extends JPanel {
   JLabel volumeLabel;
   int volume;

   public VolumePanel() {
      super();
      this.setMinimumSize(new Dimension(0, 17));
      this.setBorder(BorderFactory.createRaisedBevelBorder());
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints constraints = new GridBagConstraints();
      this.setLayout(layout);
      this.volumeLabel = new JLabel("Volume:");
      // 4 is SwingConstants.RIGHT.
      this.volumeLabel.setHorizontalAlignment(4);
      this.volumeLabel.setFont(Fonts.getSansSerifFont());
      constraints.gridx = 0;
      constraints.gridx = 0;
      constraints.weightx = 1.0D;
      constraints.weighty = 1.0D;
      constraints.insets.right = 5;
      // 1 is GridBagConstraints.BOTH, and with both weights at 1 the label takes all spare space.
      constraints.fill = 1;
      layout.setConstraints(this.volumeLabel, constraints);
      this.add(this.volumeLabel);
      this.volume = 0;
   }
}
