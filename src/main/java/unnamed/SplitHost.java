package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** The main frame: the transport bar above the split pane that holds the current view,
 * the menu bar of that view, and what all views share. */
public final class SplitHost extends JFrame implements ActionListener, ChangeListener, PropertyChangeListener
{
	JSplitPane splitPane;
	TransportDialog transport;
	WavePanel wavePanel;
	MainWindow mainWindow;
	MediaPanel mediaPanel;
	Editor editor;
	/** The sample browser in the bottom of the split pane. */
	SampleBrowserPanel browser;
	/** The views' controllers, menu bars and contents by view number (0 Multitrack, 1 Single wave, 2 Loop building, 3 MIDI roll); null for a view not built. */
	private Object[] views = new Object[4];
	private JMenuBar[] bars = new JMenuBar[4];
	private Component[] contents = new Component[4];
	private int currentView;
	private JButton[] viewButtons;
	/** The View items of every bar (shown for the views in the build): the item, the view it shows and
	 * the view whose bar holds it. */
	private Vector viewItems = new Vector();
	/**
	 * addView keeps these in step with viewItems. Entry i of viewTargets and viewOwners belongs to
	 * item i, so one index from indexOf serves all three.
	 */
	private Vector viewTargets = new Vector();
	private Vector viewOwners = new Vector();
	/** The items that every menu bar shares, nine a bar: Directories, Buffers, Device Properties,
	 * Snap Options, Recording Delay, Light Look And Feel, Help, About, Exit. */
	private Vector sharedItems = new Vector();

	public SplitHost()
	{
		super("Orinj");
		setIconImage(new ImageIcon(getClass().getResource("/orange/gui/res/ApplicationIcon.jpg")).getImage());

		// Dialogs elsewhere take CurvePoint.frame as their parent, so it is set before anything
		// else is built.
		CurvePoint.frame = this;
		CurvePoint.dataDirectory = System.getProperty("user.dir") + File.separator;
		CurvePoint.openDialogs = new Vector();
		CurvePoint.pending = new Vector();
		CurvePoint.currentView = 0;
		CurvePoint.undoManager = new UndoManager(new File(CurvePoint.store.userHome, "OrinjUndo1.tmp").getPath(),
			new File(CurvePoint.store.userHome, "OrinjUndo2.tmp").getPath());

		transport = new TransportDialog();
		transport.updateControls();
		getContentPane().add(transport.getContentPane(), BorderLayout.NORTH);
		// Both sides start empty: switchView(0) fills the top and the sample browser fills the
		// bottom.
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, null, null);
		splitPane.addComponentListener(new DividerResizeListener(this));
		getContentPane().add(splitPane, BorderLayout.CENTER);
		CurvePoint.cpuUsagePanel = new CpuUsagePanel(); // the status bar: the MIDI player's load while it plays
		getContentPane().add(CurvePoint.cpuUsagePanel, BorderLayout.SOUTH);

