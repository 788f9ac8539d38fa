package unnamed;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JSplitPane;

/** The main frame: the transport bar above the split pane that holds the current view,
 * the menu bar of that view, and what all views share. */
public final class SplitHost extends JFrame implements ActionListener
{
	JSplitPane splitPane;
	TransportDialog transport;
	MainMenuBar3 multitrackMenuBar;

	public SplitHost()
	{
		super("Orinj");
		setIconImage(new ImageIcon(getClass().getResource("/orange/gui/res/ApplicationIcon.jpg")).getImage());

		CurvePoint.frame = this;
		CurvePoint.label = System.getProperty("user.dir") + File.separator;
		CurvePoint.openDialogs = new Vector();
		CurvePoint.pending = new Vector();
		CurvePoint.flags = 0;
		CurvePoint.options = new UndoManager(CurvePoint.store.userHome + "OrinjUndo1.tmp",
			CurvePoint.store.userHome + "OrinjUndo2.tmp");

		transport = new TransportDialog();
		transport.updateControls();
		getContentPane().add(transport.getContentPane(), BorderLayout.NORTH);
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, null, null);
		splitPane.addComponentListener(new DividerResizeListener(this));
		getContentPane().add(splitPane, BorderLayout.CENTER);

		multitrackMenuBar = new MainMenuBar3();
		multitrackMenuBar.helpItem.addActionListener(this);
		multitrackMenuBar.aboutItem.addActionListener(this);
		multitrackMenuBar.exitItem.addActionListener(this);
		setJMenuBar(multitrackMenuBar);

		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e)
			{
				exit();
			}
		});
		setBounds(getGraphicsConfiguration().getBounds());
	}

	public final void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if (source == multitrackMenuBar.helpItem) {
			gartenex.Gartenex.displayHelp(getClass().getClassLoader(), false);
		} else if (source == multitrackMenuBar.aboutItem) {
			AboutDialog about = new AboutDialog();
			about.setModal(true);
			about.setLocationRelativeTo(this);
			about.setVisible(true);
		} else if (source == multitrackMenuBar.exitItem) {
			exit();
		}
	}

	/** Saves the preferences, deletes the undo files and ends the program. */
	final void exit()
	{
		CurvePoint.store.save();
		CurvePoint.options.deleteFiles();
		dispose();
		System.exit(0);
	}
}
