/*
 * Downloads an XML feed of movies and writes each movie element as a Movies row. It stores the
 * movie's translations through Database.setMovieTranslations and adds one MovieForms row per
 * formID listed under its forms element. run streams the URL through a SAX driver into one
 * XMLActionParser, which calls the callbacks registered in the constructor for their element
 * paths. The movie callback creates the field map, translation list and form list, the nested
 * callbacks fill them, and the movie's end writes all three, so the callbacks share this state.
 * setDatabase and setUrl must be called before run.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xmlpull.v1.sax2.Driver;

/**
 * Runnable that reads movies from rss/events_movies/movie and stores each one together with its
 * translations and form links.
 */
public class MovieParser implements Runnable
{
  /**
   * Must be set before run; each movie's end writes through it.
   */
  private Database         mDatabase;
  private String              mFeedUrl;
  public LoadingProgressCallback mOnProgress;
  private String              mLastMovieId;

  /**
   * Movie count from rss/total; it remains 0 if that element is missing or unparsable.
   */
  int                         mTotal      = 0;
  private int                 mCounter    = 0;

  private Map<String, String> mCurrentMovie;
  private List<Map<String, String>> mTranslationList;
  private Map<String, String> mCurrentTranslation;
  /**
   * Form ids of the current movie; null until the first movie starts.
   */
  private List<Integer>       formList;

  private XMLActionParser     mHandler    = new XMLActionParser();
  private boolean             mSuccess    = false;

  private XMLActionCallback mMovieCallback = new XMLActionCallback("rss/events_movies/movie"){
    @Override
    public void onElementStart(String qName, Attributes attributes)
    {
      mCurrentMovie = new HashMap<String, String>();
      mTranslationList = new LinkedList<Map<String, String>>();
      // All three collections are replaced per movie, so the forms and translations of the
      // previous movie, already written, are not repeated.
      formList = new ArrayList<Integer>();
    }

    @Override
    public void onElementEnd(String innerText)
    {
      if (mOnProgress != null)
      {
        // If rss/total declared 10, the fifth finished movie reports (5, 10).
        mOnProgress.setProgress(++mCounter, mTotal, "Loading...");
      }

      mLastMovieId = mCurrentMovie.get("movie_id");

      ContentValues values = new ContentValues();

      // Column names differ from element names: movie_description goes to body and
      // movie_trailer_url to trailerURL. An absent element gives null.
      values.put("_id", mCurrentMovie.get("movie_id"));
      values.put("body", mCurrentMovie.get("movie_description"));
      values.put("categoryID", mCurrentMovie.get("movie_categoryID"));
      values.put("country", mCurrentMovie.get("movie_country"));
      values.put("director", mCurrentMovie.get("movie_director"));
      values.put("minutes", mCurrentMovie.get("movie_minutes"));
      values.put("title", mCurrentMovie.get("movie_title"));
      values.put("alpha", mCurrentMovie.get("movie_alpha"));
      values.put("trailerURL", mCurrentMovie.get("movie_trailer_url"));
      values.put("fragment_photo", mCurrentMovie.get("movie_photo"));
      values.put("year", mCurrentMovie.get("movie_year"));

      mDatabase.mDb.replace("Movies", null, values);

      // Long.valueOf throws NumberFormatException for a missing or non-numeric movie_id; the
      // Movies row is already written by then and no MovieForms rows follow.
      mDatabase.setMovieTranslations(Long.valueOf(mLastMovieId), mTranslationList);

      // One row per form id, so forms 3 and 5 under movie 12 produce MovieForms rows (12, 3) and
      // (12, 5). A movie without forms writes none, and a repeated id is passed to replace twice.
      for (int formID : formList)
      {
        values = new ContentValues();
        values.put("movie_id", mLastMovieId);
        values.put("form_id", formID);
        mDatabase.mDb.replace("MovieForms", null, values);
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
        // Untrimmed, so " 10 " fails to parse; the error is logged and mTotal keeps its value.
        mTotal = Integer.valueOf(innerText);
        if (mOnProgress != null)
        {
          mOnProgress.setProgress(0, mTotal, "Loading...");
        }
      }
      catch (NumberFormatException e)
      {
        Log.e(MovieParser.class.getName(), "Unable to parse as int: " + innerText, e);
      }
    }
  };
  
  private XMLActionCallback mAllMovieitemsCallback = new XMLActionCallback("rss/events_movies/movie/*")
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
      // Trimmed text of each movie child, stored under its element name.
      mCurrentMovie.put(mName, innerText.trim());
    }
  };
  
  private XMLActionCallback mTranslationCallback = new XMLActionCallback("rss/events_movies/movie/translation")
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
      // Nulling it makes the guarded callback below drop children that arrive outside an open
      // translation.
      mCurrentTranslation = null;
    }
  };
  
  private XMLActionCallback mAllTranslationitemsCallback = new XMLActionCallback("rss/events_movies/movie/translation/*")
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
   * Collects each formID found under the movie's forms element into formList.
   */
  private XMLActionCallback mFormsItemsCallback = new XMLActionCallback("rss/events_movies/movie/forms/formID")
  {
    @Override
    public void onElementEnd(String innerText)
    {
      // formList is null only before the first movie starts, so a formID seen earlier is dropped.
      if (formList != null)
      {
        // Unlike the other fields, this text is not trimmed; Integer.parseInt throws
        // NumberFormatException on " 3 " or any non-integer.
        formList.add(Integer.parseInt(innerText));
      }
    }
  };

  public MovieParser()
  {
    mHandler.registerCallback(mTotalCallback);
    mHandler.registerCallback(mMovieCallback);
    mHandler.registerCallback(mAllMovieitemsCallback);
    mHandler.registerCallback(mTranslationCallback);
    mHandler.registerCallback(mAllTranslationitemsCallback);
    // All six callbacks must be registered before run passes mHandler to the driver.
    mHandler.registerCallback(mFormsItemsCallback);
  }

  public void setDatabase(Database database)
  {
    mDatabase = database;
  }

  @Override
  public void run()
  {
    Log.i(MovieParser.class.getName(), "Reading Url: " + mFeedUrl);

    try
    {
      if (mOnProgress != null)
      {
        // Counter -1 and total 0 are reported while the connection is opened.
        mOnProgress.setProgress(-1, 0, "Connecting...");
      }

      Driver driver = new Driver();
      URL url = new URL(mFeedUrl);
      URLConnection con = url.openConnection();
      // Each blocking read gives up after 60000 ms.
      con.setReadTimeout(60000);
      driver.setContentHandler(mHandler);
      // The callbacks, and so every database write, happen on this thread before parse returns.
      driver.parse(new InputSource(con.getInputStream()));
      mSuccess = true;
    }
    catch (Exception e)
    {
      // Exceptions from the URL, the connection or the parse are logged and turn into mSuccess
      // false.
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
