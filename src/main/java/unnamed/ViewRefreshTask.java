package unnamed;

public final class ViewRefreshTask implements Runnable {
	private WaveEditor app;

	public ViewRefreshTask(WaveEditor app) {
		this.app = app;
	}

	public final void run() {
		/* give a busy track a moment before refreshing */

		if (app.wave != null && app.wave.busy)
			try {
				// One 100 ms pause; an interrupt ends it early and the refresh still runs.
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}

		app.refreshView();

		app.cursor.repaint();
	}
}
