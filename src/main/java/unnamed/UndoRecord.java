package unnamed;

// Interface to standardise undo records
public interface UndoRecord {

  // Method for writing the undo object to a temporary file
  public boolean writeTo( // Write the object to a file
      TempFile file); // The file to write the object to
  // Method for reading the undo object from a temporary file
  public boolean readFrom(TempFile file);
}
