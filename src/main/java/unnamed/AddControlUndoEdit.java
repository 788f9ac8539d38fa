/*
 * Undo record that, when read back, deletes the held marker: note's MIDI event is removed from the
 * sequence track numbered note.track, and the component leaves the panel, which is then relaid out
 * and repainted; note must be set first.
 */
package unnamed;

final class AddControlUndoEdit implements UndoRecord {
   private MarkerTrackPanel trackPanel;
   public TrackEvent note;

   private AddControlUndoEdit(MarkerTrackPanel panel) {
      super();
      this.trackPanel = panel;
   }

   public final boolean writeTo(TempFile file) {
      return true;
   }

   public final boolean readFrom(TempFile file) {
      this.trackPanel.sequence.getTracks()[this.note.track].remove(this.note.event);
      this.trackPanel.remove(this.note);
      this.trackPanel.revalidate();
      this.trackPanel.repaint();
      return true;
   }

   AddControlUndoEdit(MarkerTrackPanel panel, byte ignored) {
      this(panel);
   }
}
