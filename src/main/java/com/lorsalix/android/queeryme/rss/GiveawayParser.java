/*
 * Downloads an XML feed of giveaways and rebuilds the Giveaway table from it. run streams the URL
 * through mHandler. When the list element opens, the table is emptied. Each giveaway element's
 * children are then gathered into mCurrentGiveaway, and the element's end writes one row.
 * setDatabase and setUrl must be called before run; getSuccess and getTotal report afterwards.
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
 * Runnable that reads the current city's giveaways from rss/giveaways/giveaway into Giveaway.
 */
public class GiveawayParser implements Runnable
{
  /**
   * Must be set before run; the list and item callbacks both write through it.
   */
  private Database         mDatabase;
  private String              mFeedUrl;
  /**
   * Optional listener, checked for null before each progress update.
   */
  public LoadingProgressCallback mOnProgress;

  /**
   * Set from rss/total; stays 0 if that element is absent or unparsable.
   */
  int                         mTotal      = 0;
  private int                 mCounter    = 0;

  /**
   * Tag name to trimmed text for the giveaway currently open, replaced at each giveaway start.
   */
  private Map<String, String> mCurrentGiveaway;

  private XMLActionParser     mHandler    = new XMLActionParser();
  private boolean             mSuccess    = false;

  // The feed is per city, so the list is replaced once its list element arrives; a failed
  // download keeps the previous rows.
  private XMLActionCallback mListCallback = new XMLActionCallback("rss/giveaways"){
    @Override
    public void onElementStart(String qName, Attributes attributes)
    {
      // Empties the table at the start of rss/giveaways, before the first giveaway inside it
      // closes.
      mDatabase.mDb.delete("Giveaway", null, null);
    }
  };

  private XMLActionCallback mItemCallback = new XMLActionCallback("rss/giveaways/giveaway"){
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
        // Pre-increment: the tenth finished giveaway reports 10 of mTotal.
        mOnProgress.setProgress(++mCounter, mTotal, "Loading...");
      }

      ContentValues values = new ContentValues();
      // Feed tags map to camel-case columns, for example giveaway_flight_begin to flightBegin and
      // giveaway_image to imageURL; absent tags give null values.
      values.put("_id", mCurrentGiveaway.get("giveaway_id"));
      values.put("categoryID", mCurrentGiveaway.get("giveaway_categoryID"));
      values.put("cityID", mCurrentGiveaway.get("giveaway_cityID"));
      values.put("flightBegin", mCurrentGiveaway.get("giveaway_flight_begin"));
      values.put("flightEnd", mCurrentGiveaway.get("giveaway_flight_end"));
      values.put("imageURL", mCurrentGiveaway.get("giveaway_image"));
      values.put("link", mCurrentGiveaway.get("giveaway_link"));
      values.put("localOffer", mCurrentGiveaway.get("giveaway_local_offer"));
      values.put("name", mCurrentGiveaway.get("giveaway_name"));
      values.put("offer", mCurrentGiveaway.get("giveaway_offer"));
      values.put("productID", mCurrentGiveaway.get("giveaway_productID"));
      values.put("synopsis", mCurrentGiveaway.get("giveaway_synopsis"));
      values.put("imageCaption", mCurrentGiveaway.get("giveaway_image_caption"));

      // replace removes any row clashing on a unique key, so a repeated giveaway id keeps only the
      // last values.
      mDatabase.mDb.replace("Giveaway", null, values);
    }
  };

  private XMLActionCallback mTotalCallback = new XMLActionCallback("rss/total")
  {
    @Override
    public void onElementEnd(String innerText)
    {
      try
      {
        // Text is parsed without trimming, so padding makes it fail; the failure is logged and
        // mTotal keeps its previous value.
        mTotal = Integer.valueOf(innerText);
        if (mOnProgress != null)
        {
          mOnProgress.setProgress(0, mTotal, "Loading...");
        }
      }
      catch (NumberFormatException e)
      {
        Log.e(GiveawayParser.class.getName(), "Unable to parse as int: " + innerText, e);
      }
    }
  };

  private XMLActionCallback mAllItemsCallback = new XMLActionCallback("rss/giveaways/giveaway/*")
  {
    // Tag of the child that is open, used as the key when its text is stored at its end.
    private String mName;

    @Override
    public void onElementStart(String qName, Attributes attributes)
    {
      mName = qName;
    }

    @Override
    public void onElementEnd(String innerText)
    {
      mCurrentGiveaway.put(mName, innerText.trim());
    }
  };

  /**
   * Registers the four path callbacks on the handler that run gives the SAX driver.
   */
  public GiveawayParser()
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
    Log.i(GiveawayParser.class.getName(), "Reading Url: " + mFeedUrl);

    try
    {
      if (mOnProgress != null)
      {
        // Reports -1 of 0 before the connection is opened.
        mOnProgress.setProgress(-1, 0, "Connecting...");
      }

      Driver driver = new Driver();
      URL url = new URL(mFeedUrl);
      URLConnection con = url.openConnection();
      // Each blocking read waits at most 60000 ms.
      con.setReadTimeout(60000);
      driver.setContentHandler(mHandler);
      driver.parse(new InputSource(con.getInputStream()));
      // True only if the whole parse returned normally.
      mSuccess = true;
    }
    catch (Exception e)
    {
      // Logs the exception; callers learn of it only through getSuccess returning false.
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
