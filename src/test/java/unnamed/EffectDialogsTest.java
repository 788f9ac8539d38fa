/*
 * Drives effect dialogs end to end on the Swing event thread. Effects are made by kind with
 * BeatSettings.createWindow and shown with ChildDialog.open. Their fields, reached by reflection,
 * are edited, undone, saved and loaded as presets, deleted, and given out-of-range values. Shared
 * state lives in CurvePoint statics set once in globals(). Test code runs on its own thread and
 * hands UI work to edt(); a control that opens a modal dialog is posted with invokeLater instead,
 * and modal() polls for that dialog so the test thread is not held by the modal loop.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** Effect dialogs through the opener, run under Xvfb. */
public class EffectDialogsTest {

	static final String[] TRACKS = { "1. Track", "2. Track" };
	/**
	 * Path of the presets folder, ending in a separator so a file name can be appended directly.
	 */
	static String presets;

	@BeforeClass
	public static void globals() throws Exception {
		// A fresh temporary directory keeps the preset and undo files of each run apart.
		File dir = Files.createTempDirectory("fxdlg").toFile();
		// The separator is appended because paths below are built by string concatenation onto
		// dataDirectory.
		CurvePoint.dataDirectory = dir.getPath() + File.separator;
		presets = CurvePoint.dataDirectory + "presets" + File.separator;
		new File(presets).mkdirs();
		CurvePoint.undoManager = new UndoManager(new File(dir, "u1").getPath(), new File(dir, "u2").getPath());
		// The first test checks that opening adds a dialog to this list and disposing removes it.
		CurvePoint.openDialogs = new Vector();
		// View 0 is the view family() passes to undo().
		CurvePoint.currentView = 0;
	}

	/** Runs c on the event thread; a deadlocked event thread ends this test JVM with its threads' stacks, not the build. */
	static <T> T edt(Callable<T> c) throws Exception {
		AtomicReference<T> r = new AtomicReference<>();
		AtomicReference<Throwable> x = new AtomicReference<>();
		CountDownLatch done = new CountDownLatch(1);
		// The latch is counted down even when the callable throws, so a failure does not wait out
		// the timeout; the throwable is kept to rethrow on this thread.
		SwingUtilities.invokeLater(() -> { try { r.set(c.call()); } catch (Throwable e) { x.set(e); } done.countDown(); });
		if (!done.await(120, TimeUnit.SECONDS)) {
			Thread.getAllStackTraces().forEach((t, st) -> { System.err.println(t); for (StackTraceElement e : st) System.err.println("\tat " + e); });
			Runtime.getRuntime().halt(1);
		}
		// Errors, assertion failures included, are rethrown unchanged so JUnit reports them as
		// failures.
		if (x.get() instanceof Error) throw (Error) x.get();
		if (x.get() != null) throw (Exception) x.get();
		return r.get();
	}

	static ChildDialog open(BasicTrack fx) throws Exception {
		return edt(() -> ChildDialog.open(fx, null, null, null, TRACKS, false, null));
	}

	/** A dialog's field by path: "a.b", "a[0]". */
	static Object get(Object o, String path) throws Exception {
		// Each dotted part names a field of the object the previous part returned; for
		// "bandGainFields[0]" the name is bandGainFields and the text between '[' and the last
		// character, 0, is the array index.
		for (String part : path.split("\\.")) {
			int i = part.indexOf('[');
			String name = i < 0 ? part : part.substring(0, i);
			Field f = null;
			// Walks up the superclass chain because getDeclaredField does not see fields declared
			// in a superclass.
			for (Class c = o.getClass(); f == null; c = c.getSuperclass())
				try { f = c.getDeclaredField(name); } catch (NoSuchFieldException e) { }
			f.setAccessible(true);
			o = f.get(o);
			if (i >= 0) o = Array.get(o, Integer.parseInt(part.substring(i + 1, part.length() - 1)));
		}
		return o;
	}

