/*
 * Exports the session's audio file to a new file and opens the result in the single-wave view. run
 * creates the destination under a name derived from the source path, checks the source header,
 * enters a chunk and writes the destination header. The stretch settings then convert the audio
 * with the progress dialog, the header is written again and both files are closed. The effects,
 * gain, pan and two envelopes of the engine's first track go to the view with the new file. Each
 * failure shows an error dialog, disposes the progress dialog and stops.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JOptionPane;

public final class ExportTask implements Runnable
{
    private WaveEditor owner;
    /**
     * options, source, session and dialog must all be assigned before run, which dereferences each
     * of them without a null check.
     */
    public StretchSettings options;
    public AudioEngine2 source;
    public TrackView session;
    public ProgressBarDialog dialog;

    public ExportTask(WaveEditor parent)
    {
        owner = parent;
    }

    public final void run()
    {
        // The new file takes the session file's audio format.
        String destinationPath = BeatSettings.nextFreeName(session.audioFile.path);
        WaveformFile2 destination;
        try {
            destination = new WaveformFile2(destinationPath, (new StringDecoder(new long[] {
                4161533617824889983L, 8452900694672255139L
            })).toString(), true, session.audioFile.getFormat());
            // Each setup failure shows the same message and title with message type 0,
            // JOptionPane's error type, then closes the destination and dismisses the progress
            // dialog.
            if(!session.audioFile.readRiffHeader())
            { 
                JOptionPane.showMessageDialog(CurvePoint.frame, (new StringDecoder(new long[] {
                    5702046707121965904L, 5352227231234258915L, -7080409533322224295L, -8623725994370548591L
                })).toString(), (new StringDecoder(new long[] {
                    -5773763732457511234L, 7580655173736378282L
                })).toString(), 0);
                destination.close();
                dialog.dispose();
                return;
            }
            if(!session.audioFile.enterChunk((new StringDecoder(new long[] {
                -3920074909962769367L, -3399262820504406468L
            })).toString())) { 
                JOptionPane.showMessageDialog(CurvePoint.frame, (new StringDecoder(new long[] {
                    5702046707121965904L, 5352227231234258915L, -7080409533322224295L, -8623725994370548591L
                })).toString(), (new StringDecoder(new long[] {
                    -5773763732457511234L, 7580655173736378282L
                })).toString(), 0);
                destination.close();
                dialog.dispose();
                return;
            }
            if(!destination.writeHeader())
            { 
                JOptionPane.showMessageDialog(CurvePoint.frame, (new StringDecoder(new long[] {
                    5702046707121965904L, 5352227231234258915L, -7080409533322224295L, -8623725994370548591L
                })).toString(), (new StringDecoder(new long[] {
                    -5773763732457511234L, 7580655173736378282L
                })).toString(), 0);
                destination.close();
                dialog.dispose();
                return;
            }
        }
        catch(IOException exception)
        { 
            // The IOException can come from creating the destination as well as from the checks,
            // so destination may be unassigned here and only the dialog is disposed.
            JOptionPane.showMessageDialog(CurvePoint.frame, (new StringDecoder(new long[] {
                5702046707121965904L, 5352227231234258915L, -7080409533322224295L, -8623725994370548591L
            })).toString(), (new StringDecoder(new long[] {
                -5773763732457511234L, 7580655173736378282L
            })).toString(), 0);
            dialog.dispose();
            return;
        }
        // The conversion runs on the thread executing run, reading the session file and writing
        // into destination, and a second header write follows it.
        options.convert(session.audioFile, destination, dialog);
        if(!destination.writeHeader())
        {
            JOptionPane.showMessageDialog(CurvePoint.frame, (new StringDecoder(new long[] {
                5702046707121965904L, 5352227231234258915L, -7080409533322224295L, -8623725994370548591L
            })).toString(), (new StringDecoder(new long[] {
                -5773763732457511234L, 7580655173736378282L
            })).toString(), 0);
            dialog.dispose();
            return;
        }
        try
        {
            destination.close();
            session.audioFile.close();
        }
        catch(IOException exception)
        {
            // A close failure gets its own message and title, distinct from the setup error.
            JOptionPane.showMessageDialog(CurvePoint.frame, (new StringDecoder(new long[] {
                1433183488221295853L, -6897324577171300987L, -3714317165602525767L, 2534378232315092743L
            })).toString(), (new StringDecoder(new long[] {
                5141195977712424527L, -6546954772992953425L
            })).toString(), 0);
            dialog.dispose();
            return;
        }
        File newFile = new File(destination.path);
        // copy the effects of the first track onto the exported file
        Vector efx = new Vector(0);
        // setSize fills the vector with nulls so that set(i, ...) can replace each slot in order;
        // each slot gets a new window of the same kind, whose settings are then copied from the
        // source effect.
        efx.setSize(source.getTrack(0).effects.size());
        for(int i = 0; i < efx.size(); i++)
        {
            efx.set(i, BeatSettings.createWindow(((BasicTrack)source.getTrack(0).effects.get(i)).getKind(), true));
            ((Track3)efx.get(i)).copyFrom((Track3)source.getTrack(0).effects.get(i));
        }

        // Gain and pan are read as plain values, while each envelope goes into a newly created
        // CurveData through copyFrom instead of passing the track's own object.
        float volume = source.getTrack(0).gainDb;
        float pan = source.getTrack(0).pan;
        CurveData volumeEnvelope = new CurveData();
        volumeEnvelope.copyFrom(source.getTrack(0).volumeEnvelope);
        CurveData panEnvelope = new CurveData();
        panEnvelope.copyFrom(source.getTrack(0).pitchEnvelope);
        BeatSettings.singleWaveView.openFile(newFile, efx, volume, pan, volumeEnvelope, panEnvelope, false, newFile.getName(), true, false);
        // The progress dialog closes only after the view has opened the file, and the owner's host
        // is refreshed last.
        dialog.dispose();
        owner.host.refresh();
    }
}
