/*
 * Downloads an XML feed of blog posts and stores each post in Blog, then hands its translations
 * and comments to the Database. run streams the URL through the SAX driver into one
 * XMLActionParser, which calls the path-keyed callbacks from the constructor. Opening an item
 * resets the post map and both lists, and child callbacks fill the post map by tag name. Each
 * translation or comment element builds its own map, which is appended to its list when the
 * element closes. When the item closes, the post row is written and then both lists are passed to
 * the Database under the post id. Call setDatabase and setUrl before run.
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
 * Runnable that reads blog posts from rss/channel/item and stores each post together with its
 * translations and comments.
 */
public class BlogParser implements Runnable
{
  private Database         mDatabase;
  private String              mFeedUrl;
  public LoadingProgressCallback mOnProgress;
  /**
   * Id of the post most recently written; it also keys that post's translations and comments.
   */
  private String              mLastBlogId;

  int                         mTotal      = 0;
  private int                 mCounter    = 0;

  private Map<String, String> mCurrentBlog;
  /**
   * One map per translation element of the current post, in feed order.
   */
  private List<Map<String, String>> mTranslationList;
  /**
   * Set only between a translation's start and end and null otherwise, which makes the child
   * callback drop its text.
   */
  private Map<String, String> mCurrentTranslation;
  private List<Map<String, String>> mCommentList;
  private Map<String, String> mCurrentComment;

  private XMLActionParser     mHandler    = new XMLActionParser();
  private boolean             mSuccess    = false;

  private XMLActionCallback mBlogCallback = new XMLActionCallback("rss/channel/item"){
    @Override
    public void onElementStart(String qName, Attributes attributes)
    {
      mCurrentBlog = new HashMap<String, String>();
      // New lists for each post, so translations and comments never carry over to the next one.
      mTranslationList = new LinkedList<Map<String, String>>();
      mCommentList = new LinkedList<Map<String, String>>();
    }

    @Override
    public void onElementEnd(String innerText)
    {
      if (mOnProgress != null)
      {
        mOnProgress.setProgress(++mCounter, mTotal, "Loading...");
      }

      mLastBlogId = mCurrentBlog.get("blog_id");

      ContentValues values = new ContentValues();

      // Most columns take the tag of the same name, but some are renamed, e.g. description goes to
      // summary and pubDateShort to pubDate; a missing tag stores null.
      values.put("_id", mCurrentBlog.get("blog_id"));
      values.put("bloggerID", mCurrentBlog.get("blogger_id"));
      values.put("author", mCurrentBlog.get("author"));
      values.put("credential", mCurrentBlog.get("credential"));
      values.put("link", mCurrentBlog.get("link"));
      values.put("summary", mCurrentBlog.get("description"));
      values.put("sourceURL", mCurrentBlog.get("source_url"));
      values.put("pubDate", mCurrentBlog.get("pubDateShort"));
      values.put("sortDate", mCurrentBlog.get("sortDate"));
      values.put("body", mCurrentBlog.get("body"));
      values.put("image", mCurrentBlog.get("image"));
      values.put("imageCaption", mCurrentBlog.get("image_caption"));
      values.put("imageSource", mCurrentBlog.get("image_source"));
      values.put("title", mCurrentBlog.get("title"));
      values.put("updated", mCurrentBlog.get("updated"));

      mDatabase.mDb.replace("Blog", null, values);

      // Long.valueOf throws NumberFormatException when blog_id is missing or not a whole number,
      // and by then the Blog row has already been replaced.
      mDatabase.setBlogTranslations(Long.valueOf(mLastBlogId), mTranslationList);
      mDatabase.setBlogComments(Long.valueOf(mLastBlogId), mCommentList);
    }

  };
  
  private XMLActionCallback mTotalCallback = new XMLActionCallback("rss/total")
  {
    @Override
    public void onElementEnd(String innerText)
    {
      try
      {
        // Not trimmed, so padded text fails to parse; the error is logged and mTotal keeps its
        // value.
        mTotal = Integer.valueOf(innerText);
        if (mOnProgress != null)
        {
          mOnProgress.setProgress(0, mTotal, "Loading...");
        }
      }
      catch (NumberFormatException e)
      {
        Log.e(BlogParser.class.getName(), "Unable to parse as int: " + innerText, e);
      }
    }
  };
  
  private XMLActionCallback mAllBlogitemsCallback = new XMLActionCallback("rss/channel/item/*")
  {
    // Each wildcard callback has its own mName, so the post, translation and comment levels do not
    // overwrite each other's pending tag name.
    private String mName;

    @Override
    public void onElementStart(String qName, Attributes attributes)
    {
      mName = qName;
    }

    @Override
    public void onElementEnd(String innerText)
    {
      mCurrentBlog.put(mName, innerText.trim());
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
      // Cleared so later text cannot be added to a translation that is already in the list.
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

  public BlogParser()
  {
    mHandler.registerCallback(mTotalCallback);
    mHandler.registerCallback(mBlogCallback);
    mHandler.registerCallback(mAllBlogitemsCallback);
    mHandler.registerCallback(mTranslationCallback);
    mHandler.registerCallback(mAllTranslationitemsCallback);
    mHandler.registerCallback(mCommentCallback);
    mHandler.registerCallback(mAllCommentitemsCallback);
  }

  public void setDatabase(Database database)
  {
    mDatabase = database;
  }

  @Override
  public void run()
  {
    Log.i(BlogParser.class.getName(), "Reading Url: " + mFeedUrl);

    try
    {
      if (mOnProgress != null)
      {
        // -1 of 0 marks the phase before the count is known; later calls report (0, total) and
        // then (n, total) after the n-th post.
        mOnProgress.setProgress(-1, 0, "Connecting...");
      }

      Driver driver = new Driver();
      URL url = new URL(mFeedUrl);
      URLConnection con = url.openConnection();
      con.setReadTimeout(60000);
      driver.setContentHandler(mHandler);
      driver.parse(new InputSource(con.getInputStream()));
      // Posts stored before an exception stay stored; mSuccess is true only once the whole feed is
      // parsed.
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
