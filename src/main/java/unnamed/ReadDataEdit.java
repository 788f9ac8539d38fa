/*
 * Undo record that hands writing and reading to its BeatSettings object, and both methods return
 * true. After a read it applies the settings to each of the UiDefaults.loopTrackCount tracks,
 * copies them into the shared WaveformPanel grid and the mixer status bar model, then rebuilds and
 * refreshes the editor.
 */
package unnamed;

final class ReadDataEdit
  implements UndoRecord
{

  private Editor owner;

  public BeatSettings data;

  public ReadDataEdit(Editor parent)
  {
    owner = parent;
    data =
      new BeatSettings();
  }

  @Override
  public final boolean writeTo(TempFile output)
  {
    data.writeTo(output);
    return true;
  }

  @Override
  public final boolean readFrom(TempFile input)
  {
    data.readFrom(input);
    for (int i = 0; i < UiDefaults.loopTrackCount; i++)
    {
      owner.getTrack(i).applyGrid(data);
      owner.getTrack(i).revalidate();
      owner.getTrack(i).repaint();
    }
    WaveformPanel.grid.copyFrom(data);
    TrackMixerDialog mixer = owner.mixer;
    mixer.trackList.statusBar.setModel(data);
    owner.rebuildTracks();
    owner.refreshView();
    owner.refreshLayout();
    return true;
  }

}
