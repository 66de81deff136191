/*
 * Reads one page from the cursor's current row. The title and summary are entity-decoded with null
 * as "", and the two image columns are taken as blobs.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

/**
 * One page of a downloaded publication issue; the images are the decoded bytes.
 */
public class Page {
	@SuppressWarnings("unused")
	private final String TAG = "Page";

	private int id;
	private String title;
	private String summary;
	private byte[] landscapeImage;
	private byte[] portraitImage;

	public Page(Cursor c) {
		id = c.getInt(c.getColumnIndex("id"));
		title = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("title")));
		summary = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("summary")));
		// Unlike the text fields, the blobs skip escapeEdgeHTML, so nothing here replaces an empty
		// column with a default value.
		landscapeImage = c.getBlob(c.getColumnIndex("landscape_image"));
		portraitImage = c.getBlob(c.getColumnIndex("portrait_image"));
	}

	public int getId() { return id; }
	public String getTitle() { return title; }
	public String getSummary() { return summary; }
	public byte[] getLandscapeImage() { return landscapeImage; }
	public byte[] getPortraitImage() { return portraitImage; }
}
