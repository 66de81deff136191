/*
 * Holds one event record copied out of the current row of a database Cursor by one of two parse
 * methods. parseNormal reads snake_case columns keyed by "id", and parseConference reads camelCase
 * columns keyed by "_id". Both take an optional second cursor whose row, when given, replaces the
 * title, synopsis, description and location. Date text is parsed into Date and Joda DateTime
 * values, falling back to the current time when parsing fails. After a parse call, the getters
 * only return the stored fields.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;
import android.util.Log;

import com.lorsalix.android.queeryme.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Event {
	/**
	 * Log tag used when a date column cannot be parsed.
	 */
	private final String TAG = "Event";

	private int id;
	private int hubID;
	private int appLink;
	private String title;
	private String synopsis;
	private String description;
	private String location;
	private int businessID;
	private String repeat;
	private int mapID;
	private int mapPinID;
	private String ticketURL;
	private String eventURL;
	private String showclixID;
	private String sortDate;
	private Date pubDate;
	private DateTime startDate;
	private DateTime endDate;
	private String photo;
	private boolean hasPhoto;
	private float geoFenceMeters;
	private int geoFenceNotifyUsers;
	private String geoFenceHello;
	private String geoFenceGoodbye;
	/**
	 * Set only by parseNormal, as the same list reference the caller passed in.
	 */
	private List<Integer> forms;
	
	/**
	 * Fields keep Java defaults (0, false, null) until parseNormal or parseConference fills them.
	 */
	public Event() { }
	
	/**
	 * Both cursors must already be moved to the wanted row. xlate may be null; when it is not
	 * null, its row overrides the display text after all base columns are read.
	 */
	public void parseNormal(Cursor c, Cursor xlate, List<Integer> forms_list) {
		id = c.getInt(c.getColumnIndex("id"));
		hubID = c.getInt(c.getColumnIndex("hub_id"));
		appLink = c.getInt(c.getColumnIndex("app_link"));
		title = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("title")));
		synopsis = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("synopsis")));
		// Description goes through prepEdgeHTML, while the other text columns use escapeEdgeHTML;
		// the translation block keeps the same split.
		description = Utils.prepEdgeHTML(c.getString(c.getColumnIndex("description")));
		location = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("location")));
		businessID = c.getInt(c.getColumnIndex("business_id"));
		repeat = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("repeat")));
		mapID = c.getInt(c.getColumnIndex("map_id"));
		mapPinID = c.getInt(c.getColumnIndex("map_pin_id"));
		ticketURL = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("ticket_url")));
		eventURL = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("event_url")));
		showclixID = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("showclix_id")));
		
		photo = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("photo")));
		// Only the exact text "1" sets the flag, so "0" or "" give false, and the raw string stays
		// in photo.
		if (photo.equals("1")) {
			hasPhoto = true;
		} else {
			hasPhoto = false;
		}
		sortDate = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("sort_date")));
		
		// Expects a full English day name, e.g. "Monday Jan 05, 2015"; Locale.ENGLISH keeps
		// parsing independent of the device language.
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE MMM dd, yyyy", Locale.ENGLISH);
		String s = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("pub_date")));
		// Preset to now so a failed parse leaves the current time rather than null.
		pubDate = new Date();
		try {
			pubDate = sdf.parse(s);
		} catch(Exception e) {
			Log.e(TAG, "Bad pub date format", e);
		}

		// withOffsetParsed keeps the offset written in the text: "2015-01-05 19:30:00 -0500"
		// yields 19:30 at -05:00 instead of being converted to the device zone.
		DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss Z");
		formatter = formatter.withOffsetParsed();
		s = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("start_date")));
		try {
			startDate = formatter.parseDateTime(s);
		} catch(Exception e) {
			Log.e(TAG, "Bad start date format", e);
			// Falls back to now, so startDate is never null after this method.
			startDate = new DateTime();
		}
		s = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("end_date")));
		try {
			endDate = formatter.parseDateTime(s);
		} catch(Exception e) {
			Log.e(TAG, "Bad end date format", e);
			endDate = new DateTime();
		}
		
		geoFenceMeters = c.getFloat(c.getColumnIndex("geo_fence_meters"));
		geoFenceNotifyUsers =  c.getInt(c.getColumnIndex("geo_fence_notify_users"));
		geoFenceHello = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("geo_fence_hello")));
		geoFenceGoodbye = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("geo_fence_goodbye")));
		
		// Translation columns differ from the base ones: "name" becomes title, "summary" synopsis,
		// "body" description. Fields not listed here keep their base values.
		if (xlate != null) {
			title = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("name")));
			synopsis = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("summary")));
			description = Utils.prepEdgeHTML(xlate.getString(xlate.getColumnIndex("body")));
			location = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("location")));
		}
		
		forms = forms_list;
	}

	/**
	 * Same steps as parseNormal, but over camelCase columns. hubID and appLink are forced to 0 and
	 * showclixID to "". repeat, the geo fence notify and message fields, and forms are not
	 * assigned here, so they keep their prior values.
	 */
	public void parseConference(Cursor c, Cursor xlate) {
		id = c.getInt(c.getColumnIndex("_id"));
		hubID = 0;
		appLink = 0;
		title = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("name")));
		synopsis = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("summary")));
		description = Utils.prepEdgeHTML(c.getString(c.getColumnIndex("body")));
		location = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("location")));
		businessID = c.getInt(c.getColumnIndex("businessID"));
		mapID = c.getInt(c.getColumnIndex("mapID"));
		mapPinID = c.getInt(c.getColumnIndex("mapPinID"));
		ticketURL = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("ticketURL")));
		eventURL = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("eventURL")));
		showclixID = "";
		photo = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("photo")));
		if (photo.equals("1")) {
			hasPhoto = true;
		} else {
			hasPhoto = false;
		}
		sortDate = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("sortDate")));
		
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE MMM dd, yyyy", Locale.ENGLISH);
		String s = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("pubDate")));
		pubDate = new Date();
		try {
			pubDate = sdf.parse(s);
		} catch(Exception e) {
			Log.e(TAG, "Bad pub date format", e);
		}

		DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss Z");
		formatter = formatter.withOffsetParsed();
		s = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("startDate")));
		try {
			startDate = formatter.parseDateTime(s);
		} catch(Exception e) {
			Log.e(TAG, "Bad start date format", e);
			startDate = new DateTime();
		}
		s = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("endDate")));
		try {
			endDate = formatter.parseDateTime(s);
		} catch(Exception e) {
			Log.e(TAG, "Bad end date format", e);
			endDate = new DateTime();
		}
		// geoFenceMeters is the only geo fence column this method reads.
		geoFenceMeters = c.getFloat(c.getColumnIndex("geoFenceMeters"));
		
		if (xlate != null) {
			title = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("name")));
			synopsis = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("summary")));
			description = Utils.prepEdgeHTML(xlate.getString(xlate.getColumnIndex("body")));
			location = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("location")));
		}

	}

	public int getId() { return id; }
	public String getTitle() { return title; }
	public String getSynopsis() { return synopsis; }
	public String getDescription() { return description; }
	public String getLocation() { return location; }
	public int getBusinessID() { return businessID; }
	public String getRepeat() { return repeat; }
	public int getMapID() { return mapID; }
	public int getMapPinID() { return mapPinID; }
	public String getTicketURL() { return ticketURL; }
	public String getShowclixID() { return showclixID; }
	public String getEventURL() { return eventURL; }
	public String getSortDate() { return sortDate; }
	public Date getPubDate() { return pubDate; }
	public DateTime getStartDate() { return startDate; }
	public DateTime getEndDate() { return endDate; }
	public String getPhoto() { return photo; }
	public boolean hasPhoto() { return hasPhoto; }
	public float getGeoFenceMeters() { return geoFenceMeters; }
	public int getGeoFenceNotifyUsers() { return geoFenceNotifyUsers; }
	public String getGeoFenceHello() { return geoFenceHello; }
	public String getGeoFenceGoodbye() { return geoFenceGoodbye; }
	public int getAppLink() { return appLink; }
	public int getHubID() { return hubID; }
	/**
	 * Returns the list handed to parseNormal itself, so changes made through either reference are
	 * seen by both.
	 */
	public List<Integer> getForms() { return forms; }
}
