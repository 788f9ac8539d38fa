package unnamed;

//This class defines some default UI parameters

public final class UiDefaults {

	//Initial display parameters
	public static int multitrackTrackCount = 50;
	/**
	 * These are not final, so any class may change them at runtime.
	 */
	public static int loopTrackCount = 20;
	
}
