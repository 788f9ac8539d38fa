package unnamed;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * A button showing the given icon that carries a timeline position; the timeline argument is not
 * stored.
 */
public final class TimelineButton extends JButton {
    public double position = 0.0D;

    public TimelineButton(LoopTimeline timeline, ImageIcon icon) {
        super(icon);
    }

    /**
     * Negative values are ignored, keeping the previous position.
     */
    public final void setPosition(double position) {
        if(position < 0.0D) {
            return;
        }
        this.position = position;
    }
}
