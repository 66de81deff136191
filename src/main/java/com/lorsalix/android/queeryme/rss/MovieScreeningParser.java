/*
 * Downloads an XML feed of movie screenings and copies each screening, with its list of form IDs,
 * into the MovieScreenings and MovieScreeningForms tables. Callbacks registered with an
 * XMLActionParser are keyed to element paths. The screening callback opens a fresh map and form
 * list, the child callbacks fill them as tags close, and the screening's end callback writes the
 * rows. A total element sets the count that progress reports use. Callers set the URL and
 * database, call run, then read getSuccess and getTotal.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xmlpull.v1.sax2.Driver;

public class MovieScreeningParser implements Runnable
{
  /**
   * Must be set before run, because the screening callback writes through it while parsing.
   */
  private Database   mDatabase;
  private String        mFeedUrl;
  /**
   * Optional: every progress call checks for null, so leaving it unset only silences progress.
   */
  public LoadingProgressCallback mOnProgress;
  private String        mLastMovieScreeningId;

  /**
   * The count announced by the feed's total element; it stays 0 if that element is absent or its
   * text does not parse.
   */
  int mTotal = 0;
  /**
   * Counts screenings as they close, so with a total of 3 progress goes 1/3, 2/3, 3/3.
   */
  private int           mCounter    = 0;
  private List<Integer> formList;

  private Map<String, String> mCurrentMovieScreening;

  private XMLActionParser     mHandler    = new XMLActionParser();
  private boolean                       mSuccess    = false;
  
  private XMLActionCallback mScreeningCallback = new XMLActionCallback("rss/events_movies_screenings/screening"){
    @Override
    public void onElementStart(String qName, Attributes attributes)
    {
      mCurrentMovieScreening = new HashMap<String, String>();
      formList = new ArrayList<Integer>();
    }

    // By the time this runs, the screening's children have closed and the map holds every field. A
    // tag missing from the feed gives null, which puts NULL in that column. Feed tag names are
    // mapped to column names here, e.g. businessID becomes business_id.
    @Override
    public void onElementEnd(String innerText)
    {
      if (mOnProgress != null)
      {
        mOnProgress.setProgress(++mCounter, mTotal, "Loading...");
      }

      mLastMovieScreeningId = mCurrentMovieScreening.get("screening_id");

      ContentValues values = new ContentValues();

      values.put("id", mCurrentMovieScreening.get("screening_id"));
      values.put("movie_id", mCurrentMovieScreening.get("movie_id"));
      values.put("business_id", mCurrentMovieScreening.get("businessID"));
      values.put("date", mCurrentMovieScreening.get("date"));
      values.put("ticket_url", mCurrentMovieScreening.get("ticket_url"));
      values.put("event_url", mCurrentMovieScreening.get("eventURL"));
      values.put("sort_date", mCurrentMovieScreening.get("sortDate"));
      values.put("pub_date", mCurrentMovieScreening.get("pubDate"));
      values.put("start_hour", mCurrentMovieScreening.get("start_hour"));
      values.put("start_minute", mCurrentMovieScreening.get("start_minute"));
      values.put("finish_hour", mCurrentMovieScreening.get("finish_hour"));
      values.put("finish_minute", mCurrentMovieScreening.get("finish_minute"));
      values.put("location", mCurrentMovieScreening.get("location"));

      // replace inserts a new row, or overwrites the old row when the table's unique key
      // conflicts, so fetching the same screening again updates it.
      mDatabase.mDb.replace("MovieScreenings", null, values);

      // Writes one link row per collected form ID, each paired with this screening's id.
      for (int formID : formList)
      {
        values = new ContentValues();

        values.put("movie_screening_id", mCurrentMovieScreening.get("screening_id"));
        values.put("form_id", formID);

        mDatabase.mDb.replace("MovieScreeningForms", null, values);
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
        // The text is parsed as it stands. On failure mTotal keeps its previous value, the error
        // is only logged and parsing continues.
        mTotal = Integer.valueOf(innerText);
        if (mOnProgress != null)
        {
          mOnProgress.setProgress(0, mTotal, "Loading...");
        }
      }
      catch (NumberFormatException e)
      {
        Log.e(EventParser.class.getName(), "Unable to parse as int: " + innerText, e);
      }
    }
  };
  
  private XMLActionCallback mAllScreeningitemsCallback = new XMLActionCallback("rss/events_movies_screenings/screening/*")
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
      // Stores each child's trimmed text under its tag name, which is the key the screening
      // callback reads.
      mCurrentMovieScreening.put(mName, innerText.trim());
    }
  };
  
  private XMLActionCallback mFormsItemsCallback = new XMLActionCallback("rss/events_movies_screenings/screening/forms/formID")
  {
    @Override
    public void onElementStart(String qName, Attributes attributes)
    {
    }

    @Override
    public void onElementEnd(String innerText)
    {
      // formList is null until the first screening starts.
      if (formList != null)
      {
        // A non-numeric formID throws here, which aborts the parse and makes run report failure.
        formList.add(Integer.parseInt(innerText));
      }
    }
  };
  
  /**
   * Wires all four callbacks to the shared handler once, and run reuses them.
   */
  public MovieScreeningParser()
  {
    mHandler.registerCallback(mTotalCallback);
    mHandler.registerCallback(mScreeningCallback);
    mHandler.registerCallback(mAllScreeningitemsCallback);
    mHandler.registerCallback(mFormsItemsCallback);
  }
  
  public void setDatabase(Database database)
  {
    mDatabase = database;
  }

  @Override
  public void run()
  {
    Log.i(EventParser.class.getName(), "Reading Url: " + mFeedUrl);

    try
    {
      if (mOnProgress != null)
      {
        // A value of -1 with total 0 marks the connecting stage, before any count is known.
        mOnProgress.setProgress(-1, 0, "Connecting...");
      }

      Driver driver = new Driver();
      URL url = new URL(mFeedUrl);
      URLConnection con = url.openConnection();
      // A read that blocks longer than 60 seconds throws and lands in the catch, and rows written
      // before that stay in the database.
      con.setReadTimeout(60000);
      driver.setContentHandler(mHandler);
      try (InputStream in = con.getInputStream())
      {
        driver.parse(new InputSource(in));
      }
      // Reached only when fetch and parse end without an exception.
      mSuccess = true;
    }
    catch (Exception e)
    {
      // Any failure ends here as mSuccess false: a bad or null URL, the network, malformed XML or
      // a database write inside a callback.
      Log.e(getClass().getName(), "", e);
      mSuccess = false;
    }
  }

  /**
   * Returns false until a run finishes without an exception.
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
