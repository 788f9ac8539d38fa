/*
 * Undo record that stores a track index and an item index and, on readFrom, removes that item's
 * strip and updates the engine.
 */
package unnamed;

import java.io.IOException;

final class RemoveItemAction implements UndoRecord
{
	private int trackIndex;
	private int itemIndex;
	private Project project;

	public RemoveItemAction(Project project, int trackIndex, int itemIndex)
	{
		this.project = project;
		this.trackIndex = trackIndex;
		this.itemIndex = itemIndex;
	}

	@Override
	public final boolean writeTo(TempFile u)
	{
		try
		{
			u.writeInt(trackIndex);
			u.writeInt(itemIndex);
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
			itemIndex = u.readInt();
		}
		catch(IOException e)
		{
			return false;
		}
		// The view is fetched first because removeStrip takes the view object rather than its
		// index; the engine is then given both indices and the display is redrawn.
		StripDialog s = project.stripDialogFor(trackIndex);
        TrackView w = s.stripAt(itemIndex);
		project.stripDialogFor(trackIndex).removeStrip(w);
		project.engine.setTrackParam(trackIndex,itemIndex);
		project.refreshDisplay();
		return true;
	}
}
