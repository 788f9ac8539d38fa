/*
 * Swing action that calls nudgePlayheadLive(false) on the wave panel's editor; LoopOnAltAction
 * passes true.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class LoopOffAltAction
  extends AbstractAction
{

  private WavePanel owner;

  LoopOffAltAction(WavePanel parent)
  {
    owner = parent;
  }

  @Override
  public final void actionPerformed(ActionEvent e)
  {
    owner.editor.nudgePlayheadLive(false);
  }

}
