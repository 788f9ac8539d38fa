/*
 * Writes a track's source file into a new wave at targetPath through WaveformFile2.reverseTo on a
 * worker thread, then makes that file the track's audio. After both files close, it empties the
 * track's effect list, points every beat at the new file with a fresh envelope, and reloads the
 * track panel. Callers set sourceFile, targetPath, progressDialog and trackIndex first.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

final class FileExporter implements Runnable
{
   public File sourceFile;
   public String targetPath;
   public ProgressBarDialog progressDialog;
   public int trackIndex;
   private TrackMixerDialog owner;

   FileExporter(TrackMixerDialog owner)
   {
      this.owner = owner;
   }

   @Override
   public final void run()
   {
      WaveformFile2 outputFile;
      WaveformFile2 inputFile;
      WaveformFile2 newFile;

      try
      {
         // The output is opened before the input, and a failure here returns at once.
         outputFile = new WaveformFile2(targetPath, "rw", true);
      }
      catch (IOException ex)
      {
         JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot open the file", "Error", JOptionPane.ERROR_MESSAGE);
         return;
      }

      try
      {
         inputFile = new WaveformFile2(sourceFile.getPath(), "r", false);
         // A nonzero readHeader result means the input is unusable, so both files are closed.
         if (inputFile.readHeader() != 0)
         {
            JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot open the file", "Error", JOptionPane.ERROR_MESSAGE);
            outputFile.close();
            inputFile.close();
            progressDialog.dispose();
            return;
         }
      }
      catch (IOException ex)
      {
         JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot open the file", "Error", JOptionPane.ERROR_MESSAGE);
         progressDialog.dispose();
         return;
      }

      // The output takes the input's format before reverseTo writes into it.
      outputFile.setFormat(inputFile.getFormat());
      inputFile.reverseTo(outputFile, progressDialog);
      try
      {
         outputFile.close();
         inputFile.close();
      }
      catch (IOException ex)
      {
         JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot close the file", "Error", JOptionPane.ERROR_MESSAGE);
         progressDialog.dispose();
         return;
      }
      // remove all effects from the track
      Track2 track = owner.project.getTrack(trackIndex);
      // Removing from the end keeps each index valid until the list is empty.
      for (int i = track.effects.size() - 1; i >= 0; i--)
         owner.project.getTrack(trackIndex).effects.remove(i);
      newFile = outputFile;
      File newWave = new File(outputFile.path);
      WaveformPanel activeTrack2 = owner.trackList.getTrack(trackIndex);
      // Same per-beat swap as FileDuplicator: drop the old wave from the project track, load the
      // new file, then add an envelope for it.
      for (int i = 0; i < activeTrack2.beats.size(); i++)
      {
         WaveformPanel activeTrack3 = owner.trackList.getTrack(trackIndex);
         LoopPanel beat = activeTrack3.getBeat(i);
         owner.project.getTrack(trackIndex).removeWaveform(beat.audioFile);
         beat.loadFile(newWave);
         WaveformPanel activeTrack4 = owner.trackList.getTrack(trackIndex);
         beat = activeTrack4.getBeat(i);
         owner.project.addEnvelope(beat.audioFile, trackIndex);
      }

      WaveformPanel activeTrack5 = owner.trackList.getTrack(trackIndex);
      activeTrack5.loadAudio(newWave);
      progressDialog.dispose();
   }
}
