/*
 * Reads a welcome item's id, title and body from the cursor's current row, decoding entities so
 * that null becomes "". A translation cursor is read after the base row and replaces both the
 * title and the body, even with empty values.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

/**
 * One welcome (home news) item; a translation overrides title and body.
 */
public class Welcome {
	@SuppressWarnings("unused")
	private final String TAG = "Welcome";

	private int id;
	private String title;
	private String body;

	public Welcome(Cursor c, Cursor xlate) {
		id = c.getInt(c.getColumnIndex("id"));
		title = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("title")));
		body = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("body")));

		if (xlate != null) {
			title = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("title")));
			body = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("body")));
		}
	}

	public int getId() { return id; }
	public String getTitle() { return title; }
	public String getBody() { return body; }
}