	/** Waits for a modal dialog holding a component of class c (shown by a control run with invokeLater). */
	static <T extends Component> T modal(Class<T> c) throws Exception {
		// 200 tries at 50 ms give the dialog about ten seconds to appear.
		for (int t = 0; t < 200; t++) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog) {
					T found = find((Container) w, c);
					if (found != null) return found;
				}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + c.getSimpleName());
	}

	/**
	 * Depth-first in component order, so with several matches the earliest in the tree is
	 * returned.
	 */
	static <T extends Component> T find(Container p, Class<T> c) {
		for (Component k : p.getComponents()) {
			if (c.isInstance(k)) return c.cast(k);
			if (k instanceof Container) { T f = find((Container) k, c); if (f != null) return f; }
		}
		return null;
	}

	static float num(JTextField f) throws Exception {
		return edt(() -> Float.parseFloat(f.getText()));
	}

	@Test
	public void openerGivesEachKindItsDialog() throws Exception {
		String[] names = { "DelayDialog", "ChorusDialog", "BassChorusDialog", "EchoDialog", "ReverbDialog2", "ReverbDialog",
				"EqualizerFrame", "EqualizerDialog", "NotchFilterDialog", "CompressorDialog", "CompressorFrame",
				"LimiterDialog", "NoiseGateDialog", "BouncingEchoDialog", "CompressorFrame2" };
		for (byte k = 0; k < 15; k++) {
			BasicTrack fx = (BasicTrack) BeatSettings.createWindow(k, true);
			ChildDialog d = open(fx);
			assertEquals(names[k], d.getClass().getSimpleName());
			assertTrue(d.isShowing());
			assertSame(d, fx.owner);
			assertTrue(CurvePoint.openDialogs.contains(d));
			edt(() -> { d.dispose(); return null; });
			// An empty task returns only after the events queued before it, such as those posted
			// by dispose, have run.
			edt(() -> null);
			assertFalse(CurvePoint.openDialogs.contains(d));
			assertNull(fx.owner);
		}
	}

	/**
	 * Enter a value in a field, undo it, save it as a preset, load it in a new dialog, delete the preset,
	 * and enter an out-of-range value.
	 */
	void family(byte kind, String field, String good, Function<BasicTrack, Float> param, String bad, String message)
			throws Exception {
		BasicTrack fx = (BasicTrack) BeatSettings.createWindow(kind, true);
		float old = param.apply(fx);
		ChildDialog d = open(fx);
		JTextField f = (JTextField) get(d, field);
		// postActionEvent fires the field's action listeners as Enter would, so the value goes
		// through the dialog's commit path.
		Callable<Void> enter = () -> { f.setText(good); f.postActionEvent(); return null; };
		edt(enter);
		assertEquals(Float.parseFloat(good), param.apply(fx), 1e-3f);
		// undo returns true when it undid something; the model and the field must then both show
		// the old value.
		assertTrue(CurvePoint.undoManager.undo(CurvePoint.currentView, null));
		assertEquals(old, param.apply(fx), 1e-3f);
		assertEquals(old, num(f), 1e-3f);

		edt(enter);
		// Posted rather than run with edt(): the click opens a modal chooser, and edt() would not
		// return until the chooser closed.
		SwingUtilities.invokeLater(find(d.getContentPane(), PresetPanel.class).saveButton::doClick);
		JFileChooser chooser = modal(JFileChooser.class);
		edt(() -> { chooser.setSelectedFile(new File(presets + "p" + kind)); chooser.approveSelection(); return null; });
		edt(() -> null);
		// For kind 7 the chosen name p7 is saved as p7.kp7, the extension carrying the kind.
		File file = new File(presets + "p" + kind + ".kp" + kind);
		assertTrue(file.exists());
		edt(() -> { d.dispose(); return null; });

		// A second effect in its own dialog shows that the preset was read back from disk.
		BasicTrack fx2 = (BasicTrack) BeatSettings.createWindow(kind, true);
		ChildDialog d2 = open(fx2);
		PresetPanel p = find(d2.getContentPane(), PresetPanel.class);
		JComboBox combo = p.presetCombo;
		assertEquals(file.getName(), edt(() -> combo.getItemAt(combo.getItemCount() - 1)));
		// Selecting the item loads the preset into the effect and into the dialog's field.
		edt(() -> { combo.setSelectedItem(file.getName()); return null; });
		assertEquals(Float.parseFloat(good), param.apply(fx2), 1e-3f);
		assertEquals(Float.parseFloat(good), num((JTextField) get(d2, field)), 1e-3f);

		SwingUtilities.invokeLater(p.deleteButton::doClick);
		JOptionPane confirm = modal(JOptionPane.class);
		assertTrue(confirm.getMessage().toString().startsWith("This preset will no longer be available"));
		// Setting the option pane's value to the "Yes" choice answers and closes it.
		edt(() -> { confirm.setValue("Yes"); return null; });
		edt(() -> null);
		assertFalse(file.exists());
		assertEquals("None", edt(() -> combo.getSelectedItem()));

		JTextField f2 = (JTextField) get(d2, field);
		// Calling focusLost directly runs the field's check without real keyboard focus; it is
		// posted because the error it raises is modal.
		SwingUtilities.invokeLater(() -> {
			f2.setText(bad);
			for (FocusListener l : f2.getFocusListeners()) l.focusLost(new FocusEvent(f2, FocusEvent.FOCUS_LOST));
		});
		JOptionPane error = modal(JOptionPane.class);
		assertEquals(message, error.getMessage());
		edt(() -> { error.setValue(JOptionPane.OK_OPTION); return null; });
		edt(() -> null);
		// The rejected value changes neither the effect nor the field, which keep the preset's
		// value.
		assertEquals(Float.parseFloat(good), param.apply(fx2), 1e-3f);
		assertEquals(Float.parseFloat(good), num(f2), 1e-3f);
		edt(() -> { d2.dispose(); return null; });
	}

	@Test
	public void delayFamily() throws Exception {
		// Delay is stored in seconds and edited in milliseconds, hence times 1000; 5000 ms is
		// above the 1000 ms limit.
		family((byte) 0, "leftChannel.delayField", "250", fx -> ((DelayEffect) fx).delayLeft * 1000, "5000",
				"Please enter a number between 0 and 1000");
	}

	@Test
	public void chorusFamily() throws Exception {
		// Kind 2 is the bass chorus; a cutoff of 200 is below the 300 lower bound.
		family((byte) 2, "bassPanel.highPassField", "1200", fx -> ((BassChorusEffect) fx).cutoffFrequency, "200",
				"Please enter a number between 300 and 2100");
	}

	@Test
	public void reverbFamily() throws Exception {
		// Predelay is also kept in seconds; 500 ms is past the 100 ms ceiling.
		family((byte) 4, "predelayField", "20", fx -> ((MetaEvent) fx).predelay * 1000, "500",
				"Please enter a number between 1 and 100");
	}

	@Test
	public void equalizerFamily() throws Exception {
		// First band of the parametric equalizer, kind 7; a gain of 30 exceeds 20.
		family((byte) 7, "bandGainFields[0]", "6", fx -> ((ParametricEqualizer) fx).getGain(0), "30",
				"Please enter a number between -20 and 20");
	}

	/** Side-chained compressor: its attack check takes the 0..20 ms of its slider. */
	@Test
	public void dynamicsFamily() throws Exception {
		family((byte) 14, "attackField", "12.5", fx -> ((SideChainCompressor) fx).attack, "50",
				"Please enter a number between 0 and 20");
	}
}
