/*
 * Shows current conditions and a seven-day forecast for the current city, read from an XML feed.
 * onStart and swipe-to-refresh both call updateWeather. It shows the refresh spinner, builds a new
 * parser for the feed and runs it on a LoadTask in the background. When the task finishes, it
 * calls weatherUpdated on the UI thread, which hides the spinner and fills the views that
 * onCreateView cached. The parser field ties each load to its result. onCreateView must run before
 * any load, since it sets swiper and every view that weatherUpdated writes.
 */
package com.lorsalix.android.queeryme.fragments;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.WeatherDay;
import com.lorsalix.android.queeryme.data.WeatherReport;
import com.lorsalix.android.queeryme.rss.WeatherParser;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.quantcast.measurement.service.QuantcastClient;

/**
 * Uses initAds and setupCity from CityAdFragment for the ad and city parts of the layout, and
 * serves as its own swipe-refresh listener.
 */
public class WeatherFragment extends CityAdFragment  implements SwipeRefreshLayout.OnRefreshListener  {
	
	protected  String TAG = "WeatherFragment";
	
	 /**
	  * Replaced on every updateWeather call; weatherUpdated reads the report from whichever parser
	  * this field holds when it runs.
	  */
	 protected WeatherParser parser;
	 /**
	  * Set in onCreateView; updateWeather and weatherUpdated both post to it, so neither may run
	  * before the view exists.
	  */
	 protected SwipeRefreshLayout swiper;

	 /**
	  * Current-conditions views, filled partly from the report itself and partly from weatherDays
	  * entry 0.
	  */
	 private TextView 	todayTemp;
	 private ImageView  todayIcon;
	 private TextView   todayHigh;
	 private TextView   todayLow;
	 private TextView   todayDesc;
	 private TextView   todayWindChill;
	 private TextView   todayDewpoint;
	 private TextView   todayWinds;
	 private TextView   todayPrecip;
	 private TextView   todayHumidity;
	 private TextView   todayVisibility;
	
	 /**
	  * Rows for days 1 to 7. Each row is filled from the weatherDays entry with the same index, so
	  * a successful report must hold at least eight days.
	  */
	 private TextView day1name;
	 private ImageView day1icon;
	 private TextView day1forecast;
	 private TextView day1hi;
	 private TextView day1lo;
	 private TextView day1precip;

	 private TextView day2name;
	 private ImageView day2icon;
	 private TextView day2forecast;
	 private TextView day2hi;
	 private TextView day2lo;
	 private TextView day2precip;
	
	 private TextView day3name;
	 private ImageView day3icon;
	 private TextView day3forecast;
	 private TextView day3hi;
	 private TextView day3lo;
	 private TextView day3precip;

	 private TextView day4name;
	 private ImageView day4icon;
	 private TextView day4forecast;
	 private TextView day4hi;
	 private TextView day4lo;
	 private TextView day4precip;
	
	 private TextView day5name;
	 private ImageView day5icon;
	 private TextView day5forecast;
	 private TextView day5hi;
	 private TextView day5lo;
	 private TextView day5precip;

	 private TextView day6name;
	 private ImageView day6icon;
	 private TextView day6forecast;
	 private TextView day6hi;
	 private TextView day6lo;
	 private TextView day6precip;
	
	 private TextView day7name;
	 private ImageView day7icon;
	 private TextView day7forecast;
	 private TextView day7hi;
	 private TextView day7lo;
	 private TextView day7precip;
	 
	
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// A failure to start the measurement session is only logged, so the fragment is still
		// created.
		try {
			QuantcastClient.beginSessionWithApiKey(getActivity(), Common.QUANTCAST_API_KEY);
		}
		catch (Exception e) {
			Log.e(TAG,"Quantcast failure",e);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment manager adds the returned view to parent
		// itself.
		View v = inflater.inflate(R.layout.fragment_weather, parent, false);
	
		swiper = (SwipeRefreshLayout) v.findViewById(R.id.list_swipe);
		// A pull on this layout calls onRefresh on this fragment.
		swiper.setOnRefreshListener(this);		
       
		RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.list_ad);
		initAds(rl);
		
		setupCity(v);
			
		Switch optSwitch1 = (Switch) v.findViewById(R.id.optionSwitch1);
		// GONE hides the layout's option switch and also frees its space, since this screen has no
		// use for it.
		optSwitch1.setVisibility(View.GONE);
		
