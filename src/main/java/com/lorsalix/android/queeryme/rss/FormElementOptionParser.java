/*
 * Downloads an XML list of form element options and stores each option as a FormElementOptions row
 * while the SAX driver streams it. run deletes every row from that table first and then parses.
 * One callback collects each option's child text into mCurrentFormOptions, and the option-end
 * callback writes the row. setDatabase and setUrl must be called before run, and getSuccess tells
 * whether parsing reached the end.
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
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xmlpull.v1.sax2.Driver;

public class FormElementOptionParser implements Runnable {
	
	private static String TAG = "FormElementParser";
	
	// Meta items
	int mTotal = 0;	
	/**
	 * Pre-incremented per option, so the first progress report shows 1.
	 */
	private int mCounter = 0;	
	
	// Item data support	
    private Map<String, String> mCurrentFormOptions;
	private String mFeedUrl;
	private String mLastFormOptionId;
	
    // XML Parser
    private XMLActionParser mHandler = new XMLActionParser();
    private boolean mSuccess = false;
    
    // Database
    private Database mDatabase;
    
    public LoadingProgressCallback mOnProgress;    
	
	
	/**
	 * Resets the map at each option start and writes id, element_id and name at its end. A child
	 * element the option lacks leaves its column null.
	 */
	private XMLActionCallback mFormElementOptionCallback = new XMLActionCallback("rss/options/option") {
		@Override public void onElementStart(String tag, Attributes attributes) {
			mCurrentFormOptions = new HashMap<String, String>();		
		}
		
		@Override public void onElementEnd(String body) {
					
			if (mOnProgress != null)
				mOnProgress.setProgress(++mCounter, mTotal, "Loading...");									
			
			mLastFormOptionId = mCurrentFormOptions.get("option_id");


			ContentValues values = new ContentValues();
			
			values.put( "id",   					  			mCurrentFormOptions.get("option_id"));			
			values.put( "element_id",      			 			mCurrentFormOptions.get("element_id"));					
			values.put( "name",    				mCurrentFormOptions.get("option_name"));		

			// replace swaps out any row that conflicts on a unique key, so duplicate option ids in
			// one feed keep the last one.
			mDatabase.mDb.replace("FormElementOptions", null, values); 
		}
	};		
	
	/**
	 * Stores each child element's trimmed text under its tag name; onElementEnd gets only the
	 * text, so the tag is saved at start.
	 */
	private XMLActionCallback mAllFormElementOptionsItemsCallback = new XMLActionCallback("rss/options/option/*") {
		private String mName;
		@Override public void onElementStart(String tag, Attributes attributes) {
			mName = tag;
		}		
		@Override public void onElementEnd(String text) {
			mCurrentFormOptions.put(mName, text.trim());
		}	
	};
	
	

	
	/**
	 * No rss/total callback is registered and nothing in this class assigns mTotal, so progress
	 * reports send 0 as the total.
	 */
	public FormElementOptionParser() {
		mHandler.registerCallback(mFormElementOptionCallback);		
		mHandler.registerCallback(mAllFormElementOptionsItemsCallback);
	}
	
	public void setDatabase(Database db) {
		mDatabase = db;
	}
	
	@Override public void run() {
		Log.i(TAG, "Reading Url: " + mFeedUrl);
		// Empty Table entries
	    mDatabase.mDb.delete("FormElementOptions", null, null );	
	    try {
	  	  if (mOnProgress != null)
			mOnProgress.setProgress(-1, 0, "Connecting...");
	  	   	  
	      Driver driver = new Driver();
		  URL url = new URL(mFeedUrl);
		  URLConnection con = url.openConnection();
		  // Only the read timeout is set, so a read that stalls for 60 seconds throws and is
		  // caught below.
		  con.setReadTimeout(60000);
	  	  driver.setContentHandler(mHandler);
	  	  try (InputStream in = con.getInputStream()) {
	  	    driver.parse(new InputSource(in));
	  	  }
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
