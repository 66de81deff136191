/*
 * Downloads a weather XML feed and fills one in-memory WeatherReport: current conditions from
 * rss/weather/current and one WeatherDay per rss/weather/forecast/day. Each element's start
 * callback creates a map, child callbacks store trimmed text by element name, and the end callback
 * copies the known keys into the report. run() streams the URL through an xmlpull SAX2 Driver into
 * the XMLActionParser, after which callers check getSuccess() and read getWeather().
 */
package com.lorsalix.android.queeryme.rss;

import android.util.Log;

import com.lorsalix.android.queeryme.data.WeatherDay;
import com.lorsalix.android.queeryme.data.WeatherReport;
import com.lorsalix.android.queeryme.xml.XMLActionCallback;
import com.lorsalix.android.queeryme.xml.XMLActionParser;

import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xmlpull.v1.sax2.Driver;

/**
 * Runnable that reads current conditions from rss/weather/current and the forecast days from
 * rss/weather/forecast/day into a WeatherReport. Nothing is stored in the database.
 */
public class WeatherParser implements Runnable
{
  private String              mFeedUrl;

  /**
   * Created once per parser; forecast days are appended, so a second run() on one instance adds
   * the days again.
   */
  private WeatherReport       mWeather    = new WeatherReport();
  private Map<String, String> mCurrent;
  private Map<String, String> mCurrentDay;

  private XMLActionParser     mHandler    = new XMLActionParser();
  private boolean             mSuccess    = false;

  private XMLActionCallback mCurrentCallback = new XMLActionCallback("rss/weather/current"){
    @Override
    public void onElementStart(String qName, Attributes attributes)
    {
      mCurrent = new HashMap<String, String>();
    }

    @Override
    public void onElementEnd(String innerText)
    {
      // Keys are renamed, e.g. icon_code to iconCode; an element missing from the feed leaves its
      // field null.
      mWeather.temperature = mCurrent.get("temperature");
      mWeather.iconCode = mCurrent.get("icon_code");
      mWeather.sky = mCurrent.get("sky");
      mWeather.windChill = mCurrent.get("wind_chill");
      mWeather.dewpoint = mCurrent.get("dewpoint");
      mWeather.humidity = mCurrent.get("humidity");
      mWeather.visibility = mCurrent.get("visibility");
    }
  };

  private XMLActionCallback mAllCurrentitemsCallback = new XMLActionCallback("rss/weather/current/*")
  {
    private String mName;

    @Override
    public void onElementStart(String qName, Attributes attributes)
    {
      mName = qName;
    }

    @Override
    public void onElementEnd(String innerText)
    {
      // No null check: a child of current can only arrive after the current start tag created the
      // map.
      mCurrent.put(mName, innerText.trim());
    }
  };

  private XMLActionCallback mDayCallback = new XMLActionCallback("rss/weather/forecast/day"){
    @Override
    public void onElementStart(String qName, Attributes attributes)
    {
      mCurrentDay = new HashMap<String, String>();
    }

    @Override
    public void onElementEnd(String innerText)
    {
      // One WeatherDay per day element, so a feed with five day elements yields five entries in
      // feed order.
      WeatherDay day = new WeatherDay();
      day.day = mCurrentDay.get("day_name");
      day.hi = mCurrentDay.get("hi");
      day.low = mCurrentDay.get("low");
      day.skytext = mCurrentDay.get("sky_text");
      day.skycode = mCurrentDay.get("sky_code");
      day.windDir = mCurrentDay.get("wind_dir");
      day.windSpeed = mCurrentDay.get("wind_speed");
      day.precipProb = mCurrentDay.get("precip_prob");
      mWeather.weatherDays.add(day);
    }
  };

  private XMLActionCallback mAllDayitemsCallback = new XMLActionCallback("rss/weather/forecast/day/*")
  {
    private String mName;

    @Override
    public void onElementStart(String qName, Attributes attributes)
    {
      mName = qName;
    }

    @Override
    public void onElementEnd(String innerText)
    {
      mCurrentDay.put(mName, innerText.trim());
    }
  };

  public WeatherParser()
  {
    mHandler.registerCallback(mCurrentCallback);
    mHandler.registerCallback(mAllCurrentitemsCallback);
    mHandler.registerCallback(mDayCallback);
    mHandler.registerCallback(mAllDayitemsCallback);
  }

  @Override
  public void run()
  {
    Log.i(WeatherParser.class.getName(), "Reading Url: " + mFeedUrl);

    try
    {
      Driver driver = new Driver();
      URL url = new URL(mFeedUrl);
      URLConnection con = url.openConnection();
      // 60-second limit on each read; the connect step keeps the URLConnection default.
      con.setReadTimeout(60000);
      driver.setContentHandler(mHandler);
      driver.parse(new InputSource(con.getInputStream()));
      // Set only after the whole document parsed; on failure the report may hold a partial
      // forecast.
      mSuccess = true;
    }
    catch (Exception e)
    {
      Log.e(getClass().getName(), "", e);
      mSuccess = false;
    }
  }

  public boolean getSuccess()
  {
    return mSuccess;
  }

  public void setUrl(String url)
  {
    mFeedUrl = url;
  }

  public WeatherReport getWeather()
  {
    // Returns the parser's own report object, so it shows whatever the last run filled in.
    return mWeather;
  }

}
