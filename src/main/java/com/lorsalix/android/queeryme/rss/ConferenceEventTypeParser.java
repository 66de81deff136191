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

/**
 * Loads conference event types from a feed. Each rss/events_conferences_event_types/type is saved
 * as soon as its closing tag is read, so earlier rows stay if a later one fails.
 */
public class ConferenceEventTypeParser implements Runnable{
	
    /**
     * The progress callback that will be notified of our progress.
     */
	public LoadingProgressCallback mOnProgress;

    /**
     * The database we save our event types to.
     */
	private Database mDatabase;

    /**
     * The url of the feed we should pull event types from.
     */
	private String mFeedUrl;
    
    /**
     * The total number of records to load (based on the feed metadata). If
     * we're not reading the feed metadata this is zero. 
     */
	int mTotal = 0;

	/**
	 * The current number of records processed. 
	 */
	private int mCounter = 0;
	
    /**
     * The XML object that processes events from the API.
     */
	private XMLActionParser mHandler = new XMLActionParser();
	
	/**
	 * Whether the last run() completed without error.
	 */
	private boolean mSuccess = false;
	
	private Map<String, String> mCurrentConferenceScheduleType;

	private List<Map<String, String>> mTranslationList;
		
	private Map<String, String> mCurrentTranslation;
	
	private String mLastConferenceScheduleTypeId;
	
	private XMLActionCallback mTypeCallback = new XMLActionCallback(
			"rss/events_conferences_event_types/type") {
		
		// Fresh map and translation list per type, so nothing carries over from the previous one.
		@Override
		public void onElementStart(String tag, Attributes attr) {
			mCurrentConferenceScheduleType = new HashMap<String,String>();
			mTranslationList = new LinkedList<Map<String, String>>();
	    }

	    // With an rss/total of 12, the fifth type reports 5 of 12. mCounter is never reset between
	    // runs.
	    @Override
	    public void onElementEnd(String innerText) {
	        if (mOnProgress != null) {
	            mOnProgress.setProgress(++mCounter, mTotal, "Loading...");
	        }
	        //Here I have an instance of event type info filled, I can save this data to DB
	        mLastConferenceScheduleTypeId = mCurrentConferenceScheduleType.get("type_id");
	        
	        ContentValues values = new ContentValues();
    		values.put("_id", mCurrentConferenceScheduleType.get("type_id"));
    		values.put("name", mCurrentConferenceScheduleType.get("type_name"));
    		values.put("displayOrder",
    				mCurrentConferenceScheduleType.get("type_display_order"));
    		// INSERT OR REPLACE keyed on _id, so reloading overwrites a type rather than
    		// duplicating it. Absent fields are stored as null.
    		mDatabase.mDb.replace("ConferenceEventTypes", null, values);

    		// A missing or non-numeric type_id makes Long.valueOf throw. That ends the parse and
    		// makes run() report failure, after the type row is already written.
    		mDatabase.setConferenceEventTypeTranslations(Long.valueOf(mLastConferenceScheduleTypeId),
    				mTranslationList);
	        
	    }
	};
	
    private XMLActionCallback mTotalCallback = new XMLActionCallback("rss/total") {
        @Override
        public void onElementEnd(String innerText) {
            // Untrimmed text that fails to parse is only logged, and mTotal keeps its previous
            // value.
            try {
                mTotal = Integer.valueOf(innerText);
                if (mOnProgress != null) {
                    mOnProgress.setProgress(0, mTotal, "Loading...");
                }
            } catch (NumberFormatException e) {
                Log.e(EventParser.class.getName(),
                        "Unable to parse as int: " + innerText, e);
            }
        }
    };
	
	private XMLActionCallback mAllTypeitemsCallback = new XMLActionCallback(
			"rss/events_conferences_event_types/type/*") {

        private String mName;

        @Override
        public void onElementStart(String tag, Attributes attr) {
            mName = tag;
        }

        @Override
        public void onElementEnd(String innerText) {
            mCurrentConferenceScheduleType.put(mName, innerText.trim());
        }

	};

	/**
	 * A translation map exists only between its start and end tags. The null check below drops
	 * text outside that window.
	 */
	private XMLActionCallback mTranslationCallback = new XMLActionCallback(
			"rss/events_conferences_event_types/type/translation") {

		@Override
		public void onElementStart(String tag, Attributes attr) {
			mCurrentTranslation = new HashMap<String, String>();
		}

		@Override
		public void onElementEnd(String innerText) {
			mTranslationList.add(mCurrentTranslation);
			mCurrentTranslation = null;
		}
	};
	
	private XMLActionCallback mAllTranslationitemsCallback = new XMLActionCallback(
			"rss/events_conferences_event_types/type/translation/*") {
		
		private String mName;

		@Override
		public void onElementStart(String tag, Attributes attr) {
			mName = tag;
		}

		@Override
		public void onElementEnd(String innerText) {
			if(mCurrentTranslation != null){
				mCurrentTranslation.put(mName, innerText.trim());
			}
		}
		
	};
		
    /**
     * The handler only ever invokes callbacks registered here.
     */
    public ConferenceEventTypeParser() {
        mHandler.registerCallback(mTotalCallback);
        mHandler.registerCallback(mTypeCallback);
        mHandler.registerCallback(mAllTypeitemsCallback);
        mHandler.registerCallback(mTranslationCallback);
        mHandler.registerCallback(mAllTranslationitemsCallback);
    }

    public void setDatabase(Database db) {
        mDatabase = db;
    }
	
	/**
	 * Needs setDatabase and setUrl first. Any exception, including a database error from a
	 * callback, is logged and leaves getSuccess() false.
	 */
	@Override
	public void run() {
        Log.i(EventParser.class.getName(), "Reading Url: " + mFeedUrl);
        try {
            if (mOnProgress != null) {
                mOnProgress.setProgress(-1, 0, "Connecting...");
            }
            Driver driver = new Driver();
            URL parseUrl = new URL(mFeedUrl);
            URLConnection conn = parseUrl.openConnection();
            // Each read gives up after 60 seconds.
            conn.setReadTimeout(60000);
            driver.setContentHandler(mHandler);
            try (InputStream in = conn.getInputStream()) {
                driver.parse(new InputSource(in));
            }
            mSuccess = true;
        } catch (Exception e) {
            Log.e(getClass().getName(), "", e);
            mSuccess = false;
        }
	}
	
    /**
     * Return true if we've successfully completed.
     * @return True if we completed successfully.
     */
    public boolean getSuccess() {
        return mSuccess;
    }
	
    /**
     * Set the url to the feed that should be parsed.
     * @param url The url of the feed.
     */
    public void setUrl(String url) {
        mFeedUrl = url;
    }

    /**
     * Return the total number of records that will be fetched based on the
     * feed meta data. Useful for providing progress updates.
     * Only valid once run() has completed.
     * @return The total number of records that will be fetched (based on
     * the feed metadata).
     */
    public int getTotal() {
        return mTotal;
    }

}
