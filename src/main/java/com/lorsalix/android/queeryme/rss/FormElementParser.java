/*
 * Downloads an XML list of form elements and stores each one in FormElements, passing its
 * translations to Database.setFormElementTranslations. run clears FormElements and
 * FormElementTranslation, then streams the feed through one XMLActionParser whose callbacks share
 * state. The element-start callback resets the current map and translation list, child callbacks
 * fill them, and the element-end callback writes the row. An optional rss/total value sets the
 * total for progress reports. setDatabase and setUrl must be called before run.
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

public class FormElementParser implements Runnable {
	
	private static String TAG = "FormElementParser";
	
	// Meta items
	int mTotal = 0;	
	/**
	 * Pre-incremented per element, so the first report shows 1 against mTotal.
	 */
	private int mCounter = 0;	
	/**
	 * Replaced with an empty list at each element start; it is null until the first element
	 * begins.
	 */
	private List<Map<String, String>> mTranslationList;
	
	// Item data support
	private Map<String, String> mCurrentFormElement;
	private Map<String, String> mCurrentTranslation;	
	private String mFeedUrl;
	private String mLastFormElementId;
	
    // XML Parser
    private XMLActionParser mHandler = new XMLActionParser();
    private boolean mSuccess = false;
    
    // Database
    private Database mDatabase;
    
    public LoadingProgressCallback mOnProgress;    
	
	
	private XMLActionCallback mFormElementCallback = new XMLActionCallback("rss/elements/element") {
		@Override public void onElementStart(String tag, Attributes attributes) {
			// Fresh containers for each element keep translations from being attached to the wrong
			// element.
			mCurrentFormElement = new HashMap<String, String>();
			mTranslationList = new LinkedList<Map<String,String>>();
		}
		
		@Override public void onElementEnd(String body) {
					
			if (mOnProgress != null)
				mOnProgress.setProgress(++mCounter, mTotal, "Loading...");									
			
			mLastFormElementId = mCurrentFormElement.get("element_id");


			ContentValues values = new ContentValues();
			
			// Feed names map to columns, for example element_name to name and
			// element_display_order to display_order; missing children give null columns.
			values.put( "id",   					  	mCurrentFormElement.get("element_id"));			
			values.put( "form_id",      			 	mCurrentFormElement.get("form_id"));					
			values.put( "name",  		    		mCurrentFormElement.get("element_name"));		
			values.put( "instructions",   		  	mCurrentFormElement.get("element_instructions"));		
			values.put( "display_order",  		 	mCurrentFormElement.get("element_display_order"));		
			values.put( "type",   		  			mCurrentFormElement.get("element_type"));		

			mDatabase.mDb.replace("FormElements", null, values); 
		    
		    // Long.valueOf throws NumberFormatException if element_id is missing or not numeric,
		    // so each element needs a numeric id.
		    mDatabase.setFormElementTranslations(Long.valueOf(mLastFormElementId), mTranslationList);		    
		}
	};
	
	
	private XMLActionCallback mTotalCallback = new XMLActionCallback("rss/total") {
		@Override public void onElementEnd(String text) {
		  try {
			  // The text is passed untrimmed, so surrounding whitespace makes parsing fail; the
			  // failure is logged and mTotal stays as it was, which is 0 on a new parser.
			  mTotal = Integer.valueOf(text);	
			  if (mOnProgress != null)
				mOnProgress.setProgress(0, mTotal, "Loading...");
		  } catch (NumberFormatException nfe) {
			  Log.e(EventParser.class.getName(), "Unable to parse as int: " + text, nfe);
		  }		
		}
	};
	
	private XMLActionCallback mAllFormElementitemsCallback = new XMLActionCallback("rss/elements/element/*") {
		private String mName;
		@Override public void onElementStart(String tag, Attributes attributes) {
			mName = tag;
		}		
		@Override public void onElementEnd(String text) {
			// Keyed by tag name with trimmed text; a repeated tag keeps only its last value.
			mCurrentFormElement.put(mName, text.trim());
		}	
	};
	
	private XMLActionCallback mTranslationCallback = new XMLActionCallback("rss/elements/element/translation") {
		@Override public void onElementStart(String tag, Attributes attributes) {
			mCurrentTranslation = new HashMap<String, String>();
		}
		
		@Override public void onElementEnd(String body) {
			// Nulling the holder after adding it makes the child callback drop text that arrives
			// when no translation is open.
			mTranslationList.add(mCurrentTranslation);
			mCurrentTranslation = null;
		}	
	};
	
	
	private XMLActionCallback mAllTranslationitemsCallback = new XMLActionCallback("rss/elements/element/translation/*") {
		private String mName;
		@Override public void onElementStart(String tag, Attributes attributes) {
			mName = tag;
		}
		
		@Override public void onElementEnd(String text) {
			if (mCurrentTranslation != null)
				mCurrentTranslation.put(mName, text.trim());
		}	
	};
	
	

	
	/**
	 * Registers every callback before parsing; none of them has any effect until run hands
	 * mHandler to the driver.
	 */
	public FormElementParser() {
		mHandler.registerCallback(mTotalCallback);
		mHandler.registerCallback(mFormElementCallback);
		mHandler.registerCallback(mAllFormElementitemsCallback);
		mHandler.registerCallback(mTranslationCallback);
		mHandler.registerCallback(mAllTranslationitemsCallback);
	}
	
	public void setDatabase(Database db) {
		mDatabase = db;
	}
	
	@Override public void run() {
		Log.i(TAG, "Reading Url: " + mFeedUrl);
		// Empty Table entries
	    mDatabase.mDb.delete("FormElements", null, null );	
	    mDatabase.mDb.delete("FormElementTranslation", null, null );	
	    try {
	  	  if (mOnProgress != null)
			mOnProgress.setProgress(-1, 0, "Connecting...");
	  	   	  
	      Driver driver = new Driver();
		  URL url = new URL(mFeedUrl);
		  URLConnection con = url.openConnection();
		  // Only the read timeout is set; a read that stalls for 60 seconds throws and is caught
		  // below.
		  con.setReadTimeout(60000);
	  	  driver.setContentHandler(mHandler);
	  	  try (InputStream in = con.getInputStream()) {
	  	    driver.parse(new InputSource(in));
	  	  }
	      // Reached only after a full parse; rows written before a failure stay in the tables even
	      // though success is false.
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