		todayTemp = (TextView) v.findViewById(R.id.todayTemp);
		todayIcon = (ImageView) v.findViewById(R.id.todayIcon);
		todayHigh = (TextView) v.findViewById(R.id.todayHigh);
		todayLow = (TextView) v.findViewById(R.id.todayLow);
		todayDesc = (TextView) v.findViewById(R.id.todayDesc);
		todayWindChill = (TextView) v.findViewById(R.id.windChill);
		todayDewpoint = (TextView) v.findViewById(R.id.dewPoint);
		todayWinds = (TextView) v.findViewById(R.id.winds);
		todayPrecip = (TextView) v.findViewById(R.id.precip);
		todayHumidity = (TextView) v.findViewById(R.id.humidity);
		todayVisibility = (TextView) v.findViewById(R.id.visibility);
		
		day1name = (TextView) v.findViewById(R.id.day1);
		day1icon = (ImageView) v.findViewById(R.id.day1Icon);
		day1forecast = (TextView) v.findViewById(R.id.forecast1);
		day1hi = (TextView) v.findViewById(R.id.hi1);
		day1lo = (TextView) v.findViewById(R.id.lo1);
		day1precip = (TextView) v.findViewById(R.id.precip1);

		day2name = (TextView) v.findViewById(R.id.day2);
		day2icon = (ImageView) v.findViewById(R.id.day2Icon);
		day2forecast = (TextView) v.findViewById(R.id.forecast2);
		day2hi = (TextView) v.findViewById(R.id.hi2);
		day2lo = (TextView) v.findViewById(R.id.lo2);
		day2precip = (TextView) v.findViewById(R.id.precip2);

		day3name = (TextView) v.findViewById(R.id.day3);
		day3icon = (ImageView) v.findViewById(R.id.day3Icon);
		day3forecast = (TextView) v.findViewById(R.id.forecast3);
		day3hi = (TextView) v.findViewById(R.id.hi3);
		day3lo = (TextView) v.findViewById(R.id.lo3);
		day3precip = (TextView) v.findViewById(R.id.precip3);

		day4name = (TextView) v.findViewById(R.id.day4);
		day4icon = (ImageView) v.findViewById(R.id.day4Icon);
		day4forecast = (TextView) v.findViewById(R.id.forecast4);
		day4hi = (TextView) v.findViewById(R.id.hi4);
		day4lo = (TextView) v.findViewById(R.id.lo4);
		day4precip = (TextView) v.findViewById(R.id.precip4);

		day5name = (TextView) v.findViewById(R.id.day5);
		day5icon = (ImageView) v.findViewById(R.id.day5Icon);
		day5forecast = (TextView) v.findViewById(R.id.forecast5);
		day5hi = (TextView) v.findViewById(R.id.hi5);
		day5lo = (TextView) v.findViewById(R.id.lo5);
		day5precip = (TextView) v.findViewById(R.id.precip5);

		day6name = (TextView) v.findViewById(R.id.day6);
		day6icon = (ImageView) v.findViewById(R.id.day6Icon);
		day6forecast = (TextView) v.findViewById(R.id.forecast6);
		day6hi = (TextView) v.findViewById(R.id.hi6);
		day6lo = (TextView) v.findViewById(R.id.lo6);
		day6precip = (TextView) v.findViewById(R.id.precip6);

		day7name = (TextView) v.findViewById(R.id.day7);
		day7icon = (ImageView) v.findViewById(R.id.day7Icon);
		day7forecast = (TextView) v.findViewById(R.id.forecast7);
		day7hi = (TextView) v.findViewById(R.id.hi7);
		day7lo = (TextView) v.findViewById(R.id.lo7);
		day7precip = (TextView) v.findViewById(R.id.precip7);
		
		
		
