package unnamed;

import javax.swing.JLayeredPane;

public final class WaveformPane extends JLayeredPane {
	private Bootstrap app;

	public WaveformPane(Bootstrap app) {
		super();

		this.app = app;

		setLayout(new WaveformLayout(this));
		addMouseListener(app);

		add(app.positionBar);
	}

	public final void repaint() {
		super.repaint();
		if (app.host != null)
			app.host.refresh();
	}
}
