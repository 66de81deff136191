/*
 * Static data-access layer over the app's local SQLite database: it turns table rows into model
 * objects and starts background refreshes from the publisher's XML feeds. init must run before
 * anything else, because every method reads the static db field. setLanguage then picks the
 * languageID that many getters use to look up a translation row; that cursor is passed with the
 * base row to the model constructor and closed right after. Refresh methods usually delete their
 * tables at once on the calling thread, then hand a parser Runnable to a LoadTask. The LoadTask
 * runs the parser in the background and reports a named completion through DataSetNotifier.
 */
package com.lorsalix.android.queeryme.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.db.BizRSSReader;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.rss.BlogParser;
import com.lorsalix.android.queeryme.rss.BloggerParser;
import com.lorsalix.android.queeryme.rss.ConferenceCategoryParser;
import com.lorsalix.android.queeryme.rss.ConferenceEventParser;
import com.lorsalix.android.queeryme.rss.ConferencePresenterParser;
import com.lorsalix.android.queeryme.rss.ConferenceTrackParser;
import com.lorsalix.android.queeryme.rss.EventCategoryParser;
import com.lorsalix.android.queeryme.rss.EventParser;
import com.lorsalix.android.queeryme.rss.HotelParser;
import com.lorsalix.android.queeryme.rss.MovieParser;
import com.lorsalix.android.queeryme.rss.MovieScreeningParser;
import com.lorsalix.android.queeryme.rss.MyPhotosParser;
import com.lorsalix.android.queeryme.rss.PhotoAlbumParser;
import com.lorsalix.android.queeryme.rss.PublicationListParser;
import com.lorsalix.android.queeryme.rss.SponsorCategoryParser;
import com.lorsalix.android.queeryme.rss.SponsorParser;
import com.lorsalix.android.queeryme.rss.StoryParser;
import com.lorsalix.android.queeryme.rss.WelcomeScreenParser;
import com.lorsalix.android.queeryme.rss.YouShootAlbumParser;
import com.lorsalix.android.queeryme.screens.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DataVault {

	private static final String TAG = "DataVault";
	
    /**
     * Shared by all methods; its mDb handle runs every query and delete, so it stays null until
     * init is called.
     */
    private static Database db;
    
	/**
	 * Must be called before any other method; getArticleList is the only one that calls this
	 * itself when db or its handle is missing.
	 */
	public static void init(Context c) {
		db = Database.getSingleton(c);
	}    
 
	/**
	 * Holds the id of the welcome screen that getNextWelcome returned last, so the next call can
	 * move on to the following one; -1 means none has been shown yet, so the first row is
	 * returned.
	 */
	private static int lastWelcomeID = -1;

    /**
     * Set by setLanguage from the device locale's display language and used there to find the row
     * in the Language table.
     */
    private static String language	 = "English";
    /**
     * The _id of the matching Language row, or -1 when none matches; every translation lookup in
     * this class is skipped while it is -1, so the untranslated base columns are used.
     */
    private static int languageID	 = -1;
        
	/**
	 * Runs a parser (any Runnable) off the UI thread and then reports completion under a fixed
	 * name. Several of these may be started back to back by one refresh method, and each one
	 * reports separately.
	 */
	static class LoadTask extends AsyncTask<Void, Integer, Boolean> {

		/**
		 * Passed unchanged to DataSetNotifier.dataSetChanged so a listener can tell which load
		 * finished, for example "welcomes" or "conference_events".
		 */
		private String name;
		/**
		 * The work to run in the background; in this class it is a parser set up with the database
		 * and a URL, which fills tables as it runs.
		 */
		private Runnable r;
		/**
		 * May be null, in which case the load runs but nobody is told when it ends.
		 */
		private DataSetNotifier n;
		
		public LoadTask(String name, Runnable r, DataSetNotifier notifier) {
			this.name = name;
			this.r = r;
			this.n = notifier;
		}

		/**
		 * Runs on the AsyncTask worker thread and returns true no matter what the Runnable did, so
		 * the result passed on carries no success information.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			r.run();
			return true;
		}
		
        /**
         * AsyncTask calls this on the UI thread after doInBackground, so listeners can touch
         * views; the Boolean result is ignored.
         */
        protected void onPostExecute(Boolean result) {
			if(n != null) {
				n.dataSetChanged(name);
			}
		}

	}
    
    /**
     * Empties the event, sponsor, story, photo album, blog, movie and publication tables with
     * their translation and link tables. Welcome screens, hotels, businesses, cities, conferences,
     * pages and the photo tables cleared by clearMyPhotos and clearYouShootAlbums are left as they
     * are.
     */
    public static void reset() {
        clearEvents();
        clearSponsors();
        clearArticles();
        clearPhotoAlbums();
        clearBlogs();
        clearMovies();
        clearPublications();
    }

	/**
	 * Must run after init and before the getters if translations are wanted, because it fills
	 * languageID. getDisplayLanguage names the language in the default locale itself, so a French
	 * device yields "français" and the Language table must hold that exact spelling, ignoring
	 * case.
	 */
	public static void setLanguage() {
	    language = Locale.getDefault().getDisplayLanguage();
	    Log.e(TAG,"Language is " + language);
	    // Both sides are lowered so "English" in the table matches "english" from the locale; the
	    // value is bound as a parameter rather than pasted into the SQL.
	    String qs = "SELECT * FROM Language WHERE lower(language) = lower(?)";
	    Cursor c = db.mDb.rawQuery(qs, new String[]{language});
	    // With several matching rows the first one wins; with none, languageID goes back to -1, so
	    // switching to an unlisted language also turns translation off.
	    if(c.moveToFirst()) {
	        languageID = c.getInt(c.getColumnIndex("_id"));
	        Log.e(TAG,"Found the proper language ID for "+language+":"+languageID);
	    } else {
	        languageID = -1;
	    }
	    c.close();
	}
	
	/**
	 * Returns -1 when setLanguage found no matching language or has not run.
	 */
	public static int getLanguageID() {
	    return languageID;
	}
	
	/**
	 * Looks up a fixed English phrase in LanguageTranslation for the current language and returns
	 * the "other" column. With languageID -1, or when no row matches, the input comes back
	 * unchanged, so "Our Sponsors" stays "Our Sponsors".
	 */
	public static String translateString(String originalString) {
	    if(languageID != -1) {
	        String res = "";
    	    String qs = "SELECT * FROM LanguageTranslation WHERE languageID = ? AND english = ?";
    	    Cursor c = db.mDb.rawQuery(qs, new String[]{languageID+"", originalString});
    	    if(c.moveToFirst()) {
    	        res = c.getString(c.getColumnIndex("other"));
    	        c.close();
    	    } else {
    	        res = originalString;
    	    }
    	    c.close();
    	    return res;
	    }
	    return originalString;
	}
	
	/**
	 * Returns the aboutPublisher text of the first Application row, replaced by the translated
	 * text when a translation row exists for the current language. It returns "" when the
	 * Application table is empty and no translation applies.
	 */
	public static String getPublisherInfo(){
	  String s = "";
	  
	  String q = "SELECT * FROM Application";
	  Cursor c = db.mDb.rawQuery(q, new String[]{});
	  if(c.moveToFirst()) {
	      s = c.getString(c.getColumnIndex("aboutPublisher"));
	  }
	  c.close();
	  
	  // A translation row overrides the base text even when the Application table is empty, so a
	  // translated value can be returned without a base row.
	  if(languageID != -1){
	    q = "SELECT * FROM ApplicationTranslation WHERE languageID = ?";
	    c = db.mDb.rawQuery(q, new String[]{languageID+""});  
	    if(c.moveToFirst()){
	      s = c.getString(c.getColumnIndex("aboutPublisher"));
	    }
	    c.close();
	  }
	  return s;
	  
	}

	/**
	 * Ads default to on: the flag stays true when the System table has no row. It turns false only
	 * when the cleaned-up ads value equals "0".
	 */
	public static boolean useAds() {
        boolean ads = true;
        Cursor cursor = db.mDb.rawQuery("SELECT ads FROM System", new String[0]);
        try {
            if (cursor.moveToFirst()) {
                // The value goes through Utils.cleanupTextField before the compare, so it is the
                // cleaned text that must equal "0" for ads to be turned off.
                ads = !Utils.cleanupTextField(cursor.getString(0)).equals("0");
            }
        } finally {
            cursor.close();
        }
        return ads;		
	}
	
	/**
	 * Joins the two ad codes from the first System row into a slash-separated path. With network
	 * "123" and publisher "abc" the result is "/123/abc"; it returns null when System has no row.
	 */
	public static String getAdCode() {
        String adCode = null;
        Cursor cursor = db.mDb.rawQuery("SELECT dfpNetworkCode, dfpPublisherCode FROM System", new String[0]);
        try {
            if (cursor.moveToFirst()) {
                // getString(0) and getString(1) follow the column order in the SELECT above,
                // network code first, so reordering that list swaps the parts of the path.
                adCode = "/" + cursor.getString(0) + "/" + cursor.getString(1);
            }
        } finally {
            cursor.close();
        }
        return adCode;
    }

	/**
	 * Returns the first System row's network code alone, or null when the table is empty; it is
	 * the first half of getAdCode's path.
	 */
	public static String getAdNetworkCode() {
        String adCode = null;
        Cursor cursor = db.mDb.rawQuery("SELECT dfpNetworkCode FROM System", new String[0]);
        try {
            if (cursor.moveToFirst()) {
                adCode = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        return adCode;
    }
	
	/**
	 * Returns the first System row's publisher code alone, or null when the table is empty; it is
	 * the second half of getAdCode's path.
	 */
	public static String getAdPublisherCode() {
        String adCode = null;
        Cursor cursor = db.mDb.rawQuery("SELECT dfpPublisherCode FROM System", new String[0]);
        try {
            if (cursor.moveToFirst()) {
                adCode = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        return adCode;
    }
	
	/**
	 * Builds the tab bar items in displayOrder. For each tab it opens an optional translation
	 * cursor on the tab's _id, hands both cursors to SmartMenuItem and closes the translation at
	 * once, so the constructor must copy what it needs before returning.
	 */
	public static List<SmartMenuItem> getSmartMenuItems() {
        List<SmartMenuItem> l = new ArrayList<SmartMenuItem>();
			String queryString = "SELECT * FROM TabBarTab ORDER BY displayOrder";
			Cursor c = db.mDb.rawQuery(queryString, null);
			while(c.moveToNext()) {
												
			    int id = c.getInt(c.getColumnIndex("_id"));	    			    
			    Cursor xlate = null;
			    
                // The translation cursor is kept only if it has a row, and moveToFirst leaves it
                // on that row; otherwise it is closed and passed as null, which tells the item to
                // use the base columns.
                if(languageID != -1) {
                    String s = "SELECT * FROM TabBarTabTranslation WHERE tabID = ? AND languageID = ?";
                    xlate = db.mDb.rawQuery(s, new String[]{""+id,""+languageID});
                    if(!xlate.moveToFirst()) {
                        xlate.close();
                        xlate = null;
                    }
                }
                
                // c is still on the current tab row here; the constructor must not move it, or the
                // while loop would skip or repeat tabs.
                SmartMenuItem mi = new SmartMenuItem(c, xlate);
                if(xlate!=null){
                    xlate.close();
                }

                l.add(mi);
			}
			c.close();
			
        return l;
	}
	

	/**
	 * Lists the sub-tabs under one tab in displayOrder, translating each when a language is set.
	 * Sub-tab rows are identified by the pair of parent tabID and displayOrder, so two sub-tabs
	 * sharing an order under one tab would get the same translation.
	 */
	public static List<SmartMenuSubItem> getSmartMenuSubItems(int parent) {
        List<SmartMenuSubItem> l = new ArrayList<SmartMenuSubItem>();
        String queryString = "SELECT * FROM TabBarSubTab WHERE tabID = ? ORDER BY displayOrder";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{""+parent});
        while(c.moveToNext()) {

            int order = c.getInt(c.getColumnIndex("displayOrder"));                            
            Cursor xlate = null;
            
            if(languageID != -1) {
                // Keyed by parent, order and language because the sub-tab's own displayOrder is
                // the only per-row value read here; changing a sub-tab's order breaks the link to
                // its translation.
                String s = "SELECT * FROM TabBarSubTabTranslation WHERE tabID = ? AND displayOrder = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[]{""+parent,""+order,""+languageID});
                if(!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }
            
            SmartMenuSubItem mi = new SmartMenuSubItem(c, xlate);
            if(xlate!=null){
                xlate.close();
            }

            l.add(mi);
        }
        c.close();
        
        return l;
}

	/**
	 * Fetches one tab by _id with its translation cursor if any; returns null when no tab has that
	 * id, without running the translation query.
	 */
	public static SmartMenuItem getSmartMenuItem(int id) {
	    SmartMenuItem mi = null;
		String queryString = "SELECT * FROM TabBarTab WHERE _id=?";
		Cursor c = db.mDb.rawQuery(queryString, new String[]{""+id});
		if(c.moveToFirst()) {
		    Cursor xlate = null;
		    if(languageID != -1) {
		        String s = "SELECT * FROM TabBarTabTranslation WHERE tabID = ? AND languageID = ?";
		        xlate = db.mDb.rawQuery(s, new String[]{""+id,""+languageID});
		        if(!xlate.moveToFirst()) {
		            xlate.close();
		            xlate = null;
		        }
		    }
		    mi = new SmartMenuItem(c, xlate);
		    if(xlate!=null){
		        xlate.close();
		    }
		}
		c.close();
		return mi;
	}
	
	/**
	 * Empties both welcome tables at once on the calling thread, then loads the feed in the
	 * background. Until the task finishes, numWelcomes returns 0 and getNextWelcome returns null.
	 */
	public static void refreshWelcomes(DataSetNotifier notifier) {
		LoadTask task;
		WelcomeScreenParser parser = new WelcomeScreenParser();
		parser.setDatabase(db);

		// The translation table is emptied too, so old translations cannot attach to new welcome
		// ids reused by the feed.
		db.mDb.execSQL("DELETE FROM WelcomeScreens");
		db.mDb.execSQL("DELETE FROM WelcomeScreenTranslation");

		String URL = "http://www.publisher.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_welcomescreens.xml";
		parser.setUrl(URL);
		// The parser is the Runnable the task runs; the notifier is told "welcomes" once it has
		// finished.
		task = new LoadTask("welcomes", parser, notifier);
		task.execute();
	}
	
	/**
	 * Counts every WelcomeScreens row; the count comes from the cursor, so all rows are queried
	 * just to count them.
	 */
	public static int numWelcomes() {
		int num = 0;
        String queryString = "SELECT * FROM WelcomeScreens";
        Cursor c = db.mDb.rawQuery(queryString, null);
        num = c.getCount();
        c.close();
        return num;
	}
	
	/**
	 * Cycles through welcome screens in display_order, one per call, with lastWelcomeID
	 * remembering where it stopped. With ids ordered 4, 7, 9: after 7 it returns 9, after 9 it
	 * wraps to 4, and if the last id is gone (for example after refreshWelcomes) it starts again
	 * at 4.
	 */
	public static Welcome getNextWelcome() {
		int currentID;
	    Welcome welcome = null;
        boolean found = false;
		
        String queryString = "SELECT * FROM WelcomeScreens ORDER BY display_order";
		Cursor c = db.mDb.rawQuery(queryString, null);
		
		// With no rows it returns null and leaves lastWelcomeID unchanged, so the cycle resumes
		// where it was once rows come back.
		if(c.getCount()==0) {c.close(); return welcome;}
		
		// A linear scan for the row shown last; when the loop breaks, the cursor is left on that
		// row so moveToNext below can step to its successor.
		while(c.moveToNext()) {
			currentID = c.getInt(c.getColumnIndex("id"));
			if(currentID==lastWelcomeID){
				found = true;
				break;
			}else{
				continue;
			}
		}
	
		// When the scan ran off the end without a match, the cursor is after the last row, so it
		// has to be moved back to the first row before reading.
		if(!found) {
			c.moveToFirst();
		} else {
			// check to see if next exists?
			if(!c.moveToNext()){
				// The last-shown row was the final one, so the cycle wraps to the first; with a
				// single row this returns the same screen every time.
				c.moveToFirst();
			}
		}
		
        // Reads the chosen row's id again because the cursor may have moved since the loop; this
        // id keys both the translation lookup and the saved state.
        currentID = c.getInt(c.getColumnIndex("id"));
        Cursor xlate = null;
        if(languageID != -1) {
            String s = "SELECT * FROM WelcomeScreenTranslation WHERE welcomeID = ? AND languageID = ?";
            xlate = db.mDb.rawQuery(s, new String[]{""+currentID,""+languageID});
            if(!xlate.moveToFirst()) {
                xlate.close();
                xlate = null;
            }
        }
        
        welcome = new Welcome(c, xlate);                
        if(xlate!=null){
            xlate.close();
        }
        
        c.close();
		
		// Saved only after a welcome has been built, so the next call continues from this screen.
		lastWelcomeID = currentID;
		return welcome;
	}
	
	
	/**
	 * Exact, case-sensitive match on the name column; returns null when no city has that name, and
	 * the first match when several do.
	 */
	public static City getCity(String name) {
		City city = null;
		String queryString = "SELECT * FROM Cities WHERE name=?";
		Cursor c = db.mDb.rawQuery(queryString, new String[]{name});
		if(c.moveToFirst()) {
    		city = new City(c);
		}
		c.close();
		return city;
	}
	
	/**
	 * Counts all Cities rows by querying every row.
	 */
	public static int getNumCities() {
		int num = 0;
        String queryString = "SELECT * FROM Cities";
        Cursor c = db.mDb.rawQuery(queryString, null);
        num = c.getCount();
        c.close();
        return num;
	}
	
    /**
     * All cities sorted by name, one City per row.
     */
    public static List<City> getCities() {
        List<City> l = new ArrayList<City>();
        String queryString = "SELECT * FROM Cities ORDER BY name";
        Cursor c = db.mDb.rawQuery(queryString, null);
        while(c.moveToNext()) {
        	City city = new City(c);
            l.add(city);
        }
        c.close();
        return l;
    }     

    /**
     * Same order as getCities, so it returns that list's head, or null when there are no cities.
     */
    public static City getFirstCity() {
		City city = null;
		String queryString = "SELECT * FROM Cities ORDER BY name LIMIT 1";
		Cursor c = db.mDb.rawQuery(queryString, new String[]{});
		if(c.moveToFirst()) {
    		city = new City(c);
		}
		c.close();
		return city;
	}
    
	/**
	 * Picks the city with the smallest sum of absolute latitude and longitude differences in
	 * degrees, not a great-circle distance. For 40, -75: a city at 41, -74 scores 2.0 and one at
	 * 39.5, -75.2 scores 0.7, so the second is chosen.
	 */
	public static City getNearestCity(double lat, double lon) {
		City city = null;
		// Starting value larger than any real degree sum, so the first city always becomes the
		// first candidate; it returns null only when the table is empty.
		double dist = 1000000000;
		double latd, lond;
		String queryString = "SELECT * FROM Cities";
		Cursor c = db.mDb.rawQuery(queryString, new String[]{});
		while(c.moveToNext()) {
    		City tc = new City(c);
    		latd = Math.abs(lat - tc.getLatitude());
    		lond = Math.abs(lon - tc.getLongitude());
    		// A strict less-than keeps the earlier city on a tie; with no ORDER BY, the earlier
    		// one is whichever SQLite returns first.
    		if((latd + lond) < dist) {
    			dist = latd + lond;
    			city = tc;
    		}
		}
		c.close();
		return city;
	}
    
	/**
	 * Empties the business tables together so category maps and city links do not point at deleted
	 * businesses.
	 */
	public static void clearBusinesses() {
		db.mDb.execSQL("DELETE FROM Businesses");
		db.mDb.execSQL("DELETE FROM BusinessCategory");
		db.mDb.execSQL("DELETE FROM BusinessCategoryCities");
		db.mDb.execSQL("DELETE FROM BusinessCategoryMap");
	}
	
	public static int getNumBusinesses() {
		int num = 0;
        String queryString = "SELECT * FROM Businesses";
        Cursor c = db.mDb.rawQuery(queryString, null);
        num = c.getCount();
        c.close();
        return num;
	}
	
	/**
	 * True when the Businesses table holds any row.
	 */
	public static boolean hasBusinesses(int appID) {
        String qs2 = "SELECT * FROM Businesses";
        Cursor c2 = db.mDb.rawQuery(qs2, null); 
        boolean found = c2.getCount() > 0;
        c2.close();
        return found;
	}
	
    /**
     * Looks up one business by its id column; null when absent.
     */
    public static Business getBusiness(int id) {
    	Business b = null;
        String queryString = "SELECT * FROM Businesses WHERE id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{""+id});
        if(c.moveToFirst()) {
        	b = new Business(c);
        }
        c.close();
        return b;
    }
    
    /**
     * Businesses mapped to one category through BusinessCategoryMap, sorted by name. A business
     * mapped to the same category twice would appear twice.
     */
    public static List<Business> getBusinessList(int category) {
        List<Business> l = new ArrayList<Business>();
        // The join pairs Businesses.id with BusinessCategoryMap.business_id; the map's columns
        // come back too, which Business must tolerate.
        String query = "SELECT * FROM Businesses,BusinessCategoryMap WHERE id = business_id and category_id = ? ORDER BY name ASC";
        Cursor c = db.mDb.rawQuery(query, new String[]{""+category});
        while(c.moveToNext()) {
        	Business b = new Business(c);
            l.add(b);
        }
        c.close();
        return l;
    }     
    
    /**
     * Unlike the other refresh methods nothing is deleted here; clearing, if any, is left to the
     * Runnable built by BizRSSReader, which runs in the background and reports "businesses".
     */
    public static void refreshBusinesses(DataSetNotifier notifier) {
        new LoadTask("businesses", new BizRSSReader(db).createRSSReader(), notifier).execute();
    }

    /**
     * Categories linked to one city through BusinessCategoryCities. The columns are listed by name
     * so BusinessCategory sees a fixed set; there is no ORDER BY, so order is up to SQLite even
     * though displayOrder is selected.
     */
    public static List<BusinessCategory> getBusinessCategories(int cityCode) {
        List<BusinessCategory> l = new ArrayList<BusinessCategory>();
        // id comes from BusinessCategory and city_id from the link table; a category linked to the
        // city twice would be listed twice.
        String query = "SELECT id,category_id,city_id,name,icon,displayOrder FROM BusinessCategoryCities,BusinessCategory WHERE id = category_id and city_id = ?";
        Cursor c = db.mDb.rawQuery(query, new String[]{""+cityCode});
        while(c.moveToNext()) {
        	BusinessCategory b = new BusinessCategory(c);
            l.add(b);
        }
        c.close();
        return l;
    }
	
    /**
     * Deletes hotels and their translations at once, then loads the hotel feed in the background
     * and reports "hotels"; getHotelList returns an empty list until then.
     */
    public static void refreshHotels(DataSetNotifier notifier) {
		LoadTask task;
		HotelParser parser = new HotelParser();
		parser.setDatabase(db);

		db.mDb.execSQL("DELETE FROM Hotels");
		db.mDb.execSQL("DELETE FROM HotelTranslation");

		String URL = "http://www.publisher.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_hotels.xml";
		parser.setUrl(URL);
		task = new LoadTask("hotels", parser, notifier);
		task.execute();
    }
    
    /**
     * Hotels in display_order, each with its translation cursor if the current language has one.
     */
    public static List<Hotel> getHotelList() {
        List<Hotel> l = new ArrayList<Hotel>();
        String queryString = "SELECT * FROM Hotels ORDER BY display_order ASC";
        Cursor c = db.mDb.rawQuery(queryString, null);
        while(c.moveToNext()) {
            // Hotel rows are keyed by hotel_id, not _id, and HotelTranslation.hotelID refers to
            // that value.
            int id = c.getInt(c.getColumnIndex("hotel_id"));                            
            Cursor xlate = null;
            if(languageID != -1) {
                String s = "SELECT * FROM HotelTranslation WHERE hotelID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[]{""+id,""+languageID});
                if(!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }
        	Hotel h = new Hotel(c, xlate);
            l.add(h);
            if(xlate!=null){
                xlate.close();
            }            
        }
        c.close();
        return l;
    }     
    
    /**
     * Fetches one hotel by hotel_id and its translation; the translation query uses the argument,
     * which equals the row's hotel_id because of the WHERE clause.
     */
    public static Hotel getHotel(int id) {
    	Hotel h = null;
        String queryString = "SELECT * FROM Hotels WHERE hotel_id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{""+id});
        if(c.moveToFirst()) {
            Cursor xlate = null;
            if(languageID != -1) {
                String s = "SELECT * FROM HotelTranslation WHERE hotelID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[]{""+id,""+languageID});
                if(!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }        
        	h = new Hotel(c, xlate);
            if(xlate!=null){
                xlate.close();
            }   
        }
        c.close();
        return h;
    }
    
	/**
	 * Clears blogs, bloggers and both translation tables together so no translation outlives its
	 * entry.
	 */
	public static void clearBlogs() {
		db.mDb.execSQL("DELETE FROM Blog");
		db.mDb.execSQL("DELETE FROM Blogger");
        db.mDb.execSQL("DELETE FROM BlogTranslation");
        db.mDb.execSQL("DELETE FROM BloggerTranslation");		
	}
	
	/**
	 * True when the Blog table has any row.
	 */
	public static boolean hasBlogs() {
        String qs2 = "SELECT * FROM Blog";
        Cursor c2 = db.mDb.rawQuery(qs2, null);
        boolean found = c2.getCount() > 0;
        c2.close();
        return found;
	}
	
    /**
     * Blog entries newest first by sortDate, with no translation lookup.
     */
    public static List<Blog> getBlogList() {
        List<Blog> l = new ArrayList<Blog>();
        String queryString = "SELECT * FROM Blog ORDER BY sortDate DESC";
        Cursor c = db.mDb.rawQuery(queryString, null);
        while(c.moveToNext()) {
        	Blog b = new Blog(c);
            l.add(b);
        }
        c.close();
        return l;
    }     

    /**
     * The _id values in the same order as getBlogList, so position i in this array matches entry i
     * in that list. An empty table gives an empty array, since isAfterLast is already true.
     */
    public static int[] getBlogIDList() {
        String queryString = "SELECT * FROM Blog ORDER BY sortDate DESC";
        Cursor c = db.mDb.rawQuery(queryString, null);
        int num = c.getCount();
        int[] ia = new int[num];
        int i = 0;
        // The array size comes from getCount before the walk, so the loop fills exactly that many
        // slots.
        c.moveToFirst();
        while(!c.isAfterLast()) {
        	ia[i++] = c.getInt(c.getColumnIndex("_id"));
        	c.moveToNext();
        }
        c.close();
        return ia;
    }     
    
    /**
     * Fetches one blogger by _id; null when absent.
     */
    public static Blogger getBlogger(int id) {
    	Blogger b = null;
        String queryString = "SELECT * FROM Blogger WHERE _id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{""+id});
        if(c.moveToFirst()) {
        	b = new Blogger(c);
        }
        c.close();
        return b;
    }     

	/**
	 * Clears all blog tables, then starts two background loads, entries ("blogs") and authors
	 * ("bloggers"). The notifier is called twice, once per name, and the two may finish in either
	 * order.
	 */
	public static void refreshBlogs(DataSetNotifier notifier) {
		LoadTask task;
		BlogParser parser = new BlogParser();
		parser.setDatabase(db);

		// Runs on the calling thread before either task starts, so the tables are empty from here
		// until the parsers write.
		clearBlogs();
		
		String URL = "http://www.publisher.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_blogs.xml";
		parser.setUrl(URL);
		task = new LoadTask("blogs", parser, notifier);
		task.execute();

		// A second parser and task; the task variable is reused, but the first task has already
		// been started and keeps running.
		BloggerParser parser2 = new BloggerParser();
		parser2.setDatabase(db);
		URL = "http://www.publisher.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_blogs_bloggers.xml";
		parser2.setUrl(URL);
		task = new LoadTask("bloggers", parser2, notifier);
		task.execute();
	}
	
	/**
	 * Clears stories and their translations; used both by reset and before each full article
	 * refresh.
	 */
	public static void clearArticles() {
		db.mDb.execSQL("DELETE FROM Stories");
		db.mDb.execSQL("DELETE FROM StoryTranslation");
	}
	
    /**
     * Returns the newest story flagged hero = '1' first, marked as hero, then every other story
     * newest first. When no story is flagged, heroID stays -1 and the second query excludes
     * nothing.
     */
    public static List<Article> getArticleList() {
        List<Article> l = new ArrayList<Article>();
        Cursor c;
        int heroID = -1;
        // Only one hero is taken; other stories flagged as hero appear later in the list as
        // ordinary entries.
        String queryString = "SELECT * FROM Stories WHERE hero = '1' ORDER BY sortDate DESC LIMIT 1";
        // The one method that re-creates the database link on its own, using the main activity as
        // Context, so it can run even when init was never called.
        if((db==null)||(db.mDb==null)) {init(MainActivity.TheMainActivity);}
        c = db.mDb.rawQuery(queryString, null);
        if(c.moveToFirst()) {
        	heroID = c.getInt(c.getColumnIndex("_id"));
            Cursor xlate = null;        
            if(languageID != -1) {
                String s = "SELECT * FROM StoryTranslation WHERE storyID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[]{""+heroID,""+languageID});
                if(!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }
        	// The third argument marks the entry as the hero; the second query builds its entries
        	// with false.
        	Article a = new Article(c, xlate, true);
            l.add(a);
            if(xlate!=null){
                xlate.close();
            }
        }
        c.close();
        // Excluding the hero's _id keeps it from being listed twice.
        queryString = "SELECT * FROM Stories WHERE _id != ? ORDER BY sortDate DESC";
        c = db.mDb.rawQuery(queryString, new String[]{""+heroID});
        while(c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("_id"));                            
            Cursor xlate = null;
            if(languageID != -1) {
                String s = "SELECT * FROM StoryTranslation WHERE storyID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[]{""+id,""+languageID});
                if(!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }
        	// Translation and construction follow the same pattern as the hero entry, but per row
        	// in sortDate order.
        	Article a = new Article(c, xlate, false);
            l.add(a);
            if(xlate!=null){
                xlate.close();
            }       
        }
        c.close();
        return l;
    }     
    
    /**
     * One story by _id with its translation; it is built as a non-hero entry even if the row is
     * flagged hero.
     */
    public static Article getArticle(int id) {
    	Article a = null;
        String queryString = "SELECT * FROM Stories WHERE _id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{""+id});
        if(c.moveToFirst()) {
		    Cursor xlate = null;        
		    if(languageID != -1) {
		        String s = "SELECT * FROM StoryTranslation WHERE storyID = ? AND languageID = ?";
		        xlate = db.mDb.rawQuery(s, new String[]{""+id,""+languageID});
		        if(!xlate.moveToFirst()) {
		            xlate.close();
		            xlate = null;
		        }
		    }
            a = new Article(c, xlate, false);
		    if(xlate!=null){
		        xlate.close();
		    } 
        }
        c.close();
        return a;
    }

	/**
	 * Clears stories at once, then loads the headline feed for one city and channel in the
	 * background and reports "articles".
	 */
	public static void refreshArticles(DataSetNotifier notifier, int cityCode, int channel) {
		LoadTask task;
		StoryParser parser = new StoryParser();
		parser.setDatabase(db);

		clearArticles();
		
		// City and channel are part of the feed's file name, so each pair has its own feed, e.g.
		// city 3 and channel 5 give a name ending "_headlines_3_5.xml".
		String URL = "http://www.publisher.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_headlines_"+cityCode+"_"+channel+".xml";
		parser.setUrl(URL);

		task = new LoadTask("articles", parser, notifier);
		task.execute();

	}
	
	/**
	 * Counts all Stories rows, whichever feed or extra page loaded them.
	 */
	public static int getNumNewsArticles() {
		int num = 0;
        String queryString = "SELECT * FROM Stories";
        Cursor c = db.mDb.rawQuery(queryString, null);
        num = c.getCount();
        c.close();
        return num;
	}
	
	/**
	 * Loads another page of stories without clearing first, so stories already loaded stay in the
	 * table; start is passed to the server as an offset.
	 */
	public static void loadMoreArticles(DataSetNotifier notifier, int cityCode, int channel, int start) {
		LoadTask task;
		StoryParser parser = new StoryParser();
		parser.setDatabase(db);

		// Same appID, channel and city as the full refresh, plus start, sent as query parameters
		// to a PHP endpoint rather than a static XML file.
		String URL = "http://www.publisher.example/apps/" + Common.XML_VERSION + "/morestories.php?appID="+Common.APPLICATION_ID+"&channelID="+channel+"&start="+start+"&cityID="+cityCode;

		parser.setUrl(URL);

		// Reports under the same "articles" name as refreshArticles, so a listener cannot tell an
		// extra page from a full reload.
		task = new LoadTask("articles", parser, notifier);
		task.execute();
	}

	/**
	 * Builds the full Article list just to take the ids, so the order (hero first, then newest
	 * first) and the translation queries match getArticleList.
	 */
	public static int[] getArticleIDList() {
		List<Article> al = getArticleList();
		int[] ia = new int[al.size()];
		int i = 0;
		for(Article a : al) {
			ia[i++] = a.getId();
		}
        return ia;
    }
    
    // Giveaway functions
    public static int getNumGiveaways(int category) {
        int num = 0;
        // Counts giveaways in a category whose flight window includes today. SQLite's date('now')
        // is the current UTC date as YYYY-MM-DD text and the compare is textual, so flightBegin
        // and flightEnd must use that form.
        String queryString = "SELECT _id FROM Giveaway WHERE categoryID = ? AND flightEnd >= date('now') AND flightBegin <= date('now')";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{""+category});
        num = c.getCount();
        c.close();
        return num;
    }

	/**
	 * Clears events, categories, their translations, category links and event forms in one go; hub
	 * events are in Events as well, so they are removed too.
	 */
	public static void clearEvents() {
		db.mDb.execSQL("DELETE FROM Events");
        db.mDb.execSQL("DELETE FROM EventTranslation");
		db.mDb.execSQL("DELETE FROM EventCategories");
        db.mDb.execSQL("DELETE FROM EventCategoryTranslation");
		db.mDb.execSQL("DELETE FROM Events_Categories");
		db.mDb.execSQL("DELETE FROM EventForms");
	}
	
    /**
     * Starts two background loads without deleting anything first: events for this app ("events")
     * and event categories ("event_categories"). Rows left from earlier loads stay unless the
     * parsers replace them.
     */
    public static void refreshEvents(DataSetNotifier notifier) {
		LoadTask task;
        EventParser parser = new EventParser(Common.APPLICATION_ID);
        parser.setDatabase(db);
        
        String URL = "http://www.publisher.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_events.xml";
        parser.setUrl(URL);
		task = new LoadTask("events", parser, notifier);
		task.execute();

        // A separate parser for categories; its completion is reported separately from the events
        // task.
        EventCategoryParser etp = new EventCategoryParser();
        etp.setDatabase(db);
        URL = "http://www.publisher.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_event_categories.xml";
        etp.setUrl(URL);
		task = new LoadTask("event_categories", etp, notifier);
		task.execute();
	}

    /**
     * Loads another app's event feed into the same Events table, built with that app's id;
     * getEventList(upcoming, appID) and hasEvents can then read it by that id.
     */
    public static void refreshOtherAppEvents(DataSetNotifier notifier, int appID) {
		LoadTask task;
        EventParser parser = new EventParser(appID);
        parser.setDatabase(db);
        
        String URL = "http://www.publisher.example/apps/" + Common.XML_VERSION + "/xml/" + appID + "_events.xml";
        parser.setUrl(URL);
		task = new LoadTask("events", parser, notifier);
		task.execute();
	}

    /**
     * Deletes only the events of one hub, then reloads that hub's feed in the background under
     * "hub_events", so other hubs and the app's own events stay.
     */
    public static void refreshHubEvents(DataSetNotifier notifier, int hubID) {
		LoadTask task;
        EventParser parser = new EventParser(Common.APPLICATION_ID);
        parser.setDatabase(db);
        
        // hubID is an int, so the pasted value can only be a number.
        db.mDb.execSQL("DELETE FROM Events WHERE hub_id = "+hubID);
        String URL = "http://www.publisher.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_hub_" + hubID + "_events.xml";
        parser.setUrl(URL);
		task = new LoadTask("hub_events", parser, notifier);
		task.execute();
	}

    /**
     * The app's own events (hub_id 0) for the given app id, earliest start first, each with its
     * translation and the ids of its linked forms.
     */
    public static List<Event> getEventList(boolean upcoming, int appID) {
        List<Event> l = new ArrayList<Event>();
        // Hub events share the table and app id; they have their own list (getHubEventList).
        String queryString = "SELECT * FROM Events WHERE app_id = ? AND hub_id = 0 ";
        // The upcoming filter compares start_date with today, so an event that began yesterday and
        // is still running is left out; getHubEventList filters on end_date instead.
        if(upcoming) {
            queryString += "AND start_date >= date('now') ";
        }
        queryString += " ORDER BY start_date ASC";

        Cursor c = db.mDb.rawQuery(queryString, new String[]{""+appID});
        while(c.moveToNext()) {
            // The events table is keyed by id, not _id; this value keys EventTranslation and
            // EventForms.
            int id = c.getInt(c.getColumnIndex("id"));                            
            Cursor xlate = null;
            if(languageID != -1) {
                String s = "SELECT * FROM EventTranslation WHERE eventID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[]{""+id,""+languageID});
                if(!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }
            // One extra query per event collects its form ids; an event with no forms gets an
            // empty list, not null.
            List<Integer> forms = new ArrayList<Integer>();
            String s = "SELECT * FROM EventForms WHERE event_id = ?";
            Cursor fc = db.mDb.rawQuery(s, new String[]{""+id});
            while(fc.moveToNext()) {
                forms.add(fc.getInt(fc.getColumnIndex("form_id")));
            }
            fc.close();
            // parseNormal fills the Event from the base row, the translation (may be null) and the
            // form ids; conference events use parseConference instead.
            Event e = new Event();
            e.parseNormal(c, xlate, forms);
            l.add(e);
            if(xlate!=null){
                xlate.close();
            }            
        }
        c.close();
        return l;
    }     

    /**
     * Category 0 means "all" and returns the app's own events for Common.APPLICATION_ID; any other
     * value lists events linked to that category, for any app or hub.
     */
    public static List<Event> getEventList(int category, boolean upcoming) {

        List<Event> l;
        // The delegated call keeps that method's filters, so category 0 excludes hub events while
        // specific categories do not.
        if(category==0) {
            l = DataVault.getEventList(upcoming,Common.APPLICATION_ID);
        } else {
            l = new ArrayList<Event>();
            // The join is written as a WHERE condition on Events.id = eventID; an event linked
            // twice to one category appears twice.
            String queryString = "SELECT * FROM Events_Categories, Events WHERE categoryID = ? AND Events.id = eventID";
            if(upcoming) {
                queryString += " AND start_date >= date('now') ";
            }
            queryString += " ORDER BY start_date ASC";
            
            Cursor c = db.mDb.rawQuery(queryString, new String[]{""+category});
            while(c.moveToNext()) {
                int id = c.getInt(c.getColumnIndex("id"));                            
                Cursor xlate = null;
                if(languageID != -1) {
                    String s = "SELECT * FROM EventTranslation WHERE eventID = ? AND languageID = ?";
                    xlate = db.mDb.rawQuery(s, new String[]{""+id,""+languageID});
                    if(!xlate.moveToFirst()) {
                        xlate.close();
                        xlate = null;
                    }
                }
                List<Integer> forms = new ArrayList<Integer>();
                String s = "SELECT * FROM EventForms WHERE event_id = ?";
                Cursor fc = db.mDb.rawQuery(s, new String[]{""+id});
                while(fc.moveToNext()) {
                    forms.add(fc.getInt(fc.getColumnIndex("form_id")));
                }
                fc.close();
                Event e = new Event();
                e.parseNormal(c, xlate, forms);
                l.add(e);
                if(xlate!=null){
                    xlate.close();
                }            
            }
            c.close();
        }

		return l;
    }     
    
    /**
     * True when this app has any event stored for the hub, regardless of dates.
     */
    public static boolean hasHubEvents(int hubID) {
        String qs2 = "SELECT * FROM Events WHERE app_id = ? AND hub_id = ?";
        Cursor c2 = db.mDb.rawQuery(qs2, new String[]{""+Common.APPLICATION_ID, ""+hubID}); 
        boolean found = c2.getCount() > 0;
        c2.close();
        return found;
    }
    
    /**
     * True when the given app has at least one non-hub event, regardless of dates.
     */
    public static boolean  hasEvents(int appID) {
        // Hub events do not count as the app's own events (see getEventList).
        String qs2 = "SELECT * FROM Events WHERE app_id = ? AND hub_id = 0";
        Cursor c2 = db.mDb.rawQuery(qs2, new String[]{""+appID}); 
        boolean found = c2.getCount() > 0;
        c2.close();
        return found;
    }
    
    /**
     * Events for one hub of this app, earliest start first, with translations and forms as in
     * getEventList.
     */
    public static List<Event> getHubEventList(int hubID, boolean upcoming) {
        List<Event> l = new ArrayList<Event>();
        String qs2 = "SELECT * FROM Events WHERE app_id = ? AND hub_id = ?";
        // Here the cut-off is end_date, so events still in progress today are kept.
        if(upcoming) {
            qs2 += " AND end_date >= date('now') ";
        }
        qs2 += "ORDER BY start_date ASC";
        Cursor c2 = db.mDb.rawQuery(qs2, new String[]{""+Common.APPLICATION_ID, ""+hubID});
        while(c2.moveToNext()) {
            int id = c2.getInt(c2.getColumnIndex("id"));                            
            Cursor xlate = null;
            if(languageID != -1) {
                String s = "SELECT * FROM EventTranslation WHERE eventID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[]{""+id,""+languageID});
                if(!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }
            List<Integer> forms = new ArrayList<Integer>();
            String s = "SELECT * FROM EventForms WHERE event_id = ?";
            Cursor fc = db.mDb.rawQuery(s, new String[]{""+id});
            while(fc.moveToNext()) {
                forms.add(fc.getInt(fc.getColumnIndex("form_id")));
            }
            fc.close();
            Event e = new Event();
            e.parseNormal(c2, xlate, forms);
            l.add(e);
            if(xlate!=null){
                xlate.close();
            }            
        }
        c2.close();
        return l;
    }     

    /**
     * One ordinary event by id with translation and form ids; null when no Events row has that id.
     */
    public static Event getStandardEvent(int id) {
        Event e = null;
        String queryString = "SELECT * FROM Events WHERE id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{""+id});
        if(c.moveToFirst()) {
            Cursor xlate = null;
            if(languageID != -1) {
                String s = "SELECT * FROM EventTranslation WHERE eventID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[]{""+id,""+languageID});
                if(!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }
            List<Integer> forms = new ArrayList<Integer>();
            String s = "SELECT * FROM EventForms WHERE event_id = ?";
            Cursor fc = db.mDb.rawQuery(s, new String[]{""+id});
            while(fc.moveToNext()) {
                forms.add(fc.getInt(fc.getColumnIndex("form_id")));
            }
            fc.close();
            e = new Event();
            e.parseNormal(c, xlate, forms);
            if(xlate!=null){
                xlate.close();
            }            
        }
        c.close();
        return e;
    }
    
    /**
     * Looks in Events first and falls back to ConferenceEvents, so an id present in both tables
     * resolves to the ordinary event.
     */
    public static Event getEvent(int id) {
        Event e = DataVault.getStandardEvent(id);
        if(e==null) {
            e = DataVault.getConferenceEvent(id);
        }
        return e;
    }
    

    // Story Photo Galleries

    public static void clearPhotoAlbums() {
        // Clears the photo album rows and their translations together.
        db.mDb.execSQL("DELETE FROM PhotoAlbums");
        db.mDb.execSQL("DELETE FROM PhotoAlbumTranslation");
    }
    
    /**
     * True when PhotoAlbums has any row.
     */
    public static boolean hasPhotoAlbums() {
        String qs2 = "SELECT * FROM PhotoAlbums";
        Cursor c2 = db.mDb.rawQuery(qs2, null);
        boolean found = c2.getCount() > 0;
        c2.close();
        return found;
    }
    
    /**
     * Clears albums at once, then loads the album feed in the background under "photoalbums".
     */
    public static void refreshPhotoAlbums(DataSetNotifier notifier) {
		LoadTask task;
        PhotoAlbumParser parser = new PhotoAlbumParser();
        parser.setDatabase(db);
        clearPhotoAlbums();
        String URL = "http://www.publisher.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_photoalbums.xml";
        parser.setUrl(URL);
		task = new LoadTask("photoalbums", parser, notifier);
		task.execute();
    }

    /**
     * Albums newest first by sortDate, each with its translation cursor if one exists.
     */
    public static List<PhotoAlbum> getPhotoAlbumList() {
        List<PhotoAlbum> l = new ArrayList<PhotoAlbum>();
        String queryString = "SELECT * FROM PhotoAlbums ORDER BY sortDate DESC";
        Cursor c = db.mDb.rawQuery(queryString, null);
        while(c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("_id"));  
            Cursor xlate = null;
            if(languageID != -1) {
                String s = "SELECT * FROM PhotoAlbumTranslation WHERE photoalbumID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[]{""+id,""+languageID});
                if(!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }
            PhotoAlbum p = new PhotoAlbum(c, xlate);
            l.add(p);
            if(xlate!=null){
                xlate.close();
            }            
        }
        c.close();
        return l;
    }     

    
    // My Photos
    
    public static void clearMyPhotos() {
        db.mDb.execSQL("DELETE FROM MyPhotos");
    }
    
    /**
     * Clears this user's stored photos at once, then loads the list for the current user in the
     * background under "myphotos".
     */
    public static void refreshMyPhotos(DataSetNotifier notifier) {
		LoadTask task;
    	MyPhotosParser parser = new MyPhotosParser();
        parser.setDatabase(db);
        clearMyPhotos();
        // The user id comes from MainActivity at the moment of the call, so a later change of user
        // needs another refresh.
        String URL = "http://www.publisher.example/apps/" + Common.XML_VERSION + "/myphotos.php?appID="+Common.APPLICATION_ID+"&userid="+MainActivity.getUserID();
        parser.setUrl(URL);
		task = new LoadTask("myphotos", parser, notifier);
		task.execute();
    }
    
    /**
     * Photos with an exact status value; there is no ORDER BY, so order is whatever SQLite
     * returns.
     */
    public static List<MyPhoto> getMyPhotoList(String status) {
        List<MyPhoto> l = new ArrayList<MyPhoto>();
        String queryString = "SELECT * FROM MyPhotos WHERE status = ?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{status});
        MyPhoto p;
        while(c.moveToNext()) {
            p = new MyPhoto(c);
            l.add(p);
        }
        c.close();
        return l;        
    }
    
    /**
     * One photo by id, or null; the id is an int pasted into the SQL.
     */
    public static MyPhoto getMyPhoto(int id) {
        MyPhoto p;
        String queryString = "SELECT * FROM MyPhotos WHERE id = "+id;
        Cursor c = db.mDb.rawQuery(queryString, null);
        if(c.moveToNext()) {
            p = new MyPhoto(c);
        } else {
            p = null;
        }
        c.close();
        return p;
    }
    
    
    // YouShoot Photos
    
    public static void clearYouShootAlbums() {
        db.mDb.execSQL("DELETE FROM YouShootAlbums");
    }
    
    /**
     * True when YouShootAlbums has any row.
     */
    public static boolean hasYouShootAlbums() {
        String qs2 = "SELECT * FROM YouShootAlbums";
        Cursor c2 = db.mDb.rawQuery(qs2, null);
        boolean found = c2.getCount() > 0;
        c2.close();
        return found;
    }
    
    /**
     * Clears albums at once, then loads them from a PHP endpoint for this app under
     * "youshootalbums".
     */
    public static void refreshYouShootAlbums(DataSetNotifier notifier) {
		LoadTask task;
        YouShootAlbumParser parser = new YouShootAlbumParser();
        parser.setDatabase(db);
        clearYouShootAlbums();
        String URL = "http://www.publisher.example/apps/" + Common.XML_VERSION + "/youshoot_albums.php?appID="+Common.APPLICATION_ID;
        parser.setUrl(URL);
		task = new LoadTask("youshootalbums", parser, notifier);
		task.execute();
    }

    /**
     * Albums in display_order. No translation table is queried, so the constructor always gets a
     * null translation cursor.
     */
    public static List<YouShootAlbum> getYouShootAlbumList() {
        List<YouShootAlbum> l = new ArrayList<YouShootAlbum>();
        String queryString = "SELECT * FROM YouShootAlbums ORDER BY display_order";
        Cursor c = db.mDb.rawQuery(queryString, null);
        while(c.moveToNext()) {
            // Kept null on purpose for the constructor's signature; the close below never runs.
            Cursor xlate = null;
            YouShootAlbum p = new YouShootAlbum(c, xlate);
            l.add(p);
            if(xlate!=null){
                xlate.close();
            }            
        }
        c.close();
        return l;
    }     

    /**
     * One album by id, or null; built without translation like the list.
     */
    public static YouShootAlbum getYouShootAlbum(int id) {
        YouShootAlbum album = null;
        String queryString = "SELECT * FROM YouShootAlbums WHERE id = "+id;
        Cursor c = db.mDb.rawQuery(queryString, null);
        if(c.moveToNext()) {
            Cursor xlate = null;
            album = new YouShootAlbum(c, xlate);
        }
        c.close();
        return album;
    }
    
    // Coupons
    
    public static Coupon getCoupon(int id) {
        // One coupon by id, or null when absent.
        Coupon p = null;
        String queryString = "SELECT * FROM Coupons WHERE id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{""+id});
        if(c.moveToFirst()) {
            p = new Coupon(c);
        }
        c.close();
        return p;
    }
    
    /**
     * Marks a coupon as redeemed by setting its redeemed column to 1; an unknown id updates no row
     * and raises no error.
     */
    public static void redeemCoupon(int id) {
        String strFilter = "id="+id;
        ContentValues args = new ContentValues();
        args.put("redeemed", 1);
        db.mDb.update("Coupons", args, strFilter, null);
    }
    
    // Sponsors

    public static void clearSponsors() {
        // Clears sponsor categories, sponsors and both translation tables together.
        db.mDb.execSQL("DELETE FROM SponsorCategories");
        db.mDb.execSQL("DELETE FROM SponsorCategoryTranslation");
        db.mDb.execSQL("DELETE FROM Sponsors");
        db.mDb.execSQL("DELETE FROM SponsorTranslation");        
    }    
    
    /**
     * Clears all sponsor tables, then starts two loads, sponsors ("sponsors") and their categories
     * ("sponsor_categories"); the notifier gets two calls in no fixed order.
     */
    public static void refreshSponsors(DataSetNotifier notifier) {
		LoadTask task;
        SponsorParser parser = new SponsorParser();
        parser.setDatabase(db);
        clearSponsors();
        String URL = "http://www.publisher.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_sponsors.xml";
        parser.setUrl(URL);
		task = new LoadTask("sponsors", parser, notifier);
		task.execute();

        // Categories come from a separate feed; until that task ends getSponsorList lists only the
        // uncategorized sponsors.
        SponsorCategoryParser parser2 = new SponsorCategoryParser();
        parser2.setDatabase(db);
        URL = "http://www.publisher.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_sponsors_categories.xml";
        parser2.setUrl(URL);
		task = new LoadTask("sponsor_categories", parser2, notifier);
		task.execute();
    }
    
    public static boolean hasSponsors() {
        String qs2 = "SELECT * FROM Sponsors";
        Cursor c2 = db.mDb.rawQuery(qs2, new String[]{});
        boolean found = c2.getCount() > 0;
        c2.close();
        return found;
    }
    
    /**
     * A flat list grouped by category: categories in displayOrder, sponsors inside each sorted
     * case-insensitively by alpha, each tagged with its category name. Sponsors with categoryID 0
     * or NULL come last under "Our Sponsors". A sponsor whose category id matches no category row
     * is not listed.
     */
    public static List<Sponsor> getSponsorList() {
        Sponsor p;
        List<Sponsor> l = new ArrayList<Sponsor>();
        String queryString = "SELECT * FROM SponsorCategories ORDER BY displayOrder";
        Cursor c = db.mDb.rawQuery(queryString, null);
        while(c.moveToNext()) {
            // The base category name goes through Utils.escapeEdgeHTML, and so does a translated
            // name below, so both reach the caller in the same form.
            String catName = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("name")));
            
            int catID = c.getInt(c.getColumnIndex("_id")); 

            // The category translation cursor is only read for its name and closed here; it is not
            // passed on.
            if(languageID != -1) {
                String s = "SELECT * FROM SponsorCategoryTranslation WHERE categoryID = ? AND languageID = ?";
                Cursor xlate = db.mDb.rawQuery(s, new String[]{""+catID,""+languageID});
                if(xlate.moveToFirst()) {
                    catName = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("name")));
                }
                xlate.close();
            }
            
            // COLLATE NOCASE makes "apple" and "Banana" sort as a, b rather than putting capitals
            // first.
            String queryString2 = "SELECT * FROM Sponsors WHERE categoryID = ? ORDER BY alpha COLLATE NOCASE ASC";
            Cursor c2 = db.mDb.rawQuery(queryString2, new String[]{""+catID});
            while(c2.moveToNext()) {
                int id = c2.getInt(c2.getColumnIndex("_id"));  
                                       
                Cursor xlate = null;
                if(languageID != -1) {
                    String s = "SELECT * FROM SponsorTranslation WHERE sponsorID = ? AND languageID = ?";
                    xlate = db.mDb.rawQuery(s, new String[]{""+id,""+languageID});
                    if(!xlate.moveToFirst()) {
                        xlate.close();
                        xlate = null;
                    }
                }
                p = new Sponsor(c2, xlate);
                // The category name is set after construction, so every sponsor in this group
                // carries the same possibly translated name.
                p.setCategoryName(catName);
                l.add(p);
                if(xlate!=null){
                    xlate.close();
                }
            }
            c2.close();
        }
        c.close();
        
        // Now load default category if there is one
        queryString = "SELECT * FROM Sponsors WHERE categoryID = 0 OR categoryID IS NULL ORDER BY alpha COLLATE NOCASE ASC";
        // Catches sponsors without a category, whether stored as 0 or left NULL, so none of them
        // is lost from the list.
        Cursor c2 = db.mDb.rawQuery(queryString, null);
        while(c2.moveToNext()) {
            int id = c2.getInt(c2.getColumnIndex("_id"));                                 
            Cursor xlate = null;
            if(languageID != -1) {
                String s = "SELECT * FROM SponsorTranslation WHERE sponsorID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[]{""+id,""+languageID});
                if(!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }
            p = new Sponsor(c2, xlate);
            // The group label is translated through LanguageTranslation; with no language or no
            // row it stays in English.
            p.setCategoryName(DataVault.translateString("Our Sponsors"));
            l.add(p);
            if(xlate!=null){
                xlate.close();
            }
        }
        c2.close();        
        
        return l;
    }     

    /**
     * One sponsor by _id with its translation; null when absent.
     */
    public static Sponsor getSponsor(int id) {
    	Sponsor sp = null;
        String queryString = "SELECT * FROM Sponsors WHERE _id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{""+id});
        if(c.moveToFirst()) {
            Cursor xlate = null;
            if(languageID != -1) {
                String s = "SELECT * FROM SponsorTranslation WHERE sponsorID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[]{""+id,""+languageID});
                if(!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }        
        	sp = new Sponsor(c, xlate);
            if(xlate!=null){
                xlate.close();
            }   
        }
        c.close();
        return sp;
    }

    /**
     * Deletes all ten conference tables at once, then starts four background loads: presenters,
     * tracks, categories and events, each reporting under its own name. The notifier is called
     * four times, and events may be stored before the tables they refer to are.
     */
    public static void refreshConferences(DataSetNotifier notifier) {
		LoadTask task;
        // Link tables (event-presenter, event-category) are cleared with the main tables so no
        // link points at a deleted row.
        db.mDb.execSQL("DELETE FROM ConferenceEvents");
        db.mDb.execSQL("DELETE FROM ConferenceEventTranslation");
        db.mDb.execSQL("DELETE FROM ConferencePresenters");
        db.mDb.execSQL("DELETE FROM ConferencePresenterTranslation");
        db.mDb.execSQL("DELETE FROM ConferenceEvents_Presenters");
        db.mDb.execSQL("DELETE FROM ConferenceEventsCategories");
        db.mDb.execSQL("DELETE FROM ConferenceTracks");
        db.mDb.execSQL("DELETE FROM ConferenceTrackTranslation");
        db.mDb.execSQL("DELETE FROM ConferenceEventCategory");
        db.mDb.execSQL("DELETE FROM ConferenceEventCategoryTranslation");        
        
        
        // Load presenters
        ConferencePresenterParser cpp = new ConferencePresenterParser();
        cpp.setDatabase(db);
        String URL = "http://www.publisher.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_conference_presenters.xml";
        cpp.setUrl(URL);
		// Each task captures its own parser; reusing the task variable does not stop the tasks
		// already started.
		task = new LoadTask("conference_presenters", cpp, notifier);
		task.execute();
        
        // Load tracks
        ConferenceTrackParser ctp = new ConferenceTrackParser();
        ctp.setDatabase(db);
        URL = "http://www.publisher.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_conference_tracks.xml";
        ctp.setUrl(URL);
		task = new LoadTask("conference_tracks", ctp, notifier);
		task.execute();

        // Load categories
        ConferenceCategoryParser ccp = new ConferenceCategoryParser();
        ccp.setDatabase(db);
        URL = "http://www.publisher.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_conference_event_categories.xml";
        ccp.setUrl(URL);
		task = new LoadTask("conference_categories", ccp, notifier);
		task.execute();

        // Load Events
        ConferenceEventParser cep = new ConferenceEventParser();
        cep.setDatabase(db);
        URL = "http://www.publisher.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_conference_events.xml";
        cep.setUrl(URL);
		task = new LoadTask("conference_events", cep, notifier);
		task.execute();
    }
    
    /**
     * One presenter by _id with its translation; null when absent, which getEventPresenters relies
     * on to skip missing presenters.
     */
    public static ConferencePresenter getConferencePresenter(int id) {
    	ConferencePresenter cp = null;
        String queryString = "SELECT * FROM ConferencePresenters WHERE _id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{""+id});
        if(c.moveToFirst()) {
            Cursor xlate = null;
            if(languageID != -1) {
                String s = "SELECT * FROM ConferencePresenterTranslation WHERE presenterID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[]{""+id,""+languageID});
                if(!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }        
        	cp = new ConferencePresenter(c, xlate);
            if(xlate!=null){
                xlate.close();
            }   
        }
        c.close();
        return cp;
    }

    /**
     * One conference event by _id, filled by parseConference with its translation; conference
     * events have no form list.
     */
    public static Event getConferenceEvent(int id) {
    	Event ce = null;
        String queryString = "SELECT * FROM ConferenceEvents WHERE _id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{""+id});
        if(c.moveToFirst()) {
            Cursor xlate = null;
            if(languageID != -1) {
                String s = "SELECT * FROM ConferenceEventTranslation WHERE eventID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[]{""+id,""+languageID});
                if(!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }
        	ce = new Event();
            // parseConference reads the conference column set, which differs from the Events table
            // read by parseNormal.
            ce.parseConference(c, xlate);
            if(xlate!=null){
                xlate.close();
            }   
        }
        c.close();
        return ce;
    }
    
    /**
     * Presenters linked to one conference event, in link-table order; links to missing presenters
     * are dropped, and each presenter costs two more queries.
     */
    public static List<ConferencePresenter> getEventPresenters(int id) {
    	List<ConferencePresenter> l = new ArrayList<ConferencePresenter>();
    	ConferencePresenter cp;
        String queryString = "SELECT * FROM ConferenceEvents_Presenters WHERE eventID = ?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{""+id});
        while(c.moveToNext()) {
        	int pid = c.getInt(c.getColumnIndex("presenterID"));
        	cp = DataVault.getConferencePresenter(pid);
        	if(cp!=null) {
        		l.add(cp);
        	}
        }
        c.close();
        return l;
    }

    /**
     * Conference events in one category, ordered by startDate, optionally only from today on (UTC,
     * as text).
     */
    public static List<Event> getConferenceEventsByCategory(int category, boolean upcoming) {
        List<Event> l = new ArrayList<Event>();
        String queryString = "SELECT * FROM ConferenceEvents,ConferenceEventsCategories WHERE event_id = _id AND category_id = ?";
        if(upcoming) {
            queryString += " AND startDate >= date('now') ";
        }
        queryString += " ORDER BY startDate";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{""+category});
        while(c.moveToNext()) {
        	// Each row is re-read through getConferenceEvent so the translation is attached; the
        	// joined row itself is only used for its _id.
        	Event ce = DataVault.getConferenceEvent(c.getInt(c.getColumnIndex("_id")));
        	if(ce!=null) {
        		l.add(ce);
        	}
        }
        c.close();
        return l;
    }

    /**
     * Same as the category version but filtered by trackID on the events table itself, with no
     * join.
     */
    public static List<Event> getConferenceEventsByTrack(int track, boolean upcoming) {
        List<Event> l = new ArrayList<Event>();
        String queryString = "SELECT * FROM ConferenceEvents WHERE trackID = ?";
        if(upcoming) {
            queryString += " AND startDate >= date('now') ";
        }
        queryString += " ORDER BY startDate";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{""+track});
        while(c.moveToNext()) {
        	Event ce = DataVault.getConferenceEvent(c.getInt(c.getColumnIndex("_id")));
        	if(ce!=null) {
        		l.add(ce);
        	}
        }
        c.close();
        return l;
    }

    /**
     * Every conference event, or only those starting today or later, ordered by startDate and
     * re-read one by one for translation.
     */
    public static List<Event> getConferenceEvents(boolean upcoming) {
        List<Event> l = new ArrayList<Event>();
        String queryString = "SELECT * FROM ConferenceEvents";
        if(upcoming) {
            queryString += " WHERE startDate >= date('now') ";
        }
        queryString += " ORDER BY startDate";
        Cursor c = db.mDb.rawQuery(queryString, null);
        while(c.moveToNext()) {
        	Event ce = DataVault.getConferenceEvent(c.getInt(c.getColumnIndex("_id")));
        	if(ce!=null) {
        		l.add(ce);
        	}
        }
        c.close();
        return l;
    }
    
    // Newsstand Publications
    
    public static void clearPublications() {
        // Clears the publication list only; the page tables are cleared by clearPages.
        db.mDb.execSQL("DELETE FROM Publications");
    }    
    
    /**
     * Clears publications at once, then loads the issue list feed in the background under
     * "publications".
     */
    public static void refreshPublications(DataSetNotifier notifier) {
		LoadTask task;
        PublicationListParser parser = new PublicationListParser();
        parser.setDatabase(db);
        clearPublications();        
        Log.e(TAG,"LOADING :: Digital Publications List");
        String URL = "http://www.publisher.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_digitalpub_1_issues.xml";
        parser.setUrl(URL);
		task = new LoadTask("publications", parser, notifier);
		task.execute();
    }
    
    /**
     * One publication by id, built without translation; null when absent.
     */
    public static Publication getPublication(int id) {
    	Publication p = null;
        String queryString = "SELECT * FROM Publications WHERE id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{""+id});
        if(c.moveToFirst()) {
            Cursor xlate = null;
        	p = new Publication(c, xlate);
        }
        c.close();
        return p;
    }

    /**
     * True when Publications has any row, live or not.
     */
    public static boolean hasPublications() {
        String qs2 = "SELECT * FROM Publications";
        Cursor c2 = db.mDb.rawQuery(qs2, new String[]{});
        boolean found = c2.getCount() > 0;
        c2.close();
        return found;
    }

    /**
     * Issues sorted by datesort as case-insensitive text, newest first. Beta testers see every
     * issue, everyone else only those with live = 'yes'.
     */
    public static List<Publication> getPublicationList() {
        List<Publication> l = new ArrayList<Publication>();
        String queryString;
        boolean seeAll = false;
        // Reads the current user from MainActivity at call time, so the filter follows whoever is
        // signed in.
        if(MainActivity.getPrideUser().betaTester) {
            seeAll = true;
        }
        if(seeAll) {
            queryString = "SELECT * FROM Publications ORDER BY datesort COLLATE NOCASE DESC";
        } else {
            queryString = "SELECT * FROM Publications WHERE live = 'yes' ORDER BY datesort COLLATE NOCASE DESC";
        }
        Cursor c = db.mDb.rawQuery(queryString, null);
        while(c.moveToNext()) {
            Cursor xlate = null;
            Publication p = new Publication(c, xlate);
            l.add(p);
            if(xlate!=null){
                xlate.close();
            }            
        }
        c.close();
        return l;
    }     

    /**
     * Reads pub_id from one Pages row, or returns -1 when Pages is empty, so it assumes the table
     * holds pages of a single publication at a time.
     */
    public static int getLoadedPublicationID() {
        int i;
        String qs = "SELECT * FROM Pages limit 1";
        Cursor c = db.mDb.rawQuery(qs, new String[]{}); 
        // Checked before moving the cursor, because reading a column from an empty cursor would
        // fail.
        if(c.getCount()==0) {
            i = -1; 
        } else {
            c.moveToNext();
            i = c.getInt(c.getColumnIndex("pub_id"));
        }
        c.close();
        return i;
    }
    
    /**
     * Clears pages and their components together so no component is left without its page.
     */
    public static void clearPages() {
        db.mDb.execSQL("DELETE FROM Pages");
        db.mDb.execSQL("DELETE FROM PageComponents");
    }
        
    
    /**
     * Number of stored pages for one publication; 0 when it is not loaded.
     */
    public static int getNumberOfPages(int id) {
        String qs2 = "SELECT * FROM Pages WHERE pub_id=?";
        Cursor c2 = db.mDb.rawQuery(qs2, new String[]{""+id}); 
        int num = c2.getCount();
        c2.close();
        return num;
    }

    /**
     * page is matched against display_order, not a row id, so it means the page's position as
     * stored by the parser; null when absent.
     */
    public static Page getPublicationPage(int pub_id, int page) {
    	Page p = null;
        String queryString = "SELECT * FROM Pages WHERE pub_id=? AND display_order=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{""+pub_id,""+page});
        if(c.moveToFirst()) {
        	p = new Page(c);
        }
        c.close();
        return p;
    }

    /**
     * Components of one page, with no ORDER BY, so they come back in SQLite's order.
     */
    public static List<PageComponent> getPageComponents(int page_id) {
        List<PageComponent> l = new ArrayList<PageComponent>();
        PageComponent p;
        String queryString = "SELECT * FROM PageComponents WHERE page_id = ?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{""+page_id});
        while(c.moveToNext()) {
            p = new PageComponent(c);
            l.add(p);
        }
        c.close();
        return l;        
    }
    
    // Movies
    
    public static void clearMovies() {
        // Movie rows, forms, translations, categories, screenings and screening forms are cleared
        // together so no link or translation is left behind.
        db.mDb.execSQL("DELETE FROM Movies");            
		db.mDb.execSQL("DELETE FROM MovieForms");
        db.mDb.execSQL("DELETE FROM MovieTranslation");
        db.mDb.execSQL("DELETE FROM MovieCategories");
        db.mDb.execSQL("DELETE FROM MovieCategoryTranslation");		
        db.mDb.execSQL("DELETE FROM MovieScreenings");
		db.mDb.execSQL("DELETE FROM MovieScreeningForms");
    }

    /**
     * Clears all movie tables at once, then loads movies ("movies") and screenings ("screenings")
     * in two background tasks, each notifying on its own.
     */
    public static void refreshMovies(DataSetNotifier notifier) {
		LoadTask task;
    	MovieParser parser = new MovieParser();
        parser.setDatabase(db);        
        clearMovies();        
        Log.e(TAG,"LOADING :: Movies");
        String URL = "http://www.publisher.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_movies.xml";
        parser.setUrl(URL);
		task = new LoadTask("movies", parser, notifier);
		task.execute();
		
        // Screenings come from a separate feed and may be stored before or after the movies they
        // refer to.
        MovieScreeningParser msp = new MovieScreeningParser();
        msp.setDatabase(db);
        URL = "http://www.publisher.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_movies_screenings.xml";
        msp.setUrl(URL);
		task = new LoadTask("screenings", msp, notifier);
		task.execute();
    }
    
    public static boolean hasMovies() {
        String qs2 = "SELECT * FROM Movies";
        Cursor c2 = db.mDb.rawQuery(qs2, new String[]{});
        boolean found = c2.getCount() > 0;
        c2.close();
        return found;
    }

    /**
     * Movies sorted case-insensitively by alpha, each with its translation and linked form ids.
     */
    public static List<Movie> getMovieList() {
        List<Movie> l = new ArrayList<Movie>();
        String queryString = "SELECT * FROM Movies ORDER BY alpha COLLATE NOCASE ASC";
        Cursor c = db.mDb.rawQuery(queryString, null);
        while(c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("_id"));                            
            Cursor xlate = null;
            if(languageID != -1) {
                String s = "SELECT * FROM MovieTranslation WHERE movieID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[]{""+id,""+languageID});
                if(!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }
            // One query per movie for its forms; a movie with none gets an empty list.
            List<Integer> forms = new ArrayList<Integer>();
            String s = "SELECT * FROM MovieForms WHERE movie_id = ?";
            Cursor fc = db.mDb.rawQuery(s, new String[]{""+id});
            while(fc.moveToNext()) {
                forms.add(fc.getInt(fc.getColumnIndex("form_id")));
            }
            fc.close();
            
            Movie p = new Movie(c, xlate, forms);
            l.add(p);
            if(xlate!=null){
                xlate.close();
            }            
        }
        c.close();
        return l;
    }     
    
    /**
     * One movie by _id with translation and form ids; null when absent.
     */
    public static Movie getMovie(int id) {
    	Movie m = null;
        String queryString = "SELECT * FROM Movies WHERE _id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{""+id});
        if(c.moveToFirst()) {
            Cursor xlate = null;
            if(languageID != -1) {
                String s = "SELECT * FROM MovieTranslation WHERE movieID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[]{""+id,""+languageID});
                if(!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }        
            List<Integer> forms = new ArrayList<Integer>();
            String s = "SELECT * FROM MovieForms WHERE movie_id = ?";
            Cursor fc = db.mDb.rawQuery(s, new String[]{""+id});
            while(fc.moveToNext()) {
                forms.add(fc.getInt(fc.getColumnIndex("form_id")));
            }
            fc.close();
            m = new Movie(c, xlate, forms);
            if(xlate!=null){
                xlate.close();
            }   
        }
        c.close();
        return m;
    }    
    
    /**
     * Every screening by sort_date, then start_hour, then start_minute. COLLATE NOCASE and ASC
     * bind only to start_minute; the earlier keys use the default ascending order.
     */
    public static List<MovieScreening> getMovieScreeningList() {
        List<MovieScreening> l = new ArrayList<MovieScreening>();
        // Sorting on hour and minute after the date puts screenings on the same day in time order.
        String queryString = "SELECT * FROM MovieScreenings ORDER BY sort_date, start_hour, start_minute COLLATE NOCASE ASC";
        Cursor c = db.mDb.rawQuery(queryString, null);
        while(c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("id"));                            
            List<Integer> forms = new ArrayList<Integer>();
            String s = "SELECT * FROM MovieScreeningForms WHERE movie_screening_id = ?";
            Cursor fc = db.mDb.rawQuery(s, new String[]{""+id});
            while(fc.moveToNext()) {
                forms.add(fc.getInt(fc.getColumnIndex("form_id")));
            }
            fc.close();     
            MovieScreening p = new MovieScreening(c, forms);
            l.add(p);
        }
        c.close();
        return l;
    }

    /**
     * Future screenings of one movie, from today's UTC date on by the date column, but ordered by
     * sort_date and start time like the other lists.
     */
    public static List<MovieScreening> getUpcomingMovieScreeningList(int movieID) {
        List<MovieScreening> l = new ArrayList<MovieScreening>();
        String queryString = "SELECT * FROM MovieScreenings WHERE movie_id = ? AND date >= date('now') ORDER BY sort_date, start_hour, start_minute COLLATE NOCASE ASC";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{""+movieID});
        while(c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("id"));                            
            List<Integer> forms = new ArrayList<Integer>();
            String s = "SELECT * FROM MovieScreeningForms WHERE movie_screening_id = ?";
            Cursor fc = db.mDb.rawQuery(s, new String[]{""+id});
            while(fc.moveToNext()) {
                forms.add(fc.getInt(fc.getColumnIndex("form_id")));
            }
            fc.close();     
            MovieScreening p = new MovieScreening(c, forms);
            l.add(p);
        }
        c.close();
        return l;
    }
    
    /**
     * All screenings, or with upcoming set only those from today on, with the same ordering and
     * form lookup as the other lists.
     */
    public static List<MovieScreening> getMovieScreeningList(boolean upcoming) {
        List<MovieScreening> l = new ArrayList<MovieScreening>();
        String queryString = "SELECT * FROM MovieScreenings";
        if(upcoming) {
            queryString += " WHERE date >= date('now') ";
        }
        queryString += " ORDER BY sort_date, start_hour, start_minute COLLATE NOCASE ASC";
        Cursor c = db.mDb.rawQuery(queryString, null);
        while(c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("id"));                            
            List<Integer> forms = new ArrayList<Integer>();
            String s = "SELECT * FROM MovieScreeningForms WHERE movie_screening_id = ?";
            Cursor fc = db.mDb.rawQuery(s, new String[]{""+id});
            while(fc.moveToNext()) {
                forms.add(fc.getInt(fc.getColumnIndex("form_id")));
            }
            fc.close();     
            MovieScreening p = new MovieScreening(c, forms);
            l.add(p);
        }
        c.close();
        return l;
    }     
    
    /**
     * One screening by id with its form ids; null when absent.
     */
    public static MovieScreening getMovieScreening(int id) {
    	MovieScreening m = null;
        String queryString = "SELECT * FROM MovieScreenings WHERE id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{""+id});
        if(c.moveToFirst()) {
            List<Integer> forms = new ArrayList<Integer>();
            String s = "SELECT * FROM MovieScreeningForms WHERE movie_screening_id = ?";
            Cursor fc = db.mDb.rawQuery(s, new String[]{""+id});
            while(fc.moveToNext()) {
                forms.add(fc.getInt(fc.getColumnIndex("form_id")));
            }
            fc.close();     
        	m = new MovieScreening(c, forms);
        }
        c.close();
        return m;
    }
    
    // Form 
    public static Form getForm(int id) {
        // One form by id with its translation; null when absent.
        Form f = null;
        String queryString = "SELECT * FROM Forms WHERE id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{""+id});
        if(c.moveToFirst()) {
            Cursor xlate = null;
            if(languageID != -1) {
                String s = "SELECT * FROM FormTranslation WHERE formID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[]{""+id,""+languageID});
                if(!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }        
            f = new Form(c, xlate);
            if(xlate!=null){
                xlate.close();
            }   
        }
        c.close();
        return f;
    }
    
    /**
     * One screen by _id with its translation; null when absent.
     */
    public static Screen getScreen(int id) {
        Screen m = null;
        String queryString = "SELECT * FROM Screens WHERE _id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{""+id});
        if(c.moveToFirst()) {
            Cursor xlate = null;
            if(languageID != -1) {
                String s = "SELECT * FROM ScreenTranslation WHERE screenID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[]{""+id,""+languageID});
                if(!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }        
            m = new Screen(c, xlate);
            if(xlate!=null){
                xlate.close();
            }   
        }
        c.close();
        return m;
    }

	/**
	 * Returns the weatherType of the first System row, or "F" when the table is empty; the finally
	 * block closes the cursor on both return paths.
	 */
	public static String getWeatherType() {
        String queryString = "SELECT weatherType FROM System";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{});
        try {
            if(c.moveToFirst()) {
            	return c.getString(0);
            } else {
            	// The default used whenever System has no row.
            	return "F";
            }
        } finally {c.close();}
		
	}
	
	/**
	 * Callback for LoadTask; it is called on the UI thread once per finished task, with the task's
	 * name.
	 */
	public interface DataSetNotifier {
        /**
         * Called even if the parser failed to store anything, because LoadTask reports completion
         * without a success flag.
         */
        public void dataSetChanged(String name);        
    }
    
}
