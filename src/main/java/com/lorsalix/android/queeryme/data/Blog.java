/*
 * Builds one blog post from the cursor's current row. Each text column passes through
 * Utils.escapeEdgeHTML, which decodes entities and turns null into "", so the getters never return
 * null and hasImage can call length safely.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

/**
 * One blog post row, untranslated.
 */
public class Blog {
	@SuppressWarnings("unused")
	private final String TAG = "Blog";

	private int id;
	/**
	 * The id of the post's author, stored as read and not checked against any other row.
	 */
	private int bloggerID;
	private String title;
	private String summary;
	private String image;

	public Blog(Cursor c) {
		id = c.getInt(c.getColumnIndex("_id"));
		bloggerID = c.getInt(c.getColumnIndex("bloggerID"));
		title = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("title")));
		summary = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("summary")));
		image = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("image")));
	}

	public int getId() { return id; }
	public int getBloggerID() { return bloggerID; }
	public String getTitle() { return title; }
	public String getSummary() { return summary; }
	// The image column holds a URL; empty, "null" and "0" mean none.
	public boolean hasImage() { return image.length() > 0 && !image.equals("null") && !image.equals("0"); }
}
