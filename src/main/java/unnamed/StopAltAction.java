/*
 * Swing action that calls nudgePlayhead(false) on the wave panel's editor; PlayAltAction passes
 * true.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class StopAltAction
  extends AbstractAction
{

  private WavePanel owner;

  StopAltAction(WavePanel parent)
  {
    owner = parent;
  }

  @Override
  public final void actionPerformed(ActionEvent e)
  {
    owner.editor.nudgePlayhead(false);
  }

}
