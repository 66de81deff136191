/*
 * Downloads an XML feed of the user's photos and writes one MyPhotos row per photo element, with
 * its id, caption, status, type and category. The photo callback opens a fresh map, and the child
 * callback stores each child's trimmed text under its tag name. The photo's end callback turns the
 * map into a row. No rows are deleted first, so photos absent from the feed keep their existing
 * rows. Callers set the URL and database, call run, then read getSuccess.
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

public class MyPhotosParser implements Runnable
{

  private static final String TAG = "MyPhotosParser";
  private Database   mDatabase;
  private String        mFeedUrl;
  public LoadingProgressCallback mOnProgress;

  /**
   * No total callback is registered here, so this stays 0.
   */
  int mTotal = 0;
  private int           mCounter    = 0;

  private Map<String, String> mCurrentPhoto;

  private XMLActionParser     mHandler    = new XMLActionParser();
  private boolean                       mSuccess    = false;
  
  private XMLActionCallback mPhotoCallback = new XMLActionCallback("rss/my_photos/photo"){
    @Override
    public void onElementStart(String qName, Attributes attributes)
    {
      mCurrentPhoto = new HashMap<String, String>();
    }

    @Override
    public void onElementEnd(String innerText)
    {
      if (mOnProgress != null)
      {
        // The counter rises by one per photo, reported against a total of 0.
        mOnProgress.setProgress(++mCounter, mTotal, "Loading...");
      }


      ContentValues values = new ContentValues();

      // photo_id feeds the id column; any missing tag gives null and a NULL column.
      values.put("id", mCurrentPhoto.get("photo_id"));
      values.put("caption", mCurrentPhoto.get("caption"));
      values.put("status", mCurrentPhoto.get("status"));
      values.put("type", mCurrentPhoto.get("type"));
      values.put("category_id", mCurrentPhoto.get("category_id"));

      // replace inserts a new row, or overwrites a row whose unique key conflicts, so fetching
      // again updates existing photos.
      mDatabase.mDb.replace("MyPhotos", null, values);
    }
  };
  
  private XMLActionCallback mPhotoItemsCallback = new XMLActionCallback("rss/my_photos/photo/*")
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
      // The tag name is the key the photo callback reads back.
      mCurrentPhoto.put(mName, innerText.trim());
    }
  };

  public MyPhotosParser()
  {
    mHandler.registerCallback(mPhotoCallback);
    mHandler.registerCallback(mPhotoItemsCallback);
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
      // A read that blocks longer than 60 seconds throws and ends in the catch, and rows already
      // written stay.
      con.setReadTimeout(60000);
      driver.setContentHandler(mHandler);
      try (InputStream in = con.getInputStream())
      {
        driver.parse(new InputSource(in));
      }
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
