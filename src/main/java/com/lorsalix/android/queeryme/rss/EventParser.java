/*
 * Downloads an XML event feed and writes each event into the database while the SAX driver streams
 * the document. The constructor registers path-bound callbacks on one XMLActionParser.
 * Child-element callbacks fill the shared map and lists for the current event. The event-end
 * callback then writes the Events row, passes the translations and categories to Database, and
 * rewrites that event's EventForms rows. An optional rss/total value sets the total for progress
 * reports. setDatabase and setUrl must be called before run, and getSuccess tells whether the last
 * run parsed the whole stream.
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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xmlpull.v1.sax2.Driver;

public class EventParser implements Runnable {
	
	// Meta items
	int mTotal = 0;
	/**
	 * App id given to the constructor and written to the app_id column of every Events row,
	 * whatever the feed contains.
	 */
	private int appID;	
	/**
	 * Count of finished events; it is pre-incremented before each progress report, so the first
	 * event reports 1.
	 */
	private int mCounter = 0;	
	/**
	 * These per-event collections are replaced with fresh empty ones at each event start, so
	 * nothing carries over from the previous event; they are null until the first event begins.
	 */
	private List<Map<String, String>> mTranslationList;
	private List<Map<String, String>> mTagList;
	private List<Integer> formList;
	
	// Item data support
	private Map<String, String> mCurrentEvent;
	private Map<String, String> mCurrentTranslation;
	private Map<String, String> mCurrentTag;	
	private String mFeedUrl;
	/**
	 * Id of the event being written, kept so the translation and category calls can convert it to
	 * a long.
	 */
	private String mLastEventId;
	
    // XML Parser
    private XMLActionParser mHandler = new XMLActionParser();
    /**
     * Set only by run: true once the stream has been parsed to the end, false after any exception.
     */
    private boolean mSuccess = false;
    
    // Database
    private Database mDatabase;
    
    /**
     * Optional listener; every report is guarded by a null check, so leaving it unset just skips
     * progress.
     */
    public LoadingProgressCallback mOnProgress;    
	
	
	private XMLActionCallback mEventCallback = new XMLActionCallback("rss/events/event") {
		@Override public void onElementStart(String tag, Attributes attributes) {
			mCurrentEvent = new HashMap<String, String>();
			mTranslationList = new LinkedList<Map<String,String>>();
			mTagList = new LinkedList<Map<String,String>>();
			formList = new ArrayList<Integer>();
		}
		
		@Override public void onElementEnd(String body) {
					
			// Reports events written so far against the total from rss/total, or against 0 if the
			// feed sent no usable total.
			if (mOnProgress != null)
				mOnProgress.setProgress(++mCounter, mTotal, "Loading...");									
			
			mLastEventId = mCurrentEvent.get("event_id");


			ContentValues values = new ContentValues();
			
			// Feed element names differ from column names: for example eventURL goes to event_url
			// and date_finish goes to end_date. An element the event did not contain gives null
			// for its column.
			values.put( "id",   					  					mCurrentEvent.get("event_id"));	
			values.put( "hub_id",      			 						mCurrentEvent.get("hubID"));	
			values.put( "app_id",      			 						appID);				
			values.put( "app_link",  		    						mCurrentEvent.get("applicationID"));		
			values.put( "repeat",   		   							mCurrentEvent.get("repeat"));		
			values.put( "map_id",  		 								mCurrentEvent.get("map_id"));		
			values.put( "map_pin_id",   		 						mCurrentEvent.get("map_pin_id"));		
			values.put( "ticket_url",  			    					mCurrentEvent.get("ticket_url"));		
			values.put( "event_url",  			    					mCurrentEvent.get("eventURL"));		
			values.put( "sort_date",   	    							mCurrentEvent.get("sortDate"));		
			values.put( "pub_date",     								mCurrentEvent.get("pubDate"));		

			values.put( "start_date",     								mCurrentEvent.get("date_start"));		
			values.put( "start_hour",     								mCurrentEvent.get("start_hour"));		
			values.put( "start_minute",     							mCurrentEvent.get("start_minute"));
			
			values.put( "end_date",   	    							mCurrentEvent.get("date_finish"));		
			values.put( "end_hour",   	    							mCurrentEvent.get("finish_hour"));		
			values.put( "end_minute",   	    						mCurrentEvent.get("finish_minute"));
			
			values.put( "title",  			  							mCurrentEvent.get("event_title"));		
			values.put( "synopsis",  	        						mCurrentEvent.get("event_synopsis"));		
			values.put( "description",  								mCurrentEvent.get("event_description"));		
			values.put( "business_id",    								mCurrentEvent.get("event_businessID"));		

			values.put( "geo_fence_meters", 							mCurrentEvent.get("event_geofenceMeters"));		
			values.put( "geo_fence_notify_users",						mCurrentEvent.get("event_geofenceNotifyUsers"));		
			values.put( "geo_fence_hello",      						mCurrentEvent.get("event_geofenceHello"));		
			values.put( "geo_fence_goodbye",   	    					mCurrentEvent.get("event_geofenceGoodbye"));					

			values.put( "showclix_id",     		 						mCurrentEvent.get("event_showclixID"));		
			values.put( "location",     								mCurrentEvent.get("event_location"));		
		
			values.put( "photo",     									mCurrentEvent.get("photo"));				


			// replace inserts the row or, when it conflicts on a unique key, replaces the existing
			// row, so reading the same feed again updates events instead of duplicating them.
			mDatabase.mDb.replace("Events", null, values); 
		    
		    // Long.valueOf throws NumberFormatException when event_id is missing or not numeric,
		    // so these calls need every event to carry a numeric id.
		    mDatabase.setEventTranslations(Long.valueOf(mLastEventId), mTranslationList);
		    mDatabase.setEventCategories(Long.valueOf(mLastEventId), mTagList);
		    
		    // Replaces this event's EventForms rows with one row per formID. No forms means no
		    // rows.
		    mDatabase.mDb.delete("EventForms", "event_id=?", new String[] {mCurrentEvent.get("event_id")});
		    // Each formID collected for this event becomes one row pairing it with the event id.
		    for(int formID : formList) {					
				ContentValues values2 = new ContentValues();
				
				values2.put("event_id",  mCurrentEvent.get("event_id") );
				values2.put("form_id", formID);
				mDatabase.mDb.replace("EventForms", null, values2); 		
			}
		}
	};
	
	
	private XMLActionCallback mTotalCallback = new XMLActionCallback("rss/total") {
		@Override public void onElementEnd(String text) {
		  try {
			  // The text is not trimmed, so whitespace around the number makes parsing fail; the
			  // failure is logged and mTotal keeps its previous value, which is 0 on a new parser.
			  mTotal = Integer.valueOf(text);	
			  if (mOnProgress != null)
				mOnProgress.setProgress(0, mTotal, "Loading...");
		  } catch (NumberFormatException nfe) {
			  Log.e(EventParser.class.getName(), "Unable to parse as int: " + text, nfe);
		  }		
		}
	};
	
	/**
	 * Copies the trimmed text of each element under an event into mCurrentEvent, keyed by tag
	 * name; if a tag repeats, only its last value is kept.
	 */
	private XMLActionCallback mAllEventitemsCallback = new XMLActionCallback("rss/events/event/*") {
		private String mName;
		@Override public void onElementStart(String tag, Attributes attributes) {
			// The tag is remembered here because onElementEnd receives only the text.
			mName = tag;
		}		
		@Override public void onElementEnd(String text) {
			mCurrentEvent.put(mName, text.trim());
		}	
	};
	
	private XMLActionCallback mTranslationCallback = new XMLActionCallback("rss/events/event/translation") {
		@Override public void onElementStart(String tag, Attributes attributes) {
			mCurrentTranslation = new HashMap<String, String>();
		}
		
		@Override public void onElementEnd(String body) {
			// Adds the finished translation and then nulls the holder, so the child callback below
			// ignores text that arrives when no translation is open.
			mTranslationList.add(mCurrentTranslation);
			mCurrentTranslation = null;
		}	
	};
	
	
	private XMLActionCallback mAllTranslationitemsCallback = new XMLActionCallback("rss/events/event/translation/*") {
		private String mName;
		@Override public void onElementStart(String tag, Attributes attributes) {
			mName = tag;
		}
		
		@Override public void onElementEnd(String text) {
			if (mCurrentTranslation != null)
				mCurrentTranslation.put(mName, text.trim());
		}	
	};
	
	private XMLActionCallback mTagCallback = new XMLActionCallback("rss/events/event/eventCategory") {
		@Override public void onElementStart(String tag, Attributes attributes) {
			mCurrentTag = new HashMap<String, String>();
		}
		
		@Override public void onElementEnd(String body) {
			mTagList.add(mCurrentTag);
			mCurrentTag = null;
		}	
	};
	
	
	private XMLActionCallback mTagElementCallback = new XMLActionCallback("rss/events/event/eventCategory/*") {
		private String mName;
		@Override public void onElementStart(String tag, Attributes attributes) {
			mName = tag;
		}
		
		@Override public void onElementEnd(String text) {
			if (mCurrentTag != null)
				mCurrentTag.put(mName, text.trim());
		}	
	};
	
	/**
	 * The start handler is empty; each formID is handled only when its element ends.
	 */
	private XMLActionCallback mFormsItemsCallback = new XMLActionCallback("rss/events/event/forms/formID") {
		@Override public void onElementStart(String tag, Attributes attributes) {
		
		}
		
		@Override public void onElementEnd(String text) {			
			// formList is null until the first event starts. Integer.parseInt gets the text
			// untrimmed and throws NumberFormatException for anything not purely numeric.
			if (formList != null)
				formList.add(Integer.parseInt(text));
				
		}	
	};	
	

	
	/**
	 * All eight callbacks are registered before any parsing, and appID stays fixed for the life of
	 * the parser.
	 */
	public EventParser(int app_id) {
		mHandler.registerCallback(mTotalCallback);
		mHandler.registerCallback(mEventCallback);
		mHandler.registerCallback(mAllEventitemsCallback);
		mHandler.registerCallback(mTranslationCallback);
		mHandler.registerCallback(mAllTranslationitemsCallback);
		mHandler.registerCallback(mTagCallback);
		mHandler.registerCallback(mTagElementCallback);
		mHandler.registerCallback(mFormsItemsCallback);
		appID = app_id; 
	}
	
	public void setDatabase(Database db) {
		mDatabase = db;
	}
	
	@Override public void run() {
		Log.i(EventParser.class.getName(), "Reading Url: " + mFeedUrl);
	    try {
	  	  // Sends -1 as the current count with a total of 0, because nothing has been read yet.
	  	  if (mOnProgress != null)
			mOnProgress.setProgress(-1, 0, "Connecting...");
	  	   	  
	      Driver driver = new Driver();	    		
		  URL url = new URL(mFeedUrl);
		  URLConnection con = url.openConnection();
		  // Only the read timeout is set: a read that stalls for 60000 ms (60 seconds) fails with
		  // an exception, while the connect step keeps the connection's default.
		  con.setReadTimeout(60000);
	  	  driver.setContentHandler(mHandler);
	  	  // try-with-resources closes the stream whether parsing finishes or throws.
	  	  try (InputStream in = con.getInputStream()) {
	  	    driver.parse(new InputSource(in));
	  	  }
	      // Reached only when parsing has finished without throwing, so rows written before a
	      // failure stay in the database while success stays false.
	      mSuccess = true;
	    } catch (Exception ex) {
	      Log.e(getClass().getName(), "", ex);
	      mSuccess = false;
	    }
	}
	
	 public boolean getSuccess() {
		 return mSuccess;
	 }
	 
	 public void setUrl(String url) {
		 mFeedUrl = url;
	 }
	 
	 public int getTotal() {
		 return mTotal;
	 }
	 
}
