/*
 * Downloads a screens feed from the URL given to setUrl and stores each screen, with its child and
 * translation entries, through the database set by setDatabase. run passes the response to an
 * XMLActionParser that calls the seven callbacks registered in the constructor. A screen start tag
 * resets the screen map and both lists. Child and translation start tags open maps that their item
 * callbacks fill, and their end tags append those maps to the lists. On the screen's closing tag
 * the row is written to Screens, then both lists are passed to the database under the screen's id.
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

public class ScreenParser implements Runnable {
	private static String TAG = "ScreenParser";

	public LoadingProgressCallback mOnProgress;
	int mTotal = 0;
	private int mCounter = 0;
	
	private String mFeedUrl;
	private XMLActionParser mHandler = new XMLActionParser();
	private boolean mSuccess = false;

	private Map<String,String> mCurrentScreen;
	/**
	 * Children and translations of the current screen; new lists are made per screen, so entries
	 * never carry over between screens.
	 */
	private List<Map<String,String>> mChildrenList;
	private List<Map<String,String>> mTranslationList;
	private Map<String,String> mCurrentChild;
	private Map<String,String> mCurrentTranslation;
	private Database mDatabase;
	/**
	 * Id of the most recently stored screen; it still holds that id after run returns.
	 */
	private String mLastScreenId;
	
	public ScreenParser() {
		mHandler.registerCallback(mTotalCallback);
		mHandler.registerCallback(mScreenCallback);
		mHandler.registerCallback(mAllScreenitemsCallback);
		mHandler.registerCallback(mTranslationCallback);
		mHandler.registerCallback(mAllTranslationitemsCallback);
		mHandler.registerCallback(mChildCallback);
		mHandler.registerCallback(mChildElementCallback);
	}
	
	public void setDatabase(Database database) {
		mDatabase = database;
	}
	
    private XMLActionCallback mScreenCallback = new XMLActionCallback("rss/screens/screen") {
		
		@Override
		//Callback method executing when the opening tag of the screen tag is found
		public void onElementStart(String qName, Attributes attr) {
			mCurrentScreen = new HashMap<String,String>();
			mChildrenList = new LinkedList<Map<String,String>>();
			mTranslationList = new LinkedList<Map<String,String>>();
		}

		@Override
		//Callback method executing when the closing tag of the screen tag is found
		public void onElementEnd(String innerText) {
			if (mOnProgress != null) 
				mOnProgress.setProgress(++mCounter, mTotal, "Loading...");
			
			mLastScreenId = mCurrentScreen.get("screen_id");
						
			ContentValues g = new ContentValues();
			// Column names differ from element names in several places, for example colorBody is
			// filled from color_summary and gotPhoto from image.
			g.put("_id", mCurrentScreen.get("screen_id"));
			g.put("type", mCurrentScreen.get("type"));
			g.put("title", mCurrentScreen.get("title"));
			g.put("summary", mCurrentScreen.get("summary"));
			g.put("body", mCurrentScreen.get("body"));
			g.put("colorBkg", mCurrentScreen.get("color_bkg"));
			g.put("colorBody", mCurrentScreen.get("color_summary"));
			g.put("colorMenuBkg", mCurrentScreen.get("color_content_bkg"));
			g.put("colorMenuSummary", mCurrentScreen.get("color_content_summary"));
			g.put("colorMenuTitle", mCurrentScreen.get("color_content_title"));
			g.put("colorTitle", mCurrentScreen.get("color_title"));
			g.put("gotPhoto", mCurrentScreen.get("image"));
			g.put("photoHeight", mCurrentScreen.get("image_height"));
			g.put("photoWidth", mCurrentScreen.get("image_width"));
			g.put("url", mCurrentScreen.get("url"));
			
			mDatabase.mDb.replace("Screens", null, g);

			// Long.valueOf throws NumberFormatException when screen_id is missing or not numeric.
			// It runs only after the Screens row has been written, so such a screen reaches
			// Screens but its lists are not passed on.
			mDatabase.setScreenChildren(Long.valueOf(mLastScreenId), mChildrenList);
			mDatabase.setScreenTranslations(Long.valueOf(mLastScreenId), mTranslationList);
		}	
	};

    private XMLActionCallback mChildCallback = new XMLActionCallback("rss/screens/screen/child") {
    	
    	@Override
    	public void onElementStart(String qName, Attributes attr) {
    		mCurrentChild = new HashMap<String,String>();
    	}
    	
		@Override
		public void onElementEnd(String innerText) {
			mChildrenList.add(mCurrentChild);
			// Clearing the map makes the child item callback ignore any text that arrives before
			// the next child start tag.
			mCurrentChild = null;
		}
    };
    
    private XMLActionCallback mTranslationCallback = new XMLActionCallback("rss/screens/screen/translation") {
    	
    	@Override
    	public void onElementStart(String qName, Attributes attr) {
    		mCurrentTranslation = new HashMap<String,String>();
    	}

    	@Override
		public void onElementEnd(String innerText) {
    		mTranslationList.add(mCurrentTranslation);
    		mCurrentTranslation = null;
    	}
	};
	
    //Helper callback instance to get all the various elements
    private XMLActionCallback mAllScreenitemsCallback = new XMLActionCallback("rss/screens/screen/*") {

		private String mName;

		@Override
		public void onElementStart(String qName, Attributes attributes) {
			mName = qName;			
		}

		@Override
		public void onElementEnd(String innerText) {
			mCurrentScreen.put(mName, innerText.trim());			
		}
	};

	//Helper callback instance to get all the various elements
    private XMLActionCallback mAllTranslationitemsCallback = new XMLActionCallback("rss/screens/screen/translation/*") {

		private String mName;

		@Override
		public void onElementStart(String qName, Attributes attributes) {
			mName = qName;			
		}

		@Override
		public void onElementEnd(String innerText) {
			// Null outside a translation element, so text that arrives there is dropped rather
			// than causing a NullPointerException.
			if (mCurrentTranslation != null) {
				mCurrentTranslation.put(mName, innerText.trim());
			}
		}
	};
	
    private XMLActionCallback mChildElementCallback = new XMLActionCallback("rss/screens/screen/child/*") {

		private String mName;

		@Override
		public void onElementStart(String qName, Attributes attributes) {
			mName = qName;			
		}

		@Override
		public void onElementEnd(String innerText) {
			if (mCurrentChild != null) {
				mCurrentChild.put(mName, innerText.trim());
			}
		}
	};
	
    private XMLActionCallback mTotalCallback = new XMLActionCallback("rss/total") {
		
		@Override
		public void onElementEnd(String innerText) {
			try {
				// Integer.valueOf does not trim, so text such as " 12" throws and leaves mTotal
				// unchanged.
				mTotal = Integer.valueOf(innerText);
				if (mOnProgress != null) 
					mOnProgress.setProgress(0, mTotal, "Loading...");
				
			} catch(NumberFormatException e) {				
				Log.e(EventParser.class.getName(), "Unable to parse as int: " + innerText, e);
			}
		}
    };    
    
	public void run() {
		Log.i(TAG, "Reading Url: " + mFeedUrl);
		
		try {
			// Reports the connecting phase with a counter of -1 and a total of 0, before any count
			// is known.
			if (mOnProgress != null) mOnProgress.setProgress(-1, 0, "Connecting..."); 
			Driver rssXmlParser = new Driver();
			URL url = new URL(mFeedUrl);
            URLConnection con = url.openConnection();
            
            con.setReadTimeout(60000);

            rssXmlParser.setContentHandler(mHandler);
            try (InputStream in = con.getInputStream()) {
                rssXmlParser.parse(new InputSource(in));
            }

            // Set only when parsing finished without an exception; any failure goes to the catch
            // and leaves false.
            mSuccess = true;
            
		} catch (Exception e) {
            Log.e(getClass().getName(), "", e);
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
