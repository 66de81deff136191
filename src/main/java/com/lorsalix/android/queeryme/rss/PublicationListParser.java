/*
 * Downloads an XML feed from the URL given to setUrl and writes each issue element as a row of the
 * Publications table through the database given to setDatabase, both of which must be set before
 * run. run streams the response into an XMLActionParser that calls the three callbacks registered
 * in the constructor. An issue start tag opens a fresh map, the item callback fills it with
 * trimmed child text, and the issue's closing tag writes the map and advances progress. getSuccess
 * and getTotal report the outcome once run returns.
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

public class PublicationListParser implements Runnable {
	private static final String TAG = "PublicationListParser";

	public LoadingProgressCallback mOnProgress;
	int mTotal = 0;
	/**
	 * Issues finished so far; it is never reset, so a second run on the same instance keeps
	 * counting from where the first stopped.
	 */
	private int mCounter = 0;
	
	private String mFeedUrl;
	private XMLActionParser mHandler = new XMLActionParser();
	private boolean mSuccess = false;

	private Map<String,String> mCurrentIssue;
	private Database mDatabase;
	
	public PublicationListParser() {
		mHandler.registerCallback(mTotalCallback);
		mHandler.registerCallback(mIssueCallback);
		mHandler.registerCallback(mIssueItemCallback);

	}
	
	public void setDatabase(Database database) {
		mDatabase = database;
	}		
	
    private XMLActionCallback mIssueCallback = new XMLActionCallback("rss/issue") {
		
		@Override
		//Callback method executing when the opening tag of the issue tag is found
		public void onElementStart(String qName, Attributes attr) {
			mCurrentIssue = new HashMap<String,String>();
		}

		@Override
		//Callback method executing when the closing tag of the issue tag is found
		public void onElementEnd(String innerText) {
			// Progress is reported against mTotal, which stays 0 until the total element has been
			// read.
			if (mOnProgress != null) 
				mOnProgress.setProgress(++mCounter, mTotal, "Loading...");
			
			String id = mCurrentIssue.get("issue_id");
			
	        // Keys absent from the feed give null here, so the matching column is written as null.
	        ContentValues g = new ContentValues();
	        g.put("id", id);
	        g.put("title", mCurrentIssue.get("issue_title"));
	        g.put("live", mCurrentIssue.get("issue_live"));
	        g.put("pages", mCurrentIssue.get("issue_pages"));
	        g.put("filesize", mCurrentIssue.get("issue_filesize"));
	        g.put("filesize_lores", mCurrentIssue.get("issue_filesize_lores"));
	        g.put("date", mCurrentIssue.get("issue_date"));
	        g.put("lastupdate", mCurrentIssue.get("issue_lastupdate"));
	        g.put("datesort", mCurrentIssue.get("issue_datesort"));
    
	        mDatabase.mDb.replace("Publications", null, g);
		}
		
	};
	
    private final XMLActionCallback mTotalCallback = new XMLActionCallback("rss/total"){ 
		
		@Override
		public void onElementEnd(String innerText) {
			try {
				// Integer.valueOf does not trim, so text such as " 12" throws and leaves mTotal at
				// its previous value.
				mTotal = Integer.valueOf(innerText);
				if (mOnProgress != null) 
					mOnProgress.setProgress(0, mTotal, "Loading...");
				
			} catch(NumberFormatException e) {				
				Log.e(TAG, "Unable to parse as int: " + innerText, e);
			}
		}
    };    
    
    
	private XMLActionCallback mIssueItemCallback = new XMLActionCallback("rss/issue/*") {

		private String mName;

		@Override
		public void onElementStart(String qName, Attributes attributes) {
			mName = qName;			
		}

		@Override
		public void onElementEnd(String innerText) {
			// mName holds the child that started last, so its trimmed text is stored under that
			// element's name.
			mCurrentIssue.put(mName, innerText.trim());			
		}
	};

	public void run() {
		Log.i(TAG, "Reading Url: " + mFeedUrl);

		try {
			if (mOnProgress != null) mOnProgress.setProgress(-1, 0, "Connecting..."); 
			Driver rssXmlParser = new Driver();
			URL url = new URL(mFeedUrl);
            URLConnection con = url.openConnection();
            
            // Only the read timeout is set, to 60000 ms; connecting uses the connection's default.
            con.setReadTimeout(60000);

            rssXmlParser.setContentHandler(mHandler);
            try (InputStream in = con.getInputStream()) {
                rssXmlParser.parse(new InputSource(in));
            }
            
            // Reached only when the whole document parsed without an exception; a bad URL or a
            // failed read goes to the catch and leaves false.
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
