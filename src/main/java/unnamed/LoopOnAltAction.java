/*
 * Swing action that calls nudgePlayheadLive(true) on the wave panel's editor; LoopOffAltAction
 * passes false.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class LoopOnAltAction
  extends AbstractAction
{

  private WavePanel owner;

  LoopOnAltAction(WavePanel parent)
  {
    owner = parent;
  }

  @Override
  public final void actionPerformed(ActionEvent e)
  {
    owner.editor.nudgePlayheadLive(true);
  }

}
