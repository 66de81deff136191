package com.lorsalix.android.queeryme;

/**
 * The app's meta data, filled from the manifest by LoadingScreenActivity and read everywhere.
 */
public class Common {
	public static int APPLICATION_ID;
	public static String XML_VERSION;
	public static String QUANTCAST_API_KEY;
	public static String APPLICATION;
	public static String ACCENT_COLOR_HEX;
	public static int ACCENT_COLOR_R;
	public static int ACCENT_COLOR_G;
	public static int ACCENT_COLOR_B;
	public static String PUBLISHER;
	public static String PUBLISHER_URL;
	public static String GOOGLE_PROJECT_ID;
}
