/*
 * Check-box menu item that saves and restores its selected state as one boolean in a TempFile,
 * acting as an UndoRecord. Both methods report an IOException by returning false instead of
 * throwing it. readFrom expects the file to be positioned where writeTo left that boolean.
 */
package unnamed;

import java.io.IOException;

import javax.swing.JCheckBoxMenuItem;

public final class PersistentCheckBoxMenuItem extends JCheckBoxMenuItem
    implements UndoRecord
{
    public PersistentCheckBoxMenuItem(String s)
    {
        super(s);
    }

    public final boolean writeTo(TempFile output)
    {
        try
        {
            output.writeBoolean(isSelected());
        }
        catch(IOException _ex)
        {
            return false;
        }
        return true;
    }

    public final boolean readFrom(TempFile input)
    {
        try
        {
            setSelected(input.readBoolean());
        }
        catch(IOException _ex)
        {
            return false;
        }
        return true;
    }
}
