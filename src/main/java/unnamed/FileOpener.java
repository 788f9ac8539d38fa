/*
 * Waits until the editor's project stops mixing, then opens the selected envelope's file in the
 * single wave view. If the editor format is not 44100 Hz and 16-bit, it warns, picks a .wav target
 * name, converts the file with BeatSettings.convertAudio and opens the converted copy. A failed
 * conversion shows an error and nothing is opened.
 */
package unnamed;

import java.io.File;

import javax.swing.JOptionPane;

public final class FileOpener
  implements Runnable
{


  private Editor owner;

  public FileOpener(Editor parent)
  {
    owner = parent;
  }

  @Override
  public final void run()
  {
    // Polls every 100 ms; an interrupt ends the wait early and the file is still opened.
    while (owner.project.mixing)
    {
      try
      {
        Thread.sleep(100);
      } catch (InterruptedException ex)
      {
        break;
      }
    }
    Editor editor = owner;
    WaveformFile2 file = AudioEngine2.getSelectedEnvelope();

    File newFile = new File(file.path);
    File f2 = newFile;
    if (editor.format.getSampleRate() != 44100 ||
        editor.format.getSampleSizeInBits() != 16)
    {

      String warn = new String(
        "This file will be converted to the appropriate format");
      JOptionPane.showMessageDialog(CurvePoint.frame, warn, "Warning",
                                    JOptionPane.WARNING_MESSAGE);
      String nameNoExt = new String(newFile.getPath());
      int index;
      String ext;
      // An extension exists when the last dot is after the first character and not the final one:
      // "song.mp3" gives "mp3", "song." gives null.
      if ( (index = nameNoExt.lastIndexOf('.')) > 0 &&
          index < nameNoExt.length() - 1)
      {
        ext = nameNoExt.substring(index + 1).toLowerCase();
      }
      else
        ext = null;

      // With no extension ".wav" is appended ("song." becomes "song..wav"); another extension is
      // replaced ("song.mp3" becomes "song.wav"); a .wav name is kept.
      if (ext == null)
      {
        nameNoExt = nameNoExt + ".wav";
      }
      else if (!ext.equals("wav"))
      {
        nameNoExt = nameNoExt.substring(0, index);
        nameNoExt = nameNoExt + ".wav";
      }

      File newFile2 = new File(nameNoExt);
      // An existing target, including a .wav source that would map to its own path, is never
      // overwritten; nextFreeName supplies another name.
      if (newFile2.exists())
        newFile2 = new File(BeatSettings.nextFreeName(nameNoExt));
      if (!BeatSettings.convertAudio(newFile, newFile2,
                                                editor.format))
      {
        JOptionPane.showMessageDialog(CurvePoint.frame,
                                      "Cannot open the file", "Error",
                                      JOptionPane.WARNING_MESSAGE);
        return;
      }
      f2 = newFile2;
    }
    // f2 is the original file unless a conversion happened above.
    BeatSettings.singleWaveView.openFile(f2, null, 0, 0, null, null, true,
                               f2.getName(), true, true);
  }

}
