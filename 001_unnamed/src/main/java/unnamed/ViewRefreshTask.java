package unnamed;

public final class ViewRefreshTask implements Runnable {
	private Bootstrap app;

	public ViewRefreshTask(Bootstrap app) {
		this.app = app;
	}

	public final void run() {
		/* give a busy track a moment before refreshing */

		if (app.selectedTrack != null && app.selectedTrack.busy)
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}

		app.refreshView();

		app.positionBar.repaint();
	}
}
