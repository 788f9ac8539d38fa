/*
 * Polls every track panel until none is painting and no wave block reports busy or needs a redraw,
 * then finishes the display once: envelopes are raised on every track, the playhead is moved to
 * the front of the track container, and the container is revalidated and repainted. While any of
 * these conditions holds, it repaints the container when redraws are pending and sleeps 100 ms
 * between passes. An interrupt ends it without the final step.
 */
package unnamed;

public final class BusyWaitRefresher implements Runnable {

    private WaveEditorDialog project;

    public BusyWaitRefresher(WaveEditorDialog project) {
        this.project = project;
    }

    public void run() {
        boolean busy = true;
        while (busy) {
            busy = false;
            // Scanning stops at the first track that makes the pass busy, so later tracks are only
            // checked on a later pass.
            for (int t = 0; t < UiDefaults.multitrackTrackCount && !busy; t++) {
                if (!busy && !project.trackPanels[t].painting) {
                    boolean abortBusy = false;
                    for (int b = 0; b < project.trackPanels[t].waves.size() && !abortBusy; b++) {
                        if (project.trackPanels[t].getWave(b).busy) {
                            abortBusy = true;
                        }
                    }
                    busy |= abortBusy;
                } else {
                    busy = true;
                }
                if (!busy) {
                    boolean hasRedraws = false;
                    for (int b = 0; b < project.trackPanels[t].waves.size() && !hasRedraws; b++) {
                        if (project.trackPanels[t].getWave(b).needsRedraw) {
                            hasRedraws = true;
                        }
                    }
                    busy |= hasRedraws;
                    // Pending redraws trigger a container repaint here, and the next pass checks
                    // again after the sleep.
                    if (busy) {
                        project.trackContainer.revalidate();
                        project.trackContainer.repaint();
                    }
                }
            }
            if (busy) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException exc) {
                    return;
                }
            } else {
                for (int t = 0; t < UiDefaults.multitrackTrackCount; t++) {
                    project.trackPanels[t].raiseEnvelopes();
                }
                project.trackContainer.moveToFront(project.playhead);
                project.trackContainer.revalidate();
                project.trackContainer.repaint();
            }
        }
    }
}
