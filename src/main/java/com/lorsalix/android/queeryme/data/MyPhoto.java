/*
 * Reads an uploaded photo's id, caption and status from the cursor's current row. Both texts are
 * entity-decoded and a null column becomes "", so status can be empty instead of one of the listed
 * values.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

/**
 * One photo the user uploaded. status is "Active", "Pending" or "Inactive".
 */
public class MyPhoto {
	@SuppressWarnings("unused")
	private final String TAG = "MyPhoto";

	private int id;
	private String caption;
	private String status;

	public MyPhoto(Cursor c) {
		id = c.getInt(c.getColumnIndex("id"));
		caption = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("caption")));
		status = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("status")));
	}

	public int getId() { return id; }
	public String getCaption() { return caption; }
	public String getStatus() { return status; }
}
