/*
 * Renders a chain of processing blocks, indices firstBlock through lastBlock of blocks, into new
 * copies of the audio files used by one track's wave blocks, then reopens each wave block on its
 * copy. Each distinct source path is exported once. Later blocks on the same path are reopened on
 * the copy already written, found through the parallel processedFiles and newFilenames lists. Data
 * streams in 12288-byte chunks, each passed through the blocks before being written, with
 * sidechain blocks first rendering their source track. Afterwards the track panel is laid out
 * again and the listener is told about each block.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.swing.JOptionPane;

public final class WaveExportTask implements Runnable {

    /**
     * Index into both project.trackPanels and project.project's tracks; the same track is read,
     * exported and reopened.
     */
    public int trackIndex;
    public ValueListener listener;
    public Vector blocks;
    /**
     * Inclusive range of blocks applied to every chunk; at the end the listener is notified once
     * for each index in it.
     */
    public int firstBlock;
    public int lastBlock;
    public ProgressBarDialog progress;
    private WaveEditorDialog project;

    public WaveExportTask(WaveEditorDialog project) {
        this.project = project;
        blocks = null;
        firstBlock = 0;
        lastBlock = 0;
        progress = null;
    }

    public void run() {
        int b;
        // Each block in the range is cleared once before the first file, so its state is not reset
        // between files of the track.
        for (b = firstBlock; b <= lastBlock; b++)((BasicTrack) blocks.get(b)).clear();
        // Each block's file is positioned at the offset from getDataOffset2 before any export
        // reads from it; a failure aborts before any file is created.
        for (b = 0; b < project.trackPanels[trackIndex].waves.size(); b++) {
            try {
                project.trackPanels[trackIndex].getWave(b).audioFile.seek(
                        project.trackPanels[trackIndex].getWave(b).audioFile.getDataOffset2());
            } catch (IOException exc) {
                JOptionPane.showMessageDialog(
                        CurvePoint.frame,
                        new StringDecoder(
                                new long[]{-5461948424480427726L, -4880146435581898417L
                                    , -1010984361353611776L, 5878440864675636681L, -8241367500090901323L
                                    , -8547625599136982679L, 2092618118440224805L}).toString(),
                        new StringDecoder(
                                new long[]{3206868115057844711L, 3163388473246415219L}).toString(),
                        JOptionPane.ERROR_MESSAGE);
                progress.dispose();
                return;
            }
        }
        // Parallel lists: index i pairs an exported source path with the name it was written to.
        // Entries are added only after a successful export of a path not yet listed, so the paths
        // are distinct and at most one index matches.
        Vector processedFiles = new Vector(0);
        Vector newFilenames = new Vector(0);
        // Audio file of the block most recently reopened after a fresh export; null until the
        // first export finishes.
        WaveformFile2 src = null;
        for (int t = 0; t < project.trackPanels[trackIndex].waves.size(); t++) {
            WaveformFile2 srcFile = project.trackPanels[trackIndex].getWave(t).audioFile;
            boolean alreadyExported = false;
            // A block whose path was already exported keeps its start, selection start and
            // duration and is reopened on that earlier copy. Its waveform is removed from the
            // project track before the reopen and added back after it.
            for (b = 0; b < processedFiles.size(); b++) {
                if (srcFile.path.equals((String) processedFiles.get(b))) {
                    double startTime = project.trackPanels[trackIndex].getWave(t).getStartTime();
                    double selStart = project.trackPanels[trackIndex].getWave(t).getSelectionStart();
                    double selLen = project.trackPanels[trackIndex].getWave(t).getDuration();
                    project.project.getTrack(trackIndex).removeWaveform(project.trackPanels[trackIndex].getWave(t).audioFile);
                    project.trackPanels[trackIndex].getWave(t).closeFiles();
                    if (!project.trackPanels[trackIndex].getWave(t).openAudioFile(
                            new File((String) newFilenames.get(b)), -1.0f, -1)) {
                        JOptionPane.showMessageDialog(
                                CurvePoint.frame,
                                new StringDecoder(
                                        new long[]{1174119315869369518L, 4321649424999253395L, -4492373478930243678L
                                            , -6081229856386605102L, -1286918348233387543L, 6958268881591195858L
                                            , 3904800501851951466L}).toString(),
                                new StringDecoder(
                                        new long[]{3206868115057844711L, 3163388473246415219L}).toString(),
                                JOptionPane.ERROR_MESSAGE);
                        progress.dispose();
                        return;
                    }
                    project.trackPanels[trackIndex].getWave(t).setStartTime(startTime);
                    project.trackPanels[trackIndex].getWave(t).setOffsetPosition(selStart, false);
                    project.trackPanels[trackIndex].getWave(t).audioFile.setSelectionLength(selLen);
                    project.trackPanels[trackIndex].getWave(t).setTrackName(src.path);
                    project.project.getTrack(trackIndex).addWaveform(project.trackPanels[trackIndex].getWave(t).audioFile);
                    alreadyExported = true;
                }
            }
            if (alreadyExported) continue;
            // A fresh name derived from the source path receives the processed copy.
            String newFilename = BeatSettings.
                    nextFreeName(srcFile.path);

            WaveformFile2 dst;
            try {
                dst = new WaveformFile2(newFilename, new StringDecoder(
                        new long[]{9013675492326418480L, -3888920015382229911L}).toString(), true);
                dst.setFormat(srcFile.getFormat());
                dst.writeHeader();
                long dataSize = srcFile.getDataSize();
                AudioBuffer buffer1 = new AudioBuffer();
                AudioBuffer buffer2 = new AudioBuffer();
                AudioBuffer buffer3 = new AudioBuffer();
                AudioBuffer buffer4 = new AudioBuffer();
                AudioBuffer buffer5 = new AudioBuffer();
                // All five buffers hold 12288 bytes and start at the source file's position.
                buffer1.allocate(12288);
                buffer2.allocate(12288);
                buffer3.allocate(12288);
                buffer4.allocate(12288);
                buffer5.allocate(12288);
                buffer1.time = srcFile.position;
                buffer2.time = srcFile.position;
                buffer3.time = srcFile.position;
                buffer4.time = srcFile.position;
                buffer5.time = srcFile.position;
                AudioFormat format = srcFile.getFormat();
                // Duration is frames per chunk over sample rate: for stereo 16-bit, 12288 /
                // (2*16/8) = 3072 frames, and at 44100 Hz that gives about 0.0697 s.
                buffer1.duration = (double) (12288 /
                        (format.getChannels() * format.getSampleSizeInBits() / 8)) / format.getSampleRate();
                buffer2.duration = buffer3.duration = buffer1.duration;
                long read = 0;
                // len is the byte count of the current chunk: a full 12288 until the last, shorter
                // one.
                long len = Math.min(12288L, dataSize);
                // The range counts whole chunks by integer division, and rangeLevel rises by one
                // per chunk.
                progress.setRange(0, (int) (dataSize / 12288L));
                int rangeLevel = 0;
                for (; ; ) {
                    // For 30000 bytes the chunks are 12288, 12288 and 5424, after which dataSize
                    // is -6864 and the loop ends with read at 30000.
                    if (dataSize <= 0) break;
                    srcFile.read(buffer1.data, 0, (int) len);
                    float sampleRate = format.getSampleRate();
                    for (b = firstBlock; b <= lastBlock; b++) {
                        // SIDECHAIN COMPRESSION
                        if (((BasicTrack) blocks.get(b)).getKind() == 14) {
                            if (srcFile.getFormat().getSampleSizeInBits() == 32)
                                project.project.getTrack(((SideChainCompressor) blocks.get(b)).sourceTrack)
                                        .render(buffer3, buffer4, buffer5, false, 0, 0, srcFile.getFormat());
                            if (srcFile.getFormat().getSampleSizeInBits() == 24)
                                project.project.getTrack(((SideChainCompressor) blocks.get(b)).sourceTrack)
                                        .mix(buffer3, buffer4, buffer5, false, 0, 0, srcFile.getFormat());
                            if (srcFile.getFormat().getSampleSizeInBits() == 16)
                                project.project.getTrack(((SideChainCompressor) blocks.get(b)).sourceTrack)
                                        .process(buffer3, buffer4, buffer5, false, 0, 0, srcFile.getFormat());
                            if (srcFile.getFormat().getSampleSizeInBits() == 8)
                                project.project.getTrack(((SideChainCompressor) blocks.get(b)).sourceTrack)
                                        .prepare(buffer3, buffer4, buffer5, false, 0, 0, srcFile.getFormat());
                        }
                        // Each block then works on buffer1 with buffer3 as its second input, using
                        // the same choice by sample size. Other sizes call no block, and the chunk
                        // is written as read.
                        if (srcFile.getFormat().getSampleSizeInBits() == 32)
                            ((Track3) blocks.get(b)).render(buffer1, buffer3, srcFile.getFormat());
                        else if (srcFile.getFormat().getSampleSizeInBits() == 24)
                            ((Track3) blocks.get(b)).mix(buffer1, buffer3, srcFile.getFormat());
                        else if (srcFile.getFormat().getSampleSizeInBits() == 16)
                            ((Track3) blocks.get(b)).process(buffer1, buffer3, srcFile.getFormat());
                        else if (srcFile.getFormat().getSampleSizeInBits() == 8)
                            ((Track3) blocks.get(b)).prepare(buffer1, buffer3, srcFile.getFormat());
                    }
                    dst.write(buffer1.data, 0, (int) len);
                    read += len;
                    // dataSize shrinks by a full 12288 even on the last, shorter chunk, so it
                    // reaches zero or below and the loop ends; read adds only the bytes actually
                    // handled.
                    dataSize -= 12288L;
                    len = Math.min(12288L, dataSize);
                    // Times advance by one chunk's duration for buffer1 to buffer3.
                    buffer1.time += buffer1.duration;
                    buffer2.time = buffer3.time = buffer1.time;
                    rangeLevel++;
                    progress.setProgress(rangeLevel);
                    // Cancelling finalises the partial file with the bytes written so far, but
                    // leaves the block on its old file and skips the relayout and the listener.
                    if (progress.cancelled) {
                        dst.setDataSize(read);
                        dst.writeHeader();
                        dst.close();
                        progress.dispose();
                        return;
                    }
                }
                dst.setDataSize(read);
                dst.writeHeader();
                dst.close();
                File theFile = new File(dst.path);
                String shortName = theFile.getName();
                int sep = shortName.lastIndexOf(System.getProperty("file.separator"));
                if (sep >= 0) shortName = shortName.substring(sep);
                // The reopen is bracketed the same way: the waveform is removed from the project
                // track before closing, and addEnvelope registers the new file afterwards.
                project.project.getTrack(trackIndex).removeWaveform(project.trackPanels[trackIndex].getWave(t).audioFile);
                project.trackPanels[trackIndex].getWave(t).closeFiles();
                if (!project.trackPanels[trackIndex].getWave(t).openAudioFile(theFile, -1.0f, -1)) {
                    JOptionPane.showMessageDialog(
                            CurvePoint.frame,
                            new StringDecoder(
                                    new long[]{1815374255614022777L, 4000130362960532470L, -4376995489551955243L
                                        , -4593471864901878948L, 801257123370138844L, -3444254754447837550L, 1474695106457363191L}).toString(),
                            new StringDecoder(
                                    new long[]{5636260638129550008L, 8653251196084551332L}).toString(),
                            JOptionPane.ERROR_MESSAGE);
                    progress.dispose();
                    return;
                }
                project.trackPanels[trackIndex].getWave(t).setTrackName(shortName);
                // src now refers to the reopened file, which takes the old file's position,
                // selection start and selection length.
                src = project.trackPanels[trackIndex].getWave(t).audioFile;
                src.setPosition(srcFile.position);
                src.setSelectionStart(srcFile.selectionStart, false);
                src.setSelectionLength(srcFile.selectionLength);
                project.project.addEnvelope(project.trackPanels[trackIndex].getWave(t).audioFile, trackIndex);
                // The new copy is also opened in the single-wave view under its short name.
                BeatSettings.singleWaveView.openFile(theFile, null, 0, 0, null, null, false, shortName, false, false);
            } catch (IOException exc) {
                JOptionPane.showMessageDialog(
                        CurvePoint.frame,
                        new StringDecoder(
                                new long[]{1815374255614022777L, 4000130362960532470L, -4376995489551955243L
                                    , -4593471864901878948L, 801257123370138844L, -3444254754447837550L, 1474695106457363191L}).toString(),
                        new StringDecoder(
                                new long[]{5636260638129550008L, 8653251196084551332L}).toString(),
                        JOptionPane.ERROR_MESSAGE);
                progress.dispose();
                return;
            }
            // Recorded only after the export and the reopen both succeeded, so a later block with
            // this path reuses newFilename.
            processedFiles.add(new String(srcFile.path));
            newFilenames.add(newFilename);
        }
        project.trackPanels[trackIndex].layoutWaves();
        project.trackPanels[trackIndex].revalidate();
        project.trackPanels[trackIndex].repaint();
        // Listener calls run from lastBlock down to firstBlock, each with false.
        for (int a = lastBlock; a >= firstBlock; a--) {
            listener.onValueChanged(trackIndex, a, false);
        }
        progress.dispose();
    }
}
