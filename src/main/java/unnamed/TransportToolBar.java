/*
 * Builds a two-row toolbar of eight 32-pixel icon buttons and exposes them through public fields
 * and getters, so outside code can tell which one fired. The constructor stacks two horizontal
 * panels in a vertical box. Each row holds three buttons, then a disabled borderless spacer, then
 * a fourth button. Each icon resource path and tooltip is produced at run time by a StringDecoder
 * over a long array and read through toString. The first three buttons of the second row start
 * disabled and only setPanelButtonsEnabled changes them, while addButtonListener wires a single
 * listener to all eight, so that listener must branch on the event source.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public final class TransportToolBar extends JToolBar
{
   /** The first button of the first row. */
   public JButton firstPanelButton1; 

   /** The second button of the first row. */
   public JButton firstPanelButton2; 

   /** The fourth button of the first row. */
   public JButton firstPanelButton4; 

   /** The fourth button of the second row. */
   public JButton secondPanelButton4; 

   /** The third button of the first row. */
   public JButton firstPanelButton3; 

   /** The second button of the second row. */
   public JButton secondPanelButton2;

   /** The first button of the second row. */
   public JButton secondPanelButton1;

   /** The third button of the second row. */
   public JButton secondPanelButton3;

   /**
    * Constructs the toolbar.
    */
   public TransportToolBar ()
   {
      // The vertical box stacks the two row panels top to bottom, and panel1 becomes the top row
      // because it is added before panel2.
      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      // The preferred height of 64 equals two rows of 32-pixel buttons; the width is a fixed
      // value, not derived from the button widths.
      setPreferredSize(new Dimension(182, 64));

      // Each row is its own panel with a horizontal box, so the buttons of a row sit left to right
      // in the order they are added.
      JPanel panel1 = new JPanel();
      panel1.setLayout(new BoxLayout(panel1, BoxLayout.X_AXIS));

      // The resource path passed to getResource comes from a StringDecoder built over a long
      // array. getResource resolves that path against the class path, and the resulting URL feeds
      // the ImageIcon. The same pattern, each time with a different array, produces every icon
      // path in this constructor.
      firstPanelButton1 = new JButton(new ImageIcon(getClass().getResource(
         new StringDecoder(new long[]{3262806300837478349L, -3072991957978670583L, 207778981327411201L,
                           4710553663174830812L, 4372189313698234196L, -5493058735601997664L}).toString())));
      // Tooltip text is produced the same way, by a StringDecoder over its own long array, read
      // through toString.
      firstPanelButton1.setToolTipText(new StringDecoder(new long[]{4562785800539054080L, 3234339187163949313L,
                                                         -6095200042404946826L, -1487744236357699751L,
                                                         -5484048939758068043L}).toString());
      // Setting the maximum size as well as the preferred size caps how far BoxLayout may grow the
      // button, at 32 by 32. The same pair of calls is repeated for each of the eight buttons.
      firstPanelButton1.setPreferredSize(new Dimension(32, 32));
      firstPanelButton1.setMaximumSize(new Dimension(32, 32));
 
      panel1.add(firstPanelButton1);

      firstPanelButton2 = new JButton(new ImageIcon(getClass().getResource(
         new StringDecoder(new long[]{1342202523516725550L, -7864717827885105041L, -198359489942667264L,
                           -1627475122327867808L, 2255438531074942997L, -6572322811887359367L}).toString())));
      firstPanelButton2.setToolTipText(new StringDecoder(new long[]{3615572954489542101L, 5677947260280797332L,
                                                         -1395283069271679392L, 8941260338121154106L,
                                                         961844993511038721L}).toString());
      firstPanelButton2.setPreferredSize(new Dimension(32, 32));
      firstPanelButton2.setMaximumSize(new Dimension(32, 32));
 
      panel1.add(firstPanelButton2);

      firstPanelButton3 = new JButton(new ImageIcon(getClass().getResource(
         new StringDecoder(new long[]{-3482960078122153083L, 3637555276011615452L, -6870835055019773075L,
                           -8440371317846260816L, -4887067621485938388L, -8982207008165122763L}).toString())));
      firstPanelButton3.setToolTipText(new StringDecoder(new long[]{7024322461623028222L, -1414626395961896478L,
                                                         -8617959331578423951L, -6673824277786131322L}).toString());
      firstPanelButton3.setPreferredSize(new Dimension(32, 32));
      firstPanelButton3.setMaximumSize(new Dimension(32, 32));
 
      panel1.add(firstPanelButton3);

      // The blank-labelled button is a disabled, borderless spacer that puts a gap between the
      // third and fourth buttons of the row. It is not kept in a field and gets no listener from
      // addButtonListener.
      JButton emptyButton = new JButton("  ");
      emptyButton.setEnabled(false);
      emptyButton.setBorder(null);
      panel1.add(emptyButton);

      firstPanelButton4 = new JButton(new ImageIcon(getClass().getResource(
         new StringDecoder(new long[]{-3674131958728001680L, 5449801872229763948L, 8590396277299333740L,
                           -4514236312117804711L, 5631347637610899364L, -6640479632066430866L}).toString())));
      firstPanelButton4.setToolTipText(new StringDecoder(new long[]{3558799459919283271L, 8154302751377718906L,
                                                         -4128435638208370304L, 6423960080122335628L,
                                                         2434467245877634552L}).toString());
      firstPanelButton4.setPreferredSize(new Dimension(32, 32));
      firstPanelButton4.setMaximumSize(new Dimension(32, 32));
 
      panel1.add(firstPanelButton4);

      add(panel1);

      // The second row is built the same way as the first; its buttons differ mainly in that the
      // first three start disabled.
      JPanel panel2 = new JPanel();
      panel2.setLayout(new BoxLayout(panel2, BoxLayout.X_AXIS));

      secondPanelButton1 = new JButton(new ImageIcon(getClass().getResource(
         new StringDecoder(new long[]{-935727321395357337L, 7320996380435085981L, 42021592701682287L,
                           -1631485857246627035L, 6279365354842194360L, -6319686615043676808L,
                           1450315099949121911L}).toString())));
      // This button and the next two start disabled and stay so until setPanelButtonsEnabled(true)
      // is called; the fourth button of this row is left enabled.
      secondPanelButton1.setEnabled(false);
      secondPanelButton1.setToolTipText(new StringDecoder(new long[]{-3303329957814687855L, -8848079063115157761L,
                                                          8313408335003322837L, -5419486920297370417L,
                                                          2544825267707718686L, 223274697431764894L,
                                                          5745176356011231096L, 6459292980627480888L,
                                                          -6233622169887959997L}).toString());
      secondPanelButton1.setPreferredSize(new Dimension(32, 32));
      secondPanelButton1.setMaximumSize(new Dimension(32, 32));
 
      panel2.add(secondPanelButton1);

      secondPanelButton2 = new JButton(new ImageIcon(getClass().getResource(
         new StringDecoder(new long[]{1937993388917080909L, -7901678608270464118L, -2559114507715222056L,
                           -6592084546061524021L, 3231911648294958314L, 8135617879391583826L}).toString())));
      secondPanelButton2.setEnabled(false);
      secondPanelButton2.setToolTipText(new StringDecoder(new long[]{6212748231276704406L, 4141077954602199729L,
                                                          -6624433533223068461L, -6366650215587564987L,
                                                          2442341991747051292L, 6828401218260752376L,
                                                          -7093326172381081289L}).toString());
      secondPanelButton2.setPreferredSize(new Dimension(32, 32));
      secondPanelButton2.setMaximumSize(new Dimension(32, 32));
 
      panel2.add(secondPanelButton2);

      secondPanelButton3 = new JButton(new ImageIcon(getClass().getResource(
         new StringDecoder(new long[]{-4554380670317697721L, -262611320611037649L, -1204860115554151412L,
                           7495826282135047677L, 1660851963928202100L, -5409656403775845367L,
                           2275023556635520833L}).toString())));
      secondPanelButton3.setEnabled(false);
      secondPanelButton3.setToolTipText(new StringDecoder(new long[]{-503070413726665037L, -2070881362636747061L,
                                                          -6629756536519745191L, -1760514002768327618L,
                                                          4509180172250586933L, -807990792658417582L,
                                                          -7566713328286413405L, -7012267537036985457L,
                                                          155771523017555136L}).toString());
      secondPanelButton3.setPreferredSize(new Dimension(32, 32));
      secondPanelButton3.setMaximumSize(new Dimension(32, 32));
 
      panel2.add(secondPanelButton3);

      // This spacer mirrors the one in the first row, keeping the same pattern of three buttons, a
      // gap, then one button.
      JButton emptyButton2 = new JButton("  ");
      emptyButton2.setEnabled(false);
      emptyButton2.setBorder(null);
      panel2.add(emptyButton2);

      // The fourth button of the second row is created enabled, and setPanelButtonsEnabled does
      // not touch it.
      secondPanelButton4 = new JButton(new ImageIcon(getClass().getResource(
         new StringDecoder(new long[]{-2519758221907324571L, -6143890448197874910L, -441447590151219022L,
                           5887673206581819296L, -5323606686188477215L, -6148182689374686251L}).toString())));
      secondPanelButton4.setToolTipText(new StringDecoder(new long[]{5206521125135003882L, -8394094107753837565L,
                                                          4960783558849959844L, -6162068251459476858L,
                                                          1465411343510021897L}).toString());
      secondPanelButton4.setPreferredSize(new Dimension(32, 32));
      secondPanelButton4.setMaximumSize(new Dimension(32, 32));
 
      panel2.add(secondPanelButton4);

      add(panel2);
   }

   /**
    * Gets the first panel first button.
    * @return The button instance.
    */
   public final JButton getFirstPanelButton1 () { return firstPanelButton1; } 

   /**
    * Gets the first panel second button.
    * @return The instance.
    */
   public final JButton getFirstPanelButton2 () { return firstPanelButton2; } 

   /**
    * Gets the first panel fourth button.
    * @return The instance.
    */
   public final JButton getFirstPanelButton4 () { return firstPanelButton4; } 

   /**
    * Gets the second panel fourth button.
    * @return The instance.
    */
   public final JButton getSecondPanelButton4 () { return secondPanelButton4; } 

   /**
    * Gets the first panel third button.
    * @return The instance.
    */
   public final JButton getFirstPanelButton3 () { return firstPanelButton3; } 

   /**
    * Gets the second panel second button.
    * @return The instance.
    */
   public final JButton getSecondPanelButton2 () { return secondPanelButton2; } 

   /**
    * Gets the second panel first button.
    * @return The instance.
    */
   public final JButton getSecondPanelButton1 () { return secondPanelButton1; } 

   /**
    * Gets the second panel third button.
    * @return The instance.
    */
   public final JButton getSecondPanelButton3 () { return secondPanelButton3; } 

   /**
    * Adds the listener to buttons of the toolbar.
    * @param listener The listener instance.
    */
   public final void addButtonListener (ActionListener listener)
   {
      // One listener receives clicks from all eight buttons and tells them apart by comparing the
      // event source with the public fields or getters. Calling this twice with the same listener
      // registers it twice on every button, so each click would then be delivered twice.
      firstPanelButton1.addActionListener(listener);
      firstPanelButton2.addActionListener(listener);
      firstPanelButton4.addActionListener(listener);
      secondPanelButton4.addActionListener(listener);
      firstPanelButton3.addActionListener(listener);
      secondPanelButton2.addActionListener(listener);
      secondPanelButton1.addActionListener(listener);
      secondPanelButton3.addActionListener(listener);
   }

   /**
    * Sets whether the first three buttons of the second panel are enabled.
    * @param on Parameter value.
    */
   public final void setPanelButtonsEnabled (boolean on)
   {
      // Only the three buttons the constructor disabled are toggled. For example, calling false
      // after an earlier true returns the row to its initial state, while the fourth buttons of
      // both rows keep whatever state they had.
      secondPanelButton2.setEnabled(on);
      secondPanelButton1.setEnabled(on);
      secondPanelButton3.setEnabled(on);
   }

}
