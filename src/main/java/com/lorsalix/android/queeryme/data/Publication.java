/*
 * Reads a publication record from the current row of a cursor. It keeps counts, sizes and two
 * dates parsed from different text formats. Either date falls back to the current time when
 * parsing fails.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;
import android.util.Log;

import com.lorsalix.android.queeryme.Utils;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Publication {
	private final String TAG = "Publication";

	private int id;
	private String live;
	private String title;
	private DateTime date;
	private DateTime lastUpdate;
	private int pages;
	/**
	 * Sizes are read as long, so values beyond int range are kept.
	 */
	private long filesize;
	private long filesizeLores;	
	
	public Publication(Cursor c, Cursor xlate) {
		id = c.getInt(c.getColumnIndex("id"));
		live = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("live")));
		title = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("title")));
		pages = c.getInt(c.getColumnIndex("pages"));
		filesize = c.getLong(c.getColumnIndex("filesize"));
		filesizeLores = c.getLong(c.getColumnIndex("filesize_lores"));
		
		// The pattern has no zone field, so "2015-01-05" parses to midnight of that day in the
		// device's default zone.
		DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");
		formatter = formatter.withOffsetParsed();
		String s = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("date")));
		try {
			date = formatter.parseDateTime(s);
		} catch(Exception e) {
			Log.e(TAG, "Bad date format", e);
			date = new DateTime();
		}
		
		// Compact form without separators, e.g. "20150105", which also gives midnight in the
		// default zone.
		formatter = DateTimeFormat.forPattern("yyyyMMdd");
		s = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("lastupdate")));
		try {
			lastUpdate = formatter.parseDateTime(s);
		} catch(Exception e) {
			Log.e(TAG, "Bad update date format", e);
			lastUpdate = new DateTime();
		}
	}
	
	public int getId() { return id; }
	public String getLive() { return live; }
	public DateTime getDate() { return date; }
	public DateTime getLastUpdate() { return lastUpdate; }
	public String getTitle() { return title; }
	public int getPages() { return pages; }
	public long getFilesize() { return filesize; }
	public long getFilesizeLores() { return filesizeLores; }
}
