package com.lorsalix.android.queeryme.data;

/**
 * One day of a weather forecast, filled in by WeatherParser. All values are feed text: hi, low,
 * precipProb and windSpeed are numbers, windDir is degrees, skycode names the wx_ icon.
 */
public class WeatherDay {
	public String day;
	public String skytext;
	public String skycode;
	public String hi;
	public String low;
	public String precipProb;
	public String windDir;
	public String windSpeed;
}
