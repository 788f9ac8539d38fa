/*
 * Layered track container laid out by TrackLayout with the dialog as mouse listener; each
 * no-argument repaint also updates the player when one exists.
 */
package unnamed;

import javax.swing.JLayeredPane;

public final class TimelinePane extends JLayeredPane {

    private WaveEditorDialog project;

    public TimelinePane(WaveEditorDialog project, WaveEditorDialog owner) {
        super();
        this.project = project;
        setLayout(new TrackLayout(project, owner));
        addMouseListener(project);
    }

    public void repaint() {
        super.repaint();
        if (project.player != null) project.player.update();
    }
}
