/*
 * Downloads an XML feed of business categories and rebuilds the BusinessCategory table and the
 * BusinessCategoryCities links from it. run streams the URL through the SAX driver into one
 * XMLActionParser, which calls the path-keyed callbacks registered in the constructor. While a
 * category element is open, the wildcard callback collects its children's trimmed text by tag name
 * and the cityID callback collects city ids. When the category closes, the item callback writes
 * the category row and then one link row per collected city. Call setDatabase and setUrl before
 * run, then read getSuccess and getTotal.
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
 * Runnable that reads the business categories from rss/business_categories/category into
 * BusinessCategory, and the cities each one is shown in into BusinessCategoryCities.
 */
public class BizCategoryParser implements Runnable
{
  private Database         mDatabase;
  private String              mFeedUrl;
  public LoadingProgressCallback mOnProgress;

  int                         mTotal      = 0;
  private int                 mCounter    = 0;

  /**
   * Fields of the category now being read, keyed by tag name such as category_id; replaced at each
   * category start.
   */
  private Map<String, String> mCurrentCategory;
  /**
   * City ids of that category in feed order; a category without cityID elements leaves it empty,
   * so no link rows are written for it.
   */
  private List<String> mCityList;

  private XMLActionParser     mHandler    = new XMLActionParser();
  private boolean             mSuccess    = false;

  // The whole list is replaced once the feed's list element arrives, so a failed download keeps
  // the previous rows.
  private XMLActionCallback mListCallback = new XMLActionCallback("rss/business_categories"){
    @Override
    public void onElementStart(String qName, Attributes attributes)
    {
      mDatabase.mDb.delete("BusinessCategory", null, null);
      // Links are cleared together with the categories, which is why the item callback can add
      // city rows without first deleting that category's old ones.
      mDatabase.mDb.delete("BusinessCategoryCities", null, null);
    }
  };

  private XMLActionCallback mItemCallback = new XMLActionCallback("rss/business_categories/category"){
    @Override
    public void onElementStart(String qName, Attributes attributes)
    {
      mCurrentCategory = new HashMap<String, String>();
      mCityList = new LinkedList<String>();
    }

    @Override
    public void onElementEnd(String innerText)
    {
      if (mOnProgress != null)
      {
        mOnProgress.setProgress(++mCounter, mTotal, "Loading...");
      }

      // Read once so every link row of this category carries the same id; a missing category_id
      // gives null.
      String categoryId = mCurrentCategory.get("category_id");

      ContentValues values = new ContentValues();
      values.put("id", mCurrentCategory.get("category_id"));
      values.put("name", mCurrentCategory.get("category_name"));
      values.put("icon", mCurrentCategory.get("category_icon"));
      values.put("displayOrder", mCurrentCategory.get("category_display_order"));

      mDatabase.mDb.replace("BusinessCategory", null, values);

      // Example: a category with id 5 and cityID elements 2 and 9 yields link rows (5, 2) and (5,
      // 9).
      for (String cityId : mCityList)
      {
        ContentValues city = new ContentValues();
        city.put("category_id", categoryId);
        city.put("city_id", cityId);
        mDatabase.mDb.replace("BusinessCategoryCities", null, city);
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
        // Not trimmed, so padded text fails to parse; the error is only logged and mTotal keeps
        // its value.
        mTotal = Integer.valueOf(innerText);
        if (mOnProgress != null)
        {
          mOnProgress.setProgress(0, mTotal, "Loading...");
        }
      }
      catch (NumberFormatException e)
      {
        Log.e(BizCategoryParser.class.getName(), "Unable to parse as int: " + innerText, e);
      }
    }
  };

  private XMLActionCallback mAllItemsCallback = new XMLActionCallback("rss/business_categories/category/*")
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
      mCurrentCategory.put(mName, innerText.trim());
    }
  };

  private XMLActionCallback mCityCallback = new XMLActionCallback("rss/business_categories/category/cities/cityID")
  {
    @Override
    public void onElementEnd(String innerText)
    {
      // Trimmed so spacing around the id in the feed does not end up in the stored link.
      mCityList.add(innerText.trim());
    }
  };

  public BizCategoryParser()
  {
    mHandler.registerCallback(mTotalCallback);
    mHandler.registerCallback(mListCallback);
    mHandler.registerCallback(mItemCallback);
    mHandler.registerCallback(mAllItemsCallback);
    mHandler.registerCallback(mCityCallback);
  }

  public void setDatabase(Database database)
  {
    mDatabase = database;
  }

  @Override
  public void run()
  {
    Log.i(BizCategoryParser.class.getName(), "Reading Url: " + mFeedUrl);

    try
    {
      if (mOnProgress != null)
      {
        // -1 of 0 marks the phase before the count is known; later calls report (0, total) and
        // then (n, total) after the n-th category.
        mOnProgress.setProgress(-1, 0, "Connecting...");
      }

      Driver driver = new Driver();
      URL url = new URL(mFeedUrl);
      URLConnection con = url.openConnection();
      con.setReadTimeout(60000);
      driver.setContentHandler(mHandler);
      driver.parse(new InputSource(con.getInputStream()));
      // Rows are stored during parse, so an exception partway leaves the categories written so far
      // in place and sets mSuccess false.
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
