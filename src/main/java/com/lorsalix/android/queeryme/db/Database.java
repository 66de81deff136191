/*
 * Holds one shared SQLite connection and carries both the schema and the helpers that read and
 * write it. The nested SQLiteOpenHelper builds every table on first open. When DB_VERSION is
 * raised, it drops all user tables and rebuilds them, so stored content must be fetched again.
 * Feed loaders clear their tables and hand this object to a parser that writes rows back through
 * it. Set methods replace one owner's rows inside a transaction. Translate methods map the user's
 * language to a Language id, read the translation row and fall back to the base table. Static load
 * methods fill a raw HTML template once per result row.
 */
package com.lorsalix.android.queeryme.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.StringUtil;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.rss.BizParser;
import com.lorsalix.android.queeryme.rss.ConferenceEventParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/*
 * This class handles the creating and updating of the SQLite database. Also handles all database calls from the application.
 */

public class Database {
	/**
	 * Log tag shared by this class and its nested helper, which logs upgrades under it.
	 */
	private static final String TAG = "Database";

	/* The database! */
	public SQLiteDatabase mDb;
	/**
	 * Owns the create and upgrade logic; its getWritableDatabase result is what mDb holds, and
	 * getData queries through it as well.
	 */
	public DatabaseHelper helper;
	
	/**
	 * Reassigned from the Context passed to each translate method, so it only reflects the most
	 * recent caller; each method reads it right after assigning it.
	 */
	private SharedPreferences pref;

	// Reference to the singleton Database instance
	private static Database mDatabase = null;

	/**
	 * Returns the Database singleton if it exists or initializes it
	 * 
	 * @param context
	 * @return the Database singleton
	 */
	public static synchronized Database getSingleton(Context context) {
		// The method is synchronized on the class, so two threads making the first call still end
		// up with one instance and one open connection.
		if (mDatabase == null) {
			// The application context is kept instead of the caller's, so the long-lived singleton
			// doesn't hold on to an Activity or other short-lived context.
			mDatabase = new Database(context.getApplicationContext());
		}

		return mDatabase;
	}

	/**
	 * Singleton constructor.
	 */
	private Database(Context context) {	
		// Creating the helper does not open the file; the next line does.
		helper = new DatabaseHelper(context);
		// Opening here runs onCreate or onUpgrade before any other method can use mDb, so every
		// table exists once getSingleton returns. That disk work happens on whichever thread makes
		// the first getSingleton call.
		mDb = helper.getWritableDatabase();
	}

	/**
	 * Only the connection is closed; the static mDatabase reference stays set, so getSingleton
	 * keeps returning this same instance afterwards.
	 */
	public void close() { mDb.close(); }
	
	// Database helper for creating and upgrading the database.
	public class DatabaseHelper extends SQLiteOpenHelper {

		// Incrementing the version drops and recreates all tables.
		static final int DB_VERSION = 58;
		/**
		 * File name under the app's database directory; changing it starts a new empty database
		 * rather than upgrading the old file.
		 */
		public static final String DB_NAME = "queeryme.db";

		public DatabaseHelper(Context context) {
			// Passing null uses the default cursor factory. SQLiteOpenHelper compares DB_VERSION
			// with the version stored in the file to choose between onCreate and onUpgrade.
			super(context, DB_NAME, null, DB_VERSION);
		}

		// Called when the database is created for the first time.
		@Override
		public void onCreate(SQLiteDatabase db) {
			// SQLiteOpenHelper runs this inside a transaction, so a failing CREATE statement
			// leaves no partial schema behind.
			createAllTables(db);
		}

		// Called when the database needs to be upgraded. Drops every table
		// and recreates them.
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// oldVersion and newVersion are not consulted. An upgrade from one version back or
			// from many ends in the same empty schema.
			Log.i(TAG, "Upgrading this database.");
			// Dropping must come first because the CREATE statements have no IF NOT EXISTS and
			// would fail on tables that already exist.
			deleteAllTables(db);
			createAllTables(db);
		}

		// Deletes all the tables in the database.
		private void deleteAllTables(SQLiteDatabase db) {
			// Get a recordset of all the tables in the database.
			List<String> tables = new ArrayList<String>();
			// With type='table' only tables come back, not indexes. SQLite drops a table's indexes
			// along with the table. Column 1 of sqlite_master is the object's name.
			Cursor cursor = db
					.rawQuery(
							"SELECT * FROM sqlite_master WHERE type='table';",
							null);

			// Move to the first record and loop through them adding all the
			// table names to our table list.
			cursor.moveToFirst();
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// body is skipped.
			while (!cursor.isAfterLast()) {
				String tableName = cursor.getString(1);

				// Ignore the system tables.
				if (!tableName.equals("android_metadata")
						&& !tableName.equals("sqlite_sequence")) {
					// android_metadata (Android's locale record) and sqlite_sequence (SQLite's
					// autoincrement bookkeeping) are left out, so only the app's own tables are
					// dropped.
					tables.add(tableName);
				}
				cursor.moveToNext();
			}
			// Names are collected and the cursor closed before any DROP runs, so sqlite_master
			// isn't being read while the schema changes.
			cursor.close();

			// Use our table list to iterate over the tables and delete them.
			for (String tableName : tables) {
				// IF EXISTS means a name that is no longer present raises no error.
				db.execSQL("DROP TABLE IF EXISTS " + tableName);
			}
		}

