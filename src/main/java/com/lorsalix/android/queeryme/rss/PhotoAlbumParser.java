/*
 * Downloads an RSS feed of photo albums, writes one PhotoAlbums row per item, then passes that
 * item's translations to the database helper. The item callback opens a map and a translation
 * list, and the item's children fill the map by tag name. Each translation element gets its own
 * map, filled by its children and appended to the list when it closes. The item's end callback
 * runs after all of these: it writes the album row, then hands over the id and the list. A total
 * element sets the progress count.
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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xmlpull.v1.sax2.Driver;

public class PhotoAlbumParser implements Runnable
{
  private Database         mDatabase;
  private String              mFeedUrl;
  public LoadingProgressCallback mOnProgress;
  /**
   * Taken from each item's story_id and parsed as a long for the translation call.
   */
  private String              mLastPhotoalbumId;

  int                         mTotal      = 0;
  private int                 mCounter    = 0;

  private Map<String, String> mCurrentPhotoalbum;
  /**
   * Rebuilt for each item, so one album's translations never carry into the next.
   */
  private List<Map<String, String>> mTranslationList;
  private Map<String, String> mCurrentTranslation;

  private XMLActionParser     mHandler    = new XMLActionParser();
  private boolean             mSuccess    = false;

  private XMLActionCallback mPhotoalbumCallback = new XMLActionCallback("rss/channel/item"){
    @Override
    public void onElementStart(String qName, Attributes attributes)
    {
      mCurrentPhotoalbum = new HashMap<String, String>();
      mTranslationList = new LinkedList<Map<String, String>>();
    }

    @Override
    public void onElementEnd(String innerText)
    {
      if (mOnProgress != null)
      {
        mOnProgress.setProgress(++mCounter, mTotal, "Loading...");
      }

      // A story_id of "42" gives 42L below. A missing or non-numeric id makes Long.valueOf throw,
      // which aborts the parse and makes run report failure.
      mLastPhotoalbumId = mCurrentPhotoalbum.get("story_id");

      ContentValues values = new ContentValues();

      // Feed keys differ from column names, e.g. source_url becomes sourceURL, pubDateShort
      // becomes pubDate and image becomes imageURL.
      values.put("_id", mCurrentPhotoalbum.get("story_id"));
      values.put("numPhotos", mCurrentPhotoalbum.get("numPhotos"));
      values.put("title", mCurrentPhotoalbum.get("title"));
      values.put("link", mCurrentPhotoalbum.get("link"));
      values.put("description", mCurrentPhotoalbum.get("description"));
      values.put("sourceURL", mCurrentPhotoalbum.get("source_url"));
      values.put("pubDate", mCurrentPhotoalbum.get("pubDateShort"));
      values.put("sortDate", mCurrentPhotoalbum.get("sortDate"));
      values.put("imageURL", mCurrentPhotoalbum.get("image"));

      // replace inserts a new row, or overwrites one whose unique key conflicts.
      mDatabase.mDb.replace("PhotoAlbums", null, values);

      // Called only after the album row is written, with the translation maps in feed order.
      mDatabase.setPhotoalbumTranslations(Long.valueOf(mLastPhotoalbumId), mTranslationList);
    }

  };
  
  private XMLActionCallback mTotalCallback = new XMLActionCallback("rss/total")
  {
    @Override
    public void onElementEnd(String innerText)
    {
      try
      {
        // Surrounding whitespace is trimmed, so "12" and " 12\n" both give 12.
        mTotal = Integer.valueOf(innerText.trim());
        if (mOnProgress != null)
        {
          // Reports 0 of the total before any item has closed.
          mOnProgress.setProgress(0, mTotal, "Loading...");
        }
      }
      catch (NumberFormatException e)
      {
        // On failure mTotal keeps its previous value and parsing continues.
        Log.e(PhotoAlbumParser.class.getName(), "Unable to parse as int: " + innerText, e);
      }
    }
  };
  
  private XMLActionCallback mAllPhotoalbumitemsCallback = new XMLActionCallback("rss/channel/item/*")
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
      mCurrentPhotoalbum.put(mName, innerText.trim());
    }
  };
  
  private XMLActionCallback mTranslationCallback = new XMLActionCallback("rss/channel/item/translation")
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
      // Cleared so that translation child values arriving after this translation closes are
      // dropped by the null check in the callback below.
      mCurrentTranslation = null;
    }
  };
  
  private XMLActionCallback mAllTranslationitemsCallback = new XMLActionCallback("rss/channel/item/translation/*")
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

  /**
   * Registers all five callbacks with the shared handler once, and run reuses them.
   */
  public PhotoAlbumParser()
  {
    mHandler.registerCallback(mTotalCallback);
    mHandler.registerCallback(mPhotoalbumCallback);
    mHandler.registerCallback(mAllPhotoalbumitemsCallback);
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
    Log.i(PhotoAlbumParser.class.getName(), "Reading Url: " + mFeedUrl);

    try
    {
      if (mOnProgress != null)
      {
        mOnProgress.setProgress(-1, 0, "Connecting...");
      }

      Driver driver = new Driver();
      URL url = new URL(mFeedUrl);
      URLConnection con = url.openConnection();
      // A read that blocks longer than 60 seconds throws and ends in the catch, and albums already
      // written stay.
      con.setReadTimeout(60000);
      driver.setContentHandler(mHandler);
      try (InputStream in = con.getInputStream())
      {
        driver.parse(new InputSource(in));
      }
      // Set only when fetch and parse end without an exception.
      mSuccess = true;
    }
    catch (Exception e)
    {
      // URL, network, XML, id-parsing and database failures all end here as mSuccess false.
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
