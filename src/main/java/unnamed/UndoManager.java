package unnamed;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

// Class to manage undo records stored in temporary files
public final class UndoManager {

  /**
   * Entries run from oldest to newest. Each entry's bytes lie in tempFiles[fileIndex] from
   * startIndex to endIndex.
   */
  private Vector undoList = new Vector(0); // The stack of all records currently stored
  /**
   * The two files are used in turn. Each takes up to 30 entries before storing moves to the other.
   */
  private TempFile[] tempFiles = new TempFile[2]; // The temporary storage files
  private byte currentFile = 0; // The file currently is use
  /**
   * This is set on the first switch. From then on, switching to a file drops the list entries
   * stored in it, because that file is rewritten from offset 0.
   */
  private boolean wrapped = false; // Flag that keeps track of whether we've looped back to the first file
  private Vector menuItems = new Vector(0); // The undo menu items to be updated
  public boolean failed = false; // Flag that indicates the undo manager has failed

  // Constructor that generates and sets up the temporary files
  public UndoManager( // Generate the temporary files and variables
      String path1, // The path of the first file
      String path2) { // The path of the second file
    // Call the superclass constructor
    super();
    // Create the temporary files
    try {
      // The constructor still returns if either file cannot be created. The failure shows only in
      // the failed flag.
      tempFiles[0] = new TempFile(path1);
      tempFiles[1] = new TempFile(path2);
    } catch (IOException e) {
      // Flag the undo manager as failed
      failed = true;
    }
  }

  // Method to remove all undo records of a certain type
  public final void removeUndoType(byte undoType) { // Remove the undo records of a certain type
    // Check through the list of undo records from most recent to oldest
    for (int i = undoList.size() - 1; i >= 0; i--) {
      // Check the undo type of this entry
      if (((UndoEntry) undoList.get(i)).undoType == undoType) {
        // Rewind the current file if this is the most recent entry
        if (i == undoList.size() - 1) {
          if (((UndoEntry) undoList.get(i)).fileIndex == currentFile) {
            // Attempt to reset the temporary file to the index when the undo object was stored
            try {
              tempFiles[currentFile].seek(((UndoEntry) undoList.get(i)).startIndex);
            } catch (IOException e) {
              failed = true;
            }
          }
        }
        // Remove this entry from the undo list
        undoList.remove(i);
        // If there are undo objects stored after this, alter the current file if applicable
        if (undoList.size() > 0) {
          // After each removal, if the newest remaining entry is in the other file, storing
          // switches to that file. The toggle assumes exactly two files.
          if (((UndoEntry) undoList.get(undoList.size() - 1)).fileIndex != currentFile) {
            // Change the system to the previous file to restore the index
            if (currentFile == 0) {
              currentFile += 1;
            } else {
              currentFile -= 1;
            }
          }
        }
      }
    }
  }

  // Method to add a menu item to the list
  public final void addMenuItem(JMenuItem newItem) { // The new menu item
    menuItems.add(newItem);
  }

  // Method to count the undo records stored in the current file
  private int countCurrentFile() {
    // This counts list entries, not bytes. An undone or removed entry frees a slot.
    int count = 0;
    for (int i = 0; i < undoList.size(); i++) {
      if (((UndoEntry) undoList.get(i)).fileIndex == currentFile) {
        count++;
      }
    }
    return count;
  }

