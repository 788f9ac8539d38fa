/*
 * Swing action that calls nudgeScroll(false) on the media panel's editor; LoopOnAction passes
 * true.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class LoopOffAction
  extends AbstractAction
{

  private MediaPanel owner;

  LoopOffAction(MediaPanel parent)
  {
    owner = parent;
  }

  @Override
  public final void actionPerformed(ActionEvent e)
  {
    owner.editor.nudgeScroll(false);
  }

}
