/*
 * On the first resize it puts the host's split pane divider 170 pixels above the host's bottom,
 * then unregisters itself; a 600-pixel-high host gives 430.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class DividerResizeListener
  extends ComponentAdapter
{

  private SplitHost owner;

  DividerResizeListener(SplitHost splitHost)
  {
    owner = splitHost;
  }

  @Override
  public final void componentResized(ComponentEvent e)
  {
    owner.splitPane.setDividerLocation(
      owner.getBounds().height - 170);
    owner.splitPane.removeComponentListener(this);
  }

}
