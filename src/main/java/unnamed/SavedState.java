package unnamed;

import java.awt.Cursor;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * SavedState class. Holds a state byte that can be written to and read
 * from object streams, along with shared cursors.
 */

public final class SavedState {

  public byte state;

  /**
   * The default program cursor.
   */
  public static final Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);

  /**
   * The default move cursor.
   */
  public static final Cursor moveCursor = new Cursor(Cursor.MOVE_CURSOR);

  /**
   * The default crosshair cursor.
   */
  public static final Cursor crosshairCursor = new Cursor(Cursor.CROSSHAIR_CURSOR);

  /**
   * The default hand cursor.
   */
  public static final Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);

  public SavedState() {
    state = 0;
  }

  /**
   * Write the current state to an output stream.
   * @return true if the write was successful, false otherwise.
   */
  public final boolean writeState(ObjectOutputStream oos) {
    try {
      // Exactly one byte is written, so readState must read it back at the same stream position.
      oos.writeByte(state);
      return true;
    } catch (IOException ioe) {
      // The IOException is dropped; callers learn of the failure only through the false result.
      return false;
    }
  }

  /**
   * Read the current state from an input stream.
   * @return true if the read was successful, false otherwise.
   */
  public final boolean readState(ObjectInputStream ois) {
    try {
      // state is assigned only after readByte returns, so a failed read leaves the previous value.
      state = ois.readByte();
      return true;
    } catch (IOException ioe) {
      return false;
    }
  }
}
