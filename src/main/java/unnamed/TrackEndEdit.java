/*
 * Undo record that keeps a MIDI Track, a name and a duration in public fields and writes nothing
 * to the temp file. When read, and a note grid player exists, it renames the track. If the track's
 * last event is an end-of-track meta event, it moves that event to the tick for duration, rebuilds
 * the track ends and marks the MIDI file unsaved.
 */
package unnamed;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.Track;
import javax.swing.JOptionPane;

public final class TrackEndEdit
  implements UndoRecord
{

  private MediaPanel owner;

  public Track track;

  public String name;

  public double duration;

  public TrackEndEdit(MediaPanel parent)
  {
    owner = parent;
  }

  @Override
  public final boolean writeTo(TempFile output)
  {
    return true;
  }

  @Override
  public final boolean readFrom(TempFile input)
  {
    if (owner.editor.noteGrid.player != null)
    {
      owner.editor.noteGrid.player.renameTrack(name,
        track);

      MidiSequenceDoc player = owner.editor.noteGrid.player;
      double duration = this.duration;
      Track tr = track;

      // A missing sequence is reported but still returns true, so the rename above stays in
      // effect.
      if (player.sequence == null)
      {
        JOptionPane.showMessageDialog(CurvePoint.frame,
                                      "Cannot obtain MIDI sequence",
                                      "MIDI Error", JOptionPane.ERROR_MESSAGE);
        return true;
      }

      MidiEvent trackEnd = tr.get(tr.size() - 1);
      int status;
      // Status 255 (0xFF) marks a MIDI meta message, and byte 1 is its type; 0x2F is the standard
      // end-of-track type.
      if ( (status = trackEnd.getMessage().getStatus()) == 255)
      {
        byte[] data = trackEnd.getMessage().getMessage();

        if (data[1] == 0x2F)
        {
          tr.remove(trackEnd);
          MetaMessage trackEndMessage = new MetaMessage();
          try
          {
            trackEndMessage.setMessage(0x2F, (byte[])null, 0);
          } catch (InvalidMidiDataException ex)
          {
            return true;
          }

          // Duration 2.0 s with secondsPerTick 0.001 gives tick 2000; the cast truncates any
          // fraction.
          tr.add(new MidiEvent(trackEndMessage,
                               (long) (duration / player.secondsPerTick)));
          player.rebuildTrackEnds();
          CurvePoint.midiFileSaved = false;
        }
      }
    }
    return true;
  }

}
