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
  public final boolean writeTo(DataStream output)
  {
    return true;
  }

  @Override
  public final boolean readFrom(DataStream input)
  {
    owner.editor.noteGrid.player.removeTracks(indices);
    owner.editor.noteGrid.startRendering();
    owner.editor.controlStrip.refresh();
    owner.trackNameView.setNames(
      owner.editor.noteGrid.player.trackNames);
    return true;
  }

}
