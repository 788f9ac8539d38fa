/*
 * Base dialog for editing one effect, plus the factory that opens the right editor for it. open
 * picks a subclass by the effect's kind and links the effect to the dialog through setOwner. It
 * then refreshes the dialog, adds it to the shared CurvePoint.openDialogs list and shows it
 * centred on the main frame. Each dialog listens to its own window events, and only windowClosed
 * acts: it drops the dialog from that list and unlinks the effect.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class ChildDialog extends JDialog implements WindowListener {

	private BasicTrack owner;
	private Vector openDialogs;

	public ChildDialog(JFrame parent, BasicTrack owner) {
		super(parent);
		this.owner = owner;
		// Refers to the shared list itself, so the removal in windowClosed changes
		// CurvePoint.openDialogs.
		openDialogs = CurvePoint.openDialogs;
		addWindowListener(this);
	}

	/**
	 * Opens the dialog of the effect's kind; undo refreshes it and closing it forgets it.
	 * @param presetFile preset to select (can be null), loaded now when loadPreset is true
	 * @param tracks track names for the side-chained compressor's control track
	 * @param handle undo handle of the view
	 */
	public static ChildDialog open(BasicTrack effect, String presetFile, EffectList list, EffectComboBox combo,
			String[] tracks, boolean loadPreset, String handle) {
		ChildDialog dialog;
		// Kinds 0 to 14 each select one dialog class, and the cast expects the effect to be that
		// class; any other kind returns null with nothing registered or shown.
		switch (effect.getKind()) {
		case 0: dialog = new DelayDialog((DelayEffect) effect, presetFile, list, combo, loadPreset, handle); break;
		case 1: dialog = new ChorusDialog((Chorus) effect, presetFile, list, combo, loadPreset, handle); break;
		case 2: dialog = new BassChorusDialog((BassChorusEffect) effect, presetFile, list, combo, loadPreset, handle); break;
		case 3: dialog = new EchoDialog((EchoEffect) effect, presetFile, list, combo, loadPreset, handle); break;
		case 4: dialog = new ReverbDialog2((MetaEvent) effect, presetFile, list, combo, loadPreset, handle); break;
		case 5: dialog = new ReverbDialog((ReverbEffect) effect, presetFile, list, combo, loadPreset, handle); break;
		case 6: dialog = new EqualizerFrame((EqualizerModel) effect, presetFile, list, combo, loadPreset, handle); break;
		case 7: dialog = new EqualizerDialog((ParametricEqualizer) effect, presetFile, list, combo, loadPreset, handle); break;
		case 8: dialog = new NotchFilterDialog((NotchFilter) effect, presetFile, list, combo, loadPreset, handle); break;
		case 9: dialog = new CompressorDialog((SimpleCompressor) effect, presetFile, list, combo, loadPreset, handle); break;
		case 10: dialog = new CompressorFrame((Compressor) effect, presetFile, list, combo, loadPreset, handle); break;
		case 11: dialog = new LimiterDialog((Limiter) effect, presetFile, list, combo, loadPreset, handle); break;
		case 12: dialog = new NoiseGateDialog((NoiseGate) effect, presetFile, list, combo, loadPreset, handle); break;
		case 13: dialog = new BouncingEchoDialog((BouncingEchoEffect) effect, presetFile, list, combo, loadPreset, handle); break;
		// Only this kind receives the track names.
		case 14: dialog = new CompressorFrame2((SideChainCompressor) effect, presetFile, list, combo, tracks, loadPreset, handle); break;
		default: return null;
		}
		// Both casts need every dialog class above to implement Refreshable.
		effect.setOwner((Refreshable) dialog);
		((Refreshable) dialog).update(); // a new effect with no preset to load shows its own settings
		CurvePoint.openDialogs.add(dialog);
		dialog.setLocationRelativeTo(CurvePoint.frame);
		dialog.setVisible(true);
		return dialog;
	}

	public final BasicTrack getTrack() {
		return owner;
	}

	public void windowDeactivated(WindowEvent e) {}

	public void windowActivated(WindowEvent e) {}

	public void windowIconified(WindowEvent e) {}

	public void windowDeiconified(WindowEvent e) {}

	/**
	 * Swing calls this after dispose, not on a mere hide; the null owner stops the effect from
	 * refreshing a dialog that is gone.
	 */
	public void windowClosed(WindowEvent e) {
		openDialogs.remove(this);
		owner.setOwner((Refreshable) null);
	}

	public void windowClosing(WindowEvent e) {}

	public void windowOpened(WindowEvent e) {}

}
