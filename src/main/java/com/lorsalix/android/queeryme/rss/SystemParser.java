/*
 * Downloads the system XML feed and writes settings, application text and the tab menu into the
 * database through path-matched callbacks on one XMLActionParser, fed by an xmlpull SAX2 Driver in
 * run(). rss/system and rss/application each collect their children into a map and write a single
 * replacement row at their end tag. The tab bar start clears the four menu tables, then each tab
 * collects its fields, translations and sub-tabs and writes them all when the tab ends.
 * Translation callbacks at all three levels share mCurrentTranslation, and application and tab
 * share mTranslationList, reset at the owning element's start.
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
 * Runnable that reads the system feed: the one System row from rss/system, the Application row
 * from rss/application and the menu from rss/tabbar/tab with its sub-tabs and translations.
 */
public class SystemParser implements Runnable
{
  private Database         mDatabase;
  private String              mFeedUrl;
  /**
   * Optional; each use is null-checked, so an unset callback just skips progress reports.
   */
  public LoadingProgressCallback mOnProgress;

  /**
   * Expected tab count from rss/total; 0 if that element is absent or unreadable.
   */
  int                         mTotal      = 0;
  /**
   * Tabs written so far; never reset, so a second run() keeps counting.
   */
  private int                 mCounter    = 0;

  private Map<String, String> mCurrentSystem;
  private Map<String, String> mCurrentApplication;
  private Map<String, String> mCurrentTab;
  private Map<String, String> mCurrentSubTab;
  /**
   * Reassigned at both the rss/application and rss/tabbar/tab start tags, so it belongs to
   * whichever of those opened last.
   */
  private List<Map<String, String>> mTranslationList;
  /**
   * Shared by application, tab and sub-tab translations; null between translation elements so
   * stray fields are dropped.
   */
  private Map<String, String> mCurrentTranslation;
  /**
   * Sub-tabs of the open tab, parallel to mSubTranslationLists: index i in both lists describes
   * the same sub-tab.
   */
  private List<Map<String, String>> mSubTabList;
  /**
   * One translation list per sub-tab, appended together with that sub-tab at its end tag.
   */
  private List<List<Map<String, String>>> mSubTranslationLists;
  /**
   * Translations of the open sub-tab only, recreated at each sub-tab start.
   */
  private List<Map<String, String>> mSubTranslationList;

  private XMLActionParser     mHandler    = new XMLActionParser();
  private boolean             mSuccess    = false;

  private XMLActionCallback mSystemCallback = new XMLActionCallback("rss/system"){
    @Override
    public void onElementStart(String qName, Attributes attributes)
    {
      mCurrentSystem = new HashMap<String, String>();
    }

    @Override
    public void onElementEnd(String innerText)
    {
      ContentValues values = new ContentValues();
      // Feed names become column names, e.g. city_id to cityID; an element missing from the feed
      // stores null in that column.
      values.put("cityID", mCurrentSystem.get("city_id"));
      values.put("cityName", mCurrentSystem.get("city_name"));
      values.put("languageID", mCurrentSystem.get("language_id"));
      values.put("ads", mCurrentSystem.get("ads"));
      values.put("dfpNetworkCode", mCurrentSystem.get("dfp_network_code"));
      values.put("dfpPublisherCode", mCurrentSystem.get("dfp_publisher_code"));
      values.put("gotNews", mCurrentSystem.get("got_news"));
      values.put("gotEvents", mCurrentSystem.get("got_events"));
      values.put("gotPhotos", mCurrentSystem.get("got_photos"));
      values.put("gotSponsors", mCurrentSystem.get("got_sponsors"));
      values.put("gotFilmScreenings", mCurrentSystem.get("got_film_screenings"));
      values.put("gotConferenceEvents", mCurrentSystem.get("got_conference_events"));
      values.put("gotConferencePresenters", mCurrentSystem.get("got_conference_presenters"));
      values.put("gotConferenceTracks", mCurrentSystem.get("got_conference_tracks"));
      values.put("gotMaps", mCurrentSystem.get("got_maps"));
      values.put("gotHotels", mCurrentSystem.get("got_hotels"));
      values.put("weatherType", mCurrentSystem.get("weather_type"));
      values.put("ticketingURL", mCurrentSystem.get("ticketing_url"));

      // System holds a single row, so the old one goes before the new one is written.
      mDatabase.mDb.delete("System", null, null);
      mDatabase.mDb.insert("System", null, values);
    }
  };

