/*
 * Swing action that calls nudgePlayhead(false) on the media panel's editor; PlayAction passes
 * true.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class StopAction
  extends AbstractAction
{

  private MediaPanel owner;

  StopAction(MediaPanel parent)
  {
    owner = parent;
  }

  @Override
  public final void actionPerformed(ActionEvent e)
  {
    owner.editor.nudgePlayhead(false);
  }

}
