/*
 * Timer task that waits until the note grid is idle. It then saves the grid's visible origin in
 * lastViewPosition, restarts rendering of the grid and of any marker track, and cancels and clears
 * scrollTimer.
 */
package unnamed;

import java.awt.Rectangle;
import java.util.TimerTask;

public final class AutoScrollTask extends TimerTask {
   private NoteEditorDialog frame;


   public AutoScrollTask(NoteEditorDialog dialog) {
      super();
      this.frame = dialog;
   }

   public final void run() {
      // A tick that arrives during rendering does nothing, so the timer keeps firing until one
      // finds the grid idle.
      if(!this.frame.noteGrid.rendering) {
         Rectangle visible = this.frame.noteGrid.getVisibleRect();
         this.frame.lastViewPosition.x = (int)visible.getX();
         this.frame.lastViewPosition.y = (int)visible.getY();
         this.frame.noteGrid.startRendering();

         if(this.frame.markerBar.track != null) {
            this.frame.markerBar.track.startRedraw();
         }

         this.frame.scrollTimer.cancel();
         this.frame.scrollTimer = null;
      }

   }
}