  private XMLActionCallback mAllSystemitemsCallback = new XMLActionCallback("rss/system/*")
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
      // No null check needed: a child of rss/system can only arrive after the system start tag
      // created the map.
      mCurrentSystem.put(mName, innerText.trim());
    }
  };

  private XMLActionCallback mApplicationCallback = new XMLActionCallback("rss/application"){
    @Override
    public void onElementStart(String qName, Attributes attributes)
    {
      mCurrentApplication = new HashMap<String, String>();
      // Application translations collect in this shared list; a later tab start replaces it only
      // after the application element has ended and been written.
      mTranslationList = new LinkedList<Map<String, String>>();
    }

    @Override
    public void onElementEnd(String innerText)
    {
      ContentValues values = new ContentValues();
      values.put("aboutPublisher", mCurrentApplication.get("about_publisher"));

      // Delete-then-insert keeps Application at a single row, as with System.
      mDatabase.mDb.delete("Application", null, null);
      mDatabase.mDb.insert("Application", null, values);

      // Stored after the row, with whatever rss/application/translation children added to the
      // list.
      mDatabase.setApplicationTranslation(mTranslationList);
    }
  };

  private XMLActionCallback mAllApplicationitemsCallback = new XMLActionCallback("rss/application/*")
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
      mCurrentApplication.put(mName, innerText.trim());
    }
  };

  // The menu is replaced as a whole once the feed's tab bar arrives, so a failed download keeps
  // the previous menu.
  private XMLActionCallback mTabBarCallback = new XMLActionCallback("rss/tabbar"){
    @Override
    public void onElementStart(String qName, Attributes attributes)
    {
      // Runs at the start tag, before any tab is read, so every tab write below goes into empty
      // tables.
      mDatabase.mDb.delete("TabBarTab", null, null);
      mDatabase.mDb.delete("TabBarTabTranslation", null, null);
      mDatabase.mDb.delete("TabBarSubTab", null, null);
      mDatabase.mDb.delete("TabBarSubTabTranslation", null, null);
    }
  };

  private XMLActionCallback mTabCallback = new XMLActionCallback("rss/tabbar/tab"){
    @Override
    public void onElementStart(String qName, Attributes attributes)
    {
      // Fresh containers per tab so one tab's translations and sub-tabs are never written under
      // the next.
      mCurrentTab = new HashMap<String, String>();
      mTranslationList = new LinkedList<Map<String, String>>();
      mSubTabList = new LinkedList<Map<String, String>>();
      mSubTranslationLists = new LinkedList<List<Map<String, String>>>();
    }

    @Override
    public void onElementEnd(String innerText)
    {
      if (mOnProgress != null)
      {
        // First tab reports 1; with rss/total of 6 the reports go 1 of 6 up to 6 of 6.
        mOnProgress.setProgress(++mCounter, mTotal, "Loading...");
      }

      // Kept as text for the column values and the sub-tab key; converted to a number only for
      // setTabBarTranslations.
      String tabId = mCurrentTab.get("tab_id");

      ContentValues values = new ContentValues();
      values.put("_id", tabId);
      values.put("displayOrder", mCurrentTab.get("tab_display_order"));
      values.put("icon", mCurrentTab.get("tab_icon"));
      values.put("name", mCurrentTab.get("tab_name"));
      values.put("summary", mCurrentTab.get("tab_description"));
      values.put("type", mCurrentTab.get("tab_type"));
      values.put("hub_id", mCurrentTab.get("tab_hubID"));
      values.put("var1", mCurrentTab.get("tab_var1"));
      values.put("var2", mCurrentTab.get("tab_var2"));
      values.put("var3", mCurrentTab.get("tab_var3"));

      // replace, so a tab id appearing twice in one feed keeps the later definition.
      mDatabase.mDb.replace("TabBarTab", null, values);

      // Long.valueOf throws NumberFormatException for a missing or non-numeric tab_id, ending the
      // parse with the tab row already written.
      mDatabase.setTabBarTranslations(Long.valueOf(tabId), mTranslationList);

      // Sub-tabs are written here, after the tab's own fields, so tab_id may come anywhere in the
      // tab element.
      for (int i = 0; i < mSubTabList.size(); i++)
      {
        // The same index in mSubTranslationLists gives this sub-tab's translations, since both
        // lists grow together at each subtab end.
        Map<String, String> subTab = mSubTabList.get(i);

        ContentValues sub = new ContentValues();
        sub.put("displayOrder", subTab.get("subtab_display_order"));
        sub.put("name", subTab.get("subtab_name"));
        sub.put("var1", subTab.get("subtab_var1"));
        sub.put("subTabID", subTab.get("subtab_id"));
        sub.put("tabID", tabId);

        // Plain insert: the sub-tab table was emptied at the tab bar start.
        mDatabase.mDb.insert("TabBarSubTab", null, sub);

        // Sub-tab translations are keyed by tab id and display order, not subtab_id; tab 5 with
        // sub-tabs ordered 1 and 2 stores them under (5, 1) and (5, 2).
        mDatabase.setTabBarSubTranslations(tabId, subTab.get("subtab_display_order"), mSubTranslationLists.get(i));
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
        // Untrimmed text, so padding makes this throw; the error is logged and mTotal keeps its
        // earlier value.
        mTotal = Integer.valueOf(innerText);
        if (mOnProgress != null)
        {
          mOnProgress.setProgress(0, mTotal, "Loading...");
        }
      }
      catch (NumberFormatException e)
      {
        Log.e(SystemParser.class.getName(), "Unable to parse as int: " + innerText, e);
      }
    }
  };

  private XMLActionCallback mAllTabitemsCallback = new XMLActionCallback("rss/tabbar/tab/*")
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
      // Keys the tab end callback does not read stay in the map but are never written.
      mCurrentTab.put(mName, innerText.trim());
    }
  };

  private XMLActionCallback mTranslationCallback = new XMLActionCallback("rss/tabbar/tab/translation")
  {
    @Override
    public void onElementStart(String qName, Attributes attributes)
    {
      mCurrentTranslation = new HashMap<String, String>();
    }

    @Override
    public void onElementEnd(String innerText)
    {
      // Goes into mTranslationList, which at this point belongs to the open tab.
      mTranslationList.add(mCurrentTranslation);
      mCurrentTranslation = null;
    }
  };

  private XMLActionCallback mAllTranslationitemsCallback = new XMLActionCallback("rss/tabbar/tab/translation/*")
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

  private XMLActionCallback mApplicationTranslationCallback = new XMLActionCallback("rss/application/translation")
  {
    @Override
    public void onElementStart(String qName, Attributes attributes)
    {
      mCurrentTranslation = new HashMap<String, String>();
    }

    @Override
    public void onElementEnd(String innerText)
    {
      // Same shared list, here owned by the open application element.
      mTranslationList.add(mCurrentTranslation);
      mCurrentTranslation = null;
    }
  };

  private XMLActionCallback mAllApplicationTranslationitemsCallback = new XMLActionCallback("rss/application/translation/*")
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

  private XMLActionCallback mSubTabCallback = new XMLActionCallback("rss/tabbar/tab/subtab")
  {
    @Override
    public void onElementStart(String qName, Attributes attributes)
    {
      mCurrentSubTab = new HashMap<String, String>();
      // A fresh list per sub-tab so it can be paired by index with that sub-tab.
      mSubTranslationList = new LinkedList<Map<String, String>>();
    }

    @Override
    public void onElementEnd(String innerText)
    {
      // Both lists gain one entry here, keeping them the same length even for a sub-tab with no
      // translations.
      mSubTabList.add(mCurrentSubTab);
      mSubTranslationLists.add(mSubTranslationList);
    }
  };

  private XMLActionCallback mAllSubTabitemsCallback = new XMLActionCallback("rss/tabbar/tab/subtab/*")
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
      // No null check: a sub-tab child can only follow the sub-tab start tag that created the map.
      mCurrentSubTab.put(mName, innerText.trim());
    }
  };

  private XMLActionCallback mSubTranslationCallback = new XMLActionCallback("rss/tabbar/tab/subtab/subtranslation")
  {
    @Override
    public void onElementStart(String qName, Attributes attributes)
    {
      mCurrentTranslation = new HashMap<String, String>();
    }

    @Override
    public void onElementEnd(String innerText)
    {
      // Added to the open sub-tab's list, not to the tab's mTranslationList.
      mSubTranslationList.add(mCurrentTranslation);
      mCurrentTranslation = null;
    }
  };

  private XMLActionCallback mAllSubTranslationitemsCallback = new XMLActionCallback("rss/tabbar/tab/subtab/subtranslation/*")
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

  public SystemParser()
  {
    // Sixteen callbacks, one per handled path, all registered before any parse starts.
    mHandler.registerCallback(mTotalCallback);
    mHandler.registerCallback(mSystemCallback);
    mHandler.registerCallback(mAllSystemitemsCallback);
    mHandler.registerCallback(mApplicationCallback);
    mHandler.registerCallback(mAllApplicationitemsCallback);
    mHandler.registerCallback(mApplicationTranslationCallback);
    mHandler.registerCallback(mAllApplicationTranslationitemsCallback);
    mHandler.registerCallback(mTabBarCallback);
    mHandler.registerCallback(mTabCallback);
    mHandler.registerCallback(mAllTabitemsCallback);
    mHandler.registerCallback(mTranslationCallback);
    mHandler.registerCallback(mAllTranslationitemsCallback);
    mHandler.registerCallback(mSubTabCallback);
    mHandler.registerCallback(mAllSubTabitemsCallback);
    mHandler.registerCallback(mSubTranslationCallback);
    mHandler.registerCallback(mAllSubTranslationitemsCallback);
  }

  /**
   * Must be set before run(); the callbacks use it without a null check.
   */
  public void setDatabase(Database database)
  {
    mDatabase = database;
  }

  @Override
  public void run()
  {
    Log.i(SystemParser.class.getName(), "Reading Url: " + mFeedUrl);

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
      // 60-second limit on each read; the connect step keeps the URLConnection default.
      con.setReadTimeout(60000);
      driver.setContentHandler(mHandler);
      driver.parse(new InputSource(con.getInputStream()));
      // Set only when the whole document parsed; on an exception, rows already written stay,
      // including any partly rebuilt menu.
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
