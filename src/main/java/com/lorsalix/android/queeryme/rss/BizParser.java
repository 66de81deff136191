/*
 * Downloads an XML feed of businesses and writes each one into Businesses, with its category links
 * into BusinessCategoryMap. run streams the URL through the SAX driver into one XMLActionParser,
 * which calls the path-keyed callbacks registered in the constructor. Within an open business
 * element, the wildcard callback gathers child text by tag name and the categoryID callback
 * gathers category ids. When the business closes, the item callback writes the business row, then
 * swaps that business's old links for the new ones. No table is emptied here. Call setDatabase and
 * setUrl before run, then read getSuccess and getTotal.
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
 * Runnable that reads the businesses from rss/businesses/business into Businesses, and each
 * business's categories into BusinessCategoryMap. The caller clears Businesses when it wants a
 * fresh list.
 */
public class BizParser implements Runnable
{
  private Database         mDatabase;
  private String              mFeedUrl;
  public LoadingProgressCallback mOnProgress;

  int                         mTotal      = 0;
  private int                 mCounter    = 0;

  /**
   * Fields of the business being read, keyed by tag name such as business_id; rebuilt at each
   * business start.
   */
  private Map<String, String> mCurrentBusiness;
  /**
   * Category ids of that business in feed order.
   */
  private List<String> mCategoryList;

  private XMLActionParser     mHandler    = new XMLActionParser();
  private boolean             mSuccess    = false;

  private XMLActionCallback mItemCallback = new XMLActionCallback("rss/businesses/business"){
    @Override
    public void onElementStart(String qName, Attributes attributes)
    {
      mCurrentBusiness = new HashMap<String, String>();
      mCategoryList = new LinkedList<String>();
    }

    @Override
    public void onElementEnd(String innerText)
    {
      if (mOnProgress != null)
      {
        mOnProgress.setProgress(++mCounter, mTotal, "Loading...");
      }

      String businessId = mCurrentBusiness.get("business_id");

      ContentValues values = new ContentValues();
      // Each column takes the child element with the business_ prefix, e.g. business_cityID goes
      // to city_id; a missing element stores null.
      values.put("id", mCurrentBusiness.get("business_id"));
      values.put("name", mCurrentBusiness.get("business_name"));
      values.put("featured", mCurrentBusiness.get("business_featured"));
      values.put("summary", mCurrentBusiness.get("business_summary"));
      values.put("alpha", mCurrentBusiness.get("business_alpha"));
      values.put("address1", mCurrentBusiness.get("business_address1"));
      values.put("address2", mCurrentBusiness.get("business_address2"));
      values.put("city", mCurrentBusiness.get("business_city"));
      values.put("region", mCurrentBusiness.get("business_region"));
      values.put("zip", mCurrentBusiness.get("business_zip"));
      values.put("phone", mCurrentBusiness.get("business_phone"));
      values.put("email", mCurrentBusiness.get("business_email"));
      values.put("url", mCurrentBusiness.get("business_url"));
      values.put("description", mCurrentBusiness.get("business_description"));
      values.put("latitude", mCurrentBusiness.get("business_latitude"));
      values.put("longitude", mCurrentBusiness.get("business_longitude"));
      values.put("photo", mCurrentBusiness.get("business_photo"));
      values.put("city_id", mCurrentBusiness.get("business_cityID"));
      values.put("location_id", mCurrentBusiness.get("business_locationID"));

      // replace overwrites a row with the same key, so a rerun updates a business rather than
      // duplicating it.
      mDatabase.mDb.replace("Businesses", null, values);

      // The business's category links are rewritten as a whole.
      mDatabase.mDb.delete("BusinessCategoryMap", "business_id=?", new String[] { businessId });
      // Example: if business 7 was linked to categories 1 and 2 and the feed now lists 2 and 3,
      // the delete drops both old rows and this loop writes (7, 2) and (7, 3). A business with no
      // categoryID elements ends up with no links.
      for (String categoryId : mCategoryList)
      {
        ContentValues category = new ContentValues();
        category.put("business_id", businessId);
        category.put("category_id", categoryId);
        mDatabase.mDb.replace("BusinessCategoryMap", null, category);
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
        Log.e(BizParser.class.getName(), "Unable to parse as int: " + innerText, e);
      }
    }
  };

  private XMLActionCallback mAllItemsCallback = new XMLActionCallback("rss/businesses/business/*")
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
      mCurrentBusiness.put(mName, innerText.trim());
    }
  };

  private XMLActionCallback mCategoryCallback = new XMLActionCallback("rss/businesses/business/categories/categoryID")
  {
    @Override
    public void onElementEnd(String innerText)
    {
      mCategoryList.add(innerText.trim());
    }
  };

  public BizParser()
  {
    mHandler.registerCallback(mTotalCallback);
    mHandler.registerCallback(mItemCallback);
    mHandler.registerCallback(mAllItemsCallback);
    mHandler.registerCallback(mCategoryCallback);
  }

  public void setDatabase(Database database)
  {
    mDatabase = database;
  }

  @Override
  public void run()
  {
    Log.i(BizParser.class.getName(), "Reading Url: " + mFeedUrl);

    try
    {
      if (mOnProgress != null)
      {
        // -1 of 0 marks the phase before the count is known; afterwards the callbacks report (0,
        // total) and then (n, total) after the n-th business.
        mOnProgress.setProgress(-1, 0, "Connecting...");
      }

      Driver driver = new Driver();
      URL url = new URL(mFeedUrl);
      URLConnection con = url.openConnection();
      // A read that stalls for 60 seconds throws, and the catch below turns that into mSuccess
      // false.
      con.setReadTimeout(60000);
      driver.setContentHandler(mHandler);
      driver.parse(new InputSource(con.getInputStream()));
      // Businesses written before a failure stay stored; mSuccess becomes true only after the
      // whole feed is parsed.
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
