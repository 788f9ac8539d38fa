/*
 * Undo record storing a track index and an effect index as two ints in that order. A successful
 * read disposes open dialogs, removes that effect from the project track, and refreshes the
 * mixer's view of that track at that index. The package-level constructor ignores its byte
 * argument and delegates to the private one.
 */
package unnamed;

import java.io.IOException;

final class RemoveEventEdit
  implements UndoRecord
{
  private RemoveEventEdit(Editor parent)
  {
    owner = parent;
  }

  private Editor owner;

  int trackIndex;

  int eventIndex;

  @Override
  public final boolean writeTo(TempFile output)
  {
    try
    {
      output.writeInt(trackIndex);
      output.writeInt(eventIndex);
    } catch (IOException e)
    {
      return false;
    }
    return true;
  }

  @Override
  public final boolean readFrom(TempFile input)
  {
    try
    {
      trackIndex = input.readInt();
      eventIndex = input.readInt();
    } catch (IOException e)
    {
      return false;
    }
    CurvePoint.disposeDialogs();
    Track2 host =
      owner.project.getTrack(trackIndex);
    host.effects.remove(eventIndex);
    TrackMixerDialog mixer = owner.mixer;
    mixer.trackControls.trackViews[trackIndex].setEffects(
      owner.project.getTrack(trackIndex).effects,
      eventIndex);

    return true;
  }

  RemoveEventEdit(Editor parent, byte unused)
  {
    this(parent);
  }

}
