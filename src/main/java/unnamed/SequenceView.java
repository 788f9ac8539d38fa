/*
 * Holds a layered pane inside a scroll pane without scroll bars, next to a bevelled corner panel,
 * with the value bar added first and at most one track view after it. save and load write and read
 * an optional track followed by the value bar state. removeTrack detaches the track from the pane
 * and from the player's recording session.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.sound.midi.Sequence;
import javax.swing.BorderFactory;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public final class SequenceView extends JPanel {
	private JScrollPane scrollPane;
	public JLayeredPane layers;
	public TrackView track;
	/**
	 * Added to the layered pane before any track, so it is component 0, which TimelineLayout3 lays
	 * out as the value bar while it treats later components as track views.
	 */
	public ValueBar overlay = new ValueBar(true);
	private Thread renderThread;

	/**
	 * Each call starts a new RedrawTask thread, which waits while the track is busy and then
	 * raises and repaints the value bar.
	 */
	public final void startRepaintThread( ) {
		renderThread = new Thread(new RedrawTask(this));
		renderThread.start();
	}

	public SequenceView(final MouseListener sel, final Sequence seq) {
		layers = new JLayeredPane();
		layers.setLayout(new TimelineLayout3(this, seq));
		layers.addMouseListener(sel);
		layers.add(overlay);
		scrollPane = new JScrollPane(layers, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		scrollPane.getComponent(0).setBackground(new Color(0, 0, 0));
		final JPanel cornerComponent = new JPanel();
		cornerComponent.setBorder(BorderFactory.createRaisedBevelBorder());
		setLayout(new SequenceViewLayout(this));
		add(scrollPane);
		add(cornerComponent);
		track = null;
	}

	public final boolean save(final ObjectOutputStream out) {
		try {
			if (track == null) {
				out.writeBoolean(false);
			}
			else {
				out.writeBoolean(true);
				if (!track.writeState(out, null)) return false;
			}

			if (!overlay.writeState(out)) return false;
		} catch (final IOException e) {
			return false;
		}
		return true;
	}

	public final boolean load(final ObjectInputStream in, final MidiAudioPlayer p, final Preferences2 prefs, final MouseListener sel) {
		try {
			if (in.readBoolean()) {
				track = new TrackView((byte) 0b11);
				if (!track.readState(in, null, prefs, -1.0F, -1, true, (byte) 0b11)) return false;
				track.addMouseListener(sel);
				layers.add(track);
				p.recordingSession.addWaveform(track.audioFile);
			}

			if (!overlay.readState(in)) return false;
		} catch (final IOException e) {
			return false;
		}
		return true;
	}

	public final boolean removeTrack(final MidiAudioPlayer p) {
		if (track != null) {
			layers.remove(track);
			p.recordingSession.removeWaveform(track.audioFile);
			// The track field is cleared only if closing its files succeeds.
			if (!track.closeFiles())
				return false;
		}
		track = null;
		layers.revalidate();
		layers.repaint();
		return true;
	}
}
