/*
 * Undo record holding two ints that writeTo and readFrom move through the temp file in the order
 * row, column. A successful read passes them to the editor's movePosition; a failed read returns
 * false and nothing moves.
 */
package unnamed;

import java.io.IOException;

final class MovePositionEdit
  implements UndoRecord
{

  private int row;

  private int column;

  private Editor owner;

  public MovePositionEdit(Editor parent, int horizontalOff, int verticalOff)
  {
    owner = parent;
    row = horizontalOff;
    column = verticalOff;
  }

  @Override
  public final boolean writeTo(TempFile output)
  {
    try
    {
      output.writeInt(row);
      output.writeInt(column);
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
      row = input.readInt();
      column = input.readInt();
    } catch (IOException e)
    {
      return false;
    }
    owner.movePosition(row, column);
    return true;
  }

}
