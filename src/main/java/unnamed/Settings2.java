package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

// Class to store global settings
public final class Settings2 {

  // Settings that are written to and read from files
  public static int trackHeight = 98;
  public static int trackGap = 2;
  public static double wavePixelsPerSecond = 30.0;
  public static double midiPixelsPerSecond = 30.0;
  /**
   * 30 pixels per second times 750000 µs per beat, in seconds, gives 22.5 pixels.
   */
  public static double gridSpacing = (30.0 * 750000) / 1000000.0;
  public static double noteRowHeight = 14.0;
  public static int gridSize = 4;
  
  // Settings that are not stored
  public static int loopTrackHeight = 61;
  public static int loopStepWidth = 25;

  // Method to write the settings to a file
  public static boolean writeSettings( // Write the settings to a file
      ObjectOutputStream file) { // The file to write to
    // Write the variables to file
    try {
      // The stream carries no names or version, so this order must match readSettings exactly.
      file.writeInt(trackHeight);
      file.writeInt(trackGap);
      file.writeDouble(wavePixelsPerSecond);
      file.writeDouble(midiPixelsPerSecond);
      file.writeDouble(gridSpacing);
      file.writeDouble(noteRowHeight);
      file.writeInt(gridSize);
    } catch (IOException e) {
      // Return on error conditions
      return false;
    }
    //Return on success
    return true;
  }

  // Method to read the settings from a file
  public static boolean readSettings( // Read the settings from a file
      ObjectInputStream file) { // The file to read from
    // Read the variables from file
    try {
      // On an IOException, fields read before the failure keep their new values and the rest keep
      // their old ones.
      trackHeight = file.readInt();
      trackGap = file.readInt();
      wavePixelsPerSecond = file.readDouble();
      midiPixelsPerSecond = file.readDouble();
      gridSpacing = file.readDouble();
      noteRowHeight = file.readDouble();
      gridSize = file.readInt();
    } catch (IOException e) {
      // Return on error conditions
      return false;
    }
    // Return on success
    return true;
  }
}
