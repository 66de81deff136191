/*
 * Downloads the welcome-screen XML feed and writes each rss/welcomescreens/welcome element as a
 * WelcomeScreens row plus its WelcomeScreenTranslation rows. Callbacks registered on one
 * XMLActionParser collect an item's fields and translations between its start and end tags, and
 * the item's end callback writes them all at once. run() streams the URL through an xmlpull SAX2
 * Driver and reports progress through the optional mOnProgress.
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
 * Runnable that reads the welcome items from rss/welcomescreens/welcome into WelcomeScreens and
 * WelcomeScreenTranslation. The caller clears both tables first.
 */
public class WelcomeScreenParser implements Runnable
{
  private Database         mDatabase;
  private String              mFeedUrl;
  /**
   * Optional; each use is null-checked, so an unset callback just skips progress reports.
   */
  public LoadingProgressCallback mOnProgress;

  int                         mTotal      = 0;
  /**
   * Items written so far; never reset, so a second run() keeps counting.
   */
  private int                 mCounter    = 0;

  private Map<String, String> mCurrentWelcome;
  /**
   * Translations of the open welcome item, recreated at each item start.
   */
  private List<Map<String, String>> mTranslationList;
  private Map<String, String> mCurrentTranslation;

  private XMLActionParser     mHandler    = new XMLActionParser();
  private boolean             mSuccess    = false;

  private XMLActionCallback mItemCallback = new XMLActionCallback("rss/welcomescreens/welcome"){
    @Override
    public void onElementStart(String qName, Attributes attributes)
    {
      mCurrentWelcome = new HashMap<String, String>();
      mTranslationList = new LinkedList<Map<String, String>>();
    }

    @Override
    public void onElementEnd(String innerText)
    {
      if (mOnProgress != null)
      {
        // Pre-increment: with rss/total of 4 the reports go 1 of 4 up to 4 of 4.
        mOnProgress.setProgress(++mCounter, mTotal, "Loading...");
      }

      // Kept as text because it is both the row id and the welcomeID of every translation row
      // below.
      String welcomeId = mCurrentWelcome.get("welcome_id");

      ContentValues values = new ContentValues();
      // This table's key column is id, unlike the _id used for stories and tabs.
      values.put("id", mCurrentWelcome.get("welcome_id"));
      values.put("title", mCurrentWelcome.get("welcome_title"));
      values.put("body", mCurrentWelcome.get("welcome_body"));
      values.put("display_order", mCurrentWelcome.get("welcome_display_order"));

      // replace lets a welcome_id that already exists rewrite its row.
      mDatabase.mDb.replace("WelcomeScreens", null, values);

      // There is no Database setter for these, so the rows are written here.
      mDatabase.mDb.delete("WelcomeScreenTranslation", "welcomeID=?", new String[] { welcomeId });
      // With this id's old translations just deleted, each translation element becomes exactly one
      // new row, so a re-sent item does not duplicate them.
      for (Map<String, String> translation : mTranslationList)
      {
        ContentValues xlate = new ContentValues();
        xlate.put("welcomeID", welcomeId);
        xlate.put("languageID", translation.get("language_id"));
        xlate.put("title", translation.get("translation_title"));
        xlate.put("body", translation.get("translation_body"));
        mDatabase.mDb.insert("WelcomeScreenTranslation", null, xlate);
      }
    }
  };

  private XMLActionCallback mTotalCallback = new XMLActionCallback("rss/total")
  {
    @Override
    public void onElementEnd(String innerText)
    {
      try
      {
        // Untrimmed text, so padding makes this throw; the error is logged and mTotal keeps its
        // earlier value.
        mTotal = Integer.valueOf(innerText);
        if (mOnProgress != null)
        {
          mOnProgress.setProgress(0, mTotal, "Loading...");
        }
      }
      catch (NumberFormatException e)
      {
        Log.e(WelcomeScreenParser.class.getName(), "Unable to parse as int: " + innerText, e);
      }
    }
  };

  private XMLActionCallback mAllItemsCallback = new XMLActionCallback("rss/welcomescreens/welcome/*")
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
      // Trimmed text keyed by element name; keys the end callback does not read are never written.
      mCurrentWelcome.put(mName, innerText.trim());
    }
  };

  private XMLActionCallback mTranslationCallback = new XMLActionCallback("rss/welcomescreens/welcome/translation")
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
      // Nulling it makes the child callback below drop fields that arrive outside a translation
      // element.
      mCurrentTranslation = null;
    }
  };

  private XMLActionCallback mAllTranslationitemsCallback = new XMLActionCallback("rss/welcomescreens/welcome/translation/*")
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

  public WelcomeScreenParser()
  {
    // Five callbacks, one per handled path, registered before any parse.
    mHandler.registerCallback(mTotalCallback);
    mHandler.registerCallback(mItemCallback);
    mHandler.registerCallback(mAllItemsCallback);
    mHandler.registerCallback(mTranslationCallback);
    mHandler.registerCallback(mAllTranslationitemsCallback);
  }

  /**
   * Must be set before run(); the item end callback uses it without a null check.
   */
  public void setDatabase(Database database)
  {
    mDatabase = database;
  }

  @Override
  public void run()
  {
    Log.i(WelcomeScreenParser.class.getName(), "Reading Url: " + mFeedUrl);

    try
    {
      if (mOnProgress != null)
      {
        // -1 as the current value marks the connecting phase, before any total is known.
        mOnProgress.setProgress(-1, 0, "Connecting...");
      }

      Driver driver = new Driver();
      URL url = new URL(mFeedUrl);
      URLConnection con = url.openConnection();
      // 60-second limit on each read; the connect step keeps the URLConnection default.
      con.setReadTimeout(60000);
      driver.setContentHandler(mHandler);
      driver.parse(new InputSource(con.getInputStream()));
      // Reached only when the whole document parsed; items written before an exception remain in
      // the tables.
      mSuccess = true;
    }
    catch (Exception e)
    {
      Log.e(getClass().getName(), "", e);
      mSuccess = false;
    }
  }

  /**
   * Meaningful only after run() returns; false until a parse completes.
   */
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
