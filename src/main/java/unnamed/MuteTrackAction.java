/*
 * Undo record that stores one track index; readFrom reads it back from the temp file and asks the
 * mute/solo target to mute that track, returning false on an I/O error.
 */
package unnamed;

import java.io.IOException;

final class MuteTrackAction implements UndoRecord
{
	private int trackIndex;
	private MuteSoloTarget project;

	public MuteTrackAction(MuteSoloTarget project, int trackIndex)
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

		project.muteTrack(trackIndex);
		return true;
	}
}
