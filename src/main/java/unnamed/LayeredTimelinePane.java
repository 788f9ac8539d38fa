/*
 * Layered pane that holds the dialog's playhead, laid out by TimelineLayout2; each no-argument
 * repaint also refreshes the dialog's playback when one exists.
 */
package unnamed;

import javax.swing.JLayeredPane;

public final class LayeredTimelinePane extends JLayeredPane {
   private NoteEditorDialog frame;


   public final void repaint() {
      super.repaint();
      if(this.frame.playback != null) {
         this.frame.playback.refresh();
      }

   }

   public LayeredTimelinePane(NoteEditorDialog dialog) {
      super();
      this.frame = dialog;
      this.setLayout(new TimelineLayout2(dialog));
      this.add(dialog.playhead);
   }
}
