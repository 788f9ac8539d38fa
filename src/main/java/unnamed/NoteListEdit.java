/*
 * Undo record whose note data lives in public parallel arrays, not the temp file, so writeTo
 * writes nothing. readFrom inserts each note through the editor and then refreshes the track
 * names.
 */
package unnamed;

public final class NoteListEdit
  implements UndoRecord
{

  private MediaPanel owner;

  public String[] names;

  public int[] starts;

  public int[] ends;

  public int[] velocities;

  public int[] channels;

  public NoteListEdit(MediaPanel parent)
  {
    owner = parent;
  }

  @Override
  public final boolean writeTo(TempFile output)
  {
    return true;
  }

  @Override
  public final boolean readFrom(TempFile input)
  {
    // All five arrays must be set and at least as long as names; the first failed insert returns
    // false, keeping earlier notes and skipping the name refresh.
    for (int i = 0; i < names.length; i++)
    {
      if (!owner.editor.insertNotes(names[i], starts[i], ends[i], velocities[i],
                                    channels[i]))
        return false;
    }
    owner.trackNameView.setTracks(
      owner.editor.noteGrid.player.trackNames);
    return true;
  }

}