		return v;
	}
	
	@Override
	public void onStart() {
		// Loads on every start, so coming back to the screen fetches fresh data. onCreateView has
		// already run by now, so the views are set.
		super.onStart();
		Log.e(TAG,">>> onStart <<<");
		updateWeather();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.e(TAG,">>> onStop <<<");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG,">>> onDestroy <<<");		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.e(TAG,">>> onResume <<<");
	}
	
	@Override
	public void onRefresh() {
		// Swipe-to-refresh triggers a fresh weather download.
		Log.e(TAG,"Refreshing the list!");
		updateWeather();		
	}
    
    /**
     * Starts a background load for the current city and weather type, and shows the spinner until
     * weatherUpdated hides it.
     */
    private void updateWeather() {

    	// setRefreshing is posted to the view's message queue rather than called directly, so it
    	// runs on the UI thread after any pending view work.
    	swiper.post(new Runnable() {
    		@Override
    		public void run() {
    			swiper.setRefreshing(true);
    		}
    	});
    	

		// A new parser is created for each load. Only the task that ran the parser this field
		// holds calls weatherUpdated, so an older load never reads a newer, unfinished one.
		parser = new WeatherParser();
		// The file name is made from the XML version, the city code from MainActivity and the
		// weather type from DataVault, so changing any of them selects a different feed.
		String URL = "http://www.appvendor.example/apps/"+Common.XML_VERSION+"/xml/weather_"+MainActivity.getCityCode()+"_" + DataVault.getWeatherType() + ".xml";
		parser.setUrl(URL);
		LoadTask task = new LoadTask("weather",parser);
		// doInBackground runs off the UI thread. The result reaches the screen only through
		// onPostExecute.
		task.execute();
		
    }
   
    /**
     * Maps an icon code to the drawable named wx_ plus that code; for example, code 32 gives
     * wx_32. getIdentifier returns 0 for an unknown name, and getDrawable(0) throws
     * Resources.NotFoundException, so an unknown code falls through to the catch.
     */
    private Drawable findIcon(String iconCode) {
    	String icon = "wx_"+iconCode;
    	Drawable d = null;
		
		try {
			 d =  MainActivity.TheMainActivity.getResources().getDrawable(MainActivity.TheMainActivity.getResources().getIdentifier(icon, "drawable", MainActivity.TheMainActivity.getPackageName()));
		}

		catch (Exception e) {
			// Every code without a drawable, including a null code that yields the name wx_null,
			// gets this one fallback icon.
			d = MainActivity.TheMainActivity.getResources().getDrawable(MainActivity.TheMainActivity.getResources().getIdentifier("wx_65", "drawable", MainActivity.TheMainActivity.getPackageName()));
		}
		
		return d;
		
    }
    
	/**
	 * Runs on the UI thread, called from onPostExecute, and writes every cached view, so the
	 * report must be complete when it gets here.
	 */
	private void weatherUpdated() {
		
		Log.e(TAG,"Weather has been updated.");
		// The spinner is hidden before the success check, so a failed load does not leave it
		// spinning.
		swiper.post(new Runnable() {
    		@Override
    		public void run() {
    			swiper.setRefreshing(false);
    		}
    	});
		// A feed that could not be read leaves the screen as it was.
		if (!parser.getSuccess())
			return;
		WeatherReport wr = parser.getWeather();
		// Entry 0 is today. Its hi, low, wind and precipitation fill the current block, while
		// temperature, sky, wind chill, dewpoint, humidity and visibility come from the report
		// itself.
		WeatherDay today  = wr.weatherDays.get(0);
		Drawable d;
		
		todayTemp.setText(wr.temperature+"˚");
		d = findIcon(wr.iconCode);
		todayIcon.setImageDrawable(d);
		// Labels go through DataVault.translateString, and values are shown as the feed gives
		// them, with a degree sign or unit appended.
		todayHigh.setText(DataVault.translateString("H")+" "+today.hi+"˚");
		todayLow.setText(DataVault.translateString("L")+" "+today.low+"˚");
		todayDesc.setText(DataVault.translateString(wr.sky));
		todayWindChill.setText(DataVault.translateString("Wind Chill")+": "+wr.windChill+"˚");
		todayDewpoint.setText(DataVault.translateString("Dewpoint")+": "+wr.dewpoint+"˚");
		// windDir is read as degrees. If it is missing or not a number, f stays 0, and the wind
		// shows as N.
		float f = 0f;
		try { 
			f = Float.parseFloat(today.windDir);
		}
		catch (Exception e) {}
		final String winddir = degrees2Dir(f);
		todayWinds.setText(DataVault.translateString("Winds")+": "+winddir+" @ "+today.windSpeed+DataVault.translateString("mph"));
		todayPrecip.setText(DataVault.translateString("Precip")+": "+today.precipProb+"%");
		todayHumidity.setText(DataVault.translateString("Humidity")+": "+wr.humidity+"%");
		todayVisibility.setText(DataVault.translateString("Visibility")+": "+wr.visibility+" "+DataVault.translateString("miles"));
		
		// Days 1 to 7 follow one pattern: a translated day name, skytext shown as is, an icon from
		// skycode, hi and low in degrees, and precipitation as a percent.
		WeatherDay day1 = wr.weatherDays.get(1);		
		day1name.setText(DataVault.translateString(day1.day));
		day1forecast.setText(day1.skytext);
		d = findIcon(day1.skycode);
		day1icon.setImageDrawable(d);
		day1hi.setText(day1.hi+"˚");
		day1lo.setText(day1.low+"˚");
		day1precip.setText(day1.precipProb+"%");
	
		WeatherDay day2  = wr.weatherDays.get(2);		
		day2name.setText(DataVault.translateString(day2.day));
		day2forecast.setText(day2.skytext);
		d = findIcon(day2.skycode);
		day2icon.setImageDrawable(d);
		day2hi.setText(day2.hi+"˚");
		day2lo.setText(day2.low+"˚");
		day2precip.setText(day2.precipProb+"%");
		
		WeatherDay day3  = wr.weatherDays.get(3);		
		day3name.setText(DataVault.translateString(day3.day));
		day3forecast.setText(day3.skytext);
		d =findIcon(day3.skycode);
		day3icon.setImageDrawable(d);
		day3hi.setText(day3.hi+"˚");
		day3lo.setText(day3.low+"˚");
		day3precip.setText(day3.precipProb+"%");
		
		WeatherDay day4  = wr.weatherDays.get(4);		
		day4name.setText(DataVault.translateString(day4.day));
		day4forecast.setText(day4.skytext);
		d = findIcon(day4.skycode);
		day4icon.setImageDrawable(d);
		day4hi.setText(day4.hi+"˚");
		day4lo.setText(day4.low+"˚");
		day4precip.setText(day4.precipProb+"%");
		
		WeatherDay day5  = wr.weatherDays.get(5);		
		day5name.setText(DataVault.translateString(day5.day));
		day5forecast.setText(day5.skytext);
		d = findIcon(day5.skycode);
		day5icon.setImageDrawable(d);
		day5hi.setText(day5.hi+"˚");
		day5lo.setText(day5.low+"˚");
		day5precip.setText(day5.precipProb+"%");
		
		WeatherDay day6  = wr.weatherDays.get(6);		
		day6name.setText(DataVault.translateString(day6.day));
		day6forecast.setText(day6.skytext);
		d = findIcon(day6.skycode);
		day6icon.setImageDrawable(d);
		day6hi.setText(day6.hi+"˚");
		day6lo.setText(day6.low+"˚");
		day6precip.setText(day6.precipProb+"%");
		
		WeatherDay day7  = wr.weatherDays.get(7);		
		day7name.setText(DataVault.translateString(day7.day));
		day7forecast.setText(day7.skytext);
		d = findIcon(day7.skycode);
		day7icon.setImageDrawable(d);
		day7hi.setText(day7.hi+"˚");
		day7lo.setText(day7.low+"˚");
		day7precip.setText(day7.precipProb+"%");

		
	}
	/**
	 * Rounds the angle to the nearest of 16 compass points 22.5 degrees apart by adding 0.5 and
	 * truncating. For example, 100 gives 4.44 + 0.5 = 4.94, which truncates to 4, or E. For 350,
	 * 15.56 + 0.5 truncates to 16, and % 16 wraps it to 0, or N.
	 */
	private String degrees2Dir(float f) {
		
		int val=(int)((f / 22.5) + 0.5);
		String[] arr={"N","NNE","NE","ENE","E","ESE", "SE", "SSE","S","SSW","SW","WSW","W","WNW","NW","NNW"};
		return arr[(val % 16)];
	}
	
	/**
	 * Runs r in the background, then weatherUpdated on the UI thread unless a newer load has
	 * replaced r as the parser. The result is always true, and onPostExecute ignores it.
	 */
	class LoadTask extends AsyncTask<Void, Integer, Boolean> {
    	private String name;
    	/**
    	 * The parser, held as a Runnable. onPostExecute compares it with the fragment's parser by
    	 * identity, not by equality.
    	 */
    	private Runnable r;
    	
    	public LoadTask(String name, Runnable r) {
    		this.name = name;
    		this.r = r;
    	}
    	@Override
		protected Boolean doInBackground(Void... params) {
			// Runs the whole download and parse on the worker thread. The parser keeps its success
			// flag and report for weatherUpdated to read.
			r.run();
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if (r == parser)
				weatherUpdated();		
		}
    }
	
}
