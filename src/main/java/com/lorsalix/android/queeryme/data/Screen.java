/*
 * Builds a screen description from the current row of a cursor. It holds title, body and summary
 * text, a type, a URL, several colour strings and image flags with dimensions. An optional
 * translation row replaces the three text fields after the base row is read.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

public class Screen {
	/**
	 * Keeps the compiler from flagging TAG, which nothing in this class reads.
	 */
	@SuppressWarnings("unused")
	private final String TAG = "Screen";

	private int id;
	private String title;
	private String body;
	private String summary;
	private String type;
	private String URL;
	private String backgroundColor;
	private String bodyColor;
	private String menuBackgroundColor;
	private String menuTitleColor;
	private String menuSummaryColor;
	private String titleColor;
	private String image;
	private boolean hasImage = false;
	private int imageHeight;
	private int imageWidth;
	
	public Screen(Cursor c, Cursor xlate) {
		id = c.getInt(c.getColumnIndex("_id"));
		title = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("title")));
		body = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("body")));
		summary = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("summary")));
		// Type, URL and every colour column pass through prepEdgeHTML, while title, body and
		// summary use escapeEdgeHTML.
		type = Utils.prepEdgeHTML(c.getString(c.getColumnIndex("type")));
		URL = Utils.prepEdgeHTML(c.getString(c.getColumnIndex("url")));
		backgroundColor = Utils.prepEdgeHTML(c.getString(c.getColumnIndex("colorBkg")));
		bodyColor = Utils.prepEdgeHTML(c.getString(c.getColumnIndex("colorBody")));
		menuBackgroundColor = Utils.prepEdgeHTML(c.getString(c.getColumnIndex("colorMenuBkg")));
		menuTitleColor = Utils.prepEdgeHTML(c.getString(c.getColumnIndex("colorMenuTitle")));
		menuSummaryColor = Utils.prepEdgeHTML(c.getString(c.getColumnIndex("colorMenuSummary")));
		titleColor = Utils.prepEdgeHTML(c.getString(c.getColumnIndex("colorTitle")));
		
		// The gotPhoto column acts as a flag: only "1" marks the screen as having an image.
		image = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("gotPhoto")));
		if (image.equals("1")) {
			hasImage = true;
		} else {
			hasImage = false;
		}
		
		// Dimensions are read whatever the flag says, so callers should check hasImage first.
		imageHeight = c.getInt(c.getColumnIndex("photoHeight"));
		imageWidth = c.getInt(c.getColumnIndex("photoWidth"));
		
		// Unlike the other entities, the translation row uses the same column names as the base
		// row: title, body, summary.
		if (xlate != null) {
			title = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("title")));
			body = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("body")));
			summary = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("summary")));
		}
	}

	public int getId() { return id; }
	public String getTitle() { return title; }
	public String getSummary() { return summary; }
	public String getBody() { return body; }
	public String getType() { return type; }
	public String getURL() { return URL; }
	public String getBackgroundColor() { return backgroundColor; }
	public String getBodyColor() { return bodyColor; }
	public String getMenuBackgroundColor() { return menuBackgroundColor; }
	public String getMenuTitleColor() { return menuTitleColor; }
	public String getMenuSummaryColor() { return menuSummaryColor; }
	public String getTitleColor() { return titleColor; }
	public boolean hasImage() { return hasImage; }
	public int getImageHeight() { return imageHeight; }
	public int getImageWidth() { return imageWidth; }
}
