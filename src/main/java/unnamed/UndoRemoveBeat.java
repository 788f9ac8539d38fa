/*
 * Undo record for a removed beat: writeTo serializes the whole LoopPanel, with its current
 * position copied into savedPosition, then drops the reference, and readFrom builds a new
 * LoopPanel from the file and adds it back, highlighted, as the last beat.
 */
package unnamed;

final class UndoRemoveBeat implements UndoRecord
{
	private LoopPanel beat;
	private WaveformPanel panel;

	public UndoRemoveBeat (WaveformPanel panel, LoopPanel beat)
	{
		this.panel = panel;
		this.beat = beat;
	}

    @Override
    public final boolean writeTo(TempFile file)
    {

        beat.savedPosition = beat.position;
        beat.writeTo(file);

        beat = null;

        return true;
    }

    @Override
    public final boolean readFrom(TempFile file)
    {
        beat = new LoopPanel();
        beat.readFrom(file);

		if (panel.audioFile != null)
			beat.loadFile(panel.audioFile);
		// The rebuilt marker is a fresh object, so the panel's mouse listeners and the audio
		// waveform have to be attached again.
		beat.addMouseListener(panel);
		beat.addMouseMotionListener(panel);

		if (panel.audioFile != null)
			panel.audioTrack.addWaveform(beat.audioFile);

		beat.setHighlighted(true);

		for (int i = 0; i < panel.beats.size(); i++)
			((LoopPanel)(panel.beats.get(i))).setHighlighted(false);

        panel.beats.add(beat);
        panel.add(beat);

        CurvePoint.loopSaved = false;

    	panel.revalidate();
    	panel.repaint();

        return true;
    }
}
