/*
 * Undo record that stores one track index; readFrom reads it back and asks the main window to
 * select that track, returning false on an I/O error.
 */
package unnamed;

import java.io.IOException;

final class SelectTrackAction implements UndoRecord
{
	private int trackIndex;
	private MainWindow project;

	public SelectTrackAction(MainWindow project, int trackIndex)
	{
		this.project = project;
		this.trackIndex = trackIndex;
	}

	@Override
	public final boolean writeTo(TempFile u)
	{
		try
		{
			u.writeInt(trackIndex);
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
			trackIndex = u.readInt();
		}
		catch(IOException e)
		{
			return false;
		}

		project.selectTrack(trackIndex);
		return true;
	}
}
