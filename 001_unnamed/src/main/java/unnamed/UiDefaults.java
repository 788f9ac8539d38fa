package unnamed;

//This class defines some default UI parameters

public final class UiDefaults {

	//Initial display parameters
	public static int defaultScale = 50;
	public static int defaultOffset = 20;
	
}
