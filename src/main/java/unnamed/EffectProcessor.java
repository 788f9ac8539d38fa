/*
 * Runs a range of a track's effects over that track's wave file on a worker thread, writes the
 * result to a new wave file, and then makes that file the track's audio. run clears effects
 * startIndex through endIndex and opens the input and a freshly named output of the same format.
 * It then streams the data in 12288-byte blocks, passing each block through every effect in order
 * and writing it out. Effects of kind 14 first have their source track rendered from the shared
 * mixer. Callers must set the public fields, including progressDialog, prefs, effects, mixer and
 * trackList, before starting it, and each return path disposes progressDialog.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Mix effects to an audio file
 *
 */
public final class EffectProcessor implements Runnable
{
   /**
    * Effect objects addressed by startIndex..endIndex. Each is cast to BasicTrack and Track3, and
    * kind-14 ones are also cast to SideChainCompressor.
    */
   public Vector effects;
   /**
    * Inclusive bounds, so both ends are processed. With startIndex > endIndex no effect runs, but
    * the file is still copied block by block.
    */
   public int startIndex;
   public int endIndex;
   /**
    * Supplies the side-chain source tracks and the format they render in.
    */
   public AudioEngine2 mixer;
   public ProgressBarDialog progressDialog;
   public Preferences2 prefs;
   public int trackIndex;
   /**
    * Told about each processed effect index once the new file has been loaded.
    */
   public ValueListener trackList;
   /**
    * Only its parent directory is used as the output folder. When it is null, prefs.userHome is
    * used instead.
    */
   public File outputDirectory;
   private TrackMixerDialog owner;

   public EffectProcessor(TrackMixerDialog owner)
   {
      this.owner = owner;
      effects = null;
      startIndex = 0;
      endIndex = 0;
      mixer = null;
      progressDialog = null;
   }

