/*
 * Downloads an XML feed and turns each rss/channel/item into a Stories row plus its translations,
 * channel ids and comments. The constructor registers path-matched callbacks on one
 * XMLActionParser, and run() opens the URL and streams it through an xmlpull SAX2 Driver into that
 * handler. An item's start callback creates fresh containers, the child callbacks fill them, and
 * the item's end callback writes everything, so the item-scoped fields only hold meaningful data
 * between those two events. Progress goes to the optional mOnProgress in three stages: connecting,
 * total known, then one step per stored item.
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
 * Runnable that reads story items from rss/channel/item and stores each story together with its
 * translations, channel list and comments. It clears nothing, so a "more stories" feed appends.
 */
public class StoryParser implements Runnable
{
  private Database         mDatabase;
  private String              mFeedUrl;
  /**
   * Optional; every use is null-checked, so leaving it unset just skips progress reports. Assign
   * it before run().
   */
  public LoadingProgressCallback mOnProgress;
  /**
   * Id of the item being written, reused as the key for the three Database calls that follow the
   * row insert.
   */
  private String              mLastStoryId;

  /**
   * Expected item count from rss/total; stays 0 if that element is absent or unreadable.
   */
  int                         mTotal      = 0;
  /**
   * Items written so far; never reset, so a second run() on the same instance keeps counting from
   * the first.
   */
  private int                 mCounter    = 0;

  /**
   * Element name to trimmed text for the open item; replaced at each item start so fields never
   * carry over to the next story.
   */
  private Map<String, String> mCurrentStory;
  private List<Map<String, String>> mTranslationList;
  private Map<String, String> mCurrentTranslation;
  private List<Map<String, String>> mCommentList;
  private Map<String, String> mCurrentComment;
  private List<String>        mChannelList;

  private XMLActionParser     mHandler    = new XMLActionParser();
  private boolean             mSuccess    = false;

  private XMLActionCallback mStoryCallback = new XMLActionCallback("rss/channel/item"){
    @Override
    public void onElementStart(String qName, Attributes attributes)
    {
      mCurrentStory = new HashMap<String, String>();
      mTranslationList = new LinkedList<Map<String, String>>();
      mCommentList = new LinkedList<Map<String, String>>();
      mChannelList = new LinkedList<String>();
    }

    @Override
    public void onElementEnd(String innerText)
    {
      if (mOnProgress != null)
      {
        // Pre-increment makes the first stored item report 1; with rss/total of 3 the reports go 1
        // of 3, 2 of 3, 3 of 3.
        mOnProgress.setProgress(++mCounter, mTotal, "Loading...");
      }

      // A missing story_id leaves this null, and Long.valueOf(null) below throws
      // NumberFormatException after the row is already written, ending the parse through run()'s
      // catch.
      mLastStoryId = mCurrentStory.get("story_id");

      ContentValues values = new ContentValues();

      // Feed names are mapped to column names here, e.g. description to summary and pubDateShort
      // to pubDate; an element missing from the item stores null.
      values.put("_id", mCurrentStory.get("story_id"));
      values.put("channel", mCurrentStory.get("channel"));
      values.put("author", mCurrentStory.get("author"));
      values.put("credential", mCurrentStory.get("credential"));
      values.put("link", mCurrentStory.get("link"));
      values.put("summary", mCurrentStory.get("description"));
      values.put("sourceURL", mCurrentStory.get("source_url"));
      values.put("pubDate", mCurrentStory.get("pubDateShort"));
      values.put("sortDate", mCurrentStory.get("sortDate"));
      values.put("body", mCurrentStory.get("body"));
      values.put("hero", mCurrentStory.get("hero"));
      values.put("image", mCurrentStory.get("image"));
      values.put("imageCaption", mCurrentStory.get("image_caption"));
      values.put("imageSource", mCurrentStory.get("image_source"));
      values.put("title", mCurrentStory.get("title"));
      values.put("updated", mCurrentStory.get("updated"));

      // replace instead of insert, so an id already present in Stories is rewritten rather than
      // clashing with the old row.
      mDatabase.mDb.replace("Stories", null, values);

      // Child collections are stored only after the story row exists, each keyed by the numeric
      // story id.
      mDatabase.setStoryTranslations(Long.valueOf(mLastStoryId), mTranslationList);
      mDatabase.setStoryChannels(Long.valueOf(mLastStoryId), mChannelList);
      mDatabase.setStoryComments(Long.valueOf(mLastStoryId), mCommentList);
    }

  };
  