		mainWindow = new MainWindow(transport);
		BeatSettings.singleWaveView = mainWindow;
		wavePanel = new WavePanel(transport);
		MainMenuBar3 menu = wavePanel.menu;
		addSharedItems(menu.directoriesItem, menu.buffersItem, menu.devicePropertiesItem, menu.snapOptionsItem,
			menu.recordingDelayItem, menu.lightLookAndFeelItem, menu.helpItem, menu.aboutItem, menu.exitItem);
		// Each items array is indexed by the view an item shows, with null at the view's own
		// place. Views join in the order 0, 1, 3, 2.
		addView(0, wavePanel, menu, wavePanel.content,
			new JMenuItem[] {null, menu.singleWaveViewItem, menu.loopBuildingViewItem, menu.midiRollViewItem});
		ResultHandler wave = mainWindow.menu;
		addSharedItems(wave.directoriesItem, wave.buffersItem, wave.devicePropertiesItem, wave.snapOptionsItem,
			wave.recordingDelayItem, wave.lightLookItem, wave.helpItem, wave.aboutItem, wave.exitItem);
		addView(1, mainWindow, wave, mainWindow.content,
			new JMenuItem[] {wave.multitrackViewItem, null, wave.loopBuildingViewItem, wave.midiRollViewItem});
		mediaPanel = new MediaPanel(transport);
		MainMenuBar2 midi = mediaPanel.menu;
		addSharedItems(midi.directoriesItem, midi.buffersItem, midi.devicePropertiesItem, midi.snapOptionsItem,
			midi.recordingDelayItem, midi.lightLookAndFeelItem, midi.helpItem, midi.aboutItem, midi.exitItem);
		addView(3, mediaPanel, midi, mediaPanel.content,
			new JMenuItem[] {midi.multitrackViewItem, midi.singleWaveViewItem, midi.loopBuildingViewItem, null});
		editor = new Editor(transport);
		MainMenuBar loop = editor.menu;
		addSharedItems(loop.directoriesItem, loop.buffersItem, loop.devicePropertiesItem, loop.snapOptionsItem,
			loop.recordingDelayItem, loop.lightLookAndFeelItem, loop.helpItem, loop.aboutItem, loop.exitItem);
		addView(2, editor, loop, editor.content,
			new JMenuItem[] {loop.multitrackViewItem, loop.singleWaveViewItem, null, loop.midiRollViewItem});
		browser = new SampleBrowserPanel();
		splitPane.setBottomComponent(browser);
		browser.addTreeMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e)
			{
				File file = browser.getSampleTree().getSelectedFile();
				if (e.getClickCount() == 2 && file != null && file.isFile())
					editor.insertWave(file);
			}
		});

		// the transport bar works on the current view
		ViewModeToolBar modes = transport.statusPanel;
		// Indexed by view number, since actionPerformed passes a button's index straight to
		// switchView.
		viewButtons = new JButton[] {modes.multiTrackButton, modes.singleTrackButton, modes.loopBuilderButton, modes.midiRollButton};
		modes.addButtonListener(this);
		transport.buttonPanel.addButtonListener(this);
		// Held buttons are followed through their models' change events, which stateChanged passes
		// on to the current view.
		transport.buttonPanel.rewindButton.getModel().addChangeListener(this);
		transport.buttonPanel.fastForwardButton.getModel().addChangeListener(this);
		transport.transportPanel.addButtonListener(this);
		transport.levelPanel.addButtonListener(this);
		// Called only after viewButtons is set, since setViewButtons reads it.
		switchView(0);

		// Closing goes through exit(), which may refuse when an askToSave returns false.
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

	/** Joins a view: its controller, menu bar, content and the View items of its bar, by the view they show. */
	final void addView(int view, Object controller, JMenuBar bar, Component content, JMenuItem[] items)
	{
		views[view] = controller;
		bars[view] = bar;
		contents[view] = content;
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null) {
				viewItems.add(items[i]);
				viewTargets.add(Integer.valueOf(i));
				viewOwners.add(Integer.valueOf(view));
				items[i].addActionListener(this);
				items[i].addPropertyChangeListener("enabled", this);
			}
		}
		// Every call reshows all items, so an item whose view is not yet built stays hidden until
		// that view joins.
		for (int i = 0; i < viewItems.size(); i++) {
			JMenuItem item = (JMenuItem) viewItems.get(i);
			item.setVisible(views[((Integer) viewTargets.get(i)).intValue()] != null);
		}
	}

	/** Shows a view: its menu bar and content; CurvePoint.currentView is its number. */
	final void switchView(int view)
	{
		currentView = view;
		CurvePoint.currentView = (byte) view;
		setJMenuBar(bars[view]);
		// The divider keeps its position across the swap of the top component.
		int divider = splitPane.getDividerLocation();
		splitPane.setTopComponent(contents[view]);
		splitPane.setDividerLocation(divider);
		if (views[view] == wavePanel)
			wavePanel.setIdleState();
		if (views[view] == editor)
			editor.setIdleState();
		if (views[view] == mainWindow)
			mainWindow.setIdleState();
		if (views[view] == mediaPanel)
			mediaPanel.setIdleState();
		setViewButtons();
		validate();
		repaint();
	}

	/** The buttons of the other views are enabled while the current view's View items are (not while playing). */
	private void setViewButtons()
	{
		boolean idle = false;
		for (int i = 0; i < viewItems.size(); i++) {
			// The bar counts as idle when any of the current bar's View items that points at a
			// built view is enabled.
			if (((Integer) viewOwners.get(i)).intValue() == currentView)
				idle |= ((JMenuItem) viewItems.get(i)).isEnabled() && views[((Integer) viewTargets.get(i)).intValue()] != null;
		}
		// The current view's own button is always disabled.
		for (int i = 0; i < viewButtons.length; i++)
			viewButtons[i].setEnabled(idle && i != currentView && views[i] != null);
	}

	/** A view's controller enabled or disabled its View items (by its transport state): so are the view buttons. */
	public final void propertyChange(PropertyChangeEvent e)
	{
		// Enabled changes can fire while views are still joining, before viewButtons exists.
		if (viewButtons != null)
			setViewButtons();
	}

	/** The rewind and fast forward buttons act while held: the current view handles them. */
	public final void stateChanged(ChangeEvent e)
	{
		// A controller that is not a ChangeListener ignores the held buttons.
		if (views[currentView] instanceof ChangeListener)
			((ChangeListener) views[currentView]).stateChanged(e);
	}

	/** Listens to the items of a menu bar that all views share. */
	final void addSharedItems(JMenuItem directories, JMenuItem buffers, JMenuItem deviceProperties,
		JMenuItem snapOptions, JMenuItem recordingDelay, PersistentCheckBoxMenuItem lightLook,
		JMenuItem help, JMenuItem about, JMenuItem exit)
	{
		// This order fixes each item's index modulo nine, which actionPerformed switches on. Both
		// must change together.
		JMenuItem[] items = {directories, buffers, deviceProperties, snapOptions, recordingDelay, lightLook, help, about, exit};
		for (int i = 0; i < items.length; i++) {
			items[i].addActionListener(this);
			sharedItems.add(items[i]);
		}
		// The check box starts from CurvePoint.store.autoSave, which case 5 below writes.
		lightLook.setSelected(CurvePoint.store.autoSave);
	}

	public final void actionPerformed(ActionEvent e)
	{
		int index = sharedItems.indexOf(e.getSource());
		// View items are checked first, then view buttons. Any other non-shared source goes to the
		// current view's controller, which must be an ActionListener.
		int item = viewItems.indexOf(e.getSource());
		if (item >= 0) {
			switchView(((Integer) viewTargets.get(item)).intValue());
			return;
		}
		for (int i = 0; i < viewButtons.length; i++) {
			if (e.getSource() == viewButtons[i]) {
				switchView(i);
				return;
			}
		}
		if (index < 0) {
			((ActionListener) views[currentView]).actionPerformed(e);
			return;
		}
		// Each bar adds nine items, so index 14 (second bar) gives 14 % 9 = 5, the same action as
		// index 5.
		switch (index % 9) {
		case 0:
			showDialog(new TempDirDialog(CurvePoint.store));
			break;
		case 1:
			// The buffer settings reach the playback of all four views at once.
			showDialog(new BufferPreferencesDialog(new PlaybackControl[] {wavePanel.engine, mainWindow.engine, mediaPanel.player, editor.project}, CurvePoint.store));
			break;
		case 2:
			// The device dialog needs at least one output mixer and one input mixer.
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
			// Keeps the check box of every bar in step: items 5, 14, 23 and 32 when all four bars
			// are joined.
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
		// The dialog is modal, so setVisible returns only after it closes, and save sees its
		// changes.
		dialog.setModal(true);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		CurvePoint.store.save();
	}

	/** Saves the preferences, deletes the undo files and ends the program. */
	final void exit()
	{
		// The first askToSave that returns false stops the exit, and the views after it are not
		// asked.
		if (!wavePanel.askToSave() || !mediaPanel.askToSave() || !editor.askToSave())
			return;
		CurvePoint.store.save();
		// The undo files are deleted only after every asked view agreed to close.
		CurvePoint.undoManager.deleteFiles();
		dispose();
		System.exit(0);
	}
}
