package unnamed;

/**
 * Waits until the track is no longer busy, then brings the overlay to the front.
 */
public final class RedrawTask implements Runnable {
	private SequenceView view;

	public RedrawTask(final SequenceView v) {
		view = v;
	}

	public final void run() {
		if (view.track != null)
			while (view.track.busy) {
				try {
					Thread.sleep(100);
				} catch (final InterruptedException e) {
					break;
				}
			}
		view.layers.moveToFront(view.overlay);
		view.overlay.repaint();
	}
}
