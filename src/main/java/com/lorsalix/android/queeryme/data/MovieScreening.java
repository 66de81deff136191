/*
 * Holds one screening read from the current row of a cursor, together with a forms list supplied
 * by the caller. The screening date is parsed with its written offset, and the publication date is
 * parsed as an English day-and-month string. Each parse falls back to the current time on failure.
 * After construction, only getters expose the values.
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

public class MovieScreening {
	private final String TAG = "MovieScreening";
	private int id;
	private int movieID;
	private int businessID;
	private String ticketURL;
	private String eventURL;
	private String sortDate;
	/**
	 * Start and finish times are kept as separate hour and minute ints from their own columns,
	 * apart from the parsed date.
	 */
	private int startHour;
	private int startMinute;
	private int finishHour;
	private int finishMinute;
	private String location;
	private float geofence;
	private DateTime date;
	private Date pubDate;
	private List<Integer> forms;

	/**
	 * The cursor must already sit on the row to read; forms_list is stored as the same reference.
	 */
	public MovieScreening(Cursor c, List<Integer> forms_list) {
		id = c.getInt(c.getColumnIndex("id"));
		movieID = c.getInt(c.getColumnIndex("movie_id"));
		businessID = c.getInt(c.getColumnIndex("business_id"));
		ticketURL = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("ticket_url")));
		eventURL = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("event_url")));
		sortDate = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("sort_date")));
		startHour = c.getInt(c.getColumnIndex("start_hour"));
		startMinute = c.getInt(c.getColumnIndex("start_minute"));
		finishHour = c.getInt(c.getColumnIndex("finish_hour"));
		finishMinute = c.getInt(c.getColumnIndex("finish_minute"));
		location = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("location")));
		geofence = c.getFloat(c.getColumnIndex("geofence"));
		
		DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss Z");
		// Keeps the offset from text such as "2015-01-05 19:30:00 +0100" instead of converting it
		// to the device zone.
		formatter = formatter.withOffsetParsed();
		String s = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("date")));
		try {
			date = formatter.parseDateTime(s);
		} catch(Exception e) {
			Log.e(TAG, "Bad date format", e);
			// Falls back to now, so date is never null after construction.
			date = new DateTime();
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE MMM dd, yyyy", Locale.ENGLISH);
		s = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("pub_date")));
		// Preset to now so a failed parse of e.g. "Monday Jan 05, 2015"-style text leaves the
		// current time.
		pubDate = new Date();
		try {
			pubDate = sdf.parse(s);
		} catch(Exception e) {
			Log.e(TAG, "Bad pub date format", e);
		}
		
		forms = forms_list;
	}
	
	public int getId() { return id; }
	public int getMovieID() { return movieID; }
	public int getBusinessID() { return businessID; }
	public DateTime getDate() { return date; }
	public String getTicketURL() { return ticketURL; }
	public String getEventURL() { return eventURL; }
	public Date getPubDate() { return pubDate; }
	public String getSortDate() { return sortDate; }
	public int getStartHour() { return startHour; }
	public int getStartMinute() { return startMinute; }
	public int getFinishHour() { return finishHour; }
	public int getFinishMinute() { return finishMinute; }
	public String getLocation() { return location; }
	public float getGeofence() { return geofence; }
	public List<Integer> getForms() { return forms; }
}
