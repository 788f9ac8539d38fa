/*
 * Undo record whose data is the public indices array, so writeTo writes nothing. readFrom removes
 * those tracks from the note grid's player, restarts grid rendering and control strip loading, and
 * refreshes the track name view; indices must be set first.
 */
package unnamed;

public final class SelectionEdit
  implements UndoRecord
{

  private MediaPanel owner;

  public int[] indices;

  public SelectionEdit(MediaPanel parent)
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
    owner.editor.noteGrid.player.removeTracks(indices);
    owner.editor.noteGrid.startRendering();
    owner.editor.controlStrip.startLoading();
    owner.trackNameView.setTracks(
      owner.editor.noteGrid.player.trackNames);
    return true;
  }

}
