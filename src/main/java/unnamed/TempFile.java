package unnamed;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * Records carry no tags, so reads must follow exactly the order and types of the matching writes.
 */
public final class TempFile extends RandomAccessFile {

  String path;

  public TempFile(String fileName) throws FileNotFoundException {
    super(fileName, "rw");
    path = fileName;
  }

  public final void writeString( // Write a String to a temporary file
      String string) throws IOException { // The string to write
    char[] stringChar = string.toCharArray();
    // Stored as a 4-byte length followed by 2 bytes per char, so "abc" takes 10 bytes.
    writeInt(stringChar.length);
    for (int i = 0; i < stringChar.length; i++) {
      writeChar(stringChar[i]);
    }
  }

  public final String readString() throws IOException {
    // A negative length read from a corrupt file makes this allocation throw.
    char[] stringChar = new char[readInt()];
    for (int i = 0; i < stringChar.length; i++) {
      stringChar[i] = readChar();
    }
    return new String(stringChar);
  }

  public final void writeStrings( // Write an array of Strings to a temporary file
      Vector strings) throws IOException { // The array of strings to write
    writeInt(strings.size());
    for (int i = 0; i < strings.size(); i++) {
      // Every element must be a non-null String, or the cast or the conversion throws.
      writeString((String) strings.get(i));
    }
  }

  public final Vector readStrings() throws IOException {
    Vector strings = new Vector(0);
    int size = readInt();
    for (int i = 0; i < size; i++) {
      strings.add(readString());
    }
    return strings;
  }
}
