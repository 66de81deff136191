/*
 * Downloads an XML feed of business listings and clears the Listings and ListingTranslation tables
 * when the listings element opens. It then writes each listing as a Listings row and passes its
 * translations to Database.setListingTranslations. run streams the URL through a SAX driver into
 * one XMLActionParser, which calls the callbacks registered in the constructor for their element
 * paths. The listing callback creates the field map and translation list that the child and
 * translation callbacks fill, and its end writes them, so the callbacks share state and need the
 * listing's start to come before its children. setDatabase and setUrl must be called before run.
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
 * Runnable that reads the business listings from rss/listings/listing into Listings, each with
 * its translations.
 */
public class ListingParser implements Runnable
{
  /**
   * Used by the listings element's start as well as by each listing's end, so it must be set
   * before run.
   */
  private Database         mDatabase;
  private String              mFeedUrl;
  /**
   * Public and optional; when it is null, every progress report is skipped.
   */
  public LoadingProgressCallback mOnProgress;

  /**
   * Listing count from rss/total; it is 0 until that element is parsed.
   */
  int                         mTotal      = 0;
  private int                 mCounter    = 0;

  /**
   * Keyed by child element name as it appears in the feed, such as listing_name.
   */
  private Map<String, String> mCurrentListing;
  private List<Map<String, String>> mTranslationList;
  private Map<String, String> mCurrentTranslation;

  private XMLActionParser     mHandler    = new XMLActionParser();
  private boolean             mSuccess    = false;

  // The whole list is replaced once the feed's list element arrives, so a failed download keeps
  // the previous rows.
  private XMLActionCallback mListCallback = new XMLActionCallback("rss/listings"){
    @Override
    public void onElementStart(String qName, Attributes attributes)
    {
      // Both tables are emptied on the listings element's start, so rows from earlier runs are
      // gone before the first listing of this feed is written.
      mDatabase.mDb.delete("Listings", null, null);
      mDatabase.mDb.delete("ListingTranslation", null, null);
    }
  };

  private XMLActionCallback mItemCallback = new XMLActionCallback("rss/listings/listing"){
    @Override
    public void onElementStart(String qName, Attributes attributes)
    {
      // New per listing, so values of the previous listing never fill gaps in this one.
      mCurrentListing = new HashMap<String, String>();
      mTranslationList = new LinkedList<Map<String, String>>();
    }

    @Override
    public void onElementEnd(String innerText)
    {
      if (mOnProgress != null)
      {
        // With 120 listings declared, the first finished listing reports (1, 120).
        mOnProgress.setProgress(++mCounter, mTotal, "Loading...");
      }

      String listingId = mCurrentListing.get("listing_id");

      ContentValues values = new ContentValues();
      // Feed element names differ from the columns: listing_cityID goes to city, listing_photo to
      // fragment_photo and listing_description to body. Absent elements give null values.
      values.put("_id", mCurrentListing.get("listing_id"));
      values.put("name", mCurrentListing.get("listing_name"));
      values.put("alpha", mCurrentListing.get("listing_alpha"));
      values.put("address1", mCurrentListing.get("listing_address1"));
      values.put("address2", mCurrentListing.get("listing_address2"));
      values.put("city", mCurrentListing.get("listing_cityID"));
      values.put("region", mCurrentListing.get("listing_region"));
      values.put("zip", mCurrentListing.get("listing_zip"));
      values.put("phone", mCurrentListing.get("listing_phone"));
      values.put("email", mCurrentListing.get("listing_email"));
      values.put("url", mCurrentListing.get("listing_url"));
      values.put("latitude", mCurrentListing.get("listing_latitude"));
      values.put("longitude", mCurrentListing.get("listing_longitude"));
      values.put("fragment_photo", mCurrentListing.get("listing_photo"));
      values.put("summary", mCurrentListing.get("listing_summary"));
      values.put("body", mCurrentListing.get("listing_description"));

      mDatabase.mDb.replace("Listings", null, values);

      // Long.valueOf throws NumberFormatException for a missing or non-numeric listing_id, and by
      // then the Listings row has been written.
      mDatabase.setListingTranslations(Long.valueOf(listingId), mTranslationList);
    }
  };

  private XMLActionCallback mTotalCallback = new XMLActionCallback("rss/total")
  {
    @Override
    public void onElementEnd(String innerText)
    {
      try
      {
        // innerText is used as is, so surrounding whitespace makes the parse fail; the failure is
        // logged and mTotal is unchanged.
        mTotal = Integer.valueOf(innerText);
        if (mOnProgress != null)
        {
          mOnProgress.setProgress(0, mTotal, "Loading...");
        }
      }
      catch (NumberFormatException e)
      {
        Log.e(ListingParser.class.getName(), "Unable to parse as int: " + innerText, e);
      }
    }
  };

  private XMLActionCallback mAllItemsCallback = new XMLActionCallback("rss/listings/listing/*")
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
      // Each child's text is trimmed before storing, so " Main St " becomes "Main St".
      mCurrentListing.put(mName, innerText.trim());
    }
  };

  private XMLActionCallback mTranslationCallback = new XMLActionCallback("rss/listings/listing/translation")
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
      // Nulling it lets the guarded callback below drop translation children that are not inside
      // an open translation.
      mCurrentTranslation = null;
    }
  };

  private XMLActionCallback mAllTranslationitemsCallback = new XMLActionCallback("rss/listings/listing/translation/*")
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
        // The null check covers children read when no translation is open, including before the
        // first one.
        mCurrentTranslation.put(mName, innerText.trim());
      }
    }
  };

  public ListingParser()
  {
    // Registration has to be complete before run gives mHandler to the driver.
    mHandler.registerCallback(mTotalCallback);
    mHandler.registerCallback(mListCallback);
    mHandler.registerCallback(mItemCallback);
    mHandler.registerCallback(mAllItemsCallback);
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
    Log.i(ListingParser.class.getName(), "Reading Url: " + mFeedUrl);

    try
    {
      if (mOnProgress != null)
      {
        // Counter -1 with total 0 is reported while connecting, ahead of (0, total) once rss/total
        // is read.
        mOnProgress.setProgress(-1, 0, "Connecting...");
      }

      Driver driver = new Driver();
      URL url = new URL(mFeedUrl);
      URLConnection con = url.openConnection();
      con.setReadTimeout(60000);
      driver.setContentHandler(mHandler);
      // Callbacks run on this thread during parse, so the listing writes are finished when it
      // returns.
      driver.parse(new InputSource(con.getInputStream()));
      mSuccess = true;
    }
    catch (Exception e)
    {
      // Whatever fails here, whether the URL, the connection, a read timeout or the parse, is
      // logged and shows only through getSuccess.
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
