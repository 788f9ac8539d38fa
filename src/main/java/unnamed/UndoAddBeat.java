/*
 * Undo record for an added beat: only the beat's index goes into the temp file, and readFrom reads
 * it back and reverses the add by detaching that beat's waveform and dropping it from the panel
 * and its beats list.
 */
package unnamed;

import java.io.IOException;

final class UndoAddBeat implements UndoRecord
{
	private int beatIndex;
	private WaveformPanel panel;

	public UndoAddBeat (WaveformPanel panel, int beatIndex)
	{
		this.panel = panel;
		this.beatIndex = beatIndex;
	}

    @Override
    public final boolean writeTo(TempFile file)
    {
        try
        {
            file.writeInt(beatIndex);

            return true;
        }
        catch (IOException e)
        {
            return false;
        }
    }

    @Override
    public final boolean readFrom(TempFile file)
    {
        try
        {
            beatIndex = file.readInt();
        }
        catch (IOException e)
        {
            return false;
        }

        LoopPanel beat = (LoopPanel)(panel.beats.get(beatIndex));
        panel.audioTrack.removeWaveform(beat.audioFile);
		panel.beats.remove(beat);
		panel.remove(beat);

		for (int i = 0; i < panel.beats.size(); i++)
			((LoopPanel)(panel.beats.get(i))).setHighlighted(false);

		// Moves the highlight to the previous beat, or to the first when index 0 was removed; e.g.
		// removing index 3 highlights index 2, and an empty list gets no highlight.
		int next = Math.max(beatIndex - 1, 0);

		if (next < panel.beats.size())
			((LoopPanel)(panel.beats.get(next))).setHighlighted(true);

        CurvePoint.loopSaved = false;
        panel.revalidate();
        panel.repaint();

        return true;
    }
}
