package unnamed;

// The version of the session file being read
public final class VersionInfo {

  /**
   * Static, so every reader sees the version of the most recently loaded session.
   */
  public static double version = 2.64; // Set by the session loader; this build's own files are 2.64
}
