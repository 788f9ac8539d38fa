/*
 * Undo record holding two ints that move through the temp file in the order row, column; a
 * successful read passes them to the editor's setPosition. MovePositionEdit has the same shape but
 * calls movePosition. A failed read returns false and nothing is set.
 */
package unnamed;

import java.io.IOException;

final class SetPositionEdit
  implements UndoRecord
{

  private int row;

  private int column;

  private Editor owner;

  public SetPositionEdit(Editor parent, int horizontalPos, int verticalPos)
  {
    owner = parent;
    row = horizontalPos;
    column = verticalPos;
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
    owner.setPosition(row, column);
    return true;
  }

}
