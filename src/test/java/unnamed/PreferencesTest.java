/*
 * Drives the Preferences menu items of the one program that MultitrackTest starts. Each test opens
 * a dialog from its menu item, fills it on the event thread and checks the result in
 * CurvePoint.store, in a fresh Preferences2 read back from disk, or in AudioEngine2. All tests
 * share that running program and the static menu, so the buffers, snap flag, recording delay and
 * look they change stay changed for later tests. Only the directory change is undone.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.MultitrackTest.*;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Preferences menu and the view items that SplitHost handles for every view. */
public class PreferencesTest {

	/**
	 * Menu bar of the host's wave panel, set once before any test and used by every test.
	 */
	static MainMenuBar3 menu;

	@BeforeClass
	public static void startProgram() throws Exception {
		MultitrackTest.start();
		// host comes from MultitrackTest through the static import and is only set after start().
		menu = host.wavePanel.menu;
	}

	/** Clicks the dialog's button of that text. */
	static void press(java.awt.Container p, String text) throws Exception {
		// Depth-first walk of the component tree, so a button nested inside panels is found; every
		// button with that text is clicked, not just the first, each click on the event thread.
		for (java.awt.Component c : p.getComponents()) {
			if (c instanceof JButton && text.equals(((JButton) c).getText()))
				edt(() -> { ((JButton) c).doClick(); return null; });
			else if (c instanceof java.awt.Container)
				press((java.awt.Container) c, text);
		}
	}

	@Test
	public void directoriesRefuseAMissingDirectoryAndUndo() throws Exception {
		// Kept to show that neither refused entry changed the store and that the undo brings this
		// value back.
		String home = CurvePoint.store.userHome;
		click(menu.directoriesItem);
		TempDirDialog d = window(TempDirDialog.class);
		// A path under the test directory that was never created, so OK must refuse it with the
		// missing-directory message.
		edt(() -> { d.tempDirField.setText(new File(dir, "none").getPath()); return null; });
		click(d.okButton);
		assertEquals("The directory does not exist. Please enter a valid directory", answer(-1));
		// An empty field gets its own, shorter message rather than the missing-directory one.
		edt(() -> { d.tempDirField.setText(""); return null; });
		click(d.okButton);
		assertEquals("Please enter a valid directory", answer(-1));
		assertEquals(home, CurvePoint.store.userHome);
		File other = new File(dir, "temp");
		other.mkdir();
		edt(() -> { d.tempDirField.setText(other.getPath()); d.okButton.doClick(); return null; });
		settle();
		assertEquals(other.getPath(), CurvePoint.store.userHome);
		// A fresh Preferences2 reads the saved file, so this shows the new directory reached disk
		// and not only the shared store.
		assertEquals(other.getPath(), new Preferences2().userHome);
		// An undo for the current view restores the old home directory, which shows that accepting
		// the dialog stored an undo entry.
		assertTrue(CurvePoint.undoManager.undo(CurvePoint.currentView, null));
		assertEquals(home, CurvePoint.store.userHome);
	}

	@Test
	public void buffersReachTheEngine() throws Exception {
		click(menu.buffersItem);
		BufferPreferencesDialog d = window(BufferPreferencesDialog.class);
		edt(() -> {
			d.bufferCountSpinner.setValue(8);
			d.playSizeCombo.setSelectedIndex(5);
			d.recordSizeCombo.setSelectedIndex(5);
			d.okButton.doClick();
			return null;
		});
		assertEquals(8, CurvePoint.store.channelCount);
		// Combo index 5 gives a size of 49152.
		assertEquals(49152, CurvePoint.store.bufferSize);
		// The engine's buffer array follows both values: 8 buffers, each 49152 long.
		assertEquals(8, AudioEngine2.buffers.length);
		assertEquals(49152, AudioEngine2.buffers[0].length);
	}

	@Test
	public void devicePropertiesListTheStandInDevice() throws Exception {
		click(menu.devicePropertiesItem);
		DevicePropertiesDialog d = window(DevicePropertiesDialog.class);
		JComboBox outputs = EffectDialogsTest.find(d, JComboBox.class);
		// The first output entry must be the name of the engine's first output mixer.
		assertEquals(AudioEngine2.getOutputMixer(0).getName(), outputs.getItemAt(0));
		assertTrue(String.valueOf(outputs.getItemAt(0)).toLowerCase().contains("stand"));
		edt(() -> { d.dispose(); return null; });
	}

	@Test
	public void snapOptionsRecordingDelayAndLookSurviveARestart() throws Exception {
		// Read first, so the restart check holds whatever the starting values are; the light-look
		// item is expected to flip store.autoSave.
		boolean snap = CurvePoint.store.flags.snapToGrid, look = CurvePoint.store.autoSave;
		click(menu.snapOptionsItem);
		SnapOptionsDialog s = window(SnapOptionsDialog.class);
		edt(() -> { EffectDialogsTest.find(s, JCheckBox.class).doClick(); return null; });
		press(s, "OK");
		click(menu.recordingDelayItem);
		RecordingDelayDialog r = window(RecordingDelayDialog.class);
		edt(() -> { r.delayCombo.setSelectedItem("15"); r.okButton.doClick(); return null; });
		edt(() -> { menu.lightLookAndFeelItem.doClick(); return null; });
		settle();
		// Constructing Preferences2 loads the saved preferences file as a new start of the program
		// would.
		Preferences2 restarted = new Preferences2();
		assertEquals(!snap, restarted.flags.snapToGrid);
		// The delay of 15 chosen in the combo is expected back as recentIndex 15.
		assertEquals(15, restarted.recentIndex);
		assertEquals(!look, restarted.autoSave);
	}

	@Test
	public void countdownShowsTheFullDelayFirstAndCancelStopsIt() throws Exception {
		CountdownDialog c = edt(() -> new CountdownDialog(2));
		// Shown later, off this thread, so the test can go on to wait for the window to appear.
		SwingUtilities.invokeLater(() -> c.setVisible(true));
		window(CountdownDialog.class);
		// Half a second is still inside the first of the 2 seconds, so the label must still show
		// the full delay.
		Thread.sleep(500);
		assertEquals("2 seconds", c.countdownLabel.getText());
		press(c, "Cancel");
		assertFalse(c.proceed);
	}

	@Test
	public void onlyTheViewsInTheBuildCanBeChosen() throws Exception {
		assertTrue(menu.singleWaveViewItem.isVisible()); // the Single wave view is in the build
		// In this build the multitrack button in the status panel is disabled and the current view
		// is 0.
		assertFalse(host.transport.statusPanel.multiTrackButton.isEnabled());
		assertEquals(0, CurvePoint.currentView);
	}
}