		// Creates all the tables in the database.
		private void createAllTables(SQLiteDatabase db) {
			// Holds city, language, ad settings, several INTEGER got* columns and weather and
			// ticketing text. dfpNetworkCode and dfpPublisherCode carry no declared type, so
			// SQLite gives them no affinity and keeps whatever storage class is written.
			db.execSQL("CREATE TABLE System ( "
					+ "cityID INTEGER, "
					+ "cityName TEXT, "
					+ "languageID INTEGER, "
					+ "ads TEXT, "
					+ "dfpNetworkCode, "
					+ "dfpPublisherCode, "
					+ "gotNews INTEGER, "
					+ "gotEvents INTEGER, "
					+ "gotPhotos INTEGER, "
					+ "gotSponsors INTEGER, "
					+ "gotFilmScreenings INTEGER, "
					+ "gotConferenceEvents INTEGER, "
					+ "gotConferencePresenters INTEGER, "
					+ "gotConferenceTracks INTEGER, "
					+ "gotMaps INTEGER, "
					+ "gotHotels INTEGER, "
					+ "weatherType TEXT, "
					+ "ticketingURL TEXT);");

			// Maps a language name to its _id. The translate methods compare this name column with
			// either the stored userlanguage preference or the device's display language, so the
			// stored text must match one of those.
			db.execSQL("CREATE TABLE Language ( " + "_id INTEGER PRIMARY KEY, "
					+ "language TEXT);");

			// One row per English string and language. translateString finds a string by english
			// plus languageID and returns the other column.
			db.execSQL("CREATE TABLE LanguageTranslation ( "
					+ "languageID INTEGER, " + "english TEXT, "
					+ "other TEXT);");

			// Holds the base aboutPublisher text; translateApplication reads its first row when no
			// translation is found.
			db.execSQL("CREATE TABLE Application ( " + "aboutPublisher TEXT);");

			// setApplicationTranslation empties this table before refilling it, so it mirrors the
			// last list passed in.
			db.execSQL("CREATE TABLE ApplicationTranslation ( "
					+ "languageID INTEGER, " + "aboutPublisher TEXT);");

			// Base tab names and summaries. translateTabBar falls back to name and summary here,
			// looked up by _id.
			db.execSQL("CREATE TABLE TabBarTab ( " + "_id INTEGER PRIMARY KEY, "
					+ "displayOrder INTEGER, " + "icon TEXT, " + "name TEXT, "
					+ "summary TEXT, " + "type TEXT, " + "hub_id INTEGER, "
					+ "var1 TEXT, " + "var2 TEXT, " + "var3 TEXT);");

			// There is no key constraint. Uniqueness of tabID plus languageID depends on
			// setTabBarTranslations deleting a tab's rows before reinserting, and readers take the
			// first match.
			db.execSQL("CREATE TABLE TabBarTabTranslation ( "
					+ "tabID INTEGER, " + "languageID INTEGER, "
					+ "name TEXT, " + "summary TEXT);");

			// Sub-tabs are found by tabID together with displayOrder in the translation helpers;
			// subTabID is not used for that.
			db.execSQL("CREATE TABLE TabBarSubTab ( " + "displayOrder INTEGER, "
					+ "name TEXT, " + "var1 TEXT, " + "subTabID INTEGER, "
					+ "tabID INTEGER);");

			// Matched to TabBarSubTab rows through tabID and displayOrder.
			db.execSQL("CREATE TABLE TabBarSubTabTranslation ( "
					+ "displayOrder INTEGER, " + "languageID INTEGER, "
					+ "name TEXT, " + "tabID INTEGER);");

			db.execSQL("CREATE TABLE Channel ( _id INTEGER PRIMARY KEY, "
					+ "name TEXT, " + "status TEXT);");

			db.execSQL("CREATE TABLE ChannelTranslation ( "
					+ "channelID INTEGER, " + "languageID INTEGER, "
					+ "name TEXT);");

			db.execSQL("CREATE TABLE App ( _id INTEGER PRIMARY KEY, "
					+ "cityID TEXT, " + "AndroidID TEXT, " + "title TEXT, "
					+ "type TEXT, " + "alpha TEXT);");

			// Base story text. translateStory falls back to title, summary, body, imageCaption,
			// imageSource and sourceURL by _id. sortDate is INTEGER here, unlike the TEXT sort
			// columns of Events and MovieScreenings.
			db.execSQL("CREATE TABLE Stories ( "
					+ "_id INTEGER PRIMARY KEY, " + "channel TEXT, "
					+ "author TEXT, " + "credential TEXT, " + "link TEXT, "
					+ "summary TEXT, " + "sourceURL TEXT, " + "pubDate TEXT, "
					+ "sortDate INTEGER, " + "body TEXT, " + "hero TEXT, "
					+ "image TEXT, " + "imageCaption TEXT, "
					+ "imageSource TEXT, " + "title TEXT,"
					+ "updated INTEGER);");

			// The columns mirror the translatable Stories columns, so translateStory returns the
			// same keys from either table.
			db.execSQL("CREATE TABLE StoryTranslation ( storyID INTEGER, " + "languageID INTEGER, "
					+ "title TEXT, "+ "summary TEXT, " + "body TEXT, "
					+ "imageCaption TEXT, " + "imageSource TEXT, "
					+ "sourceURL TEXT);");
			
			// This index and story_sort below belong to Stories and go away with it on upgrade.
			db.execSQL("CREATE INDEX story_type ON Stories("
					+ "channel);");

			db.execSQL("CREATE INDEX story_sort ON Stories(" + "sortDate);");

			// _id INTEGER PRIMARY KEY is the rowid, so an insert without _id gets a fresh value.
			// setStoryComments reads that value back from insert to link the comment.
			db.execSQL("CREATE TABLE Comments ( " + "_id INTEGER PRIMARY KEY, "
					+ "title TEXT, " + "date TEXT, " + "author TEXT, "
					+ "userid TEXT, " + "body TEXT);");

			// The composite key allows one link per story and comment pair; the comment text
			// itself lives in Comments.
			db.execSQL("CREATE TABLE CommentList ( " + "storyId INTEGER, "
					+ "commentId INTEGER, " + "PRIMARY KEY(storyId, commentId));");

			// There is no key here, so a channel repeated within one list passed to
			// setStoryChannels is stored twice.
			db.execSQL("CREATE TABLE ChannelList ( " + "storyID INTEGER, "
					+ "channelID INTEGER);");
			
			// Base blogger name and bio, used by translateBlogger when no translation matches.
			db.execSQL("CREATE TABLE Blogger ( " + "_id INTEGER PRIMARY KEY, "
					+ "bio TEXT, "
					+ "name TEXT);");
			
			// Filled per bloggerID by setBloggerTranslations, which deletes that blogger's rows
			// first.
			db.execSQL("CREATE TABLE BloggerTranslation ( "
					+ "bloggerID INTEGER, "
					+ "languageID INTEGER, "
					+ "bio TEXT, " 
					+ "name TEXT);");
			
			// Same text columns as Stories without channel and hero, plus bloggerID.
			db.execSQL("CREATE TABLE Blog ( _id INTEGER PRIMARY KEY, "
					+ "bloggerID INTEGER, "
					+ "author TEXT, "
					+ "credential TEXT, "
					+ "link TEXT, "
					+ "summary TEXT, "
					+ "sourceURL TEXT, "
					+ "pubDate TEXT, "
					+ "sortDate INTEGER, "
					+ "body TEXT, "
					+ "image TEXT, "
					+ "imageCaption TEXT, "
					+ "imageSource TEXT, "
					+ "title TEXT,"
					+ "updated INTEGER);");
			
			db.execSQL("CREATE TABLE BlogTranslation ( "
					+ "blogID INTEGER, "
					+ "languageID INTEGER, "
					+ "title TEXT, "
					+ "summary TEXT, "
					+ "body TEXT, "
					+ "imageCaption TEXT, "
					+ "imageSource TEXT, "
					+ "sourceURL TEXT);");
			
			db.execSQL("CREATE INDEX blog_sort ON Blog("
					+ "sortDate);");
			
			// Kept apart from Comments, so story comments and blog comments each have their own
			// link table.
			db.execSQL("CREATE TABLE BlogComments ( " 
					+ "_id INTEGER PRIMARY KEY, "
					+ "title TEXT, " 
					+ "date TEXT, " 
					+ "author TEXT, "
					+ "userid TEXT, " 
					+ "body TEXT);");

			// The column is commentID, while setBlogComments's delete subquery writes commentId.
			// SQLite column names are case-insensitive, so both refer to this column.
			db.execSQL("CREATE TABLE BlogCommentList ( " 
					+ "blogID INTEGER, "
					+ "commentID INTEGER, " 
					+ "PRIMARY KEY(blogID, commentID));");
			
			// Base album data. translatePhotoalbum returns description under the key summary, so
			// it lines up with PhotoAlbumTranslation.
			db.execSQL("CREATE TABLE PhotoAlbums ( "
					+ "_id INTEGER PRIMARY KEY, "
					+ "numPhotos INTEGER, "
					+ "location TEXT, "
					+ "title TEXT, "
					+ "link TEXT, "
					+ "description TEXT, "
					+ "pubDate TEXT, "
					+ "sortDate INTEGER, "
					+ "imageUrl TEXT, "
					+ "sourceUrl TEXT, "
					+ "updated INTEGER" 
					+" );");
			
			db.execSQL("CREATE TABLE PhotoAlbumTranslation ( "
					+ "photoalbumID INTEGER, "
					+ "languageID INTEGER, "
					+ "sourceURL TEXT, "
					+ "title TEXT, "
					+ "summary TEXT" +");");
			
			db.execSQL("CREATE INDEX photoalbum_sort ON PhotoAlbums("
					+ "sortDate" + ");");

			
			// Keyed on id rather than _id, unlike the content tables above.
			db.execSQL("CREATE TABLE YouShootAlbums ( "
					+ "id INTEGER PRIMARY KEY, "
					+ "name TEXT, "
					+ "display_order INTEGER, "
					+ "summary TEXT,"				
					+ "count INTEGER);");
			
			db.execSQL("CREATE TABLE MyPhotos ( "
					+ "id INTEGER PRIMARY KEY, "
					+ "caption TEXT, "
					+ "status TEXT, "
					+ "type TEXT,"
					+ "category_id INTEGER);");
			
			// Base summary and body back translateListing when no ListingTranslation row matches.
			db.execSQL("CREATE TABLE Listings ( "
					+ "_id INTEGER PRIMARY KEY, "
					+ "address1 TEXT, "
					+ "address2 TEXT, "
					+ "alpha TEXT, "
					+ "body TEXT, "
					+ "city INTEGER, "
					+ "email TEXT, "
					+ "latitude TEXT, "
					+ "longitude TEXT, "
					+ "name TEXT, "
					+ "phone TEXT,"
					+ "fragment_photo TEXT,"
					+ "region TEXT,"
					+ "summary TEXT,"
					+ "url TEXT,"
					+ "zip TEXT" + " );");
			
			db.execSQL("CREATE TABLE ListingTranslation ( "+ "listingID INTEGER, "+ "languageID INTEGER, "+ "summary TEXT, "+ "body TEXT);");
						
			// Events uses id, not _id, and its dates and times are TEXT. translateEvent reads
			// title, synopsis, location, description and pub_date from here as a fallback.
			db.execSQL("CREATE TABLE Events ( " + "id INTEGER PRIMARY KEY, "
					+ "hub_id INTEGER, " + "app_id INTEGER, "
					+ "app_link INTEGER, " + "photo TEXT, " + "title TEXT, "
					+ "synopsis TEXT, " + "description TEXT, "
					+ "business_id INTEGER, " + "location TEXT, "
					+ "repeat TEXT, " + "map_id INTEGER, "
					+ "map_pin_id INTEGER, " + "ticket_url TEXT, "
					+ "showclix_id TEXT, " + "event_url TEXT, "
					+ "sort_date TEXT, " + "pub_date TEXT, "
					+ "start_date TEXT, " + "start_hour TEXT, "
					+ "start_minute TEXT, " + "end_date TEXT, "
					+ "end_hour TEXT, " + "end_minute TEXT, "
					+ "geo_fence_meters REAL, "
					+ "geo_fence_notify_users INTEGER, "
					+ "geo_fence_hello TEXT, " + "geo_fence_goodbye TEXT);");

			// Holds name rather than title; translateEvent returns it under the key title, so both
			// paths yield the same map keys.
			db.execSQL("CREATE TABLE EventTranslation ( " + "eventID INTEGER, "
					+ "languageID INTEGER, " + "pubDate TEXT,"
					+ "body TEXT, " + "location TEXT, " + "name TEXT, " + "summary TEXT);");
			
			// sort_date is TEXT, so this index orders by string comparison, not by number.
			db.execSQL("CREATE INDEX event_sort ON Events("
					+ "sort_date);");

			// Event categories keyed by id; their names per language go into
			// EventCategoryTranslation through setEventCategoryTranslations.
			db.execSQL("CREATE TABLE EventCategories ( "
					+ "id INTEGER PRIMARY KEY, " + "name TEXT);");

			db.execSQL("CREATE TABLE EventCategoryTranslation ( "
					+ "categoryID INTEGER, " + "languageID INTEGER, "
					+ "name TEXT);");
			
			// The composite key rejects a second link between the same event and category;
			// SQLiteDatabase.insert reports that by returning -1 rather than throwing.
			db.execSQL("CREATE TABLE Events_Categories ( "
					+ "eventID INTEGER, " + "categoryID INTEGER, "
					+ "PRIMARY KEY(eventID, categoryID));");
			
			db.execSQL("CREATE TABLE EventForms ( " 
					+ "event_id INTEGER, "
					+ "form_id INTEGER);"); 
			
			db.execSQL("CREATE TABLE SponsorCategories ( "
					+ "_id INTEGER PRIMARY KEY, "
					+ "displayOrder INTEGER, "
					+ "name TEXT" + " );");
			
			// One name per categoryID and languageID, read by translateSponsorCategory.
			db.execSQL("CREATE TABLE SponsorCategoryTranslation ( "
					+ "categoryID INTEGER, " 
					+ "languageID INTEGER, "
					+ "name TEXT" +");");
			
			db.execSQL("CREATE INDEX sponsorcategories_sort_displayOrder ON SponsorCategories("
					+ "displayOrder" + ");");

			
			// Base sponsor name and summary used by translateSponsor's fallback; indexed by
			// categoryID and alpha below.
			db.execSQL("CREATE TABLE Sponsors ( "
					+ "_id INTEGER PRIMARY KEY, "
					+ "alpha TEXT, "
					+ "categoryID INTEGER, "
					+ "name TEXT, "
					+ "fragment_photo TEXT, "
					+ "summary TEXT, "				
					+ "url TEXT" + " );");
			
			// Read by translateSponsor with summary selected before name.
			db.execSQL("CREATE TABLE SponsorTranslation ( sponsorID INTEGER, "
					+ "languageID INTEGER, "
					+ "summary TEXT, "
					+ "name TEXT);");

			
			db.execSQL("CREATE INDEX sponsors_sort_category ON Sponsors("
					+ "categoryID" + ");");
			
			db.execSQL("CREATE INDEX sponsors_sort_alpha ON Sponsors("
					+ "alpha" + ");");
			
			// Keyed by hotel_id. translateHotel looks up that column and returns description under
			// the key body.
			db.execSQL("CREATE TABLE Hotels ( "
					+ "hotel_id INTEGER PRIMARY KEY, "
					+ "business_id INTEGER, "
					+ "display_order INTEGER, "
					+ "booking_url TEXT, "
					+ "description TEXT, "
					+ "logo TEXT, "
					+ "photo TEXT" + " );");
			
			// Only body text is translated for hotels; the base text lives in Hotels.description.
			db.execSQL("CREATE TABLE HotelTranslation ( " + "hotelID INTEGER, " 
					+ "languageID INTEGER, " 
					+ "body TEXT" +");");
			
			db.execSQL("CREATE INDEX hotels_sort_displayOrder ON Hotels("
					+ "display_order" + ");");
			
			// loadConferenceEventPresenters reads presenter names from here, as firstname followed
			// by lastname.
			db.execSQL("CREATE TABLE ConferencePresenters ( "
					+ "_id INTEGER PRIMARY KEY, "
					+ "affiliation TEXT, "
					+ "firstname TEXT, "
					+ "lastname TEXT, "
					+ "bio TEXT, "
					+ "fragment_photo TEXT, "
					+ "title TEXT" + " );");
			
			db.execSQL("CREATE INDEX conferencepresenters_sort_lastname ON ConferencePresenters("
					+ "lastname" + ");");

			
			// Presenter title and bio per language; names are not translated.
			db.execSQL("CREATE TABLE ConferencePresenterTranslation ( " 
					+ "presenterID INTEGER, " 
					+ "languageID INTEGER, "
					+ "bio TEXT, "
					+ "title TEXT" + " );");
			
		
			// Base track name. loadConferenceTrackEvents selects events whose
			// ConferenceEvents.trackID equals one of these ids.
			db.execSQL("CREATE TABLE ConferenceTracks ( "
					+ "_id INTEGER PRIMARY KEY, "
					+ "displayOrder INTEGER, "
					+ "name TEXT" + " );");
			
			db.execSQL("CREATE INDEX conferencetracks_sort_displayOrder ON ConferenceTracks("
					+ "displayOrder" + ");");
			
			db.execSQL("CREATE TABLE ConferenceTrackTranslation ( " 
					+ "trackID INTEGER, " 
					+ "languageID INTEGER, "
					+ "name TEXT" + " );");
			
			db.execSQL("CREATE TABLE ConferenceEventTypes ( "
					+ "_id INTEGER PRIMARY KEY, "
					+ "displayOrder INTEGER, "
					+ "name TEXT" + " );");
			
			db.execSQL("CREATE TABLE ConferenceEventTypeTranslation ( " 
					+ "typeID INTEGER, " 
					+ "languageID INTEGER, "
					+ "name TEXT" + " );");
			
			// Uses id and display_order, while ConferenceTracks uses _id and displayOrder; queries
			// must use each table's own spelling.
			db.execSQL("CREATE TABLE ConferenceEventCategory ( "
					+ "id INTEGER PRIMARY KEY, "
					+ "display_order INTEGER, "
					+ "name TEXT" + " );");
			
			db.execSQL("CREATE INDEX conferenceeventcat_sort_displayOrder ON ConferenceEventCategory("
					+ "display_order" + ");");
			
			// Columns are cat_id and language_id, in a different naming style than the other
			// translation tables.
			db.execSQL("CREATE TABLE ConferenceEventCategoryTranslation ( " 
					+ "cat_id INTEGER, " 
					+ "language_id INTEGER, "
					+ "name TEXT" + " );");
			
			// DATE and FLOAT are not SQLite storage classes. DATE yields NUMERIC affinity, so a
			// year-month-day string stays text, which the loaders rely on when splitting
			// startDate. startHour and startMinute are TEXT and are parsed as integers when read.
			db.execSQL("CREATE TABLE ConferenceEvents ( "
					+ "_id INTEGER PRIMARY KEY, "
					+ "body TEXT, "
					+ "endDate DATE, "
					+ "finishHour TEXT, "
					+ "finishMinute TEXT, "
					+ "listingID INTEGER, "
					+ "location TEXT, "
					+ "mapID INTEGER, "
					+ "mapPinID INTEGER, "
					+ "name TEXT, "
					+ "pubDate TEXT,"
					+ "sortDate INTEGER,"
					+ "startDate DATE,"
					+ "startHour TEXT,"
					+ "startMinute TEXT,"
					+ "summary TEXT,"
					+ "trackID INTEGER,"
					+ "geoFenceMeters FLOAT,"
					+ "photo TEXT,"
					+ "ticketURL TEXT,"
					+ "eventURL TEXT,"
					+ "businessID INTEGER" + " );");	
			
			db.execSQL("CREATE INDEX conferenceevents_sort ON ConferenceEvents("
					+ "sortDate" + ");");
			
			// Same columns as EventTranslation, kept separately for conference events.
			db.execSQL("CREATE TABLE ConferenceEventTranslation ( "
					+ "eventID INTEGER, "
					+ "languageID INTEGER, " 
					+ "pubDate TEXT,"
					+ "body TEXT, " 
					+ "location TEXT, " 
					+ "name TEXT, " 
					+ "summary TEXT);");
			
			// Read in both directions: by eventID to list an event's presenters and by presenterID
			// to list a presenter's events.
			db.execSQL("CREATE TABLE ConferenceEvents_Presenters ( "
					+ "eventID INTEGER, "
					+ "presenterID INTEGER, "
					+ "PRIMARY KEY(eventID, presenterID));");
			
			// Composite-key link between conference events and ConferenceEventCategory ids.
			db.execSQL("CREATE TABLE ConferenceEventsCategories ( "
					+ "event_id INTEGER, "
					+ "category_id INTEGER, "
					+ "PRIMARY KEY(event_id, category_id));");		
			
			// Base movie title and body for translateMovie. deleteAllMovies clears only this
			// table.
			db.execSQL("CREATE TABLE Movies ( "
					+ "_id INTEGER PRIMARY KEY, "
					+ "body TEXT, "
					+ "categoryID INTEGER, "
					+ "country TEXT, "
					+ "director TEXT, "
					+ "minutes INTEGER, "
					+ "title TEXT, "
					+ "alpha TEXT, "
					+ "trailerURL TEXT, "
					+ "fragment_photo TEXT,"
					+ "year TEXT" + " );");	
						
			// Movie title and body per language, read by translateMovie.
			db.execSQL("CREATE TABLE MovieTranslation ( "
					+ "movieID INTEGER, "
					+ "languageID INTEGER, " 
					+ "body TEXT, " 
					+ "title TEXT );");
			
			// Keyed by _id and translated through MovieCategoryTranslation.
			db.execSQL("CREATE TABLE MovieCategories ( _id INTEGER PRIMARY KEY, "
					+ "name TEXT" + ");");
			
			db.execSQL("CREATE TABLE MovieCategoryTranslation ( "
					+ "categoryID INTEGER, " 
					+ "languageID INTEGER, "
					+ "name TEXT" +");");
			
			db.execSQL("CREATE TABLE MovieForms ( " 
					+ "movie_id INTEGER, "
					+ "form_id INTEGER);"); 
			
			// The loader splits date into year, month and day; start_hour, start_minute and
			// business_id are parsed as integers when read.
			db.execSQL("CREATE TABLE MovieScreenings ( "
					+ "id INTEGER PRIMARY KEY," 
					+ "movie_id INTEGER," 
					+ "business_id INTEGER," 
					+ "date TEXT," 
					+ "ticket_url TEXT," 
					+ "event_url TEXT," 
					+ "sort_date TEXT," 
					+ "pub_date TEXT," 
					+ "start_hour TEXT," 
					+ "start_minute TEXT," 
					+ "finish_hour TEXT," 
					+ "finish_minute TEXT," 
					+ "location TEXT," 
					+ "geofence FLOAT" + ");");
			
			// Links screenings to forms, as EventForms and MovieForms do for their own ids.
			db.execSQL("CREATE TABLE MovieScreeningForms ( "
					+ "movie_screening_id INTEGER, "
					+ "form_id INTEGER" + ");"); 
			
			// Base screen text. translateScreen falls back to title, summary and body here, and
			// loadScreenChildren reads title and summary directly.
			db.execSQL("CREATE TABLE Screens ( _id INTEGER PRIMARY KEY, "
					+ "body TEXT, " 
					+ "colorBkg TEXT, "
					+ "colorBody TEXT, "
					+ "colorMenuBkg TEXT, "
					+ "colorMenuSummary TEXT, "
					+ "colorMenuTitle TEXT, " 
					+ "colorTitle TEXT, "
					+ "gotPhoto TEXT, "
					+ "photoHeight INTEGER, " 
					+ "photoWidth INTEGER, "
					+ "summary TEXT, " 
					+ "title TEXT, " 
					+ "type TEXT, " 
					+ "url TEXT" + ");"); 
					
			// Per-language title, body and summary for a screen.
			db.execSQL("CREATE TABLE ScreenTranslation ( screenID INTEGER, "
					+ "languageID INTEGER, " 
					+ "title TEXT, " 
					+ "body TEXT, "
					+ "summary TEXT);");
			
			// displayOrder is written by setScreenChildren and used by loadScreenChildren to order
			// the children.
			db.execSQL("CREATE TABLE ScreenChildren ( " 
					+ "parentID INTEGER, "
					+ "childID INTEGER, " 
					+ "displayOrder INTEGER, " 
					+ "PRIMARY KEY(parentID, childID));");

			db.execSQL("CREATE TABLE Giveaway ( _id INTEGER PRIMARY KEY, "
					+ "categoryID TEXT, " 
					+ "cityID TEXT, " 
					+ "flightBegin TEXT, "
					+ "flightEnd TEXT, "
					+ "imageURL TEXT, " 
					+ "link TEXT, " 
					+ "localOffer TEXT, "
					+ "name TEXT, " 
					+ "offer TEXT, " 
					+ "productID TEXT, " 
					+ "synopsis TEXT, "
					+ "imageCaption TEXT" + ");");
			
			// Index on Giveaway.categoryID, which is stored as TEXT.
			db.execSQL("CREATE INDEX giveaway_type ON Giveaway("
					+ "categoryID);");
			
		    db.execSQL("CREATE TABLE MyGiveaways ( " +
			        "id INTEGER PRIMARY KEY, " +
			        "winner INTEGER);");
		
		    // Latitude, longitude and map_zoom are REAL numbers.
		    db.execSQL("CREATE TABLE Cities ( " +
		            "id INTEGER PRIMARY KEY, " +
		            "name TEXT, " +
		            "country_region TEXT, " +
		            "latitude REAL, " +
		            "longitude REAL," +
		            "map_zoom REAL);");
		    db.execSQL("CREATE TABLE BusinessCategory ( " +
		            "id INTEGER PRIMARY KEY, " +
		            "name TEXT, " +
		            "icon TEXT, " +
		            "displayOrder INTEGER);");
		    // Link tables with composite keys here and below, so each pair can appear once.
		    db.execSQL("CREATE TABLE BusinessCategoryCities ( " +
		            "category_id INTEGER, " +
		            "city_id INTEGER, " +
		            "PRIMARY KEY(category_id, city_id));");
		    db.execSQL("CREATE TABLE BusinessCategoryMap ( " +
		            "business_id INTEGER, " +
		            "category_id INTEGER, " +
		            "PRIMARY KEY(business_id, category_id));");
		    // loadBusinesses clears this table before parsing the city's feed.
		    db.execSQL("CREATE TABLE Businesses ( " +
		            "id INTEGER PRIMARY KEY, " +
		            "name TEXT, " +
		            "featured TEXT, " +
		            "summary TEXT, " +
		            "alpha TEXT, " +
		            "address1 TEXT, " +
		            "address2 TEXT, " +
		            "city TEXT, " +
		            "region TEXT, " +
		            "zip TEXT, " +
		            "phone TEXT, " +
		            "email TEXT, " +
		            "url TEXT, " +
		            "description TEXT, " +
		            "latitude REAL, " +
		            "longitude REAL, " +
		            "photo TEXT, " +
		            "city_id INTEGER, " +
		            "location_id INTEGER);");
		    
			// Ordered by display_order, with per-language title and body in
			// WelcomeScreenTranslation.
			db.execSQL("CREATE TABLE WelcomeScreens ( "
					+ "id INTEGER PRIMARY KEY, "
					+ "title TEXT, "
					+ "body TEXT, "
					+ "display_order INTEGER"
					+ ");");
			
			db.execSQL("CREATE TABLE WelcomeScreenTranslation ( "
					+ "welcomeID INTEGER, "
					+ "languageID INTEGER, "
					+ "title TEXT, "
					+ "body TEXT"
					+ ");");
	
			// Keyed by id; translateForm reads title and instructions here when FormTranslation
			// has no match.
			db.execSQL("CREATE TABLE Forms ( "
					+ "id INTEGER PRIMARY KEY, "
					+ "instructions TEXT, "
					+ "confirmation TEXT, "
					+ "social_media_text TEXT, "
					+ "link_to_text TEXT, "
					+ "login TEXT, "
					+ "title TEXT, "
					+ "type TEXT" + ");"); 
			
			db.execSQL("CREATE TABLE FormTranslation ( "
					+ "formID INTEGER, "
					+ "type TEXT, "
					+ "languageID INTEGER, "
					+ "title TEXT, "
					+ "instructions TEXT"
					+ ");");
			
			// Elements belong to a form through form_id and are ordered by display_order; their
			// names are translated in FormElementTranslation.
			db.execSQL("CREATE TABLE FormElements ( "
					+ "id INTEGER PRIMARY KEY, " 
					+ "form_id INTEGER, "
					+ "display_order INTEGER, " 
					+ "name TEXT, "
					+ "instructions TEXT, "
					+ "type TEXT" + ");");
			
			db.execSQL("CREATE TABLE FormElementTranslation ( "
					+ "elementID INTEGER, "
					+ "languageID INTEGER, "
					+ "name TEXT" 
					+ ");");
			
			// Options attach to an element through element_id.
			db.execSQL("CREATE TABLE FormElementOptions ( "
					+ "id INTEGER PRIMARY KEY, "
					+ "element_id INTEGER, " 
					+ "name TEXT" + ");"); 
			
			// redeemed is declared INT, which SQLite gives INTEGER affinity like the other INTEGER
			// columns.
			db.execSQL("CREATE TABLE Coupons ( "
					+ "id INTEGER PRIMARY KEY, " 
					+ "name TEXT, "
					+ "require_login INTEGER, " 
					+ "redemption_code TEXT, "
					+ "redeemed INT" + ");");
			
			// date, lastupdate and datesort are TEXT.
			db.execSQL("CREATE TABLE Publications ( "
					+ "id INTEGER PRIMARY KEY, "
					+ "live TEXT, " 
					+ "title TEXT, "
					+ "pages INTEGER, " 
					+ "filesize INTEGER, "
					+ "filesize_lores INTEGER, " 
					+ "date TEXT, "
					+ "lastupdate TEXT, "
					+ "datesort TEXT"
					+ ");");

			// Page images and thumbnails are stored as BLOB columns in the database itself.
			db.execSQL("CREATE TABLE Pages ( "
					+ "id INTEGER PRIMARY KEY, " 
					+ "pub_id INTEGER, "
					+ "display_order INTEGER, " 
					+ "title TEXT, "
					+ "category TEXT, " 
					+ "summary TEXT, "
					+ "landscape_image BLOB, " 
					+ "landscape_thumbnail BLOB, "
					+ "portrait_image BLOB, " 
					+ "portrait_thumbnail BLOB"
					+ ");");

			// Components belong to a page through page_id and keep their images as BLOBs alongside
			// position and size columns.
			db.execSQL("CREATE TABLE PageComponents ( "
					+ "id INTEGER PRIMARY KEY, " 
					+ "page_id INTEGER, "
					+ "type TEXT, "
					+ "orientation TEXT, " 
					+ "action_type TEXT, "
					+ "action_var TEXT, "
					+ "x INTEGER, " 
					+ "y INTEGER, " 
					+ "width INTEGER, "
					+ "height INTEGER, " 
					+ "scroll_height INTEGER, "
					+ "graphic_type TEXT, "
					+ "image BLOB, "
					+ "tap_image BLOB, "
					+ "pop_image BLOB, "
					+ "pop_image_type TEXT, "
					+ "pop_x INTEGER, "
					+ "pop_y INTEGER, "
					+ "pop_url TEXT" 
					+ ");");
		}

