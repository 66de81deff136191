/*
 * Builds one news story from the current row of a cursor, decoding every text column with
 * Utils.escapeEdgeHTML so that no text field is ever null. When a second cursor of translated text
 * is passed, its title, summary and body replace the base values after the base row has been read.
 * The publication date is parsed from English text, and any failure keeps the time of
 * construction. Neither cursor is moved, so the caller must position both on their rows first.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;
import android.util.Log;

import com.lorsalix.android.queeryme.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One news story. hero is the caller's flag, not the column. A translation overrides title,
 * summary and body.
 */
public class Article {
	private final String TAG = "Article";

	private int id;
	private String title;
	private String summary;
	private String body;
	private String author;
	private String credential;
	private String image;
	private Date pubDate;
	private boolean hero;

	public Article(Cursor c, Cursor xlate, boolean hero) {
		this.hero = hero;
		id = c.getInt(c.getColumnIndex("_id"));
		title = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("title")));
		summary = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("summary")));
		body = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("body")));
		author = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("author")));
		credential = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("credential")));
		image = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("image")));

		// The pattern is a full weekday name, a short month name, a two-digit day and a four-digit
		// year, parsed with English names whatever the device locale is.
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE MMM dd, yyyy", Locale.ENGLISH);
		String s = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("pubDate")));
		// Set before parsing so that an empty or malformed date column, which makes parse throw,
		// leaves the current time instead of null.
		pubDate = new Date();
		try {
			pubDate = sdf.parse(s);
		} catch(Exception e) {
			Log.e(TAG, "Bad pub date format", e);
		}

		if (xlate != null) {
			title = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("title")));
			summary = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("summary")));
			body = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("body")));
		}
	}

	public int getId() { return id; }
	public String getTitle() { return title; }
	public String getSummary() { return summary; }
	public String getBody() { return body; }
	public String getAuthor() { return author; }
	public String getCredential() { return credential; }
	public Date getPubDate() { return pubDate; }
	public boolean isHero() { return hero; }
	// The image column holds a URL or a flag; empty, "null" and "0" mean none.
	public boolean hasImage() { return image.length() > 0 && !image.equals("null") && !image.equals("0"); }
}
