/*
 * Undo record holding a single WaveMoveEdit: writing and reading are passed to it, and after a
 * successful read every track panel is revalidated and repainted so the restored waves show.
 */
package unnamed;

public final class ReverseUndo implements UndoRecord {
  public WaveMoveEdit undoList;
  private WaveEditorDialog editor;

  public ReverseUndo(WaveEditorDialog editor1) {
    editor = editor1;
    undoList = new WaveMoveEdit();
  }

  @Override
  public final boolean writeTo(TempFile u) {
    return undoList.writeTo(u);
  }

  @Override
  public final boolean readFrom(TempFile u) {
    if (undoList.readFrom(u) == false) {
      return false;
    }
    for (int i = 0; i < UiDefaults.multitrackTrackCount; i++) {
      editor.trackPanels[i].revalidate();
      editor.trackPanels[i].repaint();
    }

    return true;
  }
}
