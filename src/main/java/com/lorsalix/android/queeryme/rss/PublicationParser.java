/*
 * Downloads a publication feed from the URL given to setUrl and stores its pages and their
 * components in the Pages and PageComponents tables. run streams the response into an
 * XMLActionParser that calls the four callbacks registered in the constructor. Page and component
 * start tags open fresh maps, the item callbacks fill them with trimmed child text, and each
 * closing tag turns its map into a row. A component row takes the page_id already collected for
 * its enclosing page. After each page row the owning service is told through updateProgress.
 */
package com.lorsalix.android.queeryme.rss;

import android.content.ContentValues;
import android.util.Base64;
import android.util.Log;

import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.services.LoadPublicationService;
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

public class PublicationParser implements Runnable {
	private static final String TAG = "PublicationParser";

	private int mCounter = 0;
	
	private String mFeedUrl;
	private XMLActionParser mHandler = new XMLActionParser();
	private boolean mSuccess = false;

	private LoadPublicationService parent;
	/**
	 * Values of the page being parsed; the component callback also reads page_id from it.
	 */
	private Map<String,String> mCurrentPage;
	/**
	 * Values of the component being parsed, replaced at each component start tag.
	 */
	private Map<String,String> mComponent;

	private Database mDatabase;	
	
	public PublicationParser(LoadPublicationService parent) {
		mHandler.registerCallback(mPageCallback);
		mHandler.registerCallback(mPageItemCallback);
		mHandler.registerCallback(mPageComponentCallback);
		mHandler.registerCallback(mPageComponentItemCallback);
		// MainActivity.TheMainActivity must be set when the parser is built, since the database
		// comes from its application context.
		mDatabase = Database.getSingleton(MainActivity.TheMainActivity.getApplicationContext());
		this.parent = parent;
	}
	
    
	//Page parser
    private XMLActionCallback mPageCallback = new XMLActionCallback("rss/issue/page") {
		
		@Override
		//Callback method executing when the opening tag of the page tag is found
		public void onElementStart(String qName, Attributes attr) {
			mCurrentPage = new HashMap<String,String>();
		}

		@Override
		//Callback method executing when the closing tag of the page tag is found
		public void onElementEnd(String innerText) {
	        ContentValues g = new ContentValues();
	        byte[] decode;
	        
	        // Text columns are always put, as null when the element was missing; pub_id comes from
	        // the page's own issue_id element.
	        g.put("id", mCurrentPage.get("page_id"));
	        g.put("pub_id", mCurrentPage.get("issue_id"));
	        g.put("display_order", mCurrentPage.get("display_order"));
	        g.put("title", mCurrentPage.get("page_title"));
	        g.put("category", mCurrentPage.get("page_category"));
	        g.put("summary", mCurrentPage.get("page_summary"));
	        
	        // Image columns are put only when present, so a page without one leaves that column
	        // out of the row instead of writing null. Base64.decode with DEFAULT throws
	        // IllegalArgumentException on malformed input.
	        if (mCurrentPage.get("landscape") != null) {
		        decode = Base64.decode(mCurrentPage.get("landscape"), Base64.DEFAULT);
		        g.put("landscape_image", decode);		        
	        }
	        
	        if (mCurrentPage.get("landscape_thumbnail") != null) {
	            decode = Base64.decode(mCurrentPage.get("landscape_thumbnail"), Base64.DEFAULT);
	            g.put("landscape_thumbnail", decode);	            
	        }

	        if (mCurrentPage.get("portrait") != null) {
		        decode = Base64.decode(mCurrentPage.get("portrait"), Base64.DEFAULT);
		        g.put("portrait_image", decode);		        
	        }
	        
	        if (mCurrentPage.get("portrait_thumbnail") != null) {
	            decode = Base64.decode(mCurrentPage.get("portrait_thumbnail"), Base64.DEFAULT);
	            g.put("portrait_thumbnail", decode);	            
	        }
	        
	        mDatabase.mDb.replace("Pages", null, g);
	        
	        // Runs after every page row, whether or not the page carried images.
	        parent.updateProgress();
		}
	};

