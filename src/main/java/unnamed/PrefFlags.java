/*
 * Holds three boolean display settings, all true by default, and stores them in a fixed order
 * either to an object stream (used by Preferences2 save and load) or to a TempFile through the
 * UndoRecord methods. Each reader must read in the same order its writer writes. Every method
 * returns false instead of throwing on IOException.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class PrefFlags implements UndoRecord
{
	public boolean showGrid;
	public boolean snapToGrid;
	public boolean autoScroll;

	public PrefFlags()
	{
		this.showGrid = true;
		this.snapToGrid = true;
		this.autoScroll = true;
	}

	public final boolean writeFlags(ObjectOutputStream out)
	{
		try
		{
			out.writeBoolean(this.showGrid);
			out.writeBoolean(this.snapToGrid);
			out.writeBoolean(this.autoScroll);
            return(true);
		}
		catch (IOException e)
		{
			return(false);
		}
	}

	public final boolean readFlags(ObjectInputStream in)
	{
		try
		{
			// If a read fails partway, the fields already read keep their new values.
			this.showGrid = in.readBoolean();
			this.snapToGrid = in.readBoolean();
			this.autoScroll = in.readBoolean();
			return(true);
		}
		catch (IOException e)
		{
			return(false);
		}
	}

	@Override
	public final boolean writeTo(TempFile out)
	{
		try
		{
			out.writeBoolean(this.showGrid);
			out.writeBoolean(this.snapToGrid);
			out.writeBoolean(this.autoScroll);
            return(true);
		}
		catch (IOException e)
		{
			return(false);
		}
	}

	@Override
	public final boolean readFrom(TempFile in)
	{
		try
		{
			this.showGrid = in.readBoolean();
			this.snapToGrid = in.readBoolean();
			this.autoScroll = in.readBoolean();
			return(true);
		}
		catch (IOException e)
		{
			return(false);
		}
	}

}
