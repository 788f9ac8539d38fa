package unnamed;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;

/** The main frame: the transport bar above the split pane that holds the current view,
 * the menu bar of that view, and what all views share. */
public final class SplitHost extends JFrame implements ActionListener
{
	JSplitPane splitPane;
	TransportDialog transport;
	MainMenuBar3 multitrackMenuBar;
	WavePanel wavePanel;
	/** The items that every menu bar shares, nine a bar: Directories, Buffers, Device Properties,
	 * Snap Options, Recording Delay, Light Look And Feel, Help, About, Exit. */
	private Vector sharedItems = new Vector();

	public SplitHost()
	{
		super("Orinj");
		setIconImage(new ImageIcon(getClass().getResource("/orange/gui/res/ApplicationIcon.jpg")).getImage());

		CurvePoint.frame = this;
		CurvePoint.label = System.getProperty("user.dir") + File.separator;
		CurvePoint.openDialogs = new Vector();
		CurvePoint.pending = new Vector();
		CurvePoint.flags = 0;
		CurvePoint.options = new UndoManager(new File(CurvePoint.store.userHome, "OrinjUndo1.tmp").getPath(),
			new File(CurvePoint.store.userHome, "OrinjUndo2.tmp").getPath());

		transport = new TransportDialog();
		transport.updateControls();
		getContentPane().add(transport.getContentPane(), BorderLayout.NORTH);
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, null, null);
		splitPane.addComponentListener(new DividerResizeListener(this));
		getContentPane().add(splitPane, BorderLayout.CENTER);

		BeatSettings.tertiaryStore = new MainWindow();
		wavePanel = new WavePanel(transport);
		splitPane.setTopComponent(wavePanel.content);
		multitrackMenuBar = wavePanel.menu;
		addSharedItems(multitrackMenuBar.directoriesItem, multitrackMenuBar.buffersItem,
			multitrackMenuBar.devicePropertiesItem, multitrackMenuBar.snapOptionsItem,
			multitrackMenuBar.recordingDelayItem, multitrackMenuBar.lightLookAndFeelItem,
			multitrackMenuBar.helpItem, multitrackMenuBar.aboutItem, multitrackMenuBar.exitItem);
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

	/** Listens to the items of a menu bar that all views share. */
	final void addSharedItems(JMenuItem directories, JMenuItem buffers, JMenuItem deviceProperties,
		JMenuItem snapOptions, JMenuItem recordingDelay, PersistentCheckBoxMenuItem lightLook,
		JMenuItem help, JMenuItem about, JMenuItem exit)
	{
		JMenuItem[] items = {directories, buffers, deviceProperties, snapOptions, recordingDelay, lightLook, help, about, exit};
		for (int i = 0; i < items.length; i++) {
			items[i].addActionListener(this);
			sharedItems.add(items[i]);
		}
		lightLook.setSelected(CurvePoint.store.autoSave);
	}

	public final void actionPerformed(ActionEvent e)
	{
		int index = sharedItems.indexOf(e.getSource());
		switch (index % 9) {
		case 0:
			showDialog(new TempDirDialog(CurvePoint.store));
			break;
		case 1:
			showDialog(new BufferPreferencesDialog(new PlaybackControl[] {wavePanel.engine}, CurvePoint.store));
			break;
		case 2:
			if (AudioEngine2.getOutputMixerCount() == 0 || AudioEngine2.getInputMixerCount() == 0) {
				JOptionPane.showMessageDialog(this, "The sampled audio system may not be available", "Error", JOptionPane.ERROR_MESSAGE);
			} else {
				showDialog(new DevicePropertiesDialog(AudioEngine2.getOutputMixers(), AudioEngine2.getInputMixers()));
			}
			break;
		case 3:
			showDialog(new SnapOptionsDialog(CurvePoint.store.flags));
			break;
		case 4:
			showDialog(new RecordingDelayDialog(CurvePoint.store));
			break;
		case 5:
			CurvePoint.store.autoSave = ((PersistentCheckBoxMenuItem) e.getSource()).isSelected();
			for (int i = 5; i < sharedItems.size(); i += 9) {
				((PersistentCheckBoxMenuItem) sharedItems.get(i)).setSelected(CurvePoint.store.autoSave);
			}
			CurvePoint.store.save();
			break;
		case 6:
			gartenex.Gartenex.displayHelp(getClass().getClassLoader(), false);
			break;
		case 7:
			showDialog(new AboutDialog());
			break;
		case 8:
			exit();
			break;
		}
	}

	/** Shows a preferences dialog over the frame and saves what it changed. */
	private void showDialog(JDialog dialog)
	{
		dialog.setModal(true);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		CurvePoint.store.save();
	}

	/** Saves the preferences, deletes the undo files and ends the program. */
	final void exit()
	{
		if (!wavePanel.askToSave())
			return;
		CurvePoint.store.save();
		CurvePoint.options.deleteFiles();
		dispose();
		System.exit(0);
	}
}