		/**
		 * Runs the given SQL through rawQuery and returns two cursors. Index 0 holds the result
		 * when it has rows, otherwise null. Index 1 is a one-column MatrixCursor holding "Success"
		 * or the exception message. The cursor at index 0 is left open for the caller to close.
		 */
		public  ArrayList<Cursor> getData(String Query){
		    //get writable database
		    SQLiteDatabase sqlDB = getWritableDatabase();
		    // The status cursor has one column, and callers read it under this name.
		    String[] columns = new String[] { "mesage" };
		    //an array list of cursor to save two cursors one has results from the query 
		    //other cursor stores error message if any errors are triggered
		    ArrayList<Cursor> alc = new ArrayList<Cursor>(2);
		    MatrixCursor Cursor2= new MatrixCursor(columns);
		    // Both slots are filled first because ArrayList.set throws on an index not yet
		    // present.
		    alc.add(null);
		    alc.add(null);
		    
		    
		    try{
		        // The SQL string is passed through unchanged with no bind arguments.
		        String maxQuery = Query ;
		        //execute the query results will be save in Cursor c
		        Cursor c = sqlDB.rawQuery(maxQuery, null);

		        //add value to cursor2
		        Cursor2.addRow(new Object[] { "Success" }); 
		        
		        // Status is set before the row check, so a query that matches nothing still
		        // reports Success with a null result slot.
		        alc.set(1,Cursor2);                
		        // With rows, the cursor is moved to its first row and handed over open, and the
		        // caller becomes its owner.
		        if (null != c && c.getCount() > 0) {

		            
		            alc.set(0,c);
		            c.moveToFirst();
		            
		             return alc ;
		        }
		        // An empty result is closed here, so slot 0 stays null.
		        c.close();
		        return alc;
		    } catch(SQLException sqlEx){
		        // A SQLException such as a syntax error is caught here first. Any other exception
		        // falls to the broader handler below, and both put the message into the status
		        // cursor.
		        Log.d("printing exception", sqlEx.getMessage());
		        //if any exceptions are triggered save the error message to cursor an return the arraylist
		        Cursor2.addRow(new Object[] { ""+sqlEx.getMessage() }); 
		        // Adding the message to an empty string on the row above turns a null message into
		        // the text "null" rather than a null cell.
		        alc.set(1,Cursor2);
		        return alc;
		    } catch(Exception ex){
		        
		        Log.d("printing exception", ex.getMessage());
		        
		        //if any exceptions are triggered save the error message to cursor an return the arraylist
		        Cursor2.addRow(new Object[] { ""+ex.getMessage() }); 
		        alc.set(1,Cursor2);
		        return alc;
		    }   
		}
		
	}

	/**
	 * Clear all records for a specific table.
	 * 
	 * @param table
	 *            The table to act upon.
	 */
	public void clearTable(String table) {
		// Removes every row but keeps the table and its indexes. The name is concatenated because
		// SQL can't bind identifiers, so callers pass fixed names. Called inside another
		// transaction, this nests and commits only when the outer one does.
		mDb.beginTransaction();
		try {
			mDb.execSQL("DELETE FROM " + table);
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}
	
	/**
	 * Reload all of the Businesses
	 * 
	 * @param currentCity
	 * @return
	 */
	public boolean loadBusinesses(int currentCity) {
		// Returns false when the parser reports failure or anything throws; the exception is
		// logged, not rethrown.
		boolean success = false;
		try {
    			Log.e(TAG, "LOADING :: Businesses");
    			// SQLite table names are case-insensitive, so this clears Businesses. The clear
    			// commits in its own transaction before parsing starts, so if parsing fails the
    			// table is left empty.
    			clearTable("businesses");  
    			BizParser parser = new BizParser();
    			// The parser writes rows through this instance. run() is called directly, so the
    			// work happens on the calling thread and getSuccess is read only after it returns.
    			parser.setDatabase(this);
    			// The feed address combines Common.XML_VERSION, Common.APPLICATION_ID and the city
    			// id, so each city has its own file.
    			parser.setUrl("http://www.content-host.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_businesses_" + currentCity + ".xml");
    			parser.run();
    			success = parser.getSuccess();
		} catch (Exception e) {
			Log.e(TAG, "Exception while loading businesses:", e);
		}
		return success;
	}
	
	/**
	 * Returns false when parsing fails or throws. Only ConferenceEvents and
	 * ConferenceEventTranslation are cleared; presenter links and categories keep their rows.
	 */
	public boolean loadConferenceEvents() {
		boolean success = false;
		try {
    			Log.e(TAG, "LOADING :: Conference Events");
    			// Both tables are emptied before parsing, so events no longer in the feed
    			// disappear; if parsing fails, both stay empty.
    			clearTable("ConferenceEvents");  // Refreshes the list
    			clearTable("ConferenceEventTranslation"); 
    			ConferenceEventParser parser = new ConferenceEventParser();
    			parser.setDatabase(this);
    			parser.setUrl("http://www.content-host.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_conference_events.xml");
    			parser.run();
    			success = parser.getSuccess();
		} catch (Exception e) {
			Log.e(TAG, "Exception while loading conference events:", e);
		}
		return success;
	}
	
	// **** Translation Stuff
	public void setLanguageTranslations(Long languageid, List<Map<String,String>> translations) {
		mDb.beginTransaction();
		try {
			// languageid is bound, not concatenated, so the Long goes in as a number; a null
			// languageid binds NULL, which equals nothing and deletes no rows.
			mDb.execSQL("DELETE FROM LanguageTranslation WHERE languageID=?", new Object[] {languageid});
			for (Map<String, String> translation : translations) {
				ContentValues values = new ContentValues();
				values.put("languageID", languageid);
				values.put("english", translation.get("english"));
				values.put("other", translation.get("other"));
				// insert returns the new rowid or -1 and the loop continues either way.
				mDb.insert("LanguageTranslation", null, values);
			}
			mDb.setTransactionSuccessful();
		} finally {
			// If setTransactionSuccessful was never reached because something threw,
			// endTransaction rolls back the delete and any inserts together.
			mDb.endTransaction();
		}
	}

	/**
	 * The language is taken from Locale.getDefault().getDisplayLanguage(), the device language's
	 * name as shown in the current locale, not from the userlanguage preference. Matching is exact
	 * and case-sensitive, unlike the overload below. When the Language row or the English string
	 * is missing, the input comes back unchanged.
	 */
	public String translateString(Context context, String originalString) { 	
    	    pref = PreferenceManager.getDefaultSharedPreferences(context);
    	    String language = Locale.getDefault().getDisplayLanguage();
    	
        String languageID = "";
        Cursor c = mDb.query("Language", new String[] {"_id"}, "language=?", new String[] {language}, null, null, null);
        try {
        	    if (c.moveToFirst()) {
        	    	languageID = c.getString(0);
                // String.valueOf passes a null input as the text "null". languageID is the
                // Language _id read as a string and spliced into the selection as a number.
                Cursor c2 = mDb.query("LanguageTranslation", new String[] {"other"}, "english=? AND languageID=" + languageID, new String[] {String.valueOf(originalString)}, null, null, null);
                try {
                	    if (c2.moveToFirst()) {
                     originalString = c2.getString(0);
        	    		} 
                } finally {c2.close();}
            } 
        } finally {c.close();}
    	// Holds the translated text when both lookups hit; otherwise it is the argument as given.
    	return originalString;
	}

	/**
	 * Same lookup without a Context. The language comparison applies lower() to both sides, so a
	 * device language "français" matches a Language row "Français" here but not in the overload
	 * above.
	 */
	public String translateString(String originalString) {
		String language = Locale.getDefault().getDisplayLanguage();

		String languageID = "";
		Cursor c = mDb.query("Language",
				new String[] { "_id" },
				"lower(language)=lower(?)", new String[] { language }, null,
				null, null);
		try {
			if (c.moveToFirst()) {
				languageID = c.getString(0);
				Cursor c2 = mDb.query("LanguageTranslation",
						new String[] { "other" },
						"english=?" + " AND "
								+ "languageID=" + languageID, new String[] { String.valueOf(originalString) },
						null, null, null);
				try {
					if (c2.moveToFirst()) {
						// When the same English string has more than one translation for the
						// language, the first row returned wins.
						originalString = c2.getString(0);
					}
				} finally {
					c2.close();
				}
			}
		} finally {
			c.close();
		}
		return originalString;
	}

	
	/**
	 * Expects at least four space-separated parts: weekday, month, day and year. Weekday and month
	 * go through translateString; day and year are copied. For "Mon Jan 05 2015 10:00:00" the
	 * result is the translated Mon, a space, the translated Jan, then " 05 2015", and the time is
	 * dropped. Fewer than four parts throws ArrayIndexOutOfBoundsException, and a doubled space
	 * yields an empty part that shifts the rest.
	 */
	public String translatePubDate(Context context, String input) {
		String dow = "";
		String month = "";
		String date = "";
		String year = "";
		String[] dateArray = input.split(" ");
		dow = dateArray[0];
		month = dateArray[1];
		date = dateArray[2];
		year = dateArray[3];
		dow = translateString(context, dow);
		month = translateString(context, month);
		return dow + " " + month + " " + date + " " + year;
	}
	
	/**
	 * Unlike the per-id setters, this empties the whole ApplicationTranslation table before
	 * inserting. languageID comes from the map as a string, and the column's INTEGER affinity
	 * stores numeric text as an integer.
	 */
	public void setApplicationTranslation(List<Map<String,String>> translations) {
		mDb.beginTransaction();
		try {
			mDb.execSQL("DELETE FROM ApplicationTranslation");
			for (Map<String, String> translation : translations) {
				ContentValues values = new ContentValues();
				values.put("languageID", translation.get("application_language_id"));
				values.put("aboutPublisher", translation.get("translation_about_publisher"));
				mDb.insert("ApplicationTranslation", null, values);
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	/**
	 * Returns a map with the single key aboutPublisher, or an empty map when neither table has a
	 * row. The language comes from the userlanguage preference and must equal a Language name
	 * exactly.
	 */
	public Map<String,String> translateApplication(Context context) {
		Map<String,String> resultList = new HashMap<String,String>();
		Boolean success = false;
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		String language = pref.getString("userlanguage", "");
		String languageID = "";
		Cursor c = mDb.query("Language", new String[] {"_id"}, "language=?", new String[] {language}, null, null, null);
		try {
			if (c.moveToFirst()) {
				languageID = c.getString(0);
				Log.e("DB", "Language ID is " + languageID);
				// Only the first matching translation row is read.
				Cursor c2 = mDb.query("ApplicationTranslation", new String[] {"aboutPublisher"}, "languageID=" + languageID, null, null, null, null);
				try {
					if (c2.moveToFirst()) {
						resultList.put("aboutPublisher", c2.getString(0));
						success = true;
					} 
				} finally {c2.close();}
			}
		} finally {c.close();}

		// success is true only when a translation row was found, even one whose text is NULL, and
		// then the base table isn't consulted.
		if (!success) {
			Log.e("DB", "Getting standard version");
			// There is no selection, so the first row the query returns is used.
			Cursor c2 = mDb.query("Application", new String[] {"aboutPublisher"}, null, null, null, null, null);
			try {
				if (c2.moveToFirst()) {
					resultList.put("aboutPublisher", c2.getString(0));
				}
			} finally {c2.close();}
		}
		return resultList;
	}

	/**
	 * Replaces one tab's translations. The map keys language_id, translation_name and
	 * translation_description feed languageID, name and summary.
	 */
	public void setTabBarTranslations(Long tabbarid, List<Map<String,String>> translations) {
		mDb.beginTransaction();
		try {
			// Only this tab's rows are removed; other tabs' translations are kept.
			mDb.execSQL("DELETE FROM TabBarTabTranslation WHERE tabID=?", new Object[] {tabbarid});
			for (Map<String, String> translation : translations) {
				ContentValues values = new ContentValues();
				values.put("tabID", tabbarid);
				values.put("languageID", translation.get("language_id"));
				values.put("name", translation.get("translation_name"));
				values.put("summary", translation.get("translation_description"));
				mDb.insert("TabBarTabTranslation", null, values);
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	/**
	 * Follows the pattern of the translate methods below. The preference name is looked up in
	 * Language to get an _id, then the translation row for this tab and language is read. If
	 * either lookup misses, the same keys are filled from TabBarTab by _id. The map holds name and
	 * summary, or is empty when the tab has no row anywhere.
	 */
	public Map<String,String> translateTabBar(Context context, int tabBarID) {
		Map<String,String> resultList = new HashMap<String,String>();
		Boolean success = false;
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		String language = pref.getString("userlanguage", "");
		String languageID = "";
        Cursor c = mDb.query("Language", new String[] {"_id"}, "language=?", new String[] {language}, null, null, null);
        try {
        	    if (c.moveToFirst()) {
        	    	languageID = c.getString(0);
                // tabBarID and languageID are concatenated into the selection; languageID is the
                // _id text just read.
                Cursor c2 = mDb.query("TabBarTabTranslation", new String[] {"name", "summary"}, "tabID=" + tabBarID + " AND languageID=" + languageID, null, null, null, null);
                try {
                	    if (c2.moveToFirst()) {
                    	    	resultList.put("name", c2.getString(0));
                    	    	resultList.put("summary", c2.getString(1));
                     success = true;
        	    } 
                } finally {c2.close();}
            } 
        } finally {c.close();}
        
        // The fallback runs when no Language row matched as well as when no translation existed.
        if (!success) {
            	Cursor c2 = mDb.query("TabBarTab", new String[] {"name", "summary"}, "_id=" + tabBarID, null, null, null, null);
        	try {
    	    		if (c2.moveToFirst()) {
            	    	resultList.put("name", c2.getString(0));
            	    	resultList.put("summary", c2.getString(1));
        		}
        	} finally {c2.close();}                        
        }
        
    		return resultList;
	}

	/**
	 * A sub-tab is identified by tabBarID and displayOrder, both passed as strings. The bound
	 * values still match INTEGER columns because SQLite applies the column's numeric affinity to
	 * text operands. TabID in the delete and tabID in the insert name the same column, since
	 * column names are case-insensitive.
	 */
	public void setTabBarSubTranslations(String tabBarID, String displayOrder, List<Map<String,String>> translations) {
		mDb.beginTransaction();
		try {
			mDb.execSQL("DELETE FROM TabBarSubTabTranslation WHERE TabID=? AND displayOrder=?", new Object[] {tabBarID,displayOrder});
			for (Map<String, String> translation : translations) {
				ContentValues values = new ContentValues();
				values.put("tabID", tabBarID);
				values.put("displayOrder", displayOrder);
				values.put("languageID", translation.get("sublanguage_id"));
				values.put("name", translation.get("subtranslation_name"));
				mDb.insert("TabBarSubTabTranslation", null, values);
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	/**
	 * Returns only name: from the translation for this tab, position and language, or else from
	 * TabBarSubTab at the same tab and position.
	 */
	public Map<String,String> translateTabBarSub(Context context, int tabID, int displayOrder) {
		Map<String,String> resultList = new HashMap<String,String>();
		Boolean success = false;
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		String language = pref.getString("userlanguage", "");
		String languageID = "";
        Cursor c = mDb.query("Language", new String[] {"_id"}, "language=?", new String[] {language}, null, null, null);
        try {
        	    if (c.moveToFirst()) {
        	    	languageID = c.getString(0);
                Cursor c2 = mDb.query("TabBarSubTabTranslation", new String[] {"name"}, "TabID=" + tabID + " AND displayOrder=" + displayOrder + " AND languageID=" + languageID, null, null, null, null);
                try {
                	    if (c2.moveToFirst()) {
                    	    	resultList.put("name", c2.getString(0));
                     success = true;
        	    } 
                } finally {c2.close();}
            } 
        } finally {c.close();}
        
        if (!success) {
            	Cursor c2 = mDb.query("TabBarSubTab", new String[] {"name"}, "tabID=" + tabID + " AND displayOrder=" + displayOrder, null, null, null, null);
        	try {
    	    		if (c2.moveToFirst()) {
    	    	    	resultList.put("name", c2.getString(0));
        		}
        	} finally {c2.close();}                        
        }
        
    		return resultList;
	}
	
	/**
	 * The keys translation_blogger_name and translation_blogger_bio supply name and bio for each
	 * language_id.
	 */
	public void setBloggerTranslations(Long bloggerid, List<Map<String,String>> translations) {
		mDb.beginTransaction();
		try {
			mDb.execSQL("DELETE FROM BloggerTranslation WHERE bloggerID=?", new Object[] {bloggerid});
			for (Map<String, String> translation : translations) {
				ContentValues values = new ContentValues();
				values.put("bloggerID", bloggerid);
				values.put("languageID", translation.get("language_id"));
				
				values.put("name", translation.get("translation_blogger_name"));
				values.put("bio", translation.get("translation_blogger_bio"));
				mDb.insert("BloggerTranslation", null, values);
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	/**
	 * Returns name and bio; the fallback reads Blogger by _id.
	 */
	public Map<String,String> translateBlogger(Context context, int bloggerID) {
		Map<String,String> resultList = new HashMap<String,String>();
		Boolean success = false;
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		String language = pref.getString("userlanguage", "");
		String languageID = "";
        Cursor c = mDb.query("Language", new String[] {"_id"}, "language=?", new String[] {language}, null, null, null);
        try {
        	    if (c.moveToFirst()) {
        	    	languageID = c.getString(0);
                Cursor c2 = mDb.query("BloggerTranslation", new String[] {"name", "bio"}, "bloggerID=" + bloggerID + " AND languageID=" + languageID, null, null, null, null);
                try {
                	    if (c2.moveToFirst()) {
            	    	    	resultList.put("name", c2.getString(0));
            	    	    	resultList.put("bio", c2.getString(1));
                     success = true;
        	    } 
                } finally {c2.close();}
            } 
        } finally {c.close();}

        if (!success) {
	    		Cursor c2 = mDb.query("Blogger", new String[] {"name", "bio"}, "_id=" + bloggerID, null, null, null, null);
        	    try {
    	    		if (c2.moveToFirst()) {
            	    	    	resultList.put("name", c2.getString(0));
            	    	    	resultList.put("bio", c2.getString(1));
    	    		}    
        	    } finally {c2.close();}                        
        }
	    
        return resultList;
	}

	/**
	 * Six text fields per language come from translation_* keys, with translation_description
	 * becoming summary.
	 */
	public void setBlogTranslations(Long blogid, List<Map<String,String>> translations) {
		mDb.beginTransaction();
		try {
			mDb.execSQL("DELETE FROM BlogTranslation WHERE blogID=?", new Object[] {blogid});
			for (Map<String, String> translation : translations) {
				ContentValues values = new ContentValues();
				values.put("blogID", blogid);
				values.put("languageID", translation.get("language_id"));
				
				values.put("title", translation.get("translation_title"));
				values.put("summary", translation.get("translation_description"));
				values.put("body", translation.get("translation_body"));
				values.put("imageCaption", translation.get("translation_image_caption"));
				values.put("imageSource", translation.get("translation_image_source"));
				values.put("sourceURL", translation.get("translation_source_url"));
				mDb.insert("BlogTranslation", null, values);
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	/**
	 * Returns title, summary, body, imageCaption, imageSource and sourceURL from BlogTranslation
	 * or, failing that, from Blog; both paths use the same keys.
	 */
	public Map<String,String> translateBlog(Context context, int blogID) {
		Map<String,String> resultList = new HashMap<String,String>();
		Boolean success = false;
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		String language = pref.getString("userlanguage", "");
		String languageID = "";
        Cursor c = mDb.query("Language", new String[] {"_id"}, "language=?", new String[] {language}, null, null, null);
        try {
        	    if (c.moveToFirst()) {
        	    	languageID = c.getString(0);
                Cursor c2 = mDb.query("BlogTranslation", new String[] {"title", "summary", "body", "imageCaption", "imageSource", "sourceURL"}, "blogID=" + blogID + " AND languageID=" + languageID, null, null, null, null);
                try {
                	    if (c2.moveToFirst()) {
            	    	    	resultList.put("title", c2.getString(0));
            	    	    	resultList.put("summary", c2.getString(1));
            	    	    	resultList.put("body", c2.getString(2));
            	    	    	resultList.put("imageCaption", c2.getString(3));
            	    	    	resultList.put("imageSource", c2.getString(4));
            	    	    	resultList.put("sourceURL", c2.getString(5));
                     success = true;
        	    			} 
                } finally {c2.close();}
            } 
        } finally {c.close();}
        
        if (!success) {
            	Cursor c2 = mDb.query("Blog", new String[] {"title", "summary", "body", "imageCaption", "imageSource", "sourceURL"}, "_id=" + blogID, null, null, null, null);
        	    try {
    	    	    	if (c2.moveToFirst()) {
        	    	    	resultList.put("title", c2.getString(0));
        	    	    	resultList.put("summary", c2.getString(1));
        	    	    	resultList.put("body", c2.getString(2));
        	    	    	resultList.put("imageCaption", c2.getString(3));
        	    	    	resultList.put("imageSource", c2.getString(4));
        	    	    	resultList.put("sourceURL", c2.getString(5));
			}
    	    } finally {c2.close();}                        
        }
    		return resultList;
	}

	/**
	 * Comments linked to the blog are deleted before the links, because the first delete finds
	 * them through BlogCommentList. Each map then becomes one BlogComments row with an empty
	 * title, and the new _id from insert is linked to the blog.
	 */
	public void setBlogComments(Long blogid, List<Map<String,String>> comments) {
		mDb.beginTransaction();
		try {
			mDb.execSQL(
			    "DELETE FROM BlogComments"
			    + " WHERE _id IN (SELECT commentId"
			    + " FROM BlogCommentList"
			    + " WHERE blogID=?)",
				new Object[] {blogid});
			
			// Links are removed only after the comments they point to are gone.
			mDb.delete("BlogCommentList", "blogID=?", new String[] {String.valueOf(blogid)});
			
			for (Map<String, String> comment : comments) {
				ContentValues values = new ContentValues();
				values.put("title", "");
				values.put("date", comment.get("comment_date"));
				values.put("author", comment.get("comment_author"));
				values.put("userid", comment.get("comment_userid"));
				values.put("body", comment.get("comment_body"));
				// insert returns the new rowid, which becomes the commentID of the link row
				// written next.
				long commentid = mDb.insert("BlogComments", null, values);
				
				ContentValues values1 = new ContentValues();
				values1.put("blogID", blogid);
				values1.put("commentID", commentid);
				mDb.insert("BlogCommentList", null, values1);
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}
	
	/**
	 * Load Blog Comments for Blog ID
	 * 
	 * @param context
	 * @param blogid
	 * @return
	 */
	public static String loadBlogComments(Context context, String blogid) {
		// Loads the raw commenttemplate once and appends one filled copy per comment of the blog.
		// There is no ORDER BY, so rows come in whatever order SQLite returns them. An IOException
		// reading the template is logged and yields an empty string.
		try {
			String htmltemplate = StringUtil.loadRawResourceString(context.getResources(), R.raw.commenttemplate);
			StringBuilder buf = new StringBuilder();
			// The method is static, so it reaches the shared connection through getSingleton
			// rather than through an instance.
			Cursor cursor = getSingleton(context).mDb.rawQuery("SELECT _id, title, date, "
		                         + "author, userid, body"
		                         + " FROM BlogComments WHERE _id"
		                         + " IN (SELECT commentID FROM BlogCommentList WHERE blogID=?)",
		                         new String[] { blogid });
	  
			try {
				while (cursor.moveToNext()) {
					String date = Utils.cleanupTextField(cursor.getString(2));
					String author = Utils.cleanupTextField(cursor.getString(3));
					String userid = Utils.cleanupTextField(cursor.getString(4));
					String body = Utils.cleanupTextField(cursor.getString(5));
					// Each row fills __AUTHOR__, __DATE__, __BODY__ and __USER_ID__ from its
					// cleaned-up columns.
					String html = StringUtil.replaceAll(htmltemplate, "__AUTHOR__", author);
					html = StringUtil.replaceAll(html, "__DATE__", date);
					html = StringUtil.replaceAll(html, "__BODY__", body);
					html = StringUtil.replaceAll(html, "__USER_ID__", userid);
					buf.append(html);
				}
			} finally {cursor.close();}
			
			// Is an empty string when no comments are linked to the blog.
			return buf.toString();
			
		} catch (IOException e) {
			Log.e(Database.class.getName(), "", e);
		}
		return "";
	}
	
	
	/**
	 * Same replace-per-owner pattern as setBlogTranslations, writing StoryTranslation rows for one
	 * storyid.
	 */
	public void setStoryTranslations(Long storyid, List<Map<String,String>> translations) {
		mDb.beginTransaction();
		try {
			mDb.execSQL("DELETE FROM StoryTranslation WHERE storyID=?", new Object[] {storyid});
			for (Map<String, String> translation : translations) {
				ContentValues values = new ContentValues();
				values.put("storyID", storyid);
				values.put("languageID", translation.get("language_id"));
				
				values.put("title", translation.get("translation_title"));
				values.put("summary", translation.get("translation_description"));
				values.put("body", translation.get("translation_body"));
				values.put("imageCaption", translation.get("translation_image_caption"));
				values.put("imageSource", translation.get("translation_image_source"));
				values.put("sourceURL", translation.get("translation_source_url"));
				mDb.insert("StoryTranslation", null, values);
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	/**
	 * Returns the six story text keys, from StoryTranslation for the user's language or from
	 * Stories by _id.
	 */
	public Map<String,String> translateStory(Context context, int storyID) {
		Map<String,String> resultList = new HashMap<String,String>();
		Boolean success = false;
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		String language = pref.getString("userlanguage", "");
		String languageID = "";
        Cursor c = mDb.query("Language", new String[] {"_id"}, "language=?", new String[] {language}, null, null, null);
        try {
        	    if (c.moveToFirst()) {
        	    	languageID = c.getString(0);
                Cursor c2 = mDb.query("StoryTranslation", new String[] {"title", "summary", "body", "imageCaption", "imageSource", "sourceURL"}, "storyID=" + storyID + " AND languageID=" + languageID, null, null, null, null);
                try {
                	    if (c2.moveToFirst()) {
                    	    	resultList.put("title", c2.getString(0));
                    	    	resultList.put("summary", c2.getString(1));
                    	    	resultList.put("body", c2.getString(2));
                    	    	resultList.put("imageCaption", c2.getString(3));
                    	    	resultList.put("imageSource", c2.getString(4));
                    	    	resultList.put("sourceURL", c2.getString(5));
                     success = true;
        	    			} 
                } finally {c2.close();}
            } 
        } finally {c.close();}
        
        if (!success) {
            	Cursor c2 = mDb.query("Stories", new String[] {"title", "summary", "body", "imageCaption", "imageSource", "sourceURL"}, "_id=" + storyID, null, null, null, null);
        	    try {
    	    	    	if (c2.moveToFirst()) {
        	    	    	resultList.put("title", c2.getString(0));
        	    	    	resultList.put("summary", c2.getString(1));
        	    	    	resultList.put("body", c2.getString(2));
        	    	    	resultList.put("imageCaption", c2.getString(3));
        	    	    	resultList.put("imageSource", c2.getString(4));
        	    	    	resultList.put("sourceURL", c2.getString(5));
			}
    	    } finally {c2.close();}                        
        }
    		return resultList;
	}

	// Replaces the channel list of a story.
	public void setStoryChannels(Long storyID, List<String> channels) {
		// channelID values arrive as strings and are stored through the column's INTEGER affinity.
		// An empty list leaves the story with no channels.
		mDb.beginTransaction();
		try {
			mDb.delete("ChannelList", "storyID=?", new String[] {String.valueOf(storyID)});

			for (String channelID : channels) {
				ContentValues values = new ContentValues();
				values.put("storyID", storyID);
				values.put("channelID", channelID);
				mDb.insert("ChannelList", null, values);
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	// Replaces the comments of a story.
	public void setStoryComments(Long storyid, List<Map<String,String>> comments) {
		// Same order as setBlogComments: Comments rows found through CommentList are deleted
		// before the links, then each comment and its link are inserted.
		mDb.beginTransaction();
		try {
			mDb.execSQL(
			    "DELETE FROM Comments"
			    + " WHERE _id IN (SELECT commentId"
			    + " FROM CommentList"
			    + " WHERE storyId=?)",
				new Object[] {storyid});
			
			// Runs after the delete above, because that delete finds the comments through these
			// links.
			mDb.delete("CommentList", "storyId=?", new String[] {String.valueOf(storyid)});
			
			for (Map<String, String> comment : comments) {
				ContentValues values = new ContentValues();
				values.put("title", "");
				values.put("date", comment.get("comment_date"));
				values.put("author", comment.get("comment_author"));
				values.put("userid", comment.get("comment_userid"));
				values.put("body", comment.get("comment_body"));
				long commentid = mDb.insert("Comments", null, values);
				
				ContentValues values1 = new ContentValues();
				values1.put("storyId", storyid);
				values1.put("commentId", commentid);
				mDb.insert("CommentList", null, values1);
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}
	
	/**
	 * Load comments for Story ID
	 * 
	 * @param context
	 * @param storyid
	 * @return
	 */
	public static String loadComments(Context context, String storyid) {
		// Story counterpart of loadBlogComments. It reads Comments through CommentList for the
		// given storyid and uses the same template and placeholders.
		try {
			String htmltemplate = StringUtil.loadRawResourceString(context.getResources(), R.raw.commenttemplate);
			StringBuilder buf = new StringBuilder();
			Cursor cursor = getSingleton(context).mDb.rawQuery("SELECT _id, title, date, "
		                         + "author, userid, body"
		                         + " FROM Comments WHERE _id"
		                         + " IN (SELECT commentId FROM CommentList WHERE storyId=?)",
		                         new String[] { storyid });
	  
			try {
				while (cursor.moveToNext()) {
					String date = Utils.cleanupTextField(cursor.getString(2));
					String author = Utils.cleanupTextField(cursor.getString(3));
					String userid = Utils.cleanupTextField(cursor.getString(4));
					String body = Utils.cleanupTextField(cursor.getString(5));
					String html = StringUtil.replaceAll(htmltemplate, "__AUTHOR__", author);
					html = StringUtil.replaceAll(html, "__DATE__", date);
					html = StringUtil.replaceAll(html, "__BODY__", body);
					html = StringUtil.replaceAll(html, "__USER_ID__", userid);
					buf.append(html);
				}
			} finally {cursor.close();}
			
			return buf.toString();
			
		} catch (IOException e) {
			Log.e(Database.class.getName(), "", e);
		}
		return "";
	}
	

	/**
	 * The keys translation_title, translation_description and translation_source_url fill title,
	 * summary and sourceURL.
	 */
	public void setPhotoalbumTranslations(Long albumid, List<Map<String,String>> translations) {
		mDb.beginTransaction();
		try {
			mDb.execSQL("DELETE FROM PhotoAlbumTranslation WHERE photoalbumID=?", new Object[] {albumid});
			for (Map<String, String> translation : translations) {
				ContentValues values = new ContentValues();
				values.put("photoalbumID", albumid);
				values.put("languageID", translation.get("language_id"));
				
				values.put("title", translation.get("translation_title"));
				values.put("summary", translation.get("translation_description"));
				values.put("sourceURL", translation.get("translation_source_url"));
				mDb.insert("PhotoAlbumTranslation", null, values);
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	/**
	 * Returns title, summary and sourceURL. The fallback reads PhotoAlbums.description and stores
	 * it under summary, so callers see one set of keys.
	 */
	public Map<String,String> translatePhotoalbum(Context context, int photoalbumID) {
		Map<String,String> resultList = new HashMap<String,String>();
		Boolean success = false;
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		String language = pref.getString("userlanguage", "");
		String languageID = "";
        Cursor c = mDb.query("Language", new String[] {"_id"}, "language=?", new String[] {language}, null, null, null);
        try {
        	    if (c.moveToFirst()) {
        	    	languageID = c.getString(0);
                Cursor c2 = mDb.query("PhotoAlbumTranslation", new String[] {"title", "summary", "sourceURL"}, "photoalbumID=" + photoalbumID + " AND languageID=" + languageID, null, null, null, null);
                try {
                	    if (c2.moveToFirst()) {
                    	    	resultList.put("title", c2.getString(0));
                    	    	resultList.put("summary", c2.getString(1));
                    	    	resultList.put("sourceURL", c2.getString(2));
                     success = true;
        	    			} 
                } finally {c2.close();}
            } 
        } finally {c.close();}
        
        if (!success) {
            	Cursor c2 = mDb.query("PhotoAlbums", new String[] {"title", "description", "sourceURL"}, "_id=" + photoalbumID, null, null, null, null);
        	    try {
    	    	    	if (c2.moveToFirst()) {
        	    	    	resultList.put("title", c2.getString(0));
        	    	    	resultList.put("summary", c2.getString(1));
        	    	    	resultList.put("sourceURL", c2.getString(2));
			}
    	    } finally {c2.close();}                        
        }
    		return resultList;
	}		

	
	/**
	 * translation_summary fills summary and translation_description fills body.
	 */
	public void setListingTranslations(Long listingid, List<Map<String,String>> translations) {
		mDb.beginTransaction();
		try {
			mDb.execSQL("DELETE FROM ListingTranslation WHERE listingID=?", new Object[] {listingid});
			for (Map<String, String> translation : translations) {
				ContentValues values = new ContentValues();
				values.put("listingID", listingid);
				values.put("languageID", translation.get("language_id"));
				
				values.put("summary", translation.get("translation_summary"));
				values.put("body", translation.get("translation_description"));
				mDb.insert("ListingTranslation", null, values);
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}
	
	/**
	 * Returns summary and body from ListingTranslation, or from Listings by _id.
	 */
	public Map<String,String> translateListing(Context context, int listingID) {
		Map<String,String> resultList = new HashMap<String,String>();
		Boolean success = false;
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		String language = pref.getString("userlanguage", "");
		String languageID = "";
        Cursor c = mDb.query("Language", new String[] {"_id"}, "language=?", new String[] {language}, null, null, null);
        try {
        	    if (c.moveToFirst()) {
        	    	languageID = c.getString(0);
                Cursor c2 = mDb.query("ListingTranslation", new String[] {"summary", "body"}, "listingID=" + listingID + " AND languageID=" + languageID, null, null, null, null);
                try {
                	    if (c2.moveToFirst()) {
                    	    	resultList.put("summary", c2.getString(0));
                    	    	resultList.put("body", c2.getString(1));
                     success = true;
        	    			} 
                } finally {c2.close();}
            } 
        } finally {c.close();}

        if (!success) {
	    		Cursor c2 = mDb.query("Listings", new String[] {"summary", "body"}, "_id=" + listingID, null, null, null, null);
        	    try {
    	    		if (c2.moveToFirst()) {
        	    	    	resultList.put("summary", c2.getString(0));
        	    	    	resultList.put("body", c2.getString(1));
    	    		}    
        	    } finally {c2.close();}                        
        }
	    
        return resultList;
	}
	
	/**
	 * translation_category_name is the only text field copied.
	 */
	public void setSponsorCategoryTranslations(Long categoryid, List<Map<String,String>> translations) {
		mDb.beginTransaction();
		try {
			mDb.execSQL("DELETE FROM SponsorCategoryTranslation WHERE categoryID=?", new Object[] {categoryid});
			for (Map<String, String> translation : translations) {
				ContentValues values = new ContentValues();
				values.put("categoryID", categoryid);
				values.put("languageID", translation.get("language_id"));
				
				values.put("name", translation.get("translation_category_name"));
				mDb.insert("SponsorCategoryTranslation", null, values);
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}	

	/**
	 * Returns name only, from the translation or from SponsorCategories by _id.
	 */
	public Map<String,String> translateSponsorCategory(Context context, int categoryID) {
		Map<String,String> resultList = new HashMap<String,String>();
		Boolean success = false;
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		String language = pref.getString("userlanguage", "");
		String languageID = "";
        Cursor c = mDb.query("Language", new String[] {"_id"}, "language=?", new String[] {language}, null, null, null);
        try {
        	    if (c.moveToFirst()) {
        	    	languageID = c.getString(0);
                Cursor c2 = mDb.query("SponsorCategoryTranslation", new String[] {"name"}, "categoryID=" + categoryID + " AND languageID=" + languageID, null, null, null, null);
                try {
                	    if (c2.moveToFirst()) {
                    	    	resultList.put("name", c2.getString(0));
                     success = true;
        	    			} 
                } finally {c2.close();}
            } 
        } finally {c.close();}

        if (!success) {
	    		Cursor c2 = mDb.query("SponsorCategories", new String[] {"name"}, "_id=" + categoryID, null, null, null, null);
        	    try {
    	    		if (c2.moveToFirst()) {
    	    			resultList.put("name", c2.getString(0));
    	    		}    
        	    } finally {c2.close();}                        
        }
	    
        return resultList;
	}	
	
	/**
	 * translation_name and translation_summary fill name and summary.
	 */
	public void setSponsorTranslations(Long sponsorid, List<Map<String,String>> translations) {
		mDb.beginTransaction();
		try {
			mDb.execSQL("DELETE FROM SponsorTranslation WHERE sponsorID=?", new Object[] {sponsorid});
			for (Map<String, String> translation : translations) {
				ContentValues values = new ContentValues();
				values.put("sponsorID", sponsorid);
				values.put("languageID", translation.get("language_id"));
				
				values.put("name", translation.get("translation_name"));
				values.put("summary", translation.get("translation_summary"));
				mDb.insert("SponsorTranslation", null, values);
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	/**
	 * The column order is summary then name here, so getString(0) is the summary in both branches.
	 */
	public Map<String,String> translateSponsor(Context context, int sponsorID) {
		Map<String,String> resultList = new HashMap<String,String>();
		Boolean success = false;
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		String language = pref.getString("userlanguage", "");
		String languageID = "";
        Cursor c = mDb.query("Language", new String[] {"_id"}, "language=?", new String[] {language}, null, null, null);
        try {
        	    if (c.moveToFirst()) {
        	    	languageID = c.getString(0);
                Cursor c2 = mDb.query("SponsorTranslation", new String[] {"summary", "name"}, "sponsorID=" + sponsorID + " AND languageID=" + languageID, null, null, null, null);
                try {
                	    if (c2.moveToFirst()) {
                    	    	resultList.put("summary", c2.getString(0));
                    	    	resultList.put("name", c2.getString(1));
                     success = true;
        	    			} 
                } finally {c2.close();}
            } 
        } finally {c.close();}
        
        if (!success) {
	    		Cursor c2 = mDb.query("Sponsors", new String[] {"summary", "name"}, "_id=" + sponsorID, null, null, null, null);
        	    try {
    	    		if (c2.moveToFirst()) {
    	    	    	    	resultList.put("summary", c2.getString(0));
    	    	    	    	resultList.put("name", c2.getString(1));
			}    
        	    } finally {c2.close();}                        
        }
	    
        return resultList;
	}	
	
	/**
	 * Only the body text is translated, taken from translation_description.
	 */
	public void setHotelTranslations(Long hotelid, List<Map<String,String>> translations) {
		mDb.beginTransaction();
		try {
			mDb.execSQL("DELETE FROM HotelTranslation WHERE hotelID=?", new Object[] {hotelid});
			for (Map<String, String> translation : translations) {
				ContentValues values = new ContentValues();
				values.put("hotelID", hotelid);
				values.put("languageID", translation.get("language_id"));
				
				values.put("body", translation.get("translation_description"));
				mDb.insert("HotelTranslation", null, values);
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	/**
	 * The fallback looks up hotel_id, not _id, and returns Hotels.description under the key body.
	 */
	public Map<String,String> translateHotel(Context context, int hotelID) {
		Map<String,String> resultList = new HashMap<String,String>();
		Boolean success = false;
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		String language = pref.getString("userlanguage", "");
		String languageID = "";
        Cursor c = mDb.query("Language", new String[] {"_id"}, "language=?", new String[] {language}, null, null, null);
        try {
        	    if (c.moveToFirst()) {
        	    	languageID = c.getString(0);
                Cursor c2 = mDb.query("HotelTranslation", new String[] {"body"}, "hotelID=" + hotelID + " AND languageID=" + languageID, null, null, null, null);
                try {
                	    if (c2.moveToFirst()) {
                    	    	resultList.put("body", c2.getString(0));
                     success = true;
        	    			} 
                } finally {c2.close();}
            } 
        } finally {c.close();}

        if (!success) {
	    		Cursor c2 = mDb.query("Hotels", new String[] {"description"}, "hotel_id=" + hotelID, null, null, null, null);
        	    try {
    	    		if (c2.moveToFirst()) {
    	    			resultList.put("body", c2.getString(0));
    	    		}    
        	    } finally {c2.close();}                        
        }
	    
        return resultList;
	}	

	// Clears all event translations.
	public void deleteAllEvents() {
		// Events rows and their category links are left in place.
		mDb.beginTransaction();
		try {
			mDb.execSQL("DELETE FROM EventTranslation");
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	/**
	 * Only Movies is emptied; MovieTranslation, MovieCategories and MovieScreenings keep their
	 * rows.
	 */
	public void deleteAllMovies() {
		mDb.beginTransaction();
		try {
			mDb.execSQL("DELETE FROM Movies");
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}
	
	/**
	 * translation_title goes into name, translation_synopsis into summary and
	 * translation_description into body; pubDate and location are copied directly.
	 */
	public void setEventTranslations(Long eventid, List<Map<String,String>> translations) {
		mDb.beginTransaction();
		try {
			mDb.execSQL("DELETE FROM EventTranslation WHERE eventID=?", new Object[] {eventid});
			for (Map<String, String> translation : translations) {
				ContentValues values = new ContentValues();
				values.put("eventID", eventid);
				values.put("languageID", translation.get("language_id"));

				values.put("pubDate", translation.get("translation_pubdate"));
				values.put("name", translation.get("translation_title"));
				values.put("location", translation.get("translation_location"));
				values.put("summary", translation.get("translation_synopsis"));
				values.put("body", translation.get("translation_description"));
				mDb.insert("EventTranslation", null, values);
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}
	/**
	 * Returns title, summary, location, body and pubDate, with the translation's name returned as
	 * title. The fallback reads Events by id and maps synopsis to summary, description to body and
	 * pub_date to pubDate.
	 */
	public Map<String,String> translateEvent(Context context, int eventID) {
		Map<String,String> resultList = new HashMap<String,String>();
		Boolean success = false;
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		String language = pref.getString("userlanguage", "");
		String languageID = "";
        Cursor c = mDb.query("Language", new String[] {"_id"}, "language=?", new String[] {language}, null, null, null);
        try {
        	    if (c.moveToFirst()) {
        	    	languageID = c.getString(0);
                Cursor c2 = mDb.query("EventTranslation", new String[] {"name", "summary","location","body","pubDate"}, "eventID=" + eventID + " AND languageID=" + languageID, null, null, null, null);
                try {
                	    if (c2.moveToFirst()) {
                    	    	resultList.put("title", c2.getString(0));
                    	    	resultList.put("summary", c2.getString(1));
                    	    	resultList.put("location", c2.getString(2));
                    	    	resultList.put("body", c2.getString(3));
                           resultList.put("pubDate", c2.getString(4));
                     success = true;
        	    			} 
                } finally {c2.close();}
            } 
        } finally {c.close();}
        
        if (!success) {
        		Cursor c2 = mDb.query("Events", new String[] {"title", "synopsis","location","description", "pub_date"}, "id=" + eventID, null, null, null, null);
        	    try {
    		    	if (c2.moveToFirst()) {
    		    		resultList.put("title", c2.getString(0));
    		    		resultList.put("summary", c2.getString(1));
    		    		resultList.put("location", c2.getString(2));
    		    		resultList.put("body", c2.getString(3));
    		    		resultList.put("pubDate", c2.getString(4));
			}
        	    } finally {c2.close();}                        
        }
        
        return resultList;
	}

	/**
	 * Reads the key name, not a translation_* key, for each language_id.
	 */
	public void setEventCategoryTranslations(Long catid, List<Map<String,String>> translations) {
		mDb.beginTransaction();
		try {
			mDb.execSQL("DELETE FROM EventCategoryTranslation WHERE categoryID=?", new Object[] {catid});
			for (Map<String, String> translation : translations) {
				ContentValues values = new ContentValues();
				values.put("categoryID", catid);
				values.put("languageID", translation.get("language_id"));
				
				values.put("name", translation.get("name"));
				mDb.insert("EventCategoryTranslation", null, values);
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	/**
	 * A category repeated in cats is stored once. The composite key rejects the second insert,
	 * insert reports it by returning -1, and the loop continues.
	 */
	public void setEventCategories(Long eventid, List<Map<String,String>> cats) {
		mDb.beginTransaction();
		try {
			mDb.delete("Events_Categories", "eventID=?", new String[] {String.valueOf(eventid)});

			for (Map<String, String> cat : cats) {
				ContentValues values = new ContentValues();
				values.put("eventID", eventid);
				values.put("categoryID", cat.get("event_categoryID"));
				mDb.insert("Events_Categories", null, values);
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}
	
	/**
	 * translation_title and translation_bio fill title and bio.
	 */
	public void setConferencePresenterTranslations(Long presenterid, List<Map<String,String>> translations) {
		mDb.beginTransaction();
		try {
			mDb.execSQL("DELETE FROM ConferencePresenterTranslation WHERE presenterID=?", new Object[] {presenterid});
			for (Map<String, String> translation : translations) {
				ContentValues values = new ContentValues();
				values.put("presenterID", presenterid);
				values.put("languageID", translation.get("language_id"));
				
				values.put("title", translation.get("translation_title"));
				values.put("bio", translation.get("translation_bio"));
				mDb.insert("ConferencePresenterTranslation", null, values);
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	/**
	 * Returns title and bio; the fallback reads ConferencePresenters by _id.
	 */
	public Map<String,String> translateConferencePresenter(Context context, int presenterID) {
		Map<String,String> resultList = new HashMap<String,String>();
		Boolean success = false;
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		String language = pref.getString("userlanguage", "");
		String languageID = "";
        Cursor c = mDb.query("Language", new String[] {"_id"}, "language=?", new String[] {language}, null, null, null);
        try {
        	    if (c.moveToFirst()) {
        	    	languageID = c.getString(0);
                Cursor c2 = mDb.query("ConferencePresenterTranslation", new String[] {"title", "bio"}, "presenterID=" + presenterID + " AND languageID=" + languageID, null, null, null, null);
                try {
                	    if (c2.moveToFirst()) {
                    	    	resultList.put("title", c2.getString(0));
                    	    	resultList.put("bio", c2.getString(1));
                     success = true;
        	    } 
                } finally {c2.close();}
            } 
        } finally {c.close();}
        
        if (!success) {
        		Cursor c2 = mDb.query("ConferencePresenters", new String[] {"title", "bio"}, "_id=" + presenterID, null, null, null, null);
        	    try {
    		    	if (c2.moveToFirst()) {
    		    		resultList.put("title", c2.getString(0));
    		    		resultList.put("bio", c2.getString(1));
			}
        	    } finally {c2.close();}                        
        }
        
        return resultList;
	}

	/**
	 * translation_title is stored as the track name.
	 */
	public void setConferenceTrackTranslations(Long trackid, List<Map<String,String>> translations) {
		mDb.beginTransaction();
		try {
			mDb.execSQL("DELETE FROM ConferenceTrackTranslation WHERE trackID=?", new Object[] {trackid});
			for (Map<String, String> translation : translations) {
				ContentValues values = new ContentValues();
				values.put("trackID", trackid);
				values.put("languageID", translation.get("language_id"));
				
				values.put("name", translation.get("translation_title"));
				mDb.insert("ConferenceTrackTranslation", null, values);
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	/**
	 * Returns name from the track translation, or from ConferenceTracks by _id.
	 */
	public Map<String,String> translateConferenceTrack(Context context, int trackID) {
		Map<String,String> resultList = new HashMap<String,String>();
		Boolean success = false;
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		String language = pref.getString("userlanguage", "");
		String languageID = "";
        Cursor c = mDb.query("Language", new String[] {"_id"}, "language=?", new String[] {language}, null, null, null);
        try {
        	    if (c.moveToFirst()) {
        	    	languageID = c.getString(0);
                Cursor c2 = mDb.query("ConferenceTrackTranslation", new String[] {"name"}, "trackID=" + trackID + " AND languageID=" + languageID, null, null, null, null);
                try {
                	    if (c2.moveToFirst()) {
                    	    	resultList.put("name", c2.getString(0));
                     success = true;
        	    } 
                } finally {c2.close();}
            } 
        } finally {c.close();}
        
        if (!success) {
        		Cursor c2 = mDb.query("ConferenceTracks", new String[] {"name"}, "_id=" + trackID, null, null, null, null);
        	    try {
    		    	if (c2.moveToFirst()) {
    		    		resultList.put("name", c2.getString(0));
			}
        	    } finally {c2.close();}                        
        }
        
        return resultList;
	}
	
	/**
	 * translation_title is stored as the event type's name.
	 */
	public void setConferenceEventTypeTranslations(Long typeid, List<Map<String,String>> translations) {
		mDb.beginTransaction();
		try {
			mDb.execSQL("DELETE FROM ConferenceEventTypeTranslation WHERE typeID=?", new Object[] {typeid});
			for (Map<String, String> translation : translations) {
				ContentValues values = new ContentValues();
				values.put("typeID", typeid);
				values.put("languageID", translation.get("language_id"));
				
				values.put("name", translation.get("translation_title"));
				mDb.insert("ConferenceEventTypeTranslation", null, values);
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	/**
	 * Same lookup as translateConferenceTrack, against the event type tables.
	 */
	public Map<String,String> translateConferenceEventType(Context context, int typeID) {
		Map<String,String> resultList = new HashMap<String,String>();
		Boolean success = false;
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		String language = pref.getString("userlanguage", "");
		String languageID = "";
        Cursor c = mDb.query("Language", new String[] {"_id"}, "language=?", new String[] {language}, null, null, null);
        try {
        	    if (c.moveToFirst()) {
        	    	languageID = c.getString(0);
                Cursor c2 = mDb.query("ConferenceEventTypeTranslation", new String[] {"name"}, "typeID=" + typeID + " AND languageID=" + languageID, null, null, null, null);
                try {
                	    if (c2.moveToFirst()) {
                    	    	resultList.put("name", c2.getString(0));
                     success = true;
        	    } 
                } finally {c2.close();}
            } 
        } finally {c.close();}
        
        if (!success) {
        		Cursor c2 = mDb.query("ConferenceEventTypes", new String[] {"name"}, "_id=" + typeID, null, null, null, null);
        	    try {
    		    	if (c2.moveToFirst()) {
    		    		resultList.put("name", c2.getString(0));
			}
        	    } finally {c2.close();}                        
        }
        
        return resultList;
	}

	/**
	 * Same field mapping as setEventTranslations, written to ConferenceEventTranslation.
	 */
	public void setConferenceEventTranslations(Long eventid, List<Map<String,String>> translations) {
		mDb.beginTransaction();
		try {
			mDb.execSQL("DELETE FROM ConferenceEventTranslation WHERE eventID=?", new Object[] {eventid});
			for (Map<String, String> translation : translations) {
				ContentValues values = new ContentValues();
				values.put("eventID", eventid);
				values.put("languageID", translation.get("language_id"));

				values.put("pubDate", translation.get("translation_pubdate"));
				values.put("name", translation.get("translation_title"));
				values.put("location", translation.get("translation_location"));
				values.put("summary", translation.get("translation_synopsis"));
				values.put("body", translation.get("translation_description"));
				mDb.insert("ConferenceEventTranslation", null, values);
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}
	/**
	 * Returns the same five keys as translateEvent, so both kinds of event share one map shape.
	 * The fallback reads ConferenceEvents by _id, whose base columns already match apart from
	 * name, which is returned as title.
	 */
	public Map<String,String> translateConferenceEvent(Context context, int eventID) {
		Map<String,String> resultList = new HashMap<String,String>();
		Boolean success = false;
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		String language = pref.getString("userlanguage", "");
		String languageID = "";
        Cursor c = mDb.query("Language", new String[] {"_id"}, "language=?", new String[] {language}, null, null, null);
        try {
        	    if (c.moveToFirst()) {
        	    	languageID = c.getString(0);
                Cursor c2 = mDb.query("ConferenceEventTranslation", new String[] {"name", "summary","location","body","pubDate"}, "eventID=" + eventID + " AND languageID=" + languageID, null, null, null, null);
                try {
                	    if (c2.moveToFirst()) {
                    	    	resultList.put("title", c2.getString(0));
                    	    	resultList.put("summary", c2.getString(1));
                    	    	resultList.put("location", c2.getString(2));
                    	    	resultList.put("body", c2.getString(3));
                           resultList.put("pubDate", c2.getString(4));
                     success = true;
        	    			} 
                } finally {c2.close();}
            } 
        } finally {c.close();}
        
        if (!success) {
        		Cursor c2 = mDb.query("ConferenceEvents", new String[] {"name", "summary","location","body", "pubDate"}, "_id=" + eventID, null, null, null, null);
        	    try {
    		    	if (c2.moveToFirst()) {
    		    		resultList.put("title", c2.getString(0));
    		    		resultList.put("summary", c2.getString(1));
    		    		resultList.put("location", c2.getString(2));
    		    		resultList.put("body", c2.getString(3));
    		    		resultList.put("pubDate", c2.getString(4));
			}
        	    } finally {c2.close();}                        
        }
        
        return resultList;
	}

	// Replaces the presenter list of a conference event.
	public void setConferenceEventPresenters(Long eventid, List<Map<String,String>> presenters) {
		// Presenter ids come from presenter_id. A repeat in the list is rejected by the composite
		// key and skipped.
		mDb.beginTransaction();
		try {
			// The String id is compared through the column's INTEGER affinity, so it matches the
			// stored number.
			mDb.delete("ConferenceEvents_Presenters", "eventID=?", new String[] {String.valueOf(eventid)});

			for (Map<String, String> presenter : presenters) {
				ContentValues values = new ContentValues();
				values.put("eventID", eventid);
				values.put("presenterID", presenter.get("presenter_id"));
				mDb.insert("ConferenceEvents_Presenters", null, values);
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	/**
	 * Fills conferencepresentertemplate once per presenter linked to eventid, with the stored
	 * first and last names, the presenter id and the caller's presenterTranslation label. Names
	 * are not looked up in any translation table.
	 */
	public static String loadConferenceEventPresenters(Context context, String eventid, String presenterTranslation) {
		try {
			String htmltemplate = StringUtil.loadRawResourceString(context.getResources(), R.raw.conferencepresentertemplate);
			StringBuilder buf = new StringBuilder();
			// Presenters are found through the link table; there is no ORDER BY, so their order
			// isn't fixed.
			Cursor cursor = getSingleton(context).mDb.rawQuery("SELECT _id, firstname, lastname"
		                         + " FROM ConferencePresenters WHERE _id"
		                         + " IN (SELECT presenterID FROM ConferenceEvents_Presenters WHERE eventID=?)",
		                         new String[] { eventid });
		  
			try {
				while (cursor.moveToNext()) {
					String presenterID = Utils.cleanupTextField(cursor.getString(0));
					String firstname = Utils.cleanupTextField(cursor.getString(1));
					String lastname = Utils.cleanupTextField(cursor.getString(2));
					String html = StringUtil.replaceAll(htmltemplate, "__PRESENTER__", firstname + " " + lastname);
					html = StringUtil.replaceAll(html, "__PRESENTERID__", presenterID);
					html = StringUtil.replaceAll(html, "__PRESENTERSTRING__", presenterTranslation);
					buf.append(html);
				}
			} finally {cursor.close();}
			
			return buf.toString();
			
		} catch (IOException e) {
			Log.e(Database.class.getName(), "", e);
		}
		return "";
	}

	/**
	 * Lists a presenter's linked events, one conferenceeventtemplate copy each. Example: startDate
	 * "2015-03-07 09:00:00", startHour "14" and startMinute "5" give month 3, day 7, hour 2 PM and
	 * minute "05". __EVENT__ then becomes the title, a <br/>, and "March 7, 2015, 2:05 PM".
	 */
	public static String loadConferencePresenterEvents(Context context, String presenterid, String eventTranslation) {
		try {
			String htmltemplate = StringUtil.loadRawResourceString(context.getResources(), R.raw.conferenceeventtemplate);
			StringBuilder buf = new StringBuilder();
			Cursor cursor = getSingleton(context).mDb.rawQuery("SELECT _id, name, startDate, startHour, startMinute"
		                         + " FROM ConferenceEvents WHERE _id"
		                         + " IN (SELECT eventID FROM ConferenceEvents_Presenters WHERE presenterID=?)",
		                         new String[] { presenterid });
		  
			try {
				while (cursor.moveToNext()) {
					String eventID = Utils.cleanupTextField(cursor.getString(0));
					String beginDate = Utils.cleanupTextField(cursor.getString(2));
					// A startHour or startMinute that isn't an integer throws
					// NumberFormatException. The IOException handler doesn't catch it, so it
					// reaches the caller after finally closes the cursor.
					int beginHour = Integer.parseInt(Utils.cleanupTextField(cursor.getString(3))); 
					int beginMinute = Integer.parseInt(Utils.cleanupTextField(cursor.getString(4)));
					
					int intEventID = Integer.parseInt(eventID);
					
					// mDatabase is already set because getSingleton ran above. The title goes
					// through translateConferenceEvent, so it follows the userlanguage preference.
					String name = Utils.cleanupTextField(mDatabase.translateConferenceEvent(context, intEventID).get("title"));
					
					String delimiter1 = " ";
					String delimiter2 = "-";
					String[] beginDateString = beginDate.split(delimiter1);
					// Only the part before the first space is used, and it is split on "-" into
					// year, month and day.
					String[] beginDateArray = beginDateString[0].split(delimiter2);
					String beginAMPM = "AM";
					String finalBeginMinute = "";
					
					// Hour 12 becomes PM and stays 12, and hours 13 to 23 lose 12 and become PM;
					// hour 0 stays 0 with AM.
					if (beginHour == 12) beginAMPM = "PM";
					if (beginHour > 12) {
						beginAMPM = "PM";
						beginHour -= 12;
					}
					
					// Minutes 0 to 9 become one-character strings, which the next step pads to
					// "00" to "09".
					finalBeginMinute = beginMinute + "";
					
					// Pad single-digit minutes with a leading zero.
					if (finalBeginMinute.length() == 1) finalBeginMinute = "0" + finalBeginMinute;
					
					
					// Index 0 is empty, so the month number indexes names directly: "03" parses to
					// 3, which is March.
					String[] monthOf = {"", "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
					
					// parseInt drops leading zeros from the day, so "07" prints as 7, while the
					// year part is copied as written.
					String html = StringUtil.replaceAll(htmltemplate, "__EVENT__", name + "<br/>" + monthOf[Integer.parseInt(beginDateArray[1])] + " " + Integer.parseInt(beginDateArray[2]) + ", " + beginDateArray[0] + ", " + beginHour + ":" + finalBeginMinute + " " + beginAMPM);
					html = StringUtil.replaceAll(html, "__EVENTID__", eventID);
					html = StringUtil.replaceAll(html, "__EVENTSTRING__", eventTranslation);
					buf.append(html);
				}
			} finally {cursor.close();}
			
			return buf.toString();
			
		} catch (IOException e) {
			Log.e(Database.class.getName(), "", e);
		}
		return "";
	}

	/**
	 * Same formatting as loadConferencePresenterEvents, but events are selected directly by
	 * trackID rather than through the presenter link table, in no fixed order.
	 */
	public static String loadConferenceTrackEvents(Context context, String trackid, String eventTranslation) {
		try {
			String htmltemplate = StringUtil.loadRawResourceString(context.getResources(), R.raw.conferenceeventtemplate);
			StringBuilder buf = new StringBuilder();
			Cursor cursor = getSingleton(context).mDb.rawQuery("SELECT _id, name, startDate, startHour, startMinute"
		                         + " FROM ConferenceEvents WHERE trackID=?",
		                         new String[] { trackid });
		  
			try {
				while (cursor.moveToNext()) {
					String eventID = Utils.cleanupTextField(cursor.getString(0));
					String beginDate = Utils.cleanupTextField(cursor.getString(2));
					int beginHour = Integer.parseInt(Utils.cleanupTextField(cursor.getString(3))); 
					int beginMinute = Integer.parseInt(Utils.cleanupTextField(cursor.getString(4)));
					
					int intEventID = Integer.parseInt(eventID);
					
					String name = Utils.cleanupTextField(mDatabase.translateConferenceEvent(context, intEventID).get("title"));
					
					String delimiter1 = " ";
					String delimiter2 = "-";
					String[] beginDateString = beginDate.split(delimiter1);
					String[] beginDateArray = beginDateString[0].split(delimiter2);
					String beginAMPM = "AM";
					String finalBeginMinute = "";
					
					if (beginHour == 12) beginAMPM = "PM";
					if (beginHour > 12) {
						beginAMPM = "PM";
						beginHour -= 12;
					}
					
					finalBeginMinute = beginMinute + "";
					
					// Pad single-digit minutes with a leading zero.
					if (finalBeginMinute.length() == 1) finalBeginMinute = "0" + finalBeginMinute;
					
					
					String[] monthOf = {"", "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
					
					String html = StringUtil.replaceAll(htmltemplate, "__EVENT__", name + "<br/>" + monthOf[Integer.parseInt(beginDateArray[1])] + " " + Integer.parseInt(beginDateArray[2]) + ", " + beginDateArray[0] + ", " + beginHour + ":" + finalBeginMinute + " " + beginAMPM);
					html = StringUtil.replaceAll(html, "__EVENTID__", eventID);
					html = StringUtil.replaceAll(html, "__EVENTSTRING__", eventTranslation);
					buf.append(html);
				}
			} finally {cursor.close();}
			
			return buf.toString();
			
		} catch (IOException e) {
			Log.e(Database.class.getName(), "", e);
		}
		return "";
	}

	/**
	 * translation_movie_title and translation_movie_description fill title and body.
	 */
	public void setMovieTranslations(Long movieid, List<Map<String,String>> translations) {
		mDb.beginTransaction();
		try {
			mDb.execSQL("DELETE FROM MovieTranslation WHERE movieID=?", new Object[] {movieid});
			for (Map<String, String> translation : translations) {
				ContentValues values = new ContentValues();
				values.put("movieID", movieid);
				values.put("languageID", translation.get("language_id"));
				
				values.put("title", translation.get("translation_movie_title"));
				values.put("body", translation.get("translation_movie_description"));
				mDb.insert("MovieTranslation", null, values);
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	/**
	 * Returns title and body from MovieTranslation, or from Movies by _id.
	 */
	public Map<String,String> translateMovie(Context context, int movieID) {
		Map<String,String> resultList = new HashMap<String,String>();
		Boolean success = false;
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		String language = pref.getString("userlanguage", "");
		String languageID = "";
        Cursor c = mDb.query("Language", new String[] {"_id"}, "language=?", new String[] {language}, null, null, null);
        try {
        	    if (c.moveToFirst()) {
        	    	languageID = c.getString(0);
                Cursor c2 = mDb.query("MovieTranslation", new String[] {"title", "body"}, "movieID=" + movieID + " AND languageID=" + languageID, null, null, null, null);
                try {
                	    if (c2.moveToFirst()) {
                    	    	resultList.put("title", c2.getString(0));
                    	    	resultList.put("body", c2.getString(1));
                     success = true;
        	    			} 
                } finally {c2.close();}
            } 
        } finally {c.close();}

        if (!success) {
	    		Cursor c2 = mDb.query("Movies", new String[] {"title", "body"}, "_id=" + movieID, null, null, null, null);
        	    try {
    	    		if (c2.moveToFirst()) {
    	    			resultList.put("title", c2.getString(0));
    	    			resultList.put("body", c2.getString(1));
    	    		}    
        	    } finally {c2.close();}                        
        }
	    
        return resultList;
	}

	/**
	 * translation_cat_name is the only text field copied.
	 */
	public void setMovieCategoryTranslations(Long categoryid, List<Map<String,String>> translations) {
		mDb.beginTransaction();
		try {
			mDb.execSQL("DELETE FROM MovieCategoryTranslation WHERE categoryID=?", new Object[] {categoryid});
			for (Map<String, String> translation : translations) {
				ContentValues values = new ContentValues();
				values.put("categoryID", categoryid);
				values.put("languageID", translation.get("language_id"));
				
				values.put("name", translation.get("translation_cat_name"));
				mDb.insert("MovieCategoryTranslation", null, values);
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}
	
	/**
	 * Returns name only, from the translation or from MovieCategories by _id.
	 */
	public Map<String,String> translateMovieCategory(Context context, int categoryID) {
		Map<String,String> resultList = new HashMap<String,String>();
		Boolean success = false;
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		String language = pref.getString("userlanguage", "");
		String languageID = "";
        Cursor c = mDb.query("Language", new String[] {"_id"}, "language=?", new String[] {language}, null, null, null);
        try {
        	    if (c.moveToFirst()) {
        	    	languageID = c.getString(0);
                Cursor c2 = mDb.query("MovieCategoryTranslation", new String[] {"name"}, "categoryID=" + categoryID + " AND languageID=" + languageID, null, null, null, null);
                try {
                	    if (c2.moveToFirst()) {
                    	    	resultList.put("name", c2.getString(0));
                     success = true;
        	    			} 
                } finally {c2.close();}
            } 
        } finally {c.close();}

        if (!success) {
	    		Cursor c2 = mDb.query("MovieCategories", new String[] {"name"}, "_id=" + categoryID, null, null, null, null);
        	    try {
    	    		if (c2.moveToFirst()) {
    	    			resultList.put("name", c2.getString(0));
    	    		}    
        	    } finally {c2.close();}                        
        }
	    
        return resultList;
	}
	
	/**
	 * Only MovieScreenings is emptied; MovieScreeningForms keeps its rows.
	 */
	public void deleteAllMovieScreenings() {
		mDb.beginTransaction();
		try {
			mDb.execSQL("DELETE FROM MovieScreenings");
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}
	
	/**
	 * Builds one moviescreeningtemplate copy per screening of movieid. It uses the same date and
	 * time formatting as the conference loaders, but the month name is passed through
	 * translateString.
	 */
	public static String loadMovieScreenings(Context context, String movieid) {
		try {
			String htmltemplate = StringUtil.loadRawResourceString(context.getResources(), R.raw.moviescreeningtemplate);
			StringBuilder buf = new StringBuilder();
			Cursor cursor = getSingleton(context).mDb.rawQuery("SELECT id, date, start_hour, start_minute, business_id, location"
		                         + " FROM MovieScreenings WHERE movie_id=?",
		                         new String[] { movieid });
		  
			try {
				while (cursor.moveToNext()) {
					// screeningID fills __SCREENINGID__ in each copy.
					String screeningID = Utils.cleanupTextField(cursor.getString(0));
					String beginDate = Utils.cleanupTextField(cursor.getString(1));
					int beginHour = Integer.parseInt(Utils.cleanupTextField(cursor.getString(2))); 
					int beginMinute = Integer.parseInt(Utils.cleanupTextField(cursor.getString(3)));
					Integer.parseInt(Utils.cleanupTextField(cursor.getString(4)));
					
					String delimiter1 = " ";
					String delimiter2 = "-";
					String[] beginDateString = beginDate.split(delimiter1);
					String[] beginDateArray = beginDateString[0].split(delimiter2);
					String beginAMPM = "AM";
					String finalBeginMinute = "";
					
					if (beginHour == 12) beginAMPM = "PM";
					if (beginHour > 12) {
						beginAMPM = "PM";
						beginHour -= 12;
					}
					
					finalBeginMinute = beginMinute + "";
					
					// Pad single-digit minutes with a leading zero.
					if (finalBeginMinute.length() == 1) finalBeginMinute = "0" + finalBeginMinute;
					
					
					String[] monthOf = {"", "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
					
					// The English month name goes through translateString, which follows the
					// device locale rather than the userlanguage preference; with no match the
					// English name is kept.
					String html = StringUtil.replaceAll(htmltemplate, "__SCREENING__", mDatabase.translateString(context, monthOf[Integer.parseInt(beginDateArray[1])]) + " " + Integer.parseInt(beginDateArray[2]) + ", " + beginDateArray[0] + ", " + beginHour + ":" + finalBeginMinute + " " + beginAMPM);
					html = StringUtil.replaceAll(html, "__SCREENINGID__", screeningID);
					// The "Screening" label is looked up the same way, once for each row.
					html = StringUtil.replaceAll(html, "__SCREENINGSTRING__", mDatabase.translateString(context, "Screening"));
					buf.append(html);
				}
			} finally {cursor.close();}
			
			return buf.toString();
			
		} catch (IOException e) {
			Log.e(Database.class.getName(), "", e);
		}
		return "";
	}
	
	/**
	 * translation_title and translation_instructions fill title and instructions.
	 */
	public void setFormTranslations(Long formid, List<Map<String,String>> translations) {
		mDb.beginTransaction();
		try {
			mDb.execSQL("DELETE FROM FormTranslation WHERE formID=?", new Object[] {formid});
			for (Map<String, String> translation : translations) {
				ContentValues values = new ContentValues();
				values.put("formID", formid);
				values.put("languageID", translation.get("language_id"));
				
				values.put("title", translation.get("translation_title"));
				values.put("instructions", translation.get("translation_instructions"));
				mDb.insert("FormTranslation", null, values);
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	/**
	 * Returns title and instructions; the fallback reads Forms by id.
	 */
	public Map<String,String> translateForm(Context context, int formID) {
		Map<String,String> resultList = new HashMap<String,String>();
		Boolean success = false;
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		String language = pref.getString("userlanguage", "");
		String languageID = "";
        Cursor c = mDb.query("Language", new String[] {"_id"}, "language=?", new String[] {language}, null, null, null);
        try {
        	    if (c.moveToFirst()) {
        	    	languageID = c.getString(0);
                Cursor c2 = mDb.query("FormTranslation", new String[] {"title", "instructions"}, "formID=" + formID + " AND languageID=" + languageID, null, null, null, null);
                try {
                	    if (c2.moveToFirst()) {
                    	    	resultList.put("title", c2.getString(0));
                    	    	resultList.put("instructions", c2.getString(1));
                     success = true;
        	    			} 
                } finally {c2.close();}
            } 
        } finally {c.close();}

        if (!success) {
	    		Cursor c2 = mDb.query("Forms", new String[] {"title", "instructions"}, "id=" + formID, null, null, null, null);
        	    try {
    	    		if (c2.moveToFirst()) {
    	    			resultList.put("title", c2.getString(0));
    	    			resultList.put("instructions", c2.getString(1));
    	    		}
        	    } finally {c2.close();}                        
        }
	    
        return resultList;
	}	

	/**
	 * translation_name is the only text field copied.
	 */
	public void setFormElementTranslations(Long elementid, List<Map<String,String>> translations) {
		mDb.beginTransaction();
		try {
			mDb.execSQL("DELETE FROM FormElementTranslation WHERE elementID=?", new Object[] {elementid});
			for (Map<String, String> translation : translations) {
				ContentValues values = new ContentValues();
				values.put("elementID", elementid);
				values.put("languageID", translation.get("language_id"));
				
				values.put("name", translation.get("translation_name"));
				mDb.insert("FormElementTranslation", null, values);
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	/**
	 * Returns name; the fallback reads FormElements by id.
	 */
	public Map<String,String> translateFormElement(Context context, int elementID) {
		Map<String,String> resultList = new HashMap<String,String>();
		Boolean success = false;
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		String language = pref.getString("userlanguage", "");
		String languageID = "";
        Cursor c = mDb.query("Language", new String[] {"_id"}, "language=?", new String[] {language}, null, null, null);
        try {
        	    if (c.moveToFirst()) {
        	    	languageID = c.getString(0);
                Cursor c2 = mDb.query("FormElementTranslation", new String[] {"name"}, "elementID=" + elementID + " AND languageID=" + languageID, null, null, null, null);
                try {
                	    if (c2.moveToFirst()) {
                    	    	resultList.put("name", c2.getString(0));
                     success = true;
        	    			} 
                } finally {c2.close();}
            } 
        } finally {c.close();}

        if (!success) {
	    		Cursor c2 = mDb.query("FormElements", new String[] {"name"}, "id=" + elementID, null, null, null, null);
        	    try {
    	    		if (c2.moveToFirst()) {
    	    			resultList.put("name", c2.getString(0));
    	    		}
        	    } finally {c2.close();}                        
        }
	    
        return resultList;
	}	
	
	/**
	 * translation_title, translation_summary and translation_body fill the three text columns.
	 */
	public void setScreenTranslations(Long screenid, List<Map<String,String>> translations) {
		mDb.beginTransaction();
		try {
			mDb.execSQL("DELETE FROM ScreenTranslation WHERE screenID=?", new Object[] {screenid});
			for (Map<String, String> translation : translations) {
				ContentValues values = new ContentValues();
				values.put("screenID", screenid);
				values.put("languageID", translation.get("language_id"));
				
				values.put("title", translation.get("translation_title"));
				values.put("summary", translation.get("translation_summary"));
				values.put("body", translation.get("translation_body"));
				mDb.insert("ScreenTranslation", null, values);
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	/**
	 * Returns title, summary and body from ScreenTranslation, or from Screens by _id.
	 */
	public Map<String,String> translateScreen(Context context, int screenID) {
		Map<String,String> resultList = new HashMap<String,String>();
		Boolean success = false;
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		String language = pref.getString("userlanguage", "");
		String languageID = "";
        Cursor c = mDb.query("Language", new String[] {"_id"}, "language=?", new String[] {language}, null, null, null);
        try {
        	    if (c.moveToFirst()) {
        	    	languageID = c.getString(0);
                Cursor c2 = mDb.query("ScreenTranslation", new String[] {"title","summary","body"}, "screenID=" + screenID + " AND languageID=" + languageID, null, null, null, null);
                try {
                	    if (c2.moveToFirst()) {
                    	    	resultList.put("title", c2.getString(0));
                    	    	resultList.put("summary", c2.getString(1));
                    	    	resultList.put("body", c2.getString(2));
                     success = true;
        	    			} 
                } finally {c2.close();}
            } 
        } finally {c.close();}

        if (!success) {
	    		Cursor c2 = mDb.query("Screens", new String[] {"title", "summary", "body"}, "_id=" + screenID, null, null, null, null);
        	    try {
    	    		if (c2.moveToFirst()) {
    	    			resultList.put("title", c2.getString(0));
    	    			resultList.put("summary", c2.getString(1));
    	    			resultList.put("body", c2.getString(2));
    	    		}
        	    } finally {c2.close();}                        
        }
	    
        return resultList;
	}	
	
	// Replaces the child screens of a screen.
	public void setScreenChildren(Long screenid, List<Map<String,String>> children) {
		mDb.beginTransaction();
		try {
			// ScreenChildren is keyed by (parentID, childID), so a repeated child id is stored
			// only once. displayOrder is the child's place in the feed.
			mDb.delete("ScreenChildren", "parentID=?", new String[] {String.valueOf(screenid)});

			// The counter rises once per map, even when an insert is rejected. For child ids 5, 7,
			// 5 the rows stored are (5, 0) and (7, 1); the second 5 is rejected and order 2 goes
			// unused.
			int order = 0;
			for (Map<String, String> child : children) {
				ContentValues values = new ContentValues();
				values.put("parentID", screenid);
				values.put("childID", child.get("child_id"));
				values.put("displayOrder", order++);
				mDb.insert("ScreenChildren", null, values);
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	/**
	 * Fills screenchildtemplate once for each child screen of screenid, in their display order.
	 * The stored Screens title and summary are used, not ScreenTranslation text.
	 */
	public static String loadScreenChildren(Context context, String screenid) {
		try {
			String htmltemplate = StringUtil.loadRawResourceString(context.getResources(), R.raw.screenchildtemplate);
			StringBuilder buf = new StringBuilder();
			// The inner join leaves out links whose childID has no Screens row, and ORDER BY
			// displayOrder keeps the order written by setScreenChildren.
			Cursor cursor = getSingleton(context).mDb.rawQuery("SELECT _id, title, summary"
		                         + " FROM Screens, ScreenChildren WHERE _id = childID"
		                         + " AND parentID=? ORDER BY displayOrder",
		                         new String[] { screenid });
		  
			try {
				while (cursor.moveToNext()) {
					// _id, title and summary fill __CHILDID__, __TITLE__ and __SUMMARY__.
					String childID = Utils.cleanupTextField(cursor.getString(0));
					String title = Utils.cleanupTextField(cursor.getString(1));
					String summary = Utils.cleanupTextField(cursor.getString(2));
					String html = StringUtil.replaceAll(htmltemplate, "__TITLE__", title);
					html = StringUtil.replaceAll(html, "__SUMMARY__", summary);
					html = StringUtil.replaceAll(html, "__CHILDID__", childID);
					buf.append(html);
				}
			} finally {cursor.close();}
			
			return buf.toString();
			
		} catch (IOException e) {
			Log.e(Database.class.getName(), "", e);
		}
		return "";
	}
	
	// **** END Translation stuff
}
