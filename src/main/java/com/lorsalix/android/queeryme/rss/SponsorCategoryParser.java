/*
 * Downloads an XML feed of sponsor categories and writes each category element as a
 * SponsorCategories row, passing its translations to Database.setSponsorCategoryTranslations. run
 * streams the URL through a SAX driver into one XMLActionParser, which calls the callbacks
 * registered in the constructor for their element paths. The category callback opens a fresh field
 * map and translation list, the child and translation callbacks fill them, and the category's end
 * writes them. No table is cleared before writing. setDatabase and setUrl must be called before
 * run.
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
 * Runnable that reads sponsor categories from rss/sponsors_categories/category and stores each
 * one together with its list of translations.
 */
public class SponsorCategoryParser implements Runnable
{
  /**
   * Must be set before run; each category's end writes through it.
   */
  private Database         mDatabase;
  private String              mFeedUrl;
  public LoadingProgressCallback mOnProgress;
  private String              mLastCategoryId;

  /**
   * Category count from rss/total; it is 0 until that element is parsed.
   */
  int                         mTotal      = 0;
  /**
   * Never reset, so a second run on the same instance counts on from the first.
   */
  private int                 mCounter    = 0;

  private Map<String, String> mCurrentCategory;
  private List<Map<String, String>> mTranslationList;
  private Map<String, String> mCurrentTranslation;

  private XMLActionParser     mHandler    = new XMLActionParser();
  private boolean             mSuccess    = false;

  private XMLActionCallback mCategoryCallback = new XMLActionCallback("rss/sponsors_categories/category"){
    @Override
    public void onElementStart(String qName, Attributes attributes)
    {
      // New per category, so nothing from the previous category carries over.
      mCurrentCategory = new HashMap<String, String>();
      mTranslationList = new LinkedList<Map<String, String>>();
    }

    @Override
    public void onElementEnd(String innerText)
    {
      if (mOnProgress != null)
      {
        // With 6 categories declared, the last finished one reports (6, 6).
        mOnProgress.setProgress(++mCounter, mTotal, "Loading...");
      }

      mLastCategoryId = mCurrentCategory.get("category_id");

      ContentValues values = new ContentValues();

      // category_display_order is stored in displayOrder, and elements absent from the feed leave
      // null values.
      values.put("_id", mCurrentCategory.get("category_id"));
      values.put("displayOrder", mCurrentCategory.get("category_display_order"));
      values.put("name", mCurrentCategory.get("category_name"));

      mDatabase.mDb.replace("SponsorCategories", null, values);

      // Long.valueOf throws NumberFormatException for a missing or non-numeric category_id, and by
      // then the row has been written.
      mDatabase.setSponsorCategoryTranslations(Long.valueOf(mLastCategoryId), mTranslationList);
    }

  };
  
  private XMLActionCallback mTotalCallback = new XMLActionCallback("rss/total")
  {
    @Override
    public void onElementEnd(String innerText)
    {
      try
      {
        // Not trimmed, so " 6 " is logged as unparsable and mTotal stays as it was.
        mTotal = Integer.valueOf(innerText);
        if (mOnProgress != null)
        {
          mOnProgress.setProgress(0, mTotal, "Loading...");
        }
      }
      catch (NumberFormatException e)
      {
        Log.e(SponsorCategoryParser.class.getName(), "Unable to parse as int: " + innerText, e);
      }
    }
  };
  
  private XMLActionCallback mAllCategoryitemsCallback = new XMLActionCallback("rss/sponsors_categories/category/*")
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
      // Stores the trimmed child text under the child's element name.
      mCurrentCategory.put(mName, innerText.trim());
    }
  };
  
  private XMLActionCallback mTranslationCallback = new XMLActionCallback("rss/sponsors_categories/category/translation")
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
      // Set to null so translation children outside an open translation are dropped by the check
      // below.
      mCurrentTranslation = null;
    }
  };
  
  private XMLActionCallback mAllTranslationitemsCallback = new XMLActionCallback("rss/sponsors_categories/category/translation/*")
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

  public SponsorCategoryParser()
  {
    // Every callback must be registered before run hands mHandler to the driver.
    mHandler.registerCallback(mTotalCallback);
    mHandler.registerCallback(mCategoryCallback);
    mHandler.registerCallback(mAllCategoryitemsCallback);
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
    Log.i(SponsorCategoryParser.class.getName(), "Reading Url: " + mFeedUrl);

    try
    {
      if (mOnProgress != null)
      {
        // Counter -1 with total 0 is reported while connecting.
        mOnProgress.setProgress(-1, 0, "Connecting...");
      }

      Driver driver = new Driver();
      URL url = new URL(mFeedUrl);
      URLConnection con = url.openConnection();
      // Blocking reads time out after 60000 ms, which is 60 seconds.
      con.setReadTimeout(60000);
      driver.setContentHandler(mHandler);
      // Callbacks run during parse on this thread, so the writes are complete when it returns.
      driver.parse(new InputSource(con.getInputStream()));
      mSuccess = true;
    }
    catch (Exception e)
    {
      Log.e(getClass().getName(), "", e);
      // Failures of any kind are logged here and reported only through getSuccess.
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
