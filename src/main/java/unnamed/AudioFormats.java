package unnamed;

//Contains static arrays of available sampling rates and bit depths

public final class AudioFormats {

	//Sampling rates
	public static final int sampleRates[] =		 { 8000, 11025, 16000, 22050, 32000, 44100, 48000, 55125, 64000, 66150, 77175, 80000, 88200, 96000, 99225};
	/**
	 * Indexed in step with sampleRates, so adding or reordering a rate means changing both arrays.
	 */
	public static final String sampleRateLabels[] =  {"8 KHz", "11 KHz", "16 KHz", "22 KHz", "32 KHz", "44.1 KHz", "48 KHz", "55.1 KHz", "64 KHz", "66.2 KHz", "77.2 KHz", "80 KHz", "88.2 KHz", "96 KHz", "99.2 KHz"};
	
	//Bit depths
	public static final int bitDepths[] = {8, 16, 24, 32};
	/**
	 * Indexed in step with bitDepths.
	 */
	public static final String bitDepthLabels[] = {"8-bit", "16-bit", "24-bit", "32-bit"};
	
}
