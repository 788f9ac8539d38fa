/*
 * Splits a stereo wave into two files and shows each on screen; the caller fills wave, inputPath,
 * outputPath, format and progress before run starts. run finds the wave's track and asks once
 * whether other waves on that track that share its file should be converted too. It stores a
 * SplitUndo before any audio is written. The first output then replaces the wave's audio in place,
 * and the second goes into a new TrackView on a neighbouring track. The same is done for each
 * shared wave if the user agreed.
 */
package unnamed;

import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.swing.JOptionPane;

final class StereoSplitter implements Runnable {
  public TrackView wave;
  public String inputPath;
  public String outputPath;
  public ProgressBarDialog progress;
  public AudioFormat format;
  private WaveEditorDialog editor;

  StereoSplitter(WaveEditorDialog editor1) {
    editor = editor1;
  }

  @Override
  public final void run() {
    WaveFile file = null, file1 = null;
    try {
      try {
        // Both outputs use the caller's format; file is later reopened into the original wave and
        // file1 into the new view.
        file = new WaveFile(inputPath, "rw", true, format);
        file1 = new WaveFile(outputPath, "rw", true, format);
      } catch (IOException ioexception) {
        JOptionPane.showMessageDialog(CurvePoint.frame,
            "Cannot open the file", "Error",
            JOptionPane.ERROR_MESSAGE);
        return;
      }
      // New view for the second file; it is also entry 0 of the undo record's waves, so that
      // record names it for removal.
      TrackView trackview = new TrackView((byte) 0);
      int i = 0;
      int k = 0;
      int index = 0;
      // flag stops both search loops at the first match; if the wave is on no track, k and index
      // stay 0 and track 0 is used.
      boolean flag;
      // Find the track holding the wave and the wave's position in it
      for (flag = false; i < UiDefaults.multitrackTrackCount && flag == false; i++) {
        for (int j = 0;
             j < editor.trackPanels[i].waves.size() && flag == false; j++) {
          if (wave == editor.trackPanels[i].getWave(j)) {
            flag = true;
            k = i;
            index = j;
          }
        }
      }

      File file2 = new File(wave.audioFile.path);
      boolean flag1 = false;
      boolean flag2 = false;
      // Looks for one other wave on track k with the same file path; flag2 ends the scan at the
      // first such wave so the question is asked at most once, and flag1 records a Yes.
      for (int l = 0;
           l < editor.trackPanels[k].waves.size() && flag1 == false
                  && flag2 == false; l++) {
        if (editor.trackPanels[k].getWave(l).audioFile.path
            .equals(file2.getPath())
            && editor.trackPanels[k].getWave(l) != wave) {
          Object aobj[] = {
              "Yes", "No"};
          int byte0;
          // Index 0 is Yes and No is the default button; any other result, including closing the
          // dialog, leaves flag1 false.
          if ((byte0 = JOptionPane.showOptionDialog(CurvePoint.frame,
              "Do you want to convert the remaining waves that use the same file?",
              "Warning", JOptionPane.YES_NO_OPTION,
              JOptionPane.QUESTION_MESSAGE, null, aobj, ((Object) (aobj[1]))))
              == 0) {
            flag1 = true;
          }
          flag2 = true;
        }
      }

      SplitUndo splitundo;
      (splitundo = new SplitUndo(editor)).undoList.state = editor.project
          .getTrack(k);
      splitundo.undoList.addBlock(wave);
      splitundo.waves.add(trackview);
      splitundo.trackIndexes.add(new Integer(k));
      if (flag1) {
        // Walks the track from the end and adds a block plus a fresh placeholder view, stored with
        // track k, for each shared wave; the loop near the end walks in the same order, so its
        // l1-th placeholder belongs to the same wave.
        for (int i1 = editor.trackPanels[k].waves.size() - 1; i1 >= 0; i1--) {
          if (editor.trackPanels[k].getWave(i1).audioFile.path
              .equals(file2.getPath())
              && editor.trackPanels[k].getWave(i1) != wave) {
            splitundo.undoList.addBlock(editor.trackPanels[k]
                .getWave(i1));
            TrackView trackview1 = new TrackView((byte) 0);
            splitundo.waves.add(trackview1);
            splitundo.trackIndexes.add(new Integer(k));
          }
        }

      }
      CurvePoint.undoManager.storeUndo(new Object[] {
          splitundo}, "Undo Split Stereo Wave", (byte) 0, null);
      // Writes both outputs from the wave's current audio; they are closed here and reopened by
      // path below.
      wave.audioFile.splitChannels(file, file1, progress);
      file.close();
      file1.close();
      // Start time, selection start and duration are read before the reopen so the new audio can
      // be placed where the old audio was.
      double f1 = wave.getStartTime();
      double f2 = wave.getSelectionStart();
      double f3 = wave.getDuration();
      editor.project.setTrackParam(k, index);
      File firstFile = new File(file.path);
      // The original view keeps its track position and listeners and loads the first file; on
      // failure the progress dialog is closed and the second view is never added.
      if (!wave.openAudioFile(firstFile, -1F, -1)) {
        JOptionPane.showMessageDialog(CurvePoint.frame,
            "Cannot open the file", "Error",
            JOptionPane.ERROR_MESSAGE);
        progress.dispose();
        return;
      }
      wave.setTrackName(firstFile.getName());
      wave.setStartTime(f1);
      wave.setOffsetPosition(f2, false);
      wave.audioFile.setSelectionLength(f3);
      editor.project.addEnvelope(wave.audioFile, k);
      wave.startRedraw();
      // The second channel goes to the neighbouring track
      int otherTrack = k;
      // Example: a wave on track 2 sends its second file to track 3, while a wave on the last
      // track sends it to the track before.
      if (k < UiDefaults.multitrackTrackCount - 1) {
        otherTrack++;
      } else {
        otherTrack--;
      }
      File secondFile = new File(file1.path);
      trackview.setTrackName(secondFile.getName());
      // Copying the listeners makes the new view respond to the mouse through the same handlers as
      // the original wave.
      MouseListener amouselistener[] = wave.getMouseListeners();
      for (int j1 = 0; j1 < amouselistener.length; j1++) {
        trackview.addMouseListener(amouselistener[j1]);
      }

      MouseMotionListener amousemotionlistener[] = wave
          .getMouseMotionListeners();
      for (int k1 = 0; k1 < amousemotionlistener.length; k1++) {
        trackview.addMouseMotionListener(amousemotionlistener[k1]);
      }

      if (!trackview.openAudioFile(secondFile, -1F, -1)) {
        JOptionPane.showMessageDialog(CurvePoint.frame,
            "Cannot open the file", "Error",
            JOptionPane.ERROR_MESSAGE);
        progress.dispose();
        return;
      }
      trackview.setStartTime(f1);
      trackview.setOffsetPosition(f2, false);
      trackview.audioFile.setSelectionLength(f3);
      // The second view is added to the neighbouring panel and given its envelope there, not on
      // track k.
      editor.trackPanels[otherTrack].addWave(trackview);
      editor.project.addEnvelope(trackview.audioFile, otherTrack);
      progress.dispose();
      // Shared waves are handled only after the main pair is in place and the progress dialog has
      // closed.
      if (flag1) {
        // l1 starts at 1 because entry 0 of splitundo.waves is the main wave's second view; it
        // advances only after a placeholder has been added to a panel.
        int l1 = 1;
        for (int i2 = editor.trackPanels[k].waves.size() - 1; i2 >= 0; i2--) {
          if (editor.trackPanels[k].getWave(i2).audioFile.path
              .equals(file2.getPath())
              && editor.trackPanels[k].getWave(i2) != wave) {
            double d = editor.trackPanels[k].getWave(i2).getStartTime();
            double d1 = editor.trackPanels[k].getWave(i2)
                .getSelectionStart();
            double d2 = editor.trackPanels[k].getWave(i2).getDuration();
            // The shared wave's current audio file is passed to addTrackEnvelope before
            // openAudioFile replaces it.
            editor.project.addTrackEnvelope(k, editor.trackPanels[k]
                .getWave(i2).audioFile);
            // A failure here shows an error and moves on to the next shared wave instead of ending
            // run.
            if (!editor.trackPanels[k].getWave(i2).openAudioFile(firstFile,
                -1F, -1)) {
              JOptionPane.showMessageDialog(CurvePoint.frame,
                  "Cannot open the file", "Error",
                  JOptionPane.ERROR_MESSAGE);
            } else {
              editor.trackPanels[k].getWave(i2).setTrackName(
                  firstFile.getName());
              editor.trackPanels[k].getWave(i2).setStartTime(d);
              editor.trackPanels[k].getWave(i2).setOffsetPosition(d1,
                  false);
              editor.trackPanels[k].getWave(i2).audioFile
                  .setSelectionLength(d2);
              editor.project.addEnvelope(editor.trackPanels[k]
                                         .getWave(i2).audioFile, k);
              editor.trackPanels[k].getWave(i2).startRedraw();
              int neighbourTrack = k;
              if (k < UiDefaults.multitrackTrackCount - 1) {
                neighbourTrack++;
              } else {
                neighbourTrack--;
              }
              TrackView trackview2;
              (trackview2 = (TrackView) splitundo.waves.get(l1))
                  .setTrackName(secondFile.getName());
              MouseListener amouselistener1[] = editor.trackPanels[k]
                  .getWave(i2).getMouseListeners();
              for (int i3 = 0; i3 < amouselistener1.length; i3++) {
                trackview2.addMouseListener(amouselistener1[i3]);
              }

              MouseMotionListener amousemotionlistener1[] = editor.trackPanels[k]
                  .getWave(i2).
                  getMouseMotionListeners();
              for (int j3 = 0; j3 < amousemotionlistener1.length; j3++) {
                trackview2.addMouseMotionListener(
                    amousemotionlistener1[j3]);
              }

              if (!trackview2.openAudioFile(secondFile, -1F, -1)) {
                JOptionPane.showMessageDialog(CurvePoint.frame,
                    "Cannot open the file", "Error",
                    JOptionPane.ERROR_MESSAGE);
              } else {
                trackview2.setStartTime(d);
                trackview2.setOffsetPosition(d1, false);
                trackview2.audioFile.setSelectionLength(d2);
                editor.trackPanels[neighbourTrack].addWave(trackview2);
                editor.project.addEnvelope(trackview2.audioFile, neighbourTrack);
                l1++;
              }
            }
          }
        }

      }
      // Reached on every path that does not return early, even when some shared waves failed to
      // open.
      editor.startUpdateThread();
    } catch (IOException ioexception1) {
      JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot open the file",
                                    "Error", JOptionPane.ERROR_MESSAGE);
    }
  }
}
