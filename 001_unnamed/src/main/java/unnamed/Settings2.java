package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

// Class to store global settings
public final class Settings2 {

  // Settings that are written to and read from files
  public static int maxWidth = 98;
  public static int minSize = 2;
  public static double startTime = 30.0;
  public static double endTime = 30.0;
  public static double totalDuration = (30.0 * 750000) / 1000000.0;
  public static double zoom = 14.0;
  public static int gridSize = 4;
  
  // Settings that are not stored
  public static int defaultHeight = 61;
  public static int defaultZoom = 25;

  // Method to write the settings to a file
  public static boolean writeSettings( // Write the settings to a file
      ObjectOutputStream file) { // The file to write to
    // Write the variables to file
    try {
      file.writeInt(maxWidth);
      file.writeInt(minSize);
      file.writeDouble(startTime);
      file.writeDouble(endTime);
      file.writeDouble(totalDuration);
      file.writeDouble(zoom);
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
      maxWidth = file.readInt();
      minSize = file.readInt();
      startTime = file.readDouble();
      endTime = file.readDouble();
      totalDuration = file.readDouble();
      zoom = file.readDouble();
      gridSize = file.readInt();
    } catch (IOException e) {
      // Return on error conditions
      return false;
    }
    // Return on success
    return true;
  }
}
