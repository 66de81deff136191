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
 * Loads conference presenters from a feed. Each rss/events_conferences_presenters/presenter is
 * stored when its closing tag is read, so a failure part way through leaves earlier presenters
 * saved.
 */
public class ConferencePresenterParser implements Runnable{
	
    /**
     * The progress callback that will be notified of our progress.
     */
	public LoadingProgressCallback mOnProgress;

    /**
     * The database we save our presenters to.
     */
	private Database mDatabase;

    /**
     * The url of the feed we should pull presenters from.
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
	 * Presenter fields keyed by child tag name; a repeated tag keeps only its last value.
	 */
	private Map<String, String> mCurrentConferencePresenter;

	private List<Map<String, String>> mTranslationList;
		
	private Map<String, String> mCurrentTranslation;
	
	private String mLastConferencePresenterId;
	
	private XMLActionCallback mPresenterCallback = new XMLActionCallback(
			"rss/events_conferences_presenters/presenter") {
		
		// Starting a presenter discards the previous one's fields and translations.
		@Override
		public void onElementStart(String tag, Attributes attr) {
			mCurrentConferencePresenter = new HashMap<String,String>();
			mTranslationList = new LinkedList<Map<String, String>>();
	    }

	    // Progress counts closed presenters against rss/total, e.g. 7 of 50. With no total
	    // element, the maximum stays 0.
	    @Override
	    public void onElementEnd(String innerText) {
	        if (mOnProgress != null) {
	            mOnProgress.setProgress(++mCounter, mTotal, "Loading...");
	        }
	        //Here I have an instance of presenter info filled, I can save this data to DB
	        mLastConferencePresenterId = mCurrentConferencePresenter.get("presenter_id");
	        
	        ContentValues values = new ContentValues();
    		// Absent child tags become null columns. presenter_photo is stored in the
    		// fragment_photo column.
    		values.put("_id", mCurrentConferencePresenter.get("presenter_id"));
    		values.put("firstname", mCurrentConferencePresenter.get("presenter_firstname"));
    		values.put("lastname", mCurrentConferencePresenter.get("presenter_lastname"));
    		values.put("bio", mCurrentConferencePresenter.get("presenter_bio"));
    		values.put("title", mCurrentConferencePresenter.get("presenter_title"));
    		values.put("affiliation", mCurrentConferencePresenter.get("presenter_affiliation"));
    		values.put("fragment_photo", mCurrentConferencePresenter.get("presenter_photo"));
    		// replace() overwrites any existing presenter with the same _id.
    		mDatabase.mDb.replace("ConferencePresenters", null, values);
	        
    		// Long.valueOf throws on a missing or non-numeric presenter_id, aborting the rest of
    		// the parse after this row has been written.
    		mDatabase.setConferencePresenterTranslations(Long.valueOf(mLastConferencePresenterId),
    				mTranslationList);
	        
	    }
	};
	
    private XMLActionCallback mTotalCallback = new XMLActionCallback("rss/total") {
        @Override
        public void onElementEnd(String innerText) {
            // Parse errors are only logged, and mTotal keeps its prior value.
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
	
	private XMLActionCallback mAllPresenteritemsCallback = new XMLActionCallback(
			"rss/events_conferences_presenters/presenter/*") {

        private String mName;

        @Override
        public void onElementStart(String tag, Attributes attr) {
            mName = tag;
        }

        @Override
        public void onElementEnd(String innerText) {
            mCurrentConferencePresenter.put(mName, innerText.trim());
        }

	};

	private XMLActionCallback mTranslationCallback = new XMLActionCallback(
			"rss/events_conferences_presenters/presenter/translation") {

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
			"rss/events_conferences_presenters/presenter/translation/*") {
		
		private String mName;

		@Override
		public void onElementStart(String tag, Attributes attr) {
			mName = tag;
		}

		@Override
		public void onElementEnd(String innerText) {
			// Text outside an open translation is ignored.
			if(mCurrentTranslation != null){
				mCurrentTranslation.put(mName, innerText.trim());
			}
		}
		
	};
		
    /**
     * A callback not registered here never fires.
     */
    public ConferencePresenterParser() {
        mHandler.registerCallback(mTotalCallback);
        mHandler.registerCallback(mPresenterCallback);
        mHandler.registerCallback(mAllPresenteritemsCallback);
        mHandler.registerCallback(mTranslationCallback);
        mHandler.registerCallback(mAllTranslationitemsCallback);
    }

    public void setDatabase(Database db) {
        mDatabase = db;
    }
	
	/**
	 * run() requires setDatabase and setUrl beforehand. Every exception is caught and logged, so
	 * callers must check getSuccess() afterwards.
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
            // A read that stalls for 60 seconds throws and ends the run.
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
