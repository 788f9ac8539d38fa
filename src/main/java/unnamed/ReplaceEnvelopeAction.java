/*
 * Undo record that writes only an index; the two envelopes stay in memory fields and never pass
 * through the temp file. readFrom closes the CurvePoint dialogs and removes the effect at that
 * index from track 0. It then refreshes the strip dialog and puts oldEnvelope on the editor's red
 * envelope and newEnvelope on its green one.
 */
package unnamed;

import java.io.IOException;

final class ReplaceEnvelopeAction implements UndoRecord
{
	int index;
	CurveData oldEnvelope;
	CurveData newEnvelope;
	private MainWindow project;

	private ReplaceEnvelopeAction(MainWindow project)
	{
		this.project = project;
	}

	@Override
	public final boolean writeTo(TempFile u)
	{
		try
		{
			u.writeInt(index);
		}
		catch(IOException e)
		{
			return false;
		}
		return true;
	}

	@Override
	public final boolean readFrom(TempFile u)
	{
		try
		{
			index = u.readInt();
		}
		catch(IOException e)
		{
			return false;
		}
		CurvePoint.disposeDialogs();
		project.engine.getTrack(0).effects.remove(index);
		Track2 track = project.engine.getTrack(0);
		project.stripDialog.strip.setEffects(track.effects,
			index);
		project.waveEditor.redEnvelope
			.points = oldEnvelope;
		project.waveEditor.greenEnvelope
			.points = newEnvelope;
		return true;
	}

	ReplaceEnvelopeAction(MainWindow project, byte ignored)
	{
		this(project);
	}
}
