/*
 * Downloads an XML feed of cities and rebuilds the Cities table from it. run streams the URL
 * through the SAX driver into one XMLActionParser, which calls the path-keyed callbacks registered
 * in the constructor. The wildcard callback collects each city's child text into mCurrentCity,
 * keyed by tag name. The item callback turns that map into a row when the city element closes.
 * Call setDatabase and setUrl before run, then read getSuccess and getTotal.
 */
package com.lorsalix.android.queeryme.rss;

import android.content.ContentValues;
import android.util.Log;

import com.lorsalix.android.queeryme.LoadingProgressCallback;
import com.lorsalix.android.queeryme.db.Database;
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
 * Runnable that reads the cities from rss/cities/city into Cities.
 */
public class CityParser implements Runnable
{
  private Database         mDatabase;
  private String              mFeedUrl;
  public LoadingProgressCallback mOnProgress;

  int                         mTotal      = 0;
  private int                 mCounter    = 0;

  /**
   * Fields of the city now being read; replaced at each city start so values never leak between
   * cities.
   */
  private Map<String, String> mCurrentCity;

  private XMLActionParser     mHandler    = new XMLActionParser();
  private boolean             mSuccess    = false;

  // The whole list is replaced once the feed's list element arrives, so a failed download keeps
  // the previous rows.
  private XMLActionCallback mListCallback = new XMLActionCallback("rss/cities"){
    @Override
    public void onElementStart(String qName, Attributes attributes)
    {
      mDatabase.mDb.delete("Cities", null, null);
    }
  };

  private XMLActionCallback mItemCallback = new XMLActionCallback("rss/cities/city"){
    @Override
    public void onElementStart(String qName, Attributes attributes)
    {
      mCurrentCity = new HashMap<String, String>();
    }

    @Override
    public void onElementEnd(String innerText)
    {
      if (mOnProgress != null)
      {
        mOnProgress.setProgress(++mCounter, mTotal, "Loading...");
      }

      ContentValues values = new ContentValues();
      // Each column takes the child with the city_ prefix, e.g. city_map_zoom goes to map_zoom; a
      // missing tag stores null.
      values.put("id", mCurrentCity.get("city_id"));
      values.put("name", mCurrentCity.get("city_name"));
      values.put("country_region", mCurrentCity.get("city_country_region"));
      values.put("latitude", mCurrentCity.get("city_latitude"));
      values.put("longitude", mCurrentCity.get("city_longitude"));
      values.put("map_zoom", mCurrentCity.get("city_map_zoom"));

      // replace overwrites an existing row with the same key instead of failing.
      mDatabase.mDb.replace("Cities", null, values);
    }
  };

  private XMLActionCallback mTotalCallback = new XMLActionCallback("rss/total")
  {
    @Override
    public void onElementEnd(String innerText)
    {
      try
      {
        // Not trimmed, so padded text such as " 12 " fails to parse; the error is only logged and
        // mTotal keeps its value.
        mTotal = Integer.valueOf(innerText);
        if (mOnProgress != null)
        {
          mOnProgress.setProgress(0, mTotal, "Loading...");
        }
      }
      catch (NumberFormatException e)
      {
        Log.e(CityParser.class.getName(), "Unable to parse as int: " + innerText, e);
      }
    }
  };

  private XMLActionCallback mAllItemsCallback = new XMLActionCallback("rss/cities/city/*")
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
      // Trimmed so whitespace around values such as coordinates is not stored.
      mCurrentCity.put(mName, innerText.trim());
    }
  };

  public CityParser()
  {
    mHandler.registerCallback(mTotalCallback);
    mHandler.registerCallback(mListCallback);
    mHandler.registerCallback(mItemCallback);
    mHandler.registerCallback(mAllItemsCallback);
  }

  public void setDatabase(Database database)
  {
    mDatabase = database;
  }

  @Override
  public void run()
  {
    Log.i(CityParser.class.getName(), "Reading Url: " + mFeedUrl);

    try
    {
      if (mOnProgress != null)
      {
        // -1 of 0 marks the phase before the count is known; later calls report (0, total) and
        // then (n, total) after the n-th city, e.g. (3, 12).
        mOnProgress.setProgress(-1, 0, "Connecting...");
      }

      Driver driver = new Driver();
      URL url = new URL(mFeedUrl);
      URLConnection con = url.openConnection();
      // A read that stalls for 60 seconds throws and ends the run with mSuccess false.
      con.setReadTimeout(60000);
      driver.setContentHandler(mHandler);
      driver.parse(new InputSource(con.getInputStream()));
      // Cities written before an exception stay stored; mSuccess is true only after the whole feed
      // is parsed.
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

  public int getTotal()
  {
    return mTotal;
  }

}