   @Override
   public final void run()
   {
      // Reset the effects before processing
      for (int i = startIndex; i <= endIndex; i++)
         ((BasicTrack)effects.get(i)).clear();
      WaveformFile2 inputFile;
      WaveformFile2 outputFile;
      Vector mixedFiles = new Vector(0);
      // A track with no audio file ends the run with an error before any file is opened.
      WaveformPanel activeTrack = owner.trackList.getTrack(trackIndex);
      if (activeTrack.audioFile == null)
      {
         JOptionPane.showMessageDialog(CurvePoint.frame, "The current track has no waves", "Error", JOptionPane.ERROR_MESSAGE);
         progressDialog.dispose();
         return;
      }
      try
      {
         WaveformPanel activeTrack2 = owner.trackList.getTrack(trackIndex);
         inputFile = new WaveformFile2(activeTrack2.audioFile.getPath(), "r", false);
         inputFile.readHeader();
         // Moves the read pointer to the first audio byte, so the loop reads only sample data.
         inputFile.seek(inputFile.getDataOffset());
      }
      catch (IOException ex)
      {
         JOptionPane.showMessageDialog(CurvePoint.frame, "Detected an error when attempting to process", "Error", JOptionPane.ERROR_MESSAGE);
         progressDialog.dispose();
         return;
      }
      boolean alreadyMixed = false;
      int i = 0;
      for (; i < mixedFiles.size(); i++)
      {
         if (inputFile.path.equals(mixedFiles.get(i)) == true)
            alreadyMixed = true;
      }
      if (alreadyMixed == false)
      {
      WaveformPanel activeTrack2 = owner.trackList.getTrack(trackIndex);
      // The output name comes from BeatSettings.nextFreeName applied to the track file's name, and
      // the file is placed in the chosen folder.
      String newFileName = BeatSettings.nextFreeName(activeTrack2.audioFile.getName());
      String activePath = prefs.userHome;
      if (outputDirectory != null)
         activePath = outputDirectory.getParent();
      // Appends a separator when it is missing, so the folder and the file name never run
      // together.
      if (activePath.endsWith(File.separator) == false)
         activePath = activePath + File.separator;
      String newPath = activePath + newFileName;
      try
      {
         outputFile = new WaveformFile2(newPath, "rw", true);
         // The output copies the input's format, so each processed block can be written back as
         // is.
         outputFile.setFormat(inputFile.getFormat());
         // The header is written now with the format and written again at the end, once the data
         // size is known.
         if (outputFile.writeHeader() == false)
         {
            JOptionPane.showMessageDialog(CurvePoint.frame, "Error when attemting to open output wave file", "Error", JOptionPane.ERROR_MESSAGE);
            progressDialog.dispose();
            outputFile.close();
            return;
         }
      }
      catch (IOException ex)
      {
         JOptionPane.showMessageDialog(CurvePoint.frame, "Error when attemting to open output wave file", "Error", JOptionPane.ERROR_MESSAGE);
         progressDialog.dispose();
         return;
      }
      // Send the file through all effects
      long dataSize = inputFile.getDataSize();
      // Only buffer is written to the output, so effects must leave their result in it. buffer2 is
      // the second argument of ordinary effects. buffer3, stamped with the block's time, goes to
      // the side-chain source track together with buffer4 and buffer5, and then to the side-chain
      // effect.
      AudioBuffer buffer = new AudioBuffer();
      AudioBuffer buffer2 = new AudioBuffer();
      AudioBuffer buffer3 = new AudioBuffer();
      AudioBuffer buffer4 = new AudioBuffer();
      AudioBuffer buffer5 = new AudioBuffer();
      // 12288 is a multiple of 1, 2, 3, 4, 6 and 8, the frame sizes of mono and stereo 8-, 16-,
      // 24- and 32-bit audio, so a full block never splits a frame.
      buffer.allocate(12288);
      buffer2.allocate(12288);
      buffer3.allocate(12288);
      buffer4.allocate(12288);
      buffer5.allocate(12288);
      long totalEffectiveBytes = 0;
      long bytesToProcess = dataSize;
      long bytesToRead = Math.min(12288L, bytesToProcess);
      int currentProgress = 0;
      // Progress counts full blocks only, e.g. 100000 data bytes gives a maximum of 100000 / 12288
      // = 8.
      progressDialog.setRange(0, (int)(dataSize / 12288L));
      do
      {
         // The loop ends once the remaining count reaches zero or below. The last read takes only
         // what is left, e.g. 100000 bytes gives eight 12288-byte blocks and then one of 1696
         // bytes.
         if (bytesToProcess <= 0)
            break;
         try
         {
            inputFile.read(buffer.data, 0, (int)bytesToRead);
            // the block's times, so that effects with Times work on their part of the wave
            buffer.length = (int)bytesToRead;
            // Block start in seconds is bytes already read / frame size / frame rate. With 4-byte
            // frames at 44100, the second block starts at 12288 / 4 / 44100 ≈ 0.0697 s, and a full
            // block lasts the same amount.
            buffer.time = (double)(dataSize - bytesToProcess) / inputFile.getFormat().getFrameSize() / inputFile.getFormat().getFrameRate();
            buffer.duration = (double)bytesToRead / inputFile.getFormat().getFrameSize() / inputFile.getFormat().getFrameRate();
            // The side-chain buffer gets the same time window, so the source track renders the
            // matching span.
            buffer3.time = buffer.time;
            buffer3.duration = buffer.duration;
            for (int index = startIndex; index <= endIndex; index++)
            {
               // effects of kind 14 take the output of another track as a side chain
               if (((BasicTrack)effects.get(index)).getKind() == 14)
               {
                  // Sample size chooses the method: render for 32-bit, mix for 24, process for 16,
                  // prepare for 8. With any other size no method runs, and the block is written
                  // unchanged.
                  if (inputFile.getFormat().getSampleSizeInBits() == 32)
                     mixer.getTrack((((SideChainCompressor)effects.get(index))).sourceTrack).render(buffer3, buffer4, buffer5, false, 0D, 0D, mixer.format);
                  if (inputFile.getFormat().getSampleSizeInBits() == 24)
                     mixer.getTrack((((SideChainCompressor)effects.get(index))).sourceTrack).mix(buffer3, buffer4, buffer5, false, 0D, 0D, mixer.format);
                  if (inputFile.getFormat().getSampleSizeInBits() == 16)
                     mixer.getTrack((((SideChainCompressor)effects.get(index))).sourceTrack).process(buffer3, buffer4, buffer5, false, 0D, 0D, mixer.format);
                  if (inputFile.getFormat().getSampleSizeInBits() == 8)
                     mixer.getTrack((((SideChainCompressor)effects.get(index))).sourceTrack).prepare(buffer3, buffer4, buffer5, false, 0D, 0D, mixer.format);

                  // The side-chain effect then works on the main buffer, with the source track's
                  // render in buffer3.
                  if (inputFile.getFormat().getSampleSizeInBits() == 32)
                     ((Track3)effects.get(index)).render(buffer, buffer3, inputFile.getFormat());
                  else
                     if (inputFile.getFormat().getSampleSizeInBits() == 24)
                        ((Track3)effects.get(index)).mix(buffer, buffer3, inputFile.getFormat());
                     else
                        if (inputFile.getFormat().getSampleSizeInBits() == 16)
                           ((Track3)effects.get(index)).process(buffer, buffer3, inputFile.getFormat());
                        else
                           if (inputFile.getFormat().getSampleSizeInBits() == 8)
                              ((Track3)effects.get(index)).prepare(buffer, buffer3, inputFile.getFormat());
               }
               else
               {
                  if (inputFile.getFormat().getSampleSizeInBits() == 32)
                     ((Track3)effects.get(index)).render(buffer, buffer2, inputFile.getFormat());
                  else
                     if (inputFile.getFormat().getSampleSizeInBits() == 24)
                        ((Track3)effects.get(index)).mix(buffer, buffer2, inputFile.getFormat());
                     else
                        if (inputFile.getFormat().getSampleSizeInBits() == 16)
                           ((Track3)effects.get(index)).process(buffer, buffer2, inputFile.getFormat());
                        else
                           if (inputFile.getFormat().getSampleSizeInBits() == 8)
                              ((Track3)effects.get(index)).prepare(buffer, buffer2, inputFile.getFormat());
               }
            }
            // Only buffer.length bytes are written, so an effect that changes the length changes
            // the output size.
            outputFile.write(buffer.data, 0, buffer.length);
            totalEffectiveBytes += buffer.length;
            bytesToProcess -= 12288L;
            bytesToRead = Math.min(12288L, bytesToProcess);
            currentProgress++;
            progressDialog.setProgress(currentProgress);
            // On cancel, the header is rewritten with the count of bytes written so far and the
            // output is closed, leaving a file with just the processed part.
            if (progressDialog.cancelled == true)
            {
            // Update the wave header
               outputFile.setDataSize(totalEffectiveBytes);
               outputFile.writeHeader();
               outputFile.close();
               progressDialog.dispose();
               return;
            }
         }
         catch (IOException ex)
         {
            JOptionPane.showMessageDialog(CurvePoint.frame, "Error when attemting to process the effect", "Error", JOptionPane.ERROR_MESSAGE);
            progressDialog.dispose();
            return;
         }
      }
      while (true);
      try
      {
         // Update the wave header
         outputFile.setDataSize(totalEffectiveBytes);
         outputFile.writeHeader();
         outputFile.close();
         inputFile.close();
         File newFile = new File(outputFile.path);
         int i2;
         String newFileName2 = newFile.getName();
         if ((i2 = newFileName2.lastIndexOf(System.getProperty("file.separator"))) >= 0)
            newFileName2 = newFileName2.substring(i2);
         WaveformPanel activeTrack3 = owner.trackList.getTrack(trackIndex);
         // From here the track uses the new file in place of its original.
         activeTrack3.loadAudio(newFile);
      }
      catch (IOException ex)
      {
         JOptionPane.showMessageDialog(CurvePoint.frame, "Error when attemting to open the newly created file", "Error", JOptionPane.ERROR_MESSAGE);
         progressDialog.dispose();
         return;
      }
      }
      // Notifies trackList for each processed effect index, from last to first, with false as the
      // third argument.
      for (int i1 = endIndex; i1 >= startIndex; i1--)
         trackList.onValueChanged(trackIndex, i1, false);
      progressDialog.dispose();
   }
}
