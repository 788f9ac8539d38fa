/*
 * Layered waveform view, laid out by WaveformLayout, with the app as mouse listener.
 */
package unnamed;

import javax.swing.JLayeredPane;

public final class WaveformPane extends JLayeredPane {
	private WaveEditor app;

	public WaveformPane(WaveEditor app) {
		super();

		this.app = app;

		setLayout(new WaveformLayout(this));
		addMouseListener(app);

		// Added first, so the cursor is component 0, which WaveformLayout positions.
		add(app.cursor);
	}

	public final void repaint() {
		super.repaint();
		if (app.host != null)
			app.host.refresh();
	}
}