    private XMLActionCallback mPageItemCallback = new XMLActionCallback("rss/issue/page/*") {

		private String mName;

		@Override
		public void onElementStart(String qName, Attributes attributes) {
			mName = qName;			
		}

		@Override
		public void onElementEnd(String innerText) {
			// A repeated child name overwrites the earlier value in the map, so only the last one
			// is kept.
			mCurrentPage.put(mName, innerText.trim());			
		}
	};

	//Page components parser
	private XMLActionCallback mPageComponentCallback = new XMLActionCallback("rss/issue/page/component") {
		
		@Override
		//Callback method executing when the opening tag of the component tag is found
		public void onElementStart(String qName, Attributes attr) {
			mComponent = new HashMap<String,String>();
		}

		@Override
		//Callback method executing when the closing tag of the component tag is found
		public void onElementEnd(String innerText) {
			
			// page_id is only in mCurrentPage after its own element has closed. It must therefore
			// come before the components inside a page. A component under a page with no page_id
			// yet, or an empty one, is not written.
			String page_id = mCurrentPage.get("page_id");
			if (page_id == null || page_id.isEmpty())
				return;
			
	        // As with pages, text fields are put even when null; only the three image fields are
	        // skipped when absent.
	        ContentValues g = new ContentValues();
	        byte[] decode;
	        
	        g.put("id", mComponent.get("component_id"));
	        // The page_id comes from the enclosing page, not from the component's own elements,
	        // which ties the row to that page.
	        g.put("page_id", page_id);
	        g.put("type", mComponent.get("component_type"));
	        g.put("action_type", mComponent.get("component_action_type"));
	        g.put("action_var", mComponent.get("component_action_var"));
	        g.put("x", mComponent.get("component_coordinate_x"));
	        g.put("y", mComponent.get("component_coordinate_y"));
	        g.put("orientation", mComponent.get("component_orientation"));
	        g.put("scroll_height", mComponent.get("component_scrollheight"));
	        g.put("width", mComponent.get("component_width"));
	        g.put("height", mComponent.get("component_height"));
	        g.put("graphic_type", mComponent.get("component_graphic_type"));
	        
	        if (mComponent.get("component_image") != null) {
		        decode = Base64.decode(mComponent.get("component_image"), Base64.DEFAULT);
		        g.put("image", decode);	        
	        }
	        
	        if (mComponent.get("component_tap_image") != null) {
	            decode = Base64.decode(mComponent.get("component_tap_image"), Base64.DEFAULT);
		        g.put("tap_image", decode);	        
	        }
	        
	        if (mComponent.get("component_pop_image") != null) {
		        decode = Base64.decode(mComponent.get("component_pop_image"), Base64.DEFAULT);
		        g.put("pop_image", decode);		 
	        }

	        g.put("pop_image_type", mComponent.get("component_pop_image_type"));
	        g.put("pop_x", mComponent.get("component_pop_coordinate_x"));
	        g.put("pop_y", mComponent.get("component_pop_coordinate_y"));
	        g.put("pop_url", mComponent.get("component_pop_url"));
	        
	        mDatabase.mDb.replace("PageComponents", null, g);
		}
	};

    private XMLActionCallback mPageComponentItemCallback = new XMLActionCallback("rss/issue/page/component/*") {

		private String mName;

		@Override
		public void onElementStart(String qName, Attributes attributes) {
			mName = qName;			
		}

		@Override
		public void onElementEnd(String innerText) {
			// The text goes into the component map under the child name recorded at its start tag,
			// trimmed.
			mComponent.put(mName, innerText.trim());			
		}
	};
	
	public void run() {
		Log.i(TAG, "Reading Url: " + mFeedUrl);

		try {
			Driver rssXmlParser = new Driver();
			URL url = new URL(mFeedUrl);
            URLConnection con = url.openConnection();
            
            // Only the read timeout is set, to 60000 ms; connecting uses the connection's default.
            con.setReadTimeout(60000);

            rssXmlParser.setContentHandler(mHandler);
            try (InputStream in = con.getInputStream()) {
                rssXmlParser.parse(new InputSource(in));
            }
                        
            // Reached only when the whole document parsed without an exception; any failure goes
            // to the catch and leaves false.
            mSuccess = true;
            
            Log.d(TAG, "Finished loading the publication file.");
            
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

}
