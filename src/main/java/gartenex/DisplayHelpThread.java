/*
 * Opens the JavaHelp viewer for the Master.hs help set found through the given class loader, then
 * restyles the viewer window. run builds a help broker, hands it to GartenexBase and reads it back
 * from there, and shows it once through a temporary menu item. It can start a HelpWatcher that
 * ends the process when the viewer closes, and finally sets the window icon and viewer background.
 * loader and exitOnClose must be set before run is called.
 */
package gartenex;

import java.awt.Color;
import java.awt.Window;
import java.net.URL;

import javax.help.CSH;
import javax.help.DefaultHelpBroker;
import javax.help.HelpSet;
import javax.help.JHelp;
import javax.help.WindowPresentation;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import unnamed.HelpWatcher;

public class DisplayHelpThread implements Runnable
{
  ClassLoader loader;
  boolean exitOnClose;

  public void run()
  {
    try
    {
      JMenuItem item = new JMenuItem();

      // Any exception from here down is caught below and reported with the same dialog. That
      // includes a missing resource, a failed cast or an out-of-range component index in the tree
      // walk.
      URL hsURL = loader.getResource("Master.hs");
      HelpSet hs = new HelpSet(null, hsURL);
      GartenexBase.setHelpBroker(hs.createHelpBroker());

      item.addActionListener(new CSH.DisplayHelpFromSource(GartenexBase.getHelpBroker()));

      // doClick fires the listener at once, so help is shown before the listener is removed and
      // before the window is looked up below.
      item.doClick();
      item.removeActionListener(item.getActionListeners()[0]);

      if (exitOnClose)
      {
        // HelpWatcher polls the broker once a second and calls System.exit(0) as soon as help is
        // no longer displayed.
        HelpWatcher hw = new HelpWatcher();
        hw.helpBroker = GartenexBase.getHelpBroker();
        Thread t = new Thread(hw);
        t.start();
      }

      WindowPresentation wp = ((DefaultHelpBroker) GartenexBase.getHelpBroker()).getWindowPresentation();
      Window helpWindow = wp.getHelpWindow();
      ImageIcon helpIcon = new ImageIcon(this.getClass().getResource("/gartenex/res/ApplicationIcon.jpg"));
      ((JFrame) helpWindow).setIconImage(helpIcon.getImage());

      // Walk the help window's component tree down to the content viewer to make its background white
      JComponent root = (JComponent) helpWindow.getComponent(0);
      JComponent rootChild = (JComponent) root.getComponent(1);
      JComponent rootChild0 = (JComponent) rootChild.getComponent(0);
      JHelp jHelp = (JHelp) rootChild0.getComponent(0);
      JComponent viewerChild = (JComponent) jHelp.getContentViewer().getComponent(0);
      JComponent viewerChild0 = (JComponent) viewerChild.getComponent(0);
      JComponent viewerChild00 = (JComponent) viewerChild0.getComponent(0);
      viewerChild00.setBackground(Color.white);

    }
    catch (Exception ex)
    {
      JOptionPane.showMessageDialog(null,
          "Cannot find help file", "Error", JOptionPane.ERROR_MESSAGE);
    }
  }
}
