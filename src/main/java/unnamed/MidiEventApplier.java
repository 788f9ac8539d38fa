/*
 * Undo record that adds stored MIDI events back to their tracks: readFrom adds effectsList[i] to
 * track trackIndexes[i] of the note grid's sequence, then restarts rendering. writeTo stores
 * nothing, so before readFrom runs both vectors must already be set and paired by index.
 */
package unnamed;

import java.util.Vector;

import javax.sound.midi.MidiEvent;

final class MidiEventApplier implements UndoRecord {
    public Vector effectsList;
    public Vector trackIndexes;
    private NoteEditorDialog owner;

    MidiEventApplier(final NoteEditorDialog owner) {
        this.owner = owner;
    }

    @Override
    public final boolean writeTo(final TempFile dataStream) {
        return true;
    }

    @Override
    public final boolean readFrom(final TempFile dataStream) {
        for (int i = 0; i < effectsList.size(); ++i) {
            final PianoRollPanel noteGrid = owner.noteGrid;
            noteGrid.player.sequence.getTracks()[((Integer) trackIndexes.get(i)).intValue()].add((MidiEvent) effectsList.get(i));
        }
        owner.noteGrid.startRendering();
        return true;
    }
}
