/*
 * Swing component that holds a MIDI event, its track index and a point (x, y), and paints a red 10
 * by 8 oval centred on that point.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.sound.midi.MidiEvent;
import javax.swing.JComponent;

/**
 * Red dot marking a single MIDI event on the piano roll.
 */
public final class NoteMarker extends JComponent {
	public MidiEvent event;
	public int trackIndex;
	public int x, y;

	public NoteMarker(final PianoRollPanel p, final MidiEvent e, final int trackIndex) {
		super();
		setPreferredSize(new Dimension(10, 8));
		setMinimumSize(new Dimension(10, 8));
		event = e;
		this.trackIndex = trackIndex;
		x = 0;
		y = 0;
	}

	public final void paintComponent(final Graphics g) {
		g.setColor(Color.red);
		// Offsets of half the width and height centre the oval, e.g. x 20, y 10 fills from (15,
		// 6).
		g.fillOval(x-5, y-4, 10, 8);
	}
}
