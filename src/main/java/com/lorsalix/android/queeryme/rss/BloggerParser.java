/*
 * Downloads an XML feed of bloggers and stores each one in Blogger, then hands the blogger's
 * translations to the Database. run streams the URL through the SAX driver into one
 * XMLActionParser, which calls the path-keyed callbacks from the constructor. Opening a blogger
 * resets its map and translation list, and child text is gathered by tag name. Each translation
 * element builds its own map, which joins the list when the element closes. When the blogger
 * closes, its row is written and the list is passed on under the blogger id. Call setDatabase and
 * setUrl before run.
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
 * Runnable that reads bloggers from rss/bloggers/blogger and stores each one together with its
 * list of translations.
 */
public class BloggerParser implements Runnable
{
  private Database         mDatabase;
  private String              mFeedUrl;
  public LoadingProgressCallback mOnProgress;
  private String              mLastBloggerId;

  int                         mTotal      = 0;
  private int                 mCounter    = 0;

  private Map<String, String> mCurrentBlogger;
  private List<Map<String, String>> mTranslationList;
  /**
   * Non-null only inside an open translation element; the child callback skips text while it is
   * null.
   */
  private Map<String, String> mCurrentTranslation;

  private XMLActionParser     mHandler    = new XMLActionParser();
  private boolean             mSuccess    = false;

  private XMLActionCallback mBloggerCallback = new XMLActionCallback("rss/bloggers/blogger"){
    @Override
    public void onElementStart(String qName, Attributes attributes)
    {
      mCurrentBlogger = new HashMap<String, String>();
      // A new list for each blogger keeps translations from attaching to the wrong one.
      mTranslationList = new LinkedList<Map<String, String>>();
    }

    @Override
    public void onElementEnd(String innerText)
    {
      if (mOnProgress != null)
      {
        mOnProgress.setProgress(++mCounter, mTotal, "Loading...");
      }

      mLastBloggerId = mCurrentBlogger.get("blogger_id");

      ContentValues values = new ContentValues();

      // blogger_id, blogger_name and blogger_bio become _id, name and bio; a missing tag stores
      // null.
      values.put("_id", mCurrentBlogger.get("blogger_id"));
      values.put("name", mCurrentBlogger.get("blogger_name"));
      values.put("bio", mCurrentBlogger.get("blogger_bio"));

      // replace overwrites a blogger already stored under the same key instead of failing.
      mDatabase.mDb.replace("Blogger", null, values);

      // Long.valueOf throws NumberFormatException if blogger_id is missing or not a whole number,
      // and by then the row above has already been written.
      mDatabase.setBloggerTranslations(Long.valueOf(mLastBloggerId), mTranslationList);
    }

  };
  
  private XMLActionCallback mTotalCallback = new XMLActionCallback("rss/total")
  {
    @Override
    public void onElementEnd(String innerText)
    {
      try
      {
        // Not trimmed, so padded text fails to parse; the error is logged and mTotal keeps its
        // value.
        mTotal = Integer.valueOf(innerText);
        if (mOnProgress != null)
        {
          mOnProgress.setProgress(0, mTotal, "Loading...");
        }
      }
      catch (NumberFormatException e)
      {
        Log.e(BloggerParser.class.getName(), "Unable to parse as int: " + innerText, e);
      }
    }
  };
  
  private XMLActionCallback mAllBloggeritemsCallback = new XMLActionCallback("rss/bloggers/blogger/*")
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
      mCurrentBlogger.put(mName, innerText.trim());
    }
  };
  
  private XMLActionCallback mTranslationCallback = new XMLActionCallback("rss/bloggers/blogger/translation")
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
      // Reset so a stray child after this point cannot alter a map that is already in the list.
      mCurrentTranslation = null;
    }
  };
  
  private XMLActionCallback mAllTranslationitemsCallback = new XMLActionCallback("rss/bloggers/blogger/translation/*")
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

  public BloggerParser()
  {
    mHandler.registerCallback(mTotalCallback);
    mHandler.registerCallback(mBloggerCallback);
    mHandler.registerCallback(mAllBloggeritemsCallback);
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
    Log.i(BloggerParser.class.getName(), "Reading Url: " + mFeedUrl);

    try
    {
      if (mOnProgress != null)
      {
        // -1 of 0 marks the phase before the count is known; later calls report (0, total) and
        // then (n, total) after the n-th blogger.
        mOnProgress.setProgress(-1, 0, "Connecting...");
      }

      Driver driver = new Driver();
      URL url = new URL(mFeedUrl);
      URLConnection con = url.openConnection();
      con.setReadTimeout(60000);
      driver.setContentHandler(mHandler);
      driver.parse(new InputSource(con.getInputStream()));
      // Rows written before an exception stay stored; mSuccess is true only after the whole feed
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
