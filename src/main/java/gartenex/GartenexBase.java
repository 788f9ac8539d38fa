package gartenex;

import javax.help.HelpBroker;

/** Holds the help broker of the help set that is displayed. */
public class GartenexBase
{
  /**
   * Static, so every user of this class shares one broker; null until set.
   */
  private static HelpBroker helpBroker;

  public static void setHelpBroker(HelpBroker broker)
  {
    helpBroker = broker;
  }

  public static HelpBroker getHelpBroker()
  {
    return helpBroker;
  }
}