  private XMLActionCallback mTotalCallback = new XMLActionCallback("rss/total")
  {
    @Override
    public void onElementEnd(String innerText)
    {
      try
      {
        // The text is not trimmed, so surrounding whitespace makes this throw; the error is only
        // logged and mTotal keeps its earlier value.
        mTotal = Integer.valueOf(innerText);
        if (mOnProgress != null)
        {
          mOnProgress.setProgress(0, mTotal, "Loading...");
        }
      }
      catch (NumberFormatException e)
      {
        Log.e(StoryParser.class.getName(), "Unable to parse as int: " + innerText, e);
      }
    }
  };
  
  private XMLActionCallback mAllStoryitemsCallback = new XMLActionCallback("rss/channel/item/*")
  {
    // Captured at the start tag because the end callback receives only the text, not the element
    // name.
    private String mName;

    @Override
    public void onElementStart(String qName, Attributes attributes)
    {
      mName = qName;
    }

    @Override
    public void onElementEnd(String innerText)
    {
      mCurrentStory.put(mName, innerText.trim());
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
      // Clearing the current translation makes the child callback below drop any field that
      // arrives outside a translation element.
      mTranslationList.add(mCurrentTranslation);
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

  private XMLActionCallback mCommentCallback = new XMLActionCallback("rss/channel/item/comment")
  {
    @Override
    public void onElementStart(String qName, Attributes attributes)
    {
      mCurrentComment = new HashMap<String, String>();
    }

    @Override
    public void onElementEnd(String innerText)
    {
      // Same pattern as translations: add the finished map, then null it so stray fields are
      // ignored.
      mCommentList.add(mCurrentComment);
      mCurrentComment = null;
    }
  };
  
  private XMLActionCallback mAllCommentitemsCallback = new XMLActionCallback("rss/channel/item/comment/*")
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
      if (mCurrentComment != null)
      {
        mCurrentComment.put(mName, innerText.trim());
      }
    }
  };

  private XMLActionCallback mChannelCallback = new XMLActionCallback("rss/channel/item/channels/channelID")
  {
    @Override
    public void onElementEnd(String innerText)
    {
      // One entry per channelID, so an item listing three channels hands a three-element list to
      // setStoryChannels.
      mChannelList.add(innerText.trim());
    }
  };

  public StoryParser()
  {
    mHandler.registerCallback(mTotalCallback);
    mHandler.registerCallback(mStoryCallback);
    mHandler.registerCallback(mAllStoryitemsCallback);
    mHandler.registerCallback(mTranslationCallback);
    mHandler.registerCallback(mAllTranslationitemsCallback);
    mHandler.registerCallback(mCommentCallback);
    mHandler.registerCallback(mAllCommentitemsCallback);
    mHandler.registerCallback(mChannelCallback);
  }

  /**
   * Must be set before run(); the item end callback uses it without a null check.
   */
  public void setDatabase(Database database)
  {
    mDatabase = database;
  }

  @Override
  public void run()
  {
    Log.i(StoryParser.class.getName(), "Reading Url: " + mFeedUrl);

    try
    {
      if (mOnProgress != null)
      {
        // -1 as the current value marks the connecting phase, before any total is known.
        mOnProgress.setProgress(-1, 0, "Connecting...");
      }

      Driver driver = new Driver();
      URL url = new URL(mFeedUrl);
      URLConnection con = url.openConnection();
      // 60-second limit on each read of the stream; the connect step keeps the URLConnection
      // default.
      con.setReadTimeout(60000);
      driver.setContentHandler(mHandler);
      // Parsing is synchronous, so every callback and every database write runs on the thread
      // calling run().
      driver.parse(new InputSource(con.getInputStream()));
      // Reached only when the whole document parsed; any exception, including one from a callback,
      // goes to the catch and leaves earlier writes in place.
      mSuccess = true;
    }
    catch (Exception e)
    {
      Log.e(getClass().getName(), "", e);
      mSuccess = false;
    }
  }

  /**
   * Meaningful only after run() returns; false until a parse completes.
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
