/*
 * Undo record for a MIDI event: undoing removes event from track trackIndex of the dialog's
 * piano-roll sequence and restarts rendering, and writeTo stores nothing but returns true. Callers
 * set event and trackIndex before undo runs.
 */
package unnamed;

import javax.sound.midi.MidiEvent;

final class MidiEventUndo implements UndoRecord {
   public MidiEvent event;
   public int           trackIndex;
   private NoteEditorDialog owner;

   private MidiEventUndo(NoteEditorDialog owner) {
      this.owner = owner;
   }

   @Override
   public final boolean writeTo(TempFile t) {
      return true;
   }

   @Override
   public final boolean readFrom(TempFile t) {
      // undo: remove the event from its track and redraw
      PianoRollPanel n = owner.noteGrid;
      MidiSequenceDoc r = n.player;

      // trackIndex must be a valid index into the sequence's track array, or this line throws.
      r.sequence.getTracks()[trackIndex].remove(event);

      owner.noteGrid.startRendering();

      return true;
   }

   MidiEventUndo(NoteEditorDialog owner, byte unused) {
      this(owner);
   }
}
