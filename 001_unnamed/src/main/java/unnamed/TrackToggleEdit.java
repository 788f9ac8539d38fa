package unnamed;

import java.io.IOException;

/** Undo of a loop track's Mute or Solo: toggles it back (as MuteTrackAction and SoloTrackAction do in the Multitrack view). */
final class TrackToggleEdit implements UndoRecord
{
	private Editor owner;
	private int trackIndex;
	private boolean solo;

	public TrackToggleEdit(Editor owner, int trackIndex, boolean solo)
	{
		this.owner = owner;
		this.trackIndex = trackIndex;
		this.solo = solo;
	}

	@Override
	public final boolean writeTo(TempFile u)
	{
		try
		{
			u.writeInt(trackIndex);
			u.writeBoolean(solo);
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
			solo = u.readBoolean();
		}
		catch(IOException e)
		{
			return false;
		}
		if (solo)
			owner.soloTrack(trackIndex);
		else
			owner.muteTrack(trackIndex);
		return true;
	}
}
