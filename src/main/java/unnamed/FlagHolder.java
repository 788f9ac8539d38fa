package unnamed;

// Class to hold a global flag
public final class FlagHolder {

  /**
   * One static value shared by every caller in the program; starts false.
   */
  public static boolean enabled = false;
}
