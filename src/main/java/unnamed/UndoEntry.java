package unnamed;

// One stored undo action: where its records lie in which temporary file
final class UndoEntry {

  Object[] records; // The undo records to restore
  long startIndex; // The file index where the records start
  /**
   * The constructor does not set this. It stays 0 until UndoManager stores it after the records
   * are written.
   */
  long endIndex; // The file index where the records end
  byte fileIndex; // The temporary file that holds the records
  /**
   * A null handle makes the entry match any handle in UndoManager.undo.
   */
  String handle; // Identifies the restoration target
  byte undoType; // The type of the undo records
  String description; // The text to display for the undo action in the menu

  UndoEntry(UndoManager manager, Object[] records, long startIndex, byte fileIndex, String handle, byte undoType, String description) {
    this.records = records;
    this.startIndex = startIndex;
    this.fileIndex = fileIndex;
    this.handle = handle;
    this.undoType = undoType;
    this.description = description;
  }
}
