/*
 * Downloads an XML feed of conference events from a URL and streams it through a SAX driver into
 * an XMLActionParser, which calls path-matched callbacks as elements open and close. The callbacks
 * share mutable state: when a conference_event element starts, the event map and its presenter,
 * translation and category lists are reset, and child-element callbacks then fill them. When the
 * event closes, its row, presenters, translations and category links are written to the database.
 * setDatabase and setUrl must be called before run(); afterwards getSuccess and getTotal report
 * the result.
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

public class ConferenceEventParser implements Runnable{
	
    /**
     * The progress callback that will be notified of our progress.
     */
	public LoadingProgressCallback mOnProgress;

    /**
     * The database we save our events to.
     */
	private Database mDatabase;

    /**
     * The url of the feed we should pull events from.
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
	
	/**
	 * Fields of the event being parsed, keyed by child tag name, with trimmed text as values;
	 * replaced at each conference_event start.
	 */
	private Map<String, String> mCurrentEvent;

	/**
	 * Translation maps gathered for the current event and passed to setConferenceEventTranslations
	 * when the event ends.
	 */
	private List<Map<String, String>> mTranslationList;
		
	/**
	 * Translation being filled; it is null outside a translation element, so the item callback's
	 * null check drops text that arrives then.
	 */
	private Map<String, String> mCurrentTranslation;
	
	/**
	 * Presenter maps gathered for the current event and passed to setConferenceEventPresenters
	 * when the event ends.
	 */
	private List<Map<String, String>> mPresenterList;
		
	private Map<String, String> mCurrentPresenter;
	
	/**
	 * Category maps for the current event; each one becomes a row in ConferenceEventsCategories.
	 */
	private List<Map<String, String>> mCategoryList;
	
	private Map<String, String> mCurrentCategory;
	
	/**
	 * Id of the event most recently saved, taken from its event_id child.
	 */
	private String mLastEventId;

	private XMLActionCallback mEventCallback = new XMLActionCallback(
			"rss/events/conference_event") {
		
		@Override
		public void onElementStart(String tag, Attributes attr) {
			// New containers for each event keep the children of one event out of the rows of the
			// next.
			mCurrentEvent = new HashMap<String,String>();
			mTranslationList = new LinkedList<Map<String, String>>();
			mPresenterList = new LinkedList<Map<String, String>>();
			mCategoryList = new LinkedList<Map<String, String>>();
	    }

	    @Override
	    public void onElementEnd(String innerText) {
	        if (mOnProgress != null) {
	            // The counter advances once per closed event, so with a total of 40 the third
	            // event reports 3 of 40; with no total element the second argument stays 0.
	            mOnProgress.setProgress(++mCounter, mTotal, "Loading...");
	        }
	        //Here I have an instance of event info filled, I can save this data to DB
	        mLastEventId = mCurrentEvent.get("event_id");
	        
	        ContentValues values = new ContentValues();
    		// A tag absent from the event puts a null value under its column.
    		values.put("_id", mCurrentEvent.get("event_id"));
    		values.put("body", mCurrentEvent.get("event_description"));
    		values.put("endDate", mCurrentEvent.get("date_finish"));
    		values.put("finishHour", mCurrentEvent.get("finish_hour"));
    		values.put("finishMinute", mCurrentEvent.get("finish_minute"));
    		values.put("listingID", mCurrentEvent.get("event_listingID"));
    		values.put("trackID", mCurrentEvent.get("track_id"));
    		values.put("location", mCurrentEvent.get("event_location"));
    		values.put("mapID", mCurrentEvent.get("map_id"));
    		values.put("mapPinID", mCurrentEvent.get("map_pin_id"));
    		values.put("name", mCurrentEvent.get("event_title"));
    		values.put("pubDate", mCurrentEvent.get("pubDate"));
    		values.put("sortDate", mCurrentEvent.get("sortDate"));
    		values.put("startDate", mCurrentEvent.get("date_start"));
    		values.put("startHour", mCurrentEvent.get("start_hour"));
    		values.put("startMinute", mCurrentEvent.get("start_minute"));
    		values.put("summary", mCurrentEvent.get("event_synopsis"));
    		values.put("ticketURL", mCurrentEvent.get("ticket_url"));
    		values.put("eventURL", mCurrentEvent.get("eventURL"));
    		values.put("businessID", mCurrentEvent.get("event_businessID"));
    		values.put("geoFenceMeters", mCurrentEvent.get("event_geofenceMeters"));
    		values.put("photo", mCurrentEvent.get("photo"));
    		// replace works as INSERT OR REPLACE, so reloading the feed overwrites a row with the
    		// same _id instead of adding a second one.
    		mDatabase.mDb.replace("ConferenceEvents", null, values);
	        
    		// Long.valueOf throws NumberFormatException when event_id is missing or not numeric,
    		// so the presenter, translation and category writes below need a numeric id.
    		mDatabase.setConferenceEventPresenters(Long.valueOf(mLastEventId), mPresenterList);
    		mDatabase.setConferenceEventTranslations(Long.valueOf(mLastEventId), mTranslationList);

    		// All category links for the event go in one transaction; endTransaction in the
    		// finally block commits only if setTransactionSuccessful was reached and otherwise
    		// rolls the links back.
    		mDatabase.mDb.beginTransaction();
			try {
				for(Map<String, String> categoryMap : mCategoryList){
					ContentValues relationValues = new ContentValues();
					relationValues.put("event_id", mLastEventId);
					// The category id comes from the event_categoryID child of each eventCategory
					// element.
					relationValues.put("category_id", categoryMap.get("event_categoryID"));
					mDatabase.mDb.insert("ConferenceEventsCategories",
							null, relationValues);
				}
				mDatabase.mDb.setTransactionSuccessful();
			} finally {
				mDatabase.mDb.endTransaction();
			}
	        
	    }
	};
	
    private XMLActionCallback mTotalCallback = new XMLActionCallback("rss/total") {
        @Override
        public void onElementEnd(String innerText) {
            try {
                // innerText is not trimmed here, so text such as " 40 " fails to parse; the
                // failure is only logged and mTotal keeps its old value.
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
	
	/**
	 * Stores each child element of an event under its tag name; if a tag repeats within one event,
	 * the later value overwrites the earlier one.
	 */
	private XMLActionCallback mAllEventitemsCallback = new XMLActionCallback(
			"rss/events/conference_event/*") {

        private String mName;

        @Override
        public void onElementStart(String tag, Attributes attr) {
            // The tag is held from the element's start until its end, where it becomes the map
            // key.
            mName = tag;
        }

        @Override
        public void onElementEnd(String innerText) {
            mCurrentEvent.put(mName, innerText.trim());
        }

	};

	private XMLActionCallback mTranslationCallback = new XMLActionCallback(
			"rss/events/conference_event/translation") {

		@Override
		public void onElementStart(String tag, Attributes attr) {
			mCurrentTranslation = new HashMap<String, String>();
		}

		@Override
		public void onElementEnd(String innerText) {
			// Appends the finished translation to the current event's list and clears it, so later
			// text outside a translation is ignored.
			mTranslationList.add(mCurrentTranslation);
			mCurrentTranslation = null;
		}
	};
	
	private XMLActionCallback mAllTranslationitemsCallback = new XMLActionCallback(
			"rss/events/conference_event/translation/*") {
		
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
	
	private XMLActionCallback mPresentersCallback = new XMLActionCallback(
			"rss/events/conference_event/presenter") {
		
		@Override
		public void onElementStart(String tag, Attributes attr) {
			mCurrentPresenter = new HashMap<String,String>();
		}

		@Override
		public void onElementEnd(String innerText) {
			// Appends the finished presenter to the current event's list and clears the holder.
			mPresenterList.add(mCurrentPresenter);
			mCurrentPresenter = null;
		}
		
	};
	
	private XMLActionCallback mPresenterElementCallback = new XMLActionCallback(
			"rss/events/conference_event/presenter/*") {

        private String mName;

        @Override
        public void onElementStart(String tag, Attributes attr) {
            mName = tag;
        }

        @Override
        public void onElementEnd(String innerText) {
        	if(mCurrentPresenter != null){
        		mCurrentPresenter.put(mName, innerText.trim());
        	}
        }
        
	};
		
	private XMLActionCallback mCategoryCallback = new XMLActionCallback(
			"rss/events/conference_event/eventCategory") {
		
		@Override
		public void onElementStart(String tag, Attributes attr) {
			mCurrentCategory = new HashMap<String,String>();
		}

		@Override
		public void onElementEnd(String innerText) {
			// Appends the finished category to the current event's list; only its event_categoryID
			// value is read when the event is saved.
			mCategoryList.add(mCurrentCategory);
			mCurrentCategory = null;
		}
		
	};
	
	private XMLActionCallback mCategoryElementCallback = new XMLActionCallback(
			"rss/events/conference_event/eventCategory/*") {

        private String mName;

        @Override
        public void onElementStart(String tag, Attributes attr) {
            mName = tag;
        }

        @Override
        public void onElementEnd(String innerText) {
        	if(mCurrentCategory != null){
        		mCurrentCategory.put(mName, innerText.trim());
        	}
        }
        
	};
	
    /**
     * Every callback must be registered before run(), because the handler dispatches only to
     * registered paths.
     */
    public ConferenceEventParser() {
        mHandler.registerCallback(mTotalCallback);
        mHandler.registerCallback(mEventCallback);
        mHandler.registerCallback(mAllEventitemsCallback);
        mHandler.registerCallback(mPresentersCallback);
        mHandler.registerCallback(mPresenterElementCallback);
        mHandler.registerCallback(mTranslationCallback);
        mHandler.registerCallback(mAllTranslationitemsCallback);
        mHandler.registerCallback(mCategoryCallback);
        mHandler.registerCallback(mCategoryElementCallback);
    }

    public void setDatabase(Database db) {
        mDatabase = db;
    }
	
	@Override
	public void run() {
        Log.i(EventParser.class.getName(), "Reading Url: " + mFeedUrl);
        try {
            if (mOnProgress != null) {
                // A current value of -1 marks the connecting phase, before any record count is
                // known.
                mOnProgress.setProgress(-1, 0, "Connecting...");
            }
            Driver driver = new Driver();
            URL parseUrl = new URL(mFeedUrl);
            URLConnection conn = parseUrl.openConnection();
            // The read timeout of 60000 ms allows 60 seconds without data before a read fails; the
            // connect timeout is left at its default.
            conn.setReadTimeout(60000);
            driver.setContentHandler(mHandler);
            // try-with-resources closes the stream whether parsing ends normally or throws.
            try (InputStream in = conn.getInputStream()) {
                driver.parse(new InputSource(in));
            }
            // Reached only if the connection and the whole parse complete without an exception.
            mSuccess = true;
        } catch (Exception e) {
            // Any failure (a malformed URL, I/O or a parse error) is logged and clears mSuccess;
            // events committed before the failure stay in the database.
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
        // mTotal and mCounter are not reset by run(), so a second run on the same instance
        // continues counting from the first run's values.
        return mTotal;
    }

}
