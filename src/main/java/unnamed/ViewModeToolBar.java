/*
 * Builds a toolbar of four 32-pixel view-selection buttons arranged as two columns of two, and
 * lets a caller attach one listener to all of them or disable all of them at once.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public final class ViewModeToolBar extends JToolBar
{
   /** The multitrack button. */
   public JButton multiTrackButton;

   /** The single track button. */
   public JButton singleTrackButton;

   /** The loop builder button. */
   public JButton loopBuilderButton;     

   /** The MIDI roll button. */
   public JButton midiRollButton;        

   /**
    * Constructs the toolbar.
    */
   public ViewModeToolBar ()
   { 
      // The outer box runs horizontally, so panel1 and panel2 become side-by-side columns in the
      // order they are added at the end of the constructor.
      setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

      multiTrackButton = new JButton(new ImageIcon(getClass().getResource(
         "/orange/gui/res/viewMultitrackButton.gif")));
      // Capping the maximum size at 32 by 32 keeps the inner vertical box from stretching the
      // button; each of the four buttons gets the same pair of calls.
      multiTrackButton.setPreferredSize(new Dimension(32, 32));
      multiTrackButton.setMaximumSize(new Dimension(32, 32));
      multiTrackButton.setToolTipText ("Click to select multi- track view");

      singleTrackButton = new JButton(new ImageIcon(getClass().getResource(
         "/orange/gui/res/viewSingletrackButton.gif")));
      singleTrackButton.setPreferredSize(new Dimension(32, 32));
      singleTrackButton.setMaximumSize(new Dimension(32, 32));
      singleTrackButton.setToolTipText ("Click to select single wave view");

      // Each inner panel stacks its two buttons vertically. The multitrack button sits above the
      // single-track one, and the loop builder button above the MIDI roll one.
      JPanel panel1 = new JPanel ();
      panel1.setLayout(new BoxLayout(panel1, BoxLayout.Y_AXIS));
      panel1.add(multiTrackButton);
      panel1.add(singleTrackButton);

      loopBuilderButton = new JButton(new ImageIcon(getClass().getResource(
         "/orange/gui/res/viewLoopbuilderButton.gif")));
      loopBuilderButton.setPreferredSize(new Dimension(32, 32));
      loopBuilderButton.setMaximumSize(new Dimension(32, 32));
      loopBuilderButton.setToolTipText ("Click to select loop building view");

      midiRollButton = new JButton(new ImageIcon(getClass().getResource(
         "/orange/gui/res/viewMidirollButton.gif")));
      midiRollButton.setPreferredSize(new Dimension(32, 32));
      midiRollButton.setMaximumSize(new Dimension(32, 32));
      midiRollButton.setToolTipText ("Click to select MIDI roll view");

      JPanel panel2 = new JPanel ();
      panel2.setLayout(new BoxLayout(panel2, BoxLayout.Y_AXIS));
      panel2.add(loopBuilderButton);
      panel2.add(midiRollButton);

      add(panel1);
      add(panel2);
   }

   /**
    * Add the given listener to the buttons of the toolbar.
    * @param listener The listener object.
    */
   public final void addButtonListener (ActionListener listener)
   {
      // The single listener must compare the event source with the public button fields to know
      // which view was chosen. Registering the same listener twice would deliver each click twice.
      multiTrackButton.addActionListener(listener);
      singleTrackButton.addActionListener(listener);
      loopBuilderButton.addActionListener(listener);
      midiRollButton.addActionListener(listener);
   }

   /**
    * Disables the toolbar buttons.
    */
   public final void disableButtons ()
   {
      // All four buttons are disabled together, and no method of this class enables them again, so
      // a caller that wants them back must call setEnabled on the public fields.
      multiTrackButton.setEnabled(false);
      singleTrackButton.setEnabled(false);
      loopBuilderButton.setEnabled(false);
      midiRollButton.setEnabled(false);
   }
}
