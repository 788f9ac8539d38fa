/*
 * Starts the help viewer as a standalone program. main first adjusts platform settings: it takes
 * the macOS path when mrj.version is set or os.name contains "mac", and otherwise initialises
 * Palette and switches frames to look-and-feel decorations. It then sets the JTattoo Aluminium
 * theme and installs a look and feel by class name, both using strings built by StringDecoder, and
 * finally calls displayHelp. The order matters because Swing components take the look and feel
 * that is current when they are created, so it must be installed before the help window exists.
 */
package gartenex;

import com.jtattoo.plaf.aluminium.AluminiumLookAndFeel;

import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import unnamed.StringDecoder;
import unnamed.Palette;

public class Gartenex
{


  /**
   * @param args user supplied arguments
   */
  public static void main(String[] args)
  {
    boolean onMac = false;
    String osName = System.getProperty("os.name");

    String mrjVersion = System.getProperty("mrj.version");
    if ((mrjVersion != null) || (osName.toLowerCase().indexOf("mac") >= 0))
    {
      // override the OSX menu handling
      System.setProperty("apple.laf.useScreenMenuBar", "true");
      // set the application name shown in the OSX menu
      System.setProperty("com.apple.mrj.application.apple.menu.about.name", "Orinj help");
      onMac = true;
    }

    // Default decorations apply only to frames created after this call, which includes the help
    // window opened below.
    if (!onMac)
    {
      Palette.init();
      JFrame.setDefaultLookAndFeelDecorated(true);
    }

    Properties props = new Properties();
    // Each key and value is built at runtime by StringDecoder from its long array, and the
    // properties reach setCurrentTheme before the look and feel is installed.
    props.put(new StringDecoder(new long[]{-3533821465524955277L, 7885987587556336743L, 5305535367579849128L}).toString(), new StringDecoder(new long[]{-2827971205942599476L, -8843556049562782416L}).toString());
    props.put(new StringDecoder(new long[]{-169506619667963438L, 7305994824285930538L, -5618536148457462237L}).toString(), new StringDecoder(new long[]{2299547795479220149L, 380962674637615025L, 3478592150619847782L, -5848308581292707697L}).toString());

    try
    {
      AluminiumLookAndFeel.setCurrentTheme(props);
      UIManager.setLookAndFeel(new StringDecoder(new long[]{-7824433804945314478L, 7012062668420479705L, -1543258487154623465L, -5713628127794390307L, -9122058584957609704L, -1551152925265624436L, -6115470342051050460L}).toString());
    }
    catch (UnsupportedLookAndFeelException e)
    {
      // All four failure cases show the same error dialog and then fall through, so help still
      // opens under whatever look and feel is current.
      JOptionPane.showMessageDialog(null, new StringDecoder(new long[]{6279119784211100623L, -3356692341229064824L, -7692197659739256540L, -8647647221510063574L, 724971384769352943L, -7040320196998021061L, 5937027076700668057L}).toString(), new StringDecoder(new long[]{-6758597831307065115L, -8148560464910459846L}).toString(), JOptionPane.ERROR_MESSAGE);
    }
    catch (IllegalAccessException e)
    {
      JOptionPane.showMessageDialog(null, new StringDecoder(new long[]{6279119784211100623L, -3356692341229064824L, -7692197659739256540L, -8647647221510063574L, 724971384769352943L, -7040320196998021061L, 5937027076700668057L}).toString(), new StringDecoder(new long[]{-6758597831307065115L, -8148560464910459846L}).toString(), JOptionPane.ERROR_MESSAGE);
    }
    catch (ClassNotFoundException e)
    {
      JOptionPane.showMessageDialog(null, new StringDecoder(new long[]{6279119784211100623L, -3356692341229064824L, -7692197659739256540L, -8647647221510063574L, 724971384769352943L, -7040320196998021061L, 5937027076700668057L}).toString(), new StringDecoder(new long[]{-6758597831307065115L, -8148560464910459846L}).toString(), JOptionPane.ERROR_MESSAGE);
    }
    catch (InstantiationException e)
    {
      JOptionPane.showMessageDialog(null, new StringDecoder(new long[]{6279119784211100623L, -3356692341229064824L, -7692197659739256540L, -8647647221510063574L, 724971384769352943L, -7040320196998021061L, 5937027076700668057L}).toString(), new StringDecoder(new long[]{-6758597831307065115L, -8148560464910459846L}).toString(), JOptionPane.ERROR_MESSAGE);
    }

    // Passing true makes displayHelp run the help code on the main thread and start a watcher that
    // exits the process once the help window closes.
    displayHelp(ClassLoader.getSystemClassLoader(), true);
  }


  /**
   * When exitOnClose is false, the help code runs on a new thread and the caller returns at once.
   * When it is true, the code runs synchronously on the caller's thread.
   */
  public static void displayHelp(ClassLoader loader, boolean exitOnClose)
  {
    DisplayHelpThread dht = new DisplayHelpThread();
    dht.loader = loader;
    dht.exitOnClose = exitOnClose;

    if (!exitOnClose)
    {
      Thread t = new Thread(dht);
      t.start();
    }
    else
    {
      dht.run();
    }
  }


}
