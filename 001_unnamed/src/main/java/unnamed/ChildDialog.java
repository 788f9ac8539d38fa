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
		openDialogs = CurvePoint.openDialogs;
		addWindowListener(this);
	}

	public final BasicTrack getTrack() {
		return owner;
	}

	public void windowDeactivated(WindowEvent e) {}

	public void windowActivated(WindowEvent e) {}

	public void windowIconified(WindowEvent e) {}

	public void windowDeiconified(WindowEvent e) {}

	public void windowClosed(WindowEvent e) {
		openDialogs.remove(this);
		owner.setOwner((Refreshable) null);
	}

	public void windowClosing(WindowEvent e) {}

	public void windowOpened(WindowEvent e) {}

}
