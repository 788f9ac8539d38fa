/*
 * Runs a StretchSettings conversion of a wave's audio into a new file and switches the wave to it;
 * the caller sets wave, converter and progress first. If the user agrees, the same is done for
 * other waves on the wave's track that share the source file. The new file gets a header, then the
 * converted data, then a second header write. run then finds the track, asks the shared-file
 * question and stores an undo record labelled as a stretch. Finally it reopens each affected view
 * with its earlier timing.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.swing.JOptionPane;

public final class WaveSaver implements Runnable {
  public ProgressBarDialog progress;
  public StretchSettings converter;
  public TrackView wave;
  private WaveEditorDialog editor;

  public WaveSaver(WaveEditorDialog editor1) {
    editor = editor1;
  }

  @Override
  public final void run() {
    String s = BeatSettings.nextFreeName(wave.audioFile.path);
    AudioFormat audioformat1 = wave.audioFile.getFormat();
    WaveFile file;
    boolean flag;
    try {
      file = new WaveFile(s, "rw", true, audioformat1);
      // The source must read as RIFF and be positioned at its data chunk before conversion; each
      // failed step closes the new file, disposes the progress dialog and returns without touching
      // any view.
      if (!wave.audioFile.readRiffHeader()) {
        file.close();
        progress.dispose();
        return;
      }
      if (!wave.audioFile.enterChunk("data")) {
        file.close();
        progress.dispose();
        return;
      }
      if (!file.writeHeader()) {
        file.close();
        progress.dispose();
        return;
      }
      converter.convert(wave.audioFile, file, progress);
      // The header is written again once convert has finished, so it is written both before and
      // after the data.
      if (!file.writeHeader()) {
        file.close();
        progress.dispose();
        return;
      }
      file.close();
      wave.audioFile.close();
    } catch (IOException ioexception) {
      JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot save the file",
                                    "Error", 0);
      progress.dispose();
      return;
    }
    // flag stops both search loops at the first match; with no match, k stays 0.
    int i = 0;
    int k = 0;
    // Find the track holding the wave
    for (flag = false;
         i < UiDefaults.multitrackTrackCount && flag == false; i++) {
      for (int j = 0;
           j < editor.trackPanels[i].waves.size() && flag == false; j++) {
        if (wave == editor.trackPanels[i].getWave(j)) {
          flag = true;
          k = i;
        }
      }
    }

    boolean flag1 = false;
    boolean flag2 = false;
    for (int l = 0;
         l < editor.trackPanels[k].waves.size() && flag1 == false
                && flag2 == false; l++) {
      // Compares against the wave's own path, which is still the source path here because the
      // reopen happens later.
      if (editor.trackPanels[k].getWave(l).audioFile.path
          .equals(wave.audioFile.path)
          && editor.trackPanels[k].getWave(l) != wave) {
        Object aobj[] = {
            "Yes", "No"};
        int byte0;
        if ((byte0 = JOptionPane.showOptionDialog(CurvePoint.frame,
            "Do you want to convert the remaining waves that use the same file?",
            "Warning", 0, 3, null, aobj, ((Object) (aobj[1]))))
            == 0) {
          flag1 = true;
        }
        flag2 = true;
      }
    }

    double f1 = wave.getStartTime();
    double f2 = wave.getSelectionStart();
    double f3 = wave.getDuration();
    File file1 = new File(wave.audioFile.path);
    // The stretch is undone through a ReverseUndo, which replays the recorded WaveMoveEdit and
    // repaints the track panels.
    ReverseUndo reverseundo;
    (reverseundo = new ReverseUndo(editor)).undoList.state = editor.project
        .getTrack(k);
    reverseundo.undoList.addBlock(wave);
    if (flag1) {
      for (int i1 = editor.trackPanels[k].waves.size() - 1; i1 >= 0; i1--) {
        if (editor.trackPanels[k].getWave(i1).audioFile.path
            .equals(file1.getPath())
            && editor.trackPanels[k].getWave(i1) != wave) {
          reverseundo.undoList.addBlock(editor.trackPanels[k]
              .getWave(i1));
        }
      }

    }
    CurvePoint.undoManager.storeUndo(new Object[] {
        reverseundo}, "Undo Stretch Wave",
                                  (byte) 0, null);
    // Before the reopen this calls addTrackEnvelope with the old audio file, where WaveReverser
    // calls setTrackParam instead.
    editor.project.addTrackEnvelope(k, wave.audioFile);
    File file2 = new File(file.path);
    // On failure only the progress dialog is closed; the undo record has already been stored.
    if (!wave.openAudioFile(file2, -1F, -1)) {
      JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot open the file",
                                    "Error", 0);
      progress.dispose();
      return;
    }
    wave.setTrackName(file2.getName());
    wave.setStartTime(f1);
    wave.setOffsetPosition(f2, false);
    wave.audioFile.setSelectionLength(f3);
    editor.project.addEnvelope(wave.audioFile, k);
    wave.startRedraw();
    progress.dispose();
    if (flag1) {
      // Walks track k from the end; a shared wave that fails to open ends run at once, so
      // startUpdateThread is skipped.
      for (int j1 = editor.trackPanels[k].waves.size() - 1; j1 >= 0; j1--) {
        if (editor.trackPanels[k].getWave(j1) != wave
            && editor.trackPanels[k].getWave(j1).audioFile.path
            .equals(file1.getPath())) {
          double d = editor.trackPanels[k].getWave(j1).getStartTime();
          double d1 = editor.trackPanels[k].getWave(j1).
              getSelectionStart();
          double d2 = editor.trackPanels[k].getWave(j1).getDuration();
          editor.project.addTrackEnvelope(k, editor.trackPanels[k]
                                              .getWave(j1).audioFile);
          if (!editor.trackPanels[k].getWave(j1).openAudioFile(file2, -1F, -1)) {
            JOptionPane.showMessageDialog(CurvePoint.frame,
                "Cannot open the file", "Error", 0);
            return;
          }
          editor.trackPanels[k].getWave(j1).setTrackName(file2.getName());
          editor.trackPanels[k].getWave(j1).setStartTime(d);
          editor.trackPanels[k].getWave(j1).setOffsetPosition(d1, false);
          editor.trackPanels[k].getWave(j1).audioFile.
              setSelectionLength(d2);
          editor.project.addEnvelope(editor.trackPanels[k].getWave(j1).
                                     audioFile, k);
          editor.trackPanels[k].getWave(j1).startRedraw();
        }
      }

    }
    editor.startUpdateThread();
  }
}
