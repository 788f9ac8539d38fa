/*
 * Renders a track's wave through a PitchShiftSettings processor into a new wave file on a worker
 * thread, then swaps that file in as the track's audio. run builds a free output name, opens the
 * input and output, checks the input's header, RIFF header and a named chunk, and writes the
 * output header. Only then does it hand both files and the progress dialog to processor.process.
 * Afterwards it rewrites the output header, closes both files, clears all of the track's effects,
 * and reloads every beat and the track panel from the new file. Each failure shows an error and
 * disposes the progress dialog.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * Process the wave of a track into a new audio file
 *
 */
final class FileDuplicator implements Runnable
{
   public ProgressBarDialog progressDialog;
   public PitchShiftSettings processor;
   public File outputDirectory;
   public int trackIndex;
   public Preferences2 prefs;
   private TrackMixerDialog owner;

   FileDuplicator(TrackMixerDialog owner)
   {
      this.owner = owner;
   }

   @Override
   public final void run()
   {
      WaveformFile2 inputFile;
      WaveformFile2 outputFile;
      WaveformPanel activeTrack = owner.trackList.getTrack(trackIndex);
      // Same naming as EffectProcessor: a free name derived from the track's file, placed in
      // outputDirectory's parent or the user's home.
      String newFileName = BeatSettings.nextFreeName(activeTrack.audioFile.getName());
      String activePath = prefs.userHome;
      if (outputDirectory != null)
         activePath = outputDirectory.getParent();
      if (activePath.endsWith(File.separator) == false)
         activePath = activePath + File.separator;
      String newPath = activePath + newFileName;
      try
      {
         outputFile = new WaveformFile2(newPath, (new StringDecoder(new long[]{4507186029224838000L, -2692821611184853374L})).toString(), true);
         WaveformPanel activeTrack2 = owner.trackList.getTrack(trackIndex);
         inputFile = new WaveformFile2(activeTrack2.audioFile.getPath(), (new StringDecoder(new long[]{-3059907322648732598L, -2974704543629303588L})).toString(), false);
         // readHeader reports success with 0, and any other value aborts.
         if (inputFile.readHeader() != 0)
         {
            JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot open the file", "Error", JOptionPane.ERROR_MESSAGE);
            inputFile.close();
            outputFile.close();
            progressDialog.dispose();
            return;
         }
         if (inputFile.readRiffHeader() == false)
         {
            JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot open the file", "Error", JOptionPane.ERROR_MESSAGE);
            inputFile.close();
            outputFile.close();
            progressDialog.dispose();
            return;
         }
         // The input must also contain the chunk named by the StringDecoder string. enterChunk
         // returning false aborts like the other checks.
         if (inputFile.enterChunk((new StringDecoder(new long[]{3966972931208997113L, 7611825892220026087L})).toString()) == false)
         {
            JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot open the file", "Error", JOptionPane.ERROR_MESSAGE);
            inputFile.close();
            outputFile.close();
            progressDialog.dispose();
            return;
         }
         if (outputFile.writeHeader() == false)
         {
            JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot open the file", "Error", JOptionPane.ERROR_MESSAGE);
            inputFile.close();
            outputFile.close();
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

      processor.process(inputFile, outputFile, progressDialog);

      try
      {
         // The header is written a second time after process, once the output holds its data.
         if (outputFile.writeHeader() == false)
         {
            JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot open the file", "Error", JOptionPane.ERROR_MESSAGE);
            progressDialog.dispose();
            outputFile.close();
            inputFile.close();
            return;
         }
         outputFile.close();
         inputFile.close();
      }
      catch (IOException ex)
      {
         JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot close the file", "Error", JOptionPane.ERROR_MESSAGE);
         progressDialog.dispose();
         return;
      }
      // remove the effects and reload the waves of the track
      Track2 track = owner.project.getTrack(trackIndex);
      // Effects are removed back to front so each remaining index stays valid until the list is
      // empty.
      for (int i = track.effects.size() - 1; i >= 0; i--)
         owner.project.getTrack(trackIndex).effects.remove(i);
      File newWave = new File(outputFile.path);
      WaveformPanel activeTrack3 = owner.trackList.getTrack(trackIndex);
      // For each beat, its old wave is dropped from the project track, the beat loads the new
      // wave, and an envelope is added for the beat's audio file.
      for (int i = 0; i < activeTrack3.beats.size(); i++)
      {
         WaveformPanel activeTrack4 = owner.trackList.getTrack(trackIndex);
         LoopPanel wave = activeTrack4.getBeat(i);
         owner.project.getTrack(trackIndex).removeWaveform(wave.audioFile);
         wave.loadFile(newWave);
         WaveformPanel activeTrack5 = owner.trackList.getTrack(trackIndex);
         // The beat is fetched again after loadFile, so addEnvelope sees its audioFile as it
         // stands after reloading.
         wave = activeTrack5.getBeat(i);
         owner.project.addEnvelope(wave.audioFile, trackIndex);
      }
      // The track panel loads the new wave last, after all its beats.
      activeTrack3.loadAudio(newWave);
      progressDialog.dispose();
   }
}
