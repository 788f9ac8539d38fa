/*
 * Undo record for one Track3 effect at a track row and effect column. writeTo stores row, column,
 * the effect's kind byte and then the effect's own data; readFrom reads them in the same order,
 * uses the kind byte to choose the class to create, lets that object read its own data, and then
 * inserts it into the project track and refreshes the mixer's view of that row.
 */
package unnamed;

import java.io.IOException;

final class InsertEventEdit
  implements UndoRecord
{
  private int row;
  private int column;
  private Track3 event;
  private Editor owner;

  public InsertEventEdit(Editor parent, int hPos, int vPos,
    Track3 audioProcessor)
  {
    owner = parent;
    row = hPos;
    column = vPos;
    event = audioProcessor;
  }

  @Override
  public final boolean writeTo(TempFile output)
  {
    try
    {
      output.writeInt(row);
      output.writeInt(column);
      output.writeByte(event.getKind());
      if (!event.writeTo(output))
        return false;
      else
      {
        // The effect is dropped once written, so the record holds it only in the temp file;
        // readFrom creates a fresh instance.
        event =
          null;
        return true;
      }
    } catch (IOException e)
    {
      return false;
    }
  }

  @Override
  public final boolean readFrom(TempFile input)
  {
    try
    {
      row = input.readInt();
      column = input.readInt();
      byte id;
      // the stored type id selects the processor class to rebuild
      switch (id = (byte) input.readByte())
      {
        case 2:
          event = new BassChorusEffect(false);
          break;
        case 13:
          event = new BouncingEchoEffect(false);
          break;
        case 1:
          event = new Chorus(false);
          break;
        case 10:
          event = new Compressor(false);
          break;
        case 14:
          event = new SideChainCompressor(false);
          break;
        case 0:
          event = new DelayEffect(false);
          break;
        case 3:
          event = new EchoEffect(false);
          break;
        case 6:
          event = new EqualizerModel(false);
          break;
        case 11:
          event = new Limiter(false);
          break;
        case 12:
          event = new NoiseGate(false);
          break;
        case 8:
          event = new NotchFilter(false);
          break;
        case 7:
          event = new ParametricEqualizer(false);
          break;
        case 5:
          event = new ReverbEffect(false);
          break;
        case 9:
          event = new SimpleCompressor(false);
          break;
        case 4:
          event = new MetaEvent(false);
          break;
        // An unknown kind byte fails the read before anything is inserted.
        default:
          return false;
      }
      // If the effect cannot read its own data, the track is left unchanged.
      if (!event.readFrom(input))
        return false;
    } catch (IOException e)
    {
      return false;
    }
    // The effect goes in at column, and the mixer view for the same row is then given the updated
    // list and that column.
    owner.project.getTrack(
      row).effects.insertElementAt(event, column);
    owner.mixer.trackControls.trackViews[row].setEffects(
      owner.project.getTrack(row).effects, column);
    return true;
  }

}
