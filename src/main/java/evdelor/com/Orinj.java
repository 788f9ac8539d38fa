/*
 * Starts the program in a fixed order. It detects a Mac-style runtime and sets the shared
 * FlagHolder.enabled flag, then loads preferences into static holders that later code reads. Next
 * it shows an image-only splash frame and installs one of two JTattoo look-and-feels chosen by
 * ColorPalette.lightMode. Finally it builds and shows the SplitHost main window and disposes the
 * splash. The flags must be set before the look-and-feel and window code runs, because both branch
 * on them.
 */
package evdelor.com;

import com.jtattoo.plaf.aluminium.AluminiumLookAndFeel;
import com.jtattoo.plaf.hifi.HiFiLookAndFeel;

import java.awt.Rectangle;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import unnamed.ColorPalette;
import unnamed.CurvePoint;
import unnamed.FlagHolder;
import unnamed.Preferences2;
import unnamed.SplitHost;
import unnamed.StringDecoder;

/** Launches the main program.
 */
@SuppressWarnings("SpellCheckingInspection")
public class Orinj {
    /** Startup
     */
    public static void main(String[] ass) {
        String
            osName = System.getProperty("os.name");

        String
            osNameLower =
                osName.toLowerCase();

        // Either the mrj.version property being present or "mac" anywhere in the lowercased OS
        // name selects this branch, so "Mac OS X" and "macOS" both match.
        if (
            System.getProperty("mrj.version") != null
            || osNameLower.indexOf("mac") >= 0
        ) {
            System.setProperty(
                "apple.laf.useScreenMenuBar",
                "true"
            );

            System.setProperty(
                "com.apple.mrj.application.apple.menu.about.name",
                "Orinj"
            );

            // Only this branch sets the flag. It later skips decorated default frames and the
            // white label text in PercentLabel.
            FlagHolder.enabled = true;
        }

        Preferences2
            p = new Preferences2();
        CurvePoint.store = p;
        // The preference's autoSave field is copied as it stands into lightMode. This value then
        // picks between the Aluminium and HiFi look-and-feels.
        ColorPalette.lightMode = p.autoSave;

        ColorPalette.initBackground();

        // Install splash:
        final JFrame splashScreen =
            new JFrame();

        splashScreen.setUndecorated(true);
        // A frame with no size yet is centered on its top-left corner, so its location becomes the
        // screen center before the nudge below.
        splashScreen.setLocationRelativeTo(null);
        splashScreen.setIconImage(
            new ImageIcon(
                Orinj.class.getResource(
                    "/orange/gui/res/ApplicationIcon.jpg"
                )
            )
            .getImage()
        );

        splashScreen.setTitle("Orinj");

        final JButton jb = new JButton(
            new ImageIcon(
                Orinj.class.getResource(
                    "/orange/gui/res/Splash.jpg"
                )
            )
        );
        // Without a border the button shows just the splash image, with no button frame around it.
        jb.setBorder(null);
        splashScreen.getContentPane().add(jb);
        // The splash is made visible before the look-and-feel and main window are set up, so it
        // stays on screen during that slower work.
        splashScreen.setVisible(true);

        { // Nudge
            Rectangle
                bounds = splashScreen.getBounds();

            // Shifts the frame up and left, clamped at zero. On a 1920x1080 screen the center
            // (960,540) becomes (719,359). pack() then resizes it to the image while keeping that
            // location.
            bounds.x =
                Math.max(0, bounds.x - 241);
            bounds.y =
                Math.max(0, bounds.y - 181);

            splashScreen.setBounds(bounds);
            splashScreen.repaint();
            splashScreen.pack();
        }


        // Frames get look-and-feel window decorations only off the Mac path, where the screen menu
        // bar setting is not in use.
        if (!FlagHolder.enabled) {
            ColorPalette.initBackground();
            JFrame.setDefaultLookAndFeelDecorated(true);
        }

        try {
            // Two theme properties are gathered here and handed to the chosen look-and-feel's
            // setCurrentTheme before it is installed.
            Properties p2 = new Properties();
            p2.put(
                new StringDecoder(new long[] {-3533821465524955277L, 7885987587556336743L, 5305535367579849128L}).toString(),
                new StringDecoder(new long[] {-2827971205942599476L, -8843556049562782416L}).toString()
            );
            p2.put(
                new StringDecoder(new long[] {-169506619667963438L, 7305994824285930538L, -5618536148457462237L}).toString(),
                new StringDecoder(new long[] {2299547795479220149L, 380962674637615025L, 3478592150619847782L, -5848308581292707697L}).toString()
            );
            if (ColorPalette.lightMode) {
                AluminiumLookAndFeel.setCurrentTheme(p2);
                UIManager.setLookAndFeel(
                    new StringDecoder(new long[] {-7824433804945314478L, 7012062668420479705L, -1543258487154623465L, -5713628127794390307L, -9122058584957609704L, -1551152925265624436L, -6115470342051050460L}).toString()
                );
            } else {
                HiFiLookAndFeel.setCurrentTheme(p2);
                UIManager.setLookAndFeel(
                    new StringDecoder(new long[] {609622829243405340L, 743507391629044133L, 3144871622854603357L, 3662434074933187959L, -2404557866615297699L, 6561358088292007223L}).toString()
                );
            }
        } catch (UnsupportedLookAndFeelException | IllegalAccessException | ClassNotFoundException | InstantiationException ulafe) {
            // A failure only shows an error dialog. Startup then continues with whatever
            // look-and-feel is already active.
            JOptionPane.showMessageDialog(null, new StringDecoder(new long[] {6279119784211100623L, -3356692341229064824L, -7692197659739256540L, -8647647221510063574L, 724971384769352943L, -7040320196998021061L, 5937027076700668057L}).toString(), new StringDecoder(new long[] {-6758597831307065115L, -8148560464910459846L}).toString(), JOptionPane.ERROR_MESSAGE);
        }

        CurvePoint.cls = Orinj.class;

        SplitHost h = new SplitHost();
        h.setVisible(true);
        // The splash is disposed only after the main window has been made visible, so there is no
        // moment with no window on screen.
        splashScreen.dispose();
    }
}
