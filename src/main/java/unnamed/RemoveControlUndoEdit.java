/*
 * Undo record that, when read back, restores the held marker: note's MIDI event is added back to
 * the sequence track numbered note.track, and the component rejoins the panel, which is then
 * relaid out and repainted. Writing stores nothing.
 */
package unnamed;

final class RemoveControlUndoEdit implements UndoRecord {
   private MarkerTrackPanel trackPanel;
   public TrackEvent note;

   private RemoveControlUndoEdit(MarkerTrackPanel panel) {
      super();
      this.trackPanel = panel;
   }

   public final boolean writeTo(TempFile file) {
      return true;
   }

   public final boolean readFrom(TempFile file) {
      this.trackPanel.sequence.getTracks()[this.note.track].add(this.note.event);
      this.trackPanel.add(this.note);
      this.trackPanel.revalidate();
      this.trackPanel.repaint();
      return true;
   }

   RemoveControlUndoEdit(MarkerTrackPanel panel, byte ignored) {
      this(panel);
   }
}
