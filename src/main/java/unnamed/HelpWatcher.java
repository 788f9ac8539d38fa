package unnamed;

import javax.help.HelpBroker;

public final class HelpWatcher implements Runnable
{
  public HelpBroker helpBroker;

  /**
   * Polls once a second; the JVM exits when display stops or on interrupt.
   */
  public final void run()
  {
    try
    {
      while (helpBroker.isDisplayed()) Thread.sleep(1000);
    }
    catch (InterruptedException e)
    {
      // an interrupt ends the wait and exits as well
    }
    System.exit(0);
  }
}
