/*
 * Downloads an XML feed and writes each hotel element as a row of the Hotels table, passing its
 * translations to Database.setHotelTranslations. run streams the URL through a SAX driver into one
 * XMLActionParser, which calls the callbacks registered in the constructor for their element
 * paths. The hotel callback starts a fresh field map and translation list, the child and
 * translation callbacks fill them, and the hotel's end writes them out, so all of these callbacks
 * share this state. setDatabase and setUrl must be called before run.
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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xmlpull.v1.sax2.Driver;

/**
 * Runnable that reads hotels from rss/hotels/hotel and stores each one together with its list of
 * translations.
 */
public class HotelParser implements Runnable
{
  /**
   * Must be set before run; each finished hotel is written through it.
   */
  private Database         mDatabase;
  private String              mFeedUrl;
  public LoadingProgressCallback mOnProgress;
  private String              mLastHotelId;

  /**
   * Count declared by rss/total. It stays 0 if that element is absent or unparsable, and hotels
   * finished before it arrives report 0 as their total.
   */
  int                         mTotal      = 0;
  /**
   * Never reset, so running the same instance twice counts on from the first run.
   */
  private int                 mCounter    = 0;

  private Map<String, String> mCurrentHotel;
  private List<Map<String, String>> mTranslationList;
  private Map<String, String> mCurrentTranslation;

  private XMLActionParser     mHandler    = new XMLActionParser();
  private boolean             mSuccess    = false;

  private XMLActionCallback mHotelCallback = new XMLActionCallback("rss/hotels/hotel"){
    @Override
    public void onElementStart(String qName, Attributes attributes)
    {
      // A new map and list per hotel keep the previous hotel's fields and translations, which are
      // already written, from carrying over.
      mCurrentHotel = new HashMap<String, String>();
      mTranslationList = new LinkedList<Map<String, String>>();
    }

    @Override
    public void onElementEnd(String innerText)
    {
      if (mOnProgress != null)
      {
        // With a total of 25, the third finished hotel reports (3, 25).
        mOnProgress.setProgress(++mCounter, mTotal, "Loading...");
      }

      mLastHotelId = mCurrentHotel.get("hotel_id");

      ContentValues values = new ContentValues();

      // A child element absent from the feed gives null from the map, so its column gets a null
      // value.
      values.put("hotel_id", mCurrentHotel.get("hotel_id"));
      values.put("business_id", mCurrentHotel.get("hotel_businessID"));
      values.put("display_order", mCurrentHotel.get("hotel_display_order"));
      values.put("booking_url", mCurrentHotel.get("hotel_booking_url"));
      values.put("description", mCurrentHotel.get("hotel_description"));
      values.put("logo", mCurrentHotel.get("hotel_logo"));
      values.put("photo", mCurrentHotel.get("hotel_photo"));

      mDatabase.mDb.replace("Hotels", null, values);

      // Long.valueOf throws NumberFormatException when hotel_id is missing or not numeric, and by
      // then the Hotels row has already been written.
      mDatabase.setHotelTranslations(Long.valueOf(mLastHotelId), mTranslationList);
    }

  };
  
  private XMLActionCallback mTotalCallback = new XMLActionCallback("rss/total")
  {
    @Override
    public void onElementEnd(String innerText)
    {
      try
      {
        // The text is not trimmed, so " 25 " fails to parse; the error is only logged and mTotal
        // keeps its value.
        mTotal = Integer.valueOf(innerText);
        if (mOnProgress != null)
        {
          mOnProgress.setProgress(0, mTotal, "Loading...");
        }
      }
      catch (NumberFormatException e)
      {
        Log.e(HotelParser.class.getName(), "Unable to parse as int: " + innerText, e);
      }
    }
  };
  
  /**
   * Keeps each hotel child's trimmed text under its element name, so hotel_id with text " 7 " is
   * stored as "7".
   */
  private XMLActionCallback mAllHotelitemsCallback = new XMLActionCallback("rss/hotels/hotel/*")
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
      mCurrentHotel.put(mName, innerText.trim());
    }
  };
  
  private XMLActionCallback mTranslationCallback = new XMLActionCallback("rss/hotels/hotel/translation")
  {
    @Override
    public void onElementStart(String qName, Attributes attributes)
    {
      mCurrentTranslation = new HashMap<String, String>();
    }

    @Override
    public void onElementEnd(String innerText)
    {
      mTranslationList.add(mCurrentTranslation);
      // Nulled so that a translation child arriving outside an open translation is dropped by the
      // check below instead of reaching a finished map.
      mCurrentTranslation = null;
    }
  };
  
  private XMLActionCallback mAllTranslationitemsCallback = new XMLActionCallback("rss/hotels/hotel/translation/*")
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
      if (mCurrentTranslation != null)
      {
        mCurrentTranslation.put(mName, innerText.trim());
      }
    }
  };

  public HotelParser()
  {
    mHandler.registerCallback(mTotalCallback);
    mHandler.registerCallback(mHotelCallback);
    mHandler.registerCallback(mAllHotelitemsCallback);
    mHandler.registerCallback(mTranslationCallback);
    mHandler.registerCallback(mAllTranslationitemsCallback);
  }

  public void setDatabase(Database database)
  {
    mDatabase = database;
  }

  @Override
  public void run()
  {
    Log.i(HotelParser.class.getName(), "Reading Url: " + mFeedUrl);

    try
    {
      if (mOnProgress != null)
      {
        // Sent before connecting, as counter -1 with total 0, ahead of the (0, total) report that
        // follows rss/total.
        mOnProgress.setProgress(-1, 0, "Connecting...");
      }

      Driver driver = new Driver();
      URL url = new URL(mFeedUrl);
      URLConnection con = url.openConnection();
      // Each blocking read gives up after 60000 ms, which is 60 seconds.
      con.setReadTimeout(60000);
      driver.setContentHandler(mHandler);
      // SAX parsing calls the callbacks on this thread, so the feed's database writes are done
      // when parse returns.
      driver.parse(new InputSource(con.getInputStream()));
      mSuccess = true;
    }
    catch (Exception e)
    {
      // A missing or malformed URL, a network error or a parse error ends up here; it is logged
      // and shows only through getSuccess.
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
