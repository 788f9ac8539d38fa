/*
 * Swing panel base that gives subclasses a TransportDialog state, a position, a volume and a
 * Preferences2 reference. Position and volume are saved and restored as three ints in the order x,
 * y, volume, so writeState and readState must be changed together. The constructor starts volume
 * at 100, while reset sets it to 0 and also drops undo entries of the given type.
 */
package unnamed;

import java.awt.Point;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Timer;

import javax.swing.JPanel;

public class BasePanel
  extends JPanel
{

  protected TransportDialog state =
    new TransportDialog();

  protected Point position;

  protected int volume;

  /**
   * Static, so one Timer reference is shared by every BasePanel and subclass instance.
   */
  protected static Timer timer;

  protected Preferences2 engine;

  public BasePanel(Preferences2 engine)
  {
    state.display.clear();
    this.position = new Point(0, 0);
    this.volume = 100;
    this.engine = engine;
  }

  public final void reset(byte reason)
  {
    state.display.clear();
    position = new Point(0, 0);
    volume = 0;
    CurvePoint.undoManager.removeUndoType(reason);
  }

  public final TransportDialog getState()
  {
    return state;
  }

  /**
   * A write failure returns false instead of throwing; ints written before the failure stay in the
   * stream.
   */
  protected boolean writeState(ObjectOutputStream output)
  {
    try
    {
      output.writeInt(position.x);
      output.writeInt(position.y);
      output.writeInt(volume);
    } catch (IOException e)
    {
      return false;
    }
    return true;
  }

  /**
   * Mutates the existing point in place, so a read that fails after x leaves x updated while y and
   * volume keep their old values.
   */
  protected boolean readState(ObjectInputStream input)
  {
    try
    {
      position.x = input.readInt();
      position.y = input.readInt();
      volume = input.readInt();
    } catch (IOException e)
    {
      return false;
    }
    return true;
  }

  public final void updateState(double seconds)
  {
    state.setElapsedTime(seconds);
  }

  public boolean isMovable()
  {
    return true;
  }

  public boolean isActive()
  {
    return true;
  }

  public final int getVolume()
  {
    return volume;
  }

  public final void setVolume(int volume)
  {
    this.volume = volume;
  }

}
