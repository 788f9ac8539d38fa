/*
 * Swing action that calls nudgePlayhead(true) on the wave panel's editor; StopAltAction passes
 * false.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class PlayAltAction
  extends AbstractAction
{

  private WavePanel owner;

  PlayAltAction(WavePanel parent)
  {
    owner = parent;
  }

  @Override
  public final void actionPerformed(ActionEvent e)
  {
    owner.editor.nudgePlayhead(true);
  }

}
