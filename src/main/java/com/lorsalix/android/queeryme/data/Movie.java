/*
 * Reads one festival movie from the cursor's current row, decoding entities in each text column so
 * that null becomes "". The base body column is stored as the synopsis, and a translation cursor
 * can replace the title and synopsis. The caller's list of form ids is stored as the same object,
 * so any later change the caller makes to it shows through getForms. getDetails joins director,
 * country, year and running time into one line.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

import java.util.List;

/**
 * One festival movie. A translation overrides title and body (the synopsis). The caller's forms
 * list reference is kept.
 */
public class Movie {
	@SuppressWarnings("unused")
	private final String TAG = "Movie";

	private int id;
	private String title;
	private String alpha;
	private String synopsis;
	private String director;
	private String country;
	private String year;
	private int minutes;
	private String trailerURL;
	private boolean hasImage;
	private List<Integer> forms;

	public Movie(Cursor c, Cursor xlate, List<Integer> forms_list) {
		id = c.getInt(c.getColumnIndex("_id"));
		title = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("title")));
		alpha = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("alpha")));
		synopsis = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("body")));
		director = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("director")));
		country = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("country")));
		year = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("year")));
		minutes = c.getInt(c.getColumnIndex("minutes"));
		trailerURL = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("trailerURL")));
		// The photo flag is read from the fragment_photo column, and only the exact text "1" sets
		// hasImage.
		hasImage = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("fragment_photo"))).equals("1");

		if (xlate != null) {
			title = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("title")));
			synopsis = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("body")));
		}

		forms = forms_list;
	}

	public int getId() { return id; }
	public String getTitle() { return title; }
	public String getAlpha() { return alpha; }
	public String getSynopsis() { return synopsis; }
	public int getMinutes() { return minutes; }
	public String getTrailerURL() { return trailerURL; }
	public boolean hasImage() { return hasImage; }
	public List<Integer> getForms() { return forms; }

	/**
	 * One subtitle line such as "Jane Doe, Canada, 2026, 95 min". Empty and "null" parts are left
	 * out, and a length of 0 is not shown.
	 */
	public String getDetails() {
		String s = "";
		// The running time is turned into text first so that the same empty and "null" tests apply
		// to it. For example, director "", country "France", year "null" and 95 minutes give
		// "France, 95 min", while 0 or negative minutes become "" and are dropped.
		for (String part : new String[]{director, country, year, minutes > 0 ? minutes + " min" : ""}) {
			if (part.length() > 0 && !part.equals("null")) {
				s += (s.length() > 0 ? ", " : "") + part;
			}
		}
		return s;
	}
}