  // Method to add an undo object to the list
  public final boolean storeUndo( // Add a new undo object to the stack
      Object[] records, // The records to add to the undo list
      String description, // The text to display for the undo action in the menu
      byte undoType, // The type of the undo records
      String handle) { // Identify the undo type
    // Check whether the file should be switched over
    UndoEntry newObject;
    try {
      // Example: the 31st entry in file 0 goes to file 1 at offset 0. When file 1 reaches 30, file
      // 0 is reused and its entries are dropped. Otherwise the write starts at the newest entry's
      // endIndex, which assumes that entry is in currentFile.
      if (countCurrentFile() >= 30) {
        // Switch over to the other file and wrap around if necessary
        currentFile++;
        if (currentFile >= tempFiles.length) {
          currentFile = 0;
        }
        // Delete any undo records associated with this file
        if (wrapped) {
          for (int i = undoList.size() - 1; i >= 0; i--) {
            if (((UndoEntry) undoList.get(i)).fileIndex == currentFile) {
              // Delete it from the undo list
              undoList.remove(i);
            }
          }
        }
        // Set the wrapped flag
        tempFiles[currentFile].seek(0);
        wrapped = true;
      } else if (undoList.size() > 0) {
        // Set the file pointer to the end index of the last stored undo object
        tempFiles[currentFile].seek(((UndoEntry) undoList.get(undoList.size() - 1)).endIndex);
      } else {
        // Set the file pointer to the start of the file
        tempFiles[currentFile].seek(0);
      }
      // Store the undo position
      newObject = new UndoEntry(
          this,
          records,
          tempFiles[currentFile].getFilePointer(),
          currentFile,
          handle,
          undoType,
          description);
      // Write all of the undo records to the current temporary file
      for (int i = 0; i < records.length; i++) {
        // A record that is not an UndoRecord throws ClassCastException, which is caught below. On
        // any failure the entry is not listed, and its partly written bytes are overwritten by the
        // next store.
        if (((UndoRecord) records[i]).writeTo(tempFiles[currentFile]) == false) {
          // Throw up an error message
          Frame[] dummyFrames = Frame.getFrames();
          Frame dummyFrame = null;
          if (dummyFrames.length > 0) {
            dummyFrame = dummyFrames[0];
          }
          // The first open frame, if any, is the dialog parent.
          JOptionPane.showMessageDialog(dummyFrame, "Error when attempting to store undo information", "Error", JOptionPane.ERROR_MESSAGE);
          return false;
        }
      }
      // Store the ending index
      newObject.endIndex = tempFiles[currentFile].getFilePointer();
    } catch (IOException e) {
      // Throw up an error message
      Frame[] dummyFrames = Frame.getFrames();
      Frame dummyFrame = null;
      if (dummyFrames.length > 0) {
        dummyFrame = dummyFrames[0];
      }
      JOptionPane.showMessageDialog(dummyFrame, "Error when attempting to store undo information", "Error", JOptionPane.ERROR_MESSAGE);
      return false;
    } catch (ClassCastException e) {
      // Throw up an error message
      Frame[] dummyFrames = Frame.getFrames();
      Frame dummyFrame = null;
      if (dummyFrames.length > 0) {
        dummyFrame = dummyFrames[0];
      }
      JOptionPane.showMessageDialog(dummyFrame, "Error when attempting to store undo information", "Error", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    // Add the new record to the list. Do this last 
    undoList.add(newObject);
    // Update the menu
    if (undoList.size() > 0) {
      // The entry is listed only after all its records were written, so a failed store leaves the
      // list unchanged. Menu items show the newest description.
      for (int i = 0; i < menuItems.size(); i++) {
        ((JMenuItem) menuItems.get(i)).setEnabled(true);
        ((JMenuItem) menuItems.get(i)).setText(((UndoEntry) undoList.get(undoList.size() - 1)).description);
      }
    }
    // Return on success
    return true;
  }

  // Method to retrieve a undo object from the list
  public final boolean undo( // Restore the transaction undo records (if possible)
      byte undoType, // The type of undo record to restore
      String handle) { // A string that identifies the restoration target
    // Set up local variables
    boolean finishedSearching = false;
    int currentIndex;
    UndoEntry currentObject; // The current record being checked
    // Check whether there are any records
    if (undoList.size() <= 0) {
      // Return on error conditions
      return false;
    }
    // Perform a search through the list to find the matching undo object
    currentIndex = undoList.size() - 1;
    // The search goes from newest to oldest. A matching type with a null entry handle matches any
    // handle, and a null argument never matches a non-null entry handle.
    currentObject = (UndoEntry) undoList.get(currentIndex);
    while (finishedSearching == false) {
      // Compare this record against the search criteria
      if (currentObject.undoType == undoType) {
        if (currentObject.handle == null) {
          finishedSearching = true;
        } else if (currentObject.handle.equals(handle)) {
          finishedSearching = true;
        }
      }
      // Get the next record, or stop at the start of the list
      if (finishedSearching == false) {
        currentIndex--;
        if (currentIndex >= 0) {
          currentObject = (UndoEntry) undoList.get(currentIndex);
        } else {
          finishedSearching = true;
        }
      }
    }
    // Check for failure
    if (currentIndex < 0) {
      // Return on error conditions
      return false;
    }
    // Otherwise undo the record
    // Move to the beginning index of the record to undo
    byte currentFile = currentObject.fileIndex;
    try {
      // This local currentFile shadows the field, so undoing never changes which file the next
      // store writes to.
      tempFiles[currentFile].seek(currentObject.startIndex);
    } catch (IOException e) {
      // Throw up an error message
      Frame[] dummyFrames = Frame.getFrames();
      Frame dummyFrame = null;
      if (dummyFrames.length > 0) {
        dummyFrame = dummyFrames[0];
      }
      JOptionPane.showMessageDialog(dummyFrame, "Error when attempting to store undo information", "Error", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    // Records are read in the order they were written. Each readFrom must consume exactly the
    // bytes its writeTo produced.
    try {
      // Loop through the undo records, restoring them one by one
      for (int i = 0; i < currentObject.records.length; i++) {
        // Perform the undo and check for errors
        if (((UndoRecord) currentObject.records[i]).readFrom(tempFiles[currentFile]) == false) {
          // Throw up an error message
          Frame[] dummyFrames = Frame.getFrames();
          Frame dummyFrame = null;
          if (dummyFrames.length > 0) {
            dummyFrame = dummyFrames[0];
          }
          JOptionPane.showMessageDialog(dummyFrame, "Error when attempting to store undo information", "Error", JOptionPane.ERROR_MESSAGE);
          return false;
        }
      }
    } catch (ClassCastException e) {
      // Throw up an error message
      Frame[] dummyFrames = Frame.getFrames();
      Frame dummyFrame = null;
      if (dummyFrames.length > 0) {
        dummyFrame = dummyFrames[0];
      }
      JOptionPane.showMessageDialog(dummyFrame, "Error when attempting to store undo information", "Error", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    // Delete the undo object from the list
    undoList.remove(currentIndex);
    // Update the menu
    if (undoList.size() <= 0) {
      // With the list empty the items are reset and disabled. Otherwise only the text changes,
      // since they are already enabled.
      for (int i = 0; i < menuItems.size(); i++) {
        ((JMenuItem) menuItems.get(i)).setText("Undo");
        ((JMenuItem) menuItems.get(i)).setEnabled(false);
      }
    } else {
      for (int i = 0; i < menuItems.size(); i++) {
        ((JMenuItem) menuItems.get(i)).setText(((UndoEntry) undoList.get(undoList.size() - 1)).description);
      }
    }
    // Return on success
    return true;
  }

  // Method for deleting the temporary files
  public final boolean deleteFiles() {
    try {
      //Delete the temporary files
      tempFiles[1].close();
      // File 1 is closed and deleted before file 0. An exception on file 1 returns before file 0
      // is touched.
      new File(tempFiles[1].path).delete();
      tempFiles[0].close();
      new File(tempFiles[0].path).delete();
    } catch (IOException e) {
      // Return on error conditions
      return false;
    } catch (SecurityException e) {
      // Return on error conditions
      return false;
    }
    // Success, return
    return true;
  }

}
