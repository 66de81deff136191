package com.lorsalix.android.queeryme.data;

import android.database.Cursor;
import android.util.Log;

import com.lorsalix.android.queeryme.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One photo album. A translation overrides title and, from its summary column, the description.
 */
public class PhotoAlbum {
	private final String TAG = "PhotoAlbum";

	private int id;
	private String title;
	private String description;
	private Date pubDate;

	public PhotoAlbum(Cursor c, Cursor xlate) {
		id = c.getInt(c.getColumnIndex("_id"));
		title = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("title")));
		description = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("description")));

		// Same format as the other feeds' pubDate, e.g. "Monday Jan 04, 2027"; falls back to now.
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE MMM dd, yyyy", Locale.ENGLISH);
		String s = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("pubDate")));
		pubDate = new Date();
		try {
			pubDate = sdf.parse(s);
		} catch(Exception e) {
			Log.e(TAG, "Bad pub date format", e);
		}

		if (xlate != null) {
			title = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("title")));
			description = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("summary")));
		}
	}

	public int getId() { return id; }
	public String getTitle() { return title; }
	public String getDescription() { return description; }
	public Date getPubDate() { return pubDate; }
}
