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
	private int pubID;
	private int displayOrder;
	private String title;
	private String category;
	private String summary;
	private byte[] landscapeImage;
	private byte[] landscapeThumbnail;
	private byte[] portraitImage;
	private byte[] portraitThumbnail;

	public Page(Cursor c) {
		id = c.getInt(c.getColumnIndex("id"));
		pubID = c.getInt(c.getColumnIndex("pub_id"));
		displayOrder = c.getInt(c.getColumnIndex("display_order"));
		title = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("title")));
		category = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("category")));
		summary = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("summary")));
		landscapeImage = c.getBlob(c.getColumnIndex("landscape_image"));
		landscapeThumbnail = c.getBlob(c.getColumnIndex("landscape_thumbnail"));
		portraitImage = c.getBlob(c.getColumnIndex("portrait_image"));
		portraitThumbnail = c.getBlob(c.getColumnIndex("portrait_thumbnail"));
	}

	public int getId() { return id; }
	public int getPubID() { return pubID; }
	public int getDisplayOrder() { return displayOrder; }
	public String getTitle() { return title; }
	public String getCategory() { return category; }
	public String getSummary() { return summary; }
	public byte[] getLandscapeImage() { return landscapeImage; }
	public byte[] getLandscapeThumbnail() { return landscapeThumbnail; }
	public byte[] getPortraitImage() { return portraitImage; }
	public byte[] getPortraitThumbnail() { return portraitThumbnail; }
}
