/*
 * Downloads an XML feed of languages and empties the Language and LanguageTranslation tables when
 * the languages element opens. It then writes each language as a Language row and passes its
 * translation list to Database.setLanguageTranslations. run streams the URL through a SAX driver
 * into one XMLActionParser, which dispatches to the callbacks registered in the constructor by
 * element path. The language callback starts a fresh map and list, the child and translation
 * callbacks fill them, and the language's end stores them, so these callbacks share the fields
 * below. setDatabase and setUrl must be called before run.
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
 * Runnable that reads the languages from rss/languages/language into Language, each with its
 * list of english/other string pairs.
 */
public class LanguageParser implements Runnable
{
  /**
   * Needed from the moment the languages element opens, since that start already deletes through
   * it.
   */
  private Database         mDatabase;
  private String              mFeedUrl;
  public LoadingProgressCallback mOnProgress;

  /**
   * Set from rss/total; languages finished before that element is read report a total of 0.
   */
  int                         mTotal      = 0;
  /**
   * Counts finished languages and is never reset between runs.
   */
  private int                 mCounter    = 0;

  private Map<String, String> mCurrentLanguage;
  private List<Map<String, String>> mTranslationList;
  private Map<String, String> mCurrentTranslation;

  private XMLActionParser     mHandler    = new XMLActionParser();
  private boolean             mSuccess    = false;

  // The whole list is replaced once the feed's list element arrives, so a failed download keeps
  // the previous rows.
  private XMLActionCallback mListCallback = new XMLActionCallback("rss/languages"){
    @Override
    public void onElementStart(String qName, Attributes attributes)
    {
      // Deletion happens on the element's start, before any language is read, so earlier rows are
      // removed before the first new language is written.
      mDatabase.mDb.delete("Language", null, null);
      mDatabase.mDb.delete("LanguageTranslation", null, null);
    }
  };

  private XMLActionCallback mItemCallback = new XMLActionCallback("rss/languages/language"){
    @Override
    public void onElementStart(String qName, Attributes attributes)
    {
      // Fresh per language, so the translations of one language never end up in the next one's
      // list.
      mCurrentLanguage = new HashMap<String, String>();
      mTranslationList = new LinkedList<Map<String, String>>();
    }

    @Override
    public void onElementEnd(String innerText)
    {
      if (mOnProgress != null)
      {
        // With a total of 4, the second finished language reports (2, 4).
        mOnProgress.setProgress(++mCounter, mTotal, "Loading...");
      }

      String languageId = mCurrentLanguage.get("language_id");

      ContentValues values = new ContentValues();
      // language_id is used as the _id column and, parsed to a long, as the key for the
      // translations.
      values.put("_id", mCurrentLanguage.get("language_id"));
      values.put("language", mCurrentLanguage.get("language_name"));

      mDatabase.mDb.replace("Language", null, values);

      // Throws NumberFormatException when language_id is missing or not numeric, and by then the
      // Language row is already written.
      mDatabase.setLanguageTranslations(Long.valueOf(languageId), mTranslationList);
    }
  };

  private XMLActionCallback mTotalCallback = new XMLActionCallback("rss/total")
  {
    @Override
    public void onElementEnd(String innerText)
    {
      try
      {
        // Untrimmed, so " 4 " fails to parse; the error is logged and mTotal keeps its value.
        mTotal = Integer.valueOf(innerText);
        if (mOnProgress != null)
        {
          mOnProgress.setProgress(0, mTotal, "Loading...");
        }
      }
      catch (NumberFormatException e)
      {
        Log.e(LanguageParser.class.getName(), "Unable to parse as int: " + innerText, e);
      }
    }
  };

  private XMLActionCallback mAllItemsCallback = new XMLActionCallback("rss/languages/language/*")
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
      // Trimmed text of each language child, keyed by element name such as language_name.
      mCurrentLanguage.put(mName, innerText.trim());
    }
  };

  private XMLActionCallback mTranslationCallback = new XMLActionCallback("rss/languages/language/translation")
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
      // Set to null so translation children outside an open translation are skipped by the check
      // in the next callback.
      mCurrentTranslation = null;
    }
  };

  private XMLActionCallback mAllTranslationitemsCallback = new XMLActionCallback("rss/languages/language/translation/*")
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

  public LanguageParser()
  {
    // All six callbacks must be registered before run passes mHandler to the driver.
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
    Log.i(LanguageParser.class.getName(), "Reading Url: " + mFeedUrl);

    try
    {
      if (mOnProgress != null)
      {
        // Reported as counter -1 and total 0 while the connection is opened.
        mOnProgress.setProgress(-1, 0, "Connecting...");
      }

      Driver driver = new Driver();
      URL url = new URL(mFeedUrl);
      URLConnection con = url.openConnection();
      // Each blocking read gives up after 60000 ms.
      con.setReadTimeout(60000);
      driver.setContentHandler(mHandler);
      driver.parse(new InputSource(con.getInputStream()));
      mSuccess = true;
    }
    catch (Exception e)
    {
      // Any exception, whether from the URL, the network or the parse, is logged here and leaves
      // mSuccess false.
      Log.e(getClass().getName(), "", e);
      mSuccess = false;
    }
  }

  public boolean getSuccess()
  {
    // Meaningful after run returns; it is false before any run.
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
