package com.lorsalix.android.queeryme.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Current conditions plus the forecast days, filled in by WeatherParser. weatherDays.get(0) is
 * today and WeatherFragment reads indices 0 to 7. All values are feed text.
 */
public class WeatherReport {
	public String temperature;
	public String iconCode;
	public String sky;
	public String windChill;
	public String dewpoint;
	public String humidity;
	public String visibility;
	public List<WeatherDay> weatherDays = new ArrayList<WeatherDay>();
}
