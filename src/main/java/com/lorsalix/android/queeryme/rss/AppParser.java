/*
 * Downloads an XML feed of apps and rebuilds the App table from it. run streams the URL through
 * the SAX driver into one XMLActionParser, which calls the path-keyed callbacks registered in the
 * constructor. The wildcard callback gathers each app's child text into mCurrentApp, keyed by tag
 * name. The item callback turns that map into a row when the app element closes. Call setDatabase
 * and setUrl before run, then read getSuccess and getTotal.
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
 * Runnable that reads the other apps from rss/apps/app into App.
 */
public class AppParser implements Runnable
{
  private Database         mDatabase;
  private String              mFeedUrl;
  public LoadingProgressCallback mOnProgress;

  /**
   * Count announced by the feed's total element; it stays 0 when that element is missing or cannot
   * be parsed.
   */
  int                         mTotal      = 0;
  /**
   * Apps stored so far; run does not reset it.
   */
  private int                 mCounter    = 0;

  private Map<String, String> mCurrentApp;

  private XMLActionParser     mHandler    = new XMLActionParser();
  private boolean             mSuccess    = false;

  // The whole list is replaced once the feed's list element arrives, so a failed download keeps
  // the previous rows.
  private XMLActionCallback mListCallback = new XMLActionCallback("rss/apps"){
    @Override
    public void onElementStart(String qName, Attributes attributes)
    {
      mDatabase.mDb.delete("App", null, null);
    }
  };

  private XMLActionCallback mItemCallback = new XMLActionCallback("rss/apps/app"){
    @Override
    public void onElementStart(String qName, Attributes attributes)
    {
      // A fresh map for each app keeps fields of the previous app from leaking into this one.
      mCurrentApp = new HashMap<String, String>();
    }

    @Override
    public void onElementEnd(String innerText)
    {
      if (mOnProgress != null)
      {
        mOnProgress.setProgress(++mCounter, mTotal, "Loading...");
      }

      ContentValues values = new ContentValues();
      // Tags map to columns, e.g. app_cityID goes to cityID; a tag missing from the feed gives
      // null from the map, so that column is stored as null.
      values.put("_id", mCurrentApp.get("app_id"));
      values.put("cityID", mCurrentApp.get("app_cityID"));
      values.put("AndroidID", mCurrentApp.get("app_androidID"));
      values.put("title", mCurrentApp.get("app_title"));
      values.put("type", mCurrentApp.get("app_type"));
      values.put("alpha", mCurrentApp.get("app_alpha"));

      // replace overwrites an existing row with the same key instead of failing.
      mDatabase.mDb.replace("App", null, values);
    }
  };

  private XMLActionCallback mTotalCallback = new XMLActionCallback("rss/total")
  {
    @Override
    public void onElementEnd(String innerText)
    {
      try
      {
        // The text is not trimmed, so padded text such as " 40 " fails to parse; the error is only
        // logged and mTotal keeps its value.
        mTotal = Integer.valueOf(innerText);
        if (mOnProgress != null)
        {
          mOnProgress.setProgress(0, mTotal, "Loading...");
        }
      }
      catch (NumberFormatException e)
      {
        Log.e(AppParser.class.getName(), "Unable to parse as int: " + innerText, e);
      }
    }
  };

  private XMLActionCallback mAllItemsCallback = new XMLActionCallback("rss/apps/app/*")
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
      mCurrentApp.put(mName, innerText.trim());
    }
  };

  public AppParser()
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
    Log.i(AppParser.class.getName(), "Reading Url: " + mFeedUrl);

    try
    {
      if (mOnProgress != null)
      {
        // -1 of 0 marks the phase before any count is known; later calls report (0, total) once
        // the total arrives and (n, total) after the n-th app, e.g. (3, 40).
        mOnProgress.setProgress(-1, 0, "Connecting...");
      }

      Driver driver = new Driver();
      URL url = new URL(mFeedUrl);
      URLConnection con = url.openConnection();
      con.setReadTimeout(60000);
      driver.setContentHandler(mHandler);
      driver.parse(new InputSource(con.getInputStream()));
      // Rows are written during parse, so an exception partway leaves the apps already stored;
      // mSuccess becomes true only after the whole document is read.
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
