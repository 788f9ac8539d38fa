/*
 * Swing action that calls nudgeScroll(true) on the media panel's editor; LoopOffAction passes
 * false.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class LoopOnAction
  extends AbstractAction
{

  private MediaPanel owner;

  LoopOnAction(MediaPanel parent)
  {
    owner = parent;
  }

  @Override
  public final void actionPerformed(ActionEvent e)
  {
    owner.editor.nudgeScroll(true);
  }

}
