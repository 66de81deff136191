/*
 * Downloads an XML feed of the user's giveaways and rebuilds the MyGiveaways table from it, one
 * row of id and winner per giveaway element. The giveaway callback starts a fresh map, and the
 * child callback fills it by tag name. When the giveaway closes, its end callback writes the row.
 * Callers set the URL and database before run, then check getSuccess.
 */
package com.lorsalix.android.queeryme.rss;

import android.content.ContentValues;
import android.util.Log;

import com.lorsalix.android.queeryme.LoadingProgressCallback;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.xml.XMLActionCallback;
import com.lorsalix.android.queeryme.xml.XMLActionParser;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xmlpull.v1.sax2.Driver;

public class MyGiveawayParser implements Runnable
{
  private Database   mDatabase;
  private String        mFeedUrl;
  public LoadingProgressCallback mOnProgress;

  /**
   * No callback here reads a total element, so this stays 0 and progress counts against a total of
   * 0.
   */
  int mTotal = 0;
  private int           mCounter    = 0;

  private Map<String, String> mCurrentGiveaway;

  private XMLActionParser     mHandler    = new XMLActionParser();
  private boolean                       mSuccess    = false;
  private static String TAG = "MyGiveawayParser";
  
  private XMLActionCallback mGiveawayCallback = new XMLActionCallback("rss/my_giveaways/giveaway"){
    @Override
    public void onElementStart(String qName, Attributes attributes)
    {
      mCurrentGiveaway = new HashMap<String, String>();
    }

    @Override
    public void onElementEnd(String innerText)
    {
      if (mOnProgress != null)
      {
        mOnProgress.setProgress(++mCounter, mTotal, "Loading...");
      }

      ContentValues values = new ContentValues();

      // Only giveaway_id and winner are kept; other child tags land in the map but are never
      // written.
      values.put("id", mCurrentGiveaway.get("giveaway_id"));
      values.put("winner", mCurrentGiveaway.get("winner"));

      // replace inserts a new row, or overwrites a row whose unique key conflicts.
      mDatabase.mDb.replace("MyGiveaways", null, values);
    }
  };
  
  private XMLActionCallback mAllGiveawayitemsCallback = new XMLActionCallback("rss/my_giveaways/giveaway/*")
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
      // Keys by tag name, so the giveaway_id child feeds the id column above.
      mCurrentGiveaway.put(mName, innerText.trim());
    }
  };

  public MyGiveawayParser()
  {
    mHandler.registerCallback(mGiveawayCallback);
    mHandler.registerCallback(mAllGiveawayitemsCallback);
  }

  public void setDatabase(Database database)
  {
    mDatabase = database;
  }

  @Override
  public void run()
  {
    Log.i(TAG, "Reading Url: " + mFeedUrl);

    try
    {
      if (mOnProgress != null)
      {
        mOnProgress.setProgress(-1, 0, "Connecting...");
      }

      Driver driver = new Driver();
      URL url = new URL(mFeedUrl);
      URLConnection con = url.openConnection();
      // A read that blocks longer than 60 seconds throws and ends in the catch, with the table
      // possibly cleared or only partly refilled.
      con.setReadTimeout(60000);
      driver.setContentHandler(mHandler);
      try (InputStream in = con.getInputStream())
      {
        // Every row is cleared once the feed answers, so a failed connection keeps the previous
        // list; a fetch cut off while reading still leaves it partial.
        mDatabase.mDb.delete("MyGiveaways", null, null);
        driver.parse(new InputSource(in));
      }
      // Set only when fetch and parse end without an exception.
      mSuccess = true;
    }
    catch (Exception e)
    {
      // URL, network, XML and database-write failures all end here as mSuccess false.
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
