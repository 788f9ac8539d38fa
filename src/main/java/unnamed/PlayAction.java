/*
 * Swing action that calls nudgePlayhead(true) on the media panel's editor; StopAction passes
 * false.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class PlayAction
  extends AbstractAction
{

  private MediaPanel owner;

  PlayAction(MediaPanel parent)
  {
    owner = parent;
  }

  @Override
  public final void actionPerformed(ActionEvent e)
  {
    owner.editor.nudgePlayhead(true);
  }

}
