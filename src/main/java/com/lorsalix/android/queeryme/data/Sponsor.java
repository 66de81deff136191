/*
 * Reads one sponsor from the cursor's current row, decoding entities in each text column so that
 * null becomes "". A translation cursor never touches the URL or the photo flag. The category name
 * is not read from either cursor and stays null until it is set.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

/**
 * One sponsor. A translation overrides name and summary. The category name is set by
 * DataVault.getSponsorList.
 */
public class Sponsor {
	@SuppressWarnings("unused")
	private final String TAG = "Sponsor";

	private int id;
	private String name;
	private String summary;
	private String URL;
	private boolean hasImage;
	private String categoryName;

	public Sponsor(Cursor c, Cursor xlate) {
		id = c.getInt(c.getColumnIndex("_id"));
		name = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("name")));
		summary = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("summary")));
		// The url column is stored as decoded text for getURL, and nothing checks that it is a
		// well-formed link.
		URL = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("url")));
		// Only the exact text "1" in fragment_photo sets hasImage.
		hasImage = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("fragment_photo"))).equals("1");

		if (xlate != null) {
			name = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("name")));
			summary = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("summary")));
		}
	}

	public int getId() { return id; }
	public String getName() { return name; }
	public String getSummary() { return summary; }
	public String getURL() { return URL; }
	public boolean hasImage() { return hasImage; }
	public String getCategoryName() { return categoryName; }
	public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
}
