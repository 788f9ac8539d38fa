/*
 * Undo record for a row and column pair: both ints are written and then read back in the same
 * order, after which readFrom calls moveEffect on the owner with true; an I/O error yields false.
 */
package unnamed;

import java.io.IOException;

final class UndoTrackEdit implements UndoRecord
{
	private int rowIndex;
	private int columnIndex;
	private WavePanel owner;
	public UndoTrackEdit(WavePanel owner, int rowIndex, int columnIndex)
	{
		this.owner = owner;
		this.rowIndex = rowIndex;
		this.columnIndex = columnIndex;
	}
    @Override
    public final boolean writeTo(TempFile file)
    {
        try
        {
	        file.writeInt(rowIndex);
	        file.writeInt(columnIndex);

	        return true;
        }
        catch (IOException e)
        {
	        return false;
        }
    }
    @Override
    public final boolean readFrom(TempFile file)
    {
	    try
	    {
			rowIndex = file.readInt();
			columnIndex = file.readInt();
	    }
        catch (IOException e)
        {
            return false;
        }

        owner.moveEffect(rowIndex, columnIndex, true);

        return true;
    }
}
